/*
 * Grid adapter for picking album images. It shows each image's small picture, plus a toggle that
 * is checked, and a mark that is visible, when the selected list contains the image. It does not
 * change the selection itself; a toggle change goes to the listener, which gets the position and
 * the views so it can update both.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.torbero.sp.entity.AlbumUploadImage;
import com.torbero.superpower.R;

import java.util.List;

/**
 * The album grid: each image with a toggle to pick it and a mark on the picked ones.
 */
public class AlbumGridAdapter extends BaseAdapter {
	private final Activity activity;
	private List<AlbumUploadImage> images;
	/**
	 * Membership is tested with contains, so the entity's equals decides which images show as
	 * picked.
	 */
	private List<AlbumUploadImage> selected;
	private OnItemClickListener listener;

	public AlbumGridAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setData(List<AlbumUploadImage> images, List<AlbumUploadImage> selected) {
		this.images = images;
		this.selected = selected;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Stays empty until setData gives it a list.
		return images == null ? 0 : images.size();
	}

	@Override
	public AlbumUploadImage getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_album_grid, parent, false);
		}
		AlbumUploadImage image = images.get(position);
		ImageLoader2.showWithCenterCrop(activity, image.getUrl_small(), (ImageView) convertView.findViewById(R.id.iv_album_image));
		final ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.tb_album_check);
		final Button chosen = (Button) convertView.findViewById(R.id.bt_album_chosen);
		boolean picked = selected != null && selected.contains(image);
		// The old listener is removed before setChecked, because a recycled view would otherwise
		// report the new state as a user tap on its previous position.
		toggle.setOnCheckedChangeListener(null);
		toggle.setChecked(picked);
		chosen.setVisibility(picked ? View.VISIBLE : View.GONE);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (listener != null) {
					// The listener also receives the mark button, so it can show or hide it when
					// it accepts or refuses the pick.
					listener.onItemClick(toggle, position, isChecked, chosen);
				}
			}
		});
		return convertView;
	}

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}
}
