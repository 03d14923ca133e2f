/*
 * Lists the members of one group chat and opens a member's profile when the adapter reports a
 * click on a row. The group id and member list come from the launching intent on a fresh start, or
 * from the saved-state bundle after recreation. onSaveInstanceState writes both under the same
 * keys that onCreate reads back. Each click is checked for network access and a non-null user
 * before PersonalActivity is launched with that user.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.Member;

import java.util.ArrayList;

import unnamed.DeleteGroupChatMemberAdapter;
import unnamed.LoadingDialog;
import unnamed.ActivityLauncher;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * 删除群成员
 *
 */
public class DeleteGroupChatMember extends BaseActivity {
    private Activity activity;
    private LoadingDialog activityHelper;
    private ListView memberListView;
    private DeleteGroupChatMemberAdapter memberAdapter;
    private Intent intent;
    private ArrayList<Member> members;
    private String groupChatId;
    /**
     * The keys here must match the ones read in onCreate's restore branch, or a recreated screen
     * loses the group id and members.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("groupChat_id",groupChatId);
        outState.putSerializable("member_list",members);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_groupchat_member);
        activity = this;
        activityHelper = new LoadingDialog(activity);
        // A null bundle means a fresh launch, so the data comes from the intent extras. Otherwise
        // the copy saved in onSaveInstanceState is used.
        if(savedInstanceState==null){
            intent = activity.getIntent();
            groupChatId = intent.getStringExtra("groupChat_id");
            members = (ArrayList<Member>) intent.getSerializableExtra("member_list");
        }else {
            members = (ArrayList<Member>) savedInstanceState.getSerializable("member_list");
            groupChatId = savedInstanceState.getString("groupChat_id");
        }
        // This order is required because initMemberList creates memberAdapter. Binding the
        // listener first would call a method on a null adapter.
        initMemberList();
        bindAdapterListener();

    }

    private void initMemberList() {
        memberListView = (ListView) findViewById(R.id.groupchat_member_list);
        memberAdapter = new DeleteGroupChatMemberAdapter(this,groupChatId);
        memberListView.setAdapter(memberAdapter);
        memberAdapter.setData(members);
    }

    private void bindAdapterListener() {
        memberAdapter.setOnDeleteChatItemClickListener(deleteChatItemListener);
    }

    /**
     * The listener is created when the object is built, before onCreate runs. It reads the
     * activity field only when a click arrives, and by then onCreate has set it.
     */
    DeleteGroupChatMemberAdapter.DeleteChatItemClickListener deleteChatItemListener =  new DeleteGroupChatMemberAdapter.DeleteChatItemClickListener(){

        @Override
        public void onDeleteChatItemClick(CurrentUser user, View v) {
            // Without a data connection the profile is not opened; a short toast is shown instead.
            if (!NetworkUtils.dataConnected(activity)) {
                ToastUtils.showShortToast(activity, R.string.no_network);
                return;
            }

            // A null user is ignored silently, so the click does nothing.
            if(user != null){
                Intent intent = new Intent();
                intent.putExtra("user_flag",user);
                ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class,intent,v);
            }
        }
    };
    /**
     * Only the back icon's id is handled. Any other view id falls through without effect.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
