package net.cylalix.app.eyu.ui.reset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.widget.EditText;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.LoginActivity;
import net.cylalix.app.eyu.ui.MainActivity;

/**
 * SMS login / password reset: the phone is checked, the stand-in sends a code to it, the
 * code lets the user set a new password and log straight in with it.
 */
public class SmsLoginTest extends AppTest {

	private static final String PHONE = "13800000003"; // parent1

	@Test
	public void theSmsCodeSetsANewPasswordAndLogsIn() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		view(login, R.id.smslogin).performClick();
		PhoneInputActivity phone = next(PhoneInputActivity.class);
		view(phone, R.id.nextBtn).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) view(phone, R.id.phoneNum)).setText(PHONE);
		view(phone, R.id.nextBtn).performClick();

		SecurityCodeActivity code = next(SecurityCodeActivity.class);
		String sent = askCode(code, PHONE);
		view(code, R.id.nextBtn).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) view(code, R.id.securityCode)).setText(sent);
		view(code, R.id.nextBtn).performClick();

		PasswordResetActivity reset = next(PasswordResetActivity.class);
		((EditText) view(reset, R.id.password1)).setText("new456");
		((EditText) view(reset, R.id.password2)).setText("new457");
		view(reset, R.id.nextBtn).performClick();
		assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());
		((EditText) view(reset, R.id.password2)).setText("new456");
		view(reset, R.id.nextBtn).performClick();

		next(MainActivity.class);
		// the IM connector sends from a background looper, whose delays run on the host's clock
		waitFor("the IM login under the phone", () -> {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			return server.isOnline("2001");
		});
		assertEquals("2001", EyuPreference.I().getPersonId());
		assertEquals("new456", EyuPreference.I().getPwd());
	}

	@Test
	public void aParentOnTwoPlatformsResetsAndStaysInTheTabsOnThisAndTheNextStart() {
		String phone = "13800000004"; // parent2, on two platforms
		PhoneInputActivity input = start(PhoneInputActivity.class, new Intent());
		((EditText) view(input, R.id.phoneNum)).setText(phone);
		view(input, R.id.nextBtn).performClick();
		SecurityCodeActivity code = next(SecurityCodeActivity.class);
		((EditText) view(code, R.id.securityCode)).setText(askCode(code, phone));
		view(code, R.id.nextBtn).performClick();
		PasswordResetActivity reset = next(PasswordResetActivity.class);
		((EditText) view(reset, R.id.password1)).setText("new456");
		((EditText) view(reset, R.id.password2)).setText("new456");
		view(reset, R.id.nextBtn).performClick();

		// this start, then the next one as LaunchActivity opens the main screen once logged in: each
		// logs in again, and a refused login sends the user back to the login screen with a toast
		next(MainActivity.class).finish();
		long settled = System.currentTimeMillis() + 2000;
		waitFor("the login's answer", () -> ShadowToast.getLatestToast() != null || System.currentTimeMillis() > settled);
		start(MainActivity.class, new Intent());
		long again = System.currentTimeMillis() + 2000;
		waitFor("the next login's answer", () -> ShadowToast.getLatestToast() != null || System.currentTimeMillis() > again);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anUnknownPhoneOrAWrongCodeIsRefused() {
		PhoneInputActivity phone = start(PhoneInputActivity.class, new Intent());
		((EditText) view(phone, R.id.phoneNum)).setText("13900000009");
		view(phone, R.id.nextBtn).performClick();
		waitFor("the server's answer", () -> "手机账号不存在".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) view(phone, R.id.phoneNum)).setText(PHONE);
		view(phone, R.id.nextBtn).performClick();
		SecurityCodeActivity code = next(SecurityCodeActivity.class);
		((EditText) view(code, R.id.securityCode)).setText("000000");
		view(code, R.id.nextBtn).performClick();
		assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
		String wrong = askCode(code, PHONE).equals("000000") ? "000001" : "000000";
		((EditText) view(code, R.id.securityCode)).setText(wrong);
		view(code, R.id.nextBtn).performClick();
		waitFor("the server's answer", () -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Asks for the SMS code and waits until the screen has read the server's reply; the code sent to the phone. */
	private String askCode(SecurityCodeActivity code, String phone) {
		view(code, R.id.codeBtn).performClick();
		waitFor("the SMS code's reply read", () -> ReflectionHelpers.getField(code, "actCode") != null);
		return server.phoneCode(phone);
	}
}
