package unnamed;

import com.bumptech.glide.request.RequestListener;

/** The project's name for Glide's RequestListener. */
public interface ImageRequestListener<T, R> extends RequestListener<T, R> {
}
