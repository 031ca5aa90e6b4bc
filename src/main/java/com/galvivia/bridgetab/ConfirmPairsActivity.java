/*
 * Builds the seating screen once in onCreate from the settings store held in db, which the OK
 * listener reads again when tapped. onCreate sets the orientation and the width-based scale factor
 * before building any label, because every label is wrapped by scaled with that factor. OK starts
 * the next screen without finishing this one, so Back from there returns here.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.HelpTouchListener;
import com.galvivia.bridgetab.Misc.Names;
import static com.galvivia.bridgetab.Misc.ScaledText.scaled;

/**
 * Shows the table's seating for the round for the players to confirm. OK goes to ChooseBoard when
 * the extra "next" is "ChooseBoard"; after the first login it goes to the PIN set-up (settings1
 * 0x04), else the player IDs (0x08), else ChooseBoard. The extra "type" is not read.
 */
public class ConfirmPairsActivity extends Activity {

	/**
	 * Relative text size for every label, set to 2 or 2.5 in onCreate before any label is built.
	 */
	float scalefactor = 1;
	/**
	 * Shared store instance, set in onCreate; the OK listener relies on it, and it can only fire
	 * after onCreate.
	 */
	Sqlhelper db;

	View.OnClickListener backlyssnare = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener oklyssnare = new View.OnClickListener() {
		public void onClick(View v) {
			// ChooseBoard is the default, used when "next" is given or when neither settings1 bit
			// is set.
			Class<?> next = ChooseBoard.class;
			// settings1 must hold a number, or parseInt throws. Example: 12 (0x0C) has both bits,
			// and 4 is tested first, so PINActivity opens; 8 gives PlayerID1Activity; 0 gives
			// ChooseBoard.
			int s1 = Integer.parseInt(db.get_setting("settings1"));
			// Any non-null "next" value skips the bit tests, not only "ChooseBoard".
			if (getIntent().getStringExtra("next") == null) {
				if ((s1 & 4) == 4) next = PINActivity.class;
				else if ((s1 & 8) == 8) next = PlayerID1Activity.class;
			}
			// This screen stays on the stack under the next one.
			startActivity(new Intent(ConfirmPairsActivity.this, next));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm_pairs);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		db = Sqlhelper.getInstance(getApplicationContext());
		String orientation = db.get_setting("orientation");
		// An empty setting counts as "normal", so an unset orientation gives portrait.
		if (orientation.equals("normal") || orientation.equals(""))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		float density = getResources().getDisplayMetrics().density;
		// Width in dp decides the scale: 800 px at density 2 is 400 dp, which is not under 400, so
		// the scale is 2.5.
		if (getResources().getDisplayMetrics().widthPixels / density < 400)
			scalefactor = 2.0f;
		else
			scalefactor = 2.5f;

		Button backbutton = (Button) findViewById(R.id.button_back);
		backbutton.setOnClickListener(backlyssnare);
		backbutton.setText(scaled(getResources().getString(R.string.back), scalefactor));
		Button okbutton = (Button) findViewById(R.id.button_okforward);
		okbutton.setOnClickListener(oklyssnare);
		okbutton.setText(scaled(getResources().getString(R.string.okforward), scalefactor));

		((TextView) findViewById(R.id.tabletext)).setText(scaled(getResources().getString(R.string.tabletext), 0.7f * scalefactor));
		// Section and table number are joined by a space, at twice the scale, and the whole text
		// is then coloured green.
		Spannable s = scaled(db.get_setting("section") + " " + db.get_setting("tableno"), 2 * scalefactor);
		s.setSpan(new ForegroundColorSpan(0xFF008800), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.sectionandtable)).setText(s);
		((TextView) findViewById(R.id.idtext)).setText(scaled(getResources().getString(R.string.round) + " " + db.get_setting("round"), scalefactor));

		// Individual game (settings2 0x10): the four players. Pair game: the NS and EW pairs, with
		// the players' names once any is known.
		int ns = Integer.parseInt(db.get_setting("pair_NS")), ew = Integer.parseInt(db.get_setting("pair_EW"));
		Names names = new Names(this);
		String text;
		// In an individual game N takes the number from pair_NS and E from pair_EW, while S and W
		// read pair_S and pair_W; each must parse as an int.
		if ((Integer.parseInt(db.get_setting("settings2")) & 0x10) == 0x10) {
			text = getResources().getString(R.string.N) + ": " + names.seatName("N", ns) + "\n" + getResources().getString(R.string.E) + ": " + names.seatName("E", ew) + "\n"
					+ getResources().getString(R.string.S) + ": " + names.seatName("S", Integer.parseInt(db.get_setting("pair_S"))) + "\n" + getResources().getString(R.string.W) + ": " + names.seatName("W", Integer.parseInt(db.get_setting("pair_W")));
		} else {
			text = getResources().getString(R.string.NS) + ": " + getResources().getString(R.string.pair_no) + " " + ns;
			// The joined names are empty only when both are empty, so one known name is enough to
			// show the line.
			if (!(db.get_setting("player_N_name") + db.get_setting("player_S_name")).equals(""))
				text = text + "\n" + names.seatName("N", ns) + " - " + names.seatName("S", ns);
			text = text + "\n\n" + getResources().getString(R.string.EW) + ": " + getResources().getString(R.string.pair_no) + " " + ew;
			if (!(db.get_setting("player_E_name") + db.get_setting("player_W_name")).equals(""))
				text = text + "\n" + names.seatName("E", ew) + " - " + names.seatName("W", ew);
		}
		((TextView) findViewById(R.id.seating)).setText(scaled(text, scalefactor));

		VerticalTextButton2 helpbutton = (VerticalTextButton2) findViewById(R.id.help_button);
		helpbutton.set_label(getResources().getString(R.string.help));
		helpbutton.setTextColor(getResources().getColor(R.color.green3));
		helpbutton.setYLimit(0.8f);
		helpbutton.setSquareY();
		// A touch listener, not a click listener: a short tap shows help, and a one-second hold
		// opens the TD PIN pad.
		helpbutton.setOnTouchListener(new HelpTouchListener(this, "confirm_pairs"));
	}

	@Override
	public void onResume() {
		// Called on each return to this screen, so coming back shows no transition animation.
		overridePendingTransition(0, 0);
		super.onResume();
	}
}
