/*
 * Shows users as rows with avatar, badge and name, and opens a user's profile when the row is
 * tapped. setData swaps in a new list and refreshes the view. getView inflates or recycles a row,
 * keeps its views in a holder stored as the tag, and binds the user at that position.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;

import java.util.List;

public class SimpleUserAdapter extends BaseAdapter {
    private Activity activity;
    private List<SimpleUser> users;
    /**
     * Shared scratch holder that is reassigned on every getView call.
     */
    private UserViewHolder holder;
    private LayoutInflater inflater;

    public SimpleUserAdapter(Activity context) {
        activity = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<SimpleUser> list) {
        this.users = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listener created below captures this row's user.
        final SimpleUser visit = users.get(position);
        if (convertView == null) {
            holder = new UserViewHolder();
            convertView = inflater.inflate(R.layout.item_editor, null);
            holder.icon = (PublicIconView) convertView.findViewById(R.id.item_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();

        }
        holder.nameView.setText(visit.getUsername());
        ImageLoader2.showWithGifAsBitmap(activity, visit.getHead_pic(), holder.icon.getIconView());
        ImageLoader2.showWithNoPlaceHolder(activity, visit.getSuperscript(),holder.icon.getSubscriptView());
        // A new listener is set on every bind and replaces the one a recycled row carried, so a
        // tap opens the user the row currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a data connection only a toast appears. Otherwise a CurrentUser is
                // filled with the user's avatars, chat user name, id and badge and passed as the
                // user_flag extra, with the row view as the transition origin.
                if (NetworkUtils.dataConnected(activity)) {
                    Intent intent = new Intent();
                    CurrentUser user = new CurrentUser();
                    user.setHead_pic(visit.getHead_pic());
                    user.setHx_username(visit.getHx_username());
                    user.setuId(visit.getId());
                    user.setHead_pic_large(visit.getHead_pic_big());
                    user.setSupercript(visit.getSuperscript());
                    intent.putExtra("user_flag", user);
                    ActivityTransitions.launchOtherActivitysWithData(activity,PersonalActivity.class,intent,v);
                } else {
                    ToastUtils.showShortToast(activity,R.string.no_network);
                }
            }
        });
        return convertView;
    }

    class UserViewHolder {
        private TextView nameView;
        private PublicIconView icon;
    }
}
