/*
 * Changes a password in one of two ways, and both start from the same map of personId, oldPwd and
 * newPwd. The settings form posts that map to MODIFYPWD. The login form adds the two platform
 * codes and posts to CHANEGPWD. Gson maps the reply onto a BaseResponse, and an empty reply gives
 * null.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 修改密码，回复 {result, desc}，成功为 "000000"
 */
public class ChangePwdManager extends AbstractWebLoadManager<BaseResponse> {

	/**
	 * 设置中修改密码（旧密码已由 ValidatePasswordManager 校验）
	 */
	public void changePwd(String personId, String oldPwd, String newPwd) {
		startLoad(HttpActions.MODIFYPWD, buildParams(personId, oldPwd, newPwd));
	}

	/**
	 * 登录时强制修改密码，带上用户所在平台
	 */
	public void changePwdWithPlatformCode(String personId, String oldPwd, String newPwd,
			String platformCode, String loginPlatformCode) {
		Map<String, String> params = buildParams(personId, oldPwd, newPwd);
		// These are added after buildParams so the three shared fields live in one place. Each
		// call builds a new map, so no keys carry over between requests.
		params.put("platformCode", platformCode);
		params.put("loginPlatformCode", loginPlatformCode);
		startLoad(HttpActions.CHANEGPWD, params);
	}

	private Map<String, String> buildParams(String personId, String oldPwd, String newPwd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("personId", personId);
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		return params;
	}

	@Override
	protected BaseResponse paserJSON(String json) {
		// Malformed text makes Gson throw instead of returning null.
		return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, BaseResponse.class);
	}
}
