/*
 * Drives registration through its screens with the form filled by fill. The first test goes from
 * the login screen's register button to a new account that logs in and comes online on the IM
 * server. The second checks two refusals: a password typed twice differently, and an account the
 * server already has.
 */
package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;

/** Registration from the login screen: the new account can log in at once. */
public class RegisterTest extends AppTest {

	@Test
	public void aRegisteredAccountLogsIn() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		view(login, R.id.registerBtn).performClick();
		RegisterActivity register = next(RegisterActivity.class);
		// An empty name is refused on the device, so its toast is checked at once, with no wait.
		fill(register, "newuser", "", "pw1234", "pw1234");
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		fill(register, "newuser", "赵新", "pw1234", "pw1234");
		// The success toast only appears once the server has answered, hence the wait.
		waitFor("the registration", () -> "注册成功，请登录".equals(ShadowToast.getTextOfLatestToast()));

		LoginActivity again = next(LoginActivity.class);
		// The login screen comes back with the new account and password already filled in, so
		// login is clicked with no typing.
		assertEquals("newuser", ((EditText) view(again, R.id.account)).getText().toString());
		assertEquals("pw1234", ((EditText) view(again, R.id.password)).getText().toString());
		view(again, R.id.loginBtn).performClick();
		next(MainActivity.class);
		assertEquals("newuser", EyuPreference.I().getAccount());
		// the IM connector sends from a background looper, whose delays run on the host's clock
		waitFor("the IM login", () -> {
			// Each poll moves the clock on by 100 ms so those delayed sends get their turn. The
			// loop ends once the server sees the person id saved at login as online.
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			return server.isOnline(EyuPreference.I().getPersonId());
		});
	}

	@Test
	public void aTakenAccountOrAMistypedPasswordIsRefused() {
		RegisterActivity register = start(RegisterActivity.class, new Intent());
		// pw1234 against pw1235 is reported at once, like the empty name.
		fill(register, "teacher9", "赵新", "pw1234", "pw1235");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		fill(register, "teacher1", "赵新", "pw1234", "pw1234");
		waitFor("the server's answer", () -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal no screen was started, so the user stays on the register form.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Sets all four fields before each click, overwriting the previous attempt, so one screen
	 * serves several attempts in a row.
	 */
	private static void fill(RegisterActivity register, String account, String name, String password, String again) {
		((EditText) view(register, R.id.account)).setText(account);
		((EditText) view(register, R.id.realname)).setText(name);
		((EditText) view(register, R.id.password)).setText(password);
		((EditText) view(register, R.id.agin_password)).setText(again);
		view(register, R.id.register_btn).performClick();
	}
}
