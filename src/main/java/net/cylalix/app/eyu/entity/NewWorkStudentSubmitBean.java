/*
 * Holds one student's submission record for a homework in a class, parsed from JSON. The parser
 * fills the scalar fields and passes each element of "answers" to
 * NewWorkStudentSubmitAnswerBean.parser. One call therefore builds the whole tree of answers,
 * their files and their evaluations.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewWorkStudentSubmitBean implements Serializable{

	/**
	 * 版本控制码
	 */
	private static final long serialVersionUID = 1L;
	private String cid;//班级ID
	private String hwId;//作业ID,hwId
	private String sid;//学生ID,sid
	/**
	 * Read with optInt, so a record without this key counts as 0, not submitted.
	 */
	private int isCommit; //0未提交 1已提交
	private String stuSubId;
	private String sName;
	private List<NewWorkStudentSubmitAnswerBean> answers;
	
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getHwId() {
		return hwId;
	}
	public void setHwId(String hwId) {
		this.hwId = hwId;
	}
	public int getIsCommit() {
		return isCommit;
	}
	public void setIsCommit(int isCommit) {
		this.isCommit = isCommit;
	}
	public String getsName() {
		return sName;
	}
	public void setsName(String sName) {
		this.sName = sName;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getStuSubId() {
		return stuSubId;
	}
	public void setStuSubId(String stuSubId) {
		this.stuSubId = stuSubId;
	}
	public List<NewWorkStudentSubmitAnswerBean> getAnswers() {
		return answers;
	}
	public void setAnswers(List<NewWorkStudentSubmitAnswerBean> answers) {
		this.answers = answers;
	}
	
	
	
	/**
	 * Always returns a bean; null input gives one with null strings, isCommit 0 and null answers.
	 * A missing "answers" array also leaves answers null, not empty.
	 */
	public static NewWorkStudentSubmitBean parser(JSONObject jsonObject){
		NewWorkStudentSubmitBean bean=new NewWorkStudentSubmitBean();
		if(jsonObject!=null){
			bean.setCid(jsonObject.optString("cid"));
			bean.setSid(jsonObject.optString("sid"));
			bean.setHwId(jsonObject.optString("hwId"));
			bean.setsName(jsonObject.optString("sName"));
			bean.setStuSubId(jsonObject.optString("stuSubId"));
			bean.setIsCommit(jsonObject.optInt("isCommit"));
			
			
			JSONArray array=jsonObject.optJSONArray("answers");
			if(array!=null){
				List<NewWorkStudentSubmitAnswerBean> list=new ArrayList<NewWorkStudentSubmitAnswerBean>();
				for(int i=0;i<array.length();i++){
					// A non-object entry gives null here. The answer parser turns null into an
					// empty answer bean, so the list always has as many entries as the array.
					JSONObject object=array.optJSONObject(i);
					list.add(NewWorkStudentSubmitAnswerBean.parser(object));
				}
				bean.setAnswers(list);
			}
		}
		return bean;
	}
}
