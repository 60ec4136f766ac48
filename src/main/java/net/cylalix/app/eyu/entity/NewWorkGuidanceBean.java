/*
 * Holds one guidance record: its chapter, content, ids, push target, teacher, attached files,
 * student list and per-user answers. The static parserNewWorkExtraBean (named like the
 * NewWorkExtraBean parser) reads scalars with optString and optInt. It hands nested arrays to
 * other parsers: "joinList" to NewWorkGuidanceJoinBean.parserList, "fileResources" to
 * NewWorkExtraBean.parserList, "studentList" to NewWorkGuidanceStudentBean.parserList and
 * "answerListByUser" to NewWorkGuidanceUserAnswerBean.parserList. answerList and answerList2 are
 * not read from JSON; the parser starts each one as a separate empty list.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewWorkGuidanceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 1:文字 2：图片 3：音频 4：视频
     */
    public static final String ANSWER_TEXT = "1";
    /**
     * Like ANSWER_TEXT, these are String codes for answerType, so comparisons have to use equals.
     */
    public static final String ANSWER_PIC = "2";
    public static final String ANSWER_AUDIO = "3";
    public static final String ANSWER_VIDEO = "4";


    private String chapterId;
    private String chapterName;
    private String content;
    private String guidanceId;
    private String id;
    /**
     * Typed as List<String> even though it is filled by NewWorkGuidanceJoinBean.parserList. That
     * method's return type has to stay compatible with this field for the parser to compile.
     */
    private List<String> joinList;
    private String needAnswer;
    /**
     * 1：文字 2：图片 3：音频 4：视频
     */
    private String answerType;
    /**
     * partInNum and studentNum are 0 when their keys are absent or not numeric.
     */
    private int partInNum;
    private String pushDate;
    private String pushObjectId;
    private String pushObjectName;
    /**
     * Filled from the "fileResources" key, not a "resourceList" key. A missing array gives an
     * empty list.
     */
    private List<NewWorkExtraBean> resourceList;
    private List<NewWorkGuidanceStudentBean> studentList;
    private int studentNum;
    private String subject;
    private String teacherId;
    private String teacherName;
    /**
     * No JSON key feeds answerList or answerList2. The parser sets each to its own new ArrayList,
     * so code can add to them without a null check and without one list affecting the other.
     */
    private List<String> answerList;
    private List<String> answerList2;
    /**
     * Filled from "answerListByUser". Users whose answer array is missing or empty are dropped, so
     * this can be shorter than the JSON array.
     */
    private List<NewWorkGuidanceUserAnswerBean> userAnswerList;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGuidanceId() {
        return guidanceId;
    }

    public void setGuidanceId(String guidanceId) {
        this.guidanceId = guidanceId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getJoinList() {
        return joinList;
    }

    public void setJoinList(List<String> joinList) {
        this.joinList = joinList;
    }

    public String getNeedAnswer() {
        return needAnswer;
    }

    public void setNeedAnswer(String needAnswer) {
        this.needAnswer = needAnswer;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public int getPartInNum() {
        return partInNum;
    }

    public void setPartInNum(int partInNum) {
        this.partInNum = partInNum;
    }

    public String getPushDate() {
        return pushDate;
    }

    public void setPushDate(String pushDate) {
        this.pushDate = pushDate;
    }

    public String getPushObjectId() {
        return pushObjectId;
    }

    public void setPushObjectId(String pushObjectId) {
        this.pushObjectId = pushObjectId;
    }

    public String getPushObjectName() {
        return pushObjectName;
    }

    public void setPushObjectName(String pushObjectName) {
        this.pushObjectName = pushObjectName;
    }

    public List<NewWorkExtraBean> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<NewWorkExtraBean> resourceList) {
        this.resourceList = resourceList;
    }

    public List<NewWorkGuidanceStudentBean> getStudentList() {
        return studentList;
    }

    public void setStudentList(List<NewWorkGuidanceStudentBean> studentList) {
        this.studentList = studentList;
    }

    public int getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(int studentNum) {
        this.studentNum = studentNum;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public List<String> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<String> answerList) {
        this.answerList = answerList;
    }

    public List<String> getAnswerList2() {
        return answerList2;
    }

    public void setAnswerList2(List<String> answerList2) {
        this.answerList2 = answerList2;
    }

    public List<NewWorkGuidanceUserAnswerBean> getUserAnswerList() {
        return userAnswerList;
    }

    public void setUserAnswerList(List<NewWorkGuidanceUserAnswerBean> userAnswerList) {
        this.userAnswerList = userAnswerList;
    }

    /**
     * For a null argument the bean is returned with every field null or 0, including all six
     * lists, so callers that skip the null case get null lists. When the argument is non-null,
     * every list field ends up non-null, given the parsers shown for the files and user answers.
     */
    public static NewWorkGuidanceBean parserNewWorkExtraBean(JSONObject jsonObject) {
        NewWorkGuidanceBean newWorkExtraBean = new NewWorkGuidanceBean();
        if (jsonObject != null) {
            newWorkExtraBean.setChapterId(jsonObject.optString("chapterId"));
            newWorkExtraBean.setChapterName(jsonObject.optString("chapterName"));
            newWorkExtraBean.setContent(jsonObject.optString("content"));
            newWorkExtraBean.setGuidanceId(jsonObject.optString("guidanceId"));
            newWorkExtraBean.setId(jsonObject.optString("id"));

            // The joinList key is passed straight through; how a missing array is handled is up to
            // NewWorkGuidanceJoinBean.parserList.
            newWorkExtraBean.setJoinList(NewWorkGuidanceJoinBean.parserList(jsonObject.optJSONArray("joinList")));
            newWorkExtraBean.setNeedAnswer(jsonObject.optString("needAnswer"));
            newWorkExtraBean.setAnswerType(jsonObject.optString("answerType"));
            newWorkExtraBean.setPartInNum(jsonObject.optInt("partInNum"));

            newWorkExtraBean.setPushDate(jsonObject.optString("pushDate"));
            newWorkExtraBean.setPushObjectId(jsonObject.optString("pushObjectId"));
            newWorkExtraBean.setPushObjectName(jsonObject.optString("pushObjectName"));
            // NewWorkExtraBean.parserList maps a missing "fileResources" key to an empty list. A
            // non-object element becomes a blank resource rather than being skipped.
            newWorkExtraBean.setResourceList(NewWorkExtraBean.parserList(jsonObject.optJSONArray("fileResources")));

            newWorkExtraBean.setStudentList(NewWorkGuidanceStudentBean.parserList(jsonObject.optJSONArray("studentList")));

            newWorkExtraBean.setStudentNum(jsonObject.optInt("studentNum"));
            newWorkExtraBean.setSubject(jsonObject.optString("subject"));
            newWorkExtraBean.setTeacherId(jsonObject.optString("teacherId"));
            newWorkExtraBean.setTeacherName(jsonObject.optString("teacherName"));
            // Fresh instances are created on every parse, so beans parsed separately never share
            // these lists.
            newWorkExtraBean.setAnswerList(new ArrayList<String>());
            newWorkExtraBean.setAnswerList2(new ArrayList<String>());
            // For example, three users of whom one has "answerList":[] produce a list of two.
            newWorkExtraBean.setUserAnswerList(NewWorkGuidanceUserAnswerBean.parserList(jsonObject.optJSONArray("answerListByUser")));
        }
        return newWorkExtraBean;
    }


}
