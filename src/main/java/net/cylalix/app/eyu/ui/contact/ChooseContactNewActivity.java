/*
 * Lets the user pick contacts from class or staff lists and turns the picks into a group chat
 * request. Contacts are read first from a local cache and, when that is missing or older than
 * three hours, from a USER_CONTACTS post. Either path refills the shared mNewContact and
 * mSectionPos lists that the pinned list adapter and the index bar read. Row taps change mSetList
 * in place, and refresh derives mJoinList from it for the avatar strip. The OK button runs
 * JoinGroupTask; the result comes back as an EventBus Bundle, which writes a tip message and then
 * either returns the selection or opens the chat.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.entity.ContactClass;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.contact.adapter.PinnedChooseAdapter;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.widget.EmptyView;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.IndexBarView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

//选择同学 选择老师 选择自建群
public class ChooseContactNewActivity extends BaseActivity implements
		View.OnClickListener
{
	private static String TAG = ChooseContactNewActivity.class.getSimpleName();

	/**
	 * createChat refuses once mJoinList holds this many entries or more, and the tips placeholder
	 * counts as an entry.
	 */
	private static final int CHAT_MEMBER_LIMIT = 16;

	private TextView mTitleTextView;
	private TextView mCancelTextView;
	private ImageView mGoBackImg; // 返回
	private LinearLayout mPopView;
	private RecyclerView mRecycler;
	private RelativeLayout mSelectGroupLine;
	private RelativeLayout mSelectParentLine;
	private RelativeLayout mSelectTeacherLine;

	private TextView mDivider;

	private PinnedSectionListView mSectionlistview;
	private PinnedChooseAdapter mContactAdapter;
	private EmptyView mEmptyView;
	private IndexBarView mIndexbarView;
	private Button mOkBtn;

	private String mChatId;
	private String mChatName;
	private int isGroup = 0; // 0表示创建新组，1表示修改已有的组

	private int mCurrentSelectState = 0;// 0:选择自建群 1:选择家长页面 2:选择老师
										// 页面
	private final static int SELECT_DISPLAY_MAX_NUM = 5;

	/**
	 * These values also serve as defaults for the isGroup and state extras. refresh and
	 * JoinGroupTask compare mState with CHOOSE_TYPE_FOR_PARENT, so only state 1 updates the avatar
	 * strip and posts a group request.
	 */
	private final static int CHOOSE_TYPE_FOR_DEF = 0;
	private final static int CHOOSE_TYPE_FOR_PARENT = 1;
	private final static int CHOOSE_TYPE_FOR_TEACHER = 2;

	Message mMessage;
	private int mState = CHOOSE_TYPE_FOR_PARENT; // 1：创建群聊 2：转发消息
	private boolean isBack = true;// 点击确认键返回（true） 转发消息（false）
	/**
	 * Indexes into mNewContact that start a section. It is shared by reference with the adapter
	 * and the index bar, so it is only cleared and refilled, never reassigned.
	 */
	private List<Integer> mSectionPos = new ArrayList<Integer>();

	/**
	 * Flat rows shown by the pinned list. Like mSectionPos, it is cleared and refilled in place
	 * because the adapter keeps this same list object.
	 */
	private List<Contact> mNewContact = new ArrayList<Contact>();
	/**
	 * Current selection. The adapter gets this exact list in initUI, so after that point it is
	 * only changed with add and remove, never replaced.
	 */
	private List<Contact> mSetList = new ArrayList<Contact>();
	/**
	 * Contacts passed in through the contacts extra. They stay selected: a tap on a checked row
	 * that is in this list does nothing.
	 */
	private List<Contact> mDefaultList = new ArrayList<Contact>();
	/**
	 * Newly picked contacts, meaning mSetList minus mDefaultList, plus one tips placeholder when
	 * fewer than five are picked. It is rebuilt by refresh and set to null by clearJoinList.
	 */
	private List<Contact> mJoinList = new ArrayList<Contact>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_contact_new_view);
		// Registration must happen before any group request goes out, or the group result
		// delivered to onEventMainThread would be missed. onDestroy unregisters it.
		EventBus.getDefault().register(this);
		initUI();
		LoadDataByUserType();
	}

	private void initUI()
	{

		mChatId = getIntent().getStringExtra("chatId");
		mChatName = getIntent().getStringExtra("chatName");

		isBack = getIntent().getBooleanExtra("isBack", true);

		isGroup = getIntent().getIntExtra("isGroup", CHOOSE_TYPE_FOR_DEF);

		mState = getIntent().getIntExtra("state", CHOOSE_TYPE_FOR_PARENT);

		mMessage = (Message) getIntent().getSerializableExtra("message");

		ArrayList<Contact> cList = (ArrayList<Contact>) getIntent()
				.getSerializableExtra("contacts");

		// A null or empty extra leaves both lists as the empty ones made at declaration. The two
		// lists are built separately, so editing the selection never changes the locked defaults.
		if (cList != null && cList.size() > 0)
		{
			mDefaultList = new ArrayList<Contact>(cList);
			mSetList = new ArrayList<Contact>(cList);
		}

		mTitleTextView = (TextView) this.findViewById(R.id.title);
		mTitleTextView.setText(R.string.send_group_chat);
		mDivider = (TextView) findViewById(R.id.divider);
		mGoBackImg = (ImageView) this.findViewById(R.id.leftBtn);
		mGoBackImg.setOnClickListener(this);

		mSelectGroupLine = (RelativeLayout) this
				.findViewById(R.id.selectgroupline);
		mSelectGroupLine.setOnClickListener(this);

		mSelectParentLine = (RelativeLayout) this
				.findViewById(R.id.selectparentLine);
		mSelectParentLine.setOnClickListener(this);

		mSelectTeacherLine = (RelativeLayout) this
				.findViewById(R.id.selectteachertLine);
		mSelectTeacherLine.setOnClickListener(this);

		mSectionlistview = (PinnedSectionListView) this
				.findViewById(R.id.pinsectionlistview);
		mSectionlistview.setShadowVisible(false);
		mSectionlistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

				Contact contact = (Contact) parent.getAdapter().getItem(
						position);
				PinnedChooseAdapter.ViewHolder holder = (PinnedChooseAdapter.ViewHolder) view.getTag();
				// The checkbox state comes from the row's ViewHolder tag, which is set by the
				// adapter. It decides whether this tap selects or deselects.
				if (holder.cb.isChecked())// 点击之前是选中状态
				{
					// Deselection is allowed only for contacts that did not come in through the
					// extra, as matched by Contact's equals.
					if (mDefaultList.size() == 0
							|| !mDefaultList.contains(contact))
					{
						mSetList.remove(contact);
						holder.cb.setChecked(false);
					}
				}
				else
				// 点击之前是不选中的状态
				{
					// In state 2 a fourth pick is refused. With three contacts already selected,
					// size 3 > 2, so the toast shows and the checkbox stays off.
					if (mSetList.size() > 2 && mState == 2) {
						Toast.makeText(ChooseContactNewActivity.this,"一次转发至多3个对象",Toast.LENGTH_SHORT).show();
					} else {
						mSetList.add(contact);
						holder.cb.setChecked(true);
					}
				}
				// Runs after every tap, even a refused one, so the avatar strip and the OK count
				// always follow mSetList.
				refresh();
			}
		});

		mOkBtn = (Button) findViewById(R.id.okBtn);
		mOkBtn.setOnClickListener(this);

		mCancelTextView = (TextView) findViewById(R.id.cancel);
		mCancelTextView.setText(R.string.app_cancel);
		mCancelTextView.setOnClickListener(this);

		mEmptyView = (EmptyView) findViewById(R.id.empty_view);
		mEmptyView.setOnClickListener(this);

		// The adapter keeps references to mNewContact, mSectionPos and mSetList. Later code
		// changes those lists in place and calls notifyDataSetChanged.
		mContactAdapter = new PinnedChooseAdapter(this, mNewContact,
				mSectionPos, mSetList);
		mSectionlistview.setAdapter(mContactAdapter);

		mIndexbarView = (IndexBarView) findViewById(R.id.indexbar);

		mPopView = (LinearLayout) findViewById(R.id.popView);
		mRecycler = (RecyclerView) findViewById(R.id.recycler);

		// Used instead of a plain LinearLayoutManager so the horizontal avatar strip is sized by
		// its items rather than by its parent.
		WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(
				this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecycler.setLayoutManager(linearLayoutManager);
		mRecycler.setAdapter(new RvAdapter(this, mJoinList));
	}
	
	/**
	 * Parent users get the class list right away with the parent and teacher entry lines hidden.
	 * Other user types see the entry lines and load nothing until one is tapped.
	 */
	private void LoadDataByUserType(){
		String userType=EyuPreference.I().getUserType();
		if (userType.equals(UserType.PARENT.toString()))
		{
			showDialog();
			mSelectParentLine.setVisibility(View.GONE);
			mSelectTeacherLine.setVisibility(View.GONE);
			mDivider.setVisibility(View.GONE);
			new ContactClassTask().execute(new Void[0]);
		}else{
			mSelectParentLine.setVisibility(View.VISIBLE);
			mSelectTeacherLine.setVisibility(View.VISIBLE);
			mDivider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 班级联系人
	 */

	private void loadNetClassContact()
	{
		// Closes the progress dialog opened before the cache read, so nothing is shown while the
		// network request runs.
		dismissdialog();
		AjaxParams params = new AjaxParams();

		params.put("personId", EyuPreference.I().getPersonId());
		// The type value picks the list the server returns: "2" here for class contacts, "3" in
		// loadNetEducatorContacts for staff.
		params.put("type", "2");

		// userType is sent only when a user object is cached. Otherwise the request carries just
		// personId and type.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (user != null)
		{
			params.put("userType", user.getUsertype());
		}
		FinalHttp http = new FinalHttp();
		// 60000 ms, so a request can wait up to one minute before onFailure runs.
		http.configTimeout(60000);
		http.post(HttpActions.USER_CONTACTS, params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart()
					{
					}

					@Override
					public void onSuccess(String t)
					{
						Log.d(t);
						if (!TextUtils.isEmpty(t))
						{
							// A parse result of null or an empty body only stops the loading
							// animation. The list keeps whatever the cache filled in.
							ContactClass cp = ContactClass.parseJson(t);
							if (cp != null)
							{
								setupUIByClass(cp);
							}
							else
							{
								mEmptyView.stopAnimation();
							}
						}
						else
						{
							mEmptyView.stopAnimation();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg)
					{
						dismissdialog();
						if (mEmptyView != null
								&& mEmptyView.getVisibility() == View.VISIBLE)
						{
							mEmptyView.stopAnimation("加载失败，请稍后再试\n点击刷新");
						}
					}
				});
	}

	private void loadNetEducatorContacts()
	{

		dismissdialog();
		AjaxParams params = new AjaxParams();

		params.put("personId", EyuPreference.I().getPersonId());
		// The same request as loadNetClassContact with type "3". Here onSuccess ends with the
		// failure text whenever the empty view is still visible, which is the case when
		// setupUIByEducator found no rows or was not reached.
		params.put("type", "3");

		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (user != null)
		{
			params.put("userType", user.getUsertype());
		}
		FinalHttp http = new FinalHttp();
		http.configTimeout(60000);
		http.post(HttpActions.USER_CONTACTS, params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart()
					{
					}

					@Override
					public void onSuccess(String t)
					{

						Log.d(t);
						if (!TextUtils.isEmpty(t))
						{
							ContactEducator ce = ContactEducator.parseJson(t);

							if (ce != null)
							{
								setupUIByEducator(ce);

							}

						}
						if (mEmptyView != null
								&& mEmptyView.getVisibility() == View.VISIBLE)
						{
							mEmptyView.stopAnimation("加载失败，请稍后再试\n点击刷新");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg)
					{
						dismissdialog();
						if (mEmptyView != null
								&& mEmptyView.getVisibility() == View.VISIBLE)
						{
							mEmptyView.stopAnimation("加载失败，请稍后再试\n点击刷新");
						}
					}
				});
	}

	/**
	 * Rebuilds the flat list from a class result. The current user is taken out, parent users get
	 * a "教师" section with every teacher, and then parents are grouped by initial. Parents are not
	 * sorted here, so an initial that shows up in separate runs opens a section for each run.
	 */
	private void setupUIByClass(ContactClass cp)
	{

		dismissdialog();
		mNewContact.clear();
		mSectionPos.clear();

		List<Contact> teacher = cp.getmTeacherList();
		List<Contact> parent = cp.getmParentList();

		// Removal works only if Contact's equality matches on these fields, since only personId
		// and name are set on this probe.
		Contact me = new Contact();
		me.setPersonId(EyuPreference.I().getPersonId());
		me.setName(EyuPreference.I().getRealName());
		teacher.remove(me);
		parent.remove(me);

		// A blank Contact has a null initial, so the first parent never matches it and always
		// opens a new section.
		Contact pre = new Contact();
		
		String userType=EyuPreference.I().getUserType();
		if (userType.equals(UserType.PARENT.toString()))
		{
			pre.setZimu("#");
			pre.setName("教师");
			mNewContact.add(pre);
			mSectionPos.add(mNewContact.indexOf(pre));
			
			mNewContact.addAll(teacher);
			pre = new Contact();
		}

		// Trace with initials A, A, B: rows become p1, p1, p2, p3, p3 and sections 0 and 3. A
		// contact that opens a section is added twice, and the index of its first copy is the one
		// recorded.
		for (Contact p : parent)
		{
			if (pre != null && p.getZimu().equals(pre.getZimu()))
			{
				mNewContact.add(p);
				continue;
			}
			mNewContact.add(p);
			mSectionPos.add(mNewContact.indexOf(p));
			mNewContact.add(p);
			pre = p;
		}

		mContactAdapter.notifyDataSetChanged();
		if (mContactAdapter.getCount() > 0)
		{
			mEmptyView.setVisibility(View.GONE);
		}
		else
		{
			mEmptyView.setVisibility(View.VISIBLE);
		}

		mEmptyView.stopAnimation();
		mIndexbarView.setData(mSectionlistview, mNewContact, mSectionPos);
		mSectionlistview.setIndexbarView(mIndexbarView);

	}

	/**
	 * Rebuilds the flat list from a staff result. Principals go under a "校长" header, and teachers
	 * plus other staff are sorted and grouped by initial, using the same double-add rule as
	 * setupUIByClass.
	 */
	private void setupUIByEducator(ContactEducator ce)
	{

		dismissdialog();
		mNewContact.clear();
		mSectionPos.clear();

		List<Contact> principalList = ce.getmPrincipalList();
		List<Contact> teacherList = ce.getmTeacherList();
		List<Contact> ohterList = ce.getmOtherList();

		// Other staff are merged into the teacher list, so they are sorted and grouped together
		// with teachers.
		teacherList.addAll(ohterList);

		Contact me = new Contact();
		me.setPersonId(EyuPreference.I().getPersonId());
		me.setName(EyuPreference.I().getRealName());

		principalList.remove(me);
		teacherList.remove(me);

		// Grouping compares each entry only with the one before it, so it needs this sort to put
		// equal initials next to each other.
		Collections.sort(teacherList, ContactEducator.comparator);

		// With no principals, pre stays a blank Contact whose initial is null. The null check then
		// makes the first teacher open a section.
		Contact pre = new Contact();
		if (principalList != null && principalList.size() > 0)
		{
			pre.setZimu("#");
			pre.setName("校长");
			mNewContact.add(pre);

			mSectionPos.add(mNewContact.indexOf(pre));
			mNewContact.addAll(principalList);
			// Setting pre to null forces the first teacher to open a new section instead of being
			// compared with the principal header.
			pre = null;
		}
		for (Contact t : teacherList)
		{
			if (pre != null && pre.getZimu() != null
					&& pre.getZimu().equals(t.getZimu()))
			{
				mNewContact.add(t);
				continue;
			}
			mNewContact.add(t);
			mSectionPos.add(mNewContact.indexOf(t));
			mNewContact.add(t);
			pre = t;
		}

		mContactAdapter.notifyDataSetChanged();
		if (mContactAdapter.getCount() > 0)
		{
			mEmptyView.setVisibility(View.GONE);
		}
		else
		{
			mEmptyView.setVisibility(View.VISIBLE);
		}
		mEmptyView.stopAnimation();
		mIndexbarView.setData(mSectionlistview, mNewContact, mSectionPos);
		mSectionlistview.setIndexbarView(mIndexbarView);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key takes the same path as the on-screen back and cancel buttons, so from a
		// sub-list it returns to the entry lines instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * EventBus calls this on the main thread for every posted Bundle. Only the Group broadcast
	 * with action 2, the result of a group request, is handled.
	 */
	public void onEventMainThread(Bundle bundle)
	{
		if (bundle != null)
		{
			String broadcast = bundle.getString("broadcast");
			if (!TextUtils.isEmpty(broadcast))
			{
				if (broadcast.equals("net.cylalix.app.eyu.broadcast.Group"))
				{
					int action = bundle.getInt("action", -1);
					switch (action)
					{
					case 2:
						dismissdialog();
						String groupId = bundle.getString("groupId");
						String groupName = bundle.getString("groupName");
						bundle.getString("plus");
						int code = bundle.getInt("code", -1);
						// An empty groupId or a code of 0 counts as failure. The screen stays open
						// so the user can retry.
						if (TextUtils.isEmpty(groupId) || code == 0)
						{
							Toast.makeText(ChooseContactNewActivity.this,
									"创建组失败", Toast.LENGTH_SHORT).show();
							// Re-enables OK, which JoinGroupTask disabled, and removes the self
							// entry JoinGroupTask may have added, matched by display name, so a
							// retry starts from the user's own picks.
							mOkBtn.setClickable(true);
							disableRecyclerView();
							clearJoinList();
							removeMyself();
							return;
						}
						mChatId = groupId;
						mChatName = groupName;
						// The tip task reads mChatName and mJoinList, which is why they are
						// updated just before it starts.
						new MessageTipTask().execute(groupId);
						// isBack comes from the isBack extra. When true, the caller gets the
						// selection and the group id. When false, this screen is replaced by the
						// group chat.
						if (isBack)
						{
							// 把选择结果返回给调用方
							Intent data = new Intent();
							data.putExtra("data",
									new ArrayList<Contact>(mSetList));
							data.putExtra("chatName", groupName);
							data.putExtra("chatId", groupId);
							setResult(RESULT_OK, data);
							finish();
						}
						else
						{
							// 转发消息 跳转到住聊天页面
							Intent intent = new Intent(this,
									ChatActivity.class);
							intent.putExtra("chatId", mChatId);
							intent.putExtra("isOpen", false);
							intent.putExtra("chatName", mChatName);
							intent.putExtra("isGroup", 1);
							startActivity(intent);
							finish();
						}

						break;

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Recomputes mJoinList and the OK label from mSetList. It only does so in state 1, so in
	 * forward mode the strip and the label stay as they are.
	 */
	public void refresh()
	{
		onableRecyclerView();
		if(mState==CHOOSE_TYPE_FOR_PARENT){
			// A new list is made from mSetList so removing the defaults never touches the
			// selection the adapter shares.
			mJoinList = new ArrayList<Contact>(mSetList);
			mJoinList.removeAll(mDefaultList);
			int joinSize = mJoinList.size();
			if (joinSize > 0)
			{
				boolean isAddTips=false;
				// With fewer than five new picks a tips placeholder is added. With 2 picks the
				// list holds 3 entries, and the label subtracts the placeholder to show "确定(2)".
				if (joinSize < SELECT_DISPLAY_MAX_NUM)
				{
					isAddTips=true;
					addContactTips();
				}
				mPopView.setVisibility(View.VISIBLE);
				// A new adapter is set because mJoinList was just replaced by a new list object.
				// Scrolling to the last index keeps the newest entry in view.
				mRecycler.setAdapter(new RvAdapter(ChooseContactNewActivity.this,
						mJoinList));
				mRecycler.scrollToPosition(mJoinList.size() - 1);
				int actual=mJoinList.size();
				mOkBtn.setText("确定("+(isAddTips?(actual-1):actual)+")");
			}
			else
			{
				mPopView.setVisibility(View.GONE);
				mOkBtn.setText("确定");
			}
		}
	}

	/**
	 * Appends a single tips placeholder unless one is already present. refresh always hands it a
	 * freshly built list, so in practice one is added each time it is called.
	 */
	public void addContactTips()
	{
		boolean isAdd = true;
		int size = mJoinList.size();
		for (int i = 0; i < size; i++)
		{
			Contact contact = mJoinList.get(i);
			if (contact.isTips())
			{
				isAdd = false;
			}
		}
		if (isAdd)
		{
			Contact contact = new Contact();
			contact.setTips(true);
			mJoinList.add(contact);
		}
	}

	/**
	 * Checks run in order: device network, then the IM connection, then the join list size. The
	 * first failing check shows a toast and nothing is sent.
	 */
	private void createChat()
	{

		if (!NetWorkUtil.isAvailable(this))
		{
			Toast.makeText(this, R.string.network_offline, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		else if (!IMConnectorManager.getInstance().isConnected())
		{
			Toast.makeText(this, R.string.network_nogood, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// A null join list, left by clearJoinList after a failed or finished request, also blocks
		// sending until a tap runs refresh again.
		if (mJoinList == null || mJoinList.size() >= CHAT_MEMBER_LIMIT)
		{
			Toast.makeText(this, "每次邀请成员不超过15人", Toast.LENGTH_SHORT).show();
			return;
		}
		// The whole selection is passed, defaults included. JoinGroupTask still reads mSetList and
		// mJoinList directly rather than its parameter.
		new JoinGroupTask().execute(mSetList);
	}

	@Override
	protected void onDestroy()
	{

		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v)
	{
		// The group line opens another screen and leaves this one in state 0. The parent and
		// teacher lines switch this screen into a sub-list and load its contacts.
		if (v.getId() == R.id.selectgroupline)
		{
			mCurrentSelectState = 0;
			// 跳转到选择群的页面
			Intent intent = new Intent(ChooseContactNewActivity.this,
					ChooseGroupActivity.class);
			startActivity(intent);
		}
		else if (v.getId() == R.id.selectparentLine)
		{
			mCurrentSelectState = 1;
			// 跳转到选择家长的页面
			showDialog();
			setBarText();
			setLineGone();
			new ContactClassTask().execute(new Void[0]);
		}
		else if (v.getId() == R.id.selectteachertLine)
		{
			mCurrentSelectState = 2;
			showDialog();
			setBarText();
			setLineGone();
			new ContactEducatorTask().execute(new Void[0]);
		}
		else if (v.getId() == R.id.okBtn)
		{
			createChat();
		}
		else if (v.getId() == R.id.leftBtn || v.getId() == R.id.cancel)
		{
			goBack();
		}
		else if(v.getId()==R.id.empty_view){
			// A tap on the empty view retries the load for the current sub-list. State 0 falls
			// back to class contacts, the list parent users start with.
			if (mCurrentSelectState == 1)
			{
				new ContactClassTask().execute(new Void[0]);
			}
			else if (mCurrentSelectState == 2)
			{
				new ContactEducatorTask().execute(new Void[0]);
			}else{
				new ContactClassTask().execute(new Void[0]);
			}
		}
	}

	/**
	 * Switches from the three entry lines to the contact list and index bar. setLineVisible does
	 * the reverse, and goBack uses it.
	 */
	private void setLineGone()
	{
		if (mSelectGroupLine != null)
		{
			mSelectGroupLine.setVisibility(View.GONE);
		}
		if (mSelectParentLine != null)
		{
			mSelectParentLine.setVisibility(View.GONE);
		}
		if (mSelectTeacherLine != null)
		{
			mSelectTeacherLine.setVisibility(View.GONE);
		}

		if (mDivider != null)
		{
			mDivider.setVisibility(View.GONE);
		}

		if (mSectionlistview != null)
		{
			mSectionlistview.setVisibility(View.VISIBLE);
		}
		if (mIndexbarView != null)
		{
			mIndexbarView.setVisibility(View.VISIBLE);
		}
	}

	private void setLineVisible()
	{
		if (mSelectGroupLine != null)
		{
			mSelectGroupLine.setVisibility(View.VISIBLE);
		}
		if (mSelectParentLine != null)
		{
			mSelectParentLine.setVisibility(View.VISIBLE);
		}
		if (mSelectTeacherLine != null)
		{
			mSelectTeacherLine.setVisibility(View.VISIBLE);
		}

		if (mDivider != null)
		{
			mDivider.setVisibility(View.VISIBLE);
		}

		if (mSectionlistview != null)
		{
			mSectionlistview.setVisibility(View.GONE);
		}
		if (mIndexbarView != null)
		{
			mIndexbarView.setVisibility(View.GONE);
		}
	}

	/**
	 * The title and the cancel label follow mCurrentSelectState. Sub-lists show a back label
	 * because goBack then returns to the entry lines instead of finishing.
	 */
	private void setBarText()
	{
		if (mCurrentSelectState == 0)
		{
			if (mTitleTextView != null)
			{
				mTitleTextView.setText(R.string.send_group_chat);
			}
			if (mCancelTextView != null)
			{
				mCancelTextView.setText(R.string.app_cancel);
			}
		}
		else if (mCurrentSelectState == 1)
		{
			if (mTitleTextView != null)
			{
				mTitleTextView.setText(R.string.select_parent);
			}
			if (mCancelTextView != null)
			{
				mCancelTextView.setText(R.string.goback);
			}
		}
		else if (mCurrentSelectState == 2)
		{
			if (mTitleTextView != null)
			{
				mTitleTextView.setText(R.string.select_teacher);
			}
			if (mCancelTextView != null)
			{
				mCancelTextView.setText(R.string.goback);
			}
		}
	}

	/**
	 * State 0 closes the screen. States 1 and 2 only return to the entry lines, and the current
	 * list contents and selection are kept.
	 */
	private void goBack()
	{
		if (mCurrentSelectState == 0)
		{
			finish();
		}
		else if (mCurrentSelectState == 1 || mCurrentSelectState == 2)
		{
			mCurrentSelectState = 0;
			setBarText();
			setLineVisible();
		}
	}

	/**
	 * A non-empty list is set to null. An empty one is left as it is, so callers must handle both
	 * null and empty.
	 */
	private void clearJoinList()
	{
		if (mJoinList != null && mJoinList.size() > 0)
		{
			mJoinList.clear();
			mJoinList = null;
		}
	}

	/**
	 * Matches on display name, not personId, and removes only the first match.
	 */
	private void removeMyself()
	{
		if (mSetList != null && mSetList.size() > 0)
		{
			for (int i = 0; i < mSetList.size(); i++)
			{
				Contact contact = mSetList.get(i);
				if (contact.getName().equals(EyuPreference.I().getRealName()))
				{
					mSetList.remove(contact);
					return;
				}
			}
		}
	}

	/**
	 * Reads cached class contacts off the main thread, shows them if present, and then fetches
	 * from the network as well when the cache is missing or stale.
	 */
	private class ContactClassTask extends
			AsyncTask<Void, Integer, ContactClass>
	{
		@Override
		protected ContactClass doInBackground(Void... params)
		{

			ContactClass contact = (ContactClass) EyuApplication.I
					.readObject(ContactClass.key);
			return contact;
		}

		@Override
		protected void onPostExecute(ContactClass result)
		{
			if (result != null)
			{
				setupUIByClass(result);
			}
			// 3 × 3600 × 1000 = 10,800,000 ms, which is three hours of cache life.
			long cacheEffectTime = 3 * 3600 * 1000;
			// When the cache is stale but present, the cached list is shown first and then
			// replaced by setupUIByClass when the network reply arrives.
			if (result == null
					|| !EyuApplication.I.isExistDataCache(ContactClass.key,
							cacheEffectTime))
			{
				loadNetClassContact();
			}
		}
	}

	/**
	 * Same cache-then-network flow as ContactClassTask, but for staff contacts.
	 */
	private class ContactEducatorTask extends
			AsyncTask<Void, Integer, ContactEducator>
	{
		@Override
		protected ContactEducator doInBackground(Void... params)
		{

			ContactEducator contact = (ContactEducator) EyuApplication.I
					.readObject(ContactEducator.key);
			return contact;
		}

		@Override
		protected void onPostExecute(ContactEducator result)
		{
			if (result != null)
			{
				setupUIByEducator(result);
			}
			long cacheEffectTime = 3 * 3600 * 1000;
			if (result == null
					|| !EyuApplication.I.isExistDataCache(ContactEducator.key,
							cacheEffectTime))
			{
				loadNetEducatorContacts();
			}
		}
	}

	/**
	 * Disables OK while a request is built, then posts it through MsgGroupTask. The server's
	 * answer comes back later through onEventMainThread, not through this task.
	 */
	public class JoinGroupTask extends
			AsyncTask<List<Contact>, Integer, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			showDialog();
			mOkBtn.setClickable(false);
		}

		@Override
		protected Boolean doInBackground(List<Contact>... params)
		{
			Boolean b = false;
			// When mState is not CHOOSE_TYPE_FOR_PARENT, b stays false and onPostExecute shows the
			// "no members" toast.
			if (params == null || params.length == 0)
			{
				return false;
			}

			// 添加群的时候无论选择的数量是多少用选择人的名字
			if (mState == CHOOSE_TYPE_FOR_PARENT)
			{
				// 判断当前自己是否已添加到组内
				Contact me = new Contact();
				// The self contact has all four identity fields set, so the contains check below
				// depends on how Contact defines equality.
				me.setAccount(EyuPreference.I().getAccount());
				me.setPersonId(EyuPreference.I().getPersonId());
				me.setName(EyuPreference.I().getRealName());
				me.setUserType(EyuPreference.I().getUserType());

				// Only a new group gets the current user in its member list. For an existing group
				// only the added contacts are sent, as the plus list.
				if (isGroup == 0) // 0表示创建新组，1表示修改已有的组
				{
					if (!mSetList.contains(me))
					{
						mSetList.add(me);
					}
				}

				MsgGroupTask msgGroup = new MsgGroupTask(
						ChooseContactNewActivity.this, 2);
				msgGroup.setGroupId(mChatId);
				if (isGroup == 0)
				{
					// Builds the group name from the names of the new picks, skipping the
					// placeholder. With picks A and B followed by the placeholder, the result is
					// "A,B," before the trim below.
					mChatName = "";
					for (int i = 0; i < mJoinList.size(); i++)
					{
						Contact c = mJoinList.get(i);
						if (!c.isTips())
						{
							mChatName += c.getName();
							if (i < mJoinList.size() - 1)
							{
								mChatName += ",";
							}
						}
					}
				}
				else
				{
					msgGroup.setPlusList(mJoinList);
				}
				// A new group with [A, B, tips] builds "A,B," because the comma is written before
				// the skipped tips entry; this step drops that trailing comma only.
				int index = mChatName.lastIndexOf(",");
				if (index > 0 && index == mChatName.length() - 1)
				{
					mChatName = mChatName.substring(0, index);
				}
				msgGroup.setGroupname(mChatName);
				// The member list is the whole selection, including defaults and, for new groups,
				// the current user.
				msgGroup.setMemberList(mSetList);
				msgGroup.postMsg();
				b = true;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{

			dismissdialog();
			if (result == null || !result)
			{
				Toast.makeText(ChooseContactNewActivity.this, "您还没有添加成员",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * After a group is created, writes a local "你邀请了…加入讨论组" system message, type 254, into the
	 * message table and updates the group's history row.
	 */
	private class MessageTipTask extends AsyncTask<String, Integer, Boolean>
	{

		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean b = false;
			if (params == null || params.length == 0)
			{
				return null;
			}

			String groupId = params[0];

			long cmsgId = MessageIdHelper.getMe().getLongId();
			Message message = new Message();
			message.setMsgId("" + cmsgId);
			message.setType(254);
			message.setToId(groupId);
			message.setToName(mChatName);

			message.setFromId(EyuPreference.I().getPersonId());
			message.setFromName(EyuPreference.I().getRealName());
			message.setUserType(EyuPreference.I().getUserType());

			message.setIsGroup(1);
			message.setIsOpen(false);

			// The list of invited names leaves out the placeholder and the current user, matched
			// by personId. Each name ends with a comma, and the substring below drops the last
			// one.
			if (mJoinList != null && mJoinList.size() > 0)
			{
				String name = "";
				for (int i = 0; i < mJoinList.size(); i++)
				{
					Contact c = mJoinList.get(i);
					if (!c.isTips())
					{
						if (!c.getPersonId().equals(
								EyuPreference.I().getPersonId()))
						{
							name += c.getName();
							name += ",";
						}

					}
				}
				String content = "你邀请了" + name.substring(0, name.length() - 1)
						+ "加入讨论组";
				message.setContent(content);
				message.setFromOrTo(Constant.MsgWay.SEND);
				// Relative_time is subtracted from the device clock to get the stored time. With
				// no stored value the offset is 0 and local time is used.
				long relative_time = EyuPreference.I().getLong("Relative_time",
						0);
				message.setCreateTime(System.currentTimeMillis()
						- relative_time);

				message.setState(1);
				message.setReadTime(System.currentTimeMillis() - relative_time);

				message.setLatitude(0);
				message.setLongitude(0);
				message.setMetaData(0);
				/* 把消息插入到数据库 */
				DaoSession daoSession = EyuApplication.I.getDaoSession();

				MessageDao messageDao = daoSession.getMessageDao();
				messageDao.insertInTx(message);

				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<Message> qb = historyDao.queryBuilder();
				Message history = message.clone();
				qb.where(HistoryDao.Properties.ToId.eq(groupId));

				List<Message> hList = qb.list();
				// The history table keeps one row per group. When a row for this ToId exists, the
				// new message takes that row's id so insertOrReplace overwrites it instead of
				// adding a second row.
				if (hList == null || hList.size() == 0)
				{
					historyDao.insertOrReplaceInTx(history);
				}
				else
				{
					if (hList != null && hList.size() > 0)
					{
						Message m = hList.get(0);
						history.setId(m.getId());
						historyDao.insertOrReplaceInTx(history);
					}
				}
				// This event tells the history list to reload. clearJoinList then sets the join
				// list to null, which blocks another send until the selection changes.
				Bundle hisBundle = new Bundle();
				hisBundle.putString("operate", "update");
				hisBundle.putString("table", "history");
				EventBus.getDefault().post(hisBundle);
				clearJoinList();
			}
			b = true;
			return b;
		}
	}

	/**
	 * Shows the newly picked contacts as avatars. The tips placeholder gets its own image view,
	 * and every other entry loads the head image for its personId.
	 */
	class RvAdapter extends RecyclerView.Adapter<RvViewHolder>
	{
		Context context;
		List<Contact> contact;

		public RvAdapter(Context context, List<Contact> contact)
		{
			this.context = context;
			this.contact = contact;
		}

		@Override
		public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.choose_pop_view_item, parent, false);
			RvViewHolder holder = new RvViewHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(RvViewHolder holder, int position)
		{
			String personId = contact.get(position).getPersonId();
			boolean isTips = contact.get(position).isTips();
			if (isTips)
			{
				holder.riv_tips.setVisibility(View.VISIBLE);
				holder.riv.setVisibility(View.GONE);
			}
			else
			{
				holder.riv_tips.setVisibility(View.GONE);
				holder.riv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						HttpActions.QUERYHEADBYID + personId, holder.riv,
						displayOptions());
			}
		}

		/**
		 * A new options object is built for each bound row. The default user icon covers loading,
		 * an empty address and a failed load.
		 */
		public DisplayImageOptions displayOptions()
		{
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.resetViewBeforeLoading(true);
			builder.showImageOnLoading(R.drawable.ico_user_default);
			builder.showImageForEmptyUri(R.drawable.ico_user_default);
			builder.showImageOnFail(R.drawable.ico_user_default);
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			DisplayImageOptions options = builder.build();
			return options;
		}

		@Override
		public int getItemCount()
		{
			return contact.size();
		}
	}

	class RvViewHolder extends RecyclerView.ViewHolder
	{
		public RoundedImageView riv;
		public RoundedImageView riv_tips;

		public RvViewHolder(View itemView)
		{
			super(itemView);
			riv = (RoundedImageView) itemView.findViewById(R.id.riv);
			riv_tips = (RoundedImageView) itemView.findViewById(R.id.riv_tip);
		}
	}

	/**
	 * A horizontal or vertical manager that sizes the RecyclerView to the sum of its items along
	 * the scroll axis and to the first item across it.
	 */
	public static class WrappingLayoutManager extends LinearLayoutManager
	{

		/**
		 * Scratch pair that measureScrapChild fills with one item's size including margins: width
		 * in slot 0 and height in slot 1.
		 */
		private int[] mMeasuredDimension = new int[2];

		public WrappingLayoutManager(Context context)
		{
			super(context);
		}

		// RecyclerView 23.2+ measures by itself unless this is false; then it sets the item count before onMeasure
		@Override
		public boolean isAutoMeasureEnabled()
		{
			return false;
		}

		/**
		 * Example: three horizontal avatars, each 40px wide with 5px left and right margins, give
		 * a width of 150. The height comes from the first item.
		 */
		@Override
		public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
				int heightSpec)
		{

			final int widthMode = View.MeasureSpec.getMode(widthSpec);
			final int heightMode = View.MeasureSpec.getMode(heightSpec);
			final int widthSize = View.MeasureSpec.getSize(widthSpec);
			final int heightSize = View.MeasureSpec.getSize(heightSpec);

			int width = 0;
			int height = 0;

			for (int i = 0; i < getItemCount(); i++)
			{
				// In UNSPECIFIED mode the size argument does not matter. A WRAP_CONTENT child
				// measures at its preferred size, and a fixed layout size still wins.
				measureScrapChild(recycler, i,
						View.MeasureSpec.makeMeasureSpec(i,
								View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(i,
								View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);

				if (getOrientation() == HORIZONTAL)
				{
					width = width + mMeasuredDimension[0];
					if (i == 0)
					{
						height = mMeasuredDimension[1];
					}
				}
				else
				{
					height = height + mMeasuredDimension[1];
					if (i == 0)
					{
						width = mMeasuredDimension[0];
					}
				}
			}
			// The cases fall through. EXACTLY uses the parent's size, while AT_MOST and
			// UNSPECIFIED keep the summed size without clamping.
			switch (widthMode)
			{
			case View.MeasureSpec.EXACTLY:
				width = widthSize;

			case View.MeasureSpec.AT_MOST:
			case View.MeasureSpec.UNSPECIFIED:
			}

			switch (heightMode)
			{
			case View.MeasureSpec.EXACTLY:
				height = heightSize;

			case View.MeasureSpec.AT_MOST:
			case View.MeasureSpec.UNSPECIFIED:
			}

			setMeasuredDimension(width, height);
		}

		/**
		 * Gets a view for the position from the recycler, measures it with the padding-adjusted
		 * specs, and writes its size plus margins into measuredDimension.
		 */
		private void measureScrapChild(RecyclerView.Recycler recycler, int position,
				int widthSpec, int heightSpec, int[] measuredDimension)
		{
			View view = recycler.getViewForPosition(position);
			if (view != null)
			{
				RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view
						.getLayoutParams();
				int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
						getPaddingLeft() + getPaddingRight(), p.width);
				int childHeightSpec = ViewGroup.getChildMeasureSpec(
						heightSpec, getPaddingTop() + getPaddingBottom(),
						p.height);
				view.measure(childWidthSpec, childHeightSpec);
				measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin
						+ p.rightMargin;
				measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin
						+ p.topMargin;
				// The measured view goes back to the recycler so the later layout pass can reuse
				// it instead of inflating a new one.
				recycler.recycleView(view);
			}
		}
	}

	/**
	 * A listener that returns true consumes every touch, so the avatar strip cannot be scrolled.
	 * It is installed only while the strip is visible.
	 */
	private void disableRecyclerView()
	{
		if (mRecycler != null && mRecycler.getVisibility() == View.VISIBLE)
		{
			mRecycler.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					return true;
				}
			});
		}
	}

	/**
	 * Replaces the blocking listener with one that returns false, so touches reach the strip
	 * again. It is called from refresh on every row tap.
	 */
	private void onableRecyclerView()
	{
		if (mRecycler != null && mRecycler.getVisibility() == View.VISIBLE)
		{
			mRecycler.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					return false;
				}
			});
		}
	}
	
}
