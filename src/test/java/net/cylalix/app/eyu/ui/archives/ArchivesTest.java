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
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.pick.GalleryActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;

/**
 * The growth album (K1-K9) as its users reach it from the Discover tab, a profile or the feed,
 * against the server stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchivesTest extends AppTest {

	private static final String HOST = System.getProperty("eyu.host", "127.0.0.1");

	/** Like waitFor, letting the main looper's clock run on for what the screens post with a delay. */
	private static void waitAWhile(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Waits for a toast and returns its text, forgetting it. */
	private static String toast(String what) {
		waitAWhile(what, () -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** Logs in and opens the album from the Discover tab. */
	private static ArchivesActivity feed(String account) {
		MainActivity main = login(account, "abc123");
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("DiscoveryFragment");
		waitFor("the Discover tab", () -> main.findViewById(R.id.dis_group) != null);
		main.findViewById(R.id.dis_group).performClick();
		return next(ArchivesActivity.class);
	}

	private static ListView list(Activity activity) {
		return ((ArchivesPullToRefreshAutoLoadListView) view(activity, R.id.listView1)).getRefreshableView();
	}

	/** The text of the posts a list shows, waiting until there are n. */
	private static String texts(Activity activity, int n) {
		ListView list = list(activity);
		waitAWhile(n + " posts", () -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(i == 0 ? "" : ",").append(text(row(list, i), R.id.tv_content));
		}
		return b.toString();
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Starts the activity the given one started for a result; finish() it, then hand its result back. */
	private static <T extends Activity> T forResult(Activity from, Class<T> type, IntentForResult[] started) {
		waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		return start(type, started[0].intent);
	}

	private static void handBack(Activity from, IntentForResult started, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(from).callOnActivityResult(started.requestCode, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Runs the service the app started last, with its intent. */
	private static void runPublishService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!intent.getComponent().getClassName().equals(ArchivesPublishService.class.getName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		Robolectric.buildService(ArchivesPublishService.class, intent).create().startCommand(0, 1);
	}

	/** Pictures in the device's media store, as the gallery picker queries them. */
	private static File[] pictures(String... names) throws Exception {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), names[i]);
			Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.rgb(40 * i, 120, 200));
			try (OutputStream out = new FileOutputStream(files[i])) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			cursor.addRow(new Object[] {files[i].getAbsolutePath()});
		}
		MediaProvider.cursor = cursor;
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		return files;
	}

	/** The device's media store, which Robolectric leaves empty. */
	public static class MediaProvider extends ContentProvider {
		static Cursor cursor;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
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
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":21025/friendcircle/groupup/" + action)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Another user's post (show types and classes as JSON arrays). */
	private static void post(String personid, String content, String types, String classes) throws Exception {
		send("add", "publishId_", "[\"" + personid + "\"]", "publishContent", content, "groupShowType_", types,
				"classVo_", classes, "schoolId", "420101", "contentType", "2", "userType", "1", "journeyTemplate", "1");
	}

	@Test
	public void aTeacherComposesAPostWithPicturesAndItIsPublishedToTheClassFeed() throws Exception {
		File[] photos = pictures("a.jpg", "b.jpg");
		ArchivesActivity feed = feed("teacher1");
		view(feed, R.id.rightBtn).performClick();
		IntentForResult[] started = new IntentForResult[1];
		ArchivesPublishActivity compose = forResult(feed, ArchivesPublishActivity.class, started);
		view(compose, R.id.rightBtn2).performClick();
		assertEquals("请输入内容或添加图片", toast("the empty post"));

		view(compose, R.id.btn_add_pic).performClick();
		IntentForResult[] picking = new IntentForResult[1];
		GalleryActivity gallery = forResult(compose, GalleryActivity.class, picking);
		GridView grid = view(gallery, R.id.gridGallery);
		waitFor("the pictures", () -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		view(gallery, R.id.btn_ok).performClick();
		handBack(compose, picking[0], gallery);
		((EditText) view(compose, R.id.et_content)).setText("春游");
		((CheckBox) view(compose, R.id.cb_group)).setChecked(false);
		((CheckBox) view(compose, R.id.cb_class)).setChecked(false);
		view(compose, R.id.rightBtn2).performClick();
		assertEquals("请选择发布范围", toast("no range"));
		((CheckBox) view(compose, R.id.cb_group)).setChecked(true);
		((CheckBox) view(compose, R.id.cb_class)).setChecked(true);
		view(compose, R.id.rightBtn2).performClick();
		waitFor("the post handed back", compose::isFinishing);
		handBack(feed, started[0], compose);
		runPublishService();

		waitAWhile("the post on the server", () -> server.albumPost("春游") != null);
		Map<String, Object> post = server.albumPost("春游");
		assertEquals(2, ((List<?>) post.get("picUrl")).size());
		assertEquals(List.of("1", "2"), post.get("groupShowType"));
		assertEquals("[{classId=C01, className=一年级1班}]", post.get("classVo").toString());
		assertEquals("春游", texts(feed, 1));
		// the compressed copies are gone, the user's own pictures stay
		assertTrue(photos[0].exists() && photos[1].exists());
		assertEquals(0, new File(feed.getCacheDir(), "compress").list().length);
	}
}
