/*
 * Loads a ranked list of groups from the server and shows it in a list. The view is inflated once
 * and reused; `onAttach` stores the host activity, and `onActivityCreated` reads the "type"
 * argument and calls `requestData`. That builds a signed GET URL with history=1, and
 * `process_http_data` turns the JSON reply into `HomePageGroup` items for the adapter. The loading
 * dialog opened in `initView` is closed when the request finishes or when there is no connection.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.HomePageGroup;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.TextResponseHandler;
import unnamed.WeekRankAdapter;
import unnamed.ApiUrls;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;

public class LastWeekRankFragment extends BaseFragment {
    public String rankFlag = "0";
    private View contentView;
    private Activity activity;
    private ListView listView;
    private LoadingDialog loadingDialog;
    private WeekRankAdapter adapter;
    private List<HomePageGroup> groups;
    /**
     * Replaced by the "type" argument in `onActivityCreated` before any request is built, so this
     * default is never sent.
     */
    private String type = "1";
    /**
     * Set from the "desc" field of the latest successful reply and copied into every group of that
     * reply.
     */
    private String description = "加油鼓励";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. On reuse it is first detached from its
        // old parent, because a view with a parent cannot be added to another container.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_current_week,null);
            initView();
        }else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // `getArguments()` must be non-null, so the fragment has to be created with a `Bundle`
        // holding "type".
        type = getArguments().getString("type");
        requestData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // `onAttach` runs before `onCreateView`, so this activity is already set when `initView`
        // builds the dialog and the adapter.
        this.activity = activity;
    }

    private void initView() {
        loadingDialog = new LoadingDialog(activity);
        // Shown only on first inflation; `onFinish` or the no-network branch of `requestData`
        // dismisses it.
        loadingDialog.show();
        listView = (ListView) contentView.findViewById(R.id.list_week_rank);
        adapter = new WeekRankAdapter(activity);
        listView.setAdapter(adapter);
    }

    private void requestData() {
        // Without a host activity no request is made and the dialog stays as it is.
        if (activity != null) {
            // Created once and reused by every request; `process_http_data` clears it before
            // refilling.
            if (groups == null) {
                groups = new ArrayList<>();
            }
            if (NetworkUtils.dataConnected(activity)) {
                AsyncHttpClient http_client = new AsyncHttpClient(); // 初始化http请求对象
                StringBuilder sb = new StringBuilder(); // 声明要访问的url
                sb.append(ApiUrls.GROUP_WEEK_RANK); // 接口地址
                if (SuperPowerApplication.currentUser != null) {
                    // The Luid parameter is added only for a logged-in user.
                    sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId()); // 当前用户ID
                }
                sb.append(UrlUtils.getSensorData(activity));
                sb.append("&history=").append("1");
                sb.append("&type=").append(UrlUtils.encodeParams(type));
                try {
                    // The sign is computed over the whole URL built so far and appended last, so a
                    // parameter added after this point would not be covered. If encoding fails,
                    // the request is sent without a sign.
                    String sign = UrlUtils.processEncodeUrl(sb.toString()); // 对url进行签名
                    sb.append("&sign=").append(sign);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } // sign生成
                http_client.get(sb.toString(), new TextResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {

                        // A null or empty body is ignored. The dialog is still closed in
                        // `onFinish`, which runs after success or failure.
                        if (arg0 != null&&!arg0.equals("")) {
                            try {
                                // 生成json数据 并对第一层数据做处理
                                JSONObject json_obj = new JSONObject(arg0);
                                process_http_data(json_obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadingDialog.dismiss();

                    }
                });
            } else {
                loadingDialog.dismiss();
                ToastUtils.makeText(SuperPowerApplication.getInstance(), SuperPowerApplication
                        .getInstance().getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void process_http_data(JSONObject json_obj) {
        // Any "flag" other than "1", including a missing one (`optString` gives ""), shows the
        // no-network toast and finishes the host activity.
        if (!json_obj.optString("flag").equals("1")) { //数据出错闪退
            ToastUtils.makeText(SuperPowerApplication.getInstance(), SuperPowerApplication
                    .getInstance().getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        description = json_obj.optString("desc");
        JSONArray json_arr = json_obj.optJSONArray("list"); // 取组列表数据
        // If "list" is missing or not an array, `groups` and the adapter keep the previous
        // results.
        if (json_arr != null) {
            groups.clear();
            for (int i = 0; i < json_arr.length(); i++) {
                JSONObject json_arr_obj = json_arr.optJSONObject(i);
                HomePageGroup home_page =new HomePageGroup();
                // Fields are read with `optString`, so a missing key yields "" rather than an
                // exception.
                home_page.setName(json_arr_obj.optString("name"));
                home_page.setId(json_arr_obj.optString("id"));
                home_page.setNum(json_arr_obj.optString("num"));
                home_page.setLogo(json_arr_obj.optString("logo"));
                home_page.setSuperscript(json_arr_obj.optString("superscript"));
                home_page.setDesc(description);
                groups.add(home_page);
            }
            // The loading dialog is dismissed here and again in onFinish.
            loadingDialog.dismiss();
            // The adapter receives the same list instance on every refresh.
            adapter.setData(groups);
        }
    }
}
