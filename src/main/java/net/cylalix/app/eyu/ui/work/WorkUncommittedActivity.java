/*
 * Lists the students who have not yet submitted a homework item, or have not joined a guidance
 * task, and sends them a reminder message. In guidance mode the list arrives serialized in the
 * launch intent. Otherwise HomeWorkUnCommitManager fetches it by homework id and class id. Either
 * list is drawn as name labels in the flow layout and joined into a comma-separated id string.
 * Tapping the tips label opens an editor with a prefilled reminder, and the send button posts a
 * JSON message to those ids through HomeWorkSendRemindManager.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.HomeWorUncommitkItem;
import net.cylalix.app.eyu.entity.HomeWorkUncommitList;
import net.cylalix.app.eyu.entity.NewWorkGuidanceStudentBean;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.HomeWorkSendRemindManager;
import net.cylalix.app.eyu.manager.HomeWorkUnCommitManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.widget.EmojiEditText;
import net.cylalix.app.eyu.widget.FlowLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkUncommittedActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Extra keys written by the static launch helpers and read back in onCreate, so both sides
	 * must use these same constants.
	 */
	private final static String IS_GUIDANCE = "is_guidance";
	private final static String GUIDANCE_UNCOMMITED_LIST = "guidance_uncommited_list";
	private ImageButton mLeftButton;//返回
	
	private String mHwType;//作业类型
	private String mHwid;//作业id
	private String mCid;//班级id
	private String mHwContent;//作业内容
	private TextView mTipsTextView;//发送提醒按钮
	private Button mSendButton;
	private FrameLayout mFrameLayout;
	private EmojiEditText mEditText;
	private ImageView mLineImageView;
	private View mSendView;
	private TextView mDesTextView;
	private TextView mtitTextView;
	
	
	
	private FlowLayout mUnsubmitLayout;
	
	/**
	 * Starts as an empty list, so updateReceiveIds returns an empty string until the server reply
	 * replaces it with a non-empty list.
	 */
	private List<HomeWorUncommitkItem> mUncommitkItems = new ArrayList<HomeWorUncommitkItem>();//未提交的人
	
	/**
	 * Suffixes appended after the quoted homework title: TYPE_T4 for type "t4", TYPE_DEF for every
	 * other type.
	 */
	private final static String TYPE_T4 = " 要记得及时确认哦";//t4展示类型
	private final static String TYPE_DEF = " 要记得及时完成哦";
	
	private boolean isGuidance;//是否是导学进来,否则是作业进来
	private String mCourseName;//如果是导学，课程名字
	/**
	 * Filled only in guidance mode; in homework mode it stays an empty list.
	 */
	private List<NewWorkGuidanceStudentBean> mUnJoinList = new ArrayList<NewWorkGuidanceStudentBean>();//导学未参加人员
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_uncommit);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle workBundle = intent.getExtras();
			mHwid = workBundle.getString("hwId");
			mCid = workBundle.getString("cid");
			mHwType = workBundle.getString("hwType");
			mHwContent = workBundle.getString("hwContent");
			// This flag picks the list, the id source and the message category that every later
			// method uses.
			isGuidance = workBundle.getBoolean(IS_GUIDANCE);
			if (isGuidance) {
				mCourseName = workBundle.getString("courseName");
				// Unchecked cast: the extra must hold the list of NewWorkGuidanceStudentBean that
				// launchForGuidanceNotify stored under this key.
				mUnJoinList = (List<NewWorkGuidanceStudentBean>) intent
						.getSerializableExtra(GUIDANCE_UNCOMMITED_LIST);
			}
		}
		// Runs after the extras are read because it depends on mHwType and isGuidance.
		ininUI();
	}

	private void ininUI() {

		mtitTextView = (TextView) findViewById(R.id.title);
		mDesTextView = (TextView) findViewById(R.id.uncommit);
		// For "t4" the description keeps the layout's own text until updateDes overwrites it with
		// a count; other types get a fixed label.
		if ("t4".equals(mHwType)) {
			mtitTextView.setText("未确认详情");
		} else {
			mtitTextView.setText("未提交详情");
			mDesTextView.setText("未提交人");
		}
		mLeftButton = (ImageButton) findViewById(R.id.leftBtn);
		mSendView = findViewById(R.id.send_layout);
		mTipsTextView = (TextView) findViewById(R.id.tips);
		mSendButton = (Button) findViewById(R.id.sendBtn);
		mFrameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		mEditText = (EmojiEditText) findViewById(R.id.msg_edit);
		mLineImageView = (ImageView) findViewById(R.id.line);
		mUnsubmitLayout = (FlowLayout) findViewById(R.id.layout_unsubmit);

		mEditText.setOnClickListener(this);
		mLeftButton.setOnClickListener(this);
		mTipsTextView.setOnClickListener(this);
		mSendButton.setOnClickListener(this);
		// Any touch on the frame closes the keyboard.
		mFrameLayout.setOnTouchListener(onTouchListener);

		// Called last, after every view is bound, because both the direct path and the network
		// callback write into these views.
		getUnCommitList();
	}

	/**
	 * Builds the prefilled reminder and stores it back into mHwContent. In homework mode a title
	 * longer than 8 characters is cut. For example, a 10-character title "ABCDEFGHIJ" with type
	 * "t2" becomes "\"ABCDEFGH...\" 要记得及时完成哦". A title of 8 or fewer characters is quoted whole.
	 * Guidance mode appends its suffix without quotes, and only to a non-empty title. The tips
	 * label that triggers this call is hidden on that same click.
	 */
	public void initEditText() {
		mEditText.requestFocus();
		mEditText.setFocusable(true);
		showSoftInput();
		if (isGuidance) {
			if (!TextUtils.isEmpty(mHwContent)) {
				mHwContent = mHwContent + "任务要记得及时完成哦";
			}
		} else {
			if (!TextUtils.isEmpty(mHwContent) && mHwContent.length() > 8) {
				if ("t4".equals(mHwType)) {
					mHwContent = "\"" + mHwContent.substring(0, 8) + "..."
							+ "\"" + TYPE_T4;
				} else {
					mHwContent = "\"" + mHwContent.substring(0, 8) + "..."
							+ "\"" + TYPE_DEF;
				}

			} else {
				if ("t4".equals(mHwType)) {
					mHwContent = "\"" + mHwContent + "\"" + TYPE_T4;
				} else {
					mHwContent = "\"" + mHwContent + "\"" + TYPE_DEF;
				}
			}
		}

		mEditText.setFocusableInTouchMode(true);
		mEditText.setText(mHwContent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Guidance mode draws the intent-supplied list at once. Homework mode starts an asynchronous
	 * request and draws the list in OnEnd.
	 */
	private void getUnCommitList() {
		if (isGuidance) {
			setUnsubmitLayout();
			updateReceiveIds();
			updateDes(mUnJoinList.size());
		} else {
			HomeWorkUnCommitManager manager = new HomeWorkUnCommitManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<HomeWorkUncommitList>() {

				@Override
				public void OnStart() {

				}

				@Override
				public void OnError(String errorMsg) {
					// An empty error message shows no toast, and the list stays empty.
					if (!TextUtils.isEmpty(errorMsg)) {
						Toast.makeText(WorkUncommittedActivity.this, errorMsg,
								Toast.LENGTH_LONG).show();
					}

				}

				@Override
				public void OnEnd(HomeWorkUncommitList data) {
					// A null reply changes nothing. A reply with no items keeps the previous list
					// and shows a count of 0.
					if (null != data) {
						if (data.getUncommitkItems() != null
								&& data.getUncommitkItems().size() > 0) {
							mUncommitkItems = data.getUncommitkItems();
							setUnsubmitLayout();
							updateReceiveIds();
							updateDes(mUncommitkItems.size());
						} else {
							updateDes(0);
						}
					}

				}
			});
			manager.homeWork(mHwid, mCid);
		}
	}

	/**
	 * Only type "t4" shows the count, as in "3人未确认". Other types keep the fixed label set in
	 * ininUI.
	 */
	public void updateDes(int count) {
		if ("t4".equals(mHwType)) {
			mDesTextView.setText(count + "人未确认");
		}
	}

	/**
	 * Clears the layout, then adds one 16sp label per student, so calling it again does not
	 * duplicate names.
	 */
	private void setUnsubmitLayout() {
		if (isGuidance) {
			mUnsubmitLayout.removeAllViews();
			for (int i = 0; i < mUnJoinList.size(); i++) {
				NewWorkGuidanceStudentBean item = mUnJoinList.get(i);
				String name = item.getUserName();
				TextView textView = new TextView(this);
				textView.setText(name);
				textView.setTextColor(0xFF353535);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				mUnsubmitLayout.addView(textView);
			}
		} else {
			mUnsubmitLayout.removeAllViews();
			for (int i = 0; i < mUncommitkItems.size(); i++) {
				HomeWorUncommitkItem item = mUncommitkItems.get(i);
				String name = item.getsName();
				TextView textView = new TextView(this);
				textView.setText(name);
				textView.setTextColor(0xFF353535);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				mUnsubmitLayout.addView(textView);
			}
		}

	}

	/**
	 * Returns false so the touch is not consumed and still reaches the frame's children.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			hideSoftInput();
			return false;
		}
	};

	/**
	 * Joins student ids with commas and no trailing comma. For example, ids 11, 12 and 13 give
	 * "11,12,13", and a single id 11 gives "11". A null or empty list gives "".
	 */
	private String updateReceiveIds() {
		if (isGuidance) {
			if (null != mUnJoinList) {
				int size = mUnJoinList.size();
				if (size > 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < size; i++) {
						NewWorkGuidanceStudentBean item = mUnJoinList.get(i);
						sb.append(item.getStudentId());
						if (i != (size - 1)) {
							sb.append(",");
						}

					}
					String ids = sb.toString();
					return ids;
				}
			}
		} else {
			if (null != mUncommitkItems) {
				int size = mUncommitkItems.size();
				if (size > 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < size; i++) {
						HomeWorUncommitkItem item = mUncommitkItems.get(i);
						sb.append(item.getSid());
						if (i != (size - 1)) {
							sb.append(",");
						}

					}
					String ids = sb.toString();
					return ids;
				}
			}
		}
		return "";

	}

	/**
	 * 隐藏输入法
	 * 
	 */
	private void hideSoftInput() {

		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A currently focused view is needed because its window token identifies the window whose
		// keyboard is closed.
		if (inputManager != null && inputManager.isActive()
				&& this.getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * 弹起输入法
	 * 
	 */

	private void showSoftInput() {
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// initEditText requests focus on the edit text before calling this, which supplies the
		// focused view that this check needs.
		if (inputManager != null && inputManager.isActive()
				&& this.getCurrentFocus() != null) {
			inputManager.showSoftInput(mEditText, 0);
		}
	}

	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		} else if (v.getId() == R.id.sendBtn) {
			// An empty reminder shows a toast and sends no request.
			if (TextUtils.isEmpty(mEditText.getText())) {
				Toast.makeText(this, "请输入提醒内容", Toast.LENGTH_LONG).show();
			} else {
				showDialog();
				// The button stays disabled until one of the send callbacks enables it again.
				mSendButton.setEnabled(false);
				sendMessage();
			}

		} else if (v.getId() == R.id.tips) {

			// Swaps the tips label and its separator line for the send panel.
			mTipsTextView.setVisibility(View.GONE);
			mLineImageView.setVisibility(View.GONE);
			mSendView.setVisibility(View.VISIBLE);
			initEditText();

		} else if (v.getId() == R.id.msg_edit) {
			mEditText.setFocusable(true);
			mEditText.setFocusableInTouchMode(true);
			mEditText.requestFocus();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 发送提醒信息
	 */
	private void sendMessage() {
		// Guidance reminders use category "6" with subtype "t0". Homework reminders use category
		// "2" with the homework type. In homework mode mCourseName is null, and put with a null
		// value leaves the "coursename" key out.
		JSONObject msgJsonObject = new JSONObject();
		try {
			if (isGuidance) {
				msgJsonObject.put("catagoryid", "6");// 导学提醒
				msgJsonObject.put("subtype", "t0");

			} else {
				msgJsonObject.put("catagoryid", "2");// 发布的作业编号
				msgJsonObject.put("subtype", mHwType);
			}

			msgJsonObject.put("catagoryname", "提醒作业");
			msgJsonObject.put("msgdesc", mEditText.getText().toString());
			msgJsonObject.put("headiconid", EyuPreference.I().getPersonId());
			msgJsonObject.put("headiconurl", "headiconurl");
			msgJsonObject.put("workid", mHwid);
			msgJsonObject.put("workiconurl", "aaa");
			msgJsonObject.put("cid", mCid);
			msgJsonObject.put("coursename", mCourseName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HomeWorkSendRemindManager manager = new HomeWorkSendRemindManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String errorMsg) {
				mSendButton.setEnabled(true);
				if (!TextUtils.isEmpty(errorMsg)) {
					dismissdialog();
					Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void OnEnd(String data) {
				mSendButton.setEnabled(true);
				dismissdialog();
				// An empty reply leaves the screen open, with the button enabled again and the
				// dialog closed.
				if (TextUtils.isEmpty(data)) {
					return;
				} else {
					// Only the exact reply "200" counts as success and closes the screen. Any
					// other reply just re-enables the button and closes the progress dialog.
					if ("200".equals(data)) {
						Toast.makeText(getApplicationContext(), "发送提醒成功", Toast.LENGTH_LONG)
								.show();
						finish();
					}
				}
			}
		});
		// The receiver ids are rebuilt from the current list at send time.
		manager.sendRemind(updateReceiveIds(), msgJsonObject.toString());
	}

	/**
	 * Builds the same intent as launch. FLAG_ACTIVITY_NEW_TASK lets a caller start the screen from
	 * a non-Activity context.
	 */
	public static void launchForWorkNotify(Context context, String hwId,
			String classId, String hwType, String hwTitle) {
		Intent intent = new Intent(context, WorkUncommittedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("hwId", hwId);
		bundle.putString("cid", classId);
		bundle.putString("hwType", hwType);
		bundle.putString("hwContent", hwTitle);
		bundle.putBoolean(IS_GUIDANCE, false);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launch(Context context, String hwId, String classId,
			String hwType, String hwTitle) {
		Intent intent = new Intent(context, WorkUncommittedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("hwId", hwId);
		bundle.putString("cid", classId);
		bundle.putString("hwType", hwType);
		bundle.putString("hwContent", hwTitle);
		bundle.putBoolean(IS_GUIDANCE, false);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 启动入口，携带参数
	 * @param context
	 * @param gid
	 * @param classId
	 * @param hwType
	 * @param guidTitle
	 * @param courseName
	 * @param unJoinList
	 */
	public static void launchForGuidanceNotify(Context context, String gid,
			String classId, String hwType, String guidTitle, String courseName,
			List<NewWorkGuidanceStudentBean> unJoinList) {
		// The guidance id is stored under "hwId". The list is cast to Serializable, so the
		// caller's list instance must be serializable at runtime.
		Intent intent = new Intent(context, WorkUncommittedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("hwId", gid);
		bundle.putString("cid", classId);
		bundle.putString("hwType", hwType);
		bundle.putString("hwContent", guidTitle);
		bundle.putString("courseName", courseName);
		bundle.putBoolean(IS_GUIDANCE, true);
		bundle.putSerializable(GUIDANCE_UNCOMMITED_LIST,
				(Serializable) unJoinList);

		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
