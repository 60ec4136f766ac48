/*
 * Binds a list of users' answers on a guidance page to list rows, with one row per user and one
 * sub-view per answer inside that row. getView picks a text or attachment row layout from
 * mAnswerType, then reuses or inflates the row and hands it to setView. setView clears the row's
 * inner container and fills it with views from creatRightTextLayout or createRightExtraView. Both
 * builders show the date, the praise count and icon, pick the delete and comment controls from
 * mUserType and mUserId, and append a praise line and the first comment through addPraiseLayout
 * and addCommentLayout. Every user action goes to the OnItemBtnClickListener given to the
 * constructor, and mAnswerType applies to all rows at once.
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
import net.cylalix.app.eyu.entity.NewWorkGuidanceAnswerBean;
import net.cylalix.app.eyu.entity.NewWorkGuidanceCommentBean;
import net.cylalix.app.eyu.entity.NewWorkGuidancePraiseBean;
import net.cylalix.app.eyu.entity.NewWorkGuidanceUserAnswerBean;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.CollapsibleTextView;
import net.cylalix.app.eyu.widget.RoundedImageView;

/**
 * 教导页面的回答列表适配器
 */
public class WorkGuidanceAdapter extends ArchivesAutoLoadAdapter<NewWorkGuidanceUserAnswerBean> 
{
	private Context mContext;
	/**
	 * Same list handed to the base class; count, items and bound rows all read this field
	 * directly, so changes to the list show on the next getView.
	 */
	private List<NewWorkGuidanceUserAnswerBean> mGuidanceAnswerList;
	private OnItemBtnClickListener mOnItemBtnClickListener;
	/**
	 * Compared with each answer's user id to decide whether the continue-upload button and the
	 * delete link appear.
	 */
	private String mUserId;
	private LayoutInflater mLayoutInflater;
	/**
	 * Selects the layout and sub-view builder for every row: "1" is text, "2", "3" and "4" are
	 * attachments, and any other value gets the text layout with no answer sub-views.
	 */
	private String mAnswerType = "1";
	/**
	 * Compared against UserType string values through equals on this field, so it must not be null
	 * once rows are bound.
	 */
	private String mUserType;

	/**
	 * Neither id nor userType is checked here, but each is later the receiver of equals, so both
	 * must be non-null.
	 */
	public WorkGuidanceAdapter(Context context, String id, String userType, List<NewWorkGuidanceUserAnswerBean> guidanceAnswerList, OnItemBtnClickListener listener) 
	{
		super(context, guidanceAnswerList);
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mUserId = id;
		this.mUserType = userType;
		this.mGuidanceAnswerList = guidanceAnswerList;
		this.mOnItemBtnClickListener = listener;
	}

	/**
	 * Does not refresh the list itself; the new type applies to rows built on the next getView,
	 * where the layout check re-inflates rows made for the other type.
	 */
	public void setAnswerType(String type) 
	{
		this.mAnswerType = type;
	}

	public int getCount()
	{
		// A null list counts as empty, so no rows are shown.
		return mGuidanceAnswerList == null ? 0 : mGuidanceAnswerList.size();
	}

	public NewWorkGuidanceUserAnswerBean getItem(int position) 
	{
		// Returns null when there is no list; otherwise position must be within the list bounds.
		return mGuidanceAnswerList == null ? null : mGuidanceAnswerList.get(position);
	}

	public long getItemId(int position) 
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Rows are built from the current mAnswerType. A recycled convertView is reused only if it was
	 * inflated with the layout for the current type.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		// Attachment types share one layout that has a name field; every other value uses the text
		// layout.
		boolean isExtraType = mAnswerType.equals("2") || mAnswerType.equals("3") || mAnswerType.equals("4");
		// The holder's tv_user_name is set only for the attachment layout, so its null-ness tells
		// which layout a recycled view carries. Example: a text row recycled after
		// setAnswerType("2") has a null name field, so false != true and the row is inflated
		// again.
		if (convertView == null || (((ViewHolder) convertView.getTag()).tv_user_name != null) != isExtraType)
		{
			if (mAnswerType.equals("1")) // 表示回答为文本类型
			{
				convertView = mLayoutInflater.inflate(R.layout.work_guidance_detail_answer_text_item, null);
				holder = new ViewHolder();
				holder.iv_user_logo = (RoundedImageView) convertView.findViewById(R.id.iv_user_logo);
				holder.layout_sub_right = (LinearLayout) convertView.findViewById(R.id.layout_sub_right);
				holder.btn_continue_upload = (Button) convertView.findViewById(R.id.btn_continue_upload);
				holder.view_line = convertView.findViewById(R.id.view_line);
				convertView.setTag(holder);
			} 
			else if (mAnswerType.equals("2") || mAnswerType.equals("3") || mAnswerType.equals("4"))
			{
				convertView = mLayoutInflater.inflate(R.layout.work_guidance_detail_answer_extra_item, null);
				holder = new ViewHolder();
				holder.iv_user_logo = (RoundedImageView) convertView.findViewById(R.id.iv_user_logo);
				holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.layout_sub_right = (LinearLayout) convertView.findViewById(R.id.layout_sub_right);
				holder.btn_continue_upload = (Button) convertView.findViewById(R.id.btn_continue_upload);
				holder.view_line = convertView.findViewById(R.id.view_line);
				convertView.setTag(holder);
			} 
			else
			{
				// Unknown types get the text layout; setView then adds no answers, leaving only
				// the avatar and button.
				convertView = mLayoutInflater.inflate(R.layout.work_guidance_detail_answer_text_item, null);
				holder = new ViewHolder();
				holder.iv_user_logo = (RoundedImageView) convertView.findViewById(R.id.iv_user_logo);
				holder.layout_sub_right = (LinearLayout) convertView.findViewById(R.id.layout_sub_right);
				holder.btn_continue_upload = (Button) convertView.findViewById(R.id.btn_continue_upload);
				holder.view_line = convertView.findViewById(R.id.view_line);
				convertView.setTag(holder);
			}
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// The bottom divider is hidden only on the last row, and it is set on every bind because a
		// recycled row keeps its earlier visibility.
		if (position == getCount() - 1) 
		{
			holder.view_line.setVisibility(View.GONE);
		}
		else
		{
			holder.view_line.setVisibility(View.VISIBLE);
		}

		NewWorkGuidanceUserAnswerBean bean = mGuidanceAnswerList.get(position);
		setView(holder, bean);
		return convertView;
	}

	/**
	 * Fills one user's row: the avatar from the user id, the continue-upload button, then one
	 * sub-view per answer in the inner container.
	 */
	private void setView(ViewHolder holder, final NewWorkGuidanceUserAnswerBean bean) 
	{
		// 设置头像
		String url = HttpActions.QUERYSMALLHEADBYID + bean.getUserId();
		// The avatar URL is the base query address with the row owner's id appended.
		ImageLoader.getInstance().displayImage(url, holder.iv_user_logo, ArchivesUtil.defaultOptions(false));

		// Only parent and student viewers can see the continue-upload button, and only on their
		// own row; any other viewer type never sees it.
		if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) 
		{
			String sid = bean.getUserId();

			// bean.getUserId() must be non-null here because equals is called on it.
			if (sid.equals(mUserId)) 
			{
				holder.btn_continue_upload.setVisibility(View.VISIBLE);
			} 
			else 
			{
				holder.btn_continue_upload.setVisibility(View.GONE);
			}
		} 
		else 
		{
			holder.btn_continue_upload.setVisibility(View.GONE);
		}

		// A new listener replaces the one from the row's earlier use; it reports the adapter-wide
		// answer type, not a value from this row.
		holder.btn_continue_upload.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (mOnItemBtnClickListener != null) 
				{
					mOnItemBtnClickListener.onAnswerClicked(mAnswerType);
				}
			}
		});

		// Recycled rows still hold the previous user's sub-views, so they are removed before new
		// ones are added.
		holder.layout_sub_right.removeAllViews();
		List<NewWorkGuidanceAnswerBean> answerList = bean.getAnswerList();
		// 表示回答为文本类型
		if (mAnswerType.equals("1")) 
		{
			// With no answers the row keeps only its avatar and button.
			if (answerList == null || answerList.isEmpty())
			{
				return;
			} 
			else 
			{
				for (int i = 0; i < answerList.size(); i++) 
				{
					NewWorkGuidanceAnswerBean answerBean = answerList.get(i);
					// The name shows only on the first answer and the right line on every answer
					// but the last; with three answers, index 0 gets both, index 1 the line only,
					// index 2 neither.
					holder.layout_sub_right.addView(creatRightTextLayout(answerBean, i == 0, i == answerList.size() - 1 ? false : true));
				}
			}
		}
		// 表示回答为附件类型
		else if (mAnswerType.equals("2") || mAnswerType.equals("3") || mAnswerType.equals("4")) 
		{
			if (answerList == null || answerList.isEmpty()) 
			{
				// Clearing the name stops a recycled row from keeping the previous user's name.
				holder.tv_user_name.setText("");
				return;
			}
			else 
			{
				// The row's name is taken from the first answer only.
				holder.tv_user_name.setText(answerList.get(0).getUserName());
				for (int i = 0; i < answerList.size(); i++) 
				{
					NewWorkGuidanceAnswerBean answerBean = answerList.get(i);
					holder.layout_sub_right.addView(createRightExtraView(answerBean, answerList, i));
				}
			}
		}
	}

	/**
	 * 创建文本类型回答的子布局
	 * 
	 * @param answerBean 回答
	 * @param isFirst 是否显示用户名
	 * @param isLineVisible 是否显示右侧分隔线
	 * @return 子布局
	 */
	private View creatRightTextLayout(final NewWorkGuidanceAnswerBean answerBean, boolean isFirst, boolean isLineVisible) 
	{

		View view = mLayoutInflater.inflate(R.layout.work_guidance_detail_answer_item_sub_layout, null);
		TextView nameTv = (TextView) view.findViewById(R.id.tv_user_name);
		CollapsibleTextView contentTv = (CollapsibleTextView) view.findViewById(R.id.tv_answer_content);
		TextView dateTv = (TextView) view.findViewById(R.id.tv_date);
		TextView tv_delete_answer = (TextView) view.findViewById(R.id.tv_delete_answer);
		LinearLayout layout_comment_num = (LinearLayout) view.findViewById(R.id.layout_comment_num);
		LinearLayout layout_comment_praise = (LinearLayout) view.findViewById(R.id.layout_comment_praise);
		ImageView iv_praise = (ImageView) view.findViewById(R.id.iv_praise);
		TextView tv_praise_num = (TextView) view.findViewById(R.id.tv_praise_num);
		LinearLayout layout_comment = (LinearLayout) view.findViewById(R.id.layout_comment);
		View rightLine = view.findViewById(R.id.view_right_line);

		if (isFirst) 
		{
			nameTv.setVisibility(View.VISIBLE);
		}
		else 
		{
			nameTv.setVisibility(View.GONE);
		}

		if (isLineVisible) 
		{
			rightLine.setVisibility(View.VISIBLE);
		} 
		else
		{
			rightLine.setVisibility(View.GONE);
		}

		contentTv.setDefaultLineCount(4);
		contentTv.setShowMaxLineCount(6);
		contentTv.setShrinkupText("收起");
		contentTv.setShrinkupColor(0xff353535);
		contentTv.setSpreadText("展开全文...");
		contentTv.setSpreadColor(0xff81be6b);
		nameTv.setText(answerBean.getUserName());
		contentTv.setDesc(answerBean.getAnswerContent());
		dateTv.setText(DateUtil.parserWorkDate(answerBean.getAnswerTime()));
		// The count is the praise list size, so getPraiseList() must not return null here, even
		// though addPraiseLayout itself accepts null.
		tv_praise_num.setText(answerBean.getPraiseList().size() + "");
		final String isPraise = answerBean.getIsPraise();
		// Only "0" means not yet praised; any other value shows the checked icon, and isPraise
		// must be non-null.
		if (isPraise.equals("0")) 
		{
			iv_praise.setImageResource(R.drawable.icon_work_detail_item_uncheck);
		}
		else
		{
			iv_praise.setImageResource(R.drawable.icon_work_detail_item_check);
		}

		// 处理删除作业、评价按钮
		final List<NewWorkGuidanceCommentBean> commentList = answerBean.getCommentList();
		// Teachers see the delete link on every answer and the comment button only while the
		// answer has no comment; other viewers never get the comment button and see delete only on
		// their own answers.
		if (mUserType.equals(UserType.TEACHER.toString())) 
		{
			// 如果已经评论 则设置评论数和评论按钮不显示
			if (commentList == null || commentList.isEmpty()) 
			{
				layout_comment_num.setVisibility(View.VISIBLE);
			}
			else 
			{
				layout_comment_num.setVisibility(View.GONE);
			}
			tv_delete_answer.setVisibility(View.VISIBLE);
		}
		else 
		{
			layout_comment_num.setVisibility(View.GONE);
			if (mUserId.equals(answerBean.getUserId())) 
			{
				tv_delete_answer.setVisibility(View.VISIBLE);
			}
			else 
			{
				tv_delete_answer.setVisibility(View.GONE);
			}
		}

		// 点赞
		layout_comment_praise.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// isPraise is captured when the sub-view is built, so the click stays active until
				// the list is bound again with the new value.
				if (mOnItemBtnClickListener != null && isPraise.equals("0")) 
				{
					mOnItemBtnClickListener.onPraiseClicked(answerBean);
				}
			}
		});

		// 删除回答
		tv_delete_answer.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (mOnItemBtnClickListener != null)
				{
					mOnItemBtnClickListener.onDeleteAnswer(answerBean);
				}
			}
		});

		// 点评
		layout_comment_num.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				// The viewer type is checked again here, although the button is already hidden for
				// non-teachers.
				if (mUserType.equals(UserType.TEACHER.toString())) 
				{
					if (mOnItemBtnClickListener != null) 
					{
						mOnItemBtnClickListener.onCommentClicked(answerBean);
					}
				}
			}
		});

		// 添加点赞列表
		addPraiseLayout(layout_comment, answerBean.getPraiseList());

		// 添加评论回复列表
		if (commentList != null && !commentList.isEmpty())
		{
			// Only the first comment is shown, even when the answer has more.
			NewWorkGuidanceCommentBean commentBean = commentList.get(0);
			addCommentLayout(layout_comment, commentBean, answerBean);
		}

		// The block is shown only if a praise line or a comment was added to it; with neither it
		// collapses.
		if (layout_comment.getChildCount() > 0)
		{
			layout_comment.setVisibility(View.VISIBLE);
		} 
		else
		{
			layout_comment.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * 表示回答为图片、音频或视频等附件
	 * 
	 * @param answerBean 回答
	 * @param answerList 该用户的全部回答
	 * @param index 回答在列表中的位置
	 * @return 子布局
	 */
	private View createRightExtraView(final NewWorkGuidanceAnswerBean answerBean, List<NewWorkGuidanceAnswerBean> answerList,
			int index)
	{
		View itemSubLayout = mLayoutInflater.inflate(R.layout.work_guidance_detail_answer_item_extra_layout, null);
		RelativeLayout layout_extra = (RelativeLayout) itemSubLayout.findViewById(R.id.layout_extra);
		ImageView iv_work_type = (ImageView) itemSubLayout.findViewById(R.id.iv_work_type);
		TextView tv_work_extra_size = (TextView) itemSubLayout.findViewById(R.id.tv_work_extra_size);
		TextView tv_submit_date = (TextView) itemSubLayout.findViewById(R.id.tv_submit_date);
		TextView tv_delete_answer = (TextView) itemSubLayout.findViewById(R.id.tv_delete_answer);
		LinearLayout layout_comment_num = (LinearLayout) itemSubLayout.findViewById(R.id.layout_comment_num);
		LinearLayout layout_comment_praise = (LinearLayout) itemSubLayout.findViewById(R.id.layout_comment_praise);
		ImageView iv_praise = (ImageView) itemSubLayout.findViewById(R.id.iv_praise);
		TextView tv_praise_num = (TextView) itemSubLayout.findViewById(R.id.tv_praise_num);
		LinearLayout layout_comment = (LinearLayout) itemSubLayout.findViewById(R.id.layout_comment);
		View view_right_line = itemSubLayout.findViewById(R.id.view_right_line);

		final NewWorkExtraBean workExtraBean = answerBean.getFile();
		if (workExtraBean != null) 
		{
			String extraType = workExtraBean.getResourceExt();
			// The extension match ignores case; an extension other than png, jpg, mp3 or mp4
			// leaves the icon as inflated, and with no file both icon and size stay as inflated.
			if ("png".equalsIgnoreCase(extraType) || "jpg".equalsIgnoreCase(extraType)) 
			{
				iv_work_type.setImageResource(R.drawable.icon_work_detail_item_pic);
			}
			else if ("mp3".equalsIgnoreCase(extraType))
			{
				iv_work_type.setImageResource(R.drawable.icon_work_detail_item_audio);
			} 
			else if ("mp4".equalsIgnoreCase(extraType))
			{
				iv_work_type.setImageResource(R.drawable.icon_work_detail_item_video);
			}

			long extraSize = workExtraBean.getResourceSize();
			// Integer division by 1000 truncates: a size of 2560 shows as "2 KB", and anything
			// below 1000 shows "0 KB".
			tv_work_extra_size.setText(extraSize / 1000 + " KB");
		}

		// Date, praise, permission and comment handling below follow the same rules as the text
		// builder.
		tv_submit_date.setText(DateUtil.parserWorkDate(answerBean.getAnswerTime()));
		tv_praise_num.setText(answerBean.getPraiseList().size() + "");
		final String isPraise = answerBean.getIsPraise();
		if (isPraise.equals("0")) 
		{
			iv_praise.setImageResource(R.drawable.icon_work_detail_item_uncheck);
		} 
		else 
		{
			iv_praise.setImageResource(R.drawable.icon_work_detail_item_check);
		}

		// 处理删除作业、评价按钮
		final List<NewWorkGuidanceCommentBean> commentList = answerBean.getCommentList();
		if (mUserType.equals(UserType.TEACHER.toString())) 
		{
			// 如果已经评论 则设置评论数和评论按钮不显示
			if (commentList == null || commentList.isEmpty())
			{
				layout_comment_num.setVisibility(View.VISIBLE);
			}
			else
			{
				layout_comment_num.setVisibility(View.GONE);
			}
			tv_delete_answer.setVisibility(View.VISIBLE);
		} 
		else 
		{
			layout_comment_num.setVisibility(View.GONE);
			if (mUserId.equals(answerBean.getUserId())) 
			{
				tv_delete_answer.setVisibility(View.VISIBLE);
			} 
			else 
			{
				tv_delete_answer.setVisibility(View.GONE);
			}
		}

		// 点赞
		layout_comment_praise.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (mOnItemBtnClickListener != null && isPraise.equals("0")) 
				{
					mOnItemBtnClickListener.onPraiseClicked(answerBean);
				}
			}
		});

		// 删除回答
		tv_delete_answer.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (mOnItemBtnClickListener != null) 
				{
					mOnItemBtnClickListener.onDeleteAnswer(answerBean);
				}
			}
		});

		// 点评
		layout_comment_num.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (mUserType.equals(UserType.TEACHER.toString())) 
				{
					if (mOnItemBtnClickListener != null) 
					{
						mOnItemBtnClickListener.onCommentClicked(answerBean);
					}
				}
			}
		});

		// Tapping the attachment area passes this answer to onExtraClicked.
		layout_extra.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (mOnItemBtnClickListener != null) 
				{
					mOnItemBtnClickListener.onExtraClicked(answerBean);
				}
			}
		});

		// 添加点赞列表
		addPraiseLayout(layout_comment, answerBean.getPraiseList());

		// 添加评论回复列表
		if (commentList != null && !commentList.isEmpty()) 
		{
			NewWorkGuidanceCommentBean commentBean = commentList.get(0);
			addCommentLayout(layout_comment, commentBean, answerBean);
		}

		if (layout_comment.getChildCount() > 0)
		{
			layout_comment.setVisibility(View.VISIBLE);
		} 
		else
		{
			layout_comment.setVisibility(View.GONE);
		}

		// The right line is hidden only on the user's last answer; index comes from the loop in
		// setView.
		if (index == answerList.size() - 1) 
		{
			view_right_line.setVisibility(View.GONE);
		} 
		else 
		{
			view_right_line.setVisibility(View.VISIBLE);
		}

		return itemSubLayout;
	}

	/**
	 * Appends one line with every praising user's name joined by full-width commas and followed by
	 * a fixed phrase; a null or empty list adds nothing.
	 */
	private void addPraiseLayout(LinearLayout commentLayout, List<NewWorkGuidancePraiseBean> praiseNameList) 
	{
		if (praiseNameList == null || praiseNameList.isEmpty()) 
		{
			return;
		}

		String praiseNames = "";
		for (int i = 0; i < praiseNameList.size(); i++) 
		{
			if (i == 0) 
			{
				praiseNames = praiseNameList.get(i).getUserName();
			}
			else 
			{
				// Example: two praises by users named A and B give "A，B 觉得很赞!".
				praiseNames += "，" + praiseNameList.get(i).getUserName();
			}
		}

		// If the joined names come out empty the phrase is left off, but the empty line is still
		// added.
		if (!TextUtils.isEmpty(praiseNames)) 
		{
			praiseNames += " 觉得很赞!";
		}

		View praiseLayout = mLayoutInflater.inflate(R.layout.work_detail_submit_comment_praise_layout, null);
		TextView tv_praise = (TextView) praiseLayout.findViewById(R.id.tv_praise_content);
		tv_praise.setText(praiseNames);

		commentLayout.addView(praiseLayout);
	}

	private void addCommentLayout(LinearLayout commentLayout, NewWorkGuidanceCommentBean commentBean, final NewWorkGuidanceAnswerBean answerBean) 
	{
		// The prefix is the commenter's name plus a fixed teacher-review label, and its length
		// marks where the text colour changes.
		String userName = commentBean.getUsername() + "老师点评 ：";
		String comment = commentBean.getCommentcontent();
		String fullText = userName + comment;
		View commentChildLayout = mLayoutInflater.inflate(R.layout.work_detail_submit_comment_layout, null);
		TextView tv_content = (TextView) commentChildLayout.findViewById(R.id.tv_content);
		// Tapping the comment text calls onDeleteComment with the answer that owns the comment,
		// not with the comment itself.
		tv_content.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (mOnItemBtnClickListener != null) 
				{
					mOnItemBtnClickListener.onDeleteComment(answerBean);
				}
			}
		});
		SpannableStringBuilder style = new SpannableStringBuilder(fullText);
		// Example: a two-character name gives an eight-character prefix, coloured green over
		// characters 0 to 7 and dark grey from 8 to the end.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#81be6b")), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#353535")), userName.length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		tv_content.setText(style);

		commentLayout.addView(commentChildLayout);
	}

	/**
	 * Caches a row's views; tv_user_name stays null for the text layout, and getView relies on
	 * that to detect a recycled row's layout.
	 */
	private static class ViewHolder 
	{
		RoundedImageView iv_user_logo;
		TextView tv_user_name;
		LinearLayout layout_sub_right;
		Button btn_continue_upload;
		View view_line;
	}

	/**
	 * Receives each user action from the rows; the adapter checks for a null listener before every
	 * call.
	 */
	public interface OnItemBtnClickListener
	{
		/**
		 * Receives the adapter's current answer type, not a value from the tapped row.
		 */
		public void onAnswerClicked(String type);

		public void onCommentClicked(NewWorkGuidanceAnswerBean answerBean);

		public void onPraiseClicked(NewWorkGuidanceAnswerBean answerBean);

		public void onDeleteAnswer(NewWorkGuidanceAnswerBean answerBean);

		public void onExtraClicked(NewWorkGuidanceAnswerBean answerBean);
		
		/**
		 * Fired by tapping the shown comment's text, with the answer that owns that comment.
		 */
		public void onDeleteComment(NewWorkGuidanceAnswerBean answerBean);
	}

	/**
	 * Reports 0 for every position, so the base class gets no swipe layout id from this adapter.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position)
	{
		return 0;
	}
}
