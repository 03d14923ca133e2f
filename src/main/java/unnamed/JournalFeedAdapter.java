/*
 * Binds a mixed feed of content items and journals into RecyclerView rows, choosing a layout by
 * Android type and filling a user or group header, a type-specific body and an action bar for each
 * row. Music and video content play inline. Audio runs through PlayerFacade, and a broadcast
 * receiver updates the visible row from player progress, loading and play-state broadcasts. Video
 * reuses one inflated player view that moves into whichever row started playback. Praise,
 * recommend, delete and pin actions call ContentActions and change the row data only after a
 * success flag of 1. Shared state lives in PlayData and in this adapter's position fields, and
 * registerEvenBus has to run before audio fetching or EventBus updates work.
 */
package unnamed;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.torbero.SurfaceViewplayer.MyPlayerView;
import com.torbero.SurfaceViewplayer.PlayerController;
import com.torbero.sp.entity.Answer;
import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.Question;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.sp.views.danmu.DanmuView;
import com.torbero.superpower.AboutMeActivity;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.PreviewPictureActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows with type 1 are content items and every other type is a journal. Each row's index in datas
 * is written onto its data during binding, and later actions and callbacks use that stored index.
 */
public class JournalFeedAdapter extends LoadMoreAdapter2<ContentOrJournal> {


    /**
     * Static, so it is shared by every adapter instance. It maps the Android type returned by
     * getRealItemType to a layout: types 1, 4 and 5 share one journal layout, while 6, 11, 12 and
     * 13 each have their own.
     */
    static SparseIntArray layoutByType = new SparseIntArray();
    /**
     * Row frame that currently holds the shared video view. It is set only after the server
     * returns a playable URL, and removeLastView reads it to know which row to strip.
     */
    private FrameLayout videoContainer;

    /**
     * Layout params of the video frame of the last bound video row, resized there to a screen-wide
     * 16:9 box.
     */
    ViewGroup.LayoutParams videoLayoutParams;


    static {
        layoutByType.put(1, R.layout.item_new_journal);
        layoutByType.put(4, R.layout.item_new_journal);
        layoutByType.put(5, R.layout.item_new_journal);
        layoutByType.put(6, R.layout.item_new_journal_question);
        layoutByType.put(11, R.layout.item_new_journal_video);
        layoutByType.put(12, R.layout.item_new_journal_music);
        layoutByType.put(13, R.layout.item_new_journal_picture);
    }


    private Activity activity;
    private ContentActions journalService;
    private boolean isUserPage;

    private LoadingDialog progressDialog;
    private MoreOptionsPopup optionsPopup;
    private int screenWidth, halfWidth, coverWidth;

    /**
     * Row data and praise text view captured by the latest action tap. The praise callback reads
     * both when the server replies, not when the tap happened.
     */
    ContentOrJournal currentItem;
    TextView praiseView;
    private boolean showUserInfo;
    private boolean showTop;
    private boolean showRecommend;
    private boolean showReason;
    private boolean showJoin;

    /**
     * Height of the bottom action bar as measured after layout; every bind posts a new measurement
     * that overwrites it.
     */
    private int bottomBarHeight;

    /*音乐部分*/
    private int musicPosition = -1;
    /**
     * Index in datas of the row showing inline video, or -1 when none; removeLastView and
     * setIndexPostion reset it to -1.
     */
    private int playingPosition = -1;
    /**
     * Set true once inline video is started and cleared by removeLastView; markRecommended checks
     * it before deciding whether to rebind a row.
     */
    private boolean playing = false; //是否正在播放
    /**
     * The video view and loading view are inflated once and moved between rows, so at most one row
     * holds the player at any time.
     */
    private View videoView;
    private View loadingView;
    private MyPlayerView player;
    /**
     * When false, the three data-updating EventBus handlers ignore every event they receive.
     */
    private boolean handleEventBus;
    private PlayerController playerController;
    /**
     * When true, adapter positions are one ahead of datas indexes. Each notifyItemChanged here
     * then adds 1, and the music receiver subtracts 1 from the visible positions.
     */
    private boolean hasHeader = false;

    /**
     * Both are taken on first use from the first view that needs them and then assigned to every
     * later magazine cover or unknown-size poster, so all those views share one params object.
     */
    private ViewGroup.LayoutParams magazineLayoutParams;
    private ViewGroup.LayoutParams posterLayoutParams;

    private OnDeleteJournalAllListener onDeleteJournalAllListener;
    /**
     * Used only by the music broadcast receiver to map musicPosition to an on-screen child; the
     * one-argument constructor leaves it null.
     */
    private LinearLayoutManager layoutManager;
    private MusicBroadcastReceiver broadcastReceiver;
    private EmojiPopupWindow dataLoader;
    private PlayerFacade musicController;
    private MusicSourceFetcher musicSourceLoader;

    /**
     * Delegates with event handling off and no layout manager, so an adapter built this way
     * ignores EventBus updates and has nothing for the music receiver to query.
     */
    public JournalFeedAdapter(Activity context) {
        this(context, false, null);
    }

    /**
     * Sizes come from the screen width once: halfWidth and coverWidth are half of it, e.g. 540 px
     * on a 1080 px screen. The video and loading views are inflated with no parent so that any row
     * can take them later. The controller is wired to the player here and travels with it.
     */
    public JournalFeedAdapter(Activity context, boolean handleEventBus, LinearLayoutManager layoutManager) {
        super(context, layoutByType);
        this.activity = context;
        this.handleEventBus = handleEventBus;
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        this.halfWidth = screenWidth / 2;
        this.coverWidth = this.halfWidth;

        this.progressDialog = new LoadingDialog(this.context);
        this.journalService = new ContentActions(this.context);

        videoView = LayoutInflater.from(activity).inflate(R.layout.view_new_journal_video, null);

        loadingView = LayoutInflater.from(activity).inflate(R.layout.player_loading_layout, null);
        player = (MyPlayerView) videoView.findViewById(R.id.videoView);
        playerController = (PlayerController) videoView.findViewById(R.id.media_controller);
        playerController.hideScaleButton();
        player.setMediaController(playerController);

        this.layoutManager = layoutManager;
    }


    /**
     * Must match whether the host list puts a header before the first data row, because every
     * position offset in this class depends on it.
     */
    public void setIsHaveHeader(boolean isHaveHeader) {
        hasHeader = isHaveHeader;
    }


    public void setShowIsJion(boolean isJoin) {
        this.showJoin = isJoin;
    }

    public void setShowUserInfo(boolean showUserInfo) {
        this.showUserInfo = showUserInfo;
    }

    public void setShowTop(boolean showTop) {
        this.showTop = showTop;
    }

    public void setIsUserPage(boolean isUserPage) {
        this.isUserPage = isUserPage;
    }

    /**
     * In group-mode headers, recommend mode wins over reason mode, which wins over join mode; only
     * the first one enabled picks the second sub-line.
     */
    public void setShowRecommend(boolean showRecommend) {
        this.showRecommend = showRecommend;
    }

    public void setShowReason(boolean showReason) {
        this.showReason = showReason;
    }

    /**
     * Registers a receiver for the progress, play-state, buffering and player-killed actions, then
     * creates the player facade and the music source fetcher. It is called only from
     * registerEvenBus.
     */
    private void ensureLayoutParams() {


        broadcastReceiver = new MusicBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.music.progress");
        intentFilter.addAction("com.music.isplaying");
        intentFilter.addAction("com.show.buffering.loading.action");
        intentFilter.addAction("com.music.killed");
        activity.registerReceiver(broadcastReceiver, intentFilter);
        musicController = new PlayerFacade(activity);
        musicSourceLoader = new MusicSourceFetcher();
    }

    /**
     * 根据position取itemType
     *
     * @param position
     * @return
     */
    @Override
    protected int getRealItemType(int position) {
        // Type 1 rows take the Android type from their content and all others from their journal.
        // For example, a content row whose content type is 12 gets the music layout.
        final ContentOrJournal contentOrJournal = datas.get(position);
        return contentOrJournal.type == 1 ? contentOrJournal.content.getAndroid_type() :
                contentOrJournal.journal.getAndroid_type();
    }

    @Override
    protected void convert(final ViewHolder holder, final ContentOrJournal data, final int position) {
        // The position is stored on the data so that click handlers, deletion and pinning can find
        // the row in datas later.
        data.position = position;
        bindUserHeader(holder, data);
        bindContentItem(holder, data, position);
        bindBottomBar(holder, data);

        // A tap anywhere on the row first destroys any danmu view in it, then opens the detail
        // screen in non-comment mode.
        holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DanmuView danmuView = (DanmuView) holder.getView(R.id.danmuView);
                if (danmuView != null) {
                    danmuView.destroy();
                }
                openDetail(data, position, false);
            }
        });
    }


    /**
     * Passes the raw JSON, type, id and position to the detail screen, with is_comment true only
     * from the comment button. After starting it, removeLastView stops and detaches any inline
     * video.
     */
    private void openDetail(ContentOrJournal data, int position, boolean isComment) {
        Intent intent = new Intent();
        intent.setClass(activity, ContentOrJournalDetailActivity.class);
        intent.putExtra("default", getStaticType());
        intent.putExtra("json_str", data.json);
        intent.putExtra("type", data.type);
        intent.putExtra("id", data.id);
        intent.putExtra("position", position);
        intent.putExtra("is_comment", isComment);
        context.startActivity(intent);
        removeLastView();
    }


    @Override
    public  String getStaticType() {
        return super.getStaticType();
    }

    /**
     * 如果是音频或者视频,需要绑定播放相关的东西
     *
     * @param holder
     * @param data
     * @param position
     */
    private void bindContentItem(final ViewHolder holder, final ContentOrJournal data, final int position) {
        data.position = position;
        if (1 == data.type) {
            // For content rows whose layout has a danmu view, the view carries its danmu JSON as a
            // tag and opens the detail screen on tap, like the row itself.
            View danmuView = holder.getView(R.id.danmuView);
            if (danmuView != null) {
                danmuView.setTag(data.content.getDanmuJson());
                danmuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(data, position, false);
                    }
                });
            }
            switch (data.content.getAndroid_type()) {
                case 13:
                    // The cover is forced to a screen-width square. The count label joins the
                    // must-tag with the image count, e.g. nine images give the tag followed by "
                    // 9P".
                    ImageView coverView = holder.getImageView(R.id.iv_cover);
                    ViewGroup.LayoutParams params = coverView.getLayoutParams();
                    params.width = screenWidth;
                    params.height = screenWidth;
                    coverView.setLayoutParams(params);
                    ImageLoader2.showAsBitmapWithCenterCrop(context, data.content.getCover(), coverView);
                    holder.getTextView(R.id.tv_pic_num).setText(data.content.getMust_tag() + " " + data.content.getImageInfos().size() + "P");
                    holder.getTextView(R.id.tv_category).setText(data.content.getCategoryTitle());

                    break;
                case 12:
                    // The cover and the progress overlay get the same screen-width square, so the
                    // overlay sits exactly over the artwork before bindMusicContent sets icons and
                    // duration.
                    ImageView musicCoverView = holder.getImageView(R.id.icon);
                    ViewGroup.LayoutParams musicParams = musicCoverView.getLayoutParams();
                    musicParams.width = screenWidth;
                    musicParams.height = screenWidth;
                    musicCoverView.setLayoutParams(musicParams);

                    RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_progress);
                    ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
                    layoutParams.width = screenWidth;
                    layoutParams.height = screenWidth;
                    relativeLayout.setLayoutParams(layoutParams);
                    ImageLoader2.showAsBitmapWithCenterCrop(context, data.content.getCover(), musicCoverView);
                    bindMusicContent(holder, data, position);
                    break;
                case 11:

                    // The frame is sized to screen width by a 16:9 height; a 1080 px width gives
                    // 1080 * 9 / 16 = 607 px after integer division.
                    final FrameLayout layout_parent = (FrameLayout) holder.getView(R.id.icon_layout);
                    ImageView video_cover = (ImageView) holder.getView(R.id.video_cover);
                    holder.getTextView(R.id.tv_category).setText(data.content.getCategoryTitle());
                    holder.getTextView(R.id.tv_music_duration).setText(data.content.getMust_tag() + " " +
                            MusicUtils.makeTimeString(activity, data.content.getDuration()));
                    ImageLoader2.showAsBitmapWithCenterCrop(context, data.content.getCover(), video_cover);
                    videoLayoutParams = layout_parent.getLayoutParams();
                    videoLayoutParams.width = ScreenUtils.getScreenWidth(context);
                    videoLayoutParams.height = ScreenUtils.getScreenWidth(context) * 9 / 16;
                    layout_parent.setLayoutParams(videoLayoutParams);

                    holder.getView(R.id.video_start).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Start tap: with no data connection only a toast shows. Devices whose
                            // brand and model string begins with a fixed prefix open the detail
                            // screen instead of playing inline. Mobile data asks for confirmation
                            // first, and Wi-Fi starts directly.
                            if (!NetworkUtils.dataConnected(activity)) {
                                ToastUtils.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();

                            } else if ((Build.BRAND + "--" + Build.MODEL).startsWith("nubia")) {
                                Intent intent = new Intent();
                                intent.setClass(activity, ContentOrJournalDetailActivity.class);
                                intent.putExtra("json_str", data.json);
                                intent.putExtra("type", data.type);
                                intent.putExtra("id", data.id);
                                intent.putExtra("position", position);
                                intent.putExtra("is_comment", false);
                                context.startActivity(intent);
                            } else if (!NetworkUtils.isWifi(context)) {
                                new AlertDialog2.DialogBuilder(context)
                                        .setMessage("您当前正在使用移动网络，继续播放将消耗流量")
                                        .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirmed playback parses the current audio and
                                                // redraws its row, stops any earlier inline video,
                                                // then moves the shared views into this row and
                                                // requests the video.
                                                if ((data != null)) {
                                                    prepareCurrentMusic();
                                                    removeLastView();
                                                    playingPosition = position;
                                                    attachSharedViews(layout_parent);
                                                    playing = true;
                                                    startPlayVideo(data.content, layout_parent);

                                                }

                                            }
                                        })
                                        .setNegativeButton("停止播放", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            } else {
                                // On Wi-Fi, attaching and starting run 100 ms later on a Handler
                                // of the current thread. The catch covers only creating and
                                // posting that runnable, not the playback that follows.
                                if ((data != null)) {
                                    prepareCurrentMusic();
                                    removeLastView();
                                    playingPosition = position;
                                    try {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                attachSharedViews(layout_parent);
                                                startPlayVideo(data.content, layout_parent);
                                                playing = true;

                                            }
                                        }, 100);
                                    } catch (Exception e) {
                                        prepareCurrentMusic();
                                        removeLastView();
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        } else {
            // Journal rows always have their title hidden before the body is bound by Android
            // type.
            hideTitle(holder, data.journal);
            switch (data.journal.getAndroid_type()) {
                case 1:
                    bindPictures(holder, data);
                    break;
                case 4:
                    bindPosterImage(data.journal, holder);
                    break;
                case 6:
                    bindQuestionJournal(holder, data.journal);
                    break;
                case 5:
                    bindMagazine(holder, data.journal);
                    break;
                default:
                    break;
            }
        }
    }

    private void bindPosterImage(Journal journal, ViewHolder holder) {
        ImageView posterView = holder.getImageView(R.id.iv_poster_or_magazine);
        posterView.setImageDrawable(null);
        List<ImageInfo> iamges = journal.getImageInfos();
        // Only the first image is shown. A journal with no images leaves the poster blank and
        // without a click handler.
        if (iamges != null && iamges.size() > 0) {
            final ImageInfo imageInfo = iamges.get(0);
            // A known-size image is scaled down once to at most half the screen width, keeping its
            // aspect ratio. The result is written back into the ImageInfo with isResize set, so a
            // rebind does not scale it again. For example, 800×600 with halfWidth 540 becomes 540
            // × (600 / (800 / 540)) = 540×405, while 400×300 stays as it is.
            if (imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                if (imageInfo.isResize == false) {
                    int width = imageInfo.getWidth(), temp = width;
                    int height = imageInfo.getHeight();
                    if (width > halfWidth) {
                        width = halfWidth;
                        height = (int) (height * 1f / (temp * 1f / halfWidth));
                    }
                    imageInfo.setWidth(width);
                    imageInfo.setHeight(height);
                    imageInfo.isResize = true;
                }
                // A recycled row may still hold a params object that magazine rows or unknown-size
                // posters share, so this size goes on the row's own copy.
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) posterView.getLayoutParams());
                params.width = imageInfo.getWidth();
                params.height = imageInfo.getHeight();
                posterView.setLayoutParams(params);

            } else {
                // Images of unknown size get a 2:3 portrait box half the screen wide, e.g. 540×810
                // on a 1080 px screen.
                if (posterLayoutParams == null) {
                    posterLayoutParams = posterView.getLayoutParams();
                    posterLayoutParams.width = halfWidth;
                    posterLayoutParams.height = (int) (1f * halfWidth / (2f / 3f));
                }
                posterView.setLayoutParams(posterLayoutParams);
            }
            // The listener marks the image as loaded, which openPreview requires before opening
            // the preview. Returning false in both callbacks leaves Glide to update the view as
            // usual.
            ImageLoader2.showWithCenterCrop(context, imageInfo.getShow_url(), posterView,
                    new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            imageInfo.isLoadComplate = true;
                            return false;
                        }
                    });
            // The journal rides on the view tag so openPreview can read it back from the tapped
            // view.
            posterView.setTag(R.id.tag_poster, journal);
            posterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreview(v);
                }
            });
        }
    }


    /**
     * 绑定文字，处理@用户链接
     *
     * @param contentView
     * @param journal
     */
    private void bindJournalText(TextView contentView, final Journal journal) {
        // Web URLs are auto-linked. The text is each mentioned user written as "@", the name and a
        // space, followed by the journal content. Each mention gets a blue, non-underlined
        // clickable span that opens that user's page when a connection exists.
        contentView.setAutoLinkMask(Linkify.WEB_URLS);
        StringBuilder sb = new StringBuilder();
        final List<SimpleUser> atUsers = journal.getAtUsers();
        if (atUsers != null) {
            for (SimpleUser user : atUsers) {
                sb.append("@").append(user.getUsername()).append(" ");

            }
        }
        sb.append(journal.getContent());
        final SpannableString spannableText = new SpannableString(sb.toString());
        if (atUsers != null) {
            // Span offsets advance by name length plus two. For users "ann" and "bo" the text
            // starts "@ann @bo ", so the first span covers 0–4 and the second 5–8.
            int lastLen = 0;
            for (int i = 0; i < atUsers.size(); i++) {
                final SimpleUser user = atUsers.get(i);
                String username = user.getUsername();
                int len = username.length() + 1;
                spannableText.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(SuperPowerApplication.getInstance().getResources().getColor(R.color.blue));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        if (NetworkUtils.dataConnected(context)) {
                            openUserPage(user, null);
                        } else {
                            ToastUtils.showShortToast(context, R.string.no_network);
                        }
                    }

                }, lastLen, lastLen + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastLen = lastLen + len + 1;
            }
        }
        // Whitespace-only text with no mentions hides the view. Otherwise visibility is left as
        // bindBottomBar set it, which is visible before this call.
        if (TextUtils.isEmpty(sb.toString().trim())) {
            contentView.setText("");
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(spannableText);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Opens the preview only when the first image has finished loading. It passes the tapped
     * view's on-screen x, y, width and height so the preview can animate from it, and
     * overridePendingTransition(0, 0) turns off the default window animation. The cast requires
     * the journal's image list to be an ArrayList.
     */
    private void openPreview(View v) {
        Journal journal = (Journal) v.getTag(R.id.tag_poster);
        ArrayList<ImageInfo> imageInfos = (ArrayList<ImageInfo>) journal.getImageInfos();
        if (imageInfos != null && imageInfos.size() > 0) {
            if (imageInfos.get(0).isLoadComplate) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                int w = v.getWidth();
                int h = v.getHeight();

                Bundle anim = new Bundle();
                anim.putInt("INTENT_IMAGE_X_TAG", x);
                anim.putInt("INTENT_IMAGE_Y_TAG", y);
                anim.putInt("INTENT_IMAGE_W_TAG", w);
                anim.putInt("INTENT_IMAGE_H_TAG", h);

                Intent intent = new Intent();
                intent.setClass(context, PreviewPictureActivity.class);
                intent.putExtra("id", journal.getId());
                intent.putExtra("images", imageInfos);
                intent.putExtra("anim_data", anim);
                intent.putExtra("type", 2);
                context.startActivity(intent);
                context.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * 默认隐藏标题
     *
     * @param holder
     * @param journal
     */
    private void hideTitle(ViewHolder holder, Journal journal) {
        // Hides the title on every journal row, whatever the journal holds.
        holder.getTextView(R.id.tv_title).setVisibility(View.GONE);
    }

    /**
     * 绑定问答动态
     *
     * @param holder
     * @param journal
     */
    private void bindQuestionJournal(ViewHolder holder, final Journal journal) {
        // The answer count decides the "more" label: empty hides it, a number above 1 shows it
        // with the count, and 1 or less hides it. A non-numeric count throws NumberFormatException
        // from parseInt.
        holder.getTextView(R.id.tv_content).setText(journal.getContent());
        Question questionData = journal.getQuestion();
        if (questionData != null) {
            holder.getTextView(R.id.question).setText(questionData.getContent());
            String answerNum = questionData.getAnswer_num();
            if (TextUtils.isEmpty(answerNum)) {
                holder.getTextView(R.id.tv_more_answers).setVisibility(View.GONE);
            } else if (Integer.parseInt(answerNum) > 1) {
                holder.getTextView(R.id.tv_more_answers).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_more_answers).setText("更多回应（" + answerNum + "）");
            } else {
                holder.getTextView(R.id.tv_more_answers).setVisibility(View.GONE);
            }
            // Tapping the asker's avatar opens their profile with a transition when connected;
            // otherwise it shows the no-network toast.
            final CurrentUser user = questionData.getUser();
            if (user != null) {
                ImageLoader2.showWithCenterCrop(context, user.getHead_pic(),
                        holder.getPublicIconView(R.id.user_icon).getIconView());
                ImageLoader2.showWithNoPlaceHolder(context, user
                                .getSupercript(),
                        holder.getPublicIconView(R.id.user_icon).getSubscriptView());

                holder.getPublicIconView(R.id.user_icon).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (NetworkUtils.dataConnected(context)) {

                            Intent intent = new Intent();
                            intent.putExtra("user_flag", user);
                            ActivityTransitions.launchOtherActivitysWithData(context, PersonalActivity.class, intent, view);
                        } else {
                            ToastUtils.showShortToast(context, R.string.no_network);
                        }
                    }

                });
            }
            List<Answer> answerList = questionData.getListAnswer();
            if (answerList != null && answerList.size() > 0) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // The answer container is emptied first so a recycled row does not keep answers
                // from an earlier bind; then only the first answer is added.
                holder.getLinearLayout(R.id.ll_answer_list).removeAllViews();
                View view = inflater.inflate(R.layout.answer_list_item, null);
                TextView answerContent = (TextView) view.findViewById(R.id.answer);
                Answer answer = answerList.get(0);
                if (answer != null) {
                    answerContent.setText(answer.getContent());
                }
                holder.getLinearLayout(R.id.ll_answer_list).addView(view);
            }
        }
    }

    /**
     * 绑定音频内容
     *
     * @param holder
     * @param data
     * @param position
     */
    private void bindMusicContent(ViewHolder holder, ContentOrJournal data, int position) {
        // Each bind first resets the row to the idle look because rows are recycled: fetch button
        // visible, play button hidden with the play icon, loading overlay hidden. Only the row
        // equal to PlayData.currentContent then switches to a live state.
        if (data == null) {
            return;
        }
        Content content = data.content;
        if (content != null) {
            holder.getTextView(R.id.tv_category).setText(content.getCategoryTitle());
            // The content learns its own row position and JSON here. setMusicLoading and
            // refreshItem rely on this stored position.
            content.setPosition(position);
            content.setJson(data.json);
            holder.getImageView(R.id.iv_get_music_source).setVisibility(View.VISIBLE);
            holder.getImageView(R.id.iv_music_play).setVisibility(View.GONE);
            holder.getImageView(R.id.iv_music_play).setImageResource(R.drawable.home_icon_play_music);
            holder.getView(R.id.rl_progress).setVisibility(View.GONE);
            // For the current content, the fetch button stays only when it is neither playing nor
            // has progress; otherwise the play button shows. That button switches to pause while
            // playing, and the overlay appears while loading. This bind also records the row as
            // musicPosition for the broadcast receiver.
            if (PlayData.currentContent != null && PlayData.currentContent.equals(content)) {
                if (!PlayData.isPlaying && PlayData.currentContent.getCurrentProgress() <= 0) {
                    holder.getImageView(R.id.iv_get_music_source).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.iv_music_play).setVisibility(View.GONE);
                } else {
                    holder.getImageView(R.id.iv_get_music_source).setVisibility(View.GONE);
                    holder.getImageView(R.id.iv_music_play).setVisibility(View.VISIBLE);
                }
                musicPosition = position;
                if (PlayData.currentContent.isMusicIsPlaying()) {
                    holder.getImageView(R.id.iv_music_play).setImageResource(R.drawable.home_icon_pause);
                }
                if (PlayData.currentContent.isMusicIsLoading()) {
                    holder.getView(R.id.rl_progress).setVisibility(View.VISIBLE);
                }
            }
            // Duration is in seconds and progress in milliseconds, so the label shows the time
            // left. For example, 200 s with 50000 ms played gives (200000 − 50000) / 1000 = 150 s.
            if (content.getCurrentProgress() == 0) {
                holder.getTextView(R.id.tv_music_duration).setText(content.getMust_tag() + " " +
                        MusicUtils.makeTimeString(activity, content.getDuration()));
            } else {
                holder.getTextView(R.id.tv_music_duration).setText(content.getMust_tag() + " " +
                        MusicUtils.makeTimeString(activity, (content.getDuration() * 1000 - content.getCurrentProgress()) / 1000));
            }
            // The play button carries its content as the default tag and the row's loading overlay
            // under tag_first. The overlay's empty click listener consumes taps, so they do not
            // fall through to the row and open the detail screen.
            holder.getImageView(R.id.iv_music_play).setTag(content);
            holder.getImageView(R.id.iv_music_play).setTag(R.id.tag_first, holder.getView(R.id.rl_progress));
            holder.getImageView(R.id.iv_music_play).setOnClickListener(musicPlayClickListener);
            holder.getImageView(R.id.iv_get_music_source).setTag(content);
            holder.getImageView(R.id.iv_get_music_source).setOnClickListener(sourceClickListener);
            holder.getView(R.id.rl_progress).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    /**
     * 获取音频url，需要网络检测，wifi检测需要一个弹出对话框
     *
     * @param musicInfo
     */
    private void playMusicWithCheck(final Content musicInfo) {
        // With no connection only a toast shows. On mobile data the fetch starts only after the
        // user confirms, and dismissing leaves all state untouched. On Wi-Fi it starts right away.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);

        } else if (!NetworkUtils.isWifi(activity)) {
            new AlertDialog2.DialogBuilder(activity)
                    .setMessage("您当前正在使用移动网络，继续播放将消耗流量")
                    .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadAndPlayMusic(musicInfo);
                        }
                    })
                    .setNegativeButton("停止播放", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            loadAndPlayMusic(musicInfo);
        }
    }

    /**
     * 加载音乐.
     */
    private void loadAndPlayMusic(final Content musicInfo) {
        // The content is marked loading and becomes PlayData.currentContent before its source is
        // fetched, so a rebind during the fetch already shows its loading overlay. On success the
        // returned URL is stored and playback starts through the facade without a second network
        // check; on failure only the loading flag is cleared. musicSourceLoader exists only after
        // registerEvenBus.
        PlayData.allowAutoPlay = true;
        setMusicLoading(true, musicInfo);
        PlayData.currentContent = musicInfo;
        musicSourceLoader.getMusicSource(activity, musicInfo, new MusicSourceFetcher.MusicCallback() {
            @Override
            public void onSuccess(String playUiRl, String danmuJson) {
                musicInfo.setMusicSource(playUiRl);
                playNewMusic(musicInfo, false);
            }

            @Override
            public void onFailed() {
                setMusicLoading(false, musicInfo);
            }
        });
    }

    /**
     * 设置音频正在loading的状态
     */
    private void setMusicLoading(boolean isShow, Content musicInfo) {
        // Sets the loading flag and rebinds the row at the content's stored position, shifted by
        // one when a header precedes the data; e.g. data index 3 becomes adapter position 4.
        if (musicInfo != null) {
            musicInfo.setMusicIsLoading(isShow);
            if (hasHeader) {
                notifyItemChanged(musicInfo.getPosition() + 1);
            } else {
                notifyItemChanged(musicInfo.getPosition());
            }
        }
    }

    /**
     * 刷新item,把content当成key
     *
     * @param musicInfo
     */
    private void refreshItem(Content musicInfo) {
        // Finds the first row whose content equals the given one. It rebinds that row at the
        // content's stored position rather than at the loop index, so bindMusicContent must have
        // set that position.
        if (datas == null || datas.size() == 0) {
            return;
        }
        if (musicInfo == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            ContentOrJournal contentOrJournal = datas.get(i);
            if (contentOrJournal != null && contentOrJournal.content != null) {
                if (contentOrJournal.content.equals(musicInfo)) {
                    int positon;
                    if (hasHeader) {
                        positon = contentOrJournal.content.getPosition() + 1;
                    } else {
                        positon = contentOrJournal.content.getPosition();
                    }
                    notifyItemChanged(positon);
                    break;
                }
            }
        }
    }

    /**
     * When a different content was current, its playing, loading, source-loading, source and
     * progress fields are cleared and its row is redrawn in the idle look. musicPosition then
     * points at the newly chosen content. A null argument changes nothing.
     */
    private void resetPreviousMusic(Content musicInfo) {
        if (musicInfo != null) {
            musicPosition = musicInfo.getPosition();
        }
        if (PlayData.currentContent != null && musicInfo != null) {
            if (!PlayData.currentContent.equals(musicInfo)) {
                PlayData.currentContent.setMusicIsPlaying(false);
                PlayData.currentContent.setMusicIsLoading(false);
                PlayData.currentContent.setMusicSourceIsLoading(false);
                PlayData.currentContent.setMusicSource("");
                PlayData.currentContent.setCurrentProgress(0);
                refreshItem(PlayData.currentContent);
                if (musicInfo != null) {
                    musicPosition = musicInfo.getPosition();
                }
            }
        }
    }

    private void prepareCurrentMusic() {
        // Runs MusicUtils.parseCurrentPlayMusic, then redraws whichever row holds
        // PlayData.currentContent afterwards. Video start calls this before taking over the player
        // views.
        MusicUtils.parseCurrentPlayMusic(activity);
        refreshItem(PlayData.currentContent);
    }

    /*****************
     * 音频播放
     *****************/

    private void playOrParseMusic(Content content) {
        // Does nothing while the facade is still null, that is before registerEvenBus. Any
        // exception from the facade is caught and printed.
        try {
            if (musicController != null) {
                musicController.playOrParse(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 启动音频播放
     */
    private void playNewMusic(Content content, boolean sholdCheckNet) {
        // Same guard as playOrParseMusic. The flag tells the facade whether to check the network
        // again; after a fetch, loadAndPlayMusic passes false.
        try {
            if(musicController != null) {
                musicController.playNewMusic(content, sholdCheckNet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****************
     * 视频播放
     *****************/
    public int getPlaying_position() {
        return playingPosition;
    }

    /**
     * setIndexPostion and setPlaying only clear the fields; stopping the player and detaching its
     * views is left to removeLastView.
     */
    public void setIndexPostion() {
        playingPosition = -1;
    }

    public boolean getPlayingStatus() {
        return playing;
    }

    public void setPlaying() {
        playing = false;
    }

    /**
     * A View can have only one parent, and addView throws if it still has one. The shared video
     * and loading views are therefore taken off the row that last held them, which removeLastView
     * does only once playback had started.
     */
    private void attachSharedViews(FrameLayout layout_parent) {
        if (videoView.getParent() != null) {
            FrameLayout tempLayout = (FrameLayout) videoView.getParent();
            tempLayout.removeView(videoView);
            tempLayout.removeView(loadingView);
        }
        layout_parent.addView(videoView);
        layout_parent.addView(loadingView);
    }

    public void removeLastView() {
        // Does nothing unless a video has started and its container is known. Otherwise it stops
        // and closes the player, removes both shared views from that row, and clears the playing
        // flag and index.
        if (videoContainer != null && playing) {
            if (player != null) {
                player.stopPlayback();
                player.closePlayer();
            }
            videoContainer.removeView(videoView);
            videoContainer.removeView(loadingView);
            setPlaying();
            setIndexPostion();
        }
    }

    private void bindPictures(ViewHolder holder, final ContentOrJournal contentOrJournal) {
        // Column count follows the image count: one image gets one column, two or four get two (a
        // 2×2 grid for four), and every other count gets three. A new JournalPicsAdapter is built
        // on every bind.
        GridView picturesView = (GridView) holder.getView(R.id.gv_pictures);
        int picCount = contentOrJournal.journal.getImageInfos().size();
        int columns = 3;
        switch (picCount) {
            case 1:
                columns = 1;
                break;
            case 2:
            case 4:
                columns = 2;
            default:
                break;
        }
        picturesView.setNumColumns(columns);
        JournalPicsAdapter dynamicPicturesAdapter = new JournalPicsAdapter(context, contentOrJournal, columns, true);
        picturesView.setAdapter(dynamicPicturesAdapter);
    }

    /**
     * 绑定操作栏
     *
     * @param holder
     * @param data
     */
    private void bindBottomBar(ViewHolder holder, ContentOrJournal data) {
        // The bar's height is read in a posted runnable because getHeight returns 0 until the view
        // has been laid out.
        final View optionView = holder.getView(R.id.bottom_option_bar);
        optionView.post(new Runnable() {
            @Override
            public void run() {
                bottomBarHeight = optionView.getHeight();
            }
        });
        String content;
        List<String> tags;
        int commentNum;
        int pariseNum;
        boolean isPraised;
        // Text, tags and counts come from the content for type 1 and from the journal otherwise.
        // Only content rows show the recommend button, whose label and icon follow is_recommended.
        if (1 == data.type) {
            content = data.content.getTitle();
            tags = data.content.getTags();
            commentNum = data.content.getComment_num();
            pariseNum = data.content.getPraise_num();
            isPraised = data.content.is_praise();

            //绑定整组操作栏的点击事件
            holder.getView(R.id.lay_recommend).setVisibility(View.VISIBLE);
            TextView recommendView = holder.getTextView(R.id.tv_recommend);
            recommendView.setText(data.content.is_recommended() ? "已推荐" : "推荐");
            setRecommendIcon(data.content.is_recommended(), recommendView);
            recommendView.setTag(data);
            recommendView.setOnClickListener(journalActionClickListener);
        } else {
            holder.getView(R.id.lay_recommend).setVisibility(View.GONE);
            content = data.journal.getContent();
            tags = data.journal.getTips();
            commentNum = data.journal.getComment_num();
            pariseNum = data.journal.getPraise_num();
            isPraised = data.journal.is_praise();
        }

        // Content rows show their title as plain text, while journal rows go through
        // bindJournalText for mentions and links. Empty text hides the view.
        if (TextUtils.isEmpty(content)) {
            holder.getTextView(R.id.tv_content).setVisibility(View.GONE);
        } else {
            holder.getTextView(R.id.tv_content).setVisibility(View.VISIBLE);
            if (1 == data.type) {
                holder.getTextView(R.id.tv_content).setText(content);
            } else {
                bindJournalText(holder.getTextView(R.id.tv_content), data.journal);
            }
        }


        TextView tagsView = holder.getTextView(R.id.tv_tags);
        if (tags != null && !tags.isEmpty()) {
            bindTags(tagsView, tags);
        }
        tagsView.setVisibility(View.GONE);
        // The praise and comment buttons carry the row data as their tag, so the shared
        // journalActionClickListener knows which row was tapped.
        TextView praiseView = holder.getTextView(R.id.tv_praise);
        praiseView.setTag(data);
        praiseView.setOnClickListener(journalActionClickListener);
        TextView commentView = holder.getTextView(R.id.tv_comment);
        commentView.setTag(data);
        commentView.setOnClickListener(journalActionClickListener);
        commentView.setText("" + commentNum);
        praiseView.setText("" + pariseNum);
        setPraiseIcon(isPraised, praiseView);
    }


    /**
     * A null view is ignored. markRecommended passes null when an EventBus recommend event arrives
     * while video is playing.
     */
    private void setRecommendIcon(boolean recommended, TextView recommendView) {
        if (recommendView == null) {
            return;
        }
        if (recommended) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.organize_button_recommend_pressed);
            drawable.setBounds(0, 0, drawable
                    .getMinimumWidth(), drawable.getMinimumHeight());
            recommendView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.organize_button_recommend);
            drawable.setBounds(0, 0, drawable
                    .getMinimumWidth(), drawable.getMinimumHeight());
            recommendView.setCompoundDrawables(drawable, null, null, null);
        }
    }


    /**
     * Each tag is followed by three spaces and gets a clickable span that opens AboutMeActivity in
     * type 2 with that tag. Offsets advance by tag length plus three: for "a" and "bb" the text is
     * "a   bb   ", and the spans cover 0–1 and 4–6.
     */
    private void bindTags(TextView tipsView, List<String> tips) {
        String space = "   ";
        StringBuilder sb = new StringBuilder();
        String textAll;
        for (int i = 0; i < tips.size(); i++) {
            String tip = tips.get(i);
            sb.append(tip + space);
        }
        textAll = sb.toString();

        final SpannableString spannableText = new SpannableString(textAll);
        int lastLen = 0;
        for (int i = 0; i < tips.size(); i++) {
            final String tip = tips.get(i);
            int len = tip.length();
            spannableText.setSpan(new ClickableTagSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, AboutMeActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("tag", tip);
                    activity.startActivity(intent);
                }

            }, lastLen, lastLen + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lastLen = lastLen + space.length() + len;
        }

        tipsView.setText(spannableText);
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Fetch-button path: stops inline video, clears the previous audio if it is a different
     * content, then fetches this content's source after the network check.
     */
    View.OnClickListener sourceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Content content = (Content) view.getTag();
            removeLastView();
            //先停掉原来的音乐
            resetPreviousMusic(content);
            playMusicWithCheck(content);
        }
    };

    /**
     * If the audio has no source yet, the tap takes the same stop, reset and fetch path as the
     * fetch button. For the current content this checks PlayData's copy; otherwise it checks the
     * tapped content. With a source present, the facade plays or toggles it. A null tag does
     * nothing.
     */
    View.OnClickListener musicPlayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Content content = (Content) view.getTag();
            if (content != null) {
                if (PlayData.currentContent != null && content.equals(PlayData.currentContent)) { // 同一个音频
                    if (TextUtils.isEmpty(PlayData.currentContent.getMusicSource())) {
                        removeLastView();
                        resetPreviousMusic(content);
                        playMusicWithCheck(content);
                    } else {
                        playOrParseMusic(content);
                    }
                } else {
                    if (TextUtils.isEmpty(content.getMusicSource())) {
                        removeLastView();
                        resetPreviousMusic(content);
                        playMusicWithCheck(content);
                    } else {
                        playOrParseMusic(content);
                    }
                }
            }
        }
    };

    /**
     * With no connection only a toast shows. Otherwise the tapped row becomes currentItem. Praise
     * and recommend call UrlUtils.StaticPopOutLogin right after starting their request, and
     * comment opens the detail screen in comment mode.
     */
    View.OnClickListener journalActionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!NetworkUtils.dataConnected(context)) {
                ToastUtils.showShortToast(context, R.string.no_network);
            } else {
                currentItem = (ContentOrJournal) view.getTag();
                switch (view.getId()) {
                    case R.id.tv_praise:
                        praiseView = (TextView) view;
                        // 执行点赞或者取消赞;
                        praise(1);
                        UrlUtils.StaticPopOutLogin("fromPraise", activity);
                        break;
                    case R.id.tv_comment:
                        // 进入详情
                        openDetail(currentItem, currentItem.position, true);
                        break;

                    case R.id.tv_recommend:
                        recommendContent(currentItem, (TextView) view);
                        UrlUtils.StaticPopOutLogin("fromRecommend", activity);
                        break;
                }
            }
        }

    };

    /**
     * 推荐音频/视频
     *
     * @param contentOrJournal
     */
    private void recommendContent(final ContentOrJournal contentOrJournal, final TextView v) {
        // A logged-out user gets the login dialog instead. Otherwise the progress dialog stays up
        // until onFinished, and the server message is toasted whatever the flag.
        if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(context);
        } else {
            progressDialog.show();
            journalService.recommendContent(contentOrJournal.content, new EmptyApiCallback() {
                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {
                        markRecommended(contentOrJournal.position, v);

                        if (isUserPage) {
                        }
                    }
                    ToastUtils.showShortToast(context, msg);
                }
            });
        }
    }

    /**
     * 标记为已推荐
     * 当用户操作推荐内容之后
     *
     * @param position
     */
    private void markRecommended(int position, TextView v) {
        // While inline video is playing, only the button icon changes: no data is changed and no
        // rebind is requested. Otherwise the content is marked recommended with a just-now time
        // label, the signed-in user is copied in as recommender, the current audio is checked
        // through notifyIfCurrentMusic, and the row is rebound with the header offset.
        ContentOrJournal contentOrJournal = datas.get(position);
        if (playing) {
            setRecommendIcon(true, v);
        } else {
            contentOrJournal.content.setIs_recommended(true);
            contentOrJournal.content.setRec_time("刚刚");
            // 如果content和current是一样的就需要发出事件
            notifyIfCurrentMusic(contentOrJournal.content);
            SimpleUser recUser = new SimpleUser();
            recUser.setId(SuperPowerApplication.currentUser.getuId());
            recUser.setUsername(SuperPowerApplication.currentUser.getUsername());
            recUser.setHead_pic(SuperPowerApplication.currentUser.getHead_pic());
            recUser.setHead_pic_big(SuperPowerApplication.currentUser.getHead_pic_large());
            recUser.setHx_username(SuperPowerApplication.currentUser.getHx_username());
            contentOrJournal.content.setRecUser(recUser);
            notifyItemChanged(hasHeader ? position + 1 : position);
        }
    }

    /**
     * 修改推荐时，刷新当前正在播放的fragment
     *
     * @param content
     */
    private void notifyIfCurrentMusic(Content content) {
        // 处在可以播放的状态
        if (PlayData.currentContent != null && content != null) {
            // Both the content and its stored position must match before an empty ContentTag is
            // posted, so the same content shown in another row posts nothing.
            if (content.equals(PlayData.currentContent)
                    && (content.getPosition() == PlayData.currentContent.getPosition())) {
                EventBus.getDefault().post(new ContentTag(null));
            }

        }
    }


    /**
     * 绑定item头部用户信息
     *
     * @param holder
     * @param data
     */
    private void bindUserHeader(ViewHolder holder, ContentOrJournal data) {
        SimpleUser user;
        SimpleUser recUser = null;
        GroupInfo2 groupInfo;
        boolean isTop;
        boolean canDel;
        boolean canSetTop;
        String reason = null;
        boolean isShowJoin = false;
        // Content rows also supply a recommender and a join flag; journal rows leave them null and
        // false, so the recommend and join sub-lines never show for journals.
        if (1 == data.type) {
            user = data.content.getSimpleUser();
            recUser = data.content.getRecUser();
            groupInfo = data.content.getGroupInfo();
            isTop = data.content.is_top();
            canDel = data.content.isCan_del();
            canSetTop = data.content.isCan_set_top();
            reason = data.content.getReason();
            isShowJoin = data.content.is_join();
        } else {
            isTop = data.journal.is_top();
            canDel = data.journal.isCan_del();
            canSetTop = data.journal.isCan_set_top();
            user = data.journal.getSimpleUser();
            groupInfo = data.journal.getGroupInfo();
            reason = data.journal.getReason();
        }


        // The pin icon shows only when pin display is enabled and the item is pinned.
        if (this.showTop && isTop) {
            holder.getImageView(R.id.iv_top_icon).setVisibility(View.VISIBLE);
        } else {
            holder.getImageView(R.id.iv_top_icon).setVisibility(View.GONE);
        }

        PublicIconView iconView = holder.getPublicIconView(R.id.piv_icon);
        TextView nameView = holder.getTextView(R.id.tv_name);
        TextView sub1View = holder.getTextView(R.id.tv_sub1);
        TextView sub2View = holder.getTextView(R.id.tv_sub2);
        final ImageView moreView = holder.getImageView(R.id.tv_more);
        moreView.setTag(data);

        // Author mode shows the avatar and name, hides both sub-lines, and offers the more menu
        // only when the item can be deleted or pinned.
        if (showUserInfo) {/*author*/
            ImageLoader2.showAsBitmap(context, user.getHead_pic(),
                    iconView.getIconView());
            ImageLoader2.showWithNoPlaceHolder(context, user.getSuperscript(), iconView.getSubscriptView());
            final SimpleUser clickedUser = user;
            iconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                        openUserPage(clickedUser, v);
                }
            });
            String name = user.getUsername();
            name = TextUtils.isEmpty(name) ? "" : name;
            nameView.setText(name);

            sub1View.setVisibility(View.GONE);
            sub2View.setVisibility(View.GONE);

            if (canDel || canSetTop) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreMenu(v);
                    }
                });
            } else {
                moreView.setVisibility(View.GONE);
            }
        } else {/*group*/
            // Group mode shows the group's logo and name with a trailing icon and the author as a
            // tappable first sub-line. The second sub-line comes from the first enabled mode; in
            // recommend mode it appears only when a recommender with a name exists.
            ImageLoader2.showAsBitmap(context, groupInfo.getLogo(),
                    iconView.getIconView());
            ImageLoader2.showWithNoPlaceHolder(context, groupInfo.getSuperscript(), iconView.getSubscriptView());
            final GroupInfo2 info = groupInfo;
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        openGroupPage(info, v);
                }
            });
            if (TextUtils.isEmpty(groupInfo.getName())) {
            }

            nameView.setText(groupInfo.getName());

            nameView.setCompoundDrawablePadding(ScreenUtils.dip2px(activity, 5));
            Drawable drawable = context.getResources().getDrawable(R.drawable.home_icon_st);
            drawable.setBounds(0, 0, drawable
                    .getMinimumWidth(), drawable.getMinimumHeight());
            nameView.setCompoundDrawables(null, null, drawable, null);

            sub1View.setText(user.getUsername());
            holder.getTextView(R.id.tv_sub1).setTag(user);
            holder.getTextView(R.id.tv_sub1).setOnClickListener(userClickListener);

            if (showRecommend) {
                if (recUser == null || TextUtils.isEmpty(recUser.getUsername())) {
                    sub2View.setText("发布");
                    sub2View.setVisibility(View.GONE);
                } else {
                    sub2View.setVisibility(View.VISIBLE);
                    sub2View.setTag(recUser);
                    sub2View.setText("推荐by " + recUser.getUsername());
                    sub2View.setOnClickListener(userClickListener);
                }
            } else if (showReason) {
                if (!TextUtils.isEmpty(reason)) {
                    sub2View.setVisibility(View.VISIBLE);
                    sub2View.setText(reason);
                } else {
                    sub2View.setVisibility(View.GONE);
                }
            } else if (showJoin) {
                if (isShowJoin) {
                    sub2View.setVisibility(View.VISIBLE);
                    sub2View.setText("TA参与创作");
                } else {
                    sub2View.setVisibility(View.GONE);
                }
            } else {
                sub2View.setVisibility(View.GONE);
            }
        }
        // Content rows show the recommendation time in recommend mode and the creation time
        // otherwise; journals always show the creation time.
        String time;
        if (1 == data.type) {
            if (showRecommend) {
                time = data.content.getRec_time();
            } else {
                time = data.content.getCreate_time();
            }
        } else {
            time = data.journal.getCreate_time();
        }
        holder.getTextView(R.id.tv_time).setText(time);
    }


    /**
     * The popup is created on first use and reused, and its options follow the tapped row's pin
     * and delete rights. The x offset starts at −115 dp, adds 20 dp when the item is not pinned,
     * and adds 40 dp when exactly one of pin or delete is allowed. An unpinned item with only
     * delete therefore opens at −55 dp, with a vertical offset of −32 dp.
     */
    private void showMoreMenu(View v) {
        if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(activity);
        } else {
            if (optionsPopup == null) {
                optionsPopup = new MoreOptionsPopup(context);
            }
            final ContentOrJournal contentOrJournal = (ContentOrJournal) v.getTag();
            boolean isTop;
            boolean canDel;
            boolean canSetTop;
            if (contentOrJournal.type == 1) {
                canSetTop = contentOrJournal.content.isCan_set_top();
                isTop = contentOrJournal.content.is_top();
                canDel = contentOrJournal.content.isCan_del();
            } else {
                canSetTop = contentOrJournal.journal.isCan_set_top();
                isTop = contentOrJournal.journal.is_top();
                canDel = contentOrJournal.journal.isCan_del();
            }
            optionsPopup.setCanTop(canSetTop);
            optionsPopup.setIsTop(isTop);
            optionsPopup.setCanDel(canDel);
            int xoff = ScreenUtils.dip2px(context, -115);
            if (!isTop) {
                xoff += ScreenUtils.dip2px(context, 20);
            }
            if ((canSetTop && !canDel) || (!canSetTop && canDel)) {
                xoff += ScreenUtils.dip2px(context, 40);
            }
            optionsPopup.showAsDropDown(v, xoff, ScreenUtils.dip2px(context, -32));
            optionsPopup.setOnSelectOperationListener(new MoreOptionsPopup.OnSelectOperationListener() {
                @Override
                public void onTop() {
                    toggleTop(contentOrJournal);
                }

                @Override
                public void onDelete() {
                    confirmDelete(contentOrJournal);
                }
            });
        }


    }

    /**
     * Deletion is wired to the dialog's OnCloseListener; which buttons fire that listener is
     * decided inside TipDialog.
     */
    private void confirmDelete(final ContentOrJournal contentOrJournal) {
        TipDialog dialog = new TipDialog(context);
        dialog.setTip("（⊙.⊙）确定要删除这条吗？");
        dialog.setCancelBtnText("删除");
        dialog.setConfrimBtnText("取消");
        dialog.setOnCloseListener(new TipDialog.OnCloseListener() {
            @Override
            public void onClose() {
                deleteJournal(contentOrJournal);
            }
        });
        dialog.show();
    }

    /**
     * On success the row is removed at its stored position and the whole list is redrawn. If that
     * leaves datas empty, the registered listener is told.
     */
    private void deleteJournal(final ContentOrJournal contentOrJournal) {
        progressDialog.show();
        journalService.deleteContentOrJournal(contentOrJournal, new EmptyApiCallback() {
            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                if (1 == flag) {
                    datas.remove(contentOrJournal.position);
                    notifyDataSetChanged();
                    if (datas.isEmpty()) {
                        if (onDeleteJournalAllListener != null) {
                            onDeleteJournalAllListener.onDeleteJournalAll();
                        }
                    }
                }

            }
        });
    }

    public void setOnDeleteJournalAllListener(OnDeleteJournalAllListener onDeleteJournalAllListener) {
        this.onDeleteJournalAllListener = onDeleteJournalAllListener;
    }

    /**
     * The pin flag is flipped locally only after a success flag of 1. A newly pinned item moves to
     * index 0 with a full refresh; an unpinned one stays in place, and a TypeTag with its type is
     * posted on EventBus instead. The server message is toasted in every case.
     */
    private void toggleTop(final ContentOrJournal contentOrJournal) {
        progressDialog.show();
        journalService.setTopOrNot(contentOrJournal, new EmptyApiCallback() {
            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                if (1 == flag) {
                    boolean isTop;
                    if (contentOrJournal.type == 1) {
                        contentOrJournal.content.setIs_top(!contentOrJournal.content.is_top());
                        isTop = contentOrJournal.content.is_top();
                    } else {
                        contentOrJournal.journal.setIs_top(!contentOrJournal.journal.is_top());
                        isTop = contentOrJournal.journal.is_top();
                    }
                    if (isTop) {
                        datas.remove(contentOrJournal.position);
                        datas.add(0, contentOrJournal);
                        notifyDataSetChanged();
                    } else {
                        EventBus.getDefault().post(new TypeTag(contentOrJournal.type));
                    }


                }

                ToastUtils.showShortToast(activity, msg);
            }
        });
    }

    View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) v.getTag();
            openUserPage(user, null);
        }
    };


    /**
     * Builds a CurrentUser from the SimpleUser's id, name, avatars and hx username and passes it
     * under user_flag. fromView is the transition source, and text-link taps pass null.
     */
    private void openUserPage(final SimpleUser user, View fromView) {
        if (!NetworkUtils.dataConnected(context)) {
            ToastUtils.showShortToast(context, R.string.no_network);
        } else {
            CurrentUser tempUser = new CurrentUser();
            tempUser.setHead_pic(user.getHead_pic());
            tempUser.setHead_pic_large(user.getHead_pic_big());
            tempUser.setHx_username(user.getHx_username());
            tempUser.setUsername(user.getUsername());
            tempUser.setuId(user.getId());

            Intent intent = new Intent();
            intent.putExtra("user_flag", tempUser);
            ActivityTransitions.launchOtherActivitysWithData(context, PersonalActivity.class, intent, fromView);
        }

    }

    /**
     * Passes the group under group_info with entrance set to fromSquare, and names the shared
     * element for the transition from the tapped icon.
     */
    private void openGroupPage(GroupInfo2 groupInfo, View view) {
        if (!NetworkUtils.dataConnected(context)) {
            ToastUtils.showShortToast(context, R.string.no_network);
        } else {
            Intent intent = new Intent();
            intent.putExtra("entrance", "fromSquare");
            intent.putExtra("group_info", groupInfo);
            ActivityTransitions.launchOtherActivitysWithData(context, NewGroupPageActivity.class, intent, view, "other_group_element");
        }

    }

    /**
     * 绑定整个杂志信息
     *
     * @param holder
     */
    private void bindMagazine(final ViewHolder holder, final Journal journal) {
        // The cover gets a half-screen 2:3 box, e.g. 540×810 on a 1080 px screen. Tapping it opens
        // the magazine browser with the cover id read at tap time.
        ImageView magazineCoverView = holder.getImageView(R.id.iv_poster_or_magazine);
        magazineCoverView.setImageDrawable(null);
        final MagazineCover magazineCover = journal.getMagazineCover();
        if (magazineLayoutParams == null) {
            magazineLayoutParams = magazineCoverView.getLayoutParams();
            magazineLayoutParams.width = coverWidth;
            magazineLayoutParams.height = (int) (1f
                    * coverWidth / (2f / 3f));
        }
        magazineCoverView.setLayoutParams(magazineLayoutParams);
        ImageLoader2.showWithCenterCrop(context, magazineCover.getCover(),
                magazineCoverView);
        TextView contentView = holder.getTextView(R.id.tv_content);
        magazineCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MagazineCover magazineCover = journal.getMagazineCover();
                Intent intent = new Intent(context, MagazineBrowseActivity.class);
                intent.putExtra("id", magazineCover.getId());
                context.startActivity(intent);
            }
        });
    }


    /**
     * The request URL is the video endpoint plus encoded key, id and time. It then adds an ak
     * value, the MD5 of the MD5 of key and time joined together, and finally a sign computed over
     * everything before it. If signing throws, the URL is sent without a sign. A null content
     * sends nothing.
     */
    public void startPlayVideo(final Content content, final FrameLayout layout_parent) {
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.VIDEO_URL);
        if (content != null) {
            if (!TextUtils.isEmpty(content.getPlay_key())) {
                sb.append("&key=").append(UrlUtils.encodeParams(content.getPlay_key()));
            }
            if (!TextUtils.isEmpty(content.getId())) {
                sb.append("&id=").append(UrlUtils.encodeParams(content.getId()));
            }
            sb.append("&time=").append(UrlUtils.encodeParams(content.getNow_time()));
            sb.append("&ak=").append(UrlUtils.getMD5Str(UrlUtils.getMD5Str(content.getPlay_key() + content.getNow_time())));
            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(context, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {

                    if (1 == flag) {
                        // Playback starts at once. The loading view leaves the row when the player
                        // is prepared, and both shared views leave when the video completes.
                        // videoContainer is set only here, so removeLastView can detach a row only
                        // after a flag-1 reply.
                        player.setVideoPath(result.optString("url"));
                        player.start();
                        adjustVideoLayout(layout_parent);
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                layout_parent.removeView(loadingView);
                            }
                        });
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                removeLastView();
                            }
                        });

                        videoContainer = layout_parent;
                    } else if (2 == flag) {
                        // 服务端时间不符时，用返回的now_time重新请求
                        String nowTime = result.optString("now_time");
                        content.setNow_time(nowTime);
                        startPlayVideo(content, layout_parent);
                    }

                }
            });
        }

    }

    /**
     * Runs after layout so the frame's real width is known, then sets a 16:9 height (1080 px wide
     * gives 607 px) and gives the player focus.
     */
    private void adjustVideoLayout(final FrameLayout mVideoLayout) {
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {


                int width = mVideoLayout.getWidth();
                int cachedHeight = (int) (width * 9f / 16);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout
                        .getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                player.requestFocus();
            }
        });
    }

    /**
     * A logged-out user gets the login dialog. On success the flag flips and the count moves by
     * one in that direction, floored at zero, so un-praising at 0 keeps 0. The icon and text
     * update through the praiseView captured at tap time, and the emoji argument goes to the
     * server unchanged.
     */
    private void praise(final int emoji) {
        if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(context);
        } else {
            journalService.praiseOrNot(currentItem, emoji, new EmptyApiCallback() {
                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {

                    if (1 == flag) {
                        if (currentItem.type == 1) {
                            currentItem.content.setIs_praise(!currentItem.content.is_praise());
                            setPraiseIcon(currentItem.content.is_praise(), praiseView);
                            int count = currentItem.content.getPraise_num() + (currentItem.content.is_praise() ? 1 : -1);
                            if (count < 0) {
                                count = 0;
                            }
                            currentItem.content.setPraise_num(count);
                            praiseView.setText("" + currentItem.content.getPraise_num());
                        } else {
                            currentItem.journal.setIs_praise(!currentItem.journal.is_praise());
                            setPraiseIcon(currentItem.journal.is_praise(), praiseView);
                            int count = currentItem.journal.getPraise_num() + (currentItem.journal.is_praise() ? 1 : -1);
                            if (count < 0) {
                                count = 0;
                            }
                            currentItem.journal.setPraise_num(count);
                            praiseView.setText("" + currentItem.journal.getPraise_num());
                        }
                    }
                    ToastUtils.showShortToast(context, msg);
                }
            });
        }

    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, which start empty, so each icon
     * is first bounded to its minimum size.
     */
    private void setPraiseIcon(boolean isPraise, TextView praiseCountView) {

        if (isPraise) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.public_button_like_click);
            drawable.setBounds(0, 0, drawable
                    .getMinimumWidth(), drawable.getMinimumHeight());
            praiseCountView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.public_button_like_normal);
            drawable.setBounds(0, 0, drawable
                    .getMinimumWidth(), drawable.getMinimumHeight());
            praiseCountView.setCompoundDrawables(drawable, null, null, null);
        }

    }


    /**
     * Updates only the row at musicPosition, finding its view by offset from the first visible
     * position. With rows 5–9 visible and musicPosition 7, child 2 is used; with a header, the
     * visible positions are first lowered by one. It needs a non-null layoutManager, and it
     * ignores broadcasts while no content is current.
     */
    class MusicBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (PlayData.currentContent == null) {
                    return;
                }
                int fristPos;
                int lastPos;
                if (hasHeader) {
                    fristPos = layoutManager.findFirstVisibleItemPosition() - 1;
                    lastPos = layoutManager.findLastVisibleItemPosition() - 1;
                } else {
                    fristPos = layoutManager.findFirstVisibleItemPosition();
                    lastPos = layoutManager.findLastVisibleItemPosition();
                }
                View childAt = null;
                if (musicPosition >= fristPos && musicPosition <= lastPos) {
                    childAt = layoutManager.getChildAt(musicPosition - fristPos);
                }
                Content content = null;
                if (datas != null) {
                    if (musicPosition < datas.size() && musicPosition >= 0) {
                        ContentOrJournal contentOrJournal = datas.get(musicPosition);
                        if (contentOrJournal != null) {
                            content = contentOrJournal.content;
                        }
                    }
                }
                if (action.equals("com.music.progress")) {// 音乐播放进度
                    if ((childAt == null) || (content == null)) {
                        return;
                    }
                        if (PlayData.currentContent.equals(content)) {
                            // Remaining time is the player's duration minus its current time in
                            // milliseconds, e.g. 180000 and 60000 give 120 s. A missing duration
                            // defaults to 1.
                            int position = intent.getIntExtra("player_current_time", 0);
                            int duration = intent.getIntExtra("player_duration", 1);
                            TextView textView = (TextView) childAt.findViewById(R.id.tv_music_duration);
                            if (textView != null) {
                                textView.setText(MusicUtils.makeTimeString(context, (duration - position) / 1000));
                            }
                        }

                } else if ("com.show.buffering.loading.action".equals(action)) { //展示loading
                    // The loading flag is stored on the current content even when its row is off
                    // screen, so the next bind shows the overlay. While loading, the play button
                    // does not accept taps.
                    boolean isLoading = intent.getBooleanExtra("show_loading_flag", false);
                    PlayData.currentContent.setMusicIsLoading(isLoading);
                    if ((childAt == null) || (content == null)) {
                        return;
                    }
                        if (PlayData.currentContent.equals(content)) {
                            RelativeLayout rlProgress = (RelativeLayout) childAt.findViewById(R.id.rl_progress);
                            ImageView ivPlay = (ImageView) childAt.findViewById(R.id.iv_music_play);

                            if (rlProgress != null) {
                                if (isLoading) {
                                    rlProgress.setVisibility(View.VISIBLE);
                                } else {
                                    rlProgress.setVisibility(View.GONE);
                                }
                            }
                            if (ivPlay != null) {
                                if (isLoading) {
                                    ivPlay.setClickable(false);
                                } else {
                                    ivPlay.setClickable(true);
                                }
                            }
                        }

                } else if ("com.music.isplaying".equals(action)) { //音乐状态
                    // The play state goes into PlayData and the current content first. A current
                    // row that is off screen is rebound through refreshItem, and a non-current row
                    // is refreshed the same way. The visible current row swaps icons in place, and
                    // on pause it saves the reported progress so the next bind shows the right
                    // label and button.
                    boolean isPlaying = intent.getBooleanExtra("player_playing_flag", false);
                    PlayData.isPlaying = isPlaying;
                    PlayData.currentContent.setMusicIsPlaying(isPlaying);
                    if (content != null) {
                        if (PlayData.currentContent.equals(content)) {
                            if (childAt == null) {
                                refreshItem(content);
                            } else {
                                ImageView ivPlay = (ImageView) childAt.findViewById(R.id.iv_music_play);
                                ImageView ivGetSource = (ImageView) childAt.findViewById(R.id.iv_get_music_source);
                                if (ivGetSource != null) {
                                    ivGetSource.setVisibility(View.GONE);
                                }
                                if (ivPlay != null) {
                                    ivPlay.setVisibility(View.VISIBLE);
                                    if (isPlaying) {
                                        ivPlay.setImageResource(R.drawable.home_icon_pause);
                                    } else {
                                        ivPlay.setImageResource(R.drawable.home_icon_play_music);
                                        PlayData.currentDuration = intent.getIntExtra("music_current_progress", 0);
                                        PlayData.currentContent.setCurrentProgress(PlayData.currentDuration);
                                    }
                                }
                            }
                        } else {
                            refreshItem(content);
                        }
                    }
                } else if (action.equals("com.music.killed")) {
                    // A killed player clears shared music state through MusicUtils.resetMusicData.
                    MusicUtils.resetMusicData();
                }
            }
        }
    }

    public interface OnJournalActionListener {
        void onClickComment(ContentOrJournal contentOrJournal, int position);

        void onClickLike(ContentOrJournal contentOrJournal, int position);

    }

    /**
     * EventBus calls onEventMainThread handlers on the main thread for their event class. This one
     * flips praise on the first row matching the type and id, moves the count by one and redraws
     * everything. Any exception, such as a row with a null id, is swallowed.
     */
    public void onEventMainThread(IdTypeInfo e) {
        try {
            if (handleEventBus) {
                for (int i = 0; i < datas.size(); i++) {
                    ContentOrJournal contentOrJournal = datas.get(i);
                    if ((contentOrJournal.type == e.type) && contentOrJournal.id.equals(e.id)) {
                        if (contentOrJournal.type == 1) {
                            contentOrJournal.content.setIs_praise(
                                    !(contentOrJournal.content.is_praise()));
                            if (contentOrJournal.content.is_praise()) {
                                contentOrJournal.content.setPraise_num(contentOrJournal.content.getPraise_num() + 1);
                            } else {
                                contentOrJournal.content.setPraise_num(contentOrJournal.content.getPraise_num() - 1);
                            }
                        } else {
                            contentOrJournal.journal.setIs_praise(
                                    !(contentOrJournal.journal.is_praise()));

                            if (contentOrJournal.journal.is_praise()) {
                                contentOrJournal.journal.setPraise_num(contentOrJournal.journal.getPraise_num() + 1);
                            } else {
                                contentOrJournal.journal.setPraise_num(contentOrJournal.journal.getPraise_num() - 1);
                            }
                        }
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception exception) {

        }
    }

    /**
     * Replaces the comment count of the first matching row with the event's count and redraws the
     * list.
     */
    public void onEventMainThread(CommentInfo commentInfo) {

        try {
            if (handleEventBus) {
                for (int i = 0; i < datas.size(); i++) {
                    ContentOrJournal contentOrJournal = datas.get(i);
                    if ((contentOrJournal.type == commentInfo.type) && contentOrJournal.id.equals(commentInfo.id)) {
                        if (contentOrJournal.type == 1) {
                            contentOrJournal.content.setComment_num(commentInfo.commentCount);
                        } else {
                            contentOrJournal.journal.setComment_num(commentInfo.commentCount);
                        }
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception exception) {

        }
    }

    /**
     * 推荐事件，把对应的条目标记为已推荐
     *
     * @param idTypePair
     */
    public void onEventMainThread(IdTypePair idTypePair) {
        // Marks the first matching row recommended through markRecommended with no button view. If
        // video is playing, that path reaches setRecommendIcon with null, which it ignores.
        try {
            if (handleEventBus) {
                for (int i = 0; i < datas.size(); i++) {
                    ContentOrJournal contentOrJournal = datas.get(i);
                    if ((contentOrJournal.type == idTypePair.type) && contentOrJournal.id.equals(idTypePair.id)) {
                        markRecommended(i, null);
                        break;
                    }
                }
            }
        } catch (Exception exception) {

        }
    }


    /**
     * ContentTag events, including the one notifyIfCurrentMusic posts, are received here and
     * dropped.
     */
    public void onEventMainThread(ContentTag tag) {
    }


    private void noop() {

    }

    /**
     * Undoes registerEvenBus by dropping both the EventBus registration and the music receiver.
     */
    public void unregisterEvenBus() {
        EventBus.getDefault().unregister(this);
        unregisterBroadCast();
    }


    public void registerEvenBus() {
        // Registers the music receiver and creates the player facade and source fetcher before
        // subscribing. Without this call, audio taps cannot fetch sources and no player broadcasts
        // reach the list.
        ensureLayoutParams();
        EventBus.getDefault().register(this);
    }

    public void unregisterBroadCast() {
        // Nulling the field makes repeat calls do nothing; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (broadcastReceiver != null) {
            activity.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Called after a successful deletion leaves datas empty.
     */
    public interface OnDeleteJournalAllListener {
        void onDeleteJournalAll();
    }

}
