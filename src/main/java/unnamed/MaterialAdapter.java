/*
 * Lists Material entries in a ListView using the holder pattern: a row is inflated once, its views
 * are cached in a MaterialViewHolder kept as the view's tag, and later calls reuse both. setData
 * replaces the list and refreshes. Each row shows an image, a source line of username and time
 * joined by a space, and a title and content chosen by the material's type.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.Material;
import com.torbero.superpower.R;

import java.util.List;

public class MaterialAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater inflater;
	private List<Material> materials;

	public MaterialAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<Material> material_all) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MaterialViewHolder holder;
		if(convertView==null){
			// Inflated with no parent, so the layout params set on the item root are not applied.
			convertView = inflater.inflate(R.layout.item_select_material_list, null);
			holder=new MaterialViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(MaterialViewHolder) convertView.getTag();
		}
		Material material=materials.get(position);
		ImageLoader.showWithCenterCrop(context, material.getPic(), holder.iconView);
		holder.sourceView.setText(material.getUser().getUsername()+" "+material.getTime());
		// Type "1" shows title and content on separate lines. Any other type puts the title in the
		// title line, or the content when the title is null or empty, and leaves the content line
		// blank. A null type makes equals throw NullPointerException.
		if(material.getType().equals("1")){
			holder.titleView.setText(material.getTitle());
			holder.contentView.setText(material.getContent());
		}else{
			String s = TextUtils.isEmpty(material.getTitle())?material.getContent() : material.getTitle();
			holder.titleView.setText(s);
			// Clearing the content is needed because a recycled row may still show the content of
			// a type "1" material.
			holder.contentView.setText("");
		}
		return convertView;
	}

	/**
	 * Caches the four child views of a row so findViewById runs only when the row is first
	 * inflated.
	 */
	static class MaterialViewHolder{
		ImageView iconView;
		TextView titleView;
		TextView contentView;
		TextView sourceView;
		
		public MaterialViewHolder(View parent){
			iconView=(ImageView) parent.findViewById(R.id.iv_material_icon);
			titleView=(TextView) parent.findViewById(R.id.tv_material_title);
			contentView=(TextView) parent.findViewById(R.id.tv_material_content);
			sourceView=(TextView) parent.findViewById(R.id.tv_from_and_date);
		}
	}
	
}
