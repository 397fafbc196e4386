/*
 * Base for a character drawn in layers on a square canvas: subclasses draw the background, body,
 * frame and mouth, and load the face, eyes and mouth bitmaps for the current indexes. setSize must
 * run before the first draw, since it sets the scale and loads all three parts. Changing an index
 * has no visible effect until the matching load method or setSize runs again.
 */
package com.galtanix.talkingcommon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A character drawn in layers on a square of size pixels; its art is 200 wide. */
public abstract class CharacterDrawable {

	protected final Resources resources;
	protected final Paint paint = new Paint();
	protected int size;
	protected float scale;
	/**
	 * The activity writes these directly when loading a saved look, after isValid has accepted
	 * them.
	 */
	protected int faceIndex, eyesIndex, mouthIndex;
	protected Bitmap faceBitmap, eyesBitmap, closedMouthBitmap, openMouthBitmap;

	public CharacterDrawable(Context context) {
		resources = context.getResources();
	}

	public synchronized void setSize(int size) {
		this.size = size;
		// A 100-pixel square gives scale 0.5, so every 200-wide art coordinate is halved.
		scale = size / 200F;
		loadFace();
		loadEyes();
		loadMouth();
	}

	public abstract void drawBackground(Canvas canvas, Paint paint);
	public abstract void drawBody(Canvas canvas, Paint paint);
	public abstract void drawFrame(Canvas canvas, boolean mouthOpen);
	public abstract void drawMouthLayer(Canvas canvas, Paint paint, boolean mouthOpen);
	public abstract boolean isValid(int face, int eyes, int mouth);
	public abstract void nextPart(int part);
	public abstract void previousPart(int part);
	public abstract void loadFace();
	public abstract void loadEyes();
	public abstract void loadMouth();
}
