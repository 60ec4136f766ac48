/*
 * Shows one school notice, passed in as a serialized message extra, and lets the user forward it.
 * The message content is a JSON string. getKeyValue pulls the title, content and sender name out
 * of it for display. The forward button copies the title and content into an AppTemplate and opens
 * the class-creation screen with it.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.entity.AppTemplate;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.app.AppClassCreateActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNofityActivity extends BaseActivity {
	private TextView title;
	private ImageButton leftBtn;
	private TextView msgTitle,msgSender,detail;
	private Button zfBtn;
	private Message message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_notify_view);
		// This is null when the extra is missing; both the display code and the forward button
		// check for that case.
		message=(Message)getIntent().getSerializableExtra("message");
		initUI();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("学校通知");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SchoolNofityActivity.this.finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		msgTitle=(TextView)findViewById(R.id.msgTitle);
		msgSender=(TextView)findViewById(R.id.msgSender);
		detail=(TextView)findViewById(R.id.detail);
		zfBtn=(Button)findViewById(R.id.zfBtn);
		zfBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SchoolNofityActivity.this,AppClassCreateActivity.class);
				AppTemplate appTemplate=new AppTemplate();
				// Without a message, the template is sent with an empty title and empty content.
				String msgT="";
				String msgC="";
				if(message!=null){
					String content=message.getContent();
					msgT=getKeyValue(content, "title");
					msgC=getKeyValue(content, "content");
				}
				appTemplate.setTitle(msgT);
				appTemplate.setContent(msgC);
				// The template is keyed by its class's simple name, so the receiving screen must
				// read it under that same key.
				intent.putExtra(AppTemplate.class.getSimpleName(), appTemplate);
				startActivity(intent);
			}
		});
		if(message!=null){
			String content=message.getContent();
			String msgT=getKeyValue(content, "title");
			String msgC=getKeyValue(content, "content");
			String msgN=getKeyValue(content, "sendName");
			msgTitle.setText(msgT);
			msgSender.setText(msgN);
			detail.setText(msgC);
		}
	}
	/**
	 * Returns the string stored under key, or "" when the key is missing or its value is empty;
	 * for example, {"title":"A"} with key sendName gives "". Null or empty input is returned
	 * unchanged. Input that is not valid JSON is also returned as it is, so the raw text is what
	 * gets shown.
	 */
	private String getKeyValue(String params,String key){
		if(!TextUtils.isEmpty(params)){
			try {
				JSONObject jsonObject = new JSONObject(params);
				if (jsonObject != null) {
					params = jsonObject.optString(key);
					if(TextUtils.isEmpty(params)){
						params="";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return params;
	}
}
