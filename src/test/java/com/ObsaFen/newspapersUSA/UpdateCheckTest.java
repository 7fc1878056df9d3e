/*
 * Checks the activity's update check end to end: each test runs a fresh HTTP service on a temp
 * file, writes one entry line into it, launches the activity and reads the dialog the check shows.
 * The service reads the file on every request, so rewriting it between launches changes the answer
 * without a restart. Launches and button clicks run inside waitForUpdateCheck, which joins the
 * threads they start and then runs the main looper, so dialogs and started intents can be read
 * right after.
 */
package com.ObsaFen.newspapersUSA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import newsreader.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private static final String STORE = "details?id=com.ObsaFen.newspapersUSA";
	private Path data;
	private HttpServer service;
	private NewspapersUSAActivity activity;

	@Before
	public void startService() throws Exception {
		data = Files.createTempFile("allapp", ".txt");
		service = UpdateService.start(data, Integer.getInteger("http.proxyPort"));
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	@Test
	public void newerVersionOffersTheStore() throws Exception {
		// An entry is package, versioncode, minsdkversion; this one must bring up a dialog that
		// cannot be cancelled.
		AlertDialog dialog = startWith("com.ObsaFen.newspapersUSA 2 14");
		assertEquals(activity.getString(R.string.actualizar) + " " + activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.mensaje), shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		waitForUpdateCheck(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		assertEquals("market://" + STORE, shadowOf(activity).getNextStartedActivity().getDataString());
		String web = "http://play.google.com/store/apps/" + STORE;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
		// Once resolution is checked only the web address resolves, so the second click must fall
		// back to it.
		shadowOf(activity.getApplication()).checkActivities(true);
		waitForUpdateCheck(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void noDialogWithoutANewerVersionForThisDevice() throws Exception {
		// Each entry changes one field of the entry that shows a dialog: another package,
		// versioncode 1, or minsdkversion 36. None may show one.
		for (String entry : new String[] { "com.other.app 2 14", "com.ObsaFen.newspapersUSA 1 14", "com.ObsaFen.newspapersUSA 2 36" }) {
			assertNull(entry, startWith(entry));
		}
		// With the service stopped the request fails, and even a newer entry shows no dialog.
		service.stop(0);
		assertNull(startWith("com.ObsaFen.newspapersUSA 2 14"));
	}

	/** Starts the app with the service holding this entry; returns the dialog that its update check shows. */
	private AlertDialog startWith(String entry) throws Exception {
		Files.write(data, entry.getBytes());
		// create() only runs onCreate; the lambda stores the instance in the field so the test can
		// read its strings and intents.
		waitForUpdateCheck(() -> activity = Robolectric.buildActivity(NewspapersUSAActivity.class).create().get());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs the action, waits for the update checks that it starts, then lets the main looper run. */
	private static void waitForUpdateCheck(Runnable action) throws InterruptedException {
		// Threads already running are recorded so that only threads the action starts are joined.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		action.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only default-named threads are waited on, each for up to 10 s. Threads that end
			// before the second snapshot need no wait.
			if (!running.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
		// Then pending main-looper tasks run, such as showing a dialog posted by a finished check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
