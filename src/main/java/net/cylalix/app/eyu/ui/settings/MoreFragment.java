/*
 * Provides the "more" tab: a list of entries and a title-bar button that opens the profile screen.
 * newInstance hands out a single shared instance, and that instance keeps its inflated view and
 * reuses it when the view is recreated. initUI wires every entry and the button to onClick after
 * the activity is created.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.jiaxiaobang.R;

/** 
 * @ClassName: MoreFragment 
 * @Description: 更多Fragment
 */

public class MoreFragment extends Fragment implements View.OnClickListener{
	
	public static final String TAG = MoreFragment.class.getSimpleName();
	/**
	 * Holds the one instance returned by every newInstance call, created lazily on the first call.
	 */
	private static MoreFragment moreFragment;
	private View mParent;
	private Activity mActivity;
	private TextView classNotify,homeworkNotify,scoreNotify,syncRes,teacherExtra;
	private TextView title;
	private ImageButton leftBtn;
	
	
	public static MoreFragment newInstance(){
		if(moreFragment== null){
			moreFragment = new MoreFragment(); 
		}
		return moreFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once. If it is still attached to an earlier container it is
		// detached first, because a view can belong to just one parent.
		if(mParent == null){
			mParent = inflater.inflate(R.layout.more_view, null);
		}
		ViewGroup parent = (ViewGroup) mParent.getParent();
		if(parent!=null){
			parent.removeView(mParent);
		}
		return mParent;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mParent and mActivity are refreshed here so that initUI and onClick use the current view
		// and host activity.
		mParent = getView();
		mActivity = getActivity();
		initUI();
	}
	
    private void initUI(){
    	title = (TextView) mParent.findViewById(R.id.title);
    	title.setText(R.string.home_tab_more);
    	classNotify =  (TextView) mParent.findViewById(R.id.classNotify);
    	homeworkNotify =  (TextView) mParent.findViewById(R.id.homeworkNotify);
    	scoreNotify =  (TextView) mParent.findViewById(R.id.scoreNotify);
    	syncRes =  (TextView) mParent.findViewById(R.id.syncRes);
    	teacherExtra =  (TextView) mParent.findViewById(R.id.teacherExtra);
    	
    	classNotify.setOnClickListener(this);
    	homeworkNotify.setOnClickListener(this);
    	scoreNotify.setOnClickListener(this);
    	syncRes.setOnClickListener(this);
    	teacherExtra.setOnClickListener(this);
    	
		leftBtn = (ImageButton) mParent.findViewById(R.id.leftBtn);
		// The left button gets the more_me icon and, through onClick, opens MeActivity.
		leftBtn.setImageResource(R.drawable.more_me);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.leftBtn:
			intent = new Intent(mActivity, MeActivity.class);
			startActivity(intent);
			break;
		case R.id.classNotify:
			startActivity(intent);
			break;
		case R.id.homeworkNotify:
			startActivity(intent);
			break;
		case R.id.scoreNotify:
			startActivity(intent);
			break;
		case R.id.syncRes:
			startActivity(intent);
			break;
		case R.id.teacherExtra:
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
