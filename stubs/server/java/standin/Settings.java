package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.StandInServer.Handler;
import standin.StandInServer.Request;
import standin.Store.User;

/**
 * Stand-in for the account actions of the "edu_messenger" server (port 80): the old-password check
 * and the password change, the avatar (upload, and both sizes served back), the SMS codes for a
 * phone, bind and unbind, and the feedback (a person's latest album pictures: Album).
 */
final class Settings {

	private static final String BASE = "edu_messenger/";

	private final Store s;
	private final Random random = new Random();
	/** personid -> the uploaded avatar (the picture as the app sent it) */
	final Map<String, byte[]> heads = new HashMap<String, byte[]>();
	/** the feedback received, each {personId, personName, phone, question} */
	final List<Map<String, String>> questions = new ArrayList<Map<String, String>>();

	Settings(Store s) {
		this.s = s;
	}

	void routes(Map<String, Handler> r) {
		r.put(BASE + "usermanage/modifyPhonePsdStep1.action", this::validatePassword);
		r.put(BASE + "usermanage/modifyPhonePsdStep2.action", this::changePassword);
		r.put(BASE + "UserData/mobileResetpassword.action", this::changePassword);
		r.put(BASE + "usermanage/uploadHeadPic.action", this::uploadHead);
		r.put(BASE + "usermanage/queryHead.action", q -> heads.get(q.get("diandino")));
		r.put(BASE + "usermanage/queryHeadSmall.action", q -> heads.get(q.get("diandino")));
		r.put(BASE + "UserData/queryPhoneActCode.action", this::phoneCode);
		r.put(BASE + "UserData/bindPhone.action", this::bind);
		r.put(BASE + "UserData/unbindPhone.action", this::unbind);
		r.put(BASE + "questionManage/askAQuestion.action", this::question);
	}

	/** username/password: the body "1" when the password is right, else "0". */
	private Object validatePassword(Request q) {
		User u = s.byAccount(q.get("username"));
		return u != null && u.password.equals(q.get("password")) ? "1" : "0";
	}

	/**
	 * personId/oldPwd/newPwd (in the settings, or forced at login with platformCode/loginPlatformCode):
	 * the new password replaces the old one when the old one is right.
	 */
	private Object changePassword(Request q) {
		User u = s.byPersonid(q.get("personId"));
		if (u == null || !u.password.equals(q.get("oldPwd"))) {
			return Messenger.result("301003", "原密码不正确");
		}
		u.password = q.get("newPwd");
		return Messenger.result("000000", "修改成功");
	}

	/** userHeadLogo: JSON {diandiNo, largeLogo: [bytes]}; the body "1" once kept. */
	private Object uploadHead(Request q) {
		JsonObject logo = JsonParser.parseString(q.get("userHeadLogo")).getAsJsonObject();
		User u = s.byPersonid(logo.get("diandiNo").getAsString());
		JsonArray large = logo.getAsJsonArray("largeLogo");
		if (u == null || large == null || large.size() == 0) {
			return "0";
		}
		byte[] b = new byte[large.size()];
		for (int i = 0; i < b.length; i++) {
			b[i] = large.get(i).getAsByte();
		}
		heads.put(u.personid, b);
		return "1";
	}

	/**
	 * phone: a six-digit code is "sent" to the phone and given in the reply; asked again, the same code
	 * until it is used (Store.actCodes).
	 */
	private Object phoneCode(Request q) {
		String phone = q.get("phone");
		if (!phone.matches("1\\d{10}")) {
			return Store.map("result", "300001", "resultDesc", "手机号格式不正确");
		}
		String code = s.actCodes.computeIfAbsent(phone, p -> String.format("%06d", random.nextInt(1000000)));
		return Store.map("result", "000000", "resultDesc", "", "userPhoneInfo",
				Store.map("phone", phone, "actCode", code));
	}

	/** The user of username/password/usessionid, or null. */
	private User signedIn(Request q) {
		User u = s.sessions.get(q.get("usessionid"));
		return u != null && u.account.equals(q.get("username")) && u.password.equals(q.get("password")) ? u : null;
	}

	/** username/password/usessionid/phone/validNum: the code sent to the phone binds it to the user. */
	private Object bind(Request q) {
		User u = signedIn(q);
		String phone = q.get("phone");
		if (u == null) {
			return Messenger.result("301003", "用户名或密码错误");
		}
		if (!q.get("validNum").equals(s.actCodes.get(phone))) {
			return Messenger.result("300002", "验证码错误");
		}
		for (User other : s.users) {
			if (other != u && phone.equals(other.mobnum)) {
				return Messenger.result("300003", "该手机号已绑定其他账号");
			}
		}
		s.actCodes.remove(phone);
		u.mobnum = phone;
		return Messenger.result("000000", "绑定成功");
	}

	/** username/password/usessionid: the user's phone is unbound. */
	private Object unbind(Request q) {
		User u = signedIn(q);
		if (u == null) {
			return Messenger.result("301003", "用户名或密码错误");
		}
		u.mobnum = "";
		return Messenger.result("000000", "解绑成功");
	}

	/** personId/personName/phone/question: kept; the body "1". */
	private Object question(Request q) {
		if (s.byPersonid(q.get("personId")) == null || q.get("question").trim().isEmpty()) {
			return "0";
		}
		Map<String, String> m = new HashMap<String, String>();
		for (String k : new String[] {"personId", "personName", "phone", "question"}) {
			m.put(k, q.get(k));
		}
		questions.add(m);
		return "1";
	}
}
