/*
 * Base for network loaders: each start method builds a request (query string, form fields, files,
 * multipart parts or a JSON body) and sends it through FinalHttp with the one shared callBack. The
 * callback forwards start and failure to the registered OnWebLoadListener. On a non-empty response
 * it hands the body to a JSONPaserTask, which runs the subclass's paserJSON off the main thread
 * and delivers the result through OnEnd. Because listener and callback belong to the instance,
 * every request started from one manager reports to the same listener.
 */
package net.cylalix.app.eyu.manager;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.ui.work.WorkUtil;

import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络加载数据抽象类
 */
public abstract class AbstractWebLoadManager<T> {
    /**
     * Read when each callback fires, not when the request starts, so replacing it mid-request
     * redirects the outcome; while null, results are dropped.
     */
    private OnWebLoadListener<T> mOnWebLoadListener;

    public void setOnWebLoadListener(OnWebLoadListener<T> onWebLoadListener) {
        this.mOnWebLoadListener = onWebLoadListener;
    }

    /**
     * Get 方式加载
     *
     * @param paramUrl
     * @param params
     */
    public void startLoadGet(String paramUrl, Map<String, String> params) {
        // A new FinalHttp is built for every request, so config calls on it affect only that
        // request.
        FinalHttp fh = new FinalHttp();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(paramUrl);
        // Each pair is appended as "&key=value", so paramUrl must already carry a query start; for
        // example "u?a=1" with {b: "x y"} becomes "u?a=1&b=x+y". Only values are URL-encoded; keys
        // go in as given.
        if (params != null) {
            for (Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlBuilder.append("&").append(key + "=" + value);
            }
        }
        String url = urlBuilder.toString();
        Log.i("Url=", url);
        fh.get(url, callBack);
    }

    /**
     * Leaves query building to FinalHttp with the given AjaxParams.
     */
    public void startFormLoadGet(String paramUrl, AjaxParams ajaxParams) {
        FinalHttp fh = new FinalHttp();
        fh.get(paramUrl, ajaxParams, callBack);
    }

    /**
     * 网络加载数据
     *
     * @param paramUrl
     * @param params
     */
    public void startLoad(String paramUrl, Map<String, String> params) {
        FinalHttp fh = new FinalHttp();
        AjaxParams ps = null;
        // With null params, ps stays null and is passed to post as such.
        if (params != null) {
            ps = new AjaxParams();
            for (Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                ps.put(key, value);
            }
        }
        Log.i("Url=", paramUrl);
        if(ps!=null){
        	Log.i("params=", ps.toString());
        }
        fh.post(paramUrl,ps,callBack);
        // Logs the same URL and parameters a second time under the yang tag.
        Log.i("yang", paramUrl);
        if(ps!=null){
            Log.i("yang", ps.toString());
        }

    }

    /**
     * @param paramUrl
     * @param params
     */
    public void startJsonLoad(String paramUrl, Map<String, String> params) {
        // Builds the body from the map's entries, then WorkUtil.replaceCharacter rewrites the JSON
        // text before it is wrapped as a UTF-8 entity.
        JSONObject json=new JSONObject(params);
        try {
            String body = WorkUtil.replaceCharacter(json.toString());
            StringEntity stringEntity = new StringEntity(body, "UTF-8");
            FinalHttp fh = new FinalHttp();
            fh.post(paramUrl,stringEntity, "application/json", callBack);
            Log.i("yang", paramUrl);
            Log.i("yang", body);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * 附加平台编码和会话ID后以JSON提交
     * @param paramUrl
     * @param json
     */
    public void startWorkJSONObjectLoad(String paramUrl, JSONObject json) {
        // A null json sends nothing, and no listener method is called.
        if (json != null) {
            try {
                // The caller's JSONObject is changed in place by the added fields before being
                // serialised.
                String body = addPlatformCodeAndSessionId(json).toString();
                StringEntity stringEntity = new StringEntity(body, "UTF-8");
                FinalHttp fh = new FinalHttp();
                fh.post(paramUrl, stringEntity, "application/json",callBack);
                Log.i("yang", paramUrl);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Adds platformCode and loginPlatformCode, read from keys prefixed by the stored account
     * (account "abc" reads "abc_platformCode"), with "" when absent. It also adds the session ID
     * of the JyUser saved as "eyu.user". That user object must be present, since its getter is
     * called on the result directly.
     */
    private JSONObject addPlatformCodeAndSessionId(JSONObject json) {
        try {
            json.put("platformCode", EyuPreference.I().getString(EyuPreference.I().getAccount()+"_platformCode", ""));
            json.put("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount()+"_loginPlatformCode", ""));
            json.put("userSessionId", ((JyUser) EyuApplication.I.readObject("eyu.user")).getUsessionid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 网络加载数据
     *
     * @param paramUrl
     * @param params
     */
    public void startLoad(int maxConnections, int socketTimeout, int maxRetries,
                          int httpThreadCount, String paramUrl, Map<String, String> params) {
        // Same as the two-argument startLoad, but with a FinalHttp built from the given
        // connection, timeout, retry and thread limits.
        FinalHttp fh = new FinalHttp(maxConnections, socketTimeout,
                maxRetries, httpThreadCount);
        AjaxParams ps = null;
        if (params != null) {
            ps = new AjaxParams();
            for (Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                ps.put(key, value);
            }
        }
        Log.i("Url=", paramUrl);
        if(ps!=null){
        	Log.i("params=", ps.toString());
        }
        fh.post(paramUrl,ps,callBack);

    }

    public void startLoad(String paramUrl, Map<String, String> params,
			Map<String, String> files) {
    	FinalHttp fh = new FinalHttp();
    	// Uploads get a timeout of 60000 instead of the FinalHttp default.
    	fh.configTimeout(60000);
        AjaxParams ps = null;
        if (params != null) {
            ps = new AjaxParams();
            for (Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                ps.put(key, value);
            }
        }
        // Files are added after plain fields, creating the params when only files were given; each
        // map value is a file path.
        if (files != null) {		
        	if (ps == null) {
        		ps = new AjaxParams();
        	}
            for (Entry<String, String> entry : files.entrySet()) {
            	String key = entry.getKey();
                String value = entry.getValue();
				try {
					ps.put(key, new File(value));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					if (mOnWebLoadListener != null) {
						mOnWebLoadListener.OnError("文件不存在");
					}
					return;
				}
            }
        }
        
        fh.post(paramUrl,ps,callBack);
	}


    public void startLoad(String paramUrl, Map<String, String> params,
                          Map<String, String> files, String fileKey) {
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        AjaxParams ps = null;
        if (params != null) {
            ps = new AjaxParams();
            for (Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                ps.put(key, value);
            }
        }
        if (files != null) {
            if (ps == null) {
                ps = new AjaxParams();
            }
            // The file key is set before any file is put; otherwise this matches the previous
            // overload.
            ps.setFileKey(fileKey);
            for (Entry<String, String> entry : files.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    ps.put(key, new File(value));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (mOnWebLoadListener != null) {
                        mOnWebLoadListener.OnError("文件不存在");
                    }
                    return;
                }
            }
        }

        fh.post(paramUrl, ps, callBack);
    }

    /**
     * Builds a multipart entity directly, with one retry and a 60000 timeout; a field whose
     * StringBody cannot be built is skipped.
     */
    public void startLoadForm(final String paramUrl, final Map<String, String> params, final Map<String, String> files, final String fileKey) {
        FinalHttp fh = new FinalHttp();
        fh.configRequestExecutionRetryCount(1);
        fh.configTimeout(60000);
        MultipartEntity mpEntity = new MultipartEntity();

        if (null != params) {
            for (Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                StringBody data = null;
                try {
                    data = new StringBody(value, Charset.forName(HTTP.UTF_8));
                    mpEntity.addPart(key, data);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        if (null != files) {
            // Every file becomes a part named fileKey and the map's keys are not used, so two
            // entries give two parts with the same name.
            for (Entry<String, String> entry : files.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                FileBody fileBody = new FileBody(new File(value));
                mpEntity.addPart(fileKey, fileBody);
            }
        }

        // A null content type is passed here, unlike the JSON posts, which name application/json.
        fh.post(paramUrl, mpEntity, null, callBack);
    }

    public void startLoadFormimg(final String paramUrl,
                                 final Map<String, String> params, final List<String> files,
                                 final String fileKey) {
        FinalHttp fh = new FinalHttp();
        fh.configRequestExecutionRetryCount(1);
        fh.configTimeout(60000);
        MultipartEntity mpEntity = new MultipartEntity();

        if (null != params) {
            for (Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                StringBody data = null;
                try {
                    data = new StringBody(value, Charset.forName(HTTP.UTF_8));
                    mpEntity.addPart(key, data);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        if (null != files) {
            // Each path in the list becomes a part named fileKey; a path whose part cannot be
            // built is logged and skipped, and the rest are still sent.
            for (String value : files) {
                FileBody fileBody;
                try {
                    fileBody = new FileBody(new File(value));
                    mpEntity.addPart(fileKey, fileBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        fh.post(paramUrl, mpEntity, null, callBack);
    }

    /**
     * 网络Json加载数据
     * @param paramString (json string)
     */
    public void startLoadEntity(String url, String paramString){
        FinalHttp fh = new FinalHttp();
        StringEntity json = null;
        try {
            // paramString is sent unchanged as a UTF-8 body with a null content type; if the
            // entity cannot be built, nothing is sent.
            json = new StringEntity(paramString, "utf-8");
            fh.post(url, json, null, callBack);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络加载数据
     * @param params (json string)
     */
    public void startPublish(int maxConnections, int socketTimeout,
                             int maxRetries, int httpThreadCount, String paramUrl, String params) {
        FinalHttp fh = new FinalHttp(maxConnections, socketTimeout,
                maxRetries, httpThreadCount);
        // Any exception from building or posting is caught and only printed, so the listener may
        // hear nothing.
        try {
            StringEntity json = new StringEntity(params, "utf-8");
            fh.post(paramUrl, json, null, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络加载数据
     * @param paramUrl
     * @param params
     */
    public void startPublish(int maxConnections, int socketTimeout,
                             int maxRetries, int httpThreadCount, String paramUrl, Map<String, String> params) {
        FinalHttp fh = new FinalHttp(maxConnections, socketTimeout,
                maxRetries, httpThreadCount);
        AjaxParams ps = null;
        if (params != null) {
            ps = new AjaxParams();
            for (Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                ps.put(key, value);
            }
        }
        Log.i("Url=", paramUrl);
        if(ps!=null){
        	Log.i("params=", ps.toString());
        }
        // Unlike startLoad, an exception thrown by post itself is caught here and only printed.
        try {
            fh.post(paramUrl,ps,callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载网络数据返回监听接口
     *
     */
    public interface OnWebLoadListener<T> {
        // 开始加载网络数据
        void OnStart();

        // 结束网络数据加载
        void OnEnd(T t);

        // 加载错误
        void OnError(String error);
    }

    /**
     * 加载回调
     */
    private AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
        // Shared by every request from this manager; onStart forwards to OnStart when a listener
        // is set.
        @Override
        public void onStart() {
            super.onStart();
            if (mOnWebLoadListener != null) {
                mOnWebLoadListener.OnStart();
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            Log.i("test", t.toString() + "***" + t.getMessage() + "***" + errorNo + "***" + strMsg);
            // Every failure, whatever errorNo or strMsg, reaches the listener as the same fixed
            // network message; the details go only to the log.
            String errorMsg = "你的网络状况不大好，请稍后重试";
            if (mOnWebLoadListener != null) {
                mOnWebLoadListener.OnError(errorMsg);
            }


        }

        @Override
        public void onSuccess(String json) {
            super.onSuccess(json);
            Log.d("T9", " onSuccess = " + json);
            // 成功返回，开始解析JSON
            if (!TextUtils.isEmpty(json)){
                Log.e("json", json);
                startPaserJSON(json);
            }
            else {
                String strMsg = "服务器繁忙，请稍后再试";
                if (mOnWebLoadListener != null) {
                    mOnWebLoadListener.OnError(strMsg);
                }
            }

        }
    };

    /**
     * 开始解析JSON
     *
     * @param json
     */
    private void startPaserJSON(String json) {
        // A new task is made per response, since an AsyncTask instance can be executed only once.
        JSONPaserTask task = new JSONPaserTask();
        task.execute(json);
    }

    class JSONPaserTask extends AsyncTask<String, Void, T> {

        @Override
        protected T doInBackground(String... params) {
            // Runs on a worker thread, so paserJSON must not touch views.
            return paserJSON(params[0]);
        }

        @Override
        protected void onPostExecute(T result) {
            // Back on the main thread, OnEnd receives the parsed result as it is, including null.
            super.onPostExecute(result);
            if (mOnWebLoadListener != null) {
                mOnWebLoadListener.OnEnd(result);
            }
        }

    }

    /**
     * 解析JSON数据
     *
     * @param json
     * @return
     */
    protected abstract T paserJSON(String json);
}
