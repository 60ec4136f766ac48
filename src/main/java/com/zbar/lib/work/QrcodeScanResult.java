/*
 * Turns a scanned code into an answering screen. handle picks the answering user, registers a
 * listener on GetWorkByCodeManager, then starts the request with the code and the user name
 * URL-encoded. OnEnd accepts the reply only when result is "000000" and data is present; otherwise
 * it passes the desc text to OnError, which shows it as a toast. A parsed work with answer type
 * "4" opens video recording and any other type opens audio recording, and the scanner activity
 * finishes right after the launch.
 */
package com.zbar.lib.work;

import android.app.Activity;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.QrcodeWork;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.GetWorkByCodeManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.UserType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描结果：扫到的码是作业资源 id，向服务器取这道题（GET_WORKINFO_BY_SCAN_QRCODE，回复
 * {result, desc, data}）。视频题打开录像、其他题打开录音，作答后由回放/上传页提交，扫描页随之关闭；
 * 取不到时提示原因，留在扫描页。
 */
public class QrcodeScanResult {

	/**
	 * Needs a cached user under "eyu.user"; that user's type decides whose id is sent.
	 */
	public static void handle(final Activity scanner, String code) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		// 家长替第一个孩子作答，与作业详情页一致
		List<JyUser> childs = UserType.PARENT.toString().equals(user.getUsertype())
				? JyUserPaserManager.parser(user.getChilds()) : null;
		// Example: a parent whose childs list parses to two children answers as the first child; a
		// student, or a parent with no parsed children, answers under their own id.
		final String userId = childs != null && !childs.isEmpty() ? childs.get(0).getPersonid() : user.getPersonid();
		String platformCode = EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", "");
		GetWorkByCodeManager manager = new GetWorkByCodeManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnEnd(String body) {
				JSONObject data = null;
				String desc = "";
				try {
					JSONObject json = new JSONObject(body);
					desc = json.optString("desc");
					// A JSON parse error leaves data null, so a malformed body also ends in
					// OnError, with whatever desc had been read (often empty).
					data = "000000".equals(json.optString("result")) ? json.optJSONObject("data") : null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (data == null) {
					OnError(desc);
					return;
				}
				QrcodeWork work = QrcodeWork.parseJSON(data);
				if ("4".equals(work.getAnswerType())) {
					QrcodeVideoRecordActivity.launchToCommit(scanner, userId, work.getHwId());
				} else {
					QrcodeAudioRecordActivity.launchToCommit(scanner, userId, work.getHwId(), work);
				}
				scanner.finish();
			}

			@Override
			public void OnError(String error) {
				Toast.makeText(scanner, error, Toast.LENGTH_SHORT).show();
			}
		});
		// 码和姓名放在网址里，先编码
		try {
			manager.get(URLEncoder.encode(code, "UTF-8"), userId, URLEncoder.encode(user.getName(), "UTF-8"),
					platformCode);
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the request is never sent and no toast appears.
			e.printStackTrace();
		}
	}
}
