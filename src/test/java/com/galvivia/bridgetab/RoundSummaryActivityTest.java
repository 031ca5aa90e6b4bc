/*
 * Checks the round summary grid: correcting a reported result by touching its cell, keeping played
 * boards locked when the server does not allow reopening, and moving on to the next round in demo
 * and server games. Cells are found by tags made of a row and a column. nextRound stores round 1's
 * results, goes forward through the next-round screen and the pair confirmation, and returns round
 * 2's board numbers.
 */
package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;

public class RoundSummaryActivityTest extends AppTest {

	@AfterClass
	public static void end() throws Exception {
		stopServer();
	}

	static String cell(RoundSummaryActivity s, int row, int column) {
		// Tags read "row column". The cell "0 4" is the first board's result against its contract,
		// so 10 tricks show as = and 11 show as +1 in the tests below.
		return ((TextView) s.findViewById(R.id.scroll_layout_id).findViewWithTag(row + " " + column)).getText().toString();
	}

	@Test
	public void correctsAResultFromTheSummary() {
		loginDemo(R.id.playerid, R.id.bidding, R.id.lead);
		storeResult(1, 10, 1); // board 1 played and reported (instead of its board screens)
		RoundSummaryActivity s = start(RoundSummaryActivity.class);
		assertEquals("=", cell(s, 0, 4));
		touch(s.findViewById(R.id.scroll_layout_id).findViewWithTag("0 4"));
		TricksEURActivity t = next(TricksEURActivity.class);
		// Choosing 11 made tricks replaces the stored 10. After Yes, the traveller and then a
		// fresh summary follow, and the result stays reported.
		t.findViewById(R.id.made_buttons).findViewWithTag("11").performClick();
		click(next(ConfirmActivity.class), R.id.button_yes);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		click(next(TravelerActivity.class), R.id.button_forward);
		assertEquals("+1", cell(next(RoundSummaryActivity.class), 0, 4));
		assertEquals("11 1", db.getResult(1, 1, 1).tricks + " " + db.getResult(1, 1, 1).reported);
	}

	@Test
	public void playedBoardsStayLockedWithoutReopen() throws Exception {
		startServer("features=summary"); // no "reopen" (settings3 0x40)
		loginServer();
		storeResult(1, 10, 1); // board 1 played and reported (instead of its board screens)
		RoundSummaryActivity s = start(RoundSummaryActivity.class);
		View list = s.findViewById(R.id.scroll_layout_id);
		// A played board's first column is disabled, and touching its result cell starts no
		// screen.
		assertFalse(list.findViewWithTag("0 1").isEnabled());
		touch(list.findViewWithTag("0 4"));
		assertNull(shadowOf(app).getNextStartedActivity());
		touch(list.findViewWithTag("1 1")); // board 2, not played yet: its contract
		next(DisplayContractActivity.class);
		// Forward returns to board choice because board 2 has no result yet.
		click(s, R.id.button_forward); // the round is not over
		next(ChooseBoard.class);
	}

	/** Round 1's boards played (stored instead of their board screens), then forward up to round 2's boards. */
	private String nextRound(String extras, String seating) {
		storeResult(1, 10, 1);
		storeResult(2, 9, 1);
		summaryForward();
		NextRoundActivity n = next(NextRoundActivity.class);
		Bundle x = n.getIntent().getExtras();
		// The extras are printed in the order N, N_goto, E, E_goto and seating, followed by the
		// round and EW pair now stored. In the demo this gives "1 1 14 2 128, round 2 EW 26".
		assertEquals(extras, x.getInt("N") + " " + x.getInt("N_goto") + " " + x.getInt("E") + " " + x.getInt("E_goto")
				+ " " + x.getInt("seating") + ", round " + db.get_setting("round") + " EW " + db.get_setting("pair_EW"));
		click(n, R.id.button_forward);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		ConfirmPairsActivity c = next(ConfirmPairsActivity.class);
		String text = ((TextView) c.findViewById(R.id.seating)).getText().toString();
		// The seating text must contain the expected names: a demo name, or the two server names
		// joined by a dash.
		assertTrue(text, text.contains(seating));
		click(c, R.id.button_okforward);
		ViewGroup row = (ViewGroup) ((ViewGroup) next(ChooseBoard.class).findViewById(R.id.scroll_layout_id)).getChildAt(0);
		String b = "";
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i).getVisibility() == View.VISIBLE) b += ((BoardButton) row.getChildAt(i)).getboard() + " ";
		return b;
	}

	@Test
	public void nextRoundInDemo() {
		loginDemo(R.id.bidding, R.id.lead); // player IDs stay on: only the "next" extra keeps them from coming again
		assertEquals("3 4 ", nextRound("1 1 14 2 128, round 2 EW 26", "Donald Duck"));
	}

	@Test
	public void nextRoundFromServer() throws Exception {
		// The players option gives IDs 1 and 2 names, and these names then appear in the round 2
		// seating on the confirm screen.
		startServer("features=summary,names", "players=1:Ann Lee;2:Bo Ek");
		loginServer();
		assertEquals("3 4 ", nextRound("1 1 4 2 128, round 2 EW 6", "Ann Lee - Bo Ek"));
	}
}
