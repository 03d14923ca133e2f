package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QQ Open SDK's entry class. Share and sign-in are not rebuilt: the QQ app counts as not
 * installed. Each request is kept (sentRequests: the share Bundle, or for a sign-in a Bundle with "scope"),
 * and answered at once through the listener: a share with onError ("QQ is not installed"), a sign-in with
 * onCancel. A result handed back through onActivityResultData or handleResultData is answered with onCancel.
 */
public class QQShareApi {
    private static final List<Bundle> sent = new ArrayList<>();
    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    private QQShareApi(String appId) {
        this.appId = appId;
    }

    public static QQShareApi createInstance(String appId, Context context) {
        return new QQShareApi(appId);
    }

    /** Every request made so far, oldest first. */
    public static synchronized List<Bundle> sentRequests() {
        return new ArrayList<>(sent);
    }

    private static synchronized void keep(Bundle request) {
        sent.add(request);
    }

    public void shareToQQ(Activity activity, Bundle params, ShareResponseListener listener) {
        keep(params);
        listener.onError(new ShareError(-6, "QQ is not installed", null));
    }

    public void shareToQzone(Activity activity, Bundle params, ShareResponseListener listener) {
        keep(params);
        listener.onError(new ShareError(-6, "QQ is not installed", null));
    }

    public int login(Activity activity, String scope, ShareResponseListener listener) {
        Bundle request = new Bundle();
        request.putString("scope", scope);
        keep(request);
        listener.onCancel();
        return 0;
    }

    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, ShareResponseListener listener) {
        if (requestCode < 10100 || requestCode > 10104) {
            return false;
        }
        listener.onCancel();
        return true;
    }

    public static boolean handleResultData(Intent data, ShareResponseListener listener) {
        listener.onCancel();
        return true;
    }
}
