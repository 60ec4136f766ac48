/*
 * Adds the user's groups as a tab of ChooseContactActivity. The groups are read off the main
 * thread and turned into a flat row list: a header row, then the groups of each non-empty section.
 * sectionPos and newContact are held by the adapter as well, so they are refilled in place. Taps
 * add groups to or take them from the host's chosen list (setList). Preset choices (defaultList)
 * cannot be removed, and in state 2 no more than three may be chosen. The host is told through
 * refresh after each change.
 */
package net.cylalix.app.eyu.ui.contact;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedChooseAdapter;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

/**
 * "群组" tab of the forward picker: the user's groups (open groups and often-used discussion
 * groups, from the local table), chosen with the same rules as the contact tabs.
 */
public class ChooseGroupFragment extends BaseFragment {

	private PinnedChooseAdapter adapter;
	private EmptyView empty_view;
	/**
	 * Indices in newContact of the header rows, kept in step with it by addSection.
	 */
	private List<Integer> sectionPos = new ArrayList<Integer>();
	private List<Contact> newContact = new ArrayList<Contact>();
	/**
	 * setList and defaultList are taken from the host; under any other host they stay null.
	 */
	private List<Contact> setList;
	private List<Contact> defaultList;

	public static ChooseGroupFragment newInstance() {
		ChooseGroupFragment fragment = new ChooseGroupFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", "群组");
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_contact_view, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		if (activity instanceof ChooseContactActivity) {
			setList = ((ChooseContactActivity) activity).getSetList();
			defaultList = ((ChooseContactActivity) activity).getDefaultList();
		}
		PinnedSectionListView sectionlistview = (PinnedSectionListView) getView().findViewById(R.id.pinsectionlistview);
		sectionlistview.setShadowVisible(false);
		// Passing setList lets rows that are already chosen show checked when they are bound.
		adapter = new PinnedChooseAdapter(getActivity(), newContact, sectionPos, setList);
		sectionlistview.setAdapter(adapter);
		sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Activity activity = getActivity();
				if (!(activity instanceof ChooseContactActivity)) {
					return;
				}
				ChooseContactActivity chooser = (ChooseContactActivity) activity;
				Contact group = (Contact) parent.getAdapter().getItem(position);
				PinnedChooseAdapter.ViewHolder holder = (PinnedChooseAdapter.ViewHolder) view.getTag();
				// A checked box means the group is in setList, because the adapter checks rows by
				// that list.
				if (holder.cb.isChecked()) {
					// Preset choices cannot be taken back.
					if (!defaultList.contains(group)) {
						setList.remove(group);
						holder.cb.setChecked(false);
						chooser.refresh();
					}
				} else if (setList.size() > 2 && chooser.getState() == 2) {
					Toast.makeText(activity, "一次转发至多3个对象", Toast.LENGTH_SHORT).show();
				} else {
					setList.add(group);
					holder.cb.setChecked(true);
					chooser.refresh();
				}
			}
		});
		empty_view = (EmptyView) getView().findViewById(R.id.empty_view);
		new GroupTask().execute();
	}

	/**
	 * Reads the groups on a worker thread; onPostExecute rebuilds the rows on the main thread.
	 */
	private class GroupTask extends AsyncTask<Void, Integer, List<Group>> {
		@Override
		protected List<Group> doInBackground(Void... params) {
			return TabGroupFragment.shownGroups();
		}

		@Override
		protected void onPostExecute(List<Group> groups) {
			// The read may finish after the fragment has left its activity; the rows and views are
			// then left alone.
			if (getActivity() == null || isDetached()) {
				return;
			}
			// Cleared rather than replaced, because the adapter holds these same two lists.
			newContact.clear();
			sectionPos.clear();
			List<Contact> open = new ArrayList<Contact>();
			List<Contact> discuss = new ArrayList<Contact>();
			if (groups != null) {
				for (Group g : groups) {
					Contact item = new Contact();
					item.setPersonId(g.getGroupId());
					item.setName(g.getGroupName());
					item.setIsGroup(1);
					item.setOpen(g.getIsOpen());
					(g.getIsOpen() ? open : discuss).add(item);
				}
			}
			// Open groups come first. A section with no groups adds no header, so 2 open groups
			// and no discussion groups give [header, g1, g2] with sectionPos [0].
			addSection("我的群", open);
			addSection("我的常用讨论组", discuss);
			adapter.notifyDataSetChanged();
			empty_view.stopAnimation();
			// The empty view shows only when both sections turned out empty.
			empty_view.setVisibility(newContact.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/** A header row (shown by its name) followed by the section's groups. */
	private void addSection(String name, List<Contact> items) {
		if (items.isEmpty()) {
			return;
		}
		Contact section = new Contact();
		section.setZimu("#");
		section.setName(name);
		// A header's index is the row count before it is added: 3 open groups put the second
		// header at 4.
		sectionPos.add(newContact.size());
		newContact.add(section);
		newContact.addAll(items);
	}
}
