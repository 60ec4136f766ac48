package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A student a guidance was given to.
 */
public class NewWorkGuidanceStudentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String studentId;
	private String userName;

	public String getStudentId() {
		return studentId;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * One bean per object of the array; an empty list for a null array.
	 */
	public static List<NewWorkGuidanceStudentBean> parserList(JSONArray jsonArray) {
		List<NewWorkGuidanceStudentBean> list = new ArrayList<NewWorkGuidanceStudentBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				if (object != null) {
					NewWorkGuidanceStudentBean bean = new NewWorkGuidanceStudentBean();
					bean.studentId = object.optString("studentId");
					bean.userName = object.optString("userName");
					list.add(bean);
				}
			}
		}
		return list;
	}
}
