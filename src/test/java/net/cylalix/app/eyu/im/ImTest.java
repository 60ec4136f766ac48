/*
 * Drives the whole app under Robolectric against the inherited server, which answers the IM
 * connection and the push channel. The tests check what happens with no screen in front: the IM
 * login message, offline delivery, forced logouts on either channel, notifications, restarts of
 * IMPushService and the alert counter kept for each user. Most tests call online with an account
 * and a person id, then poll with waitFor, because frames are handled on other threads.
 * Push-channel frames reach the app only after pushService has built the service from the intent
 * the app started. The text and alert helpers draw their ids from the shared seq counter.
 */
package net.cylalix.app.eyu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.ByteString;


import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.im.protobuf.Message;
import net.cylalix.app.eyu.im.service.IMPushService;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.GuideActivity;
import net.cylalix.app.eyu.ui.LaunchActivity;
import net.cylalix.app.eyu.ui.LoginActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.message.NoticeCentreTest;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.ui.work.WorkDetailActivity;

/**
 * The IM connection, the push channel and what runs without a screen: login, offline
 * messages, forced logouts, notifications, the restart after boot, the unread alert counter.
 */
public class ImTest extends AppTest {

	/**
	 * Shared by text and alert and never reset, so message ids and cmids stay distinct across all
	 * tests in one JVM.
	 */
	private static long seq = 5000;

	/**
	 * Every data source gets an empty MediaInfo, so the tones the app plays can be prepared under
	 * the shadow player.
	 */
	@Before
	public void host() throws Exception {
		// the host plays no media it has no description of
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Runs the push service the app started, as the host would. */
	ServiceController<IMPushService> pushService() {
		// Robolectric does not run started services by itself. The loop drains the queue of
		// started services, keeps the last IMPushService intent, and the service is then built
		// from it and given onCreate and onStartCommand with flags 0 and start id 1.
		Intent[] started = new Intent[1];
		waitFor("the push service started", () -> {
			for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
				started[0] = IMPushService.class.getName().equals(i.getComponent().getClassName()) ? i : started[0];
			}
			return started[0] != null;
		});
		ServiceController<IMPushService> service = Robolectric.buildService(IMPushService.class, started[0]);
		service.create().startCommand(0, 1);
		// the push socket is authorised when the stand-in can push to it (the app ignores a heartbeat echo)
		waitFor("the push channel", () -> server.push(EyuPreference.I().getPersonId(), "{\"type\":-2}"));
		return service;
	}

	/**
	 * Builds one serialized one-to-one text UserMsg (isGroup 0) whose msgid is "S" plus the next
	 * seq and whose cmid is that same seq.
	 */
	static byte[] text(String from, String fromName, String to, String toName, String text) {
		seq++;
		return Message.UserMsg.newBuilder().setType(0).setIsGroup(0).setFromID(from).setRealname(fromName).setToID(to)
				.setToRealName(toName).setUsertype("1").setMsgid("S" + seq).setSendTime(System.currentTimeMillis())
				.setCmid(seq).setData(ByteString.copyFromUtf8(text)).build().toByteArray();
	}

	@Test
	public void theImLoginSendsTheTeachersSubjectsAndAMessageKeptOfflineArrivesOnLogin() throws Exception {
		MainActivity main = online("teacher1", "1001");
		// imLogin gives back the Login message the app sent for 1001. Its subject field is JSON
		// text, so the subject is checked by substring.
		Message.Login sent = server.imLogin("1001");
		assertEquals("teacher1", sent.getUsername());
		assertTrue(sent.getSubject(), sent.getSubject().contains("\"subjectId\":\"1\""));
		assertEquals(1, sent.getMaster());

		// teacher1 answers 李明, who is not online: the stand-in keeps the answer
		server.sendIm("1001", 4, text("1002", "李明", "1001", "王芳", "明天开会"));
		ListView list = view(main, R.id.listview);
		waitFor("the row", () -> list.getAdapter().getCount() == 1);
		clickItem(list, 0);
		ChatActivity chat = next(ChatActivity.class);
		((EditText) view(chat, R.id.msg_edit)).setText("收到");
		view(chat, R.id.sendBtn).performClick();
		// The answer goes from 1001 to 1002, and 1002 has no connection, so the server must hold
		// exactly one offline message for 1002.
		waitFor("kept for 李明", () -> server.offlineMessages("1002").size() == 1);

		// 李明 logs in on this phone: the answer comes with his offline messages and is acknowledged
		IMConnectorManager.getInstance().quit();
		MainActivity his = online("teacher2", "1002");
		ListView hisList = view(his, R.id.listview);
		// The row has to appear and the server's offline list for 1002 has to empty; both are
		// checked in one condition.
		waitFor("王芳's row", () -> hisList.getAdapter().getCount() == 1 && server.offlineMessages("1002").isEmpty());
		android.view.View row = hisList.getAdapter().getView(0, null, hisList);
		assertEquals("王芳", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("收到", ((TextView) row.findViewById(R.id.content)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.tip)).getText().toString());
	}

	@Test
	public void aForcedLogoutOnTheImConnectionSendsTheUserToLogin() {
		online("teacher1", "1001");
		// Drains the queue of started activities, so that next below sees only what the logout
		// frame starts.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		// A kind-6 Response with code 1 and inner type 126 is what this test sends as the forced
		// logout.
		server.sendIm("1001", 6, Message.Response.newBuilder().setCode(1).setType(126).setMsg("logout").build()
				.toByteArray());
		Intent login = next(LoginActivity.class).getIntent();
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(EyuPreference.I().getBoolean("ifhaslogin", true));
		// The chat notification in the push-channel test uses this same id.
		Notification n = notifications().getNotification(541324223);
		assertEquals("您的帐号已在其他设备登陆，当前设备离线", n.extras.getString(Notification.EXTRA_TEXT));
		waitFor("off line", () -> !server.isOnline("1001"));
		// Besides returning to login, the app must stop IMPushService.
		assertEquals(IMPushService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void thePushChannelShowsANotificationForAChatMessage() throws Exception {
		online("teacher1", "1001");
		pushService();
		assertEquals(0, notifications().size());
		server.push("1001", "{\"type\":1,\"content\":{\"contentType\":0,\"messageType\":0,\"fromId\":\"1002\","
				+ "\"toId\":\"1001\",\"realname\":\"李明\",\"toRealName\":\"王芳\",\"content\":\"明天开会\","
				+ "\"cmid\":1,\"msgId\":\"P1\",\"datetime\":" + System.currentTimeMillis() + "}}");
		waitFor("the notification", () -> notifications().size() == 1);
		Notification n = notifications().getNotification(541324223);
		assertEquals("家校帮", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("李明:明天开会", n.extras.getString(Notification.EXTRA_TEXT));
		// A chat notification from the push channel opens MainActivity. The same kind of message
		// from the IM connection while locked opens ChatActivity for the sender (see below).
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// a homework message: stored, and its notification opens the homework
		server.push("1001", "{\"type\":91,\"msgid\":\"W1\",\"fromid\":\"1002\",\"fromrealname\":\"李明\",\"toid\":\"1001\","
				+ "\"usertype\":1,\"sendtime\":1,\"msg\":\"[\\\"{\\\"catagoryid\\\":\\\"3\\\",\\\"catagoryname\\\":\\\"作业\\\","
				+ "\\\"subtype\\\":\\\"t1\\\",\\\"workid\\\":\\\"H9\\\",\\\"cid\\\":\\\"C01\\\",\\\"msgdesc\\\":\\\"交作文\\\"}\\\"]\"}");
		// The count rises to 2 only because the homework notification uses a different id
		// (541324225) and so does not replace the chat one.
		waitFor("the homework notification", () -> notifications().size() == 2);
		Notification work = notifications().getNotification(541324225);
		assertEquals("图片作业", work.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("李明:交作文", work.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(work.contentIntent).getSavedIntent();
		assertEquals(WorkDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("H9", open.getStringExtra("HwId"));
		assertEquals(1, EyuApplication.I.getDaoSession().getMessageDao().queryBuilder()
				.where(MessageDao.Properties.Type.eq(91)).count());
	}

	@Test
	public void aChatMessageOnTheImConnectionWhileThePhoneIsLockedShowsANotification() {
		online("teacher1", "1001");
		// open: a tone only
		server.sendIm("1001", 4, text("1002", "李明", "1001", "王芳", "在吗"));
		// With the screen unlocked the first message is stored and no notification is posted.
		waitFor("stored", () -> EyuApplication.I.getDaoSession().getMessageDao().count() == 1);
		assertEquals(0, notifications().size());
		// Restricted input mode makes the KeyguardManager report the phone as locked.
		shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		server.sendIm("1001", 4, text("1002", "李明", "1001", "王芳", "明天开会"));
		// The text is checked as well as the count, so the match is the notification for the
		// second message.
		waitFor("the notification", () -> notifications().size() == 1 && "李明:明天开会"
				.equals(notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
		Notification n = notifications().getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1002", open.getStringExtra("chatId"));
	}

	@Test
	public void anActivityNoticeWhileThePhoneIsLockedOpensItsHttpsPage() {
		online("parent1", "2001");
		shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		// A kind-21 user message from the NoticeCentreTest helper carries a title and an https
		// url.
		server.sendIm("2001", 4, NoticeCentreTest.user("2001", 21, "{\"title\":\"读书节\",\"url\":\"https://www.act.example/q\"}",
				1000).build().toByteArray());
		waitFor("the notification", () -> notifications().size() == 1);
		Intent open = shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
		// The notification's url is the notice url with the personid query parameter added.
		assertEquals("https://www.act.example/q?personid=2001", open.getStringExtra("url"));
	}

	@Test
	public void aForcedLogoutOnThePushChannelEndsTheSession() {
		MainActivity main = online("teacher1", "1001");
		// Opening UserInfoActivity puts a second screen on top of main, so the check below covers
		// more than one screen.
		clickInTab(main, "MeFragment", R.id.settings_user);
		UserInfoActivity info = next(UserInfoActivity.class);
		ServiceController<IMPushService> service = pushService();
		server.push("1001", "{\"type\":3,\"content\":{}}");
		waitFor("the IM connection closed", () -> !server.isOnline("1001"));
		// every screen closes
		waitFor("the screens closed", () -> main.isFinishing() && info.isFinishing());
		assertEquals(IMPushService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// Logout clears the person id to "" and sets the logged-in flag to false. The asserted
		// default of false would also pass if the flag were removed.
		assertEquals("", EyuPreference.I().getPersonId());
		assertFalse(EyuPreference.I().getBoolean("ifhaslogin", false));
		// the next start goes through the guide to the login
		start(LaunchActivity.class, new Intent());
		assertNotNull(next(GuideActivity.class));
		// The test built this service itself, so the test destroys it.
		service.destroy();
	}

	/** Whether the app asked for the push service since the last look. */
	static boolean pushServiceStarted() {
		// Idling first lets queued broadcasts and their handlers run. Draining the queue makes
		// each call report only the starts made since the previous call.
		shadowOf(Looper.getMainLooper()).idle();
		boolean started = false;
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			started |= IMPushService.class.getName().equals(i.getComponent().getClassName());
		}
		return started;
	}

	@Test
	public void afterBootThePushServiceStartsForALoggedInUserOnly() {
		online("teacher1", "1001");
		ServiceController<IMPushService> service = pushService();
		// a service the system ends asks to be started again
		service.destroy();
		assertTrue(pushServiceStarted());

		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// ifhaslogin is still true from online, so the boot broadcast must start the service.
		assertTrue(pushServiceStarted());

		EyuPreference.I().putBoolean("ifhaslogin", false);
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertFalse(pushServiceStarted());
	}

	/**
	 * Builds a serialized AlertMsg with the given count and type and the id "A" plus the next seq.
	 */
	static byte[] alert(int count, int type) {
		return Message.AlertMsg.newBuilder().setMsgCount(count).setType(type).setMsgId("A" + (++seq)).build()
				.toByteArray();
	}

	@Test
	public void newCommentAlertsAddUpForTheUserLoggedIn() {
		online("teacher1", "1001");
		server.sendIm("1001", 99, alert(2, 2));
		server.sendIm("1001", 99, alert(3, 1));
		// Alerts of both types add to one counter stored under alertMsg plus the person id: 2 + 3
		// gives alertMsg1001 = 5.
		waitFor("five", () -> EyuPreference.I().getInt("alertMsg1001", 0) == 5);

		IMConnectorManager.getInstance().quit();
		online("parent1", "2001");
		server.sendIm("2001", 99, alert(1, 2));
		waitFor("one for the parent", () -> EyuPreference.I().getInt("alertMsg2001", 0) == 1);
		// The parent's alert goes to alertMsg2001 and leaves the teacher's 5 untouched.
		assertEquals(5, EyuPreference.I().getInt("alertMsg1001", 0));
	}
}
