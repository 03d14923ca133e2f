/*
 * Declares the playback commands a controller must accept: starting new content, toggling,
 * transport controls, seeking, reset, teardown, and play-mode selection anchored to a view.
 */
package unnamed;

import android.view.View;

import com.torbero.sp.entity.Content;

/**
 * 定义了播放器的基本操作方法
 */

public interface MusicPlayer
{
	public void playNew(Content contentInfo,boolean isCheckNetwork);
	
	public void playOrParse(Content contentInfo);
	
	public void play();
	
	public void pause();
	
	public void stop();
	
	public void seek(int position);
	
	public void resetPlayer();
	
	public void previous();
	
	public void next();
	
	public void onDestory();
	
	public void selectPlayModel(View view);
}
