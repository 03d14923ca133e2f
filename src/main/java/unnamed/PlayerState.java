/*
 * Static player state built around MusicInfo tracks: the current track, the track list, progress,
 * buffered progress, status, and pause and ready flags. reset clears all of it and leaves the list
 * null.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 播放器状态
 *
 */
public class PlayerState
{
	
	public static MusicInfo currentMusic; // 当前歌曲信息
	public static ArrayList<MusicInfo> playingInfoList = new ArrayList<MusicInfo>();
	public static int progressValue = 0;
	public static int secondaryProgress = 0;
	public static int playerStatus = 0;
	public static boolean isPaused = false;
	public static boolean isReady = false;
	
	public static void upDataPlayingInfoList(ArrayList<MusicInfo> musicInfos)
	{
		// Rebuilds an empty list if reset left it null; the passed list itself, not a copy, is
		// what gets stored.
		if(playingInfoList==null) playingInfoList = new ArrayList<MusicInfo>();
		if(!playingInfoList.contains(musicInfos))
		{
			playingInfoList = musicInfos;
		}
	}
	
	public static void reset()
	{
		playingInfoList = null;
		currentMusic = null;
		progressValue = 0;
		secondaryProgress = 0;
		playerStatus = 0;
		isPaused = false;
		isReady = false;
	}
}
