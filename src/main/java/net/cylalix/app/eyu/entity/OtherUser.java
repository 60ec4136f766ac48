/*
 * Models the user returned by a login response. parseJSON reads the top-level result, token and
 * currenttime, and always writes a login time to EyuPreference under "login_time". It copies the
 * nested userinfo fields only when result is "000000". The logintime field is not set there;
 * parseJSON sends the time only to preferences, and only setLogintime writes the field. List-like
 * fields such as gradeList, subjectList and teachesubjectlist are kept as plain strings, not
 * parsed into lists.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherUser implements Serializable {

	private static final long serialVersionUID = -2461133508132100239L;

	private String result;//响应编码   成功：000000
	private String token; //票据ID
	private String usessionid;//个人会话Id
	private String personid;//个人ID
	private String account;//个人号码

	private String eduaccount; //家校邦体系内用户号码
	private String name;//姓名
	private String usertype;//用户类型
	private String childId;//孩子id
	private String childName;//孩子名称
	private String mobnum;//手机号

	private String grade;//年级id
	private String classid;//班级id
	private String classname;//班级
	private String orgid;//学校id
	private String organame;//学校名称
	private String teachesubjectlist;//任教科目

	private String gradeList;
	private String subjectList; //科目
	/**
	 * Written only through setLogintime; parseJSON stores the login time in preferences instead.
	 */
	private long logintime;

	/**
	 * Throws JSONException when the text is not a JSON object. Once the object is built, a
	 * non-null OtherUser is always returned, even when login failed.
	 */
	public static OtherUser parseJSON(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		OtherUser userInfo = null;
		if (object != null) {
			String result = object.optString("result");
			String token = object.optString("token");
			// optLong gives 0 when currenttime is missing or not numeric.
			long logintime = object.optLong("currenttime");// 增加登录时间
			userInfo = new OtherUser();
			userInfo.setResult(result);
			userInfo.setToken(token);
			// A 0 from the server is replaced by the device clock in milliseconds.
			if (logintime == 0) {
				logintime = System.currentTimeMillis();// 登录时间的处理
			}
			// This write happens before the result is checked, so the preference is updated on
			// failed logins too.
			EyuPreference.I().putLong("login_time", logintime);
			JSONObject userinfo = object.optJSONObject("userinfo");
			// result comes from optString and is never null, so equals is safe. On any other code,
			// or with no userinfo object, only result and token are set and every other field
			// stays null.
			if (userinfo != null && result.equals("000000")) {//成功
				String account = userinfo.optString("account");
				String eduaccount = userinfo.optString("eduaccount");
				String name = userinfo.optString("name");
				String usertype = userinfo.optString("usertype");
				String usessionid = userinfo.optString("usessionid");
				String personid = userinfo.optString("personid");
				String childId = userinfo.optString("childId");
				String childName = userinfo.optString("childName");
				String mobnum = userinfo.optString("mobnum");
				String grade = userinfo.optString("grade");
				String classid = userinfo.optString("classid");
				String classname = userinfo.optString("classname");
				String orgid = userinfo.optString("orgid");
				String organame = userinfo.optString("organame");
				// These three values are stored as the strings optString returns, without further
				// parsing.
				String teachesubjectlist = userinfo.optString("teachesubjectlist");
				String gradeList = userinfo.optString("gradeList");
				String subjectList = userinfo.optString("subjectList");
				userInfo.setAccount(account);
				userInfo.setEduaccount(eduaccount);
				userInfo.setName(name);
				userInfo.setUsertype(usertype);
				userInfo.setUsessionid(usessionid);
				userInfo.setPersonid(personid);
				userInfo.setChildId(childId);
				userInfo.setChildName(childName);
				userInfo.setMobnum(mobnum);
				userInfo.setGrade(grade);
				userInfo.setClassid(classid);
				userInfo.setClassname(classname);
				userInfo.setOrgid(orgid);
				userInfo.setOrganame(organame);
				userInfo.setTeachesubjectlist(teachesubjectlist);
				userInfo.setGradeList(gradeList);
				userInfo.setSubjectList(subjectList);
			}
		}
		return userInfo;
	}

	public OtherUser() {
	}


	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsessionid() {
		return usessionid;
	}

	public void setUsessionid(String usessionid) {
		this.usessionid = usessionid;
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEduaccount() {
		return eduaccount;
	}

	public void setEduaccount(String eduaccount) {
		this.eduaccount = eduaccount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getMobnum() {
		return mobnum;
	}

	public void setMobnum(String mobnum) {
		this.mobnum = mobnum;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getOrganame() {
		return organame;
	}

	public void setOrganame(String organame) {
		this.organame = organame;
	}

	public String getTeachesubjectlist() {
		return teachesubjectlist;
	}

	public void setTeachesubjectlist(String teachesubjectlist) {
		this.teachesubjectlist = teachesubjectlist;
	}

	public String getGradeList() {
		return gradeList;
	}

	public void setGradeList(String gradeList) {
		this.gradeList = gradeList;
	}

	public String getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(String subjectList) {
		this.subjectList = subjectList;
	}

	public long getLogintime() {
		return logintime;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}
}
