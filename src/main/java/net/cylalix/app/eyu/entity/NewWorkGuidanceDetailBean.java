package net.cylalix.app.eyu.entity;

import java.io.Serializable;

import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Guidance detail reply {result, desc, data}; data may come as an object or as its JSON text.
 */
public class NewWorkGuidanceDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private String desc;
	private NewWorkGuidanceBean data;

	public String getResult() {
		return result;
	}

	public String getDesc() {
		return desc;
	}

	public NewWorkGuidanceBean getData() {
		return data;
	}

	/**
	 * data is always set; a missing or unreadable "data" gives an empty guidance.
	 */
	public static NewWorkGuidanceDetailBean parser(JSONObject jsonObject) {
		NewWorkGuidanceDetailBean bean = new NewWorkGuidanceDetailBean();
		bean.result = jsonObject.optString("result");
		bean.desc = jsonObject.optString("desc");
		JSONObject data = jsonObject.optJSONObject("data");
		if (data == null) {
			data = JSONUtils.stringToJsonObject(jsonObject.optString("data"));
		}
		bean.data = NewWorkGuidanceBean.parserNewWorkExtraBean(data);
		return bean;
	}
}
