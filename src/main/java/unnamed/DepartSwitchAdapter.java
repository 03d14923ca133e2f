/*
 * Lists department items, each with a name and an on/off switch whose icons reflect the item's
 * isSelect. A tap on a switch area only reports the row position to the SwitchClickListener; the
 * adapter never changes the selection itself. To redraw, the caller must update the item and call
 * setData, which calls notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.DepartItem;
import com.torbero.superpower.R;

import java.util.List;

public class DepartSwitchAdapter extends BaseAdapter {
    private List<DepartItem> departs;

    private LayoutInflater inflater;

    /**
     * A single holder field reused by every getView call; it is valid only for the row being
     * bound.
     */
    private DepartViewHolder holder;


    public DepartSwitchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<DepartItem> depart_list) {
        this.departs = depart_list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows show before setData is called.
        return departs == null ? 0 : departs.size();
    }

    @Override
    public Object getItem(int position) {
        return departs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepartItem item = departs.get(position);

        if (convertView == null) {
            holder = new DepartViewHolder();
            convertView = inflater.inflate(R.layout.item_more_set_manage, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.user_depart);
            holder.offIcon = (ImageView) convertView.findViewById(R.id.set_depart_off);
            holder.onIcon = (ImageView) convertView.findViewById(R.id.set_depart_on);
            holder.switchView = convertView.findViewById(R.id.rl_manager_switch);
            convertView.setTag(holder);
        } else {
            holder = (DepartViewHolder) convertView.getTag();
        }

        holder.nameView.setText(item.getName());
        // Exactly one of the two icons is visible. Both are set in each branch because convertView
        // may come from a row bound to another item.
        if (item.isSelect()) {
            holder.offIcon.setVisibility(View.GONE);
            holder.onIcon.setVisibility(View.VISIBLE);
        } else {
            holder.offIcon.setVisibility(View.VISIBLE);
            holder.onIcon.setVisibility(View.GONE);
        }
        // The position is stored as the tag and read back by switchClickHandler when the switch
        // area is tapped.
        holder.switchView.setTag(position);
        holder.switchView.setOnClickListener(switchClickHandler);
        return convertView;
    }

    public void setOnSwitchManagerListener(SwitchClickListener listener) {
        switchListener = listener;
    }

    private SwitchClickListener switchListener;
    View.OnClickListener switchClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // The listener is called without a null check, so it has to be set through
            // setOnSwitchManagerListener before any switch is tapped.
            switchListener.onSwitchClick(position);
        }
    };

    static final class DepartViewHolder {
        private TextView nameView;
        private View switchView;
        private ImageView offIcon;
        private ImageView onIcon;
    }

    public interface SwitchClickListener {

        void onSwitchClick(int position);

    }

}
