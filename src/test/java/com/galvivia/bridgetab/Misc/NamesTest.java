/*
 * Fills the database with the state a login and a names reply leave behind, then opens the names
 * dialog on a bare activity and checks its text and custom title.
 */
package com.galvivia.bridgetab.Misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.galvivia.bridgetab.AppTest;
import com.galvivia.bridgetab.RoundMovement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The table's names dialog: pair number, looked-up name, player id or the text as entered. */
public class NamesTest extends AppTest {

	@Test
	public void eachSeatShowsPairNameIdOrText() {
		// the state a login and the names reply leave behind
		db.set_setting("1", "round");
		db.set_setting("1", "gameid");
		db.set_setting("B", "section");
		db.set_setting("3", "tableno");
		RoundMovement m = new RoundMovement();
		m.round = 1;
		m.NS_pair = 5;
		m.EW_pair = 12;
		// In round 1, the movement puts pair 5 at NS and pair 12 at EW for this table.
		db.addRoundMovement(m, 1);
		db.add_name("1234", "Ann Smith");
		db.set_setting("1234", "player_S_name");
		db.set_setting("777", "player_E_name");
		db.set_setting("Bob", "player_W_name");
		new Names(Robolectric.buildActivity(Activity.class).setup().get()).DisplayNames();
		// North has no name setting and shows its pair. South's 1234 is found in the name table as
		// Ann Smith, East's unknown 777 shows as a player ID, and West's Bob is shown as entered.
		assertEquals("N: Pair 5\nS: Ann Smith\nE: Player ID 777\nW: Bob", dialogText());
		TextView title = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView();
		// The title joins round 1 with section B and table 3, written as B3.
		assertEquals("Rd 1; Table no. B3", title.getText().toString());
	}
}
