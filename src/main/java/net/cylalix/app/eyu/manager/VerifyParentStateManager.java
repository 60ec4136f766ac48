/*
 * Posts the notice id as workmessageid together with the parent's personId, and returns the reply
 * text unchanged.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 家长确认作业通知（旧接口），回复正文为 "1" 表示成功
 */
public class VerifyParentStateManager extends AbstractWebLoadManager<String> {

	public void verify(String id, String personId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("workmessageid", id);
		map.put("personId", personId);
		startLoad(HttpActions.HOME_WORK_VERIFY, map);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}
}
