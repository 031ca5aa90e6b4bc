/*
 * A four-digit pad whose entry lives only in current_pin; digit and delete taps edit it and redraw
 * through updateActivity. OK reads tdpin from the store on each tap, so a changed PIN applies at
 * once. A wrong entry shows a warning and clears the pad for another try.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.HelpTouchListener;
import static com.galvivia.bridgetab.Misc.ScaledText.scaled;

/**
 * TD PIN pad: the entry must equal setting "tdpin" (compared as text, as ConfirmPINActivity does),
 * then the TD menu opens in place of this screen, so Back there returns to the calling screen.
 */
public class TDPINActivity extends Activity {

	/**
	 * Relative text size for the labels, set to 2 or 2.5 in onCreate.
	 */
	float scalefactor = 1;
	/**
	 * Starts empty, so the delete button starts hidden.
	 */
	String current_pin = "";

	View.OnClickListener backlyssnare = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener oklyssnare = new View.OnClickListener() {
		public void onClick(View v) {
			Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
			// An exact text match: a stored "12" matches only a typed "12", not "0012".
			if (current_pin.equals(db.get_setting("tdpin"))) {
				// Started before finish, so the TD menu takes this screen's place on the stack.
				startActivity(new Intent(TDPINActivity.this, AdminActivity.class));
				finish();
			} else {
				DialogMessages.createTextDialog(TDPINActivity.this,
						getResources().getString(R.string.wrongpin),
						getResources().getString(R.string.warning)).show();
				// Cleared after the warning so the next try starts from an empty pad.
				current_pin = "";
				updateActivity();
			}
		}
	};

	View.OnClickListener backxlyssnare = new View.OnClickListener() {
		public void onClick(View v) {
			// Deleting from an empty entry does nothing but redraw.
			if (current_pin.length() > 0)
				current_pin = current_pin.substring(0, current_pin.length() - 1);
			updateActivity();
		}
	};

	View.OnClickListener digitlistener = new View.OnClickListener() {
		public void onClick(View v) {
			// Digits past the fourth are ignored.
			if (current_pin.length() < 4)
				current_pin = current_pin + ((TrickButton) v).gettrick();
			updateActivity();
		}
	};

	/**
	 * A plain click: a tap on this screen's help button shows the TD menu help, with no hold
	 * action.
	 */
	View.OnClickListener helplistener = new View.OnClickListener() {
		public void onClick(View v) {
			HelpTouchListener.showHelp(TDPINActivity.this, "td_menu");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Same layout as the player ID pad; here idtext holds the TD PIN prompt.
		setContentView(R.layout.activity_pin);

		// Width comes from the default display and is divided by the resource density: 1080 px at
		// density 2.625 is about 411 dp, so the scale is 2.5.
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		if (outMetrics.widthPixels / getResources().getDisplayMetrics().density < 400)
			scalefactor = 2.0f;
		else
			scalefactor = 2.5f;
		// An empty or "normal" setting gives portrait; any other value gives reverse portrait.
		String orientation = Sqlhelper.getInstance(getApplicationContext()).get_setting("orientation");
		if (orientation.equals("normal") || orientation.equals(""))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

		Button backbutton = (Button) findViewById(R.id.button_back);
		backbutton.setOnClickListener(backlyssnare);
		backbutton.setText(scaled(getResources().getString(R.string.back), scalefactor));
		Button okbutton = (Button) findViewById(R.id.button_okforward);
		okbutton.setOnClickListener(oklyssnare);
		// OK is labelled "enter" on this pad.
		okbutton.setText(scaled(getResources().getString(R.string.enter), scalefactor));
		((TextView) findViewById(R.id.idtext)).setText(scaled(getResources().getString(R.string.td_pin), scalefactor));
		findViewById(R.id.backxbutton).setOnClickListener(backxlyssnare);

		int[] ids = { R.id.zero_button, R.id.one_button, R.id.two_button, R.id.three_button,
				R.id.four_button, R.id.five_button, R.id.six_button, R.id.seven_button,
				R.id.eight_button, R.id.nine_button };
		for (int i = 0; i < ids.length; i++) {
			// Each button's label is its digit, which digitlistener appends.
			TrickButton but = (TrickButton) findViewById(ids[i]);
			but.settrick(Integer.toString(i));
			but.setOnClickListener(digitlistener);
		}

		VerticalTextButton2 helpbutton = (VerticalTextButton2) findViewById(R.id.help_button);
		helpbutton.set_label(getResources().getString(R.string.help));
		helpbutton.setTextColor(getResources().getColor(R.color.green3));
		helpbutton.setYLimit(0.8f);
		helpbutton.setSquareY();
		helpbutton.setOnClickListener(helplistener);
		// Draws the empty entry and hides the delete button.
		updateActivity();
	}

	/** Shows the typed digits; the delete button only while there is one. */
	public void updateActivity() {
		// INVISIBLE keeps the button's space, so the layout does not shift.
		findViewById(R.id.backxbutton).setVisibility(current_pin.equals("") ? View.INVISIBLE : View.VISIBLE);
		((TextView) findViewById(R.id.playerid_tv)).setText(scaled(current_pin, 1.5f * scalefactor));
	}
}
