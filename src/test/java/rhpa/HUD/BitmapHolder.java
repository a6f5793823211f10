/*
 * Gives a SurfView a surface backed by one 800 by 480 bitmap, so the frames its draw thread paints
 * can be read back as pixels. attach installs the holder and fires the view's created and changed
 * callbacks as the host would. Each unlockCanvasAndPost then bumps a frame counter and wakes any
 * waiter, and await blocks on that counter. Tests therefore read pixels only after the frames they
 * waited for. Every frame is painted onto the same bitmap, since lockCanvas wraps it anew each
 * time.
 */
package rhpa.HUD;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;

import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface for SurfView: Robolectric's holder gives no canvas and never reports the
 * surface, so this one draws on a Bitmap and the view's own callbacks are called with it.
 */
class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
	final Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	int frames;

	/** Hands the view this surface as the host would, which starts its draw thread. */
	static BitmapHolder attach(SurfView view) {
		BitmapHolder holder = new BitmapHolder();
		view.mHolder = holder;
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		holder.await(2);
		return holder;
	}

	@Override
	public Canvas lockCanvas() {
		return new Canvas(bitmap);
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		frames++;
		notifyAll();
	}

	/** Waits until the draw thread has posted n more frames. */
	synchronized void await(int n) {
		// The target is counted from the frames already posted, so only frames after this call
		// count.
		int until = frames + n;
		// The ten-second deadline, checked every 100 ms, makes a stalled draw thread fail the
		// assertion below instead of hanging the test.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (frames < until && System.currentTimeMillis() < end)
				wait(100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (frames < until)
			throw new AssertionError("the draw thread posted no frame");
	}

	/** The colour at x, y of the last whole frame. */
	synchronized int pixel(int x, int y) {
		return bitmap.getPixel(x, y);
	}
}
