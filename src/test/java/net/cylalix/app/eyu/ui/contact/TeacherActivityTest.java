/*
 * Checks the school's teacher list, both in its activity and in the educator tab, and when its
 * cached copy is used. The first test loads the list from the server, then stops the server and
 * reopens the list, which must still appear from the cache. The second test ages the cache file's
 * modification time past the limit and expects a newly hosted tab to rewrite the cache from the
 * server.
 */
package net.cylalix.app.eyu.ui.contact;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.ListView;

import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;

/** The school's teachers, kept three hours. */
public class TeacherActivityTest extends ContactTest {

	@Test
	public void aTeacherBrowsesTheTeachersAndTheCacheServesTheNextVisit() {
		ContactActivity book = openBook(login("teacher1", "abc123"));
		view(book, R.id.con_teacher).performClick();
		TeacherActivity teachers = next(TeacherActivity.class);
		ListView list = view(teachers, R.id.pinsectionlistview);
		waitFor("the teachers", () -> list.getAdapter() != null);
		assertEquals("[L] 李明 [W] 王芳", rows(list));
		tap(list, "李明");
		User user = (User) next(OtherUserInfoActivity.class).getIntent().getSerializableExtra("user");
		assertEquals("1002", user.getPersonId());
		// The second row is the logged-in teacher's own, so it opens the own-profile screen
		// instead of the other-user screen.
		tap(list, "王芳");
		next(UserInfoActivity.class);

		// within three hours the list comes from the cache, with the server gone
		teachers.finish();
		// With the server gone, any rows that appear can only come from the cache.
		server.stop();
		view(book, R.id.con_teacher).performClick();
		TeacherActivity again = next(TeacherActivity.class);
		ListView cached = view(again, R.id.pinsectionlistview);
		waitFor("the cached teachers", () -> cached.getAdapter() != null);
		assertEquals("[L] 李明 [W] 王芳", rows(cached));
		// The empty view stays hidden, so the cached rows are shown as a real list.
		assertEquals(View.GONE, view(again, R.id.empty_view).getVisibility());
	}

	@Test
	public void theTabShowsAnOldCacheThenReplacesItWithTheServersList() {
		login("parent1", "abc123");
		TabEducatorFragment first = TabEducatorFragment.newInstance();
		host(first);
		waitFor("the teachers", () -> ((ListView) first.getView().findViewById(R.id.sectionlistview)).getAdapter() != null);

		File cache = RuntimeEnvironment.getApplication().getFileStreamPath(ContactEducator.key);
		// Four hours back, one hour past the three-hour limit named in the class comment.
		long old = System.currentTimeMillis() - 4 * 3600 * 1000;
		cache.setLastModified(old);
		TabEducatorFragment tab = new TabEducatorFragment();
		host(tab);
		ListView list = tab.getView().findViewById(R.id.sectionlistview);
		// A rewrite sets lastModified to now. Requiring more than old plus one hour tells such a
		// write apart from the aged time set above.
		waitFor("the server's list", () -> cache.lastModified() > old + 3600 * 1000);
		waitFor("the list", () -> list.getAdapter() != null);
		assertEquals("[L] 李明 [W] 王芳", rows(list));
	}
}
