/*
 * For each role, switches the main screen to the Discover tab and clicks its entries, checking
 * which activity each one starts and, for the campus entry, its extras. Teachers and parents go
 * through the same entries and differ only in where the class-notice entry leads. Students use
 * their own entry ids and do not see the smart-marking entry.
 */
package net.cylalix.app.eyu.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.dtr.zbar.scan.CaptureActivity;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.app.AppClassCreateActivity;
import net.cylalix.app.eyu.ui.app.AppClassListActivity;
import net.cylalix.app.eyu.ui.app.AppTeachListActivity;
import net.cylalix.app.eyu.ui.app.NoticeResultActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesActivity;
import net.cylalix.app.eyu.ui.contact.ContactActivity;

/** The Discover tab: each role's entries and the screens they open. */
public class DiscoveryTest extends AppTest {

	/**
	 * Logs in and selects the tab by its tag. The wait covers the fragment's views being added
	 * after the switch, and the title check confirms that the right tab is shown.
	 */
	private static MainActivity discover(String account) {
		MainActivity main = login(account, "abc123");
		((TabHost) view(main, android.R.id.tabhost)).setCurrentTabByTag("DiscoveryFragment");
		waitFor("the Discover tab", () -> main.findViewById(R.id.dis_campus) != null);
		assertEquals("发现", ((TextView) main.findViewById(R.id.title)).getText().toString());
		return main;
	}

	/** Clicks an entry; the intent of the screen it starts, which must be of that class. */
	private static Intent opens(MainActivity main, int entry, Class<?> screen) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains the intents left by the login or by earlier clicks, so the intent read after the
		// click is the one this entry started.
		while (app.getNextStartedActivity() != null) {
		}
		main.findViewById(entry).performClick();
		Intent intent = app.getNextStartedActivity();
		// assertClass fails when no activity was started or when it has another class.
		assertClass(screen, intent);
		return intent;
	}

	@Test
	public void eachRoleOpensTheScreensOfItsEntries() {
		for (String account : new String[] {"teacher1", "parent1"}) {
			MainActivity main = discover(account);
			opens(main, R.id.dis_qrcode, CaptureActivity.class);
			opens(main, R.id.contacts, ContactActivity.class);
			opens(main, R.id.dis_group, ArchivesActivity.class);
			Intent campus = opens(main, R.id.dis_campus, AppTeachListActivity.class);
			assertEquals("微校园", campus.getStringExtra("title_name"));
			assertEquals("97A7038E93B319260995FFEA70932E28", campus.getStringExtra("kindId"));
			opens(main, R.id.dis_scores_notify, NoticeResultActivity.class);
			opens(main, R.id.dis_classes_notify,
					account.equals("teacher1") ? AppClassCreateActivity.class : AppClassListActivity.class);
		}
		MainActivity student = discover("student1");
		opens(student, R.id.dis_campus, AppTeachListActivity.class);
		opens(student, R.id.dis_score, NoticeResultActivity.class);
		opens(student, R.id.dis_class_notify, AppClassListActivity.class);
		// the smart-marking entry is for the other brand only
		assertFalse(student.findViewById(R.id.dis_pai).isShown());
	}
}
