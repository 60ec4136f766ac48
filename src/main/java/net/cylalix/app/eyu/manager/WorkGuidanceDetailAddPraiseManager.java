/*
 * Posts a praise for one guidance answer as a JSON object with the answer id and the user's id and
 * name. Gson maps the reply onto WorkResponse, and empty reply text returns null.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import net.cylalix.app.eyu.entity.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetailAddPraiseManager extends AbstractWebLoadManager<WorkResponse> {

    public void send(String answerId, String userId, String userName) {
        try {
            JSONObject json = new JSONObject();
            json.put("answerId", answerId);
            json.put("userId", userId);
            json.put("userName", userName);
            // startWorkJSONObjectLoad is only reached if every put succeeds. A JSONException is
            // printed, and no request starts.
            startWorkJSONObjectLoad(HttpActions.GUIDANCE_ADD_PRAISE, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected WorkResponse paserJSON(String string) {
        // Logs the raw reply at error level under the tag "peng" before parsing it.
        Log.e("peng", "WorkGuidanceDetailAddPraiseManager, string = " + string);
        return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
    }

}
