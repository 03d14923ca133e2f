package unnamed;

/** Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory. */
public final class DanmakuLoaderFactory {
    /** The tag of the XML comment format that BiliDanmukuParser parses. */
    public static final String TAG_BILI = "bili";

    private DanmakuLoaderFactory() {
    }

    /** A loader for the format tag, or null for a tag it does not know. */
    public static ILoader create(String tag) {
        return TAG_BILI.equals(tag) ? new BiliDanmakuLoader() : null;
    }
}
