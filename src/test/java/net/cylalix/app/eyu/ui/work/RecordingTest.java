/*
 * Drives the answer flows of a guidance and of a homework end to end under Robolectric. Each
 * guidance test pushes a guidance to the test server and opens its detail screen. It then picks an
 * entry from the answer sheet and follows the activities that start, through recording or
 * choosing, up to the upload. Last, it checks what the server stored and what the detail screen
 * now lists. The static helpers stand in for the device: decodeRecordings derives MP3 durations
 * from file size, Camcorder writes a fixed-size video when recording stops, showSurface announces
 * a surface, and MediaStoreVideos lists videos. Recordings are read back from the audio directory,
 * so listFiles()[0] is taken to be the one recording a test has made.
 */
package net.cylalix.app.eyu.ui.work;

import static net.cylalix.app.eyu.ui.work.GuidanceTest.open;
import static net.cylalix.app.eyu.ui.work.GuidanceTest.pushGuidance;
import static net.cylalix.app.eyu.ui.work.GuidanceTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.utils.FileUtil;

/**
 * Answers recorded or chosen on the device and handed in to a guidance: the
 * recording, picking and upload screens as a student reaches them from the guidance, and as a
 * teacher reaches them to attach a recording and a video to a homework.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest extends AppTest {

	/** Clicks the shown view below root whose text is text. */
	static void clickText(View root, String text) {
		// find gives null when no shown view has that text; failing here names the missing text
		// instead of breaking on a null click.
		View found = find(root, text);
		if (found == null) {
			throw new AssertionError("no " + text);
		}
		found.performClick();
		waitFor("the click on " + text, () -> true);
	}

	/** Chooses an entry of the answer sheet the guidance's answer button opens. */
	static void answerBy(WorkGuidanceDetailActivity detail, String entry) {
		view(detail, R.id.btn_answer).performClick();
		// The answer button opens a dialog in its own window, so the entry is looked up in that
		// dialog's decor view, not in the activity's.
		Dialog sheet = ShadowDialog.getLatestDialog();
		clickText(sheet.getWindow().getDecorView(), entry);
	}

	/** The device's decoder: an MP3 of the recorder lasts 26 ms a frame of 417 bytes. */
	public static void decodeRecordings() {
		// Every source gets a duration from the largest file in the audio directory, not from the
		// source itself, so the player sees the longest recording's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			long length = 0;
			for (File f : new File(FileUtil.getAudioFilePath()).listFiles()) {
				length = Math.max(length, f.length());
			}
			// The division truncates to whole frames before multiplying: 33360 bytes is 80 frames,
			// so 2080 ms, while 1000 bytes is 2 frames, so 52 ms; the 0 is no preparation delay.
			return new ShadowMediaPlayer.MediaInfo((int) (length / 417 * 26), 0);
		});
	}

	/** Records for the given real time, the chronometer following. */
	public static void recordFor(long ms) throws InterruptedException {
		// The sleep gives the recorder's own threads real time to write audio, while idleFor
		// advances the paused main looper's clock by the same span and runs the tasks due in it.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void studentRecordsPausesAndHandsInAnAudioAnswer() throws Exception {
		String phid = pushGuidance(server, "3");
		WorkGuidanceDetailActivity detail = open("student1");
		decodeRecordings();
		answerBy(detail, "录音");
		AudioRecordActivity recorder = next(AudioRecordActivity.class);
		// Finishing before anything was recorded is refused with a toast.
		view(recorder, R.id.finishBtn).performClick();
		assertEquals("没有录音", ShadowToast.getTextOfLatestToast());

		view(recorder, R.id.recordBtn).performClick();
		// 1100 ms now and 300 ms after resuming make 1400 ms, over the one-second floor that drops
		// the recording in the next test.
		recordFor(1100);
		view(recorder, R.id.recordBtn).performClick();
		assertEquals("录音已暂停", ((TextView) view(recorder, R.id.text_status)).getText().toString());
		File recording = new File(FileUtil.getAudioFilePath()).listFiles()[0];
		// The short sleep lets a write in flight end before the size is taken; the 200 ms after it
		// must add no bytes while paused.
		Thread.sleep(50);
		long paused = recording.length();
		Thread.sleep(200);
		assertEquals("nothing is written while paused", paused, recording.length());
		view(recorder, R.id.recordBtn).performClick();
		recordFor(300);
		view(recorder, R.id.finishBtn).performClick();

		AudioPlayActivity player = next(AudioPlayActivity.class);
		waitFor("the player", () -> true);
		snap(player, "audio_play");
		view(player, R.id.recordBtn).performClick();
		view(player, R.id.recordBtn).performClick();
		view(player, R.id.uploadBtn).performClick();
		waitFor("the upload", player::isFinishing);
		assertTrue(ShadowToast.showedToast("音频文件上传成功"));
		Map<String, String> answer = server.guidanceAnswers(phid).get(0);
		assertEquals(recording.getName(), answer.get("file"));
		// The server's answer carries the file name and its byte count as a string, both taken
		// from the file the recorder left.
		assertEquals(String.valueOf(recording.length()), answer.get("size"));
		waitFor("the answer listed", () -> texts(detail.getWindow().getDecorView()).contains("1人已提交"));
		// The detail shows the size as bytes divided by 1000 with integer division, so 20500 bytes
		// is listed as "20 KB".
		assertTrue(texts(detail.getWindow().getDecorView()).contains(recording.length() / 1000 + " KB"));
		snap(detail, "guidance-audio");
	}

	@Test
	public void aRecordingOfASecondOrLessIsDropped() throws Exception {
		pushGuidance(server, "3");
		WorkGuidanceDetailActivity detail = open("student1");
		decodeRecordings();
		answerBy(detail, "录音");
		AudioRecordActivity recorder = next(AudioRecordActivity.class);
		view(recorder, R.id.recordBtn).performClick();
		recordFor(300);
		view(recorder, R.id.finishBtn).performClick();
		// 300 ms is under the floor: the toast shows, the file is removed and no player starts.
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(FileUtil.getAudioFilePath()).listFiles().length);
		assertNull(shadowOf(recorder).getNextStartedActivity());
	}

	@Test
	public void leavingARecordingAsksToSaveItAndTheScreenGoingOffEndsIt() throws Exception {
		pushGuidance(server, "3");
		WorkGuidanceDetailActivity detail = open("student1");
		decodeRecordings();
		answerBy(detail, "录音");
		AudioRecordActivity recorder = next(AudioRecordActivity.class);
		view(recorder, R.id.recordBtn).performClick();
		recordFor(300);
		// Back during a recording asks whether to save; the positive button keeps the file and
		// closes the recorder without opening the player.
		recorder.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否保存录音？", shadowOf(ask).getMessage().toString());
		GuidanceTest.click(ask, DialogInterface.BUTTON_POSITIVE);
		assertTrue(recorder.isFinishing());
		File saved = new File(FileUtil.getAudioFilePath()).listFiles()[0];
		assertTrue(saved.length() > 0);
		assertNull(shadowOf(recorder).getNextStartedActivity());

		// Deleting the saved file empties the directory again, so the second pass starts from
		// nothing.
		saved.delete();
		answerBy(detail, "录音");
		recorder = next(AudioRecordActivity.class);
		view(recorder, R.id.recordBtn).performClick();
		recordFor(1100);
		// A screen-off broadcast during a recording of over a second ends it, and the player
		// opens, as next asserts.
		recorder.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		next(AudioPlayActivity.class);
	}

	/** Recordings kept on the device: two MP3s and a note. */
	static File[] keepRecordings() throws Exception {
		// Sizes are whole frames under the decoder rule: 80 frames play 2080 ms and 40 frames 1040
		// ms. The text file is not an MP3, and the picker test expects it left out, as it counts
		// two items.
		File dir = new File(FileUtil.getAudioFilePath());
		File a = new File(dir, "20240301080000.mp3");
		File b = new File(dir, "20240302080000.mp3");
		Files.write(a.toPath(), new byte[417 * 80]);
		Files.write(b.toPath(), new byte[417 * 40]);
		Files.write(new File(dir, "notes.txt").toPath(), new byte[10]);
		return new File[] {a, b};
	}

	@Test
	public void studentPicksARecordingDeletesAnotherAndHandsItIn() throws Exception {
		String phid = pushGuidance(server, "3");
		WorkGuidanceDetailActivity detail = open("parent1");
		decodeRecordings();
		// With no recordings kept yet, the picker shows its empty toast and finishes itself.
		answerBy(detail, "选择音频");
		AudioListActivity empty = next(AudioListActivity.class);
		assertEquals("暂无本地录音文件", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());

		File[] kept = keepRecordings();
		answerBy(detail, "选择音频");
		AudioListActivity chooser = next(AudioListActivity.class);
		ListView list = view(chooser, R.id.audio_listview);
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		// The list order is not taken for granted: first is the position that holds kept[0].
		int first = kept[0].equals(list.getItemAtPosition(0)) ? 0 : 1;
		// A long click asks to delete; confirming removes both the file and its row, leaving
		// kept[1] as the only item.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(first), first, 0);
		GuidanceTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(kept[0].exists());
		assertEquals(1, list.getCount());
		assertEquals(kept[1], list.getItemAtPosition(0));
		// The rows are populated again because the adapter changed after the deletion.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);

		AudioPlayActivity player = next(AudioPlayActivity.class);
		waitFor("the player", () -> true);
		view(player, R.id.uploadBtn).performClick();
		waitFor("the upload", player::isFinishing);
		Map<String, String> answer = server.guidanceAnswers(phid).get(0);
		assertEquals("3001", answer.get("userId"));
		assertEquals(kept[1].getName(), answer.get("file"));
		assertEquals(String.valueOf(kept[1].length()), answer.get("size"));
	}

	/**
	 * The device's camcorder: what MediaRecorder records goes to its output file (a few bytes of
	 * video a second).
	 */
	@Implements(MediaRecorder.class)
	public static class Camcorder extends ShadowMediaRecorder {
		/**
		 * Keeps the base stop, then writes 64000 zero bytes to the output path the recorder was
		 * given, so every video made under this shadow is 64000 bytes, the "64000" and "64 KB" the
		 * uploads assert. The IOException is rethrown unchecked because stop declares no checked
		 * exception.
		 */
		@Implementation
		@Override
		protected void stop() {
			super.stop();
			try {
				Files.write(new File(getOutputPath()).toPath(), new byte[64000]);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The device shows the surface of a camera or player screen. */
	public static void showSurface(Activity activity) {
		SurfaceView surface = view(activity, R.id.surfaceview);
		// The fake holder calls no callbacks by itself; calling surfaceCreated on each registered
		// callback stands in for the surface appearing, so the screen's surface setup runs.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	@Test
	@Config(shadows = Camcorder.class)
	public void studentRecordsAVideoAndHandsItIn() throws Exception {
		String phid = pushGuidance(server, "4");
		WorkGuidanceDetailActivity detail = open("student1");
		// Any source reports 2000 ms here, the same as the two seconds of looper time recorded
		// below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		answerBy(detail, "录像");
		VideoRecordActivity camera = next(VideoRecordActivity.class);
		showSurface(camera);
		snap(camera, "video_record");
		view(camera, R.id.btn_record).performClick();
		// After 1000 ms the second click leaves the recording going because it is under 1.5 s, so
		// no activity starts; another 1000 ms makes 2000 ms, and the third click stops it and
		// opens the upload screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		view(camera, R.id.btn_record).performClick();
		assertNull("shorter than 1.5 s: still recording", shadowOf(camera).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		view(camera, R.id.btn_record).performClick();

		VideoUploadActivity upload = next(VideoUploadActivity.class);
		showSurface(upload);
		view(upload, R.id.btn_upload).performClick();
		waitFor("the upload", upload::isFinishing);
		assertTrue(ShadowToast.showedToast("视频文件上传成功"));
		Map<String, String> answer = server.guidanceAnswers(phid).get(0);
		assertTrue(answer.get("file").endsWith(".mp4"));
		// The size comes from what Camcorder wrote on stop.
		assertEquals("64000", answer.get("size"));
		waitFor("the answer listed", () -> texts(detail.getWindow().getDecorView()).contains("64 KB"));
	}

	@Test
	@Config(shadows = Camcorder.class)
	public void teacherRecordsAnAudioAndAVideoForAHomework() throws Exception {
		MainActivity main = login("teacher1", "abc123");
		HomeworkCreateActivity create = HomeworkTest.compose(HomeworkTest.workTab(main, 1), 2);
		decodeRecordings();
		view(create, R.id.btn_voice).performClick();
		// The attach dialog is its own window, so the entry is looked up in the latest dialog's
		// decor view.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "录音");
		AudioRecordActivity recorder = next(AudioRecordActivity.class);
		view(recorder, R.id.recordBtn).performClick();
		recordFor(1100);
		view(recorder, R.id.finishBtn).performClick();
		AudioPlayActivity player = next(AudioPlayActivity.class);
		view(player, R.id.uploadBtn).performClick();
		waitFor("the recording uploaded", player::isFinishing);

		// Video sources get a fixed 2000 ms, replacing the rule decodeRecordings set, which
		// measures the audio directory.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		view(create, R.id.btn_video).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "录像");
		VideoRecordActivity camera = next(VideoRecordActivity.class);
		showSurface(camera);
		view(camera, R.id.btn_record).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		view(camera, R.id.btn_record).performClick();
		VideoUploadActivity upload = next(VideoUploadActivity.class);
		showSurface(upload);
		view(upload, R.id.btn_upload).performClick();
		waitFor("the video uploaded", upload::isFinishing);

		((EditText) view(create, R.id.et_content)).setText("朗读第一课并录像");
		view(create, R.id.btn_send).performClick();
		// Sending asks for confirmation; its positive button publishes and finishes the compose
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the publish", create::isFinishing);
		JsonObject hw = JsonParser.parseString(server.homework(server.homeworkIds().get(0))).getAsJsonObject();
		assertEquals("t2", hw.get("hwType").getAsString());
		assertEquals("朗读第一课并录像", hw.get("content").getAsString());
		// The files keep the order they were attached in: the recording first, then the video.
		assertTrue(hw.getAsJsonArray("files").get(0).getAsString().endsWith(".mp3"));
		assertTrue(hw.getAsJsonArray("files").get(1).getAsString().endsWith(".mp4"));
	}

	/** The device's media store: the videos it lists, newest first. */
	public static class MediaStoreVideos extends ContentProvider {
		/**
		 * Static, so the test fills it before registering the provider, and the instance
		 * Robolectric creates reads the same list.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the uri, projection, selection and order: the result has one DATA column and
			// one row per path, in the list's order.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Video.Media.DATA});
			for (String path : paths) {
				cursor.addRow(new Object[] {path});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Reports the provider as loaded; the write methods below change nothing and return
			// null or 0.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void studentChoosesAVideoOfTheDeviceAndHandsItIn() throws Exception {
		String phid = pushGuidance(server, "4");
		WorkGuidanceDetailActivity detail = open("student1");
		// the device's media store holds two videos
		File dir = new File(FileUtil.getAudioFilePath()).getParentFile();
		for (String name : new String[] {"outing.mp4", "踢毽子.mp4"}) {
			// Each file's size is its name's length in thousands of bytes: "outing.mp4" has 10
			// characters, so 10000 bytes, and the other name 7 characters, so 7000 bytes, the size
			// asserted for the upload.
			Files.write(new File(dir, name).toPath(), new byte[name.length() * 1000]);
			MediaStoreVideos.paths.add(new File(dir, name).getPath());
		}
		// Registering under the media store authority sends the chooser's MediaStore query to
		// MediaStoreVideos.
		Robolectric.setupContentProvider(MediaStoreVideos.class, MediaStore.AUTHORITY);
		answerBy(detail, "选择视频");
		VideoChooseActivity chooser = next(VideoChooseActivity.class);
		GridView grid = view(chooser, R.id.gridGallery);
		// The adapter fills after the query, so the test waits until it holds both videos before
		// building rows.
		waitFor("the videos", () -> grid.getAdapter().getCount() == 2);
		shadowOf(grid).populateItems();
		grid.getChildAt(1).performClick();
		// This second pick goes past the limit of one and is refused with a toast, so the item
		// picked first is the one uploaded.
		grid.getChildAt(0).performClick();
		assertEquals("最多只能选择1个视频", ShadowToast.getTextOfLatestToast());
		view(chooser, R.id.btn_upload).performClick();
		waitFor("the upload", chooser::isFinishing);
		Map<String, String> answer = server.guidanceAnswers(phid).get(0);
		assertEquals("踢毽子.mp4", answer.get("file"));
		assertEquals("7000", answer.get("size"));
	}

	@Test
	public void studentTakesAPictureAndHandsItIn() throws Exception {
		String phid = pushGuidance(server, "2");
		WorkGuidanceDetailActivity detail = open("student1");
		answerBy(detail, "拍照");
		// The detail asks for a picture with a request for a result; the test starts the camera
		// screen with that intent and hands the camera's result code and intent back to the
		// detail, as the system would.
		IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
		UseCameraActivity camera = start(UseCameraActivity.class, asked.intent);
		// the device's camera app takes the picture
		takePicture(camera, 90, 70, Color.CYAN);
		shadowOf(detail).receiveResult(asked.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

		ImagePreviewActivity preview = next(ImagePreviewActivity.class);
		view(preview, R.id.upload).performClick();
		waitFor("the upload", preview::isFinishing);
		assertTrue(ShadowToast.showedToast("图片文件上传成功"));
		Map<String, String> answer = server.guidanceAnswers(phid).get(0);
		assertTrue(answer.get("file").endsWith(".jpg"));
		// The stored media is fetched by its resourceId and checked with the same width, height
		// and colour the camera was given.
		assertPicture(server.mediaFile(answer.get("resourceId")), 90, 70, Color.CYAN);
		waitFor("the answer listed", () -> texts(detail.getWindow().getDecorView()).contains("1人已提交"));
	}
}
