package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 班级秀列表
 */
public class ArchivesClassShowManager extends AbstractWebLoadManager<ArchivesShowList> {

	/**
	 * classId is the JSON array text of the class ids, e.g. ["c1","c2"].
	 */
	public void findClassShow(String classId, String schoolId, String areaCode, String platformCode,
			int page, int pagesize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("classId", classId);
		params.put("schoolId", schoolId);
		params.put("areaCode", areaCode);
		params.put("platformCode", platformCode);
		params.put("page", page + "");
		params.put("pagesize", pagesize + "");
		startLoad(HttpActions.ARCHIVES_FINDCLASSSHOW, params);
	}

	@Override
	protected ArchivesShowList paserJSON(String data) {
		return paser(data);
	}

	/**
	 * Reads {commentNum, showMap:{pageNo, pageSize, totalCount, totalPage, datas:[...]}}; the shows
	 * are stored in the database by ArchivesPaserManager. Empty input or malformed JSON gives null.
	 */
	static ArchivesShowList paser(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			JSONObject jObject = new JSONObject(data);
			ArchivesShowList list = new ArchivesShowList();
			list.setCommentNum(jObject.optInt("commentNum"));
			list.setShowMap(ArchivesPaserManager.paserShowMap(jObject));
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
