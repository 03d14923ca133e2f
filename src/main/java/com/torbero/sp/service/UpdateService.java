/*
 * Downloads an APK from a URL passed in the intent onto external storage, showing progress in one
 * custom notification and broadcasting progress, completion or error to the app. onHandleIntent
 * runs downloadApk on the IntentService worker thread. downloadApk calls initNotification first,
 * then streams the file, updating the notification and broadcasts, and finally calls
 * showInstallPrompt or showDownloadError. Toasts go through messageHandler rather than being shown
 * from the worker thread. isServiceRunning is a static check that callers can use before starting
 * the service.
 */
package com.torbero.sp.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.torbero.superpower.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import unnamed.StorageUtils;
import unnamed.ToastUtils;

public class UpdateService extends IntentService {
    /**
     * These notification objects are filled by initNotification and then reused by every later
     * update; each notify call uses the id R.string.app_name, so they all replace the same
     * notification entry.
     */
    private Notification notification;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews notificationViews;
    /**
     * Message codes passed from downloadApk to messageHandler, which maps each one to a toast.
     */
    private static final int MSG_SD_CARD_MISSING = 10;    //sd卡未安装；
    private static final int MSG_DOWNLOAD_DONE = 20;      //下载完成；
    private static final int MSG_DOWNLOAD_ERROR = 30;     //下载错误；
    /**
     * Set by onDestroy and polled after each chunk in the download loop, which then deletes the
     * partial file and removes the notification.
     */
    private boolean cancelled;
    /**
     * Assigned only once the target file is prepared; showInstallPrompt builds its install intent
     * from it.
     */
    private String apkPath = "";      //apk（已经下载到sd卡）在手机中的绝对路径名；
    private File apkFile;

    public UpdateService() {
        super(UpdateService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Reads the "url" and "version_name" extras; the version name is passed on, but
        // downloadApk does not read it.
        String apkUrl = intent.getStringExtra("url");
        String vsersionName = intent.getStringExtra("version_name");
        downloadApk(apkUrl, vsersionName);


    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }

    private void downloadApk(String apkUrl, String vsersionName) {

        RandomAccessFile outFile = null;
        InputStream input = null;
        initNotification(UpdateService.this);
        // One intent instance, with action package name plus ".update", is reused for every
        // broadcast, so extras accumulate; for example, the finish broadcast still carries the
        // last "progress" value.
        Intent it = new Intent(getPackageName() + ".update"); //广播Intent；
        HttpURLConnection connection = null;

        try {
            String sdCardPath = getSdCardPath();
            // Without external storage there is nowhere to write, so the service gives up before
            // opening any connection.
            if (sdCardPath == null) {
                //sd卡不存在；
                messageHandler.sendEmptyMessage(MSG_SD_CARD_MISSING);
                it.putExtra("isError", true);
                sendBroadcast(it);
                return;
            }
            connection = (HttpURLConnection) new URL(apkUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);

            // Any status other than 200, including redirects, is treated as an error, and no file
            // is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                //若服务端返回码不是HTTP_OK;
                it.putExtra("isError", true);
                messageHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                sendBroadcast(it);
                return;
            }

            File apkFileDir = new File(sdCardPath + "/superpower/temp/");
            if (!apkFileDir.exists()) {
                apkFileDir.mkdirs();
            }
            // The same fixed file name is used on every run, so a new download overwrites the
            // previous APK.
            apkFile = new File(apkFileDir, "superpower.apk");
            if (apkFile.exists()) {
                //先删除已经存在的apk文件；
                apkFile.delete();
                apkFile.createNewFile();
            }
            apkPath = apkFile.getAbsolutePath();
            // Mode "rwd" makes each write also update the file content on the storage device
            // synchronously.
            outFile = new RandomAccessFile(apkFile, "rwd");  //读写且同步；

            input = connection.getInputStream();
            long startTime = System.currentTimeMillis();  //循环前开始时间；
            byte[] buffer = new byte[1024 * 5];
            int readCount = 0;

            // This is -1 when the server sends no length; progress is then never shown, and the
            // check after the loop accepts any amount read.
            int totalLength = connection.getContentLength();
            int nowPercent = 0;
            int oldPercent = 0;          // 上次通知栏进度更新时的百分比数；

            while ((readCount = input.read(buffer)) != -1) {
                outFile.write(buffer, 0, readCount);
                // Despite its name, this counts bytes received so far, not a percentage.
                nowPercent += readCount;

                if (cancelled) {
                    //下载过程中取消下载；
                    if (apkFile != null) {
                        apkFile.delete();
                    }
                    notificationManager.cancel(R.string.app_name);
                    return;
                }

                // Progress is reported only once 500 ms have passed since the download started;
                // startTime is never reset, so after that every chunk is checked.
                if (totalLength > 0 && System.currentTimeMillis() - startTime > 500) {
                    // The 100L keeps the multiplication in long arithmetic; for example,
                    // 30,000,000 bytes times 100 would overflow int. With 2,560,000 of 5,120,000
                    // bytes read, the result is 50.
                    int currPercent = (int) (nowPercent * 100L / totalLength);

                    // The notification and broadcast are updated only when the whole percent
                    // rises, which limits them to at most 100 updates.
                    if (currPercent > oldPercent) {
                        oldPercent = currPercent;

                        notificationViews.setProgressBar(R.id.progress_horizontal, 100, currPercent, false);
                        notification.contentView = notificationViews;
                        notificationManager.notify(R.string.app_name, notification);

                        it.putExtra("progress", currPercent);
                        sendBroadcast(it);
                    }
                }
            }

            // With a known length, the download is complete only if the byte count matches
            // exactly; a short stream falls to the else branch.
            if (totalLength < 0 || nowPercent == totalLength) {
                //下载完成；
                it.putExtra("isFinished", true);
                sendBroadcast(it);
                messageHandler.sendEmptyMessage(MSG_DOWNLOAD_DONE);

                showInstallPrompt();
            } else {
                apkFile.delete();
                messageHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);

                showDownloadError();
            }

        } catch (Exception e) {
            //还未下载完成时就抛出异常、弹出错误提示；
            if (apkFile != null) {
                // apkFile may still be null if the failure happened before the file was set up.
                apkFile.delete();
            }
            messageHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);

            showDownloadError();
            it.putExtra("isError", true);
            sendBroadcast(it);
            e.printStackTrace();
        } finally {
            // Each resource is closed separately, so a failure closing one does not skip the
            // others.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outFile != null) {
                try {
                    outFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //显示下载错误提示；
    private void showDownloadError() {
        // Only the description text changes; the progress bar keeps its last value.
        notificationViews.setTextViewText(R.id.tv_dese, "下载出错");
        notification.contentView = notificationViews;
        notificationManager.notify(R.string.app_name, notification);
    }


    /**
     * 提示安装；
     */
    private void showInstallPrompt() {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW); //执行动作
        File file = new File(apkPath);
        Uri fileUri = Uri.fromFile(file);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // Tapping the notification opens the package installer for the downloaded file.
        notification.contentIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);

        notificationViews.setTextViewText(R.id.tv_dese, "下载完成 点击安装");
        notification.contentView = notificationViews;
        notificationManager.notify(R.string.app_name, notification);

        // The installer is also launched right away, in addition to the tappable notification.
        installApk(apkPath);
    }

    /**
     * 判断服务是否在运行；
     *
     * @return true表示服务正在运行，否则不在运行；
     */
    public static boolean isServiceRunning(Context context) {
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the match does not depend on how
        // many are listed.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            // Services are matched by fully qualified class name.
            if (serviceList.get(i).service.getClassName().equals(UpdateService.class.getName())) {
                return true;
            }
        }

        // This is reached only when no entry matched, so it returns false.
        return isRunning;
    }


    /**
     * 得到sd卡的存储路径，若sd卡不存在，则返回null值；
     */
    private String getSdCardPath() {
        // StorageUtils decides availability; null is the signal that downloadApk checks for.
        if (!StorageUtils.isExternalStorageAvailable()) {
            Log.i("test", "sd卡不可用");
            return null;
        }
        File sdCardDirectory = Environment.getExternalStorageDirectory();
        return sdCardDirectory.getAbsolutePath();
    }

    private void initNotification(Context context) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The builder supplies the ticker, icon, time and auto-cancel; the visible layout comes
        // from the RemoteViews set below.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setTicker("正在下载最新版超能部");
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(0);

        // The custom layout starts with the progress bar at 0 of 100 and the "downloading"
        // description.
        notificationViews = new RemoteViews(getPackageName(), R.layout.notification_update);
        notificationViews.setProgressBar(R.id.progress_horizontal, 100, 0, false);
        notificationViews.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        notificationViews.setTextViewText(R.id.tv_title, "超能部");
        notificationViews.setTextViewText(R.id.tv_dese, "正在下载...");


        Intent appIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, appIntent, 0);
        notification = notificationBuilder.build();
        // The second build replaces the first and adds an empty content intent; the title and text
        // set here are hidden by the custom contentView.
        notification = notificationBuilder
                .setContentIntent(contentIntent)
                .setContentTitle("title")
                .setContentText("text")
                .build();

        notification.contentView = notificationViews;
        // Posting here makes the notification appear before the connection opens, so the SD-card
        // and HTTP error paths leave it showing the initial state.
        notificationManager.notify(R.string.app_name, notification);
    }

    private void installApk(String urlPath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW); //执行动作
        File file = new File(urlPath);
        Uri fileUri = Uri.fromFile(file);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // This runs from the service context, relying on the NEW_TASK flag set above.
        startActivity(intent);
    }


    /**
     * Created without an explicit Looper, so the handler binds to the thread that constructs the
     * service; toasts are posted there instead of from the worker thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Unknown codes are ignored.
            switch (msg.what) {
                case MSG_SD_CARD_MISSING:
                    //sd卡不存在，下载无法进行；
                    ToastUtils.showShortToast(UpdateService.this, "sd卡不存在，无法进行下载");
                    break;
                case MSG_DOWNLOAD_DONE:
                    //下载完成；
                    ToastUtils.showShortToast(UpdateService.this, "最新版本已经下载完成");
                    break;
                case MSG_DOWNLOAD_ERROR:
                    //下载发生错误；
                    ToastUtils.showShortToast(UpdateService.this, "下载发生错误");
                    break;
            }
        }
    };
}
