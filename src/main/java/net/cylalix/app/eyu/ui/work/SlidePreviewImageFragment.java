/*
 * Shows one image full screen. It loads a URL or local path with Universal Image Loader, shows a
 * spinner while loading, and then hands the bitmap to a zoom view. The zoom view and
 * SlideImageZoomListener share one ImageZoomState. A plain tap finishes the host activity, and a
 * still long press offers to save the image as a JPEG that is then passed to the media scanner.
 * onViewCreated must build the state, the listener and the views before onActivityCreated starts
 * the load, because the load callbacks use them.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.LogUtil;
import net.cylalix.app.eyu.utils.UIHelper;
import net.cylalix.app.eyu.widget.zoom.ImageZoomState;
import net.cylalix.app.eyu.widget.zoom.ImageZoomView;

public class SlidePreviewImageFragment extends Fragment {

	/**
	 * The listener writes this zoom state and the view reads it, which is what links the gestures
	 * to the drawing.
	 */
	private ImageZoomState zoomState;
	private SlideImageZoomListener zoomListener;
	private ImageZoomView zoomView;
	private DisplayImageOptions options;
	private ProgressBar mProgressBar;
	private AlertDialog showSavePictureAlertDialog;
	private String filePath;
	/**
	 * The url goes into the arguments bundle, so it survives when the fragment is recreated.
	 */
	public static Fragment newInstance(String url) {
		SlidePreviewImageFragment mSlidePreviewImageFragment = new SlidePreviewImageFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		mSlidePreviewImageFragment.setArguments(args);
		return mSlidePreviewImageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.slide_preview_image_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		zoomState = new ImageZoomState();
		zoomListener = new SlideImageZoomListener();
		zoomListener.setZoomState(zoomState);
		zoomView = (ImageZoomView) view.findViewById(R.id.zoomView);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		filePath = getArguments().getString("url");
		// local paths get the file:// scheme
		if(filePath!=null&&!filePath.startsWith("http")){
		    filePath = "file://"+ filePath;
		}
		// Loads with no target view, so the bitmap arrives only through this listener. The options
		// cache it in memory and on disk.
		ImageLoader.getInstance().loadImage(
				filePath,
				options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap mBitmap) {
						mProgressBar.setVisibility(View.GONE);
						// The touch and click handlers are attached only after a bitmap arrives,
						// so a failed or cancelled load leaves the view without gestures.
						zoomView.setImage(mBitmap);
						zoomView.setImageZoomState(zoomState);
						zoomView.setOnTouchListener(zoomListener);
					    zoomView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Finishes only when the listener reports a single touch, so
								// lifting fingers after a pinch does not close the screen.
								if (zoomListener.isSingleTouch()) {
									getActivity().finish();
								}
							}
						});
					    zoomView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// Offers to save only for a still single-finger press with no
								// multiple points, scaling or movement.
								if (zoomListener.isSingleTouch()&&!zoomListener.isMulPoint()&&!zoomListener.isScale()&&!zoomListener.isMoved()) {
									showSaveDialog(filePath);
								}
								return true;
							}
						});
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}

	private void showSaveDialog(final String url) {
	    	showSavePictureAlertDialog = new AlertDialog.Builder(getActivity())
					.create();
	    	
			showSavePictureAlertDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
						}
					});
		// Shown before setContentView for the same reason as any AlertDialog whose window content
		// is replaced.
		showSavePictureAlertDialog.show();
		Window window = showSavePictureAlertDialog.getWindow();
		window.setContentView(R.layout.archives_save_dialog);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("是否保存该图片？");
		Button okButton = (Button) window.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSavePictureAlertDialog.dismiss();
				savePicture(url);
			}
		});
		Button cancelButton = (Button) window.findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSavePictureAlertDialog.dismiss();
			}
		});
		Display d = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = showSavePictureAlertDialog.getWindow()
				.getAttributes();
		// The dialog takes 90% of the display width.
		layoutParams.width = (int) (d.getWidth() * 0.9);
		showSavePictureAlertDialog.getWindow().setAttributes(layoutParams);

	}
	/**
	 * Kept as a field so the scanner callbacks can reach the connection to scan and then
	 * disconnect.
	 */
	private MediaScannerConnection msc = null;
    /**
     * Loads the image again with the app's default options and writes the bitmap to external
     * storage. The progress dialog opens when loading starts and closes on failure or completion.
     */
    private void savePicture(String url) {
        ImageLoader.getInstance().loadImage(url, EyuApplication.defaultOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            	UIHelper.showDialog(getActivity(), "正在保存...");
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            	UIHelper.dismissdialog();
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            	UIHelper.dismissdialog();
            	try {
        			String take_photo_save_path = Environment
        					.getExternalStorageDirectory() + "/diandi100/";
        			File file = new File(take_photo_save_path);
        			if (!file.exists()) {
        				file.mkdirs();
        			}
        			// The file name is the current time down to the second, in the pattern
        			// year-month-day hour.minute.second, plus ".jpg".
        			String photo_name = DateFormat.format("yyyy-MM-dd HH.mm.ss",
        					System.currentTimeMillis()).toString() + ".jpg";
        			final String photo_name_path = take_photo_save_path + photo_name;
        			FileOutputStream fos = null;
        			try {
        				fos = new FileOutputStream(photo_name_path);
        				// The JPEG is written at quality 100.
        				loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        				fos.flush();
        				fos.close();
        				// The success toast appears only after flush and close have both returned.
        				Toast.makeText(getActivity(), "已保存到相册  diandi100", Toast.LENGTH_SHORT).show();
        			} catch (Exception e1) {
        				Log.i("eee", e1.toString());
        				if (fos != null) {
        					try {
        						fos.close();
        					} catch (Exception e2) {
        					}
        				}
        				// A write failure ends the save here, with no media scan.
        				Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
        				return;
        			}
        			// Asks for indexing twice, first by a scan broadcast and then through a
        			// scanner connection. scanFile runs only once the connection reports it is
        			// connected, and the connection is closed when that scan completes.
        			try {
        			    //扫描图片方案1
        			    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + photo_name_path))); 
        			    //扫描图片方案2
        				msc = new MediaScannerConnection(getActivity(), 
        						new MediaScannerConnection.MediaScannerConnectionClient() { 
        							@Override 
        							public void onMediaScannerConnected() { 
        								msc.scanFile(photo_name_path, "image/jpeg"); 
        							} 

        							@Override 
        							public void onScanCompleted(String path, Uri uri) {
        								msc.disconnect();
        							} 
        						});
        				// msc is assigned before connect, so the callbacks find it set.
        				msc.connect();
        				
        			} catch (Exception e) {
        				// A scanning error is only logged; the saved file stays on disk.
        				e.printStackTrace();
        				Log.i("eee", e.toString());
        			}

        		} catch (Exception e) {
        			// Any other error in the save is printed and swallowed, with no toast.
        			e.printStackTrace();
        		}
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }
    
	@Override
	public void onDestroy() {
		// zoomView is null when the view was never created.
		if(zoomView!=null){
		    Bitmap mBitmap = zoomView.getBitmap();
			// Recycles the bitmap only if it has not already been recycled, freeing its memory as
			// the fragment goes away.
			if(mBitmap!=null&&!mBitmap.isRecycled()){
				mBitmap.recycle();
				LogUtil.lsw("mBitmap.recycle()");
			}
		}
		super.onDestroy();
	}

}
