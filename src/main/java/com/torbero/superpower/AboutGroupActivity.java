/*
 * Displays a group's profile, built from a GroupInfo2 passed in the intent under EXTRA_GROUP_INFO.
 * onCreate reads the extra before initViews, which loads the background, logo and superscript
 * images through ImageLoader2 and fills the text views. The extra is required, because initViews
 * dereferences groupInfo without a null check. Empty fields fall back to fixed texts, and list
 * fields are shown one entry per line.
 */
package com.torbero.superpower;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.views.PublicIconView;

import unnamed.ImageLoader2;

public class AboutGroupActivity extends BaseActivity {

	/**
	 * Key of the Serializable GroupInfo2 extra that callers must put in the intent.
	 */
	public static final String EXTRA_GROUP_INFO="group_info";
	private GroupInfo2 groupInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_group);
		groupInfo= (GroupInfo2) getIntent().getSerializableExtra(EXTRA_GROUP_INFO);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutGroupActivity.this.finish();
			}
		});
		((TextView)findViewById(R.id.tv_title)).setText("我们的社团");
		ImageView groupBgView= (ImageView) findViewById(R.id.groupBgView);
		ImageLoader2.showWithDiskFlag(SuperPowerApplication.getInstance(),groupInfo.getBack_img(),groupBgView,"none_flag");
		PublicIconView iconView= (PublicIconView) findViewById(R.id.groupIconView);
		ImageLoader2.showWithCenterCrop(SuperPowerApplication.getInstance(),groupInfo.getLogo(),iconView.getIconView());
		ImageLoader2.showWithNoPlaceHolder(SuperPowerApplication.getInstance(),groupInfo.getSuperscript(),iconView.getSubscriptView());

		TextView groupShortIntroView= (TextView) findViewById(R.id.groupShortIntroView);
		TextView groupAddressView= (TextView) findViewById(R.id.groupAddressView);
		TextView createTimeView= (TextView) findViewById(R.id.createTimeView);
		TextView groupNameView= (TextView) findViewById(R.id.groupNameView);
		TextView groupMemberNumView= (TextView) findViewById(R.id.groupMemberNumView);
		TextView groupIntroView= (TextView) findViewById(R.id.groupIntroView);
		TextView groupHonourView= (TextView) findViewById(R.id.groupHonourView);
		TextView groupWbView= (TextView) findViewById(R.id.groupWbView);
		TextView groupQqView= (TextView) findViewById(R.id.groupQqView);

		groupShortIntroView.setText(groupInfo.getShort_intro());
		// Builds the address from province and city: the city alone when the province is empty,
		// "province city" when both are set and differ, and the province alone otherwise. For
		// example, province A with city B gives "A B", and A with A gives "A".
		String address=groupInfo.getProvince();
		if (TextUtils.isEmpty(address)){
			address=groupInfo.getCity();
		}else if (!TextUtils.isEmpty(groupInfo.getCity()) && !groupInfo.getProvince().equals(groupInfo.getCity())){
			address+=" "+groupInfo.getCity();
		}
		groupAddressView.setText(address);
		String createTime="成立时间:";
		// An empty build time is replaced with a fixed fallback phrase after the label.
		if (!TextUtils.isEmpty(groupInfo.getBuild_time())){
			createTime+=groupInfo.getBuild_time();
		}else {
			createTime+="很久很久以前";
		}
		createTimeView.setText(createTime);
		groupNameView.setText(groupInfo.getName());
		groupMemberNumView.setText("成员人数: "+groupInfo.getPeople_number());
		groupIntroView.setText(TextUtils.isEmpty(groupInfo.getIntro())?"暂无":groupInfo.getIntro());

		// Each glory entry is followed by a newline, so the text ends with a trailing newline. A
		// null or empty list leaves the builder empty, and the placeholder text is shown instead.
		StringBuilder honourBuilder=new StringBuilder();
		if (groupInfo.getGlory()!=null){
			for (String honour:groupInfo.getGlory()) {
				honourBuilder.append(honour).append("\n");
			}
		}
		groupHonourView.setText(TextUtils.isEmpty(honourBuilder.toString())?"暂无":honourBuilder.toString());
		groupWbView.setText(groupInfo.getWeibo());
		// The QQ group list follows the same pattern as the honours above; the loop variable name
		// is reused from that loop.
		StringBuilder groupQqBuilder=new StringBuilder();
		if (groupInfo.getQq_group()!=null){
			for (String honour:groupInfo.getQq_group()) {
				groupQqBuilder.append(honour).append("\n");
			}
		}
		groupQqView.setText(TextUtils.isEmpty(groupQqBuilder.toString())?"暂无":groupQqBuilder.toString());
	}
}
