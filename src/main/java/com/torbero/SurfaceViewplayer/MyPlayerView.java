/*
 * Wraps VideoView so a page hears of playback through one VideoViewCallback while a
 * PlayerController drives the video. The constructor hands VideoView its own prepared and
 * completion listeners. The overridden setters only store the caller's listeners in fields, which
 * those internal listeners call afterwards, so a caller can never displace them. Preparing keeps
 * the MediaPlayer and turns its buffering info into callback calls, and completion tells the
 * controller before the caller's listener. setMediaController links view and controller both ways,
 * and the controller's full-screen button comes back through setFullscreen.
 */
package com.torbero.SurfaceViewplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells a VideoViewCallback of start, pause, buffering and full-screen changes,
 * and drives a PlayerController.
 */
public class MyPlayerView extends VideoView {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    /**
     * Null until setVideoViewCallback; every notification checks it, so events before then are
     * dropped.
     */
    private VideoViewCallback callback;
    private PlayerController controller;
    /**
     * Set only in onPrepared and cleared by closePlayer, so onStart or onPause fired before
     * preparation or after closing pass null to the callback.
     */
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;

    public MyPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes to super because the override below only stores a listener; this internal one must
        // stay the one VideoView calls.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // Attached to the prepared player itself, so buffering start and end reach the
                // callback; all other info codes are ignored.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            callback.onBufferingStart(mp);
                        } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            callback.onBufferingEnd(mp);
                        }
                        // false reports the info as not handled.
                        return false;
                    }
                });
                // The caller's listener runs after mediaPlayer and the info listener are in place.
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The controller is told first, so its play label resets before the caller reacts.
                if (controller != null) {
                    controller.complete();
                }
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // Only stored; the constructor's listener forwards to it, and null just stops the
        // forwarding.
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setMediaController(PlayerController controller) {
        this.controller = controller;
        // Two-way link: the controller drives this view through MediaPlayerControl, while
        // completion and closePlayer reach back to it. controller must not be null here.
        controller.setMediaPlayer(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        // super runs first, so the callback hears of a start that has already been requested.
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

    /**
     * Turns the screen to landscape for full screen and back to portrait.
     */
    public void setFullscreen(boolean fullscreen) {
        // Without an Activity context no orientation is requested, but the callback still hears of
        // the change.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (callback != null) {
            callback.onScaleChange(fullscreen);
        }
    }

    /**
     * Lets the video go and hides the controls.
     */
    public void closePlayer() {
        stopPlayback();
        // Dropped so that later start or pause callbacks get null rather than the player that
        // stopPlayback just let go.
        mediaPlayer = null;
        if (controller != null) {
            controller.hide();
        }
    }
}
