/*
 * Edits one text value passed in the "property" extra and returns it to the caller. Optional
 * extras set a maximum length and a title, or switch to a gender mode where radio buttons write
 * "男" or "女" into the hidden text field. The commit button stays unclickable until the text
 * changes. Committing returns the text as "property_change_value" with RESULT_OK and then closes.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;

public class EditCommonActivity extends BaseActivity {
    private EditText inputView;
    private String originalValue;
    private TextView commitButton,titleView;
    private RadioGroup genderGroup = null;
    private RadioButton femaleButton = null;
    private RadioButton maleButton = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_common);
        inputView = (EditText) findViewById(R.id.property);
        originalValue = getIntent().getStringExtra("property");
        // The default is -1, so the length limit applies only when a positive value is passed. For
        // example, 20 stops typing after 20 characters.
        int max_len = getIntent().getIntExtra("max_len",-1);
        if (max_len>0) {
            InputFilter[] filters = {new InputFilter.LengthFilter(max_len)};
            inputView.setFilters(filters);
        }
        commitButton = (TextView) findViewById(R.id.commit);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The initial text is set before the TextWatcher is attached, so loading the original
        // value does not enable the commit button.
        inputView.setText(originalValue);
        titleView.setText(getIntent().getStringExtra("edit_title")==null?"":getIntent().getStringExtra("edit_title"));
        genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
        femaleButton = (RadioButton) findViewById(R.id.femaleButton);
        maleButton = (RadioButton) findViewById(R.id.maleButton);
        if (getIntent().getBooleanExtra("edit_gendar",false)) {
            findViewById(R.id.ll_content).setVisibility(View.GONE);
            genderGroup.setVisibility(View.VISIBLE);
            // Any value other than "男" checks the female button. These checks happen before the
            // group listener is added, so they do not rewrite the text.
            if (originalValue.equals("男")) {
                maleButton.setChecked(true);
            } else {
                femaleButton.setChecked(true);
            }
        }
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit enables commit. In gender mode, the radio listener's setText also comes
                // through here.
                commitButton.setClickable(true);
                commitButton.setTextColor(Color.parseColor("#ffffff"));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == femaleButton.getId()) {
                    inputView.setText("女");
                } else if (checkedId == maleButton.getId()) {
                    inputView.setText("男");
                }
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
        // setOnClickListener makes a view clickable, so disabling must come after it for commit to
        // start inactive.
        commitButton.setClickable(false);
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("property_change_value",inputView.getText().toString());
        setResult(RESULT_OK,data);
        // The result is set before onBackPressed finishes the activity, so the caller receives it.
        onBackPressed();
    }
}
