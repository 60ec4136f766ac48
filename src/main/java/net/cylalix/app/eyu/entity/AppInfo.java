package net.cylalix.app.eyu.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The newest app version from the version check: its code, download url, change notes and how
 * to update (updateWay 2 forces the update, 1 asks at most once per updateFrequency: "0" every
 * time, "1" 12 hours, "2" two days, "3" three days).
 */
public class AppInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int versioncode;
	private String downUrl;
	private String fixContent;
	private int updateWay;
	private String updateFrequency;

	public int getVersioncode() {
		return versioncode;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public String getFixContent() {
		return fixContent;
	}

	public int getUpdateWay() {
		return updateWay;
	}

	public String getUpdateFrequency() {
		return updateFrequency;
	}

	/**
	 * Returns null for text that is not a JSON object; missing keys give "" and 0.
	 */
	public static AppInfo parseJSON(String json) {
		try {
			JSONObject object = new JSONObject(json);
			AppInfo info = new AppInfo();
			info.versioncode = object.optInt("versioncode");
			info.downUrl = object.optString("downUrl");
			info.fixContent = object.optString("fixContent");
			info.updateWay = object.optInt("updateWay");
			info.updateFrequency = object.optString("updateFrequency");
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
