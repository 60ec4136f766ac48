/*
 * Posts caller-supplied query parameters for teaching plans, adding the cached user's type and
 * name. Gson decodes the reply as a JSON array of TeachPlan, and empty reply text gives null.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.TeachPlan;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;

public class TeachPlanManager extends AbstractWebLoadManager<List<TeachPlan>> {

    /**
     * The caller's map is changed in place, and userType and personName overwrite any values
     * already under those keys.
     */
    public void teachPlan(Map<String, String> map) {
        JyUser info = (JyUser) EyuApplication.I.readObject("eyu.user");
        map.put("userType", info.getUsertype());
        // The name is sent wrapped in single quotes, so a name abc goes out as 'abc'.
        map.put("personName", "'" + info.getName() + "'");
        startLoad(HttpActions.TEACH_PLAN, map);
    }

    @Override
    protected List<TeachPlan> paserJSON(String jsonString) {

        List<TeachPlan> teachPlanList = null;
        if (!TextUtils.isEmpty(jsonString)) {
            Gson gson = new Gson();
            // An anonymous TypeToken subclass keeps the List element type, which a plain class
            // literal could not express.
            Type type = new TypeToken<List<TeachPlan>>() {
            }.getType();
            teachPlanList = gson.fromJson(jsonString, type);
        }
        return teachPlanList;
    }

}
