package standin;

import java.util.Map;

import standin.StandInServer.Handler;
import standin.StandInServer.Request;
import standin.Store.User;

/**
 * Stand-in for the start's side of the "edu_messenger" server: the update package at the announced
 * downUrl, registration, and the SMS login / password reset (the code Settings sends for a phone,
 * checked before the password is set). Replies {result, desc, ...}, "000000" for success.
 */
final class Start {

	private static final String BASE = "edu_messenger/UserData/";
	/** What the update package holds. */
	static final String APK = "stand-in update package";

	private final Store s;

	private Start(Store s) {
		this.s = s;
	}

	static Start routes(Map<String, Handler> r, Store s) {
		Start a = new Start(s);
		r.put("download/app.apk", q -> APK);
		r.put(BASE + "registerUser.action", a::register);
		r.put(BASE + "accValidate.action", a::validate);
		r.put(BASE + "checkPhoneActCode.action", a::checkCode);
		r.put(BASE + "resetPassWord.action", a::reset);
		return a;
	}

	/** username/password/realname: a new account without school or class; "301002" if the name is taken. */
	private Object register(Request q) {
		if (s.byAccount(q.get("username")) != null) {
			return Messenger.result("301002", "账号已存在");
		}
		User u = new User();
		u.account = q.get("username");
		u.password = q.get("password");
		u.name = q.get("realname");
		u.personid = s.nextId();
		u.usertype = "";
		s.users.add(u);
		return Messenger.result("000000", "注册成功");
	}

	/** username (a phone when accountType is "1"): "301002" with the platformCode when the account exists. */
	private Object validate(Request q) {
		User u = s.byAccount(q.get("username"));
		if (u == null) {
			return Messenger.result("000000", "账号不存在");
		}
		return Messenger.result("301002", "账号已存在", "platformCode",
				u.platforms.isEmpty() ? s.school.platformCode : u.platforms.get(0).platformCode);
	}

	/** phone/actCode: "000000" when it is the code sent to that phone. */
	private Object checkCode(Request q) {
		String code = s.actCodes.get(q.get("phone"));
		return code != null && code.equals(q.get("actCode")) ? Messenger.result("000000", "")
				: Messenger.result("301005", "验证码错误");
	}

	/** username (the phone)/newpassword/actCode: sets the password when the code is the one sent; the code is used up. */
	private Object reset(Request q) {
		String phone = q.get("username");
		User u = s.byAccount(phone);
		String code = s.actCodes.get(phone);
		if (u == null || code == null || !code.equals(q.get("actCode"))) {
			return Messenger.result("301005", "验证码错误");
		}
		u.password = q.get("newpassword");
		s.actCodes.remove(phone);
		return Messenger.result("000000", "");
	}
}
