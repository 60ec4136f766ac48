package net.cylalix.app.eyu.manager;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.NewWorkStudentSubmitBean;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一份作业的学生提交情况（分页）；回复 {result, desc, data:[...]}，data 也可以是数组的 JSON 文本
 */
public class NewHomeWorkDetaillManager extends AbstractWebLoadManager<List<NewWorkStudentSubmitBean>> {

	/**
	 * classId "0" stands for all classes.
	 */
	public void request(int page, String userId, String hwId, String classId) {
		try {
			JSONObject json = new JSONObject();
			json.put("page", page + "");
			json.put("userId", userId);
			json.put("hwId", hwId);
			json.put("classId", classId);
			startWorkJSONObjectLoad(HttpActions.NEW_HOMEWORK_DETAIL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null, since the caller appends the page straight away: a body without a
	 * "data" array gives an empty list.
	 */
	@Override
	protected List<NewWorkStudentSubmitBean> paserJSON(String str) {
		List<NewWorkStudentSubmitBean> list = new ArrayList<NewWorkStudentSubmitBean>();
		try {
			JSONArray array = new JSONArray(new JSONObject(str).optString("data"));
			for (int i = 0; i < array.length(); i++) {
				list.add(NewWorkStudentSubmitBean.parser(array.optJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
