/*
 * Requests the first page of the current user's parent-school feed. It picks the parameter name
 * and the server action by whether the stored user is a teacher or a parent. Unlike the JSON-body
 * managers, it sends a form map through startLoad, and it decodes the reply with Gson into a
 * ParentLearnList.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ParentLearnList;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;

public class AppParentSchoolListManager extends AbstractWebLoadManager<ParentLearnList>{

	/**
	 * 查询老师或家长的动态列表
	 */
	public void queryList(String status){
		// The user comes from the object stored under "eyu.user", not from EyuPreference.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userType = user.getUsertype();
		String personId = user.getPersonid();
		Map<String, String> params = new HashMap<String, String>();
		// Only one of teacherid or parentid is set. A user of any other type gets neither, and the
		// checks below then send no request at all.
		if(UserType.TEACHER.toString().equals(userType)) params.put("teacherid", personId);
		else if(UserType.PARENT.toString().equals(userType)) params.put("parentid", personId);
		
		params.put("sele_cur", status);
		// The page is fixed at 1, so this call only ever loads the first page.
		params.put("page", "1");
		params.put("rows", AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + "");
		if(UserType.TEACHER.toString().equals(user.getUsertype())){
			startLoad(HttpActions.APP_PARENT_SCHOOL_LIST, params);
		}else if(UserType.PARENT.toString().equals(user.getUsertype())){
			startLoad(HttpActions.APP_PARENT_SCHOOL_LIST_P, params);
		}
	}
	
	@Override
	protected ParentLearnList paserJSON(String data) {
		return paserParentLearnList(data);
	}
	
	/**
	 * Static so other code can decode the same reply; an empty body gives null.
	 */
	public static ParentLearnList paserParentLearnList(String data){
		if(TextUtils.isEmpty(data)){
			return null;
		}
		
		ParentLearnList list = null;
		Gson gson = new Gson();
		Type type = new TypeToken<ParentLearnList>(){}.getType();
		list = gson.fromJson(data, type);
		return list;
	}

}
