/*
 * Works like the file-based gallery adapter, but builds UrlTouchImageView pages from the resource
 * entries. It tracks the save prompt with two static flags: IS_NOT_LONGCLICK decides whether a
 * long press may open the prompt, and IS_NOT_CLICK blocks the close-on-tap while the prompt is up.
 * The prompt is kept in a field. Confirming hands the entry as-is to ImageLoader, writes the
 * resulting Bitmap as a JPEG to a folder on external storage, then notifies the media scanner.
 */
package net.cylalix.app.eyu.widget.touchgallery.gallerywidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.UIHelper;
import net.cylalix.app.eyu.widget.touchgallery.touchview.UrlTouchImageView;

public class UrlPagerAdapter extends BasePagerAdapter {
	/**
	 * Passed unchanged to both setUrl calls on each page.
	 */
	private boolean isWebp;
	/**
	 * Used to finish the Activity on tap and for the media-scanner calls after a save.
	 */
	private Context context;

	public UrlPagerAdapter(Context context, List<String> resources,
			boolean isWebp) {
		super(context, resources);
		this.isWebp = isWebp;
		this.context = context;
	}

	/**
	 * Needs the container to be a GalleryViewPager and the page object to be the UrlTouchImageView
	 * from instantiateItem, otherwise the casts throw.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object)
				.getImageView();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		final UrlTouchImageView iv = new UrlTouchImageView(mContext);
		// The view first gets the raw entry, then the decoded one below.
		iv.setUrl(mResources.get(position), isWebp);
		String url = mResources.get(position);
		try {
			// Escapes are decoded, for example "a%2Bb" becomes "a+b"; if decoding fails, url keeps
			// the raw entry.
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		iv.setUrl(url, isWebp);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		collection.addView(iv, 0);

		iv.getImageView().setOnLongClickListener(
				new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						Log.i("nnn", "onlongclick");
						// Setting IS_NOT_CLICK before the prompt opens keeps taps from closing the
						// page while it is shown. The prompt gets the raw entry. Returning true
						// consumes the press, so no tap follows on release.
						if(!IS_NOT_LONGCLICK){
							IS_NOT_CLICK = true;
							showSaveDialog(mResources.get(position));
						}
						return true;
					}
				});
		// 单击图片时关闭页面（保存对话框打开时除外）
		iv.getImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is static, so an open prompt from any instance suppresses this.
				if(!IS_NOT_CLICK){
					Log.i("nnn", "onClick");
					if (UrlPagerAdapter.this.context instanceof Activity) {
						Activity activity = (Activity) UrlPagerAdapter.this.context;
						activity.finish();
					}
				}
			}
		});
		return iv;
	}

	/**
	 * Static and shared by all instances. While true, long presses open no prompt.
	 */
	public static boolean IS_NOT_LONGCLICK = false;

	/**
	 * Set by a long press. Cleared by either button and again by the dismiss listener, so a
	 * back-press dismissal also re-enables taps.
	 */
	public static boolean IS_NOT_CLICK = false;

	private void showSaveDialog(final String url) {
		// Stored in the field so the button listeners can dismiss this dialog.
		showSavePictureAlertDialog = new AlertDialog.Builder(mContext).create();
		showSavePictureAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				IS_NOT_CLICK = false;
			}
		});
		showSavePictureAlertDialog.show();
		Window window = showSavePictureAlertDialog.getWindow();
		// Set after show(), once the dialog's window has been created, so the custom layout's
		// views can be found.
		window.setContentView(R.layout.archives_save_dialog);
		((TextView) window.findViewById(R.id.content)).setText("是否保存该图片？");
		Button okButton = (Button) window.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IS_NOT_CLICK = false;
				showSavePictureAlertDialog.dismiss();
				savePicture(url);
			}
		});
		Button cancelButton = (Button) window.findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IS_NOT_CLICK = false;
				showSavePictureAlertDialog.dismiss();
			}
		});

		// The cast fails unless mContext is an Activity. For example, a 720 px wide display gives
		// a 648 px wide dialog.
		Display d = ((Activity) mContext).getWindow().getWindowManager()
				.getDefaultDisplay(); // 获取屏幕宽、高用

		WindowManager.LayoutParams layoutParams = showSavePictureAlertDialog.getWindow()
				.getAttributes();
		layoutParams.width = (int) (d.getWidth() * 0.9); // 设置dialog宽为屏幕的0.9
		showSavePictureAlertDialog.getWindow().setAttributes(layoutParams);
	}

	AlertDialog showSavePictureAlertDialog;
	
	private void savePicture(String urlpath) {
		// The entry is used as given, with no scheme added, so it must be a URI the loader
		// accepts.
		ImageLoader.getInstance().loadImage(urlpath,
				EyuApplication.defaultOptions(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// This progress dialog is closed by each of the failed, complete and
						// cancelled callbacks.
						UIHelper.showDialog(mContext, "正在保存...");
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						UIHelper.dismissdialog();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							final Bitmap loadedImage) {
						UIHelper.dismissdialog();
						File file = null;
						final String photo_name_path;
						try {
							String take_photo_save_path = Environment
									.getExternalStorageDirectory()
									+ "/diandi100/";
							file = new File(take_photo_save_path);
							// mkdirs creates the whole folder chain when it is missing.
							if (!file.exists()) {
								file.mkdirs();
							}

							// The pattern avoids colons in the file name; names repeat only for
							// saves within the same second.
							String filename = DateFormat.format(
									"yyyy-MM-dd HH.mm.ss",
									System.currentTimeMillis()).toString()
									+ ".jpg";
							photo_name_path = take_photo_save_path + filename;
							FileOutputStream fos = null;
							try {
								// Quality 100 JPEG. On any exception, finally closes the stream
								// and the return skips the scanner step.
								fos = new FileOutputStream(photo_name_path);
								loadedImage.compress(Bitmap.CompressFormat.JPEG, 100,
										fos);
								fos.flush();
								fos.close();

								Toast.makeText(mContext, "已保存到相册  diandi100", Toast.LENGTH_SHORT)
										.show();

							} catch (Exception e) {
								Log.i("eee", e.toString());
								Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
								return;
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (Exception ignored) {
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						try {
							// Registers the new file with the scanner through the broadcast and
							// through a connection. scanFile must wait for
							// onMediaScannerConnected, and the connection is closed in
							// onScanCompleted.
							context.sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
											.parse("file://" + photo_name_path)));

							msc = new MediaScannerConnection(
									context,
									new MediaScannerConnection.MediaScannerConnectionClient() {

										@Override
										public void onMediaScannerConnected() {
											msc.scanFile(photo_name_path,
													"image/jpeg");
										}

										@Override
										public void onScanCompleted(
												String path, Uri uri) {
											msc.disconnect();
										}
									});
							msc.connect();
						} catch (Exception e) {
							try {
								e.printStackTrace();
								Log.i("eee", e.toString());
							} catch (Exception ee) {
								Log.i("eee", ee.toString());
							}
							return;
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						UIHelper.dismissdialog();
					}

				});
	}
	
	/**
	 * Field rather than local so the client's callbacks can refer to the connection being built.
	 */
	MediaScannerConnection msc = null;
}
