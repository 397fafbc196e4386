package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Stand-in for the ad service's banner: it fetches nothing; once loaded it shows a plain box. */
public class AdView extends View {

	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Fetches nothing, unlike the real banner; it only sizes itself to the ad size.
	 */
	public void loadAd(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		getLayoutParams().width = (int) (adSize.width * density);
		getLayoutParams().height = (int) (adSize.height * density);
		setBackgroundColor(Color.LTGRAY);
	}

	public void pause() {
	}

	public void resume() {
	}

	/**
	 * Only clears the background, while the real destroy releases the banner.
	 */
	public void destroy() {
		setBackground(null);
	}
}
