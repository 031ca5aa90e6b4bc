/*
 * Opens the ranking screen from the round summary and from the recap, checks its rows and the
 * stored ranks, and follows where its forward button leads. Each test logs in to the demo game and
 * sets bit 0x80 of settings2 so that a ranking follows the round. open waits for the next started
 * intent before taking the ranking screen.
 */
package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

public class RankingActivityTest extends AppTest {

	private RankingActivity open(Activity a, int button) {
		click(a, button);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return next(RankingActivity.class);
	}

	private static String row(RankingActivity r, int i) {
		ViewGroup row = (ViewGroup) ((ViewGroup) r.findViewById(R.id.scroll_layout_id)).getChildAt(i);
		String s = "";
		// Each cell's text is prefixed with a bar, so a row with rank 1, pair 26 and 63 percent
		// reads |1|26|63.
		for (int c = 0; c < row.getChildCount(); c++) s += "|" + ((TextView) row.getChildAt(c)).getText();
		return s;
	}

	@Test
	public void rankingAfterRoundGoesOn() {
		loginDemo();
		// Round 1 over with ranking after each round (settings2 0x80), instead of playing its boards.
		db.set_setting(1, "round_end");
		db.set_setting(Integer.parseInt(db.get_setting("settings2")) | 0x80, "settings2");
		RankingActivity r = open(start(RoundSummaryActivity.class), R.id.button_forward);
		assertEquals(27, ((ViewGroup) r.findViewById(R.id.scroll_layout_id)).getChildCount());
		assertEquals("|1|26|63", row(r, 1));
		assertEquals("|7|14 EW|53", row(r, 7));
		// Rows 7 and 8 both show rank 7 with 53, so pairs with equal scores share a rank.
		assertEquals("|7|10|53", row(r, 8));
		assertEquals("|13|1 NS|50", row(r, 13));
		// The saved NS and EW ranks and percentages match rows 13 and 7, the rows whose pair
		// number carries a direction tag.
		assertEquals("13 50 7 53", db.get_setting("ranking_ns") + " " + db.get_setting("percentage_ns") + " "
				+ db.get_setting("ranking_ew") + " " + db.get_setting("percentage_ew"));
		click(r, R.id.button_forward);
		assertTrue(r.isFinishing());
		// Forward finishes the ranking and starts the summary again with 1 in the sleep extra, and
		// the next round screen follows after it.
		assertEquals(1, shadowOf(app).peekNextStartedActivity().getIntExtra("sleep", 0));
		next(RoundSummaryActivity.class);
		next(NextRoundActivity.class);
	}

	@Test
	public void rankingAtGameEndAfterUnsentGoesOnToRecap() {
		loginDemo(); // recap on
		db.set_setting(2, "round"); // the demo game's last round, with ranking after each round
		db.set_setting(26, "pair_EW");
		db.set_setting(Integer.parseInt(db.get_setting("settings2")) | 0x80, "settings2");
		storeResult(3, 10, 1);
		storeResult(4, 9, 0); // its send failed
		RoundSummaryActivity s = summaryForward(); // through the round's ranking
		UnsentActivity u = next(UnsentActivity.class);
		click(u, R.id.button_ok);
		waitFor(u::isFinishing);
		// Robolectric does not return activity results by itself, so the unsent screen's cancel
		// result is handed to the summary directly.
		shadowOf(s).receiveResult(new Intent(s, UnsentActivity.class), Activity.RESULT_CANCELED, null);
		click(next(RoundSummaryActivity.class), R.id.button_forward); // a fresh summary: the ranking again
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		click(next(RankingActivity.class), R.id.button_forward);
		next(RoundSummaryActivity.class);
		Recap1Activity recap = next(Recap1Activity.class);
		RankingActivity r = open(recap, R.id.ranking);
		assertEquals(0, shadowOf(recap).getNextStartedActivityForResult().requestCode); // asked for a result, so
		shadowOf(r).setCallingActivity(recap.getComponentName()); // Android names the recap as the caller
		click(r, R.id.button_forward); // back to the recap
		assertTrue(r.isFinishing());
		// With a calling activity set, forward only finishes and starts nothing, which leaves the
		// recap underneath.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
