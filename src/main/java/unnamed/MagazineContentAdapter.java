/*
 * Backs an editable magazine body made of text, picture and link blocks shown in one list, with
 * each item's type choosing the row layout. Text rows are live EditTexts whose content is written
 * back to the item when they lose focus. Picture and link rows carry a delete control that this
 * adapter's onClick handles. focusPosition tracks where content goes: setData puts it at the end,
 * addItem inserts just after it, a touch on a text row moves it there, and removeItem resets it to
 * the end. canHasFocus decides whether the row bound at focusPosition requests focus.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbero.sp.entity.MagazineContentItem;
import com.torbero.superpower.R;
import com.torbero.superpower.WebPageNoneJsActivity;
import com.torbero.superpower.WebPagePlayer;

import java.util.ArrayList;
import java.util.List;

public class MagazineContentAdapter extends BaseAdapter implements View.OnClickListener{
    private Context context;
    private List<MagazineContentItem> items;
    private LayoutInflater inflater;
    private int imageMaxWidth;
    private RelativeLayout.LayoutParams editLayoutParams;
    private OnEditTextHasFocusListener editTextHasFocusListener;
    protected boolean canHasFocus;

    /**
     * Set on every text bind, so it refers to the text row bound most recently, not to the one
     * that currently holds focus.
     */
    public EditText focusedEditText;
    private int cachedHeight;
    /**
     * Index of the item that new content goes after; -1 means insert at the start.
     */
    private int focusPosition = -1;
    private int screenWidth;

    public int getCurrPosition() {
        return focusPosition < 0 ? 0 : focusPosition;
    }

    public MagazineContentAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Widest a picture may be drawn: screen width minus 16dp.
        imageMaxWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 16);
    }

    public void setData(List<MagazineContentItem> contentItems) {
        items = contentItems;
        // An empty list leaves this at -1, so the next addItem inserts at index 0.
        focusPosition = items.size() - 1;
        notifyDataSetChanged();
    }

    public void addItem(MagazineContentItem contentItem){
        if (items == null) {
            items = new ArrayList<MagazineContentItem>();
        }
        // Pre-increment inserts right after the current point and advances it. Starting at 2 with
        // a picture, the picture lands at 3, an empty text item at 4, and focusPosition ends at 4,
        // so each non-text block added here is followed by an editable text block.
        items.add(++focusPosition, contentItem);
        if(contentItem.getType()!=0){
            MagazineContentItem item = new MagazineContentItem(0);
            items.add(++focusPosition, item);
        }
        notifyDataSetChanged();
    }
    public void addImages(List<MagazineContentItem> images) {
        // TODO: 添加多图的处理方法
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row recycling is keyed by this type, and getViewTypeCount returns 10, so types must stay
        // within 0 to 9.
        final int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0: // text
                    convertView = inflater.inflate(R.layout.item_magazine_text, null);
                    break;
                case 1: // picture
                    convertView = inflater.inflate(R.layout.item_magazine_picture_edit, null);
                    break;
                case 2: // link
                    convertView = inflater.inflate(R.layout.item_magazine_link, null);
            }
        }

        ViewHolder holder = ViewHolder.getViewHolder(convertView);
        final MagazineContentItem contentItem = items.get(position);
        // Stores the item's current list index on each bind.
        contentItem.setId(position);
        switch (type) {
            case 0:
                EditText textView = holder.getEditText(R.id.et_text);
                bindTextItem(textView, contentItem, position);
                break;
            case 1:
                ImageView iv_gif_falg = holder.getImageView(R.id.iv_gif_falg);
                ImageView imageView = holder.getImageView(R.id.iv_picture);
                View deletePicView = holder.getView(R.id.v_delete);
                // The delete view's tag carries the row index that onClick reads back.
                deletePicView.setTag(position);
                deletePicView.setOnClickListener(this);
                bindPictureItem(imageView,contentItem,iv_gif_falg);
                break;
            case 2:
                bindLinkItem(position, holder, contentItem);
                break;
        }
        return convertView;
    }

    private void bindLinkItem(int position, ViewHolder holder, final MagazineContentItem contentItem) {
        View deleteLinkView = holder.getView(R.id.v_delete);
        View layLink = holder.getView(R.id.lay_link);

        layLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Link type "1" opens WebPagePlayer and any other value opens
                // WebPageNoneJsActivity. When the title is empty the title extra falls back to the
                // URL, the same rule used for the row label below.
                if(contentItem.getLinkType().equals("1"))
                    intent=new Intent(context, WebPagePlayer.class);
                else
                    intent=new Intent(context, WebPageNoneJsActivity.class);
                intent.putExtra("url", contentItem.getUrl());
                String title=contentItem.getTitle();
                if (TextUtils.isEmpty(title)) {
                    title=contentItem.getUrl();
                }
                intent.putExtra("title",title);
                context.startActivity(intent);
            }
        });

        deleteLinkView.setTag(position);
        deleteLinkView.setOnClickListener(this);
        String title = contentItem.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = contentItem.getUrl();
        }
        holder.getTextView(R.id.tv_title).setText(title);
        ImageView imageView = holder.getImageView(R.id.riv_link_icon);
        String coverPic = contentItem.getPic();
        ImageLoader2.showWithCenterCrop(context,coverPic,imageView);
    }
    public void setEditTextCanHasFocus(boolean mCanHasFocus){
        this.canHasFocus=mCanHasFocus;
    }
    public void setFocusPositon(int position) {
        focusPosition = position;
    }

    private void bindTextItem(final EditText editText, final MagazineContentItem contentItem,
                              final int position) {
        focusedEditText = editText;
        // Clearing focus first lets the listener of the previous bind store the typed text.
        if (editText.hasFocus()) {
            editText.clearFocus();
        }
        String text = contentItem.getText();
        editText.setText(text);
        editText.setSelection(text.length());
        editText.setTag(position);

        // Only the row at focusPosition may take focus, and only once canHasFocus is set; every
        // other row drops focus, so at most one text row requests focus per redraw.
        if(canHasFocus&&focusPosition==position){
            editText.requestFocus();
        }else{
            editText.clearFocus();
        }
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // A press marks this row as the focus point, so the next redraw, e.g. after
                // addItem, keeps focus here. Returning false leaves normal touch handling, such as
                // cursor and keyboard, to the EditText.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                    canHasFocus=true;
                    focusPosition=position;
                }
                return false;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    // The tag is set again on each bind, so the save runs only while this
                    // listener's view still shows the position it was bound for.
                    if ((int) view.getTag() == position) {
                        contentItem.setText(editText.getText().toString());
                    }
                }
                if(hasFocus&&editTextHasFocusListener!=null){
                    editTextHasFocusListener.onEditTextHasFocus((EditText)view);
                }
            }
        });
    }

    private void bindPictureItem(ImageView imageView, MagazineContentItem contentItem, ImageView ivGifFlag) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Remote images are scaled once and then flagged; local images keep their stored size. A
        // 1200x900 image with a 1064px limit becomes 1064 wide and 900 / (1200/1064) = 798 high,
        // while narrower images keep their size.
        if (!contentItem.isLocal() && !contentItem.isResizeImage()) {
            int width = contentItem.getWidth();
            int temp = width;
            int height = contentItem.getHeight();
            if (width > imageMaxWidth) {
                width = imageMaxWidth;
                height = (int) ((height * 1.0f) / ((temp * 1.0f) / imageMaxWidth));
            }
            contentItem.setWidth(width);
            contentItem.setHeight(height);
            contentItem.setResizeImage(true);
        }

        params.width = contentItem.getWidth();
        params.height = contentItem.getHeight();
        imageView.setLayoutParams(params);
        String url = contentItem.getUrl();
        if (contentItem.isLocal()) {
            url = "file://" + contentItem.getLocalUrl();
        }
        ivGifFlag.setVisibility(View.GONE);
        // The GIF marker is hidden first so recycled rows do not keep it, then shown for a .gif
        // URL or for an item flagged as GIF.
        if(url.endsWith(".gif")||contentItem.isGif()){
            ivGifFlag.setVisibility(View.VISIBLE);
        }
        ImageLoader2.showWithGifAsBitmap(context, url, imageView);


    }

    public void addListener(final EditText editText, final MagazineContentItem contentItem,
                            final int position) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    focusPosition = position;
                }
                return false;
            }
        });
    }




    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }
    public void setEditTextHasFocusLinstener(OnEditTextHasFocusListener mEditTextHasFocusLinstener) {
        this.editTextHasFocusListener=mEditTextHasFocusLinstener;
    }

    public interface OnEditTextHasFocusListener {
        void onEditTextHasFocus(EditText editText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.v_delete:
                // Picture and link rows share this delete id; the row index comes from the tag set
                // during bind.
                removeItem(Integer.parseInt(view.getTag().toString()));
                break;
        }
    }

    /**
     * Deletes a picture or link block and tidies the text blocks around it. For example, "a",
     * picture, "b" with the picture removed becomes a single item holding a, a newline, then b.
     */
    private void removeItem(int posistion) {
        int lastPositon = posistion - 1;
        int nextPositon = posistion + 1;
        String lastItemText="";
        String nextItemText="";
        MagazineContentItem lastItem=null;
        if(lastPositon>=0){
            lastItem=items.get(lastPositon);
            if(lastItem.getType()==0) {
                lastItemText = lastItem.getText();
            }
        }
        // If the block has no successor, nothing is removed and the list is only redrawn.
        int size = items.size();
        if(nextPositon<size) {
            MagazineContentItem nextItem=items.get(nextPositon);
            if(nextItem.getType()==0) {
                nextItemText =nextItem.getText();
            }
            items.remove(posistion);
            // Neighbour rules: if only the next text has content, the item before is dropped; if
            // only the previous has content, or neither has, the next is dropped; if both have
            // content, they are merged into the previous item with a newline.
            if (TextUtils.isEmpty(lastItemText) && !TextUtils.isEmpty(nextItemText)) {
                items.remove(lastItem);
            }else if(!TextUtils.isEmpty(lastItemText) && TextUtils.isEmpty(nextItemText)){
                items.remove(nextItem);
            }
            else if (!TextUtils.isEmpty(lastItemText) && !TextUtils.isEmpty(nextItemText)) {
                items.remove(nextItem);
                lastItem.setText(lastItemText+"\n"+ nextItemText);
            }else if(TextUtils.isEmpty(lastItemText) && TextUtils.isEmpty(nextItemText)){
                items.remove(nextItem);
            }
            focusPosition=items.size()-1;
            notifyDataSetChanged();
        } else{
            notifyDataSetChanged();
        }
    }
}
