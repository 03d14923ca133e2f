/*
 * Shows one emotion pack passed in as a Serializable extra, starts its download on tap and shows
 * the progress percentage on the button. Progress arrives as "MyReceiver_Detail" broadcasts, which
 * EmotionsDownLoadService sends. The receiver is registered in onCreate and removed in onDestroy,
 * so updates reach the screen only while it exists.
 */
package com.torbero.sp.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.sp.entity.EmotionItem;
import com.torbero.superpower.R;

import unnamed.EmotionDownloadTask;
import unnamed.ImageLoader2;
import unnamed.ToastUtils;

/**
 * 表情包详情（emotion_detail_item，列表中的位置 position）：封面、名称、介绍，可下载。
 */
public class EmotionsDownLoadDetial extends Activity implements View.OnClickListener {
	private EmotionItem emotion;
	private int position;
	private TextView loadButton;
	private ProgressReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emotions_detail);
		// The extra must be present, because the lines below read its name at once.
		emotion = (EmotionItem) getIntent().getSerializableExtra("emotion_detail_item");
		position = getIntent().getIntExtra("position", 0);
		((TextView) findViewById(R.id.tv_emotions_name)).setText(emotion.getName());
		((TextView) findViewById(R.id.tv_emotions_context)).setText(emotion.getDesc());
		ImageLoader2.show(this, emotion.getIcon(), (ImageView) findViewById(R.id.iv_emotions_cover));
		loadButton = (TextView) findViewById(R.id.tv_emotions_load);
		loadButton.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		receiver = new ProgressReceiver();
		registerReceiver(receiver, new IntentFilter("MyReceiver_Detail"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		} else if ("1".equals(emotion.getDownloadType())) {
			loadButton.setClickable(false);
			new EmotionDownloadTask(this, emotion.getUrl(), position, emotion.getId()).execute();
			startService(new Intent(this, EmotionsDownLoadService.class));
		} else {
			ToastUtils.makeText(this, "当前表情不能下载，请升级版本!!!", 0).show();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** 下载进度 */
	class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other packs are ignored by id; progress 42 shows as "42%".
			if (emotion.getId() != null && emotion.getId().equals(intent.getStringExtra("id"))) {
				loadButton.setText(intent.getIntExtra("progress", 0) + "%");
			}
		}
	}
}
