/*
 * Loads pages of teaching content lists and maps the reply onto AppTeachList with Gson. Both
 * loaders read the stored "eyu.user" object, whose grade and subject lists are stored as JSON
 * strings. loadKind always uses TEACH_LIST_T_NEW with a type id. loadType filters by special id
 * and grades, adds subject ids only for user type "1", and picks the endpoint by that type.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppTeachList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.SubjectBean;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachListManager extends AbstractWebLoadManager<AppTeachList> {

	/**
	 * keyWd is sent as "typeId", with "page" and "rows", whatever the user type.
	 */
	public void loadKind(String keyWd,  int page, int rows) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String gradesStr = user.getGradeList();
		String subjectStr = user.getSubjectList();
		Gson gson = new Gson();
		List<String> grades = gson.fromJson(gradesStr, new TypeToken<List<String>>() {
		}.getType());
		
		List<SubjectBean> subjects = gson.fromJson(subjectStr, new TypeToken<List<SubjectBean>>() {
		}.getType());
		
		Map<String, String> params = new HashMap<String, String>();
		// keyWd goes under "typeId" here, whereas loadType sends it as "specialId".
		params.put("typeId", keyWd);
		params.put("page", page + "");
		params.put("rows", rows + "");

		String type = user.getUsertype();

		startLoad(HttpActions.TEACH_LIST_T_NEW, params);

	}

	public void loadType(String keyWd, int page, int rows) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String gradesStr = user.getGradeList();
		String subjectStr = user.getSubjectList();

		Gson gson = new Gson();
		// gradeList must be a JSON array of strings and subjectList a JSON array of SubjectBean
		// objects; Gson decodes both before the join helpers flatten them.
		List<String> grades = gson.fromJson(gradesStr,
				new TypeToken<List<String>>() {
				}.getType());
		List<SubjectBean> subjects = gson.fromJson(subjectStr,
				new TypeToken<List<SubjectBean>>() {
				}.getType());
		Map<String, String> params = new HashMap<String, String>();
		params.put("specialId", keyWd);
		params.put("page", page + "");
		params.put("rows", rows + "");
		// Grades are joined into one comma-separated value; for example, ["7","8"] becomes "7,8".
		params.put("grade", getGradeList(grades));

		String type = user.getUsertype();
		// Type "1" also sends subject ids and uses TEACH_LIST_T; "2" uses TEACH_LIST without
		// subjects; any other type sends nothing.
		if (type.equals("1")) {
			params.put("subject", getSubjectList(subjects));

			startLoad(HttpActions.TEACH_LIST_T, params);
		} else if (type.equals("2")) {
			startLoad(HttpActions.TEACH_LIST, params);
		}

	}

	/**
	 * Puts a comma between entries with none trailing; an empty list gives an empty string.
	 */
	private String getGradeList(List<String> gradess) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < gradess.size(); i++) {

			sb.append(gradess.get(i));
			if (i != gradess.size() - 1) {
				sb.append(",");
			}

		}
		return sb.toString();
	}

	/**
	 * Joins subject ids the same way as getGradeList; for example, subjects with ids 3 and 5 give
	 * "3,5".
	 */
	private String getSubjectList(List<SubjectBean> subjects) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < subjects.size(); i++) {
			SubjectBean s = subjects.get(i);
			sb.append(s.getSubjectId());
			if (i != subjects.size() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	@Override
	protected AppTeachList paserJSON(String json) {
		return paser(json);
	}

	/**
	 * Empty input gives null; malformed JSON is not caught and throws from fromJson.
	 */
	public static AppTeachList paser(String json) {
		if (TextUtils.isEmpty(json))
			return null;
		Gson gson = new Gson();
		Type type = new TypeToken<AppTeachList>() {
		}.getType();
		AppTeachList appList = gson.fromJson(json, type);
		return appList;
	}

}
