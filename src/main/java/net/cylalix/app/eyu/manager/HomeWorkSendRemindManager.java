package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 提醒未提交作业的学生，回复正文为 "200" 表示成功
 */
public class HomeWorkSendRemindManager extends AbstractWebLoadManager<String> {

	/**
	 * receiveIds are the student ids joined by commas; msgContent is the JSON text of the reminder
	 * (catagoryid, subtype, msgdesc, workid, cid, ...).
	 */
	public void sendRemind(String receiveIds, String msgContent) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sendId", EyuPreference.I().getPersonId());
		map.put("receiveIds", receiveIds);
		map.put("msgContent", msgContent);
		startLoad(HttpActions.SEND_REMIND_HOMEWORK, map);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}
}
