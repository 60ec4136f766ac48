/*
 * Loads the detail of one teaching item and maps the reply onto AppTeachDetail with Gson. Both
 * load methods build the same parameters: the content id under both "id" and "msgId", plus the
 * person, district and school ids from EyuPreference. They also send a userType code remapped from
 * the stored preference type. loadAppTeachDetail picks the push endpoint or the plain one from
 * that remapped code, while loadAppTeachPushDetail always uses the push endpoint.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppTeachDetail;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachDetailManager extends
		AbstractWebLoadManager<AppTeachDetail> {

	public void loadAppTeachDetail(String contentId, String kind) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", contentId);
		params.put("msgId", contentId);
		params.put("personId", EyuPreference.I().getPersonId());
		// A missing area code or school id is sent as an empty string rather than left out.
		params.put("districtId",
				EyuPreference.I().getString("user.areacode", ""));
		params.put("schoolId",
				EyuPreference.I().getString("user.schoolid", ""));

		// Stored types "1" and "3" become "1", "4" becomes "3", and anything else, including "2",
		// stays "2"; for example, a stored "3" is sent as userType "1".
		String userType = "2";
		if (EyuPreference.I().getUserType().equals("1")
				|| EyuPreference.I().getUserType().equals("3")) {
			userType = "1";
		} else if (EyuPreference.I().getUserType().equals("4")
				|| EyuPreference.I().getUserType().equals("4")) {
			userType = "3";
		}

		params.put("userType", userType);
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = "";
		if (TextUtils.isEmpty(kind)) {
			type = user.getUsertype();
		}
		// The remapped code is compared with the toString values of UserType.PARENT and
		// UserType.STUDENT; a match goes to TEACH_DETAIL_T_PUSH_NEW and anything else to
		// TEACH_DETAIL_T.
		if (userType.equals(UserType.PARENT.toString())
				|| userType.equals(UserType.STUDENT.toString())) {
			startLoad(HttpActions.TEACH_DETAIL_T_PUSH_NEW, params);
		} else {
			startLoad(HttpActions.TEACH_DETAIL_T, params);
		}
	}

	public void loadAppTeachPushDetail(String contentId, String kind) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", contentId);
		params.put("msgId", contentId);
		params.put("personId", EyuPreference.I().getPersonId());
		params.put("districtId",
				EyuPreference.I().getString("user.areacode", ""));
		params.put("schoolId",
				EyuPreference.I().getString("user.schoolid", ""));

		// Same remapping as in loadAppTeachDetail, but here it only fills the userType parameter
		// and does not choose the endpoint.
		String userType = "2";
		if (EyuPreference.I().getUserType().equals("1")
				|| EyuPreference.I().getUserType().equals("3")) {
			userType = "1";
		} else if (EyuPreference.I().getUserType().equals("4")
				|| EyuPreference.I().getUserType().equals("4")) {
			userType = "3";
		}

		params.put("userType", userType);
		
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = "";
		if (TextUtils.isEmpty(kind)) {
			type = user.getUsertype();
		}
		startLoad(HttpActions.TEACH_DETAIL_T_PUSH_NEW, params);
		
	}

	@Override
	protected AppTeachDetail paserJSON(String json) {
		// A reply of exactly "0" is treated like an empty one and gives null, so callers get no
		// detail object in either case.
		if (TextUtils.isEmpty(json) || "0".equals(json))
			return null;
		AppTeachDetail appTeachDetail = new Gson().fromJson(json,
				AppTeachDetail.class);
		return appTeachDetail;
	}
}
