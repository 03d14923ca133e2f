/*
 * Creates a focusable popup that is full width and as tall as its content, holds the
 * gif_emotion_detail_pop layout and has a fully transparent background; it is not shown here.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torbero.superpower.R;

/**
 * Pop for gif emotion
 * 
 */
public class GifEmotionPopup extends PopupWindow {
	private Context context;
	private LayoutInflater inflater;
	private View contentView;

	public GifEmotionPopup(Context conext) {
		super(conext);
		context = conext;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.gif_emotion_detail_pop, null);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// The alpha byte is 00, so the grey channels never show; the drawable only gives the
		// window a non-null background.
		ColorDrawable dw = new ColorDrawable(0x00CCCCCC);
		this.setBackgroundDrawable(dw);
	}
}
