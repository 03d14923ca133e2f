package unnamed;

/**
 * Stand-in for DanmakuFlameMaster's BaseDanmaku (with the fields of the modified fork the project used): one
 * danmaku, made by DanmakuContext's factory and drawn by master.flame.danmaku.ui.widget.DanmakuView.
 */
public class BaseDanmaku {
    /** 7 stays where fillTranslationData puts it; any other type scrolls from right to left. */
    public final int type;
    public CharSequence text;
    /** Drawn one under another instead of text when set. */
    public String[] lines;
    /** When it appears, in milliseconds of the view's timer. */
    public long time;
    /** How long it shows; unset, the context's scroll time. */
    public Duration duration;
    public Duration alphaAnimator;
    public int padding;
    public int priority;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int strokeColor;
    public int backgroundColor;
    public boolean showBackground;
    public boolean hasBackground;
    public boolean borderEnabled;
    public boolean cacheEnabled;
    public boolean isPositioned;
    public int index;
    public int position;
    public int corner;
    public int alignment;
    /** Set by DanmakuContext.DanmakuFactory.fillTranslationData and fillAlphaData. */
    public float beginX, beginY, endX, endY;
    public long translationDuration, translationStartDelay, alphaDuration;
    public int beginAlpha = DanmakuConfig.MAX_ALPHA, endAlpha = DanmakuConfig.MAX_ALPHA;
    private DanmakuTimer timer;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTimer(DanmakuTimer timer) {
        this.timer = timer;
    }
}
