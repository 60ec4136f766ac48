/*
 * Renames a group chat: the name field is prefilled from the intent, and Save posts the new name
 * through MsgGroupTask with action 4. The result comes back asynchronously as an EventBus Bundle,
 * handled on the main thread by onEventMainThread, which closes the screen only when the reply
 * names this chat. Registering in onCreate and unregistering in onDestroy limit event delivery to
 * the activity's lifetime.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;

public class ChangeNameActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	private ImageButton leftBtn;
	private Button rightBtn;
	private EditText name;
	private ImageButton clear;
	/**
	 * Id of the group being renamed, from the chatId extra; matched against groupId in incoming
	 * events.
	 */
	String chatId;
	String chatName;
	int isGroup = 1;
	boolean isOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_name_view);
		EventBus.getDefault().register(this);
		this.initUI();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initUI() {
		chatId = getIntent().getStringExtra("chatId");
		chatName = getIntent().getStringExtra("chatName");
		isGroup = getIntent().getIntExtra("isGroup", 1);
		isOpen = getIntent().getBooleanExtra("isOpen", false);
		title = (TextView) findViewById(R.id.title);
		title.setText("讨论组名称");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		rightBtn = (Button) findViewById(R.id.rightBtn2);
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);

		name = (EditText) this.findViewById(R.id.name);
		clear = (ImageButton) this.findViewById(R.id.clear);
		clear.setOnClickListener(this);

		name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the clear button visible only while the field holds text.
				if (TextUtils.isEmpty(s)) {
					clear.setVisibility(View.GONE);
				} else {
					clear.setVisibility(View.VISIBLE);
				}
			}

		});

		// Set after the watcher is attached, so the clear button reflects the prefilled name; the
		// cursor then moves to the end.
		name.setText(chatName);
		if (!TextUtils.isEmpty(chatName)) {
			name.setSelection(chatName.length());
		}
		
	}

	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String broadcast = bundle.getString("broadcast");
			// Only group broadcasts with action 4, the action changeName posts, are handled.
			if (!TextUtils.isEmpty(broadcast) && broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {
				switch (bundle.getInt("action")) {
				case 4:
					String groupId=bundle.getString("groupId"); 
					String groupName=bundle.getString("groupName");
					// Success needs a non-empty name and a groupId equal to chatId; otherwise the
					// failure toast shows and the screen stays open.
					if(!TextUtils.isEmpty(groupName) && chatId.equals(groupId)){
						chatName=groupName;
						name.setText(chatName);
						Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Sends nothing without a chat id; the outcome arrives later through onEventMainThread, not as
	 * a return value.
	 */
	private void  changeName(String groupname){
		if(!TextUtils.isEmpty(chatId)){
			MsgGroupTask msgGroupTask=new MsgGroupTask(this);
			msgGroupTask.setAction(4);
			msgGroupTask.setGroupname(groupname);
			msgGroupTask.setGroupId(chatId);
			msgGroupTask.postMsg();			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn: 
			finish();
			break;
		case R.id.rightBtn2: 
			String cname = name.getText().toString();
			// Empty or unchanged names are rejected locally with a toast, so no request is sent.
			if (TextUtils.isEmpty(cname)) {
				Toast.makeText(this, "名称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(cname.equals(chatName)){
				Toast.makeText(this, "名称没有更改", Toast.LENGTH_SHORT).show();
				return;
			}
			this.changeName(cname);
			break;
		case R.id.clear:
			name.setText("");
			break;
		}
	}

}
