/*
 * Boots the activity against a live update service on the JVM's proxy port, lets background work
 * and delayed main-looper tasks play out, then renders the window into a bitmap. The service is
 * started before the activity so the app's update request finds a listener, and it is stopped
 * last.
 */
package com.ObsaFen.newspapersUSA;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import newsreader.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric, the app's host here, creates the launcher activity as Android does, with the
 * update-service stand-in answering behind the JVM's proxy setting. Saves target/screen.png and prints
 * what the screen holds. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		// Integer.getInteger returns null when http.proxyPort is unset, and unboxing that into the
		// int port then throws NullPointerException.
		HttpServer service = UpdateService.start(Paths.get("stubs/allapp.txt"), Integer.getInteger("http.proxyPort"));
		NewspapersUSAActivity activity = Robolectric.buildActivity(NewspapersUSAActivity.class).setup().get();
		// A fixed pause lets work on other threads, such as the update request, finish before the
		// main looper is drained.
		Thread.sleep(2000);
		// Runs the main-looper tasks due within five seconds of Robolectric's clock, so delayed
		// ones such as the banner's arrival are on screen before the shot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
		// write real pixels into it.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		WebView web = activity.findViewById(R.id.webView1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("WebView: " + shadowOf(web).getLastLoadedUrl());
		System.out.println("Dialog: " + (dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() : "none"));
		System.out.println("Screenshot: target/screen.png");
		service.stop(0);
	}
}
