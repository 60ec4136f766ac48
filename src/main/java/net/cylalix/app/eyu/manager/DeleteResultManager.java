/*
 * Asks the server to delete one score record for the signed-in person, whose id is read from
 * EyuPreference when the request is built. The reply text is returned unchanged.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 删除成绩，回复正文为 "1" 表示成功
 */
public class DeleteResultManager extends AbstractWebLoadManager<String> {

	public void deleteResult(String scoreId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("scoreId", scoreId);
		params.put("userId", EyuPreference.I().getPersonId());
		startLoad(HttpActions.DELETE_REULST, params);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}
}
