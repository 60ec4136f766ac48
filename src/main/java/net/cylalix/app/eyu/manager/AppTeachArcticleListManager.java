/*
 * Fetches the logged-in user's subscribed article types and maps the JSON array reply onto a list
 * of ArticleType with Gson. The user id comes from the "eyu.user" object held by EyuApplication,
 * so a user must be stored before loadArticleList is called.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachArcticleListManager extends
		AbstractWebLoadManager<List<ArticleType>> {

	public void loadArticleList() {
		JyUser jUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", jUser.getPersonid());
		startLoad(HttpActions.TEACH_GETSUBSCRIBELIST, params);
	}

	@Override
	protected List<ArticleType> paserJSON(String json) {
		// An empty reply gives null; Gson syntax errors are not caught here and propagate out of
		// paserJSON.
		if (TextUtils.isEmpty(json))
			return null;
		Gson gson = new Gson();

		// The anonymous TypeToken subclass keeps the generic element type, which List.class would
		// lose, so Gson builds ArticleType objects rather than maps.
		Type type = new TypeToken<List<ArticleType>>() {
		}.getType();
		List<ArticleType> list = gson.fromJson(json, type);
		return list;
	}

}
