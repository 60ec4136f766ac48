/*
 * Loads the user's collected teaching items and maps the JSON array reply onto a list of
 * AppTeachCollection. The endpoint is chosen by the user type of the stored "eyu.user" object.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppTeachCollection;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachCollectionManager extends
		AbstractWebLoadManager<List<AppTeachCollection>> {

	public void loadCol(String userName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		// Type "1" uses TEACH_COLLECTION_LIST_T and "2" uses TEACH_COLLECTION_LIST; any other
		// value sends no request.
		if (type.equals("1")) {
			startLoad(HttpActions.TEACH_COLLECTION_LIST_T, params);
		} else if (type.equals("2")) {
			startLoad(HttpActions.TEACH_COLLECTION_LIST, params);
		}
	}

	@Override
	protected List<AppTeachCollection> paserJSON(String json) {
		// An empty reply gives null; malformed JSON throws from fromJson because nothing here
		// catches it.
		if (TextUtils.isEmpty(json))
			return null;
		Gson gson = new Gson();

		Type type = new TypeToken<List<AppTeachCollection>>() {
		}.getType();
		List<AppTeachCollection> list = gson.fromJson(json, type);
		return list;
	}

}
