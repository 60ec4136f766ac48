/*
 * Builds and sends the login request as a package-type-2 frame. Callers fill the fields through
 * the setters and then call postMsg, which packs a protobuf Login from whatever is set and hands
 * the frame to the IMConnectorManager singleton. parseMsg is empty because the reply is a
 * different frame type.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;

import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

/**
 * IM登录请求（包类型2）。服务端以类型2的Response应答，由ResponseTask解析。
 */
public class LoginTask implements Task {
	private Context context;
	private String username;
	private String personid;
	private String password;
	private int version;
	private String realName;
	private String userType;
	private String schoolId;
	private String areaCode;
	private String grade;
	private String subject;
	private int master;

	public LoginTask(Context context) {
		this.context = context;
	}

	@Override
	public NetMessageData packageMsg() {
		// Each String field is copied only when non-null, so a setter that was never called leaves
		// that protobuf field unset instead of sending null.
		Message.Login.Builder builder = Message.Login.newBuilder();
		if (username != null)
			builder.setUsername(username);
		if (personid != null)
			builder.setPersonid(personid);
		if (password != null)
			builder.setPassword(password);
		// version and master are ints and are always written; if their setters were never called
		// they go out as 0.
		builder.setVersion(version);
		if (realName != null)
			builder.setRealname(realName);
		if (userType != null)
			builder.setUsertype(userType);
		if (schoolId != null)
			builder.setSchoolid(schoolId);
		if (areaCode != null)
			builder.setAreacode(areaCode);
		if (grade != null)
			builder.setGrade(grade);
		if (subject != null)
			builder.setSubject(subject);
		builder.setMaster(master);
		byte[] bytes = builder.build().toByteArray();
		// The frame length is the body's byte count, e.g. a 40-byte encoded Login gives
		// NetMessageData(40, 2, bytes); no client message id is set.
		return new NetMessageData(bytes.length, (byte) 2, bytes);
	}

	@Override
	public void postMsg() {
		// Packing happens here at send time, so every setter must be called before postMsg.
		IMConnectorManager.getInstance().send(packageMsg());
	}

	/**
	 * 登录应答是Response，由ResponseTask解析，这里不处理。
	 */
	@Override
	public void parseMsg(byte[] data) {
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMaster(int master) {
		this.master = master;
	}
}
