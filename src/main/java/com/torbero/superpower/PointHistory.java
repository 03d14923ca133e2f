/*
 * Fetches one group's point history and fills three views from the reply: a radar of five scores,
 * a weekly line chart and a list of daily entries. loadData builds a signed GET URL. On a reply
 * whose flag is 1 it calls showPoints, showWeekChart and showDayList in turn; any other flag shows
 * the server's message and closes the screen.
 */
package com.torbero.superpower;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.MyPoint;
import com.torbero.sp.entity.RecentData;
import com.torbero.sp.views.LineChartView;
import com.torbero.sp.views.MyPointView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.EmptyApiCallback;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;

public class PointHistory extends BaseActivity {
    private LineChartView lineChart;
    private LinearLayout dayList;
    private MyPointView myPointView;
    private ImageView blankView;
    private Context context;
    /**
     * Five values, each the server's integer divided by 100, in the same index order as labels.
     */
    private float[] scores = new float[5];//从后台接收的数据
    private String[] labels = new String[]{"召唤","外交","声誉","输出","防御"};
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_history);
        context = this;
        groupId = getIntent().getStringExtra("group_id");
        initViews();
        loadData();//请求数据
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void initViews() {
        blankView = (ImageView) findViewById(R.id.data_blank);
        lineChart = (LineChartView) findViewById(R.id.recent_chart);
        dayList = (LinearLayout) findViewById(R.id.layout_bottom);
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });//返回键
    }

    /**
     * Nothing is requested without a connection. The URL carries sensor data, the group id and,
     * when a user is signed in, their uid. The sign is computed over the URL built so far and
     * appended last; if encoding fails, the request is sent without it.
     */
    private void loadData(){
        if(!NetworkUtils.dataConnected(context)) {
            ToastUtils.showShortToast(context, R.string.no_network);
            return ;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.pointHistoryUrl);
        sb.append(UrlUtils.getSensorData(context));
        sb.append("&group_id=").append(UrlUtils.encodeParams(groupId));
        if(SuperPowerApplication.currentUser != null) {
            sb.append("&Luid=").append(UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        }
        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(UrlUtils.encodeParams(sign));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {

            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                // The flag field inside the reply decides success, apart from the callback's own
                // flag argument.
                if(1 == result.optInt("flag")){
                    //设置顶部雷达图
                    myPointView = (MyPointView) findViewById(R.id.my_point_view);
                    showPoints(result.optJSONObject("data"));
                    //设置最近周线图
                    showWeekChart(result.optJSONArray("history_week"),result.optInt("min"),result.optInt("max"));
                    //设置底部历史统计列表
                    showDayList(result.optJSONArray("history_day"));

                } else {
                    ToastUtils.makeText(context, result.optString("msg"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showPoints(JSONObject jsonObject){
        // Scales each integer down to a fraction; for example, 85 becomes 0.85.
        scores[0] = jsonObject.optInt("summon")/100f;
        scores[1] = jsonObject.optInt("diplomacy")/100f;
        scores[2] = jsonObject.optInt("reputation")/100f;
        scores[3] = jsonObject.optInt("output")/100f;
        scores[4] = jsonObject.optInt("defense")/100f;
        //MyPoint 数据准备
        List<MyPoint> pointList = new ArrayList<MyPoint>();
        for(int i=0;i<scores.length;i++){
            MyPoint myPoint = new MyPoint();
            myPoint.setName(labels[i]);
            // Every point gets the same total string, alongside its own label and scaled score.
            myPoint.setScore(jsonObject.optString("total"));
            myPoint.setPoint(scores[i]);
            pointList.add(myPoint);
        }
        myPointView.setMyPoint(pointList);
    }

    private void showWeekChart(JSONArray jsonArray,int min,int max){
        // An empty week list hides the chart and shows the blank image instead.
        if(0 == jsonArray.length()){
            lineChart.setVisibility(View.GONE);
            blankView.setVisibility(View.VISIBLE);
            return ;
        }
        List<RecentData> recentDatas = new ArrayList<RecentData>();
        for(int i=0;i<jsonArray.length();i++){
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                RecentData recentData = new RecentData();
                recentData.setValue(jsonObject.optInt("point"));
                recentData.setWeek(jsonObject.optString("day"));
                recentDatas.add(recentData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Called once per entry with the list built so far, so the last call passes every
            // entry parsed. An entry that fails to parse is skipped.
            lineChart.setLineData(recentDatas,min,max);
        }
    }

    private void showDayList(final JSONArray jsonArray) {
        // Inflates one row per entry and appends it, so the rows are added after any already in
        // the layout. The score text is given a fixed prefix.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                View view = LayoutInflater.from(context).inflate(R.layout.item_history_day, null);
                TextView item_date= (TextView)view.findViewById(R.id.item_date);
                TextView item_score= (TextView)view.findViewById(R.id.item_score);
                TextView item_reason= (TextView)view.findViewById(R.id.item_reason);

                item_date.setText(jsonObject.optString("day"));
                item_score.setText("社团积分 "+jsonObject.optString("score"));
                item_reason.setText(jsonObject.optString("reason"));
                dayList.addView(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
