/*
 * Draws a bear character from stacked bitmap layers: a face with its matching body, eyes, a closed
 * or open mouth, and on some mouths an extra overlay. Parallel static tables map each face, eyes
 * and mouth index to a drawable resource and to vertical positions given as fractions of the
 * inherited size. A 0 in a table marks an index that has no image. The next and previous methods
 * step an index past those zero slots and call the matching load method, which decodes and scales
 * the bitmaps that drawFrame and drawBody later paint. Loading and drawing share the object's
 * lock, so a frame is not painted while a load method is replacing bitmaps.
 */
package com.galtanix.talkingbear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galtanix.talkingcommon.CharacterDrawable;

public class BearDrawable extends CharacterDrawable {
		
	/**
	 * Eye heights as fractions of size, indexed by eyesIndex; added to eyeOffsets they give the
	 * bottom edge that drawFrame compares with the mouth line.
	 */
	private static final float[] eyeHeights = {0.48F, 0.48F, 0.48F, 0.48F, 0.48F,
		0.48F, 0.48F, 0.48F, 0.48F, 0.47F,
		0.47F, 0.47F, 0.47F, 0.48F, 0.48F,
		0.48F, 0.47F, 0.47F, 0.48F, 0.48F,
		0.48F, 0.47F, 0.47F, 0.64F, 0.48F,
		0.48F};

	private static final float[] eyeOffsets = {0.19F,  0.19F, 0.19F, 0.19F,  0.19F,
		0.19F,  0.19F, 0.19F, 0.19F,  0.20F,
		0.20F,  0.20F, 0.20F,  0.19F, 0.19F,
		0.19F,  0.20F,  0.20F, 0.19F, 0.19F,
		0.19F,  0.20F, 0.20F, 0.03F, 0.19F,
		0.19F };

	/**
	 * Indexed by faceIndex rather than by a separate body index, so each face comes with its own
	 * body.
	 */
	private static final int[] bodyIds = { R.drawable.body1, R.drawable.body2, R.drawable.body3, R.drawable.body4,
		R.drawable.body5, R.drawable.body6, R.drawable.body7, R.drawable.body8,
		R.drawable.body9, R.drawable.body10, R.drawable.body11, R.drawable.body12,
		R.drawable.body13, R.drawable.body14, R.drawable.body15 };

	/**
	 * The zero at every odd index marks eyes that the next and previous stepping skips, and
	 * isValid reports those indices as invalid.
	 */
	private static final int [] eyesIds = { R.drawable.eyes1, 0, R.drawable.eyes3, 0, 
		R.drawable.eyes5, 0, R.drawable.eyes7, 0, R.drawable.eyes9,
		0, R.drawable.eyes11, 0, R.drawable.eyes13, 0, R.drawable.eyes15,
		0, R.drawable.eyes17, 0, R.drawable.eyes19, 0, R.drawable.eyes21,
		0, R.drawable.eyes23, 0, R.drawable.eyes25, 0};

	private static final int[] faceIds = { R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4,
		R.drawable.face5, R.drawable.face6, R.drawable.face7, R.drawable.face8,
		R.drawable.face9, R.drawable.face10, R.drawable.face11, R.drawable.face12,
		R.drawable.face13, R.drawable.face14, R.drawable.face15 };

	/**
	 * Indices 12 and 13 share the same closed and open mouth images, so they differ only in the
	 * overlay that mouthOverlayIds gives to index 13.
	 */
	private static final int [] mouthClosedIds = { R.drawable.mouth1, R.drawable.mouth2, R.drawable.mouth3, 0, 
		R.drawable.mouth5, 0, R.drawable.mouth7, 0, R.drawable.mouth9,
		0, R.drawable.mouth11, 0, R.drawable.mouth13, R.drawable.mouth13,
		R.drawable.mouth15, 0, R.drawable.mouth17, 0, R.drawable.mouth19,
		0, R.drawable.mouth21, 0, R.drawable.mouth23,
		0, R.drawable.mouth25};

	private static final int [] mouthOpenIds = { R.drawable.mouth1b, R.drawable.mouth2b, R.drawable.mouth3b, 0, 
		R.drawable.mouth5b, 0, R.drawable.mouth7b, 0, R.drawable.mouth9b,
		0, R.drawable.mouth11b, 0, R.drawable.mouth13b, R.drawable.mouth13b,
		R.drawable.mouth15b, 0, R.drawable.mouth17b, 0, R.drawable.mouth19b,
		0, R.drawable.mouth21b, 0, R.drawable.mouth23b,
		0, R.drawable.mouth25b};

	private static final int [] mouthOverlayIds = { 0, 0, 0, 0, 
		0, 0, 0, 0, 0,
		0, 0, 0, 0, R.drawable.mouth14c,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0};


	/**
	 * Per-mouth limits, as fractions of size, that the bottom of the eyes may not pass while the
	 * mouth is open; closedEyesLines plays the same role for the closed mouth.
	 */
	private static final float [] openEyesLines = {0.64F, 0.64F, 0.70F, 0.70F, 0.65F, 0.82F, 0.64F, 0.65F,
		0.63F, 0.66F, 0.64F, 0.64F, 0.66F, 0.66F,
		0.71F, 0.65F, 0.63F, 0.63F, 0.63F, 0.67F,
		0.67F, 0.67F, 0.64F, 0.65F, 0.65F};

	private static final float [] openMouthOffsets = {0.60F, 0.60F, 0.64F, 0.66F, 0.60F, 0.61F, 0.64F, 0.65F,
		0.63F, 0.66F, 0.64F, 0.64F, 0.66F, 0.66F,
		0.71F, 0.65F, 0.63F, 0.63F, 0.63F, 0.67F,
		0.67F, 0.67F, 0.64F, 0.65F, 0.65F};

	private static final float [] mouthOverlayOffsets = {0.00F, 0.00F, 0.00F, 0.00F, 0.00F, 0.00F, 0.00F, 0.00F,
		0.00F, 0.00F, 0.00F, 0.00F, 0.00F, 0.66F,
		0.00F, 0.00F, 0.00F, 0.00F, 0.00F, 0.00F,
		0.00F, 0.62F, 0.00F, 0.00F, 0.00F};


	private static final float [] closedEyesLines = {0.67F, 0.67F, 0.74F, 0.73F, 0.68F, 0.84F, 0.66F, 0.67F,
		0.66F, 0.70F, 0.66F, 0.66F, 0.66F, 0.66F,
		0.73F, 0.69F, 0.67F, 0.66F, 0.66F, 0.70F,
		0.70F, 0.70F, 0.67F, 0.68F, 0.67F};

	private static final float [] closedMouthOffsets = {0.63F, 0.63F, 0.67F, 0.70F, 0.65F, 0.63F, 0.66F, 0.67F,
		0.66F, 0.70F, 0.66F, 0.66F, 0.66F, 0.66F,
		0.73F, 0.69F, 0.67F, 0.66F, 0.66F, 0.70F,
		0.70F, 0.70F, 0.67F, 0.68F, 0.67F};

	/**
	 * Loaded together with the face because it shares faceIndex.
	 */
	private Bitmap bodyBitmap;
	/**
	 * Extra mouth layer drawn above the eyes; null for any mouth without an overlay id.
	 */
	private Bitmap overlayBitmap;
	
	public BearDrawable(Context context) {
		super(context);
		
	}
	
	@Override
	public synchronized void drawFrame(Canvas canvas,boolean mouthOpen) {
		canvas.drawBitmap(faceBitmap, 0, 0, paint);
			
		float mouthTop;
		float mouthBottomBorder;
		if (mouthOpen) {
			mouthTop = openMouthOffsets[mouthIndex] * size;
			canvas.drawBitmap(openMouthBitmap, 0, mouthTop, paint);
			mouthBottomBorder = openEyesLines[mouthIndex] * size;
				
		} else {
			mouthTop = closedMouthOffsets[mouthIndex] * size;
			canvas.drawBitmap(closedMouthBitmap, 0, mouthTop, paint);
			mouthBottomBorder = closedEyesLines[mouthIndex]* size;
		}
			
		float eyesTop = eyeOffsets[eyesIndex] * size;
				
		float eyesHeight = size * eyeHeights[eyesIndex];
				
		float eyesBottom = eyesTop + eyesHeight;
				
		// Keep the eyes from reaching below the mouth line
		if (eyesBottom > mouthBottomBorder)
			eyesTop = mouthBottomBorder - eyesHeight;
				
		canvas.drawBitmap(eyesBitmap, 0, eyesTop,  paint);

		if (overlayBitmap != null) {
			if (mouthOpen) {
				// An open mouth lifts the overlay by 0.02 of size; for mouth index 13 it sits at
				// 0.64*size when open and 0.66*size when closed.
				float yOffset = size * (mouthOverlayOffsets[mouthIndex] - .02f);
				canvas.drawBitmap(overlayBitmap, 0, yOffset, paint);
			} else {
				float yOffset = mouthOverlayOffsets[mouthIndex] * size;
				canvas.drawBitmap(overlayBitmap, 0, yOffset, paint);
			}
		}
	}
	
	@Override
	public synchronized void drawBody(Canvas canvas, Paint paint) {
		// Aligns the body's bottom edge with y = size and draws it with the drawable's own paint
		// field rather than the paint argument.
		canvas.drawBitmap(bodyBitmap, 0, size-bodyBitmap.getHeight(), this.paint);
	}
	
	
	
	@Override
	public synchronized void drawBackground(Canvas canvas, Paint paint) {
		// no background
	}

	@Override
	public synchronized void drawMouthLayer(Canvas canvas, Paint paint,
			boolean mouthOpen) {
		// no mouth layer
		
	}

	@Override
	public boolean isValid(int face, int eyes, int mouth) {
		// Indices are used directly, so a value outside a table throws
		// ArrayIndexOutOfBoundsException; a zero entry in any of the three tables makes the
		// combination invalid.
		if (faceIds[face] != 0 && eyesIds[eyes] != 0 && mouthClosedIds[mouth] != 0)
			return true;
		
		return false;
	}

	private void nextEyes() {
		// Advances with wraparound from the last index to 0, repeating until it reaches a nonzero
		// id. The loop needs at least one nonzero entry in the table to stop.
		do {
			eyesIndex++;
			if (eyesIndex == eyesIds.length) eyesIndex = 0;
		} while (eyesIds[eyesIndex] == 0);
		loadEyes();
	}

	private void nextFace() {
		// Every face entry is nonzero, so this moves exactly one step, and loadFace swaps the body
		// along with the face.
		do {
			faceIndex++;
			if (faceIndex == faceIds.length) faceIndex = 0;
		} while (faceIds[faceIndex] == 0);
		loadFace();		
	}

	private void nextMouth() {
		// Starting from index 12 this stops at 13, which reloads the same mouth images but adds
		// the overlay.
		do {
			mouthIndex++;
			if (mouthIndex == mouthClosedIds.length) mouthIndex = 0;
		} while (mouthClosedIds[mouthIndex] == 0);
		
		loadMouth();
		
	}

	@Override
	public void nextPart(int part) {
		if (part == 0) nextFace();
		else if (part == 1) nextEyes();
		else if (part == 2) nextMouth();
	}
	
	private void previousEyes() {
		// Steps back, wrapping from -1 to the last index, and skips zero entries just as nextEyes
		// does, so it only stops on even indices.
		do {
			eyesIndex--;
			if (eyesIndex == -1)
				eyesIndex = eyesIds.length - 1;
		} while(eyesIds[eyesIndex]==0);
		
		loadEyes();
	}

	private void previousFace() {
		do {
			faceIndex--;
			if (faceIndex == -1)
				faceIndex = faceIds.length - 1;
		} while(faceIds[faceIndex]==0);
		
		loadFace();
	}

	private void previousMouth() {
		// Same backward walk over mouthClosedIds. loadMouth reads mouthOpenIds and mouthOverlayIds
		// at the same index.
		do {
			mouthIndex--;
			if (mouthIndex == -1)
				mouthIndex = mouthClosedIds.length - 1;
		} while(mouthClosedIds[mouthIndex]==0);
		
		loadMouth();
	}


	@Override
	public void previousPart(int part) {
		if (part == 0) previousFace();
		else if (part == 1) previousEyes();
		else if (part == 2) previousMouth();
	}

	@Override
	public synchronized void loadEyes() {
		// Scales the decoded eyes by the inherited scale factor in both dimensions, truncating to
		// whole pixels.
		Bitmap src = BitmapFactory.decodeResource(resources, eyesIds[eyesIndex]);
		
		eyesBitmap = Bitmap.createScaledBitmap(src, (int)(src.getWidth() * scale), (int)(src.getHeight() * scale), 
				true);
		
	}

	@Override
	public synchronized void loadFace() {
		Bitmap src = BitmapFactory.decodeResource(resources, faceIds[faceIndex]);
		
		// The face is stretched to exactly size pixels wide while its height follows scale, so its
		// width matches the drawing area.
		faceBitmap = Bitmap.createScaledBitmap(src, size, (int)(src.getHeight() * scale), 
				true);
		src = BitmapFactory.decodeResource(resources, bodyIds[faceIndex]);
		
		bodyBitmap = Bitmap.createScaledBitmap(src, (int)(src.getWidth() * scale), (int)(src.getHeight() * scale), 
				true);
	}

	@Override
	public synchronized void loadMouth() {
		Bitmap src = BitmapFactory.decodeResource(resources, mouthClosedIds[mouthIndex]);
		
		// Both mouth states are loaded at once, so drawFrame can switch between open and closed
		// without decoding on each frame.
		closedMouthBitmap = Bitmap.createScaledBitmap(src, (int)(src.getWidth() * scale), (int)(src.getHeight() * scale), 
				true);
		
		src = BitmapFactory.decodeResource(resources, mouthOpenIds[mouthIndex]);
		
		openMouthBitmap = Bitmap.createScaledBitmap(src, (int)(src.getWidth() * scale), (int)(src.getHeight() * scale), 
				true);
		
		if (mouthOverlayIds[mouthIndex] != 0) {
			src = BitmapFactory.decodeResource(resources, mouthOverlayIds[mouthIndex]);
			
			overlayBitmap = Bitmap.createScaledBitmap(src, (int)(src.getWidth() * scale), (int)(src.getHeight() * scale), 
					true);
		} else {
			// Clearing the overlay here keeps drawFrame from drawing the previous mouth's overlay.
			overlayBitmap = null;
		}
	}


	
	
}
