/*
 * Holds one student's answer to a homework item, built from a server JSON object by the static
 * parser. The parser copies the scalar fields and then builds three nested lists: praised names as
 * plain strings, attached files through NewWorkExtraBean.parserNewWorkExtraBean, and evaluations
 * through NewWorkStudentSubmitCommentBean.parser. A submission record in NewWorkStudentSubmitBean
 * holds a list of these, so one parse of that record fills this whole subtree.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewWorkStudentSubmitAnswerBean implements Serializable{
	
	/**
	 * 版本控制码
	 */
	private static final long serialVersionUID = 1L;
	private String aid;//答案ID
	private String sid;//学生ID 
	private String hwId;  //作业ID    
	private String descriptions;//答案描述  
	private String answerTime;    //回答时间     
	private int praisedNum;    //赞的次数
	/**
	 * Read with optInt, so a missing or non-numeric key gives 0 and the answer then reads as not
	 * praised.
	 */
	private int isPraised;//该学生是否被点赞，1为点过赞
	private List<String> praisedNames;
	private List<NewWorkExtraBean> fileResources;
	private List<NewWorkStudentSubmitCommentBean> evaluations;
	
	
	
	
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getHwId() {
		return hwId;
	}
	public void setHwId(String hwId) {
		this.hwId = hwId;
	}
	public String getDescriptions() {
		return descriptions;
	}
	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}
	public String getAnswerTime() {
		return answerTime;
	}
	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}
	
	
	public int getIsPraised() {
		return isPraised;
	}
	public void setIsPraised(int isPraised) {
		this.isPraised = isPraised;
	}
	public int getPraisedNum() {
		return praisedNum;
	}
	public void setPraisedNum(int praisedNum) {
		this.praisedNum = praisedNum;
	}
	public List<String> getPraisedNames() {
		return praisedNames;
	}
	public void setPraisedNames(List<String> praisedNames) {
		this.praisedNames = praisedNames;
	}
	
	public List<NewWorkExtraBean> getFileResources() {
		return fileResources;
	}
	public void setFileResources(List<NewWorkExtraBean> fileResources) {
		this.fileResources = fileResources;
	}
	
	public List<NewWorkStudentSubmitCommentBean> getEvaluations() {
		return evaluations;
	}
	public void setEvaluations(List<NewWorkStudentSubmitCommentBean> evaluations) {
		this.evaluations = evaluations;
	}
	/**
	 * Never returns null: a null object yields a bean whose strings and lists are null and whose
	 * ints are 0. Missing string keys become "" through optString, and missing int keys become 0.
	 * A missing array key leaves the matching list null rather than empty, so callers must check
	 * for null.
	 */
	public static NewWorkStudentSubmitAnswerBean parser(JSONObject jsonObject){
		NewWorkStudentSubmitAnswerBean bean=new NewWorkStudentSubmitAnswerBean();
		if(jsonObject!=null){
			bean.setAid(jsonObject.optString("aid"));
			bean.setSid(jsonObject.optString("sid"));
			bean.setHwId(jsonObject.optString("hwId"));
			bean.setDescriptions(jsonObject.optString("descriptions"));
			bean.setAnswerTime(jsonObject.optString("answerTime"));
			bean.setIsPraised(jsonObject.optInt("isPraised"));
			bean.setPraisedNum(jsonObject.optInt("praisedNum"));
			
			
			//点赞学生列表
			JSONArray pnArray=jsonObject.optJSONArray("praisedNames");
			// The list is set only when the key holds an array; otherwise praisedNames stays null.
			if(pnArray!=null){
				List<String> pnList=new ArrayList<String>();
				for(int i=0;i<pnArray.length();i++){
					pnList.add(pnArray.optString(i));
				}
				bean.setPraisedNames(pnList);
			}
			
			
			JSONArray frArray=jsonObject.optJSONArray("fileResources");
			if(frArray!=null){
				List<NewWorkExtraBean> frList=new ArrayList<NewWorkExtraBean>();
				for(int i=0;i<frArray.length();i++){
					// optJSONObject gives null for an entry that is not an object, and that null
					// is handed to the nested parser unchanged.
					JSONObject frObject=frArray.optJSONObject(i);
					frList.add(NewWorkExtraBean.parserNewWorkExtraBean(frObject));
				}
				bean.setFileResources(frList);
			}
			
			JSONArray eArray=jsonObject.optJSONArray("evaluations");
			if(eArray!=null){
				List<NewWorkStudentSubmitCommentBean> sscList=new ArrayList<NewWorkStudentSubmitCommentBean>();
				for(int i=0;i<eArray.length();i++){
					JSONObject sscObject=eArray.optJSONObject(i);
					// Entries are parsed one by one in array order, so evaluation i lines up with
					// array index i.
					sscList.add(NewWorkStudentSubmitCommentBean.parser(sscObject));
				}
				bean.setEvaluations(sscList);
			}
			
			
		}
		return bean;
	}
	
	
}
