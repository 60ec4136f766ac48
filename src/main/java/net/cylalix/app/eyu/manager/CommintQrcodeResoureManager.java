/*
 * Uploads a file as a multipart POST through xUtils HttpUtils, either as a picture for a scanned
 * QR code resource or as a homework submission. upload and commit both begin with
 * addPlatformCodeAndSessionId, which adds the per-account platform codes and the cached session
 * id. The caller's RequestCallBack gets the outcome.
 */
package net.cylalix.app.eyu.manager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

public class CommintQrcodeResoureManager {
	public void upload(File file, String resid,
			RequestCallBack<String> requestCallBack) {
		RequestParams params = new RequestParams();
		// The session and platform fields are added before the call-specific ones.
		params = addPlatformCodeAndSessionId(params);
		// The server receives resid in the userId field.
		params.addBodyParameter("userId", resid);
		params.addBodyParameter("fileData", file);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,
				HttpActions.UPLOAD_PIC_BY_SCAN_QRCODE, params,
				requestCallBack);
	}

	public void commit(File file, String usersId, String hwId,
			RequestCallBack<String> requestCallBack) {
		RequestParams params = new RequestParams();
		params = addPlatformCodeAndSessionId(params);
		params.addBodyParameter("userId", usersId);
		params.addBodyParameter("hwId", hwId);
		params.addBodyParameter("fileData", file);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, HttpActions.COMMIT_HOMEWORK,
				params, requestCallBack);
	}

	private RequestParams addPlatformCodeAndSessionId(RequestParams params) {
		// Preference keys are the account name plus a suffix; account abc reads abc_platformCode.
		// A missing value is sent as an empty string.
		params.addBodyParameter(
				"platformCode",
				EyuPreference.I().getString(
						EyuPreference.I().getAccount() + "_platformCode", ""));
		params.addBodyParameter(
				"loginPlatformCode",
				EyuPreference.I().getString(
						EyuPreference.I().getAccount() + "_loginPlatformCode",
						""));
		// The session id comes from the user cached under eyu.user, so one must be stored before
		// either upload.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		params.addBodyParameter("userSessionId", user.getUsessionid());
		return params;

	}
}
