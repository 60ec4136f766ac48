package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 一条成长秀的详情，回复 {result, data:{...}}
 */
public class ArchivesShowDetailManager extends AbstractWebLoadManager<ArchivesShow> {

	public void loadArchivesDetail(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		startLoad(HttpActions.ARCHIVES_ARCHIVES_DETAIL, params);
	}

	/**
	 * The show is read from "data" the same way list items are. A missing "data" object, an empty
	 * body or malformed JSON gives null.
	 */
	@Override
	protected ArchivesShow paserJSON(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject data = new JSONObject(result).optJSONObject("data");
			if (data != null) {
				ArchivesShow archivesShow = new ArchivesShow();
				ArchivesPaserManager.parserArchivesShow(data, archivesShow);
				return archivesShow;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
