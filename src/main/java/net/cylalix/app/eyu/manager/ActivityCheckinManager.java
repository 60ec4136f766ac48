/*
 * Posts a check-in carrying the saved user's name, mobile number and person ID, and reduces the
 * reply to its "result" string.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCheckinManager extends AbstractWebLoadManager<String> {
    public void checkin() {

        // Relies on a JyUser already saved under "eyu.user"; all three values come from it.
        JyUser userInfo = (JyUser) EyuApplication.I.readObject("eyu.user");
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("personName", userInfo.getName());
        parmas.put("phone", userInfo.getMobnum());
        parmas.put("personId", userInfo.getPersonid());
        startLoad(HttpActions.ACTIVITY_CHECKIN, parmas);
    }
    @Override
    protected String paserJSON(String json) {
        String result = null;
        if(TextUtils.isEmpty(json)){
            return result;
        }else {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // optString gives "" when "result" is absent; null comes back for empty input or
                // for text that is not a JSON object.
                result = jsonObj.optString("result");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

    }

}
