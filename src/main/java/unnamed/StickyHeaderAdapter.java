package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Supplies the sticky-header decoration with header view holders, a header id for each position,
 * and the item count.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH viewholder, int position);

    long getHeaderId(int position);

    int getItemCount();

}
