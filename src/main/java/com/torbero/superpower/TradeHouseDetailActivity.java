/*
 * Shows the details of one trade-house item passed in by the launching screen and lets the user
 * redeem it. onCreate reads the item from the intent, initViews looks up the views and wires the
 * two buttons, and bindData fills them in. The commit button checks whether the item is affordable
 * and whether the user is the owner, then acts on the item's type. Type 3 redeems directly through
 * requestExchange; types 1, 2 and 4 open another screen.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.TradeHouse;

import org.json.JSONObject;

import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import unnamed.ApiUrls;
import unnamed.NetworkHelper;
import unnamed.JsonApiCallback;
import unnamed.ImageLoader;
import unnamed.ToastUtils;

public class TradeHouseDetailActivity extends BaseActivity {
    /**
     * Alias of this, so the anonymous listeners and callbacks can pass the activity as a Context.
     */
    private Activity activity;

    private TextView titleView;
    private TextView bottomTitleView;
    private TextView contentView;
    private TextView moneyView;
    private TextView costView;
    private TextView commitView;
    private ImageView itemImage;

    /**
     * Read once in onCreate; both bindData and the commit handler depend on it being present.
     */
    private TradeHouse tradeHouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;

        setContentView(R.layout.activity_trade_house_detail);

        // The launching intent must carry a serializable TradeHouse under "item_data". The
        // "is_owner", "have_address" and address extras are read later from the same intent.
        this.tradeHouse = (TradeHouse) this.getIntent().getSerializableExtra("item_data");

        // The views must be found before bindData writes into them, so these two calls cannot be
        // swapped.
        initViews();
        bindData();
    }

    private void initViews() {
        this.contentView = ((TextView) findViewById(R.id.content));
        this.moneyView = ((TextView) findViewById(R.id.my_money));
        this.costView = ((TextView) findViewById(R.id.cost));

        this.titleView = ((TextView) findViewById(R.id.tv_title));
        this.bottomTitleView = ((TextView) findViewById(R.id.bottom_title));
        this.itemImage = ((ImageView) findViewById(R.id.item_image));
        this.commitView = ((TextView) findViewById(R.id.commit));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the non-owner notice has been acknowledged, the button just closes the page
                if(commitView.getText().toString().equals("朕已阅")) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    // The affordability check runs before the owner check. An unaffordable item
                    // therefore shows the balance toast even to a non-owner, and the label never
                    // changes.
                    if(!tradeHouse.isCanPay()) {
                        ToastUtils.makeText(activity, "余额不足", 0).show();
                    } else {
                        if (!TradeHouseDetailActivity.this.getIntent().getBooleanExtra("is_owner", false)) {
                            // A non-owner gets the toast and the relabelled button. Their second
                            // tap matches the label check above and closes the page, so a
                            // non-owner never reaches the type switch.
                            ToastUtils.makeText(activity, "只有社长拥有交易屋兑换权限哦~快去召唤社长!", 0).show();
                            commitView.setText("朕已阅");
                        } else {
                            // Types 1, 2 and 4 open another screen, and type 3 calls the server.
                            // Any other type value does nothing, and the button stays as it was.
                            switch (tradeHouse.getType()) {
                                case 2:
                                    intent.setClass(activity, ReceiverEditActivity.class);
                                    // The item is both the welfare claimed and the thing posted: the confirm
                                    // screen sends it as id and show_id.
                                    intent.putExtra("welfare_id", tradeHouse.getId());
                                    intent.putExtra("id", tradeHouse.getId());
                                    intent.putExtra("title", tradeHouse.getName());
                                    // The address extras are copied from this activity's own
                                    // intent only when it says an address exists. Otherwise the
                                    // receiver screen is only told there is none.
                                    if (TradeHouseDetailActivity.this.getIntent().getBooleanExtra("have_address", false)) {
                                        intent.putExtra("have_address", true);
                                        intent.putExtra("name", TradeHouseDetailActivity.this.getIntent().getStringExtra("name"));
                                        intent.putExtra("mobile", TradeHouseDetailActivity.this.getIntent().getStringExtra("mobile"));
                                        intent.putExtra("address", TradeHouseDetailActivity.this.getIntent().getStringExtra("address"));
                                        intent.putExtra("province", TradeHouseDetailActivity.this.getIntent().getStringExtra("province"));
                                        intent.putExtra("city", TradeHouseDetailActivity.this.getIntent().getStringExtra("city"));
                                    } else {
                                        intent.putExtra("have_address", false);
                                    }
                                    intent.putExtra("pic", tradeHouse.getPic());
                                    startActivity(intent);
                                    break;
                                case 3:
                                    requestExchange();
                                    break;
                                case 4:
                                    intent.setClass(activity, WebPageActivity.class);
                                    intent.putExtra("url", tradeHouse.getUrl());
                                    startActivity(intent);
                                    break;
                                case 1:
                                    intent.setClass(activity, CoslistActivity.class);
                                    intent.putExtra("welfare_id", tradeHouse.getId());
                                    intent.putExtra("item_title", tradeHouse.getName());
                                    startActivity(intent);
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    private void bindData() {
        // The top title is a fixed label, while the item's own title goes into the bottom title
        // view.
        this.titleView.setText("物品兑换");
        this.bottomTitleView.setText(tradeHouse.getTitle());
        this.contentView.setText(tradeHouse.getContent());
        this.moneyView.setText(tradeHouse.getMy_money());
        this.costView.setText(tradeHouse.getPrice());
        ImageLoader.showWithCenterCrop(activity, tradeHouse.getPic(), itemImage);
    }

    private void requestExchange() {
        // Without a data connection nothing is sent and no dialog is shown; only a long toast
        // appears.
        if (!NetworkUtils.dataConnected(activity)) {
            if (activity != null) {
                ToastUtils.makeText(activity, R.string.no_network, 1).show();
            }
        } else {
            StringBuilder sb = new StringBuilder();
            // The id is appended with "&", so the base URL constant must already contain a query
            // string. For example, a base ending in "?a=b" with id 7 becomes "...?a=b&id=7", after
            // the id is encoded.
            sb.append(ApiUrls.TRADE_HOUSE_EXCHANGE);
            sb.append("&id=").append(UrlUtils.encodeParams(tradeHouse.getId()));

            // The progress dialog opened here is closed in onFinished rather than in the success
            // or failure branches.
            showDialog(activity);

            NetworkHelper.get(this, sb, new JsonApiCallback() {
                @Override
                public void onSuccessed(JSONObject result, String msg) {
                    ToastUtils.makeText(activity, msg, 0).show();
                    // Success reports RESULT_OK to the caller and closes this page. A caller that
                    // started it for a result can then refresh its data.
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(String msg) {
                    // On failure the server message is shown and the page stays open, so the user
                    // can tap the button again.
                    ToastUtils.showShortToast(activity, msg);
                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                }
            });
        }

    }
}
