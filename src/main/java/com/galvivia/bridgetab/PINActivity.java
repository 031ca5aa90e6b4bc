/*
 * Collects a PIN of up to four digits for one pair, stores it as a setting, and then either opens
 * a second instance of this screen for the other side or sends both PINs to the server. Each digit
 * button appends its stored digit to current_pin, the erase button removes the last one, and
 * updateActivity redraws the entry after every change. On side 1, Enter saves pin_NS and starts
 * this activity again with side 2. On side 2 it saves pin_EW and sends a submit message through
 * CommunicationFunctions, whose callback either shows an error dialog or, on message 31, records
 * both PINs and moves on. The help button shows a help page on a short tap and opens TDPINActivity
 * after a one-second hold.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class PINActivity extends Activity {

	/**
	 * Multiplier for every text span on the screen, chosen in onCreate from the screen width in
	 * dp: 2.0 below 400dp, 2.5 otherwise.
	 */
	float scalefactor = 1;
	/**
	 * PIN typed so far; it stays at four characters or fewer because each digit listener checks
	 * the length before appending.
	 */
	String current_pin = "";
	boolean numbers = true;
	/**
	 * Keypad buttons; onCreate gives each one its digit through settrick, and its listener reads
	 * the digit back with gettrick instead of using a literal.
	 */
	TrickButton but1;
	TrickButton but2;
	TrickButton but3;
	TrickButton but4;
	TrickButton but5;
	TrickButton but6;
	TrickButton but7;
	TrickButton but8;
	TrickButton but9;
	TrickButton but0;
	/**
	 * Non-null from ACTION_DOWN on the help button until a release, a drag out of the zone, or the
	 * task firing (which sets it to null); the touch listener uses this to tell whether a long
	 * press is still pending.
	 */
	Timer helpTimer;
	TimerTask helpTask;

	/**
	 * 1 while entering the NS PIN, 2 for the EW PIN; taken from the "side" extra and forced to 2
	 * in onCreate when both pair settings are equal.
	 */
	int side = 1;
	/**
	 * Assigned only when Enter is pressed on side 2; commlistener reads its return_message, so the
	 * callback relies on this instance having sent the request.
	 */
	CommunicationFunctions comm;

	View.OnClickListener backlyssnare = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}

	};
	/**
	 * Saves current_pin as it stands, even if it is shorter than four digits or empty. Example: on
	 * side 1 with "1234", pin_NS becomes "1234" and a new PINActivity starts with side=2 and an
	 * empty PIN, while this instance stays open.
	 */
	View.OnClickListener oklyssnare = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
			if (side == 1) {
				db.set_setting(current_pin, "pin_NS");
				Intent myIntent = new Intent(PINActivity.this,
						PINActivity.class);
				myIntent.putExtra("side", 2);
				startActivity(myIntent);
			} else {
				db.set_setting(current_pin, "pin_EW");
				comm = new CommunicationFunctions(PINActivity.this);

				comm.setOnComFinishedListener(commlistener);
				String message = comm.createSubmitPINs();
				comm.sendReceive(message);

			}

		}

	};

	View.OnClickListener backxlyssnare = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing to the PIN when it is already empty, but still redraws.
			if (current_pin.length() > 0)
				current_pin = current_pin.substring(0, current_pin.length() - 1);
			updateActivity();
		}
	};

	/**
	 * All ten digit listeners follow this pattern: a press after four digits is ignored, and the
	 * display is refreshed either way.
	 */
	View.OnClickListener one_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (current_pin.length() < 4)
				current_pin = current_pin + but1.gettrick();
			updateActivity();

		}

	};

	View.OnClickListener two_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (current_pin.length() < 4)
				current_pin = current_pin + but2.gettrick();
			updateActivity();

		}

	};
	View.OnClickListener three_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (current_pin.length() < 4)
				current_pin = current_pin + but3.gettrick();
			updateActivity();

		}

	};
	View.OnClickListener four_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (current_pin.length() < 4)
				current_pin = current_pin + but4.gettrick();
			updateActivity();

		}

	};
	View.OnClickListener five_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (current_pin.length() < 4)
				current_pin = current_pin + but5.gettrick();
			updateActivity();

		}

	};
	View.OnClickListener six_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (current_pin.length() < 4)
				current_pin = current_pin + but6.gettrick();
			updateActivity();

		}

	};
	View.OnClickListener seven_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (current_pin.length() < 4)
				current_pin = current_pin + but7.gettrick();
			updateActivity();

		}

	};
	View.OnClickListener eight_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (current_pin.length() < 4)
				current_pin = current_pin + but8.gettrick();
			updateActivity();

		}

	};
	View.OnClickListener nine_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (current_pin.length() < 4)
				current_pin = current_pin + but9.gettrick();
			updateActivity();

		}

	};

	View.OnClickListener zero_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (current_pin.length() < 4)
				current_pin = current_pin + but0.gettrick();
			updateActivity();

		}

	};
	/**
	 * Checks the first reply element in order: the exact values "timeout" and "noresponse" get a
	 * dialog with centred text and a styled button, and prefixes "nonetwork" and "wrongnetwork"
	 * get a plain dialog. Only message number 31 moves on; any other reply leaves the user on this
	 * screen.
	 */
	CommunicationFunctions.OnComFinishedListener commlistener = new CommunicationFunctions.OnComFinishedListener() {

		@Override
		public void onComFinished() {
			String pairstring;
			String pinstring;

			Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
			if (comm.return_message[0].equals("timeout")) {
				AlertDialog alert = DialogMessages.createTextDialog(
						PINActivity.this,
						getResources().getString(R.string.comm_nocomm_text),
						getResources().getString(R.string.comm_nocomm));
				alert.show();
				TextView message = (TextView) alert
						.findViewById(android.R.id.message);
				message.setGravity(Gravity.CENTER);
				Button button = alert
						.getButton(DialogInterface.BUTTON_POSITIVE);
				// getButton can return null, so the background is applied only when the positive
				// button exists.
				if (button != null)
					button.setBackgroundDrawable(PINActivity.this
							.getResources().getDrawable(
									R.drawable.custombackbutton));

			} else if (comm.return_message[0].equals("noresponse")) {
				AlertDialog alert = DialogMessages
						.createTextDialog(
								PINActivity.this,
								getResources().getString(R.string.comm_no_response_text),
								getResources().getString(R.string.comm_no_response));
				alert.show();
				TextView message = (TextView) alert
						.findViewById(android.R.id.message);
				message.setGravity(Gravity.CENTER);
				Button button = alert
						.getButton(DialogInterface.BUTTON_POSITIVE);
				if (button != null)
					button.setBackgroundDrawable(PINActivity.this
							.getResources().getDrawable(
									R.drawable.custombackbutton));

			} else if (comm.return_message[0].startsWith("nonetwork")) {
				AlertDialog alert = DialogMessages
						.createTextDialog(
								PINActivity.this,
								getResources().getString(R.string.comm_no_network_text),
								getResources().getString(R.string.comm_no_network));
				alert.show();
				
			} else if (comm.return_message[0].startsWith("wrongnetwork")) {
				AlertDialog alert = DialogMessages
						.createTextDialog(
								PINActivity.this,
								getResources().getString(R.string.comm_wrong_network_text),
								getResources().getString(R.string.comm_wrong_network));
				alert.show();
				
			} else if (comm.getMessageNo(0) == 31) {

				comm.getData(0);
				pairstring = db.get_setting("pair_NS");
				pinstring = db.get_setting("pin_NS");
				String pair_EW = db.get_setting("pair_EW");
				String pin_EW = db.get_setting("pin_EW");
				// An empty pair setting gives pair 0; text that is not a number makes parseInt
				// throw. Example: pair_NS "7" with pin_NS "1234" leads to setPin("1234", 7).
				int pairnos = 0;
				if (!pairstring.equals(""))
					pairnos = Integer.parseInt(pairstring);
				int pairew = 0;
				if (!pair_EW.equals(""))
					pairew = Integer.parseInt(pair_EW);
				db.setPin(pinstring, pairnos);
				db.setPin(pin_EW, pairew);
				// Bit value 8 in settings1 decides the next screen: "12" has it set and goes to
				// PlayerID1Activity, while "4" goes to ChooseBoard. An empty settings1 would make
				// parseInt throw.
				if ((Integer.parseInt(db.get_setting("settings1")) & 8) == 8) {

					Intent goIntent = new Intent(PINActivity.this,
							PlayerID1Activity.class);
					startActivity(goIntent);
				} else {

					Intent goIntent = new Intent(PINActivity.this,
							ChooseBoard.class);
					startActivity(goIntent);
				}
			}
		}
	};

	/**
	 * Tells a short tap from a long press by hand and returns true for every event, so no ordinary
	 * click handling happens on the help button.
	 */
	View.OnTouchListener helplistener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// A new task is built for every touch event, but only ACTION_DOWN schedules it. When
			// it fires after one second, it runs on the Timer thread and opens TDPINActivity.
			helpTask = new TimerTask() {
				public void run() {
					Intent myIntent = new Intent(PINActivity.this,
							TDPINActivity.class);
					startActivity(myIntent);
					helpTimer = null;
				}
			};
			Button helpButton = (Button) findViewById(R.id.help_button);
			Rect buttonRect = new Rect();
			helpButton.getHitRect(buttonRect);
			// Negative insets grow the hit rectangle by one width on each side and one height
			// above and below. A 100x50 button becomes a 300x150 zone, so a release slightly
			// outside the button still counts as a tap.
			buttonRect.inset(-buttonRect.width(), -buttonRect.height());

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				helpTimer = new java.util.Timer();
				helpTimer.schedule(helpTask, 1000);
				v.setPressed(true);
			} else {

				// Event coordinates are relative to v, so adding v's left and top puts them in the
				// parent coordinates that getHitRect uses.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& helpTimer != null
						&& (buttonRect.contains(
								v.getLeft() + (int) event.getX(),
								v.getTop() + (int) event.getY()))) {
					helpTimer.cancel();
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							PINActivity.this);
					alertDialog.setTitle(getResources().getString(R.string.help_text));
					final WebView tw = new WebView(PINActivity.this) {
						@Override
						public boolean onCheckIsTextEditor() {
							return true;
						}
					};
					Sqlhelper db = Sqlhelper
							.getInstance(getApplicationContext());
					String stringset = db.get_setting("suppresshelp");

					// With suppresshelp set to "1", a short tap only cancels the long-press timer
					// and clears the pressed state; no dialog is shown.
					if (stringset.equals("1")) {
						v.setPressed(false);
						return true;
					} else
						tw.loadUrl("file:///android_asset/Help/html/player_pin.html");

					tw.getSettings().setBuiltInZoomControls(true);
					tw.getSettings().setUseWideViewPort(true);
					tw.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							// Returning true after loading the URL here keeps links from the help
							// page inside this WebView.
							view.loadUrl(url);
							return true;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							// Hides the soft keyboard once each help page finishes loading.
							InputMethodManager input = (InputMethodManager) PINActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							input.hideSoftInputFromWindow(view.getWindowToken(),
									0);

						}

					});

					alertDialog.setNegativeButton(getResources().getString(R.string.close),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}

							});
					final AlertDialog alert = alertDialog.setView(tw).create();
					alert.show();
					// The window attributes are copied and widened after show(), so the help
					// dialog fills the screen in both directions.
					WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

					wmlp.copyFrom(alert.getWindow().getAttributes());
					wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
					wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

					alert.getWindow().setAttributes(wmlp);
					v.setPressed(false);
				} else {
					// A release outside the enlarged zone cancels the pending long press without
					// showing help.
					if (event.getAction() == MotionEvent.ACTION_UP
							&& helpTimer != null
							&& !(buttonRect.contains(
									v.getLeft() + (int) event.getX(),
									v.getTop() + (int) event.getY()))) {
						helpTimer.cancel();
						v.setPressed(false);
					} else {
						// Dragging out of the enlarged zone also cancels the long press, so a
						// later release matches none of the branches.
						if (event.getAction() == MotionEvent.ACTION_MOVE
								&& !(buttonRect.contains(
										v.getLeft() + (int) event.getX(),
										v.getTop() + (int) event.getY()))
								&& helpTimer != null) {
							helpTimer.cancel();
							v.setPressed(false);
						}

					}

				}
			}
			return true;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the transition animation; onResume does the same when the screen comes back.
		this.overridePendingTransition(0, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_pin);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();

		display.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		float dpWidth = outMetrics.widthPixels / density;
		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
		String forceportrait = db.get_setting("orientation");
		// An empty or "normal" orientation setting gives portrait, and any other value gives
		// reverse portrait.
		if (forceportrait.equals("normal") || forceportrait.equals("")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		// Example: a screen 720 pixels wide at density 2.0 is 360dp wide, so scalefactor is 2.0.
		if (dpWidth < 400) {
			scalefactor = 2.0f;
		} else
			scalefactor = 2.5f;
		Button backbutton = (Button) findViewById(R.id.button_back);
		backbutton.setOnClickListener(backlyssnare);
		SpannableString s;
		s = new SpannableString((String) getResources().getText(R.string.back));
		s.setSpan(new RelativeSizeSpan(scalefactor), 0, s.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		backbutton.setText(s);
		Button okbutton = (Button) findViewById(R.id.button_okforward);
		okbutton.setOnClickListener(oklyssnare);
		s = new SpannableString((String) getResources().getText(R.string.enter));
		s.setSpan(new RelativeSizeSpan(scalefactor), 0, s.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		okbutton.setText(s);
		Bundle extras = getIntent().getExtras();
		// Without extras, side keeps its default of 1, as on the first launch.
		if (extras != null) {
			side = extras.getInt("side");

		}

		// When both pair numbers are equal, only the EW PIN is asked for.
		String pin_NS = db.get_setting("pair_NS");
		// These two locals hold the pair-number settings, not PINs. Two empty settings also count
		// as equal and force side 2.
		String pin_EW = db.get_setting("pair_EW");
		if (pin_NS.equals(pin_EW))
			side = 2;

		if (side == 1) {
			s = new SpannableString(
					(String) getResources().getText(R.string.ns_pin));
		} else if (side == 2) {
			s = new SpannableString(
					(String) getResources().getText(R.string.ew_pin));
		}
		TextView tw = (TextView) findViewById(R.id.idtext);
		s.setSpan(new RelativeSizeSpan(scalefactor), 0, s.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tw.setText(s);

		ImageButton backxbutton = (ImageButton) findViewById(R.id.backxbutton);
		backxbutton.setOnClickListener(backxlyssnare);

		but1 = (TrickButton) findViewById(R.id.one_button);
		but1.setOnClickListener(one_listener);
		but1.settrick("1");
		but2 = (TrickButton) findViewById(R.id.two_button);
		but2.setOnClickListener(two_listener);
		but2.settrick("2");

		but3 = (TrickButton) findViewById(R.id.three_button);
		but3.setOnClickListener(three_listener);
		but3.settrick("3");
		but4 = (TrickButton) findViewById(R.id.four_button);
		but4.setOnClickListener(four_listener);
		but4.settrick("4");
		but5 = (TrickButton) findViewById(R.id.five_button);
		but5.setOnClickListener(five_listener);
		but5.settrick("5");
		but6 = (TrickButton) findViewById(R.id.six_button);
		but6.setOnClickListener(six_listener);
		but6.settrick("6");
		but7 = (TrickButton) findViewById(R.id.seven_button);
		but7.setOnClickListener(seven_listener);
		but7.settrick("7");
		but8 = (TrickButton) findViewById(R.id.eight_button);
		but8.setOnClickListener(eight_listener);
		but8.settrick("8");
		but9 = (TrickButton) findViewById(R.id.nine_button);
		but9.setOnClickListener(nine_listener);
		but9.settrick("9");
		but0 = (TrickButton) findViewById(R.id.zero_button);
		but0.setOnClickListener(zero_listener);
		but0.settrick("0");

		TextView tableText = (TextView) findViewById(R.id.tabletext);
		s = new SpannableString(
				(String) getResources().getText(R.string.tabletext));
		// The table caption is drawn at 70 percent of the normal scale.
		s.setSpan(new RelativeSizeSpan(scalefactor * 0.7f), 0, s.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tableText.setText(s);

		String board = new String();
		String ns = new String();
		ns = db.get_setting("section");
		String boardno = new String();
		boardno = db.get_setting("tableno");
		// Section and table number joined by a space, for example "A 5", drawn at twice the scale
		// in green.
		board = ns + " " + boardno;

		TextView boardTextView = (TextView) findViewById(R.id.sectionandtable);
		s = new SpannableString(board);
		s.setSpan(new RelativeSizeSpan(2 * scalefactor), 0, s.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ForegroundColorSpan(0xFF008800), 0, s.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		boardTextView.setText(s);
		VerticalTextButton2 helpbutton = (VerticalTextButton2) findViewById(R.id.help_button);
		s = new SpannableString((String) getResources().getText(R.string.help));
		s.setSpan(new ForegroundColorSpan(0xFF008800), 0, s.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The help label and colour are set directly on the custom button; setYLimit and
		// setSquareY are its own layout calls.
		helpbutton.set_label(getResources().getString(R.string.help));
		helpbutton.setTextColor(getResources().getColor(R.color.green3));
		helpbutton.setYLimit(0.8f);
		helpbutton.setSquareY();
		helpbutton.setOnTouchListener(helplistener);
		// The first redraw hides the erase button, because the PIN starts empty.
		updateActivity();

	}

	/**
	 * Shows current_pin at 1.5 times the scale. The two branches draw the same text and differ
	 * only in whether the erase button is visible.
	 */
	public void updateActivity() {
		TextView currentplayer = (TextView) findViewById(R.id.playerid_tv);
		ImageButton backxbutton = (ImageButton) findViewById(R.id.backxbutton);

		SpannableString s;
		if (current_pin.equals("")) {
			backxbutton.setVisibility(View.INVISIBLE);
			s = new SpannableString(current_pin);
			s.setSpan(new RelativeSizeSpan(1.5f * scalefactor), 0, s.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			currentplayer.setText(s);
		} else {
			backxbutton.setVisibility(View.VISIBLE);
			s = new SpannableString(current_pin);
			s.setSpan(new RelativeSizeSpan(1.5f * scalefactor), 0, s.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			currentplayer.setText(s);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pin, menu);
		return true;
	}

	@Override
	public void onResume() {
		this.overridePendingTransition(0, 0);
		// Redrawing on resume shows the PIN this instance already holds, for example after coming
		// back from the help activity.
		updateActivity();
		super.onResume();
	}
}
