package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.entity.NewHomeworkList;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新家校作业列表接口，按作业 id 取单条作业；回复 {result, desc, data:{hwGuidanceList:[...]}}
 */
public class NewHomeWorkManager extends AbstractWebLoadManager<NewHomeworkList> {

	/**
	 * classId "0" stands for all classes; cid is the class the homework was sent to.
	 */
	public void getSingleHomework(String userId, String classId, String hwId, String cid) {
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("classId", classId);
			json.put("hwId", hwId);
			json.put("cid", cid);
			startWorkJSONObjectLoad(HttpActions.GET_HONEWORK_LIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A body that isn't a JSON object gives null.
	 */
	@Override
	protected NewHomeworkList paserJSON(String str) {
		try {
			return NewHomeworkList.paserHomeWorkList(null, new JSONObject(str));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
