package net.cylalix.app.eyu.ui.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dtr.zbar.scan.CaptureActivity;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.app.SynClassActivity;
import net.cylalix.app.eyu.ui.contact.ChooseContactNewActivity;
import net.cylalix.app.eyu.ui.message.adapter.MessageAdapter;
import net.cylalix.app.eyu.ui.message.adapter.PopAdapter;
import net.cylalix.app.eyu.utils.HanziConver;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {
	public static final String TAG = MessageFragment.class.getSimpleName();

	private View mParent;

	private Activity mActivity;

	private Button networkTip;

	private ListView expandListView;

	private PopupWindow mFilterPopupWindow;

	private EditText search;

	private ImageButton clear;

	private TextView title;

	private ImageButton rightBtn;

	/**
	 * 消息列表
	 */
	private ListView listview;

	/**
	 * 消息列表数据源
	 */
	private List<Message> messages = new ArrayList<Message>();

	private MessageAdapter msgAdapter;

	private static MessageFragment messageFragment;

	public static MessageFragment newInstance() {
		if (messageFragment == null) {
			messageFragment = new MessageFragment();
		}
		return messageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_view, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();

		initUI();

		EventBus.getDefault().register(this);
		new GroupListTask().execute();
	}

	private void initFilterMenu() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View menuView = mLayoutInflater.inflate(
				R.layout.popup_window_message, null);

		expandListView = (ListView) menuView
				.findViewById(R.id.listView1);
		expandListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (mFilterPopupWindow != null) {
							mFilterPopupWindow.dismiss();
						}
						switch (position) {
						case 0:
							Intent intent = new Intent(mActivity,
									ChooseContactNewActivity.class);
							intent.putExtra("isBack", false);
							startActivity(intent);
							break;
						case 1:
							Intent intent2 = new Intent(mActivity,
									CaptureActivity.class);
							startActivity(intent2);
							break;
						}
					}
				});
		expandListView.setAdapter(new PopAdapter(getActivity()));
		mFilterPopupWindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.WRAP_CONTENT, -1);
		expandListView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK))
						&& (event.getRepeatCount() == 0) && mFilterPopupWindow != null
						&& mFilterPopupWindow.isShowing())
					mFilterPopupWindow.dismiss();
				return false;
			}
		});
		mFilterPopupWindow.setTouchable(true);
		mFilterPopupWindow.setFocusable(true);
		menuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int x;
				View view = menuView.findViewById(R.id.listView1);
				x = (int) event.getX();
				int y = (int) event.getY();

				Rect r = new Rect();
				view.getHitRect(r);
				if (event.getAction() == MotionEvent.ACTION_UP && !r.contains(x, y)) {
					if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss();
					}
				}
				return true;
			}
		});
		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mFilterPopupWindow.update();
		mFilterPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		mFilterPopupWindow.showAsDropDown(rightBtn);
	}

	private void initUI() {
		title = (TextView) mParent.findViewById(R.id.title);
		title.setText("消息");
		rightBtn = (ImageButton) mParent.findViewById(R.id.rightBtn);
		rightBtn.setImageResource(R.drawable.pop_right);
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initFilterMenu();
			}
		});
		final String userType = EyuPreference.I().getUserType();
		if (userType.equals(UserType.PVISITOR.toString()) || userType.equals(UserType.VISITOR.toString())) {
			rightBtn.setVisibility(View.GONE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
		}

		search = (EditText) mParent.findViewById(R.id.search);
		clear = (ImageButton) mParent.findViewById(R.id.clear);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				search.setText("");
			}
		});

		networkTip = (Button) mActivity.findViewById(R.id.networkTip);
		networkTip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				getActivity().startActivity(intent);
			}
		});

		search.addTextChangedListener(watcher);
		listview = (ListView) mParent.findViewById(R.id.listview);
		RelativeLayout emptyView = (RelativeLayout) mParent.findViewById(R.id.emptyLayout);
		listview.setEmptyView(emptyView);
		listview.setOnItemClickListener(onItemClickListener);
		listview.setOnItemLongClickListener(onItemLongClickListener);
		messages.clear();
		messages.addAll(messages);
		msgAdapter = new MessageAdapter(getActivity(), messages);
		listview.setAdapter(msgAdapter);

		// 注册广播，监听网络状态
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mActivity.registerReceiver(broadcastReceiver, intentFilter);

		NotificationManager notificationManager = (NotificationManager) mActivity
				.getSystemService(Activity.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(541324223);
		}
	}

	public void onEventMainThread(Bundle extras) {
		if (extras != null) {
			String operate = extras.getString("operate");
			String table = extras.getString("table");
			if (!TextUtils.isEmpty(operate) && !TextUtils.isEmpty(table)) {
				if (table.equals("history")) {
					new FilterTask().execute();
				}
			}
			String subcribe = extras.getString("subcribe");
			ArticleType articleType = (ArticleType) extras.getSerializable("articleType");
			if (!TextUtils.isEmpty(subcribe)) {
				new SubcribeTask(subcribe).execute(articleType);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		new FilterTask().execute();
	}

	private TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				clear.setVisibility(View.VISIBLE);
			} else {
				clear.setVisibility(View.GONE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			if (s.length() < 1) {
				new FilterTask().execute();
			} else {
				new FilterTask().execute(s.toString());
			}
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
			Message message = (Message) adapter.getAdapter().getItem(position);
			int type = message.getType();
			String chatId = message.getToId();
			String chatName = message.getToName();
			int isGroup = message.getIsGroup();
			String chatUserType = message.getUserType();
			String subType = message.getSubType();
			String subTypeName = message.getSubTypeName();
			Intent intent = null;
			switch (type) {
			case 16:
				intent = new Intent(mActivity, NotifyCenterActivity.class);
				break;
			case 19:
				intent = new Intent(mActivity, SchoolNofityListActivity.class);
				break;
			case 20:
				intent = new Intent(mActivity, SystemNofityListActivity.class);
				break;
			case 22:
				intent = new Intent(mActivity, ReplyNofityActivity.class);
				break;
			case 23:
				intent = new Intent(mActivity, ExcitingActivityActivity.class);
				break;
			case 24:
			case 25:
				intent = new Intent(mActivity, SubnumberActivity.class);
				break;
			case 26:
			case 27:
				intent = new Intent(mActivity, ExcitingActivityActivity.class);
				break;
			case 11:
			case 12:
				// 订阅号
				intent = new Intent(mActivity, AppTeachPushActivity.class);
				ArticleType articleType = new ArticleType();
				articleType.setArticleTypeId(subType);
				articleType.setArticleTypeName(subTypeName);
				articleType.setArticleSubImage(message.getSubTypeImage());
				articleType
						.setArticleTitle(SubnumberActivity.msgContent2Digest(message.getContent()));
				articleType.setIsLock(true);
				intent.putExtra("articleType", articleType);
				break;
			case 110:
			case 120:
				intent = new Intent(mActivity, AppTeachPushActivity.class);
				intent.putExtra("type", type);
				break;
			case 10:
				intent = new Intent(mActivity, SynClassActivity.class);
				break;
			case 38:
				intent = new Intent(mActivity, InteractiveClassActivity.class);
				intent.putExtra("title", subTypeName);
				break;

			case 21:
				intent = new Intent(mActivity, AppWebViewActivity.class);
				String http = message.getContent();
				if (!TextUtils.isEmpty(http)) {
					try {
						JSONObject jo = new JSONObject(http);
						if (jo != null) {
							String url = jo.optString("url");
							http = TextUtils.isEmpty(url) ? "" : url;
						}
					} catch (JSONException e) {
						Log.d("消息json异常");
					}
				}
				if (!http.startsWith("http://") && !http.startsWith("https://")) {
					http = "http://" + http;
				}

				if(http.contains("?")){
					http += "&personid="+EyuPreference.I().getPersonId();
				}else {
					http += "?personid="+EyuPreference.I().getPersonId();
				}

				intent.putExtra("url", http);
				break;
			default:
				intent = new Intent(mActivity, ChatActivity.class);
				intent.putExtra("chatId", chatId);
				intent.putExtra("chatName", chatName);
				intent.putExtra("isGroup", isGroup);
				if (isGroup == 1) {
					boolean isOpen = message.getIsOpen();
					intent.putExtra("isOpen", isOpen);
				} else if (isGroup == 0) {
					intent.putExtra("chatUserType", chatUserType);
				} else {
					return;
				}
				break;
			}
			if (message.getUnReadCount() > 0 && type != 19
					&& type != 16
					&& type != 24
					&& type != 25) {
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				message.getMsgId();
				MessageDao messageDao = daoSession.getMessageDao();
				QueryBuilder<Message> mQb = messageDao.queryBuilder();
				if (isChatMsg(type)) {
					mQb.where(MessageDao.Properties.ToId.eq(chatId));
				} else if (isActMsg(type)) {
					mQb.where(MessageDao.Properties.Type.eq(21));
				} else if (isTeachMsg(type)) {
					mQb.where(MessageDao.Properties.SubType.eq(subType));
				} else {
					mQb.where(MessageDao.Properties.Type.eq(type));
				}
				mQb.where(mQb.or(MessageDao.Properties.ReadTime.eq(0L),
						MessageDao.Properties.ReadTime.isNull()));
				List<Message> mList = mQb.list();
				if (mList != null && mList.size() > 0) {
					for (Message m : mList) {
						m.setReadTime(System.currentTimeMillis());
					}
					messageDao.updateInTx(mList);
				}
				message.setUnReadCount(0L);
				if (msgAdapter != null) {
					msgAdapter.notifyDataSetChanged();
				}
				Bundle msg = new Bundle();
				msg.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				msg.putString("operate", "update");
				msg.putString("table", "history");
				EventBus.getDefault().post(msg);
			}
			NotificationManager notificationManager = (NotificationManager) mActivity
					.getSystemService(Activity.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.cancel(541324223);
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

	private boolean isChatMsg(int type) {
		int[] types = new int[] { 0, 1, 2, 17, 18, 254 };
		if (Arrays.binarySearch(types, type) >= 0) {
			return true;
		}
		return false;
	}

	private boolean isTeachMsg(int type) {
        int[] types = new int[]{11, 12};
        return Arrays.binarySearch(types, type) >= 0;
    }
	
	private boolean isActMsg(int type){
	    return type == 23;
	}
	
	private boolean isSubMsg(int type){
        int[] types = new int[]{24, 25};
        return Arrays.binarySearch(types, type) >= 0;
    } 

	private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Message message = (Message) arg0.getAdapter().getItem(arg2);
			int type = message.getType();
			if (type != 16) {
				delHistoryDialog(message);
			}
			return true;
		}
	};

	private void delHistoryDialog(final Message message) {
		final AlertDialog delDialog = new AlertDialog.Builder(mActivity).create();

		delDialog.setCanceledOnTouchOutside(true);
		delDialog.show();
		Window window = delDialog.getWindow();
		window.setContentView(R.layout.msg_del_dialog_view);
		window.findViewById(R.id.del_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
				new DeleteTask().execute(message);

				Bundle msg = new Bundle();
				msg.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				EventBus.getDefault().post(msg);
			}
		});
		Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = delDialog.getWindow().getAttributes();
		layoutParams.width = (int) (display.getWidth() * 0.9);
		delDialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * 网络状态变化监听器
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager manager = (ConnectivityManager) arg0
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					networkTip.setVisibility(View.GONE);
				} else {
					networkTip.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private class FilterTask extends AsyncTask<String, Integer, List<Message>> {
		long totalUnReadCount = 0;

		@Override
		protected List<Message> doInBackground(String... params) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			HistoryDao historyDao = daoSession.getHistoryDao();
			GroupDao groupDao = daoSession.getGroupDao();
			MessageDao messageDao = daoSession.getMessageDao();
			String userType = EyuPreference.I().getUserType();
			if(userType.equals(UserType.PARENT.toString())){
				QueryBuilder<Message> qb = historyDao.queryBuilder();
				qb.where(HistoryDao.Properties.Type.eq(16));
				if (qb.buildCount().count() == 0) {
					Message history = new Message();
					history.setMsgId(MessageIdHelper.getMe().getStringId());
					history.setContent("查看班级、作业、成绩等通知");
					history.setFromOrTo(Constant.MsgWay.RECEIVE);
					history.setType(16);
					history.setIsGroup(0);
					history.setFromId("888888");
					history.setFromName("系统管理员");
					history.setToId("888888");
					history.setToName("通知中心");
					history.setCreateTime(System.currentTimeMillis());
					history.setTopTime(0L);
					historyDao.insertOrReplaceInTx(history);
				}
			}
			QueryBuilder<Message> teachQb = messageDao.queryBuilder();
			List<Message> teachList = teachQb.list();
			if (teachList != null) {
				for (Message tMsg : teachList) {
					if (TextUtils.isEmpty(tMsg.getSubType())) {
						if (tMsg.getType() == 11) {
							tMsg.setType(Integer.valueOf(110));
							messageDao.updateInTx(tMsg);
						} else if (tMsg.getType() == 12) {
							tMsg.setType(Integer.valueOf(120));
							messageDao.updateInTx(tMsg);
						}
					}
				}
			}
			QueryBuilder<Message> htQb = historyDao.queryBuilder();
			List<Message> hisTeachList = htQb.list();
			if (hisTeachList != null) {
				for (Message tMsg : hisTeachList) {
					if (TextUtils.isEmpty(tMsg.getSubType())) {
						if (tMsg.getType() == 11) {
							tMsg.setType(Integer.valueOf(110));
							historyDao.updateInTx(tMsg);
						} else if (tMsg.getType() == 12) {
							tMsg.setType(Integer.valueOf(120));
							historyDao.updateInTx(tMsg);
						}
					}
				}
			}
			QueryBuilder<Message> hQb = historyDao.queryBuilder();
			hQb.orderDesc(HistoryDao.Properties.CreateTime, HistoryDao.Properties.TopTime);
			List<Message> hList = hQb.list();
			List<Message> temp = new ArrayList<Message>();
			if (hList != null) {
				for (Message msg : hList) {
					Message mex = new Message();
					long _id = msg.getId();
					int type = msg.getType();
					boolean isLock = msg.getIsLock() == null ? false : msg.getIsLock();
					if (type == 33 || (!isLock && (type == 11 || type == 12))) {
						continue;
					}
					String fromId = msg.getFromId();
					String fromName = msg.getFromName();
					String toId = msg.getToId();
					String toName = msg.getToName();
					String content = msg.getContent();
					content = TextUtils.isEmpty(content) ? "" : content;
					int isGroup = msg.getIsGroup();
					long metaData = msg.getMetaData() == null ? 0 : msg.getMetaData();
					String msgId = msg.getMsgId();
					userType = msg.getUserType();
					int fromOrTo = msg.getFromOrTo();
					long createTime = msg.getCreateTime();
					long topTime = msg.getTopTime() == null ? 0 : msg.getTopTime();
					long unReadCount = 0;
					boolean isOpen = msg.getIsOpen();
					String photo = "";
					if (isGroup == 1) {
						QueryBuilder<Group> gQb = groupDao.queryBuilder();
						gQb.where(GroupDao.Properties.GroupId.eq(toId));
						Group g = gQb.unique();
						if (g != null) {
							photo = g.getPhoto();
							isOpen = g.getIsOpen();
							toName = TextUtils.isEmpty(toName) ? g.getGroupName() : toName;
						}
						photo = TextUtils.isEmpty(photo) ? (isOpen ? "drawable://contanct_group"
								: "drawable://ico_group") : "file://" + photo;
						mex.setPhoto(photo);
						mex.setIsOpen(isOpen);
					} else {
						String localUser = EyuPreference.I().getPersonId();
						if (localUser.equals(fromId)) {
							fromId = toId;
							fromName = toName;
						}
					}
					String subType = msg.getSubType();
					String subTypeName = msg.getSubTypeName();
					String subTypeImage = msg.getSubTypeImage();
					mex.setMsgId(msgId);
					mex.setFromId(fromId);
					mex.setFromName(fromName);
					mex.setToId(toId);
					mex.setToName(toName);
					mex.setCreateTime(createTime);
					mex.setContent(content);
					mex.setFromOrTo(fromOrTo);
					mex.setTopTime(topTime);
					mex.setType(type);
					mex.setUserType(userType);
					mex.setMetaData(metaData);
					mex.setId(_id);
					mex.setIsGroup(isGroup);
					mex.setSubType(subType);
					mex.setSubTypeName(subTypeName);
					mex.setSubTypeImage(subTypeImage);
					switch (type) {
					case 21:
						unReadCount = 0;
						break;
					case 7:
					case 8:
					case 9:
					case 16:
					    QueryBuilder<Message> notiQb = messageDao.queryBuilder();
					    notiQb.where(MessageDao.Properties.Type.in(7, 8, 9));
					    notiQb.where(notiQb.or(MessageDao.Properties.ReadTime.eq(0L),
					            MessageDao.Properties.ReadTime.isNull()));
					    unReadCount = notiQb.buildCount().count();
					    break;
					case 24:
						QueryBuilder<Message> subnQb = messageDao.queryBuilder();
						subnQb.where(MessageDao.Properties.Type
								.in(11));
						subnQb.where(subnQb.or(MessageDao.Properties.IsLock.eq(false),
								MessageDao.Properties.IsLock.isNull()));
						subnQb.where(subnQb.or(MessageDao.Properties.ReadTime.eq(0L),
								MessageDao.Properties.ReadTime.isNull()));
						unReadCount = subnQb.buildCount().count();
						break;
					case 25:
						QueryBuilder<Message> subnTQb = messageDao.queryBuilder();
						subnTQb.where(MessageDao.Properties.Type
								.in(12));
						subnTQb.where(subnTQb.or(MessageDao.Properties.IsLock.eq(false),
								MessageDao.Properties.IsLock.isNull()));
						subnTQb.where(subnTQb.or(MessageDao.Properties.ReadTime.eq(0L),
								MessageDao.Properties.ReadTime.isNull()));
						unReadCount = subnTQb.buildCount().count();
						break;
					case 20:
						QueryBuilder<Message> sysQb = messageDao.queryBuilder();
						sysQb.where(MessageDao.Properties.Type.eq(20));
						sysQb.where(sysQb.or(MessageDao.Properties.ReadTime.eq(0L),
								MessageDao.Properties.ReadTime.isNull()));
						unReadCount = sysQb.buildCount().count();
						break;
					case 23:
						QueryBuilder<Message> actQb = messageDao.queryBuilder();
						actQb.where(MessageDao.Properties.Type.eq(21));
						actQb.where(actQb.or(MessageDao.Properties.ReadTime.eq(0L),
								MessageDao.Properties.ReadTime.isNull()));
						unReadCount = actQb.buildCount().count();
						break;
					case 11:
					case 12: {
						QueryBuilder<Message> tQb = messageDao.queryBuilder();
						tQb.where(MessageDao.Properties.SubType.eq(subType));
						tQb.where(tQb.or(MessageDao.Properties.ReadTime.eq(0L),
								MessageDao.Properties.ReadTime.isNull()));
						unReadCount = tQb.buildCount().count();
						break;
					}
					case 110:
					case 120: {
						QueryBuilder<Message> otQb = messageDao.queryBuilder();
						otQb.where(MessageDao.Properties.Type.eq(type));
						otQb.where(otQb.or(MessageDao.Properties.ReadTime.eq(0L),
								MessageDao.Properties.ReadTime.isNull()));
						unReadCount = otQb.buildCount().count();
						break;
					}
					default:
						QueryBuilder<Message> mQb = messageDao.queryBuilder();
						if (isChatMsg(type)) {
							mQb.where(MessageDao.Properties.ToId.eq(toId),
									MessageDao.Properties.Type.in(0, 1, 2, 17, 18, 254));
							mQb.where(MessageDao.Properties.IsGroup.eq(isGroup));
						} else {
							mQb.where(MessageDao.Properties.Type.eq(type));
						}
						mQb.where(mQb.or(MessageDao.Properties.ReadTime.eq(0L),
								MessageDao.Properties.ReadTime.isNull()));
						unReadCount = mQb.buildCount().count();
						break;
					}
					mex.setUnReadCount(unReadCount);
					totalUnReadCount += unReadCount;
					if (isGroup == 1) {
						fromName = toName;
					}
					fromName = TextUtils.isEmpty(fromName) ? "" : fromName;
					String[] result = HanziConver.getInst(getActivity()).getPinYinFromFile(fromName);
					if (params.length > 0) {
						if (content.contains(params[0]) || fromName.contains(params[0])) {
							temp.add(mex);
						} else if (result != null && result.length > 1
								&& (result[0].contains(params[0]) || result[1].contains(params[0]))) {
							temp.add(mex);
						}
					} else {
						temp.add(mex);
					}
				}
				return temp;
			}
			return temp;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			if (result != null && msgAdapter != null) {
				messages.clear();
				messages.addAll(result);
				msgAdapter.notifyDataSetChanged();
				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity.tipView != null) {
					String userType = EyuPreference.I().getUserType();
					if (userType.equals(UserType.STUDENT.toString())) {
						totalUnReadCount = 0;
					}
					if (totalUnReadCount > 0) {
						mainActivity.tipView.setVisibility(View.VISIBLE);
						String num = totalUnReadCount > 99 ? "99+" : String.valueOf(totalUnReadCount);
						mainActivity.tipView.setText(num);
					} else {
						mainActivity.tipView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		if (broadcastReceiver != null) {
			getActivity().unregisterReceiver(broadcastReceiver);
		}
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Message... params) {
			if (params == null || params.length == 0) {
				return false;
			}
			Message message = params[0];
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			HistoryDao historyDao = daoSession.getHistoryDao();
			historyDao.deleteByKey(message.getId());
			new UpdateTask().execute(message);
			if (messages != null && messages.size() > 0) {
				messages.remove(message);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result && msgAdapter != null) {
				msgAdapter.notifyDataSetChanged();
			}
		}
	}

	private class UpdateTask extends AsyncTask<Message, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Message... params) {
			if (params == null || params.length == 0) {
				return false;
			}
			Message message = params[0];
			message.setUnReadCount(Long.valueOf(0));
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			String chatId = message.getToId();
			int type = message.getType();
			message.getMsgId();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			if (isChatMsg(type)) {
				mQb.where(MessageDao.Properties.ToId.eq(chatId));
			} else if (isActMsg(type)) {
			    mQb.where(MessageDao.Properties.Type.eq(21));
			} else if (isSubMsg(type)){
			    mQb.where(mQb.or(MessageDao.Properties.Type.eq(11),
			            MessageDao.Properties.Type.eq(12)));
			    mQb.where(MessageDao.Properties.IsLock.eq(false));
			} else if (isTeachMsg(type)) {
                mQb.where(MessageDao.Properties.Type.eq(type));
                mQb.where(MessageDao.Properties.IsLock.eq(true));
            } else {
				mQb.where(MessageDao.Properties.Type.eq(type));
			}
			mQb.where(
					mQb.or(MessageDao.Properties.ReadTime.eq(0L), MessageDao.Properties.ReadTime.isNull()));
			List<Message> mList = mQb.list();
			if (mList != null && mList.size() > 0) {
				for (Message m : mList) {
					m.setReadTime(System.currentTimeMillis());
				}
				messageDao.updateInTx(mList);
			}			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result && msgAdapter != null) {
				msgAdapter.notifyDataSetChanged();
			}
			Bundle msg = new Bundle();
			msg.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
			msg.putString("operate", "update");
			msg.putString("table", "history");
			EventBus.getDefault().post(msg);
		}
	}

	private class SubcribeTask extends AsyncTask<ArticleType, Void, Void> {
		private String subcribe;

		public SubcribeTask(String subcribe) {
			this.subcribe = subcribe;
		}

		@Override
		protected Void doInBackground(ArticleType... params) {
			ArticleType articleType = params[0];
			if (articleType != null && subcribe.equals("1")) {
				String userType = EyuPreference.I().getUserType();
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<Message> qb = historyDao.queryBuilder();
				qb.where(qb.or(HistoryDao.Properties.Type.eq(24),
						HistoryDao.Properties.Type.eq(25)));
				Message subMsg = qb.unique();
				if (subMsg == null) {
					Message shistory = new Message();
					shistory.setMsgId(MessageIdHelper.getMe().getStringId());
					shistory.setContent("您好，欢迎关注" + articleType.getArticleTypeName() + "公众号。");
					shistory.setFromOrTo(Constant.MsgWay.RECEIVE);
					if (userType.equals(UserType.PARENT.toString())) {
						shistory.setType(24);
					} else if (userType.equals(UserType.TEACHER.toString())
							|| userType.equals(UserType.EDUCATOR.toString())) {
						shistory.setType(25);
					}
					shistory.setIsGroup(0);
					shistory.setFromId("888888");
					shistory.setFromName("系统管理员");
					shistory.setToId("888888");
					shistory.setToName("订阅号");
					shistory.setCreateTime(System.currentTimeMillis());
					shistory.setTopTime(0L);
					historyDao.insertOrReplaceInTx(shistory);
				} else {
					subMsg.setCreateTime(System.currentTimeMillis());
					subMsg.setContent("您好，欢迎关注" + articleType.getArticleTypeName() + "公众号。");
					historyDao.update(subMsg);
				}
				new FilterTask().execute();
			}
			return null;
		}

	}

	private class GroupListTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean needUpdate = false;
			long milliseconds = EyuPreference.I().getLong("proCheckTime", 0);
			if (milliseconds == 0 || System.currentTimeMillis() - milliseconds < 60000) {
				needUpdate = true;
			}
			if (needUpdate) {
				MsgGroupTask msgGroupTask = new MsgGroupTask(getActivity(), 1);
				msgGroupTask.postMsg();
			}
			EyuPreference.I().putLong("proCheckTime", System.currentTimeMillis());
			return needUpdate;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}
}
