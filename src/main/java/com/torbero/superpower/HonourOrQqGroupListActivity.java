/*
 * Shows one string list from a GroupInfo as inflated rows in a LinearLayout: the qq_group list
 * when flag is 1, the glory list when flag is 2. The flag and GroupInfo come from the launching
 * intent on a fresh start and from saved state after recreation. Tapping a row's edit label or the
 * add label starts AddOrEditActivity for a result, passing the whole GroupInfo, the flag and a row
 * index, with -1 meaning add. An OK result replaces groupInfo and rebuilds the rows. Back and save
 * both hand the current GroupInfo and flag to the caller with RESULT_OK.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.transition.TransitionHelper;

import java.util.List;

import unnamed.ActivityTransitions;

/**
 * 荣誉 和 群组列表页面
 */
public class HonourOrQqGroupListActivity extends TransitionHelper.SimpleTransitonActivity {
	private TextView titleView;
	private ImageView backButton;
	private TextView saveView;
	private TextView addView;
	
	private LinearLayout contentLayout;
	
	private GroupInfo groupInfo;
	private int flag;//1 qq 群内容，2 荣誉内容
	private Activity activity;
	
	/**
	 * Any other flag value, including the default 0 when the extra is absent, leaves the title
	 * unchanged and passes a null list to populateItems, which hides the content list.
	 */
	public static final int FLAG_QQ_GROUP = 1;
	public static final int FLAG_GLORY = 2;
	public static final String EXTRA_FLAG = "flag";
	public static final String EXTRA_GROUP_INFO = "group_info";
	private Intent intent;
	
	public static final String EXTRA_EDIT_ELEMENT = "edit_element";
	public static final String EXTRA_ADD_ELEMENT = "add_element";
	public static final int REQUEST_CODE_EDIT = 123;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads these ahead of the intent extras, and groupInfo is replaced after each
		// edit, so edits made on this screen survive recreation.
		outState.putSerializable(EXTRA_GROUP_INFO, groupInfo);
		outState.putInt(EXTRA_FLAG, flag);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_honour_or_qq_group_list);
		
		if(savedInstanceState == null){
			intent = activity.getIntent();
			flag = intent.getIntExtra(EXTRA_FLAG, 0);
			groupInfo = (GroupInfo) intent.getSerializableExtra(EXTRA_GROUP_INFO);
		}else{
			flag = savedInstanceState.getInt(EXTRA_FLAG, 0);
			groupInfo = (GroupInfo) savedInstanceState.getSerializable(EXTRA_GROUP_INFO);
		}

		initViews();
		
		// Must run after initViews, because it writes to titleView and contentLayout.
		showGroupData(flag,groupInfo);
		
		bindListeners();
		
		
		ActivityTransitions.launchedActivityWithAnim(contentLayout, EXTRA_EDIT_ELEMENT);
	}
	
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.bt_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		saveView = (TextView) findViewById(R.id.tv_save);
		addView = (TextView) findViewById(R.id.tv_add);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
	}
	private void bindListeners() {
		backButton.setOnClickListener(toolbarClickListener);
		saveView.setOnClickListener(toolbarClickListener);
		addView.setOnClickListener(toolbarClickListener);
	}
	
	/**
	 * A null groupInfo leaves the screen exactly as the layout defines it.
	 */
	private void showGroupData(int flag,GroupInfo groupInfo) {
		if(groupInfo!=null){
			List<String> dataList = null;
			if(FLAG_QQ_GROUP == flag){
				titleView.setText("社团官群");
				dataList = groupInfo.getQq_group();
			}else if(FLAG_GLORY == flag){
				titleView.setText("社团荣耀");
				dataList = groupInfo.getGlory();
			}
			populateItems(dataList);
		}
	}
	
	/**往页面内添加list数据*/
	private void populateItems(List<String> dataList) {
		// Only hides the layout; rows added by an earlier call stay in it but are not drawn.
		if(dataList==null||dataList.size()==0){
			contentLayout.setVisibility(View.GONE);
		}else{
			contentLayout.setVisibility(View.VISIBLE);
			// Without this, redrawing after an edit would append a second copy of every row.
			contentLayout.removeAllViews();//清空之前留存的数据
			for(int i =0 ;i<dataList.size();i++){
				View view = View.inflate(activity, R.layout.item_honour_or_qq_group_list, null);
				contentLayout.addView(view);
				TextView tv_edit = (TextView) view.findViewById(R.id.tv_edit);
				
				// The plain tag holds the row index and tag_first holds the row view;
				// itemClickListener reads both back from the clicked label.
				tv_edit.setTag(i);
				tv_edit.setTag(R.id.tag_first,view);
				tv_edit.setOnClickListener(itemClickListener);
				
				TextView title = (TextView) view.findViewById(R.id.title);
				View bottom_view = view.findViewById(R.id.bottom_view);
				
				title.setText(dataList.get(i));
				
				// The last row hides its bottom divider; with 3 items only i == 2 does this.
				if(i == dataList.size()-1)bottom_view.setVisibility(View.INVISIBLE);
			}
		}
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v){
			int position = (Integer) v.getTag();
			View fromView = (View) v.getTag(R.id.tag_first);
			openEditor(position, fromView);
		}
	};
	View.OnClickListener toolbarClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back and save take the same path, so both return the result set in
				// onBackPressed.
				switch (v.getId()) {
				case R.id.bt_back:
				case R.id.tv_save:
					onBackPressed();
					break;
				case R.id.tv_add:
					// Index -1 asks the editor to add a new entry instead of editing an existing
					// row.
					openEditor(-1, titleView);//打开编辑器，添加新数据
					break;
				}
			}
		};
	
	
	private void openEditor(int position,View fromview){
		Intent intent = new Intent();
		intent.putExtra(EXTRA_GROUP_INFO, groupInfo);
		intent.putExtra("select_locatioon", position);//position ==-1 表示添加数据，反之是修改数据
		intent.putExtra(EXTRA_FLAG, flag);
		intent.setClass(activity, AddOrEditActivity.class);
		
		startActivityForResult(intent,REQUEST_CODE_EDIT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or one with no data, keeps the current groupInfo and rows.
		if(requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK && data!=null){
			groupInfo = (GroupInfo) data.getSerializableExtra(EXTRA_GROUP_INFO);
			showGroupData(flag, groupInfo);
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra(EXTRA_GROUP_INFO, groupInfo);
		data.putExtra(EXTRA_FLAG, flag);
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

}
