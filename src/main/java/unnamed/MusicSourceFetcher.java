/*
 * Asks the server for a playable address for a music item and passes the returned url and danmu
 * text to the callback. It cancels earlier requests made with the activity and checks the
 * connection. It then builds a GET URL from the item's play key, time and id, adds a double-MD5 ak
 * value and a sign, and sends it. A server flag of 2 updates the item's time and repeats the whole
 * call.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.torbero.sp.entity.Content;
import com.torbero.superpower.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 获取音乐播放地址
 */
public class MusicSourceFetcher {

    private Activity mActivity;

    public interface MusicCallback {
        public void onSuccess(String path,String danmu);

        public void onFailed();
    }

    public void getMusicSource(final Activity mActivity,final Content musicInfo,final MusicCallback onSuccessListener) {
        if(musicInfo == null){
            onSuccessListener.onFailed();
            return;
        }
        // Cancel is called with the same activity later given to NetworkHelper.get. It runs before
        // the connection check, so it also runs when the call then fails for lack of network.
        NetworkHelper.cancel(mActivity);
        if (!NetworkUtils.dataConnected(mActivity)) {
            ToastUtils.showShortToast(mActivity, R.string.no_network);
            onSuccessListener.onFailed();
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.MUSIC_SOURCE_URL);

        final String time = musicInfo.getNow_time();
        final String key = musicInfo.getPlay_key();

        // key and time are each optional; a missing one is left out of the URL.
        if (!TextUtils.isEmpty(key)) {
            sb.append("&key=").append(UrlUtils.encodeParams(key));
        }
        if (!TextUtils.isEmpty(time)) {
            sb.append("&time=").append(UrlUtils.encodeParams(time));
        }

        // ak needs both values: it is the MD5 of the MD5 of key followed by time. For example, key
        // abc and time 100 hash the text abc100 twice.
        if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(key)) {
            sb.append("&ak=").append(
                    UrlUtils.getMD5Str(UrlUtils.getMD5Str(key + time)));
        }
        if (!TextUtils.isEmpty(musicInfo.getId())) {
            sb.append("&id=").append(
                    UrlUtils.encodeParams(musicInfo.getId()));
        }
        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(mActivity, sb.toString(), new EmptyApiCallback() {


            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                // Flag 1 succeeds only with a non-empty url. danmu is passed as found, and
                // optString gives an empty string when it is absent.
                if(1 == flag){
                    String source = result.optString("url");
                    if(TextUtils.isEmpty(source)){
                        onSuccessListener.onFailed();
                        ToastUtils.showShortToast(mActivity,"请求失败！");
                    }else{
                        onSuccessListener.onSuccess(source,result.optString("danmu"));
                    }

                }else if(2 == flag){
                    // Flag 2 (the server's time differs) takes the server's now_time, stores it on
                    // musicInfo and rebuilds the whole request with a new ak, as the video player
                    // does; any other flag is a failure.
                    String now_time = result.optString("now_time");
                    musicInfo.setNow_time(now_time);
                    // The retry cancels and rebuilds the whole request, reading the new time
                    // through musicInfo.
                    getMusicSource(mActivity,musicInfo,onSuccessListener);
                }else{
                    onSuccessListener.onFailed();
                }

            }
            // A request failure is reported to the listener after the base class handles it.
            @Override
            public void onFailed(Object result) {
                super.onFailed(result);
                onSuccessListener.onFailed();
            }
            // Nothing to close here, since this class shows no dialog.
            @Override
            public void onFinished() {
            }

        });

    }
}
