/*
 * Supplies the fake device inputs that the other tests share, and as its own test renders one
 * frame to a file. launch registers the two tilt sensors with the shadow SensorManager before
 * building the activity, so the activity finds them when it registers its listener. fix, sense and
 * tap then push a location, a sensor reading or a touch in along the paths the platform would use.
 * fix and sense reach only listeners the activity already holds, so they must follow launch.
 */
package rhpa.HUD;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part: starts the app as a launcher tap would, feeds it one GPS fix of 25 m/s, lets
 * its draw thread paint a frame and saves that frame to target/hud.png. Run with:
 * mvn test -Dtest=HudStart. The tests use its launch, fix, sense and tap as the device's inputs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudStart {

	/** The launcher tap: the device's tilt sensors exist, then the activity is created, started and resumed. */
	static ActivityController<HUDActivity> launch() {
		// The sensors must exist before create and resume, because the activity looks them up by
		// default type when it registers.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// visible() attaches the window, so the view is laid out as it would be on a device.
		return Robolectric.buildActivity(HUDActivity.class, tap).create().start().resume().visible();
	}

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** One GPS fix at the given speed in m/s, delivered on the main looper. */
	static void fix(float metresPerSecond) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setSpeed(metresPerSecond);
		shadowOf(locations()).simulateLocation(fix);
		// Idling lets listener work queued on the main looper finish, so callers can assert as
		// soon as fix returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One reading of a tilt sensor, sent to its registered listeners. */
	static void sense(int type, float... values) {
		// The sensor looked up here is one that launch added.
		Sensor sensor = sensors().getDefaultSensor(type);
		shadowOf(sensors()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	/** A finger put down on the view at x, y. */
	static boolean tap(SurfView view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, with no matching up, and the result is whatever onTouchEvent
		// returns for it.
		return view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void start() throws Exception {
		HUDActivity activity = launch().get();
		// The speed is set before the surface exists, so the saved frame already carries 90 km/h.
		fix(25);

		BitmapHolder holder = BitmapHolder.attach(activity.m_myview);
		File png = new File("target/hud.png").getAbsoluteFile();
		// Holding the holder's monitor stops unlockCanvasAndPost, and so the frame counter, from
		// advancing while the bitmap is compressed.
		synchronized (holder) {
			try (FileOutputStream out = new FileOutputStream(png)) {
				holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// Reports the surface gone as the host would once drawing is done.
		activity.m_myview.surfaceDestroyed(holder);
		System.out.println("HUD frame saved to " + png);
	}
}
