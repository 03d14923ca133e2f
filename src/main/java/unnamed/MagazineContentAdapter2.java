/*
 * Renders a magazine's content items as text blocks, pictures and link cards, picking the row kind
 * from each item's type (0, 1 or 2). Pictures are scaled once to the content width and the scaled
 * size is written back into the item, while the unscaled height is kept in a map so a rebind still
 * sees it; pictures taller than 4096 go to a web view instead of the image view. Link rows open
 * one of several activities chosen from the URL and link type. Picture taps post the item's
 * imagePos on the default EventBus, and getMaxTextureSize is a separate static EGL query.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;
import com.torbero.sp.entity.MagazineContentItem;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.WebPageActivity;
import com.torbero.superpower.WebPageNoneJsActivity;
import com.torbero.superpower.WebPagePlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class MagazineContentAdapter2 extends BaseAdapter implements View.OnClickListener {
	private List<MagazineContentItem> contentItems;

	private LayoutInflater inflater;

	protected boolean enabled;

		private Context context;

	/**
	 * Set to the last index by setData; stays -1 until then.
	 */
	private int currentPosition = -1;

	/**
	 * Clamps -1 to 0, so before setData, or after setData with an empty list, callers get 0.
	 */
	public int getCurrPosition(){
		return currentPosition < 0 ? 0 : currentPosition;
	}
		/**
		 * Next number handed out as a picture's imagePos; it only grows, and setData does not
		 * reset it.
		 */
		int imagePosCounter = 0;
		private int screenWidth;

		/**
		 * Width every picture is scaled to: screen width less ScreenUtils.dip2px(context, 32).
		 */
		private int maxImageWidth;

		/**
		 * Fallback size for pictures with no known dimensions, worked out on first need and then
		 * shared by all later ones.
		 */
		private int defaultWidth;
		private int defaultHeight;
		// Each picture's height before its first resize; the item itself keeps the scaled one.
		private final Map<MagazineContentItem, Integer> originalHeights = new HashMap<MagazineContentItem, Integer>();

		public MagazineContentAdapter2(Context context, List<MagazineContentItem> contentItems) {
			this.context = context;
			this.contentItems = contentItems;

			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			this.screenWidth = metrics.widthPixels;

			maxImageWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 32);
		}





		public void setData(List<MagazineContentItem> contentItems) {
			this.contentItems = contentItems;
			// Marks the last item as current; an empty list leaves -1, which getCurrPosition
			// reports as 0.
			currentPosition = this.contentItems.size() - 1;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contentItems == null ? 0 : contentItems.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View v = convertView;
			final int type = getItemViewType(position);
			// A recycled view is reused as is; the list hands back one of the same type because
			// getItemViewType returns the item's type.
			if(convertView == null) {
				switch (type) {
					case 0: // text
						v = inflater.inflate(R.layout.item_magazine_text, null);
						break;
					case 1: // picture
						v = inflater.inflate(R.layout.item_magazine_picture, null);
						break;
					case 2: // link
						v = inflater.inflate(R.layout.item_magazine_link, null);
						break;
				}

			}
			ViewHolder holder = ViewHolder.getViewHolder(v);
			final MagazineContentItem contentItem = contentItems.get(position);
			// Overwrites the item's id with its current list position on every bind.
			contentItem.setId(position);
			switch (type) {
				case 0:
					EditText edtContent = holder.getEditText(R.id.et_text);
					edtContent.setEnabled(false);
					// Doubles every line break, so "a\nb" shows as "a\n\nb"; the field is disabled
					// so it only displays.
					edtContent.setText(contentItem.getText().replaceAll("\n","\n\n"));
					break;
				case 1:


					final ImageView ivIcon = holder.getImageView(R.id.iv_picture);
					final ImageView ivGifFlag = holder.getImageView(R.id.iv_gif_falg);
					final WebView ivGifFlag2 = holder.getWebView(R.id.iv_web_view);
					final View v_delete = holder.getView(R.id.v_delete);
					// Hidden in every picture row, so the delete control never shows here.
					v_delete.setVisibility(View.GONE);


					bindImageItem(ivIcon, contentItem, ivGifFlag, ivGifFlag2);
					break;
				case 2:
					bindLinkItem(holder, contentItem);
					break;
			}

			return v;
		}


	private void bindLinkItem(ViewHolder holder, final MagazineContentItem contentItem) {
		holder.getView(R.id.v_delete).setVisibility(View.GONE);

		holder.getView(R.id.lay_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = null;
				// Magazine URLs open MagazineBrowseActivity with only the number taken from the
				// URL as "id"; every other URL carries "url" and "title" extras.
				if (UrlUtils.ifGotoMagzine(contentItem.getUrl())) {
					intent = new Intent(context, MagazineBrowseActivity.class);
					intent.putExtra("id",UrlUtils.getNumFromUrl(contentItem.getUrl()));

				} else {
					// URLs containing either of these substrings open WebPageActivity; the rest go
					// to WebPagePlayer when the link type is "1" and to WebPageNoneJsActivity
					// otherwise.
					if(contentItem.getUrl().contains("chaonengbu")|| contentItem.getUrl().contains("torbero")){


							intent = new Intent(context, WebPageActivity.class);


					}else {
						if (contentItem.getLinkType().equals("1")) {
							intent = new Intent(context, WebPagePlayer.class);
						}else {
							intent = new Intent(context, WebPageNoneJsActivity.class);
						}
					}
					intent.putExtra("url",contentItem.getUrl());
					String title = contentItem.getTitle();
					// An empty title falls back to the URL, the same rule the card's visible title
					// uses below.
					if (TextUtils.isEmpty(title)) {
						title = contentItem.getUrl();
					}
					intent.putExtra("title", title);

				}
				context.startActivity(intent);
			}
		});

		String title =  contentItem.getTitle();
		if (TextUtils.isEmpty(title)) {
			title = contentItem.getUrl();
		}
		holder.getTextView(R.id.tv_title).setText(title);

		ImageLoader2.showWithCenterCrop(context, contentItem.getPic(), holder.getImageView(R.id.riv_link_icon));

	}
	private void bindImageItem(ImageView ivIcon, final MagazineContentItem contentItem,
							   ImageView ivGifFlag, WebView ivGifFlag2) {
		// Read before resizing, so the tall-picture check below uses the item's original height. A
		// rebind reads the height kept at the first bind, since the item's own is scaled by then.
		if (!contentItem.isResizeImage()) {
			// Recorded only on the first bind, since isResizeImage turns true further down and the
			// item's height is then replaced.
			originalHeights.put(contentItem, contentItem.getHeight());
		}
		// Items that arrive already marked resized were never recorded, so their current height
		// stands in.
		final int temp_height = originalHeights.containsKey(contentItem) ? originalHeights.get(contentItem) : contentItem.getHeight();
		// Clears whatever a recycled view last showed before the new picture loads.
		ivIcon.setImageDrawable(null);

				if (contentItem.getImagePos() == -1) {
					// Each picture gets its number once, in the order pictures are first bound, so
					// rebinding keeps the same imagePos.
					contentItem.setImagePos(imagePosCounter++);
				}

				ViewGroup.LayoutParams params =  ivIcon.getLayoutParams();

		if (!contentItem.isResizeImage()) {

			int width = contentItem.getWidth();
			int temp = width;
			int height = contentItem.getHeight();


			if (width == 0 || height == 0) {
				if (defaultWidth == 0 || defaultHeight == 0) {

					defaultWidth = maxImageWidth;
					// Dividing by 0.6666667 makes the fallback 1.5 times as tall as wide: a
					// maxImageWidth of 1000 gives 1000 by 1500.
					defaultHeight = (int)(defaultWidth * 1.0f / 0.6666667f);

				}
				width = defaultWidth;
				height = defaultHeight;
			}else{
				// Wider pictures shrink and narrower ones grow to maxImageWidth, height scaled by
				// the same factor: with a max of 1000, 2000 by 1000 becomes 1000 by 500 and 500 by
				// 300 becomes 1000 by 600; a picture already at maxImageWidth keeps its size.
				if (width > maxImageWidth) {
					width = maxImageWidth;
					height = (int)(height * 1.0f / (temp * 1.0f / maxImageWidth));


				} else	if (width < maxImageWidth) {

					width = maxImageWidth;
					height = (int)(height * (maxImageWidth * 1.0f / temp));
				}
			}


			contentItem.setWidth(width);
			contentItem.setHeight(height);

			// From here the item holds scaled dimensions, so later binds skip straight to applying
			// them.
			contentItem.setResizeImage(true);
		}
					params.width = contentItem.getWidth();
					params.height = contentItem.getHeight();
		            // Reset first because a recycled row may still show it from an earlier GIF.
		            ivGifFlag.setVisibility(View.GONE);



             			// very tall images are shown in a web view instead
             			if (temp_height > 4096) {
						// The check uses the unscaled height, so a picture 5000 pixels tall lands
						// here whatever its scaled size; the web view loads the item's URL
						// directly.
						ivIcon.setVisibility(View.GONE);
						ivGifFlag2.setVisibility(View.VISIBLE);
						ivGifFlag2.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						ivGifFlag2.getSettings().setLoadWithOverviewMode(true);
						ivGifFlag2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
						ivGifFlag2.getSettings().setDomStorageEnabled(true);
						ivGifFlag2.getSettings().setAppCacheEnabled(true);
						ivGifFlag2.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
						ivGifFlag2.getSettings().setUseWideViewPort(true);
						ivGifFlag2.getSettings().setLoadWithOverviewMode(true);
						ivGifFlag2.loadUrl(contentItem.getUrl());



					}else {
						ivIcon.setLayoutParams(params);
						ivIcon.setVisibility(View.VISIBLE);
						// Hides a web view left visible when this recycled row last showed a tall
						// picture.
						ivGifFlag2.setVisibility(View.GONE);

						try {
						    if (contentItem.isGif()) {
						        ivGifFlag.setVisibility(View.VISIBLE);
						    }

						    ImageLoader2.showWithGifAsBitmap(context, contentItem.getUrl(), ivIcon);
						} catch (Exception e) {

						}
					}


		// The tap reads imagePos at that moment, which is the number assigned on first bind.
		ivIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Posts a ViewTag with 118 and this picture's imagePos through EventBus.getDefault().
				EventBus.getDefault().post(new ViewTag(118, contentItem.getImagePos()));
			}
		});
	}


	/**
	 * Static and independent of the adapter: opens the default EGL display, reads
	 * EGL_MAX_PBUFFER_WIDTH from each config and terminates the display before returning, so a
	 * device whose largest value is 1024 still gets 2048.
	 */
	public static int getMaxTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // Initialise
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        // Query how many configurations are available
        int[] totalConfigurations = new int[1];
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        // Query actual list configurations
        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(display,configurationsList, totalConfigurations[0],totalConfigurations);

        int[] textureSize = new int[1];
        int maximumTextureSize = 0;

        // Iterate through all the configurations to find the largest pbuffer width
        for (int i = 0; i < totalConfigurations[0]; i++) {
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);

            // Keep track of the maximum texture size
            if (maximumTextureSize < textureSize[0])
                maximumTextureSize = textureSize[0];
        }

        // Release
        egl.eglTerminate(display);

        // Return largest size found, at least 2048
        return Math.max(maximumTextureSize, 2048);
    }


	/**
	 * Item types must lie from 0 to 9 for the list's view recycling; getView inflates layouts only
	 * for 0, 1 and 2.
	 */
	public int getViewTypeCount() {
		return 10;
	}

	@Override
	public int getItemViewType(int position) {
		// The item's own type field is the view type, so items of the same type share recycled
		// views.
		return contentItems.get(position).getType();
	}

    @Override
    public void onClick(View v) {


    }

}
