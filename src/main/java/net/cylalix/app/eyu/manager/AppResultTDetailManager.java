/*
 * Loads one score detail for a teacher. loadDetail sends the item id with the current person as
 * teacherid, and paserJSON maps the reply onto AppResultTDetail.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppResultTDetail;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 老师获取成绩详情：{code, message, title, classname, publishtime, url}
 */
public class AppResultTDetailManager extends AbstractWebLoadManager<AppResultTDetail> {

	public void loadDetail(String id) {
		Map<String, String> params = new HashMap<String, String>();
		// The teacher is always the stored current person, never a caller argument.
		params.put("teacherid", EyuPreference.I().getPersonId());
		params.put("id", id);
		startLoad(HttpActions.SCORE_DETAIL_T, params);
	}

	/**
	 * An empty body or malformed JSON gives null.
	 */
	@Override
	protected AppResultTDetail paserJSON(String json) {
		if (TextUtils.isEmpty(json))
			return null;
		try {
			// Only JsonSyntaxException is caught here.
			return new Gson().fromJson(json, AppResultTDetail.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
}
