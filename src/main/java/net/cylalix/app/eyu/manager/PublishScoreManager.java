/*
 * Publishes one score record under the given name for the signed-in person, whose id is read from
 * EyuPreference when the request is built. The reply text is returned as it came.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 发布成绩，回复正文为 "1" 表示成功
 */
public class PublishScoreManager extends AbstractWebLoadManager<String> {

	public void publish(String scoreId, String scoreName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("scoreId", scoreId);
		params.put("scoreName", scoreName);
		params.put("userId", EyuPreference.I().getPersonId());
		startLoad(HttpActions.PUBLISH_SCORE, params);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}
}
