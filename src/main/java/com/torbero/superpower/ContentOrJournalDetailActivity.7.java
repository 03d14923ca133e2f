package com.torbero.superpower;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.torbero.SurfaceViewplayer.MyPlayerViewDetail;
import com.torbero.SurfaceViewplayer.PlayerController;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.Answer;
import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.DetailItemGroup;
import com.torbero.sp.entity.DetialItem;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.ShareContent;
import com.torbero.sp.views.danmu.DanmuView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import java.util.List;

import org.json.JSONArray;
import unnamed.AnswerAdapter;
import unnamed.AlertDialog2;
import com.bumptech.glide.request.target.Target;
import unnamed.LoginDialogHelper;
import unnamed.MusicUtils;
import unnamed.NetworkUtils;
import unnamed.PlayData;
import unnamed.PlayerFacade;
import unnamed.RequestListener2;
import unnamed.ScreenUtils;
import unnamed.QQShareApi;
import unnamed.ToastUtils;
import unnamed.ViewHolder;

public class ContentOrJournalDetailActivity extends BaseNormalActivity implements MyPlayerViewDetail.PlayerCallback {
    class DetailAdapter extends BaseExpandableListAdapter {
        // 此类型的条目不绑定数据
        private static final int TYPE_STATIC = 99;
        private static final int defaultCount = 10;
        private static final int ITEM_LIMIT = 100;

        boolean isExpanded;
        private IWXAPI wxApi;
        private QQShareApi shareApi;
        private String shareTitle;
        private String pendingId;
        private String shareImageUrl;
        View.OnClickListener shareClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.share_to_weibo:
                        Intent weibo = new Intent();
                        weibo.setClass(activity, ShareResponseActivity.class);
                        ShareContent shareContent = new ShareContent();

                        // contentType 1 shares the Content; any other value shares the Journal.
                        // The share type is 6 for a Content and 3 for a Journal.
                        if (1 == contentType) {
                            Content content = contentOrJournal.content;
                            shareContent.setTitle(content.getTitle());
                            shareContent.setId(content.getId());
                            shareContent.setType(6);// 素材或日常字段
                            shareContent.setFrom_group(content.getGroupInfo().getName());// 来自哪个社团
                            if (content.getShareUrl() != null) {
                                shareContent.setRedirect_url(content.getShareUrl());
                            } else {
                                // Fallback link, used when the item has no share URL.
                                shareContent.setRedirect_url("http://www.share.example");
                            }

                            if (!TextUtils.isEmpty(content.getCover())) {
                                shareContent.setImg_url(content.getCover());// 分享图片URL地址
                            } else {
                                shareContent.setImg_url("http://files.example/default.png");
                            }
                            shareContent.setSummary(content.getContent());// 分享内容摘要
                        } else {
                            Journal journal = contentOrJournal.journal;
                            String summary = journal.getContent();
                            if (journal.getImageInfos() != null && journal.getImageInfos().size() > 0) {
                                shareContent.setImg_url(journal.getImageInfos().get(0).getShow_url());// 分享图片URL地址
                            } else {
                                shareContent.setImg_url("http://files.example/default.png");
                            }
                            shareContent.setType(3);// 素材或日常字段
                            shareContent.setMaterial_type(journal.getType() + "");
                            shareContent.setId(journal.getId());
                            shareContent.setTitle(journal.getTitle());
                            shareContent.setFrom_group(journal.getGroupInfo().getName());// 来自哪个社团
                            if (journal.getShareUrl() != null) {
                                shareContent.setRedirect_url(journal.getShareUrl());
                            } else {
                                shareContent.setRedirect_url("http://www.share.example");
                            }

                            shareContent.setSummary(summary);// 分享内容摘要
                        }
                        weibo.putExtra("share", shareContent);
                        activity.startActivity(weibo);
                        break;
                    case R.id.share_to_qq_zone:
                        if (1 == contentType) {
                            Content content = contentOrJournal.content;
                            shareTitle = contentOrJournal.content.getTitle();
                            // pendingId carries the summary text passed to the share call. For a
                            // Content it names the group the item comes from.
                            pendingId = " by【" + contentOrJournal.content.getGroupInfo().getName() + "】社团";
                            DetailAdapter.this.shareToQzone(shareTitle, pendingId, content.getCover(),
                                    ShareActivity.getShare_url(content.getShareUrl()));
                        } else {
                            Journal journal = contentOrJournal.journal;
                            shareTitle = "分享" + journal.getGroupInfo().getName() + "的日常";
                            // For a Journal, QQ Zone gets the journal text as its summary, while
                            // WeChat gets the journal title.
                            pendingId = journal.getContent();
                            if (journal.getImageInfos() != null && journal.getImageInfos().size() > 0) {
                                shareImageUrl = journal.getImageInfos().get(0).getShow_url();
                            } else {
                                shareImageUrl = "http://files.example/default.png";
                            }
                            DetailAdapter.this.shareToQzone(shareTitle, pendingId, shareImageUrl,
                                    ShareActivity.getShare_url(journal.getShareUrl()));
                        }
                        break;
                    case R.id.share_qq_weixinfriend:
                        if (1 == contentType) {
                            Content content = contentOrJournal.content;
                            shareTitle = contentOrJournal.content.getTitle();
                            pendingId = " by【" + contentOrJournal.content.getGroupInfo().getName() + "】社团";
                            DetailAdapter.this.shareToWeixin(shareTitle, pendingId, content.getCover(),
                                    ShareActivity.getShare_url(content.getShareUrl()));
                        } else {
                            Journal journal = contentOrJournal.journal;
                            shareTitle = "分享" + journal.getGroupInfo().getName() + "的日常";
                            pendingId = journal.getTitle();
                            if (journal.getImageInfos() != null && journal.getImageInfos().size() > 0) {
                                shareImageUrl = journal.getImageInfos().get(0).getShow_url();
                            } else {
                                shareImageUrl = "http://files.example/default.png";
                            }
                            DetailAdapter.this.shareToWeixin(shareTitle, pendingId, shareImageUrl,
                                    ShareActivity.getShare_url(journal.getShareUrl()));
                        }
                        break;
                    case R.id.share_more:
                        shareCurrent();
                        break;
                    default:
                        break;
                }
            }
        };
        private boolean canDelete = true;
        private boolean isDisplayed;
        AnswerAdapter.OnCheckDeleteListener deleteListener = new AnswerAdapter.OnCheckDeleteListener() {

            @Override
            public void onCheckDelete(final Answer answer, final int positon) {
                // Network and login are checked before the dialog, so no confirmation appears
                // while offline or signed out.
                if (!NetworkUtils.dataConnected(activity)) {
                    ToastUtils.showShortToast(activity, R.string.no_network);
                    return;
                }
                if (null == SuperPowerApplication.currentUser) {
                    LoginDialogHelper.showValidateLoginDialog(activity, 200);
                    return;
                }
                if (answer != null) {
                    new AlertDialog2.DialogBuilder(activity).setMessage("确定删除该回答?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                    // The first confirm clears canDelete. Until something sets it
                                    // back, later confirms do nothing, so repeated taps send only
                                    // one delete.
                                    if (canDelete) {
                                        canDelete = false;
                                        DetailAdapter.this.deleteAnswer(answer.getId(), positon);
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }

            }
        };


        public DetailAdapter() {
            // The constructor reads the outer activity field, so activity must be set before the
            // adapter is created.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            screenWidth = ScreenUtils.getScreenWidth(activity);
        }

        private LayoutInflater inflater;
        private final int screenWidth;

        @Override
        public int getGroupCount() {
            // 最后一个是加载，不属于需要展开的
            int count = 0;
            if (detailGroups != null) {
                // One extra group follows the real groups as the loading footer. With no group
                // list the count is 0 and no footer is shown either.
                count += detailGroups.size() + 1;
            }
            return count;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            // The footer at index detailGroups.size() never has children. Real groups with a null
            // or empty item list also report 0.
            if (groupPosition != detailGroups.size()) {
                DetailItemGroup detailItemGroup = detailGroups.get(groupPosition);
                if (detailItemGroup != null && detailItemGroup.getDetialItems() != null) {
                    List<DetialItem> detialItems = detailItemGroup.getDetialItems();
                    if (detialItems != null && !detialItems.isEmpty()) {
                        count += detialItems.size();
                    }
                }
            }
            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return detailGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return detailGroups.get(groupPosition).getDetialItems().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // 根据childPosition拿到
            DetailItemGroup list = detailGroups.get(groupPosition);
            // Returns -1 when the item cannot be read, for example an out-of-range position.
            // getChildView answers that with a bare View.
            int type = -1;
            try {
                type = list.getDetialItems().get(childPosition).type;
            } catch (Exception e) {
            }
            return type;
        }

        @Override
        public int getChildTypeCount() {
            // Child types must lie in 0..99 to fit this count. TYPE_STATIC (99) is the top value.
            return ITEM_LIMIT;
        }

        @Override
        public int getGroupType(int groupPosition) {
            // The footer position (equal to the group list size) reports type 9, and every other
            // group reports its own type, so group types must stay within 0..9 to fit the group
            // type count of 10.
            return detailGroups.size() == groupPosition ? 9 : detailGroups.get(groupPosition).type;
        }

        @Override
        public int getGroupTypeCount() {
            return defaultCount;
        }

        public void setLoading(boolean isDisplayed) {
            this.isDisplayed = isDisplayed;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Every group is expanded as soon as its header is drawn, so sections never appear
            // collapsed.
            expandableListView.expandGroup(groupPosition);
            // Type 9 is the loading footer.
            if (getGroupType(groupPosition) == 9) {
                if (convertView == null) {
                    View view = inflater.inflate(R.layout.footer_loading, parent, false);
                    convertView = view;
                }
                if (hasMoreComments) {
                    convertView.setVisibility(View.VISIBLE);
                    // isDisplayed stops repeated redraws of the footer from firing the same
                    // request again. setLoading(false) re-arms it.
                    if (!isDisplayed) {
                        isDisplayed = true;
                        // A cursor of "0" means nothing has been paged yet, so the praise data is
                        // requested first. Any other value continues the comment list after that
                        // id.
                        if (lastCommentId.equals("0")) {
                            loadPraiseData();
                        } else {
                            loadComments();
                        }
                    }
                } else {
                    convertView.setVisibility(View.GONE);
                }
            } else {
                final DetailItemGroup detailItemGroup = detailGroups.get(groupPosition);
                // A header is inflated only for a titled group that has items. Otherwise an empty
                // View stands in, so the group takes no visible space. This branch builds a new
                // view on every call instead of reusing convertView.
                if (!TextUtils.isEmpty(detailItemGroup.getTitle()) && detailItemGroup.getDetialItems() != null && !detailItemGroup.getDetialItems().isEmpty()) {
                    convertView = inflater.inflate(R.layout.detail_title, parent, false);
                    TextView title = (TextView) convertView.findViewById(R.id.tv_title);
                    title.setText(detailItemGroup.getTitle());

                    LinearLayout orderLayout = (LinearLayout) convertView.findViewById(R.id.commentOrder);
                    TextView orderByTime = (TextView) convertView.findViewById(R.id.orderByTime);
                    TextView orderByHot = (TextView) convertView.findViewById(R.id.orderByHot);

                    if (isOrderByTime) {
                        orderByTime.setSelected(true);
                        orderByHot.setSelected(false);
                    } else {
                        orderByTime.setSelected(false);
                        orderByHot.setSelected(true);
                    }

                    // Only the type 4 group shows the time/hot ordering switch.
                    if(detailItemGroup.type==4){
                        orderLayout.setVisibility(View.VISIBLE);
                        orderByTime.setOnClickListener(orderClickListener);
                        orderByHot.setOnClickListener(orderClickListener);
                    }else {
                        orderLayout.setVisibility(View.GONE);
                    }

                } else {
                    convertView = new View(activity);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a type 5 group header opens the praiser list. Taps on other
                        // group headers do nothing.
                        if (detailItemGroup.type == 5) {
                            DetailAdapter.this.openPraiserList();
                        }

                    }
                });
            }
            return convertView;
        }

        View.OnClickListener orderClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(R.id.orderByTime==v.getId()){
                    isOrderByTime=true;
                    // The comment group is pointed at the time-ordered list, while the hot-ordered
                    // list is kept as it is. Switching back therefore keeps what each list has
                    // already loaded.
                    commentGroup.setDetialItems(commentInputItems);
                    // One item or fewer counts as not loaded, so the cursor resets to "0" and
                    // comments are fetched. Otherwise paging resumes after the last shown comment
                    // and the footer is enabled again.
                    if(commentInputItems.size()<=1){
                        lastCommentId = "0";
                        loadComments();
                    }else{
                        lastCommentId=commentInputItems.get(commentInputItems.size()-1).getCommentDataInfo().getId();
                        hasMoreComments=true;
                        notifyDataSetChanged();
                    }

                }else{
                    isOrderByTime=false;
                    commentGroup.setDetialItems(commentItems);
                    if(commentItems.size()<=1){
                        lastCommentId = "0";
                        loadComments();
                    }else{
                        lastCommentId=commentItems.get(commentItems.size()-1).getCommentDataInfo().getId();
                        hasMoreComments=true;
                        notifyDataSetChanged();
                    }
                }
            }
        };

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            int type = getChildType(groupPosition, childPosition);
            if (type == -1) {
                return new View(parent.getContext());
            }
            if (convertView == null) {
                convertView = createItemView(type, parent);
            }
            // Static items keep their inflated layout and are never bound.
            if (type == TYPE_STATIC) {
                return convertView;
            }

            // 配置convertView
            DetialItem item = detailGroups.get(groupPosition).getDetialItems().get(childPosition);
            ViewHolder holder = ViewHolder.getViewHolder(convertView);
            // A failure while binding one item is swallowed. The row then shows whatever it held
            // when it was created or last bound.
            try {
                bindItem(holder, item);
            } catch (Exception e) {
            }
            return convertView;

        }

    }

    abstract class ImageLoadListener implements RequestListener2<String, Bitmap> {
        public ImageInfo imageInfo;

        public ImageLoadListener(ImageInfo imageInfo) {
            super();
            this.imageInfo = imageInfo;
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            // Failures return false and are otherwise ignored here. Subclasses supply the
            // remaining callbacks using imageInfo.
            return false;
        }

    }

    abstract class ImageWebViewClient extends WebViewClient {
        public ImageInfo imageInfo;

        public ImageWebViewClient(ImageInfo imageInfo) {
            super();
            this.imageInfo = imageInfo;
        }

    }

    class MusicStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored unless the content now playing is the one shown on this page.
            // This keeps another page's playback from moving this page's controls.
            if (TextUtils.isEmpty(action)
                    || PlayData.currentContent == null
                    || contentOrJournal == null
                    || contentOrJournal.content == null
                    || !contentOrJournal.content.equals(PlayData.currentContent)) {
                return;
            }
            if (action.equals("com.music.progress")) {
                // 音乐播放进度
                int current = intent.getIntExtra("player_current_time", 0);// 当前播放进度
                // Defaults to 1 so a missing duration cannot cause a division by zero below.
                int duration = intent.getIntExtra("player_duration", 1);// 获取音频时长
                musicDuration = duration;

                if (progressBar != null) {

                    if (!progressBar.isPressed()) {
                        // Scales milliseconds to bar units: max 100, current 30000 and duration
                        // 120000 give 25. The bar is left alone while the user holds it, so the
                        // thumb does not jump under the finger.
                        long pos = progressBar.getMax() * current / duration;
                        progressBar.setProgress((int) pos);
                    }

                    // Danmu that is prepared but not yet started is moved to the playback
                    // position, and resumed if it was paused.
                    if (danmuView2 != null && danmuView2.isPrepared() && !danmuView2.isStarted()) {
                        danmuView2.seekTo(current);
                        if (danmuView2.isPaused()) {
                            danmuView2.resume();
                        }
                    }

                }

                if (currentProgressView != null) {
                    // current is in milliseconds, and the time string takes seconds.
                    currentProgressView.setText(MusicUtils.makeTimeString(context, current / 1000));
                }
            } else if ("com.music.isplaying".equals(action)) {
                boolean isPlaying = intent.getBooleanExtra("player_playing_flag", false);
                setPlayButtonVisible(true);
                updatePlayState(isPlaying);


                if(playButton2 != null) {
                    if (isPlaying) {
                        playButton2.setImageResource(R.drawable.uvv_stop_btn);
                    } else {
                    //记录当前进度

                        PlayData.currentDuration = intent.getIntExtra("music_current_progress", 0);
                        playButton2.setImageResource(R.drawable.uvv_player_player_btn);
                        PlayData.currentContent.setCurrentProgress(PlayData.currentDuration);
                    }
                }



                PlayData.currentContent.setMusicIsPlaying(isPlaying);
            } else if ("com.show.buffering.loading.action".equals(action)) {
                // loading状态
                boolean isLoading = intent.getBooleanExtra("show_loading_flag", false);
                if (loadingLayout != null) {
                    if (isLoading) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            }
                    }
                PlayData.currentContent.setMusicIsLoading(isLoading);
            } else if (action.equals("com.music.second.progress")) {
                // 缓冲进度
                int secondPosition = intent.getIntExtra("player_second_progress", -1);
                // -1 is the default for a missing extra, and in that case the secondary progress
                // stays unchanged.
                if (-1 != secondPosition && progressBar != null) {
                    progressBar.setSecondaryProgress(secondPosition);
                }
            } else if (action.equals("com.music.killed")) {
                // The player has been killed, so the shared playback data is reset.
                MusicUtils.resetMusicData();
            }
        }

    }

    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        Content content;

        int progress;

        public ProgressSeekListener(Content content) {
            super();
            this.content = content;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps bar units back to milliseconds: progress 50 of max 100 with musicDuration
            // 200000 gives 100000. The result is kept for onStopTrackingTouch.
            int m = progress * musicDuration;
            m = m / seekBar.getMax();
            this.progress = m;
            updateTimeText(m);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is applied only when this page's content is the one playing and a player
            // exists. Dragging for any other content only updates the time text.
            if (content == null
                    || PlayData.currentContent == null
                    || !content.equals(PlayData.currentContent)
                    || musicPlayer == null) {
                return;
            }
            musicPlayer.seek(progress);
            // Danmu follows the seek only while it is prepared and not paused.
            if(danmuView2.isPrepared()&&!danmuView2.isPaused()){
                danmuView2.seekTo(progress);
            }

        }

    }

    private static final int PAGE_TYPE_C = 300;
    public static final String CONTENT = "content";
    public static final String STORAGE_KEY = "storage";
    public static final String STORY_KEY = "story";
    public static final String JSON_STR_KEY = "json_str";
    public static final String ID_KEY = "id";
    public static final String isCommentKey="is_comment";

    private int contentType;// 1为素材，其他为日常
    private ContentOrJournal contentOrJournal;


    private TextView currentProgressView;
    private SeekBar progressBar;
    private PlayerFacade musicPlayer;

    private DetailItemGroup commentGroup;// 评论的viewgroup

    private List<DetailItemGroup> detailGroups;

    private List<DetialItem> commentItems;// 按照热度排序
    private List<DetialItem> commentInputItems;// 按照时间排序

    private boolean isOrderByTime;

    /**
     * Starts as true so the footer requests the first page when it is first drawn.
     */
    private boolean hasMoreComments = true;// 是否还有更多的评论
    /**
     * Holds the id of the last loaded comment. "0" means paging starts from the beginning.
     */
    private String lastCommentId = "0";// 默认0

    private ExpandableListView expandableListView;
    private Activity activity;
    private int musicDuration;

    private DanmuView danmuView2;

    private ImageView playButton2;

    private RelativeLayout loadingLayout;
    private boolean isReady;
    private DetailItemGroup currentGroup;

    PlayerController playerController;

    View videoView;



    JSONArray jsonArray;
}
