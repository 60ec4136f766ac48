/*
 * Exercises, through Robolectric, the member list and file list reached from a class group's
 * detail screen, and the file browser reached from a group chat. Each test first seeds state: the
 * server fixture inherited from AppTest, or real files on external storage. It then opens the
 * screen and polls with waitFor until the list, which loads asynchronously, matches. Finally it
 * clicks rows and checks the started activity's intent, the latest toast, the DownloadManager
 * request or the activity result. fileNames reads a list by adapter item and rows reads it by the
 * drawn view; the tests assert on both.
 */
package net.cylalix.app.eyu.ui.message;

import static net.cylalix.app.eyu.ui.message.ChatDetailTest.openDetails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.GroupFile;
import net.cylalix.app.eyu.entity.ResourceEntity;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.app.OnlinePreViewActivity;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.HttpActions;

/** Group files and group members (both from the details of a class group), and the file browser. */
public class GroupFileTest extends AppTest {

	/**
	 * Takes file names from the adapter's GroupFile items. The loop stops short of the footer
	 * views, which the wrapping adapter counts in getCount, so no footer is ever cast to
	 * GroupFile. Items are read from position 0, so no header rows are expected.
	 */
	static List<String> fileNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			names.add(((GroupFile) list.getAdapter().getItem(i)).getFileName());
		}
		return names;
	}

	@Test
	public void theMembersOfAClassGroupOpenTheirProfiles() {
		String gid = server.addGroup("一年级1班", true, 0, "1001", "1002", "2001");
		GroupDetailActivity detail = openDetails("teacher2", gid, "一年级1班", true, GroupDetailActivity.class);
		// The member count loads asynchronously; "3" matches the three person ids passed to
		// addGroup.
		waitFor("the count", () -> "3".equals(((TextView) view(detail, R.id.member_count)).getText().toString()));
		view(detail, R.id.member_ll).performClick();
		GroupMemberActivity members = next(GroupMemberActivity.class);
		ListView list = view(members, R.id.listview);
		waitFor("the members", () -> list.getAdapter().getCount() == 3);
		List<String> names = new ArrayList<String>();
		// The server's order is not fixed, so the names are compared as a set and rows are later
		// found with indexOf.
		for (int i = 0; i < 3; i++) {
			names.add(((User) list.getAdapter().getItem(i)).getName());
		}
		assertEquals(Set.of("王芳", "李明", "张伟"), new HashSet<String>(names));
		clickItem(list, names.indexOf("张伟"));
		// Member 2001 opens OtherUserInfoActivity with its User in the "user" extra.
		assertEquals("2001", ((User) next(OtherUserInfoActivity.class).getIntent().getSerializableExtra("user")).getPersonId());
		clickItem(list, names.indexOf("李明"));
		// This other member opens UserInfoActivity instead of OtherUserInfoActivity.
		next(UserInfoActivity.class);
	}

	@Test
	public void theFilesOfAGroupAreSortedPreviewedAndDownloaded() {
		String gid = server.addGroup("一年级1班", true, 0, "1001", "1002", "2001");
		server.addGroupFile(gid, "1001", "教案.doc", "lesson".getBytes(StandardCharsets.UTF_8), 60000);
		server.addGroupFile(gid, "2001", "合影.jpg", "photo".getBytes(StandardCharsets.UTF_8), 0);
		GroupDetailActivity detail = openDetails("teacher2", gid, "一年级1班", true, GroupDetailActivity.class);
		view(detail, R.id.group_file).performClick();
		GroupFileActivity files = next(GroupFileActivity.class);
		// The view under R.id.listview is the pull-to-refresh wrapper; its inner ListView holds
		// the adapter.
		ListView list = ((net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView) view(files,
				R.id.listview)).getRefreshableView();
		waitFor("the files", () -> fileNames(list).size() == 2);
		// In the default order the file added second comes first; the type sort at the end
		// reverses this pair.
		assertEquals(List.of("合影.jpg", "教案.doc"), fileNames(list));

		clickItem(list, 1);
		// Row 1 is the .doc file, which has no preview and only raises a toast.
		assertEquals("暂无预览", ShadowToast.getTextOfLatestToast());
		clickItem(list, 0);
		ResourceEntity res = (ResourceEntity) next(OnlinePreViewActivity.class).getIntent().getSerializableExtra("res");
		String photoId = ((GroupFile) list.getAdapter().getItem(0)).getFezoId();
		assertEquals("合影", res.getResourceName());
		// The preview entity drops the extension from the name and carries one image URL: the
		// download address, the file's fezoId, then fileName=fezoId + "_0".
		assertEquals(List.of(HttpActions.DOWNADDRESS + photoId + "&fileName=" + photoId + "_0"), res.getImageList());

		// getView with a null convertView builds a fresh row, and its download button enqueues on
		// the system DownloadManager that the shadow records.
		list.getAdapter().getView(0, null, list).findViewById(R.id.download).performClick();
		DownloadManager dm = (DownloadManager) files.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDm = shadowOf(dm);
		assertEquals(1, shadowDm.getRequestCount());
		DownloadManager.Request request = shadowDm.getRequest(0);
		assertTrue(shadowOf(request).getUri().toString().startsWith(HttpActions.DOWNADDRESS + photoId + "&fileName="));
		// The request saves into the public Download directory under the file's own name.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/合影.jpg"));
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The request is marked successful and the completion broadcast carries id 0L, the id the
		// test expects for the first enqueued request; the activity then answers with a toast.
		files.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		waitFor("the download's word", () -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));

		((RadioButton) view(files, R.id.typeRadio)).setChecked(true);
		// Checking the type radio reloads the list asynchronously, after which the .doc file sorts
		// first.
		waitFor("the files by type", () -> fileNames(list).get(0).equals("教案.doc"));
	}

	@Test
	public void aGroupWithoutFilesSaysSo() {
		String gid = server.addGroup("一年级1班", true, 0, "1001", "1002", "2001");
		GroupDetailActivity detail = openDetails("teacher2", gid, "一年级1班", true, GroupDetailActivity.class);
		view(detail, R.id.group_file).performClick();
		next(GroupFileActivity.class);
		// An empty file list is reported by a toast, which appears only after the asynchronous
		// load.
		waitFor("the answer", () -> "暂无文件".equals(ShadowToast.getTextOfLatestToast()));
	}
	@Test
	public void theFileBrowserGoesIntoAFolderAndBackAndReturnsTheChosenFile() throws Exception {
		// The browser starts at Robolectric's external storage directory, seeded here with a docs
		// folder holding two files and c.txt at the root.
		File root = Environment.getExternalStorageDirectory();
		File docs = new File(root, "docs");
		docs.mkdirs();
		Files.write(new File(docs, "a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(docs, "b.pdf").toPath(), "b".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(root, "c.txt").toPath(), "c".getBytes(StandardCharsets.UTF_8));
		String gid = server.addGroup("一年级1班", true, 0, "1001", "1002", "2001");
		login("teacher2", "abc123");
		// The group chat is opened directly, with isGroup as the int 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("chatId", gid);
		intent.putExtra("chatName", "一年级1班");
		intent.putExtra("isOpen", true);
		intent.putExtra("isGroup", 1);
		ChatActivity chat = start(ChatActivity.class, intent);
		view(chat, R.id.file_imbtn).performClick();
		// Robolectric records the started-for-result intent without launching it, so the test
		// starts FileExploreActivity itself from that intent.
		FileExploreActivity explore = start(FileExploreActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
		ListView list = explore.getListView();
		// At the root the folder is listed before the file and there is no ".." row.
		waitFor("the root", () -> rows(list).equals(List.of("docs", "c.txt")));
		clickItem(list, 0);
		TextView path = view(explore, R.id.file_path);
		waitFor("the folder", () -> docs.getPath().equals(path.getText().toString()));
		// Inside a folder row 0 is "..", which leads back to the parent.
		assertEquals(List.of("..", "a.txt", "b.pdf"), rows(list));
		clickItem(list, 0);
		waitFor("the root again", () -> root.getPath().equals(path.getText().toString()));
		assertEquals(List.of("docs", "c.txt"), rows(list));
		clickItem(list, 0);
		waitFor("the folder again", () -> docs.getPath().equals(path.getText().toString()));
		// a.txt is deleted after the folder was listed, so its row still shows, and clicking it
		// gives the missing-file toast instead of a result.
		new File(docs, "a.txt").delete();
		clickItem(list, 1);
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		// Choosing b.pdf finishes the browser with RESULT_OK and the file's Uri as the result
		// data.
		clickItem(list, 2);
		assertTrue(explore.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(explore).getResultCode());
		assertEquals(Uri.fromFile(new File(docs, "b.pdf")), shadowOf(explore).getResultIntent().getData());
	}

	/**
	 * Reads the fileitem_name text of every row as getView draws it, including rows such as ".."
	 * that are not files; unlike fileNames it subtracts no footers.
	 */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.fileitem_name)).getText()
					.toString());
		}
		return names;
	}
}
