/*
 * Shows a list of image paths as zoomable pages in a pager, one PhotoView per path, loaded through
 * ImageLoader2. setData swaps the list, and the overridden notifyDataSetChanged and
 * getItemPosition then make the pager rebuild every existing page instead of keeping stale ones. A
 * tap on a photo is passed to the hosting activity, and the isShow flag given at construction
 * decides which activity type that is.
 */
package com.torbero.sp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.photoview.PhotoView;
import com.torbero.sp.recycleviewpager.RecyclingPagerAdapter;
import com.torbero.superpower.AlbumDetailActivity;
import com.torbero.superpower.ContentDetailPic;
import com.torbero.superpower.R;

import java.util.List;

import unnamed.ImageLoader2;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 专题图片详情
 *
 */
public class AlbumDetailAdapter extends RecyclingPagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private boolean isShow=false;
    private Bitmap placeholder=null;
    private boolean fromLocal=false;
    private List<String> paths;
    public AlbumDetailAdapter(Context context,boolean isShow,boolean fromLocal) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.isShow=isShow;
        this.fromLocal=fromLocal;
    }
    
    
    public void setData(List<String> list){
    	paths=list;
        notifyDataSetChanged();
    }
    public int getCount() {
    	return paths==null?0:paths.size();
    }
    private ViewHolder holder;
    /**
     * Counts down how many more getItemPosition calls must report POSITION_NONE. It is reset to
     * the page count on each data change.
     */
    private int pendingInvalidate = 0; 

    @Override  
    public void notifyDataSetChanged() { 
        pendingInvalidate = getCount(); 
        super.notifyDataSetChanged(); 
    } 
   
    @Override 
    public int getItemPosition(Object object) { 
        // With 3 paths, the first 3 calls after setData return POSITION_NONE, so the pager drops
        // and recreates those pages. The 4th call falls back to the parent's answer.
        int result = 
            pendingInvalidate > 0 ? 
                POSITION_NONE : 
                super.getItemPosition(object); 
        if (pendingInvalidate > 0) pendingInvalidate--; 
        return result; 
    } 
    @Override
    public Object instantiateItem(View container, int position) {
		// Overwrites the container's id with the position of the page being created.
		container.setId(position);
    	return super.instantiateItem(container, position);
    }
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
    	String path=paths.get(position);
    	if(fromLocal){
    		path="file://"+path;
    	}
        holder = new ViewHolder();
        // A new view is inflated for every page and convertView is ignored, which is why the
        // ViewHolder lint warning is suppressed.
        convertView = inflater.inflate(R.layout.item_album_detail, null);
        holder.photoView = (PhotoView) convertView.findViewById(R.id.album_icon);
        ImageLoader2.showWithGifAsBitmap(context, path, holder.photoView);
       
        holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
               // The context passed in must be an AlbumDetailActivity when isShow is true and a
               // ContentDetailPic otherwise, or this cast throws ClassCastException.
               if(isShow){
            	   ((AlbumDetailActivity)context).is_show();
               }else{
            	   ((ContentDetailPic)context).showBottomToggle();
               }
            }
        });
        return convertView;
    }

    
    
    class ViewHolder {
        private PhotoView photoView;
    }

}
