/*
 * Loads one page of comments on a teaching item and maps the reply onto AppTeachCommentList with
 * Gson. loadComments sends the item id, the page, the row count and the stored user's type. The
 * static parser can also be applied to a saved reply.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppTeachCommentList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachCommentsManager extends
		AbstractWebLoadManager<AppTeachCommentList> {

	public void loadComments(String id,String fromusertype,int page, int size){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		// page and size are sent as decimal strings, with size under the key "rows"; for example,
		// 2 and 20 become "2" and "20".
		params.put("page", page + "");
		params.put("rows", size + "");
		JyUser user = (JyUser)EyuApplication.I.readObject("eyu.user");
		// userType is read from the stored "eyu.user" object.
		String type = user.getUsertype();
		params.put("userType", type);
		startLoad(HttpActions.TEACH_COMMENTS_LIST_T_NEW, params);
	}

	@Override
	protected AppTeachCommentList paserJSON(String json) {
		return parser(json);
	}

	public static AppTeachCommentList parser(String json)
			throws JsonSyntaxException {
		if (TextUtils.isEmpty(json))
			return null;

		Gson gson = new Gson();
		Type type = new TypeToken<AppTeachCommentList>() {
		}.getType();
		AppTeachCommentList list = gson.fromJson(json, type);
		return list;
	}
}
