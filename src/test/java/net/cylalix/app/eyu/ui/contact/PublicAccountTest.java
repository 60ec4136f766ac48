/*
 * Drives the public-account screens: the list reached from the address book, the detail screen
 * whose two check boxes subscribe to an account and mute it, and the link to its pushed articles.
 * Each box click goes through toggle, which waits for the toast of the answer, and then the test
 * asks the server what it recorded or whom a published article reaches. The second test stops the
 * server before clicking, so both boxes must fall back to their earlier states.
 */
package net.cylalix.app.eyu.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;

/**
 * Public accounts: the address book lists them; one is subscribed, its messages turned off
 * and on again (what the server then pushes to whom), unsubscribed, and its pushed articles opened;
 * the switches go back when the server is not there.
 */
public class PublicAccountTest extends AppTest {

	/** Clicks a box and waits for the toast the answer shows. */
	private static void toggle(PublicSubscribedDetailActivity detail, int box, String toast) {
		view(detail, box).performClick();
		// The server's answer arrives asynchronously, and its toast is the sign that it has been
		// handled.
		waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// Without the reset, a second toggle expecting the same text would pass at once on the old
		// toast: the failure test expects 操作失败 twice in a row.
		ShadowToast.reset();
	}

	@Test
	public void parentSubscribesAnAccountTurnsItsMessagesOffAndOnAndLeavesIt() {
		MainActivity main = login("parent1", "abc123");
		ContactActivity contacts = ContactTest.openBook(main);
		waitFor("the address book", () -> contacts.findViewById(R.id.con_public) != null);
		contacts.findViewById(R.id.con_public).performClick();
		PublicSubscribedActivity accounts = next(PublicSubscribedActivity.class);
		assertEquals("公众号", text(accounts, R.id.title));
		ListView list = view(accounts, R.id.listview);
		// A parent is offered two accounts, and the first one is 家庭教育.
		waitFor("the parent accounts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("家庭教育", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText());

		clickItem(list, 1);
		PublicSubscribedDetailActivity detail = next(PublicSubscribedDetailActivity.class);
		assertEquals("亲子阅读", text(detail, R.id.title));
		waitFor("the account", () -> "每天陪孩子读一本书".equals(text(detail, R.id.describe)));
		assertFalse(((CheckBox) view(detail, R.id.subscribeBox)).isChecked());
		assertTrue(((CheckBox) view(detail, R.id.receiveBox)).isChecked());

		toggle(detail, R.id.subscribeBox, "订阅成功");
		// Subscriptions are kept by account id, and the one just subscribed (P2) joins P1.
		assertEquals(List.of("P1", "P2"), server.subscriptions("2001"));
		toggle(detail, R.id.receiveBox, "已不再接收消息");
		// publishArticle returns the ids the article is pushed to; with messages turned off, that
		// list is empty.
		assertEquals(List.of(), server.publishArticle("P2", "睡前故事"));
		toggle(detail, R.id.receiveBox, "已接收消息");
		// With messages back on, the subscriber 2001 gets the push again.
		assertEquals(List.of("2001"), server.publishArticle("P2", "周末去图书馆"));
		toggle(detail, R.id.subscribeBox, "已取消订阅");
		assertEquals(List.of("P1"), server.subscriptions("2001"));

		view(detail, R.id.check_history_message).performClick();
		assertEquals("亲子阅读", text(next(AppTeachPushActivity.class), R.id.title));
	}

	@Test
	public void switchesTheServerNeverGetsAreTurnedBack() {
		login("teacher2", "abc123");
		ArticleType column = new ArticleType();
		column.setArticleTypeId("T3");
		column.setArticleTypeName("教师成长");
		PublicSubscribedDetailActivity detail = start(PublicSubscribedDetailActivity.class,
				new Intent().putExtra("articleType", column));
		waitFor("the account", () -> "写给青年教师".equals(text(detail, R.id.describe)));
		server.stop();
		toggle(detail, R.id.subscribeBox, "操作失败");
		// The failed subscribe leaves the box unchecked again, and the failed receive switch
		// leaves that box checked, as it was before.
		assertFalse(((CheckBox) view(detail, R.id.subscribeBox)).isChecked());
		toggle(detail, R.id.receiveBox, "操作失败");
		assertTrue(((CheckBox) view(detail, R.id.receiveBox)).isChecked());
	}
}
