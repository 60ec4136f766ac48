package net.cylalix.app.eyu.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JSONUtils {

	/** @return the parsed object, null for null or text that is not a JSON object */
	public static JSONObject stringToJsonObject(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * @param type the list type, e.g. new TypeToken&lt;List&lt;X&gt;&gt;() {}.getType()
	 * @return the parsed list, null for empty text or text that is not such a JSON array
	 */
	public static <T> List<T> parseList(String json, Type type) {
		if (TextUtils.isEmpty(json))
			return null;
		try {
			return new Gson().fromJson(json, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
}