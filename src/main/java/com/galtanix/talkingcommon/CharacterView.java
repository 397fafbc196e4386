/*
 * Shows a CharacterDrawable sized to the view's shorter side and draws its layers in a fixed
 * order: background, body, frame, then the mouth. The mouth is open while the audio thread reports
 * a loud frame. A drawable must be set before the first layout, because onSizeChanged calls it
 * without a null check.
 */
package com.galtanix.talkingcommon;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.galtanix.talkingcommon.dsp.AudioThread;

public class CharacterView extends View {

	protected CharacterDrawable drawable;
	private AudioThread audioThread;

	public CharacterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawable(CharacterDrawable drawable) {
		this.drawable = drawable;
	}

	public void setAudioThread(AudioThread audioThread) {
		this.audioThread = audioThread;
		// Lets the thread call postInvalidate on this view whenever the mouth opens or closes.
		audioThread.setMouthView(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		drawable.setSize(Math.min(w, h));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The mouth stays closed until an audio thread has been set.
		boolean mouthOpen = audioThread != null && audioThread.isMouthOpen();
		drawable.drawBackground(canvas, drawable.paint);
		drawable.drawBody(canvas, drawable.paint);
		drawable.drawFrame(canvas, mouthOpen);
		drawable.drawMouthLayer(canvas, drawable.paint, mouthOpen);
	}
}
