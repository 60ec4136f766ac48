/*
 * Goes through class notices from both sides, checking the screens and the server's per-parent
 * read state. The teacher path fills the create screen, saves and reloads a template and picks two
 * classes on the member screen. Its result is handed back by hand before sending. Parents reach
 * notices through the list or the notification centre, and the detail screen marks a notice read,
 * plays its voice and opens its pictures. The last tests cover a school notice passed as JSON, an
 * unknown id and the cache left by an earlier online visit.
 */
package net.cylalix.app.eyu.ui.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.entity.AppNotice;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;

/**
 * Class notices: a teacher writes one from a template and sends it; parents list them, read one,
 * play its voice and open its pictures; the school-notice, missing-notice and offline cases.
 */
public class ClassNoticeTest extends NoticeScreens {

	@Test
	public void teacherSendsANoticeFromATemplateAndAParentOpensItFromTheNotificationCentre() {
		MainActivity main = login("teacher2", "abc123");
		clickInTab(main, "DiscoveryFragment", R.id.dis_classes_notify);
		AppClassCreateActivity create = next(AppClassCreateActivity.class);

		// Sending with no title is refused on the device.
		view(create, R.id.rightBtn2).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

		((EditText) view(create, R.id.et_title)).setText("春游通知");
		((EditText) view(create, R.id.et_content)).setText("周五春游，请带午餐。");
		// Saving a template sends title and content; the server keeps it under 1002, teacher2's
		// id.
		view(create, R.id.layout_add_template).performClick();
		waitFor("the template saved", () -> "已存为模板".equals(ShadowToast.getTextOfLatestToast()));
		// Title and content are then emptied so that picking the template must fill them back.
		assertEquals(List.of("春游通知"), server.templates("1002"));

		((EditText) view(create, R.id.et_title)).setText("");
		((EditText) view(create, R.id.et_content)).setText("");
		view(create, R.id.tv_template).performClick();
		waitFor("the templates", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog templates = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the only template, the one just saved.
		shadowOf(templates).clickOnItem(0);
		assertEquals("周五春游，请带午餐。", ((EditText) view(create, R.id.et_content)).getText().toString());

		view(create, R.id.tv_members).performClick();
		AppChooseMembersActivity choose = next(AppChooseMembersActivity.class);
		ExpandableListView classes = view(choose, R.id.expandlist);
		// Two classes must load first.
		waitFor("the classes", () -> classes.getExpandableListAdapter().getGroupCount() == 2);
		// The rows must also be laid out, since the check boxes are found through them.
		waitFor("the class rows", () -> classes.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			((CheckBox) classes.getChildAt(i).findViewById(R.id.cb)).performClick();
		}
		view(choose, R.id.rightBtn2).performClick();
		// Robolectric does not hand results between activities, so the member screen's result is
		// delivered to the create screen here.
		shadowOf(create).receiveResult(choose.getIntent(), Activity.RESULT_OK,
				shadowOf(choose).getResultIntent());
		// The chosen class names are joined with a comma.
		assertEquals("一年级1班,二年级1班", ((TextView) view(create, R.id.tv_members)).getText().toString());

		view(create, R.id.rightBtn2).performClick();
		// The create screen finishes only after the server accepts the notice.
		waitFor("the notice sent", create::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Both parents hold the new notice as unread.
		assertEquals("unread", server.noticeState("春游通知", "2001"));
		assertEquals("unread", server.noticeState("春游通知", "2002"));

		// parent1 was offline: the notice comes at the login
		IMConnectorManager.getInstance().quit();
		// The centre is waited on for person 2001 until it holds one item.
		ListView centre = centre(login("parent1", "abc123"), "2001", 1);
		assertEquals("春游通知", text(row(centre, 0), R.id.name));
		clickItem(centre, 0);
		View detail = next(AppClassDetailActivity.class).getWindow().getDecorView();
		waitFor("the notice", () -> "周五春游，请带午餐。".equals(text(detail, R.id.tv_content)));
		// Opening the notice marks it read for parent1 only.
		assertEquals("read", server.noticeState("春游通知", "2001"));
	}

	@Test
	public void parentListsNoticesReadsOneHearsItsVoiceAndSeesItsPictures() throws Exception {
		MainActivity main = login("parent1", "abc123");
		clickInTab(main, "DiscoveryFragment", R.id.dis_classes_notify);
		AppClassListActivity notices = next(AppClassListActivity.class);
		// parent1 starts with two notices, the newest first.
		ListView list = list(notices, 2);
		assertEquals("家长会通知", text(row(list, 0), R.id.tv_title));
		assertEquals("运动会", text(row(list, 1), R.id.tv_title));

		click(list, 0);
		AppClassDetailActivity detail = next(AppClassDetailActivity.class);
		waitFor("the notice", () -> "家长会通知".equals(text(detail.getWindow().getDecorView(), R.id.tv_theme)));
		assertEquals("本周五下午三点在教室召开家长会。", text(detail.getWindow().getDecorView(), R.id.tv_content));
		assertEquals("王芳", text(detail.getWindow().getDecorView(), R.id.tv_people));
		assertEquals("read", server.noticeState("家长会通知", "2001"));
		LinearLayout voices = view(detail, R.id.layout_voice_extra);
		LinearLayout pictures = view(detail, R.id.layout_pic_extra);
		assertEquals(1, voices.getChildCount());
		assertEquals(2, pictures.getChildCount());

		View voice = voices.getChildAt(0);
		voice.performClick();
		// The unread sound icon hides once the voice is fetched and played.
		waitFor("the voice downloaded", () -> voice.findViewById(R.id.icon_sound_no_read).getVisibility() == View.GONE);
		File[] saved = new File(LocalFileControl.getInstance(detail).getAudioPath()).listFiles();
		assertEquals(1, saved.length);
		// One file of 24000 bytes is saved in the audio folder.
		assertEquals(24000, saved[0].length());

		// Tapping the second picture opens the viewer on it, showing 2/2.
		pictures.getChildAt(1).performClick();
		PreImageActivity image = next(PreImageActivity.class);
		assertEquals(2, ((ViewPager) view(image, R.id.viewpage)).getAdapter().getCount());
		assertEquals("2/2", ((TextView) view(image, R.id.textView1)).getText().toString());

		detail.onBackPressed();
		shadowOf(notices).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		// The notice just read turns grey; the second keeps the unread icon.
		assertEquals(R.drawable.main_class_ico_gray,
				shadowOf(((ImageView) row(list, 0).findViewById(R.id.iv_read)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.main_class_ico,
				shadowOf(((ImageView) row(list, 1).findViewById(R.id.iv_read)).getDrawable()).getCreatedFromResId());
	}

	/** The detail as the notification centre opens it: a school notice has no id of its own. */
	@Test
	public void schoolNoticeSendsItsReceiptAndANoticeNoLongerThereClosesTheScreen() {
		login("parent1", "abc123");
		// An empty id means the notice comes from the JSON in content, whose schoolnotificationid
		// is S7.
		Intent school = new Intent().putExtra("id", "").putExtra("content",
				"{\"schoolnotificationid\":\"S7\",\"title\":\"校运会\",\"senderName\":\"教务处\",\"content\":\"下周一举行校运会。\"}");
		AppClassDetailActivity detail = start(AppClassDetailActivity.class, school);
		assertEquals("学校通知", text(detail.getWindow().getDecorView(), R.id.title));
		assertEquals("教务处", text(detail.getWindow().getDecorView(), R.id.tv_people));
		// Opening it sends a receipt for person 2001.
		waitFor("the receipt", () -> server.receipts("S7").equals(List.of("2001")));

		// An id the server does not know closes the screen with a failure toast.
		AppClassDetailActivity gone = start(AppClassDetailActivity.class, new Intent().putExtra("id", "404"));
		waitFor("the answer", gone::isFinishing);
		assertEquals("查询失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTheServerTheLastListAndNoticeReadAreShownFromTheCache() throws Exception {
		clickInTab(login("parent1", "abc123"), "DiscoveryFragment", R.id.dis_classes_notify);
		AppClassListActivity online = next(AppClassListActivity.class);
		click(list(online, 2), 1);
		AppClassDetailActivity read = next(AppClassDetailActivity.class);
		waitFor("the notice", () -> "运动会".equals(text(read.getWindow().getDecorView(), R.id.tv_theme)));
		read.finish();
		online.finish();

		server.stop();
		AppClassListActivity offline = start(AppClassListActivity.class, new Intent());
		ListView list = ((PullToRefreshAutoLoadListView) view(offline, R.id.listview)).getRefreshableView();
		assertEquals("运动会", text(row(list, 1), R.id.tv_title));
		waitFor("the refresh to fail", () -> "你的网络状况不大好，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The adapter counts header views, so the list's second row sits at headers + 1.
		AppClassDetailActivity cached = start(AppClassDetailActivity.class, new Intent().putExtra("id",
				((AppNotice) list.getAdapter().getItem(list.getHeaderViewsCount() + 1)).getNoticeid()));
		// The content shows at once, from the cache the online read left.
		assertEquals("下周二举行运动会，请穿运动鞋。", text(cached.getWindow().getDecorView(), R.id.tv_content));
		// The server field is given a running server again before the test ends.
		server = standin.StandInServer.start();
	}
}
