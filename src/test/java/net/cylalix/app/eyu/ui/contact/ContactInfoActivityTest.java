/*
 * Opens 李明's profile from the teachers' tab, hosted for a signed-in parent, and checks the fields
 * fetched for it. It then follows the profile's three actions: the class-and-subject list, a
 * one-to-one chat and the album. The chat and album intents are taken from Robolectric's record of
 * started activities, so only their extras are checked.
 */
package net.cylalix.app.eyu.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.entity.TeacheSubject;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.settings.ClassSubjectActivity;

/** A contact's profile from the teachers' tab: classes and subjects, chat, album. */
public class ContactInfoActivityTest extends ContactTest {

	@Test
	public void aParentOpensATeachersProfileToChatOrSeeHisAlbum() {
		login("parent1", "abc123");
		TabEducatorFragment tab = TabEducatorFragment.newInstance();
		host(tab);
		ListView list = tab.getView().findViewById(R.id.sectionlistview);
		waitFor("the teachers", () -> list.getAdapter() != null);
		tap(list, "李明");
		ContactInfoActivity info = next(ContactInfoActivity.class);
		assertEquals("李明", ((TextView) view(info, R.id.title)).getText().toString());
		TextView school = view(info, R.id.s_school);
		// The school field fills in once the profile has loaded.
		waitFor("the profile", () -> school.getText().length() > 0);
		assertEquals("示范小学", school.getText().toString());
		assertEquals("任教班级", ((TextView) view(info, R.id.extra_tv)).getText().toString());

		view(info, R.id.classLayout).performClick();
		ListView subjects = view(next(ClassSubjectActivity.class), R.id.listView1);
		// Two class-and-subject rows; the second is 二年级1班 数学.
		assertEquals(2, subjects.getAdapter().getCount());
		TeacheSubject second = (TeacheSubject) subjects.getAdapter().getItem(1);
		assertEquals("二年级1班 数学", second.getClassname() + " " + second.getSubjectname());

		view(info, R.id.chatBtn).performClick();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertClass(ChatActivity.class, chat);
		// The chat goes to the teacher's id 1002 and is one-to-one, with isGroup 0.
		assertEquals("1002", chat.getStringExtra("chatId"));
		assertEquals(0, chat.getIntExtra("isGroup", -1));
		view(info, R.id.zoneBtn).performClick();
		Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertClass(ArchivesGroupUpActivity.class, album);
		// The album is opened by the teacher's personId and shows his name as its title.
		assertEquals("1002", album.getStringExtra("personId"));
		assertEquals("李明", album.getStringExtra("titleName"));
	}
}
