package com.torbero.superpower;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.torbero.SurfaceViewplayer.MyPlayerViewDetail;
import com.torbero.SurfaceViewplayer.PlayerController;
import com.torbero.sp.base.BaseNormalActivity;
import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.DetailItemGroup;
import com.torbero.sp.entity.ImageInfo;
import com.torbero.sp.entity.SimpleUser;
import com.torbero.sp.views.CircleImageView;
import com.torbero.sp.views.danmu.DanmuView;
import com.torbero.sp.views.danmu.DanmuViewDetail;
import java.util.List;

import org.json.JSONArray;

import unnamed.AlertDialog2;
import unnamed.BlurUtils;
import de.greenrobot.event.EventBus;
import unnamed.ImageLoader2;
import unnamed.KeyboardWatcher;
import unnamed.MusicSourceFetcher;
import unnamed.MusicUtils;
import unnamed.NetworkHelper;
import unnamed.NetworkUtils;
import unnamed.PlayData;
import unnamed.PlayerFacade;
import unnamed.PlayerState;
import unnamed.PrefsUtils;
import unnamed.RequestListener2;
import unnamed.ScreenUtils;
import unnamed.ShareUtils;
import unnamed.ToastUtils;
import unnamed.VisibilityFlag;
import com.bumptech.glide.request.target.Target;

public class ContentOrJournalDetailActivity extends BaseNormalActivity implements MyPlayerViewDetail.PlayerCallback {

	public static final String STORY_KEY = "story";

    public static final String JSON_STR_KEY = "json_str";

	public static final String ID_KEY = "id";

	public static final String POSITION_KEY = "position";

	public static final String KEY_TYPE = "type";

	public static final String KEY_DEFAULT = "default";

	public static final String SHOW_GUIDE_KEY = "show_guide";

	public static final String STORAGE_KEY = "storage";

	public static final String isCommentKey = "is_comment";

	private List<DetailItemGroup> detailGroups;

	private Activity activity;

	private EditText commentInput;

	private int currentPosition = -1;

	private String contentId;

	private int contentType;

	private String jsonStr;

    private DanmuViewDetail danmuView;

	private boolean isFullscreen = false;

	private boolean hasStarted;

	private ContentOrJournal contentOrJournal;

	static MyPlayerViewDetail playerView;

	private boolean isPlayerMode;

	private ExpandableListView expandableListView;

	private TextView sendButton;

	private	View expressionLayout;

	private KeyboardWatcher keyboardWatcher;

	private DetailAdapter adapter;

	private DetailItemGroup currentGroup;

	private boolean isCommentInputReset;

	private boolean isRefreshing = false;

	private boolean showDanmu = true;

	private boolean shareOption = false;

	private CircleImageView avatarView;

	private TextView lyricsView;

	private TextView lyricsDetailView;

	private TextView expandLyricsView;

	private boolean isLyricsExpanded = false;

	private ViewGroup.LayoutParams layoutParams;

	private ValueAnimator lyricsAnimator;

	private TextView titleView;

	private View authorsLayout;

	private TextView authorsView;

	private RelativeLayout lyricContainer;

	private ImageView playButton2;

	private ImageView musicSourceView;

	private TextView currentProgressView;

	private TextView durationView;

	private SeekBar progressBar;

	private MusicStatusReceiver musicReceiver;

	private PlayerFacade musicPlayer;

	private MusicSourceFetcher audioHelper;

	private String cachedDanmuJson;

	private DanmuView danmuView2;

	ObjectAnimator rotateAnimator;

	private RelativeLayout loadingLayout;

	private String historyPrefix;

	private ImageView backgroundView;

	private int expandedLyricsHeight;

	private int collapsedLyricsHeight;

	JSONArray jsonArray;

	PlayerController playerController;

	float offset;

	private void bindLyricsViews(View headerView,Content content) {
		titleView = (TextView) headerView.findViewById(R.id.title);
		authorsLayout = headerView.findViewById(R.id.lay_authors);
		authorsView = (TextView) headerView.findViewById(R.id.authors);
		lyricContainer= (RelativeLayout) headerView.findViewById(R.id.rl_the_lyric_content);
		lyricsDetailView= (TextView) headerView.findViewById(R.id.the_lyrics_details);
		lyricsView= (TextView) headerView.findViewById(R.id.the_lyrics);
		expandLyricsView= (TextView) headerView.findViewById(R.id.expent_the_lyrics);
		layoutParams=lyricContainer.getLayoutParams();
		// One 0-to-1, 300 ms animator is shared by expandLyrics, collapseLyrics and fadeInImage.
		// Each of them attaches its own update listener to turn the fraction into a height or an
		// alpha.
		lyricsAnimator = ObjectAnimator.ofFloat(0f,1f).setDuration(300);

		expandLyricsView.setOnClickListener(clickListener);

	}

	private void bindPlayerControls(final Content content) {
		musicSourceView.setOnClickListener(clickListener);
		playButton2.setOnClickListener(clickListener);
		progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(content));
	}

	private void updateTimeText(int percent) {
		if (currentProgressView != null) {
			// The argument is a time in milliseconds, converted to seconds for display.
			currentProgressView.setText(MusicUtils.makeTimeString(activity, percent / 1000));
		}
	}

	private void checkNetworkAndPlay(Content content) {
		if (!NetworkUtils.dataConnected(activity)) {
			ToastUtils.showShortToast(activity,R.string.no_network);
		} else if (!NetworkUtils.isWifi(activity)) {
			// On a mobile network, playback waits for the user to confirm data usage.
			new AlertDialog2.DialogBuilder(activity).setMessage("您当前正在使用移动网络，继续播放将消耗流量").setPositiveButton("继续播放", (dialog, which) -> loadAndPlayMusic(content)).setNegativeButton("停止播放", (dialog, which) -> dialog.dismiss()).show();
		} else {
			loadAndPlayMusic(content);
		}
	}

	private void loadAndPlayMusic(Content musicInfo) {
		// The global current content is set before the request returns, so restorePlaybackState on
		// a later screen treats this item as the active one.
		PlayData.allowAutoPlay = true;
		loadingLayout.setVisibility(View.VISIBLE);
		PlayData.currentContent = musicInfo;
		audioHelper.getMusicSource(activity, musicInfo, new MusicSourceFetcher.MusicCallback() {
			@Override
			public void onSuccess(String musicSource, String danmuJson) {
				musicInfo.setMusicSource(musicSource);
				// No second network check is made here, because checkNetworkAndPlay already did
				// it.
				playMusicContent(musicInfo, false);

				danmuView2.setMusicDanmuJson(danmuJson);

			}

			@Override
			public void onFailed() {
				ToastUtils.showShortToast(activity,"请求失败！");
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}

	private void fetchDanmu(Content musicInfo) {
		// The source request is reused only to get the danmu JSON. It is skipped once that JSON is
		// cached.
		if (TextUtils.isEmpty(cachedDanmuJson)) {
			audioHelper.getMusicSource(activity, musicInfo, new MusicSourceFetcher.MusicCallback() {

				@Override
				public void onSuccess(String musicSource, String danmuJson) {
					cachedDanmuJson = danmuJson;
					danmuView2.setMusicDanmuJson(danmuJson);
				}

				@Override
				public void onFailed() {
					ToastUtils.showShortToast(activity,"请求失败！");
				}
			});
		}
	}

	private void playMusicContent(Content content, boolean sholdCheckNet) {
		try {
			stopPreviousMusic(content);
			if (musicPlayer != null) {
				musicPlayer.playNewMusic(content, sholdCheckNet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopPreviousMusic(Content musicInfo) {
		// The shared playback state is reset only when a different content is switching in.
		// Clearing the source forces it to be fetched again.
		if (PlayerState.currentMusic != null && musicInfo != null && !PlayData.currentContent.equals(musicInfo)) {
			PlayData.currentContent.setMusicIsLoading(false);
			PlayData.currentContent.setMusicIsPlaying(false);
			PlayData.currentContent.setMusicSourceIsLoading(false);
			PlayData.currentContent.setMusicSource("");
			PlayData.currentContent.setCurrentProgress(0);
			PlayData.isPlaying = false;
		}
	}


	public void onEventMainThread(VisibilityFlag flag){
		showDanmu = flag.visible;

		// Content of type 1 with android_type 12 shows its danmu in danmuView2 directly. Every
		// other case redraws the list so the adapter applies the flag.
		if(contentType == 1&&contentOrJournal.content.getAndroid_type()==12&&danmuView2!=null) {
			if (showDanmu) {
				danmuView2.show();
			} else {
				danmuView2.hide();
			}
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	private void playOrParseContent(Content content) {
		try {
			if (musicPlayer != null) {
				// If the shared content already has a source, the player plays it or parses it
				// directly. Otherwise the source must be fetched before playback.
				if (PlayData.currentContent != null && !"".equals(PlayData.currentContent.getMusicSource())) {
					musicPlayer.playOrParse(content);
				} else {
					//直接获取地址播放
					loadAndPlayMusic(content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void expandLyrics() {
		try {
			if (lyricsAnimator != null) {
				lyricsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float cVal = (float) animation.getAnimatedValue();
						// Grows from the collapsed height to the measured full height plus an
						// extra 5dp. For example, with collapsed=200, expanded=600 and 5dp=15px, a
						// fraction of 0.5 gives 200+415*0.5=407 and the end value is 615.
						layoutParams.height = (int) (collapsedLyricsHeight+ (expandedLyricsHeight-collapsedLyricsHeight+ScreenUtils.dip2px(activity,5f)) * cVal);
						lyricContainer.setLayoutParams(layoutParams);
					}
				});
				lyricsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				lyricsAnimator.start();
				isLyricsExpanded=true;
				expandLyricsView.setText("收起");
				lyricsView.setVisibility(View.GONE);
				lyricsDetailView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}

	}

	private void collapseLyrics() {
		try {
			if (lyricsAnimator != null) {
				lyricsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float cVal = (float) animation.getAnimatedValue();
                        // Shrinks linearly back from the full height. With expanded=600 and
                        // collapsed=200, a fraction of 0.5 gives 400 and the end value is 200.
                        layoutParams.height = (int) (expandedLyricsHeight-(expandedLyricsHeight-collapsedLyricsHeight) * cVal);
						lyricContainer.setLayoutParams(layoutParams);
						// The short lyric view is swapped back in only on the final frame, and
						// only if nothing re-expanded the lyrics in the meantime. isLyricsExpanded
						// is cleared right after start(), so it is false here unless expandLyrics
						// ran.
						if (1.0f == cVal&&!isLyricsExpanded) {
							lyricsView.setVisibility(View.VISIBLE);
							lyricsDetailView.setVisibility(View.GONE);
						}

					}
				});
				lyricsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				lyricsAnimator.start();
				expandLyricsView.setText("展示全部...");
				isLyricsExpanded=false;
			}
		} catch (Exception e) {

		}

	}

	private void bindContent(Content content) {
		if (content != null) {
			content.setPosition(currentPosition);
			ImageLoader2.showAsBitmapNoPlaceHolder(activity,content.getCover(), avatarView, new RequestListener2<String, Bitmap>() {
				@Override
				public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(final Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
					if (null != resource) {
						// Blurring is delayed by 500 ms after the cover has loaded, then the
						// result fades in.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								backgroundView.setImageBitmap(BlurUtils.BoxBlurFilterBitmap(resource));
								fadeInImage(backgroundView);

							}
						}, 500);
					}
					return false;
				}
			});
			// The empty listener makes the loading overlay clickable, so taps are absorbed instead
			// of reaching the views beneath it.
			loadingLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			startRotation(0);
			currentProgressView.setText(MusicUtils.makeTimeString(activity,content.getCurrentProgress()));
			durationView.setText(MusicUtils.makeTimeString(activity,content.getDuration()));

			restorePlaybackState(content);
		}
	}

	private void bindLyrics(Content content){
		if (content!=null){
			titleView.setText(content.getTitle());
			if (!TextUtils.isEmpty(content.getLrc())){
				if (lyricsView!=null){
					lyricsView.setText(content.getLrc());
					lyricsView.post(new Runnable() {
						@Override
						public void run() {
							// Heights are read in post() because a view reports 0 until it has
							// been laid out. The collapsed height includes 5dp of padding.
							collapsedLyricsHeight=lyricsView.getHeight()+ScreenUtils.dip2px(activity,5f);
						}
					});
				}
				if (lyricsDetailView!=null){
					lyricsDetailView.setText(content.getLrc());
					lyricsDetailView.post(new Runnable() {
						@Override
						public void run() {
							expandedLyricsHeight=lyricsDetailView.getHeight();
							// The expand toggle appears only when the full lyrics wrap to more
							// than 12 lines. The detail view is hidden only after it has been
							// measured at full height.
							if (lyricsDetailView.getLineCount()>12){
								expandLyricsView.setVisibility(View.VISIBLE);
							}else{
								expandLyricsView.setVisibility(View.GONE);
							}
							lyricsDetailView.setVisibility(View.GONE);
						}
					});
				}

			}

		}

	}

	private void fadeInImage(final ImageView imageView) {
		try {
			if (lyricsAnimator != null) {
				lyricsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float cVal = (float) animation.getAnimatedValue();

						imageView.setAlpha(cVal);

					}
				});
				lyricsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				lyricsAnimator.start();
			}
		} catch (Exception e) {

		}

	}

	private void bindAuthors(Content content) {
		if (content != null) {
			final List<SimpleUser> authors = content.getAuthor();
			if (authors == null || authors.size() == 0) {
				if (authorsLayout != null) {
					authorsLayout.setVisibility(View.GONE);
				}
				return;
			}
			authorsView.setText("");
			for (int i = 0; i < authors.size(); i++) {
				final SimpleUser bean = authors.get(i);
				if (bean != null) {
					StringBuilder sb = new StringBuilder();
					final String username = bean.getUsername();
					final String userId = bean.getId();
					// An author without a username ends the loop, so that author and all later
					// authors are left out.
					if (TextUtils.isEmpty(username)) {
						break;
					} else {
						sb.append(username);
					}
					String nouns = bean.getCn();
					if (!TextUtils.isEmpty(nouns)) {
						sb.append("_").append(nouns);
					}
					SpannableString spanString = new SpannableString(sb.toString());
					// Authors without an id get only their name coloured grey and are not
					// clickable. Authors with an id have the whole entry, including the "_"
					// suffix, open their profile.
					if (TextUtils.isEmpty(bean.getId())) {
						ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#333333"));
						spanString.setSpan(span, 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						spanString.setSpan(new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								openUserProfile(userId);
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(Color.parseColor("#00b4ff"));
								ds.setUnderlineText(false);
							}
						}, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}


					authorsView.append(spanString);
					// Entries are separated by newlines, with none after the last entry.
					if (i < authors.size() - 1) {
						authorsView.append("\n");
					}
				}
			}
			// ClickableSpans only receive taps once a LinkMovementMethod is set.
			authorsView.setMovementMethod(LinkMovementMethod.getInstance());
		}

	}

	private void openUserProfile(String userId) {
		if (NetworkUtils.dataConnected(activity)) {
			Intent intent = new Intent();
			intent.setClass(activity, PersonalActivity.class);
			CurrentUser flagUser = new CurrentUser();
			flagUser.setuId(userId);
			intent.putExtra("user_flag", flagUser);
			intent.putExtra("start_no_sransition", true);
			startActivity(intent);
		} else {
			ToastUtils.showShortToast(activity,R.string.no_network);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkHelper.cancel(this);
		// playerView is static, so it is stopped and cleared here to avoid reusing it after this
		// activity is gone.
		if (isPlayerMode&& playerView !=null) {
			playerView.stopPlayback();
			playerView.closePlayer();
			playerView =null;
		}
		if (musicReceiver != null) {
			unregisterReceiver(musicReceiver);
			musicReceiver = null;
		}
		if (danmuView != null) {
			danmuView.destroy();
		}
		if (danmuView2 != null) {
			danmuView2.destroy();
		}
		if (keyboardWatcher != null) {
			keyboardWatcher.destory();
		}
		if (avatarView!=null){
			rotateAnimator.cancel();
			avatarView.clearAnimation();
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 由于该消息的播放是全局的而不是当前的详情界面，当退出当前界面再次进入时，需要恢复上次退出时的所有状态。
	 */
	private void restorePlaybackState(Content content) {
		setPlayButtonVisible(false);
		if (content != null && PlayData.currentContent != null) {
			// Playback is global. Returning to the same content copies the shared source and
			// position into this screen. Opening a different content clears the shared one and
			// starts this one.
			if (content.equals(PlayData.currentContent)) {
				fetchDanmu(content);
				content.setMusicSource(PlayData.currentContent.getMusicSource());
				content.setCurrentProgress(PlayData.currentDuration);
				if (!PlayData.isPlaying) {
					// When paused, the UI is synced only if there is a saved position and a source
					// to resume from.
					if (content.getCurrentProgress() > 0 && !TextUtils.isEmpty(content.getMusicSource())) {
						syncProgress();
					}
				} else {
					syncProgress();
				}
			} else {
				PlayData.currentContent = null;
				playCurrentContent();
			}
		} else {
			playCurrentContent();
		}
	}

	private void syncProgress() {
		// Progress is stored in milliseconds and is shown as seconds.
		currentProgressView.setText(MusicUtils.makeTimeString(activity,PlayData.currentContent.getCurrentProgress() / 1000));
		if (progressBar != null && !progressBar.isPressed()) {
			// Progress is in milliseconds and duration is in seconds, hence the factor of 1000.
			// For example, max=100, progress=30000 ms and duration=120 s gives
			// 100*30000/120000=25. A bar the user is dragging is left alone.
			long pos = progressBar.getMax() * PlayData.currentContent.getCurrentProgress() / (1000 * PlayData.currentContent.getDuration());
			progressBar.setProgress((int) (pos));
		}
		if (PlayData.currentContent.isMusicSourceIsLoading() || PlayData.currentContent.isMusicIsLoading()) {
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			isRefreshing = PlayData.isPlaying;
			updatePlayState(PlayData.isPlaying);
			loadingLayout.setVisibility(View.GONE);
		}
		// The play/pause button replaces the source button once playback has started or made
		// progress.
		boolean isShow = PlayData.isPlaying || PlayData.currentContent.getCurrentProgress() > 0;
		setPlayButtonVisible(isShow);
	}

	private void updatePlayState(boolean isPlaying) {
		if (avatarView!=null){
			if (isPlaying){
				avatarView.clearAnimation();
				AnimatorSet set=new AnimatorSet();
				// Playing starts the prepared rotation animator, which startRotation has already
				// positioned at the last angle.
				set.play(rotateAnimator).after(0);
				set.start();

			}else{
				rotateAnimator.cancel();
				// Pausing rebuilds the animator from the last angle it reached, so the next play
				// continues where it stopped instead of jumping back to 0.
				startRotation(offset);
			}
		}
		
		if (playButton2 != null) {
			if (isPlaying) {
				playButton2.setImageResource(R.drawable.uvv_stop_btn);
			} else {
				playButton2.setImageResource(R.drawable.uvv_player_player_btn);
			}
		}
		if (null != danmuView2 && danmuView2.isPrepared()) {
			if (isPlaying && danmuView2.isPaused()) {
				danmuView2.resume();
			} else {
				danmuView2.pause();
			}
		}
	}

	private void startRotation(float start) {
		if (rotateAnimator!=null){
			rotateAnimator.cancel();
			rotateAnimator=null;
		}
		if (avatarView!=null){
			avatarView.clearAnimation();
		}
		// Rotates through one full turn from the given angle. For example, a start of 90 runs from
		// 90 to 450. The animator is only built here and not started.
		rotateAnimator = ObjectAnimator.ofFloat(avatarView, "rotation", start, 360f + start);

		rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Records the current angle so that a pause can resume from it.
				offset = (float) animation.getAnimatedValue("rotation");
			}
		});
		// One turn takes 12 seconds and repeats 10000 times.
		rotateAnimator.setDuration(12*1000);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.setRepeatCount(10000);
	}

	private void setPlayButtonVisible(boolean isPlay) {
		if (isPlay) {
			musicSourceView.setVisibility(View.GONE);
			playButton2.setVisibility(View.VISIBLE);
		} else {
			musicSourceView.setVisibility(View.VISIBLE);
			playButton2.setVisibility(View.GONE);
		}
	}

	private void playCurrentContent() {
		if (contentOrJournal != null && contentOrJournal.content != null) {
			updatePlayState(false);
			playOrParseContent(contentOrJournal.content);
		}
	}


	private void shareCurrent() {
		if (1 == contentType) {
			ShareUtils.shareInfoContent(activity, contentOrJournal,showDanmu,shareOption);
		} else {
			ShareUtils.shareInfoJournal(activity, contentOrJournal,showDanmu,shareOption);
		}
	}

	abstract class ImageWebViewClient extends WebViewClient {
		public ImageInfo imageInfo;
		public ImageWebViewClient(ImageInfo imageInfo) {
			this.imageInfo=imageInfo;
		}
	}

	abstract class ImageLoadListener implements RequestListener2<String, Bitmap>{
		public ImageInfo imageInfo;
		public ImageLoadListener(ImageInfo imageInfo) {
			this.imageInfo=imageInfo;
		}

		@Override
		public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the expression panel first. Otherwise it hides the input, keeps the draft,
		// leaves fullscreen, and only then exits.
		if (expressionLayout.getVisibility() == View.VISIBLE) {
			expressionLayout.setVisibility(View.GONE);
		} else {
			hideInputBar();
			// The draft is saved only if the comment input was not reset.
			if (!isCommentInputReset) {
				saveSearchHistory();
			}
			if (isPlayerMode) {
				if (isFullscreen) {
					playerController.setScaleBackButtonByHand();
					playerView.setFullscreen(false);
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	private void saveSearchHistory() {
		final String inputValue = commentInput.getText().toString();
		if (!TextUtils.isEmpty(inputValue)) {
			// A single preference key holds one draft, tagged with the owning item's prefix.
			// Saving a draft for another item overwrites it.
			PrefsUtils.saveString(activity, "history_key", historyPrefix + inputValue);
		}
	}

	private void restoreSearchHistory() {
		// For example, type 1 and id "42" give the prefix "1@42#", so a saved value of
		// "1@42#hello" restores "hello".
		historyPrefix = contentType + "@" + contentId + "#";
		String savedText = PrefsUtils.getString(activity, "history_key");
		if (!TextUtils.isEmpty(savedText) && savedText.startsWith(historyPrefix)) {
			savedText = savedText.substring(historyPrefix.length());
			commentInput.setText(savedText);
			sendButton.setActivated(true);
			// The draft is removed once it has been restored, so it comes back only once.
			PrefsUtils.remove(activity, "history_key");
		}
	}

}
