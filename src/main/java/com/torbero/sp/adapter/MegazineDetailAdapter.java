/*
 * Shows a magazine's entries as pages of a vertical pager, choosing one layout per entry from the
 * code pic_style * 10 + font_style. getView inflates a fresh page, one of the bind methods looks
 * up its child views into a new ViewHolder, and the matching handle method fills them from the
 * entry. The handle methods also attach the shared itemClickListener. That listener dispatches by
 * view id, reads the entry and page position stored in view tags, and then starts other activities
 * (some for a result) or sends collection, praise and delete requests. Deleting takes two steps: a
 * click stores its target in the pending fields and opens a prompt, and delete_content or
 * delete_cover later sends the request using those fields.
 */
package com.torbero.sp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.sp.recycleviewpager.RecyclingPagerAdapter;
import com.torbero.sp.entity.MyFavDataInfo;
import com.torbero.sp.entity.MegazineDetail;
import com.torbero.sp.entity.PicInfo;
import com.torbero.sp.entity.ShareContent;
import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.CircleImageView;
import unnamed.LoadingDialog;
import com.torbero.sp.views.RoundCornerImageView;
import com.torbero.sp.views.UnScrollableGridView;
import fr.castorflex.android.verticalviewpager.VerticalViewPager;
import com.torbero.superpower.AlbumDetailActivity;
import com.torbero.superpower.CommentsListActivity;
import com.torbero.superpower.CreateClubMagazineActivity;
import com.torbero.superpower.OtherGroupPageActivity2;
import com.torbero.superpower.PromptDialogActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.ShareActivity;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.UserPageActivity;
import com.torbero.superpower.WebPageActivity;
import com.torbero.superpower.WebPageNoneJsActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.ApiUrls;
import unnamed.SimpleUserAdapter;
import unnamed.ViewTag;
import unnamed.ToastUtils;
import com.loopj.android.http.RequestParams;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import unnamed.ScreenUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Builds every page from scratch in getView and refreshes pages that already exist through the
 * POSITION_NONE counter in getItemPosition.
 */
public class MegazineDetailAdapter extends RecyclingPagerAdapter {
    /**
     * Reassigned on every getView call, so it only ever refers to the page built most recently.
     * The handle methods take their holder as a parameter and capture that one in their callbacks.
     */
    ViewHolder viewHolder;
    // 视图类型 = pic_style * 10 + font_style
    private static final int TYPE_PIC_LIGHT = 10 * 2 + 1;
    /**
     * A combination outside these eight codes matches no case in inflateItemView, which then
     * returns null.
     */
    private static final int TYPE_PIC_BLACK = 10 * 2 + 2;
    private static final int TYPE_TEXT_LIGHT = 10 * 1 + 1;
    private static final int TYPE_TEXT_BLACK = 10 * 1 + 2;
    private static final int TYPE_FRONT_PAGE_LIGHT = 10 * 3 + 1;
    private static final int TYPE_FRONT_PAGE_BLACK = 10 * 3 + 2;
    /**
     * For pic_style 4 the font digit chooses the kind of page rather than a colour scheme: 42 is
     * the second page and 41 is the last page.
     */
    private static final int TYPE_SECOND_PAGE = 10 * 4 + 2;
    private static final int TYPE_LAST_PAGE = 10 * 4 + 1;

    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * These are filled in by the constructor. itemHeight is the screen height less dip2px(150).
     * With an 800px screen where that margin is 300px, it is 500, and the pic layouts give their
     * header spacer two thirds of it, 333.
     */
    private int itemHeight = 0;
    private int margin = 0;
    private int coverHeight = 0;

    /**
     * Passed to startActivityForResult when a content page is created or edited, so the host
     * activity can tell the two results apart.
     */
    private int createContentRequestCode = 17;
    private int editContentRequestCode = 21;

    /**
     * notifyDataSetChanged sets this to the page count and getItemPosition counts it down. After
     * each notify, that many getItemPosition calls return POSITION_NONE, and the pager rebuilds
     * those pages.
     */
    private int pendingNotifyCount = 0;
    /**
     * Target of a pending deletion. The megazine_delete and item_delete clicks set it, and
     * delete_cover and delete_content read it. pendingPosition is also overwritten by the add_*
     * clicks.
     */
    private MegazineDetail pendingMegazine;
    private View pendingDeleteView;
    private int pendingPosition;
    /**
     * Request code used by showPromptTips. The cover-delete and content-delete clicks each store
     * their own value here before they open the prompt.
     */
    private int promptActionCode;
    /**
     * deleteParentView is the parent of the page picked by item_delete. It is handed to
     * destroyItem when that deletion succeeds.
     */
    public ViewGroup editContainer, deleteParentView;
    /**
     * Request codes for the login prompt and for editing the whole magazine.
     */
    private int loginRequestCode = 12345;
    private int editMagazineRequestCode = 232;
    /**
     * The caller's list is kept by reference, so delete_content removing an entry also changes the
     * caller's list. Entry 0 supplies the date, month and group name shown or shared on every
     * page.
     */
    private List<MegazineDetail> megazines;
    private Activity activity;
    private final LayoutInflater inflater;
    /**
     * Static, so it is shared by all adapters. The item_message and item_edit clicks set it to the
     * tapped page's position.
     */
    public static int selectedPosition = 1;
    /**
     * One dialog is shared by the collection, praise and delete requests, and their callbacks
     * dismiss it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Taken from entry 0 in the constructor.
     */
    private String firstMegazineId;
    /**
     * Reused by every pic page built in getView, and then holds the spacer params of the last such
     * page.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private VerticalViewPager viewPager;
    /**
     * Used by loadCoverImage and the front-page picture. Other ImageLoader calls in this adapter
     * pass no options.
     */
    private DisplayImageOptions displayOptions;

    /**
     * The list must be non-null and non-empty: list_meg.get(0) runs here, so an empty or null list
     * throws before the adapter exists.
     */
    public MegazineDetailAdapter(Activity context, List<MegazineDetail> list_meg, VerticalViewPager view_pager) {
        activity = context;
        loadingDialog = new LoadingDialog(context, R.style.loading_dialog);
        inflater = LayoutInflater.from(context);
        megazines = list_meg;
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        itemHeight = screenHeight - ScreenUtils.dip2px(context, 150.0F);
        // Multiplying before dividing matters with ints: 500 * 2 / 3 gives 333, whereas 2 / 3
        // evaluated first would give 0.
        coverHeight = itemHeight * 2 / 3;
        margin = ScreenUtils.dip2px(context, 12.0F);
        firstMegazineId = list_meg.get(0).getId();
        viewPager = view_pager;
        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel and has no alpha. They are scaled exactly to the target size.
        // resetViewBeforeLoading(false) leaves the view's current content in place while the new
        // image loads.
        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the size is mapped to the last entry. With 5 entries, position 5
        // reads entry 4 instead of going past the end.
        if (position == megazines.size()) position = megazines.size() - 1;
        // The code is the same one that inflateItemView and getView switch on. For example,
        // pic_style 3 with font_style 1 gives 31, a light front page.
        return megazines.get(position).getPic_style() * 10 + megazines.get(position).getFont_style();
    }

    @Override
    public int getCount() {
        return megazines == null ? 0 : megazines.size();
    }

    /**
     * Reports 101 view types, one for each code from 0 to 100. Each code defined above, 42 at
     * most, is within that range.
     */
    @Override
    public int getViewTypeCount() {
        return 101;
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is set before super runs, so any getItemPosition calls made during the notify
        // already see it.
        pendingNotifyCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // With 6 pages, the first 6 calls after a notify return POSITION_NONE and each uses up one
        // count. Later calls fall through to the superclass answer.
        if (pendingNotifyCount > 0) {
            pendingNotifyCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public ViewGroup getEditContainer() {
        return editContainer;
    }

    public void setEditContainer(ViewGroup editContainer) {
        this.editContainer = editContainer;
    }

    /**
     * Inflates with a null root, so the layout's root view comes back without parent layout
     * params. Returns null when the code matches none of the eight constants.
     */
    @SuppressLint("InflateParams")
    private View inflateItemView(MegazineDetail mega_info, int position) {
        View view = null;
        switch (mega_info.getPic_style() * 10 + mega_info.getFont_style()) {
            case TYPE_TEXT_LIGHT:
                view = inflater.inflate(R.layout.item_view_text_light, null);
                break;
            case TYPE_TEXT_BLACK:
                view = inflater.inflate(R.layout.item_view_text_black, null);
                break;
            case TYPE_PIC_LIGHT:
                view = inflater.inflate(R.layout.item_view_pic_light, null);
                break;
            case TYPE_PIC_BLACK:
                view = inflater.inflate(R.layout.item_view_pic_black, null);
                break;
            case TYPE_FRONT_PAGE_LIGHT://封面-白底黑字
                view = inflater.inflate(R.layout.item_view_frontpage_light, null);
                break;
            case TYPE_FRONT_PAGE_BLACK://封面-黑底白字
                view = inflater.inflate(R.layout.item_view_frontpage_black, null);
                break;
            case TYPE_SECOND_PAGE://次页面
                view = inflater.inflate(R.layout.item_view_secondpage, null);
                break;
            case TYPE_LAST_PAGE://封底
                view = inflater.inflate(R.layout.item_view_last_page, null);
                break;
        }
        return view;
    }

    /**
     * Each call inflates a new page and makes a new ViewHolder, so no holder is shared between
     * pages. The first branch chain binds child views and the switch below fills them.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        MegazineDetail mega_info = megazines.get(position);
        viewHolder = new ViewHolder();
        View view = inflateItemView(mega_info, position);
        if (mega_info.getPic_style() * 10 + mega_info.getFont_style() == TYPE_FRONT_PAGE_LIGHT) {//白底黑字
            bindFrontPageViews(viewHolder, view);
        } else if (mega_info.getPic_style() * 10 + mega_info.getFont_style() == TYPE_FRONT_PAGE_BLACK) {//黑底白字
            bindFrontPageViews(viewHolder, view);
        } else if (mega_info.getPic_style() * 10 + mega_info.getFont_style() == TYPE_SECOND_PAGE) {//次页
            bindEditorViews(viewHolder, view);
        } else if (mega_info.getPic_style() * 10 + mega_info.getFont_style() == TYPE_PIC_BLACK) {
            bindItemViews(viewHolder, view);
            // Pic layouts also need the image background, scroll background and header spacer,
            // which bindItemViews does not look up. handleFullType reads imageBgLayout and
            // headerBlankView.
            viewHolder.imageBgLayout = (FrameLayout) view.findViewById(R.id.layout_image_bg);
            viewHolder.scrollBgLayout = (LinearLayout) view.findViewById(R.id.scroll_bg);
            viewHolder.headerBlankView = view.findViewById(R.id.header_blank);
            // The spacer spans the screen width and two thirds of itemHeight. With itemHeight 500
            // its height is 333.
            itemLayoutParams = (LinearLayout.LayoutParams) viewHolder.headerBlankView.getLayoutParams();
            itemLayoutParams.width = screenWidth;
            itemLayoutParams.height = itemHeight * 2 / 3;
            viewHolder.headerBlankView.setLayoutParams(itemLayoutParams);
        } else if (mega_info.getPic_style() * 10 + mega_info.getFont_style() == TYPE_PIC_LIGHT) {
            bindItemViews(viewHolder, view);
            viewHolder.imageBgLayout = (FrameLayout) view.findViewById(R.id.layout_image_bg);
            viewHolder.scrollBgLayout = (LinearLayout) view.findViewById(R.id.scroll_bg);
            viewHolder.headerBlankView = view.findViewById(R.id.header_blank);
            itemLayoutParams = (LinearLayout.LayoutParams) viewHolder.headerBlankView.getLayoutParams();
            itemLayoutParams.width = screenWidth;
            itemLayoutParams.height = itemHeight * 2 / 3;
            viewHolder.headerBlankView.setLayoutParams(itemLayoutParams);
        } else if (mega_info.getPic_style() * 10 + mega_info.getFont_style() == TYPE_TEXT_LIGHT) {
            bindItemViews(viewHolder, view);
        } else if (mega_info.getPic_style() * 10 + mega_info.getFont_style() == TYPE_TEXT_BLACK) {
            bindItemViews(viewHolder, view);
        } else if (mega_info.getPic_style() * 10 + mega_info.getFont_style() == TYPE_LAST_PAGE) {
            bindLastPageViews(viewHolder, view);
        }

        // The bind step above must run first, because these methods read the holder fields it
        // filled. Front pages pair with bindFrontPageViews, the second page with bindEditorViews,
        // the last page with bindLastPageViews, and text and pic pages with bindItemViews.
        switch (mega_info.getPic_style() * 10 + mega_info.getFont_style()) {
            case TYPE_TEXT_LIGHT:
                handleHalfType(mega_info, viewHolder, position, view);
                break;
            case TYPE_TEXT_BLACK:
                handleHalfType(mega_info, viewHolder, position, view);
                break;
            case TYPE_PIC_LIGHT:
                handleFullType(mega_info, viewHolder, position, view);
                break;
            case TYPE_PIC_BLACK:
                handleFullType(mega_info, viewHolder, position, view);
                break;
            case TYPE_FRONT_PAGE_LIGHT://封面-白底黑字
                handleFrontPage(mega_info, viewHolder, position);
                break;
            case TYPE_FRONT_PAGE_BLACK://封面-黑底白字
                handleFrontPage(mega_info, viewHolder, position);
                break;
            case TYPE_SECOND_PAGE://次页面
                handleSecondPage(mega_info, viewHolder, position, view);
                break;
            case TYPE_LAST_PAGE://封底
                handleLastPage(mega_info, viewHolder, position);
                break;
        }
        return view;
    }

    /**
     * Sizes the image background to the full screen width at a 2:3 width-to-height ratio. A
     * 1080px-wide screen gives 1080 * 3 / 2 = 1620px of height, then the cover loads into it.
     */
    public void handleFullType(MegazineDetail mega_info, ViewHolder holder, int position, View convertView) {
        ViewGroup.LayoutParams params = holder.imageBgLayout.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(activity);
        params.height = params.width * 3 / 2;
        holder.imageBgLayout.setLayoutParams(params);
        loadCoverImage(mega_info.getPic(), holder.itemBgImage);
        // The spacer carries the entry as its tag, so tapping it opens the album the same way as
        // tapping the picture.
        holder.headerBlankView.setTag(mega_info);
        holder.headerBlankView.setOnClickListener(itemClickListener);
        process_content_event(mega_info, holder, position, convertView);
    }

    /**
     * The picture is the screen width less dip2px(15), at two thirds of that height. A 1080px
     * screen with a 45px margin gives 1035 by 690.
     */
    public void handleHalfType(MegazineDetail mega_info, ViewHolder holder, int position, View convertView) {
        ViewGroup.LayoutParams params = holder.itemBgImage.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 15.0F);
        params.height = params.width * 2 / 3;
        holder.itemBgImage.setLayoutParams(params);
        loadCoverImage(mega_info.getPic(), holder.itemBgImage);
        process_content_event(mega_info, holder, position, convertView);
    }

    public void handleSecondPage(MegazineDetail mega_info, ViewHolder holder, int position, View convertView) {
        holder.dateText.setText(megazines.get(0).getDay());
        holder.monthText.setText(megazines.get(0).getMonth());
        // Counter is one-based against the full list, so position 1 of 12 entries shows "2/12".
        holder.pageCurrentText.setText((position + 1) + "/" + megazines.size());
        // These calls replace the month and day taken from entry 0 just above, so the page ends up
        // showing this entry's own date.
        holder.monthText.setText(mega_info.getMonth());
        holder.dateText.setText(mega_info.getDay());
        // The plain tag is the whole page view, which the layout_add click searches for
        // layout_pop. tag_first holds the entry.
        holder.addLayout.setTag(convertView);
        holder.addLayout.setTag(R.id.tag_first, mega_info);
        holder.addLayout.setOnClickListener(itemClickListener);
        holder.backButton.setOnClickListener(itemClickListener);
        // Only with a logged-in user: the head picture goes into the icon, and the superscript
        // image is loaded separately and handed to setIcon when it arrives.
        if (SuperPowerApplication.currentUser != null) {
            ImageLoader.getInstance().displayImage(SuperPowerApplication.currentUser.getHead_pic(), holder.userIcon);
            ImageLoader.getInstance().loadImage(SuperPowerApplication.currentUser.getSupercript(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.userIcon.setIcon(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        // Tapping the popup background hides it. Each add button carries the entry and this page's
        // position for the add_* clicks.
        holder.popLayout.setOnClickListener(itemClickListener);
        holder.addFirstText.setTag(mega_info);
        holder.addFirstText.setTag(R.id.tag_first, position);
        holder.addFirstText.setOnClickListener(itemClickListener);
        holder.addPrevText.setTag(mega_info);
        holder.addPrevText.setTag(R.id.tag_first, position);
        holder.addPrevText.setOnClickListener(itemClickListener);
        holder.addNextText.setTag(mega_info);
        holder.addNextText.setTag(R.id.tag_first, position);
        holder.addNextText.setOnClickListener(itemClickListener);
        holder.addLastText.setTag(mega_info);
        holder.addLastText.setTag(R.id.tag_first, position);
        holder.addLastText.setOnClickListener(itemClickListener);
    }

    /**
     * The star is only switched on. When the entry is not liked, the icon keeps whatever the
     * freshly inflated layout defines.
     */
    public void handleLastPage(MegazineDetail mega_info, ViewHolder holder, int position) {
        if (mega_info.is_like) {
            holder.backCoverCollectionButton.setImageResource(R.drawable.public_star_on_black);
        }
        holder.dateText.setText(megazines.get(0).getDay());
        holder.monthText.setText(megazines.get(0).getMonth());
        holder.pageCurrentText.setText((position + 1) + "/" + megazines.size());
        holder.backButton.setOnClickListener(itemClickListener);
        // ColorDrawable(0) is fully transparent, so pressed grid cells show no highlight.
        holder.mainEditorGrid.setSelector(new ColorDrawable(0));
        holder.subEditorGrid.setSelector(new ColorDrawable(0));
        // The adapter is attached with only the activity. This method passes no user list to it.
        final SimpleUserAdapter main_editor_adapter = new SimpleUserAdapter(activity);
        holder.mainEditorGrid.setAdapter(main_editor_adapter);
        // The sub-editor label is hidden only when the participant list has exactly one user. A
        // null list or any other size leaves it visible.
        if (mega_info.getParticipate_users() != null && mega_info.getParticipate_users().size() == 1) {
            holder.subEditorText.setVisibility(View.GONE);
        }
        // Grid items are CurrentUser, and a tap opens that user's page.
        holder.mainEditorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(activity, UserPageActivity.class);
                intent.putExtra("uid", ((CurrentUser) main_editor_adapter.getItem(position)).getuId());
                activity.startActivity(intent);
            }

        });
        final SimpleUserAdapter sub_editor_adapter = new SimpleUserAdapter(activity);
        holder.subEditorGrid.setAdapter(sub_editor_adapter);
        holder.subEditorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(activity, UserPageActivity.class);
                intent.putExtra("uid", ((CurrentUser) sub_editor_adapter.getItem(position)).getuId());
                activity.startActivity(intent);
            }

        });
        // The collection button and share button both carry the entry, which
        // toggleBackCoverCollection and the share click read.
        holder.backCoverCollectionButton.setTag(mega_info);
        holder.backCoverCollectionButton.setOnClickListener(itemClickListener);
        holder.coverShareButton.setTag(mega_info);
        holder.coverShareButton.setOnClickListener(itemClickListener);
    }

    /**
     * Fills a front page: the date and counter, cover picture, trimmed title and intro, owner
     * buttons, the group logo with its superscript, and the click tags.
     */
    public void handleFrontPage(MegazineDetail mega_info, ViewHolder holder, int position) {
        holder.dateText.setText(megazines.get(0).getDay());
        holder.monthText.setText(megazines.get(0).getMonth());
        holder.pageCurrentText.setText((position + 1) + "/" + megazines.size());
        holder.backButton.setOnClickListener(itemClickListener);
        // Each load creates its own LoadingDialog and dismisses it when the load fails, completes
        // or is cancelled.
        ImageLoader.getInstance().displayImage(mega_info.getPic(), holder.magazinePicView, displayOptions, new ImageLoadingListener() {
            LoadingDialog dialog = new LoadingDialog(activity);

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dialog.dismiss();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dialog.dismiss();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dialog.dismiss();
            }
        });
        // trim() is called directly, so the entry's title and content must be non-null.
        holder.magazineTitleText.setText(mega_info.getTitle().trim());
        holder.magazineContentText.setText(mega_info.getContent().trim());
        holder.magazinePicView.setBackgroundResource(0);
        // The delete flag governs both the delete and the edit button. INVISIBLE rather than GONE
        // keeps their space in the layout.
        if (mega_info.delete) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
        if (mega_info.delete) {
            holder.editButton.setVisibility(View.VISIBLE);
        } else {
            holder.editButton.setVisibility(View.INVISIBLE);
        }
        if (mega_info.is_like) {
            holder.collectionButton.setImageResource(R.drawable.public_star_on_black);
        }
        // The logo is shown directly. The group superscript is loaded as a bitmap and passed to
        // setIcon on the same view when it completes.
        ImageLoader.getInstance().displayImage(mega_info.getLogo(), holder.groupLogoView);
        ImageLoader.getInstance().loadImage(mega_info.getGroup_superscript(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.groupLogoView.setIcon(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // Every cover control gets the entry as its tag, because itemClickListener reads the entry
        // from the tapped view.
        holder.deleteButton.setTag(mega_info);
        holder.deleteButton.setOnClickListener(itemClickListener);
        holder.editButton.setTag(mega_info);
        holder.editButton.setOnClickListener(itemClickListener);
        holder.collectionButton.setTag(mega_info);
        holder.collectionButton.setOnClickListener(itemClickListener);
        holder.groupLogoView.setTag(mega_info);
        holder.groupLogoView.setOnClickListener(itemClickListener);
        holder.coverShareButton.setTag(mega_info);
        holder.coverShareButton.setOnClickListener(itemClickListener);

    }

    /**
     * Shared by text and pic pages. It fills the counter, picture count, link title, praise and
     * comment counts, editor names and owner buttons, and stores the tags that itemClickListener
     * reads back.
     */
    public void process_content_event(MegazineDetail mega_info, ViewHolder holder, int position, View convertView) {
        holder.pageCurrentText.setText((position + 1) + "/" + megazines.size());
        // A non-empty picture list shows its size followed by P, for example "5P" for five
        // pictures. A null or empty list hides the label.
        if (mega_info.getPics() != null && mega_info.getPics().size() != 0) {
            holder.picSizeText.setVisibility(View.VISIBLE);
            holder.picSizeText.setText(mega_info.getPics().size() + "P");
        } else {
            holder.picSizeText.setVisibility(View.GONE);
        }
        holder.itemBgImage.setTag(mega_info);
        holder.itemBgImage.setOnClickListener(itemClickListener);
        // Only type "3" entries get a tappable title with a link icon. getType() must be non-null
        // for equals to run.
        if (mega_info.getType().equals("3")) {
            Drawable drawable_link_left;
            // link_type 1 and 2 pick their own icons, and 3 and any other value share one icon.
            // Here font_style 1 picks the black variant and anything else the white one.
            switch (mega_info.getLink_type()) {
                case 1:
                    if (mega_info.getFont_style() == 1) {
                        drawable_link_left = activity.getResources().getDrawable(R.drawable.play_video_black);
                    } else {
                        drawable_link_left = activity.getResources().getDrawable(R.drawable.play_video_white);
                    }
                    break;
                case 2:
                    if (mega_info.getFont_style() == 1) {
                        drawable_link_left = activity.getResources().getDrawable(R.drawable.play_music_black);
                    } else {
                        drawable_link_left = activity.getResources().getDrawable(R.drawable.play_music_white);
                    }
                    break;
                case 3:
                    if (mega_info.getFont_style() == 1) {
                        drawable_link_left = activity.getResources().getDrawable(R.drawable.play_other_black);
                    } else {
                        drawable_link_left = activity.getResources().getDrawable(R.drawable.play_other_white);
                    }
                    break;
                default:
                    if (mega_info.getFont_style() == 1) {
                        drawable_link_left = activity.getResources().getDrawable(R.drawable.play_other_black);
                    } else {
                        drawable_link_left = activity.getResources().getDrawable(R.drawable.play_other_white);
                    }
                    break;
            }
            // The icon is drawn 50dp-square to the left of the title, whatever its intrinsic size.
            drawable_link_left.setBounds(0, 0, ScreenUtils.dip2px(activity, 50.0F), ScreenUtils.dip2px(activity, 50.0F));
            holder.titleText.setCompoundDrawables(drawable_link_left, null, null, null);
            // URLs containing either marker string open in WebPageActivity and all others open in
            // WebPageNoneJsActivity. Both receive the URL and the title.
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    Intent intent = new Intent();
                    if (mega_info.getUrl().contains("clubzine") || mega_info.getUrl().contains("studiohost")) {
                        intent.setClass(activity, WebPageActivity.class);
                    } else {
                        intent.setClass(activity, WebPageNoneJsActivity.class);
                    }
                    intent.putExtra("url", mega_info.getUrl());
                    intent.putExtra("title", mega_info.getTitle());
                    activity.startActivity(intent);
                }
            });
        } else {
            // Entries that are not links get a transparent title background.
            holder.titleText.setBackgroundColor(0);
        }

        Drawable drawable_love;
        // For these icons font_style 2 picks white and anything else black, which is the opposite
        // test from the link icons above (there 1 means black).
        if (mega_info.getFont_style() == 2) {
            drawable_love = activity.getResources().getDrawable(R.drawable.public_love_white);
        } else {
            drawable_love = activity.getResources().getDrawable(R.drawable.public_love_black);
        }
        drawable_love.setBounds(0, 0, drawable_love.getMinimumWidth(), drawable_love.getMinimumHeight());
        holder.loveText.setCompoundDrawables(drawable_love, null, null, null);
        Drawable drawable_message;
        if (mega_info.getFont_style() == 2) {
            drawable_message = activity.getResources().getDrawable(R.drawable.public_message_white);
        } else {
            drawable_message = activity.getResources().getDrawable(R.drawable.public_message_black);
        }
        drawable_message.setBounds(0, 0, drawable_message.getMinimumWidth(), drawable_love.getMinimumHeight());
        holder.messageText.setCompoundDrawables(drawable_message, null, null, null);
        // A null or empty count shows "0", and so does the praise count below.
        if (mega_info.getComments_num() != null && !"".equals(mega_info.getComments_num())) {
            holder.messageText.setText(mega_info.getComments_num());
        } else {
            holder.messageText.setText("0");
        }

        if (mega_info.getPraise_num() != null && !"".equals(mega_info.getPraise_num())) {
            holder.loveText.setText(mega_info.getPraise_num());
        } else {
            holder.loveText.setText("0");
        }
        // An entry already praised replaces the plain heart with the "on" icon. togglePraise swaps
        // it back when the praise is removed.
        if (mega_info.is_praise) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.public_love_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.loveText.setCompoundDrawables(drawable, null, null, null);
        }
        // Text colour follows the same font_style 2 test as the icons, so counts stay readable on
        // either background.
        holder.loveText.setTextColor(megazines.get(position).getFont_style() == 2 ? activity.getResources().getColor(R.color.front_page_text_light) : activity.getResources().getColor(R.color.front_page_text_black));
        holder.messageText.setTextColor(megazines.get(position).getFont_style() == 2 ? activity.getResources().getColor(R.color.front_page_text_light) : activity.getResources().getColor(R.color.front_page_text_black));
        holder.dateText.setText(mega_info.getDay());
        holder.monthText.setText(mega_info.getMonth());
        // One space before and two after the title separate it from the compound link icon and the
        // page edge.
        holder.titleText.setText(" " + mega_info.getTitle() + "  ");
        // Every line break is doubled, so "a\nb" becomes "a\n\nb" and paragraphs get a blank line
        // between them.
        holder.contentText.setText(mega_info.getContent().replaceAll("\n", "\n\n"));

        // getSupportUser() must be non-null here and in the calls below that load its superscript
        // and head picture.
        holder.supportNameText.setText(mega_info.getSupportUser().getUsername() + "  编辑");
        bindDevoters(mega_info, holder.materialNameText);
        // font_style 1 gets the red tail on the editor's icon and anything else the white tail.
        if (mega_info.getFont_style() == 1) {
            holder.supportIconView.showRedTail();
        } else {
            holder.supportIconView.showWhiteTail();
        }
        // The superscript bitmap goes to setIcon once loaded, and the head picture is displayed
        // into the same view right after the request starts.
        ImageLoader.getInstance().loadImage(mega_info.getSupportUser().getSupercript(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                holder.supportIconView.setIcon(bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        ImageLoader.getInstance().displayImage(mega_info.getSupportUser().getHead_pic(), holder.supportIconView);
        holder.supportNameText.setTag(mega_info);
        holder.supportNameText.setOnClickListener(itemClickListener);
        // Visibility follows the entry's flags: delete for the delete icon, edit for the edit icon
        // and is_add for the add icon.
        if (mega_info.delete) {
            holder.deleteImage.setVisibility(View.VISIBLE);
        } else {
            holder.deleteImage.setVisibility(View.INVISIBLE);
        }
        // The item_delete click reads all three tags: the page view from the plain tag, the entry
        // from tag_first and the position from tag_second.
        holder.deleteImage.setTag(convertView);
        holder.deleteImage.setTag(R.id.tag_second, position);
        holder.deleteImage.setTag(R.id.tag_first, mega_info);
        holder.deleteImage.setOnClickListener(itemClickListener);
        holder.shareImage.setTag(mega_info);
        holder.shareImage.setOnClickListener(itemClickListener);
        holder.messageText.setTag(mega_info);
        holder.messageText.setTag(R.id.tag_second, position);
        holder.messageText.setOnClickListener(itemClickListener);
        if (mega_info.edit) {
            holder.editImage.setVisibility(View.VISIBLE);
        } else {
            holder.editImage.setVisibility(View.INVISIBLE);
        }
        if (mega_info.is_add) {
            holder.addImage.setVisibility(View.VISIBLE);
        } else {
            holder.addImage.setVisibility(View.INVISIBLE);
        }
        // Tapping the open add popup's background hides it again.
        holder.popLayout.setOnClickListener(itemClickListener);
        // The plain tag is the page view. The item_add click searches it for layout_pop and shows
        // that popup.
        holder.addImage.setTag(convertView);
        holder.addImage.setTag(R.id.tag_first, mega_info);
        holder.addImage.setOnClickListener(itemClickListener);
        holder.deleteImage.setTag(convertView);
        // The item_edit click reads the entry from tag_first and the position from tag_second.
        holder.editImage.setTag(R.id.tag_first, mega_info);
        holder.editImage.setTag(R.id.tag_second, position);
        holder.editImage.setOnClickListener(itemClickListener);
        // togglePraise gets the entry's id and count from tag, and the page position from
        // tag_first so it can update the right list entry.
        holder.loveText.setTag(mega_info);
        holder.loveText.setTag(R.id.tag_first, position);
        holder.loveText.setOnClickListener(itemClickListener);
        holder.backButton.setOnClickListener(itemClickListener);
        // Same tags as on the second page, so the add_* clicks work the same way from any content
        // page.
        holder.addFirstText.setTag(mega_info);
        holder.addFirstText.setTag(R.id.tag_first, position);
        holder.addFirstText.setOnClickListener(itemClickListener);
        holder.addPrevText.setTag(mega_info);
        holder.addPrevText.setTag(R.id.tag_first, position);
        holder.addPrevText.setOnClickListener(itemClickListener);
        holder.addNextText.setTag(mega_info);
        holder.addNextText.setTag(R.id.tag_first, position);
        holder.addNextText.setOnClickListener(itemClickListener);
        holder.addLastText.setTag(mega_info);
        holder.addLastText.setTag(R.id.tag_first, position);
        holder.addLastText.setOnClickListener(itemClickListener);
    }

    /**
     * Builds one anchor per devoter, with the user id as the href and two non-breaking spaces
     * before each name. Devoter "A" with id 7 becomes <a href='7'>&nbsp;&nbsp;A</a>. The list must
     * not be null, and an empty list leaves the text empty.
     */
    private void bindDevoters(MegazineDetail mega_info, TextView material_devote) {
        List<String> test_arr = new ArrayList<String>();
        StringBuilder actionText = new StringBuilder();
        // getDevoters() must be non-null. An empty list leaves the text empty.
        for (int i = 0; i < mega_info.getDevoters().size(); i++) {
            test_arr.add(mega_info.getDevoters().get(i).getUsername());
            actionText.append("<a style=\"text-decoration:none;\" href='" + mega_info.getDevoters().get(i).getuId() + "'>&nbsp;&nbsp;" + mega_info.getDevoters().get(i).getUsername() + "</a>");
        }
        // Html.fromHtml turns each anchor into a URLSpan whose URL is the devoter's id.
        material_devote.setText(Html.fromHtml(actionText.toString()));
        // A movement method makes the TextView keep its text as a Spannable, which the cast below
        // relies on. It also lets taps reach clickable spans.
        material_devote.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = material_devote.getText();
        int ends = text.length();
        Spannable spannable = (Spannable) material_devote.getText();
        URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
        // The copy keeps the characters but has all spans cleared. Each URLSpan's range is then
        // covered by a ClickableUserSpan instead.
        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
        stylesBuilder.clearSpans();
        // For devoter "A" with id 7, the span over "  A" becomes ClickableUserSpan("7"), so a tap
        // opens the page of user 7 instead of treating "7" as a link.
        for (URLSpan url : urlspan) {
            ClickableUserSpan myURLSpan = new ClickableUserSpan(url.getURL());
            stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        material_devote.setText(stylesBuilder);
    }

    /**
     * Shows the picture with displayOptions. Its listener builds a LoadingDialog and dismisses it
     * however the load ends.
     */
    private void loadCoverImage(String pic_url, ImageView item_bg) {
        ImageLoader.getInstance().displayImage(pic_url, item_bg, displayOptions, new ImageLoadingListener() {
            LoadingDialog dialog = new LoadingDialog(activity);
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dialog.dismiss();
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                dialog.dismiss();
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Looks up the child views shared by the text and pic layouts. Any layout used with it must
     * contain these ids, or the fields stay null.
     */
    @SuppressLint("NewApi")
    private void bindItemViews(ViewHolder holder, View convertView) {
        holder.pageCurrentText = (TextView) convertView.findViewById(R.id.page_current);
        holder.addImage = (ImageView) convertView.findViewById(R.id.item_add);
        holder.picSizeText = (TextView) convertView.findViewById(R.id.pic_size);
        holder.dateText = (TextView) convertView.findViewById(R.id.load_date);
        holder.monthText = (TextView) convertView.findViewById(R.id.load_month);
        holder.itemBgImage = (ImageView) convertView.findViewById(R.id.item_bg);
        holder.deleteImage = (ImageView) convertView.findViewById(R.id.item_delete);
        holder.editImage = (ImageView) convertView.findViewById(R.id.item_edit);
        holder.shareImage = (ImageView) convertView.findViewById(R.id.item_share);
        holder.loveText = (TextView) convertView.findViewById(R.id.item_love);
        holder.messageText = (TextView) convertView.findViewById(R.id.item_message);
        holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
        holder.contentText = (TextView) convertView.findViewById(R.id.item_content);
        holder.supportIconView = (CircleImageView) convertView.findViewById(R.id.item_support_icon);
        holder.supportNameText = (TextView) convertView.findViewById(R.id.item_support_name);
        holder.materialNameText = (TextView) convertView.findViewById(R.id.item_material_name);
        holder.backButton = (ImageView) convertView.findViewById(R.id.iv_back);
        holder.popLayout = (LinearLayout) convertView.findViewById(R.id.layout_pop);
        holder.addFirstText = (TextView) convertView.findViewById(R.id.add_first);
        holder.addPrevText = (TextView) convertView.findViewById(R.id.add_prev);
        holder.addNextText = (TextView) convertView.findViewById(R.id.add_next);
        holder.addLastText = (TextView) convertView.findViewById(R.id.add_last);
    }

    /**
     * Last-page lookups: date, counter, back button, the two editor grids, the sub-editor label,
     * and the share and collection buttons.
     */
    private void bindLastPageViews(ViewHolder holder, View convertView) {
        holder.dateText = (TextView) convertView.findViewById(R.id.load_date);
        holder.monthText = (TextView) convertView.findViewById(R.id.load_month);
        holder.pageCurrentText = (TextView) convertView.findViewById(R.id.page_current);
        holder.backButton = (ImageView) convertView.findViewById(R.id.iv_back);
        holder.mainEditorGrid = (UnScrollableGridView) convertView.findViewById(R.id.main_editor);
        holder.subEditorGrid = (UnScrollableGridView) convertView.findViewById(R.id.sub_editor);
        holder.subEditorText = (TextView) convertView.findViewById(R.id.txt_sub_editor);
        holder.coverShareButton = (ImageView) convertView.findViewById(R.id.item_cover_share);
        holder.backCoverCollectionButton = (ImageView) convertView.findViewById(R.id.megazine_collection_back_cover);
    }

    /**
     * This layout names its month view load_mon, unlike load_month in the other layouts.
     */
    private void bindEditorViews(ViewHolder holder, View convertView) {
        holder.pageCurrentText = (TextView) convertView.findViewById(R.id.page_current);
        holder.backButton = (ImageView) convertView.findViewById(R.id.iv_back);
        holder.addLayout = (RelativeLayout) convertView.findViewById(R.id.layout_add);
        holder.dateText = (TextView) convertView.findViewById(R.id.load_date);
        holder.monthText = (TextView) convertView.findViewById(R.id.load_mon);
        holder.editUserText = (TextView) convertView.findViewById(R.id.tv_edit_user);
        holder.userIcon = (CircleImageView) convertView.findViewById(R.id.civ_user_icon);
        // Login is checked when the icon is tapped, so a user who logs in after the page was built
        // can still open their own page.
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SuperPowerApplication.currentUser != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, UserPageActivity.class) ;
                    intent.putExtra("uid", SuperPowerApplication.currentUser.getuId());
                    activity.startActivity(intent);
                }
            }
        });
        holder.popLayout = (LinearLayout) convertView.findViewById(R.id.layout_pop);
        holder.addFirstText = (TextView) convertView.findViewById(R.id.add_first);
        holder.addPrevText = (TextView) convertView.findViewById(R.id.add_prev);
        holder.addNextText = (TextView) convertView.findViewById(R.id.add_next);
        holder.addLastText = (TextView) convertView.findViewById(R.id.add_last);
    }

    /**
     * Front-page lookups, with the cover picture sized from the screen height.
     */
    private void bindFrontPageViews(ViewHolder holder, View convertView) {
        holder.dateText = (TextView) convertView.findViewById(R.id.load_date);
        holder.monthText = (TextView) convertView.findViewById(R.id.load_month);
        holder.pageCurrentText = (TextView) convertView.findViewById(R.id.page_current);
        holder.deleteButton = (ImageView) convertView.findViewById(R.id.megazine_delete);
        holder.editButton = (ImageView) convertView.findViewById(R.id.megazine_edit);
        holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.layout_bg);
        holder.groupLogoView = (CircleImageView) convertView.findViewById(R.id.group_logo);
        holder.bgIconView = convertView.findViewById(R.id.bg_icon);
        holder.magazinePicView = (RoundCornerImageView) convertView.findViewById(R.id.magazine_pic);
        // The picture height is the screen height less dip2px(150), and its width is two thirds of
        // that. A 500px height gives a 333px width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.magazinePicView.getLayoutParams();
        params.height = screenHeight - ScreenUtils.dip2px(activity, 150.0F);
        params.width = params.height * 2 / 3;
        holder.magazinePicView.setLayoutParams(params);
        holder.backButton = (ImageView) convertView.findViewById(R.id.iv_back);
        holder.shareImage = (ImageView) convertView.findViewById(R.id.item_share);
        holder.magazineTitleText = (TextView) convertView.findViewById(R.id.magazine_title);
        holder.coverShareButton = (ImageView) convertView.findViewById(R.id.item_cover_share);
        holder.collectionButton = (ImageView) convertView.findViewById(R.id.megazine_collection);
        holder.magazineContentText = (TextView) convertView.findViewById(R.id.magazine_content);
        // The fake-bold paint flag makes the title look bold without a bold typeface.
        holder.magazineTitleText.getPaint().setFakeBoldText(true);
    }

    /**
     * Holds the child views of every page kind. Each bind method fills only its own subset, so
     * fields that belong to other layouts stay null.
     */
    class ViewHolder {
        ImageView backButton, deleteButton, editButton, coverShareButton;
        TextView monthText, dateText, editUserText;
        RelativeLayout bgLayout, addLayout;
        FrameLayout imageBgLayout;
        CircleImageView userIcon, groupLogoView;
        UnScrollableGridView mainEditorGrid, subEditorGrid;
        TextView subEditorText;
        ImageView backCoverCollectionButton;
        View headerBlankView, bgIconView;
        TextView pageCurrentText, magazineTitleText, magazineContentText;
        private ImageView collectionButton;
        // Item View
        TextView supportNameText, materialNameText, titleText, contentText, picSizeText, loveText, messageText;
        ImageView itemBgImage, deleteImage, editImage, shareImage, addImage;
        CircleImageView supportIconView;
        LinearLayout scrollBgLayout, popLayout;
        TextView addFirstText, addPrevText, addNextText, addLastText;
        RoundCornerImageView magazinePicView;
    }

    /**
     * Seeds a new content entry from the tapped one. It copies the date, id and j_id, and adds the
     * insert position and sort type as strings, an empty picture and a fresh upload image marked
     * neither local nor from edit.
     */
    private MegazineDetail buildNewMegazine(MegazineDetail temp_meg, String selPosition, String sortType) {
        MegazineDetail megInfo = new MegazineDetail();
        AlbumUploadImage uploadImage = new AlbumUploadImage();
        megInfo.setDay(temp_meg.getDay());
        megInfo.setMonth(temp_meg.getMonth());
        megInfo.setId(temp_meg.getId());
        megInfo.setJ_id(temp_meg.getJ_id());
        megInfo.setSort_type(sortType);
        megInfo.setCurrentPosition(selPosition);
        megInfo.setPic("");
        uploadImage.setIs_local(false);
        uploadImage.setIs_from_edit(false);
        megInfo.setAlbumImage(uploadImage);
        return megInfo;
    }

    /**
     * 收藏
     */
    private void toggleCollection(final MegazineDetail item, final ImageView collection) {
        // Without a logged-in user this only opens the login prompt and sends nothing.
        if (SuperPowerApplication.currentUser == null) {
            showPromptLogin();
        } else {
            loadingDialog.show();
            AsyncHttpClient http_client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("id", UrlUtils.encodeParams(item.getId()));
            // type "2" is sent when the entry is already liked and "1" otherwise, so one method
            // both adds and removes.
            params.put("type", UrlUtils.encodeParams(item.is_like ? "2" : "1"));
            params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            params.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
            try {
                // The sign is computed over the collection URL plus the string form of every
                // parameter added so far. It therefore has to be added last, and if encoding fails
                // the request goes out without it.
                params.put("sign", UrlUtils.processEncodeUrl(ApiUrls.collectionUrl + "&" + params));
            } catch (UnsupportedEncodingException encodeException) {
                encodeException.printStackTrace();
            }
            http_client.post(ApiUrls.collectionUrl, params,
                    new TextResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String result) {
                            loadingDialog.dismiss();
                            // An empty response only dismisses the dialog. No state changes and no
                            // toast appears.
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject resultJson = new JSONObject(result);
                                    // Only flag 1 flips is_like and updates the icon. The server's
                                    // msg is shown as a toast on every parsed response.
                                    if (1 == resultJson.optInt("flag")) {
                                        item.setIs_like(!item.is_like);
                                        if (!item.is_like) {
                                            // Posts event 123 when the item is uncollected. On
                                            // collecting, it posts 122 with a MyFavDataInfo built
                                            // from the item. Event 1 follows in both cases.
                                            EventBus.getDefault().post(new ViewTag(123));
                                        } else {
                                            MyFavDataInfo info = new MyFavDataInfo();
                                            info.setId(item.getId());
                                            info.setTitle(item.getTitle());
                                            info.setGroup_id(item.getGroup_id());
                                            info.setCover(item.getPic());
                                            info.setIntro(item.getContent());
                                            EventBus.getDefault().post(new ViewTag(122, info));
                                        }

                                        // The "on" star is the black one on every page kind. When
                                        // off, light front pages get the black outline and all
                                        // other pages the white one.
                                        if (item.getPic_style() * 10 + item.getFont_style() == TYPE_FRONT_PAGE_LIGHT) {//封面-白底黑字
                                            if (item.is_like) {
                                                collection.setImageResource(R.drawable.public_star_on_black);//收藏-选中
                                            } else {
                                                collection.setImageResource(R.drawable.public_star_off_black);//收藏-未选中
                                            }
                                        } else {
                                            if (item.is_like) {
                                                collection.setImageResource(R.drawable.public_star_on_black);//收藏-选中
                                            } else {
                                                collection.setImageResource(R.drawable.public_star_off_white);//收藏-未选中
                                            }
                                        }
                                        EventBus.getDefault().post(new ViewTag(1));
                                    }
                                    ToastUtils.makeText(activity, resultJson.optString("msg"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                            }
                        }

                        // On failure only the dialog is dismissed and a fixed server-error toast
                        // appears, so is_like stays as it was.
                        @Override
                        public void onFailure(Throwable error, String content) {
                            loadingDialog.dismiss();
                            ToastUtils.makeText(activity, "服务器错误", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }

    /**
     * 收藏
     */
    private void toggleBackCoverCollection(final MegazineDetail item, final ImageView collection) {
        // Sends the same signed request as toggleCollection, but the back cover always uses the
        // black star icons.
        if (SuperPowerApplication.currentUser == null) {
            showPromptLogin();
        } else {
            loadingDialog.show();
            AsyncHttpClient http_client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("id", UrlUtils.encodeParams(item.getId()));
            params.put("type", UrlUtils.encodeParams(item.is_like ? "2" : "1"));
            params.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            params.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
            try {
                params.put("sign", UrlUtils.processEncodeUrl(ApiUrls.collectionUrl + "&" + params));
            } catch (UnsupportedEncodingException encodeException) {
                encodeException.printStackTrace();
            }
            http_client.post(ApiUrls.collectionUrl, params,
                    new TextResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String result) {
                            loadingDialog.dismiss();
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject resultJson = new JSONObject(result);
                                    if (1 == resultJson.optInt("flag")) {
                                        item.setIs_like(!item.is_like);
                                        // Posts the same events as toggleCollection after a
                                        // successful toggle.
                                        if (!item.is_like) {
                                            EventBus.getDefault().post(new ViewTag(123));
                                        } else {
                                            MyFavDataInfo info = new MyFavDataInfo();
                                            info.setId(item.getId());
                                            info.setTitle(item.getTitle());
                                            info.setGroup_id(item.getGroup_id());
                                            info.setCover(item.getPic());
                                            info.setIntro(item.getContent());
                                            EventBus.getDefault().post(new ViewTag(122, info));
                                        }
                                        if (item.is_like) {
                                            collection.setImageResource(R.drawable.public_star_on_black);//收藏-选中
                                        } else {
                                            collection.setImageResource(R.drawable.public_star_off_black);//收藏-未选中
                                        }
                                    }
                                    ToastUtils.makeText(activity, resultJson.optString("msg"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            loadingDialog.dismiss();
                            ToastUtils.makeText(activity, "服务器错误", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }

    /**
     * Sends a praise ("1") or un-praise ("2") for one content entry. It reads currentUser without
     * checking it, and the item_love click is what makes sure someone is logged in.
     */
    private void togglePraise(final int position, final String flag, String id, final TextView praise_num, final int praise_count) {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.makeText(activity, "无法连接网络", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams re = new RequestParams();
            try {
                re.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                re.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
                re.put("id", UrlUtils.encodeParams(id));
                re.put("module", UrlUtils.encodeParams("journalContent"));
                re.put("flag", UrlUtils.encodeParams(flag));
                // Sign is added after all other parameters, as in the collection requests.
                re.put("sign", UrlUtils.processEncodeUrl(ApiUrls.praiseUrl + "&" + re));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            AsyncHttpClient asyncHttp = new AsyncHttpClient();
            // Uses GET, unlike the collection and delete requests, which use POST.
            asyncHttp.get(ApiUrls.praiseUrl, re, new TextResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        if (content != null && !"".equals(content)) {
                            JSONObject json = new JSONObject(content);
                            if (json != null && json.length() != 0) {
                                if (1 == json.optInt("flag")) {
                                    // With praise_count 4, flag "1" shows 5 and sets is_praise,
                                    // and the else branch shows 3 and clears it. The list entry is
                                    // updated as well, so a rebuilt page shows the same value.
                                    if (flag.equals("1")) {
                                        Drawable drawable = activity.getResources().getDrawable(R.drawable.public_love_on);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        praise_num.setCompoundDrawables(drawable, null, null, null);
                                        praise_num.setText((praise_count + 1) + "");
                                        praise_num.setTextColor(megazines.get(position).getFont_style() == 2 ? activity.getResources().getColor(R.color.front_page_text_light) : activity.getResources().getColor(R.color.front_page_text_black));
                                        megazines.get(position).setIs_praise(true);
                                        megazines.get(position).setPraise_num((praise_count + 1) + "");
                                    } else {
                                        Drawable drawable;
                                        if (megazines.get(position).getFont_style() == 2) {
                                            drawable = activity.getResources().getDrawable(R.drawable.public_love_white);
                                        } else {
                                            drawable = activity.getResources().getDrawable(R.drawable.public_love_black);
                                        }
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        praise_num.setCompoundDrawables(drawable, null, null, null);
                                        praise_num.setTextColor(megazines.get(position).getFont_style() == 2 ? activity.getResources().getColor(R.color.front_page_text_light) : activity.getResources().getColor(R.color.front_page_text_black));
                                        praise_num.setText((praise_count - 1) + "");
                                        megazines.get(position).setIs_praise(false);
                                        megazines.get(position).setPraise_num((praise_count - 1) + "");
                                    }
                                }
                                // The view is made clickable again on every parsed outcome,
                                // including responses whose flag is not 1.
                                loadingDialog.dismiss();
                                praise_num.setClickable(true);
                                ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                loadingDialog.dismiss();
                                praise_num.setClickable(true);
                            }
                        } else {
                            loadingDialog.dismiss();
                            praise_num.setClickable(true);
                        }
                    } catch (JSONException e) {
                        praise_num.setClickable(true);
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * Must run after an item_delete click has set pendingMegazine, pendingPosition,
     * pendingDeleteView and deleteParentView, and while a user is logged in.
     */
    public void delete_content() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.makeText(activity, R.string.no_network, Toast.LENGTH_LONG).show();
        } else {
            AsyncHttpClient http_client = new AsyncHttpClient();
            RequestParams re = new RequestParams();
            loadingDialog.show();
            try {
                re.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                if (pendingMegazine != null) {
                    re.put("content", UrlUtils.encodeParams(pendingMegazine.getId()));
                }
                // If pendingMegazine is null the content parameter is left out, and the sign
                // covers only Luid.
                re.put("sign", UrlUtils.processEncodeUrl(ApiUrls.deleteContentUrl + "&" + re));
            } catch (UnsupportedEncodingException e1) {
                loadingDialog.dismiss();
                e1.printStackTrace();
            }
            http_client.post(ApiUrls.deleteContentUrl, re, new TextResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if (content != null && !content.equals("")) {
                        try {
                            JSONObject json_obj = new JSONObject(content);
                            // flag "0" shows the server message and changes nothing. Any other
                            // flag is treated as success.
                            if (json_obj.optString("flag").equals("0")) {
                                ToastUtils.makeText(activity, json_obj.optString("msg"), Toast.LENGTH_LONG).show();
                                loadingDialog.dismiss();
                            } else {
                                // The entry is removed before notifyDataSetChanged, so the new
                                // page count and the POSITION_NONE countdown cover the shortened
                                // list.
                                megazines.remove(pendingMegazine);
                                destroyItem(deleteParentView, pendingPosition, pendingDeleteView);
                                notifyDataSetChanged();
                                loadingDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            loadingDialog.dismiss();
                            e.printStackTrace();
                        }
                    } else {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Opens the confirmation prompt with the given text and the current promptActionCode as
     * request code. The delete itself only happens once delete_content or delete_cover is called.
     */
    public void showPromptTips(String tips) {
        Intent intent = new Intent();
        intent.setClass(activity, PromptDialogActivity.class);
        intent.putExtra("prompt", tips);
        intent.putExtra("cancle", "再看看");
        intent.putExtra("commit", "确定");
        activity.startActivityForResult(intent, promptActionCode);
    }

    /**
     * Deletes the whole magazine that pendingMegazine names. It uses the same pending state and
     * login precondition as delete_content, and also sends the accesskey.
     */
    public void delete_cover() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.makeText(activity, R.string.no_network, Toast.LENGTH_LONG).show();
        } else {
            AsyncHttpClient http_client = new AsyncHttpClient();
            RequestParams re = new RequestParams();
            loadingDialog.show();
            try {
                re.put("Luid", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                re.put("accesskey", UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
                if (pendingMegazine != null) {
                    re.put("id", UrlUtils.encodeParams(pendingMegazine.getId()));
                }
                re.put("sign", UrlUtils.processEncodeUrl(ApiUrls.deleteCoverUrl + "&" + re));
            } catch (UnsupportedEncodingException e1) {
                loadingDialog.dismiss();
                e1.printStackTrace();
            }
            http_client.post(ApiUrls.deleteCoverUrl, re, new TextResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if (content != null && !content.equals("")) {
                        try {
                            JSONObject json_obj = new JSONObject(content);
                            if (json_obj.optString("flag").equals("0")) {
                                ToastUtils.makeText(activity, json_obj.optString("msg"), Toast.LENGTH_LONG).show();
                                loadingDialog.dismiss();
                            } else {
                                // On success the activity closes and event 1 is posted, with no
                                // change to the list.
                                activity.finish();
                                EventBus.getDefault().post(new ViewTag(1));
                                loadingDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            loadingDialog.dismiss();
                            e.printStackTrace();
                        }
                    } else {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Opens the prompt with the login flag set, under loginRequestCode.
     */
    public void showPromptLogin() {
        Intent intent = new Intent();
        intent.setClass(activity, PromptDialogActivity.class);
        intent.putExtra("login", true);
        intent.putExtra("prompt", "您还没有登录哦~请先登录…");
        intent.putExtra("cancle", "我再看看");
        intent.putExtra("commit", "立即登录");
        activity.startActivityForResult(intent, loginRequestCode);
    }


    // 点击用户名跳转到用户主页
    private class ClickableUserSpan extends ClickableSpan {
        /**
         * Holds the anchor's href, which bindDevoters fills with the devoter's user id, and
         * onClick passes it on as uid.
         */
        private String url;

        public ClickableUserSpan(String clickString) {
            url = clickString;
        }

        /**
         * Does not call super, so the link colour ClickableSpan would normally apply is never set.
         * The text keeps its normal colour and only the underline is turned off.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);// 设置文字无下划线
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setClass(activity, UserPageActivity.class);
            intent.putExtra("uid", url);
            activity.startActivity(intent);
        }
    }

    /**
     * Shared by every clickable view on every page. It dispatches on the view id and gets
     * everything it needs from that view's tags.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The intent and upload image are created on every click, even in branches that use
            // neither.
            Intent intent = new Intent();
            AlbumUploadImage uploadImage = new AlbumUploadImage();
            switch (view.getId()) {
                case R.id.iv_back:
                    activity.finish();
                    break;
                case R.id.group_logo:
                    MegazineDetail meg = (MegazineDetail) view.getTag();
                    intent.setClass(activity, OtherGroupPageActivity2.class);
                    intent.putExtra("group_id", meg.getGroup_id());
                    activity.startActivity(intent);
                    break;
                // The entry's picture list opens in the album screen, or a one-item list with the
                // cover picture when the entry has no pictures.
                case R.id.item_bg:
                case R.id.header_blank:
                    meg = (MegazineDetail) view.getTag();
                    // The cast requires getPics() to return an ArrayList, or null.
                    ArrayList<String> pics = (ArrayList<String>) meg.getPics();
                    if (pics == null || pics.size() == 0) {
                        ArrayList<String> pic_temp = new ArrayList<String>();
                        pic_temp.add(meg.getPic());
                        intent.putExtra("image_ids", pic_temp);
                    } else {
                        intent.putExtra("image_ids", pics);
                    }
                    intent.setClass(activity, AlbumDetailActivity.class);
                    intent.putExtra("group_id", meg.getGroup_id());
                    activity.startActivity(intent);
                    break;
                case R.id.item_support_name:
                    meg = (MegazineDetail) view.getTag();
                    intent.setClass(activity, UserPageActivity.class);
                    intent.putExtra("uid", meg.getSupportUser().getuId());
                    activity.startActivity(intent);
                    break;
                // Opens comments with request code 10 and stores the page position in
                // selectedPosition before leaving.
                case R.id.item_message: {
                    if (SuperPowerApplication.currentUser == null)
                        showPromptLogin();
                    else {
                        intent.putExtra("id", ((MegazineDetail) view.getTag()).getId());
                        selectedPosition = (Integer) view.getTag(R.id.tag_second);
                        intent.setClass(activity, CommentsListActivity.class);
                        activity.startActivityForResult(intent, 10);
                    }
                }
                break;
                case R.id.megazine_collection:
                    meg = (MegazineDetail) view.getTag();
                    toggleCollection(meg, (ImageView) view);
                    break;
                // Only stores the target and asks for confirmation. delete_cover sends the request
                // later.
                case R.id.megazine_delete:
                    promptActionCode = 1111;
                    pendingMegazine = (MegazineDetail) view.getTag();
                    showPromptTips("确定要删除本社团志?");
                    break;
                // Opens the magazine editor for this magazine's id under editMagazineRequestCode.
                case R.id.megazine_edit:
                    meg = (MegazineDetail) view.getTag();
                    intent.setClass(activity, CreateClubMagazineActivity.class);
                    intent.putExtra("id", meg.getId());
                    intent.putExtra("edit_or_cleate_title", "修改社团志");
                    activity.startActivityForResult(intent, editMagazineRequestCode);
                    break;
                // Cover shares use the entry's id, while item_share below uses getJ_id(). The
                // group name always comes from entry 0.
                case R.id.item_cover_share:
                    meg = (MegazineDetail) view.getTag();
                    if (!NetworkUtils.dataConnected(activity)) {
                        ToastUtils.makeText(activity, activity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent share_intent = new Intent();
                        share_intent.setClass(activity, ShareActivity.class);
                        ShareContent share = new ShareContent();
                        String summary = meg.getTitle();
                        share.setImg_url(meg.getPic());
                        share.setType(1);
                        share.setId(meg.getId());
                        share.setFrom_group(megazines.get(0).getGroup_name());
                        share.setTitle(meg.getTitle());
                        // An entry without a share URL falls back to a fixed default redirect
                        // address.
                        if (meg.getShare_url() != null) {
                            share.setRedirect_url(meg.getShare_url());
                        } else {
                            share.setRedirect_url("http://www.clubzine.example");
                        }
                        share.setSummary(summary);
                        share_intent.putExtra("share", share);
                        activity.startActivity(share_intent);
                    }
                    break;
                case R.id.megazine_collection_back_cover:
                    meg = (MegazineDetail) view.getTag();
                    toggleBackCoverCollection(meg, (ImageView) view);
                    break;
                // Tapping the popup background hides the popup.
                case R.id.layout_pop:
                    view.setVisibility(View.GONE);
                    break;
                // The popup is the button's grandparent and is hidden first. The new entry asks
                // for position "1" with sort type "0", and nothing happens when the tag holds no
                // entry.
                case R.id.add_first:
                    View pop_view_f=((View)(view.getParent().getParent()));
                    pop_view_f.setVisibility(View.GONE);
                    meg = (MegazineDetail) view.getTag();
                    if (meg != null) {
                        pendingPosition = (Integer) view.getTag(R.id.tag_first);
                        intent.putExtra("meg_info", buildNewMegazine(meg,"1","0"));
                        activity.startActivityForResult(intent, createContentRequestCode);
                        StatService.onEvent(activity, "count_of_create_mag_content", "eventLabel", 1);
                    }
                    break;
                // Inserts before this page: the page position goes in as the insert position with
                // sort type "1".
                case R.id.add_prev:
                    View pop_view_p=((View)(view.getParent().getParent()));
                    pop_view_p.setVisibility(View.GONE);
                    meg = (MegazineDetail) view.getTag();
                    pendingPosition = (Integer) view.getTag(R.id.tag_first);
                    intent.putExtra("meg_info", buildNewMegazine(meg, pendingPosition + "", "1"));
                    activity.startActivityForResult(intent, createContentRequestCode);
                    StatService.onEvent(activity, "count_of_create_mag_content", "eventLabel", 1);
                    break;

                // Inserts after this page: position + 1 with sort type "2". Page 4 sends "5".
                case R.id.add_next:
                    View pop_view_n=((View)(view.getParent().getParent()));
                    pop_view_n.setVisibility(View.GONE);
                    meg = (MegazineDetail) view.getTag();
                    pendingPosition = (Integer) view.getTag(R.id.tag_first);
                    intent.putExtra("meg_info", buildNewMegazine(meg, (pendingPosition +1 )+ ""
                            , "2"));
                    activity.startActivityForResult(intent, createContentRequestCode);
                    StatService.onEvent(activity, "count_of_create_mag_content", "eventLabel", 1);
                    break;
                // Inserts at the end: size - 2 with sort type "3". With 10 entries that is "8",
                // whichever page was tapped.
                case R.id.add_last:
                    View pop_view_l=((View)(view.getParent().getParent()));
                    pop_view_l.setVisibility(View.GONE);
                    meg = (MegazineDetail) view.getTag();
                    pendingPosition = (Integer) view.getTag(R.id.tag_first);
                    intent.putExtra("meg_info", buildNewMegazine(meg, (megazines.size() - 2) + "", "3"));
                    activity.startActivityForResult(intent, createContentRequestCode);
                    StatService.onEvent(activity, "count_of_create_mag_content", "eventLabel", 1);
                    break;
                // The plain tag is the page view, and its parent becomes deleteParentView for
                // destroyItem. Then the entry and position are stored and the prompt opens.
                case R.id.item_delete:
                    promptActionCode = 1110;
                    pendingDeleteView = (View) view.getTag();
                    deleteParentView = (ViewGroup) pendingDeleteView.getParent();
                    pendingMegazine = (MegazineDetail) view.getTag(R.id.tag_first);
                    pendingPosition = (Integer) view.getTag(R.id.tag_second);
                    showPromptTips("确定要删除?");
                    break;
                // Edits only when the entry, its support user and its devoters are all present.
                // The tapped entry itself is changed and sent.
                case R.id.item_edit:
                    editContainer = (ViewGroup) view.getTag();
                    meg = (MegazineDetail) view.getTag(R.id.tag_first);
                    if (meg != null && meg.getSupportUser() != null && meg.getDevoters() != null) {
                        uploadImage.setIs_local(false);
                        uploadImage.setIs_from_edit(true);
                        uploadImage.setUrl_big(meg.getPic());
                        meg.setAlbumImage(uploadImage);
                        // j_id is set to the entry's own id before the entry is passed to the
                        // editor.
                        meg.setJ_id(meg.getId());
                        // The page position is kept in selectedPosition before the editor opens
                        // under editContentRequestCode.
                        selectedPosition = (Integer) view.getTag(R.id.tag_second);
                        intent.putExtra("meg_info", meg);
                        intent.putExtra("is_from_edit", true);
                        if (meg.getPics() != null) {
                            // Each picture URL is wrapped as a PicInfo so the edit screen
                            // starts with the current pictures selected.
                            ArrayList<PicInfo> list = new ArrayList<>();
                            for (String pic_url : meg.getPics()) {
                                PicInfo info = new PicInfo();
                                info.url = pic_url;
                                list.add(info);
                            }
                            meg.setSelectMaterialPic(list);
                        }
                        activity.startActivityForResult(intent, editContentRequestCode);
                    }
                    break;
                // Shows the add popup inside the page view stored as this icon's tag.
                case R.id.item_add:
                    View add = ((View) view.getTag());
                    View pop=add.findViewById(R.id.layout_pop);
                    pop.setVisibility(View.VISIBLE);
                    break;
                // Same share flow as item_cover_share, except that the shared id is getJ_id().
                case R.id.item_share:
                    meg = (MegazineDetail) view.getTag();
                    if (!NetworkUtils.dataConnected(activity)) {
                        ToastUtils.makeText(activity, activity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent share_intent = new Intent();
                        share_intent.setClass(activity, ShareActivity.class);
                        ShareContent share = new ShareContent();
                        String summary = meg.getTitle();
                        share.setImg_url(meg.getPic());

                        share.setFrom_group(megazines.get(0).getGroup_name());
                        share.setType(1);
                        share.setId(meg.getJ_id());
                        share.setTitle(meg.getTitle());

                        if (meg.getShare_url() != null) {
                            share.setRedirect_url(meg.getShare_url());
                        } else {
                            share.setRedirect_url("http://www.clubzine.example");
                        }
                        share.setSummary(summary);
                        share_intent.putExtra("share", share);
                        activity.startActivity(share_intent);
                    }
                    break;
                // Requires a logged-in user. The flag is chosen from is_praise: "2" removes an
                // existing praise and "1" adds one.
                case R.id.item_love://点赞
                    if (SuperPowerApplication.currentUser == null)
                        showPromptLogin();
                    else {
                        meg = (MegazineDetail) view.getTag();
                        int position_praise = (Integer) view.getTag(R.id.tag_first);
                        TextView praise_count = (TextView) view;
                        if (meg.isIs_praise()) {
                            // A null or empty praise_num counts as 0, matching what the page
                            // shows for such a value.
                            togglePraise(position_praise, "2", meg.getId(), praise_count, TextUtils.isEmpty(meg.getPraise_num()) ? 0 : Integer.parseInt(meg.getPraise_num()));
                        } else {
                            togglePraise(position_praise, "1", meg.getId(), praise_count, TextUtils.isEmpty(meg.getPraise_num()) ? 0 : Integer.parseInt(meg.getPraise_num()));
                        }
                    }
                    break;
                // Second-page counterpart of item_add: shows the popup inside the page view stored
                // as this layout's tag.
                case R.id.layout_add:
                    View add_pop = ((View) view.getTag());
                    View popup=add_pop.findViewById(R.id.layout_pop);
                    popup.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
}
