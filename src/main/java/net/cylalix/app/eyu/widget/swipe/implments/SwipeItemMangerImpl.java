/*
 * Holds only the enum that sets how many swipeable rows may be open at once.
 */
package net.cylalix.app.eyu.widget.swipe.implments;

/**
 * 列表中可侧滑的行的管理方式。
 */
public class SwipeItemMangerImpl {

	/** Single：同一时间只允许一行展开；Multiple：可以多行同时展开 */
	public enum Mode {
		Single, Multiple
	}
}
