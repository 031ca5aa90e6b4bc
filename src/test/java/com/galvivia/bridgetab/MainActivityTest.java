/*
 * Exercises the start screen in demo and server modes: its labels and icons, fetching a hardware
 * ID from the test server, start errors, choosing a section and table, resuming a game in
 * progress, and the crash handler's restart with a warning. The helpers follow one pattern: an
 * action that starts a screen is followed by a wait for the next started intent, and then next
 * takes that screen. Server tests go through serverMain so Main exists before the server starts.
 * The server is stopped once, after the whole class.
 */
package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class MainActivityTest extends AppTest {

	@AfterClass
	public static void end() throws InterruptedException {
		// Runs once after every test in the class, not after each test, so tests that need a fresh
		// server start one themselves.
		stopServer();
	}

	/** Stops HandleExceptions at its kill, so its System.exit never runs in the test JVM. */
	@Implements(android.os.Process.class)
	public static class NoKill extends ShadowProcess {
		@Implementation
		protected static void killProcess(int pid) {
			throw new IllegalStateException("killed");
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int icon(Activity a, int id) {
		android.graphics.drawable.Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// A view with no drawable reads as 0, so a missing icon fails an equality check instead of
		// throwing a NullPointerException.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** Start pressed (twice on a new tablet: the first press fetches its hardware ID). */
	private void startGame(MainActivity m) {
		// An empty ip setting means no hardware ID is known yet. The wait holds until the first
		// press has stored one, so the second press really starts the game.
		if (db.get_setting("ip").equals("")) {
			click(m, R.id.start);
			waitFor(() -> !db.get_setting("ip").equals(""));
		}
		click(m, R.id.start);
	}

	/** The next screen, once the app started one. */
	private <T extends Activity> T then(Class<T> c) {
		// peekNextStartedActivity only looks at the queue, so the wait leaves the intent for
		// next(c) to take.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return next(c);
	}

	/**
	 * Keys are clicked in the given order before OK, so a backspace removes the digit before it:
	 * two, five, back sends table 2.
	 */
	private static void table(Activity t, int... keys) {
		for (int k : keys) click(t, k);
		click(t, R.id.button_okforward);
	}

	/** Main before the stand-in: on a device Main is laid out (device_fontsize) before a status reply comes. */
	private MainActivity serverMain(String... options) throws Exception {
		serverMode();
		MainActivity m = start(MainActivity.class);
		startServer(options);
		return m;
	}

	@Test
	public void startScreen() throws Exception {
		MainActivity m = start(MainActivity.class);
		assertNull("no crash warning on a fresh install", ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.version, "1.91"), text(m, R.id.start_version));
		assertEquals(app.getString(R.string.hardware_id) + ": ", text(m, R.id.start_id));
		assertEquals(R.drawable.bat4, icon(m, R.id.battery));
		assertEquals(View.VISIBLE, m.findViewById(R.id.demo_button).getVisibility());
		assertEquals("file:///android_asset/Help/html/start.html", tapHelp(m));
		click(m, R.id.start); // demo: the hardware ID
		waitFor(() -> text(m, R.id.start_id).endsWith(": 12345"));
		click(m, R.id.start); // demo: the club
		waitFor(() -> text(m, R.id.start_club).equals("Demo club"));

		db.set_setting("1", "demo"); // tournament mode without Wi-Fi: red status, no Start
		MainActivity n = start(MainActivity.class);
		// Start is hidden after the status check rather than at once, hence the wait. A click on
		// the hidden button still yields the no-network dialog.
		waitFor(() -> n.findViewById(R.id.start).getVisibility() == View.INVISIBLE);
		assertEquals(R.drawable.wifired2, icon(n, R.id.network));
		assertEquals(app.getString(R.string.main_network) + ": " + app.getString(R.string.na), text(n, R.id.main_comp_name));
		click(n, R.id.start);
		assertEquals(app.getString(R.string.main_comm_no_network_text), replyDialogText());
	}

	@Test
	public void serverStatusAndNewHardwareId() throws Exception {
		MainActivity m = serverMain("club=Bridgeklubben Östra");
		waitFor(() -> text(m, R.id.main_comp_name).equals(app.getString(R.string.main_hardcoded) + ": 127.0.0.1"));
		assertEquals(R.drawable.wifiyellow2, icon(m, R.id.network));
		click(m, R.id.start);
		assertEquals(app.getString(R.string.main_newhardware_text), replyDialogText());
		// The first press only fetches the hardware ID. The server assigns 256, which is stored as
		// ip and shown on the start line.
		assertEquals("256", db.get_setting("ip"));
		assertEquals(app.getString(R.string.hardware_id) + ": 256", text(m, R.id.start_id));

		// Clearing manual_ip makes the next Main find the server by its announcement. The icon
		// becomes green, and the hardware ID 256 survives, so a single press opens the table
		// screen.
		db.set_setting("", "manual_ip"); // found by the server's announcement: green, with its name
		MainActivity n = start(MainActivity.class);
		waitFor(() -> icon(n, R.id.network) == R.drawable.wifigreen2);
		assertEquals(app.getString(R.string.main_comp_name) + ": stand-in", text(n, R.id.main_comp_name));
		click(n, R.id.start);
		then(TableActivity.class);
		assertEquals("Bridgeklubben Östra", text(n, R.id.start_club));
		assertEquals("256", db.get_setting("ip"));
	}

	@Test
	public void startErrors() throws Exception {
		MainActivity m = serverMain("started=0");
		startGame(m);
		assertEquals(app.getString(R.string.not_started_text), replyDialogText());

		db.set_setting("127.0.0.2", "manual_ip"); // no server there: one silent retry, then a question
		click(m, R.id.start);
		assertEquals(app.getString(R.string.main_noresponse_text), replyDialogText());
		// The address is put back and the server restarted before Yes is pressed, so the retry
		// reaches it and the table screen opens.
		db.set_setting("127.0.0.1", "manual_ip");
		startServer();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick(); // Yes
		then(TableActivity.class);
	}

	@Test
	public void startGameInSectionAndTable() throws Exception {
		startGame(serverMain("sections=A,B"));
		SectionActivity s = then(SectionActivity.class);
		// In the first row of the scroll layout, child 1 is B's button and child 2 stays
		// invisible, since the server offers only sections A and B.
		ViewGroup row = (ViewGroup) ((ViewGroup) s.findViewById(R.id.scroll_layout_id)).getChildAt(0);
		assertEquals("B", ((TrickButton) row.getChildAt(1)).gettrick());
		assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());
		row.getChildAt(1).performClick();
		TableActivity t = next(TableActivity.class);
		assertEquals("B", text(t, R.id.section2));
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		click(t, R.id.button_okforward); // no table typed: nothing is sent
		// Any reply would raise a new dialog, so finding the same dialog object after OK shows
		// that no request was made.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		table(t, R.id.two_button, R.id.five_button, R.id.backxbutton);
		then(ConfirmPairsActivity.class);
		// The table typed as 2, 5, back is stored as tableno 2, pair_NS reads 2 as well, and
		// single_section is 0 after a choice between two sections.
		assertEquals("B", db.get_setting("section"));
		assertEquals("2", db.get_setting("tableno"));
		assertEquals("2", db.get_setting("pair_NS"));
		assertEquals("0", db.get_setting("single_section"));
	}

	@Test
	public void tableLoginErrors() throws Exception {
		startGame(serverMain());
		TableActivity t = then(TableActivity.class);
		table(t, R.id.nine_button); // 3 tables
		assertEquals(app.getString(R.string.doesntexist_text), replyDialogText());
		table(t, R.id.one_button);
		then(ConfirmPairsActivity.class);
		// Changing ip makes the same table-1 login come from another hardware ID, so the server
		// refuses it with the taken message.
		db.set_setting(257, "ip"); // a second tablet logs in at table 1
		table(start(TableActivity.class), R.id.one_button);
		assertEquals(app.getString(R.string.taken_text), replyDialogText());
	}

	@Test
	public void presetSectionAndTable() throws Exception {
		// as the TD's preset screen (AdminPreset2Activity) stores them
		db.set_setting("B", "preset_section");
		db.set_setting("3", "preset_table");
		MainActivity m = start(MainActivity.class);
		// Main shows the preset section and table joined as B3.
		assertEquals("B3", text(m, R.id.preset_table));
		startGame(m); // demo: sections A, B and C
		then(SectionActivity.class);
		// No keys are tapped here: the presets carry the flow through the section and table
		// screens to the dummy settings screen.
		next(TableActivity.class);
		then(DummySettingsActivity.class);
		assertEquals("B", db.get_setting("section"));
		assertEquals("3", db.get_setting("tableno"));

		startServer(); // one section: no section screen
		serverMode();
		startGame(start(MainActivity.class));
		then(TableActivity.class);
		then(ConfirmPairsActivity.class);
		// With the server's single section, section becomes A instead of the preset B, while the
		// preset table 3 still applies.
		assertEquals("A", db.get_setting("section"));
		assertEquals("3", db.get_setting("tableno"));
	}

	@Test
	public void resumeGame() {
		click(loginDemo(R.id.playerid), R.id.button_okforward);
		ChooseBoard c = next(ChooseBoard.class);
		MainActivity m = start(MainActivity.class);
		// While a game is in progress, the Start button is labelled Resume.
		assertEquals(app.getString(R.string.resume), ((VerticalTextButton2) m.findViewById(R.id.start)).get_label());
		click(m, R.id.start);
		next(ChooseBoard.class);
		View b = ((ViewGroup) ((ViewGroup) c.findViewById(R.id.scroll_layout_id)).getChildAt(0)).getChildAt(0);
		// The first board button is opened by dispatching a touch-up event at point 1,1 inside it.
		b.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		next(BidActivity.class);
		assertEquals("Bidding", db.get_setting("game_in_progress"));
		click(start(MainActivity.class), R.id.start);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(BidActivity.class.getName(), i.getComponent().getClassName());
		// Once game_in_progress is Bidding, Resume goes straight to the bidding screen, with the
		// same board number in the board extra.
		assertEquals(((BoardButton) b).getboard(), i.getIntExtra("board", 0));
	}

	@Test
	@Config(shadows = NoKill.class)
	public void crashRestartsWithWarning() {
		start(MainActivity.class);
		// The default handler in place after Main starts runs the crash handling up to
		// killProcess, which the NoKill shadow turns into the asserted IllegalStateException.
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		assertThrows(IllegalStateException.class, () -> h.uncaughtException(Thread.currentThread(), new RuntimeException("boom")));
		assertEquals("1", db.get_setting("numbercrashes"));
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		// The restart intent carries exactly NEW_TASK and CLEAR_TASK, so Main starts in a fresh
		// task with the old one cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
		// Started with that intent while numbercrashes is 1, Main shows the crash warning as the
		// custom title of a dialog.
		start(MainActivity.class, i);
		TextView w = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView();
		assertEquals(app.getString(R.string.crash_warning), w.getText().toString());
		loginDemo(); // a new game clears the count
		assertEquals("0", db.get_setting("numbercrashes"));
	}
}
