/*
 * Resolves a folder under the external storage root, creating it and any missing parents first,
 * and returns its path even when mkdirs fails.
 */
package rhpa.HUD;

import android.os.Environment;

import java.io.File;

class SunUtil {

	/**
	 * Makes the named folder on external storage if it is missing and returns its path.
	 */
	static String makeDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		if (!dir.exists())
			dir.mkdirs();
		return dir.getPath();
	}
}
