/*
 * Runs the start as a user meets it, and checks what each kind of account reaches. The first test
 * walks launch, guide, login and the main tabs. It then stops the server, starts a new one and
 * launches again to show that the saved login skips guide and login and reaches the IM server
 * again. The other tests log in as a student, two parents and a mistyped teacher.
 * loginOnTheFirstPlatform serves the two parent accounts that get a platform choice, confirming
 * its first entry.
 */
package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.message.MessageFragment;
import net.cylalix.app.eyu.ui.work.WorkFragment;

/**
 * The start as the launcher runs it: the guide on the first run, login, the main tabs
 * by user type and the IM login; a second start goes straight to the main tabs and logs in by itself.
 * Writes a picture of each screen it reaches to target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void firstRunShowsTheGuideThenLoginThenTheTabs() throws Exception {
		LaunchActivity launch = start(LaunchActivity.class, new Intent());
		snap(launch, "launch");
		GuideActivity guide = next(GuideActivity.class);
		snap(guide, "guide");
		android.support.v4.view.ViewPager pager = view(guide, R.id.viewPager);
		// Page index 2, the third, holds the start button; false jumps there with no scroll
		// animation.
		pager.setCurrentItem(2, false);
		// The button only counts once shown finds it on a page the pager has laid out.
		waitFor("the start button", () -> shown(pager, R.id.start) != null);
		shown(pager, R.id.start).performClick();

		LoginActivity login = next(LoginActivity.class);
		((EditText) view(login, R.id.account)).setText("teacher1");
		((EditText) view(login, R.id.password)).setText("abc123");
		snap(login, "login");
		view(login, R.id.loginBtn).performClick();
		MainActivity main = next(MainActivity.class);
		// "1001" is the person id the server has for teacher1; the tabs alone do not prove the IM
		// login.
		waitFor("the IM login", () -> server.isOnline("1001"));
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getSimpleName()));
		snap(main, "main");

		// The second start: no guide, no login screen; the saved login is sent again.
		main.finish();
		// With a fresh server no one is online, so the next wait only passes if the second start
		// sends the saved login by itself.
		server.stop();
		server = standin.StandInServer.start();
		start(LaunchActivity.class, new Intent());
		MainActivity again = next(MainActivity.class);
		waitFor("the IM login of the second start", () -> server.isOnline("1001"));
		assertNotNull(again.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getSimpleName()));
	}

	@Test
	public void aStudentGetsNoMessageTab() {
		// A student account: its tabs carry a WorkFragment but no MessageFragment tag.
		MainActivity main = login("student1", "abc123");
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(WorkFragment.class.getSimpleName()));
		assertNull(main.getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getSimpleName()));
	}

	@Test
	public void aWeakPasswordIsChangedAfterThePlatformChoiceAndTheNewOneHolds() {
		// "123456" is the password the app makes the user change after the platform choice.
		LoginActivity login = loginOnTheFirstPlatform("parent3", "123456");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The platform choice was the latest popup until now, so this waits until the latest one
		// holds a new_password field.
		waitFor("the password change", () -> app.getLatestPopupWindow().getContentView().findViewById(R.id.new_password) != null);
		View change = app.getLatestPopupWindow().getContentView();
		((EditText) change.findViewById(R.id.new_password)).setText("abc456");
		((EditText) change.findViewById(R.id.agin_password)).setText("abc456");
		change.findViewById(R.id.confirm).performClick();
		assertEquals(login.getString(R.string.setting_pwd_succeed), toast("the change's answer"));
		// The main screen only opens after the change has succeeded.
		next(MainActivity.class);
		// the server keeps the new password: a new login with it reaches the tabs
		login("parent3", "abc456");
	}

	@Test
	public void aParentWhoIsNotTheChildsMasterLogsInAsASubAccount() {
		loginOnTheFirstPlatform("parent2", "abc123");
		next(MainActivity.class);
		waitFor("the IM login", () -> server.isOnline("2002"));
		// For person 2002 the server recorded an IM login with master 0, the sub-account case.
		assertEquals(0, server.imLogin("2002").getMaster());
	}

	/** Logs in with an account on two platforms, taking the first platform the app offers. */
	private static LoginActivity loginOnTheFirstPlatform(String account, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) view(login, R.id.account)).setText(account);
		((EditText) view(login, R.id.password)).setText(password);
		view(login, R.id.loginBtn).performClick();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The platform choice comes as a popup once the server has answered the login.
		waitFor("the platform choice", () -> app.getLatestPopupWindow() != null);
		app.getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
		return login;
	}

	@Test
	public void aWrongPasswordShowsTheServersWordAndStaysOnLogin() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) view(login, R.id.account)).setText("teacher1");
		((EditText) view(login, R.id.password)).setText("abc124");
		view(login, R.id.loginBtn).performClick();
		// Any toast ends the wait; its text is then checked to be the server's own wording.
		waitFor("the server's answer", () -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// Nothing was started, so the login screen stays.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
