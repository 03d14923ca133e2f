/*
 * Builds a dialog that lists the given strings and shows itself as soon as it is constructed; taps
 * go straight to the caller's item listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDialog extends Dialog {

	private List<String> items = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;

	public UserInfoDialog(Context context, AdapterView.OnItemClickListener onItemClickListener, List<String> mData) {
		super(context, R.style.MyDialogStyle);
		setContentView(R.layout.view_pop_user_info);
		// The field now points to the caller's list, the same one handed to the adapter, replacing
		// the empty list created at declaration.
		this.items = mData;
		adapter = new ArrayAdapter<String>(context, R.layout.item_skill_level, R.id.tv_info, mData);
		ListView listView = (ListView) findViewById(R.id.lv_info);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		// Because the dialog shows itself in the constructor, creating an instance is enough to
		// display it.
		show();
	}

}
