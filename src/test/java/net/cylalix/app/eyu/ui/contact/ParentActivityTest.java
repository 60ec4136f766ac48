/*
 * Checks that a teacher opens the parent list from the address book, narrows it by class through a
 * popup menu on the title, and opens a parent's user screen with a tap. The test and the names
 * helper both read the popup's adapter, whose items are ArchivesFilter values.
 */
package net.cylalix.app.eyu.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;

/** A teacher's parents of all classes, filtered by class. */
public class ParentActivityTest extends ContactTest {

	@Test
	public void aTeacherFiltersTheParentsByClass() {
		ContactActivity book = openBook(login("teacher2", "abc123"));
		view(book, R.id.con_parent).performClick();
		ParentActivity parents = next(ParentActivity.class);
		// the class menu is built half a second after the screen shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ListView list = view(parents, R.id.pinsectionlistview);
		// The list gets its adapter only after loading, so rows are read only after this wait.
		waitFor("the parents", () -> list.getAdapter() != null);
		TextView title = view(parents, R.id.title);
		assertEquals("全部班级", title.getText().toString());
		// Rows read as section letters in brackets followed by names; with all classes chosen,
		// both parents are shown.
		assertEquals("[L] 刘洋 [Z] 张伟", rows(list));

		// the menu leaves out what the title shows
		title.performClick();
		ListView menu = popupList();
		assertEquals("[一年级1班, 二年级1班]", names(menu));
		// Position 0 is the first class offered, so the title takes its name and the list shrinks
		// to that class's one parent.
		menu.performItemClick(null, 0, 0);
		assertEquals("一年级1班", title.getText().toString());
		assertEquals("[Z] 张伟", rows(list));
		title.performClick();
		// After a choice, the menu offers the other class and the all-classes entry, which was
		// left out while it was the title.
		assertEquals("[二年级1班, 全部班级]", names(popupList()));

		tap(list, "张伟");
		// The User extra carries the person id the server gave that parent.
		User user = (User) next(OtherUserInfoActivity.class).getIntent().getSerializableExtra("user");
		assertEquals("2001", user.getPersonId());
	}

	/**
	 * Lists the ArchivesFilter names in adapter order, printed as a List such as [a, b], so the
	 * whole menu can be compared with one string.
	 */
	private static String names(ListView menu) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			names.add(((ArchivesFilter) menu.getAdapter().getItem(i)).getName());
		}
		return names.toString();
	}
}
