package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.entity.HomeWorkUncommitList;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一份作业各学生的提交（确认）情况；回复 {result, desc, data:{uncommitkItems:[...], commitkItems:[...]}}，
 * data 也可以是该对象的 JSON 文本
 */
public class HomeWorkUnCommitManager extends AbstractWebLoadManager<HomeWorkUncommitList> {

	/**
	 * cid "0" stands for all classes.
	 */
	public void homeWork(String hwId, String cid) {
		try {
			JSONObject json = new JSONObject();
			json.put("hwId", hwId);
			json.put("cid", cid);
			startWorkJSONObjectLoad(HttpActions.UN_COMMIT_HOMEWORK_LIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gson maps "data" onto the list. An empty body, malformed JSON or a missing "data" gives null.
	 */
	@Override
	protected HomeWorkUncommitList paserJSON(String str) {
		if (TextUtils.isEmpty(str))
			return null;
		try {
			String data = new JSONObject(str).optString("data");
			return TextUtils.isEmpty(data) ? null : new Gson().fromJson(data, HomeWorkUncommitList.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
