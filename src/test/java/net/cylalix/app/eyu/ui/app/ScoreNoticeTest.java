/*
 * Drives the score-notice screens end to end through the helpers inherited from NoticeScreens:
 * list() waits for a screen's rows, and click() taps a row after the header views. The parent
 * tests open the score list from the Discover tab and check its rows and the detail's subject
 * scores. They also check that a row's icon turns from the UNREAD to the READ colour once the
 * detail's result is handed back. A score sheet published on the server reaches the parent through
 * the notification centre. The teacher tests check the web-page detail of a class sheet, and the
 * upgrade offer that an account without a portal space must accept before the sheets load.
 */
package net.cylalix.app.eyu.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;

/** Score notices: a parent's list and detail, a teacher's list per class and detail. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreNoticeTest extends NoticeScreens {

	/** The colours of the placeholder icons main_chengji_ico and main_chengji_ico_gray. */
	static final int UNREAD = 0xfff09030, READ = 0xffb0b0b0;

	/** The colour of a row's icon once the image loader has drawn it. */
	static int icon(View row) {
		// The image loader draws the icon asynchronously; until it does, the drawable is not a
		// BitmapDrawable and the cast below would throw, so the wait comes first.
		ImageView photo = row.findViewById(R.id.photo);
		waitFor("the icon", () -> photo.getDrawable() instanceof BitmapDrawable);
		// Only the top-left pixel is read, which is enough to tell the UNREAD placeholder from the
		// READ one.
		return ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void parentReadsAScoreSheetWhichThenCountsAsConfirmed() {
		clickInTab(login("parent1", "abc123"), "DiscoveryFragment", R.id.dis_scores_notify);
		NoticeResultActivity scores = next(NoticeResultActivity.class);
		ListView list = list(scores, 2);
		View first = row(list, 0);
		assertEquals("期中考试", text(first, R.id.name));
		assertEquals("语文", text(first, R.id.content));
		assertEquals("第一单元测验", text(row(list, 1), R.id.name));
		// A sheet the parent has not opened yet shows the unread placeholder.
		assertEquals(UNREAD, icon(first));

		click(list, 0);
		ResultDetailActivity detail = next(ResultDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		// The subject scores load after the detail screen opens, so the wait holds until the list
		// has an adapter, before anything on the screen is asserted.
		waitFor("the scores", () -> ((ListView) view(detail, R.id.listview)).getAdapter() != null);
		assertEquals("王芳", text(screen, R.id.sendName));
		assertEquals("语文,数学", text(screen, R.id.subject));
		ListView subjects = view(detail, R.id.listview);
		assertEquals(2, subjects.getAdapter().getCount());
		assertEquals("88", text(subjects.getAdapter().getView(1, null, subjects), R.id.score));

		// onBackPressed finishes the detail with its result set; Robolectric does not pass that
		// result back on its own.
		detail.onBackPressed();
		// Handing the result back to the list screen is what makes it mark the first row read;
		// only the opened row changes, and the second stays UNREAD.
		shadowOf(scores).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(READ, icon(row(list, 0)));
		assertEquals(UNREAD, icon(row(list, 1)));
	}

	@Test
	public void aPublishedScoreSheetReachesTheParentAndOpensFromTheNotificationCentre() {
		MainActivity main = online("parent1", "2001");
		// Publishes two subjects with the scores 90.5 and 97 for one student, which the parent
		// with personid 2001 receives.
		server.publishScores("1002", "C01", "期末考试", List.of("语文", "数学"), "3001", "90.5", "97");
		ListView centre = centre(main, "2001", 1);
		// The row's description is the total of the published scores: 90.5 + 97 = 187.5.
		assertEquals("187.5", text(row(centre, 0), R.id.desc));
		// The centre list has no header offset here, so clickItem taps position 0 directly rather
		// than going through click().
		clickItem(centre, 0);
		ResultDetailActivity detail = next(ResultDetailActivity.class);
		waitFor("the scores", () -> ((ListView) view(detail, R.id.listview)).getAdapter() != null);
		assertEquals("李明", text(detail, R.id.sendName));
		ListView subjects = view(detail, R.id.listview);
		assertEquals("90.5", text(subjects.getAdapter().getView(0, null, subjects), R.id.score));
	}

	@Test
	public void teacherOpensAScoreSheetOfTheClassAsAWebPage() {
		clickInTab(login("teacher1", "abc123"), "DiscoveryFragment", R.id.dis_scores_notify);
		NoticeResultActivity scores = next(NoticeResultActivity.class);
		ListView list = list(scores, 2);
		assertEquals("第一单元测验", text(row(list, 1), R.id.name));

		click(list, 0);
		ResultTeachDetailActivity detail = next(ResultTeachDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		waitFor("the sheet", () -> "期中考试".equals(text(screen, R.id.cjName)));
		assertEquals("一年级1班", text(screen, R.id.sendName));
		// A teacher's detail is a WebView pointed at the score-page API with the sheet's id,
		// rather than a native subject list.
		assertTrue(shadowOf((WebView) view(detail, R.id.webview)).getLastLoadedUrl().contains("r=api/score/ScorePage&id="));
		// The second right-hand button is kept hidden on a teacher's detail.
		assertEquals(View.GONE, view(detail, R.id.rightBtn2).getVisibility());
	}

	@Test
	public void teacherWithoutAPortalSpaceIsOfferedToOpenItThenSeesTheSheets() {
		clickInTab(login("teacher2", "abc123"), "DiscoveryFragment", R.id.dis_scores_notify);
		NoticeResultActivity scores = next(NoticeResultActivity.class);
		// teacher2 has no portal space, so opening the scores brings up the offer dialog instead
		// of the sheets.
		waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getWindow().findViewById(R.id.updateBtn).performClick();
		// The toast confirms that the server opened the space.
		waitFor("the space opened", () -> "教育云空间升级成功！".equals(ShadowToast.getTextOfLatestToast()));

		((PullToRefreshAutoLoadListView) view(scores, R.id.listview)).setRefreshing();
		// The first load ran before the space existed, so the list is refreshed by hand; this
		// account then sees three sheets.
		list(scores, 3);
	}
}
