package com.torbero.superpower;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torbero.SurfaceViewplayer.MyPlayerViewDetail;
import com.torbero.SurfaceViewplayer.PlayerController;
import com.torbero.sp.adapter.MaterailPagerAdapter;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.DetailItemGroup;
import com.torbero.sp.entity.DetialItem;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.views.PublicIconView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.QQShareApi;
import unnamed.op;
import de.greenrobot.event.EventBus;
import com.bumptech.glide.request.target.Target;
import unnamed.TextExpressionAdapter;
import unnamed.AppConstants;
import unnamed.CommentInfo;
import unnamed.IdTypeInfo;
import unnamed.IdTypePair;
import unnamed.ContentActions;
import unnamed.EmptyApiCallback;
import unnamed.LoginDialogHelper;
import unnamed.ToastUtils;
import unnamed.EntityParser;

/** 帖子详情页 */
public class ContentOrJournalDetailActivity extends BaseNormalActivity
        implements MyPlayerViewDetail.PlayerCallback{

    public static final String ID_KEY = "id";
    public static final String STORAGE_KEY = "storage";
    public static final String STORY_KEY = "story";
    public static final String KEY_DEFAULT = "default";
    public static final String SHOW_GUIDE_KEY = "show_guide";
    ObjectAnimator rotateAnimator;
    float offset;
    JSONArray dataArray;


    private TextView topTitleView;

    /* header object */
    private View headerView;
    private PublicIconView groupIconView;
    private TextView contentTitleView;
    private TextView authorNameView;


    private LinearLayout contentTopLayout;
    private RelativeLayout guideLayout;

    /* list of detail items */
    private List<DetailItemGroup> detailGroups;
    private ArrayList<DetialItem> detailItems;
    private DetailItemGroup commentGroup;
    private DetailItemGroup contentGroup;
    private DetialItem addStoryItem;
    private ExpandableListView expandableListView;
    /* adapter for list view */
    private DetailAdapter adapter;

    private LinearLayout bottomLayout;

    /* comment layout */
    private View commentBar;
    private EditText commentInput;
    private TextView sendButton;
    private ImageView commentToggle;
    private PublicIconView userIconView;
    private List<CurrentUser> praiseUsers;
    /* layout for expression selector layout */
    private View expressionLayout;
    private boolean isPraised;

    /* bottom layout */
    private TextView commentCountView;
    private TextView followView;
    private TextView recommendView;
    private View recommendLayout;

    private CommentDataInfo selectedComment;
    private ClipboardManager clipboardManager;

    private InputMethodManager inputMethodManager;
    private Activity activity;
    private LayoutInflater layoutInflater;

    private View loadButton;

    /**
     * -1 means no list position was passed.
     */
    private int currentPosition = -1;
    private String contentId;
    /* type of the detail: content or journal */
    private int contentType;
    private ContentActions contentApi;
    private ContentOrJournal contentOrJournal;
    View videoView;

    PlayerController playerController;

    private boolean isDataReloadNeeded;
    private boolean canAddStory;
    private boolean hasMoreComments = true;
    /**
     * Set after a comment is sent so that the next reply input starts cleared.
     */
    private boolean isCommentInputReset;

    private void handleCommentResult(JSONObject json) {
        isCommentInputReset = true;
        // If the comment group is not in the list yet, a single new row cannot be inserted, so the
        // whole content is reloaded from the server and scrolled to the bottom afterwards.
        if (!detailGroups.contains(commentGroup)) {
            // reload data from server
            hasMoreComments = false;
            shouldScrollToBottom = true;

            loadCurrentContent();
        } else {
            CommentDataInfo comment = EntityParser.parseComment(json.optJSONObject("comment"));
            DetialItem detialItem = new DetialItem();
            detialItem.type = 7;
            detialItem.setCommentDataInfo(comment);
            // Index 1 keeps item 0 of the comment group at the top and puts the new comment ahead
            // of the older ones, so the list reads newest first.
            commentGroup.getDetialItems().add(1, detialItem);
            scrollToBottom();
            // update comment count
            int count = Integer.parseInt(commentCountView.getText().toString()) + 1;
            commentCountView.setText(count+"");
            EventBus.getDefault().post(new CommentInfo(contentId, contentType, count));
        }
    }

    /**
     * Both steps are posted so they run after the current message. The adapter refresh follows 200
     * ms after the selection.
     */
    private void scrollToBottom() {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                expandableListView.setSelectedChild(0, contentGroup.getDetialItems().size(), false);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        });
    }

    private boolean shouldScrollToBottom;
    private boolean isAwaitingReload;
    private int praiseCount;
    private int commentCount;
    /**
     * Counts above 1000 are shown in thousands with at most one decimal, e.g. 1340 shows "1.3k"
     * and 2000 shows "2k". Exactly 1000 still shows "1000".
     */
    private void updateCounters() {
        DecimalFormat df=new   DecimalFormat("#.#");
        if (commentCount >1000){
            float newNum=commentCount*1.0f/1000;
            commentCountView.setText(df.format(newNum) + "k");
        }else {
            commentCountView.setText(commentCount + "");
        }

        if (praiseCount >1000){
            float newNum=praiseCount*1.0f/1000;
            followView.setText(df.format(newNum) + "k");
        }else {
            followView.setText(praiseCount + "");
        }

        // Only type 1 (content) has a recommend state. The bottom bar stays hidden until this
        // first runs.
        if (contentType == 1) {
            updateRecommendIcon(contentOrJournal.content.is_recommended());
        }
        updatePraiseIcon(isPraised);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * setCompoundDrawables draws with the bounds already on the drawable. Without setBounds the
     * icon would have empty bounds and not appear.
     */
    private void updatePraiseIcon(boolean isPraise){
        if (isPraise) {
            Drawable drawable= getResources().getDrawable(R.drawable.public_button_like_click);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            followView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable= getResources().getDrawable(R.drawable.organize_button_like_black);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            followView.setCompoundDrawables(drawable, null, null, null);
        }
    }
    private void updateRecommendIcon(boolean recommended){
        if (recommended) {
            Drawable drawable= getResources().getDrawable(R.drawable.organize_button_recommend_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            recommendView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable= getResources().getDrawable(R.drawable.organize_button_recommend_black);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            recommendView.setCompoundDrawables(drawable, null, null, null);
        }
        // The recommend control shows only its icon, so any text is cleared.
        recommendView.setText("");
    }

    /**
     * Without a logged-in user, the login dialog is opened with request 200, which reloads the
     * page on success. The progress dialog is closed in onFinished whatever the result.
     */
    private void recommendContent() {
        if (SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(activity, 200);
                } else {
                    showDialog(activity);
                    contentApi.recommendContent(contentOrJournal.content, new EmptyApiCallback() {

                        @Override
                        public void onSuccessed(int flag, String msg, JSONObject data) {
                            // Flag 1 marks success. The toast shows the server message either way.
                            if (1 == flag) {
                                // update icon
                                contentOrJournal.content.setIs_recommended(true);
                                updateRecommendIcon(contentOrJournal.content.is_recommended());
                                EventBus.getDefault().post(
                                        new IdTypePair(contentId, contentOrJournal.type));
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

    private void praise(int emoji) {

        if (SuperPowerApplication.currentUser == null) {
            StatService.onEvent(activity, "count_of_praise_login", "点赞跳登陆",
                    1);
            LoginDialogHelper.showValidateLoginDialog(activity, 200);
                } else {
                    contentApi.praiseOrNot(contentOrJournal, 1,
                            new EmptyApiCallback() {

                                @Override
                                public void onSuccessed(int flag, String msg, JSONObject data) {
                                    if (1 == flag) {
                                        // This call toggles the praise, so the local state flips
                                        // only when the server reports flag 1. On any other flag
                                        // only the message toast is shown.
                                        isPraised = !isPraised;
                                        boolean plus = true;

                                        if (contentOrJournal.type == 1) {
                                            contentOrJournal.content.setIs_praise(isPraised);

                                        } else {
                                            contentOrJournal.journal.setIs_praise(isPraised);

                                        }


                                        if (isPraised) {
                                            // A null praiseUsers means no type-17 row exists. The
                                            // first praise creates the list and inserts that row
                                            // just before the first type-16 item. If there is no
                                            // type-16 item, the list is created but no row is
                                            // shown.
                                            if (praiseUsers == null) {
                                                praiseUsers = new ArrayList<>();

                                                // insert the praised-users item before the type-16 item
                                                for (int i = 0; i < contentGroup.getDetialItems().size(); i++) {
                                                    DetialItem temp = contentGroup.getDetialItems().get(i);
                                                    if (temp.type == 16) {
                                                        DetialItem detialItem = new DetialItem();
                                                        detialItem.type = 17;
                                                        detialItem.setPraiseUsers(praiseUsers);
                                                        contentGroup.getDetialItems().add(i, detialItem);
                                                        break;
                                                    }
                                                }
                                            }
                                            praiseUsers.add(0, SuperPowerApplication.currentUser);
                                        } else {
                                            for (int i = 0; i < praiseUsers.size(); i++) {
                                                if (SuperPowerApplication.currentUser.getuId().equals(praiseUsers.get(i).getuId())) {
                                                    praiseUsers.remove(i);
                                                    break;
                                                }
                                            }
                                            // When the last praiser is removed, the list goes back
                                            // to null and its type-17 row is dropped. This keeps
                                            // the rule that the row exists only while the list is
                                            // non-null.
                                            if (praiseUsers.isEmpty()) {
                                                praiseUsers = null;
                                                for (int i = 0; i < contentGroup.getDetialItems().size(); i++) {
                                                    DetialItem detialItem = contentGroup.getDetialItems().get(i);
                                                    if (detialItem.type == 17) {
                                                        contentGroup.getDetialItems().remove(i);
                                                        break;
                                                    }
                                                }
                                            }
                                            plus = false;
                                        }
                                        praiseCount += plus ? 1 : -1;
                                        updatePraiseTitle();
                                        updateCounters();
                                        adapter.notifyDataSetChanged();

                                        // currentPosition starts at -1, so the change is broadcast
                                        // only when a list position has been set.
                                        if(currentPosition >= 0){
                                            EventBus.getDefault().post(
                                                    new IdTypeInfo(contentId, contentOrJournal.type));
                                        }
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

    private void initViews() {
        loadButton = findViewById(R.id.lay_timeout);

        headerView = findViewById(R.id.layout_image);
        groupIconView = ((PublicIconView) findViewById(R.id.member_icon));
        contentTitleView = (TextView) findViewById(R.id.title);
        authorNameView = (TextView) findViewById(R.id.publisher);



        ImageView moreView = (ImageView) findViewById(R.id.iv_share);
        moreView.setImageResource(R.drawable.public_icon_share_more);
        moreView.setVisibility(View.VISIBLE);
        /* top title */
        topTitleView = (TextView) findViewById(R.id.tv_title);

        topTitleView.setVisibility(View.GONE);

        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        contentTopLayout = (LinearLayout) findViewById(R.id.content_top);
        guideLayout = (RelativeLayout) findViewById(R.id.layout_top);
        bottomLayout = (LinearLayout) findViewById(R.id.lay_bottom);
        followView = (TextView) findViewById(R.id.tv_bottom_praise);
        commentCountView = (TextView) findViewById(R.id.tv_bottom_comment);
        recommendView = (TextView) findViewById(R.id.tv_bottom_recommend);

        recommendLayout = findViewById(R.id.lay_recommend);
        followView.setOnClickListener(playClickListener);
        commentCountView.setOnClickListener(playClickListener);
        recommendView.setOnClickListener(playClickListener);

        commentBar = findViewById(R.id.lay_input_bar);
        commentInput = (EditText) findViewById(R.id.et_message);
        sendButton = (TextView) findViewById(R.id.bt_send);
        restoreSearchHistory();

        initListView();
        expressionLayout = findViewById(R.id.lay_expression);
        commentToggle = (ImageView) findViewById(R.id.iv_expression);
        expressionPager = (ViewPager) findViewById(R.id.pager_list);
        pointsContainer = (LinearLayout) findViewById(R.id.ll_points);
        pagerAdapter = new MaterailPagerAdapter();
        expressionPager.setAdapter(pagerAdapter);
        // This must run after expressionPager and pagerAdapter are assigned. It skips setting the
        // pages when either is null.
        initExpressionPages();

    }

    private ImageView[] pageIndicators;
    private LinearLayout pointsContainer;
    private ViewPager expressionPager;
    private MaterailPagerAdapter pagerAdapter;

    private void initListView() {

        expandableListView = (ExpandableListView) findViewById(R.id.listView);
        adapter = new DetailAdapter();
        expandableListView.setGroupIndicator(null);
        // Returning true consumes group clicks, so groups never collapse or expand on tap.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return true;
            }
        });

        // Filled in a posted runnable because the screen location is only valid after the list has
        // been laid out.
        final int[] listViewLoction = new int[2];

        expandableListView.post(new Runnable() {

            @Override
            public void run() {
                expandableListView.getLocationOnScreen(listViewLoction);

            }
        });


        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Any change of scroll state closes the comment bar and its keyboard.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideInputBar();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });

    }

    /** 绘制表情文字和翻页 */
    private void initExpressionPages() {
        List<View> views = new ArrayList<>();
        List<String> yanWenZi_list = getYanWenZi();
        // Twelve emoticons per page, rounded up. For example, 25 emoticons give (24 / 12) + 1 = 3
        // pages. An empty list still gives one empty page, because -1 / 12 is 0 in Java.
        int total_page = (((yanWenZi_list.size() - 1) / 12) + 1);
        for (int cur_page = 0; cur_page < total_page; cur_page++) {
            views.add(buildExpressionPage(cur_page, yanWenZi_list));
        }

        pointsContainer.removeAllViews();
        // Page dots are added only when there is more than one page to switch between.
        if (total_page > 1) {
            add_points(total_page, pointsContainer);
        }
        if (pagerAdapter != null && expressionPager != null) {
            pagerAdapter.setData(views);
            expressionPager.setCurrentItem(0);
        }
    }

    /** 绘制小圆点 */
    public void add_points(int total_number, View container) {
        // The first dot is drawn as current and the rest as normal, with 10 px margins on each
        // side. The container must be a LinearLayout because it is cast to one.
        pageIndicators = new ImageView[total_number];
        for (int i = 0; i < pageIndicators.length; i++) {
            ImageView imageView = new ImageView(SuperPowerApplication.getInstance());
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewPager.LayoutParams.WRAP_CONTENT);
            layout.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(layout);
            pageIndicators[i] = imageView;
            if (i == 0) {
                pageIndicators[i].setBackgroundResource(R.drawable.red);
            } else {
                pageIndicators[i].setBackgroundResource(R.drawable.red_general);
            }
            ((LinearLayout) container).setGravity(Gravity.CENTER);
            ((ViewGroup) container).addView(imageView);
        }
    }

    /** 获取表情文字列表 */
    public List<String> getYanWenZi() {
        List<String> reslist = new ArrayList<String>();
        for (int i = 0; i < AppConstants.EMOTICONS.length; i++) {
            reslist.add(AppConstants.EMOTICONS[i]);
        }
        return reslist;
    }

    /** 表情列表的每个grid */
    private View buildExpressionPage(final int current_page, List<String> list) {

        View view = LayoutInflater.from(activity).inflate(R.layout.yanwenzi_grid, null);
        GridView grid = (GridView) view.findViewById(R.id.gridView1);
        @SuppressWarnings("deprecation")
        Drawable drawable = new ColorDrawable(0x00000000);
        grid.setSelector(drawable);
        final TextExpressionAdapter new_express_adapter = new TextExpressionAdapter(activity);
        grid.setAdapter(new_express_adapter);
        // Full pages take exactly 12 items and the last page takes the rest. For example, with 25
        // items page 2 gets subList(24, 25).
        int total_page = (((list.size() - 1) / 12) + 1);
        if (current_page < total_page - 1) {
            new_express_adapter.setData(list.subList(current_page * 12, (current_page + 1) * 12));
        } else {
            new_express_adapter.setData(list.subList(current_page * 12, list.size()));
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String wenzi = (String) new_express_adapter.getData().get(position);
                insertEmoji(wenzi);
            }
        });
        return view;
    }

    private int cursorPosition;

    /** 插入表情 */
    private void insertEmoji(String wenzi) {
        cursorPosition = commentInput.getSelectionStart();
        String content = commentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            cursorPosition = 0;
        }
        StringBuilder sb = new StringBuilder(content);
        sb.insert(cursorPosition, wenzi);
        cursorPosition += wenzi.length();
        commentInput.setText(sb.toString());
        commentInput.setSelection(cursorPosition);
    }

    /** 用于标识该页面跳转到插入故事页面 */
    private final static int PAGE_TYPE_A = 100;

    /**
     * Request codes: 100 returns a new story, 200 is a finished login, 300 is the comment menu
     * (any result code), 10103 is passed to QQShareApi only on RESULT_OK, and 400 returns the state of a
     * comment's reply page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAGE_TYPE_A && resultCode == RESULT_OK && data != null) {
            // 返回该页面 displayItems 为新的故事 刷新数据
            CommentDataInfo story = (CommentDataInfo) data.getSerializableExtra("new_story");
            updateStory(story);
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            /* reload content after a successful login */
            isDataReloadNeeded = true;
            // After login, data is reloaded so that user-specific state such as praise is
            // refetched for the new user.
            loadCurrentContent();
            if (userIconView != null) {
                updateUserIcon();
            }
        }  else if (requestCode == 300) {
            handleMenuResult(resultCode);
        }else if(requestCode == 10103){
            if(resultCode == RESULT_OK){
                QQShareApi.onActivityResultData(requestCode, resultCode, data,shareListener);
            }
        }else if(requestCode == 400&&resultCode== RESULT_OK&&data!= null&&selectedComment!= null){

                // The counts fall back to the comment's current values when the extras are
                // missing, while is_praise falls back to false.
                selectedComment.setReply((List) data.getSerializableExtra("CALLBACK_REPLY_LIST"));
                selectedComment.setReply_num(data.getIntExtra("COMMENT_REPLY_NUM",selectedComment.getReply_num()));
                selectedComment.setPraise_num(data.getIntExtra("COMMENT_PRAISE_NUM",selectedComment.getPraise_num()));
                selectedComment.setIs_praise(data.getBooleanExtra("is_praise",false));

                adapter.notifyDataSetChanged();

        }
    }

    /**
     * Copy (20) works without login. Every other code except 40 needs a logged-in user and
     * otherwise opens the login dialog with request 200. Code 40 skips the login check and matches
     * no case, so it does nothing here.
     */
    private void handleMenuResult(int resultCode) {
        if (resultCode == 20) {
            // 复制
            if (clipboardManager == null) {
                clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            }
            clipboardManager.setText(selectedComment.getContent());
            ToastUtils.showShortToast(activity, "已复制到剪贴板");
        } else if (resultCode != 40 && SuperPowerApplication.currentUser == null) {
            LoginDialogHelper.showValidateLoginDialog(activity, 200);
        } else {
            switch (resultCode) {
                case 10:
                    showReplyInput();
                    break;
                case 30:
                    reportComment();
                    break;
                case 50:
                    confirmDeleteComment();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A story can be added once. The add button item is removed, the story is appended as a type-6
     * item, and canAddStory is turned off.
     */
    private void updateStory(CommentDataInfo story) {
        // 删除详情页数据添加按钮
        detailItems.remove(addStoryItem);
        // 在详情页添加新故事
        DetialItem detialItem = new DetialItem();
        detialItem.type = 6;
        detialItem.setStory(story);
        detailItems.add(detialItem);
        adapter.notifyDataSetChanged();
        canAddStory = false;
    }

    private void hideInputBar() {
        commentBar.setVisibility(View.GONE);
        commentInput.clearFocus();
        // The keyboard is hidden only when the window's soft input state is not already hidden and
        // some view still has focus, since the window token comes from that view.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void showReplyInput() {
        // For content (type 1) comments are allowed only when allow_comment is "1". Journals are
        // never blocked here.
        if (contentType == 1 && contentOrJournal != null && !contentOrJournal.content.getAllow_comment().equals("1")) {
            ToastUtils.showShortToast(activity, "发布者封印了评论区……");
        }else{
            // After a comment is sent, the next opening starts with an empty field and hint
            // instead of the old draft.
            if (isCommentInputReset) {
                commentInput.setText("");
                commentInput.setHint("");
            }
            isCommentInputReset = false;
            bottomLayout.setVisibility(View.GONE);
            commentBar.setVisibility(View.VISIBLE);

            // When a comment is selected, the hint names the user being replied to.
            if (selectedComment != null) {
                commentInput.setHint("回复 " + selectedComment.getFrom_user().getUsername());
            }

            commentInput.requestFocus();

            // The keyboard is requested 100 ms later so that it comes after the focus request
            // above has taken effect.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    }

    /**
     * Carries the ImageInfo for the page this client loads.
     */
    abstract class ImageWebViewClient extends WebViewClient{
        public ImageInfo imageInfo;

        public ImageWebViewClient(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }


    }

    /**
     * Carries the ImageInfo a load belongs to, so subclass callbacks can reach it.
     */
    abstract class ImageLoadListener implements op<String, Bitmap> {
        public ImageInfo imageInfo;

        public ImageLoadListener(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

        @Override
        public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
            return false;
        }
    }

}
