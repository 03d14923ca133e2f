/*
 * Builds a Sina Weibo share from a ShareContent passed in the intent extra "share", sends it to
 * the Weibo client, and reports a successful share to the server. onCreate picks the post text by
 * content type, loads the image through Glide and sends the request from the image callback. The
 * Weibo client's result comes back through onNewIntent, which hands it to onResponse. On success,
 * onResponse calls post_share, which signs and posts the share record, and every response then
 * closes the activity. shareContent is kept across recreation under "share_content" so the report
 * still has its data.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.ShareContent;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.io.UnsupportedEncodingException;

import unnamed.UrlUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import com.loopj.android.http.RequestParams;
import unnamed.SenderUtils;
import com.bumptech.glide.Glide;
import unnamed.BitmapTarget;
import unnamed.ApiUrls;
import unnamed.ToastUtils;

/**
 * 新浪微博分享页面，分享成功后上报
 */
public class ShareResponseActivity extends BaseNormalActivity implements
		IWeiboHandler.Response {
	
	/**
	 * Created and registered in onCreate; onNewIntent uses it to parse the Weibo result, so it has
	 * to exist before that result arrives.
	 */
	private IWeiboShareAPI shareApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh launch reads the intent extra "share"; a recreated activity reads the copy that
		// onSaveInstanceState stored under a different key, "share_content".
		if (savedInstanceState == null) {
			shareContent = (ShareContent) getIntent().getSerializableExtra(
					"share");
		} else {
			shareContent = (ShareContent) savedInstanceState
					.getSerializable("share_content");
		}
		shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		shareApi.registerApp();
		boolean isInstalledWeibo = shareApi.isWeiboAppInstalled();
		shareApi.getWeiboAppSupportAPI();
		// Without the Weibo client only a toast is shown and no message is built.
		if (!isInstalledWeibo) 
			ToastUtils.makeText(this, "没有微博客户端，请先安装", Toast.LENGTH_LONG).show();
		else {
			// Missing content ends the activity before any text is built, because every case below
			// dereferences shareContent.
			if (shareContent == null) {
				finish();
				return;
			}
			// Default text, kept when the type matches no case, for example types 8 to 10.
			String title = "超能部";
			// Types 1 to 6 and 11 pass the redirect URL through buildShareUrl, where null gives no
			// link. Type 0 appends it raw.
			switch (shareContent.getType()) {
			case 0:
				title = "#超能部#"+"这是我" + shareContent.getTitle() + "的邀请码， 轻触领走0-0"
						+ shareContent.getRedirect_url();
				break;
			case 1:
				title = shareContent.getTitle() + "来自社团【"
						+ shareContent.getFrom_group() + "】"
						+ "#超能部clans#"
						+ buildShareUrl(shareContent.getRedirect_url());
				break;
			case 2:
				title = shareContent.getTitle() + ">>"
						+ buildShareUrl(shareContent.getRedirect_url()) 
						+ "超能部clans";
				break;
			case 3:
				// An empty group name takes the else branch with a generic text; otherwise
				// material_type "1" to "5" picks the wording, and any other material type keeps
				// the default title.
				if (!TextUtils.isEmpty(shareContent.getFrom_group())) {
					if (shareContent.getMaterial_type().equals("1")) {
						title = "分享" + shareContent.getFrom_group() + "的文章"
								+ "#超能部clans#"
								+ buildShareUrl(shareContent.getRedirect_url());
						if(shareContent.getTitle()!=null){
							String s = shareContent.getTitle();
						}
					} else if (shareContent.getMaterial_type().equals("2")) {
						title = "分享" + shareContent.getFrom_group() + "的图片"
								+ "#超能部clans#"
								+ buildShareUrl(shareContent.getRedirect_url());
						if (shareContent.getSummary() != null) {
							String s = shareContent.getSummary();
						}
					} else if(shareContent.getMaterial_type().equals("3")){
						 // Link types "1" to "3" all give the same text; any other link type
						 // leaves title at its default.
						 if(shareContent.getLink_type().equals("1")){
							title = "分享" + shareContent.getFrom_group() + "的日常"
									+"#超能部clans#"
									+buildShareUrl(shareContent.getRedirect_url());
						 }else  if(shareContent.getLink_type().equals("2")){
							title = "分享" + shareContent.getFrom_group() + "的日常"
									 +"#超能部clans#"
									+buildShareUrl(shareContent.getRedirect_url());
						 }else if(shareContent.getLink_type().equals("3")){
							 title="分享" + shareContent.getFrom_group() + "的日常"
									 + "#超能部clans#"
									 +buildShareUrl(shareContent.getRedirect_url());
						 }
						if (shareContent.getTitle() != null) {
							String s=shareContent.getTitle();
						}
						
						
					}else if(shareContent.getMaterial_type().equals("4")){
						 title="分享" + shareContent.getFrom_group() + "的海报,来看看他们有什么新动向吧~"
				+buildShareUrl(shareContent.getRedirect_url())+"#超能部clans#";
						
					}else if(shareContent.getMaterial_type().equals("5")){
						 title = "【" + shareContent.getFrom_group()
									+ "】更新了的社团志 #超能部clans#"
									+ buildShareUrl(shareContent.getRedirect_url());
						if(shareContent.getSummary()!=null){
							String s = "快来看" + shareContent.getFrom_group() +
									shareContent.getSummary();
						
						}
						
					}
				} else {
					title = "「 " + shareContent.getTitle()
							+ "」,来自#超能部clans#"
							+",来看看他们有什么新动向吧~";
				}
				break;
			case 4:
				if (!TextUtils.isEmpty(shareContent.getFrom_group())) {
					title = "快来围观社团【" + shareContent.getFrom_group() + "】,TA们都在@超能部 #Clans超能部#"+ buildShareUrl(shareContent.getRedirect_url());
				} else {
					title = "快来围观社团,TA们都在@超能部#Clans超能部#" +buildShareUrl(shareContent.getRedirect_url());
				}
				break;
			case 5:
				title = "我在#超能部clans#发现了" + shareContent.getTitle()
						+ "的个人简历,"
						+ "分享给大家>>" + buildShareUrl(shareContent.getRedirect_url());
				break;
			case 6:
				title = "【" + shareContent.getFrom_group() + "】社团作品 "
						+ " " + shareContent.getTitle() + " " + " 来自#超能部clans#>>"
						+ buildShareUrl(shareContent.getRedirect_url());
				break;
			case 7:
				{
					String s = shareContent.getTitle() + ",来自#超能部clans#>>"
							+ buildShareUrl(shareContent.getRedirect_url());
				}
				// 没有 break，继续执行 case 11
			case 11:
				title = "【" + shareContent.getTitle() + "】"
						+ "【天梯积分：" + shareContent.getSummary() + "】我已经要上天了，麻烦来递块砖头，蟹蟹。 来自【超能部APP】"
						+ buildShareUrl(shareContent.getRedirect_url());
				break;
			}

			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = createTextObject(title);
			String img_url;
			// The thumbnail URL is preferred; the full image URL is used only when no thumbnail is
			// set.
			if (shareContent.getImg_thumb_url() == null) {
				img_url = shareContent.getImg_url();
			} else {
				img_url = shareContent.getImg_thumb_url();
			}
			if (img_url != null) {
				final ImageObject imageObject = new ImageObject();
				ImageView temp_image = new ImageView(this);
				ViewGroup.LayoutParams image_params = new ViewGroup.LayoutParams(400, 400);
				temp_image.setLayoutParams(image_params);
				// The request is sent from inside this callback so the image is attached before
				// the message goes out; Glide delivers the bitmap after onCreate has returned.
				Glide.with(this).load(img_url).asBitmap().into(new BitmapTarget(temp_image){

					@Override
					protected void setResource(Bitmap resource) {
						Bitmap bmp = null;
						// A null bitmap falls back to the launcher icon, so the message still
						// carries an image.
						if(resource==null){
							bmp = BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_launcher);
						}else{
							bmp = resource;
						}
						imageObject.setImageObject(bmp);
						weiboMessage.mediaObject =imageObject;
						SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
						// The current time in milliseconds serves as the transaction id for this
						// request.
						request.transaction = String.valueOf(System.currentTimeMillis());
						request.multiMessage = weiboMessage;
						shareApi.sendRequest(ShareResponseActivity.this, request);
					}
				});
			}

		}
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject createTextObject(String text) {
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}
	
	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject createImageObjectFromResource(int resId) {
		ImageObject imageObject = new ImageObject();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				resId);
		imageObject.setImageObject(bmp);
		return imageObject;
	}
	
	private ImageObject createImageObjectFromUrl(String url) {
		// Returns at once, and the bitmap is set on the returned object only when Glide's callback
		// runs, so right after the call the object may hold no image.
		final ImageObject imageObject = new ImageObject();
		ImageView temp_image = new ImageView(this);
		ViewGroup.LayoutParams image_params = new ViewGroup.LayoutParams(50,50);
		temp_image.setLayoutParams(image_params);
		Glide.with(this).load(url).asBitmap().into(new BitmapTarget(temp_image){
			
			@Override
			protected void setResource(Bitmap resource) {
				Bitmap bmp = null;
				if(resource==null){
					bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher);
				}else{
					bmp = resource;
				}
				imageObject.setImageObject(bmp);
			}
		});
		return imageObject;
	}
	
	private ImageObject createImageObjectFromBitmap(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.w("test", "ShareResponseActivity onNewIntent");
		// The Weibo client delivers the share result as a new intent; handleWeiboResponse parses
		// it and calls onResponse on this activity.
		shareApi.handleWeiboResponse(intent, this);
	}
	
	private ShareContent shareContent;
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		Log.w("test", "ShareResponseActivity onResponse");
		// Only error code 0 reports the share, on channel "3"; other codes just close the
		// activity.
		switch (baseResp.errCode) {
		case 0:
			post_share(shareContent.getId(), "3", shareContent.getRedirect_url());
			break;
		}
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so that a recreated activity still has the content that onResponse and post_share
		// read.
		outState.putSerializable("share_content", shareContent);
	}
	
	public void post_share(String id,String channel,String url) {
		AsyncHttpClient http_client = new AsyncHttpClient();
		// Sensor data is appended to the base URL, and the sign below covers this URL plus the
		// form parameters.
		String temp_url = ApiUrls.postShareUrl + UrlUtils.getSensorData(this);

		RequestParams params = new RequestParams();
		// An empty or null id is left out of the form rather than sent blank.
		if (!TextUtils.isEmpty(id)) {
			params.put("id", UrlUtils.encodeParams(id));
		}
		params.put("channel", UrlUtils.encodeParams(channel));
		// The addition happens before the string concatenation, so type 3 is sent as "4".
		params.put("type", UrlUtils.encodeParams(shareContent.getType() + 1 + ""));
		params.put("url", UrlUtils.encodeParams(url));
		try {
			// The sign is computed over the URL joined to the encoded parameters and then added as
			// a parameter itself, so it is not part of its own input. If encoding fails, the post
			// still goes out without a sign.
			String sign = UrlUtils.processEncodeUrl(temp_url + "&" + params);
			params.put("sign", sign);

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The reply is ignored: neither success nor failure changes anything on screen.
		http_client.post(temp_url, params, new TextResponseHandler() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}
		});
	}
	
	private String buildShareUrl(String share_url){
		// Null gives an empty string, so the post text carries no link. Otherwise the user id and
		// sender id are appended, with "&" when a query already exists: "a/b?x=1" becomes
		// "a/b?x=1&Luid=<uid>&sender_id=<id>", while "a/b" becomes
		// "a/b?Luid=<uid>&sender_id=<id>".
		if(share_url == null) return "";
		if(share_url.contains("?")){
			return share_url + "&Luid=" + getCurrentUid() + "&sender_id=" + SenderUtils.getSenderId();
		}else{
			return share_url + "?Luid=" + getCurrentUid() + "&sender_id=" + SenderUtils.getSenderId();
		}
	}

	private String getCurrentUid(){
		// With no logged-in user the id "1" is used.
		return SuperPowerApplication.currentUser == null?"1":SuperPowerApplication.currentUser.getuId();
	}
}
