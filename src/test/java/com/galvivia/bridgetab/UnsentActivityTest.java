package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Test;

public class UnsentActivityTest extends AppTest {

	@AfterClass
	public static void end() throws Exception {
		stopServer();
	}

	private RoundSummaryActivity summary;

	/** The last round's boards played, the second not reported (stored instead of their board screens and a failed send); the summary's forward. */
	private UnsentActivity atGameEnd() {
		int r = Integer.parseInt(db.get_setting("round"));
		storeResult(2 * r - 1, 10, 1);
		storeResult(2 * r, 9, 0);
		summary = summaryForward();
		return next(UnsentActivity.class);
	}

	private void send(UnsentActivity u) {
		click(u, R.id.button_ok);
		waitFor(u::isFinishing);
		shadowOf(summary).receiveResult(new Intent(summary, UnsentActivity.class), Activity.RESULT_CANCELED, null);
	}

	@Test
	public void sendsUnsentResultsInDemo() {
		loginDemo(R.id.playerid, R.id.bidding, R.id.lead);
		db.set_setting(2, "round"); // the demo game's last round (as NextRoundActivity's way there leaves it)
		db.set_setting(26, "pair_EW");
		send(atGameEnd());
		assertEquals(1, db.getUnsent(1)[0].reported); // nothing left unsent
	}

	@Test
	public void sendsUnsentResultsToServer() throws Exception {
		startServer("rounds=1", "features=summary");
		loginServer();
		send(atGameEnd());
		assertEquals(1, db.getUnsent(0)[0].reported); // a single-section game keeps gameid 0
		// Nothing is left unsent: the summary's forward ends the game at the start screen.
		click(next(RoundSummaryActivity.class), R.id.button_forward);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resultsStayUnsentWhenTheServerIsDown() throws Exception {
		startServer("rounds=1", "features=summary");
		loginServer();
		UnsentActivity u = atGameEnd();
		endRequests(); // the screens' status polls, while the server still announces itself
		stopServer();
		click(u, R.id.button_ok);
		assertEquals(app.getString(R.string.comm_nocomm_text), replyDialogText());
		assertFalse(u.isFinishing());
		assertEquals(0, db.getUnsent(0)[0].reported);
	}
}
