/*
 * Robolectric tests of the MosquitoKiller activity: level buttons, the launcher switch, the exit
 * and try-pro dialogs, and the on/off preference. Each test opens a fresh activity through open().
 * It then checks the screen through shadow drawables, the saved level in the "Killer" preferences,
 * and the service intents and toasts recorded by the shadow application. Preferences outlive each
 * opened activity within a test, so a later open() shows what an earlier one saved.
 */
package com.ixritec.mosquito.killer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MosquitoKillerTest {

	/**
	 * Indexed by level minus one, in the same order as levelButtons.
	 */
	private static final int[] ON = { R.drawable.btn_low_on, R.drawable.btn_medium_on,
			R.drawable.btn_high_on, R.drawable.btn_all_on };
	private static final int[] OFF = { R.drawable.btn_low_off, R.drawable.btn_medium_off,
			R.drawable.btn_high_off, R.drawable.btn_all_off };

	private MosquitoKiller open() {
		return Robolectric.buildActivity(MosquitoKiller.class).setup().get();
	}

	private static ImageButton[] levelButtons(MosquitoKiller a) {
		return new ImageButton[] { a.ib_low, a.ib_medium, a.ib_high, a.ib_all };
	}

	/** Level 1 to 4 shows that button on and the others off; any other level shows all off. */
	private static void assertLevelShown(MosquitoKiller activity, int level) {
		ImageButton[] buttons = levelButtons(activity);
		for (int i = 0; i < buttons.length; i++) {
			// For level 2, index 1 expects btn_medium_on and the rest expect their off drawables.
			// For level 7, no index matches, so all four must be off.
			assertEquals(i == level - 1 ? ON[i] : OFF[i],
					shadowOf(buttons[i].getDrawable()).getCreatedFromResId());
		}
	}

	private static int background(MosquitoKiller activity) {
		return shadowOf(activity.findViewById(R.id.rootContainer).getBackground())
				.getCreatedFromResId();
	}

	private static String savedLevel() {
		// The level is stored as a string under "selectedFrequency", and null means nothing was
		// saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Killer", Context.MODE_PRIVATE)
				.getString("selectedFrequency", null);
	}

	private static ShadowApplication host() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	private static void assertServiceIntent(Intent intent) {
		assertEquals(MosquitoKillerService.class.getName(), intent.getComponent().getClassName());
	}

	/** Dialog button clicks are posted, so the main looper runs them. */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs the posted click handlers before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertStoreOpened(MosquitoKiller activity) {
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store intent must be a VIEW of the market details page for the .pro package.
		assertEquals("market://details?id=com.ixritec.mosquito.killer.pro", store.getDataString());
	}

	@Test
	public void opensWithSavedLevelAndServiceState() {
		MosquitoKiller activity = open();
		// With nothing saved, level 1 shows on. The launcher background is off because no running
		// service is reported.
		assertLevelShown(activity, 1);
		assertEquals(R.drawable.launcher_off_background, background(activity));
		assertEquals("Touch the Mobile on Table to Activate/Deactive Mosquito Killer",
				ShadowToast.getTextOfLatestToast());

		// A running service listed by the ActivityManager makes a newly opened activity show the
		// launcher as on. The activity that is already open is not checked again.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(activity, MosquitoKillerService.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		assertEquals(R.drawable.launcher_on_background, background(open()));
	}

	@Test
	public void pickingLevelSavesItAndStartsService() {
		MosquitoKiller activity = open();
		for (int level = 1; level <= 4; level++) {
			levelButtons(activity)[level - 1].performClick();
			assertLevelShown(activity, level);
			// The level is saved as its decimal string, for example "3".
			assertEquals("" + level, savedLevel());
			assertEquals(R.drawable.launcher_on_background, background(activity));
			// Each click queues one start intent, and taking it here keeps the queue matched to
			// the clicks.
			assertServiceIntent(host().getNextStartedService());
		}

		// Reopening shows the saved level; a value outside 1 to 4 shows every button off.
		assertLevelShown(open(), 4);
		// Saving 7 through this activity is read by the next open(), which must show all buttons
		// off.
		activity.setSelectedFrequency(7);
		assertLevelShown(open(), 7);
	}

	@Test
	public void launcherSwitchesServiceOnAndOff() {
		MosquitoKiller activity = open();
		activity.setSelectedFrequency(3);

		activity.findViewById(R.id.imageButton_launcher).performClick();
		assertServiceIntent(host().getNextStartedService());
		assertEquals("Activated", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.launcher_on_background, background(activity));

		activity.findViewById(R.id.imageButton_launcher).performClick();
		// A second launcher click while on must send a stop intent rather than a start.
		assertServiceIntent(host().getNextStoppedService());
		assertEquals("Deactivated", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.launcher_off_background, background(activity));
		// Switching the launcher on and off must leave the saved level unchanged.
		assertEquals("3", savedLevel());
	}

	@Test
	public void exitOffersAdFreeVersionFirst() {
		MosquitoKiller activity = open();
		shadowOf(activity).clickMenuItem(R.id.menu_exit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Try Ad Free version", shadowOf(dialog).getTitle().toString());
		assertEquals("Want to Try Ad Free Version??", shadowOf(dialog).getMessage().toString());
		// Choosing exit only shows the dialog, and the activity keeps running until a button is
		// picked.
		assertFalse(activity.isFinishing());

		// "No" closes; "Yes" opens the store and closes without asking again.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		activity = open();
		shadowOf(activity).clickMenuItem(R.id.menu_exit);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertStoreOpened(activity);
		assertTrue(activity.isFinishing());
		// The latest dialog is still the first one, which shows that no second dialog appeared
		// after "Yes".
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tryProAndOnOffPreference() {
		MosquitoKiller activity = open();
		activity.tryPro();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Try AD Free Version", shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertStoreOpened(activity);
		assertTrue(activity.isFinishing());

		// The on/off preference reads true before anything sets it, and each set is read back at
		// once.
		assertTrue(activity.getOnOff());
		activity.setOnOff(false);
		assertFalse(activity.getOnOff());
		activity.setOnOff(true);
		assertTrue(activity.getOnOff());
	}
}
