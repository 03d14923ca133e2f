package unnamed;

/** Stand-in for DanmakuFlameMaster's IDanmakuView listener holder: a tap on one or on several shown danmakus. */
public final class ClickListeners {
    private ClickListeners() {
    }

    public interface OnDanmakuClickListener {
        void onDanmakuClick(BaseDanmaku latest);

        void onDanmakuClick(DanmakuCollection danmakus);
    }
}
