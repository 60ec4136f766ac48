/*
 * Backs a pinned-section contact picker where one flat list holds both section header rows and
 * contact rows. mListSectionPos gives the positions of the headers, and those positions are
 * disabled, get their own view type and are pinned by PinnedSectionListView through
 * isItemViewTypePinned. Contact rows show a name with a role icon, an avatar loaded by person id
 * and a checkbox. The checkbox is checked when the id is in the shared ids list. The caller owns
 * all three lists, so it must keep positions in mListSectionPos in line with mListItems.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class PinnedCheckedAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    List<Contact> mListItems;
    
    /**
     * Positions in mListItems that are section headers; contains() is a linear scan on every call,
     * run several times per bind.
     */
    List<Integer> mListSectionPos;
    
    /**
     * Person ids currently selected; only read here to set checkbox state, so the caller updates
     * it and refreshes the list.
     */
    List<String> ids;
    
    Context mContext;
    
    LayoutInflater mLayoutInflater;
    
    int mCurrentSectionPosition = 0;
    
    int mNextSectionPostion = 0;
    
    /** 显示普通项 */
    private static final int TYPE_ITEM = 0;
    
    /** 显示分类标题项 */
    private static final int TYPE_SECTION = 1;
    
    /** 总共两种项 */
    private static final int TYPE_MAX_COUNT = 2;
    
    public PinnedCheckedAdapter(Context context, List<Contact> listItems,
            List<Integer> listSectionPos, List<String> ids) {
        this.mContext = context;
        this.mListItems = listItems;
        this.mListSectionPos = listSectionPos;
        this.ids = ids;
        mLayoutInflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public int getCount() {
        return mListItems.size();
    }
    
    public boolean areAllItemsEnabled() {
        return false;
    }
    
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected; only contact rows are enabled.
        return !mListSectionPos.contains(position);
    }
    
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }
    
    public int getItemViewType(int position) {
        return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }
    
    public Object getItem(int position) {
        return mListItems.get(position);
    }
    
    public long getItemId(int position) {
        // The id comes from the Contact's hashCode, so it depends on how Contact defines hashing.
        return mListItems.get(position).hashCode();
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        final Contact item = (Contact)getItem(position);
        final String personid = item.getPersonId();
        ViewHolder holder;
        if (convertView == null) {
            
            holder = new ViewHolder();
            // The layout is chosen once at inflation; since getViewTypeCount returns 2, recycled
            // views come back for the same type, and the holder's layout still matches.
            int type = getItemViewType(position);
            
            switch (type) {
                case TYPE_ITEM:
                    convertView = mLayoutInflater.inflate(R.layout.choose_row_item, null);
                    holder.headimg = (RoundedImageView)convertView.findViewById(R.id.headimg);
                    holder.name = (TextView)convertView.findViewById(R.id.name);
                    holder.cb = (CheckBox)convertView.findViewById(R.id.cb);
                    break;
                
                case TYPE_SECTION:
                    convertView = mLayoutInflater.inflate(R.layout.contact_section_item, null);
                    holder.section = (TextView)convertView.findViewById(R.id.section);
                    break;
            }
            // Fields of the holder that the chosen layout lacks stay null, and the null checks
            // below use that to decide what to bind.
            convertView.setTag(holder);
        }
        else {
            
            holder = (ViewHolder)convertView.getTag();
            
        }
        
        if (holder.section != null) {
            String zimu = item.getZimu();
            // A header with no letter, or with "#", shows the item's name as its title instead.
            if (TextUtils.isEmpty(zimu) || zimu.equals("#")) {
                zimu = item.getName();
            }
            holder.section.setText(zimu);
        }
        if (holder.name != null) {
            holder.name.setText(item.getName());
            // The role icon sits to the right of the name; any user type other than parent or
            // teacher clears it so a recycled row drops an old icon.
            if(item.getUserType().equals(UserType.PARENT.toString())){
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_parent, 0);
            } else if(item.getUserType().equals(UserType.TEACHER.toString())){
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_teacher, 0);
            }else{
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
        if (holder.headimg != null) {
            if (!TextUtils.isEmpty(personid)) {
                ImageLoader.getInstance().displayImage(
                        HttpActions.QUERYHEADBYID + personid, holder.headimg, displayOptions());
            } else {
                // Cancelling stops a pending load for the row's previous contact from replacing
                // the default avatar once it finishes.
                ImageLoader.getInstance().cancelDisplayTask(holder.headimg);
                holder.headimg.setImageResource(R.drawable.ico_user_default);
            }
        }
        
        if (holder.cb != null) {
            if (!TextUtils.isEmpty(item.getPersonId())) {
                // The box is set on every bind, because a recycled row keeps the checked state of
                // the contact it showed before.
                holder.cb.setChecked(ids.contains(item.getPersonId()));
            } else {
                holder.cb.setChecked(false);
            }
        }
        
        return convertView;
    }
    
    /**
     * Unlike the notice list options, these reset the view and show the default avatar while
     * loading, for an empty URI and on failure, so a reused row never shows another person's
     * photo.
     */
    public static DisplayImageOptions displayOptions()
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .resetViewBeforeLoading(true).showImageOnLoading(R.drawable.ico_user_default)
                .showImageForEmptyUri(R.drawable.ico_user_default)
                .showImageOnFail(R.drawable.ico_user_default)
                .bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }
    
    public static class ViewHolder {
        
        public TextView name;
        
        public CheckBox cb;
        
        public TextView section;
        
        public RoundedImageView headimg;
    }
    
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned at the top while scrolling.
        return TYPE_SECTION == viewType;
    }
    
}
