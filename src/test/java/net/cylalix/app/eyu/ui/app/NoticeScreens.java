package net.cylalix.app.eyu.ui.app;

import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.widget.ListView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.message.NoticeCentreTest;
import net.cylalix.app.eyu.ui.message.NotifyCenterActivity;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;

/** What the notice and score tests do on the screens: the pull-to-refresh lists and their rows. */
abstract class NoticeScreens extends AppTest {

	/** The list of a screen once its first refresh (started half a second after the layout) has filled it with n rows. */
	static ListView list(Activity activity, int n) {
		ListView list = ((PullToRefreshAutoLoadListView) view(activity, R.id.listview)).getRefreshableView();
		waitFor(n + " rows", () -> list.getAdapter() != null && count(list) == n);
		return list;
	}

	/** The list of the 通知中心, opened from the message tab once n notices have come. */
	ListView centre(MainActivity main, String personid, int n) {
		ListView tab = NoticeCentreTest.messageTab(main, server, personid);
		waitFor(n + " notices", () -> String.valueOf(n).equals(NoticeCentreTest.tip(tab, 16)));
		ListView list = view(start(NotifyCenterActivity.class, NoticeCentreTest.click(tab, NoticeCentreTest.rowOf(tab, 16))),
				R.id.listview);
		waitFor("the notices listed", () -> list.getAdapter().getCount() == n);
		return list;
	}

	static void click(ListView list, int i) {
		clickItem(list, list.getHeaderViewsCount() + i);
	}
}
