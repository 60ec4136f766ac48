package net.cylalix.app.eyu.manager;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.utils.JSONUtils;

/**
 * 用户所在班级的解析类
 */
public class ClassEntitysManager {

	/**
	 * Parses the JSON array text of JyUser.getClassEntitys(), e.g. [{"classId":"c1","className":
	 * "一班"}]. Empty input or text that is not such an array gives null.
	 */
	public static List<ClassEntity> paserClassEntities(String classEntitys) {
		return JSONUtils.parseList(classEntitys, new TypeToken<List<ClassEntity>>() {
		}.getType());
	}
}
