/*
 * Reads pixels from frames the SurfView's own draw thread paints onto a BitmapHolder, after
 * driving it with fixes, sensor readings, field changes and taps. Before each test the activity is
 * launched and the holder attached; after each, the surface is destroyed. Every frame lands on one
 * shared bitmap, so a change is checked only after two more frames. This ensures at least one
 * frame begun after the change has been posted. Tapping 400, 240 opens a screen's menu, and some
 * tests build fresh SurfViews to check the saved settings.
 */
package rhpa.HUD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rhpa.HUD.HudStart.fix;
import static rhpa.HUD.HudStart.launch;
import static rhpa.HUD.HudStart.sense;
import static rhpa.HUD.HudStart.tap;

import android.graphics.Color;
import android.hardware.Sensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/** Checks what the draw thread paints, by colour at the places the view draws to (zoom 1). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurfViewTest {
	/** The colours of the ten digit cells, the two unit halves and the five leaf frames. */
	static final int[] DIGIT = { Color.WHITE, Color.RED, Color.BLUE, Color.YELLOW, Color.MAGENTA,
			Color.CYAN, 0xFFFF8000, 0xFF8000FF, 0xFFFF80C0, 0xFF808080 };
	/**
	 * The colours the km/h and mph halves of the unit label are read as.
	 */
	static final int KMH = 0xFFA0C8FF, MPH = 0xFFFFC878;
	static final int[] LEAF = { Color.RED, 0xFFFF8000, Color.YELLOW, 0xFF80FF80, 0xFF008000 };

	HUDActivity activity;
	SurfView view;
	BitmapHolder holder;

	@Before
	public void start() {
		activity = launch().get();
		view = activity.m_myview;
		holder = BitmapHolder.attach(view);
	}

	@After
	public void stop() {
		view.surfaceDestroyed(holder);
	}

	/** The colour after n more frames. */
	int pixelAfter(int frames, int x, int y) {
		holder.await(frames);
		return holder.pixel(x, y);
	}

	@Test
	public void theSpeedShowsInDigitCellsInKmhOrMph() {
		fix(25);
		// At 90 km/h the hundreds cell at 85 stays black, the tens cell shows 9 and the units cell
		// shows 0.
		assertEquals(Color.BLACK, pixelAfter(2, 85, 255));
		assertEquals(DIGIT[9], holder.pixel(285, 255));
		assertEquals(DIGIT[0], holder.pixel(485, 255));
		assertEquals(KMH, holder.pixel(667, 340));

		view.kmh = false;
		// The same 90 km/h reads 55 mph, so the 55.9 from the conversion is cut down, not rounded.
		assertEquals(DIGIT[5], pixelAfter(2, 285, 255));
		assertEquals(DIGIT[5], holder.pixel(485, 255));
		assertEquals(MPH, holder.pixel(667, 340));
	}

	@Test
	public void speedChangesFillTheAccelAndBrakeBarsAndPickTheLeaf() {
		// A rise from 0 to 90 lights the accel bar and shows the first leaf frame.
		view.setspeed(90);
		assertNotEquals(Color.BLACK, pixelAfter(2, 437, 430));
		assertEquals(LEAF[0], holder.pixel(401, 426));

		holder.await(13);
		// The fall back to 0 lights the brake bar at 363 and leaves the accel bar black.
		view.setspeed(0);
		assertNotEquals(Color.BLACK, pixelAfter(2, 363, 430));
		assertEquals(Color.BLACK, holder.pixel(437, 430));

		// With eco off, the same rise and fall leave both the brake bar and the leaf black.
		view.eco = false;
		view.setspeed(90);
		holder.await(13);
		view.setspeed(0);
		assertEquals(Color.BLACK, pixelAfter(2, 363, 430));
		assertEquals(Color.BLACK, holder.pixel(401, 426));
	}

	@Test
	public void theLeafFrameDropsAsTheSpeedChanges() {
		// At rest the leaf shows its last frame, 4.
		assertEquals(LEAF[4], pixelAfter(2, 401, 426));
		view.setspeed(2.5f); // a sum of 70 gives frame 4 - 70 / 32
		assertEquals(LEAF[2], pixelAfter(2, 401, 426));
	}

	@Test
	public void theSatelliteIconBlinksUntilTheFixIsMade() {
		// Over 45 frames without a fix, the icon pixel is seen both black and lit, so the icon
		// blinks; once stlt_on is set it stays black.
		assertEquals(Set.of(Color.BLACK, 0xFF50A0FF), iconColours());
		view.stlt_on = true;
		holder.await(1);
		assertEquals(Set.of(Color.BLACK), iconColours());
	}

	private Set<Integer> iconColours() {
		Set<Integer> seen = new HashSet<>();
		for (int frame = 0; frame < 45; frame++)
			seen.add(pixelAfter(1, 720, 80));
		return seen;
	}

	@Test
	public void theClockShowsTwelveHourTimeWhileOn() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// Picks a GMT offset that makes the local hour 15. For UTC hour 10, (15 - 10 + 36) %
			// 24 - 12 is 5, and 10 + 5 is 15. The result always falls in -12..11.
			int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			int offset = (15 - utcHour + 36) % 24 - 12;
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
			holder.await(2);
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Hour 15 reads as 3: the tens cell stays black and the units cell shows DIGIT[3].
			assertEquals(Color.BLACK, holder.pixel(298, 36));
			assertEquals(DIGIT[hour - 12], holder.pixel(348, 36));
		} finally {
			TimeZone.setDefault(zone);
		}
		// With the clock off, the units cell is blank within two frames.
		view.clock = false;
		assertEquals(Color.BLACK, pixelAfter(2, 348, 36));
	}

	@Test
	public void theTiltScreenTurnsTheCarsByTiltLessCalibration() throws Exception {
		view.screen_mode = 3;
		sense(Sensor.TYPE_ACCELEROMETER, 0, 9.81f, 0);
		sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 0, -40);
		// both tilts are over 45 degrees (180 and 63): each readout shows 88, the back car is turned
		for (int x : new int[] { 317, 370, 717, 770 })
			assertEquals(DIGIT[8], pixelAfter(1, x, 445));
		// Before calibration the pixel at 455, 101 is black; after the reset below it turns green
		// and 45, 101 is black.
		assertEquals(Color.BLACK, holder.pixel(455, 101));

		tap(view, 400, 240);
		tap(view, 400, 430); // reset: the present tilt is the new zero
		Thread.sleep(110);
		sense(Sensor.TYPE_ACCELEROMETER, 0, 9.81f, 1); // the side car leans 5.8 degrees
		// The side readout shows 05 for the 5.8 degree lean, and the back readout at 770 shows 0.
		assertEquals(DIGIT[0], pixelAfter(2, 317, 445));
		assertEquals(DIGIT[5], holder.pixel(370, 445));
		assertEquals(Color.BLACK, holder.pixel(45, 101));
		assertEquals(DIGIT[0], holder.pixel(770, 445));
		assertEquals(Color.GREEN, holder.pixel(455, 101));
	}

	@Test
	public void theSpeedMenuSwitchesCancelsTogglesAndPicks() {
		// Each tap returns menu 2 to screen 1. Together they turn off kmh, eco and clock, turn on
		// MHUD and pick colour column 331.
		int[][] taps = { { 750, 100 }, { 600, 300 }, { 400, 430 }, { 300, 50 }, { 300, 150 }, { 331, 300 } };
		eachClosesTheMenu(2, 1, taps);
		assertFalse(view.kmh);
		assertFalse(view.eco);
		assertFalse(view.clock);
		assertTrue(view.MHUD);
		assertEquals(331, view.m_color_x);
		// On the speed menu, 50, 50 switches to the tilt menu, 4.
		tap(view, 400, 240);
		tap(view, 50, 50);
		assertEquals(4, view.screen_mode);
		// Every tap plays the click: two for each pair plus the last two.
		assertEquals(2 * taps.length + 2, shadowOf(view.pool).getResourcePlaybacks(R.raw.click).size());
	}

	@Test
	public void theTiltMenuSwitchesCancelsTogglesPicksAndResets() {
		view.screen_mode = 3;
		// Gives a present rotation for the reset tap among the taps below to take as the zero.
		view.setrotate(9, 0, -7);
		int[][] taps = { { 750, 100 }, { 300, 50 }, { 650, 150 }, { 331, 300 }, { 400, 430 } };
		eachClosesTheMenu(4, 3, taps);
		assertFalse(view.clock);
		assertTrue(view.MHUD);
		assertEquals(331, view.m_color_x);
		assertEquals(7, view.adjust_rotate_y, 0);
		assertEquals(9, view.adjust_rotate_z, 0);
		tap(view, 400, 240);
		// On the tilt menu, 50, 50 switches back to the speed menu, 2.
		tap(view, 50, 50);
		assertEquals(2, view.screen_mode);
		assertEquals(2 * taps.length + 2, shadowOf(view.pool).getResourcePlaybacks(R.raw.click).size());
	}

	/** Opens the menu from its screen before each tap, which closes it again. */
	private void eachClosesTheMenu(int menu, int screen, int[][] taps) {
		for (int[] at : taps) {
			tap(view, 400, 240);
			assertEquals(menu, view.screen_mode);
			tap(view, at[0], at[1]);
			assertEquals(screen, view.screen_mode);
		}
	}

	@Test
	public void aTapOnTheColourBarPicksItsColour() {
		tap(view, 400, 240);
		tap(view, 331, 300); // column 174 of color.png, its fourth block
		// The swatch at 322, 4 is redrawn in the picked colour.
		assertEquals(Color.BLUE, pixelAfter(2, 322, 4));
		assertEquals(Color.BLUE, view.m_color);
	}

	@Test
	public void aTapOnTheColourBarsRightEdgeKeepsTheDrawing() {
		tap(view, 400, 240);
		tap(view, 550, 300);
		// Three more frames show the draw thread still posting after the edge tap, with the colour
		// left at its green default.
		holder.await(3);
		assertEquals(Color.GREEN, view.m_color);
	}

	@Test
	public void hudModeFlipsTheDisplayScreensButNotTheMenus() {
		view.MHUD = true;
		// In HUD mode the display is flipped top to bottom, so the swatch moves from 322, 4 to
		// 322, 475 and the tilt readout from 770, 445 to 770, 35.
		assertEquals(Color.GREEN, pixelAfter(2, 322, 475));
		assertEquals(Color.BLACK, holder.pixel(322, 4));
		view.screen_mode = 3;
		assertEquals(DIGIT[0], pixelAfter(2, 770, 35));
		view.screen_mode = 2;
		// Menu 2 is drawn unflipped, with the swatch back at the top.
		assertEquals(Color.GREEN, pixelAfter(2, 322, 4));
	}

	@Test
	public void eachMenuActionIsKeptAndAMenuReopensAsItsScreen() {
		tap(view, 400, 240);
		// A fresh view reads the saved settings, and opening the menu has stored screen 1.
		assertEquals(1, new SurfView(activity).screen_mode);
		tap(view, 300, 150);
		tap(view, 400, 240);
		tap(view, 50, 50);
		SurfView reopened = new SurfView(activity);
		// Tilt menu 4 was stored and reopens as its screen, 3, with the MHUD toggle kept.
		assertEquals(3, reopened.screen_mode);
		assertTrue(reopened.MHUD);
	}

	@Test
	public void aMissingOrShortSettingsFileKeepsTheDefaults() throws Exception {
		// Settings live in MHUD/select.dat on external storage; with the file deleted, a new view
		// keeps screen 1 and km/h.
		File file = new File(SunUtil.makeDir("MHUD"), "select.dat");
		file.delete();
		SurfView fresh = new SurfView(activity);
		assertEquals(1, fresh.screen_mode);
		assertTrue(fresh.kmh);

		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeInt(3);
			out.writeInt(0);
		}
		// A file of only two ints gives screen 3 and kmh false from the 0, while eco and the green
		// colour keep their defaults.
		SurfView shortRead = new SurfView(activity);
		assertEquals(3, shortRead.screen_mode);
		assertFalse(shortRead.kmh);
		assertTrue(shortRead.eco);
		assertEquals(Color.GREEN, shortRead.m_color);
	}
}
