/*
 * Loads one page of the notice list. buildParams assembles the request body under a params holder:
 * the signed-in user's id and type, the page, the page size from AbstractAutoLoadAdapter and the
 * notice type. loadNoticeList serializes that body with Gson and sends it to NOTICE_LIST, and
 * paser decodes the reply with Gson into an AppNoticeList. Both helpers are static, so other code
 * can build the same request or parse the same reply without a manager instance.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import net.cylalix.app.eyu.entity.AppNoticeList;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;

public class AppNoticeListManager extends AbstractWebLoadManager<AppNoticeList> {

    /**
     * 加载通知列表
     */
    public void loadNoticeList(String page, String noticeType) {
        AppNoticeParams noticeParams = buildParams(page, noticeType);
        Gson gson = new Gson();
        String json = gson.toJson(noticeParams);
        startLoadEntity(HttpActions.NOTICE_LIST, json);
    }

    /**
     * rows is fixed by APP_COUNT_PER_PAGE, so a caller chooses only which page, not its size; page
     * is sent exactly as given.
     */
    public static AppNoticeParams buildParams(String page, String noticeType) {
        AppNoticeParams noticeParams = new AppNoticeParams();
        AppNoticeListParam params = new AppNoticeListParam();
        params.setNoticeType(noticeType);
        params.setPage(page);
        params.setRows(AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + "");
        params.setUserId(EyuPreference.I().getPersonId());
        params.setUserType(EyuPreference.I().getUserType());
        noticeParams.setParams(params);
        return noticeParams;
    }

    @Override
    protected AppNoticeList paserJSON(String data) {
        return paser(data);
    }

    /**
     * Returns null for an empty body, and also for text Gson cannot parse, because the
     * JsonSyntaxException is only logged.
     */
    public static AppNoticeList paser(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        AppNoticeList list = null;
        try {
            Gson gson = new Gson();
            // The TypeToken names a plain non-generic class, so it gives the same result as
            // passing AppNoticeList.class.
            Type type = new TypeToken<AppNoticeList>() {
            }.getType();
            list = gson.fromJson(data, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return list;

    }

    public static class AppNoticeParams {
        private AppNoticeListParam params;

        /**
         * Package-private constructor: code outside this package gets an instance only through
         * buildParams.
         */
        AppNoticeParams() {
        }

        public AppNoticeListParam getParams() {
            return params;
        }

        public void setParams(AppNoticeListParam params) {
            this.params = params;
        }
    }

    static class AppNoticeListParam {
        private String userId;
        private String userType;
        private String page;
        private String rows;
        private String noticeType;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getNoticeType() {
            return noticeType;
        }

        public void setNoticeType(String noticeType) {
            this.noticeType = noticeType;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public String getRows() {
            return rows;
        }

        public void setRows(String rows) {
            this.rows = rows;
        }
    }
}
