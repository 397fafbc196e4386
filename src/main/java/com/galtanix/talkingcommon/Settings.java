/*
 * Keeps the playback pitch in the private preferences file named settings. The pitch starts at
 * 1.5, and each change is applied asynchronously.
 */
package com.galtanix.talkingcommon;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

	private final SharedPreferences preferences;

	public Settings(Context context) {
		preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public float getPitch() {
		return preferences.getFloat("pitch", 1.5F);
	}

	public void setPitch(float pitch) {
		preferences.edit().putFloat("pitch", pitch).apply();
	}
}
