/*
 * Offers copy and delete for one chat message, and returns the choice as the result code with the
 * message position in the result Intent.
 */
package com.torbero.sp.chat;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.torbero.superpower.R;

/**
 * 长按消息的菜单（position 为消息位置，type 为 EMMessage.Type 的序号）：文字可复制，消息可删除。
 * 选项作为结果码返回 ChatActivity，position 带回。
 */
public class ContextMenu extends Activity implements View.OnClickListener {
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.context_menu);
		position = getIntent().getIntExtra("position", -1);
		View copy = findViewById(R.id.tv_copy);
		// Copy is wired only when the type extra is TXT, so a COPY result refers to a message
		// passed in as text.
		if (getIntent().getIntExtra("type", -1) == EMMessage.Type.TXT.ordinal()) {
			copy.setOnClickListener(this);
		} else {
			copy.setVisibility(View.GONE);
		}
		findViewById(R.id.tv_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than tv_copy means delete.
		int code = v.getId() == R.id.tv_copy ? ChatActivity.RESULT_CODE_COPY : ChatActivity.RESULT_CODE_DELETE;
		setResult(code, new Intent().putExtra("position", position));
		finish();
	}
}
