package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.cylalix.app.eyu.entity.ClassEntity;

/**
 * 用户所在班级的解析类
 */
public class ClassEntitysManager {

	/**
	 * Parses the JSON array text of JyUser.getClassEntitys(), e.g. [{"classId":"c1","className":
	 * "一班"}]. Empty input or text that is not such an array gives null.
	 */
	public static List<ClassEntity> paserClassEntities(String classEntitys) {
		if (TextUtils.isEmpty(classEntitys))
			return null;
		try {
			return new Gson().fromJson(classEntitys, new TypeToken<List<ClassEntity>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
}
