/*
 * Walks the micro-campus column and its articles as teachers and parents, asserting both what the
 * screens show and what the server recorded. campus opens the column from the Discover tab. open
 * remembers a row's title and waits until the detail screen shows it, and comments waits until the
 * comment page's header and rows reach a count. Later steps rely on earlier server state, such as
 * views counted on opening, likes and favourites kept per person. The last two tests stop the
 * server to check error toasts and the cached column.
 */
package net.cylalix.app.eyu.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.app.views.BannerView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;

/**
 * Articles: the micro-campus column with its banner and pages, an article read and liked,
 * its comments, favourites; a missing article, a comment the server never gets and
 * the column without the server.
 */
public class ArticleTest extends NoticeScreens {

	/** Opens the micro-campus column from the Discover tab. */
	private static AppTeachListActivity campus(MainActivity main) {
		// "DiscoveryFragment" is the tag of the Discover tab that holds the column entry.
		clickInTab(main, "DiscoveryFragment", R.id.dis_campus);
		return next(AppTeachListActivity.class);
	}

	/** Opens the article of that row of a column and waits for it. */
	private static AppTeachDetailActivity open(ListView list, int i) {
		// The title is read before the click so the wait can match it against the loaded article.
		String title = text(row(list, i), R.id.tv_name);
		click(list, i);
		AppTeachDetailActivity detail = next(AppTeachDetailActivity.class);
		// The detail fills in after its request returns; the title proves the right article
		// arrived.
		waitFor(title, () -> title.equals(text(detail.getWindow().getDecorView(), R.id.tv_title)));
		return detail;
	}

	/** The comments once the page has loaded n of them. */
	private static ListView comments(AppTeachCommentsActivity comments, int n) {
		ListView list = ((PullToRefreshAutoLoadListView) view(comments, R.id.listView1)).getRefreshableView();
		// The header uses full-width brackets, e.g. 评论（2）. For n equal to 0 only the header is
		// checked, not the row count.
		waitFor(n + " comments", () -> ("评论（" + n + "）").equals(text(comments.getWindow().getDecorView(), R.id.tv_count))
				&& (n == 0 || count(list) == n));
		return list;
	}

	@Test
	public void teacherBrowsesTheMicroCampusItsBannerAndItsNextPage() {
		AppTeachListActivity campus = campus(login("teacher1", "abc123"));
		// The first page has 20 rows.
		ListView list = list(campus, 20);
		assertEquals("微校园", text(campus.getWindow().getDecorView(), R.id.title));
		assertEquals("春季运动会", text(row(list, 0), R.id.tv_name));
		assertEquals("校园简讯3", text(row(list, 2), R.id.tv_name));
		assertEquals("赞 0", text(row(list, 0), R.id.tv_raise));
		assertEquals("03月01日 12:02", text(row(list, 0), R.id.tv_date));
		assertEquals("03月01日 11:59", text(row(list, 3), R.id.tv_date));

		// The banner's first child is its pager; the server offers two pictures.
		ViewPager banner = (ViewPager) ((BannerView) list.findViewById(R.id.banner_view)).getChildAt(0);
		assertEquals(2, banner.getAdapter().getCount());
		// Reporting the last row as selected asks for the next page; the server has two more, so
		// 20 + 2 = 22 rows.
		list.getOnItemSelectedListener().onItemSelected(list, null, list.getCount() - 1, 0);
		list(campus, 22);
		assertEquals("校园简讯22", text(row(list, 21), R.id.tv_name));

		// The pager only attaches its two picture views after they load.
		waitFor("the pictures", () -> banner.getChildCount() == 2);
		// The second picture leads to 读书节开幕, also the column's second row.
		banner.getChildAt(1).performClick();
		AppTeachDetailActivity detail = next(AppTeachDetailActivity.class);
		waitFor("the article", () -> "读书节开幕".equals(text(detail.getWindow().getDecorView(), R.id.tv_title)));
	}

	@Test
	public void parentReadsAnArticleAndLikesItOnce() {
		ListView list = list(campus(login("parent1", "abc123")), 20);
		AppTeachDetailActivity detail = open(list, 1);
		// The counters show the state before this visit, 0 views, while the server counts this
		// opening as the first.
		assertEquals("0次浏览", text(detail.getWindow().getDecorView(), R.id.tv_is_view));
		assertEquals("赞(0)", text(detail.getWindow().getDecorView(), R.id.btn_praise));
		// articleStats reads "N views, N likes, [comments]".
		waitFor("the view counted", () -> server.articleStats("读书节开幕").startsWith("1 views"));

		view(detail, R.id.btn_praise).performClick();
		waitFor("the like", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("赞(1)", text(detail.getWindow().getDecorView(), R.id.btn_praise));
		view(detail, R.id.btn_praise).performClick();
		waitFor("the second like refused", () -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		// The second like added nothing: still one view, one like and no comments.
		assertEquals("1 views, 1 likes, []", server.articleStats("读书节开幕"));

		// Reopening reads the counters again: the first visit and the like now show.
		AppTeachDetailActivity again = open(list, 1);
		assertEquals("1次浏览", text(again.getWindow().getDecorView(), R.id.tv_is_view));
		assertEquals("赞(1)", text(again.getWindow().getDecorView(), R.id.btn_praise));
	}

	@Test
	public void teacherCommentsTwiceAndTheArticleShowsTheCount() {
		AppTeachDetailActivity detail = open(list(campus(login("teacher2", "abc123")), 20), 0);
		view(detail, R.id.btn_comment).performClick();
		AppTeachCommentsActivity page = next(AppTeachCommentsActivity.class);
		comments(page, 0);
		EditText edit = view(page, R.id.msg_edit);
		// Spaces only count as empty and are refused on the device.
		edit.setText("  ");
		view(page, R.id.sendBtn).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		for (String text : new String[] {"写得真好", "运动会很精彩"}) {
			edit.setText(text);
			view(page, R.id.sendBtn).performClick();
			// The field is cleared only after a send completes, so the next comment is typed only
			// then.
			waitFor("the comment sent", () -> edit.getText().length() == 0);
		}
		ListView list = comments(page, 2);
		// Newest first: the second comment is on top.
		assertEquals("运动会很精彩", text(row(list, 0), R.id.tv_comment));
		// Both comments are teacher2's, shown with the name and school the server has for that
		// account.
		assertEquals("李明", text(row(list, 1), R.id.tv_name));
		assertEquals("示范小学", text(row(list, 1), R.id.tv_school));
		assertEquals("评论（2）", text(page.getWindow().getDecorView(), R.id.tv_count));
		// The article screen's comment button follows the new count too.
		assertEquals("评论(2)", text(detail.getWindow().getDecorView(), R.id.btn_comment));
		// The server also lists comments newest first; the single view is this test's opening.
		assertEquals("1 views, 0 likes, [运动会很精彩, 写得真好]", server.articleStats("春季运动会"));
	}

	@Test
	public void parentCollectsTwoArticlesOpensOneAndRemovesTheOther() {
		MainActivity main = login("parent1", "abc123");
		ListView list = list(campus(main), 20);
		for (int i = 0; i < 2; i++) {
			AppTeachDetailActivity detail = open(list, i);
			view(detail, R.id.rightBtn2).performClick();
			waitFor("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
			// Clearing toasts keeps the second round's wait from matching the first round's toast.
			ShadowToast.reset();
		}
		// "2001" is parent1; the server lists the latest favourite first.
		assertEquals(List.of("读书节开幕", "春季运动会"), server.collected("2001"));

		clickInTab(main, "MeFragment", R.id.mycollect);
		AppTeachCollectionActivity favourites = next(AppTeachCollectionActivity.class);
		ListView rows = view(favourites, R.id.listView1);
		waitFor("two favourites", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertEquals("读书节开幕", text(row(rows, 0), R.id.tv_title));
		assertEquals("微校园", text(row(rows, 1), R.id.tv_type));

		click(rows, 1);
		AppTeachDetailActivity detail = next(AppTeachDetailActivity.class);
		// An article opened from favourites hides the collect button.
		assertFalse(view(detail, R.id.rightBtn2).isShown());
		// A long press on the first favourite opens the dialog holding the delete button.
		rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.del_btn).performClick();
		waitFor("one favourite left", () -> rows.getAdapter().getCount() == 1);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("春季运动会"), server.collected("2001"));
	}

	@Test
	public void aMissingArticleAndACommentTheServerNeverGets() {
		MainActivity main = login("parent1", "abc123");
		// "404" is an id the server has no article for.
		AppTeachDetailActivity missing = start(AppTeachDetailActivity.class, new Intent().putExtra("id", "404"));
		waitFor("the answer", () -> "文章不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
		missing.finish();

		AppTeachDetailActivity detail = open(list(campus(main), 20), 0);
		view(detail, R.id.btn_comment).performClick();
		AppTeachCommentsActivity page = next(AppTeachCommentsActivity.class);
		ListView list = comments(page, 0);
		// The server goes down only after the comment page has loaded.
		server.stop();
		((EditText) view(page, R.id.msg_edit)).setText("赞");
		view(page, R.id.sendBtn).performClick();
		waitFor("the failure", () -> "你的网络状况不大好，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(list));
		// The failed comment adds no row and stays in the field to be sent again.
		assertEquals("赞", ((EditText) view(page, R.id.msg_edit)).getText().toString());
	}

	@Test
	public void withoutTheServerTheColumnShowsTheArticlesAndBannerLastLoaded() {
		MainActivity main = login("teacher1", "abc123");
		AppTeachListActivity online = campus(main);
		list(online, 20);
		online.finish();
		server.stop();
		// The title and kindId extras are set by hand to open the same column without going
		// through the tab.
		Intent intent = new Intent().putExtra("title_name", "微校园").putExtra("kindId", "97A7038E93B319260995FFEA70932E28");
		AppTeachListActivity offline = start(AppTeachListActivity.class, intent);
		ListView list = ((PullToRefreshAutoLoadListView) view(offline, R.id.listview)).getRefreshableView();
		// The rows are there without any wait, from what the online visit loaded.
		assertEquals(20, count(list));
		assertEquals("春季运动会", text(row(list, 0), R.id.tv_name));
		assertEquals(2, ((ViewPager) ((BannerView) list.findViewById(R.id.banner_view)).getChildAt(0)).getAdapter().getCount());
	}
}
