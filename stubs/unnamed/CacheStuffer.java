package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

/**
 * Stand-in for DanmakuFlameMaster's BaseCacheStuffer (named CacheStuffer here): measures and draws one
 * danmaku's plain text (or its lines). Adapter stands in for BaseCacheStuffer.Proxy: told before a danmaku
 * is first drawn, and when the view lets it go.
 */
public class CacheStuffer {
    public static abstract class Adapter {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    static CharSequence[] linesOf(BaseDanmaku d) {
        return d.lines != null ? d.lines : new CharSequence[] {d.text == null ? "" : d.text};
    }

    /** color with its alpha scaled by alpha (0 to 255). */
    static int fade(int color, int alpha) {
        return (color & 0xFFFFFF) | ((Color.alpha(color) * alpha / 255) << 24);
    }

    public float measureWidth(BaseDanmaku d, TextPaint paint) {
        float w = 0;
        for (CharSequence line : linesOf(d)) {
            w = Math.max(w, paint.measureText(line, 0, line.length()));
        }
        return w + 2 * d.padding;
    }

    public float measureHeight(BaseDanmaku d, TextPaint paint) {
        return linesOf(d).length * paint.getFontSpacing() + 2 * d.padding;
    }

    /**
     * Draws d with its top left at (left, top), at alpha (0 to 255): its background if it has one, then
     * each line, outlined first when strokeWidth is above 0 (in strokeColor, else textShadowColor).
     */
    public void draw(BaseDanmaku d, Canvas canvas, float left, float top, TextPaint paint, float strokeWidth, int alpha) {
        if (d.showBackground || d.hasBackground) {
            paint.setColor(fade(d.backgroundColor, alpha));
            canvas.drawRect(left, top, left + measureWidth(d, paint), top + measureHeight(d, paint), paint);
        }
        int outline = d.strokeColor != 0 ? d.strokeColor : d.textShadowColor;
        float y = top + d.padding - paint.ascent();
        for (CharSequence line : linesOf(d)) {
            if (strokeWidth > 0 && outline != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(fade(outline, alpha));
                canvas.drawText(line, 0, line.length(), left + d.padding, y, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(fade(d.textColor, alpha));
            canvas.drawText(line, 0, line.length(), left + d.padding, y, paint);
            y += paint.getFontSpacing();
        }
    }
}
