/*
 * An immutable event that carries a type code and the post it concerns; both fields are set once
 * in the constructor and only read afterwards.
 */
package net.cylalix.app.eyu.ui.archives;

import net.cylalix.app.eyu.db.ArchivesShow;

/**
 * 成长秀条目的 EventBus 消息：type 0 点赞失败（撤回本人的赞），其他值重新加载评论。
 */
public class ArchivesShowMsg {

	private final int type;

	private final ArchivesShow archivesShow;

	public ArchivesShowMsg(int type, ArchivesShow archivesShow) {
		this.type = type;
		this.archivesShow = archivesShow;
	}

	public int getType() {
		return type;
	}

	public ArchivesShow getArchivesShow() {
		return archivesShow;
	}
}
