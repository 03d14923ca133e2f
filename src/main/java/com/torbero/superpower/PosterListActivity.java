/*
 * Lists the poster packages offered by the server in a grid and tracks which of them are already
 * complete on local storage. onCreate restores activityId, sets up the grid and calls
 * fetchPosters. fetchPosters signs the list URL, requests it, and when the flag is 1 passes the
 * JSON to parsePosterList. parsePosterList builds PosterItems, checks each item's local folder
 * with verifyPosterFiles, and hands the items and the names of complete folders to PosterAdapter.
 * A result code of 112 in onActivityResult deletes the chosen poster's files and resets its cell
 * to the download state, using the position stored by setLocation.
 */
package com.torbero.superpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.PosterItem;
import com.torbero.sp.service.PosterDownLoadService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import com.loopj.android.http.AsyncHttpClient;
import unnamed.LoadingDialog;
import unnamed.PosterAdapter;
import unnamed.StorageUtils;
import unnamed.TextResponseHandler;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.UrlUtils;

public class PosterListActivity extends BaseActivity implements PosterAdapter.PosterClickListener {
    private Activity activity;
    private LoadingDialog loadingDialog;//load数据Loading
    private GridView gridView;
    private PosterAdapter posterAdapter;
    private List<PosterItem> posterItems;
    /**
     * Names of local poster folders judged complete; verifyPosterFiles fills it during parsing,
     * and it is passed to the adapter together with the items.
     */
    private List<String> localPosterNames;
    private String localDir;//本地路径
    private String activityId;
    /**
     * Grid position of the poster last acted on, set from outside through setLocation;
     * onActivityResult uses it to find the item and its cell.
     */
    private int location = 0;
    /**
     * Only results that come back with this request code are handled in onActivityResult.
     */
    private int requestCode = 1212;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated activity reads activityId from this bundle instead of the
        // launching intent.
        outState.putString("activityId",activityId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_list);
        activity = PosterListActivity.this;
        loadingDialog = new LoadingDialog(activity);
        posterItems = new ArrayList<>();
        // If this returns an empty path, parsing still lists the posters but skips the local
        // completeness check.
        localDir = StorageUtils.getDefaultLocalDir("/superpower/posters/");
        localPosterNames = new ArrayList<>();
        if(savedInstanceState ==null){
            activityId = getIntent().getStringExtra("activityId");
        }else{
            activityId = savedInstanceState.getString("activityId");
        }
        initViews();
        fetchPosters();
    }

    /**
     * init views
     */
    private void initViews() {
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView = (GridView) findViewById(R.id.poster_gridView);
        posterAdapter = new PosterAdapter(this);
        posterAdapter.setOnPosterClickListener(this);
        gridView.setAdapter(posterAdapter);
    }

    /**
     * fetch posters
     */
    private void fetchPosters() {
        // Without a data connection only a toast is shown and no request is made, so the grid
        // stays empty.
        if (!NetworkUtils.dataConnected(activity)) {
            ToastUtils.showShortToast(activity, " _(・ω・｣ ∠)连...连不上网了！");
        } else {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            StringBuilder sb = new StringBuilder();
            sb.append(ApiUrls.POSTER_LIST);
            try {
                // The signature is computed over the URL before the sign parameter exists, then
                // URL-encoded and appended last. If encoding throws, the request is sent without a
                // sign parameter.
                String sign = UrlUtils.processEncodeUrl(sb.toString());
                sb.append("&sign=").append(UrlUtils.encodeParams(sign));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpClient.get(sb.toString(), new TextResponseHandler() {
                @Override
                public void onStart() {
                    loadingDialog.show();
                    super.onStart();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    // The dialog shown in onStart is dismissed on every success path: an empty
                    // body, any flag value, or a JSON parse error.
                    if (TextUtils.isEmpty(result)) {
                        loadingDialog.dismiss();
                    } else {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // Only a flag of 1 fills the grid; any other flag just dismisses the
                            // dialog.
                            if (1 == resultJson.optInt("flag")) {
                                parsePosterList(resultJson);
                            }
                            loadingDialog.dismiss();
                        } catch (JSONException e) {
                            loadingDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 解析海报列表
     */
    private void parsePosterList(JSONObject json) {
        if (json != null && json.length() != 0) {
            JSONArray arr = json.optJSONArray("list");
            if (arr != null && arr.length() != 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    // Null or empty entries are skipped, so positions in posterItems can differ
                    // from indexes in the JSON array.
                    if (obj != null && obj.length() > 0) {
                        PosterItem item = new PosterItem();
                        item.setId(obj.optString("id"));
                        item.setCover(obj.optString("cover"));
                        item.setZip(obj.optString("zip"));
                        item.setPic_num(obj.optString("pic_num"));
                        posterItems.add(item);
                        if (!TextUtils.isEmpty(localDir)) {
                            // The folder checked is localDir plus the name derived from the zip
                            // URL, for example ".../a/b/abc.v2.zip" gives the folder "abc".
                            verifyPosterFiles(localDir + File.separator + getPosterFolderName(item.getZip()), item.getPic_num());
                        }
                    }
                }
                // The adapter is only updated when the list array is non-empty; otherwise it keeps
                // whatever data it had.
                posterAdapter.setData(posterItems, gridView, localPosterNames);
            }
        }
    }

    /**
     * Keeps the name of each folder under the posters directory that has exactly four entries, and
     * deletes every other directory there, empty or not. Plain files are left untouched.
     */
    private void scanLocalPosters() {
        localPosterNames = new ArrayList<>();
        String emotions_base_path = StorageUtils
                .getDefaultLocalDir("/superpower/posters/");
        if (emotions_base_path != null) {
            File file = new File(emotions_base_path);
            File[] files = file.listFiles();
            for (File dir : files) {
                if (dir.exists() && dir.isDirectory()) {
                    if (dir.list().length > 0) {
                        if (dir.list().length == 4) {
                            localPosterNames.add(dir.getName());
                        } else {
                            StorageUtils.deleteDir(dir);
                        }
                    } else {
                        StorageUtils.deleteDir(dir);
                    }
                }
            }
        }
    }

    @Override
    public void getPosterClickListener(PosterItem item) {
    }

    public void setLocation(int location) {
        this.location = location;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode== this.requestCode) {
            //删除掉对应的文件夹路径
            if(resultCode == 112){
                // getChildAt takes an index among the visible children, so the first visible
                // position is subtracted; for example, location 10 with first visible 8 gives
                // child 2. A cell scrolled off screen yields null.
                View view = gridView.getChildAt(location - gridView.getFirstVisiblePosition());
                PosterItem item = posterItems.get(location);
                String delete_packae_name = getPosterFolderName(item.getZip());
                // The files are deleted before the null-view check, so removal happens even when
                // the cell is not visible; only the label reset is skipped.
                StorageUtils.deleteDownloadFiles(localDir + File.separator + delete_packae_name);
                if (view == null) {
                    return;
                }
                TextView tv_loader = (TextView) view.findViewById(R.id.tv_emotions_load);
                tv_loader.setBackgroundResource(R.drawable.tv_loading_kuang);
                tv_loader.setText("下载");
                tv_loader.setTextColor(SuperPowerApplication.getInstance().getResources()
                        .getColor(R.color.emotion_load_text));
            }
        }
    }

    /**
     * get FolderName
     *
     */
    private String getPosterFolderName(String package_path) {
        // Takes the last path segment and keeps the text before its first dot.
        String[] split = package_path.split("/");
        String package_name = split[split.length - 1];
        // package name
        return package_name.split("\\.")[0];
    }

    /**
     * verify local Poster packages
     */
    private void verifyPosterFiles(String fileName, String picNum) {
        if (TextUtils.isEmpty(localDir) || TextUtils.isEmpty(picNum)) {
            return;
        }
        File dir = new File(fileName);
        if (dir.exists() && dir.isDirectory()) {
            if (dir.list().length > 0) {
                // A folder counts as complete when it holds at least (picNum + 1) * 2 entries; for
                // example, picNum "3" needs 8. A folder with fewer or zero entries is deleted, and
                // a missing folder is left alone.
                int total_num = (Integer.parseInt(picNum) + 1) * 2;
                if (dir.list().length >= total_num) {
                    localPosterNames.add(dir.getName());
                } else {
                    StorageUtils.deleteDir(dir);
                }
            } else {
                StorageUtils.deleteDir(dir);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (posterAdapter != null) {
            posterAdapter.unregist();
        }

        // Runs on every destroy, telling PosterDownLoadService through service_flag that the list
        // screen has closed.
        Intent intent_service = new Intent(activity, PosterDownLoadService.class);
        intent_service.putExtra("service_flag",true);
        activity.startService(intent_service);
    }

}
