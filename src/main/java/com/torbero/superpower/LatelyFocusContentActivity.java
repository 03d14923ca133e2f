/*
 * Lists the text messages of chat conversation "135", newest first, above an unread-count line
 * taken from the intent extra, which defaults to "0".
 */
package com.torbero.superpower;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.torbero.sp.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近关注动态：消息页会话 "135" 中的消息，新的在前；unread_msg_count 为其中未读的条数。
 */
public class LatelyFocusContentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lately_focus_content);
		String unread = getIntent().getStringExtra("unread_msg_count");
		((TextView) findViewById(R.id.tv_unread)).setText(getString(R.string.lately_focus_unread, unread == null ? "0" : unread));
		EMConversation conversation = EMChatManager.getInstance().getConversation("135");
		List<String> texts = new ArrayList<String>();
		for (EMMessage message : conversation.getAllMessages()) {
			if (message.getType() == EMMessage.Type.TXT) {
				// Inserting at index 0 reverses the stored order, so stored a, b, c display as c,
				// b, a; messages that are not text are skipped.
				texts.add(0, ((TextMessageBody) message.getBody()).getMessage());
			}
		}
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
