/*
 * Shows the detail page for one feed item, which is either a Content (type 1) or a Journal (any
 * other type), as a RecyclerView of images wrapped by header and footer views. onCreate reads the
 * id, type, optional JSON and list position, builds the views, and then calls loadData. loadData
 * parses any JSON it was given and always asks the server for the full detail. The first
 * applyJsonData call builds the model, the headers and the footer; later calls only refresh the
 * group, comments and counters. For some Content items a music header joins the global PlayData
 * state, PlayerFacade and progress broadcasts, while EventBus carries comment-count updates in and
 * praise or recommend events out.
 */
package com.torbero.superpower;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Answer;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.PostRequest;
import com.torbero.sp.entity.Question;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.CircleImageView;
import com.torbero.sp.views.PublicIconView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLauncher;
import unnamed.LoginDialogHelper;
import unnamed.HeaderFooterRecyclerAdapter;
import unnamed.ImageLoader;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.JsonParser;
import unnamed.ShareUtils;
import unnamed.UrlUtils;
import unnamed.ViewHolder;
import unnamed.ScreenUtils;
import unnamed.AlertDialog2;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import de.greenrobot.event.EventBus;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import unnamed.PlayData;
import unnamed.PlayerFacade;
import unnamed.BlurUtils;
import unnamed.MusicUtils;
import unnamed.AnswerAdapter;
import unnamed.MusicSourceFetcher;
import unnamed.ApiUrls;
import unnamed.CommentInfo;
import unnamed.IdTypeInfo;
import unnamed.IdTypePair;
import unnamed.ContentActions;
import unnamed.EmptyApiCallback;
import unnamed.NetworkHelper;
import unnamed.ClickableTagSpan;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

public class ContentOrJournalDetailActivity3 extends BaseActivity{
    /**
     * Keys shared by the launching intent and the saved-instance bundle, so onCreate can read the
     * same values from either source.
     */
    public static final String JSON_STR_KEY = "json_str";
    public static final String ID_KEY = "id";
    public static final String POSITION_KEY = "position";
    public static final String TYPE_KEY = "type";
    /**
     * One full disc turn takes 12000 ms; with 10000 repeats the disc keeps spinning for as long as
     * the music plays.
     */
    private static final int ROTATE_DURATION = 12000;
    private static final int ROTATE_REPEAT_COUNT = 10000;

    private Activity activity;
    private LayoutInflater inflater;
    private RelativeLayout bottomLayout;
    private RelativeLayout topLayout;
    private RecyclerView recyclerView;
    /**
     * Header/footer adapter: the top view, any type-specific header and the bottom footer are
     * added to it, and the image list sits between them.
     */
    private DetailImageAdapter imageAdapter;
    /**
     * Raw JSON passed in by the caller; it may be empty, and it is what onSaveInstanceState
     * stores, never the server response.
     */
    private String jsonStr;
    private String contentId;
    private int contentType;
    /**
     * Stays null until the first applyJsonData call; that null check is what picks "build the
     * page" over "refresh counters" in applyJsonData.
     */
    private ContentOrJournal data;
    private View topView;
    private View bottomView;
    private FrameLayout.LayoutParams matchWidthParams;
    /**
     * Holds the images shown by the adapter; the same list object is handed to
     * PreviewPictureActivity so previews can page through every image.
     */
    private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    private GroupInfo2 group;
    private SimpleUser user;
    private TextView commentCountView;
    private TextView praiseView;
    private ContentActions contentService;
    private View authorsLayout;
    private TextView authorsView;
    private TextView recommendView;
    private TextView attentionView;
    private int topHeight;
    private LinearLayout topContentLayout;
    private LinearLayout bottomContainer;
    private int bottomHeight;
    private RelativeLayout progressLayout,contentLayout;
    private RelativeLayout lyricContainer;
    private TextView currentProgressView,durationView;
    private RelativeLayout topUserLayout;
    private ImageView bgImage;
    private ImageView playButton,musicSourceButton;
    private CircleImageView avatarView;
    private ImageView discView,discBgView;
    private TextView titleView;
    private SeekBar progressBar;
    private TextView lyricsView,lyricsDetailView,expandLyricsView;
    private List<CommentDataInfo> comments;
    private boolean hasMusicHeader;
    private View musicHeaderView;
 /**
  * -1 means the page was not opened from a list row; praiseContent only posts its list-refresh
  * event when this is 0 or more.
  */
 private int listPosition=-1;
    private boolean lyricsExpanded;
    private ViewGroup.LayoutParams lyricParams;
    ViewGroup.LayoutParams topUserParams;
    /**
     * Measured after layout in bindLyrics and used by expandLyrics and collapseLyrics as the
     * animation's start and end heights.
     */
    private int collapsedLyricHeight,expandedLyricHeight;
    /**
     * One 300 ms 0→1 animator shared by the background fade-in and the lyric expand/collapse; each
     * user clears the old update listeners before adding its own.
     */
    private ValueAnimator lyricsAnimator;
    private boolean wasPlaying;
    List<Answer> answers;
    AnswerAdapter answerAdapter;
    /**
     * Set to false while an answer-delete request is in flight so a second confirmation can't
     * start another request; every response path sets it back to true.
     */
    private boolean canDelete = true;
    /**
     * Drives the avatar's spin; it is rebuilt on every pause so the next start continues from the
     * saved angle in rotation.
     */
    ObjectAnimator rotateAnimator;
    float rotation;
    /**
     * Only created when a music header is built; onDestroy unregisters it only when it is
     * non-null.
     */
    private MusicProgressReceiver receiver;

    private MusicSourceFetcher musicSourceLoader;
    private PlayerFacade musicPlayer;
    /**
     * Where a finger went down on a tall-image WebView, used to tell a tap from a scroll.
     */
    private float touchDownX;
    private float touchDownY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_content_or_journal_detail);
        // A null bundle means a fresh launch, so the values come from the intent; after recreation
        // they come from the saved state.
        if (savedInstanceState == null) {
            jsonStr = getIntent().getStringExtra(JSON_STR_KEY);
            contentId = getIntent().getStringExtra(ID_KEY);
            contentType = getIntent().getIntExtra(TYPE_KEY, 0);
            listPosition=getIntent().getIntExtra(POSITION_KEY,-1);
        } else {
            jsonStr = savedInstanceState.getString(JSON_STR_KEY);
            contentId = savedInstanceState.getString(ID_KEY);
            contentType = savedInstanceState.getInt(TYPE_KEY);
            listPosition=savedInstanceState.getInt(POSITION_KEY,-1);
        }
        // Handles the praise and recommend requests for this page.
        contentService = new ContentActions(activity);
        // Registered before anything loads so CommentInfo can reach this page. onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        // initViews must run before loadData, because applyJsonData adds header and footer views
        // to imageAdapter.
        initViews();
        // Binds back and share; share is routed through toolbarClickListener.
        initListeners();
        loadData();
    }

    private void initViews() {
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The RecyclerView's size does not depend on its adapter contents, so setHasFixedSize lets
        // it skip re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        imageAdapter = new DetailImageAdapter(activity);
        recyclerView.setAdapter(imageAdapter);
        // The share icon is always shown on this page; its click is handled in
        // toolbarClickListener.
        findViewById(R.id.iv_share).setVisibility(View.VISIBLE);
    }

    private void loadData() {
        // With no JSON, or JSON that fails to parse, data stays null, and the server response in
        // requestDetail builds the page instead.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jo = new JSONObject(jsonStr);
                applyJsonData(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Always fetches fresh detail. If the passed JSON already built the page, the response
        // only refreshes the group, comments and counters; images and headers keep the passed-in
        // values.
        requestDetail();
    }

    private void applyJsonData(JSONObject json) {
        // First call: build the model and the whole page from this JSON.
        if (data == null) {
            data = new ContentOrJournal();
            data.type = contentType;
            // contentType 1 parses a Content; any other value parses a Journal.
            if (1 == contentType) {
                data.content = JsonParser.parseContent(json);
                // contentId is overwritten with the parsed id, so later requests and event
                // matching use the server's id even when the caller passed none.
                contentId = data.content.getId();
                // Only Content keeps its raw JSON text.
                data.content.setJson(json.toString());
            } else {
                data.journal = JsonParser.parseJournal(json);
                contentId = data.journal.getId();
            }
            initContentHeader();
        } else {
            if (1 == contentType) {
                // The group object sits under "group" for Content and under "group_info" for
                // Journal.
                group = JsonParser.parseGroupInfo2(json.optJSONObject("group"));
            } else {
                group = JsonParser.parseGroupInfo2(json.optJSONObject("group_info"));
            }
            // Depends on attentionView, which bindGroupInfo set when the footer was built on the
            // first call.
            updateAttentionButton();// 更新关注按钮
            JSONObject commentsJson = json.optJSONObject("comments");
            if (commentsJson != null) {
                JSONArray commentArray = commentsJson.optJSONArray("list");
                comments = JsonParser.parseComments(commentArray);
                // The comment views are added to the footer now; the first bindComments call in
                // initBottomBar ran while comments was still null.
                bindComments();
            }
            // The opt* getters return false or 0 for missing keys, so a response without a field
            // resets that flag or count rather than keeping the old value.
            boolean is_top = json.optBoolean("is_top");
            boolean can_del = json.optBoolean("can_del");
            boolean can_set_top = json.optBoolean("can_set_top");
            int comment_num = json.optInt("comment_num");
            int praise_num = json.optInt("praise_num");
            boolean isPraise = json.optBoolean("is_praise");
            boolean isRecommended = json.optBoolean("is_recommended");
            // is_recommended is only stored for Content; journals have no recommend button.
            if (1 == contentType) {
                data.content.setComment_num(comment_num);
                data.content.setPraise_num(praise_num);
                data.content.setIs_praise(isPraise);
                data.content.setIs_top(is_top);
                data.content.setCan_del(can_del);
                data.content.setCan_set_top(can_set_top);
                data.content.setIs_recommended(isRecommended);
            } else {
                data.journal.setComment_num(comment_num);
                data.journal.setPraise_num(praise_num);
                data.journal.setIs_praise(isPraise);
                data.journal.setIs_top(is_top);
                data.journal.setCan_del(can_del);
                data.journal.setCan_set_top(can_set_top);
            }
            // Rebinds the bottom bar from the values just stored.
            initBottomCounters();
        }
    }

    private void initContentHeader() {
        // One MATCH_PARENT × WRAP_CONTENT params object is reused for the top view, the question
        // header and the footer.
        matchWidthParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Headers are added before the footer and before the image list is set, which fixes their
        // order above the images.
        initHeaders();
        initBottomBar();
        if (1 == contentType) {
            if (data.content.getImageInfos() != null) {
                // The item's images are appended to the shared list, then handed to the adapter.
                images.addAll(data.content.getImageInfos());
            }
        } else {
            if (data.journal.getImageInfos() != null) {
                images.addAll(data.journal.getImageInfos());
            }
        }
        imageAdapter.setDatas(images);
    }

    private void initHeaders() {
        // user and group come from whichever model this page holds; both are used by the header
        // and by bindGroupInfo.
        if (1 == data.type) {
            user = data.content.getSimpleUser();
            group = data.content.getGroupInfo();
        } else {
            user = data.journal.getSimpleUser();
            group = data.journal.getGroupInfo();
        }
        // The common top view is skipped only for a Journal with android_type 6, which gets the
        // question header instead.
        if (contentType != 2 || data.journal.getAndroid_type() != 6) {
            topView = inflater.inflate(R.layout.view_content_or_journal_detail_top, null);
            topView.setLayoutParams(matchWidthParams);
            imageAdapter.addHeaderView(topView);
            topUserLayout = (RelativeLayout) topView.findViewById(R.id.layout_top_user);
            // The top-user row's layout height is read once here and kept in topHeight.
            topUserParams = topUserLayout.getLayoutParams();
            TextView titleView = (TextView) topView.findViewById(R.id.tv_title);
            String content = "";
            if (1 == data.type) {
                // A Content with android_type 13 shows its title and the author list; every other
                // Content hides the title row.
                if(data.content.getAndroid_type()==13)
                {
                    content=data.content.getTitle();
                    authorsLayout=topView.findViewById(R.id.lay_authors);
                    authorsLayout.setVisibility(View.VISIBLE);
                    authorsView=(TextView) topView.findViewById(R.id.authors);
                    bindAuthors(data.content);
                }
                else
                {
                    // content stays empty here, so the check below also hides the view.
                    titleView.setVisibility(View.GONE);
                }
            } else {
                content = data.journal.getContent();
            }
            if (TextUtils.isEmpty(content)
                    || (contentType == 2 && data.journal.getAndroid_type() == 6)) {
                titleView.setVisibility(View.GONE);
            } else {
                if (1 == data.type) {
                    titleView.setText(content);
                } else {
                    // Journal text goes through bindContentText so that leading @mentions become
                    // tappable.
                    bindContentText(titleView, data.journal);// 内容中可能有艾特人
                }
            }
            PublicIconView iconView = (PublicIconView) topView.findViewById(R.id.piv_icon);
            ImageLoader.showAsBitmap(activity, group.getLogo(), iconView.getIconView());
            ImageLoader.showWithNoPlaceHolder(activity, group.getSuperscript(), iconView.getSubscriptView());
            // The group travels in the view tag so that the shared groupClickListener can open the
            // right group page.
            iconView.setTag(group);
            iconView.setOnClickListener(groupClickListener);
            TextView nameView = (TextView) topView.findViewById(R.id.tv_name);
            nameView.setCompoundDrawablePadding(ScreenUtils.dip2px(activity, 5));
            // setCompoundDrawables uses the drawable's bounds rather than its intrinsic size, so
            // they are set first; without them the icon would not show.
            Drawable drawable = getResources().getDrawable(R.drawable.home_icon_st);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nameView.setCompoundDrawables(null, null, drawable, null);
            nameView.setText(group.getName());
            topView.findViewById(R.id.tv_sub2).setVisibility(View.GONE);
            TextView sub1View = (TextView) topView.findViewById(R.id.tv_sub1);
            // An empty username hides the author line, so it has no click target.
            if (TextUtils.isEmpty(user.getUsername())) {
                sub1View.setVisibility(View.GONE);
            } else {
                sub1View.setText(user.getUsername());
                sub1View.setTag(user);
                sub1View.setOnClickListener(userClickListener);
            }
            String time;
            // Content shows its rec_time, Journal its create_time.
            if (1 == data.type) {
                time = data.content.getRec_time();
            } else {
                time = data.journal.getCreate_time();
            }
            TextView timeView = (TextView) topView.findViewById(R.id.tv_time);
            timeView.setText(time);
            topHeight = topUserParams.height;
        }
        // The type-specific header is added after the top view, so it appears below it in the
        // list.
        if (1 == data.type) {
            Content content = data.content;
            switch (content.getAndroid_type()) {
                // android_type 12 builds the music header: the player views, the progress
                // receiver, then the cover, lyrics and playback state.
                case 12:
                    hasMusicHeader = true;
                    musicHeaderView = inflater.inflate(R.layout.view_new_journal_music, null);
                    initMusicViews(musicHeaderView, content);
                    bindMusicInfo(content);
                    imageAdapter.addHeaderView(musicHeaderView);
                    break;
                default:
                    break;
            }

        } else {
            Journal journal = data.journal;
            switch (journal.getAndroid_type()) {
                // android_type 4 and 5 share one layout; 4 binds a poster from the first image, 5
                // binds a magazine cover.
                case 4:
                    View posterLayout = inflater.inflate(R.layout.detail_poster_or_magazine, null);
                    imageAdapter.addHeaderView(posterLayout);
                    bindPoster(posterLayout, data.journal);
                    break;
                case 5:
                    View magazineLayout = inflater.inflate(R.layout.detail_poster_or_magazine, null);
                    imageAdapter.addHeaderView(magazineLayout);
                    bindMagazineCover(magazineLayout, data.journal);
                    break;
                // android_type 6 builds the question header with its answer list.
                case 6:
                    View questionView = inflater.inflate(R.layout.detail_question, null);
                    questionView.setLayoutParams(matchWidthParams);
                    imageAdapter.addHeaderView(questionView);
                    bindQuestion(ViewHolder.getViewHolder(questionView), data.journal);
                    break;
                default:
                    break;
            }
        }
    }

    private void bindMagazineCover(View magazineLayout, final Journal journal) {
        ImageView magazineCoverView = (ImageView) magazineLayout.findViewById(R.id.iv_cover);
        // Clears any earlier image before the new cover loads.
        magazineCoverView.setImageDrawable(null);
        MagazineCover magazineCover = journal.getMagazineCover();
        // The cover is half the screen wide and width/0.6666667 tall (1.5×). On a 1080 px screen
        // that gives 540 × 810.
        int mMaxW = ScreenUtils.getScreenWidth(activity);
        int mMagazineMaxW = mMaxW / 2;
        FrameLayout.LayoutParams magazineLayoutParams = new FrameLayout.LayoutParams(mMaxW, LinearLayout.LayoutParams.WRAP_CONTENT);
        magazineLayout.setLayoutParams(magazineLayoutParams);
        LinearLayout.LayoutParams magazineCoverParams = new LinearLayout.LayoutParams(mMagazineMaxW, (int) (mMagazineMaxW * 1.0F / 0.6666667F));
        magazineCoverParams.leftMargin = ScreenUtils.dip2px(activity, 16);
        magazineCoverView.setLayoutParams(magazineCoverParams);
        ImageLoader.showWithCenterCrop(activity, magazineCover.getCover(), magazineCoverView);
        // The click reads the cover from the journal again and opens the magazine browser with its
        // id.
        magazineCoverView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MagazineCover magazineCover = journal.getMagazineCover();
                Intent intent = new Intent(activity, MagazineBrowseActivity.class);
                intent.putExtra("id", magazineCover.getId());
                startActivity(intent);
            }
        });
    }

    private void bindPoster(View posterLayout, final Journal journal) {
        ImageView posterView = (ImageView) posterLayout.findViewById(R.id.iv_cover);
        int mMaxW = ScreenUtils.getScreenWidth(activity);
        int mPosterMaxW = mMaxW / 2;
        FrameLayout.LayoutParams magazineLayoutParams = new FrameLayout.LayoutParams(mMaxW, LinearLayout.LayoutParams.WRAP_CONTENT);
        posterLayout.setLayoutParams(magazineLayoutParams);
        List<ImageInfo> imageInfos = journal.getImageInfos();
        // Without images the poster stays empty, but the click listener below is still set.
        if (imageInfos != null && imageInfos.size() > 0) {
            final ImageInfo imageInfo = imageInfos.get(0);
            // When the image has no usable size, the poster fills the width at the same 1.5 ×
            // half-screen height as a magazine cover.
            if (imageInfo.getWidth() <= 0 || imageInfo.getHeight() <= 0) {
                LinearLayout.LayoutParams posterParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) (mPosterMaxW * 1.0F / 0.6666667F));
                posterParams.leftMargin = ScreenUtils.dip2px(activity, 16);
                posterView.setLayoutParams(posterParams);
                ImageLoader.showWithCenterCrop(activity, imageInfo.getShow_url(), posterView,new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean fromCache) {
                        // Marks the first image as loaded; openPosterPreview only opens the
                        // preview after this. Returning false lets the loader show the image as
                        // usual.
                        imageInfo.isLoadComplate = true;
                        return false;
                    }
                });
            } else {
                // isResize makes this rescale run once per ImageInfo, because the new size is
                // written back into the image itself.
                if (!imageInfo.isResize) {
                    int temp = imageInfo.getWidth();
                    int width = temp;
                    int height = imageInfo.getHeight();
                    // Wider images are scaled to half the screen with the same aspect ratio: 1200
                    // × 1800 with a 540 px limit becomes 540 × (1800 / (1200/540)) = 540 × 810.
                    // Narrower images keep their own size.
                    if (width > mPosterMaxW) {
                        width = mPosterMaxW;
                        height = (int) (height * 1.0F / (temp * 1.0F / mPosterMaxW));
                    }
                    imageInfo.setWidth(width);
                    imageInfo.setHeight(height);
                    imageInfo.isResize = true;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageInfo.getWidth(), imageInfo.getHeight());
                params.leftMargin = ScreenUtils.dip2px(activity, 16);
                posterView.setLayoutParams(params);
                ImageLoader.showWithCenterCrop(activity, imageInfo.getShow_url(), posterView,new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean fromCache) {
                        imageInfo.isLoadComplate = true;
                        return false;
                    }
                });
            }
        }
        // Tapping the poster opens the full-screen preview.
        posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPosterPreview(v, journal);
            }
        });
    }

    private void bindContentText(TextView contentView, final Journal journal) {
        // Builds "@name1 @name2 text", with each mention followed by one space and the journal
        // text after the last one.
        StringBuilder sb = new StringBuilder();
        final List<SimpleUser> atUsers = journal.getAtUsers();
        if (atUsers != null) {
            for (SimpleUser user : atUsers) {
                sb.append("@").append(user.getUsername()).append(" ");
            }
        }
        sb.append(journal.getContent());
        SpannableString spannableText = new SpannableString(sb.toString());
        if (atUsers != null) {
            int lastLen = 0;
            // Each span covers "@" plus the username. The next one starts after the following
            // space: for "ann" and "bo", "@ann @bo hi" gets spans [0,4) and [5,8).
            for (int i = 0; i < atUsers.size(); i++) {
                final SimpleUser user = atUsers.get(i);
                String username = user.getUsername();
                int len = username.length() + 1;// +1是@符号
                spannableText.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Mentions are drawn in the app's blue with no underline.
                        ds.setColor(SuperPowerApplication.getInstance().getResources().getColor(R.color.blue));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        // No source view is passed, so the user page opens without a
                        // shared-element transition.
                        openUserPage(user, null);
                    }
                }, lastLen, lastLen + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastLen += len + 1;
            }
        }
        // The check is made on the trimmed text: with no mentions and blank content the view is
        // hidden.
        if (TextUtils.isEmpty(sb.toString().trim())) {
            contentView.setText("");
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(spannableText);
            // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the
            // mentions would not react.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void openPosterPreview(View v, Journal journal) {
        // The list is passed as a Serializable extra, so it is cast to ArrayList here.
        ArrayList<ImageInfo> imageInfos = (ArrayList<ImageInfo>) journal.getImageInfos();
        if (imageInfos != null && imageInfos.size() > 0) {
            // The preview only opens once bindPoster's loader has marked the first image as
            // loaded; taps before that do nothing.
            if (imageInfos.get(0).isLoadComplate) {
                // The thumbnail's on-screen position and size go into anim_data so the preview can
                // animate out from it, and the system transition is turned off with
                // overridePendingTransition(0, 0).
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                Bundle anim = new Bundle();
                anim.putInt("INTENT_IMAGE_X_TAG", x);
                anim.putInt("INTENT_IMAGE_Y_TAG", y);
                anim.putInt("INTENT_IMAGE_W_TAG", v.getWidth());
                anim.putInt("INTENT_IMAGE_H_TAG", v.getHeight());
                Intent intent = new Intent();
                intent.setClass(activity, PreviewPictureActivity.class);
                intent.putExtra("images", imageInfos);
                intent.putExtra("anim_data", anim);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        }
    }

    private void bindQuestion(ViewHolder holder, Journal journal) {
        TextView answer_num = holder.getTextView(R.id.tv_top);
        final Question questionData  = journal.getQuestion();
        if (questionData != null) {
            holder.getTextView(R.id.question).setText(questionData.getContent());
            String answerNum = questionData.getAnswer_num();
            // The header line shows the answer count from the question.
            answer_num.setText(answerNum + "人回应了社团提问：");
            final CurrentUser user = questionData.getUser();
            // Without a question author, no avatar is loaded and no click is bound.
            if (user != null) {
                final PublicIconView iconView = holder.getPublicIconView(R.id.user_icon);
                ImageLoader.showWithCenterCrop(activity, user.getHead_pic(), iconView.getIconView());
                ImageLoader.showWithNoPlaceHolder(activity, user.getSupercript(), iconView.getSubscriptView());
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!NetworkUtils.dataConnected(activity)) {
                            ToastUtils.showShortToast(activity, R.string.no_network);
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("user_flag", user);
                        ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, iconView);

                    }
                });
            }
            // The list is kept in a field so deleteAnswer can remove the deleted answer by
            // position and rebind the adapter.
            answers = questionData.getListAnswer();
            if (answers != null && answers.size() > 0) {
                ListView answerListView = (ListView) holder.getView(R.id.lv_answer_list);
                answerAdapter = new AnswerAdapter(activity);
                answerAdapter.setOnCheckDeleteListener(answerDeleteListener);
                answerListView.setAdapter(answerAdapter);
                answerAdapter.setData(answers);
            }
        }
    }

    AnswerAdapter.OnCheckDeleteListener answerDeleteListener = new AnswerAdapter.OnCheckDeleteListener() {

        // Checks the network, then the login, then asks for confirmation before deleting; not
        // being logged in shows the login dialog instead.
        @Override
        public void onCheckDelete(final Answer answer, final int positon) {
            if (!NetworkUtils.dataConnected(activity)) {
                ToastUtils.showShortToast(activity, R.string.no_network);
                return;
            }
            if (SuperPowerApplication.currentUser == null) {
                LoginDialogHelper.showValidateLoginDialog(activity);
            } else {
                if (answer != null) {
                    new AlertDialog2.DialogBuilder(activity)
                            .setMessage("确定删除该回答?")
                            // 设置消息
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Ignores a second confirm while a delete is already
                                            // pending.
                                            if (canDelete) {
                                                canDelete = false;
                                                deleteAnswer(answer.getId(), positon);
                                            }
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                }
            }
        }
    };

    private void deleteAnswer(String mId, final int position) {
        // The progress dialog opened here is closed on every response path below.
        showDialog(activity);
        // "0" is sent as the user id when nobody is logged in.
        String Luid = "0";
        if (SuperPowerApplication.currentUser != null) {
            Luid = SuperPowerApplication.currentUser.getuId();
        }
        HashMap<String, String> rp = new HashMap<String, String>();
        rp.put("Luid", Luid);
        if (!TextUtils.isEmpty(mId)) {
            rp.put("id", mId);
        }
        // The common parameters plus the m/a route feed only the signature; only rp, with the sign
        // added, is sent in the POST body.
        HashMap<String, String> other = new HashMap<String, String>();
        other.putAll(ApiUrls.commonParams);
        other.put("m", "Question");
        other.put("a", "delAnswer");
        String sign = UrlUtils.processEncodeUrl(rp, other);
        rp.put("sign", sign);
        // Request method 1 is Volley's POST.
        PostRequest req = new PostRequest(1, ApiUrls.apiPostUrl, rp,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty response counts as failure: the gate reopens and the dialog
                        // closes, and no toast is shown.
                        if (TextUtils.isEmpty(response)) {
                            canDelete = true;
                            dissMissDialog();
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                // flag 1 means deleted; the bounds check keeps a position that is
                                // out of date from removing the wrong answer or throwing.
                                if (1 == json.optInt("flag")) {
                                    if (answers != null && answers.size() > 0 && position < answers.size()) {
                                        answers.remove(position);
                                        answerAdapter.setData(answers);
                                    }
                                }
                                // The server's message is shown whether or not the delete
                                // succeeded.
                                ToastUtils.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            canDelete = true;
                            dissMissDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors reopen the gate and close the dialog without any message.
                canDelete = true;
                dissMissDialog();
            }
        });
        SuperPowerApplication.getInstance().getRequestQueue()
                .add(req);
    }

    View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The group comes from the clicked view's tag, set when the header was bound.
            openGroupPage((GroupInfo2) v.getTag(), v);
        }
    };

    View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) v.getTag();
            openUserPage(user, v);
        }
    };

    private void openGroupPage(GroupInfo2 groupInfo, View view) {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("group_id", groupInfo.getId());
        intent.putExtra("group_logo", groupInfo.getLogo());
        // The group logo and the clicked view are used for the "other_group_element"
        // shared-element transition.
        ActivityLauncher.launchOtherActivitysWithData(activity, GroupPageActivity.class, intent, view, "other_group_element");
    }

    private void openUserPage(SimpleUser user, View fromView) {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }
        // PersonalActivity takes a CurrentUser under "user_flag", so the SimpleUser fields are
        // copied into a temporary one. fromView may be null when the click came from a text span.
        CurrentUser tempUser = new CurrentUser();
        tempUser.setHead_pic(user.getHead_pic());
        tempUser.setHead_pic_large(user.getHead_pic_big());
        tempUser.setHx_username(user.getHx_username());
        tempUser.setUsername(user.getUsername());
        tempUser.setuId(user.getId());
        Intent intent = new Intent();
        intent.putExtra("user_flag", tempUser);
        ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, fromView);
    }

    private void initMusicViews(View view, Content content) {
        titleView = (TextView) view.findViewById(R.id.title);
        progressBar = (SeekBar) view.findViewById(R.id.progress);
        progressLayout = (RelativeLayout) view.findViewById(R.id.rl_progress);
        contentLayout=(RelativeLayout) view.findViewById(R.id.rl_content);
        topContentLayout=(LinearLayout) view.findViewById(R.id.rl_top_content);
        // The top area is made a square as wide as the screen.
        final int screenWidth=ScreenUtils.getScreenWidth(activity);
        ViewGroup.LayoutParams lp=topContentLayout.getLayoutParams();
        lp.height=screenWidth;
        lp.width=screenWidth;
        bgImage = (ImageView) view.findViewById(R.id.ivBg);
        musicSourceButton = (ImageView) view.findViewById(R.id.iv_get_music_source);
        playButton = (ImageView) view.findViewById(R.id.iv_music_play);
        avatarView = (CircleImageView) view.findViewById(R.id.avatar);
        final ViewGroup.LayoutParams avatar_lp=avatarView.getLayoutParams();
        // Sizes are set after layout, relative to a 720 px reference width: on a 1080 px screen
        // the avatar gets 459, the disc 675 and the disc background 735.
        avatarView.post(new Runnable() {
            @Override
            public void run() {
                avatar_lp.height=screenWidth*306/720;
                avatar_lp.width=avatar_lp.height;
            }
        });
        discView = (ImageView) view.findViewById(R.id.disc);
        final ViewGroup.LayoutParams disc_lp=discView.getLayoutParams();
        discView.post(new Runnable() {
            @Override
            public void run() {
                disc_lp.height=screenWidth*450/720;
                disc_lp.width=disc_lp.height;
                discView.setLayoutParams(disc_lp);
            }
        });
        discBgView = (ImageView) view.findViewById(R.id.discbg);
        final ViewGroup.LayoutParams discbg_lp=discBgView.getLayoutParams();
        discBgView.post(new Runnable() {
            @Override
            public void run() {
                discbg_lp.height=screenWidth*490/720;
                discbg_lp.width=discbg_lp.height;
                discBgView.setLayoutParams(discbg_lp);
            }
        });
        currentProgressView = (TextView) view.findViewById(R.id.currentProgress);
        durationView = (TextView) view.findViewById(R.id.duration);
        // These fields are reassigned to the music header's own author views; bindAuthors later
        // fills them.
        authorsLayout= view.findViewById(R.id.lay_authors);
        authorsView=(TextView) view.findViewById(R.id.authors);
        lyricsView = (TextView) view.findViewById(R.id.the_lyrics);
        lyricsDetailView=(TextView) view.findViewById(R.id.the_lyrics_details);
        expandLyricsView=(TextView) view.findViewById(R.id.expent_the_lyrics);
        lyricContainer=(RelativeLayout) view.findViewById(R.id.rl_the_lyric_content);
        lyricParams=lyricContainer.getLayoutParams();
        // Created once here and reused for the background fade and the lyric height animation.
        lyricsAnimator=ObjectAnimator.ofFloat(0F, 1F).setDuration(300);
        bindMusicListeners(content);
        // Listens for player progress, play/pause, buffering and secondary-progress broadcasts;
        // onDestroy unregisters it.
        receiver=new MusicProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.music.progress");
        intentFilter.addAction("com.music.isplaying");
        intentFilter.addAction("com.show.buffering.loading.action");
        intentFilter.addAction("com.music.second.progress");
        registerReceiver(receiver, intentFilter);
        // The player and the music-source fetcher are only created for pages that have a music
        // header.
        musicPlayer = new PlayerFacade(activity);
        musicSourceLoader = new MusicSourceFetcher();
    }

    private void bindMusicInfo(final Content content) {
        if (content != null) {
            // Stores the list position on the content.
            content.setPosition(listPosition);
            // The cover goes into the rotating avatar. Once the bitmap is ready, a blurred copy is
            // put in the background 500 ms later and faded in.
            ImageLoader.showAsBitmapNoPlaceHolder(activity, content.getCover(), avatarView,new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(final Bitmap bitmap, String model, Target<Bitmap> target, boolean isFirstResource, boolean fromCache) {
                    if (bitmap != null) {
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                bgImage.setImageBitmap(BlurUtils.BoxBlurFilterBitmap(bitmap));
                                fadeInImage(bgImage);
                            }
                        },500);
                    }
                    return false;
                }
            });
            // An empty listener makes the loading overlay clickable, so it takes taps while it is
            // shown.
            progressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Only builds the rotation animator; updatePlayState starts it when playback starts.
            startDiscRotation(0);
            // Shows the content's own progress and duration first; restoreMusicState may then
            // replace them with the live player state.
            currentProgressView.setText(MusicUtils.makeTimeString(activity, content.getCurrentProgress()));
            durationView.setText(MusicUtils.makeTimeString(activity, content.getDuration()));
            restoreMusicState(content);
            bindAuthors(content);
            bindLyrics(content);
        }
    }

    private void bindAuthors(final Content content){
        if(content!=null){
            List<SimpleUser> author=content.getAuthor();
            // With no authors the author row is hidden; authorsLayout may be null if the current
            // layout has no such view.
            if(author==null||author.size()==0)
            {
                if(authorsLayout!=null)
                {
                    authorsLayout.setVisibility(View.GONE);
                }
                return;
            }
            // Cleared first because entries are appended one by one.
            authorsView.setText("");
            for(int i=0;i<author.size();i++)
            {
                final SimpleUser simpleUser=author.get(i);
                if(simpleUser!=null)
                {
                    StringBuilder sb=new StringBuilder();
                    String userName=simpleUser.getUsername();
                    final String userId=simpleUser.getId();
                    // An author with no name ends the loop, so no later authors are shown either.
                    if(TextUtils.isEmpty(userName))
                    {
                        break;
                    }
                    sb.append(userName);
                    // A non-empty cn is added after the name, joined by "_".
                    String cn=simpleUser.getCn();
                    if(!TextUtils.isEmpty(cn))
                    {
                        sb.append("_");
                        sb.append(cn);
                    }
                    SpannableString spanString=new SpannableString(sb.toString());
                    // Authors without an id are tinted grey over the name part only; authors with
                    // an id become a blue clickable span over the whole entry.
                    if(TextUtils.isEmpty(simpleUser.getId()))
                    {
                        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    else
                    {
                        spanString.setSpan(new ClickableSpan() {

                            @Override
                            public void onClick(View v) {
                                openUserPageById(userId);
                            }
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.parseColor("#00b4ff"));
                                ds.setUnderlineText(false);
                            };
                        }, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    authorsView.append(spanString);
                    // Entries are separated by newlines, with none after the last.
                    if(i<author.size()-1)
                    {
                        authorsView.append("\n");
                    }
                }
            }
            authorsView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    private void openUserPageById(String userId) {
        if (NetworkUtils.dataConnected(activity)) {
            Intent intent = new Intent();
            intent.setClass(activity, PersonalActivity.class);
            CurrentUser user =new CurrentUser();
            user.setuId(userId);
            intent.putExtra("user_flag", user);
            // This path opens the user page with a flag and no shared element.
            intent.putExtra("start_no_sransition", true);
            startActivity(intent);
        }else{
            ToastUtils.showShortToast(activity, R.string.no_network);
        }
    }
    private void bindLyrics(final Content content){
        if (content != null) {
            // The title is set even when there are no lyrics.
            titleView.setText(content.getTitle());
            if (!TextUtils.isEmpty(content.getLrc())) {
                if(lyricsView!=null){
                    lyricsView.setText(content.getLrc());
                    // The collapsed height is the one-line preview's laid-out height plus 5 dp,
                    // read after layout.
                    lyricsView.post(new Runnable() {
                        @Override
                        public void run() {
                            collapsedLyricHeight=lyricsView.getHeight()+ScreenUtils.dip2px(activity, 5);
                        }
                    });
                }
                if(lyricsDetailView!=null){
                    lyricsDetailView.setText(content.getLrc());
                    // The full lyrics view is measured before it is hidden; once GONE it would
                    // report no height. More than 12 lines shows the expand toggle.
                    lyricsDetailView.post(new Runnable() {
                        @Override
                        public void run() {
                            expandedLyricHeight=lyricsDetailView.getHeight();
                            if(lyricsDetailView.getLineCount()>12){
                                expandLyricsView.setVisibility(View.VISIBLE);
                            }else{
                                expandLyricsView.setVisibility(View.GONE);
                            }
                            lyricsDetailView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }
    private void fadeInImage(final ImageView imageView){
        try{
            if(lyricsAnimator!=null){
                // The shared animator may still hold a lyric listener, so listeners are cleared
                // before animating the background's alpha from 0 to 1.
                lyricsAnimator.removeAllUpdateListeners();
                lyricsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float cVal = (float) valueAnimator.getAnimatedValue();
                        imageView.setAlpha(cVal);
                    }
                });
                lyricsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                lyricsAnimator.start();
            }
        }catch (Exception ex){
        }
    }
    private void expandLyrics(){
        try{
            if(lyricsAnimator!=null){
                lyricsAnimator.removeAllUpdateListeners();
                lyricsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float cVal = (float) valueAnimator.getAnimatedValue();
                        // The height grows from the collapsed to the expanded height plus 5 dp.
                        // With 200 and 600 px and 5 dp = 15 px, halfway gives 200 + 415 × 0.5 =
                        // 407.
                        lyricParams.height=(int) (collapsedLyricHeight+(expandedLyricHeight-collapsedLyricHeight+ScreenUtils.dip2px(activity, 5))*cVal);
                        lyricContainer.setLayoutParams(lyricParams);
                    }
                });
                lyricsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                lyricsAnimator.start();
                // The state and the views switch at the start: the full text is shown at once
                // while the container grows.
                lyricsExpanded=true;
                expandLyricsView.setText("收起");
                lyricsView.setVisibility(View.GONE);
                lyricsDetailView.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex){
        }
    }
    private void collapseLyrics(){
        try{
            if(lyricsAnimator!=null){
                lyricsAnimator.removeAllUpdateListeners();
                lyricsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float cVal = (float) valueAnimator.getAnimatedValue();
                        // The height shrinks from the expanded to the collapsed height. At the
                        // last frame (cVal 1.0) the preview comes back only if the user has not
                        // re-expanded during the 300 ms.
                        lyricParams.height=(int) (expandedLyricHeight-(expandedLyricHeight-collapsedLyricHeight)*cVal);
                        lyricContainer.setLayoutParams(lyricParams);
                        if (1.0F == cVal){
                            if(!lyricsExpanded)
                            {
                                lyricsView.setVisibility(View.VISIBLE);
                                lyricsDetailView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                lyricsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                lyricsAnimator.start();
                // The toggle label and state are updated right away, before the animation ends.
                expandLyricsView.setText("展示全部...");
                lyricsExpanded=false;
            }
        }catch (Exception ex){
        }
    }
    private void restoreMusicState(Content content) {
        // Starts in the "fetch source" state; it only switches to the play control when this item
        // is the one held in PlayData.
        setPlayControlVisible(false);
        // Only when this content equals the global current item are its source and position copied
        // in, and the progress view is refreshed if it is playing, or paused with progress and a
        // known source.
        if (content != null && PlayData.currentContent != null
                && content.equals(PlayData.currentContent)) {
            content.setMusicSource(PlayData.currentContent.getMusicSource());
            content.setCurrentProgress(PlayData.currentPosition);
            if (PlayData.isPlaying) {
                refreshMusicProgress();
            } else {
                if (content.getCurrentProgress() > 0 && !TextUtils.isEmpty(content.getMusicSource())) {
                    refreshMusicProgress();
                }
            }
        }
    }

    private void refreshMusicProgress() {
        // The stored progress is in milliseconds, so it is divided by 1000 for the time label.
        currentProgressView.setText(MusicUtils.makeTimeString(activity, PlayData.currentContent.getCurrentProgress() / 1000));
        // The bar is not moved while the user holds it, so a drag isn't overridden.
        if (progressBar != null && !progressBar.isPressed()) {
            // Progress is in ms and duration in seconds, hence the ×1000. With max 100, 30000 ms
            // into a 120 s track: 100 × 30000 / 120000 = 25.
            long pos = progressBar.getMax() * PlayData.currentContent.getCurrentProgress() / (PlayData.currentContent.getDuration() * 1000);
            progressBar.setProgress((int) pos);
        }
        // While the source or the audio is loading only the overlay is shown; otherwise the play
        // icon and disc follow PlayData.isPlaying.
        if (PlayData.currentContent.isMusicSourceIsLoading() || PlayData.currentContent.isMusicIsLoading()) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            wasPlaying = PlayData.isPlaying;
            updatePlayState(PlayData.isPlaying);
            progressLayout.setVisibility(View.GONE);
        }
        // The play control stays hidden only for a stopped track at position 0.
        boolean isshwo=true;
        if (!PlayData.isPlaying && PlayData.currentContent.getCurrentProgress() <= 0) {
            isshwo=false;
        }
        setPlayControlVisible(isshwo);
    }

    private void setPlayControlVisible(boolean isShow){
         // Exactly one of the two buttons is visible: the play/pause button once playback exists,
         // otherwise the fetch-source button.
         if(isShow){
             musicSourceButton.setVisibility(View.GONE);
             playButton.setVisibility(View.VISIBLE);
         }
         else{
             musicSourceButton.setVisibility(View.VISIBLE);
             playButton.setVisibility(View.GONE);
         }
    }
    private void startDiscRotation(final float start) {
        // One full turn starting at the given angle, so a rebuilt animator continues where the
        // last one stopped.
        rotateAnimator = ObjectAnimator.ofFloat(avatarView, "rotation", start, start+360F);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The latest angle is kept so that a pause can rebuild the animator from it.
                rotation = (Float) animation.getAnimatedValue("rotation");
                Log.e("", "角度 : " + rotation);
            }
        });
        rotateAnimator.setDuration(ROTATE_DURATION);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ROTATE_REPEAT_COUNT);
    }
    private void updatePlayState(boolean isPlaying) {
        if (avatarView != null) {
            if (isPlaying) {
                // Playing starts the prepared rotation through an AnimatorSet.
                avatarView.clearAnimation();
                AnimatorSet animSet = new AnimatorSet();
                animSet.play(rotateAnimator).after(0L);
                animSet.start();
            } else {
                // Pausing cancels the spin and prepares a new animator from the last angle,
                // without starting it.
                rotateAnimator.cancel();
                startDiscRotation(rotation);
            }
        }
        if (playButton != null) {
            if (isPlaying) {
                // The stop icon is shown while playing and the play icon while paused.
                playButton.setImageResource(R.drawable.uvv_stop_btn);
            } else {
                playButton.setImageResource(R.drawable.uvv_player_player_btn);
            }
        }
    }

    private void bindMusicListeners(Content content) {
        musicSourceButton.setOnClickListener(toolbarClickListener);
        playButton.setOnClickListener(toolbarClickListener);
        expandLyricsView.setOnClickListener(toolbarClickListener);
        // The seek listener holds this content so that a seek only applies when it is the item
        // playing.
        progressBar.setOnSeekBarChangeListener(new MusicSeekListener(content));
    }

    View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Also handles the toolbar share button, which initListeners binds to this same
            // listener.
            switch (view.getId()) {
                case R.id.iv_share:
                    if ( 1 == contentType) {
                        ShareUtils.shareInfoContent(activity, data, false, false);
                    } else {
                        ShareUtils.shareInfoJournal(activity, data, false, false);
                    }
                    break;
                case R.id.iv_music_play:
                    // Shows the paused state first; the player's broadcasts then report the real
                    // state.
                    if (data != null && data.content != null) {
                        updatePlayState(false);
                        playOrParseMusic(data.content);
                    }
                    break;
                case R.id.iv_get_music_source:
                    if(data!=null&&data.content!=null)
                    {
                        updatePlayState(false);
                        // Goes through the network check, and the mobile-data prompt, before
                        // fetching the source.
                        checkWifiAndPlay(data.content);
                    }
                    break;
                case R.id.expent_the_lyrics:
                    // The lyric toggle runs 100 ms after the click, based on the current expanded
                    // state.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(lyricsExpanded){
                                collapseLyrics();
                            }else{
                                expandLyrics();
                            }
                        }
                    }, 100);
                    break;
            }
        }
    };

    private void updateTimeLabel(int progress) {
        if (currentProgressView != null) {
            // progress is in milliseconds.
            currentProgressView.setText(MusicUtils.makeTimeString(activity, progress / 1000));
        }
    }

    private void resetOtherMusic(Content musicInfo) {
        // If another item was the current one, its loading, playing, source and progress are
        // cleared and global playback is marked stopped. The same item is left unchanged.
        if (PlayData.currentContent != null && musicInfo != null
                && !PlayData.currentContent.equals(musicInfo)) {
            PlayData.currentContent.setMusicIsLoading(false);
            PlayData.currentContent.setMusicIsPlaying(false);
            PlayData.currentContent.setMusicSourceIsLoading(false);
            PlayData.currentContent.setMusicSource("");
            PlayData.currentContent.setCurrentProgress(0);
            PlayData.isPlaying = false;
        }
    }

    private void playMusic(Content content, boolean sholdCheckNet) {
        try {
            // Clears any other item before handing this one to the player.
            resetOtherMusic(content);
            if (musicPlayer != null) {
                musicPlayer.playNewMusic(content, sholdCheckNet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void playOrParseMusic(Content musicInfo) {
        try {
            if (musicPlayer != null) {
                // Delegates the play/pause decision to PlayerFacade; exceptions are only logged.
                musicPlayer.playOrParse(musicInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkWifiAndPlay(final Content content) {
        // No connection shows a toast and stops. Mobile data asks first and only fetches on
        // "continue". Wi-Fi fetches directly.
        if(!NetworkUtils.dataConnected(activity))
        {
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }
        if (!NetworkUtils.isWifi(activity)){
            new AlertDialog2.DialogBuilder(activity)
                    .setMessage("您当前正在使用移动网络，继续播放将消耗流量")
                            // 设置消息
                    .setPositiveButton("继续播放",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    fetchMusicSource(content);
                                }
                            }).setNegativeButton("停止播放", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
            return;
        }
        fetchMusicSource(content);
    }

    private void fetchMusicSource(final Content musicInfo) {
        // Sets auto-play, shows the loading overlay and makes this item the global current one
        // before fetching, so the receiver's equality check matches its broadcasts.
        PlayData.allowAutoPlay = true;
        progressLayout.setVisibility(View.VISIBLE);
        resetOtherMusic(musicInfo);
        PlayData.currentContent = musicInfo;
        musicSourceLoader.getMusicSource(activity, musicInfo, new MusicSourceFetcher.MusicCallback() {
            @Override
            public void onSuccess(String musicSource, String danmu) {
                // On success the source is stored and playback starts without another network
                // check, since checkWifiAndPlay already did one.
                musicInfo.setMusicSource(musicSource);
                playMusic(musicInfo, false);
            }

            @Override
            public void onFailed() {
                // On failure a toast is shown and the overlay hidden; this item stays the current
                // one.
                ToastUtils.showShortToast(activity, "请求失败！");
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    ViewGroup.LayoutParams bottomLayoutParams;

    private void initBottomBar() {
        // The footer holds the description, tags, group card and hot comments, and is added after
        // any headers.
        bottomView = inflater.inflate(R.layout.view_content_or_journal_detail_bottom, null);
        bottomView.setLayoutParams(matchWidthParams);
        bottomContainer = (LinearLayout) bottomView.findViewById(R.id.layout_bottom_bottom);
        bottomLayoutParams = bottomContainer.getLayoutParams();
        imageAdapter.addFooterView(bottomView);
        TextView descView = (TextView) bottomView.findViewById(R.id.tv_content);
        // Only Content has a description; for a Journal content stays empty, so the description
        // view is hidden.
        String content = "";
        List<String> tags;
        if (1 == data.type) {
            content = data.content.getDescription();
            tags = data.content.getTags();
        } else {
            tags = data.journal.getTips();
        }
        // Empty text hides the description; empty or missing tags hide the tag row.
        if (TextUtils.isEmpty(content)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(content);
        }
        TextView tagsView = (TextView) bottomView.findViewById(R.id.tv_tags);
        if (tags == null || tags.isEmpty()) {
            tagsView.setVisibility(View.GONE);
        } else {
            bindTags(tagsView, tags);
        }
        // bindGroupInfo sets attentionView, which the refresh path in applyJsonData uses later.
        bindGroupInfo();
        // On the first build comments is still null, so this only hides the comment hint; the
        // refresh path fills the comments.
        bindComments();
        initBottomCounters();
        bottomHeight = bottomLayoutParams.height;
    }

    private void bindTags(TextView tipsView, List<String> tips) {
        // Each tag is followed by three spaces, and the spans cover only the tag text. ["a","bcd"]
        // gives "a   bcd   " with spans [0,1) and [4,7).
        String space = "   ";
        String textAll;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tips.size(); i++) {
            final String tip = tips.get(i);
            sb.append(tip + space);
        }
        textAll = sb.toString();
        SpannableString spannableText = new SpannableString(textAll);
        int lastLen = 0;
        for (int i = 0; i < tips.size(); i++) {
            final String tip = tips.get(i);
            final int len = tip.length();
            spannableText.setSpan(new ClickableTagSpan() {

                @Override
                public void onClick(View widget) {
                    // Tapping a tag opens AboutMeActivity with type 2 and that tag.
                    Intent intent = new Intent(activity, AboutMeActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("tag", tip);
                    activity.startActivity(intent);
                }
            }, lastLen, lastLen + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lastLen += space.length() + len;
        }
        tipsView.setText(spannableText);
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateRecommendButton(boolean recommended) {
        if (recommended) {
            Drawable drawable = getResources().getDrawable(R.drawable.organize_button_recommend_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            recommendView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.organize_button_recommend);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            recommendView.setCompoundDrawables(drawable, null, null, null);
        }
        // The icon and the label both follow the recommended flag.
        recommendView.setText(recommended ? "已推荐" : "推荐");
    }

    private void initBottomCounters() {
        // These counters live in the activity layout, not in the footer, so they are found on the
        // activity.
        commentCountView = (TextView) findViewById(R.id.tv_bottom_comment);
        praiseView = (TextView) findViewById(R.id.tv_bottom_praise);
        recommendView = (TextView) findViewById(R.id.tv_bottom_recommend);
        View recommendLayout = findViewById(R.id.lay_recommend);
        commentCountView.setOnClickListener(bottomClickListener);
        praiseView.setOnClickListener(bottomClickListener);
        recommendView.setOnClickListener(bottomClickListener);
        int comment_num;
        int praise_num;
        boolean isPraise;
        // The recommend button only applies to Content; for a Journal its layout is hidden.
        if (data.type == 1) {
            comment_num = data.content.getComment_num();
            praise_num = data.content.getPraise_num();
            isPraise = data.content.is_praise();
            updateRecommendButton(data.content.is_recommended());
        } else {
            recommendLayout.setVisibility(View.GONE);
            comment_num = data.journal.getComment_num();
            praise_num = data.journal.getPraise_num();
            isPraise = data.journal.is_praise();
        }
        commentCountView.setText("" + comment_num);
        praiseView.setText("" + praise_num);
        updatePraiseButton(isPraise);
        // The bottom bar is only shown once the counters have values.
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void updatePraiseButton(boolean isPraise) {
        if (isPraise) {
            Drawable drawable = getResources().getDrawable(R.drawable.public_button_like_click);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            praiseView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.public_button_like_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            praiseView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    View.OnClickListener bottomClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ContentOrJournal tag = (ContentOrJournal) v.getTag();
            switch (v.getId()) {
                case R.id.tv_bottom_comment:
                    Intent intent = new Intent(activity, CommentListActivity.class);
                    String id;
                    String module;
                    // The comment list is told the module: "content" for Content and "storage" for
                    // Journal, the same mapping praiseComment uses.
                    if (data.type == 1) {
                        id = data.content.getId();
                        module = "content";
                    } else {
                        id = data.journal.getId();
                        module = "storage";
                    }
                    intent.putExtra("id", id);
                    intent.putExtra("module", module);
                    intent.putExtra("type", data.type);
                    startActivity(intent);
                    break;
                case R.id.tv_bottom_praise:
                    praiseContent();
                    break;
                case R.id.tv_bottom_recommend:
                    recommendContent();
                    break;
            }
        }
    };

    private void praiseContent() {
        if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(activity);
        } else {
            showDialog(activity);
            // Only on flag 1 is the local praise flag flipped and the count moved by one: 5 not
            // praised becomes 6 praised, and 6 praised becomes 5.
            contentService.praiseOrNot(data, 1, new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {
                        if (data.type == 1) {
                            data.content.setIs_praise(!data.content.is_praise());
                            updatePraiseButton(data.content.is_praise());
                            if (data.content.is_praise()) {
                                data.content.setPraise_num(data.content.getPraise_num() + 1);
                            } else {
                                data.content.setPraise_num(data.content.getPraise_num() - 1);
                            }
                            praiseView.setText("" + data.content.getPraise_num());
                        } else {
                            data.journal.setIs_praise(!data.journal.is_praise());
                            updatePraiseButton(data.journal.is_praise());
                            if (data.journal.is_praise()) {
                                data.journal.setPraise_num(data.journal.getPraise_num() + 1);
                            } else {
                                data.journal.setPraise_num(data.journal.getPraise_num() - 1);
                            }
                            praiseView.setText("" + data.journal.getPraise_num());
                        }
                        // Only pages opened from a list row post the id and type, so that row can
                        // refresh.
                        if(listPosition>=0){
                            EventBus.getDefault().post(new IdTypeInfo(contentId,data.type));
                        }
                    }
                    // The server message is shown on success and failure alike; onFinished closes
                    // the dialog.
                    ToastUtils.showShortToast(activity, msg);
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                }
            });
        }
    }

    private void recommendContent() {
        if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(activity);
        } else {
            showDialog(activity);
            // Recommending only ever sets the flag to true. The event is posted on success
            // whatever listPosition is.
            contentService.recommendContent(data.content, new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {
                        data.content.setIs_recommended(true);
                        updateRecommendButton(data.content.is_recommended());
                        EventBus.getDefault().post(new IdTypePair(contentId,data.type));
                    }
                    ToastUtils.showShortToast(activity, msg);
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                }
            });
        }
    }

    private void bindComments() {
        // The hint line shows only when there are comments.
        View hintView = bottomView.findViewById(R.id.tv_comment_hint);
        if (comments == null || comments.isEmpty()) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            LinearLayout commentsLayout = (LinearLayout) bottomView.findViewById(R.id.lay_comments);
            // A row is added to the footer for each comment, and the last row hides its divider.
            for (int i = 0; i < comments.size(); i++) {
                final CommentDataInfo commentDataInfo = comments.get(i);
                final View commentView = inflater.inflate(R.layout.item_new_journal_comment, null);
                PublicIconView iconView = (PublicIconView) commentView.findViewById(R.id.piv_icon);
                iconView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The comment author is passed as it is under "user_flag".
                        intent.putExtra("user_flag", commentDataInfo.getFrom_user());
                        ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, v);
                    }
                });
                TextView nameView = (TextView) commentView.findViewById(R.id.tv_username);
                TextView timeView = (TextView) commentView.findViewById(R.id.tv_time);
                TextView contentView = (TextView) commentView.findViewById(R.id.tv_content);
                final TextView praiseView = (TextView) commentView.findViewById(R.id.tv_praise);
                updateCommentPraiseView(praiseView, commentDataInfo);
                View line = commentView.findViewById(R.id.v_line1);
                if (i == comments.size() - 1) {
                    line.setVisibility(View.INVISIBLE);
                }
                ImageLoader.showAsBitmap(activity, commentDataInfo.getFrom_user().getHead_pic(), iconView.getIconView());
                ImageLoader.showWithNoPlaceHolder(activity, commentDataInfo.getFrom_user().getSupercript(), iconView.getSubscriptView());
                nameView.setText(commentDataInfo.getFrom_user().getUsername());
                timeView.setText(commentDataInfo.getCreat_time());
                contentView.setText(commentDataInfo.getContent());
                commentsLayout.addView(commentView);
                praiseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SuperPowerApplication.currentUser == null) {
                            LoginDialogHelper.showValidateLoginDialog(activity);
                        } else if (!commentDataInfo.is_praise()) {
                            praiseComment(commentDataInfo, (TextView) v);
                        }
                    }
                });
            }
        }
    }

    private void praiseComment(final CommentDataInfo commentDataInfo, final TextView v) {
        showDialog(activity);
        // The query is appended to praiseUrl, signed over the whole string, and the sign is
        // appended last. If encoding fails, no sign is added.
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.praiseUrl);
        sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
        sb.append("&accesskey=").append(SuperPowerApplication.currentUser.getAccesskey());
        sb.append("&id=").append(commentDataInfo.getId());
        sb.append("&module=").append("comment");
        String comment_module;
        // The comment's parent module follows the page type, as in bottomClickListener.
        if (contentType == 1) {
            comment_module = "content";
        } else {
            comment_module = "storage";
        }
        sb.append("&comment_module=").append(comment_module);
        sb.append("&flag=").append("1");
        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.post(activity, sb.toString(), null, new EmptyApiCallback() {

            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                if (flag == 1) {
                    // On flag 1 the praise flag flips and the count changes by one before the view
                    // is redrawn.
                    commentDataInfo.setIs_praise(commentDataInfo.is_praise() ? false : true);
                    if (commentDataInfo.is_praise()) {
                        commentDataInfo.setPraise_num(commentDataInfo.getPraise_num() + 1);
                    } else {
                        commentDataInfo.setPraise_num(commentDataInfo.getPraise_num() - 1);
                    }
                    updateCommentPraiseView(v, commentDataInfo);
                }
            }

            @Override
            public void onFinished() {
                dissMissDialog();
            }
        });
    }

    private void updateCommentPraiseView(TextView textView, CommentDataInfo data) {
        // The count and the pressed or normal icon are both drawn from the comment's current
        // state.
        textView.setText("" + data.getPraise_num());
        if (data.is_praise()) {
            Drawable drawable = getResources().getDrawable(R.drawable.organize_button_agree_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.organize_button_agree);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void bindGroupInfo() {
        PublicIconView iconView = (PublicIconView) bottomView.findViewById(R.id.piv_icon);
        TextView nameView = (TextView) bottomView.findViewById(R.id.tv_name);
        TextView descView = (TextView) bottomView.findViewById(R.id.tv_desc);
        // Stored in a field because updateAttentionButton is also called from the refresh path.
        attentionView = (TextView) bottomView.findViewById(R.id.tv_attention);
        ImageLoader.showAsBitmap(activity, group.getLogo(), iconView.getIconView());
        ImageLoader.showWithNoPlaceHolder(activity, group.getSuperscript(), iconView.getSubscriptView());
        nameView.setText(group.getName());
        descView.setText(group.getIntro());
        updateAttentionButton();
        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGroupPage(group, v);
            }
        });
        attentionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Not being logged in shows the login dialog instead of sending the request.
                if (SuperPowerApplication.currentUser == null) {
                    LoginDialogHelper.showValidateLoginDialog(activity);
                } else {
                    toggleAttention();
                }
            }
        });
    }

    private void toggleAttention() {
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }
        showDialog(activity);
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(ApiUrls.followGroupUrl);
            sb.append("&id=").append(UrlUtils.encodeParams(group.getId()));
            if (SuperPowerApplication.currentUser != null) {
                sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            }
            sb.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
            // type is "2" when the group is already followed and "1" otherwise; the sign is
            // computed over the whole encoded query and appended last.
            sb.append("&type=").append(UrlUtils.encodeParams(group.isIs_like() ? "2" : "1"));
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(activity, sb.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                if (1 == flag) {
                    // Only a flag-1 response flips the local follow state.
                    group.setIs_like(group.isIs_like() ? false : true);
                    updateAttentionButton();
                }
            }

            @Override
            public void onFinished() {
                dissMissDialog();
            }
        });
    }

    private void updateAttentionButton() {
        // Needs both attentionView and group to be set, which bindGroupInfo does during the first
        // build.
        attentionView.setBackgroundResource(group.isIs_like() ? R.drawable.agree_click_shape : R.drawable.agree_normal_shape);
        attentionView.setText(group.isIs_like() ? "已关注" : "关注");
    }

    private void requestDetail() {
        // Offline shows a toast and sends nothing. With no id there is nothing to ask for, and the
        // page stays as built from any passed JSON.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }
        if (TextUtils.isEmpty(contentId)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (contentType == 1) {
            sb.append(ApiUrls.contentDetailUrl);
        } else {
            sb.append(ApiUrls.journalDetailUrl);
        }
        // The user id is only sent when someone is logged in; hot_comment=1 asks for the comments
        // read in applyJsonData.
        if (SuperPowerApplication.currentUser != null) {
            sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
        }
        sb.append("&id=").append(contentId);
        sb.append("&hot_comment=").append("1");
        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(activity, sb.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                // Success feeds the result into applyJsonData, which builds or refreshes the page;
                // any other flag shows the message and closes the page.
                if (1 == flag) {
                    applyJsonData(result);
                } else {
                    ToastUtils.showShortToast(activity, msg);
                    finish();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initListeners() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back icon behaves like the system back button.
                onBackPressed();
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(toolbarClickListener);
    }

    /**
     * EventBus calls onEventMainThread methods on the UI thread. Only an event with the same type
     * and id updates the stored comment count and the counter.
     */
    public void onEventMainThread(CommentInfo event) {
        if (data.type == event.type && contentId.equals(event.id)) {
            if (data.type == 1) {
                data.content.setComment_num(event.commentCount);
            } else {
                data.journal.setComment_num(event.commentCount);
            }
            commentCountView.setText("" + event.commentCount);
        }
    }

    class DetailImageAdapter extends HeaderFooterRecyclerAdapter<ImageInfo> {
        /**
         * Used as the target width for every image row.
         */
        private final int screenWidth;

        public DetailImageAdapter(Activity context) {
            super(context, R.layout.detail_image);
            screenWidth = ScreenUtils.getScreenWidth(context);
        }

        @Override
        protected void convert(ViewHolder holder, final ImageInfo data, final int position) {
            ImageView imageView = holder.getImageView(R.id.iv_picture);
            ImageView gif_flag = (ImageView) holder.getView(R.id.iv_gif_falg);
            WebView webView = holder.getWebView(R.id.iv_web_view);
            // Each image is resized once, or again if no resized width has been stored yet.
            if (!data.isResize || data.getResizeW() <= 0) {
                int width = data.getWidth();
                int temp = width;
                int height = data.getHeight();
                // Wider images scale down to the screen width. Unknown widths take the screen
                // width with WRAP_CONTENT height. Narrower ones scale up: 540 × 300 on a 1080
                // screen becomes 1080 × 600.
                if (width > screenWidth) {
                    width = screenWidth;
                    height = (int) (height * 1.0F / (temp * 1.0F / screenWidth));
                } else if (temp <= 0) {
                    width = screenWidth;
                    height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (width < screenWidth) {
                    width = screenWidth;
                    height = (int) (height * (screenWidth * 1.0F / temp));
                }
                data.setResizeW(width);
                data.setResizeH(height);
                data.isResize = true;
            }
            // 高度大于4096
            if (data.getHeight() > 4096 && Build.BRAND.startsWith("Meizu")) {
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // The initial scale is a percentage that fits the image to the screen: 1080 × 100
                // / 2160 = 50.
                webView.setInitialScale(ScreenUtils.getScreenWidth(activity) * 100 / data.getWidth());// 仅对魅族应用
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setDomStorageEnabled(true); // 设置可以使用localStorage
                // 开启application cache 功能
                webView.getSettings().setAppCacheEnabled(true);
                // 设置缓存模式
                webView.getSettings().setCacheMode(1);
                // The wide viewport with overview mode makes the page fit its content to the view
                // width.
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.loadUrl(data.getShow_url());
                // Returning true takes every touch from the WebView itself. An up event less than
                // 10 px vertically from the down point counts as a tap and opens the preview.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        float x = event.getX();
                        float y = event.getY();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchDownX = x;
                                touchDownY = y;
                                break;
                            case MotionEvent.ACTION_UP:
                                float deltaY = y - touchDownY;
                                if (Math.abs(deltaY) < 10) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, PreviewPictureActivity.class);
                                    intent.putExtra("images", images);
                                    intent.putExtra("is_from_magezine", true);
                                    // The save flag is only sent for Content, and is true when
                                    // allow_save is "1".
                                    if (ContentOrJournalDetailActivity3.this.data.type == 1) {
                                        intent.putExtra("arrow_sava", ContentOrJournalDetailActivity3.this.data.content.getAllow_save().equals("1"));
                                    }
                                    intent.putExtra("position", position);
                                    startActivity(intent);
                                    activity.overridePendingTransition(0, 0);
                                }
                                touchDownX = 0;
                                touchDownY = 0;
                                break;
                        }
                        return true;
                    }
                });
            } else {
                // The GIF badge follows the image's own flag.
                if (data.isGif()) {
                    gif_flag.setVisibility(View.VISIBLE);
                } else {
                    gif_flag.setVisibility(View.GONE);
                }
                imageView.setVisibility(View.VISIBLE);
                // Uses the size worked out above; the WebView is hidden so that reused rows don't
                // show old content.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(data.getResizeW(), data.getResizeH());
                imageView.setLayoutParams(params);
                webView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.showWithGifAsBitmap(activity, data.getShow_url(), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activity, PreviewPictureActivity.class);
                        // Opens the full-screen preview at this row's position with the whole
                        // image list.
                        intent.putExtra("images", images);
                        intent.putExtra("is_from_magezine", true);
                        if (ContentOrJournalDetailActivity3.this.data.type == 1) {
                            intent.putExtra("arrow_sava", ContentOrJournalDetailActivity3.this.data.content.getAllow_save().equals("1"));
                        }
                        intent.putExtra("position", position);
                        startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                });
            }
        }
    }

    /**
     * Every action also updates the shared PlayData.currentContent, which other pages
     * read.
     */
    class MusicProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the page holds a Content that equals the global current item, so
            // broadcasts from another track are ignored.
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if(PlayData.currentContent!=null&&data!=null&&data.content!=null&&data.content.equals(PlayData.currentContent)){
                    if (action.equals("com.music.progress")) {
                        // Positions are in milliseconds. The duration defaults to 1 so that a
                        // missing extra can't divide by zero; the bar gets max × position /
                        // duration.
                        int position = intent.getIntExtra("player_current_time", 0);
                        int duration = intent.getIntExtra("player_duration", 1);
                        if (currentProgressView != null) {
                            currentProgressView.setText(MusicUtils.makeTimeString(context, position / 1000));
                        }
                        if (progressBar != null && !progressBar.isPressed()) {
                            long pos = progressBar.getMax() * position / duration;
                            progressBar.setProgress((int) pos);
                        }
                    } else if ("com.music.isplaying".equals(action)) {
                        // Any play-state broadcast switches to the play control. A pause also
                        // stores the player's position into the current item.
                        boolean isPlaying = intent.getBooleanExtra("player_playing_flag", false);
                        setPlayControlVisible(true);
                        updatePlayState(isPlaying);
                        if (playButton != null) {
                            if (isPlaying) {
                                playButton.setImageResource(R.drawable.uvv_stop_btn);
                            } else {
                                playButton.setImageResource(R.drawable.uvv_player_player_btn);
                                PlayData.currentContent.setCurrentProgress(PlayData.currentPosition);
                            }
                        }
                        // The play and buffering broadcasts write their flags back into
                        // PlayData.currentContent; the two progress broadcasts only touch the
                        // views.
                        PlayData.currentContent.setMusicIsPlaying(isPlaying);
                    }  else if ("com.show.buffering.loading.action".equals(action)) {
                        // The buffering flag shows or hides the loading overlay.
                        boolean isLoading = intent.getBooleanExtra("show_loading_flag", false);
                        if (progressLayout != null) {
                            if (isLoading) {
                                progressLayout.setVisibility(View.VISIBLE);
                            } else {
                                progressLayout.setVisibility(View.GONE);
                            }
                        }
                        PlayData.currentContent.setMusicIsLoading(isLoading);
                    } else if (action.equals("com.music.second.progress")) {
                        // -1 means the extra was missing, and that broadcast is ignored.
                        int secondProgress = intent.getIntExtra("player_second_progress", -1);
                        if (-1 != secondProgress) {
                            if (progressBar != null) {
                                progressBar.setSecondaryProgress(secondProgress);
                            }
                        }
                    }
                }
            }
        }
    }

    class MusicSeekListener implements SeekBar.OnSeekBarChangeListener {
int progress;
Content content;
        public MusicSeekListener(Content content) {
            this.content = content;
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
            // Called for drags and for setProgress from broadcasts alike: the bar position is
            // scaled to PlayData.currentDuration and the label updated, so the label follows
            // playback too.
            this.progress=PlayData.currentDuration * progress / seekBar.getMax();
            updateTimeLabel(this.progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is only sent when the drag ends and this page's content is the one loaded
            // in the player.
            if (content != null&& PlayData.currentContent!=null && content.equals(PlayData.currentContent) && musicPlayer != null) {
                musicPlayer.seek(this.progress);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same four values that onCreate reads back when the bundle is present.
        outState.putString(JSON_STR_KEY, jsonStr);
        outState.putString(ID_KEY, contentId);
        outState.putInt(TYPE_KEY, contentType);
        outState.putInt(POSITION_KEY, listPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initMusicViews; the null check covers pages
        // without a music header.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // Both animators are cancelled and cleared so that no frame callbacks run on views after
        // the page is gone.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (lyricsAnimator != null) {
            lyricsAnimator.cancel();
            lyricsAnimator = null;
        }
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
