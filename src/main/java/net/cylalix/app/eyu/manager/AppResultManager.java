/*
 * Loads a parent's paged list of score records and parses the reply into an AppResultScoreList.
 * loadResult sends the parent's person id from EyuPreference along with the caller's page and page
 * size. paserJSON delegates to the static paser, which walks result.lists and builds one
 * AppResultScore per entry. Each score's fields come from the entry's "score" object, and its
 * scoreviewid comes from the entry's "scorelist" object; scoreviewid is the same parameter name
 * that AppResultDetailManager.loadResult sends.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppResultScore;
import net.cylalix.app.eyu.entity.AppResultScoreList;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppResultManager extends AbstractWebLoadManager<AppResultScoreList> {

	public void loadResult(String page, String pagesize) {
		Map<String, String> params = new HashMap<String, String>();
		// The parent id comes from stored preferences rather than from an argument, while page and
		// pagesize are passed on as the caller gave them.
		params.put("parentid", EyuPreference.I().getPersonId());
		params.put("page", page);
		params.put("pagesize", pagesize);
		startLoad(HttpActions.SCORE_LIST_P, params);
	}

	@Override
	protected AppResultScoreList paserJSON(String json) {
		return paser(json);
	}

	public static AppResultScoreList paser(String json) {
		if (TextUtils.isEmpty(json))
			return null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			AppResultScoreList tBrowser = new AppResultScoreList();

			tBrowser.setCode(jsonObj.optString("code"));
			tBrowser.setMessage(jsonObj.optString("message"));

			JSONObject jsonArray = jsonObj.optJSONObject("result");
			// A missing result or lists returns code and message with the score list left unset,
			// whereas an empty lists array gives an empty list.
			if (jsonArray == null)
				return tBrowser;
			JSONArray jArray = jsonArray.optJSONArray("lists");
			if (jArray == null)
				return tBrowser;
			List<AppResultScore> mList = new ArrayList<AppResultScore>();
			if (jArray != null) {

				for (int i = 0; i < jArray.length(); i++) {
					// getJSONObject throws when an entry is not an object, and the catch below
					// then makes the whole parse return null, unlike the opt calls used elsewhere.
					JSONObject jObject = jArray.getJSONObject(i);

					if (jObject != null) {
						AppResultScore appResultScore = new AppResultScore();
						JSONObject jo = jObject.optJSONObject("score");
						// An entry without a "score" object still adds an AppResultScore, on which
						// at most scoreviewid is set.
						if (jo != null) {
							appResultScore.setClassid(jo.optString("classid"));
							appResultScore.setClassname(jo
									.optString("classname"));
							appResultScore.setInputtime(jo
									.optLong("inputtime"));
							appResultScore.setPublish(jo.optString("publish"));
							appResultScore.setPublishtime(jo
									.optLong("publishtime"));
							appResultScore.setScoreid(jo.optString("scoreid"));
							// buildList gives null when "subject" is absent and an empty list when
							// it is an empty array.
							appResultScore.setSubject(buildList(jo));
							appResultScore.setTeacherid(jo
									.optString("teacherid"));
							appResultScore.setTeachername(jo
									.optString("teachername"));
							appResultScore.setIsconfirm(jo
									.optString("isconfirm"));
							appResultScore.setTitle(jo.optString("title"));
						}
						JSONObject jo1 = jObject.optJSONObject("scorelist");
						if (jo1 != null) {
							appResultScore.setScoreviewid(jo1
									.optString("scoreviewid"));
						}
						mList.add(appResultScore);
					}
				}
			}
			tBrowser.setAppResultScores(mList);
			return tBrowser;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the "subject" array as strings; for example, ["Math","English"] becomes a
	 * two-element list. A null object or an absent array gives null.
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
