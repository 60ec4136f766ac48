/*
 * Turns push broadcasts that carry a JSON "data" string into local effects: chat and homework
 * messages become system notifications, and a logout push ends the session. onReceive stores the
 * Context in a field, then handleReceive parses the payload and branches on its "type". The
 * message branches build a Message and pass it to playNotification. playNotification runs under a
 * ReentrantLock and asks getContentText, with getKeyValue, for a title and summary. For homework
 * messages it then replaces the title and the target activity using the parsed content. The
 * process, keyguard and top-task helpers read the Context field, so they depend on onReceive
 * having run first.
 */
package net.cylalix.app.eyu.im.receiver;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.AppTeachPush;
import net.cylalix.app.eyu.entity.HomeworkMsgItem;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.service.IMPushService;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.log.LogUtil;
import net.cylalix.app.eyu.manager.AppTeachPushManager;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.work.MessageListActivity;
import net.cylalix.app.eyu.ui.work.WorkDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkGuidanceDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkNotificationDetailActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.TipHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPushMessageBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Action string that onReceive accepts; broadcasts with any other action are ignored.
	 */
	public static final String INTENTFILTER = "net.cylalix.app.eyu.im.PUSH_MESSAGE_RECEIVED";
	/**
	 * Set on every onReceive and read by isBackgroundRunning and isRunningForeground, which take
	 * no Context argument.
	 */
	private Context context;
	/**
	 * Set by the homework branch of playNotification so the later text step adds the sender
	 * prefix, and cleared there after use.
	 */
	private boolean isWorkMsg=false;
	/**
	 * Notification id passed to NotificationManager.notify. It is 541324223 by default and
	 * 541324225 only while a homework message is posted, then reset, so notifications in each of
	 * the two groups replace each other instead of stacking.
	 */
	private int msgID=541324223;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored first so that helpers without a Context parameter can use it.
		this.context = context;
		if (intent.getAction().equals(INTENTFILTER)) {
			// The whole payload arrives as one JSON string in the "data" extra.
			String data = intent.getStringExtra("data");
			handleReceive(context, data);
		}
	}

	/**
	 * Parses the payload and dispatches on "type": 1 builds a chat Message and notifies without
	 * saving it, 3 logs out, and 91 builds a homework Message, saves it and notifies. Other types
	 * are dropped after parsing. Empty data returns at once, and any JSONException, including a
	 * missing "datetime" in type 1, is caught and printed.
	 */
	private void handleReceive(Context context, String data) {
		Log.d("receive push message " + data);
		if (TextUtils.isEmpty(data)) {
			return;
		}
		try {
			JSONObject jobj = new JSONObject(data);
			int type = jobj.optInt("type");
			// The body is normally the "content" object; failing that, the "msg" string has its ["
			// and "] wrapper stripped and the rest is parsed as an object.
			JSONObject jo = jobj.optJSONObject("content");
			if(jo == null){
				String msg = jobj.optString("msg");
				if(!TextUtils.isEmpty(msg)){
					msg = msg.replace("[\"", "").replace("\"]", "");
					jo = new JSONObject(msg);
				}
			}
			// Every branch, logout included, needs a body object; without one the push is ignored.
			if(jo == null){
				return;
			}
			switch (type) {

			case 1:// 单聊消息
			{
				android.util.Log.i("sss", "data..."+"type"+type);
				// The "PushSetUp" preference, true when unset, switches off both chat and homework
				// handling.
				if(EyuPreference.I().getBoolean("PushSetUp", true)){
					Message m = new Message();
					// 类型，默认内容为聊天消息
					int t = jo.optInt("contentType");
					m.setType(t);
					// 0表示单聊
					int k = jo.optInt("messageType");
					m.setIsGroup(k);
					String fromId = jo.optString("fromId");
					String toId = jo.optString("toId");
					String fromName = jo.optString("realname");
					String toName = jo.optString("toRealName");
					String subType = jo.optString("category");
					String subTypeName = jo.optString("categoryname");
					m.setFromId(fromId);
					m.setFromName(fromName);
					m.setToId(toId);
					m.setToName(toName);
					m.setSubType(subType);
					m.setSubTypeName(subTypeName);
					//处理单聊fromname,toname
					if(isChatMsg(t)&&k==0){
						String personid = EyuPreference.I().getPersonId();
						if(toId.equals(personid)){
							m.setFromId(toId);
							m.setFromName(toName);
							m.setToId(fromId);
							m.setToName(fromName);
						}
					}
					
					// A message with no recipient id is dropped without a notification.
					if(TextUtils.isEmpty(m.getToId())){
						return;
					}
					String content = jo.optString("content");
					if (TextUtils.isEmpty(content)) {
						content = jo.toString(); // 如果content为空则为xml消息，传整个json回去
					}
					m.setContent(content);
					
					long cmid = jo.optLong("cmid");
					String msgId = jo.optString("msgId");
					m.setMsgId(msgId);
					
					// getLong throws when "datetime" is missing or not numeric, which aborts the
					// whole push through the catch below.
					m.setCreateTime(jo.getLong("datetime"));

					m.setFromOrTo(Constant.MsgWay.RECEIVE);
					m.setState(1);
					playNotification(context, m, true);
				}
			}
				break;
			case 3:// 退出登录
				// Logout order: close the IM connection, stop the push service, broadcast exit,
				// wipe stored preferences, then ask the system to kill this package's background
				// processes.
				IMConnectorManager.getInstance().quit();
				context.stopService(new Intent(context, IMPushService.class));
				context.sendBroadcast(new Intent("net.cylalix.app.eyu.broadcast.exit"));
				EyuPreference.I().clear();
				ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				mActivityManager.killBackgroundProcesses(context.getPackageName());
				break;
			case 91:
				if(EyuPreference.I().getBoolean("PushSetUp", true)){
					// Homework fields are read from the top-level object; the body only had to
					// exist.
					String msgId = jobj.optString("msgid");
					String fromId = jobj.optString("fromid");
					String fromName = jobj.optString("fromrealname");
					String toId = jobj.optString("toid");
					int userType = jobj.optInt("usertype");
					long sendTime = jobj.optLong("sendtime");
					// Same wrapper stripping as above, but here the stripped text is kept as raw
					// content for Gson in playNotification.
					String msg = jobj.optString("msg").replace("[\"", "").replace("\"]", "");
					
					Message m = new Message();
					m.setMsgId(msgId);
					m.setFromId(fromId);
					m.setFromName(fromName);
					m.setToId(toId);
					m.setUserType(String.valueOf(userType));
					// Storing type 91 as the message type selects the homework branch of
					// playNotification.
					m.setType(type);
					m.setFromOrTo(Constant.MsgWay.RECEIVE);
					m.setContent(msg);
					m.setCreateTime(sendTime);
					m.setState(1);
					m.setReadTime(0L);
					
					MessageDao mdao = EyuApplication.I.getDaoSession().getMessageDao();
					// insertOrReplaceInTx overwrites an existing row with the same key instead of
					// failing on a duplicate.
					mdao.insertOrReplaceInTx(m);
					playNotification(context, m, true);
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arrays.binarySearch requires msgtype to be sorted ascending, which it is. For example, 17 is
	 * found at index 3 and gives true, while 8 yields a negative insertion point and false.
	 */
	private boolean isChatMsg(int type) {
		int[] msgtype=new int[]{0,1,2,17,18,254};
		if(Arrays.binarySearch(msgtype, type)>=0)
			return true;
		return false;
	}

	private Lock writeLock = new ReentrantLock();
	/**
	 * Records whether lock() ran, so unlock() releases only a lock this receiver took.
	 */
	private volatile boolean writeLocked = false;

	private void lock() {
		writeLock.lock();
		writeLocked = true;
	}

	/**
	 * Releases only when writeLocked is set, so an unmatched call does nothing instead of throwing
	 * IllegalMonitorStateException.
	 */
	private void unlock() {
		if (writeLocked) {
			writeLock.unlock();
			writeLocked = false;
		}
	}

	@SuppressWarnings("deprecation")
	public void playNotification(Context context, Message m, boolean notify) {
		android.util.Log.i("test","rev playNotification...."+notify);
		if (m == null) {
			android.util.Log.i("uuu","rev ...-4");
			return;
		}
		android.util.Log.i("uuu","rev ...-3");
		lock();
		android.util.Log.i("uuu","rev ...-2");
		// Sound defaults to on and vibration to off when the preferences are unset.
		boolean isNotifySoundAllow = EyuPreference.I().getBoolean("isNotifySoundAllow", true);
		boolean Shock = EyuPreference.I().getBoolean("isNotifyShakeAllow", false);
		android.util.Log.i("uuu","rev ...-1");
        if (notify) {//新消息
        	android.util.Log.i("uuu","rev ...0");
        	if (isNotifySoundAllow) {
        		TipHelper.play(context);
        	}
			if (Shock) {
				TipHelper.vibrator(context, false);
			}
			android.util.Log.i("uuu","rev ...1");
			// getContentText supplies the default title and summary; the homework branch below may
			// replace the title.
			Map<String, String> tmp_map = getContentText(context,m);
			String contentTitle = tmp_map.get("title");
			String contentText = tmp_map.get("subText");
			String photo  = tmp_map.get("photo");
			
			int notifyType = m.getType();
			String toId = m.getToId();
			String toName=m.getToName();
			int isgroup=m.getIsGroup();
			String usertype=m.getUserType();
			String subtype=m.getSubType();
			String subtypename=m.getSubTypeName();
			
			android.util.Log.i("uuu","rev ...2");
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			Intent intent = new Intent();
		    android.util.Log.i("uuu","rev type..."+notifyType);
			switch (notifyType){
			case 91: //作业消息
				isWorkMsg=true;
				msgID=541324225;
				LogUtil.lsw("IMPushMessageBroadcastReceiver message---->"+m.toString());
				LogUtil.lsw("IMPushMessageBroadcastReceiver message getContent---->"+m.getContent());
				Gson mg = new Gson();
				HomeworkMsgItem hw =mg.fromJson(m.getContent(), HomeworkMsgItem.class);
				// Gson returns null for empty content, which leaves the title from getContentText
				// and an intent with no target component.
				if(hw == null){
					break;
				}
				if("3".equals(hw.getCatagoryid())){     //执行 作业类型
					// Any subtype other than t1, t2 or t3, t4 included, gets the generic
					// work_notify title.
					if("t1".equals(hw.getSubtype())){
						contentTitle=context.getString(R.string.work_picture);
					}else if("t2".equals(hw.getSubtype())){
						contentTitle=context.getString(R.string.work_audio);
					}else if("t3".equals(hw.getSubtype())){
						contentTitle=context.getString(R.string.work_video);
					}else{
						contentTitle=context.getString(R.string.work_notify);
					}
					
					// Only t1 to t3 open WorkDetailActivity with the subtype as HwType, t4 opens
					// the notification detail, and any other subtype keeps the empty intent.
					if("t1".equals(hw.getSubtype()) || "t2".equals(hw.getSubtype()) || "t3".equals(hw.getSubtype())){
						intent = new Intent(context,WorkDetailActivity.class);
						intent.setAction("ACTION_START_FROM_MESSAGE");
						intent.putExtra("HwId", hw.getWorkid());
						intent.putExtra("Cid", hw.getCid());
						intent.putExtra("HwType", hw.getSubtype());
						intent.putExtra("nextActivity", "MainActivity");
					}else if("t4".equals(hw.getSubtype())){
						intent = new Intent(context,WorkNotificationDetailActivity.class);
						intent.setAction("ACTION_START_FROM_MESSAGE");
						intent.putExtra("HwId", hw.getWorkid());
						intent.putExtra("Cid", hw.getCid());
						intent.putExtra("nextActivity","MainActivity");
					}
				}else if("1".equals(hw.getCatagoryid())){     //评阅类型
					contentTitle=context.getString(R.string.work_reviews);
					intent = new Intent(context,MessageListActivity.class);
					intent.putExtra("nextActivity", "MainActivity");
				}else if("2".equals(hw.getCatagoryid())){      //作业类型
					if("t1".equals(hw.getSubtype()) || "t2".equals(hw.getSubtype()) || "t3".equals(hw.getSubtype())){
						intent = new Intent(context,WorkDetailActivity.class);
						intent.setAction("ACTION_START_FROM_MESSAGE");
						intent.putExtra("HwId", hw.getWorkid());
						intent.putExtra("Cid", hw.getCid());
						intent.putExtra("HwType", hw.getSubtype());
						intent.putExtra("nextActivity", "MainActivity");
					}else if("t4".equals(hw.getSubtype())){
						contentTitle=context.getString(R.string.work_caution);
						intent = new Intent(context,WorkNotificationDetailActivity.class);
						intent.setAction("ACTION_START_FROM_MESSAGE");
						intent.putExtra("HwId", hw.getWorkid());
						intent.putExtra("Cid", hw.getCid());
						// Unlike the other branches, this caution notice names MessageListActivity
						// as the next screen.
						intent.putExtra("nextActivity", "MessageListActivity");
					}
				}else if("4".equals(hw.getCatagoryid())){     //指导类型
					contentTitle=context.getString(R.string.guide_publish);
					intent = new Intent(context,WorkGuidanceDetailActivity.class);
					intent.setAction("ACTION_START_FROM_MESSAGE");
					intent.putExtra("Phid", hw.getWorkid());
					intent.putExtra("nextActivity", "MainActivity");
				}else if("5".equals(hw.getCatagoryid())){
					contentTitle=context.getString(R.string.guide_comment);
					intent = new Intent(context,WorkGuidanceDetailActivity.class);
					intent.setAction("ACTION_START_FROM_MESSAGE");
					intent.putExtra("Phid", hw.getWorkid());
					intent.putExtra("nextActivity", "MessageListActivity");
				}else if("6".equals(hw.getCatagoryid())){
					contentTitle=context.getString(R.string.guide_caution);
					intent = new Intent(context,WorkGuidanceDetailActivity.class);
					intent.setAction("ACTION_START_FROM_MESSAGE");
					intent.putExtra("Phid", hw.getWorkid());
					intent.putExtra("nextActivity", "MainActivity");
				}
				break;
			default:
				intent = new Intent(context, MainActivity.class);
				break;
			}
			// Request code 0 with FLAG_UPDATE_CURRENT: when a matching PendingIntent already
			// exists, it is reused and its extras are replaced by this intent's.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);
			if (Shock) {
				builder.setVibrate(TipHelper.pattern);
			}
			//为空值的判断
			if(TextUtils.isEmpty(contentText)){
				// 默认显示应用名称
				contentTitle=context.getString(R.string.app_name);
			}
			
			// Homework text gets the sender prefix, so fromName T and summary Due Friday give
			// T:Due Friday. An empty summary has already swapped the title for the app name above.
			if(isWorkMsg){
				if(TextUtils.isEmpty(contentText)){
					contentText="";
				}else{
					contentText=(m.getFromName())+":"+contentText;
				}
				isWorkMsg=false;
			}else{
				//消息中无回复内容
				if(TextUtils.isEmpty(contentText)){
					contentText="";
				}
			}
			
			builder.setSmallIcon(R.drawable.ic_launcher_small);
			builder.setLargeIcon(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_launcher));
			// The ticker repeats the summary text.
			builder.setTicker(contentText);
			builder.setContentTitle(contentTitle);
			builder.setContentText(contentText);
			Notification notification = builder.build();

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// Posts under the current id, then restores the default id for the next call.
			nm.notify(msgID, notification);
			msgID=541324223;
		}
		
		// Reached for both values of notify, releasing the lock taken above.
		unlock();
	}
	
	/**
	 * 组装通知通知的标题与摘要
	 * @param context
	 * @param message
	 * @return
	 */
	private Map<String,String> getContentText(Context context,Message message){
		// Defaults are the app name as title and empty text and icon name; types not listed below
		// keep them.
		String contentTitle = context.getString(R.string.app_name);
		String contentText = "";
		String phtotoName = "";
		
		int notifyType = message.getType();
		String toName=message.getToName();
		int isgroup=message.getIsGroup();
		String msgcontent=message.getContent();
	    switch (notifyType){
		// For type 0, a group message (isgroup 1) uses toName as the title and fromName:content as
		// the text. A one-to-one message gives toName:content, so toName A with content hi gives
		// A:hi.
		case 0:
			if(isgroup==1){
				contentTitle=toName;
				contentText=(message.getFromName())+":"+msgcontent;
			} else {
				contentText=(message.getToName())+":"+msgcontent;
			}
			break;
		case 1:
			contentText=(message.getToName())+":[语音]";
			break;
		case 2:
			contentText=(message.getToName())+":[图片]";
			break;
		case 17:
			contentText=(message.getToName())+":[文章]";
			break;
		case 18:
			contentText=(isgroup==1?message.getFromName():message.getToName())+":上传文件";
			break;
			
		case 8:
			contentTitle="班级通知";
			// The notice types read one field from JSON content through getKeyValue, so content
			// that is not JSON is shown as it is.
			contentText=getKeyValue(msgcontent,"title");
			phtotoName = "main_class_ico";
			break;
			
		case 22:
			if(HttpActions.IS_DIANDI){
				contentTitle="点滴100团队";
			}else{
				contentTitle="家校帮团队";
			}
			contentText=getKeyValue(msgcontent,"answerdata");
			phtotoName = "main_feedback_ico";
			break;
			
		case 21:
			contentTitle="活动通知";
			contentText=getKeyValue(msgcontent,"title");
			phtotoName = "main_activity_ico";
			break;
			
			
		case 20: //系统通知
			contentTitle="系统通知";
			contentText=getKeyValue(msgcontent,"title");
			phtotoName="main_sys_ico";
			break;
		case 19:
			contentTitle="学校通知";
			contentText=getKeyValue(msgcontent,"title");
			phtotoName="ico_school_notify";
			break;
		case 9:
			contentTitle="成绩通知";
			contentText=getKeyValue(msgcontent,"title");
			phtotoName="main_chengji_ico";
			break;
		case 7:
			contentTitle="作业通知";
			contentText=getKeyValue(msgcontent,"content");
			phtotoName="main_zuoye_ico";
			break;
		case 11:
			contentTitle= message.getSubTypeName();
			// Types 11 and 12 take the title from the sub type name and the text from the first
			// parsed AppTeachPush. The text stays empty when the list is null or empty, or when
			// its first entry is null.
			List<AppTeachPush>  list=AppTeachPushManager.paserAppTeachPushs(msgcontent);
			if(list!=null && list.size()>0){
				AppTeachPush tp=list.get(0);
				if(tp!=null){
					contentText=tp.getTitle();
				}
			}
			phtotoName="main_jzyf_ico";
			break;
		case 12:
			contentTitle= message.getSubTypeName();
			List<AppTeachPush>  listTp=AppTeachPushManager.paserAppTeachPushs(msgcontent);
			if(listTp!=null && listTp.size()>0){
				AppTeachPush tp=listTp.get(0);
				if(tp!=null){
					contentText=tp.getTitle();
				}
			}
			phtotoName="main_jsfz_ico";
			break;
		case 91:
			// playNotification may override this title by category id; msgdesc stays the summary.
			contentTitle=getKeyValue(msgcontent, "catagoryname");
			contentText=getKeyValue(msgcontent, "msgdesc");
			phtotoName="main_feedback_ico";
			break;
	    }
	    
	    // playNotification reads the values back under the keys "title", "subText" and "photo".
	    Map<String, String> map=new HashMap<String, String>();
	    map.put("title", contentTitle);
	    map.put("subText", contentText);
	    map.put("photo", phtotoName);
	    return map;
	}
	
	/**
	 * Returns content unchanged when it is empty or not valid JSON; otherwise it returns the key's
	 * string value, or "" when the key is absent. For example, {"title":"Exam"} with key title
	 * gives Exam, while plain text hello gives hello.
	 */
	private String getKeyValue(String content,String key){
		String ret=content;
		if(!TextUtils.isEmpty(content)){
			try {
				JSONObject jObj=new JSONObject(content);
				if(jObj!=null){
					ret=jObj.optString(key);
					if(TextUtils.isEmpty(ret)){
						ret="";
					}
				}
			} catch (JSONException e) {
				Log.d("消息json异常");
			}
		}
		return ret;
	}

	// 判断是否from background
	private boolean isBackgroundRunning() {
		// Matching is by prefix, so any process whose name begins with this string counts, and the
		// first match decides the result.
		String processName = "net.cylalix.app.eyu";
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (activityManager == null)
			return false;
		// get running application processes
		List<ActivityManager.RunningAppProcessInfo> processList = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : processList) {
			if (process.processName.startsWith(processName)) {
				// Any importance below foreground or visible counts as background.
				boolean isBackground = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
				boolean isLockedState = keyguardManager
						.inKeyguardRestrictedInputMode();
				// A process with background importance still counts as foreground when the top
				// task's activity belongs to this package. Otherwise, background importance or a
				// locked screen gives true. With no matching process the method returns false.
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND && isRunningForeground() ) {
					return false;
				} else if (isBackground || isLockedState) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	// 判断是否在前台
	public boolean isRunningForeground() {
		String packageName = getPackageName(context);
		String topActivityClassName = getTopActivityName(context);
		// Foreground means the class name of the top task's activity starts with this app's
		// package name.
		if (packageName != null && topActivityClassName != null&& topActivityClassName.startsWith(packageName)) {
			System.out.println("---> isRunningForeGround");
			return true;
		} else {
			System.out.println("---> isRunningBackGround");
			return false;
		}
	}

	/**
	 * 获取堆栈中最上面的Activity
	 * 
	 * @param context
	 * @return
	 */
	public String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// Only the first running task is fetched; with no tasks the result is null.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		}
		return topActivityClassName;
	}

	/**
	 * 获取应用包名
	 */
	public String getPackageName(Context context) {
		String packageName = context.getPackageName();
		return packageName;
	}

}
