/*
 * Runs the TD menu's Replace flow against the test server and checks what the fresh tablet
 * rebuilds: seat settings, stored results and player names, or the player ID screen when the
 * server knows no names. replace performs the whole tap sequence and returns the table keypad.
 * rebuilt waits for the screen that the rebuild starts. A refused or unanswered request leaves no
 * screen started.
 */
package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.Socket;

/** A fresh tablet replaces a broken one: the TD menu's Replace rebuilds table A t from the server. */
public class ReplaceActivityTest extends AppTest {

	@AfterClass
	public static void end() throws InterruptedException {
		stopServer();
	}

	/** Start once (hardware ID), TD menu, Replace, Yes, section A, table t, forward. */
	private Replace2Activity replace(int t) {
		serverMode();
		MainActivity m = start(MainActivity.class);
		// Start is pressed only to obtain a hardware ID. The wait holds until ip is stored,
		// because without it the menu answers Replace with a hint instead of the question.
		click(m, R.id.start);
		waitFor(() -> !db.get_setting("ip").equals(""));
		click(openTDMenu(m), R.id.button_replace);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Yes
		idle();
		ReplaceActivity r = next(ReplaceActivity.class);
		r.findViewById(R.id.layoutbody).findViewWithTag("A").performClick();
		click(r, R.id.button_forward);
		Replace2Activity p = next(Replace2Activity.class);
		// Only two tables are needed: table 1 exists, and table 9 is refused as not existing.
		click(p, t == 1 ? R.id.one_button : R.id.nine_button);
		click(p, R.id.button_forward);
		return p;
	}

	private <T extends Activity> T rebuilt(Class<T> c) {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return next(c);
	}

	@Test
	public void replaceTablet() throws Exception {
		startServer();
		replace(1);
		rebuilt(ConfirmPairsActivity.class);
		assertEquals("A", db.get_setting("section"));
		assertEquals("1", db.get_setting("tableno"));
		assertEquals("1", db.get_setting("round"));
		assertEquals("3", db.get_setting("number_of_rounds"));
		assertEquals("1", db.get_setting("pair_NS"));
		assertEquals("4", db.get_setting("pair_EW"));
		assertEquals("Board", db.get_setting("game_in_progress"));
	}

	@Test
	public void resultsAndNamesRebuilt() throws Exception {
		startServer("features=names", "players=101:Ann Smith;102:Bob Jones");
		try (Socket s = new Socket("127.0.0.1", 9000)) { // the broken tablet's result: board 1, 3NT by N, 10 tricks
			OutputStream o = s.getOutputStream();
			o.write("FF 09 99 07 48 01 23 28 00 01 04 00 00\n".getBytes());
			o.flush();
			// Reading one byte waits for the server's reply, so the result is stored before the
			// socket closes and before the rebuild asks for it.
			s.getInputStream().read();
		}
		replace(1);
		rebuilt(ConfirmPairsActivity.class);
		SavedResult r = db.getResult(1, 1, Integer.parseInt(db.get_setting("gameid")));
		assertEquals(3, r.level);
		assertEquals(10, r.tricks);
		assertEquals(1, r.reported);
		assertEquals("1", db.get_setting("round")); // board 2 is still to play
		assertEquals("Ann Smith", db.get_setting("player_N_name"));
		assertEquals("Bob Jones", db.get_setting("player_S_name"));
	}

	@Test
	public void playerIdsWhenNoNamesKnown() throws Exception {
		startServer("features=ids");
		replace(1);
		// With IDs but no names from the server, the rebuild ends on the player ID screen instead
		// of the pair confirmation.
		rebuilt(PlayerID1Activity.class);
	}

	@Test
	public void refusedOrUnreachable() throws Exception {
		startServer();
		serverMode();
		click(openTDMenu(start(MainActivity.class)), R.id.button_replace);
		assertEquals(app.getString(R.string.admin_iptext), dialogText()); // no hardware ID yet
		Replace2Activity p = replace(9);
		assertEquals(app.getString(R.string.doesntexist_text), replyDialogText());
		click(p, R.id.backxbutton);
		// Backspace clears the 9 and 1 is typed, so on the next attempt only the server address
		// differs.
		click(p, R.id.one_button);
		db.set_setting("127.0.0.2", "manual_ip"); // nothing listens there
		click(p, R.id.button_forward);
		assertEquals(app.getString(R.string.comm_nocomm_text), replyDialogText());
		// An address with no listener ends in the no-communication dialog, and no rebuilt screen
		// is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
