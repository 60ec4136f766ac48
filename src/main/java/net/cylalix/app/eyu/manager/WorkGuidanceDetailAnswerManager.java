/*
 * Posts a user's answer text for a guidance item as a JSON object. Gson maps the reply onto
 * WorkResponse, and empty reply text gives null.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.entity.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetailAnswerManager extends AbstractWebLoadManager<WorkResponse> {
    public void send(String guidanceId, String userId, String userName, String answerContent) {
        try {
            JSONObject json = new JSONObject();
            json.put("guidanceId", guidanceId);
            json.put("userId", userId);
            json.put("userName", userName);
            json.put("answerContent", answerContent);
            // If building the body throws, the error is printed and no request is sent.
            startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_GUIDANCE_COMMENT, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected WorkResponse paserJSON(String string) {
        return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
    }
}
