/*
 * Drives HUDActivity through Robolectric's lifecycle with the HudStart input helpers, and checks
 * what reaches the activity's SurfView and its banner. Each test launches with both tilt sensors
 * present. It then feeds GPS fixes, GNSS status or sensor readings and reads the view's fields.
 * After each simulated status, the main looper is idled so the activity's listeners have run
 * before the asserts.
 */
package rhpa.HUD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rhpa.HUD.HudStart.fix;
import static rhpa.HUD.HudStart.launch;
import static rhpa.HUD.HudStart.locations;
import static rhpa.HUD.HudStart.sense;
import static rhpa.HUD.HudStart.sensors;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HUDActivityTest {

	@Test
	public void launchShowsTheViewAndBannerAndHoldsTheSensorsWhileResumed() {
		ActivityController<HUDActivity> controller = launch();
		HUDActivity activity = controller.get();

		// Launch must leave landscape, full screen, the SurfView inside main and an AdView as the
		// first child of benner.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertSame(activity.findViewById(R.id.main), activity.m_myview.getParent());
		assertTrue(((ViewGroup) activity.findViewById(R.id.benner)).getChildAt(0) instanceof AdView);
		// The same listener, oriL, must be registered on both tilt sensors.
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD })
			assertTrue(shadowOf(sensors()).hasListener(activity.oriL, sensors().getDefaultSensor(type)));
		assertFalse(shadowOf(locations()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

		// Pausing drops oriL from every sensor. The GPS request outlives pause and stop, and ends
		// only at destroy.
		controller.pause();
		assertFalse(shadowOf(sensors()).hasListener(activity.oriL));
		controller.stop();
		// Stopping alone is enough to finish the activity.
		assertTrue(activity.isFinishing());
		// GPS is let go with the screen
		controller.destroy();
		assertTrue(shadowOf(locations()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		// A status with four satellites used sets stlt_on while a callback is live, so the flag
		// staying false shows the GNSS callback is gone too.
		shadowOf(locations()).simulateGnssStatus(satellites(6, 4));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.m_myview.stlt_on);
	}

	@Test
	public void gpsOffAtLaunchAsksForItAndRequestsNoUpdates() {
		// With GPS off before launch, the activity shows the information dialog instead of
		// registering for updates.
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Information", shadowOf(dialog).getTitle());
		assertEquals("Please enable GPS to use application(Speed).", shadowOf(dialog).getMessage());
		assertTrue(shadowOf(locations()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		// Clicking the neutral button and idling the looper dismisses the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * The ko qualifier loads the Korean resources, so the GPS dialog, the menu item and the usage
	 * dialog all take their titles from them.
	 */
	@Test
	@Config(qualifiers = "ko")
	public void aKoreanLocaleGetsKoreanTexts() {
		shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HUDActivity activity = launch().get();
		assertEquals("정보", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		assertEquals("정보", optionsMenu(activity).findItem(1).getTitle());
		shadowOf(activity).clickMenuItem(1);
		assertEquals("사용정보", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void eachFixBecomesKmhAndTheBannerShowsOnlyAtZero() {
		HUDActivity activity = launch().get();
		// 25 m/s times 3.6 gives 90 km/h, and a moving speed hides the banner layout; a fix of 0
		// shows it again.
		fix(25);
		assertEquals(90, activity.m_myview.now_speed, 0);
		assertEquals(View.INVISIBLE, activity.layout.getVisibility());
		fix(0);
		assertEquals(0, activity.m_myview.now_speed, 0);
		assertEquals(View.VISIBLE, activity.layout.getVisibility());
	}

	@Test
	public void moreThanThreeSatellitesUsedInTheFixSetTheFlag() {
		HUDActivity activity = launch().get();
		// Six satellites seen with four used set the flag, while the same six with only three used
		// clear it.
		shadowOf(locations()).simulateGnssStatus(satellites(6, 4));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.m_myview.stlt_on);
		shadowOf(locations()).simulateGnssStatus(satellites(6, 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.m_myview.stlt_on);
	}

	@Test
	public void tiltReadingsBecomeTheViewsRotation() throws Exception {
		HUDActivity activity = launch().get();
		sense(Sensor.TYPE_ACCELEROMETER, 0, 9.81f, 0);
		sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 0, -40);
		// The upright rotation is read first, so the assert below measures only the change.
		float upright = activity.m_myview.rotate_y;
		Thread.sleep(110);
		// leaning the standing phone sideways by atan(1 / 9.81) turns the side car by as much
		sense(Sensor.TYPE_ACCELEROMETER, 0, 9.81f, 1);
		// With gravity split 9.81 along y and 1 along z, the lean is atan2(1, 9.81), about 5.82
		// degrees, matched to 0.01.
		assertEquals(Math.toDegrees(Math.atan2(1, 9.81)), activity.m_myview.rotate_y - upright, 0.01);
	}

	@Test
	public void theHeadingMovesAtMostFiveDegreesAStep() {
		HUDActivity activity = launch().get();
		// The gravity reading comes first, so each magnetic reading below can be turned into a
		// heading.
		sense(Sensor.TYPE_ACCELEROMETER, 0, 9.81f, 0);
		// heading 26.6
		for (int step = 1; step <= 3; step++) {
			// The target heading is atan(20 / 40), but lastDirection advances only 5 per reading:
			// 5, 10, 15.
			sense(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
			assertEquals(5 * step, activity.lastDirection, 0);
		}
		// heading 0
		sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 0, -40);
		// From 15 toward 0 it again moves only 5, landing on 10.
		assertEquals(10, activity.lastDirection, 0);
		// heading 333.4: across north it steps the short way round
		for (float heading : new float[] { 5, 0, 355 }) {
			// From 10 toward 333.4 it goes to 5, then 0, then wraps to 355, rather than climbing
			// through 180.
			sense(Sensor.TYPE_MAGNETIC_FIELD, 20, 0, -40);
			assertEquals(heading, activity.lastDirection, 0);
		}
	}

	@Test
	public void theOptionsMenuOpensTheUsageDialog() {
		HUDActivity activity = launch().get();
		// Menu item 1 is the information entry, and clicking it opens the usage dialog.
		assertEquals("Infomation", optionsMenu(activity).findItem(1).getTitle());
		shadowOf(activity).clickMenuItem(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Use Infomation", shadowOf(dialog).getTitle());
		assertTrue(dialog.isShowing());
	}

	private static Menu optionsMenu(HUDActivity activity) {
		// Idling the main looper lets the menu be built before the shadow's copy is read.
		activity.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getOptionsMenu();
	}

	private static GnssStatus satellites(int seen, int used) {
		// Builds a GPS-only status of seen satellites with ids from 1 up, each with ephemeris and
		// almanac. Only the first used of them are flagged as used in the fix.
		GnssStatus.Builder status = new GnssStatus.Builder();
		for (int i = 0; i < seen; i++)
			status.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30, 45, 90, true, true, i < used,
					false, 0, false, 0);
		return status.build();
	}
}
