/*
 * Loads the list of teaching content kinds for the stored user and maps the JSON array reply onto
 * a list of TeachKind. The endpoint depends on the user type in the "eyu.user" object: "1" selects
 * TEACH_KIND_T, "2" selects TEACH_KIND, and any other type sends no request.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.TeachKind;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachKindManger extends
		AbstractWebLoadManager<List<TeachKind>> {

	public void getTeachKind(){
		JyUser user = (JyUser)EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		if(type.equals("1")){
			// No parameters are sent; startLoad receives null instead of a map.
			startLoad(HttpActions.TEACH_KIND_T, null);
		}else if(type.equals("2")){
			startLoad(HttpActions.TEACH_KIND, null);
		}
		
		
	}
	
	@Override
	protected List<TeachKind> paserJSON(String json) {
		// An empty reply gives null; Gson errors are not caught here.
		if(TextUtils.isEmpty(json))return null;
		Gson gson =new Gson();
		Type type = new TypeToken<List<TeachKind>>(){
		}.getType();
		List<TeachKind> list = gson.fromJson(json, type);
		return list;
	}

}
