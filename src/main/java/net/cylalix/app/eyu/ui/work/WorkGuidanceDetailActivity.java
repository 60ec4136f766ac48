/*
 * Shows one pre-class guidance assignment: a header with its title, subject, teacher, date, HTML
 * description and material tiles, and under it a pull-to-refresh list of users' answers with their
 * comments and praises. The screen is built from either a homework list item or a message id, then
 * filled by a delayed refresh that fetches the detail and rewrites shared state before refreshView
 * updates the views. That state is the guidance bean, the answer list the adapter also holds, and
 * the material lists. Adapter callbacks and the bottom bar drive answering, commenting, praising
 * and deleting. Each server action reports through an OnWebLoadListener and patches the local
 * lists in place, while submission changes go out as a Bundle on the default EventBus, which this
 * activity also listens to.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.NewHomeWorkItem;
import net.cylalix.app.eyu.entity.NewWorkExtraBean;
import net.cylalix.app.eyu.entity.NewWorkGuidanceAnswerBean;
import net.cylalix.app.eyu.entity.NewWorkGuidanceBean;
import net.cylalix.app.eyu.entity.NewWorkGuidanceCommentBean;
import net.cylalix.app.eyu.entity.NewWorkGuidanceDetailBean;
import net.cylalix.app.eyu.entity.NewWorkGuidancePraiseBean;
import net.cylalix.app.eyu.entity.NewWorkGuidanceStudentBean;
import net.cylalix.app.eyu.entity.NewWorkGuidanceUserAnswerBean;
import net.cylalix.app.eyu.entity.WorkClassInfoBean;
import net.cylalix.app.eyu.entity.WorkResponse;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.manager.WorkGuidanceDetailAddCommentManager;
import net.cylalix.app.eyu.manager.WorkGuidanceDetailAddPraiseManager;
import net.cylalix.app.eyu.manager.WorkGuidanceDetailAnswerManager;
import net.cylalix.app.eyu.manager.WorkGuidanceDetailDeleteAnswerManager;
import net.cylalix.app.eyu.manager.WorkGuidanceDetailDeleteCommentManager;
import net.cylalix.app.eyu.manager.WorkGuidanceDetaillManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView.OnLoadMoreListener;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.work.adapter.WorkGuidanceAdapter;
import net.cylalix.app.eyu.utils.CustomLengthFilter;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.ActionSheet;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.Mode;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;

public class WorkGuidanceDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Intent action that marks a launch from a message; then only the Phid extra is read, and the
	 * header waits for the fetched guidance.
	 */
	public static final String ACTION_START_FROM_MESSAGE = "ACTION_START_FROM_MESSAGE";
	private LayoutInflater mInflater;
	private JyUser mJyUser;
	private String mUserType;
	private String mUserId;
	private String mUserName;
	private int mScreenWidth;
	private int mScreenHeight;
	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	private WorkGuidanceAdapter mGuidanceAdapter;
	private TextView mTitleTv;
	private RelativeLayout mBottomLayout;
	private LinearLayout mBottomCommentLayout;
	private EditText mCommentEdit;
	private Button mCommentSendBtn;

	private View mHeaderLayout;
	private TextView mHeaderTitleTv;
	private WebView mHeaderDescWeb;
	private TextView mHeaderSubjectTv;
	private TextView mHeaderTeacherNameTv;
	private TextView mHeaderDateTv;
	private RelativeLayout mExtraTitleLayout;
	private TextView mExtraNumTv;
	private ImageView mExtraMoreTv;
	private LinearLayout mExtraLayout;
	private RelativeLayout mHeaderSubmitNumLayout;
	private TextView mHeaderSubmitNumTv;

	/**
	 * Set only on a list launch; setBottomViewVisible rewrites its hasSubmit field.
	 */
	private NewHomeWorkItem mNewHomeWorkItem;
	private String mAction;
	/**
	 * Guidance id sent with every detail request; on a list launch it comes from the first class
	 * entry of the item.
	 */
	private String mPhid;
	private String mClassId;
	private String mClassName;
	/**
	 * Screen to open on back, read from the nextActivity extra; only MainActivity and
	 * MessageListActivity are handled.
	 */
	private String nextActivity;

	/**
	 * Last successful detail result, null until the first successful load; the visibility helpers
	 * treat null as hidden.
	 */
	private NewWorkGuidanceBean mWorkGuidanceBean;
	private String mAnswerType = "1";
	/**
	 * Shared with the adapter by reference, so it is only cleared and refilled in place; assigning
	 * a new list would leave the adapter showing the old one.
	 */
	private List<NewWorkGuidanceUserAnswerBean> mUserAnswerList = new ArrayList<NewWorkGuidanceUserAnswerBean>();
	/**
	 * Guard that makes a second pull ignored while a detail request is in flight; each listener
	 * path of requestDetailData resets it.
	 */
	private boolean isRequesting = false;

	private List<WorkClassInfoBean> mClassInfoList;
	private List<NewWorkExtraBean> mAllExtraList;
	/**
	 * The subset of mAllExtraList that filterExtraList keeps.
	 */
	private List<NewWorkExtraBean> mShowExtraList;

	/**
	 * Chooses what the send button does: true sends a comment on mCurGuidanceAnswerBean, false
	 * sends the text as an answer.
	 */
	private boolean isTeacherComment;
	private NewWorkGuidanceAnswerBean mCurGuidanceAnswerBean;
	/**
	 * Resource id of the last submit event handled, used to skip a second reload for the same
	 * submission.
	 */
	private String mSubmitResId = "";

	/**
	 * List launch: the item's first class entry later supplies the class id, class name and Phid.
	 */
	public static void launch(Context context, NewHomeWorkItem item) {
		Intent intent = new Intent(context, WorkGuidanceDetailActivity.class);
		intent.putExtra("NewHomeWorkItem", item);
		context.startActivity(intent);
	}

	public static void launchFromMessage(Context context, String phid) {
		Intent intent = new Intent(context, WorkGuidanceDetailActivity.class);
		intent.setAction(ACTION_START_FROM_MESSAGE);
		intent.putExtra("Phid", phid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_guidance_detail_activity);
		EventBus.getDefault().register(this);
		// initParams must run first, because initData and the views read the user id, type and
		// class it sets.
		initParams();
		initData();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Reads the stored user. For a parent, the id and name sent to the server become those of the
	 * first child, so a parent with children A and B acts as A. For parents and students the class
	 * is the first class entity; teachers get a class id only from a list launch.
	 */
	private void initParams() {
		mInflater = LayoutInflater.from(this);
		mScreenWidth = DisplayUtil.getScreenWidth(this);
		mScreenHeight = DisplayUtil.getScreenHeight(this);
		// The cast assumes a user object was stored under this key; a null here fails on the next
		// line.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserType = mJyUser.getUsertype();
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();

		Log.e("GuidanceDetail", "initParams, mUserId=" + mUserId);

		if (mUserType.equals(UserType.PARENT.toString())) {
			List<JyUser> jyUsers = JyUserPaserManager.parser(mJyUser.getChilds());
			if (jyUsers != null && jyUsers.size() != 0) {
				JyUser childJyUser = jyUsers.get(0);
				mUserId = childJyUser.getPersonid();
				mUserName = childJyUser.getName();
			}
		}

		if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
			List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(mJyUser.getClassEntitys());
			if (classEntities != null && !classEntities.isEmpty()) {
				mClassId = classEntities.get(0).getClassId();
				mClassName = classEntities.get(0).getClassName();
			}
		}
	}

	/**
	 * A message launch needs exactly the matching action; any other non-null action leaves the
	 * views unbuilt. With no action, the list item extra is required, because its class info is
	 * read at once.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getAction();
			nextActivity = intent.getStringExtra("nextActivity");
			if (mAction != null) {
				if (mAction.equals(ACTION_START_FROM_MESSAGE)) {
					mPhid = intent.getStringExtra("Phid");
					initViews();
				}
			} else {
				mNewHomeWorkItem = (NewHomeWorkItem) intent.getSerializableExtra("NewHomeWorkItem");
				mClassInfoList = mNewHomeWorkItem.getClassInfoBeans();
				if (mClassInfoList != null && !mClassInfoList.isEmpty() && mClassInfoList.size() > 0) {
					mClassId = mClassInfoList.get(0).getCid();
					mClassName = mClassInfoList.get(0).getcName();
					mPhid = mClassInfoList.get(0).getPhid();
				}
				initViews();
			}
		}
	}

	private void initViews() {
		initTitleView();
		initBottomView();
		initHeaderView();
		initListView();
	}

	/**
	 * Before finishing, opens the screen named by nextActivity: MainActivity on tab 0 for students
	 * and tab 1 for everyone else, or the message list. An empty or unknown name just finishes.
	 */
	void onBack() {
		if (!TextUtils.isEmpty(nextActivity)) {
			if (nextActivity.equals("MainActivity")) {
				Intent intent = new Intent(this, MainActivity.class);
				if (mJyUser.getUsertype().equals(UserType.STUDENT.toString())) {
					intent.putExtra("tabIndex", 0);
				} else {
					intent.putExtra("tabIndex", 1);
				}
				startActivity(intent);
			} else if (nextActivity.equals("MessageListActivity")) {
				Intent intent = new Intent(this, MessageListActivity.class);
				startActivity(intent);
			}
		}
		finish();
	}

	private void initTitleView() {
		mTitleTv = (TextView) findViewById(R.id.title);
		mTitleTv.setText("课前导学");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
	}
    
	/**
	 * Runs before any data exists, so setBottomViewVisible hides the bar here and refreshView
	 * shows it once the guidance is known. Teachers see only the notify button, parents and
	 * students only the answer button, and other types neither.
	 */
	private void initBottomView() {
		mBottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
		setBottomViewVisible();
		Button answerBtn = (Button) findViewById(R.id.btn_answer);
		Button notifyBtn = (Button) findViewById(R.id.btn_notify);
		if (mUserType.equals(UserType.TEACHER.toString())) {
			answerBtn.setVisibility(View.GONE);
			notifyBtn.setVisibility(View.VISIBLE);
		} else if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
			answerBtn.setVisibility(View.VISIBLE);
			notifyBtn.setVisibility(View.GONE);
		} else {
			answerBtn.setVisibility(View.GONE);
			notifyBtn.setVisibility(View.GONE);
		}

		answerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guidance's answer type decides in addAnswer between the text bar and an
				// attachment sheet.
				if (mWorkGuidanceBean != null) {
					String answerType = mWorkGuidanceBean.getAnswerType();
					addAnswer(answerType);
				}
			}
		});

		notifyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<NewWorkGuidanceStudentBean> unJoinList = getUnJoinStudentList();
				// A message launch has no list item; the fetched guidance gives its class, title
				// and subject, as it gives the header.
				if (mNewHomeWorkItem == null) {
					WorkUncommittedActivity.launchForGuidanceNotify(WorkGuidanceDetailActivity.this, mPhid,
							mWorkGuidanceBean.getPushObjectId(), null, mWorkGuidanceBean.getChapterName(),
							mWorkGuidanceBean.getSubject(), unJoinList);
					return;
				}
				// A list launch passes the item's class id, type, content and subject, with the
				// students whose ids are not in the join list.
				WorkUncommittedActivity.launchForGuidanceNotify(WorkGuidanceDetailActivity.this, mPhid, mClassId,
						mNewHomeWorkItem.getHwType(), mNewHomeWorkItem.getContent(), mNewHomeWorkItem.getSubject(),
						unJoinList);
			}
		});

		mBottomCommentLayout = (LinearLayout) findViewById(R.id.layout_bottom_comment);
		mCommentEdit = (EditText) findViewById(R.id.et_comment);
		mCommentSendBtn = (Button) findViewById(R.id.btn_comment_send);
		mCommentSendBtn.setOnClickListener(this);

		// The filter's full callback only shows a toast; keep is left empty.
		CustomLengthFilter content_filter = new CustomLengthFilter(600);
		content_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {

			@Override
			public void keep(int keep) {
			}

			@Override
			public void isFull() {
				ToastUtil.showToast(getBaseContext(), "长度超过300个字");
			}
		});

		// Rejects the whole inserted text when any part of it matches, by returning an empty
		// replacement; returning null accepts the input unchanged. The pattern is compiled again
		// on every edit.
		InputFilter emojiFilter = new InputFilter() {
			// 表情的正则表达式
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String regexStr = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";
				Pattern emoji = Pattern.compile(regexStr, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					return "";
				}
				return null;
			}
		};
		// Filters run in array order, so input rejected by the emoji filter never reaches the
		// length filter.
		mCommentEdit.setFilters(new InputFilter[] { emojiFilter, content_filter });

		mCommentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Keeps the send button enabled only while the box holds text; alertInputMethod
			// disables it again after clearing.
			@Override
			public void afterTextChanged(Editable s) {
				if (mCommentEdit.getText().toString().length() != 0) {
					mCommentSendBtn.setEnabled(true);
					mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_selector);
					mCommentSendBtn.setTextColor(Color.parseColor("#ffffff"));
				} else {
					mCommentSendBtn.setEnabled(false);
					mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_norml);
					mCommentSendBtn.setTextColor(Color.parseColor("#9e9d9d"));
				}
			}
		});
	}

	/**
	 * The bar shows only when the guidance needs an answer ("1"). A teacher loses it once the join
	 * list and the student list are the same size, that is when every student joined. A parent or
	 * student loses it once an answer entry carries their id. On a list launch that result is also
	 * written into the item as hasSubmit 1 (not submitted) or 2 (submitted) and read back.
	 */
	private void setBottomViewVisible() {
		if (mWorkGuidanceBean == null) {
			mBottomLayout.setVisibility(View.GONE);
		} else {
			String needAnswer = mWorkGuidanceBean.getNeedAnswer();
			if (needAnswer.equals("1")) {
				mBottomLayout.setVisibility(View.VISIBLE);

				if (mUserType.equals(UserType.TEACHER.toString())) {
					List<String> joinList = mWorkGuidanceBean.getJoinList();
					List<NewWorkGuidanceStudentBean> studentList = mWorkGuidanceBean.getStudentList();
					if (joinList != null && studentList != null && joinList.size() == studentList.size()) {
						mBottomLayout.setVisibility(View.GONE);
					} else {
						mBottomLayout.setVisibility(View.VISIBLE);
					}
				} else if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {

					// 是否已经提交作业
					if (mAction != null && mAction.equals(ACTION_START_FROM_MESSAGE)) {
						boolean isSubmit = false;
						for (int i = 0; i < mUserAnswerList.size(); i++) {
							if (mUserAnswerList.get(i).getUserId().equals(mUserId)) {
								isSubmit = true;
								break;
							}
						}
						if (isSubmit) {
							mBottomLayout.setVisibility(View.GONE);
						} else {
							mBottomLayout.setVisibility(View.VISIBLE);
						}
						return ;
					}else{
						// Needs the list item, which initData reads on every list launch; the
						// message branch above returns before this line.
						mNewHomeWorkItem.setHasSubmit(1);
						for (int i = 0; i < mUserAnswerList.size(); i++) {
							if (mUserAnswerList.get(i).getUserId().equals(mUserId)) {
								mNewHomeWorkItem.setHasSubmit(2);
								break;
							}
						}
					}
					int hasSubmit = mNewHomeWorkItem.getHasSubmit();
					if (hasSubmit == 1) {
						mBottomLayout.setVisibility(View.VISIBLE);
					} else if (hasSubmit == 2) {
						mBottomLayout.setVisibility(View.GONE);
					}
				}
			} else if (needAnswer.equals("0")) {
				mBottomLayout.setVisibility(View.GONE);
			} else {
				mBottomLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the submitted-count row only when an answer is needed; with no guidance yet, or any
	 * other value, it is hidden.
	 */
	private void setSubmitNumLayoutVisible() {
		if (mWorkGuidanceBean == null) {
			mHeaderSubmitNumLayout.setVisibility(View.GONE);
		} else {
			String needAnswer = mWorkGuidanceBean.getNeedAnswer();
			if (needAnswer.equals("1")) {
				mHeaderSubmitNumLayout.setVisibility(View.VISIBLE);
			} else if (needAnswer.equals("0")) {
				mHeaderSubmitNumLayout.setVisibility(View.GONE);
			} else {
				mHeaderSubmitNumLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true as soon as one char falls outside the ranges isEmojiCharacter accepts. Each
	 * char is one UTF-16 unit, so a surrogate half such as 0xD83D, which lies between 0xD7FF and
	 * 0xE000, makes it return true, while "abc" returns false.
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否为普通字符（非Emoji）
	 * 
	 * @param codePoint
	 *            比较的单个字符
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	/**
	 * Opens the bar for a new entry: it clears the previous text, shows the bar and asks
	 * InputMethodUtil to show the keyboard for the edit box, passing 200.
	 */
	private void alertInputMethod() {
		mCommentEdit.setText("");
		mBottomCommentLayout.setVisibility(View.VISIBLE);
		mCommentSendBtn.setEnabled(false);
		InputMethodUtil.showInputMethod(this, mCommentEdit, 200);
	}

	/**
	 * Hides the bar and keyboard but keeps the text, which the send paths in onClick read right
	 * after this call.
	 */
	private void hideInputMethod() {
		mBottomCommentLayout.setVisibility(View.GONE);
		mCommentEdit.clearFocus();
		InputMethodManager imm = (InputMethodManager) mCommentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
	}

	/**
	 * Inflated without a parent because the list adds it as a header view later. The submit-count
	 * row starts hidden since no guidance is loaded yet, and on a list launch setHeaderViewData
	 * fills the title at once.
	 */
	private void initHeaderView() {
		mHeaderLayout = mInflater.inflate(R.layout.work_guidance_detail_header, null);
		mHeaderTitleTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_header_title);
		mHeaderDescWeb = (WebView) ViewHolder.get(mHeaderLayout, R.id.web_header_desc);
		View mHeaderDescView = (View) ViewHolder.get(mHeaderLayout, R.id.view_header_desc);
		mHeaderSubjectTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_subject);
		mHeaderTeacherNameTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_teacher_name);
		mHeaderDateTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_date);
		mExtraTitleLayout = (RelativeLayout) ViewHolder.get(mHeaderLayout, R.id.layout_extra_title);
		mExtraNumTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_extra_num);
		mExtraMoreTv = (ImageView) ViewHolder.get(mHeaderLayout, R.id.iv_extra_more);
		mExtraLayout = (LinearLayout) ViewHolder.get(mHeaderLayout, R.id.layout_extra);
		mHeaderSubmitNumLayout = (RelativeLayout) ViewHolder.get(mHeaderLayout, R.id.layout_cut);
		mHeaderSubmitNumTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_submit_num);
		setSubmitNumLayoutVisible();

		// Opens the full HTML description in its own screen, but only once non-empty content has
		// loaded.
		mHeaderDescView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWorkGuidanceBean != null) {
					String content = mWorkGuidanceBean.getContent();
					if (!TextUtils.isEmpty(content)) {
						WorkGuidanceWebActivity.launch(WorkGuidanceDetailActivity.this, mWorkGuidanceBean.getContent());
					}
				}
			}
		});

		mExtraTitleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mAllExtraList is null until a load returns resources; setExtraNumView disables
				// this row when the list is empty.
				GuidanceExtraListActivity.launch(WorkGuidanceDetailActivity.this, mAllExtraList);
			}
		});

		setHeaderViewData();
	}

	/**
	 * A message launch takes title, subject, teacher and date from the fetched guidance, so the
	 * header stays blank until then. A list launch takes content, subject, owner and plan finish
	 * time from the item, which are known at start.
	 */
	private void setHeaderViewData() {
		if (mAction != null) {
			if (mAction.equals(ACTION_START_FROM_MESSAGE)) {
				if (mWorkGuidanceBean != null) {
					String textString = mWorkGuidanceBean.getChapterName();
					mHeaderTitleTv.setText(textString);
					mHeaderSubjectTv.setText(mWorkGuidanceBean.getSubject());
					mHeaderTeacherNameTv.setText(mWorkGuidanceBean.getTeacherName());
					String planFinishTime = mWorkGuidanceBean.getPushDate();
					mHeaderDateTv.setText(DateUtil.parserWorkDate(planFinishTime));
				}
			}
		} else {
			if (mNewHomeWorkItem != null) {
				String textString = mNewHomeWorkItem.getContent();
				mHeaderTitleTv.setText(textString);
				mHeaderSubjectTv.setText(mNewHomeWorkItem.getSubject());
				mHeaderTeacherNameTv.setText(mNewHomeWorkItem.getOwnerName());
				String planFinishTime = mNewHomeWorkItem.getPlanFinishTime();
				mHeaderDateTv.setText(DateUtil.parserWorkDate(planFinishTime));
			}
		}
	}

	/**
	 * Enables the arrow and the row only when at least one resource exists; the label counts all
	 * resources, including ones the strip does not show.
	 */
	private void setExtraNumView() {
		if (mAllExtraList != null && !mAllExtraList.isEmpty()) {
			mExtraMoreTv.setVisibility(View.VISIBLE);
			mExtraTitleLayout.setEnabled(true);
		} else {
			mExtraMoreTv.setVisibility(View.GONE);
			mExtraTitleLayout.setEnabled(false);
		}

		if (mExtraNumTv != null && mAllExtraList != null) {
			mExtraNumTv.setText("导学素材（" + mAllExtraList.size() + "）");
		}
	}

	/**
	 * Lays the materials in one row of square tiles sized so four fit the screen width, after two
	 * 8dp margins and three 1dp gaps. If dip2px gives 24 and 3 on a 1080px screen, the offset is
	 * 3*3+24*2 = 57 and (1080-57)/4 = 255.75, floored to 255px. Old tiles are removed first so a
	 * refresh does not duplicate them, and types with no tile are skipped.
	 */
	private void initHeaderExtraLayout(List<NewWorkExtraBean> extraList) {
		if (extraList == null || extraList.isEmpty()) {
			mExtraLayout.setVisibility(View.GONE);
			return;
		} else {
			mExtraLayout.removeAllViews();
			mExtraLayout.setVisibility(View.VISIBLE);
			int size = extraList.size();
			int margin = DisplayUtil.dip2px(this, 8);
			int offset = DisplayUtil.dip2px(this, 1);
			int totalOffset = offset * 3 + margin * 2;
			int imgwidth = (int) Math.floor((mScreenWidth - totalOffset) / 4.0);
			LinearLayout.LayoutParams childLp = new LayoutParams(imgwidth, imgwidth);
			childLp.leftMargin = offset;
			childLp.rightMargin = offset;
			for (int i = 0; i < size; i++) {
				View view = createChildExtraView(extraList.get(i), extraList, imgwidth, imgwidth);
				if (view != null) {
					mExtraLayout.addView(view, childLp);
				}
			}
			Log.e("GuidanceDetail", "mExtraLayout.getChildCount()=" + mExtraLayout.getChildCount());
		}
	}

	/**
	 * Chooses the tile by extension, ignoring case: jpg or png gives a picture, mp3 audio, mp4
	 * video, and anything else null. A null extension would throw here.
	 */
	private View createChildExtraView(NewWorkExtraBean extraBean, List<NewWorkExtraBean> extraList, int itemWidht, int itemHeight) {
		View view = null;
		if (extraBean != null) {
			String extraType = extraBean.getResourceExt();
			if (extraType.equalsIgnoreCase("jpg") || extraType.equalsIgnoreCase("png")) {// 图片
				view = createHeaderExtraPicView(extraBean, extraList, itemWidht, itemHeight);
			} else if (extraType.equalsIgnoreCase("mp3")) {// 音频
				view = createHeaderExtraAudioView(extraBean, itemWidht, itemHeight);
			} else if (extraType.equalsIgnoreCase("mp4")) {// 视频
				view = createHeaderExtraVideoView(extraBean, itemWidht, itemHeight);
			}
		}
		return view;
	}

	/**
	 * The tile's tag holds its path so the click handler can find its position among the image
	 * materials only.
	 */
	private View createHeaderExtraPicView(NewWorkExtraBean extraBean, final List<NewWorkExtraBean> extraList, int itemWidth, int itemHeight) {
		View headerExtraPicItem = mInflater.inflate(R.layout.work_detail_extra_image_item, null);
		ImageView iv_logo = (ImageView) headerExtraPicItem.findViewById(R.id.iv_logo);
		iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		String url = extraBean.getResourcePath();
		String thumbUrl = extraBean.getResourcePath();
		ImageLoader.getInstance().displayImage(thumbUrl, iv_logo, EyuApplication.displayOptions(true, true));
		headerExtraPicItem.setTag(url);
		headerExtraPicItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the image paths in material order and opens the viewer at the first path
				// equal to this tile's tag, or at 0 if none matches. Example: for [mp3, jpg A, png
				// B], tapping B gives urls [A, B] and index 1.
				ImagePackage imagePackage = new ImagePackage();
				List<String> urls = new ArrayList<String>();
				int index = 0;
				for (int i = 0; i < extraList.size(); i++) {
					NewWorkExtraBean workExtraBean = extraList.get(i);
					String extraType = workExtraBean.getResourceExt();
					if (extraType.equalsIgnoreCase("jpg") || extraType.equalsIgnoreCase("png")) {
						String url = extraList.get(i).getResourcePath();
						urls.add(url);
					}
				}
				for (int i = 0; i < urls.size(); i++) {
					String tag = (String) v.getTag();
					if (tag.equals(urls.get(i))) {
						index = i;
						break;
					}
				}
				imagePackage.setUrls(urls);
				WorkExtraUtil.openPic(WorkGuidanceDetailActivity.this, imagePackage, index);
			}
		});
		return headerExtraPicItem;
	}

	private View createHeaderExtraAudioView(NewWorkExtraBean extraBean, int itemWidth, int itemHeight) {
		View headerExtraAudioItem = mInflater.inflate(R.layout.work_detail_extra_audio_item, null);
		headerExtraAudioItem.setLayoutParams(new LayoutParams(itemWidth, itemHeight));
		TextView durationTv = (TextView) headerExtraAudioItem.findViewById(R.id.tv_time_length);
		final String url = extraBean.getResourcePath();
		setAudioDuration(durationTv, url);
		headerExtraAudioItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkExtraUtil.openAudio(WorkGuidanceDetailActivity.this, url);
			}
		});
		return headerExtraAudioItem;
	}

	/**
	 * Prepares a MediaPlayer on a new thread, since prepare blocks while it reads the source, and
	 * keeps the length in ms as the view's tag. The UI thread then shows whole seconds rounded up,
	 * so 61500 ms becomes 62s. If preparing fails, no tag is set, the unboxing throws inside the
	 * try, and the text stays as inflated.
	 */
	private void setAudioDuration(final TextView tv, final String url) {
		new Thread() {
			public void run() {
				super.run();
				MediaPlayer md = new MediaPlayer();
				try {
					md.setDataSource(url);
					md.prepare();
					int duration = md.getDuration();
					tv.setTag(Integer.valueOf(duration));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// stop can throw IllegalStateException when the player never reached a
					// prepared state; catching it lets release still run.
					if (md != null) {
						try {
							md.stop();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						md.release();
					}
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							if (tv != null) {
								int tag = (Integer) tv.getTag();
								int dur = (int) Math.ceil(tag / 1000.0);
								tv.setText(dur + "" + "s");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			};
		}.start();
	}

	/**
	 * Video tiles show an image through the image loader with the video display options, and open
	 * the player on click.
	 */
	private View createHeaderExtraVideoView(NewWorkExtraBean extraBean, int itemWidth, int itemHeight) {
		View headerExtraVideoItem = mInflater.inflate(R.layout.work_detail_extra_video_item, null);
		ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
		iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		final String url = extraBean.getResourcePath();
		ImageLoader.getInstance().displayImage(url, iv_logo, EyuApplication.displayVideoOptions(true, true));
		headerExtraVideoItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkExtraUtil.openVideo(WorkGuidanceDetailActivity.this, url);
			}
		});
		return headerExtraVideoItem;
	}

	/**
	 * The header is added before setAdapter, as older ListView versions require. Paging is off:
	 * the adapter has no more data and load-more just hides its view, so only a pull from the top
	 * reloads, through requestDetailData.
	 */
	private void initListView() {
		mGuidanceAdapter = new WorkGuidanceAdapter(this, mUserId, mUserType, mUserAnswerList, mGuidanceAdapterListener);
		mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.list_view);
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
		mILoadingLayout.setPullLabel("下拉刷新");
		mILoadingLayout.setRefreshingLabel("正在载入...");
		mILoadingLayout.setReleaseLabel("放开刷新...");
		mScrollView.setMode(Mode.PULL_FROM_START);

		final ArchivesAutoListView listView = mScrollView.getRefreshableView();
		listView.addHeaderView(mHeaderLayout);
		listView.setAdapter(mGuidanceAdapter);
		listView.hideLoadingView();
		mGuidanceAdapter.setHasMoreData(false);
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(int count) {
				listView.hideLoadingView();
			}
		});

		mScrollView.setOnRefreshListener(new OnRefreshListener<ArchivesAutoListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
				requestDetailData();
			}
		});

		// The first load goes through the same refresh path as a manual pull, so the refresh
		// indicator shows.
		delayRefreshDetailData();
	}

	/**
	 * 延迟刷新课前导学详情
	 */
	private void delayRefreshDetailData() {
		// A new Handler on the main thread makes the call 500 ms later; sendAnswer and
		// onEventMainThread reuse this to reload after a submission.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * Maps the answer type to a sheet kind: "2" pictures (1), "3" audio (2), "4" video (3); other
	 * values do nothing.
	 */
	private void uploadExtra(String answerType) {
		if (answerType.equals("2")) {
			showSheetDialog(1);
		} else if (answerType.equals("3")) {
			showSheetDialog(2);
		} else if (answerType.equals("4")) {
			showSheetDialog(3);
		}
	}

	private void showSheetDialog(final int attchType) {
		ActionSheet.showSheetByWork(attchType, this, new ActionSheet.OnActionSheetSelected() {
			@Override
			public void onClick(int whichButton) {
				addAttachs(attchType, whichButton);
			}
		}, null);
	}

	/**
	 * whichButton 0 records or captures and 1 picks existing media. Audio and video screens get
	 * the action GUIDANCE_COMMIT_HOMEWORK plus user id, user name and guidance id, while pictures
	 * go through the camera or gallery with a request code. Each branch reads mWorkGuidanceBean,
	 * so a guidance must be loaded.
	 */
	private void addAttachs(int attchType, int whichButton) {
		Log.d("GuidanceDetail", " attchType = " + attchType + " whichButton = " + whichButton);
		if (1 == attchType) {
			if (whichButton == 0) {// 拍照
				openImageCaptureMenu();
			} else if (whichButton == 1) {// 相册
				openCustomGallery();
			}
		} else if (2 == attchType) {
			if (whichButton == 0) {// 录音
				Intent intent = new Intent(this, AudioRecordActivity.class);
				intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
				intent.putExtra("UserId", mUserId);
				intent.putExtra("UserName", mUserName);
				intent.putExtra("Pid", mWorkGuidanceBean.getId());
				startActivity(intent);
			} else if (whichButton == 1) {// 选择音频
				Intent intent = new Intent(this, AudioListActivity.class);
				intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
				intent.putExtra("UserId", mUserId);
				intent.putExtra("UserName", mUserName);
				intent.putExtra("Pid", mWorkGuidanceBean.getId());
				startActivity(intent);
			}
		} else if (3 == attchType) {
			if (whichButton == 0) {// 摄像
				Intent intent = new Intent(this, VideoRecordActivity.class);
				intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
				intent.putExtra("UserId", mUserId);
				intent.putExtra("UserName", mUserName);
				intent.putExtra("Pid", mWorkGuidanceBean.getId());
				startActivity(intent);
			} else if (whichButton == 1) {// 选择视频
				Intent intent = new Intent(this, VideoChooseActivity.class);
				intent.setAction("GUIDANCE_COMMIT_HOMEWORK");
				intent.putExtra("UserId", mUserId);
				intent.putExtra("UserName", mUserName);
				intent.putExtra("Pid", mWorkGuidanceBean.getId());
				startActivity(intent);
			}
		}
	}

	private void openImageCaptureMenu() {
		Intent intent = new Intent(this, UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	/**
	 * Starts the multi-pick gallery by action string with at most 9 picks; its keys userName and
	 * pid differ in case from those in addAttachs, so the receiver must read these exact
	 * spellings.
	 */
	private void openCustomGallery() {
		Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_GUIDANCE_STUDENT_UPLOAD");
		i.putExtra("limit", 9);
		i.putExtra("UserId", mUserId);
		i.putExtra("userName", mUserName);
		i.putExtra("pid", mWorkGuidanceBean.getId());
		startActivityForResult(i, PICK_FROM_GALLARY);
	}

	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result.
	 */
	private static final int PICK_FROM_CAMERA = 0x1;
	private static final int PICK_FROM_GALLARY = 0x2;

	/**
	 * 拍照返回后进入图片预览提交
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CAMERA: {
				String path = data.getStringExtra("image_path");
				ImagePreviewActivity.launchToGuidanceCommit(this, path, mUserId, mUserName, mWorkGuidanceBean.getId());
				break;
			}
			case PICK_FROM_GALLARY:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens one answer's attachment by extension; a picture opens in the viewer as a single-item
	 * list at index 0.
	 */
	private void openExtra(NewWorkGuidanceAnswerBean answerBean) {
		if (answerBean != null) {
			NewWorkExtraBean bean = answerBean.getFile();
			String extraType = bean.getResourceExt();
			String fileUrl = bean.getResourcePath();
			if ("png".equalsIgnoreCase(extraType) || "jpg".equalsIgnoreCase(extraType)) {// 图片
				String url = fileUrl;
				List<String> urls = new ArrayList<String>();
				urls.add(url);
				ImagePackage imagePackage = new ImagePackage();
				imagePackage.setUrls(urls);
				WorkExtraUtil.openPic(this, imagePackage, 0);
			} else if ("mp3".equalsIgnoreCase(extraType)) {// 音频
				WorkExtraUtil.openAudio(this, fileUrl);
			} else if ("mp4".equalsIgnoreCase(extraType)) {// 视频
				WorkExtraUtil.openVideo(this, fileUrl);
			}
		}
	}

	/**
	 * 只保留有缩略图的jpg/png图片和mp3音频
	 */
	private List<NewWorkExtraBean> filterExtraList(List<NewWorkExtraBean> resourceList) {
		// Example: [jpg with yId130, jpg without, mp4, mp3] gives [jpg, mp3]; mp4 and every other
		// type are dropped.
		List<NewWorkExtraBean> showExtraList = new ArrayList<NewWorkExtraBean>();
		if (resourceList != null && !resourceList.isEmpty()) {
			for (int i = 0; i < resourceList.size(); i++) {
				NewWorkExtraBean bean = resourceList.get(i);
				String ext = bean.getResourceExt();
				if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png")) {
					String thumb = bean.getyId130();
					if (!TextUtils.isEmpty(thumb)) {
						showExtraList.add(bean);
					}
				}
				if (ext.equalsIgnoreCase("mp3")) {
					showExtraList.add(bean);
				}
			}
		}
		return showExtraList;
	}

	/**
	 * Moves the first entry whose user id equals myselfId to the front, changing the given list
	 * itself. Example: [B, A, C] with A gives [A, B, C]; with no match the order is kept.
	 */
	private List<NewWorkGuidanceUserAnswerBean> orderAnswerList(List<NewWorkGuidanceUserAnswerBean> list, String myselfId) {
		for (int i = 0; i < list.size(); i++) {
			NewWorkGuidanceUserAnswerBean bean = list.get(i);
			String userId = bean.getUserId();
			if (userId.equals(myselfId)) {
				list.remove(i);
				list.add(0, bean);
				break;
			}
		}
		return list;
	}

	/**
	 * Collects students whose id is absent from the join list. A null join list counts every
	 * student as not joined, and no guidance or no student list gives an empty list.
	 */
	private List<NewWorkGuidanceStudentBean> getUnJoinStudentList() {
		List<NewWorkGuidanceStudentBean> unJoinList = new ArrayList<NewWorkGuidanceStudentBean>();
		if (mWorkGuidanceBean != null) {
			List<NewWorkGuidanceStudentBean> studentList = mWorkGuidanceBean.getStudentList();
			List<String> joinList = mWorkGuidanceBean.getJoinList();
			if (studentList == null || mWorkGuidanceBean == null) {
				return unJoinList;
			}

			for (int i = 0; i < studentList.size(); i++) {
				NewWorkGuidanceStudentBean bean = studentList.get(i);
				String studentId = bean.getStudentId();
				if (joinList == null || !joinList.contains(studentId)) {
					unJoinList.add(bean);
				}
			}
		}
		return unJoinList;
	}

	/**
	 * Fetches the detail for mUserId and mPhid; success is result code "000000". Resource and
	 * answer lists are replaced only when the reply has them, the answer list in place and, for
	 * parents and students, with the viewer's own entry first. isRequesting is cleared on every
	 * exit so the next pull can run.
	 */
	private void requestDetailData() {
		if (!isRequesting) {
			isRequesting = true;
			WorkGuidanceDetaillManager manager = new WorkGuidanceDetaillManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<NewWorkGuidanceDetailBean>() {
				@Override
				public void OnStart() {
					Log.e("GuidanceDetail", "OnStart");
				}

				@Override
				public void OnError(String error) {
					Log.e("GuidanceDetail", "OnError, error=" + error);
					mScrollView.onRefreshComplete();
					isRequesting = false;
				}

				@Override
				public void OnEnd(NewWorkGuidanceDetailBean result) {
					Log.e("GuidanceDetail", "OnEnd, result=" + result);
					mScrollView.onRefreshComplete();
					if (result != null && result.getResult() != null) {
						if (result.getResult().equals("000000")) {
							mWorkGuidanceBean = result.getData();
							// A success reply with an empty id means the guidance is gone; the
							// listener returns without touching the views.
							if (TextUtils.isEmpty(mWorkGuidanceBean.getId())) {
								Toast.makeText(WorkGuidanceDetailActivity.this, "您要查询的导学已经不存在", Toast.LENGTH_SHORT).show();
								isRequesting = false;
								return;
							}
							List<NewWorkExtraBean> resourceList = mWorkGuidanceBean.getResourceList();
							if (resourceList != null) {
								mAllExtraList = resourceList;
								mShowExtraList = filterExtraList(mAllExtraList);
								setExtraNumView();
								// The strip is redrawn only when every resource passes
								// filterExtraList; otherwise it keeps its earlier state and only
								// the count row updates.
								if (!mShowExtraList.isEmpty()) {
									if (mShowExtraList.size() == mAllExtraList.size()) {// 全部素材都能显示时才显示导学资料
										initHeaderExtraLayout(mShowExtraList);
									}
								}
							}
							List<NewWorkGuidanceUserAnswerBean> userAnserList = mWorkGuidanceBean.getUserAnswerList();
							if (userAnserList != null) {
								mUserAnswerList.clear();
								if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
									mUserAnswerList.addAll(orderAnswerList(userAnserList, mUserId));
								} else {
									mUserAnswerList.addAll(userAnserList);
								}
							}
							if (mGuidanceAdapter != null) {
								mGuidanceAdapter.setAnswerType(mWorkGuidanceBean.getAnswerType());
								mGuidanceAdapter.notifyDataSetChanged();
							}
							refreshView();

						} else if (!TextUtils.isEmpty(result.getDesc())) {
							Toast.makeText(WorkGuidanceDetailActivity.this, result.getDesc(), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(WorkGuidanceDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					isRequesting = false;
				}
			});
			manager.request(mUserId, mPhid);
		}
	}

	/**
	 * Applies a fresh guidance to every dependent view; it reads mWorkGuidanceBean directly, so it
	 * runs only after a successful load.
	 */
	private void refreshView() {
		setListViewBgColor();
		setSubmitNumLayoutVisible();
		setBottomViewVisible();
		setHeaderViewData();
		mHeaderDescWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		mHeaderDescWeb.getSettings().setUseWideViewPort(true);
		// The description is HTML loaded with no base URL, so relative links in it have no page to
		// resolve against.
		mHeaderDescWeb.loadDataWithBaseURL(null, mWorkGuidanceBean.getContent(), "text/html", "charset=UTF-8", null);
		setNumTv();
	}

	/**
	 * Type "1" (text) uses white, types 2 to 4 a light grey, and others white; a null type leaves
	 * the colour unchanged.
	 */
	private void setListViewBgColor() {
		if (mWorkGuidanceBean != null) {
			String answerType = mWorkGuidanceBean.getAnswerType();
			if (answerType != null) {
				if (answerType.equals("1"))
					mScrollView.setBackgroundColor(0xffffffff);
				else if (answerType.equals("2") || answerType.equals("3") || answerType.equals("4"))
					mScrollView.setBackgroundColor(0xfff6f5f6);
				else
					mScrollView.setBackgroundColor(0xffffffff);
			}
		}
	}

	/**
	 * Counts the user entries in the answer list, not the individual answers.
	 */
	private void setNumTv() {
		if (mHeaderSubmitNumTv != null) {
			mHeaderSubmitNumTv.setText(mUserAnswerList.size() + "人已提交");
		}
	}

	@Override
	public void onBackPressed() {
		if (mBottomCommentLayout != null) {
			if (mBottomCommentLayout.getVisibility() == View.VISIBLE) {
				hideInputMethod();
			} else {
				onBack();
			}
		} else {
			onBack();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment_send:
			hideInputMethod();
			if (isTeacherComment) {
				sendComment();
			} else {
				sendAnswer();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter callbacks: deletes ask for confirmation first, comment opens the bar aimed at the
	 * tapped answer, and answer reuses addAnswer.
	 */
	private WorkGuidanceAdapter.OnItemBtnClickListener mGuidanceAdapterListener = new WorkGuidanceAdapter.OnItemBtnClickListener() {
		@Override
		public void onDeleteAnswer(final NewWorkGuidanceAnswerBean bean) {
			AlertDialog.Builder builder = new AlertDialog.Builder(WorkGuidanceDetailActivity.this);
			builder.setMessage("确定删除作业？");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					deleteAnswer(bean);
				}
			});
			builder.show();
		}

		@Override
		public void onCommentClicked(NewWorkGuidanceAnswerBean bean) {
			// Set before opening the bar so the send button posts a comment on this answer rather
			// than a new answer.
			isTeacherComment = true;
			mCurGuidanceAnswerBean = bean;
			alertInputMethod();
		}

		@Override
		public void onPraiseClicked(NewWorkGuidanceAnswerBean bean) {
			sendPraise(bean);
		}

		@Override
		public void onExtraClicked(NewWorkGuidanceAnswerBean bean) {
			openExtra(bean);
		}

		@Override
		public void onAnswerClicked(String answerType) {
			addAnswer(answerType);
		}

		@Override
		public void onDeleteComment(final NewWorkGuidanceAnswerBean bean) {
			AlertDialog.Builder builder = new AlertDialog.Builder(WorkGuidanceDetailActivity.this);
			builder.setMessage("确定删除点评？");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					sendDeleteComment(bean);
				}
			});
			builder.show();
		}
	};

	/**
	 * Removes the answer with this id from whichever user entry holds it. If that leaves the user
	 * with none, the entry is dropped, an event with isAdd 2 and hasSubmit 1 is posted, and the
	 * count and bottom bar are refreshed, so a student can answer again. The user also leaves the
	 * join list. Each removal inside a for-each is followed at once by the labelled break, so no
	 * iterator advances after a change.
	 */
	private void deleteAnswerBean(String userId, String answerId) {
		if (!mUserAnswerList.isEmpty()) {
			outloop: for (NewWorkGuidanceUserAnswerBean userAnserBean : mUserAnswerList) {
				List<NewWorkGuidanceAnswerBean> answerBeanList = userAnserBean.getAnswerList();

				if (answerBeanList == null || answerBeanList.isEmpty()) {
					continue;
				}

				for (NewWorkGuidanceAnswerBean anserBean : answerBeanList) {
					if (anserBean.getId().equals(answerId)) {
						answerBeanList.remove(anserBean);
						if (answerBeanList.isEmpty()) {
							mUserAnswerList.remove(userAnserBean);
							sendSubmitSuccessMsg(2, 1);
							setNumTv();
							setBottomViewVisible();

							deleteJoinList(userAnserBean.getUserId());
						}
						if (mGuidanceAdapter != null) {
							mGuidanceAdapter.notifyDataSetChanged();
						}
						break outloop;
					}
				}
			}
		}
	}

	/**
	 * Assumes the guidance has a join list; a null one would throw at contains.
	 */
	private void deleteJoinList(String userId) {
		if (mWorkGuidanceBean != null) {
			/* 删除作业后，从已参与列表中移除该学生 */
			List<String> joinList = mWorkGuidanceBean.getJoinList();
			if (joinList.contains(userId)) {
				joinList.remove(userId);
			}
		}
	}

	/**
	 * Type "1" opens the text bar in answer mode; "2" to "4" go to the attachment sheet; other
	 * values do nothing.
	 */
	private void addAnswer(String answerType) {
		if (answerType.equals("1")) {
			isTeacherComment = false;
			alertInputMethod();
		} else if (answerType.equals("2") || answerType.equals("3") || answerType.equals("4")) {
			uploadExtra(answerType);
		}
	}

	/**
	 * Posts the bar's text as an answer for mPhid. On success the detail is reloaded after the
	 * usual delay instead of being patched locally, and an event with isAdd 1 and hasSubmit 2
	 * announces the submission. A failure only closes the dialog.
	 */
	private void sendAnswer() {
		showDialog("请稍候");
		WorkGuidanceDetailAnswerManager manager = new WorkGuidanceDetailAnswerManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				// A null result or a code other than success leaves the screen as it is.
				if (result != null) {
					Log.e("GuidanceDetail", "sendAnswer, result = " + result.getResult());
					if (result.getResult().equals("000000")) {

						delayRefreshDetailData();
						sendSubmitSuccessMsg(1, 2);
					}
				}
			}
		});

		String answerContent = mCommentEdit.getText().toString();

		manager.send(mPhid, mUserId, mUserName, answerContent);
	}

	/**
	 * On success the answer is removed locally by deleteAnswerBean, with no reload.
	 */
	private void deleteAnswer(final NewWorkGuidanceAnswerBean bean) {
		showDialog("请稍候");
		WorkGuidanceDetailDeleteAnswerManager manager = new WorkGuidanceDetailDeleteAnswerManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					Log.e("GuidanceDetail", "deleteAnswer, result = " + result.getResult());
					if (result.getResult().equals("000000")) {
						deleteAnswerBean(bean.getUserId(), bean.getId());
					}
				}
			}
		});
		manager.send(bean.getId(), bean.getUserId());
	}

	/**
	 * Needs mCurGuidanceAnswerBean from onCommentClicked. On success the reply's data is taken as
	 * the new comment's id, and the comment is inserted locally with the text read again from the
	 * box at that moment.
	 */
	private void sendComment() {
		showDialog("正在发送");
		WorkGuidanceDetailAddCommentManager manager = new WorkGuidanceDetailAddCommentManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				Log.e("GuidanceDetail", "homeWorkDetailComment, error = " + error);
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					Log.e("GuidanceDetail", "sendComment, result = " + result.getResult());
					if (result.getResult().equals("000000")) {
						addCommentView(mCurGuidanceAnswerBean, result.getData(), mCommentEdit.getText().toString());
					}
				}
			}
		});

		String answerId = mCurGuidanceAnswerBean.getId();
		String commentContent = mCommentEdit.getText().toString();

		manager.send(answerId, commentContent, mUserId, mUserName);
	}

	/**
	 * Targets the first comment of the answer, both in the request and in the local removal; an
	 * empty comment list throws before anything is sent.
	 */
	private void sendDeleteComment(final NewWorkGuidanceAnswerBean bean) {
		showDialog("正在删除");
		WorkGuidanceDetailDeleteCommentManager manager = new WorkGuidanceDetailDeleteCommentManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				Log.e("GuidanceDetail", "homeWorkDetailComment, error = " + error);
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					Log.e("GuidanceDetail", "sendComment, result = " + result.getResult());
					if (result.getResult().equals("000000")) {
						String deleteCommentId = bean.getCommentList().get(0).getId();
						deleteCommentView(bean, deleteCommentId);
					}
				}
			}
		});

		manager.send(bean.getCommentList().get(0).getId());
	}

	/**
	 * On success it only appends a local praise carrying the user name and marks the answer
	 * praised with "1"; nothing is reloaded.
	 */
	private void sendPraise(final NewWorkGuidanceAnswerBean bean) {
		showDialog("正在发送");
		WorkGuidanceDetailAddPraiseManager manager = new WorkGuidanceDetailAddPraiseManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				Log.e("GuidanceDetail", "homeWorkDetailComment, error = " + error);
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					Log.e("GuidanceDetail", "sendPraise, result = " + result.getResult());
					if (result.getResult().equals("000000")) {
						addPraiseView(bean);
					}
				}
			}
		});
		manager.send(bean.getId(), mUserId, mUserName);
	}

	/**
	 * Inserts at index 0 so the newest comment leads, which also makes it the one
	 * sendDeleteComment acts on.
	 */
	private void addCommentView(NewWorkGuidanceAnswerBean answerBean, String commentId, String comentContent) {
		final List<NewWorkGuidanceCommentBean> commentList = answerBean.getCommentList();
		NewWorkGuidanceCommentBean commentBean = new NewWorkGuidanceCommentBean();
		commentBean.setId(commentId);
		commentBean.setAnswerid(answerBean.getId());
		commentBean.setCommentcontent(comentContent);
		commentBean.setUserid(mUserId);
		commentBean.setUsername(mUserName);
		commentList.add(0, commentBean);
		if (mGuidanceAdapter != null) {
			mGuidanceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes the first comment with this id and stops, so the for-each never advances after the
	 * removal.
	 */
	private void deleteCommentView(NewWorkGuidanceAnswerBean answerBean, String deleteCommentId) {
		final List<NewWorkGuidanceCommentBean> commentList = answerBean.getCommentList();
		for (NewWorkGuidanceCommentBean commentBean : commentList) {
			String commentId = commentBean.getId();
			if (commentId.equals(deleteCommentId)) {
				commentList.remove(commentBean);
				break;
			}
		}
		if (mGuidanceAdapter != null) {
			mGuidanceAdapter.notifyDataSetChanged();
		}
	}

	private void addPraiseView(NewWorkGuidanceAnswerBean answerBean) {
		final List<NewWorkGuidancePraiseBean> praiseList = answerBean.getPraiseList();
		NewWorkGuidancePraiseBean praiseBean = new NewWorkGuidancePraiseBean();
		praiseBean.setUserName(mUserName);
		praiseList.add(praiseBean);

		answerBean.setIsPraise("1");
		if (mGuidanceAdapter != null) {
			mGuidanceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Broadcasts a change to this guidance's submission under the keys submitSuccess, hwId,
	 * classId, hasSubmit and isAdd. This activity's own handler reads SubmitSuccess with a capital
	 * S, so it ignores these posts; with matching keys each post would re-enter the handler and
	 * post again. Needs mWorkGuidanceBean.
	 */
	private void  sendSubmitSuccessMsg(int isAdd,int hasSubmit){
		Bundle bundle = new Bundle();
		bundle.putBoolean("submitSuccess", true);
		bundle.putString("hwId", mWorkGuidanceBean.getGuidanceId());
		bundle.putString("classId", mClassId);
		bundle.putInt("hasSubmit", hasSubmit);
		bundle.putInt("isAdd", isAdd);
		EventBus.getDefault().post(bundle);
	}

	/**
	 * EventBus calls this on the main thread for each posted Bundle. A submit event from another
	 * screen reloads the detail only when its ResId is non-empty and differs from the last one
	 * seen, so ids r1, r1, r2 cause two reloads. The list update event is sent every time.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			boolean submitSuccess = bundle.getBoolean("SubmitSuccess", false);
			String resId = bundle.getString("ResId");
			if (submitSuccess) {
				// 收到新的提交结果时刷新详情
				if (!TextUtils.isEmpty(resId) && !mSubmitResId.equals(resId)) {
					delayRefreshDetailData();
				}
				mSubmitResId = resId;
			
				// 通知作业列表刷新
				sendSubmitSuccessMsg(1, 2);
			}
		}
	}
}
