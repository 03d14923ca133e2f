package unnamed;

import com.bumptech.glide.request.target.SimpleTarget;

/** The project's name for Glide's SimpleTarget. */
public abstract class SimpleImageTarget<Z> extends SimpleTarget<Z> {

    public SimpleImageTarget() {
    }

    public SimpleImageTarget(int width, int height) {
        super(width, height);
    }
}
