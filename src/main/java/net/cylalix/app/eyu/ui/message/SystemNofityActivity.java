/*
 * Shows one system notice from the serialized "message" extra: the JSON in its content supplies
 * the title and body, and its createTime the time line. Without the extra, the three text views
 * keep whatever the layout gives them.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DateUtil;

/**
 * @Description: (系统通知详情) One system notice, passed as the "message" extra; its content is
 * JSON with "title" and "content".
 */
public class SystemNofityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_nofity_view);
		Message message = (Message) getIntent().getSerializableExtra("message");

		((TextView) findViewById(R.id.title)).setText("系统通知");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (message != null) {
			JSONObject json;
			try {
				// Content that is not valid JSON falls back to an empty object, so optString gives
				// "" for title and body while the time is still shown.
				json = new JSONObject(message.getContent());
			} catch (JSONException e) {
				json = new JSONObject();
			}
			((TextView) findViewById(R.id.msgTitle)).setText(json.optString("title"));
			((TextView) findViewById(R.id.time)).setText(DateUtil.getDateStr(this, message.getCreateTime()));
			((TextView) findViewById(R.id.detail)).setText(json.optString("content"));
		}
	}
}
