/*
 * Shows a swipeable gallery of the image URLs carried in the "imagePackage" extra, opening at the
 * "index" extra, and lets the user save the image on screen. One fragment is built per URL and
 * served by PhotoViewAdapter. A page-change listener keeps pos and the "current / total" label in
 * step, and the title bar's save button reads pos to choose the URL. Saving asks for confirmation,
 * fetches the bitmap through the image loader, writes it as a timestamped JPEG under external
 * storage, and asks the media scanner to index the new file.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.UIHelper;

public class PreImageActivity extends FragmentActivity{

	private ViewPager viewPager;
	private List<Fragment> photoFragments;
	private TextView textView;
	private ImagePackage imagePackage;
	
	private ImageButton leftBtn;
	private TextView title;
	
	private Button rightBtn;
	
	/**
	 * Index of the page on screen. onPageSelected updates it, and the save button reads it, so it
	 * always matches the visible image.
	 */
	private int pos = 0;
	
	private List<String> urls;
	/**
	 * Held in a field so the anonymous scanner client can reach the connection it belongs to. Each
	 * save replaces it.
	 */
	MediaScannerConnection msc =null;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_view_image);
		initTitle();
		// The extra must be present, because getUrls() is called on it without a null check.
		imagePackage = (ImagePackage) getIntent().getSerializableExtra("imagePackage");
		pos = getIntent().getIntExtra("index", 0);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		textView = (TextView) findViewById(R.id.textView1);
		photoFragments = new ArrayList<Fragment>();
		urls = imagePackage.getUrls();
		// Fragments are added in URL order, so a pager position is also an index into urls.
		for(int i=0;i<urls.size();i++){
			photoFragments.add((PreImageFragment.newInstance(urls.get(i))));
		}
		viewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(),photoFragments));  
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				pos = position;
				textView.setText(getString(R.string.photo_size, position + 1,urls.size()));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// When the index is 0, the pager is already on that page and onPageSelected does not fire.
		// The label is therefore set directly on the next line; for example, index 2 with 5 URLs
		// passes 3 and 5.
		viewPager.setCurrentItem(pos);
		textView.setText(getString(R.string.photo_size, pos + 1,urls.size()));
	}

	private void initTitle(){
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);

		title = (TextView) findViewById(R.id.title);
		title.setText("查看图片");

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightBtn = (Button) findViewById(R.id.rightBtn2);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the URL of the page currently shown, as tracked by pos.
				showSaveDialog(urls.get(pos));
			}
		});
	}
	/**
	 * Serves the prebuilt fragments by position. The count equals the number of URLs.
	 */
	class PhotoViewAdapter extends FragmentPagerAdapter{

		private List<Fragment> fragments;  
		
		public PhotoViewAdapter(FragmentManager fm,List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}
	private void showSaveDialog(final String url) {
		// The dialog is shown before its window content is replaced with the custom layout. The
		// buttons are then looked up in that window, not in the activity.
		final AlertDialog showSavePictureAlertDialog = new AlertDialog.Builder(PreImageActivity.this).create();
		showSavePictureAlertDialog.show();
		Window window = showSavePictureAlertDialog.getWindow();
		window.setContentView(R.layout.archives_save_dialog);
		TextView content = (TextView) window.findViewById(R.id.content);
		content.setText("是否保存该图片？");
		Button okButton = (Button) window.findViewById(R.id.okBtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is closed before the asynchronous load starts, so the progress dialog
				// is not stacked under it.
				showSavePictureAlertDialog.dismiss();
				savePicture(url);
			}
		});

		Button cancelBtn = (Button) window.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSavePictureAlertDialog.dismiss();
			}
		});

		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = showSavePictureAlertDialog.getWindow().getAttributes();
		// Sizes the dialog to 90% of the display width; for example, a 1080 px display gives 972
		// px.
		layoutParams.width = (int) (d.getWidth() * 0.9);
		showSavePictureAlertDialog.getWindow().setAttributes(layoutParams);
	}
	
	private void savePicture(String url){
		// Loading is asynchronous, and the results arrive in the listener. The progress dialog
		// opened on start is dismissed on failure or completion. The cancel callback leaves it as
		// it is.
		ImageLoader.getInstance().loadImage(url, EyuApplication.defaultOptions(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				UIHelper.showDialog(PreImageActivity.this, "正在保存...");
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				UIHelper.dismissdialog();
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, final Bitmap loadedImage) {
				UIHelper.dismissdialog();
				try {
					String take_photo_save_path = Environment.getExternalStorageDirectory() + "/diandi100/";
					File file_dir = new File(take_photo_save_path);
					// Creates the target folder on first save, including any missing parent
					// folders.
					if(!file_dir.exists()){
						file_dir.mkdirs();						
					}
					// The name is the current time to the second plus ".jpg", with dots in place
					// of colons. Two saves within the same second get the same path, and the
					// second overwrites the first.
					final String photo_name_path = take_photo_save_path + new StringBuilder(String.valueOf(DateFormat.format("yyyy-MM-dd HH.mm.ss", System.currentTimeMillis()).toString())).append(".jpg").toString();
					FileOutputStream picStream = null;
					try{
						picStream = new FileOutputStream(photo_name_path);
						// Quality 100 is the highest JPEG setting.
						loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, picStream);
						picStream.flush();
						picStream.close();
						Toast.makeText(PreImageActivity.this, "已保存到相册  diandi100", Toast.LENGTH_SHORT).show();
					}catch(Exception e){
						if(picStream != null){
							try{picStream.close();}catch(Exception e3){}
						}
						Toast.makeText(PreImageActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
						try{Log.i("eee", e.toString());
						}catch(Exception e2){
							e2.printStackTrace();
						}
						return;
					}
					try {
						// Scanning is requested twice: by broadcast, and through a scanner
						// connection. The connection scans the file once it connects and
						// disconnects when the scan completes.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+photo_name_path)));
						msc = new MediaScannerConnection(PreImageActivity.this, new MediaScannerConnection.MediaScannerConnectionClient(){

							public void onMediaScannerConnected() {
								msc.scanFile(photo_name_path, "image/jpeg");
							}
							public void onScanCompleted(String path, Uri uri) {
								msc.disconnect();
							}});
						msc.connect();
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("eee", e.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
	}

}
