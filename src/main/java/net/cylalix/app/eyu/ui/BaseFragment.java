/*
 * Fragment base that lazily creates one loading dialog and shows or dismisses it with a message,
 * defaulting to "正在加载".
 */
package net.cylalix.app.eyu.ui;

import android.support.v4.app.Fragment;

import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.widget.LoadingDialog;

public class BaseFragment extends Fragment {

	private LoadingDialog dialog;

	protected void showDialog(String msg) {
		// Shows nothing unless the fragment is attached to an activity and marked visible to the
		// user, as for the current page of a pager.
		if (getActivity()!= null&&!isDetached() && getUserVisibleHint()) {
			if (dialog == null) {
				dialog = new LoadingDialog(getActivity(),R.style.Loading);
			}

			dialog.setMessage(msg);
			if (!dialog.isShowing()) {
				dialog.show();
			}

		}
	}

	protected void showDialog() {
		showDialog("正在加载");
	}

	protected void dismissdialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
