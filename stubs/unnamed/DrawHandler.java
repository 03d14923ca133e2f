package unnamed;

/** Stand-in for DanmakuFlameMaster's DrawHandler: here only its Callback, told by the danmaku view what it plays. */
public final class DrawHandler {
    private DrawHandler() {
    }

    public interface Callback {
        /** The danmakus are parsed; the view can start. */
        void prepared();

        void updateTimer(DanmakuTimer timer);

        /** A danmaku appears for the first time since the start or a seek. */
        void danmakuShown(BaseDanmaku danmaku);

        /** The last danmaku has gone. */
        void drawingFinished();
    }
}
