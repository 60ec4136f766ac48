/*
 * Lets the user pick contacts from paged tabs and then either creates or extends a discussion
 * group (state 1) or forwards one stored message to the chosen contacts (state 2). Intent extras
 * seed the mode, the target chat and the contacts that are already selected. Fragments append
 * picks through addContact, and refresh() turns the picks into the bottom avatar bar. Group
 * creation is asynchronous: JoinGroupTask posts the request, and the group result arrives as an
 * EventBus Bundle in onEventMainThread. That handler then logs a local tip message and either
 * returns the members to the caller or opens the chat.
 */
package net.cylalix.app.eyu.ui.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.widget.EmojiTextView;
import net.cylalix.app.eyu.widget.PagerSlidingTabStrip;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseContactActivity extends BaseActivity {

	private TextView title;
	private Button rightBtn;
	private Button leftBtn;
	private PagerSlidingTabStrip pagetab;
	private ViewPager viewpager;
	/**
	 * Mode from the intent: 1 builds or extends a group through okBtn and JoinGroupTask, 2
	 * forwards message through the left button, previewDialog and SendMessageTask; other values
	 * leave the left button doing nothing.
	 */
	private int state = 1;
	/**
	 * After a group is created, true returns the members, name and id to the caller with
	 * setResult, while false opens ChatActivity for the group instead.
	 */
	private boolean isBack = true;
	Message message;
	
	/**
	 * Every selected contact, including those passed in; defaultList keeps only the passed-in ones
	 * as the baseline that newly picked contacts are measured against.
	 */
	List<Contact> setList = new ArrayList<Contact>();
	List<Contact> defaultList = new ArrayList<Contact>();
	LinearLayout popView;
	private RecyclerView recycler;
	
	private Button okBtn;
	String chatId;
	String chatName;
	/**
	 * Contacts picked on this screen only (setList minus defaultList), rebuilt by refresh() and
	 * shown in the avatar bar.
	 */
	List<Contact> joinList = new ArrayList<Contact>(); 
	/**
	 * 0 means a new group is being built from a one-to-one chat, so the current user is added and
	 * a name is made up from the members; any other value treats chatId as an existing group and
	 * sends joinList as the added members.
	 */
	int isGroup=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_contact_view);
		EventBus.getDefault().register(this);
		initUI();
	}
	
	
	
	private void initUI()
	{
		chatId = getIntent().getStringExtra("chatId");
		chatName = getIntent().getStringExtra("chatName");
		isBack = getIntent().getBooleanExtra("isBack", true);
		isGroup = getIntent().getIntExtra("isGroup", 0);
		state = getIntent().getIntExtra("state", 1);
		message = (Message) getIntent().getSerializableExtra("message");
		@SuppressWarnings("unchecked")
		ArrayList<Contact> cList = (ArrayList<Contact>) getIntent().getSerializableExtra("contacts");
		// Two separate copies, so adding picks to setList never changes the defaultList baseline.
		if(cList != null && cList.size() >0) {
			defaultList = new ArrayList<Contact>(cList);
			setList = new ArrayList<Contact>(cList);
		}
		
		title = ((TextView) findViewById(R.id.title));
		title.setText(state==2?"发送到":"选择对象");
		rightBtn =  (Button) findViewById(R.id.rightBtn2);
		rightBtn.setVisibility(state==2?View.VISIBLE:View.GONE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		leftBtn = (Button) findViewById(R.id.leftBtn3);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(state==2?"确定":"取消");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (state) {
				case 1:
					finish();
					break;
				case 2:
					// Forwarding needs at least one contact beyond the preselected ones, e.g. 2
					// passed in and 3 selected opens the preview, while 2 and 2 shows a toast.
					if(setList.size()>defaultList.size())
					{
						previewDialog();
					}else {
						Toast.makeText(ChooseContactActivity.this, "您还没有选择发送对象", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		});
		
		pagetab = ((PagerSlidingTabStrip) findViewById(R.id.pagetab));
		viewpager = ((ViewPager) findViewById(R.id.viewpager));
		String userType = EyuPreference.I().getUserType();
		
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		// Tabs depend on the user type stored in preferences: parents get the class tab, educators
		// the educator tab, teachers both, and forward mode adds a group tab.
		if(userType.equals(UserType.PARENT.toString()) || userType.equals(UserType.TEACHER.toString()))
		{
			fragments.add(ChooseClassFragment.newInstance());
		}
		if(userType.equals(UserType.EDUCATOR.toString()) || userType.equals(UserType.TEACHER.toString()))
		{
			fragments.add(ChooseEducatorFragment.newInstance());
		}
		if(state == 2)
		{
			fragments.add(ChooseGroupFragment.newInstance());
		}
		// With a single page the tab strip would show one lone tab, so it is hidden.
		if(fragments.size()==1) pagetab.setVisibility(View.GONE);
		viewpager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
		pagetab.setViewPager(viewpager);
		
		popView =(LinearLayout) findViewById(R.id.popView);
		recycler = (RecyclerView) findViewById(R.id.recycler);
		// Lets the horizontal avatar bar take the width of its items instead of filling the
		// parent.
		WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.setAdapter(new RvAdapter(this,joinList));
        
        
        
		
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetWorkUtil.isAvailable(ChooseContactActivity.this))
				{
					Toast.makeText(ChooseContactActivity.this, R.string.network_offline, Toast.LENGTH_SHORT).show();
				}else if(!IMConnectorManager.getInstance().isConnected()){
					Toast.makeText(ChooseContactActivity.this, R.string.network_nogood, Toast.LENGTH_SHORT).show();
				}else {
					// Allows at most 15 new members per invite: 15 proceeds, 16 shows the limit
					// toast. The task receives the full setList, which becomes the group's member
					// list.
					if(joinList!=null &&joinList.size()<16){
						new JoinGroupTask().execute(setList);
					}else {
						Toast.makeText(ChooseContactActivity.this, "每次邀请成员不超过15人", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * Only acts in group mode. For example, setList [A,B,C] with defaultList [A] gives joinList
	 * [B,C], shows the bar, scrolls to C and labels the button with the count 2. removeAll drops
	 * every entry equal to a preselected contact.
	 */
	public void refresh(){
		if(state==1){
			joinList = new ArrayList<Contact>(setList);
			joinList.removeAll(defaultList);
			if(joinList.size()>0){
				popView.setVisibility(View.VISIBLE);
		        // A new adapter is needed because joinList now points to a new list, and the
		        // earlier adapter still holds the old one.
		        recycler.setAdapter(new RvAdapter(this,joinList));
		        recycler.scrollToPosition(joinList.size()-1);
				okBtn.setText("确定("+joinList.size()+")");
			}else{
				popView.setVisibility(View.GONE);
				okBtn.setText("确定");
			}
		}
	}
	
	private void previewDialog()
	{
		// Forward mode cannot work without the message extra, so it reports failure and closes.
		if(this.message == null)
		{
			Toast.makeText(ChooseContactActivity.this, "转发失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int type = this.message.getType();
		String content = this.message.getContent();
		
		// show() comes before window.setContentView, so the custom layout replaces the content the
		// AlertDialog installs when it is first shown.
		final AlertDialog preDialog = new AlertDialog.Builder(ChooseContactActivity.this).create();
		preDialog.show();
		Window window = preDialog.getWindow();
		switch (type) {
		case 2:
		{
			window.setContentView(R.layout.pre_image_dialog_view);
			RoundedImageView imageView = (RoundedImageView) window.findViewById(R.id.imageView);
			ImageLoader.getInstance().displayImage("file://"+content, imageView,EyuApplication.displayOptions(true,true));
		}
			break;
		case 17:
		{
			window.setContentView(R.layout.pre_article_dialog_view);
			TextView chatting_article_title = (TextView) window.findViewById(R.id.chatting_article_title);
			ImageView chatting_article_iv = (ImageView) window.findViewById(R.id.chatting_article_iv);
			TextView chatting_article_content = (TextView) window.findViewById(R.id.chatting_article_content);
			if (!TextUtils.isEmpty(content)) {
				JSONObject jsonObject;
				try {
					// Type 17 content is a JSON object with title, img and content fields. A parse
					// error is only logged and leaves the preview views empty.
					jsonObject = new JSONObject(content);
					if (jsonObject != null) {
						String a_title = jsonObject.optString("title");
						String a_img   = jsonObject.optString("img");
						String a_content = jsonObject.optString("content");
						jsonObject.optString("url");
						
						chatting_article_title.setText(a_title);
						
						chatting_article_content.setText(a_content);
						
						ImageLoader.getInstance().displayImage(a_img, 
								chatting_article_iv, 
								EyuApplication.displayOptions(true,false));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
			break;
		default:
		{
			window.setContentView(R.layout.pre_text_dialog_view);
			EmojiTextView text = (EmojiTextView) window.findViewById(R.id.content);
			text.setEmojiText(content);
		}
			break;
		}
		
		// Each of the three layouts must contain cancelBtn and sendBtn, or these lookups return
		// null.
		window.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preDialog.dismiss();
			}
		});
		window.findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preDialog.dismiss();
				// Sends to the whole setList, so the preselected contacts get the message as well
				// as the new picks.
				new SendMessageTask().execute(setList);
			}
		});
		// Sizes the dialog to 90% of the screen width, e.g. 1080 px gives 972 px.
		Display d = getWindow().getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams p = preDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.9);  
		  preDialog.getWindow().setAttributes(p);     //设置生效
	}
	
	/**
	 * EventBus delivers posted Bundles here on the main thread. Only the group broadcast with
	 * action 2 is handled, which carries the result of the group request sent by JoinGroupTask.
	 */
	public void onEventMainThread(Bundle bundle) {
		if(bundle != null)
		{
			String broadcast = bundle.getString("broadcast");
			if (!TextUtils.isEmpty(broadcast) && broadcast.equals("net.cylalix.app.eyu.broadcast.Group")) {		
				int action = bundle.getInt("action", -1);
				switch (action) {
					case 2: {
						dismissdialog();
						String groupId = bundle.getString("groupId");
						String groupName = bundle.getString("groupName");
						bundle.getString("plus");
						int code = bundle.getInt("code", -1);//0:表示失败
						// Success needs a non-empty groupId and a code other than 0. chatId and
						// chatName are updated first, so the tip task and the chat intent both use
						// the new group.
						if (!TextUtils.isEmpty(groupId)&&code!=0) {
							this.chatId = groupId;
							this.chatName = groupName;
							new MessageTipTask().execute(groupId);
							if(isBack)
							{
								Intent data = new Intent();
								// setList is copied into an ArrayList so it can go into the Intent
								// as a Serializable extra.
								data.putExtra("data", new ArrayList<Contact>(setList));
								data.putExtra("chatName", groupName);
								data.putExtra("chatId", groupId);
								setResult(RESULT_OK,data);
								finish();
							}else {
								Intent intent = new Intent(this, ChatActivity.class);	
								intent.putExtra("chatId", chatId);
								intent.putExtra("isOpen", false);
								intent.putExtra("chatName", chatName);
								intent.putExtra("isGroup", 1);
								startActivity(intent);
								finish();
							}
						}else {
							Toast.makeText(this, "创建组失败", Toast.LENGTH_SHORT).show();
							// Re-enables the button that JoinGroupTask disabled, so the user can
							// retry.
							okBtn.setClickable(true);
						}
						break;
					}
					default:
						break;
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Returns true once the request has been posted, not when the group exists. The outcome
	 * arrives later in onEventMainThread, which also dismisses the progress dialog and re-enables
	 * okBtn on failure.
	 */
	public class JoinGroupTask extends AsyncTask<List<Contact>, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			showDialog();
			okBtn.setClickable(false);
		}
		
		@Override
		protected Boolean doInBackground(List<Contact>... params) {
			Boolean b = false;
			// Any call outside group mode returns false, which leads to the "no members added"
			// toast.
			if (params == null || params.length == 0 || state != 1) {
				return b;
			}
			Contact me = new Contact();
			me.setAccount(EyuPreference.I().getAccount());
			me.setPersonId(EyuPreference.I().getPersonId());
			me.setName(EyuPreference.I().getRealName());
			me.setUserType(EyuPreference.I().getUserType());
			// Adds the current user to a new group; contains() relies on Contact.equals to skip
			// adding the user twice.
			if(isGroup==0&&!setList.contains(me)){
				setList.add(me);
			}
			
			MsgGroupTask msgGroup = new MsgGroupTask(ChooseContactActivity.this, 2);
			msgGroup.setGroupId(chatId);
			// A new group is named after the newly picked contacts joined by commas, e.g. [Ann,
			// Bo] gives "Ann,Bo". An existing group keeps chatName from the intent and lists the
			// added members separately.
			if(isGroup==0){
				chatName="";
				for(int i=0;i < joinList.size();i++){
					Contact c = joinList.get(i);
					chatName += c.getName();
					if(i < joinList.size() - 1)chatName +=",";
				}
			}else{
				msgGroup.setPlusList(joinList);
			}
			msgGroup.setGroupname(chatName);
			msgGroup.setMemberList(setList);
			msgGroup.postMsg();
			b = true;
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dismissdialog();
			if (result == null || !result) {
				Toast.makeText(ChooseContactActivity.this, "您还没有添加成员", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * For each contact, builds a fresh copy of message addressed to that contact. It stores the
	 * copy in the message table, updates that chat's single history row, announces both table
	 * changes on EventBus, and then posts the copy for sending.
	 */
	private class SendMessageTask extends AsyncTask<List<Contact>, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			showDialog();
		}	

		@Override
		protected Boolean doInBackground(List<Contact>... params) {
			if(params == null || params.length == 0)
			{
				return false;
			}else {
				List<Contact> cList = params[0];
				for(Contact c : cList)
				{
					Message zuanMsg = new Message();
					// Taken from each contact, so a group entry and a person entry in the same
					// list get different flags; this local hides the activity's field.
					int isGroup = c.getIsGroup();
					long cmsgId = MessageIdHelper.getMe().getLongId();
					zuanMsg.setMsgId(String.valueOf(cmsgId));
					zuanMsg.setType(message.getType());
					zuanMsg.setToId(c.getPersonId());
					zuanMsg.setToName(c.getName());
					zuanMsg.setFromId(EyuPreference.I().getPersonId());
					zuanMsg.setFromName(EyuPreference.I().getRealName());
					zuanMsg.setUserType(EyuPreference.I().getUserType());
					zuanMsg.setIsGroup(isGroup);
					zuanMsg.setIsOpen(c.isOpen());
					zuanMsg.setContent(message.getContent());
					zuanMsg.setFromOrTo(Constant.MsgWay.SEND);
					// Timestamps subtract an offset kept in preferences, e.g. now 1,000,000 with
					// offset 500 stores 999,500; a missing offset defaults to 0.
					long relative_time = EyuPreference.I().getLong("Relative_time", 0L);
					zuanMsg.setCreateTime(System.currentTimeMillis() - relative_time);
					zuanMsg.setState(0);
					zuanMsg.setReadTime(System.currentTimeMillis() - relative_time);
					
					String chatId = c.getPersonId();
					// The message table and the history table each get their own clone, so the two
					// inserts do not share one entity object.
					Message msg = zuanMsg.clone();
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					MessageDao messageDao = daoSession.getMessageDao();
					messageDao.insertInTx(msg);
					Bundle bundle = new Bundle();
					bundle.putString("operate", "insertOrReplace");
					bundle.putString("table", "message");
					EventBus.getDefault().post(bundle);
					
					HistoryDao historyDao = daoSession.getHistoryDao();
					QueryBuilder<Message> qb = historyDao.queryBuilder();
					Message history = zuanMsg.clone();
					
					qb.where(HistoryDao.Properties.ToId.eq(chatId));
					List<Message> hList = qb.list();
					// History keeps one row per chat id. When a row exists, the new entry takes
					// the first match's id, so insertOrReplace overwrites that row instead of
					// adding a second one.
					if(hList == null || hList.size() == 0) {
						// 存入数据库
						historyDao.insertInTx(history);
					} else {
						if(hList != null && hList.size() > 0) {
							Message m = hList.get(0);
							history.setId(m.getId());
							historyDao.insertOrReplaceInTx(history);
						}
					}
					
					Bundle hisBundle = new Bundle();
					hisBundle.putString("operate", "update");
					hisBundle.putString("table", "history");
					EventBus.getDefault().post(hisBundle);
					
					// Sending uses the same cmsgId that was written as msgId, which keeps the
					// stored row and the sent message paired.
					new UserMsgTask(ChooseContactActivity.this, msg, cmsgId).postMsg();
				}
				
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissdialog();
			// Closes only on success; a false result stays on the screen with a failure toast.
			if (result != null && result) {
				finish();
			}else {
				Toast.makeText(ChooseContactActivity.this, "转发失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Writes a local tip into the new group's chat, naming the invited contacts, and refreshes its
	 * history row. It returns null when no group id is passed and true otherwise, even if joinList
	 * is empty and nothing is written.
	 */
	private class MessageTipTask extends AsyncTask<String, Integer, Boolean> {			
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b = null;
			if (params != null && params.length != 0) {
				String groupId = params[0];
				long cmsgId = MessageIdHelper.getMe().getLongId();
				Message message = new Message();
				message.setMsgId(String.valueOf(cmsgId));
				message.setType(254);
				message.setToId(groupId);
				message.setToName(chatName);
				message.setFromId(EyuPreference.I().getPersonId());
				message.setFromName(EyuPreference.I().getRealName());
				message.setUserType(EyuPreference.I().getUserType());
				message.setIsGroup(1);//isGroup
				message.setIsOpen(false);
				if(joinList != null && joinList.size() > 0) {
					String name = "";
					for(int i = 0; i < joinList.size(); i++) {
						Contact c = joinList.get(i);
						// Skips the current user; each name gets a trailing comma, and the
						// substring below trims the last one, e.g. [Ann, Bo] gives "Ann,Bo".
						if(!c.getPersonId().equals(EyuPreference.I().getPersonId())) {
							name += c.getName();
							name += ",";
						}
					}
					
					String content = "你邀请了" + name.substring(0, name.length() - 1) + "加入讨论组";
					message.setContent(content);
					message.setFromOrTo(Constant.MsgWay.SEND);
					long relative_time = EyuPreference.I().getLong("Relative_time", 0L);
					message.setCreateTime(System.currentTimeMillis() - relative_time);
					message.setState(1);
					message.setReadTime(System.currentTimeMillis() - relative_time);
					message.setLatitude(0.0);
					message.setLongitude(0.0);
					message.setMetaData(0L);
					
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					MessageDao messageDao = daoSession.getMessageDao();
					messageDao.insertInTx(message);
					
					HistoryDao historyDao = daoSession.getHistoryDao();
					QueryBuilder<Message> qb = historyDao.queryBuilder();
					Message history = message.clone();
					
					qb.where(HistoryDao.Properties.ToId.eq(groupId));
					List<Message> hList = qb.list();
					// Same one-row-per-chat history rule as in SendMessageTask: an existing row
					// for the group is overwritten through its id.
					if(hList == null || hList.size() == 0) {
						// 存入数据库
						historyDao.insertOrReplaceInTx(history);
					} else {
						if(hList != null && hList.size() > 0) {
							Message m = hList.get(0);
							history.setId(m.getId());
							historyDao.insertOrReplaceInTx(history);
						}
					}
					
					Bundle bundle = new Bundle();
					bundle.putString("operate", "update");
					bundle.putString("table", "history");
					EventBus.getDefault().post(bundle);
				}
				b = true;
			}
			return b;
		}
	}
	

	/**
	 * Appends with no duplicate check; joinList and the avatar bar change only when refresh()
	 * runs.
	 */
	public void addContact(Contact contact) {
		setList.add(contact);
	}
	
	public List<Contact> getSetList()
	{
		return setList;
	}
	
	public List<Contact> getDefaultList()
	{
		return defaultList;
	}
	
	public int getState()
	{
		return state;
	}
	
	/**
	 * All page fragments are created up front and returned by position. Each page's tab title
	 * comes from the "title" string in that fragment's arguments.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {
		
		List<BaseFragment> fragments;
		
		public ViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A fragment without arguments would throw here, so each one must be created with a
			// title argument.
			return fragments.get(position).getArguments().getString("title");
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = fragments.get(position);
			return fragment;
		}
	}

	class RvViewHolder extends RecyclerView.ViewHolder {
		public RoundedImageView riv;

	    public RvViewHolder(View itemView) {
	        super(itemView);
	        riv = (RoundedImageView) itemView.findViewById(R.id.riv);
	    }
	}
	
	/**
	 * Sizes the RecyclerView to its items. In horizontal orientation the width is the sum of the
	 * item widths including margins, and the height is that of the first item; vertical
	 * orientation swaps the two.
	 */
	public static class WrappingLayoutManager extends LinearLayoutManager {
		private int[] mMeasuredDimension = new int[2];
		public WrappingLayoutManager(Context context) {  
		    super(context);  
		} 

		// RecyclerView 23.2+ measures by itself unless this is false; then it sets the item count before onMeasure
		@Override
		public boolean isAutoMeasureEnabled() {
			return false;
		}

		@Override
		public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
			final int widthMode = View.MeasureSpec.getMode(widthSpec);
			final int heightMode = View.MeasureSpec.getMode(heightSpec);
			final int widthSize = View.MeasureSpec.getSize(widthSpec);
			final int heightSize = View.MeasureSpec.getSize(heightSpec);
			int width = 0;
			int height = 0;
			// Every adapter item is measured on each pass, e.g. three avatars 48 px wide with 4 px
			// margins give a width of 3 × (48+4+4) = 168.
			for(int i=0;i<getItemCount();i++){
				measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
				if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
					width = width + mMeasuredDimension[0];
					if(i == 0) height = mMeasuredDimension[1];
				} else {
					height = height + mMeasuredDimension[1];
					if(i == 0) width = mMeasuredDimension[0];
				}
			}
			// Only an EXACTLY spec replaces the summed size. Under AT_MOST or UNSPECIFIED the
			// content size is kept, even when it exceeds the offered limit.
			switch (widthMode) {
	            case View.MeasureSpec.EXACTLY:
	            	width = widthSize;
	            case View.MeasureSpec.AT_MOST:
	            case View.MeasureSpec.UNSPECIFIED:
	        }
			switch (heightMode) {
	            case View.MeasureSpec.EXACTLY:
	            	height = heightSize;
	            case View.MeasureSpec.AT_MOST:
	            case View.MeasureSpec.UNSPECIFIED:
	        }
			setMeasuredDimension(width, height);
		}
		
		private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,
	            int[] measuredDimension) {
	        // Takes a view for the position from the recycler and measures it against the given
	        // specs, minus padding, using its layout params. It records the size plus margins in
	        // measuredDimension.
	        View view = recycler.getViewForPosition(position);
	        if (view != null) {
	            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
	            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
	                    getPaddingLeft() + getPaddingRight(), p.width);
	            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
	                    getPaddingTop() + getPaddingBottom(), p.height);
	            view.measure(childWidthSpec, childHeightSpec);
	            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
	            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
	            // Returns the measured view to the recycler so the following layout pass can reuse
	            // it.
	            recycler.recycleView(view);
	        }
	    }
	}
	
	/**
	 * Shows one round avatar per contact in the bottom bar; the image URL is
	 * HttpActions.QUERYHEADBYID with the contact's personId appended.
	 */
	class RvAdapter extends RecyclerView.Adapter<RvViewHolder> {
		Context context;
		List<Contact> contact;

		public RvAdapter(Context context,List<Contact> contact){
			this.context = context;
			this.contact = contact;
		}
		@Override
		public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())  
		                    .inflate(R.layout.choose_pop_view_item, parent, false);
			RvViewHolder holder = new RvViewHolder(view);
			return holder;
		}
		
		@Override
		public void onBindViewHolder(RvViewHolder holder, int position) {
			String personId =contact.get(position).getPersonId();
			ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+personId, holder.riv, displayOptions());
		}
		
		/**
		 * Uses the default user icon while loading, for an empty URI and on failure, and caches
		 * images in memory and on disk. A new options object is built for every bind.
		 */
		public DisplayImageOptions displayOptions() {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.resetViewBeforeLoading(true);
			builder.showImageOnLoading(R.drawable.ico_user_default); 
			builder.showImageForEmptyUri(R.drawable.ico_user_default);
			builder.showImageOnFail(R.drawable.ico_user_default);
			builder.bitmapConfig(Bitmap.Config.RGB_565);// 设置位图的颜色质量
			return builder.build();
		}
		
		@Override
		public int getItemCount() {
			return contact.size();
		}
		
		
	}
	
	
	
}
