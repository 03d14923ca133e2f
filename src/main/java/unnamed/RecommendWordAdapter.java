package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The recommended search words, one a row. It shows the caller's list, so changes to it show
 * after notifyDataSetChanged.
 */
public class RecommendWordAdapter extends ArrayAdapter<String> {

	public RecommendWordAdapter(Context context, List<String> words) {
		super(context, android.R.layout.simple_list_item_1, words);
	}
}
