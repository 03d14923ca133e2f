/*
 * Lists comment or praise notifications; the isComment flag, set once per adapter, decides which.
 * Each row shows the acting user and the time, then either the reply text or a small praise icon
 * beside the praise string. An optional info block below describes the target, and its layout and
 * tap behaviour depend on the item's type string, "1" to "4". Taps on the avatar, the info block
 * and the whole row go through the private open methods. These start a profile, magazine, content
 * detail or comment list screen and pass the ids as intent extras.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.torbero.sp.entity.CommentDataInfo;
import com.torbero.sp.entity.CommentOrPraise;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.CommentListActivity;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.R;

public class CommentOrPraiseAdapter extends LoadMoreAdapter2<CommentOrPraise> {
    /**
     * True for comment rows and false for praise rows; fixed at construction.
     */
    private boolean isComment;//false为赞

    public CommentOrPraiseAdapter(Activity context, boolean isComment) {
        super(context, R.layout.item_comment_or_praise);
        this.isComment = isComment;
    }

    @Override
    protected void convert(ViewHolder holder, final CommentOrPraise data, int position) {
        PublicIconView iconView = holder.getPublicIconView(R.id.piv_icon);
        TextView textView = holder.getTextView(R.id.tv_username);
        // getUser() is used here and below without a null check, so each item is expected to carry
        // a user.
        textView.setText(data.getUser().getUsername());
        holder.getTextView(R.id.tv_time).setText(data.getTime());
        if (isComment) {
            showReplyText(holder.getTextView(R.id.tv_content), data.getComment());

        } else {
            TextView tvContent = holder.getTextView(R.id.tv_content);
            int drawableId = 0;
            // Emoji codes 0 to 4 pick one of five small like icons. Any other code shares the
            // default branch with 0 and gets the first icon.
            switch (data.getEmoji()) {
                case 0:
                default:
                    drawableId = R.drawable.like_button_small_01;
                    break;
                case 1:
                    drawableId = R.drawable.like_button_small_02;
                    break;
                case 2:
                    drawableId = R.drawable.like_button_small_03;
                    break;
                case 3:
                    drawableId = R.drawable.like_button_small_04;
                    break;
                case 4:
                    drawableId = R.drawable.like_button_small_05;
                    break;
            }
            Drawable drawable = context.getResources().getDrawable(drawableId);
            // setCompoundDrawables draws using the drawable's existing bounds, so the bounds are
            // first set to a 16dp square converted to pixels for this screen.
            drawable.setBounds(0, 0, ScreenUtils.dip2px(context, 16), ScreenUtils.dip2px(context, 16));
            tvContent.setCompoundDrawables(null, null, drawable, null);
            tvContent.setText(data.getPraise_str());
        }

        iconView.setVisibility(View.VISIBLE);
        ImageLoader2.showWithCenterCrop(context, data.getUser().getHead_pic(), iconView.getIconView());
        ImageLoader2.showWithNoPlaceHolder(context, data.getUser().getSupercript(), iconView.getSubscriptView());
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserProfile(data.getUser(), view);
            }
        });
        final CommentOrPraise.Info info = data.getInfo();
        // Each branch sets the visibility of every view it touches. The row then shows only the
        // block for this item, whatever state those views were in before.
        if (info == null) {
            holder.getView(R.id.lay_info).setVisibility(View.GONE);
        } else {

            holder.getView(R.id.lay_info).setVisibility(View.VISIBLE);
            // Type "4" shows the info as text only: its content, plus a subtitle taken from the
            // title. The picture, title and content views are hidden.
            if (data.getType().equals("4")) {
                holder.getImageView(R.id.iv_info_icon).setVisibility(View.GONE);
                holder.getTextView(R.id.tv_info_title).setVisibility(View.GONE);
                holder.getTextView(R.id.tv_info_content).setVisibility(View.GONE);
                holder.getTextView(R.id.tv_comment_content).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_comment_content).setText(info.getContent());
                holder.getTextView(R.id.tv_sub_title).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_sub_title).setText(info.getTitle());

            } else {
                holder.getTextView(R.id.tv_sub_title).setVisibility(View.GONE);
                holder.getTextView(R.id.tv_comment_content).setVisibility(View.GONE);
                holder.getImageView(R.id.iv_info_icon).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_info_title).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_info_content).setVisibility(View.VISIBLE);
                ImageLoader2.showAsBitmap(context, data.getInfo().getPic(), holder.getImageView(R.id.iv_info_icon));
                holder.getTextView(R.id.tv_info_title).setText(data.getInfo().getTitle());
                holder.getTextView(R.id.tv_info_content).setText(data.getInfo().getContent());
            }
        }
        holder.getView(R.id.lay_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.getInfo() != null) {


                    // Info block routing: "1" opens content detail with type 2 and "3" with type
                    // 1. "2" opens the magazine by its journal id, and "4" opens the comment list
                    // with the info's own module. Other types do nothing.
                    if (data.getType().equals("1")) {
                        openContentDetail(data.getInfo().getId(), 2);
                    } else if (data.getType().equals("2")) {
                        openMagazine(data.getInfo().getJournal_id());
                    } else if (data.getType().equals("3")) {
                        openContentDetail(data.getInfo().getId(), 1);
                    } else if (data.getType().equals("4")) {
                        openCommentList(data.getInfo().getId(), data.getInfo().getModule());
                    }

                }
            }
        });
        holder.getView(R.id.lay_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row taps differ from info block taps only for types "1" and "3". In comment mode
                // they open the comment list of the reply itself, under module "storage" for "1"
                // and "content" for "3". In praise mode they open content detail, as the info
                // block does.
                if (data.getInfo() != null) {
                    if (data.getType().equals("2")) {
                        openMagazine(data.getInfo().getJournal_id());
                    } else if (data.getType().equals("4")) {
                        openCommentList(data.getInfo().getId(), data.getInfo().getModule());
                    } else if (isComment) {
                        if (data.getType().equals("1")) {
                            openCommentList(data.getComment().getId(), "storage");
                        } else if (data.getType().equals("3")) {
                            openCommentList(data.getComment().getId(), "content");
                        }
                    } else {

                        if (data.getType().equals("1")) {
                            openContentDetail(data.getInfo().getId(), 2);
                        } else if (data.getType().equals("3")) {
                            openContentDetail(data.getInfo().getId(), 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts CommentListActivity with the target id and the module as the "id" and "module"
     * extras; unlike openUserProfile, it makes no network check.
     */
    private void openCommentList(String id, String module) {
        Intent intent = new Intent();
        intent.setClass(context, CommentListActivity.class);
        intent.putExtra("module", module);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Offline, this shows a no-network toast. Otherwise it opens the profile screen through
     * ActivityTransitions, with the user under "user_flag" and the tapped view as the origin.
     */
    private void openUserProfile(CurrentUser user, View view) {
        if (!NetworkUtils.dataConnected(context)) {
            ToastUtils.showShortToast(context, R.string.no_network);
        } else {
            Intent intent = new Intent();
            intent.putExtra("user_flag", user);
            ActivityTransitions.launchOtherActivitysWithData(context, PersonalActivity.class, intent, view);
        }

    }

    private void openMagazine(String id) {
        Intent intent = new Intent(context, MagazineBrowseActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * The int goes into the "type" extra; callers pass 2 for type "1" items and 1 for type "3"
     * items.
     */
    private void openContentDetail(String id, int type) {
        Intent intent = new Intent(context, ContentOrJournalDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void openJournalDetail(String id, int from) {
        Intent intent = new Intent(context, ContentOrJournalDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", from);
        context.startActivity(intent);
    }


    private void showReplyText(TextView textView, CommentDataInfo comment) {
        StringBuilder sb = new StringBuilder();
        final CurrentUser toUser = comment.getTo_user();

        // to_uid must not be null, and when it is not "0", to_user must be present as well.
        if (comment.getTo_uid().equals("0")) {
            sb.append("回复:").append(comment.getContent());
            textView.setText(sb.toString());
        } else {
            sb.append("回复@").append(toUser.getUsername()).append(":").append(comment.getContent());
            SpannableString spannableString = new SpannableString(sb.toString());
            spannableString.setSpan(new ClickableTagSpan() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.dataConnected(context)) {
                        Intent intent = new Intent();
                        intent.putExtra("user_flag", toUser);
                        // The span has no view of its own to act as an origin, so null is passed.
                        ActivityTransitions.launchOtherActivitysWithData(context, PersonalActivity.class, intent, null);
                    } else {
                        ToastUtils.showShortToast(context, R.string.no_network);
                    }
                }
            }, 2, toUser.getUsername().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            // LinkMovementMethod is what lets the TextView deliver taps to clickable spans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }
}
