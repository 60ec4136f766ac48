/*
 * Turns one incoming protobuf message list into locally stored chat messages and conversation-list
 * ("history") rows, then acknowledges receipt to the server. parseMsg decodes the list, skips
 * group messages when the user has turned them off, and converts each entry with parseUserMsg,
 * which writes any attached audio, image or file bytes to local storage. It queues one success
 * response per accepted entry on a background thread. It then hands the converted messages to
 * ProcessTask, which saves them and upserts history rows in a background task and afterwards posts
 * EventBus notifications and plays a tone.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.db.Subnumber;
import net.cylalix.app.eyu.db.SubnumberDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.UserMsg;
import net.cylalix.app.eyu.im.protobuf.Message.UserMsgList;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.speech.ToneManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.LocalFileControl;

public class UserMsgListTask implements Task {

    private Context context;
    /**
     * Overwritten by parseMsg with the action carried in the received list.
     */
    private int action = 14;
    private int msgType;
    /**
     * Read once in the constructor; parseUserMsg checks it to remap type 19, and when it is null
     * no remapping happens.
     */
    private JyUser jyUser;
    /**
     * Reassigned on every parseUserMsg call, so after a parseMsg loop it holds the last converted
     * message; ProcessTask copies this reference when it is constructed.
     */
    Message message;
    /**
     * Shared by all instances so that two files saved in the same millisecond still get distinct
     * names.
     */
    private static final AtomicLong fileSeq = new AtomicLong();

    public UserMsgListTask(Context context) {
        super();
        this.context = context;
        jyUser =(JyUser)EyuApplication.I.readObject("eyu.user");
    }

    @Override
    public void postMsg() {

    }

    @Override
    public NetMessageData packageMsg() {

        return null;
    }

    /**
     * Synchronized because parseUserMsg writes the shared message field and ProcessTask reads it
     * at construction, so overlapping calls would mix up which message the tone uses.
     */
    @Override
    public synchronized void parseMsg(byte[] body) {
        try {
            UserMsgList.Builder userMsgListBuilder = UserMsgList.newBuilder(UserMsgList.parseFrom(body));
            action = userMsgListBuilder.getAction();
            msgType = userMsgListBuilder.getType();
            List<UserMsg> userMsgList = userMsgListBuilder.getUserMsgList();
            // A set, so entries that Message's equals/hashCode treat as equal are saved once,
            // while a response is still queued for every accepted entry.
            HashSet<Message> msgSet = new HashSet<Message>();
            List<ResponseTask> respTask = new ArrayList<ResponseTask>();
            // An empty or missing list sends no responses and starts no save; a decoding failure
            // is only printed, so nothing is saved or acknowledged.
            if (userMsgList != null && userMsgList.size() > 0) {

                for (UserMsg msg : userMsgList) {
                    int isGroup = msg.getIsGroup();
                    if(!EyuPreference.I().getBoolean("isReceiveGroupMsgALlow", true) && isGroup==1)//群消息不接受
                    {
                        continue;
                    }

                    // Any error inside the conversion is caught there, so a message is still
                    // stored and acknowledged even if its attachment could not be written.
                    Message msgh = parseUserMsg(msg);
                    msgSet.add(msgh);

                    ResponseTask resp = new ResponseTask(context);
                    // The response reuses the incoming type and both message ids so the server can
                    // match it to the message it sent, whatever action the incoming list carried.
                    resp.setCode(1);// 成功状态是 1
                    resp.setType(msg.getType());
                    resp.setAction(4);// 响应动作是 4
                    resp.setContent("msg recive success!");
                    resp.setCmsgId(msg.getCmid());
                    resp.setMsgId(msg.getMsgid());
                    respTask.add(resp);

                }

                // 响应
                responseMsg(respTask);

                // 保存消息和历史消息
                new ProcessTask().execute(new ArrayList<Message>(msgSet));
            }

        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * The lookup arrays in these three helpers must stay sorted ascending, because
     * Arrays.binarySearch gives undefined results on unsorted input.
     */
    private boolean isChatMsg(int type){

        // Types in this set key their history row by the conversation's toId, giving one
        // conversation-list row per peer or group.
        int[] chatType = {0,1,2,17,18,254};

        return Arrays.binarySearch(chatType, type)>=0;

    }

    /**
     * These types are merged into a single history row of type 16 by ProcessTask.
     */
    private boolean isNotiCenterMsg(int type){

        int[] notiType = {7,8,9};
        return Arrays.binarySearch(notiType, type)>=0;

    }

    /**
     * Types 11 and 12 are handled by lock state: locked ones get a row per category, unlocked ones
     * update a per-role summary row and the subscription table.
     */
    private boolean isTeachMsg(int type){

        int[] notiType = {11,12};
        return Arrays.binarySearch(notiType, type)>=0;

    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check; a
     * metadata name such as "../x" resolves outside the base and is rejected.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // Adding the separator stops a sibling with a longer name matching, e.g. base
        // "/data/files" must not accept "/data/files2/a".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Runs the network post on its own thread so the caller that is parsing and saving is not
     * blocked by sending acknowledgements.
     */
    private void responseMsg(final List<ResponseTask> respTask) {

        new Thread(new Runnable() {

            @Override
            public void run() {


                ResponseListTask respListTask = new ResponseListTask(context);
                respListTask.setResponseTask(respTask);
                respListTask.postMsg();

            }
        }).start();

    }

    /**
     * Builds a received Message from one protobuf entry; besides returning it, stores it in the
     * message field, and for types 1, 2 and 4 writes the payload to disk first.
     */
    public Message parseUserMsg(UserMsg msg) {

        int type = msg.getType();
        // For this user type a type 19 message is stored as type 8, which ProcessTask then files
        // under the notification row (type 16) like types 7 and 9.
        if (type == 19 && null != jyUser
                && jyUser.getUsertype().equals("2"))
        {
            type = 8;
        }
        int isGroup = msg.getIsGroup();
        String fromId = msg.getFromID();
        String toId = msg.getToID();
        String content = "";
        String fromName = msg.getRealname();
        String userType = msg.getUsertype();
        long sendTime = msg.getSendTime();
        String metaData = msg.getMetadata();
        msg.getCmid();
        String msgId = msg.getMsgid();
        double latitude = 0, longitude = 0;
        String subType = type + "";
        String subTypeName = "";
        String subTypeImage = "";
        String toName=msg.getToRealName();
        String icon = msg.getPhoto();
        boolean isOpen = msg.getIsopen();
        boolean isLock = false;

        // Every exception in this block is only printed; content keeps whatever it held at that
        // point (empty unless set earlier), and the message is still built below.
        try {

            // A group message lacking either id is turned into an exception here so no attachment
            // is written, leaving content empty.
            if (isGroup == 1 && (toId == null || fromId == null)) {
                throw new IllegalArgumentException();
            }

            switch (type) {
                case 1:// 语音文件
                    byte[] readio = msg.getData().toByteArray();
                    LocalFileControl readioFile = LocalFileControl.getInstance(EyuApplication.I);
                    // Names are "<millis>_<sequence>.pcm", e.g. "1700000000000_5.pcm"; the stored
                    // content is this path, not the audio bytes.
                    String saveReadioPath = readioFile.getAudioPath() + File.separator
                            + System.currentTimeMillis() + "_" + fileSeq.incrementAndGet() + ".pcm";
                    readioFile.startControl(saveReadioPath);
                    readioFile.append(readio, 0, readio.length);
                    readioFile.closeControl();
                    content = saveReadioPath;
                    break;

                case 2:// 图像文件
                    byte[] img = msg.getData().toByteArray();

                    LocalFileControl imgFile = LocalFileControl.getInstance(EyuApplication.I);
                    String saveImgPath = imgFile.getIMGPath() + File.separator
                            + System.currentTimeMillis() + "_" + fileSeq.incrementAndGet() + ".jpg";
                    imgFile.startControl(saveImgPath);
                    imgFile.append(img, 0, img.length);
                    imgFile.closeControl();
                    content = saveImgPath;
                    break;

                case 3:// 位置消息
                    // Expects text like "Home[E: 120.5 , N: 30.2]": content becomes "Home", the
                    // value after "E: " is stored as latitude (120.5) and the value after " , N: "
                    // up to the last character as longitude (30.2).
                    String map = msg.getData().toStringUtf8();
                    String lbsflag = "[E: ";
                    String lbsflag2 = " , N: ";
                    int index = map.indexOf(lbsflag);
                    // Only a missing "[E: " marker is rejected up front; a missing second marker
                    // or a bad number throws inside substring or parseDouble and is caught below,
                    // after content was already set.
                    if (index == -1) {
                        throw new IllegalArgumentException();
                    }
                    int index2 = map.indexOf(lbsflag2);
                    content = map.substring(0, index);
                    latitude = Double.parseDouble(map.substring(index + lbsflag.length(), index2));
                    longitude = Double.parseDouble(map.substring(index2 + lbsflag2.length(),
                            map.length() - 1));

                    break;
                case 4:// 文件消息
                    byte[] file = msg.getData().toByteArray();

                    LocalFileControl svfile = LocalFileControl.getInstance(EyuApplication.I);
                    // The file name comes from the sender's metadata, so the resolved path is
                    // checked against the file directory before anything is written.
                    String savefilePath = svfile.getFilePath() + File.separator+msg.getMetadata();
                    if (!isInsideDir(svfile.getFilePath(), savefilePath)) {
                        throw new IllegalArgumentException();
                    }
                    svfile.startControl(savefilePath);
                    svfile.append(file, 0, file.length);
                    svfile.closeControl();
                    content = savefilePath;
                    break;
                case 11:
                case 12:
                    content = msg.getData().toStringUtf8();
                    subType = msg.getCategory();
                    subTypeName = msg.getCategoryname();
                    subTypeImage = msg.getPicurl();
                    // Any non-zero lock value marks the message locked.
                    if(msg.getLock()==0)
                        isLock = false;
                    else
                        isLock = true;
                    break;
                case 38:
                    content = msg.getData().toStringUtf8();
                    subType = msg.getCategory();
                    subTypeName = msg.getCategoryname();
                    subTypeImage = msg.getPicurl();
                    break;
                default:// 文本消息
                    content = msg.getData().toStringUtf8();
                    break;
            }
        } catch (Exception e) {// 消息流异常
            e.printStackTrace();
        }

        message = new Message();
        message.setMsgId(msgId);
        String myId;
        // For a personal message addressed to this user the sender and receiver are stored
        // swapped, so toId ends up as the peer's id and chat history rows group by peer.
        if (isGroup == 0) {// 0:个人消息;1:群组消息
            myId = EyuPreference.I().getPersonId();
            if (toId.equals(myId)) {// 转换收件人与发件人信息
            message.setFromId(toId);
            message.setFromName(toName);
            message.setToId(fromId);
            message.setToName(fromName);
            }
        } else {
            message.setFromId(fromId);
            message.setFromName(fromName);
            message.setToId(toId);
            message.setToName(toName);
        }
        message.setUserType(userType);
        message.setType(type);
        message.setIsGroup(isGroup);
        message.setFromOrTo(Constant.MsgWay.RECEIVE);
        message.setContent(content);
        message.setCreateTime(sendTime);
        message.setState(1);
        message.setReadTime(0L);
        // A message that arrives in the conversation currently open on screen is marked read
        // immediately: group messages match on the group's toId, personal ones on the sender's
        // fromId.
        final String chatId = EyuApplication.I.getChatingId();
        if(!TextUtils.isEmpty(chatId)){
            if(isGroup==1){
                if(chatId.equals(toId))
                    message.setReadTime(System.currentTimeMillis());
            }else{
                if(chatId.equals(fromId))
                    message.setReadTime(System.currentTimeMillis());
            }
        }
        message.setPhoto(icon);
        message.setIsOpen(isOpen);
        message.setLatitude(latitude);
        message.setLongitude(longitude);
        message.setSubType(subType);
        message.setSubTypeName(subTypeName);
        message.setSubTypeImage(subTypeImage);
        message.setIsLock(isLock);
        // Metadata that is not a whole number, such as the file name sent with type 4, is logged
        // and stored as 0; empty metadata leaves the field unset.
        if (!TextUtils.isEmpty(metaData)) {
            long metaDataLong = 0l;
            try {
                 metaDataLong = Long.valueOf(metaData);
            }catch (NumberFormatException e){
                Log.d("录制时间异常");
            }
            message.setMetaData(metaDataLong);
        }
        return message;
    }

    /**
     * Runs the database work off the caller's thread and reports success through onPostExecute; it
     * returns false for a null, empty or missing list, which happens when every entry was filtered
     * out.
     */
    private  class ProcessTask extends AsyncTask<List<Message>, Integer, Boolean> {

        /**
         * Taken when the task is created, so a later parseMsg call that reassigns message does not
         * change this batch's tone.
         */
        private final Message toneMessage = message;

        @Override
        protected Boolean doInBackground(List<Message>... arg0) {

            if (arg0 == null)
                return false;
            if (arg0.length == 0)
                return false;
            List<Message> msgList = arg0[0];

            if (msgList == null || msgList.size() == 0)
                return false;

            DaoSession ds = EyuApplication.I.getDaoSession();
            MessageDao md = ds.getMessageDao();

            // All raw messages are written in one transaction before any history work, so the
            // message table is updated even if the history loop fails part way.
            md.insertOrReplaceInTx(msgList);
            SubnumberDao sndao=ds.getSubnumberDao();
            sndao.queryBuilder();
            HistoryDao hd = ds.getHistoryDao();
            // Sorting by creation time ascending makes later messages update a shared history row
            // last, so each row ends up showing its newest message.
            Collections.sort(msgList,comparator);
            for (Message msg : msgList) {

                // Works on a clone so that changing the type to 16 or setting the history id does
                // not alter the objects just saved to the message table.
                Message hMsg = msg.clone();
                QueryBuilder<Message> builder = hd.queryBuilder();
                int msgType = hMsg.getType();
                String subType = hMsg.getSubType();
                String toId = hMsg.getToId();
                // Each branch chooses the key of the one history row this message should replace;
                // types that match no set fall through to one row per type.
                if (isNotiCenterMsg(msgType)) {
                    msgType = 16;
                    hMsg.setType(msgType);
                    builder.where(HistoryDao.Properties.Type.eq(msgType));
                } else if (isChatMsg(msgType)) {
                    builder.where(HistoryDao.Properties.ToId.eq(toId));
                } else if (isTeachMsg(msgType)) {

                    // A locked teaching message gets its own history row keyed by type and
                    // category, e.g. type 11 with category "3" never overwrites type 11 with
                    // category "5".
                    if(hMsg.getIsLock()) {
                        builder.where(builder.and(HistoryDao.Properties.Type.eq(msgType),
                                HistoryDao.Properties.SubType.eq(subType)));
                    }else{
                        // Unlocked teaching messages instead refresh a single summary row, type 24
                        // for parents and type 25 for teachers and educators, creating it with
                        // fixed system sender fields when absent.
                        String userType = EyuPreference.I().getUserType();
                          if (userType.equals(UserType.PARENT.toString())){
                            builder.where(HistoryDao.Properties.Type.eq(24));//更新家长微课讲堂历史记录
                               Message subMsg  = builder.unique();
                               if(subMsg ==null){
                                   subMsg = new Message();
                                   subMsg.setMsgId(MessageIdHelper.getMe().getStringId());
                                   subMsg.setContent(hMsg.getContent());
                                   subMsg.setFromOrTo(Constant.MsgWay.RECEIVE);
                                   subMsg.setType(24);
                                   subMsg.setIsGroup(0);
                                   subMsg.setFromId("888888");
                                   subMsg.setFromName("系统管理员");
                                   subMsg.setToId("888888");
                                   subMsg.setToName("订阅号");
                                   subMsg.setCreateTime(System.currentTimeMillis());
                                   subMsg.setTopTime(0l);
                                   hd.insertOrReplaceInTx(subMsg);
                               }
                               else {
                                   subMsg.setCreateTime(hMsg.getCreateTime());
                                   subMsg.setContent(hMsg.getContent());
                                   hd.update(subMsg);
                               }
                            // The subscription entry is replaced by category, carrying the latest
                            // title, name, image and time.
                            Subnumber mySb = new Subnumber();
                            mySb.setSubType(hMsg.getSubType());
                            mySb.setSubTypeName(hMsg.getSubTypeName());
                            mySb.setSubTitle(hMsg.getContent());
                            mySb.setPhoto(hMsg.getSubTypeImage());
                            mySb.setCreateTime(hMsg.getCreateTime());
                            sndao.insertOrReplace(mySb);
                        }else if(userType.equals(UserType.TEACHER.toString())||userType.equals(UserType.EDUCATOR.toString())){
                            builder.where(HistoryDao.Properties.Type.eq(25));//更新老师发现历史记录
                            Message subMsg  = builder.unique();
                            if(subMsg ==null){
                                subMsg = new Message();
                                subMsg.setMsgId(MessageIdHelper.getMe().getStringId());
                                subMsg.setContent(hMsg.getContent());
                                subMsg.setFromOrTo(Constant.MsgWay.RECEIVE);
                                subMsg.setType(25);
                                subMsg.setIsGroup(0);
                                subMsg.setFromId("888888");
                                subMsg.setFromName("系统管理员");
                                subMsg.setToId("888888");
                                subMsg.setToName("订阅号");
                                subMsg.setCreateTime(System.currentTimeMillis());
                                subMsg.setTopTime(0l);
                                hd.insertOrReplaceInTx(subMsg);
                            }
                            else {
                                subMsg.setCreateTime(hMsg.getCreateTime());
                                subMsg.setContent(hMsg.getContent());
                                hd.update(subMsg);
                            }
                            Subnumber mySb = new Subnumber();
                            mySb.setSubType(hMsg.getSubType());
                            mySb.setSubTypeName(hMsg.getSubTypeName());
                            mySb.setSubTitle(hMsg.getContent());
                            mySb.setPhoto(hMsg.getSubTypeImage());
                            mySb.setCreateTime(hMsg.getCreateTime());
                            sndao.insertOrReplace(mySb);
                        }
                    }

                }else {
                    builder.where(HistoryDao.Properties.Type.eq(msgType));
                }

                // Unlocked teaching messages were fully handled in the branch above and must not
                // also be written as their own history row.
                if(isTeachMsg(msgType) && !hMsg.getIsLock())
                    continue;

                // Returns the existing row for the chosen key or null; the row's id is then copied
                // onto the clone so the update overwrites that row rather than adding one.
                Message h = builder.unique();

                if (h == null) {
                    hd.insertOrReplaceInTx(hMsg);
                } else {
                    hMsg.setId(h.getId());
                    hd.updateInTx(hMsg);
                }
            }

            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {

            // Only a true result notifies listeners and plays the tone, so a batch that saved
            // nothing stays silent.
            if(result!=null&&result)
            {

                // Listeners tell the two events apart by the "table" value; the history event also
                // carries the broadcast action name.
                Bundle bundle = new Bundle();
                bundle.putString("operate", "insertOrReplace");
                bundle.putString("table", "message");
                EventBus.getDefault().post(bundle);

                Bundle hbundle = new Bundle();
                hbundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                hbundle.putString("operate", "update");
                hbundle.putString("table", "history");
                EventBus.getDefault().post(hbundle);

                ToneManager toneManager = ToneManager.getInstance(context);
                // toneMessage holds the last message built by parseUserMsg for this batch, so one
                // tone plays per batch rather than one per message.
                toneManager.playNotification(toneMessage,true);
            }

        }

    }

    /**
     * Orders messages oldest first; Long.compare avoids the overflow that subtracting two long
     * times and casting to int could give.
     */
    static Comparator<Message> comparator=new Comparator<Message>() {

        @Override
        public int compare(Message object, Message another) {
            long ut = object.getCreateTime();
            long at = another.getCreateTime();
            return Long.compare(ut, at);
        }
    };

}
