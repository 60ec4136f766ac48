/*
 * Exercises subscription columns as teacher 1001 manages them and as pushed articles arrive over
 * IM. The first test opens the column grid directly and goes through the subscribe list, whose
 * checkboxes update the server at once. It then hands the result back so the grid reloads, and
 * opens the new column and its welcome message. The second test publishes articles and sends an
 * older-format IM message without a column. It then finds each message-list row by name through
 * message() and opens the push screen and the account detail from those rows.
 */
package net.cylalix.app.eyu.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.google.protobuf.ByteString;

import net.cylalix.app.eyu.im.protobuf.Message;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.contact.PublicSubscribedDetailActivity;
import net.cylalix.app.eyu.utils.HanziConver;

/**
 * Subscription columns: a teacher subscribes and reads one; pushed articles reach the message
 * list and open their column.
 */
public class SubscriptionTest extends NoticeScreens {

	/** The position of the message-list row with that name, waiting for it to show. */
	private static int message(ListView list, String name) {
		// the list's pinyin transliterator takes seconds to build under the host: built before the wait
		HanziConver.getInst(null);
		// A one-element array lets the lambda record the row index it found; it holds -1 until a
		// match.
		int[] found = {-1};
		waitFor(name + " in the message list", () -> {
			// The adapter is checked on each pass because the message list may not have one yet
			// when polling starts.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				// The first row whose name matches wins, so duplicate names resolve to the
				// earliest position.
				if (name.equals(text(row(list, i), R.id.name))) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		// After a successful wait this is the matched row's position, which callers pass straight
		// to row() or click().
		return found[0];
	}

	@Test
	public void teacherSubscribesOneColumnDropsAnotherAndReadsTheNewOne() {
		MainActivity main = login("teacher1", "abc123");
		// no screen of the app opens the column grid
		AppTeachNewActivity columns = start(AppTeachNewActivity.class, new Intent());
		assertEquals("教师发展", text(columns.getWindow().getDecorView(), R.id.title));
		GridView grid = view(columns, R.id.gridView1);
		// Three cells: the two columns teacher 1001 already subscribes to, plus the add cell at
		// the end.
		waitFor("two columns and the add cell", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		assertEquals("课堂教学", text(grid.getAdapter().getView(1, null, grid), R.id.tv_name));
		assertEquals("+ 订阅", text(grid.getAdapter().getView(2, null, grid), R.id.tv_name));

		// Position 2 is the add cell, which opens the subscribe list rather than a column.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		AppTeachSubscribeActivity subscribe = next(AppTeachSubscribeActivity.class);
		ListView list = view(subscribe, R.id.listview);
		waitFor("the teacher columns", () -> list.getAdapter().getCount() == 3);
		CheckBox t1 = row(list, 0).findViewById(R.id.cb);
		CheckBox t3 = row(list, 2).findViewById(R.id.cb);
		// T1 starts subscribed and T3 does not, which matches the server's initial subscriptions.
		assertTrue(t1.isChecked());
		assertFalse(t3.isChecked());
		t3.performClick();
		// Each checkbox click updates the server immediately, and the list is compared in order:
		// ticking T3 appends it after T1 and T2.
		waitFor("subscribed", () -> server.subscriptions("1001").equals(List.of("T1", "T2", "T3")));
		t1.performClick();
		// Unticking T1 then leaves only T2 and T3.
		waitFor("unsubscribed", () -> server.subscriptions("1001").equals(List.of("T2", "T3")));
		subscribe.finish();
		// Finishing the subscribe screen reports RESULT_OK even though no intent data is set.
		assertEquals(Activity.RESULT_OK, shadowOf(subscribe).getResultCode());
		// The grid screen reloads only when this result arrives, so cell 1 then shows the newly
		// subscribed column.
		shadowOf(columns).receiveResult(subscribe.getIntent(), Activity.RESULT_OK, null);
		waitFor("the new grid", () -> "教师成长".equals(text(grid.getAdapter().getView(1, null, grid), R.id.tv_name)));

		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		AppTeachListActivity column = next(AppTeachListActivity.class);
		assertEquals("教师成长", text(column.getWindow().getDecorView(), R.id.title));
		// The column screen's list fills with one article, read through the shared list() helper.
		assertEquals("新教师的第一年", text(row(list(column, 1), 0), R.id.tv_name));

		ListView messages = view(main, R.id.listview);
		// Subscribing also brings the column's welcome text into the message list, in the row with
		// that name.
		assertEquals("您好，欢迎关注教师成长公众号。", text(row(messages, message(messages, "订阅号")), R.id.content));
	}

	@Test
	public void pushedArticlesReachTheMessageListAndOpenTheirColumn() {
		MainActivity main = online("teacher1", "1001");
		// publishArticle returns the personids that the article reached: T1's subscribers are 1001
		// and 1002, while T2 reaches only 1001.
		assertEquals(List.of("1001", "1002"), server.publishArticle("T1", "期末复习建议"));
		assertEquals(List.of("1001"), server.publishArticle("T2", "怎样评课"));
		// an article of the old kind: no column
		Message.UserMsg old = Message.UserMsg.newBuilder().setMsgid("m1").setType(12).setIsGroup(0)
				.setFromID("888888").setToID("1001").setUsertype("1").setSendTime(System.currentTimeMillis())
				.setLock(1).setData(ByteString.copyFromUtf8("[{\"title\":\"教师节快乐\"}]")).build();
		// The message is sent as raw protobuf bytes; its data carries only a title, with no column
		// id.
		server.sendIm("1001", 4, old.toByteArray());

		ListView messages = view(main, R.id.listview);
		// T1's article is listed under its column's own name, not under the shared subscription
		// row.
		int column = message(messages, "班级管理");
		assertEquals("期末复习建议", text(row(messages, column), R.id.content));
		// T2's article shows in the row named 订阅号 instead of a row of its own.
		assertEquals("怎样评课", text(row(messages, message(messages, "订阅号")), R.id.content));
		assertEquals("教师节快乐", text(row(messages, message(messages, "教师发展")), R.id.content));

		click(messages, column);
		AppTeachPushActivity push = next(AppTeachPushActivity.class);
		assertEquals("班级管理", text(push.getWindow().getDecorView(), R.id.title));
		// The right-hand button of a column push screen opens that column's public account detail.
		view(push, R.id.rightBtn).performClick();
		PublicSubscribedDetailActivity account = next(PublicSubscribedDetailActivity.class);
		// The account's description arrives from the server after the screen opens, hence the
		// wait.
		waitFor("the account", () -> "班主任的日常工作与方法".equals(text(account.getWindow().getDecorView(), R.id.describe)));
		// The box shows the account as subscribed, since teacher 1001 follows T1.
		assertTrue(((CheckBox) view(account, R.id.subscribeBox)).isChecked());

		click(messages, message(messages, "教师发展"));
		AppTeachPushActivity old2 = next(AppTeachPushActivity.class);
		assertEquals("教师发展", text(old2.getWindow().getDecorView(), R.id.title));
		// The old-format article has no column, so its push screen hides the button to an account.
		assertFalse(view(old2, R.id.rightBtn).isShown());
	}
}
