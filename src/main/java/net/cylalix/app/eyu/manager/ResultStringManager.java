/*
 * Sends the same score id and signed-in person id as the parent's detail request, but to the
 * teacher endpoint. The reply text is returned unparsed.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 老师查看成绩详情。回复正文原样交给页面（含 teacherName、reciveclass 等）
 */
public class ResultStringManager extends AbstractWebLoadManager<String> {

	public void loadDetail(String scoreId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("scoreId", scoreId);
		params.put("userId", EyuPreference.I().getPersonId());
		startLoad(HttpActions.REUSLT_DETAIL_NEW, params);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}
}
