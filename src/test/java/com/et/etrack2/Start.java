/*
 * Runs the app once against the service with credentials from the login and password system
 * properties, empty when unset, and prints either the vehicle rows or the latest toast of the
 * screen that is left.
 */
package com.et.etrack2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import trackingservice.TrackingService;

/**
 * Starts the app under Robolectric against the tracking-service stand-in, signs in as a user would and
 * prints what the next screen shows: mvn -B test -Dtest=Start -Dlogin=ana -Dpassword=ana123
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		TrackingService.start();
		Activity screen = Screens.logIn(System.getProperty("login", ""), System.getProperty("password", ""), false);
		// peek leaves the intent for next to take; nothing started means the login failed, and its
		// toast is printed.
		if (shadowOf(screen).peekNextStartedActivity() != null) {
			Device_List list = Screens.next(screen, Device_List.class).get();
			// Assumes the list shows a dialog while loading and waits until it is hidden.
			Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
			screen = list;
			// A null adapter means the list rejected the token, so the last line prints its toast
			// instead.
			if (list.getListAdapter() != null) {
				Screens.rows(list).forEach(row -> System.out.println("Vehicles: " + row));
				return;
			}
		}
		System.out.println(screen.getClass().getSimpleName() + " shows: " + ShadowToast.getTextOfLatestToast());
	}
}
