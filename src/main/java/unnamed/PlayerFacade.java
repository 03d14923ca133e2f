/*
 * Thin wrapper that builds a PlayerController2 and forwards each call to it through the
 * MusicPlayer interface. The constructor chosen decides which views the controller updates: none,
 * a play button with a round bar, or the full seek bar, time labels and loading spinner. Each
 * controller registers a broadcast receiver when it is built, so callers must call ondestory when
 * done.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbero.musicplayer.widgets.RoundProgressBar;
import com.torbero.sp.entity.Content;

/**
 * 播放器控制器
 */
public class PlayerFacade
{
	private MusicPlayer player;
	
	public PlayerFacade(Activity mActivity)
	{
		player = new PlayerController2(mActivity);
	}
	
	public PlayerFacade(Activity mActivity,ImageView playButton,RoundProgressBar roundProgressBar)
	{
		player = new PlayerController2(mActivity, playButton, roundProgressBar);
	}
	
	public PlayerFacade(Activity mActivity,SeekBar seekBar,ImageView playButton,TextView musicCurrent,TextView musicDuration,ProgressBar progressBar)
	{
		player = new PlayerController2(mActivity, seekBar, playButton,musicCurrent,musicDuration,progressBar);
	}
	
	public void playNewMusic(Content contentInfo,boolean isCheckNetwork)
	{
		// The network check and the mobile-data prompt happen inside the controller.
		player.playNew(contentInfo, isCheckNetwork);
	}
	
	public void playOrParse(Content contentInfo)
	{
		player.playOrParse(contentInfo);
	}
	
	public void play()
	{
		player.play();
	}
	
	public void pause()
	{
		player.pause();
	}
	
	public void stop()
	{
		player.stop();
	}
	
	public void seek(int position)
	{
		player.seek(position);
	}
	
	public void resetPlayer()
	{
		player.resetPlayer();
	}
	
	public void previous()
	{
		player.previous();
	}
	
	public void next()
	{
		player.next();
	}
	
	public void ondestory()
	{
		player.onDestory();
	}
	
	public void selectPlayModel(View view)
	{
		player.selectPlayModel(view);
	}
	
}
