package net.cylalix.app.eyu.manager;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.JSONUtils;

/**
 * 孩子列表的解析类
 */
public class JyUserPaserManager {

	/**
	 * Parses the JSON array text of JyUser.getChilds(); each child has the keys of a user, e.g.
	 * personid and name. Empty input or text that is not such an array gives null.
	 */
	public static List<JyUser> parser(String childs) {
		return JSONUtils.parseList(childs, new TypeToken<List<JyUser>>() {
		}.getType());
	}
}
