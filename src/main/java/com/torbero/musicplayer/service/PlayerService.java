/*
 * Plays one audio stream at a time from a URL through a single MediaPlayer held by a started
 * service. It is driven by integer op codes in start intents, by broadcasts from its notification
 * buttons, and by headset, call and audio-focus events. Playback state is shared with the rest of
 * the app through static fields of PlayData: the play flag, the prepared flag, the list position,
 * the content list, the auto-play switch and the duration. A load goes playContent, then a 1000 ms
 * delayed message, then playUrl, then prepareAsync, then onPrepared, which starts playback. A
 * timer reports progress once a second, and stopAndExit tears everything down through stopSelf and
 * onDestroy.
 */
package com.torbero.musicplayer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.superpower.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ImageLoader2;
import unnamed.MusicUtils;
import unnamed.PlayData;
import unnamed.ScreenUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * Clients never bind to it. They send start intents carrying EXTRA_PLAYER_FLAG and listen for the
 * ACTION_* broadcasts it sends back.
 */
public class PlayerService extends Service {
    /**
     * The OP_* and MODE_* values share one integer space, because any of them can arrive in
     * EXTRA_PLAYER_FLAG. OP_REPEAT_ONE is also stored into playMode, next to the MODE_* values.
     */
    public static final int OP_STOP = 3;
    public static final int OP_SEEK = 4;
    public static final int OP_PREVIOUS = 5;
    public static final int OP_NEXT = 6;
    public static final int OP_REPEAT_ONE = 7;
    public static final int MODE_SEQUENTIAL = 8;
    public static final int MODE_SHUFFLE = 9;
    public static final int MODE_REPEAT_ALL = 10;
    public static final int OP_RESET = 11;

    /**
     * These action strings are broadcast by this service, or received by its own receiver from the
     * notification buttons and from clients.
     */
    public static final String ACTION_SHOW_FLOAT = "com.show.float.action";
    public static final String EXTRA_SHOW_FLOAT = "show_float_flag";
    public static final String EXTRA_PLAYER_FLAG = "player_flag";
    public static final String EXTRA_MUSIC_DATA = "music_data";
    public static final String ACTION_FIRST_LOAD = "com.music.first.load";
    public static final String ACTION_PROGRESS = "com.music.progress";
    public static final String ACTION_SECOND_PROGRESS = "com.music.second.progress";
    public static final String ACTION_KILLED = "com.music.killed";
    public static final String ACTION_IS_PLAYING = "com.music.isplaying";
    public static final String EXTRA_CURRENT_TIME = "player_current_time";
    public static final String EXTRA_DURATION = "player_duration";
    public static final String EXTRA_SECOND_PROGRESS = "player_second_progress";
    public static final String EXTRA_SEEK_POSITION = "player_seek_position";
    public static final String EXTRA_PLAYING_FLAG = "player_playing_flag";
    public static final String EXTRA_CURRENT_PROGRESS = "music_current_progress";

    public static final String ACTION_NEXT = "com.music.next";
    public static final String ACTION_PREVIOUS = "com.music.perious";
    public static final String ACTION_PLAY = "com.music.play";
    public static final String ACTION_KILL = "com.music.kill";

    /**
     * Broadcast with the chosen Content just before playNext or playPrevious loads it, so the UI
     * can switch tracks before playback begins.
     */
    public static final String ACTION_CHANGE_MUSIC = "com.change.music.actioon";
    //正在缓冲
    public static final String ACTION_BUFFERING = "com.show.buffering.loading.action";
    public static final String EXTRA_LOADING_FLAG = "show_loading_flag";

    /**
     * A start intent with this flag set stops the service before any audio focus is requested.
     */
    public static final String EXTRA_STOP_SELF = "stop_self_flag";

    /**
     * OP_LOAD doubles as the message code for loadHandler, and it equals the code 0 that
     * progressHandler is sent.
     */
    public static final int OP_LOAD = 0;
    public static final int OP_PLAY = 1;
    public static final int OP_PAUSE = 2;
    /**
     * Static, so the mode outlives one service instance within the process. It holds
     * MODE_SEQUENTIAL, MODE_SHUFFLE, MODE_REPEAT_ALL or OP_REPEAT_ONE (7); the last one hits the
     * default branch of playNext and playPrevious, so the same index is replayed.
     */
    private static int playMode = MODE_SEQUENTIAL;

    private MediaPlayer mediaPlayer;
    private Content currentContent;
    private Timer timer = new Timer();

    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;


    private NotificationManager notificationManager;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews remoteViews;


    /**
     * The notification is built only on the first OP_LOAD that carries a non-empty source. Until
     * then remoteViews is null, so updateNotificationState does nothing.
     */
    private boolean firstPlay = true;

    /**
     * Runs on the Timer's own thread and only posts a message, so the player is queried on the
     * handler's thread rather than here.
     */
    TimerTask progressTask = new TimerTask() {
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                progressHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Broadcasts position and duration in milliseconds only when the duration is positive, for
     * example 42000 of 180000. While the stream's length is not yet known, nothing is sent.
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int currentTime = 0;
            int duration = 0;
            if (mediaPlayer != null) {
                currentTime = mediaPlayer.getCurrentPosition();
                duration = mediaPlayer.getDuration();
            }
            if (duration > 0) {
                Intent intent = new Intent();
                intent.setAction(ACTION_PROGRESS);
                intent.putExtra(EXTRA_CURRENT_TIME, currentTime);
                intent.putExtra(EXTRA_DURATION, duration);
                sendBroadcast(intent);
            }
        }
    };
    /**
     * Any message loads the source of currentContent. playContent removes pending messages before
     * queueing a new one, so quick repeated skips end in a single load of the last content chosen.
     */
    Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            playUrl(currentContent.getMusicSource());
        }
    };

    /**
     * The int forwarded here is MediaPlayer's buffered percentage, from 0 to 100, which clients
     * draw as the secondary progress.
     */
    MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
            Intent intent = new Intent();
            intent.setAction(ACTION_SECOND_PROGRESS);
            intent.putExtra(EXTRA_SECOND_PROGRESS, i);
            sendBroadcast(intent);
        }
    };

    /**
     * Acts only for the player currently held in the field, and only while PlayData.allowAutoPlay
     * is set. It records the duration, sets hasPlayer and starts playback. The play-state
     * broadcast and the end-of-buffering broadcast are delayed by 300 ms.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp == mediaPlayer && PlayData.allowAutoPlay) {
                if (mediaPlayer != null) {
                    PlayData.currentDuration = mediaPlayer.getDuration();
                } else {
                    PlayData.currentDuration = 0;
                }
                PlayData.hasPlayer = true;
                mediaPlayer.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setPlaying(true);
                        sendBufferingBroadcast(false);
                    }
                }, 300);
            }
        }
    };

    /**
     * Reaching the end of a track calls onTrackFinished, which shuts the whole service down
     * instead of moving on to the next item.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp == mediaPlayer) {
                onTrackFinished();

            }
        }
    };

    /**
     * Buffering start and the numeric code 902 both turn the loading indicator on, and buffering
     * end turns it off. Returning false leaves the event marked as not handled.
     */
    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int whatInfo, int extra) {
            switch (whatInfo) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                case 902:
                    sendBufferingBroadcast(true);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    sendBufferingBroadcast(false);
                    break;
                default:
                    break;
            }

            return false;
        }
    };
    String reasonExtraKey = "reason";
    String homeKeyExtra = "homekey";

    /**
     * Handles both system events and the service's own notification actions. Interruptions caused
     * by calls pause the MediaPlayer directly, leaving PlayData.isPlaying true, so the idle branch
     * of phoneStateListener can restart playback afterwards.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                    if (PlayData.isPlaying && mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                    // In a headset-plug broadcast, state 0 means unplugged. Here pause() clears
                    // PlayData.isPlaying, so nothing restarts playback on its own afterwards.
                    if (intent.hasExtra("state")) {
                        if (intent.getIntExtra("state", 0) == 0) {
                            if (PlayData.isPlaying) {
                                pause();
                            }
                        }
                    }
                } else if (action.equals(ACTION_SHOW_FLOAT)) {
                    boolean show = intent.getBooleanExtra(EXTRA_SHOW_FLOAT, false);
                } else if (action.equals(ACTION_PLAY)) {
                    // The notification's play button toggles playback, but only after onPrepared
                    // has set hasPlayer for the current source. Before that the tap is ignored.
                    if (PlayData.hasPlayer) {
                        if (PlayData.isPlaying) {
                            pause();
                        } else {
                            resume();
                        }
                    }

                } else if (action.equals(ACTION_KILL)) {
                    // The notification's delete button ends playback and stops the service.
                    onTrackFinished();
                } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                    // The call-state listener is registered only when the first phone-state
                    // broadcast arrives. From then on it receives ringing, off-hook and idle
                    // changes.
                    TelephonyManager manager = (TelephonyManager) getApplication().getSystemService(TELEPHONY_SERVICE);
                    manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

                    TelephonyManager tel = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
                    tel.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }

            }
        }
    };


    /**
     * Ringing and off-hook pause the player directly and keep the play flag true. On idle,
     * playback restarts after 500 ms if the flag is still true and a player exists.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PlayData.isPlaying && mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                        }
                    }, 500);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (PlayData.isPlaying && mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (PlayData.isPlaying && mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            initPlayer();
            registerReceiver2();
            // Progress ticks start at once and repeat every 1000 ms for the life of the service.
            // The task itself skips any tick when nothing is playing.
            timer.schedule(progressTask, 0, 1000);
            audioManager = (AudioManager) getApplicationContext().getSystemService(
                    Context.AUDIO_SERVICE);
            audioFocusListener = new AudioFocusListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the null branch creates a player and attaches the buffering, completion, info and
     * prepared listeners. When a player already exists it is released and the field is left null.
     */
    private void initPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer.reset();
                mediaPlayer = null;
            } else {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnInfoListener(infoListener);
                mediaPlayer.setOnPreparedListener(preparedListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maximum priority lets this receiver see outgoing-call and phone-state broadcasts early. The
     * same filter also carries the app's own play, kill and float actions.
     */
    private void registerReceiver2() {
        try {
            IntentFilter serviceFilter = new IntentFilter();
            serviceFilter.setPriority(Integer.MAX_VALUE);
            serviceFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            serviceFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            serviceFilter.addAction(Intent.ACTION_SCREEN_OFF);
            serviceFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            serviceFilter.addAction(ACTION_SHOW_FLOAT);
            serviceFilter.addAction(ACTION_PLAY);
            serviceFilter.addAction(ACTION_KILL);
            registerReceiver(playerReceiver, serviceFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stop flag is checked first. Every other op code runs only when audio focus is
        // granted; otherwise the intent is ignored. A missing flag reads as -1 and falls to the
        // default branch.
        if (intent != null) {
            if (intent.getBooleanExtra(EXTRA_STOP_SELF, false)) {
                stopAndExit();
            } else {
                int result = audioManager.requestAudioFocus(audioFocusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    int op = intent.getIntExtra(EXTRA_PLAYER_FLAG, -1);
                    switch (op) {
                        case OP_LOAD:
                            Content info = (Content) intent.getSerializableExtra(EXTRA_MUSIC_DATA);
                            if (info != null && !TextUtils.isEmpty(info.getMusicSource())) {
                                if (firstPlay) {
                                    firstPlay = false;
                                    showNotification();
                                }
                                // Storing the item's own position lets playNext and playPrevious
                                // step relative to the track just loaded.
                                PlayData.currentPosition = info.getPosition();
                                playContent(info);
                            }
                            break;
                        case OP_PLAY:
                            resume();
                            break;
                        case OP_PAUSE:
                            pause();
                            break;
                        case OP_STOP:
                            stopPlayer();
                            break;
                        case OP_SEEK:
                            int progress = intent.getIntExtra(EXTRA_SEEK_POSITION, -1);
                            seekTo(progress);
                            break;
                        case OP_PREVIOUS:
                            playPrevious();
                            break;
                        case OP_NEXT:
                            playNext();
                            break;
                        case OP_REPEAT_ONE:
                            setLooping();
                            break;
                        case MODE_SEQUENTIAL:
                            setPlayMode(MODE_SEQUENTIAL);
                            break;
                        case MODE_SHUFFLE:
                            setPlayMode(MODE_SHUFFLE);
                            break;
                        case MODE_REPEAT_ALL:
                            setPlayMode(MODE_REPEAT_ALL);
                            break;
                        // OP_RESET has no break, but it only falls into the default branch, which
                        // does nothing.
                        case OP_RESET:
                            resetPlayer();
                        default:
                            break;
                    }
                }


            }

        }


        // START_NOT_STICKY means the system does not recreate the service on its own after killing
        // it; a new start intent is needed.
        return START_NOT_STICKY;
    }

    /**
     * Puts an existing player back to its idle state, so setDataSource can be called again. When
     * the field is null it builds a fresh, fully wired player through initPlayer instead.
     */
    private void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.reset();
        } else {
            initPlayer();
        }
    }

    /**
     * Clients hear that playback stopped and that the service is going away before the player is
     * reset and the notification removed. stopSelf then leads to onDestroy.
     */
    private void stopAndExit() {
        setPlaying(false);
        sendKilledBroadcast();
        resetPlayer();
        cancelNotification();
        stopSelf();
    }

    private void sendKilledBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_KILLED);
        sendBroadcast(intent);
    }

    /**
     * Resets the player and shows the loading state at once, but defers the actual load by 1000 ms
     * through loadHandler.
     */
    private void playContent(Content musicInfo) {
        if (musicInfo != null) {
            currentContent = musicInfo;

            resetPlayer();
            sendBufferingBroadcast(true);
            if (loadHandler != null) {
                loadHandler.removeMessages(OP_LOAD);
                loadHandler.sendEmptyMessageDelayed(OP_LOAD, 1000);
            }
        }
    }

    /**
     * Refreshes the notification text and cover, announces the first load, then clears hasPlayer
     * until onPrepared sets it again. When allowAutoPlay is false, the player is only reset and
     * gets no data source. Failures are printed and swallowed.
     */
    private void playUrl(String url) {
        try {
            updateNotificationInfo();
            sendFirstLoadBroadcast();
            PlayData.hasPlayer = false;//新的地址来了，等到播放的时候再重置为true

            if (mediaPlayer != null) {
                resetPlayer();
                if (PlayData.allowAutoPlay) {
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepareAsync();
                }

            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both methods do nothing when no player exists, for example after stopPlayer. pause sets the
     * flag first, so the position broadcast by setPlaying is read before the pause.
     */
    private void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            setPlaying(true);
        }
    }

    private void pause() {
        if (mediaPlayer != null) {
            setPlaying(false);
            mediaPlayer.pause();
        }

    }

    private void seekTo(int progress) {
        // -1 is both the default for a missing extra and the value skipped here. A seek in
        // milliseconds is applied only while playing, so seeks sent while paused are dropped.
        if (mediaPlayer != null && -1 != progress) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(progress);
            }
        }
    }

    /**
     * Releases the player and nulls the field, so later resume, pause and seek calls do nothing.
     * The next playContent rebuilds the player through resetPlayer and initPlayer.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The mode changes only when a player exists. Switching to any MODE_* also turns looping back
     * off.
     */
    private void setLooping() {
        if (mediaPlayer != null) {
            playMode = OP_REPEAT_ONE;
            mediaPlayer.setLooping(true);
        }
    }

    private void setPlayMode(int playModel) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(false);
            playMode = playModel;
        }
    }

    /**
     * Example with 5 items: sequential from index 4 gives 5, which is out of range, so the index
     * is set back to 4 and nothing plays. Repeat-all wraps 5 to 0. Shuffle floors random*5 to an
     * index from 0 to 4. With an empty list the final branch stores -1.
     */
    private void playNext() {

        switch (playMode) {
            case MODE_SEQUENTIAL:
                PlayData.currentPosition++;
                break;
            case MODE_SHUFFLE:
                Double random = Math.random();
                PlayData.currentPosition = (int) (random * PlayData.contentList.size());
                break;
            case MODE_REPEAT_ALL:
                PlayData.currentPosition++;
                if (PlayData.currentPosition >= PlayData.contentList.size()) {
                    PlayData.currentPosition = 0;
                }
                break;
            default:
                break;
        }
        if (PlayData.currentPosition < PlayData.contentList.size()) {
            Content data = PlayData.contentList.get(PlayData.currentPosition);
            if (data != null) {
                sendChangeMusicBroadcast(data);
                playContent(data);
            }
        } else {
            PlayData.currentPosition = PlayData.contentList.size() - 1;
        }

    }

    /**
     * Sequential from index 0 gives -1, which fails the range check, so the index is set back to 0
     * and nothing plays. Repeat-all wraps -1 to size-1, for example 4 with 5 items.
     */
    private void playPrevious() {
        switch (playMode) {
            case MODE_SEQUENTIAL:
                PlayData.currentPosition--;
                break;
            case MODE_SHUFFLE:
                Double random = Math.random();
                PlayData.currentPosition = (int) (random * PlayData.contentList.size());
                break;
            case MODE_REPEAT_ALL:
                PlayData.currentPosition--;
                if (PlayData.currentPosition < 0) {
                    PlayData.currentPosition = PlayData.contentList.size() - 1;
                }
                break;
            default:
                break;
        }
        if (PlayData.currentPosition < PlayData.contentList.size() && PlayData.currentPosition >= 0) {
            Content data = PlayData.contentList.get(PlayData.currentPosition);
            if (data != null) {
                sendChangeMusicBroadcast(data);
                playContent(data);
            }
        } else {
            PlayData.currentPosition = 0;
        }
    }

    /**
     * Updates PlayData.isPlaying, broadcasts it with the player position and swaps the
     * notification icon. The position is included only while a player exists.
     */
    private void setPlaying(boolean isPlaying) {
        PlayData.isPlaying = isPlaying;
        Intent intent = new Intent();
        intent.setAction(ACTION_IS_PLAYING);
        intent.putExtra(EXTRA_PLAYING_FLAG, isPlaying);
        if (!isPlaying && mediaPlayer != null) {
            intent.putExtra(EXTRA_CURRENT_PROGRESS, mediaPlayer.getCurrentPosition());
        }
        if (mediaPlayer != null) {
            intent.putExtra(EXTRA_CURRENT_PROGRESS, mediaPlayer.getCurrentPosition());
        }

        // The notification icon is switched before the broadcast goes out.
        updateNotificationState(isPlaying);
        sendBroadcast(intent);
    }

    private void sendFirstLoadBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_FIRST_LOAD);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (progressHandler != null) {
            progressHandler.removeMessages(OP_LOAD);
            progressHandler = null;
        }
        if (loadHandler != null) {
            loadHandler.removeMessages(OP_LOAD);
            loadHandler = null;
        }
        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }

        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);

        }
        PlayData.reset();
        MusicUtils.killMusicPlayerProcess(this);
    }

    /**
     * Stops and releases the player but leaves the field set, then removes the notification.
     */
    private void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        cancelNotification();
    }

    private void cancelNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // R.string.app_name serves as the notification id here, matching showNotification and
            // updateNotificationState.
            notificationManager.cancel(R.string.app_name);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendChangeMusicBroadcast(Content info) {
        Intent intent = new Intent();
        intent.setAction(ACTION_CHANGE_MUSIC);
        intent.putExtra(EXTRA_MUSIC_DATA, info);
        sendBroadcast(intent);
    }

    /**
     * Returns null, so the service cannot be bound. It is controlled only through start intents
     * and broadcasts.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shared by track completion and by the notification's kill action.
     */
    private void onTrackFinished() {
        stopAndExit();
    }

    private void sendBufferingBroadcast(boolean isBuffering) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BUFFERING);
        intent.putExtra(EXTRA_LOADING_FLAG, isBuffering);
        sendBroadcast(intent);
    }

    /**
     * Builds an ongoing, maximum-priority notification from a custom layout. The play button sends
     * ACTION_PLAY and the delete button sends ACTION_KILL, both to this service's receiver. The
     * two PendingIntents share request code 0 but differ by action, so they stay distinct.
     */
    private void showNotification() {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        notificationBuilder.setTicker("\u8d85\u80fd\u90e8\u97f3\u4e50\u6b63\u5728\u64ad\u653e");
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setDefaults(0);
        remoteViews = new RemoteViews(getPackageName(),
                R.layout.layout_notification);
        remoteViews.setImageViewResource(R.id.image,
                R.drawable.ic_launcher);

        Intent playIntent = new Intent(ACTION_PLAY);
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 0, playIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.audio_player_play, playPendingIntent);

        Intent kilIntent = new Intent(ACTION_KILL);
        PendingIntent killPendingIntent = PendingIntent.getBroadcast(this, 0, kilIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.image_delete, killPendingIntent);

        notification = notificationBuilder.build();
        notification.contentView = remoteViews;
        notificationManager.notify(R.string.app_name, notification);
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise. It then re-posts under the
     * same id, which replaces the notification shown.
     */
    private void updateNotificationState(boolean isPlay) {
        if (remoteViews != null) {
            if (isPlay) {
                remoteViews.setImageViewResource(R.id.audio_player_play, R.drawable.pause);
            } else {
                remoteViews.setImageViewResource(R.id.audio_player_play, R.drawable.play);
            }
            notification.contentView = remoteViews;
            notificationManager.notify(R.string.app_name, notification);
        }
    }

    /**
     * Puts the title into music_singer and the group name into music_name. The cover is fetched
     * asynchronously as a 60 dp square and set on remoteViews without a notify call, so it appears
     * with the next re-post, such as the one from setPlaying.
     */
    private void updateNotificationInfo() {
        if (currentContent != null) {
            remoteViews.setTextViewText(R.id.music_singer, currentContent.getTitle());
            GroupInfo2 groupInfo = currentContent.getGroupInfo();
            if (groupInfo != null) {
                remoteViews.setTextViewText(R.id.music_name, groupInfo.getName());
            }
            final int width = ScreenUtils.dip2px(getApplicationContext(), 60.0F);
            ImageLoader2.getBitmapFromUrl(getApplicationContext(), currentContent.getCover(), new SimpleTarget(width, width) {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    Bitmap bitmap = (Bitmap) resource;
                    remoteViews.setImageViewBitmap(R.id.image, bitmap);
                }
            });
        }
    }

    /**
     * Any focus change, including a regain, pauses playback when it is playing. Nothing here
     * resumes it.
     */
    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        private AudioFocusListener() {
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (PlayData.isPlaying) {
                pause();
            }
        }
    }

}
