/*
 * Drives the Me tab and the screens it opens after a real login against the test server. The
 * checks cover what the screens show and the state left behind on the server and in the app:
 * passwords, bound phone, avatar, login flag and message rows. Each test logs in, opens the Me tab
 * through the tab host, and follows every click with next() to the activity it started. IM
 * messages arrive through server.sendIm and push messages through a broadcast. Tones are counted
 * through MediaPlayer creation hooks. Native graphics mode gives real bitmaps, so the avatar crop
 * and the QR decode work on actual pixels.
 */
package net.cylalix.app.eyu.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.protobuf.ByteString;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.im.protobuf.Message.UserMsg;
import net.cylalix.app.eyu.im.receiver.IMPushMessageBroadcastReceiver;
import net.cylalix.app.eyu.im.service.IMPushService;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.DownloadService;
import net.cylalix.app.eyu.ui.GuideActivity;
import net.cylalix.app.eyu.ui.LoginActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.app.AppTeachCollectionActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesImageActivity;

/**
 * The Me tab and the settings and account screens as a logged-in user reaches them,
 * against the server stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {

	/**
	 * The shadow of this application records the activities and services that were started and
	 * stopped, and the tests read those queues.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the Me tab of the main screen and returns the tab's view. */
	private static View meTab(MainActivity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MeFragment.class.getSimpleName());
		// The tab switch creates the fragment through the fragment manager rather than at once, so
		// the wait on its tag lets the lookup on the next line find it.
		waitFor("the Me tab", () -> main.getSupportFragmentManager()
				.findFragmentByTag(MeFragment.class.getSimpleName()) != null);
		return main.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getSimpleName()).getView();
	}

	/** Logs in and opens the settings menu from the Me tab. */
	private static SettingsActivity settings(String account) {
		// Every caller uses the same password, so only the account differs.
		meTab(login(account, "abc123")).findViewById(R.id.setting).performClick();
		return next(SettingsActivity.class);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) view(activity, id)).setText(text);
	}

	/**
	 * Reads the user object the app persisted under "eyu.user", so a test can check that a change
	 * reached local storage and not only the server.
	 */
	private static JyUser savedUser() {
		return (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	/**
	 * teacher1 is person 1001 on the server, as the IM and phone checks further down rely on.
	 */
	@Test
	public void meTabShowsTheUserAndOpensItsRows() {
		View me = meTab(login("teacher1", "abc123"));
		assertEquals("王芳", ((TextView) me.findViewById(R.id.name)).getText().toString());
		assertEquals("账号：teacher1", ((TextView) me.findViewById(R.id.account)).getText().toString());

		me.findViewById(R.id.bindPhone).performClick();
		assertTrue(text(next(BindedPhoneActivity.class), R.id.tv_phone).contains("13800000001"));
		me.findViewById(R.id.settings_user).performClick();
		assertEquals("示范小学", text(next(UserInfoActivity.class), R.id.s_school));
		me.findViewById(R.id.mycollect).performClick();
		// The collection screen is only checked as a started intent; it is not launched.
		assertClass(AppTeachCollectionActivity.class, shadowOf(app()).getNextStartedActivity());
		me.findViewById(R.id.setting).performClick();
		next(SettingsActivity.class);
	}

	@Test
	public void theLegacyMorePageOpensMeWithABackButton() {
		login("parent1", "abc123");
		// A bare FragmentActivity hosts MoreFragment outside the main screen. Its left button
		// opens MeActivity, which on this route shows a back button that finishes it.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MoreFragment.newInstance())
				.commitNow();
		host.findViewById(R.id.leftBtn).performClick();
		MeActivity me = next(MeActivity.class);
		assertEquals("张伟", text(me, R.id.name));
		assertEquals(View.VISIBLE, view(me, R.id.leftBtn).getVisibility());
		view(me, R.id.leftBtn).performClick();
		assertTrue(me.isFinishing());
	}

	@Test
	public void settingsChecksForAnUpdateAndLogsOut() {
		SettingsActivity settings = settings("teacher1");
		view(settings, R.id.settings_update).performClick();
		// No version has been announced yet, so the check answers with the up-to-date toast and
		// opens no dialog.
		assertEquals("已是最新版本", toast("the version check"));

		// After this announcement the server reports a version with these notes, so the same
		// button now opens the update dialog.
		server.announceVersion(17, 1, "修复了几个问题");
		view(settings, R.id.settings_update).performClick();
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了几个问题", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		dialog.findViewById(R.id.updateBtn).performClick();
		Intent download = shadowOf(app()).getNextStartedService();
		// Other services, such as the IM push service, may already sit in the started-services
		// queue, so the loop drains it until it reaches DownloadService.
		while (!download.getComponent().getClassName().equals(DownloadService.class.getName())) {
			download = shadowOf(app()).getNextStartedService();
		}

		// a chat message still being sent is marked failed on the way out
		MessageDao messages = EyuApplication.I.getDaoSession().getMessageDao();
		// This row, in state 0, is inserted before logout; the check after logout expects state 2
		// for it.
		Message sending = new Message();
		sending.setMsgId("m-sending");
		sending.setType(0);
		sending.setState(0);
		messages.insert(sending);
		// Logout is pressed only once the IM connection is up, so the later offline check shows
		// that logout dropped the connection, not that it never opened.
		waitFor("the IM login", () -> server.isOnline("1001"));
		view(settings, R.id.logout).performClick();
		next(LoginActivity.class);
		assertFalse(server.isOnline("1001"));
		assertClass(IMPushService.class, shadowOf(app()).getNextStoppedService());
		// The default of true means this passes only if the flag was actually stored as false.
		assertFalse(EyuPreference.I().getBoolean("ifhaslogin", true));
		assertEquals(Integer.valueOf(2), messages.queryBuilder().where(MessageDao.Properties.MsgId.eq("m-sending"))
				.unique().getState());
	}

	@Test
	public void passwordChangeChecksTheOldOneThenTheNewOneLogsIn() {
		SettingsActivity settings = settings("teacher1");
		view(settings, R.id.settings_password).performClick();
		Dialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.et_pwd)).setText("abc124");
		ask.findViewById(R.id.btn_ok).performClick();
		assertEquals("原密码不正确", toast("the old password check"));
		((EditText) ask.findViewById(R.id.et_pwd)).setText("abc123");
		ask.findViewById(R.id.btn_ok).performClick();

		ChangePasswordActivity change = next(ChangePasswordActivity.class);
		type(change, R.id.et_pwd, "xyz789");
		type(change, R.id.et_pwd1, "xyz788");
		view(change, R.id.btn_submit).performClick();
		assertEquals("两次输入的密码不一致", toast("the mismatch"));
		type(change, R.id.et_pwd1, "xyz789");
		view(change, R.id.btn_submit).performClick();
		assertEquals("修改密码成功", toast("the change"));
		assertTrue(change.isFinishing());
		// The new password is saved locally; logging out and back in with it shows the server took
		// it too.
		assertEquals("xyz789", EyuPreference.I().getPwd());

		view(settings, R.id.logout).performClick();
		next(LoginActivity.class);
		assertNotNull(login("teacher1", "xyz789"));
	}

	@Test
	public void generalSwitchesChangeTonesAndGroupMessages() {
		SettingsActivity settings = settings("teacher1");
		view(settings, R.id.settings_comm).performClick();
		CommonSettingActivity common = next(CommonSettingActivity.class);
		// The defaults are group messages on and shake off. The three clicks turn group messages
		// off, shake on and voice on.
		assertTrue(((CheckBox) view(common, R.id.receive_group_agree)).isChecked());
		assertFalse(((CheckBox) view(common, R.id.shake_tip_agree)).isChecked());
		view(common, R.id.receive_group_agree).performClick();
		view(common, R.id.shake_tip_agree).performClick();
		view(common, R.id.voice_tip_agree).performClick();
		// The sound counter is installed before any message arrives, so it counts only the tones
		// these messages cause.
		int[] sounds = countSounds();
		waitFor("the IM login", () -> server.isOnline("1001"));
		// One group message and one single message are sent. With group receiving off, only the
		// single one should be stored.
		server.sendIm("1001", 4, chat("g-1", 1).toByteArray());
		server.sendIm("1001", 4, chat("s-1", 0).toByteArray());
		MessageDao messages = EyuApplication.I.getDaoSession().getMessageDao();
		waitFor("the chat message", () -> messages.queryBuilder()
				.where(MessageDao.Properties.MsgId.eq("s-1")).count() == 1);
		// The group message is checked only after the single one is stored, which gives both the
		// same time to arrive.
		assertEquals(0, messages.queryBuilder().where(MessageDao.Properties.MsgId.eq("g-1")).count());
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		// With voice and shake on, the single message must cause exactly one played tone and a
		// vibration.
		waitFor("the tone", () -> sounds[0] == 1 && shadowOf(vibrator).isVibrating());
	}

	/** Counts the sounds played from now on (each a new MediaPlayer). */
	private static int[] countSounds() {
		// A one-element array lets the lambda increment the count. Empty media info for every
		// source lets players take any data source without a registered file.
		int[] sounds = {0};
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds[0]++);
		return sounds;
	}

	/**
	 * With isGroup 1 the message goes to group G9, otherwise to user 1001. The sender is always
	 * 1002.
	 */
	private static UserMsg chat(String msgid, int isGroup) {
		return UserMsg.newBuilder().setType(0).setIsGroup(isGroup).setFromID("1002").setRealname("李明")
				.setToID(isGroup == 1 ? "G9" : "1001").setToRealName(isGroup == 1 ? "讨论组" : "王芳")
				.setMsgid(msgid).setSendTime(System.currentTimeMillis()).setUsertype("1")
				.setData(ByteString.copyFromUtf8("你好")).build();
	}

	@Test
	public void pushMessagesNotifyOnlyWhilePushIsOnAndANewAccountIsSilent() {
		SettingsActivity settings = settings("teacher1");
		view(settings, R.id.settings_comm).performClick();
		CommonSettingActivity common = next(CommonSettingActivity.class);
		// Push receiving is on and voice is off by default. The first click turns receiving off
		// and the second turns it on again.
		assertTrue(((CheckBox) view(common, R.id.receive_agree)).isChecked());
		assertFalse(((CheckBox) view(common, R.id.voice_tip_agree)).isChecked());
		int[] sounds = countSounds();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		view(common, R.id.receive_agree).performClick();
		pushed(push("p-1"));
		// While receiving is off, p-1 leaves no notification.
		assertEquals(0, shadowOf(nm).size());
		view(common, R.id.receive_agree).performClick();
		pushed(push("p-2"));
		assertEquals(1, shadowOf(nm).size());
		// The notification text joins the push's realname and content with a colon.
		assertEquals("李明:p-2", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text")
				.toString());
		// Voice stayed off in this test, so the notification plays no tone.
		assertEquals(0, sounds[0]);
	}

	/** Hands a message to the app the way its push connection does (IMPushManager's broadcast). */
	private static void pushed(String json) {
		// setPackage limits the broadcast to this app's receivers, the path the push connection's
		// broadcast takes.
		app().sendBroadcast(new Intent(IMPushMessageBroadcastReceiver.INTENTFILTER).setPackage(app().getPackageName())
				.putExtra("data", json));
		waitFor("the broadcast", () -> true);
	}

	/**
	 * The text is used as both content and msgId, so each call gives a distinct message id. It is
	 * inserted unescaped, so it must not contain quotes or backslashes.
	 */
	private static String push(String text) {
		return "{\"type\":1,\"content\":{\"contentType\":0,\"messageType\":0,\"fromId\":\"1002\",\"toId\":\"1001\","
				+ "\"realname\":\"李明\",\"toRealName\":\"王芳\",\"content\":\"" + text + "\",\"msgId\":\"" + text
				+ "\",\"datetime\":1}}";
	}

	@Test
	public void feedbackReachesTheServer() {
		SettingsActivity settings = settings("teacher1");
		view(settings, R.id.settings_feedback).performClick();
		FeedbackActivity feedback = next(FeedbackActivity.class);
		// Input made only of spaces is refused the same way as empty input.
		type(feedback, R.id.feed_edit, "   ");
		view(feedback, R.id.rightBtn2).performClick();
		assertEquals("反馈内容不能为空", toast("the empty check"));
		type(feedback, R.id.feed_edit, "希望增加夜间模式 ");
		assertEquals("151", text(feedback, R.id.tip));
		view(feedback, R.id.rightBtn2).performClick();
		assertEquals("已收录，感谢你的反馈", toast("the answer"));
		assertTrue(feedback.isFinishing());
		// The server keeps questions in the order received. The person id, name and phone come
		// from the logged-in user, and the question arrives with its trailing space trimmed.
		Map<String, String> q = server.questions().get(0);
		assertEquals("1001", q.get("personId"));
		assertEquals("王芳", q.get("personName"));
		assertEquals("13800000001", q.get("phone"));
		assertEquals("希望增加夜间模式", q.get("question"));
	}

	@Test
	public void aboutReplaysTheGuideWithoutLeaving() {
		SettingsActivity settings = settings("student1");
		view(settings, R.id.settings_about).performClick();
		AboutActivity about = next(AboutActivity.class);
		assertEquals("关于", text(about, R.id.title));
		view(about, R.id.appGuide).performClick();
		GuideActivity guide = next(GuideActivity.class);
		android.support.v4.view.ViewPager pager = view(guide, R.id.viewPager);
		// Page index 2 is the third page, which holds the start button; shown() finds it among the
		// pager's visible children.
		pager.setCurrentItem(2, false);
		waitFor("the start button", () -> shown(pager, R.id.start) != null);
		shown(pager, R.id.start).performClick();
		// Started from About, the start button only finishes the guide and opens nothing else.
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void profileChangesTheAvatarAndChecksThePasswordAtTheServer() throws Exception {
		View me = meTab(login("teacher1", "abc123"));
		me.findViewById(R.id.settings_user).performClick();
		UserInfoActivity info = next(UserInfoActivity.class);
		view(info, R.id.iv_photo).performClick();
		// With no avatar set yet, tapping the photo shows a toast instead of the large view.
		assertEquals("头像还没有设置，请先设置头像！", toast("no avatar yet"));

		view(info, R.id.settings_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_btn).performClick();
		// The camera request is captured and handed to UseCameraActivity, whose result goes back
		// to the profile screen.
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		UseCameraActivity shutter = start(UseCameraActivity.class, camera.intent);
		// the device's camera app takes the picture
		takePicture(shutter, 120, 90, Color.YELLOW);
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(shutter).getResultIntent());
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// the system's cropper cuts a square out of the picture and writes it where it is asked to
		Bitmap shot = BitmapFactory.decodeFile(crop.intent.getData().getPath());
		// The side of the square is the picture's height. A 120x90 shot gives a 90x90 square from
		// the top-left corner, and that size is checked after the upload.
		Bitmap square = Bitmap.createBitmap(shot, 0, 0, shot.getHeight(), shot.getHeight());
		File out = new File(((android.net.Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream os = new FileOutputStream(out)) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		// the system recreates the profile screen while the cropper is in front
		Bundle state = new Bundle();
		// Saving state, finishing and rebuilding with setup(state) recreates the screen. The crop
		// result then reaches the new instance, which must still know where the crop was written.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(info, state);
		info.finish();
		UserInfoActivity recreated = Robolectric.buildActivity(UserInfoActivity.class, info.getIntent()).setup(state).get();
		shadowOf(recreated).callOnActivityResult(crop.requestCode, Activity.RESULT_OK,
				new Intent().putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(out)));
		waitFor("the upload", () -> server.head("1001") != null);
		// The uploaded avatar must be the 90x90 yellow square.
		assertPicture(server.head("1001"), 90, 90, Color.YELLOW);
		waitFor("the new avatar", () -> ((ImageView) view(recreated, R.id.iv_photo)).getDrawable() instanceof BitmapDrawable);

		// a new visit loads the avatar from the server; then tapping it shows it large
		recreated.finish();
		me.findViewById(R.id.settings_user).performClick();
		UserInfoActivity again = next(UserInfoActivity.class);
		// A new visit has no local avatar from this screen, so the drawable appears only after the
		// load from the server.
		waitFor("the avatar", () -> ((ImageView) view(again, R.id.iv_photo)).getDrawable() != null);
		view(again, R.id.iv_photo).performClick();
		assertClass(ArchivesImageActivity.class, shadowOf(app()).getNextStartedActivity());

		// The password check from the profile screen goes to the server and refuses a wrong old
		// password the same way.
		view(again, R.id.settings_change_pwd).performClick();
		Dialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.et_pwd)).setText("abc124");
		ask.findViewById(R.id.btn_ok).performClick();
		assertEquals("原密码不正确", toast("the server's password check"));
		((EditText) ask.findViewById(R.id.et_pwd)).setText("abc123");
		ask.findViewById(R.id.btn_ok).performClick();
		next(ChangePasswordActivity.class);
	}

	@Test
	public void classesAndSubjectsOfATeacherAndTheClassOfAParent() {
		View me = meTab(login("teacher2", "abc123"));
		me.findViewById(R.id.settings_user).performClick();
		UserInfoActivity info = next(UserInfoActivity.class);
		assertEquals("任教班级", text(info, R.id.extra_tv));
		view(info, R.id.settings_extra).performClick();
		ClassSubjectActivity classes = next(ClassSubjectActivity.class);
		ListView list = view(classes, R.id.listView1);
		// teacher2 has two class-and-subject rows. Row index 1 is the second one.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("二年级1班", ((TextView) row.findViewById(R.id.tv_class)).getText().toString());
		assertEquals("数学", ((TextView) row.findViewById(R.id.tv_subject)).getText().toString());
	}

	@Test
	public void aParentSeesTheChildsClassAndOpensTheChildsAlbum() {
		View me = meTab(login("parent1", "abc123"));
		me.findViewById(R.id.settings_user).performClick();
		UserInfoActivity info = next(UserInfoActivity.class);
		assertEquals("所在班级", text(info, R.id.extra_tv));
		assertEquals("一年级1班", text(info, R.id.s_extra));
		// performClick returns false when no click listener is set, so a parent's class row is not
		// clickable.
		assertFalse(view(info, R.id.settings_extra).performClick());
		view(info, R.id.zone_linear).performClick();
		Intent album = shadowOf(app()).getNextStartedActivity();
		assertClass(ArchivesGroupUpActivity.class, album);
		// The album is opened for the child's id, not for the parent's.
		assertEquals("3001", album.getStringExtra("childId"));
	}

	/** Logs in as teacher1 (phone 13800000001) and asks to change the phone: bind step 1. */
	private static BindStep1Activity changePhone() {
		// Goes from the Me tab through the bound-phone screen to step 1 of binding a new phone.
		meTab(login("teacher1", "abc123")).findViewById(R.id.bindPhone).performClick();
		view(next(BindedPhoneActivity.class), R.id.btn_change_phone).performClick();
		return next(BindStep1Activity.class);
	}

	@Test
	public void changingTheBoundPhoneTakesTheServersCode() {
		BindStep1Activity step1 = changePhone();
		type(step1, R.id.et_phone, "13800000001");
		view(step1, R.id.btn_get_code).performClick();
		// The number already bound is refused locally. A ten-digit number fails the format check.
		// An unbound eleven-digit number goes on to step 2.
		assertTrue(toast("the same number").startsWith("你输入的号码已经绑定了"));
		type(step1, R.id.et_phone, "1390000000");
		view(step1, R.id.btn_get_code).performClick();
		assertEquals("手机号格式不正确", toast("the format check"));
		type(step1, R.id.et_phone, "13900000009");
		view(step1, R.id.btn_get_code).performClick();

		BindStep2Activity step2 = next(BindStep2Activity.class);
		// Step 2 shows the number with the +86 prefix.
		assertEquals("+8613900000009", text(step2, R.id.tv_phone));
		String code = server.phoneCode("13900000009");
		// The wrong code is chosen so that it always differs from the one the server sent.
		type(step2, R.id.et_code, code.equals("111111") ? "222222" : "111111");
		view(step2, R.id.btn_validate).performClick();
		assertEquals("验证码错误", toast("the code check"));
		type(step2, R.id.et_code, code);
		view(step2, R.id.btn_validate).performClick();
		BindedPhoneActivity now = next(BindedPhoneActivity.class);
		assertTrue(text(now, R.id.tv_phone).contains("13900000009"));
		// Both the server and the locally saved user must carry the new number.
		assertEquals("13900000009", server.mobnum("1001"));
		assertEquals("13900000009", savedUser().getMobnum());
	}

	@Test
	public void aPhoneBoundToAnotherAccountIsRefused() {
		BindStep1Activity step1 = changePhone();
		// This number belongs to another account. The code step accepts it, and the server refuses
		// it only at validation, leaving 1001's phone unchanged.
		type(step1, R.id.et_phone, "13800000002");
		view(step1, R.id.btn_get_code).performClick();
		BindStep2Activity step2 = next(BindStep2Activity.class);
		type(step2, R.id.et_code, server.phoneCode("13800000002"));
		view(step2, R.id.btn_validate).performClick();
		assertEquals("该手机号已绑定其他账号", toast("the server's refusal"));
		assertEquals("13800000001", server.mobnum("1001"));
	}

	@Test
	public void unbindingThePhoneLeadsBackToBinding() {
		View me = meTab(login("parent1", "abc123"));
		me.findViewById(R.id.bindPhone).performClick();
		BindedPhoneActivity bound = next(BindedPhoneActivity.class);
		view(bound, R.id.rightBtn).performClick();
		// Cancel leaves the bound phone on the server as it was.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertEquals("13800000003", server.mobnum("2001"));
		view(bound, R.id.rightBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.unbind_btn).performClick();
		BindPhoneActivity bind = next(BindPhoneActivity.class);
		// Unbinding clears the number on the server and in the saved user.
		assertEquals("", server.mobnum("2001"));
		assertEquals("", savedUser().getMobnum());
		view(bind, R.id.btn_send).performClick();
		next(BindStep1Activity.class);
		// With no phone bound, the Me tab's row now opens the binding screen instead of the
		// bound-phone screen.
		me.findViewById(R.id.bindPhone).performClick();
		next(BindPhoneActivity.class);
	}

	@Test
	public void theQrCardHoldsThePersonId() throws Exception {
		meTab(login("parent1", "abc123")).findViewById(R.id.qrCode).performClick();
		QRCodeActivity card = next(QRCodeActivity.class);
		assertEquals("张伟", text(card, R.id.name));
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) view(card, R.id.qrcode)).getDrawable()).getBitmap();
		// The QR bitmap's pixels go into ZXing's luminance source. The decoded text must be
		// parent1's person id.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
		assertEquals("2001", new QRCodeReader().decode(image).getText());
	}
}
