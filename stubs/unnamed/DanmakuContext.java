package unnamed;

import java.util.Map;

/**
 * Stand-in for DanmakuFlameMaster's DanmakuContext: the settings the danmaku view draws with, and the
 * factory of danmakus (under both names the callers use, danmakuFactory and mDanmakuFactory).
 */
public class DanmakuContext {
    /** 2 draws a stroke of styleValue pixels around the text. */
    public int styleType;
    public float styleValue;
    public boolean duplicateMergingEnabled;
    /** A scrolling danmaku crosses the view in 3800 ms times this. */
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public CacheStuffer cacheStuffer = new CacheStuffer();
    public CacheStuffer.Adapter cacheStufferAdapter;
    /** Per type, the most rows of scrolling danmakus. */
    public Map<Integer, Integer> maximumLines;
    public Map<Integer, Boolean> overlappingPrevented;
    public final DanmakuFactory danmakuFactory = new DanmakuFactory();
    public final DanmakuFactory mDanmakuFactory = danmakuFactory;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float value) {
        styleType = style;
        styleValue = value;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMergingEnabled = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(CacheStuffer stuffer, CacheStuffer.Adapter adapter) {
        cacheStuffer = stuffer;
        cacheStufferAdapter = adapter;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLines) {
        maximumLines = maxLines;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> prevented) {
        overlappingPrevented = prevented;
        return this;
    }

    /** How long d shows: its duration, or the scroll time. */
    public long lifetime(BaseDanmaku d) {
        return d.duration != null ? d.duration.value : (long) (3800 * scrollSpeedFactor);
    }

    public static class DanmakuFactory {
        public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
            return new BaseDanmaku(type);
        }

        /** Moves d from (beginX, beginY) to (endX, endY), scaled by the calibrations, over duration after startDelay; d shows that long. */
        public void fillTranslationData(BaseDanmaku d, float beginX, float beginY, float endX, float endY,
                long duration, long startDelay, float calibrationX, float calibrationY) {
            d.beginX = beginX * calibrationX;
            d.beginY = beginY * calibrationY;
            d.endX = endX * calibrationX;
            d.endY = endY * calibrationY;
            d.translationDuration = duration;
            d.translationStartDelay = startDelay;
            d.duration = new Duration(startDelay + duration);
        }

        /** Fades d from beginAlpha to endAlpha (0 to DanmakuConfig.MAX_ALPHA) over duration. */
        public void fillAlphaData(BaseDanmaku d, int beginAlpha, int endAlpha, long duration) {
            d.beginAlpha = beginAlpha;
            d.endAlpha = endAlpha;
            d.alphaDuration = duration;
        }
    }
}
