/*
 * Builds the full contact book from a JSON object holding up to six arrays (classTeacher, teacher,
 * parent, principal, schoolTeacher, other). Each element becomes a Contact with an upper-cased
 * pinyin and its first letter. Each group is collected in a HashSet and stored as a list sorted by
 * pinyin. After parsing, it seeds the class and educator contact caches from these lists only when
 * readObject finds none stored, then saves the result under the current person id. Groups whose
 * array is missing or empty keep their initial empty list.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HanziConver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 所有联系人
 */
public class ContactAll implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Set from the person id when the class loads; parseJson reassigns it from the current person
	 * id before saving, so later readers of this field see the id of the last parse.
	 */
	public static String key = EyuPreference.I().getPersonId();

	/**
	 * Orders contacts by their upper-cased pinyin string; when either side has no pinyin, the pair
	 * compares as equal.
	 */
	static Comparator<Contact> comparator = new Comparator<Contact>() {
		@Override
		public int compare(Contact lhs, Contact rhs) {
			int ret = 0;
			String lhsZimu = lhs.getPinYin();
			String rhsZimu = rhs.getPinYin();

			if (lhsZimu != null && rhsZimu != null) {
				ret = lhsZimu.compareTo(rhsZimu);
			}
			return ret;
		}
	};

	/**
	 * Each list is replaced by parseJson only when its array has elements; otherwise it stays the
	 * empty list created here.
	 */
	private List<Contact> mParentList = new ArrayList<Contact>();
	private List<Contact> mClassTeacherList = new ArrayList<Contact>();
	private List<Contact> mSchoolTeacherList = new ArrayList<Contact>();
	private List<Contact> mPrincipalList = new ArrayList<Contact>();
	private List<Contact> mOtherList = new ArrayList<Contact>();
	// “teacher”数组解析结果
	private List<Contact> teacherList = new ArrayList<Contact>();
	/**
	 * Returns null for an empty string or when the JSONObject constructor rejects the text;
	 * otherwise returns a ContactAll, even when none of the arrays are present. It may also write
	 * the class and educator caches, and it writes itself under key.
	 */
	public static ContactAll parseJson(String json) {

		ContactAll contact = null;
		JSONObject jsonObject;

		if (!TextUtils.isEmpty(json)) {
			try {
				jsonObject = new JSONObject(json);
				if (jsonObject != null) {
					contact = new ContactAll();
					// 家长
					JSONArray parent = jsonObject.optJSONArray("parent");
					// Parsed into teacherList, which feeds neither the class nor the educator
					// cache below.
					JSONArray teacher = jsonObject.optJSONArray("teacher");

					// 班主任、教职工
					JSONArray classTeacher = jsonObject.optJSONArray("classTeacher");
					JSONArray schoolTeacher = jsonObject.optJSONArray("schoolTeacher");
					// 主要领导
					JSONArray principal = jsonObject.optJSONArray("principal");
					// 教育类其他人员
					JSONArray other = jsonObject.optJSONArray("other");

					JSONObject tObject;
					JSONObject pObject;
					JSONObject oObject;
					Contact item = null;

					// One converter serves all groups; element 0 of getPinYinFromFile's result is
					// the pinyin used for sorting.
					HanziConver inst = HanziConver
							.getInst(EyuApplication.I);
					String name = "";
					String pinyin = "";
					String zimu = "";
					String account = "";
					String mobnum = "";
					String personid = "";
					String usertype = "";
					String classid = "";
					String postName = "";

					// The sets drop entries that Contact's equals and hashCode treat as the same;
					// their iteration order does not matter because each set is copied to a list
					// and sorted.
					Set<Contact> teacherList = new HashSet<Contact>();
					Set<Contact> classTeacherList = new HashSet<Contact>();
					Set<Contact> parentList = new HashSet<Contact>();
					Set<Contact> principalList = new HashSet<Contact>();
					Set<Contact> schoolTeacherList = new HashSet<Contact>();
					Set<Contact> otherList = new HashSet<Contact>();
					// 班主任
					if (classTeacher != null && classTeacher.length() > 0) {
						// Each element produces a fresh Contact, so no Contact instance is shared
						// between entries.
						for (int i = 0; i < classTeacher.length(); i++) {
							item = new Contact();
							tObject = classTeacher.optJSONObject(i);
							account = tObject.optString("account");
							mobnum = tObject.optString("mobnum");
							name = tObject.optString("name");
							classid = tObject.optString("classid");
							// Missing names become "" and others are trimmed, so surrounding
							// spaces do not change the pinyin or the sort.
							if (TextUtils.isEmpty(name)){
								name = "";
							}else{
								name = name.trim();
							}
							// Example: if the first pinyin is "zhang", pinyin becomes "ZHANG" and
							// zimu becomes "Z"; an empty pinyin leaves zimu empty.
							pinyin = inst
									.getPinYinFromFile(name)[0]
									.toUpperCase(Locale.getDefault());
							if (pinyin.length() > 0) {
								zimu = pinyin.substring(0, 1);
							}
							else
							{
								zimu = pinyin;
							}
							personid = tObject.optString("personid");
							usertype = tObject.optString("usertype");
							postName = tObject.optString("postName");
							// Without a usertype, a class teacher is tagged TEACHER; parents
							// default to PARENT, and principal and other entries default to
							// EDUCATOR.
							if(TextUtils.isEmpty(usertype)){
								usertype = UserType.TEACHER.toString();
							}

							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setClassid(classid);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);

							// The sorted list replaces mClassTeacherList only after the loop has
							// gone through every element.
							classTeacherList.add(item);
						}
						// Copied to a list before sorting because a HashSet has no order to sort
						// in place.
						List<Contact> newClassTeacherList = new ArrayList<Contact>(
								classTeacherList);
						Collections.sort(newClassTeacherList, comparator);
						contact.setmClassTeacherList(newClassTeacherList);
					}
					// Same fields and TEACHER default as the class teachers, but stored separately
					// in teacherList.
					if (teacher != null && teacher.length() > 0) {
						System.out.println("yes");
						for (int i = 0; i < teacher.length(); i++) {
							item = new Contact();
							tObject = teacher.optJSONObject(i);
							account = tObject.optString("account");
							mobnum = tObject.optString("mobnum");
							name = tObject.optString("name");
							classid = tObject.optString("classid");
							if (TextUtils.isEmpty(name)){
								name = "";
							}else{
								name = name.trim();
							}
							pinyin = inst
									.getPinYinFromFile(name)[0]
									.toUpperCase(Locale.getDefault());
							if (pinyin.length() > 0) {
								zimu = pinyin.substring(0, 1);
							}
							else
							{
								zimu = pinyin;
							}
							personid = tObject.optString("personid");
							usertype = tObject.optString("usertype");
							postName = tObject.optString("postName");
							if(TextUtils.isEmpty(usertype)){
								usertype = UserType.TEACHER.toString();
							}

							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setClassid(classid);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);

							teacherList.add(item);
						}
						List<Contact> newTeacherList = new ArrayList<Contact>(
								teacherList);
						Collections.sort(newTeacherList, comparator);
						contact.setTeacherList(newTeacherList);
					}

					// 家长
					if (parent != null && parent.length() > 0) {
						for (int i = 0; i < parent.length(); i++) {
							item = new Contact();
							pObject = parent.optJSONObject(i);
							account = pObject.optString("account");
							mobnum = pObject.optString("mobnum");

							name = pObject.optString("name");
							if (TextUtils.isEmpty(name)){
								name = "";
							}else{
								name = name.trim();
							}
							pinyin = inst
									.getPinYinFromFile(name)[0]
									.toUpperCase(Locale.getDefault());
							if (pinyin.length() > 0) {
								zimu = pinyin.substring(0, 1);
							}
							else
							{
								zimu = pinyin;
							}
							personid = pObject.optString("personid");
							usertype = pObject.optString("usertype");
							// classid is read for parents and both teacher groups, but not for
							// principal, schoolTeacher or other entries, whose Contact keeps its
							// default.
							classid = pObject.optString("classid");
							if(TextUtils.isEmpty(usertype)){
								usertype = UserType.PARENT.toString();
							}
							postName = pObject.optString("postName");


							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setClassid(classid);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);
							parentList.add(item);
						}
						List<Contact> newParentList = new ArrayList<Contact>(
								parentList);
						Collections.sort(newParentList, comparator);
						contact.setmParentList(newParentList);
					}
					// 主要领导
					if (principal != null && principal.length() > 0) {
						for (int i = 0; i < principal.length(); i++) {
							item = new Contact();
							pObject = principal.optJSONObject(i);
							account = pObject.optString("account");
							mobnum = pObject.optString("mobnum");
							name = pObject.optString("name");
							if (TextUtils.isEmpty(name)){
								name = "";
							}else{
								name = name.trim();
							}
							pinyin = inst
									.getPinYinFromFile(name)[0]
									.toUpperCase(Locale.getDefault());
							if (pinyin.length() > 0) {
								zimu = pinyin.substring(0, 1);
							}
							else
							{
								zimu = pinyin;
							}
							personid = pObject.optString("personid");
							usertype = pObject.optString("usertype");
							if(TextUtils.isEmpty(usertype)){
								usertype = UserType.EDUCATOR.toString();
							}
							postName = pObject.optString("postName");


							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);
							principalList.add(item);
						}
						List<Contact> newPrincipalList = new ArrayList<Contact>(
								principalList);
						Collections.sort(newPrincipalList, comparator);
						contact.setmPrincipalList(newPrincipalList);
					}
					// 教职工
					if (schoolTeacher != null && schoolTeacher.length() > 0) {
						for (int i = 0; i < schoolTeacher.length(); i++) {
							item = new Contact();
							tObject = schoolTeacher.optJSONObject(i);
							account = tObject.optString("account");
							mobnum = tObject.optString("mobnum");
							name = tObject.optString("name");
							if (TextUtils.isEmpty(name)){
								name = "";
							}else{
								name = name.trim();
							}
							pinyin = inst
									.getPinYinFromFile(name)[0]
									.toUpperCase(Locale.getDefault());
							if (pinyin.length() > 0) {
								zimu = pinyin.substring(0, 1);
							}
							else
							{
								zimu = pinyin;
							}
							personid = tObject.optString("personid");
							usertype = tObject.optString("usertype");
							if(TextUtils.isEmpty(usertype)){
								usertype = UserType.TEACHER.toString();
							}
							postName = tObject.optString("postName");

							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);
							schoolTeacherList.add(item);
						}
						List<Contact> newSchoolTeacherList = new ArrayList<Contact>(
								schoolTeacherList);
						Collections.sort(newSchoolTeacherList, comparator);
						contact.setmSchoolTeacherList(newSchoolTeacherList);
					}
					// 其他人员
					if (other != null && other.length() > 0) {
						for (int i = 0; i < other.length(); i++) {
							item = new Contact();
							oObject = other.optJSONObject(i);
							account = oObject.optString("account");
							mobnum = oObject.optString("mobnum");
							name = oObject.optString("name");
							if (TextUtils.isEmpty(name)){
								name = "";
							}else{
								name = name.trim();
							}
							pinyin = inst
									.getPinYinFromFile(name)[0]
									.toUpperCase(Locale.getDefault());
							if (pinyin.length() > 0) {
								zimu = pinyin.substring(0, 1);
							}
							else
							{
								zimu = pinyin;
							}
							personid = oObject.optString("personid");
							usertype = oObject.optString("usertype");
							if(TextUtils.isEmpty(usertype)){
								usertype = UserType.EDUCATOR.toString();
							}
							postName = oObject.optString("postName");


							item.setAccount(account);
							item.setMobnum(mobnum);
							item.setName(name);
							item.setPinYin(pinyin);
							item.setZimu(zimu);
							item.setPersonId(personid);
							item.setUserType(usertype);
							item.setPostName(postName);
							otherList.add(item);
						}
						List<Contact> newOtherList = new ArrayList<Contact>(
								otherList);
						Collections.sort(newOtherList, comparator);
						contact.setmOtherList(newOtherList);
					}
					// 班级联系人
					ContactClass cClass = (ContactClass) EyuApplication.I.readObject(ContactClass.key);
					if (cClass == null) {//本地没有时，用家长和班主任生成班级通讯录
						cClass = new ContactClass();
						cClass.setmParentList(contact.getmParentList());
						cClass.setmTeacherList(contact.getmClassTeacherList());
						EyuApplication.I.saveObject(cClass, ContactClass.key);
					}
					
					// 教育类Educator联系人
					ContactEducator educator = (ContactEducator) EyuApplication.I.readObject(ContactEducator.key);
					if (educator == null) {//本地没有时，用主要领导、教职工、其他人员生成
						educator = new ContactEducator();
						educator.setmPrincipalList(contact.getmPrincipalList());
						educator.setmTeacherList(contact.getmSchoolTeacherList());
						educator.setmOtherList(contact.getmOtherList());
						EyuApplication.I.saveObject(educator, ContactEducator.key);
					}
					// Recomputed here because the static value was taken when the class loaded,
					// and the person id may differ now.
					key = EyuPreference.I().getPersonId();
					EyuApplication.I.saveObject(contact, key);

				}
			} catch (JSONException e) {
				// When the constructor throws, contact is still null, and that null is returned.
				e.printStackTrace();
			}
		}

		return contact;
	}

	public List<Contact> getmClassTeacherList() {
		return mClassTeacherList;
	}

	/**
	 * List built from the "teacher" array, kept apart from the class and school teacher lists.
	 */
	public List<Contact> getTeacherList() {
		return teacherList;
	}

	public void setTeacherList(List<Contact> teacherList) {
		this.teacherList = teacherList;
	}

	public void setmClassTeacherList(List<Contact> mClassTeacherList) {
		this.mClassTeacherList = mClassTeacherList;
	}

	public List<Contact> getmSchoolTeacherList() {
		return mSchoolTeacherList;
	}

	public void setmSchoolTeacherList(List<Contact> mSchoolTeacherList) {
		this.mSchoolTeacherList = mSchoolTeacherList;
	}

	/**
	 * parseJson hands this same list object to the class cache when none is stored.
	 */
	public List<Contact> getmParentList() {
		return mParentList;
	}

	public void setmParentList(List<Contact> mParentList) {
		this.mParentList = mParentList;
	}

	/**
	 * Read together with the school teacher and other lists to seed the educator cache.
	 */
	public List<Contact> getmPrincipalList() {
		return mPrincipalList;
	}

	public void setmPrincipalList(List<Contact> mPrincipalList) {
		this.mPrincipalList = mPrincipalList;
	}

	public List<Contact> getmOtherList() {
		return mOtherList;
	}

	public void setmOtherList(List<Contact> mOtherList) {
		this.mOtherList = mOtherList;
	}
}
