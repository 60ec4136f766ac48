/*
 * Gets and saves a user's profile details through the same id choice and fixed key and
 * platformCode fields. getUserInfo sends the map through startLoadGet. setUserInfo adds a
 * safe_code, wraps the map in a JSON body, and posts it with startLoadEntity. paserJSON hands the
 * reply text back unchanged.
 */
package net.cylalix.app.eyu.manager;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

public class UserInfoUpdateManager extends AbstractWebLoadManager<String> {
    /**
     * 获取个人头像/邮箱/QQ/微信号
     */
    public void getUserInfo() {
        JyUser info = (JyUser) EyuApplication.I.readObject("eyu.user");
        String usertype = info.getUsertype();
        Map<String, String> map = new HashMap<String, String>();

        // Only type "0" sends the account. Every other type, including "2", sends the person id,
        // so the last two branches send the same value.
        if ("0".equals(usertype)) {
            map.put("userid", info.getAccount());
        } else if ("2".equals(usertype)) {
            map.put("userid", info.getPersonid());
        } else { // (教师) 传员工号
            map.put("userid", info.getPersonid());
        }

        map.put("key", "YOUR_API_KEY");
        map.put("platformCode", "420100");

        startLoadGet(HttpActions.USER_GET_INFO, map);
    }

    /**
     * 设置个人头像/邮箱/QQ/微信号
     */
    public void setUserInfo() {
        JyUser info = (JyUser) EyuApplication.I.readObject("eyu.user");
        String usertype = info.getUsertype();
        Map<String, String> map = new HashMap<String, String>();

        // Uses the same id choice as getUserInfo.
        if ("0".equals(usertype)) {
            map.put("userid", info.getAccount());
        } else if ("2".equals(usertype)) {
            map.put("userid", info.getPersonid());
        } else {
            map.put("userid", info.getPersonid());
        }

        map.put("key", "YOUR_API_KEY");
        map.put("platformCode", "420100");
        map.put( "safe_code", "YOUR_SAFE_CODE" );

        // For a map holding userid=7, the body looks like {"params":{"userid":"7",...}}. HashMap
        // gives no fixed order, so the key order in the JSON can vary.
        String params = "{\"params\":" + new Gson().toJson(map) + "}";
        startLoadEntity(HttpActions.USER_SET_INFO, params);
    }

    @Override
    protected String paserJSON(String string) {
        return string;
    }
}
