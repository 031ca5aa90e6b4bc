/*
 * Robolectric tests that open the TD menu from a screen and drive its buttons, then check the
 * database settings, the intents started and the dialogs shown. Tests needing a server log in
 * through loggedIn or call startServer, which first stops any earlier server process, and end
 * stops the last one after the class. Demo-mode tests open the menu straight from MainActivity and
 * check that the server jobs are refused. The private helpers count dialogs by title, press dialog
 * buttons and gather view texts for the assertions.
 */
package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The TD menu's own jobs, and those it runs against the server (a fresh stand-in game each). */
public class AdminActivityTest extends AppTest {

	/**
	 * Run once after all tests, since each startServer call only stops the server started before
	 * it.
	 */
	@AfterClass
	public static void end() throws InterruptedException {
		stopServer();
	}

	/** The TD menu of table 1 logged in at a fresh stand-in game. */
	private AdminActivity loggedIn(String... serverOptions) throws Exception {
		// A fresh server each call, because the server keeps table 1 taken after a login.
		startServer(serverOptions);
		click(loginServer(), R.id.button_okforward);
		return openTDMenu(next(ChooseBoard.class));
	}

	/** How many dialogs were shown with the given title. */
	private long shown(int title) {
		// Counts every dialog shown so far, dismissed ones too, by the text of its custom title
		// view; non-alert dialogs and those without such a view map to null and drop out.
		String t = app.getString(title);
		return ShadowDialog.getShownDialogs().stream().map(d -> d instanceof AlertDialog ? shadowOf((AlertDialog) d).getCustomTitleView() : null)
				.filter(v -> v instanceof TextView && t.equals(((TextView) v).getText().toString())).count();
	}

	private static void press(int dialogButton) {
		// Clicks the button in the newest dialog, then idles so the work the click posts has run.
		ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
		idle();
	}

	/** The texts of v and the views in it. */
	private static String texts(View v) {
		// A TextView gives its text plus a newline, so contains("Ann Smith\n") matches a whole
		// cell's ending; groups join their children depth first, and other views give "".
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		String s = "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static void yes() {
		// Idling afterwards lets the confirmed job start its next screen before the test peeks at
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	@Test
	public void backWithoutGameCloses() {
		// From MainActivity no game is in progress, so Back just finishes the menu.
		AdminActivity a = openTDMenu(start(MainActivity.class));
		click(a, R.id.button_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void backOrResumeDuringGame() {
		click(loginDemo(R.id.playerid), R.id.button_okforward);
		ChooseBoard b = next(ChooseBoard.class);
		AdminActivity a = openTDMenu(b);
		click(a, R.id.button_back);
		assertTrue(a.isFinishing());
		// Resume must reset this flag to "0" on its way to RoundSummaryActivity.
		db.set_setting(1, "admin_result_changed"); // as AdminChangeResultActivity leaves it
		a = openTDMenu(b);
		click(a, R.id.button_resume);
		next(RoundSummaryActivity.class);
		assertEquals("0", db.get_setting("admin_result_changed"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void newGame() {
		click(loginDemo(R.id.playerid), R.id.button_okforward);
		AdminActivity a = openTDMenu(next(ChooseBoard.class));
		click(a, R.id.button_restart);
		yes();
		// Peeking leaves the intent queued, so next(MainActivity.class) below can still start it.
		Intent i = shadowOf(app).peekNextStartedActivity();
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		MainActivity m = next(MainActivity.class);
		assertEquals("", db.get_setting("game_in_progress"));
		assertEquals(app.getString(R.string.start), ((VerticalTextButton2) m.findViewById(R.id.start)).get_label());
	}

	@Test
	public void serverJobsBlockedInDemo() {
		AdminActivity a = openTDMenu(start(MainActivity.class));
		// Each of these four server jobs must show the admin_dummy message in demo mode.
		for (int id : new int[] {R.id.button_replace, R.id.button_results, R.id.button_resend_results, R.id.report}) {
			click(a, id);
			assertEquals(app.getString(R.string.admin_dummy), dialogText());
			// Dismissing and resetting makes the next dialogText wait for a new dialog rather than
			// read this one.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			ShadowAlertDialog.reset();
		}
		// None of the refused jobs may have started a screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void rulesAppOrItsStorePage() throws Exception {
		AdminActivity a = openTDMenu(start(MainActivity.class));
		click(a, R.id.rule_button);
		// Without the rules app installed, the button opens its store page.
		assertEquals("market://details?id=com.tok.bridgetd", shadowOf(app).getNextStartedActivity().getDataString());
		ComponentName rules = new ComponentName("com.tok.bridgetd", "com.tok.bridgetd.Main");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// Registering a launcher activity for that package makes the same button start the app
		// instead.
		pm.addActivityIfNotPresent(rules);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(rules, f);
		click(a, R.id.rule_button);
		assertEquals(rules, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void help() throws Exception {
		AdminActivity a = openTDMenu(start(MainActivity.class));
		click(a, R.id.help_button);
		WebView w = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("file:///android_asset/Help/html/td_menu.html", shadowOf(w).getLastLoadedUrl());
		// Opening the asset proves the page the dialog loads exists; it throws if missing.
		app.getAssets().open("Help/html/td_menu.html").close();
		ShadowAlertDialog.reset();
		db.set_setting("1", "suppresshelp"); // as the server's settings reply writes it
		// With suppresshelp at "1" the help button opens no dialog.
		click(a, R.id.help_button);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void downloadNamesList() throws Exception {
		// The players option makes the server hand out these two names.
		startServer("players=101:Ann Smith;102:Bob Jones");
		serverMode();
		AdminActivity a = openTDMenu(start(MainActivity.class));
		click(a, R.id.button_names);
		press(R.id.Button1); // Get names from server
		// Names arrive on a worker thread, so wait for the last one, then check that the first was
		// stored too.
		waitFor(() -> db.get_name("102").equals("Bob Jones"));
		assertEquals("Ann Smith", db.get_name("101"));
	}

	@Test
	public void namesOfAnotherRound() throws Exception {
		AdminActivity a = loggedIn("players=101:Ann Smith;102:Bob Jones");
		click(a, R.id.button_names);
		press(R.id.Button2); // Show names
		AdminShowNamesActivity s = next(AdminShowNamesActivity.class);
		click(s, 10002); // round 2: pair 1 (Ann Smith, Bob Jones) against pair 6
		// The round's names come from the server asynchronously.
		waitFor(() -> texts(s.findViewById(R.id.scroll_results)).contains("Ann Smith\n"));
		assertTrue(texts(s.findViewById(R.id.scroll_results)).contains("Bob Jones\n"));
		assertTrue(texts(s.findViewById(R.id.scroll_results)).contains("\n" + app.getString(R.string.round_abbr) + " 2(")); // its label
	}

	@Test
	public void resendAllResults() throws Exception {
		AdminActivity a = loggedIn();
		// Stored unreported (reported 0 by default), as if sending it had failed.
		SavedResult r = new SavedResult(); // board 1 skipped while the server was away
		r.board = 1;
		r.round = 1;
		r.pair_NS = 1;
		r.pair_EW = 4;
		r.suit = app.getString(R.string.contr_skip);
		r.gameid = Integer.parseInt(db.get_setting("gameid"));
		db.setResult(r);
		db.set_setting("127.0.0.2", "manual_ip"); // nothing listens there
		click(a, R.id.button_resend_results);
		// One failure dialog, and the result stays unreported.
		waitFor(() -> shown(R.string.admin_resend_failed) == 1);
		assertEquals(0, db.getResult(1, 1, r.gameid).reported);
		// With the server reachable again, the resend succeeds, marks the result reported and
		// closes the menu.
		db.set_setting("127.0.0.1", "manual_ip");
		click(a, R.id.button_resend_results);
		waitFor(a::isFinishing);
		assertEquals(1, db.getResult(1, 1, r.gameid).reported);
	}

	@Test
	public void reportProblem() throws Exception {
		AdminActivity a = loggedIn();
		click(a, R.id.report);
		waitFor(() -> shown(R.string.admin_problem_logok) == 2); // the log and the bid log
		// The server process's output goes to this file, so both upload requests must appear in
		// it.
		String log = new String(Files.readAllBytes(Paths.get("target/scoring-server.log")));
		assertTrue(log.contains("sendlogfiletobtadmin") && log.contains("sendbidlogfiletobtadmin"));
		// Nothing listens there, so both uploads fail and two failure dialogs show.
		db.set_setting("127.0.0.2", "manual_ip");
		click(a, R.id.report);
		waitFor(() -> shown(R.string.admin_problem_lognotok) == 2);
	}
}
