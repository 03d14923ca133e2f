/*
 * Edits one past-cooperation entry (name, type code and type id) in a resume's list, adds a new
 * one, or deletes the edited one, then sends the updated list as JSON and returns it to the
 * caller. The list and the edited index come from the Intent or from saved state, and index -1
 * means a new entry. After the enter transition fillForm loads the entry. A picker dialog sets the
 * type code, and the name field's watcher decides whether save is allowed. submitCooperate builds
 * the JSON through buildCooperatesJson and passes it to ResumeCommitter, and canSubmit blocks
 * repeat submits until commitCallback or a caught exception releases it.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.entity.Cooperate;
import com.torbero.sp.transition.TransitionHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTransitions;
import unnamed.AlertDialog2;
import unnamed.ResumeCommitter;
import unnamed.UserInfoDialog;

/**
 * @describe 过往合作
 */
public class AddResumeCooperate extends TransitionHelper.SimpleTransitonActivity {
    private Activity activity;
    private ImageView backButton;
    private TextView saveText,titleText,deleteText,typeValueText;
    private LinearLayout contentLayout,typeLayout;
    private EditText nameInput,idInput;
    /**
     * The list as received; changes are made in resultCooperates, and that list is what gets
     * returned.
     */
    private ArrayList<Cooperate> cooperates;
    /**
     * Index of the edited entry; -1 means adding, which hides delete and picks the add title.
     */
    private int position=-1;

    private Intent intent;

    /**
     * Kept in a field so the item click listener can dismiss the dialog it belongs to.
     */
    private UserInfoDialog typePopup;


    /**
     * Set only by the name field's watcher; the id field has no watcher and may be left empty.
     */
    private boolean inputValid=false;

    /**
     * @describe 是否能够提交 用于防止多次提交
     */
    private boolean canSubmit=true;
    /**
     * @describe 返回到前台的数据
     */
    private ArrayList<Cooperate>resultCooperates;

    /**
     * @describe 合作方类型 默认为 1 个人
     */
    private String type="1";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the Intent extras read in onCreate; the chosen type and the field text are
        // not stored here.
        outState.putSerializable("cooperate_flag",cooperates);
        outState.putInt("select_location",position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_add_resume_cooperate);
        // A null bundle means a fresh launch, so the Intent supplies the list and index. A missing
        // extra leaves cooperates null and position -1, which means adding to an empty list.
        if (savedInstanceState==null){
            intent=getIntent();
            cooperates = (ArrayList<Cooperate>) intent.getSerializableExtra("cooperate_flag");
            position=intent.getIntExtra("select_location",-1);
        }else{
            cooperates= (ArrayList<Cooperate>) savedInstanceState.getSerializable("cooperate_flag");
            position=savedInstanceState.getInt("select_location",-1);

        }
        initViews();
        bindListeners();
    }

    private void initViews(){
        contentLayout= (LinearLayout) findViewById(R.id.ll_cooperate_content);
        saveText= (TextView) findViewById(R.id.tv_save);
        backButton= (ImageView) findViewById(R.id.bt_back);
        typeLayout= (LinearLayout) findViewById(R.id.ll_type_content);
        typeValueText= (TextView) findViewById(R.id.tv_cooperate_value);
        nameInput= (EditText) findViewById(R.id.cooperate_name);
        idInput= (EditText) findViewById(R.id.cooperate_id);
        deleteText= (TextView) findViewById(R.id.tv_delete);
        titleText= (TextView) findViewById(R.id.tv_title);

        if (-1==position){
            deleteText.setVisibility(View.GONE);
            titleText.setText("添加过往合作");
        }else {
            deleteText.setVisibility(View.VISIBLE);
            titleText.setText("编辑过往合作");
        }
    }

    @Override
    public void onBeforeViewShows(View contentView) {
        super.onBeforeViewShows(contentView);
        // Runs the entry animation on the layout holding the form, matched by a shared element
        // name.
        ActivityTransitions.launchedActivityWithAnim(contentLayout,"add_cooperate_element");
    }

    @Override
    public void onAfterEnter() {
        super.onAfterEnter();
        // The fields are filled after the transition. fillForm clears both fields first, so when
        // adding, the form stays empty and type keeps its default "1".
        fillForm();
    }

    private void bindListeners(){
        backButton.setOnClickListener(clickListener);
        typeLayout.setOnClickListener(clickListener);
        nameInput.addTextChangedListener(textWatcher);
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
                    if (inputValid&&canSubmit){
                        canSubmit=false;
                        submitCooperate(false);
                    }
                    break;
                case R.id.tv_delete:
                    new AlertDialog2.DialogBuilder(AddResumeCooperate.this).setMessage("确定删除该合作?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checked again here because a save may already be in progress
                                    // when the dialog is confirmed.
                                    if (canSubmit){
                                        canSubmit=false;
                                        submitCooperate(true);
                                    }

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    break;
                // Tapping the type row opens the two-option picker that sets type.
                case R.id.ll_type_content:
                    showTypePicker();
                    break;

            }
        }
    };

    private void fillForm(){
        nameInput.setText("");
        idInput.setText("");
        // Each check guards the get below; for example, position 3 with a list of 3 entries
        // returns with empty fields.
        if (null==cooperates||cooperates.size()==0||-1==position||position>=cooperates.size()) return;
        Cooperate item=cooperates.get(position);
        if (null==item) return;
        type=item.getType();
        // Any type other than "1", including null, shows the second label, while the field type
        // keeps that exact value.
        if ("1".equals(type)){
            typeValueText.setText("个人");
        }else{
            typeValueText.setText("社团");
        }
        // setText on the name fires the watcher, which updates inputValid and the save colour for
        // the loaded entry.
        nameInput.setText(item.getName());
        idInput.setText(item.getType_id());
    }

    /**
     * The picked index maps to a type code: the first item gives "1" and any other gives "2". The
     * label shown is the item text. The listener's position parameter hides the field of the same
     * name, so picking a type never changes the edited index.
     */
    private void showTypePicker(){
        final ArrayList<String>mData=new ArrayList<>();
        mData.add("个人");
        mData.add("社团");
        typePopup=new UserInfoDialog(activity, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position==0){
                    type="1";
                }else{
                    type="2";
                }
                typeValueText.setText(mData.get(position));
                typePopup.dismiss();
            }
        },mData);
    }

    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The length is not trimmed, so a name of only spaces enables save. submitCooperate
            // then trims it to empty, and buildCooperatesJson leaves that entry out of the JSON.
            if (s.length()>0){
                inputValid=true;
                saveText.setTextColor(Color.parseColor("#ffffff"));
            }else{
                inputValid=false;
                saveText.setTextColor(Color.parseColor("#19000000"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * There is no emptiness check here: the save listener's inputValid is the only gate, and
     * delete needs none. Any exception, such as position past the end of the list, sets canSubmit
     * back to true.
     */
    private void submitCooperate(boolean isDelete){

        try {
            Bundle data=new Bundle();
            Cooperate cooperate=new Cooperate();
            String name=nameInput.getText().toString().trim();
            String id=idInput.getText().toString().trim();
            cooperate.setName(name);
            // Uses the type chosen in the picker or loaded by fillForm, or the default "1".
            cooperate.setType(type);
            cooperate.setType_id(id);
            String cooperates=buildCooperatesJson(cooperate,isDelete);
            data.putString("cooperate_data_flag", cooperates);
            ResumeCommitter committer=new ResumeCommitter();
            // The outcome arrives through commitCallback, and canSubmit stays false until then.
            committer.commit(activity,4,data,commitCallback);
        } catch (Exception e) {
            canSubmit=true;
        }
    }
    /**
     * Builds the JSON from a copy: a new entry is appended, delete removes the entry at position,
     * and edit overwrites all three fields of the entry at position. That entry is the same object
     * held in cooperates, so it changes there as well. Example: [{name X, type "1", id null}]
     * gives [{"name":"X","type":"1","type_id":""}].
     */
    private String buildCooperatesJson(Cooperate cooperate,boolean isDelete) throws JSONException {
        if (cooperates==null){
            cooperates=new ArrayList<>();
        }
        if (resultCooperates!=null){
            resultCooperates.clear();
        }else{
            resultCooperates=new ArrayList<>();
        }
        // From here resultCooperates is a copy of the cooperates list. The add, remove or edit below
        // changes that copy, and onSuccess returns it.
        resultCooperates=new ArrayList<>(cooperates);
        JSONArray jsonArray=new JSONArray();
        Cooperate selectedTag;
        if (-1==position){
            resultCooperates.add(cooperate);
        }else{
            if (isDelete){
                resultCooperates.remove(position);
            }else{
                selectedTag=resultCooperates.get(position);
                selectedTag.setName(cooperate.getName());
                selectedTag.setType(cooperate.getType());
                selectedTag.setType_id(cooperate.getType_id());
            }
        }
        int size=resultCooperates.size();
        for (int i=0;i<size;i++){
            Cooperate item=resultCooperates.get(i);
            if (null==item) continue;
            String name=item.getName();
            String id=item.getType_id();
            String itemType=item.getType();
            // A missing id is sent as an empty string, so every object in the array has a type_id;
            // entries without a name or type are skipped.
            if (TextUtils.isEmpty(id)) id="";
            if (TextUtils.isEmpty(name)||TextUtils.isEmpty(itemType)) continue;
            JSONObject object=new JSONObject();
            object.putOpt("name",name);
            object.putOpt("type",itemType);
            object.putOpt("type_id",id);
            jsonArray.put(object);
        }
        return jsonArray.toString();
    }
    ResumeCommitter.ResumeCallback commitCallback=new ResumeCommitter.ResumeCallback() {
        @Override
        public void onSuccess() {
            Intent data=new Intent();
            // Returns the changed list under the key the caller used to pass it in, then closes
            // the screen with that result.
            data.putExtra("cooperate_flag",resultCooperates);
            setResult(Activity.RESULT_OK,data);
            onBackPressed();
        }

        @Override
        public void onFailed() {
            // On failure only the lock is released, so the same form can be submitted again.
            canSubmit=true;
        }
    };

}
