/*
 * Tests the TD preset screens: choosing section A and table 2 stores both settings, so the next
 * demo Start passes the section and table screens on its own; forwarding with no section clears
 * both presets.
 */
package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** The TD presets this tablet's section and table: the next Start logs in there by itself. */
public class AdminPresetActivityTest extends AppTest {

	/**
	 * Opens the preset screen through the TD menu from MainActivity in demo mode.
	 */
	private AdminPresetActivity preset() {
		click(openTDMenu(start(MainActivity.class)), R.id.button_preset);
		return next(AdminPresetActivity.class);
	}

	@Test
	public void presetSectionAndTable() {
		AdminPresetActivity p = preset();
		p.findViewById(R.id.layoutbody).findViewWithTag("A").performClick();
		click(p, R.id.button_forward);
		AdminPreset2Activity t = next(AdminPreset2Activity.class);
		click(t, R.id.two_button);
		click(t, R.id.button_forward);
		assertEquals("A", db.get_setting("preset_section"));
		assertEquals("2", db.get_setting("preset_table"));
		assertTrue(t.isFinishing());
		// Robolectric does not deliver results by itself; handing p the table screen's result
		// makes p finish.
		shadowOf(p).receiveResult(new Intent(p, AdminPreset2Activity.class), shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		assertTrue(p.isFinishing());
		MainActivity m = start(MainActivity.class);
		click(m, R.id.start);
		waitFor(() -> !db.get_setting("ip").equals(""));
		click(m, R.id.start);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Neither screen is tapped; the presets alone carry the login on to DummySettingsActivity
		// with table 2.
		next(SectionActivity.class);
		next(TableActivity.class);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		next(DummySettingsActivity.class);
		assertEquals("2", db.get_setting("tableno"));
	}

	@Test
	public void noSectionClearsPreset() {
		db.set_setting("A", "preset_section"); // as an earlier preset left them
		db.set_setting("2", "preset_table");
		AdminPresetActivity p = preset();
		// Forward with no section chosen.
		click(p, R.id.button_forward);
		assertEquals("", db.get_setting("preset_section"));
		assertEquals("", db.get_setting("preset_table"));
		assertTrue(p.isFinishing());
	}
}
