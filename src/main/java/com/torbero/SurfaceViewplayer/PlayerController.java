/*
 * Overlays a MediaPlayerControl with buttons and a seek bar, and reports each user action to a
 * PlayerListener. The player arrives through the video view's setMediaController; until then
 * button taps only change labels, and the listener is still told. A progressUpdater runnable,
 * posted by show and start, copies duration and position into the seek bar and reposts itself each
 * second while playing, stopping on its own otherwise. The full-screen state lives here in
 * fullscreen: the scale button flips it and passes it to a MyPlayerView player and to the
 * listener, and setScaleBackButtonByHand resets it.
 */
package com.torbero.SurfaceViewplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbero.superpower.R;

/**
 * The controls laid over a video: title, play/pause, progress, danmu toggle and input, full screen,
 * and a loading view in the middle. The user's taps reach the page through a PlayerListener.
 */
public class PlayerController extends FrameLayout implements View.OnClickListener {

    public interface PlayerListener {
        void onSendDanmu();

        void onDanmuToggle();

        void onFullScreen(boolean isFullScreen);

        void pauseToggle(boolean isPause);

        void seekTo(int pos);

        void restart();

        void onComlate();

        void onHideDanmuInput();

        void hideFullInputView();
    }

    /**
     * Null until setMediaPlayer; every use checks for it.
     */
    private MediaController.MediaPlayerControl player;
    private PlayerListener listener;
    private final TextView titleView;
    private final TextView pauseButton;
    private final TextView danmuButton;
    private final TextView scaleButton;
    private final SeekBar seekBar;
    /**
     * Starts false, is flipped by the scale button and reset by setScaleBackButtonByHand, and
     * picks the scale button's label.
     */
    private boolean fullscreen;

    /**
     * Moves the progress bar once a second while the video plays.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                // Max and progress are both in the player's milliseconds: at 30000 of 120000 the
                // thumb sits a quarter of the way along.
                seekBar.setMax(player.getDuration());
                seekBar.setProgress(player.getCurrentPosition());
                // Reposting only while playing ends the loop on pause or completion; start and
                // show post it again.
                if (player.isPlaying()) {
                    postDelayed(this, 1000);
                }
            }
        }
    };

    public PlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The views are inflated into this FrameLayout, so every id looked up below must exist in
        // view_player_controller or the calls on it fail.
        inflate(context, R.layout.view_player_controller, this);
        titleView = (TextView) findViewById(R.id.tv_player_title);
        pauseButton = (TextView) findViewById(R.id.tv_player_pause);
        danmuButton = (TextView) findViewById(R.id.tv_player_danmu);
        scaleButton = (TextView) findViewById(R.id.tv_player_scale);
        seekBar = (SeekBar) findViewById(R.id.sb_player_progress);
        pauseButton.setOnClickListener(this);
        danmuButton.setOnClickListener(this);
        scaleButton.setOnClickListener(this);
        findViewById(R.id.tv_player_send_danmu).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the updater's own setProgress calls, which would otherwise
                // seek the video to its current position every second.
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    if (listener != null) {
                        listener.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
    }

    public void setOnDanmuOtpionListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Posting the updater brings the bar up to date at once instead of showing a stale
        // position.
        post(progressUpdater);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Shows one of the views in the middle of the player, such as the loading view.
     */
    public void showCenterView(int id) {
        // id must name a view inside this controller's layout; only the loading view has a
        // matching hide, hideLoading.
        findViewById(id).setVisibility(VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.loading_layout).setVisibility(GONE);
    }

    public void hideScaleButton() {
        scaleButton.setVisibility(GONE);
    }

    /**
     * The page left full screen itself (on back), so the button offers full screen again.
     */
    public void setScaleBackButtonByHand() {
        // Resets state without calling the player or the listener, since the page has already left
        // full screen; the next tap turns it on again.
        fullscreen = false;
        scaleButton.setText(R.string.player_fullscreen);
    }

    public void setDanmuToggleState(boolean shown) {
        danmuButton.setSelected(shown);
    }

    public void start() {
        if (player != null) {
            player.start();
        }
        pauseButton.setText(R.string.player_pause);
        // Restarts the progress loop, which stopped itself while the video was paused.
        post(progressUpdater);
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
        pauseButton.setText(R.string.player_play);
    }

    /**
     * The video ended.
     */
    void complete() {
        // Only the label changes; no pause call is made on the player here.
        pauseButton.setText(R.string.player_play);
        if (listener != null) {
            listener.onComlate();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_player_pause) {
            // Taken from the live player state: pauseToggle gets true when this tap paused and
            // false when it started playback, including when no player is set.
            boolean pausing = player != null && player.isPlaying();
            if (pausing) {
                pause();
            } else {
                start();
            }
            if (listener != null) {
                listener.pauseToggle(pausing);
            }
        } else if (id == R.id.tv_player_danmu) {
            // The listener is told only that a toggle happened, not the new state;
            // setDanmuToggleState lets the page set the button to match.
            danmuButton.setSelected(!danmuButton.isSelected());
            if (listener != null) {
                listener.onDanmuToggle();
            }
        } else if (id == R.id.tv_player_send_danmu) {
            if (listener != null) {
                listener.onSendDanmu();
            }
        } else if (id == R.id.tv_player_scale) {
            fullscreen = !fullscreen;
            scaleButton.setText(fullscreen ? R.string.player_exit_fullscreen : R.string.player_fullscreen);
            // Only a MyPlayerView turns the screen; any other player, such as MyPlayerViewDetail,
            // is left to the listener's onFullScreen.
            if (player instanceof MyPlayerView) {
                ((MyPlayerView) player).setFullscreen(fullscreen);
            }
            if (listener != null) {
                listener.onFullScreen(fullscreen);
            }
        }
    }
}
