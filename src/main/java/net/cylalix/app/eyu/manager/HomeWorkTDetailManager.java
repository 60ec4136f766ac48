package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 老师查看作业通知详情（旧接口）。回复 {messageContent, course, publishDate, teacherName,
 * parentState, treeStr, resList:[...]}；参数与解析同 HomeWorkDetailManager
 */
public class HomeWorkTDetailManager extends HomeWorkDetailManager {

	@Override
	protected String detailUrl() {
		return HttpActions.HOME_WORK_DETAIL_T;
	}
}
