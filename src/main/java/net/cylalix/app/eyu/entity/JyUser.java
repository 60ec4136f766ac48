package net.cylalix.app.eyu.entity;

import java.io.Serializable;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, from the login reply. parseJSON caches it as "eyu.user", where every later
 * screen reads it. The field names are the JSON keys of "userinfo", so a child entry of childs
 * can be mapped onto it by Gson as well.
 */
public class JyUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;//响应编码   成功：000000
	private String token; //票据ID
	private String usessionid;//个人会话Id
	private String personid;//个人ID
	private String account;//个人号码
	private String name;//姓名
	private String usertype;//用户类型 0学生 1老师 2家长
	private String mobnum;//手机号
	private boolean isMaster;//是否主账号

	private String childName;//孩子名称
	private String childs;//孩子列表，JSON数组文本
	private int grade;//年级id
	private String gradeList;//年级列表，JSON数组文本
	private String classid;//班级id
	private String classname;//班级
	private String classEntitys;//所在班级，JSON数组文本 [{classId, className}]
	private String orgid;//学校id
	private String organame;//学校名称
	private String areaCode;//区域代码
	private String areaName;//区域名称
	private String teachesubjectlist;//任教科目
	private String subjectList;//科目，JSON数组文本 [{subjectId}]

	private String platformCode;
	private String loginPlatformCode;
	private String spaceUrl;//门户地址

	/**
	 * Parses the login reply {result, desc, token, userinfo:{...}}. Throws JSONException when the
	 * text is not a JSON object; otherwise returns a user with result and token set. On success
	 * ("000000" with a userinfo object) the user is filled, saved as "eyu.user", and its name,
	 * school, area, grades and real user type are written to the preferences.
	 */
	public static JyUser parseJSON(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		JyUser user = new JyUser();
		user.result = object.optString("result");
		user.token = object.optString("token");
		JSONObject userinfo = object.optJSONObject("userinfo");
		if (userinfo != null && "000000".equals(user.result)) {
			user.usessionid = userinfo.optString("usessionid");
			user.personid = userinfo.optString("personid");
			user.account = userinfo.optString("account");
			user.name = userinfo.optString("name");
			user.usertype = userinfo.optString("usertype");
			user.mobnum = userinfo.optString("mobnum");
			user.isMaster = userinfo.optBoolean("isMaster");
			user.childName = userinfo.optString("childName");
			// optString gives the JSON text of an array value.
			user.childs = userinfo.optString("childs");
			user.grade = userinfo.optInt("grade");
			user.gradeList = userinfo.optString("gradeList");
			user.classid = userinfo.optString("classid");
			user.classname = userinfo.optString("classname");
			user.classEntitys = userinfo.optString("classEntitys");
			user.orgid = userinfo.optString("orgid");
			user.organame = userinfo.optString("organame");
			user.areaCode = userinfo.optString("areaCode");
			user.areaName = userinfo.optString("areaName");
			user.teachesubjectlist = userinfo.optString("teachesubjectlist");
			user.subjectList = userinfo.optString("subjectList");
			user.platformCode = userinfo.optString("platformCode");
			user.loginPlatformCode = userinfo.optString("loginPlatformCode");
			user.spaceUrl = userinfo.optString("spaceUrl");

			EyuApplication.I.saveObject(user, "eyu.user");
			EyuPreference pref = EyuPreference.I();
			pref.setRealName(user.name);
			pref.putString(EyuPreference.SCHOOLID, user.orgid);
			pref.putString(EyuPreference.AREACODE, user.areaCode);
			pref.putString(EyuPreference.GRADE, user.gradeList);
			pref.setRealType(user.usertype);
		}
		return user;
	}

	public String getResult() {
		return result;
	}

	public String getToken() {
		return token;
	}

	public String getUsessionid() {
		return usessionid;
	}

	public String getPersonid() {
		return personid;
	}

	public String getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}

	public String getUsertype() {
		return usertype;
	}

	public String getMobnum() {
		return mobnum;
	}

	public void setMobnum(String mobnum) {
		this.mobnum = mobnum;
	}

	public boolean isMaster() {
		return isMaster;
	}

	public String getChildName() {
		return childName;
	}

	public String getChilds() {
		return childs;
	}

	public int getGrade() {
		return grade;
	}

	public String getGradeList() {
		return gradeList;
	}

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

	public String getClassEntitys() {
		return classEntitys;
	}

	public String getOrgid() {
		return orgid;
	}

	public String getOrganame() {
		return organame;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getTeachesubjectlist() {
		return teachesubjectlist;
	}

	public String getSubjectList() {
		return subjectList;
	}

	public String getPlatformCode() {
		return platformCode;
	}

	public String getLoginPlatformCode() {
		return loginPlatformCode;
	}

	public String getSpaceUrl() {
		return spaceUrl;
	}
}
