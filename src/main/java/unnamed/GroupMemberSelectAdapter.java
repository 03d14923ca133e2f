/*
 * Binds members for a single-choice list inside a load-more list: each row shows avatar, badge,
 * name and titles joined one per line, and tapping the row content asks the owning activity to
 * show its tip dialog for that member.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.GroupMemberListSingleSelectionActivity;
import com.torbero.superpower.R;

import java.util.List;

/**
 * 用户选则适配器
 *
 */
public class GroupMemberSelectAdapter extends LoadMoreAdapter2<CurrentUser> {

	private GroupMemberListSingleSelectionActivity activity;

	public GroupMemberSelectAdapter(GroupMemberListSingleSelectionActivity mActivity) {
		super(mActivity, R.layout.item_select_organization_member_list);
		activity = mActivity;

	}

	@Override
	protected void convert(ViewHolder holder, CurrentUser currentUser, int position) {
		// A null entry is skipped and its row is not bound.
		if (currentUser != null) {
			PublicIconView icon = holder.getCircleImageView(R.id.user_icon);
			ImageLoader.showWithCenterCrop(activity, currentUser.getHead_pic(), icon.getIconView());
			ImageLoader.showWithNoPlaceHolder(activity, currentUser.getSupercript(), icon.getSubscriptView());
			holder.getTextView(R.id.tv_username).setText(currentUser.getUsername());

			TextView detudyText = (TextView) holder.getView(R.id.text_duty);
			detudyText.setVisibility(View.VISIBLE);
			List<String> alias_name_list = currentUser.getAliasName_list();
			// Titles join with line breaks and no trailing one; a null or empty list blanks the
			// text so reused rows show nothing left over.
			if (alias_name_list != null && alias_name_list.size() > 0) {
				StringBuffer sb = new StringBuffer();
				int size = alias_name_list.size();
				for (int i = 0; i < size; i++) {
					if (i == size - 1) {
						sb.append(alias_name_list.get(i));
					} else {
						sb.append(alias_name_list.get(i)).append("\n");
					}
				}
				detudyText.setText(sb);
			} else {
				detudyText.setText("");
			}
			holder.getView(R.id.layout_select);
			RelativeLayout rl_content = (RelativeLayout) holder.getView(R.id.rl_content);
			// The member rides on the view's tag so one shared listener serves every row and reads
			// it back on click.
			rl_content.setTag(currentUser);
			rl_content.setOnClickListener(clickListener);

		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CurrentUser user = (CurrentUser) view.getTag();
			activity.showTipDialog(user);
		}
	};
}
