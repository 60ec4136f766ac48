/*
 * Opens a discussion group's details from its chat and checks what its creator and a plain member
 * may do: see the members, mark the group as often used, rename it, add a member, and leave or
 * dissolve it. Each test first creates the group on the server. openDetails then logs in, waits
 * until the group is stored locally, starts ChatActivity with the group's extras and presses its
 * right button. Results are checked in three places: the server's group record (the name followed
 * by member ids), the local Group row found by stored, and the views.
 */
package net.cylalix.app.eyu.ui.message;

import static net.cylalix.app.eyu.ui.contact.ChooseContactTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.ui.contact.ChooseContactNewActivity;
import net.cylalix.app.eyu.ui.contact.ChooseContactTest;

/** The details of a discussion group, opened from its chat. */
public class ChatDetailTest extends AppTest {

	/**
	 * Looks the group up by id in the local DAO store; unique() gives null when no row matches,
	 * which is what the leave and dissolve tests expect.
	 */
	static Group stored(String groupId) {
		return EyuApplication.I.getDaoSession().getGroupDao().queryBuilder()
				.where(GroupDao.Properties.GroupId.eq(groupId)).unique();
	}

	/** Logs in, waits for the group list the message tab asks for, and opens the group's details from its chat. */
	static <T extends android.app.Activity> T openDetails(String account, String groupId,
			String name, boolean open, Class<T> details) {
		login(account, "abc123");
		// The group list fetched after login is what stores the group, so the chat is opened only
		// once its row exists.
		waitFor("the group list", () -> stored(groupId) != null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("chatId", groupId);
		intent.putExtra("chatName", name);
		intent.putExtra("chatUserType", "");
		intent.putExtra("isOpen", open);
		intent.putExtra("isGroup", 1);
		ChatActivity chat = start(ChatActivity.class, intent);
		view(chat, R.id.rightBtn).performClick();
		// next returns the activity started by the details button, checked to be of the requested
		// class.
		return next(details);
	}

	/**
	 * Member names in grid order. For the creator, the grid ends with a "+" item used for adding,
	 * which is why the creator's counts are one higher.
	 */
	static List<String> names(GridView grid) {
		List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((Contact) grid.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCreatorSeesTheMembersMarksTheGroupOftenUsedAndDissolvesIt() throws Exception {
		String gid = server.addGroup("家长会", false, 0, "1002", "2001", "2002");
		ChatDetailActivity detail = openDetails("teacher2", gid, "家长会", false, ChatDetailActivity.class);
		GridView grid = view(detail, R.id.gridview);
		// Three members plus the add item the creator sees.
		waitFor("the members", () -> grid.getAdapter().getCount() == 4);
		// The names follow the order of the member ids given to addGroup: 1002, 2001, 2002.
		assertEquals(List.of("李明", "张伟", "刘洋", "+"), names(grid));
		snap(detail, "chat_detail");
		assertEquals("家长会", ((TextView) view(detail, R.id.name)).getText().toString());
		assertEquals("解散讨论组", ((Button) view(detail, R.id.exit)).getText().toString());

		view(detail, R.id.oftenBox).performClick();
		// The box sets the local Often field to 1 once the server has answered.
		waitFor("the often mark", () -> stored(gid).getOften() == 1);
		// The mark is kept per user: server.often answers for this group and person 1002, the
		// creator.
		assertEquals(1, server.often(gid, "1002"));

		view(detail, R.id.look_chat_message).performClick();
		assertEquals(gid, next(ChatHistoryActivity.class).getIntent().getStringExtra("chatId"));

		view(detail, R.id.exit).performClick();
		// Dissolving finishes the details screen, so the test waits for that before reading the
		// toast.
		waitFor("the dissolved group", () -> detail.isFinishing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// Dissolving empties the server's record and removes the local row.
		assertTrue(server.group(gid).isEmpty());
		assertNull(stored(gid));
	}
	@Test
	public void theCreatorRenamesTheGroupAfterAnEmptyAndAnUnchangedName() {
		String gid = server.addGroup("家长会", false, 0, "1002", "2001", "2002");
		ChatDetailActivity detail = openDetails("teacher2", gid, "家长会", false, ChatDetailActivity.class);
		waitFor("the members", () -> ((GridView) view(detail, R.id.gridview)).getAdapter().getCount() == 4);
		view(detail, R.id.name_ll).performClick();
		ChangeNameActivity change = next(ChangeNameActivity.class);
		EditText name = view(change, R.id.name);
		assertEquals("家长会", name.getText().toString());
		// Saving the unchanged name is refused with a toast, and so is the empty name left after
		// clear.
		view(change, R.id.rightBtn2).performClick();
		assertEquals("名称没有更改", ShadowToast.getTextOfLatestToast());
		view(change, R.id.clear).performClick();
		view(change, R.id.rightBtn2).performClick();
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("期末家长会");
		view(change, R.id.rightBtn2).performClick();
		// A successful rename finishes the rename screen.
		waitFor("the new name", () -> change.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Element 0 of the server's record is the group name.
		assertEquals("期末家长会", server.group(gid).get(0));
		assertEquals("期末家长会", stored(gid).getGroupName());
		// The details screen shows the new name without being reopened.
		assertEquals("期末家长会", ((TextView) view(detail, R.id.name)).getText().toString());
	}

	@Test
	public void aMemberMayNeitherAddNorRenameButLeaves() {
		String gid = server.addGroup("家长会", false, 0, "1002", "2001", "2002");
		ChatDetailActivity detail = openDetails("parent1", gid, "家长会", false, ChatDetailActivity.class);
		GridView grid = view(detail, R.id.gridview);
		// A member sees no add item, so the grid holds just the three members.
		waitFor("the members", () -> grid.getAdapter().getCount() == 3);
		assertEquals(List.of("李明", "张伟", "刘洋"), names(grid));
		assertEquals("退出讨论组", ((Button) view(detail, R.id.exit)).getText().toString());
		view(detail, R.id.name_ll).performClick();
		// For a member, a tap on the name row starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		view(detail, R.id.exit).performClick();
		waitFor("leaving", () -> detail.isFinishing());
		// Leaving removes only this member's id, 2001, from the server's record, and the local row
		// goes as well.
		assertEquals(List.of("家长会", "1002", "2002"), server.group(gid));
		assertNull(stored(gid));
	}

	@Test
	public void theCreatorAddsATeacherAndTheGridShowsHer() {
		String gid = server.addGroup("家长会", false, 0, "1002", "2001", "2002");
		ChatDetailActivity detail = openDetails("teacher2", gid, "家长会", false, ChatDetailActivity.class);
		GridView grid = view(detail, R.id.gridview);
		waitFor("the members", () -> grid.getAdapter().getCount() == 4);
		// Position 3 is the add item after the three members.
		grid.performItemClick(null, 3, 3);
		ChooseContactNewActivity chooser = next(ChooseContactNewActivity.class);
		view(chooser, R.id.selectteachertLine).performClick();
		ListView list = view(chooser, R.id.pinsectionlistview);
		waitFor("the teachers", () -> list.getAdapter().getCount() > 0);
		tap(list, "王芳");
		view(chooser, R.id.okBtn).performClick();
		waitFor("the new member", () -> chooser.isFinishing());
		// The chooser's result is not delivered by itself in this test, so it is handed to the
		// details screen against the request that screen made.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
				android.app.Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		// The new member's id, 1001, is appended after the existing ones, and the grid puts her
		// before the add item.
		assertEquals(List.of("家长会", "1002", "2001", "2002", "1001"), server.group(gid));
		assertEquals(List.of("李明", "张伟", "刘洋", "王芳", "+"), names(grid));
		// The invitation writes a history entry for the group whose content names the person
		// invited.
		waitFor("the notice", () -> ChooseContactTest.history(gid) != null);
		assertEquals("你邀请了王芳加入讨论组", ChooseContactTest.history(gid).getContent());
	}
}
