/*
 * One shared instance hands out every id through a single synchronized method.
 */
package net.cylalix.app.eyu.im;

/**
 * 客户端消息ID生成器。ID取当前毫秒数，同一毫秒内多次取号时顺延，保证进程内唯一且递增。
 */
public class MessageIdHelper {
	private static final MessageIdHelper me = new MessageIdHelper();

	private long lastId;

	private MessageIdHelper() {
	}

	public static MessageIdHelper getMe() {
		return me;
	}

	public synchronized long getLongId() {
		long id = System.currentTimeMillis();
		// If lastId is 1001 and the clock reads 990 after going back, the next id is 1002.
		if (id <= lastId) {
			id = lastId + 1;
		}
		lastId = id;
		return id;
	}

	public String getStringId() {
		return String.valueOf(getLongId());
	}
}
