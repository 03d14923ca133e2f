/*
 * Shows material pictures in a four-column grid of equal squares sized from the screen width.
 * setData replaces the list and redraws. getView reuses rows through its own nested ViewHolder,
 * kept in the view tag, then sets the square size and loads the picture center-cropped.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbero.sp.entity.Material;
import com.torbero.superpower.R;

import java.util.List;

/**
 * 素材图片网格适配器
 */
public class MaterialGridAdapter extends BaseAdapter {

	private Activity activity;
	private List<Material> materials;
	private LayoutInflater inflater;
	private int itemSize;
	/**
	 * Changing this also changes the square size computed in the constructor.
	 */
	private final int columns = 4;


	
	public MaterialGridAdapter(Activity context){
		this.activity = context;
		inflater = LayoutInflater.from(context);
        WindowManager wm = context.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        // The screen width minus five gaps, split four ways; a 1080 px screen with 8 px spacing
        // gives (1080 - 40) / 4 = 260 px squares.
        this.itemSize = (screenWidth - spacing * (columns + 1)) / columns;
	}
	
	public void setData(List<Material> material_all){
		this.materials = material_all;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return materials == null ? 0 : materials.size();
	}

	@Override
	public Object getItem(int position) {
		return materials.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/** 复用老的view */
		ViewHolder holder = null;
		if (convertView == null) {
			//加载每一项的界面视图
			convertView = inflater.inflate(R.layout.item_pic_stuff, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//显示数据
		Material material = materials.get(position);
		// Set on each bind, because the size applies to the picture view rather than to the
		// inflated row.
		holder.cover.setLayoutParams(new RelativeLayout.LayoutParams(itemSize,itemSize));
		ImageLoader2.showWithCenterCrop(activity,material.getPic(), holder.cover);
	
		return convertView;
	}
	

	
	/**
	 * This nested class shadows the shared ViewHolder used by the other adapters and caches only
	 * the picture view.
	 */
	static class ViewHolder {
		/** 图片内容 **/
		ImageView cover;


		public ViewHolder(View parent) {
			cover = (ImageView)parent.findViewById(R.id.iv_pic_stuff);
		}
	}

}
