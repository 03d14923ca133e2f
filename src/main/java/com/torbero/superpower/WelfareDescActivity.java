/*
 * Shows a vertical list of usage descriptions, fetched once from ApiUrls.WELFARE_DESC. Each row
 * shows a title with a small icon, a large picture, an explanation and an optional warning note,
 * and the last row gets extra space below it. A failed request shows nothing; only the progress
 * dialog is closed.
 */
package com.torbero.superpower;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.WelfareDesc;

import java.util.List;

import org.json.JSONObject;

import unnamed.EntityParser;
import unnamed.HeaderFooterRecyclerAdapter;
import unnamed.ImageLoader2;
import unnamed.JsonApiCallback;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;
import unnamed.ApiUrls;
import com.google.gson.reflect.TypeToken;
import unnamed.ViewHolder;

public class WelfareDescActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private HeaderFooterRecyclerAdapter<WelfareDesc> descAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_desc);
        initViews();
        loadDescriptions();
    }

    private void initViews() {
        setTitle("食用说明");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // 40 dp of space added below the last row.
        final int bottomMargin = ScreenUtils.dip2px(this, 40);
        descAdapter=new HeaderFooterRecyclerAdapter<WelfareDesc>(this, R.layout.item_walfare_desc) {
            @Override
            protected void convert(ViewHolder holder, WelfareDesc data, int position) {
                TextView titleView=holder.getTextView(R.id.title);
                titleView.setText(data.getTitle());
                ImageLoader2.showAsBitmapWithCenterCrop(context,
                        data.getSmall_icon(), holder.getImageView(R.id.titleIcon));
                ImageLoader2.showAsBitmapWithCenterCrop(context,
                        data.getBig_icon(), holder.getImageView(R.id.pic));
                holder.getTextView(R.id.desc).setText(data.getExplain());
                TextView noteView=holder.getTextView(R.id.note);
                // An empty or null warning hides the note with INVISIBLE, so the row still keeps
                // the note's space.
                if(TextUtils.isEmpty(data.getWarn())){
                    noteView.setVisibility(View.INVISIBLE);
                }else{
                    noteView.setVisibility(View.VISIBLE);
                    noteView.setText("注:"+data.getWarn());
                }
                RecyclerView.LayoutParams layoutParams= (RecyclerView.LayoutParams) holder.getView(R.id.layout_item).getLayoutParams();
                // The margin is set on every bind, not only for the last row, because a recycled
                // row may still carry the margin from an earlier last position.
                if(position==datas.size()-1){
                    layoutParams.bottomMargin=bottomMargin;
                }else{
                    layoutParams.bottomMargin=0;
                }
            }
        };
        recyclerView.setAdapter(descAdapter);
    }

    private void loadDescriptions() {
        if(!NetworkUtils.dataConnected(this)){
            ToastUtils.showShortToast(this,R.string.no_network);
        }else{
            showDialog(this);
            StringBuilder apiUrl=new StringBuilder();
            apiUrl.append(ApiUrls.WELFARE_DESC);
            NetworkHelper.get(this, apiUrl, new JsonApiCallback() {
                @Override
                public void onSuccessed(JSONObject result, String msg) {
                    // The list arrives as a JSON string under "list" and is turned into
                    // WelfareDesc objects through the Gson type token.
                    List<WelfareDesc> list= EntityParser.parseSimpleList(result.optString("list"),new TypeToken<List<WelfareDesc>>(){}.getType());
                    descAdapter.setDatas(list);
                }

                @Override
                public void onFailed(String msg) {

                }

                @Override
                public void onFinished() {
                    dissMissDialog();
                }
            });
        }

    }
}
