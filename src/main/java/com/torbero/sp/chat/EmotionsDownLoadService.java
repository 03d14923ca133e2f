/*
 * While running, it listens for "emotions_dwon_load_service" broadcasts and resends each one as
 * "MyReceiver_Detail" with the same position, progress and id, which EmotionsDownLoadDetial
 * listens for. It is a started service only, since onBind returns null.
 */
package com.torbero.sp.chat;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * While running, it relays the download progress of EmotionDownloadTask ("emotions_dwon_load_service")
 * as "MyReceiver_Detail", carrying position, progress and id, to the emotion lists.
 */
public class EmotionsDownLoadService extends Service {
	private EmotionReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new EmotionReceiver();
		registerReceiver(receiver, new IntentFilter("emotions_dwon_load_service"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class EmotionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras are passed on as 0 for position and progress and null for id, and a
			// null id matches no pack in the detail screen.
			Intent intent_detail = new Intent("MyReceiver_Detail");
			intent_detail.putExtra("position", intent.getIntExtra("position", 0));
			intent_detail.putExtra("progress", intent.getIntExtra("progress", 0));
			intent_detail.putExtra("id", intent.getStringExtra("id"));
			context.sendBroadcast(intent_detail);
		}
	}
}
