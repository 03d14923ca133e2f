package unnamed;

/** Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory (obfuscated name asu in Test1Activity). */
public final class asu {
    /** The tag of the XML comment format that aue parses. */
    public static final String a = "bili";

    private asu() {
    }

    /** A loader for the format tag, or null for a tag it does not know. */
    public static asq create(String tag) {
        return a.equals(tag) ? new asq() : null;
    }
}
