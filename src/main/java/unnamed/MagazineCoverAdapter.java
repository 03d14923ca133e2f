/*
 * Lists magazine covers, each row showing a cover image and a title. In my-group mode the first
 * row is a fixed background picture with its title hidden. When more pages exist, binding the last
 * row calls the footer listener so the caller can load the next page through setData. Cover tiles
 * are sized in the holder from the screen width, once per inflated row.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.entity.MagazineCover;
import com.torbero.superpower.R;

import java.util.List;

public class MagazineCoverAdapter extends BaseAdapter{
    private Context context;
    private List<MagazineCover> covers;
    private LayoutInflater inflater;
    private boolean hasNextPage;

    /**
     * Holds whichever holder getView touched last; it is reassigned on every call.
     */
    MagazineCoverHolder currentHolder = null;
    private boolean isMyGroup;

    public MagazineCoverAdapter(Activity context, boolean isMyGroup) {
        this.context = context;
        this.isMyGroup = isMyGroup;
        inflater = LayoutInflater.from(context);
    }


    public void setData(List<MagazineCover> magazine_cover_all, boolean havaNext) {
        covers = magazine_cover_all;
        hasNextPage = havaNext;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return covers == null ? 0 : covers.size();
    }

    @Override
    public Object getItem(int position) {
        return covers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_more_magezine_list, null);
            currentHolder = new MagazineCoverHolder(convertView);
            convertView.setTag(currentHolder);
        }else{
            currentHolder = (MagazineCoverHolder) convertView.getTag();
        }


        // Position 0 still counts a cover in the list, but in my-group mode that cover is never
        // read.
        if(isMyGroup && position==0){

            currentHolder.coverImage.setImageResource(R.drawable.club_magazine_background);
             // INVISIBLE keeps the title's space, so this row stays as tall as the others.
             currentHolder.titleView.setVisibility(View.INVISIBLE);

        }else{
            // Needed because a recycled row may come from position 0 with its title hidden.
            currentHolder.titleView.setVisibility(View.VISIBLE);
            MagazineCover magazineCover = covers.get(position);
            ImageLoader2.showWithCenterCrop(context, magazineCover.getCover(), currentHolder.coverImage);
            currentHolder.titleView.setText(magazineCover.getTitle());

        }


        // Fires every time the last row is bound while hasNextPage is true, so the listener may be
        // called more than once before setData brings the next page.
        if (hasNextPage && position == getCount() - 1 && footerListener != null) {
            footerListener.onFooterVisible();
        }
        return convertView;
    }

    static class MagazineCoverHolder {
        int coverWidth;

        int coverHeight;
        ImageView coverImage;
        TextView titleView;

        public MagazineCoverHolder(View parent) {
            // A third of the screen width less ScreenUtils.dip2px(20), with integer division; a
            // 1080 screen with dip2px returning 60 gives 340.
            coverWidth = (ScreenUtils.getScreenWidth(parent
                    .getContext())- ScreenUtils.dip2px(
                    parent.getContext(), 20)) / 3;

            // Height keeps a 7:10 width-to-height ratio: 340 wide gives 3400 / 7 = 485.
            coverHeight = coverWidth*10/7;

            coverImage = (ImageView) parent.findViewById(R.id.iv_magazine_cover);
            titleView = (TextView) parent.findViewById(R.id.tv_magazine_name);

            android.view.ViewGroup.LayoutParams magazine_cover_lp = coverImage.getLayoutParams();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(coverWidth, coverHeight);
            magazine_cover_lp.width = coverWidth;
            magazine_cover_lp.height = coverHeight;
            coverImage.setLayoutParams(magazine_cover_lp);
        }
    }




    public interface FooterVisibleListener{
        void onFooterVisible();
    }
    private FooterVisibleListener footerListener;

    public void setFooterVisibleListener(FooterVisibleListener footerVisibleListener){
        this.footerListener = footerVisibleListener;
    }
}
