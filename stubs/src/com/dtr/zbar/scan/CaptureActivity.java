package com.dtr.zbar.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zbar.lib.work.QrcodeScanResult;

/**
 * Stand-in for the ZBar camera scanner library (a device; not served by any registry). There is no
 * camera: the code that a scan would read is typed into the field, and "scan" hands it back to the
 * caller as the result extra "result". The app starts it without waiting for a result; then it
 * hands the code on to the app's QR-code homework itself.
 */
public class CaptureActivity extends Activity {

	public static final String EXTRA_RESULT = "result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText code = new EditText(this);
		code.setHint("QR code");
		Button scan = new Button(this);
		scan.setText("scan");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, code.getText().toString()));
				if (getCallingActivity() != null) {
					finish();
				} else {
					QrcodeScanResult.handle(CaptureActivity.this, code.getText().toString());
				}
			}
		});
		layout.addView(code);
		layout.addView(scan);
		setContentView(layout);
	}
}
