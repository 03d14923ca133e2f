/*
 * Binds system-message rows in a load-more list, choosing one of two layouts from each message's
 * new type: 1 for a text notice and 2 for an image-and-text card. For text notices, convert splits
 * the message body on braces and rebuilds it as HTML, with anchor tags whose href is an action
 * keyword. It renders that HTML and swaps every resulting URLSpan for a SysMsgClickableSpan that
 * holds the user, work, journal or daily object from the message, so tapping a link opens the
 * matching screen. Image-and-text cards open a screen chosen by the message's target type and log
 * a StatService event. A tap elsewhere on a text row hands the message to the OnCheckListener
 * registered through setOnCheckListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.Daily;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.Material;
import com.torbero.sp.entity.SysMsgDataInfo;
import com.torbero.sp.views.CircleImageView;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.WebPageActivity;

/**
 * Text rows and their spans use the hosting Activity kept in context4 for colours, toasts and
 * launches, while image-text cards use context.
 */
public class ActivityMessageAdapter extends LoadMoreAdapter2<SysMsgDataInfo> {

    /**
     * Shared by all instances: keys are the new-type values that getRealItemType returns, and
     * values are the row layouts, so every new type in the data needs an entry here.
     */
    static SparseIntArray layoutTypes = new SparseIntArray();

    static {
        layoutTypes.put(1,R.layout.item_system_message);
        layoutTypes.put(2, R.layout.item_sys_msg_image_text);
    }

    /**
     * Built lazily on the first image-text bind and then reused for every card, so each card image
     * gets the same width and height.
     */
    private LinearLayout.LayoutParams imageLayoutParams;
    /**
     * Activity used by the text-row code and by SysMsgClickableSpan for resources, toasts and
     * starting screens.
     */
    private Activity context4;
    /**
     * Null until setOnCheckListener is called; row taps are dropped while it is null.
     */
    private OnCheckListener checkListener;

    /**
     * Passes the layout map up to the base adapter and keeps the Activity for span clicks and
     * colour lookups.
     */
    public ActivityMessageAdapter(Activity context) {
        super(context, layoutTypes);
        context4 = context;
    }

    @Override
    protected int getRealItemType(int position) {
        return datas.get(position).getNewType();
    }

    @Override
    protected void convert(ViewHolder holder, SysMsgDataInfo info, int position) {
        holder.getTextView(R.id.tv_time).setText(info.getTime());
        CircleImageView logoIcon = (CircleImageView) holder.getView(R.id.logo_icon);
        ImageLoader2.showWithGifAsBitmap(context4, info.getIcon(), logoIcon);
        // Type 2 rows are bound entirely by bindImageTextMessage; every other new type falls to
        // the text-notice branch.
        if (info.getNewType() == 2){
            bindImageTextMessage(holder, info);
        } else {
            LinearLayout llContent = holder.getLinearLayout(R.id.ll_content);
            TextView itemMessage = holder.getTextView(R.id.item_message);
            TextView itemMessageNormal = holder.getTextView(R.id.item_message_normal);
            StringBuilder actionText = new StringBuilder();
            // Resets both text views because rows are recycled and the fallback branch below swaps
            // their visibility.
            itemMessage.setVisibility(View.VISIBLE);
            itemMessageNormal.setVisibility(View.GONE);
            if (info != null) {
                String[] strs = null;
                // Each msg_type decides which linked names are spliced into the body and which
                // objects the resulting spans carry.
                if (info.getMsg_type().equals("3")) {
                    // Splits on either brace, so cont "A {1} B" gives ["A ", "1", " B"]: strs[0]
                    // is the text before the placeholder and strs[2] the text after it.
                    strs = info.getCont().split("[{}]");
                    // The sentence is appended once for every element equal to "1"; with no such
                    // element actionText stays empty and the row shows no text.
                    for (int i = 0; i < strs.length; i++) {
                        if (strs[i].equals("1")) {
                            // The href 'journal' later becomes the span action that opens
                            // MagazineBrowseActivity with the journal object.
                            actionText.append(strs[0]).append(" <a style=\"text-decoration:none;\" href='journal'>”" + info.getJournal().getTitle() + "“</a> ").append(strs[2]);
                        }
                    }
                    itemMessage.setText(Html.fromHtml(actionText.toString()));
                    // Setting LinkMovementMethod makes the TextView keep its text as a Spannable,
                    // which the cast below depends on, and routes taps to clickable spans.
                    itemMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    CharSequence text = itemMessage.getText();
                    int ends = text.length();
                    Spannable spannable = (Spannable) itemMessage.getText();
                    // Collects the URLSpans that Html.fromHtml made from the anchors, for their
                    // href and character range.
                    URLSpan[] urlSpans = spannable.getSpans(0, ends, URLSpan.class);

                    // Copies the characters, then drops every span from the copy, so the default
                    // URLSpan behaviour of opening the href as a link is gone and only the custom
                    // spans remain. Ranges are still read from the original spannable.
                    SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
                    stylesBuilder.clearSpans();// should clear old spans
                    for (int urlIndex = 0; urlIndex < urlSpans.length; urlIndex++) {
                        // Colour index 0 and the href as action; the journal object is what this
                        // span reads on click.
                        SysMsgClickableSpan myURLSpan = new SysMsgClickableSpan(0, urlSpans[urlIndex].getURL(), info.getJournal());
                        stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(urlSpans[urlIndex]), spannable.getSpanEnd(urlSpans[urlIndex]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Shows the copy that carries only the custom spans.
                    itemMessage.setText(stylesBuilder);
                } else if (info.getMsg_type().equals("5")) {
                    strs = info.getCont().split("[{}]");
                    for (int i = 0; i < strs.length; i++) {
                        if (strs[i].equals("1")) {
                            actionText.append(strs[0]).append(" <a style=\"text-decoration:none;\" href='username'>@" + info.getFrom_user().getUsername() + "</a> ").append(strs[2]);
                        }
                    }
                    itemMessage.setText(Html.fromHtml(actionText.toString()));
                    itemMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    CharSequence text = itemMessage.getText();
                    int ends = text.length();
                    Spannable spannable = (Spannable) itemMessage.getText();
                    URLSpan[] urlSpans = spannable.getSpans(0, ends, URLSpan.class);

                    SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
                    stylesBuilder.clearSpans();// should clear old spans
                    for (int urlIndex = 0; urlIndex < urlSpans.length; urlIndex++) {
                        SysMsgClickableSpan myURLSpan = new SysMsgClickableSpan(0, urlSpans[urlIndex].getURL(), info.getFrom_user());
                        stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(urlSpans[urlIndex]), spannable.getSpanEnd(urlSpans[urlIndex]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    itemMessage.setText(stylesBuilder);
                } else if (info.getMsg_type().equals("6")) {
                    // Same steps again with a storage link, but the trailing text comes from the
                    // last element rather than strs[2]; for "A {1} B" both are " B".
                    strs = info.getCont().split("[{}]");
                    for (int i = 0; i < strs.length; i++) {
                        if (strs[i].equals("1")) {
                            actionText.append(strs[0]).append(" <a style=\"text-decoration:none;\" href='storage'>”" + info.getStorage().getTitle() + "”</a> ").append(strs[strs.length - 1]);
                        }
                    }
                    itemMessage.setText(Html.fromHtml(actionText.toString()));
                    itemMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    CharSequence text = itemMessage.getText();
                    int ends = text.length();
                    Spannable spannable = (Spannable) itemMessage.getText();
                    URLSpan[] urlSpans = spannable.getSpans(0, ends, URLSpan.class);

                    SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
                    stylesBuilder.clearSpans();// should clear old spans
                    for (int urlIndex = 0; urlIndex < urlSpans.length; urlIndex++) {
                        // Storage object for the span; on click the 'storage' action reads the
                        // span's material field.
                        SysMsgClickableSpan myURLSpan = new SysMsgClickableSpan(0, urlSpans[urlIndex].getURL(), info.getStorage());
                        stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(urlSpans[urlIndex]), spannable.getSpanEnd(urlSpans[urlIndex]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    itemMessage.setText(stylesBuilder);
                } else if (info.getMsg_type().equals("7")) {
                    strs = info.getCont().split("[{}]");
                    for (int i = 0; i < strs.length; i++) {
                        if (strs[i].equals("1")) {
                            actionText.append(strs[0]).append(" <a style=\"text-decoration:none;\" href='username'>@" + info.getFrom_user().getUsername() + "</a> ").append(strs[2]).append(" <a style=\"text-decoration:none;\" href='storage'>”" + info.getStorage().getTitle() + "“</a> ").append(strs[strs.length - 1]);
                        }
                    }
                    itemMessage.setText(Html.fromHtml(actionText.toString()));
                    itemMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    CharSequence text = itemMessage.getText();
                    int ends = text.length();
                    Spannable spannable = (Spannable) itemMessage.getText();
                    URLSpan[] urlSpans = spannable.getSpans(0, ends, URLSpan.class);

                    SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
                    stylesBuilder.clearSpans();// should clear old spans
                    for (int urlIndex = 0; urlIndex < urlSpans.length; urlIndex++) {
                        // Both spans get both objects, and each span's own href decides which one
                        // onClick uses.
                        SysMsgClickableSpan myURLSpan = new SysMsgClickableSpan(0, urlSpans[urlIndex].getURL(), info.getFrom_user(), info.getStorage());
                        stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(urlSpans[urlIndex]), spannable.getSpanEnd(urlSpans[urlIndex]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    itemMessage.setText(stylesBuilder);
                } else if (info.getMsg_type().equals("8")) {
                    strs = info.getCont().split("[{}]");
                    for (int i = 0; i < strs.length; i++) {
                        if (strs[i].equals("1")) {
                            actionText.append(strs[0]).append(" <a style=\"text-decoration:none;\" href='username'>@" + info.getFrom_user().getUsername() + "</a> ").append(strs[2]).append(" <a style=\"text-decoration:none;\" href='journal'>”" + info.getJournal().getTitle() + "“</a> ").append(strs[strs.length - 1]);
                        }
                    }
                    itemMessage.setText(Html.fromHtml(actionText.toString()));
                    itemMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    CharSequence text = itemMessage.getText();
                    int ends = text.length();
                    Spannable spannable = (Spannable) itemMessage.getText();
                    URLSpan[] urlSpans = spannable.getSpans(0, ends, URLSpan.class);

                    SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
                    stylesBuilder.clearSpans();// should clear old spans
                    for (int urlIndex = 0; urlIndex < urlSpans.length; urlIndex++) {
                        SysMsgClickableSpan myURLSpan = new SysMsgClickableSpan(0, urlSpans[urlIndex].getURL(), info.getFrom_user(), info.getJournal());
                        stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(urlSpans[urlIndex]), spannable.getSpanEnd(urlSpans[urlIndex]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    itemMessage.setText(stylesBuilder);
                } else if (info.getMsg_type().equals("11")) {
                    strs = info.getCont().split("[{}]");
                    for (int i = 0; i < strs.length; i++) {
                        if (strs[i].equals("1")) {
                            actionText.append(strs[0]).append(" <a style=\"text-decoration:none;\" href='username'>@" + info.getFrom_user().getUsername() + "</a> ").append(strs[2]).append(" <a style=\"text-decoration:none;\" href='daily'>”" + info.getDaily().getName() + "“</a> ");
                        }
                    }
                    itemMessage.setText(Html.fromHtml(actionText.toString()));
                    itemMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    CharSequence text = itemMessage.getText();
                    int ends = text.length();
                    Spannable spannable = (Spannable) itemMessage.getText();
                    URLSpan[] urlSpans = spannable.getSpans(0, ends, URLSpan.class);

                    SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
                    stylesBuilder.clearSpans();// should clear old spans
                    for (int urlIndex = 0; urlIndex < urlSpans.length; urlIndex++) {
                        // Uses the user-and-daily constructor; the 'daily' action opens
                        // ContentOrJournalDetailActivity with type 2.
                        SysMsgClickableSpan myURLSpan = new SysMsgClickableSpan(0, urlSpans[urlIndex].getURL(), info.getFrom_user(), info.getDaily());
                        stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(urlSpans[urlIndex]), spannable.getSpanEnd(urlSpans[urlIndex]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    itemMessage.setText(stylesBuilder);
                } else if (info.getMsg_type().equals("12")) {
                    strs = info.getCont().split("[{}]");
                    for (int i = 0; i < strs.length; i++) {
                        if (strs[i].equals("1")) {
                            actionText.append(strs[0]).append(" <a style=\"text-decoration:none;\" href='content'>”" + info.getContent().getTitle() + "“</a> ").append(strs[2]);
                        }
                    }
                    itemMessage.setText(Html.fromHtml(actionText.toString()));
                    itemMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    CharSequence text = itemMessage.getText();
                    int ends = text.length();
                    Spannable spannable = (Spannable) itemMessage.getText();
                    URLSpan[] urlSpans = spannable.getSpans(0, ends, URLSpan.class);

                    SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
                    stylesBuilder.clearSpans();// should clear old spans
                    for (int urlIndex = 0; urlIndex < urlSpans.length; urlIndex++) {
                        SysMsgClickableSpan myURLSpan = new SysMsgClickableSpan(0, urlSpans[urlIndex].getURL(), info.getContent());
                        stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(urlSpans[urlIndex]), spannable.getSpanEnd(urlSpans[urlIndex]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    itemMessage.setText(stylesBuilder);
                } else if (info.getMsg_type().equals("13")) {
                    strs = info.getCont().split("[{}]");
                    for (int i = 0; i < strs.length; i++) {
                        if (strs[i].equals("1")) {
                            actionText.append(" <a style=\"text-decoration:none;\" href='username'>@" + info.getFrom_user().getUsername() + "</a> ").append(strs[2]).append(" <a style=\"text-decoration:none;\" href='content'>”" + info.getContent().getTitle() + "“</a> ").append(strs[strs.length - 1]);
                        }
                    }
                    itemMessage.setText(Html.fromHtml(actionText.toString()));
                    itemMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    CharSequence text = itemMessage.getText();
                    int ends = text.length();
                    Spannable spannable = (Spannable) itemMessage.getText();
                    URLSpan[] urlSpans = spannable.getSpans(0, ends, URLSpan.class);

                    SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
                    stylesBuilder.clearSpans();// should clear old spans
                    for (int urlIndex = 0; urlIndex < urlSpans.length; urlIndex++) {
                        SysMsgClickableSpan myURLSpan = new SysMsgClickableSpan(0, urlSpans[urlIndex].getURL(), info.getFrom_user(), info.getContent());
                        stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(urlSpans[urlIndex]), spannable.getSpanEnd(urlSpans[urlIndex]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    itemMessage.setText(stylesBuilder);
                } else {
                    itemMessage.setVisibility(View.GONE);
                    itemMessageNormal.setVisibility(View.VISIBLE);
                    itemMessageNormal.setText(info.getCont());
                }
                ImageLoader2.showWithGifAsBitmap(context4, info.getIcon(), logoIcon);
                // The tag holds the message so the shared itemClickListener can recover it from
                // the tapped view.
                llContent.setTag(info);
                llContent.setOnClickListener(itemClickListener);
            }
        }
    }

    /**
     * Fills the card and sets a click listener that dispatches on to_type; info is final because
     * the anonymous listener captures it.
     */
    private void bindImageTextMessage(ViewHolder holder, final SysMsgDataInfo info) {
        holder.getTextView(R.id.tv_title).setText(info.getTitle());
        ImageView imageView = holder.getImageView(R.id.iv_icon);
        if (imageLayoutParams == null) {
            int width = ScreenUtils.getScreenWidth(context);
            // Height is nine sixteenths of the screen width with integer division; for example, a
            // width of 1080 gives 9720 / 16 = 607.
            int height = width * 9 / 16;
            imageLayoutParams = new LinearLayout.LayoutParams(width, height);
        }
        imageView.setLayoutParams(imageLayoutParams);
        ImageLoader2.showAsBitmapWithCenterCrop(context, info.getPic(), imageView);
        holder.getTextView(R.id.tv_desc).setText(info.getCont());
        holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // to_type 1 only logs the event without navigating, 2 to 7 open a screen through
                // the helpers below, and any other value does nothing.
                switch (info.getTo_type()) {
                    case 1:
                        StatService.onEvent(context, "count_of_sys_msg_img_text", "不跳转", 1);
                        break;
                    case 2:
                        openWebPage(info);
                        break;
                    case 3:
                        openMagazine(info);
                        break;
                    case 4:
                        openGroupPage(info);
                        break;
                    case 5:
                        openPersonalPage(info);
                        break;
                    case 6:
                        openDaily(info);
                        break;
                    case 7:
                        openContent(info);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 打开日常
     *
     * @param info
     */
    private void openDaily(SysMsgDataInfo info) {
        Intent intent = new Intent(context, ContentOrJournalDetailActivity.class);
        intent.putExtra("id", info.getId());
        // Type 2 is used for dailies here and in the 'daily' span, and type 1 for content, on the
        // same detail screen.
        intent.putExtra("type", 2);
        context.startActivity(intent);
        // The event label records which destination was opened; each helper logs with count 1
        // after starting the screen.
        StatService.onEvent(context, "count_of_sys_msg_img_text", "日常", 1);
    }

    /**
     * 打开社团志
     *
     * @param info
     */
    private void openMagazine(SysMsgDataInfo info) {
        Intent intent = new Intent(context, MagazineBrowseActivity.class);
        // Only the id is passed here, while the 'journal' span also passes content_id.
        intent.putExtra("id", info.getId());
        context.startActivity(intent);
        StatService.onEvent(context, "count_of_sys_msg_img_text", "社团志", 1);
    }

    /**
     * 打开作品
     *
     * @param info
     */
    private void openContent(SysMsgDataInfo info) {
        Intent intent = new Intent(context, ContentOrJournalDetailActivity.class);
        intent.putExtra("id", info.getId());
        intent.putExtra("type", 1);
        context.startActivity(intent);
        StatService.onEvent(context, "count_of_sys_msg_img_text", "作品", 1);
    }

    /**
     * 打开个人主页
     *
     * @param info
     */
    private void openPersonalPage(SysMsgDataInfo info) {
        // The personal page receives a CurrentUser under user_flag, so a fresh one is built
        // carrying only the message id as uId.
        CurrentUser currentUser = new CurrentUser();
        currentUser.setuId(info.getId());
        Intent intent = new Intent(context, PersonalActivity.class);
        intent.putExtra("user_flag", currentUser);
        context.startActivity(intent);
        StatService.onEvent(context, "count_of_sys_msg_img_text", "个人页", 1);
    }

    /**
     * 打开社团主页
     *
     * @param info
     */
    private void openGroupPage(SysMsgDataInfo info) {
        Intent intent = new Intent(context, NewGroupPageActivity.class);
        intent.putExtra("group_id", info.getId());
        // The group screen gets group_id plus an entrance extra naming the system message list as
        // the source.
        intent.putExtra("entrance", "fromSystemMessage");
        context.startActivity(intent);
        StatService.onEvent(context, "count_of_sys_msg_img_text", "社团页", 1);
    }

    /**
     * 打开H5页面
     *
     * @param info
     */
    private void openWebPage(SysMsgDataInfo info) {
        Intent intent = new Intent(context, WebPageActivity.class);
        // For H5 cards the message id holds the page address, passed as the url extra.
        intent.putExtra("url", info.getId());
        context.startActivity(intent);
        StatService.onEvent(context, "count_of_sys_msg_img_text", "H5", 1);
    }

    /**
     * Shared by every text row; the message comes from the view tag set in convert, not from a
     * position.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SysMsgDataInfo sysMsgDataInfo = (SysMsgDataInfo) v.getTag();
            if (checkListener != null) {
                checkListener.onGetCheckListener(sysMsgDataInfo);
            }
        }
    };

    /**
     * Link span for text notices. It keeps the href as action plus whichever related objects its
     * constructor received, leaving the others null; onClick uses only the object that matches
     * action.
     */
    class SysMsgClickableSpan extends ClickableSpan {
        private String action;
        /**
         * Selects one of three sys_info colours; every span built in convert passes 0.
         */
        private int colorIndex = 0;
        private MagazineCover magazine;
        private Content content;
        private Material material;
        private CurrentUser user;
        private Daily daily;

        /**
         * The overloads differ only in which object fields they fill, so the caller must pass the
         * object that its action reads.
         */
        public SysMsgClickableSpan(int colorIndex, String action) {
            this.action = action;
            this.colorIndex = colorIndex;

        }

        public SysMsgClickableSpan(int colorIndex, String action, Content content) {
            this.action = action;
            this.colorIndex = colorIndex;
            this.content = content;
        }

        public SysMsgClickableSpan(int colorIndex, String action, CurrentUser user, Content content) {
            this.action = action;
            this.colorIndex = colorIndex;
            this.user = user;
            this.content = content;
        }

        public SysMsgClickableSpan(int colorIndex, String action, CurrentUser user) {
            this.action = action;
            this.colorIndex = colorIndex;
            this.user = user;
        }

        public SysMsgClickableSpan(int colorIndex, String action, Material material) {
            this.action = action;
            this.colorIndex = colorIndex;
            this.material = material;
        }

        public SysMsgClickableSpan(int colorIndex, String action, MagazineCover magazine) {
            this.action = action;
            this.colorIndex = colorIndex;
            this.magazine = magazine;
        }

        public SysMsgClickableSpan(int colorIndex, String action, CurrentUser user, Material material) {
            this.action = action;
            this.colorIndex = colorIndex;
            this.user = user;
            this.material = material;
        }

        public SysMsgClickableSpan(int colorIndex, String action, CurrentUser user, MagazineCover magazine) {
            this.action = action;
            this.colorIndex = colorIndex;
            this.user = user;
            this.magazine = magazine;
        }

        public SysMsgClickableSpan(int colorIndex, String action, CurrentUser user, Daily daily) {
            this.action = action;
            this.colorIndex = colorIndex;
            this.user = user;
            this.daily = daily;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            switch (colorIndex) {
                case 0:
                    ds.setColor(context4.getResources().getColor(R.color.sys_info_1));
                    break;
                case 1:
                    ds.setColor(context4.getResources().getColor(R.color.sys_info_2));
                    break;
                case 2:
                    ds.setColor(context4.getResources().getColor(R.color.sys_info_3));
                    break;
            }
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            if (!NetworkUtils.dataConnected(context4)) {
                ToastUtils.showShortToast(context4, R.string.no_network);
            } else {
                if (action.equals("username")) {
                    intent.putExtra("user_flag", user);
                    // User links launch through ActivityTransitions with the user under user_flag,
                    // the same key openPersonalPage uses.
                    ActivityTransitions.launchOtherActivitysWithData(context4, PersonalActivity.class, intent, null);
                } else if (action.equals("storage")) {
                    intent.setClass(context4, ContentOrJournalDetailActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("id", material.getId());
                    context4.startActivity(intent);
                } else if (action.equals("journal")) {
                    intent.setClass(context4, MagazineBrowseActivity.class);
                    intent.putExtra("id", magazine.getId());
                    // Journal links also pass content_id from the magazine cover and log a
                    // magazine-click event.
                    intent.putExtra("content_id", magazine.getContent_id());
                    context4.startActivity(intent);
                    StatService.onEvent(context4, "count_of_magazine_click", "eventLabel", 1);
                } else if (action.equals("daily")) {
                    intent.setClass(context4, ContentOrJournalDetailActivity.class);
                    intent.putExtra("id", daily.getId());
                    intent.putExtra("type", 2);
                    context4.startActivity(intent);

                } else if (action.equals("content")) {
                    intent.setClass(context4, ContentOrJournalDetailActivity.class);
                    intent.putExtra("id", content.getId());
                    intent.putExtra("type", 1);
                    context4.startActivity(intent);
                }
            }
        }

    }

    /**
     * Callback for taps on a text row's content area, receiving the message bound to that row.
     */
    public interface OnCheckListener {
        void onGetCheckListener(SysMsgDataInfo SysMsgDataInfo);
    }

    /**
     * Replaces any earlier listener; passing null stops row taps from being reported.
     */
    public void setOnCheckListener(OnCheckListener checkListener) {
        this.checkListener = checkListener;
    }
}
