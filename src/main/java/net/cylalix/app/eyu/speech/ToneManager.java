/*
 * Alerts the user to incoming messages with a sound, a vibration or a status-bar notification,
 * depending on two stored preferences and on whether the app is judged to be in the background.
 * One shared instance keeps the Context, and each alert method takes a ReentrantLock first and
 * releases it before each of its returns. For a Message, getContentText builds the title and text
 * from the message type and its JSON content, a switch on the same type picks the Activity the
 * notification opens, and the notification is posted under an id that type 91 messages change for
 * one post. Background detection combines process importance, the keyguard state and the class
 * name of the top task's activity.
 */
package net.cylalix.app.eyu.speech;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ToneGenerator;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.entity.AppTeachPush;
import net.cylalix.app.eyu.entity.HomeworkMsgItem;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.LogUtil;
import net.cylalix.app.eyu.manager.AppTeachPushManager;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.app.SynClassActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.message.ExcitingActivityActivity;
import net.cylalix.app.eyu.ui.message.NotifyCenterActivity;
import net.cylalix.app.eyu.ui.message.ReplyNofityActivity;
import net.cylalix.app.eyu.ui.message.SchoolNofityListActivity;
import net.cylalix.app.eyu.ui.message.SubnumberActivity;
import net.cylalix.app.eyu.ui.message.SystemNofityListActivity;
import net.cylalix.app.eyu.ui.work.MessageListActivity;
import net.cylalix.app.eyu.ui.work.WorkDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkGuidanceDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkNotificationDetailActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.TipHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ToneManager {
	/**
	 * Kept for the singleton's lifetime: the Context passed on the first getInstance call is the
	 * one every later call uses.
	 */
	private Context context;
	private static ToneManager INSTANCE = null;
	/**
	 * Only stopTone reads this, and it acts only when the field is non-null.
	 */
	private ToneGenerator toneGenerator;
	/**
	 * Read and written only through isActive and setActive; no alert method consults it.
	 */
	private boolean isActive = false;
	/**
	 * Set by the type 91 branch and read and cleared again when the notification text is built, so
	 * the sender-name prefix applies to one notification only.
	 */
	private boolean isWorkMsg = false;
	/**
	 * Notification id for playNotification(Message). The default equals the fixed id in the String
	 * overload, so those notifications replace one another; type 91 switches it to another id for
	 * a single post, and it is reset right after.
	 */
	private int msgID = 541324223;
	private Lock writeLock = new ReentrantLock();
    /**
     * Records whether this class holds writeLock, so unlock releases only a lock it took;
     * ReentrantLock.unlock on a lock the thread does not hold throws IllegalMonitorStateException.
     */
    private volatile boolean writeLocked = false;
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private ToneManager(Context context) {
		this.context = context;
	}
	 
	/**
	 * Creates the instance lazily on the first call; the context argument of every later call is
	 * ignored.
	 */
	public static ToneManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new ToneManager(context);
		}
		return INSTANCE;
	}
	
	/**
	 * Sound wins over vibration: with both preferences on only the sound plays, vibration is used
	 * only when sound is off, and with both off nothing happens.
	 */
	public void playTone() {
		Log.i("test", "playTone.....");
		lock();
		// Missing preferences default to sound on and vibration off.
		boolean isSoundAllow = EyuPreference.I().getBoolean("isNotifySoundAllow", true);
		boolean isShakeAllow = EyuPreference.I().getBoolean("isNotifyShakeAllow", false);
		if(isSoundAllow) {
			TipHelper.play(this.context);
		} else if(isShakeAllow) {
			TipHelper.vibrator(context, false);
		}
		unlock();
	}
	
	private void lock(){
        writeLock.lock();
        writeLocked = true;
    }
    
    
    private void unlock(){
        if(writeLocked){
            writeLock.unlock();
            writeLocked = false;
        }
    }
	
	/**
	 * Always posts a notification that opens MainActivity, whatever the preferences say; sound and
	 * vibration are attached to the notification itself rather than played directly.
	 */
	public void playNotification(String subText) {
		Log.i("test", "playNotification2.....");
		lock();
		boolean isSoundAllow = EyuPreference.I().getBoolean("isNotifySoundAllow", true);
		boolean isShakeAllow = EyuPreference.I().getBoolean("isNotifyShakeAllow", false);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		Intent intent = new Intent(context, MainActivity.class);
		// SINGLE_TOP lets a MainActivity already on top receive the intent instead of a new
		// instance being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent that already
		// exists is reused and its extras are replaced by this intent's.
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendIntent);
		builder.setAutoCancel(true);
		
		if(isSoundAllow) {
			// Points the notification sound at the raw newmsgtone resource through an
			// android.resource URI built from the package name.
			Uri sound =Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.newmsgtone);  
			builder.setSound(sound); 
		}
		if(isShakeAllow) {
			builder.setVibrate(TipHelper.pattern);
		}
		
		String title = context.getString(R.string.app_name);
		// A null or empty text becomes "", so ticker and content text are never null.
		subText = TextUtils.isEmpty(subText) ? "" : subText;
		builder.setSmallIcon(R.drawable.ic_launcher_small);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		builder.setTicker(subText);
		builder.setContentTitle(title);
		builder.setContentText(subText);
		Notification notification = builder.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Fixed id, so each call replaces the previous notification posted under it, including one
		// posted with the default msgID.
		nm.notify(541324223, notification);
		
		unlock();
	}
	
	/**
	 * 
	 * @param message
	 * @param notify true-可弹出通知栏提示，false-仅提示音/振动
	 */
	public void playNotification(Message message, boolean notify) {
		Log.i("test", "Tone playNotification....." + notify);
		// Returns before taking the lock, so a null message leaves nothing to release.
		if(null == message) {
			return;
		}
		
		lock();
		boolean isSoundAllow = EyuPreference.I().getBoolean("isNotifySoundAllow", true);
		boolean isShakeAllow = EyuPreference.I().getBoolean("isNotifyShakeAllow", false);
		if(notify) {
			// In the foreground an ordinary message gets only sound and vibration, both possible
			// at once, and no notification; type 91 skips this shortcut.
			if (!isBackgroundRunning() && !message.getType().equals(91)) {
				if (isSoundAllow) {
					TipHelper.play(this.context);
				}
				if (isShakeAllow) {
					TipHelper.vibrator(context, false);
				}
				unlock();
				return;
			}
			// Only title and subText are used for the notification; photo is only logged.
			Map<String, String> map = getContentText(message);
			String title = map.get("title");
			String subText = map.get("subText");
			String photo = map.get("photo");
			int type = message.getType();
			String toId = message.getToId();
			String toName = message.getToName();
			int isGroup = message.getIsGroup();
			String userType = message.getUserType();
			String subType = message.getSubType();
			String subTypeName = message.getSubTypeName();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			
			Intent intent = new Intent();
			Log.i("uuu", "type..."+type);
			switch(type){
			case 0:
				intent = new Intent(context, ChatActivity.class);
				intent.putExtra("chatId", toId);
				intent.putExtra("chatName", toName);
				intent.putExtra("isGroup", isGroup);
				// An isGroup value other than 0 or 1 ends the call with no notification and no
				// sound.
				if (isGroup == 1) {
					boolean isOpen = message.getIsOpen();
					intent.putExtra("isOpen", isOpen);
				} else if(isGroup == 0){
					intent.putExtra("chatUserType", userType);
				} else {
					unlock();
					return;
				}
				break;
			// Types 7 and 8 have no break and fall through to the 9/16 branch, so all four open
			// NotifyCenterActivity.
			case 7:
				//作业通知
			case 8:
				//班级通知
				System.out.println("Constant.MsgType.CLASS_NOTIFI-->");
			case 9:
				//成绩通知
			case 16:
				intent = new Intent(context, NotifyCenterActivity.class);
				break;
			case 10:
				intent = new Intent(context,SynClassActivity.class);
				
				break;
			case 11:
			case 12:
				intent = new Intent(context,AppTeachPushActivity.class);
				intent.putExtra("subType", subType);
				intent.putExtra("subTypeName", subTypeName);
				break;
			case 19:
				//学校通知
				intent = new Intent(context, SchoolNofityListActivity.class);
				break;
			case 20:
				//系统通知
				intent = new Intent(context, SystemNofityListActivity.class);
				break;
			case 21:
				//活动通知
				intent = new Intent(context, AppWebViewActivity.class);
				// Content is expected to be JSON with a "url" field; if it does not parse, the raw
				// content is used as the URL.
				String url = message.getContent() == null ? "" : message.getContent();
				if (!TextUtils.isEmpty(url)) {
					try {
						JSONObject jobj = new JSONObject(url);
						if (jobj != null) {
							String murl = jobj.optString("url");
							url = TextUtils.isEmpty(murl) ? "" : murl;
						}
					} catch (JSONException e) {
						net.cylalix.app.eyu.log.Log.d("消息json异常");
					}
				}
				if(!url.startsWith("http://") && !url.startsWith("https://")){
					url = "http://" + url;
				}
				if(url.contains("?")){
					url += "&personid=" + EyuPreference.I().getPersonId();
				}else{
					url += "?personid=" + EyuPreference.I().getPersonId();
				}
				intent.putExtra("url", url);
				break;
			case 22:
				intent = new Intent(context,ReplyNofityActivity.class);
				break;
			case 24:
			case 25:
				//小号
				intent = new Intent(context,SubnumberActivity.class);
				break;
			case 26:
			case 27:
				intent = new Intent(context,ExcitingActivityActivity.class);
				break;
			case 91:
				// Marks the text for a sender-name prefix and moves the post to its own id, so a
				// work notification does not replace the chat and notice notifications posted
				// under the default id.
				isWorkMsg = true;
				msgID = 541324225;
				LogUtil.lsw("tttone message---->"+message.toString());
				LogUtil.lsw("ttttone message getContent---->"+message.getContent());
				Gson mg = new Gson();
				HomeworkMsgItem item = null;
				try {
					item = mg.fromJson(message.getContent(),
							HomeworkMsgItem.class);
				} catch (JsonParseException e) {
					net.cylalix.app.eyu.log.Log.d("消息json异常");
				}
				// Unparseable content or a missing category leaves the title from getContentText
				// and the empty Intent created before the switch.
				if (item == null || item.getCatagoryid() == null) {
					break;
				}
				if (item.getCatagoryid().equals("3")) {//作业
					// Subtypes t1, t2 and t3 pick a picture, audio or video title; any other
					// subtype gets the generic work title.
					if(item.getSubtype().equals("t1")){
						title = context.getString(R.string.work_picture);
					}else if(item.getSubtype().equals("t2")){
						title = context.getString(R.string.work_audio);
					}else if(item.getSubtype().equals("t3")){
						title = context.getString(R.string.work_video);
					}else{
						title = context.getString(R.string.work_notify);
					}
					
					if (item.getSubtype().equals("t1") || item.getSubtype().equals("t2") || item.getSubtype().equals("t3")) {
						intent = new Intent(context, WorkDetailActivity.class);
						intent.setAction("ACTION_START_FROM_MESSAGE");
		    			intent.putExtra("HwId", item.getWorkid());
		    			intent.putExtra("Cid", item.getCid());
		    			intent.putExtra("HwType", item.getSubtype());
		    			intent.putExtra("nextActivity", "MainActivity");
					}else if (item.getSubtype().equals("t4")) {
						intent = new Intent(context, WorkNotificationDetailActivity.class);
		    			intent.setAction("ACTION_START_FROM_MESSAGE");
		    			intent.putExtra("HwId", item.getWorkid());
		    			intent.putExtra("Cid", item.getCid());
		    			intent.putExtra("nextActivity", "MainActivity");
					}
				}else if (item.getCatagoryid().equals("1")) {//评语
					title =  context.getString(R.string.work_reviews);
					intent = new Intent(context, MessageListActivity.class);
	    			intent.putExtra("nextActivity", "MainActivity");
				}else if (item.getCatagoryid().equals("2")) {//注意
					// In category 2 the subtypes t1 to t3 keep the title from getContentText; only
					// t4 sets its own title and returns to MessageListActivity rather than
					// MainActivity.
					if(item.getSubtype().equals("t1") || item.getSubtype().equals("t2") || item.getSubtype().equals("t3")){
						intent = new Intent(context, WorkDetailActivity.class);
						intent.setAction("ACTION_START_FROM_MESSAGE");
		    			intent.putExtra("HwId", item.getWorkid());
		    			intent.putExtra("Cid", item.getCid());
		    			intent.putExtra("HwType", item.getSubtype());
		    			intent.putExtra("nextActivity", "MainActivity");
					}else if (item.getSubtype().equals("t4")) {
						//通知作业
						title = context.getString(R.string.work_caution);
						intent = new Intent(context, WorkNotificationDetailActivity.class);
						intent.setAction("ACTION_START_FROM_MESSAGE");
		    			intent.putExtra("HwId", item.getWorkid());
		    			intent.putExtra("Cid", item.getCid());
		    			intent.putExtra("nextActivity", "MessageListActivity");
					}
				}else if (item.getCatagoryid().equals("4")) {//家长指导:发布
					title = context.getString(R.string.guide_publish);
					intent = new Intent(context, WorkGuidanceDetailActivity.class);
					intent.setAction("ACTION_START_FROM_MESSAGE");
	    			intent.putExtra("Phid", item.getWorkid());
	    			intent.putExtra("nextActivity", "MainActivity");
	    			
				}else if (item.getCatagoryid().equals("5")) {//家长指导:评语
					title = context.getString(R.string.guide_comment);
					intent = new Intent(context, WorkGuidanceDetailActivity.class);
					intent.setAction("ACTION_START_FROM_MESSAGE");
	    			intent.putExtra("Phid", item.getWorkid());
	    			intent.putExtra("nextActivity", "MessageListActivity");
	    			
				}else if (item.getCatagoryid().equals("6")) {//家长指导:注意
					title = context.getString(R.string.guide_caution);
					intent = new Intent(context, WorkGuidanceDetailActivity.class);
					intent.setAction("ACTION_START_FROM_MESSAGE");
	    			intent.putExtra("Phid", item.getWorkid());
	    			intent.putExtra("nextActivity", "MainActivity");
				}
				break;
			// Any other type is treated as a chat message, as in case 0, including the same early
			// return for an unexpected isGroup.
			default:
				intent = new Intent(context, ChatActivity.class);
				intent.putExtra("chatId", toId);
				intent.putExtra("chatName", toName);
				intent.putExtra("isGroup", isGroup);
				if (isGroup == 1) {
					boolean isOpen = message.getIsOpen();
					intent.putExtra("isOpen", isOpen);
				} else if(isGroup == 0){
					intent.putExtra("chatUserType", userType);
				} else {
					unlock();
					return;
				}
			}
			
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendIntent);
			builder.setAutoCancel(true);
			
			// Unlike the String overload, the sound is played at once through TipHelper rather
			// than attached to the notification, while vibration is attached to the notification.
			if(isSoundAllow) {
				TipHelper.play(this.context);
			}
			if(isShakeAllow) {
				builder.setVibrate(TipHelper.pattern);
			}
			
			// An empty title from getContentText or the type branches falls back to the app name.
			title = TextUtils.isEmpty(title) ?  context.getString(R.string.app_name) : title;
			if(isWorkMsg){
				// Work messages show the sender before the text, so a sender "A" with description
				// "d" gives "A:d"; an empty text stays "" with no prefix.
				subText = TextUtils.isEmpty(subText) ? "" : message.getFromName() + ":" + subText;
				isWorkMsg = false;
			}else{
				subText = TextUtils.isEmpty(subText) ? "" : subText;
			}
			net.cylalix.app.eyu.log.Log.i("test", "title:" +title+ "***type:"+type+ "***subText:" +subText+ "***photo:" +photo);
			builder.setSmallIcon(R.drawable.ic_launcher_small);
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
			builder.setTicker(subText);
			builder.setContentTitle(title);
			builder.setContentText(subText);
			Notification notification = builder.build();
			NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			nm.notify(msgID, notification);
			// Restores the default id, so the next non-work notification replaces earlier ones
			// again.
			msgID = 541324223;
		} else {
			// Without a notification both sound and vibration may play, unlike playTone, which
			// picks only one of them.
			if(isSoundAllow) {
				TipHelper.play(this.context);
			}
			if(isShakeAllow) {
				TipHelper.vibrator(context, false);
			}
		}
		
		unlock();
	}
	
	/**
	 * 转换消息内容
	 * @param message
	 * @return 含 title、subText、photo、type 的映射
	 */
	private Map<String, String> getContentText(Message message) {
		String title = context.getString(R.string.app_name);
		String subText = "";
		String photo = "";
		int type = message.getType();
		String content = message.getContent();
		switch(type){
		case 0:
			if (message.getIsGroup() == 1) {
				title = message.getToName();
				subText = message.getFromName() + ":" + content;
			} else {
				subText = message.getToName() + ":" + content;
			}
			break;
		case 1:
			subText = message.getToName() + ":[语音]";
			break;
		case 2:
			subText = message.getToName() + ":[图片]";
			break;
		case 7:
			title = "作业通知";
			subText = getKeyValue(content, "content");
			photo = "main_zuoye_ico";
			break;
		case 8:
			title = "班级通知";
			subText = getKeyValue(content, "title");
			photo = "main_class_ico";
			break;
		case 9:
			title = "成绩通知";
			subText = getKeyValue(content, "title");
			photo = "main_chengji_ico";
			break;
		case 11:
			title = message.getSubTypeName();
			// Only the first parsed entry's title is shown; an empty or null list leaves the text
			// "".
			List<AppTeachPush> listApptp = AppTeachPushManager.paserAppTeachPushs(content);
			if(listApptp != null && listApptp.size() > 0){
				AppTeachPush item = listApptp.get(0);
				if(item != null){
					subText = item.getTitle();
				}
			}
			photo = "main_jzyf_ico";
			break;
		case 12:
			title = message.getSubTypeName();
			List<AppTeachPush> listApptp2 = AppTeachPushManager.paserAppTeachPushs(content);
			if(listApptp2 != null && listApptp2.size() > 0){
				AppTeachPush item = listApptp2.get(0);
				if(item != null){
					subText = item.getTitle();
				}
			}
			photo = "main_jsfz_ico";
			break;
		case 17:
			subText = message.getToName() + ":[文章]";
			break;
		case 18:
			subText = (message.getIsGroup() == 1 ? message.getFromName() : message.getToName()) + ":上传文件";
			break;
		case 19:
			title = "学校通知";
			subText = getKeyValue(content, "title");
			photo = "ico_school_notify";
			break;
		case 20:
			title = "系统通知";
			subText = getKeyValue(content, "title");
			photo = "main_sys_ico";
			break;
		case 21:
			title = "活动通知";
			subText = getKeyValue(content, "title");
			photo = "main_activity_ico";
			break;
		case 22:
			// The feedback title is one of two fixed team names, chosen by HttpActions.IS_DIANDI,
			// and the raw content is the text.
			if(HttpActions.IS_DIANDI){
				title = "点滴100团队";
			}else{
				title = "家校帮团队";
			}
			subText = content;
			photo = "main_feedback_ico";
			break;
		case 91:
			title = getKeyValue(content, "catagoryname");
			subText = getKeyValue(content, "msgdesc");
			photo = "main_feedback_ico";
			break;
		default:
			break;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("subText", subText);
		map.put("photo", photo);
		map.put("type", type+"");
		return map;
	}

	/**
	 * Returns the key's value, or "" when the key is missing or empty; for empty content or
	 * content that is not a JSON object it returns the content unchanged. For example "hello"
	 * fails to parse and comes back as "hello", while a JSON object without the key gives "".
	 */
	private String getKeyValue(String content, String key) {
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject jobj = new JSONObject(content);
				if (jobj != null) {
					String value = jobj.optString(key);
					return TextUtils.isEmpty(value) ? "" : value;
				}
			} catch (JSONException e) {
				net.cylalix.app.eyu.log.Log.d("消息json异常");
			}
		}
		return content;
	}
	
	
	public void stopTone() {
		if (toneGenerator != null) {
			toneGenerator.stopTone();
		}
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	/**
	 * No ActivityManager, or no process whose name starts with the prefix, counts as not in the
	 * background, so playNotification then only plays sound and vibration.
	 */
	private boolean isBackgroundRunning() {
        String processName = "net.cylalix.app.eyu";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (activityManager == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processList) {
            // startsWith also matches this app's secondary processes, whose names are the package
            // name followed by a ':' suffix.
            if (process.processName.startsWith(processName)) {
                // only the first matching process is considered
                boolean isBackground = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();
                // A process ranked IMPORTANCE_BACKGROUND still counts as foreground when the top
                // activity belongs to this package; that check runs before the lock-screen result,
                // so it overrides it.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND && isRunningForeground()) {
                    return false;
                }
                // Background means neither foreground nor visible importance, or the keyguard
                // restricting input, which covers a locked screen while the app is showing.
                return isBackground || isLockedState;
            }
        }
        return false;
    }
	
	/**
	 * Matches by prefix, so a top activity in any subpackage of the Context's package name counts
	 * as this app's.
	 */
	public boolean isRunningForeground(){
        String packageName = getPackageName(context);  
		String topActivityClassName = getTopActivityName(context);
        if(packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {  
		    System.out.println("---> isRunningForeGround");
            return true;  
        }else{  
        	System.out.println("---> isRunningBackGround");
            return false;  
        }  
    }
	
	public String getTopActivityName(Context context){  
        String topActivityClassName=null;  
        ActivityManager activityManager = (ActivityManager)(context.getSystemService(android.content.Context.ACTIVITY_SERVICE));  
        // Asks for at most one task and reads index 0 as the top one. The class name stays null
        // only when the call returns null or an empty list.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
        if(runningTaskInfos != null && !runningTaskInfos.isEmpty()){  
            ComponentName f = runningTaskInfos.get(0).topActivity;
            topActivityClassName=f.getClassName();  
        }  
        return topActivityClassName;  
    } 
	
	/**
	 * Returns the package name of the Context passed in, which need not be the stored one.
	 */
	public String getPackageName(Context context){
        String packageName = context.getPackageName();  
        return packageName;
    }
}
