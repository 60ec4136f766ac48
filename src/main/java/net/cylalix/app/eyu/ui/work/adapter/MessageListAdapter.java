/*
 * Shows homework message items as rows with the sender's avatar, loaded through Universal Image
 * Loader, plus name, category, formatted send time, and a content line whose icon or course label
 * depends on the subtype. The list arrives later through setList, which triggers a redraw; until
 * then the adapter reports no rows. getView reuses row views through a ViewHolder and resets the
 * course label on every bind, so recycled rows start from a known state.
 */
package net.cylalix.app.eyu.ui.work.adapter;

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

import net.cylalix.app.eyu.entity.HomeworkMsgItem;
import net.cylalix.app.eyu.entity.HomeworkMsgItem.SUBTYPE;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.TextImageView;

public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private List<HomeworkMsgItem> items;
	private LayoutInflater inflater;
	/**
	 * Icons chosen by index in getView: 0 audio, 1 picture, 2 video, 3 work notify.
	 */
	private int[] typeImg= {R.drawable.icon_work_audio,R.drawable.icon_work_pic,R.drawable.icon_work_video,R.drawable.icon_work_notify};
	
	public MessageListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps the list reference and asks the ListView to rebind; passing null empties the list.
	 */
	public void setList(List<HomeworkMsgItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_workmessage, null);
			viewHolder = new ViewHolder();
			viewHolder.roundedImage = (RoundedImageView) convertView.findViewById(R.id.photo);
			viewHolder.name = (TextView) convertView.findViewById(R.id.textview_name);
			viewHolder.method = (TextView) convertView.findViewById(R.id.textview_method);
			viewHolder.date = (TextView) convertView.findViewById(R.id.textview_date);
			viewHolder.content = (TextImageView) convertView.findViewById(R.id.textview_content);
			viewHolder.message_course_tv = (TextView) convertView.findViewById(R.id.message_course_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HomeworkMsgItem item = items.get(index);
		// The avatar URL is QUERYHEADBYID with the head icon id appended. A fresh options object
		// is built on every bind.
		ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+item.getHeadiconid(),viewHolder.roundedImage,displayOptions());
		viewHolder.name.setText(item.getRealname());
		viewHolder.method.setText(item.getCatagoryname());
		viewHolder.date.setText(DateUtil.getDateStr(context, item.getSendtime()));
		
		String subtype = item.getSubtype();
		// Hidden first because a recycled row may still show the label; only the two course-guide
		// subtypes make it visible again.
		viewHolder.message_course_tv.setVisibility(View.GONE);
		// Subtypes are compared case-insensitively against the SUBTYPE constants; the subtype must
		// be non-null, since equalsIgnoreCase is called on it.
		if(subtype.equalsIgnoreCase(SUBTYPE.AUDIO)) {
			viewHolder.content.insertDrawableLeft(item.getMsgdesc(), typeImg[0], 45, 45, 1);
		}else if(subtype.equalsIgnoreCase(SUBTYPE.PICTURE)){
			viewHolder.content.insertDrawableLeft(item.getMsgdesc(), typeImg[1], 45, 45, 1);
		}else if(subtype.equalsIgnoreCase(SUBTYPE.VIDEO)){
			viewHolder.content.insertDrawableLeft(item.getMsgdesc(), typeImg[2], 45, 45, 1);
		}else if(subtype.equalsIgnoreCase(SUBTYPE.COUSEGUIDE)){
			viewHolder.message_course_tv.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(item.getCoursename())){
			viewHolder.message_course_tv.setText(item.getCoursename());
			}else{
			viewHolder.message_course_tv.setText("");
			}
			viewHolder.content.setText(item.getMsgdesc());
			
		}else if(subtype.equalsIgnoreCase(SUBTYPE.WORKNOTIFY)){
			viewHolder.content.insertDrawableLeft(item.getMsgdesc(), typeImg[3], 45, 45, 1);
		}else if(subtype.equalsIgnoreCase(SUBTYPE.COUSEGUIDE_COMMENT)){//导学点评
			viewHolder.message_course_tv.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(item.getCoursename())){
				viewHolder.message_course_tv.setText(item.getCoursename());
			}else{
				viewHolder.message_course_tv.setText("");
			}
			viewHolder.content.setText(item.getMsgdesc());
			
		}
		return convertView;
	}

	private static class ViewHolder {
		RoundedImageView roundedImage;
		TextView name;
		TextView method;
		TextView date;
		TextImageView content;
		TextView message_course_tv;
	}
	
	/**
	 * Caches avatars in memory and on disk and honours EXIF orientation. The default avatar is
	 * used for an empty URI or a failed load. RGB_565 stores 2 bytes per pixel instead of
	 * ARGB_8888's 4, at the cost of alpha.
	 */
	public DisplayImageOptions displayOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.showImageForEmptyUri(R.drawable.ico_user_default);
		builder.showImageOnFail(R.drawable.ico_user_default);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions options = builder.build();
		return options;
	}
}
