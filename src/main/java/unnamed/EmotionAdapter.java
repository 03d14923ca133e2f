/*
 * Supplies grid cells that each load one emotion image from its URL, and holds gesture handling
 * that previews an emotion in a popup while it is held. A touch listener forwards every event to a
 * GestureDetector and records the pressed view and the down point in shared fields. The detector's
 * long-press callback then opens the popup below that view, and ACTION_UP closes it, so a long
 * press uses the values of the latest ACTION_DOWN.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbero.sp.entity.FacesItem;
import com.torbero.superpower.R;

import java.util.List;

/**
 * 高级表情适配器
 */
public class EmotionAdapter extends BaseAdapter {

    private Context context;
    private List<FacesItem> faces;
    private LayoutInflater inflater;
    private ViewHolder holder;

    private GestureDetector gestureDetector;
    /**
     * One popup is created with the adapter and reused for every long press.
     */
    private GifEmotionPopup popup;

    public EmotionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        gestureDetector = new GestureDetector(context , gestureListener);
        popup = new GifEmotionPopup(context);
    }

    /**
     * The list is kept by reference; passing null makes getCount return 0 and shows an empty grid.
     */
    public void setData(List<FacesItem> faces_list) {
        faces = faces_list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return faces == null ? 0 : faces.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setData was given a non-null list with at least position + 1 items.
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated and its holder stored as the tag; a recycled cell reuses that
        // tag, so the image view is looked up only once per cell.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.emotion_load_adapter_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_emotion);
            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }
        // The image is loaded on every bind, so a recycled cell gets this position's picture.
        ImageLoader.showWithCenterCrop(parent.getContext(), faces.get(position).getUrl(), holder.imageView);
        return convertView;
    }

    private int touchX;
    private int touchY;
    /**
     * View that received the last ACTION_DOWN. onLongPress anchors the popup to it.
     */
    private View pressedView;
    View.OnTouchListener touchListener =  new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event goes to the detector. The popup is closed on ACTION_UP.
            gestureDetector.onTouchEvent(event);
            // The detector sees ACTION_DOWN before pressedView is set here, but its long-press
            // callback runs later, after a timeout, by which point these fields hold this press.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ToastUtils.makeText(context , "ACTION_DOWN" , Toast.LENGTH_SHORT).show();
                    pressedView = v;
                    // getX and getY are relative to the touched view, not the screen.
                    touchX = (int)event.getX();
                    touchY = (int)event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    ToastUtils.makeText(context , "ACTION_UP" , Toast.LENGTH_SHORT).show();
                    popup.dismiss();
                    break;
            }
            // Returning true consumes the stream, which keeps ACTION_MOVE and ACTION_UP coming to
            // this listener after ACTION_DOWN.
            return true;
        }
    };

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };


    GestureDetector.OnGestureListener gestureListener =  new GestureDetector.OnGestureListener() {
        public boolean onDown(MotionEvent e){
            ToastUtils.makeText(context , "onDown" , Toast.LENGTH_SHORT).show();
            return true;
        }
        public void onShowPress(MotionEvent e){
            ToastUtils.makeText(context , "onShowPress" , Toast.LENGTH_SHORT).show();

        }
        public boolean onSingleTapUp(MotionEvent e){
            ToastUtils.makeText(context , "onSingleTapUp" , Toast.LENGTH_SHORT).show();

            return false;
        }
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
            ToastUtils.makeText(context , "onScroll" , Toast.LENGTH_SHORT).show();

            return false;
        }
        public void onLongPress(MotionEvent e){
            ToastUtils.makeText(context , "onLongPress" , Toast.LENGTH_SHORT).show();
            // The popup drops below the pressed item's image, shifted by the recorded down point.
            Object tag = pressedView.getTag();
            // Cells built by getView carry a ViewHolder tag, so the anchor is their image; any
            // other view is used as its own anchor.
            View anchor = tag instanceof ViewHolder ? ((ViewHolder) tag).imageView : pressedView;
            popup.showAsDropDown(anchor, touchX, touchY);
        }
        public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY){
            ToastUtils.makeText(context , "onFling" , Toast.LENGTH_SHORT).show();

            return false;
        }

    };

    class ViewHolder {
        private ImageView imageView;

        private ViewHolder() {}
    }
}
