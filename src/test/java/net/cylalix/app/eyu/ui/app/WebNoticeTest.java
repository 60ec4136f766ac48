/*
 * Checks that an activity notice of type 21, sent over IM to parent 2001, shows on the message tab
 * and opens its page in AppWebViewActivity. The page loads with the user's personid added to the
 * URL. Links followed inside the page stay on the same screen, which takes the page's title. It
 * reuses NoticeCentreTest's helpers for the message tab, its rows and its notices.
 */
package net.cylalix.app.eyu.ui.app;

import static net.cylalix.app.eyu.ui.message.NoticeCentreTest.click;
import static net.cylalix.app.eyu.ui.message.NoticeCentreTest.messageTab;
import static net.cylalix.app.eyu.ui.message.NoticeCentreTest.rowOf;
import static net.cylalix.app.eyu.ui.message.NoticeCentreTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.message.NoticeCentreTest;

/** A web notice: an activity notice on the message tab opens its page, with the user's personid. */
public class WebNoticeTest extends AppTest {

	@Before
	public void tone() throws Exception {
		// Runs NoticeCentreTest's own setup before each test, since these tests use its helpers.
		NoticeCentreTest.tone();
	}

	@Test
	public void anActivityNoticeOpensItsPage() {
		ListView tab = messageTab(login("parent1", "abc123"), server, "2001");
		String notice = "{\"title\":\"%s\",\"content\":\"报名\",\"url\":\"%s\"}";
		// Two notices of the same type are sent, the second one later, and each send must be
		// accepted by the server.
		assertTrue(server.sendIm("2001", 4, user("2001", 21, String.format(notice, "亲子运动会", "www.act.example/p?id=3"), 1000)
				.build().toByteArray()));
		// This notice's URL carries a scheme, unlike the first one.
		assertTrue(server.sendIm("2001", 4, user("2001", 21, String.format(notice, "读书节", "https://www.act.example/q"), 2000)
				.build().toByteArray()));
		// one row, the newest activity
		waitFor("the notice", () -> rowOf(tab, 21) >= 0 && "读书节".equals(NoticeCentreTest.text(tab, rowOf(tab, 21), R.id.name)));

		// Starts the web screen from the intent that tapping the notice's row produced.
		AppWebViewActivity page = start(AppWebViewActivity.class, click(tab, rowOf(tab, 21)));
		WebView web = view(page, R.id.webview);
		// The page loaded is the newest notice's URL, with personid=2001 added as a query
		// parameter.
		assertEquals("https://www.act.example/q?personid=2001", shadowOf(web).getLastLoadedUrl());
		// a link of the page opens in the same screen, which takes the page's title
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.act.example/q2");
		// The WebViewClient loads the link in the same WebView instead of leaving the screen.
		assertEquals("https://www.act.example/q2", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "读书节报名");
		// The title received from the page replaces the screen's title.
		assertEquals("读书节报名", ((TextView) view(page, R.id.title)).getText().toString());
	}
}
