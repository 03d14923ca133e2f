/*
 * Entry screen that receives replies from the WeChat SDK. onCreate hands the launching intent to
 * the API object, which calls back onResp. Replies of type 2 are handled as shares and produce a
 * toast for success, cancel, denial or other errors. Any other successful reply is cast to an auth
 * response, and its code is posted on EventBus. The screen closes after every response.
 */
package com.torbero.superpower.wxapi;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.torbero.sp.base.BaseNormalActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;
import unnamed.ViewTag;
import unnamed.ToastUtils;

public class WXEntryActivity extends BaseNormalActivity implements IWXAPIEventHandler{

	private IWXAPI wxApi;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // handleIntent reads the SDK payload from the intent and dispatches it to onReq or onResp
        // on this handler.
        wxApi.handleIntent(getIntent(), this);
	}
	@Override
	public void onReq(BaseReq arg0) {
		
	}
	
	
	

	public static int instanceCount;
	@Override
	public void onResp(BaseResp resp) {
		 switch (resp.errCode) {
	        	case BaseResp.ErrCode.ERR_OK:

	        		//分享
	        		if(2 == resp.getType()){
	        			ToastUtils.makeText(this, "成功分享到微信", Toast.LENGTH_SHORT).show();
	        			
	        		}else{
	        			String code = ((SendAuth.Resp) resp).code;
	        			Log.i("weixin", "auth code received");
	        			// The auth code travels to subscribers as a ViewTag with tag 201, so
	        			// listeners must match on that number.
	        			EventBus.getDefault().post(new ViewTag(201, code));	        			
	        		}
		               
	                break;
	            case BaseResp.ErrCode.ERR_USER_CANCEL:
	            	// A cancelled auth reply shows no message, and only a cancelled share is
	            	// reported.
	            	if(2 == resp.getType()){
	            		 ToastUtils.makeText(this, "取消分享到微信", Toast.LENGTH_SHORT).show();
	            	}
	               
	                break;
	            case BaseResp.ErrCode.ERR_AUTH_DENIED:
	               
	                if(2 == resp.getType()){
	                    ToastUtils.makeText(this, "微信版本过低，分享到微信失败", Toast.LENGTH_SHORT).show();
	               }
	                break;
	            default:
	            	if(2 == resp.getType()){
	                    ToastUtils.makeText(this, "分享到微信出现未知错误", Toast.LENGTH_SHORT).show();
	               }
	            	break;
	        }
            // finish runs for every error code, so this screen never stays open after handling a
            // reply.
            finish();
	}
}
