/*
 * Edits one award (name and time) in a resume's award list, adds a new one, or deletes the one
 * being edited, then sends the whole updated list as JSON and returns it to the caller. The list
 * and the index of the edited item come from the launching Intent or from saved state, and index
 * -1 means a new entry. The form is filled only after the enter transition ends, and text changes
 * drive updateSaveState, which sets inputValid. Save and delete both go through submitAward, which
 * builds the JSON from a copy of the list and hands it to ResumeCommitter. The canSubmit flag
 * blocks repeat submits until commitCallback or a caught exception releases it, and onSuccess
 * returns the copied list as the result.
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

import com.torbero.sp.entity.Award;
import com.torbero.sp.transition.TransitionHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTransitions;
import unnamed.AlertDialog2;
import unnamed.ResumeCommitter;

/**
 * @describe 编辑获得的奖励
 */
public class AddResumeAward extends TransitionHelper.SimpleTransitonActivity{
    /**
     * Held as the context passed to ResumeCommitter.commit.
     */
    private Activity activity;
    private TextView titleText,saveText,deleteText;
    private ImageView backButton;
    private EditText awardInput,timeInput;
    private Intent intent;
    /**
     * The award list as received; the list built for submission is kept apart in resultAwards.
     */
    private ArrayList<Award>awards;
    /**
     * Index of the award being edited; -1 means a new award is added, which also picks the add
     * title and hides the delete button.
     */
    private int position=-1;
    /**
     * @describe 输入是否合法
     */
    private boolean inputValid=false;

    /**
     * @describe 是否能够提交 用于防止多次提交
     */
    private boolean canSubmit=true;
    /**
     * @describe 跳出当前页面时候用于传递的奖励信息,里面的值有可能是新添加的值，有可能是修改的值
     */
    private  ArrayList<Award> resultAwards;
    /**
     * @describe 当前需要编辑的奖励
     */
    private Award selectedAward;
    /**
     * @describe 容纳当前所有内容的View，用于启动动画
     */
    private LinearLayout contentLayout;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the list and index under the same keys onCreate reads from the Intent, so a
        // recreated screen restores them the same way; text typed into the fields is not stored
        // here.
        super.onSaveInstanceState(outState);
        outState.putSerializable("awards_flag",awards);
        outState.putInt("location_flag",position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_add_resume_award);
        // A null bundle means a fresh launch, so the data comes from the Intent extras. A missing
        // extra leaves awards null and position -1, which the rest of the class treats as adding
        // to an empty list.
        if (savedInstanceState==null){
            intent=getIntent();
            awards= (ArrayList<Award>) intent.getSerializableExtra("awards_flag");
            position=intent.getIntExtra("location_flag",-1);
        }else{
            awards= (ArrayList<Award>) savedInstanceState.getSerializable("awards_flag");
            position=savedInstanceState.getInt("location_flag",-1);
        }
        initViews();
        bindListeners();
    }

    @Override
    public void onBeforeViewShows(View contentView) {
        super.onBeforeViewShows(contentView);
        // Runs the entry animation on the layout that holds the whole form, matched by a shared
        // element name.
        ActivityTransitions.launchedActivityWithAnim(contentLayout,"add_award_element");
    }

    @Override
    public void onAfterEnter() {
        super.onAfterEnter();
        // The fields are filled here, after the transition, not in onCreate; setText then fires
        // the text watcher, so inputValid and the save colour match the loaded values.
        fillForm();
    }

    private void initViews(){
        titleText= (TextView) findViewById(R.id.tv_title);
        backButton= (ImageView) findViewById(R.id.bt_back);
        saveText= (TextView) findViewById(R.id.tv_save);
        deleteText= (TextView) findViewById(R.id.tv_delete);
        // Only an existing award can be deleted, so the delete button shows only when an index was
        // passed in.
        if (-1==position){
            titleText.setText("添加获得奖励");
            deleteText.setVisibility(View.GONE);
        }else{
            titleText.setText("编辑获得奖励");
            deleteText.setVisibility(View.VISIBLE);
        }
        awardInput= (EditText) findViewById(R.id.user_award);
        timeInput= (EditText) findViewById(R.id.user_time);

        contentLayout= (LinearLayout) findViewById(R.id.ll_award_content);
    }
    private void fillForm(){
        // These checks guard the get call: with position 2 and a list of size 2, the form stays
        // empty instead of throwing.
        if (awards!=null&&awards.size()!=0&&position!=-1&&position<awards.size()){
            selectedAward=awards.get(position);
            if (selectedAward!=null){
                timeInput.setText(selectedAward.getTime());
                awardInput.setText(selectedAward.getName());
            }
        }
    }

    private void bindListeners(){
        backButton.setOnClickListener(clickListener);
        awardInput.addTextChangedListener(textWatcher);
        timeInput.addTextChangedListener(textWatcher);
        saveText.setOnClickListener(clickListener);
        deleteText.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bt_back:
                    onBackPressed();
                    break;
                case R.id.tv_save:
                    // Save is ignored until both fields hold text and no commit is running;
                    // clearing canSubmit before submitting stops a second tap from sending again.
                    if(inputValid&&canSubmit){
                        canSubmit=false;
                        submitAward(false);
                    }
                    break;
                case R.id.tv_delete:
                    // Delete asks for confirmation first, and only the positive button submits. It
                    // checks canSubmit too, because a save may already be running. The negative
                    // button does nothing.
                    new AlertDialog2.DialogBuilder(AddResumeAward.this).setMessage("确定删除该奖励?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (canSubmit){
                                        canSubmit=false;
                                        submitAward(true);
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

    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change in either field rechecks both fields, since save needs both.
            updateSaveState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void updateSaveState(){
        String award=awardInput.getText().toString().trim();
        String time=timeInput.getText().toString().trim();
        // Whitespace-only text counts as empty because of trim; for example "  " in the time field
        // makes inputValid false.
        inputValid=!(TextUtils.isEmpty(award)||TextUtils.isEmpty(time));
        setSaveEnabled(inputValid);
    }

    /**
     * Only the text colour changes; clicks are gated by inputValid in the listener, not by
     * disabling the view.
     */
    private void setSaveEnabled(boolean isCanChange){
        if (isCanChange){
            saveText.setTextColor(Color.parseColor("#ffffff"));
        }else{
            saveText.setTextColor(Color.parseColor("#b4b4b4"));
        }
    }

    private void submitAward(boolean isDelete){
        String name=awardInput.getText().toString().trim();
        String time=timeInput.getText().toString().trim();
        // Save needs a non-empty name and time after trimming; delete does not. Otherwise the lock
        // is released and nothing is sent.
        if (isDelete||(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(time))){
            Award award=new Award();
            award.setTime(time);
            award.setName(name);
            Bundle data=new Bundle();
            // Any exception while building the JSON or starting the commit sets canSubmit back to
            // true, so the user can retry.
            try {
                String awards=buildAwardsJson(award,isDelete);
                data.putString("award_data_flag", awards);
                ResumeCommitter committer=new ResumeCommitter();
                // The outcome arrives through commitCallback, and canSubmit stays false until
                // then.
                committer.commit(activity,5,data,commitCallback);
            } catch (Exception e) {
                canSubmit=true;
            }

        }else {
            canSubmit=true;
        }
    }

    /**
     * Builds the JSON array from the list after the change: a new award is appended, delete
     * removes the item at position, and edit overwrites name and time of the item at position.
     * Null items and items without a name or time are left out of the JSON but stay in
     * resultAwards. Example: list [A, B], position 0, delete gives resultAwards [B] and a JSON
     * array with only B's name and time.
     */
    private String buildAwardsJson(Award award,boolean isDelete) throws JSONException {
        if (awards==null){
            awards=new ArrayList<>();
        }
        if (resultAwards!=null){
            resultAwards.clear();
        }else{
            resultAwards=new ArrayList<>();
        }
        // From here resultAwards is a copy of the awards list. The add, remove or edit below
        // changes that copy, and onSuccess hands it back.
        resultAwards=new ArrayList<>(awards);
        if (null==award) return null;
        JSONArray jsonArray=new JSONArray();
        Award selectedTag;
        if (-1==position){
            resultAwards.add(award);
        }else{
            if (isDelete){
                resultAwards.remove(position);
            }else{
                selectedTag=resultAwards.get(position);
                // The copied list holds the same Award objects as awards, so these setters also
                // change the entry in awards.
                selectedTag.setName(award.getName());
                selectedTag.setTime(award.getTime());

            }
        }
        int size=resultAwards.size();
        for(int i=0;i<size;i++){
            Award item=resultAwards.get(i);
            if (null==item) continue;
            String name=item.getName();
            String time=item.getTime();
            if (TextUtils.isEmpty(name)||TextUtils.isEmpty(time)) continue;
            JSONObject object=new JSONObject();
            object.putOpt("name",name);
            object.putOpt("time",time);
            jsonArray.put(object);

        }
        return jsonArray.toString();
    }


    ResumeCommitter.ResumeCallback commitCallback=new ResumeCommitter.ResumeCallback() {
        @Override
        public void onSuccess() {
            Intent data=new Intent();
            // Returns the changed list under the same key the caller used to pass it in;
            // onBackPressed then closes the screen with this result.
            data.putExtra("awards_flag",resultAwards);
            setResult(Activity.RESULT_OK,data);
            onBackPressed();
        }

        @Override
        public void onFailed() {
            // On failure only the lock is released; the form keeps its text so the user can try
            // again.
            canSubmit=true;
        }
    };
}
