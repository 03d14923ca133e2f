/*
 * Shows a form for adding or editing a department of the current user's group, and can delete a
 * department after confirmation. departFlag comes from the launching intent or from the saved
 * state and picks whether commit sends the add or the edit request; showQuitDepart decides whether
 * the delete button is visible. Each request is a GET URL carrying the user id, access key, group
 * id and the relevant values, with the signature appended last. On a flag of 1 the result is
 * posted on EventBus as a ViewTag carrying a GroupDepartItem, and the activity finishes. canSubmit
 * blocks a second commit until the current attempt ends.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.GroupDepartItem;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.TextResponseHandler;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.NetworkUtils;
import unnamed.ViewTag;

/**
 * 新增或编辑社团部门
 */
public class CreateNewGroupDepartment extends BaseActivity {

    private Activity activity;
    private LoadingDialog loadingDialog;

    private ImageView backButton;
    private TextView titleView;
    private EditText nameEdit, introEdit;
    private TextView commitButton;
    private TextView quitButton;
    private Intent intent;

    /**
     * onCreate replaces these defaults with intent extras or saved values, which are null when
     * absent. The checks below use TextUtils.isEmpty or equals on a constant, and both accept
     * null.
     */
    private String departFlag = "";
    private String departmentId = "";
    private String departmentName = "";
    private String departmentIntro = "";
    private boolean showQuitDepart = false;

    /**
     * Intent extras and saved state share these key names; KEY_CREATE_DEPART and KEY_EDIT_DEPART
     * are the two values checked for depart_flag.
     */
    public static final String KEY_DEPART_FLAG = "depart_flag";
    public static final String KEY_SHOW_QUIT_DEPART = "show_quit_depart";
    public static final String KEY_DEPARTMENT_NAME = "department_name";
    public static final String KEY_DEPARTMENT_INTRO = "department_intro";
    public static final String KEY_DEPARTMENT_ID = "department_id";
    public static final String KEY_CREATE_DEPART = "create_depart";
    public static final String KEY_EDIT_DEPART = "edit_depart";
    // 防止重复提交
    private boolean canSubmit = true;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_back:
                    finish();
                    break;
                case R.id.create_commit:
                    // canSubmit is cleared before the request starts and set again on every early
                    // return, on a response and on failure, so a quick second tap sends nothing. A
                    // departFlag matching neither key sends no request.
                    if (canSubmit) {
                        canSubmit = false;
                        if (KEY_CREATE_DEPART.equals(departFlag)) {
                            createDepartment();
                        } else if (KEY_EDIT_DEPART.equals(departFlag)) {
                            editDepartment();
                        }
                    }
                    break;
                // Deleting is not guarded by canSubmit; the confirmation dialog is the only step
                // before quitDepartment.
                case R.id.quit_depart:
                    showQuitDialog();
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the values read from the intent so that, after recreation, onCreate restores them
        // from this bundle instead of the intent.
        outState.putString(KEY_DEPARTMENT_ID, departmentId);
        outState.putString(KEY_DEPART_FLAG, departFlag);
        outState.putBoolean(KEY_SHOW_QUIT_DEPART, showQuitDepart);
        outState.putString(KEY_DEPARTMENT_NAME, departmentName);
        outState.putString(KEY_DEPARTMENT_INTRO, departmentIntro);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_group_department);

        activity = this;
        loadingDialog = new LoadingDialog(activity);

        // A null bundle means a fresh start, so the launching intent supplies the mode and
        // department; otherwise the values come from onSaveInstanceState.
        if (savedInstanceState == null) {
            intent = activity.getIntent();
            departFlag = intent.getStringExtra(KEY_DEPART_FLAG);
            showQuitDepart = intent.getBooleanExtra(KEY_SHOW_QUIT_DEPART, false);
            departmentId = intent.getStringExtra(KEY_DEPARTMENT_ID);
            departmentName = intent.getStringExtra(KEY_DEPARTMENT_NAME);
            departmentIntro = intent.getStringExtra(KEY_DEPARTMENT_INTRO);
        } else {
            departFlag = savedInstanceState.getString(KEY_DEPART_FLAG);
            showQuitDepart = savedInstanceState.getBoolean(KEY_SHOW_QUIT_DEPART, false);
            departmentId = savedInstanceState.getString(KEY_DEPARTMENT_ID);
            departmentName = savedInstanceState.getString(KEY_DEPARTMENT_NAME);
            departmentIntro = savedInstanceState.getString(KEY_DEPARTMENT_INTRO);
        }

        bindViews();
        bindListeners();
        // renderTitle writes into the views found by bindViews, so it must run after it.
        renderTitle();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.bt_back);
        titleView = (TextView) findViewById(R.id.depart_title);
        nameEdit = (EditText) findViewById(R.id.group_name);
        introEdit = (EditText) findViewById(R.id.group_intro);
        commitButton = (TextView) findViewById(R.id.create_commit);
        quitButton = (TextView) findViewById(R.id.quit_depart);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
        quitButton.setOnClickListener(clickListener);
    }

    private void renderTitle() {
        if (KEY_CREATE_DEPART.equals(departFlag)) {
            titleView.setText("新增部门");
        } else if (KEY_EDIT_DEPART.equals(departFlag)) {
            titleView.setText("编辑部门");
            nameEdit.setText(departmentName);
            introEdit.setText(departmentIntro);
        }

        if (showQuitDepart) {
            quitButton.setVisibility(View.VISIBLE);
        } else {
            quitButton.setVisibility(View.GONE);
        }
    }

    private void showQuitDialog() {
        TipDialog dialog = new TipDialog(activity);
        dialog.setTip("(`･ω･´)确定要解散该部门？");
        dialog.setCancelBtnText("再想想");
        dialog.setConfrimBtnText("确定");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
                quitDepartment();
            }
        });
        dialog.show();
    }

    /**
     * code is passed as the request code for the login activity; every caller here passes 10.
     */
    private void showLoginDialog(final int code) {
        TipDialog dialog = new TipDialog(activity);
        dialog.setTip("您还没有登录哦~请先登录...");
        dialog.setCancelBtnText("我再看看");
        dialog.setConfrimBtnText("立即登录");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
                Intent intent = new Intent();
                intent.setClass(activity, SuperPowerLogin.class);
                startActivityForResult(intent, code);
            }
        });
        dialog.show();
    }

    private void createDepartment() {
        // Each check that stops the request sets canSubmit back, so the user can tap commit again
        // after fixing the problem.
        if (!NetworkUtils.dataConnected(activity)) {
            canSubmit = true;
            ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
            return;
        }

        if (SuperPowerApplication.currentUser == null) {
            showLoginDialog(10);
            canSubmit = true;
            return;
        }

        // Both values are trimmed, so input of only spaces counts as empty and is refused below.
        final String groupName = nameEdit.getText().toString().trim();
        String groupIntro = introEdit.getText().toString().trim();

        if (TextUtils.isEmpty(groupName)) {
            ToastUtils.showShortToast(activity, "请输入部门名称！");
            canSubmit = true;
            return;
        }

        if (TextUtils.isEmpty(groupIntro)) {
            ToastUtils.showShortToast(activity, "请输入部门简介！");
            canSubmit = true;
            return;
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();

        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.ADD_GROUP_DEPARTMENT);

        // group_id is added only when the user has a group; otherwise the request goes out without
        // it.
        if (SuperPowerApplication.currentUser != null) {
            sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));

            if (SuperPowerApplication.currentUser.getGroup() != null) {
                sb.append("&group_id=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId()));
            }
        }

        if (!TextUtils.isEmpty(groupName)) {
            sb.append("&name=").append(UrlUtils.encodeParams(groupName));
        }

        if (!TextUtils.isEmpty(groupIntro)) {
            sb.append("&intro=").append(UrlUtils.encodeParams(groupIntro));
        }

        // Sensor data is appended before signing so the signature covers it.
        sb.append(UrlUtils.getSensorData(activity));
        try {
            // If encoding throws, no sign parameter is appended and the request below is still
            // sent.
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(UrlUtils.encodeParams(sign));
        } catch (UnsupportedEncodingException e) {
            canSubmit = true;
            e.printStackTrace();
        }

        httpClient.get(sb.toString(), new TextResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // onStart runs when the request begins and shows the dialog that every outcome
                // below dismisses.
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // A flag of 1 means success: the new department is posted as ViewTag(127),
                        // with the id from the response's top level and the name just typed, and
                        // the activity finishes. Any other flag or an unparsable body only
                        // re-enables commit.
                        if (1 == resultJson.optInt("flag")) {
                            GroupDepartItem groupDepartItem = new GroupDepartItem();
                            groupDepartItem.setId(resultJson.optString("id"));
                            groupDepartItem.setName(groupName);
                            EventBus.getDefault().post(new ViewTag(127, groupDepartItem));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after finish() too, so the loading dialog is dismissed on every path.
                    canSubmit = true;
                    loadingDialog.dismiss();
                } else {
                    canSubmit = true;
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                canSubmit = true;
                loadingDialog.dismiss();
            }
        });
    }

    private void editDepartment() {
        if (!NetworkUtils.dataConnected(activity)) {
            canSubmit = true;
            ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
            return;
        }

        if (SuperPowerApplication.currentUser == null) {
            showLoginDialog(10);
            canSubmit = true;
            return;
        }

        final String groupName = nameEdit.getText().toString().trim();
        final String groupIntro = introEdit.getText().toString().trim();

        if (TextUtils.isEmpty(groupName)) {
            ToastUtils.showShortToast(activity, "请输入社团名称！");
            canSubmit = true;
            return;
        }

        if (TextUtils.isEmpty(groupIntro)) {
            ToastUtils.showShortToast(activity, "请输入社团简介！");
            canSubmit = true;
            return;
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();

        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.EDIT_GROUP_DEPARTMENT);

        if (SuperPowerApplication.currentUser != null) {
            // Unlike the add request, an empty user id, access key or group id is sent as "1" here
            // rather than as an empty value.
            sb.append("&Luid=").append(UrlUtils.encodeParams(TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId()) ? "1" : SuperPowerApplication.currentUser.getuId()));
            sb.append("&accesskey=").append(UrlUtils.encodeParams(TextUtils.isEmpty(SuperPowerApplication.currentUser.getAccesskey()) ? "1" : SuperPowerApplication.currentUser.getAccesskey()));

            if (SuperPowerApplication.currentUser.getGroup() != null) {
                sb.append("&group_id=").append(UrlUtils.encodeParams(TextUtils.isEmpty(SuperPowerApplication.currentUser.getGroup().getId()) ? "1" : SuperPowerApplication.currentUser.getGroup().getId()));
            }
        }

        if (!TextUtils.isEmpty(groupName)) {
            sb.append("&name=").append(UrlUtils.encodeParams(groupName));
        }

        if (!TextUtils.isEmpty(groupIntro)) {
            sb.append("&intro=").append(UrlUtils.encodeParams(groupIntro));
        }

        // department_id names the department being edited; it comes from the intent or saved state
        // and is omitted when empty.
        if (!TextUtils.isEmpty(departmentId)) {
            sb.append("&department_id=").append(UrlUtils.encodeParams(departmentId));
        }

        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(UrlUtils.encodeParams(sign));
        } catch (UnsupportedEncodingException e) {
            canSubmit = true;
            e.printStackTrace();
        }

        httpClient.get(sb.toString(), new TextResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (1 == resultJson.optInt("flag")) {
                            GroupDepartItem groupDepartItem = new GroupDepartItem();
                            // The item reuses the passed department id, since only the flag is
                            // read from the response.
                            groupDepartItem.setId(departmentId);
                            groupDepartItem.setName(groupName);
                            EventBus.getDefault().post(new ViewTag(128, groupDepartItem));

                            // The caller receives the new name and intro with flag 1, while a
                            // deletion returns flag 2.
                            Intent data = new Intent();
                            data.putExtra("depart_name", groupName);
                            data.putExtra("depart_intro", groupIntro);
                            data.putExtra("flag", 1);
                            setResult(RESULT_OK, data);

                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    canSubmit = true;
                    loadingDialog.dismiss();
                } else {
                    canSubmit = true;
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                canSubmit = true;
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Unlike create and edit, this request neither reads nor resets canSubmit and needs no form
     * input; it sends only the user, the group and the department id.
     */
    private void quitDepartment() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
            return;
        }

        if (SuperPowerApplication.currentUser == null) {
            showLoginDialog(10);
            return;
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();

        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.DELETE_GROUP_DEPARTMENT);

        if (SuperPowerApplication.currentUser != null) {
            sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));

            if (SuperPowerApplication.currentUser.getGroup() != null) {
                sb.append("&group_id=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId()));
            }
        }

        if (!TextUtils.isEmpty(departmentId)) {
            // The delete request names the department as id, where the edit request uses
            // department_id.
            sb.append("&id=").append(UrlUtils.encodeParams(departmentId));
        }

        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(UrlUtils.encodeParams(sign));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpClient.get(sb.toString(), new TextResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (1 == resultJson.optInt("flag")) {
                            GroupDepartItem groupDepartItem = new GroupDepartItem();
                            groupDepartItem.setId(departmentId);
                            // Only the id is set on the item posted as ViewTag(129), and the
                            // caller receives flag 2.
                            EventBus.getDefault().post(new ViewTag(129, groupDepartItem));

                            Intent data = new Intent();
                            data.putExtra("flag", 2);
                            setResult(RESULT_OK, data);

                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadingDialog.dismiss();
                } else {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                loadingDialog.dismiss();
            }
        });
    }

}
