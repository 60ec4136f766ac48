/*
 * Shows the school staff as a checkable list split into letter sections inside
 * ChooseContactActivity, with principals first and then teachers and other staff. The selection
 * rules and lifecycle match a click handler that edits the activity's shared setList: newInstance
 * caches one instance, and initUI runs from onActivityCreated and starts ContactTask. ContactTask
 * shows any cached ContactEducator and calls loadNetContact when the cache is missing or older
 * than three hours. Both paths end in setupUI, which refills the lists held by the adapter and
 * index bar and then shows or hides the empty view.
 */
package net.cylalix.app.eyu.ui.contact;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedChooseAdapter;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class ChooseEducatorFragment extends BaseFragment{
	
	/**
	 * Single cached instance; onDestroyView resets it to null so that a later newInstance creates
	 * a new fragment.
	 */
	private static ChooseEducatorFragment fragment;
	private IndexBarView indexbarView;
	private PinnedSectionListView sectionlistview;
	private PinnedChooseAdapter contactAdapter;
	List<Integer> sectionPos = new ArrayList<Integer>();
	List<Contact> newContact = new ArrayList<Contact>();	
	private EmptyView empty_view;
	List<Contact> setList = null;
	/**
	 * Taken from ChooseContactActivity in initUI. The click handler needs both lists, so it
	 * assumes that host.
	 */
	List<Contact> defaultList = null;
	
    public static ChooseEducatorFragment newInstance() {
        if(fragment == null) {
    		fragment = new ChooseEducatorFragment();
    		Bundle bundle = new Bundle();
    		// The title is fixed for every user type.
    		bundle.putString("title", "教职工");
    		fragment.setArguments(bundle);
        }
        return fragment;
    }
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                    ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.tab_contact_view, null);
            return view;
    }
    
    @Override
    public void onDestroyView() {
        fragment = null;
        super.onDestroyView();
    }
    
    
    private void initUI() {
    	Activity activity = getActivity();
		if (activity instanceof ChooseContactActivity) {
			setList = ((ChooseContactActivity) activity).getSetList();
			defaultList = ((ChooseContactActivity) activity).getDefaultList();
		}
		
    	
    	sectionlistview = (PinnedSectionListView)getView().findViewById(R.id.pinsectionlistview);
    	sectionlistview.setShadowVisible(false);
    	sectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contact contact = (Contact) parent.getAdapter().getItem(
						position);
				Activity activity = getActivity();
				if (activity instanceof ChooseContactActivity) {
					PinnedChooseAdapter.ViewHolder holder = (PinnedChooseAdapter.ViewHolder) view.getTag();
					int state = ((ChooseContactActivity) activity).getState();
					// Rows in defaultList stay checked; any other checked row is removed from
					// setList, and the activity is refreshed.
					if (holder.cb.isChecked()) {
						if (defaultList.size() == 0
								|| !defaultList.contains(contact)) {
							setList.remove(contact);
							holder.cb.setChecked(false);
							((ChooseContactActivity) activity).refresh();
						}
					} else {
						// With state 2, a fourth pick is refused: size 3 makes setList.size() > 2
						// true, so a toast is shown instead.
						if (setList.size() > 2 && state == 2) {
							Toast.makeText(getActivity(), "一次转发至多3个对象",
									Toast.LENGTH_SHORT).show();
						} else {
							setList.add(contact);
							holder.cb.setChecked(true);
							((ChooseContactActivity) activity).refresh();
						}
					}
				}
				
			}
		});
		
    	// The adapter shares newContact and sectionPos with setupUI, so notifyDataSetChanged is
    	// enough to show a rebuild.
    	contactAdapter = new PinnedChooseAdapter(getActivity(),newContact, sectionPos, setList);
		sectionlistview.setAdapter(contactAdapter);
		indexbarView = (IndexBarView)getView().findViewById(R.id.indexbar);
		empty_view = (EmptyView)getView().findViewById(R.id.empty_view);
		empty_view.setOnLoadListener(new EmptyView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadNetContact();
			}
		});
		// The empty view gets a reload listener, but no animation is started before the cache
		// read.
		new ContactTask().execute();
    }
    
	/**
	 * 获取联系人信息
	 * 
	 */
	private void loadNetContact(){
		AjaxParams params = new AjaxParams();
		params.put("personId", EyuPreference.I().getPersonId());
		// Same request as the class contacts but with type "3"; userType is added only when a
		// cached JyUser exists.
		params.put("type", "3");
		JyUser user = (JyUser) EyuApplication.I
				.readObject("eyu.user");
		if(user != null){
			params.put("userType", user.getUsertype());
		}
		FinalHttp http = new FinalHttp();
		http.configTimeout(60000);
		http.post(HttpActions.USER_CONTACTS, params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String t) {
						Log.d(t);
						if (!TextUtils.isEmpty(t)) {
							
							ContactEducator ce = ContactEducator.parseJson(t);
							if(ce!=null){
								setupUI(ce);
							}
						}
						// Runs after every non-failing response. If setupUI did not hide the empty
						// view because the body was blank, unparsable or held no rows, the failure
						// message replaces the animation.
						if(empty_view!=null){
							if(empty_view.getVisibility() == View.VISIBLE){
								empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
							}
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dismissdialog();
						// When detached, the view may be gone, so the message is skipped.
						if(!isDetached()){
							if(empty_view!=null){
								if(empty_view.getVisibility() == View.VISIBLE){
									empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
								}
							}
						
						}
					}
				});

	}
    
    private class ContactTask extends AsyncTask<Void, Integer, ContactEducator> {
        @Override
        protected ContactEducator doInBackground(Void... params) {
        	// The cast assumes that the object cached under ContactEducator.key is a
        	// ContactEducator.
        	ContactEducator contact =(ContactEducator)EyuApplication.I.readObject(ContactEducator.key);
            return contact;
        }
        @Override
        protected void onPostExecute(ContactEducator result) {
            if(result!=null){
            	setupUI(result);
            }
            // 3 × 60 × 60 × 1000 = 10,800,000 ms; within that age the cached list alone is used.
            long cacheEffectTime = 60 * 60 * 1000 * 3;
           if(result == null || !EyuApplication.I.isExistDataCache(ContactEducator.key, cacheEffectTime)){
        	   loadNetContact();
            }
        }
    }
	
	private void setupUI(ContactEducator ce){
		// Skips late callbacks once the fragment has no activity.
		if(getActivity()==null || this.isDetached()){
			return;
		}
		newContact.clear();
		sectionPos.clear();
		List<Contact> principalList = ce.getmPrincipalList();
		List<Contact> teacherList = ce.getmTeacherList();
		List<Contact> ohterList = ce.getmOtherList();
		// Other staff are merged into the teacher list, so they share its letter sections after
		// sorting.
		teacherList.addAll(ohterList);
		
		// Stub for the current user; removing it relies on Contact.equals recognising the matching
		// list entry.
		Contact me = new Contact();
		me.setPersonId(EyuPreference.I().getPersonId());
		me.setName(EyuPreference.I().getRealName());
		principalList.remove(me);
		teacherList.remove(me);
		
		// Sorting is required because the loop below only opens a new section when the letter
		// differs from the previous contact.
		Collections.sort(teacherList, ContactEducator.comparator);
		Contact pre = new Contact();
		// Principals get one "#" header section at the top. pre keeps that "#" letter, so a
		// following teacher whose letter is also "#" continues the section without a new header.
		if(principalList!=null && principalList.size()>0){
			pre.setZimu("#");
			pre.setName("校长");
			newContact.add(pre);
			sectionPos.add(newContact.indexOf(pre));
			newContact.addAll(principalList);
		}
		// A teacher with a new letter is added twice: the first copy's index is recorded in
		// sectionPos as the header, and the second is the row. For letters B, C, C the rows are
		// B-header, B, C-header, C, C.
		for (final Contact t : teacherList) {
			if (pre != null && pre.getZimu() != null && pre.getZimu().equals(t.getZimu())) {
				newContact.add(t);
			} else {
				newContact.add(t);
				sectionPos.add(newContact.indexOf(t));
				newContact.add(t);
				pre = t;
			}
		}
		contactAdapter.notifyDataSetChanged();
		// The header rows count too, so the empty view shows only when there are no sections at
		// all.
		if(contactAdapter.getCount() > 0)
		{
			empty_view.setVisibility(View.GONE);
		}
		else{
			empty_view.setVisibility(View.VISIBLE);
		}
		empty_view.stopAnimation();
		// The index bar jumps to the positions in sectionPos.
		indexbarView.setData(sectionlistview,newContact, sectionPos);
		sectionlistview.setIndexbarView(indexbarView);
	}
}
