/*
 * Constants naming three upload cases as ints, and three action strings for publishing homework,
 * committing homework and committing guidance homework.
 */
package net.cylalix.app.eyu.ui.work;

public class WorkUploadType {
	public static final int TYPE_UPLOAD_TEACHER_PUBLISH_HOMEWORK = 0;//老师发布作业
	public static final int TYPE_UPLOAD_STUDENT_COMMIT_HOMEWORK = 1;//学生回答作业
	public static final int TYPE_UPLOAD_GUIDANCE_STUDENT_COMMIT_HOMEWORK = 2;//导学学生回答作业

	public static final String ACTION_PUBLISH_HOMEWORK = "PUBLISH_HOMEWORK";
	public static final String ACTION_GUIDANCE_COMMIT_HOMEWORK = "GUIDANCE_COMMIT_HOMEWORK";
	public static final String ACTION_COMMIT_HOMEWORK = "COMMIT_HOMEWORK";

}
