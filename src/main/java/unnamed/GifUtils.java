/*
 * Each call makes a fresh GifDecoder and uses it either to decode a stream into its frames or to
 * check whether a stream or a file at a path holds a GIF. No state is kept between calls.
 */
package unnamed;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class GifUtils {

    //从本地加载Gif
    public static GifDecoder.GifFrame[] getGif(InputStream is) {
        GifDecoder gifHelper = new GifDecoder();
        int status = gifHelper.read(is);
        // Only a read status of 0 returns the frames. Any other status returns null, so callers
        // must check for null.
        if (status == 0) {
            GifDecoder.GifFrame[] gifFrames = gifHelper.getFrames();
            return gifFrames;
        }
        return null;
    }

    //判断是否是Gif
    public static boolean isGif(InputStream is) {
        GifDecoder gifHelper = new GifDecoder();
        return gifHelper.isGif(is);
    }

    //判断是否是Gif
    public static boolean isGif(String img_path) {
        boolean is_gif = false;
        try {
            // A null or empty path, or a file that cannot be opened, gives false instead of an
            // exception.
            if (TextUtils.isEmpty(img_path)) return is_gif;

            FileInputStream is = new FileInputStream(img_path);
            if (is != null) {
                is_gif = new GifDecoder().isGif(is);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return is_gif;
    }
}
