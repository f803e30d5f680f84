/*
 * Looks up Display.getRotation and Camera.Parameters.getSupportedPreviewSizes by reflection once,
 * in the static initializer. getDisplayRotation then invokes getRotation on the activity's default
 * display.
 */
package com.cyredor.ghostsandspiritspro;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayCompat {
	private static Method rotationMethod;
	private static Method previewSizesMethod;

	static {
		initReflection();
	}

	public static int getDisplayRotation(Activity activity) {
		// Returned unchanged when the reflective call yields null or throws, including the
		// NullPointerException raised when getRotation was not found at load time.
		int rotation = 1;

		try {
			WindowManager windowMgr = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowMgr.getDefaultDisplay();

			Object rotationValue = rotationMethod.invoke(display);
			rotation = (rotationValue != null) ? ((Integer) rotationValue).intValue() : 1;
		} catch (Exception ex) {
		}

		return rotation;
	}

	private static void initReflection() {
		try {
			previewSizesMethod = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
			rotationMethod = Display.class.getMethod("getRotation");
		} catch (NoSuchMethodException ex) {
		}
	}

}
