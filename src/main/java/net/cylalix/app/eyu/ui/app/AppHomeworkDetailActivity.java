/*
 * Shows one homework notice. It first draws a detail object cached per user and notice, then
 * fetches a fresh copy over the web and redraws the screen from it. The detail becomes subject,
 * time, content, sender or recipient list, and a row of voice and picture attachments. Each voice
 * item is cached as a local file named from its URL, downloaded on first tap, and played through a
 * shared SpeechManager whose start and stop callbacks drive the tapped item's animation through a
 * Handler. The confirm path and the back path both return an AppNotice carrying read and
 * completion flags as the activity result.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.AppNotice;
import net.cylalix.app.eyu.entity.AppNoticeAttach;
import net.cylalix.app.eyu.entity.AppNoticeData;
import net.cylalix.app.eyu.entity.AppNoticeDetail;
import net.cylalix.app.eyu.entity.AppNoticeObjects;
import net.cylalix.app.eyu.entity.AppNoticeObjectsList;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.entity.HomeWorkItem;
import net.cylalix.app.eyu.entity.HomeWorkMsg;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.entity.WorkMessageItem;
import net.cylalix.app.eyu.entity.WorkResVo;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppNoticeConfirmManager;
import net.cylalix.app.eyu.manager.AppNoticeDetailManager;
import net.cylalix.app.eyu.manager.HomeWorkDetailManager;
import net.cylalix.app.eyu.manager.HomeWorkTDetailManager;
import net.cylalix.app.eyu.manager.VerifyParentStateManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.LocalFileControl;

/**
 * State here is shared across callbacks: organizes feeds the members text and member list,
 * audioplayerState and animImage track the playing voice item, and isconfirm and iscomplete are
 * copied from the loaded detail into the returned AppNotice.
 */
public class AppHomeworkDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title;
	private ImageButton leftBtn;
	private HomeWorkItem homeWorkItem;
	private TextView tv_sub,tv_attach,tv_members,tv_parent_confirm, tv_time, tv_content,tv_people;
	
	private LinearLayout layout_send_people,layout_send_classs,layout_members,layout_parent_confirm,extraVoiceLayout,extraPicLayout,layou_confirm;
	private Button submitbtn;
	
	
	private Context mContext;
	private JyUser jyUser;
	private ArrayList<Organize> organizes;
	public static final int PLAYER_STATE_PLAY=1;
	public static final int PLAYER_STATE_STOP=2;
	public static final int MIC_STATE_PRESSED=1;
	public static final int MIC_STATE_DISABLED=2;
	private static int microphoneState=2;
	/**
	 * Holds PLAYER_STATE_PLAY or PLAYER_STATE_STOP; it starts stopped and is forced back to
	 * stopped whenever the speech engine reports no running track.
	 */
	private int audioplayerState=2;
	/**
	 * Screen width in pixels, read once in onCreate and used to size voice bars and picture
	 * thumbnails.
	 */
	private int width;
	private int height;
	private String id;
	private String parent_state;
	private AppNoticeDetail appNoticeDetail;
	private AppNotice appNotice;
	/**
	 * Icon of the voice item most recently built or tapped; voiceHandler animates whatever view
	 * this holds, and taps compare it with the tapped item's icon to tell the same item from
	 * another.
	 */
	private ImageView animImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The signed-in user comes from application storage and may be null, which the try block
		// below absorbs by leaving userType empty.
		jyUser =(JyUser) EyuApplication.I.readObject("eyu.user");

		mContext = this;
		WindowManager manager = getWindowManager();
		width = manager.getDefaultDisplay().getWidth();
		height = manager.getDefaultDisplay().getHeight();
		id=getIntent().getStringExtra("id");
		parent_state=getIntent().getStringExtra("parent_state");
		String userType = "";
		try {
			userType = jyUser.getUsertype();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only user type "1" gets the first layout; any other value, including the empty fallback,
		// gets the second, and initView looks up the same ids in either one.
		if ("1".equals(userType)) {
			setContentView(R.layout.app_homework_detail);
		}else {
			setContentView(R.layout.app_homework_detail2);
		}
		initTitle();
		initView();
		// The web load starts before the cached copy is drawn; its success handler clears the
		// attachment rows before redrawing, so the two renderings don't stack attachments.
		loadNewWork();
		// Registering the listener lets playback start and stop reach voiceHandler, which runs the
		// icon animation.
		speech.setPlayListener(autoPlayListener);
		// show the cached detail while the fresh one loads
		AppNoticeDetail mAppNoticeDetail = jyUser == null ? null : (AppNoticeDetail) EyuApplication.I.readObject(jyUser.getPersonid() + ".type2." + id, null);
		if (mAppNoticeDetail!=null) {
			setupWork(mAppNoticeDetail);
		}
		
	}

	private void initTitle() {
		
		title = (TextView) findViewById(R.id.title);
		title.setText("作业通知");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		// The back arrow goes through finishActivity, the same path as the system back key, so
		// both return the same result.
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
	}

	private void initView() {
		tv_sub = (TextView) findViewById(R.id.tv_sub);
		tv_attach = (TextView) findViewById(R.id.tv_attach);
		tv_members = (TextView) findViewById(R.id.tv_members);
		tv_parent_confirm = (TextView) findViewById(R.id.tv_parent_comfirm);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_people = (TextView) findViewById(R.id.tv_people);
		layout_send_people = (LinearLayout) findViewById(R.id.layout_send_people);
		layout_send_classs = (LinearLayout) findViewById(R.id.layout_send_class);
		layout_members = (LinearLayout) findViewById(R.id.layout_members);
		layout_parent_confirm = (LinearLayout) findViewById(R.id.layout_parent_confirm);
		
		extraVoiceLayout= (LinearLayout) findViewById(R.id.layout_voice_extra);
		extraPicLayout= (LinearLayout) findViewById(R.id.layout_pic_extra);
		layou_confirm = (LinearLayout) findViewById(R.id.layout_confirm);
		submitbtn = (Button) findViewById(R.id.submit);
		layout_members.setOnClickListener(this);
		layout_parent_confirm.setOnClickListener(this);
		submitbtn.setOnClickListener(this);
		// Long-pressing the content copies it to the clipboard; empty text is not copied, and
		// returning true consumes the press either way.
		tv_content.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				String content = tv_content.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					cmb.setText(content);
					Toast.makeText(getBaseContext(), "已复制!", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
	}

	/**
	 * Loads the detail through the homework managers, picking the manager by user type; types
	 * other than "1" and "2" load nothing. getTree must run before setupView because setupView
	 * builds the members text from organizes.
	 */
	private void loadHomeworkDetail() {
		String userType = jyUser.getUsertype();
		if ("1".equals(userType)) {
			HomeWorkTDetailManager manager = new HomeWorkTDetailManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<HomeWorkMsg>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String error) {
					if (!TextUtils.isEmpty(error)) {
						Toast.makeText(getBaseContext(), error,
								Toast.LENGTH_SHORT).show();
						dismissdialog();
					}
				}

				@Override
				public void OnEnd(HomeWorkMsg result) {
					dismissdialog();
					if (result != null) {
						// For type "1" the parent_state extra is stamped onto the result so the
						// confirm-bar check in setupView can read it back.
						result.setParentState(parent_state);
						String treeStr = result.getTreeStr();
						getTree(treeStr);
						setupView(result);
						setExtraResItems(result.getResList());
					}
				}
			});
			manager.homeWorkDetail(id);
		} else if ("2".equals(userType)) {
			HomeWorkDetailManager manager = new HomeWorkDetailManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<HomeWorkMsg>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String error) {
					if (!TextUtils.isEmpty(error)) {
						dismissdialog();
						Toast.makeText(getBaseContext(), error,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void OnEnd(HomeWorkMsg result) {
					dismissdialog();
					if (result != null) {
						String treeStr = result.getTreeStr();
						getTree(treeStr);
						setupView(result);
						setExtraResItems(result.getResList());
					}
				}
			});
			manager.homeWorkDetail(id);
		}
	}


	/**
	 * Fetches the current detail for id; only a result whose code is "000000" is kept in
	 * appNoticeDetail and drawn. OnError hides the dialog only when an error text is given.
	 */
	private void loadNewWork(){
		AppNoticeDetailManager manager = new AppNoticeDetailManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppNoticeDetail>() {
			@Override
			public void OnStart() {
				showDialog();
			}
			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(getBaseContext(), error,
							Toast.LENGTH_SHORT).show();
					dismissdialog();
				}
			}
			@Override
			public void OnEnd(AppNoticeDetail result) {
				if(result!=null){
					Log.i("sss", result.toString());
				}
				dismissdialog();
				if(result!=null && "000000".equals(result.getCode())){
					appNoticeDetail=result;
					// Both rows are emptied first because setupWork only appends views and the
					// cached copy may already have filled them.
					extraPicLayout.removeAllViews();
					extraVoiceLayout.removeAllViews();
					setupWork(result);
				}
			}
		});
		manager.loadAppNoticeDetail(id);
	}

	

	/**
	 * Renders an AppNoticeDetail and saves it under personid + ".type2." + id, the key onCreate
	 * reads, so the next visit can show it at once. Nothing happens when the data part is null.
	 */
	private void setupWork(AppNoticeDetail result) {
		final AppNoticeData appNoticeData = result.getData();
		if(appNoticeData!=null){
		EyuApplication.I.saveObject(result,jyUser.getPersonid() + ".type2." + id);
		tv_sub.setText(appNoticeData.getSubject());
   		// createdate is in seconds; multiplying by 1000 gives the milliseconds DateUtil takes,
   		// e.g. 1500 becomes 1500000.
   		tv_time.setText(DateUtil.getDateStr(this,appNoticeData.getCreatedate()*1000l));
		String content = appNoticeData.getContent();
		if (!TextUtils.isEmpty(content)) {
			tv_content.setText(content);
		}
		
		// Type "1" sees the class list and the parent-confirm count; others see the sender
		// instead.
		if (jyUser.getUsertype().equals("1")) {
			
			layout_send_people.setVisibility(View.GONE);
			layout_send_classs.setVisibility(View.VISIBLE);
			layout_parent_confirm.setVisibility(View.VISIBLE);
		} else {
			layout_send_people.setVisibility(View.VISIBLE);
			layout_send_classs.setVisibility(View.GONE);
			layout_parent_confirm.setVisibility(View.GONE);
		}
		// Shown as confirmed over sent, e.g. 12 of 30 reads "12/30".
		tv_parent_confirm.setText(appNoticeData.getConfirmnum()+"/"+appNoticeData.getSendnum());
		// Users of type "1" never get the confirm bar.
		if ("1".equals(jyUser.getUsertype())) {
			layou_confirm.setVisibility(View.GONE);
		}else if("1".equals(appNoticeData.getConfirmnum())){
			layou_confirm.setVisibility(View.GONE);
		}else{
			layou_confirm.setVisibility(View.VISIBLE);
		}
		// Kept so confirm and finishActivity can copy them into the returned AppNotice.
		isconfirm = appNoticeData.getConfirmnum();
		iscomplete = appNoticeData.getIscomplete();
		Log.i("test", ""+isconfirm+"***"+iscomplete);
		// An already-completed notice gets a greyed, disabled button labelled as confirmed.
		if (1 == iscomplete) {
			submitbtn.setBackgroundResource(R.drawable.unfcous_btn);
			submitbtn.setText("已确认");
			submitbtn.setEnabled(false);
		}
		List<AppNoticeAttach> appNoticeAttachs = appNoticeData.getAttach();
		if(appNoticeAttachs!=null){
			List<WorkResVo> workResVos = new ArrayList<WorkResVo>();
			// Each attachment becomes one WorkResVo: "pcm" (exact case) carries a sound URL and
			// length, png, jpg or gif in any case carry thumbnail and full URLs, and any other
			// type is still added with neither, so it counts in the total and is drawn as a
			// picture.
			for (AppNoticeAttach appNoticeAttach : appNoticeAttachs) {
				String type = appNoticeAttach.getType();
				WorkResVo workResVo = new WorkResVo();
				if("pcm".equals(type)){
					workResVo.setSoundFileUrl(appNoticeAttach.getUrl());
					workResVo.setSoundLength(appNoticeAttach.getLength());
				}else if("png".equalsIgnoreCase(type)||"jpg".equalsIgnoreCase(type)||"gif".equalsIgnoreCase(type)){
					workResVo.setSmallLogoUrl(appNoticeAttach.getThumbUrl());
					workResVo.setLargeLogoUrl(appNoticeAttach.getUrl());
				}
				workResVos.add(workResVo);
			}
			setExtraResItems(workResVos);
		}
		
		tv_people.setText(appNoticeData.getPublishername());
		List<AppNoticeObjectsList> appNoticeObjectsLists = appNoticeData.getObjects();
		if(appNoticeObjectsLists!=null){
			ArrayList<Organize> organizes = new ArrayList<Organize>();
			// Each class becomes an Organize whose members come from its objects, the object id
			// serving as both account and personid; the finished list replaces this.organizes.
			for (AppNoticeObjectsList appNoticeObjectsList : appNoticeObjectsLists) {
				Organize organize = new Organize();
				organize.setOrganizeId(appNoticeObjectsList.getClassid());
				organize.setOrganizeName(appNoticeObjectsList.getClassname());
				List<AppNoticeObjects> apList = appNoticeObjectsList.getObject();
				List<OrganizeMember> organizeMembers = new ArrayList<OrganizeMember>();
				for (AppNoticeObjects appNoticeObjects : apList) {
					OrganizeMember organizeMember = new OrganizeMember();
					organizeMember.setAccount(appNoticeObjects.getId());
					organizeMember.setName(appNoticeObjects.getName());
					organizeMember.setName(appNoticeObjects.getName());
					organizeMember.setPersonid(appNoticeObjects.getId());
					organizeMembers.add(organizeMember);
				}
				organize.setList(organizeMembers);
				organizes.add(organize);
			}
			this.organizes = organizes;
		}
		// Builds the comma list of recipients. An empty organize number, or a number equal to the
		// member count, adds the class name; otherwise each member name is listed. Example: A with
		// no number, B "3" with 3 members, C "5" with members Li and Wang gives "A,B,Li,Wang" once
		// the last comma is cut. A non-numeric number makes parseInt throw.
		if (organizes!=null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < organizes.size(); i++) {
				Organize organize = organizes.get(i);
				String num = organize.getOrganizeNumber();
				if (TextUtils.isEmpty(num)) {
					sb.append(organize.getOrganizeName());
					sb.append(",");
				}else {
					int count = Integer.parseInt(num);
					List<OrganizeMember> organizeMembers = organize.getList();
					if (count == organizeMembers.size()) {
						sb.append(organize.getOrganizeName());
						sb.append(",");
					}else {
						for (int j = 0; j < organizeMembers.size(); j++) {
							sb.append(organizeMembers.get(j).getName());
							sb.append(",");
						}
					}
				}
			}
			tv_members.setText(sb.length() > 0 ? sb.substring(0, sb.length()-1) : "");
		}
	}
	}
	

	/**
	 * Renders a HomeWorkMsg from the homework managers; it shares setupWork's visibility and
	 * members logic but takes the confirm text from the parent_state extra, leaving it unchanged
	 * when that is empty.
	 */
	private void setupView(HomeWorkMsg result) {

		tv_sub.setText(result.getCourse());
		tv_time.setText(result.getPublishDate());
		String content = result.getMessageContent();
		if (!TextUtils.isEmpty(content)) {
			tv_content.setText(content);
		}
		
		if (jyUser.getUsertype().equals("1")) {
			
			layout_send_people.setVisibility(View.GONE);
			layout_send_classs.setVisibility(View.VISIBLE);
			layout_parent_confirm.setVisibility(View.VISIBLE);
		} else {
			layout_send_people.setVisibility(View.VISIBLE);
			layout_send_classs.setVisibility(View.GONE);
			layout_parent_confirm.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(parent_state)) {
			tv_parent_confirm.setText(parent_state);
		}
		if ("1".equals(jyUser.getUsertype())) {
			layou_confirm.setVisibility(View.GONE);
		}else if("1".equals(result.getParentState())){
			layou_confirm.setVisibility(View.GONE);
		}else{
			layou_confirm.setVisibility(View.VISIBLE);
		}
		tv_people.setText(result.getTeacherName());
		if (organizes!=null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < organizes.size(); i++) {
				Organize organize = organizes.get(i);
				String num = organize.getOrganizeNumber();
				if (TextUtils.isEmpty(num)) {
					sb.append(organize.getOrganizeName());
					sb.append(",");
				}else {
					int count = Integer.parseInt(num);
					List<OrganizeMember> organizeMembers = organize.getList();
					if (count == organizeMembers.size()) {
						sb.append(organize.getOrganizeName());
						sb.append(",");
					}else {
						for (int j = 0; j < organizeMembers.size(); j++) {
							sb.append(organizeMembers.get(j).getName());
							sb.append(",");
						}
					}
				}
			}
			tv_members.setText(sb.length() > 0 ? sb.substring(0, sb.length()-1) : "");
		}
		
	}

	/**
	 * Parses the JSON tree of classes and members into organizes; Gson needs the TypeToken to keep
	 * the List<Organize> element type. An empty string leaves organizes as it was.
	 */
	private void getTree(String treeStr) {
		if (!TextUtils.isEmpty(treeStr)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Organize>>() {
			}.getType();
			organizes = (ArrayList<Organize>) gson.fromJson(treeStr, type);
		}
	}


	/**
	 * Shows the attachment count, or hides it with INVISIBLE so its space stays, and adds one view
	 * per item. The full list is passed along so a picture tap can build the whole gallery.
	 */
	private void setExtraResItems(List<WorkResVo> resList) {
		if (resList==null||resList.size()==0) {
			tv_attach.setVisibility(View.INVISIBLE);
		}else {
			tv_attach.setText(resList.size()+"");
			tv_attach.setVisibility(View.VISIBLE);
			for (int j = 0; j < resList.size(); j++) {
					setExtraResItem(resList.get(j),resList);
			}
		}
	}
	int isconfirm=0;
	int iscomplete=0;
	/**
	 * Bridges playback callbacks to voiceHandler: stop() posts what 2 and playing() posts what 1,
	 * so the animation change runs on the thread that owns voiceHandler.
	 */
	public AutoPlayListener autoPlayListener = new AutoPlayListener() {
		@Override
		public void stop() {
			Message message = voiceHandler.obtainMessage();
			message.what = 2;
			voiceHandler.sendMessage(message);
		}

		@Override
		public void playing() {
			Message message = voiceHandler.obtainMessage();
			message.what = 1;
			voiceHandler.sendMessage(message);

		}
	};
	/**
	 * Adds one attachment view: an item with a sound length becomes a voice bar in
	 * extraVoiceLayout, anything else a thumbnail in extraPicLayout.
	 */
	private void setExtraResItem(final WorkResVo workResVo,final List<WorkResVo> resList) {
		LayoutInflater inflater = LayoutInflater.from(this);
		File file;
		if(!TextUtils.isEmpty(workResVo.soundLength)){
			extraVoiceLayout.setVisibility(View.VISIBLE);
	    	View voiceItem = inflater.inflate(
					R.layout.app_homework_extra_voice_item, null);
	    	final ImageView iv_read = (ImageView) voiceItem.findViewById(R.id.icon_sound_no_read);
			final TextView tv_length = (TextView) voiceItem.findViewById(R.id.tv_time_length);
			// animImage moves to each newly built voice item, and its animation is stopped so the
			// new icon starts idle.
			animImage = (ImageView) voiceItem.findViewById(R.id.icon_sound);
			AnimationDrawable anim = (AnimationDrawable) animImage
					.getDrawable();
			if (anim.isRunning()) {
				anim.stop();
			}
			ImageButton iv_delete = (ImageButton) voiceItem.findViewById(R.id.btn_delete);
			iv_delete.setVisibility(View.GONE);
			final String pcmFile = workResVo.getSoundFileUrl();
			// The cache name is the URL's hashCode as eight hex digits, e.g. 255 gives
			// "000000ff.pcm", so one URL always maps to one local file, and the file's existence
			// hides the unread marker.
			String fileName = String.format("%08x.pcm", pcmFile == null ? 0 : pcmFile.hashCode());
			file = new File(LocalFileControl.getInstance(this).getAudioPath(), fileName);
			if (file.exists()) {
				iv_read.setVisibility(View.GONE);
			} else {
				iv_read.setVisibility(View.VISIBLE);
			}
			// soundLength must be a decimal number string; anything else makes parseLong throw
			// while the view is built.
			tv_length.setText(EduTools.getVoicetimeDesc(
					Long.parseLong(workResVo.getSoundLength())));
			voiceItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A tap first stops whatever animation animImage holds. Tapping the playing
					// item stops it; tapping another while one plays stops the old track, and the
					// tapped item becomes current. If the engine has no running track the state is
					// forced to stopped, so a track that ended by itself can be replayed.
					AnimationDrawable anim = (AnimationDrawable) animImage
							.getDrawable();
					if (anim.isRunning()) {
						anim.stop();
					}
						if (audioplayerState == PLAYER_STATE_PLAY
								&& animImage == v.findViewById(R.id.icon_sound)) {
							audioplayerState = PLAYER_STATE_STOP;
							speech.stopAudioTrack();
						} else {
							if (audioplayerState == PLAYER_STATE_PLAY
									&& animImage != v.findViewById(R.id.icon_sound)) {
								audioplayerState = PLAYER_STATE_STOP;
								speech.stopAudioTrack();
							}
							workMessageItemflag = (WorkMessageItem) v.getTag();
							animImage = (ImageView)v.findViewById(R.id.icon_sound);
							if (!speech.getAudioTrackRunState()) {
								audioplayerState = PLAYER_STATE_STOP;
								
							}
							if (audioplayerState == PLAYER_STATE_STOP) {
								audioplayerState = PLAYER_STATE_PLAY;
								// An empty or "null" URL plays nothing and leaves the state
								// stopped.
								if (pcmFile == null || pcmFile.equals("")
										|| pcmFile.equals("null")) {
									audioplayerState = PLAYER_STATE_STOP;
									Toast.makeText(
											getApplicationContext(),
											"正在加载语音，请稍后重试...",
											Toast.LENGTH_SHORT).show();
								} else {
									EyuPreference.I()
											.getInt("streamType",
													AudioManager.STREAM_MUSIC);
									Log.d(getClass().toString(),
											"read pcm file name:"
													+ pcmFile);
									
									// A cached file plays at once; otherwise it is downloaded to
									// the cache path and played only when the download returns a
									// file, which also clears the unread marker.
									if (file.exists()) {
										iv_read.setVisibility(View.GONE);
										speech.startAudioTrack(file
												.getPath());
									} else {
										iv_read.setVisibility(View.VISIBLE);
										FinalHttp finalHttp = new FinalHttp();
										finalHttp.download(pcmFile,
												file.getPath(),
												new AjaxCallBack<File>() {
													@Override
													public void onSuccess(File t) {
														super.onSuccess(t);
														if (t != null) {
															iv_read.setVisibility(View.GONE);
															speech.startAudioTrack(t
																			.getPath());
														}
													}

													@Override
													public void onFailure(
															Throwable t,
															int errorNo,
															String strMsg) {
														super.onFailure(
																t, errorNo,
																strMsg);
													}

												});
									}
								}

							} else {
								// Reached only when the state is still PLAY after the checks
								// above, so the tap acts as a stop.
								audioplayerState = PLAYER_STATE_STOP;
								speech.stopAudioTrack();
							}
						}

				}
			});
			// The bar grows with duration: half the width minus 24dp is split into 60 steps, one
			// per second, with a 60dp floor. Example: a 1080px screen with 24dp as 72px gives
			// 504px and unit 8, so a 15000 ms clip is 15 s, 120px, raised to the 60dp floor.
			int offsetpx = DisplayUtil.dip2px(getBaseContext(), 24);
			int imgwidth = (int) Math.floor((width - offsetpx) / 2.0);
			long time = Long.parseLong(workResVo.getSoundLength()) / 1000;
			int unit = imgwidth / 60;
			int width = (int) (unit * time);
			width = Math.max(width, DisplayUtil.dip2px(getBaseContext(), 60));
			Log.i("test", ""+time+"***"+unit+"***"+width);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 12;
			extraVoiceLayout.addView(voiceItem,params);
		}else{
			extraPicLayout.setVisibility(View.VISIBLE);
			View picItem = inflater.inflate(
					R.layout.app_homework_extra_image_item, null);
			ImageView iv_logo = (ImageView) picItem.findViewById(R.id.iv_logo);
			// Thumbnails are square, a quarter of the screen width minus 30dp, e.g. 1080px with
			// 30dp as 90px gives 247px.
			int offsetpx = DisplayUtil.dip2px(getBaseContext(), 30);
			int imgwidth = (int) Math.floor((width  - offsetpx) / 4.0);
			iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_logo.setBackgroundColor(Color.parseColor("#e0e0e0"));
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(imgwidth, imgwidth));


			ImageButton iv_delete = (ImageButton) picItem.findViewById(R.id.btn_delete);
			iv_delete.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(workResVo.getSmallLogoUrl(), iv_logo,
					EyuApplication.displayOptions(true, true));
			// The tag carries the item so the click handler can find its full-size URL.
			picItem. setTag(workResVo);
			picItem.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {
					// Collects the full-size URLs of all non-voice items in list order and opens
					// the viewer at the first URL equal to the tapped one, or at 0 when none
					// match. Example: [voice, A, B] gives [A, B], and tapping B opens index 1. Any
					// exception is only printed.
					try{
					ImagePackage imagePackage = new ImagePackage();
					List<String> urls = new ArrayList<String>();
					for (int i=0;i<resList.size();i++) {
						WorkResVo reVo = resList.get(i);
						if (TextUtils.isEmpty(reVo.getSoundLength())) {
							urls.add(reVo.getLargeLogoUrl());
						}
					}
					int index = 0;
					for (int i = 0; i < urls.size(); i++) {
						if (((WorkResVo)v.getTag()).getLargeLogoUrl().equals(urls.get(i))) {
							index = i;
							break;
						}
					}
					imagePackage.setUrls(urls);
					// 查看图片队列
					Intent intent = new Intent(AppHomeworkDetailActivity.this,
							PreImageActivity.class);
					intent.putExtra("imagePackage", imagePackage);
					intent.putExtra("index", index);
					startActivity(intent);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			extraPicLayout.addView(picItem,params);
		}
	}

	/**
	 * what 2 stops animImage's animation if it is running; any other value starts it. Nothing
	 * happens while animImage is null.
	 */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// stop
				if (animImage != null) {
					AnimationDrawable anim = (AnimationDrawable) animImage
							.getDrawable();
					if (anim.isRunning()) {
						anim.stop();
					}
				}
				break;
			default:// play
				if (animImage != null) {
					AnimationDrawable anim = (AnimationDrawable) animImage
							.getDrawable();
					anim.start();
				}
				break;
			}
		}
	};
	public WorkMessageItem workMessageItemflag=null;
	/**
	 * One SpeechManager serves every voice item and the lifecycle cleanup in onDestroy.
	 */
	private SpeechManager speech=new SpeechManager();
	private Handler mHandler = new Handler();

	/**
	 * Confirms through VerifyParentStateManager with id and personid; a result of "1" counts as
	 * success and ends the activity with the same AppNotice result as confirm.
	 */
	private void submit() {
		VerifyParentStateManager manager = new VerifyParentStateManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), error,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if ("1".equals(result)) {
					Toast.makeText(getBaseContext(), R.string.app_hw_confirm_success,
							Toast.LENGTH_SHORT).show();
					layou_confirm.setVisibility(View.GONE);
					appNotice = new AppNotice();
					Intent intent = new Intent();
					appNotice.setNoticeid(id);
					appNotice.setIsread(1);
					appNotice.setConfirmnum(isconfirm);
					appNotice.setIscomplete(1);
					Log.i("sss", ""+appNotice.getIscomplete()+"appNotice.getIscomplete()");
					intent.putExtra("homeWorkItem", appNotice);
					// -1 is Activity.RESULT_OK; the caller receives the AppNotice under
					// "homeWorkItem" with completion set to 1.
					setResult(-1, intent);
					finish();
				}else{
					Toast.makeText(getBaseContext(), R.string.app_hw_confirm_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.verify(id, jyUser.getPersonid());
	}
	@Override
	public void onBackPressed() {
		finishActivity();
	}
	/**
	 * A teacher, judged by the stored preference user type, just closes; anyone else returns an
	 * AppNotice marked read with the loaded confirm count and completion flag, so the caller can
	 * update its list.
	 */
	private void finishActivity() {
		if(UserType.TEACHER.toString().equals(EyuPreference.I().getUserType())){
			finish();
		}else{
			appNotice = new AppNotice();
			Intent intent = new Intent();
			appNotice.setNoticeid(id);
			appNotice.setIsread(1);
			appNotice.setConfirmnum(isconfirm);
			appNotice.setIscomplete(iscomplete);
			intent.putExtra("homeWorkItem", appNotice);
			setResult(-1, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The state is synced with the engine first, so a track that already ended is not stopped
		// again; only a playing track is stopped.
		if(!speech.getAudioTrackRunState()){
			audioplayerState=PLAYER_STATE_STOP;
		}
		if(audioplayerState==PLAYER_STATE_PLAY){
			speech.stopAudioTrack();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			confirm();
			break;
		case R.id.layout_members:
			showMembers();
			break;
		case R.id.layout_parent_confirm:
			Intent intent = new Intent(AppHomeworkDetailActivity.this, AppHomeworkParentActivity.class);
			// appNoticeDetail is set only by a successful web load, so before that this extra is
			// null.
			intent.putExtra("appNoticeDetail", appNoticeDetail);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	/**
	 * Confirms the notice with the server; on code "000000" it hides the confirm bar and finishes
	 * with an AppNotice marked read and complete. On any other result a toast is shown and the
	 * screen stays open.
	 */
	private void confirm() {
		AppNoticeConfirmManager manager = new AppNoticeConfirmManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResponse>() {
			@Override
			public void OnStart() {
				showDialog();
			}
			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), error,
							Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void OnEnd(AppResponse result) {
				dismissdialog();
				if(result!=null && "000000".equals(result.getCode())){
					Toast.makeText(getBaseContext(), R.string.app_hw_confirm_success,
							Toast.LENGTH_SHORT).show();
					layou_confirm.setVisibility(View.GONE);
					appNotice = new AppNotice();
					Intent intent = new Intent();
					appNotice.setNoticeid(id);
					appNotice.setIsread(1);
					appNotice.setConfirmnum(isconfirm);
					appNotice.setIscomplete(1);
					Log.i("sss", ""+appNotice.getIscomplete()+"appNotice.getIscomplete()");
					intent.putExtra("homeWorkItem", appNotice);
					setResult(-1, intent);
					finish();
				}else{
					Toast.makeText(getBaseContext(), R.string.app_hw_confirm_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.confrim(id);
	}
	/**
	 * Passes the current organizes, which stays null until a detail with objects or a tree has
	 * been loaded.
	 */
	private void showMembers(){
		Intent intent = new Intent(AppHomeworkDetailActivity.this, ShowMemberActivity.class);
		intent.putExtra("organize", organizes);
		startActivity(intent);
	}
}
