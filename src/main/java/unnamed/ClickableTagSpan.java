package unnamed;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A name or tag inside a text that reacts to a tap; the caller gives onClick. Drawn like the
 * author names of the detail page: blue, not underlined.
 */
public abstract class ClickableTagSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#00b4ff"));
        ds.setUnderlineText(false);
    }
}
