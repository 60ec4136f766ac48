/*
 * Fetches one class notification's detail for the signed-in user and parses it into a
 * ClassNotifiDetail. loadClassDetail picks the endpoint from the cached user's type and sends the
 * person id and notification id to the inherited startLoad. paserJSON copies the scalar fields
 * from the nested vo object and maps each resList entry to a WorkResVo with Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.ClassNotifiDetail;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.WorkResVo;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassDetailManager extends AbstractWebLoadManager<ClassNotifiDetail> {

	@Override
	protected ClassNotifiDetail paserJSON(String json) {
		// detail stays null unless a vo object exists, so an empty string, a reply without vo or a
		// failed parse before that point all return null.
		ClassNotifiDetail detail = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jObject = new JSONObject(json);
				JSONObject jObject2 = jObject.optJSONObject("vo");
				if (jObject2 != null) {
					detail = new ClassNotifiDetail();
					detail.setClassnotificationid(jObject2.optString("classnotificationid"));
					detail.setNotificationcontent(jObject2.optString("notificationcontent"));
					detail.setNotificationName(jObject2.optString("notificationName"));
					detail.setNotificationTime(jObject2.optString("notificationTime"));
					detail.setNotificationType(jObject2.optString("notificationType"));
					detail.setTeacherName(jObject2.optString("teacherName"));
					Gson gson = new Gson();
					// resList is read from the top level, beside vo, not from inside it. When it
					// is missing, the detail's resource list is left unset rather than empty.
					JSONArray jsonArray = jObject.optJSONArray("resList");
					if ( jsonArray!= null) {
						List<WorkResVo> list = new ArrayList<WorkResVo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object=jsonArray.optJSONObject(i);
							// Each entry is turned back into text and parsed by Gson, so WorkResVo
							// fields are filled by matching JSON key names.
							WorkResVo resVo = gson.fromJson(object.toString(), WorkResVo.class);
							list.add(resVo);
						}
						detail.setResList(list);
					}
					
					return detail;
				}
			} catch (Exception e) {
				// Any exception is logged. If it happens after detail was created, for example
				// while mapping resList, the half-filled detail is still returned below.
				e.printStackTrace();
			}
		}
		return detail;
	}

	private List<String> paserNames(JSONArray jsonArray) {
		List<String> list = new ArrayList<String>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				String name = jsonArray.optString(i);
				list.add(name);
			}
			return list;
		} else {
			return list;
		}
	}

	public void loadClassDetail(String noticd) {
		// The cached user supplies both the person id and the type, so it must be stored before
		// this call.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String usertype=user.getUsertype();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", user.getPersonid());
		map.put("notificationid", noticd);
		
		// The teacher endpoint is the starting value, so a type other than "0", "1" or "2" also
		// uses it; for example, type "2" switches to the parent endpoint.
		String url=HttpActions.CLASS_NOTIF_DETAIL;
		if ("1".equals(usertype)) {// 老师
			url=HttpActions.CLASS_NOTIF_DETAIL;
		} else if("0".equals(usertype)){// 学生
			url=HttpActions.CLASS_NOTIF_STD_DETAIL;
		}else if ("2".equals(usertype)) {// 家长
			url=HttpActions.CLASS_NOTIF_PARENT_DETAIL;
		}
		startLoad(url, map);
	}

}
