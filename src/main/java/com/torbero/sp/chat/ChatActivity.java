/*
 * Shows one Easemob conversation, single or group, in a ListView backed by ChatMessageAdapter, and
 * sends the text typed into the box. onCreate reads the peer or group id from the Intent, opens
 * the conversation and marks it read, and onResume refreshes the list. Results from the message
 * menu and other dialogs come back through onActivityResult. It finds the message by its position
 * and then copies, deletes or resets it.
 */
package com.torbero.sp.chat;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torbero.sp.base.BaseActivity;
import com.torbero.superpower.R;

import unnamed.ChatMessageAdapter;

/**
 * 聊天页面：单聊（userId 为对方的环信账号，userName 为显示名）或群聊（chatType 2，groupId 为群的环信 id）
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	/** ContextMenu 的结果 */
	public static final int RESULT_CODE_COPY = 1;
	/**
	 * Both codes differ from RESULT_OK (-1) and RESULT_CANCELED (0), so menu choices never collide
	 * with the standard results.
	 */
	public static final int RESULT_CODE_DELETE = 2;

	private static final int REQUEST_CODE_CONTEXT_MENU = 3;

	private ListView listView;
	private EditText editText;
	private ChatMessageAdapter adapter;
	private EMConversation conversation;
	private int chatType;
	private String toChatUsername;
	/** 正在播放的语音消息的 id（VoicePlayClickListener 设置） */
	public String currentGroupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// A missing chatType means single chat; any value other than CHATTYPE_SINGLE takes the
		// group branch.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		TextView title = (TextView) findViewById(R.id.tv_title);
		if (chatType == CHATTYPE_SINGLE) {
			toChatUsername = getIntent().getStringExtra("userId");
			title.setText(getIntent().getStringExtra("userName"));
		} else {
			toChatUsername = getIntent().getStringExtra("groupId");
			title.setText(R.string.group_chat);
		}
		listView = (ListView) findViewById(R.id.list);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening the screen clears the unread count of this conversation.
		conversation.markAllMessagesAsRead();
		adapter = new ChatMessageAdapter(this, toChatUsername, chatType);
		listView.setAdapter(adapter);
		adapter.refreshSelectLast();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendText(editText.getText().toString());
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * 发送文本消息：消息存入会话，列表显示时由 ChatMessageAdapter 发出。空文本不发送。
	 */
	public void sendText(String content) {
		// Only an empty string is skipped; text made of spaces still has length and is sent.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			if (chatType == CHATTYPE_GROUP) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			message.addBody(new TextMessageBody(content));
			message.setReceipt(toChatUsername);
			// The message is added to the local conversation before the list refresh, so
			// refreshSelectLast can scroll to it.
			conversation.addMessage(message);
			adapter.refreshSelectLast();
			editText.setText("");
			// RESULT_OK tells the launching screen that at least one message was queued here.
			setResult(RESULT_OK);
		}
	}

	/** 统计发出的消息（from 发给 to，url 为附件地址，kind 为消息种类） */
	public void stat_send_msg(String from, String to, String url, String kind) {
		StatService.onEvent(this, "count_of_send_msg", kind, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Screens closed by cancel or back return no data, so nothing is done.
		if (data == null) {
			return;
		}
		int position = data.getIntExtra("position", -1);
		EMMessage message = adapter.getItem(position);
		if (message == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
			if (resultCode == RESULT_CODE_COPY) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(((TextMessageBody) message.getBody()).getMessage());
			} else if (resultCode == RESULT_CODE_DELETE) {
				conversation.removeMessage(message.getMsgId());
				// The list scrolls to the row before the deleted one: deleting position 4 seeks to
				// 3, and deleting position 0 stays at 0.
				adapter.refreshSeekTo(position > 0 ? position - 1 : 0);
			}
		} else if (resultCode == RESULT_OK && requestCode >= 5 && requestCode <= 7) {
			// 重发：状态回到 CREATE，列表显示时再次发送
			message.status = EMMessage.Status.CREATE;
			adapter.refreshSeekTo(position);
		}
	}
}
