/*
 * Wraps a list response: the "desc" and "result" strings plus the homework items found under
 * data.hwGuidanceList. paserHomeWorkList fills either an instance the caller passes in or a new
 * one, building each item through NewHomeWorkItem.parserNewHomeWorkItem.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeworkList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String desc;
    private String result;
    private List<NewHomeWorkItem> homeWorkItems;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<NewHomeWorkItem> getHomeWorkItems() {
        return homeWorkItems;
    }

    public void setHomeWorkItems(List<NewHomeWorkItem> homeWorkItems) {
        this.homeWorkItems = homeWorkItems;
    }


    /**
     * The jsonObject argument must not be null, because optString is called on it directly. The
     * items list is replaced only when hwGuidanceList exists; otherwise a reused instance keeps
     * its earlier list, and a new one keeps null.
     */
    public static NewHomeworkList paserHomeWorkList(NewHomeworkList homeWorkList, JSONObject jsonObject) {
        if (homeWorkList == null) {
            homeWorkList = new NewHomeworkList();
        }
        JSONArray jsonArray;
        try {
            homeWorkList.setDesc(jsonObject.optString("desc"));
            homeWorkList.setResult(jsonObject.optString("result"));
            // "data" is read as a string and parsed again, so this works whether the data is a
            // nested object or a JSON-encoded string. A missing "data" gives "", which makes the
            // JSONObject constructor throw.
            JSONObject jsonObject1 = new JSONObject(jsonObject.optString("data"));
            jsonArray = jsonObject1.optJSONArray("hwGuidanceList");
            List<NewHomeWorkItem> newHomeWorkItemList = new ArrayList<NewHomeWorkItem>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    NewHomeWorkItem newHomeWorkItem = NewHomeWorkItem.parserNewHomeWorkItem(jsonArray.optJSONObject(i));
                    newHomeWorkItemList.add(newHomeWorkItem);
                }
                homeWorkList.setHomeWorkItems(newHomeWorkItemList);
                return homeWorkList;
            } else {
                return homeWorkList;
            }
        } catch (JSONException e) {
            // After a failure, desc and result are already set and the partly filled object is
            // still returned.
            e.printStackTrace();
        }
        return homeWorkList;
    }
}
