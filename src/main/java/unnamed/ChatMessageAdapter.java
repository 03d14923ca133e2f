/*
 * Turns the messages of one chat conversation into list rows: plain text, images, voice clips,
 * custom emoji, and several card kinds. Each card kind is picked by the string attribute
 * "chatGroupAttachmentSysMsgType". The messages array is a snapshot that the handler's reload step
 * replaces; the refresh methods queue that reload, sometimes followed by a scroll. getView
 * inflates a layout through createRowView, fills a ViewHolder, sends read receipts, and dispatches
 * to one bind method per kind. The bind methods may start sending an unsent message, attach
 * download callbacks, or fetch a sender's profile over HTTP. Fetched profiles are cached in
 * SharedPreferences as "######"-joined strings.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.chatuidemo.task.LoadImageTask;
import com.easemob.chatuidemo.utils.DateUtils;
import com.easemob.chatuidemo.utils.ImageCache;
import com.easemob.chatuidemo.utils.ImageUtils;
import com.easemob.chatuidemo.utils.SmileUtils;
import com.easemob.util.EMLog;
import com.torbero.sp.chat.AlertDialog;
import com.torbero.sp.chat.ChatActivity;
import com.torbero.sp.chat.ContextMenu;
import com.torbero.sp.chat.ShowBigImage;
import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.views.CircleImageView;
import com.torbero.sp.views.MyGifView;
import com.torbero.sp.views.PublicIconView;
import com.torbero.sp.views.RoundCornerImageView;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.FunsContributionActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.NotificationDetailActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.PersonalResumeActivity;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;
import com.torbero.superpower.WebPageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageAdapter extends BaseAdapter {

	/**
	 * Passed to loadImageThumb as the remote directory for a sent image whose local file no longer
	 * exists.
	 */
	public static final String IMAGE_DIR = "chat/image/";
	public static final String AUDIO_DIR = "chat/audio/";
	public static final String VIDEO_DIR = "chat/video";

	private static final String LOG_TAG = "msg";

	/**
	 * 文字消息
	 */
	private static final int TYPE_RECEIVED_TEXT = 0;
	/**
	 * View type ids returned by getItemViewType; ListView recycles a row only into another row
	 * with the same id, so each id must keep matching one layout in createRowView.
	 */
	private static final int TYPE_SENT_TEXT = 1;

	/**
	 * 图片消息
	 */
	private static final int TYPE_SENT_IMAGE = 2;
	private static final int TYPE_RECEIVED_IMAGE = 5;

	/**
	 * 音频消息
	 */
	private static final int TYPE_SENT_VOICE = 6;
	private static final int TYPE_RECEIVED_VOICE = 7;

	/**
	 * 消息边栏卡片
	 */
	private static final int TYPE_SENT_SIDE_CARD = 8;

	/**
	 * 未定义消息类型
	 */
	private static final int TYPE_UNKNOWN = 9;

	/**
	 * 表情
	 */
	private static final int TYPE_SENT_EMOJI = 16;
	private static final int TYPE_RECEIVED_EMOJI = 17;

	/**
	 * 消息边栏名人卡片
	 */
	private static final int TYPE_RECEIVED_SIDE_CARD = 18;

	/**
	 * 杂志推荐卡
	 */
	private static final int TYPE_MAGAZINE = 19;

	/**
	 * 系统消息
	 */
	private static final int TYPE_SYS_MSG = 21;

	/**
	 * 系统邀请卡片
	 */
	private static final int TYPE_SENT_SIDE_APPLY = 26;

	/**
	 * 系统消息文字
	 */
	private static final int TYPE_SYS_TEXT_RECEIVED = 0;
	private static final int TYPE_SYS_TEXT_SENT = 1;

	/**
	 * Returned for attribute "20", which createRowView inflates as the middle card layout.
	 */
	private static final int TYPE_RECEIVED_CARD = 20;


	private static final int  TYPE_DEFAULT = 2;
	/**
	 * The hosting activity; the constructor also casts this same object to ChatActivity, so both
	 * fields point to one instance.
	 */
	private Activity context;

	/**
	 * Conversation id: used to look up the conversation, and as the prefix of group-chat profile
	 * cache keys (username + sender id).
	 */
	private String username;
	private LayoutInflater inflater;
	private ChatActivity chatActivity;
	private EMConversation conversation;
	/**
	 * Profile cache. Group entries are keyed by username + sender and hold five "######"-separated
	 * fields; private-chat entries are keyed by the sender id alone and hold four.
	 */
	private SharedPreferences sessionPrefs;
	/**
	 * One editor is kept for the adapter's lifetime; every write through it is followed by
	 * commit().
	 */
	private SharedPreferences.Editor sessionPrefsEditor;
	/**
	 * Keys written by the five-argument PostUserInfo, kept so remove_local can delete them; each
	 * successful fetch appends, so a key can appear more than once.
	 */
	private List<String> sessionUserKeys;

	/**
	 * Null until the first reload runs, which makes getCount return 0 before then.
	 */
	EMMessage[] messages = null;
	/**
	 * One polling Timer per image message id being sent. The entry stays after its timer is
	 * cancelled, so a message id never gets a second timer from this adapter even when its row is
	 * bound again.
	 */
	private Map<String, Timer> pendingTimers = new Hashtable<String, Timer>();

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter. Messages
	 * run in the order they are posted, so a reload (0) posted before a scroll (1 or 2) has
	 * already replaced the array when the scroll reads it.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {

		// Copies the conversation's full list into a fresh array, calls getMessage for every index
		// without keeping the result, then asks the list to redraw from the new array.
		private void reloadMessages() {
			messages = conversation.getAllMessages().toArray(new EMMessage[conversation.getAllMessages().size()]);
			for (int i = 0; i < messages.length; i++) {
				conversation.getMessage(i);
			}
			notifyDataSetChanged();
		}

		@Override
		public void handleMessage(Message message) {
			// what 0 reloads, 1 scrolls to the last row, 2 scrolls to message.arg1; any other code
			// does nothing.
			switch (message.what) {
			case 0:
				reloadMessages();
				break;
			case 1:
				if (chatActivity instanceof ChatActivity) {
					ListView listView = chatActivity.getListView();
					// Skips the scroll on an empty list, where messages.length - 1 would be -1.
					if (messages.length > 0) {
						listView.setSelection(messages.length - 1);
					}
				}
				break;
			case 2:
				int position = message.arg1;
				if (chatActivity instanceof ChatActivity) {
					ListView listView = chatActivity.getListView();
					listView.setSelection(position);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The activity must be a ChatActivity, or the cast below throws ClassCastException. The
	 * conversation is fetched once here, but messages stays null until a refresh message is
	 * handled.
	 */
	public ChatMessageAdapter(Activity context, String username, int chatType) {
		this.username = username;
		this.context = context;
		inflater = LayoutInflater.from(context);

		this.chatActivity = (ChatActivity) context;
		this.conversation = EMChatManager.getInstance().getConversation(username);

		// Private preferences file that backs the sender profile cache.
		sessionPrefs = context.getSharedPreferences("preferences_session_users", context.MODE_PRIVATE);
		sessionPrefsEditor = sessionPrefs.edit();
		sessionUserKeys = new ArrayList<String>();


	}

	/**
	 * Removes every recorded key and then commits once; any exception is printed and swallowed, so
	 * a failure leaves the cache as it was.
	 */
	public void remove_local() {
		try {
			for (int i = 0; i < sessionUserKeys.size(); i++) {
				sessionPrefsEditor.remove(sessionUserKeys.get(i));
			}
			sessionPrefsEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getCount() {
		return messages == null ? 0 : messages.length;
	}

	/**
	 * 刷新页面
	 */
	public void refresh() {
		// Posts a reload only when none is already queued, so a burst of refresh() calls collapses
		// into one reload and redraw.
		if (!messageHandler.hasMessages(0)) {
			Message msg = messageHandler.obtainMessage(0);
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Always queues a reload and then a scroll, even if a reload is pending. Because the queue
	 * runs them in order, the scroll uses the new length: 12 messages means row 11 is selected.
	 */
	public void refreshSelectLast() {
		messageHandler.sendMessage(messageHandler.obtainMessage(0));
		messageHandler.sendMessage(messageHandler.obtainMessage(1));
	}

	/**
	 * Reload first, then scroll to the given row; the position travels in arg1 of message code 2.
	 */
	public void refreshSeekTo(int position) {
		messageHandler.sendMessage(messageHandler.obtainMessage(0));
		Message msg = messageHandler.obtainMessage(2);
		msg.arg1 = position;
		messageHandler.sendMessage(msg);
	}

	public EMMessage getItem(int position) {
		// Only the upper bound is checked: a position at or past the end gives null.
		return messages != null && position < messages.length ? messages[position] : null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// ListView keeps this many recycle bins, so every id from getItemViewType must be below
		// 100. The -1 returned for a null or unhandled message equals
		// AdapterView.ITEM_VIEW_TYPE_IGNORE, so such rows are not recycled.
		return 100;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps each message to a recycle id from its body type, its direction and, for text, the
		// attribute code. Examples: a received text with code "24" gives 17, a sent one gives 16.
		// A sent text with "1001" gives 24. An unlisted code such as "28" gives 25. Image and
		// voice use their own sent and received ids.
		EMMessage message = getItem(position);
		if (message == null) {
			return -1;
		}

		if (message.getType() == EMMessage.Type.TXT) {

			// A missing attribute reads as the default "", so an ordinary text message without the
			// attribute falls into the plain-text branch further down.
			if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("20")) {
				return TYPE_RECEIVED_CARD;
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("21")) {
				return TYPE_SYS_MSG;
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("22")) {// 系统分享文章
				return 22;
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("23")) {// 系统消息
				return 23;
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("24")) {// 表情
				return message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVED_EMOJI : TYPE_SENT_EMOJI;
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("26")) {
				return message.direct == EMMessage.Direct.RECEIVE ? TYPE_UNKNOWN : TYPE_SENT_SIDE_CARD;
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("27")) {
				return message.direct == EMMessage.Direct.RECEIVE ? TYPE_UNKNOWN : TYPE_SENT_SIDE_CARD;
			
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("1000")) {// 推荐杂志
				return TYPE_MAGAZINE;
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("")) {// 普通消息
				return message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVED_TEXT : TYPE_SENT_TEXT;
			}else if(message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("1001")){
				return message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVED_SIDE_CARD : 24;
			}else if(message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("1002")){
				return TYPE_SYS_MSG;
			} else {
				return 25;
			}

		} else if (message.getType() == EMMessage.Type.IMAGE) {
			return message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVED_IMAGE : TYPE_SENT_IMAGE;

		} else if (message.getType() == EMMessage.Type.VOICE) {
			return message.direct == EMMessage.Direct.RECEIVE ? TYPE_RECEIVED_VOICE : TYPE_SENT_VOICE;

		}

		return -1;// invalid

	}

	@SuppressLint("InflateParams")
	private View createRowView(EMMessage message, int position) {
		// Chooses the row layout in the same order as getView's binding. Image and voice go by
		// direction. Text codes "20", "23", "24", "26", "27", "28" and "" each have their own
		// layout. Every other text code, for example "21", "22" or "1000", falls through to the
		// side-card layout. Inflating with a null parent means the row root's own layout params
		// are not applied.
		return (message.getType() == EMMessage.Type.IMAGE) ? (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_picture, null) : inflater
				.inflate(R.layout.row_sent_picture, null)) :
				(message.getType() == EMMessage.Type.VOICE) ? (message.direct == EMMessage.Direct.RECEIVE ? inflater
				.inflate(R.layout.row_received_voice, null) : inflater.inflate(R.layout.row_sent_voice, null)) : (message.getStringAttribute(
				"chatGroupAttachmentSysMsgType", "").equals("20")) ? inflater.inflate(R.layout.row_send_receive_middle_card, null)
				: (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("23")) ? inflater.inflate(R.layout.row_send_receive_sys_msg,
						null) : (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("24")) ? (message.direct == EMMessage.Direct.RECEIVE ? inflater
						.inflate(R.layout.row_received_emoji, null) : inflater.inflate(R.layout.row_sent_emoji, null)) : (message.getStringAttribute(
						"chatGroupAttachmentSysMsgType", "").equals("26")) ? (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
						R.layout.row_received_side_apply, null) : inflater.inflate(R.layout.row_send_side_apply, null)) : (message.getStringAttribute(
						"chatGroupAttachmentSysMsgType", "").equals("27")) ? (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
						R.layout.row_received_side_apply, null) : inflater.inflate(R.layout.row_send_side_apply, null)) : (message.getStringAttribute(
						"chatGroupAttachmentSysMsgType", "").equals("28")) ? (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
						R.layout.row_received_side_card, null) : inflater.inflate(R.layout.row_send_side_card, null)) : (message.getStringAttribute(
						"chatGroupAttachmentSysMsgType", "").equals("")) ? (message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(
						R.layout.row_received_message, null) : inflater.inflate(R.layout.row_sent_message, null)) :
						(message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_side_card,
								null) : inflater.inflate(R.layout.row_send_side_card, null));
	}

	@SuppressLint({ "NewApi", "CutPasteId" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Builds or reuses the row. A new row is inflated and its child views are looked up once
		// into a ViewHolder stored as the tag; a reused row gets its holder back from the tag.
		// After that, read-receipt state is applied, the body is bound by type and attribute, a
		// resend tap is wired for sent messages, and the timestamp is shown or hidden.
		final EMMessage message = getItem(position);
		EMMessage.ChatType chatType = message.getChatType();
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createRowView(message, position);
			// findViewById returns null for ids the chosen layout lacks, so holder fields a layout
			// does not have stay null; the catch only absorbs a cast that does not match the
			// view's class.
			if (message.getType() == EMMessage.Type.IMAGE) {
				try {
					holder.avatar = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
					holder.userHead = (PublicIconView) convertView.findViewById(R.id.iv_userhead);
					holder.contentText = (TextView) convertView.findViewById(R.id.percentage);
					holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);

					holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
					holder.itemAlias = (TextView) convertView.findViewById(R.id.item_alias);

				} catch (Exception e) {
				}

			} else if (message.getType() == EMMessage.Type.TXT) {

				try {
					// These branches mirror createRowView's choice of layout; any code not listed
					// here, "28" and the link-card codes included, looks up the side-card fields.
					if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("20")) {
						holder.middlePic = (CircleImageView) convertView.findViewById(R.id.item_middle_pic);
						holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
						holder.contentText2 = (TextView) convertView.findViewById(R.id.item_content);

					} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("23")) {
						holder.sysMsgText = (TextView) convertView.findViewById(R.id.sys_msg);
					} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("24")) {
						holder.userHead = (PublicIconView) convertView.findViewById(R.id.iv_userhead);
						holder.emojiGif = (ImageView) convertView.findViewById(R.id.item_emoji_gif);
						holder.emojiPic = (ImageView) convertView.findViewById(R.id.item_emoji_pic);

						holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
						holder.itemAlias = (TextView) convertView.findViewById(R.id.item_alias);
					} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("")) {

						holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
						holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);
						holder.userHead = (PublicIconView) convertView.findViewById(R.id.iv_userhead);
						holder.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent);

						holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
						holder.itemAlias = (TextView) convertView.findViewById(R.id.item_alias);

					} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("26")) {
						holder.userHead = (PublicIconView) convertView.findViewById(R.id.iv_userhead);
						holder.picture = (RoundCornerImageView) convertView.findViewById(R.id.item_pic);
						holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
						holder.contentText2 = (TextView) convertView.findViewById(R.id.item_content);
						holder.checkMoreText = (TextView) convertView.findViewById(R.id.check_more);
						holder.splitView = convertView.findViewById(R.id.split);

					} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("27")) {
						holder.userHead = (PublicIconView) convertView.findViewById(R.id.iv_userhead);
						holder.picture = (RoundCornerImageView) convertView.findViewById(R.id.item_pic);
						holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
						holder.contentText2 = (TextView) convertView.findViewById(R.id.item_content);
						holder.checkMoreText = (TextView) convertView.findViewById(R.id.check_more);
						holder.splitView = convertView.findViewById(R.id.split);
					} else {
						holder.userHead = (PublicIconView) convertView.findViewById(R.id.iv_userhead);
						holder.picture = (RoundCornerImageView) convertView.findViewById(R.id.item_pic);
						holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
						holder.contentText2 = (TextView) convertView.findViewById(R.id.item_content);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (message.getType() == EMMessage.Type.VOICE) {

				try {
					holder.avatar = (ImageView) convertView.findViewById(R.id.iv_voice);
					holder.userHead = (PublicIconView) convertView.findViewById(R.id.iv_userhead);
					holder.contentText = (TextView) convertView.findViewById(R.id.tv_length);
					holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.statusIcon = (ImageView) convertView.findViewById(R.id.msg_status);

					holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
					holder.itemAlias = (TextView) convertView.findViewById(R.id.item_alias);

					holder.unreadVoice = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 群发送回执为不可见
		if (chatType != EMMessage.ChatType.GroupChat && message.direct == EMMessage.Direct.SEND) {
			holder.ackText = (TextView) convertView.findViewById(R.id.tv_ack);
			holder.deliveredText = (TextView) convertView.findViewById(R.id.tv_delivered);

			if (holder.ackText != null) {
				if (message.isAcked) {
					if (holder.deliveredText != null) {
						holder.deliveredText.setVisibility(View.INVISIBLE);
					}
					holder.ackText.setVisibility(View.VISIBLE);
				} else {
					holder.ackText.setVisibility(View.INVISIBLE);

					if (holder.deliveredText != null) {
						if (message.isDelivered) {
							holder.deliveredText.setVisibility(View.VISIBLE);
						} else {
							holder.deliveredText.setVisibility(View.INVISIBLE);
						}
					}

				}
			}
		} else {
			// For text or location messages in a one-to-one chat that are not yet acked, a read
			// receipt is sent and isAcked is set, so rebinding the same row does not send it
			// again. Group and chat-room messages are excluded here.
			if (message.getType() == EMMessage.Type.TXT || message.getType() == EMMessage.Type.LOCATION) {
				if (!message.isAcked && chatType != EMMessage.ChatType.GroupChat && chatType != EMMessage.ChatType.ChatRoom) {
					try {
						EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
						message.isAcked = true;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		// Dispatch by attribute: "20" sys card, "23" system text, "24" emoji, "" plain text, "26"
		// and "27" invite cards; everything else goes to the link card, whose click handler
		// chooses a destination by code.
		switch (message.getType()) {
		case IMAGE: // 图片
			setUserInfo(message, holder.userHead, holder.itemAlias, holder.itemName);
			bindImage(message, holder, position, convertView);
			break;
		case TXT:
			if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("20")) {
				bindSysCard(message, holder, position, convertView);
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("23")) {// 系统消息
				bindSysText(message, holder, position);
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("24")) {// 表情
				setUserInfo(message, holder.userHead, holder.itemAlias, holder.itemName);
				bindEmoji(message, holder, position);
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("")) {// 普通消息
				setUserInfo(message, holder.userHead, holder.itemAlias, holder.itemName);
				bindText(message, holder, position);
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("26")) {// 社团申请
				setAvatar(message, holder.userHead);
				bindInviteCard(message, holder, position, convertView);
			} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("27")) {// 社团
				setAvatar(message, holder.userHead);
				bindInviteCard(message, holder, position, convertView);
			} else {// 系统分享文章
				setAvatar(message, holder.userHead);
				bindSysLink(message, holder, position, convertView);
			}
			break;
		case VOICE:
			setUserInfo(message, holder.userHead, holder.itemAlias, holder.itemName);
			bindVoice(message, holder, position, convertView);
			break;
		default:
			break;
		}
		// Tapping the status icon of a sent message opens a confirmation dialog for the result.
		// The request code tells the activity which kind to resend: 5 for text, 6 for voice, 7 for
		// image. Other types start nothing.
		if (message.direct == EMMessage.Direct.SEND) {// 失败重发
			View statusView = convertView.findViewById(R.id.msg_status);
			if (statusView != null) {
				statusView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(chatActivity, AlertDialog.class);
						intent.putExtra("msg", chatActivity.getString(R.string.confirm_resend));
						intent.putExtra("title", chatActivity.getString(R.string.resend));
						intent.putExtra("cancel", true);
						intent.putExtra("position", position);
						if (message.getType() == EMMessage.Type.TXT)
							chatActivity.startActivityForResult(intent, 5);
						else if (message.getType() == EMMessage.Type.VOICE)
							chatActivity.startActivityForResult(intent, 6);
						else if (message.getType() == EMMessage.Type.IMAGE)
							chatActivity.startActivityForResult(intent, 7);
					}
				});
			}
		}

		// The first row always shows its time. A later row hides it when DateUtils.isCloseEnough
		// judges it near the previous message's time, so a run of quick messages shares one
		// header.
		TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		if (position == 0) {
			timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			// 与上一条消息时间相近时不显示时间
			EMMessage prevMessage = getItem(position - 1);
			if (prevMessage != null && DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
				timestamp.setVisibility(View.GONE);
			} else {
				timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Fills the avatar, name and alias for a row. Sent rows use the logged-in user. Received group
	 * rows read the cache entry under username + sender, which needs five fields: id, name, head
	 * picture, alias, superscript. Received private rows read the entry under the sender id, which
	 * needs four fields: id, name, head picture, superscript. When the field count does not match,
	 * a profile fetch fills the views and the cache when its reply arrives.
	 */
	private void setUserInfo(EMMessage message, PublicIconView imageView, TextView txt_alias, TextView txt_name) {
		if (message.direct == EMMessage.Direct.SEND) {

			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				// In a group the alias shows only when it is non-empty; INVISIBLE keeps the alias
				// view's space so the row layout does not shift.
				txt_name.setText(SuperPowerApplication.currentUser.getUsername());
				if (SuperPowerApplication.currentUser.getAlias_name() != null
						&& !SuperPowerApplication.currentUser.getAlias_name().equals("")) {
					txt_alias.setVisibility(View.VISIBLE);
					txt_alias.setText(SuperPowerApplication.currentUser.getAlias_name());
				} else {
					txt_alias.setVisibility(View.INVISIBLE);
				}
			} else {
				txt_name.setText(SuperPowerApplication.currentUser.getUsername());
				txt_alias.setVisibility(View.INVISIBLE);
			}

			ImageLoader2.showWithCenterCrop(context, SuperPowerApplication.currentUser.getHead_pic(), imageView.getIconView());
			ImageLoader2.showWithNoPlaceHolder(context, SuperPowerApplication.currentUser.getSupercript(),
					imageView.getSubscriptView());
			// Opens the logged-in user's profile page, passing the same picture as both the normal
			// and large head picture.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CurrentUser user = new CurrentUser();
					user.setuId(SuperPowerApplication.currentUser.getuId());
					user.setHead_pic(SuperPowerApplication.currentUser.getHead_pic());
					user.setHead_pic_large(SuperPowerApplication.currentUser.getHead_pic());

					Intent intent = new Intent();
					intent.putExtra("user_flag", user);
					ActivityTransitions.launchOtherActivitysWithData(context, PersonalActivity.class, intent, null);
				}
			});

		} else {
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				// 得到 保存时的User信息
				final String[] temp = sessionPrefs.getString(username + message.getFrom(), "").split("######");

				// Example: "42######Ann######a.png######Leader######s.png" splits into five parts,
				// giving the name "Ann", the alias "Leader", and the two images.
				if (temp.length == 5) {

					txt_name.setText(temp[1]);
					txt_alias.setText(temp[3]);
					ImageLoader2.showWithCenterCrop(context, temp[2], imageView.getIconView());
					ImageLoader2.showWithNoPlaceHolder(context, temp[4], imageView.getSubscriptView());

				} else {
					PostUserInfo(username, message.getFrom(), imageView, txt_alias, txt_name);
				}
				// The listener captures the array read at bind time. On a cache miss, splitting ""
				// yields one empty element, so the id passed is empty and the head picture falls
				// back to "". A later fetch does not change what this listener passes until the
				// row is bound again.
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						CurrentUser user = new CurrentUser();
						user.setuId(temp[0]);
						user.setHead_pic(temp.length < 2 ? "" : temp[2]);
						user.setHead_pic_large(temp.length < 2 ? "" : temp[2]);

						Intent intent = new Intent();
						intent.putExtra("user_flag", user);
						ActivityTransitions.launchOtherActivitysWithData(context, PersonalActivity.class, intent, null);
					}
				});
			} else {
				txt_alias.setVisibility(View.INVISIBLE);
				// 得到 保存时的User信息
				final String[] temp_private = sessionPrefs.getString(message.getFrom(), "").split("######");

				// Private entries hold four fields, so index 3 is the superscript image here, not
				// an alias.
				if (temp_private.length == 4) {
					txt_name.setText(temp_private[1]);
					ImageLoader2.showWithCenterCrop(context, temp_private[2], imageView.getIconView());
					ImageLoader2.showWithNoPlaceHolder(context, temp_private[3], imageView.getSubscriptView());

				} else {
					PostUserInfo( message.getFrom(), imageView, txt_alias, txt_name);
				}
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						CurrentUser user = new CurrentUser();
						user.setuId(temp_private[0]);
						user.setHead_pic(temp_private.length < 2 ? "" : temp_private[2]);
						user.setHead_pic_large(temp_private.length < 2 ? "" : temp_private[2]);

						Intent intent = new Intent();
						intent.putExtra("user_flag", user);
						ActivityTransitions.launchOtherActivitysWithData(context, PersonalActivity.class, intent, null);
					}
				});
			}
		}
	}

	/**
	 * Avatar-only counterpart of setUserInfo, used by the card rows. Received rows read the
	 * username + sender cache entry and use it only when it splits into exactly four fields; any
	 * other count starts the three-argument fetch. The listener captures the array as read at bind
	 * time.
	 */
	private void setAvatar(EMMessage message, PublicIconView imageView) {
		if (message.direct == EMMessage.Direct.SEND) {

			ImageLoader2.showWithCenterCrop(context, SuperPowerApplication.currentUser.getHead_pic(), imageView.getIconView());
			ImageLoader2.showWithNoPlaceHolder(context, SuperPowerApplication.currentUser.getSupercript(),
					imageView.getSubscriptView());
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CurrentUser user = new CurrentUser();
					user.setuId(SuperPowerApplication.currentUser.getuId());
					user.setHead_pic(SuperPowerApplication.currentUser.getHead_pic());
					user.setHead_pic_large(SuperPowerApplication.currentUser.getHead_pic());

					Intent intent = new Intent();
					intent.putExtra("user_flag", user);
					ActivityTransitions.launchOtherActivitysWithData(context, PersonalActivity.class, intent, null);
				}
			});

		} else {
			if (imageView != null) {
				// 得到 保存时的User信息
				final String[] temp = sessionPrefs.getString(username + message.getFrom(), "").split("######");

				if (temp.length == 4) {
					ImageLoader2.showWithCenterCrop(context, temp[2], imageView.getIconView());
					ImageLoader2.showWithNoPlaceHolder(context, temp[3], imageView.getSubscriptView());
				} else {
					PostUserInfo( username, message.getFrom(), imageView);
				}
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						CurrentUser user = new CurrentUser();
						user.setuId(temp[0]);
						user.setHead_pic(temp.length < 2 ? "" : temp[2]);
						user.setHead_pic_large(temp.length < 2 ? "" : temp[2]);
						Intent intent = new Intent();
						intent.putExtra("user_flag", user);
						ActivityTransitions.launchOtherActivitysWithData(context, PersonalActivity.class, intent, null);
					}
				});
			}
		}
	}

	/**
	 * Fetches one group member's profile only when a data connection is available. Sends group_id
	 * and the encoded uids, plus a sign value computed over the URL joined by "&" to the params'
	 * string form. A reply with flag "1" updates the captured views for each list entry. Each
	 * entry is cached under hx_group + temp in the five-field layout, and the key is recorded for
	 * remove_local. An empty reply, or a flag other than "1", leaves everything unchanged.
	 */
	public void PostUserInfo(final String hx_group, final String temp, final PublicIconView img_avatar, final TextView txt_alias, final TextView txt_name) {
		if (NetworkUtils.dataConnected(context)) {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = ApiUrls.GET_USER_INFO + UrlUtils.getSensorData(chatActivity);
			RequestParams params = new RequestParams();
			params.put("group_id", hx_group);
			params.put("uids", UrlUtils.encodeParams(temp));
			try {
				params.put("sign", UrlUtils.processEncodeUrl(url + "&" + params));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			client.get(url, params, new TextResponseHandler() {

				@SuppressLint("NewApi")
				@Override
				public void onSuccess(String arg0) {
					JSONObject json_obj = null;
					try {
						if (arg0 == null || arg0.equals("")) {
							return;
						}

						json_obj = new JSONObject(arg0);
						if (json_obj.optString("flag").equals("1")) {
							JSONArray json_arr = json_obj.optJSONArray("list");
							for (int i = 0; i < json_arr.length(); i++) {
								JSONObject json = json_arr.getJSONObject(i);
								ImageLoader2.showWithCenterCrop(SuperPowerApplication.getInstance(), json.getString("head_pic"), img_avatar.getIconView());
								String superscript;
								// An empty superscript is replaced by a fixed member label; the
								// same label stands in for an empty alias below. Both are stored
								// in the cache, so a later hit reproduces them.
								if (json.optString("superscript").equals("")) {
									superscript = "成员";
								} else {
									superscript = json.optString("superscript");
								}

								ImageLoader2.showWithNoPlaceHolder(SuperPowerApplication.getInstance(), superscript, img_avatar.getSubscriptView());

								String s ;
								if (json.optString("alias_name").equals("")) {
									s = "成员";
								} else {
									s = json.optString("alias_name");
								}
								txt_alias.setVisibility(View.VISIBLE);
								txt_alias.setText(s);
								txt_name.setText(json.optString("username"));

								sessionUserKeys.add(hx_group + temp);
								// getString throws JSONException if id, username or head_pic is
								// absent; the catch below then drops this entry and any that
								// follow it.
								sessionPrefsEditor.putString(hx_group + temp, json.getString("id") + "######" + json.getString("username") + "######" + json.getString("head_pic")
										+ "######" + s + "######" + superscript);
								sessionPrefsEditor.commit();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * Same request as the five-argument version, but it updates only the avatar. An empty
	 * superscript is replaced by the literal string "null". The alias is stored as the server sent
	 * it. The key is not recorded in sessionUserKeys, so remove_local does not delete it.
	 */
	public void PostUserInfo(final String hx_group, final String temp, final PublicIconView img_avatar) {
		if (NetworkUtils.dataConnected(context)) {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = ApiUrls.GET_USER_INFO + UrlUtils.getSensorData(chatActivity);
			RequestParams params = new RequestParams();
			params.put("group_id", hx_group);
			params.put("uids", UrlUtils.encodeParams(temp));
			try {
				params.put("sign", UrlUtils.processEncodeUrl(url + "&" + params));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			client.get(url, params, new TextResponseHandler() {

				@SuppressLint("NewApi")
				@Override
				public void onSuccess(String arg0) {
					JSONObject json_obj = null;
					try {
						if (arg0 == null || arg0.equals("")) {
							return;
						}

						json_obj = new JSONObject(arg0);
						if (json_obj.optString("flag").equals("1")) {
							JSONArray json_arr = json_obj.optJSONArray("list");
							for (int i = 0; i < json_arr.length(); i++) {
								JSONObject json = json_arr.getJSONObject(i);
								ImageLoader2.showWithCenterCrop(SuperPowerApplication.getInstance(), json.getString("head_pic"), img_avatar.getIconView());
								String superscript;
								if (json.optString("superscript").equals("")) {
									superscript = "null";
								} else {
									superscript = json.optString("superscript");
								}

								ImageLoader2.showWithNoPlaceHolder(SuperPowerApplication.getInstance(), superscript, img_avatar.getSubscriptView());
								sessionPrefsEditor.putString(hx_group + temp,
										json.getString("id") + "######" + json.getString("username") + "######" + json.getString("head_pic") + "######" + json.getString("alias_name")
												+ "######" + superscript);
								sessionPrefsEditor.commit();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * Private-chat variant: it sends no group_id and caches under the sender id alone in the
	 * four-field layout (id, name, head picture, superscript), the layout setUserInfo's private
	 * branch checks for. Only the name and avatar views are updated.
	 */
	public void PostUserInfo(final String temp, final PublicIconView img_avatar, final TextView txt_alias, final TextView txt_name) {
		if (NetworkUtils.dataConnected(context)) {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = ApiUrls.GET_USER_INFO + UrlUtils.getSensorData(chatActivity);
			RequestParams params = new RequestParams();
			params.put("uids", UrlUtils.encodeParams(temp));
			try {
				params.put("sign", UrlUtils.processEncodeUrl(url + "&" + params));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			client.get(url, params, new TextResponseHandler() {

				@SuppressLint("NewApi")
				@Override
				public void onSuccess(String arg0) {

					JSONObject json_obj = null;
					try {
						if (arg0 == null || arg0.equals("")) {
							return;
						}

						json_obj = new JSONObject(arg0);

						if (json_obj.optString("flag").equals("1")) {
							JSONArray json_arr = json_obj.optJSONArray("list");
							for (int i = 0; i < json_arr.length(); i++) {
								JSONObject json = json_arr.getJSONObject(i);
								ImageLoader2.showWithCenterCrop(context, json.getString("head_pic"), img_avatar.getIconView());
								String s ;
								if (json.optString("superscript").equals("")) {
									s = "成员";
								} else {
									s = json.optString("superscript");
								}
								ImageLoader2.showWithNoPlaceHolder(context, s, img_avatar.getSubscriptView());

								txt_name.setText(json.optString("username"));
								sessionPrefsEditor.putString(temp,
										json.getString("id") + "######" + json.getString("username") + "######" + json.getString("head_pic") + "######" + s);
								sessionPrefsEditor.commit();

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * Card for code "20": title, content and round picture come from message attributes, and
	 * tapping anywhere on the row opens the profile whose id is in the card's id attribute.
	 */
	private void bindSysCard(final EMMessage message, ViewHolder holder, final int position, View convertView) {
		holder.titleText.setText(message.getStringAttribute("chatGroupAttachmentSysMsgTitle", ""));
		holder.contentText2.setText(message.getStringAttribute("chatGroupAttachmentSysMsgContent", ""));

		if (holder.middlePic != null) {
			ImageLoader2.showWithCenterCrop(context, message.getStringAttribute("chatGroupAttachmentSysMsgImage", ""), holder.middlePic);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				CurrentUser user = new CurrentUser();
				user.setuId(message.getStringAttribute("chatGroupAttachmentSysMsgId", ""));
				user.setHead_pic(message.getStringAttribute("chatGroupAttachmentSysMsgImage", ""));
				user.setHead_pic_large(message.getStringAttribute("chatGroupAttachmentSysMsgImage", ""));
				intent.putExtra("user_flag", user);
				ActivityTransitions.launchOtherActivitysWithData(context, PersonalActivity.class, intent, null);

			}
		});

	}

	/**
	 * Link card used for every text code that has no dedicated binder. Title, content and picture
	 * come from attributes; the tap target is chosen by code inside the click handler.
	 */
	private void bindSysLink(final EMMessage message, final ViewHolder holder, int position, View convertView) {

		holder.titleText.setText(message.getStringAttribute("chatGroupAttachmentSysMsgTitle", ""));
		holder.contentText2.setText(message.getStringAttribute("chatGroupAttachmentSysMsgContent", ""));

		if (holder.picture != null) {
			ImageLoader2.showWithCenterCrop(context, message.getStringAttribute("chatGroupAttachmentSysMsgImage", ""), holder.picture);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();

				// Nothing opens without a data connection. Otherwise the id attribute is passed
				// under a key that fits each destination: "id" for detail pages, "url" for "1001",
				// "group_id" for "1003" and "28", and a CurrentUser for "1004". An unrecognised
				// code shows an upgrade prompt instead.
				if (!NetworkUtils.dataConnected(context)) {
					ToastUtils.makeText(context, R.string.no_network, 1).show();
				} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("22")) {
					intent.setClass(context, ContentOrJournalDetailActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("id", message.getStringAttribute("chatGroupAttachmentSysMsgId", ""));
					context.startActivity(intent);
				} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("21")) {
					intent.putExtra("id", message.getStringAttribute("chatGroupAttachmentSysMsgId", ""));
					intent.setClass(context, NotificationDetailActivity.class);
					context.startActivity(intent);
				} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("1000")) {
					intent.putExtra("id", message.getStringAttribute("chatGroupAttachmentSysMsgId", ""));
					intent.setClass(context, MagazineBrowseActivity.class);
					context.startActivity(intent);
					// Clicks on the magazine card are also counted as an analytics event.
					StatService.onEvent(context, "count_of_magazine_click", "eventLabel", 1);
				} else if(message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("1001")){
					intent.putExtra("url", message.getStringAttribute("chatGroupAttachmentSysMsgId", ""));
					intent.setClass(context, WebPageActivity.class);
					context.startActivity(intent);
				}else if(message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("1002")){
					intent.setClass(context, ContentOrJournalDetailActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("id", message.getStringAttribute("chatGroupAttachmentSysMsgId", ""));
					context.startActivity(intent);
				}else if(message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("1003")){
					intent.putExtra("group_id", message.getStringAttribute("chatGroupAttachmentSysMsgId", ""));
					intent.putExtra("entrance", "fromMessageAdapter");
					intent.setClass(context, NewGroupPageActivity.class);
					context.startActivity(intent);
				}else if(message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("28")){
					intent.putExtra("group_id", message.getStringAttribute("chatGroupAttachmentSysMsgId", ""));
					intent.setClass(context, FunsContributionActivity.class);
					context.startActivity(intent);
				}else if(message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("1004")){
					CurrentUser user = new CurrentUser();
					user.setuId(message.getStringAttribute("chatGroupAttachmentSysMsgId", ""));
					user.setHead_pic(message.getStringAttribute("chatGroupAttachmentSysMsgImage", ""));
					user.setHead_pic_large(message.getStringAttribute("chatGroupAttachmentSysMsgImage", ""));
					user.setUsername(message.getStringAttribute("chatGroupAttachmentSysMsgTitle", ""));
					intent.putExtra("user_flag", user);
					ActivityTransitions.launchOtherActivitysWithData(context, PersonalResumeActivity.class, intent,holder.picture);
				}else if(message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("1006")){
					intent.setClass(context, ContentOrJournalDetailActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("id", message.getStringAttribute("chatGroupAttachmentSysMsgId", ""));
					context.startActivity(intent);
				}else if(message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("1005")){
					intent.setClass(context, ContentOrJournalDetailActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("id", message.getStringAttribute("chatGroupAttachmentSysMsgId", ""));
					context.startActivity(intent);
				}
				else {
					ToastUtils.makeText(context, "请升级到最新版本才能看到哦", 1).show();
				}
			}
		});

	}

	/**
	 * Join-request ("26") and invite ("27") cards. The user-supplied group name and code are
	 * HTML-escaped before being placed in the markup, so their text cannot add formatting tags. A
	 * received join request lets a group owner reply with an invite code. A received invite lets
	 * the reader copy the code. Afterwards the card picture links to a profile, and an unsent
	 * outgoing card is sent.
	 */
	private void bindInviteCard(final EMMessage message, final ViewHolder holder, int position, final View convertView) {
		if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("26")) {
			if (message.direct == EMMessage.Direct.SEND) {
				holder.titleText.setText(Html.fromHtml("亲爱的社长大人,我申请加入伟大的社团" + "<font color='#ff2d40'>"
						+ TextUtils.htmlEncode(message.getStringAttribute("chatGroupAttachmentSysMsgContent", "")) + "</font>" + ",期待你的社员邀请码哦~"));
				holder.contentText2.setVisibility(View.GONE);
				holder.splitView.setVisibility(View.GONE);
				holder.checkMoreText.setVisibility(View.GONE);
			} else {
				holder.titleText.setText(Html.fromHtml("亲爱的社长大人,我申请加入伟大的社团" + "<font color='#ff2d40'>"
						+ TextUtils.htmlEncode(message.getStringAttribute("chatGroupAttachmentSysMsgContent", "")) + "</font>" + ",期待你的社员邀请码哦~" + " <br> " + "<font color='#ff2d40'>" + "点击发送邀请码" + "</font>"));
				holder.contentText2.setVisibility(View.GONE);
				holder.splitView.setVisibility(View.GONE);
				holder.checkMoreText.setVisibility(View.GONE);

				holder.checkMoreText.setText("点击发送邀请码");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Only a logged-in user who has a group and owns it gets the invite code
						// sent; for anyone else the tap does nothing.
						if (SuperPowerApplication.currentUser != null && SuperPowerApplication.currentUser.isHave_group() && SuperPowerApplication.currentUser.getGroup().isIs_owner()) {
							get_inviteCode("诚意邀请你加入我的社团，以下是邀请码。长按复制—打开社团—我有邀请码—粘贴—成功！");
						}

					}
				});
			}
		} else if (message.getStringAttribute("chatGroupAttachmentSysMsgType", "").equals("27")) {
			holder.titleText.setText(Html.fromHtml("我诚意邀请你加入我的社团：" + "<font color='#ff2d40'>" + TextUtils.htmlEncode(message.getStringAttribute("chatGroupAttachmentSysMsgTitle", ""))
					+ "</font>,以下为我社团的邀请码 \n " + "<font color='#ff2d40'>" + TextUtils.htmlEncode(message.getStringAttribute("chatGroupAttachmentSysMsgContent", "")) + "</font>"));
			if (message.direct == EMMessage.Direct.SEND) {
				holder.contentText2.setVisibility(View.GONE);
				holder.splitView.setVisibility(View.GONE);
				holder.checkMoreText.setVisibility(View.GONE);
			} else {
				holder.contentText2.setVisibility(View.GONE);
				holder.splitView.setVisibility(View.VISIBLE);
				holder.checkMoreText.setVisibility(View.VISIBLE);
				holder.checkMoreText.setText("点击复制邀请码");
				// Copies the raw code attribute, not the displayed HTML, to the clipboard through
				// the text ClipboardManager.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ClipboardManager clipboard = (ClipboardManager) chatActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(message.getStringAttribute("chatGroupAttachmentSysMsgContent", ""));
						ToastUtils.makeText(chatActivity, "已复制到剪切板！！！", 0).show();
					}
				});
			}
		}

		ImageLoader2.showWithCenterCrop(context, message.getStringAttribute("chatGroupAttachmentSysMsgImage", ""), holder.picture);
		holder.picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CurrentUser user = new CurrentUser();
				user.setuId(message.getStringAttribute("chatGroupAttachmentSysMsgId", ""));
				user.setHead_pic(message.getStringAttribute("chatGroupAttachmentSysMsgImage", ""));
				user.setHead_pic_large(message.getStringAttribute("chatGroupAttachmentSysMsgImage", ""));

				Intent intent = new Intent();
				intent.putExtra("user_flag", user);
				ActivityTransitions.launchOtherActivitysWithData(context, PersonalActivity.class, intent, null);
			}
		});
		// An empty listener still makes the label clickable, so taps on it are consumed here and
		// do not reach the row's listener.
		holder.checkMoreText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		// SUCCESS, FAIL and INPROGRESS leave the message alone; any other status means it has not
		// been sent yet, so binding the row starts the send.
		if (message.direct == EMMessage.Direct.SEND) {
			switch (message.status) {
			case SUCCESS: // 发送成功
				break;
			case FAIL: // 发送失败
				break;
			case INPROGRESS: // 发送中
				break;
			default:
				// 发送消息
				sendMsgInBackground(message);
			}
		}

	}

	/**
	 * Sends with callbacks that do nothing, so the row's appearance changes only when it is bound
	 * again.
	 */
	public void sendMsgInBackground(final EMMessage message) {
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

		});
	}

	/**
	 * Asks the server for the current user's group invite code. The query string is built by hand
	 * from accesskey, Luid and, if the user has a group, group_id. Then sign, computed over
	 * everything before it, is appended. Without a connection, or when no user is logged in, a
	 * toast is shown and no request is made.
	 */
	public void get_inviteCode(final String first_msg) {
		if (!NetworkUtils.dataConnected(context)) {
			if (context == null) {
				return;
			} else {
				ToastUtils.makeText(context, "无法连接到网络！", 1).show();
			}
		} else if (SuperPowerApplication.currentUser == null) {
			ToastUtils.makeText(context, "请重新登录！", 1).show();
			return;
		} else {
			AsyncHttpClient asyncHttp = new AsyncHttpClient();
			String temp_url = ApiUrls.GET_INVITE_CODE + UrlUtils.getSensorData(chatActivity);
			RequestParams params = new RequestParams();
			temp_url = temp_url + "&accesskey=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getAccesskey());
			temp_url = temp_url + "&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId());
			if (SuperPowerApplication.currentUser.getGroup() != null) {
				temp_url = temp_url + "&group_id=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getGroup().getId());
			}
			try {
				temp_url = temp_url + "&sign=" + UrlUtils.encodeParams(UrlUtils.processEncodeUrl(temp_url));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			asyncHttp.get(temp_url, new TextResponseHandler() {
				@Override
				public void onSuccess(String arg0) {
					super.onSuccess(arg0);
					if (arg0 == null || arg0.length() <= 0) {
						return;
					}
					try {
						JSONObject json = new JSONObject(arg0);
						if (1 == json.optInt("flag")) {

							final String code = json.optString("code");

							// Sends first_msg at once and the code 1000 ms later through a Handler
							// on the current thread, so the explanation arrives before the code.
							// If the code or first_msg is empty, nothing is sent.
							if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(first_msg)) {
								chatActivity.sendText(first_msg);
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										chatActivity.sendText(code);
									}
								}, 1000);
							}
						} else {

							// A flag other than 1 shows the server's own msg text.
							ToastUtils.makeText(SuperPowerApplication.getInstance(), json.optString("msg"), 0).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void bindSysText(EMMessage message, ViewHolder holder, int position) {
		holder.sysMsgText.setText(message.getStringAttribute("chatGroupAttachmentSysMsgContent", ""));
	}

	/**
	 * Shows a custom face either as a GIF or as a still image. The package id, face id and GIF
	 * flag attributes must hold integers, or Integer.valueOf throws NumberFormatException out of
	 * getView. A locally stored face file is preferred; otherwise the image URL attribute is
	 * loaded.
	 */
	private void bindEmoji(final EMMessage message, ViewHolder holder, int position) {

		int packageId = Integer.valueOf(message.getStringAttribute("chatCustomFacePackageId", ""));
		int face_id = Integer.valueOf(message.getStringAttribute("chatCustomFaceId", ""));
		int type = Integer.valueOf(message.getStringAttribute("chatCustomFaceIsGif", ""));

		String emotions_base_path = FileUtils.getDefaultLocalDir("/superpower/emotions/");
		/**
		 * 1 gif 加载 否则静态
		 */
		if (type == 1) {// gif
			holder.emojiPic.setVisibility(View.GONE);
			holder.emojiGif.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams params = holder.emojiGif.getLayoutParams();
			// The width attribute is parsed as a float and truncated, then scaled to the screen.
			// Example: screen 1080 px, 20 dp = 60 px, width 200 gives (1080 - 60) * 200 / 420 =
			// 485 in integer arithmetic. The height is then set equal to the width, so the parsed
			// height attribute does not affect the size.
			params.width = (int) Float.parseFloat(message.getStringAttribute("chatCustomFaceWidth", ""));
			params.height = (int) Float.parseFloat(message.getStringAttribute("chatCustomFaceHeight", ""));
			params.width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 20)) * params.width / 420;// 缩放 固定
			// 根据宽 计算高
			params.height = params.width;

			holder.emojiGif.setLayoutParams(params);

			String fileName = is_have(packageId + "", face_id + "");
			// GIF loading runs only above API level 10; on older devices the GIF view is made
			// visible but nothing is loaded into it by this bind.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				if (fileName != null) {
					ImageLoader2.showWithGif(chatActivity, emotions_base_path + packageId + "/" + fileName, holder.emojiGif);
				} else {// 加载网络

					String temp = message.getStringAttribute("chatCustomFaceImage", "");
					ImageLoader2.showWithGif(chatActivity, temp, holder.emojiGif);

				}

			}

		} else {// 静态

			holder.emojiPic.setVisibility(View.VISIBLE);
			holder.emojiGif.setVisibility(View.GONE);

			ViewGroup.LayoutParams params = holder.emojiPic.getLayoutParams();
			params.width = (int) Float.parseFloat(message.getStringAttribute("chatCustomFaceWidth", ""));
			params.height = (int) Float.parseFloat(message.getStringAttribute("chatCustomFaceHeight", ""));
			params.width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 20)) * params.width / 420;// 缩放
																															// 根据宽
																															// 计算高
			params.height = params.width;

			holder.emojiPic.setLayoutParams(params);

			String fileName = is_have(packageId + "", face_id + "");

			if (fileName != null) {// 本地

				// The local file is decoded synchronously on the calling thread; getLoacalBitmap
				// returns null if the file cannot be opened or decoded.
				holder.emojiPic.setImageBitmap(getLoacalBitmap(emotions_base_path + packageId + "/" + fileName));

			} else {

				String temp = message.getStringAttribute("chatCustomFaceImage", "");
				ImageLoader2.showWithCenterCrop(context, temp, holder.emojiPic);

			}

		}
		// Same rule as the invite card: only a status other than SUCCESS, FAIL or INPROGRESS
		// triggers a send.
		if (message.direct == EMMessage.Direct.SEND) {
			switch (message.status) {
			case SUCCESS: // 发送成功

				break;
			case FAIL: // 发送失败

				break;
			case INPROGRESS: // 发送中

				break;
			default:
				// 发送消息
				sendMsgEmojiInBackground(message);
			}
		}

	}

	/**
	 * Fire-and-forget send for emoji messages; the callbacks are empty, so status changes show
	 * only after a later redraw.
	 */
	public void sendMsgEmojiInBackground(final EMMessage message) {

		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

		});
	}

	/**
	 * Converts the body text into a spannable with smiley images, then binds it. A long press
	 * opens the context menu with request code 3, the row position and the TXT type ordinal, so
	 * the activity knows which message the menu acts on. For sent messages the status controls the
	 * spinner and the failure icon, and an unsent message is sent with this holder.
	 */
	private void bindText(final EMMessage message, ViewHolder holder, final int position) {
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		Spannable span = SmileUtils.getSmiledText(context, txtBody.getMessage());
		// 设置内容
		holder.contentText.setText(span, TextView.BufferType.SPANNABLE);
		holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				chatActivity.startActivityForResult(
						(new Intent(chatActivity, ContextMenu.class)).putExtra("position", position).putExtra("type", EMMessage.Type.TXT.ordinal()),
						3);

				return true;
			}
		});
		if (message.direct == EMMessage.Direct.SEND) {
			switch (message.status) {
			case SUCCESS: // 发送成功
				holder.progressBar.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.GONE);
				break;
			case FAIL: // 发送失败
				holder.progressBar.setVisibility(View.GONE);
				holder.statusIcon.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS: // 发送中
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.statusIcon.setVisibility(View.GONE);
				break;
			default:
				// 发送消息
				sendMsgInBackground(message, holder);
			}
		}
	}

	private void bindImage(final EMMessage message, final ViewHolder holder, final int position, View convertView) {
		// The row position is stored as the progress bar's tag.
		holder.progressBar.setTag(position);
		holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				chatActivity.startActivityForResult(
						(new Intent(chatActivity, ContextMenu.class)).putExtra("position", position).putExtra("type", EMMessage.Type.IMAGE.ordinal()),
						3);

				return true;
			}
		});

		// Received images: while the download is in progress, the placeholder shows and a download
		// callback is attached. Otherwise the placeholder is shown and then the thumbnail is
		// requested if the body has a local URL. The early return keeps the sent-image status
		// logic from running for received rows.
		if (message.direct == EMMessage.Direct.RECEIVE) {

			if (message.status == EMMessage.Status.INPROGRESS) {
				holder.avatar.setImageResource(R.drawable.item_default);
				showImageDownloadProgress(message, holder);
			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.contentText.setVisibility(View.GONE);

				holder.avatar.setImageResource(R.drawable.item_default);
				ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
				if (imgBody.getLocalUrl() != null) {
					String remotePath = imgBody.getRemoteUrl();
					String filePath = ImageUtils.getImagePath(remotePath);
					String thumbRemoteUrl = imgBody.getThumbnailUrl();
					// When the thumbnail URL is empty but the remote URL is not, the remote URL
					// stands in, so the thumbnail cache path is derived from the full image's
					// address.
					thumbRemoteUrl = TextUtils.isEmpty(thumbRemoteUrl) && !TextUtils.isEmpty(remotePath) ? remotePath : thumbRemoteUrl;
					String thumbnailPath = ImageUtils.getThumbnailImagePath(thumbRemoteUrl);
					loadImageThumb(thumbnailPath, holder.avatar, filePath, imgBody.getRemoteUrl(), message);
				}
			}
			return;
		}

		// see your sent images
		ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
		String filePath = imgBody.getLocalUrl();
		// A sent image still on disk is shown from its own path with no remote directory; when the
		// file is gone, IMAGE_DIR is passed as the remote directory instead.
		if (filePath != null && new File(filePath).exists()) {
			loadImageThumb(ImageUtils.getThumbnailImagePath(filePath), holder.avatar, filePath, null, message);
		} else {
			loadImageThumb(ImageUtils.getThumbnailImagePath(filePath), holder.avatar, filePath, IMAGE_DIR, message);
		}

		switch (message.status) {
		case SUCCESS:
			holder.progressBar.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.GONE);
			break;
		case FAIL:
			holder.progressBar.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			holder.statusIcon.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.contentText.setVisibility(View.VISIBLE);

			// Polls every 500 ms, starting at once, on the UI thread, mirroring the SDK's progress
			// field: progress 40 shows "40%". The timer cancels itself on SUCCESS, or on FAIL
			// after showing the failure icon and a toast.
			if (!pendingTimers.containsKey(message.getMsgId())) {
				final Timer timer = new Timer();
				pendingTimers.put(message.getMsgId(), timer);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						chatActivity.runOnUiThread(new Runnable() {
							public void run() {
								holder.progressBar.setVisibility(View.VISIBLE);
								holder.contentText.setVisibility(View.VISIBLE);
								holder.contentText.setText(message.progress + "%");
								if (message.status == EMMessage.Status.SUCCESS) {
									holder.progressBar.setVisibility(View.GONE);
									holder.contentText.setVisibility(View.GONE);
									timer.cancel();
								} else if (message.status == EMMessage.Status.FAIL) {
									holder.progressBar.setVisibility(View.GONE);
									holder.contentText.setVisibility(View.GONE);
									holder.statusIcon.setVisibility(View.VISIBLE);
									Toast.makeText(chatActivity,
											chatActivity.getString(R.string.send_fail) + chatActivity.getString(R.string.connect_failuer_toast), 0).show();
									timer.cancel();
								}

							}
						});
					}
				}, 0, 500);
			}

			break;
		default:
			// 发送消息
			sendImageMsg(message, holder);
		}
	}

	/**
	 * Shows the clip length in seconds, for example 7 becomes 7" (a seconds mark). Tapping plays
	 * the clip through VoicePlayClickListener, and a long press opens the context menu with
	 * request code 3.
	 */
	private void bindVoice(final EMMessage message, final ViewHolder holder, final int position, View convertView) {
		VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
		holder.contentText.setText(voiceBody.getLength() + "\"");
		holder.avatar.setOnClickListener(new VoicePlayClickListener(message, holder.avatar, holder.unreadVoice, this, chatActivity, username));
		holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				chatActivity.startActivityForResult(
						(new Intent(chatActivity, ContextMenu.class)).putExtra("position", position).putExtra("type", EMMessage.Type.VOICE.ordinal()),
						3);

				return true;
			}
		});

		// The animated icon is shown only when the activity's currentGroupName equals this message
		// id and playback is active; otherwise the static icon for the row's direction is used.
		if (chatActivity.currentGroupName != null && chatActivity.currentGroupName.equals(message.getMsgId()) && VoicePlayClickListener.isPlaying) {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.avatar.setImageResource(R.anim.voice_from_icon);
			} else {
				holder.avatar.setImageResource(R.anim.voice_to_icon);
			}
			AnimationDrawable voiceAnimation = (AnimationDrawable) holder.avatar.getDrawable();
			voiceAnimation.start();
		} else {
			if (message.direct == EMMessage.Direct.RECEIVE) {
				holder.avatar.setImageResource(R.drawable.chatfrom_voice_playing);
			} else {
				holder.avatar.setImageResource(R.drawable.chatto_voice_playing);
			}
		}

		// Received clips show the unread dot until isListened is true. While downloading, the
		// spinner shows and a callback hides it, redrawing the list on success. The early return
		// skips the sent-message status handling.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (message.isListened()) {
				// 隐藏语音未听标志
				holder.unreadVoice.setVisibility(View.INVISIBLE);
			} else {
				holder.unreadVoice.setVisibility(View.VISIBLE);
			}
			EMLog.d(LOG_TAG, "it is receive msg");
			if (message.status == EMMessage.Status.INPROGRESS) {
				holder.progressBar.setVisibility(View.VISIBLE);
				EMLog.d(LOG_TAG, "!!!! back receive");
				((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

					@Override
					public void onSuccess() {

						chatActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								holder.progressBar.setVisibility(View.INVISIBLE);
								notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onError(int code, String message) {
						chatActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								holder.progressBar.setVisibility(View.INVISIBLE);
							}
						});
					}

					@Override
					public void onProgress(final int progress, String status) {
					}

				});
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
			}

			return;
		}

		// until here, deal with send voice msg
		switch (message.status) {
		case SUCCESS:
			holder.progressBar.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.GONE);
			break;
		case FAIL:
			holder.progressBar.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			break;
		case INPROGRESS:
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.GONE);
			break;
		default:
			sendMsgInBackground(message, holder);
		}

	}

	/**
	 * Shows the spinner and sends. Success and error both go to showSendResult, which reads the
	 * message's status at that point rather than trusting which callback fired.
	 */
	public void sendMsgInBackground(final EMMessage message, final ViewHolder holder) {
		holder.statusIcon.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.VISIBLE);

		final long start = System.currentTimeMillis();
		// 调用sdk发送异步发送方法
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				showSendResult(message, holder);
			}

			@Override
			public void onError(int code, String error) {
				showSendResult(message, holder);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

		});
	}

	/**
	 * Attaches a download callback to a received image. Progress updates the percentage text,
	 * success hides the indicators and redraws the list, and error only hides them. Each callback
	 * switches to the UI thread, since views may only be touched there.
	 */
	private void showImageDownloadProgress(final EMMessage message, final ViewHolder holder) {
		EMLog.d(LOG_TAG, "!!! show download image progress");
		FileMessageBody msgbody = (FileMessageBody) message.getBody();
		if (holder.progressBar != null)
			holder.progressBar.setVisibility(View.VISIBLE);
		if (holder.contentText != null)
			holder.contentText.setVisibility(View.VISIBLE);

		msgbody.setDownloadCallback(new EMCallBack() {

			@Override
			public void onSuccess() {

				chatActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (message.getType() == EMMessage.Type.IMAGE) {
							holder.progressBar.setVisibility(View.GONE);
							holder.contentText.setVisibility(View.GONE);

						}
						notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				chatActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						holder.progressBar.setVisibility(View.GONE);
						holder.contentText.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				if (message.getType() == EMMessage.Type.IMAGE) {
					chatActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.contentText.setText(progress + "%");

						}
					});
				}

			}

		});
	}

	/**
	 * Uploads an image, starting the percentage at "0%". On success it records the send through
	 * the activity's stat_send_msg with the uploaded image's remote URL and hides the indicators.
	 * On error it shows the failure icon and a toast. Progress callbacks update the percentage
	 * text on the UI thread.
	 */
	private void sendImageMsg(final EMMessage message, final ViewHolder holder) {
		try {
			String to = message.getTo();
			holder.statusIcon.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText("0%");

			final long start = System.currentTimeMillis();
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					Log.d(LOG_TAG, "send image message successfully");

					chatActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
							chatActivity.stat_send_msg(message.getFrom(), message.getTo(), imgBody.getRemoteUrl(), "图片");
							holder.progressBar.setVisibility(View.GONE);
							holder.contentText.setVisibility(View.GONE);

						}
					});
				}

				@Override
				public void onError(int code, String error) {

					chatActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							holder.progressBar.setVisibility(View.GONE);
							holder.contentText.setVisibility(View.GONE);
							holder.statusIcon.setVisibility(View.VISIBLE);
							Toast.makeText(chatActivity,
									chatActivity.getString(R.string.send_fail) + chatActivity.getString(R.string.connect_failuer_toast), 0).show();
						}
					});

				}

				@Override
				public void onProgress(final int progress, String status) {
					chatActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.contentText.setText(progress + "%");

						}
					});

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread after a text or voice send completes. On FAIL, each of the two
	 * specific error codes picks its own resource message and any other code the
	 * connection-failure message. The redraw at the end lets bindText or bindVoice set the spinner
	 * and icon from the final status.
	 */
	private void showSendResult(final EMMessage message, final ViewHolder holder) {
		chatActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (message.getType() == EMMessage.Type.VIDEO) {
					holder.contentText.setVisibility(View.GONE);
				}
				EMLog.d(LOG_TAG, "message status : " + message.status);
				if (message.status == EMMessage.Status.SUCCESS) {

				} else if (message.status == EMMessage.Status.FAIL) {
					if (message.getError() == -2001) {
						Toast.makeText(chatActivity,
								chatActivity.getString(R.string.send_fail) + chatActivity.getString(R.string.error_send_invalid_content), 0).show();
					} else if (message.getError() == -2000) {
						Toast.makeText(chatActivity,
								chatActivity.getString(R.string.send_fail) + chatActivity.getString(R.string.error_send_not_in_the_group), 0).show();
					} else {
						Toast.makeText(chatActivity,
								chatActivity.getString(R.string.send_fail) + chatActivity.getString(R.string.connect_failuer_toast), 0).show();
					}

				}

				notifyDataSetChanged();

			}
		});

	}

	/**
	 * Shows a cached thumbnail at once and makes it open the full image. The viewer gets the local
	 * file's URI if it exists, or else the body's secret and the remote directory, so it can
	 * download the file. Opening a received one-to-one image also sends its read receipt once. On
	 * a cache miss, LoadImageTask loads the thumbnail in the background with the same inputs. The
	 * return value is always true.
	 */
	private boolean loadImageThumb(String thumbernailPath, ImageView iv, String localFullSizePath, String remoteDir, final EMMessage message) {
		final String remote = remoteDir;
		final String local = localFullSizePath;
		EMLog.d("###", "local = " + local + " remote: " + remote);
		// first check if the thumbnail image already loaded into cache
		Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
		if (bitmap != null) {
			// thumbnail image is already loaded, reuse the drawable
			iv.setImageBitmap(bitmap);
			iv.setClickable(true);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EMLog.d(LOG_TAG, "image view on click");
					Intent intent = new Intent(chatActivity, ShowBigImage.class);
					File file = new File(local);
					if (file.exists()) {
						Uri uri = Uri.fromFile(file);
						intent.putExtra("uri", uri);
						EMLog.d(LOG_TAG, "here need to check why download everytime");
					} else {
						// The local full size pic does not exist yet.
						// ShowBigImage needs to download it from the server
						// first
						intent.putExtra("secret", ((ImageMessageBody) message.getBody()).getSecret());
						intent.putExtra("remotepath", remote);
					}
					if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked && message.getChatType() != EMMessage.ChatType.GroupChat
							&& message.getChatType() != EMMessage.ChatType.ChatRoom) {
						try {
							EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
							message.isAcked = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					chatActivity.startActivity(intent);
				}
			});

		} else {
			new LoadImageTask().execute(thumbernailPath, local, remote, message.getChatType(), iv, chatActivity, message);
		}

		return true;
	}

	/**
	 * Finds a stored face file in the package's folder, where names look like
	 * "<faceId>.<ext>#...". Example: "12.gif#a" splits on "#" to "12.gif", then on "." to "12",
	 * which matches face id "12". The first match in listFiles order wins; no folder or no match
	 * gives null.
	 */
	public String is_have(String packageId, String face_id) {

		String emotions_base_path = FileUtils.getDefaultLocalDir("/superpower/emotions/");

		File file = new File(emotions_base_path + packageId);
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					String[] name = f.getName().split("#");
					String[] temp_name = name[0].split("\\.");
					if (face_id == null) {
						return null;
					}

					if (face_id.equals(temp_name[0])) {
						return f.getName();
					}
				}
			}

		}

		return null;
	}

	/**
	 * Reads the whole file in 1024-byte chunks into memory; any exception is printed and null is
	 * returned.
	 */
	public byte[] getByteFromFile(String url) {

		byte[] buffer = new byte[1024];
		byte[] data = null;
		try {
			FileInputStream inStream = new FileInputStream(url);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			data = outStream.toByteArray();
			outStream.close();
			inStream.close();
			return data;
		} catch (Exception e) {

			e.printStackTrace();

		}
		return data;
	}

	/**
	 * Maps the whole file read-only and copies it into an array sized by the channel, so the file
	 * must fit in an int-sized array. An IOException is printed and rethrown, and the channel is
	 * closed in every case.
	 */
	public static byte[] toByteArray3(String filename) throws IOException {

		FileChannel fc = null;
		try {
			fc = new RandomAccessFile(filename, "r").getChannel();
			MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size()).load();
			System.out.println(byteBuffer.isLoaded());
			byte[] result = new byte[(int) fc.size()];
			if (byteBuffer.remaining() > 0) {
				byteBuffer.get(result, 0, byteBuffer.remaining());
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (fc != null) {
				try {
					fc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getLoacalBitmap(String url) {
		// Returns null when the file cannot be opened or BitmapFactory cannot decode it; the
		// stream is closed either way.
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}


	/**
	 * Child views of one row, looked up once when the row is inflated and kept as its tag. A field
	 * whose view is absent from the row's layout stays null, so each binder reads only the fields
	 * its layout provides.
	 */
	public static class ViewHolder {
		ImageView avatar;
		ImageView statusIcon;
		ImageView middlePic;
		PublicIconView userHead;
		TextView contentText;
		ProgressBar progressBar;
		TextView itemName;
		TextView itemAlias;
		ImageView iconView;
		TextView labelText;
		TextView hintText;
		LinearLayout topLayout;
		LinearLayout bottomLayout;
		ImageView unreadVoice;
		TextView ackText;
		TextView deliveredText;
		RoundCornerImageView picture;
		TextView titleText;
		TextView contentText2;
		TextView sysMsgText;

		ImageView emojiPic;
		ImageView emojiGif;
		TextView checkMoreText;
		View splitView;
	}

	/**
	 * Downloads a GIF in the background into a temp folder, naming the file by the MD5 of its URL,
	 * so a later request for the same URL reuses the file. After the download it reads the file
	 * back and hands the bytes to a MyGifView.
	 */
	class GifLoadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return downloadGifToCache(params);
		}

		@Override
		protected void onPostExecute(String result) {
			displayGif(result);
		}

		private MyGifView gifView;

		private GifLoadTask(MyGifView gifView) {
			this.gifView = gifView;

		}

		/**
		 * Without a data connection the result is an empty path, and for a blank URL it is the
		 * bare cache folder. In both cases toByteArray3 then fails with an IOException, which
		 * displayGif prints. The download is skipped when the cached file already exists.
		 */
		protected String downloadGifToCache(String... params) {
			String path_cache = "";
			String file_name_md5 = "";
			if (NetworkUtils.dataConnected(context)) {
				path_cache = FileUtils.getDefaultLocalDir("/superpower/temp/");
				try {
					String gif_url = params[0];
					if (gif_url == null || gif_url.trim().equals("")) {
						return path_cache + file_name_md5;
					}

					file_name_md5 = UrlUtils.getMD5Str(gif_url);

					File cache = new File(path_cache + file_name_md5);

					if (!cache.exists()) {

						FileUtils.saveImageToLocal(gif_url, cache);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return path_cache + file_name_md5;
		}

		/**
		 * Runs on the UI thread after the background step and loads the whole file into the GIF
		 * view as a byte array.
		 */
		protected void displayGif(String result) {
			super.onPostExecute(result);
			try {
				gifView.setMovieByteArray(ChatMessageAdapter.toByteArray3(result));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
