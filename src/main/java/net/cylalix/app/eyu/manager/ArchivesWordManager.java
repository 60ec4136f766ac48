/*
 * Asks the archives endpoint for one page of a person's word entries and turns a JSON reply into
 * an ArchivesShowList. findWordShow builds the form parameters and passes them to the inherited
 * startLoad. paserJSON overrides the base parse hook: it reads the comment count itself and leaves
 * the item list to ArchivesPaserManager.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesWordManager extends
		AbstractWebLoadManager<ArchivesShowList> {

	@Override
	protected ArchivesShowList paserJSON(String data) {
		// An empty or null reply gives null, not an empty list.
		if (TextUtils.isEmpty(data)) {
			return null;
		}

		try {
			JSONObject jObject = new JSONObject(data);
			if (jObject != null) {
				ArchivesShowList list = new ArchivesShowList();
				list.setCommentNum(jObject.optInt("commentNum"));
				ArchivesShowMap m = new ArchivesShowMap();
				// The items are parsed from the top-level object, not from a nested key.
				m.setDatas(ArchivesPaserManager.paserDataList(jObject));
				list.setShowMap(m);

				return list;
			}
		} catch (JSONException e) {
			// Malformed JSON is logged and falls through to the final return of null.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 根据userId 及各种条件查询文章信息
	 * 
	 * @param userID
	 * @param page
	 * @param pagesize
	 */
	public void findWordShow(String userID, int page, int pagesize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("personId", userID);
		List<String> types = new ArrayList<String>();
		types.add("4");
		// groupShowType is sent as a JSON array string, so the single type "4" goes out as ["4"].
		String json = new Gson().toJson(types);
		params.put("groupShowType", json);
		// Paging values are sent as decimal strings; page 2 becomes "2".
		params.put("page", page + "");
		params.put("pagesize", pagesize + "");
		startLoad(HttpActions.ARCHIVES_FINDSENDWORDLIST, params);
	}
}
