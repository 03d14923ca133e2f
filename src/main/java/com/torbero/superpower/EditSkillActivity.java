/*
 * Lets the user edit a list of skills that arrives as an intent extra and returns the edited list
 * to the caller. onCreate builds the views first, then loads the skills and attaches an adapter
 * that shows each skill's name and level label. Tapping a row hands that row's Skill object to one
 * shared SkillLevelDialog, so the rows and the dialog work on the same objects. The commit button
 * turns every skill's key and value into JSON and sends it through ResumeCommitter. Only a
 * successful commit puts the list into the result and closes the screen.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Skill;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.HeaderFooterRecyclerAdapter;
import unnamed.ResumeCommitter;
import unnamed.SkillLevelDialog;
import unnamed.ViewHolder;

/**
 * Desc: edit skill 编辑个人技能
 */
public class EditSkillActivity extends BaseActivity{

    private Activity activity;

    /**
     * True means a commit may start. It is cleared while a request is in flight and set back on
     * failure or exception, so repeated taps send only one request.
     */
    private boolean isCommitting=true;

    /**
     * The same key reads the incoming list and writes the result, so the caller uses one name both
     * ways.
     */
    public static final String SKILLS_KEY = "skills";
    private ArrayList<Skill> skills;

    private RecyclerView recyclerView;

    private SkillLevelDialog editSkillDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;

        setContentView(R.layout.activity_edit_skill);

        // initViews must run before loadSkills, because loadSkills sets the adapter on the
        // recyclerView that initViews looks up.
        initViews();
        bindBackButton();
        loadSkills();
    }

    private void bindBackButton() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        ((TextView)findViewById(R.id.tv_title)).setText("编辑个人技能");

        View commitView = findViewById(R.id.tv_opt);
        commitView.setVisibility(View.VISIBLE);
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(isCommitting) {
                        isCommitting=false;

                        final Bundle bundle = new Bundle();
                        JSONObject data = new JSONObject();

                        // If no skills extra arrived, skills is null and this loop throws; the
                        // catch below sets the guard back.
                        for (Skill skill : skills) {
                            // Keys that appear twice overwrite each other, and the last one wins.
                            // For example, keys "a"=2 then "b"=0 give {"a":2,"b":0}.
                            data.put(skill.getKey(), skill.getValue());
                        }

                        bundle.putString("skill_data_flag", data.toString());

                        ResumeCommitter committer = new ResumeCommitter();
                        committer.commit(activity, 2, bundle, new ResumeCommitter.ResumeCallback() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent();
                                // The same list object is returned, so level changes made through
                                // the dialog on its Skill items go back to the caller.
                                intent.putExtra(SKILLS_KEY, skills);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onFailed() {
                                isCommitting=true;
                            }
                        });
                    }
                }catch(Exception ex){
                    isCommitting=true;
                    ex.printStackTrace();
                }
            }
        });
    }

    private void loadSkills(){
        // The result is null when the extra is absent; in that case no adapter is set and the list
        // stays empty.
        skills = (ArrayList<Skill>) getIntent().getSerializableExtra(SKILLS_KEY);
        if(skills != null) {
            HeaderFooterRecyclerAdapter<Skill> adapter = new HeaderFooterRecyclerAdapter<Skill>(this, R.layout.item_edit_skill_list, skills) {
                @Override
                protected void convert(ViewHolder holder, final Skill data, int position) {
                    holder.getTextView(R.id.tv_skill_name).setText(data.getName());

                    int value = data.getValue();
                    List<Skill.Type> types = data.getType();
                    String levelStr = "";
                    // The value is an index into the skill's type list. With value 1 and three
                    // types, the label is the name of types[1]; with value 3, the label stays
                    // empty.
                    if(types != null && value < types.size()){
                        levelStr = types.get(value).getType_name();
                    }
                    holder.getTextView(R.id.tv_skill_value).setText(levelStr);

                    holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is created lazily once and reused for every row. Its
                            // button dismisses it and redraws all rows to show the new level.
                            if(editSkillDialog == null){
                                editSkillDialog = new SkillLevelDialog(context, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        editSkillDialog.dismiss();
                                        notifyDataSetChanged();
                                    }
                                });
                            }

                            // Each tap points the shared dialog at the tapped row's Skill.
                            editSkillDialog.setData(data);
                        }
                    });
                }
            };

            recyclerView.setAdapter(adapter);
        }
    }
}
