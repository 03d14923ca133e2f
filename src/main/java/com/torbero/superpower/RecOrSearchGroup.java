/*
 * Shows a list of groups fetched from the server, at most ten at a time: a recommended set on
 * start, or the results for a typed keyword. onCreate triggers a recommendation load. loadGroups
 * builds a signed GET URL, and its async handler passes the returned JSON array to showGroups,
 * which fills allGroups, puts the first ten into displayedGroups and gives them to the adapter.
 * The change button calls showPage to rotate through allGroups in windows of ten. Item clicks read
 * displayedGroups, so it must mirror what the adapter shows. The search, clear, back and change
 * buttons share one click listener that dispatches on view id.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.GroupSearchAdapter;
import com.torbero.sp.base.BaseActivity;
import unnamed.LoadingDialog;
import com.torbero.sp.entity.GroupInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;

/**
 * 推荐或搜索社团的页面
 */
public class RecOrSearchGroup extends BaseActivity{


    private GroupSearchAdapter adapter;
    private Activity activity;
    private LoadingDialog loadingDialog;
    private ImageView clearButton,backButton;
    private ListView listView;
    private TextView changeButton,searchButton,noResultView;
    private EditText  searchInput;
    private InputMethodManager inputMethodManager;

    /**
     * allGroups holds every group from the last non-empty response; displayedGroups is the window
     * of up to ten given to the adapter, and list positions are mapped to groups through it.
     */
    private ArrayList<GroupInfo> allGroups,displayedGroups;
    //推荐还是搜索社团的标志
    private int recommendFlag=0,searchFlag=1;
    //换一换的index
    private int pageOffset=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rec_or_search_group);
        activity=this;
        // The dialog and the input method manager are created before initViews and the first load,
        // because loadGroups and the back button use them.
        loadingDialog=new LoadingDialog(activity,R.style.loading_dialog);
        inputMethodManager= (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        initViews();
        // Flag 0 requests recommendations, so the empty key is not sent on this path.
        loadGroups(recommendFlag, "");
    }

    /**
     * 初始化views
     */
    private void initViews(){
        clearButton= (ImageView) findViewById(R.id.v_cancel);
        backButton= (ImageView) findViewById(R.id.iv_back);
        changeButton= (TextView) findViewById(R.id.tv_change);
        searchInput= (EditText) findViewById(R.id.actv_search);
        searchButton= (TextView) findViewById(R.id.tv_search);
        noResultView= (TextView) findViewById(R.id.tv_no_result);
        backButton= (ImageView) findViewById(R.id.iv_back);
        listView= (ListView) findViewById(R.id.listView);
        // Item clicks go to itemClickListener, and all four buttons go to clickListener.
        adapter=new GroupSearchAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        searchButton.setOnClickListener(clickListener);
        changeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);


    }



    /**
     * 加载社团（推荐或是搜索）
     * @param flag 0：推荐：1：搜索
     * @param key 搜索的关键词
     */
    private void loadGroups(int flag,String key){
        // Without a data connection only a toast is shown and no request is sent, so the list
        // keeps its previous contents.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
        }else {
            // The dialog is dismissed in both the onSuccess and onFailure callbacks.
            loadingDialog.show();
            AsyncHttpClient httpClient=new AsyncHttpClient();
            StringBuilder sb = new StringBuilder();
            try {
                if (recommendFlag==flag){
                    sb.append(ApiUrls.RECOMMEND_GROUP_URL);
                }else if (searchFlag==flag){
                    sb.append(ApiUrls.SEARCH_URL);
                    // The search path appends the encoded keyword and type 1 as extra query
                    // parameters after the base search URL.
                    sb.append("&word=").append(UrlUtils.encodeParams(key));
                    sb.append("&type=").append(UrlUtils.encodeParams("1"));
                }
                // The sign is computed over the URL as built so far and then appended as the last
                // parameter, so every other parameter must be added before this call.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpClient.get(sb.toString(), new TextResponseHandler() {
                @Override
                public void onSuccess(String result) {
                   loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(result)){
                        try {
                            JSONObject resultJson=new JSONObject(result);
                            // Only a response whose flag is 1 updates the list; any other flag, an
                            // empty body or invalid JSON leaves the current list as it was.
                            if (1==resultJson.optInt("flag")){
                                showGroups(resultJson.optJSONArray("list"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    loadingDialog.dismiss();
                }
            });
        }
    }






    /**
     * Each array entry is parsed into a GroupInfo with the opt getters, so a missing string key
     * becomes an empty string and a missing member_num becomes 0, rather than throwing.
     */
    private void showGroups(JSONArray list){
        if (list!=null&&list.length()>0){
            noResultView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            changeButton.setVisibility(View.VISIBLE);
            List<GroupInfo> currGroups=new ArrayList<>();
            GroupInfo groupInfo;
            JSONObject groupInfoJson;
            int size=list.length();
            for (int i=0;i<size;i++){
                groupInfoJson=list.optJSONObject(i);
                groupInfo=new GroupInfo();
                groupInfo.setId(groupInfoJson.optString("id"));
                groupInfo.setLogo(groupInfoJson.optString("logo"));
                groupInfo.setName(groupInfoJson.optString("name"));
                groupInfo.setIntro(groupInfoJson.optString("intro"));
                groupInfo.setCreate_time(groupInfoJson.optString("create_time"));
                groupInfo.setMember_num(groupInfoJson.optInt("member_num"));
                groupInfo.setSupercript(groupInfoJson.optString("superscript"));
                currGroups.add(groupInfo);
            }
                    // allGroups is replaced as a whole, and displayedGroups gets a fresh copy of
                    // the first window so item clicks match the adapter.
                    allGroups= (ArrayList<GroupInfo>) currGroups;
                    displayedGroups=new ArrayList<>();
                // With 25 results, displayedGroups and the adapter get entries 0..9 and the change
                // button pages through the rest; with 7 results, all seven are shown.
                if (allGroups.size()<=10){
                    displayedGroups.addAll(allGroups);
                    adapter.setData(allGroups);
                }else {
                    displayedGroups.addAll(allGroups.subList(0,10));
                    adapter.setData(allGroups.subList(0,10));
                }
        }else {
            // An empty or missing array hides the list and the change button and shows the
            // no-result view.
            listView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            changeButton.setVisibility(View.GONE);
        }
    }


    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

             switch (v.getId()){
                 case R.id.iv_back:
                     // Back first dismisses the keyboard if the search field is the active input
                     // target; only a press without it closes the activity.
                     if (inputMethodManager.isActive(searchInput)){
                         inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
                         searchInput.clearFocus();
                     }else {
                         finish();
                     }
                 break;
                 case R.id.tv_search:
                     if (!NetworkUtils.dataConnected(activity)) {
                         ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
                     }else {
                         // The keyword is trimmed before the check and before it is sent, and
                         // blank input only shows a toast.
                         if (searchInput!=null&&!"".equals(searchInput.getText().toString().trim())){
                             loadGroups(searchFlag,searchInput.getText().toString().trim());
                         }else {
                             ToastUtils.makeText(activity, "请输入要搜索的社团名称！", Toast.LENGTH_LONG).show();
                         }
                     }
                     break;
                 case R.id.v_cancel:
                     searchInput.setText("");
                     break;
                 case R.id.tv_change:

                     // The current offset is shown first and then advanced by ten. Starting from
                     // 10, the first press shows offset 10 and leaves pageOffset at 20. The second
                     // press shows offset 20, but showPage first resets the field to 0, so it ends
                     // at 10 again. Presses therefore alternate between offsets 10 and 20.
                     showPage(pageOffset);
                     pageOffset+=10;
                     break;

             }

        }
    };







    /**
     * listView的点击监听事件
     */
    AdapterView.OnItemClickListener itemClickListener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are looked up in displayedGroups, not allGroups, because the list shows
            // only the current window; out-of-range positions and null entries are ignored.
            if (displayedGroups!=null&&displayedGroups.size()!=0){
                if (position>=0&&position<displayedGroups.size()){
                    GroupInfo info=displayedGroups.get(position);
                    if(info!=null) {
                        Intent intent = new Intent();
                        intent.setClass(activity, OtherGroupPageActivity2.class);
                        // The opened activity receives the group id under the key group_id.
                        intent.putExtra("group_id", info.getId());
                        startActivity(intent);
                    }
                }
            }
        }
    };


    /**
     * Builds a window of ten groups that starts at currOffset and wraps past the end of allGroups
     * back to index 0.
     */
    private void showPage(int currOffset){
        if (allGroups!=null&&allGroups.size()!=0){
            // Ten or fewer groups all fit on the first page, so there is nothing to rotate to.
            if (allGroups.size()<=10){
                ToastUtils.makeText(activity,"没有更多了！",Toast.LENGTH_LONG).show();
            }else {
                // This check reads the field, not currOffset, so a reset affects only the offset
                // used on the following press.
                if (pageOffset>=14){
                    pageOffset=0;
                }
                List<GroupInfo> list=new ArrayList<GroupInfo>();
                int size=allGroups.size();
                for (int i=currOffset;i<currOffset+10;i++){
                    if (i>=size){
                        // 超出末尾时从头循环取
                        int y=i/size;
                        list.add(allGroups.get(i-size*y));
                    }else {
                        list.add(allGroups.get(i));
                    }
                }
                // The window replaces displayedGroups, so clicks resolve against the same list the
                // adapter shows.
                displayedGroups=(ArrayList<GroupInfo>)list;
                adapter.setData(list);
            }
        }else {
            ToastUtils.makeText(activity,"暂无搜索结果！",Toast.LENGTH_LONG).show();
        }
    }



}
