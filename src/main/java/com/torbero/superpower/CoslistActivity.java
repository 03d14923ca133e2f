/*
 * Fetches the items of one welfare id and lists them; each row that is not expired has an apply
 * button that opens ReceiverEditActivity. That screen gets the row's details plus the saved
 * address when the server returned one. When it reports RESULT_OK, this activity passes RESULT_OK
 * back to its own caller and closes. Server fields are stored in Item setters under other names
 * ("time" as content, "address" as intro, "over_time" as the like flag), and the adapter reads
 * them back the same way.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.Item;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.DividerSpacingDecoration;
import unnamed.EmptyApiCallback;
import unnamed.HeaderFooterRecyclerAdapter;
import unnamed.ImageLoader2;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewHolder;

public class CoslistActivity extends BaseActivity {

    RecyclerView recyclerView;
    /**
     * Reference to this activity for use inside the anonymous and inner classes.
     */
    private CoslistActivity activity;


    private List<Item> items;
    private ItemAdapter itemAdapter;
    /**
     * Set from the response; the address fields below are filled only when it is true.
     */
    private boolean haveAddress = false;

    private String addressName;
    private String addressMobile;
    private String addressDetail;
    private String addressProvince;
    private String addressCity;
    private String welfareId = "";
    /**
     * Links the apply launch to its result in onActivityResult.
     */
    private static final int REQUEST_CODE_RECEIVER = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coslist);
        activity = this;

        welfareId = getIntent().getStringExtra("welfare_id");

        initBackButton();
        initRecyclerView();
        loadItems();

    }

    private void initBackButton(){
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRecyclerView(){
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager firstLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(firstLayoutManager);
        recyclerView.addItemDecoration(
                new DividerSpacingDecoration(
                        activity,
                        1, 6));
        itemAdapter = new ItemAdapter(activity);
        recyclerView.setAdapter(itemAdapter);
    }

    /**
     * With no network a toast is shown and it returns before the dialog opens. Luid is added only
     * for a logged-in user, and the sign is computed over the complete URL built so far.
     */
    private void loadItems(){
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, R.string.no_network);
            return;
        }
        showDialog(activity);
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.COS_LIST_URL);
        if (null != SuperPowerApplication.currentUser) {
            sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
        }
        // The welfare is sent as "id", as the receiver confirmation sends it.
        sb.append("&id=").append(welfareId);
        sb.append(UrlUtils.getSensorData(activity));
        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only flag 1 parses the result; any other flag or a failure leaves the list empty.
        // onFinished closes the dialog.
        NetworkHelper.get(activity, sb.toString(), new EmptyApiCallback() {
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                if (1 == flag){
                    parseItems(result);
                }
            }

            @Override
            public void onFailed(Object object) {
                // Do nothing
            }

            @Override
            public void onFinished() {
                dissMissDialog();
            }
        });
    }

    /**
     * A new list replaces the adapter data each time. A row whose getJSONObject fails is logged
     * and skipped, and the rows around it are still shown.
     */
    private void parseItems(JSONObject result){
        items = new ArrayList<Item>();
        JSONArray jsonArray = result.optJSONArray("list");
        for (int i = 0;i<jsonArray.length();i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Item item = new Item();
                item.setId(jsonObject.optString("id"));
                item.setName(jsonObject.optString("title"));
                item.setPic(jsonObject.optString("pic"));
                item.setContent(jsonObject.optString("time"));
                item.setIntro(jsonObject.optString("address"));
                item.setIs_like(jsonObject.optBoolean("over_time"));
                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        itemAdapter.setDatas(items);
        // The address block is read only when "have_address" is true, so the fields keep their
        // previous values otherwise.
        haveAddress =  result.optBoolean("have_address");
        if (haveAddress){
            JSONObject addressObject = result.optJSONObject("address");
            addressName = addressObject.optString("name");
            addressMobile = addressObject.optString("mobile");
            addressDetail = addressObject.optString("address");
            addressProvince = addressObject.optString("province");
            addressCity = addressObject.optString("city");
        }
    }

    /**
     * Only an OK result from the receiver screen is passed on and closes this list; a cancel keeps
     * it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_RECEIVER:
                if (resultCode == RESULT_OK){//领取成功
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds each Item to the item_manzhan row layout.
     */
    class ItemAdapter extends HeaderFooterRecyclerAdapter<Item> {

        public ItemAdapter(Activity context) {
            super(context, R.layout.item_manzhan);
        }

        @Override
        protected void convert(ViewHolder holder, final Item data, int position) {
            holder.getTextView(R.id.title).setText(data.getName());
            holder.getTextView(R.id.position).setText(data.getIntro());
            holder.getTextView(R.id.time).setText(data.getContent());
            ImageLoader2.showWithCenterCropNoPlaceHolder(activity,data.getPic(),holder.getImageView(R.id.pic));
            // is_like holds the "over_time" value: expired rows get the gray frame, lose the apply
            // button and show the expire mark. Both branches set all three views, so a recycled
            // row never keeps the previous row's state.
            if(data.is_like()){
                holder.getLinearLayout(R.id.layout_item).setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_gray));
                holder.getTextView(R.id.apply).setVisibility(View.GONE);
                holder.getImageView(R.id.expire).setVisibility(View.VISIBLE);
            }else{
                holder.getLinearLayout(R.id.layout_item).setBackgroundDrawable(getResources().getDrawable(R.drawable.kuang_white));
                holder.getTextView(R.id.apply).setVisibility(View.VISIBLE);
                holder.getImageView(R.id.expire).setVisibility(View.GONE);
            }
            // The listener is replaced on every bind and captures the final data, so a click
            // always acts on the row bound last.
            holder.getTextView(R.id.apply). setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setClass(activity, ReceiverEditActivity.class);
                    intent.putExtra("id", data.getId());
                    intent.putExtra("welfare_id", welfareId);
                    intent.putExtra("title", data.getName());
                    intent.putExtra("location", data.getIntro());
                    intent.putExtra("time", data.getContent());
                    intent.putExtra("pic", data.getPic());
                    // Address extras go along only when the server returned one; otherwise only
                    // have_address false is sent.
                    if (haveAddress) {
                        intent.putExtra("have_address", true);
                        intent.putExtra("name", addressName);
                        intent.putExtra("mobile", addressMobile);
                        intent.putExtra("address", addressDetail);
                        intent.putExtra("province", addressProvince);
                        intent.putExtra("city", addressCity);
                    } else {
                        intent.putExtra("have_address", false);
                    }
                    startActivityForResult(intent, REQUEST_CODE_RECEIVER);

                }
            });
        }
    }
}
