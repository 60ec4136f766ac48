package net.cylalix.app.eyu.ui.work;

import static net.cylalix.app.eyu.ui.work.GuidanceTest.later;
import static net.cylalix.app.eyu.ui.work.GuidanceTest.open;
import static net.cylalix.app.eyu.ui.work.GuidanceTest.pushGuidance;
import static net.cylalix.app.eyu.ui.work.GuidanceTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.FileUtil;

/**
 * Answers recorded or chosen on the device and handed in to a guidance (G9-G13, O2-O4): the
 * recording, picking and upload screens as a student reaches them from the guidance.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest extends AppTest {

	/** Clicks the shown view below root whose text is text. */
	static void clickText(View root, String text) {
		View found = find(root, text);
		if (found == null) {
			throw new AssertionError("no " + text);
		}
		found.performClick();
		waitFor("the click on " + text, () -> true);
	}

	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Chooses an entry of the answer sheet the guidance's answer button opens. */
	static void answerBy(WorkGuidanceDetailActivity detail, String entry) {
		view(detail, R.id.btn_answer).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		clickText(sheet.getWindow().getDecorView(), entry);
	}

	/** The device's decoder: an MP3 of the recorder lasts 26 ms a frame of 417 bytes. */
	static void decodeRecordings() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			long length = 0;
			for (File f : new File(FileUtil.getAudioFilePath()).listFiles()) {
				length = Math.max(length, f.length());
			}
			return new ShadowMediaPlayer.MediaInfo((int) (length / 417 * 26), 0);
		});
	}

	/** Records for the given real time, the chronometer following. */
	static void recordFor(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void studentRecordsPausesAndHandsInAnAudioAnswer() throws Exception {
		String phid = pushGuidance(server, "3");
		WorkGuidanceDetailActivity detail = open("student1", phid);
		decodeRecordings();
		answerBy(detail, "录音");
		AudioRecordActivity recorder = next(AudioRecordActivity.class);
		view(recorder, R.id.finishBtn).performClick();
		assertEquals("没有录音", ShadowToast.getTextOfLatestToast());

		view(recorder, R.id.recordBtn).performClick();
		recordFor(1100);
		view(recorder, R.id.recordBtn).performClick();
		assertEquals("录音已暂停", ((TextView) view(recorder, R.id.text_status)).getText().toString());
		File recording = new File(FileUtil.getAudioFilePath()).listFiles()[0];
		long paused = recording.length();
		Thread.sleep(200);
		assertEquals("nothing is written while paused", paused, recording.length());
		view(recorder, R.id.recordBtn).performClick();
		recordFor(300);
		view(recorder, R.id.finishBtn).performClick();

		AudioPlayActivity player = next(AudioPlayActivity.class);
		waitFor("the player", () -> true);
		view(player, R.id.recordBtn).performClick();
		view(player, R.id.recordBtn).performClick();
		view(player, R.id.uploadBtn).performClick();
		waitFor("the upload", player::isFinishing);
		assertTrue(ShadowToast.showedToast("音频文件上传成功"));
		Map<String, String> answer = server.guidanceAnswers(phid).get(0);
		assertEquals(recording.getName(), answer.get("file"));
		assertEquals(String.valueOf(recording.length()), answer.get("size"));
		later("the answer listed", () -> texts(detail.getWindow().getDecorView()).contains("1人已提交"));
		assertTrue(texts(detail.getWindow().getDecorView()).contains(recording.length() / 1000 + " KB"));
		snap(detail, "guidance-audio");
	}
}
