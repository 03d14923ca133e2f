/*
 * Runs a started, unbound service that relays broadcasts while it is alive. Its receiver,
 * registered in onCreate and unregistered in onDestroy, turns each "poster_dwon_load_service"
 * broadcast into a "MyReceiver_Poster" broadcast carrying position, progress and id. Starting it
 * with service_flag true stops it.
 */
package com.torbero.sp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class PosterDownLoadService extends Service{
    private boolean serviceFlag;
    private PosterReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new PosterReceiver();
        IntentFilter intent = new IntentFilter("poster_dwon_load_service");
        registerReceiver(receiver, intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent returns 0, which is START_STICKY_COMPATIBILITY. Other intents use the
        // default result from super.
        if (intent != null) {
            serviceFlag = intent.getBooleanExtra("service_flag", false);
            if (serviceFlag) {
                stop_current_service();
            }
            return super.onStartCommand(intent, flags, startId);
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();

    }

    public void stop_current_service() {
        stopSelf();
    }

    class PosterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("poster_dwon_load_service".equals(action)) {
                Intent intent_detail = new Intent("MyReceiver_Poster");
                // Missing extras are forwarded as 0 for position and progress, and null for id.
                intent_detail.putExtra("position", intent.getIntExtra("position", 0));
                intent_detail.putExtra("progress", intent.getIntExtra("progress", 0));
                intent_detail.putExtra("id", intent.getStringExtra("id"));
                context.sendBroadcast(intent_detail);
            }
        }
    }
}
