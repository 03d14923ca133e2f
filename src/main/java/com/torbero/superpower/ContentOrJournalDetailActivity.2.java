package com.torbero.superpower;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.torbero.SurfaceViewplayer.MyPlayerViewDetail;
import com.torbero.SurfaceViewplayer.PlayerController;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.DetailItemGroup;
import com.torbero.sp.entity.DetialItem;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.sp.views.danmu.DanmuView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.EntityParser;
import unnamed.KeyboardWatcher;
import unnamed.LoginDialogHelper;
import unnamed.RequestListener2;
import unnamed.ScreenUtils;
import unnamed.TipDialog;
import com.bumptech.glide.request.target.Target;

public class ContentOrJournalDetailActivity extends BaseNormalActivity implements
        MyPlayerViewDetail.PlayerCallback {

    public static final String JSON_STR_KEY = "json_str";
    public static final String ID_KEY = "id";
    public static final String POSITION_KEY = "position";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DEFAULT = "default";
    public static final String SHOW_GUIDE_KEY = "show_guide";

    public static final String STORY_KEY = "story";
    public static final String STORAGE_KEY = "storage";
    public static final String isCommentKey = "is_comment";
    private DetailItemGroup contentGroup;
    private Activity activity;
    private String contentId;
    private GroupInfo2 groupInfo;

    private List<DetialItem> commentList;
    private List<DetailItemGroup> detailGroups;
    private String lastCommentId = "0";
    private boolean hasMoreComments = true;
    private boolean hideDividerLine;

    private List<CurrentUser> praiseUsers;
    private int praiseCount;
    private int commentCount;
    private boolean isPraised;
    private int contentType;
    private View commentBar;

    private int danmuCount;

    private EditText danmuInputBox;

    private boolean canAddStory;
    private ArrayList<DetialItem> detailItems;
    private ImageView bottomRightView;
    private ImageView backButton;
    private PublicIconView userIconView;

    private KeyboardWatcher keyboardWatcher;
    private LinearLayout bottomLayout;
    private InputMethodManager inputMethodManager;
    boolean isInputFocusPending;
    private DanmuView danmuView2;
    private ImageView attentionView;
    private RelativeLayout guideLayout;
    private View loadButton;
    private View headerView;

    private boolean videoInitialized;
    private String jsonStr;
    JSONArray jsonArray;
    View videoView;
    PlayerController playerController;
    private boolean isFullscreen = false;
    private ContentOrJournal contentOrJournal;
    private DetailItemGroup commentGroup;
    private DetailItemGroup currentGroup;
    private DetialItem addStoryItem;
    private List<DetialItem> commentItems;
    private List<DetialItem> commentInputItems;
    private ExpandableListView expandableListView;
    private List<ImageInfo> imageInfos;
    private String module;
    private SimpleUser author;
    private boolean hasImageContent = false;
    private DetailItemGroup praiseGroup;

    /**
     * Rebuilds every group from one detail response. detailGroups is cleared in place rather than
     * replaced, so anything already holding that list sees the new groups.
     */
    private void bindData(JSONObject json) {
        loadButton.setVisibility(View.GONE);
        if (detailGroups == null) {
            detailGroups = new ArrayList<>();
        }else {
            detailGroups.clear();
        }

        String title = null;
        String desc = "";
        List<SimpleUser> authors = null;
        List<String> tags = null;

        contentOrJournal = new ContentOrJournal();
        contentOrJournal.type = contentType;

        // contentType 1 parses the response as content. Any other value parses it as a journal,
        // and later branches read contentOrJournal.journal on that assumption.
        if (1 == contentType) {
            contentOrJournal.content = EntityParser.parseContent(json);
            // When a jsonStr was supplied, the parsed content's danmu JSON is dropped.
            if (!TextUtils.isEmpty(jsonStr)) {
                contentOrJournal.content.setDanmuJson(null);
            }
            contentId = contentOrJournal.content.getId();
            groupInfo = contentOrJournal.content.getGroupInfo();
            long create_time = contentOrJournal.content.getCreate_time();
            author = contentOrJournal.content.getSimpleUser();

            title = contentOrJournal.content.getTitle();
            desc = contentOrJournal.content.getDescription();
            authors = contentOrJournal.content.getAuthor();
            tags = contentOrJournal.content.getTags();
            imageInfos = contentOrJournal.content.getImageInfos();
            contentOrJournal.content.setJson(json.toString());
            module = "content";
            headerView.setVisibility(View.VISIBLE);
        } else {
            contentOrJournal.journal = EntityParser.parseJournal(json);
            contentId = contentOrJournal.journal.getId();
            groupInfo = contentOrJournal.journal.getGroupInfo();
            long create_time = contentOrJournal.journal.getCreate_time();
            author = contentOrJournal.journal.getSimpleUser();
            title = contentOrJournal.journal.getTitle();
            // Journal android_type 1 shows its body text in the title slot rather than the
            // description, and marks the page as having image content.
            if (contentOrJournal.journal.getAndroid_type() == 1) {
                hasImageContent = true;
                title = contentOrJournal.journal.getContent();
            } else {
                desc = contentOrJournal.journal.getContent();
            }
            tags = contentOrJournal.journal.getTips();
            imageInfos = contentOrJournal.journal.getImageInfos();
            module = "storage";
        }

        // Content group item order is music (18), title (3), authors (5), images (8/11) or type
        // 12, description (4), tags (2). On the full path, praise users (17), 16 and 15 are
        // appended after these.
        contentGroup = new DetailItemGroup();
        contentGroup.type = 1;

        commentList = new ArrayList<>();

        // Journal android_type 6 becomes a single type 14 item with no title, images or tags. The
        // share icon is hidden, and the type 15 item below is skipped for it too.
        if (2 == contentType && 6 == contentOrJournal.journal.getAndroid_type()) {
            DetialItem detialItem = new DetialItem();
            detialItem.type = 14;
            detialItem.setGroupInfo(groupInfo);
            detialItem.setJournal(contentOrJournal.journal);
            commentList.add(detialItem);
            contentGroup.setDetialItems(commentList);

            detailGroups.add(contentGroup);

            findViewById(R.id.iv_share).setVisibility(View.GONE);

        } else {

            // 如果是音乐文章，先加音乐区域
            if (1 == contentType && contentOrJournal.content.getAndroid_type() == 12) {

                // hasImageContent and hideDividerLine are fields that bindData never resets. A
                // second bind therefore does not add a second music header, and it keeps
                // suppressing the authors row.
                if (!hasImageContent) {
                    hasImageContent = true;
                    addMusicHeader(contentOrJournal.content);

                    DetialItem detialItem = new DetialItem();
                    detialItem.type = 18;
                    detialItem.setContent(contentOrJournal.content);
                    commentList.add(detialItem);
                    hideDividerLine = true;
                }
            }

            // 添加视频view
            else if (1 == contentType && contentOrJournal.content.getAndroid_type() == 11) {
                // videoInitialized keeps the player from being set up twice when the data is bound
                // again.
                if (!videoInitialized) {
                    videoInitialized = true;
                    initVideoPlayer();
                    guideLayout.setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(title)) {
                DetialItem detialItem = new DetialItem();
                detialItem.type = 3;
                detialItem.setTitle(title);
                commentList.add(detialItem);
            }

            // The authors row is left out once the music item has set hideDividerLine.
            if (authors != null && !authors.isEmpty() && !hideDividerLine) {
                DetialItem detialItem = new DetialItem();
                detialItem.type = 5;
                detialItem.setAuthors(authors);
                commentList.add(detialItem);
            }

            if (imageInfos != null && !imageInfos.isEmpty()) {
                hasImageContent = true;
                loadCommentData();

                for (int i = 0; i < imageInfos.size(); i++) {
                    ImageInfo imageInfo = imageInfos.get(i);
                    // Each image records its index in imageInfos. For example, the third image
                    // gets position 2.
                    imageInfo.position = i;
                    DetialItem detialItem = new DetialItem();
                    // Journal images use type 11 when android_type is 4 and type 8 otherwise.
                    // Content images always use type 8.
                    if (contentType == 2) {
                        if (contentOrJournal.journal.getAndroid_type() == 4) {
                            detialItem.type = 11;
                        } else {
                            detialItem.type = 8;
                        }
                        detialItem.setJournal(contentOrJournal.journal);
                    } else {
                        detialItem.type = 8;
                    }

                    detialItem.setImageInfo(imageInfo);
                    commentList.add(detialItem);
                }
            } else if (contentType == 2 && contentOrJournal.journal.getAndroid_type() == 5) {
                DetialItem detialItem = new DetialItem();
                detialItem.type = 12;
                detialItem.setJournal(contentOrJournal.journal);
                commentList.add(detialItem);
            }

            if (!TextUtils.isEmpty(desc)) {
                DetialItem detialItem = new DetialItem();
                detialItem.type = 4;
                detialItem.setDesc(desc);
                commentList.add(detialItem);
            }

            if (tags != null && !tags.isEmpty()) {
                DetialItem detialItem = new DetialItem();
                detialItem.type = 2;
                detialItem.setTags(tags);
                commentList.add(detialItem);
            }

            contentGroup.setDetialItems(commentList);
            detailGroups.add(contentGroup);

        }

        commentGroup = new DetailItemGroup();
        commentGroup.type = 4;
        commentGroup.setTitle(getString(R.string.text_all_comment));
        commentItems = new ArrayList<>();
        // commentInputItems holds its own type 7 input row and is not attached to commentGroup
        // here.
        commentInputItems = new ArrayList<>();

        commentGroup.setDetialItems(commentItems);

        DetialItem detialItem = new DetialItem();
        detialItem.type = 7;
        detialItem.isCommentInput = true;
        commentInputItems.add(detialItem);

        // A supplied jsonStr is consumed here. This bind skips praise, group, counts, stories and
        // comments, and commentGroup is not added to detailGroups. Since jsonStr is cleared, the
        // next bind takes the full path.
        if(!TextUtils.isEmpty(jsonStr)) {
            jsonStr = null;
            refreshView();
        }else {
            // 点赞
            JSONArray jsonArray = json.optJSONArray("praise_uid");
            praiseUsers = EntityParser.parseCurrentUsers(jsonArray);
            // The praise row goes into commentList, the same list already set on contentGroup, so
            // it appears at the end of the content group.
            if (praiseUsers != null) {
                DetialItem detialItem1 = new DetialItem();
                detialItem1.type = 17;
                detialItem1.setPraiseUsers(praiseUsers);
                commentList.add(detialItem1);
            }

            DetialItem detialItem2 = new DetialItem();
            detialItem2.type = 16;
            commentList.add(detialItem2);


            if (2 != contentType || contentOrJournal.journal.getAndroid_type() != 6) {
                detialItem2 = new DetialItem();
                detialItem2.type = 15;
                commentList.add(detialItem2);
            }

            // 群信息
            if (1 == contentType) {
                // groupInfo is replaced by the "group" object for content, or "group_info" for
                // journals. updateFollowButton below reads this value.
                groupInfo = EntityParser.parseGroupInfo2(json.optJSONObject("group"));
            } else {
                groupInfo = EntityParser.parseGroupInfo2(json.optJSONObject("group_info"));
            }

            updateFollowButton();

            boolean is_top = json.optBoolean("is_top");
            boolean can_del = json.optBoolean("can_del");
            boolean can_set_top = json.optBoolean("can_set_top");

            // Missing counts read as 0 and missing flags as false, and these values are copied
            // onto the entity.
            commentCount = json.optInt("comment_num");
            praiseCount = json.optInt("praise_num");
            isPraised = json.optBoolean("is_praise");
            boolean isRecommended = json.optBoolean("is_recommended");
            if (1 == contentType) {
                contentOrJournal.content.setComment_num(commentCount);
                contentOrJournal.content.setPraise_num(praiseCount);
                contentOrJournal.content.setIs_praise(isPraised);
                contentOrJournal.content.setIs_top(is_top);
                contentOrJournal.content.setCan_del(can_del);
                contentOrJournal.content.setCan_set_top(can_set_top);
                contentOrJournal.content.setIs_recommended(isRecommended);

            } else {
                contentOrJournal.journal.setComment_num(commentCount);
                contentOrJournal.journal.setPraise_num(praiseCount);
                contentOrJournal.journal.setIs_praise(isPraised);

                contentOrJournal.journal.setIs_top(is_top);
                contentOrJournal.journal.setCan_del(can_del);
                contentOrJournal.journal.setCan_set_top(can_set_top);
            }

            canAddStory = json.optBoolean("can_add_story");
            // currentGroup is recreated on every bind. detailItems is reused and cleared, so a
            // caller holding it sees the old stories removed.
            currentGroup = new DetailItemGroup();
            currentGroup.type = 2;
            currentGroup.setTitle(getResources().getString(R.string.text_creation_story));

            if (detailItems == null) {
                detailItems = new ArrayList<>();
            }else {
                detailItems.clear();
            }
            currentGroup.setDetialItems(detailItems);
            detailGroups.add(currentGroup);

            addStoryItem = new DetialItem();
            addStoryItem.type = 13;
            addStoryItem.setDesc(getResources().getString(R.string.text_add_story));

            JSONArray storyArray = json.optJSONArray(STORY_KEY);

            List<CommentDataInfo> storys = EntityParser.parseComments(storyArray);
            if (storys != null && !storys.isEmpty()) {
                for (CommentDataInfo comment : storys) {
                    detialItem = new DetialItem();
                    detialItem.type = 6;
                    detialItem.setStory(comment);
                    detailItems.add(detialItem);
                }
            }

            // The add-story row always comes after the stories.
            if (canAddStory) {
                if (!detailItems.contains(addStoryItem)) {
                    detailItems.add(addStoryItem);
                }
            }

            if (!detailGroups.contains(commentGroup)) {
                detailGroups.add(commentGroup);
            }

            // The comment list is emptied and given a fresh input row at index 0, so parsed
            // comments always follow the input row.
            commentGroup.getDetialItems().clear();
            DetialItem commentInputItem = new DetialItem();
            commentInputItem.type = 7;
            commentInputItem.isCommentInput = true;
            commentGroup.getDetialItems().add(commentInputItem);

            JSONObject commentJson = json.optJSONObject("all_comments");
            if(commentJson != null) {
                JSONArray commentArray = commentJson.optJSONArray("list");

                List<CommentDataInfo> comments = EntityParser.parseComments(commentArray);
                if (comments != null && !comments.isEmpty()) {
                    for (int i = 0; i < comments.size(); i++) {
                        DetialItem detailItem = new DetialItem();
                        detailItem.type = 7;
                        detailItem.setCommentDataInfo(comments.get(i));
                        commentGroup.getDetialItems().add(detailItem);
                    }
                }

                // Paging state changes only when "all_comments" is present. Otherwise the previous
                // values stay (initially "0" and true).
                lastCommentId = commentJson.optString("last_id");
                hasMoreComments = commentJson.optBoolean("have_next");
            }
            updatePraiseTitle();
            updateCommentTitle();

            refreshView();
        }
    }

    /**
     * The music layout is inflated without a parent and added as a list header. The danmu views
     * bound inside it live in that header.
     */
    private void addMusicHeader(Content view) {
        View view1 = View.inflate(activity, R.layout.detail_music, null);
        initMusicView(view1, view);
        bindMusicViews(view1, view);
        bindContent(view);
        expandableListView.addHeaderView(view1);
    }

    /**
     * Wires the danmu input inside the music header. Login dialogs here use request code 200.
     */
    private void bindMusicViews(View view, Content content) {
        danmuView2 = (DanmuView) view.findViewById(R.id.danmuView);

        userIconView = (PublicIconView) view.findViewById(R.id.userIconView);
        updateUserIcon();
        userIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SuperPowerApplication.currentUser != null) {
                    openPersonalPage(userIconView,SuperPowerApplication.currentUser);
                } else {
                    LoginDialogHelper.showValidateLoginDialog(activity, 200);
                }

            }
        });

        danmuInputBox = (EditText) view.findViewById(R.id.danmuInputBox);
        danmuInputBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // isInputFocusPending is set on the first touch. It is cleared when the login
                // dialog closes or the keyboard closes. Until then, later touches do not reopen
                // the dialog.
                if (!isInputFocusPending) {
                    isInputFocusPending = true;
                    if (SuperPowerApplication.currentUser == null) {
                        LoginDialogHelper.showValidateLoginDialog(activity, 200, new TipDialog.OnCloseListener() {
                            @Override
                            public void onClose() {
                                isInputFocusPending = false;
                            }
                        });
                    }
                }

                // Returning false lets the EditText still handle the touch and take focus.
                return false;
            }


        });
        danmuInputBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the danmu box has focus, the comment bar and bottom layout are hidden.
                // onKeyboardClosed restores the bottom layout.
                if (hasFocus) {
                    commentBar.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });

        // If a focus request was pending when the header was rebuilt, the new input box takes
        // focus.
        if (isInputFocusPending) {
            danmuInputBox.requestFocus();
        }

        view.findViewById(R.id.sendDanmuView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SuperPowerApplication.currentUser == null) {
                    LoginDialogHelper.showValidateLoginDialog(activity, 200);
                } else {
                    // Input is trimmed, so whitespace-only text is not sent. On send, the box is
                    // cleared and unfocused before the danmu is shown and reported with the
                    // player's current time.
                    String danmuContent = danmuInputBox.getText().toString().trim();
                    if (!TextUtils.isEmpty(danmuContent)) {
                        danmuInputBox.setText("");
                        danmuInputBox.clearFocus();
                        danmuView2.addDanmuku(danmuContent);
                        reportVideoProgress(danmuContent, danmuView2.getCurrentTime());

                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });

        keyboardWatcher = new KeyboardWatcher(this, findViewById(R.id.keyboardWatcherView), new KeyboardWatcher.KeyboardToggleListener() {
            @Override
            public void onKeyboardShown(int keyboardSize) {
                System.out.println("键盘弹起");
            }

            @Override
            public void onKeyboardClosed() {
                danmuInputBox.clearFocus();
                commentBar.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                isInputFocusPending = false;
                // The scroll is posted so it runs after the layout changes above have been
                // applied.
                expandableListView.post(new Runnable() {
                    @Override
                    public void run() {
                        expandableListView.smoothScrollToPositionFromTop(0, 0);
                    }
                });
                isInputFocusPending = false;

            }
        });
    }

    /**
     * A positive count shows the number. For example, 12 gives "12条评论". Zero or below falls back
     * to "全部评论".
     */
    private void updateCommentTitle() {
        if (commentGroup != null) {
            if (commentCount > 0) {
                commentGroup.setTitle(commentCount + "条评论");
            } else {
                commentGroup.setTitle("全部评论");
            }

        }
    }

    /**
     * Does nothing when praiseGroup is null. Otherwise it works like the comment title, for
     * example 3 gives "3个表白".
     */
    private void updatePraiseTitle() {
        if (praiseGroup != null) {
            if (praiseCount > 0) {
                praiseGroup.setTitle(praiseCount + "个表白");
            } else {
                praiseGroup.setTitle("表白");
            }

        }
    }
    /**
     * 是否显示关注按钮
     */
    private void updateFollowButton() {
        // Only acts when the user is logged out or is not in this group. Then the follow icon
        // shows unless the group is already liked. For a member of this group, visibility is left
        // unchanged. groupInfo must be non-null whenever attentionView exists.
        if (attentionView != null) {
            CurrentUser currentUser = SuperPowerApplication.currentUser;
            if (currentUser == null || currentUser.getGroup() == null || !currentUser.isHave_group() || !currentUser.getGroup().getId().equals(groupInfo.getId())) {
                attentionView.setImageResource(R.drawable.home_button_clans_follow);
                attentionView.setVisibility(groupInfo.isIs_like() ? View.GONE : View.VISIBLE);
            }
        }
    }
    /**
     * 是否显示隐藏视频所需要的View
     *
     * @param isFullscreen
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Fullscreen sizes the video to the whole screen and hides the list, bottom layout, back
        // and bottom-right buttons. Leaving fullscreen keeps the screen width, restores the height
        // to danmuCount pixels and shows those views again.
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(this);
            params.height = ScreenUtils.getScreenHeight(this);
            videoView.setLayoutParams(params);

            expandableListView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

            backButton.setVisibility(View.GONE);
            bottomRightView.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth(this);
            params.height = danmuCount;
            videoView.setLayoutParams(params);

            expandableListView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            bottomRightView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause(MediaPlayer mp) {
    }

    @Override
    public void onStart(MediaPlayer mp) {
        // The loading indicator is hidden once playback starts. The other player callbacks do
        // nothing.
        playerController.hideLoading();
    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {
    }

    /**
     * Lets a WebViewClient carry the ImageInfo it was created for.
     */
    abstract class ImageWebViewClient extends WebViewClient {
        public ImageWebViewClient(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }
        public ImageInfo imageInfo;
    }

    /**
     * Image load listener bound to one ImageInfo. Subclasses supply the success callback, and
     * failures just return false here.
     */
    abstract class ImageLoadListener implements RequestListener2<String, Bitmap> {
        public ImageLoadListener(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

        public ImageInfo imageInfo;

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target,
                                   boolean isFirstResource) {
            return false;
        }
    }
}
