/*
 * Fills a grid of emoticon cells from two parallel lists, file paths and display names, which
 * setData hands in together with a column count. Cells are inflated once and reused through a
 * holder kept in the view tag, and the icon size is fixed at inflation time from the screen width
 * measured in the constructor. For each position the path decides whether the cell shows an
 * animated view fed with the file's raw bytes or a plain image decoded from the file. The column
 * count decides whether the name label appears.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.views.MyGifView;
import com.torbero.superpower.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.List;

public class EmotionGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> emotionPaths;
    private List<String> emotionNames;
    /**
     * Screen width in pixels, read once in the constructor; cell icon sizes are fractions of it.
     */
    private int screenWidth;
    /**
     * Set by setData; 2 means small icons without labels, and any other value means larger icons
     * with labels.
     */
    private int columnCount;
    private Context context;

    /**
     * An Activity is required here because the display width is read through its window manager.
     */
    public EmotionGridAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    /**
     * Replaces both lists by reference and redraws. Whenever the column count is not 2, the names
     * list must be at least as long as the paths list, since getView indexes it by the same
     * position.
     */
    public void setData(List<String> emotios_path, List<String> emotions_name, int type_size) {
        this.emotionPaths = emotios_path;
        this.emotionNames = emotions_name;
        this.columnCount = type_size;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A grid with no data set yet reports zero cells instead of failing on the null list.
        return emotionPaths == null ? 0 : emotionPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return emotionPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GridViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new GridViewHolder();
            convertView = inflater.inflate(R.layout.item_newexpression_grid, null);
            viewHolder.gifImage = (MyGifView) convertView.findViewById(R.id.item_gif_image);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_image);
            viewHolder.text = (TextView) convertView.findViewById(R.id.item_text);
            // Sizing happens only when a cell is inflated, so a reused cell keeps the size it got
            // then. On a 1080-pixel-wide screen, two columns give 90-pixel icons and any other
            // count gives 180.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.image.getLayoutParams();
            if (columnCount == 2) {
                params.width = screenWidth / 12;
                params.height = screenWidth / 12;
            } else {
                params.width = screenWidth / 6;
                params.height = screenWidth / 6;
            }
            viewHolder.image.setLayoutParams(params);
            // The same params object is applied to both image views, so the animated view gets the
            // same square size as the plain one.
            viewHolder.gifImage.setLayoutParams(params);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        // 如果是gif类型的图片就显示gifView
        if (emotionPaths.get(position).contains("gif")) {
            // A substring match on the whole path picks the animated view, and the other view is
            // hidden so a recycled cell shows only one of them.
            viewHolder.gifImage.setVisibility(View.VISIBLE);
            viewHolder.image.setVisibility(View.GONE);
            // The file is read fully into memory each time the cell is bound, and the view starts
            // paused.
            viewHolder.gifImage.setMovieByteArray(getByteFromFile(emotionPaths.get(position)));
            viewHolder.gifImage.setPaused(true);
        } else {
            viewHolder.gifImage.setVisibility(View.GONE);
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.image.setImageBitmap(BitmapFactory.decodeFile(emotionPaths.get(position)));
        }

        // 设定文字的显示
        if (columnCount == 2) {
            // With two columns the label is hidden and the names list is not read at all.
            viewHolder.text.setVisibility(View.GONE);
        } else {
            viewHolder.text.setVisibility(View.VISIBLE);
            // 文字
            viewHolder.text.setText(emotionNames.get(position));
        }
        return convertView;
    }

    final class GridViewHolder {
        // gif图片
        private MyGifView gifImage;
        // 普通图片
        private ImageView image;
        // 表情描述
        private TextView text;

        private GridViewHolder() {
        }
    }

    /**
     * Reads the whole file at the given path into a byte array through a 1024-byte buffer,
     * appending each chunk as it is read; a 2500-byte file takes reads of 1024, 1024 and 452
     * bytes. Any exception is printed, and the method then returns null.
     */
    public byte[] getByteFromFile(String url) {
        byte[] data = null;
        int byteLength = 1024;
        byte[] bytes = new byte[byteLength];
        try {
            FileInputStream stream = new FileInputStream(url);
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            int len = 0;
            while ((len = stream.read(bytes)) != -1) {
                outstream.write(bytes, 0, len);
            }
            data = outstream.toByteArray();
            outstream.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}
