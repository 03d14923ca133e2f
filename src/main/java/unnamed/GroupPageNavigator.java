/*
 * Starts group-related screens with the values they read from their intent. The group page gets
 * the group object and its entrance under fixed keys, and opens through a shared-element
 * transition from fromView. The sign-in or cheer list gets the group id and a boolean for which
 * list to show.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torbero.sp.entity.GroupInfo2;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.SignAndCheerListActivity;

/**
 * 打开社团相关页面。
 */
public class GroupPageNavigator {

	/**
	 * 打开社团主页；fromView 不为空时作为共享元素过渡。isMine 表示是当前用户自己的社团。
	 */
	public static void goToGroupPage(Activity activity, GroupInfo2 groupInfo, View fromView, String entrance, boolean isMine) {
		// A null group opens nothing.
		if (groupInfo == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("group_info", groupInfo);
		intent.putExtra("entrance", entrance);
		ActivityTransitions.launchOtherActivitysWithData(activity, NewGroupPageActivity.class, intent, fromView, "other_group_element");
	}

	/**
	 * 签到榜（type 1）或加油榜。
	 */
	public static void goToSingOrCheerActivity(Context context, String groupId, int type) {
		Intent intent = new Intent(context, SignAndCheerListActivity.class);
		intent.putExtra(SignAndCheerListActivity.GROUP_ID_KEY, groupId);
		// Any type other than 1 opens the cheer list.
		intent.putExtra(SignAndCheerListActivity.IS_SIGN_TYPE_KEY, type == 1);
		context.startActivity(intent);
	}
}
