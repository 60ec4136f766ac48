package net.cylalix.app.eyu.widget.pulltorefresh;

/**
 * 下拉（上拉）提示文字。
 */
public interface ILoadingLayout {

	/** 拉动中、尚未到刷新位置时的文字 */
	void setPullLabel(CharSequence pullLabel);

	/** 正在刷新时的文字 */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** 拉到位、松手即刷新时的文字 */
	void setReleaseLabel(CharSequence releaseLabel);
}
