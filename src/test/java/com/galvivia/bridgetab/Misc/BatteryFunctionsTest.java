/*
 * Checks how BatteryFunctions turns an ACTION_BATTERY_CHANGED broadcast into one of six battery
 * icons. Each case sends the broadcast as sticky, builds a bare activity whose only view is an
 * image with the battery ID, and reads which drawable resource updateBattery set on it.
 */
package com.galvivia.bridgetab.Misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;

import com.galvivia.bridgetab.AppTest;
import com.galvivia.bridgetab.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The battery icon: bands of 20 percent, the top one from 95. */
public class BatteryFunctionsTest extends AppTest {

	private int iconFor(Intent battery) {
		// Sent as sticky, so the last battery state stays available for updateBattery to read
		// afterwards.
		app.sendStickyBroadcast(battery);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView icon = new ImageView(a); // the header's battery view
		icon.setId(R.id.battery);
		a.setContentView(icon);
		new BatteryFunctions(a).updateBattery();
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private Intent level(int level, int scale) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale);
	}

	@Test
	public void levelPercentPicksTheIcon() {
		// At scale 200, 38 is 19% and gives bat0 while 40 is 20% and gives bat1. 188 is 94% and
		// stays at bat4, and 190 is 95% and reaches bat5.
		int[][] cases = {{38, R.drawable.bat0}, {40, R.drawable.bat1}, {80, R.drawable.bat2},
				{120, R.drawable.bat3}, {188, R.drawable.bat4}, {190, R.drawable.bat5}};
		for (int[] c : cases) assertEquals("level " + c[0] + "/200", c[1], iconFor(level(c[0], 200)));
	}

	@Test
	public void unknownLevelShowsHalf() {
		assertEquals(R.drawable.bat2, iconFor(new Intent(Intent.ACTION_BATTERY_CHANGED)));
	}
}
