package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.cylalix.app.eyu.entity.JyUser;

/**
 * 孩子列表的解析类
 */
public class JyUserPaserManager {

	/**
	 * Parses the JSON array text of JyUser.getChilds(); each child has the keys of a user, e.g.
	 * personid and name. Empty input or text that is not such an array gives null.
	 */
	public static List<JyUser> parser(String childs) {
		if (TextUtils.isEmpty(childs))
			return null;
		try {
			return new Gson().fromJson(childs, new TypeToken<List<JyUser>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
}
