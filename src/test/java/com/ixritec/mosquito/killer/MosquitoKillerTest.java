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
			assertEquals(i == level - 1 ? ON[i] : OFF[i],
					shadowOf(buttons[i].getDrawable()).getCreatedFromResId());
		}
	}

	private static int background(MosquitoKiller activity) {
		return shadowOf(activity.findViewById(R.id.rootContainer).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void opensWithSavedLevelAndServiceState() {
		MosquitoKiller activity = open();
		assertLevelShown(activity, 1);
		assertEquals(R.drawable.launcher_off_background, background(activity));
		assertEquals("Touch the Mobile on Table to Activate/Deactive Mosquito Killer",
				ShadowToast.getTextOfLatestToast());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(activity, MosquitoKillerService.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		assertEquals(R.drawable.launcher_on_background, background(open()));
	}
}
