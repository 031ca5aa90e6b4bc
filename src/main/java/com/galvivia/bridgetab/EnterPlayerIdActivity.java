/*
 * Keeps the typed ID in current_id; the digit and delete listeners edit it, and each redraws
 * through updateActivity. OK writes the ID to the store before sending. The reply comes back later
 * to commlistener, which onCreate registers on comm before any button can be tapped. The screen
 * reuses the PIN pad layout and puts the seat and the looked-up name in its text field.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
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
import static com.galvivia.bridgetab.Misc.ScaledText.scaled;

/**
 * ID pad for one seat (extra "player": 1 N, 2 E, 3 S, 4 W; "playerid": the current ID), up to 12
 * characters, with the name table's name for the entry. OK stores the ID in player_X, sends all four
 * IDs (0x28) and on reply 41 stores the four names (N, E, S, W) and closes. A failed request keeps
 * the ID and shows the failure.
 */
public class EnterPlayerIdActivity extends Activity {

	/**
	 * Index i is seat i + 1 of the "player" extra and also block i of reply 41.
	 */
	static final String[] SEATS = { "N", "E", "S", "W" };
	float scalefactor = 1;
	/**
	 * Never null after onCreate. The pad keeps it at 12 characters or fewer, but an initial
	 * "playerid" extra is taken as it is.
	 */
	String current_id;
	String seat;
	/**
	 * String resource id of the seat's name, shown in updateActivity.
	 */
	int seatname;
	Sqlhelper db;
	CommunicationFunctions comm;

	View.OnClickListener backlyssnare = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener oklyssnare = new View.OnClickListener() {
		public void onClick(View v) {
			// Written before the request, so the ID stays stored even when the request fails.
			db.set_setting(current_id, "player_" + seat);
			// The ID stands for the name until a name is known: PlayerID1Activity then shows "#" + ID.
			db.set_setting(current_id, "player_" + seat + "_name");
			// The screen stays open; only commlistener finishes it, on reply 41.
			comm.sendReceive(comm.createSubmitIds());
		}
	};

	CommunicationFunctions.OnComFinishedListener commlistener = new CommunicationFunctions.OnComFinishedListener() {
		public void onComFinished() {
			String m = comm.return_message[0];
			// Exact "timeout" or "noresponse", or a "nonetwork"/"wrongnetwork" prefix, is a
			// failure. Any other reply that is not number 41 leaves the screen open with nothing
			// shown.
			if (m.equals("timeout") || m.equals("noresponse") || m.startsWith("nonetwork") || m.startsWith("wrongnetwork")) {
				DialogMessages.createCommErrorDialog(EnterPlayerIdActivity.this, m).show();
			} else if (comm.getMessageNo(0) == 41) {
				// Four 22-value blocks in the order N, E, S, W; intToStr drops the zero padding.
				int data[] = comm.getData(0);
				// Only whole blocks are read. With 66 values, i = 0, 1, 2 pass (66 ≥ 22, 44, 66)
				// and i = 3 would need 88, so W keeps its earlier name.
				for (int i = 0; i < 4 && data.length >= 22 * (i + 1); i++) {
					int block[] = new int[22];
					// Block i starts at 22 * i; E, for instance, is values 22 to 43.
					System.arraycopy(data, 22 * i, block, 0, 22);
					db.set_setting(comm.intToStr(block), "player_" + SEATS[i] + "_name");
				}
				finish();
			}
		}
	};

	View.OnClickListener backxlyssnare = new View.OnClickListener() {
		public void onClick(View v) {
			// An empty entry stays empty; the redraw still runs.
			if (current_id.length() > 0)
				current_id = current_id.substring(0, current_id.length() - 1);
			updateActivity();
		}
	};

	View.OnClickListener digitlistener = new View.OnClickListener() {
		public void onClick(View v) {
			// At 12 characters further digits are ignored.
			if (current_id.length() < 12)
				current_id = current_id + ((TrickButton) v).gettrick();
			updateActivity();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Same layout as the TD PIN pad; idtext shows the seat and name here.
		setContentView(R.layout.activity_pin);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		db = Sqlhelper.getInstance(getApplicationContext());
		// The listener is set before any send, so the first reply is not missed.
		comm = new CommunicationFunctions(this);
		comm.setOnComFinishedListener(commlistener);
		String orientation = db.get_setting("orientation");
		if (orientation.equals("normal") || orientation.equals(""))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		float density = getResources().getDisplayMetrics().density;
		if (getResources().getDisplayMetrics().widthPixels / density < 400)
			scalefactor = 2.0f;
		else
			scalefactor = 2.5f;

		// Defaults to 1 (N). The value must be 1 to 4, because SEATS and the name ids are indexed
		// by player - 1.
		int player = getIntent().getIntExtra("player", 1);
		seat = SEATS[player - 1];
		seatname = new int[] { R.string.north, R.string.east, R.string.south, R.string.west }[player - 1];
		// A missing extra starts the entry empty.
		current_id = getIntent().getStringExtra("playerid");
		if (current_id == null)
			current_id = "";

		Button backbutton = (Button) findViewById(R.id.button_back);
		backbutton.setOnClickListener(backlyssnare);
		backbutton.setText(scaled(getResources().getString(R.string.back), scalefactor));
		Button okbutton = (Button) findViewById(R.id.button_okforward);
		okbutton.setOnClickListener(oklyssnare);
		okbutton.setText(scaled(getResources().getString(R.string.okforward), scalefactor));
		findViewById(R.id.backxbutton).setOnClickListener(backxlyssnare);
		int[] ids = { R.id.zero_button, R.id.one_button, R.id.two_button, R.id.three_button, R.id.four_button,
				R.id.five_button, R.id.six_button, R.id.seven_button, R.id.eight_button, R.id.nine_button };
		for (int i = 0; i < ids.length; i++) {
			TrickButton but = (TrickButton) findViewById(ids[i]);
			// Each button's label is its own digit, which digitlistener appends.
			but.settrick(Integer.toString(i));
			but.setOnClickListener(digitlistener);
		}

		((TextView) findViewById(R.id.tabletext)).setText(scaled(getResources().getString(R.string.tabletext), 0.7f * scalefactor));
		Spannable s = scaled(db.get_setting("section") + " " + db.get_setting("tableno"), 2 * scalefactor);
		s.setSpan(new ForegroundColorSpan(0xFF008800), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.sectionandtable)).setText(s);

		VerticalTextButton2 helpbutton = (VerticalTextButton2) findViewById(R.id.help_button);
		helpbutton.set_label(getResources().getString(R.string.help));
		helpbutton.setTextColor(getResources().getColor(R.color.green3));
		helpbutton.setYLimit(0.8f);
		helpbutton.setSquareY();
		helpbutton.setOnTouchListener(new HelpTouchListener(this, "player_id"));
		// Draws the initial state, including the name for a preset ID.
		updateActivity();
	}

	/** Shows the seat, the name the names table holds for the entry (Q..Z read as digits) and the entry. */
	public void updateActivity() {
		// Looked up on every change, so the shown name follows each digit typed or deleted.
		String name = db.get_name(comm.removeLettersFromId(current_id));
		((TextView) findViewById(R.id.idtext)).setText(scaled(getResources().getString(R.string.enterid) + ": "
				+ getResources().getString(seatname) + "\n" + name, scalefactor));
		((TextView) findViewById(R.id.playerid_tv)).setText(scaled(current_id, 1.5f * scalefactor));
		// INVISIBLE rather than GONE keeps the layout from shifting when the first digit appears.
		findViewById(R.id.backxbutton).setVisibility(current_id.equals("") ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onResume() {
		// Called on each return to this screen, so no transition animation shows.
		overridePendingTransition(0, 0);
		super.onResume();
	}
}
