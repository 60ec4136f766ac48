/*
 * Checked exception with a fixed English message and no cause.
 */
package net.cylalix.app.eyu.im;

/**
 * 网络不可用时发送或连接失败的异常
 */
public class NetWorkDisableException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetWorkDisableException() {
		super("network is not available");
	}
}
