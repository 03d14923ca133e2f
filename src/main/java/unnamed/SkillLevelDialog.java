/*
 * Builds a dialog that lists a skill's type names. Choosing a name stores its position as the
 * skill's value and then notifies the caller. setData fills the shared item list, refreshes the
 * adapter and shows the dialog, but only when both the skill and its type list are non-null.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbero.sp.entity.Skill;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

public class SkillLevelDialog extends Dialog {

	/**
	 * The adapter holds this same list, so the list is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<String> items = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private Skill skill;

	public SkillLevelDialog(Context context, final View.OnClickListener clickListener) {
		super(context,R.style.MyDialogStyle);
		setContentView(R.layout.view_pop_user_info);
		adapter = new ArrayAdapter<String>(context, R.layout.item_skill_level,
		        R.id.tv_info, items);
		ListView listView = (ListView)findViewById(R.id.lv_info);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				// This relies on setData having stored skill. Position is the index in the types
				// list, so choosing the third name sets the value to 2. The caller's listener
				// receives a null view.
				skill.setValue(position);
				clickListener.onClick(null);
			}
		});
	}
	
	public void setData(Skill skill){
		if (skill!=null) {
			List<Skill.Type> types = skill.getType();
			this.skill = skill;
			if (types!=null) {
				items.clear();
				for(Skill.Type type :types){
					items.add(type.getType_name());
				}
				adapter.notifyDataSetChanged();
				// The dialog is shown only here, so a null skill or type list leaves it hidden and
				// the old items untouched.
				show();
			}
		}
	}

}
