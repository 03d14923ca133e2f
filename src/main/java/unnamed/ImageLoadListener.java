package unnamed;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** The project's name for Universal Image Loader's ImageLoadingListener. */
public interface ImageLoadListener extends ImageLoadingListener {
}
