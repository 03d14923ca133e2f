/*
 * Plays one fixed video URL in an embedded player, sizing its box to a 720:405 ratio of its width,
 * with a controller that shows the title and loading state. The activity keeps the playback
 * position across pause and resume and across saved instance state. It reacts to the player's
 * fullscreen callback by resizing the box and hiding the surrounding views and the action bar.
 * Back leaves fullscreen before it closes the screen, and onDestroy stops and closes the player.
 */
package com.torbero.superpower;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbero.SurfaceViewplayer.MyPlayerView;
import com.torbero.SurfaceViewplayer.PlayerController;

public class MyVideoPlayer extends AppCompatActivity implements MyPlayerView.VideoViewCallback {

    private static final String TAG = "MyVideoPlayer";
    private static final String seekPositionKey = "SEEK_POSITION_KEY";

    private static final String videoUrl = "http://media.example/video/sample";
    private int videoHeight;
    private boolean fullscreen;
    /**
     * Position captured in onPause while the video is playing and sought to in onResume; 0 means
     * no seek.
     */
    private int seekPosition;
    PlayerController playerController;
    MyPlayerView playerView;
    View videoLayout;
    View bottomLayout;
    TextView titleView;
    private TextView topLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_player1);
        playerView = (MyPlayerView) findViewById(R.id.videoView);
        videoLayout = findViewById(R.id.video_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        topLabel = (TextView) findViewById(R.id.layout_top);
        playerController = (PlayerController) findViewById(R.id.media_controller);
        playerView.setMediaController(playerController);
        // setupVideoSize sets the video path only after layout, through a posted Runnable, so the
        // start call below runs before the path is set.
        setupVideoSize();
        playerView.setVideoViewCallback(this);
        playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion ");
            }
        });
        playerView.start();
        playerController.setTitle("测试");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause ");
        // Only a playing video records its position; pausing while already paused keeps the
        // earlier value.
        if (playerView != null && playerView.isPlaying()) {
            seekPosition = playerView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + seekPosition);
            playerView.pause();
        }
    }

    private void setupVideoSize() {
        // Posting defers the work until the view has been laid out, when getWidth returns its real
        // width instead of 0.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = videoLayout.getWidth();
                // The height keeps a 720:405 ratio, which is 16:9. For example, a width of 1080
                // gives 1080 × 405 / 720 = 607.5, truncated to 607.
                videoHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = videoHeight;
                videoLayout.setLayoutParams(videoLayoutParams);
                playerView.setVideoPath(videoUrl);
                playerView.requestFocus();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState Position=" + playerView.getCurrentPosition());
        // Saves the position recorded in onPause, not the current position logged above.
        outState.putInt(seekPositionKey, seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        seekPosition = outState.getInt(seekPositionKey);
        Log.d(TAG, "onRestoreInstanceState Position=" + seekPosition);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.fullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.GONE);
            topLabel.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Leaving fullscreen restores the height computed in setupVideoSize.
            layoutParams.height = videoHeight;
            videoLayout.setLayoutParams(layoutParams);
            bottomLayout.setVisibility(View.VISIBLE);
            topLabel.setVisibility(View.VISIBLE);
        }
        toggleActionBar(isFullscreen);
    }

    private void toggleActionBar(boolean status) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (status)
                actionBar.hide();
            else
                actionBar.show();
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        playerController.hideLoading();
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBackPressed() {
        // While fullscreen, back asks the player to leave fullscreen instead of closing the
        // screen.
        if (fullscreen) {
            playerView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerController.showCenterView(R.id.loading_layout);
        // A position of 0 skips the seek.
        if (seekPosition > 0) {
            playerView.seekTo(seekPosition);
        }
        playerView.start();
        playerController.setTitle("测试");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping and closing release the player. Setting the reference to null makes later null
        // checks, such as the one in onPause, skip it.
        if (playerView != null) {
            playerView.stopPlayback();
            playerView.closePlayer();
            playerView = null;
        }
    }
}
