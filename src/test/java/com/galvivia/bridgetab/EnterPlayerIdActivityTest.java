/*
 * Drives the player ID keypad that opens when North is tapped on the demo login's player screen.
 * Typed digits are looked up in the local name table, and OK stores the ID under player_N and
 * finishes the pad. A request that cannot reach the network leaves the pad open with the typed ID
 * still stored. Both tests pass the player screen, already on top, to northPad.
 */
package com.galvivia.bridgetab;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class EnterPlayerIdActivityTest extends AppTest {

	/**
	 * Taps North on the given player screen and returns the keypad that the tap started, so later
	 * clicks go to that instance.
	 */
	private EnterPlayerIdActivity northPad(PlayerID1Activity p) {
		click(p, R.id.player_north);
		return next(EnterPlayerIdActivity.class);
	}

	@Test
	public void idEnteredAndNamesShown() {
		click(loginDemo(), R.id.button_okforward);
		PlayerID1Activity p = next(PlayerID1Activity.class);
		db.add_name("12", "Anna Berg"); // as the names download in Settings fills the table
		EnterPlayerIdActivity e = northPad(p);
		click(e, R.id.one_button);
		click(e, R.id.two_button);
		// The name appears only because ID 12 was put in the name table before the pad opened.
		assertTrue(((TextView) e.findViewById(R.id.idtext)).getText().toString().endsWith("Anna Berg"));
		// Backspace drops the 2 and then 3 is typed, so 1, 2, back, 3 leaves 13 as the ID that is
		// sent.
		click(e, R.id.backxbutton);
		click(e, R.id.three_button);
		click(e, R.id.button_okforward);
		waitFor(e::isFinishing);
		assertEquals("13", db.get_setting("player_N"));
		assertEquals(" Mimi Mouse", db.get_setting("player_S_name")); // reply 41 names in the order N, E, S, W
		getInstrumentation().callActivityOnResume(p); // the overview comes back
		assertEquals(" Donald Duck", ((VerticalTextButton2) p.findViewById(R.id.player_north)).get_label());
	}

	@Test
	public void failedRequestKeepsId() {
		click(loginDemo(), R.id.button_okforward);
		EnterPlayerIdActivity e = northPad(next(PlayerID1Activity.class));
		db.set_setting("1", "demo"); // server mode without Wi-Fi
		click(e, R.id.seven_button);
		click(e, R.id.button_okforward);
		assertEquals(app.getString(R.string.comm_no_network_text), replyDialogText());
		assertFalse(e.isFinishing());
		assertEquals("7", db.get_setting("player_N"));
	}
}
