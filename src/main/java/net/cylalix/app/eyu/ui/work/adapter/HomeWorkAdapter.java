/*
 * Binds a list of homework items to rows, one row per item, and lets the user delete an item after
 * confirming. Each `getView` call reuses a row's `ViewHolder` and fills three parts in turn: the
 * date column (chosen by comparing this item's creation time with the previous item's), the
 * description (`setWorkDes`), and the role-specific area (`setWorkInfo`). For students,
 * `setWorkInfo` also builds attachment thumbnails. The backing list, the screen-derived widths and
 * the stored class id are set once in the constructor and shared by every row. A successful delete
 * removes the item from that same list, posts an event when the list empties, and refreshes the
 * adapter.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.NewHomeWorkItem;
import net.cylalix.app.eyu.entity.NewWorkExtraBean;
import net.cylalix.app.eyu.entity.WorkClassInfoBean;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.NewHomeWorkDelManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;

public class HomeWorkAdapter extends ArchivesAutoLoadAdapter<NewHomeWorkItem>{
	
	/**
	 * Used for inflating, resources, dialogs and toasts. The row builders and the delete callbacks
	 * all rely on it.
	 */
	private Context mContext;
	/**
	 * The list is held by reference, not copied, so rows and deletions act directly on the
	 * caller's list. `setList` swaps it for another.
	 */
	private List<NewHomeWorkItem> mWorkList;

	private LayoutInflater mLayoutInflater;
	
	/**
	 * Compared with the `toString()` values of the `UserType` constants. A value that matches none
	 * of them leaves the role area of each row untouched.
	 */
	private String mUserType;
	
	/**
	 * Read once, in the constructor, through `getStudentId`. It never refreshes, so a different
	 * stored user is only seen by a new adapter.
	 */
	private String mStudentId = "";
	/**
	 * Computed in the constructor from the screen width. These widths size the single attachment
	 * views and the thumbnail grid.
	 */
	private int mScreenWidth;
	private int mVerticalPicWidth;
	private int mHorizontalWidth;
	
	
	public HomeWorkAdapter(Context c, List<NewHomeWorkItem> items, String userType) {
		super(c, items);
		mContext = c;
		mWorkList = items;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUserType = userType;
		mScreenWidth = DisplayUtil.getScreenWidth(c);
		// The multiplication runs before the integer division so the fraction isn't truncated to
		// zero. For a 1080 px screen this gives 432 px, and the next line gives 648 px.
		mVerticalPicWidth = mScreenWidth*2/5;
		mHorizontalWidth = mScreenWidth*3/5;
		mStudentId = getStudentId();
	}
	
	/**
	 * `getCount`, `getItem` and `getView` all read `mWorkList`. This keeps them consistent after
	 * `setList` or a deletion.
	 */
	public int getCount() {
		return mWorkList.size();
	}

	/**
	 * The row position serves as the id, so ids follow positions and are not bound to items.
	 */
	public long getItemId(int arg0) {
		return arg0;
	}

	public NewHomeWorkItem getItem(int arg0) {
		return mWorkList.get(arg0);
	}
	
	/**
	 * Builds or recycles a row and refreshes every part of it. The steps run in order: holder
	 * lookup, delete listener, date column, description, role area, and finally the divider, which
	 * is hidden only on the last row. Recycled rows keep the state of the item they last showed.
	 * That is why each branch below sets visibility explicitly rather than relying on layout
	 * defaults.
	 */
	@SuppressLint("ResourceAsColor") 
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		// A new row is inflated without a parent, and its views are looked up once and cached in
		// the tag. Later binds of the same view just read the tag back.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.work_item, null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.root);
			holder.date_of_day = (TextView) convertView.findViewById(R.id.txt_date_time_day);
			holder.date_of_day_num = (TextView) convertView.findViewById(R.id.txt_date_time_day_num);
			holder.date_of_month = (TextView) convertView.findViewById(R.id.txt_date_time_month);
			holder.date_of_month_num = (TextView) convertView.findViewById(R.id.txt_date_time_month_num);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.line = convertView.findViewById(R.id.line);
			holder.item_line = convertView.findViewById(R.id.item_line);
			holder.head = convertView.findViewById(R.id.txt_null);
			holder.layout_teacher = (LinearLayout) convertView.findViewById(R.id.teacher);
			holder.submit_num = (TextView) convertView.findViewById(R.id.tv_submit_num);
			holder.max_num = (TextView) convertView.findViewById(R.id.tv_max_num);
			holder.work_class = (TextView) convertView.findViewById(R.id.tv_cate);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.layout_parent = (RelativeLayout) convertView.findViewById(R.id.parent);
			holder.Incomplete = (TextView) convertView.findViewById(R.id.complete_status);
			holder.complete = (TextView) convertView.findViewById(R.id.not_complete_status);
			holder.submit = (TextView) convertView.findViewById(R.id.complete_count);
			holder.time = (TextView) convertView.findViewById(R.id.complete_time);
			holder.no_answer = (TextView) convertView.findViewById(R.id.no_answer); 
			holder.layout_extra = (LinearLayout) convertView.findViewById(R.id.layout_extra);
			holder.guidance_tv = (TextView) convertView.findViewById(R.id.guidance_tv);
			holder.guidance_des = (TextView) convertView.findViewById(R.id.guidance_desc);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		NewHomeWorkItem workInfo = mWorkList.get(position);
		// A new listener is attached on every bind. The recycled delete button then always targets
		// the item at this position, not the one it showed before.
		holder.delete.setOnClickListener(new ItemDelListener(workInfo));
		String createTime = workInfo.getCreateTime();
		// Only position 0 can get the "today" label. It falls back to "yesterday", then to the
		// numeric day and month. The header spacer `head` is shown only on this row.
		if(position == 0){
			if(WorkUtil.isToday(createTime)){
				//今日作业
				setDateText(holder, true);
			}else if(WorkUtil.isPreDay(createTime)){
				//昨日作业
				setDateText(holder, false);
			}else{
				//显示日期
				setTimeLine(workInfo,holder);
			}
			holder.head.setVisibility(View.VISIBLE); 
		}else{
			holder.head.setVisibility(View.GONE);
			// Every later row compares its creation time with the row directly above it, using
			// `WorkUtil.getTwoDay`.
			NewHomeWorkItem pre_workInfo = mWorkList.get(position-1);
			String preDayTime = pre_workInfo.getCreateTime();
			long twoDay = WorkUtil.getTwoDay(preDayTime, createTime);
			// For a same-day row, the label views become INVISIBLE and the numeric views GONE. The
			// column keeps its width but shows no date, so the group reads as one day.
			if(twoDay == 0){
				//同一天
				holder.date_of_day.setVisibility(View.INVISIBLE);
				holder.date_of_month.setVisibility(View.INVISIBLE);
				holder.date_of_day_num.setVisibility(View.GONE);
				holder.date_of_month_num.setVisibility(View.GONE);
			}else{
				// A row that starts a new day gets the "yesterday" label only when the row above
				// is from today and this one from yesterday. Every other day change shows the
				// numeric date.
				if(WorkUtil.isToday(preDayTime)&&WorkUtil.isPreDay(createTime)){//昨日作业
					setDateText(holder, false);
				}else{
					setTimeLine(workInfo,holder);
				}
			}
		}
		
		// The description is filled first and the role area second. Both read only `workInfo` and
		// the adapter's fields, so neither depends on the other's output.
		setWorkDes(workInfo, holder);
		setWorkInfo(workInfo, holder);
		if(position == mWorkList.size()-1){
			holder.item_line.setVisibility(View.GONE);
		}else{
			holder.item_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Shows the two word labels and hides the numeric pair. Both labels get the same color (one
	 * for today, another for yesterday) at 16sp. It is the counterpart of `setTimeLine`, which
	 * does the reverse.
	 */
	private void setDateText(ViewHolder holder, boolean isToday){
		holder.date_of_day.setVisibility(View.VISIBLE);
		holder.date_of_month.setVisibility(View.VISIBLE);
		holder.date_of_day_num.setVisibility(View.GONE);
		holder.date_of_month_num.setVisibility(View.GONE);
		if(isToday){
			holder.date_of_day.setText("今日");
			holder.date_of_day.setTextColor(0xFF709B60);
			holder.date_of_month.setText("作业");
			holder.date_of_month.setTextColor(0xFF709B60);
		}else{
			holder.date_of_day.setText("昨日");
			holder.date_of_month.setText("作业");
			holder.date_of_day.setTextColor(0xFF9AA6B4);
			holder.date_of_month.setTextColor(0xFF9AA6B4);
		}
		holder.date_of_day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.date_of_month.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}

	/**
	 * Picks one of three layouts from `mUserType`. The teacher layout shows class counts. The
	 * parent and student layouts show completion status, the submitted fraction and the owner
	 * name. Only the student layout adds the attachment strip.
	 */
	private void setWorkInfo(NewHomeWorkItem workInfo, ViewHolder holder) {
		if(mUserType.equals(UserType.TEACHER.toString())){
			//老师
			holder.layout_teacher.setVisibility(View.VISIBLE);
			holder.layout_parent.setVisibility(View.GONE);
			holder.layout_extra.setVisibility(View.GONE);
			setSubmitNumView(workInfo, holder,true);
		}else if(mUserType.equals(UserType.PARENT.toString())){
			//家长
			holder.layout_teacher.setVisibility(View.GONE);
			holder.layout_parent.setVisibility(View.VISIBLE);
			holder.layout_extra.setVisibility(View.GONE);
			setCommitStatus(workInfo, holder);
			setSubmitNumView(workInfo, holder, false);
			holder.time.setText(workInfo.getOwnerName());
		} else if(mUserType.equals(UserType.STUDENT.toString())){
			//学生
			holder.layout_teacher.setVisibility(View.GONE);
			holder.layout_parent.setVisibility(View.VISIBLE);
			holder.layout_extra.setVisibility(View.VISIBLE);
			setCommitStatus(workInfo, holder);
			setSubmitNumView(workInfo, holder,false);
			holder.time.setText(workInfo.getOwnerName());
			// The strip is cleared on every student bind before anything is added. A recycled row
			// would otherwise keep the previous item's attachments, and a second bind of the same
			// row would add them twice.
			holder.layout_extra.removeAllViews();
			String fromType = workInfo.getFromType();
			// Only items whose `fromType` is "2" get attachments. For every other type the strip
			// stays empty after the clear above.
			if("2".equals(fromType)){
				createExtraList(workInfo, holder);
			}
		}
	}

	/**
	 * Decides from the first attachment's extension and the list size. A single jpg or png (any
	 * letter case) becomes one scaled picture, and a single mp4 becomes one video tile. A single
	 * item of any other type adds nothing. Two or more items always go to the thumbnail grid,
	 * whatever their types.
	 */
	private void createExtraList(NewHomeWorkItem workInfo, ViewHolder holder) {
		List<NewWorkExtraBean> extraList = workInfo.getNewWorkExtraBeanList();
		if(extraList == null || extraList.isEmpty()){
			return;
		}
		String extraType = extraList.get(0).getResourceExt();
		if(extraList.size() == 1){
			if(extraType.equalsIgnoreCase("jpg") 
					|| extraType.equalsIgnoreCase("png")){
				initSinglePicView(holder.layout_extra, extraList.get(0));
			}else if(extraType.equalsIgnoreCase("mp4")){
				initSingleVideoView(holder.layout_extra, extraList.get(0));
			}
		}else{
			initHeaderExtraLayout(holder.layout_extra, extraList);
		}
	}
	
	
	/**
	 * Fills the counts area. When `classInfoList` is null or empty, nothing in the row is touched.
	 * For non-teachers, the class entry whose cid matches `mStudentId` supplies a fraction: counts
	 * "12" and "40" give "已提交12/40", or "已确认12/40" when `hwType` is "t4". If either count is empty
	 * the text stays blank. For teachers, only the first class entry is used: its name goes to
	 * `work_class`, and the counts become "已提交12人" and "共40人".
	 */
	private void setSubmitNumView(NewHomeWorkItem workInfo, ViewHolder holder,boolean isTearcher){
		List<WorkClassInfoBean> classInfoList = workInfo.getClassInfoBeans();
		String totalNum = "";
		String compeletNum = "";
		String needAnswer = workInfo.getNeedAnswer();
		String fromType = workInfo.getFromType();
		if(classInfoList != null && classInfoList.size() > 0){
			if(!isTearcher){
				for(int i = 0; i < classInfoList.size(); i++){
					WorkClassInfoBean classInfoBean = classInfoList.get(i);
					String cid = classInfoBean.getCid();
					// mStudentId holds the class id read at construction. If no class entry
					// matches it, the counts stay empty.
					if(mStudentId.equals(cid)){
						compeletNum = classInfoBean.getCompeletNum();
						totalNum = classInfoBean.getTotalNum();
						break;
					}
				}
				// For `fromType` "1", the fraction is shown only when `needAnswer` is "1", and
				// hidden otherwise. For every other `fromType`, it is always shown.
				if(!TextUtils.isEmpty(fromType) && "1".equals(fromType)){
					if(!TextUtils.isEmpty(needAnswer) && "1".equals(needAnswer)){//需要显示已经提交 已确认
						holder.submit.setVisibility(View.VISIBLE);
						// The text is blanked before the counts are checked. A recycled row then
						// shows nothing, instead of the previous item's fraction, when this item
						// has no matching counts.
						holder.submit.setText("");
						if("t4".equals(workInfo.getHwType())){
							if(!TextUtils.isEmpty(totalNum) &&!TextUtils.isEmpty(compeletNum)){
								holder.submit.setText("已确认"+compeletNum+"/"+totalNum);
							}
						}else{
							if(!TextUtils.isEmpty(totalNum) &&!TextUtils.isEmpty(compeletNum)){
								holder.submit.setText("已提交"+compeletNum+"/"+totalNum);
							}
						}
						holder.submit_num.setTextColor(0xffa1a1a1);
					}else{
						holder.submit.setVisibility(View.GONE);
					}
				}else{
					holder.submit.setVisibility(View.VISIBLE);
					holder.submit.setText("");
					if("t4".equals(workInfo.getHwType())){
						if(!TextUtils.isEmpty(totalNum) &&!TextUtils.isEmpty(compeletNum)){
							holder.submit.setText("已确认"+compeletNum+"/"+totalNum);
						}
					}else{
						if(!TextUtils.isEmpty(totalNum) &&!TextUtils.isEmpty(compeletNum)){
							holder.submit.setText("已提交"+compeletNum+"/"+totalNum);
						}
					}
					holder.submit_num.setTextColor(0xffa1a1a1);
				}
			}else{
				WorkClassInfoBean classInfoBean = classInfoList.get(0);
				String name = classInfoBean.getcName();
				compeletNum = classInfoBean.getCompeletNum();
				totalNum = classInfoBean.getTotalNum();
				holder.work_class.setText(name);
				
				// Teacher rows with `fromType` "1" and `needAnswer` other than "1" hide the
				// submitted count and put a fixed label in `max_num` instead of the total.
				if(!TextUtils.isEmpty(fromType) && "1".equals(fromType)){
					if(!TextUtils.isEmpty(needAnswer) && "1".equals(needAnswer)){//需要显示已经提交 已确认
						holder.submit_num.setVisibility(View.VISIBLE);
						if("t4".equals(workInfo.getHwType())){
							if(!TextUtils.isEmpty(compeletNum)){
								holder.submit_num.setText("已确认"+compeletNum+"人");
							}
						}else{
							if(!TextUtils.isEmpty(compeletNum)){
								holder.submit_num.setText("已提交"+compeletNum+"人");
							}
						}
						if(!TextUtils.isEmpty(totalNum)){
							holder.submit_num.setTextColor(0xff86bb71);
							holder.max_num.setText("共"+totalNum+"人");
						}
					}else{
						holder.submit_num.setVisibility(View.GONE);
						holder.max_num.setText("课前导学");
					}
				}else{
					holder.submit_num.setVisibility(View.VISIBLE);
					if("t4".equals(workInfo.getHwType())){
						if(!TextUtils.isEmpty(compeletNum)){
							holder.submit_num.setText("已确认"+compeletNum+"人");
						}
					}else{
						if(!TextUtils.isEmpty(compeletNum)){
							holder.submit_num.setText("已提交"+compeletNum+"人");
						}
					}
					if(!TextUtils.isEmpty(totalNum)){
						holder.submit_num.setTextColor(0xff86bb71);
						holder.max_num.setText("共"+totalNum+"人");
					}
				}
			}
		}
	}
	
	
	/**
	 * Returns the class id of the user object stored under "eyu.user". It returns an empty string
	 * when nothing is stored under that key.
	 */
	private String getStudentId(){
		String cid = "";
		JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (mJyUser != null) {
			cid = mJyUser.getClassid();
		}
		return cid;
	}
	
	/**
	 * The content layout depends on `fromType`. For "2", the plain description is used, and for
	 * "t4" items the icon is shown behind the text. For "1", a short tag and an indented
	 * description are used. For any other value, no view in this area is changed.
	 */
	@SuppressLint("NewApi") 
	private void setWorkDes(NewHomeWorkItem workInfo, ViewHolder holder){
		String fromType = workInfo.getFromType();
		//圈子作业
		if("2".equals(fromType)){
			holder.guidance_tv.setVisibility(View.GONE);
			holder.guidance_des.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.desc.setVisibility(View.VISIBLE);
			String hwType = workInfo.getHwType();
			if("t4".equals(hwType)){
				holder.icon.setVisibility(View.VISIBLE);
				//给通知图标设置背景
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_work_notify);
				// `setBackground` exists only from API level 16 onward. Older devices take the
				// older `setBackgroundDrawable` call.
				if(android.os.Build.VERSION.SDK_INT >= 16){
					holder.icon.setBackground(drawable);
		    	}else{
		    		holder.icon.setBackgroundDrawable(drawable);
		    	}
				//设置通知内容
				String notify_content = workInfo.getContent();
				// The five leading spaces leave room for the icon drawn at the start of the text.
				// `filterEnterSymbol` gives every following line the same indent.
				holder.desc.setText("     " + filterEnterSymbol(notify_content));
			}else{
				holder.icon.setVisibility(View.GONE);
				String notify_content = workInfo.getContent();
				holder.desc.setText(notify_content);
			}
		//导学作业
		}else if("1".equals(fromType)){
			holder.icon.setVisibility(View.GONE);
			holder.desc.setVisibility(View.GONE);
			String gudanceTag = workInfo.getSubject();
			if(TextUtils.isEmpty(gudanceTag)){
				holder.guidance_tv.setVisibility(View.GONE);
				holder.guidance_des.setVisibility(View.GONE);
			}else{
				holder.guidance_tv.setVisibility(View.VISIBLE);
				holder.guidance_des.setVisibility(View.VISIBLE);
				// The tag is cut to its first two characters, so "ABCD" is shown as "AB". Tags of
				// two characters or fewer are kept as they are.
				if(gudanceTag.length() > 2){
					gudanceTag = gudanceTag.substring(0, 2);
				}
				holder.guidance_tv.setText(gudanceTag);
				String guidance_content = workInfo.getContent();
				// The first line gets ten leading spaces so it clears the tag label. Later lines
				// get the five spaces added by `filterEnterSymbol`.
				holder.guidance_des.setText("          " + filterEnterSymbol(guidance_content));
			}
		}
	}
	//处理内容和换行
	private String filterEnterSymbol(String des){
		// The pattern is a single newline character, so "a\nb" becomes "a\n     b". Text without
		// newlines comes back unchanged.
		String newDes = des.replaceAll("\n", "\n     ");
		return newDes;
	}
	
	/**
	 * Chooses which completion label is shown. `getHasSubmit() == 2` counts as done, and any other
	 * value as not done. The "t4" type switches the wording to its confirmed or unconfirmed
	 * variants. Only a "1" `fromType` whose `needAnswer` is not "1" shows the no-answer label.
	 */
	@SuppressLint("ResourceAsColor")
	private void setCommitStatus(NewHomeWorkItem workInfo, ViewHolder holder){
		String fromType = workInfo.getFromType();
		String needAnswer = workInfo.getNeedAnswer();
		if(!TextUtils.isEmpty(fromType) && "1".equals(fromType)){//来自导学
			if(!TextUtils.isEmpty(needAnswer) && "1".equals(needAnswer)){//需要答题
				if(workInfo.getHasSubmit() == 2){//已完成作业
					holder.no_answer.setVisibility(View.GONE);
					// The unused status view is set INVISIBLE rather than GONE. It keeps its
					// space, so the visible label stays in the same place across rows.
					holder.Incomplete.setVisibility(View.INVISIBLE);
					holder.complete.setVisibility(View.VISIBLE);
					if("t4".equals(workInfo.getHwType())){
						holder.complete.setText("已确认");
					}else{
						holder.complete.setText("已完成");
					}
				}else{
					holder.no_answer.setVisibility(View.GONE);//未完成作业 
					holder.Incomplete.setVisibility(View.VISIBLE);
					holder.complete.setVisibility(View.INVISIBLE);
					if("t4".equals(workInfo.getHwType())){
						holder.Incomplete.setText("未确认");
					}else{
						holder.Incomplete.setText("未完成");
					}
				}
			}else{//不需要答题
				// When no answer is needed, both status views are GONE, so the no-answer label
				// takes the space alone.
				holder.Incomplete.setVisibility(View.GONE);
				holder.complete.setVisibility(View.GONE);
				holder.no_answer.setVisibility(View.VISIBLE);
			}
		}else{
			if(workInfo.getHasSubmit() == 2){//已完成作业
				holder.Incomplete.setVisibility(View.INVISIBLE);
				holder.complete.setVisibility(View.VISIBLE);
				holder.no_answer.setVisibility(View.GONE);
				if("t4".equals(workInfo.getHwType())){
					holder.complete.setText("已确认");
				}else{
					holder.complete.setText("已完成");
				}
			}else{
				holder.no_answer.setVisibility(View.GONE);
				holder.Incomplete.setVisibility(View.VISIBLE);
				holder.complete.setVisibility(View.INVISIBLE);
				if("t4".equals(workInfo.getHwType())){
					holder.Incomplete.setText("未确认");
				}else{
					holder.Incomplete.setText("未完成");
				}
			}
		}
	}

	/**
	 * Shows the numeric day (24sp) over the month (12sp), both in the same color. The day is the
	 * value returned by `WorkUtil.getYearOrMonth` with selector 2. The month is the value returned
	 * with selector 1, passed through `WorkUtil.getMonth` for display.
	 */
	@SuppressLint("ResourceAsColor") 
	private void setTimeLine(NewHomeWorkItem workInfo, ViewHolder holder){
		holder.date_of_day.setVisibility(View.GONE);
		holder.date_of_month.setVisibility(View.GONE);
		holder.date_of_day_num.setVisibility(View.VISIBLE);
		holder.date_of_month_num.setVisibility(View.VISIBLE);
		
		String day = WorkUtil.getYearOrMonth(2, workInfo.getCreateTime());
		holder.date_of_day_num.setText(day);
		holder.date_of_day_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		holder.date_of_day_num.setTextColor(0xff9aa6b4);
		String month = WorkUtil.getYearOrMonth(1, workInfo.getCreateTime());
		holder.date_of_month_num.setText(WorkUtil.getMonth(month));
		holder.date_of_month_num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		holder.date_of_month_num.setTextColor(0xff9aa6b4);
	}
	
	/**
	 * Caches every view that `getView` looks up, so recycled rows skip `findViewById`. It is
	 * stored as the row view's tag.
	 */
	public class ViewHolder{
		public RelativeLayout layout;
		public TextView date_of_day;
		public TextView date_of_day_num;
		public TextView date_of_month;
		public TextView date_of_month_num;
		public TextView desc;
		public ImageView icon;
		public View line;
		public View item_line;
		public View head;
		public LinearLayout layout_teacher;
		public TextView submit_num;
		public TextView max_num;
		public TextView work_class;
		public TextView delete;
		public RelativeLayout layout_parent;
		public TextView Incomplete;
		public TextView complete;
		public TextView no_answer;
		public TextView submit;
		public TextView time;
		public LinearLayout layout_extra;
		public TextView guidance_tv;
		public TextView guidance_des;
	}

	/**
	 * Replaces the list reference without copying it and redraws. Later deletions then remove
	 * items from the list passed here.
	 */
	public void setList(List<NewHomeWorkItem> listForNews) {
		 mWorkList = listForNews;
		 this.notifyDataSetChanged();
	}
    /**
     * Holds the item captured at bind time. The dialog and the delete request act on that item
     * even if the list has changed since.
     */
    class ItemDelListener implements View.OnClickListener{
        
        private NewHomeWorkItem workInfo;

        public ItemDelListener(NewHomeWorkItem info) {
        	workInfo = info;
        }
        
        /**
         * Shows a confirmation dialog whose message depends on `hwType`. The negative button only
         * closes the dialog. The positive button starts the request through `deleteHomeWork`.
         */
        @Override
        public void onClick(View view) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    		String message = "删除该作业，同时会删除学生提交的作业，确定删除?";
    		if("t4".equals(workInfo.getHwType())){
    			message = "确定删除该作业通知？";
    		}
    		builder.setMessage(message);
    		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    				
    			}
    		});
    		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
    				deleteHomeWork(workInfo);
    			}
    		});
    		builder.show();
        }
    }
    /**
     * 删除作业
     */
    private void deleteHomeWork(final NewHomeWorkItem workInfo){
    	// The listener is registered before the request starts, so every callback of this manager
    	// reaches it. A new manager is created for each delete.
    	NewHomeWorkDelManager delManager = new NewHomeWorkDelManager();
    	delManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {}
			@Override
			public void OnError(String error) {
				// An empty error string shows no toast, so the failure is silent in that case.
				if(!TextUtils.isEmpty(error)){
					Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void OnEnd(String result) {
				// Only the exact result "000000" counts as success. Any other result, including an
				// empty one, shows the failure toast and leaves the list unchanged.
				if(!TextUtils.isEmpty(result)&&"000000".equals(result)){
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
					// `contains` and `remove` match by `equals`. If the item is already gone, the
					// adapter is not refreshed again.
					if(mWorkList != null && mWorkList.size() > 0 && mWorkList.contains(workInfo)){
						mWorkList.remove(workInfo);
						// When the last item is removed, a `Bundle` with the key "work_delete_all"
						// is posted on the default `EventBus`. Subscribers can then react to the
						// empty list.
						if(mWorkList.size()==0){
							Bundle mbBundle = new Bundle();
							mbBundle.putString("work_delete_all", "success");
							EventBus.getDefault().post(mbBundle);
						}
						notifyDataSetChanged();
					}
				}else{
					Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
				}
			}
		});
    	// The cid and phid come from the first class entry. They stay empty strings when the item
    	// has no class entries.
    	List<WorkClassInfoBean> infoBeans = workInfo.getClassInfoBeans();
    	String cid = "";
    	String phid = "";
    	if(infoBeans != null && infoBeans.size() > 0){
    		cid = infoBeans.get(0).getCid();
    		phid = infoBeans.get(0).getPhid();
    	}
    	// A "1" `fromType` is deleted through `deleteGuidance` with the phid. Every other type
    	// goes through `deletehomeWork` with the item's hgid and the cid.
    	if("1".equals(workInfo.getFromType())){
        	delManager.deleteGuidance(phid);
		}else{
			delManager.deletehomeWork(workInfo.getHgid(),cid);
		}
    	
    }
    /**
     * Sizes one picture to keep its aspect ratio. Landscape images take the wider width. For
     * example, 4000x3000 at 648 px scales by 0.162 to 648x486. Square and portrait images take the
     * narrower width, so 3000x4000 at 432 px scales by 0.144 to 432x576. Tapping the picture opens
     * the viewer on a one-URL list at index 0.
     */
    private void initSinglePicView(LinearLayout extraLayout, NewWorkExtraBean singleBean){
    	ImageView iv = new ImageView(mContext);
    	int picWidth = singleBean.getPicWidth();
    	int picHeight = singleBean.getPicHeight();
    	LinearLayout.LayoutParams lp;
    	if(picWidth > picHeight){
    		float scale = (float)mHorizontalWidth/picWidth;
    		int height = (int) (picHeight*scale);
    		lp = new LinearLayout.LayoutParams(mHorizontalWidth, height);
    	}else{
    		float scale = (float)mVerticalPicWidth/picWidth;
    		int height = (int) (picHeight*scale);
    		lp = new LinearLayout.LayoutParams(mVerticalPicWidth, height);
    	}
    	lp.leftMargin = DisplayUtil.dip2px(mContext,8f);
    	lp.topMargin = DisplayUtil.dip2px(mContext,10f);
		iv.setLayoutParams(lp);
		// A gray background fills the box while `ImageLoader` fetches the image asynchronously.
		iv.setBackgroundColor(0xffe0e0e0);
		final String url = singleBean.getFileUrl();
		ImageLoader.getInstance().displayImage(url, iv, EyuApplication.displayOptions(true, true));
    	iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImagePackage imagePackage = new ImagePackage();
				List<String> urls = new ArrayList<String>();
				urls.add(url);
				imagePackage.setUrls(urls);
				WorkExtraUtil.openPic(mContext, imagePackage, 0);
				
			}
		});
    	extraLayout.addView(iv);
	}
    
    /**
     * The video tile uses the wide width with a fixed 4:3 box, so 648 px wide gives 648*300/400 =
     * 486 px high. Tapping it passes the file URL to `WorkExtraUtil.openVideo`.
     */
    private void initSingleVideoView(LinearLayout extraLayout, NewWorkExtraBean singleBean){
    	int width = mHorizontalWidth;
    	int height = mHorizontalWidth*300/400;
    	View headerExtraVideoItem = mLayoutInflater.inflate(R.layout.work_detail_extra_single_video_item, null);
    	ImageView iv_logo = (ImageView)headerExtraVideoItem.findViewById(R.id.iv_logo);
    	iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	// The same size is set on the preview image and on the tile's place in the strip, so the
    	// cropped preview fills the tile exactly.
    	iv_logo.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    	final String url = singleBean.getFileUrl();
    	ImageLoader.getInstance().displayImage(url, iv_logo, EyuApplication.displayVideoOptions(true, true));
    	headerExtraVideoItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WorkExtraUtil.openVideo(mContext, url);
			}
		});
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
    	lp.leftMargin = DisplayUtil.dip2px(mContext,8f);
    	lp.topMargin = DisplayUtil.dip2px(mContext,10f);
    	extraLayout.addView(headerExtraVideoItem,lp);
	}
    
    /**
     * Lays out two or more attachments as square thumbnails in up to three rows. Rows are chosen
     * by list index: 0–2 go to the first row, 3–5 to the second, and every index from 6 up goes to
     * the third. An unsupported type still uses up its index, so it leaves that row one short.
     * Empty rows are not added.
     */
    private void initHeaderExtraLayout(LinearLayout extraLayout, List<NewWorkExtraBean> extraList){
    	if(extraList == null || extraList.isEmpty()){
    		return;
    	}
    	int size = extraList.size();
    	int margin = DisplayUtil.dip2px(mContext,8f);
    	int offset = DisplayUtil.dip2px(mContext,1f);
    	int totalOffset = offset*3+margin*2;
    	int leftWidth = DisplayUtil.dip2px(mContext,59f);
    	// Three thumbnails, their 1dp gaps and the 8dp side margins share the width left after the
    	// 59dp date column. If `dip2px` gives 24, 3 and 177 for 8, 1 and 59 dp, a 1080 px screen
    	// gives floor((1080 − 177 − 57) / 3) = 282 px per thumbnail.
    	int imgwidth = (int) Math.floor((mScreenWidth-leftWidth-totalOffset)/3d);
    	LinearLayout.LayoutParams firstChildLp = new LinearLayout.LayoutParams(imgwidth, imgwidth);
    	firstChildLp.leftMargin = offset;
    	firstChildLp.rightMargin = offset;
    	// Only first-row thumbnails get the 10dp top margin. The second and third rows are spaced
    	// by a 2dp top margin on the row itself instead.
    	firstChildLp.topMargin = DisplayUtil.dip2px(mContext,10f);
    	LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, imgwidth);
    	childLp.leftMargin = offset;
    	childLp.rightMargin = offset;
    	LinearLayout firstChildLayout = createChildExtraLayout();
    	LinearLayout secondChildLayout = createChildExtraLayout();
    	LinearLayout thirdChildLayout = createChildExtraLayout();
    	for(int i=0;i<size;i++){
    		View view = createChildExtraView(extraList.get(i),extraList,imgwidth,imgwidth);
    		if(view == null){
    			continue;
    		}
    		if(i<3){
    			firstChildLayout.addView(view,firstChildLp);
    		}else if(i>=3 && i<6){
    			secondChildLayout.addView(view,childLp);
    		}else if(i>=6){
    			thirdChildLayout.addView(view,childLp);
    		}
    	}
    	
    	if(firstChildLayout.getChildCount()>0){
    		LinearLayout.LayoutParams firstLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		firstLp.bottomMargin = 0;
    		firstLp.leftMargin = margin;
    		firstLp.rightMargin = margin;
    		
    		extraLayout.addView(firstChildLayout,firstLp);
    	}
    	if(secondChildLayout.getChildCount()>0){
    		LinearLayout.LayoutParams secondLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		secondLp.topMargin = offset*2;
    		secondLp.leftMargin = margin;
    		secondLp.rightMargin = margin;
    		
    		extraLayout.addView(secondChildLayout,secondLp);
    	}
    	if(thirdChildLayout.getChildCount()>0){
    		LinearLayout.LayoutParams thirdLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		thirdLp.topMargin = offset*2;
    		thirdLp.leftMargin = margin;
    		thirdLp.rightMargin = margin;
    		extraLayout.addView(thirdChildLayout,thirdLp);
    	}
    	
    }
    
    
    /**
     * Creates one horizontal row container. Its own layout params are replaced by the ones passed
     * to `addView` when `initHeaderExtraLayout` attaches the row.
     */
    private LinearLayout createChildExtraLayout(){
    	LinearLayout childExtraLayout = new LinearLayout(mContext);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	lp.leftMargin = DisplayUtil.dip2px(mContext,12f);
		lp.rightMargin = DisplayUtil.dip2px(mContext,12f);
		lp.topMargin = DisplayUtil.dip2px(mContext,26f);
    	lp.gravity = Gravity.LEFT;
    	childExtraLayout.setLayoutParams(lp);
    	childExtraLayout.setWeightSum(4);
    	childExtraLayout.setOrientation(LinearLayout.HORIZONTAL);
    	return childExtraLayout;
    }
	
	/**
	 * Maps the extension, in any letter case, to a tile: jpg or png gives a picture, mp3 an audio
	 * tile, and mp4 a video tile. A null bean or any other extension returns null, which the grid
	 * skips.
	 */
	private View createChildExtraView(NewWorkExtraBean extraBean,List<NewWorkExtraBean> extraList,int itemWidht,int itemHeight){
		View view = null;
		if(extraBean != null){
			String extraType = extraBean.getResourceExt();
			if(extraType.equalsIgnoreCase("jpg") 
					|| extraType.equalsIgnoreCase("png")){
				view = createHeaderExtraPicView(extraBean,extraList,itemWidht,itemHeight);
			}else if(extraType.equalsIgnoreCase("mp3")){
				view = createHeaderExtraAudioView(extraBean,itemWidht,itemHeight);
			}else if(extraType.equalsIgnoreCase("mp4")){
				view = createHeaderExtraVideoView(extraBean,itemWidht,itemHeight);
			}
		}
		
		return view;
	}
	
	/**
	 * The grid shows the `getyId130` image while the full file URL is kept in the view's tag. On
	 * tap, it collects the full URLs of every jpg or png item in the whole list, in list order,
	 * and opens the viewer at the tapped URL's position. If the tag matches no URL, the index
	 * stays 0. If URLs repeat, the first match wins.
	 */
	private View createHeaderExtraPicView(final NewWorkExtraBean extraBean,final List<NewWorkExtraBean> extraList,int itemWidth,int itemHeight){
		View headerExtraPicItem = mLayoutInflater.inflate(R.layout.work_detail_extra_image_item, null);
		ImageView iv_logo = (ImageView)headerExtraPicItem.findViewById(R.id.iv_logo);
		iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		final String url = extraBean.getFileUrl();
		final String thumbUrl = extraBean.getyId130();
		ImageLoader.getInstance().displayImage(thumbUrl, iv_logo, EyuApplication.displayOptions(true, true));
		headerExtraPicItem.setTag(url);
		headerExtraPicItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ImagePackage imagePackage = new ImagePackage();
				
				List<String> urls = new ArrayList<String>();
					for(int i=0;i<extraList.size();i++){
						NewWorkExtraBean workExtraBean = extraList.get(i);
						String extraType = workExtraBean.getResourceExt();
						if(extraType.equalsIgnoreCase("jpg") 
								|| extraType.equalsIgnoreCase("png")){
							String url = extraList.get(i).getFileUrl();
							urls.add(url);
						}
					}
				int index = 0;
				for (int i = 0; i < urls.size(); i ++) {
					String tag = (String) v.getTag();
					if (tag.equals(urls.get(i))) {
						index = i;
						break;
					}
				}
				imagePackage.setUrls(urls);
				WorkExtraUtil.openPic(mContext, imagePackage, index);
				
			}
		});
		return headerExtraPicItem;
	}
	
	/**
	 * The audio tile has no preview image. The given size goes on the tile itself, and a tap
	 * passes the file URL to `WorkExtraUtil.openAudio`.
	 */
	private View createHeaderExtraAudioView(final NewWorkExtraBean extraBean,int itemWidth,int itemHeight){
		View headerExtraAudioItem = mLayoutInflater.inflate(R.layout.work_detail_extra_audio_item, null);
		headerExtraAudioItem.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
		
		headerExtraAudioItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = extraBean.getFileUrl();
				WorkExtraUtil.openAudio(mContext, url);
				
			}
		});
		return headerExtraAudioItem;
	}
	
	/**
	 * Like the single video view, except the preview uses the square grid size. Tapping it passes
	 * the same file URL to `WorkExtraUtil.openVideo`.
	 */
	private View createHeaderExtraVideoView(final NewWorkExtraBean extraBean,int itemWidth,int itemHeight){
		
		View headerExtraVideoItem = mLayoutInflater.inflate(R.layout.work_detail_extra_video_item, null);
		ImageView iv_logo = (ImageView)headerExtraVideoItem.findViewById(R.id.iv_logo);
		iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		final String url = extraBean.getFileUrl();
		ImageLoader.getInstance().displayImage(url, iv_logo, EyuApplication.displayVideoOptions(true, true));
		headerExtraVideoItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WorkExtraUtil.openVideo(mContext, url);
			}
		});
		return headerExtraVideoItem;
	}

	/**
	 * Returns 0 for every position.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}
}
