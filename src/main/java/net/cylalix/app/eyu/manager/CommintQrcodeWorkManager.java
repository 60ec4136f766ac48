/*
 * Submits answers to QR-code homework questions. uploadPicWork and uploadAudioWork fill a Gson
 * bean with the user, lesson, page, question and class fields plus an answer list. Each posts it
 * as a UTF-8 JSON body to uploadUrl, which starts as the QR-code answer endpoint and can be
 * replaced with setUploadUrl. commit instead sends a multipart form with a file, a homework id,
 * and the platform codes and session id from addPlatformCodeAndSessionId. Results go to the
 * caller's RequestCallBack.
 */
package net.cylalix.app.eyu.manager;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zbar.lib.work.AudioBean;
import com.zbar.lib.work.PictureBean;
import com.zbar.lib.work.UploadAudioWorkBean;
import com.zbar.lib.work.UploadPicWorkBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

import org.apache.http.entity.StringEntity;

public class CommintQrcodeWorkManager {

	/**
	 * The target of both JSON uploads. It is read on each call, so calling setUploadUrl before an
	 * upload changes where that upload goes.
	 */
	String uploadUrl;

	public void uploadPicWork(String userId, String userName, String platformCode,
			String lessonId, String pageId, String queId, String classId, String className, String picFid,
			String audioFid, RequestCallBack<String> requestCallBack) {
		RequestParams params = new RequestParams();

		// Typed as Object so that a PictureBean and an AudioBean can share one list.
		ArrayList<Object> answerValueList =  new ArrayList<Object>();
		PictureBean bean = new PictureBean();
		// Appending "" turns a null fid into the text "null" rather than a JSON null.
		bean.picFid = picFid + "";
		answerValueList.add(bean);
		
		ArrayList<PictureBean> picFids = new ArrayList<>();
		// The audio answer follows the picture as its own entry.
		AudioBean aBean = new AudioBean();
		aBean.audioFid = audioFid + "";
		answerValueList.add(aBean);
		Gson gson = new Gson();
		UploadPicWorkBean b = new UploadPicWorkBean();
		b.userId = userId;
		b.lessonId = lessonId;
		b.pageId = pageId;
		b.queId = queId;
		b.userName = userName;
		b.classId = classId;
		b.className = className;
		b.platformCode = platformCode;
		b.answerValueList = answerValueList;
		try {
			// The whole bean goes out as the raw JSON request body, not as form fields.
			params.setBodyEntity(new StringEntity(gson.toJson(b), "utf-8"));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		HttpUtils utils = new HttpUtils();
		System.out.println("params=" + gson.toJson(b));
		utils.send(HttpRequest.HttpMethod.POST, uploadUrl, params, requestCallBack);
	}

	public void uploadAudioWork(String userId, String userName, String platformCode,
			String lessonId, String pageId, String queId, String classId, String className, String audioFid,
			RequestCallBack<String> requestCallBack) {
		RequestParams params = new RequestParams();

		// Here the answer list holds only the one AudioBean.
		ArrayList<AudioBean> answerValueList =  new ArrayList<AudioBean>();
		AudioBean bean = new AudioBean();
		// As with the picture upload, a null fid is sent as the text "null".
		bean.audioFid = audioFid + "";
		answerValueList.add(bean);

		Gson gson = new Gson();
		UploadAudioWorkBean b = new UploadAudioWorkBean();
		b.userId = userId;
		b.lessonId = lessonId;
		b.pageId = pageId;
		b.queId = queId;
		b.userName = userName;
		b.classId = classId;
		b.className = className;
		b.platformCode = platformCode;
		b.answerValueList = answerValueList;
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(b), "utf-8"));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		HttpUtils utils = new HttpUtils();
		System.out.println("params=" + gson.toJson(b));
		utils.send(HttpRequest.HttpMethod.POST, uploadUrl, params, requestCallBack);
	}

	/**
	 * Sets the default upload target. Only the two JSON uploads read it; commit posts to its own
	 * fixed endpoint.
	 */
	public CommintQrcodeWorkManager() {
		uploadUrl = HttpActions.UPLOAD_MY_QRCODE_ANSWER;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}
	
	/**
	 * Multipart homework submission: the session and platform fields go first, then the user id,
	 * the homework id and the file part.
	 */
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
		// Both codes are looked up under the account name plus a suffix, and a missing code is
		// sent as an empty string.
		params.addBodyParameter(
				"platformCode",
				EyuPreference.I().getString(
						EyuPreference.I().getAccount() + "_platformCode", ""));
		params.addBodyParameter(
				"loginPlatformCode",
				EyuPreference.I().getString(
						EyuPreference.I().getAccount() + "_loginPlatformCode",
						""));
		// Needs a user cached under eyu.user, since its session id is sent.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		params.addBodyParameter("userSessionId", user.getUsessionid());
		return params;

	}
}
