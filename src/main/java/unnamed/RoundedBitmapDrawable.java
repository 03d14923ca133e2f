/*
 * Draws a bitmap clipped to a rounded rectangle that is inset by a margin from the drawable's
 * bounds. The bitmap becomes a shader on an anti-aliased paint. Each bounds change recomputes the
 * inset rectangle and rescales the shader so the image covers it, and draw fills that rectangle
 * using the shader. Alpha and color filter are passed straight to the paint.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {

    /**
     * Gives both the x and y radius of the rounded corners in pixels, stored as a float from the
     * int argument.
     */
    protected final float cornerRadius;
    protected final int margin;

    protected final RectF bitmapRect;
    /**
     * This is the target rectangle for drawing. It stays empty until onBoundsChange runs, so draw
     * paints nothing before bounds are set.
     */
    protected final RectF drawRect = new RectF();

    protected final BitmapShader shader;
    protected final Paint paint;
    private Bitmap bitmap;

    public RoundedBitmapDrawable(Bitmap bitmap, int cornerRadius, int margin) {

        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        this.margin = margin;

        // CLAMP repeats the edge pixels wherever the scaled image does not reach.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
        // Taking the larger ratio makes the scaled bitmap at least as large as drawRect in both
        // directions. Bounds of 200x200 with margin 10 give a 180x180 drawRect, and a 90x60 bitmap
        // gets scale max(2, 3) = 3, becoming 270x180. The scale is applied about the origin, with
        // no translation.
        float scale = Math.max(drawRect.width() * 1f / bitmap.getWidth(), drawRect.height() * 1f / bitmap.getHeight());
        Matrix shaderMatrix = new Matrix();
        shaderMatrix.setScale(scale, scale);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getOpacity() {
        // The corners leave pixels uncovered, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
