/*
 * Covers homework notices from both sides. A parent opens one from the list or the notification
 * centre and confirms it, and the confirmation is checked on the server and in the list. A teacher
 * sees how many parents confirmed and opens the member and parent screens from the detail. The
 * last test publishes enough notices for a second page.
 */
package net.cylalix.app.eyu.ui.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;

/**
 * Old homework notices. Nothing in the app starts their list, so it is opened as an
 * entry would, with no extras.
 */
public class HomeworkNoticeTest extends NoticeScreens {

	@Test
	public void parentOpensAHomeworkNoticeAndConfirmsIt() {
		login("parent1", "abc123");
		AppHomeworkListActivity homework = start(AppHomeworkListActivity.class, new Intent());
		// parent1 has two homework notices, rows showing content, subject and confirmation.
		ListView list = list(homework, 2);
		assertEquals("背诵第三课第二段，家长听写生字。", text(row(list, 0), R.id.name));
		assertEquals("数学", text(row(list, 1), R.id.subject));
		// 未确认 marks a notice not yet confirmed.
		assertEquals("未确认", text(row(list, 1), R.id.confirm));

		click(list, 1);
		AppHomeworkDetailActivity detail = next(AppHomeworkDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		waitFor("the notice", () -> "完成练习册第5页。".equals(text(screen, R.id.tv_content)));
		assertEquals("李明", text(screen, R.id.tv_people));
		// For a parent the detail shows the confirm section.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_confirm).getVisibility());
		view(detail, R.id.submit).performClick();
		waitFor("the confirmation", detail::isFinishing);
		assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
		// Confirming changes only parent1's state; 2002 still has it unread.
		assertEquals("confirmed", server.noticeState("数学练习", "2001"));
		assertEquals("unread", server.noticeState("数学练习", "2002"));

		// The result is handed to the list by hand, which relabels only that row as 已确认.
		shadowOf(homework).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals("已确认", text(row(list, 1), R.id.confirm));
		assertEquals("未确认", text(row(list, 0), R.id.confirm));
	}

	@Test
	public void aPublishedHomeworkNoticeReachesTheParentAndOpensFromTheNotificationCentre() {
		// parent1, person 2001, is online, so the notice published next arrives while the app
		// runs.
		MainActivity main = online("parent1", "2001");
		// Published by 1002, the account shown later as 李明.
		server.publishNotice("2", "1002", "预习第六课", "C01");
		ListView centre = centre(main, "2001", 1);
		assertEquals("预习第六课", text(row(centre, 0), R.id.name));
		clickItem(centre, 0);
		View screen = next(AppHomeworkDetailActivity.class).getWindow().getDecorView();
		waitFor("the notice", () -> "预习第六课".equals(text(screen, R.id.tv_content)));
		assertEquals("李明", text(screen, R.id.tv_people));
	}

	@Test
	public void teacherSeesWhoGotTheNoticeAndWhoConfirmed() {
		login("teacher2", "abc123");
		AppHomeworkListActivity homework = start(AppHomeworkListActivity.class, new Intent());
		ListView list = list(homework, 1);
		// 0/2: none of the two parents has confirmed.
		assertEquals("0/2", text(row(list, 0), R.id.confirm));

		click(list, 0);
		AppHomeworkDetailActivity detail = next(AppHomeworkDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		waitFor("the notice", () -> "0/2".equals(text(screen, R.id.tv_parent_comfirm)));
		assertEquals("一年级1班,二年级1班", text(screen, R.id.tv_members));
		// A teacher gets no confirm section.
		assertEquals(View.GONE, detail.findViewById(R.id.layout_confirm).getVisibility());

		view(detail, R.id.layout_members).performClick();
		ShowMemberActivity members = next(ShowMemberActivity.class);
		ExpandableListView classes = view(members, R.id.expandlist);
		assertEquals(2, classes.getExpandableListAdapter().getGroupCount());
		// The second class's first child is 刘洋.
		assertEquals("刘洋", text(classes.getExpandableListAdapter().getChildView(1, 0, true, null, classes), R.id.name));

		view(detail, R.id.layout_parent_confirm).performClick();
		AppHomeworkParentActivity parents = next(AppHomeworkParentActivity.class);
		ExpandableListView confirmed = view(parents, R.id.expandlist);
		// Each class group shows its count, 0 of 1 for the first.
		assertEquals("0/1", text(confirmed.getExpandableListAdapter().getGroupView(0, true, null, confirmed), R.id.num));
		assertEquals("未确认", text(confirmed.getExpandableListAdapter().getChildView(1, 0, true, null, confirmed), R.id.desc));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageOfHomeworkNotices() {
		// These 19 plus parent1's two make 21 notices: one full page of 20 and one more.
		for (int i = 1; i <= 19; i++) {
			server.publishNotice("2", "1001", "作业" + i, "C01");
		}
		login("parent1", "abc123");
		AppHomeworkListActivity homework = start(AppHomeworkListActivity.class, new Intent());
		ListView list = list(homework, 20);
		// Reporting the last row as selected asks for the next page.
		list.getOnItemSelectedListener().onItemSelected(list, null, list.getCount() - 1, 0);
		list(homework, 21);
		// The 21st row is the oldest notice, the one with no subject in its content.
		assertEquals("完成练习册第5页。", text(row(list, 20), R.id.name));
	}
}
