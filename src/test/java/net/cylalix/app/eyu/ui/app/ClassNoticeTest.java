package net.cylalix.app.eyu.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;

/** Class notices: a teacher writes one from a template and sends it (H5); parents list and read them (H3, H4). */
public class ClassNoticeTest extends AppTest {

	/** Opens the Discover tab of the main screen and clicks one of its entries. */
	static void discover(MainActivity main, int entry) {
		TabHost host = view(main, android.R.id.tabhost);
		host.setCurrentTabByTag("DiscoveryFragment");
		waitFor("the Discover tab", () -> main.findViewById(entry) != null);
		main.findViewById(entry).performClick();
	}

	@Test
	public void teacherSavesATemplateTakesItAndSendsTheNoticeToAClass() {
		MainActivity main = login("teacher2", "abc123");
		discover(main, R.id.dis_classes_notify);
		AppClassCreateActivity create = next(AppClassCreateActivity.class);

		view(create, R.id.rightBtn2).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

		((EditText) view(create, R.id.et_title)).setText("春游通知");
		((EditText) view(create, R.id.et_content)).setText("周五春游，请带午餐。");
		view(create, R.id.layout_add_template).performClick();
		waitFor("the template saved", () -> "已存为模板".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("春游通知"), server.templates("1002"));

		((EditText) view(create, R.id.et_title)).setText("");
		((EditText) view(create, R.id.et_content)).setText("");
		view(create, R.id.tv_template).performClick();
		waitFor("the templates", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog templates = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(templates).clickOnItem(0);
		assertEquals("周五春游，请带午餐。", ((EditText) view(create, R.id.et_content)).getText().toString());

		view(create, R.id.tv_members).performClick();
		AppChooseMembersActivity choose = next(AppChooseMembersActivity.class);
		ExpandableListView classes = view(choose, R.id.expandlist);
		waitFor("the classes", () -> classes.getExpandableListAdapter().getGroupCount() == 2);
		waitFor("the class rows", () -> classes.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			((CheckBox) classes.getChildAt(i).findViewById(R.id.cb)).performClick();
		}
		view(choose, R.id.rightBtn2).performClick();
		shadowOf(create).receiveResult(choose.getIntent(), Activity.RESULT_OK,
				shadowOf(choose).getResultIntent());
		assertEquals("一年级1班,二年级1班", ((TextView) view(create, R.id.tv_members)).getText().toString());

		view(create, R.id.rightBtn2).performClick();
		waitFor("the notice sent", create::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("unread", server.noticeState("春游通知", "2001"));
		assertEquals("unread", server.noticeState("春游通知", "2002"));
	}
}
