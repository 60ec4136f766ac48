/*
 * Opens other users' profiles from a teacher's address book and checks the album button's
 * behaviour in two cases. In the first case it waits for the profile request to fill the school
 * and class fields. In the second case the server is stopped before the tap, so the profile
 * request fails and shows the failure toast. The album button is then pressed on the failed
 * screen, and the test expects no activity to start.
 */
package net.cylalix.app.eyu.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.contact.ContactActivity;
import net.cylalix.app.eyu.ui.contact.ContactTest;

/** Another user's profile, opened from the address book with the user. */
public class OtherUserInfoActivityTest extends ContactTest {

	@Test
	public void aTeacherSeesAParentsClassAndNoAlbumWithoutTheProfile() {
		ContactActivity book = openBook(login("teacher2", "abc123"));
		ListView list = view(book, R.id.con_sectionlistview);
		// The adapter is set only once the contact list has loaded, so the tap waits for it.
		waitFor("the contacts", () -> list.getAdapter() != null);
		tap(list, "张伟");
		OtherUserInfoActivity parent = next(OtherUserInfoActivity.class);
		assertEquals("张伟", ((TextView) view(parent, R.id.title)).getText().toString());
		TextView school = view(parent, R.id.s_school);
		// The school field stays empty until the profile reply has been applied, so a non-empty
		// text marks that the reply arrived.
		waitFor("the profile", () -> school.getText().length() > 0);
		assertEquals("示范小学", school.getText().toString());
		assertEquals("所在班级", ((TextView) view(parent, R.id.extra_tv)).getText().toString());
		assertEquals("一年级1班", ((TextView) view(parent, R.id.s_extra)).getText().toString());

		// the album opens only once the profile has come
		server.stop();
		tap(list, "刘洋");
		OtherUserInfoActivity other = next(OtherUserInfoActivity.class);
		waitFor("the failure", () -> "加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		view(other, R.id.zoneBtn).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
