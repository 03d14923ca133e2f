/*
 * Edits the current user's nickname, sex, birthday and signature. onCreate prefills the fields
 * from SuperPowerApplication.currentUser, and taps on the sex views update the sex field through
 * setSex. save() validates the input, sends a GET request built from the fields, and writes the
 * new values into the same user object only after the server reports success. A progress dialog
 * stays up from sending the request until the callback's onFinished.
 */
package com.torbero.superpower;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;

import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.JsonApiCallback;
import unnamed.NetworkHelper;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

/**
 * 编辑个人资料(昵称、性别、生日、签名): 注册后的新用户和个人主页都从这里修改。保存成功后写入当前用户,
 * 新用户状态取消, 结果为 RESULT_OK。
 */
public class PersonEditActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameEdit;
	private EditText birthdayEdit;
	private EditText signatureEdit;
	private TextView maleView;
	private TextView femaleView;
	/** "2" 男, "1" 女 */
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_edit);
		nameEdit = (EditText) findViewById(R.id.et_name);
		birthdayEdit = (EditText) findViewById(R.id.et_birthday);
		signatureEdit = (EditText) findViewById(R.id.et_signature);
		maleView = (TextView) findViewById(R.id.tv_male);
		femaleView = (TextView) findViewById(R.id.tv_female);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		maleView.setOnClickListener(this);
		femaleView.setOnClickListener(this);
		CurrentUser user = SuperPowerApplication.currentUser;
		if (user != null) {
			nameEdit.setText(user.getUsername());
			birthdayEdit.setText(user.getBirthday());
			signatureEdit.setText(user.getSignature());
			setSex(user.getSex());
		}
	}

	/**
	 * This keeps the field and both views in step. A value other than "1" or "2", such as null for
	 * a user who never set one, leaves both views unselected and sex unset.
	 */
	private void setSex(String value) {
		sex = value;
		maleView.setSelected("2".equals(value));
		femaleView.setSelected("1".equals(value));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_male:
				setSex("2");
				break;
			case R.id.tv_female:
				setSex("1");
				break;
			case R.id.tv_save:
				save();
				break;
		}
	}

	/**
	 * The user object is captured before the request, so the success callback updates that same
	 * object.
	 */
	private void save() {
		final CurrentUser user = SuperPowerApplication.currentUser;
		if (user == null) {
			ToastUtils.showShortToast(activity, "请重新登录！");
			return;
		}
		final String name = nameEdit.getText().toString().trim();
		// The name is trimmed first, so a nickname of only spaces counts as empty and nothing is
		// sent.
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showShortToast(activity, "昵称不能为空");
			return;
		}
		final String birthday = birthdayEdit.getText().toString().trim();
		final String signature = signatureEdit.getText().toString().trim();
		StringBuilder url = new StringBuilder(ApiUrls.USER_EDIT_URL);
		url.append("&accesskey=").append(UrlUtils.encodeParams(user.getAccesskey()));
		url.append("&username=").append(UrlUtils.encodeParams(name));
		// Sex and birthday are left out of the request when empty. The signature is always sent,
		// so clearing it is saved as an empty value.
		if (!TextUtils.isEmpty(sex)) url.append("&sex=").append(sex);
		if (!TextUtils.isEmpty(birthday)) url.append("&birthday=").append(UrlUtils.encodeParams(birthday));
		url.append("&signature=").append(UrlUtils.encodeParams(signature));
		showDialog(activity);
		NetworkHelper.get(this, url, new JsonApiCallback() {
			@Override
			public void onSuccessed(JSONObject json, String message) {
				// Local values change only in the success branch. After a failure the user object
				// is unchanged and the screen stays open for another try.
				user.setUsername(name);
				user.setSex(sex);
				user.setBirthday(birthday);
				user.setSignature(signature);
				SuperPowerApplication.getInstance().updateUser();
				SuperPowerApplication.getInstance().updateUserState();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(String errorMsg) {
				ToastUtils.showShortToast(activity, TextUtils.isEmpty(errorMsg) ? "保存失败" : errorMsg);
			}

			@Override
			public void onFinished() {
				// This runs for both outcomes, so the dialog shown just before the request is
				// always closed.
				dissMissDialog();
			}
		});
	}
}
