/*
 * Turns GroupActivity's group list into a picker: after the parent screen is built, it renames the
 * title and sets its own click handler on the list, so a tap opens that group's chat and then
 * closes both this picker and the new-chat picker.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.message.ChatActivity;

/**
 * 选择群: the group list of GroupActivity, opened from the new-chat picker. Choosing a group opens
 * its chat and closes the picker.
 */
public class ChooseGroupActivity extends GroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first, since it builds the title and list views looked up below.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText("选择群");
		((ListView) findViewById(R.id.pinsectionlistview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Contact group = (Contact) parent.getAdapter().getItem(position);
				// Section header rows have no id.
				if (TextUtils.isEmpty(group.getPersonId())) {
					return;
				}
				Intent intent = new Intent(ChooseGroupActivity.this, ChatActivity.class);
				intent.putExtra("chatId", group.getPersonId());
				intent.putExtra("chatName", group.getName());
				intent.putExtra("chatUserType", "");
				intent.putExtra("isOpen", group.isOpen());
				intent.putExtra("isGroup", 1);
				startActivity(intent);
				// The new-chat picker is closed along with this one, so Back from the chat does
				// not return to either picker.
				EyuApplication.I.finishActivity(ChooseContactNewActivity.class);
				finish();
			}
		});
	}
}
