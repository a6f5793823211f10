/*
 * Draws a speed head-up display on a SurfaceView. A background thread renders one frame about
 * every 20 ms while holding a lock on the surface holder, and touches on the UI thread switch
 * among four screen modes under the same lock. Callers push speed through setspeed and orientation
 * through setrotate. On each frame, countspeed turns the pushed speed into a twelve-slot history
 * of changes, which drives the acceleration bars and the leaf gauge. All layout uses an 800 by 480
 * reference grid scaled by zoomz, which surfaceChanged derives from the surface height. Settings
 * persist in select.dat: the constructor reads them once, and writeselect rewrites them after each
 * touch that changes mode or each newly picked colour.
 */
package rhpa.HUD;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

class SurfView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Sleep between frames; drawing time adds to it, so each frame lasts at least this long.
	 */
	static final int DELAY = 20; // milliseconds
	static final int selectsize = 140;

	Bitmap car_b;
	int ddok;
	 
	int m_timer = 0;
	int m_screen_x = 0;
	int m_screen_y = 0;
	int m_adjust_screen_y = 0;
	
	boolean fboot = true;

	/**
	 * Speed shown on screen; countspeed sets it to the newest value after measuring the change
	 * from the previous one.
	 */
	float m_speed = 0;

	int language = 1;

	SurfaceHolder mHolder;
	DrawThread mThread;

	/**
	 * Scale from the 800x480 layout grid to pixels, computed as height/480; it stays 1 until
	 * surfaceChanged runs.
	 */
	float zoomz = 1;
	
	boolean kmh = true;
	
	boolean eco = true;
	
	boolean MHUD = false;
	boolean clock = true;
	
	/**
	 * Ring of the last twelve per-frame speed changes, indexed by d_speed_con; countspeed fills it
	 * and the bar graph reads it.
	 */
	float[] d_speed = new float[12];
	int d_speed_con = 0;
	/**
	 * Sum of abs(change)*28 over the ring, rebuilt every frame; it picks the leaf cell.
	 */
	float sum_d_speed = 0;
	/**
	 * Latest speed pushed by setspeed; the draw thread consumes it once per frame.
	 */
	float now_speed = 0;
	
	float now_sum_d_speed = 0;
	float bef_sum_d_speed = 0;
	
	int m_color = Color.GREEN;
	/**
	 * Touch position waiting for a colour pick in the frame loop. A zero in either coordinate
	 * means there is nothing to pick, and these values are not cleared after use.
	 */
	int m_color_x = 0;
	int m_color_y = 0;
	
	boolean stlt_on = false;
	/**
	 * Modes 1 and 2 draw the speed screen, and modes 3 and 4 draw the tilt screen; modes 2 and 4
	 * add the touch menu on top.
	 */
	int screen_mode = 1;
	
	/**
	 * Orientation in display axes, as remapped by setrotate; the tilt screen shows it minus the
	 * adjust_rotate offsets stored by Reset.
	 */
	float rotate_x = 0;
	float rotate_y = 0;
	float rotate_z = 0;
	
	float adjust_rotate_x = 0;
	float adjust_rotate_y = 0;
	float adjust_rotate_z = 0;
	
	String rotate_x2 = "";
	String rotate_y2 = "";
	String rotate_z2 = "";

	File file;

	SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

	/**
	 * Sound id returned by pool.load; it is played on every touch-down.
	 */
	int click;

	/**
	 * Digit strip: digit d occupies columns d*170 to (d+1)*170 and rows 0 to 210, so every digit
	 * draw below slices it this way.
	 */
	Bitmap number = BitmapFactory.decodeResource(getResources(),
			R.drawable.number);
	Bitmap mph = BitmapFactory.decodeResource(getResources(),
			R.drawable.mph);
	Bitmap leaf = BitmapFactory.decodeResource(getResources(),
			R.drawable.leaf);
	Bitmap stlt = BitmapFactory.decodeResource(getResources(),
			R.drawable.stlt);
	Bitmap car_left = BitmapFactory.decodeResource(getResources(),
			R.drawable.car_left);
	Bitmap car_back = BitmapFactory.decodeResource(getResources(),
			R.drawable.car_back);
	Bitmap bmcolor = BitmapFactory.decodeResource(getResources(),
			R.drawable.color);
	
	String mFilePath;

	public SurfView(Context context) {
		super(context);

		click = pool.load(context, R.raw.click, 1);
		mFilePath = SunUtil.makeDir("MHUD");
		
		// A missing or short file throws IOException and leaves the field defaults in place;
		// values read before the failure are kept.
		InputStream is = null;
		try {
			file = new File(mFilePath, "select.dat");
			is = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);
			// Stored modes 2 and 4 load as 1 and 3, so the view never starts with a menu open; any
			// other value keeps the default of 1.
			int temp = dis.readInt();
			if(temp == 1){
				screen_mode = 1;
			}
			if(temp == 2){
				screen_mode = 1;
			}
			if(temp == 3){
				screen_mode = 3;
			}
			if(temp == 4){
				screen_mode = 3;
			}
			
			// The four flags are ints, where 0 means false and anything else means true, read in
			// the order writeselect writes them.
			if(dis.readInt() == 0){
				kmh = false;
			}else{
				kmh = true;
			}
			
			if(dis.readInt() == 0){
				eco = false;
			}else{
				eco = true;
			}
			
			if(dis.readInt() == 0){
				MHUD = false;
			}else{
				MHUD = true;
			}
			
			if(dis.readInt() == 0){
				clock = false;
			}else{
				clock = true;
			}
			
			// Field order must match writeselect exactly: mode, four flags, three floats, then
			// colour.
			adjust_rotate_x = dis.readFloat();
			adjust_rotate_y = dis.readFloat();
			adjust_rotate_z = dis.readFloat();
			
			m_color = dis.readInt();

			if (dis != null)
				dis.close();
			if (bis != null)
				bis.close();

		} catch (IOException e) {

		} finally {
			// A short file ends in the catch, before the closes above.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		

		// Registering the callback makes surfaceCreated, surfaceChanged and surfaceDestroyed
		// start, resize and stop the draw thread.
		mHolder = getHolder();
		mHolder.addCallback(this);
		
	}

	/**
	 * Rewrites select.dat in the format the constructor reads. It is called with the holder lock
	 * held, both from touches and from the colour pick, and any IOException is swallowed.
	 */
	public void writeselect() {
		OutputStream os = null;
		try {
			file = new File(mFilePath, "select.dat");

			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();
			os = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			DataOutputStream dos = new DataOutputStream(bos);
			
			dos.writeInt(screen_mode);
			
			
			if(kmh){
				dos.writeInt(1);
			}else{
				dos.writeInt(0);
			}
			
			if(eco){
				dos.writeInt(1);
			}else{
				dos.writeInt(0);
			}
			
			if(MHUD){
				dos.writeInt(1);
			}else{
				dos.writeInt(0);
			}
			
			if(clock){
				dos.writeInt(1);
			}else{
				dos.writeInt(0);
			}

			dos.writeFloat(adjust_rotate_x);
			dos.writeFloat(adjust_rotate_y);
			dos.writeFloat(adjust_rotate_z);
			dos.writeInt(m_color);

			// Closing the data stream flushes its buffer into os; without this close, the buffered
			// bytes would not reach the file.
			if (dos != null)
				dos.close();
			if (bos != null)
				bos.close();

		} catch (IOException e) {

		} finally {
			// A failed write ends in the catch, before the closes above.
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Render loop that reads and writes the outer view's fields directly, guarded by the holder
	 * lock.
	 */
	class DrawThread extends Thread {
		SurfaceHolder mHolder;

		DrawThread(SurfaceHolder Holder) {

			mHolder = Holder;
			bExit = false;

		}

		/**
		 * The names are swapped: m_screen_x receives the height and m_screen_y the width, and the
		 * clearing rectangle and mirror translate below rely on that.
		 */
		public void SizeChange(int Width, int Height) {

			m_screen_x = Height;
			m_screen_y = Width;

		}

		int temp;
		boolean bExit;

		public void run() {
			while (!bExit) {
				
				// Advances the speed history once per frame before drawing, so m_speed and the
				// bars reflect now_speed as of this frame.
				countspeed(now_speed);
				
				// Frame counter that wraps from 139 back to 0; only m_timer%40 is read, for the
				// blink.
				m_timer = m_timer + 1;
				if (m_timer >= 140) {
					m_timer = 0;
				}
				
				// Same monitor as onTouchEvent, so a tap's mode and flag changes land between
				// frames, never in the middle of one.
				synchronized (mHolder) {
					Canvas canvas = mHolder.lockCanvas();

					// A null canvas or a stop request ends the loop without posting;
					// surfaceCreated starts a new thread the next time the surface appears.
					if (canvas == null)
						return;
					if (bExit)
						return;
					
					Paint m_paint = new Paint();

					// A default Paint is opaque black, so this wipes the previous frame across the
					// whole surface.
					canvas.drawRect(0, 0, m_screen_y, m_screen_x, m_paint);
					
					// Mirrors top to bottom only in the two non-menu modes. preScale(1,-1) flips y
					// about 0, and translating by minus the height moves the flipped image back
					// onto the surface, so y maps to height-y. Menus stay unflipped, so touch
					// coordinates match the drawn boxes.
					if((MHUD == true) && ((screen_mode == 1)||(screen_mode == 3))){
						Matrix matrix=new Matrix ();
						matrix.preScale(1, -1);
						canvas.setMatrix(matrix);
						canvas.translate(0,-m_screen_x);
					}
					
					m_paint.setAntiAlias(true);
					
					// draw clock
					if(clock == true){
						m_paint.setColor(m_color);
						Calendar c = Calendar.getInstance();
						int curHour = c.get(Calendar.HOUR_OF_DAY);
						// 12-hour display with no AM/PM: hours 13 to 23 become 1 to 11, while 0
						// and 12 stay as they are.
						if (curHour > 12) {
							curHour = curHour - 12;
						}
						int curMinute = c.get(Calendar.MINUTE);
	
						// The hour tens digit is drawn only when nonzero, so 9:05 shows one hour
						// digit; minutes always show both digits.
						int t_n10 = curHour / 10;
	
						if (t_n10 != 0) {
							canvas.drawRect(ZoomInt(270), ZoomInt(1), ZoomInt(327), ZoomInt(71), m_paint);
							canvas.drawBitmap(number, new Rect(t_n10 * 170, 0, (t_n10 + 1) * 170, 210), ZoomRect(270, 1, 327, 71),
													m_paint);
						}
	
						int t_n1 = curHour - t_n10 * 10;
						canvas.drawRect(ZoomInt(320), ZoomInt(1), ZoomInt(377), ZoomInt(71), m_paint);
						canvas.drawBitmap(number, new Rect(t_n1 * 170, 0, (t_n1 + 1) * 170, 210), ZoomRect(320, 1, 377, 71), m_paint);
	
						
						// A fixed patch of the digit strip, drawn at two heights between the hours
						// and the minutes as the separator.
						canvas.drawRect(ZoomInt(381), ZoomInt(16), ZoomInt(395), ZoomInt(26), m_paint);
						canvas.drawBitmap(number, new Rect( 19, 40, 61, 70), ZoomRect(381, 16, 395, 26), m_paint);
						
						canvas.drawRect(ZoomInt(379), ZoomInt(46), ZoomInt(393), ZoomInt(56), m_paint);
						canvas.drawBitmap(number, new Rect(19, 40, 61, 70), ZoomRect(379, 46, 393, 56), m_paint);
						
						t_n10 = curMinute / 10;
	
						canvas.drawRect(ZoomInt(400), ZoomInt(1), ZoomInt(457), ZoomInt(71), m_paint);
						canvas.drawBitmap(number, new Rect(t_n10 * 170, 0, (t_n10 + 1) * 170, 210), ZoomRect(400, 1, 457, 71),
												m_paint);
	
						t_n1 = curMinute - t_n10 * 10;
						canvas.drawRect(ZoomInt(455), ZoomInt(1), ZoomInt(512), ZoomInt(71), m_paint);
						canvas.drawBitmap(number, new Rect(t_n1 * 170, 0,(t_n1 + 1) * 170, 210), ZoomRect(455, 1, 512, 71), m_paint);
						
					}
					
					
					
					if(screen_mode==1 ||screen_mode==2){
						// draw main screen.
						m_paint.setColor(m_color);
						// With stlt_on false the icon blinks: it is drawn while m_timer%40 is 20
						// to 39 and hidden for 0 to 19, so each half lasts at least 400 ms.
						if(stlt_on == false){
							if(m_timer%40>=20){
								canvas.drawRect(ZoomInt(680), ZoomInt(40), ZoomInt(760), ZoomInt(120), m_paint);
								canvas.drawBitmap(stlt, null, ZoomRect(680, 40,760, 120), m_paint);
							}
						}
						
						// Display value in the chosen unit; with kmh false, it is m_speed times
						// 0.621371.
						float temp_speed = 0;
						if(kmh){
							temp_speed = m_speed;
						}
						if(!kmh){
							temp_speed = (float)(m_speed*0.621371);
						}
						
						// Splits the value by place, e.g. 123.7 gives n100 1, n10
						// (int)(12.37-10)=2 and n1 (int)(123.7-100-20)=3. Leading zeros are
						// hidden, so 7 shows only the ones cell.
						int n100 = (int)temp_speed/100;
						if(n100 != 0){
							canvas.drawRect(ZoomInt(0), ZoomInt(150), ZoomInt(171), ZoomInt(360), m_paint);
							canvas.drawBitmap(number, new Rect(n100 * 170, 0,(n100 + 1) * 170, 210), ZoomRect(0, 150, 171, 360), m_paint);
						}
						
						int n10 = (int)(temp_speed/10-n100*10);
						if((n100 != 0)||(n10 != 0)){
							canvas.drawRect(ZoomInt(200), ZoomInt(150), ZoomInt(371), ZoomInt(360), m_paint);
							canvas.drawBitmap(number, new Rect(n10 * 170, 0,(n10 + 1) * 170, 210), ZoomRect(200, 150, 371, 360), m_paint);
						}
						
						int n1 = (int)(temp_speed-n100*100-n10*10);
						canvas.drawRect(ZoomInt(400), ZoomInt(150), ZoomInt(571), ZoomInt(360), m_paint);
						canvas.drawBitmap(number, new Rect(n1 * 170, 0,(n1 + 1) * 170, 210), ZoomRect(400, 150, 571, 360), m_paint);
						
						// The unit label is one half of the mph bitmap: columns 0 to 430 when kmh
						// is true, 430 to 860 otherwise.
						if(kmh){
							canvas.drawRect(ZoomInt(560), ZoomInt(295), ZoomInt(775), ZoomInt(360), m_paint);
							canvas.drawBitmap(mph, new Rect(0, 0, 430, 130), ZoomRect(560, 295, 775, 360), m_paint);
						}
						if(!kmh){
							canvas.drawRect(ZoomInt(560), ZoomInt(295), ZoomInt(775), ZoomInt(360), m_paint);
							canvas.drawBitmap(mph, new Rect(430, 0, 860, 130), ZoomRect(560, 295, 775, 360), m_paint);
						}
						
						// Each of the twelve deltas is scaled by 28 and truncated; rises are
						// summed into speed_p and drops into speed_m. For example, one delta of +2
						// adds 56.
						int speed_p = 0;
						int speed_m = 0;
						for (int temp = 0; temp < 12; temp++){
							
							if(d_speed[temp] > 0){
								speed_p = speed_p + ((int)(d_speed[temp]*28));
							}
							if(d_speed[temp] < 0){
								speed_m = speed_m + ((int)(d_speed[temp]*28));
							}

						}
						
						// The rise bar grows right from x 435, capped at 353 columns; every tenth
						// column is skipped to leave gaps.
						int lim = speed_p;
						if(lim>353)lim=353;
						
						for (int i = 0; i < lim; i++){
							// Colour ramp from green: red grows by 1.45 per column, and past 255
							// red stays full while green falls. For example, i=200 gives red 290,
							// so green becomes 220 and red 255.
							int rrr = (int)(i*1.45);
							int ggg = 255;
							
							if(rrr>255){
								ggg = 255 -(rrr-255);
								rrr = 255;
							}
							if((i/10*10)!=i){
								m_paint.setARGB(255, rrr, ggg, 0);
								canvas.drawLine(ZoomInt(i + 435), ZoomInt(415), ZoomInt(i + 435), ZoomInt(445), m_paint);
							}
						}

						if(eco){
							
							// The drop bar mirrors the rise bar leftward from x 365, down to -353,
							// and is drawn only in eco mode. For negative i, integer division
							// truncates toward zero, so -10, -20 and so on are the skipped
							// columns.
							lim = speed_m;
							if(lim<-353)lim=-353;
							
							for (int i = 0; i > lim; i--){

								int rrr = (int)(i*-1.45);
								int ggg = 255;
								if(rrr>255){
									ggg = 255 -(rrr-255);
									rrr = 255;
								}
								if((i/10*10)!=i){
									m_paint.setARGB(255, rrr, ggg, 0);
									canvas.drawLine(ZoomInt(i + 365), ZoomInt(415), ZoomInt(i + 365), ZoomInt(445), m_paint);
								}

							}
							
							// Leaf cell from the total change: sum/32, capped at 4, then inverted.
							// A steady speed (sum 0) picks cell 4, and a sum of 160 or more picks
							// cell 0; a sum of 56 gives 1, so cell 3. Each cell is 52 px wide.
							int m_leaf = Math.abs((int)(sum_d_speed)/32);
							if(m_leaf > 4)m_leaf = 4;
							m_leaf = 4-m_leaf;
							canvas.drawBitmap(leaf, new Rect(m_leaf*52, 0,(m_leaf+1)*52, 60), ZoomRect(375, 396,427, 456), m_paint);
							
						}
						
					}
					// Menu over the speed screen; its box coordinates match the mode 2 hit tests
					// in onTouchEvent.
					if(screen_mode == 2){
						m_paint.setStyle(Paint.Style.STROKE);
						m_paint.setStrokeWidth(2);
						m_paint.setTextSize(ZoomInt(24));
						// forground
						m_paint.setColor(Color.RED);
						canvas.drawRoundRect( ZoomRectF(702, 2, 798, 258), 8, 8, m_paint);
						
						m_paint.setColor(0xFFFFAA44);
						canvas.drawRoundRect( ZoomRectF(2, 2, 98, 378), 8, 8, m_paint);
						canvas.drawRoundRect( ZoomRectF(562, 262, 798, 378), 8, 8, m_paint);
						canvas.drawRoundRect( ZoomRectF(2, 382, 798, 478), 8, 8, m_paint);
						// background
						canvas.drawRoundRect( ZoomRectF(102,2, 698, 98), 8, 8, m_paint);
						canvas.drawRoundRect( ZoomRectF(102,102, 558, 258), 8, 8, m_paint);
						canvas.drawRoundRect( ZoomRectF(102,262, 558, 378), 8, 8, m_paint);
						//font
						m_paint.setStrokeWidth(1);
						m_paint.setStyle(Paint.Style.FILL);

						// forground_text
						canvas.drawText("Change", ZoomInt(10), ZoomInt(25), m_paint);
						canvas.drawText("Screen", ZoomInt(10), ZoomInt(45), m_paint);
						canvas.drawText("mode", ZoomInt(10), ZoomInt(65), m_paint);
						
						m_paint.setColor(Color.RED);
						canvas.drawText("Cancel", ZoomInt(712), ZoomInt(25), m_paint);

						// background_text
						m_paint.setColor(0xFFFFAA44);
						canvas.drawText("KMH <-> MPH", ZoomInt(570), ZoomInt(285), m_paint);
						canvas.drawText("ON/OFF ECO screen", ZoomInt(10), ZoomInt(405), m_paint);
						canvas.drawText("ON/OFF Clock", ZoomInt(110), ZoomInt(25), m_paint);
						canvas.drawText("HUD(Head Up Display) Mode", ZoomInt(110), ZoomInt(125), m_paint);
						canvas.drawText("Color Select", ZoomInt(110), ZoomInt(285), m_paint);
						
						// draw color bar
						canvas.drawBitmap(bmcolor, new Rect(0, 0, 348, 4), ZoomRect(112, 292, 550, 372), m_paint);
						
					}
					if((screen_mode==3)||(screen_mode==4)){
						// draw adjust screen.
						m_paint.setColor(m_color);
						
						// Tilt relative to the offsets stored by Reset, truncated to whole units.
						// Each car image is rotated about its dial centre, and the rotation is
						// undone before the next draw so later shapes stay upright.
						int temp_rotate_y = (int)(rotate_y-adjust_rotate_y);
						int temp_rotate_z = (int)(rotate_z-adjust_rotate_z);
						
						canvas.rotate(temp_rotate_y, ZoomInt(190), ZoomInt(246));
						canvas.drawRect(ZoomInt(43), ZoomInt(99), ZoomInt(337), ZoomInt(393), m_paint);
						canvas.drawBitmap(car_left, null, ZoomRect(42, 98, 338, 394), m_paint);
						canvas.rotate(-temp_rotate_y, ZoomInt(190), ZoomInt(246));
						
						canvas.rotate(temp_rotate_z, ZoomInt(600), ZoomInt(246));
						canvas.drawRect(ZoomInt(453), ZoomInt(99), ZoomInt(747), ZoomInt(393), m_paint);
						canvas.drawBitmap(car_back, null, ZoomRect(452, 98, 748, 394), m_paint);
						canvas.rotate(-temp_rotate_z, ZoomInt(600), ZoomInt(246));
						
						m_paint.setStyle(Paint.Style.STROKE);
						m_paint.setStrokeWidth(ZoomInt(6));
						canvas.drawCircle(ZoomInt(600), ZoomInt(246), ZoomInt(150), m_paint);
						m_paint.setStrokeWidth(5);
						canvas.drawCircle(ZoomInt(600), ZoomInt(246), ZoomInt(182), m_paint);
						
						canvas.drawLine(ZoomInt(754), ZoomInt(246), ZoomInt(780), ZoomInt(246), m_paint);
						canvas.drawLine(ZoomInt(446), ZoomInt(246), ZoomInt(420), ZoomInt(246), m_paint);
						
						canvas.drawLine(ZoomInt(734), ZoomInt(169), ZoomInt(759), ZoomInt(154), m_paint);
						canvas.drawLine(ZoomInt(677), ZoomInt(113), ZoomInt(690), ZoomInt(90), m_paint);
						canvas.drawLine(ZoomInt(600), ZoomInt(93), ZoomInt(600), ZoomInt(63), m_paint);
						canvas.drawLine(ZoomInt(523), ZoomInt(113), ZoomInt(510), ZoomInt(90), m_paint);
						canvas.drawLine(ZoomInt(467), ZoomInt(169), ZoomInt(441), ZoomInt(154), m_paint);
						
						canvas.drawLine(ZoomInt(734), ZoomInt(323), ZoomInt(759), ZoomInt(338), m_paint);
						canvas.drawLine(ZoomInt(677), ZoomInt(379), ZoomInt(690), ZoomInt(402), m_paint);
						canvas.drawLine(ZoomInt(600), ZoomInt(399), ZoomInt(600), ZoomInt(429), m_paint);
						canvas.drawLine(ZoomInt(523), ZoomInt(379), ZoomInt(510), ZoomInt(402), m_paint);
						canvas.drawLine(ZoomInt(466), ZoomInt(323), ZoomInt(441), ZoomInt(338), m_paint);
						
						
						canvas.drawCircle(ZoomInt(190), ZoomInt(246), ZoomInt(182), m_paint);
						m_paint.setStrokeWidth(ZoomInt(6));
						canvas.drawCircle(ZoomInt(190), ZoomInt(246), ZoomInt(150), m_paint);
						m_paint.setStrokeWidth(5);
						
						
						canvas.drawLine(ZoomInt(344), ZoomInt(246), ZoomInt(370), ZoomInt(246), m_paint);
						canvas.drawLine(ZoomInt(36), ZoomInt(246), ZoomInt(10), ZoomInt(246), m_paint);
						
						canvas.drawLine(ZoomInt(324), ZoomInt(169), ZoomInt(349), ZoomInt(154), m_paint);
						canvas.drawLine(ZoomInt(267), ZoomInt(113), ZoomInt(280), ZoomInt(90), m_paint);
						canvas.drawLine(ZoomInt(190), ZoomInt(93), ZoomInt(190), ZoomInt(63), m_paint);
						canvas.drawLine(ZoomInt(113), ZoomInt(113), ZoomInt(100), ZoomInt(90), m_paint);
						canvas.drawLine(ZoomInt(57), ZoomInt(169), ZoomInt(31), ZoomInt(154), m_paint);
						
						canvas.drawLine(ZoomInt(324), ZoomInt(323), ZoomInt(349), ZoomInt(338), m_paint);
						canvas.drawLine(ZoomInt(267), ZoomInt(379), ZoomInt(280), ZoomInt(402), m_paint);
						canvas.drawLine(ZoomInt(190), ZoomInt(399), ZoomInt(190), ZoomInt(429), m_paint);
						canvas.drawLine(ZoomInt(113), ZoomInt(379), ZoomInt(100), ZoomInt(402), m_paint);
						canvas.drawLine(ZoomInt(56), ZoomInt(323), ZoomInt(31), ZoomInt(338), m_paint);
						
						m_paint.setStyle(Paint.Style.FILL);

						// The readout shows magnitude only, and any value above 45 shows 88
						// instead. For example, 37 shows 3 and 7, and -50 shows 8 and 8.
						temp_rotate_y = Math.abs(temp_rotate_y);
						temp_rotate_z = Math.abs(temp_rotate_z);
						if(temp_rotate_y > 45)temp_rotate_y = 88;
						if(temp_rotate_z > 45)temp_rotate_z = 88;
						int temp = 0;
						temp = temp_rotate_y/10;
						
						
						canvas.drawRect(ZoomInt(289), ZoomInt(410), ZoomInt(346), ZoomInt(480), m_paint);
						canvas.drawRect(ZoomInt(342), ZoomInt(410), ZoomInt(399), ZoomInt(480), m_paint);
						canvas.drawRect(ZoomInt(689), ZoomInt(410), ZoomInt(746), ZoomInt(480), m_paint);
						canvas.drawRect(ZoomInt(742), ZoomInt(410), ZoomInt(799), ZoomInt(480), m_paint);
						
						canvas.drawBitmap(number, new Rect(temp * 170, 0, (temp + 1) * 170, 210),  ZoomRect(289, 410, 346,480), m_paint);
						temp = temp_rotate_y-temp*10;
						canvas.drawBitmap(number, new Rect(temp * 170, 0, (temp + 1) * 170, 210),  ZoomRect(342, 410, 399,480), m_paint);
						
						temp = temp_rotate_z/10;
						canvas.drawBitmap(number, new Rect(temp * 170, 0, (temp + 1) * 170, 210),  ZoomRect(689, 410, 746,480), m_paint);
						temp = temp_rotate_z-temp*10;
						canvas.drawBitmap(number, new Rect(temp * 170, 0, (temp + 1) * 170, 210),  ZoomRect(742, 410, 799,480), m_paint);
						
						
					
					}
					// Menu over the tilt screen: the bottom strip is Reset instead of the eco
					// toggle, there is no unit toggle, and the HUD box reaches x 698, as its hit
					// test does.
					if(screen_mode == 4){
						m_paint.setStyle(Paint.Style.STROKE);
						m_paint.setStrokeWidth(2);
						m_paint.setTextSize(ZoomInt(24));

						m_paint.setColor(Color.RED);
						canvas.drawRoundRect( ZoomRectF(702, 2, 798, 258), ZoomInt(8), ZoomInt(8), m_paint);
						
						m_paint.setColor(0xFFFFAA44);
						canvas.drawRoundRect( ZoomRectF(2, 2, 98, 378), ZoomInt(8), ZoomInt(8), m_paint);
						canvas.drawRoundRect( ZoomRectF(2, 382, 798, 478), ZoomInt(8), ZoomInt(8), m_paint);
						// background
						canvas.drawRoundRect( ZoomRectF(102,2, 698, 98), ZoomInt(8), ZoomInt(8), m_paint);
						canvas.drawRoundRect( ZoomRectF(102,102, 698, 258), ZoomInt(8), ZoomInt(8), m_paint);
						canvas.drawRoundRect( ZoomRectF(102,262, 558, 378), ZoomInt(8), ZoomInt(8), m_paint);
						//font
						m_paint.setStrokeWidth(1);
						m_paint.setStyle(Paint.Style.FILL);
						
						// forground_text
						canvas.drawText("Change", ZoomInt(10), ZoomInt(25), m_paint);
						canvas.drawText("Screen", ZoomInt(10), ZoomInt(45), m_paint);
						canvas.drawText("mode", ZoomInt(10), ZoomInt(65), m_paint);
						m_paint.setColor(Color.RED);
						canvas.drawText("Cancel", ZoomInt(712), ZoomInt(25), m_paint);

						// background_text
						m_paint.setColor(0xFFFFAA44);
						canvas.drawText("Reset", ZoomInt(10), ZoomInt(405), m_paint);
						canvas.drawText("ON/OFF Clock", ZoomInt(110), ZoomInt(25), m_paint);
						canvas.drawText("HUD(Head Up Display) Mode", ZoomInt(110), ZoomInt(125), m_paint);
						canvas.drawText("Color Select", ZoomInt(110), ZoomInt(285), m_paint);
						

						// draw color bar
						
						canvas.drawBitmap(bmcolor, new Rect(0, 0, 348, 4), ZoomRect(112, 292, 550, 372), m_paint);
						
					}
					// pick the color from the touched position on the color bar
					if((m_color_x!=0)&&(m_color_y!=0)){
						if((m_color_x>=ZoomInt(112))&&(m_color_x<ZoomInt(550))){
							// Maps x across the 438-unit bar to the bitmap's 348 columns at row 1;
							// e.g. zoomz 1 and x 331 give (219*348)/438 = 174. This runs every
							// frame while m_color_x and m_color_y stay set, so the comparison
							// below stops the file from being rewritten each frame.
							int picked = bmcolor.getPixel(((m_color_x-ZoomInt(112))*348)/ZoomInt(438), 1);
							// The tap saved the settings before this pick, so a new colour is saved here.
							if (picked != m_color) {
								m_color = picked;
								writeselect();
							}
						}
					}
					
					m_paint.setARGB(255, 255, 255, 0);
					
					bef_sum_d_speed = now_sum_d_speed;

					mHolder.unlockCanvasAndPost(canvas);
				}

				try {

					Thread.sleep(DELAY);

				} catch (Exception e) {

				}
			}
		}
	}
	
	/**
	 * Each surface creation gets a fresh thread, since a finished Thread cannot be restarted.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		mThread = new DrawThread(mHolder);
		mThread.start();
	}

	/**
	 * Stops the loop and waits for it to finish, retrying join if interrupted, so no frame is
	 * drawn onto a destroyed surface.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		mThread.bExit = true;

		while (true) {
			try {
				mThread.join();
				return;
			} catch (Exception e) {
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Scale follows height only: for example, height 720 gives 1.5, so the 800-wide grid spans
		// 1200 px whatever the width.
		zoomz = (float)height/480;
		if (mThread != null) {
			mThread.SizeChange(width, height);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Only touch-down is handled; other actions return false.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (mHolder) {
				pool.play(click, 1, 1, 0, 0, 1);
			
				// Each branch returns after changing mode, so a tap that opens a menu is not also
				// handled by that menu's block in the same event.
				if(screen_mode == 1){
					screen_mode = 2;
					writeselect();
					return true;
				}
				
				if(screen_mode == 3){
					screen_mode = 4;
					writeselect();
					return true;
				}
				
				
				if(screen_mode == 2){
					// Left column: switch to the tilt screen's menu.
					if(((int)event.getX() > 0)&&((int)event.getX() < ZoomInt(100))&&((int)event.getY() > 0)&&((int)event.getY() < ZoomInt(380))){
						screen_mode = 4;
						writeselect();
						return true;
					}
					// Cancel: return to the speed screen without toggling anything.
					if((ZoomInt(700) < (int)event.getX())&&((int)event.getX() < ZoomInt(800))&&((int)event.getY() > 0)&&((int)event.getY() < ZoomInt(270))){
						screen_mode = 1;
						writeselect();
						return true;
					}
					
					// The remaining boxes each toggle a flag, and a tap can hit at most one of
					// them. Any tap outside the two boxes above still closes the menu and saves.
					if((ZoomInt(560) < (int)event.getX())&&((int)event.getX() < ZoomInt(800))&&((int)event.getY() > ZoomInt(270))&&((int)event.getY() < ZoomInt(380))){
						if(kmh == true){
							kmh = false;
						}else{
							kmh = true;
						}
					}
					
					if((((int)event.getX() > 0)&&((int)event.getX() < ZoomInt(800))&&((int)event.getY() > ZoomInt(380))&&((int)event.getY() < ZoomInt(480)))){
						if(eco == true){
							eco = false;
						}else{
							eco = true;
						}
					}
					
					if((ZoomInt(100) < (int)event.getX())&&((int)event.getX() < ZoomInt(700))&&((int)event.getY() > 0)&&((int)event.getY() < ZoomInt(100))){
						if(clock == true){
							clock = false;
						}else{
							clock = true;
						}
					}
					
					if((ZoomInt(100) < (int)event.getX())&&((int)event.getX() < ZoomInt(560))&&((int)event.getY() > ZoomInt(100))&&((int)event.getY() < ZoomInt(260))){
						if(MHUD == true){
							MHUD = false;
						}else{
							MHUD = true;
						}
					}
	
					// Colour bar: only the tap position is stored here; the draw thread picks the
					// colour on its next frame.
					if((ZoomInt(100) < (int)event.getX())&&((int)event.getX() < ZoomInt(560))&&((int)event.getY() > ZoomInt(260))&&((int)event.getY() < ZoomInt(380))){
						m_color_x = (int)event.getX();
						m_color_y = (int)event.getY();
					}
					
					
					// Flag changes are written now; a picked colour is written later by the draw
					// thread.
					screen_mode = 1;
					writeselect();
					return true;
				}
				if(screen_mode == 4){
					if(((int)event.getX() > 0)&&((int)event.getX() < ZoomInt(100))&&((int)event.getY() > 0)&&((int)event.getY() < ZoomInt(380))){
						screen_mode = 2;
						writeselect();
						return true;
					}
					if((ZoomInt(700) < (int)event.getX())&&((int)event.getX() < ZoomInt(800))&&((int)event.getY() > 0)&&((int)event.getY() < ZoomInt(270))){
						screen_mode = 3;
						writeselect();
						return true;
					}
					
					
					if((ZoomInt(100) < (int)event.getX())&&((int)event.getX() < ZoomInt(700))&&((int)event.getY() > 0)&&((int)event.getY() < ZoomInt(100))){
						if(clock == true){
							clock = false;
						}else{
							clock = true;
						}
					}
					
					if((ZoomInt(100) < (int)event.getX())&&((int)event.getX() < ZoomInt(700))&&((int)event.getY() > ZoomInt(100))&&((int)event.getY() < ZoomInt(260))){
						if(MHUD == true){
							MHUD = false;
						}else{
							MHUD = true;
						}
					}
	
					if((ZoomInt(100) < (int)event.getX())&&((int)event.getX() < ZoomInt(560))&&((int)event.getY() > ZoomInt(260))&&((int)event.getY() < ZoomInt(380))){
						m_color_x = (int)event.getX();
						m_color_y = (int)event.getY();
					}
					
					// Reset: the current orientation becomes the zero point for the readout and is
					// saved with the other settings.
					if(((int)event.getX() > 0)&&((int)event.getX() < ZoomInt(800))&&((int)event.getY() > ZoomInt(380))&&((int)event.getY() < ZoomInt(480))){
						adjust_rotate_y = rotate_y;
						adjust_rotate_z = rotate_z;
					}
					
					screen_mode = 3;
					writeselect();
					return true;
				}
				
			}
			// A touch-down in any mode other than 1 to 4 is still consumed.
			return true;
		}

		return false;
	}

	public boolean setspeed(float speed) {

		// Only stores the value; the draw thread folds it into the history each frame.
		now_speed = speed;

		return true;

	}
	
	/**
	 * Updates the twelve-slot ring: the index advances before the write, so the first value lands
	 * in slot 1. The change from m_speed is stored and the whole ring is re-summed. A speed that
	 * stays the same adds zeros, so the bars empty over twelve frames.
	 */
	public boolean countspeed(float speed) {

		sum_d_speed = 0;
		
		d_speed_con++;
		if(d_speed_con>=12)d_speed_con=0;
		
		
		d_speed[d_speed_con] = speed-m_speed;
		
		
		for(int temp = 0;temp<12;temp++){
			sum_d_speed = sum_d_speed + Math.abs(d_speed[temp]*28);
		}

		
		m_speed = speed;

		return true;

	}

	/**
	 * Remaps axes: incoming y becomes rotate_x, x becomes rotate_z, and z negated becomes
	 * rotate_y.
	 */
	public boolean setrotate(float r_x, float r_y, float r_z) {

		rotate_x = r_y;
		rotate_z = r_x;
		rotate_y = -1 * r_z;
		
		return true;

	}
	
	/**
	 * Stores the three strings as given.
	 */
	public boolean setrotate2(String r_x, String r_y, String r_z) {

		rotate_x2 = r_x;
		rotate_y2 = r_y;
		rotate_z2 = r_z;
		
		return true;

	}
	
	/* zoom  */
	int ZoomInt(int m_z){
		// Scales by zoomz and truncates toward zero; e.g. zoomz 1.5 maps 1 to 1 and 3 to 4.
		return (int)(zoomz*m_z);
	}
	
	Rect ZoomRect(int m_l, int m_t, int m_r, int m_b){
		return new Rect(ZoomInt(m_l), ZoomInt(m_t), ZoomInt(m_r), ZoomInt(m_b));
	}

	RectF ZoomRectF(int m_l, int m_t, int m_r, int m_b){
		return new RectF(ZoomInt(m_l), ZoomInt(m_t), ZoomInt(m_r), ZoomInt(m_b));
	}
}
