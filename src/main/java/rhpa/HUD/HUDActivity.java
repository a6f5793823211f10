/*
 * Shows a full-screen landscape heads-up display, driving a SurfView with GPS speed, a
 * satellite-fix flag and orientation angles from the accelerometer and magnetometer. onCreate
 * builds the view, picks Korean or English text from the device locale, requests location updates
 * when GPS is enabled, and loads a banner whose visibility follows the speed. onResume registers
 * one listener for both sensors and onPause unregisters it. That listener keeps the latest reading
 * of each sensor, smooths the heading through filterChange, and pushes angles to the view at most
 * once per 100 ms.
 */
package rhpa.HUD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class HUDActivity extends Activity {
	SurfView m_myview;
	public RelativeLayout main;
	private SensorManager mSensorManager;
	float direction;
	/**
	 * Base heading that filterChange steps from; it starts at 0 and is replaced only when the
	 * integer part of the heading changes, with lastPitch and lastRoll stored at the same moment.
	 */
	float lastDirection;
	float lastPitch;
	float lastRoll;
	float pitch;
	float roll;
	SensorEventListener oriL;
	boolean fboot = true;
	/**
	 * 1 means the locale language is Korean and 2 means any other language; onCreate sets it and
	 * copies it to the view, and the dialogs and menu read it to choose their text.
	 */
	int language = 1;

	private Sensor accelerometer;// 가속옵
	private Sensor magneticField;// 지자기 옵

	/**
	 * Each array holds a copy of its sensor's latest reading and stays null until that sensor
	 * first reports, so no orientation is computed until both sensors have reported.
	 */
	float[] accelerometerValues = null;
	float[] geomagneticValues = null;

	/**
	 * Time in ms of the last push to the view; starting at 0 lets the first complete reading
	 * through at once.
	 */
	long save_time = 0;

	// ---------------GPS------------------------
	LocationManager locationManager;
	LocationListener locationListener;

	// ----------- AdMob -----------
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	private AdView adView;

	Handler mHandler;

	/**
	 * Banner container; the location listener shows it when the reported speed is exactly 0 and
	 * hides it otherwise.
	 */
	public RelativeLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before setContentView below adds
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		m_myview = new SurfView(this);

		Locale locale = super.getResources().getConfiguration().locale;
		String lancode = locale.getLanguage();
		setContentView(R.layout.main);

		if (lancode.equals("ko"))
			language = 1;
		else
			language = 2;
		m_myview.language = language;

		// rotate
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magneticField = mSensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// Keep screen on
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// register the view in the layout

		main = findViewById(R.id.main);
		main.addView(m_myview);

		if (language == 2) {
		}

		// GPS

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(true);
		criteria.setCostAllowed(true);

		String provider = locationManager.getBestProvider(criteria, true);

		// Registered whether or not GPS is enabled; onDestroy unregisters it together with the
		// location listener.
		locationManager.registerGnssStatusCallback(gpsStatusListener);


		locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {

				// The speed in m/s is multiplied by 36/10, i.e. 3.6, and rounded, so 10 m/s is
				// shown as 36 km/h.
				if (location.getSpeed() == 0)
					layout.setVisibility(View.VISIBLE);
				else
					layout.setVisibility(View.INVISIBLE);

				// m/s to km/h
				m_myview.setspeed(Math.round(location.getSpeed() * 36.0f / 10));

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}
		};

		// When GPS is off, only the notice is shown and no location updates are requested, so the
		// speed is not updated while this activity lives.
		if (!locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			if (language == 1) {
				dialog.setTitle("정보");
				dialog.setMessage("GPS를 켜야 속도가 올바르게 나옵니다.");
			} else {
				dialog.setTitle("Information");
				dialog.setMessage("Please enable GPS to use application(Speed).");
			}
			dialog.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} else {
			locationManager.requestLocationUpdates(provider, 0, 0,
					locationListener);
		}

		// ----------------- AdMOB --------------

		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(MY_AD_UNIT_ID);

		layout = findViewById(R.id.benner);
		layout.addView(adView);

		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Created last in onCreate; onResume registers it, and onResume runs after onCreate.
		oriL = new oriListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 1 is the id that onOptionsItemSelected handles; it returns false for every other
		// id.
		if (language == 1)
			menu.add(0, 1, 0, "정보").setIcon(android.R.drawable.ic_menu_help);
		else
			menu.add(0, 1, 0, "Infomation").setIcon(
					android.R.drawable.ic_menu_help);

		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnValue = true;
		switch (item.getItemId()) {

		case 1:
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			if (language == 1) {
				dialog.setTitle("사용정보");
				dialog.setMessage("화면을 터치 하시면 세팅 버튼이 나옵니다.");
			} else {
				dialog.setTitle("Use Infomation");
				dialog.setMessage("If you touch the screen settings button will appear.");
			}
			dialog.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();

			break;

		default:
			returnValue = false;
		}

		return returnValue;
	}

	@Override
	public void onDestroy() {

		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		// GPS stops with the screen.
		locationManager.removeUpdates(locationListener);
		locationManager.unregisterGnssStatusCallback(gpsStatusListener);

		super.onDestroy();
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	/**
	 * Java's % keeps the sign of the dividend, so only inputs from -360 upward land in [0, 360);
	 * for example, -90 gives 270.
	 */
	private double normalizeDegrees(double degrees) {
		return (degrees + 360) % 360;
	}

	/**
	 * Reads lastDirection but does not change it; the sensor listener decides when the base moves.
	 */
	private float filterChange(float newDir) {
		float change = newDir - lastDirection;
		// Wraps the raw step by a full turn against its sign: from 358 to 2 the change is -356 and
		// this gives 4.
		float circularChange = change - Math.signum(change) * 360;

		// The step goes the short way round, so 358 to 2 is +4, not -356.
		if (Math.abs(circularChange) < Math.abs(change)) {
			change = circularChange;
		}
		// This clamps each heading step to ±5 degrees. With a last heading of 10 and a new one of
		// 30, the result is 15; with 358 and 2, it is 2.
		float smallestChange = Math.max(Math.min(change, 5), -5);
		return (float) normalizeDegrees(lastDirection + smallestChange);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(oriL, accelerometer,
				SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(oriL, magneticField, SensorManager.SENSOR_DELAY_GAME);
		// Resume the AdView.
		if (adView != null) {
			adView.resume();
		}
	}

	public void doStop(View v) {
		finish();
		System.gc();
		super.onStop();

	}
	@Override
    protected void onStop() {
    	 finish();
		 System.gc();
        super.onStop();
		 onDestroy();
    }


	
	@Override
	public void onPause() {
		// Pause the AdView.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		// With no sensor argument, this removes the listener from both the accelerometer and the
		// magnetic sensor.
		mSensorManager.unregisterListener(oriL);
	}

	private class oriListener implements SensorEventListener {

		@Override
		public void onSensorChanged(SensorEvent event) {
			
				switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					// The framework may reuse the event's values array, so a copy is kept.
					accelerometerValues = event.values.clone();
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					geomagneticValues = event.values.clone();
					break;
				}

				if (geomagneticValues != null && accelerometerValues != null) {

					float[] R = new float[9];
					float[] I = new float[9];
					float[] outR = new float[9];

					SensorManager.getRotationMatrix(R, I, accelerometerValues,
							geomagneticValues);
					SensorManager.getInclination(I);
					// Remapping X to X and Z to Y gives angles for a device held upright instead
					// of lying flat.
					SensorManager.remapCoordinateSystem(R,
							SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);

					float[] values = new float[4];
					SensorManager.getOrientation(outR, values);

					// Azimuth from radians to degrees in [0, 360), then limited to a 5-degree step
					// from the last base.
					float direction = (float) normalizeDegrees(Math.toDegrees(values[0]));
					direction = filterChange(direction);
					float pitch = (float) normalizeDegrees(Math.toDegrees(values[1]));
					float roll = (float) normalizeDegrees(Math.toDegrees(values[2]));

					// The product lies in [-1, 1] and is passed to toDegrees as radians, so it
					// spans about ±57.3. The branch below flips its sign: 0.5 becomes 28.6,
					// normalized stays 28.6, and is negated to -28.6. The factor 22/20 then scales
					// that to -31.5.
					double t_pitch = (Math.cos(values[1]) * Math.sin(values[2]
							- (Math.PI / 2)));
					t_pitch = normalizeDegrees(Math.toDegrees(t_pitch));
					if (t_pitch > 180) {
						t_pitch = 360 - t_pitch;
					} else {
						t_pitch = -t_pitch;
					}
					t_pitch = t_pitch * 22 / 20;

					// Small drifts inside one degree keep the old base; for example, 10.2 then
					// 10.8 leaves lastDirection at 10.2.
					if ((int) direction != (int) lastDirection) {
						lastDirection = direction;
						lastPitch = pitch;
						lastRoll = roll;
					}

					if (save_time + 100 < System.currentTimeMillis()) {// 0.1秒ごとに足を反映

						// For headings below 180, pitch is mirrored about 90, since p + (90 - p) *
						// 2 = 180 - p; for example, 30 becomes 150.
						if (direction < 180) {
							pitch = pitch + (90 - pitch) * 2;
						}
						save_time = System.currentTimeMillis();//0.1秒の判断に使う

						// True when pitch is above 45. Then the negated heading replaces roll as
						// the second angle. Adding 360 before % keeps a mirrored negative pitch in
						// range; for example, 180 - 200 = -20 becomes 340.
						if ((-1 * pitch) < -45) {

							m_myview.setrotate(
									(float) (t_pitch),
									-1 * direction,// pitchは大体180±90までなので方角に値を変える
									(360 + pitch) % 360);// pitchと同じように方角の値をピッチの360度までの値に変える
						} else {
							m_myview.setrotate(
									(float) (t_pitch),
									roll,// 方角はroll角度
									(360 + pitch) % 360);// pitchピッチ角度
						}
					}

				}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	private final GnssStatus.Callback gpsStatusListener = new GnssStatus.Callback() {

		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
				int use_count = 0;

				// Counts only the satellites used in the current fix; 4 such satellites set the
				// flag, 3 clear it.
				for (int i = 0; i < status.getSatelliteCount(); i++) {
					if (status.usedInFix(i)) {
						use_count ++;
					}
				}
				// a fix needs more than three satellites
				if (use_count > 3) {
					m_myview.stlt_on = true;
				} else {
					m_myview.stlt_on = false;
				}
		}

	};



}
