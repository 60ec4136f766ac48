/*
 * Builds multipart POST requests with xUtils HttpUtils for attachment upload, homework commit and
 * extra guidance commit. Each request first gets the per-account platform codes and the cached
 * session id from addPlatformCodeAndSessionId. It then adds its own fields and the file under
 * fileData. Only upload stores its handler in mHandler, so cancelTask can stop only the latest
 * upload.
 */
package net.cylalix.app.eyu.manager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

public class UploadFileManager {

    /**
     * Holds the handler of the most recent upload call; each new upload replaces it.
     */
    HttpHandler<String> mHandler;

    /**
     * Starts as the attachment endpoint and can be changed through setUploadUrl before upload
     * runs.
     */
    String uploadUrl = HttpActions.UPLOAD_ATTACHMENT;

    // 上传文件
    public HttpHandler<String> upload(File file, String userId,
                                      RequestCallBack<String> requestCallBack) {
        RequestParams params = new RequestParams();
        params = addPlatformCodeAndSessionId(params);
        params.addBodyParameter("userId", ((JyUser) EyuApplication.I
                .readObject("eyu.user")).getPersonid());
        params.addBodyParameter("fileData", file);
        HttpUtils http = new HttpUtils();
        // send starts the request and returns a handler, and requestCallBack receives the outcome.
        mHandler = http.send(HttpRequest.HttpMethod.POST, uploadUrl, params,
                requestCallBack);

        return mHandler;
    }

    /**
     * Nothing happens if upload has not been called yet. Passing true to cancel asks for a running
     * transfer to be interrupted.
     */
    public void cancelTask() {
        if (mHandler != null) {
            mHandler.cancel(true);
        }
    }

    /**
     * @return Returns the uploadUrl.
     */
    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * @param uploadUrl The uploadUrl to set.
     */
    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    // 提交作业
    public HttpHandler<String> commit(File file, String userId, String hwId,
                                      RequestCallBack<String> requestCallBack) {
        RequestParams params = new RequestParams();
        params = addPlatformCodeAndSessionId(params);
        params.addBodyParameter("userId", userId);

        params.addBodyParameter("hwId", hwId);

        params.addBodyParameter("fileData", file);
        HttpUtils http = new HttpUtils();
        // The handler is returned but not stored, so cancelTask does not reach commits.
        return http.send(HttpRequest.HttpMethod.POST,
                HttpActions.COMMIT_HOMEWORK, params, requestCallBack);
    }

    // 提交课外辅导作业
    public HttpHandler<String> guidanceCommit(File file, String userId, String userName, String pid,
                                      RequestCallBack<String> requestCallBack) {
        RequestParams params = new RequestParams();
        params = addPlatformCodeAndSessionId(params);

        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("pid", pid);

        params.addBodyParameter("fileData", file);
        HttpUtils http = new HttpUtils();
        return http.send(HttpRequest.HttpMethod.POST,
            HttpActions.COMMIT_GUIDANCE_EXTRA, params, requestCallBack);
    }

    /**
     * Both platform codes are read under keys prefixed by the stored account, so for account abc
     * it reads "abc_platformCode" and "abc_loginPlatformCode". A missing key yields an empty
     * string. The same params object is changed and then returned.
     */
    private RequestParams addPlatformCodeAndSessionId(RequestParams params) {
        params.addBodyParameter(
                "platformCode",
                EyuPreference.I().getString(
                        EyuPreference.I().getAccount() + "_platformCode", ""));
        params.addBodyParameter("loginPlatformCode",
                EyuPreference.I().getString(
                        EyuPreference.I().getAccount() + "_loginPlatformCode",
                        ""));
        // The cached user must exist, because its session id is read without a null check.
        params.addBodyParameter("userSessionId", ((JyUser) EyuApplication.I
                .readObject("eyu.user")).getUsessionid());
        return params;
    }
}
