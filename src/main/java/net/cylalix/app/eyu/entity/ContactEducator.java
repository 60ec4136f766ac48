/*
 * Parses the educator address book into three contact lists, each free of duplicates and sorted by
 * pinyin, and caches the result per logged-in person. parseJson is the entry point: it calls
 * parseList once per array with a default user type, then refreshes key from the current person id
 * and saves the object under it. The key and the comparator are static, so all instances share
 * them.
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
import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 教育类通讯录（主要领导、教职工、其他人员）
 */
public class ContactEducator implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Computed when the class loads, using the person id at that moment; parseJson recomputes it
	 * just before saving, so a later change of person writes under the new person's key.
	 */
	public static String key = "eyu.contact.educator" + EyuPreference.I().getPersonId();

	/** 按拼音排序 */
	public static Comparator<Contact> comparator = new Comparator<Contact>() {
		// Compares the full uppercase pinyin strings lexicographically and returns 0 whenever
		// either pinyin is null.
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
	 * Start out empty, so the getters return empty lists on an object not built by parseJson;
	 * parseJson replaces all three lists.
	 */
	private List<Contact> mPrincipalList = new ArrayList<Contact>();
	private List<Contact> mTeacherList = new ArrayList<Contact>();
	private List<Contact> mOtherList = new ArrayList<Contact>();

	/**
	 * Parses the educator address book {principal:[], teacher:[], other:[]} and caches it under
	 * key. Returns null for empty text or malformed JSON.
	 */
	public static ContactEducator parseJson(String json) {
		ContactEducator contact = null;
		JSONObject jsonObject = JSONUtils.stringToJsonObject(json);
		if (jsonObject != null) {
			contact = new ContactEducator();
			// 主要领导
			contact.setmPrincipalList(parseList(jsonObject.optJSONArray("principal"),
					UserType.EDUCATOR.toString()));
			// 教职工
			contact.setmTeacherList(parseList(jsonObject.optJSONArray("teacher"),
					UserType.TEACHER.toString()));
			// 其他人员
			contact.setmOtherList(parseList(jsonObject.optJSONArray("other"),
					UserType.EDUCATOR.toString()));
			key = "eyu.contact.educator" + EyuPreference.I().getPersonId();
			// Saves only after a successful parse, so for empty text or malformed JSON nothing is
			// cached and null is returned.
			EyuApplication.I.saveObject(contact, key);
		}
		return contact;
	}

	/**
	 * One sorted list without duplicates; an empty usertype takes defaultType.
	 */
	private static List<Contact> parseList(JSONArray array, String defaultType) {
		// A HashSet drops duplicates by Contact.equals, meaning the same name and personId. For
		// example, two rows with name "Li" and personid "7" yield one contact, and add keeps the
		// first one.
		Set<Contact> set = new HashSet<Contact>();
		if (array != null) {
			HanziConver inst = HanziConver.getInst(EyuApplication.I);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				Contact item = new Contact();
				String name = object.optString("name");
				// A missing or empty name becomes an empty string and still goes through the
				// pinyin lookup.
				name = TextUtils.isEmpty(name) ? "" : name.trim();
				// Takes only the first pinyin reading and uppercases it with the default locale;
				// both the sort order and the section letter come from this string.
				String pinyin = inst.getPinYinFromFile(name)[0].toUpperCase(Locale.getDefault());
				String usertype = object.optString("usertype");
				if (TextUtils.isEmpty(usertype)) {
					usertype = defaultType;
				}
				item.setAccount(object.optString("account"));
				item.setMobnum(object.optString("mobnum"));
				item.setName(name);
				item.setPinYin(pinyin);
				// The section letter is the first character of the pinyin, or the empty pinyin
				// itself when it has no characters.
				item.setZimu(pinyin.length() > 0 ? pinyin.substring(0, 1) : pinyin);
				item.setPersonId(object.optString("personid"));
				item.setUserType(usertype);
				item.setPostName(object.optString("postName"));
				set.add(item);
			}
		}
		// Copies the set into a list because a HashSet has no order, then sorts that list by
		// pinyin.
		List<Contact> list = new ArrayList<Contact>(set);
		Collections.sort(list, comparator);
		return list;
	}

	public List<Contact> getmPrincipalList() {
		return mPrincipalList;
	}

	public void setmPrincipalList(List<Contact> mPrincipalList) {
		this.mPrincipalList = mPrincipalList;
	}

	public List<Contact> getmTeacherList() {
		return mTeacherList;
	}

	public void setmTeacherList(List<Contact> mTeacherList) {
		this.mTeacherList = mTeacherList;
	}

	public List<Contact> getmOtherList() {
		return mOtherList;
	}

	public void setmOtherList(List<Contact> mOtherList) {
		this.mOtherList = mOtherList;
	}
}
