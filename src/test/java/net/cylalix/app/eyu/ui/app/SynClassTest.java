/*
 * Opens the synchronous classroom from a type-10 IM message, then walks through the book filter,
 * the knowledge-point pages and resource pushing. open() logs a user in, sends the message and
 * taps its row. choose() and pick() drive FilterActivity, whose subject, edition and volume
 * choices depend on one another, and then hand its result back to the classroom screen.
 * resources() reads one page fragment's list once its adapter is set. The teacher test covers the
 * filter's validation toasts, previewing and playing resources, pushing them, and the pushed state
 * on the second page. The parent test covers a book without a plan and a push button that is not
 * shown.
 */
package net.cylalix.app.eyu.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.protobuf.ByteString;

import net.cylalix.app.eyu.im.protobuf.Message;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.utils.HanziConver;

/**
 * The synchronous classroom: a type-10 message opens it, a book is chosen subject, edition and
 * volume in turn, its plan shows one page a knowledge point, and a teacher pushes the resources; a
 * book without a plan, and a parent, who may not push.
 */
public class SynClassTest extends NoticeScreens {

	/** Sends the week's classroom message and opens it from the message list. */
	private SynClassActivity open(String account, String personid) {
		// The user must be online over IM before the message is sent, so that it is delivered
		// live.
		MainActivity main = online(account, personid);
		server.sendIm(personid, 4, Message.UserMsg.newBuilder().setMsgid("s1").setType(10).setIsGroup(0)
				.setFromID("888888").setToID(personid).setSendTime(System.currentTimeMillis())
				.setData(ByteString.copyFromUtf8("{\"week\":\"0\"}")).build().toByteArray());
		ListView messages = view(main, R.id.listview);
		// The message list's transliterator is built before the wait, so the slow construction
		// does not count against it.
		HanziConver.getInst(null);
		// The count is checked first, so row 0 is only read once a row exists.
		waitFor("the classroom message", () -> messages.getAdapter().getCount() > 0
				&& "同步课堂".equals(text(row(messages, 0), R.id.name)));
		// The week value in the message's data decides the row's content text.
		assertEquals("本周", text(row(messages, 0), R.id.content));
		click(messages, 0);
		return next(SynClassActivity.class);
	}

	/** Picks the item of the list that the row of the filter screen loads. */
	private static void pick(FilterActivity filter, int row, int item) {
		// Remembering the current latest dialog lets the wait tell the new choice dialog apart
		// from one left over from an earlier pick.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		view(filter, row).performClick();
		waitFor("the choices", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		// Chooses by position in the dialog's list, which the filter loaded for that row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Chooses a book (items of the subject, edition and volume lists) and hands it back. */
	private static void choose(SynClassActivity syn, int subject, int edition, int volume) {
		// Unlike the teacher test, this goes straight through the three choices with no validation
		// checks.
		view(syn, R.id.rightBtn2).performClick();
		FilterActivity filter = next(FilterActivity.class);
		pick(filter, R.id.layout_xk, subject);
		pick(filter, R.id.layout_ver, edition);
		pick(filter, R.id.layout_class, volume);
		view(filter, R.id.rightBtn2).performClick();
		// Robolectric does not deliver the filter's result, so it is handed to the classroom
		// screen by hand; without this the book never changes.
		shadowOf(syn).receiveResult(filter.getIntent(), Activity.RESULT_OK, shadowOf(filter).getResultIntent());
	}

	/** The resources of a knowledge page once loaded. */
	private static ListView resources(SynClassActivity syn, int page) {
		// Assumes the fragment manager lists the page fragments in pager order, so index page is
		// that knowledge page.
		Fragment fragment = syn.getSupportFragmentManager().getFragments().get(page);
		ListView list = fragment.getView().findViewById(R.id.listView1);
		// The resources load after the fragment's view exists; the wait is on the adapter being
		// set.
		waitFor("the resources", () -> list.getAdapter() != null);
		return list;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void teacherChoosesABookReadsItsPlanAndPushesTheResources() throws Exception {
		SynClassActivity syn = open("teacher1", "1001");
		view(syn, R.id.rightBtn2).performClick();
		FilterActivity filter = next(FilterActivity.class);
		snap(filter, "filter");
		view(filter, R.id.rightBtn2).performClick();
		// Done with nothing chosen is refused, and the toast asks for a subject first.
		assertEquals("请选择学科", ShadowToast.getTextOfLatestToast());
		pick(filter, R.id.layout_xk, 0);
		pick(filter, R.id.layout_ver, 0);
		view(filter, R.id.rightBtn2).performClick();
		// With a subject and an edition but no volume, the volume toast shows.
		assertEquals("请选择年级学段", toast("no volume"));
		pick(filter, R.id.layout_class, 0);
		// another edition or subject: the choices below it are made again
		pick(filter, R.id.layout_ver, 0);
		// Re-picking the edition cleared the volume chosen just before, so Done again asks for the
		// volume.
		view(filter, R.id.rightBtn2).performClick();
		assertEquals("请选择年级学段", toast("the volume again"));
		// Picking another subject clears both the edition and the volume, and the toast moves up
		// to the edition.
		pick(filter, R.id.layout_xk, 1);
		view(filter, R.id.rightBtn2).performClick();
		assertEquals("请选择版本", toast("the edition again"));
		pick(filter, R.id.layout_xk, 0);
		pick(filter, R.id.layout_ver, 0);
		pick(filter, R.id.layout_class, 0);
		view(filter, R.id.rightBtn2).performClick();
		// Only after this hand-back does the classroom screen show the chosen book and load its
		// plan.
		shadowOf(syn).receiveResult(filter.getIntent(), Activity.RESULT_OK, shadowOf(filter).getResultIntent());

		// The info line joins the subject, edition and volume with commas.
		assertEquals("小学语文,人教版,一年级上册", text(syn.getWindow().getDecorView(), R.id.tv_info));
		// The counter shows the first of two knowledge points once the plan has loaded.
		waitFor("the plan", () -> "知识点 1/2".equals(text(syn.getWindow().getDecorView(), R.id.tv_num)));
		ListView list = resources(syn, 0);
		assertEquals("识字课件.ppt", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
		assertEquals("未推送", text(list.getAdapter().getView(1, null, list), R.id.text_status));
		clickItem(list, 0);
		// The first resource opens in the preview screen, which lays out one image.
		assertEquals(1, ((LinearLayout) view(next(OnlinePreViewActivity.class), R.id.img_layout)).getChildCount());
		clickItem(list, 1);
		// The second resource opens in the player, titled with the file name.
		assertEquals("课文朗读.mp4", text(next(EduPlayer.class).getWindow().getDecorView(), R.id.title));
		// Page 0's send button pushes all of that page's resources together.
		syn.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btn_send).performClick();
		waitFor("pushed", () -> "推送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's status for both R1 and R2 changes after the push.
		assertEquals(1, server.resourceStatus("R1"));
		assertEquals(1, server.resourceStatus("R2"));

		((ViewPager) view(syn, R.id.viewpage)).setCurrentItem(1);
		// The second page's fragment is read once the pager has moved to it.
		ListView second = resources(syn, 1);
		// That page's resources were already pushed, so they show the pushed status.
		assertEquals("已推送", text(second.getAdapter().getView(0, null, second), R.id.text_status));
		Button send = syn.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.btn_send);
		// The button is disabled and labelled as pushed when nothing on its page is left to push.
		assertFalse(send.isEnabled());
		assertEquals("已推送", send.getText().toString());
	}

	@Test
	public void aBookWithoutAPlanAndAParentWhoSeesResourcesButMayNotPush() {
		SynClassActivity syn = open("parent1", "2001");
		// Subject item 1 leads to a book that has no teaching plan.
		choose(syn, 1, 0, 0);
		// With no plan, the counter shows the no-plan text instead of a page count.
		waitFor("no plan", () -> "暂无教学计划".equals(text(syn.getWindow().getDecorView(), R.id.tv_num)));

		// Choosing again replaces the book on the same screen, and the plan then loads.
		choose(syn, 0, 0, 0);
		waitFor("the plan", () -> "知识点 1/2".equals(text(syn.getWindow().getDecorView(), R.id.tv_num)));
		ListView list = resources(syn, 0);
		// A parent still sees both resources of the page.
		assertEquals(2, list.getAdapter().getCount());
		View send = syn.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btn_send);
		// The send button is not shown for a parent.
		assertFalse(send.isShown());
	}
}
