package unnamed;

/** Another name for SimpleImageTarget. */
public abstract class SimpleBitmapTarget<Z> extends SimpleImageTarget<Z> {

    public SimpleBitmapTarget() {
    }

    public SimpleBitmapTarget(int width, int height) {
        super(width, height);
    }
}
