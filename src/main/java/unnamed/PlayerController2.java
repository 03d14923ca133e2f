/*
 * Drives playback by sending commands to PlayerService: each command puts an int player_flag, plus
 * content or a seek position, on one reused Intent and calls startService. The flags sent are 0
 * new content, 1 play, 2 pause, 3 stop, 4 seek, 5 previous, 6 next, 7 to 10 play modes from the
 * popup, and 11 reset. Progress flows back through broadcasts caught by progressReceiver, which
 * updates only the views given to the chosen constructor. Play and pause decisions read the static
 * PlayData fields. Every constructor registers the receiver, so onDestory must be called before
 * the activity goes away.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.musicplayer.service.PlayerService;
import com.torbero.musicplayer.widgets.RoundProgressBar;
import com.torbero.sp.entity.Content;
import com.torbero.superpower.R;

public class PlayerController2 implements MusicPlayer
{
	private Activity activity;
	/**
	 * Created once by getIntent and then reused, so extras stay on it between commands. Each
	 * sender overwrites only the keys it sets; for example, player_seek_position keeps the value
	 * from the last seek.
	 */
	private Intent intent;
	private ImageView playButton;
	private SeekBar seekBar;
	// 圆形滚动条
	private RoundProgressBar roundProgressBar;
	private TextView currentTimeView;
	private TextView durationView;
	private ProgressBar loadingView;
	private PlayButtonClickListener playClickListener;
	private PlayModelPopup modelPopup;
	private PlayModelClickListener modelClickListener;
	
	public PlayerController2(Activity mActivity)
	{
		this.activity = mActivity;
		initListeners();
		registerReceiver();
	}
	
	public PlayerController2(Activity mActivity,ImageView playButton,RoundProgressBar roundProgressBar)
	{
		this.activity = mActivity;
		this.roundProgressBar = roundProgressBar;
		this.playButton = playButton;
		initListeners();
		registerReceiver();
	}
	
	public PlayerController2(Activity mActivity,SeekBar seekBar,ImageView playButton)
	{
		this.activity = mActivity;
		this.seekBar = seekBar;
		this.playButton = playButton;
		initListeners();
		registerReceiver();
	}
	
	public PlayerController2(Activity mActivity,SeekBar seekBar,ImageView playButton,TextView musicCurrent,TextView musicDuration,ProgressBar progressBar)
	{
		this.activity = mActivity;
		this.seekBar = seekBar;
		this.playButton = playButton;
		this.currentTimeView = musicCurrent;
		this.durationView = musicDuration;
		this.loadingView = progressBar;
		initListeners();
		registerReceiver();
	}

	private Intent getIntent()
	{
		if(intent==null) this.intent = new Intent(activity,PlayerService.class);
		return intent;
	}
	
	private void initListeners()
	{
		playClickListener = new PlayButtonClickListener();
		if(playButton!=null) playButton.setOnClickListener(playClickListener);
		modelClickListener = new PlayModelClickListener();
	}
	
	private void registerReceiver()
	{
		IntentFilter modelFilter = new IntentFilter();
		modelFilter.addAction("com.music.progress");
		modelFilter.addAction("com.music.second.progress");
		modelFilter.addAction("com.music.isplaying");
		modelFilter.addAction("com.show.buffering.loading.action");
		// Registered against the activity; it stays active until onDestory unregisters it.
		activity.registerReceiver(progressReceiver, modelFilter);
	}
	
	// 更新进度
	private BroadcastReceiver progressReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent==null) return;
			String action = intent.getAction();
			if(TextUtils.isEmpty(action)) return;
			if(action.equals("com.music.progress"))
			{
				// The bar position is scaled from milliseconds: with max 100, 30000 ms played of
				// 120000 gives 100 * 30000 / 120000 = 25. A missing duration defaults to 1, so the
				// division never divides by zero.
				int currentMillis = intent.getIntExtra("player_current_time", 0);
				int duration = intent.getIntExtra("player_duration", 1);
				// A bar the user is pressing is skipped, so a broadcast does not pull it away from
				// the finger.
				if(seekBar!=null&&!seekBar.isPressed())
				{
					long pos = seekBar.getMax() * currentMillis / duration;
		      seekBar.setProgress((int) pos);
				}
				if(roundProgressBar!=null)
				{
					long pos = roundProgressBar.getMax() * currentMillis / duration;
					roundProgressBar.setProgress((int) pos);
				}
				updateCurrentTime(currentMillis);
			}else if(action.equals("com.music.second.progress"))
			{
				// -1 means the extra was absent, and in that case the buffered mark is left as it
				// was.
				int secondProgress = intent.getIntExtra("player_second_progress", -1);
				if(-1!=secondProgress&&seekBar!=null)
				{
					seekBar.setSecondaryProgress(secondProgress);
				}
			}else if(action.equals("com.music.isplaying"))
			{
				boolean isPlaying = intent.getBooleanExtra("player_playing_flag", false);
				if(playButton!=null)
				{
					// The duration label is filled from PlayData.playerFlag, treated as
					// milliseconds, and only when a play button was supplied.
					updatePlayingState(isPlaying);
					updateDurationTime(PlayData.playerFlag);
				}
			}else if(action.equals("com.show.buffering.loading.action"))
			{
				boolean showLoading = intent.getBooleanExtra("show_loading_flag", false);
				// INVISIBLE keeps the spinner's space so neighbouring views do not move.
				if(showLoading)
				{
					if(loadingView!=null) loadingView.setVisibility(View.VISIBLE);
				}else
				{
					if(loadingView!=null) loadingView.setVisibility(View.INVISIBLE);
				}	
			}
		}
		
	};
	
	// 准备播放
	@Override
	public void playNew(Content musicInfo,boolean isCheckNetwork)
	{
		// A null content is ignored.
		if(musicInfo!=null)
		{
			playWithNetworkCheck(musicInfo,isCheckNetwork);
		}	
	}
	
	@Override
	public void playOrParse(Content contentInfo)
	{
		if(contentInfo!=null)
		{
			// Toggles only when the given content matches the current one; other content is
			// ignored here, and playNew is what starts it.
			if(contentInfo.equals(PlayData.currentContent))
			{
				if(PlayData.isPlaying)
				{
					pause();
				}else
				{
					play();
				}
			}
		}
	}
	
	
	@Override
	public void resetPlayer()
	{
		sendPlayerCommand(11,null);
	}
	
	private void playWithNetworkCheck(final Content musicInfo,boolean isCheckNetWork)
	{
		if(isCheckNetWork)
		{
			// With no data connection, a toast is shown and nothing is started.
			if(!NetworkUtils.dataConnected(activity))
			{
				ToastUtils.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();;
			}else
			{
				if(NetworkUtils.isWifi(activity))
				{
					playContent(musicInfo);
				}else
				{
					
					// On a mobile connection the user must confirm; cancelling only closes the
					// dialog and sends no command.
					new AlertDialog2.DialogBuilder(activity)
					.setMessage("您当前正在使用移动网络，继续播放将消耗流量")
					.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							playContent(musicInfo);
						}
					})
					.setNegativeButton("停止播放", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					})
					.show();
				}
			}
		}else
		{
			playContent(musicInfo);
		}
		
	}
	
	// 播放当前内容
	private void playContent(Content musicInfo)
	{
		// PlayData.currentContent is set before the service is told, so playOrParse already
		// matches this content on the next tap, even before any broadcast arrives.
		resetProgressViews();
		PlayData.currentContent = musicInfo;
		sendPlayerCommand(0, musicInfo);
	}
	
	@Override
	public void play()
	{
		sendPlayerCommand(1, null);
	}
	
	@Override
	public void pause()
	{
		sendPlayerCommand(2, null);
	}

	@Override
	public void stop()
	{
		sendPlayerCommand(3, null);
	}

	@Override
	public void next()
	{
		// Bars and labels drop to zero at once, rather than showing the old track until the next
		// progress broadcast.
		resetProgressViews();
		sendPlayerCommand(6, null);
	}

	@Override
	public void previous()
	{
		resetProgressViews();
		sendPlayerCommand(5, null);
	}

	@Override
	public void seek(int progress)
	{
		// progress is passed through unchanged; SeekBarListener computes it in milliseconds.
		sendSeekCommand(4, progress);
	}
	
	private void resetProgressViews()
	{
		if(seekBar!=null) 
		{
			seekBar.setProgress(0);
			seekBar.setSecondaryProgress(0);
		}
		if(roundProgressBar!=null)
		{
			roundProgressBar.setProgress(0);
		}
		if(durationView!=null)
		{
			durationView.setText("0:00");
		}
		if(currentTimeView!=null)
		{
			currentTimeView.setText("0:00");
		}
	}
	
	@Override
	public void selectPlayModel(View view)
	{
		if(view!=null)
		{
			// Built on first use and reused afterwards, so later openings keep the same listener
			// and views.
			if(modelPopup==null)
			{
				modelPopup = new PlayModelPopup(activity, modelClickListener);
			}
			// Shown in the window that holds view, at the top and shifted 100 px left.
			modelPopup.showAtLocation(view, Gravity.TOP, -100, 0);
		}
	}

	class PlayButtonClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View view)
		{
			// Taps do nothing until PlayData.hasPlayer is set; after that the button toggles
			// according to PlayData.isPlaying.
			if(PlayData.hasPlayer)
			{
				if(PlayData.isPlaying)
				{
					pause();
				}else
				{
					play();
				}
			}
		}
		
	}
	
	private void sendPlayerCommand(int flag,Content data)
	{
		Intent intent = getIntent();
		// music_data is written even when it is null, so an older content extra does not reach
		// play, pause or the other simple commands.
		intent.putExtra("music_data", data);
		intent.putExtra("player_flag", flag);
		activity.startService(intent);
	}
	
	private void sendSeekCommand(int flag,int progress)
	{
		Intent intent = getIntent();
		intent.putExtra("player_seek_position", progress);
		intent.putExtra("player_flag", flag);
		activity.startService(intent);
	}
	
	private void sendCommand(int flag)
	{
		Intent intent = getIntent();
		// Unlike sendPlayerCommand, this leaves music_data as the previous command set it.
		intent.putExtra("player_flag", flag);
		activity.startService(intent);
	}

	private void updateCurrentTime(int currentTime)
	{
		// Milliseconds are converted to seconds before formatting; for example, 95000 ms becomes
		// 95.
		if(currentTimeView!=null) currentTimeView.setText(MusicUtils.makeTimeString(activity, currentTime/1000));
	}
	
	private void updateDurationTime(int duration)
	{
		if(durationView!=null) durationView.setText(MusicUtils.makeTimeString(activity, duration/1000));
	}
	
	private void updatePlayingState(boolean isPlaying)
	{
	}

	@Override
	public void onDestory()
	{
		// The receiver is set to null after unregistering, so a second call does nothing instead
		// of unregistering twice.
		if(progressReceiver!=null)
		{
			activity.unregisterReceiver(progressReceiver);
			progressReceiver = null;
		}
	}

	class SeekBarListener implements SeekBar.OnSeekBarChangeListener
	{
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
				// Converts the bar position to milliseconds, using PlayData.playerFlag as the
				// duration: 200000 * 50 / 100 = 100000 ms at the middle of a 100-step bar. The
				// label updates while dragging, and onStopTrackingTouch seeks to the last value on
				// release.
				this.progress = PlayData.playerFlag * progress / seekBar.getMax();
				updateCurrentTime(this.progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			seek(progress);
		}
	}
	
	
	class PlayModelClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.play_repeat_all: // 列表循环
					// Each mode closes the popup and then sends its flag: repeat all 10, repeat
					// one 7, in order 8, shuffle 9.
					modelPopup.dismiss();
					sendCommand(10);
					break;
				case R.id.play_repeat_one: // 单曲循环
					modelPopup.dismiss();
					sendCommand(7);
					break;
				case R.id.play_order: // 顺序播放
					modelPopup.dismiss();
					sendCommand(8);
					break;
				case R.id.play_shuffle: // 随机播放
					modelPopup.dismiss();
					sendCommand(9);
					break;
	
				default:
					break;
			}
		}
	}
	
}
