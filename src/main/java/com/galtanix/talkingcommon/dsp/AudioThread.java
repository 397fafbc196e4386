/*
 * Until interrupted, the thread loops: it records frames until a phrase has begun and pauseFrames
 * quiet frames follow in a row, then stops recording and plays the phrase. Playback goes through
 * its own AudioTrack, resampled by the pitch. The recorder is stopped while the phrase plays. The
 * UI thread reads or sets pitch, mouthOpen and mouthView while this thread runs, so those fields
 * are volatile.
 */
package com.galtanix.talkingcommon.dsp;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** Listens for a phrase, then plays it back at the pitch, the mouth open on loud frames. */
public class AudioThread extends Thread {

	/** Mean absolute sample value above which a frame is loud. */
	private static final int LOUD_LEVEL = 1000;
	/** Quiet time that ends a phrase. */
	private static final int PAUSE_MILLIS = 500;

	private final AudioRecord recorder;
	private final int frameSize;
	private final int pauseFrames;
	private volatile float pitch = 1;
	private volatile boolean mouthOpen;
	private volatile View mouthView;

	public AudioThread(Context context, AudioRecord recorder, int frameMillis) {
		this.recorder = recorder;
		// Example: 44100 Hz with 20 ms frames gives 882 samples per frame, and 500 / 20 gives 25
		// quiet frames to end a phrase. Both divisions truncate.
		frameSize = recorder.getSampleRate() * frameMillis / 1000;
		pauseFrames = PAUSE_MILLIS / frameMillis;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public void setMouthView(View view) {
		mouthView = view;
	}

	public boolean isMouthOpen() {
		return mouthOpen;
	}

	@Override
	public void run() {
		int rate = recorder.getSampleRate();
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
		try {
			while (!isInterrupted()) {
				recorder.startRecording();
				List<short[]> phrase = new ArrayList<>();
				int quietFrames = 0;
				// While the phrase is still empty, quiet frames never end the loop, so it waits
				// for the first loud frame.
				while (!isInterrupted() && (phrase.isEmpty() || quietFrames < pauseFrames)) {
					short[] frame = new short[frameSize];
					recorder.read(frame, 0, frameSize);
					quietFrames = isLoud(frame) ? 0 : quietFrames + 1;
					// Leading quiet frames are dropped, but quiet frames inside a phrase are kept,
					// so pauses shorter than pauseFrames stay in the playback.
					if (quietFrames == 0 || !phrase.isEmpty())
						phrase.add(frame);
				}
				recorder.stop();
				// Cuts off the trailing quiet frames that ended the phrase. The max keeps the end
				// index at zero when an interrupt stops an empty phrase whose quietFrames is above
				// zero.
				play(track, phrase.subList(0, Math.max(0, phrase.size() - quietFrames)));
			}
		} finally {
			track.release();
		}
	}

	private void play(AudioTrack track, List<short[]> frames) {
		// Reading the pitch once makes the whole phrase play at one speed.
		float step = pitch;
		float position = 0;
		track.play();
		for (short[] frame : frames) {
			if (isInterrupted())
				break;
			// Room for every sample this frame can yield. At pitch 2 with 882 samples that is
			// (int)(441 + 1) * 2 = 884 bytes.
			ByteBuffer out = ByteBuffer.allocate((int) (frameSize / step + 1) * 2).order(ByteOrder.LITTLE_ENDIAN);
			// Takes every step-th sample by truncating the position: pitch 0.5 repeats each sample
			// twice, and pitch 2 skips every other one.
			for (; position < frameSize; position += step)
				out.putShort(frame[(int) position]);
			// Carries the leftover fraction into the next frame, so resampling continues across
			// frames without a seam.
			position -= frameSize;
			// The mouth follows each frame's loudness just before that frame's samples are
			// written.
			setMouthOpen(isLoud(frame));
			track.write(out.array(), 0, out.position());
		}
		setMouthOpen(false);
		track.stop();
	}

	private void setMouthOpen(boolean open) {
		// Only a change of state triggers a redraw.
		if (open == mouthOpen)
			return;
		mouthOpen = open;
		if (mouthView != null)
			mouthView.postInvalidate();
	}

	private static boolean isLoud(short[] frame) {
		long sum = 0;
		for (short sample : frame)
			sum += Math.abs(sample);
		// The mean uses integer division, so a mean of exactly 1000 counts as quiet.
		return sum / frame.length > LOUD_LEVEL;
	}
}
