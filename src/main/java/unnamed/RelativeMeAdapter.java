/*
 * Shows RelativeMe notifications in a load-more list, using an image row layout for picture
 * entries and a text row layout for the rest. The static layoutMap pairs view type 1 with the
 * image layout and type 2 with the text layout, and getRealItemType picks the type from isIs_pic.
 * convert fills in the sender's avatar, superscript image, name, alias and time, and sets the
 * content line according to the notification type. It then puts the logo content into either the
 * picture view or the text view. Tapping the avatar opens PersonalActivity for the sender.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.entity.RelativeMe;
import com.torbero.sp.views.PublicIconView;
import com.torbero.sp.views.RoundCornerImageView;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;

public class RelativeMeAdapter extends LoadMoreAdapter2<RelativeMe> {
    /**
     * The keys must match the values getRealItemType returns, 1 for picture entries and 2
     * otherwise.
     */
    static SparseIntArray layoutMap = new SparseIntArray();
    static {
        layoutMap.put(1, R.layout.item_relative_me_image);
        layoutMap.put(2, R.layout.item_relative_me_text);
    }
    private Activity activity;

    public RelativeMeAdapter(Activity mActivity) {
        super(mActivity, layoutMap);
        this.activity = mActivity;
    }

    @Override
    protected int getRealItemType(int position) {
        // Reads from datas, the list held by LoadMoreAdapter2, at the same position being bound.
        return datas.get(position).isIs_pic() ? 1 : 2;
    }

    @Override
    protected void convert(final ViewHolder holder, final RelativeMe relativeMe, int position) {
        if (relativeMe != null) {
            PublicIconView item_icon = holder.getPublicIconView(R.id.item_icon);
            TextView item_name = holder.getTextView(R.id.item_name);
            TextView item_position = holder.getTextView(R.id.item_position);
            TextView item_content = holder.getTextView(R.id.item_content);
            TextView item_content_text = null;
            TextView item_time = holder.getTextView(R.id.item_time);
            RoundCornerImageView item_content_image = null;
            // Only the view that belongs to the chosen layout is looked up. The other stays null
            // and is never touched below, because the same isIs_pic test picks the branch again.
            if (relativeMe.isIs_pic()) {
                try {
                    item_content_image = (RoundCornerImageView) holder.getView(R.id.item_content_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    item_content_text = holder.getTextView(R.id.item_content_text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Type 1 shows a fixed text, type 2 shows +1 beside the public_love_on drawable sized
            // 20 dp square, and any other type shows the entry's own content. The first and last
            // branches clear compound drawables, so a recycled row that showed type 2 loses its
            // drawable.
            if ("1".equals(relativeMe.getType())) {
                item_content.setText("有人@你");
                item_content.setCompoundDrawables(null, null, null, null);
            } else if ("2".equals(relativeMe.getType())) {
                Drawable drawableLeft = activity.getResources().getDrawable(
                        R.drawable.public_love_on);
                drawableLeft.setBounds(0, 0, ScreenUtils.dip2px(activity, 20.0F), ScreenUtils.dip2px(activity, 20.0F));
                item_content.setCompoundDrawables(drawableLeft, null, null, null);
                item_content.setCompoundDrawablePadding(10);
                item_content.setText("+1");
            } else {
                item_content.setCompoundDrawables(null, null, null, null);
                item_content.setText(relativeMe.getContent());
            }
            item_name.setText(relativeMe.getFrom_user().getUsername());
            item_position.setText(relativeMe.getFrom_user().getAlias_name());
            item_time.setText(relativeMe.getTime());
            // The listener is replaced on each bind, so it refers to the entry now in the row;
            // without a data connection only a toast appears.
            item_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!NetworkUtils.dataConnected(activity)) {
                        ToastUtils.showShortToast(activity, R.string.no_network);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("user_flag", relativeMe.getFrom_user());
                    ActivityTransitions.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, arg0);
                }
            });
            ImageLoader2.showWithCenterCrop(activity, relativeMe.getFrom_user().getHead_pic(),

                    item_icon.getIconView());
            ImageLoader2.showWithNoPlaceHolder(activity, relativeMe.getFrom_user().getSupercript(), item_icon.getSubscriptView());


            if (relativeMe.isIs_pic()) {
                ImageLoader2.showWithCenterCrop(activity, relativeMe.getLogo_content(), item_content_image);
            } else {
                item_content_text.setText(relativeMe.getLogo_content());
            }
        }
    }
}
