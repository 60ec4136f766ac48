/*
 * Looks up the student or parent records linked to the signed-in person and keeps the first one.
 * getClassStd sends the cached person id to the inherited startLoad, and paserJSON reads the reply
 * as a JSON array of ChildEntity with Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.ChildEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

public class GetStdOrParentManager extends
		AbstractWebLoadManager<ChildEntity> {

	@Override
	protected ChildEntity paserJSON(String json) {
		ChildEntity entity = null;
		Gson gson = new Gson();
		if (!TextUtils.isEmpty(json)) {
			// TypeToken keeps the generic List type, so Gson builds ChildEntity objects.
			Type type = new TypeToken<List<ChildEntity>>() {
			}.getType();
			List<ChildEntity> list = gson.fromJson(json, type);
			// An empty array gives null. Only element 0 is returned, so any later entries are
			// dropped.
			if (list == null || list.size() == 0) {
				return null;
			}
			entity = list.get(0);
		}
		return entity;
	}

	public void getClassStd() {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userId = user.getPersonid();
		Map<String, String> map = new HashMap<String, String>();
		map.put("personid", userId);
		startLoad(HttpActions.CLASS_STUDENT, map);
	}
}
