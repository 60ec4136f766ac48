/*
 * Lets the user share an existing archive entry as a link. The entry arrives as a serializable
 * intent extra, and its fields, together with the signed-in user's school, grade, class and
 * publisher data, are copied into string fields. The screen then shows the entry's first thumbnail
 * and title above a text box. onCreate must run initParams before initJyUser, which reads the
 * entry, and initJyUser before initView, which uses smallPicUrl and title. Pressing send reads the
 * trimmed text and posts everything through ArchivesPublishLinkManager, while a text watcher caps
 * the note at MAX_COUNT weighted units and keeps a count label current.
 */
package net.cylalix.app.eyu.ui.archives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.ClassVo;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesPublishLinkManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;

/**
 *  分享链接页面
 */
public class ArchivesPublishLinkActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The limit is in the weighted units of calculateLength, so it allows up to 2000 ASCII
	 * characters or 1000 other characters.
	 */
	private static final int MAX_COUNT = 1000;
	private Button leftBtn;
	private EditText et_content;
	private Button rightBtn;
	private TextView tv_count;
	private JyUser jyUser;
	/**
	 * Holds the JSON array of ClassVo objects built in initJyUser; it is "[]" when the user is
	 * neither a teacher nor a parent.
	 */
	private String classVoJson;
	private String schoolId;
	private int grade;
	private String gradeSectionId;
	/**
	 * Both publisher fields are single-element JSON arrays holding the user's name or person id,
	 * for example ["A"].
	 */
	private String publisherNameJson;
	private String publisherIdJson;
	private String userType;
	private String contentType;
	private String publishContent;
	private String picUrl;
	private String smallPicUrl;
	private String contentUrl;
	private String isContentUrl;
	private String title;
	private String introduce;
	private String schoolName;
	private String provinceCode;
	private String cityCode;
	private String areaCode;
	private ArchivesShowDao mArchivesShowDao;
	private ArchivesShow mArchivesShow;
	private ImageView iv_link;
	private TextView tv_link;
	/**
	 * Starts the screen with the entry to share, keyed by the ArchivesShow simple class name;
	 * initParams reads it back with that same key.
	 */
	public static void launch(Context context,ArchivesShow mArchivesShow){
		Intent intent = new Intent(context, ArchivesPublishLinkActivity.class);
		intent.putExtra(ArchivesShow.class.getSimpleName(),mArchivesShow);
		context.startActivity(intent);	
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_publish_link);
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		mArchivesShowDao = daoSession.getArchivesShowDao();
		initParams();
		initJyUser();
		initTitle();
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void initParams(){
		mArchivesShow = (ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
	}
	private void initJyUser(){
		// The user object comes from the application store under the key "eyu.user"; initJyUser
		// needs mArchivesShow to be set already, since it copies most link fields from it.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		schoolId =jyUser.getOrgid();
		schoolName=jyUser.getOrganame();
		grade = jyUser.getGrade();
		gradeSectionId = jyUser.getGrade()+"";
		List<String> publishNames = new ArrayList<String>();
		publishNames.add(jyUser.getName());
		publisherNameJson = new Gson().toJson(publishNames);
		List<String> publishIds = new ArrayList<String>();
		publishIds.add(jyUser.getPersonid());
		publisherIdJson = new Gson().toJson(publishIds);
		userType = jyUser.getUsertype();
		contentType = mArchivesShow.getContentType()+"";
		picUrl = mArchivesShow.getPicUrl();
		smallPicUrl = mArchivesShow.getSmallPicUrl();
		// Province and city are fixed values for every share; only the area code varies with the
		// user.
		provinceCode = "420000";
		cityCode="420100";
		areaCode = jyUser.getAreaCode();
		contentUrl = mArchivesShow.getContentUrl();
		isContentUrl= mArchivesShow.getIsContentUrl()+"";
		title=mArchivesShow.getTitle();
		introduce =mArchivesShow.getIntroduce();
		Gson gson = new Gson();
		List<ClassVo> classVos = new ArrayList<ClassVo>();
		// Teachers share to every class parsed from their stored class list, while parents share
		// to their child's single class, with the child's name used as the class name.
		if(UserType.TEACHER.toString().equals(userType)){
			String classEntitys= jyUser.getClassEntitys();
			List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(classEntitys);
			for (ClassEntity classEntity : classEntities) {
				ClassVo  classVo = new ClassVo();
				classVo.setClassId(classEntity.getClassId());
				classVo.setClassName(classEntity.getClassName());
				classVos.add(classVo);
			}
		}else if(UserType.PARENT.toString().equals(userType)){
			ClassVo classVo = new ClassVo();
			classVo.setClassId(jyUser.getClassid());
			classVo.setClassName(jyUser.getChildName());
			classVos.add(classVo);
			gradeSectionId = jyUser.getGrade()+"";
		}
		classVoJson = gson.toJson(classVos);
		
	}
	private void initTitle(){
		leftBtn = (Button)findViewById(R.id.leftBtn3);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText("取消");
		rightBtn = (Button)findViewById(R.id.rightBtn2);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发送");
		rightBtn.setTextColor(getResources().getColor(R.color.font_gray));
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setTextColor(getResources().getColor(R.color.font_gray));
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read only at click time, and the trimmed value is sent even when it
				// is empty.
				publishContent = et_content.getText().toString().trim();
				sendPublishLink();
			}
		});
	}
	private void initView(){
		et_content =(EditText)findViewById(R.id.editText1);
		et_content.addTextChangedListener(mTextWatcher);
		tv_count = (TextView)findViewById(R.id.title);
		tv_count.setText("0/1000");
		iv_link = (ImageView)findViewById(R.id.iv_link);
		tv_link = (TextView)findViewById(R.id.tv_link);
		// smallPicUrl holds a JSON array of URLs, and only the first one is loaded into the link
		// thumbnail; no image is requested when the string is null or empty.
		if(!TextUtils.isEmpty(smallPicUrl)){
			Type type = new TypeToken<List<String>>() {}.getType();
			List<String> imgs = new Gson().fromJson(smallPicUrl, type);
			ImageLoader.getInstance().displayImage(imgs.get(0), iv_link, ArchivesUtil.defaultOptions(false));
		}
		tv_link.setText(title);
	}
	
	/**
	 * 发送分享链接
	 */
	private void sendPublishLink(){
		// The progress dialog is closed in OnEnd, which also closes the screen whether or not the
		// reply reports success.
		showDialog();
		ArchivesPublishLinkManager archivesPublishLinkManager = new ArchivesPublishLinkManager();
		archivesPublishLinkManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {
			
			@Override
			public void OnStart() {
				
			}
			
			@Override
			public void OnError(String error) {
				// A blank error text falls back to a fixed failure message.
				if(!TextUtils.isEmpty(error))
					Toast.makeText(ArchivesPublishLinkActivity.this, error, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(ArchivesPublishLinkActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void OnEnd(ArchivesResponse result) {
				// Only the result code "1111" produces the success toast; any other reply, or a
				// null one, closes the screen silently.
				if(result!=null&&result.getResult().equals("1111")){
					Toast.makeText(ArchivesPublishLinkActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				}
				dismissdialog();
				finish();
			}
		});
		archivesPublishLinkManager.sendPublishLink(schoolId, schoolName, grade, gradeSectionId,
				publisherNameJson, publisherIdJson, userType, contentType, picUrl, smallPicUrl, provinceCode, cityCode, areaCode,
				contentUrl, isContentUrl, title, introduce, classVoJson, publishContent);
	}
	
	private TextWatcher mTextWatcher = new TextWatcher()
	{
		private int editStart;
		private int editEnd;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		@Override
		public void afterTextChanged(Editable s)
		{
			// The counter is shown only while the box holds text.
			if(et_content.getText().toString()!=null&&!("").equals(et_content.getText().toString())){
				tv_count.setVisibility(View.VISIBLE);
			}else{
				tv_count.setVisibility(View.GONE);
			}
			// The selection positions are taken before trimming, so each pass deletes the
			// character just before the cursor and then moves both positions back by one.
			editStart = et_content.getSelectionStart();
			editEnd = et_content.getSelectionEnd();
			// The watcher detaches itself while deleting, because each s.delete would otherwise
			// call afterTextChanged again from inside this loop.
			et_content.removeTextChangedListener(mTextWatcher);
			// For example, with the cursor at the end of 2001 ASCII characters, the weighted
			// length is 1000.5, which rounds to 1001. One character before the cursor is removed,
			// leaving exactly 1000, and the loop stops.
			while (calculateLength(s.toString()) > MAX_COUNT)
			{
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			et_content.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}		
	};

	/**
	 * Characters with codes 1 to 126 count as half a unit and all others as one, and the total is
	 * then rounded half up. For example, "abc" sums to 1.5 and counts as 2, and "中a" also counts
	 * as 2.
	 */
	private long calculateLength(CharSequence c)
	{
		double len = 0;
		for (int i = 0; i < c.length(); i++)
		{
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127)
			{
				len += 0.5;
			}
			else
			{
				len++;
			}
		}
		return Math.round(len);
	}
	private void setLeftCount()
	{
		// Shows the used units over the limit, for example "2/1000" after typing "abc".
		tv_count.setText(new StringBuilder().append(getInputCount()).append("/").append(MAX_COUNT));
	}

	private long getInputCount()
	{
		return calculateLength(et_content.getText().toString());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}
}
