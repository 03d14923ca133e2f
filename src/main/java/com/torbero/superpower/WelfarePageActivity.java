/*
 * Shows a group's welfare levels as a horizontal cover flow and, below it, either the item list of
 * the level in focus or a single placeholder image. onCreate reads the group id, builds the views,
 * then requests the levels; the response fills the cover flow, preselects the user's level, and
 * every later selection change hands that level to showLevelContent. When the signed-in user's own
 * group id equals the requested one, the page runs in owner mode: each row's action button is
 * shown, and a tap either claims the item over the network or opens another screen for a result.
 * Status changes from a claim or a returned result are written into the shared item objects and
 * the list is redrawn locally.
 */
package com.torbero.superpower;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.WelfareLevel;
import com.torbero.sp.views.fancyview.FancyCoverFlow;

import java.util.List;

import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AlertDialog2;
import unnamed.EntityParser;
import unnamed.HeaderFooterRecyclerAdapter;
import unnamed.ImageLoader2;
import unnamed.JsonApiCallback;
import unnamed.NetworkHelper;
import com.google.gson.reflect.TypeToken;
import unnamed.ViewHolder;
import unnamed.WelfareLevelAdapter;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;

public class WelfarePageActivity extends BaseActivity {

    /**
     * Intent extra key for the group id; when the extra is missing or empty, loadWelfareLevels
     * sends no request and the page stays empty.
     */
    public static final String groupIdKey = "group_id";

    //选择福利请求
    private static final int requestCodeWelfare = 100;

    /**
     * Assigned to this activity in initViews; the network check, toasts and dialogs all use it, so
     * initViews must run before loadWelfareLevels.
     */
    private Context context;

    private FancyCoverFlow levelCoverFlow;

    private TextView helpTextView;

    private TextView currentLevelView;

    /**
     * Rows read isGroupOwner when they are bound, and the data is replaced each time a level with
     * items comes into focus.
     */
    private HeaderFooterRecyclerAdapter<WelfareLevel.Item> levelItemAdapter;

    private RecyclerView recyclerView;

    /**
     * Shown in place of the list for levels whose is_expect is 1 or 2.
     */
    private ImageView emptyImageView;

    private String groupId;

    /**
     * Only ever set to true, and only in loadWelfareLevels; it decides whether rows show and wire
     * their action button.
     */
    private boolean isGroupOwner;

    /**
     * Item whose tap opened a screen for a result (go_type 1 or 4); onActivityResult marks it as
     * status 1.
     */
    private WelfareLevel.Item selectedWelfareItem;

    /**
     * Taken from the expect_pic field of the level response.
     */
    private String expectPicUrl;

    /**
     * Taken from the no_welfare_pic field of the level response.
     */
    private String noWelfarePicUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_page);
        groupId = getIntent().getStringExtra(groupIdKey);
        // Must precede the load, because the load and its callbacks use context, helpTextView and
        // the cover flow that initViews assigns.
        initViews();
        loadWelfareLevels();
    }

    private void loadWelfareLevels() {
        // Without a data connection only a toast appears; unlike a failed request, no retry is
        // offered.
        if (!NetworkUtils.dataConnected(context)) {
            ToastUtils.showShortToast(context, R.string.no_network);
            return;
        }

        if (!TextUtils.isEmpty(groupId)) {
            // A null user or a user without a group leaves isGroupOwner false and the help link
            // hidden.
            if (SuperPowerApplication.currentUser != null
                    && SuperPowerApplication.currentUser.getGroup()!=null
                    &&SuperPowerApplication.currentUser.getGroup().getId().equals(groupId)) {
                isGroupOwner = true;
                helpTextView.setVisibility(View.VISIBLE);
            }

            // The progress dialog is closed in onFinished.
            showDialog(context);
            StringBuilder builder = new StringBuilder();
            builder.append(ApiUrls.WELFARE_LEVELS);
            // The group id is joined with '&', so it is appended to a query string that
            // WELFARE_LEVELS already carries.
            builder.append("&group_id=").append(groupId);

            NetworkHelper.get(this, builder, new JsonApiCallback() {
                @Override
                public void onSuccessed(JSONObject result, String msg) {

                  expectPicUrl=  result.optString("expect_pic");

                    noWelfarePicUrl=  result.optString("no_welfare_pic");

                    // The anonymous TypeToken subclass keeps the generic List<WelfareLevel> type
                    // at runtime so the parser can build typed elements.
                    List<WelfareLevel> levelList = EntityParser.parseSimpleList(result.optString("list"), new TypeToken<List<WelfareLevel>>() {
                    }.getType());
                    // "level" is the user's level index used for preselection; optInt gives 0 when
                    // the field is missing.
                    showWelfareLevels(levelList, result.optInt("level"));
                }

                // A failed load shows the server message and offers to load again.
                @Override
                public void onFailed(String msg) {
                    // No dialog is shown once the activity is finishing, because showing a dialog
                    // on a closing window can fail.
                    if (isFinishing()) return;
                    new AlertDialog2.DialogBuilder(context).setMessage(msg).setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Retrying re-enters the whole load, so the network check and the
                            // owner check run again.
                            loadWelfareLevels();
                        }
                    }).show();
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                }
            });
        }

    }

    /**
     * For a null or empty list the cover flow gets no adapter, so nothing can be selected and the
     * item area keeps its layout state.
     */
    private void showWelfareLevels(List<WelfareLevel> levelList, int level) {
        if (levelList != null && !levelList.isEmpty()) {
            setupCoverFlow(levelList, level);
        }
    }

    /**
     * 从CoverFlow选择LV,显示对应的福利内容
     */
    private void showLevelContent(WelfareLevel welfareLevel) {

        // is_expect picks the mode: 0 shows the level's items, 1 the can-use image, 2 the empty
        // image; for 0 with no items, and for any other value, the views and adapter data stay as
        // they were.
        switch (welfareLevel.getIs_expect()) {
            case 0:
                if (welfareLevel.getList() != null && !welfareLevel.getList().isEmpty()) {
                    emptyImageView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    levelItemAdapter.setDatas(welfareLevel.getList());
                }

                break;
            case 1:
                recyclerView.setVisibility(View.GONE);
                // 可领用
                emptyImageView.setVisibility(View.VISIBLE);
                emptyImageView.setImageResource(R.drawable.welfare_can_use);
                break;
            case 2:

                recyclerView.setVisibility(View.GONE);
                // 空
                emptyImageView.setVisibility(View.VISIBLE);
                emptyImageView.setImageResource(R.drawable.welfare_empty);
                break;
        }
    }

    private void initViews() {

        // Set first, since the help-link listener and the later load read it.
        context = this;

        setTitle("社团福利仓库");
        helpTextView = (TextView) findViewById(R.id.tv_opt);
        helpTextView.setText("食用说明");

        // Assigns levelCoverFlow and currentLevelView, which setupCoverFlow needs once the
        // response arrives.
        initCoverFlowStyle();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        levelItemAdapter = new HeaderFooterRecyclerAdapter<WelfareLevel.Item>(this, R.layout.welfare_list_item) {
            @Override
            protected void convert(ViewHolder holder, final WelfareLevel.Item data, final int position) {

                ImageLoader2.showAsBitmapWithCenterCrop(mContext, data.getIcon(),
                        holder.getImageView(R.id.welfareIconView));
                holder.getTextView(R.id.welfareTitleView).setText(data.getTitle());

                // With both ends present the text spans two lines, e.g. start "3.1" and end "3.31"
                // give "3.1-" then "3.31"; with an empty start, the end day is not shown.
                String date = data.getStart_day();
                if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(data.getEnd_day())) {
                    date += "-\n" + data.getEnd_day();
                }
                holder.getTextView(R.id.validDateView).setText(date);
                TextView noteView = holder.getTextView(R.id.noteView);
                // INVISIBLE keeps the note's space, so rows with and without a warning keep the
                // same layout.
                if (TextUtils.isEmpty(data.getWarn())) {
                    noteView.setText("");
                    noteView.setVisibility(View.INVISIBLE);
                } else {
                    noteView.setVisibility(View.VISIBLE);
                    noteView.setText("注: " + data.getWarn());
                }
                final TextView textView = holder.getTextView(R.id.welfareStateView);
                // Visibility and enabled state are set on every bind because a recycled holder
                // keeps what an earlier row set.
                if (isGroupOwner) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setEnabled(true);
                    // Statuses 0, 3 and 6 share a label but only 0 gets the red background, and
                    // only 0 is acted on by the tap handler; 7 hides the button, and an unlisted
                    // status keeps the holder's previous text and background.
                    switch (data.getStatus()) {
                        case 0:
                            textView.setText("食用");
                            textView.setBackgroundResource(R.drawable.shape_red_round);
                            // 领用
                            break;
                        case 1:
                            textView.setText("食用中");
                            // 领用中
                            textView.setBackgroundResource(R.drawable.shape_gray_round);
                            break;
                        case 2:
                            textView.setText("已食用");
                            // 已领用
                            textView.setBackgroundResource(R.drawable.shape_gray_round);
                            break;
                        case 3:
                            textView.setText("食用");
                            textView.setBackgroundResource(R.drawable.shape_gray_round);
                            break;
                        case 4:
                            textView.setText("生成中");
                            // 生成中
                            textView.setBackgroundResource(R.drawable.shape_gray_round);
                            break;
                        case 5:
                            textView.setText("");
                            // 已过期
                            textView.setBackgroundResource(R.drawable.welfare_icon_expire);

                            break;
                        case 6:
                            textView.setText("食用");
                            textView.setBackgroundResource(R.drawable.shape_gray_round);

                            break;
                        case 7:
                            textView.setVisibility(View.INVISIBLE);
                            textView.setEnabled(false);
                            break;
                    }

                    // A new listener replaces the previous row's one on each bind; it checks the
                    // status at tap time, so once a claim sets status 1 or 2, taps do nothing.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (data.getStatus() == 0) {
                                Intent intent = new Intent();
                                // go_type picks the action: 2 and 3 claim directly, 1 opens the
                                // content list with the group and welfare ids, 4 opens
                                // CoslistActivity, 5 opens the item URL with no result and so no
                                // status change; other values do nothing.
                                switch (data.getGo_type()) {
                                    case 2:// 领用
                                    case 3:
                                        // 领取福利
                                        receiveWelfare(data, position);
                                        break;
                                    case 1://列表
                                        // Remembered so a RESULT_OK from the opened screen can
                                        // update this item.
                                        selectedWelfareItem = data;
                                        intent.setClass(mContext, WelfareContentListActivity.class);
                                        intent.putExtra("group_id", groupId);
                                        intent.putExtra("welfare_id", data.getId());
                                        startActivityForResult(intent, requestCodeWelfare);
                                        break;
                                    case 4:
                                        selectedWelfareItem = data;
                                        intent.setClass(mContext, CoslistActivity.class);
                                        intent.putExtra("welfare_id", data.getId());
                                        startActivityForResult(intent, requestCodeWelfare);
                                        break;
                                    case 5://链接
                                        Intent intent1 = new Intent(mContext, WebPageActivity.class);
                                        intent1.putExtra("url", data.getUrl());
                                        startActivity(intent1);
                                        break;
                                }

                            }
                        }
                    });

                } else {
                    textView.setVisibility(View.INVISIBLE);
                    textView.setEnabled(false);
                }

            }

        };
        recyclerView.setAdapter(levelItemAdapter);
        emptyImageView = (ImageView) findViewById(R.id.canUsewelfareView);
        // Wired for everyone, but the link is only made visible in owner mode.
        helpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WelfareDescActivity.class));
            }
        });
    }

    /**
     * 初始化CoverFlow
     *
     * @param level      我的福利等级
     */
    private void setupCoverFlow(final List<WelfareLevel> levelList, int level) {
        levelCoverFlow.setAdapter(new WelfareLevelAdapter(context, levelList));
        // A level at or past the list end falls back to the first cover, e.g. level 3 with three
        // levels (indexes 0 to 2) selects index 0.
        if (level < levelList.size()) {
            levelCoverFlow.setSelection(level);
        } else {
            levelCoverFlow.setSelection(0);
        }
        levelCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label is the list index, so the first cover reads "LV.0" and position 2
                // reads "LV.2".
                currentLevelView.setText("LV." + position);
                if (currentLevelView.getVisibility() == View.GONE) {
                    currentLevelView.setVisibility(View.VISIBLE);
                }

                showLevelContent(levelList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initCoverFlowStyle() {
        currentLevelView = (TextView) findViewById(R.id.current_level);
        levelCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
        levelCoverFlow.setUnselectedAlpha(1.0f);
        // Unselected covers stay fully opaque but drop to grayscale at 90% size, with no rotation.
        levelCoverFlow.setUnselectedSaturation(0.0f);
        levelCoverFlow.setUnselectedScale(0.9f);
        levelCoverFlow.setSpacing(10);
        levelCoverFlow.setMaxRotation(0);
        levelCoverFlow.setScaleDownGravity(0.2f);
        // Integer.MAX_VALUE keeps these effects from being limited by distance from the center.
        levelCoverFlow.setActionDistance(Integer.MAX_VALUE);
    }

    /**
     * 领取福利
     */
    private void receiveWelfare(final WelfareLevel.Item item, final int postion) {
        if (!NetworkUtils.dataConnected(context)) {
            ToastUtils.showShortToast(context, R.string.no_network);
            return;
        }
        showDialog(context);
        StringBuilder builder = new StringBuilder();
        builder.append(ApiUrls.RECEIVE_WELFARE);
        builder.append("&id=").append(item.getId());
        NetworkHelper.get(context, builder, new JsonApiCallback() {
            @Override
            public void onSuccessed(JSONObject result, String msg) {
                // go_type 2 moves the item to status 1 (label "食用中"), other claimed types to
                // status 2 (label "已食用"); only the local object changes, and the levels are not
                // reloaded.
                if (item.getGo_type() == 2) {
                    item.setStatus(1);
                } else {
                    item.setStatus(2);
                }
                levelItemAdapter.notifyItemChanged(postion);
                // The server message is shown after a claim whether it succeeds or fails; a
                // failure leaves the status unchanged.
                showMessageDialog(msg);
            }

            @Override
            public void onFailed(String msg) {
                showMessageDialog(msg);
            }

            @Override
            public void onFinished() {
                dissMissDialog();
            }
        });

    }

    /**
     * 显示领取之后的提示
     */
    private void showMessageDialog(String msg) {
        // The single button only dismisses the dialog; nothing else follows from it.
        new AlertDialog2.DialogBuilder(context).setMessage(msg).setPositiveButton("朕已阅", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK for this request code marks the remembered item as status 1; the whole
        // list is redrawn because the item's position is not kept.
        if (requestCode == requestCodeWelfare && resultCode == RESULT_OK && selectedWelfareItem != null) {
            selectedWelfareItem.setStatus(1);
            levelItemAdapter.notifyDataSetChanged();
        }
    }
}
