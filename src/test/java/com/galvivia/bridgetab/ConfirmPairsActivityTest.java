/*
 * Checks where ConfirmPairsActivity's forward button leads after a demo login: to the board grid
 * when the player ID box is tapped, to player ID entry by default, to PIN entry once settings1 bit
 * 0x04 is set, and to the boards again when reached from NextRoundActivity, with names in the
 * seating text.
 */
package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class ConfirmPairsActivityTest extends AppTest {

	/**
	 * The seating text lists NS above EW, a blank line between.
	 */
	private static String seating(ConfirmPairsActivity c) {
		return ((TextView) c.findViewById(R.id.seating)).getText().toString();
	}

	@Test
	public void firstLoginWithoutSetupGoesToBoards() {
		// Tapping the player ID box turns the ID screens off.
		ConfirmPairsActivity c = loginDemo(R.id.playerid);
		assertEquals("NS: Pair 1\n\nEW: Pair 14", seating(c));
		click(c, R.id.button_okforward);
		next(ChooseBoard.class);
		// Back closes the confirmation screen.
		click(c, R.id.button_back);
		assertTrue(c.isFinishing());
	}

	@Test
	public void firstLoginGoesToPlayerIds() {
		click(loginDemo(), R.id.button_okforward);
		next(PlayerID1Activity.class);
	}

	@Test
	public void firstLoginGoesToPins() {
		ConfirmPairsActivity c = loginDemo();
		// No demo screen sets settings1 0x04 (PIN confirmation); a server's login reply does.
		db.set_setting(Integer.parseInt(db.get_setting("settings1")) | 4, "settings1");
		click(c, R.id.button_okforward);
		next(PINActivity.class);
	}

	@Test
	public void nextRoundGoesToBoardsWithNames() {
		loginDemo();
		// NextRoundActivity as RoundSummaryActivity starts it after round 1 (the demo movement's pairs).
		Intent i = new Intent(app, NextRoundActivity.class).putExtra("N", 1).putExtra("S", 1).putExtra("E", 14)
				.putExtra("W", 14).putExtra("seating", 0x80).putExtra("N_name", "").putExtra("S_name", "")
				.putExtra("E_name", "").putExtra("W_name", "");
		click(start(NextRoundActivity.class, i), R.id.button_forward);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		ConfirmPairsActivity c = next(ConfirmPairsActivity.class);
		assertTrue(seating(c), seating(c).contains("Donald Duck"));
		click(c, R.id.button_okforward);
		next(ChooseBoard.class);
	}
}
