package net.cylalix.app.eyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.IMPushManager;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.speech.ToneManager;
import net.cylalix.app.eyu.ui.LoginActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import standin.StandInServer;

/**
 * Base of the tests that run the app under Robolectric against the server stand-in: a fresh
 * stand-in for each test, the main looper run until a condition holds, the activities the app starts
 * taken in turn, and pictures of screens written to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stopServer() throws Exception {
		IMConnectorManager im = (IMConnectorManager) getStatic(IMConnectorManager.class, "manager");
		if (im != null) {
			im.quit();
		}
		if (IMPushManager.manager != null) {
			IMPushManager.manager.quit();
		}
		server.stop();
		// The app keeps these in statics; the next test gets a new application.
		setStatic(EyuPreference.class, "instance", null);
		setStatic(EyuApplication.class, "daoMaster", null);
		setStatic(EyuApplication.class, "daoSession", null);
		((java.util.Map<?, ?>) getStatic(EyuApplication.class, "daoMap")).clear();
		// pictures kept in memory may have been drawn with the options of another screen
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
		// The screens of a test are never destroyed: they would still hear the app's events, and
		// the tone manager would post to the application before.
		for (Class<?> type : new Class<?>[] { EventBus.class, ToneManager.class }) {
			for (Field f : type.getDeclaredFields()) {
				if (f.getType() == type && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/**
	 * Runs the main looper until the condition holds (30 s at most), letting the app's clock run on
	 * so that delayed tasks, also those of the app's background loopers, come due.
	 */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a toast and returns its text, forgetting it. */
	protected static String toast(String what) {
		waitFor(what, () -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** Waits for the app to start an activity of the given class and runs it with the app's intent. */
	protected static <T extends Activity> T next(final Class<T> type) {
		final Intent[] started = new Intent[1];
		waitFor(type.getSimpleName() + " to be started", () -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			while (intent != null && intent.getComponent() != null
					&& !intent.getComponent().getClassName().equals(type.getName())) {
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			started[0] = intent;
			return intent != null;
		});
		return start(type, started[0]);
	}

	/** Logs in through the login screen and returns the main screen the app opens. */
	protected static MainActivity login(String account, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) view(login, R.id.account)).setText(account);
		((EditText) view(login, R.id.password)).setText(password);
		view(login, R.id.loginBtn).performClick();
		return next(MainActivity.class);
	}

	/** Shows the tab of the main screen with the tag and clicks one of its entries once it is there. */
	protected static void clickInTab(MainActivity main, String tab, int entry) {
		TabHost host = view(main, android.R.id.tabhost);
		host.setCurrentTabByTag(tab);
		waitFor("the entry of " + tab, () -> main.findViewById(entry) != null);
		main.findViewById(entry).performClick();
	}

	/** Logs in and waits until the user is logged in on the IM server too. */
	protected MainActivity online(String account, String personid) {
		MainActivity main = login(account, "abc123");
		waitFor("the IM login", () -> server.isOnline(personid));
		return main;
	}

	/** The list of the popup window the app opened last (a menu, a choice of classes). */
	protected static ListView popupList() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView1);
	}

	/** Runs an activity through create, start, resume with the given intent. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Plays the device's camera app for the app's camera screen: its capture is answered with a picture of one colour. */
	protected static void takePicture(Activity camera, int width, int height, int color) {
		IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Bitmap taken = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		taken.eraseColor(color);
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", taken));
	}

	/** The JPEG is a picture of that size whose middle has that colour (each channel off by less than 15). */
	protected static void assertPicture(byte[] jpeg, int width, int height, int color) {
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(width + "x" + height, picture.getWidth() + "x" + picture.getHeight());
		int pixel = picture.getPixel(width / 2, height / 2);
		assertTrue(Math.abs(Color.red(pixel) - Color.red(color)) < 15 && Math.abs(Color.green(pixel) - Color.green(color)) < 15
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 15);
	}

	/** Writes a picture of the activity's window to target/screens/NAME.png. */
	protected static void snap(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		// Robolectric's TabHost.addTab puts the tab indicators into the host: moved into the tab bar, as on Android.
		TabHost host = activity.findViewById(android.R.id.tabhost);
		if (host != null) {
			while (host.getChildCount() > 1) {
				View indicator = host.getChildAt(1);
				host.removeView(indicator);
				indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
				host.getTabWidget().addView(indicator);
			}
			host.getTabWidget().setCurrentTab(host.getCurrentTab());
		}
		int width = 480, height = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	protected static <T extends View> T view(Activity activity, int id) {
		T view = activity.findViewById(id);
		assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
		return view;
	}

	/** The first shown view with the id below the root, or null. */
	protected static View shown(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = shown(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view below the root that shows the text, or null. */
	protected static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view of a row, drawn afresh by the list's adapter (item index, without headers). */
	protected static View row(ListView list, int item) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + item, null, list);
	}

	/** The number of rows of a list, without its headers and footers. */
	protected static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Clicks the row at the position of the adapter (headers included) with the view the adapter draws for it. */
	protected static void clickItem(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	private static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static void assertClass(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}
}
