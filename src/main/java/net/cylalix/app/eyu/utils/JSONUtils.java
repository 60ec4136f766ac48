package net.cylalix.app.eyu.utils;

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
}
