/*
 * Profile screen for a contact passed in the "contact" extra: it shows the name and avatar, and
 * offers chat and archives buttons. loadData posts the personId to the user-info endpoint. Its
 * success callback stores grade, childId and childName, sets issucess, and fills the school and
 * class/subject rows through setupView. The archives button does nothing until that callback has
 * set issucess, and it then passes the stored childId.
 */
package net.cylalix.app.eyu.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import net.cylalix.app.eyu.entity.Contact;
import net.cylalix.app.eyu.entity.OtherUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.settings.ClassSubjectActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONException;

public class ContactInfoActivity extends BaseActivity {
	private TextView title;
	private ImageButton leftBtn;
	private ImageButton chatBtn;
	private ImageButton zoneBtn;
	private Contact contact;
	private RoundedImageView userPhoto;
	private TextView tv_school;
	private TextView extra_tv; // 辅助项,老师(科目) ,家长(孩子)
	private TextView s_extra;
	private LinearLayout schoolLayout;
	private LinearLayout classLayout;
	private LinearLayout classLayoutParent;

	/**
	 * Filled from the user-info response in onSuccess; childId is the one read by the archives
	 * button.
	 */
	String grade = "";
	String childId = "";
	String childName = "";
	/**
	 * Set true by any success callback, even when the body is empty or fails to parse, and false
	 * by a failure callback.
	 */
	boolean issucess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info_view);
		initUI();
	}
	private void initUI() {
		contact = (Contact)this.getIntent().getSerializableExtra("contact");
		title = (TextView)this.findViewById(R.id.title);
		title.setText(contact.getName());
		leftBtn = (ImageButton)this.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactInfoActivity.this.finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);

		userPhoto = (RoundedImageView)this.findViewById(R.id.userPhoto);
		String personId = contact.getPersonId();
		// The avatar URL is the same for a given personId. Dropping its memory and disk cache
		// entries makes the second displayImage fetch the image again instead of reusing a cached
		// copy.
		ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + personId, userPhoto);
		MemoryCache memoryCache = ImageLoader.getInstance().getMemoryCache();
		DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
		MemoryCacheUtils.removeFromCache(HttpActions.QUERYHEADBYID + personId, memoryCache);
		DiskCacheUtils.removeFromCache(HttpActions.QUERYHEADBYID + personId, diskCache);
		ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+contact.getPersonId(), userPhoto);
		chatBtn = (ImageButton)this.findViewById(R.id.chatBtn);
		zoneBtn = (ImageButton)this.findViewById(R.id.zoneBtn);
		chatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a chat keyed by the contact's personId, with its name and user type as
				// extras.
				Intent intent = new Intent(ContactInfoActivity.this, ChatActivity.class);
				intent.putExtra("chatId", contact.getPersonId());
				String realName = contact.getName();
				intent.putExtra("chatName",realName);
				intent.putExtra("chatUserType",contact.getUserType());
				intent.putExtra("isGroup", 0);
				intent.putExtra("personId", contact.getPersonId());
				intent.putExtra("flag", 1);
				startActivity(intent);
			}
		});
		zoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (issucess) {
				    // A null or empty childId is passed as "".
				    childId = TextUtils.isEmpty(childId) ? "" : childId;
					ArchivesGroupUpActivity.launch(ContactInfoActivity.this, contact.getPersonId(), contact.getUserType(), contact.getName(), childId);
				}
			}
		});
		tv_school = (TextView)this.findViewById(R.id.s_school);
		extra_tv = (TextView)this.findViewById(R.id.extra_tv);
		s_extra = (TextView)this.findViewById(R.id.s_extra);
		schoolLayout = (LinearLayout)this.findViewById(R.id.schoolLayout);
		classLayout = (LinearLayout)this.findViewById(R.id.classLayout);
		classLayoutParent = (LinearLayout)this.findViewById(R.id.classLayoutParent);

		loadData();
	}

	private void loadData() {
		AjaxParams params = new AjaxParams();
		params.put("personId",contact.getPersonId());
		FinalHttp http = new FinalHttp();
		http.post(HttpActions.GETUSERINFOBYID, params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						// The progress dialog shown here is dismissed in both onSuccess and
						// onFailure.
						showDialog();
					}

					@Override
					public void onSuccess(String t) {
						dismissdialog();
						Log.d(t);
						issucess = true;
						if(!TextUtils.isEmpty(t)){
							try {
								// On JSONException a toast is shown and the view is left as it
								// was, but issucess has already been set true above.
								final OtherUser otherUser = OtherUser.parseJSON(t);
                                grade = otherUser.getGrade();
                                childId = otherUser.getChildId();
                                childName = otherUser.getChildName();
								setupView(otherUser);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ContactInfoActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						dismissdialog();
						issucess = false;
						Toast.makeText(ContactInfoActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				});
	}

    private void setupView(final OtherUser otherUser) {
		if(otherUser != null){

			// Only a userType of "1" or "2" changes the class row; an empty userType leaves
			// classLayoutParent in its layout-defined visibility.
			tv_school.setText(otherUser.getOrganame());
			String userType = otherUser.getUsertype();
			if(!TextUtils.isEmpty(userType)){
				if(userType.equals("1")){//判断是否是老师
					extra_tv.setText(R.string.settings_extra);
					classLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ContactInfoActivity.this, ClassSubjectActivity.class);
							intent.putExtra("teachesubjectlist",otherUser.getTeachesubjectlist());
							startActivity(intent);
						}
					});
					// The trailing arrow marks the class row as clickable for teachers; the parent
					// branch clears it because no click listener is set there.
					classLayoutParent.setVisibility(View.VISIBLE);
					s_extra.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_arrow_r, 0);
				}else if(userType.equals("2")){//判断是否是家长
					extra_tv.setText(R.string.settings_extra1);
					s_extra.setText(otherUser.getClassname());
					classLayoutParent.setVisibility(View.VISIBLE);
					s_extra.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}else{
					classLayoutParent.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
