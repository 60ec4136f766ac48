/*
 * Holds a user's id, number and two avatar images as raw bytes, one small and one large. The
 * getters and setters hand over the same array objects, so a change made through one reference
 * shows through the other.
 */
package net.cylalix.app.eyu.entity;

public class UserHeadLogo {


	private String id;
	/**
	 *   电滴号码
	 */
	private String diandiNo;
	/**
	 *   用户的缩略图
	 */
	private byte[] smallLogo;
	/**
	 *   用户的大图
	 */
	private byte[] largeLogo;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDiandiNo() {
		return diandiNo;
	}
	public void setDiandiNo(String diandiNo) {
		this.diandiNo = diandiNo;
	}
	public byte[] getSmallLogo() {
		return smallLogo;
	}
	public void setSmallLogo(byte[] smallLogo) {
		this.smallLogo = smallLogo;
	}
	public byte[] getLargeLogo() {
		return largeLogo;
	}
	public void setLargeLogo(byte[] largeLogo) {
		this.largeLogo = largeLogo;
	}





}
