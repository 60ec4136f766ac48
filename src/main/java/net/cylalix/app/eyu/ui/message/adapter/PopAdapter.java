package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import net.cylalix.app.eyu.jiaxiaobang.R;

/**
 * The message tab's "+" menu: row 0 starts a chat, row 1 scans a QR code.
 */
public class PopAdapter extends ArrayAdapter<String> {

	public PopAdapter(Context context) {
		super(context, R.layout.simple_list_item, new String[] { "发起聊天", "扫一扫" });
	}
}
