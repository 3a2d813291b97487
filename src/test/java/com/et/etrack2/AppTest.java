/*
 * Robolectric scenarios run the real activities LogIn, Device_List, Device_Info and Settings and
 * check toasts, shared preferences and started intents against the HTTP service that service()
 * starts before any test. Each test reaches a screen through Screens: logIn types credentials and
 * waits for the answer, next builds the activity the previous screen started, and list also waits
 * until the list has an adapter or is closing. State shared between steps is the default
 * SharedPreferences (Token, Remember, Timer) and the service's users, tokens and clock, which
 * daysPass moves forward.
 */
package com.et.etrack2;

import static com.et.etrack2.Screens.await;
import static com.et.etrack2.Screens.logIn;
import static com.et.etrack2.Screens.next;
import static com.et.etrack2.Screens.prefs;
import static com.et.etrack2.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.et.etrack2.objekti.Vozilo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import trackingservice.TrackingService;

/** What a user does with the app, driven from its screens against the tracking-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * start() does nothing if the server already runs, so Start and this class can both call it
	 * without binding the port twice.
	 */
	@BeforeClass
	public static void service() throws Exception {
		TrackingService.start();
	}

	/**
	 * Returns once the list has loaded rows or has closed itself, as it does on a rejected token;
	 * callers check isFinishing to tell which.
	 */
	private static ActivityController<Device_List> list(LogIn from) throws Exception {
		ActivityController<Device_List> list = next(from, Device_List.class);
		await(() -> list.get().getListAdapter() != null || list.get().isFinishing());
		return list;
	}

	/**
	 * The cast throws ClassCastException if a row's background is anything but a plain colour
	 * drawable.
	 */
	private static int colour(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	// Start
	@Test
	public void launcherShowsTheLoginScreen() {
		LogIn screen = Screens.launch().get();
		for (int id : new int[] {R.id.user, R.id.pass, R.id.remember, R.id.logIn}) {
			assertTrue(screen.findViewById(id).isShown());
		}
	}

	// Log in, wrong login
	@Test
	public void rightLoginStoresTokenAndOpensListWrongOneToasts() throws Exception {
		// Wrong password: the service answers INVALIDCREDENTIALS, and the screen must toast, start
		// nothing and leave Token empty.
		LogIn screen = logIn("ana", "nope", false);
		assertEquals(screen.getString(R.string.Wrong_login), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("", prefs().getString("Token", ""));

		screen = logIn("ana", "ana123", false);
		// A service token is a UUID without its dashes, 32 hex characters, so a length above 8
		// tells it apart from "" and from short markers such as "-1".
		assertTrue(prefs().getString("Token", "").length() > 8);
		// Not finishing means the list's request with the stored token was accepted.
		assertFalse(list(screen).get().isFinishing());
	}

	// No connection
	@Test
	public void withoutNetworkNothingIsSent() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes WiFiState report offline for every screen built after this.
		shadowOf(cm).setActiveNetworkInfo(null);
		String noInternet = RuntimeEnvironment.getApplication().getString(R.string.No_Internet);

		// The login is driven by hand because Screens.logIn waits for the password to clear, which
		// must not happen offline.
		EditText pass = Screens.launch().get().findViewById(R.id.pass);
		pass.setText("ana123");
		((View) pass.getParent()).findViewById(R.id.logIn).performClick();
		assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
		assertEquals("ana123", pass.getText().toString());

		// Reset so the next assertion can only see a toast from the screen built next, not the
		// earlier one with the same text.
		ShadowToast.reset();
		// Built straight, with no login before it: offline the list must not load, so its adapter
		// stays null.
		assertNull(Robolectric.buildActivity(Device_List.class).setup().get().getListAdapter());
		assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		Robolectric.buildActivity(Device_Info.class).setup();
		assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
	}

	// Remember me: the box is kept, and its token lasts 14 days rather than 1
	@Test
	public void rememberMeKeepsTheBoxAndAsksForALongerToken() throws Exception {
		logIn("ana", "ana123", false);
		// Keeps the one-day token so it can be tried again after the clock moves.
		String oneDay = prefs().getString("Token", "");
		LogIn screen = logIn("ana", "ana123", true);
		assertTrue(prefs().getBoolean("Remember", false));
		// A fresh login screen reads Remember back and shows the box checked.
		assertTrue(((CheckBox) Screens.launch().get().findViewById(R.id.remember)).isChecked());

		// Two days on, the remembered token is still before its expiry, so 3 rows load; the
		// one-day token ran out a day ago, so with it the service sends its INVALIDTOKEN row and
		// the list closes.
		TrackingService.daysPass(2);
		assertEquals(3, rows(list(screen).get()).size());
		// commit writes synchronously, so the list built next already reads the old token.
		prefs().edit().putString("Token", oneDay).commit();
		assertTrue(list(screen).get().isFinishing());
	}

	// Stay signed in, expired token
	@Test
	public void storedTokenOpensTheListAndExpiredOneToasts() throws Exception {
		prefs().edit().putString("Token", "abc").commit();
		// next asserts that a stored token makes the login screen start the list at once.
		next(Screens.launch().get(), Device_List.class);

		// "-1" is what the list stores when the service rejects a token, as the next test shows;
		// the login screen then toasts Exp_token and stays.
		prefs().edit().putString("Token", "-1").commit();
		LogIn screen = Screens.launch().get();
		assertEquals(screen.getString(R.string.Exp_token), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	// Vehicle list, and a token the service does not know
	@Test
	public void listShowsTheUsersVehiclesAndClosesOnInvalidToken() throws Exception {
		Device_List list = list(logIn("ana", "ana123", false)).get();
		// Each row is its views' texts joined by " | ", in the order of the row layout.
		List<String> rows = rows(list);
		assertEquals(3, rows.size());
		assertEquals("Van 1 | Dunajska cesta 5, Ljubljana | Ignition on | Marko Novak | +386 40 111 222 | 15.12.2026 08:02",
				rows.get(0));
		// The event-name colour follows each vehicle's event; the three test vehicles are expected
		// to give blue, green and red in that order.
		int[] colours = {R.color.blue, R.color.green, R.color.red};
		for (int i = 0; i < 3; i++) {
			TextView event = list.getListAdapter().getView(i, null, list.getListView()).findViewById(R.id.EventName);
			assertEquals(list.getColor(colours[i]), event.getCurrentTextColor());
		}

		// The service has no expiry for this token, so it sends its INVALIDTOKEN row; the list
		// closes and replaces the token with "-1".
		prefs().edit().putString("Token", "no-such-token").commit();
		LogIn screen = Screens.launch().get();
		assertTrue(list(screen).get().isFinishing());
		assertEquals("-1", prefs().getString("Token", ""));
		// The following launch finds "-1" and toasts that the token expired.
		Screens.launch();
		assertEquals(screen.getString(R.string.Exp_token), ShadowToast.getTextOfLatestToast());
	}

	// Auto refresh, also after Settings has been shown over the list
	@Test
	public void listAndDetailRefreshOnTheSettingsInterval() throws Exception {
		ActivityController<Device_List> controller = list(logIn("ana", "ana123", false));
		Device_List list = controller.get();
		ListAdapter first = list.getListAdapter();
		// With the default interval the list never refreshes: five minutes of looper time plus a
		// real pause for any worker thread leave the same adapter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(first, list.getListAdapter());

		list.findViewById(R.id.right_button).performClick();
		Settings settings = next(list, Settings.class).get();
		// time2 picks an interval short enough that 20 seconds of looper time must bring a
		// refresh.
		settings.findViewById(R.id.time2).performClick();
		settings.findViewById(R.id.left_button).performClick();
		// Coming back from Settings must reload the list at once, which shows as a new adapter.
		controller.pause().stop().restart().resume();
		await(() -> list.getListAdapter() != first);
		ListAdapter second = list.getListAdapter();
		// A timed refresh replaces the adapter once more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		await(() -> list.getListAdapter() != second);

		list.getListView().performItemClick(null, 0, 0);
		ActivityController<Device_Info> info = next(list, Device_Info.class);
		TextView title = info.get().findViewById(R.id.title_text);
		await(() -> title.length() > 0);
		// The title is emptied before each step so that only a fresh load can fill it again: once
		// on resume and once after 20 seconds.
		title.setText("");
		info.pause().stop().restart().resume();
		await(() -> title.length() > 0);
		title.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		await(() -> title.length() > 0);
	}

	// Log out
	@Test
	public void logOutEmptiesTheTokenAndClosesTheList() throws Exception {
		Device_List list = list(logIn("bor", "bor456", false)).get();
		list.findViewById(R.id.left_button).performClick();
		// The key must be set to an empty string, not removed, since the default null would show
		// otherwise.
		assertEquals("", prefs().getString("Token", null));
		assertTrue(list.isFinishing());
	}

	// Settings
	@Test
	public void settingsSavesTheIntervalAndMarksIt() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// img0 marks the default choice before anything is picked.
		assertTrue(settings.findViewById(R.id.img0).isShown());
		settings.findViewById(R.id.time5).performClick();
		// The choice is stored in Timer at once, before the screen closes; time5 gives 120.
		assertEquals(120, prefs().getInt("Timer", 0));
		settings.findViewById(R.id.left_button).performClick();
		assertTrue(settings.isFinishing());

		// A new Settings screen reads Timer back and shows only the 120 marker.
		settings = Robolectric.buildActivity(Settings.class).setup().get();
		for (int id : new int[] {R.id.img0, R.id.img20, R.id.img40, R.id.img60, R.id.img120, R.id.img300}) {
			assertEquals(id == R.id.img120, settings.findViewById(id).isShown());
		}
	}

	// Vehicle detail
	@Test
	public void tappedVehicleShowsItsDetailAndMap() throws Exception {
		ActivityController<Device_List> controller = list(logIn("ana", "ana123", false));
		Device_List list = controller.get();
		// Position 1 is the second vehicle of the first test user; its detail loads on another
		// thread, so the title is awaited.
		list.getListView().performItemClick(null, 1, 0);
		Device_Info info = next(list, Device_Info.class).get();
		TextView title = info.findViewById(R.id.title_text);
		await(() -> title.length() > 0);
		assertEquals("Truck 7", title.getText().toString());
		StringBuilder shown = new StringBuilder();
		for (int id : new int[] {R.id.vAddress, R.id.vEventDate, R.id.vEventName, R.id.vSpeed, R.id.vDriverName,
				R.id.vLatitude, R.id.vLongitude}) {
			shown.append(Screens.text(info.findViewById(id))).append(" | ");
		}
		assertEquals("Celovska cesta 150, Ljubljana | 15.12.2026 09:41 | Driving | 62 | Jana Kos | 46.0712 | 14.479 | ",
				shown.toString());
		// The map fragment's view holds the text the Maps stub writes: the camera on the vehicle
		// at zoom 13, then one marker titled with the vehicle's name, with its address as snippet.
		assertEquals("camera 46.0712,14.479 zoom 13.0\nmarker Truck 7 (Celovska cesta 150, Ljubljana) at 46.0712,14.479",
				((TextView) info.getFragmentManager().findFragmentById(R.id.googlemap).getView()).getText().toString());
		info.findViewById(R.id.left_button).performClick();
		assertTrue(info.isFinishing());

		// the list is shown again with no network: its rows stay, and a tap still opens that row's vehicle
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		controller.pause().resume();
		list.getListView().performItemClick(null, 0, 0);
		// The ID comes from the rows kept from before, since no request can succeed offline.
		assertEquals("101", shadowOf(list).getNextStartedActivity().getStringExtra("ID"));
	}

	// Back key on the list ends the app
	@Test
	public void backOnTheListClosesTheLoginScreenToo() throws Exception {
		ActivityController<LogIn> login = Screens.launch();
		prefs().edit().putString("Token", "abc").commit();
		// Pausing and resuming the shown login screen with a stored token makes it start the list,
		// as when returning to the app.
		login.pause().resume();
		Device_List list = next(login.get(), Device_List.class).get();
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
		// Once the list has gone back, the login screen, when resumed, must finish too instead of
		// showing its form.
		login.pause().resume();
		assertTrue(login.get().isFinishing());
	}

	// Trail rows read from a stream
	@Test
	public void trailReadFromAStreamShowsRowsInAlternatingColours() throws Exception {
		String json = "{\"GetTrail2Result\":[\n"
				+ "{\"evCode\":\"03\",\"evDate\":\"15.12.2026 09:00\",\"evName\":\"Driving\",\"lat\":46.1,\"lng\":14.5,"
				+ "\"loc\":\"Šmartinska 1\",\"res\":\"OK\",\"speed\":\"50\",\"evHeading\":\"N\"},\n"
				+ "{\"evCode\":\"01\",\"evDate\":\"15.12.2026 09:05\",\"evName\":\"Stop\",\"lat\":46.2,\"lng\":14.6,"
				+ "\"loc\":\"Tržaška 2\",\"res\":\"OK\",\"speed\":\"0\",\"evHeading\":\"\"}]}";
		JsonParser_Vozilo parser = new JsonParser_Vozilo();
		// The stream holds non-ASCII letters, so the expected rows also check that
		// getStrinFromAssets decodes it as UTF-8.
		List<Vozilo> trail = parser.parseTrail(parser.getStrinFromAssets(
				new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))));
		LogIn activity = Screens.launch().get();
		ArrayAdapter_Trail adapter = new ArrayAdapter_Trail(activity, trail);
		ListView parent = new ListView(activity);
		View first = adapter.getView(0, null, parent);
		View second = adapter.getView(1, null, parent);
		assertEquals("Šmartinska 1 | 15.12.2026 09:00 | 50", Screens.text(first));
		assertEquals("Tržaška 2 | 15.12.2026 09:05 | 0", Screens.text(second));
		// Rows alternate by position: even positions grey, odd ones black.
		assertEquals(activity.getColor(R.color.trail_grey), colour(first));
		assertEquals(activity.getColor(R.color.trail_black), colour(second));
		// Row 0's view reused for position 1 must turn black, so the colour has to be set on every
		// getView call, not only when a view is inflated.
		adapter.getView(1, first, parent);
		assertEquals(activity.getColor(R.color.trail_black), colour(first));
	}
}
