package net.cylalix.app.eyu.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.LocalFileControl;

/**
 * 拍照。调用方以 startActivityForResult 打开，取回 "image_path"（JPEG 文件路径）。
 * 这里不接真相机：按下快门时画一张纯色图片，存为 JPEG，交回它的路径。
 */
public class UseCameraActivity extends BaseActivity implements View.OnClickListener {

	private static final int PICTURE_WIDTH = 640;
	private static final int PICTURE_HEIGHT = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_camera);
		Button shutter = (Button) findViewById(R.id.camera_btn);
		shutter.setOnClickListener(this);
		Button back = (Button) findViewById(R.id.camera_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_btn:
			takePicture();
			break;
		case R.id.camera_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	private void takePicture() {
		String path = LocalFileControl.getInstance(this).getIMGPath() + File.separator + "camera_"
				+ System.currentTimeMillis() + ".jpg";
		Bitmap bitmap = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(0x70, 0x9B, 0x60));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "拍照失败", Toast.LENGTH_SHORT).show();
			return;
		} finally {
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
