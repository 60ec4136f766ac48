/*
 * Checked exception with a fixed English message and no cause.
 */
package net.cylalix.app.eyu.im;

/**
 * IM会话在超时时间内未能写出消息的异常
 */
public class IMSessionWriteException extends Exception {
	private static final long serialVersionUID = 1L;

	public IMSessionWriteException() {
		super("IM session write failed");
	}
}
