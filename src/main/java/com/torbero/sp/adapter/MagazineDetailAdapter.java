/*
 * Builds the pages of a swipeable magazine viewer from a list of MagazineContent, choosing each
 * page's layout from the content's type: a cover page, an article list page, or a closing editor
 * page. getView inflates a fresh view on every call, records it in pageViews by position and hands
 * it to the matching bind method. Those bind methods wire links and clicks that lead to a group
 * page or, through openUserProfile, to a personal page. notifyDataSetChanged sets
 * pendingRefreshCount to the page count so that the next that many getItemPosition calls answer
 * POSITION_NONE and the pager rebuilds its pages; deleteItem depends on this after removing an
 * entry.
 */
package com.torbero.sp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.MagazineContent;
import com.torbero.sp.entity.MagazineCover;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.recycleviewpager.RecyclingPagerAdapter;
import com.torbero.sp.views.UnScrollableGridView;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;

import java.util.List;

import unnamed.ActivityTransitions;
import unnamed.ImageLoader2;
import unnamed.LoadingDialog;
import unnamed.MagazineContentAdapter2;
import unnamed.NetworkUtils;
import com.bumptech.glide.request.RequestListener;
import unnamed.ScreenUtils;
import unnamed.SimpleUserAdapter;
import unnamed.ToastUtils;
import unnamed.ViewHolder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

/**
 * 杂志详情滑动介绍adapter
 *
 */


public class MagazineDetailAdapter extends RecyclingPagerAdapter implements OnClickListener{
    MagazineBrowseActivity activity;
    private List<MagazineContent> contents;
    private int screenWidth;
    private LayoutParams coverLayoutParams;
    private LayoutInflater inflater;
    /**
     * Screen width minus ScreenUtils.dip2px(activity,80). setCoverSize uses it as the cover width
     * and 1.5 times it as the cover height.
     */
    private final int coverWidth;
    /**
     * Number of remaining getItemPosition calls that must report POSITION_NONE.
     * notifyDataSetChanged sets it and each getItemPosition call decrements it.
     */
    private int pendingRefreshCount=0;
    private View currentView;
    /**
     * Holds the view last created for each position so that deleteItem can find a page's view and
     * its parent container in order to destroy it.
     */
    private final SparseArray<View> pageViews = new SparseArray<View>();
    private MagazineContent currentContent;


    public MagazineDetailAdapter(MagazineBrowseActivity context, List<MagazineContent> contents) {
        this.activity = context;
        this.contents = contents;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        screenWidth = ScreenUtils.getScreenWidth(context);
        // For example, if dip2px gives 240 on a 1080 px wide screen, coverWidth is 840 and each
        // cover becomes 840 by 1260.
        coverWidth = screenWidth - ScreenUtils.dip2px(activity,80);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        int type = getItemViewType(position);
        // convertView is ignored, so every call inflates a new layout. Because of this, each
        // ListView built below receives its header and footer exactly once.
        View view = createItemView(type);
        currentView= view;
        // Any view stored earlier for the same position is overwritten.
        pageViews.put(position, view);
        MagazineContent temp = contents.get(position);
        ViewHolder holder= ViewHolder.getViewHolder(view);
        switch (type) {
            case 0:
            case 1:
                bindCover(temp, holder);
                break;
            case 2:
                bindContentList(temp,holder);
                break;
            case 3:
                bindEditorInfo(temp,holder);
                break;
        }

        return view;
    }

    /**
     * 编者及长要信息
     * @param temp 该页的数据
     * @param holder  ViewHolder
     */
    private void bindEditorInfo(MagazineContent temp,ViewHolder holder) {
        final SimpleUser owner = temp.getOwner();
        if(owner!=null){
            holder.getTextView(R.id.tv_username).setText(owner.getUsername());
            holder.getView(R.id.lay_main_editor).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // When the list is null or empty, the editor label and grid keep whatever visibility the
        // layout declares.
        List<SimpleUser> editors = temp.getUsers();
        if (editors != null && editors.size() > 0) {
            holder.getTextView(R.id.tv_editer).setVisibility(View.VISIBLE);
            UnScrollableGridView sub_editor = (UnScrollableGridView) holder.getView(R.id.sub_editor);
            SimpleUserAdapter editorAdapter = new SimpleUserAdapter(activity);
            sub_editor.setAdapter(editorAdapter);
            editorAdapter.setData(editors);
            // ColorDrawable(0) is fully transparent, so tapping a grid cell shows no selection
            // highlight.
            sub_editor.setSelector(new ColorDrawable(0));
            sub_editor.setVisibility(View.VISIBLE);
        }
    }


    @SuppressLint("InflateParams")
    private void bindContentList(final MagazineContent content, ViewHolder holder) {
        ListView lv_magazine_content = (ListView) holder.getView(R.id.lv_magazine_content);

        // The hardware layer is requested only below API 21; newer devices keep the default layer
        // type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 之前，ListView使用硬件层
            lv_magazine_content.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // Inflated with no parent. The header and footer views are then attached through
        // addHeaderView and addFooterView.
        TextView header = (TextView) inflater.inflate(R.layout.view_browse_magazine_list_header, null);
        TextView footer = (TextView) inflater.inflate(R.layout.view_browse_magazine_list_footer, null);
        header.setText(content.getTitle());
        // The footer reads "@" plus the editor's username, so getEditUser must return a user here.
        footer.setText("@"+content.getEditUser().getUsername());
        lv_magazine_content.addHeaderView(header);
        lv_magazine_content.addFooterView(footer);
        MagazineContentAdapter2 contentListAdapter = new MagazineContentAdapter2(activity, content.getContent());
        lv_magazine_content.setAdapter(contentListAdapter);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no data connection, a short toast is shown and no profile is opened.
                if(!NetworkUtils.dataConnected(activity)){
                    ToastUtils.showShortToast(activity,R.string.no_network);
                    return;
                }
                openUserProfile( content.getEditUser(),null);

            }
        });
    }

    private void bindCover(final MagazineContent content, ViewHolder holder) {
        // Every line below dereferences the cover, so cover-type content must carry one.
        final MagazineCover magazineCover = content.getMagazineCover();

        holder.getTextView(R.id.tv_title).setText(magazineCover.getTitle());
        holder.getTextView(R.id.tv_desc).setText(magazineCover.getIntro());


        TextView tv_from = holder.getTextView(R.id.tv_from);
        // The prefix "来自" is two characters long, so a span starting at index 2 covers only the
        // group name. For example, group name "Foo" gives "来自Foo" of length 5, and the span runs
        // from 2 to 5.
        String temp = "来自" + magazineCover.getGroup_name();
        SpannableString strFrom = new SpannableString(temp);
        strFrom.setSpan(new RedLinkSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(activity, NewGroupPageActivity.class);
                intent.putExtra("group_id", magazineCover.getGroup_id());
                intent.putExtra("entrance", "fromMagazineDetailAdapter");
                activity.startActivity(intent);
            }
        }, 2, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        tv_from.setMovementMethod(LinkMovementMethod.getInstance());
        tv_from.setText(strFrom);

        TextView tv_creater = holder.getTextView(R.id.tv_creater);
        // The prefix "发起@" is three characters long, but the span starts at 2. The "@" is
        // therefore part of the link: "发起@bob" has length 6, and the span runs from 2 to 6,
        // covering "@bob".
        temp = "发起@" + content.getOwner().getUsername();
        SpannableString strCreater = new SpannableString(temp);
        strCreater.setSpan(new RedLinkSpan() {

            @Override
            public void onClick(View widget) {
                openUserProfile( content.getOwner(),null);
            }
        }, 2, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_creater.setMovementMethod(LinkMovementMethod.getInstance());
        tv_creater.setText(strCreater);


        // One dialog is shown for each cover page bound. The Glide listener closes it on both
        // success and failure, and returning false lets Glide carry on with its default handling
        // of the target.
        final LoadingDialog progress=new LoadingDialog(activity);
        ImageView iv_cover = holder.getImageView(R.id.iv_cover);
        progress.show();
        ImageLoader2.showWithCenterCrop(activity, magazineCover.getCover(), iv_cover, new RequestListener<String,GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                progress.dismiss();
                return false;
            }
            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                progress.dismiss();
                return false;
            }
        });
    }


    /**
     * Inflates the layout for types 0, 2 and 3; any other value leaves the result null. Only the
     * cover layout is resized through setCoverSize.
     */
    private View createItemView(int view) {
        View convertView=null;
        switch (view) {
            case 0:
                convertView = inflater.inflate(R.layout.item_view_frontpage_light, null);
                setCoverSize(convertView.findViewById(R.id.iv_cover));
                break;
            case 2:
                convertView = inflater.inflate(R.layout.item_magazine_content, null);
                break;
            case 3:
                convertView = inflater.inflate(R.layout.item_magazine_content_last, null);
                break;
        }

        return convertView;
    }

    /**
     * 数据变化后，强制刷新当前所有页
     */
    @Override
    public void notifyDataSetChanged() {
        // The count is set before calling super so that the getItemPosition calls it triggers
        // already see the pending refreshes.
        pendingRefreshCount=getCount();
        super.notifyDataSetChanged();
    }



    @SuppressWarnings("deprecation")
    private void setCoverSize(View bg) {
        LayoutParams lp = bg.getLayoutParams();
        lp.width = coverWidth;
        // Integer arithmetic: a width of 841 gives 2523 / 2 = 1261.
        lp.height = coverWidth * 3 / 2;
        bg.setLayoutParams(lp);
    }


    @Override
    public int getItemPosition(Object object) {
        int ret;
        // For example, with three pages, notifyDataSetChanged sets the count to 3. The pager's
        // next three calls return POSITION_NONE, so those pages are dropped and rebuilt, and the
        // fourth call falls back to super.
        if(pendingRefreshCount>0){
            pendingRefreshCount--;
            ret=POSITION_NONE;
        }else{
            ret= super.getItemPosition(object);
        }
        return ret;

    }

    @Override
    public int getCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        // 位置等于数据长度时取最后一项
        if (position == contents.size()) {
            position = contents.size() - 1;
        }
        int type = contents.get(position).getType();
        if (type == 1) {
            type = 0;
        }
        return type;
    }

    @Override
    public void onClick(View v) {
        // Only the user icon is handled, and its tag must hold the SimpleUser to open.
        switch (v.getId()) {
            case R.id.civ_user_icon:
                if(!NetworkUtils.dataConnected(activity)){
                    ToastUtils.showShortToast(activity,R.string.no_network);
                    return;
                }
                SimpleUser user = (SimpleUser) v.getTag();
                openUserProfile(user,v);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the shown SimpleUser fields into a new CurrentUser, passes it as the "user_flag"
     * extra to PersonalActivity, and forwards fromView to ActivityTransitions. The footer and the
     * creator link pass null for fromView.
     */
    private void openUserProfile(SimpleUser user,View fromView) {
        CurrentUser tempUser=new CurrentUser();


        tempUser.setHx_username(user.getHx_username());
        tempUser.setHead_pic(user.getHead_pic());
        tempUser.setHead_pic_large(user.getHead_pic_big());
        tempUser.setSupercript(user.getSuperscript());
        tempUser.setuId(user.getId());
        tempUser.setUsername(user.getUsername());
        Intent intent=new Intent();
        intent.putExtra("user_flag",tempUser);
        ActivityTransitions.launchOtherActivitysWithData(activity,PersonalActivity.class,intent,fromView);
    }


    /**
     * 不带下划线的红色可点击文字
     *
     */
    abstract class RedLinkSpan extends ClickableSpan {
        /**
         * Replaces the default link look with the red resource color and no underline. Click
         * handling is left to the anonymous subclasses in bindCover.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(activity.getResources().getColor(R.color.red));
            ds.setUnderlineText(false);
        }
    }


    // 从本地删除一篇杂志，在内存中也应该删除
    public void deleteItem(int position) {
        // Removing before notifyDataSetChanged means getCount, read there, already reflects the
        // shorter list.
        View view = pageViews.get(position);
        // 必须调用，否者destroy方法不会被调用
        destroyItem((ViewGroup) view.getParent(), position, view);
        // Removing by index shifts later items down by one. The forced refresh that follows
        // rebuilds every page so that each one is bound to its new index.
        contents.remove(position);
        notifyDataSetChanged();
    }
}
