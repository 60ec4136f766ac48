/*
 * Requests the first page of the homework notice list for the user stored as "eyu.user". The page
 * size is the per-page count that the auto-loading adapter uses. The reply becomes a JSONObject,
 * which is passed to HomeWorkList.paserHomeWorkList with null in place of an existing list.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.HomeWorkList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;

import org.json.JSONObject;

/**
 * 作业通知列表（旧接口），回复 {rows:[...]}
 */
public class HomeWorkManager extends AbstractWebLoadManager<HomeWorkList> {

	/**
	 * Always asks for page 1, with the same fields the list adapter sends for later pages.
	 */
	public void homeWork() {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", user.getPersonid());
		map.put("userType", user.getUsertype());
		map.put("page", "1");
		map.put("rows", AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + "");
		startLoad(HttpActions.HOME_WORK_LIST, map);
	}

	@Override
	protected HomeWorkList paserJSON(String json) {
		JSONObject jObject = JSONUtils.stringToJsonObject(json);
		// When JSONUtils yields no object, the result is null rather than an empty list.
		return jObject == null ? null : HomeWorkList.paserHomeWorkList(null, jObject);
	}
}
