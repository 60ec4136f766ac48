/*
 * Binds InteractiveClass items into recycled list rows. A row's time is hidden when it follows the
 * previous item by less than a minute. The item's type id picks the background of the type label
 * and which body views appear: a grid of performance stats parsed from JSON content, a video
 * placeholder image, or a thumbnail with, for one type, answer statistics parsed from JSON.
 * Tapping the image either plays a video or opens a gallery of the comma-separated large image
 * URLs. The list stays null until setList supplies it.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.ClassShowBean;
import net.cylalix.app.eyu.entity.InteractiveClass;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.archives.ArchivesImagePraiseActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractiveclassAdapter extends BaseAdapter {

	/**
	 * Null until setList is called; getCount treats null as an empty list.
	 */
	private List<InteractiveClass> list;
	private Context context;

	public InteractiveclassAdapter(Context context) {
		this.context = context;
	}

	public List<InteractiveClass> getList() {
		return list;
	}

	public void setList(List<InteractiveClass> list) {
		this.list = list;
		// The list is replaced by reference, and the view is refreshed so the rows rebind to it.
		notifyDataSetChanged();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		// All rows share id 0, so ids cannot be used to tell rows apart.
		return 0;
	}

	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_interactiveclass, null);
			holder = new ViewHolder();
			holder.mGridView = (GridView) convertView.findViewById(R.id.grid_class_show);
			holder.time = (TextView) convertView.findViewById(R.id.text_time);
			holder.typeName = (TextView) convertView.findViewById(R.id.text_type);
			// The label's layout background is captured once, when the row is created, so the
			// default-type branch can restore it after a recycled row was given a type-specific
			// drawable.
			holder.typeBackground = holder.typeName.getBackground();
			holder.title = (TextView) convertView.findViewById(R.id.text_title);
			holder.personName = (TextView) convertView.findViewById(R.id.text_persionname);
			holder.pic = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.text = (TextView) convertView.findViewById(R.id.text_content);

			holder.textLayout = (RelativeLayout) convertView.findViewById(R.id.layout_content_detail);
			holder.textMyAnswer = (TextView) convertView.findViewById(R.id.text_my_answer);
			holder.textRightAnswer = (TextView) convertView.findViewById(R.id.text_right_answer);
			holder.textBingoRate = (TextView) convertView.findViewById(R.id.text_bingo_rate);
			holder.textStuName = (TextView) convertView.findViewById(R.id.class_show_stu_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final InteractiveClass item = list.get(index);

		// 与上一条相隔不足一分钟时不显示时间
		long differ = 0;
		// Differ stays 0 for the first row, so the first row always shows its time.
		if (index > 0)
			differ = list.get(index).getCreateTime() - list.get(index - 1).getCreateTime();
		// The time is hidden only for a gap of 1 to 59,999 ms. For example, times 1,000,000 and
		// 1,030,000 give a differ of 30,000, so the time is hidden. Equal times or a newer
		// previous item (differ of 0 or less) show the time.
		if (differ < (60 * 1000) && differ > 0) {
			holder.time.setVisibility(View.GONE);
		} else {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(DateUtil.getDateStr(context, item.getCreateTime()));
		}

		if (item.getTypeId().equalsIgnoreCase("55cc7dd17c1fe57839e201a9")) {//讲台上
			holder.typeName.setBackgroundResource(R.drawable.bg_ictype_teachboard);
		} else if (item.getTypeId().equalsIgnoreCase("55cc7dd17c1fe57839e201aa")) {//作业本上
			holder.typeName.setBackgroundResource(R.drawable.bg_ictype_homework);
		} else if (item.getTypeId().equalsIgnoreCase("55cc7dd17c1fe57839e201ab")) {//抢答
			holder.typeName.setBackgroundResource(R.drawable.bg_ictype_answer);
		} else {
			// Any type id not matched above gets the original background saved when the row was
			// inflated.
			holder.typeName.setBackgroundDrawable(holder.typeBackground);
		}

		holder.typeName.setText(item.getTypeName());
		holder.title.setText(item.getTitle());
		holder.personName.setText(item.getPersonName() + "老师");

		// Each branch sets the visibility of every toggled view, because a recycled row keeps
		// whatever state the previous item left; the plain text shows only where parseContent shows it.
		holder.text.setVisibility(View.GONE);
		// This type shows a stats grid; its adapter is rebuilt on every bind from
		// parsePerformanceContent, which returns null for empty content.
		if (item.getTypeId().equalsIgnoreCase("55cc7dd17c1fe57839e201ad")) {
			holder.mGridView.setVisibility(View.VISIBLE);
			holder.textStuName.setVisibility(View.VISIBLE);
			holder.pic.setVisibility(View.GONE);
			holder.textStuName.setText(item.getPersonName() + context.getString(R.string.inter_class_show_text));
			holder.mGridView.setAdapter(new InteractiveclassShowAdapter(context, parsePerformanceContent(item.getContent())));
			holder.textLayout.setVisibility(View.GONE);
		} else if (item.getTypeId().equalsIgnoreCase("55cc7dd17c1fe57839e201ac")) {//视频
			holder.pic.setScaleType(ImageView.ScaleType.CENTER);
			// With an empty URI, ImageLoader shows the showImageForEmptyUri drawable from
			// displayOptions. CENTER scale keeps that placeholder at its natural size instead of
			// stretching it.
			ImageLoader.getInstance().displayImage("", holder.pic, displayOptions(false, false));
			holder.mGridView.setVisibility(View.GONE);
			holder.textStuName.setVisibility(View.GONE);
			holder.pic.setVisibility(View.VISIBLE);
			holder.textLayout.setVisibility(View.GONE);
		} else if (item.getTypeId().equalsIgnoreCase("55cc7dd17c1fe57839e201ab")) {//抢答
			holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.mGridView.setVisibility(View.GONE);
			holder.textStuName.setVisibility(View.GONE);
			holder.pic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getSmallImage(), holder.pic, displayOptions(false, false));
			// parseContent sets the visibility of both textLayout and the plain text for this
			// type.
			parseContent(holder, item.getContent());
		} else if (item.getTypeId().equalsIgnoreCase("55cc7dd17c1fe57839e201aa")) {//作业本上
			holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.mGridView.setVisibility(View.GONE);
			holder.textStuName.setVisibility(View.GONE);
			holder.pic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getSmallImage(), holder.pic, displayOptions(false, false));
			holder.textLayout.setVisibility(View.GONE);
		} else if (item.getTypeId().equalsIgnoreCase("55cc7dd17c1fe57839e201a9")) {//讲台上
			holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.mGridView.setVisibility(View.GONE);
			holder.textStuName.setVisibility(View.GONE);
			holder.pic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.getSmallImage(), holder.pic, displayOptions(false, false));
			holder.textLayout.setVisibility(View.GONE);
		}
		holder.pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For the video type, the smallImage value is passed as the video source; every
				// other type opens the image gallery.
				if (item.getTypeId().equals("55cc7dd17c1fe57839e201ac")) {//视频
					WorkExtraUtil.openNativeVideo(context, item.getSmallImage());
				} else {
					// The large image field is split on commas, e.g. "a.jpg,b.jpg" gives two URLs
					// passed under "imgurls". An empty string gives one empty entry, so the
					// activity still starts.
					String[] strArrImages = item.getBigImage().split(",");
					ArrayList<String> images = new ArrayList<String>();
					if (strArrImages != null && strArrImages.length > 0) {
						for (String strImage : strArrImages) {
							images.add(strImage);
						}
						Intent intent = new Intent(context, ArchivesImagePraiseActivity.class);
						intent.putStringArrayListExtra("imgurls", images);
						context.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Builds new options on each call. The loading placeholder is zone_learn_bg and the empty-URI
	 * image is interclasss_video_bg. EXIF orientation is applied, and RGB_565 decodes at 2 bytes
	 * per pixel. Every call in this adapter passes false for both flags, so images are cached
	 * neither in memory nor on disk.
	 */
	public DisplayImageOptions displayOptions(boolean isCache, boolean isOnDisk) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(isCache);
		builder.cacheOnDisk(isOnDisk);
		builder.considerExifParams(true);
		builder.showImageOnLoading(R.drawable.zone_learn_bg);
		builder.showImageForEmptyUri(R.drawable.interclasss_video_bg);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}

	class ViewHolder {

		TextView time;
		TextView typeName;
		/**
		 * The type label's background as inflated, used to restore the default look.
		 */
		Drawable typeBackground;
		TextView title;
		TextView personName;
		TextView text;
		ImageView pic;

		/**
		 * Holds the answer statistics filled by parseContent.
		 */
		RelativeLayout textLayout;
		TextView textMyAnswer;
		TextView textRightAnswer;
		TextView textBingoRate;
		/**
		 * The label above the performance grid, shown only for the grid type.
		 */
		TextView textStuName;
		GridView mGridView;
	}

	/**
	 * Returns null for empty content. Otherwise it returns up to four key/value entries in a fixed
	 * order: race answer, show, times chosen (with a fixed label and the beatmetimes count), and
	 * team. An entry is added only when its key field is non-empty; optString yields "" for
	 * missing fields. Invalid JSON makes the JSONObject constructor throw before any entry is
	 * added, so the result is then an empty list, not null.
	 */
	private List<ClassShowBean> parsePerformanceContent(String content) {
		List<ClassShowBean> mlist = null;
		if (TextUtils.isEmpty(content)) {
			mlist = null;
		} else {
			mlist = new ArrayList<ClassShowBean>();
			try {
				JSONObject jo = new JSONObject(content);
				if (jo.optString("raceanser") != null && !"".equals(jo.optString("raceanser"))) {
					ClassShowBean one = new ClassShowBean();
					one.key = jo.optString("raceanser");
					one.value = jo.optString("raceansertimes");
					mlist.add(one);
				}
				if (jo.optString("show") != null && !"".equals(jo.optString("show"))) {
					ClassShowBean two = new ClassShowBean();
					two.key = jo.optString("show");
					two.value = jo.optString("showtimes");
					mlist.add(two);
				}
				if (jo.optString("beatmetimes") != null && !"".equals(jo.optString("beatmetimes"))) {
					ClassShowBean three = new ClassShowBean();
					// This entry takes its label from a constant, not from the JSON, and its value
					// from beatmetimes.
					three.key = "选中次数";
					three.value = jo.optString("beatmetimes");
					mlist.add(three);
				}
				if (jo.optString("team") != null && !"".equals(jo.optString("team"))) {
					ClassShowBean four = new ClassShowBean();
					four.key = jo.optString("team");
					four.value = jo.optString("teampoint");
					mlist.add(four);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return mlist;
	}

	/**
	 * Empty content hides both the statistics layout and the plain text. Valid JSON shows the
	 * statistics layout; anything that fails to parse as a JSON object falls back to showing the
	 * raw content as plain text.
	 */
	private void parseContent(ViewHolder holder, String content) {
		if (TextUtils.isEmpty(content)) {
			holder.textLayout.setVisibility(View.GONE);
			holder.text.setVisibility(View.GONE);
		} else {
			try {
				JSONObject jo = new JSONObject(content);
				holder.textLayout.setVisibility(View.VISIBLE);
				holder.text.setVisibility(View.GONE);
				// Missing fields print as "". For example, metastu "Mine" and metanswer "B" give
				// "Mine:B ", and classbingorate "75" ends the rate line with "75%".
				holder.textMyAnswer.setText(jo.optString("metastu") + ":" + jo.optString("metanswer") + " ");
				holder.textRightAnswer.setText("(" + jo.optString("metabingo") + " " + jo.optString("anserbingo") + ")");
				holder.textBingoRate.setText(jo.optString("metaclassrate") + ":" + jo.optString("classbingorate") + "%");
			} catch (JSONException e) {
				e.printStackTrace();
				// The fallback swaps the layouts so a recycled row does not keep the statistics of
				// a previous item.
				holder.textLayout.setVisibility(View.GONE);
				holder.text.setVisibility(View.VISIBLE);
				holder.text.setText(content);
			}
		}
	}
}
