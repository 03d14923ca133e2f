/*
 * Lets the user build a tag list: tags fetched from the hot-tags endpoint fill a choice view, and
 * tapping one copies it into a result view unless it is already there. Tapping a result tag asks
 * for confirmation before removing it. A comma-separated string passed under TAGS_EXTRA preloads
 * the result view. Commit sends the result tags back, joined with commas under the same key, with
 * RESULT_OK. The back arrow finishes without setting a result.
 */
package com.torbero.superpower;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.views.MultiTagView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.UrlUtils;
import unnamed.AlertDialog2;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * 添加标签
 */
public class AddTagActivity extends BaseActivity {

	/**
	 * One key serves both the incoming preselected tags and the outgoing joined result, so callers
	 * read and write the same format.
	 */
	public static final String TAGS_EXTRA = "tags";

	MultiTagView choiceView;
	MultiTagView resultView;

	private ArrayList<String> hotTags;

	private TextView commitButton;
	private LoadingDialog loadingDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tag);
		
		choiceView = (MultiTagView) findViewById(R.id.mTagViewChoice);
		choiceView.setTagBgColorType(0,0);
		choiceView.setShowAddButton(false);
		
		resultView = (MultiTagView) findViewById(R.id.mTagViewResult);
		resultView.setTagBgColorType(1,1);

		commitButton = (TextView) findViewById(R.id.commit);
		commitButton.setOnClickListener(commitListener);

		// Starts an asynchronous request, so the hot tags usually reach the choice view after the
		// preselected tags below are already shown.
		loadHotTags();

		// A missing or empty extra skips preloading, so an empty string never becomes a single
		// blank tag.
		if (!TextUtils.isEmpty(getIntent().getStringExtra(TAGS_EXTRA))) {
			addSelectedTags(getIntent().getStringExtra(TAGS_EXTRA));
		}

		//选择标签
		choiceView.setonClick(new MultiTagView.OnTagClickListener() {
			@Override
			public void onClickButton(String s, TextView button) {
				// Duplicates are detected by exact string match, so "java" and "Java" both count
				// as separate tags.
				if (!resultView.getTags().contains(s)) {
					resultView.addTag(s);
				} else {
					ToastUtils.makeText(AddTagActivity.this,"已添加过", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//删除标签
		resultView.setonClick(new MultiTagView.OnTagClickListener() {
			@Override
			public void onClickButton(final String s, TextView button) {
				new AlertDialog2.DialogBuilder(AddTagActivity.this).setMessage("确定删除该标签?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index is looked up when the dialog is confirmed. The same index is
						// then removed from the tag list and from the view, so the two stay
						// aligned.
						int position=resultView.getTags().indexOf(s);
						resultView.getTags().remove(position);
						resultView.removeTagAt(position);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

			}
		});

		//返回监听
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 添加已选中的 tag
	 */
	private void addSelectedTags(String selected_choice){
		// No trimming is done: "a, b" yields "a" and " b". Trailing empty pieces are dropped by
		// split, so "a,b," yields two tags.
		String[] selected = selected_choice.split(",");
		for(int i=0;i<selected.length;i++){
			resultView.addTag(selected[i]);
		}
	}

	private void loadHotTags(){
		// Reset on every load so a repeated call does not append a second copy of the hot tags.
		hotTags = new ArrayList<String>();
		// When offline, only a toast is shown, and the choice view stays empty.
		if (!NetworkUtils.dataConnected(this)) {
			ToastUtils.makeText(AddTagActivity.this, "无法连接到网络！", Toast.LENGTH_LONG).show();
		} else {
			loadingDialog = new LoadingDialog(AddTagActivity.this);
			loadingDialog.show();
			AsyncHttpClient asyncHttp = new AsyncHttpClient();
			String temp_url = ApiUrls.HOT_TAGS_URL;
			// The sign is computed over the URL after the sensor data is appended, so that data
			// must be added first to be covered by the signature.
			temp_url += UrlUtils.getSensorData(context);
			try {
				temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
			} catch (UnsupportedEncodingException e1) {
				loadingDialog.dismiss();
				e1.printStackTrace();
			}

			asyncHttp.get(temp_url,new TextResponseHandler(){
				@Override
				public void onSuccess(String arg0) {
					super.onSuccess(arg0);
					try {
						if (arg0 != null && !"".equals(arg0)) {
							JSONObject json = new JSONObject(arg0);
							// A flag of "0" shows the server message and closes the screen. Any
							// other flag is read as success.
							if (json.optString("flag").equals("0")) {
								ToastUtils.makeText(AddTagActivity.this, json.optString("msg"), Toast.LENGTH_LONG).show();
								loadingDialog.dismiss();
								AddTagActivity.this.finish();
							} else {
								// Each element of hotTips is added in server order.
								JSONArray json_arr=json.optJSONArray("hotTips");
								for(int i=0;i<json_arr.length();i++){
									hotTags.add(json_arr.optString(i));
								}
								choiceView.addTags(hotTags);
								loadingDialog.dismiss();
							}
						} else {
							loadingDialog.dismiss();
						}
					} catch (JSONException e) {
						loadingDialog.dismiss();
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					loadingDialog.dismiss();
				}
			});
		}
	}

	private View.OnClickListener commitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener is attached only to the commit view, so the default branch does
			// nothing.
			switch (v.getId()) {
			case R.id.commit:
				Intent data = new Intent();
				data.putExtra(TAGS_EXTRA, joinResultTags());
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 连接 选中的tag 以逗号分隔
	 */
	private String joinResultTags(){
		// For example, ["a","b"] becomes "a,b", and an empty or null list becomes "".
		ArrayList<String> tag_results=resultView.getTags();

		if(tag_results!=null&&tag_results.size()!=0){
			StringBuilder sb=new StringBuilder();
			for(int i=0;i<tag_results.size();i++){
				sb.append(tag_results.get(i)).append(",");
			}
			// Removes the trailing comma left by the loop.
			if (sb.length() > 0) sb.deleteCharAt(sb.length()-1);
			return sb.toString();
		}else{
			return "";
		}

	}


}
