/*
 * Exercises two list widgets inside a bare activity laid out at 480 by 800. A pull-to-refresh list
 * gets synthetic drags and counts the refreshes they start. A pinned-section list gets its index
 * bar touched and must jump to sections. show() must run before the touch helpers so the views
 * have sizes, and drag() and touch() build their motion events by hand.
 */
package net.cylalix.app.eyu.widget;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshListView;

/** The list behaviours the screens rest on: pull to refresh, and the index bar's jump to a section. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * JUnit makes a fresh test instance for each test method, so each test gets its own set-up
	 * activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void aPullDownRefreshesOnceUntilTheRefreshIsComplete() {
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		list.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, Arrays.asList("一", "二")));
		// A one-element array lets the anonymous listener count refreshes from inside.
		final int[] refreshes = new int[1];
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshes[0]++;
			}
		});
		show(list);

		// A 400-pixel pull, from 20 to 420, starts a refresh; a second one while it runs is
		// ignored until onRefreshComplete.
		drag(list, 20, 420);
		assertEquals(1, refreshes[0]);
		drag(list, 20, 420);
		assertEquals("no second refresh while one runs", 1, refreshes[0]);
		list.onRefreshComplete();
		// A 10-pixel pull stays below the distance that starts a refresh.
		drag(list, 20, 30);
		assertEquals("a short pull does not refresh", 1, refreshes[0]);
		// setRefreshing starts a refresh without any drag, and the listener is called again.
		list.setRefreshing();
		assertEquals(2, refreshes[0]);
	}

	@Test
	public void theIndexBarJumpsToTheTouchedSection() {
		List<Contact> items = new ArrayList<Contact>();
		for (String zimu : new String[] { "L", "L", "L", "W", "W", "Z", "Z" }) {
			Contact contact = new Contact();
			contact.setZimu(zimu);
			items.add(contact);
		}
		PinnedSectionListView list = new PinnedSectionListView(activity, null);
		list.setAdapter(new ArrayAdapter<Contact>(activity, android.R.layout.simple_list_item_1, items));
		IndexBarView bar = new IndexBarView(activity, null);
		// The section starts 0, 3 and 5 are the first L, W and Z items of the list above.
		bar.setData(list, items, Arrays.asList(0, 3, 5));
		FrameLayout root = new FrameLayout(activity);
		root.addView(list);
		root.addView(bar, new FrameLayout.LayoutParams(40, 300));
		show(root);

		// On a 300-pixel bar with three sections, y 150 falls in the second and y 290 in the
		// third; the asserts expect positions 3 and 5.
		touch(bar, MotionEvent.ACTION_DOWN, 150);
		// When no item is selected the list's first visible position is compared instead.
		assertEquals(3, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());
		touch(bar, MotionEvent.ACTION_MOVE, 290);
		assertEquals(5, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());
	}

	private void show(View view) {
		activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
		View root = activity.getWindow().getDecorView();
		// Measuring and laying out the decor view at exactly 480 by 800 gives the widgets real
		// bounds before any touch, so positions map onto rows and sections.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private static void drag(View view, float fromY, float toY) {
		// Every event shares one down time; the ten moves are 10 ms apart, each a tenth of the
		// distance further, so 20 to 420 moves 40 pixels a step, and the up comes at 200 ms on the
		// end point.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// A single event whose down and event times are both now, at x 10, inside the
		// 40-pixel-wide bar.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}
}
