/*
 * Shows a panel of share targets for one ShareContent item, which comes from the launching
 * Intent's "share" extra or, after recreation, from saved state under "share_content". initViews
 * decides which buttons appear based on the content type and its flags. onItemClick receives the
 * tapped view and first builds shareTitle and shareDescription from the content type. It then
 * dispatches on the view id to a QQ, Qzone or WeChat share, a group-chat card message, an SMS, an
 * in-app friend invite, or a content action such as delete, pin, report or a danmu toggle. Each
 * external QQ or WeChat share is also reported to the server through post_share. Nearly every
 * action ends by finishing the activity.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.entity.ShareContent;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.UrlUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import com.loopj.android.http.RequestParams;
import unnamed.SenderUtils;
import unnamed.ShareResponseListener;
import unnamed.QQShareApi;
import unnamed.ShareError;
import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.TypeTag;
import unnamed.VisibilityFlag;
import unnamed.ContentActions;
import unnamed.NetworkHelper;
import unnamed.EmptyApiCallback;
import unnamed.ImageLoader2;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

/**
 * The activity keeps the content being shared and the lazily created platform API clients as
 * instance state, and it closes itself after each action.
 */
public class ShareActivity extends BaseNormalActivity   {
    private Activity activity;

    private Button phoneFriendsButton, meetingButton;
    private LinearLayout upLayout, downLayout;
    private TextView copyCodeText,  shareToFriendText;
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    /**
     * This flag blocks a second share from a repeated tap. Each guarded branch sets it to false
     * before launching, and nothing here sets it back, because the activity finishes right
     * afterwards.
     */
    private boolean canShare = true;
    private String appKey = "YOUR_APP_KEY";

    /**
     * These are the defaults for shareTitle and shareDescription. A content type that the first
     * switch in onItemClick does not handle keeps these values.
     */
    private String shareTitle = "超能部";
    String shareDescription = "";
    /**
     * The WeChat API client is created and registered on first use by either WeChat share method,
     * and then reused.
     */
    private IWXAPI wxApi;// 微信

    /**
     * The ContentActions presenter performs the delete and pin requests for the
     * deleteContentOrJournal and setTop methods.
     */
    private ContentActions presenter;
    private QQShareApi qqApi;
    private ImageView showImage;
    private String cachedTitle;
    private String cachedSummary;
    private String cachedImageUrl;
    private String cachedRedirectUrl;
    /**
     * This is the item being shared. It is written to the saved-state Bundle so that a recreated
     * activity can read it back.
     */
    private ShareContent shareContent;

    /**
     * onCreate restores the content, builds the views, and then slides the two button rows in.
     * initViews must run before animateSlideIn, because initViews is what assigns upLayout and
     * downLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_share);
        activity = this;
        // A fresh launch reads the Intent extra "share". A recreated activity reads the Bundle key
        // "share_content", which onSaveInstanceState writes.
        if(savedInstanceState==null) {
            shareContent = (ShareContent) getIntent().getSerializableExtra("share");
        }else {
            shareContent = (ShareContent) savedInstanceState.getSerializable("share_content");
        }
        initViews();

        // Passing different start offsets (300 versus 400 pixels) makes the lower row start
        // further down than the upper row.
        animateSlideIn(upLayout, 300);
        animateSlideIn(downLayout, 400);

        // The presenter is only used by the click handlers, so creating it after the views and
        // animations are set up is early enough.
        presenter = new ContentActions(this);
    }

    /**
     * animateSlideIn makes the view visible and, in parallel, moves it from start_position pixels
     * below its resting place up to zero while fading alpha from 0 to 1. Horizontal translation
     * stays at 0 throughout.
     */
    private void animateSlideIn(View view, int start_position) {
        view.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationX", 0,
                        0),
                ObjectAnimator.ofFloat(view, "translationY", start_position, 0),
                ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        // The duration depends only on the view's id: layout_up gets 300 ms and any other view
        // gets 600 ms. The start_position argument has no effect on the duration.
        if (view.getId() == R.id.layout_up) {
            set.setDuration(300);
        } else {
            set.setDuration(600);
        }
        set.start();
    }


    /**
     * initViews binds the views and chooses which buttons are visible based on the content type
     * and its boolean flags. Later checks override earlier ones. For example, type 7 first shows
     * the meeting button and hides phone friends, and then the type 7/11 rule hides the meeting
     * button again.
     */
    private void initViews() {
        showImage = (ImageView) findViewById(R.id.show_wx_img);
        // The image loaded into showImage here is also the source of the WeChat thumbnail. Both
        // WeChat share methods read the ImageView's current drawable rather than downloading the
        // image again.
        ImageLoader2.showWithGifAsBitmap(this, shareContent.getImg_url(), showImage);


        downLayout = (LinearLayout) findViewById(R.id.layout_down);
        upLayout = (LinearLayout) findViewById(R.id.layout_up);

        // Tapping the top area closes the panel with no exit animation, which matches the
        // behaviour of onBackPressed.
        findViewById(R.id.layout_top).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ShareActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });
        copyCodeText = (TextView) findViewById(R.id.text_copy_code);
        shareToFriendText = (TextView) findViewById(R.id.share_to_my_friend);

        // The copy-code row stays hidden unless the caller passes the boolean extra "show_top" as
        // true.
        if (getIntent().getBooleanExtra("show_top", false)) {
            copyCodeText.setVisibility(View.VISIBLE);
        }

        copyCodeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content summary is copied as plain text through the text ClipboardManager
                // from the system clipboard service, and a short toast confirms the copy.
                clipboardManager = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(shareContent.getSummary());
                ToastUtils.makeText(activity, "已复制到剪切板！！！", 0).show();
            }
        });


        phoneFriendsButton = (Button) findViewById(R.id.share_to_phone_friends);
        meetingButton = (Button) findViewById(R.id.share_to_meeting);
        // Type 0 offers SMS to phone contacts instead of sharing to the group, and every other
        // type offers the group share instead.
        if (shareContent.getType() == 0) {
            meetingButton.setVisibility(View.GONE);
            phoneFriendsButton.setVisibility(View.VISIBLE);
        } else {
            meetingButton.setVisibility(View.VISIBLE);
            phoneFriendsButton.setVisibility(View.GONE);
        }

        if (shareContent.getType() == 7 ||shareContent.getType()==11){
            meetingButton.setVisibility(View.GONE);
        }

        // Only types 3 and 6 get the management actions: a danmu toggle, delete when allowed,
        // report (always), and pin or unpin when allowed.
        if(shareContent.getType() == 3 || shareContent.getType() ==6){
            if(shareContent.isIfShowDanmu()){
                // The toggle shows the opposite of the current state. When danmu is shown, the
                // hide button appears, and when it is hidden, the show button appears.
                if(shareContent.isShowDanmu()){
                    findViewById(R.id.danmuHide).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.danmuShow).setVisibility(View.VISIBLE);
                }
            }
            if(shareContent.isCan_delete()){
                findViewById(R.id.share_delete).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.share_report).setVisibility(View.VISIBLE);

            if(shareContent.isCan_top()){
                Button share_top = (Button) findViewById(R.id.share_top);
                share_top.setVisibility(View.VISIBLE);
                Drawable startDra = null;
                // The button's label and top icon reflect the current pin state, so the same
                // button either pins or unpins.
                if(shareContent.is_top()){
                    startDra = getResources().getDrawable(R.drawable.share_button_top_cancel);
                    share_top.setText("取消置顶");
                }else{
                    share_top.setText("置顶");
                    startDra = getResources().getDrawable(R.drawable.share_button_top);
                }
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds must
                // be set first. Without this call the icon would have empty bounds and would not
                // appear.
                startDra.setBounds(0, 0, startDra.getMinimumWidth(), startDra.getMinimumHeight());
                share_top.setCompoundDrawables(null, startDra, null, null);
            }
        } else if (shareContent.getType() == 5) {
            shareToFriendText.setVisibility(View.VISIBLE);
        }

        // INVISIBLE hides the group-share button but keeps its space in the layout, so the other
        // buttons do not shift.
        if (shareContent.isShare_to_outsite_only()) {
            meetingButton.setVisibility(View.INVISIBLE);
        }
        if (shareContent == null) {
            finish();
        }

    }

    /**
     * onItemClick is the single click handler for the share buttons. The first switch always runs,
     * whichever button was tapped, and fills shareTitle and shareDescription for the platform
     * branches of the second switch.
     */
    public void onItemClick(View item) {
        switch (shareContent.getType()) {
            case 0:// 分享入团邀请码
                shareTitle = "我的"+shareContent.getTitle()+"限量邀请码，轻触领走0.0";
                shareDescription = "本社诚邀阁下加入！Clans超能部-所有动漫社集结于此";
                break;
            case 1:// 分享社团信息
                // When from_group is empty, the title names the app instead of a group. The
                // description still concatenates getFrom_group() regardless.
                if (!TextUtils.isEmpty(shareContent.getFrom_group())) {
                    shareTitle = "「 " + shareContent.getTitle() + "」,来自社团【"
                            + shareContent.getFrom_group() + "】";
                } else {
                    shareTitle = "「 " + shareContent.getTitle() + "」,来自【超能部】";
                }
                shareDescription ="【" + shareContent.getFrom_group()
                        + "】@超能部，银河系动漫社团网络";
                break;
            case 2:
                shareTitle = shareContent.getTitle();
                shareDescription = shareContent.getSummary();
                break;
            case 3:// 分享社团日常
                if (!TextUtils.isEmpty(shareContent.getFrom_group())) {
                    // For type 3, the title and description depend on material_type "1" to "5". A
                    // value outside that range leaves both fields at their previous values.
                    if (shareContent.getMaterial_type().equals("1")) {
                        shareTitle = "分享"+shareContent.getFrom_group()+"的日常";
                        shareDescription = shareContent.getTitle();
                    }else if (shareContent.getMaterial_type().equals("2")) {
                        shareTitle = "分享"+shareContent.getFrom_group()+"的日常";
                        shareDescription =shareContent.getSummary()==null?"来看看他们有什么新动向吧~":shareContent.getSummary();
                    }else if (shareContent.getMaterial_type().equals("3")) {
                        if (shareContent.getLink_type().equals("1")) {
                            shareTitle = "分享"+shareContent.getFrom_group()+"的日常";
                        }else if (shareContent.getLink_type().equals("2")) {
                            shareTitle = "分享"+shareContent.getFrom_group()+"的日常";
                        }else if (shareContent.getLink_type().equals("3")) {
                            shareTitle = "分享"+shareContent.getFrom_group()+"的日常";
                        }
                        shareDescription = shareContent.getTitle();
                    }else if (shareContent.getMaterial_type().equals("4")) {
                        shareTitle = "分享"+shareContent.getFrom_group()+"的海报";
                        shareDescription = "来看看他们有什么新动向吧~";
                    }else if(shareContent.getMaterial_type().equals("5")){
                        shareTitle = "【"+shareContent.getFrom_group()+"】更新了的社团志";
                        shareDescription = shareContent.getSummary();
                    }
                } else {
                    // Without a group name, only the title is set, and shareDescription keeps
                    // whatever value it already had.
                    shareTitle = "「 " + shareContent.getTitle()
                            + "」,来自#超能部 #";
                }
                break;
            case 4:// 分享社团
                if (!TextUtils.isEmpty(shareContent.getFrom_group())) {
                    shareTitle = "快来围观";
                    shareDescription = "快来围观社团【"
                            + shareContent.getFrom_group() + "】,TA们都在超能部";
                } else {
                    shareTitle = "快来围观社团,来自#超能部 #";
                }
                break;
            case 5:// 分享个人简历
                shareTitle = "发现"+shareContent.getTitle()
                        + "@超能部的个人简历";
                shareDescription = "个人简历"+shareContent.getTitle();
                break;
            case 6: // 分享社团作品
                shareTitle = shareContent.getTitle();
                shareDescription = " by【"
                        + shareContent.getFrom_group() + "】社团";
                break;
            case 7:
                shareTitle = shareContent.getTitle();
                shareDescription = "来自【超能部App】";
                break;
            case 11:
                shareTitle = "我已经要上天了，麻烦递块砖，蟹蟹。";
                shareDescription = "来自【"+shareContent.getTitle()+"】";
                break;
        }


        // The second switch dispatches on the tapped view's id to the chosen target.
        switch (item.getId()) {
            case R.id.share_to_weibo:// 分享到微博

                if (canShare) {
                    canShare =false;
                    // The original Intent is retargeted to ShareResponseActivity, so the "share"
                    // extra and any other extras carry over unchanged.
                    Intent intent = getIntent();
                    intent.setClass(this, ShareResponseActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.share_to_qq_zone:// 分享到QQ空间

                if (canShare) {
                    canShare =false;

                    ArrayList<String> imageUrls = new ArrayList<String>();
                    // The thumbnail URL is preferred and the full image URL is the fallback. If
                    // both are null, the list stays empty and shareToQzone omits the image key.
                    String share_img_url = shareContent.getImg_thumb_url()==null?shareContent.getImg_url():shareContent.getImg_thumb_url();

                    if(share_img_url!=null){
                        imageUrls.add(share_img_url);
                    }
                    // The redirect URL passes through getShare_url, which appends the user and
                    // sender query parameters, or stays null when the content has no redirect URL.
                    shareToQzone(shareContent.getId(),shareTitle,shareDescription,imageUrls,getShare_url(shareContent.getRedirect_url()));
                    finish();
                }
                break;
            case R.id.share_to_qq_friend:// 分享到QQ好友
                if (canShare) {
                    canShare =false;
                    shareToQQ(shareContent.getId(),shareTitle,shareDescription,shareContent.getImg_url(), getShare_url(shareContent.getRedirect_url()));
                    finish();
                }
                break;
            case R.id.share_qq_weixinfriend:// 分享给微信朋友圈
                if (canShare) {
                    canShare =false;
                    String share_img_url = shareContent.getImg_thumb_url()==null?shareContent.getImg_url():shareContent.getImg_thumb_url();

                    // The content type is passed as a string, for example type 3 becomes "3".
                    // shareToWeixinTimeline builds its text from the shareTitle and
                    // shareDescription fields rather than from its parameters.
                    shareToWeixinTimeline(shareContent.getId(),shareContent.getType()+"",share_img_url, getShare_url(shareContent.getRedirect_url()));
                    finish();
                }
                break;
            case R.id.share_to_weixin:// 分享给微信好友
                if (canShare) {
                    canShare = false;
                    String share_img_url = shareContent.getImg_thumb_url() == null ? shareContent.getImg_url() : shareContent.getImg_thumb_url();
                    shareToWeixinFriend(shareContent.getId(),shareContent.getType()+"",shareTitle, shareDescription, share_img_url, getShare_url(shareContent.getRedirect_url()));
                    finish();

                }
                break;
            // The login and group checks run before canShare is cleared, so after either toast the
            // user can still tap again once the condition is met.
            case R.id.share_to_meeting:// 分享到我的社团
                if (canShare) {
                    if(SuperPowerApplication.currentUser==null){
                        ToastUtils.makeText(activity,"你还没有登录！",1).show();
                        return;
                    }
                    if(!SuperPowerApplication.currentUser.isHave_group()){
                        ToastUtils.makeText(activity,"你还没有加入任何团，快去加入吧！",1).show();
                        return;
                    }
                    canShare =false;
                    // Building and sending the group message runs on a new background thread. Any
                    // exception is printed and the activity then stays open.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                EMConversation conversation = EMChatManager.getInstance().getConversation(SuperPowerApplication.currentUser.getGroup().getHx_id());
                                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                                // The message body text is empty. The card shown in the group chat
                                // is carried entirely by the chatGroupAttachmentSysMsg*
                                // attributes.
                                TextMessageBody txtBody = new TextMessageBody("");
                                message.setChatType(EMMessage.ChatType.GroupChat);
                                message.addBody(txtBody);

                                message.setAttribute("chatGroupAttachmentSysMsgId", shareContent.getId());
                                // Each content type maps to a message type code: type 1 to 1000,
                                // type 2 to 1001, type 3 to 1002, type 4 to 1003, and type 5 to
                                // 1004. Types with no branch get only the id, image and position
                                // attributes.
                                if(shareContent.getType()==1){
                                    message.setAttribute("chatGroupAttachmentSysMsgType", "1000");
                                    message.setAttribute("chatGroupAttachmentSysMsgTitle", shareContent.getFrom_group()+"的社团志「"+shareContent.getTitle()+"」");
                                    message.setAttribute("chatGroupAttachmentSysMsgContent", "");
                                }else if(shareContent.getType()==2){
                                    message.setAttribute("chatGroupAttachmentSysMsgType", "1001");
                                    message.setAttribute("chatGroupAttachmentSysMsgTitle", shareContent.getTitle());
                                    message.setAttribute("chatGroupAttachmentSysMsgContent", shareContent.getSummary());
                                }else if(shareContent.getType()==3){
                                    message.setAttribute("chatGroupAttachmentSysMsgType", "1002");
                                    message.setAttribute("chatGroupAttachmentSysMsgTitle", "速速来围观");
                                    if(shareContent.getMaterial_type().equals("5"))
                                        message.setAttribute("chatGroupAttachmentSysMsgContent", "【"+shareContent.getFrom_group()+"】"+"更新了社团志");
                                    else
                                        message.setAttribute("chatGroupAttachmentSysMsgContent", "【"+shareContent.getFrom_group()+"】"+"社团的日常");
                                }else if(shareContent.getType()==4){
                                    message.setAttribute("chatGroupAttachmentSysMsgType", "1003");
                                    message.setAttribute("chatGroupAttachmentSysMsgTitle", "小伙伴们快来围观");
                                    message.setAttribute("chatGroupAttachmentSysMsgContent", "社团" + shareContent.getFrom_group());
                                }else if(shareContent.getType()==5){
                                    message.setAttribute("chatGroupAttachmentSysMsgType", "1004");
                                    message.setAttribute("chatGroupAttachmentSysMsgTitle",shareContent.getTitle());
                                    message.setAttribute("chatGroupAttachmentSysMsgContent","发现"+shareContent.getTitle()+"的简历");
                                }else if(shareContent.getType()==6){
                                    // For type 6, the code is 1005 or 1006 only when
                                    // contentOrJournal.type is 1, depending on whether the
                                    // content's android_type is 11. Otherwise no type attribute is
                                    // set.
                                    if(shareContent.contentOrJournal.type == 1){
                                        if(shareContent.contentOrJournal.content.getAndroid_type()==11){
                                            message.setAttribute("chatGroupAttachmentSysMsgType", "1005");
                                        }else{
                                            message.setAttribute("chatGroupAttachmentSysMsgType", "1006");
                                        }
                                    }
                                    message.setAttribute("chatGroupAttachmentSysMsgTitle","【"+shareContent.getFrom_group()+"】"+"社团发布了新作品");
                                    message.setAttribute("chatGroupAttachmentSysMsgContent",shareContent.getTitle());
                                }
                                // When there is no image URL, the attribute uses a fixed default
                                // image URL, so the attribute is never null.
                                message.setAttribute("chatGroupAttachmentSysMsgImage", shareContent.getImg_url() == null ? "http://cdn.share-site.example/super/default.png" : shareContent.getImg_url());

                                message.setAttribute("chatGroupAttachmentSysMsgPosition","1");
                                // Both the conversation and the receiver are keyed by the current
                                // user's group chat id, which is read here from
                                // SuperPowerApplication on the worker thread.
                                message.setReceipt(SuperPowerApplication.currentUser.getGroup().getHx_id());
                                // The message is added to the local conversation before sending,
                                // so it is present in the conversation locally even before the
                                // send succeeds.
                                conversation.addMessage(message);
                                sendMsgInBackground(message);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                break;
            // The invite path is not guarded by canShare. It opens InviteSuperMemberActivity with
            // the content's id, title and image as "resume_*" extras.
            case R.id.share_to_my_friend:// 分享给超能部好友
                Intent intent_invite = new Intent();
                intent_invite.setClass(activity, InviteSuperMemberActivity.class);
                intent_invite.putExtra("from_share", true);
                intent_invite.putExtra("resume_id", shareContent.getId());
                intent_invite.putExtra("resume_title", shareContent.getTitle());
                intent_invite.putExtra("resume_img", shareContent.getImg_url());
                startActivity(intent_invite);
                finish();
                break;
            case R.id.share_to_phone_friends:// 分享给手机联系人

                if (canShare) {
                    canShare =false;
                    // The SMS text embeds the content summary, which for this type-0 button is the
                    // code being shared.
                    String webUrl = "我在“超能部”生成的入团码（“" + shareContent.getSummary() + "）”欢迎申请入团！！！";
                    sendSmsInvite(webUrl);
                    finish();
                }
                break;
            case R.id.danmuHide:
                // The new danmu visibility is broadcast on the default EventBus so that whichever
                // screen displays danmu can apply it. The panel then closes through onBackPressed.
                EventBus.getDefault().post(new VisibilityFlag(false));
                StatService.onEvent(activity,"count_close_danmu","关闭弹幕点击次数", 1);
                onBackPressed();
                break;
            case R.id.danmuShow:
                EventBus.getDefault().post(new VisibilityFlag(true));
                onBackPressed();
                break;
            case R.id.share_delete:
                deleteContentOrJournal();
                break;
            case R.id.share_report:
                // The report module is "daily" for type 3 and "content" for every other type,
                // including type 6.
                if(shareContent.getType()==3)
                    reportContent("daily");
                else
                    reportContent("content");
                break;
            case R.id.share_top:
                setTop();
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getWindow().getDecorView().invalidate();
    }


    /**
     * shareToQQ creates the QQ API on first use and reuses it afterwards. The image key is added
     * only when a URL is present, and shareListener receives the outcome.
     */
    private void shareToQQ(String id,String title,String summary,String img_url,String redirect_url) {
        if (qqApi == null) {
            qqApi = QQShareApi.createInstance("YOUR_QQ_APP_ID", this);
        }
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl",redirect_url);
        params.putString("summary", summary);
        if (img_url != null) {
            params.putString("imageUrl", img_url);
        }
        qqApi.shareToQQ(this, params, shareListener);
        // The share is recorded on the server with channel "3". A null redirect URL is replaced by
        // a fixed fallback URL before logging.
        post_share(id,"3",redirect_url == null ? "http://www.share-site.example" : redirect_url);
    }


    /**
     * shareToQzone mirrors shareToQQ, but passes images as a string list and records the share
     * with channel "4".
     */
    private void shareToQzone(String id,String title,String summary,ArrayList<String> imageUrls,String redirect_url) {
        if (qqApi == null) {
            qqApi = QQShareApi.createInstance("YOUR_QQ_APP_ID", this);
        }
        Bundle params_qzone = new Bundle();
        params_qzone.putString("title",title);
        params_qzone.putString("targetUrl", redirect_url);
        params_qzone.putString("summary", summary);
        if(imageUrls!=null && imageUrls.size()>0)
            params_qzone.putStringArrayList("imageUrl",imageUrls);
        qqApi.shareToQzone(this, params_qzone, shareListener);
        post_share(id,"4",redirect_url == null ? "http://www.share-site.example" : redirect_url);

    }


    /**
     * shareToWeixinTimeline creates and registers the WeChat API on first use, builds a webpage
     * message pointing at redirect_url, and records the share with channel "1".
     */
    private void shareToWeixinTimeline(String id,String channel,String img_thumb_url,String redirect_url) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID", true);
            wxApi.registerApp("YOUR_WX_APP_ID");
        }
        WXWebpageObject webpageObj = new WXWebpageObject();

        webpageObj.webpageUrl = redirect_url;
        WXMediaMessage mediaMsg = new WXMediaMessage(webpageObj);

        // The message title is the concatenation of shareTitle and shareDescription, and the
        // description is left empty.
        mediaMsg.title = shareTitle + shareDescription;
        mediaMsg.description = "";
        Bitmap bitmap = null;
        // The thumbnail comes from the image already displayed in showImage when it is a
        // BitmapDrawable. Otherwise the launcher icon is decoded and used.
        Drawable drawable = showImage.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) showImage.getDrawable()).getBitmap();
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);
        }
        // The thumbnail is scaled to DEFAULT_THUMB_WIDTH, which is 100 pixels wide, with its
        // aspect ratio kept.
        mediaMsg.setThumbImage(scaleBitmapToWidth(bitmap, DEFAULT_THUMB_WIDTH));
        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        // This request sets scene to 1. The friend variant below leaves scene at the request's
        // default value.
        localReq.scene = 1;
        // The current time in milliseconds, as a string, serves as the transaction id for the
        // request.
        localReq.transaction = "" + System.currentTimeMillis();
        localReq.message = mediaMsg;
        wxApi.sendReq(localReq);
        post_share(id,"1",redirect_url);
    }

    /**
     * shareToWeixinFriend is the same as the timeline method, except that it uses the title and
     * summary parameters separately, leaves scene unset, and logs channel "0".
     */
    private void shareToWeixinFriend(String id,String share_type,String title,String summary,String img_thumb_url,String redirect_url) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID", true);
            wxApi.registerApp("YOUR_WX_APP_ID");
        }
        WXWebpageObject webpageObj = new WXWebpageObject();

        webpageObj.webpageUrl = redirect_url;
        WXMediaMessage mediaMsg = new WXMediaMessage(webpageObj);

        mediaMsg.title = title;
        mediaMsg.description = summary;
        Bitmap bitmap = null;
        Drawable drawable = showImage.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) showImage.getDrawable()).getBitmap();
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);
        }
        mediaMsg.setThumbImage(scaleBitmapToWidth(bitmap, DEFAULT_THUMB_WIDTH));
        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        localReq.transaction = "" + System.currentTimeMillis();
        localReq.message = mediaMsg;
        wxApi.sendReq(localReq);
        post_share(id,"0",redirect_url);
    }


    /**
     * shareListener receives QQ and Qzone results, both directly from the share calls and through
     * onActivityResult, and shows a toast for cancel, success or error.
     */
    ShareResponseListener shareListener = new ShareResponseListener() {

        @Override
        public void onCancel() {
            ToastUtils.makeText(ShareActivity.this, "取消分享，\n", 0).show();
        }

        @Override
        public void onComplete(Object o) {
            ToastUtils.makeText(ShareActivity.this, "分享成功，\n", 0).show();
        }

        @Override
        public void onError(ShareError shareError) {
            ToastUtils.makeText(ShareActivity.this, "分享失败，\n", 0).show();
        }
    };


    /**
     * 等比缩到 needWidth 宽度
     */
    private Bitmap scaleBitmapToWidth(Bitmap bitmap, int needWidth) {

        // The scale factor is derived from the width, and the same factor is applied to both axes.
        // For example, a 400x300 bitmap gives scale 100/400 = 0.25, so the result is 100x75.
        float scale = needWidth * 1.0f / bitmap.getWidth();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * compressBitmapForShare scales the bitmap to 150 pixels wide, then re-encodes it as JPEG
     * until the encoded size is 30 KB or less. The bitmap it returns is the scaled one, while the
     * encoded bytes serve only the size test.
     */
    private Bitmap compressBitmapForShare(Bitmap bitmap) {
        int needWidth = 150;
        float scale = needWidth * 1.0f / bitmap.getWidth();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        newbmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The size is compared in whole kilobytes using integer division, so anything up to 31743
        // bytes counts as 30 and ends the loop. The first pass inside the loop re-encodes at
        // quality 100, and then each pass lowers the quality by 10.
        int options = 100;
        // 循环判断如果压缩后图片是否大于30kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 30) {
            baos.reset();// 重置baos即清空baos
            // 这里压缩options%，把压缩后的数据存放到baos中
            newbmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;// 每次都减少10
        }

        return newbmp;
    }

    /**
     * bmpToByteArray encodes the bitmap losslessly as PNG. When asked, it recycles the bitmap
     * after encoding, which is safe because the bytes are already captured in the stream.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
                                        final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * DEFAULT_THUMB_WIDTH is the target width in pixels for WeChat thumbnails, used by
     * scaleBitmapToWidth.
     */
    public static final int DEFAULT_THUMB_WIDTH = 100;

    /**
     * 调用短信程序发送
     */
    private void sendSmsInvite(String webUrl) {
        String smsBody = webUrl;
        // An ACTION_VIEW Intent with the MMS/SMS directory type and an "sms_body" extra opens the
        // messaging app with the text prefilled. Request code 1002 is not handled in
        // onActivityResult.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, null);
        sendIntent.putExtra("sms_body", smsBody);
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivityForResult(sendIntent, 1002);
    }



    /**
     * sendMsgInBackground hands the message to the chat manager. On success it closes this panel
     * and opens ChatActivity for the user's group.
     */
    public void sendMsgInBackground(final EMMessage message) {
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
                // chatType 2 together with the group's chat id tells ChatActivity to open the
                // group conversation.
                Intent intent = new Intent();
                intent.setClass(activity, ChatActivity.class);
                intent.putExtra("chatType", 2);
                intent.putExtra("groupId", SuperPowerApplication.currentUser.getGroup().getHx_id());
                finish();
                startActivity(intent);
            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onProgress(int progress, String status) {

            }

        });
    }


    /**
     * The content is saved under "share_content", the same key that onCreate reads when it is
     * recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("share_content",shareContent);
    }

    /**
     * post_share records a share on the server with an asynchronous POST. The content type is sent
     * shifted by one, so type 0 is reported as "1" and type 6 as "7".
     */
    public void post_share(String id,String channel,String url){
        AsyncHttpClient http_client = new AsyncHttpClient();

        // The endpoint URL has the sensor-data query string appended, and the signature below is
        // computed over this URL.
        String temp_url = ApiUrls.postShareUrl+ UrlUtils.getSensorData(activity);

        RequestParams params = new RequestParams();
        // The id parameter is omitted when it is null or empty. Every other value is URL-encoded
        // before it is added.
        if(!TextUtils.isEmpty(id))
            params.put("id", UrlUtils.encodeParams(id));

        params.put("channel", UrlUtils.encodeParams(channel));
        params.put("type", UrlUtils.encodeParams(""+(shareContent.getType()+1)));
        params.put("url", UrlUtils.encodeParams(url == null ? "http://www.share-site.example" : url));
        try {
            // The signature covers the URL plus "&" plus the string form of the parameters added
            // so far, and the "sign" parameter itself is added afterwards. If encoding fails, the
            // request goes out without a signature.
            params.put("sign",UrlUtils.processEncodeUrl(temp_url+"&"+params));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The response is not inspected. Failure handling only defers to the base handler.
        http_client.post(temp_url,params,new TextResponseHandler(){
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 10103 is forwarded to the QQ result handler.
        if (requestCode == 10103
                && resultCode == RESULT_OK) {
            QQShareApi.onActivityResultData(requestCode, resultCode, data,
                    shareListener);
        }

    }

    /**
     * onBackPressed calls finish explicitly and suppresses the transition animation, so closing
     * looks the same as tapping the top area.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, 0);
    }




    /**
     * reportContent reports the content with a signed GET request. It returns early with a toast
     * when there is no data connection.
     */
    private void reportContent(String type) {
        if (!NetworkUtils.dataConnected(this)) {
            ToastUtils.showShortToast(this,R.string.no_network);
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.REPORT_CONTENT_URL);
        // The user id is included only when someone is logged in. The id, the module and the
        // sensor data follow it.
        if(SuperPowerApplication.currentUser!=null)
            sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());

        sb.append("&id=").append(shareContent.getId());
        //content 或者 daily
        sb.append("&module=").append(UrlUtils.encodeParams(type));
        sb.append(UrlUtils.getSensorData(activity));
        try {
            // The signature is computed over the full URL built so far and then appended as the
            // last parameter. If encoding fails, the request is sent without it.
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // On success, the server's message is shown as a toast and the panel closes. onFinished
        // dismisses the progress dialog.
        NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {

            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                ToastUtils.makeText(ShareActivity.this,msg,0).show();
                finish();
            }

            @Override
            public void onFinished() {
                dissMissDialog();
            }
        });
    }

    /**
     * deleteContentOrJournal shows a progress dialog and asks the presenter to delete. The panel
     * closes in onFinished whether the request succeeded or not.
     */
    public void deleteContentOrJournal(){
        showDialog(this);
            presenter.deleteContentOrJournal(shareContent.contentOrJournal,new EmptyApiCallback() {

                @Override
                public void onFinished() {
                    dissMissDialog();
                    finish();
                }

                @Override
                public void onSuccessed(int flag,String msg, JSONObject result) {
                    // Only flag 1 counts as success. The TypeTag event carries
                    // contentOrJournal.type so that listeners for that kind of item can refresh.
                    if (1 == flag) {
                        ToastUtils.showShortToast(ShareActivity.this, msg);
                        EventBus.getDefault().post(new TypeTag(shareContent.contentOrJournal.type));
                    }
                }
            });

    }

    /**
     * setTop toggles the pin state through the presenter. Like delete, it closes in onFinished and
     * posts a TypeTag event only when the flag is 1.
     */
    public void setTop(){
        showDialog(this);
            presenter.setTopOrNot(shareContent.contentOrJournal, new EmptyApiCallback() {
                @Override
                public void onFinished() {
                    dissMissDialog();
                    finish();
                }

                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {
                        ToastUtils.showShortToast(ShareActivity.this, msg);
                        EventBus.getDefault().post(new TypeTag(shareContent.contentOrJournal.type));
                    }
                }


            });

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests made through NetworkHelper with this activity are cancelled here.
        NetworkHelper.cancel(this);
    }

    /**
     * getShare_url appends the user id and sender id to a share URL and returns null for null
     * input. For example, "page?a=1" becomes "page?a=1&Luid=<uid>&sender_id=<id>", while "page"
     * becomes "page?Luid=<uid>&sender_id=<id>".
     */
    public static String getShare_url(String share_url){
        if (share_url == null) {
            return null;
        }
        if (share_url.contains("?")){
            return share_url +"&Luid=" + getLuid()+"&sender_id="+ SenderUtils.getSenderId();
        }else{
            return share_url +"?Luid=" + getLuid()+"&sender_id="+ SenderUtils.getSenderId();
        }
    }

    /**
     * getLuid returns the current user's id, or "1" when no user is logged in.
     */
    public static String getLuid(){
        return SuperPowerApplication.currentUser==null?"1":SuperPowerApplication.currentUser.getuId();
    }

}
