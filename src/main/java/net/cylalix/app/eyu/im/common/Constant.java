/*
 * Collects the IM layer's shared constants as nested classes and interface fields. These include
 * server and push endpoints re-exported from HttpActions, and numeric codes for groups, message
 * states, message types and chat categories. The rest are package type bytes, broadcast action
 * strings, return codes and request keys. Nothing here runs logic, and several tables reuse the
 * same numbers, so a value only means something alongside the class it came from. Fields declared
 * directly in the interface are implicitly public static final, and the nested classes are
 * implicitly static members.
 */
package net.cylalix.app.eyu.im.common;

import net.cylalix.app.eyu.utils.HttpActions;

/**
 * @ClassName:Constant.java
 * @Description:IM 框架常量集合
 *
 */
public interface Constant {
	
	/**
	 * IM服务器主机地址
	 */
    public class Host {
		/**
		 * service host
		 */
		public static final String HOST_SERVER = HttpActions.HOST_SERVER;

		/**
		 * push host
		 */
		public static final String HOST_PUSH = HttpActions.HOST_PUSH;

		/**
		 * service host port
		 */
		public static final int PORT_SERVER = HttpActions.PORT_SERVER;

		/**
		 * push host port
		 */
		public static final int PORT_PUSH = HttpActions.PORT_PUSH;

    }
    
    /**
     * 分组状态.
     */
    public class GroupState {
    	/**
    	 * Kept as the Strings "0", "1" and "2" rather than ints, so matching uses String.equals on
    	 * these exact values; "00" or " 0" would not match RANDT.
    	 */
    	public static final String RANDT = "0";
    	public static final String RNOT = "1";
    	public static final String NORT = "2";
	}
    
    /**
     * 在线群聊请求接口类型常量定义
     */
    public class Group{
    	/**
    	 * Request codes run 1 through 11 with no gap and no repeat, one per group operation; 0 is
    	 * not used by this table.
    	 */
    	public static final int GROUP_LIST = 1;    	// 群列表
    	public static final int JOIN_GROUP = 2;   		// 加群操作
    	public static final int EXIT_GROUP = 3;   		// 退群操作
    	public static final int CHANGE_GROUP_NAME = 4;   		// 修改部落名
    	public static final int SEARCH_GROUP = 5;   		// 搜索部落
    	public static final int DELETE_GROUP = 6;   		// 解散部落
    	public static final int UPDATE_GROUP_PHOTO= 7;//更改群头像
    	public static final int GROUP_STATE = 8;//判断是否有权限修改部落属性
    	public static final int GROUP_LIST_OPEN = 9;  //公开群
    	public static final int GROUP_OFTEN = 10;  //常用群
    	public static final int GROUP_INFO = 11;  //群信息
    }
    
    /**
     * 消息状态
     */
    public class MsgState{
    	/**
    	 * Send progress runs 0 to 3; STATUS_UNTRY (3) is separate from STATUS_ERROR (2), so a
    	 * message marked for another attempt can be told apart from one that simply failed.
    	 */
    	public static final int STATUS_ING = 0;
    	public static final int STATUS_OK = 1;
    	public static final int STATUS_ERROR = 2;
    	public static final int STATUS_UNTRY = 3;   //再次尝试发送标记
    }
    
    /**
     * 聊天消息类型<br>
     * 事件通知消息<br>
     * 需要事先做处理
     */
    public class MsgType{

    	/**会话类型*/
    	public static final int CHAT_TEXT = 0;
    	/**
    	 * Chat content kinds take 0 to 4 consecutively with CHAT_TEXT; the notification kinds
    	 * below use values between 5 and 120, and CHAT_TIP and SYSINFO sit at 254 and 255.
    	 */
    	public static final int CHAT_AUDIO = 1;
    	public static final int CHAT_IMG = 2;
    	public static final int CHAT_MAP = 3;
    	public static final int CHAT_FILE = 4;
    	/**
    	 * Held as int: 254 and 255 exceed Byte.MAX_VALUE (127), so narrowing either to a byte
    	 * would give -2 and -1.
    	 */
    	public static final int CHAT_TIP = 254;

        /**互动课堂消息头*/
        public static final int INTERACTIVE_CLASS = 38;
        /**
         * Values in this class are not in numeric order (15 follows 38 here), so a new type has to
         * be checked against the whole class to avoid reusing a number.
         */
        public static final int WEIBO_NEW = 15;
        /**校园公告*/
        public static final int SCHOOL_NOTIFI = 19;
    	/**系统通知*/
    	public static final int SYSTEM_NOTIFI= 20;
    	/**活动通知*/
    	public static final int ACTIVITY_NOTIFI = 21;
    	/**评论通知*/
    	public static final int REPLY_NOTIFI = 22;
		/**最新最热*/
		public static final int EXCITING_ACTIVITY = 23;

        /**说说和公告*/
        public static final int NOTI_CENTER = 16;
        /**家校本*/
        public static final int TEACH = 11;
        /**微课堂*/
        public static final int CLASSROOM = 10;
    	/**家校本助手*/
    	public static final int TEACH_T = 12;
    	/**老版本家校本*/
    	public static final int OLD_TEACH = 110;
    	/**老版本家校本助手*/
    	public static final int OLD_TEACH_T = 120;
    	/**视频直播*/
		public static final int SUBNUMBER = 24;

        /**直播助手*/
		public static final int SUBNUMBER_T = 25;
    	/**成绩通知*/
    	public static final int SCORE_NOTIFI= 9;
    	/**作业通知*/
    	public static final int WORK_NOTIFI = 7;
    	/**班级通知*/
    	public static final int CLASS_NOTIFI = 8;
    	/**文章消息*/
    	public static final int ARTICLE = 17;
    	/**硬件提示消息*/
    	public static final int BUITY = 26;
    	/**机顶盒提示消息*/
    	public static final int BUITY_T = 27;
    	/**上传文件消息*/
    	public static final int UPFILE = 18;
    	/**
    	 * FRIEND_REQUEST (5) and GROUP_REQUEST (6) share numbers with constants in other tables,
    	 * for example PackageType.MSGGROUP is also 5, so a bare int only has meaning together with
    	 * the field it is compared to.
    	 */
    	public static final int FRIEND_REQUEST = 5;
    	public static final int GROUP_REQUEST = 6;
    	public static final int SYSINFO= 255;
    	/**作业消息类型*/
    	public static final int WORKMSG= 91;
    	/**档案提示类型*/
    	public static final int ARCHIVES_DOT = 33;
    }
    
    /**
     * 聊天类别   0.单聊 (个人聊天)    <br>
     * 1.群聊 （创建群聊增加成员）      <br>
     * 2.多人聊天(多个人自由创建聊天组)<br>
     * 
     * 
     */
    public class MsgLb{
    	/**
    	 * Chat category 0, 1 or 2; these are separate values from MsgType even though both tables
    	 * start at 0.
    	 */
    	public static final int SINGLE = 0;
    	public static final int GROUP = 1;
    	public static final int MUTI = 2;
    }
    
    /**
     * 消息邮递类型
     */
    public class MsgWay{
    	/**
    	 * Declared without final, so RECEIVE and SEND are mutable static ints, not compile-time
    	 * constants: they cannot be case labels in a switch, and any code can reassign them.
    	 */
    	public static   int RECEIVE = 1;
    	public static   int SEND = 2;
    }
    /**
     * im后台操作对应动作类型
     */
    public class Net{
    	/**
    	 * SUCCESS is 1 and ERROR is 0, the reverse of USERLOGIN_SUCCESS (0) and USERLOGIN_FAILED
    	 * (1) further down, so results from the two tables are not interchangeable.
    	 */
    	public static final int ERROR = 0;
    	public static final int SUCCESS = 1;
    }
    
    /**
     * 通知消息本地广播<br>
     * 发送消息--成功标记
     * 发送消息--失败标记
     * 接受回复消息标记--服务端发您回复
     * 接受回复标记--服务端发您了朋友圈
     * 
     */
    public class BroadCast{
    	/** 包名标记 */
    	private static final String KEY = "net.cylalix.app.eyu.broadcast";
 
    	/** 消息推送广播. */
    	public static final String MSG_PUSH=KEY+".MsgPush"; 
    	/** 消息发送广播. */
    	public static final String MSG_SEND=KEY+".MsgSend"; 
    	/** 群组更新广播. */
    	public static final String GROUP=KEY+".Group"; 
    	/** 消息档案盒更新广播. */
    	public static final String ARCHIVES=KEY+".archives"; 
    	/** 好友更新广播. */
    	public static final String FRIENDS=KEY+".Friends"; 
    	/** 退出广播. */
    	public static final String EXIT=KEY+".exit"; 
    	/** 登录广播. */
    	public static final String LOGIN=KEY+".Login"; 
    	/** 注册广播. */
    	public static final String REGIST=KEY+".Regist"; 
    	/** 喜欢好友广播. */
    	public static final String LIKE_FRIENDS=KEY+".LikeFriends";
    	/** 用户信息回调. */
    	public static final String USERINFO=KEY+".UserInfo";
    	/** 搜索列表回调. */
    	public static final String SEARCH_LIST=KEY+".SearchList";
    	
    	/**
    	 * These actions use the "net.cylalix.app.eyu.im" prefix, not KEY. A receiver must register
    	 * each string exactly as written here.
    	 */
    	public static final String ACTION_CONNECTION_SUCCESS=
                "net.cylalix.app.eyu.im.CONNECTION_SUCCESS";
		/**
		 * Each connection lifecycle action is a full literal; Android matches intent actions by
		 * exact string, so a receiver whose filter differs by one character receives nothing.
		 */
		public static final String ACTION_CONNECTION_FAILED=
				"net.cylalix.app.eyu.im.CONNECTION_FAILED";
		public static final String ACTION_CONNECTION_OPEN=
				"net.cylalix.app.eyu.im.CONNECTION_OPEN";
		public static final String ACTION_CONNECTION_CLOSED=
				"net.cylalix.app.eyu.im.CONNECTION_CLOSED";
		public static final String ACTION_UNCAUGHT_EXCEPTION=
				"net.cylalix.app.eyu.im.UNCAUGHT_EXCEPTION";
		public static final String ACTION_MESSAGE_RECEIVED=
				"net.cylalix.app.eyu.im.MESSAGE_RECEIVED";
		public static final String ACTION_REPLY_RECEIVED=
				"net.cylalix.app.eyu.im.REPLY_RECEIVED";
		public static final String ACTION_SENT_SUCCESS=
				"net.cylalix.app.eyu.im.SENT_SUCCESS";
		public static final String ACTION_SENT_FAILED=
				"net.cylalix.app.eyu.im.SENT_FAILED";

		/**
		 * Uses the shorter "net.cylalix.app.eyu" prefix, matching neither KEY nor the
		 * "net.cylalix.app.eyu.im" actions above.
		 */
		public static final String ACTION_SUBCRIBE =
				"net.cylalix.app.eyu.subcribe";
    }
    
    /**
     * STATUS_OK is 0 and STATUS_CLOSED is 1, also without final, so they behave as mutable static
     * fields rather than constants.
     */
    public class SessionStatus {
    	public static int STATUS_OK = 0;
    	public static int STATUS_CLOSED = 1;
    }
    
    /**
     * im 请求返回码
     */
    public class ReturnCode {
    	/**
		 * 私聊对方已注销
		 */
    	public static String CODE_404 = "404";
    	
    	/**
		 * 非群用户发送聊天请求
		 */
    	public static String CODE_403 = "403";
    	
    	/**
		 * userId为空
		 */
    	public static String CODE_405 = "405";
    	
    	/**
		 * 发送成功
		 */
    	public static String CODE_200 = "200";
    	
    	/**
		 * 通知类型返回码不一样，排除出来
		 */
    	public static String CODE_206 = "206";
    	
    	/**
		 * 服务端发送不可达错误码
		 */
    	public static String CODE_500 = "500";
    }
    
    
    /**
     * Wire type codes held as bytes; HEARTBEAT uses 127, which is Byte.MAX_VALUE, so no byte code
     * can sit above it. WORKMSG and WORKMSGLIST at the end are int, not byte, and need an explicit
     * (byte) cast wherever a byte is required; 91 and 92 fit in that range.
     */
    public class PackageType{
    	/**注册接口*/
        public static final byte REG = 1;
        /**登录接口*/
        public static final byte LOGIN = 2;
        /**获取用户信息*/
        public static final byte USERINFO = 3;
        /**用户发送聊天*/
        public static final byte USERMSG = 4;
        /**群发通知*/
        public static final byte MSGGROUP = 5;
        /**推送相应（任务）*/
        public static final byte RESPONSE = 6;
        /**设置用户推送方式*/
        public static final byte PUSHSETUP = 7;
        /**喜欢的信息*/
        public static final byte LIKEFRIENDS = 8;
        /**获取位置信息*/
        public static final byte GPSSET = 9;
        /**获取通讯录*/
        public static final byte TELLIST = 10;
        /**获取群发信息的相应（成功或者失败）*/
        public static final byte MSGGROUPRESP = 11;
        /**用户的微博操作*/
        public static final byte WEIBOACTION = 12;
        /**重发微博*/
        public static final byte WEIBOLISTRESP = 13;
        /**重发消息（推送通知）*/
        public static final byte USERMSGLIST = 14;
        
        /**
         * Codes 15 to 19 continue the 1 to 14 run without a gap; ALERTMSG then jumps to 99, and
         * OFFLINE, LOGOUT and HEARTBEAT take 125 to 127.
         */
        public static final byte REPLYMSG = 15;
        public static final byte SYSMSG = 16;
        public static final byte REPLYMSGLIST = 17;
        public static final byte SYSMSGLIST = 18;
        public static final byte RESPONSELIST = 19;
        /**重发消息（通知类）*/
        public static final byte ALERTMSG = 99;
        /**离线*/
        public static final byte OFFLINE = 125;
        /**注销*/
        public static final byte LOGOUT = 126;
        /**心跳频率*/
        public static final byte HEARTBEAT = 127;
        
        /**作业提示类型*/
        public static final int WORKMSG= 91;
        
        /**作业提示类型*/
        public static final int WORKMSGLIST= 92;
    }
    
    /**
     * OFFLINE_ALL is 0, a different value from PackageType.OFFLINE (125).
     */
    public class Offline{
        /**离线命令*/
        public static final int OFFLINE_ALL = 0;
    }

    /**
     * Request keys as plain string literals, static but not final, so they are not compile-time
     * constants and can be reassigned.
     */
    public class RequestKey {

        public static String CLIENT_CONNECT = "client_connect";
        public static String CLIENT_AUTH = "client_auth";
        public static String CLIENT_HEARTBEAT = "client_heartbeat";
        public static String CLIENT_LOGOUT = "client_logout";
        public static String CLIENT_STOP = "client_stop";

        public static String CLIENT_OFFLINE_MESSAGE = "client_get_offline_message";
    }
    
    /**
     * Interface fields, so implicitly public static final; the two ids differ by 2 (541324223 and
     * 541324225), which keeps them distinct from each other.
     */
    int MESSAGE_NOTIFICATIONID = 541324223;
    int MESSAGE_NOTIFICATIONID_WORK = 541324225;
    
    /**
     * 操作最大次数 超过则不处理.
     */
    public static final int ACTION_MAX_NUMBER = 99;
    
    /**
     * 获取朋友圈列表页面.
     */
    public static final int ACTION_TYPE_GETWEIBOLIST = 1;
    /**
     * 发布微博.
     */
    public static final int ACTION_TYPE_POSTWEIBO = 2;
    /**
     * 根据用户ids获取某一群体朋友.
     */
    public static final int ACTION_TYPE_GETFRIENDSLIST = 2;
    /**
     * 删除朋友圈
     */
    public static final int ACTION_TYPE_DELETEWEIBO = 3;
    /**
     * 添加好友（加关注）.
     */
    public static final int ACTION_TYPE_ADDFRIENDS = 3;
    /**
     * 删除关注
     */
    public static final int ACTION_TYPE_DELFRIENDS = 4;
    /**
     * 根据用户ids获取某一群体朋友信息.
     */
    public static final int ACTION_TYPE_GETFRIENDSINFO = 1;
    /**
     * 回复微博.
     */
    public static final int ACTION_TYPE_COMMENTWEIBO = 4;
    /**
     * 删除微博评论.
     */
    public static final int ACTION_TYPE_DELETECOMMENT= 5;
    /**
     * 修改个人信息.
     */
    public static final int ACTION_TYPE_CHANGEUSERINFO = 5;
    /**
     * 点赞.
     */
    public static final int ACTION_TYPE_ADDPRAISE = 7;
    
    /**
     * 修改
     * 配合http获取列表
     */
    public static final int ACTION_TYPE_SEARCHUSERINFO = 7;
    /**
     * msg
     * 查询好友
     */
    public static final int ACTION_TYPE_QUERYRELATELIST = 10;
    /**
     * 转发
     */
    public static final int ACTION_TYPE_ADDTURN = 8;
    /**
     * 删除赞
     */
    public static final int ACTION_TYPE_DELPRAISE = 9;
    /**
     * 搜索用户
     */
    public static final int ACTION_TYPE_SEARCHUSERLIST = 6;
    /**
     * 按类型获取某一朋友圈消息
     */
    public static final int ACTION_TYPE_QUERYWEIBOLISTBYTYPE = 6;
    /**
     *根据ID查询朋友圈
     */
    public static final int ACTION_TYPE_QUERYWEIBO = 11;
    /**
     *根据IDs查询满足条件的朋友圈列表
     */
    public static final int ACTION_TYPE_QUERYWEIBOLISTBYID = 12;
    /**
     *定位
     */
    public static final int ACTION_TYPE_GPSLIKE = 2;
    /**
     *缺省喜欢好友
     */
    public static final int ACTION_TYPE_DEFAULLIKE = 1;
    /**
     * 关联信息
     */
    public static final int ACTION_TYPE_WEIBORELATE = 14;

    /**
     * Plain string key "contact_key"; as an interface field it is a compile-time constant and is
     * inlined into code that reads it, so changing it means recompiling that code.
     */
    public static final String Contacts_KEY = "contact_key";
    /**
     * 登陆失败
     */
    public static final int USERLOGIN_FAILED = 1;
    /**
     * 登陆失败与，不需要更新token
     */
    public static final int USERLOGIN_NETFAILED = 2;
    /**
     * 登陆成功
     */
    public static final int USERLOGIN_SUCCESS = 0;

    /**
     * 登陆返回：登陆失败信息码
     */
    public static final String user_pass_error = "1";

    /**
     * 登陆返回：服务器出错
     */
    public static final String server_inner_error = "2";

    /**
     * 登陆返回：登陆成功信息码
     */
    public static final String user_pass_success = "0";
    /**
     * 发送消息
     */
    public static final int sendmessage = 1;
    /**
     * 添加参与人
     */
    public static final int appendpart = 3;
    /**
     * 创建群
     */
    public static final int creategroup = 4;
}
