/*
 * Helpers that move through the screens as a user would, each leaving the main looper idle so that
 * posted work has run. launch and next build activities through setup(), which creates, starts and
 * resumes them, and assert which class is being opened, so a wrong navigation fails at the step
 * that caused it. await is the single wait, polling a condition while idling the looper; rows and
 * text read what a list shows as plain strings.
 */
package com.et.etrack2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app's screens under Robolectric as a user does; used by the tests and by Start. */
final class Screens {
	/**
	 * The same default preferences the app reads and writes, so tests can seed and check Token,
	 * Remember and Timer.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts the manifest's launcher activity. */
	static ActivityController<LogIn> launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.et.etrack2");
		// Fails if the manifest's launcher is not LogIn; a package with no launcher gives a null
		// intent, which throws here.
		assertEquals(LogIn.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LogIn.class, intent).setup();
	}

	/** Types login and password on the login screen, sets "remember me", taps Log in and waits for the answer. */
	static LogIn logIn(String login, String password, boolean remember) throws Exception {
		LogIn screen = launch().get();
		EditText pass = screen.findViewById(R.id.pass);
		((EditText) screen.findViewById(R.id.user)).setText(login);
		pass.setText(password);
		((CheckBox) screen.findViewById(R.id.remember)).setChecked(remember);
		screen.findViewById(R.id.logIn).performClick();
		// Assumes the login screen empties the password once the answer is handled; where it keeps
		// it, as offline, await runs into its timeout.
		await(() -> pass.length() == 0);
		return screen;
	}

	/** Opens the screen that the given one started last. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// Robolectric removes the intent it returns, so each started screen can be opened only
		// once; with none started, getComponent throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Runs the main looper until done holds; the app's AsyncTasks work on their own threads. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds; the condition is checked before the first
		// sleep, so one that already holds returns at once.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Each row of the vehicle list as the text of its views. */
	static List<String> rows(Device_List list) {
		List<String> rows = new ArrayList<>();
		ListView view = list.getListView();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh view for each row.
			rows.add(text(view.getAdapter().getView(i, null, view)));
		}
		return rows;
	}

	/**
	 * Walks the tree depth first: a TextView gives its text, a group joins its children's results
	 * with " | ", any other view gives "", which still takes a slot, e.g. three text children give
	 * "A | B | C".
	 */
	static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		List<String> texts = new ArrayList<>();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.add(text(((ViewGroup) view).getChildAt(i)));
		}
		return String.join(" | ", texts);
	}
}
