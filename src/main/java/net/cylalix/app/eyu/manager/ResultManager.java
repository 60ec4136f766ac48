/*
 * Builds a request for the first page of results for the logged-in user and turns the reply text
 * into a ResultList. result() reads the cached user and picks which id to send by user type before
 * calling startLoad. paserJSON converts the reply string into a ResultList.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResultList;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;

import org.json.JSONObject;

public class ResultManager extends AbstractWebLoadManager<ResultList> {

    public void result() {
        JyUser info = (JyUser)EyuApplication.I.readObject("eyu.user");
        String usertype = info.getUsertype();
        Map<String, String> map = new HashMap<String, String>();
        // User type "0" sends the account as userId, and "2" sends the person id. Any other type
        // sends the person id and also adds ispublish=1.
        if ("0".equals(usertype)) {
            map.put("userId",info.getAccount());
        }else if ("2".equals(usertype)) {
            map.put("userId",info.getPersonid());
        }else {
            map.put("ispublish","1");
            map.put("userId",info.getPersonid());
        }
        map.put("userType", info.getUsertype());
        map.put("page", "1");
        // The page size is the adapter's shared per-page count, so the rows requested match what
        // one list page shows.
        map.put("rows", AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + "");
        startLoad(HttpActions.REUSLT_NEW, map);
    }

    @Override
    protected ResultList paserJSON(String string) {
        ResultList resultList = null;
        JSONObject jsonObject = JSONUtils.stringToJsonObject(string);
        if (jsonObject != null) {
            // Text that is not a JSON object skips parsing, and null is returned.
            resultList = ResultList.paserResultList(resultList, jsonObject);
        }
        return resultList;
    }
}
