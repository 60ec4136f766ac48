/*
 * Publishes a new homework assignment and reads the server's result string from the reply.
 * pushHomework builds one JSON object from the cached user's id and name, the type, due time and
 * text, the resource ids and the target classes. It sends that object through the inherited
 * startWorkJSONObjectLoad, and paserJSON returns the reply's result field.
 */
package net.cylalix.app.eyu.manager;

import java.util.List;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.WorkClassBean;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateHomeworkManager extends AbstractWebLoadManager<String> {

	@Override
	protected String paserJSON(String json) {
		try {
			// A malformed reply, or one without a result key, is logged and gives an empty string.
			JSONObject object=new JSONObject(json);
			return object.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	
	public void pushHomework(String hwType,String planFinishTime,String hwconttent,List<String> resids,List<WorkClassBean> classBeans){
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userid = user.getPersonid();
		String userName=user.getName();
		try {
			JSONObject jObject=new JSONObject();
			jObject.put("userId", userid);
			jObject.put("hwType", hwType);
			jObject.put("planFinishTime", planFinishTime);
			jObject.put("hwContent", hwconttent);
			JSONArray resArray=new JSONArray();
			// Ids keep their list order, so ["12","15"] in gives resourceIds ["12","15"].
			for (int i = 0; i < resids.size(); i++) {
				resArray.put(resids.get(i));
			}
			jObject.put("resourceIds", resArray);
			JSONArray clsarray=new JSONArray();
			// Each class becomes one object with classId and className, in the order the beans
			// were given.
			for (int i = 0; i < classBeans.size(); i++) {
				JSONObject object=new JSONObject();
				object.put("classId", classBeans.get(i).getClassId());
				object.put("className", classBeans.get(i).getClassName());
				clsarray.put(object);
			}
			jObject.put("classes", clsarray);
			jObject.put("userName", userName);
			startWorkJSONObjectLoad(HttpActions.NEW_CREATE_HONEWORK, jObject);
		} catch (JSONException e) {
			// If building the JSON fails, the error is logged and no request is started.
			e.printStackTrace();
		}
	}

}
