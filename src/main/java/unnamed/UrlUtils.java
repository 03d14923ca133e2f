/*
 * Builds and signs request parameters and reports analytics events. Both processEncodeUrl
 * overloads gather key=value strings, leave out sign, and pass them to sign, which sorts them,
 * joins them with & and hashes the result plus AppConstants.APP_SECRET through getMD5Str. The GET
 * form decodes pairs taken from a URL, while the POST form builds them from two maps. sensorData
 * collects platform, OS, model and app version on each call, and getSensorData and initSensorData
 * render it as query text or as JSON. The Static methods send a StatService event with a count of
 * 1.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 请求参数编码、签名与统计
 */
public class UrlUtils {

    /** URL 编码 (UTF-8) */
    public static String encodeParams(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 请求签名: 取 ? 之后的参数 (sign 除外), 解码后按 k=v 排序, 用 & 连接, 加上 APP_SECRET 取 md5
     *
     * @param url 已拼好的地址, 或 地址 + "&" + 参数串
     */
    public static String processEncodeUrl(String url) throws UnsupportedEncodingException {
        // Splits at the first ?, and without one the whole string is read as the parameter list.
        // Example: a/b?x=1&sign=z&a=2 gives the query x=1&sign=z&a=2.
        String query = url.indexOf('?') >= 0 ? url.substring(url.indexOf('?') + 1) : url;
        List<String> pairs = new ArrayList<String>();
        for (String pair : query.split("&")) {
            // Skips the empty pieces left by && or a trailing &; the prefix test drops only the
            // key sign, so a key such as signature is kept.
            if (pair.length() > 0 && !pair.startsWith("sign=")) {
                // Pairs are URL decoded before sorting, with + also turned into a space. Example:
                // q=a%20b becomes q=a b.
                pairs.add(URLDecoder.decode(pair, "UTF-8"));
            }
        }
        return sign(pairs);
    }

    /**
     * POST 签名: body 与 other (公共参数及 m、a) 合在一起, 规则同 {@link #processEncodeUrl(String)}
     */
    public static String processEncodeUrl(Map<String, String> body, Map<String, String> other) {
        List<String> pairs = new ArrayList<String>();
        // Both maps must be non-null, and a key present in both adds two entries.
        for (Map<String, String> map : new Map[]{body, other}) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                // Values are used as stored, without URL decoding.
                if (!"sign".equals(e.getKey())) {
                    pairs.add(e.getKey() + "=" + e.getValue());
                }
            }
        }
        return sign(pairs);
    }

    private static String sign(List<String> pairs) {
        // Sorts whole k=v strings, so the = and the value take part in the order. Example: a=2
        // comes before ab=1 because = sorts before b. The caller's list is reordered in place.
        Collections.sort(pairs);
        // Example: the pairs x=1 and a=2 become a=2&x=1, and the secret follows directly with no
        // separator before hashing.
        return getMD5Str(TextUtils.join("&", pairs) + AppConstants.APP_SECRET);
    }

    /** 设备与版本信息, 以 "&" 开头接在地址后 */
    public static String getSensorData(Context context) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sensorData(context).entrySet()) {
            // Only the values are URL encoded, not the keys; each field starts with &, so the
            // result can follow an existing query.
            sb.append('&').append(e.getKey()).append('=').append(encodeParams(e.getValue()));
        }
        return sb.toString();
    }

    /** 同 {@link #getSensorData(Context)} 的信息, 作为一个参数值 (JSON) */
    public static String initSensorData(Context context) {
        // Holds the same fields as getSensorData, not URL encoded, so they can be sent as a single
        // parameter value.
        return new JSONObject(sensorData(context)).toString();
    }

    private static Map<String, String> sensorData(Context context) {
        // LinkedHashMap keeps insertion order, so getSensorData appends the fields in the order
        // they are put below.
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("platform", "android");
        data.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        data.put("device", String.valueOf(Build.MODEL));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // String.valueOf turns a null versionName into the text null.
            data.put("version", String.valueOf(info.versionName));
            data.put("version_code", String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, version and version_code are left out and the other
            // fields remain.
            e.printStackTrace();
        }
        return data;
    }

    /** 32 位小写 md5 */
    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the signed byte non-negative so that %02x prints two hex digits;
                // the 16 bytes of an MD5 digest give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 只留下字符串中的数字 */
    public static String getNumFromUrl(String str) {
        // Removes every character that is not an ASCII digit. Example: id=12a3 gives 123.
        return Pattern.compile("[^0-9]").matcher(str).replaceAll("").trim();
    }

    /** 是否杂志链接 (与 NavigationHelper.ifGotoMagzine 相同) */
    public static boolean ifGotoMagzine(String url) {
        // A null or empty url gives false; otherwise either fixed substring may appear anywhere in
        // the string.
        return !TextUtils.isEmpty(url) && (url.contains("www.app-site.example/Journal/getInfo")
                || url.contains("api.app-backend.example/?m=Share&a=journalShareNew"));
    }

    /** 日期, 如 2015-06-01 */
    public static String getDateFormat(Date date) {
        // Creates a new SimpleDateFormat on each call, so concurrent callers share no formatter
        // state.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** 统计: 弹出登录框, from 为来源 */
    public static void StaticPopOutLogin(String from, Activity activity) {
        StatService.onEvent(activity, "pop_out_login", from, 1);
    }

    /** 统计: 点击推荐 */
    public static void StaticRecommend(Activity activity, String title) {
        StatService.onEvent(activity, "recommend", title, 1);
    }

    /** 统计: 点击 banner */
    public static void StaticBanner(String id, String name, Activity activity) {
        // The event label joins the id and the name with a single space.
        StatService.onEvent(activity, "banner", id + " " + name, 1);
    }

    /** 统计: 邀请, channel 为渠道 */
    public static void StaticInvite(String channel, Activity activity) {
        StatService.onEvent(activity, "invite", channel, 1);
    }

    /** 统计: 查看社团等级排行 */
    public static void StaticTopGroupLevel(Context context) {
        // The label is fixed text, so every call reports the same label.
        StatService.onEvent(context, "top_group_level", "社团等级排行", 1);
    }
}
