/*
 * Binds a phone number to the signed-in account and reads the reply as a BaseResponse. bind adds
 * the stored account name, password and cached session id to the phone number and SMS code, then
 * calls the inherited startLoad. paserJSON maps the reply with Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

public class BindManager extends AbstractWebLoadManager<BaseResponse> {
	
	/**
	 * 
	 * username String 账号 
		password String 密码 
		usessionid String 用户session密匙 
		phone String 需要绑定的手机号码
		validNum String 短信后返回的验证码
		
	 */
	public void bind(String phone, String valiNum){
		// Reads the user cached under eyu.user, and its session id is used below, so that object
		// must have been stored before bind is called.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> params = new HashMap<String, String>();
		String userName = EyuPreference.I().getAccount();
		String pswd = EyuPreference.I().getPwd();
		{
			params.put("username", userName);
			params.put("password", pswd);
			params.put("phone", phone);
			params.put("usessionid", user.getUsessionid());
			params.put("validNum", valiNum);
		}
		startLoad(HttpActions.BINDPHONE, params);
	}

	@Override
	protected BaseResponse paserJSON(String json) {
		// An empty reply gives null instead of going to Gson.
		if(TextUtils.isEmpty(json)){
			return null;
		}
		Gson gson = new Gson();
		BaseResponse result = gson.fromJson(json, BaseResponse.class);
		return result;
	}

}
