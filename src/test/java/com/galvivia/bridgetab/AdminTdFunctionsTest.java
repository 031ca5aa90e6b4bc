package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The TD menu's server functions: PIN codes and movement. */
public class AdminTdFunctionsTest extends AppTest {

	@BeforeClass
	public static void server() throws Exception {
		startServer();
	}

	@AfterClass
	public static void end() throws InterruptedException {
		stopServer();
	}

	/** The server and table settings a server login writes (a long way through Main, Section and Table). */
	private void loggedIn() {
		serverMode();
		db.set_setting("300", "ip");
		db.set_setting("A", "section");
		db.set_setting(1, "pair_NS");
		db.set_setting(4, "pair_EW");
		db.set_setting(0, "gameid");
		db.set_setting(0, "settings1");
	}

	private void type(PINActivity p, int... ids) {
		for (int id : ids) click(p, id);
		click(p, R.id.button_okforward);
	}

	@Test
	public void pinCodesShowThePairsPins() {
		loggedIn();
		type(start(PINActivity.class), R.id.zero_button, R.id.seven_button, R.id.three_button, R.id.five_button);
		type(next(PINActivity.class), R.id.one_button, R.id.two_button);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null); // the server took both PINs
		assertEquals(ChooseBoard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("12", db.getPin(4)); // kept for the opponents' confirmation
		click(openTDMenu(start(MainActivity.class)), R.id.button_pin);
		assertEquals("Pair 1: 0735\nPair 4: 0012\n", replyDialogText());
	}

	@Test
	public void pinCodesBlockedInDemo() {
		click(openTDMenu(start(MainActivity.class)), R.id.button_pin);
		assertEquals(app.getString(R.string.admin_dummy), dialogText());
	}

	@Test
	public void movementIsStored() {
		loggedIn();
		click(openTDMenu(start(MainActivity.class)), R.id.button_movement);
		waitFor(() -> db.checkPair(4) == 2); // round 1 of the stand-in's Mitchell: pair 4 plays EW
		assertEquals(1, db.checkPair(1));
	}

	@Test
	public void movementTimeoutWarns() {
		loggedIn();
		db.set_setting("127.0.0.2", "manual_ip"); // nothing listens there
		click(openTDMenu(start(MainActivity.class)), R.id.button_movement);
		assertEquals(app.getString(R.string.comm_nocomm_text), replyDialogText());
	}
}
