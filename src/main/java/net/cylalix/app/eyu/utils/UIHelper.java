package net.cylalix.app.eyu.utils;

import android.content.Context;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.widget.LoadingDialog;

/**
 * One loading dialog for screens that are not a BaseActivity (adapters, fragments).
 */
public class UIHelper {
	private static LoadingDialog dialog;

	/** Shows the loading dialog with msg over context, an Activity, replacing any shown one. */
	public static void showDialog(Context context, String msg) {
		dismissdialog();
		dialog = new LoadingDialog(context, R.style.Loading);
		dialog.setMessage(msg);
		dialog.show();
	}

	public static void dismissdialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
