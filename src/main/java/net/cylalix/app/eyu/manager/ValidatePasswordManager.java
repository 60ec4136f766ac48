/*
 * Posts a username and password as form fields to VALIDATEPWD and returns the reply text unparsed
 * for the caller to compare.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 校验旧密码，回复正文 "1" 正确，"0" 错误
 */
public class ValidatePasswordManager extends AbstractWebLoadManager<String> {

	public void validate(String username, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		startLoad(HttpActions.VALIDATEPWD, params);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}
}
