package net.cylalix.app.eyu.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;

/** My class groups and often-used discussion groups, asked of the IM server when none is stored. */
public class GroupActivityTest extends ContactTest {

	@Test
	public void aTeacherListsHisGroupsAndOpensOne() {
		// the class group 一年级1班 is the stand-in's own
		String often = server.addGroup("教研组", false, 1, "1001", "1002");
		server.addGroup("闲聊", false, 0, "1001", "1002");
		MainActivity main = online("teacher1", "1001");

		view(openBook(main), R.id.con_group).performClick();
		GroupActivity groups = next(GroupActivity.class);
		ListView list = view(groups, R.id.pinsectionlistview);
		waitFor("the groups", () -> list.getAdapter() != null);
		// 闲聊 is not marked often
		assertEquals("[我的群] 一年级1班 [我的常用讨论组] 教研组", rows(list));

		tap(list, "教研组");
		Intent chat = next(ChatActivity.class).getIntent();
		assertEquals(often, chat.getStringExtra("chatId"));
		assertEquals("教研组", chat.getStringExtra("chatName"));
		assertEquals(1, chat.getIntExtra("isGroup", 0));
		assertFalse(chat.getBooleanExtra("isOpen", true));
	}
}
