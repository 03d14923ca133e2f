package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide's BitmapImageViewTarget, whose setResource is overridden under several names:
 * setResource calls onBitmapReady, that calls onResourceReady, that calls a, which sets the bitmap.
 */
public abstract class BitmapTarget extends BitmapImageViewTarget {

    public BitmapTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        onBitmapReady(resource);
    }

    protected void onBitmapReady(Bitmap bitmap) {
        onResourceReady(bitmap);
    }

    protected void onResourceReady(Bitmap bitmap) {
        a(bitmap);
    }

    protected void a(Bitmap bitmap) {
        super.setResource(bitmap);
    }
}
