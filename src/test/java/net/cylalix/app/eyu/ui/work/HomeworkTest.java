package net.cylalix.app.eyu.ui.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.pick.GalleryActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.app.AppChooseMembersActivity;
import net.cylalix.app.eyu.ui.app.PreImageActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.utils.HttpActions;
import standin.StandInServer;

/**
 * Homework: the Work tab of each role, publishing, handing in, comments and
 * praise, confirming a notice, reminders, the homework message box, comment and guidance messages; then the
 * drafts, the choice of classes and the paths where homework is gone or the server is away.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkTest extends AppTest {

	/** The device plays its notification sounds and tells that the app runs in the foreground. */
	@Before
	public void device() {
		// Gives every media source an info, so players the app creates for its notification sounds
		// can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Application app = RuntimeEnvironment.getApplication();
		// Lists this process alone as running, marked foreground, so any check of running
		// processes through ActivityManager finds the app in front.
		RunningAppProcessInfo me = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		me.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(me));
	}

	@Test
	public void teacherPublishesAPictureHomeworkToHisClasses() throws Exception {
		// The pictures must be in the media store before the picker reads it.
		gallery("a.jpg", "b.jpg");
		MainActivity main = login("teacher2", "abc123");
		WorkFragment work = workTab(main, 1);
		View root = work.getView();
		// teacher2 has no homework yet, so the empty text is what appears.
		waitFor("the empty list", () -> shown(root, R.id.tv_empty) != null);
		assertEquals("还没有布置作业", ((TextView) root.findViewById(R.id.tv_empty)).getText().toString());

		HomeworkCreateActivity create = compose(work, 1);
		assertEquals("图片作业", ((TextView) view(create, R.id.title)).getText().toString());
		// The member line fills in asynchronously; a comma shows both classes have arrived.
		waitFor("the classes", () -> ((TextView) view(create, R.id.tv_members)).getText().toString().contains(","));
		assertEquals("一年级1班,二年级1班", ((TextView) view(create, R.id.tv_members)).getText().toString());

		// nothing typed, nothing attached
		view(create, R.id.btn_send).performClick();
		// Sending asks for confirmation first, and the empty-content check comes only after the
		// positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(create.getString(R.string.app_input_content), ShadowToast.getTextOfLatestToast());

		view(create, R.id.btn_camera).performClick();
		// The camera button offers a choice dialog, and its gallery entry leads to the app's
		// picker.
		click(ShadowDialog.getLatestDialog(), "从相册选择");
		pickTwo();
		// The first child of layout_extra holds one view per attachment.
		waitFor("two attachments", () -> ((ViewGroup) ((ViewGroup) view(create, R.id.layout_extra)).getChildAt(0)).getChildCount() == 2);
		EditText content = view(create, R.id.et_content);
		// 301 characters are cut to 300, and the limit toast shows.
		content.setText("画".repeat(301));
		assertEquals(300, content.length());
		assertEquals("长度超过300个字", toast("the limit"));
		content.setText("画一幅春天的画");
		view(create, R.id.btn_send).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the publish", () -> create.isFinishing());
		waitFor("the new homework in the list", () -> count(rows(work)) == 1);
		snap(main, "work_list");
		// hwType t1 corresponds to kind 1, the picture homework chosen in compose.
		JsonObject hw = JsonParser.parseString(server.homework(server.homeworkIds().get(0))).getAsJsonObject();
		assertEquals("t1", hw.get("hwType").getAsString());
		assertEquals("画一幅春天的画", hw.get("content").getAsString());
		assertEquals(2, hw.getAsJsonArray("files").size());
		assertEquals(2, hw.getAsJsonArray("hwClasses").size());
		// The first message in box 2002 is the publish notice: category 3, naming class C02.
		JsonObject told = JsonParser.parseString(server.workMessages("2002").get(0)).getAsJsonObject();
		assertEquals("3", told.get("catagoryid").getAsString());
		assertEquals("C02", told.get("cid").getAsString());
	}

	@Test
	public void studentHandsInPicturesTheTeacherCommentsPraisesAndDeletes() throws Exception {
		gallery("a.jpg", "b.jpg");
		String hw = server.publishHomework("1001", "t1", "拍一张你的书桌", "C01");
		MainActivity main = login("student1", "abc123");
		WorkFragment work = workTab(main, 0);
		WorkDetailActivity detail = open(work, 0, WorkDetailActivity.class);
		assertEquals("图片作业", ((TextView) view(detail, R.id.title)).getText().toString());
		view(detail, R.id.btn_upload).performClick();
		click(ShadowDialog.getLatestDialog(), "从相册选择");
		pickTwo();
		// The pull-to-refresh wrapper holds the real ListView.
		ListView submits = ((ArchivesPullToRefreshAutoLoadListView) view(detail, R.id.list_view)).getRefreshableView();
		// answers counts answer views inside the rows, so two pictures count 2 however the rows
		// group them.
		waitFor("the answers", () -> answers(submits) == 2);
		// Once work is handed in, the upload bar is hidden.
		assertEquals(View.GONE, view(detail, R.id.layout_bottom).getVisibility());
		snap(detail, "work_detail_student");
		// The Work tab row turns to done without being reopened.
		waitFor("the list telling it done", () -> "已完成".equals(((TextView) row(rows(work), 0).findViewById(R.id.not_complete_status)).getText().toString()));
		detail.finish();
		main.finish();

		MainActivity teacher = login("teacher1", "abc123");
		WorkDetailActivity seen = open(workTab(teacher, 1), 0, WorkDetailActivity.class);
		ListView list = ((ArchivesPullToRefreshAutoLoadListView) view(seen, R.id.list_view)).getRefreshableView();
		waitFor("the answers", () -> answers(list) == 2);
		row(list, 0).findViewById(R.id.layout_comment_num).performClick();
		// Opening a comment shows the comment bar with send disabled until something is typed.
		assertEquals(View.VISIBLE, view(seen, R.id.layout_bottom_comment).getVisibility());
		assertTrue(!view(seen, R.id.btn_comment_send).isEnabled());
		((EditText) view(seen, R.id.et_comment)).setText("字很工整");
		view(seen, R.id.btn_comment_send).performClick();
		// Checked first in the server's JSON, then on screen.
		waitFor("the comment", () -> server.homework(hw).contains("字很工整"));
		waitFor("the comment shown", () -> find(row(list, 0), "王芳老师点评 ：字很工整") != null);
		row(list, 0).findViewById(R.id.layout_comment_praise).performClick();
		// A praise records the teacher's name in praisedNames.
		waitFor("the praise", () -> server.homework(hw).contains("\"praisedNames\":[\"王芳\"]"));
		((ViewGroup) row(list, 0).findViewById(R.id.layout_sub_right)).getChildAt(1).findViewById(R.id.tv_delete_answer).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the answer deleted", () -> answers(list) == 1);
		snap(seen, "work_detail_teacher");
		// Tapping the comment text asks whether to delete it.
		find(row(list, 0), "王芳老师点评 ：字很工整").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the comment deleted", () -> find(row(list, 0), "王芳老师点评 ：字很工整") == null);
		// After both deletions the remaining answer has no evaluations but keeps its single
		// praise.
		JsonObject left = JsonParser.parseString(server.homework(hw)).getAsJsonObject().getAsJsonArray("submissions")
				.get(0).getAsJsonObject().getAsJsonArray("answers").get(0).getAsJsonObject();
		assertEquals(0, left.getAsJsonArray("evaluations").size());
		assertEquals(1, left.get("praisedNum").getAsInt());
	}

	@Test
	public void eachRoleSeesItsHomeworkAndOpensTheFittingScreen() {
		// Two homework for C01 and one for C02 by another teacher; parent1 is expected to see only
		// the two for C01.
		String picture = server.publishHomework("1001", "t1", "拍一张你的书桌", "C01");
		String notice = server.publishHomework("1001", "t4", "明天带水彩笔", "C01");
		server.publishHomework("1002", "t1", "二班的作业", "C02");
		MainActivity main = login("parent1", "abc123");
		WorkFragment work = workTab(main, 1);
		ListView list = rows(work);
		waitFor("the child's homework", () -> count(list) == 2);
		// Row 0 is the notice, published after the picture homework, with the unconfirmed status;
		// row 1 is the picture homework, not completed.
		assertEquals("未确认", ((TextView) row(list, 0).findViewById(R.id.complete_status)).getText().toString());
		assertEquals("未完成", ((TextView) row(list, 1).findViewById(R.id.complete_status)).getText().toString());
		// Parents' rows hide the teacher view.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.teacher).getVisibility());
		// Each kind opens its own screen: a notice opens the notification detail, a picture
		// homework the work detail.
		assertEquals("作业通知", ((TextView) view(open(work, 0, WorkNotificationDetailActivity.class), R.id.title)).getText().toString());
		assertEquals("图片作业", ((TextView) view(open(work, 1, WorkDetailActivity.class), R.id.title)).getText().toString());
		main.finish();

		MainActivity teacher = login("teacher1", "abc123");
		WorkFragment mine = workTab(teacher, 1);
		ListView own = rows(mine);
		waitFor("the teacher's homework", () -> count(own) == 2);
		// Deleting row 0 removes the notice on the server and leaves the picture homework.
		row(own, 0).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the notice deleted", () -> count(own) == 1);
		assertEquals(null, server.homework(notice));
		assertNotNull(server.homework(picture));
	}

	@Test
	public void aTeacherOpensHerHomeworkAndNoticeFromAMessage() {
		String picture = server.publishHomework("1001", "t1", "拍一张你的书桌", "C01");
		String notice = server.publishHomework("1001", "t4", "明天带水彩笔", "C01");
		MainActivity main = login("teacher1", "abc123");
		WorkDetailActivity.launchFromMessage(main, picture, "C01", "t1");
		WorkDetailActivity detail = next(WorkDetailActivity.class);
		// The load is checked by reading the private mNewHomeWorkItem field by reflection, so
		// renaming that field breaks this test.
		waitFor("the homework", () -> ReflectionHelpers.getField(detail, "mNewHomeWorkItem") != null);
		WorkNotificationDetailActivity.launchFromMessage(main, notice, "C01");
		WorkNotificationDetailActivity told = next(WorkNotificationDetailActivity.class);
		waitFor("the notice", () -> ReflectionHelpers.getField(told, "mNewHomeWorkItem") != null);
	}

	@Test
	public void parentConfirmsANoticeAndTheTeacherSeesWhoConfirmed() throws Exception {
		// Published to both C01 and C02.
		String hw = server.publishHomework("1002", "t4", "明天带水彩笔", "C01", "C02");
		MainActivity main = login("parent1", "abc123");
		WorkFragment work = workTab(main, 1);
		WorkNotificationDetailActivity notice = open(work, 0, WorkNotificationDetailActivity.class);
		assertEquals("作业通知", ((TextView) view(notice, R.id.title)).getText().toString());
		Button confirm = view(notice, R.id.btn_confirm);
		assertEquals("家长确认", confirm.getText().toString());
		confirm.performClick();
		// Confirming changes the button text and disables the button.
		waitFor("the confirmation", () -> "已确认".equals(confirm.getText().toString()));
		assertTrue(!confirm.isEnabled());
		// The server records exactly one confirming id.
		assertEquals("[\"3001\"]", JsonParser.parseString(server.homework(hw)).getAsJsonObject().get("confirmed").toString());
		waitFor("the list telling it confirmed", () -> "已确认".equals(((TextView) row(rows(work), 0).findViewById(R.id.not_complete_status)).getText().toString()));
		main.finish();

		MainActivity teacher = login("teacher2", "abc123");
		WorkNotificationDetailActivity seen = open(workTab(teacher, 1), 0, WorkNotificationDetailActivity.class);
		// With two classes, the title starts on the all-classes entry.
		assertEquals("全部班级", ((TextView) view(seen, R.id.title)).getText().toString());
		waitFor("who confirmed", () -> find(seen.getWindow().getDecorView(), "张小明") != null);
		assertNotNull(find(seen.getWindow().getDecorView(), "1人已确认"));
		// Only the confirming child is listed, and the other child is not.
		assertEquals(null, find(seen.getWindow().getDecorView(), "刘小红"));
		assertEquals(View.VISIBLE, view(seen, R.id.layout_bottom).getVisibility());
		snap(seen, "work_notice_teacher");
		view(seen, R.id.title).performClick();
		// The title opens a popup of classes; item 2 selects 二年级1班.
		ListView classes = popupList();
		clickItem(classes, 2);
		assertEquals("二年级1班", ((TextView) view(seen, R.id.title)).getText().toString());
		// In that class nobody has confirmed, and the earlier confirmer is no longer shown.
		waitFor("nobody confirmed in that class", () -> find(seen.getWindow().getDecorView(), "0人已确认") != null);
		assertEquals(null, find(seen.getWindow().getDecorView(), "张小明"));
	}

	@Test
	public void teacherRemindsThoseWhoHaveNotHandedIn() {
		String hw = server.publishHomework("1002", "t1", "拍一张你的书桌", "C01", "C02");
		MainActivity teacher = login("teacher2", "abc123");
		WorkDetailActivity detail = open(workTab(teacher, 1), 0, WorkDetailActivity.class);
		// The bottom bar with the remind button appears only after the homework has loaded.
		waitFor("the bottom bar", () -> view(detail, R.id.layout_bottom).getVisibility() == View.VISIBLE);
		view(detail, R.id.btn_uncommit).performClick();
		WorkUncommittedActivity remind = next(WorkUncommittedActivity.class);
		// One student from each of the two classes has not handed in.
		waitFor("those who have not handed in", () -> ((ViewGroup) view(remind, R.id.layout_unsubmit)).getChildCount() == 2);
		assertNotNull(find(view(remind, R.id.layout_unsubmit), "张小明"));
		assertNotNull(find(view(remind, R.id.layout_unsubmit), "刘小红"));
		// The tips button fills in a template that quotes the homework content.
		view(remind, R.id.tips).performClick();
		EditText text = view(remind, R.id.msg_edit);
		assertEquals("\"拍一张你的书桌\" 要记得及时完成哦", text.getText().toString());
		// Empty text is refused with a toast, and nothing is sent.
		text.setText("");
		view(remind, R.id.sendBtn).performClick();
		assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());
		text.setText("今天要交哦");
		view(remind, R.id.sendBtn).performClick();
		waitFor("the reminder sent", () -> remind.isFinishing());
		// Each of the three ids gets exactly one message: category 2, with the kind as subtype,
		// the homework id and the text.
		for (String to : new String[] { "3001", "2001", "3002" }) {
			List<String> got = server.workMessages(to);
			assertEquals(to, 1, got.size());
			JsonObject msg = JsonParser.parseString(got.get(0)).getAsJsonObject();
			assertEquals("2", msg.get("catagoryid").getAsString());
			assertEquals("t1", msg.get("subtype").getAsString());
			assertEquals(hw, msg.get("workid").getAsString());
			assertEquals("今天要交哦", msg.get("msgdesc").getAsString());
		}
	}

	@Test
	public void aReminderTheServerRefusesLeavesTheScreenUsable() {
		MainActivity teacher = login("teacher2", "abc123");
		// a homework deleted meanwhile has nobody left to remind
		WorkUncommittedActivity.launch(teacher, "404", "C01", "t1", "拍一张你的书桌");
		WorkUncommittedActivity remind = next(WorkUncommittedActivity.class);
		view(remind, R.id.tips).performClick();
		Button send = view(remind, R.id.sendBtn);
		send.performClick();
		// The button becoming enabled again marks the end of the refused send; the progress dialog
		// is gone and the screen stays open.
		waitFor("the refusal", send::isEnabled);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(remind.isFinishing());
	}

	@Test
	public void workMessagesFillTheMessageBoxAndOpenWhatTheyAreAbout() throws Exception {
		gallery("a.jpg", "b.jpg");
		String notice = server.publishHomework("1001", "t4", "明天带水彩笔", "C01");
		String picture = server.publishHomework("1001", "t1", "拍一张你的书桌", "C01");
		MainActivity main = online("parent1", "2001");
		// the parent hands in for the child, and the teacher comments on another device
		WorkDetailActivity detail = open(workTab(main, 1), 0, WorkDetailActivity.class);
		view(detail, R.id.btn_upload).performClick();
		click(ShadowDialog.getLatestDialog(), "从相册选择");
		pickTwo();
		// The upload counts as done once the server's JSON holds sid 3001.
		waitFor("the answers", () -> server.homework(picture).contains("\"sid\":\"3001\""));
		server.commentFirstAnswer("1001", picture, "字很工整");
		// The comment made elsewhere arrives as a notification whose intent opens the message box.
		MessageListActivity box = openBox("字很工整");
		ListView list = view(box, R.id.listview);
		waitFor("the message", () -> list.getAdapter().getCount() == 1);
		server.remind("1001", notice, "记得确认");
		// A reminder sent while the box is open is added to it without reopening.
		waitFor("the new message in the open box", () -> list.getAdapter().getCount() == 2);
		snap(box, "work_messages");

		// Row 0 is the reminder on the notice and opens the notice detail.
		clickItem(list, 0);
		WorkNotificationDetailActivity told = next(WorkNotificationDetailActivity.class);
		waitFor("the notice", () -> "家长确认".equals(((Button) view(told, R.id.btn_confirm)).getText().toString()));
		assertEquals(notice, told.getIntent().getStringExtra("HwId"));
		// Row 1, the comment message, previews the first answer's first picture through the
		// download URL with its resource id.
		clickItem(list, 1);
		Intent pic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertClass(PreImageActivity.class, pic);
		String first = JsonParser.parseString(server.homework(picture)).getAsJsonObject().getAsJsonArray("submissions").get(0)
				.getAsJsonObject().getAsJsonArray("answers").get(0).getAsJsonObject().getAsJsonArray("fileResources").get(0)
				.getAsJsonObject().get("resourceId").getAsString();
		assertEquals(HttpActions.HOMEWORK_DOWNLOAD + "?resourceId=" + first,
				((ImagePackage) pic.getSerializableExtra("imagePackage")).getUrls().get(0));

		// rightBtn3 empties the box after its confirmation, then hides because nothing is left.
		view(box, R.id.rightBtn3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		waitFor("the box emptied", () -> list.getAdapter().getCount() == 0);
		assertEquals(View.GONE, view(box, R.id.rightBtn3).getVisibility());
	}

	@Test
	public void commentsOnAGuidanceAnswerComeAsMessagesAlsoWhileAwayAndOpenAsText() {
		String phid = GuidanceTest.pushGuidance(server, "1");
		WorkGuidanceDetailActivity mine = GuidanceTest.open("student1");
		view(mine, R.id.btn_answer).performClick();
		((EditText) view(mine, R.id.et_comment)).setText("春天来了，小草发芽了。");
		view(mine, R.id.btn_comment_send).performClick();
		waitFor("the answer", () -> server.guidanceAnswers(phid).size() == 1);
		mine.finish();
		// the teacher comments in the app while the student is away, then on another device once she is back
		IMConnectorManager.getInstance().quit();
		WorkGuidanceDetailActivity teacher = GuidanceTest.open("teacher1");
		shown(teacher.getWindow().getDecorView(), R.id.layout_comment_num).performClick();
		((EditText) view(teacher, R.id.et_comment)).setText("写得好");
		view(teacher, R.id.btn_comment_send).performClick();
		waitFor("the comment", () -> "写得好".equals(server.guidanceAnswers(phid).get(0).get("comments")));
		teacher.finish();
		IMConnectorManager.getInstance().quit();
		online("student1", "3001");
		// This comment arrives while the student is online, so it raises the notification used
		// below.
		server.commentFirstAnswer("1001", phid, "继续加油");
		// the message opens the guidance, and back from it the box
		start(WorkGuidanceDetailActivity.class, notified("继续加油")).onBackPressed();
		ListView list = view(next(MessageListActivity.class), R.id.listview);
		// Both comments are in the box, including the one made while the student was away.
		waitFor("both messages", () -> list.getAdapter().getCount() == 2);
		// Row 1 opens the comment screen showing the first comment's text.
		clickItem(list, 1);
		assertEquals("写得好", ((TextView) view(next(WorkCommentActivity.class), R.id.tv_content)).getText().toString());
	}

	@Test
	public void aPushedGuidanceIsToldToTheClassAndOpens() {
		online("parent1", "2001");
		String phid = GuidanceTest.pushGuidance(server, "1");
		// The push notification's intent carries the guidance id in the Phid extra.
		WorkGuidanceDetailActivity told = start(WorkGuidanceDetailActivity.class, notified("第一课 春天"));
		assertEquals(phid, told.getIntent().getStringExtra("Phid"));
		waitFor("the guidance", () -> GuidanceTest.texts(told.getWindow().getDecorView()).contains("导学素材（2）"));
	}

	@Test
	public void aDraftIsKeptForItsKindAndOnlyTheChosenClassGetsTheNotice() {
		MainActivity main = login("teacher2", "abc123");
		WorkFragment work = workTab(main, 1);
		// Kind 0 is the notice.
		HomeworkCreateActivity notice = compose(work, 0);
		assertEquals("作业通知", ((TextView) view(notice, R.id.title)).getText().toString());
		waitFor("the classes", () -> ((TextView) view(notice, R.id.tv_members)).getText().toString().contains(","));
		((EditText) view(notice, R.id.et_content)).setText("明天带水彩笔");
		// Going back with text typed asks whether to keep a draft, and the positive button saves
		// it.
		notice.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the draft saved", notice::isFinishing);

		// The audio kind starts empty and leaves at once on back.
		HomeworkCreateActivity audio = compose(work, 2);
		assertEquals("", ((EditText) view(audio, R.id.et_content)).getText().toString());
		audio.onBackPressed();
		assertTrue(audio.isFinishing());

		HomeworkCreateActivity again = compose(work, 0);
		// The notice draft comes back.
		assertEquals("明天带水彩笔", ((EditText) view(again, R.id.et_content)).getText().toString());
		// none chosen: the app asks for the receivers
		view(again, R.id.tv_members).performClick();
		AppChooseMembersActivity none = next(AppChooseMembersActivity.class);
		// Confirming with no class checked returns an empty choice.
		waitFor("the classes to leave", () -> ((ExpandableListView) view(none, R.id.expandlist)).getExpandableListAdapter().getGroupCount() == 2);
		view(none, R.id.rightBtn2).performClick();
		// receiveResult hands the chooser's result to the create screen as returning to it would.
		shadowOf(again).receiveResult(none.getIntent(), shadowOf(none).getResultCode(), shadowOf(none).getResultIntent());
		view(again, R.id.btn_send).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(again.getString(R.string.app_choose_object), toast("no receivers"));
		view(again, R.id.tv_members).performClick();
		AppChooseMembersActivity choose = next(AppChooseMembersActivity.class);
		ExpandableListView classes = view(choose, R.id.expandlist);
		waitFor("the classes to choose", () -> classes.getExpandableListAdapter().getGroupCount() == 2);
		// Checking group 0 selects the first class only.
		classes.getExpandableListAdapter().getGroupView(0, false, null, classes).findViewById(R.id.cb).performClick();
		view(choose, R.id.rightBtn2).performClick();
		shadowOf(again).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("一年级1班", ((TextView) view(again, R.id.tv_members)).getText().toString());
		view(again, R.id.btn_send).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the publish", () -> again.isFinishing());
		JsonObject hw = JsonParser.parseString(server.homework(server.homeworkIds().get(0))).getAsJsonObject();
		assertEquals("t4", hw.get("hwType").getAsString());
		assertEquals("明天带水彩笔", hw.get("content").getAsString());
		assertEquals(1, hw.getAsJsonArray("hwClasses").size());
		assertEquals("C01", hw.getAsJsonArray("hwClasses").get(0).getAsJsonObject().get("cid").getAsString());
		// Publishing cleared the notice draft.
		assertEquals("", ((EditText) view(compose(work, 0), R.id.et_content)).getText().toString());
	}

	@Test
	public void goneHomeworkIsToldAndAFailedConfirmCanBeTriedAgain() throws Exception {
		server.publishHomework("1001", "t4", "明天带水彩笔", "C01");
		String picture = server.publishHomework("1001", "t1", "拍一张你的书桌", "C01");
		String rope = server.publishHomework("1001", "t4", "带跳绳", "C01");
		MainActivity main = online("parent1", "2001");
		// the teacher reminds and then deletes on another device
		server.remind("1001", picture, "今天要交哦");
		// This call only waits until the first message has arrived; the second notification's
		// intent is the one kept.
		notified("今天要交哦");
		server.remind("1001", rope, "记得带跳绳");
		Intent told = notified("记得带跳绳");
		server.deleteHomework(picture);
		server.deleteHomework(rope);
		// The deleted notice's screen reports it gone, and back leads to the message box.
		start(WorkNotificationDetailActivity.class, told).onBackPressed();
		waitFor("the notice gone", () -> "该通知已经被删除".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = view(next(MessageListActivity.class), R.id.listview);
		waitFor("two messages", () -> list.getAdapter().getCount() == 2);
		// Row 1 is the picture homework's reminder, which opens the work detail.
		clickItem(list, 1);
		next(WorkDetailActivity.class);
		waitFor("the homework gone", () -> "该作业已经被删除".equals(ShadowToast.getTextOfLatestToast()));

		WorkNotificationDetailActivity notice = open(workTab(main, 1), 0, WorkNotificationDetailActivity.class);
		Button confirm = view(notice, R.id.btn_confirm);
		// With the server stopped the confirm fails, and the button stays enabled with its
		// original text.
		server.stop();
		confirm.performClick();
		waitFor("the failure", () -> "确认失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(confirm.isEnabled());
		assertEquals("家长确认", confirm.getText().toString());
		// A new server goes back into the shared field, so the server is running again after this
		// test.
		server = StandInServer.start();
	}

	/** The homework list of the Work tab. */
	static ListView rows(WorkFragment work) {
		return ((ArchivesPullToRefreshAutoLoadListView) work.getView().findViewById(R.id.listView1)).getRefreshableView();
	}

	/** Picks the two pictures of the gallery in the app's picker and uploads them. */
	private static void pickTwo() {
		GalleryActivity pick = next(GalleryActivity.class);
		GridView grid = view(pick, R.id.gridGallery);
		waitFor("the pictures", () -> grid.getAdapter().getCount() == 2);
		// Clicks positions 0 and 1, then confirms; the picker finishes once its uploads are done.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		view(pick, R.id.btn_ok).performClick();
		waitFor("the uploads", () -> pick.isFinishing());
	}

	private static void choose(AlertDialog dialog, int item) {
		clickItem(dialog.getListView(), item);
	}

	/** Clicks the button with the text in a dialog. */
	private static void click(Dialog dialog, String text) {
		View b = find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, b);
		b.performClick();
	}

	/** Chooses a kind of homework (0 notice, 1 picture, 2 audio, 3 video) on the Work tab. */
	static HomeworkCreateActivity compose(WorkFragment work, int kind) {
		// rightBtn2 opens the list of kinds, and the kind index picks its entry.
		work.getView().findViewById(R.id.rightBtn2).performClick();
		choose(ShadowAlertDialog.getLatestAlertDialog(), kind);
		return next(HomeworkCreateActivity.class);
	}

	/** Waits for the notification of a homework message whose text holds text; the intent it opens. */
	private static Intent notified(String text) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks under one fixed notification id, so a newer notification posted under it replaces
		// the older one for this check.
		waitFor("the notification", () -> shadowOf(nm).getNotification(541324225) != null
				&& String.valueOf(shadowOf(shadowOf(nm).getNotification(541324225)).getContentText()).contains(text));
		// The saved intent of the content PendingIntent is what tapping the notification would
		// start.
		return shadowOf(shadowOf(nm).getNotification(541324225).contentIntent).getSavedIntent();
	}

	/** Waits for the notification of a homework message and opens what it opens. */
	private static MessageListActivity openBox(String text) {
		return start(MessageListActivity.class, notified(text));
	}

	/** The number of answers the submission list shows. */
	private static int answers(ListView list) {
		int n = 0;
		// Skips header and footer positions. row takes positions counted without headers, hence
		// the subtraction.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			n += ((ViewGroup) row(list, i - list.getHeaderViewsCount()).findViewById(R.id.layout_sub_right)).getChildCount();
		}
		return n;
	}

	/** Clicks a row of the Work tab and runs the screen it opens. */
	static <T extends Activity> T open(WorkFragment work, int item, Class<T> type) {
		ListView list = rows(work);
		// The row must exist before its position, offset by the header count, is clicked.
		waitFor("the homework list", () -> count(list) > item);
		clickItem(list, item + list.getHeaderViewsCount());
		return next(type);
	}

	/** Opens the Work tab of the main screen. */
	static WorkFragment workTab(MainActivity main, int tab) {
		TabHost host = view(main, android.R.id.tabhost);
		host.setCurrentTab(tab);
		// The fragment is looked up by its simple class name as tag, once the tab switch has added
		// it.
		waitFor("the work tab", () -> main.getSupportFragmentManager().findFragmentByTag(WorkFragment.class.getSimpleName()) != null);
		return (WorkFragment) main.getSupportFragmentManager().findFragmentByTag(WorkFragment.class.getSimpleName());
	}

	/** Puts pictures into the device's media store, newest last. */
	private static void gallery(String... names) throws Exception {
		final MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// Names are added in reverse, so the last name is the first row of the cursor.
		for (int i = names.length - 1; i >= 0; i--) {
			File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), names[i]);
			// Each picture is a 40x30 blue JPEG written into the app's files directory.
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.BLUE);
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			cursor.addRow(new Object[] { f.getPath() });
		}
		// The provider answers every query with the same cursor, whatever the Uri or selection,
		// and its other operations change nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursor; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}
}
