/*
 * Opens the address book as a teacher, a parent and a student, and checks the sections each role
 * sees, the visibility of the filter rows, where taps lead, and recovery after a failed load. For
 * the student the book is shown through ContactFragment in a bare host activity. Rows are compared
 * as drawn text through ContactTest.rows, with section headers in brackets.
 */
package net.cylalix.app.eyu.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;
import android.widget.TextView;

import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;
import standin.StandInServer;

/** The address book from the Discover tab, by role. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactActivityTest extends ContactTest {

	@Test
	public void aTeacherSeesParentsAndTeachersOfHisClassesByLetter() throws Exception {
		ContactActivity book = openBook(login("teacher2", "abc123"));
		PinnedSectionListView list = view(book, R.id.con_sectionlistview);
		waitFor("the contacts", () -> list.getAdapter() != null);
		// 李明 (himself) and 刘洋 share the L section; parents and teachers are mixed by pinyin
		assertEquals("[L] 李明 刘洋 [W] 王芳 [Z] 张伟", rows(list));
		// Teachers get both filter rows; for a parent both are GONE.
		assertEquals(View.VISIBLE, view(book, R.id.con_parent).getVisibility());
		assertEquals(View.VISIBLE, view(book, R.id.con_teacher).getVisibility());
		snap(book, "contacts-teacher");

		// Tapping another contact passes that contact's User to the profile screen, here personId
		// 2002 with userType 2. Tapping his own row opens his own profile instead.
		tap(list, "刘洋");
		OtherUserInfoActivity other = next(OtherUserInfoActivity.class);
		User user = (User) other.getIntent().getSerializableExtra("user");
		assertEquals("2002", user.getPersonId());
		assertEquals("2", user.getUserType());
		tap(list, "李明");
		next(UserInfoActivity.class);
	}

	@Test
	public void aParentSeesTheClassTeachersPinnedAboveTheParents() {
		ContactActivity book = openBook(login("parent1", "abc123"));
		PinnedSectionListView list = view(book, R.id.con_sectionlistview);
		waitFor("the contacts", () -> list.getAdapter() != null);
		// A parent sees the teachers under a 师 section placed above the letter sections.
		assertEquals("[师] 李明 王芳 [Z] 张伟", rows(list));
		assertEquals(View.GONE, view(book, R.id.con_parent).getVisibility());
		assertEquals(View.GONE, view(book, R.id.con_teacher).getVisibility());
	}

	@Test
	public void theFragmentShowsAStudentTheSameBookWithoutTheLoadingView() {
		login("student1", "abc123");
		ContactFragment fragment = ContactFragment.newInstance();
		host(fragment);
		PinnedSectionListView list = fragment.getView().findViewById(R.id.con_sectionlistview);
		waitFor("the contacts", () -> list.getAdapter() != null);
		assertEquals("[师] 李明 王芳 [Z] 张伟", rows(list));
		// Once the contacts load, the fragment's empty view stays hidden.
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void aFailedLoadOffersARetry() throws Exception {
		MainActivity main = login("teacher1", "abc123");
		// Stopping the server before the book opens makes the load fail, so the list never gets an
		// adapter.
		server.stop();
		ContactActivity book = openBook(main);
		View empty = view(book, R.id.empty_view);
		TextView tip = empty.findViewById(R.id.tip);
		waitFor("the failure", () -> tip.getText().toString().startsWith("加载失败"));
		PinnedSectionListView list = view(book, R.id.con_sectionlistview);
		assertNull(list.getAdapter());

		// A fresh server lets the refresh button reload the book; teacher1's book has no 刘洋.
		server = StandInServer.start();
		empty.findViewById(R.id.refreshBtn).performClick();
		waitFor("the contacts", () -> list.getAdapter() != null);
		assertEquals("[L] 李明 [W] 王芳 [Z] 张伟", rows(list));
		assertEquals(View.GONE, empty.getVisibility());
	}
}
