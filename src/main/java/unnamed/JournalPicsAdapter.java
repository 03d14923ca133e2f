/*
 * Lays out the pictures of one journal as square grid cells and opens a full-screen preview when a
 * loaded picture is tapped. The constructor takes the image list from the journal and sizes the
 * cells so that the given number of columns, with 2dp gaps between them, fills the screen width.
 * For each real picture, getView starts an image load whose listener marks that position as loaded
 * in the shared loadedStates array. The click handler checks that array before launching
 * PreviewPictureActivity. getCount pads some picture counts with empty cells, which can optionally
 * open the journal's detail page.
 */
package unnamed;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.PreviewPictureActivity;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

public class JournalPicsAdapter extends BaseAdapter {

    private List<ImageInfo> imageInfos;
    private LayoutInflater inflater;
    private ContentOrJournal contentOrJournal;
    private int itemWidth;
    private int numColumns;
    private Activity activity;
    private int imageCount;
    /**
     * Per-position flag that JournalImageLoadListener sets to true once the picture is ready. A
     * missing key reads as false, so taps on pictures that have not loaded do nothing.
     */
    private SparseBooleanArray loadedStates;
    /**
     * When true, the padding cells past the last picture open the detail page on tap.
     */
    private boolean useEmptySpace;
    public JournalPicsAdapter(Activity context, ContentOrJournal item, int numColumnsi, boolean isUseEmptySpace) {
        this.activity = context;
        this.contentOrJournal = item;
        this.inflater = LayoutInflater.from(context);
        this.imageInfos = item.journal.getImageInfos();
        this.useEmptySpace = isUseEmptySpace;
        this.imageCount = imageInfos.size();
        // This is the width left after removing the (numColumns - 1) gaps of 2dp. For example, a
        // 1080px screen with 3 columns and 2dp = 6px gives 1080 - 12 = 1068, so each cell is 1068
        // / 3 = 356px square.
        int screenWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 2) * (numColumnsi - 1);

        this.itemWidth = screenWidth / numColumnsi;
        this.loadedStates = new SparseBooleanArray(imageInfos.size());
    }

    @Override
    public int getCount() {
        // Pads 5 pictures to 6 cells, and 7 or 8 pictures to 9, so the last row is full; any other
        // count is shown as is. Positions at or beyond the picture count are these empty cells.
        return imageInfos == null ? 0 : (imageCount == 5 ? 6 : (imageCount == 7 || imageCount == 8 ? 9 : imageCount));
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions below the picture count, since padding cells have no entry.
        return imageInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JournalPicHolder viewHolder;
        // A new row is inflated on every call and convertView is not used, so each cell gets a
        // fresh holder and fresh listeners.
        convertView = inflater.inflate(R.layout.item_journalpics_adapter, null);
        viewHolder = new JournalPicHolder();
        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.rciv);
        viewHolder.gifFlagView = (ImageView) convertView.findViewById(R.id.iv_gif_falg);
        viewHolder.imageView.setImageDrawable(null);
        // Each cell is itemWidth on both sides, whatever the picture's own size.
        AbsListView.LayoutParams layoutParamsContent = new AbsListView.LayoutParams(itemWidth, itemWidth);
        convertView.setLayoutParams(layoutParamsContent);
        viewHolder.gifFlagView.setVisibility(View.GONE);
        // Positions below the picture count show an image; the rest are padding cells.
        if (position < imageInfos.size()) {
            // The loaded flag is reset to false only when the position equals the number of
            // children already in the parent, that is, when the cell is being added in order,
            // before the new load starts.
            if (parent.getChildCount() == position) {
                loadedStates.put(position, false);
            }
            final ImageInfo imageInfo = imageInfos.get(position);
            // The position is stored on the image view so the click handler can read which picture
            // was tapped.
            viewHolder.imageView.setTag(R.id.tag_first, position);
            if (imageInfo.isGif()) {
                viewHolder.gifFlagView.setVisibility(View.VISIBLE);
            }
            ImageLoader2.showWithGifAsBitmap(parent.getContext(), imageInfo.getShow_url(), viewHolder.imageView, new JournalImageLoadListener(position));

            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.dataConnected(activity)){
                        ToastUtils.showShortToast(activity, R.string.no_network);
                        return;
                    }


                    // Reads back the tag set at bind time. Padding cells never get this listener,
                    // so the tag is always present here.
                    int temp = (Integer) v.getTag(R.id.tag_first);
                    // only open the preview once the image has finished loading
                    if (loadedStates.get(temp)) {

                        // The thumbnail's screen position and size go in the "anim_data" bundle so
                        // the preview can start its animation from where the thumbnail sits.
                        int[] location = new int[2];
                        viewHolder.imageView.getLocationOnScreen(location);
                        Bundle anim = new Bundle();
                        anim.putInt("INTENT_IMAGE_X_TAG", location[0]);
                        anim.putInt("INTENT_IMAGE_Y_TAG", location[1]);
                        anim.putInt("INTENT_IMAGE_W_TAG", viewHolder.imageView.getWidth());
                        anim.putInt("INTENT_IMAGE_H_TAG", viewHolder.imageView.getHeight());
                        // The whole picture list is sent along with the tapped index, so the
                        // preview can show every picture of the journal.
                        ArrayList<ImageInfo> imageInfos = (ArrayList) contentOrJournal.journal.getImageInfos();

                        Intent intent = new Intent();
                        intent.setClass(activity, PreviewPictureActivity.class);
                        intent.putExtra("id", contentOrJournal.id);
                        intent.putExtra("images", imageInfos);
                        intent.putExtra("position", temp);
                        intent.putExtra("anim_data", anim);
                        intent.putExtra("type", 2);
                        activity.startActivity(intent);
                        // Passing 0 for both animations turns off the default window transition
                        // and leaves the preview's own animation.
                        activity.overridePendingTransition(0, 0);
                    }
                }
            });
        } else {
            // Without useEmptySpace a padding cell gets no click listener and stays inert.
            if (useEmptySpace) {
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.dataConnected(activity)) {
                            ToastUtils.showShortToast(activity, R.string.no_network);
                            return;
                        }

                        Intent intent = new Intent(activity, ContentOrJournalDetailActivity.class);
                        intent.putExtra("json_str", contentOrJournal.json);
                        intent.putExtra("type", contentOrJournal.type);
                        intent.putExtra("id", contentOrJournal.id);
                        intent.putExtra("position", contentOrJournal.position);
                        activity.startActivity(intent);
                    }
                });
            }
        }
        return convertView;
    }

    class JournalPicHolder {
        private ImageView imageView;
        private ImageView gifFlagView;
    }

    class JournalImageLoadListener implements RequestListener {
        private int position;

        public JournalImageLoadListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            // Returning false leaves failure handling to Glide. The flag stays false, so that
            // picture cannot be previewed.
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Marks the picture as ready. Returning false lets Glide go on to set the image on the
            // target as usual.
            loadedStates.delete(position);
            loadedStates.put(position, true);
            return false;
        }
    }
}
