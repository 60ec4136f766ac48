/*
 * Builds the web addresses the app calls as static strings, each a base URL joined to an endpoint
 * path, all fixed when the class is first initialized. The bases are assembled from host and port
 * fields chosen by IS_TEST. Every literal host is passed through host(), so setting the eyu.host
 * system property redirects all of them to one machine while ports and paths stay. Static fields
 * initialize in textual order, so each base must sit above the fields that concatenate it. The
 * portal group is the exception: it starts from a per-account URL read through EyuPreference and
 * is held in non-final fields that resetPortalUrl rebuilds.
 */
package net.cylalix.app.eyu.utils;

import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;

/**
 * Holds only static members. The first use of any field runs the whole initializer, which calls
 * host() and EyuPreference, so the eyu.host property and the stored preferences must be ready by
 * then.
 */
public class HttpActions
{
    public static final boolean isJYY = true;

    /**
     * 设置：系统属性 eyu.host 把下面每个主机和 IP（单独的主机名或 URL 里的主机）都指向这台机器，端口不变；
     * 不设时地址照写。
     */
    public static String host(String address) {
        // Read on every call rather than cached. Most callers here are static initializers that
        // run once, so for them only the value present at class initialization counts; within this
        // class, resetPortalUrl is the only later call.
        String host = System.getProperty("eyu.host");
        // A missing or empty property leaves the address exactly as given, so without the property
        // the method just passes its argument through.
        if (host == null || host.length() == 0) {
            return address;
        }
        int start = address.indexOf("://");
        if (start < 0) {
            return host;
        }
        start += 3;
        int end = start;
        // Stops at the port colon or the first path slash. If neither appears, end reaches the
        // string length and nothing follows the new host.
        while (end < address.length() && address.charAt(end) != ':' && address.charAt(end) != '/') {
            end++;
        }
        return address.substring(0, start) + host + address.substring(end);
    }

    /**
     * Non-final, so it is read when each initializer below runs, in declaration order. Changing it
     * at runtime after class initialization leaves every final address already built.
     */
    public static boolean IS_TEST = false;

    public static boolean IS_DIANDI = false;

    /**
     * A bare host with no scheme or port, so an eyu.host override replaces it whole. HOST,
     * HOST_FOUR_PIC and HOST_IS_RECEIVE_PUB are built from this already-redirected value.
     */
    public static final String IP = host(IS_TEST ? "203.0.113.45"
            : "www.messenger.example");

    /**
     * Like IP, a bare host redirected whole by eyu.host. HOST_PUSH below is built the same way,
     * and neither carries a port.
     */
    public static final String HOST_SERVER = host(IS_TEST ? "203.0.113.45"
            : "www.messenger.example");

    public static final String HOST_PUSH = host(IS_TEST ? "203.0.113.45"
            : "www.messenger.example");

    /**
     * Only PORT_SERVER (20030 in test, 20022 otherwise) and PORT_FOUR_PIC (20020 in test, 21025
     * otherwise) differ between modes; the other ports have the same value in both branches.
     */
    public static final int PORT_HTTP = IS_TEST ? 20020 : 20020;

    public static final int PORT_SERVER = IS_TEST ? 20030 : 20022;

    public static final int PORT_PUSH = IS_TEST ? 20023 : 20023;

    public static final int PORT_FOUR_PIC = IS_TEST ? 20020 : 21025;

    public static final int PORT_IS_RECEIVE_PUB = IS_TEST ? 20020 : 20020;

    private static final String HOST = IS_TEST ? "http://" + IP + ":" + PORT_HTTP
            + "/" : "http://" + IP + "/";

    private static final String HOST_FOUR_PIC = IS_TEST ? "http://" + IP + ":"
            + PORT_FOUR_PIC + "/" : "http://" + IP + ":" + PORT_FOUR_PIC
            + "/";

    /**
     * Adds a port only in test. With the current values (20020 in test, none otherwise) it equals
     * HOST in both modes.
     */
    private static final String HOST_IS_RECEIVE_PUB = IS_TEST ? "http://" + IP
            + ":" + PORT_IS_RECEIVE_PUB + "/" : "http://" + IP + "/";

    /**
     * A full URL, so host() swaps only the host part. It keeps port 21025 (20020 in test) and the
     * trailing slash that the friendcircle/groupup paths rely on.
     */
    public static final String IP_GROW = host(IS_TEST ? "http://203.0.113.45:20020/"
            : "http://www.messenger.example:21025/");

    /**
     * In production this points at a different literal address and port than the other bases. It
     * still passes through host(), so an eyu.host override redirects the coursecenter_api
     * endpoints too, keeping port 21214.
     */
    public static final String HOST_WORK = host(IS_TEST ? "http://203.0.113.45:30018/"
            : "http://203.0.113.43:21214/");

    public static final String LOGIN = HOST
            + "edu_messenger/dataService/mockLogin.action";

    public static final String REGISTER = HOST
            + "edu_messenger/UserData/registerUser.action";

    public static final String PAI_UPLOAD = HOST
            + "edu_messenger/answer/upload.action";

    public static final String PAI_SUBMIT = HOST
            + "edu_messenger/answer/submitLessonPageAnswers.action";

    public static final String HOME_WORK_LIST = HOST
            + "edu_messenger/app/getMWorkMessageList.action";

    public static final String HOME_WORK_DETAIL_T = HOST
            + "edu_messenger/app/getWorkDataById.action";

    public static final String HOME_WORK_DETAIL = HOST
            + "edu_messenger/app/getParentWorkMessageResultData.action";

    public static final String HOME_WORK_VERIFY = HOST
            + "edu_messenger/app/verifyParentState.action";

    public static final String CLASS_NOTIF = HOST
            + "edu_messenger/classnotification/getMClassNotificationList.action";

    public static final String CLASS_NOTIF_DETAIL = HOST
            + "edu_messenger/classnotification/getNotificationResultData.action";

    public static final String CLASS_NOTIF_STD_DETAIL = HOST
            + "edu_messenger/classnotification/getMStuNotificationResultData.action";

    public static final String CLASS_NOTIF_PARENT_DETAIL = HOST
            + "edu_messenger/classnotification/getMParentNotificationResultData.action";

    public static final String REUSLT_NOTIF = HOST
            + "edu_messenger/scoremanage/getmScoreList.action";

    public static final String REUSLT_DETAIL = HOST
            + "edu_messenger/scoremanage/getMScoreResultData.action";

    public static final String REUSLT_STD_DETAIL = HOST
            + "edu_messenger/scoremanage/getStuScoreResultData.action";

    public static final String REUSLT_PT_DETAIL = HOST
            + "edu_messenger/scoremanage/getParentScoreResultData.action";

    public static final String REUSLT_NEW = HOST
            + "edu_messenger/score/getNewMScoreList.action";

    public static final String REUSLT_DETAIL_NEW = HOST
            + "edu_messenger/score/getNewMScoreResultData.action";

    public static final String REUSLT_PT_DETAIL_NEW = HOST
            + "edu_messenger/score/getNewMParentScoreResultData.action";

    public static final String CLASS_NOTIF_TEACH = HOST
            + "edu_messenger/dataService/insertMClassNotification.action";

    public static final String HOME_WORK_TEACH = HOST
            + "edu_messenger/dataService/insertMWorkMessage.action";

    public static final String TEACH_SUBJECTS = HOST
            + "edu_messenger/dataService/getSubjects.action";

    public static final String CLASS_STUDENT = HOST
            + "edu_messenger/dataService/getStudentOrParentInfo.action";

    public static final String PUBLISH_SCORE = HOST
            + "edu_messenger/scoremanage/publishscore.action";

    public static final String TEACH_PLAN = HOST
            + "edu_messenger/synClassroom/loadTeachPlanForMobile.action";

    public static final String TEACH_PLAN_XD = HOST
            + "edu_messenger/dataService/getPeriodsAndSubjects.action";

    public static final String TEACH_PLAN_XK = HOST
            + "edu_messenger/dataService/getEditions.action";

    public static final String TEACH_PLAN_VER = HOST
            + "edu_messenger/dataService/getGradeAndVolumes.action";

    public static final String TEACH_PLAN_CLASS = HOST
            + "edu_messenger/dataService/getGradeAndVolumes.action";

    public static final String TEACH_LOAD_KNOWLEDGE = HOST
            + "edu_messenger/synClassroom/loadKnowledge.action";

    public static final String TEACH_PUSH_RES = HOST
            + "edu_messenger/synClassroom/pushResource.action";

    public static final String DELETE_HOMEWORK = HOST
            + "edu_messenger/app/deleteWorkMessageRowDataById.action";

    public static final String DELETE_CLASS = HOST
            + "edu_messenger/classnotification/delNotifi.action";

    public static final String DELETE_REULST = HOST
            + "edu_messenger/scoremanage/delscore.action";

    public static final String GETORGANIZE = HOST
            + "edu_messenger/dataService/getClassMemberList.action";

    public static final String VERSIONUPDATE = HOST
            + "edu_messenger/dataService/versionUpdate.action";

    public static final String VALIDATEPWD = HOST
            + "edu_messenger/usermanage/modifyPhonePsdStep1.action";

    public static final String MODIFYPWD = HOST
            + "edu_messenger/usermanage/modifyPhonePsdStep2.action";

    public static final String CHANEGPWD = HOST
            + "edu_messenger/UserData/mobileResetpassword.action";

    public static final String UPLOADHEAD = HOST
            + "edu_messenger/usermanage/uploadHeadPic.action";

    public static final String QUERYHEAD = HOST
            + "edu_messenger/usermanage/queryUserLogoByDiandiNo.action";

    /**
     * Ends in an open query parameter: the caller appends the diandino value directly, and nothing
     * here URL-encodes it. QUERYSMALLHEADBYID below follows the same pattern.
     */
    public static final String QUERYHEADBYID = HOST
            + "edu_messenger/usermanage/queryHead.action?diandino=";

    public static final String QUERYSMALLHEADBYID = HOST
            + "edu_messenger/usermanage/queryHeadSmall.action?diandino=";

    public static final String TEACH_KIND = HOST
            + "edu_messenger/articleManage/findTypeAndIsView.action";

    public static final String TEACH_TYPE = HOST
            + "edu_messenger/articleManage/clientSpecialList.action";

    public static final String TEACH_LIST = HOST
            + "edu_messenger/articleManage/findAllArticleClient.action";

    public static final String TEACH_TOP = HOST
            + "edu_messenger/articleManage/findIsTopArticle.action";

    public static final String TEACH_DETAIL = HOST
            + "edu_messenger/articleManage/findArticleClient.action";

    public static final String TEACH_PRAISE = HOST
            + "edu_messenger/articleManage/isGood.action";

    public static final String TEACH_ADD_COMMENTS = HOST
            + "edu_messenger/articleManage/addArticleComment.action";

    public static final String TEACH_COMMENTS_LIST = HOST
            + "edu_messenger/articleManage/findArticleComment.action";

    public static final String TEACH_COLLECTION = HOST
            + "edu_messenger/articleManage/addArticleCollect.action";

    public static final String TEACH_ADDBROWER = HOST
            + "edu_messenger/articleManage/insertStatMessageByAnZhuo.action";

    public static final String TEACH_DELETE_COLLECTION = HOST
            + "edu_messenger/articleManage/cancelArticleCollect.action";

    public static final String TEACH_COLLECTION_LIST = HOST
            + "edu_messenger/articleManage/findArticleCollectByUserName.action";

    public static final String TEACH_SENDBLOG = HOST
            + "edu_messenger/articleManage/sendBlog.action";

    public static final String TEACH_KIND_T = HOST
            + "edu_messenger/teacherArticleManage/findTypeAndIsView.action";

    public static final String TEACH_TYPE_T = HOST
            + "edu_messenger/teacherArticleManage/clientSpecialList.action";

    public static final String TEACH_LIST_T = HOST
            + "edu_messenger/teacherArticleManage/findAllArticleClient.action";

    public static final String TEACH_LIST_T_NEW = HOST
            + "edu_messenger/teacherArticleManage/findAllArticleClientNewByOneSubject.action";

    public static final String TEACH_TOP_T = HOST
            + "edu_messenger/teacherArticleManage/findIsTopArticle.action";

    public static final String TEACH_TOP_T_NEW = HOST
            + "edu_messenger/teacherArticleManage/findIsTopArticleByOneSubject.action";

    public static final String TEACH_DETAIL_T = HOST
            + "edu_messenger/teacherArticleManage/findArticleClient.action";

    public static final String TEACH_DETAIL_T_NEW = HOST
            + "edu_messenger/teacherArticleManage/findArticleClientByOneSubject.action";

    public static final String TEACH_DETAIL_T_PUSH_NEW = HOST
            + "edu_messenger/articleManage/findArticleClient.action";

    public static final String TEACH_PRAISE_T = HOST
            + "edu_messenger/teacherArticleManage/isGood.action";

    public static final String TEACH_PRAISE_T_NEW = HOST
            + "edu_messenger/teacherArticleManage/isGoodByOneSubject.action";

    public static final String TEACH_ADD_COMMENTS_T = HOST
            + "edu_messenger/teacherArticleManage/addArticleComment.action";

    public static final String TEACH_ADD_COMMENTS_T_NEW = HOST
            + "edu_messenger/teacherArticleManage/addArticleCommentByOneSubject.action";

    public static final String TEACH_COMMENTS_LIST_T = HOST
            + "edu_messenger/teacherArticleManage/findArticleComment.action";

    public static final String TEACH_COMMENTS_LIST_T_NEW = HOST
            + "edu_messenger/teacherArticleManage/findArticleCommentByOneSubject.action";

    public static final String TEACH_COLLECTION_T = HOST
            + "edu_messenger/teacherArticleManage/addArticleCollect.action";
    public static final String TEACH_COLLECTION_T_NEW = HOST
            + "edu_messenger/teacherArticleManage/findArticleCollectByUserName.action";

    public static final String TEACH_DELETE_COLLECTION_T = HOST
            + "edu_messenger/teacherArticleManage/cancelArticleCollect.action";
    public static final String TEACH_COLLECTION_LIST_T = HOST
            + "edu_messenger/teacherArticleManage/findArticleCollectByUserName.action";
    public static final String TEACH_SENDBLOG_T = HOST
            + "edu_messenger/teacherArticleManage/sendBlog.action";

    public static final String TEACH_GETSUBSCRIBELIST = HOST
            + "edu_messenger/articleManage/getSubscribeList.action";
    public static final String TEACH_SUBSCRIBEARTICLE = HOST
            + "edu_messenger/articleManage/subscribeArticle.action";
    public static final String TEACH_UNSUBSCRIBEARTICLE = HOST
            + "edu_messenger/articleManage/unsubscribeArticle.action";

    public static final String TEACH_GETARTICLETYPELIST = HOST
            + "edu_messenger/articleManage/getArticleTypeList.action";

    public static final String UPLOADFILE = HOST
            + "edu_messenger/appFile/uploadFile.action";

    public static final String GETAPPFILELIST = HOST
            + "edu_messenger/appFile/getAppFileList.action";

    /**
     * Also ends with an open fezoId= parameter, which the caller completes by appending the id.
     */
    public static final String DOWNADDRESS = HOST
            + "edu_messenger/appFile/downloadFile.action?fezoId=";

    public static final String QUERYPHONEACTCODE = HOST
            + "edu_messenger/UserData/queryPhoneActCode.action";

    public static final String BINDPHONE = HOST
            + "edu_messenger/UserData/bindPhone.action";
    public static final String UNBINDPHONE = HOST
            + "edu_messenger/UserData/unbindPhone.action";
    public static final String ACCVALIDATE = HOST
            + "edu_messenger/UserData/accValidate.action";

    public static final String CHECKPHONEACTCODE = HOST
            + "edu_messenger/UserData/checkPhoneActCode.action";

    public static final String RESETPASSWORD = HOST
            + "edu_messenger/UserData/resetPassWord.action";

    public static final String SENDSUGGESTION = HOST
            + "edu_messenger/app/sendsuggestion.action";

    /**
     * Ends with a bare "?", so callers append name=value pairs with no leading separator.
     * GET_PUB_DETAIL_PARENT further down has the same shape.
     */
    public static final String ASKAQUESTION = HOST
            + "edu_messenger/questionManage/askAQuestion.action?";

    public static final String GETUSERINFOBYID = HOST
            + "edu_messenger/dataService/getUserInfoById.action";

    public static final String ADD_TEMPLATE = HOST
            + "edu_messenger/messageManage/insertMessageManage.action";

    public static final String MODIFY_TEMPLATE = HOST
            + "edu_messenger/messageManage/updateMessageManage.action";

    public static final String DELETE_TEMPLATE = HOST
            + "edu_messenger/messageManage/delMessageManage.action";

    public static final String FIND_TEMPLATE = HOST
            + "edu_messenger/messageManage/findAllMessageManage.action";

    public static final String PARENT_STATE = HOST
            + "edu_messenger/app/getParentVerifyDetail.action";

    /**
     * Uses a friendcircle path but sits on HOST, not IP_GROW, so in production it goes to the base
     * with no port rather than to port 21025. Unlike the edu_messenger paths, it has no .action
     * suffix.
     */
    public static final String ACTIVITY_CHECKIN = HOST
            + "friendcircle/userSignIn/insertUserSignIn";

    public static final String ACTIVITY_CHECKIN_DETAIL = HOST
            + "friendcircle/userSignIn/findUserSignIn";

    public static final String USER_CONTACTS = HOST
            + "edu_messenger/UserData/getUserData.action";

    public static final String APP_PARENT_SCHOOL = HOST
            + "edu_messenger/learn/insertPRes.action";

    public static final String APP_PARENT_SCHOOL_LIST = HOST
            + "edu_messenger/learn/getParentMLearnList.action";

    public static final String APP_PARENT_SCHOOL_LIST_P = HOST
            + "edu_messenger/learn/getSendPListData.action";

    /** 圈子相册 */

    public static final String ARCHIVES_ADD = IP_GROW
            + "friendcircle/groupup/add";

    /**
     * The friendcircle/groupup endpoints through ARCHIVES_ADDPRAISE, including ARCHIVES_ADD above,
     * hang off IP_GROW, so they follow its port rather than HOST's.
     */
    public static final String ARCHIVES_SHARE_LINK = IP_GROW
            + "friendcircle/groupup/addIsUrls";

    public static final String ARCHIVES_ADDSECTIONSHOW = IP_GROW
            + "friendcircle/groupup/addSectionShow";

    public static final String ARCHIVES_FINDCLASSSHOW = IP_GROW
            + "friendcircle/groupup/findClassShow";

    public static final String ARCHIVES_FINDSENDWORDLIST = IP_GROW
            + "friendcircle/groupup/findSendWordList";

    public static final String ARCHIVES_FINDGOOD = IP_GROW
            + "friendcircle/groupup/findGoodByPersonId";

    public static final String ARCHIVES_GROUPUPSHOW = IP_GROW
            + "friendcircle/groupup/groupUpShow";

    public static final String ARCHIVES_SCHOOLSHOW = IP_GROW
            + "friendcircle/groupup/schoolShow";

    public static final String ARCHIVES_ADDNEWCOMMENTS = IP_GROW
            + "friendcircle/groupup/addNewComments";

    public static final String ARCHIVES_GETPUBLISHTYPE = IP_GROW
            + "friendcircle/groupup/getPublishType";

    public static final String ARCHIVES_CHECKPRAISESUM = IP_GROW
            + "friendcircle/groupup/checkPraiseSum";

    public static final String ARCHIVES_ADDPICPRAISE = IP_GROW
            + "friendcircle/groupup/addPicPraise";

    public static final String ARCHIVES_DELGROUPUP = IP_GROW
            + "friendcircle/groupup/delGroupUp";

    public static final String ARCHIVES_NEWCOMMENT = IP_GROW
            + "friendcircle/groupup/newComment";

    public static final String ARCHIVES_DELCOMMENTS = IP_GROW
            + "friendcircle/groupup/delComment";

    public static final String ARCHIVES_DEL_ALL_COMMENT = IP_GROW
            + "friendcircle/groupup/delAllComment";

    public static final String ARCHIVES_DEL_COMMENT = IP_GROW
            + "friendcircle/groupup/delAComment";

    public static final String ARCHIVES_ARCHIVES_DETAIL = IP_GROW
            + "friendcircle/groupup/getPicById";

    public static final String ARCHIVES_SHARE = IP_GROW
            + "friendcircle/groupup/share";

    public static final String ARCHIVES_UPDATEPUBLISHTYPE = IP_GROW
            + "friendcircle/groupup/updatePublishType";

    public static final String ARCHIVES_SHAREURL = IP_GROW
            + "friendcircle/groupup/shareUrl";
    public static final String ARCHIVES_SHARETEACHERCONTENT = IP_GROW
            + "friendcircle/groupup/shareTeacherContent";
    public static final String ARCHIVES_COMMENTS = IP_GROW
            + "friendcircle/groupup/getShowComments";
    public static final String ARCHIVES_ADDPRAISE = IP_GROW
            + "friendcircle/groupup/addPraise";

    /**
     * 未读系统消息 *
     */
    public static final String COUNT_SYS_MSG = HOST
            + "edu_messenger/systemMessage/statMessageCount.action";

    /**
     * 新家校作业获得作业列表
     */
    public static final String GET_HONEWORK_LIST = HOST_WORK
            + "coursecenter_api/hwGuidance/hwGuidanceList";

    /**
     * 新家校删除作业
     */
    public static final String NEW_DELETE_HONEWORK = HOST_WORK
            + "coursecenter_api/homeWork/deleteHWById";

    /**
     * Built on HOST_WORK like its neighbours. SEND_REMIND_HOMEWORK further down is the one entry
     * in this group built on HOST instead, so it reaches the edu_messenger base.
     */
    public static final String NEW_DELETE_GUIDANCE_HONEWORK = HOST_WORK
            + "coursecenter_api/guidance/deletePublish";
    /**
     * 新家校作业添加评论
     */
    public static final String GUIDANCE_ADD_COMMENT = HOST_WORK
            + "coursecenter_api/guidance/addCommment";

    /**
     * 新家校作业删除评论
     */
    public static final String GUIDANCE_DELETE_COMMENT = HOST_WORK
            + "coursecenter_api/guidance/deleteCommment";

    /**
     * 新家校作业添加赞
     */
    public static final String GUIDANCE_ADD_PRAISE = HOST_WORK
            + "coursecenter_api/guidance/praise";

    /**
     * 新家校创建作业
     */
    public static final String NEW_CREATE_HONEWORK = HOST_WORK
            + "coursecenter_api/homeWork/createHomeWork";

    /**
     * 新家校未提交作业列表
     */

    public static final String UN_COMMIT_HOMEWORK_LIST = HOST_WORK
            + "coursecenter_api/homeWork/submitStudent";

    /**
     * 新家校作业提交情况提醒
     */
    public static final String SEND_REMIND_HOMEWORK = HOST
            + "edu_messenger/studentwork/sendwork";

    /**
     * 新家校家长确认家校通知
     */
    public static final String HOMEWORK_NOTIFICATION_CONFIRM = HOST_WORK
            + "coursecenter_api/homeWork/commitHomeWorkT4";

    /**
     * 新家校家校通知详情
     */
    public static final String NEW_HOMEWORK_DETAIL = HOST_WORK
            + "coursecenter_api/homeWork/homeWorkDetail";

    public static final String NEW_HOMEWORK_GUIDANCE_DETAIL = HOST_WORK
            + "coursecenter_api/guidance/getPushDetail";

    /**
     * 新家校添加作业赞
     */
    public static final String POST_HOMEWORK_PRAISE = HOST_WORK
            + "coursecenter_api/homeWork/praised";

    /**
     * 删除作业赞
     */

    public static final String POST_DEL_HOMEWORK_PRAISE = HOST_WORK
            + "coursecenter_api/homeWork/deletePraised";

    /**
     * 添加作业评论
     */

    public static final String POST_HOMEWORK_COMMENT = HOST_WORK
            + "coursecenter_api/homeWork/addEvaluation";

    /**
     * 删除作业评论
     */

    public static final String POST_HOMEWORK_DELETE_COMMENT = HOST_WORK
            + "coursecenter_api/homeWork/deleteEvaluation";

    /**
     * 添加指导更新留言
     */

    public static final String POST_HOMEWORK_GUIDANCE_COMMENT = HOST_WORK
            + "coursecenter_api/guidance/addAnswer";

    /**
     * 删除指导更新留言
     */
    public static final String POST_HOMEWORK_GUIDANCE_DELETE_COMMENT = HOST_WORK
            + "coursecenter_api/guidance/deleteAnswer";

    /**
     * 下载作业
     */

    public static final String HOMEWORK_DOWNLOAD = HOST_WORK
            + "coursecenter_api/homeWork/download";

    /**
     * Ends in an open resourceId= parameter; the caller appends the resource id to form a complete
     * request address.
     */
    public static final String HOMEWORK_FILE_PATH = HOST_WORK
            + "coursecenter_api/homeWork/getFilePath?resourceId=";

    /**
     * 提交作业
     */

    public static final String COMMIT_HOMEWORK = HOST_WORK
            + "coursecenter_api/homeWork/commit";

    /**
     * 提交指导更新附件提交
     */
    public static final String COMMIT_GUIDANCE_EXTRA = HOST_WORK
            + "coursecenter_api/guidance/commit";

    public static final String DELETE_ANSWER = HOST_WORK
            + "coursecenter_api/homeWork/deleteAnswer";

    public static final String UPLOAD_ATTACHMENT = HOST_WORK
            + "coursecenter_api/homeWork/uploadify";

    /*********
     * 以下移动门户接口
     */
    public final static String HOST_JYY = host(IS_TEST ? "http://test.portal.example"
            : "http://www.portal.example");

    /**
     * Non-final, and taken from stored preferences rather than IS_TEST. The key is the current
     * account followed by "_spaceUrl" (an account abc gives abc_spaceUrl), with the default portal
     * address passed as the second argument. The result still passes through host(). Because this
     * runs during class initialization, EyuPreference must already be usable and hold the right
     * account when HttpActions is first touched.
     */
    public static String PORTAL_URL = host(EyuPreference.I().getString(
            EyuPreference.I().getAccount() + "_spaceUrl",
            "http://www.portal.example"));

    /**
     * 发布通知
     */
    public static String NOTICE_PUBLISH = PORTAL_URL
            + "/index.php?r=api/classnotice/publishnotice";

    /**
     * These portal fields are computed once from PORTAL_URL as it stood at class load, so they
     * keep that account's address until resetPortalUrl runs. Each already carries a ?r= route, so
     * any extra parameters must be joined with &.
     */
    public static String NOTICE_LIST = PORTAL_URL
            + "/index.php?r=api/classnotice/getnoticelist";

    public static String NOTICE_DETAIL = PORTAL_URL
            + "/index.php?r=api/classnotice/getnoticedetail";

    public static String NOTICE_DELETE = PORTAL_URL
            + "/index.php?r=api/classnotice/delnoticebyid";

    public static String NOTICE_CONFIRM = PORTAL_URL
            + "/index.php?r=api/classnotice/confirmwork";

    /**
     * 家长获取成绩列表
     */
    public static String SCORE_LIST_P = PORTAL_URL
            + "/index.php?r=api/Score/ParentGetScoreData";

    /**
     * 家长获取成绩详情
     */
    public static String SCORE_DETAIL_P = PORTAL_URL
            + "/index.php?r=api/Score/ParentGetScoreInfo";
    /**
     * 老师获取成绩列表
     */
    public static String SCORE_LIST_T = PORTAL_URL
            + "/index.php?r=api/score/GetmPScoreList";
    /**
     * 老师获取成绩详情
     */
    public static String SCORE_DETAIL_T = PORTAL_URL
            + "/index.php?r=api/score/GetScorePResultData";

    /**
     * 家长获取用户信息
     */
    public static String USER_GET_INFO = PORTAL_URL
            + "/index.php?r=api/Version/GetInfo";
    /**
     * 家长上行用户信息
     */
    public static String USER_SET_INFO = PORTAL_URL
            + "/index.php?r=api/version/SetInfo";

    /** 特色通知、活动通知、班级通知 家长回执 **/
    public static final String SCHOOL_NOTIFI_RECEIPT = HOST
            + "edu_messenger/schoolnotification/receipt.action";

    /**
     * Built on HOST_FOUR_PIC, which includes an explicit port in both modes (21025 in production,
     * 20020 in test).
     */
    public static final String USER_LATEST_FOUR_PIC = HOST_FOUR_PIC
            + "friendcircle/groupup/findNewGroupUpShowImage";

    /**
     * Uses HOST_IS_RECEIVE_PUB, which with the current ports resolves to the same address as HOST.
     * The two GET_PUB_DETAIL fields below share that base.
     */
    public static final String IS_RECEIVE_PUB_MES = HOST_IS_RECEIVE_PUB
            + "edu_messenger/articleManage/isSendSubscribe.action";

    public static final String GET_PUB_DETAIL_TEACHER = HOST_IS_RECEIVE_PUB
            + "edu_messenger/teacherArticleManage/typeInfoAndIsSendMsg.action";

    public static final String GET_PUB_DETAIL_PARENT = HOST_IS_RECEIVE_PUB
            + "edu_messenger/articleManage/typeInfoAndIsSendMsg.action?";

    /**
     * Rebuilds PORTAL_URL and the eleven addresses derived from it, re-reading both the stored
     * space URL and the eyu.host property. It must run after the stored account or its space URL
     * changes for the new address to be used. Only these non-final fields change; any string a
     * caller copied earlier keeps the old address. A new PORTAL_URL-based field must be added both
     * to the declarations and here, or it will keep its load-time value.
     */
    public static void resetPortalUrl() {
        // Same expression as the PORTAL_URL initializer. It is assigned first because every
        // statement below concatenates the new value, and running any of them earlier would
        // rebuild the old address.
        PORTAL_URL = host(EyuPreference.I().getString(
                EyuPreference.I().getAccount() + "_spaceUrl",
                "http://www.portal.example"));

        NOTICE_PUBLISH = PORTAL_URL
                + "/index.php?r=api/classnotice/publishnotice";

        NOTICE_LIST = PORTAL_URL + "/index.php?r=api/classnotice/getnoticelist";

        NOTICE_DETAIL = PORTAL_URL
                + "/index.php?r=api/classnotice/getnoticedetail";

        NOTICE_DELETE = PORTAL_URL
                + "/index.php?r=api/classnotice/delnoticebyid";

        NOTICE_CONFIRM = PORTAL_URL
                + "/index.php?r=api/classnotice/confirmwork";

        /**
         * 家长获取成绩列表
         */
        SCORE_LIST_P = PORTAL_URL + "/index.php?r=api/Score/ParentGetScoreData";

        /**
         * 家长获取成绩详情
         */
        SCORE_DETAIL_P = PORTAL_URL
                + "/index.php?r=api/Score/ParentGetScoreInfo";
        /**
         * 老师获取成绩列表
         */
        SCORE_LIST_T = PORTAL_URL + "/index.php?r=api/score/GetmPScoreList";
        /**
         * 老师获取成绩详情
         */
        SCORE_DETAIL_T = PORTAL_URL
                + "/index.php?r=api/score/GetScorePResultData";

        /**
         * 家长获取用户信息
         */
        USER_GET_INFO = PORTAL_URL + "/index.php?r=api/Version/GetInfo";
        /**
         * 家长上行用户信息
         */
        USER_SET_INFO = PORTAL_URL + "/index.php?r=api/version/SetInfo";
    }

    /**
     * 根据作业扫描二维码拿作业的信息
     */
    public static final String GET_WORKINFO_BY_SCAN_QRCODE = host(IS_TEST ? "http://res.t.content.example/cms-unit/rest/resCodeInfo/"
            : "http://res.content-cn.example/cms-unit/rest/resCodeInfo/");

    /**
     * 上传扫描二维码拍摄图片
     */
    public static final String UPLOAD_PIC_BY_SCAN_QRCODE = host(IS_TEST ? "http://res.t.content-cn.example:30022/cms-ft/upload"
            : "http://res.content-cn.example:22022/cms-ft/upload");

    /**
     * 获取扫描二维码的听力作业信息
     */
    public static final String GET_LISTEN_BY_SCAN_QRCODE = HOST
            + "edu_messenger/answer/getResCodeInfo.action";

    /**
     * 上传二维码作业答案
     */
    public static final String UPLOAD_MY_QRCODE_ANSWER = host(IS_TEST ? "http://res.t.content.example/cms-unit/rest/submitAnswer"
            : "http://res.content-cn.example/cms-unit/rest/submitAnswer");

}
