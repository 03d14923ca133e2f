/*
 * Shows a ranked list of home-page groups. The first three positions use the item_week_rank_first
 * layout with a medal image, and the rest use item_week_rank. getItemViewType keeps the two
 * layouts in separate recycling pools, so getView only receives a recycled view of the layout its
 * position needs. Each row shows the description and count, the name, a two-digit rank label and
 * the group's logo. A tap opens NewGroupPageActivity with a GroupInfo2 built from the row's group.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.HomePageGroup;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.R;

import java.util.List;

/**
 * Ranking list in home page
 */
public class WeekRankAdapter extends BaseAdapter {

    private Activity context;
    private List<HomePageGroup> rankList = null;
    private LayoutInflater inflater = null;
    private RankViewHolder holder;


    public WeekRankAdapter(Activity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<HomePageGroup> list) {
        rankList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rankList == null ? 0 : rankList.size();
    }

    @Override
    public Object getItem(int position) {
        return rankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The types returned are 1 and 2, both below this count, which the adapter contract requires.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 are type 1 and all later ones type 2, matching the layout chosen in
        // inflateRankItem. Without this split, a reused row could lack the rank image view that
        // positions 0 to 2 write to.
        return position < 3 ? 1 : 2;
    }

    @SuppressLint("InflateParams")
    private View inflateRankItem(int position) {
        return position < 3 ? LayoutInflater.from(context).inflate(R.layout.item_week_rank_first, null)
                : LayoutInflater.from(context).inflate(R.layout.item_week_rank, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final HomePageGroup item_home_page = rankList.get(position);
        // A fresh holder is created on each call, but it is replaced by the row's stored holder
        // whenever a recycled view is passed in.
        holder = new RankViewHolder();
        if (convertView == null) {
            convertView = inflateRankItem(position);
            holder.circleIcon = (PublicIconView) convertView.findViewById(R.id.item_circle);
            holder.praiseText = (TextView) convertView.findViewById(R.id.item_praise);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
            holder.numberText = (TextView) convertView.findViewById(R.id.item_number);
            // Only the top-three layout has a rank image, so the field stays null for later rows.
            // The switch below only touches it for positions 0 to 2.
            if (position < 3) {
                holder.rankImage = (ImageView) convertView.findViewById(R.id.item_rank);
            }
            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }

        switch (position) {
            case 0:
                holder.rankImage.setImageResource(R.drawable.rank_first);
                break;
            case 1:
                holder.rankImage.setImageResource(R.drawable.rank_second);
                break;
            case 2:
                holder.rankImage.setImageResource(R.drawable.rank_third);
                break;
            default:
                break;
        }

        holder.praiseText.setText(item_home_page.getDesc() + ": " + item_home_page.getNum());
        holder.nameText.setText(item_home_page.getName());
        // Ranks below 10 are zero-padded to two digits: position 0 shows NO.01, position 8 shows
        // NO.09 and position 9 shows NO.10.
        holder.numberText.setText(position < 9 ? "NO.0" + (position + 1) : "NO." + (position + 1));
        ImageLoader2.showWithGifAsBitmap(context, item_home_page.getLogo(), holder.circleIcon.getIconView());
        ImageLoader2.showWithNoPlaceHolder(context, item_home_page.getSuperscript(), holder.circleIcon.getSubscriptView());

        // this row's icon, not the last bound one, is the transition's shared element
        final PublicIconView circleIcon = holder.circleIcon;
        // The listener is rebuilt on every bind, so a recycled row opens the group it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupInfo2 groupInfo2 = new GroupInfo2();
                groupInfo2.setId(item_home_page.getId());
                groupInfo2.setName(item_home_page.getName());
                groupInfo2.setLogo(item_home_page.getLogo());
                groupInfo2.setSuperscript(item_home_page.getSuperscript());
                Intent intent = new Intent();
                intent.putExtra("entrance", "fromWeekRankAdapter");
                intent.putExtra("group_info", groupInfo2);
                ActivityTransitions.launchOtherActivitysWithData(context, NewGroupPageActivity.class, intent, circleIcon, "other_group_element");
            }
        });

        return convertView;
    }

    class RankViewHolder {
        private PublicIconView circleIcon;
        private TextView praiseText;
        private TextView nameText;
        private TextView numberText;
        private ImageView rankImage;
    }

}
