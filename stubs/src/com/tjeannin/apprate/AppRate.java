// A working replacement for the AppRate library, which no registry here serves, written from its one
// caller: it counts launches in the app's SharedPreferences and shows the given dialog once the
// launches, the days since the first launch and the crash rule allow it, until the user says never.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public class AppRate implements View.OnClickListener, Thread.UncaughtExceptionHandler {
	private static final String LAUNCHES = "launches", FIRST_LAUNCH = "first_launch", NEVER = "never", CRASHED = "crashed";

	private final Activity activity;
	private final SharedPreferences prefs;
	private Thread.UncaughtExceptionHandler previousHandler;
	private boolean showIfAppHasCrashed = true;
	private long minDaysUntilPrompt;
	private long minLaunchesUntilPrompt;
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;

	public AppRate(Activity activity) {
		this.activity = activity;
		prefs = activity.getSharedPreferences("apprate", Activity.MODE_PRIVATE);
	}

	public AppRate setShowIfAppHasCrashed(boolean showIfAppHasCrashed) {
		this.showIfAppHasCrashed = showIfAppHasCrashed;
		return this;
	}

	public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
		this.minDaysUntilPrompt = minDaysUntilPrompt;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
		this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
		return this;
	}

	public AppRate setCustomDialog(AlertDialog.Builder dialogBuilder) {
		this.dialogBuilder = dialogBuilder;
		return this;
	}

	/** Counts this launch and shows the dialog when it is due. */
	public void init() {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (previousHandler instanceof AppRate) {
			previousHandler = ((AppRate) previousHandler).previousHandler;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
		if (prefs.getBoolean(NEVER, false)) {
			return;
		}
		long now = System.currentTimeMillis();
		long launches = prefs.getLong(LAUNCHES, 0) + 1;
		long firstLaunch = prefs.getLong(FIRST_LAUNCH, now);
		prefs.edit().putLong(LAUNCHES, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();
		if (launches >= minLaunchesUntilPrompt && now - firstLaunch >= minDaysUntilPrompt * 24 * 60 * 60 * 1000
				&& (showIfAppHasCrashed || !prefs.getBoolean(CRASHED, false))) {
			dialog = dialogBuilder.show();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(this);
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(this);
		}
	}

	/** Positive rates the app in the store and negative declines, both for good; neutral counts again. */
	public void onClick(View button) {
		dialog.dismiss();
		if (button == dialog.getButton(AlertDialog.BUTTON_NEUTRAL)) {
			prefs.edit().remove(LAUNCHES).remove(FIRST_LAUNCH).apply();
			return;
		}
		prefs.edit().putBoolean(NEVER, true).apply();
		if (button == dialog.getButton(AlertDialog.BUTTON_POSITIVE)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		}
	}

	/** Records the crash, then hands it on. */
	public void uncaughtException(Thread thread, Throwable error) {
		prefs.edit().putBoolean(CRASHED, true).commit();
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, error);
		}
	}
}
