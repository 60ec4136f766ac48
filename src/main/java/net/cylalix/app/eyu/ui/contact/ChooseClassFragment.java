/*
 * Shows the class contacts as a checkable list split into letter sections inside
 * ChooseContactActivity, and adds or removes clicked contacts in the activity's shared selection
 * list. newInstance keeps one static instance until its view is destroyed. onActivityCreated then
 * runs initUI, which needs the inflated view to wire the list, adapter and empty view, and then
 * starts ContactTask. ContactTask shows any cached ContactClass and calls loadNetContact when that
 * cache is missing or stale. Both paths end in setupUI, which refills the lists that the adapter
 * and index bar read.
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
import java.util.List;

import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.entity.ContactClass;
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
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedChooseAdapter;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class ChooseClassFragment extends BaseFragment{
	
	/**
	 * Single cached instance returned by newInstance; onDestroyView clears it, so the next call
	 * builds a fresh fragment with new arguments.
	 */
	private static ChooseClassFragment fragment;
	private IndexBarView indexbarView;
	private PinnedSectionListView sectionlistview;
	private PinnedChooseAdapter contactAdapter;
	/**
	 * Positions in newContact where a section starts. The adapter and index bar hold these same
	 * list objects, so setupUI refills both lists in place instead of replacing them.
	 */
	List<Integer> sectionPos = new ArrayList<Integer>();
	List<Contact> newContact = new ArrayList<Contact>();	
	private EmptyView empty_view;
	/**
	 * Both come from ChooseContactActivity and stay null under any other host. setList is the live
	 * selection; entries in defaultList cannot be unchecked from this list.
	 */
	List<Contact> setList = null;
	List<Contact> defaultList = null;
	
    public static ChooseClassFragment newInstance() {
        if(fragment == null) {
        	fragment = new ChooseClassFragment();
    		Bundle bundle = new Bundle();
    		String userType = EyuPreference.I().getUserType();
    		// Parents get a different tab title from all other user types.
    		if(userType.equals(UserType.PARENT.toString())){
    			bundle.putString("title", "班成员");
    		}else{
    			bundle.putString("title", "家长");
    		}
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
            // The layout must supply pinsectionlistview, indexbar and empty_view, which initUI
            // looks up.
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
					// A checked row is unchecked only when defaultList is empty or lacks the
					// contact, so preset defaults stay selected. The activity's refresh runs after
					// each change.
					if (holder.cb.isChecked()) {
						if (defaultList.size() == 0
								|| !defaultList.contains(contact)) {
							setList.remove(contact);
							holder.cb.setChecked(false);
							((ChooseContactActivity) activity).refresh();
						}
					} else {
						// In state 2 the selection is capped at three: with three or more already
						// chosen, a toast is shown and nothing is added.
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
    	// The adapter gets setList so that each row's checkbox can show whether that contact is
    	// selected.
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
		// The loading animation runs until setupUI or a failed request stops it.
		empty_view.startAnimation();
		new ContactTask().execute();
    }
    
	/**
	 * 获取联系人信息
	 * 
	 */
	private void loadNetContact(){
		AjaxParams params = new AjaxParams();
		// userType is sent only when a JyUser is cached under "eyu.user".
		params.put("personId", EyuPreference.I().getPersonId());
		params.put("type", "2");
		JyUser user = (JyUser) EyuApplication.I
				.readObject("eyu.user");
		if(user != null){
			params.put("userType", user.getUsertype());
		}
		FinalHttp http = new FinalHttp();
		// 60000 ms gives a 60-second timeout.
		http.configTimeout(60000);
		http.post(HttpActions.USER_CONTACTS, params,
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String t) {
						Log.d(t);
						// An empty or unparsable response only stops the animation and leaves any
						// earlier list on screen.
						if (!TextUtils.isEmpty(t)) {
							ContactClass cp = ContactClass.parseJson(t);
							if (cp != null) {
								setupUI(cp);
								
							}else{
								empty_view.stopAnimation();
							}
							
						}else {
							empty_view.stopAnimation();
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// The failure message is skipped once the fragment is detached.
						if(!isDetached()){
							empty_view.stopAnimation("加载失败，请稍后再试\n点击刷新");
							}
					}
				});
	}
	
    private class ContactTask extends AsyncTask<Void, Integer, ContactClass> {
        @Override
        protected ContactClass doInBackground(Void... params) {
        	// Runs off the main thread. The cast assumes that the object stored under
        	// ContactClass.key is a ContactClass.
        	ContactClass contact =(ContactClass)EyuApplication.I.readObject(ContactClass.key);
            return contact;
        }
        @Override
        protected void onPostExecute(ContactClass result) {
            if(result!=null){
            	setupUI(result);
            }
            // 60 × 60 × 1000 × 3 = 10,800,000 ms. A cache older than three hours triggers a
            // network load even after the cached list has been shown.
            long cacheEffectTime = 60 * 60 * 1000 * 3;
            if(result == null || !EyuApplication.I.isExistDataCache(ContactClass.key, cacheEffectTime)){
            	loadNetContact();
            }
        }
    }
	
	private void setupUI(ContactClass cp){
		// Network and cache callbacks can arrive after the fragment has left its activity; they
		// are ignored then.
		if(getActivity()==null || this.isDetached()){
			return;
		}
		newContact.clear();
		sectionPos.clear();
		List<Contact> teacher = cp.getmTeacherList();
		List<Contact> parent = cp.getmParentList();
		
		// Stub for the current user so that they are left out of their own list. The removal
		// depends on Contact.equals matching this stub against list entries.
		Contact me = new Contact();
		me.setPersonId(EyuPreference.I().getPersonId());
		me.setName(EyuPreference.I().getRealName());
		teacher.remove(me);
		parent.remove(me);
		
		Contact pre = new Contact();
		String userType = EyuPreference.I().getUserType();
		// Only parents get a leading teacher section: a header Contact with letter "#" at index 0,
		// followed by every teacher. pre is then reset, so the first parent always opens a new
		// section.
		if(userType.equals(UserType.PARENT.toString())){
			pre.setZimu("#");
			pre.setName("教师");
			newContact.add(pre);
			sectionPos.add(newContact.indexOf(pre));
			newContact.addAll(teacher);
			pre = new Contact();
		}
		// Parents are grouped by consecutive getZimu letters, so the list must arrive in letter
		// order. When the letter changes, the contact is added twice: the first copy's index goes
		// into sectionPos as the section header, and the second is its row. For letters A, A, B
		// the rows are A-header, A, A, B-header, B.
		for (final Contact p : parent) {			
			if(pre!=null && pre.getZimu()!=null && pre.getZimu().equals(p.getZimu())){
    			newContact.add(p);
			}else{
				newContact.add(p);
				sectionPos.add(newContact.indexOf(p));
				newContact.add(p);
				pre = p;
			}
		}
		contactAdapter.notifyDataSetChanged();
		// The count includes header rows, so the empty view hides whenever any section exists.
		if(contactAdapter.getCount() > 0)
			{
			empty_view.setVisibility(View.GONE);
			}
			else{
				empty_view.setVisibility(View.VISIBLE);
			}
		empty_view.stopAnimation();
		// The index bar is given the same list and positions so it can jump to each section start.
		indexbarView.setData(sectionlistview,newContact, sectionPos);
		sectionlistview.setIndexbarView(indexbarView);
	}
}
