/*
 * Shows a user's résumé from the serialized "user_flag" extra, then refreshes it from the
 * user-detail API. showUser redraws every section from the fields, so it is called after loading
 * and after each edit returns. When the viewer is the owner, each row opens an editor for one
 * section with a request code. onActivityResult swaps in the returned data for that section only.
 * When the screen is opened with a "type_flag" and state "0", the agree and refuse buttons send a
 * request. The new state then becomes this activity's result.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Award;
import com.torbero.sp.entity.Cooperate;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.Skill;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.JsonApiCallback;
import unnamed.NetworkHelper;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

/**
 * 个人简历: 显示用户的基本信息、技能、作品、合作、奖励与经历。本人的简历可逐项编辑; 从通知(类型 6/7)
 * 打开且未处理时可同意或拒绝, 处理后的状态作为结果返回。
 */
public class PersonalResumeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Each request code picks which field onActivityResult replaces with the editor's returned
	 * extra.
	 */
	private static final int REQUEST_BASE = 1, REQUEST_SKILL = 2, REQUEST_WORKS = 3, REQUEST_COOPERATE = 4,
			REQUEST_AWARD = 5, REQUEST_EXPERIENCE = 6;

	private CurrentUser user;
	private String state;
	private String messageId;
	private boolean isOwner;

	private ArrayList<Skill> skills = new ArrayList<Skill>();
	private ArrayList<String> works = new ArrayList<String>();
	private ArrayList<Cooperate> cooperates = new ArrayList<Cooperate>();
	private ArrayList<Award> awards = new ArrayList<Award>();
	private String experience;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_resume);
		Intent intent = getIntent();
		user = (CurrentUser) intent.getSerializableExtra("user_flag");
		state = intent.getStringExtra("state_flag");
		messageId = intent.getStringExtra("message_id_flag");
		// Ownership is judged by matching uIds against the logged-in user. A missing user extra or
		// no login makes the screen read-only.
		isOwner = user != null && SuperPowerApplication.currentUser != null
				&& TextUtils.equals(user.getuId(), SuperPowerApplication.currentUser.getuId());

		findViewById(R.id.iv_back).setOnClickListener(this);
		int[] rows = {R.id.rl_resume_base, R.id.rl_resume_skill, R.id.rl_resume_works, R.id.rl_resume_cooperate,
				R.id.rl_resume_award, R.id.rl_resume_experience};
		for (int id : rows) {
			// Non-owners get a null listener, so tapping a row does nothing for them.
			findViewById(id).setOnClickListener(isOwner ? this : null);
		}
		// 通知里待处理("0")的简历才显示同意/拒绝
		boolean canDeal = intent.getStringExtra("type_flag") != null && "0".equals(state);
		findViewById(R.id.ll_deal).setVisibility(canDeal ? View.VISIBLE : View.GONE);
		findViewById(R.id.tv_agree).setOnClickListener(this);
		findViewById(R.id.tv_refuse).setOnClickListener(this);
		// The extra's data is drawn at once with empty lists. loadResume then replaces the lists
		// and redraws when the response arrives.
		showUser();
		loadResume();
	}

	private void loadResume() {
		if (user == null) {
			return;
		}
		StringBuilder url = new StringBuilder(ApiUrls.USER_DETAIL);
		url.append("&uid=").append(UrlUtils.encodeParams(user.getuId()));
		NetworkHelper.get(this, url, new JsonApiCallback() {
			@Override
			public void onSuccessed(JSONObject json, String message) {
				// A response without a "user" object leaves everything as it was. A missing
				// "username" falls back to the current name.
				JSONObject obj = json.optJSONObject("user");
				if (obj != null) {
					user.setUsername(obj.optString("username", user.getUsername()));
					user.setMind_sex(obj.optString("mind_sex"));
					user.setCoord(obj.optString("coord"));
					Gson gson = new Gson();
					skills = list(gson, obj.optJSONArray("skill"), new TypeToken<ArrayList<Skill>>() {});
					works = list(gson, obj.optJSONArray("works"), new TypeToken<ArrayList<String>>() {});
					cooperates = list(gson, obj.optJSONArray("cooperate"), new TypeToken<ArrayList<Cooperate>>() {});
					awards = list(gson, obj.optJSONArray("award"), new TypeToken<ArrayList<Award>>() {});
					experience = obj.optString("experience");
					showUser();
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				if (!TextUtils.isEmpty(errorMsg)) {
					ToastUtils.showShortToast(activity, errorMsg);
				}
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private static <T> ArrayList<T> list(Gson gson, JSONArray array, TypeToken<ArrayList<T>> type) {
		// A missing array, or JSON that Gson parses to null, becomes an empty list. showUser and
		// the editors therefore never see null from this path.
		ArrayList<T> result = array == null ? null : gson.<ArrayList<T>>fromJson(array.toString(), type.getType());
		return result == null ? new ArrayList<T>() : result;
	}

	private void showUser() {
		if (user == null) {
			return;
		}
		((TextView) findViewById(R.id.user_name)).setText(user.getUsername());
		((TextView) findViewById(R.id.user_sex)).setText(user.getMind_sex());
		((TextView) findViewById(R.id.user_location)).setText(user.getCoord());
		List<String> lines = new ArrayList<String>();
		for (Skill skill : skills) {
			List<Skill.Type> types = skill.getType();
			// The skill's value indexes its type list. For example, value 1 with types [A, B, C]
			// shows "name B". A value of 3 or more with those three types shows the name followed
			// by an empty level.
			String level = types != null && skill.getValue() < types.size() ? types.get(skill.getValue()).getType_name() : "";
			lines.add(skill.getName() + " " + level);
		}
		setLines(R.id.tv_skill, lines);
		// Sections are joined with newlines, and an empty list leaves the view blank.
		setLines(R.id.tv_works, works);
		lines = new ArrayList<String>();
		for (Cooperate cooperate : cooperates) {
			// 类型 "1" 为个人, 其余为社团, 与编辑页一致
			lines.add(("1".equals(cooperate.getType()) ? "个人" : "社团") + " " + cooperate.getName());
		}
		setLines(R.id.tv_cooperate, lines);
		lines = new ArrayList<String>();
		for (Award award : awards) {
			lines.add(award.getTime() + " " + award.getName());
		}
		setLines(R.id.tv_award, lines);
		((TextView) findViewById(R.id.tv_experience)).setText(experience);
	}

	private void setLines(int id, List<String> lines) {
		((TextView) findViewById(id)).setText(TextUtils.join("\n", lines));
	}

	@Override
	public void onClick(View view) {
		// The intent is built up only by the edit cases. Each one adds that section's current data
		// before launching its editor.
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_agree:
			case R.id.tv_refuse:
				deal(view.getId() == R.id.tv_agree);
				break;
			case R.id.rl_resume_base:
				intent.putExtra(EditResumeBaseInfo.USER_FLAG, user);
				edit(EditResumeBaseInfo.class, intent, REQUEST_BASE);
				break;
			case R.id.rl_resume_skill:
				intent.putExtra(EditSkillActivity.SKILLS_KEY, skills);
				edit(EditSkillActivity.class, intent, REQUEST_SKILL);
				break;
			case R.id.rl_resume_works:
				intent.putExtra(EditResumeWorks.WORKS_FLAG, works);
				edit(EditResumeWorks.class, intent, REQUEST_WORKS);
				break;
			case R.id.rl_resume_cooperate:
				intent.putExtra(EditResumeCooperate.COOPERATE_FLAG, cooperates);
				edit(EditResumeCooperate.class, intent, REQUEST_COOPERATE);
				break;
			case R.id.rl_resume_award:
				intent.putExtra(EditResumeAward.AWARDS_FLAG, awards);
				edit(EditResumeAward.class, intent, REQUEST_AWARD);
				break;
			case R.id.rl_resume_experience:
				intent.putExtra(EditResumeExperience.EXPERIENCE_FLAG, experience);
				edit(EditResumeExperience.class, intent, REQUEST_EXPERIENCE);
				break;
		}
	}

	private void edit(Class<?> cls, Intent intent, int requestCode) {
		intent.setClass(this, cls);
		startActivityForResult(intent, requestCode);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor, or one that returns no data, leaves the screen unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
			case REQUEST_BASE:
				user = (CurrentUser) data.getSerializableExtra(EditResumeBaseInfo.USER_FLAG);
				break;
			case REQUEST_SKILL:
				skills = (ArrayList<Skill>) data.getSerializableExtra(EditSkillActivity.SKILLS_KEY);
				break;
			case REQUEST_WORKS:
				works = data.getStringArrayListExtra(EditResumeWorks.WORKS_FLAG);
				break;
			case REQUEST_COOPERATE:
				cooperates = (ArrayList<Cooperate>) data.getSerializableExtra(EditResumeCooperate.COOPERATE_FLAG);
				break;
			case REQUEST_AWARD:
				awards = (ArrayList<Award>) data.getSerializableExtra(EditResumeAward.AWARDS_FLAG);
				break;
			case REQUEST_EXPERIENCE:
				experience = data.getStringExtra(EditResumeExperience.EXPERIENCE_FLAG);
				break;
		}
		// Only one field changed, but the whole résumé is redrawn from the fields.
		showUser();
	}

	/** 同意或拒绝这条通知, 成功后把新状态("1"同意 / "2"拒绝)交回通知列表 */
	private void deal(final boolean agree) {
		// The message id from "message_id_flag" picks which application is answered.
		StringBuilder url = new StringBuilder(agree ? ApiUrls.AGREE_APPLY_URL : ApiUrls.REFUSE_APPLY_URL);
		url.append("&id=").append(UrlUtils.encodeParams(messageId));
		showDialog(activity);
		NetworkHelper.get(this, url, new JsonApiCallback() {
			@Override
			public void onSuccessed(JSONObject json, String message) {
				JSONObject info = json.optJSONObject("info");
				// When the server says it was dealt with and returns info, its state is used.
				// Otherwise agreeing gives "1" and refusing gives "2". For example, a refusal with
				// is_deal false yields "2".
				state = json.optBoolean("is_deal") && info != null ? info.optString("state") : (agree ? "1" : "2");
				// Hiding the buttons prevents a second request. The activity stays open, and the
				// result goes back to the caller when the user leaves.
				findViewById(R.id.ll_deal).setVisibility(View.GONE);
				setResult(RESULT_OK, new Intent().putExtra("state_flag", state));
			}

			@Override
			public void onFailed(String errorMsg) {
				ToastUtils.showShortToast(activity, TextUtils.isEmpty(errorMsg) ? "" : errorMsg);
			}

			@Override
			public void onFinished() {
				dissMissDialog();
			}
		});
	}
}
