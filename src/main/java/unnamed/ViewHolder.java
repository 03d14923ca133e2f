/*
 * Attaches one helper to each row view through its tag and caches child lookups by id, so the
 * findViewById search for an id runs once per row view instead of on every bind. getViewHolder
 * must be called first, and all the typed getters go through getView.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.views.PublicIconView;

public class ViewHolder {
    private SparseArray<View> views;
    private View itemView;

    private ViewHolder() {
        views = new SparseArray<View>();
    }

    /**
     * A recycled row view returns the holder already stored in its tag, so its id cache survives;
     * itemView is reset on each call.
     */
    public static ViewHolder getViewHolder(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            convertView.setTag(holder);
        }

        holder.setItemView(convertView);
        return holder;
    }

    private void setItemView(View convertView) {
        this.itemView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // A null from findViewById is cached too, and because get then yields null again, the
        // lookup simply repeats on the next call.
        View childView = views.get(id);
        if (childView == null) {
            childView = itemView.findViewById(id);
            views.put(id, childView);
        }

        // This cast is unchecked, so asking for the wrong type fails with a ClassCastException at
        // the caller's assignment, not here.
        return (T) childView;
    }

    public View getConvertView() {
        return itemView;
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public EditText getEditText(int id) {
        return (EditText) getView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }

    public WebView getWebView(int id){
        return (WebView) getView(id);
    }

    public PublicIconView getCircleImageView(int id) {
        return (PublicIconView) getView(id);
    }
    public Button getButton(int id){
        return (Button)getView(id);
    }

    public PublicIconView getPublicIconView(int id){
        return  (PublicIconView)getView(id);
    }

    public LinearLayout getLinearLayout(int id){
        return  (LinearLayout)getView(id);
    }

}
