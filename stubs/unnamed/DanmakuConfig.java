package unnamed;

/** Stand-in for DanmakuFlameMaster's display config constants. */
public final class DanmakuConfig {
    public static final int MAX_ALPHA = 255;

    private DanmakuConfig() {
    }
}
