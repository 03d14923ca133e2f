/*
 * Lists keywords with a per-row delete button and filters them by typed text, matched
 * case-insensitively against each keyword. Two lists are kept: keyWords is what the list shows,
 * and originalKeyWords is the full set the filter searches. setOriginalData supplies the full set;
 * if it is still null when filtering starts, the first run snapshots keyWords as the full set.
 * Each run copies the full set under lock and builds a new list of matches on the Filter's worker
 * thread. publishResults then swaps that list in as keyWords. Deleting a row removes it from
 * keyWords.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

public class KeyWordAdapter extends BaseAdapter implements Filterable {

    private List<String> keyWords;

    private Filter filter;
    private List<String> originalKeyWords;

    /**
     * Guards copying and removing on the keyword lists, which are touched both by the filter's
     * worker thread and by delete clicks on the UI thread.
     */
    private final Object lock = new Object();

    class KeyWordFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (originalKeyWords == null) {
                synchronized (lock) {
                    originalKeyWords = new ArrayList<String>(keyWords);
                }
            }
            // A null or empty prefix returns a copy of the full set, so clearing the query shows
            // every keyword again.
            if (prefix == null || prefix.length() == 0) {
                List<String> list;
                synchronized (lock) {
                    list = new ArrayList<String>(originalKeyWords);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Both the prefix and each value are lowercased before matching. For example,
                // prefix Ab keeps the value Tab key, because tab key contains ab.
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<String> values;
                synchronized (lock) {
                    values = new ArrayList<String>(originalKeyWords);
                }
                final int count = values.size();
                final ArrayList<String> newValues = new ArrayList<String>();

                for (int i = 0; i < count; i++) {
                    final String value = values.get(i);
                    final String valueText = value.toString().toLowerCase();
                    // First match against the whole, non-splitted value
                    if (valueText.contains(prefixString)) {
                        newValues.add(value);
                    } else {
                        // The fallback tests each space-separated word; empty words produced by
                        // leading spaces are scanned as well.
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        // Start at index 0, in case valueText starts with space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].contains(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filter's new list becomes the shown list, so later deletions act on that list.
            keyWords = (List) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // With zero matches the list is invalidated rather than just refreshed.
                notifyDataSetInvalidated();
            }
        }
    }

    public void setData(List<String> keyWords) {
        this.keyWords = keyWords;
        notifyDataSetChanged();
    }

    public void setOriginalData(List<String> keyWords) {
        originalKeyWords = keyWords;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keyWords == null ? 0 : keyWords.size();
    }

    @Override
    public String getItem(int position) {
        return keyWords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<String> getKeyWords() {
        return keyWords;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_history_key_words, null);
        }
        ViewHolder holder = ViewHolder.getViewHolder(convertView);
        holder.getTextView(R.id.tv_word).setText(keyWords.get(position));
        final int item = position;
        // The listener captures the position at bind time and removes that index from whatever
        // list keyWords holds when clicked.
        holder.getView(R.id.v_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (lock) {
                    keyWords.remove(item);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new KeyWordFilter();
        }
        return filter;
    }
}
