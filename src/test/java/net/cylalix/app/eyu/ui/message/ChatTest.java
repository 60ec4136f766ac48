/*
 * Exercises the message tab and chats of teacher1 against the test server. Incoming messages are
 * built by msg and pushed with server.sendIm. What teacher1 sends is read back from the server's
 * offline store with sentTo, and the local store is read with chatRows. Other helpers find rows by
 * name, run a child activity started for a result and feed its result back, click long-press popup
 * items, feed a synthetic microphone and hold the talk button. Delivery and storage are
 * asynchronous, so most checks wait on a condition instead of asserting at once.
 */
package net.cylalix.app.eyu.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.protobuf.ByteString;


import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.im.protobuf.Message;
import net.cylalix.app.eyu.im.protobuf.Message.UserMsg;
import net.cylalix.app.eyu.jiaxiaobang.EyuApplication;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.pick.GalleryActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesImagePraiseActivity;
import net.cylalix.app.eyu.ui.contact.ChooseContactActivity;

/**
 * The message tab and chats: teacher1 (王芳) talks with teacher2 (李明) and
 * parent1 (张伟), for whom the stand-in sends the messages; what teacher1 sends is kept by the
 * stand-in for them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTest {

	/**
	 * seq gives each message a distinct msgid and cmid. time keeps send times strictly increasing
	 * even when two messages are built in the same millisecond, so their order is fixed. Both are
	 * static and keep counting across tests.
	 */
	private static long seq = 1000, time;

	/**
	 * Before each test, every media source gets an empty MediaInfo, so the shadow player can
	 * prepare voice files.
	 */
	@Before
	public void host() throws Exception {
		// the host plays no media it has no description of
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** A message to teacher1 from another user, as the IM server relays it. */
	static UserMsg.Builder msg(int type, String from, String fromName, ByteString data) {
		seq++;
		// Example: when two messages are built at clock 5000, the first gets 5000 (if time was
		// lower) and the second gets 5001.
		time = Math.max(System.currentTimeMillis(), time + 1);
		// The message is always one-to-one and addressed to teacher1 (1001). Callers change the
		// group flag, the target or the metadata on the returned builder.
		return UserMsg.newBuilder().setType(type).setIsGroup(0).setFromID(from).setRealname(fromName)
				.setToID("1001").setToRealName("王芳").setUsertype("1").setMsgid("S" + seq)
				.setSendTime(time).setCmid(seq).setData(data);
	}

	void receive(UserMsg.Builder m) {
		// sendIm reports whether the push was accepted, so a rejected push fails here instead of a
		// later wait running out.
		assertTrue(server.sendIm("1001", 4, m.build().toByteArray()));
	}

	void receiveText(String from, String fromName, String text) {
		receive(msg(0, from, fromName, ByteString.copyFromUtf8(text)));
	}

	/** The chat the message tab opens for the row of a user. */
	ChatActivity openChat(MainActivity main, String name) {
		ListView list = view(main, R.id.listview);
		// Rows appear only once the message has been stored, so the index is looked up again after
		// the wait.
		waitFor("the row of " + name, () -> row(list, name) >= 0);
		int i = row(list, name);
		clickItem(list, i);
		return next(ChatActivity.class);
	}

	/**
	 * Index of the first row whose name view matches, or -1 when none does. Each row is built
	 * fresh from the adapter, so it does not need to be laid out.
	 */
	static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(list.getAdapter().getView(i, null, list), R.id.name).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** What the stand-in keeps for a user, of one type: the text, or for voice and pictures the metadata. */
	List<String> sentTo(String personid, int type) {
		List<String> list = new ArrayList<String>();
		for (UserMsg m : server.offlineMessages(personid)) {
			if (m.getType() == type) {
				// Types 0 and 18 carry their text as UTF-8 data. Other types give their metadata,
				// such as a voice's length in milliseconds.
				list.add(type == 0 || type == 18 ? m.getData().toStringUtf8() : m.getMetadata());
			}
		}
		return list;
	}

	/**
	 * Rows stored locally for one conversation, oldest first. A one-to-one chat is stored under
	 * the other person's id as ToId, and this includes the messages received from that person.
	 */
	static List<net.cylalix.app.eyu.db.Message> chatRows(String chatId) {
		return EyuApplication.I.getDaoSession().getMessageDao().queryBuilder()
				.where(MessageDao.Properties.ToId.eq(chatId)).orderAsc(MessageDao.Properties.CreateTime).list();
	}

	/** The bubble view of a message row of the chat. */
	static View bubble(ListView list, int position, int id) {
		// Builds a new row view on each call, so a later call reflects the message's current
		// state.
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	/** Runs the activity the given one started for a result, and hands the result back. */
	static <T extends Activity> T forResult(Activity from, Class<T> type) {
		// peek leaves the request pending, so that result can take it later.
		IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
		assertNotNull(type.getSimpleName() + " started", started);
		// The child is started from a copy of the requested intent, because a started activity is
		// recorded but not launched here.
		return start(type, new Intent(started.intent));
	}

	static void result(Activity from, Activity child) {
		// Takes the pending request and delivers the child's result code and intent against it,
		// which runs the starter's onActivityResult.
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Clicks the item of the popup a long press on a bubble opened. */
	static void pop(View bubble, String label) {
		bubble.performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		RecyclerView recycler = popup.getContentView().findViewById(R.id.recycler);
		// The popup's items are laid out by a RecyclerView, so the search waits until it has
		// children.
		waitFor("the popup", () -> recycler.getChildCount() > 0);
		for (int i = 0; i < recycler.getChildCount(); i++) {
			Button b = recycler.getChildAt(i).findViewById(R.id.popBtn);
			if (b.getText().toString().equals(label)) {
				b.performClick();
				return;
			}
		}
		// Fails when no popup item has that label.
		throw new AssertionError("no item " + label);
	}

	@Test
	public void theMessageTabListsConversationsWithUnreadCountsSearchAndDelete() throws Exception {
		MainActivity main = online("teacher1", "1001");
		receiveText("1002", "李明", "明天开会");
		receiveText("2001", "张伟", "孩子今天请假");
		receiveText("2001", "张伟", "谢谢老师");
		ListView list = view(main, R.id.listview);
		// The tab's tip counts all unread messages: one from 1002 plus two from 2001 gives 3.
		waitFor("two rows", () -> list.getAdapter().getCount() == 2 && main.tipView.getText().toString().equals("3"));
		View first = list.getAdapter().getView(0, null, list);
		// The conversation with the latest message comes first, and its own tip shows its 2
		// unread.
		assertEquals("张伟", text(first, R.id.name));
		assertEquals("谢谢老师", text(first, R.id.content));
		assertEquals("2", text(first, R.id.tip));
		snap(main, "message_tab");

		// search by a word of the text, by the initials of a name; a word no one wrote lists nothing
		EditText search = view(main, R.id.search);
		search.setText("开会");
		waitFor("the search", () -> list.getAdapter().getCount() == 1 && row(list, "李明") == 0);
		search.setText("zw");
		// "zw" matches by the pinyin initials of a contact's name.
		waitFor("the pinyin search", () -> list.getAdapter().getCount() == 1 && row(list, "张伟") == 0);
		search.setText("考试");
		waitFor("no rows", () -> list.getAdapter().getCount() == 0);
		view(main, R.id.clear).performClick();
		waitFor("all rows", () -> list.getAdapter().getCount() == 2);

		// opening a chat reads it: its count and the tab's fall
		ChatActivity chat = openChat(main, "张伟");
		chat.finish();
		// Only the other conversation's one unread message is left in the tab's tip, and the row
		// just opened shows no tip.
		waitFor("read", () -> "1".equals(main.tipView.getText().toString())
				&& text(list.getAdapter().getView(row(list, "张伟"), null, list), R.id.tip).isEmpty());

		// a long press deletes the row, not the messages
		int i = row(list, "李明");
		// The long-click listener is called directly with a freshly built row view, because the
		// list is not laid out.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getWindow().findViewById(R.id.del_btn).performClick();
		HistoryDao history = EyuApplication.I.getDaoSession().getHistoryDao();
		// One history row remains, and the deleted conversation's message is still stored.
		waitFor("the row deleted", () -> list.getAdapter().getCount() == 1 && history.count() == 1);
		assertEquals(1, chatRows("1002").size());
	}

	@Test
	public void aParentSeesTheNoticeCentreRowAndTheMenuStartsAChatOrAScan() {
		MainActivity main = login("parent1", "abc123");
		ListView list = view(main, R.id.listview);
		waitFor("the notice centre", () -> row(list, "通知中心") == 0);
		clickItem(list, 0);
		// For a parent, row 0 is the notice centre.
		assertClass(NotifyCenterActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// the "+" menu: a new chat, a scan
		Intent chat = menu(main, 0);
		assertClass(net.cylalix.app.eyu.ui.contact.ChooseContactNewActivity.class, chat);
		assertFalse(chat.getBooleanExtra("isBack", true));
		assertClass(com.dtr.zbar.scan.CaptureActivity.class, menu(main, 1));
	}

	/**
	 * Opens the right-button popup, clicks an item and returns the intent it started: item 0
	 * starts a new chat and item 1 a scan.
	 */
	static Intent menu(MainActivity main, int item) {
		view(main, R.id.rightBtn).performClick();
		ListView menu = popupList();
		clickItem(menu, item);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aTeacherReadsAndAnswersAChatWithTextAndEmoji() throws Exception {
		MainActivity main = online("teacher1", "1001");
		receiveText("1002", "李明", "明天开会");
		ChatActivity chat = openChat(main, "李明");
		assertEquals("李明", ((TextView) view(chat, R.id.title)).getText().toString());
		ListView msgs = view(chat, R.id.listview);
		waitFor("the message", () -> msgs.getAdapter().getCount() == 1);

		EditText edit = view(chat, R.id.msg_edit);
		edit.setText("  ");
		view(chat, R.id.sendBtn).performClick();
		// Text of whitespace only is refused with a toast.
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());

		edit.setText("好的");
		// The caret is put at the end of the text before the emoji is chosen.
		edit.setSelection(edit.length());
		view(chat, R.id.chat_more).performClick();
		view(chat, R.id.emote_imbtn).performClick();
		GridView emoji = view(chat, R.id.gridview);
		// Grid position 2 inserts the code [emoji_3].
		emoji.performItemClick(emoji.getAdapter().getView(2, null, emoji), 2, 2);
		assertEquals("好的[emoji_3]", edit.getText().toString());
		view(chat, R.id.sendBtn).performClick();
		// Sending clears the input box.
		assertEquals("", edit.getText().toString());
		waitFor("the answer kept for 李明", () -> sentTo("1002", 0).contains("好的[emoji_3]"));
		// State 1 on the second stored row means the answer was delivered; the first row is the
		// incoming text.
		waitFor("the delivery report", () -> chatRows("1002").get(1).getState() == 1);
		assertEquals(2, msgs.getAdapter().getCount());
		snap(chat, "chat");

		// another message while the chat is open: shown and read at once
		receiveText("1002", "李明", "八点，三楼");
		waitFor("the second message", () -> msgs.getAdapter().getCount() == 3);
		// No stored message still has a ReadTime of 0, so the message that arrived while the chat
		// was open was read at once.
		assertEquals(Long.valueOf(0), Long.valueOf(EyuApplication.I.getDaoSession().getMessageDao().queryBuilder()
				.where(MessageDao.Properties.ReadTime.eq(0L)).count()));
	}

	/** The microphone hears a 500 Hz tone, in real time (8 samples a millisecond). */
	static void microphone() {
		// Sample t is 8000·sin(2π·500·t/8000): a 500 Hz tone of amplitude 8000 at 8000 samples a
		// second, so one cycle takes 16 samples.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The sample counter persists across reads, so the tone continues without a jump from
			// one buffer to the next.
			int t;

			@Override
			public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, t++) {
					audioData[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 500 * t / 8000));
				}
				try {
					// Sleeping size/8 ms keeps the reads in real time; for example, 160 samples
					// take 20 ms.
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	/** Holds the talk button for the given time, the finger at y (relative to the button) when let go. */
	static void talk(View button, long millis, float y) {
		long down = SystemClock.uptimeMillis();
		// The press lands at (5, 5), inside the button.
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		long until = System.currentTimeMillis() + millis;
		// Waits on the wall clock so that the recording captures that much audio.
		waitFor("the recording", () -> System.currentTimeMillis() >= until);
		// Moving to y before the release lets a negative y mean that the finger slid up off the
		// button.
		button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 5, y, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, -1, y, 0));
	}

	@Test
	public void aVoiceMessageIsRecordedSentAndPlayed() throws Exception {
		microphone();
		MainActivity main = online("teacher1", "1001");
		receiveText("1002", "李明", "明天开会");
		ChatActivity chat = openChat(main, "李明");
		view(chat, R.id.chat_voice_keybord).performClick();
		Button talk = view(chat, R.id.voice_panel_btn);
		assertEquals(View.VISIBLE, talk.getVisibility());
		talk(talk, 1200, 0);
		waitFor("the voice kept for 李明", () -> sentTo("1002", 1).size() == 1);
		long millis = Long.parseLong(sentTo("1002", 1).get(0));
		// The length sent is at least the time the button was held.
		assertTrue("millis " + millis, millis >= 1200);
		// what went out is the tone heard: coded frames of 160 samples (20 ms), loud
		byte[] voice = server.offlineMessages("1002").get(0).getData().toByteArray();
		// The data is decoded in chunks of 160 bytes, so its length must be a whole number of
		// chunks. At least 8·600 bytes is 30 chunks of 20 ms, that is 600 ms, half the time held.
		assertTrue("length " + voice.length + " for " + millis, voice.length >= 8 * 600 && voice.length % 160 == 0);
		short[] pcm = new short[160];
		int peak = 0;
		for (int i = 0; i + 160 <= voice.length; i += 160) {
			ro.ui.pttdroid.codecs.Speex.decode(java.util.Arrays.copyOfRange(voice, i, i + 160), 160, pcm);
			for (short v : pcm) {
				peak = Math.max(peak, Math.abs(v));
			}
		}
		// The decoded peak must lie near the tone's amplitude of 8000.
		assertTrue("peak " + peak, peak > 7000 && peak < 9000);

		// 李明 answers by voice: the unread dot goes when it is played to its end
		receive(msg(1, "1002", "李明", ByteString.copyFrom(voice)).setMetadata("1200"));
		ListView msgs = view(chat, R.id.listview);
		waitFor("the voice", () -> msgs.getAdapter().getCount() == 3);
		int his = 0;
		// Skips rows until the first voice row with FromOrTo 1, the one received, passing over the
		// voice that was sent.
		while (((net.cylalix.app.eyu.db.Message) msgs.getAdapter().getItem(his)).getType() != 1
				|| ((net.cylalix.app.eyu.db.Message) msgs.getAdapter().getItem(his)).getFromOrTo() != 1) {
			his++;
		}
		int at = his;
		assertEquals(View.VISIBLE, bubble(msgs, at, R.id.voice_read_flag).getVisibility());
		// A length of 1200 ms is shown as 1".
		assertEquals("1\"", ((TextView) bubble(msgs, at, R.id.chatting_content_timspan)).getText().toString());
		net.cylalix.app.eyu.ui.message.adapter.ChatAdapter adapter = (net.cylalix.app.eyu.ui.message.adapter.ChatAdapter) msgs.getAdapter();
		bubble(msgs, at, R.id.chatting_voice_play_anim_tv).performClick();
		// Playback starts on the click, and the read flag goes only after the track has stopped at
		// its end.
		assertTrue(adapter.speech.getAudioTrackRunState());
		waitFor("played", () -> !adapter.speech.getAudioTrackRunState()
				&& bubble(msgs, at, R.id.voice_read_flag).getVisibility() == View.GONE);
		// The voice's read state is kept on the message itself.
		assertTrue(((net.cylalix.app.eyu.db.Message) msgs.getAdapter().getItem(at)).getVoiceRead());
	}

	@Test
	public void aVoiceTooShortOrSlidAwayIsNotSent() throws Exception {
		microphone();
		MainActivity main = online("teacher1", "1001");
		receiveText("1002", "李明", "明天开会");
		ChatActivity chat = openChat(main, "李明");
		view(chat, R.id.chat_voice_keybord).performClick();
		Button talk = view(chat, R.id.voice_panel_btn);
		File audio = new File(chat.getExternalFilesDir(null), "audio");
		// 300 ms is too short to be sent; 1000 ms released 300 above the button counts as slid
		// away.
		talk(talk, 300, 0);
		talk(talk, 1000, -300);
		receiveText("1002", "李明", "?");
		// The wait is on a later incoming text, which gives both presses time to be handled.
		waitFor("the next message", () -> chatRows("1002").size() == 2);
		assertEquals(0, sentTo("1002", 1).size());
		// No voice row is stored locally: the two rows are the two incoming texts.
		assertEquals(1, chatRows("1002").size() - 1);
		// the short one is deleted, the slid one is kept unsent
		assertEquals(1, audio.list().length);
	}

	/** Writes a small JPEG of one colour. */
	static String picture(File f, int color) throws Exception {
		// A 64×48 bitmap of one colour is written as JPEG at quality 90, after the parent folder
		// has been created.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getPath();
	}

	@Test
	public void picturesFromTheGalleryAndTheCameraAreSent() throws Exception {
		// three pictures in the device's media store
		for (int color : new int[] { Color.RED, Color.BLUE, Color.GREEN }) {
			// Each insert into MediaStore creates a row under DCIM/. Its DATA column gives the
			// file path, where a real picture is then written, so the gallery finds three images.
			android.content.ContentValues row = new android.content.ContentValues();
			row.put(MediaStore.Images.Media.DISPLAY_NAME, color + ".jpg");
			row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
			android.content.ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
			try (android.database.Cursor c = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				c.moveToFirst();
				picture(new File(c.getString(0)), color);
			}
		}
		MainActivity main = online("teacher1", "1001");
		receiveText("1002", "李明", "照片发我");
		ChatActivity chat = openChat(main, "李明");

		view(chat, R.id.chat_more).performClick();
		view(chat, R.id.tuku_imbtn).performClick();
		GalleryActivity gallery = forResult(chat, GalleryActivity.class);
		GridView grid = view(gallery, R.id.gridGallery);
		waitFor("the pictures", () -> grid.getAdapter().getCount() == 3);
		// Positions 0 and 2 are picked, so two pictures go out.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		view(gallery, R.id.btn_ok).performClick();
		result(chat, gallery);
		waitFor("two pictures kept for 李明", () -> sentTo("1002", 2).size() == 2);

		// the camera app: cancelled, nothing is sent; its picture is sent
		view(chat, R.id.chat_more).performClick();
		view(chat, R.id.camera_imbtn).performClick();
		UseCameraActivity camera = forResult(chat, UseCameraActivity.class);
		// UseCameraActivity asks the camera app with ACTION_IMAGE_CAPTURE. Feeding back the cancel
		// and then passing UseCameraActivity's result to the chat sends nothing.
		IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		result(chat, camera);
		view(chat, R.id.camera_imbtn).performClick();
		camera = forResult(chat, UseCameraActivity.class);
		takePicture(camera, 80, 60, Color.MAGENTA);
		result(chat, camera);
		// The third picture kept is the camera's, which is checked last by its size and colour.
		waitFor("three pictures kept for 李明", () -> sentTo("1002", 2).size() == 3);
		for (UserMsg m : server.offlineMessages("1002")) {
			byte[] jpeg = m.getData().toByteArray();
			// Every kept picture is JPEG data, so its first two bytes are 0xFF 0xD8.
			assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
		}
		List<UserMsg> kept = server.offlineMessages("1002");
		assertPicture(kept.get(kept.size() - 1).getData().toByteArray(), 80, 60, Color.MAGENTA);
		ListView msgs = view(chat, R.id.listview);
		// Four rows: the incoming text, the two gallery pictures and the camera picture.
		waitFor("shown", () -> msgs.getAdapter().getCount() == 4);
	}

	@Test
	public void aFileIsUploadedToAGroupAndAnnounced() throws Exception {
		MainActivity main = online("teacher1", "1001");
		// With the group flag set and the target GC01, the message belongs to the group, and the
		// message tab shows a row named after the group.
		receive(msg(0, "1002", "李明", ByteString.copyFromUtf8("请把通知发群里")).setIsGroup(1).setToID("GC01")
				.setToRealName("一年级1班").setGroupname("一年级1班").setIsopen(true));
		ChatActivity chat = openChat(main, "一年级1班");
		File root = Environment.getExternalStorageDirectory();
		try (FileOutputStream out = new FileOutputStream(new File(root, "家长会通知.txt"))) {
			out.write("周五下午三点".getBytes("UTF-8"));
		}
		try (java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(root, "录像.avi"), "rw")) {
			// One byte over 10 MiB, just past the limit the toast reports.
			big.setLength(10 * 1024 * 1024 + 1);
		}
		view(chat, R.id.chat_more).performClick();
		assertEquals(View.VISIBLE, view(chat, R.id.file_imbtn).getVisibility());

		// The big file goes first and is refused with a toast, so only the text file is uploaded.
		for (String name : new String[] { "录像.avi", "家长会通知.txt" }) {
			view(chat, R.id.file_imbtn).performClick();
			FileExploreActivity files = forResult(chat, FileExploreActivity.class);
			ListView list = files.getListView();
			waitFor("the files", () -> list.getAdapter().getCount() >= 2);
			// Clicks the row whose name matches the wanted file.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (text(list.getAdapter().getView(i, null, list), R.id.fileitem_name).equals(name)) {
					clickItem(list, i);
				}
			}
			result(chat, files);
			if (name.endsWith(".avi")) {
				assertEquals("文件大于10M", ShadowToast.getTextOfLatestToast());
			}
		}
		waitFor("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server records the name and the size in bytes: the text is 18 bytes in UTF-8, six
		// characters of three bytes each.
		assertEquals(List.of("家长会通知.txt 18"), server.groupFiles("GC01"));
		// The announcement, type 18, is kept for both members checked, 1002 and 2001.
		waitFor("the announcement kept for the group", () -> sentTo("1002", 18).contains("上传文件：家长会通知.txt")
				&& sentTo("2001", 18).contains("上传文件：家长会通知.txt"));
		ListView msgs = view(chat, R.id.listview);
		// Two rows: the incoming text and the announcement.
		waitFor("shown", () -> msgs.getAdapter().getCount() == 2);
		// a tap on it opens the group's files
		bubble(msgs, 1, R.id.chatting_frame).performClick();
		Intent files = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertClass(GroupFileActivity.class, files);
		assertEquals("GC01", files.getStringExtra("chatId"));
	}

	@Test
	public void aLongPressCopiesForwardsDeletesAndAFailedMessageIsResent() throws Exception {
		MainActivity main = online("teacher1", "1001");
		receiveText("1002", "李明", "明天开会");
		ChatActivity chat = openChat(main, "李明");
		ListView msgs = view(chat, R.id.listview);
		for (String t : new String[] { "好的", "几点？" }) {
			((EditText) view(chat, R.id.msg_edit)).setText(t);
			view(chat, R.id.sendBtn).performClick();
		}
		// Three rows: the incoming text and both answers, with the last one delivered.
		waitFor("delivered", () -> chatRows("1002").size() == 3 && chatRows("1002").get(2).getState() == 1);

		pop(bubble(msgs, 1, R.id.chatting_frame), "复制");
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("好的", clip.getPrimaryClip().getItemAt(0).getText().toString());

		pop(bubble(msgs, 1, R.id.chatting_frame), "转发");
		Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertClass(ChooseContactActivity.class, forward);
		assertEquals("好的", ((net.cylalix.app.eyu.db.Message) forward.getSerializableExtra("message")).getContent());
		// The forward intent carries the message itself and state 2.
		assertEquals(2, forward.getIntExtra("state", 0));

		// the server reports "几点？" undelivered: it shows the resend mark, a tap sends it again
		long cmid = Long.parseLong(chatRows("1002").get(2).getMsgId());
		server.sendIm("1001", 6, Message.Response.newBuilder().setCode(0).setType(4).setCmid(cmid).setAction(4)
				.setMsgid("").build().toByteArray());
		waitFor("the resend mark", () -> bubble(msgs, 2, R.id.chatting_state_iv).getVisibility() == View.VISIBLE
				&& chatRows("1002").get(2).getState() == 2);
		bubble(msgs, 2, R.id.chatting_state_iv).performClick();
		// The resend keeps the text once more for the recipient, so it is there twice, and the row
		// goes back to state 1.
		waitFor("sent again", () -> sentTo("1002", 0).stream().filter("几点？"::equals).count() == 2
				&& chatRows("1002").get(2).getState() == 1);

		pop(bubble(msgs, 1, R.id.chatting_frame), "删除");
		// Deleting row 1 leaves two rows, and the row that was third becomes the second.
		waitFor("deleted", () -> msgs.getAdapter().getCount() == 2 && chatRows("1002").size() == 2);
		assertEquals("几点？", chatRows("1002").get(1).getContent());
	}

	@Test
	public void picturesOfAChatAreViewed() throws Exception {
		MainActivity main = online("teacher1", "1001");
		File tmp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p");
		for (int color : new int[] { Color.RED, Color.BLUE }) {
			byte[] jpeg = java.nio.file.Files.readAllBytes(new File(picture(new File(tmp, color + ".jpg"), color)).toPath());
			// Each picture arrives as a type 2 message carrying the JPEG bytes.
			receive(msg(2, "1002", "李明", ByteString.copyFrom(jpeg)).setMetadata("0"));
		}
		ChatActivity chat = openChat(main, "李明");
		ListView msgs = view(chat, R.id.listview);
		waitFor("the pictures", () -> msgs.getAdapter().getCount() == 2);
		bubble(msgs, 1, R.id.chatting_frame).performClick();
		ArchivesImagePraiseActivity viewer = next(ArchivesImagePraiseActivity.class);
		ArchivesShow show = (ArchivesShow) viewer.getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
		assertEquals("[\"file://" + chatRows("1002").get(0).getContent() + "\",\"file://"
				+ chatRows("1002").get(1).getContent() + "\"]", show.getPicUrl());
		assertEquals("2/2", ((TextView) view(viewer, R.id.title)).getText().toString());
		snap(viewer, "chat_picture");

		// the conversation's own viewers, opened on the first picture
		for (Class<? extends Activity> type : List.of(ZoomPhotoViewActivity.class, PhotoActivity.class)) {
			// Each viewer is started directly with the first stored message and must count the
			// chat's two pictures, showing 1/2.
			Activity photos = start(type, new Intent().putExtra("message", chatRows("1002").get(0)));
			waitFor("the pages", () -> "1/2".equals(((TextView) view(photos, R.id.pageCount)).getText().toString()));
		}
	}

	@Test
	public void theChatHistoryIsPagedAndDeleted() throws Exception {
		MainActivity main = online("teacher1", "1001");
		Message.UserMsgList.Builder twelve = Message.UserMsgList.newBuilder().setAction(125).setType(0);
		long yesterday = System.currentTimeMillis() - 86400000;
		for (int i = 1; i <= 12; i++) {
			// Twelve messages sent yesterday, one minute apart, arrive together in one list push.
			twelve.addUserMsg(msg(0, "1002", "李明", ByteString.copyFromUtf8("第" + i + "条")).setSendTime(yesterday + i * 60000));
		}
		server.sendIm("1001", 14, twelve.build().toByteArray());
		ChatActivity chat = openChat(main, "李明");
		view(chat, R.id.rightBtn).performClick();
		ChatDetailActivity detail = next(ChatDetailActivity.class);
		view(detail, R.id.look_chat_message).performClick();
		ChatHistoryActivity history = next(ChatHistoryActivity.class);
		TextView page = view(history, R.id.page);
		ListView list = view(history, R.id.listview);
		// A page holds ten messages, and the history opens on the last one: 12 messages give pages
		// of 10 and 2, and the last page starts with the eleventh.
		waitFor("the last page", () -> "2/2".equals(page.getText().toString()) && list.getAdapter().getCount() == 2);
		assertEquals("第11条", ((net.cylalix.app.eyu.db.Message) list.getAdapter().getItem(0)).getContent());

		view(history, R.id.preBtn).performClick();
		waitFor("the first page", () -> "1/2".equals(page.getText().toString()) && list.getAdapter().getCount() == 10);
		assertEquals("第1条", ((net.cylalix.app.eyu.db.Message) list.getAdapter().getItem(0)).getContent());
		view(history, R.id.preBtn).performClick();
		// Going back from the first page, or on from the last, only shows a toast.
		assertEquals("已到第一页", ShadowToast.getTextOfLatestToast());
		view(history, R.id.nextBtn).performClick();
		waitFor("the last page again", () -> "2/2".equals(page.getText().toString()) && list.getAdapter().getCount() == 2);
		view(history, R.id.nextBtn).performClick();
		assertEquals("已到最后一页", ShadowToast.getTextOfLatestToast());

		pop(bubble(list, 0, R.id.chatting_frame), "删除");
		// The message is deleted from the page and from the store: 12 becomes 11.
		waitFor("one deleted", () -> list.getAdapter().getCount() == 1 && chatRows("1002").size() == 11);

		view(history, R.id.clearBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.okBtn).performClick();
		waitFor("all deleted", () -> "聊天记录已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, chatRows("1002").size());
		// With nothing left the counter reads 1/1, and clearing again reports that there is no
		// history.
		assertEquals("1/1", page.getText().toString());
		view(history, R.id.clearBtn).performClick();
		assertEquals("没有聊天记录", ShadowToast.getTextOfLatestToast());
	}
}
