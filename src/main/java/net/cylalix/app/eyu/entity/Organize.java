/*
 * Represents a class group and its members, parsed from a JSON array string. parseJSON walks each
 * class entry and builds its members with getOrgMemberList, which builds avatar URLs with
 * getLogoList. It then hands any non-empty result to EyuApplication.I.saveObject under key. equals
 * and hashCode use only choose and organizeId, so the name, member list and counts play no part in
 * equality.
 */
package net.cylalix.app.eyu.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Organize implements Serializable{
	/**
	 * Storage key under which parseJSON saves the parsed list.
	 */
	public static final String key = "eyu.organize";
	private static final long serialVersionUID = 8292361771986382547L;

	private String organizeId;

	private String organizeName;

	private boolean choose;

	/**
	 * organizeNumber and organChooseNum are not filled by parseJSON; they keep null and 0 until
	 * set.
	 */
	private String organizeNumber;
	private int organChooseNum;
	/**
	 * Starts as an empty list, so getList is non-null unless setList is given null. parseJSON
	 * always passes a non-null list.
	 */
	private List<net.cylalix.app.eyu.entity.OrganizeMember> list = new ArrayList<net.cylalix.app.eyu.entity.OrganizeMember>();

	/**
	 * Returns an empty list for null or empty input. A malformed string makes the JSONArray
	 * constructor throw before any class is added, so an empty list is returned after the stack
	 * trace is printed. The save call is made only when at least one class was parsed.
	 */
	public static List<Organize> parseJSON(String SchoolString) {
		ArrayList<Organize> list = new ArrayList<Organize>();

		if (TextUtils.isEmpty(SchoolString))
			return list;
		try {
			JSONArray array = new JSONArray(SchoolString);
			if (array == null || array.length() <= 0) {
				return list;
			}
			JSONObject item;
			String className;
			String classId;

			for (int i = 0; i < array.length(); i++) {
				item = array.optJSONObject(i);
				classId = item.optString("classId");
				className = item.optString("className");
				JSONArray memberListArr = item.optJSONArray("memberList");

				// The class name is passed down so each member records which class it came from.
				List<OrganizeMember> members = getOrgMemberList(
						memberListArr, className);
				Organize mOrganize = new Organize();
				mOrganize.setOrganizeId(classId);
				mOrganize.setOrganizeName(className);
				mOrganize.setList(members);
				list.add(mOrganize);
			}
			if (list != null && list.size() > 0) {
				EyuApplication.I.saveObject(list, Organize.key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Builds the member list but drops every member whose usertype is exactly "0". For example,
	 * usertypes "1", "0" and "2" give two members. A missing usertype reads as "" through
	 * optString, so equals cannot hit null and such a member is kept.
	 */
	private static List<OrganizeMember> getOrgMemberList(
			JSONArray memberListArr, String orMemberName) {
		List<OrganizeMember> orgMemberList = new ArrayList<OrganizeMember>();

		if (memberListArr == null || memberListArr.length() <= 0) {
			return orgMemberList;
		}
		for (int i = 0; i < memberListArr.length(); i++) {
			JSONObject object = memberListArr.optJSONObject(i);
			OrganizeMember orgMember = new OrganizeMember();
			String account = object.optString("account");
			String name = object.optString("name");
			String personid = object.optString("personid");
			String mobnum = object.optString("mobnum");
			String subjectName = object.optString("subjectName");
			String usertype = object.optString("usertype");
			List<String> headimglist = getLogoList(object
					.optJSONArray("logourl"));
			orgMember.setAccount(account);
			orgMember.setName(name);
			orgMember.setPersonid(personid);
			orgMember.setMobnum(mobnum);
			orgMember.setSubjectName(subjectName);
			orgMember.setUsertype(usertype);
			orgMember.setHeadimglist(headimglist);
			orgMember.setOrganizeName(orMemberName);
			if(!usertype.equals("0")){
				orgMemberList.add(orgMember);
			}
		}
		return orgMemberList;
	}

	/**
	 * Takes the "logourl" string from each object in the array, so the nested key has the same
	 * name as the array. An absent or empty array gives an empty list.
	 */
	private static List<String> getLogoList(JSONArray jsonArray) {
		List<String> logoList = new ArrayList<String>();
		if (jsonArray == null || jsonArray.length() <= 0) {
			return logoList;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.optJSONObject(i);
			logoList.add(object.optString("logourl"));

		}
		return logoList;
	}

	public String getOrganizeId() {
		return organizeId;
	}

	public void setOrganizeId(String organizeId) {
		this.organizeId = organizeId;
	}

	public String getOrganizeName() {
		return organizeName;
	}

	public void setOrganizeName(String organizeName) {
		this.organizeName = organizeName;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public String getOrganizeNumber() {
		return organizeNumber;
	}

	public void setOrganizeNumber(String organizeNumber) {
		this.organizeNumber = organizeNumber;
	}

	public int getOrganChooseNum() {
		return organChooseNum;
	}

	public void setOrganChooseNum(int organChooseNum) {
		this.organChooseNum = organChooseNum;
	}

	public List<net.cylalix.app.eyu.entity.OrganizeMember> getList() {
		return list;
	}

	public void setList(List<net.cylalix.app.eyu.entity.OrganizeMember> list) {
		this.list = list;
	}

	/**
	 * Combines choose (1231 for true, 1237 for false) with organizeId. For choose false and a null
	 * id: 31*(31*1+1237) + 0 = 31*1268 = 39308.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (choose ? 1231 : 1237);
		result = prime * result
				+ ((organizeId == null) ? 0 : organizeId.hashCode());
		return result;
	}

	/**
	 * Two classes with the same id but a different choose are not equal. Calling setChoose on an
	 * object held in a hash-based collection changes its hash.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Organize other = (Organize) obj;
		if (choose != other.choose)
			return false;
		if (organizeId == null) {
			if (other.organizeId != null)
				return false;
		} else if (!organizeId.equals(other.organizeId))
			return false;
		return true;
	}

}
