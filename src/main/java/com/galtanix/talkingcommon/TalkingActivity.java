/*
 * Base screen for a talking character. It builds the microphone recorder, the character view and
 * the pitch button, and leaves the quit dialog and the title to subclasses. Its menu steps the
 * face, eyes and mouth, or saves and loads looks: each look is a text file of three indexes, kept
 * in a folder under the app's external files. Subclasses must create and start audioThread,
 * because the pitch button and onDestroy use it unguarded. TalkingUtils.init must run before any
 * look is saved or loaded.
 */
package com.galtanix.talkingcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galtanix.talkingcommon.dsp.AudioThread;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;

public abstract class TalkingActivity extends Activity {

	private static final int SAMPLE_RATE = 44100;

	protected Settings settings;
	protected AudioRecord recorder;
	protected AudioThread audioThread;
	protected CharacterView bearView;
	protected ImageView pitchImage;

	protected abstract Dialog createDialog();

	protected abstract String getAppTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talking);
		setTitle(getAppTitle());
		settings = new Settings(this);
		// A buffer of 2 * 44100 bytes holds one second of 16-bit mono audio.
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, 2 * SAMPLE_RATE);
		bearView = findViewById(R.id.bear_view);
		pitchImage = findViewById(R.id.pitch_image);
		pitchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Steps 0.5, 1.0, 1.5, 2.0, then back to 0.5.
				float pitch = settings.getPitch() % 2 + 0.5F;
				settings.setPitch(pitch);
				// The thread reads the pitch only when a phrase starts, so a phrase already
				// playing keeps its old pitch.
				audioThread.setPitch(pitch);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The interrupt ends both of the thread's loops. Joining first means the recorder is
		// released only after the thread has stopped reading from it.
		audioThread.interrupt();
		try {
			audioThread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching the exception cleared.
			Thread.currentThread().interrupt();
		}
		recorder.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		createDialog().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String[] titles = getResources().getStringArray(R.array.menu_items);
		// Each item id equals its position in the array, and onOptionsItemSelected relies on those
		// numbers.
		for (int i = 0; i < titles.length; i++)
			menu.add(Menu.NONE, i, i, titles[i]);
		return true;
	}

	/** Items 0 to 5 are next and previous of part 0 (face), 1 (eyes) and 2 (mouth); 6 saves, 7 loads. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		CharacterDrawable drawable = bearView.drawable;
		// Example: id 3 is odd and 3 / 2 is 1, so it calls previousPart(1) and the eyes step back.
		if (id == 6)
			saveLook(drawable);
		else if (id == 7)
			loadLook(drawable);
		else if (id % 2 == 0)
			drawable.nextPart(id / 2);
		else
			drawable.previousPart(id / 2);
		// Redraws after every item, including a save, which changes nothing on screen.
		bearView.invalidate();
		return true;
	}

	private File lookDir() {
		File dir = new File(getExternalFilesDir(null), TalkingUtils.lookDir);
		dir.mkdirs();
		return dir;
	}

	private void saveLook(CharacterDrawable drawable) {
		File dir = lookDir(), file;
		int number = 1;
		// Counting always restarts at 1, so with prefix p the names run p0001.thm, p0002.thm and
		// so on, and the first free number is taken, even a gap left by a deleted file.
		do {
			file = new File(dir, String.format(Locale.US, "%s%04d.thm", TalkingUtils.lookPrefix, number++));
		} while (file.exists());
		String message = file.getName();
		try (FileWriter out = new FileWriter(file)) {
			// Writes the face, eyes and mouth indexes separated by spaces, the format that
			// loadLook reads back with a Scanner.
			out.write(drawable.faceIndex + " " + drawable.eyesIndex + " " + drawable.mouthIndex);
		} catch (IOException e) {
			// On failure the toast shows the error message instead of the file name.
			message = e.getMessage();
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void loadLook(final CharacterDrawable drawable) {
		final File dir = lookDir();
		final String[] names = dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File folder, String name) {
				return name.matches(TalkingUtils.lookPattern);
			}
		});
		// Zero-padded numbers make name order match save order.
		Arrays.sort(names);
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try (Scanner in = new Scanner(new File(dir, names[which]))) {
					// A file holding fewer than three integers makes nextInt throw, and the catch
					// below handles it as a RuntimeException.
					int face = in.nextInt(), eyes = in.nextInt(), mouth = in.nextInt();
					if (drawable.isValid(face, eyes, mouth)) {
						drawable.faceIndex = face;
						drawable.eyesIndex = eyes;
						drawable.mouthIndex = mouth;
						drawable.setSize(drawable.size); // loads the parts again
						bearView.invalidate();
						return;
					}
				} catch (IOException | RuntimeException e) {
					// no valid look either
				}
				// Reached when the file is unreadable, too short, or names a part that isValid
				// refuses.
				Toast.makeText(TalkingActivity.this, R.string.invalid_look, Toast.LENGTH_SHORT).show();
			}
		}).show();
	}
}
