/*
 * Tests the TD PIN pad and the TD menu behind it under Robolectric. A wrong PIN must warn, clear
 * the entry and start nothing. From the menu, setting the app as home must disable
 * FakeHomeActivity and leave Main answering the HOME intent. The records screen must show no
 * bidding button for a passed-out board.
 */
package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TDPINActivityTest extends AppTest {

	/** Main resets tdpin to 0, so the TD types 0 (demo and before login); the menu replaces the pad. */
	@Test
	public void rightPinOpensTdMenu() {
		openTDMenu(start(MainActivity.class));
	}

	/** Settings' TD button; a wrong entry (0 against a login's TD PIN) warns and clears it. */
	@Test
	public void wrongPinWarns() {
		click(start(MainActivity.class), R.id.settings);
		SettingsActivity s = next(SettingsActivity.class);
		// The PIN is stored after Settings opens but before the TD button is tapped, so the pad
		// checks against it.
		db.set_setting("1234", "tdpin"); // as a server login writes it
		click(s, R.id.button_td);
		TDPINActivity p = next(TDPINActivity.class);
		click(p, R.id.zero_button);
		click(p, R.id.button_okforward);
		assertEquals(app.getString(R.string.wrongpin), dialogText());
		assertEquals("", ((TextView) p.findViewById(R.id.playerid_tv)).getText().toString());
		// No activity is started, so the menu stays closed.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void homeChooser() {
		AdminActivity admin = openTDMenu(start(MainActivity.class));
		click(admin, R.id.button_setashome);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Yes
		// Queued work is run so that the home intent is actually started before it is read.
		idle();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		PackageManager pm = app.getPackageManager();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				pm.getComponentEnabledSetting(new ComponentName(app, FakeHomeActivity.class)));
		boolean mainIsHome = false;
		for (ResolveInfo r : pm.queryIntentActivities(home, 0))
			mainIsHome |= r.activityInfo.name.equals(MainActivity.class.getName());
		assertTrue(mainIsHome);
	}

	@Test
	public void bidRecordsFromTdMenu() {
		db.set_setting("1", "gameid");
		// Only board, round, suit and game are set; the other fields keep their defaults.
		SavedResult r = new SavedResult(); // a board passed out, no bidding entered
		r.board = 1;
		r.round = 1;
		r.suit = app.getString(R.string.contr_pass);
		r.gameid = 1;
		db.setResult(r);
		click(openTDMenu(start(MainActivity.class)), R.id.button_records);
		ViewGroup list = next(AdminRecordsActivity.class).findViewById(R.id.scroll_results);
		// The first view in the board's row is not a Button, so no bidding is offered.
		assertFalse(((ViewGroup) list.getChildAt(0)).getChildAt(0) instanceof Button); // no bidding to show
	}
}
