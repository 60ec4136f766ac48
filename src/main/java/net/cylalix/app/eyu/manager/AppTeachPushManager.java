package net.cylalix.app.eyu.manager;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.cylalix.app.eyu.entity.AppTeachPush;
import net.cylalix.app.eyu.utils.JSONUtils;

/**
 * 订阅文章推送消息内容的解析类
 */
public class AppTeachPushManager {

	/**
	 * The content of a push message is a JSON array of articles. Empty input or text that is not
	 * such an array gives null.
	 */
	public static List<AppTeachPush> paserAppTeachPushs(String content) {
		return JSONUtils.parseList(content, new TypeToken<List<AppTeachPush>>() {
		}.getType());
	}
}
