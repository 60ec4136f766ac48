/*
 * Requests the details of one guidance item for a user, sending workId under the key guidanceId.
 * The reply is parsed with NewWorkGuidanceDetailBean.parser.
 */
package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.entity.NewWorkGuidanceDetailBean;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetaillManager extends AbstractWebLoadManager<NewWorkGuidanceDetailBean>{

	public void request(String userId, String workId){
		try {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("guidanceId", workId);
			startWorkJSONObjectLoad(HttpActions.NEW_HOMEWORK_GUIDANCE_DETAIL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected NewWorkGuidanceDetailBean paserJSON(String str) {
		// Text that is not a JSON object throws a JSONException, which is caught and printed, and
		// null is returned.
		try {
			JSONObject json = new JSONObject(str);
			if (json != null){
				return NewWorkGuidanceDetailBean.parser(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
