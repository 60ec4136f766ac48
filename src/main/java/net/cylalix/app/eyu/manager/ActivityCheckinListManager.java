/*
 * Requests check-in details for the person ID of the saved "eyu.user" object and parses the
 * response with Gson into one Checkin, which reaches the listener through OnEnd.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.Checkin;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

public class ActivityCheckinListManager extends AbstractWebLoadManager<Checkin> {
    public void checkinList() {

        // Expects a JyUser saved under "eyu.user"; its person ID is the only parameter posted.
        JyUser userInfo = (JyUser) EyuApplication.I.readObject("eyu.user");
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("personId", userInfo.getPersonid());
        startLoad(HttpActions.ACTIVITY_CHECKIN_DETAIL, parmas);
    }
    @Override
    protected Checkin paserJSON(String json) {
        Checkin checkin = null;
        // Empty input yields null; otherwise Gson maps the whole body onto Checkin.
        if(TextUtils.isEmpty(json)){
            return checkin;
        }else{
            Type type = new TypeToken<Checkin>(){}.getType();

            Gson gson = new Gson();
            checkin = gson.fromJson(json, type);
            return checkin;
        }

    }

}
