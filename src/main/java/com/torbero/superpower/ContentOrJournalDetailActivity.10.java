package com.torbero.superpower;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torbero.SurfaceViewplayer.MyPlayerViewDetail;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.DetialItem;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.MultiTagView;
import com.torbero.sp.views.PublicIconView;
import com.torbero.sp.views.SpanableTextView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import unnamed.LoginDialogHelper;
import unnamed.ClickableTagSpan;
import unnamed.ImageLoader2;
import unnamed.RequestListener2;
import unnamed.ScreenUtils;
import unnamed.UrlUtils;
import unnamed.ViewHolder;
import com.bumptech.glide.request.target.Target;

/**
 * Detail screen for a content item or a journal, whose rows are built by DetailAdapter. It also
 * receives player callbacks from MyPlayerViewDetail.
 */
public class ContentOrJournalDetailActivity extends BaseNormalActivity implements MyPlayerViewDetail.PlayerCallback {
    /**
     * Intent extra keys read by this screen.
     */
    public static final String JSON_STR_KEY = "json_str";
    public static final String STORAGE_KEY = "storage";
    public static final String POSITION_KEY = "position";
    public static final String SHOW_GUIDE_KEY = "show_guide";
    public static final String STORY_KEY = "story";
    public static final String IS_COMMENT_KEY = "is_comment";
    /**
     * Request code for the comment list opened from a comment row.
     */
    private static final int REQUEST_TO_COMMENT = 400;

    private ContentOrJournal contentOrJournal;
    private String module;
    private int contentType;
    JSONArray jsonArray;

    private ImageView attentionView;
    private boolean isContent;
    private Activity activity;

    private GroupInfo2 groupInfo;
    private boolean hideDividerLine;

    ObjectAnimator rotateAnimator;
    float offset;

    private CommentDataInfo selectedComment;
    private boolean isCommentInputReset;

    /**
     * Expandable list adapter for the detail rows. Each row type has its own layout from
     * createItemView and its own bind method.
     */
    class DetailAdapter extends BaseExpandableListAdapter {
        private static final int ITEM_LIMIT = 100;
        boolean isExpanded;
        private boolean isDisplayed;
        private LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        /**
         * Read when the adapter is constructed, so the activity field must already be assigned by
         * then.
         */
        private final int screenWidth = ScreenUtils.getScreenWidth(activity);

        /**
         * Binds a comment row, or the comment-input row when isCommentInput is set. Both share one
         * holder layout, so every click listener is reset on each bind.
         */
        private void bindCommentHolder(ViewHolder holder, final DetialItem detialItem) {
            final CommentDataInfo data = detialItem.getCommentDataInfo();
            final PublicIconView iconView = holder.getPublicIconView(R.id.piv_icon);
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The input row may carry no comment data, so a tap on its icon asks for login
                    // instead of opening a profile.
                    if (data == null) {
                        LoginDialogHelper.showValidateLoginDialog(activity,200);
                    } else
                    openPersonalPage(v, data.getFrom_user());
                }
            });
            // The comment-input row reuses the comment layout. The comment block is hidden and the
            // input box is shown in its place.
            if (detialItem.isCommentInput) {
                holder.getView(R.id.commentLayout).setVisibility(View.GONE);
                View view = holder.getView(R.id.inputCommentView);
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SuperPowerApplication.currentUser == null) {
                            LoginDialogHelper.showValidateLoginDialog(activity,200);
                            UrlUtils.StaticPopOutLogin("fromComment",activity);
                        } else {
                            // Clearing selectedComment means the input that opens is not a reply
                            // to a specific comment.
                            selectedComment = null;
                            showReplyInput();
                        }
                    }
                });
                if(SuperPowerApplication.currentUser != null){
                    ImageLoader2.showAsBitmap(activity,SuperPowerApplication.currentUser.getHead_pic(),iconView.getIconView());
                    ImageLoader2.showWithNoPlaceHolder(activity,SuperPowerApplication.currentUser.getSupercript(),iconView.getSubscriptView());
                }else{
                    iconView.getIconView().setImageResource(R.drawable.ic_launcher);
                }
                // Clears any item click left on a recycled holder by a regular comment row. This
                // keeps the input row from opening a comment list.
                holder.getView(R.id.lay_item).setOnClickListener(null);
            } else {
                holder.getView(R.id.inputCommentView).setVisibility(View.GONE);
                holder.getView(R.id.commentLayout).setVisibility(View.VISIBLE);
                ImageLoader2.showAsBitmap(activity,data.getFrom_user().getHead_pic(),iconView.getIconView());
                ImageLoader2.showWithNoPlaceHolder(activity,data.getFrom_user().getSupercript(),iconView.getSubscriptView());
                String userName = data.getFrom_user().getUsername();
                if (!TextUtils.isEmpty(data.getFrom_user().getGroup_name()))
                    userName = userName + "@" + data.getFrom_user().getGroup_name();
                holder.getTextView(R.id.tv_username).setText(userName);
                holder.getTextView(R.id.tv_time).setText(data.getCreat_time());
                TextView contentView = holder.getTextView(R.id.tv_content);
                String content = data.getContent();
                final CurrentUser to_user = data.getTo_user();
                // A to_uid of "0" means the comment is addressed to no one and is shown as plain
                // text. Otherwise "@name:" is prefixed, and only that prefix is blue and
                // clickable. For "Bob" the prefix "@Bob:" has length 5, so the span is [0,5).
                if (!data.getTo_uid().equals("0")) {
                    String at = "@" + to_user.getUsername() + ":";
                    content = at + content;
                    SpannableString spannableText = new SpannableString(content);
                    spannableText.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(SuperPowerApplication.getInstance().getResources().getColor(
                                    R.color.blue));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            openPersonalPage(null, to_user);
                        }
                    }, 0, at.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableText.setSpan(new ForegroundColorSpan(SuperPowerApplication.getInstance().getResources().getColor(
                            R.color.blue)), 0, at.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The movement method is required for ClickableSpan clicks to be delivered.
                    // Without it the "@name:" prefix is only colored.
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    contentView.setText(spannableText);
                } else {
                    contentView.setText(content);
                }
                bindPraise(holder.getTextView(R.id.tv_praise),data);
                holder.getTextView(R.id.tv_praise).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(SuperPowerApplication.currentUser == null){
                            LoginDialogHelper.showValidateLoginDialog(activity,200);
                            return;
                        }
                        // Praise is only ever added here. Tapping an already praised comment does
                        // nothing.
                        if(!data.is_praise()){
                            praiseComment(data,(TextView) v);
                        }
                    }
                });
                holder.getView(R.id.lay_item).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideInputBar();
                        openCommentList(data);
                    }
                });
                bindReplies(holder, detialItem.getCommentDataInfo());
            }
        }

        private void openCommentList(CommentDataInfo commentDataInfo) {
            // The tapped comment is remembered before the list opens, so the result returned under
            // REQUEST_TO_COMMENT can be matched to it.
            selectedComment = commentDataInfo;
            Intent intent = new Intent();
            intent.setClass(activity, CommentListActivity.class);
            intent.putExtra("module",module);
            intent.putExtra("id", commentDataInfo.getId());
            intent.putExtra("is_from_content",true);
            startActivityForResult(intent, REQUEST_TO_COMMENT);
        }

        /**
         * Adds the inline replies under a comment. Each reply gets a link to its parent comment
         * before its view is built.
         */
        private void bindReplies(ViewHolder holder, final CommentDataInfo parentComment) {
            List<CommentDataInfo> childComments = parentComment.getReply();
            LinearLayout childCommentsLay = holder.getLinearLayout(R.id.child_comments);
            // Holder views are reused, so replies from a previously bound comment are removed
            // before this comment's replies are added.
            childCommentsLay.removeAllViews();
            if (childComments == null || childComments.isEmpty()) {
            } else {
                childCommentsLay.setVisibility(View.VISIBLE);
                for (int i = 0; i < childComments.size(); i++) {
                    final CommentDataInfo commentDataInfo = childComments.get(i);
                    commentDataInfo.setParentComment(parentComment);
                    View childView = View.inflate(activity, R.layout.detail_comment_child, null);
                    TextView userNameView = (TextView) childView.findViewById(R.id.userName);
                    userNameView.setText(commentDataInfo.getFrom_user().getUsername());
                    userNameView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPersonalPage(null, commentDataInfo.getFrom_user());
                        }
                    });
                    ((TextView) childView.findViewById(R.id.tv_time))
                            .setText(commentDataInfo.getCreat_time());
                    SpanableTextView contentView = (SpanableTextView) childView
                            .findViewById(R.id.comment_content);
                    contentView.setOnClickSpanListener(new SpanableTextView.OnClickSpanListener() {
                        @Override
                        public void onClickSpan() {
                        }
                    });
                    String content = commentDataInfo.getContent();
                    final CurrentUser to_user = commentDataInfo.getTo_user();
                    if (!commentDataInfo.getTo_uid().equals("0")) {
                        content = "回复" + to_user.getUsername() + ":" + content;
                        SpannableString spannableText = new SpannableString(content);
                        // The span runs from index 2 to the name length plus 2 because the text
                        // starts with the two characters "回复". For a name "Ann" the text is
                        // "回复Ann:..." and the span covers indices 2 to 5, so only the name is blue
                        // and clickable, not the prefix or the colon.
                        spannableText.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                openPersonalPage(null, commentDataInfo.getTo_user());
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(SuperPowerApplication.getInstance().getResources().getColor(
                                        R.color.blue));
                                ds.setUnderlineText(false);
                            }
                        }, 2, to_user.getUsername().length() + 2,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentView.setText(spannableText);
                        contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        contentView.setText(commentDataInfo.getContent());
                    }
                    childCommentsLay.addView(childView);
                }
            }
            // Counts replies beyond the first three. For reply_num 5 the label reads "查看更多2条回复".
            // At 3 or fewer the label is cleared and hidden.
            int moreNum = parentComment.getReply_num() - 3;
            TextView moreCountView = holder.getTextView(R.id.more_count);
            if (moreNum > 0) {
                moreCountView.setVisibility(View.VISIBLE);
                moreCountView.setText("查看更多" + moreNum + "条回复");
            } else {
                moreCountView.setText("");
                moreCountView.setVisibility(View.GONE);
            }
        }

        private void bindPraise(TextView textView, CommentDataInfo data) {
            textView.setText(""+data.getPraise_num());
            if (data.is_praise()) {
                Drawable drawable= getResources().getDrawable(R.drawable.organize_button_agree_pressed);
                // setCompoundDrawables uses the drawable's existing bounds. Without this call the
                // bounds are empty and the icon does not appear.
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable,null,null,null);
            } else {
                Drawable drawable= getResources().getDrawable(R.drawable.organize_button_agree);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable,null,null,null);
            }
        }

        private void bindTags(ViewHolder holder, List<String> tips) {
            MultiTagView tagView = (MultiTagView) holder.getView(R.id.tv_tags);
            tagView.setShowAddButton(false);
            tagView.removeAllTagView();
            // The cast requires callers to pass an ArrayList. Any other List implementation throws
            // ClassCastException here.
            tagView.addTags((ArrayList<String>) tips, R.drawable.tag_searched_bg,
                    getResources().getColor(R.color.tag_searched));
            tagView.setonClick(new MultiTagView.OnTagClickListener() {
                @Override
                public void onClickButton(String tip, TextView button) {
                    Intent intent = new Intent(activity, AboutMeActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("tag", tip);
                    activity.startActivity(intent);
                }
            });
        }

        /**
         * Builds one TextView with every tag separated by three spaces. Each tag is a separate
         * clickable span that opens AboutMeActivity for that tag.
         */
        private void bindClickableTags(ViewHolder holder, List<String> tips) {
            TextView tipsView = holder.getTextView(R.id.tv_tags);
            final String space = "   ";
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tips.size(); i++) {
                String tip = tips.get(i);
                sb.append(tip + space);
            }
            String textAll = sb.toString();
            SpannableString spannableText = new SpannableString(textAll);
            int lastLen = 0;
            // Each span starts at the running offset and covers just the tag. The offset then
            // moves past the tag plus the three-space separator. For tags "ab" and "cde" the text
            // is "ab   cde   ", and the spans are [0,2) and [5,8).
            for (int i = 0; i < tips.size(); i++) {
                final String tip = tips.get(i);
                int len = tip.length();
                spannableText.setSpan(new ClickableTagSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(activity, AboutMeActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("tag", tip);
                        activity.startActivity(intent);
                    }
                }, lastLen, lastLen + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastLen = lastLen + space.length() + len;
            }
            tipsView.setText(spannableText);
            tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Lists the authors one per line as "username" or "username_cn".
         */
        private void bindAuthors(ViewHolder holder, List<SimpleUser> authors) {
            TextView authorsView = holder.getTextView(R.id.tv_authors);
            authorsView.setText("");
            // A null author is skipped. An author with an empty username ends the loop, so no
            // later author is shown.
            for (int i = 0; i < authors.size(); i++) {
                final SimpleUser simpleUser = authors.get(i);
                if (simpleUser == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                final String userName = simpleUser.getUsername();
                final String userId = simpleUser.getId();
                if (TextUtils.isEmpty(userName)) {
                    break;
                }
                sb.append(userName);
                String cn = simpleUser.getCn();
                if (!TextUtils.isEmpty(cn)) {
                    sb.append("_").append(cn);
                }
                SpannableString spanString = new SpannableString(sb.toString());
                // Without an id, only the username is colored grey and nothing is clickable. With
                // an id, the whole entry, including the "_cn" suffix, opens the author's profile.
                if (TextUtils.isEmpty(simpleUser.getId())) {
                    spanString
                            .setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0,
                                    userName.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spanString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            openAuthorProfile(userId);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.parseColor("#00b4ff"));
                            ds.setUnderlineText(false);
                        }
                    }, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                authorsView.append(spanString);
                // A line break is added only between entries, never after the last index.
                if (i < authors.size() - 1) {
                    authorsView.append("\n");
                }
            }
            authorsView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        private void bindDesc(ViewHolder holder, String desc) {
            TextView descView = holder.getTextView(R.id.tv_desc);
            descView.setText(desc);
        }

        /**
         * Binding the title also overwrites tv_desc through bindContentDesc, so any layout bound
         * here must contain tv_desc.
         */
        private void bindTitle(ViewHolder holder, String title) {
            TextView titleView = holder.getTextView(R.id.tv_title);
            titleView.setText(title);
            bindContentDesc(holder);
        }

        /**
         * For contentType 1 the category title and create time come from content. Any other type
         * uses only the journal's create time. With a category "Art" and time T the text is "Art
         * T". With an empty category it is just T.
         */
        private void bindContentDesc(ViewHolder holder) {
            String title="";
            String desc;
            if(contentType==1){
                title=contentOrJournal.content.getCategoryTitle();
                desc=contentOrJournal.content.getCreate_time();
            }else{
                desc=contentOrJournal.journal.getCreate_time();
            }
            if(TextUtils.isEmpty(title))
                title=desc;
            else
                title=title+"  "+desc;
            TextView descView=holder.getTextView(R.id.tv_desc);
            descView.setText(title);
        }

        private void bindGroupInfo(ViewHolder holder, DetialItem detialItem) {
            final GroupInfo2 groupInfo = detialItem.getGroupInfo();
            PublicIconView iconView = holder.getPublicIconView(R.id.piv_icon);
            TextView nameView = holder.getTextView(R.id.tv_name);
            final TextView promulgatorView = holder.getTextView(R.id.tv_promulgator);
            final SimpleUser user = detialItem.getUser();
            promulgatorView.setText(user.getUsername());
            TextView timeView = holder.getTextView(R.id.tv_time);
            // The field is reassigned on every bind, so it always refers to the most recently
            // bound follow button. It is set before updateFollowButton runs, so keep that order.
            attentionView = holder.getImageView(R.id.tv_attention);
            ImageLoader2.showAsBitmap(activity,groupInfo.getLogo(),iconView.getIconView());
            ImageLoader2.showWithNoPlaceHolder(activity,groupInfo.getSuperscript(),iconView.getSubscriptView());
            nameView.setText(groupInfo.getName());
            timeView.setText(detialItem.getTime());
            // The click uses the activity's groupInfo field, which the local groupInfo of this
            // item shadows; it does not use the item's own group.
            holder.getView(R.id.lay_item).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupPage(ContentOrJournalDetailActivity.this.groupInfo, iconView,
                            "fromContentDetailCard");
                }
            });
            updateFollowButton();
            attentionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SuperPowerApplication.currentUser == null) {
                        LoginDialogHelper.showValidateLoginDialog(activity,200);
                    } else
                        toggleGroupFollow();
                }
            });
            promulgatorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserProfile(user,null);
                }
            });
            TextView timeTextView = holder.getTextView(R.id.tv_time);
            timeTextView.setText(detialItem.getTime());
            if (hideDividerLine) {
                holder.getView(R.id.v_line).setVisibility(View.GONE);
            }
        }

        /**
         * Maps an item type to its layout. Types 11 and 12 share one layout, and 99 yields an
         * empty placeholder View. Any unlisted type returns null.
         */
        private View createItemView(int childType, ViewGroup parent) {
            View convertView = null;
            switch (childType) {
                case 8:
                    convertView =
                            inflater.inflate(R.layout.detail_image, parent, false);
                    break;
                case 1:
                    convertView =
                            inflater.inflate(R.layout.detail_group_info, parent, false);
                    break;
                case 2:
                    convertView =
                            inflater.inflate(R.layout.detail_tag2, parent, false);
                    break;
                case 3:
                    convertView =
                            inflater.inflate(R.layout.detail_article_title, parent, false);
                    break;
                case 4:
                    convertView =
                            inflater.inflate(R.layout.detail_article_desc, parent, false);
                    break;
                case 5:
                    convertView =
                            inflater.inflate(R.layout.detail_article_authors, parent, false);
                    break;
                case 6:
                    convertView =
                            inflater.inflate(R.layout.detail_story, parent, false);
                    break;
                case 7:
                    convertView =
                            inflater.inflate(R.layout.detail_comment, parent, false);
                    break;
				case 10:
					convertView =
							inflater.inflate(R.layout.detail_music, parent, false);
					break;
				case 13:
					convertView =
						inflater.inflate(R.layout.detail_story_add, parent, false);
					break;
				case 14:
					convertView =
						inflater.inflate(R.layout.detail_question, parent, false);
					break;
				case 15:
					convertView =
							inflater.inflate(R.layout.detail_share, parent, false);
					break;
                case 11:
                case 12:
                    convertView =
                            inflater.inflate(R.layout.detail_poster_or_magazine, parent, false);
                    break;
                case 16:
                    convertView =
                            inflater.inflate(R.layout.detail_group_detail2, parent, false);
                    break;
                case 17:
                    convertView =
                            inflater.inflate(R.layout.detail_praise2, parent, false);
                    break;
                case 18:
					convertView =
							inflater.inflate(R.layout.detail_music_sub, parent, false);
					break;
                case 99:
                    convertView = new View(activity);
                    break;
                default:
            }
            return convertView;
        }
    }


    /**
     * Holds the ImageInfo a load belongs to so subclasses can use it in their success handling.
     * Failures are answered with false in every subclass that does not override onException.
     */
    abstract class ImageLoadListener implements RequestListener2<String, Bitmap> {
        public ImageInfo imageInfo;

        public ImageLoadListener(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target,
                boolean isFirstResource) {
            return false;
        }
    }

    /**
     * Carries the ImageInfo for the page this client is attached to, for use by subclasses.
     */
    abstract class ImageWebViewClient extends WebViewClient {
        public ImageInfo imageInfo;

        public ImageWebViewClient(ImageInfo imageInfo) {
            this.imageInfo = imageInfo;
        }
    }
}
