package unnamed;

import android.graphics.Bitmap;

/**
 * A box blur (three passes each way, which comes close to a Gaussian) for blurred backgrounds.
 */
public class BlurUtils {
	private static final int RADIUS = 10;
	private static final int PASSES = 3;

	public static Bitmap BoxBlurFilterBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		int[] turned = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < PASSES; i++) {
			blurRows(pixels, turned, width, height);
			blurRows(turned, pixels, height, width);
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/** Averages each row over 2*RADIUS+1 pixels (edges repeated) and writes it as a column of out. */
	private static void blurRows(int[] in, int[] out, int width, int height) {
		int size = 2 * RADIUS + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int[] sum = new int[4];
			for (int i = -RADIUS; i <= RADIUS; i++) {
				add(sum, in[row + Math.min(Math.max(i, 0), width - 1)], 1);
			}
			for (int x = 0; x < width; x++) {
				out[x * height + y] = (sum[0] / size) << 24 | (sum[1] / size) << 16 | (sum[2] / size) << 8 | sum[3] / size;
				add(sum, in[row + Math.min(x + RADIUS + 1, width - 1)], 1);
				add(sum, in[row + Math.max(x - RADIUS, 0)], -1);
			}
		}
	}

	private static void add(int[] sum, int pixel, int sign) {
		sum[0] += sign * (pixel >>> 24);
		sum[1] += sign * (pixel >> 16 & 0xff);
		sum[2] += sign * (pixel >> 8 & 0xff);
		sum[3] += sign * (pixel & 0xff);
	}
}
