/*
 * Binds a list of Message records to notification rows, each with an icon, title, subtitle,
 * optional extra line and time. getView picks the icon and texts by the message's type code (7, 8
 * or 9), and picks a gray icon once readTime is above zero. Each field is read from the message's
 * JSON content through getKeyValue and getSubject. Row views are reused through ViewHolder, so
 * every bind resets the parts that vary. Icons load through the shared ImageLoader with the
 * options from displayOptions.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyCenterAdapter extends BaseAdapter {
    
    private Context context;
    
    /**
     * Held by reference and read on every getCount/getItem call, so changes to this list show only
     * after notifyDataSetChanged.
     */
    private List<Message> messages;
    
    public NotifyCenterAdapter(Context context, List<Message> msges) {
        this.context = context;
        messages = msges;
    }
    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Message message = (Message)getItem(position);
    	ViewHolder holder = null;
    	// A new row is inflated only when nothing is recycled; otherwise the cached ViewHolder
    	// from the tag is reused.
    	if (convertView == null) {
    		convertView = LayoutInflater.from(context).inflate(R.layout.notify_center_list_item, null);
    		holder = new ViewHolder();
    		holder.photo = (RoundedImageView)convertView.findViewById(R.id.photo);
    		holder.name = (TextView)convertView.findViewById(R.id.name);
    		holder.subContent = (TextView)convertView.findViewById(R.id.content);
    		holder.descTv = (TextView)convertView.findViewById(R.id.desc);
    		holder.time = (TextView)convertView.findViewById(R.id.time);
    		convertView.setTag(holder);
    	}
    	else {
    		holder = (ViewHolder)convertView.getTag();
    	}
    	int contentType = message.getType();
        String content = message.getContent();
        long createTime = message.getCreateTime();
        long readTime = message.getReadTime();
        // These defaults stay for any type other than 7, 8 or 9, giving the gray icon with empty
        // title and subtitle.
        String photouri = "drawable://main_zuoye_ico_gray";
        String title = "";
        String subTitle = "";
        // Hidden on every bind because a recycled row may still show the score text from an
        // earlier type-9 message.
        holder.descTv.setVisibility(View.GONE);
        switch (contentType) {
	    	case 7:
	    		{
	    			if(readTime>0){
	    				photouri = "drawable://main_zuoye_ico_gray";
	    			}else{
	    				photouri = "drawable://main_zuoye_ico";
	    			}	
	    			title = getKeyValue(content, "content");
	    			subTitle = getKeyValue(content, "seleCourse");
	    		}
	            break;
	    	case 8:
	    		{
	    			boolean isSchoolNotifi;
	    			
					// A message whose content has no classnotificationid (or an empty one) counts
					// as a school notice and gets the school icon; otherwise it gets the class
					// icon.
					isSchoolNotifi = TextUtils.isEmpty(getKeyValue(content, "classnotificationid"));
					if(readTime>0){
						if(isSchoolNotifi){
							photouri = "drawable://ico_school_notify_gray";
						}else{
							photouri = "drawable://main_class_ico_gray";
						}
					}else{
						if(isSchoolNotifi){
							photouri = "drawable://ico_school_notify";
						}else{
							photouri = "drawable://main_class_ico";
						}
					}
	    			
	    			title = getKeyValue(content, "title");
	    			subTitle = getKeyValue(content, "content");
	    		}
	    		break;
	    		
	    	case 9:
	    		{
	    			if(readTime>0){
	    				photouri = "drawable://main_chengji_ico_gray";
	    			}else{
	    				photouri = "drawable://main_chengji_ico";
	    			}	
	    			title = getKeyValue(content, "title");
	    			// The subject comes from a JSON array, not a plain string, so it goes through
	    			// getSubject.
	    			subTitle = getSubject(content, "subject");
	    			
	    			String desc = getKeyValue(content, "scoreTotal");
	    			holder.descTv.setText(desc);
	    			// optString turns a JSON null into the text "null", so that value is treated
	    			// as absent along with the empty string.
	    			if(!TextUtils.isEmpty(desc) && !desc.equalsIgnoreCase("null")){
	    				holder.descTv.setVisibility(View.VISIBLE);
	    			}
	    		}
	    		break;
        }
        holder.name.setText(title);
        holder.subContent.setText(subTitle);
        // A create time of 0 means no timestamp, and the time view is hidden instead of showing a
        // formatted epoch date.
        if(createTime !=0){
        	holder.time.setText(DateUtil.getDateStr(context, createTime));
        	holder.time.setVisibility(View.VISIBLE);
        }else{
        	holder.time.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(photouri, holder.photo, displayOptions());
        return convertView;
    }
    
    /**
     * Returns the key's string from the JSON in value, "" when the key is missing, and value
     * itself unchanged when it is empty or not valid JSON. For example, {"title":"A"} with key
     * "title" gives "A", and with key "content" gives "".
     */
    private String getKeyValue(String value, String key) {
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject != null) {
                    String keyValue = jsonObject.optString(key);
                    value = (TextUtils.isEmpty(keyValue) ? "" : keyValue);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    
    /**
     * Returns the array's only element when the key holds exactly one item, and the default label
     * otherwise. For example, ["Math"] gives "Math", while ["Math","Art"], a missing key or
     * unparsable JSON all give the default.
     */
    private String getSubject(String value, String key){
    	String subject = "综合";

		if (!TextUtils.isEmpty(value)) {
			try {
				JSONObject jsonObject = new JSONObject(value);
				if (jsonObject != null) {
					JSONArray jsonArray = jsonObject.optJSONArray(key);
					if (jsonArray != null && jsonArray.length() == 1) {
						subject = jsonArray.optString(0);
					} else {
						subject = "综合";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return subject;
    }
    /**
     * Builds options that cache in memory and on disk and decode to RGB_565, which uses half the
     * memory of ARGB_8888.
     */
    public static DisplayImageOptions displayOptions()
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }
    
    class ViewHolder{
    	public RoundedImageView photo;
        public TextView name;
        public TextView subContent;
        public TextView descTv;
        public TextView time;
    }
}
