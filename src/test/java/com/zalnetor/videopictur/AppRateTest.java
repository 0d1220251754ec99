/*
 * Robolectric tests of the rating prompt shown when the app's main activity launches. Each
 * launch() builds a fresh activity on the same app state, so launch counts, the first-launch date
 * and earlier answers carry over between launches within one test. The clock is moved with
 * ShadowSystemClock, and the dialog is answered through its buttons.
 */
package com.zalnetor.videopictur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppRateTest {
	/**
	 * Keeps the latest launch so that the store intent can be read from it.
	 */
	private VideoToPicture activity;

	/** Launches the app and gives the rating prompt that it shows, or null. */
	private AlertDialog launch() {
		// Clears the remembered dialogs so getLatestDialog cannot return an earlier launch's
		// prompt.
		ShadowDialog.reset();
		activity = Robolectric.buildActivity(VideoToPicture.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that exists but is not showing counts as no prompt.
		return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	private void answer(AlertDialog prompt, int button) {
		prompt.getButton(button).performClick();
		// Lets the main looper run the work that the click posted before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void promptComesOnTheFourthLaunchAfterThreeDays() {
		// The first launch records the date that the three days count from.
		launch();
		ShadowSystemClock.advanceBy(Duration.ofDays(3));
		// Three days have passed, but the second and third launches are still too few.
		assertNull(launch());
		assertNull("third launch", launch());

		// The fourth launch meets both the day and the launch limits.
		AlertDialog prompt = launch();
		assertNotNull(prompt);
		answer(prompt, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.zalnetor.videopictur", store.getDataString());
		assertNull("rated: never again", launch());
	}

	@Test
	public void noPromptBeforeThreeDaysNorAfterNoThanks() {
		// Four launches on the same day give enough launches but not enough days.
		for (int i = 0; i < 4; i++) {
			assertNull(launch());
		}
		ShadowSystemClock.advanceBy(Duration.ofDays(3));
		// The fifth launch, three days after the first, is the first one that is due.
		answer(launch(), DialogInterface.BUTTON_NEUTRAL);
		AlertDialog prompt = launch();
		assertNotNull("later: asked again", prompt);
		answer(prompt, DialogInterface.BUTTON_NEGATIVE);
		// No thanks ends the prompts just as Rate it does.
		assertNull(launch());
	}

	@Test
	public void noPromptAfterACrash() throws Exception {
		launch();
		Thread crashing = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("crash");
			}
		});
		crashing.start();
		// join returns only after the dying thread has handed its exception to the default
		// handler, so the crash is recorded before the next launch.
		crashing.join();
		ShadowSystemClock.advanceBy(Duration.ofDays(3));
		// Even with enough days and launches behind it, no launch prompts after the crash.
		for (int i = 0; i < 4; i++) {
			assertNull(launch());
		}
	}
}
