/*
 * Builds fixed-position danmaku from a JSON array of objects holding "content" text and
 * "pic_x"/"pic_y" coordinates, given as fractions of the width and height passed in.
 * parseDanmakusJson makes a short item for each of the first 20 elements, all at 1000 ms and
 * fading over 3000 ms. It then makes a long item for every element, starting at 4000 ms plus one
 * second per index and fading over 6000 ms. Both builders wrap text into 8-character lines and
 * pick one of four placements by testing each coordinate against 0.7. They then hand start and end
 * points and an alpha range to the context's factory.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionedDanmakuParser extends BaseDanmakuParser {
    private DanmakuContext danmakuContext;
    /**
     * Pixel size of the area that pic_x and pic_y are scaled into; both stay 0 with the
     * one-argument constructor.
     */
    private int width;
    private int height;
    private String json;

    public PositionedDanmakuParser(DanmakuContext context) {
        danmakuContext = context;
    }

    public PositionedDanmakuParser(DanmakuContext context, String json, int width, int height) {
        this.width = width;
        this.height = height;
        this.json = json;
        danmakuContext = context;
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
                int i;

                // Caps the short pass at 20 elements: an array of 5 gives 5 short items, one of 30
                // gives 20.
                for (i = 0; i < (length > 20 ? 20 : length); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    danmakus.addItem(createShortPositionedDanmaku(item, i));
                }

                // Runs over every element, so each of the first 20 objects yields both a short and
                // a long item.
                for (i = 0; i < length; i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    danmakus.addItem(createLongPositionedDanmaku(item, i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return danmakus;
    }

    /**
     * obj must be non-null, and pic_x and pic_y must hold numeric strings: Float.parseFloat throws
     * NumberFormatException otherwise, and the caller catches only JSONException.
     */
    private BaseDanmaku createShortPositionedDanmaku(JSONObject obj, int i) {
        BaseDanmaku item = danmakuContext.danmakuFactory.createDanmaku(7, danmakuContext);
        item.time = 1 * 1000;
        // A missing content field yields the four-dot placeholder text.
        item.text = obj.optString("content", "....");
        //按每行8个字拆分文本
        String[] tempList = new String[(item.text.length() - 1) / 8 + 1];
        if (item.text.length() < 9) {
            tempList[0] = item.text.toString();
        } else {
            for (int index = 0; index < tempList.length - 1; index++) {
                tempList[index] = item.text.subSequence(index * 8, (index + 1) * 8).toString();
            }
            tempList[tempList.length - 1] = item.text.subSequence((tempList.length - 1) * 8, item.text.length()).toString();
        }

        item.lines = tempList;
        item.textSize = 14 * (mDispDensity - 0.6f);
        item.textColor = Color.WHITE;
        item.backgroundColor = Color.parseColor("#89000000");
        item.showBackground = true;
        item.setTimer(mTimer);
        item.index = i++;

        // The start point is the given fraction of the area, e.g. pic_x 0.5 on a width of 1000
        // gives x 500; end equals start, so the item never moves.
        float fromX = width * Float.parseFloat(obj.optString("pic_x"));
        float fromY = height * Float.parseFloat(obj.optString("pic_y"));
        float endX = fromX;
        float endY = fromY;
        // Both fractions at most 0.7: position 0, padding 30, text drawn from the point itself.
        if (Float.parseFloat(obj.optString("pic_x")) <= 0.7 && Float.parseFloat(obj.optString("pic_y")) <= 0.7) {
            item.padding = 30;
            item.position = 0;
        } else if (Float.parseFloat(obj.optString("pic_x")) > 0.7 && Float.parseFloat(obj.optString("pic_y")) <= 0.7) {
            item.padding = 40;
            item.position = 1;
            if (tempList.length > 1) {
                fromX = width * Float.parseFloat(obj.optString("pic_x")) - 16 * mDispDensity * 8;
            } else {
                fromX = width * Float.parseFloat(obj.optString("pic_x")) - (item.text.length() * 16 * mDispDensity);
            }
            endX = fromX;
        } else if (Float.parseFloat(obj.optString("pic_x")) > 0.7 && Float.parseFloat(obj.optString("pic_y")) > 0.7) {
            item.padding = 40;
            item.position = 3;
            if (tempList.length > 1) {
                fromX = width * Float.parseFloat(obj.optString("pic_x")) - 16 * mDispDensity * 8 - item.padding;
            } else {
                fromX = width * Float.parseFloat(obj.optString("pic_x")) - (item.text.length() * 16 * mDispDensity) - item.padding;
            }
            endX = fromX;
            fromY = height * Float.parseFloat(obj.optString("pic_y")) - (tempList.length * 14 * mDispDensity) - item.padding * 2;
            endY = fromY;
        } else if (Float.parseFloat(obj.optString("pic_x")) <= 0.7 && Float.parseFloat(obj.optString("pic_y")) > 0.7) {
            item.padding = 40;
            item.position = 2;
            fromY = height * Float.parseFloat(obj.optString("pic_y")) - (tempList.length * 16 * mDispDensity) - item.padding * 2 + 14;
            endY = fromY;
        }

        // Opacity runs from MAX_ALPHA down to 0 over the same 3000 ms as the motionless
        // translation, so the item fades out in place.
        int fromAlpha = DanmakuConfig.MAX_ALPHA * 1;
        int endAlpha = DanmakuConfig.MAX_ALPHA * 0;
        long animationDuration = 3000;
        long alphaDuraion = animationDuration;
        long translationDuration = animationDuration;
        long translationStartDelay = 0;

        item.alphaAnimator = new Duration(alphaDuraion);
        danmakuContext.danmakuFactory.fillTranslationData(item, fromX, fromY, endX, endY, translationDuration,
                translationStartDelay, 1, 1);
        danmakuContext.danmakuFactory.fillAlphaData(item, fromAlpha, endAlpha, alphaDuraion);
        return item;
    }

    /**
     * Uses the same wrapping, placement rules and input requirements as the short builder; only
     * the start time and fade length differ.
     */
    private BaseDanmaku createLongPositionedDanmaku(JSONObject obj, int i) {
        BaseDanmaku item = danmakuContext.danmakuFactory.createDanmaku(7, danmakuContext);
        // Element 0 starts at 4000 ms, just as the 3000 ms fades begun at 1000 ms end; element 1
        // follows at 5000 ms, and so on.
        item.time = 1000 * (i + 4);
        item.text = obj.optString("content", "....");
        String[] tempList = new String[(item.text.length() - 1) / 8 + 1];
        if (item.text.length() < 9)
            tempList[0] = item.text.toString();
        else {
            for (int index = 0; index < tempList.length - 1; index++) {
                tempList[index] = item.text.subSequence(index * 8, (index + 1) * 8).toString();
            }
            tempList[tempList.length - 1] = item.text.subSequence((tempList.length - 1) * 8, item.text.length()).toString();
        }
        item.lines = tempList;
        item.textSize = 14 * (mDispDensity - 0.6f);
        item.textColor = Color.WHITE;
        item.showBackground = true;
        item.backgroundColor = Color.parseColor("#89000000");
        item.setTimer(mTimer);
        item.index = i++;

        float fromX = width * Float.parseFloat(obj.optString("pic_x"));
        float fromY = height * Float.parseFloat(obj.optString("pic_y"));
        float endX = fromX;
        float endY = fromY;
        if (Float.parseFloat(obj.optString("pic_x")) <= 0.7 && Float.parseFloat(obj.optString("pic_y")) <= 0.7) {
            item.padding = 30;
            item.position = 0;
        } else if (Float.parseFloat(obj.optString("pic_x")) > 0.7 && Float.parseFloat(obj.optString("pic_y")) <= 0.7) {
            item.padding = 40;
            item.position = 1;
            if (tempList.length > 1) {
                fromX = width * Float.parseFloat(obj.optString("pic_x")) - 16 * mDispDensity * 8;
            } else {
                fromX = width * Float.parseFloat(obj.optString("pic_x")) - (item.text.length() * 16 * mDispDensity);
            }
            endX = fromX;
        } else if (Float.parseFloat(obj.optString("pic_x")) > 0.7 && Float.parseFloat(obj.optString("pic_y")) > 0.7) {
            item.padding = 40;
            item.position = 3;
            if (tempList.length > 1) {
                fromX = width * Float.parseFloat(obj.optString("pic_x")) - 16 * mDispDensity * 8 - item.padding;
            } else {
                fromX = width * Float.parseFloat(obj.optString("pic_x")) - (item.text.length() * 16 * mDispDensity) - item.padding;
            }
            endX = fromX;
            fromY = height * Float.parseFloat(obj.optString("pic_y")) - (tempList.length * 14 * mDispDensity) - item.padding * 2;
            endY = fromY;
        } else if (Float.parseFloat(obj.optString("pic_x")) <= 0.7 && Float.parseFloat(obj.optString("pic_y")) > 0.7) {
            item.padding = 40;
            item.position = 2;
            fromY = height * Float.parseFloat(obj.optString("pic_y")) - (tempList.length * 16 * mDispDensity) - item.padding * 2 + 14;
            endY = fromY;
        }


        int fromAlpha = DanmakuConfig.MAX_ALPHA * 1;
        int endAlpha = DanmakuConfig.MAX_ALPHA * 0;
        // A 6000 ms fade keeps long items visible twice as long as short ones.
        long animationDuration = 6000;

        long alphaDuraion = animationDuration;
        long translationDuration = animationDuration;
        long translationStartDelay = 0;

        item.alphaAnimator = new Duration(alphaDuraion);
        danmakuContext.danmakuFactory.fillTranslationData(item, fromX, fromY, endX, endY, translationDuration,
                translationStartDelay, 1, 1);
        danmakuContext.danmakuFactory.fillAlphaData(item, fromAlpha, endAlpha, alphaDuraion);
        return item;
    }

}
