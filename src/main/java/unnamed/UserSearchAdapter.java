/*
 * Binds CurrentUser search results to list rows that show an avatar, a superscript image, a name
 * and a signature. getView reuses a recycled row when one is given and uses the shared ViewHolder
 * helper for view lookups. setData keeps the caller's list by reference. clear empties that list
 * in place and refreshes, and a null list simply counts as zero rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;

import java.util.List;

/**
 * 搜索结果中用户的ListView的Adapter
 */
public class UserSearchAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<CurrentUser> users;

    public UserSearchAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setData(List<CurrentUser> currentUsers) {
        this.users = currentUsers;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public CurrentUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied from the list.
            convertView = inflater.inflate(R.layout.item_search_user_list, null);
        }
        CurrentUser currentUser = users.get(position);
        ViewHolder holder = ViewHolder.getViewHolder(convertView);
        PublicIconView icon = (PublicIconView) holder.getView(R.id.civ_user_icon);
        String head_pic = currentUser.getHead_pic();
        // The avatar goes into the icon's main image and the superscript URL into its subscript
        // view; both load on every bind, so a recycled row switches to the new user's images.
        ImageLoader2.showWithGifAsBitmap(context, head_pic, icon.getIconView());
        String supercript = currentUser.getSupercript();
        ImageLoader2.showWithNoPlaceHolder(context, supercript, icon.getSubscriptView());
        holder.getTextView(R.id.tv_user_name).setText(currentUser.getUsername());
        holder.getTextView(R.id.tv_last_say_date).setText(currentUser.getSignature());
        return convertView;
    }

    public void clear() {
        if (users != null) {
            users.clear();
            notifyDataSetChanged();
        }
    }
}
