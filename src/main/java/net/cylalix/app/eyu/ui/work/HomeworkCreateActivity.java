/*
 * A screen where a user writes and sends one homework of four kinds: notice, picture, audio or
 * video. Each homework has text, a list of receivers, a finish time and up to nine attachments.
 * The kind comes from the "type" extra and sets the title, the hint, the draft key and the server
 * type code. Attachments arrive as Bundles over EventBus after an upload; each success adds a
 * WorkBean to mExtraList and its id to mResourceIds, then the thumbnail grid is rebuilt. Receivers
 * come from a cached or fetched organize list, or from the member picker. Sending checks the
 * fields and publishes through CreateHomeworkManager; leaving can store everything as a draft
 * keyed per person and kind, which onCreate restores.
 */
package net.cylalix.app.eyu.ui.work;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.entity.AppSave;
import net.cylalix.app.eyu.entity.CommonMember;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.entity.WorkBean;
import net.cylalix.app.eyu.entity.WorkClassBean;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.CreateHomeworkManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.app.AppChooseMembersActivity;
import net.cylalix.app.eyu.util.Utils;
import net.cylalix.app.eyu.utils.CustomLengthFilter;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.ActionSheet;

public class HomeworkCreateActivity extends BaseActivity implements View.OnClickListener {
    private EditText mContentEditText;
    private TextView mMembersTextView;
    private TextView mDateTextView;
    private LinearLayout mExtraLayout;
    
    private TextView mTitleTextView;
    private ImageButton mBackImageButton;
    private ImageButton mCameraImageButton;
    private ImageButton mVoiceImageButton;
    private ImageButton mVideoImageButton;
    private Button mSendButton;

    // 当前发布的作业类型
    private int mCurrentType = 0;

    // 选择的成员列表数据
    private ArrayList<Organize> mOrganizes = new ArrayList<Organize>();

    /**
     * Read from the "eyu.user" object in onCreate and never null-checked there. Its person id is
     * passed to every attachment screen and its session data is used when loading classes.
     */
    private JyUser mJyUser;
    private String mUserType;

    // 作业内容
    private String mWorkContent;

    // 布置对象
    private String mWorkMembers;

    // 作业计划完成时间
    private String mWorkFinishTime;

    // 布置班级id
    private List<WorkClassBean> mClassBeans = new ArrayList<WorkClassBean>();

    // 附件
    private List<String> mResourceIds = new ArrayList<String>();
    /**
     * One WorkBean per attachment, in arrival order; updateExtraLayout draws exactly this list.
     * mResourceIds holds the matching server ids and is what gets published, so both lists are
     * added to and removed from together.
     */
    private List<WorkBean> mExtraList = new ArrayList<WorkBean>();
    
    /**
     * Rebuilt from scratch by updateCommonbers on each call.
     */
    private List<CommonMember> mCommonbers;

    // 从相机拍摄
    private static final int PICK_FROM_CAMERA = 1;
    // 从相册选取
    private static final int PICK_FROM_GALLARY = 2;
    
    // 表示上传成功
    public static String UPLOAD_SUCCESS = "success";
    
    // 选人标识
    private static final int SELECT_MEMBERS = 0;

    private boolean isCreatePic = false;
    private boolean isCreateVoice = false;
    private boolean isCreateVideo = false;
    
    /**
     * Display width in pixels, taken once in onCreate; updateExtraLayout divides it into four
     * thumbnail columns.
     */
    private int mWidth;
    // 作业类型区分：作业通知、图片作业、音频作业、视频作业
    public static final int HOMEWORK_TYPE_FOR_WORK = 0;
    /**
     * These four values also tag each WorkBean's extra type, the "extra_type" of upload bundles
     * and the kind of ActionSheet to show.
     */
    public static final int HOMEWORK_TYPE_FOR_PIC = 1;
    public static final int HOMEWORK_TYPE_FOR_AUDIO = 2;
    public static final int HOMEWORK_TYPE_FOR_VIDEO = 3;

    /**
     * Checked by showSheetDialog before offering another attachment; openCustomGallery also asks
     * the picker for at most 9 minus the current count.
     */
    public static final int MAX_ATTACHS = 9;

    // 按钮状态
    public static final int MIC_STATE_PRESSED = 1;
    public static final int MIC_STATE_DISABLED = 2;

    // 播放状态
    public static final int PLAYER_STATE_PLAY = 1;
    public static final int PLAYER_STATE_STOP = 2;
    
    /**
     * The steps must run in this order: initUi needs the views, and initTitle inside it must find
     * mContentEditText before filters go on it. loadDraftData then fills those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_create);
        //设置内容区域的宽度
        WindowManager manager = getWindowManager();
        Display d = manager.getDefaultDisplay();
        // Stored before any thumbnail is laid out, because a restored draft triggers
        // updateExtraLayout during this same call.
        mWidth = d.getWidth();
        // Registration lasts until onDestroy, so upload results posted while a picker or recorder
        // screen is in front still reach onEventMainThread.
        EventBus.getDefault().register(this);
        
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "type" extra gives a picture homework, not a notice.
            mCurrentType = intent.getIntExtra("type",HOMEWORK_TYPE_FOR_PIC);
        }
        initParams();
        initUi();
        loadDraftData();
    }

    /**
     * Assumes a user object is cached; a null result would make the next line throw.
     */
    private void initParams() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = mJyUser.getUsertype();
    }
    
    /**
     * The key expression here is the same one used by save and removeCache, so a draft is read,
     * written and deleted per person and homework kind. With a draft present, classes are not
     * reloaded, so mOrganizes stays empty and the saved receiver text and class beans are used
     * instead.
     */
    private void loadDraftData() {
        Object object=EyuApplication.I.readObject(EyuPreference.I().getPersonId()+mCurrentType+"_work");
        if(object!=null){
            AppSave appSave=(AppSave) object;
            mContentEditText.setText(appSave.getWorkContent());
            setMembersText(appSave.getMembers());
            setPlanTimeText(appSave.getFinishTime());
            // The three lists are taken over from the stored AppSave, so later edits change those
            // list objects directly.
            mExtraList=appSave.getWorkBeans();
            mClassBeans=appSave.getClassInfoBeans();
            mResourceIds=appSave.getResourceIds();
            updateExtraLayout();
        }else{
            // With no draft, the receivers default to every cached or fetched class, and the
            // finish time gets its default value.
            loadClass();
            initPlanFinishTime();
        }
    }
    
    @SuppressLint("ResourceAsColor")
    private void setMembersText(String names){
    	// Empty input shows the placeholder string in grey. send() detects "no receivers" by
    	// comparing the text with this same placeholder resource.
    	if(TextUtils.isEmpty(names)){
    		mMembersTextView.setText(R.string.add_receive_person );
    		mMembersTextView.setTextColor(0xffcacaca);
    	}else{
    		mMembersTextView.setText(names);
    		mMembersTextView.setTextColor(0xff353535);
    	}
    }
    
    @SuppressLint("ResourceAsColor")
    private void setPlanTimeText(String finishTime){
    	// The same placeholder scheme as setMembersText, using the finish-time hint string.
    	if(TextUtils.isEmpty(finishTime)){
    		mDateTextView.setText(R.string.setting_finish_time);
    		mDateTextView.setTextColor(0xffcacaca);
    	}else{
    		mDateTextView.setText(finishTime);
    		mDateTextView.setTextColor(0xff353535);
    	}
    }
    
    private void initPlanFinishTime() {
        if (mDateTextView != null) {
        	// The default value comes from WorkUtil. The null check only matters if this runs
        	// before initUi, which onCreate does not do.
        	setPlanTimeText(WorkUtil.setDefPlanFinishTime());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUi() {
        initTitle();
        mMembersTextView = (TextView) findViewById(R.id.tv_members);
        mMembersTextView.setOnClickListener(this);
        mDateTextView = (TextView) findViewById(R.id.tv_date);
        mDateTextView.setOnClickListener(this);
        mBackImageButton = (ImageButton) findViewById(R.id.leftBtn);
        mBackImageButton.setOnClickListener(this);
        mCameraImageButton = (ImageButton) findViewById(R.id.btn_camera);
        mCameraImageButton.setOnClickListener(this);
        mVideoImageButton = (ImageButton) findViewById(R.id.btn_video);
        mVideoImageButton.setOnClickListener(this);
        mSendButton = (Button) findViewById(R.id.btn_send);
        mSendButton.setOnClickListener(this);
        mExtraLayout = (LinearLayout) findViewById(R.id.layout_extra);
        mVoiceImageButton = (ImageButton) findViewById(R.id.btn_voice);
        mVoiceImageButton.setOnClickListener(this);
        
        // The filter is built with a limit of 600; the limit is applied inside CustomLengthFilter.
        // Its full callback shows the toast, and keep does nothing.
        CustomLengthFilter content_filter = new CustomLengthFilter(600);
        mContentEditText.setFilters(new InputFilter[] { content_filter });
        content_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {
			@Override
			public void keep(int len) {
				
			}
			@Override
			public void isFull() {
				ToastUtil.showToast(getBaseContext(), "长度超过300个字");
			}
		});
        
        // Returning "" throws away the whole inserted chunk, while returning null accepts it
        // unchanged. So pasting "ab☀" inserts nothing at all, not just "ab". The pattern covers
        // the two surrogate-pair ranges and U+2600 to U+27FF, and it is compiled again on each
        // edit.
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern emoji = Pattern.compile(
                        "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }
        };
        // This call replaces the array set a few lines up. The length filter runs first, then the
        // emoji filter.
        mContentEditText.setFilters(new InputFilter[] { content_filter, emojiFilter });
    }

    /**
     * Also looks up mContentEditText, because its hint depends on the kind. Any type outside the
     * four constants leaves the title and hint empty.
     */
    private void initTitle() {
        mTitleTextView = (TextView) findViewById(R.id.title);
        String title = "";
        String edit_tips = "";
        mContentEditText = (EditText) findViewById(R.id.et_content);
        if (mCurrentType == HOMEWORK_TYPE_FOR_WORK) {
            title = "作业通知";
            edit_tips = "请在此处输入内容（仅限300字）";
        } else if (HOMEWORK_TYPE_FOR_PIC == mCurrentType) {
            title = "图片作业";
            edit_tips = "输入题目要求，由学生拍摄图片完成作业";
        }else if(HOMEWORK_TYPE_FOR_AUDIO == mCurrentType){
        	title = "音频作业";
            edit_tips = "输入题目要求，由学生录制一段声音完成作业";
        }else if(HOMEWORK_TYPE_FOR_VIDEO == mCurrentType){
        	title = "视频作业";
            edit_tips = "输入题目要求，由学生录制一段视频完成作业";
        }

        mTitleTextView.setText(title);
        mContentEditText.setHint(edit_tips);
        mContentEditText.setHintTextColor(0xffcacaca);
    }
    
    /**
     * EventBus delivers this on the main thread for every posted Bundle. Bundles whose
     * "upload_status" is not "success" are ignored, including the one sendSuccessWorkMsg posts,
     * which has no such key.
     */
    public void onEventMainThread(Bundle bundle){
    	if(bundle != null){
    		String status = bundle.getString("upload_status");
    		if(!UPLOAD_SUCCESS.equals(status)){
    			return;
    		}
    		int extraType = bundle.getInt("extra_type");
    		if(HOMEWORK_TYPE_FOR_AUDIO == extraType){
    			createVoiceExtra(bundle);    			
    		}else if(HOMEWORK_TYPE_FOR_PIC == extraType){
    			createPicExtra(bundle);
    		}else if(HOMEWORK_TYPE_FOR_VIDEO == extraType){
    			createVideoExtra(bundle);
    		}
    		// Runs for every successful bundle, even an unknown extra_type or a failed add, so the
    		// grid always matches mExtraList afterwards.
    		updateExtraLayout();
    	}
    }
    
    /**
     * The attachment is recorded only when the bundle holds a non-empty "work_audio" id. The
     * "path" value is kept as the bean's url, which playback and duration lookup read later. An
     * empty id only shows the failure toast, and neither list changes.
     */
    private void createVoiceExtra(Bundle bundle){
    	String resourceId = bundle.getString("work_audio");
    	String path = bundle.getString("path");
    	if(!TextUtils.isEmpty(resourceId)){
			// The id goes into mResourceIds and the bean into mExtraList in the same step;
			// deleteExtra relies on that pairing when it removes both.
			mResourceIds.add(resourceId);

			WorkBean voice = new WorkBean();
			voice.setExtraType(HOMEWORK_TYPE_FOR_AUDIO);
			voice.setResourceId(resourceId);
			voice.setUrl(path);
			if(!TextUtils.isEmpty(resourceId)){
				mExtraList.add(voice);
			}
		}else{
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
    }
    
    private void createPicExtra(Bundle bundle){
    	String resourceId = bundle.getString("work_pic");
    	String imgPath = bundle.getString("path");
    	if(!TextUtils.isEmpty(resourceId)){
			mResourceIds.add(resourceId);

			WorkBean pic = new WorkBean();
			pic.setExtraType(HOMEWORK_TYPE_FOR_PIC);
			pic.setResourceId(resourceId);
			pic.setUrl(imgPath);
			if(!TextUtils.isEmpty(resourceId)){
				mExtraList.add(pic);
			}
		}else{
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Same as createVoiceExtra, with the "work_video" id; the path feeds loadVideoThumb and the
     * player.
     */
    private void createVideoExtra(Bundle bundle){
    	String resourceId = bundle.getString("work_video");
    	String path = bundle.getString("path");
    	if(!TextUtils.isEmpty(resourceId)){
			mResourceIds.add(resourceId);

			WorkBean video = new WorkBean();
			video.setExtraType(HOMEWORK_TYPE_FOR_VIDEO);
			video.setResourceId(resourceId);
			video.setUrl(path);
			if(!TextUtils.isEmpty(resourceId)){
				mExtraList.add(video);
			}
		}else{
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Rebuilds the whole attachment strip from mExtraList on every change. Items go into rows of
     * four.
     */
    private void updateExtraLayout(){
    	// A null or empty list hides the strip and leaves any old child rows in place, so nothing
    	// is rebuilt until there is an item.
    	if ((mExtraList == null || mExtraList.size() <= 0)){
    		mExtraLayout.setVisibility(View.GONE);
    		return;
    	}else{
            mExtraLayout.setVisibility(View.VISIBLE);
            // Every row is dropped and recreated, so views never need to be matched to beans;
            // delete listeners only change the list and call this method again.
            if (mExtraLayout.getChildCount() > 0) {
                mExtraLayout.removeAllViews();
            }
    	}
    	
        int size = mExtraList.size();
        // 按一行4个计算宽度，小图片间的间隙1dp
        int margin = DisplayUtil.dip2px(this, 8);
        int offset = DisplayUtil.dip2px(this, 1);
        //8是以内容区域左右距离父布局の距离;1是两个缩略图之间的像素差
        int totalOffset = 2 * margin + 3 * offset;
        // Four cells fill the width minus two outer margins and three gaps. For example, with a
        // 1080 px display, where dip2px(8) gives 24 and dip2px(1) gives 3: 1080 minus 57 is 1023,
        // and 1023 divided by 4 rounds down to 255 px per square cell.
        int imgwidth =  (int) Math.floor((mWidth - totalOffset) / 4.0);
        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, imgwidth);
        childLp.leftMargin = offset;
        childLp.rightMargin = offset;
        // The current row; each time it fills up it is attached and a new one is started.
        LinearLayout firstChildLayout = createChildExtraLayout();

        // Passing these params to addView replaces the params set inside createChildExtraLayout,
        // so rows really get an 8 dp side margin and a 12 dp top margin.
        LinearLayout.LayoutParams firstLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstLp.topMargin = DisplayUtil.dip2px(this, 12);
        firstLp.bottomMargin = 0;
        firstLp.leftMargin = margin;
        firstLp.rightMargin =  margin;
        mExtraLayout.setOrientation(LinearLayout.VERTICAL);

		for (int i = 0; i < size; i++) {
			// A row is flushed before items 4, 8 and so on. With 9 items this gives rows of 4, 4
			// and 1, and the last row is added after the loop.
			if (i > 0 && i % 4 == 0) {
				mExtraLayout.addView(firstChildLayout, firstLp);
				firstChildLayout = createChildExtraLayout();
			}
			firstChildLayout.addView(
					createChildExtraView(mExtraList.get(i), mExtraList, imgwidth, imgwidth),
					childLp);
		}

        // The loop always leaves one row unattached, even if it is full, so this final add is
        // always needed.
        mExtraLayout.addView(firstChildLayout, firstLp);
    }
    
    /**
     * Builds an empty horizontal row with a weight sum of 4. Its margins are overridden when
     * updateExtraLayout adds it with its own params.
     */
    private LinearLayout createChildExtraLayout() {
        LinearLayout childExtraLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DisplayUtil.dip2px(this, 12);
        lp.rightMargin = DisplayUtil.dip2px(this, 12);
        lp.topMargin = DisplayUtil.dip2px(this, 26);
        lp.gravity = Gravity.LEFT;
        childExtraLayout.setLayoutParams(lp);
        childExtraLayout.setWeightSum(4);
        childExtraLayout.setOrientation(LinearLayout.HORIZONTAL);
        return childExtraLayout;
    }
    
    /**
     * Picks the cell builder by extra type. It returns null when the bean is null or its type is
     * not audio, video or picture. Only the picture builder needs the full list, for its viewer.
     */
    private View createChildExtraView(WorkBean workExtraUIBean, List<WorkBean> workResList, int itemWidht, int itemHeight) {
		View view = null;
		if (workExtraUIBean != null) {
			int type = workExtraUIBean.getExtraType();
			if (HOMEWORK_TYPE_FOR_AUDIO == type) {
				view = createHeaderExtraAudioView(workExtraUIBean, itemWidht,itemHeight);
			} else if (HOMEWORK_TYPE_FOR_VIDEO == type) {
				view = createHeaderExtraVideoView(workExtraUIBean, itemWidht,itemHeight);
			} else if (HOMEWORK_TYPE_FOR_PIC == type) {
				view = createHeaderExtraPicView(workExtraUIBean, workResList, itemWidht,itemHeight);
			}
		}
		return view;
	}
    
    /**
     * The audio cell uses its inflated layout's own size; the width and height arguments are not
     * applied here.
     */
    private View createHeaderExtraAudioView(final WorkBean workExtraUIBean,
			int itemWidth, int itemHeight) {
		View aduioExtraAudioItem = LayoutInflater.from(this).inflate(R.layout.work_detail_extra_audio_item, null);

		// 显示删除按钮
		ImageView delete = (ImageView) aduioExtraAudioItem.findViewById(R.id.btn_delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteExtra(workExtraUIBean);
				updateExtraLayout();
			}
		});

		TextView timeView = (TextView) aduioExtraAudioItem.findViewById(R.id.tv_time_length);
		// A cached length is shown directly. Otherwise setAudioDuration measures the file in the
		// background and stores the result on the bean, so later rebuilds skip that work.
		String time_lenght = workExtraUIBean.getVoice_lenght();
		if(TextUtils.isEmpty(time_lenght)){
			String voice_path = workExtraUIBean.getUrl();
			setAudioDuration(timeView,voice_path,workExtraUIBean);
		}else{
			timeView.setText(time_lenght);
		}
		
		// Tapping the cell plays the local file at the bean's url through WorkExtraUtil.
		aduioExtraAudioItem.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					WorkExtraUtil.openLocalAudio(HomeworkCreateActivity.this,workExtraUIBean.getUrl());
			}
		});
		return aduioExtraAudioItem;
	}
    
    /**
     * The thumbnail view is forced to the cell size and center-cropped, so frames of any shape
     * fill the square.
     */
    private View createHeaderExtraVideoView(final WorkBean workExtraUIBean,
			int itemWidth, int itemHeight) {
		View headerExtraVideoItem = LayoutInflater.from(this)
				.inflate(R.layout.work_detail_extra_video_item, null);
		ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
		iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		
		// 显示删除按钮
		ImageView delete = (ImageView) headerExtraVideoItem.findViewById(R.id.btn_delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				deleteExtra(workExtraUIBean);
				updateExtraLayout();
			}
		});		
		// Runs in the background; until it finishes, or if it yields nothing, the cell shows the
		// layout's default image.
		loadVideoThumb(workExtraUIBean.getUrl(), iv_logo,itemWidth, itemHeight);
		// The bean is set as the tag for lookup; the click handler below reads the captured bean
		// directly.
		headerExtraVideoItem.setTag(workExtraUIBean);
		headerExtraVideoItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					WorkExtraUtil.openVideo(HomeworkCreateActivity.this,workExtraUIBean.getUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return headerExtraVideoItem;
	}
    
    /**
     * Like the video cell, but the image comes from the local file through ImageLoader. The tag
     * holds the bean, which the click handler uses to find the starting index.
     */
    private View createHeaderExtraPicView(final WorkBean workExtraUIBean,final List<WorkBean> workResList,
			int itemWidth, int itemHeight) {
		View headerExtraPicItem = LayoutInflater.from(this).inflate(R.layout.work_detail_extra_image_item, null);
		ImageView iv_logo = (ImageView) headerExtraPicItem.findViewById(R.id.iv_logo);
		
		// 显示删除按钮
		ImageView delete = (ImageView) headerExtraPicItem.findViewById(R.id.btn_delete);
		delete.setVisibility(View.VISIBLE);
		
		iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		// The url is a plain file path, so the file scheme is added for ImageLoader.
		ImageLoader.getInstance().displayImage("file://" + workExtraUIBean.getUrl(), iv_logo,
				EyuApplication.displayOptions(true, true));
		headerExtraPicItem.setTag(workExtraUIBean);
		delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				deleteExtra(workExtraUIBean);
				updateExtraLayout();	
			}
			
		});
		// Builds the viewer list from the picture attachments in workResList only. The
		// index therefore counts pictures only. It is found by url equality with the clicked
		// view's tag, the first match wins, and it stays 0 when none matches.
		headerExtraPicItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImagePackage imagePackage = new ImagePackage();
				List<String> urls = new ArrayList<String>();
				for (int i = 0; i < workResList.size(); i++) {
					WorkBean workExtraUIBean = workResList.get(i);
					if (workExtraUIBean.getExtraType() == HOMEWORK_TYPE_FOR_PIC) {
						urls.add(workExtraUIBean.getUrl());
					}
				}
				imagePackage.setUrls(urls);
				// 设置当前点击的图片
				int index = 0;
				for (int i = 0; i < urls.size(); i++) {
					if (((WorkBean) v.getTag()).getUrl().equals(urls.get(i))) {
						index = i;
						break;
					}
				}
				WorkExtraUtil.openPic(HomeworkCreateActivity.this,imagePackage,index);
			}
		});
		return headerExtraPicItem;
	}

    /**
     * Removes the bean, then the first entry in mResourceIds equal to its resource id. When
     * several attachments share an id, only one copy is removed. The caller rebuilds the layout
     * afterwards.
     */
    private void deleteExtra(WorkBean workExtraUIBean){
		mExtraList.remove(workExtraUIBean);
		if(mResourceIds != null && mResourceIds.size() >0){
			for(int i=0 ;i < mResourceIds.size();i++){
				String resourceId = mResourceIds.get(i);
				if(resourceId.equals(workExtraUIBean.getResourceId())){
					// Removal by value and the break that follows stop the loop right after the
					// change, so the shifted indices are never read.
					mResourceIds.remove(resourceId);
					break;
				}
			}
		}
    }
    
    /**
     * Decodes a video frame scaled to the cell size off the main thread. onPostExecute then runs
     * on the main thread, where touching the ImageView is allowed.
     */
    private void loadVideoThumb(final String url , final ImageView imgView,final int width,final int height){
	   	 @SuppressLint("NewApi")
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... arg0) {
				// An empty url skips decoding, and a null result leaves the view unchanged.
				return TextUtils.isEmpty(url)?null:Utils.createVideoThumbnail(url, width, height);
			}
			@Override
			protected void onPostExecute(Bitmap bm) {
				if(bm != null){
					int w = bm.getWidth();
					int h = bm.getHeight();
					Log.e("HomeworkCreate", "loadVideoThumb, w="+w+", h="+h);
					imgView.setImageBitmap(bm);
				}
			}
	   	 };
	   	task.execute();
   }
    
    /**
     * Created in send() on the main thread, so it is bound to that looper; a message with what
     * equal to 1 runs publishHomework on the main thread.
     */
    private class TeachNoticeHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				publishHomework();
			}
		}
	}
    
    /**
     * The current organize list, with its chosen flags, goes to the picker; the edited list comes
     * back in onActivityResult under SELECT_MEMBERS.
     */
    private void chooseMembers() {
        Intent intent = new Intent(this, AppChooseMembersActivity.class);
        intent.putExtra("organizes", mOrganizes);
        startActivityForResult(intent, SELECT_MEMBERS);
    }

    // 转换消息类型
    private String changeType(int type) {
        // 消息类型:t1-图片作业，t2-音频作业，t3-视频作业，t4-作业通知
        String workType = "t1";
        // The choice uses mCurrentType, not the parameter; the single caller passes mCurrentType,
        // so they agree. Any other value keeps "t1".
        if(mCurrentType == HOMEWORK_TYPE_FOR_WORK){
        	workType = "t4";
        }else if (HOMEWORK_TYPE_FOR_PIC == mCurrentType) {
            workType = "t1";
        }else if(HOMEWORK_TYPE_FOR_AUDIO == mCurrentType){
        	workType = "t2";
        }else if(HOMEWORK_TYPE_FOR_VIDEO == mCurrentType){
        	workType = "t3";
        }
        return workType;
    }

    /**
     * Keeps only organizes with a non-empty id, and changes each kept one in place. Its member
     * list is cut down to usertype "2", and the count string is reset. For example, 5 members with
     * 3 of type "2" leave 3 members and a count of "3".
     */
    private ArrayList<Organize> filterOrganizes(ArrayList<Organize> organizes) {
        ArrayList<Organize> newList = new ArrayList<Organize>();
        for (int i = 0; i < organizes.size(); i++) {
            Organize organize = organizes.get(i);
            if (!TextUtils.isEmpty(organize.getOrganizeId())) {
                List<OrganizeMember> organizeMembers = organize.getList();
                List<OrganizeMember> organizeNewMembers = new ArrayList<OrganizeMember>();
                for (int j = 0; j < organizeMembers.size(); j++) {
                    OrganizeMember organizeMember = organizeMembers.get(j);
                    if ("2".equals(organizeMember.getUsertype())) {
                        organizeNewMembers.add(organizeMember);
                    }
                }
                organize.setList(organizeNewMembers);
                organize.setOrganizeNumber(organizeNewMembers.size() + "");
                newList.add(organize);
            }
        }
        return newList;
    }

    // 更新显示的班级或个人姓名
    private void updateOrganize() {
        // A chosen organize adds its name and one class bean. Otherwise only the names of its
        // chosen members are listed, and no class bean is added. For example, class A chosen and
        // member X chosen in class B gives "A,X" and one bean for A. Beans are only added here, so
        // callers clear mClassBeans first when the selection is replaced.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mOrganizes.size(); i++) {
            Organize organize = mOrganizes.get(i);
            if (!TextUtils.isEmpty(organize.getOrganizeId())) {
                if (organize.isChoose()) {
                    sb.append(organize.getOrganizeName());
                    sb.append(",");
                    // 添加布置班级到api班级bean中
                    WorkClassBean classBean = new WorkClassBean();
                    classBean.setClassId(organize.getOrganizeId());
                    classBean.setClassName(organize.getOrganizeName());
                    addBeanList(classBean);
                } else {
                    List<OrganizeMember> organizeMembers = organize.getList();
                    for (int j = 0; j < organizeMembers.size(); j++) {
                        OrganizeMember organizeMember = organizeMembers.get(j);
                        if (organizeMember.isChoose()) {
                            sb.append(organizeMember.getName());
                            sb.append(",");
                        }
                    }
                }
            }
        }
        // Drops the trailing comma; with nothing chosen, the placeholder is shown.
        if (sb.length() > 0) {
            setMembersText(sb.substring(0, sb.length() - 1));
        } else {
        	setMembersText("");
        }
    }

    // 添加班级bean
    private void addBeanList(WorkClassBean classBean) {
        // Skips a bean whose class id is already present, so the repeated updateOrganize calls
        // from setClass do not add the same class twice. A null list is left alone.
        if (mClassBeans != null) {
            int size = mClassBeans.size();
            boolean isExit = false;
            for (int i = 0; i < size; i++) {
                WorkClassBean work = mClassBeans.get(i);
                if (work.getClassId().equals(classBean.getClassId())) {
                    isExit = true;
                }
            }
            if (!isExit) {
                mClassBeans.add(classBean);
            }
        }
    }

    /** 更新选中的成员列表 */
    private void updateCommonbers() {
        // A chosen organize becomes one entry keyed by its organize id; otherwise each chosen
        // member becomes an entry keyed by person id, carrying the source object.
        mCommonbers = new ArrayList<CommonMember>();
        for (int i = 0; i < mOrganizes.size(); i++) {
            Organize organize = mOrganizes.get(i);
            if (!TextUtils.isEmpty(organize.getOrganizeId())) {
                if (organize.isChoose()) {
                    CommonMember commonMember = new CommonMember();
                    commonMember.setId(organize.getOrganizeId());
                    commonMember.setName(organize.getOrganizeName());
                    commonMember.setObject(organize);
                    mCommonbers.add(commonMember);
                } else {
                    List<OrganizeMember> organizeMembers = organize.getList();
                    for (int j = 0; j < organizeMembers.size(); j++) {
                        OrganizeMember organizeMember = organizeMembers.get(j);
                        if (organizeMember.isChoose()) {
                            CommonMember commonMember = new CommonMember();
                            commonMember.setId(organizeMember.getPersonid());
                            commonMember.setName(organizeMember.getName());
                            commonMember.setObject(organizeMember);
                            mCommonbers.add(commonMember);
                        }
                    }
                }
            }
        }
    }

    /** 设置作业截止日期 */
    @SuppressLint("NewApi")
    private void setWorkDate() {

        // Shows a date and time picker and writes the picked value into mDateTextView only when
        // confirmed; cancelling leaves the old text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.work_date, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.new_act_date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.new_act_time_picker);

        builder.setView(view);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH), 
        		cal.get(Calendar.DAY_OF_MONTH), null);
        Time now = new Time();
        now.setToNow();
        // Days before today cannot be picked.
        datePicker.setMinDate(now.toMillis(false));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        // The hour starts at the current hour and the minute at 12.
        timePicker.setCurrentMinute(12);

        builder.setTitle("选取截止时间");
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer sb = new StringBuffer();
                // DatePicker months start at zero, hence the plus one. The date part is
                // zero-padded, then two spaces follow.
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));
                sb.append("  ");
                // Hour and minute are not padded: 9 and 5 give "9:5:00". This text is what gets
                // sent as the finish time.
                sb.append(timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute()).append(":00");
                setPlanTimeText(sb.toString());
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
    	// Replaces the default finish, so Back behaves like the title's back button.
    	showSaveDialog();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the register call in onCreate, so that a destroyed activity stops receiving
        // upload bundles.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all the buttons and text views wired in initUi, chosen by view id.
        if (v.getId() == R.id.tv_members) {
            chooseMembers();
        } else if (v.getId() == R.id.tv_date) {
            setWorkDate();
        } else if (v.getId() == R.id.leftBtn) {
            showSaveDialog();
        } else if (v.getId() == R.id.btn_camera) {
        	showSheetDialog(HOMEWORK_TYPE_FOR_PIC);
        }else if (v.getId() == R.id.btn_voice) {
        	showSheetDialog(HOMEWORK_TYPE_FOR_AUDIO);
        }else if (v.getId() == R.id.btn_video) {
        	showSheetDialog(HOMEWORK_TYPE_FOR_VIDEO);
        } else if (v.getId() == R.id.btn_send) {
        	showSendDialog();
        }
    }

    private void showSheetDialog(final int attchType){
    	// Counts current attachments against MAX_ATTACHS; with 9 already present only the toast
    	// shows.
    	if(mExtraList != null && mExtraList.size() < MAX_ATTACHS){
    		ActionSheet.showSheetByWork(attchType,this, new ActionSheet.OnActionSheetSelected(){
    			@Override
    			public void onClick(int whichButton) {
    				addAttachs(attchType,whichButton);
    			}
    		},null);
    	}else{
    		Toast.makeText(this, "最多只能上传9个附件", Toast.LENGTH_LONG).show();
    	}
    }
    
    private void addAttachs(final int attchType , int whichButton){
        // Sheet button 0 means record or shoot, and 1 means pick an existing file. Only the camera
        // path returns a result here; the other screens start without a request code, and
        // attachments are added only by onEventMainThread.
        if (HOMEWORK_TYPE_FOR_PIC == attchType) {
            if (whichButton == 0) {
                openImageCaptureMenu();
            } else if (whichButton == 1) {
                openCustomGallery();
            }
        } else if (HOMEWORK_TYPE_FOR_AUDIO == attchType) {
    		if (whichButton == 0) {
    			AudioRecordActivity.launchToPublish(this, mJyUser.getPersonid());
    		} else if (whichButton == 1) {
    			AudioListActivity.launchToPublish(this, mJyUser.getPersonid());
    		}
        }else if(HOMEWORK_TYPE_FOR_VIDEO == attchType) {
    		if (whichButton == 0) {
    			VideoRecordActivity.launchToPublish(this, mJyUser.getPersonid());
    		} else if (whichButton == 1) {
				Intent intent = new Intent(this,VideoChooseActivity.class);
				intent.setAction("PUBLISH_HOMEWORK");
				intent.putExtra("UserId", mJyUser.getPersonid());
				startActivity(intent);
    		}
        }
    }
    
    private void showSaveDialog() {
    	// With no text and no attachments there is nothing to keep, so the screen closes without
    	// asking and any stored draft stays as it was.
    	if(TextUtils.isEmpty(mContentEditText.getText().toString()) && (mResourceIds==null || mResourceIds.size()<=0)){
    		finish();
    		return;
    	}
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置Dialog提示信息
        builder.setMessage("是否保存当前作业内容?");
        // 不保存：删除草稿并关闭
        builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Choosing not to save deletes the stored draft for this kind, not just the
                // current edits.
                removeCache();
                finish();
            }
        });
        // 保存：保存草稿并关闭
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                save();
                finish();
            }
        });
        builder.show();
    }
    
    private void showSendDialog() {
        // A confirmation dialog; only the confirm button goes on to send().
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.work_create_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(contentLayout);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                send();
            }
        });
        builder.show();
    }
    
    private void send() {
        // Checks run in order: receivers, finish time, then content. The first failure shows its
        // toast and stops.
        mWorkMembers = mMembersTextView.getText().toString();
        // The placeholder shown by setMembersText counts as "no receivers".
        if(TextUtils.isEmpty(mWorkMembers) || mWorkMembers.equals(getString(R.string.add_receive_person))){
        	Toast.makeText(this, R.string.app_choose_object, Toast.LENGTH_SHORT).show();
        }else{
        	// The finish time is the displayed text as is.
        	mWorkFinishTime = mDateTextView.getText().toString();
        	if(TextUtils.isEmpty(mWorkFinishTime)){
        		Toast.makeText(this, R.string.app_choose_subtime, Toast.LENGTH_SHORT).show();
        	}else{
        		// Without attachments, typed text is required. With attachments, or if
        		// mResourceIds is null, an empty text is allowed and buildWorkContent fills it in.
        		if(mResourceIds != null && mResourceIds.size() == 0){
        			//判断是否只是作业通知
        			mWorkContent = mContentEditText.getText().toString().trim();
        			if (TextUtils.isEmpty(mWorkContent)) {
        				Toast.makeText(this, R.string.app_input_content,Toast.LENGTH_SHORT).show();
        			}else{
        				//进行作业发送
        				TeachNoticeHandler teachNoticeHandler = new TeachNoticeHandler();
        		    	// The thread only posts a message; the handler then runs publishHomework
        		    	// on the main thread.
        		    	new Thread(){
        		    		@Override
        		    		public void run() {
        		    			super.run();
        		    			Message msg = new Message();
        		    			msg.what=1;
        		    			teachNoticeHandler.sendMessage(msg);
        		    		}
        		    	}.start();//新建线程通知发送
        			}
        		}else{
        			// The else branch publishes after the content is built.
        			mWorkContent = mContentEditText.getText().toString().trim();
        			// Replaces an empty text with attachment-type tags; typed text is kept.
        			buildWorkContent();
        			TeachNoticeHandler teachNoticeHandler = new TeachNoticeHandler();
        	    	new Thread(){
        	    		@Override
        	    		public void run() {
        	    			super.run();
        	    			Message msg = new Message();
        	    			msg.what=1;
        	    			teachNoticeHandler.sendMessage(msg);
        	    		}
        	    	}.start();//新建线程通知发送
        		}
        	}
        }
    }
    
    /**
     * Fills the content only when the teacher typed none, using one tag per attachment kind. The
     * tags always come in the order video, audio, picture, whatever order the attachments have.
     * One picture and one audio give "【音频】【图片】". The isCreate* flags are fields and are
     * cleared at the start of each build.
     */
    public void buildWorkContent(){
    	if(TextUtils.isEmpty(mWorkContent)){
    		StringBuffer sb = new StringBuffer();
    		isCreateVoice = false;
    		isCreateVideo = false;
    		isCreatePic = false;
    		// With no attachments no flag is set and the content becomes the empty string.
    		if(mExtraList != null && mExtraList.size()>0){
    			for(int i=0 ; i < mExtraList.size() ; i++){
    				WorkBean workBean = mExtraList.get(i);
    				if(workBean.getExtraType() == HOMEWORK_TYPE_FOR_AUDIO){
    					isCreateVoice = true;
    				}else if(workBean.getExtraType() == HOMEWORK_TYPE_FOR_VIDEO){
    					isCreateVideo = true;
    				}else if(workBean.getExtraType() == HOMEWORK_TYPE_FOR_PIC){
    					isCreatePic = true;
    				}
    			}
    		}
    		if(isCreateVideo){
    			sb.append("【");
    			sb.append("视频");
    			sb.append("】");
    		}
    		if(isCreateVoice){
    			sb.append("【");
    			sb.append("音频");
    			sb.append("】");
    		}
    		if(isCreatePic){
    			sb.append("【");
    			sb.append("图片");
    			sb.append("】");
    		}
    		mWorkContent = sb.toString();
    	}
    }

    private void loadClass() {
		// The cached organize list is used first; each entry goes through setClass, which
		// refreshes the receiver text every time.
		ArrayList<Organize> cachelist = (ArrayList<Organize>)EyuApplication.I.readObject("eyu.organize");
        if (cachelist != null && cachelist.size() != 0) {
            for (int i = 0; i < cachelist.size(); i++) {
                setClass(cachelist.get(i));
            }
        }else{
        	// Only when the cache is empty does this fetch classes, using the stored account,
        	// password and the user's session data.
        	final JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
            if (user != null) {
				List<Organize> mCacheList= (List<Organize>) EyuApplication.I.readObject("eyu.organize");
                if (mCacheList == null || mCacheList.size() == 0) {
                	FinalHttp http = new FinalHttp();
                    // Timeout is 60000 ms.
                    http.configTimeout(60000);
                    AjaxParams params = new AjaxParams();
                    params.put("username", EyuPreference.I().getAccount());
                    params.put("password", EyuPreference.I().getPwd());
                    params.put("usessionid", user.getUsessionid());
                    params.put("token", user.getToken());
                    // onStart and onFailure do nothing, so a failed fetch leaves the receivers
                    // empty with no message.
                    http.post(HttpActions.GETORGANIZE, params, new AjaxCallBack<String>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String t) {
                            // An empty body or an empty parsed list adds nothing.
                            if (!TextUtils.isEmpty(t)) {
                            	List<Organize> mCacheList = Organize.parseJSON(t);

                                if (mCacheList != null && mCacheList.size() != 0) {
                                    for (int i = 0; i < mCacheList.size(); i++) {
                                        setClass(mCacheList.get(i));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                        }
                    });
                }
            }
        }
    }

    private void setClass(Organize organize) {
        // Each organize goes through AppChooseMembersActivity.dropTeachers with true before it is
        // stored.
        AppChooseMembersActivity.dropTeachers(organize, true);
        mOrganizes.add(organize);
        // Rebuilds the receiver text and class beans from the whole list, so a list of n organizes
        // rebuilds n times.
        updateOrganize();
    }
    
    private void publishHomework() {
        // Disabled to block a second send while the request is running; OnError and OnEnd enable
        // it again.
        mSendButton.setEnabled(false);
        CreateHomeworkManager createHomeworkManager = new CreateHomeworkManager();
        createHomeworkManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog("正在发送...");
            }

            @Override
            public void OnError(String error) {
                mSendButton.setEnabled(true);
                // The progress dialog is dismissed only when an error text is given.
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(HomeworkCreateActivity.this, error, Toast.LENGTH_SHORT).show();
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                mSendButton.setEnabled(true);
                // Only the result "000000" counts as success: the draft is deleted, other
                // subscribers are told, and the screen closes. Any other result keeps the screen
                // open with the failure toast.
                if (!TextUtils.isEmpty(result) && "000000".equals(result)) {
                	removeCache();
                	sendSuccessWorkMsg();
                    Toast.makeText(getBaseContext(), R.string.app_hw_create_success, Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(HomeworkCreateActivity.this, R.string.app_hw_create_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The kind is turned into its server code, for example an audio homework becomes "t2".
        String hwType = changeType(mCurrentType);
        // Sends the finish time and content as set by send(), with the current resource ids and
        // class beans.
        createHomeworkManager.pushHomework(hwType, mWorkFinishTime, mWorkContent, mResourceIds, mClassBeans);
    }
    
    private void sendSuccessWorkMsg(){
    	Bundle mbBundle = new Bundle();
		// The "work_create_success" key is the signal for other subscribers; this activity's own
		// handler ignores it because it has no upload status.
		mbBundle.putString("work_create_success", "success");
		EventBus.getDefault().post(mbBundle);
    }
    
    private void save(){
    	// An empty draft deletes any stored one instead of saving, and no toast is shown.
    	if(TextUtils.isEmpty(mContentEditText.getText().toString()) && (mResourceIds==null || mResourceIds.size()<=0)){
    		removeCache();
    	}else{
        	AppSave appSave=new AppSave();
        	mWorkMembers = mMembersTextView.getText().toString();
        	mWorkFinishTime = mDateTextView.getText().toString();
            mWorkContent = mContentEditText.getText().toString().trim();
            // Content-less drafts store the generated tags, for example "【图片】", and loadDraftData
            // later restores that as the text.
            buildWorkContent();
            appSave.setMembers(mWorkMembers);
            appSave.setFinishTime(mWorkFinishTime);
            appSave.setWorkContent(mWorkContent);
            appSave.setResourceIds(mResourceIds);
            appSave.setWorkBeans(mExtraList);
            appSave.setClassInfoBeans(mClassBeans);
            // The key depends on mCurrentType, so each homework kind keeps its own draft.
            EyuApplication.I.saveObject(appSave, EyuPreference.I().getPersonId()+mCurrentType+"_work");
            ToastUtil.showToast(getBaseContext(), "已保存草稿");
    	}
    }
    
    /**
     * Deletes the draft stored under the same key that save and loadDraftData use.
     */
    private void removeCache(){
		EyuApplication.I.delCache(EyuPreference.I().getPersonId()+mCurrentType+"_work");
    }
    
    
    /**
     * Its result returns under PICK_FROM_CAMERA, where the image path goes on to the preview
     * screen.
     */
    private void openImageCaptureMenu(){
    	Intent intent = new Intent(this, UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
    }
    
    private void openCustomGallery(){
    	Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_UPLOAD");
		// Asks for no more than the attachment slots still free: with 3 attachments the limit is
		// 6.
		i.putExtra("limit", 9 - mExtraList.size());
        i.putExtra("UserId", mJyUser.getPersonid());
        startActivityForResult(i, PICK_FROM_GALLARY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case SELECT_MEMBERS:// 班级
                if (data != null) {
                    Serializable serializable_organize = data.getSerializableExtra("organizes");
                    if (serializable_organize != null) {
                        // The picker's list replaces the old one entirely. Class beans are cleared
                        // first so updateOrganize rebuilds them only from the new choice.
                        mOrganizes = (ArrayList<Organize>) serializable_organize;
                        clearClassList();
                        updateOrganize();
                    }
                }
                break;
            case PICK_FROM_CAMERA:
            	// The captured photo path goes to ImagePreviewActivity with the person id.
            	String path = data.getStringExtra("image_path");
    			ImagePreviewActivity.launchToPublish(this, path,mJyUser.getPersonid());
    			break;
            default:
                break;
            }
        }

    }
    
    /**
     * Empties the class beans in place, keeping the same list object.
     */
    private void clearClassList(){
		if(mClassBeans != null && mClassBeans.size() >0)
			mClassBeans.clear();
    }
    
    /**
     * Measures the clip with MediaPlayer on a worker thread and passes the milliseconds through
     * the TextView's tag. The UI thread formats the value and caches it on the bean.
     */
    private void setAudioDuration(final TextView tv,final String url ,final WorkBean workExtraUIBean){
		new Thread(){
			@Override
			public void run() {
				super.run();
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(url);
					// A blocking prepare, which is acceptable only because this runs off the main
					// thread.
					player.prepare();
					int duration = player.getDuration();
					// The tag is set only on success; if the file fails to load, the tag is not an
					// Integer and the text stays unchanged.
					tv.setTag(duration);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try {
						// stop can throw IllegalStateException when prepare failed, so it is
						// caught here and release still runs.
						player.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					player.release();
				}
				
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(tv != null && tv.getTag() instanceof Integer){
							int time = (Integer)tv.getTag();
							// Rounds up to whole seconds: 2300 ms becomes 2.3, then 3, shown as
							// "3''".
							String timelong = (int)Math.ceil(time/1000.0)+"''";
							tv.setText(timelong);
							workExtraUIBean.setVoice_lenght(timelong);
						}
					}
				});
			}
		}.start();
	}
}
