/*
 * Shows one notice in detail, either a class notice fetched by its id or a school notice whose
 * fields arrive as a JSON string in the launching intent. For class notices the server reply is
 * cached per user and notice, so a saved copy is shown at once and then replaced when the fresh
 * reply arrives. Attachments become WorkResVo entries, drawn as voice rows or image tiles. Voice
 * rows play through one shared SpeechManager whose callbacks drive the icon animation via a
 * Handler. Recipients become Organize groups, summarised in one text line and opened in
 * ShowMemberActivity. Leaving the screen returns the notice id marked as read.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import net.cylalix.app.eyu.entity.ClassNotifiDetail;
import net.cylalix.app.eyu.entity.ClassNotifyItem;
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
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.AppNoticeDetailManager;
import net.cylalix.app.eyu.manager.SchoolNotifiManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.LocalFileControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice playback is shared across all voice rows: audioplayerState, animImage and speech together
 * decide whether a tap starts, switches or stops playback.
 */
public class AppClassDetailActivity extends BaseActivity implements OnClickListener {

    /** 语音播放状态：播放中，停止播放 */
    public static final int PLAYER_STATE_PLAY = 1;
    public static final int PLAYER_STATE_STOP = 2;
    /**
     * Our own record of playback, which can drift from the real track state when a clip ends by
     * itself; the click handler and onDestroy re-sync it from speech.getAudioTrackRunState()
     * before acting on it.
     */
    private int audioplayerState = PLAYER_STATE_STOP;
    // 播放语音图片
    private ImageView animImage;
    private SpeechManager speech = new SpeechManager();
    private Handler mHandler = new Handler();

    public final static int MIC_STATE_PRESSED = 1; // 按下
    public final static int MIC_STATE_DISABLED = 2; // 禁用
    private static int microphoneState = MIC_STATE_DISABLED;

    private JyUser jyUser;
    private Context mContext;

    private ImageButton leftBtn;
    private TextView title;

    private LinearLayout layout_send_classs;
    private TextView tv_theme;
    private TextView tv_attach;
    private TextView tv_people;
    private TextView tv_content;
    private LinearLayout extraVoiceLayout, extraPicLayout;
    private LinearLayout layout_members;
    private TextView tv_members;
    /**
     * Notice id from the intent; empty means a school notice. It is also part of the cache key and
     * the id returned by finishActivity.
     */
    private String id;

    private AppNotice appNotice;
    private ClassNotifyItem classNotifyItem;
    private LinearLayout layout_send_people;
    /**
     * True for class notices (id present), false for school notices whose data is parsed from the
     * content extra instead of loaded from the server.
     */
    private boolean isClassNotice = true;

    /**
     * Screen width in pixels, used to size voice rows and image tiles in setExtraResItem.
     */
    private int width;
    private int height;
    /**
     * JSON text for school notices; title, senderName, content and schoolnotificationid are read
     * from it.
     */
    private String content;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mContext = this;
        WindowManager wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        // A saved user is required here, because its user type picks the layout and its person id
        // forms the cache key.
        jyUser = (JyUser) (EyuApplication.I.readObject("eyu.user"));
        id = getIntent().getStringExtra("id");
        content = getIntent().getStringExtra("content");
        if (TextUtils.isEmpty(id)) {
            isClassNotice = false;
        }
        String userType = jyUser.getUsertype();
        // User type "1" gets the app_class_detail layout, and the setup methods then show the
        // class row and hide the sender row; every other type gets the second layout with the
        // reverse.
        if ("1".equals(userType)) {
            setContentView(R.layout.app_class_detail);
        } else {
            setContentView(R.layout.app_class_detail2);
        }
        initTitle();
        initView();
        loadDetail();
        // 自动播放
        speech.setPlayListener(autoPlayListener);

        // Cache key example: person id "p7" and notice id "42" give "p7.type1.42", the same key
        // setupAppNoticeDetail saves under. The cached copy is drawn after the request has been
        // started; if the reply succeeds, OnEnd clears the attachment rows before drawing it
        // again.
        AppNoticeDetail mAppNoticeDetail = (AppNoticeDetail) EyuApplication.I.readObject((jyUser.getPersonid() + ".type1." + id), null);
        if (mAppNoticeDetail != null) {
            setupAppNoticeDetail(mAppNoticeDetail);
        }
    }

    /**
     * Besides the title text, this is where a school notice sends its read receipt, so
     * isClassNotice must already be set.
     */
    private void initTitle() {
        title = (TextView) findViewById(R.id.title);
        if (isClassNotice) {
            title.setText(R.string.app_class_notify);
        } else {
            title.setText(R.string.app_school_notify);
            response2Web();
        }

        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through finishActivity so that the caller gets the read
                // result, just as with the back key.
                finishActivity();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the read receipt for a school notice; the listener only logs the reply. If content is
     * not valid JSON, or has no schoolnotificationid, no receipt is sent.
     */
    private void response2Web() {
        SchoolNotifiManager manager = new SchoolNotifiManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String data) {
            }

            @Override
            public void OnEnd(String data) {
                Log.d("SchoolNotifiManager-->" + data);
            }
        });
        try {
            JSONObject contentOb = new JSONObject(content);
            String schoolnotificationid = contentOb.optString("schoolnotificationid");
            if (!TextUtils.isEmpty(schoolnotificationid)) {
                manager.receipt(schoolnotificationid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        tv_theme = (TextView) findViewById(R.id.tv_theme);
        tv_attach = (TextView) findViewById(R.id.tv_attach);
        tv_people = (TextView) findViewById(R.id.tv_people);
        tv_members = (TextView) findViewById(R.id.tv_members);
        tv_content = (TextView) findViewById(R.id.tv_content);
        layout_send_classs = (LinearLayout) findViewById(R.id.layout_send_class);
        layout_send_people = (LinearLayout) findViewById(R.id.layout_send_people);
        layout_members = (LinearLayout) findViewById(R.id.layout_members);
        extraVoiceLayout = (LinearLayout) findViewById(R.id.layout_voice_extra);
        extraPicLayout = (LinearLayout) findViewById(R.id.layout_pic_extra);
        layout_members.setOnClickListener(this);
        // Long-press copies the notice body to the clipboard through the old android.text
        // ClipboardManager. It returns true even when the text is empty, so the long-press is
        // always consumed.
        tv_content.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                String content = tv_content.getText().toString();
                if (!TextUtils.isEmpty(content)) {//文本有内容才复制
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(content);
                    Toast.makeText(getBaseContext(), "已复制!", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    /**
     * School notices are filled straight from the content JSON with the class row hidden; a JSON
     * error is only printed and leaves the fields as they are. Class notices are requested from
     * the server by id.
     */
    private void loadDetail() {
        if (!isClassNotice) {
            extraPicLayout.removeAllViews();
            extraVoiceLayout.removeAllViews();
            layout_send_classs.setVisibility(View.GONE);
            try {
                JSONObject contentOb = new JSONObject(content);
                tv_theme.setText(contentOb.optString("title"));
                tv_people.setText(contentOb.optString("senderName"));
                tv_content.setText(contentOb.optString("content"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            AppNoticeDetailManager manager = new AppNoticeDetailManager();
            manager.setOnWebLoadListener(new OnWebLoadListener<AppNoticeDetail>() {

                @Override
                public void OnStart() {
                    showDialog();
                }

                @Override
                public void OnError(String data) {
                    // Both the dialog dismissal and the toast happen only when the error message
                    // is non-empty.
                    if (!TextUtils.isEmpty(data)) {
                        dismissdialog();
                        Toast.makeText(getBaseContext(), data, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void OnEnd(AppNoticeDetail data) {
                    dismissdialog();
                    // Only code "000000" counts as success. Any other reply, or none at all, shows
                    // a toast and closes the screen.
                    if (data != null && "000000".equals(data.getCode())) {
                        // The rows are cleared first because the cached copy drawn in onCreate may
                        // already have added voice and image items.
                        extraPicLayout.removeAllViews();
                        extraVoiceLayout.removeAllViews();
                        setupAppNoticeDetail(data);
                    } else {
                        Toast.makeText(getBaseContext(), "查询失败！", Toast.LENGTH_SHORT).show();
                        AppClassDetailActivity.this.finish();
                    }

                }

            });
            manager.loadAppNoticeDetail(id);
        }
    }

    /**
     * Fills the screen from a ClassNotifiDetail. Recipients come from its JSON tree string through
     * getTree, and attachments come from its resource list.
     */
    private void setupView(ClassNotifiDetail classNotifiDetail) {
        tv_theme.setText(classNotifiDetail.getNotificationName());
        tv_content.setText(classNotifiDetail.getNotificationcontent());
        if (jyUser.getUsertype().equals("1")) {
            layout_send_people.setVisibility(View.GONE);
            layout_send_classs.setVisibility(View.VISIBLE);
        } else {
            layout_send_people.setVisibility(View.VISIBLE);
            layout_send_classs.setVisibility(View.GONE);
        }
        tv_people.setText(TextUtils.isEmpty(classNotifiDetail.getTeacherName()) ? "班主任" : classNotifiDetail.getTeacherName());
        getTree(classNotifiDetail.getTreeStr());
        // Group summary: a group with no member count is named whole; a group whose count equals
        // its member list size is also named whole; otherwise each member is named. Example: A (no
        // count) and B (count "3", members X and Y) give "A,X,Y" after the trailing comma is cut
        // off. A count must be a decimal integer, or parseInt throws.
        if (organizes != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < organizes.size(); i++) {
                Organize organize = organizes.get(i);
                String num = organize.getOrganizeNumber();
                if (TextUtils.isEmpty(num)) {
                    sb.append(organize.getOrganizeName());
                    sb.append(",");
                } else {
                    int count = Integer.parseInt(num);
                    List<OrganizeMember> organizeMembers = organize.getList();
                    if (count == organizeMembers.size()) {
                        sb.append(organize.getOrganizeName());
                        sb.append(",");
                    } else {
                        for (int j = 0; j < organizeMembers.size(); j++) {
                            sb.append(organizeMembers.get(j).getName());
                            sb.append(",");
                        }
                    }
                }
            }
            tv_members.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
        }
        // Replaces the listener set in initView; both open the same member screen with the current
        // organizes.
        layout_members.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppClassDetailActivity.this, ShowMemberActivity.class);
                intent.putExtra("organize", organizes);
                startActivity(intent);

            }
        });
        setExtraResItems(classNotifiDetail.getResList());
    }

    /**
     * Recipient groups shared by setupView, setupAppNoticeDetail, getTree and the member screen
     * launchers. They stay null until a detail carrying recipients is drawn.
     */
    private ArrayList<Organize> organizes;

    /**
     * Draws a class notice reply and also saves the whole reply under the user/notice key, so the
     * next visit can show it before the network answers. Nothing is drawn or saved when the reply
     * has no data.
     */
    private void setupAppNoticeDetail(AppNoticeDetail result) {
        AppNoticeData appNoticeData = result.getData();
        if (appNoticeData != null) {
            EyuApplication.I.saveObject(result, jyUser.getPersonid() + ".type1." + id);
            tv_theme.setText(appNoticeData.getTitle());
            tv_content.setText(appNoticeData.getContent());
            if (jyUser.getUsertype().equals("1")) {
                layout_send_people.setVisibility(View.GONE);
                layout_send_classs.setVisibility(View.VISIBLE);
            } else {
                layout_send_people.setVisibility(View.VISIBLE);
                layout_send_classs.setVisibility(View.GONE);
            }
            tv_people.setText(appNoticeData.getPublishername());

            // 获取附件
            List<AppNoticeAttach> appNoticeAttachs = appNoticeData.getAttach();
            if (appNoticeAttachs != null) {
                List<WorkResVo> workResVos = new ArrayList<WorkResVo>();
                for (AppNoticeAttach appNoticeAttach : appNoticeAttachs) {
                    String type = appNoticeAttach.getType();
                    WorkResVo workResVo = new WorkResVo();
                    // Type "pcm" (exact case) becomes a voice entry. png, jpg and gif (any case)
                    // become image entries with thumbnail and full URLs. Any other type still adds
                    // an entry with neither set.
                    if ("pcm".equals(type)) {
                        workResVo.setSoundFileUrl(appNoticeAttach.getUrl());
                        // The length string is later parsed as a long and divided by 1000 to get
                        // seconds, so it must be numeric.
                        workResVo.setSoundLength(appNoticeAttach.getLength());
                    } else if ("png".equalsIgnoreCase(type) || "jpg".equalsIgnoreCase(type) || "gif".equalsIgnoreCase(type)) {
                        workResVo.setSmallLogoUrl(appNoticeAttach.getThumbUrl());
                        workResVo.setLargeLogoUrl(appNoticeAttach.getUrl());
                    }
                    workResVos.add(workResVo);
                }
                setExtraResItems(workResVos);
            }

            // 获取对象
            List<AppNoticeObjectsList> appNoticeObjectsLists = appNoticeData.getObjects();
            if (appNoticeObjectsLists != null) {
                // This local list shadows the field until it is stored below, so the field is
                // replaced only as a whole. Each class becomes a group, and each object's id
                // serves as both account and person id.
                ArrayList<Organize> organizes = new ArrayList<Organize>();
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
        }
        // This uses the field, so when the reply has no objects a list set by an earlier call is
        // summarised again.
        if (organizes != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < organizes.size(); i++) {
                Organize organize = organizes.get(i);
                String num = organize.getOrganizeNumber();
                if (TextUtils.isEmpty(num)) {
                    sb.append(organize.getOrganizeName());
                    sb.append(",");
                } else {
                    int count = Integer.parseInt(num);
                    List<OrganizeMember> organizeMembers = organize.getList();
                    if (count == organizeMembers.size()) {
                        sb.append(organize.getOrganizeName());
                        sb.append(",");
                    } else {
                        for (int j = 0; j < organizeMembers.size(); j++) {
                            sb.append(organizeMembers.get(j).getName());
                            sb.append(",");
                        }
                    }
                }
            }
            tv_members.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
        }

    }

    /**
     * Parses a JSON array of Organize into the field. An empty string leaves the field unchanged.
     * The anonymous TypeToken keeps the generic type, and Gson builds an ArrayList for a List
     * target, which fits the field.
     */
    private void getTree(String treeStr) {
        if (!TextUtils.isEmpty(treeStr)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Organize>>() {
            }.getType();
            organizes = gson.fromJson(treeStr, type);
        }
    }

    /**
     * The count label covers voice and image entries together. With no entries it turns INVISIBLE,
     * still taking its space, and nothing is added. The rows are not cleared here; callers do
     * that.
     */
    private void setExtraResItems(final List<WorkResVo> resList) {
        if (resList == null || resList.size() == 0) {
            tv_attach.setVisibility(View.INVISIBLE);
            return;
        }
        tv_attach.setText(resList.size() + "");
        tv_attach.setVisibility(View.VISIBLE);
        for (int j = 0; j < resList.size(); j++) {
            WorkResVo workResVo = resList.get(j);
            setExtraResItem(workResVo, resList);
        }
    }

    /**
     * A non-empty soundLength makes a voice row; anything else becomes an image tile. resVos is
     * the whole list, which image taps use to build the gallery.
     */
    private void setExtraResItem(WorkResVo workResVo, final List<WorkResVo> resVos) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        if (!TextUtils.isEmpty(workResVo.soundLength)) {
            extraVoiceLayout.setVisibility(View.VISIBLE);
            View item = layoutInflater.inflate(R.layout.app_class_ntf_voice_item, null);
            // Each inflated voice row overwrites animImage, so after setup it points at the last
            // voice row built.
            animImage = (ImageView) item.findViewById(R.id.icon_sound);
            // The icon drawable must be an AnimationDrawable, because the cast here and in the
            // handlers assumes it.
            AnimationDrawable anim = (AnimationDrawable) animImage.getDrawable();
            if (anim.isRunning()) {
                anim.stop();
            }
            final ImageView iv_read = (ImageView) item.findViewById(R.id.icon_sound_no_read);
            TextView tv_length = (TextView) item.findViewById(R.id.tv_time_length);
            ImageButton iv_delete = (ImageButton) item.findViewById(R.id.btn_delete);
            iv_delete.setVisibility(View.GONE);
            String pcmFile = workResVo.getSoundFileUrl();
            // The local file name is the URL's hash as eight hex digits. A hash of 255 gives
            // "000000ff.pcm" and -1 gives "ffffffff.pcm". A null URL hashes the text "null", so it
            // still gets a name.
            String fileName = String.format("%08x.pcm", String.valueOf(pcmFile).hashCode());
            final File audioFile = new File(LocalFileControl.getInstance(this).getAudioPath(), fileName);
            // The "not read" marker shows whenever the clip has not been downloaded yet.
            if (audioFile.exists()) {
                iv_read.setVisibility(View.GONE);
            } else {
                iv_read.setVisibility(View.VISIBLE);
            }
            // soundLength must parse as a long, or NumberFormatException is thrown while the row
            // is built.
            tv_length.setText(EduTools.getVoicetimeDesc(Long.parseLong(workResVo.getSoundLength())));
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The animation of the previously current icon is stopped first, whichever
                    // branch follows.
                    AnimationDrawable anim = (AnimationDrawable) animImage.getDrawable();
                    if (anim.isRunning()) {
                        anim.stop();
                    }
                    // Tapping while playing, when this item is the remembered one, stops
                    // playback. Otherwise any current playback is stopped and this item is
                    // started.
                    if (audioplayerState == PLAYER_STATE_PLAY && animImage == v.findViewById(R.id.icon_sound)) {
                        audioplayerState = PLAYER_STATE_STOP;
                        speech.stopAudioTrack();
                    } else {
                        // Switching rows: the old clip is stopped, which leaves the state STOP so
                        // that the new row starts below.
                        if ((audioplayerState == PLAYER_STATE_PLAY && animImage != v.findViewById(R.id.icon_sound))) {
                            audioplayerState = PLAYER_STATE_STOP;
                            speech.stopAudioTrack();
                        }
                        workMessageItemflag = (WorkMessageItem) v.getTag();
                        animImage = (ImageView) v.findViewById(R.id.icon_sound);
                        // If the track already finished on its own, the stale PLAY flag is cleared
                        // so this tap starts playback instead of stopping.
                        if (!speech.getAudioTrackRunState()) {
                            audioplayerState = PLAYER_STATE_STOP;
                        }
                        if (audioplayerState == PLAYER_STATE_STOP) {
                            audioplayerState = PLAYER_STATE_PLAY;
                            // "null" is checked too, matching the text String.valueOf gives for a
                            // null URL; the state is put back to STOP.
                            if (pcmFile == null || pcmFile.equals("") || pcmFile.equals("null")) {
                                audioplayerState = PLAYER_STATE_STOP;
                                Toast.makeText(getApplicationContext(), "正在加载语音，请稍后重试...", Toast.LENGTH_SHORT).show();
                            } else {
                                //获取设定的播放环境
                                int streamType = EyuPreference.I().getInt("streamType", android.media.AudioManager.STREAM_MUSIC);
                                android.util.Log.d(this.getClass().toString(), "read pcm file name:" + pcmFile);

                                // A downloaded clip plays directly. Otherwise it is downloaded to
                                // the same hashed path and played on success, so later taps find
                                // it on disk.
                                if (audioFile.exists()) {
                                    iv_read.setVisibility(View.GONE);
                                    speech.startAudioTrack(audioFile.getPath());
                                } else {
                                    iv_read.setVisibility(View.VISIBLE);
                                    FinalHttp finalHttp = new FinalHttp();
                                    finalHttp.download(pcmFile, audioFile.getPath(), new AjaxCallBack<File>() {

                                        @Override
                                        public void onSuccess(File t) {
                                            super.onSuccess(t);
                                            if (t != null) {
                                                iv_read.setVisibility(View.GONE);
                                                speech.startAudioTrack(t.getPath());
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                                            super.onFailure(t, errorNo, strMsg);
                                        }

                                    });
                                }
                            }
                        } else {
                            audioplayerState = PLAYER_STATE_STOP;
                            speech.stopAudioTrack();
                        }
                    }


                }
            });

            // Row width grows with duration. Example: if the width is 1080 px and 24 dp comes to
            // 72 px, then imgwidth = floor(1008 / 2) = 504, uch = 504 / 60 = 8 px per second, and
            // a 45000 ms clip gives 45 * 8 = 360 px. A 15 s clip gives 120 px, which is raised to
            // the 60 dp minimum.
            int warpWidth = DisplayUtil.dip2px(getBaseContext(), 24);//左右
            int imgwidth = (int) Math.floor((width - warpWidth) / 2.0);
            long time = Long.parseLong(workResVo.getSoundLength()) / 1000;
            int uch = imgwidth / 60;
            int width = (int) (uch * time);
            width = Math.max(width, DisplayUtil.dip2px(getBaseContext(), 60));
            android.util.Log.i("test", time + "***" + uch + "***" + width);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 12;
            extraVoiceLayout.addView(item, params);

        } else { //图片
            extraPicLayout.setVisibility(View.VISIBLE);
            View item = layoutInflater.inflate(R.layout.app_homework_extra_image_item, null);
            ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);
            // Four square tiles per row after 30 dp of total horizontal padding. Example: with
            // 1080 px and 30 dp = 90 px, each side is floor(990 / 4) = 247 px.
            int warpWidth = DisplayUtil.dip2px(getBaseContext(), (7 + 8 + 7 + 8));//左右
            int imgwidth = (int) Math.floor((width - warpWidth) / 4.0);
            iv_logo.setScaleType(ScaleType.CENTER_CROP);
            iv_logo.setBackgroundColor(Color.parseColor("#e0e0e0"));
            iv_logo.setLayoutParams(new FrameLayout.LayoutParams(imgwidth, imgwidth));
            ImageButton iv_delete = (ImageButton) item.findViewById(R.id.btn_delete);
            iv_delete.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(workResVo.getSmallLogoUrl(), iv_logo, EyuApplication.displayOptions(true, true));
            // The tag lets the click handler find which entry was tapped.
            item.setTag(workResVo);
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The gallery lists only the non-voice entries, in list order, and the index
                    // counts only those. A duplicate URL maps to its first position. If the lookup
                    // throws, for instance on a null URL, the index stays 0.
                    ImagePackage imagePackage = new ImagePackage();
                    List<String> urls = new ArrayList<String>();
                    for (int i = 0; i < resVos.size(); i++) {
                        WorkResVo reVo = resVos.get(i);
                        if (TextUtils.isEmpty(reVo.getSoundLength())) {
                            urls.add(reVo.getLargeLogoUrl());
                        }
                    }
                    int index = 0;
                    try {
                        for (int i = 0; i < urls.size(); i++) {
                            if (((WorkResVo) v.getTag()).getLargeLogoUrl().equals(urls.get(i))) {
                                index = i;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imagePackage.setUrls(urls);
                    Intent intent = new Intent(AppClassDetailActivity.this, PreImageActivity.class);
                    intent.putExtra("imagePackage", imagePackage);
                    intent.putExtra("index", index);
                    startActivity(intent);
                }

            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            extraPicLayout.addView(item, params);
        }
    }

    /**
     * Reports to the caller that this notice, by id, is now read (isread 1) under the
     * "notice_class" extra, then closes. For school notices the id is empty.
     */
    private void finishActivity() {
        Intent intent = new Intent();
        appNotice = new AppNotice();
        appNotice.setNoticeid(id);
        appNotice.setIsread(1);
        intent.putExtra("notice_class", appNotice);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 自动播放监听
     */
    public AutoPlayListener autoPlayListener = new AutoPlayListener() {

        @Override
        public void stop() { // 停止动画

            // SpeechManager callbacks are posted to voiceHandler rather than touching the view
            // here: what 2 stops the icon animation and what 1 starts it.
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
     * Created as a field, so it is bound to the thread that builds the activity. Any what other
     * than 2 starts animImage's animation, and nothing happens while no voice row exists.
     */
    private Handler voiceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (animImage != null) {
                        AnimationDrawable anim = (AnimationDrawable) animImage.getDrawable();
                        if (anim.isRunning()) {
                            anim.stop();
                        }
                    }
                    break;

                default:
                    if (animImage != null) {
                        AnimationDrawable anim = (AnimationDrawable) animImage.getDrawable();
                        anim.start();
                    }
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag is re-synced first so that a clip which has already ended is not stopped again.
        if (!speech.getAudioTrackRunState()) {
            audioplayerState = PLAYER_STATE_STOP;
        }

        if (audioplayerState == PLAYER_STATE_PLAY) {
            speech.stopAudioTrack();
        }
    }

    public WorkMessageItem workMessageItemflag = null;

    /**
     * Activity-wide click handler; only the recipients row is handled here, and setupView may
     * replace that listener with its own.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_members:
                showMembers();
                break;

            default:
                break;
        }
    }

    private void showMembers() {
        Intent intent = new Intent(this, ShowMemberActivity.class);
        intent.putExtra("organize", organizes);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Leaving the screen stops the icon animation, through the same handler message the speech
     * callback uses, and stops the track. Any exception is only printed, so onStop still
     * completes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            Message message = voiceHandler.obtainMessage();
            message.what = 2;
            voiceHandler.sendMessage(message);
            speech.stopAudioTrack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

}
