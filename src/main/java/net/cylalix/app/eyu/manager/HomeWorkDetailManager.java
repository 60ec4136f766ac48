/*
 * Loads one homework notice for the user stored as "eyu.user", sending that user's person id and
 * the notice id, and maps the reply onto a HomeWorkMsg with Gson. The address comes from
 * detailUrl, so a subclass can point at another endpoint and keep the same parameters and parsing.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.HomeWorkMsg;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 家长查看作业通知详情（旧接口），回复与 HomeWorkTDetailManager 相同
 */
public class HomeWorkDetailManager extends AbstractWebLoadManager<HomeWorkMsg> {

	public void homeWorkDetail(String id) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", user.getPersonid());
		map.put("workmessageid", id);
		startLoad(detailUrl(), map);
	}

	/** 家长的接口；HomeWorkTDetailManager 换成老师的 */
	protected String detailUrl() {
		return HttpActions.HOME_WORK_DETAIL;
	}

	@Override
	protected HomeWorkMsg paserJSON(String json) {
		return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, HomeWorkMsg.class);
	}
}
