package unnamed;

/**
 * Stand-in for DanmakuFlameMaster's BaseDanmakuParser: turns its data into danmakus. The danmaku view's
 * prepare() hands it the context, the timer and the screen density (getDisplayer()) before parse() runs.
 */
public abstract class BaseDanmakuParser {
    public interface Displayer {
        float getDensity();
    }

    protected DanmakuContext mContext;
    protected DanmakuTimer mTimer;
    protected float mDispDensity;
    protected IDataSource<?> mDataSource;
    private Displayer displayer;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    /** Null until the parser has been handed to a view's prepare(). */
    public Displayer getDisplayer() {
        return displayer;
    }

    protected abstract DanmakuCollection parse();

    /** The danmakus parsed with these settings (an empty list when parse() gives none). */
    public DanmakuCollection getDanmakus(DanmakuContext context, DanmakuTimer timer, final float density) {
        mContext = context;
        mTimer = timer;
        mDispDensity = density;
        displayer = () -> density;
        DanmakuCollection parsed = parse();
        return parsed != null ? parsed : new DanmakuList();
    }
}
