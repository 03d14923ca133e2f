/*
 * Static helpers for the player screens: formatting seconds as a time string, detecting a second
 * click within 500 ms, checking whether another app's task is in front, and sending PlayerService
 * a stop-flagged intent or killing the player process. parseCurrentPlayMusic ties these to
 * PlayData. It turns off auto-play, cancels pending network work, sends PlayerService an intent
 * flagged with stop_self_flag, and then clears the current content's playback fields. Time
 * formatting and click detection keep static state, so they expect calls from one thread.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.torbero.musicplayer.service.PlayerService;
import com.torbero.sp.entity.Content;
import com.torbero.superpower.R;

import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 工具类
 *
 */
public class MusicUtils
{
	private static final int DOUBLE_CLICK_INTERVAL = 500;

	private static final StringBuilder timeBuilder = new StringBuilder();
	private static final Formatter timeFormatter = new Formatter(
			timeBuilder, Locale.getDefault());
	private static final Object[] timeArgs = new Object[5];
	private static long lastStamp = 0;
	private static long lastClickTime = 0;

	/**
	 * 转化为时间
	 *
	 * @param context
	 * @param secs
	 * @return
	 */
	public static String makeTimeString(final Context context,
	                                    final long secs) {
	    // Hours appear only in the long format, which is chosen from one hour (3600 s) up.
	    String durationformat = context.getString(secs < 3600 ? R.string.durationformatshort
	        : R.string.durationformatlong);

	    /*
		 * Provide multiple arguments so the format can be changed easily by
		 * modifying the xml.
		 */
	    timeBuilder.setLength(0);

		// timeBuilder was emptied just above because the Formatter appends into that shared
		// builder; this local points at the same static array.
		final Object[] timeArgs = MusicUtils.timeArgs;
	    // Example for 3725 s: the args are 1, 62, 2, 3725 and 5 (hours, total minutes, minutes
	    // within the hour, total seconds, seconds within the minute); the format string picks
	    // which of them it uses.
	    timeArgs[0] = secs / 3600;
	    timeArgs[1] = secs / 60;
	    timeArgs[2] = (secs / 60) % 60;
	    timeArgs[3] = secs;
	    timeArgs[4] = secs % 60;

	    return timeFormatter.format(durationformat, timeArgs).toString();
	}

	/**
	 * 按钮双击
	 *
	 * @return
	 */
	public static boolean isDoubleClick() {
		boolean result = false;
		final long currentTime = System.currentTimeMillis();
		// The first call compares against 0, so it always returns false. lastClickTime updates on
		// every call, so three taps 300 ms apart give false, true, true.
		final long interval = currentTime - lastClickTime;
		if (interval < DOUBLE_CLICK_INTERVAL) {
			result = true;
		}
		lastClickTime = currentTime;
		return result;
	}

	/**
	 * APP运行状态监听(活跃/后台)
	 *
	 * @param context
	 * @return
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// Returns false when no task is reported or when the top task belongs to this package.
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	public static void parseCurrentPlayMusic(Activity mActivity)
	{
		PlayData.allowAutoPlay = false; // 结束自动播放
		NetworkHelper.cancel(mActivity);
		if(PlayData.currentContent!=null)
		{
			// Runs only when some content is current. Otherwise nothing is sent, and PlayData is
			// left alone apart from allowAutoPlay.
			startPlayer(mActivity,2,null);
			resetMusicData();
		}
	}
	
	/**
	 * 启动播放
	 *
	 */
	public static void startPlayer(Activity mActivity,int questCode,Content contentInfo)
	{
		Intent intent = new Intent(mActivity, PlayerService.class);
		// Every intent built here carries stop_self_flag true. PlayerController2 sends its
		// commands through its own intent, which never sets this flag.
		intent.putExtra("stop_self_flag", true);
		intent.putExtra("music_data", contentInfo);
		mActivity.startService(intent);
	}
	
	/**
	 * 重置音乐数据
	 *
	 */
	public static void resetMusicData()
	{
		PlayData.allowAutoPlay = false;
		if(PlayData.currentContent!=null)
		{
			PlayData.currentContent.setMusicIsPlaying(false);
			PlayData.currentContent.setMusicIsLoading(false);
			PlayData.currentContent.setMusicSourceIsLoading(false);
			PlayData.currentContent.setCurrentProgress(0);
			// currentContent stays set; only its playing and loading flags, its progress and its
			// source are cleared.
			PlayData.currentContent.setMusicSource("");
		}
	}

	/**
	 * 杀死播放进程
	 *
	 * @param context
	 */
	public static void killMusicPlayerProcess(Context context) {
		int pid = findProcessPid("com.torbero.superpower:superplayer", context);
		// 0 表示未找到播放进程
		if (pid != 0) {
			android.os.Process.killProcess(pid);
		}
	}

	private static int findProcessPid(String processName, Context context) {
		int processPid = 0;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = activityManager.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		while(i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			try {
				// The first process with this exact name wins. An exception from one entry is
				// swallowed and the scan goes on, so the result is 0 only when no entry matched.
				if(info.processName.equals(processName)) {
					processPid = info.pid;
					break;
				}
			} catch(Exception e) {
			}
		}
		return processPid;
	}
}
