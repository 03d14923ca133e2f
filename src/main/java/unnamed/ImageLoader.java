/*
 * Gives one class name to two image APIs. getInstance returns a lazily created singleton of this
 * Universal Image Loader subclass, and the static show and get methods pass their arguments
 * unchanged to ImageLoader2. openImage decodes a content URI by itself, opening the stream twice:
 * once to read the size and once to decode the sampled bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.IOException;
import java.io.InputStream;

/**
 * One name for two things: Universal Image Loader (getInstance) and the project's image helper
 * ImageLoader2 (the static show methods).
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    /**
     * volatile so that the double-checked locking in getInstance never hands a thread a partly
     * built instance.
     */
    private static volatile ImageLoader instance;

    /**
     * Protected, so instances come from getInstance.
     */
    protected ImageLoader() {
    }

    /** Universal Image Loader's singleton; it needs init(configuration) before use. */
    public static ImageLoader getInstance() {
        // The first check skips locking once the instance exists. The second, under the lock,
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public static void showAsBitmap(Context context, String url, ImageView imageView) {
        ImageLoader2.showAsBitmap(context, url, imageView);
    }

    public static void showAsBitmapWithCenterCrop(Context context, String url, ImageView imageView) {
        ImageLoader2.showAsBitmapWithCenterCrop(context, url, imageView);
    }

    public static void showAsBitmapNoPlaceHolder(Context context, String url, ImageView imageView) {
        ImageLoader2.showAsBitmapNoPlaceHolder(context, url, imageView);
    }

    public static void showAsBitmapNoPlaceHolder(Context context, String url, ImageView imageView, RequestListener<String, Bitmap> listener) {
        ImageLoader2.showAsBitmapNoPlaceHolder(context, url, imageView, listener);
    }

    public static void showWithNoPlaceHolder(Context context, String url, ImageView imageView) {
        ImageLoader2.showWithNoPlaceHolder(context, url, imageView);
    }

    public static void showWithCenterCrop(Context context, String url, ImageView imageView) {
        ImageLoader2.showWithCenterCrop(context, url, imageView);
    }

    public static void showWithCenterCrop(Context context, String url, ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        ImageLoader2.showWithCenterCrop(context, url, imageView, listener);
    }

    public static void showWithCenterCropNoPlaceHolder(Context context, String url, ImageView imageView) {
        ImageLoader2.showWithCenterCropNoPlaceHolder(context, url, imageView);
    }

    public static void showWithGifAsBitmap(Context context, String url, ImageView imageView) {
        ImageLoader2.showWithGifAsBitmap(context, url, imageView);
    }

    public static void getBitmapFromUrl(Context context, String url, SimpleTarget target) {
        ImageLoader2.getBitmapFromUrl(context, url, target);
    }

    /**
     * Decodes the image at uri, sampled down by powers of two while it stays at least
     * width x height.
     */
    public static Bitmap openImage(Context context, Uri uri, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag, decodeStream only fills outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sample = 1;
        // Doubles the sample while the halved size still covers the request. For a 4000x3000 image
        // and a 1000x700 request, sample goes 1 to 2 (2000x1500), then 4 (1000x750), then stops
        // because 500 < 1000.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // The stream is opened again because the bounds pass consumed the first one.
        options.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
