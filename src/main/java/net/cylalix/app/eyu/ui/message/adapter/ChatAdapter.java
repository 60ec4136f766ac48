/*
 * Binds chat messages to list rows, picking one of nine layouts from each message's type code and
 * direction, and wires each row's taps. Avatars open profile screens, long presses report the
 * bubble's screen rectangle to a popup listener, failed outgoing rows resend, images open a
 * gallery of stored image messages, and articles open a detail or web page. getView stamps each
 * message with its time gap to the previous row before binding. Voice rows share one player:
 * playVoice toggles SpeechManager playback and remembers the active bubble in animImage, whose
 * animation the speech listener starts and stops through voiceHandler.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.app.AppTeachDetailActivity;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesImagePraiseActivity;
import net.cylalix.app.eyu.ui.message.GroupFileActivity;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.AnimImageView;
import net.cylalix.app.eyu.widget.EmojiTextView;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's message list itself rather than a copy, so add and update change that list in
 * place. The view holders are inner classes because they read mContext, clickPopListener and
 * getChildId from the adapter.
 */
public class ChatAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;

	/**
	 * These two values also serve as the what codes that autoPlayListener posts to voiceHandler,
	 * which treats anything other than PLAYER_STATE_STOP as play.
	 */
	public static final int PLAYER_STATE_PLAY = 1 ;
	public static final int PLAYER_STATE_STOP = 2 ;
	/**
	 * Starts as stopped. playVoice resets it to stopped whenever SpeechManager reports its audio
	 * track not running, so a clip that ended by itself needs no extra tap.
	 */
	private int audioplayerState = PLAYER_STATE_STOP ;  //1是播放，2是停止 
	
	/**
	 * Row view-type ids. BaseAdapter needs them to run from 0 to getViewTypeCount() - 1 with no
	 * gaps, which is why TYPE_MAX_COUNT is TYPE_TIP + 1 = 9 and both directions share TYPE_TIP.
	 */
	public static final int TYPE_TEXT_L = 0;
	public static final int TYPE_TEXT_R = 1;
	public static final int TYPE_VOICE_L = 2;
	public static final int TYPE_VOICE_R = 3;
	public static final int TYPE_IMAGE_L = 4;
	public static final int TYPE_IMAGE_R = 5;
	public static final int TYPE_ARTICLE_L = 6;
	public static final int TYPE_ARTICLE_R = 7;
	public static final int TYPE_TIP = 8;
	public static final int TYPE_MAX_COUNT = TYPE_TIP + 1;

	private Context mContext;
	/**
	 * The same list object the caller passed in. getCount, getItem and getDiffer index it
	 * directly.
	 */
	private List<Message> messages;
	private int isGroup;

	/**
	 * May stay null. Every long-press handler checks it and still consumes the press when it is
	 * null.
	 */
	private OnItemLongClickPopListener clickPopListener;
	
	/**
	 * Bubble view of the clip that was last started. playVoice, AnimImageClickListener and
	 * voiceHandler all share it, so the animation can be stopped on the right row even after the
	 * user taps another one.
	 */
	private AnimImageView animImage;
	public SpeechManager speech;

	/**
	 * Receives the long-pressed message, the pressed view, that view's bounds in screen
	 * coordinates and the row's TYPE_ constant, so the listener can place its popup and tell row
	 * kinds apart.
	 */
	public interface OnItemLongClickPopListener {
		public void onItemLongClickPopListener(Message message, View view, Rect rect,
				int type);
	}

	public void setClickPopListener(OnItemLongClickPopListener clickPopListener) {
		this.clickPopListener = clickPopListener;
	}
	
	/**
	 * speech must be non-null because the constructor registers autoPlayListener on it at once.
	 * That works because field initializers such as autoPlayListener run before this body.
	 */
	public ChatAdapter(Context context, List<Message> messages, int isGroup, SpeechManager speech) {
		super();
		this.mContext = context;
		this.messages = messages;
		this.isGroup = isGroup;
		this.speech = speech;
		speech.setPlayListener(autoPlayListener);
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends only the part of msges beyond the current size, so msges is expected to hold the
	 * current messages as its prefix. Example: with 10 rows shown and msges of size 13,
	 * msges[10..12] are appended. If msges has 10 or fewer entries, nothing is added but the list
	 * is still refreshed.
	 */
	public synchronized void add(List<Message> msges) {
		for(int i = messages.size() ; i < msges.size() ; i++){
			messages.add(msges.get(i));
		}
 		notifyDataSetChanged();
	}
	/**
	 * Replaces the whole contents with msges while keeping the same list object that getCount and
	 * getItem read.
	 */
	public synchronized void update(List<Message> msges) {
		messages.clear();
		messages.addAll(msges);
 		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every TYPE_ id, because ListView keeps one pool of recycled views per type
		// and hands getView only views from the matching pool.
		return TYPE_MAX_COUNT;
	}

	/**
	 * A FromOrTo equal to Constant.MsgWay.RECEIVE selects the left-hand layouts, and any other
	 * value selects the right-hand ones. Type codes 0 and 18 both map to text, 1 to voice, 2 to
	 * image and 17 to article. Unknown codes fall back to text, so every message gets a row.
	 */
	public int getItemViewType(int position) {
		Message entity = (Message) getItem(position);
		int msgtType = entity.getType();
		int msgWay = entity.getFromOrTo();

		int iType = 0;
		if (msgWay == Constant.MsgWay.RECEIVE) {
			switch (msgtType) {
			case 0:
			case 18:
				iType = TYPE_TEXT_L;
				break;
			case 1:
				iType = TYPE_VOICE_L;
				break;  
			case 2:
				iType = TYPE_IMAGE_L;
				break;
			case 17:
				iType = TYPE_ARTICLE_L;
				break;
			// Code 254 maps to the one tip layout in both directions, so tips look the same
			// whichever way they were stored.
			case 254:
				iType = TYPE_TIP;
				break;
			default:
				iType = TYPE_TEXT_L;
				break;
			}
		} else {
			switch (msgtType) {
			case 0:
			case 18:
				iType = TYPE_TEXT_R;
				break;
			case 1:
				iType = TYPE_VOICE_R;
				break;
			case 2:
				iType = TYPE_IMAGE_R;
				break;
			case 17:
				iType = TYPE_ARTICLE_R;
				break;
			case 254:
				iType = TYPE_TIP;
				break;
			default:
				iType = TYPE_TEXT_R;
				break;
			}
		}
		return iType;
	}

	// 显示时间
	public long getDiffer(int position) {
		// Milliseconds between this message's createTime and the previous row's, or 0 for the
		// first row. Example: previous at 1,000,000 and current at 1,045,000 gives 45,000, which
		// is under a minute, so the holders hide the timestamp.
		long differ = 0;
		if (position > 0) {
			Message mMessagePre = messages.get(position - 1);
			long prevTime = mMessagePre.getCreateTime();
			Message mMessage = messages.get(position);
			long curTime = mMessage.getCreateTime();

			differ = curTime - prevTime;
		}
		return differ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both branches below call setData, so every bind rewrites all text, visibility and
		// listeners on the row. Recycled rows reuse the holder kept in the view tag.
		Message mMessage = (Message) getItem(position);
		// Must run before setData, because the holders read getDifferTime to decide on the
		// timestamp and the value is stored on the message object itself.
		mMessage.setDifferTime(getDiffer(position));

		int iType = getItemViewType(position);

		// A fresh row: inflate the layout for this type, build its holder, bind it and keep the
		// holder in the view tag for reuse.
		if (convertView == null) {
			switch (iType) {
			case TYPE_TEXT_L: {
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_from, null);
				ViewHolderTextL textHolderL = new ViewHolderTextL(convertView);
				textHolderL.setData(mMessage);
				convertView.setTag(textHolderL);
			}
				break;
				
			case TYPE_TEXT_R: {
				convertView = mLayoutInflater.inflate(R.layout.chatting_item_to,
						null);
				ViewHolderTextR textHolderR = new ViewHolderTextR(convertView);
				textHolderR.setData(mMessage);
				convertView.setTag(textHolderR);
			}
				break;
				
			case TYPE_VOICE_L: {
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_from_voice, null);
				ViewHolderVoiceL voiceHolderL = new ViewHolderVoiceL(
						convertView);
				voiceHolderL.setData(mMessage);
				convertView.setTag(voiceHolderL);

			}
				break;
				
			case TYPE_VOICE_R: {
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_to_voice, null);
				ViewHolderVoiceR voiceHolderR = new ViewHolderVoiceR(
						convertView);
				voiceHolderR.setData(mMessage);
				convertView.setTag(voiceHolderR);

			}
				break;
				
			case TYPE_IMAGE_L: {
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_from_picture, null);
				ViewHolderImageL holderL = new ViewHolderImageL(convertView);
				holderL.setData(mMessage);
				convertView.setTag(holderL);
			}
				break;
				
			case TYPE_IMAGE_R: {
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_to_picture, null);
				ViewHolderImageR holder = new ViewHolderImageR(convertView);
				holder.setData(mMessage);
				convertView.setTag(holder);
			}
				break;

			case TYPE_ARTICLE_L: {
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_from_article, null);
				ViewHolderArticleL holder = new ViewHolderArticleL(convertView);
				holder.setData(mMessage);
				convertView.setTag(holder);
			}
				break;

			case TYPE_ARTICLE_R: {
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_to_article, null);
				ViewHolderArticleR holder = new ViewHolderArticleR(convertView);
				holder.setData(mMessage);
				convertView.setTag(holder);
			}
			break;

			case TYPE_TIP: {
				convertView = mLayoutInflater.inflate(
						R.layout.chatting_item_tip, null);
				ViewHolderTip holder = new ViewHolderTip(convertView);
				holder.setData(mMessage);
				convertView.setTag(holder);
			}
			break;

			default:
				break;
			}
		} else {  //缓冲区中已存在View
			// The cast on getTag relies on the recycled view having been inflated for this same
			// iType, which ListView's per-type recycling provides.
			switch (iType) {
			case TYPE_TEXT_L: {
				ViewHolderTextL textHolderL = (ViewHolderTextL) convertView.getTag();
				textHolderL.setData(mMessage);	
			}
				break;
			case TYPE_TEXT_R: {
				ViewHolderTextR textHolderR = (ViewHolderTextR) convertView.getTag();
				textHolderR.setData(mMessage);
			}
				break;
			case TYPE_VOICE_L: {
				ViewHolderVoiceL voiceHolderL = (ViewHolderVoiceL) convertView.getTag();
				voiceHolderL.setData(mMessage);
			}
				break;
			case TYPE_VOICE_R: {
				ViewHolderVoiceR voiceHolderR = (ViewHolderVoiceR) convertView.getTag();
				voiceHolderR.setData(mMessage);
			}
				break;
			case TYPE_IMAGE_L: {
				ViewHolderImageL holderL = (ViewHolderImageL) convertView.getTag();
				holderL.setData(mMessage);
			}
				break;
			case TYPE_IMAGE_R: {
				ViewHolderImageR holderR = (ViewHolderImageR) convertView.getTag();
				holderR.setData(mMessage);
			}
				break;
			case TYPE_ARTICLE_L: {
				ViewHolderArticleL holderAL = (ViewHolderArticleL) convertView.getTag();
				holderAL.setData(mMessage);
			}
				break;
			case TYPE_ARTICLE_R: {
				ViewHolderArticleR holderAR = (ViewHolderArticleR) convertView.getTag();
				holderAR.setData(mMessage);
			}
				break;
			case TYPE_TIP: {
				ViewHolderTip holder = (ViewHolderTip) convertView.getTag();
				holder.setData(mMessage);
			}
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	// 文字聊天左边
	class ViewHolderTextL {
		public EmojiTextView emojiTextView;
		public FrameLayout chatting_frame ;
		public RoundedImageView photoView;
		public TextView timetv;
		public TextView senderuser;
		public ImageView iv_state;
		/**
		 * Set only when the constructor received a view. setData does nothing while it is false,
		 * and each holder class follows the same pattern.
		 */
		private boolean hasInit = false;

		public ViewHolderTextL(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				emojiTextView = (EmojiTextView) parent
						.findViewById(R.id.chatting_content_itv);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}
		}

		/**
		 * Binds one received text message and replaces every listener, so each listener closes
		 * over the message now shown in this row.
		 */
		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				String toId = message.getToId();
				String toName = message.getToName();
				long createTime = message.getCreateTime();
				
				// The prefix checked here is five characters long, so the span from index 5 to the
				// end colours only the text after it. This applies only in group chats; all other
				// text renders plain.
				if (isGroup == 1 && content.startsWith("上传文件：")) {
					SpannableString spannableString = new SpannableString(
							content);
					spannableString.setSpan(new ForegroundColorSpan(
							mContext.getResources().getColor(
									R.color.blue_light)), 5, content.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					emojiTextView.setEmojiText(spannableString);
				} else {
					emojiTextView.setEmojiText(content);
				}
				
				// In group chats the sender is shown by name, falling back to EyuApplication's
				// lookup when the message carries none. Avatar, name and tag all come from fromId,
				// and the tag is what the avatar tap handler reads back as the person id.
				if(isGroup == 1){
					if(TextUtils.isEmpty(fromName)){
						fromName = EyuApplication.I.getRealName(fromId);
					}
					senderuser.setText(fromName);
					ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + fromId, photoView, EyuApplication.defaultOptions());
					senderuser.setVisibility(View.VISIBLE);
					photoView.setTag(fromId);
				}else{
					// In one-to-one chats the left avatar and tag use toId. senderuser gets toName
					// while hidden so that the avatar tap can still read a name.
					ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + toId, photoView, EyuApplication.defaultOptions());
					senderuser.setText(toName);
					photoView.setTag(toId);
					senderuser.setVisibility(View.GONE);
				}
				
				long differ = message.getDifferTime();
				// The timestamp is hidden only for a gap strictly between 0 and 60,000 ms. A gap
				// of exactly 60,000 or more, a negative gap, and the first row's 0 all show it.
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}

				// Converts the bubble's drawing rect into screen coordinates. Example: an
				// unscrolled 200x80 bubble at screen point (40, 600) gives left 40, top 600, right
				// 240, bottom 680. Returning true consumes the press, so no click follows it.
				chatting_frame.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (clickPopListener != null) {
							Rect rect = new Rect();
							v.getDrawingRect(rect);
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							rect.left = location[0];
							rect.top = location[1];
							rect.right += location[0];
							rect.bottom += location[1];
							clickPopListener.onItemLongClickPopListener(message,
									v, rect, TYPE_TEXT_L);
						}
						return true;
					}
				});
				
				// Only type code 18 rows react to a tap, opening GroupFileActivity for the chat
				// named by toId. Other text rows ignore taps.
				chatting_frame.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (message.getType() == 18) {
							Intent intent = new Intent(mContext,
									GroupFileActivity.class);
							intent.putExtra("chatId", message.getToId());
							mContext.startActivity(intent);
						}
					}
				});
				
				// Reads the id and name back from the views rather than from the message, so they
				// match what setData chose for this row. An id equal to EyuPreference's person id
				// opens ArchivesGroupUpActivity with getChildId's result. Any other id opens
				// OtherUserInfoActivity with a User built from the id, the name and the message's
				// user type.
				photoView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String fromId = (String)photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							ArchivesGroupUpActivity.launch(mContext, fromId, message.getUserType(), fromName,getChildId());
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});   
			}
		}
	}
		
	// 文字聊天右边
	class ViewHolderTextR {
		public EmojiTextView emojiTextView;
		public FrameLayout chatting_frame ;
		public RoundedImageView photoView;
		public TextView timetv;
		public TextView senderuser;
		public ImageView iv_state;
		private boolean hasInit = false;

		public ViewHolderTextR(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				emojiTextView = (EmojiTextView) parent
						.findViewById(R.id.chatting_content_itv);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}
		}

		/**
		 * Binds an outgoing text message. Avatar and tag always use fromId, the sender name stays
		 * hidden, and the state icon shows sending progress.
		 */
		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				long createTime = message.getCreateTime();
				int state = message.getState();

				if (isGroup == 1 && content.startsWith("上传文件：")) {
					SpannableString spannableString = new SpannableString(
							content);
					spannableString.setSpan(new ForegroundColorSpan(
							mContext.getResources().getColor(
									R.color.blue_light)), 5, content.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					emojiTextView.setEmojiText(spannableString);
				} else {
					emojiTextView.setEmojiText(content);
				}
				
				ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + fromId, photoView, EyuApplication.defaultOptions());
				photoView.setTag(fromId);
				senderuser.setVisibility(View.GONE);
			
				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}

				// State 0 shows the sending_load animation, state 2 the resend icon, and any other
				// state hides the icon. The drawable is started by hand because an
				// AnimationDrawable does not run its frames until start() is called.
				if(state == 0){
					iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
					iv_state.setVisibility(View.VISIBLE);
					Drawable drawable = iv_state.getDrawable();
					if (drawable != null && drawable instanceof AnimationDrawable) {
						AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
						animationDrawable.start();
					}
				}else if (state == 2) {
					iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_resending));
					iv_state.setVisibility(View.VISIBLE);
				}else{
					iv_state.setVisibility(View.GONE);
				}

				// Acts only if the message is in state 2 when tapped, read at click time and not
				// at bind time. msgId must be non-empty and must parse as a long, or Long.valueOf
				// throws. The resend goes out on a clone, so the row's own message is left as is.
				// When toId equals this user's person id, the clone's sender and recipient are
				// swapped so the copy is addressed to the other party.
				iv_state.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(message.getState() == 2){
							String msgId = message.getMsgId();
							if(TextUtils.isEmpty(msgId)){
								Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
								return;
							}
							iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
							long cmsgId = Long.valueOf(msgId);
							Message msg = message.clone();
							String toId = message.getToId();
							if (toId.equals(EyuPreference.I().getPersonId())) {
								String fromId = message.getFromId();
								String fromName = message.getFromName();
								String toName = message.getToName();
								msg.setToId(fromId);
								msg.setToName(fromName);
								msg.setFromId(toId);
								msg.setFromName(toName);
							}
							UserMsgTask userMsgTask = new UserMsgTask(mContext, msg, cmsgId);
							userMsgTask.postMsg();
						}
					}
				});

				chatting_frame.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (clickPopListener != null) {
							Rect rect = new Rect();
							v.getDrawingRect(rect);
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							rect.left = location[0];
							rect.top = location[1];
							rect.right += location[0];
							rect.bottom += location[1];
							clickPopListener.onItemLongClickPopListener(message,
									v, rect, TYPE_TEXT_R);
						}
						return true;
					}
				});
				// Set even though the view is hidden, because the avatar tap handler reads this
				// text as the person's name.
				senderuser.setText(fromName);
				
				chatting_frame.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (message.getType() == 18) {
							Intent intent = new Intent(mContext,
									GroupFileActivity.class);
							intent.putExtra("chatId", message.getToId());
							mContext.startActivity(intent);
						}
					}
				});

				photoView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String fromId = (String)photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							ArchivesGroupUpActivity.launch(mContext, fromId, message.getUserType(), fromName,getChildId()); 
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});   
			}
		}
	}

	/**
	 * Holder for received voice rows. The bubble is an AnimImageView whose tag carries the clip's
	 * file path for AnimImageClickListener.
	 */
	class ViewHolderVoiceL {
		public TextView timespanTextView;
		public AnimImageView animImageView;
		public FrameLayout chatting_frame ;
		public View voiceRead;
		public RoundedImageView photoView;
		public TextView timetv;
		public TextView senderuser;
		public ImageView iv_state;
		
		private boolean hasInit = false;

		public ViewHolderVoiceL(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				animImageView = (AnimImageView) parent.findViewById(R.id.chatting_voice_play_anim_tv);
				timespanTextView= (TextView) parent.findViewById(R.id.chatting_content_timspan);
				voiceRead = parent.findViewById(R.id.voice_read_flag);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}
		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				String toId = message.getToId();
				String toName = message.getToName();				
				long createTime = message.getCreateTime();
				int state = message.getState();
				
				// getVoiceRead drives the unread marker. getMetaData is read as the clip length in
				// milliseconds, as both getVoicetimeDesc and the width formula below assume.
				boolean flag = message.getVoiceRead();
				long timespan = message.getMetaData();
				
				if(timespanTextView != null){
					timespanTextView.setText(getVoicetimeDesc(timespan));
				}
				
				if(animImageView != null){
					// This tag is the path that playVoice receives. A null tag arrives there as
					// the text "null" through String.valueOf, which playVoice rejects.
					animImageView.setTag(content);
				
					// Bubble width is 50 dp plus up to a third of the screen width, growing
					// linearly up to 60,000 ms and capped above that. Example: a 1080 px screen
					// and a 30,000 ms clip add 1080 * 30000 / 3 / 60000 = 180 px. The product is
					// taken first in long arithmetic, so short clips are not truncated to zero and
					// the int range is not exceeded.
					int width = DisplayUtil.dip2px(mContext, 50);
					if(timespan > 60*1000){
						width = width + DisplayUtil.getScreenWidth(mContext) / 3;
					}else{
						width = (int) (width + DisplayUtil.getScreenWidth(mContext) * timespan / 3 / (60*1000));
					}
					animImageView.setWidth(width);  
					// A new listener per bind keeps the message it marks as read in step with the
					// row being shown.
					animImageView.setOnClickListener(new AnimImageClickListener(message));
				}
				
				if(isGroup == 1){
					if(TextUtils.isEmpty(fromName)){
						fromName = EyuApplication.I.getRealName(fromId);
					}
					senderuser.setText(fromName);
					ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + fromId, photoView, EyuApplication.defaultOptions());
					senderuser.setVisibility(View.VISIBLE);
					photoView.setTag(fromId);
				}else{
					ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + toId, photoView, EyuApplication.defaultOptions());
					senderuser.setText(toName);
					photoView.setTag(toId);
					senderuser.setVisibility(View.GONE);
				}

				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}
				
				// The unread marker stays visible until AnimImageClickListener stores voiceRead as
				// true and refreshes the list.
				voiceRead.setVisibility(flag ? View.GONE : View.VISIBLE);
				// Long press is attached to the voice bubble, the same view that plays on tap, not
				// to chatting_frame.
				animImageView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (clickPopListener != null) {
							Rect rect = new Rect();
							v.getDrawingRect(rect);
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							rect.left = location[0];
							rect.top = location[1];
							rect.right += location[0];
							rect.bottom += location[1];
							clickPopListener.onItemLongClickPopListener(message,
									v, rect, TYPE_VOICE_L);
						}
						return true;
					}
				});
				photoView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String fromId = (String)photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							ArchivesGroupUpActivity.launch(mContext, fromId, message.getUserType(), fromName,getChildId());
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});   
			}
		}
	}
	
	/**
	 * Holder for outgoing voice rows. It sizes and plays the bubble like the left holder and adds
	 * the send-state icon and resend tap; the unread marker is always hidden.
	 */
	class ViewHolderVoiceR {
		public TextView timespanTextView;
		public AnimImageView animImageView;
		public FrameLayout chatting_frame ;
		public View voiceRead;
		public RoundedImageView photoView;
		public TextView timetv;
		public TextView senderuser;
		public ImageView iv_state;
		
		private boolean hasInit = false;

		public ViewHolderVoiceR(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				animImageView = (AnimImageView) parent.findViewById(R.id.chatting_voice_play_anim_tv);
				timespanTextView= (TextView) parent.findViewById(R.id.chatting_content_timspan);
				voiceRead = parent.findViewById(R.id.voice_read_flag);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}
		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				long createTime = message.getCreateTime();
				int state = message.getState();
				
				long timespan = message.getMetaData();
				
				if(timespanTextView != null){
					timespanTextView.setText(getVoicetimeDesc(timespan));
				}
				
				if(animImageView != null){
					animImageView.setTag(content);
				
					int width = DisplayUtil.dip2px(mContext, 50);
					if(timespan > 60*1000){
						width = width + DisplayUtil.getScreenWidth(mContext) / 3;
					}else{
						width = (int) (width + DisplayUtil.getScreenWidth(mContext) * timespan / 3 / (60*1000));
					}
					animImageView.setWidth(width);
					animImageView.setOnClickListener(new AnimImageClickListener(message));
				}
				
				ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + fromId, photoView, EyuApplication.defaultOptions());
				photoView.setTag(fromId);
				senderuser.setVisibility(View.GONE);

				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}
				
				voiceRead.setVisibility(View.GONE);

				if(state == 0){
					iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
					iv_state.setVisibility(View.VISIBLE);
					Drawable drawable = iv_state.getDrawable();
					if (drawable != null && drawable instanceof AnimationDrawable) {
						AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
						animationDrawable.start();
					}
				}else if (iv_state != null && state == 2) {
					iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_resending));
					iv_state.setVisibility(View.VISIBLE);
				}else if (iv_state != null) {
					iv_state.setVisibility(View.GONE);
				}

				// Same resend path as the text rows: only state 2 acts, and the clone is sent
				// rather than the row's message.
				iv_state.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(message.getState() == 2){
							String msgId = message.getMsgId();
							if(TextUtils.isEmpty(msgId)){
								Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
								return;
							}
							iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
							long cmsgId = Long.valueOf(msgId);
							Message msg = message.clone();
							String toId = message.getToId();
							if (toId.equals(EyuPreference.I().getPersonId())) {
								String fromId = message.getFromId();
								String fromName = message.getFromName();
								String toName = message.getToName();
								msg.setToId(fromId);
								msg.setToName(fromName);
								msg.setFromId(toId);
								msg.setFromName(toName);
							}
							UserMsgTask userMsgTask = new UserMsgTask(mContext, msg, cmsgId);
							userMsgTask.postMsg();
						}
					}
				});

				animImageView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (clickPopListener != null) {
							Rect rect = new Rect();
							v.getDrawingRect(rect);
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							rect.left = location[0];
							rect.top = location[1];
							rect.right += location[0];
							rect.bottom += location[1];
							clickPopListener.onItemLongClickPopListener(message,
									v, rect, TYPE_VOICE_R);
						}
						return true;
					}
				});
				senderuser.setText(fromName);
				photoView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String fromId = (String)photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							ArchivesGroupUpActivity.launch(mContext, fromId, message.getUserType(), fromName,getChildId());
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});     
			}
		}
	}
	
	/**
	 * Holder for received images. content is a local file path, and a tap on the bubble opens
	 * every stored image of the conversation through PhotoTask.
	 */
	class ViewHolderImageL {
		public RoundedImageView svgImageView;
		public FrameLayout chatting_frame ;
		public RoundedImageView photoView;
		public TextView timetv;
		public TextView senderuser;
		public ImageView iv_state;
		
		private boolean hasInit = false;

		public ViewHolderImageL(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				svgImageView = (RoundedImageView) parent.findViewById(R.id.chatting_content_iv);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}
		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				String toId = message.getToId();
				String toName = message.getToName();				
				long createTime = message.getCreateTime();
				int state = message.getState();
				
				ImageLoader.getInstance().displayImage(
						"file://" + content, svgImageView, EyuApplication
								.displayOptions(true, true));

				if(isGroup == 1){
					if(TextUtils.isEmpty(fromName)){
						fromName = EyuApplication.I.getRealName(fromId);
					}
					senderuser.setText(fromName);
					ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + fromId, photoView, EyuApplication.defaultOptions());
					senderuser.setVisibility(View.VISIBLE);
					photoView.setTag(fromId);
				}else{
					ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + toId, photoView, EyuApplication.defaultOptions());
					senderuser.setText(toName);
					photoView.setTag(toId);
					senderuser.setVisibility(View.GONE);
				}
				
				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}

				chatting_frame.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (clickPopListener != null) {
							Rect rect = new Rect();
							v.getDrawingRect(rect);
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							rect.left = location[0];
							rect.top = location[1];
							rect.right += location[0];
							rect.bottom += location[1];
							clickPopListener.onItemLongClickPopListener(message,
									v, rect, TYPE_IMAGE_L);
						}
						return true;
					}
				});
				// A new PhotoTask is made per tap because its position and total fields hold the
				// outcome of a single lookup.
				chatting_frame.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new PhotoTask().execute(message);
					}
				});
				
				photoView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String fromId = (String)photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							ArchivesGroupUpActivity.launch(mContext, fromId, message.getUserType(), fromName,getChildId());
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});   
			}
		}
	}
	
	/**
	 * Holder for outgoing images. It binds like ViewHolderImageL but uses fromId's avatar and adds
	 * the send-state icon and resend tap.
	 */
	class ViewHolderImageR {
		public RoundedImageView svgImageView;
		public FrameLayout chatting_frame ;
		public RoundedImageView photoView;
		public TextView timetv;
		public TextView senderuser;
		public ImageView iv_state;
		
		private boolean hasInit = false;

		public ViewHolderImageR(View parent) {
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				svgImageView = (RoundedImageView) parent.findViewById(R.id.chatting_content_iv);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}
		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				long createTime = message.getCreateTime();
				int state = message.getState();
				
				ImageLoader.getInstance().displayImage(
						"file://" + content, svgImageView, EyuApplication
								.displayOptions(true, true));
				
				ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + fromId, photoView, EyuApplication.defaultOptions());
				photoView.setTag(fromId);
				senderuser.setVisibility(View.GONE);

				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}
				
				if(state == 0){
					iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
					iv_state.setVisibility(View.VISIBLE);
					Drawable drawable = iv_state.getDrawable();
					if (drawable != null && drawable instanceof AnimationDrawable) {
						AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
						animationDrawable.start();
					}
				}else if (iv_state != null && state == 2) {
					iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_resending));
					iv_state.setVisibility(View.VISIBLE);
				}else if (iv_state != null) {
					iv_state.setVisibility(View.GONE);
				}

				iv_state.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(message.getState() == 2){
							String msgId = message.getMsgId();
							if(TextUtils.isEmpty(msgId)){
								Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
								return;
							}
							iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
							long cmsgId = Long.valueOf(msgId);
							Message msg = message.clone();
							String toId = message.getToId();
							if (toId.equals(EyuPreference.I().getPersonId())) {
								String fromId = message.getFromId();
								String fromName = message.getFromName();
								String toName = message.getToName();
								msg.setToId(fromId);
								msg.setToName(fromName);
								msg.setFromId(toId);
								msg.setFromName(toName);
							}
							UserMsgTask userMsgTask = new UserMsgTask(mContext, msg, cmsgId);
							userMsgTask.postMsg();
						}
					}
				});

				chatting_frame.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (clickPopListener != null) {
							Rect rect = new Rect();
							v.getDrawingRect(rect);
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							rect.left = location[0];
							rect.top = location[1];
							rect.right += location[0];
							rect.bottom += location[1];
							clickPopListener.onItemLongClickPopListener(message,
									v, rect, TYPE_IMAGE_R);
						}
						return true;
					}
				});
				senderuser.setText(fromName);
				chatting_frame.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new PhotoTask().execute(message);
					}
				});
				
				photoView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String fromId = (String)photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							ArchivesGroupUpActivity.launch(mContext, fromId, message.getUserType(), fromName,getChildId());
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});   
			}
		}
	}
	
	/**
	 * Collects every image message that matches the tapped message's toId and isGroup, oldest
	 * first, and opens them in ArchivesImagePraiseActivity at the tapped picture. doInBackground
	 * writes position and onPostExecute reads it, so both depend on one task instance.
	 */
	private class PhotoTask extends AsyncTask<Message, Integer, List<String>> {
		int position = 0; 
		int total = 0;
		
		@Override
		protected List<String> doInBackground(Message... params) {
			List<String> urls = new ArrayList<String>();
			// With no message the list stays empty, which onPostExecute treats as nothing to show.
			if (params == null || params.length == 0) {
				return urls;
			}
			
			Message message = params[0];
			int isGroup = message.getIsGroup();
			String toId = message.getToId();
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			// The three where clauses combine: same toId, type code 2 and same isGroup value.
			// Sorting by createTime ascending puts the viewer list in chronological order.
			mQb.where(MessageDao.Properties.ToId.eq(toId));
			mQb.where(MessageDao.Properties.Type.eq(2));
			mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
			mQb.orderAsc(MessageDao.Properties.CreateTime);
			List<Message> mList = mQb.list();
			
			if (mList == null || mList.size() <= 0) {
				return urls;
			}
			
			// total counts every matching row, including rows later skipped for empty content.
			total = mList.size();
			for (int i = 0; i < total; i++ ) {
				Message m = mList.get(i);
				String content = m.getContent();
				if (TextUtils.isEmpty(content)) {
					continue;
				}
				urls.add("file://" + content);
				
				// position is the index in the viewer list of the path that equals the
				// tapped one. If several rows share that path, the last one wins. If none match,
				// it stays 0.
				if(content.equals(message.getContent())){
					position = urls.size() - 1;
				}   
			}
			
			return urls;
		}
		
		@Override
		protected void onPostExecute(List<String> result) {
			// The path list reaches the viewer as one JSON array string in ArchivesShow's picUrl,
			// and the start index goes in the index extra. An empty list launches nothing.
			if(result != null && result.size() > 0){
				Gson gson = new Gson();
				Intent intent = new Intent(mContext, ArchivesImagePraiseActivity.class);
				ArchivesShow archivesShow = new ArchivesShow();
				archivesShow.setPicUrl(gson.toJson(result));
				
				intent.putExtra("index", position);
				intent.putExtra(ArchivesShow.class.getSimpleName(), archivesShow);
				mContext.startActivity(intent);
			}
		}
	}
	
	/**
	 * Holder for received article cards. Their content is a JSON object whose title, img and
	 * content fields are displayed, and whose artId, userType, url and img are read again on tap.
	 */
	class ViewHolderArticleL {
		public FrameLayout chatting_frame ;
		public LinearLayout chat_article_item ;
		public TextView chatting_article_title ;
		public ImageView chatting_article_iv ;
		public TextView chatting_article_content ;
		public RoundedImageView photoView;
		public TextView timetv;
		public TextView senderuser;
		public ImageView iv_state;
		
		private boolean hasInit;

		public ViewHolderArticleL(View parent) {
			hasInit = false;
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				chat_article_item = (LinearLayout) parent.findViewById(R.id.chat_article_item);
				chatting_article_title = (TextView) parent.findViewById(R.id.chatting_article_title);
				chatting_article_iv = (ImageView) parent.findViewById(R.id.chatting_article_iv);
				chatting_article_content = (TextView) parent.findViewById(R.id.chatting_article_content);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}
		}

		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				String toId = message.getToId();
				String toName = message.getToName();				
				long createTime = message.getCreateTime();
				int state = message.getState();
				
				// Empty content skips parsing. A malformed body is caught and printed, so the rest
				// of the row still binds.
				if(!TextUtils.isEmpty(content)){
					try {
						JSONObject jsonObject = new JSONObject(content);
						if(jsonObject != null) {
							String a_title = jsonObject.optString("title");
							String a_img = jsonObject.optString("img");
							String a_content = jsonObject.optString("content");
							String url = jsonObject.optString("url");
							
							// optString returns an empty string for a missing key, so trim() is
							// never called on null.
							chatting_article_title.setText(a_title.trim());
							chatting_article_content.setText(a_content);
							ImageLoader.getInstance().displayImage(a_img,
									chatting_article_iv, EyuApplication.displayOptions(true, false));
							
							chat_article_item.setTag(content);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				if(isGroup == 1){
					if(TextUtils.isEmpty(fromName)){
						fromName = EyuApplication.I.getRealName(fromId);
					}
					senderuser.setText(fromName);
					ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + fromId, photoView, EyuApplication.defaultOptions());
					photoView.setTag(fromId);
					senderuser.setVisibility(View.VISIBLE);
				}else{
					ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + toId, photoView, EyuApplication.defaultOptions());
					photoView.setTag(toId);
					senderuser.setText(toName);
					senderuser.setVisibility(View.GONE);
				}
				
				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}

				chatting_frame.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (clickPopListener != null) {
							Rect rect = new Rect();
							v.getDrawingRect(rect);
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							rect.left = location[0];
							rect.top = location[1];
							rect.right += location[0];
							rect.bottom += location[1];
							clickPopListener.onItemLongClickPopListener(message,
									v, rect, TYPE_ARTICLE_L);
						}
						return true;
					}
				});
				// The body is parsed again at tap time. A non-empty artId opens
				// AppTeachDetailActivity with id, type and img; otherwise AppWebViewActivity opens
				// url, which is empty when the key is absent. Any exception, including malformed
				// JSON, is swallowed and the tap does nothing.
				chatting_frame.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							String article_content = message.getContent();
							JSONObject jsonObject = new JSONObject(article_content);
							String artId = jsonObject.optString("artId");
							String userType = jsonObject.optString("userType");
							String url = jsonObject.optString("url");
							String img = jsonObject.optString("img");
							
							if(!TextUtils.isEmpty(artId)){
								Intent intent = new Intent(mContext, AppTeachDetailActivity.class);
								intent.putExtra("img", img);
								intent.putExtra("id", artId);
								intent.putExtra("type", userType);
								mContext.startActivity(intent);
							}else{
								Intent intent = new Intent(mContext, AppWebViewActivity.class);
								intent.putExtra("url", url);
								mContext.startActivity(intent);
							}
							
						} catch (Exception e) {
						}
					}
				});
				photoView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String fromId = (String)photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							ArchivesGroupUpActivity.launch(mContext, fromId, message.getUserType(), fromName,getChildId());
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});   
			}
		}
	}
	
	// 文章聊天右边
	class ViewHolderArticleR {
		public FrameLayout chatting_frame ;
		public LinearLayout chat_article_item ;
		public TextView chatting_article_title ;
		public ImageView chatting_article_iv ;
		public TextView chatting_article_content ;
		public RoundedImageView photoView;
		public TextView timetv;
		public TextView senderuser;
		public ImageView iv_state;
		
		private boolean hasInit;

		public ViewHolderArticleR(View parent) {
			hasInit = false;
			if (parent != null) {
				chatting_frame = (FrameLayout) parent
						.findViewById(R.id.chatting_frame);
				chat_article_item = (LinearLayout) parent.findViewById(R.id.chat_article_item);
				chatting_article_title = (TextView) parent.findViewById(R.id.chatting_article_title);
				chatting_article_iv = (ImageView) parent.findViewById(R.id.chatting_article_iv);
				chatting_article_content = (TextView) parent.findViewById(R.id.chatting_article_content);
				photoView = (RoundedImageView) parent
						.findViewById(R.id.chatting_avatar_iv);
				senderuser = (TextView) parent
						.findViewById(R.id.chatting_user_tv);
				timetv = (TextView) parent.findViewById(R.id.chatting_time_tv);
				iv_state = (ImageView) parent.findViewById(R.id.chatting_state_iv);
				hasInit = true;
			}
		}

		/**
		 * Binds an outgoing article card from the same JSON fields as the left holder and adds the
		 * send-state icon and resend tap.
		 */
		public void setData(final Message message) {
			if (hasInit) {
				String content = message.getContent();
				int isGroup = message.getIsGroup();
				String fromId = message.getFromId();
				String fromName = message.getFromName();
				long createTime = message.getCreateTime();
				int state = message.getState();
				
				if(!TextUtils.isEmpty(content)){
					try {
						JSONObject jsonObject = new JSONObject(content);
						if(jsonObject != null) {
							String a_title = jsonObject.optString("title");
							String a_img = jsonObject.optString("img");
							String a_content = jsonObject.optString("content");
							String url = jsonObject.optString("url");
							
							chatting_article_title.setText(a_title.trim());
							chatting_article_content.setText(a_content);
							ImageLoader.getInstance().displayImage(a_img,
									chatting_article_iv, EyuApplication.displayOptions(true, false));
							
							chat_article_item.setTag(content);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Outgoing cards always show fromId's avatar, whatever the isGroup value.
				ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + fromId, photoView, EyuApplication.defaultOptions());
				photoView.setTag(fromId);
				senderuser.setVisibility(View.GONE);
				
				long differ = message.getDifferTime();
				if (differ < 60 * 1000 && differ > 0) {
					timetv.setVisibility(View.GONE);
				} else {
					timetv.setVisibility(View.VISIBLE);
					timetv.setText(DateUtil.getDateStr(mContext, createTime));
				}

				if(state == 0){
					iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
					iv_state.setVisibility(View.VISIBLE);
					Drawable drawable = iv_state.getDrawable();
					if (drawable != null && drawable instanceof AnimationDrawable) {
						AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
						animationDrawable.start();
					}
				}else if (iv_state != null && state == 2) {
					iv_state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_resending));
					iv_state.setVisibility(View.VISIBLE);
				}else if (iv_state != null) {
					iv_state.setVisibility(View.GONE);
				}

				iv_state.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(message.getState() == 2){
							String msgId = message.getMsgId();
							if(TextUtils.isEmpty(msgId)){
								Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
								return;
							}
							iv_state.setImageDrawable(mContext.getResources().getDrawable(R.anim.sending_load));
							long cmsgId = Long.valueOf(msgId);
							Message msg = message.clone();
							String toId = message.getToId();
							if (toId.equals(EyuPreference.I().getPersonId())) {
								String fromId = message.getFromId();
								String fromName = message.getFromName();
								String toName = message.getToName();
								msg.setToId(fromId);
								msg.setToName(fromName);
								msg.setFromId(toId);
								msg.setFromName(toName);
							}

							UserMsgTask userMsgTask = new UserMsgTask(mContext, msg, cmsgId);
							userMsgTask.postMsg();
						}
					}
				});
				
				chatting_frame.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (clickPopListener != null) {
							Rect rect = new Rect();
							v.getDrawingRect(rect);
							int[] location = new int[2];
							v.getLocationOnScreen(location);
							rect.left = location[0];
							rect.top = location[1];
							rect.right += location[0];
							rect.bottom += location[1];
							clickPopListener.onItemLongClickPopListener(message,
									v, rect, TYPE_ARTICLE_R);
						}
						return true;
					}
				});
				senderuser.setText(fromName);
				
				chatting_frame.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String article_content = message.getContent();
							JSONObject jsonObject = new JSONObject(article_content);
							String artId = jsonObject.optString("artId");
							String userType = jsonObject.optString("userType");
							String url = jsonObject.optString("url");
							String img = jsonObject.optString("img");
							
							if(!TextUtils.isEmpty(artId)){
								Intent intent = new Intent(mContext, AppTeachDetailActivity.class);
								intent.putExtra("id", artId);
								intent.putExtra("type", userType);
								intent.putExtra("img", img);
								mContext.startActivity(intent);
							}else{
								Intent intent = new Intent(mContext, AppWebViewActivity.class);
								intent.putExtra("url", url);
								mContext.startActivity(intent);
							}
							
						} catch (Exception e) {
						}
					}
				});
				
				photoView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String fromId = (String)photoView.getTag();
						String fromName = senderuser.getText().toString();
						if (fromId.equals(EyuPreference.I().getPersonId())) {
							ArchivesGroupUpActivity.launch(mContext, fromId, message.getUserType(), fromName,getChildId()); 
						} else {
							User contact = new User();
							contact.setPersonId(fromId);
							contact.setName(fromName);
							contact.setUserType(message.getUserType());
							Intent intent = new Intent(mContext, OtherUserInfoActivity.class);
							intent.putExtra("user", contact);
							mContext.startActivity(intent);
						}
					}
				});   
			}
		}
	}
	
	/**
	 * Tip rows, used for type code 254 in either direction, show the content as plain text with no
	 * avatar, timestamp or listeners.
	 */
	class ViewHolderTip {
		public TextView chatting_tip;
		private boolean hasInit = false;

		public ViewHolderTip(View parent) {
			if (parent != null) {
				chatting_tip = (TextView) parent
						.findViewById(R.id.chatting_tip);
				hasInit = true;
			}
		}
		public void setData(Message message) {
			if (hasInit) {
				String content = message.getContent();
				chatting_tip.setText(content);
			}
		}
	}
	
	/**
	 * Created without a looper argument, so it handles messages on the looper of the thread that
	 * built the adapter. autoPlayListener forwards to it from wherever SpeechManager calls it, so
	 * animImage is animated only on that thread.
	 */
	private Handler voiceHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PLAYER_STATE_STOP:
				if(animImage != null){
					animImage.stopAnim();
				}
				break;
			default:
				if(animImage != null){
					animImage.startAnim();
				}
				break;
			}
		}
	};
	
	/**
	 * Registered on SpeechManager by the constructor. It only posts PLAYER_STATE_STOP or
	 * PLAYER_STATE_PLAY to voiceHandler and touches no views itself, so whatever animImage holds
	 * at handling time is animated.
	 */
	public AutoPlayListener autoPlayListener = new AutoPlayListener(){
		@Override
		public void stop() {
			android.os.Message message = voiceHandler.obtainMessage(); 
			message.what = PLAYER_STATE_STOP;
			voiceHandler.sendMessage(message); 
		}
		@Override
		public void playing() {
			android.os.Message message = voiceHandler.obtainMessage(); 
			message.what = PLAYER_STATE_PLAY;
			voiceHandler.sendMessage(message); 
		}
	};

	/**
	 * Tap handler for a voice bubble: it starts or stops playback of the path stored in the
	 * bubble's tag and marks received messages as read.
	 */
	private class AnimImageClickListener implements OnClickListener{
		
		private Message message;
		public AnimImageClickListener(Message message){
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			// Seeds animImage on the very first tap. playVoice overwrites it each time it starts a
			// clip.
			if(animImage == null){
				animImage = (AnimImageView) v ;
			}
			
			playVoice((AnimImageView)v, String.valueOf(v.getTag()));
			
			// Every tap on a received voice message, read or not, stores voiceRead = true through
			// insertOrReplaceInTx. The flag is set on the same Message object the list holds, so
			// the refresh in onPostExecute rebinds the row with its unread marker hidden.
			// doInBackground always returns true, so that refresh follows every tap.
			if(message != null){
				int fromOrTo = message.getFromOrTo();
				if(fromOrTo == Constant.MsgWay.RECEIVE){
					new AsyncTask<Message, Integer, Boolean>(){

						@Override
						protected Boolean doInBackground(Message... params) {
							DaoSession daoSession = EyuApplication.I.getDaoSession();
							MessageDao messageDao = daoSession.getMessageDao();
							
							if(params != null && params.length > 0){
								params[0].setVoiceRead(true);
								messageDao.insertOrReplaceInTx(new Message[]{params[0]});
							}
							return true;
						}
						
						@Override
						protected void onPostExecute(Boolean result) {
							if(result){
								notifyDataSetChanged();
							}
						}
						
					}.execute(message);
				}
			}
		}
		
		
	}
	
	/**
	 * Rounds a length in milliseconds to whole seconds for display, clamped to the range 1 to 60.
	 * Anything below 1,000 ms, negatives included, shows 1. Below 60,000 ms the remainder rounds
	 * up only above 500, so 2,500 gives 2, 2,501 gives 3 and 59,600 gives 60. 60,000 and above
	 * show 60.
	 */
	public String getVoicetimeDesc(long timespan){
		String desc = "";
		if(timespan < 1000){
			desc = "1\"";
		}else if(timespan < (60 * 1000)){
			int sec = (int) (timespan / 1000);
			if(timespan % 1000 > 500){
				sec ++;
			}
			desc = sec + "\"";
		}else{
			desc = "60\"";
		}
		
		return desc;
	}
	
	/**
	 * Toggles playback and is synchronized on the adapter. When stopped, the tapped view becomes
	 * animImage and its path starts on SpeechManager, unless the path is null, empty or "null",
	 * which reverts to stopped and shows a toast. When playing, the clip and animImage's animation
	 * are stopped; a tap on the same bubble ends there, while a tap on another bubble waits 200 ms
	 * on the calling thread and calls this method again to start the new clip.
	 */
	private synchronized void playVoice(AnimImageView view, String content){
		// SpeechManager's run state overrides the stored flag, so after a clip ends on its own the
		// next tap starts playback rather than stopping it.
		if(!speech.getAudioTrackRunState()){
			audioplayerState = PLAYER_STATE_STOP ;
		}
		
		if(audioplayerState == PLAYER_STATE_STOP){
			
			audioplayerState = PLAYER_STATE_PLAY ;
			// Set before starting, so voiceHandler animates this bubble when the playing callback
			// comes in.
			animImage = view; 
			String pcmFile = content;
			if (pcmFile != null && !pcmFile.equals("") && !pcmFile.equals("null")) {
				Log.d("read pcm file name:" + pcmFile);
				EyuPreference.I().getInt("streamType", 3);
				speech.startAudioTrack(pcmFile);
			}else{
				audioplayerState = PLAYER_STATE_STOP;
				Toast.makeText(mContext, "正在加载语音，请稍后重试...", Toast.LENGTH_SHORT).show();
			}
			
		}else{
			audioplayerState = PLAYER_STATE_STOP ;
			speech.stopAudioTrack();
			if(animImage != null){
				animImage.stopAnim();
			}
			// animImage still points at the previously playing bubble here, so this comparison
			// chooses between a plain stop and switching clips.
			if(animImage != view){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The recursion goes at most one level deep, because audioplayerState is now
				// stopped and the call takes the starting branch.
				playVoice(view, content);
			}
		}
	}
	
	/**
	 * Returns the person id of the first child parsed from the user object stored under
	 * "eyu.user", or an empty string when that list is null or empty. The stored object must exist
	 * and be a JyUser, because getChilds is called on it without a check.
	 */
	private String getChildId() {
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		String childId = "";
		List<JyUser> jyUsers = JyUserPaserManager.parser(jyUser.getChilds());
		if (jyUsers != null && jyUsers.size() != 0) {
			JyUser childJyUser = jyUsers.get(0);
			childId = childJyUser.getPersonid();
		}
		return childId;
	}
}
