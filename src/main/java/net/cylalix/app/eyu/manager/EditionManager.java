/*
 * Loads the textbook editions for one period and subject by posting both ids to TEACH_PLAN_XK. The
 * reply is a JSON array, and Gson maps it onto a list of EditionEntity.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.EditionEntity;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 同步课堂：教材版本
 */
public class EditionManager extends AbstractWebLoadManager<List<EditionEntity>> {

	public void xk(String periodId, String subjectId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("periodId", periodId);
		map.put("subjectId", subjectId);
		startLoad(HttpActions.TEACH_PLAN_XK, map);
	}

	/**
	 * The body is a JSON array. An empty body gives null.
	 */
	@Override
	protected List<EditionEntity> paserJSON(String json) {
		if (TextUtils.isEmpty(json))
			return null;
		// The anonymous TypeToken keeps the element type, which a plain List.class would lose to
		// erasure.
		return new Gson().fromJson(json, new TypeToken<List<EditionEntity>>() {
		}.getType());
	}
}
