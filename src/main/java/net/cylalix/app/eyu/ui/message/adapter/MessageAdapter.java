package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.entity.AppTeachPush;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AppTeachPushManager;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.EmojiTextView;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one row per conversation. The row's title, preview text and avatar are chosen from the
 * message type; see ViewHolder.setData.
 */
public class MessageAdapter extends BaseAdapter {
    
    private Context context;
    
    private List<Message> messages;
    
    public MessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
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
        // The id is the position, so ids are not stable when the list changes order.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = (Message)getItem(position);
        ViewHolder holder = null;
        // The holder is created once per inflated row and reused through the view tag. setData
        // runs on both paths because a recycled row still shows the previous message.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
            holder = new ViewHolder(convertView);
            holder.setData(message);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
            holder.setData(message);
        }
        
        return convertView;
    }
    
    /**
     * Holds the row's child views. hasInit is true only when a non-null view was given.
     */
    class ViewHolder {
        private boolean hasInit = false;
        
        public RoundedImageView photo;
        
        public TextView name;
        
        public EmojiTextView subContent;
        
        public TextView time;
        
        public TextView tip;
        
        public ImageView point;
        
        public ViewHolder(View view) {
            if (view != null) {
                photo = (RoundedImageView)view.findViewById(R.id.photo);
                name = (TextView)view.findViewById(R.id.name);
                subContent = (EmojiTextView)view.findViewById(R.id.content);
                time = (TextView)view.findViewById(R.id.time);
                tip = (TextView)view.findViewById(R.id.tip);
                point = (ImageView)view.findViewById(R.id.point);
                this.hasInit = true;
            }
        }
        
        public void setData(Message message) {
            // Without a view the holder has no child views to fill, so binding is skipped.
            if (!hasInit) {
                return;
            }
            int type = message.getType();
            String content = message.getContent();
            int isGroup = message.getIsGroup();
            message.getFromId();
            message.getFromName();
            String toId = message.getToId();
            String toName = message.getToName();
            long createTime = message.getCreateTime();
            long unreadCount = message.getUnReadCount();
            message.getSubType();
            String subTypeName=message.getSubTypeName();
            String subTypeImage = message.getSubTypeImage();
            // The type switch below may overwrite these defaults. Types it does not handle keep
            // the name and photo chosen here, and the raw content as preview.
            String resultName = "";
            String resultSubContent = content;
            String resultPhoto = "";
            // For a group, the title falls back to toId when no name is stored. For a one-to-one
            // chat, resultPhoto holds toId rather than a URI; line 296 relies on this.
            if (1 == isGroup) {
                resultName = toName;
                resultPhoto = message.getPhoto();
                if (TextUtils.isEmpty(resultName)) {
                    resultName = toId;
                }
            }
            else {
                resultName = TextUtils.isEmpty(toName) ? EyuApplication.I.getRealName(toId) : toName;
                resultPhoto = toId;
            }
            // The unread count is capped for display: 5 shows "5", 150 shows "99+". Zero hides the
            // badge and clears its text, because recycled rows may still show an old count.
            if (unreadCount > 0) {
                String count = (unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
                tip.setText(count);
                tip.setVisibility(View.VISIBLE);
            }
            else {
                tip.setText("");
                tip.setVisibility(View.GONE);
            }
            
            switch (type) {
            case 0:
            case 18:
                resultSubContent = content;
                break;
            case 1:
                resultSubContent = "[语音]";
                break;
            case 2:
                resultSubContent = "[图片]";
                break;
            case 3:
                resultSubContent = "[地图]";
                break;
            // These four types are merged into one notification-centre row. The preview prefers
            // the JSON "content" field and falls back to "title".
            case 7:
            case 8:
            case 9:
            case 16:
                resultName = "通知中心";
                resultPhoto = "drawable://main_noti_center_ico";
                resultSubContent = getNotifyValue(content);
                break;
            case 10:
                resultName = "同步课堂";
                resultPhoto = "drawable://main_syn_class_ico";
                String num = getKeyValue(content, "week");
                // A "week" value of "0" is shown as the current week; any other value is put into
                // the week label.
                if (num.equals("0"))
                {
                    resultSubContent = "本周";
                }
                else
                {
                    resultSubContent = "第" + num + "周";
                }
                break;
            // Types 11, 12 and 38 take their title and icon from the message's sub-type. The
            // preview is the title of the first parsed push, or empty when there is none.
            case 11:
                resultName = subTypeName;
                resultPhoto = subTypeImage;
                resultSubContent = "";
                List<AppTeachPush> appTeachPushs = AppTeachPushManager.paserAppTeachPushs(content);
                if (appTeachPushs != null && appTeachPushs.size() > 0) {
                    AppTeachPush ATP = appTeachPushs.get(0);
                    if (null != ATP) {
                        resultSubContent = ATP.getTitle();
                    }
                }
                break;
            case 12:
                resultName = subTypeName;
                resultPhoto = subTypeImage;
                resultSubContent = "";
                List<AppTeachPush> appTeachPushTs = AppTeachPushManager.paserAppTeachPushs(content);
                if (appTeachPushTs != null && appTeachPushTs.size() > 0) {
                    AppTeachPush ATP = appTeachPushTs.get(0);
                    if (null != ATP) {
                        resultSubContent = ATP.getTitle();
                    }
                }
                break;
            case 17:
            	resultSubContent = "[文章]" + getKeyValue(content, "title");
            	break;
            case 19:
                resultName = "学校通知";
                resultSubContent = getKeyValue(content, "title");
                resultPhoto = "drawable://ico_school_notify";
                break;
            case 20:
            	resultSubContent = getKeyValue(content, "title");
            	resultName = "系统通知";
            	resultPhoto = "drawable://main_sys_ico";
            	break;
            case 21:
                resultName = getKeyValue(content, "title");
                resultSubContent = getKeyValue(content, "content");
                resultPhoto = getKeyValue(content, "activityImgUrl");
                if (TextUtils.isEmpty(resultPhoto))
                {
                    resultPhoto = "drawable://main_activity_ico";
                }
                break;
            case 22:
            	if(HttpActions.IS_DIANDI){
            		resultName = "点滴100团队";
            	}else{
            		resultName = "家校帮团队";
            	}
            	resultSubContent = content;
            	resultPhoto = "drawable://main_feedback_ico";
            	break;
            case 23:
                resultName = "精彩活动";
                resultSubContent = getKeyValue(content, "title");
                resultPhoto = "drawable://main_activity_ico";
                break;
        	case 24:
                resultName = "订阅号";
                resultPhoto = "drawable://main_subnumber_ico";
                // The preview comes from the first element of a JSON array; see
                // getSubnumberSubtitle.
                resultSubContent = getSubnumberSubtitle(content);
                break;
        	case 25:
                resultName = "订阅号";
                resultPhoto = "drawable://main_subnumbert_ico";
                resultSubContent = getSubnumberSubtitle(content);
                break;
        	case 38:
                resultName = subTypeName;
                resultPhoto = subTypeImage;
                resultSubContent = "";
                List<AppTeachPush> appTeachPushsIC = AppTeachPushManager.paserAppTeachPushs(content);
                if (appTeachPushsIC != null && appTeachPushsIC.size() > 0) {
                    AppTeachPush ATP = appTeachPushsIC.get(0);
                    if (null != ATP) {
                        resultSubContent = ATP.getTitle();
                    }
                }
        		break;
        	case 110:
                resultName = "教子有方";
                resultPhoto = "drawable://main_jzyf_ico";
                resultSubContent = "";
                List<AppTeachPush> appTeachPushsJZYF_old = AppTeachPushManager.paserAppTeachPushs(content);
                if (appTeachPushsJZYF_old != null && appTeachPushsJZYF_old.size() > 0) {
                    AppTeachPush ATP = appTeachPushsJZYF_old.get(0);
                    if (null != ATP) {
                        resultSubContent = ATP.getTitle();
                    }
                }
        		break;
            case 120:
                resultName = "教师发展";
                resultPhoto = "drawable://main_jsfz_ico";
                resultSubContent = "";
                List<AppTeachPush> appTeachPushsFZ_old = AppTeachPushManager.paserAppTeachPushs(content);
                if (appTeachPushsFZ_old != null && appTeachPushsFZ_old.size() > 0) {
                    AppTeachPush ATP = appTeachPushsFZ_old.get(0);
                    if (null != ATP) {
                        resultSubContent = ATP.getTitle();
                    }
                }
        		break;
             default:
                // Only the group branch can leave resultPhoto null here, because getPhoto()
                // supplies it.
                if (null == resultPhoto) {
                    resultPhoto = "drawable://ico_user_default";
                }
                break;
            }
            subContent.setEmojiText(resultSubContent);
            name.setText(resultName);
            time.setText(DateUtil.getDateStr(context, createTime));
            
            // A one-to-one row whose photo is still toId loads the avatar by appending the id to
            // QUERYHEADBYID. Typed rows have replaced resultPhoto with a drawable or URL string,
            // so they load it directly.
            if (0 == isGroup && resultPhoto.equals(toId))
            {
                ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + toId,
                        photo,
                        displayOptions());
            }
            else
            {
                ImageLoader.getInstance().displayImage(resultPhoto, photo, displayOptions());
            }
        }
    }
    /**
     * RGB_565 uses two bytes per pixel and drops alpha. The default avatar is shown for an empty
     * URI or a failed load.
     */
    public DisplayImageOptions displayOptions()
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .showImageForEmptyUri(R.drawable.ico_user_default)
                .showImageOnFail(R.drawable.ico_user_default)
                .bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }
    
    /**
     * Returns the value stored under key. A missing or empty field gives "". Empty input, or input
     * that is not a JSON object, is returned unchanged. Example: {"title":"A"} gives "A" for
     * "title", "" for "x", and the text abc is returned as abc.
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
                Log.d("消息json异常");
            }
        }
        return value;
    }
    
    /**
     * Reads the first object of a JSON array. With a typeName it returns "typeName: title", so
     * [{"typeName":"A","title":"B"}] gives "A: B"; without one it returns just the title. An empty
     * array, non-array text or a missing title leaves the input unchanged; null or empty input
     * gives "".
     */
    private String getSubnumberSubtitle(String value) {
        
        if(TextUtils.isEmpty(value)) {
            value="";
        } else {
            try {
                JSONArray ja = new JSONArray(value);
                if(ja != null && ja.length() > 0) {
                    JSONObject jo = ja.getJSONObject(0);
                    
                    if (TextUtils.isEmpty(jo.optString("typeName"))) {
                        value = jo.getString("title");                       
                    } else {
                        value = jo.getString("typeName") + ": " + jo.getString("title");
                    }
                }
            } catch (JSONException e) {e.printStackTrace();}
        }
        return value;
    }
    
    /**
     * Like getKeyValue with key "content", but an empty "content" falls back to "title".
     */
    private String getNotifyValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                if (jsonObject != null) {
                    String keyValue = jsonObject.optString("content");
                    if(TextUtils.isEmpty(keyValue)) {
                        keyValue = jsonObject.optString("title");
                    }
                    value = (TextUtils.isEmpty(keyValue) ? "" : keyValue);
                }
            }
            catch (JSONException e) {
                Log.d("消息json异常");
            }
        }
        return value;
    }
}
