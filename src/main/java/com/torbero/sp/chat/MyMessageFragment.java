/*
 * Shows the "my messages" screen: a header with system-message, push-notification and meeting
 * entries, and below it the chat conversations sorted with pinned ones first and the rest newest
 * first. The view hierarchy is built once in init_view and cached in rootView, and onCreateView
 * only hands that cached view back on later calls. onResume reloads the conversation list and then
 * decides whether the meeting entry shows, using the hasGroupConversation flag that loading sets.
 * Header state comes from three places: an HTTP status request, per-user keys in a
 * SharedPreferences file, and EventBus events delivered to onEventMainThread. Taps route to chat
 * or to dedicated screens, and a login dialog covers the entries that need a signed-in user.
 */
package com.torbero.sp.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.torbero.sp.base.BaseFragment;
import com.torbero.sp.entity.NotificationIntro;
import com.torbero.sp.views.CircleImageView;
import com.torbero.sp.views.MySwipeRefreshLayout;
import com.torbero.superpower.AllCommentOrPraiseActivity;
import com.torbero.superpower.LatelyFocusContentActivity;
import com.torbero.superpower.MessageNotificationActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SelectDiscussionMemberActivity;
import com.torbero.superpower.SignAndCheerListActivity;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.SuperPowerLogin;
import com.torbero.superpower.SuperRelateMeActivity;
import com.torbero.superpower.SystemMessageActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ChatHistoryAdapter;
import de.greenrobot.event.EventBus;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import unnamed.TextResponseHandler;
import unnamed.TipDialog;
import unnamed.ToastUtils;
import unnamed.UrlUtils;
import unnamed.ViewTag;
import unnamed.NetworkUtils;

/**
 * “我的消息”Fragment
 * 
 */
public class MyMessageFragment extends BaseFragment {
	private Activity activity;
	private View rootView;
	private ListView conversationListView;
	private ChatHistoryAdapter conversationAdapter;
	/**
	 * Cleared and refilled in place by refresh, so the list reference given to the adapter stays
	 * the same object.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	/**
	 * Request code shared by showLoginDialog and onActivityResult; the status reload after login
	 * only happens when both use this value.
	 */
	private int loginRequestCode = 1212;
	private SharedPreferences sessionPrefs;
	private SharedPreferences.Editor sessionEditor;
	private SharedPreferences notificationPrefs;
	private View messageTip;
	private View notificationTip;
	private RelativeLayout notificationLayout;
	MySwipeRefreshLayout swipeRefreshLayout;
	private View  messageHeaderView;
	/**
	 * hasGroupConversation is set as a side effect of loadConversationsWithRecentChat and read by
	 * updateMeetingEntry, so it must be reset before each reload.
	 */
	private boolean hasNotification = false,hasGroupConversation = false;
	private CircleImageView notificationAvatar;
	private TextView messageContent,messageTime,notificationContent,notificationTime,meetingContent,meetingTime;
	private RelativeLayout meetingLayout;
	private View meetingTip;
  public ImageView floatView;
  private PopupWindow launchPopup;
	private View addIcon;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	Log.i("test", "onCreateView CartoonFragment");
        // The view tree is built only on the first call; later calls reuse it, so init_view and
        // its EventBus registration run once per fragment instance.
        if (rootView == null) {
        	activity = getActivity();
        	messageHeaderView = inflater.inflate(R.layout.message_header,null);
            rootView = inflater.inflate(R.layout.activity_my_message, null);

        	init_view(savedInstanceState);
        } else {
            // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

  /**
   * Wires the add icon so that each tap shows the launch popup anchored below it, creating the
   * popup lazily on the first tap.
   */
  private void initFloatView() {
    floatView = (ImageView)rootView.findViewById(R.id.float_view);
    floatView.setImageResource(R.anim.peak_meter_1);

      addIcon = rootView.findViewById(R.id.iv_add_icon);
      addIcon.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
              if (launchPopup == null) {
                  createLaunchPopup();
              }
              launchPopup.showAsDropDown(v, 0, 0);
          }
      });
  }

  /**
   * Builds the popup with two entries that both open the member picker and differ only in the
   * intent_type extra, 0 or 1. A background drawable is set along with focusable and
   * outside-touchable, so a touch outside the popup dismisses it.
   */
  private void createLaunchPopup() {
    View popView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pop_launch, null);
    launchPopup = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT);
    launchPopup.setBackgroundDrawable(
        SuperPowerApplication.getInstance().getResources().getDrawable(R.drawable.public_pop_box));
    launchPopup.setFocusable(true);
    launchPopup.setOutsideTouchable(true);
    TextView launch_private = (TextView) popView.findViewById(R.id.launch_private);
    TextView launch_debate = (TextView) popView.findViewById(R.id.launch_debate);

    launch_private.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View arg0) {
            launchPopup.dismiss();
            Intent intent = new Intent();
            intent.setClass(getActivity(), SelectDiscussionMemberActivity.class);
            intent.putExtra("intent_type", 0);
            startActivity(intent);
        }
    });

    launch_debate.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View arg0) {
            launchPopup.dismiss();
            Intent intent = new Intent();
            intent.setClass(getActivity(), SelectDiscussionMemberActivity.class);
            intent.putExtra("intent_type", 1);
            startActivity(intent);
        }
    });
    launchPopup.update();
  }

	/**
	 * Does the one-time setup: registers for events, binds the header and list views, attaches the
	 * adapter and listeners, then loads the system status and the stored notification tip. Must
	 * run after rootView and messageHeaderView are inflated.
	 */
	public void init_view(Bundle savedInstanceState) {
    EventBus.getDefault().register(this);
    initFloatView();
		// On API levels below 19 the view with id hide_status_bar is removed from the layout.
		if (Build.VERSION.SDK_INT < 19) {
		    rootView.findViewById(R.id.hide_status_bar).setVisibility(View.GONE);
		}
		swipeRefreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.swf_refresh);
		notificationPrefs = activity.getSharedPreferences("config_have_notification", activity.MODE_PRIVATE);
		// When the saved state carries isConflict, setup stops here, and the header views, the
		// adapter and the session preferences stay unset.
		if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
			return;
		}
		conversations.addAll(loadConversationsWithRecentChat());
		notificationAvatar = (CircleImageView)messageHeaderView.findViewById(R.id.notification_avatar);
		notificationAvatar.showLightRedTail();
		messageContent = (TextView)messageHeaderView.findViewById(R.id.message_content);
		messageTime = (TextView)messageHeaderView.findViewById(R.id.message_time);
		notificationContent = (TextView)messageHeaderView.findViewById(R.id.notification_content);
		notificationTime = (TextView)messageHeaderView.findViewById(R.id.notification_time);
		meetingContent = (TextView)messageHeaderView.findViewById(R.id.meeting_content);
		meetingTip = messageHeaderView.findViewById(R.id.meeting_tip);
		meetingTime = (TextView)messageHeaderView.findViewById(R.id.meeting_time);
		meetingLayout = (RelativeLayout)messageHeaderView.findViewById(R.id.rl_meeting);
		notificationLayout = (RelativeLayout)messageHeaderView.findViewById(R.id.rl_notification_content);
		notificationTip = messageHeaderView.findViewById(R.id.notification_tip);
		notificationLayout.setOnClickListener(headerClickListener);
		conversationListView = (ListView) rootView.findViewById(R.id.list);
		messageTip = messageHeaderView.findViewById(R.id.message_tip);
		conversationAdapter = new ChatHistoryAdapter(activity,1,conversations);
		meetingLayout.setOnClickListener(headerClickListener);
		messageHeaderView.findViewById(R.id.rl_group_detail_content).setOnClickListener(headerClickListener);
		// The header is added before setAdapter, so list positions are shifted by one; the
		// context-menu code subtracts 1 for this.
		conversationListView.addHeaderView(messageHeaderView);
		conversationListView.setAdapter(conversationAdapter);
		conversationListView.setFocusable(false);
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = conversationAdapter.getItem((int)id);
				String username = conversation.getUserName();
				Intent intent = new Intent();
				if (SuperPowerApplication.currentUser != null) {
					// Conversations whose user name is one of the reserved strings "130" to "135"
					// open their own screens instead of a chat. All other names go to
					// ChatActivity.
					if (username.equals("130")) {
						intent.setClass(activity, AllCommentOrPraiseActivity.class);
						startActivity(intent);
					} else if (username.equals("131")) {
						intent.putExtra("is_comment", true);
						intent.setClass(activity, AllCommentOrPraiseActivity.class);
						startActivity(intent);
					} else if (username.equals("132")) {
						// Without a group this shows a toast and returns early, so the
						// conversation is not marked as read.
						if (SuperPowerApplication.currentUser.getGroup() == null) {
							ToastUtils.makeText(activity, "快去加入社团吧", Toast.LENGTH_SHORT).show();
							return;
						}
						intent.setClass(activity, SuperRelateMeActivity.class);
						intent.putExtra("flag", SuperRelateMeActivity.MODE_GROUP_FANS);
						intent.putExtra("group_id", SuperPowerApplication.currentUser.getGroup().getId());
						startActivity(intent);
					} else if (username.equals("133")) {
						// 签到、应援
						if (SuperPowerApplication.currentUser != null && SuperPowerApplication.currentUser.getGroup() != null) {
							intent.putExtra("group_id", SuperPowerApplication.currentUser.getGroup().getId());
							intent.setClass(activity, SignAndCheerListActivity.class);
							startActivity(intent);
						}
					} else if (username.equals("134")) {
						// 系统消息
						intent.setClass(activity, MessageNotificationActivity.class);
						startActivity(intent);
					} else if (username.equals("135")) {
						intent.setClass(activity, LatelyFocusContentActivity.class);
						intent.putExtra("unread_msg_count", String.valueOf(conversation.getUnreadMsgCount()));
						startActivity(intent);
					}
					else {
						intent.setClass(activity, ChatActivity.class);
						// Names containing "super" open a one-to-one chat. Any other name is
						// treated as a group id and opened with chatType 2.
						if (username.contains("super")) {
							if (username.equals(SuperPowerApplication.currentUser.getHx_username())) {
								ToastUtils.makeText(SuperPowerApplication.getInstance(), "不能和自己聊天哦！", Toast.LENGTH_SHORT).show();
								
							}else {
								intent.putExtra("userName", conversationAdapter.getUserName(username));
								intent.putExtra("userId", username);
							}
						}else {
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", username);
						}
						// Chatting with the current user's own account is blocked here, after the
						// toast above; the conversation is still marked as read below.
						if (!username.equals(SuperPowerApplication.currentUser.getHx_username())) {
							startActivity(intent);
						}
					}
					// Runs for every branch that did not return early, including the reserved
					// names and the case where no screen was started.
					conversation.markAllMessagesAsRead();
				}
				
			}
		});
		loadSystemMessageStatus();
		refreshNotificationTip();
		sessionPrefs = getActivity().getSharedPreferences("preferences_session_users", activity.MODE_PRIVATE);
		sessionEditor = sessionPrefs.edit();
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// When connected, removes each listed conversation's user name key from the
				// session preferences and redraws the list. Offline, it only stops the spinner and
				// shows a toast. The list itself is not reloaded from the chat manager here.
				if (NetworkUtils.dataConnected(getActivity())) {
					for (int i = 0; i < conversations.size(); i++) {
						EMConversation conversation = conversations.get(i);
						sessionEditor.remove(conversation.getUserName());
						sessionEditor.commit();
					}
					conversationAdapter.notifyDataSetChanged();
					swipeRefreshLayout.setRefreshing(false);
					loadSystemMessageStatus();
				}else {
					swipeRefreshLayout.setRefreshing(false);
					ToastUtils.showShortToast(SuperPowerApplication.getInstance(),R.string.no_network);
				}
			}
		});
		registerForContextMenu(conversationListView);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Subtracts 1 for the header view; a long press on the header gives -1, and no menu is
		// added for it. For example, the first conversation row is position 1, which becomes index
		// 0.
		int select_position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position -1;
		if (select_position >= 0) {
			EMConversation conversation =  conversationAdapter.getItem(select_position);
			// Group conversations get no pin or unpin menu. A non-empty ext field marks a pinned
			// conversation, so it offers the cancel menu.
			if (!conversation.getIsGroup()) {
				if (!TextUtils.isEmpty(conversation.getExtField())) {//取消置顶
					getActivity().getMenuInflater().inflate(R.menu.cancel_top_menu, menu);
				}else {
					getActivity().getMenuInflater().inflate(R.menu.set_top_menu, menu);
				}
			}
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handle = false;
		// Uses the same minus-one header offset as onCreateContextMenu to find the conversation
		// the menu was opened on.
		EMConversation tobeDeleteCons = conversationAdapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position-1);
		if(item.getItemId() == R.id.delete_conversation){
			// Deletes the conversation from the chat manager and the invite-message store, then
			// removes it from the adapter without reloading the whole list.
			EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup(), true);
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
			conversationAdapter.remove(tobeDeleteCons);
			conversationAdapter.notifyDataSetChanged();
			
		}else if (item.getItemId() == R.id.set_top) {//置顶设置
			// Pinning stores the current time in milliseconds as the ext field; sortConversations
			// parses it back with Long.parseLong, so newer pins sort higher. refresh then
			// re-sorts.
			tobeDeleteCons.setExtField(System.currentTimeMillis()+"");
			refresh();
		}else if (item.getItemId() == R.id.cancel_top) {//取消置顶
			tobeDeleteCons.setExtField("");
			refresh();
		}

		// handle is never set to true, so the call always falls through to the superclass.
		return handle ? true : super.onContextItemSelected(item);
	}
	
	/**
	 * Reads the current user's flag, content and time from keys prefixed with the user id. For
	 * example, user id "42" reads "42is_have_notification", which defaults to false when absent.
	 * Does nothing when logged out or before the preferences are loaded.
	 */
	private void refreshNotificationTip(){
		if (notificationPrefs != null && SuperPowerApplication.currentUser != null) {
			String userId = SuperPowerApplication.currentUser.getuId();
			hasNotification = notificationPrefs.getBoolean(userId + "is_have_notification", false);
			String content = notificationPrefs.getString(userId + "notification_content", "");
			String time =  notificationPrefs.getString(userId + "notification_time", "");
			if(hasNotification){
				notificationTip.setVisibility(View.VISIBLE);
			}else {
				notificationTip.setVisibility(View.GONE);
			}
			notificationContent.setText(content);
			notificationTime.setText(time);
		}
	}
	
	/**
	 * Writes the same three per-user keys that refreshNotificationTip reads. A null intro stores
	 * empty content and time, which clears the header text on the next refresh.
	 */
	private void saveNotificationState(boolean is_have_notification,NotificationIntro intro){
		if (notificationPrefs != null) {
			SharedPreferences.Editor editor = notificationPrefs.edit();
			if (SuperPowerApplication.currentUser != null && editor != null) {
				String userId = SuperPowerApplication.currentUser.getuId();
				editor.putBoolean(userId + "is_have_notification", is_have_notification);
				if (intro != null) {
					editor.putString(userId + "notification_content", intro.getContent());
					editor.putString(userId + "notification_time", intro.getTime());	
				}else {
					editor.putString(userId + "notification_content", "");
					editor.putString(userId + "notification_time", "");	
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * 加载系统消息状态
	 */
    private void loadSystemMessageStatus() {
    	// Returns early when offline (with a toast) or when logged out. Otherwise it sends a GET
    	// request and updates the message tip, content and time only if the JSON flag equals 1.
    	if (!NetworkUtils.dataConnected(activity)) {
			if (activity != null) {
				ToastUtils.makeText(activity, "无法连接到网络！", Toast.LENGTH_LONG).show();
			}
			return;
		}
    	if (SuperPowerApplication.currentUser == null) {
    		return;
		}
    	
    	AsyncHttpClient asyncHttp = new AsyncHttpClient();
		// The URL is built as the base path plus sensor data plus Luid. The sign parameter is
		// computed from that partial URL, so it must be appended last; if encoding fails, the
		// request goes out without a sign.
		String temp_url = ApiUrls.SYSTEM_MESSAGE_STATUS + UrlUtils.getSensorData(activity);
		RequestParams params = new RequestParams();
		temp_url += "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
		try {
			temp_url += "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		asyncHttp.get(temp_url, new TextResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					// Null or empty bodies are ignored, so the header keeps its previous text.
					// Malformed JSON is caught and only logged.
					if (arg0 == null || "".equals(arg0)) {
						return;
					}

					JSONObject json = new JSONObject(arg0);
					if (1 == json.optInt("flag")) {
						int new_num = json.optInt("new_sysmsg_num");
						// The red tip is shown only for a positive count; zero or a missing field
						// (optInt returns 0) hides it.
						if (new_num>0) {
							messageTip.setVisibility(View.VISIBLE);
						}else {
							messageTip.setVisibility(View.GONE);
						}
						
						messageContent.setText(json.optString("str"));
						messageTime.setText(json.optString("time"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * 刷新页面
	 */
	public void refresh() {
		// Reloads from the chat manager and re-sorts every time. The adapter check matters because
		// init_view can return before creating it.
		conversations.clear();
		conversations.addAll(loadConversationsWithRecentChat());
		// When the reloaded list is empty, the list visibility is left as it is.
		if (conversationAdapter != null) {
			if (conversations.size() != 0) {
				conversationListView.setVisibility(View.VISIBLE);
			}
			conversationAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is reset before refresh because loading only ever sets it to true.
		// updateMeetingEntry must run after refresh so it reads the fresh value.
		hasGroupConversation = false;
		refresh();
		updateMeetingEntry();
        updateAddIconVisibility();
	}

    /**
     * The add icon is shown only while a user is logged in.
     */
    private void updateAddIconVisibility() {
        if (SuperPowerApplication.currentUser != null) {
            addIcon.setVisibility(View.VISIBLE);
        } else {
            addIcon.setVisibility(View.GONE);
        }
    }

    /**
	 * 获取会话列表
	 */
	public List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		// Pairs each conversation with its last message time so sorting does not call into the
		// conversation again. Conversations with no messages are left out.
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// getAllConversations returns a Hashtable, which locks on itself; holding that lock during
		// iteration keeps other synchronized Hashtable calls from changing it mid-loop.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Any group conversation hides the meeting entry at once and sets the flag that
				// updateMeetingEntry checks later.
				if (conversation.getIsGroup()) {
					hasGroupConversation = true;
					if (meetingLayout != null) {
						meetingLayout.setVisibility(View.GONE);
					}
				}
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		// Sorting errors, such as a non-numeric ext field in Long.parseLong, are caught, and the
		// unsorted order is returned.
		try {
			sortConversations(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 置顶会话在前，其余根据最后一条消息的时间排序
	 */
	private void sortConversations(List<Pair<Long, EMConversation>> conversationList) {
		// Pinned conversations, those with a non-empty ext field, sort first. Among pinned ones
		// the larger pin time comes first: pins 1000 and 2000 order as 2000, then 1000. Among
		// unpinned ones the later last-message time comes first: times 50 and 80 order as 80, then
		// 50.
		Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
			@Override
			public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

				int result = 0;
				String extTime1 = con1.second.getExtField();
				String extTime2 = con2.second.getExtField();
				if (!TextUtils.isEmpty(extTime1) && TextUtils.isEmpty(extTime2)) {
					result = -1;// con1 置顶，con2 没有
				}else if (TextUtils.isEmpty(extTime1) && !TextUtils.isEmpty(extTime2)) {
					result = 1;// con1没有置顶，con2置顶
				}else if (!TextUtils.isEmpty(extTime1) && !TextUtils.isEmpty(extTime2)) {
					long longTime1 = Long.parseLong(extTime1);
					long longTime2 = Long.parseLong(extTime2);
					if (longTime2 > longTime1) {
						result = 1;
					}else if (longTime2 < longTime1) {
						result = -1;
					}else {
						result = 0;
					}
				}else {
					if (con1.first.longValue() == con2.first.longValue()) {
						return 0;
					} else if(con2.first > con1.first) {
						return 1;
					} else {
						return -1;
					}
				}
				return result;
			}

		});
	}
	
	/**
	 * 提示登录框
	 */
	private void showLoginDialog(final int code){
		// Confirming opens the login screen for a result with the given code. Cancelling only
		// closes the dialog.
		TipDialog dialog = new TipDialog(activity);
		dialog.setTip("您还没有登录哦~请先登录...");
		dialog.setCancelBtnText("我再看看");
		dialog.setConfrimBtnText("立即登录");
		dialog.setOnConfrimListener(new TipDialog.OnConfirmListener() {
			@Override
			public void onConfrim() {
				Intent intent = new Intent();
				intent.putExtra("show_rec_attention", true);
				intent.setClass(activity, SuperPowerLogin.class);
				startActivityForResult(intent, code);
			}
		});
		dialog.show();
	}
	
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login through showLoginDialog, only the system status is reloaded;
		// the conversation list reloads on the next onResume.
		if (requestCode == loginRequestCode && resultCode == activity.RESULT_OK) {
			loadSystemMessageStatus();
		}
	}
    
    /**
     * EventBus calls this on the main thread for ViewTag events posted while this fragment is
     * registered. Tags other than 2, 222 and 226 are ignored.
     */
    public void onEventMainThread(ViewTag event) {
		switch (event.tag) {
		case 2:
			// Tag 2 re-requests the system status and re-reads the stored notification state.
			loadSystemMessageStatus();
			refreshNotificationTip();
			break;
		case 222://有新推送
			
			// The tip is shown even when data is null. The state is saved so
			// refreshNotificationTip shows the same text after a reload; a null intro stores empty
			// text.
			notificationTip.setVisibility(View.VISIBLE);
			NotificationIntro intro = (NotificationIntro)event.data;
			if (intro != null) {
				notificationContent.setText(intro.getContent());
				notificationTime.setText(intro.getTime());
			}
			saveNotificationState(true,intro);
			break;
		case 226://消息已读
			
			// Clears the stored flag, content and time, then the on-screen tip and text, so a
			// later refreshNotificationTip does not bring them back.
			saveNotificationState(false,null);
			notificationTip.setVisibility(View.GONE);
			notificationContent.setText("");
			notificationTime.setText("");
			break;
		default:
			break;
		}
	}
    
    /**
     * Handles the three header rows. Each one requires a network connection first, and the
     * system-message and notification rows also require a logged-in user, otherwise they show the
     * login dialog.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.rl_group_detail_content://社团消息
				
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, R.string.no_network);
					return;
				}
				if (SuperPowerApplication.currentUser == null) {
					showLoginDialog(loginRequestCode);
					UrlUtils.StaticPopOutLogin("fromMessage", activity);
					return;
				}
				
				intent.setClass(activity, SystemMessageActivity.class);
				startActivity(intent);
				// The tip is hidden locally as soon as the screen opens; the next status request
				// decides again whether it should show.
				messageTip.setVisibility(View.GONE);
				break;
				
			case R.id.rl_meeting://集会
				
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, R.string.no_network);
					return;
				}
				// Opens the user's group chat as a group conversation, chatType 2, using the
				// group's chat id.
				intent.setClass(activity,ChatActivity.class);
				intent.putExtra("chatType", 2);
				intent.putExtra("groupId", SuperPowerApplication.currentUser.getGroup().getHx_id());
				startActivity(intent);
				
				break;
			case R.id.rl_notification_content://推送信息
				
				if (!NetworkUtils.dataConnected(activity)) {
					ToastUtils.showShortToast(activity, R.string.no_network);
					return;
				}
				if (SuperPowerApplication.currentUser == null) {
					showLoginDialog(loginRequestCode);
					UrlUtils.StaticPopOutLogin("fromMessage", activity);
					return;
				}
				openNotification();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Undoes the register call made in init_view; the host must call this for EventBus to stop
	 * delivering events to this fragment.
	 */
	public void unRegister(){
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Clears only the stored flag, not the stored content or time, so after the screen opens the
	 * header still shows the last text without a tip.
	 */
	private void openNotification(){
		notificationTip.setVisibility(View.GONE);

		SharedPreferences.Editor editor = notificationPrefs.edit();
		if (SuperPowerApplication.currentUser != null && editor != null) {
			editor.putBoolean(SuperPowerApplication.currentUser.getuId() + "is_have_notification", false);
			editor.commit();
		}
		Intent intent = new Intent();
		intent.setClass(activity, MessageNotificationActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Logged out, it clears every header entry and hides the meeting row. Logged in, the meeting
	 * row shows only if the user has a group and no group conversation was found during the last
	 * reload.
	 */
	private void updateMeetingEntry(){
		if (SuperPowerApplication.currentUser == null) {
			messageTip.setVisibility(View.GONE);
			messageTime.setText("");
			messageContent.setText("");
			notificationContent.setText("");
			notificationTip.setVisibility(View.GONE);
			notificationTime.setText("");
			meetingLayout.setVisibility(View.GONE);
			return;
		}
		if (hasGroupConversation || !SuperPowerApplication.currentUser.isHave_group()) {
			meetingLayout.setVisibility(View.GONE);
		}else {
			meetingLayout.setVisibility(View.VISIBLE);
		}
		
	}
}
