package unnamed;

import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * Glide's BitmapImageViewTarget. An ImageView in no layout (the screens keep such off-screen views to read a
 * picture back) gets the picture at its own size: Glide would wait for a layout that never comes.
 */
public abstract class BitmapTarget extends BitmapImageViewTarget {

    public BitmapTarget(ImageView view) {
        super(view);
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        if (view.getLayoutParams() == null && view.getWidth() == 0) {
            cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
        } else {
            super.getSize(cb);
        }
    }
}
