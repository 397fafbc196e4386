/*
 * Runs a task on the activity's main thread after a delay in milliseconds, without blocking the
 * caller.
 */
package com.galtanix.commons.timing;

import android.app.Activity;
import android.os.Handler;

public class DelayedRunner {

	public static void runAfter(Activity activity, long millis, Runnable runnable) {
		new Handler(activity.getMainLooper()).postDelayed(runnable, millis);
	}
}
