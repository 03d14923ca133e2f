/*
 * Builds its own ListView over a JSONArray and starts one load each time the view is created. A
 * successful response replaces the whole array and refreshes the rows, while a failure changes
 * nothing. The thank callback reads the listener and the row's data at click time.
 */
package com.torbero.sp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.superpower.R;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.EntityParser;
import unnamed.JsonApiCallback;
import unnamed.NetworkHelper;
import unnamed.UrlUtils;

/**
 * 社团粉丝贡献榜(参数 group_id, is_week: 本周 / 总榜)。每行的"感谢"让宿主显示输入栏, 并交给它这位粉丝
 * 和服务器给出的感谢消息内容。
 */
public class FunsContributionFragment extends Fragment {

    /**
     * Implemented by the host. This fragment only ever calls it with isShow true.
     */
    public interface OnInputBarShowListener {
        void onInputBarShow(boolean isShow, JSONObject msg, CurrentUser data);
    }

    private OnInputBarShowListener listener;
    /**
     * Starts empty, so the list shows no rows before the first load. It is replaced as a whole,
     * never appended to.
     */
    private JSONArray list = new JSONArray();
    private BaseAdapter adapter;

    /**
     * The listener is read at each click, so it may be set before or after the view is made. While
     * it is null, thank taps do nothing.
     */
    public void setOnInputBarShowLintener(OnInputBarShowListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new BaseAdapter() {
            public int getCount() { return list.length(); }
            public Object getItem(int position) { return list.optJSONObject(position); }
            public long getItemId(int position) { return position; }

            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled. Every text and the click listener are set again below, so a
                // reused row never keeps an earlier fan's data.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_funs_contribution, parent, false);
                }
                // Each array entry should be a JSON object; for anything else optJSONObject
                // returns null.
                final JSONObject item = list.optJSONObject(position);
                // The row copes with a null user: it shows an empty name and its thank button does
                // nothing.
                final CurrentUser user = EntityParser.parseCurrentUser(item.optJSONObject("user"));
                ((TextView) convertView.findViewById(R.id.tv_rank)).setText(String.valueOf(position + 1));
                ((TextView) convertView.findViewById(R.id.user_name)).setText(user == null ? "" : user.getUsername());
                ((TextView) convertView.findViewById(R.id.tv_contribution)).setText(item.optString("contribution"));
                // A new listener is set on each bind and captures this row's item and user. The
                // msg it passes is null when the entry has no "msg" object.
                convertView.findViewById(R.id.tv_thank).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && user != null) {
                            listener.onInputBarShow(true, item.optJSONObject("msg"), user);
                        }
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        // Because this runs in onCreateView, a view created again, for example on return from the
        // back stack, fetches the list again.
        load();
        return listView;
    }

    private void load() {
        StringBuilder url = new StringBuilder(ApiUrls.GROUP_FANS_URL);
        url.append("&group=").append(UrlUtils.encodeParams(getArguments().getString("group_id")));
        // is_week is sent as 1 for true. If the argument is false or missing, getBoolean gives
        // false and 0 is sent.
        url.append("&is_week=").append(getArguments().getBoolean("is_week") ? 1 : 0);
        NetworkHelper.get(this, url, new JsonApiCallback() {
            @Override
            public void onSuccessed(JSONObject json, String message) {
                JSONArray array = json.optJSONArray("list");
                // A response without a "list" array clears the rows rather than keeping the old
                // ones.
                list = array == null ? new JSONArray() : array;
                adapter.notifyDataSetChanged();
            }

            // On failure the previous list stays on screen.
            @Override
            public void onFailed(String errorMsg) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
