package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torbero.SurfaceViewplayer.MyPlayerViewDetail;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.Answer;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.DetialItem;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.Question;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.PublicIconView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.ActivityLauncher;
import unnamed.ApiUrls;
import unnamed.AnswerAdapter;
import unnamed.ClickableTagSpan;
import unnamed.ViewHolder;
import unnamed.ImageCompressor;
import unnamed.ImageLoader;
import unnamed.JsonApiCallback;
import unnamed.LoginDialogHelper;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.QQShareApi;
import unnamed.RequestListener2;
import unnamed.ScreenUtils;
import unnamed.SimpleBitmapTarget;
import unnamed.ToastUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;

public class ContentOrJournalDetailActivity extends BaseNormalActivity implements MyPlayerViewDetail.PlayerCallback {

    static MyPlayerViewDetail playerView;
    private static final int PAGE_TYPE_D = 400;
    private Activity activity;

    private String contentId;
    // 1 when the page shows a content item, otherwise a journal
    private int contentType;

    private ContentOrJournal contentOrJournal;

    public static final String STORAGE_KEY = "storage";
    public static final String STORY_KEY = "story";
    public static final String JSON_STR_KEY = "json_str";
    public static final String POSITION_KEY = "position";
    public static final String SHOW_GUIDE_KEY = "show_guide";

    private GroupInfo2 groupInfo;
    private String module;
    private boolean isRefreshing;

    private List<CurrentUser> praiseUsers;
    private int praiseCount;

    private List<Answer> answers;
    private AnswerAdapter answerAdapter;
    private ImageView attentionView;
    JSONArray jsonArray;
    boolean isLoaded;
    View headerView;

    abstract class ImageWebViewClient extends WebViewClient {
        public ImageInfo imageInfo;

        public ImageWebViewClient(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }
    }

    abstract class ImageRequestListener implements RequestListener2<String, Bitmap> {
        public ImageInfo imageInfo;

        public ImageRequestListener(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false means the failure is not handled here.
            return false;
        }
    }

    class DetailAdapter extends BaseExpandableListAdapter {
        private static final int ITEM_LIMIT = 100;
        boolean shown;
        /**
         * Reads the screen width when the adapter is constructed, so activity must already be set
         * by then.
         */
        private final int screenWidth = ScreenUtils.getScreenWidth(activity);

        private IWXAPI wxApi;
        private QQShareApi qqShare;
        private boolean isDisplayed;
        private boolean canDelete = true;
        private String pendingId;

        private void bindItem(ViewHolder holder, DetialItem data) {
            // Item type codes pick the binder. Codes without a case, such as 9, leave the holder
            // as it is.
            switch (data.type) {
                case 1:
                    bindGroupInfo(holder, data);
                    break;
                case 2:
                    bindTags(holder, data.getTags());
                    break;
                case 3:
                    bindTitle(holder, data.getTitle());
                    break;
                case 4:
                    bindDesc(holder, data.getDesc());
                    break;
                case 5:
                    bindAuthors(holder, data.getAuthors());
                    break;
                case 6:
                    bindStoryItem(holder, data);
                    break;
                case 7:
                    bindCommentHolder(holder, data);
                    break;
                case 8:
                    bindImageItem(holder, data.getImageInfo());
                    break;
                case 10:
                    bindContentInfo(holder, data.getContent());
                    break;
                case 11:
                    bindPoster(holder.getView(R.id.lay_item), data.getJournal());
                    break;
                case 12:
                    bindMagazineCover(holder.getView(R.id.lay_item), data.getJournal());
                    break;
                case 13:
                    bindPublishButton(holder.getView(R.id.lay_item), data);
                    break;
                case 14:
                    // Reads the page's journal, not the item's data, so this type needs
                    // contentOrJournal.journal to be set.
                    bindQuestion(holder, contentOrJournal.journal);
                    break;
                case 15:
                    bindShareButtons(holder);
                    break;
                case 16:
                    bindGroupCard(holder);
                    break;
                case 17:
                    bindPraisers(holder);
                    break;
                case 18:
                    bindContentBody(holder, data.getContent());
                    break;

            }
        }

        private void bindPraisers(ViewHolder holder) {
            View lay_praisers = holder.getView(R.id.lay_praisers);
            TextView praisersView = holder.getTextView(R.id.tv_praisers);

            // This one value both builds the text and advances the span offsets, so the clickable
            // ranges stay in step with the names whenever it changes.
            String space = " ,  ";

            StringBuilder sb = new StringBuilder();
            boolean haveMore = false;

            // Shows at most 8 names. The "等N人赞过" suffix is added only when the list is longer than
            // that, and it uses praiseCount, not the list size. An empty list gives empty text.
            int size = praiseUsers.size();
            if (size > 8) {
                size = 8;
                haveMore = true;
            }

            for (int i = 0; i < size; i++) {
                CurrentUser praiser = praiseUsers.get(i);
                if (size - 1 == i) {
                    sb.append(praiser.getUsername());
                } else {
                    sb.append(praiser.getUsername() + space);
                }
            }

            if (haveMore) {
                // Ends the text with the total praise count, for example "等12人赞过".
                sb.append("等" + praiseCount + "人赞过");
            }

            String textAll = sb.toString();
            SpannableString spannableText = new SpannableString(textAll);

            // Span offsets must follow the text built above exactly: every name but the last is
            // followed by the separator. With the names "Al" and "Bo" and the four-character
            // separator, the text is "Al ,  Bo" and the spans cover [0,2) and [6,8). Only names
            // are clickable; the count suffix is not.
            int lastLen = 0;
            for (int i = 0; i < size; i++) {
                final CurrentUser praiser = praiseUsers.get(i);
                int len = praiser.getUsername().length();
                int start = lastLen;
                int end = start + len;
                spannableText.setSpan(new ClickableTagSpan() {

                    @Override
                    public void onClick(View widget) {
                        openPersonalPage(null, praiser);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (size - 1 == i) {
                    lastLen += len;
                } else {
                    lastLen += space.length() + len;
                }
            }
            praisersView.setText(spannableText);
            praisersView.setMovementMethod(LinkMovementMethod.getInstance());


            lay_praisers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPraiserList();
                }
            });

        }

        private void openPraiserList() {
            Intent intent = new Intent(activity, PraiserListActivity.class);
            intent.putExtra("id", contentId);
            intent.putExtra("module", module);
            int  praiseNum;
            // Content and journal keep separate praise counts, and contentType chooses which one
            // is passed on.
            if(contentType==1){
                praiseNum  = contentOrJournal.content.getPraise_num();
            }else{
                praiseNum  = contentOrJournal.journal.getPraise_num();
            }

            intent.putExtra("praise_num", praiseNum);
            startActivity(intent);
        }

        private void bindGroupCard(ViewHolder holder) {
            final PublicIconView iconView = holder.getPublicIconView(R.id.piv_icon);

            ImageLoader.showAsBitmap(activity, groupInfo.getLogo(), iconView.getIconView());
            ImageLoader.showWithNoPlaceHolder(activity, groupInfo.getSuperscript(), iconView.getSubscriptView());

            TextView textView = holder.getTextView(R.id.tv_group_name);
            textView.setText(groupInfo.getName());

            String province = groupInfo.getProvince();
            String city = groupInfo.getCity();
            String address;
            // Shows a single name when province and city are the same string, instead of repeating
            // it.
            if (province.equals(city)) {
                address = province;
            } else {
                address = province + " " + city;
            }
            holder.getTextView(R.id.tv_address).setText(address);
            holder.getTextView(R.id.tv_intro).setText(groupInfo.getShort_intro());
            attentionView = holder.getImageView(R.id.tv_attention);
            updateFollowButton();
            attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A guest gets the login dialog (request code 200) instead of a follow toggle.
                    if (SuperPowerApplication.currentUser == null) {
                        StatService.onEvent(activity, "count_of_attention_login", "关注跳登陆", 1);
                        LoginDialogHelper.showValidateLoginDialog(activity, 200);
                    } else {
                        toggleGroupFollow();
                    }
                }
            });


            holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupPage(groupInfo, iconView, "fromContentDetailCard");
                }
            });

            final LinearLayout memberIconViews = holder.getLinearLayout(R.id.memberIconViews);
            // Runs after layout because the row's width is not known while binding. It is used to
            // work out how many avatars fit.
            memberIconViews.post(new Runnable() {
                @Override
                public void run() {
                    int width = memberIconViews.getWidth();
                    if (width < 0) {
                        return;
                    }
                    if (null == groupInfo.getMembers()) {
                        return;
                    }

                    int iconSize = ScreenUtils.dip2px(activity, 30);
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
                    params.rightMargin = ScreenUtils.dip2px(activity, 10);

                    // For example, a width of 300px with 60px icons and 20px margins (density 2)
                    // gives 300 / 80 = 3 slots.
                    int count = width / (params.rightMargin + iconSize);
                    // When the members don't all fit, the last slot shows the total member count
                    // instead of an avatar. So with 3 slots and 10 members, two avatars and the
                    // count are shown.
                    boolean showMore = true;
                    if (count > groupInfo.getMembers().size()) {
                        count = groupInfo.getMembers().size();
                        showMore = false;
                    }
                    // Clears earlier icons so that binding the row again does not add a second
                    // set.
                    memberIconViews.removeAllViews();
                    int subIconSize = ScreenUtils.dip2px(activity, 18);
                    for (int i = 0; i < count; i++) {
                        if (i == count - 1 && showMore) {
                            TextView countView = (TextView) View.inflate(activity, R.layout.view_group_detail_member_count, null);
                            countView.setText("" + groupInfo.getMember_num());
                            countView.setLayoutParams(params);
                            memberIconViews.addView(countView);
                        } else {
                            final SimpleUser user = groupInfo.getMembers().get(i);
                            PublicIconView userView = (PublicIconView) View.inflate(activity, R.layout.view_praiser, null);
                            userView.setLayoutParams(params);
                            ImageLoader.showAsBitmapWithCenterCrop(activity, user.getHead_pic(), userView.getIconView());
                            userView.setSubIconSize(subIconSize);
                            userView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openUserProfile(user, v);
                                }
                            });
                            memberIconViews.addView(userView);
                        }
                    }
                }
            });
        }

        private void bindShareButtons(ViewHolder holder) {
            holder.getView(R.id.share_to_weibo).setOnClickListener(shareClickListener);
            holder.getView(R.id.share_to_qq_zone).setOnClickListener(shareClickListener);
            holder.getView(R.id.share_qq_weixinfriend).setOnClickListener(shareClickListener);
            holder.getView(R.id.share_more).setOnClickListener(shareClickListener);

        }

        private void shareToWeixin(final String title, final String content, String img_url, final String redirect_url) {
            // The WeChat API is created and registered only on first use, then reused by this
            // adapter.
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
                wxApi.registerApp("YOUR_WX_APP_ID");
            }
            ImageLoader.getBitmapFromUrl(getApplicationContext(), img_url, new SimpleBitmapTarget(100, 100) {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {

                    WXWebpageObject webpageObj = new WXWebpageObject();
                    webpageObj.webpageUrl = redirect_url;

                    WXMediaMessage wxMsg = new WXMediaMessage(webpageObj);
                    // Title and content are joined into the title, and the description is left
                    // empty.
                    wxMsg.title = title + content;
                    wxMsg.description = "";

                    // Shrinks the loaded bitmap before it is attached as the thumbnail.
                    wxMsg.setThumbImage(ImageCompressor.getScaledBitmap((Bitmap) resource, 100));

                    final SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                    // Sends the message to the WeChat Timeline scene, not to a single chat.
                    localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
                    // The current time in milliseconds serves as the transaction id for this
                    // request.
                    localReq.transaction = "" + System.currentTimeMillis();
                    localReq.message = wxMsg;
                    wxApi.sendReq(localReq);

                }
            });


        }

        private void shareToQzone(String title, String summary, String imageUrl, String redirect_url) {
            final ArrayList<String> imageUrls = new ArrayList<>();
            if (imageUrl != null) {
                imageUrls.add(imageUrl);
            }
            // The QQ share instance is created on first use and then reused.
            if (qqShare == null) {
                qqShare = QQShareApi.createInstance("YOUR_QQ_APP_ID", activity);
            }
            Bundle params_qzone = new Bundle();
            params_qzone.putString("title", title);
            params_qzone.putString("targetUrl", ShareActivity.getShare_url(redirect_url));
            params_qzone.putString("summary", summary);
            // The image key is added only when an image URL was given.
            if (imageUrls != null && imageUrls.size() > 0) {
                params_qzone.putStringArrayList("imageUrl", imageUrls);
            }
            qqShare.shareToQzone(activity, params_qzone, shareListener);

        }

        private void bindQuestion(ViewHolder holder, Journal journal) {
            TextView answer_num = holder.getTextView(R.id.tv_top);
            Question questionData = journal.getQuestion();
            if (questionData != null) {
                holder.getTextView(R.id.question).setText(questionData.getContent());
                String answerNum = questionData.getAnswer_num();
                answer_num.setText(answerNum + "人回应了社团提问：");

                final CurrentUser user = questionData.getUser();
                if (user != null) {

                    final PublicIconView iconView = holder.getPublicIconView(R.id.user_icon);

                    ImageLoader.showWithCenterCrop(activity, user.getHead_pic(), iconView.getIconView());
                    ImageLoader.showWithNoPlaceHolder(activity, user.getSupercript(), iconView.getSubscriptView());
                    iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!NetworkUtils.dataConnected(activity)) {
                                ToastUtils.showShortToast(activity, R.string.no_network);
                            } else {
                                // Opening a profile needs a connection; without one only a toast
                                // is shown.
                                Intent intent = new Intent();
                                intent.putExtra("user_flag", user);
                                ActivityLauncher.launchOtherActivitysWithData(activity, PersonalActivity.class, intent, iconView);
                            }
                        }
                    });

                }

                // Keeps the question's answer list in the field, because deleteAnswer removes
                // entries from this same list by position. The list view is only set up when there
                // is at least one answer.
                answers = questionData.getListAnswer();
                if (answers != null && answers.size() > 0) {
                    ListView answerListView = (ListView) holder.getView(R.id.lv_answer_list);
                    answerAdapter = new AnswerAdapter(activity);

                    answerAdapter.setOnCheckDeleteListener(deleteListener);
                    answerListView.setAdapter(answerAdapter);

                    answerAdapter.setData(answers);
                }
            }

        }


        private void deleteAnswer(String mId, final int position) {
            if (!NetworkUtils.dataConnected(activity)) {
                ToastUtils.showShortToast(activity, R.string.no_network);
            } else {
                showDialog(activity);
                StringBuilder sb = new StringBuilder();
                sb.append(ApiUrls.DELETE_ANSWER_URL);
                sb.append("&id=").append(mId);
                NetworkHelper.get(this, sb, new JsonApiCallback() {

                    @Override
                    public void onSuccessed(JSONObject result, String msg) {
                        // The list may have changed while the request was pending, so the index is
                        // checked again before removing.
                        if (answers != null && answers.size() > 0 && position < answers.size()) {
                            answers.remove(position);
                            answerAdapter.setData(answers);
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                    }

                    @Override
                    public void onFinished() {
                        // Runs after success and after failure alike, so deleting is allowed again
                        // and the dialog is closed either way.
                        canDelete = true;
                        dissMissDialog();
                    }
                });
            }
        }

        private void bindPublishButton(View view, DetialItem detialItem) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PublishCompose.class);
                    intent.putExtra("content_id", contentId);
                    // Request code 100 identifies the compose result when it comes back to this
                    // activity.
                    startActivityForResult(intent, 100);

                }
            });
        }

        private void bindMagazineCover(View magazineLayout, final Journal journal) {

            ImageView magazineCoverView = (ImageView) magazineLayout.findViewById(R.id.iv_cover);
            // Clears any image left from an earlier binding of this view before the new cover
            // loads.
            magazineCoverView.setImageDrawable(null);
            MagazineCover magazineCover = journal.getMagazineCover();


            int mMaxW = ScreenUtils.getScreenWidth(activity);
            // The layout is set to full screen width on every bind, and the cover takes half of
            // it.
            int mMagazineMaxW = mMaxW / 2;
            AbsListView.LayoutParams magazineLayoutParams = new AbsListView.LayoutParams(mMaxW, AbsListView.LayoutParams.WRAP_CONTENT);

            magazineLayout.setLayoutParams(magazineLayoutParams);

            // covers are shown at a 2:3 width-to-height ratio
            LinearLayout.LayoutParams magazineCoverParams = new LinearLayout.LayoutParams(mMagazineMaxW, (int) (mMagazineMaxW * 1.0f / 0.6666667F));
            magazineCoverParams.leftMargin = ScreenUtils.dip2px(activity, 16);
            magazineCoverView.setLayoutParams(magazineCoverParams);

            ImageLoader.showWithCenterCrop(activity, magazineCover.getCover(), magazineCoverView);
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

    }

}
