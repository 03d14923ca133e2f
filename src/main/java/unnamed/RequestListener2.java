package unnamed;

import com.bumptech.glide.request.RequestListener;

/** The project's name for Glide's RequestListener. */
public interface RequestListener2<T, R> extends RequestListener<T, R> {
}
