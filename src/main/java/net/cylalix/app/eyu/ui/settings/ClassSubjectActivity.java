/*
 * Lists the classes and subjects a teacher teaches, parsed from the "teachesubjectlist" intent
 * extra. Duplicate entries are dropped before the list goes to an ArrayAdapter that shows one
 * class name and one subject name per row. With an empty or missing extra no adapter is set, and
 * the list stays blank.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.TeacheSubject;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.TeacheSubjectlistManager;
import net.cylalix.app.eyu.ui.BaseActivity;

public class ClassSubjectActivity extends BaseActivity {

	private ImageButton leftBtn;
	private TextView title;
	private ListView listView;
	private String teachesubjectlist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_class_subject_activity);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("班级/科目");
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		listView=(ListView) findViewById(R.id.listView1);
		this.teachesubjectlist=getIntent().getStringExtra("teachesubjectlist");
		
		if(!TextUtils.isEmpty(teachesubjectlist)){
			List<TeacheSubject> teacheSubjects=TeacheSubjectlistManager.paserTeachesubjects(teachesubjectlist);
			List<TeacheSubject> tempTeacheSubjects = new ArrayList<TeacheSubject>();
			// Keeps the first occurrence of each entry, in order. contains relies on
			// TeacheSubject.equals, so without an override only a repeat of the same object is
			// removed. Checking against a growing list makes this quadratic in the number of
			// entries.
			for(int i=0;i<teacheSubjects.size();i++){
				TeacheSubject teacheSubject = teacheSubjects.get(i);
				if(!tempTeacheSubjects.contains(teacheSubject)){
					tempTeacheSubjects.add(teacheSubject);
				}
			}
			listView.setAdapter(new ClassSubjectAdapter(getBaseContext(), tempTeacheSubjects));	
		}
		
		
	}
	
	class ClassSubjectAdapter extends ArrayAdapter<TeacheSubject> {
		private LayoutInflater mInflater;

		public ClassSubjectAdapter(Context ctx, List<TeacheSubject> objects) {
			// Passes resource id 0 because getView inflates its own row layout and never uses a
			// default one.
			super(ctx, 0, objects);
			this.mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TeacheSubject teacheSubject= getItem(position);
			// Reuses a recycled row view when the list supplies one and inflates
			// class_subject_item only when it does not.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.class_subject_item, null);
			}
			
			// Both text views are looked up on every call because no view holder is kept.
			TextView tv_class = (TextView) convertView.findViewById(R.id.tv_class);
			TextView tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
			
			tv_class.setText(teacheSubject.getClassname());
			tv_subject.setText(teacheSubject.getSubjectname());
			
			return convertView;
		}
	}
}
