/*
 * Robolectric tests that drive MainActivity through its lifecycle, simulated GPS fixes, menu and
 * button clicks and dialogs, then check the texts, dial sizes, toasts and started intents that
 * result. The fields come from the application context, so the default and "localPreferences"
 * stores and the shadow location manager are the same ones the activity reads. Helpers create and
 * resume an activity and let two seconds of main-looper time pass, feed fixes and idle the looper
 * so listeners run, and find shown dialogs by title. Robolectric resets preferences and shadows
 * between tests, so each test starts as a first run.
 */
package klb.glow.gps.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	/**
	 * The store for the first-run and ad-consent flags, as the isFirstRun and showPersonalizedAds
	 * reads below show.
	 */
	private final SharedPreferences local = context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
	/**
	 * Shadow of the system LocationManager: simulateLocation and setProviderEnabled here reach the
	 * listeners the activity registered.
	 */
	private final ShadowLocationManager gps =
			shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));

	private ActivityController<MainActivity> start() {
		// setup() runs create, start, resume and visible; the two idle seconds then let the
		// delayed main-looper work posted during startup finish before any assertion.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return controller;
	}

	private MainActivity launch() {
		return start().get();
	}

	/** Eleven fixes 1 s and about 11 m apart at 10 m/s, 138 m up, 5 m accuracy. */
	private void drive() {
		for (int i = 0; i <= 10; i++) {
			// Each step adds 0.0001° of latitude, about 11 m, so the last fix sits at 51.501 after
			// about 111 m; 10 m/s is 36 km/h or about 22 mph.
			fix(i, 51.5 + i * 0.0001);
		}
	}

	private void fix(long seconds, double latitude) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		// The fix time is given in milliseconds.
		loc.setTime(seconds * 1000);
		loc.setLatitude(latitude);
		loc.setLongitude(-0.1);
		loc.setAltitude(138);
		loc.setSpeed(10);
		loc.setAccuracy(5);
		gps.simulateLocation(loc);
		// Running the main looper delivers the posted location callback, so the screen has changed
		// by the time fix returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String readout(MainActivity activity) {
		// Speed and units share the first line, then the info and accuracy texts follow, matching
		// the expected strings in fixesFeedSpeedAndTripInKmhAndMph.
		return text(activity, R.id.speed) + " " + text(activity, R.id.units) + "\n" + text(activity, R.id.info) + "\n" + text(activity, R.id.accy);
	}

	/** The showing dialog with this title, or null. */
	private static Dialog dialog(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also keeps dialogs that have since closed, so only those still
			// showing count.
			if (dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString())) {
				return dialog;
			}
		}
		return null;
	}

	private static void press(String title, String button) {
		AlertDialog dialog = (AlertDialog) dialog(title);
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			// A missing dialog leaves this cast null and getButton throws, failing the test.
			if (button.equals(dialog.getButton(which).getText().toString())) {
				dialog.getButton(which).performClick();
			}
		}
		// Lets the work posted by the click handler run before the caller checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void country(String iso) {
		// The network country is what decides whether the ad-consent dialog appears, as the ad
		// tests show.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
	}

	private static Bundle adExtras(MainActivity activity) {
		// Gives the extras of the last AdRequest that the AdView received, keyed by the
		// AdMobAdapter class, or null when the request carried none.
		return ((AdView) activity.findViewById(R.id.adView)).getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class);
	}

	@Test
	public void launchShowsTheFullSizeDialWithoutActionBarOrMap() {
		MainActivity activity = launch();
		assertFalse(activity.getSupportActionBar().isShowing());
		// 350 is the dial height with the default screenSize; settingsApplyOnReturn expects 537
		// once "3" is chosen.
		assertEquals(350, activity.findViewById(R.id.speedo).getLayoutParams().height);
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.map));
	}

	@Test
	public void fixesFeedSpeedAndTripInKmhAndMph() {
		MainActivity kmh = launch();
		// Both activities stay alive and receive the same fixes, but only the second is created
		// after prefSendReport is set, and it alone shows miles.
		prefs.edit().putBoolean("prefSendReport", true).commit();
		MainActivity mph = launch();
		drive();
		// 5 m of accuracy reads as 16 ft in the miles readout, and the 100 m altitude as 328 ft.
		assertEquals("36 KM/H\nLat: 51.501\nLong: -0.1\nTop sp: 36 kmh\nDist: 0.1 km\nAlt: 100m\nAccuracy: 5m", readout(kmh));
		assertEquals("22 MPH\nLat: 51.501\nLong: -0.1\nTop sp: 22 mph\nDist: 0.06 mil\nAlt: 328ft\nAccuracy: 16ft", readout(mph));
	}

	@Test
	public void settingsApplyOnReturn() {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		// The menu item and the on-screen settings button both open UserSettingActivity.
		assertEquals(UserSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.settings).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserSettingActivity.class.getName(), intent.getComponent().getClassName());

		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
		((CheckBoxPreference) settings.findPreference("prefSendReport")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("sel_units")).setChecked(true);
		((ListPreference) settings.findPreference("screenSize")).setValue("3");
		// Even result code 0 (RESULT_CANCELED) with no data is enough to make the activity reread
		// the preferences changed above.
		shadowOf(activity).receiveResult(intent, 0, null);

		assertEquals("MPH", text(activity, R.id.units));
		assertEquals(R.drawable.speedo_mil, shadowOf(activity.findViewById(R.id.speedo).getBackground()).getCreatedFromResId());
		assertEquals(537, activity.findViewById(R.id.speedo).getLayoutParams().height);
	}

	@Test
	public void mapModeEnablesTheMyLocationLayer() {
		// Has to be set before launch, because the map fragment exists only when this flag is read
		// at creation.
		prefs.edit().putBoolean("show_map", true).commit();
		MainActivity activity = launch();
		SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
		assertTrue(map.getMap().isMyLocationEnabled());
		assertNull(ShadowToast.getTextOfLatestToast());
		drive();
		// Speed still updates while the map is shown.
		assertEquals("36", text(activity, R.id.speed));
	}

	@Test
	public void gpsOffAsksToEnableIt() {
		// With the provider off at launch, the "Gps off!" dialog appears at start.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity activity = launch();
		Dialog dialog = dialog("Gps off!");
		dialog.findViewById(R.id.enableGps).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());

		// Turning GPS on first makes the following off a real change, so the activity is told the
		// provider went off and shows the toast.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Gps Disabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pauseStopsAndResumeRestartsGpsUpdates() {
		ActivityController<MainActivity> controller = start();
		// The shadow starts with GPS enabled, so no dialog appears.
		assertNull(dialog("Gps off!"));
		controller.pause();
		fix(0, 51.5);
		// The speed still shows its placeholder, so the fix sent while paused never reached the
		// activity.
		assertEquals("---", text(controller.get(), R.id.speed));
		controller.resume();
		// After pause, resume registers a new request, which asks for fixes every 1000 ms and
		// every 10 m.
		LocationRequest request = gps.getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
		assertEquals(1000, request.getIntervalMillis());
		assertEquals(10, request.getMinUpdateDistanceMeters(), 0);
		fix(1, 51.5);
		// The latitude is unchanged from the paused fix, so 36 comes from the fix's 10 m/s and not
		// from distance moved.
		assertEquals("36", text(controller.get(), R.id.speed));
	}

	@Test
	public void cookieNoticeShowsUntilAcknowledged() {
		launch();
		// Cancelling does not count as acknowledging, so isFirstRun keeps its default of true and
		// the notice returns on the next launch.
		dialog("Cookies").cancel();
		assertTrue(local.getBoolean("isFirstRun", true));
		launch();
		press("Cookies", "Ok, thanks");
		assertFalse(local.getBoolean("isFirstRun", true));
		launch();
		assertNull(dialog("Cookies"));
	}

	@Test
	public void adConsentInListedCountryDecidesThePersonalisedRequest() {
		// de is a listed country; before any answer, the request carries npa=1, asking for
		// non-personalised ads.
		country("de");
		String title = "Personalize Your Ad Experience";
		MainActivity activity = launch();
		assertEquals("1", adExtras(activity).getString("npa"));
		// After agreeing, later launches skip the dialog and send no extras.
		press(title, "Yes, I agree");
		activity = launch();
		assertNull(dialog(title));
		assertNull(adExtras(activity));

		// Clearing the local store forgets the answer, so the dialog comes back.
		local.edit().clear().commit();
		launch();
		// Refusing stores showPersonalizedAds as false and keeps npa=1 on later launches.
		press(title, "No, thank you");
		assertFalse(local.getBoolean("showPersonalizedAds", true));
		assertEquals("1", adExtras(launch()).getString("npa"));

		local.edit().clear().commit();
		country("si");
		launch();
		assertNotNull(dialog(title));
	}

	@Test
	public void noAdConsentOutsideTheList() {
		// us is not listed, so there is no dialog and no npa extra.
		country("us");
		MainActivity activity = launch();
		assertNull(dialog("Personalize Your Ad Experience"));
		assertNull(adExtras(activity));
	}

	@Test
	public void shareDialogOnTheFourthLaunchOpensTheStore() {
		for (int id : new int[] {R.id.yes, R.id.stars, R.id.no}) {
			// Each button is tried on a fresh launch with 3 stored under someValue, the count that
			// brings up the share dialog; yes and stars open the store page, and no opens nothing.
			prefs.edit().putInt("someValue", 3).commit();
			MainActivity activity = launch();
			Dialog dialog = dialog("Share with friends!");
			dialog.findViewById(id).performClick();
			assertFalse(dialog.isShowing());
			Intent market = shadowOf(activity).getNextStartedActivity();
			assertEquals(id == R.id.no ? null : "market://details?id=klb.glow.gps.speedometer",
					market == null ? null : market.getDataString());
		}
		assertNull(dialog("Share with friends!"));
	}
}
