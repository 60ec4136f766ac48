/*
 * Asks the server to send a verification code to a phone. Gson maps the reply onto a PhoneActCode,
 * and an empty reply gives null.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.PhoneActCode;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 获取绑定手机的短信验证码，回复 {result, resultDesc, userPhoneInfo:{phone, actCode}}
 */
public class QueryPhoneActCodeManager extends AbstractWebLoadManager<PhoneActCode> {

	/**
	 * The platform code is the one stored for the signed-in account.
	 */
	public void getPhoneActCode(String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// The key is the stored account plus "_platformCode", so account t01 reads
		// t01_platformCode. When nothing is stored, the field is sent as an empty string.
		params.put("platformCode",
				EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", ""));
		startLoad(HttpActions.QUERYPHONEACTCODE, params);
	}

	@Override
	protected PhoneActCode paserJSON(String json) {
		return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, PhoneActCode.class);
	}
}
