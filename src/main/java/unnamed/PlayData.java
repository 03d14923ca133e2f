/*
 * Static, process-wide playback state shared by the controller and the utilities. reset clears it
 * but leaves allowAutoPlay as it was.
 */
package unnamed;

import com.torbero.sp.entity.Content;

import java.util.ArrayList;

/**
 * 播放器状态
 *
 */
public class PlayData
{
	
	public static Content currentContent;
	public static ArrayList<Content> contentList = new ArrayList<Content>();
	public static int currentPosition = 0;
	public static int currentDuration = 0;
	public static int playerFlag = 0;
	public static boolean hasPlayer = false;
	public static boolean isPlaying = false;
	public static boolean allowAutoPlay = true; // 允许自动播放
	
	public static void reset()
	{
		// After reset, contentList is null rather than empty, so readers must check it before use.
		contentList = null;
		currentContent = null;
		currentPosition = 0;
		currentDuration = 0;
		playerFlag = 0;
		hasPlayer = false;
		isPlaying = false;
	}
	
}
