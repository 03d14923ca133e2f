/*
 * Lists the works of one group, named by the group_id extra, in a two-column grid, and lets the
 * user pick one to recommend to the item given by the welfare_id extra. loadContents fetches the
 * list and fills the adapter, and it shows the confirm button only when the list is non-empty. The
 * check icon on each cell sets a single selection. The confirm button then sends that selection
 * through recommendContent. Either outcome is shown in a dialog whose button closes the screen,
 * and a success also sets RESULT_OK for the caller.
 */
package com.torbero.superpower;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Content;

import java.util.List;

import org.json.JSONObject;

import unnamed.AlertDialog2;
import unnamed.ApiUrls;
import unnamed.EntityParser;
import unnamed.HeaderFooterRecyclerAdapter;
import unnamed.ImageLoader2;
import unnamed.JsonApiCallback;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;
import unnamed.ViewHolder;

public class WelfareContentListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private HeaderFooterRecyclerAdapter<Content> contentAdapter;
    private View ensureView;
    private View noContentView;
    public static final String GROUP_ID_EXTRA = "group_id";
    private String groupId;
    public static final String WELFARE_ID_EXTRA = "welfare_id";
    private String welfareId;
    /**
     * Adapter position of the chosen item, or -1 when none; always changed together with
     * selectedContent.
     */
    private int selectedPosition = -1;
    private Content selectedContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_content_list);
        groupId = getIntent().getStringExtra(GROUP_ID_EXTRA);
        welfareId = getIntent().getStringExtra(WELFARE_ID_EXTRA);
        initViews();
        loadContents();
    }

    private void loadContents() {
        // Without a data connection only a toast appears and nothing is requested, so the confirm
        // button is never made visible.
        if (!NetworkUtils.dataConnected(this)) {
            ToastUtils.showShortToast(this, R.string.no_network);
        } else {
            // The progress dialog opened here is closed in onFinished, whatever the outcome of the
            // request.
            showDialog(this);
            StringBuilder apiUrl = new StringBuilder();
            apiUrl.append(ApiUrls.WELFARE_CONTENT_LIST);
            apiUrl.append("&group_id=").append(groupId);
            NetworkHelper.get(this, apiUrl, new JsonApiCallback() {
                @Override
                public void onSuccessed(JSONObject result, String msg) {
                    List<Content> list = EntityParser.parseSimpleContents(result
                            .optJSONArray("list"));
                    // A null or empty list shows the no-content view and leaves the confirm button
                    // hidden.
                    if (list == null || list.isEmpty()) {
                        noContentView.setVisibility(View.VISIBLE);
                    } else {
                        contentAdapter.setDatas(list);
                        ensureView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    ToastUtils.showShortToast(context, msg);
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                }
            });
        }

    }

    private void initViews() {
        setTitle("作品列表");
        noContentView = findViewById(R.id.noContentView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The cover height equals the cell width: the screen width less 16 dp, split over two
        // columns. Example: at 1080 px wide and density 3, 16 dp is 48 px, giving (1080-48)/2 =
        // 516 px.
        final int iconSize = (ScreenUtils.getScreenWidth(this) - ScreenUtils
                .dip2px(this, 16)) / 2;
        contentAdapter = new HeaderFooterRecyclerAdapter<Content>(this,
                R.layout.welfare_content_list_item) {
            @Override
            protected void onViewHolderCreated(ViewHolder holder, int viewType) {
                ImageView imageView = holder.getImageView(R.id.contentCoverView);
                if (imageView != null) {
                    ViewGroup.LayoutParams layoutParams = imageView
                            .getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, iconSize);
                    } else {
                        layoutParams.height = iconSize;
                    }
                    imageView.setLayoutParams(layoutParams);
                }

            }

            @Override
            protected void convert(ViewHolder holder, final Content data,
                                   final int position) {
                ImageLoader2.showAsBitmapWithCenterCrop(context,
                        data.getCover(), holder.getImageView(R.id.contentCoverView));
                holder.getTextView(R.id.contentTitleView).setText(data.getTitle());

                ImageView imageView = holder.getImageView(R.id.checkView);
                // The check icon follows selectedPosition, so rebinding after notifyDataSetChanged
                // moves the mark to the new choice.
                if (position == selectedPosition) {
                    imageView
                            .setImageResource(R.drawable.welfare_icon_choice_pressed);
                } else {
                    imageView
                            .setImageResource(R.drawable.welfare_icon_choice_default);
                }
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the item that is already chosen does nothing; this handler
                        // offers no way to unselect.
                        if (position != selectedPosition) {
                            selectedPosition = position;
                            selectedContent = data;
                            notifyDataSetChanged();
                        }
                    }
                });
                // Tapping elsewhere in the cell opens the detail screen with type 1 instead of
                // changing the selection.
                holder.getView(R.id.itemView).setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context,
                                        ContentOrJournalDetailActivity.class);
                                intent.putExtra("id", data.getId());
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            }
                        });
            }
        };
        recyclerView.setAdapter(contentAdapter);
        ensureView = findViewById(R.id.ensureView);
        ensureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selection is required first; otherwise a toast asks the user to choose a work.
                if (selectedContent == null) {
                    ToastUtils.showShortToast(context, "请选择要推荐的作品");
                } else {
                    recommendContent(selectedContent.getId());
                }
            }
        });

    }

    private void recommendContent(String contentId) {
        if (!NetworkUtils.dataConnected(context)) {
            ToastUtils.showShortToast(context, R.string.no_network);
        } else {
            showDialog(context);
            StringBuilder apiUrl = new StringBuilder();
            apiUrl.append(ApiUrls.WELFARE_RECOMMEND_CONTENT);
            apiUrl.append("&id=").append(welfareId);
            apiUrl.append("&content_id=").append(contentId);
            NetworkHelper.get(context, apiUrl, new JsonApiCallback() {
                @Override
                public void onSuccessed(JSONObject result, String msg) {
                    // Clears the selection, so the grid redraws with no item checked while the
                    // result dialog is shown.
                    selectedPosition = -1;
                    selectedContent = null;
                    contentAdapter.notifyDataSetChanged();
                    // Tells the caller that the recommendation went through; a failure leaves the
                    // result unset.
                    setResult(RESULT_OK);
                    showResultDialog(msg);
                }

                @Override
                public void onFailed(String msg) {
                    showResultDialog(msg);
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                }
            });
        }
    }

    /**
     * Shared by success and failure: confirming the dialog always finishes the activity.
     */
    private void showResultDialog(String msg) {
        new AlertDialog2.DialogBuilder(context)
                .setMessage(msg)
                .setPositiveButton("朕已阅", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }


}
