package net.cylalix.app.eyu.entity;

/**
 * EventBus event of a growth-circle alert: its type and the unread count.
 */
public class AlertMsg {

	private int type;
	private int count;

	public AlertMsg(int type, int count) {
		this.type = type;
		this.count = count;
	}
}
