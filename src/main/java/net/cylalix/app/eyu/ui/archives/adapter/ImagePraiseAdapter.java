/*
 * Pages through praise images in a ViewPager. Each page is an inflated layout with a zoomable
 * image view inserted beneath its other children, and its picture is loaded asynchronously through
 * the image loader. The page's progress bar is shown when loading starts and hidden on any
 * outcome. Only a completed load attaches the zoom state, touch listener and bitmap to the view. A
 * private save path shows a confirm dialog, then reloads the image and inserts it into the system
 * image store.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import net.cylalix.app.eyu.entity.ArchivesPraiseItem;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.utils.UIHelper;
import net.cylalix.app.eyu.widget.zoom.ImageZoomState;
import net.cylalix.app.eyu.widget.zoom.ImageZoomView;
import net.cylalix.app.eyu.widget.zoom.SimpleImageZoomListener;

public class ImagePraiseAdapter extends PagerAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<ArchivesPraiseItem> mImages;
	/**
	 * Used in the image options only for remote URLs; local files are loaded with it set to false.
	 */
	private boolean mIsWebp;

	private SimpleImageZoomListener zoomListener;
	private ImageZoomState zoomState;

	public ImagePraiseAdapter(Context ctx, List<ArchivesPraiseItem> images,
			boolean isWebp) {
		this.mContext = ctx;
		this.mImages = images;
		this.mIsWebp = isWebp;

		mInflater = LayoutInflater.from(ctx);

		// One zoom state and one listener serve every page. Zoom changes made on one page are
		// therefore held in the same object that every other loaded page's view is given.
		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page's root view itself as its key, so an identity
		// comparison is enough here.
		return view == ((View) object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same root view that instantiateItem added to the container.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ArchivesPraiseItem archivesPraiseItem = mImages.get(position);
		final View convertView = mInflater.inflate(R.layout.item_archives_image, null);

		final FrameLayout frameLayout = (FrameLayout)convertView.findViewById(R.id.item_layout);
		final ImageZoomView zoomView = new ImageZoomView(mContext);
		// Index 0 places the zoom view below the layout's existing children, so those children
		// draw on top of it.
		frameLayout.addView(zoomView,0);

		final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
		String imageUrl =archivesPraiseItem.getPicUrl(); 
		if (!imageUrl.startsWith("http")) {
			imageUrl = "file://" + imageUrl;
			ImageLoader.getInstance().loadImage(imageUrl, ArchivesUtil.defaultOptions(false), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					progressBar.setVisibility(View.GONE);
					// The zoom state and touch handling are attached only after a bitmap exists,
					// so a failed or cancelled load leaves the view empty and without touch
					// handling.
					zoomView.setImageZoomState(zoomState);
					zoomView.setOnTouchListener(zoomListener);
					zoomView.setImage(bitmap);

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progressBar.setVisibility(View.GONE);
				}
			});
		} else {
			ImageLoader.getInstance().loadImage(imageUrl, ArchivesUtil.defaultOptions(mIsWebp), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					progressBar.setVisibility(View.GONE);
					zoomView.setImageZoomState(zoomState);
					zoomView.setOnTouchListener(zoomListener);
					zoomView.setImage(bitmap);

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progressBar.setVisibility(View.GONE);
				}
			});
		}

		// The page must be added to the container before it is returned, because the pager uses
		// the returned object to find and later remove it.
		container.addView(convertView);
		return convertView;
	}

	/**
	 * Builds a custom confirm dialog. The content view is set after show() so that AlertDialog's
	 * own layout, installed when the dialog is first shown, does not replace it.
	 */
	private void showSaveDialog(final ArchivesPraiseItem item) {
		final AlertDialog showSavePictureAlertDialog = new AlertDialog.Builder(mContext).create();
		showSavePictureAlertDialog.show();
		Window window = showSavePictureAlertDialog.getWindow();
		window.setContentView(R.layout.archives_save_dialog);

		TextView textview = (TextView) window.findViewById(R.id.content);
		textview.setText("是否保存该图片？");
		Button okButton = (Button) window.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSavePictureAlertDialog.dismiss();
				savePicture(item);
			}
		});
		Button cancelButton = (Button) window.findViewById(R.id.cancelBtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSavePictureAlertDialog.dismiss();
			}
		});
		// The cast requires mContext to be an Activity. The dialog takes 90% of the display width,
		// for example 648 px on a 720 px wide screen.
		Display d = ((Activity) mContext).getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = showSavePictureAlertDialog.getWindow().getAttributes();
		lp.width = (int) (d.getWidth() * 0.9);
		showSavePictureAlertDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Loads the picture again through the image loader and, when loading completes, inserts the
	 * bitmap into the system image store. A progress dialog is shown when loading starts and
	 * dismissed on completion, failure or cancellation.
	 */
	private void savePicture(final ArchivesPraiseItem item) {
		ImageLoader.getInstance().loadImage(item.getPicUrl(), EyuApplication.defaultOptions(), new ImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				UIHelper.dismissdialog();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				UIHelper.dismissdialog();
				try {
					// The title is built from the current time. An error during the insert is only
					// logged, and the success toast is then skipped.
					String newname = DateFormat.format("yyyy-MM-dd kk.mm.ss", System.currentTimeMillis()).toString();
					MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, newname, "");
					Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				UIHelper.dismissdialog();
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				UIHelper.showDialog(mContext, "正在保存...");
			}
		});
	}
}
