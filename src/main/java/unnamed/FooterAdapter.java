/*
 * Shows the module titles given to setData, one per row, and adds one footer row after them when
 * haveNext is true. The footer has its own view type, so a recycled title view is never reused for
 * it. Each time the footer is bound, the registered listener is told, and that is how the screen
 * learns to fetch the next page. Calling setData again replaces the list and redraws.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbero.sp.entity.RecommendModule;
import com.torbero.superpower.R;

import java.util.List;

/**
 * The recommended modules of the home page, one title a row; while a next page exists a footer row
 * follows, and showing it tells the listener to load more.
 */
public class FooterAdapter extends BaseAdapter {
    private final Activity activity;
    private List<RecommendModule> modules;
    private boolean haveNext;
    private FooterVisibleListener footerVisibleListener;

    public FooterAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setFooterVisibleListener(FooterVisibleListener listener) {
        this.footerVisibleListener = listener;
    }

    public void setData(List<RecommendModule> modules, boolean haveNext) {
        this.modules = modules;
        this.haveNext = haveNext;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no footer shows before the first setData. With 5 modules
        // and haveNext true the count is 6, and row 5 is the footer.
        return modules == null ? 0 : modules.size() + (haveNext ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < modules.size() ? modules.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a module row; type 1 is the footer position just past the last module.
        return position < modules.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.refresh_footer_loading, parent, false);
            }
            // Runs on every bind of the footer, including rebinds after scrolling, so the listener
            // can be called more than once for the same page.
            if (footerVisibleListener != null) {
                footerVisibleListener.onFooterVisible();
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(modules.get(position).getTitle());
        return convertView;
    }

    public interface FooterVisibleListener {
        void onFooterVisible();
    }
}
