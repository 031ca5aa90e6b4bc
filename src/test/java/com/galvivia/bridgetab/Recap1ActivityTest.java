package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class Recap1ActivityTest extends AppTest {

	@AfterClass
	public static void end() throws Exception {
		stopServer();
	}

	/** Recap2Activity opened by Recap1's direction button: its title, rank line, number of boards and first row. */
	private String recap(Recap1Activity r, int button) {
		click(r, button);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Recap2Activity p = next(Recap2Activity.class);
		ViewGroup list = p.findViewById(R.id.scroll_layout_id), row = (ViewGroup) list.getChildAt(1);
		String s = ((TextView) p.findViewById(R.id.pairno)).getText() + ", " + ((TextView) p.findViewById(R.id.ranking)).getText()
				+ ", " + (list.getChildCount() - 1);
		for (int i = 0; i < row.getChildCount(); i++) if (row.getChildAt(i) instanceof TextView) s += "|" + ((TextView) row.getChildAt(i)).getText();
		return s;
	}

	@Test
	public void recapByDirectionInDemo() {
		loginDemo(R.id.playerid, R.id.bidding, R.id.lead);
		db.set_setting(2, "round"); // the demo game's last round, its boards played and reported (stored instead)
		db.set_setting(26, "pair_EW");
		storeResult(3, 10, 1);
		storeResult(4, 9, 1);
		summaryForward(); // the demo game's ranking (settings2 0x80) comes first and gives the rank lines
		Recap1Activity r = next(Recap1Activity.class);
		assertEquals("Pair: NS #1, Rank: 13 (50%), 26|1|Skip|||", recap(r, R.id.button_ns));
		assertEquals("Pair: EW #26, Rank: 1 (63%), 26|1|S 3NT|+1|430| 0", recap(r, R.id.button_ew));
		click(r, R.id.button_forward);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Yes
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", db.get_setting("game_in_progress"));
	}

	@Test
	public void recapByDirectionFromServer() throws Exception {
		startServer("rounds=1", "features=summary,recap");
		loginServer();
		// The round's results reach the stand-in through the game end's unsent screen (stored unsent instead of a failed send).
		storeResult(1, 10, 0);
		storeResult(2, 9, 0);
		RoundSummaryActivity s = summaryForward();
		UnsentActivity u = next(UnsentActivity.class);
		click(u, R.id.button_ok);
		waitFor(u::isFinishing);
		shadowOf(s).receiveResult(new Intent(s, UnsentActivity.class), Activity.RESULT_CANCELED, null);
		click(next(RoundSummaryActivity.class), R.id.button_forward);
		Recap1Activity r = next(Recap1Activity.class);
		assertEquals("Pair: NS #1, , 2|1|N 4♠|10|420|50", recap(r, R.id.button_ns));
		assertEquals("Pair: EW #4, , 2|1|N 4♠|10|420|50", recap(r, R.id.button_ew));
		click(r, R.id.ranking);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("[0, 0, 1, 50, 0, 4, 50]", Arrays.toString(next(RankingActivity.class).getIntent().getIntArrayExtra("rank")));
		// Without the server the recap only says so.
		endRequests(); // the screens' status polls, while the server still announces itself
		stopServer();
		click(r, R.id.button_ns);
		waitFor(() -> app.getString(R.string.recap_comm_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
