/*
 * Turns a JSON array string into a DanmakuList whose items all share the look set in
 * createDanmaku. In simple mode each array element is plain text and gets a spaced, slightly
 * random time; otherwise each element is an object whose "content" and "video_time" fields give
 * the text and time. parse() feeds the json field into parseDanmakusJson, and with the
 * one-argument constructor that field is null, so parse() yields an empty list.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDanmakuParser extends BaseDanmakuParser {
    private DanmakuContext danmakuContext;
    private String json;
    private boolean isSimple;


    Random random = new Random();

    public JsonDanmakuParser(DanmakuContext context) {
        danmakuContext = context;
    }

    public JsonDanmakuParser(DanmakuContext context, String json, boolean isSimple) {
        this.json = json;
        danmakuContext = context;
        this.isSimple = isSimple;
    }

    @Override
    protected DanmakuCollection parse() {
        return parseDanmakusJson(json);
    }

    public DanmakuList parseDanmakusJson(String json) {
        DanmakuList danmakus = new DanmakuList();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int length = jsonArray.length();
                if (isSimple) {
                    for (int i = 0; i < length; i++) {
                        BaseDanmaku item = createDanmaku();
                        item.text = jsonArray.optString(i);
                        // Element i appears at 1000·(i+1)+200 ms plus 0–399 ms of jitter, so
                        // element 0 lands between 1200 and 1599 ms and items stay about a second
                        // apart.
                        item.time = 1000 * (i + 1) + 200 + random.nextInt(400);
                        danmakus.addItem(item);
                    }
                } else {
                    for (int i = 0; i < length; i++) {
                        JSONObject item = jsonArray.optJSONObject(i);
                        BaseDanmaku danmaku = createDanmaku();

                        danmaku.text = item.optString("content");
                        // video_time is read as seconds and stored as milliseconds; a missing
                        // field gives 0.
                        danmaku.time = item.optLong("video_time") * 1000;
                        danmakus.addItem(danmaku);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return danmakus;
    }

    public BaseDanmaku createDanmaku() {
        BaseDanmaku danmaku = danmakuContext.danmakuFactory.createDanmaku(1, danmakuContext);
        danmaku.padding = 5;
        danmaku.priority = 0;
        // Text size scales with display density, e.g. density 2.0 gives 18 × 1.4 = 25.2.
        danmaku.textSize = 18 * (getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.parseColor("#cc000000");
        danmaku.setTimer(mTimer);
        return danmaku;
    }
}
