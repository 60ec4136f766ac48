/*
 * End-to-end tests of homework answered by QR code. Each test registers a code with the server
 * object, logs in, opens the scanner from the Discover tab or the message tab's menu, and types
 * the code in. It then follows each activity the app starts and checks what the server received or
 * what a screen shows. The audio tests drive the recorder and player, and the video test drives
 * the camera and the upload screen.
 */
package com.zbar.lib.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.dtr.zbar.scan.CaptureActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.discovery.DiscoveryFragment;
import net.cylalix.app.eyu.ui.work.RecordingTest;
import net.cylalix.app.eyu.utils.FileUtil;

/**
 * QR-code homework: the scanner started from the Discover tab or the message tab's menu,
 * the question the code stands for, and the audio or video answer, against the server stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeTest extends AppTest {

	/** Types a code into the scanner and scans it. */
	static void scan(CaptureActivity scanner, String code) {
		// Relies on the scanner's content layout: its first child is the text field for the code,
		// its second the button that submits it.
		ViewGroup layout = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) layout.getChildAt(0)).setText(code);
		layout.getChildAt(1).performClick();
	}

	/** Opens the scanner from the Discover tab. */
	static CaptureActivity scanFromDiscover(MainActivity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(DiscoveryFragment.class.getSimpleName());
		// The fragment appears only after the tab switch is processed, so the looper runs until
		// the fragment manager has it.
		waitFor("the Discover tab", () -> main.getSupportFragmentManager()
				.findFragmentByTag(DiscoveryFragment.class.getSimpleName()) != null);
		Fragment discover = main.getSupportFragmentManager().findFragmentByTag(DiscoveryFragment.class.getSimpleName());
		discover.getView().findViewById(R.id.dis_qrcode).performClick();
		return next(CaptureActivity.class);
	}

	@Test
	public void studentScansAnAudioQuestionRecordsAndAnswers() throws Exception {
		// Registers code Q100 for class C01 with no homework id; the lesson and question ids
		// asserted later, L-Q100 and Q-Q100, come from the server for this code.
		server.printQrcode("Q100", "3", "", "C01");
		CaptureActivity scanner = scanFromDiscover(login("student1", "abc123"));
		// An unknown code shows the refusal toast and keeps the scanner open; a known one closes
		// it and opens the audio recorder.
		scan(scanner, "NOPE");
		waitFor("the refusal", () -> "不是作业二维码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(scanner.isFinishing());
		scan(scanner, "Q100");
		QrcodeAudioRecordActivity recorder = next(QrcodeAudioRecordActivity.class);
		assertTrue(scanner.isFinishing());

		// The first press starts a recording whose file must be the only one in the audio folder;
		// two more presses, with recording time around them, follow before Finish.
		view(recorder, R.id.recordBtn).performClick();
		waitFor("the recording", () -> new File(FileUtil.getAudioFilePath()).listFiles().length == 1);
		File recording = new File(FileUtil.getAudioFilePath()).listFiles()[0];
		RecordingTest.recordFor(800);
		view(recorder, R.id.recordBtn).performClick();
		view(recorder, R.id.recordBtn).performClick();
		RecordingTest.recordFor(500);
		// the device's decoder tells the recording's length
		RecordingTest.decodeRecordings();
		// The duration the app reads back is registered for the recording's path and computed from
		// the file's size in bytes.
		ShadowMediaMetadataRetriever.addMetadata(recording.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(recording.length() / 417 * 26 + 26));
		view(recorder, R.id.finishBtn).performClick();

		QrcodeAudioPlayActivity player = next(QrcodeAudioPlayActivity.class);
		view(player, R.id.btn_upload).performClick();
		waitFor("the answer", player::isFinishing);
		assertTrue(ShadowToast.showedToast("音频文件上传成功"));
		// The first stored answer must carry the logged-in student's id, the lesson, question and
		// class of the code, and an audio file id whose upload has exactly the recording's size.
		JsonObject answer = JsonParser.parseString(server.qrcodeAnswers().get(0)).getAsJsonObject();
		assertEquals("3001", answer.get("userId").getAsString());
		assertEquals("张小明", answer.get("userName").getAsString());
		assertEquals("L-Q100", answer.get("lessonId").getAsString());
		assertEquals("Q-Q100", answer.get("queId").getAsString());
		assertEquals("C01", answer.get("classId").getAsString());
		String fid = answer.getAsJsonArray("answerValueList").get(0).getAsJsonObject().get("audioFid").getAsString();
		assertEquals(recording.length(), server.mediaFile(fid).length);
	}

	@Test
	public void leavingTheRecorderMidwayEndsTheRecordingOrAsksAboutIt() throws Exception {
		server.printQrcode("Q100", "3", "", "C01");
		MainActivity main = login("student1", "abc123");
		scan(scanFromDiscover(main), "Q100");
		QrcodeAudioRecordActivity recorder = next(QrcodeAudioRecordActivity.class);
		view(recorder, R.id.recordBtn).performClick();
		waitFor("the recording", () -> new File(FileUtil.getAudioFilePath()).listFiles().length == 1);
		File recording = new File(FileUtil.getAudioFilePath()).listFiles()[0];
		// Pausing after 2100 ms of recording must end it as Finish does: the player opens with 2
		// as its MP3Duration extra, and the recorder's status text is checked.
		RecordingTest.recordFor(2100);
		RecordingTest.decodeRecordings();
		ShadowMediaMetadataRetriever.addMetadata(recording.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(recording.length() / 417 * 26 + 26));
		// the user leaves the app: the recording ends as Finish ends it
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(recorder);
		QrcodeAudioPlayActivity player = next(QrcodeAudioPlayActivity.class);
		assertEquals(2, player.getIntent().getIntExtra("MP3Duration", 0));
		assertEquals("录音", text(recorder, R.id.text_status));

		// back during a recording asks whether to keep it, and the question must be answered
		scan(scanFromDiscover(main), "Q100");
		QrcodeAudioRecordActivity again = next(QrcodeAudioRecordActivity.class);
		view(again, R.id.recordBtn).performClick();
		// Back during a recording opens a dialog, and pressing back on that dialog must leave it
		// showing.
		again.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.onBackPressed();
		assertTrue(ask.isShowing());
	}

	@Test
	public void aCodeHoldingASlashIsFound() {
		// A slash inside the code must not break the lookup; reaching the recorder is the whole
		// check.
		server.printQrcode("Q/100", "3", "", "C01");
		scan(scanFromDiscover(login("student1", "abc123")), "Q/100");
		next(QrcodeAudioRecordActivity.class);
	}

	@Test
	@Config(shadows = RecordingTest.Camcorder.class)
	public void parentScansAVideoQuestionFromTheMessageMenuRecordsAndHandsItIn() throws Exception {
		// Publishes homework for class C01 and ties code V200 to it, so the answer is handed in to
		// that homework.
		String hw = server.publishHomework("1001", "t3", "录一段朗读", "C01");
		server.printQrcode("V200", "4", hw, "C01");
		MainActivity main = login("parent1", "abc123");
		// The title's right button opens a popup menu whose second row, index 1, starts the
		// scanner.
		main.findViewById(R.id.rightBtn).performClick();
		ListView menu = popupList();
		shadowOf(menu).performItemClick(1);
		CaptureActivity scanner = next(CaptureActivity.class);
		scan(scanner, "V200");
		QrcodeVideoRecordActivity camera = next(QrcodeVideoRecordActivity.class);

		// Played media report a 2000 ms duration, the surface is shown so the camera screen can
		// record, and 1600 ms of looper time pass between the start and stop presses.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		RecordingTest.showSurface(camera);
		view(camera, R.id.btn_record).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		view(camera, R.id.btn_record).performClick();
		// Stopping starts the upload screen for a result; its intent must name the child's id
		// although a parent is logged in, carry the homework id, and point to a 64000-byte output
		// file.
		Intent upload = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertClass(QrcodeVideoUploadActivity.class, upload);
		assertEquals("COMMIT_HOMEWORK", upload.getAction());
		assertEquals("the parent answers for the child", "3001", upload.getStringExtra("UserId"));
		assertEquals(hw, upload.getStringExtra("HwId"));
		assertEquals(64000, new File(upload.getStringExtra("OutputFilePath")).length());
		// The shadow only records an activity started for a result, so the upload screen is run
		// here with that same intent.
		QrcodeVideoUploadActivity uploader = start(QrcodeVideoUploadActivity.class, upload);
		RecordingTest.showSurface(uploader);
		view(uploader, R.id.btn_upload).performClick();
		waitFor("the answer", uploader::isFinishing);
		assertTrue(ShadowToast.showedToast("视频文件上传成功"));
		// The homework's first submission must come from the child and mention an .mp4 file.
		JsonObject done = JsonParser.parseString(server.homework(hw)).getAsJsonObject().getAsJsonArray("submissions")
				.get(0).getAsJsonObject();
		assertEquals("3001", done.get("sid").getAsString());
		assertTrue(done.toString().contains(".mp4"));
	}
}
