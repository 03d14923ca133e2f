/*
 * Plays the voice clip of a chat message when its icon is tapped, and stops it on a second tap.
 * Two static fields, isPlaying and currentListener, are shared by all instances, along with
 * ChatActivity.currentGroupName, which holds the playing message's ID. Because of this, onClick
 * can first stop the clip of whichever listener is current. playVoice sets up a MediaPlayer and
 * the icon animation and marks received clips as read and listened. stopPlayVoice undoes that,
 * either on a tap or when playback completes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.EMLog;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.superpower.R;

import java.io.File;

/**
 * 点击语音播放图标的listener
 * 
 */
public class VoicePlayClickListener implements View.OnClickListener {

	private static final String TAG = "VoicePlayClickListener";
	EMMessage message;
	VoiceMessageBody voiceBody;
	ImageView readStatusView;
	private BaseAdapter adapter;
	Activity activity;
	ImageView voiceIconView;

	/**
	 * Set only by showPlayingAnimation. stopPlayVoice stops it without a null check, so it expects
	 * playback to have started first.
	 */
	private AnimationDrawable animationDrawable = null;

	MediaPlayer mediaPlayer = null;
	/**
	 * Shared by every listener in the process: at most one clip is tracked as playing, and
	 * currentListener points to the listener that started it.
	 */
	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentListener = null;
	private EMMessage.ChatType chatType;
	
	/**
	 * The message body is cast to VoiceMessageBody, so only voice messages may be passed. activity
	 * must be a ChatActivity, as later casts assume.
	 */
	public VoicePlayClickListener(EMMessage message, ImageView v,ImageView iv_read_status, BaseAdapter adapter, Activity activity, String username) {
		this.message = message;
		voiceBody = (VoiceMessageBody) message.getBody();
		this.readStatusView = iv_read_status;
		this.adapter = adapter;
		voiceIconView = v;
		this.activity = activity;
		this.chatType = message.getChatType();
		
	}

	/**
	 * 停止语音播放
	 */
	public void stopPlayVoice() {
		animationDrawable.stop();
		// stop play voice
		if (message.direct == EMMessage.Direct.RECEIVE) {
			voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
		} else {
			voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
		}
		// On completion, the listener below has already released and cleared mediaPlayer, so this
		// stop and release run only when stopping on a tap.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
		((ChatActivity) activity).currentGroupName = null;
		// Redraws the list so the bubbles show the stopped state.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 播放语音
	 */
	public void playVoice(String filePath) {
		// A missing file returns without touching any state, so nothing plays and isPlaying stays
		// as it was.
		if (!(new File(filePath).exists())) {
			return;
		}
		((ChatActivity) activity).currentGroupName = message.getMsgId();
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

		mediaPlayer = new MediaPlayer();
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// The speaker setting chooses between the loudspeaker with the ring stream and the
		// earpiece, reached by switching to in-call mode with the voice-call stream.
		if (HXSDKHelper.getInstance().getModel().getSettingMsgSpeaker()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		} else {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		}

		try {
			mediaPlayer.setDataSource(filePath);
			// prepare runs synchronously on the calling thread and reads the local file before
			// start.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

					// Releases and clears the player before calling stopPlayVoice, which then
					// skips its own release.
					mediaPlayer.release();
					mediaPlayer = null;
					stopPlayVoice(); // stop animation
				}

			});
			// The shared state is set before start so that a tap on another bubble can find and
			// stop this listener.
			isPlaying = true;
			currentListener = this;
			mediaPlayer.start();
			showPlayingAnimation();

			// 如果是接收的消息
			if (message.direct == EMMessage.Direct.RECEIVE) {
				try {
					// A read receipt is sent only once per message and only outside group chats;
					// group messages are just marked acked locally. If sending throws, isAcked
					// goes back to false so a later play retries.
					if (!message.isAcked) {
						message.isAcked = true;
						// 告知对方已读
						if (chatType != EMMessage.ChatType.GroupChat)
						EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());

					}
				} catch (Exception e) {
					message.isAcked = false;
				}
				// The unread marker is hidden, and the message marked as listened, only while the
				// marker is visible.
				if (!message.isListened() && readStatusView != null && readStatusView.getVisibility() == View.VISIBLE) {
					// 隐藏自己未播放这条语音消息的标志
					readStatusView.setVisibility(View.INVISIBLE);
					EMChatManager.getInstance().setMessageListened(message);

				}

			}

		} catch (Exception e) {
		}
	}

	// show the voice playing animation
	private void showPlayingAnimation() {
		// The animation resource depends on the message direction, and the drawable it produces
		// must be an AnimationDrawable for the cast below.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			voiceIconView.setImageResource(R.anim.voice_from_icon);
		} else {
			voiceIconView.setImageResource(R.anim.voice_to_icon);
		}
		animationDrawable = (AnimationDrawable) voiceIconView.getDrawable();
		animationDrawable.start();
	}

	@Override
	public void onClick(View v) {
		String st = activity.getResources().getString(R.string.Is_download_voice_click_later);
		// A tap on the bubble that is already playing only stops it. A tap on any other bubble
		// stops the current clip and goes on to play this one.
		if (isPlaying) {
			if (((ChatActivity) activity).currentGroupName != null && ((ChatActivity)activity).currentGroupName.equals(message.getMsgId())) {
				currentListener.stopPlayVoice();
				return;
			}
			currentListener.stopPlayVoice();
		}
		// Sent messages play from their local path directly, relying on playVoice's own file
		// check.
		if (message.direct == EMMessage.Direct.SEND) {
			// for sent msg, we will try to play the voice file directly
			playVoice(voiceBody.getLocalUrl());
		} else {
			// Received clips play only once downloaded. SUCCESS with an existing file plays the
			// clip. INPROGRESS shows a wait toast. FAIL shows the same toast, refetches the
			// message in the background and then refreshes the list. Any other status does
			// nothing.
			if (message.status == EMMessage.Status.SUCCESS) {
				File file = new File(voiceBody.getLocalUrl());
				if (file.exists() && file.isFile()){
					playVoice(voiceBody.getLocalUrl());
				}
				else {
					EMLog.e(TAG, "file not exist");
				}
				
			} else if (message.status == EMMessage.Status.INPROGRESS) {
				new String();
				Toast.makeText(activity, st, Toast.LENGTH_SHORT).show();
			} else if (message.status == EMMessage.Status.FAIL) {
				Toast.makeText(activity, st, Toast.LENGTH_SHORT).show();

				// fetch message from server

				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// The fetch runs off the main thread, and onPostExecute then redraws the
						// list on the main thread.
						EMChatManager.getInstance().asyncFetchMessage(message);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						adapter.notifyDataSetChanged();
					}

				}.execute();
			}

		}
	}

}
