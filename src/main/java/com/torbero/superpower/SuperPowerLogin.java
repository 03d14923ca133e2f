/*
 * Drives the app's sign-in screen, offering a phone number with an SMS verification code, or
 * WeChat, Weibo or QQ authorization. Each third-party route collects a platform id, nickname,
 * avatar and sex into a CurrentUser and hands it to loginWithPlatform. The phone route posts the
 * number and code directly. A successful server reply is turned into a CurrentUser, with an
 * optional GroupInfo, stored in SuperPowerApplication.currentUser and saved, and then login_hx
 * signs into the Easemob chat service before the activity finishes. One progressDialog spans each
 * chain of asynchronous calls, and a Timer-driven countdown locks the resend button after a code
 * is sent.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ShareError;
import unnamed.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import com.loopj.android.http.RequestParams;
import unnamed.ShareResponseListener;
import unnamed.QQShareApi;
import com.bumptech.glide.Glide;
import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.ViewTag;
import unnamed.NetworkHelper;
import unnamed.EmptyApiCallback;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;

/**
 * Sign-in activity. Its click handling all goes through clickListener. Its results come back
 * through EventBus for WeChat, onActivityResult for Weibo and QQ, and HTTP callbacks for the
 * server calls.
 */
public class SuperPowerLogin extends BaseNormalActivity {
    private ImageView loginBgImage;
    private LinearLayout loginContent;
    private ImageView wxSignImage;
    private ImageView weiboSignImage;
    private ImageView qqSignImage;
    /**
     * Holds this activity so that anonymous callbacks can use it as a Context without qualifying
     * SuperPowerLogin.this.
     */
    Activity activity;
    /**
     * Shared loading dialog. Each step of a login chain shows it, and a failure, a cancel or the
     * end of the chat login dismisses it. A successful server login therefore leaves it visible
     * until login_hx finishes.
     */
    LoadingDialog progressDialog;
    private TextSwitcher textSwitcher;
    private SharedPreferences preferences;
    /**
     * Intent extra key that onCreate reads. It is also used as the SharedPreferences key checked
     * in showRecAttentionIfNeeded.
     */
    public static final String SHOW_REC_ATTENTION = "show_rec_attention";
    private boolean showRecAttention;
    private EditText phoneNumEdit;
    private EditText checkCodeEdit;
    private TextView sendCodeText;
    private TextView loginText;
    private TextView privacyText;
    private TextView agreementText;

    /**
     * Used only to hide the soft keyboard when the empty content area is tapped.
     */
    private InputMethodManager inputMethodManager;

    //微信授权相关
    private IWXAPI wxApi;
    //微博授权相关
    private AuthInfo authInfo;
    /**
     * Set only after the Weibo button is tapped. While it is non-null, onActivityResult routes
     * results to it instead of to the QQ handlers.
     */
    private SsoHandler ssoHandler;
    /**
     * Weibo token parsed in WeiboLoginListener.onComplete. Its uid selects the profile that is
     * fetched.
     */
    private Oauth2AccessToken accessToken;
    //QQ授权相关
    public static QQShareApi qqApi;
    //顶部返回键
    private ImageView backButton;
    private View topView;
    //验证码获取倒计时
    private Timer timer;
    /**
     * Seconds left before another code may be requested. startCountdown resets it to 60, and each
     * CountdownTask tick lowers it by one on the main thread.
     */
    private int countdownSeconds = 60;
    /**
     * The task currently scheduled on timer. It is kept so that a new countdown, or onDestroy, can
     * cancel it.
     */
    private CountdownTask countdownTask;


    /**
     * Sets up a full-screen window without a title bar. If there is no data connection, it shows a
     * toast and finishes before any views or listeners are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so this order cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_super_power_login);
        activity = this;
        showRecAttention = getIntent().getBooleanExtra(SHOW_REC_ATTENTION, false);
        // The dialog is created before the network check, so it exists even when the activity
        // finishes straight away, and onDestroy can cancel it.
        progressDialog = new LoadingDialog(activity);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            activity.finish();
        } else {
            initViews();
            bindClickListeners();
        }

    }

    /**
     * Makes v visible and fades it from 10% to full opacity over 3000 ms. setAnimation is used
     * rather than startAnimation, so the fade plays when the view is next drawn, here the first
     * layout after onCreate.
     */
    private void fadeIn(View v){
        v.setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
        fadeIn.setDuration(3000);
        v.setAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Looks up every view this screen uses and starts the background fade-in. EventBus
     * registration happens here, so onEventMainThread only receives events once the network check
     * in onCreate has passed.
     */
    private void initViews() {
        // Registering lets onEventMainThread receive the WeChat authorization code. onDestroy
        // undoes this.
        EventBus.getDefault().register(this);

        topView = findViewById(R.id.top_view);
        loginBgImage = (ImageView) findViewById(R.id.img_login_bg);

        loginContent = (LinearLayout) findViewById(R.id.ll_login_content);
        wxSignImage = (ImageView) findViewById(R.id.img_sign_wx);
        weiboSignImage = (ImageView) findViewById(R.id.img_sign_wb);
        qqSignImage = (ImageView) findViewById(R.id.img_sign_qq);

        privacyText = (TextView) findViewById(R.id.text_02);
        // Underlines the privacy and agreement labels. Tapping them opens web pages through
        // clickListener.
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementText = (TextView) findViewById(R.id.text_04);
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        backButton = (ImageView) findViewById(R.id.iv_back);
        phoneNumEdit = (EditText) findViewById(R.id.phone_num);
        checkCodeEdit = (EditText) findViewById(R.id.check_code_num);
        sendCodeText = (TextView) findViewById(R.id.send_check_code);
        loginText = (TextView) findViewById(R.id.text_login);

        // Shows the bundled background image at once and fades it in.
        loginBgImage.setImageResource(R.drawable.login_bg);
        fadeIn(loginBgImage);

    }

    /**
     * Points every tappable view at the single clickListener, which tells them apart by view id.
     */
    private void bindClickListeners() {
        loginContent.setOnClickListener(clickListener);
        wxSignImage.setOnClickListener(clickListener);
        weiboSignImage.setOnClickListener(clickListener);
        qqSignImage.setOnClickListener(clickListener);

        sendCodeText.setOnClickListener(clickListener);
        loginText.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        privacyText.setOnClickListener(clickListener);
        agreementText.setOnClickListener(clickListener);
    }


    private void loadLoginBackground() {
        AsyncHttpClient asyncHttp = new AsyncHttpClient();
        String temp_url = ApiUrls.LOGIN_BG_URL;
        try {
            temp_url = temp_url + "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
        } catch (UnsupportedEncodingException e1) {
            progressDialog.dismiss();
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        asyncHttp.get(temp_url, new TextResponseHandler() {
            @Override
            public void onStart() {
                progressDialog.show();
                super.onStart();
            }

            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    if (!TextUtils.isEmpty(arg0)) {
                        JSONObject json = new JSONObject(arg0);
                        int flag = json.optInt("flag");
                        if (1 == flag) {
                            String super_bg = json.optString("pic");
                            Glide.with(activity).load(super_bg).dontAnimate().into(loginBgImage);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
                super.onFinish();
            }
        });
    }

    //在主线程接收消息
    public void onEventMainThread(ViewTag event) {
        // EventBus delivers ViewTag events here on the main thread, dispatched by their integer
        // tag. Only tag 201 is handled.
        switch (event.tag) {
            case 201:
                // Tag 201 carries a String that is used as the WeChat OAuth authorization code. A
                // null code is ignored.
                String code = (String) event.data;
                if (code != null) {
                    //获取微信用户信息
                    final String temp = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
                    // The first of two chained requests: the code is exchanged for an access_token
                    // and openid, then the user profile is fetched, then loginWithPlatform is
                    // called with type 3.
                    AsyncHttpClient asyncHttp = new AsyncHttpClient();
                    asyncHttp.get(temp, new TextResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressDialog.show();
                        }

                        @Override
                        public void onFailure(Throwable arg0, String arg1) {
                            super.onFailure(arg0, arg1);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String arg0) {
                            super.onSuccess(arg0);
                            // The dialog is dismissed here and shown again by the nested request's
                            // onStart. loginWithPlatform shows it once more before calling the
                            // server.
                            progressDialog.dismiss();
                            try {
                                JSONObject json = new JSONObject(arg0);
                                String token = json.optString("access_token");
                                String openid = json.optString("openid");
                                // optString returns "" for a missing key, so an error reply
                                // without a token still leads to a profile request, with empty
                                // values.
                                String temp_user = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openid;

                                AsyncHttpClient asyncHttp = new AsyncHttpClient();
                                asyncHttp.get(temp_user, new TextResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        progressDialog.show();
                                    }

                                    @Override
                                    public void onFailure(Throwable arg0, String arg1) {
                                        super.onFailure(arg0, arg1);
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onSuccess(String arg0) {
                                        // A malformed profile reply only prints the JSONException.
                                        // The dialog has already been dismissed, so the screen
                                        // returns to idle.
                                        progressDialog.dismiss();
                                        try {
                                            JSONObject json = new JSONObject(arg0);
                                            CurrentUser user = new CurrentUser();
                                            user.setUsername(json.optString("nickname"));
                                            user.setHead_pic(json.optString("headimgurl"));
                                            user.setWx_id(json.optString("openid"));
                                            // WeChat's sex value "1" maps to "1", and every other
                                            // value maps to "0", including a missing one. For
                                            // example, "2" becomes "0".
                                            user.setSex(json.optString("sex").equals("1") ? "1" : "0");
                                            user.setSignature("");
                                            // The unionid is kept because loginWithPlatform adds
                                            // it as pf_union_id only for type 3.
                                            user.setUnion(json.optString("unionid"));
                                            loginWithPlatform(user, 3);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


                break;
            default:
                break;
        }

    }

    /**
     * 保存QQ授权返回的token和openid
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        // Needs all three of access_token, expires_in and openid to be non-empty. getString throws
        // on a missing key. Every exception is swallowed, including one from a qqApi that has not
        // yet been created, and the QQ session is then left as it was.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                qqApi.setAccessToken(token, expires);
                qqApi.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Signs into the app server with a third-party identity. pf_type selects the id field: 1 for
     * QQ, 2 for Weibo, 3 for WeChat. It builds a signed GET URL, and on success it rebuilds
     * currentUser and starts the chat login. It returns early, dismissing the dialog, when there
     * is no user or username.
     */
    final void loginWithPlatform(final CurrentUser pf_user, int pf_type) {
        if(pf_user == null || TextUtils.isEmpty(pf_user.getUsername())){
            progressDialog.dismiss();
            return;
        }

        String pf_id = "";
        String temp_url = ApiUrls.PLATFORM_LOGIN_URL;
        // Any pf_type other than 1, 2 or 3 leaves pf_id empty, and the check below then returns.
        switch (pf_type) {
            case 1:
                pf_id = pf_user.getQq_id();
                break;
            case 2:
                pf_id = pf_user.getSina_id();
                break;
            case 3:
                pf_id = pf_user.getWx_id();
                // Only WeChat sends a union id. Because of the "" + concatenation, a null union
                // becomes the text "null".
                temp_url = temp_url + "&pf_union_id=" + UrlUtils.encodeParams("" + pf_user.getUnion());
                break;
        }
        // The platform id must be present. Without it no request is made and the dialog is
        // dismissed.
        if(TextUtils.isEmpty(pf_id) || TextUtils.isEmpty(pf_user.getUsername())){
            progressDialog.dismiss();
            return;
        }

        temp_url = temp_url + "&pf_type=" + UrlUtils.encodeParams("" + pf_type);
        temp_url = temp_url + "&pf_id=" + UrlUtils.encodeParams("" + pf_id);
        // ak is the MD5 of the platform id followed by the type digit. For example, pf_id "abc"
        // with type 2 is hashed as "abc2".
        temp_url = temp_url + "&ak=" + UrlUtils.encodeParams(UrlUtils.getMD5Str(pf_id + pf_type));
        temp_url = temp_url + UrlUtils.getSensorData(activity);
        if (TextUtils.isEmpty(pf_user.getUsername())) {
            temp_url = temp_url + "&pf_username=" + UrlUtils.encodeParams("超能部***");
        } else {
            temp_url = temp_url + "&pf_username=" + UrlUtils.encodeParams(pf_user.getUsername());
        }
        try {
            // The sign value is computed from the URL built so far, so it covers every parameter
            // appended before it and none added later.
            temp_url = temp_url + "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
        } catch (UnsupportedEncodingException e1) {
            progressDialog.dismiss();
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Shown here and left open through a successful reply. login_hx's callbacks close it.
        progressDialog.show();
        NetworkHelper.get(this, temp_url, new EmptyApiCallback() {

            @Override
            public void onSuccessed(int flag, String msg, JSONObject json) {
                // flag 1 means success. Any other flag shows the server's msg text instead.
                if (1 == json.optInt("flag")) {

                    // A fresh CurrentUser replaces the current one even when the reply has no
                    // "user" object. In that case the user's fields stay unset.
                    CurrentUser user = new CurrentUser();
                    JSONObject obj_user = json.optJSONObject("user");
                    if (obj_user != null && obj_user.length() > 0) {
                        user.setuId(obj_user.optString("id"));
                        user.setMobile(obj_user.optString("mobile"));
                        user.setUsername(obj_user.optString("username"));
                        user.setHead_pic(obj_user.optString("head_pic"));
                        user.setHead_pic_large(obj_user.optString("head_pic_big"));
                        user.setAccesskey(obj_user.optString("accesskey"));
                        user.setHx_password(obj_user.optString("hx_password"));
                        user.setHx_username(obj_user.optString("hx_username"));
                        user.setFans_num(obj_user.optInt("fans_num"));
                        user.setFocus_num(obj_user.optInt("focus_num"));
                        user.setAlias_name(obj_user.optString("alias_name"));
                        user.setDeal_type(obj_user.optString("deal_type"));
                        user.setSex(obj_user.optString("sex"));
                        user.setProvince(obj_user.optString("province"));
                        user.setCity(obj_user.optString("city"));
                        user.setWeiBo(obj_user.optString("weibo_url"));
                        user.setSignature(obj_user.optString("signature"));
                        user.setBirthday(obj_user.optString("birthday"));
                        user.setIs_new(obj_user.optBoolean("is_new"));
                        user.setCan_talk(obj_user.optBoolean("can_talk"));
                        user.setSupercript(obj_user.optString("superscript"));
                        // have_group is read from the top-level reply, not from the user object,
                        // and defaults to false.
                        user.setHave_group(json.optBoolean("have_group",false));
                        user.setLike_group_num(obj_user.optInt("like_group_num"));
                        user.setStar(obj_user.optString("star"));
                        user.setAge(obj_user.optInt("age"));

                    }
                    // The group is optional. When it is missing or empty, the user's group is
                    // explicitly set to null.
                    JSONObject obj_group = json.optJSONObject("group");
                    if (obj_group != null && obj_group.length() > 0) {
                        GroupInfo group = new GroupInfo();
                        group.setId(obj_group.optString("id"));
                        group.setProvince(obj_group.optString("province"));
                        group.setCity(obj_group.optString("city"));
                        group.setName(obj_group.optString("name"));
                        group.setLogo(obj_group.optString("logo"));
                        group.setBigLogo(obj_group.optString("logo_big"));
                        group.setIntro(obj_group.optString("intro"));
                        group.setHx_id(obj_group.optString("hx_id"));
                        group.setCreate_time(obj_group.optString("create_time"));
                        group.setLike_num(obj_group.optInt("like_num"));
                        group.setMember_num(obj_group.optInt("member_num"));
                        group.setTotal(obj_group.optInt("total"));
                        group.setVisit_num(obj_group.optInt("visit_num"));
                        group.setPublish_num(obj_group.optInt("publish_num"));
                        group.setIs_owner(obj_group.optBoolean("is_owner"));
                        group.setSupercript(obj_group.optString("superscript"));
                        group.setShort_intro(obj_group.optString("short_intro"));


                        // qq_group entries are copied into a list, and the raw JSON array text is
                        // stored alongside. An empty array leaves both unset.
                        JSONArray array_qq_group = obj_group.optJSONArray("qq_group");
                        if (array_qq_group != null && array_qq_group.length() > 0) {

                            List<String> qq_group = new ArrayList<String>();
                            for (int i = 0; i < array_qq_group.length(); i++) {
                                qq_group.add(array_qq_group.optString(i));
                            }
                            group.setQq_group(qq_group);
                            group.setQqGroupJosn(array_qq_group.toString());
                        }
                        JSONArray array_glory = obj_group.optJSONArray("glory");
                        if (array_glory != null && array_glory.length() > 0) {
                            List<String> glory = new ArrayList<String>();
                            for (int i = 0; i < array_glory.length(); i++) {
                                glory.add(array_glory.optString(i));
                            }
                            group.setGlory(glory);
                            group.setGloryJson(array_glory.toString());
                        }
                        // The owner becomes a partial CurrentUser holding only the identity and
                        // display fields listed here.
                        JSONObject obj_owner = obj_group.optJSONObject("owner");
                        if (obj_owner != null && obj_owner.length() > 0) {
                            CurrentUser owner = new CurrentUser();
                            owner.setuId(obj_owner.optString("id"));
                            owner.setUsername(obj_owner.optString("username"));
                            owner.setHead_pic(obj_owner.optString("head_pic"));
                            owner.setHx_username(obj_owner.optString("hx_username"));
                            owner.setSupercript(obj_owner.optString("superscript"));
                            owner.setAlias_name(obj_owner.optString("alias_name"));
                            group.setOwner(owner);
                        }

                        user.setGroup(group);
                    } else {
                        user.setGroup(null);
                    }

                    // Order matters here: the user is published globally, then persisted, then the
                    // 3333333 event is posted, and only then does the chat login start.
                    SuperPowerApplication.currentUser = user;
                    SuperPowerApplication.getInstance().saveLoginedUser();
                    EventBus.getDefault().post(new ViewTag(3333333));
                    login_hx();

                } else {
                    progressDialog.dismiss();
                    ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(Object object) {
                // A transport or parse failure ends the chain with a generic failure toast.
                progressDialog.dismiss();
                ToastUtils.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });


    }


    /**
     * Returns true only if every character is a digit, so an empty string returns true. Callers
     * therefore check for exactly 11 characters first. Character.isDigit also accepts non-ASCII
     * digits such as full-width ones.
     */
    public static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Asks the server to send an SMS code to the entered number. It checks, in order, the
     * connection, a non-empty number, then exactly 11 digits. For example, "13800000000" passes,
     * while a 10-digit number only shows the wrong-number toast.
     */
    private void sendCheckCode() {
        String user_phone_num = phoneNumEdit.getText().toString().trim();
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null)
                ToastUtils.makeText(activity, " _(・ω・｣ ∠)连...连不上网了！", Toast.LENGTH_LONG).show();
            return;
        }

        if (user_phone_num == null || "".equals(user_phone_num)) {
            ToastUtils.makeText(activity, "请输入手机号！", Toast.LENGTH_LONG).show();
            return;
        }

        if (user_phone_num.toString().trim().length() == 11 && isNumeric(user_phone_num.toString().trim())) {
            AsyncHttpClient asyncHttp = new AsyncHttpClient();
            String url = ApiUrls.SEND_CHECK_CODE_URL;
            // ak is the MD5 of the MD5 of the trimmed phone number.
            String user_phone_md_code = UrlUtils.getMD5Str(UrlUtils.getMD5Str(user_phone_num.toString().trim()));
            // The sensor data goes into the URL itself, while mobile, ak and sign travel as
            // RequestParams.
            String temp_url = url + UrlUtils.getSensorData(activity);
            RequestParams rp = new RequestParams();
            rp.put("mobile", UrlUtils.encodeParams(user_phone_num.toString().trim()));
            rp.put("ak", UrlUtils.encodeParams(user_phone_md_code));
            try {
                // sign is computed over the URL plus '&' plus the query string of the params put
                // so far. It is added afterwards, so it does not sign itself.
                rp.put("sign", UrlUtils.processEncodeUrl(temp_url + '&' + rp));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            asyncHttp.get(temp_url, rp, new TextResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.show();
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    super.onFailure(arg0, arg1);
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String arg0) {
                    super.onSuccess(arg0);
                    try {
                        // An empty reply just closes the dialog, with no toast and no countdown.
                        if (arg0 == null || arg0.length() == 0) {
                            progressDialog.dismiss();
                            return;
                        }
                        JSONObject json = new JSONObject(arg0);
                        int flag = json.optInt("flag");
                        // On success the resend link is disabled and dimmed to translucent white.
                        // The countdown ticks start one second later, so the 60-second label set
                        // here is shown first.
                        if(1 == flag){
                            sendCodeText.setText("60秒后重新发送");
                            sendCodeText.setClickable(false);
                            sendCodeText.setTextColor(Color.parseColor("#7affffff"));
                            startCountdown();
                        }
                        // The server's msg is shown whether or not the flag was 1.
                        ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastUtils.makeText(activity, "手机号有误！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restarts the resend countdown. Any earlier timer and task are cancelled first, so repeated
     * sends never run two countdowns at once. A new TimerTask is needed each time because a
     * cancelled task cannot be scheduled again.
     */
    private void startCountdown() {
        if(timer != null){
            timer.cancel();
        }
        timer = new Timer();

        if(countdownTask != null){
            countdownTask.cancel();
        }
        countdownSeconds = 60;
        countdownTask = new CountdownTask();

        // The first tick comes after 1000 ms, then one every 1000 ms. Starting from 60, the 60th
        // tick shows 0, and the 61st goes to -1 and restores the link, about 61 seconds in all.
        timer.schedule(countdownTask,1000,1000);
    }

    /**
     * Signs in with the phone number and the entered verification code, using the same phone
     * checks as sendCheckCode plus a non-empty code. Every parameter goes into the URL of a POST
     * whose body is null, and the reply is parsed exactly as in loginWithPlatform.
     */
    private void registerWithInviteCode() {
        String user_phone_num = phoneNumEdit.getText().toString().trim();
        String invite_code = checkCodeEdit.getText().toString().trim();
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null)
                ToastUtils.makeText(activity, " _(・ω・｣ ∠)连...连不上网了！", Toast.LENGTH_LONG).show();
            return;
        }

        if (user_phone_num == null || "".equals(user_phone_num)) {
            ToastUtils.makeText(activity, "请输入手机号！", Toast.LENGTH_LONG).show();
            return;
        }

        if (user_phone_num.toString().trim().length() == 11 && isNumeric(user_phone_num.toString().trim())) {
            if (invite_code == null || "".equals(invite_code)) {
                ToastUtils.makeText(activity, "请输入验证码！", Toast.LENGTH_LONG).show();
                return;
            }
            String temp_url = ApiUrls.MOBILE_LOGIN_URL;

            temp_url = temp_url + UrlUtils.getSensorData(activity);
            // The mobile value is passed through encodeParams twice.
            temp_url = temp_url + "&mobile=" + UrlUtils.encodeParams("" + UrlUtils.encodeParams(user_phone_num));
            // The code is sent as its MD5 hash, also encoded twice.
            temp_url = temp_url + "&code=" + UrlUtils.encodeParams("" + UrlUtils.encodeParams(UrlUtils.getMD5Str(invite_code)));
            // City and province are fixed values rather than taken from the device.
            temp_url = temp_url + "&city=" + UrlUtils.encodeParams("北京市");
            temp_url = temp_url + "&province=" + UrlUtils.encodeParams("北京市");
            try {
                // Here sign is appended as processEncodeUrl returns it, without the encodeParams
                // wrapping used in loginWithPlatform.
                temp_url = temp_url + "&sign=" + UrlUtils.processEncodeUrl(temp_url);
            } catch (UnsupportedEncodingException e1) {

                e1.printStackTrace();
            }

            NetworkHelper.post(this, temp_url, null, new EmptyApiCallback() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.show();
                }

                @Override
                public void onSuccessed(int flag, String msg, JSONObject json) {
                    super.onSuccessed(flag, msg, json);
                    // This branch uses the flag passed by EmptyApiCallback, where
                    // loginWithPlatform reads it from the JSON itself.
                    if (1 == flag) {
                        CurrentUser user = new CurrentUser();
                        JSONObject obj_user = json.optJSONObject("user");
                        if (obj_user != null && obj_user.length() > 0) {
                            user.setuId(obj_user.optString("id"));
                            user.setMobile(obj_user.optString("mobile"));
                            user.setUsername(obj_user.optString("username"));
                            user.setHead_pic(obj_user.optString("head_pic"));
                            user.setHead_pic_large(obj_user.optString("head_pic_big"));
                            user.setAccesskey(obj_user.optString("accesskey"));
                            user.setHx_password(obj_user.optString("hx_password"));
                            user.setHx_username(obj_user.optString("hx_username"));
                            user.setFans_num(obj_user.optInt("fans_num"));
                            user.setFocus_num(obj_user.optInt("focus_num"));
                            user.setAlias_name(obj_user.optString("alias_name"));
                            user.setDeal_type(obj_user.optString("deal_type"));
                            user.setSex(obj_user.optString("sex"));
                            user.setProvince(obj_user.optString("province"));
                            user.setCity(obj_user.optString("city"));
                            user.setWeiBo(obj_user.optString("weibo_url"));
                            user.setSignature(obj_user.optString("signature"));
                            user.setBirthday(obj_user.optString("birthday"));
                            user.setIs_new(obj_user.optBoolean("is_new"));
                            user.setCan_talk(obj_user.optBoolean("can_talk"));
                            user.setLike_group_num(obj_user.optInt("like_group_num"));
                            user.setSupercript(obj_user.optString("superscript"));
                            user.setHave_group(json.optBoolean("have_group",false));
                            user.setAge(obj_user.optInt("age"));
                            user.setStar(obj_user.optString("star"));
                        }
                        JSONObject obj_group = json.optJSONObject("group");
                        if (obj_group != null && obj_group.length() > 0) {
                            GroupInfo group = new GroupInfo();
                            group.setId(obj_group.optString("id"));
                            group.setProvince(obj_group.optString("province"));
                            group.setCity(obj_group.optString("city"));
                            group.setName(obj_group.optString("name"));
                            group.setLogo(obj_group.optString("logo"));
                            group.setBigLogo(obj_group.optString("logo_big"));
                            group.setIntro(obj_group.optString("intro"));
                            group.setHx_id(obj_group.optString("hx_id"));
                            group.setCreate_time(obj_group.optString("create_time"));
                            group.setLike_num(obj_group.optInt("like_num"));
                            group.setMember_num(obj_group.optInt("member_num"));
                            group.setTotal(obj_group.optInt("total"));
                            group.setPublish_num(obj_group.optInt("publish_num"));
                            group.setVisit_num(obj_group.optInt("visit_num"));
                            group.setIs_owner(obj_group.optBoolean("is_owner"));
                            group.setSupercript(obj_group.optString("superscript"));
                            group.setShort_intro(obj_group.optString("short_intro"));

                            JSONArray array_qq_group = obj_group.optJSONArray("qq_group");
                            if (array_qq_group != null && array_qq_group.length() > 0) {

                                List<String> qq_group = new ArrayList<String>();
                                for (int i = 0; i < array_qq_group.length(); i++) {
                                    qq_group.add(array_qq_group.optString(i));
                                }
                                group.setQq_group(qq_group);
                                group.setQqGroupJosn(array_qq_group.toString());
                            }
                            JSONArray array_glory = obj_group.optJSONArray("glory");
                            if (array_glory != null && array_glory.length() > 0) {
                                List<String> glory = new ArrayList<String>();
                                for (int i = 0; i < array_glory.length(); i++) {
                                    glory.add(array_glory.optString(i));
                                }
                                group.setGlory(glory);
                                group.setGloryJson(array_glory.toString());
                            }
                            JSONObject obj_owner = obj_group.optJSONObject("owner");
                            if (obj_owner != null && obj_owner.length() > 0) {
                                CurrentUser owner = new CurrentUser();
                                owner.setuId(obj_owner.optString("id"));
                                owner.setUsername(obj_owner.optString("username"));
                                owner.setHead_pic(obj_owner.optString("head_pic"));
                                owner.setHx_username(obj_owner.optString("hx_username"));
                                owner.setAlias_name(obj_owner.optString("alias_name"));
                                owner.setSupercript(obj_owner.optString("superscript"));
                                group.setOwner(owner);
                            }

                            user.setGroup(group);
                        } else {
                            user.setGroup(null);
                        }

                        // Same sequence as in loginWithPlatform: publish, persist, post the event,
                        // then sign into chat.
                        SuperPowerApplication.currentUser = user;
                        SuperPowerApplication.getInstance().saveLoginedUser();
                        EventBus.getDefault().post(new ViewTag(3333333));
                        login_hx();
                    } else {
                        progressDialog.dismiss();
                        ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed(Object object) {
                    super.onFailed(object);
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }
            });
        } else {
            ToastUtils.makeText(activity, "手机号有误！", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Opens the recommended-group list at most once. The stored flag defaults to false and is
     * cleared with a synchronous commit before the activity starts, so later logins skip it.
     */
    private void showRecAttentionIfNeeded() {
        preferences = getSharedPreferences("preferences_is_first", MODE_PRIVATE);
        boolean show_rec_attention = preferences.getBoolean("show_rec_attention", false);
        if (show_rec_attention) {
            preferences.edit().putBoolean("show_rec_attention", false).commit();
            startActivity(new Intent(this, RecAttentionGroupListActivity.class));
        }

    }

    /**
     * Signs into the Easemob chat service with the hx credentials from currentUser. It does
     * nothing if there is no user or no hx username, in which case the dialog stays open.
     */
    public void login_hx() {
        if (SuperPowerApplication.currentUser == null || TextUtils.isEmpty(SuperPowerApplication.currentUser.getHx_username())
                || TextUtils.isEmpty(SuperPowerApplication.currentUser.getHx_username())) {
            return;
        }
        EMChatManager.getInstance().login(SuperPowerApplication.currentUser.getHx_username(), SuperPowerApplication.currentUser.getHx_password(), new
                EMCallBack() {

                    @Override
                    public void onSuccess() {
                        progressDialog.dismiss();
                        if (SuperPowerApplication.currentUser != null) {
                            // A new user is sent to profile editing, and a "count_of_regist" Baidu
                            // StatService event is recorded. Other users may get the one-time
                            // recommendation screen.
                            if (SuperPowerApplication.currentUser.isIs_new()) {
                                Intent data = new Intent();
                                data.setClass(activity, PersonEditActivity.class);
                                activity.startActivity(data);
                                StatService.onEvent(activity, "count_of_regist", "eventLabel", 1);
                            } else {
                                showRecAttentionIfNeeded();
                            }
                            // Local chat groups, conversations and the contact list are loaded. If
                            // any of them fails, the chat session is logged out and the method
                            // returns without finishing this activity.
                            try {
                                EMGroupManager.getInstance().loadAllGroups();
                                EMChatManager.getInstance().loadAllConversations();
                                saveContactList();
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        DemoHXSDKHelper.getInstance().logout(null);
                                    }
                                });
                                return;
                            }
                        }

                        // Reached after either branch above, so the activity also finishes after
                        // launching profile editing.
                        setResult(RESULT_OK);
                        activity.finish();
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, final String message) {
                        // The failure toast and the dialog dismissal are posted through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                ToastUtils.makeText(getApplicationContext(), "登录失败: " + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
        return;

    }

    /**
     * One listener serves every button and dispatches on the view id. agree_intent is built on
     * every click but is only used by the two legal links.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent agree_intent = new Intent();
            switch (v.getId()) {
                case R.id.ll_login_content:

                    // Tapping the content background hides the keyboard opened by either text
                    // field, since both share the window token.
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(phoneNumEdit.getWindowToken(), 0);
                    }
                    break;

                case R.id.img_sign_wx:
                    // Starts WeChat authorization with the snsapi_userinfo scope. The resulting
                    // code comes back later as a tag-201 event, and no dialog is shown at this
                    // stage.
                    wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "carjob_wx_login";
                    wxApi.sendReq(req);
                    break;
                case R.id.img_sign_wb:
                    // The dialog is shown before the network check, so that check's failure path
                    // must dismiss it.
                    progressDialog.show();
                    if(!NetworkUtils.dataConnected(activity)) {
                        ToastUtils.makeText(activity, activity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        return;
                    }
                    // ssoHandler is kept in a field because onActivityResult has to hand it the
                    // authorization result.
                    authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "follow_app_official_microblog");
                    ssoHandler = new SsoHandler(activity, authInfo);
                    ssoHandler.authorize(new WeiboLoginListener());
                    break;
                case R.id.img_sign_qq:
                    progressDialog.show();
                    if(!NetworkUtils.dataConnected(activity)) {
                        ToastUtils.makeText(activity, activity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        return;
                    }
                    // qqApi is created once and shared statically, which lets the static
                    // initOpenidAndToken reach it.
                    if(qqApi==null){
                        qqApi = QQShareApi.createInstance("YOUR_QQ_APP_ID",activity);
                    }
                    // Both Exception and Error from the QQ SDK are caught and logged, so a login
                    // failure does not crash the screen, but the dialog stays shown.
                    try {
                        qqApi.login(activity, "all",qqLoginListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }catch (Error e){
                        e.printStackTrace();
                    }
                    break;

                case R.id.send_check_code:
                    sendCheckCode();
                    break;
                case R.id.text_login:
                    registerWithInviteCode();
                    break;
                case R.id.text_02:
                    agree_intent.setClass(activity, WebPageActivity.class);
                    // The legal pages open in WebPageActivity, which receives the url and title
                    // extras.
                    agree_intent.putExtra("url", "http://cdn.example/legal/yinsizhengce/");
                    agree_intent.putExtra("title", "政策隐私");
                    startActivity(agree_intent);
                    break;
                case R.id.text_04:
                    agree_intent.setClass(activity, WebPageActivity.class);
                    agree_intent.putExtra("url", "http://cdn.example/legal/yonghuxieyi/");
                    agree_intent.putExtra("title", "用户协议");
                    startActivity(agree_intent);
                    break;
                case R.id.iv_back:
                    SuperPowerLogin.this.finish();
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Forwards authorization results to the Weibo handler once the Weibo button has been used, and
     * to the QQ handlers otherwise. For requestCode 10100 with resultCode 11101, the data is also
     * passed to handleResultData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }else {
            QQShareApi.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
            if (requestCode == 10100) {
                if (resultCode == 11101) {
                    QQShareApi.handleResultData(data, qqLoginListener);
                }
            }
        }

    }

    /**
     * Cancels the dialog, stops receiving events and stops the countdown, so that a pending
     * CountdownTask cannot update views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.cancel();
        progressDialog.dismiss();
        EventBus.getDefault().unregister(this);
        if (timer!=null){
            timer.cancel();
        }
        if(countdownTask!=null){
            countdownTask.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Base QQ listener. onComplete casts the response to JSONObject and hands it to the
     * parseValues hook, and a cancel closes the dialog.
     */
    class GenericLoginListener implements ShareResponseListener {
        @Override
        public void onComplete(Object response) {
            parseValues((JSONObject) response);
        }

        @Override
        public void onError(ShareError e) {
        }

        @Override
        public void onCancel() {
            progressDialog.dismiss();
        }

        protected void parseValues(final JSONObject values) {
        }

    }

    /**
     * QQ login handler. It uses the access_token and openid from the login response to fetch the
     * QQ profile, then signs in as type 1.
     */
    ShareResponseListener qqLoginListener = new GenericLoginListener(){
        @Override
        public void onComplete(Object response) {
            parseValues((JSONObject) response);
        }
        @Override
        public void parseValues(final JSONObject values) {
            try {
                //根据access_token获取用户信息
                String temp = "https://graph.qq.com/user/get_user_info?access_token="+values.getString("access_token")+"&oauth_consumer_key=YOUR_QQ_APP_ID&openid="+values.getString("openid");
                AsyncHttpClient asyncHttp = new AsyncHttpClient();
                asyncHttp.get(temp, new TextResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        // The reply is only parsed when it is non-empty and contains braces. Any
                        // other reply is dropped without a message.
                        if(arg0!=null && !"".equals(arg0) && arg0.contains("{") && arg0.contains("}")) {
                            try {
                                JSONObject json = new JSONObject(arg0);
                                CurrentUser user = new CurrentUser();
                                // The openid comes from the login response, not from the profile
                                // reply.
                                user.setQq_id(values.getString("openid"));
                                user.setUsername(json.getString("nickname"));
                                user.setHead_pic(json.getString("figureurl_qq_1"));
                                // A gender of "男" (male) maps to "1", and anything else maps to
                                // "0".
                                user.setSex(json.optString("gender").equals("男")?"1":"0");
                                user.setSignature("");

                                loginWithPlatform(user, 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            } catch (Exception e) {
            }
        }
    };
    /**
     * Handles the Weibo authorization result. A valid token leads to a profile lookup through
     * requestListener, and an invalid one shows a failure toast that includes the returned code
     * when there is one.
     */
    class WeiboLoginListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                UsersAPI mUsersAPI = new UsersAPI(SuperPowerLogin.this, "YOUR_WEIBO_APP_KEY", accessToken);
                if (accessToken != null) {
                    // The uid string is parsed to a long because UsersAPI.show takes a numeric id.
                    long uid = Long.parseLong(accessToken.getUid());
                    mUsersAPI.show(uid, requestListener);
                }
            } else {
                String code = values.getString("code");
                String message = "failed";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                ToastUtils.makeText(activity, message, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

        }

        @Override
        public void onCancel() {
            progressDialog.dismiss();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(activity, "登录失败 : " + e.getMessage(), Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Receives the Weibo profile, maps it into a CurrentUser and signs in as type 2. An empty
     * reply does nothing.
     */
    private RequestListener requestListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (null != response && !"".equals(response)) {
                // 调用 User#parse 将JSON串解析成User对象
                LogUtil.e("sina 返回数据", "" + response);
                User user_sina = User.parse(response);
                CurrentUser user = new CurrentUser();
                user.setSina_id(user_sina.id);
                user.setUsername(user_sina.screen_name);
                user.setHead_pic(user_sina.avatar_large);
                // A gender of "m" maps to "1", and any other value maps to "0".
                user.setSex(user_sina.gender.equals("m") ? "1" : "0");
                loginWithPlatform(user, 2);
            }

        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(activity, "登录失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    };


    //保存好友list
    private void saveContactList() {
        // Seeds the chat contact list with one synthetic "item_groups" entry, labelled with the
        // group_chat string, in both the in-memory helper and the UserDao database. No real
        // contacts are added here.
        Map<String, com.easemob.chatuidemo.domain.User> userlist = new HashMap<String, com.easemob.chatuidemo.domain.User>();
        // 添加群聊项
        com.easemob.chatuidemo.domain.User groupUser = new com.easemob.chatuidemo.domain.User();
        String strGroup = getResources().getString(R.string.group_chat);
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);
        ((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
        // 存入数据库
        UserDao dao = new UserDao(activity);
        List<com.easemob.chatuidemo.domain.User> users = new ArrayList<com.easemob.chatuidemo.domain.User>(userlist.values());
        dao.saveContactList(users);
    }

    /**
     * One countdown tick. Timer runs it on a background thread, so the work is posted to the main
     * thread, where both the counter and the views are changed.
     */
    class CountdownTask extends TimerTask{

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownSeconds -- ;
                    // The end state sets timer and countdownTask to null after cancelling them, so
                    // startCountdown and onDestroy skip them later, and the link becomes clickable
                    // again.
                    if(countdownSeconds < 0){
                        if(timer != null){
                            timer.cancel();
                            timer = null;
                        }
                        if(countdownTask != null){
                            countdownTask.cancel();
                            countdownTask = null;
                        }
                        sendCodeText.setText("获取验证码");
                        sendCodeText.setTextColor(Color.parseColor("#ffffff"));
                        sendCodeText.setClickable(true);
                    }else{
                        sendCodeText.setText(countdownSeconds+"秒后重新发送");
                    }
                }
            });

        }
    }

}
