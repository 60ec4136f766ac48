package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppTeachTopArticle;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 栏目置顶文章（轮播图）
 */
public class AppTeachTopManager extends AbstractWebLoadManager<List<AppTeachTopArticle>> {

	/**
	 * One of the two ids is set and the other is an empty string.
	 */
	public void findTopArticle(String typeId, String specialId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("typeId", typeId);
		params.put("specialId", specialId);
		startLoad(HttpActions.TEACH_TOP_T_NEW, params);
	}

	/**
	 * The body is a JSON array of articles. An empty body gives null.
	 */
	@Override
	protected List<AppTeachTopArticle> paserJSON(String json) {
		if (TextUtils.isEmpty(json))
			return null;
		return new Gson().fromJson(json, new TypeToken<List<AppTeachTopArticle>>() {
		}.getType());
	}
}
