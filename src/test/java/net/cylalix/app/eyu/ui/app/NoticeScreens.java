package net.cylalix.app.eyu.ui.app;

import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.widget.ListView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;

/** What the notice and score tests do on the screens: the pull-to-refresh lists and their rows. */
abstract class NoticeScreens extends AppTest {

	/** The list of a screen once its first refresh (started half a second after the layout) has filled it with n rows. */
	static ListView list(Activity activity, int n) {
		ListView list = ((PullToRefreshAutoLoadListView) view(activity, R.id.listview)).getRefreshableView();
		waitFor(n + " rows", () -> list.getAdapter() != null && count(list) == n);
		return list;
	}

	static void click(ListView list, int i) {
		clickItem(list, list.getHeaderViewsCount() + i);
	}
}
