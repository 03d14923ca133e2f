/*
 * Shows the invite options for the current user's group and sends the invite link by clipboard, by
 * SMS through the contacts screen, by QQ or by WeChat. onCreate copies the group id, name and logo
 * from SuperPowerApplication.currentUser and the invite_url extra into fields that the share
 * methods read later. QQ and WeChat shares each report the share through UrlUtils.StaticInvite and
 * post_share, which posts a signed form to the server. QQ results return through onActivityResult
 * to qqShareListener.
 */
package com.torbero.superpower;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.sp.base.BaseActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.ImageCompressor;
import unnamed.ImageLoader2;
import unnamed.UrlUtils;
import unnamed.QQShareApi;
import com.loopj.android.http.RequestParams;
import unnamed.ShareResponseListener;
import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.ShareError;
import com.bumptech.glide.request.animation.GlideAnimation;

public class InviteActivity extends BaseActivity{
    private Context context;
    private QQShareApi qqShareApi;
    private IWXAPI wxApi;
    private String inviteUrl, groupId;
    private String shareTitle, shareSummary;
    private String imageUrl;
    private ClipboardManager clipboardManager;
    /**
     * Dispatches on the clicked view's id. One Intent is built for every click, but only the two
     * cases that open another screen fill it in.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.layout_copyto_member:
                    clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Reads the invite_url extra again instead of the inviteUrl field; both hold
                    // the same extra.
                    clipboardManager.setText(getIntent().getStringExtra("invite_url"));
                    ToastUtils.makeText(context, "已复制到剪切板！！！", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.layout_invite_contact_member:
                    // Passes the link on so the contacts screen can put it into the SMS text.
                    intent.putExtra("invite_url", inviteUrl);
                    intent.setClass(context, InviteContactActivity.class);
                    startActivity(intent);
                    break;
                case R.id.layout_invite_qq_member:
                    shareToQq();
                    break;
                case R.id.layout_invite_wechat_member:
                    shareToWechat();
                    break;
                case R.id.layout_invite_super_member:
                    intent.setClass(context, InviteSuperMemberActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
            ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        // context must be set before any click arrives, because the listeners and toasts use it.
        context = this;
        bindClickListeners();
        // Requires currentUser and its group to be non-null when this page opens.
        groupId = SuperPowerApplication.currentUser.getGroup().getId();
        shareTitle = "【" + SuperPowerApplication.currentUser.getGroup().getName() + "】社团邀请你归队啦！";
        shareSummary = "我们在超能部，和10000个二次元社团一起愉快玩耍";
        imageUrl = SuperPowerApplication.currentUser.getGroup().getLogo();
        inviteUrl = getIntent().getStringExtra("invite_url");
        // Counts one opening of this page in the Baidu statistics service.
        StatService.onEvent(context,"count_invite_page","邀请页面打开次数",1);
    }

    private void bindClickListeners() {
        findViewById(R.id.layout_copyto_member).setOnClickListener(onClickListener);
        findViewById(R.id.layout_invite_contact_member).setOnClickListener(onClickListener);
        findViewById(R.id.layout_invite_qq_member).setOnClickListener(onClickListener);
        findViewById(R.id.layout_invite_super_member).setOnClickListener(onClickListener);
        findViewById(R.id.layout_invite_wechat_member).setOnClickListener(onClickListener);
    }

    /**
     * Creates QQShareApi on first use and builds the share bundle for it. The imageUrl key is left
     * out when the group has no logo. The share is reported as soon as shareToQQ returns, before
     * the user confirms or cancels in QQ.
     */
    private void shareToQq() {
        if (qqShareApi == null) {
            qqShareApi = QQShareApi.createInstance("YOUR_QQ_APP_ID", this);
        }
        Bundle params = new Bundle();
        params.putString("title", shareTitle);
        params.putString("targetUrl", inviteUrl);
        params.putString("summary", shareSummary);
        if (imageUrl != null) {
            params.putString("imageUrl", imageUrl);
        }
        qqShareApi.shareToQQ(this, params, qqShareListener);
        UrlUtils.StaticInvite("qq",this);
        // QQ shares are posted with channel "3" and WeChat shares with "0". A null inviteUrl is
        // replaced by the fixed default page here.
        post_share(groupId, "3", (inviteUrl==null ? "http://www.invite-page.example":inviteUrl));
    }

    /**
     * Creates and registers the WeChat API once, then loads the logo as a 100x100 bitmap. The
     * message is built and sent only inside the load callback. If the image never loads, nothing
     * is sent and nothing is reported.
     */
    private void shareToWechat() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }

        ImageLoader2.getBitmapFromUrl(getApplicationContext(), imageUrl,
                new SimpleTarget(100,100) {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        WXWebpageObject webpageObj = new WXWebpageObject();
                        webpageObj.webpageUrl = inviteUrl;

                        WXMediaMessage mediaMsg = new WXMediaMessage(webpageObj);
                        // The title and summary are joined into the title field, and the
                        // description is left empty.
                        mediaMsg.title = shareTitle + shareSummary;
                        mediaMsg.description = "";
                        mediaMsg.setThumbImage(ImageCompressor.getScaledBitmap((Bitmap) resource,100));

                        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                        // Uses the send time in milliseconds, as a string, as the transaction tag,
                        // so each request normally gets its own tag.
                        localReq.transaction = "" + System.currentTimeMillis();
                        localReq.message = mediaMsg;

                        wxApi.sendReq(localReq);
                        UrlUtils.StaticInvite("wechat",InviteActivity.this);

                        // Passes inviteUrl as it is. post_share replaces a null url with the
                        // default page itself.
                        post_share(groupId, "0", inviteUrl);
                    }

                });
    }

    /**
     * Handles QQ share outcomes, both from the direct shareToQQ call and from onActivityResult. It
     * shows a toast for each outcome and does nothing else.
     */
    ShareResponseListener qqShareListener = new ShareResponseListener() {
        @Override
        public void onCancel() {
            ToastUtils.makeText(context, "取消分享，\n", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            ToastUtils.makeText(context, "分享成功，\n", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(ShareError uiError) {
            ToastUtils.makeText(context, "分享失败，\n", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Posts one share record: id (left out when empty), channel, a fixed type "10" and url. Each
     * value goes through UrlUtils.encodeParams. The sign is computed over the request URL plus the
     * params built so far, so it must be added last; any param added after it would not be
     * covered.
     */
    public void post_share(String id,String channel,String url){

        AsyncHttpClient http_client = new AsyncHttpClient();
        // The request URL is the base URL plus the sensor data from UrlUtils.getSensorData. The
        // same string is also fed into the signature.
        String temp_url = ApiUrls.baseUrl + UrlUtils.getSensorData(context);
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(id)) {
            params.put("id", UrlUtils.encodeParams(id));
        }
        params.put("channel", UrlUtils.encodeParams(channel));
        params.put("type", UrlUtils.encodeParams("10"));
        params.put("url", UrlUtils.encodeParams(url==null ? "http://www.invite-page.example" : url));

        try {
            // The params are turned into their query-string form by concatenation and appended to
            // the URL after "&".
            params.put("sign", UrlUtils.processEncodeUrl(temp_url + "&" + params));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The response body is ignored on success, and a failure only reaches the base handler.
        http_client.post(temp_url, params,new TextResponseHandler() {

            @Override
            public void onSuccess(String result) {}
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only results that have request code 10103 and RESULT_OK to the QQ SDK. Any
        // other result never reaches qqShareListener from here.
        if (requestCode == 10103) {
            if (resultCode == RESULT_OK) {
                QQShareApi.onActivityResultData(requestCode, resultCode, data, qqShareListener);
            }
        }
    }
}
