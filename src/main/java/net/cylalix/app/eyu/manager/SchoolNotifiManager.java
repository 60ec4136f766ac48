/*
 * Posts a receipt for one school notification with a fixed message type of 19, plus the stored
 * person id when there is one. paserJSON always returns null, so no result object is built from
 * the reply.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

public class SchoolNotifiManager extends AbstractWebLoadManager<String> {

    public void receipt(String schoolnotificationid) {
        Map<String, String> map = new HashMap<>();
        map.put("schoolnotificationid", schoolnotificationid);
        String userid = EyuPreference.I().getPersonId();
        // A missing or empty person id is left out of the request rather than sent as a blank
        // value.
        if (!TextUtils.isEmpty(userid)){
            map.put("userid", userid);
        }
        map.put("messagetype",String.valueOf(19));
        startLoad(HttpActions.SCHOOL_NOTIFI_RECEIPT, map);
    }

    @Override
    protected String paserJSON(String jsonString) {
        return null;
    }
}
