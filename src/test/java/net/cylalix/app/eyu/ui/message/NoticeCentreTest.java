/*
 * Exercises the message tab's summary rows, one per message type, each with an unread mark. Every
 * test logs in, waits for the IM session and then feeds notices in. Notices arrive either as
 * protobuf frames pushed through the server fixture or as content the fixture publishes. The test
 * polls a row by type until its mark shows the expected count. It then opens the row's screen from
 * the intent the click produced and checks the list order, the detail screen each item starts, and
 * the read state. Read state shows as the cleared mark, the stored readTime or the server's view
 * report count. Helpers build UserMsg, SysMsg and ReplyMsg messages whose msgid is a prefix plus
 * the send time, send them as frames, find rows by type and read drawn text.
 */
package net.cylalix.app.eyu.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.ByteString;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.entity.AppResultScore;
import net.cylalix.app.eyu.entity.AppTemplate;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.im.protobuf.Message;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.app.AppClassCreateActivity;
import net.cylalix.app.eyu.ui.app.AppClassDetailActivity;
import net.cylalix.app.eyu.ui.app.AppHomeworkDetailActivity;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.app.ResultDetailActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesImagePraiseActivity;

/**
 * The notice centres of the message tab: notices sent by the server on the IM socket show
 * as one row per kind with an unread count, open their list, are read and open their detail.
 */
public class NoticeCentreTest extends AppTest {

	/** The notice tone: Robolectric's MediaPlayer needs to know the sound. */
	public static void tone() throws Exception {
		// MediaInfo(100, 0) gives every source a 100 ms duration and no preparation delay, so
		// playback of the tone can complete.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@Before
	public void before() throws Exception {
		// Runs before each test because an arriving notice plays the tone.
		tone();
	}

	@Test
	public void aParentReadsScoreClassAndHomeworkNoticesInTheNotificationCentre() {
		MainActivity main = login("parent1", "abc123");
		ListView tab = messageTab(main, server, "2001");
		// the stand-in sends what teachers publish on the portal; one at a time, so that their times differ
		String work = server.publishNotice("2", "1001", "读课文", "C01");
		// Row type 16 gathers the homework, class, school and score notices of a parent. Each wait
		// makes sure one notice has landed before the next is published.
		waitFor("the homework notice", () -> "1".equals(tip(tab, 16)));
		String notice = server.publishNotice("1", "1001", "家长会", "C01");
		waitFor("the class notice", () -> "2".equals(tip(tab, 16)));
		// a school notice reaches a parent as a class notice without id
		im("2001", 4, user("2001", 19, "{\"title\":\"放假\",\"content\":\"周五放假\"}", System.currentTimeMillis()));
		waitFor("the school notice", () -> "3".equals(tip(tab, 16)));
		String sheet = server.publishScores("1001", "C01", "期中", List.of("语文", "数学"), "3001", "92", "3");
		waitFor("four unread notices", () -> "4".equals(tip(tab, 16)));
		// main.tipView is the tab badge and shows the total unread count.
		assertEquals("4", main.tipView.getText().toString());

		NotifyCenterActivity centre = start(NotifyCenterActivity.class, click(tab, rowOf(tab, 16)));
		ListView list = view(centre, R.id.listview);
		waitFor("the notices", () -> list.getAdapter().getCount() == 4);
		// The centre lists newest first: the score sheet, then the school, class and homework
		// notices, the reverse of their arrival.
		assertEquals("期中", text(list, 0, R.id.name));
		assertEquals("综合", text(list, 0, R.id.content)); // two subjects
		// The desc shows 95, the two published scores 92 and 3 added together.
		assertEquals("95", text(list, 0, R.id.desc));
		Intent score = click(list, 0);
		assertClass(ResultDetailActivity.class, score);
		// The score view id is the sheet id, a dash, then the student id 3001.
		assertEquals(sheet + "-3001", ((AppResultScore) score.getSerializableExtra("appResultScore")).getScoreviewid());
		Intent school = click(list, 1);
		assertClass(AppClassDetailActivity.class, school);
		assertEquals("", school.getStringExtra("id"));
		assertTrue(school.getStringExtra("content").contains("放假"));
		assertEquals(notice, click(list, 2).getStringExtra("id"));
		Intent homework = click(list, 3);
		assertClass(AppHomeworkDetailActivity.class, homework);
		assertEquals(work, homework.getStringExtra("id"));
		// Opening all four notices reads them, so the main badge is hidden.
		waitFor("all read", () -> main.tipView.getVisibility() != android.view.View.VISIBLE);

		// The long-click listener is called directly with position 3 and a null view; the delete
		// button sits in the dialog's window.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.del_btn).performClick();
		waitFor("the homework notice deleted", () -> list.getAdapter().getCount() == 3);
		// After the delete, the local table holds no messages of type 7.
		assertEquals(0, stored(7).size());
	}

	@Test
	public void aTeacherReadsSchoolNoticesAndForwardsOneAsAClassNotice() {
		ListView tab = messageTab(login("teacher1", "abc123"), server, "1001");
		// Two school notices are sent with times 1000 and 2000, and the row shows the title of the
		// later one.
		im("1001", 4, user("1001", 19, "{\"title\":\"放假\",\"content\":\"周五放假\",\"sendName\":\"校长\"}", 1000));
		im("1001", 4, user("1001", 19, "{\"title\":\"开会\",\"content\":\"周一开会\",\"sendName\":\"教务处\"}", 2000));
		waitFor("two unread school notices", () -> "2".equals(tip(tab, 19)));
		assertEquals("开会", text(tab, rowOf(tab, 19), R.id.content));

		SchoolNofityListActivity list = start(SchoolNofityListActivity.class, click(tab, rowOf(tab, 19)));
		ListView rows = view(list, R.id.listview);
		waitFor("the notices", () -> rows.getAdapter().getCount() == 2);
		// The list is newest first, so the older notice (time 1000) sits at position 1.
		assertEquals("放假", text(rows, 1, R.id.name));
		assertEquals("校长", text(rows, 1, R.id.desc));
		SchoolNofityActivity notice = start(SchoolNofityActivity.class, click(rows, 1));
		assertEquals("放假", ((TextView) view(notice, R.id.msgTitle)).getText().toString());
		assertEquals("校长", ((TextView) view(notice, R.id.msgSender)).getText().toString());
		assertEquals("周五放假", ((TextView) view(notice, R.id.detail)).getText().toString());
		// Opening one notice leaves the other unread.
		waitFor("one left unread", () -> "1".equals(tip(tab, 19)));

		view(notice, R.id.zfBtn).performClick();
		Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The forward screen receives an AppTemplate under the key of its simple class name; the
		// create screen then fills title and content from it.
		assertEquals("周五放假", ((AppTemplate) forward.getSerializableExtra(AppTemplate.class.getSimpleName())).getContent());
		AppClassCreateActivity create = start(AppClassCreateActivity.class, forward);
		assertEquals("放假", ((TextView) view(create, R.id.et_title)).getText().toString());
		assertEquals("周五放假", ((TextView) view(create, R.id.et_content)).getText().toString());
	}

	@Test
	public void systemNoticesAreListedAndOpened() {
		ListView tab = messageTab(login("teacher1", "abc123"), server, "1001");
		// Frame 16 carries one SysMsg and frame 18 a SysMsgList. All three have type 20 and so
		// count under row 20.
		im("1001", 16, sys("1001", 20, "{\"title\":\"升级\",\"content\":\"今晚升级\"}", 1000));
		// the row shows the newest notice of a batch
		im("1001", 18, Message.SysMsgList.newBuilder().addSysMsg(sys("1001", 20, "{\"title\":\"调查\",\"content\":\"请填写\"}", 3000))
				.addSysMsg(sys("1001", 20, "{\"title\":\"停电\",\"content\":\"周六停电\"}", 2000)).build());
		waitFor("three unread system notices", () -> "3".equals(tip(tab, 20)));
		assertEquals("调查", text(tab, rowOf(tab, 20), R.id.content));

		SystemNofityListActivity list = start(SystemNofityListActivity.class, click(tab, rowOf(tab, 20)));
		ListView rows = view(list, R.id.listview);
		waitFor("the notices", () -> rows.getAdapter().getCount() == 3);
		// The list is newest first, so row 2 is the notice with time 1000, msgid "s1000".
		assertEquals("升级", text(rows, 2, R.id.name));
		// the message tab marked them read: opening one reports it read
		SystemNofityActivity notice = start(SystemNofityActivity.class, click(rows, 2));
		assertEquals("升级", ((TextView) view(notice, R.id.msgTitle)).getText().toString());
		assertEquals("今晚升级", ((TextView) view(notice, R.id.detail)).getText().toString());
		// Only the opened notice, "s1000", is reported; "s2000" stays at zero views.
		waitFor("the report", () -> server.sysMsgViews("s1000") == 1);
		assertEquals(0, server.sysMsgViews("s2000"));
	}

	/** In the background a system notice posts a notification; opened from it, the unread notice is first marked read, then reported read when opened again. */
	@Test
	public void aSystemNoticeInTheBackgroundIsOpenedFromItsNotification() {
		messageTab(login("parent1", "abc123"), server, "2001");
		// An importance of IMPORTANCE_SERVICE, below foreground, makes the app appear to be in the
		// background.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(List.of(process));
		im("2001", 16, sys("2001", 20, "{\"title\":\"升级\",\"content\":\"今晚升级\"}", 1000));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("升级", shadowOf(notification).getContentText());

		// The list is started from the intent saved in the notification's PendingIntent, as
		// tapping it would.
		SystemNofityListActivity list = start(SystemNofityListActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
		ListView rows = view(list, R.id.listview);
		waitFor("the notice listed", () -> rows.getAdapter().getCount() == 1);
		click(rows, 0);
		// stored(20) reads the local copy of the notice, whose readTime is set by the first open.
		waitFor("read", () -> stored(20).get(0).getReadTime() > 0);
		assertEquals(0, server.sysMsgViews("s1000"));
		click(rows, 0);
		waitFor("the report", () -> server.sysMsgViews("s1000") == 1);
	}

	@Test
	public void feedbackRepliesAreListed() {
		ListView tab = messageTab(login("parent1", "abc123"), server, "2001");
		// Frame 15 carries one ReplyMsg and frame 17 a ReplyMsgList; both count under row 22,
		// which shows the later reply.
		im("2001", 15, reply("r1", "已收到您的反馈", 1000));
		im("2001", 17, Message.ReplyMsgList.newBuilder().addReplyMsg(reply("r2", "问题已解决", 2000)).build());
		waitFor("two unread replies", () -> "2".equals(tip(tab, 22)));
		assertEquals("问题已解决", text(tab, rowOf(tab, 22), R.id.content));

		ReplyNofityActivity replies = start(ReplyNofityActivity.class, click(tab, rowOf(tab, 22)));
		ListView rows = view(replies, R.id.listview);
		waitFor("the replies", () -> rows.getAdapter().getCount() == 2);
		assertEquals("已收到您的反馈", text(rows, 0, R.id.chatting_content_itv));
		// The reply row shows a fixed sender label, not the fromID.
		assertEquals("家校帮团队", text(rows, 0, R.id.chatting_user_tv));
		// Visiting the reply list clears the tab's mark to "".
		waitFor("read", () -> "".equals(tip(tab, 22)));
	}

	@Test
	public void activitiesAreListedAndOpenTheirPage() {
		ListView tab = messageTab(login("teacher1", "abc123"), server, "1001");
		// Only the two type-21 messages in this mixed batch count under row 23; the type-20 one
		// goes to the system row.
		im("1001", 18, Message.SysMsgList.newBuilder()
				.addSysMsg(sys("1001", 21, "{\"title\":\"征文\",\"content\":\"来投稿\",\"url\":\"www.act.example/a\"}", 1000))
				.addSysMsg(sys("1001", 21, "{\"title\":\"摄影\",\"content\":\"拍照\",\"url\":\"https://www.act.example/b?x=1\"}", 2000))
				.addSysMsg(sys("1001", 20, "{\"title\":\"升级\",\"content\":\"今晚升级\"}", 3000)).build());
		waitFor("two unread activities", () -> "2".equals(tip(tab, 23)));
		// the summary row takes the time of the activity it shows, not of the system notice
		assertEquals(1000, ((net.cylalix.app.eyu.db.Message) tab.getAdapter().getItem(rowOf(tab, 23))).getCreateTime());

		ExcitingActivityActivity activities = start(ExcitingActivityActivity.class, click(tab, rowOf(tab, 23)));
		ListView rows = view(activities, R.id.exciting_listview);
		waitFor("the activities", () -> rows.getAdapter().getCount() == 2);
		assertEquals("摄影", text(rows, 1, R.id.exciting_item_title));
		Intent page = click(rows, 0);
		assertClass(AppWebViewActivity.class, page);
		assertEquals("http://www.act.example/a?personid=1001", page.getStringExtra("url"));
		assertEquals("https://www.act.example/b?x=1&personid=1001", click(rows, 1).getStringExtra("url"));
		// The item's "more" view opens the same URL as clicking the row.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.exciting_item_more).performClick();
		assertEquals("https://www.act.example/b?x=1&personid=1001",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
		waitFor("read", () -> "".equals(tip(tab, 23)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void interactiveClassRecordsAreListed() throws Exception {
		ListView tab = messageTab(login("parent1", "abc123"), server, "2001");
		// The %s receives the title; bigImage is one comma-separated string that the picture click
		// later splits into a list.
		String record = "{\"typeId\":\"55cc7dd17c1fe57839e201aa\",\"typeName\":\"作业本上\",\"title\":\"%s\",\"personName\":\"王\","
				+ "\"smallImage\":\"http://x/s.jpg\",\"bigImage\":\"http://x/a.jpg,http://x/b.jpg\"}";
		// Type-38 messages are tagged with category "ic", and the row takes its name from the
		// category name.
		im("2001", 4, user("2001", 38, "[" + String.format(record, "口算") + "]", 1000).setCategory("ic").setCategoryname("互动课堂"));
		im("2001", 4, user("2001", 38, "[" + String.format(record, "听写") + "]", 2000).setCategory("ic").setCategoryname("互动课堂"));
		waitFor("two unread records", () -> "2".equals(tip(tab, 38)));
		assertEquals("互动课堂", text(tab, rowOf(tab, 38), R.id.name));

		InteractiveClassActivity records = start(InteractiveClassActivity.class, click(tab, rowOf(tab, 38)));
		assertEquals("互动课堂", ((TextView) view(records, R.id.title)).getText().toString());
		ListView rows = view(records, R.id.listview);
		waitFor("the records", () -> rows.getAdapter().getCount() == 2);
		// snap draws the screen under the test's NATIVE graphics mode and saves it as
		// "interactive_class".
		snap(records, "interactive_class");
		assertEquals("听写", text(rows, 1, R.id.text_title));
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.img_pic).performClick();
		Intent pictures = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertClass(ArchivesImagePraiseActivity.class, pictures);
		// The comma-separated bigImage string arrives split into two URLs.
		assertEquals(List.of("http://x/a.jpg", "http://x/b.jpg"), pictures.getStringArrayListExtra("imgurls"));
	}

	@Test
	public void aTeacherOpensTheSubscriptionAccounts() {
		ListView tab = messageTab(login("teacher1", "abc123"), server, "1001");
		// Type-12 articles from two categories, k1 and k2, both count under row 25, which shows
		// the later title.
		im("1001", 4, user("1001", 12, "[{\"title\":\"备课\"}]", 1000).setCategory("k1").setCategoryname("教研"));
		im("1001", 4, user("1001", 12, "[{\"title\":\"读书\"}]", 2000).setCategory("k2").setCategoryname("书香"));
		waitFor("two unread articles", () -> "2".equals(tip(tab, 25)));
		assertEquals("读书", text(tab, rowOf(tab, 25), R.id.content));

		SubnumberActivity accounts = start(SubnumberActivity.class, click(tab, rowOf(tab, 25)));
		ListView rows = view(accounts, R.id.listview);
		waitFor("the accounts", () -> rows.getAdapter().getCount() == 2);
		// Accounts are listed newest first: k2 at row 0, k1 at row 1. Clicking k1 opens its
		// articles with the ArticleType id.
		assertEquals("书香", text(rows, 0, R.id.name));
		assertEquals("备课", text(rows, 1, R.id.content));
		Intent articles = click(rows, 1);
		assertClass(AppTeachPushActivity.class, articles);
		assertEquals("k1", ((ArticleType) articles.getSerializableExtra("articleType")).getArticleTypeId());
	}

	// ---- helpers ----

	/** Waits for the IM login and returns the list of the message tab. */
	public static ListView messageTab(MainActivity main, standin.StandInServer server, String personid) {
		// The server reports the person online only after the app's IM login. The fragment is
		// found by its simple class name tag.
		waitFor("the IM login", () -> server.isOnline(personid));
		return main.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getSimpleName()).getView()
				.findViewById(R.id.listview);
	}

	/**
	 * Returns the builder so callers can add a category. msgid is "u" plus the time, so two
	 * messages with equal times share an id.
	 */
	public static Message.UserMsg.Builder user(String to, int type, String content, long time) {
		return Message.UserMsg.newBuilder().setMsgid("u" + time).setType(type).setFromID("888888").setRealname("")
				.setToID(to).setSendTime(time).setData(ByteString.copyFromUtf8(content));
	}

	/**
	 * msgid is "s" plus the time; server.sysMsgViews looks a notice up by this id.
	 */
	static Message.SysMsg sys(String to, int type, String content, long time) {
		return Message.SysMsg.newBuilder().setMsgid("s" + time).setType(type).setFromID("888888").setToID(to)
				.setSendTime(time).setData(ByteString.copyFromUtf8(content)).build();
	}

	static Message.ReplyMsg reply(String msgid, String content, long time) {
		return Message.ReplyMsg.newBuilder().setMsgid(msgid).setFromID("888888").setToID("2001").setSendTime(time)
				.setData(ByteString.copyFromUtf8(content)).build();
	}

	/** Sends one IM frame as the server. */
	void im(String to, int frame, com.google.protobuf.MessageLiteOrBuilder m) {
		// Builders are built first. Anything that is neither a Builder nor a MessageLite fails the
		// cast.
		byte[] body = m instanceof com.google.protobuf.MessageLite.Builder
				? ((com.google.protobuf.MessageLite.Builder) m).build().toByteArray()
				: ((com.google.protobuf.MessageLite) m).toByteArray();
		// The frame must be accepted by the server for the test to go on.
		assertTrue(server.sendIm(to, frame, body));
	}

	/** The position of the message-tab row of a kind, -1 when there is none. */
	public static int rowOf(ListView tab, int type) {
		// Returns the first row whose stored message has the given type.
		for (int i = 0; i < tab.getAdapter().getCount(); i++) {
			if (((net.cylalix.app.eyu.db.Message) tab.getAdapter().getItem(i)).getType() == type) {
				return i;
			}
		}
		return -1;
	}

	/** The unread mark of the message-tab row of a kind ("" for none), null when there is no row. */
	public static String tip(ListView tab, int type) {
		int i = rowOf(tab, type);
		// Returning null when there is no row lets waitFor keep polling, since "1".equals(null) is
		// false.
		return i < 0 ? null : text(tab, i, R.id.tip);
	}

	/** The text of a view of a row as the adapter draws it ("" for a hidden view). */
	public static String text(ListView list, int position, int id) {
		TextView v = list.getAdapter().getView(position, null, list).findViewById(id);
		// Reading a hidden view as "" lets callers treat a hidden unread mark as no unread.
		return v.getVisibility() == android.view.View.VISIBLE ? v.getText().toString() : "";
	}

	/** Clicks a row and returns the intent of the screen the app starts. */
	public static Intent click(ListView list, int position) {
		// The returned intent is the next one Robolectric recorded, and it is null when the click
		// started nothing.
		shadowOf(list).performItemClick(position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Queries the app's DAO session for every locally stored message of the type, read or not.
	 */
	static List<net.cylalix.app.eyu.db.Message> stored(int type) {
		return EyuApplication.I.getDaoSession().getMessageDao().queryBuilder()
				.where(net.cylalix.app.eyu.db.MessageDao.Properties.Type.eq(type)).list();
	}
}
