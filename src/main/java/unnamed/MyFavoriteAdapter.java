/*
 * Shows favorite items through the LoadMoreAdapter2 base, sizing each cover from the screen width
 * and loading it over a default image. Each row also shows a title, intro, update time, like count
 * and an update marker. Each bound row's content view carries the item and its position in tags,
 * which two shared listeners read to forward clicks and long presses. Those go to the callbacks
 * set by setOnItemCheckedListener and setOnDeleteFavItemListener.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.entity.MyFavDataInfo;
import com.torbero.superpower.R;

public class MyFavoriteAdapter extends LoadMoreAdapter2<MyFavDataInfo> {
    private Activity activity;
    private OnDeleteFavItemListener deleteListener;
    /**
     * Holds the params of the icon bound most recently; it is only used inside convert.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Read once in the constructor; cover sizes are derived from it.
     */
    private int screenWidth = 0;
    private OnItemCheckedListener itemCheckedListener;

    public interface OnDeleteFavItemListener {
        public void onDeleteRelateItem(int position, MyFavDataInfo mfdi);
    }

    public interface OnItemCheckedListener {
        public void onItemChecked(int position, MyFavDataInfo mfdi);
    }

    public MyFavoriteAdapter(Activity context) {
        super(context, R.layout.layout_temp);
        this.activity = context;
        // inflater is not declared in this class, so this assigns a field inherited from the base.
        inflater = LayoutInflater.from(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    /**
     * Both shared listeners read the position from tag_first and the item from the default tag, as
     * set in convert. A long press is always consumed, even without a listener.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            int postion = (Integer) view.getTag(R.id.tag_first);
            MyFavDataInfo info = (MyFavDataInfo) view.getTag();
            if (deleteListener != null) {
                deleteListener.onDeleteRelateItem(postion, info);
            }
            return true;
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            MyFavDataInfo data = (MyFavDataInfo) view.getTag();
            int postion = (Integer) view.getTag(R.id.tag_first);
            if (itemCheckedListener != null) {
                itemCheckedListener.onItemChecked(postion, data);
            }

        }
    };

    @Override
    protected void convert(ViewHolder holder, MyFavDataInfo data, int position) {
        RelativeLayout rl_content = (RelativeLayout) holder.getView(R.id.rl_content);
        ImageView icon = holder.getImageView(R.id.iv_material_icon);
        TextView title = holder.getTextView(R.id.tv_material_title);
        TextView intro = holder.getTextView(R.id.tv_material_from_and_date);
        TextView like_num = holder.getTextView(R.id.like_num);
        TextView update_time = holder.getTextView(R.id.update_time);
        ImageView has_update = holder.getImageView(R.id.msg_has_update);
        View delete = holder.getView(R.id.delete);
        // With null data nothing in the row is updated, including its tags and listeners.
        if (data != null) {
            // The cover is a quarter of the screen wide and three eighths tall, a 2:3 portrait; a
            // 1080-pixel screen gives 270 by 405. The multiplication runs before the division, so
            // 1080 * 3 / 8 is exact here.
            layoutParams = (android.widget.RelativeLayout.LayoutParams) icon.getLayoutParams();
            layoutParams.width = screenWidth / 4;
            layoutParams.height = screenWidth * 3 / 8;
            icon.setLayoutParams(layoutParams);

            // Setting the default image first clears the cover that a recycled row was still
            // showing.
            icon.setImageResource(R.drawable.item_default);
            ImageLoader2.showWithGifAsBitmap(activity, data.getCover(), icon);
            title.setText(data.getTitle());
            intro.setText(data.getIntro());
            update_time.setText(data.getUpdate_time() + "更新");
            like_num.setText("收藏人数:" + data.getLike_num());

            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift between items.
            if (data.isHas_update()) {
                has_update.setVisibility(View.VISIBLE);
            } else {
                has_update.setVisibility(View.INVISIBLE);
            }
            // These are the tag keys the shared listeners read, and both are refreshed on each
            // bind.
            rl_content.setTag(data);
            rl_content.setTag(R.id.tag_first, position);
            rl_content.setOnClickListener(clickListener);
            rl_content.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * 长按删除收藏项的监听接口
     */
    public void setOnDeleteFavItemListener(OnDeleteFavItemListener mOnDeleteFavItemListener) {
        this.deleteListener = mOnDeleteFavItemListener;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener mOnItemCheckedListener) {
        this.itemCheckedListener = mOnItemCheckedListener;
    }
}
