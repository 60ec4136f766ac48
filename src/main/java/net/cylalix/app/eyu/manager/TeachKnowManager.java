/*
 * Requests teaching resources for the given knowledge ids, resource type and page, adding the
 * cached user's person id and type. The reply becomes a single Knowledge. Only the first element
 * of the reply's knowList array is kept, and Gson maps its fields onto Knowledge. The three TYPE
 * constants are integer codes, while loadKnow takes the resource type as a string.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Knowledge;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeachKnowManager extends AbstractWebLoadManager<Knowledge> {
    // 云学堂
    public static final int TYPE_YXT = 1;
    // 微课
    public static final int TYPE_WK = 2;
    // 分学堂
    public static final int TYPE_FXT = 3;

    public void loadKnow(String curPage, String knowledgeIds,
                         String resourceType) {
        // The cached user is used without a null check, so this must only run after a user object
        // has been stored under "eyu.user".
        JyUser info = (JyUser) EyuApplication.I.readObject("eyu.user");
        Map<String, String> map = new HashMap<String, String>();
        map.put("curPage", curPage);
        map.put("knowledgeIds", knowledgeIds);
        map.put("resourceType", resourceType);
        map.put("personId", info.getPersonid());
        map.put("userType", info.getUsertype());
        startLoad(HttpActions.TEACH_LOAD_KNOWLEDGE, map);
    }

    @Override
    protected Knowledge paserJSON(String jsonString) {
        // Each guard on the way down leaves the result null: empty text, text that is not an
        // object, no knowList array, or no object at index 0.
        Knowledge knowledge = null;
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = JSONUtils.stringToJsonObject(jsonString);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("knowList");
                if (jsonArray != null) {
                    JSONObject object = jsonArray.optJSONObject(0);
                    if (object != null) {
                        Gson gson = new Gson();
                        // For this non-generic class, the TypeToken gives the same type as
                        // Knowledge.class.
                        Type type = new TypeToken<Knowledge>() {
                        }.getType();
                        knowledge = gson.fromJson(object.toString(), type);
                    }
                }
            }
        }
        return knowledge;
    }

}
