/*
 * Event name constants for usage statistics, kept in one place so that callers share a single
 * spelling for each tracked action.
 */
package net.cylalix.app.eyu.utils;

/**
 * 统计事件
 *
 */
public class UmengEvent {
    	
        public final static String ACTION_CHAT = "action_chat";//聊天（发消息）
        public final static String ACTION_CHILD = "action_child";//家长联系人
    	public final static String ACTION_CLASS = "action_class";//班级通讯录（学生）
    	public final static String ACTION_TEACHER = "action_teacher";//教师联系人
    	public final static String ACTION_RANGE = "action_ range";//圈子分享浏览
    	public final static String ACTION_MOMENTS = "action_ moments";//朋友圈分享浏览
    	public final static String ACTION_RESULT = "action_result";//成绩 家长
    	public final static String ACTION_HOMEWORK = "action_homework";//练习 学生
    	
}
