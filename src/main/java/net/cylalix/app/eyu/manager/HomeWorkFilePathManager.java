package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取作业资源的播放地址，回复 {result, desc, data: 地址}
 */
public class HomeWorkFilePathManager extends AbstractWebLoadManager<String> {

	/**
	 * GET with the resource id appended to the query of HOMEWORK_FILE_PATH.
	 */
	public void getFilePath(String resId) {
		startFormLoadGet(HttpActions.HOMEWORK_FILE_PATH + resId, null);
	}

	/**
	 * Returns "data"; null for an empty or malformed body.
	 */
	@Override
	protected String paserJSON(String json) {
		if (TextUtils.isEmpty(json))
			return null;
		try {
			return new JSONObject(json).optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
