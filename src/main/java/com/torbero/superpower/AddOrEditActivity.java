/*
 * Adds, edits or deletes one entry in a group's QQ-group list (flag 1) or honour list (flag 2).
 * The entry index comes in as an extra, where -1 means adding. The chosen list inside the held
 * GroupInfo is changed in place, then the whole GroupInfo is sent through GroupHonourCommitter. On
 * success the app-wide current user's group is updated and the GroupInfo and flag are returned as
 * RESULT_OK. On failure the in-place change is undone.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.entity.GroupInfo;
import com.torbero.sp.transition.TransitionHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertDialog2;
import unnamed.GroupHonourCommitter;
import unnamed.ToastUtils;

/**
 * 添加或编辑社团官群/社团荣誉页面
 */
public class AddOrEditActivity extends TransitionHelper.SimpleTransitonActivity {
    /**
     * Used both as the intent extra and as the saved-state key for the entry index.
     */
    public static final String SELECT_LOCATION_EXTRA = "select_locatioon";

    private Activity activity;
    private ImageView backButton;
    private GroupHonourCommitter groupCommitter;
    /**
     * Blocks a second save or delete while one is in progress; it is reset in every commit
     * callback and on saveEntry's early returns.
     */
    private boolean canSubmit = true;
    private Intent intent;
    private TextView titleView;
    private TextView saveView;
    private TextView deleteView;
    private EditText titleEdit;
    private LinearLayout contentLayout;
    private GroupInfo groupInfo;
    /**
     * Index of the entry being edited, or -1 when adding.
     */
    private int location;
    /**
     * 1 picks the QQ-group list and 2 the honour list; other values leave the lists untouched.
     */
    private int type;
    /**
     * Snapshot of the list taken before a delete, reused across deletes, so a failed commit can
     * restore it.
     */
    private List<String> originalList;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved GroupInfo includes any in-place list change not yet committed.
        outState.putSerializable("group_info",groupInfo);
		outState.putInt(SELECT_LOCATION_EXTRA,location);
		outState.putInt("flag",type);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        activity = this;
		setContentView(R.layout.activity_add_or_edit);
		// First launch reads the intent; recreation reads the bundle using the same keys and
		// defaults.
		if(savedInstanceState == null){
            intent= activity.getIntent();
            location = intent.getIntExtra(SELECT_LOCATION_EXTRA,-1);
            type = intent.getIntExtra("flag",0);//1：QQ群，2：社团荣誉
            groupInfo = (GroupInfo) intent.getSerializableExtra("group_info");
        }else{
            location = savedInstanceState.getInt(SELECT_LOCATION_EXTRA,-1);
            type = savedInstanceState.getInt("flag",0);//1：QQ群，2：社团荣誉
            groupInfo = (GroupInfo) savedInstanceState.getSerializable("group_info");
        }
        findViews();
        setupListeners();
		// Must follow findViews, since it writes into the views that findViews looks up.
		bindGroupData(type,location,groupInfo);
	}

    private void findViews(){
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        backButton = (ImageView) findViewById(R.id.bt_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        saveView = (TextView) findViewById(R.id.tv_save);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        titleEdit = (EditText) findViewById(R.id.title);
        groupCommitter = new GroupHonourCommitter();
    }
	private void setupListeners() {

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The save button is enabled and white only while the field has text, and greyed
                // out otherwise.
                if(charSequence.length()>0){
                    saveView.setClickable(true);
                    saveView.setTextColor(Color.parseColor("#ffffff"));
                }else{
                    saveView.setClickable(false);
                    saveView.setTextColor(Color.parseColor("#b4b4b4"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
		saveView.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		deleteView.setOnClickListener(clickListener);

	}

	/**
	 * Sets up the screen for add or edit mode. It does nothing when groupInfo is null, and the
	 * header stays unchanged for a flag other than 1 or 2.
	 */
	private void bindGroupData(int flag,int location, GroupInfo groupInfo) {
        if(groupInfo==null) return;
        if(-1 == location){
            deleteView.setVisibility(View.GONE);
            if(1 == flag){
                titleView.setText("添加社团官群");
				titleEdit.setHint(R.string.qq_group_hint);
            }else if(2 == flag){
                titleView.setText("添加社团荣誉");
				titleEdit.setHint(R.string.honout_hint);
            }
        }else{
            deleteView.setVisibility(View.VISIBLE);
            if(1 == flag){
                titleView.setText("编辑社团官群");
				titleEdit.setHint(R.string.qq_group_hint);
                // Edit mode prefills the field with the entry at location in the chosen list.
                titleEdit.setText(groupInfo.getQq_group().get(location));
            }else if(2 == flag){
                titleView.setText("编辑社团荣誉");
                titleEdit.setText(groupInfo.getGlory().get(location));
				titleEdit.setHint(R.string.honout_hint);
            }
        }
	}

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_back:
                    onBackPressed();
                    break;
                case R.id.tv_save:
                    if(canSubmit){
                        canSubmit = false;
                        saveEntry();
                    }
                    break;
                case R.id.tv_delete:
                    // Delete runs only after the positive button is pressed, and it is still
                    // subject to the canSubmit guard.
                    new AlertDialog2.DialogBuilder(activity)
                            .setMessage("真的要删除吗?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(canSubmit) {
                                        canSubmit = false;
                                        delete();
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    break;
            }
        }
    };

    /**
     * Applies the entered text to the chosen list and commits the whole GroupInfo; empty text only
     * shows a toast.
     */
    private void saveEntry() {
        if(null == groupInfo) {
            canSubmit = true;
            return;
        }
        String content = titleEdit.getText().toString().trim();
        if(TextUtils.isEmpty(content)){
            ToastUtils.showShortToast(activity, "内容不能为空~~");
            canSubmit = true;
        }else{
            if(-1 == location){
                if(1==type){
                    List<String> list = groupInfo.getQq_group();
                    // A missing list is replaced by a new one and set back on groupInfo, so the
                    // first added entry has somewhere to go.
                    if(list==null){
                        list = new ArrayList<String>();
                    }
                    list.add(content);
                    groupInfo.setQq_group(list);
                }else if(2 == type){
                    List<String> list = groupInfo.getGlory();
                    if(list==null){
                        list = new ArrayList<String>();
                    }
                    list.add(content);
                    groupInfo.setGlory(list);
                }
            }else{
                //update
                if(1 == type){
                    List<String> list = groupInfo.getQq_group();
                    // Removing and then inserting at the same index replaces the entry; for
                    // example [a, b, c] at location 1 with x becomes [a, x, c].
                    list.remove(location);
                    list.add(location, content);
                    groupInfo.setQq_group(list);
                }else if(2 == type){
                    List<String> list = groupInfo.getGlory();
                    list.remove(location);
                    list.add(location, content);
                    groupInfo.setGlory(list);
                }
            }
            // The whole GroupInfo is committed, not just the changed entry.
            groupCommitter.commitGroupOrHonour(activity,type,groupInfo, new GroupHonourCommitter.CommitCallback() {
                @Override
                public void onSuccess() {
                    canSubmit = true;
                    finishWithResult();
                }

                @Override
                public void onFailed() {
                    canSubmit = true;
                    // An added entry was appended in place above, so it is taken off again and a
                    // retry adds it once.
                    if(-1 == location && 1 == type){
                        groupInfo.getQq_group().remove(groupInfo.getQq_group().size() - 1);
                    }else if(-1 == location && 2 == type){
                        groupInfo.getGlory().remove(groupInfo.getGlory().size() - 1);
                    }
                }
            });
        }
    }


    /**
     * Removes the entry at location from the chosen list and commits. It does nothing in add mode,
     * where location is -1.
     */
    private void delete(){
        if(groupInfo==null || -1 == location) return;
        if(originalList == null){
            originalList = new ArrayList<String>();
        }else{
            originalList.clear();
        }
        if(1 == type){
            List<String> list = groupInfo.getQq_group();
            // The snapshot is taken before the removal; for example deleting location 1 from [a,
            // b, c] leaves [a, c] while the snapshot keeps [a, b, c].
            originalList.addAll(list);
            list.remove(location);
            groupInfo.setQq_group(list);
        }else if(2 == type){
            List<String> list = groupInfo.getGlory();
            originalList.addAll(list);
            list.remove(location);
            groupInfo.setGlory(list);
        }
        groupCommitter.commitGroupOrHonour(activity,type,groupInfo, new GroupHonourCommitter.CommitCallback() {
            @Override
            public void onSuccess() {
                canSubmit = true;
                finishWithResult();
            }

            @Override
            public void onFailed() {
                canSubmit = true;
                if(1 == type){
                    // The list was changed in place, so a copy of the snapshot replaces it to undo
                    // the removal; the snapshot itself is cleared by the next delete.
                    groupInfo.setQq_group(new ArrayList<String>(originalList));
                }else if(2 == type){
                    groupInfo.setGlory(new ArrayList<String>(originalList));
                }
            }
        });
    }

	/**
	 * Syncs the global group, returns the GroupInfo and flag as RESULT_OK, and leaves through
	 * onBackPressed.
	 */
	private void finishWithResult() {
		syncGlobalGroup();
		Intent data = new Intent();
		data.putExtra("group_info",groupInfo);
		data.putExtra("flag",type);
		setResult(RESULT_OK,data);
		onBackPressed();
	}

	/**
	 * Copies the chosen list into the current user's group and passes it to the application's
	 * updata_qqGroup_of_honour. Type 2 copies the honours and any other type copies the QQ groups;
	 * nothing happens if there is no user or no group.
	 */
	private void syncGlobalGroup(){
		if (SuperPowerApplication.currentUser != null) {
			GroupInfo group = SuperPowerApplication.currentUser
					.getGroup();
			if (group != null) {
				if (type == 2) {
					group.setGlory(groupInfo.getGlory());
					SuperPowerApplication.getInstance().updata_qqGroup_of_honour(type, groupInfo.getGlory());
				} else {
					group.setQq_group(groupInfo.getQq_group());
					SuperPowerApplication.getInstance().updata_qqGroup_of_honour(type, groupInfo.getQq_group());
				}
			}
		}
	}
}
