/*
 * Small working replacement for the AppRate rating prompt (the library is not on the registries
 * here), written from the app's own calls. It counts launches and keeps the first launch's date
 * in the app's SharedPreferences, notes a crash, and init() asks the user to rate the app once
 * enough days and launches have passed.
 */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.Time;

public class AppRate implements DialogInterface.OnClickListener, Thread.UncaughtExceptionHandler {

	private static final String PREFS_NAME = "apprate_prefs";
	private static final String KEY_LAUNCHES = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "first_launch_date";
	private static final String KEY_DONT_SHOW = "dont_show_again";
	private static final String KEY_CRASHED = "app_has_crashed";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Activity hostActivity;
	private final SharedPreferences preferences;
	private Thread.UncaughtExceptionHandler previousHandler;
	private long minDaysUntilPrompt;
	private long minLaunchesUntilPrompt;
	private boolean showIfAppHasCrashed = true;

	public AppRate(Activity hostActivity) {
		this.hostActivity = hostActivity;
		this.preferences = hostActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
		this.minDaysUntilPrompt = minDaysUntilPrompt;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
		this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
		return this;
	}

	public AppRate setShowIfAppHasCrashed(boolean showIfAppHasCrashed) {
		this.showIfAppHasCrashed = showIfAppHasCrashed;
		return this;
	}

	/**
	 * Counts this launch, starts noting crashes, and shows the prompt when it is due.
	 */
	public void init() {
		// Un seul gestionnaire à la fois : celui d'un lancement précédent cède sa place.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (previousHandler instanceof AppRate) {
			previousHandler = ((AppRate) previousHandler).previousHandler;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);

		// L'heure vient du framework (Time), qui suit l'horloge de l'hôte.
		Time time = new Time();
		time.setToNow();
		long now = time.toMillis(false);
		long launches = preferences.getLong(KEY_LAUNCHES, 0) + 1;
		long firstLaunch = preferences.getLong(KEY_FIRST_LAUNCH, now);
		preferences.edit().putLong(KEY_LAUNCHES, launches).putLong(KEY_FIRST_LAUNCH, firstLaunch).commit();

		if (preferences.getBoolean(KEY_DONT_SHOW, false)
				|| (!showIfAppHasCrashed && preferences.getBoolean(KEY_CRASHED, false))
				|| launches < minLaunchesUntilPrompt
				|| now - firstLaunch < minDaysUntilPrompt * DAY_MILLIS) {
			return;
		}

		new AlertDialog.Builder(hostActivity)
				.setTitle("Rate " + hostActivity.getApplicationInfo().loadLabel(hostActivity.getPackageManager()))
				.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate it", this)
				.setNeutralButton("Later", this)
				.setNegativeButton("No thanks", this)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + hostActivity.getPackageName())));
		}
		// « Later » laisse tout en l'état : la question revient au prochain lancement.
		if (which != DialogInterface.BUTTON_NEUTRAL) {
			preferences.edit().putBoolean(KEY_DONT_SHOW, true).commit();
		}
		dialog.dismiss();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		preferences.edit().putBoolean(KEY_CRASHED, true).commit();
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, throwable);
		}
	}
}
