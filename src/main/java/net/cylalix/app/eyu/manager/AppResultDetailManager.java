/*
 * Requests the detail of one score record by its view id and turns the JSON reply into an
 * AppResultDetail. loadResult sends the id to startLoad in AbstractWebLoadManager. paserJSON
 * overrides the base class's parse hook and delegates to the static paser, which can also be
 * called directly on a stored reply string. paser reads the top-level code and message, then only
 * the first element of the "result" array and its "score" object. Within that object it reads the
 * "subject" name array and the "lsit" item array.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppResultDetail;
import net.cylalix.app.eyu.entity.AppResultSubjectList;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppResultDetailManager extends AbstractWebLoadManager<AppResultDetail> {

	public void loadResult(String scoreviewid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("scoreviewid", scoreviewid);
		startLoad(HttpActions.SCORE_DETAIL_P, params);
	}

	@Override
	protected AppResultDetail paserJSON(String json) {
		return paser(json);
	}

	public static AppResultDetail paser(String json) {
		// Null or empty text gives null rather than an object, so callers must handle null here as
		// well as for malformed JSON.
		if (TextUtils.isEmpty(json))
			return null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			AppResultDetail tBrowser = new AppResultDetail();

			tBrowser.setCode(jsonObj.optString("code"));
			tBrowser.setMessage(jsonObj.optString("message"));

			JSONArray array = jsonObj.optJSONArray("result");
			// A missing or empty result array still returns an object carrying code and message,
			// so the caller can read the server's message even when there is no data.
			if (array == null || array.length() == 0)
				return tBrowser;

			// Only the first result element is read; any further elements are ignored.
			JSONObject arrayObject = array.optJSONObject(0);

			JSONObject jo = arrayObject.optJSONObject("score");
			if (jo != null) {
				tBrowser.setClassid(jo.optString("classid"));
				tBrowser.setClassname(jo.optString("classname"));
				tBrowser.setId(jo.optString("id"));
				tBrowser.setInputtime(jo.optLong("inputtime"));
				tBrowser.setPublishtime(jo.optLong("publishtime"));
				tBrowser.setTeacherid(jo.optString("teacherid"));
				tBrowser.setTeachername(jo.optString("teachername"));
				tBrowser.setTitle(jo.optString("title"));
			}
			// Without a score object, subject and lsit stay unset on the returned object.
			if (jo == null)
				return tBrowser;
			JSONArray subjectArray = jo.optJSONArray("subject");
			if (subjectArray != null) {
				List<String> subject = new ArrayList<String>();
				for (int i = 0; i < subjectArray.length(); i++) {
					subject.add(subjectArray.optString(i));
				}
				tBrowser.setSubject(subject);
			}
			// Each entry of the "lsit" array becomes one AppResultSubjectList holding its ico,
			// name and score strings, kept in array order.
			JSONArray lsitArray = jo.optJSONArray("lsit");
			if (lsitArray != null) {
				List<AppResultSubjectList> lists = new ArrayList<AppResultSubjectList>();
				for (int i = 0; i < lsitArray.length(); i++) {
					JSONObject jObject = lsitArray.optJSONObject(i);
					AppResultSubjectList appResultSubjectList = new AppResultSubjectList();
					appResultSubjectList.setIco(jObject.optString("ico"));
					appResultSubjectList.setName(jObject.optString("name"));
					appResultSubjectList.setScore(jObject.optString("score"));
					lists.add(appResultSubjectList);
				}
				tBrowser.setLsit(lists);
			}

			return tBrowser;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Collects the "subject" array of the given object as strings; a null object or an absent
	 * array gives null, and an empty array gives an empty list.
	 */
	private static List<String> buildList(JSONObject object) {
		JSONObject jo = object;
		if (jo == null)
			return null;

		JSONArray subjectArray = jo.optJSONArray("subject");
		if (subjectArray != null) {
			List<String> subject = new ArrayList<String>();
			for (int i = 0; i < subjectArray.length(); i++) {
				String subjectName = subjectArray.optString(i);
				subject.add(subjectName);
			}
			return subject;
		}
		return null;
	}

}
