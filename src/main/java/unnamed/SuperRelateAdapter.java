/*
 * Binds CurrentUser entries into item_super_relate_me rows through the convert callback of
 * LoadMoreAdapter2. Each row's position, user and avatar are stored as tags on the row container,
 * so two shared listeners serve every row. A long press sends the position and user to the delete
 * listener, and a tap sends the user and avatar view to the click listener. Either listener may be
 * left unset, in which case that gesture is ignored.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.PublicIconView;
import com.torbero.superpower.R;

public class SuperRelateAdapter extends LoadMoreAdapter2<CurrentUser> {

	private Activity activity;

	public SuperRelateAdapter(Activity context) {
		super(context, R.layout.item_super_relate_me);
		this.activity = context;
	}

	@Override
	protected void convert(ViewHolder holder, final CurrentUser data, int position) {
		PublicIconView icon = (PublicIconView) holder.getView(R.id.user_icon);
		TextView title = holder.getTextView(R.id.relate_title);
		TextView intro = holder.getTextView(R.id.relate_content);
		RelativeLayout rl_item_content = (RelativeLayout) holder.getView(R.id.rl_item_content);
		// With null data the images and texts are not refreshed, but the tags and listeners are
		// still set, so tag_first holds null.
		if(data != null){
			ImageLoader.showWithCenterCrop(activity, data.getHead_pic(), icon.getIconView());
			ImageLoader.showWithNoPlaceHolder(context, data.getSupercript(), icon.getSubscriptView());
			title.setText(data.getUsername());
			intro.setText(data.getSignature());
		}
		// The plain tag holds the position, and the keyed tags hold the user and the avatar view.
		// Keyed setTag requires keys that are resource ids, which tag_first and tag_second are.
		rl_item_content.setTag(position);
		rl_item_content.setTag(R.id.tag_first, data);
		rl_item_content.setTag(R.id.tag_second, icon);
		rl_item_content.setOnLongClickListener(longClickListener);
		rl_item_content.setOnClickListener(clickListener);

	}

	public interface OnDeleteRelateItemListener {
		void onDeleteRelateItem(int position, CurrentUser data);
	}

	public interface OnRelateItemClickListener {
		void onRelateClick(CurrentUser type, View fromView);
	}

	private OnDeleteRelateItemListener deleteListener;

	public void setOnDeleteRelateItemListener(OnDeleteRelateItemListener mOnDeleteRelateItemListener) {
		this.deleteListener = mOnDeleteRelateItemListener;
	}

	private OnRelateItemClickListener relateClickListener;

	public void setOnRelateItemClickListener(OnRelateItemClickListener mOnRelateItemClickListener) {
		this.relateClickListener = mOnRelateItemClickListener;
	}

	//tag:1是每一项，2是头像
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Unboxes the Integer that convert stored as the plain tag.
			int position = (Integer)v.getTag();
			CurrentUser data = (CurrentUser) v.getTag(R.id.tag_first);
			if(deleteListener != null){
				deleteListener.onDeleteRelateItem(position, data);
			}
			// Returning true consumes the long press even when no listener is set, so the click
			// listener does not also fire.
			return true;
		}
	};
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CurrentUser data = (CurrentUser) v.getTag(R.id.tag_first);
			View fromView = (View) v.getTag(R.id.tag_second);
			if(relateClickListener != null){
				relateClickListener.onRelateClick(data,fromView);
			}
		}
	};
}
