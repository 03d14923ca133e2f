package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.utils.DateUtils;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.torbero.sp.entity.GroupInfo;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页的会话列表：对方（或群）的名字与头像、最后一条消息、时间、未读数。
 * 用户资料按环信账号缓存在 preferences_session_users（id######username######head_pic######superscript），
 * 没有时向服务器取。
 */
public class ChatHistoryAdapter extends ArrayAdapter<EMConversation> {
	private SharedPreferences sessionPrefs;

	public ChatHistoryAdapter(Context context, int resource, List<EMConversation> objects) {
		super(context, resource, objects);
		sessionPrefs = context.getSharedPreferences("preferences_session_users", Context.MODE_PRIVATE);
	}

	/** 会话对方的显示名，未缓存时为空 */
	public String getUserName(String username) {
		String[] info = sessionPrefs.getString(username, "").split("######");
		return info.length > 1 ? info[1] : "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_chat_history, null);
		}
		EMConversation conversation = getItem(position);
		String username = conversation.getUserName();
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		if (conversation.isGroup()) {
			GroupInfo group = SuperPowerApplication.currentUser == null ? null : SuperPowerApplication.currentUser.getGroup();
			name.setText(group != null && username.equals(group.getHx_id()) ? group.getName() : getContext().getString(R.string.group_chat));
		} else if (username.contains("super")) {
			String[] info = sessionPrefs.getString(username, "").split("######", -1);
			if (info.length > 2) {
				name.setText(info[1]);
				ImageLoader2.showWithCenterCrop(getContext(), info[2], avatar);
			} else {
				name.setText("");
				loadUserInfo(username);
			}
		} else {
			name.setText(systemName(username));
		}

		TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
		unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
		unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
		EMMessage last = conversation.getLastMessage();
		TextView message = (TextView) convertView.findViewById(R.id.message);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		if (last != null) {
			if (last.getType() == EMMessage.Type.TXT) {
				message.setText(SmileUtils.getSmiledText(getContext(), ((TextMessageBody) last.getBody()).getMessage()), TextView.BufferType.SPANNABLE);
			} else {
				message.setText(last.getType() == EMMessage.Type.IMAGE ? R.string.picture : R.string.voice);
			}
			time.setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
		}
		return convertView;
	}

	/** 固定账号的会话（见 MyMessageFragment） */
	private String systemName(String username) {
		if ("130".equals(username)) {
			return "赞";
		} else if ("131".equals(username)) {
			return "评论";
		} else if ("132".equals(username)) {
			return "社团粉丝";
		} else if ("133".equals(username)) {
			return "签到、应援";
		} else if ("134".equals(username)) {
			return "系统消息";
		} else if ("135".equals(username)) {
			return "关注动态";
		}
		return username;
	}

	/** 取用户资料，存入缓存后刷新列表 */
	private void loadUserInfo(final String username) {
		String url = ApiUrls.GET_USER_INFO + UrlUtils.getSensorData(getContext()) + "&uids=" + UrlUtils.encodeParams(username);
		try {
			url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(url));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new AsyncHttpClient().get(url, new TextResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				if (TextUtils.isEmpty(arg0)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(arg0);
					JSONArray list = json.optJSONArray("list");
					if (1 == json.optInt("flag") && list != null && list.length() > 0) {
						JSONObject user = list.getJSONObject(0);
						sessionPrefs.edit().putString(username, user.optString("id") + "######" + user.optString("username") + "######"
								+ user.optString("head_pic") + "######" + user.optString("superscript")).commit();
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
