/*
 * For Spanned text without lines, measuring and drawing go through a StaticLayout rebuilt on each
 * call, drawn with no background or outline; any other danmaku uses CacheStuffer's plain-text
 * code.
 */
package unnamed;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

/** Stand-in for DanmakuFlameMaster's SpannedCacheStuffer: draws a danmaku whose text is Spanned with its spans (e.g. images). */
public class SpannedCacheStuffer extends CacheStuffer {
    private static boolean spanned(BaseDanmaku d) {
        return d.lines == null && d.text instanceof Spanned;
    }

    private static StaticLayout layout(BaseDanmaku d, TextPaint paint) {
        int width = (int) Math.ceil(Layout.getDesiredWidth(d.text, paint));
        return StaticLayout.Builder.obtain(d.text, 0, d.text.length(), paint, Math.max(1, width)).build();
    }

    @Override
    public float measureWidth(BaseDanmaku d, TextPaint paint) {
        return spanned(d) ? Layout.getDesiredWidth(d.text, paint) + 2 * d.padding : super.measureWidth(d, paint);
    }

    @Override
    public float measureHeight(BaseDanmaku d, TextPaint paint) {
        return spanned(d) ? layout(d, paint).getHeight() + 2 * d.padding : super.measureHeight(d, paint);
    }

    @Override
    public void draw(BaseDanmaku d, Canvas canvas, float left, float top, TextPaint paint, float strokeWidth, int alpha) {
        if (!spanned(d)) {
            super.draw(d, canvas, left, top, paint, strokeWidth, alpha);
            return;
        }
        paint.setColor(fade(d.textColor, alpha));
        canvas.save();
        canvas.translate(left + d.padding, top + d.padding);
        layout(d, paint).draw(canvas);
        canvas.restore();
    }
}
