/*
 * Shows contacts in a RecyclerView with a checkbox on each row and sticky letter headers, and
 * keeps a parallel list of Boolean selection flags indexed by adapter position. setDatas must run
 * before binding: it passes the list to the superclass through addAll and rebuilds the flags to
 * match getItemCount. onBindViewHolder reads each row's flag into its checkbox, and a row tap goes
 * through selectAt, which flips both the flag and the visible checkbox. Headers group rows by the
 * first character of each contact's sort letters, and getPositionForSection finds the first row of
 * a section.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbero.sp.entity.ContactMember;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ContactMemberAdapter<ContactAdapter.ContactViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {
    private List<ContactMember> contacts;
    /**
     * Six badge backgrounds that rows cycle through by position modulo 6, so position 7 uses index
     * 1.
     */
    private int[] backgrounds = {R.drawable.bg_round_layout0,R.drawable.bg_round_layout1,R.drawable.bg_round_layout2,
            R.drawable.bg_round_layout3,R.drawable.bg_round_layout4,R.drawable.bg_round_layout5};
    /**
     * Holds one flag per adapter position. getArray_selected hands out this same list, so callers
     * read and change the live state.
     */
    private ArrayList<Boolean> selectedStates = new ArrayList<>();
    private Context context;
    public ContactAdapter(Context ct){
        this.context=ct;
    }
    /**
     * selectedStates needs one entry per position. Earlier entries are cleared, then one false is
     * appended for each item counted after addAll.
     */
    public void setDatas(List<ContactMember> mLists){
        // getPositionForSection scans this field, while bound rows come from getItem.
        this.contacts=mLists;
        addAll(mLists);
        selectedStates.clear();
        for(int i=0;i<getItemCount();i++){
            selectedStates.add(false);
        }
    }
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {
        holder.nameView.setText(getItem(position).getName());
        holder.phoneView.setText(getItem(position).getPhone());
        // The badge shows the name's first character. An empty name makes subSequence(0,1) throw
        // StringIndexOutOfBoundsException.
        holder.indexView.setText(getItem(position).getName().subSequence(0,1));
        holder.indexView.setBackgroundResource(backgrounds[position % 6]); //分成6类颜色
        // The checkbox is set on every bind because a recycled holder still shows the check state
        // of the row it held before.
        holder.checkBox.setChecked(getSelected(position));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAt(holder,position);
            }
        });
    }
    /**
     * Inverts the flag at index and sets the given holder's checkbox directly, with no notify
     * call, so only that row is touched. index must be below selectedStates.size(), or get throws
     * IndexOutOfBoundsException.
     */
    public void selectAt(ContactViewHolder holder,int index){
        Boolean sel;
        if(selectedStates.get(index)){
            sel=false;
        }else {
            sel=true;
        }
        holder.checkBox.setChecked(sel);
        selectedStates.set(index,sel);
    }
    public boolean getSelected(int index){
        return selectedStates.get(index);
    }
    public ArrayList<Boolean>getArray_selected(){
        return selectedStates;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the char code of the first sort letter, so every row whose sort letters
        // start with 'B' gets id 66 and shares one header.
        return getItem(position).getSortLetters().charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header, parent, false);
        // Built as an anonymous subclass because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The root of contact_header must be a LinearLayout that holds a TextView with id index,
        // or the cast fails.
        final TextView textView=(TextView) (((LinearLayout)viewholder.itemView).findViewById(R.id.index));
        String showValue=String.valueOf(getItem(position).getSortLetters().charAt(0));
        textView.setText(showValue);
    }

    /**
     * Scans in order and returns the first position whose uppercased first sort letter equals
     * section, or -1 if none does. For example, sort letters "b..." match section 'B'. The loop is
     * bounded by getItemCount but reads contacts, so both must have the same length.
     */
    public  int getPositionForSection(char section) {

        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = contacts.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }



    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView avatarView;
        public TextView nameView;
        public TextView phoneView;
        public TextView indexView;
        public LinearLayout itemLayout;
        public ContactViewHolder(View itemView) {
            super(itemView);
            checkBox=(CheckBox) itemView.findViewById(R.id.item_check);
            nameView=(TextView)itemView.findViewById(R.id.contact_name);
            phoneView=(TextView)itemView.findViewById(R.id.contact_phone);
            indexView=(TextView)itemView.findViewById(R.id.contact_index);
            itemLayout=(LinearLayout)itemView.findViewById(R.id.item_layout);
        }
    }
}
