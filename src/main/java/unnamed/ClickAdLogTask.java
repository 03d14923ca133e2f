/*
 * Logs an ad click off the main thread. doInBackground builds and sends the request, and the
 * server's msg string, or null, is passed on the main thread to handleResult, which does nothing
 * here and can be overridden by subclasses.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.torbero.superpower.SuperPowerApplication;

import org.json.JSONObject;

public class ClickAdLogTask extends AsyncTask<String, Integer, String> {

    private String adId;
    private Context context;

    @Override
    protected String doInBackground(String... params) {
        return sendClickLog(params);
    }

    @Override
    protected void onPostExecute(String c) {
        handleResult(c);
    }

    public ClickAdLogTask(Context context, String ad_id) {
        this.context = context;
        this.adId = ad_id;
    }

    /**
     * The varargs are not read; the URL is built from the ad id and, only when a user is logged
     * in, their uid.
     */
    protected String sendClickLog(String... pa) {
        String result = null;
        try {
            String url_get = ApiUrls.AD_API_URL + "&a=clickAdLog&ad_id=" + adId;
            if (SuperPowerApplication.currentUser != null) {
                url_get += "&Luid=" + SuperPowerApplication.currentUser.getuId();
            }
            // A null response, a missing msg key or any thrown exception all leave the result
            // null.
            JSONObject jo = NetworkUtils.getJsonObject(url_get, null, 10*1000);
            if (jo != null) {
                result = jo.getString("msg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 处理返回的内容
    protected void handleResult(String re) {
    }
}
