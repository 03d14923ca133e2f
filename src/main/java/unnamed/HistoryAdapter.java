/*
 * Shows search history as an ArrayAdapter over a caller-owned list of strings, where position 0 is
 * a clear-all row and every later position is a history entry. getItemViewType gives type 0 for
 * position 0 and type 1 for any other position, so the two layouts are recycled separately.
 * Tapping the clear row empties the list. Tapping an entry runs a search through the
 * BaseSearchFragment when a data connection exists, and tapping an entry's delete button removes
 * that one item. Every edit goes straight into the list passed to the constructor, which
 * ArrayAdapter also uses as its data, and then notifyDataSetChanged redraws.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torbero.sp.fragment.BaseSearchFragment;
import com.torbero.superpower.R;

import java.util.List;

public class HistoryAdapter extends ArrayAdapter<String> {

    /**
     * This is the same list instance the ArrayAdapter reads from, so removals here change what
     * getItem and getCount return.
     */
    private List<String> history;

    private BaseSearchFragment fragment;

    public HistoryAdapter(Context context, BaseSearchFragment searchUserFragment, List<String> list) {
        super(context, 0, list);
        history = list;
        fragment = searchUserFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final String key = getItem(position);
        // Rows are inflated only when no view is recycled; text and listeners are bound every time.
            switch (type) {
                case 0:
                    if (convertView == null) {
                        convertView = View.inflate(getContext(), R.layout.item_search_history_clear, null);
                    }
                    ((TextView) convertView).setText(key);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the whole list, clear row included, so the adapter then
                            // reports zero rows.
                            history.clear();
                            notifyDataSetChanged();
                        }
                    });
                    break;
                case 1:
                    if (convertView == null) {
                        convertView = View.inflate(getContext(), R.layout.item_search_history_list, null);
                    }
                    ViewHolder holder = ViewHolder.getViewHolder(convertView);
                    holder.getTextView(R.id.tv_word).setText(key);
                    holder.getView(R.id.lay_history_item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a data connection only a toast appears and no search starts.
                            if (!NetworkUtils.dataConnected(getContext())) {
                                ToastUtils.showShortToast(getContext(), R.string.no_network);
                                return;
                            }
                            fragment.searchUserByHistory(key);
                        }
                    });
                    final int p = position;
                    holder.getView(R.id.v_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the entry captured at binding. If only the clear row is
                            // left, the list is emptied entirely.
                            history.remove(p);
                            if (history.size() == 1) {
                                history.clear();
                            }
                            notifyDataSetChanged();
                        }
                    });
                    break;
            }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Worked cases: position 0 gives 0, position 1 gives 1 and position 5 gives 1, so every
        // result stays within the two types declared by getViewTypeCount.
        return position > 1 ? 1 : position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
