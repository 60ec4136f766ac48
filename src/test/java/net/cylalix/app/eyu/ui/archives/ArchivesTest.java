/*
 * Tests the growth album: the feed reached from the Discover tab, composing and publishing posts,
 * the class filter, comments and praises, new-comment notices, link sharing, parents' words, and
 * album pictures. Other users' actions reach the server as HTTP form posts made through send() and
 * post(), while the app under test runs in Robolectric. Screens started for a result are launched
 * with forResult() and answered with handBack(), because Robolectric neither starts them nor
 * returns their results. Uploads happen only when runPublishService() starts
 * ArchivesPublishService by hand. pictures() writes JPEG files and serves their paths through
 * MediaProvider, which the gallery picker queries.
 */
package net.cylalix.app.eyu.ui.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.im.protobuf.Message.UserMsg;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.ArchivesPublishManager;
import net.cylalix.app.eyu.pick.GalleryActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.app.AppChooseContactActivity;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesWordAdapter;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshListView;

/**
 * The growth album as its users reach it from the Discover tab, a profile or the feed,
 * against the server stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchivesTest extends AppTest {

	/**
	 * The host can be set with the eyu.host system property and defaults to the loopback address;
	 * send() and the shared link's URLs both use it.
	 */
	private static final String HOST = System.getProperty("eyu.host", "127.0.0.1");

	/** Logs in and opens the album from the Discover tab. */
	private static ArchivesActivity feed(String account) {
		return feed(login(account, "abc123"));
	}

	private static ArchivesActivity feed(MainActivity main) {
		// The album is entered through the group item of the Discover tab.
		clickInTab(main, "DiscoveryFragment", R.id.dis_group);
		return next(ArchivesActivity.class);
	}

	private static ListView list(Activity activity) {
		// The feed's rows live in the refreshable ListView inside the pull-to-refresh wrapper.
		return ((ArchivesPullToRefreshAutoLoadListView) view(activity, R.id.listView1)).getRefreshableView();
	}

	/** The text of the posts a list shows, waiting until there are n. */
	private static String texts(Activity activity, int n) {
		ListView list = list(activity);
		// Waits for exactly n rows, so a feed that has not finished loading, or one with extra
		// rows, keeps waiting.
		waitFor(n + " posts", () -> list.getAdapter() != null && count(list) == n);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Joins each row's content with commas in list order, so a single string comparison
			// checks both the posts and their order.
			b.append(i == 0 ? "" : ",").append(text(row(list, i), R.id.tv_content));
		}
		return b.toString();
	}

	/** Starts the activity the given one started for a result; finish() it, then hand its result back. */
	private static <T extends Activity> T forResult(Activity from, Class<T> type, IntentForResult[] started) {
		// Polls until the next for-result start appears, and keeps it in started[0] so that
		// handBack later has its request code; the array is how the lambda passes it out.
		waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		// Builds the child activity from the very intent the parent started, extras included.
		return start(type, started[0].intent);
	}

	private static void handBack(Activity from, IntentForResult started, Activity child) {
		// The child must already be finishing, so the result it set is the final one.
		assertTrue(child.isFinishing());
		// Delivers the child's result code and intent under the original request code, as the
		// platform would on return.
		shadowOf(from).callOnActivityResult(started.requestCode, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Runs the service the app started last, with its intent. */
	private static void runPublishService() {
		// Each getNextStartedService call consumes one recorded start, so other services are
		// skipped until the publish service's intent turns up.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!intent.getComponent().getClassName().equals(ArchivesPublishService.class.getName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// The service is created and then handed its intent with flags 0 and start id 1.
		Robolectric.buildService(ArchivesPublishService.class, intent).create().startCommand(0, 1);
	}

	/** Pictures in the device's media store, as the gallery picker queries them. */
	private static File[] pictures(String... names) throws Exception {
		// A single DATA column holds each file's path, as the picker reads it.
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), names[i]);
			// Each picture is a 64 by 48 bitmap whose red channel is 40 times its index, so no two
			// files are alike.
			Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.rgb(40 * i, 120, 200));
			try (OutputStream out = new FileOutputStream(files[i])) {
				// The files are written to the app's external files directory as JPEGs at quality
				// 90.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			cursor.addRow(new Object[] {files[i].getAbsolutePath()});
		}
		// The cursor is set before the provider is registered under the MediaStore authority, so
		// the picker's first query already sees these rows.
		MediaProvider.cursor = cursor;
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		return files;
	}

	/** Picks all n pictures of the media store from the compose screen's gallery. */
	private static void pick(ArchivesPublishActivity compose, int n) {
		// The add-picture button starts the gallery for a result.
		view(compose, R.id.btn_add_pic).performClick();
		IntentForResult[] picking = new IntentForResult[1];
		GalleryActivity gallery = forResult(compose, GalleryActivity.class, picking);
		GridView grid = view(gallery, R.id.gridGallery);
		// Waits until the gallery lists exactly the n pictures put in the media store.
		waitFor("the pictures", () -> grid.getAdapter().getCount() == n);
		for (int i = 0; i < n; i++) {
			// Every cell is selected in turn before confirming.
			grid.performItemClick(null, i, i);
		}
		view(gallery, R.id.btn_ok).performClick();
		// Handing the gallery's result back is what puts the pictures into the compose screen.
		handBack(compose, picking[0], gallery);
	}

	/** The device's media store, which Robolectric leaves empty. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider itself; each pictures() call replaces the
		 * cursor.
		 */
		static Cursor cursor;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns the same cursor, whatever the URI, projection, selection or
			// order.
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Acts as another user's app: posts form fields to an album action of the stand-in, returns the reply. */
	private static String send(String action, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// kv alternates names and values and must hold complete pairs; only the values are
		// URL-encoded, as UTF-8.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// Posts to the album action path on the host given by eyu.host.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":21025/friendcircle/groupup/" + action)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The body is written as UTF-8 to match the encoding used for the values.
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reads the whole reply; most callers ignore it.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * One-class JSON arrays, passed as a post's classVo_ field.
	 */
	private static final String C01 = "[{\"classId\":\"C01\",\"className\":\"一年级1班\"}]";
	private static final String C02 = "[{\"classId\":\"C02\",\"className\":\"二年级1班\"}]";

	/** A text post as a user's app sends it (show types and classes as JSON arrays; a parent names the child). */
	private static void post(String personid, String child, String content, String types, String classes)
			throws Exception {
		// The personid is wrapped as a one-element JSON array, and userType is its first
		// character, so 1001 gives 1 and 2001 gives 2.
		send("add", "publishId_", "[\"" + personid + "\"]", "publisherChildId", child, "publishContent", content,
				"groupShowType_", types, "classVo_", classes, "schoolId", "420101", "contentType", "2",
				"userType", personid.substring(0, 1), "journeyTemplate", "1");
	}

	/** Picks an entry of the class filter the feed's title opens. */
	private static void filter(ArchivesActivity feed, String name) {
		// Tapping the title opens a popup list of the class filters.
		view(feed, R.id.title).performClick();
		ListView choices = popupList();
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			View choice = choices.getAdapter().getView(i, null, choices);
			// Matches each choice by its displayed text and taps the first match.
			if (name.equals(((TextView) choice).getText().toString())) {
				choices.performItemClick(choice, i, i);
				return;
			}
		}
		// Fails the test when no entry has that name.
		throw new AssertionError("no filter " + name);
	}

	@Test
	public void aTeacherComposesAPostWithPicturesAndItIsPublishedToTheClassFeed() throws Exception {
		// Two pictures are made available before the feed opens, for the gallery to list.
		File[] photos = pictures("a.jpg", "b.jpg");
		ArchivesActivity feed = feed("teacher1");
		view(feed, R.id.rightBtn).performClick();
		IntentForResult[] started = new IntentForResult[1];
		ArchivesPublishActivity compose = forResult(feed, ArchivesPublishActivity.class, started);
		view(compose, R.id.rightBtn2).performClick();
		// Done on an empty post is refused with a toast and the compose screen stays open.
		assertEquals("请输入内容或添加图片", toast("the empty post"));

		pick(compose, 2);
		((EditText) view(compose, R.id.et_content)).setText("春游");
		((CheckBox) view(compose, R.id.cb_group)).setChecked(false);
		((CheckBox) view(compose, R.id.cb_class)).setChecked(false);
		view(compose, R.id.rightBtn2).performClick();
		// With both range boxes unchecked, the post is refused for lacking a range.
		assertEquals("请选择发布范围", toast("no range"));
		((CheckBox) view(compose, R.id.cb_group)).setChecked(true);
		((CheckBox) view(compose, R.id.cb_class)).setChecked(true);
		view(compose, R.id.rightBtn2).performClick();
		// With a range chosen, the compose screen finishes and hands the post to the feed.
		waitFor("the post handed back", compose::isFinishing);
		handBack(feed, started[0], compose);
		// The upload only reaches the server once the publish service runs.
		runPublishService();

		waitFor("the post on the server", () -> server.albumPost("春游") != null);
		Map<String, Object> post = server.albumPost("春游");
		// Both pictures were uploaded, the post goes to both show types, and it is sent to
		// teacher1's class.
		assertEquals(2, ((List<?>) post.get("picUrl")).size());
		assertEquals(List.of("1", "2"), post.get("groupShowType"));
		assertEquals("[{classId=C01, className=一年级1班}]", post.get("classVo").toString());
		// The feed then shows the post as its only row.
		assertEquals("春游", texts(feed, 1));
		// the compressed copies are gone, the user's own pictures stay
		assertTrue(photos[0].exists() && photos[1].exists());
		// The compressed upload copies under the cache directory are removed after the upload,
		// asynchronously.
		waitFor("the compressed copies deleted", () -> new File(feed.getCacheDir(), "compress").list().length == 0);
	}

	@Test
	public void aTeacherOpensHerPostJustSentWithItsName() throws Exception {
		pictures("a.jpg");
		// A post already on the server before login, so the feed starts with it.
		post("1001", "", "运动会", "[\"1\",\"2\"]", C01);
		ArchivesActivity feed = feed("teacher1");
		assertEquals("运动会", texts(feed, 1));
		view(feed, R.id.rightBtn).performClick();
		IntentForResult[] started = new IntentForResult[1];
		ArchivesPublishActivity compose = forResult(feed, ArchivesPublishActivity.class, started);
		pick(compose, 1);
		((EditText) view(compose, R.id.et_content)).setText("升旗");
		view(compose, R.id.rightBtn2).performClick();
		waitFor("the post handed back", compose::isFinishing);
		handBack(feed, started[0], compose);
		// The publish service is never run here, yet the new post already heads the feed above the
		// older one.
		assertEquals("升旗,运动会", texts(feed, 2));
		assertEquals("王芳", text(row(list(feed), 0), R.id.tv_name));
		// The poster's name shows both in the feed row and in the post's detail.
		assertEquals("王芳", text(open(feed, 0), R.id.tv_name));
	}

	@Test
	public void aTeacherOfTwoClassesFiltersTheFeedByClassAndSchool() throws Exception {
		post("1001", "", "一班的画", "[\"1\",\"2\"]", C01);
		post("1002", "", "二班的歌", "[\"2\"]", C02);
		post("2001", "3001", "家长的话", "[\"1\",\"2\"]", C01);
		// This post goes only to show type 1 of C02 and appears in none of teacher2's filter views
		// below.
		post("2002", "3002", "只给自己", "[\"1\"]", C02);
		ArchivesActivity feed = feed("teacher2");
		// The feed opens filtered to the teacher's first class, which is also its title.
		assertEquals("一年级1班", text(feed.getWindow().getDecorView(), R.id.title));
		// Only the C01 posts show, newest first.
		assertEquals("家长的话,一班的画", texts(feed, 2));
		snap(feed, "archives");
		filter(feed, "二年级1班");
		assertEquals("二班的歌", texts(feed, 1));
		filter(feed, "全部班级");
		// All classes adds the C02 post for both show types.
		assertEquals("家长的话,二班的歌,一班的画", texts(feed, 3));
		filter(feed, "学校");
		// The school filter shows the same three posts.
		assertEquals("家长的话,二班的歌,一班的画", texts(feed, 3));
	}

	@Test
	public void aPostTheServerRefusesIsToldAsNotSent() throws Exception {
		ArchivesActivity feed = feed("teacher1");
		view(feed, R.id.rightBtn).performClick();
		IntentForResult[] started = new IntentForResult[1];
		ArchivesPublishActivity compose = forResult(feed, ArchivesPublishActivity.class, started);
		((EditText) view(compose, R.id.et_content)).setText("春游");
		view(compose, R.id.rightBtn2).performClick();
		waitFor("the post handed back", compose::isFinishing);
		handBack(feed, started[0], compose);
		// The server refuses the next album post, before the service uploads it.
		server.refuseAlbumPosts(1);
		runPublishService();
		// A refused post is reported with the failure toast, and nothing is stored.
		waitFor("the failure told", () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.albumPost("春游"));
	}

	@Test
	public void aParentsPostThatFailsIsMarkedInTheCircleAndSentAgain() throws Exception {
		// A parent's post names the child, goes to show type 1 only, and has no classes.
		post("2001", "3001", "第一天上学", "[\"1\"]", "");
		ArchivesActivity feed = feed("parent1");
		// Tapping the feed's view at adapter position 0 opens the user's circle rather than a
		// post.
		list(feed).getAdapter().getView(0, null, list(feed)).performClick();
		ArchivesGroupUpActivity circle = next(ArchivesGroupUpActivity.class);
		assertEquals("第一天上学", texts(circle, 1));
		view(circle, R.id.rightBtn).performClick();
		IntentForResult[] started = new IntentForResult[1];
		ArchivesPublishActivity compose = forResult(circle, ArchivesPublishActivity.class, started);
		((EditText) view(compose, R.id.et_content)).setText("学会跳绳");
		((CheckBox) view(compose, R.id.cb_class)).setChecked(false);
		view(compose, R.id.rightBtn2).performClick();
		waitFor("the post handed back", compose::isFinishing);
		handBack(circle, started[0], compose);
		// Resuming the circle after the hand-back makes it show the new post before any upload.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(circle);
		assertEquals("学会跳绳,第一天上学", texts(circle, 2));

		// The next album post fails on the server, unlike the refusal above.
		server.failAlbumPosts(1);
		runPublishService();
		// The failed post stays in the circle with its failure mark shown.
		waitFor("the failure mark", () -> row(list(circle), 0).findViewById(R.id.archives_send_failure_mark)
				.getVisibility() == View.VISIBLE);
		assertNull(server.albumPost("学会跳绳"));
		// Tapping the mark queues the post again; the service has to run once more to send it.
		row(list(circle), 0).findViewById(R.id.archives_send_failure_mark).performClick();
		runPublishService();
		waitFor("the post on the server", () -> server.albumPost("学会跳绳") != null);
		// The resent post still names the parent's child.
		assertEquals("3001", server.albumPost("学会跳绳").get("publisherChildId"));
		// After a successful resend the circle reloads from the server and the mark is hidden.
		waitFor("the circle from the server", () -> row(list(circle), 0)
				.findViewById(R.id.archives_send_failure_mark).getVisibility() == View.GONE);
		assertEquals("学会跳绳,第一天上学", texts(circle, 2));
	}

	/** Opens a post of the feed as the user taps its row, which slides up before the detail opens. */
	private static ArchivesDetailActivity open(ArchivesActivity feed, int i) {
		ListView list = list(feed);
		// Waits until the tapped row exists past the header views and has a width, so the click
		// lands on a laid-out row.
		waitFor("the rows laid out", () -> list.getChildCount() > list.getHeaderViewsCount() + i
				&& list.getChildAt(list.getHeaderViewsCount() + i).getWidth() > 0);
		// The header views are skipped so that i counts posts only.
		list.getChildAt(list.getHeaderViewsCount() + i).performClick();
		return next(ArchivesDetailActivity.class);
	}

	private static String showId(Map<String, Object> post) {
		// The server's id of a post, which the comment, praise and share actions refer to.
		return (String) post.get("id");
	}

	@Test
	public void aParentCommentsOnAPostAndPraisesItOnce() throws Exception {
		post("1001", "", "运动会", "[\"1\",\"2\"]", C01);
		String id = showId(server.albumPost("运动会"));
		// A comment from 1002 is added through HTTP before the parent opens the feed.
		send("addNewComments", "showId", id, "content", "跑得真快", "personId", "1002");
		ArchivesActivity feed = feed("parent1");
		assertEquals("运动会", texts(feed, 1));
		ArchivesDetailActivity detail = open(feed, 0);
		ListView comments = view(detail, R.id.list_comment);
		// The detail loads the existing comment from the server.
		waitFor("the comment from the server", () -> comments.getAdapter().getCount() == 1);

		view(detail, R.id.archives_detail_comment_btn).performClick();
		EditText input = view(detail, R.id.et_comment);
		// 201 characters is over the limit and the comment is not sent.
		input.setText("好".repeat(201));
		view(detail, R.id.btn_send).performClick();
		assertEquals("您输入的内容超过了长度限制", toast("a long comment"));
		view(detail, R.id.archives_detail_comment_btn).performClick();
		input.setText("加油");
		view(detail, R.id.btn_send).performClick();
		assertEquals("发表成功", toast("the comment sent"));
		waitFor("two comments", () -> comments.getAdapter().getCount() == 2);
		// The server holds both comments, the earlier one and the app's.
		assertEquals(2, ((List<?>) server.albumPost("运动会").get("cmVo")).size());

		view(detail, R.id.archives_detail_love_btn).performClick();
		waitFor("the praise on the server", () -> ((List<?>) server.albumPost("运动会").get("praiseVo")).size() == 1);
		TextView praises = detail.findViewById(R.id.tv_praise);
		// The praise count shows 1 once the server has it.
		assertEquals("1", praises.getText().toString());
		view(detail, R.id.archives_detail_love_btn).performClick();
		// A second tap does not praise again; the toast tells the user they already did.
		assertEquals("您已经点过赞了", toast("a second praise"));
		view(detail, R.id.leftBtn).performClick();
		// back in the feed, the user pulls it down a moment later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((ArchivesPullToRefreshAutoLoadListView) view(feed, R.id.listView1)).setRefreshing();
		// Only the refresh brings the new praise count into the feed's row.
		waitFor("the feed's count", () -> "1".equals(text(row(list(feed), 0), R.id.tv_praise)));
	}

	@Test
	public void aTeacherSeesNewCommentsOnHerPostAndClearsThem() throws Exception {
		post("1001", "", "运动会", "[\"1\",\"2\"]", C01);
		post("1001", "", "读书笔记", "[\"1\"]", "");
		ArchivesActivity feed = feed("teacher1");
		assertEquals("运动会", texts(feed, 1));
		// Waits for the IM login so that the notices of the comment and praise below reach the
		// app.
		waitFor("the IM login", () -> server.isOnline("1001"));
		// One comment on one post and one praise on another make two new notices.
		send("addNewComments", "showId", showId(server.albumPost("读书笔记")), "content", "写得真好", "personId", "1002");
		send("addPraise", "showId", showId(server.albumPost("运动会")), "personId", "2001");
		// Adapter position 0 is the feed header, which holds the alert count and the entry to the
		// notices.
		View header = list(feed).getAdapter().getView(0, null, list(feed));
		waitFor("the alert count", () -> "2".equals(text(header, R.id.tv_num)));
		header.findViewById(R.id.leftLayout).performClick();
		IntentForResult[] started = new IntentForResult[1];
		ArchivesNewCommentActivity news = forResult(feed, ArchivesNewCommentActivity.class, started);
		ListView list = ((PullToRefreshListView) view(news, R.id.listView1)).getRefreshableView();
		// The notice list has header views, so positions are offset by their count.
		waitFor("the new comments", () -> list.getAdapter() != null && count(list) == 2);
		int first = list.getHeaderViewsCount();
		// The praise, the later of the two, is listed first.
		assertEquals("赞了你的动态", text(list.getAdapter().getView(first, null, list), R.id.tv_content));
		assertEquals("写得真好", text(list.getAdapter().getView(first + 1, null, list), R.id.tv_content));
		// a post the feed does not hold is loaded by its id
		list.performItemClick(null, first + 1, first + 1);
		ArchivesDetailActivity detail = next(ArchivesDetailActivity.class);
		waitFor("the post from the server", () -> detail.findViewById(R.id.tv_content) != null
				&& "读书笔记".equals(text(detail.getWindow().getDecorView(), R.id.tv_content)));
		view(detail, R.id.archives_detail_love_btn).performClick();
		waitFor("the praise", () -> ((List<?>) server.albumPost("读书笔记").get("praiseVo")).size() == 1);

		// Long-pressing the first notice asks for confirmation; cancel keeps it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancelBtn).performClick();
		list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
		// The second long-press is confirmed and deletes that notice on the server.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okBtn).performClick();
		assertEquals("删除成功！", toast("one deleted"));
		// One notice is left for teacher 1001.
		assertEquals(1, server.albumNotices("1001"));
		view(news, R.id.rightBtn3).performClick();
		// Clearing asks for confirmation too, and then removes all the notices.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okBtn).performClick();
		assertEquals("清空列表成功！", toast("all deleted"));
		assertEquals(0, server.albumNotices("1001"));
		news.onBackPressed();
		// The notices screen's result goes back to the feed, which refreshes its header.
		handBack(feed, started[0], news);
		// With no notices left, the header's alert layout is hidden.
		assertEquals(View.GONE, list(feed).getAdapter().getView(0, null, list(feed)).findViewById(R.id.leftLayout)
				.getVisibility());
	}

	@Test
	public void aTeacherSharesALinkIntoTheAlbumAndPassesItOnFromItsDetail() throws Exception {
		ArchivesActivity feed = feed("teacher2");
		ArchivesShow article = new ArchivesShow();
		article.setTitle("家庭教育十问");
		article.setIntroduce("十个问题");
		article.setContentUrl("http://" + HOST + "/article/7");
		// Marks the post as a link whose content is the URL above.
		article.setIsContentUrl(1);
		article.setContentType(1);
		article.setSmallPicUrl("[\"http://" + HOST + "/article/7.png\"]");
		article.setPicUrl(article.getSmallPicUrl());
		Intent intent = new Intent(feed, ArchivesPublishLinkActivity.class);
		// The share screen reads the article from the extra keyed by ArchivesShow's simple class
		// name.
		intent.putExtra(ArchivesShow.class.getSimpleName(), article);
		ArchivesPublishLinkActivity share = start(ArchivesPublishLinkActivity.class, intent);
		((EditText) view(share, R.id.editText1)).setText("推荐阅读");
		view(share, R.id.rightBtn2).performClick();
		// The share is published directly from this screen, without the publish service.
		assertEquals("分享成功", toast("the link shared"));
		assertTrue(share.isFinishing());
		Map<String, Object> post = server.albumPost("家庭教育十问");
		// teacher2's post goes to both of its classes, and the typed text becomes the post's
		// content.
		assertEquals(2, ((List<?>) post.get("classVo")).size());
		assertEquals("推荐阅读", post.get("publishContent"));

		((ArchivesPullToRefreshAutoLoadListView) view(feed, R.id.listView1)).setRefreshing();
		// The feed shows the typed text as the post's content and the article's title in its share
		// line.
		assertEquals("推荐阅读", texts(feed, 1));
		assertEquals("家庭教育十问", text(row(list(feed), 0), R.id.tv_share));
		ArchivesDetailActivity detail = open(feed, 0);
		view(detail, R.id.layout_share).performClick();
		// Tapping the shared article shows it in the detail's web layout.
		assertEquals(View.VISIBLE, view(detail, R.id.layout_web).getVisibility());
		view(detail, R.id.rightBtn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 0, 0);
		// The first share option needs WeChat installed, and the toast reports that it is not.
		assertEquals("没有安装微信", toast("WeChat"));
		view(detail, R.id.rightBtn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 2, 2);
		IntentForResult[] started = new IntentForResult[1];
		// The third share option picks contacts for a result.
		AppChooseContactActivity choose = forResult(detail, AppChooseContactActivity.class, started);
		ListView people = view(choose, R.id.listview);
		waitFor("the contacts", () -> people.getAdapter().getCount() > 2);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			String name = text(people.getAdapter().getView(i, null, people), R.id.name);
			// Only these two contacts are selected among those listed.
			if (name.equals("王芳") || name.equals("张伟")) {
				people.performItemClick(null, i, i);
			}
		}
		view(choose, R.id.rightBtn2).performClick();
		handBack(detail, started[0], choose);
		// The sender must be online over IM before the share can be sent.
		waitFor("the IM login", () -> server.isOnline("1002"));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		// Confirming the dialog sends the article to both chosen contacts.
		assertEquals("分享成功！", toast("sent to two people"));
		for (String to : new String[] {"1001", "2001"}) {
			// Each recipient receives one offline message of type 17 whose data names the post's
			// id as artId.
			waitFor("the message to " + to, () -> server.offlineMessages(to).size() == 1);
			UserMsg msg = server.offlineMessages(to).get(0);
			assertEquals(17, msg.getType());
			assertTrue(msg.getData().toStringUtf8().contains("\"artId\":\"" + showId(post) + "\""));
		}
	}

	@Test
	public void aParentsWordsAreListedPageByPage() throws Exception {
		ArchivesActivity feed = feed("parent1");
		for (String words : new String[] {"好好学习", "天天向上"}) {
			// The words are published through ArchivesPublishManager directly, outside any screen.
			new ArchivesPublishManager().publishArchivesWord("[\"4\"]", "[\"寄语\"]", "", "420101", "示范小学", "1",
					"[\"张伟\"]", "[\"2001\"]", words, "2", "4", "2", new ArrayList<String>(), "");
			// Each one is waited for, so both are on the server before loading.
			waitFor("the words on the server", () -> server.albumPost(words) != null);
		}
		ListView list = new ListView(feed);
		// The adapter is tested on a bare ListView, loading the words of personid 2001.
		ArchivesWordAdapter adapter = new ArchivesWordAdapter(feed, new ArrayList<ArchivesShow>(), "2001");
		list.setAdapter(adapter);
		adapter.setHasMoreData(true);
		// The first load starts with every argument at 0.
		adapter.startLoadMore(0, 0, 0);
		waitFor("the words", () -> adapter.getCount() == 2);
		View first = adapter.getView(0, null, list);
		// The newest words are listed first, with the name given when they were published.
		assertEquals("天天向上", text(first, R.id.tv_log));
		assertEquals("张伟", text(first, R.id.tv_name));
		assertEquals("好好学习", text(adapter.getView(1, null, list), R.id.tv_log));
		// A second load, with 2 as its third argument, adds nothing, so the count stays at 2.
		adapter.startLoadMore(0, 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, adapter.getCount());
		first.findViewById(R.id.tv_name).performClick();
		// Tapping the name opens that person's circle.
		assertClass(ArchivesGroupUpActivity.class, shadowOf(feed).getNextStartedActivity());
	}

	@Test
	public void albumPicturesOpenFromAPostAndShowOnTheProfile() throws Exception {
		File[] photos = pictures("p1.jpg", "p2.jpg");
		MainActivity main = login("teacher1", "abc123");
		ArchivesActivity feed = feed(main);
		// Publishes a two-picture post as teacher 1001, using the files written above.
		new ArchivesPublishManager().publishArchivesPic("", "[\"1\",\"2\"]", "[\"成长秀\",\"班级秀\"]", C01, "420101",
				"示范小学", "1", "[\"王芳\"]", "[\"1001\"]", "合影", "", "1", "1",
				List.of(photos[0].getAbsolutePath(), photos[1].getAbsolutePath()));
		waitFor("the post on the server", () -> server.albumPost("合影") != null);
		((ArchivesPullToRefreshAutoLoadListView) view(feed, R.id.listView1)).setRefreshing();
		assertEquals("合影", texts(feed, 1));
		ArchivesDetailActivity detail = open(feed, 0);
		// img_lyt's first child is the picture grid; its first row holds both pictures.
		ViewGroup grid = (ViewGroup) ((ViewGroup) view(detail, R.id.img_lyt)).getChildAt(0);
		ViewGroup firstRow = (ViewGroup) grid.getChildAt(0);
		assertEquals(2, firstRow.getChildCount());
		firstRow.getChildAt(1).performClick();
		ArchivesImagePraiseActivity pictures = next(ArchivesImagePraiseActivity.class);
		// Opening the second picture shows it as the second of two.
		assertEquals("2/2", text(pictures.getWindow().getDecorView(), R.id.title));

		// The profile's latest pictures fill from the album, two of them here.
		main.onBackPressed();
		clickInTab(main, "MeFragment", R.id.settings_user);
		UserInfoActivity info = next(UserInfoActivity.class);
		ViewGroup latest = view(info, R.id.list_four_pic);
		waitFor("the latest pictures", () -> latest.getChildCount() == 2);
	}

	@Test
	public void aRefusedPraiseAndACommentOnAPostGoneAreTakenBack() throws Exception {
		post("1001", "", "运动会", "[\"1\",\"2\"]", C01);
		ArchivesActivity feed = feed("parent1");
		assertEquals("运动会", texts(feed, 1));
		ArchivesDetailActivity detail = open(feed, 0);
		// praised meanwhile from another phone of the same user
		send("addPraise", "showId", showId(server.albumPost("运动会")), "personId", "2001");
		view(detail, R.id.archives_detail_love_btn).performClick();
		// The server refuses a second praise from the same user, and the app says so.
		assertEquals("点赞失败！", toast("the refused praise"));
		// Only the praise sent through HTTP is on the server.
		assertEquals(1, ((List<?>) server.albumPost("运动会").get("praiseVo")).size());

		ListView comments = view(detail, R.id.list_comment);
		server.deleteAlbumPost("运动会");
		view(detail, R.id.archives_detail_comment_btn).performClick();
		((EditText) view(detail, R.id.et_comment)).setText("加油");
		view(detail, R.id.btn_send).performClick();
		// A comment on a post deleted from the server is refused as no longer there.
		assertEquals("内容已不存在", toast("the post gone"));
		// The refused comment is removed again from the detail's list.
		waitFor("the comment taken back", () -> comments.getAdapter().getCount() == 0);
	}
}
