/*
 * Loads and shows a rank list of groups in a ListView for the "type" given in the fragment's
 * arguments. onAttach keeps the activity, and onCreateView builds the views once, shows a loading
 * dialog and sets up the adapter. onActivityCreated then reads type and calls requestRank, which
 * sends a signed POST. The response body is parsed into the shared groups list by
 * process_http_data and handed to WeekRankAdapter. The dialog is closed on success, failure or
 * when there is no network.
 */
package com.torbero.sp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.WeekRankAdapter;

public class WeekRankFragment extends BaseFragment {

    private View rootView;
    private WeekRankAdapter adapter;
    private ListView listView;
    private Activity activity;
    private LoadingDialog loadingDialog;
    private List<HomePageGroup> groups;
    public String history = "0";
    private String type = "1";
    /**
     * Replaced by the response's "desc" and copied onto every group row.
     */
    private String description = "加油鼓励";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, and it is detached from any previous parent before
        // being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_current_week, null);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs on every view creation, so the rank is requested again each time.
        // The loading dialog is shown only on the first creation. Arguments must be present.
        type = getArguments().getString("type");
        requestRank();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so initViews sees a non-null activity.
        this.activity = activity;
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        listView = (ListView) rootView.findViewById(R.id.list_week_rank);
        adapter = new WeekRankAdapter(activity);
        listView.setAdapter(adapter);

    }

    private void requestRank() {
        // Nothing is requested while the fragment is detached.
        if (activity != null) {
            // groups is created once; process_http_data clears it before it adds a response's rows.
            if (groups == null) {
                groups = new ArrayList<HomePageGroup>();
            }
            if (NetworkUtils.dataConnected(activity)) {
                AsyncHttpClient http_client = new AsyncHttpClient();
                StringBuilder sb = new StringBuilder();
                sb.append(ApiUrls.RANK_LIST);
                if (SuperPowerApplication.currentUser != null) {
                    sb.append("&Luid=").append(SuperPowerApplication.currentUser.getuId());
                }
                sb.append(UrlUtils.getSensorData(activity));
                // The literal "0" is sent as history.
                sb.append("&history=").append("0");
                sb.append("&type=").append(UrlUtils.encodeParams(type));
                try {
                    // The sign covers every parameter appended before it, so it must come last. On
                    // an encoding error the request is sent without a sign.
                    String sign = UrlUtils.processEncodeUrl(sb.toString());
                    sb.append("&sign=").append(sign);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                http_client.post(sb.toString(), new TextResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        // A null or empty body, or invalid JSON, leaves the list unchanged. onFinish
                        // closes the dialog after any answer or failure.
                        if (arg0 != null && !arg0.equals("")) {
                            try {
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
                // With no connection the dialog is closed at once and a toast explains why.
                loadingDialog.dismiss();
                ToastUtils.makeText(SuperPowerApplication.getInstance(), SuperPowerApplication.getInstance().getResources().getString(R.string.no_network), 0).show();
            }
        }
    }

    public void process_http_data(JSONObject json_obj) {
        // Any flag other than "1" shows the no-network toast and finishes the host activity.
        if (!json_obj.optString("flag").equals("1")) {
            ToastUtils.makeText(SuperPowerApplication.getInstance(),
                    SuperPowerApplication.getInstance().getResources()
                            .getString(R.string.no_network), 1)
                    .show();
            activity.finish();
            return;
        }
        // optString gives "" when "desc" is missing.
        description = json_obj.optString("desc");
        JSONArray json_arr = json_obj.optJSONArray("list");
        // Clearing first means a repeated response replaces the rows instead of appending to them.
        // A missing "list" leaves the adapter with an empty list.
        groups.clear();
        for (int i = 0; json_arr != null && i < json_arr.length(); i++) {
            JSONObject json_arr_obj = json_arr.optJSONObject(i);
            HomePageGroup home_page = new HomePageGroup();
            home_page.setName(json_arr_obj.optString("name"));
            home_page.setId(json_arr_obj.optString("id"));
            home_page.setNum(json_arr_obj.optString("num"));
            home_page.setLogo(json_arr_obj.optString("logo"));
            home_page.setSuperscript(json_arr_obj.optString("superscript"));
            home_page.setDesc(description);
            groups.add(home_page);
        }
        // The dialog is dismissed here and again in onFinish.
        loadingDialog.dismiss();
        adapter.setData(groups);
    }
}
