package unnamed;

/** Stand-in for DanmakuFlameMaster's Duration: a span of time in milliseconds. */
public class Duration {
    public final long value;

    public Duration(long value) {
        this.value = value;
    }
}
