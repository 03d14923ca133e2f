/*
 * Shows poster templates in a two-column grid; each cell has a cover, a download button and
 * progress views, and downloads are tracked through a broadcast receiver. The constructor
 * registers ProgressReceiver for "MyReceiver_Poster", so unregist must be called before the
 * activity goes away. setData must supply the posters, the grid and the list of local package
 * names before any cell is bound. A download click checks storage and starts PosterDownloadTask
 * and PosterDownLoadService. Each progress broadcast finds the matching visible cell by poster id
 * and updates it, and at 100 records the package as local and switches the cell to its downloaded
 * look.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.sp.entity.PosterItem;
import com.torbero.sp.service.PosterDownLoadService;
import com.torbero.superpower.PosterListActivity;
import com.torbero.superpower.PromptDialogActivity;
import com.torbero.superpower.R;

import java.util.List;

public class PosterAdapter extends BaseAdapter {

	private List<PosterItem> posters;
	private PosterListActivity activity;
	private LayoutInflater inflater;
	/**
	 * Base file names of packages already on the device; isDownloaded looks names up here, and the
	 * receiver adds to it.
	 */
	private List<String> localPackages;
	/**
	 * The receiver needs this to find a poster's on-screen cell; while it is null, broadcasts are
	 * ignored.
	 */
	private GridView gridView;
	private int itemWidth;
	private int itemHeight;
	/**
	 * Public so the activity can match the result of the delete prompt opened by showPromptDialog.
	 */
	public int requestCode = 1212;
	/**
	 * Must be set before any cover click, since the click handler calls it directly.
	 */
	private PosterClickListener listener;
	
	public PosterAdapter(PosterListActivity context){
		this.activity = context;
		inflater = LayoutInflater.from(context);
		// Two columns share the width left after 30 dp; on a 1080 px screen where 30 dp is 90 px,
		// each cell is 495 px wide and its content 495 * 3/2 = 742 px tall.
		itemWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 10 * 3)) / 2;
		itemHeight = itemWidth * 3/2;
		progressReceiver = new ProgressReceiver();
		IntentFilter filter = new IntentFilter("MyReceiver_Poster");
		// The receiver stays registered until unregist is called.
		context.registerReceiver(progressReceiver, filter);
	}
	
	/**
	 * All three references are kept as given; the receiver later adds names to local_package_list.
	 */
	public void setData(List<PosterItem> list,GridView poster_gridView,List<String> local_package_list){
		gridView = poster_gridView;
		posters = list;
		localPackages = local_package_list;
        notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return posters == null ? 0 : posters.size();
	}

	@Override
	public Object getItem(int position) {
		return posters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read up front so the bind below uses this position's poster, whether the view is new or
		// recycled.
		PosterItem item = posters.get(position);
		PosterViewHolder holder = null;
		if (convertView == null) {
			//加载每一项的界面视图
			convertView = inflater.inflate(R.layout.item_poster_list, null);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, GridView.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(layoutParams);
			holder = new PosterViewHolder();
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_cover_content);
			holder.cover = (ImageView) convertView.findViewById(R.id.img);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_emotions_progress);
			holder.downloadButton = (TextView) convertView.findViewById(R.id.tv_emotions_load);
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_emotions_context);
			holder.progressText = (TextView) convertView.findViewById(R.id.tv_emotions_progress);
			holder.coverMask = (ImageView) convertView.findViewById(R.id.v_cover);
			holder.loadLayout = (RelativeLayout) convertView.findViewById(R.id.load_content);

			/** 设置布局面板高度 **/
			RelativeLayout.LayoutParams lay_lp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			holder.contentLayout.setLayoutParams(lay_lp);

			/** 设置图片高度 **/
			ViewGroup.LayoutParams cover_lp = holder.cover.getLayoutParams();
			// One dp smaller than the content on each axis; at 3 px per dp that is 492 x 739 in
			// the example above. The mask and the cover share this same object.
			cover_lp.width = (itemWidth - ScreenUtils.dip2px(parent.getContext(),  0.5f * 2));
			cover_lp.height = (itemHeight - ScreenUtils.dip2px(parent.getContext(),  0.5f * 2));
			holder.coverMask.setLayoutParams(cover_lp);
			holder.cover.setLayoutParams(cover_lp);

			// This is the object just set on the cover and mask, so these lines shrink both by
			// another dp, to 489 x 736 in the example.
			ViewGroup.LayoutParams image_lp = holder.cover.getLayoutParams();
			image_lp.width = (cover_lp.width - ScreenUtils.dip2px(parent.getContext(),  0.5f * 2));
			image_lp.height = (cover_lp.height - ScreenUtils.dip2px(parent.getContext(),  0.5f * 2));

			// The receiver reads this tag from the visible cell to update its progress views.
			convertView.setTag(holder);
		}else {
			holder = (PosterViewHolder) convertView.getTag();
		}
		//加载绑定点击事件
		holder.downloadButton.setTag(position);
		holder.downloadButton.setOnClickListener(downloadClickListener);
		// Each bind resets the cell to the button-only state, hiding any progress views left from
		// a recycled cell.
		if(item != null){
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
			// Downloaded posters get the "已下载" (downloaded) button and no mask; others get the
			// "下载" (download) button and a mask over the cover.
			if(isDownloaded(item.getZip())){
				holder.downloadButton.setBackgroundResource(R.drawable.tv_delete_kuang);
				holder.downloadButton.setText("已下载");
				holder.downloadButton.setTextColor(activity.getResources().getColor(R.color.emotion_delete_text));
				holder.coverMask.setVisibility(View.GONE);
			}else{
				holder.downloadButton.setBackgroundResource(R.drawable.tv_loading_kuang);
				holder.downloadButton.setText("下载");
				holder.downloadButton.setTextColor(activity.getResources().getColor(R.color.emotion_load_text));
				holder.coverMask.setVisibility(View.VISIBLE);
			}

			holder.cover.setBackgroundColor(Color.parseColor("#19000000"));
			ImageLoader2.showWithCenterCrop(activity,item.getCover(), holder.cover);
		}
		// The poster rides on its own tag key so imageClickListener can hand it to the listener.
		holder.cover.setTag(R.id.tag_poster_list,item);
        holder.cover.setOnClickListener(imageClickListener);
        holder.coverMask.setOnClickListener(imageClickListener);
		return convertView;
	}

	View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves both the cover and the mask, told apart by view id; mask clicks
			// only ask the user to download.
			switch (v.getId()){
				case R.id.img:
					PosterItem item = (PosterItem)v.getTag(R.id.tag_poster_list);
					listener.getPosterClickListener(item);
					break;
				case R.id.v_cover:
					ToastUtils.showShortToast(activity,"请下载！");
					break;
			}
		}
	};
	/**
	 * 下载按钮的监听事件
	 */
	View.OnClickListener downloadClickListener = new View.OnClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			TextView textView = (TextView) v;
			int position = (Integer) v.getTag();
			PosterItem item = posters.get(position);
			// Only the button in its "下载" state starts a download; with the "已下载" text, clicks do
			// nothing.
			if("下载".equals(textView.getText().toString())){
				if (StorageUtils.hasSDCard()) {
					long disk_free_size = StorageUtils.getFreeDiskSpace();
					// If free space, in StorageUtils' units, is below 5 * 1024 = 5120, only a
					// low-space toast is shown.
					if (disk_free_size < 5 * 1024 && activity != null) {
						ToastUtils.makeText(activity,"空间已不足赶快清理一下吧！",Toast.LENGTH_SHORT).show();
					}else{
						/** 检测网络是否可用 **/
						checkNetwork();
						// The task gets the zip path, the grid position and the poster id.
						PosterDownloadTask task = new PosterDownloadTask(activity,item.getZip(),position,item.getId());
						task.execute();
						Intent intent_service = new Intent(
								activity,
								PosterDownLoadService.class);
						activity.startService(intent_service);
					}
				}else {
					ToastUtils.makeText(activity,"未检测到SD卡,无法执行此操作!!!",Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	private ProgressReceiver progressReceiver;
	/**
	 * 检测网络是否可用
	 */
	private void checkNetwork() {
	    if (!NetworkUtils.dataConnected(activity)) {  
	      ToastUtils.showShortToast(activity,"_(・ω・｣ ∠)连...连不上网了");
	    } 
	}
	 /**
     * 广播接收者
     */
    class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each broadcast carries the grid position, a progress value from 0 to 100, and the
            // poster id.
            if ("MyReceiver_Poster".equals(action)) {
            	int position = intent.getIntExtra("position", 0);
            	int progress = intent.getIntExtra("progress", 0);
            	String id = intent.getStringExtra("id");
            	if(gridView != null){
            		// At 100, the package is recorded as local only if the poster at the sent
            		// position still has the sent id, so later binds show it as downloaded.
            		if(100 == progress){
            			PosterItem item = posters.get(position);
            			if(item != null && item.getId().equals(id)){
            				localPackages.add(getFileBaseName(item.getZip()));
            			}
            		}
            		RelativeLayout layout = null;
            		// The cell is found by id, not by the sent position, and i - first is its
            		// index among on-screen children; getChildAt returns null for an off-screen
            		// cell, and then nothing is updated.
            		int firstItemPosition = gridView.getFirstVisiblePosition();
            		for (int i = 0; i < posters.size(); i++) {
						PosterItem packageInfo = posters.get(i);
						if(packageInfo != null && packageInfo.getId().equals(id)){
							layout = (RelativeLayout) gridView.getChildAt(i - firstItemPosition);
							break;
						}
					}
            		if(layout != null){
            			// Relies on the tag set in getView and on the cell root being a
            			// RelativeLayout.
            			PosterViewHolder viewHolder = (PosterViewHolder) layout.getTag();
            			viewHolder.downloadButton.setVisibility(View.GONE);
            			viewHolder.progressText.setVisibility(View.VISIBLE);
            			viewHolder.progressBar.setVisibility(View.VISIBLE);
            			viewHolder.progressBar.incrementProgressBy(0);
            			// On completion, the progress views are hidden again and the button shows
            			// its downloaded look.
            			if(progress == 100){
            				viewHolder.progressText.setText(progress + "%");
            				viewHolder.downloadButton.setVisibility(View.VISIBLE);
            				viewHolder.progressBar.setVisibility(View.GONE);
            				viewHolder.progressText.setVisibility(View.GONE);
            				viewHolder.downloadButton.setBackgroundResource(R.drawable.tv_delete_kuang);
            				viewHolder.downloadButton.setText("已下载");
            				viewHolder.coverMask.setVisibility(View.GONE);
        					viewHolder.downloadButton.setTextColor(context.getResources().getColor(R.color.emotion_delete_text));
        					viewHolder.downloadButton.setClickable(true);
            			}else{
            				viewHolder.progressBar.setProgress(progress);
            				viewHolder.progressText.setText(progress + "%");
            			}
            		}
            	}
            }
        }
    }
	/**
	 * 判断该海报模板是否已下载
	 * 如果已下载,返回true,否则返回false
	 * @param packag_name 安装包的路径
	 */
	private boolean isDownloaded(String packag_name){
		if(localPackages != null) {
			return localPackages.contains(getFileBaseName(packag_name));
		}else {
			return false;
		}
	}

	/**
	 * 获取路径的文件名
	 */
	private String getFileBaseName(String package_path){
		// Keeps the last path segment, then the part before its first dot: "a/b/pack.v2.zip" gives
		// "pack".
		String[] split = package_path.split("/");
		return split[split.length - 1].split("\\.")[0];
	}

	//注销广播接收者
	public void unregist(){
		// Exceptions while unregistering are swallowed; the field is cleared so that a second call
		// does nothing.
		try{
			if(progressReceiver != null){
				activity.unregisterReceiver(progressReceiver);
				progressReceiver = null;
			}
		}catch (Exception e) {}
	}
	static final class PosterViewHolder {
		private ImageView cover;
		private RelativeLayout contentLayout;
		private ProgressBar progressBar;
		private RelativeLayout loadLayout;
		private TextView downloadButton;
		private TextView contentText;
		private TextView progressText;
		private ImageView coverMask;
		
	}

	public void showPromptDialog(){
		Intent intent = new Intent();
		intent.setClass(activity,PromptDialogActivity.class);
		intent.putExtra("prompt","真的要删除此海报模板吗?");
		intent.putExtra("cancle","再看看");
		intent.putExtra("commit","确定");
		// The answer arrives in the activity's onActivityResult under requestCode.
		activity.startActivityForResult(intent,requestCode);
	}

	public void setOnPosterClickListener(PosterClickListener mOnPosterClickListener){
		this.listener = mOnPosterClickListener;
	}

	public interface PosterClickListener{
		void getPosterClickListener(PosterItem posterItem);
	}
}
