package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.AfterClass;
import org.junit.Test;

public class ChooseBoardTest extends AppTest {

	@AfterClass
	public static void end() throws InterruptedException {
		stopServer();
	}

	/** Demo login with no PINs or player IDs, then the board screen. */
	private ChooseBoard boards() {
		click(loginDemo(R.id.playerid), R.id.button_okforward);
		return next(ChooseBoard.class);
	}

	@Test
	public void callTdInDemoIsOff() {
		click(boards(), R.id.button_td); // the demo's settings reply leaves the call off
		assertEquals(app.getString(R.string.calltd_notenabled), dialogText());
	}

	@Test
	public void callTdGivesQueuePlace() throws Exception {
		serverMode();
		MainActivity m = start(MainActivity.class);
		startServer(); // its settings reply enables the call
		click(m, R.id.start);
		waitFor(() -> !db.get_setting("ip").equals(""));
		click(m, R.id.start);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		TableActivity t = next(TableActivity.class);
		click(t, R.id.two_button);
		click(t, R.id.button_okforward);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		click(next(ConfirmPairsActivity.class), R.id.button_okforward);
		ChooseBoard c = next(ChooseBoard.class);
		click(c, R.id.button_td);
		assertEquals(app.getString(R.string.calltd_queue1) + 1, replyDialogText());
		db.set_setting(3, "tableno"); // as the tablet at table 3 calls next
		click(c, R.id.button_td);
		assertEquals(app.getString(R.string.calltd_queue1) + 2, replyDialogText());
		db.set_setting("127.0.0.2", "manual_ip"); // no server there
		click(c, R.id.button_td);
		assertEquals(app.getString(R.string.calltd_fail), replyDialogText());
		wifiOff();
		click(c, R.id.button_td);
		assertEquals(app.getString(R.string.calltd_fail), replyDialogText());
	}

	@Test
	public void allPlayedOpensSummaryOnce() {
		boards();
		storeResult(1, 10, 1);
		storeResult(2, 9, 1); // round 1's two boards, in a row of four
		start(ChooseBoard.class);
		next(RoundSummaryActivity.class);
		assertNull(shadowOf(app).getNextStartedActivity()); // not again for each empty slot
	}

	@Test
	public void namesAtTheTable() {
		click(boards(), R.id.table_button);
		assertEquals("N: Pair 1\nS: Pair 1\nE: Pair 14\nW: Pair 14", dialogText());
	}

	@Test
	public void helpShowsPageUnlessSuppressed() {
		ChooseBoard c = boards();
		assertEquals("file:///android_asset/Help/html/select_board.html", tapHelp(c));
		db.set_setting("1", "suppresshelp"); // as a server's settings reply sets it
		assertNull(tapHelp(c));
	}
}
