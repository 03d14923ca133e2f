package com.torbero.SurfaceViewplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video player of the content detail page: a VideoView that tells a PlayerCallback of
 * start, pause, buffering and full-screen changes, and works with the page's PlayerController.
 */
public class MyPlayerViewDetail extends VideoView {

    public interface PlayerCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mp);

        void onStart(MediaPlayer mp);

        void onBufferingStart(MediaPlayer mp);

        void onBufferingEnd(MediaPlayer mp);
    }

    private PlayerCallback callback;
    private PlayerController controller;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener preparedListener;
    private Handler startHandler;

    public MyPlayerViewDetail(Context context) {
        this(context, null);
    }

    public MyPlayerViewDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            callback.onBufferingStart(mp);
                        } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            callback.onBufferingEnd(mp);
                        }
                        return false;
                    }
                });
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                // The page's handler starts playback once the video is ready.
                if (startHandler != null) {
                    startHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    public void setVideoViewCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setMediaController(PlayerController controller) {
        this.controller = controller;
        controller.setMediaPlayer(this);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** Plays path; handler gets a message when the video is prepared. */
    public void setVideoPath(String path, Handler handler) {
        startHandler = handler;
        setVideoPath(path);
    }

    @Override
    public void start() {
        super.start();
        if (callback != null) {
            callback.onStart(mediaPlayer);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (callback != null) {
            callback.onPause(mediaPlayer);
        }
    }

    /** Tells the page to lay the video out full screen, or back. */
    public void setFullscreen(boolean fullscreen) {
        if (callback != null) {
            callback.onScaleChange(fullscreen);
        }
    }

    /** Lets the video go and hides the controller. */
    public void closePlayer() {
        stopPlayback();
        startHandler = null;
        mediaPlayer = null;
        if (controller != null) {
            controller.hide();
        }
    }
}
