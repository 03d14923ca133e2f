package com.torbero.superpower;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.SurfaceViewplayer.MyPlayerViewDetail;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.DetailItemGroup;
import com.torbero.sp.entity.DetialItem;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.PrefsUtils;
import unnamed.UrlUtils;
import unnamed.ScreenUtils;
import unnamed.TipDialog;
import unnamed.RequestListener2;
import de.greenrobot.event.EventBus;
import unnamed.PlayerFacade;
import unnamed.MusicSourceFetcher;
import unnamed.ApiUrls;
import unnamed.CommentInfo;
import unnamed.NetworkHelper;
import unnamed.EmptyApiCallback;
import unnamed.ActivityLauncher;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.EntityParser;
import com.bumptech.glide.request.target.Target;

public class ContentOrJournalDetailActivity extends BaseNormalActivity implements MyPlayerViewDetail.PlayerCallback {
    private static final String HISTORY_KEY = "history_key";
    public static final String STORAGE_KEY = "storage";
    private static final int MAX_VALUE = 10000;
    public static final String JSON_STR_KEY = "json_str";
    public static final String ID_KEY = "id";
    public static final String POSITION_KEY = "position";
    public static final String SHOW_GUIDE_KEY = "show_guide";

    private Activity activity;

    JSONArray jsonArray;
    View videoView;
    private ArrayList<DetialItem> detailItems;
    private DetailAdapter adapter;

    private String contentId;
    private int contentType;
    private GroupInfo2 groupInfo;

    private String module;

    private TextView sendButton;

    private boolean isReady;
    private boolean hasPendingUpdate;
    private boolean isCommentFromItem;
    private DetialItem addStoryItem;
    private DetailItemGroup currentGroup;
    private DetailItemGroup commentGroup;
    private CommentDataInfo selectedComment;
    private List<DetialItem> commentItems;
    private List<DetialItem> commentInputItems;

    private boolean isOrderByTime; // 是否按时间排序显示。
    private boolean pendingAutoScroll;
    private TextView followView;
    private View headerView;
    private TextView commentCountView;
    private int commentCount;

    private TextView currentProgressView ,durationView;
    private SeekBar progressBar;
    private MusicStatusReceiver musicReceiver;
    private PlayerFacade musicPlayer;
    private MusicSourceFetcher audioHelper;
    private CircleImageView avatarView;
    private RelativeLayout contentLayout,loadingLayout;
    private LinearLayout topContentLayout;
    private ImageView backgroundView,discView,discBgView,musicSourceView,playButton2;

    public static final String STORY_KEY      = "story";

    private boolean isFullScreen;

    private static final int PAGE_TYPE_A=100;
    private static final int PAGE_TYPE_B=200;
    private static final int PAGE_TYPE_C=300;
    private static final int PAGE_TYPE_D=400;
    /**
     * Sizes the music header from the screen width. It registers the music broadcasts, the player
     * and the source fetcher only on the first call; later calls only rebind the views and
     * controls.
     */
    private void initMusicView(View view, Content content){
        //播放器
        progressBar=(SeekBar)view.findViewById(R.id.progress);
        loadingLayout=(RelativeLayout)view.findViewById(R.id.rl_progress);
        contentLayout=(RelativeLayout)view.findViewById(R.id.rl_content);
        topContentLayout=(LinearLayout)view.findViewById(R.id.rl_top_content);
        // Every size below is a fraction of this width, so the layout scales with the device
        // rather than with fixed dp values.
        final int screenWidth= ScreenUtils.getScreenWidth(activity);
        ViewGroup.LayoutParams lp = topContentLayout.getLayoutParams();
        lp.height=   screenWidth;
        lp.width= screenWidth;

        backgroundView=(ImageView)view.findViewById(R.id.ivBg);
        musicSourceView=(ImageView)view.findViewById(R.id.iv_get_music_source);
        playButton2=(ImageView)view.findViewById(R.id.iv_music_play);

        avatarView=(CircleImageView)view.findViewById(R.id.avatar);
        final ViewGroup.LayoutParams avatar_lp = avatarView.getLayoutParams();
        avatarView.post(new Runnable() {
            @Override
            public void run() {
                // Multiplying before dividing keeps integer precision; 306 / 720 alone would be 0.
                // For a 1080 px screen the avatar side is 1080 * 306 / 720 = 459 px.
                avatar_lp.height=screenWidth * 306 / 720;
                avatar_lp.width=avatar_lp.height;
            }
        });

        discView=(ImageView)view.findViewById(R.id.disc);
        final ViewGroup.LayoutParams disc_lp = discView.getLayoutParams();
        discView.post(new Runnable() {
            @Override
            public void run() {
                // For a 1080 px screen the disc is 1080 * 450 / 720 = 675 px square.
                disc_lp.height=screenWidth * 450 / 720;
                disc_lp.width=disc_lp.height;
                discView.setLayoutParams(disc_lp);
            }
        });

        discBgView=(ImageView)view.findViewById(R.id.discbg);
        final ViewGroup.LayoutParams discbg_lp = discBgView.getLayoutParams();
        discBgView.post(new Runnable() {
            @Override
            public void run() {
                // For a 1080 px screen the disc background is 1080 * 490 / 720 = 735 px, slightly
                // larger than the disc so it frames it.
                discbg_lp.height=screenWidth * 490 / 720;
                discbg_lp.width=discbg_lp.height;
                discBgView.setLayoutParams(discbg_lp);
            }
        });
        currentProgressView=(TextView)view.findViewById(R.id.currentProgress);
        durationView=(TextView)view.findViewById(R.id.duration);

        bindPlayerControls(content);
        // 音乐广播只注册一次
        if(!isFullScreen) {
            isFullScreen = true;
            musicReceiver = new MusicStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.music.progress");
            intentFilter.addAction("com.music.isplaying");
            intentFilter.addAction("com.show.buffering.loading.action");
            intentFilter.addAction("com.music.second.progress");
            intentFilter.addAction("com.music.killed");
            registerReceiver(musicReceiver, intentFilter);

            musicPlayer = new PlayerFacade(activity);
            audioHelper = new MusicSourceFetcher();
        }
    }
    /**
     * Image load listener that carries the ImageInfo the loaded bitmap belongs to, so subclasses
     * know which item to update.
     */
    abstract class ImageLoadListener implements RequestListener2<String, Bitmap>
    {
        public ImageInfo imageInfo;
        public ImageLoadListener(ImageInfo imageInfo){
            this.imageInfo = imageInfo;
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false does not consume the failure; the request's normal failure path
            // still runs.
            return false;
        }
    };
    /**
     * WebViewClient bound to one ImageInfo for the same reason as ImageLoadListener.
     */
    abstract class ImageWebViewClient extends WebViewClient
    {
        public ImageInfo imageInfo;
        public ImageWebViewClient(ImageInfo imageInfo){
            this.imageInfo =  imageInfo;
        }
    }

    /**
     * Reports the selected comment. It stops with a toast when offline or logged out, and silently
     * when nothing is selected, before any dialog is shown.
     */
    private void reportComment(){
        if(!NetworkUtils.dataConnected(activity)) {
            if(activity!=null)
                ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
            return;
        }
        if(SuperPowerApplication.currentUser == null){
            if(activity!=null)
                ToastUtils.makeText(activity, "您还没有登录哦~", Toast.LENGTH_LONG).show();
            return;
        }
        if(selectedComment==null)
            return;
        showDialog(activity);
        if(selectedComment!=null){
            StringBuilder urlBuilder=new StringBuilder();
            CurrentUser from_user = selectedComment.getFrom_user();
            // Story items and ordinary comments use different endpoints. Stories always send
            // module "story" with "id"; comments send the page's module with "comment_id".
            if(isCommentFromItem){
                urlBuilder.append(ApiUrls.REPORT_STORY_COMMENT_URL);
                urlBuilder.append("&module=").append("story");
                urlBuilder.append("&id=").append(selectedComment.getId());
            }else {
                urlBuilder.append(ApiUrls.REPORT_COMMENT_URL);
                urlBuilder.append("&module=").append(module);
                urlBuilder.append("&comment_id=").append(selectedComment.getId());
            }
            urlBuilder.append(UrlUtils.getSensorData(activity));
            urlBuilder.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            urlBuilder.append("&uid=").append(from_user.getuId());
            urlBuilder.append("&comment_cont=").append(UrlUtils.encodeParams(selectedComment.getContent()));
            try {
                // The sign covers the URL exactly as built so far, so it must be appended last. If
                // encoding fails, the request is sent without a sign.
                String sign = UrlUtils.processEncodeUrl(urlBuilder.toString());
                urlBuilder.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(this, urlBuilder.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    ToastUtils.makeText(activity, msg,Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onFinished() {
                   dissMissDialog();
                }
            });
        }
    }
    private void confirmDeleteComment() {
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }
        TipDialog dialog=new TipDialog(activity);
        dialog.setTip("您确定要删除这条评论吗？");
        dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
            @Override
            public void onConfrim() {
               deleteComment();
            }
        });
        dialog.show();
    }
    /**
     * Preconditions: a logged-in user and a selected comment, because both are dereferenced
     * without checks.
     */
    private void deleteComment(){
        showDialog(activity);
        StringBuilder urlBuilder=new StringBuilder();
        if(isCommentFromItem){
            urlBuilder.append(ApiUrls.DELETE_STORY_URL);
        }else {
            urlBuilder.append(ApiUrls.DELETE_COMMENT_URL);
        }
        urlBuilder.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        urlBuilder.append("&id=").append(selectedComment.getId());
        urlBuilder.append("&module=").append(module);
        urlBuilder.append(UrlUtils.getSensorData(activity));
        urlBuilder.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
        try {
            String sign = UrlUtils.processEncodeUrl(urlBuilder.toString());
            urlBuilder.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(this, urlBuilder.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                // Local lists change only when the server reports flag 1. Otherwise only the
                // message toast is shown.
                if(1==flag){
                    if(isCommentFromItem){
                        removeItemById(detailItems,selectedComment.getId());
                        // After removing a story, addStoryItem is appended to the end of
                        // detailItems and hasPendingUpdate is set.
                        hasPendingUpdate=true;
                        detailItems.add(addStoryItem);
                    }else{
                        // A reply is removed from its parent's reply list. A top-level comment is
                        // removed from the comment group.
                        if(selectedComment.getParentComment()!=null){
                            CommentDataInfo commentDataInfo=selectedComment.getParentComment();
                            commentDataInfo.getReply().remove(selectedComment);
                        }else {
                            removeItemById(commentGroup.getDetialItems(),selectedComment.getId());
                        }
                        // The new count comes from the displayed text, so that text must hold a
                        // plain integer. It is clamped so "0" gives 0, not -1.
                        int count= Integer.parseInt(commentCountView.getText().toString())-1;
                        if(count<0)
                            count=0;
                        commentCount=count;
                        updateCommentTitle();
                        updateCounters();
                        commentCountView.setText(count+"");
                        // Broadcasts the new count for this content id and type so other screens
                        // can update theirs.
                        EventBus.getDefault().post(new CommentInfo(contentId,contentType,count));
                    }
                    adapter.notifyDataSetChanged();
                }
                ToastUtils.showShortToast(activity,result.optString("msg"));
            }
            @Override
            public void onFinished() {
                dissMissDialog();
            }
        });
    }
    /**
     * Removes the first item whose id matches and reports whether one was found. The id comes from
     * the story or from the comment depending on isCommentFromItem. A null list returns false.
     */
    private boolean removeItemById(List<DetialItem> detialItems,String targetId){
        boolean isSuccess=false;
        if(detialItems!=null) {
            for (int i = 0; i < detialItems.size(); i++) {
                String tempId;
                if(isCommentFromItem){
                    tempId=detialItems.get(i).getStory().getId();
                }else {
                    tempId=detialItems.get(i).getCommentDataInfo().getId();
                }
                if (tempId.equals(targetId)) {
                    detialItems.remove(i);
                    isSuccess=true;
                    // Stopping after the first removal means the shifted indices are never
                    // visited.
                    break;
                }
            }
        }
        return isSuccess;
    }
    /**
     * Paging cursor. "0" asks for the first page, and each response replaces it with the server's
     * last_id.
     */
    private String lastCommentId="0";
    private boolean hasMoreComments=true;
    private void loadComments(){
        adapter.setLoading(true);
        StringBuilder urlBuilder=new StringBuilder();
        urlBuilder.append(ApiUrls.COMMENT_LIST_URL);
        urlBuilder.append("&id=").append(UrlUtils.encodeParams(contentId));
        urlBuilder.append("&module=").append(UrlUtils.encodeParams(module));
        urlBuilder.append(UrlUtils.getSensorData(activity));
        // Luid is sent only for a logged-in user with a uid. The group is added only when that
        // user also has a group id.
        if (SuperPowerApplication.currentUser!=null && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())){
            urlBuilder.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
            if (null != SuperPowerApplication.currentUser.getGroup() && !TextUtils.isEmpty(SuperPowerApplication.currentUser.getGroup().getId())) {
                urlBuilder.append("&group=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId()));
            }
        }
        urlBuilder.append("&last_id=").append(lastCommentId);
        // "desc" lists newest first; otherwise the server orders by praise.
        if (isOrderByTime) {
            urlBuilder.append("&order=").append("desc");
        } else {
            urlBuilder.append("&order=").append("praise");
        }
        try {
            String sign = UrlUtils.processEncodeUrl(urlBuilder.toString());
            urlBuilder.append("&sign=").append(UrlUtils.encodeParams(sign));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(this, urlBuilder.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                if(1==flag){
                    appendComments(result);
                }
            }
            @Override
            public void onFinished() {
                dissMissDialog();
                adapter.setLoading(false);
            }
        });
    }
    /**
     * Stores the next cursor and whether another page exists, then appends each comment as a type
     * 7 item. The adapter is refreshed even when the list is empty.
     */
    private void appendComments(JSONObject result){
        lastCommentId=result.optString("last_id");
        // A missing have_next reads as false, which ends paging.
        hasMoreComments = result.optBoolean("have_next");
        JSONArray list=result.optJSONArray("list");
        if(list!=null && list.length()>0){
            List<CommentDataInfo> commentDataInfos=EntityParser.parseComments(list);
            for (CommentDataInfo commentDataInfo: commentDataInfos){
                DetialItem detialItem = new DetialItem();
                detialItem.type=7;
                detialItem.setCommentDataInfo(commentDataInfo);
                commentGroup.getDetialItems().add(detialItem);
            }
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Sends a praise toggle (module "comment", flag 1) for the given comment. comment_module is
     * "content" when contentType is 1 and "storage" for any other type.
     */
    private void hideComment(final CommentDataInfo commentDataInfo,final TextView v){
        showDialog(activity);
        StringBuilder urlBuilder = new StringBuilder();
        //参数传递
        urlBuilder.append(ApiUrls.PRAISE_URL);
        urlBuilder.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
        urlBuilder.append("&accesskey=").append(SuperPowerApplication.currentUser.getAccesskey());
        urlBuilder.append("&id=").append(commentDataInfo.getId());
        urlBuilder.append("&module=").append("comment");
        String comment_module;
        if(contentType==1)
            comment_module="content";
        else
            comment_module="storage";
        urlBuilder.append("&comment_module=").append(comment_module);
        urlBuilder.append("&flag=").append("1");

        try {
            String sign=UrlUtils.processEncodeUrl(urlBuilder.toString());
            urlBuilder.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.post(this, urlBuilder.toString(), null,new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                // On success the same comment is flipped in both the input list and the comment
                // list, since it may appear in either.
                if (flag == 1) {
                    if(commentInputItems!=null){
                        togglePraiseById(commentInputItems,commentDataInfo.getId());
                    }
                    if(commentItems!=null){
                        togglePraiseById(commentItems,commentDataInfo.getId());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast(activity, msg);
                }
            }
            @Override
            public void onFinished() {
                dissMissDialog();
            }
        });
    }
    /**
     * Flips is_praise on the first matching comment. When the flip ends on praised, praise_num
     * goes up by one.
     */
    private void togglePraiseById(List<DetialItem> comments,String targerId){
        if(comments!=null){
            // Starts at 1, so the item at index 0 is never matched.
            for (int i = 1; i < comments.size(); i++) {
                DetialItem detialItem=comments.get(i);
                if (detialItem.getCommentDataInfo().getId().equals(targerId)) {
                    detialItem.getCommentDataInfo().setIs_praise(!detialItem.getCommentDataInfo().is_praise());
                    if(detialItem.getCommentDataInfo().is_praise()){
                        detialItem.getCommentDataInfo().setPraise_num(detialItem.getCommentDataInfo().getPraise_num()+1);
                    }
                    break;
                }
            }
        }
    }
    /**
     * Needs a data connection. Opens the group page with "other_group_element" as the
     * shared-element name and counts the card click.
     */
    private void openGroupPage(GroupInfo2 groupInfo,View view,String entrance){
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity,R.string.no_network);
        }else {
            Intent intent=new Intent();
            intent.putExtra("entrance",entrance);
            intent.putExtra("group_info",groupInfo);
            ActivityLauncher.launchOtherActivitysWithData(activity,NewGroupPageActivity.class,intent,view,"other_group_element");
            StatService.onEvent(activity, "count_of_group_page_card","内容详情页社团卡片点击次数",1);
        }
    }
    /**
     * Copies the SimpleUser fields into a CurrentUser, because PersonalActivity reads a
     * CurrentUser from "user_flag". head_pic_big maps to head_pic_large.
     */
    private void openUserProfile(SimpleUser user,View fromView){
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity,R.string.no_network);
        }else {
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
    }

    /**
     * Follows the group, or unfollows it if it is already liked. Local state changes only after
     * the server confirms.
     */
    private void toggleGroupFollow() {
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity,R.string.no_network);
        }else {
            showDialog(activity);
            StringBuilder urlBuilder = new StringBuilder();
            try {
                urlBuilder.append(ApiUrls.FOLLOW_GROUP_URL);//关注/取消关注社团
                urlBuilder.append("&id=").append(UrlUtils.encodeParams(groupInfo.getId()));
                // Luid and accesskey are omitted when nobody is logged in. The request is still
                // sent.
                if (SuperPowerApplication.currentUser != null) {
                    urlBuilder.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
                }
                urlBuilder.append(UrlUtils.getSensorData(activity));
                if (SuperPowerApplication.currentUser != null) {
                    urlBuilder.append("&accesskey=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey()));
                }
                // "2" is sent when the group is currently liked (unfollow) and "1" otherwise
                // (follow), so is_like must match the server before the call.
                urlBuilder.append("&type=").append(UrlUtils.encodeParams(groupInfo.isIs_like() ? "2" : "1"));
                urlBuilder.append("&entrance=fromContentDetail");
                String sign = UrlUtils.processEncodeUrl(urlBuilder.toString());
                urlBuilder.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(this, urlBuilder.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    if (1 == flag) {
                        // Flipping locally keeps the next call's type in step with the server.
                        groupInfo.setIs_like(!groupInfo.isIs_like());
                        updateFollowButton();
                        StatService.onEvent(activity, "count_of_group_page_follow","内容详情页社团卡片关注",1);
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

    /**
     * Full-screen guide overlay. A tap anywhere on it dismisses it.
     */
    private void showGuidePopup(){
        final PopupWindow guidePop = new PopupWindow(activity);
        View view = View.inflate(activity, R.layout.pop_image_danmu_input_guide, null);
        guidePop.setContentView(view);

        // ARGB colour: alpha 0x50 (80 of 255, about 31%) over black dims the screen behind the
        // guide.
        ColorDrawable dw = new ColorDrawable(0x50000000);
        guidePop.setBackgroundDrawable(dw);

        guidePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        guidePop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow 显示在指定位置
        guidePop.showAtLocation(findViewById(R.id.lay_main), Gravity.BOTTOM, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidePop.dismiss();
            }
        });

        // Stores pendingAutoScroll under SHOW_GUIDE_KEY, so that value decides what is saved for
        // the guide.
        PrefsUtils.saveBoolean(activity, SHOW_GUIDE_KEY, pendingAutoScroll);
    }

    private void openPersonalPage(View v,CurrentUser user) {
        Intent intent = new Intent();
        intent.putExtra("user_flag", user);
        ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, v);
    }

}
