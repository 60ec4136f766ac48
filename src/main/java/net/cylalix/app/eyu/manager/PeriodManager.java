/*
 * Fetches the periods and their subjects for the user stored as "eyu.user" by posting that user's
 * personId and userType to TEACH_PLAN_XD. The reply is a JSON array, and Gson maps it onto a list
 * of PeriodEntity.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.PeriodEntity;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 同步课堂：学段及学科
 */
public class PeriodManager extends AbstractWebLoadManager<List<PeriodEntity>> {

	public void xd() {
		JyUser info = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> map = new HashMap<String, String>();
		map.put("personId", info.getPersonid());
		map.put("userType", info.getUsertype());
		startLoad(HttpActions.TEACH_PLAN_XD, map);
	}

	/**
	 * The body is a JSON array. An empty body gives null.
	 */
	@Override
	protected List<PeriodEntity> paserJSON(String json) {
		if (TextUtils.isEmpty(json))
			return null;
		// Malformed text makes Gson throw instead of returning null.
		return new Gson().fromJson(json, new TypeToken<List<PeriodEntity>>() {
		}.getType());
	}
}
