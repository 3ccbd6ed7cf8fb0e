/*
 * Shows a screen of four frequency buttons and an on/off launcher that together control a
 * background service which loops a sound. Tapping a frequency saves the choice (1 to 4) in the
 * "Killer" preferences and then starts the service, which reads that saved value, so the save must
 * come first. The launcher turns the service on or off. The OnOff flag decides the background and
 * is set in onCreate from whether the service is already running. Closing goes through an
 * overridden finish that asks with a dialog before really ending the activity.
 */
package com.ixritec.mosquito.killer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

public class MosquitoKiller extends Activity implements View.OnClickListener,
		DialogInterface.OnClickListener {
	MediaPlayer mp;
	/**
	 * These frequency codes are shared with the service and stored as text in preferences. Any
	 * other value shows every button off here and plays the all sound in the service.
	 */
	int Low = 1;
	int Medium = 2;
	int High = 3;
	int All = 4;

	/**
	 * Holds the current choice; it is read from preferences in onCreate and replaced on each
	 * frequency tap.
	 */
	int selectedFrequency;

	ImageButton ib_all, ib_high, ib_launcher, ib_low, ib_medium, ib_logo;
	/**
	 * True while the service should be playing; it drives the background and decides which way the
	 * launcher toggles.
	 */
	boolean OnOff = false;
	boolean LogoClicked = true;

	AlertDialog.Builder UserAlert;

	boolean exit = false;
	/**
	 * Set by either answer of the closing dialog; once it is true, finish ends the activity
	 * without asking.
	 */
	boolean cancel = false;

	Intent MosquitoKillerServiceIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mosquito_killer);

		// The same explicit intent is used for both starting and stopping, so both always target
		// the same service component.
		MosquitoKillerServiceIntent = new Intent(getApplicationContext(),
				MosquitoKillerService.class);

		ib_low = findViewById(R.id.imageButton_low);
		ib_high = findViewById(R.id.imageButton_high);
		ib_medium = findViewById(R.id.imageButton_medium);
		ib_all = findViewById(R.id.imageButton_all);
		ib_launcher = findViewById(R.id.imageButton_launcher);

		ib_logo = findViewById(R.id.imageButton_logo);

		ib_all.setOnClickListener(this);
		ib_high.setOnClickListener(this);
		ib_launcher.setOnClickListener(this);
		ib_low.setOnClickListener(this);
		ib_medium.setOnClickListener(this);
		ib_logo.setOnClickListener(this);

		// Restores the last choice so the highlighted button matches what the service will play;
		// with nothing saved this is 1, Low.
		selectedFrequency = getSelectedFrequency();

		// The flag follows the real service state rather than a stored value, so reopening the
		// screen while the sound plays shows it as on.
		if (isMyServiceRunning()) {
			OnOff = true;
		} else
			OnOff = false;

		updateActivityBackgroundColor();

		updateButtonImages();

		Toast.makeText(
				getApplicationContext(),
				"Touch the Mobile on Table to Activate/Deactive Mosquito Killer",
				Toast.LENGTH_LONG).show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_mosquito_killer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		if (item.getItemId() == R.id.menu_exit) {
			// Because finish is overridden, choosing exit shows the dialog first instead of
			// closing at once.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// Each frequency branch saves the choice before calling startPlaying, because the service
		// reads the saved value in onStart; reversing the order would play the previous frequency.
		// Starting a service that is already running delivers another onStart, which replaces the
		// sound with the new choice.
		if (v.getId() == ib_all.getId()) {
			selectedFrequency = All;
			updateButtonImages();
			setSelectedFrequency(selectedFrequency);
			OnOff = true;
			updateActivityBackgroundColor();
			startPlaying();

		} else if (v.getId() == ib_low.getId()) {
			selectedFrequency = Low;
			updateButtonImages();
			setSelectedFrequency(selectedFrequency);
			OnOff = true;
			updateActivityBackgroundColor();
			startPlaying();

		} else if (v.getId() == ib_high.getId()) {
			selectedFrequency = High;
			updateButtonImages();
			setSelectedFrequency(selectedFrequency);
			OnOff = true;
			updateActivityBackgroundColor();
			startPlaying();

		} else if (v.getId() == ib_medium.getId()) {
			selectedFrequency = Medium;
			updateButtonImages();
			setSelectedFrequency(selectedFrequency);
			OnOff = true;
			updateActivityBackgroundColor();
			startPlaying();
		}

		// This is a separate if rather than an else-if. The launcher flips OnOff and starts or
		// stops the service without changing the saved frequency.
		if (v.getId() == ib_launcher.getId()) {
			if (OnOff) {
				OnOff = false;
				updateActivityBackgroundColor();
				stopPlaying();
				Toast.makeText(getApplicationContext(), "Deactivated",
						Toast.LENGTH_LONG).show();
			} else {
				OnOff = true;
				updateActivityBackgroundColor();
				startPlaying();
				Toast.makeText(getApplicationContext(), "Activated",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Highlights exactly one of the four frequency buttons for values 1 to 4; the launcher image
	 * is never changed here.
	 */
	public void updateButtonImages() {
		if (selectedFrequency == Low) {
			ib_all.setImageResource(R.drawable.btn_all_off);
			ib_high.setImageResource(R.drawable.btn_high_off);
			ib_low.setImageResource(R.drawable.btn_low_on);
			ib_medium.setImageResource(R.drawable.btn_medium_off);
		} else if (selectedFrequency == Medium) {
			ib_all.setImageResource(R.drawable.btn_all_off);
			ib_high.setImageResource(R.drawable.btn_high_off);
			ib_low.setImageResource(R.drawable.btn_low_off);
			ib_medium.setImageResource(R.drawable.btn_medium_on);
		} else if (selectedFrequency == High) {
			ib_all.setImageResource(R.drawable.btn_all_off);
			ib_high.setImageResource(R.drawable.btn_high_on);
			ib_low.setImageResource(R.drawable.btn_low_off);
			ib_medium.setImageResource(R.drawable.btn_medium_off);
		} else if (selectedFrequency == All) {
			ib_all.setImageResource(R.drawable.btn_all_on);
			ib_high.setImageResource(R.drawable.btn_high_off);
			ib_low.setImageResource(R.drawable.btn_low_off);
			ib_medium.setImageResource(R.drawable.btn_medium_off);
		} else {
			ib_all.setImageResource(R.drawable.btn_all_off);
			ib_high.setImageResource(R.drawable.btn_high_off);
			ib_low.setImageResource(R.drawable.btn_low_off);
			ib_medium.setImageResource(R.drawable.btn_medium_off);
		}

	}

	public int getSelectedFrequency() {
		SharedPreferences preferences = getSharedPreferences("Killer",
				Context.MODE_PRIVATE);
		// The value is stored as a decimal string, and setSelectedFrequency only writes numbers; a
		// non-numeric value would make parseInt throw NumberFormatException. The default "1" means
		// Low.
		return Integer.parseInt(preferences.getString("selectedFrequency", "1"));

	}

	public void setSelectedFrequency(int frequency) {
		SharedPreferences preferences = getSharedPreferences("Killer",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("selectedFrequency", "" + frequency);
		// commit returns only after saving, so the value is in place before startService runs in
		// onClick.
		editor.commit();

	}

	/**
	 * Reads a separate "KillerOnOff" store; any stored number except 0 counts as on, and with
	 * nothing saved the result is true.
	 */
	public boolean getOnOff() {
		// Reading From Phone Memory
		SharedPreferences preferences = getSharedPreferences("KillerOnOff",
				Context.MODE_PRIVATE);
		// Fetching from XML according to Key
		int storedValue = Integer.parseInt(preferences.getString("onOff", "1"));
		Log.d("OnOff", "tmm:" + storedValue);
		boolean state;
		if (storedValue == 0)
			state = false;
		else
			state = true;
		Log.d("OnOff", "Returned");

		return state;

	}

	public void setOnOff(boolean state) {
		SharedPreferences preferences = getSharedPreferences("KillerOnOff",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		int storedValue;

		// Encodes true as 1 and false as 0, the form that getOnOff parses back.
		if (state) {
			storedValue = 1;
			Log.d("OnOff", "In Fazool:" + storedValue);
		} else {
			storedValue = 0;
			Log.d("OnOff", "In Fazool:" + storedValue);
		}
		editor.putString("onOff", "" + storedValue);
		editor.commit();

		Log.d("OnOff", "On Off Saved");

	}

	/**
	 * Dialog clicks are handled by the anonymous listeners in tryPro and finish; this class-level
	 * handler does nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
	}

	/**
	 * Builds the same dialog as finish. Yes opens a market view intent for the pro package and
	 * then calls finish, which closes directly because cancel is now true.
	 */
	public void tryPro() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle("Try AD Free Version");

		// set dialog message
		alertDialogBuilder
				.setMessage("Want to Try AD Free Version??")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.ixritec.mosquito.killer.pro"));
								startActivity(intent);
								cancel = true;
								finish();

							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * Each call delivers a new start to the service, which reloads the saved frequency and
	 * restarts its sound.
	 */
	public void startPlaying() {
		startService(MosquitoKillerServiceIntent);
	}

	/**
	 * Closing takes two calls. The first only shows the dialog. "Yes" and "No" set cancel and call
	 * finish again, which then really closes. Once cancel is set, later calls close without asking.
	 */
	@Override
	public void finish() {

		// The builder runs on every call, even when cancel is already true and the dialog is
		// discarded unshown.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle("Try Ad Free version");

		// set dialog message
		alertDialogBuilder
				.setMessage("Want to Try Ad Free Version??")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// yes clicked. Need to launch pro

								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.ixritec.mosquito.killer.pro"));
								startActivity(intent);
								cancel = true;
								// cancel is set before this nested call, so the call skips the
								// dialog and reaches super.finish.
								finish();

							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// close the dialog and really finish on the next call
						dialog.cancel();
						cancel = true;
						finish();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it

		if (cancel)
			super.finish();
		else
			alertDialog.show();

	}

	public void stopPlaying() {
		// Stopping triggers the service's onDestroy, which stops and releases its player.
		stopService(MosquitoKillerServiceIntent);
	}

	/**
	 * Chooses between the two backgrounds from OnOff alone, so callers must update OnOff before
	 * calling this.
	 */
	public void updateActivityBackgroundColor() {
		if (OnOff)
			findViewById(R.id.rootContainer).setBackgroundResource(
					R.drawable.launcher_on_background);
		else
			findViewById(R.id.rootContainer).setBackgroundResource(
					R.drawable.launcher_off_background);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Scans the running services for this app's service by its fully qualified class name. The
	 * string must match MosquitoKillerService's package and name, or the screen always opens as
	 * off.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.ixritec.mosquito.killer.MosquitoKillerService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
