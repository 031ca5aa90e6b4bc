/*
 * Drives the Settings screen under Robolectric and checks where each control leaves its value. The
 * screen is opened from Main's settings button, the way players reach it. The timeout and suit
 * colours end up in the default SharedPreferences, while the orientation and demo flag end up in
 * db. Player names are downloaded into db from a server on port 9000. Several tests start a second
 * Settings instance to show that the saved value is read back when the screen opens. The names
 * test first uses the server from startServer, then stops it and binds a bare ServerSocket on the
 * same port to feed a cut-short reply.
 */
package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SettingsActivityTest extends AppTest {

	/**
	 * Runs once after all tests in the class, so the server that namesListDownloaded starts is
	 * stopped even if an assertion fails before that test's own stopServer call.
	 */
	@AfterClass
	public static void end() throws InterruptedException {
		stopServer();
	}

	/** Main -> Settings, as the players open it. */
	private SettingsActivity settings() {
		// The tests go through Main rather than starting Settings directly, so the path a player
		// takes is what gets exercised.
		click(start(MainActivity.class), R.id.settings);
		return next(SettingsActivity.class);
	}

	private SharedPreferences prefs() {
		// The timeout and suit colours are read back from here; orientation and demo are read from
		// db instead.
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void timeoutSavedOnBack() {
		SettingsActivity s = settings();
		// The help link of this screen must resolve to the settings page among the app's assets.
		assertEquals("file:///android_asset/Help/html/settings.html", tapHelp(s));
		EditText t = s.findViewById(R.id.edit_timeout);
		// 2000 is what the field shows when no timeout has been saved yet.
		assertEquals("2000", t.getText().toString());
		t.setText("500"); // raised to the least, 1000
		click(s, R.id.button_back);
		assertTrue(s.isFinishing());
		// Nothing is written while typing; only the back tap stores the value, clamped up from 500
		// to 1000.
		assertEquals(1000, prefs().getInt("timeout", 0));
		// Later instances are started directly, since only the value saved by the previous back
		// tap matters here.
		SettingsActivity s2 = start(SettingsActivity.class);
		((EditText) s2.findViewById(R.id.edit_timeout)).setText("3000");
		click(s2, R.id.button_back);
		assertEquals(3000, prefs().getInt("timeout", 0));
		SettingsActivity s3 = start(SettingsActivity.class);
		((EditText) s3.findViewById(R.id.edit_timeout)).setText(""); // emptied: the saved one stays
		click(s3, R.id.button_back);
		// An empty field does not store 0 or the 2000 default; the 3000 from the previous instance
		// survives.
		assertEquals(3000, prefs().getInt("timeout", 0));
		SettingsActivity s4 = start(SettingsActivity.class);
		((EditText) s4.findViewById(R.id.edit_timeout)).setText("700000"); // over the most, 600000
		click(s4, R.id.button_back);
		// 700000 is clamped down to 600000 before it is stored.
		assertEquals(600000, prefs().getInt("timeout", 0));
	}

	@Test
	public void namesListDownloaded() throws Exception {
		serverMode();
		SettingsActivity s = settings();
		// The second name contains a comma. Reading "34,Bob Birch, Jr" back whole shows the app
		// splits each line only at its first comma.
		startServer("players=12:Ann Ash;34:Bob Birch, Jr");
		click(s, R.id.button_names);
		// The download runs off the test thread, so the test polls until the last name has arrived
		// before reading any of them.
		waitFor(() -> db.get_name("34").length() > 0);
		assertEquals("Ann Ash", db.get_name("12"));
		assertEquals("Bob Birch, Jr", db.get_name("34"));
		// The server is stopped so that port 9000 is free for the bare socket below.
		stopServer();
		// The hand-made peer never closes its side while waiting. The app must give up on its own,
		// and a 1000 ms timeout keeps that wait short.
		prefs().edit().putInt("timeout", 1000).commit();
		// The count is taken now, so the final check sees only toasts raised by this second
		// download.
		int toasts = ShadowToast.shownToastCount();
		try (ServerSocket server = new ServerSocket(9000)) { // a list cut short: one name, then nothing
			click(s, R.id.button_names);
			try (Socket c = server.accept()) {
				// The names reply is encoded as UTF-16LE, as the full server reply is. Only one
				// line is sent, and the connection stays open.
				c.getOutputStream().write("56,Cy Cole\n".getBytes(StandardCharsets.UTF_16LE));
				// The dialog closing shows that the app abandoned the read.
				waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			}
		}
		assertEquals(toasts, ShadowToast.shownToastCount()); // no "Names added to database"
	}

	@Test
	public void suitColoursChosen() {
		SettingsActivity s = settings();
		// The colour choice dialog is the latest one shown.
		click(s, R.id.button_suit_colours);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.linlay2).performClick(); // black and red
		assertTrue(((RadioButton) d.findViewById(R.id.suitcolour2)).isChecked());
		assertTrue(!((RadioButton) d.findViewById(R.id.suitcolour1)).isChecked());
		// Tapping the row both checks its radio button and stores option 2 along with the club and
		// diamond colours, with no separate confirm step.
		assertEquals(2, prefs().getInt("colouroption", 0));
		assertEquals(Color.BLACK, prefs().getInt("clubcolour", 0));
		assertEquals(Color.RED, prefs().getInt("diamondcolour", 0));
		SettingsActivity s2 = start(SettingsActivity.class);
		click(s2, R.id.button_suit_colours);
		// A fresh Settings instance reopens the dialog with the stored option already checked.
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.suitcolour2)).isChecked());
	}

	@Test
	public void orientationInverted() {
		SettingsActivity s = settings();
		click(s, R.id.button_invert);
		// Orientation is stored in db as text, not in SharedPreferences.
		assertEquals("inverted", db.get_setting("orientation"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, s.getRequestedOrientation());
		// A newly started Main reads the same setting, so the choice applies beyond Settings.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, start(MainActivity.class).getRequestedOrientation());
		// A second tap toggles back, storing "normal" and plain portrait.
		click(s, R.id.button_invert);
		assertEquals("normal", db.get_setting("orientation"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start(MainActivity.class).getRequestedOrientation());
	}

	@Test
	public void demoOffAndOnRestartsMain() {
		SettingsActivity s = settings();
		Button b = s.findViewById(R.id.button_dummy);
		// The label names the mode a tap switches to. While demo is on it offers the tournament
		// setting, and after the tap it offers dummy mode.
		assertEquals(app.getString(R.string.settings_tournament), b.getText().toString());
		click(s, R.id.button_dummy);
		assertEquals(app.getString(R.string.dummy_mode), b.getText().toString());
		// Demo off is stored as "false"; demo back on is stored as "" below, the same as an unset
		// setting.
		assertEquals("false", db.get_setting("demo"));
		Intent i = shadowOf(app).getNextStartedActivity();
		// Main is relaunched on a cleared task, so no older screen stays behind it.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
		// A Main started from that intent hides its demo button while demo is off.
		assertEquals(View.GONE, start(MainActivity.class, i).findViewById(R.id.demo_button).getVisibility());
		click(s, R.id.button_dummy);
		assertEquals("", db.get_setting("demo"));
		MainActivity m = next(MainActivity.class);
		assertEquals(View.VISIBLE, m.findViewById(R.id.demo_button).getVisibility());

		// A non-empty ip is planted so the check below can show that Main's demo button clears it.
		db.set_setting("5", "ip");
		click(m, R.id.demo_button); // Main's own button leaves demo mode too
		assertEquals("false", db.get_setting("demo"));
		// Leaving demo mode from Main also resets ip to "".
		assertEquals("", db.get_setting("ip"));
		assertEquals(View.GONE, m.findViewById(R.id.demo_button).getVisibility());
	}
}
