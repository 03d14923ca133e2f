package unnamed;

/** Stand-in for DanmakuFlameMaster's DanmakuTimer: the danmaku view's play time in milliseconds. */
public class DanmakuTimer {
    public long currMillisecond;
}
