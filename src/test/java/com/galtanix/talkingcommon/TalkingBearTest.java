/*
 * Robolectric tests of the bear app. A fake microphone returns loud samples of 8000 while loudLeft
 * counts down, and silence after. A listener on the shadow AudioTrack counts the samples played
 * and notes whether the mouth was open at each write. Helper methods click menu items and capture
 * the bitmaps a drawable draws. Each test starts a fresh TalkingBearActivity and destroys it
 * afterwards, which interrupts and joins the audio thread.
 */
package com.galtanix.talkingcommon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.*;
import android.view.*;

import com.galtanix.talkingbear.BearDrawable;
import com.galtanix.talkingbear.TalkingBearActivity;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TalkingBearTest {

	/** Half a second at 44100 Hz. */
	private static final int PHRASE = 22050;

	/**
	 * Atomics and a Vector, because the audio thread updates these while the test thread reads
	 * them.
	 */
	private final AtomicInteger loudLeft = new AtomicInteger();
	private final AtomicInteger played = new AtomicInteger();
	private final List<Boolean> mouthWhilePlaying = new Vector<>();
	private ActivityController<TalkingBearActivity> controller;
	private TalkingBearActivity activity;
	private CharacterDrawable bear;

	@Before
	public void start() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					data[offset + i] = (short) (loudLeft.getAndUpdate(n -> Math.max(0, n - 1)) > 0 ? 8000 : 0);
				return size;
			}
		});
		ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
			played.addAndGet(bytes.length / 2);
			// Sampled at each write, after the thread has set the mouth for that frame.
			mouthWhilePlaying.add(activity.audioThread.isMouthOpen());
		});
		controller = Robolectric.buildActivity(TalkingBearActivity.class).setup();
		activity = controller.get();
		bear = activity.bearView.drawable;
	}

	@After
	public void stop() {
		// Some tests destroy the activity themselves.
		if (!activity.isDestroyed())
			controller.destroy();
	}

	@Test
	public void startsWithTheBearOnScreen() {
		assertTrue(bear instanceof BearDrawable);
		assertNotNull(bear.faceBitmap);
		assertEquals("Talking Bear", activity.getTitle());
	}

	@Test
	public void bannerLoadsAfterTwoSecondsAndIsDestroyedWithTheActivity() {
		ViewGroup adLayout = activity.findViewById(R.id.ad_layout);
		// At 1900 ms the banner must not be there yet; 100 ms later, at two seconds, it must be.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(0, adLayout.getChildCount());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		View ad = adLayout.getChildAt(0);
		assertTrue(ad instanceof AdView && ad.getBackground() != null);
		controller.destroy();
		// The stub's destroy clears the background, so a null background shows that the activity
		// destroyed the banner.
		assertNull(ad.getBackground());
	}

	@Test
	public void backAsksBeforeQuitting() {
		// The app-name check has called finish() already; clear that to see what the dialog does.
		ReflectionHelpers.setField(activity, "mFinished", false);
		// No must leave the activity running, and then Yes must finish it.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			assertFalse(activity.isFinishing());
			activity.onBackPressed();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void repeatsAPhraseAtTheStoredPitchWithTheMouthMoving() throws Exception {
		// 22050 samples at pitch 1.5 play back as about 14700; the tolerance allows for frame
		// rounding and dropped quiet frames.
		assertEquals(PHRASE / 1.5, playPhrase(), 600);
		assertFalse(mouthWhilePlaying.contains(false));
	}

	@Test
	public void aTapStoresTheNextPitchAndTheThreadPlaysAtIt() throws Exception {
		// One tap from the stored 1.5 gives 1.5 % 2 + 0.5 = 2.0.
		activity.pitchImage.performClick();
		assertEquals(2F, new Settings(activity).getPitch(), 0);
		// Pitch 2 halves the phrase to about 11025 samples.
		assertEquals(PHRASE / 2, playPhrase(), 450);
	}

	@Test
	public void silenceAlonePlaysNothing() throws Exception {
		// With no loud input the thread never starts a phrase, so nothing reaches the track.
		Thread.sleep(300);
		assertEquals(0, played.get());
	}

	@Test
	public void theMenuChangesEachPartBothWays() {
		// Item 0 is next face, and it must change both the face art and the first bitmap drawBody
		// draws.
		int face = bear.faceBitmap.getPixel(100, 85);
		int body = draw(bear, false).bitmaps.get(0).getPixel(100, 40);
		menu(0);
		assertNotEquals(face, bear.faceBitmap.getPixel(100, 85));
		assertNotEquals(body, draw(bear, false).bitmaps.get(0).getPixel(100, 40));
		// Item 3 steps the eyes back, which the test expects to land on index 24.
		menu(3);
		assertEquals(24, bear.eyesIndex);
	}

	@Test
	public void aSavedLookLoadsBack() {
		// Next face, next eyes, next mouth, then save. In a fresh folder the first save is
		// bear0001.thm.
		menu(0, 2, 4, 6);
		int face = bear.faceBitmap.getPixel(100, 85);
		assertEquals("bear0001.thm", ShadowToast.getTextOfLatestToast());
		// Steps each part back, then opens the load list and picks its only file, which must bring
		// back indexes 1, 2, 1 and the same face art.
		menu(1, 3, 5, 7);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertArrayEquals(new int[] {1, 2, 1}, new int[] {bear.faceIndex, bear.eyesIndex, bear.mouthIndex});
		assertEquals(face, bear.faceBitmap.getPixel(100, 85));
	}

	@Test
	public void aFileNamingAnEmptySlotIsRefused() throws Exception {
		// The folder TalkingBear and the prefix bear come from the bear app's TalkingUtils.init.
		File dir = new File(activity.getExternalFilesDir(null), "TalkingBear");
		dir.mkdirs();
		Files.write(new File(dir, "bear0005.thm").toPath(), "1 1 0".getBytes()); // eyes slot 1 is empty
		// bear5.thm lacks the four digits, so the name pattern keeps it out of the list.
		Files.write(new File(dir, "bear5.thm").toPath(), "1 2 1".getBytes());
		menu(7);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new String[] {"bear0005.thm"}, dialog.getItems());
		dialog.clickOnItem(0);
		// A refused look leaves the indexes unchanged and shows the invalid-look toast.
		assertEquals(0, bear.faceIndex);
		assertEquals(activity.getString(R.string.invalid_look), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bearDrawableRules() {
		// Size 200 gives scale 1, so the recorded tops are in art pixels.
		bear.setSize(200);
		// Eyes 96 high at 38 stay above mouth 0's line: 134 closed, 128 open.
		assertEquals(38, draw(bear, false).tops.get(3), 0.01);
		assertEquals(32, draw(bear, true).tops.get(3), 0.01);
		// Mouth 13 alone has an overlay layer.
		bear.mouthIndex = 13;
		bear.loadMouth();
		// Mouth 13 draws five bitmaps, and the next mouth, without the overlay, draws four.
		assertEquals(5, draw(bear, false).tops.size());
		bear.nextPart(2);
		assertEquals(4, draw(bear, false).tops.size());
	}

	private void menu(int... items) {
		for (int item : items)
			shadowOf(activity).clickMenuItem(item);
	}

	/** Returns the samples played back for a loud phrase. */
	private int playPhrase() throws InterruptedException {
		loudLeft.set(PHRASE);
		// Waits up to five seconds, until at least a quarter of the phrase has played and the
		// mouth has closed again after playback.
		for (int i = 0; i < 500 && (played.get() < PHRASE / 4 || activity.audioThread.isMouthOpen()); i++)
			Thread.sleep(10);
		return played.get();
	}

	private static Recorder draw(CharacterDrawable bear, boolean mouthOpen) {
		Recorder canvas = new Recorder();
		bear.drawBody(canvas, null);
		bear.drawFrame(canvas, mouthOpen);
		return canvas;
	}

	/**
	 * A Canvas that records each bitmap and its top instead of drawing it; index 0 is the first
	 * bitmap drawBody draws.
	 */
	private static class Recorder extends Canvas {
		final List<Bitmap> bitmaps = new ArrayList<>();
		final List<Float> tops = new ArrayList<>();

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			bitmaps.add(bitmap);
			tops.add(top);
		}
	}
}
