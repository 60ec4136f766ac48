package net.cylalix.app.eyu.widget.zoom;

import java.util.Observable;

/**
 * 图片缩放状态：缩放倍数（1 为整图适配视图）和视图中心对着图片的哪一点（0-1 的相对坐标）。
 * 改完后调用 notifyObservers，观察它的 ImageZoomView 随之重画。
 */
public class ImageZoomState extends Observable {

	private float mZoom = 1f;

	private float mPanX = 0.5f;

	private float mPanY = 0.5f;

	public float getmZoom() {
		return mZoom;
	}

	public void setmZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	float getPanX() {
		return mPanX;
	}

	float getPanY() {
		return mPanY;
	}

	/** Pan position, kept within the picture (0 to 1 on each axis). */
	void setPan(float panX, float panY) {
		panX = Math.max(0f, Math.min(1f, panX));
		panY = Math.max(0f, Math.min(1f, panY));
		if (panX != mPanX || panY != mPanY) {
			mPanX = panX;
			mPanY = panY;
			setChanged();
		}
	}
}
