/*
 * Plays one looping sound chosen by the frequency the activity saved in the "Killer" preferences.
 * Each start request rereads that value and rebuilds the player, so a newer choice replaces the
 * sound already playing. Destroying the service stops and releases the player. It offers no
 * binding.
 */
package com.ixritec.mosquito.killer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

public class MosquitoKillerService extends Service {

	MediaPlayer mp;

	int Low = 1;
	int Medium = 2;
	int High = 3;
	int All = 4;

	int selectedFrequency;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		stopPlaying();
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// Reread on every start so that a choice saved just before startService takes effect.
		selectedFrequency = getSelectedFrequency();

		startPlaying();
	}

	public int getSelectedFrequency() {
		// After Getting Instance of that preference call getString on it.

		SharedPreferences preferences = getSharedPreferences("Killer",
				Context.MODE_PRIVATE);
		return Integer.parseInt(preferences.getString("selectedFrequency", "1"));

	}

	public void startPlaying() {
		// Releases the previous player before making a new one. On the first start mp is still
		// null, and the resulting exception is caught and ignored.
		try {
			mp.stop();
			mp.release();
		} catch (Exception e) {
		}

		// Values 1 to 3 map to their own sounds; anything else, including 4, plays the all sound.
		if (selectedFrequency == Low)
			mp = MediaPlayer.create(this, R.raw.low);

		else if (selectedFrequency == High)
			mp = MediaPlayer.create(this, R.raw.high);

		else if (selectedFrequency == Medium)
			mp = MediaPlayer.create(this, R.raw.medium);

		else
			mp = MediaPlayer.create(this, R.raw.all);

		// Looping keeps the sound going until stopPlaying runs or the next start replaces it.
		mp.setLooping(true);

		try {
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mp.start();
	}

	public void stopPlaying() {
		// Exceptions are swallowed, so destroying the service before any player exists does not
		// crash.
		try {
			mp.stop();
			mp.release();
		} catch (Exception e) {
		}
	}

}
