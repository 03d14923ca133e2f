package unnamed;

import com.bumptech.glide.request.target.Target;
import android.widget.ImageView;

/**
 * Target that keeps a reference to its {@link ImageView}.
 */
public class ImageHolder extends BitmapTarget {


    public ImageView imageView;
    public ImageHolder(ImageView view) {
        super(view);
        imageView = view;
    }

}
