/*
 * Fetches grades and volumes for a period, subject and edition by posting the three ids to
 * TEACH_PLAN_VER. The reply is a JSON array, and Gson maps it onto a list of VolumeEntity.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.VolumeEntity;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 同步课堂：年级及册别
 */
public class VolumeManager extends AbstractWebLoadManager<List<VolumeEntity>> {

	public void ver(String periodId, String subjectId, String editionId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("periodId", periodId);
		map.put("subjectId", subjectId);
		map.put("editionId", editionId);
		startLoad(HttpActions.TEACH_PLAN_VER, map);
	}

	/**
	 * The body is a JSON array. An empty body gives null.
	 */
	@Override
	protected List<VolumeEntity> paserJSON(String json) {
		if (TextUtils.isEmpty(json))
			return null;
		// Malformed text makes Gson throw instead of returning null.
		return new Gson().fromJson(json, new TypeToken<List<VolumeEntity>>() {
		}.getType());
	}
}
