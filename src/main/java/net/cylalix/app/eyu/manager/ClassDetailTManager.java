/*
 * Fetches a class notification's detail for the signed-in user into a ClassNotifiDetail that also
 * carries a names list and a treeStr string. loadClassDetail chooses the endpoint by user type, as
 * ClassDetailManager does. paserJSON reads names through paserNames. Unlike that class, it needs
 * the vo object and sets a resource list even when resList is missing.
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
import org.json.JSONException;
import org.json.JSONObject;

public class ClassDetailTManager extends AbstractWebLoadManager<ClassNotifiDetail> {

	@Override
	protected ClassNotifiDetail paserJSON(String json) {
		ClassNotifiDetail detail = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jObject = new JSONObject(json);
				// detail is created before vo is read. A missing vo makes getJSONObject throw, and
				// the catch returns a detail that holds only names and treeStr.
				detail = new ClassNotifiDetail();

				List<String> names = paserNames(jObject.optJSONArray("names"));
				detail.setNames(names);

				detail.setTreeStr(jObject.optString("treeStr"));

				JSONObject jObject2 = jObject.getJSONObject("vo");
				detail.setClassnotificationid(jObject2.optString("classnotificationid"));
				detail.setNotificationcontent(jObject2.optString("notificationcontent"));
				detail.setNotificationName(jObject2.optString("notificationName"));
				detail.setNotificationTime(jObject2.optString("notificationTime"));
				detail.setNotificationType(jObject2.optString("notificationType"));
				Gson gson = new Gson();
				JSONArray jsonArray = jObject.optJSONArray("resList");
				List<WorkResVo> list = new ArrayList<WorkResVo>();
				// The null check sits in the loop condition, so a missing resList leaves an empty
				// list rather than none.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject object=jsonArray.optJSONObject(i);
					WorkResVo resVo = gson.fromJson(object.toString(), WorkResVo.class);
					list.add(resVo);
				}
				detail.setResList(list);
				return detail;
			} catch (JSONException e) {
				// After a JSONException, the partly filled detail is returned below, not null.
				e.printStackTrace();
			}
		}
		return detail;
	}

	/**
	 * Turns each element into its string form with optString, so [1,"a"] becomes ["1","a"]. A null
	 * array gives an empty list, never null.
	 */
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
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String usertype=user.getUsertype();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", user.getPersonid());
		map.put("notificationid", noticd);
		
		// Starts from the teacher endpoint and switches only for type "0" or "2", so any other
		// type is treated as a teacher.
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
