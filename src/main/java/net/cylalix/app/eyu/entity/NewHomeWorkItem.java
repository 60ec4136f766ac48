/*
 * Holds one homework or guidance item read from a JSON object, plus the lists of attached files
 * and classes that belong to it. The static parserNewHomeWorkItem copies each scalar key with
 * optString or optInt, so a missing key becomes an empty string or 0. It passes the
 * "fileResources" array to NewWorkExtraBean.parserNewWorkExtraBean one element at a time, and the
 * "hwClasses" array to WorkClassInfoBean.parserClassInfoBean. Both private list helpers turn a
 * missing array into an empty list. NewHomeworkList.paserHomeWorkList calls the parser once for
 * each element of its "hwGuidanceList".
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewHomeWorkItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * These are String codes, so any test against a parsed string field has to use equals, not ==.
     */
    public static final String TYPE_WORK = "2";//作业
    public static final String TYPE_GUIDANCE = "1";//指导

    /**
     * These int codes match the 1 and 2 states described for hasSubmit. A JSON object without a
     * "hasSubmit" key parses to 0, which is neither of them.
     */
    public static final int NO_SUBMIT = 1;
    public static final int HAS_SUBMIT = 2;

    private String cName;
    private String cid;
    private int compeletNum;
    private String createTime;
    private String content;
    private String gid;
    private String hgid;

    /**
     * 回答状态： 1  未提交（默认）
     * 2  已提交
     */
    private int hasSubmit;//(1:未提交  2：已提交)

    /**
     * 作业类型
     */
    private String hwType;
    /**
     * 发布人员工号
     */
    private String ownerId;
    /**
     * 作业发布人名字
     */
    private String ownerName;
    /**
     * 终端
     */
    private String platformCode;

    private String planFinishTime;
    private int totalNum;
    private String fromType;

    private String subject;

    /**
     * Filled from the "fileResources" key. Parsing a non-null object always leaves a list here,
     * though it may be empty.
     */
    private List<NewWorkExtraBean> newWorkExtraBeanList;

    private String needAnswer;

    /**
     * Filled from the "hwClasses" key. Like the file list, it is an empty list rather than null
     * when the key is absent.
     */
    private List<WorkClassInfoBean> classInfoBeans;


    public String getNeedAnswer() {
        return needAnswer;
    }

    public void setNeedAnswer(String needAnswer) {
        this.needAnswer = needAnswer;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getHgid() {
        return hgid;
    }

    public void setHgid(String hgid) {
        this.hgid = hgid;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<WorkClassInfoBean> getClassInfoBeans() {
        return classInfoBeans;
    }

    public void setClassInfoBeans(List<WorkClassInfoBean> classInfoBeans) {
        this.classInfoBeans = classInfoBeans;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getCompeletNum() {
        return compeletNum;
    }

    public void setCompeletNum(int compeletNum) {
        this.compeletNum = compeletNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getHasSubmit() {
        return hasSubmit;
    }

    public void setHasSubmit(int hasSubmit) {
        this.hasSubmit = hasSubmit;
    }

    public String getHwType() {
        return hwType;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getPlanFinishTime() {
        return planFinishTime;
    }

    public void setPlanFinishTime(String planFinishTime) {
        this.planFinishTime = planFinishTime;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public List<NewWorkExtraBean> getNewWorkExtraBeanList() {
        return newWorkExtraBeanList;
    }

    public void setNewWorkExtraBeanList(List<NewWorkExtraBean> newWorkExtraBeanList) {
        this.newWorkExtraBeanList = newWorkExtraBeanList;
    }

    /**
     * 解析单个HomeWorkItem 并且不解析选项列表
     */
    public static NewHomeWorkItem parserNewHomeWorkItem(JSONObject jsonObject) {
        // The item is created before the null check, so callers never receive null. For a null
        // argument every String field stays null, every int stays 0 and both lists stay null.
        NewHomeWorkItem item = new NewHomeWorkItem();
        if (jsonObject != null) {
            // optString returns "" for an absent key, so after a real parse the string fields are
            // empty rather than null.
            item.setcName(jsonObject.optString("cName"));
            item.setCid(jsonObject.optString("cid"));
            // optInt gives 0 when the key is absent or not numeric, and converts a numeric string,
            // so "compeletNum":"3" becomes 3.
            item.setCompeletNum(jsonObject.optInt("compeletNum"));
            item.setCreateTime(jsonObject.optString("createTime"));
            item.setHasSubmit(jsonObject.optInt("hasSubmit"));

            item.setContent(jsonObject.optString("content"));
            item.setGid(jsonObject.optString("gid"));
            item.setHgid(jsonObject.optString("hgid"));
            item.setHwType(jsonObject.optString("hwType"));
            item.setOwnerId(jsonObject.optString("ownerId"));
            item.setOwnerName(jsonObject.optString("ownerName"));
            item.setPlanFinishTime(jsonObject.optString("planFinishTime"));
            item.setTotalNum(jsonObject.optInt("totalNum"));
            item.setFromType(jsonObject.optString("fromType"));
            item.setSubject(jsonObject.optString("subject"));
            item.setPlatformCode(jsonObject.optString("platformCode"));
            item.setNeedAnswer(jsonObject.optString("needAnswer"));

            // optJSONArray returns null when the key is absent or holds a non-array. The helper
            // maps that null to an empty list.
            JSONArray jsonArray = jsonObject.optJSONArray("fileResources");
            item.setNewWorkExtraBeanList(parserNewWorkExtraBeanList(jsonArray));

            JSONArray jsonArray1 = jsonObject.optJSONArray("hwClasses");
            item.setClassInfoBeans(parserClassInfoBeanList(jsonArray1));
        }
        return item;
    }

    /**
     * Produces one bean per array index. optJSONObject returns null for an element that is not an
     * object, and parserNewWorkExtraBean turns null into a blank bean, so [{...}, "x"] yields two
     * entries and the second is blank. This gives the same result as NewWorkExtraBean.parserList.
     */
    private static List<NewWorkExtraBean> parserNewWorkExtraBeanList(JSONArray jsonArray) {
        List<NewWorkExtraBean> list = new ArrayList<NewWorkExtraBean>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                NewWorkExtraBean newWorkExtraBean = NewWorkExtraBean.parserNewWorkExtraBean(jsonArray.optJSONObject(i));
                list.add(newWorkExtraBean);
            }
            return list;
        } else {
            return list;
        }

    }

    /**
     * Adds whatever WorkClassInfoBean.parserClassInfoBean returns for each index, including the
     * call made with null for a non-object element. The list length therefore equals the array
     * length.
     */
    private static List<WorkClassInfoBean> parserClassInfoBeanList(JSONArray jsonArray) {
        List<WorkClassInfoBean> list = new ArrayList<WorkClassInfoBean>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                WorkClassInfoBean newWorkExtraBean = WorkClassInfoBean.parserClassInfoBean(jsonArray.optJSONObject(i));
                list.add(newWorkExtraBean);
            }
            return list;
        } else {
            return list;
        }

    }


}
