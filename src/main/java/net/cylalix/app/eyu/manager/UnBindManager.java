/*
 * Posts an unbind request with the account and password from preferences and the cached user's
 * session id. Gson maps the reply onto BaseResponse, and empty reply text returns null.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

public class UnBindManager extends AbstractWebLoadManager<BaseResponse> {

    public void unBind() {
        // The cached user must exist, because its session id is read without a null check.
        JyUser info = (JyUser) EyuApplication.I.readObject("eyu.user");
        Map<String, String> p = new HashMap<String, String>();
        p.put("username", EyuPreference.I().getAccount());
        p.put("password", EyuPreference.I().getPwd());
        p.put("usessionid", info.getUsessionid());
        startLoad(HttpActions.UNBINDPHONE, p);
    }

    @Override
    protected BaseResponse paserJSON(String jsonString) {
        BaseResponse baseResponse = null;
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        Gson gson = new Gson();
        // Gson throws a JsonSyntaxException on malformed text, and nothing here catches it.
        baseResponse = gson.fromJson(jsonString, BaseResponse.class);
        return baseResponse;
    }
}
