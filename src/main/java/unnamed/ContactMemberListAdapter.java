package unnamed;

import android.support.v7.widget.RecyclerView;

import com.torbero.sp.entity.ContactMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Base adapter holding ContactMember items; every mutation refreshes the whole list through
 * notifyDataSetChanged.
 */
public abstract class ContactMemberListAdapter<VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {

    private ArrayList<ContactMember> items = new ArrayList<ContactMember>();

    public ContactMemberListAdapter() {
        // Stable ids let RecyclerView keep views matched to items across full refreshes; ids come
        // from getItemId.
        setHasStableIds(true);
    }

    /**
     * Adds an item to the list.
     * 
     * @param object the object to add.
     */
    public void add(ContactMember object) {
        items.add(object);
        notifyDataSetChanged();
    }

    /**
     * Adds an item to the list.
     * 
     * @param object the object to add.
     * @param location the location in the adapter to write this object to.
     */
    public void add(int location, ContactMember object) {
        // Throws IndexOutOfBoundsException if location is below 0 or above the current size.
        items.add(location, object);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list contents with the given collection; null is ignored.
     * 
     * @param collection the collection to traverse.
     */
    public void addAll(Collection<ContactMember> collection) {
        if (collection != null) {
            items.clear();
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list contents with the given items.
     * 
     * @param items the items to store in the list.
     */
    public void addAll(ContactMember... items) {
        addAll(Arrays.asList(items));
    }

    /**
     * Empties the list of items.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes an item from the list.
     * 
     * @param object the item to remove.
     */
    public void remove(ContactMember object) {
        // Removes only the first equal item; the list is refreshed even if nothing was removed.
        items.remove(object);
        notifyDataSetChanged();
    }

    /**
     * Gets the item at an index.
     * 
     * @param position the position of the item.
     * @return the item.
     */
    public ContactMember getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so equal items share an id and it holds only while
        // hashCode stays unchanged.
        return (long) getItem(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
