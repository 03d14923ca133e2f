/*
 * Adds, edits or deletes one work link in a resume's list of strings, sends the whole list as a
 * JSON array, and returns it to the caller. The list and index come from the Intent or saved
 * state, and -1 means a new link. loadWork picks the current string before the views exist, and
 * fillForm puts it into the field after the enter transition. The field's watcher sets inputValid,
 * and save and delete both go to submitWork. canSubmit blocks repeat commits until commitCallback
 * reports failure or closes the screen.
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

import com.torbero.sp.transition.TransitionHelper;

import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.ActivityTransitions;
import unnamed.AlertDialog2;
import unnamed.ResumeCommitter;

/**
 * @describe 添加作品
 */
public class AddResumeWorks extends TransitionHelper.SimpleTransitonActivity{
    private Activity activity;
    private ImageView backButton;
    private TextView titleText,saveText;
    private LinearLayout contentLayout;
    private EditText workInput;
    private ArrayList<String> works;
    private Intent intent;
    /**
     * Key under which the current string is saved; onCreate reads back only the list and the
     * index.
     */
    public static final String LINK_FLAG="link_flag";

    /**
     * @describe 当前跳转的位置
     */
    private int position=-1;
    /**
     * Shown only when editing an existing link.
     */
    private TextView deleteText;
    /**
     * @describe 当前选中的Resume
     */
    private String work="";

    /**
     * @describe 输入是否合法
     */
    private boolean inputValid;

    /**
     * @describe 是否能够提交 用于防止多次提交
     */
    private boolean canSubmit=true;

    /**
     * The list after the change, built in buildWorksJson and returned in onSuccess.
     */
    private ArrayList<String> resultWorks;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the Intent extras read in onCreate, so both launch paths restore the same
        // way.
        outState.putStringArrayList("resume_works_falg",works);
        outState.putInt("location_flag",position);
        outState.putString(LINK_FLAG,work);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_add_resume_works);
        if (savedInstanceState==null){
            intent=getIntent();
            works=intent.getStringArrayListExtra("resume_works_falg");
            position=intent.getIntExtra("location_flag", -1);
        }else{
            works=savedInstanceState.getStringArrayList("resume_works_falg");
            position=savedInstanceState.getInt("location_flag", -1);
        }
        // loadWork needs the list and index already set. It leaves work as "" when adding or when
        // the index is out of range.
        loadWork();
        initViews();
        bindListeners();
    }

    @Override
    public void onBeforeViewShows(View contentView) {
        super.onBeforeViewShows(contentView);
        // Unlike the other resume screens, the animated shared element is the input field itself.
        ActivityTransitions.launchedActivityWithAnim(workInput,"add_works_element");
    }

    @Override
    public void onAfterEnter() {
        super.onAfterEnter();
        fillForm();
    }

    private void loadWork(){
        // These checks guard the get: with position 1 and a one-item list, work stays "".
        if (works!=null&&works.size()!=0&&position!=-1&&position<works.size()){
            work=works.get(position);
        }
    }

    private void initViews(){
        backButton= (ImageView) findViewById(R.id.bt_back);
        titleText= (TextView) findViewById(R.id.tv_title);
        saveText= (TextView) findViewById(R.id.tv_save);
        workInput= (EditText) findViewById(R.id.et_resume_work);
        contentLayout= (LinearLayout) findViewById(R.id.ll_content);
        deleteText= (TextView) findViewById(R.id.tv_delete);
        // Only an existing link can be deleted, so delete is hidden when adding.
        if (-1==position){
            deleteText.setVisibility(View.GONE);
        }else{
            deleteText.setVisibility(View.VISIBLE);
        }

    }

    private void bindListeners(){
        backButton.setOnClickListener(clickListener);
        saveText.setOnClickListener(clickListener);
        workInput.addTextChangedListener(textWatcher);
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
                    // Clearing canSubmit before submitting stops a second tap from sending again
                    // while a commit runs.
                    if (inputValid&&canSubmit){
                        canSubmit=false;
                        submitWork(false);
                    }
                    break;

                case R.id.tv_delete:
                    // Delete asks for confirmation first, and only the positive button submits. It
                    // checks canSubmit because a save may already be running.
                    new AlertDialog2.DialogBuilder(AddResumeWorks.this).setMessage("确定删除该作品?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (canSubmit){
                                        canSubmit=false;
                                        submitWork(true);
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
            // Any text, even spaces, enables save. submitWork does not trim, so "  " is sent as a
            // link.
            inputValid=(s.length()>0);
            setSaveEnabled(inputValid);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The title is set here rather than in initViews. setText fires the watcher, so inputValid
     * matches the loaded link.
     */
    private void fillForm(){
        if (-1==position){
            titleText.setText("添加个人作品");
        }else{
            titleText.setText("编辑个人作品");
        }
        workInput.setText(work);
    }
    private void setSaveEnabled(boolean isCanCommit){
        if (isCanCommit){
            saveText.setTextColor(Color.parseColor("#ffffff"));
        }else{
            saveText.setTextColor(Color.parseColor("#b4b4b4"));
        }
    }

    private void submitWork(boolean isDelete){
        // The text is not trimmed. Delete skips this check, so an empty field does not block
        // removing.
        String resume_works=workInput.getText().toString();
        if (!isDelete&&TextUtils.isEmpty(resume_works)) {
            canSubmit=true;
            return;
        }
        Bundle data=new Bundle();
        data.putString("prodect_flag",buildWorksJson(resume_works,isDelete));
        ResumeCommitter committer=new ResumeCommitter();
        // The outcome arrives through commitCallback, and canSubmit stays false until then.
        committer.commit(activity,3,data,commitCallback);
    }

    /**
     * Works on a copy: a new link is appended, delete removes the string at position, and edit
     * removes it and inserts the new link at the same index, so order is kept. Example: [a, b, c],
     * position 1, edit to x gives ["a","x","c"]. Strings are put in as they are, with no
     * filtering.
     */
    private String buildWorksJson(String link,boolean isDeledte){
        JSONArray jsonArray=new JSONArray();
        if (works==null) {
            works=new ArrayList<>();
        }
        if (resultWorks!=null){
            resultWorks.clear();
        }else{
            resultWorks=new ArrayList<>();
        }
        // From here resultWorks is a copy of the works list. Changes below leave works intact, and
        // onSuccess returns the copy.
        resultWorks=new ArrayList<>(works);
        if (position==-1){
            resultWorks.add(link);
        }else{
            if (isDeledte){
                resultWorks.remove(position);
            }else{
                resultWorks.remove(position);
                resultWorks.add(position,link);
            }
        }
        if (resultWorks!=null&&resultWorks.size()>0){
            for (int i=0;i<resultWorks.size();i++){
                jsonArray.put(resultWorks.get(i));
            }
        }
        return jsonArray.toString();
    }

    ResumeCommitter.ResumeCallback commitCallback=new ResumeCommitter.ResumeCallback() {
        @Override
        public void onSuccess() {
            Intent data=new Intent();
            // Returns the changed list under the same key the caller used to pass it in, then
            // closes the screen with that result.
            data.putExtra("resume_works_falg",resultWorks);
            setResult(Activity.RESULT_OK,data);
            onBackPressed();
        }

        @Override
        public void onFailed() {
            // On failure only the lock is released; the field keeps its text for another try.
            canSubmit=true;
        }
    };

}
