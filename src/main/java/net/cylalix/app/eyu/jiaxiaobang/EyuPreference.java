/*
 * Keeps the app's settings in the private SharedPreferences file "eyu.config" behind one lazily
 * built shared instance obtained through I(). Typed getters and setters wrap the file's reader and
 * a single editor. Every setter commits at once, so the value is on disk when the call returns.
 * Account, person ID and the PWD password are stored after Base64.encode and read back through
 * Base64.decode. Name and type fields are stored as plain text, with null turned into an empty
 * string.
 */
package net.cylalix.app.eyu.jiaxiaobang;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.cylalix.app.eyu.utils.Base64;

public class EyuPreference {
	/**
	 * Created on the first call to I() and then reused for the rest of the process.
	 */
	private static EyuPreference instance = null;
	private SharedPreferences preferences = null;
	/**
	 * Obtained once in the constructor and reused by every put and by clear(), so all writes go
	 * through the same editor.
	 */
	private SharedPreferences.Editor editor = null;

	private static final String CONFIG = "eyu.config";
	
	public final static String STREAM_TYPE = "streamType";
	public final static String VOICE_TYPE = "voiceType";
    
    public final static String ISFIRSTUSE = "isfirstuse"; //是否第一次登录程序

    public final static String PUSH_SETUP = "PushSetUp";
    public final static String RECEIVE_GROUP_MSG = "isReceiveGroupMsgALlow";
    public final static String SOUND_ALLOW = "isNotifySoundAllow";
    public final static String SHAKE_ALLOW = "isNotifyShakeAllow";
    
    public final static String RELATIVE_TIME="Relative_time";
    public final static String AUTHORITY_TYPE="authorityType";//动态可见性
    public final static String ACCOUNT = "eyu.account";
    public final static String PASSWORD = "eyu.password";
    
    public final static String VERSION_CHECK_TIME="version_check_time";
    public final static String OTHERAPP_CHECK_TIME="otherapp_check_time";
    
    public static final String IFHASLOGIN="ifhaslogin";
    
    public final static String REALNAME="realName";	//姓名
    public final static String USERTYPE="user.type"; //用户类型
    public final static String PERSONID="eyu.personid"; //人ID
    public final static String AREACODE="user.areacode"; //区域代码
    public final static String SCHOOLID="user.schoolid"; //学校ID
    public final static String GRADE="user.grade"; //年级ID
    public final static String REALTYPE="user.real.type"; //真实用户类型
    public final static String PWD="eyu.pwd"; //密码

    
    public final static int DEFAULT_AUTHORITY=1; //默认动态可见性
    public final static int AUTHORITY_FULLY=1;
    public final static int AUTHORITY_TOALL=2;//动态可见性为对全体可见；
    public final static int AUTHORITY_TOSPECIFIED=3;//动态可见性为指定可见 ；
    public final static String ISALREADYAUTHSINA="IsAlreadyAuthSina";
    public final static String ISALREADYAUTHTENXUN="IsAlreadyAuthTenxun";
    public final static String INTERNET_ADDR="internet_addr";
    public final static String INTERNET_PORT="internet_port";
    public final static String LOGIN_TIME="login_time";
    public final static String UPDATE_TIME="updateTime";
    
    public final static String PROCHECKTIME = "proCheckTime";
    /**
     * Reads EyuApplication.I, so the application instance must already exist before I() is first
     * called.
     */
    private EyuPreference() {
        preferences = EyuApplication.I.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }
    
    public static EyuPreference I() {
        if(null == instance) {
            instance = new EyuPreference();
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
    
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
    
    /**
     * Returns a boxed Long, but it is never null here because getLong on SharedPreferences always
     * yields a primitive, falling back to the supplied default.
     */
    public Long getLong(String key, long defaultValue){
        return preferences.getLong(key, defaultValue);
    }
    
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
    
    public void putString(String key, String value) {
        // commit() writes synchronously; its boolean result is not passed back to the caller.
        editor.putString(key, value).commit();
    }
    
    public void putInt(String key, int value) {
        editor.putInt(key, value).commit();
    }
    
    public void putLong(String key, long value) {
    	editor.putLong(key, value).commit();
    }
    
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public String getAccount() {
		// The fallback is itself encoded, so a missing key goes through the same path as a stored
		// value; an empty stored string returns "" without decoding.
		String defaultUsername = new String(Base64.encode("".getBytes(), 0));
		String username = getString(ACCOUNT, defaultUsername);
		return TextUtils.isEmpty(username)? "" : new String(Base64.decode(username, 0));
    }
    
    public void setAccount(String account){
		// Encodes the bytes of account in the platform default charset; a null account throws
		// NullPointerException.
		putString(ACCOUNT, new String(Base64.encode(account.getBytes(), 0)));
    }
    
	public String getPersonId() {
		String defaultPersonId = new String(Base64.encode("".getBytes(), 0));
		String personId = getString(PERSONID, defaultPersonId);
		return TextUtils.isEmpty(personId)? "" : new String(Base64.decode(personId, 0));
	}
	
	public void setPersonId(String personid) {
		putString(PERSONID, new String(Base64.encode(personid.getBytes(), 0)));
	}    
	
	public String getRealName() {
        String realname=getString(REALNAME, "");
        return realname;
	}
	
	public void setRealName(String realname) {
		// A null or empty name is stored as ""; getRealName returns whatever is stored, or "" when
		// the key is absent.
		putString(REALNAME, (TextUtils.isEmpty(realname)) ? "" : realname);
	}

	public String getUserType() {
        String usertype = getString(USERTYPE, "");
        // Turns a null stored value, which public putString can write, into "".
        if(TextUtils.isEmpty(usertype))
        	usertype = "";
        return usertype;
	}
	
	public void setUserType(String usertype) {
		putString(USERTYPE, (TextUtils.isEmpty(usertype)) ? "" : usertype);
	}
	
	
	public String getRealType() {
        String realtype = getString(REALTYPE, "");
        if(TextUtils.isEmpty(realtype))
        	realtype = "";
        return realtype;
	}
	
	public void setRealType(String realtype) {
		putString(REALTYPE, (TextUtils.isEmpty(realtype)) ? "" : realtype);
	}
	
    public void setPassword(String password){
		// Writes the PASSWORD key; getPwd and setPwd use the separate PWD key.
		putString(PASSWORD, new String(Base64.encode(password.getBytes(), 0)));
    }
    
    
	public String getPwd() {
		String defaultPassword = new String(Base64.encode("".getBytes(), 0));
		String password = getString(PWD, defaultPassword);
		// Same decode path as getAccount, applied to the PWD key.
		return TextUtils.isEmpty(password)? "" : new String(Base64.decode(password, 0));
    }
    
    public void setPwd(String password){
		putString(PWD, new String(Base64.encode(password.getBytes(), 0)));
    }
    

    
    public void clear(){
        // Removes every key in eyu.config, including account, person ID and passwords, and commits
        // immediately.
        editor.clear();
        editor.commit();
    }

}
