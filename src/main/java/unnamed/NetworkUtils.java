/*
 * Reports whether the device has a connected network and whether that network is Wi-Fi, and
 * performs blocking HTTP GET requests that return the body as bytes, UTF-8 text, a JSONObject or a
 * decoded Bitmap. Both connectivity checks read the active NetworkInfo through activeNetwork. All
 * three public GET methods go through getHttpBytes, which returns null for any status other than
 * 200, and each wrapper passes that null straight through instead of converting it. The network
 * I/O runs on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络状态与简单的同步 GET 请求 (须在子线程调用)
 */
public class NetworkUtils {

    /** 是否有可用的网络连接 */
    public static boolean dataConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 当前连接是否 wifi */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Checks only the type of the active network, not whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null; that case counts as no network, so both checks give
        // false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** GET 返回内容 (UTF-8), 状态码不是 200 时为 null */
    public static String getHttpString(String url, Map<String, String> headers, int timeout) throws IOException {
        byte[] data = getHttpBytes(url, headers, timeout);
        return data == null ? null : new String(data, "UTF-8");
    }

    /** GET 返回的 JSON, 状态码不是 200 时为 null */
    public static JSONObject getJsonObject(String url, Map<String, String> headers, int timeout) throws IOException, JSONException {
        String body = getHttpString(url, headers, timeout);
        return body == null ? null : new JSONObject(body);
    }

    /** 下载启动页背景图, 失败时为 null */
    public static Bitmap getHttpBitmapWelcomeBg(String url, Map<String, String> headers, int timeout) throws IOException {
        byte[] data = getHttpBytes(url, headers, timeout);
        // decodeByteArray returns null when the bytes are not a decodable image, so null here also
        // covers a body that is not a picture.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static byte[] getHttpBytes(String url, Map<String, String> headers, int timeout) throws IOException {
        // openConnection does not contact the server yet; the request goes out at getResponseCode
        // below, after the timeouts and headers are set.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The same value in milliseconds bounds both the connect and each read; 0 means no
            // limit under HttpURLConnection rules.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // Any code but 200, including other 2xx codes such as 204, gives null instead of an
            // exception, while I/O errors still throw.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads in 8 KB chunks until the end of the stream, so the whole body is held in
            // memory.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs on every path, including the early null return and any exception.
            conn.disconnect();
        }
    }
}
