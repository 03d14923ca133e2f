/*
 * Shows text emoticons, one string per cell, reusing cells through a holder stored in the view
 * tag. setData replaces the list by reference and redraws, and getData returns that same list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbero.superpower.R;

import java.util.List;

public class TextExpressionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> expressionTexts;
	private Context context;

	public TextExpressionAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<String> list_NewExpression) {
		this.expressionTexts = list_NewExpression;
		this.notifyDataSetChanged();
	}
	
	public List<String> getData(){
		return expressionTexts;
	}

	@Override
	public int getCount() {
		// Returns zero before setData is called or after it is given null.
		return expressionTexts == null ? 0 : expressionTexts.size();
	}

	@Override
	public Object getItem(int position) {
		return expressionTexts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new TextViewHolder();
			// With a null parent, the inflater does not apply the layout parameters of the item's
			// XML root.
			convertView = inflater.inflate(R.layout.item_newyanwenzi_grid,
					null);
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TextViewHolder) convertView.getTag();
		}
		// Set on every bind, because a recycled cell still holds the text of its previous
		// position.
		viewHolder.text.setText(expressionTexts.get(position));
		return convertView;
	}

	final class TextViewHolder {
		private TextView text;

		private TextViewHolder() {
		}
	}

}
