/*
 * Drives the contact pickers through their screens and checks both what they show and what the
 * server ends up holding. The cases are starting a discussion group from the new-chat picker,
 * forwarding one message to at most three targets across the forward picker's tabs, opening an
 * often-used group, and widening a one-to-one chat into a group. Each test starts with an AppTest
 * sign-in call, then polls with waitFor for data that loads asynchronously before it clicks
 * anything. The static helpers tap, newChat, history and tab are shared with other tests.
 */
package net.cylalix.app.eyu.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.message.ChatDetailActivity;

/** A new chat or discussion group, and forwarding; helpers for the IM-driven screens. */
public class ChooseContactTest extends AppTest {

	/** Taps the row of a contact (the last row of that name: a letter's first contact is its header too). */
	public static void tap(ListView list, String name) {
		// Scanning from the end matters because a name can appear twice, once for a letter's
		// header and once as the row, and the later entry is the one to click.
		for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
			if (name.equals(((Contact) list.getAdapter().getItem(i)).getName())) {
				clickItem(list, i);
				return;
			}
		}
		// A missing name fails the test with that name instead of clicking nothing.
		throw new AssertionError(name + " is not listed");
	}

	/** Opens the new-chat picker from the popup of the message tab. */
	static ChooseContactNewActivity newChat(MainActivity main) {
		// The right button opens a popup on the message tab, and entry 0 of that popup starts the
		// new-chat picker.
		view(main, R.id.rightBtn).performClick();
		popupList().performItemClick(null, 0, 0);
		return next(ChooseContactNewActivity.class);
	}

	@Test
	public void aTeacherPicksTwoParentsAndTheDiscussionGroupOpens() {
		MainActivity main = online("teacher2", "1002");
		ChooseContactNewActivity chooser = newChat(main);
		view(chooser, R.id.selectparentLine).performClick();
		ListView list = view(chooser, R.id.pinsectionlistview);
		// each parent is a letter header and a row: 刘洋 at 1, 张伟 at 3 (a pick taken back, then both)
		waitFor("the parents", () -> list.getAdapter().getCount() == 4);
		// Trace of the taps: 刘洋 is picked and then unpicked, 张伟 is picked, then 刘洋 is picked
		// again. That leaves two picks, in the order 张伟, 刘洋.
		clickItem(list, 1);
		clickItem(list, 1);
		clickItem(list, 3);
		clickItem(list, 1);
		// The OK button's label carries the number of current picks.
		assertEquals("确定(2)", ((android.widget.Button) view(chooser, R.id.okBtn)).getText().toString());
		view(chooser, R.id.okBtn).performClick();

		ChatActivity chat = next(ChatActivity.class);
		String groupId = chat.getIntent().getStringExtra("chatId");
		// The chat name joins the picks in the order they stood at the end, so 张伟 comes first.
		assertEquals("张伟,刘洋", chat.getIntent().getStringExtra("chatName"));
		assertEquals(1, chat.getIntent().getIntExtra("isGroup", 0));
		// The server lists the group name, then the members: the teacher 1002, 张伟 2001 and 刘洋
		// 2002.
		assertEquals(List.of("张伟,刘洋", "1002", "2001", "2002"), server.group(groupId));
		// listed on the message tab by the invitation notice
		waitFor("the notice", () -> history(groupId) != null);
		assertEquals("你邀请了张伟,刘洋加入讨论组", history(groupId).getContent());
	}

	/**
	 * Returns the one history row addressed to the chat, or null while there is none; greenDAO's
	 * unique() also throws if more than one row matches. The null case lets waitFor poll on it.
	 */
	public static Message history(String chatId) {
		return EyuApplication.I.getDaoSession().getHistoryDao().queryBuilder()
				.where(HistoryDao.Properties.ToId.eq(chatId)).unique();
	}

	/** The contact list of a tab of the forward picker, once that tab is shown and loaded. */
	static ListView tab(ChooseContactActivity chooser, int index, Class<?> type) {
		((ViewPager) view(chooser, R.id.viewpager)).setCurrentItem(index, false);
		// A one-element array lets the lambda store the found list, since a local variable
		// captured by a lambda must be effectively final.
		ListView[] list = new ListView[1];
		// Polls until a fragment of the wanted type has a view and its list holds rows; if more
		// than one fragment matches, the last one wins.
		waitFor(type.getSimpleName(), () -> {
			for (Fragment f : chooser.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.getView() != null) {
					list[0] = f.getView().findViewById(R.id.pinsectionlistview);
				}
			}
			return list[0] != null && list[0].getAdapter().getCount() > 0;
		});
		return list[0];
	}

	@Test
	public void aTeacherForwardsAMessageToAParentATeacherAndAGroup() {
		// The group's members are the signed-in teacher 1002 and the parents 2001 and 2002.
		String gid = server.addGroup("家长会", false, 1, "1002", "2001", "2002");
		login("teacher2", "abc123");
		// with the class groups of 一年级1班 and 二年级1班
		waitFor("the group list", () -> EyuApplication.I.getDaoSession().getGroupDao().count() == 3);
		Message message = new Message();
		message.setMsgId("1");
		message.setType(0);
		message.setContent("明天开家长会");
		message.setFromId("2001");
		message.setToId("1002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseContactActivity.class);
		intent.putExtra("message", message);
		intent.putExtra("state", 2);
		ChooseContactActivity chooser = start(ChooseContactActivity.class, intent);
		// Sending before anything is picked only shows a toast.
		view(chooser, R.id.leftBtn3).performClick();
		assertEquals("您还没有选择发送对象", ShadowToast.getTextOfLatestToast());

		// These picks fill the limit of three: a parent, a teacher and a group. The later pick of
		// 张伟 is refused with a toast.
		tap(tab(chooser, 0, ChooseClassFragment.class), "刘洋");
		tap(tab(chooser, 1, ChooseEducatorFragment.class), "王芳");
		ListView groups = tab(chooser, 2, ChooseGroupFragment.class);
		tap(groups, "家长会");
		tap(tab(chooser, 0, ChooseClassFragment.class), "张伟");
		assertEquals("一次转发至多3个对象", ShadowToast.getTextOfLatestToast());

		view(chooser, R.id.leftBtn3).performClick();
		AlertDialog preview = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("明天开家长会", ((TextView) preview.findViewById(R.id.content)).getText().toString());
		preview.findViewById(R.id.sendBtn).performClick();
		// Fan-out: 2002 gets the direct message to 刘洋 plus the group copy, 2001 gets only the
		// group copy, and 1001 (王芳) gets one. 2001 receiving just one message shows the refused
		// pick of 张伟 was not added.
		waitFor("the forwarded messages", () -> server.offlineMessages("2002").size() == 2
				&& server.offlineMessages("1001").size() == 1 && server.offlineMessages("2001").size() == 1);
		assertEquals("明天开家长会", server.offlineMessages("1001").get(0).getData().toStringUtf8());
		// The single message 2001 receives is the group copy, so it is addressed to the group id.
		assertEquals(gid, server.offlineMessages("2001").get(0).getToID());
		assertTrue(chooser.isFinishing());
	}
	@Test
	public void anOftenUsedGroupIsChosenInsteadOfNewContacts() {
		String gid = server.addGroup("家长会", false, 1, "1002", "2001", "2002");
		server.addGroup("教研组", false, 0, "1001", "1002");
		MainActivity main = login("teacher2", "abc123");
		// with the class groups of 一年级1班 and 二年级1班
		waitFor("the group list", () -> EyuApplication.I.getDaoSession().getGroupDao().count() == 4);
		ChooseContactNewActivity chooser = newChat(main);
		view(chooser, R.id.selectgroupline).performClick();
		ChooseGroupActivity groups = next(ChooseGroupActivity.class);
		ListView list = view(groups, R.id.pinsectionlistview);
		// the two class groups and the often-used group, each kind under its header
		waitFor("the groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// Position 0 is a header, and tapping it starts nothing.
		clickItem(list, 0);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
		tap(list, "家长会");
		ChatActivity chat = next(ChatActivity.class);
		assertEquals(gid, chat.getIntent().getStringExtra("chatId"));
		// Choosing a group finishes both the group list and the new-chat picker behind it.
		assertTrue(groups.isFinishing() && chooser.isFinishing());
	}

	@Test
	public void addingToAOneToOneChatMakesAGroupWithThePeer() {
		online("teacher2", "1002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("chatId", "2001");
		intent.putExtra("chatName", "张伟");
		intent.putExtra("chatUserType", "2");
		intent.putExtra("isGroup", 0);
		view(start(ChatActivity.class, intent), R.id.rightBtn).performClick();
		ChatDetailActivity detail = next(ChatDetailActivity.class);
		GridView grid = view(detail, R.id.gridview);
		// The grid holds the peer and, at position 1, the cell that opens the picker.
		waitFor("the peer", () -> grid.getAdapter().getCount() == 2);
		// In a one-to-one chat the group-name row and the exit button stay hidden.
		assertTrue(!view(detail, R.id.name_ll).isShown() && !view(detail, R.id.exit).isShown());
		grid.performItemClick(null, 1, 1);
		ChooseContactNewActivity chooser = next(ChooseContactNewActivity.class);
		view(chooser, R.id.selectparentLine).performClick();
		ListView list = view(chooser, R.id.pinsectionlistview);
		waitFor("the parents", () -> list.getAdapter().getCount() == 4);
		tap(list, "张伟");
		// Tapping the peer, who is already in the chat, adds no count to the button.
		assertEquals("确定", ((android.widget.Button) view(chooser, R.id.okBtn)).getText().toString());
		tap(list, "刘洋");
		view(chooser, R.id.okBtn).performClick();
		String groupId = next(ChatActivity.class).getIntent().getStringExtra("chatId");
		// The group is named only after the added contact 刘洋, while its members still include the
		// peer 2001.
		assertEquals(List.of("刘洋", "1002", "2001", "2002"), server.group(groupId));
	}
}
