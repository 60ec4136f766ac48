package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Reply of the phone activation code query, mapped by Gson.
 */
public class PhoneActCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private String resultDesc;
	private UserPhoneInfo userPhoneInfo;

	public String getResult() {
		return result;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public UserPhoneInfo getUserPhoneInfo() {
		return userPhoneInfo;
	}

	/** The phone and the activation code sent to it. */
	public static class UserPhoneInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String phone;
		private String actCode;

		public String getPhone() {
			return phone;
		}

		public String getActCode() {
			return actCode;
		}
	}
}
