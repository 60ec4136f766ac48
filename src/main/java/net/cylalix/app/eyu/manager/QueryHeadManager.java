/*
 * Looks up the head picture for one diandiNo and maps the reply onto a UserHeadLogo with Gson. An
 * empty reply gives null, while malformed text makes Gson throw.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.UserHeadLogo;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 按点滴号查询头像。回复是 UserHeadLogo 的 JSON（与上传时一样，图片为字节数组）
 */
public class QueryHeadManager extends AbstractWebLoadManager<UserHeadLogo> {

	public void queryHead(String diandiNo) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("diandiNo", diandiNo);
		startLoad(HttpActions.QUERYHEAD, map);
	}

	@Override
	protected UserHeadLogo paserJSON(String json) {
		return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserHeadLogo.class);
	}
}
