/*
 * Has no layout of its own. It launches the camera app at once, writes the returned bitmap to a
 * timestamped JPEG in the app's image folder, and returns that path. A cancel, a missing result or
 * a write failure finishes without RESULT_OK.
 */
package net.cylalix.app.eyu.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.cylalix.app.eyu.utils.LocalFileControl;

/**
 * 拍照。调用方以 startActivityForResult 打开，取回 "image_path"（JPEG 文件路径）。
 * 由设备的相机应用拍照（MediaStore.ACTION_IMAGE_CAPTURE），把它交回的图片（"data"）存为 JPEG，交回它的路径。
 */
public class UseCameraActivity extends BaseActivity {

	private static final int TAKE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets a non-null bundle, so the camera starts only on first creation
		// and not again after, for example, a rotation.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getParcelableExtra("data") != null) {
			takePicture((Bitmap) data.getParcelableExtra("data"));
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void takePicture(Bitmap bitmap) {
		String path = LocalFileControl.getInstance(this).getIMGPath() + File.separator + "camera_"
				+ System.currentTimeMillis() + ".jpg";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Quality 90 on the JPEG scale of 0 to 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
			// Finishing without setResult leaves the default RESULT_CANCELED for the caller.
			finish();
			return;
		} finally {
			// Runs on both the success and the failure path, so the bitmap cannot be used after
			// this method.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Intent data = new Intent();
		data.putExtra("image_path", path);
		setResult(RESULT_OK, data);
		finish();
	}
}
