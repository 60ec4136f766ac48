/*
 * Sends two write requests for teaching content: one adds an item to the user's collection, the
 * other records a browsing footprint. The server's reply string is passed back unparsed.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachAddColManager extends AbstractWebLoadManager<String> {

	public void addCollection(String id, String username){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("userName",username);
		
		JyUser user = (JyUser)EyuApplication.I.readObject("eyu.user");
		
		user.getUsertype();
		startLoad(HttpActions.TEACH_COLLECTION_T, params);
		
	}
	//添加足迹
	public void addBroser(Map<String, String> params){
		// The caller builds the whole parameter map; nothing is added here.
		startLoad(HttpActions.TEACH_ADDBROWER, params);
	}

	@Override
	protected String paserJSON(String json) {
		// The reply is returned unchanged, so callers interpret the server's text themselves.
		return json;
	}

	

}
