/*
 * Loads a teacher's paged list of published scores for one class and maps the JSON reply onto
 * AppResult with Gson. loadResult fixes publish to "1" and takes the teacher id from
 * EyuPreference; the class id, page and page size come from the caller.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppResult;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppResultTManager extends AbstractWebLoadManager<AppResult> {

	public void loadResult(String classid, String page, String pagesize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("teacherid", EyuPreference.I().getPersonId());
		params.put("publish", "1");
		params.put("classid", classid);
		params.put("page", page);
		params.put("pagesize", pagesize);
		startLoad(HttpActions.SCORE_LIST_T, params);
	}

	@Override
	protected AppResult paserJSON(String json) {
		return paser(json);
	}

	public static AppResult paser(String json) {
		// Empty input gives null, and so does text that Gson rejects, because JsonSyntaxException
		// is caught and logged. Gson maps fields by name, so the reply's keys must match
		// AppResult's field names.
		if (TextUtils.isEmpty(json))
			return null;
		try {
			// For a non-generic class this TypeToken resolves to the same type as AppResult.class.
			Type type = new TypeToken<AppResult>() {
			}.getType();
			Gson gson = new Gson();
			AppResult list = gson.fromJson(json, type);
			return list;
		} catch (JsonSyntaxException e) {
			e.printStackTrace();

		}
		return null;
	}
}
