/*
 * Holds the look folder, the file prefix and the file-name pattern that every TalkingActivity
 * shares, and builds the quit dialog.
 */
package com.galtanix.talkingcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class TalkingUtils {

	/** Where looks are saved and how their files are named. */
	static String lookDir, lookPrefix, lookPattern;

	/**
	 * Must run before any look is saved or loaded; the pattern is a regular expression that must
	 * match a whole file name.
	 */
	public static void init(String dir, String prefix, String pattern) {
		lookDir = dir;
		lookPrefix = prefix;
		lookPattern = pattern;
	}

	/** Asks whether to quit: Yes runs the listener, or finishes the activity when it is null. */
	public static Dialog createDialog(final Activity activity, int titleId, int iconId,
			DialogInterface.OnClickListener listener) {
		if (listener == null) {
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			};
		}
		// No has a null listener, so it only closes the dialog.
		return new AlertDialog.Builder(activity).setTitle(titleId).setIcon(iconId).setMessage(R.string.quit)
				.setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, null)
				.create();
	}
}
