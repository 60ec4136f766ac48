/*
 * Lists the organizations passed in under "organize" as an expandable list, with one group per
 * organization and its members as child rows. If the extra is missing, onCreate shows a toast and
 * finishes. Otherwise it builds the title bar and calls steupList, which drops members whose
 * usertype is "1" from each group before creating the adapter. OrganizationExpandAdapter reads
 * group and child counts straight from those filtered lists. Child rows show a head image, name
 * and subject, and all checkboxes are hidden.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class ShowMemberActivity extends BaseActivity {
    private ImageButton leftBtn;
    private TextView title;
    private ExpandableListView listview;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Holds the organization list exactly as it arrived in the Intent; steupList later replaces
     * each Organize's member list in place.
     */
    private List<Organize> mCacheList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_show_member);

        // The extra is cast to ArrayList, so a serializable extra of any other type throws
        // ClassCastException here.
        mCacheList = (ArrayList<Organize>) getIntent().getSerializableExtra(
                "organize");
        // On a null list the rest of setup is skipped, leaving listview and adapter unset.
        if (mCacheList == null) {
            Toast.makeText(getBaseContext(), "没有发送班级！", Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            // These options cache images in memory and on disk and apply EXIF orientation; child
            // rows load head images with EyuApplication.defaultOptions() instead.
            DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();
            build.cacheInMemory(true);
            build.cacheOnDisc(true);
            build.considerExifParams(true);
            options = build.build();
            leftBtn = (ImageButton) findViewById(R.id.leftBtn);
            leftBtn.setVisibility(View.VISIBLE);
            title = (TextView) findViewById(R.id.title);
            title.setText("发送对象");
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            listview = (ExpandableListView) findViewById(R.id.expandlist);
            // Removing the default indicator leaves the expand_icon drawn in getGroupView as the
            // only expansion marker.
            listview.setGroupIndicator(null);
            steupList(mCacheList);}
    }



    /**
     * Builds the adapter data by keeping, for every organization, only members whose usertype is
     * not "1". For example, usertypes "1", "2" and null keep the last two, since "1".equals(null)
     * is false. The same Organize objects are reused, so the lists from the Intent are changed
     * too. A group left with no members still shows, with zero children. Each Organize must have a
     * non-null member list.
     */
    private void steupList( List<Organize> list) {

        List<Organize> organizes = new ArrayList<Organize>();
        for (int i = 0; i < list.size(); i++) {
            Organize organize = list.get(i);
            List<OrganizeMember> organizeMembers = organize.getList();
            List<OrganizeMember> tempOrganizeMembers = new ArrayList<OrganizeMember>();
            for (int j = 0; j < organizeMembers.size(); j++) {
                OrganizeMember organizeMember = organizeMembers.get(j);
                if (!"1".equals(organizeMember.getUsertype()))
                    tempOrganizeMembers.add(organizeMember);
            }
            // Replacing the list, rather than removing from it while looping, keeps the
            // index-based loop over organizeMembers stable.
            organize.setList(tempOrganizeMembers);
            organizes.add(organize);
        }
        adapter = new OrganizationExpandAdapter(ShowMemberActivity.this, organizes);
        listview.setAdapter(adapter);
    }

    private OrganizationExpandAdapter adapter;

    class OrganizationExpandAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        private List<Organize> grouplist;

        public OrganizationExpandAdapter(Context context,
                                         List<Organize> grouplist) {
            inflater = LayoutInflater.from(context);
            this.grouplist = grouplist;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return grouplist.get(groupPosition).getList().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, so they stay stable only while the lists do not change
            // after setAdapter.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            OrganizeMember bean = (OrganizeMember) getChild(groupPosition,
                    childPosition);
            // A new row is inflated on every call and convertView is never reused, so each scroll
            // creates fresh views.
            convertView = inflater.inflate(R.layout.app_choose_memember_childitem, null);

            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView desc = (TextView) convertView.findViewById(R.id.desc);
            RoundedImageView headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
            cb.setVisibility(View.GONE);
            // The head image URL is QUERYHEADBYID with the member's personid appended.
            ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+bean.getPersonid(), headimg,EyuApplication.defaultOptions());
            desc.setVisibility(View.VISIBLE);
            desc.setText(bean.getSubjectName());

            name.setText(bean.getName());

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return grouplist.get(groupPosition).getList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return grouplist.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return grouplist.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            final Organize bean = (Organize) getGroup(groupPosition);
            convertView = inflater.inflate(R.layout.app_choose_memember_groupitem, null);
            TextView name = (TextView) convertView.findViewById(R.id.groupname);
            TextView num = (TextView) convertView.findViewById(R.id.num);
            ImageView icon = (ImageView) convertView.findViewById(R.id.expand_icon);
            icon.setVisibility(View.VISIBLE);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
            cb.setVisibility(View.GONE);
            // The icon follows the expanded state that the list passes in, so it updates on each
            // redraw after a toggle.
            if (isExpanded) {
                icon.setImageResource(R.drawable.expand_down);
            } else {
                icon.setImageResource(R.drawable.expand_right);
            }

            name.setText(bean.getOrganizeName());
            // The count text is set but the view is INVISIBLE, so it still takes up its layout
            // space without being shown.
            num.setText("(" + bean.getList().size() + ")");
            num.setVisibility(View.INVISIBLE);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Reporting stable ids lets the list keep expansion state by id; with position ids
            // this holds because grouplist is not modified after it is set.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

}
