/*
 * Builds the list rows for a homework detail screen. Each row shows one student submission: an
 * avatar, a name, an upload button and a vertical stack with one sub-view per answer. getView
 * reuses row views through ViewHolder, and setView clears and rebuilds the answer stack on every
 * bind. createSubRightView builds each answer view and sends its taps to the
 * OnItemBtnClickListener given to the constructor. Which upload, delete and comment controls
 * appear depends on the user type string and user id, both fixed at construction.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.entity.NewWorkExtraBean;
import net.cylalix.app.eyu.entity.NewWorkStudentSubmitAnswerBean;
import net.cylalix.app.eyu.entity.NewWorkStudentSubmitBean;
import net.cylalix.app.eyu.entity.NewWorkStudentSubmitCommentBean;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

/**
 * Reads the list reference passed in, not a copy. Changes the caller makes to that list appear the
 * next time rows are bound.
 */
public class WorkSubmitAdapter extends ArchivesAutoLoadAdapter<NewWorkStudentSubmitBean>{

	private List<NewWorkStudentSubmitBean> mWorkSubmitList;
	
	private Context mContext;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Compared with UserType constants through their toString values to choose which controls
	 * appear.
	 */
	private String mUserType;
	
	/**
	 * Compared with submission and answer sids to decide whether the viewer owns them.
	 */
	private String mUserId;
	
	private OnItemBtnClickListener mOnItemBtnClickListener;
	
	/**
	 * Every click handler checks the listener for null first, so a null listener only makes taps
	 * do nothing.
	 */
	public interface OnItemBtnClickListener{
		public void onUploadClicked();
		public void onPraiseClicked(NewWorkStudentSubmitAnswerBean answerBean);
		public void onCommentClicked(NewWorkStudentSubmitAnswerBean answerBean);
		public void onExtraClicked(NewWorkStudentSubmitAnswerBean answerBean);
		public void onDeleteComment(NewWorkStudentSubmitAnswerBean answerBean);
		/**
		 * Receives the answer list and the owning submission along with the answer, so the host
		 * can remove the answer from that same list.
		 */
		public void onDeleteAnswer(NewWorkStudentSubmitAnswerBean answerBean,List<NewWorkStudentSubmitAnswerBean> answarList,NewWorkStudentSubmitBean studentSubmitBean);
	}
	
	public WorkSubmitAdapter(Context context,List<NewWorkStudentSubmitBean> list,String userType,String userId,OnItemBtnClickListener listener) {
		super(context, list);
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mWorkSubmitList = list;
		this.mContext = context;
		this.mUserType = userType;
		this.mUserId = userId;
		this.mOnItemBtnClickListener = listener;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never reached with a null list.
		return mWorkSubmitList == null ? 0 : mWorkSubmitList.size();
	}

	@Override
	public NewWorkStudentSubmitBean getItem(int arg0) {
		return mWorkSubmitList == null ? null : mWorkSubmitList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The row is inflated with no parent, so the layout's root parameters are not resolved
		// against the list.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.work_detail_submit_item, null);
			holder = new ViewHolder();
			holder.iv_user_logo 	  =(RoundedImageView) convertView.findViewById(R.id.iv_user_logo);
			holder.tv_user_name 	  =(TextView)         convertView.findViewById(R.id.tv_user_name);
			holder.layout_sub_right   =(LinearLayout)     convertView.findViewById(R.id.layout_sub_right);
			holder.btn_continue_upload =(Button)		  convertView.findViewById(R.id.btn_continue_upload);
			holder.view_line		  = convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Hides the divider under the last row only. With 3 submissions, position 2 hides it and
		// positions 0 and 1 show it.
		if(position == mWorkSubmitList.size() -1){
			holder.view_line.setVisibility(View.GONE);
		}else{
			holder.view_line.setVisibility(View.VISIBLE);
		}
		NewWorkStudentSubmitBean workSubmitBean = getItem(position);
		setView(holder,workSubmitBean);
		return convertView;
	}
	
	private void setView(ViewHolder holder,NewWorkStudentSubmitBean bean){
		// The avatar address is the fixed query prefix with the student's sid appended.
		ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + bean.getSid(), holder.iv_user_logo,ArchivesUtil.defaultOptions(false));
		holder.tv_user_name.setText(bean.getsName());
		// The upload button appears only to a parent or student viewing a submission whose sid
		// equals mUserId. Every other user type, and other people's submissions, keep it hidden.
		if(mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())){
		    String sid = bean.getSid();
		    if(sid.equals(mUserId)){
		    	holder.btn_continue_upload.setVisibility(View.VISIBLE);
		    }else{
		    	holder.btn_continue_upload.setVisibility(View.GONE);
		    }
		}else{
			holder.btn_continue_upload.setVisibility(View.GONE);
		}
		// Set again on every bind, so a recycled row's earlier listener is replaced.
		holder.btn_continue_upload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemBtnClickListener != null){
					mOnItemBtnClickListener.onUploadClicked();
				}
			}
		});
		// A recycled row still holds the previous submission's answer views. Without this clear,
		// answers from different students would pile up in one row.
		holder.layout_sub_right.removeAllViews();
		List<NewWorkStudentSubmitAnswerBean> answerList = bean.getAnswers();
		if(answerList != null){
			for(int i = 0 ; i < answerList.size() ; i++){
				NewWorkStudentSubmitAnswerBean answerBean = answerList.get(i);
				// The index lets the sub-view hide its divider when it is the last answer.
				View subRightView = createSubRightView(answerBean,answerList,bean,i);
				if(subRightView != null){
					holder.layout_sub_right.addView(subRightView);
				}
			}
		}
	}
	
	/**
	 * Inflates one answer view, fills its file, date, praise and comment parts, and wires its taps
	 * to the listener. The view is always returned, never null.
	 */
	private View createSubRightView(final NewWorkStudentSubmitAnswerBean answerBean,
			final List<NewWorkStudentSubmitAnswerBean> answerList,final NewWorkStudentSubmitBean bean,int index){
		View itemSubLayout = mLayoutInflater.inflate(R.layout.work_detail_submit_item_sub_layout, null);
		RelativeLayout layout_extra = (RelativeLayout) itemSubLayout.findViewById(R.id.layout_extra);
		ImageView iv_work_type = (ImageView) itemSubLayout.findViewById(R.id.iv_work_type);
		TextView tv_work_extra_size = (TextView) itemSubLayout.findViewById(R.id.tv_work_extra_size);
		TextView tv_submit_date = (TextView) itemSubLayout.findViewById(R.id.tv_submit_date);
		TextView tv_delete_answer = (TextView) itemSubLayout.findViewById(R.id.tv_delete_answer);
		LinearLayout layout_comment_num  = (LinearLayout)itemSubLayout.findViewById(R.id.layout_comment_num);
		LinearLayout layout_comment_praise =  (LinearLayout)itemSubLayout.findViewById(R.id.layout_comment_praise);
		ImageView iv_praise = (ImageView) itemSubLayout.findViewById(R.id.iv_praise);
		TextView tv_praise_num = (TextView) itemSubLayout.findViewById(R.id.tv_praise_num);
		LinearLayout layout_comment = (LinearLayout) itemSubLayout.findViewById(R.id.layout_comment);
		View view_right_line = itemSubLayout.findViewById(R.id.view_right_line);
		// Only the first file resource sets the type icon and size. If there is none, both keep
		// their inflated defaults.
		NewWorkExtraBean workExtraBean = null;
		List<NewWorkExtraBean> extraList = answerBean.getFileResources();
		if(extraList != null && !extraList.isEmpty()){
			workExtraBean = extraList.get(0);
		}
		if(workExtraBean != null){
			String extraType = workExtraBean.getResourceExt();
			// Extensions other than png, jpg, mp3 and mp4 keep the layout's default icon.
			if("png".equalsIgnoreCase(extraType) || "jpg".equalsIgnoreCase(extraType)){
				 iv_work_type.setImageResource(R.drawable.icon_work_detail_item_pic);
			}else if("mp3".equalsIgnoreCase(extraType)){
				iv_work_type.setImageResource(R.drawable.icon_work_detail_item_audio);
			}else if("mp4".equalsIgnoreCase(extraType)){
				iv_work_type.setImageResource(R.drawable.icon_work_detail_item_video);
			}
			long extraSize  = workExtraBean.getResourceSize();
			// Integer division by 1000, so 2,560 bytes shows "2 KB" and 999 bytes shows "0 KB".
			tv_work_extra_size.setText(extraSize/1000 + " KB");
		}
		tv_submit_date.setText(DateUtil.parserWorkDate(answerBean.getAnswerTime()));
		// The praise count is the number of praised names, not a separate counter.
		tv_praise_num.setText(answerBean.getPraisedNames().size()+"");
		int isPraised = answerBean.getIsPraised();
		// Only 0 counts as not praised. Any other value shows the checked icon.
		if(isPraised == 0 ){
			iv_praise.setImageResource(R.drawable.icon_work_detail_item_uncheck);
		}else{
			iv_praise.setImageResource(R.drawable.icon_work_detail_item_check);
		}
		List<NewWorkStudentSubmitCommentBean> commentList = answerBean.getEvaluations();
		// A teacher sees the comment button only while the answer has no evaluations, and always
		// sees delete. Everyone else never sees the comment button and sees delete only on answers
		// whose sid equals mUserId.
		if(mUserType.equals(UserType.TEACHER.toString())){
			if(commentList!= null && !commentList.isEmpty()){
				layout_comment_num.setVisibility(View.GONE);
			}else{
				layout_comment_num.setVisibility(View.VISIBLE);
			}
			tv_delete_answer.setVisibility(View.VISIBLE);
		}else{
			layout_comment_num.setVisibility(View.GONE);
			if(mUserId.equals(answerBean.getSid())){
				tv_delete_answer.setVisibility(View.VISIBLE);
			}else{
				tv_delete_answer.setVisibility(View.GONE);
			}
		}
		layout_comment_praise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemBtnClickListener != null){
					mOnItemBtnClickListener.onPraiseClicked(answerBean);
				}
			}
		});
		tv_delete_answer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemBtnClickListener != null){
					mOnItemBtnClickListener.onDeleteAnswer(answerBean, answerList, bean);
				}
			}
		});
		layout_comment_num.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the user type again on tap, so a non-teacher never triggers
				// onCommentClicked even if the view were shown.
				if(mUserType.equals(UserType.TEACHER.toString())){
					if(mOnItemBtnClickListener != null){
						mOnItemBtnClickListener.onCommentClicked(answerBean);
					}
				}
			}
		});
		layout_extra.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemBtnClickListener != null){
					mOnItemBtnClickListener.onExtraClicked(answerBean);
				}
			}
		});
		// Adds the praise line first, then only the first evaluation. Both go into the same
		// container.
		addPraiseLayout(layout_comment, answerBean.getPraisedNames());
		if(commentList != null && !commentList.isEmpty()){
			NewWorkStudentSubmitCommentBean commentBean = commentList.get(0);
			addCommentLayout(layout_comment, commentBean,answerBean);
		}
		// The container stays hidden when there are no praise names and no evaluations, so nothing
		// was added.
		if(layout_comment.getChildCount() > 0){
			layout_comment.setVisibility(View.VISIBLE);
		}else{
			layout_comment.setVisibility(View.GONE);
		}
		// As with rows, only the last answer in the submission hides its divider.
		if(index == answerList.size() - 1){
			view_right_line.setVisibility(View.GONE);
		}else{
			view_right_line.setVisibility(View.VISIBLE);
		}
		return itemSubLayout;
	}

	/**
	 * Joins the names with a full-width comma and appends a fixed suffix. For example, ["A","B"]
	 * gives "A，B 觉得很赞!". A null or empty list adds no view.
	 */
	private void addPraiseLayout(LinearLayout commentLayout,List<String> praiseNameList){
		if(praiseNameList == null || praiseNameList.isEmpty()){
			return ;
		}
		String praise = "";
		for(int i = 0 ; i < praiseNameList.size() ; i++){
			if( i == 0){
				praise = praiseNameList.get(i);
			}else{
				praise = praise + "，" + praiseNameList.get(i);
			}
		}
		// If every name is empty the joined text stays empty. The suffix is skipped, but a praise
		// view with empty text is still added.
		if(!TextUtils.isEmpty(praise)){
			praise = praise + " 觉得很赞!";
		}
		View praiseLayout = mLayoutInflater.inflate(R.layout.work_detail_submit_comment_praise_layout, null);
		TextView tv_praise = (TextView) praiseLayout.findViewById(R.id.tv_praise_content);
		tv_praise.setText(praise);
		commentLayout.addView(praiseLayout);
	}
	
	private void addCommentLayout(LinearLayout commentLayout,NewWorkStudentSubmitCommentBean commentBean,final NewWorkStudentSubmitAnswerBean answerBean){
		// The length of this prefix, which is the owner name plus a fixed label, marks where the
		// two colour spans meet.
		String userName = commentBean.getOwnerName()+"老师点评 ：";
		String comment = commentBean.getEvaluationContent();
		String fullText = userName + comment;
		View commentChildLayout = mLayoutInflater.inflate(R.layout.work_detail_submit_comment_layout, null);
		TextView tv_content = (TextView) commentChildLayout.findViewById(R.id.tv_content);
		// Tapping the comment text reports onDeleteComment for its answer. Whether to delete is
		// left to the listener.
		tv_content.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemBtnClickListener != null){
					mOnItemBtnClickListener.onDeleteComment(answerBean);
				}
			}
		});
		SpannableStringBuilder style=new SpannableStringBuilder(fullText);
		// The first colour covers the prefix and the second covers the content. For owner "Li" the
		// prefix "Li老师点评 ：" is 8 characters, so the spans are 0–8 and 8 to the end.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#81be6b")),0,userName.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#353535")),userName.length(),fullText.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		tv_content.setText(style); 
		commentLayout.addView(commentChildLayout);
	}
	
	/**
	 * Holds only row-level views. Answer views are rebuilt on every bind and are not cached here.
	 */
	private static class ViewHolder{
		Button btn_continue_upload;
		RoundedImageView iv_user_logo;
		TextView tv_user_name;
		LinearLayout layout_sub_right;
		View view_line;
	}
}
