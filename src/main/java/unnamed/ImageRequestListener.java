package unnamed;

/** The project's name for Glide's RequestListener. */
public interface ImageRequestListener<T, R> extends RequestListener2<T, R> {
}
