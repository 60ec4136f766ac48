/*
 * Sends a new template with title, content, type and the stored person ID as a raw JSON body,
 * returning the reply text unchanged.
 */
package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAddTemplateManager extends AbstractWebLoadManager<String>  {
    public void addTemplate(String title, String content,
                            String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("content", content);
            json.put("type", type);
            json.put("personId", EyuPreference.I().getPersonId());
            // Sending happens inside the try, so a JSONException means no request and no listener
            // call.
            startLoadEntity(HttpActions.ADD_TEMPLATE, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String paserJSON(String json) {
        return json;
    }

}
