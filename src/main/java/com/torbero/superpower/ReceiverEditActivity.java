/*
 * Edits a receiver's name, mobile, province, city and detail address, and pre-fills them from the
 * launching intent when its "have_address" extra is true. Tapping the district row starts
 * DistrictChooseActivity for a result, and the province and city it returns replace the shown ones
 * and reset the detail text. Tapping finish sends the edited fields, plus the launch intent's
 * welfare_id, id, pic, title, time and location extras, to ConfirmReceiverActivity. Only when that
 * screen returns RESULT_OK does this one return RESULT_OK and close, so the caller sees success
 * only after confirmation.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;

public class ReceiverEditActivity extends BaseActivity{
	private Activity activity;
	private TextView provinceView;
	/**
	 * onActivityResult tells the picker's result apart by this code, so it must stay different
	 * from REQUEST_CODE_CONFIRM.
	 */
	public static final  int REQUEST_CODE_DISTRICT = 21;
	private TextView cityView, mobileView;
	private TextView detailView;
	private TextView nicknameView;
	private static final int REQUEST_CODE_CONFIRM = 100;
	/**
	 * One listener serves both the district row and the finish button by branching on view id. It
	 * has no effect until bindClickListeners attaches it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch(v.getId()){
			case R.id.layout_district:
				intent.setClass(activity, DistrictChooseActivity.class);
				// The current province and city are passed trimmed so the picker can start from
				// the present selection.
				intent.putExtra("p_name", provinceView.getText().toString().trim());
				intent.putExtra("c_name", cityView.getText().toString().trim());
				startActivityForResult(intent, REQUEST_CODE_DISTRICT);
				// Zero resource ids turn off the enter and exit animation when the picker opens.
				overridePendingTransition(0, 0);
				break;
				
			case R.id.tv_finished:
				intent.setClass(activity, ConfirmReceiverActivity.class);
				// The edited values go out with have_address set to true, the same flag
				// fillAddress reads on launch.
				intent.putExtra("have_address", true);
				intent.putExtra("welfare_id", getIntent().getStringExtra("welfare_id"));
				intent.putExtra("id", getIntent().getStringExtra("id"));
				intent.putExtra("name", nicknameView.getText().toString());
				intent.putExtra("mobile", mobileView.getText().toString());
				intent.putExtra("address", detailView.getText().toString());
				intent.putExtra("province", provinceView.getText().toString());
				intent.putExtra("city", cityView.getText().toString());
				intent.putExtra("pic", getIntent().getStringExtra("pic"));
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("time", getIntent().getStringExtra("time"));
				intent.putExtra("location", getIntent().getStringExtra("location"));
				startActivityForResult(intent, REQUEST_CODE_CONFIRM);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_receiver);
		
		// Held so the anonymous listener can use this activity as the intent context.
		activity = this;
		
		initViews();
		// Must run after initViews because it writes into the views found there.
		fillAddress();
		bindClickListeners();
	}

	
	private void initViews(){
		provinceView = (TextView) findViewById(R.id.loc_province);
		cityView = (TextView) findViewById(R.id.loc_city);
		nicknameView = (TextView) findViewById(R.id.nickname);
		mobileView = (TextView) findViewById(R.id.mobile);
		detailView = (TextView) findViewById(R.id.detail);
	}
	
	private void fillAddress(){

		if(getIntent().getBooleanExtra("have_address", false)){
			nicknameView.setText(getIntent().getStringExtra("name"));
			mobileView.setText(getIntent().getStringExtra("mobile"));
			provinceView.setText(getIntent().getStringExtra("province"));
			cityView.setText(getIntent().getStringExtra("city"));
			detailView.setText(getIntent().getStringExtra("address"));
			// When province and city are equal, for example "Beijing" and "Beijing", the city view
			// is hidden so the name is not shown twice.
			if (getIntent().getStringExtra("province").equals(getIntent().getStringExtra("city"))) {
				cityView.setVisibility(View.GONE);
			} else {
				cityView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void bindClickListeners(){
		findViewById(R.id.layout_district).setOnClickListener(clickListener);
		findViewById(R.id.tv_finished).setOnClickListener(clickListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Province and city are shown trimmed. The detail text is overwritten with either the
		// province alone or province plus city joined with no separator ("A" + "B" gives "AB"),
		// which discards any detail typed earlier.
		if(requestCode == REQUEST_CODE_DISTRICT && resultCode == RESULT_OK){
			provinceView.setText(data.getStringExtra("province").trim());
			cityView.setText(data.getStringExtra("city").trim());
			if (data.getStringExtra("province").equals(data.getStringExtra("city"))) {
				cityView.setVisibility(View.GONE);
				detailView.setText(data.getStringExtra("province"));
			} else {
				cityView.setVisibility(View.VISIBLE);
				detailView.setText(data.getStringExtra("province")+data.getStringExtra("city"));
			}
		}else if(requestCode == REQUEST_CODE_CONFIRM && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}

	}
}
