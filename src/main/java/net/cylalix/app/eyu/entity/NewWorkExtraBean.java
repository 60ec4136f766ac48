/*
 * Describes one file resource attached to homework or guidance: its names, extension, path, size,
 * uploader, URL, ids and picture dimensions. parserNewWorkExtraBean copies same-named JSON keys
 * into the fields, and parserList applies it to each element of an array. NewHomeWorkItem uses it
 * for its "fileResources" key, and so does NewWorkGuidanceBean.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewWorkExtraBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String resourceId;
    private String resourceNewName;
    private String resourceOldName;
    private String resourceExt;
    private String resourcePath;
    /**
     * Read with optLong, so the size is 0 when the key is absent or not numeric. A 0 does not tell
     * an empty file apart from a missing value.
     */
    private long resourceSize;
    private String resourceUserId;
    private String resourceUserName;
    private String fileUrl;
    /**
     * The JSON key is spelled "creatTime", unlike the "createTime" key that NewHomeWorkItem reads.
     */
    private String creatTime;
    private String yId1280;
    private String yId130;
    private String yunId;
    private String hwIdAnsId;

    /**
     * picWidth and picHeight are both 0 when their keys are absent, so any ratio taken from them,
     * such as width divided by height, needs a zero check.
     */
    private int picWidth;
    private int picHeight;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceNewName() {
        return resourceNewName;
    }

    public void setResourceNewName(String resourceNewName) {
        this.resourceNewName = resourceNewName;
    }

    public String getResourceOldName() {
        return resourceOldName;
    }

    public void setResourceOldName(String resourceOldName) {
        this.resourceOldName = resourceOldName;
    }

    public String getResourceExt() {
        return resourceExt;
    }

    public void setResourceExt(String resourceExt) {
        this.resourceExt = resourceExt;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public long getResourceSize() {
        return resourceSize;
    }

    public void setResourceSize(long resourceSize) {
        this.resourceSize = resourceSize;
    }

    public String getResourceUserId() {
        return resourceUserId;
    }

    public void setResourceUserId(String resourceUserId) {
        this.resourceUserId = resourceUserId;
    }

    public String getResourceUserName() {
        return resourceUserName;
    }

    public void setResourceUserName(String resourceUserName) {
        this.resourceUserName = resourceUserName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public String getyId1280() {
        return yId1280;
    }

    public void setyId1280(String yId1280) {
        this.yId1280 = yId1280;
    }

    public String getyId130() {
        return yId130;
    }

    public void setyId130(String yId130) {
        this.yId130 = yId130;
    }

    public String getYunId() {
        return yunId;
    }

    public void setYunId(String yunId) {
        this.yunId = yunId;
    }

    public String getHwIdAnsId() {
        return hwIdAnsId;
    }

    public void setHwIdAnsId(String hwIdAnsId) {
        this.hwIdAnsId = hwIdAnsId;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }


    /**
     * A null argument still yields a non-null bean, with null strings and zero numbers. Each
     * setter below reads the JSON key spelled exactly like the field, so renaming a field means
     * changing its key string here too.
     */
    public static NewWorkExtraBean parserNewWorkExtraBean(JSONObject jsonObject) {
        NewWorkExtraBean newWorkExtraBean = new NewWorkExtraBean();
        if (jsonObject != null) {
            newWorkExtraBean.setResourceId(jsonObject.optString("resourceId"));
            newWorkExtraBean.setResourceNewName(jsonObject.optString("resourceNewName"));
            newWorkExtraBean.setResourceOldName(jsonObject.optString("resourceOldName"));
            newWorkExtraBean.setResourceExt(jsonObject.optString("resourceExt"));
            newWorkExtraBean.setResourcePath(jsonObject.optString("resourcePath"));

            // optLong handles values too large for an int, which optInt would not.
            newWorkExtraBean.setResourceSize(jsonObject.optLong("resourceSize"));
            newWorkExtraBean.setResourceUserId(jsonObject.optString("resourceUserId"));
            newWorkExtraBean.setResourceUserName(jsonObject.optString("resourceUserName"));
            newWorkExtraBean.setFileUrl(jsonObject.optString("fileUrl"));
            newWorkExtraBean.setCreatTime(jsonObject.optString("creatTime"));
            newWorkExtraBean.setyId1280(jsonObject.optString("yId1280"));
            newWorkExtraBean.setyId130(jsonObject.optString("yId130"));
            newWorkExtraBean.setYunId(jsonObject.optString("yunId"));
            newWorkExtraBean.setHwIdAnsId(jsonObject.optString("hwIdAnsId"));
            newWorkExtraBean.setPicWidth(jsonObject.optInt("picWidth"));
            newWorkExtraBean.setPicHeight(jsonObject.optInt("picHeight"));
        }
        return newWorkExtraBean;
    }

    /**
     * Returns an empty list for a null array, and one bean per index otherwise. A non-object
     * element reaches parserNewWorkExtraBean as null and becomes a blank bean, so three elements
     * with one string among them give three beans, one of them blank.
     */
    public static List<NewWorkExtraBean> parserList(JSONArray jsonArray) {
        List<NewWorkExtraBean> list = new ArrayList<NewWorkExtraBean>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                NewWorkExtraBean newWorkExtraBean = parserNewWorkExtraBean(jsonArray.optJSONObject(i));
                list.add(newWorkExtraBean);
            }
            return list;
        } else {
            return list;
        }

    }


}
