/*
 * Loads a parent's view of one score record by sending the score id with the signed-in person's id
 * from EyuPreference. Gson maps the reply onto a ResultDetailEntity, and an empty reply gives
 * null.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ResultDetailEntity;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 家长查看成绩详情，回复 {teacherName, name:[...], resultDetail:[...]}
 */
public class ResultDetailManager extends AbstractWebLoadManager<ResultDetailEntity> {

	public void loadDetail(String scoreId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("scoreId", scoreId);
		params.put("userId", EyuPreference.I().getPersonId());
		startLoad(HttpActions.REUSLT_PT_DETAIL_NEW, params);
	}

	@Override
	protected ResultDetailEntity paserJSON(String json) {
		return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ResultDetailEntity.class);
	}
}
