/*
 * Pairs a user id with that user's answers. parserBean returns null for an object whose
 * "answerList" array is missing or empty, and parserList drops those nulls, so the list keeps only
 * users with at least one answer. The answers themselves are built by
 * NewWorkGuidanceAnswerBean.parserList.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewWorkGuidanceUserAnswerBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userId;
    private List<NewWorkGuidanceAnswerBean> answerList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<NewWorkGuidanceAnswerBean> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<NewWorkGuidanceAnswerBean> answerList) {
        this.answerList = answerList;
    }

    /**
     * A null argument gives a blank non-null bean, but an object without answers gives null. For
     * example, {"userId":"u1","answerList":[]} returns null.
     */
    public static NewWorkGuidanceUserAnswerBean parserBean(JSONObject jsonObject) {
        NewWorkGuidanceUserAnswerBean bean = new NewWorkGuidanceUserAnswerBean();
        if (jsonObject != null) {
            bean.setUserId(jsonObject.optString("userId"));
            JSONArray jsonArray = jsonObject.optJSONArray("answerList");
            if (jsonArray != null && jsonArray.length() > 0) {
                bean.setAnswerList(NewWorkGuidanceAnswerBean.parserList(jsonArray));
            } else {
                bean = null;
            }
        }
        return bean;
    }

    /**
     * A non-object element reaches parserBean as null and comes back as a blank bean, which is
     * kept. An object with no answers comes back null and is skipped. So
     * [{"userId":"a","answerList":[1]}, {"userId":"b"}, 5] yields two entries: user a, then a
     * blank bean.
     */
    public static List<NewWorkGuidanceUserAnswerBean> parserList(JSONArray jsonArray) {
        List<NewWorkGuidanceUserAnswerBean> list = new ArrayList<NewWorkGuidanceUserAnswerBean>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                NewWorkGuidanceUserAnswerBean bean = parserBean(jsonArray.optJSONObject(i));
                if (bean != null) {
                    list.add(bean);
                }
            }
            return list;
        } else {
            return list;
        }
    }
}
