/*
 * Provides a search results screen that subclasses fill in through a search type, an adapter and a
 * result renderer. The fragment keeps one root view across view recreations and wires up both the
 * result list and a recommend-word list that is shown inside the empty layout. search builds a
 * signed GET URL from the keyword and type and sends it over the network. On a response with a
 * non-empty "list", it hands the results to the subclass and saves the keyword through the host
 * activity. Otherwise it hides the results and clears the recommend words.
 */
package com.torbero.sp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.base.BaseSearchActivity;
import com.torbero.sp.views.EmptyLayout;
import com.torbero.superpower.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.RecommendWordAdapter;
import com.loopj.android.http.RequestParams;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;

/**
 * 搜索页面，显示搜索结果。
 */
public abstract class BaseSearchFragment2 extends BaseFragment implements AdapterView.OnItemClickListener {

    protected BaseSearchActivity searchActivity;
    protected BaseAdapter adapter;
    protected ListView listView; //搜索到的结果
    protected List<String> recommendWords = new ArrayList<String>(); //推荐词列表
    protected RecommendWordAdapter recommendAdapter;
    protected EmptyLayout emptyLayout;/**搜索结果为空时显示***/

    private LoadingDialog loadingDialog;
    private String searchType;
    private SharedPreferences historyPrefs;
    private ListView recommendListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseSearchActivity, or this cast throws ClassCastException.
        searchActivity = (BaseSearchActivity) getActivity();
        // Uses the same "search" preferences file as BaseSearchFragment.
        historyPrefs = searchActivity.getSharedPreferences("search", Context.MODE_PRIVATE);
    }

    private View rootView;
    protected int getLayoutId(){
        return  R.layout.fragment_search_base;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once. On later calls the cached view is detached from its old
        // parent, because a view cannot be added to a second parent while it is still attached.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews(rootView);
            // The type is read once, on first inflation. If it is empty, search does nothing.
            searchType = getSearchType();// 子类重写该方法，进行搜索类型的设置
        }else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent!=null){
                parent.removeView(rootView);
            }
        }
        return rootView;
    }



    private void initViews(View view) {
        loadingDialog = new LoadingDialog(searchActivity);

        listView = (ListView) view.findViewById(R.id.lv_result);
        listView.setOnItemClickListener(this);
        // An adapter kept from an earlier view is reused, so results survive when the view is
        // rebuilt.
        if(adapter!=null){
            listView.setAdapter(adapter);
        }else{
            adapter = createAdapter();
            listView.setAdapter(adapter);
        }

        recommendListView = (ListView) View.inflate(searchActivity,R.layout.view_search_recommend_word_list, null);
        /**设置recommend 为空时显示的视图***/
        emptyLayout = (EmptyLayout) view.findViewById(R.id.lay_empty);
        // Hands the recommend list to the empty layout so that it can display the list there.
        emptyLayout.setCostomView(recommendListView);
        recommendAdapter = new RecommendWordAdapter(searchActivity, recommendWords);
        recommendListView.setAdapter(recommendAdapter);

        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from the shared recommendWords list, which is the same list the adapter
                // shows, so positions match.
                String searchWord = recommendWords.get(i);
                if (!TextUtils.isEmpty(searchWord)) {
                    search(searchWord);
                    searchActivity.setSearchWord(searchWord);
                }
            }
        });

    }


    /**
     * 推荐词列表
     *
     * @param recommendWords
     */
    protected void showRecommendWords2(List<String> recommendWords) {
        // Guards against being passed this.recommendWords itself. Without the check, clear() would
        // empty that list before addAll, leaving nothing to copy.
        if (recommendWords != this.recommendWords) {
            this.recommendWords.clear();
            this.recommendWords.addAll(recommendWords);
        }
        recommendAdapter.notifyDataSetChanged();
    }

    /**
     * 进行查询，并显示搜索结果
     *
     * @param key
     */
    protected void search(final String key) {
        if (!NetworkUtils.dataConnected(searchActivity)) {
            ToastUtils.showShortToast(searchActivity, R.string.no_network);
        } else if (!TextUtils.isEmpty(searchType) && !TextUtils.isEmpty(key)) {
            loadingDialog.show();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            // 构造带签名的请求地址
            StringBuilder sb = new StringBuilder();
            try {
                sb.append(ApiUrls.searchUrl);
                sb.append(UrlUtils.getSensorData(searchActivity));
                sb.append("&word=").append(UrlUtils.encodeParams(key));
                sb.append("&type=").append(UrlUtils.encodeParams(searchType));
                sb.append("&new=").append("1");
                // The signature is computed over the full URL without the sign parameter, and sign
                // is then appended last.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(sign);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            client.get(sb.toString(), new TextResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Results are used only when "flag" is 1 and "list" is a non-empty
                            // array. Any other case falls through to the empty-state handling
                            // below.
                            if (1 == jsonObject.optInt("flag")) {
                                JSONArray array = jsonObject.optJSONArray("list");
                                if(array!=null&&array.length()>0){
                                    showSearchResult(array);
                                    emptyLayout.setState(0);
                                    listView.setVisibility(View.VISIBLE);
                                    recommendWords.clear();
                                    recommendAdapter.notifyDataSetChanged();
                                    // The keyword is saved to history only after a search that
                                    // returned results.
                                    searchActivity.savaWord(key);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached for an empty body, a flag other than 1, a missing or empty list, or
                    // a JSON parse exception.
                    emptyLayout.setState(2);
                    listView.setVisibility(View.GONE);
                    recommendWords.clear();
                    recommendAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    // A failed request only closes the dialog and leaves the previous results and
                    // views as they were.
                    loadingDialog.dismiss();
                }
            });

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 显示搜索结果
     */
    protected abstract void showSearchResult(JSONArray jsonArray);

    protected abstract String getSearchType();

    protected abstract BaseAdapter createAdapter();

}
