/*
 * Builds the user's own card. The avatar is loaded from the small-head address for the person id
 * kept in preferences; name and school come from the cached "eyu.user" object; the QR image is
 * encoded on the device from the same person id. When the cached user is missing or encoding
 * fails, those views keep their layout defaults.
 */
package net.cylalix.app.eyu.ui.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 我的二维码: the user's card (avatar, name, school) with a QR code of the user's person id.
 */
public class QRCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_view);
		((TextView) findViewById(R.id.title)).setText("我的二维码");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// One id feeds both the avatar address and the QR text, so the code always matches the
		// shown picture.
		String personId = EyuPreference.I().getPersonId();
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + personId,
				(ImageView) findViewById(R.id.userPhoto), EyuApplication.defaultOptions());
		if (jyUser != null) {
			((TextView) findViewById(R.id.name)).setText(jyUser.getName());
			((TextView) findViewById(R.id.s_school)).setText(jyUser.getOrganame());
		}
		// 220 dp turned into pixels; for example, if dip2px gives 440, the bit matrix is 440 by
		// 440 and the pixel array holds 193,600 ints.
		Bitmap qrcode = createQRCode(personId, DisplayUtil.dip2px(this, 220));
		if (qrcode != null) {
			((ImageView) findViewById(R.id.qrcode)).setImageBitmap(qrcode);
		}
	}

	/** A black-on-white QR code of the text, size pixels square; null if it cannot be encoded. */
	private Bitmap createQRCode(String text, int size) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			// One color per pixel in row-major order, so pixel (x, y) sits at index y * size + x.
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Example: with size 440, the module at x = 3, y = 2 goes to index 2 * 440 + 3
					// = 883; a set bit is drawn black, a clear one white.
					pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			// RGB_565 has no alpha channel, and pure black and pure white convert to it without
			// loss.
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			// The stride equals size because the rows in pixels are packed back to back with no
			// padding.
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			return bitmap;
		} catch (WriterException e) {
			// null tells onCreate to leave the QR view unset.
			return null;
		}
	}
}
