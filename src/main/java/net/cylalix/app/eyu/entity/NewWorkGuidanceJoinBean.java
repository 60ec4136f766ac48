package net.cylalix.app.eyu.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "joinList" of a guidance: the students who took part.
 */
public class NewWorkGuidanceJoinBean {

	/**
	 * The userId of each entry; an empty list for a null array.
	 */
	public static List<String> parserList(JSONArray jsonArray) {
		List<String> list = new ArrayList<String>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				if (object != null) {
					list.add(object.optString("userId"));
				}
			}
		}
		return list;
	}
}
