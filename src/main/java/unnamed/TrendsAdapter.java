/*
 * Binds activity-feed entries into dynamic_item rows for a paged list, reshaping each row by
 * info.type. Types 1 to 8 choose the headline prefix, which text views show, whether the text
 * block is vertically centred, and its top padding. After the switch, type 1 shows its picture in
 * the round PublicIconView and every other type in a plain ImageView; type 4 gets a larger size
 * computed in the constructor. Each row's content view stores the entry and both image views as
 * tags, so one shared click listener can pass all three to the registered TrendsCheckListener.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.entity.TrendsInfo;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

public class TrendsAdapter extends LoadMoreAdapter2<TrendsInfo> {
    private Activity context5;
    private int smallPadding;
    private int blockHeight;
    private int largeImageSize;
    private int imageSize;
    private int smallMargin;
    private int largeMargin;

    /**
     * Converts the dp sizes to pixels and derives the image sizes from screen height once, here,
     * so each bind only applies them.
     */
    public TrendsAdapter(Activity context5) {
        super(context5, R.layout.dynamic_item);
        this.context5 = context5;
        smallPadding = ScreenUtils.dip2px(context5, 15);
        // blockHeight is a fifth of the screen height and largeImageSize two thirds of that. On a
        // 1920px-tall screen, 1920 / 5 = 384 and 384 * 2 / 3 = 256; multiplying before dividing
        // keeps integer truncation to a single step.
        blockHeight = ScreenUtils.getScreenHeight(context5) / 5;
        largeImageSize = blockHeight * 2 / 3;
        imageSize = ScreenUtils.dip2px(context5, 65);
        smallMargin = ScreenUtils.dip2px(context5, 25);
        largeMargin = ScreenUtils.dip2px(context5, 55);
    }

    @Override
    protected void convert(ViewHolder holder, TrendsInfo info, int position) {
        LinearLayout ll_content = (LinearLayout) holder.getView(R.id.ll_content);
        TextView title = holder.getTextView(R.id.tv_state);
        TextView theme = holder.getTextView(R.id.tv_theme);
        TextView intro = holder.getTextView(R.id.tv_intro);
        TextView from = holder.getTextView(R.id.tv_from);
        ImageView iv = holder.getImageView(R.id.iv_trends);
        PublicIconView cv = (PublicIconView) holder.getView(R.id.iv_avatar);
        TextView time = holder.getTextView(R.id.tv_time);
        TextView comment = holder.getTextView(R.id.tv_comment);
        LinearLayout textZone=(LinearLayout) holder.getView(R.id.text_zone);

        // A null entry skips all binding, so a recycled row keeps what it last showed.
        if (info != null) {
            int type = info.type;
            // Stays null for any type outside 1 to 8, in which case the headline is set to null.
            String prefix = null;
            // Rows are recycled, so each case resets the visibility and text of the views it
            // depends on. Any view a case does not touch keeps whatever the previous entry in that
            // row left there.
            switch (type) {
                case 1: // 关注
                    // Types 1 and 2 share one layout: the title is appended to the prefix after a
                    // space, intro becomes the main line, and the secondary line shows the fixed
                    // signature label.
                    prefix = SuperPowerApplication.getInstance().getString(R.string.has_followed) + " " + info.title;
                    from.setVisibility(View.GONE);
                    theme.setText(info.intro);
                    intro.setVisibility(View.VISIBLE);
                    intro.setText(R.string.signature);
                    comment.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) textZone.getLayoutParams();
                    // This centres the text block vertically in the row.
                    lp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                    // The params are set back on the view after the rule change, so the layout is
                    // requested again with the edited rule.
                    textZone.setLayoutParams(lp);
                    textZone.setPadding(0,smallPadding,0,0);
                    break;
                case 2: // 浏览
                    prefix = SuperPowerApplication.getInstance().getString(R.string.has_looked) + " " + info.title;
                    from.setVisibility(View.GONE);
                    theme.setText(info.intro);
                    intro.setVisibility(View.VISIBLE);
                    intro.setText(R.string.signature);
                    comment.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp2= (RelativeLayout.LayoutParams) textZone.getLayoutParams();
                    lp2.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                    textZone.setLayoutParams(lp2);
                    textZone.setPadding(0,smallPadding,0,0);
                    break;
                case 3: // 添加
                    prefix = SuperPowerApplication.getInstance().getString(R.string.has_added);
                    // The prefix gets one fixed suffix when the attached item's type is 4 and
                    // another for any other value. With no attached item, the prefix stays bare.
                    if (info.si != null) {
                        int i = info.si.type;
                        if (i == 4) {
                            prefix = prefix + "海报";
                        } else {
                            prefix = prefix + "日常";
                        }
                    }
                    from.setVisibility(View.GONE);
                    comment.setVisibility(View.GONE);
                    intro.setVisibility(View.GONE);
                    intro.setText("");
                    // The main line prefers the attached item's title and falls back to its
                    // content when the title is null or empty. It is cleared when there is no
                    // attached item.
                    if (info.si != null) {
                        if (!TextUtils.isEmpty(info.si.title)) {
                            theme.setText(info.si.title);
                        } else {
                            theme.setText(info.si.content);
                        }
                    } else {
                        theme.setText("");
                    }
                    RelativeLayout.LayoutParams lp3= (RelativeLayout.LayoutParams) textZone.getLayoutParams();
                    // RelativeLayout.removeRule exists only from API 17. On older versions, adding
                    // the rule with subject 0 drops the vertical centring that types 1, 2, 6 or 8
                    // may have left on a recycled row.
                    if(Build.VERSION.SDK_INT>=17){
                        lp3.removeRule(RelativeLayout.CENTER_VERTICAL);
                    }else{
                        lp3.addRule(RelativeLayout.CENTER_VERTICAL,0);
                    }
                    textZone.setLayoutParams(lp3);
                    // Types 3, 5 and 7 use the 25dp top padding, types 1, 2 and 4 the 15dp one,
                    // and types 6 and 8 the 55dp one.
                    textZone.setPadding(0,smallMargin,0,0);
                    break;
                case 4: // 采集
                    prefix = SuperPowerApplication.getInstance().getString(R.string.has_collected);
                    from.setVisibility(View.GONE);
                    theme.setText(info.title);
                    intro.setVisibility(View.VISIBLE);
                    intro.setText(info.intro);
                    comment.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp4=(RelativeLayout.LayoutParams) textZone.getLayoutParams();
                    if(Build.VERSION.SDK_INT>=17){
                        lp4.removeRule(RelativeLayout.CENTER_VERTICAL);
                    }else{
                        lp4.addRule(RelativeLayout.CENTER_VERTICAL,0);
                    }
                    textZone.setLayoutParams(lp4);
                    textZone.setPadding(0,smallPadding,0,0);
                    break;
                case 5: // 点赞
                    prefix = SuperPowerApplication.getInstance().getString(R.string.has_liked);
                    from.setVisibility(View.VISIBLE);
                    theme.setText(info.title);
                    // from_journal is a format string filled with info.journal.
                    from.setText(context5.getString(R.string.from_journal,info.journal));
                    comment.setVisibility(View.GONE);
                    intro.setText("");
                    RelativeLayout.LayoutParams lp5=(RelativeLayout.LayoutParams) textZone.getLayoutParams();
                    if(Build.VERSION.SDK_INT>=17){
                        lp5.removeRule(RelativeLayout.CENTER_VERTICAL);
                    }else{
                        lp5.addRule(RelativeLayout.CENTER_VERTICAL,0);
                    }
                    textZone.setLayoutParams(lp5);
                    textZone.setPadding(0,smallMargin,0,0);
                    break;
                // Types 6 and 8 show the comment text and keep the text block centred with the
                // largest top padding. Type 6 also shows the source journal line, while type 8
                // hides it.
                case 6: // 评论
                    prefix = SuperPowerApplication.getInstance().getString(R.string.has_comment);
                    from.setVisibility(View.VISIBLE);
                    from.setText(context5.getString(R.string.from_journal,info.journal));
                    comment.setVisibility(View.VISIBLE);
                    comment.setText(info.comment);
                    intro.setVisibility(View.VISIBLE);
                    intro.setText("");
                    theme.setVisibility(View.VISIBLE);
                    theme.setText(info.title);
                    RelativeLayout.LayoutParams lp6=(RelativeLayout.LayoutParams) textZone.getLayoutParams();
                    lp6.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                    textZone.setLayoutParams(lp6);
                    textZone.setPadding(0,largeMargin,0,0);
                    Log.d("baidu", "comment title:" + info.title);
                    break;
                case 7: // 点赞盒子
                    prefix = SuperPowerApplication.getInstance().getString(R.string.like_box);
                    if (info.si != null) {
                        int i = info.si.type;
                        if (i == 4) {
                            prefix = prefix + "海报";
                        } else {
                            prefix = prefix + "日常";
                        }
                    }
                    theme.setText(info.title);
                    from.setText("");
                    comment.setVisibility(View.GONE);
                    intro.setText("");
                    RelativeLayout.LayoutParams lp7=(RelativeLayout.LayoutParams) textZone.getLayoutParams();
                    if(Build.VERSION.SDK_INT>=17){
                        lp7.removeRule(RelativeLayout.CENTER_VERTICAL);
                    }else{
                        lp7.addRule(RelativeLayout.CENTER_VERTICAL,0);
                    }
                    textZone.setLayoutParams(lp7);
                    textZone.setPadding(0,smallMargin,0,0);
                    break;
                case 8: // 评论盒子
                    prefix = SuperPowerApplication.getInstance().getString(R.string.comment_box);
                    if (info.si != null) {
                        int i = info.si.type;
                        if (i == 4) {
                            prefix = prefix + "海报";
                        } else {
                            prefix = prefix + "日常";
                        }
                    }
                    from.setVisibility(View.GONE);
                    from.setText("");
                    comment.setVisibility(View.VISIBLE);
                    comment.setText(info.comment);
                    intro.setVisibility(View.VISIBLE);
                    intro.setText("");
                    theme.setVisibility(View.VISIBLE);
                    theme.setText(info.title);
                    RelativeLayout.LayoutParams lp8= (RelativeLayout.LayoutParams) textZone.getLayoutParams();
                    lp8.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                    textZone.setLayoutParams(lp8);
                    textZone.setPadding(0,largeMargin,0,0);
                    break;
                default:
                    break;
            }
            title.setText(prefix);
            time.setText(info.time);
            // Only type 1 uses the round icon view. Every other type, including unknown ones,
            // hides it and shows the picture in the plain ImageView instead.
            if (type == 1) {
                cv.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                ImageLoader2.showWithCenterCrop(context5, info.picUrl, cv.getIconView());
            } else {
                cv.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                ImageLoader2.showWithGifAsBitmap(context5, info.picUrl, iv);
                // Type 4 images are sized largeImageSize by blockHeight, for example 256 by 384 on
                // a 1920px-tall screen; every other image is a 65dp square. Fresh FrameLayout
                // params are set each time, so a recycled view never keeps the other size.
                if (type == 4) {
                    iv.setLayoutParams(new FrameLayout.LayoutParams(largeImageSize, blockHeight));
                } else {
                    iv.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
                }
            }

            // The superscript badge always goes into the round icon view's subscript part, even
            // when that view is hidden for types other than 1.
            ImageLoader2.showWithNoPlaceHolder(context5, info.superscript, cv.getSubscriptView());

            // Both image views travel with the row under separate tag keys, so the listener can
            // hand the receiver both, whichever one the row's type made visible.
            ll_content.setTag(info);
            ll_content.setTag(R.id.tag_first, cv);
            ll_content.setTag(R.id.tag_second, iv);
            ll_content.setOnClickListener(itemClickListener);
        }
    }
    /**
     * Shared by all rows. The entry and views are read from the clicked view's tags at click time,
     * and clicks are ignored until a listener is set.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkListener != null) {
                TrendsInfo info = (TrendsInfo) v.getTag();
                View v1 = (View) v.getTag(R.id.tag_first);
                View v2 = (View) v.getTag(R.id.tag_second);
                checkListener.onCheckListener(info, v1, v2);
            }
        }
    };

    public interface TrendsCheckListener {
        void onCheckListener(TrendsInfo info, View v1, View v2);
    }
    private TrendsCheckListener checkListener;

    public void setOnItemCheckListener(TrendsCheckListener mOnItemCheckListener) {
        this.checkListener = mOnItemCheckListener;
    }
}
