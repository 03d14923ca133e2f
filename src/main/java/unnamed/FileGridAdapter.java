/*
 * Lists album folders read directly from the static AlbumActivity.imageBuckets. Each cell shows
 * the folder's name, its count and its first image as a cover. A tap returns that folder's images
 * and name as an OK result and closes the screen, so the screen that started this one receives the
 * choice.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.ImageBucket;
import com.torbero.superpower.R;
import com.torbero.superpower.album.AlbumActivity;

import java.util.ArrayList;

/**
 * The album's folders (AlbumActivity.imageBuckets); a tap hands the folder's images and name back
 * to the album.
 */
public class FileGridAdapter extends BaseAdapter {
	private final Activity activity;

	public FileGridAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Stays empty while the static bucket list is null, so there is nothing to bind before the
		// album fills it.
		return AlbumActivity.imageBuckets == null ? 0 : AlbumActivity.imageBuckets.size();
	}

	@Override
	public ImageBucket getItem(int position) {
		return AlbumActivity.imageBuckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_album_file, parent, false);
		}
		final ImageBucket bucket = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_file_name)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.tv_file_count)).setText(String.valueOf(bucket.count));
		// An empty folder keeps whatever cover the recycled view last showed.
		if (!bucket.imageList.isEmpty()) {
			ImageLoader2.showWithCenterCrop(activity, bucket.imageList.get(0).getUrl_small(),
					(ImageView) convertView.findViewById(R.id.iv_file_cover));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The images are copied into an ArrayList so they travel as one Serializable
				// extra, separate from the cached bucket.
				data.putExtra(AlbumActivity.CHOOSED_IMAGES_KEY, new ArrayList<>(bucket.imageList));
				data.putExtra("folderName", bucket.bucketName);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		});
		return convertView;
	}
}
