/*
 * Shows one local image file with zoom support. The path given to newInstance is read back once
 * the activity exists and loaded through the shared image loader. The resulting bitmap goes to the
 * zoom view along with a zoom state that both the touch listener and the zoom buttons change.
 * onViewCreated has to run before the load finishes, because it creates the state, the listener
 * and the view references that the load callback uses. Tapping the image shows or hides the zoom
 * buttons.
 */
package net.cylalix.app.eyu.ui.message;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.widget.zoom.ImageZoomState;
import net.cylalix.app.eyu.widget.zoom.ImageZoomView;
import net.cylalix.app.eyu.widget.zoom.SimpleImageZoomListener;

public class PhotoFragment extends Fragment {
	private ImageZoomState zoomState;
	private SimpleImageZoomListener zoomListener;
	private ZoomControls zoomCtrl;
	private ImageZoomView zoomView;
	private String filePath;

	/**
	 * The path is kept in the arguments bundle under "url", so it survives when the fragment is
	 * re-created. It must be a plain local path, not a URI, because a scheme is added to it later.
	 */
	public static Fragment newInstance(String url) {
		PhotoFragment f = new PhotoFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);
		return f;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		filePath = getArguments().getString("url");
		filePath = "file://" + filePath;
		ImageLoader.getInstance().loadImage(filePath,EyuApplication.displayOptions(true, true), new ImageLoadingListener() {
			
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
			
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The view is wired up only on success; on failure or cancel it gets no image and
				// no touch handling.
				zoomView.setImage(loadedImage);
				zoomView.setImageZoomState(zoomState);
				zoomView.setOnTouchListener(zoomListener);
				zoomView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						setFullScreen();
					}
				});
			}
			
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	private void setImageController() {

		zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press moves the zoom by a fixed 0.25, for example from 1.0 to 1.25, and
				// then notifies the state's observers so they can redraw.
				float f = zoomState.getmZoom();
				f = f + 0.25f;
				zoomState.setmZoom(f);
				zoomState.notifyObservers();
			}
		});
		zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				float f = zoomState.getmZoom();
				f = f - 0.25f;
				zoomState.setmZoom(f);
				zoomState.notifyObservers();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the container's layout parameters are not applied to the inflated root
		// view.
		return inflater.inflate(R.layout.zoom_photo_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);

		zoomCtrl = (ZoomControls) view.findViewById(R.id.zoomCtrl);
		setImageController();
		zoomView = (ImageZoomView) view.findViewById(R.id.zoomView);
	}

	/**
	 * Visible controls are hidden and gone ones are shown; controls that are merely invisible
	 * match neither branch and are left as they are.
	 */
	private void setFullScreen() {
		if (zoomCtrl != null) {
			if (zoomCtrl.getVisibility() == View.VISIBLE) {
				zoomCtrl.hide();
			} else if (zoomCtrl.getVisibility() == View.GONE) {
				zoomCtrl.show();
			}
		}
	}
}
