package unnamed;

/** Stand-in for DanmakuFlameMaster's Duration (named AlphaAnimator here): a span of time in milliseconds. */
public class AlphaAnimator {
    public final long value;

    public AlphaAnimator(long value) {
        this.value = value;
    }
}
