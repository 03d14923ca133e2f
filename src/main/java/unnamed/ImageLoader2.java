/*
 * Static helpers that start Glide loads of a URL or drawable resource id into an ImageView or a
 * custom target. Each method fixes one chain of options: decode mode (default, asBitmap or asGif),
 * placeholder (item_default, transparent_defualt or none), crop, disk cache strategy and an
 * optional listener. Glide loads run asynchronously, so each try only catches errors raised while
 * the request is built and started. Most methods drop such errors silently and leave the view as
 * it was. The four flag strings pick a DiskCacheStrategy in the two flag-based methods.
 */
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torbero.superpower.R;

public class ImageLoader2 {

    /**
     * Flag values for showWithDiskFlag and showWithDiskFlagNoPlaceHolder. Each maps to the
     * DiskCacheStrategy of the same name.
     */
    public static final String SOURCE_FLAG="source_flag";
    public static final String RESULT_FLAG="result_flag";
    public static final String ALL_FLAG="all_flag";
    public static final String NONE_FLAG="none_flag";
    /**
     * ALL caches both the downloaded original and the transformed result on disk. item_default
     * shows until the image arrives, and dontAnimate drops Glide's fade-in so the image appears in
     * one step.
     */
    public static void show(Context context, String url, ImageView imageView){
        try {
            Glide.with(context).load(url).placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
        }catch (Exception e){

        }
    }

    /**
     * The listener is told whether the load succeeded or failed. If it returns true, Glide treats
     * the event as handled and does not set the resource on the view itself.
     */
    public static void show(Context context, String url, ImageView imageView,RequestListener<String,GlideDrawable> requestListener){
        try{
            Glide.with(context).load(url).listener(requestListener).placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
        }catch (Exception e){

        }
    }

    /**
     * asBitmap decodes a still image only, so a GIF URL shows just its first frame.
     */
    public static void showAsBitmap(Context context, String url, ImageView imageView){
        try {
            Glide.with(context).load(url).asBitmap().placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
        }catch (Exception e){

        }
    }

    /**
     * centerCrop scales the image to fill the whole view and cuts off what overflows.
     */
    public static void showAsBitmapWithCenterCrop(Context context, String url, ImageView imageView){
        try {
            Glide.with(context).load(url).asBitmap().centerCrop().placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
        }catch (Exception e){

        }

    }

    /**
     * No placeholder is set, so the view keeps its previous content until the bitmap is ready.
     */
    public static void showAsBitmapNoPlaceHolder(Context context, String url, ImageView imageView){
        try{
            Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
        }catch (Exception e){

        }

    }
    /**
     * Same as the URL overload, but the source is an app drawable given by its resource id.
     */
    public static void showAsBitmapNoPlaceHolder(Context context, int resourId, ImageView imageView){
        try {
            Glide.with(context).load(resourId).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
        }catch (Exception e){

        }

    }
    /**
     * The placeholder here is transparent_defualt instead of item_default.
     */
    public static void showWithNoPlaceHolder(Context context,String url,ImageView imageView){
        try{
            Glide.with(context).load(url).placeholder(R.drawable.transparent_defualt).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }catch (Exception e){

        }

    }
    public static void showWithNoPlaceHolder(Context context,String url,ImageView imageView,RequestListener<String,GlideDrawable> listener){
        try{
            Glide.with(context).load(url).placeholder(R.drawable.transparent_defualt).listener(listener).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }catch (Exception e){

        }

    }

    public static void showWithCenterCrop(Context context,String url,ImageView imageView){
        try {
            Glide.with(context).load(url).placeholder(R.drawable.item_default).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(imageView);
        }catch (Exception e){

        }

    }

    /**
     * No placeholder, so the view keeps its old content during the load.
     */
    public static void showWithCenterCropNoPlaceHolder(Context context,String url,ImageView imageView){
        try{
            Glide.with(context).load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().dontAnimate().into(imageView);
        }catch (Exception e){

        }

    }


    public static void showWithCenterCrop(Context context, String url, ImageView imageView,RequestListener<String,GlideDrawable> requestListener) {
        try {

                // Unlike the overload without a listener, only the original data is cached
                // (SOURCE). The center crop is computed again from that cached original on each
                // load.
                Glide.with(context).load(url).listener(requestListener).placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().centerCrop().into(imageView);


        }catch (Exception e){

        }

    }

    public static void showWithGif(Context context, String url, ImageView imageView){
        try {
            // asGif makes the request fail, instead of showing a still image, when the data is not
            // a GIF. SOURCE caching keeps the original bytes so they can be decoded as an
            // animation again.
            Glide.with(context).load(url).asGif().placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(imageView);
        }catch (Exception e){

        }

    }

    public static void showWithGifAsBitmap(Context context, String url, ImageView imageView){
        try {
            // Shows a GIF's first frame as a still bitmap while caching the original download
            // (SOURCE).
            Glide.with(context).load(url).asBitmap().placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(imageView);
        }catch (Exception e){

        }
    }

    //显示gif动画静态载入
    public static void showWithGifAsBitmap(Context context, String url, ImageView imageView,RequestListener<String,Bitmap> requestListener){
        try {
            Glide.with(context).load(url).asBitmap().placeholder(R.drawable.item_default).listener(requestListener).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(imageView);
        }catch (Exception e){

        }
    }

    public static void showAsBitmapNoPlaceHolder(Context context, String url, ImageView imageView,RequestListener<String,Bitmap> requestListener){
        try {
            // The placeholder is transparent_defualt. The listener is typed to Bitmap because
            // asBitmap changes the request's resource type.
            Glide.with(context).load(url).asBitmap().placeholder(R.drawable.transparent_defualt).listener(requestListener).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(imageView);
        }catch (Exception e){

        }
    }

    //显示gif动画
    public static void showWithGif(Context context, String url, ImageView imageView,RequestListener<String,GifDrawable> requestListener){
        try {
            Glide.with(context).load(url).asGif().listener(requestListener).placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(imageView);
        }catch (Exception e){

        }
    }

    //传递 类型
    public static void showWithDiskFlag(Context context,String url,ImageView imageView,String flag){
        try {
            // flag must not be null: equals would throw a NullPointerException that the catch
            // swallows. A flag matching none of the four starts no load. The last branch uses
            // endsWith, so for example "my_none_flag" also selects NONE.
            if (flag.equals(SOURCE_FLAG)){
                Glide.with(context).load(url).placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(imageView);
            }else if (flag.equals(RESULT_FLAG)){
                Glide.with(context).load(url).placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().into(imageView);
            }else if (flag.equals(ALL_FLAG)){
                Glide.with(context).load(url).placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
            }else if (flag.endsWith(NONE_FLAG)){
                Glide.with(context).load(url).placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(imageView);
            }

        }catch (Exception e){

        }

    }

    /**
     * No placeholder or cache strategy is set, so Glide's default disk caching applies and the
     * target alone decides what to do with the bitmap.
     */
    public static void showWithTarget(Context context,String url,BitmapTarget bitmapImageViewTarget){
        try {
            Glide.with(context).load(url).asBitmap().dontAnimate().into(bitmapImageViewTarget);
        }catch (Exception e){

        }

    }


    //传递 类型
    public static void showWithDiskFlagNoPlaceHolder(Context context,String url,ImageView imageView,String flag){
        try {
            // Same flag-to-strategy mapping and null and endsWith behaviour as showWithDiskFlag,
            // but with transparent_defualt as the placeholder.
            if (flag.equals(SOURCE_FLAG)){
                Glide.with(context).load(url).placeholder(R.drawable.transparent_defualt).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(imageView);
            }else if (flag.equals(RESULT_FLAG)){
                Glide.with(context).load(url).placeholder(R.drawable.transparent_defualt).diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().into(imageView);
            }else if (flag.equals(ALL_FLAG)){
                Glide.with(context).load(url).placeholder(R.drawable.transparent_defualt).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
            }else if (flag.endsWith(NONE_FLAG)){
                Glide.with(context).load(url).placeholder(R.drawable.transparent_defualt).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(imageView);
            }

        }catch (Exception e){

        }

    }

    //获取图片 中间对齐 宽度适应
    public static void getBitmapFromUrl(Context context,String url,SimpleTarget simpleTarget){
        try{
            // thumbnail(0.2f) first delivers a copy at 20% of the full size to the target, then
            // the full image. fitCenter scales it to fit inside the target's size and keeps the
            // aspect ratio.
            Glide.with(context).load(url).asBitmap().fitCenter().dontAnimate().thumbnail(0.2f).into(simpleTarget);
        }catch (Exception e){
            // Unlike most helpers here, a failure is printed instead of ignored.
            e.printStackTrace();
        }
    }

    public static void showDrawableGif(Context context,int rid,ImageView imageView){
        try {
            // No asBitmap or asGif, so Glide decodes by content and an animated GIF resource can
            // play as an animation.
            Glide.with(context).load(rid).placeholder(R.drawable.item_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
