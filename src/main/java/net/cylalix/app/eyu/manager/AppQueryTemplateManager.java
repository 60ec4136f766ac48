/*
 * Asks the server for the current person's templates of a given type. It decodes the reply,
 * expected to be a top-level JSON array, into a list of AppTemplate.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.entity.AppTemplate;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class AppQueryTemplateManager extends AbstractWebLoadManager<List<AppTemplate>>{
		public void queryTemplates(String type){
			// The body is a flat JSON object holding type and personId, with no outer params key.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("type", type);
				jsonObject.put("personId", EyuPreference.I().getPersonId());
				startLoadEntity(HttpActions.FIND_TEMPLATE, jsonObject.toString());
			} catch (JSONException e) {
				// If building the body fails, the exception is only logged and no request is sent.
				e.printStackTrace();
			}
		}
		
		@Override
		protected List<AppTemplate> paserJSON(String data) {
			if(TextUtils.isEmpty(data)){
				return null;
			}
			
			List<AppTemplate> list = null;
			Gson gson = new Gson();
			Type type = new TypeToken<List<AppTemplate>>(){}.getType();     
			// An empty array gives an empty list, while an empty body returns null earlier.
			list = gson.fromJson(data, type);
			return list;
		}
		
}
