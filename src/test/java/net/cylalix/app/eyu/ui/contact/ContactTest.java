package net.cylalix.app.eyu.ui.contact;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;

/** Helpers of the address-book tests: the book from the Discover tab, the rows as shown, a host for the tab fragments. */
public abstract class ContactTest extends AppTest {

	/** Opens the address book from the Discover tab. */
	public static ContactActivity openBook(MainActivity main) {
		clickInTab(main, "DiscoveryFragment", R.id.contacts);
		return next(ContactActivity.class);
	}

	/** The texts of the list's rows as drawn, section headers in brackets. */
	public static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) == null) {
				continue; // a header view of the list
			}
			View row = a.getView(i, null, list);
			TextView section = row.findViewById(R.id.section);
			TextView name = row.findViewById(R.id.name);
			sb.append(sb.length() > 0 ? " " : "")
					.append(section != null ? "[" + section.getText() + "]" : name.getText());
		}
		return sb.toString();
	}

	/** Taps the row that shows the name (not a section header). */
	public static void tap(ListView list, String name) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) != null && a.isEnabled(i)) {
				TextView text = a.getView(i, null, list).findViewById(R.id.name);
				if (text != null && name.contentEquals(text.getText())) {
					list.performItemClick(null, i, i);
					return;
				}
			}
		}
		throw new AssertionError("no row " + name + " in " + rows(list));
	}

	/** Shows a tab fragment of the book, which has no host in the app, as a pager would show it. */
	public static FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		fragment.setUserVisibleHint(true);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
