/*
 * Runs a photo-then-upload cycle. The camera button starts UseCameraActivity for a result, and
 * onActivityResult keeps the returned image_path, previews it and enables upload. upload posts the
 * file with a one-minute timeout. The upload button starts disabled, so upload only runs after a
 * photo path has come back. On success the reply's desc fills the status line and upload is
 * disabled again until the next photo; any other reply, or a network failure, only shows a toast
 * and leaves the button enabled for a retry.
 */
package net.cylalix.app.eyu.answercard;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;

import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 智能批（发现页，仅 IS_DIANDI 时显示）：拍下作业页，预览后上传批改（PAI_UPLOAD，表单
 * personId + 文件 file），回复 {result, desc}，"000000" 为成功，desc 显示为批改结果。
 */
public class PreviewActvity extends BaseActivity implements View.OnClickListener {

	/**
	 * Matched in onActivityResult; results with any other request code are ignored.
	 */
	private static final int PICK_FROM_CAMERA = 1;

	private ImageView mPreview;
	private TextView mStatusTv;
	private Button mUploadBtn;
	private String mImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answercard_preview);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("智能批");
		mPreview = (ImageView) findViewById(R.id.img_preview);
		mStatusTv = (TextView) findViewById(R.id.text_status);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		mUploadBtn = (Button) findViewById(R.id.btn_upload);
		mUploadBtn.setOnClickListener(this);
		mUploadBtn.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.btn_camera:
			startActivityForResult(new Intent(this, UseCameraActivity.class), PICK_FROM_CAMERA);
			break;
		case R.id.btn_upload:
			upload();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or a missing path keeps the previous photo and button state.
		if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK && data != null) {
			String path = data.getStringExtra("image_path");
			if (!TextUtils.isEmpty(path)) {
				mImagePath = path;
				// BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves
				// the preview blank.
				mPreview.setImageBitmap(BitmapFactory.decodeFile(path));
				// Clears the previous result so it is not read as the result for this photo.
				mStatusTv.setText("");
				mUploadBtn.setEnabled(true);
			}
		}
	}

	private void upload() {
		AjaxParams params = new AjaxParams();
		params.put("personId", EyuPreference.I().getPersonId());
		try {
			params.put("file", new File(mImagePath));
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "图片失效，请重新拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		FinalHttp http = new FinalHttp();
		// The value is in milliseconds, so 60000 is one minute.
		http.configTimeout(60000);
		http.post(HttpActions.PAI_UPLOAD, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				showDialog("正在上传");
			}

			@Override
			public void onSuccess(String t) {
				dismissdialog();
				// A body that is not valid JSON leaves response null and falls through to the
				// failure toast.
				BaseResponse response = null;
				try {
					response = new Gson().fromJson(t, BaseResponse.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (response != null && "000000".equals(response.getResult())) {
					mStatusTv.setText(response.getDesc());
					mUploadBtn.setEnabled(false);
				} else {
					Toast.makeText(PreviewActvity.this, "上传失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(PreviewActvity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
