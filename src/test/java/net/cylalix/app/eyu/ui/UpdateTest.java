/*
 * Checks the update offered at launch against versions the server announces. A dialog shows the
 * announced text; its update button starts DownloadService, which the test runs by hand.
 * deliverDownload then plays Android's download provider: it fetches the package, sets the
 * request's status and broadcasts completion, after which the app opens the installer. A forced
 * update keeps the launch screen until closed. An optional one, once refused, is not offered again
 * within the window kept under the "frequency" preference. updateDialog tells a new dialog from an
 * earlier one.
 */
package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.TextView;

import net.cylalix.app.eyu.AppTest;
import net.cylalix.app.eyu.jiaxiaobang.EyuPreference;
import net.cylalix.app.eyu.jiaxiaobang.R;
import net.cylalix.app.eyu.utils.LocalFileControl;
import standin.StandInServer;

/**
 * The update at the start: the version check offers what the server announces, the
 * download service fetches the package through Android's DownloadManager and opens the installer;
 * a forced update holds the start; an optional one is offered once per frequency window.
 */
public class UpdateTest extends AppTest {

	@Test
	public void anAnnouncedVersionIsDownloadedAndInstalled() throws Exception {
		// 17 counts as newer than the installed app, while 16, announced below, does not. The
		// second argument is 1 here and 2 in the forced case.
		server.announceVersion(17, 1, "修复了一些问题");
		start(LaunchActivity.class, new Intent());
		AlertDialog dialog = updateDialog(null);
		assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		dialog.findViewById(R.id.updateBtn).performClick();
		// The optional update does not hold the start: the guide opens while the download goes on.
		next(GuideActivity.class);

		// Robolectric only records started services, so the recorded intent is used to build and
		// run the service.
		Intent service = shadowOf(app()).getNextStartedService();
		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		File apk = deliverDownload();
		// peek leaves the intent in place so getNextStartedActivity below still returns it.
		waitFor("the installer", () -> {
			Intent it = shadowOf(app()).peekNextStartedActivity();
			return it != null && Intent.ACTION_VIEW.equals(it.getAction());
		});
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The file holds exactly the package text the server serves.
		assertEquals(StandInServer.updatePackage(), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

		// Once no newer version is announced, the next start deletes the package.
		server.announceVersion(16, 1, "");
		// A later launch without a newer version goes on to login and removes the downloaded file.
		start(LaunchActivity.class, new Intent());
		next(LoginActivity.class);
		assertFalse(apk.exists());
	}

	@Test
	public void aForcedUpdateHoldsTheStartUntilUpdatedOrClosed() {
		// Announced with 2, the update is forced.
		server.announceVersion(17, 2, "");
		LaunchActivity launch = start(LaunchActivity.class, new Intent());
		AlertDialog dialog = updateDialog(null);
		dialog.findViewById(R.id.updateBtn).performClick();
		// The click starts the download service but no next screen, and the launch screen stays
		// open.
		assertNotNull(shadowOf(app()).getNextStartedService());
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(launch.isFinishing());

		// A second launch shows its own dialog, so the first one is passed to be skipped.
		LaunchActivity again = start(LaunchActivity.class, new Intent());
		Button close = updateDialog(dialog).findViewById(R.id.cancelBtn);
		// In the forced dialog the cancel button reads "关闭退出" and closes the launch screen without
		// going on.
		assertEquals("关闭退出", close.getText().toString());
		close.performClick();
		assertTrue(again.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void anOptionalUpdateIsOfferedOncePerFrequencyWindow() {
		// The third argument goes from "1" here to "2" below; with "1" a 13-hour-old offer is
		// offered again, with "2" it is not.
		server.announceVersion(17, 1, "1", "");
		start(LaunchActivity.class, new Intent());
		AlertDialog first = updateDialog(null);
		first.findViewById(R.id.cancelBtn).performClick();
		next(GuideActivity.class);

		// Within 12 hours: no offer, the start goes on.
		start(LaunchActivity.class, new Intent());
		next(LoginActivity.class);
		// The same dialog object as before means no new offer was made.
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

		// 13 × 60 × 60 × 1000 = 46,800,000 ms before now.
		long thirteenHoursAgo = System.currentTimeMillis() - 13 * 60 * 60 * 1000L;
		// Rewriting the stored time makes the last offer look 13 hours old without waiting.
		EyuPreference.I().putLong("frequency", thirteenHoursAgo);
		start(LaunchActivity.class, new Intent());
		AlertDialog second = updateDialog(first);
		second.findViewById(R.id.cancelBtn).performClick();
		next(LoginActivity.class);

		// Every two days: 13 hours are not enough.
		server.announceVersion(17, 1, "2", "");
		EyuPreference.I().putLong("frequency", thirteenHoursAgo);
		start(LaunchActivity.class, new Intent());
		next(LoginActivity.class);
		assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits for an update dialog other than the one given. */
	private static AlertDialog updateDialog(AlertDialog old) {
		// A null old accepts any showing dialog; otherwise the dialog must be a different object
		// and be showing.
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != old && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Does what Android's download provider does with the one enqueued request: fetches its URL,
	 * writes the destination, marks it successful and announces it complete. Returns the file.
	 */
	private static File deliverDownload() throws Exception {
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(dm);
		// The update must have queued exactly one download.
		assertEquals(1, shadow.getRequestCount());
		long id;
		try (Cursor c = dm.query(new DownloadManager.Query())) {
			// The single queued row holds the download id the app will look for in the broadcast.
			c.moveToFirst();
			id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		}
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
		File target = new File(request.getDestination().getPath());
		// The package is written into the app's own file path, the folder checked at the next
		// launch.
		assertEquals(LocalFileControl.getInstance(app()).getFilePath(), target.getParent());
		// The URL points at the running server, so this reads the package it announces.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, target.toPath());
		}
		// The status is set before the broadcast so the app finds the download successful when it
		// handles completion.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		return target;
	}
}
