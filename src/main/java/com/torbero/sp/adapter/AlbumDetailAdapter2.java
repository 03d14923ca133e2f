/*
 * Pages through a list of Original entries, showing each one's show_pic URL in a zoomable
 * PhotoView loaded with Glide, with a progress bar over images not yet fetched. Each Original
 * carries its own loaded flags. The Glide callbacks set these flags, so a page rebuilt later knows
 * whether to show the spinner again. setData, together with the overridden notifyDataSetChanged
 * and getItemPosition, forces the pager to recreate all current pages after a data change. Tapping
 * any photo finishes the hosting ContentDetailPic2 activity.
 */
package com.torbero.sp.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.photoview.PhotoView;
import com.torbero.sp.entity.Original;
import com.torbero.sp.recycleviewpager.RecyclingPagerAdapter;
import com.torbero.superpower.ContentDetailPic2;
import com.torbero.superpower.R;

import java.util.List;

import com.bumptech.glide.Glide;
import unnamed.LoadingDialog;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

/**
 * 专题图片详情
 *
 */
public class AlbumDetailAdapter2 extends RecyclingPagerAdapter {
    private ContentDetailPic2 activity;
    private LayoutInflater inflater;
    private boolean isShow=false;
    private Bitmap placeholder=null;
    private boolean fromLocal=false;
    private List<Original> originals;
    private LoadingDialog loader ;
    public AlbumDetailAdapter2(ContentDetailPic2 activity,boolean isShow,boolean fromLocal) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.isShow=isShow;
        this.fromLocal=fromLocal;
        loader=new LoadingDialog(activity);
    }
    
    
    public void setData(List<Original> list){
        originals=list;
        notifyDataSetChanged();
    }
    public int getCount() {
    	return originals==null?0: originals.size();
    }
    /**
     * Counts down the getItemPosition calls that must still answer POSITION_NONE after a data
     * change.
     */
    private int pendingInvalidate = 0;

    @Override  
    public void notifyDataSetChanged() { 
        pendingInvalidate = getCount(); 
        super.notifyDataSetChanged(); 
    } 
   
    @Override 
    public int getItemPosition(Object object) { 
        // For a list of 5, the next 5 calls return POSITION_NONE and force each page to be
        // recreated. Later calls defer to the parent.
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
        // Views and holders are rebuilt for every page, and convertView is not reused.
        final ViewHolderWithProgress viewHolder = new ViewHolderWithProgress();
        convertView = inflater.inflate(R.layout.item_album_detail, null);
        viewHolder.photoView = (PhotoView) convertView.findViewById(R.id.album_icon);
        viewHolder.progressBar=convertView.findViewById(R.id.progressBar);
        final Original original=originals.get(position);
        loadImage(original,viewHolder);
       
        viewHolder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                activity.finish();
            }
        });
        return convertView;
    }

    private void loadImage(final Original original, final ViewHolderWithProgress viewHolder){
        String url= original.getShow_pic();
        boolean showProgress=false;
        // The spinner is shown when the picture has never loaded, or when the original is
        // requested but its load has not finished. For example, loaded=true, showOriginal=true and
        // originalLoaded=false still shows it.
        if(!original.isLoaded()) {//未加载
           showProgress=true;
        }else if(original.isShowOriginal()&&!original.isOriginalLoaded()){//显示原图但未加载原图
            showProgress=true;
        }
        if(showProgress){
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }

        // The URL is always getShow_pic, whatever the showOriginal flag says.
        Glide.with(activity).load(original.getShow_pic()).listener(new RequestListener<String,GlideDrawable>(){
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                // A failed load also marks the entry as loaded, so the spinner is not shown again
                // for it. Returning false lets Glide apply its normal error handling.
                viewHolder.progressBar.setVisibility(View.GONE);
                original.setLoaded(true);

                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                // Returning false leaves it to Glide to put the drawable into the PhotoView. The
                // dontAnimate call below turns off the fade-in.
                viewHolder.progressBar.setVisibility(View.GONE);
                original.setLoaded(true);
                return false;
            }


        }).dontAnimate().into(viewHolder.photoView);
    }
    class ViewHolderWithProgress {
        private PhotoView photoView;
        private View progressBar;
    }

}
