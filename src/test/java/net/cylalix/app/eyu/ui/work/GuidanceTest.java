package net.cylalix.app.eyu.ui.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.whty.apigateway.security.login.MD5Util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.utils.FileUtil;
import standin.StandInServer;

/**
 * Pre-class guidance, its materials and the reminder to those who have not answered,
 * as a student and a teacher reach them from the Work tab, against
 * the server stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuidanceTest extends AppTest {

	/** The texts of the shown text views below root, one a line. */
	static String texts(View root) {
		// Walks the tree depth first in child order, so lines come out in layout order. A TextView
		// that is not shown, itself or through an ancestor, adds nothing, and other views add only
		// through their children. For a layout holding a shown "A" and a GONE "B", the result is
		// "A\n".
		StringBuilder b = new StringBuilder();
		if (root instanceof TextView && root.isShown()) {
			b.append(((TextView) root).getText()).append('\n');
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				b.append(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** A guidance of teacher1 to class C01 with a document and a recording. */
	static String pushGuidance(StandInServer server, String answerType) {
		Map<String, byte[]> materials = new LinkedHashMap<String, byte[]>();
		// The document is the 9-character header plus 12000 NUL characters, each one byte when
		// encoded, so the file is 12009 bytes. This is the length the download test checks, and
		// the list shows it as 12KB.
		materials.put("课件.pdf", ("%PDF-1.4 " + new String(new char[12000])).getBytes());
		// 4096 zero bytes, which the material list shows as 4KB.
		materials.put("朗读.mp3", new byte[4096]);
		// The LinkedHashMap keeps insertion order, which the material list checks rely on:
		// document first, recording second. The returned id is what the tests pass to
		// guidanceAnswers and launchFromMessage.
		return server.pushGuidance("1001", "C01", "第一课 春天", answerType, materials);
	}

	/** Logs in and opens the guidance from the Work tab (a student's first tab), once it has loaded. */
	static WorkGuidanceDetailActivity open(String account) {
		MainActivity main = login(account, "abc123");
		// Only the account name decides the tab: names starting with "student" get index 0, every
		// other account index 1.
		WorkFragment work = HomeworkTest.workTab(main, account.startsWith("student") ? 0 : 1);
		// Each test here that calls open has seeded a single guidance, so row 0 is that guidance.
		WorkGuidanceDetailActivity detail = HomeworkTest.open(work, 0, WorkGuidanceDetailActivity.class);
		// The submitted-count line appears only once the detail has loaded from the server, so
		// waiting on it keeps later clicks from landing on an empty screen.
		waitFor("the guidance", () -> texts(detail.getWindow().getDecorView()).contains("人已提交"));
		return detail;
	}

	static void click(DialogInterface dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		// The condition holds at once, so this wait ends at its first check; it serves only to
		// give the click's follow-up work a turn.
		waitFor("the dialog's action", () -> true);
	}

	@Test
	public void studentAnswersAndTeacherCommentsPraisesAndDeletes() throws Exception {
		String phid = pushGuidance(server, "1");
		WorkGuidanceDetailActivity detail = open("student1");
		View root = detail.getWindow().getDecorView();
		// Two materials were pushed, so the header counts 2; the trailing newline makes the match
		// cover the whole line.
		assertTrue(texts(root).contains("导学素材（2）\n"));
		assertTrue(texts(root).contains("0人已提交"));
		// The header description opens the guidance text in a web page, which receives the pushed
		// title wrapped in a paragraph.
		shown(root, R.id.view_header_desc).performClick();
		WorkGuidanceWebActivity text = next(WorkGuidanceWebActivity.class);
		assertEquals("<p>第一课 春天</p>", shadowOf((WebView) view(text, R.id.guidancewebview)).getLastLoadDataWithBaseURL().data);

		view(detail, R.id.btn_answer).performClick();
		// Send stays disabled while the comment field is empty.
		assertFalse("nothing typed, nothing to send", view(detail, R.id.btn_comment_send).isEnabled());
		((EditText) view(detail, R.id.et_comment)).setText("春天来了，小草发芽了。");
		view(detail, R.id.btn_comment_send).performClick();
		waitFor("the answer listed", () -> texts(root).contains("1人已提交"));
		assertTrue(texts(root).contains("春天来了，小草发芽了。"));
		// After an answer the bottom answer bar is hidden, so a further answer has to go through
		// the continue-upload button.
		assertEquals(View.GONE, view(detail, R.id.layout_bottom).getVisibility());
		shown(root, R.id.btn_continue_upload).performClick();
		((EditText) view(detail, R.id.et_comment)).setText("燕子飞回来了。");
		view(detail, R.id.btn_comment_send).performClick();
		waitFor("the second answer listed", () -> texts(root).contains("燕子飞回来了。"));
		// A second answer by the same student still counts as one person, while the server keeps
		// both answers.
		assertTrue(texts(root).contains("1人已提交"));
		assertEquals(2, server.guidanceAnswers(phid).size());
		assertEquals("3001", server.guidanceAnswers(phid).get(1).get("userId"));
		snap(detail, "guidance-answered");
		detail.finish();

		WorkGuidanceDetailActivity teacher = open("teacher1");
		View list = teacher.getWindow().getDecorView();
		shown(list, R.id.layout_comment_praise).performClick();
		waitFor("the praise", () -> texts(list).contains("王芳 觉得很赞!"));
		shown(list, R.id.layout_comment_num).performClick();
		((EditText) view(teacher, R.id.et_comment)).setText("写得好");
		view(teacher, R.id.btn_comment_send).performClick();
		waitFor("the comment", () -> texts(list).contains("王芳老师点评 ：写得好"));
		List<Map<String, String>> answers = server.guidanceAnswers(phid);
		assertEquals("王芳", answers.get(0).get("praise"));
		assertEquals("写得好", answers.get(0).get("comments"));
		// Index 1, because the guidance's push is the first message in that box. The comment's
		// message comes after it, with category 5 and the comment text.
		JsonObject told = JsonParser.parseString(server.workMessages("2001").get(1)).getAsJsonObject();
		assertEquals("5", told.get("catagoryid").getAsString());
		assertEquals("写得好", told.get("answerdesc").getAsString());
		// deleted on the screen where it was added, then one more to delete after a reload
		shown(list, R.id.tv_content).performClick();
		// Tapping a comment asks for confirmation. The positive button deletes it, and afterwards
		// the server holds an empty comment, not a missing one.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor("the comment deleted", () -> !texts(list).contains("写得好"));
		assertEquals("", server.guidanceAnswers(phid).get(0).get("comments"));
		shown(list, R.id.layout_comment_num).performClick();
		((EditText) view(teacher, R.id.et_comment)).setText("很好");
		view(teacher, R.id.btn_comment_send).performClick();
		waitFor("the second comment", () -> texts(list).contains("王芳老师点评 ：很好"));

		teacher.finish();
		// The fresh screen knows the remaining comment only from the server's data, so this
		// deletion takes the path for comments this screen did not add.
		teacher = open("teacher1");
		View again = teacher.getWindow().getDecorView();
		shown(again, R.id.tv_content).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor("the comment deleted", () -> !texts(again).contains("很好"));
		assertEquals("", server.guidanceAnswers(phid).get(0).get("comments"));
		// Deleting the first answer leaves only the second one, which becomes index 0 on the
		// server.
		shown(again, R.id.tv_delete_answer).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor("the answer deleted", () -> !texts(again).contains("小草发芽了"));
		assertEquals("燕子飞回来了。", server.guidanceAnswers(phid).get(0).get("content"));
		assertEquals(1, server.guidanceAnswers(phid).size());
	}

	@Test
	public void teacherRemindsTheStudentsWhoHaveNotAnswered() {
		String phid = pushGuidance(server, "1");
		WorkGuidanceDetailActivity teacher = open("teacher1");
		shown(teacher.getWindow().getDecorView(), R.id.btn_notify).performClick();
		WorkUncommittedActivity remind = next(WorkUncommittedActivity.class);
		waitFor("who has not answered", () -> texts(view(remind, R.id.layout_unsubmit)).contains("张小明"));
		((EditText) view(remind, R.id.msg_edit)).setText("记得预习第一课");
		view(remind, R.id.sendBtn).performClick();
		// The reminder screen finishes once the send has gone through, which is what the wait
		// watches for.
		waitFor("the reminder sent", remind::isFinishing);
		// Both ids get the reminder as the second message in their box, with category 6 and the
		// guidance id as workid.
		for (String to : new String[] { "3001", "2001" }) {
			// after the message of the guidance's push
			JsonObject msg = JsonParser.parseString(server.workMessages(to).get(1)).getAsJsonObject();
			assertEquals("6", msg.get("catagoryid").getAsString());
			assertEquals(phid, msg.get("workid").getAsString());
			assertEquals("记得预习第一课", msg.get("msgdesc").getAsString());
		}

		// the same guidance opened from a message
		WorkGuidanceDetailActivity.launchFromMessage(teacher, phid);
		WorkGuidanceDetailActivity told = next(WorkGuidanceDetailActivity.class);
		// The message path loads the guidance itself, so the notify button appears only after that
		// load.
		waitFor("the guidance", () -> shown(told.getWindow().getDecorView(), R.id.btn_notify) != null);
		shown(told.getWindow().getDecorView(), R.id.btn_notify).performClick();
		WorkUncommittedActivity again = next(WorkUncommittedActivity.class);
		((EditText) view(again, R.id.msg_edit)).setText("明天交预习");
		view(again, R.id.sendBtn).performClick();
		waitFor("the second reminder sent", again::isFinishing);
		// Index 2 comes after the push and the first reminder. The class id is present even though
		// this screen was opened with the guidance id alone.
		JsonObject msg = JsonParser.parseString(server.workMessages("3001").get(2)).getAsJsonObject();
		assertEquals("C01", msg.get("cid").getAsString());
		assertEquals("明天交预习", msg.get("msgdesc").getAsString());
	}

	@Test
	public void theWorkTabShowsAGuidanceByItsSubjectWithWhoAnswered() {
		pushGuidance(server, "1");
		ListView rows = HomeworkTest.rows(HomeworkTest.workTab(login("teacher1", "abc123"), 1));
		// One pushed guidance gives one row. The row shows the subject, a description ending in
		// the title, and submitted and total counts of 0 and 1.
		waitFor("the guidance", () -> count(rows) == 1);
		View row = row(rows, 0);
		assertEquals("语文", text(row, R.id.guidance_tv));
		assertTrue(text(row, R.id.guidance_desc).endsWith("第一课 春天"));
		assertEquals("已提交0人", text(row, R.id.tv_submit_num));
		assertEquals("共1人", text(row, R.id.tv_max_num));
	}

	@Test
	public void teacherDeletesAGuidanceFromTheWorkTab() {
		String phid = pushGuidance(server, "1");
		MainActivity main = login("teacher1", "abc123");
		ListView rows = HomeworkTest.rows(HomeworkTest.workTab(main, 1));
		waitFor("the guidance", () -> count(rows) == 1);
		row(rows, 0).findViewById(R.id.delete).performClick();
		// The row's delete asks for confirmation before the row goes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the row gone", () -> count(rows) == 0);
		// Opening the deleted id shows the no-longer-exists toast, so the deletion reached the
		// server and not just the list.
		WorkGuidanceDetailActivity.launchFromMessage(main, phid);
		next(WorkGuidanceDetailActivity.class);
		waitFor("the toast", () -> "您要查询的导学已经不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void materialsAreListedDownloadedAndPreviewed() throws Exception {
		String phid = pushGuidance(server, "1");
		WorkGuidanceDetailActivity detail = open("parent1");
		shown(detail.getWindow().getDecorView(), R.id.layout_extra_title).performClick();
		GuidanceExtraListActivity materials = next(GuidanceExtraListActivity.class);
		ListView list = view(materials, R.id.extra_list);
		// populateItems lays out the adapter's rows so their child views exist for texts and
		// getChildAt.
		shadowOf(list).populateItems();
		// From the root view the text is the title, then for each material its name, size and
		// download label, in push order.
		assertEquals("导学素材\n课件.pdf\n12KB\n下载\n朗读.mp3\n4KB\n下载\n", texts(view(materials, R.id.title).getRootView()));

		// the device's download service fetches the file into the public download folder
		list.getChildAt(0).findViewById(R.id.download).performClick();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) materials.getSystemService(Context.DOWNLOAD_SERVICE));
		// The id the app's request got is not known to the test, so it probes ids from 0 up to 100
		// for the first queued request.
		long id = 0;
		while (downloads.getRequest(id) == null && id < 100) {
			id++;
		}
		ShadowRequest request = shadowOf(downloads.getRequest(id));
		File target = new File(request.getDestination().getPath());
		assertEquals("课件.pdf", target.getName());
		// The shadow only records requests, so the test acts as the download service and copies
		// the URI's content into the request's destination.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			target.getParentFile().mkdirs();
			Files.copy(in, target.toPath());
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Marks the request successful, then broadcasts completion with its id; the app's
		// completion toast follows from that broadcast.
		materials.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		waitFor("the download's toast", () -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		// 9 header bytes plus the 12000 NUL bytes from pushGuidance.
		assertEquals(12009, target.length());

		// a document opens its preview page; a recording has none
		shadowOf(list).performItemClick(0);
		// The document's preview is an ACTION_VIEW intent whose URL serves a page that names the
		// file.
		Intent preview = shadowOf(materials).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, preview.getAction());
		try (InputStream in = new URL(preview.getData().toString()).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("课件.pdf"));
		}
		shadowOf(list).performItemClick(1);
		assertEquals("暂无预览", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecordedMaterialIsFetchedAndPlayedOnly() throws Exception {
		Map<String, byte[]> materials = new LinkedHashMap<String, byte[]>();
		materials.put("听写.mp3", new byte[417 * 300]);
		materials.put("儿歌.mp3", new byte[417 * 100]);
		String phid = server.pushGuidance("1001", "C01", "第一课 春天", "1", materials);
		// Every source reports a duration of 7800 ms, which the strip shows as 8s for both
		// recordings.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(7800, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every player the app creates, so the last one can be checked for playback.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
		WorkGuidanceDetailActivity detail = open("student1");
		LinearLayout strip = (LinearLayout) shown(detail.getWindow().getDecorView(), R.id.layout_extra);
		waitFor("the lengths", () -> texts(strip).equals("8s\n8s\n"));
		strip.getChildAt(0).performClick();

		AudioPlayActivity player = next(AudioPlayActivity.class);
		// The audio cache names a file by the MD5 of its source path plus ".mp3". Its length
		// reaching the full recording size marks the download as done.
		File cached = new File(FileUtil.getAudioCacheFilePath(),
				MD5Util.getMD5(player.getIntent().getStringExtra("filePath")) + ".mp3");
		waitFor("the download", () -> cached.length() == 417 * 300);
		// The upload button is hidden because this screen only plays the material.
		assertEquals(View.GONE, view(player, R.id.uploadBtn).getVisibility());
		view(player, R.id.recordBtn).performClick();
		// The newest player is the one the click started.
		assertTrue(players.get(players.size() - 1).isPlaying());
	}

	@Test
	public void aGuidanceThatIsNoMoreIsSaidSo() {
		MainActivity main = login("student1", "abc123");
		// An id the server does not hold gets the same toast as a deleted guidance.
		WorkGuidanceDetailActivity.launchFromMessage(main, "404");
		next(WorkGuidanceDetailActivity.class);
		waitFor("the toast", () -> "您要查询的导学已经不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
