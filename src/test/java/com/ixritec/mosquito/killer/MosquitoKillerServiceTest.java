/*
 * Robolectric tests that the service plays the sound for the chosen level on loop and releases
 * each player it drops. Before each test, declareSounds registers every raw sound with the shadow
 * MediaPlayer so that it can play. Each test drives the MosquitoKiller activity, and
 * runStartedService then runs the intent the activity queued through create and startCommand. The
 * test reads the service's mp field to check the source, looping and playing state.
 */
package com.ixritec.mosquito.killer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MosquitoKillerServiceTest {

	@Before
	public void declareSounds() {
		// Robolectric's MediaPlayer decodes nothing; it only plays sources declared to it.
		for (int sound : new int[] { R.raw.low, R.raw.medium, R.raw.high, R.raw.all }) {
			// The source is registered under its android.resource URI built from the resource id,
			// with a 500 ms duration and no preparation delay, so playback can start at once.
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://com.ixritec.mosquito.killer/" + sound),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
	}

	private static void assertPlaying(MediaPlayer mp, int sound) {
		assertEquals(sound, shadowOf(mp).getSourceResId());
		assertTrue(mp.isLooping());
		assertTrue(mp.isPlaying());
	}

	/** Runs the service as Android would for the intent that the screen started. */
	private static ServiceController<MosquitoKillerService> runStartedService() {
		// Each call takes one queued start intent off the application, so every start the activity
		// makes needs exactly one call here, or later calls get stale intents.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Flags 0 and start id 1 stand for the first delivery of the intent to a newly created
		// service.
		return Robolectric.buildService(MosquitoKillerService.class, started).create()
				.startCommand(0, 1);
	}

	@Test
	public void playsSavedLevelOnLoopUntilStopped() {
		MosquitoKiller activity = Robolectric.buildActivity(MosquitoKiller.class).setup().get();
		// Paired by index with levels: 4 and also the out-of-range 9 both expect the all sound.
		int[] sounds = { R.raw.low, R.raw.medium, R.raw.high, R.raw.all, R.raw.all };
		int[] levels = { 1, 2, 3, 4, 9 };
		for (int i = 0; i < levels.length; i++) {
			activity.setSelectedFrequency(levels[i]);
			activity.startPlaying();
			ServiceController<MosquitoKillerService> controller = runStartedService();
			assertPlaying(controller.get().mp, sounds[i]);
			// Destroying the service after each round makes the next round build a fresh service
			// from its own intent.
			controller.destroy();
		}

		// Picking another level while playing is a second start of the same service.
		activity.findViewById(R.id.imageButton_high).performClick();
		ServiceController<MosquitoKillerService> controller = runStartedService();
		MediaPlayer first = controller.get().mp;
		assertPlaying(first, R.raw.high);

		activity.findViewById(R.id.imageButton_medium).performClick();
		// Start id 2 on the same controller delivers the second intent to the live service, which
		// must release the first player (state END) before playing the new one.
		controller.startCommand(0, 2);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertPlaying(controller.get().mp, R.raw.medium);

		MediaPlayer second = controller.get().mp;
		controller.destroy();
		// Destroying the service must also release the player that is playing at that moment.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}
}
