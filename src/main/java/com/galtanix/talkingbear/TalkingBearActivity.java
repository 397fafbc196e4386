/*
 * Starts the bear screen: sets up the shared talking utilities for bear files, starts an audio
 * thread, and hands it and a BearDrawable to the inherited view. A banner ad is added after a
 * delay and follows the activity's pause, resume and destroy events.
 */
package com.galtanix.talkingbear;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galtanix.commons.security.HashUtils;
import com.galtanix.commons.timing.DelayedRunner;
import com.galtanix.talkingcommon.TalkingActivity;
import com.galtanix.talkingcommon.TalkingUtils;
import com.galtanix.talkingcommon.dsp.AudioThread;

public class TalkingBearActivity extends TalkingActivity {

	static {
		// Runs once when the class loads, before any instance exists; the pattern accepts names
		// such as bear0042.thm, with exactly four digits.
		TalkingUtils.init("/TalkingBear","bear","^bear\\d{4}\\.thm$");
	}
	
    
    private AdView adView;
    
	@Override
	protected Dialog createDialog() {
    	return TalkingUtils.createDialog(this,R.string.app_name,R.drawable.ic_launcher, null);
	}
	
	@Override
	protected String getAppTitle() {
		return getString(R.string.app_name);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Close the activity if the app name does not match the expected hash
		String appName = getString(R.string.app_name);
		String md5 = HashUtils.md5(appName);
		if (!md5.equals("1eab91ddea105f86a86a930f84c18c6c")) {
			finish();
		}
		
		// The thread is started with the pitch from the saved settings before it is given to the
		// view.
		audioThread = new AudioThread(this,recorder,20);
		audioThread.setPitch(settings.getPitch());
		audioThread.start();
		
		bearView.setAudioThread(audioThread);
		bearView.setDrawable(new BearDrawable(this));
		
		pitchImage.setImageResource(R.drawable.ic_pitch);
		adView = new AdView(this);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    final AdRequest adRequest = new AdRequest.Builder().build();
	    
	    // The banner joins the ad_layout container and its request is sent only when this runs,
	    // after the delay passed to DelayedRunner.
	    Runnable bannerLoader = new Runnable() {
			@Override
			public void run() {
				LinearLayout layout = findViewById(R.id.ad_layout);
			    layout.addView(adView);
			    adView.loadAd(adRequest);
			}
		};
		
		DelayedRunner.runAfter(this,2000,bannerLoader);
	}
	
	@Override
	protected void onDestroy() {
	    if (adView != null) 
	    	adView.destroy();
	    super.onDestroy();
	}

	@Override
	protected void onPause() {
	    // Pauses the ad before the superclass pauses; onResume uses the reverse order and resumes
	    // the ad after the superclass.
	    if (adView != null) 
	    	adView.pause();
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    if (adView != null)
	    	adView.resume();
	}
	
}
