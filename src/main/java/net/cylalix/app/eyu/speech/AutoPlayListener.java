package net.cylalix.app.eyu.speech;

/**
 * 语音播放状态回调，在播放线程上调用。
 */
public interface AutoPlayListener {
	/** 开始播放 */
	void playing();

	/** 播放结束或被停止 */
	void stop();
}
