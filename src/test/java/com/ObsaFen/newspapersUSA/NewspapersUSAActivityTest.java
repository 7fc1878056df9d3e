/*
 * Drives NewspapersUSAActivity through Robolectric and checks it from outside: the WebView's last
 * loaded URL, the progress bar, window flags, started intents, the banner holder and log lines
 * from the ad and audience SDKs. Each test begins with the activity that start() builds with
 * setup(), which counts as the first launch. The rating-prompt tests create further instances that
 * share the app's SharedPreferences and read the newest AlertDialog, so a test sees a new prompt
 * only as a different dialog object.
 */
package com.ObsaFen.newspapersUSA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NewspapersUSAActivityTest {
	/**
	 * Kept so a test can drive the rest of the lifecycle (pause, stop, destroy) on the same
	 * instance.
	 */
	private ActivityController<NewspapersUSAActivity> controller;
	private NewspapersUSAActivity activity;
	private WebView web;

	@Before
	public void start() {
		// setup() runs create, start and resume and makes the activity visible, so the first
		// launch is already counted before any test body runs.
		controller = Robolectric.buildActivity(NewspapersUSAActivity.class).setup();
		activity = controller.get();
		web = activity.findViewById(R.id.webView1);
	}

	@Test
	public void startShowsTheStartPageWithAnEmptyProgressBar() {
		assertEquals("file:///android_asset/inicio.html", shadowOf(web).getLastLoadedUrl());
		ProgressBar bar = activity.findViewById(R.id.pbprogreso);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(0, bar.getProgress());
		assertEquals(100, bar.getMax());
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Masking with both flags checks that both are set, whatever other window flags the
		// activity carries.
		assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, activity.getRequestedOrientation());
		// OneAudience.init only writes this log line, so its presence shows the activity called it
		// during setup.
		assertTrue(logged("OneAudience", "started"));
	}

	@Test
	public void eachButtonOpensItsNewspaper() {
		int[] buttons = { R.id.btnytimes, R.id.btwallstreetjournal, R.id.btusatoday, R.id.btnydailynews, R.id.btwashingtonpost, R.id.btnewsday };
		String[] papers = { "nytimes", "wsj", "usatoday", "nydailynews", "washingtonpost", "newsday" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals("http://" + papers[i] + ".newsreader.example", shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void exitButtonFinishes() {
		activity.findViewById(R.id.btsalir).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void progressBarFollowsThePageAndHidesAtOneHundred() {
		ProgressBar bar = activity.findViewById(R.id.pbprogreso);
		// The activity's own WebChromeClient is called directly instead of loading a page.
		WebChromeClient client = shadowOf(web).getWebChromeClient();
		client.onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		client.onProgressChanged(web, 100);
		// At 100 the bar becomes INVISIBLE rather than GONE, and a later lower value shows it
		// again, as a new page load would.
		assertEquals(View.INVISIBLE, bar.getVisibility());
		client.onProgressChanged(web, 10);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(10, bar.getProgress());
	}

	@Test
	public void loadErrorShowsTheErrorPage() throws Exception {
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host not found", "http://nytimes.newsreader.example");
		assertEquals("file:///android_asset/Error.HTML", shadowOf(web).getLastLoadedUrl());
		// Opening the asset throws if no Error.HTML is packaged with exactly this case, so the
		// loaded URL must point at a real file.
		activity.getAssets().open("Error.HTML").close();
	}

	@Test
	public void backWalksTheHistoryThenFinishes() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With history the back key goes back once and keeps the activity. Without history the
		// same key finishes it, and onKeyDown reports the key as handled both times.
		shadowOf(web).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(web).setCanGoBack(false);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuRatesInTheStoreOrOnTheWeb() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		for (int id : new int[] { R.id.Rate, R.id.Compartir, R.id.Sugerencias, R.id.Salir }) {
			assertTrue(menu.findItem(id).getTitle().length() > 0);
		}
		// Inside this method web names the store's web address, hiding the WebView field.
		String web = "http://play.google.com/store/apps/details?id=com.ObsaFen.newspapersUSA";
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.Rate)));
		// Robolectric does not check that an intent resolves by default, so the market intent is
		// accepted and recorded.
		assertEquals("market://details?id=com.ObsaFen.newspapersUSA", startedActivity().getDataString());
		// From here unresolvable intents throw ActivityNotFoundException. Only the web address is
		// registered, so Rate must fall back to it.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
		activity.onOptionsItemSelected(menu.findItem(R.id.Rate));
		assertEquals(web, startedActivity().getDataString());
	}

	@Test
	public void menuSharesAndSendsSuggestions() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.Compartir));
		// Each startedActivity call takes the next recorded intent off the queue, so the share
		// intent is read before the mail intent.
		Intent share = startedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.mcompartir), share.getStringExtra(Intent.EXTRA_TEXT));
		activity.onOptionsItemSelected(menu.findItem(R.id.Sugerencias));
		Intent mail = startedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(activity.getString(R.string.Subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body must hold an Android-version line ending in Build.VERSION.RELEASE, then the
		// app-version line with the fixed text 1 (1.0), a blank line and the body text.
		assertTrue(body, body.contains(activity.getString(R.string.Versionandroid) + " " + Build.VERSION.RELEASE + "\n"));
		assertTrue(body, body.contains(activity.getString(R.string.VersionApp) + " 1 (1.0)\n\n" + activity.getString(R.string.Cuerpo)));
	}

	@Test
	public void menuExitFinishes() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.Salir));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openedBannerLeavesItsHolderEmptyAndSkipsTheInterstitial() {
		ViewGroup holder = activity.findViewById(R.id.RelativeLayoutu);
		assertEquals(0, holder.getChildCount());
		// The banner is added only once main-looper tasks run, so the holder is empty right after
		// setup and holds one AdView after five seconds of the looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, holder.getChildCount());
		assertTrue(holder.getChildAt(0) instanceof AdView);
		// A click reports the banner opened and left the app; the activity then removes only the
		// banner, keeping the buttons and the WebView.
		holder.getChildAt(0).performClick();
		assertEquals(0, holder.getChildCount());
		assertNotNull(activity.findViewById(R.id.btnytimes));
		assertTrue(web.isAttachedToWindow());
		// Destroying after the banner was opened must not log the interstitial.
		controller.pause().stop().destroy();
		assertFalse(logged("InterstitialAd", "interstitial shown"));
	}

	@Test
	public void interstitialShowsOnExitWhenTheBannerWasNotOpened() {
		// Without a banner click, tearing the activity down logs the interstitial.
		controller.pause().stop().destroy();
		assertTrue(logged("InterstitialAd", "interstitial shown"));
	}

	@Test
	public void ratingPromptComesOnTheTenthLaunchAndRatesInTheStore() {
		AlertDialog prompt = promptOnTenthLaunch();
		assertEquals(activity.getString(R.string.Mensajerate), shadowOf(prompt).getMessage());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The next launch shows no new dialog, so the newest dialog is still this one.
		assertEquals("market://details?id=com.ObsaFen.newspapersUSA", startedActivity().getDataString());
		assertSame(prompt, relaunch());
	}

	@Test
	public void ratingPromptNeverComesBackOnceDeclined() {
		AlertDialog prompt = promptOnTenthLaunch();
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(prompt.isShowing());
		assertSame(prompt, relaunch());
	}

	@Test
	public void ratingPromptStaysAwayAfterACrash() {
		// Calls the default uncaught-exception handler as a real crash would, which records the
		// crash so even the tenth launch shows no prompt.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
		assertNull(promptOnTenthLaunch());
	}

	/** Launches 2 to 9 show no prompt; returns what the 10th shows. */
	private static AlertDialog promptOnTenthLaunch() {
		// Starts at 2 because the activity built in start() was launch 1.
		for (int launch = 2; launch < 10; launch++) {
			assertNull(relaunch());
		}
		return relaunch();
	}

	private static AlertDialog relaunch() {
		// create() alone runs onCreate, which is enough to count a launch and show a due prompt;
		// the instance is not kept.
		Robolectric.buildActivity(NewspapersUSAActivity.class).create();
		// This is the newest dialog any activity showed in the test, or null, so an earlier prompt
		// comes back when the relaunch shows none.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Intent startedActivity() {
		// Returns and removes the oldest intent not yet read, or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static boolean logged(String tag, String message) {
		// Matches whole messages only, among the log lines Robolectric captured for the tag.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
	}
}
