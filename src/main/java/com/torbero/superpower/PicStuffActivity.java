/*
 * Shows the group's stored pictures in a three-column grid, loaded page by page from the server,
 * and lets the user pick up to fifteen, or only one in single mode. The selection lives in
 * selectedPics, whose order decides the number badge on each cell. allPics gathers every loaded
 * page, and whenever setData runs the adapter works out each cell's selected flag and number again
 * from selectedPics. Pictures the server sends with a sort value start out selected. In return
 * mode the confirm button saves the first picked picture to storage and hands its path back with
 * result code 1010. Preview opens the picked URLs in an album view.
 */
package com.torbero.superpower;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.base.BaseActivity;
import com.torbero.sp.entity.MegazineDetail;
import com.torbero.sp.entity.PicInfo;
import com.torbero.sp.entity.PostRequest;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.torbero.sp.views.SelectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.BitmapTarget;
import unnamed.BitmapUtils;
import com.bumptech.glide.Glide;
import unnamed.LoadingDialog;
import unnamed.NetworkUtils;
import com.android.volley.Response;
import unnamed.StorageUtils;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.animation.GlideAnimation;

public class PicStuffActivity extends BaseActivity {

    /**
     * Static handle to the running screen. onCreate sets it only when the screen is not opened for
     * reselection, and onDestroy clears it only if it still points at this instance, so an older
     * screen that finishes late does not wipe a newer screen's handle.
     */
    private static PicStuffActivity instance;
    private LoadingDialog progressDialog ;
    /**
     * Key used for both the intent and the saved state. When its value is true, a tap on a second
     * picture is refused.
     */
    public static String chooseSingleKey = "choose_single";
    /**
     * Key used for both the intent and the saved state. When its value is true, confirm saves the
     * first selected picture and returns its file path.
     */
    public static String chooseReturnKey = "choose_return";


    /**
     * Keeps a cell's views on the recycled row through setTag, so getView calls findViewById only
     * for newly inflated rows.
     */
    class ItemHolder{
        public SelectView selectView;
        public TextView numView;
    }

    class PicAdapter extends BaseAdapter{

        private ArrayList<PicInfo> items;

        /**
         * Keeps the given list itself rather than a copy. It then clears every item's selected
         * flag and sets it again only for URLs found in selectedPics, with num set to that match's
         * index plus one. Example: if selectedPics holds A then C, A gets num 1 and C gets num 2,
         * whatever order the grid shows them in. The work grows with the number of items times the
         * number of selections.
         */
        public void setData(ArrayList<PicInfo> list_img) {
            this.items = list_img;
            //设置选择的图片
            for (int i = 0; i < list_img.size(); i++) {
                PicInfo item = list_img.get(i);
                item.selected = false;
                for (int j = 0; j < selectedPics.size(); j++) {
                    PicInfo item_choosed = selectedPics.get(j);
                    if (item_choosed.url.equals(item.url)) {
                        item.selected = true;
                        item.num = j + 1;
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }

        public ArrayList<PicInfo> getData() {
            return items;
        }

        @Override
        public int getCount() {
            // Zero until setData has assigned a list.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PicInfo info = items.get(position);
            ItemHolder holder;
            // Inflated without a parent, so the cell size comes from the layout params set below.
            if(convertView == null){
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pic_stuff, null);
                holder = new ItemHolder();
                holder.selectView = (SelectView) convertView.findViewById(R.id.iv_pic_stuff);
                holder.numView = (TextView)convertView.findViewById(R.id.tv_num);
                convertView.setTag(holder);
            }else{
                holder = (ItemHolder) convertView.getTag();
            }
            // Applied on every bind, for new and recycled rows alike, so each picture is a square
            // with the side length computed in onCreate.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(itemSize,itemSize);
            holder.selectView.setLayoutParams(lp);

            // The badge shows the selection order; unselected cells hide it with GONE.
            if(info.selected){
                holder.numView.setVisibility(View.VISIBLE);
                holder.numView.setText(""+info.num);
            }else{
                holder.numView.setVisibility(View.GONE);
            }

            holder.selectView.setSelected(info.selected);
            // Cells load only the thumbnail URL; preview and confirm use the full-size url.
            Glide.with(PicStuffActivity.this).load(info.small_url).dontAnimate().into(holder.selectView);
            return convertView;
        }
    }

    private GridViewWithHeaderAndFooter gridView;
    private View footerView;
    private TextView loadMoreText, confirmButton, previewButton;
    private String lastId;
    private boolean hasNext;
    private String day;
    private String month;
    private int itemSize;

    /**
     * Every picture from every page loaded so far, in server order; grid positions index into this
     * list.
     */
    private ArrayList<PicInfo> allPics= new ArrayList<PicInfo>();
    private final int columnCount = 3;
    private PicAdapter adapter;
    private int selectedCount = 0;
    /**
     * Holds grid positions; the deselect step reads it and getOrders exposes it.
     */
    private List<Integer> orders = new ArrayList<Integer>();
    /**
     * Grid scroll offset, captured in onStop and returned by getScrollY.
     */
    private int scrollY;
    private String itemId;
    private boolean isEdit;
    private String jouId;
    private boolean reselect;
    private boolean singleChoose = false;
    private boolean returnMode = false;
    /**
     * Picked pictures in the order they were picked. Its index decides each badge number, and the
     * list is kept across recreation through the saved state.
     */
    private ArrayList<PicInfo> selectedPics ;
    private MegazineDetail megazineDetail;
    private String base_id;
    private String sortType;
    private String currentPosition;
    private View bottomBar;

    private View backButton;
    /**
     * onActivityResult forwards a child screen's result only when it sees both of these codes
     * together.
     */
    private final int requestCode = 17;
    private int resultSelected = 18;

    public static PicStuffActivity getInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_pic_stuff);
        if(savedInstanceState == null) {
            reselect = getIntent().getBooleanExtra("reselect", false);
            itemId = getIntent().getStringExtra("id");
            month = getIntent().getStringExtra("month");
            day = getIntent().getStringExtra("day");
            jouId = getIntent().getStringExtra("j_id");
            base_id = getIntent().getStringExtra("base_id");
            sortType = getIntent().getStringExtra("sort_type");
            currentPosition = getIntent().getStringExtra("current_position");
            megazineDetail = (MegazineDetail)getIntent().getSerializableExtra("mega_info");
            isEdit = getIntent().getBooleanExtra("isEdit",false);
            singleChoose = getIntent().getBooleanExtra(chooseSingleKey,false);
            returnMode = getIntent().getBooleanExtra(chooseReturnKey,false);
            selectedPics = (ArrayList<PicInfo>)getIntent().getSerializableExtra("imgs_choosed");
        } else {
            reselect = savedInstanceState.getBoolean("reselect", false);
            itemId = savedInstanceState.getString("id");
            month = savedInstanceState.getString("month");
            day = savedInstanceState.getString("day");
            jouId = savedInstanceState.getString("j_id");
            base_id = savedInstanceState.getString("base_id");
            sortType = savedInstanceState.getString("sort_type");
            currentPosition = savedInstanceState.getString("current_position");
            megazineDetail = (MegazineDetail)savedInstanceState.getSerializable("mega_info");
            isEdit = savedInstanceState.getBoolean("isEdit",false);
            singleChoose = savedInstanceState.getBoolean(chooseSingleKey,false);
            returnMode = savedInstanceState.getBoolean(chooseReturnKey,false);
            selectedPics = (ArrayList<PicInfo>)savedInstanceState.getSerializable("imgs_choosed");
        }
        if(!reselect) {
            instance = this;
        }
        // Neither source has to carry a list, and later code adds to this one directly.
        if(selectedPics == null){
            selectedPics = new ArrayList<PicInfo>();
        }

        progressDialog = new LoadingDialog(this);

        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        // Leaves one spacing at each outer edge and between columns. For example, a width of 1080
        // with spacing 12 gives (1080 - 48) / 3 = 344 pixels.
        itemSize = (width - spacing * (columnCount + 1)) / columnCount;

        initViews();
        bindListeners();
        // Must come after initViews, because the response callback writes to the confirm button
        // and the grid.
        loadPics("0");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("reselect", reselect);
        outState.putString("id", itemId);
        outState.putString("month", month);
        outState.putString("day", day);
        outState.putString("j_id", jouId);
        outState.putString("base_id", base_id);
        outState.putString("sort_type", sortType);
        outState.putString("current_position", currentPosition);
        outState.putSerializable("mega_info",megazineDetail);
        outState.putBoolean("isEdit",isEdit);
        outState.putBoolean(chooseSingleKey,singleChoose);
        outState.putBoolean(chooseReturnKey,returnMode);
        outState.putSerializable("imgs_choosed",selectedPics);
    }

    /**
     * 将子页面返回的选择结果转交给调用方
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a child result that carries both request code 17 and result 18 is passed on to this
        // screen's caller with the same data, after which this screen closes. Any other result is
        // ignored.
        if(this.requestCode == requestCode && this.resultSelected == resultCode){
            setResult(resultSelected,data);
            finish();
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm needs at least one pick, and only the first picture in selectedPics is
                // used below.
                if(selectedPics== null || selectedPics.size() == 0){
                    ToastUtils.makeText(PicStuffActivity.this, "请选择图片！", Toast.LENGTH_SHORT).show();
                }else {
                    final PicInfo picInfo = selectedPics.get(0);
                    if(returnMode){
                        if (!StorageUtils.hasSDCard()) {
                            ToastUtils.makeText(PicStuffActivity.this,"未检测到SD卡，无法执行此操作！",Toast.LENGTH_SHORT).show();
                        } else {
                            final Intent data = new Intent();
                            // A view that is never displayed; it only gives the Glide target
                            // something to bind to.
                            ImageView imageView = new ImageView(PicStuffActivity.this);
                            Glide.with(PicStuffActivity.this)
                                .load(picInfo.url)
                                .asBitmap()
                                .dontAnimate()
                                .into(new BitmapTarget(imageView) {

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        super.onLoadStarted(placeholder);
                                    }

                                    @Override
                                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        super.onResourceReady(resource, glideAnimation);
                                        progressDialog.show();
                                        // Writes the full-size bitmap to storage and gets back the
                                        // file path. The caller then receives that path plus the
                                        // whole selection under result code 1010.
                                        String image_path = BitmapUtils.saveEntirBitmap(resource);
                                        data.putExtra("imgs_choosed",selectedPics);
                                        data.putExtra("image_url", image_path);
                                        setResult(1010,data);
                                        progressDialog.dismiss();
                                        finish();
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                    }
                                });
                            // Called once the load has been requested, whether or not the bitmap
                            // arrives later.
                            UploadMagazineContentActivity.setIsHaveGroupId();
                        }
                    }else{
                        if(!reselect) {
                            if (megazineDetail == null){
                                megazineDetail = new MegazineDetail();
                            }
                        }
                    }
                }
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedPics== null || selectedPics.size() == 0){
                    ToastUtils.makeText(SuperPowerApplication.getInstance(), "请选择图片！", Toast.LENGTH_SHORT).show();
                }else{
                    // Preview passes only the full-size URLs, in pick order, to the album screen.
                    ArrayList<String> urls = new ArrayList<String>();
                    for(PicInfo item_choosed : selectedPics){
                        urls.add(item_choosed.url);
                    }
                    Intent intent = new Intent(PicStuffActivity.this, AlbumDetailActivity.class);
                    intent.putExtra("image_ids", urls);
                    startActivity(intent);
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Toggles the tapped picture. A deselection undoes the pick; a new selection is
                // checked against the limits before it is accepted.
                PicInfo info = adapter.getData().get(position);
                info.selected = !info.selected;
                if(!info.selected) {
                    int pos = orders.indexOf(position);
                    for (int i = pos + 1; i < orders.size(); i++) {
                        PicInfo pi = allPics.get(orders.get(i));
                        pi.num--;
                    }
                    // The pick count drops, the picture is removed from selectedPics by URL, and
                    // setData renumbers the remaining picks. Example: deselecting B from A, B, C
                    // leaves A as 1 and C as 2.
                    selectedCount--;
                    for(PicInfo item_choosed : selectedPics){
                        if(item_choosed.url.equals(info.url)){
                            selectedPics.remove(item_choosed);
                            break;
                        }
                    }
                    confirmButton.setText(getString(R.string.confirm_num, selectedCount));
                    adapter.setData(allPics);
                } else {
                    // The flag is flipped straight back, so a refused tap leaves the cell
                    // unchanged. Single mode allows one pick; otherwise the cap is fifteen.
                    if(singleChoose && selectedCount >=1){
                        info.selected = !info.selected;
                        ToastUtils.makeText(SuperPowerApplication.getInstance(),"只能选一张",Toast.LENGTH_SHORT).show();
                    }else if (selectedCount >= 15) {
                        info.selected = false;
                        ToastUtils.makeText(SuperPowerApplication.getInstance(), "最多只能选择15张", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedCount++;
                        // A new pick always takes the next number: with two already picked, it
                        // shows 3.
                        info.num = selectedCount;
                        selectedPics.add(info);
                        adapter.notifyDataSetChanged();
                        confirmButton.setText(getString(R.string.confirm_num, selectedCount));
                    }
                }
            }
        });

        // Requests the page after lastId. The footer is in the grid only while the server reports
        // more pages.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreText.setText(getString(R.string.load_more));
                loadPics(lastId);
            }
        });
    }

    @Override
    public void onStop(){
        super.onStop();
        scrollY = gridView.getScrollY();
    }

    private void initViews() {
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_pics);
        footerView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        loadMoreText = (TextView) footerView.findViewById(R.id.tv_footer);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        previewButton = (TextView) findViewById(R.id.tv_preview);
        confirmButton.setText(getString(R.string.confirm_num, selectedCount));
        backButton = findViewById(R.id.bt_back);
        bottomBar = findViewById(R.id.bottom_bar);
    }

    /**
     * With no data connection it shows a toast and sends nothing. Otherwise it posts the group id,
     * an optional groupJouContentId and the last id, and the listener appends the returned page to
     * allPics.
     */
    private void loadPics(String id) {
        if (!NetworkUtils.dataConnected(this)) {
            ToastUtils.showShortToast(this, R.string.no_network);
            return;
        }else{
            progressDialog.show();
        }

        HashMap<String, String> rp = new HashMap<String, String>();
        rp.put("id", SuperPowerApplication.currentUser.getGroup().getId());
        if (jouId != null && !"".equals(jouId)) {
            rp.put("groupJouContentId", jouId);
        }
        rp.put("last_id", id);

        HashMap<String, String> other = new HashMap<String, String>();
        other.putAll(ApiUrls.commonParams);
        other.put("m", "Storage");
        other.put("a", "storagePicList");

        // The sign covers rp together with the common and module/action parameters, but only rp,
        // with the sign added, is posted.
        String sign = UrlUtils.processEncodeUrl(rp, other);
        rp.put("sign", sign);
        PostRequest req = new PostRequest(1, ApiUrls.picListUrl, rp, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Paging state for the next footer tap; if a key is missing, optString gives
                    // an empty string and optBoolean gives false.
                    lastId = jobj.optString("last_id");
                    hasNext = jobj.optBoolean("have_next");
                    JSONArray jarr = jobj.optJSONArray("list");
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jb = jarr.getJSONObject(i);
                        PicInfo info = new PicInfo();
                        info.url = jb.optString("pic");
                        info.small_url = jb.optString("small_pic");
                        info.storageId = jb.optString("storage_id");
                        // Any picture with a sort value of zero or more is pre-selected, once per
                        // URL. A missing sort defaults to -1 and is not selected.
                        addSelectedPic(jb.optInt("sort",-1),info);
                        allPics.add(info);
                    }
                    // Recounted from selectedPics so that this page's pre-selected pictures are
                    // included.
                    selectedCount = selectedPics.size();
                    confirmButton.setText(getString(R.string.confirm_num, selectedCount));
                    // The first page decides whether the footer is added; later pages only remove
                    // the footer or reset its text.
                    if (adapter == null) {
                        if (hasNext) {
                            gridView.addFooterView(footerView);
                        }
                        adapter = new PicAdapter();
                        gridView.setAdapter(adapter);
                    } else {
                        if (!hasNext) {
                            gridView.removeFooterView(footerView);
                        } else {
                            loadMoreText.setText(getString(R.string.load_more));
                        }
                    }
                    // Marks the selection again across the whole list, including any new
                    // pre-selections.
                    adapter.setData(allPics);
                    
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the request fails, the dialog closes and nothing is added.
                progressDialog.dismiss();
            }
        });
        SuperPowerApplication.getInstance().getRequestQueue().add(req);
    }

    /**
     * Compares by URL, so a picture that is already selected, for example one passed in through
     * the intent, is not added twice.
     */
    private void addSelectedPic(int sort,PicInfo info){
        if(sort > -1) {
            boolean is_contain = false;
            for (PicInfo pic : selectedPics) {
                if (pic.url.equals(info.url)) {
                    is_contain = true;
                    break;
                }
            }
            if (!is_contain) {
                selectedPics.add(info);
            }
        }
    }

    /**
     * These getters return the live lists, so changes made by a caller show up in this screen.
     */
    public List<PicInfo> getSelectedPics() {
        return selectedPics;
    }


    public List<PicInfo> getAllPics() {
        return allPics;
    }

    public List<Integer> getOrders() {
        return orders;
    }

    public int getScrollY() {
        return scrollY;
    }
}
