package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The TD's results: a result, ruling or skip entered or amended, and sent to the server at once. */
public class AdminResultsActivityTest extends AppTest {
	private AdminActivity admin;

	@Before
	public void server() throws Exception { // a fresh game: the stand-in keeps table 1 taken by each login
		startServer();
	}

	@AfterClass
	public static void end() throws InterruptedException {
		stopServer();
	}

	/** The results screen from the TD menu of a table logged in at the stand-in (round 1: boards 1 and 2). */
	private AdminResultsActivity results() {
		if (admin == null) {
			click(loginServer(), R.id.button_okforward);
			admin = openTDMenu(next(ChooseBoard.class));
		}
		click(admin, R.id.button_results);
		return next(AdminResultsActivity.class);
	}

	/** Taps the result cell of board j+1 of round 1, then button b of the dialog that opens. */
	private AdminChangeResultActivity change(AdminResultsActivity r, int j, int b) {
		click(r, 2 + j);
		tap(b);
		return next(AdminChangeResultActivity.class);
	}

	private static void tap(int... ids) {
		for (int id : ids) {
			ShadowDialog.getLatestDialog().findViewById(id).performClick();
			idle();
		}
	}

	private SavedResult sent(AdminChangeResultActivity c, int board) {
		waitFor(c::isFinishing);
		assertEquals("1", db.get_setting("admin_result_changed"));
		return db.getResult(board, 1, Integer.parseInt(db.get_setting("gameid")));
	}

	/** Board 1 entered as 3NT by N, 10 tricks. */
	private SavedResult enter() {
		AdminChangeResultActivity c = change(results(), 0, R.id.Button1); // Result
		tap(R.id.Button3, R.id.Button5, R.id.Button1, R.id.Button1, R.id.Button11); // 3, NT, -, N, 10 tricks
		return sent(c, 1);
	}

	@Test
	public void enterResult() {
		SavedResult s = enter();
		assertEquals(3, s.level);
		assertEquals(app.getString(R.string.symbol_nt), s.suit);
		assertEquals(app.getString(R.string.N), s.declarer);
		assertEquals(10, s.tricks);
		assertEquals(1, s.reported);
	}

	@Test
	public void amendHiddenResult() throws Exception {
		startServer("btflags=000100"); // hideresults: a result shows only once tapped
		enter();
		AdminResultsActivity r = results();
		assertEquals(app.getString(R.string.clicktoshow), ((TextView) r.findViewById(2)).getText().toString());
		click(r, 2);
		assertTrue(((TextView) r.findViewById(2)).getText().toString().endsWith(" 3 " + app.getString(R.string.symbol_nt) + " " + db.getTricksText(10, 3)));
		AdminChangeResultActivity c = change(r, 0, R.id.Button1); // Amend
		click(c, R.id.Button6);
		tap(R.id.Button10); // 9 tricks
		click(c, R.id.button_okforward);
		SavedResult s = sent(c, 1);
		assertEquals(3, s.level);
		assertEquals(9, s.tricks);
		assertEquals(1, s.reported);
	}

	@Test
	public void rulingAndSkip() {
		AdminResultsActivity r = results();
		AdminChangeResultActivity c = change(r, 0, R.id.Button2); // Ruling
		tap(R.id.Button5); // 50%/50%
		assertEquals(app.getString(R.string.ruling_5050), sent(c, 1).ruling);
		SavedResult k = sent(change(r, 1, R.id.Button3), 2); // Skip
		assertEquals(app.getString(R.string.contr_skip), k.suit);
		assertEquals(1, k.reported);
	}

	@Test
	public void noServerKeepsResultUnsent() {
		AdminResultsActivity r = results();
		db.set_setting("127.0.0.2", "manual_ip"); // nothing listens there
		SavedResult s = sent(change(r, 1, R.id.Button3), 2);
		assertEquals(app.getString(R.string.contr_skip), s.suit);
		assertEquals(0, s.reported);
	}
}
