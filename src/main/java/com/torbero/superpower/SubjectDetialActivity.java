/*
 * Shows one subject's detail page. It reads a subject id from the launching Intent, fetches a
 * signed detail request, and fills a RecyclerView whose header holds the cover, title and intro,
 * and whose footer holds share buttons and related topics. onCreate runs initViews, bindListeners
 * and loadData in that order, and loadData's success callback calls renderDetail, which sizes the
 * cover, stores shareUrl and coverUrl, and feeds the list and footer. A scroll listener fades in a
 * hovering title bar over the cover's height. A single click listener serves the back, share and
 * footer buttons and dispatches on view id.
 */
package com.torbero.superpower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.RecTopic;
import com.torbero.sp.entity.ShareContent;
import com.torbero.sp.views.PublicIconView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ActivityTransitions;
import unnamed.ApiUrls;
import unnamed.DividerSpacingDecoration;
import unnamed.EmptyApiCallback;
import unnamed.EntityParser;
import unnamed.HeaderFooterRecyclerAdapter;
import unnamed.ImageCompressor;
import unnamed.ImageLoader2;
import unnamed.MultiLayoutListAdapter;
import unnamed.MusicUtils;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.QQShareApi;
import unnamed.ShareResponseListener;
import unnamed.ScreenUtils;
import unnamed.ShareError;
import unnamed.ShareUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewHolder;
import com.bumptech.glide.request.animation.GlideAnimation;

public class SubjectDetialActivity extends BaseNormalActivity {

    /**
     * Required extra: onCreate finishes the activity at once if it is missing or empty. It is also
     * the query key in loadData and the extra key that openRecTopic uses to relaunch this
     * activity.
     */
    public static final String ID_EXTRA = "id";
    /**
     * Serves both as the extra key read in loadData and as the value sent when that extra is
     * absent, so a launch without it sends "entrance=default".
     */
    public static final String DEFAULT_ENTRANCE_EXTRA = "default";

    /**
     * Binds each Content to an item_recommends row with a square cover, group icon and name,
     * title, an optional time, and a count and labels chosen by content type. Row taps go to
     * openContent and icon taps open the group page.
     */
    class ContentAdapter extends HeaderFooterRecyclerAdapter<Content> {
        private final int coverSize;
        private ViewGroup.LayoutParams itemCoverParams;

        public ContentAdapter(Activity context) {
            super(context, R.layout.item_recommends);
            // Computed once per adapter and used for both width and height, so every cover is a
            // square as wide as the screen, e.g. 1080 x 1080 on a 1080-pixel screen.
            coverSize = ScreenUtils.getScreenWidth(activity);
        }

        @Override
        protected void convert(ViewHolder holder, final Content data, int position) {

            LinearLayout layout_parent = (LinearLayout) holder.getView(R.id.layout_parent);
            ImageView item_cover = (ImageView) holder.getView(R.id.item_cover);
            TextView item_show_time = (TextView) holder.getView(R.id.show_time);
            TextView item_type = (TextView) holder.getView(R.id.item_type);
            TextView item_type_en = (TextView) holder.getView(R.id.item_type_en);
            TextView item_tv_pic_num = (TextView) holder.getView(R.id.tv_pic_num);
            TextView show_title = (TextView) holder.getView(R.id.show_title);

            // The params are changed in place and set back so the size also applies to recycled
            // rows.
            itemCoverParams = item_cover.getLayoutParams();
            itemCoverParams.width = coverSize;
            itemCoverParams.height = coverSize;
            item_cover.setLayoutParams(itemCoverParams);

            ImageLoader2.showAsBitmapWithCenterCrop(activity, data.getCover(), item_cover);
            final GroupInfo2 groupInfo = data.getGroupInfo();
            final PublicIconView iconView = holder.getPublicIconView(R.id.iv_group_icon);
            ImageLoader2.showAsBitmap(context, groupInfo.getLogo(), iconView.getIconView());
            ImageLoader2.showWithNoPlaceHolder(context, groupInfo.getSuperscript(), iconView.getSubscriptView());
            holder.getTextView(R.id.tv_group_name).setText(groupInfo.getName());
            show_title.setText(data.getTitle());

            // A null or empty now_time hides the time line; otherwise it is wrapped in dashes,
            // e.g. "12:30" shows as "- 12:30 -". The VISIBLE branch is needed because holders are
            // recycled.
            if (TextUtils.isEmpty(data.getNow_time())) {
                item_show_time.setVisibility(View.GONE);
            } else {
                item_show_time.setVisibility(View.VISIBLE);
                item_show_time.setText("- " + data.getNow_time() + " -");
            }

            // A missing or empty num falls back to "0", which the type switch below treats as no
            // count.
            String data_num = "0";
            if (!TextUtils.isEmpty(data.getNum())) {
                data_num = data.getNum();
            }
            TextView descView = holder.getTextView(R.id.tv_desc);
            // Category labels are set before the switch so that types 4 and 5 can overwrite them
            // with fixed labels, while other types keep the server values.
            item_type.setText(data.getTop_category());
            item_type_en.setText(data.getCategory());
            // For types 1 and 2, num is parsed as a long and passed to MusicUtils.makeTimeString,
            // so num must parse as a long there; "0" leaves the text blank. Type 3 appends " P" to
            // num, type 4 appends a fixed word, and type 5 shows a fixed status instead of a
            // count.
            switch (data.getContent_type()) {
                case 1:

                    if (data_num.equals("0")) {
                        item_tv_pic_num.setText("");
                    } else {
                        item_tv_pic_num.setText(MusicUtils.makeTimeString(activity, Long.parseLong(data_num)));
                    }

                    descView.setText("创作");
                    break;
                case 2:
                    if (data_num.equals("0")) {
                        item_tv_pic_num.setText("");
                    } else {
                        item_tv_pic_num.setText(MusicUtils.makeTimeString(activity, Long.parseLong(data_num)));
                    }
                    descView.setText("创作");
                    break;

                case 3://杂志类型
                    item_tv_pic_num.setText(data_num + " P");
                    descView.setText("创作");
                    break;
                case 4://社团类型
                    item_tv_pic_num.setText(data_num + " 作品");
                    descView.setText("推荐");
                    item_type.setText("社团");
                    item_type_en.setText("clans");
                    break;

                case 5://活动类型
                    item_tv_pic_num.setText("进行中");
                    descView.setText("发布");
                    item_type.setText("活动");
                    item_type_en.setText("activity");
                    break;
            }

            layout_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContent(data);
                }
            });
            // When offline this shows a toast instead of navigating. Otherwise it passes the row's
            // GroupInfo2 and a fixed entrance tag, with the icon view as the shared transition
            // element.
            holder.getView(R.id.iv_group_icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.dataConnected(context)) {
                        ToastUtils.showShortToast(context, R.string.no_network);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("group_info", groupInfo);
                        intent.putExtra("entrance", "fromSubjectDetialActivity");
                        ActivityTransitions.launchOtherActivitysWithData(context, NewGroupPageActivity.class,
                                intent, iconView, "other_group_element");
                    }
                }
            });
        }
    }


    /**
     * Set to this in onCreate; the anonymous listeners, adapters and callbacks use it as their
     * Context.
     */
    private Activity activity;

    private RecyclerView recyclerView;
    private ContentAdapter adapter;

    private TextView titleView, hoverTitleView;

    private TextView introView;
    private ImageView shareButton;
    private ImageView hoverShareButton;
    private String coverUrl;
    private LinearLayoutManager layoutManager;

    private int screenWidth;
    /**
     * Height of the header cover, screenWidth * 3 / 7, and also the scroll distance over which the
     * hover bar fades in.
     */
    private int coverHeight;

    private ImageView backButton;

    //封面视图
    private ImageView coverImage;
    private FrameLayout.LayoutParams coverParams;
    private FrameLayout.LayoutParams coverHoverParams;
    private View coverHoverView;
    private View layoutTop;
    private ImageView hoverBackButton;
    private View headerView;
    private View timeoutLayout;


    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail1);
        // Must be set first, because initViews, the adapter and the request all use it.
        activity = this;
        subjectId = getIntent().getStringExtra(ID_EXTRA);
        // Without an id the page exits before any view or request is built.
        if (TextUtils.isEmpty(subjectId)) {
            finish();
            return;
        }
        // Order matters: initViews creates the views that bindListeners attaches to, and loadData
        // needs the adapter and the timeout layout.
        initViews();
        ScreenUtils.translucentStatusBar(activity);
        bindListeners();
        loadData();
    }

    private void initViews() {

        // Below API level 19 the two hide_status_bar views are removed from layout.
        if (Build.VERSION.SDK_INT < 19) {
            findViewById(R.id.hide_status_bar).setVisibility(View.GONE);
            findViewById(R.id.hide_status_bar1).setVisibility(View.GONE);
        }
        timeoutLayout = findViewById(R.id.lay_timeout);
        screenWidth = ScreenUtils.getScreenWidth(this);
        // Integer math, e.g. 1080 * 3 / 7 = 3240 / 7 = 462 pixels.
        coverHeight = screenWidth * 3 / 7;

        backButton = (ImageView) findViewById(R.id.bt_back);
        shareButton = (ImageView) findViewById(R.id.bt_share);
        hoverBackButton = (ImageView) findViewById(R.id.hover_back);
        hoverShareButton = (ImageView) findViewById(R.id.hover_share);
        layoutTop = findViewById(R.id.layout_top);
        hoverTitleView = (TextView) findViewById(R.id.hover_title);

        // Inflated without a parent and given to the adapter as a header, so its children are
        // found through headerView rather than findViewById.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_subject_detail, null);

        coverImage = (ImageView) headerView.findViewById(R.id.iv_subject_cover);
        titleView = (TextView) headerView.findViewById(R.id.tv_subject_title);
        introView = (TextView) headerView.findViewById(R.id.sub_intro);

        coverHoverView = headerView.findViewById(R.id.cover_hover);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerSpacingDecoration(activity, 1));
        adapter = new ContentAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(headerView);
        // Fade in the hovering title bar as the list scrolls past the cover
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Running sum of -dy since the listener was added. It turns negative as the list
            // scrolls toward later items, and Math.abs below turns it into a distance.
            private int totalScrollY = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalScrollY -= dy;
                // With coverHeight 462, a 231-pixel scroll gives alpha 0.5, 462 pixels gives 1,
                // and anything further is clamped to 1. Only an exact return to the top gives 0,
                // which shows the plain back and share buttons again; any other value hides them,
                // leaving the hover bar's buttons.
                float alpha_title = Math.abs((float) totalScrollY / coverHeight);
                if (alpha_title <= 0.0f) {
                    backButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    alpha_title = 0;
                } else if (0.0f < alpha_title && alpha_title <= 1.0) {
                    backButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                } else if (alpha_title > 1.0f) {
                    alpha_title = 1f;
                }
                hoverTitleView.setAlpha(alpha_title);
                layoutTop.setAlpha(alpha_title);
            }
        });

    }

    private void bindListeners() {
        // All four top buttons share shareClickListener, which tells them apart by view id.
        backButton.setOnClickListener(shareClickListener);
        hoverBackButton.setOnClickListener(shareClickListener);
        hoverShareButton.setOnClickListener(shareClickListener);
        shareButton.setOnClickListener(shareClickListener);

        // Retry handler. When offline it shows a toast and keeps the layout; otherwise it hides
        // the layout and repeats loadData.
        timeoutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.dataConnected(activity)) {
                    ToastUtils.showShortToast(activity, R.string.no_network);
                } else {
                    v.setVisibility(View.GONE);
                    loadData();
                }
            }
        });
    }


    /**
     * Empty until onCreate reads the extra. It is used in the request URL and in every share
     * payload.
     */
    private String subjectId = "";
    /**
     * Kept only if renderDetail never runs, which also happens if a share is tapped before loading
     * finishes; otherwise the response's shareUrl replaces it.
     */
    private String shareUrl = "http://www.app-home.example";

    private void loadData() {

        // When offline nothing happens: no dialog, no request and no timeout layout.
        if (NetworkUtils.dataConnected(activity)) {
            showDialog(activity);
            StringBuilder sb = new StringBuilder();
            // Parameters are appended in a fixed order: base URL, sensor data, entrance, then id.
            // The sign is computed over everything appended so far and added last, so a parameter
            // appended after it would not be covered. If encoding throws, the request goes out
            // without a sign.
            sb.append(ApiUrls.SUBJECT_DETAIL_URL).append(UrlUtils.getSensorData(activity));
            sb.append("&entrance=").append(getIntent().getStringExtra(DEFAULT_ENTRANCE_EXTRA) == null ?
                    DEFAULT_ENTRANCE_EXTRA : getIntent().getStringExtra(DEFAULT_ENTRANCE_EXTRA));
            sb.append("&" + ID_EXTRA + "=").append(subjectId);
            try {
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(activity, sb.toString(),
                    new EmptyApiCallback() {
                        @Override
                        public void onSuccessed(int flag, String msg, JSONObject result) {
                            // flag 1 renders the detail; any other flag shows the server message
                            // and closes the page. onFinished dismisses the dialog shown above,
                            // and onFailed shows the timeout layout, whose click retries.
                            if (1 == flag) {
                                renderDetail(result);
                            } else {
                                ToastUtils.showShortToast(activity, msg);
                                finish();
                            }
                        }

                        @Override
                        public void onFinished() {
                            dissMissDialog();
                        }

                        @Override
                        public void onFailed(Object object) {
                            timeoutLayout.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    private void renderDetail(JSONObject result) {

        // The cover and its hover overlay both get screenWidth x coverHeight, so the overlay
        // exactly covers the image.
        coverParams = (FrameLayout.LayoutParams) coverImage
                .getLayoutParams();
        coverParams.width = screenWidth;
        coverParams.height = coverHeight;
        coverImage.setLayoutParams(coverParams);

        coverHoverParams = new FrameLayout.LayoutParams(screenWidth, coverHeight);

        coverHoverView.setLayoutParams(coverHoverParams);

        // optString returns "" for a missing key, so shareUrl and the texts become empty instead
        // of throwing.
        shareUrl = result.optString("shareUrl");
        ImageLoader2.show(activity, result.optString("pic"), coverImage);
        titleView.setText(result.optString("title"));
        hoverTitleView.setText(result.optString("title"));
        introView.setText(result.optString("intro"));

        // The related topics and footer are rendered only when the list parses to non-null.
        // coverUrl then takes the first item's cover, which the share actions use as their image;
        // otherwise a fixed default image URL is used.
        List<Content> contents = EntityParser.parseSimpleContents(result.optJSONArray("list"));
        if (contents != null) {
            coverUrl = contents.get(0).getCover();
            List<RecTopic> recContents = EntityParser.parseRecTopics(result.optJSONArray("rec_topic"));
            renderRecTopics(recContents);
            adapter.setDatas(contents);
        } else {
            coverUrl = "http://files.example/images/default.png";
        }
    }

    private void renderRecTopics(List<RecTopic> recTopics) {
        // Two columns less a 20dp margin. On a 1080-pixel screen where 20dp is 60 pixels, the
        // width is (1080 - 60) / 2 = 510 and the height is 510 * 3 / 7 = 218.
        int recImgW = (screenWidth - ScreenUtils.dip2px(activity, 20.0F)) / 2;
        final int recImgH = recImgW * 3 / 7;
        View footer = View.inflate(activity, R.layout.footer_subject_detail, null);
        // A footer is added on each call, and its four share buttons use the same
        // shareClickListener as the top bar.
        adapter.addFooterView(footer, true);
        footer.findViewById(R.id.share_to_weibo).setOnClickListener(shareClickListener);
        footer.findViewById(R.id.share_to_qq_zone).setOnClickListener(shareClickListener);
        footer.findViewById(R.id.share_qq_weixinfriend).setOnClickListener(shareClickListener);
        footer.findViewById(R.id.share_more).setOnClickListener(shareClickListener);

        View recTitleView = footer.findViewById(R.id.tv_rele_rec);
        ListView recContentList = (ListView) footer.findViewById(R.id.listView);

        // A null or empty list hides the related-topics title and list, while the footer's share
        // buttons stay.
        if (recTopics != null && recTopics.size() > 0) {
            recTitleView.setVisibility(View.VISIBLE);
            recContentList.setVisibility(View.VISIBLE);
            recContentList.setAdapter(new MultiLayoutListAdapter<RecTopic>(activity,
                    R.layout.view_subject_detail_rec, recTopics) {
                @Override
                protected void convert(ViewHolder holder, final RecTopic item, int position, int type) {
                    ImageView imageView = holder.getImageView(R.id.iv_rec_icon);
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = recImgW;
                    layoutParams.height = recImgH;
                    ImageLoader2.showAsBitmapWithCenterCrop(activity, item.getPic(), imageView);
                    holder.getTextView(R.id.tv_rec_title).setText(item.getIntro());
                    holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When offline this shows a toast instead of opening the topic.
                            if (!NetworkUtils.dataConnected(activity)) {
                                ToastUtils.showShortToast(activity, R.string.no_network);
                            } else {
                                openRecTopic(item);
                            }
                        }
                    });
                }
            });
        } else {
            recTitleView.setVisibility(View.GONE);
            recContentList.setVisibility(View.GONE);
        }
    }

    /**
     * Reopens this same activity with the topic's id, so the new page goes through the same
     * onCreate and loadData path. No entrance extra is set, so its request sends "default".
     */
    private void openRecTopic(RecTopic item) {
        Intent intent = new Intent(activity, SubjectDetialActivity.class);
        intent.putExtra(ID_EXTRA, item.getId());
        startActivity(intent);
    }

    /**
     * Types 1 to 3 all open ContentOrJournalDetailActivity with type 1 and the content id. Type 4
     * opens the group page by group_id, and type 5 passes the id as the web page URL. Any other
     * type returns without starting anything.
     */
    private void openContent(Content data) {
        Intent intent = new Intent();
        switch (data.getContent_type()) {
            case 1:
                intent.setClass(activity, ContentOrJournalDetailActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("id", data.getId());
                break;
            case 2:
                intent.setClass(activity, ContentOrJournalDetailActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("id", data.getId());
                break;
            case 3://杂志类型
                intent.setClass(activity, ContentOrJournalDetailActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("id", data.getId());

                break;
            case 4://社团类型

                intent.setClass(activity, NewGroupPageActivity.class);
                intent.putExtra("group_id", data.getId());
                break;

            case 5://活动类型

                intent.setClass(activity, WebPageActivity.class);
                intent.putExtra("url", data.getId());

                break;

            default:
                return;
        }
        activity.startActivity(intent);
    }

    /**
     * Title and intro are read from the views, so before renderDetail runs they are empty and
     * coverUrl is null.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.bt_back:
                case R.id.hover_back:
                    finish();
                    break;
                case R.id.bt_share:
                case R.id.hover_share:
                case R.id.share_more:
                    ShareUtils.shareTopic(activity, subjectId, hoverTitleView.getText().toString(),
                            introView.getText().toString(), coverUrl, shareUrl);
                    break;
                // Builds a ShareContent of type 7 for ShareResponseActivity, falling back to a
                // fixed default image URL when coverUrl is null or empty.
                case R.id.share_to_weibo:
                    intent.setClass(activity, ShareResponseActivity.class);
                    ShareContent share = new ShareContent();
                    share.setTitle(hoverTitleView.getText().toString());
                    share.setId(subjectId);
                    share.setType(7);
                    share.setRedirect_url(shareUrl);
                    if (!TextUtils.isEmpty(coverUrl)) {
                        share.setImg_url(coverUrl);
                    } else {
                        share.setImg_url("http://files.example/images/default.png");
                    }
                    share.setSummary(introView.getText().toString());
                    intent.putExtra("share", share);
                    activity.startActivity(intent);
                    break;
                // Both direct-share branches pass a fixed source text as the second argument, and
                // getShare_url(shareUrl) as the target.
                case R.id.share_to_qq_zone:
                    shareToQzone(hoverTitleView.getText().toString(), "来自【示例应用】",
                            coverUrl, ShareActivity.getShare_url(shareUrl));
                    break;

                case R.id.share_qq_weixinfriend:
                    shareToWeixin(hoverTitleView.getText().toString(), "来自【示例应用】",
                            coverUrl, ShareActivity.getShare_url(shareUrl));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels work NetworkHelper ties to this activity, the same object passed to
        // NetworkHelper.get in loadData.
        NetworkHelper.cancel(this);
    }

    private void shareToWeixin(final String title, final String content, final String imageUrl, final String redirectUrl) {

        // The IWXAPI is created and registered only on first use and is reused by later shares.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID", true);
            wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        }

        // The message is built only inside onResourceReady for a 100 x 100 target, so if the
        // bitmap never arrives, nothing is sent.
        ImageLoader2.getBitmapFromUrl(getApplicationContext(), imageUrl, new SimpleTarget(
                100, 100) {

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                WXWebpageObject webpageObj = new WXWebpageObject();
                webpageObj.webpageUrl = redirectUrl;
                WXMediaMessage mediaMsg = new WXMediaMessage(webpageObj);
                // Title and content are joined with no separator, and the description is left
                // empty.
                mediaMsg.title = title + content;
                mediaMsg.description = "";
                mediaMsg.setThumbImage(ImageCompressor.getScaledBitmap((Bitmap) resource, 100));

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.scene = 1;
                // The current time in milliseconds as a string, so requests made in different
                // milliseconds get distinct transactions.
                req.transaction = "" + System.currentTimeMillis();
                req.message = mediaMsg;
                wxApi.sendReq(req);
            }
        });
    }

    private void shareToQzone(String title, String summary, String imageUrl, String redirectUrl) {

        // A null imageUrl gives an empty list, and the imageUrl key is then left out of the
        // bundle.
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (imageUrl != null) {
            imageUrls.add(imageUrl);
        }

        // Created on first use only and reused afterwards.
        if (qqShareApi == null) {
            qqShareApi = QQShareApi.createInstance("YOUR_QQ_APP_ID", activity);
        }
        Bundle qzoneParams = new Bundle();
        qzoneParams.putString("title", title);
        qzoneParams.putString("targetUrl", ShareActivity.getShare_url(redirectUrl));
        qzoneParams.putString("summary", summary);
        if (imageUrls != null && imageUrls.size() > 0) {
            qzoneParams.putStringArrayList("imageUrl", imageUrls);
        }
        // The outcome reaches qqShareListener, including through onActivityResult below.
        qqShareApi.shareToQzone(activity, qzoneParams, qqShareListener);
    }

    private QQShareApi qqShareApi;
    private IWXAPI wxApi;
    /**
     * Shows a short toast for each of success, error and cancel. It is shared by shareToQzone and
     * onActivityResult.
     */
    ShareResponseListener qqShareListener = new ShareResponseListener() {
        @Override
        public void onComplete(Object response) {
            ToastUtils.makeText(activity, "分享成功，\n", 0).show();
        }

        @Override
        public void onError(ShareError e) {
            ToastUtils.makeText(activity, "分享失败，\n", 0).show();
        }

        @Override
        public void onCancel() {
            ToastUtils.makeText(activity, "取消分享，\n", 0).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hand the QQ share result back to the share listener
        if (requestCode == 10103 && resultCode == RESULT_OK) {
            // Only that request code together with RESULT_OK is forwarded; any other result is not
            // passed to the listener here.
            QQShareApi.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

}
