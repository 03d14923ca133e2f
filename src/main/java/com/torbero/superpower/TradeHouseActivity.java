/*
 * Loads the trade-house item list with one signed GET request and shows it in a three-column grid
 * under a header that shows the user's money. The response also sets public static flags and
 * address fields (owner flag, shipping address) that stay in memory after this screen closes. The
 * header text opens ExchangeHistoryActivity, and back finishes the screen.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.TradeHouse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import unnamed.TradeHouseAdapter;
import unnamed.ApiUrls;
import unnamed.EmptyApiCallback;
import unnamed.NetworkHelper;
import unnamed.ToastUtils;

/**
 * 交易屋界面
 */
public class TradeHouseActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView optView;
    private TextView titleView;
    private TextView optionView;
    private TradeHouseAdapter tradeAdapter;
    private List<TradeHouse> tradeHouses;
    private TradeHouseActivity activity;
    private View headerView;
    private TextView scoreView;
    /**
     * Static state shared with other screens. It is rewritten from each parsed response, and
     * hasAddress is reset to false when a response carries no address.
     */
    public static boolean hasAddress=false;   // 是否填写收货地址
    public static String addressName;
    public static String addressMobile;
    public static String addressDetail;
    public static String addressProvince;
    public static String addressCity;
    /**
     * Taken from each parsed response's "is_owner"; a missing value reads as false.
     */
    public static boolean isOwner=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_trade_house);
        initViews();
        // Order matters: initViews creates tradeAdapter, initHeader adds the header and only then
        // sets the adapter, and loadData fills it.
        initHeader();
        loadData();
    }

    private void initViews(){
        optionView = (TextView)findViewById(R.id.tv_opt);
        optionView.setVisibility(View.VISIBLE);
        optionView.setText("交易记录");
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(activity, ExchangeHistoryActivity.class);
                startActivity(intent);
            }
        });
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText("交易屋");
        optView = (TextView)findViewById(R.id.tv_opt);
        optView.setText("交易记录");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tradeHouses = new ArrayList<>();
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        tradeAdapter = new TradeHouseAdapter(activity);
        // This second call replaces the linear manager set above, so the list is laid out as a
        // three-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
    }

    private void initHeader() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_trade_house, null);
        scoreView = (TextView) headerView.findViewById(R.id.score);
        tradeAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(tradeAdapter);
    }

    private void loadData(){
        requestTrades();
    }

    private void requestTrades() {
        // Without a data connection only a toast is shown and no request is made.
        if(!NetworkUtils.dataConnected(activity)){
            ToastUtils.showShortToast(activity, R.string.no_network);
        }else{
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.TRADE_HOUSE_LIST);
            sb.append(UrlUtils.getSensorData(activity));
            sb.append("&Luid="+ SuperPowerApplication.currentUser.getuId());
            try {
                // The sign covers the full URL built so far; if encoding fails the request goes
                // out without it.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {
                @Override
                public void onSuccessed(int flag, String msg, JSONObject result) {
                    // Only flag 1 is parsed, and parseTrades also requires the result's own "flag"
                    // field to read as "1".
                    if (1 == flag) {
                        parseTrades(result);
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private void parseTrades(JSONObject result) {
        if ("1".equals(result.optString("flag"))) {
            JSONArray tradeArr = result.optJSONArray("list");
            // An entry missing any required key throws JSONException and is skipped alone; the
            // other entries are still added. Every item gets the top-level "money" as its
            // my_money, and can_pay defaults to false.
            for (int i=0;i<tradeArr.length();i++){
                try {
                    JSONObject jsonObject = tradeArr.getJSONObject(i);
                    TradeHouse tradeHouse = new TradeHouse();
                    tradeHouse.setId(jsonObject.getString("id"));
                    tradeHouse.setUrl(jsonObject.getString("url"));
                    tradeHouse.setContent(jsonObject.getString("content"));
                    tradeHouse.setName(jsonObject.getString("name"));
                    tradeHouse.setTitle(jsonObject.getString("title"));
                    tradeHouse.setPrice(jsonObject.getString("price"));
                    tradeHouse.setPic(jsonObject.getString("pic"));
                    tradeHouse.setType(jsonObject.getInt("type"));
                    tradeHouse.setMy_money(result.getString("money"));
                    tradeHouse.setCanPay(jsonObject.optBoolean("can_pay"));
                    tradeHouses.add(tradeHouse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject addressObject = result.optJSONObject("address");
            isOwner = result.optBoolean("is_owner");
            // Items are appended to tradeHouses, which is not cleared here, so each parsed
            // response adds to the existing list.
            tradeAdapter.setDatas(tradeHouses);
            // The header shows "money" as text, or an empty string when the key is missing.
            scoreView.setText(result.optString("money"));
            // Without an "address" object, the static address fields are cleared.
            if(addressObject!=null){
                hasAddress=true;
                addressName = addressObject.optString("name");
                addressMobile = addressObject.optString("mobile");
                addressDetail = addressObject.optString("address");
                addressProvince  = addressObject.optString("province");
                addressCity = addressObject.optString("city");
            }else{
                hasAddress=false;
                addressName = null;
                addressMobile = null;
                addressDetail = null;
                addressProvince = null;
                addressCity = null;
            }
        }
    }
}
