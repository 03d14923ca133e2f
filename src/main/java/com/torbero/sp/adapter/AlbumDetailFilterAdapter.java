/*
 * Pages through local image files for a filter screen, loading each one with Glide unless the
 * activity has already produced a filtered bitmap for that position. filteredFlags records which
 * positions are filtered and must stay index-aligned with paths. originalBitmaps collects the
 * unfiltered bitmaps as they arrive, and getOriginalBitmap reads them back. The hosting activity
 * must be an AlbumDetailFilterActivity, since filtered pages ask it for their bitmap. The page the
 * pager reports as primary is kept for getPrimaryItem.
 */
package com.torbero.sp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbero.sp.recycleviewpager.RecyclingPagerAdapter;
import com.torbero.superpower.AlbumDetailFilterActivity;
import com.torbero.superpower.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageHolder;
import com.bumptech.glide.Glide;

public class AlbumDetailFilterAdapter extends RecyclingPagerAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<String> paths;

    private List<Boolean> filteredFlags;

    private ImageView currentImage;

    /**
     * Returns the live map rather than a copy, so callers see bitmaps added later.
     */
    public SparseArray<Bitmap> getOriginalBitmap() {
        return originalBitmaps;
    }
   

	/**
	 * 
	 * key为对应图片在paths中的position，value为未经滤镜处理的原图Bitmap
     */
    private SparseArray<Bitmap> originalBitmaps;


    public AlbumDetailFilterAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        originalBitmaps=new SparseArray<Bitmap>();
    }

    /**
     * The list must be non-null, because its size is read below. filteredFlags gets one false per
     * path, which keeps it index-aligned with paths. An attached pager rebuilds its pages at once,
     * so the flags are filled before it is notified.
     */
    public void setData(List<String> list) {
        paths = list;

        filteredFlags=new ArrayList<>();

        for(int i=0;i<list.size();i++){
            filteredFlags.add(false);
        }
        notifyDataSetChanged();
    }
    
    public void setChanged(int position) {
        // Must be called after setData, and a position outside the list throws
        // IndexOutOfBoundsException. Nothing is redrawn here; the flag takes effect the next time
        // this page's view is built.
        filteredFlags.set(position, true);
    }
    
    public boolean getChanged(int position) {
       return filteredFlags.get(position);
    }

    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    public List<Boolean> getFilteredList() {
        return filteredFlags;
    }

    /**
     * Number of upcoming getItemPosition calls that must still return POSITION_NONE.
     */
    private int pendingInvalidate = 0;

    @Override
    public void notifyDataSetChanged() {
        pendingInvalidate = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // After setData with 4 paths, the next 4 calls return POSITION_NONE, so every page is
        // rebuilt with the fresh flags. After that the parent decides again.
        int result =
                pendingInvalidate > 0 ?
                        POSITION_NONE :
                        super.getItemPosition(object);
        if (pendingInvalidate > 0) pendingInvalidate--;
        return result;
    }
    
    
    
    
    private FilterViewHolder holder;


    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup container) {

    	//得到当前路径
    	String path = paths.get(position);
        // A recycled view carries its holder in its tag, so inflating and looking up the ImageView
        // only happens for a fresh view.
        if (convertView == null) {
            holder = new FilterViewHolder();
            convertView = inflater.inflate(R.layout.item_album_detail_filter, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.album_icon);
            convertView.setTag(holder);
        }else{
            holder= (FilterViewHolder) convertView.getTag();
        }


        if (filteredFlags.get(position)) {
            // A filtered page takes the activity's prepared bitmap instead of reloading the file
            // from disk.
            holder.imageView.setImageBitmap(((AlbumDetailFilterActivity) activity).getCurrentPreparedBitmap(position));
        } else {
        	 Glide.with(activity).load("file://"+path).asBitmap().into(new ImageHolder(holder.imageView) {
                 @Override
                 protected void setResource(Bitmap bitmap) {
                	 imageView.setImageBitmap(bitmap);
                	 // The flag is checked again when the bitmap arrives, so a page marked
                	 // filtered during the load does not have its unfiltered bitmap stored as the
                	 // original.
                	 if(!filteredFlags.get(position)){
                        originalBitmaps.put(position,bitmap);
                	 }
                 }
             });
        }

        return convertView;
    }

    class FilterViewHolder {
        private ImageView imageView;
    }
    private View primaryItem;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Casts the page object to View, so the pager's page objects must be Views.
        this.primaryItem = (View) object;
    }
    public View getPrimaryItem(){
        return primaryItem;
    }

}
