/*
 * Records the auction of one bridge board and turns its result into the contract. onCreate builds
 * a four-column table (W, N, E, S), a square showing the compass letter of the player to bid, and
 * a large bid button. The global layout listener then replays any bids already stored for the
 * board and round, so the auction is rebuilt when the screen is opened again. Each new bid comes
 * back from BidDialogActivity through onActivityResult, is stored, drawn by addToTable and turned
 * toward the next bidder by rotateLayout, while removeFromTable undoes the last one. When three
 * passes follow a bid, or four passes open the auction, the forward button submits the bidding to
 * the server and finishBidding writes the contract settings and opens the next screen. Between
 * onResume and onPause a handler polls server status every six seconds to refresh the battery and
 * network icons.
 */
package com.galvivia.bridgetab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galvivia.bridgetab.CommunicationFunctions.OnComFinishedListener;
import com.galvivia.bridgetab.DialogMessages.Command;
import com.galvivia.bridgetab.Misc.BatteryFunctions;
import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that also receives the header fragment's button events through two
 * onFragmentInteraction overloads: a plain click handler for navigation and a touch handler for
 * the help button's tap and press-and-hold.
 */
public class BidActivity extends FragmentActivity implements
		HeaderFragment.OnFragmentInteractionListener {

	Typeface card_font;
	int counter = 0;
	/**
	 * board comes from the launching intent, and board % 4 is the dealer. current_tablerow_id is
	 * the view id of the table row that takes the next bid; it starts at 600 and grows by 5 per
	 * row, so a cell's id is the row id plus its seat plus one. active_player is 0 West, 1 North,
	 * 2 East, 3 South, matching the table's column order.
	 */
	int board, current_tablerow_id = 600, active_player = 0;
	/**
	 * Tells rotateLayout to keep the layout's measured width and height instead of swapping them;
	 * rotateLayout clears it after every call.
	 */
	boolean first_bid = true;
	/**
	 * current_bid is the code of the last real bid (0 to 34), or -1 before any; current_bidder is
	 * the seat that made it. Code c means level c / 5 + 1 and suit c % 5, from 0 clubs up to 4 no
	 * trump; 36 is pass, 37 double and 38 redouble.
	 */
	int current_bid = -1, current_bidder = -1;
	boolean current_bid_doubled = false;
	boolean current_bid_redoubled = false;
	/**
	 * Bid codes in auction order at indices 1 to bidcount; index 0 is set to -1 in onCreate and
	 * stops the backward search in removeFromTable.
	 */
	int bidarray[] = new int[1000];
	int bidcount = 0;
	/**
	 * Number of passes at the end of the auction, recounted from the back of bidarray after each
	 * new bid.
	 */
	int pass_counter = 0;
	/**
	 * Set from bit 0x10 of settings3; it decides which rotation each seat gets and which seat the
	 * finished auction is shown to.
	 */
	boolean rotate_compass = false;
	/**
	 * -1 while the auction is open; once it ends, holds the seat that would have bid next, so the
	 * back button can restore it.
	 */
	int saved_active_player = -1;
	/**
	 * fontsize and font_size are both read from the device_fontsize setting and used as pixel
	 * sizes; fontsize only sizes the TD button text.
	 */
	int fontsize = 0;
	int font_size;

	/**
	 * Multiplier on font_size for the bid cells, e.g. 20 px becomes 28 px.
	 */
	float bigger_font = 1.4f;
	int spadecolour;
	int heartcolour;
	int diamondcolour;
	int clubcolour;
	/**
	 * servercomm polls server status, comm submits the bidding, tdcomm sends the call-TD message
	 * and bidlogcomm sends the bid log; each has its own completion listener.
	 */
	CommunicationFunctions servercomm, comm, tdcomm, bidlogcomm;
	BatteryFunctions battery;
	/**
	 * Press-and-hold timer for the help button; null when no hold is pending.
	 */
	Timer longPressTimer;
	TimerTask longPressTask;

	Handler networkHandler = new Handler();
	Runnable networkRunnable = new Runnable() {

		@Override
		public void run() {
			// Each run sends a status request whose answer goes to commcheckfinished and then
			// schedules itself again, so polling continues until onPause removes the pending
			// callback.
			servercomm
					.sendReceive("checkserverstatusmain");
			networkHandler
					.postDelayed(networkRunnable, 6000); // every
															// 6
															// seconds
		}
	};

	/**
	 * OnClickListener that sends user back to the previous screen
	 */
	OnClickListener backlyssnare = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A finished auction replaced active_player with the seat the final view faces; the
			// real next bidder is restored and the large bid button shown again before the last
			// bid is undone.
			if (saved_active_player != -1) {
				active_player = saved_active_player;
				// When the restored seat is West or East, first_bid is set so that the next
				// rotateLayout keeps the measured width and height as they are.
				if (saved_active_player == 2 || saved_active_player == 0)
					first_bid = true;
				saved_active_player = -1;
				Button b = (Button) findViewById(2001);
				b.setVisibility(View.VISIBLE);
			}

			// With no bids left to undo, back leaves the screen; otherwise it only withdraws the
			// latest bid.
			if (bidcount > 0)
				removeFromTable();
			else
				finish();
		}
	};

	/**
	 * OnClickListener that skips Bidding and displays Contract
	 */
	OnClickListener skiplyssnare = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Skipping stores Board under game_in_progress and opens the contract screen without
			// writing a contract from this auction.
			Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
			sql.set_setting("Board", "game_in_progress");
			Intent intent = new Intent(BidActivity.this,
					DisplayContractActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * OnClickListener that sends the finished bid to the server
	 */
	OnClickListener OKlyssnare = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new CommunicationFunctions is made for each submission; the message is built from
			// board, bidarray and bidcount, and the reply is handled by commfinished.
			comm = new CommunicationFunctions(BidActivity.this);
			String sendmess = comm.createSubmitBiddingMessage(board, bidarray,
					bidcount);
			comm.setOnComFinishedListener(commfinished);
			comm.sendReceive(sendmess);
			Sqlhelper.getInstance(getApplicationContext());
		}
	};

	/**
	 * OnClickListener that displays the dialog for bidding
	 */
	OnClickListener bidlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Request code 10000 is what onActivityResult checks before it accepts a bid.
			Intent intent = new Intent(BidActivity.this, BidDialogActivity.class);
			intent.putExtra("direction", active_player);
			intent.putExtra("current_bid", current_bid);
			intent.putExtra("doubled", current_bid_doubled);
			intent.putExtra("redoubled", current_bid_redoubled);
			intent.putExtra("current_bidder", current_bidder);
			startActivityForResult(intent, 10000);

			// Both bid buttons stay unclickable until onActivityResult makes them clickable again,
			// which it does for any result, so a second dialog cannot be opened in between.
			Button b = (Button) findViewById(2000);
			b.setClickable(false);
			b = (Button) findViewById(2001);
			b.setClickable(false);
		}
	};

	/**
	 * OnGlobalLayoutListener that reads the saved bids from the database and
	 * creates the screen
	 */
	OnGlobalLayoutListener ongloballyssnare = new OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// Runs after the first layout pass, when layoutbid has a real width and height for
			// rotateLayout to use.
			Sqlhelper sql = Sqlhelper.getInstance(BidActivity.this);
			int bn = Integer.parseInt(sql.get_setting("round"));
			String bidstring = sql.getbid(board, 0, bn);
			// An empty index 0 means the board has no stored auction yet, so code 100 is written
			// there as the start marker; sendbidlog skips it in the log but takes its timestamp as
			// the base for the first bid's delay.
			if (bidstring.equals(""))
				sql.bidentry(Integer.toString(100), "X", board, 0, bn);

			// Replays stored bids from the first one not yet in bidarray, with the same steps as
			// onActivityResult but without writing them back to the database.
			bidstring = sql.getbid(board, bidcount + 1, bn);
			saved_active_player = -1;

			while (!bidstring.equals("")) {
				bidcount++;
				int i = Integer.parseInt(bidstring);
				bidarray[bidcount] = i;
				pass_counter = 0;
				// Counts passes backward from the latest bid until a non-pass, e.g. 1C, pass, pass
				// (codes 0, 36, 36) gives 2.
				for (int j = bidcount; j > 0; j--) {
					if (bidarray[j] == 36)
						pass_counter++;
					else
						break;
				}
				Log.v("passcounter", Integer.toString(pass_counter));

				// Only a real bid resets the double state; active_player is still the bidder here
				// because addToTable advances it afterwards.
				if (i != 36 && i != 37 && i != 38) {
					current_bid = i;
					current_bid_doubled = false;
					current_bid_redoubled = false;
					current_bidder = active_player;
				}
				if (i == 37) {
					current_bid_doubled = true;
				} else if (i == 38) {
					current_bid_redoubled = true;
				}

				addToTable(i);

				// (three passes after bid) or (four passes and no bid)
				if (pass_counter == 3 && current_bid != -1) {
					// The finished auction hides both bid buttons, shows the forward button and
					// sets active_player to North or South; with either rotate_compass value that
					// seat maps to rotation 0 in rotateLayout, so the table is shown upright.
					saved_active_player = active_player;
					Button b = (Button) findViewById(R.id.button_forward);
					b.setVisibility(View.VISIBLE);
					b = (Button) findViewById(2000);
					b.setVisibility(View.INVISIBLE);
					b = (Button) findViewById(2001);
					b.setVisibility(View.INVISIBLE);
					// West or East as next seat means addToTable's rotateLayout just turned the
					// view sideways; first_bid makes the coming upright rotation keep the measured
					// size.
					if (active_player == 2 || active_player == 0) {
						if (rotate_compass)
							active_player = 1;
						else
							active_player = 3;
						first_bid = true;
					} else {
						if (rotate_compass)
							active_player = 1;
						else
							active_player = 3;
					}
				} else if (pass_counter == 4 && current_bid == -1) {
					saved_active_player = active_player;
					Button b = (Button) findViewById(R.id.button_forward);
					b.setVisibility(View.VISIBLE);
					b = (Button) findViewById(2000);
					b.setVisibility(View.INVISIBLE);
					b = (Button) findViewById(2001);
					b.setVisibility(View.INVISIBLE);
					if (active_player == 2 || active_player == 0) {
						if (rotate_compass)
							active_player = 1;
						else
							active_player = 3;
						first_bid = true;
					} else {
						if (rotate_compass)
							active_player = 1;
						else
							active_player = 3;
					}

				}

				bidstring = sql.getbid(board, bidcount + 1, bn);
			}
			// After the replay, first_bid makes this rotateLayout keep the measured size, and
			// removing the listener stops the replay from running again on every later layout
			// pass.
			first_bid = true;
			rotateLayout();
			removeOnGlobalLayoutListener(
					(LinearLayout) findViewById(R.id.layoutbid),
					ongloballyssnare);
		}
	};

	/**
	 * OnComFinishedListener that handles the server's answer to the submitted
	 * bidding and then finishes the bidding or offers to skip it
	 */
	OnComFinishedListener commfinished = new OnComFinishedListener() {
		@Override
		public void onComFinished() {
			comm.getCurrentSsid(BidActivity.this);
			Sqlhelper.getInstance(BidActivity.this);

			// A server refusal and a failed connection both offer the same two commands: one
			// finishes locally through finishBidding, the other clicks the forward button again,
			// which resubmits through OKlyssnare. Only the texts differ.
			if (comm.return_message[0].equals("biddingdisabled")) {
				Command skipcmnd = new Command() {

					@Override
					public void execute() {
						finishBidding();
					}
				};
				Command screencmnd = new Command() {

					@Override
					public void execute() {
						Button b = (Button) findViewById(R.id.button_forward);
						b.performClick();
					}
				};
				AlertDialog skipdial = DialogMessages.createSkipDialog(
						BidActivity.this, skipcmnd, screencmnd, getResources()
								.getString(R.string.bidding_disabled_text),
						getResources().getString(R.string.bidding_disabled));
				skipdial.show();
				// Centring and button backgrounds are applied after show(), once the dialog's
				// views exist; the null checks cover a button the dialog does not have.
				TextView textView = (TextView) skipdial
						.findViewById(android.R.id.message);
				textView.setGravity(Gravity.CENTER);
				Button button = (Button) skipdial
						.getButton(AlertDialog.BUTTON_POSITIVE);
				if (button != null) {
					button.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.custombackbutton));
				}
				button = (Button) skipdial
						.getButton(AlertDialog.BUTTON_NEGATIVE);
				if (button != null) {
					button.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.customtablebutton));
				}

			} else if (comm.return_message[0].equals("timeout")
					|| comm.return_message[0].equals("noresponse")
					|| comm.return_message[0].startsWith("nonetwork")
					|| comm.return_message[0]
							.startsWith("wrongnetwork")) {
				Command skipcmnd = new Command() {

					@Override
					public void execute() {
						finishBidding();
					}
				};
				Command screencmnd = new Command() {

					@Override
					public void execute() {
						Button b = (Button) findViewById(R.id.button_forward);
						b.performClick();
					}
				};
				AlertDialog skipdial = DialogMessages.createSkipDialog(
						BidActivity.this, skipcmnd, screencmnd, getResources()
								.getString(R.string.bidding_problem_text),
						getResources().getString(R.string.bidding_problem));
				skipdial.show();
				TextView textView = (TextView) skipdial
						.findViewById(android.R.id.message);
				textView.setGravity(Gravity.CENTER);
				Button button = (Button) skipdial
						.getButton(AlertDialog.BUTTON_POSITIVE);
				if (button != null) {
					button.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.custombackbutton));
				}
				button = (Button) skipdial
						.getButton(AlertDialog.BUTTON_NEGATIVE);
				if (button != null) {
					button.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.customtablebutton));
				}

			} else {
				// Any other reply is taken as the server's answer; the bidding only finishes when
				// verifyChecksum accepts it, and otherwise the screen stays as it is.
				String mess = comm.return_message[0];
				if (comm.verifyChecksum(mess))
					finishBidding();
			}

		}
	};

	/**
	 * OnComFinishedListener that updates the battery and network symbols
	 */
	OnComFinishedListener commcheckfinished = new OnComFinishedListener() {

		@Override
		public void onComFinished() {
			// Icon by reply: the nonetwork and wrongnetwork prefixes give the two red icons,
			// timeout the yellow one, and anything else the green one.
			battery.updateBattery();

			ImageView network = (ImageView) findViewById(R.id.network);

			if (network != null) {
				if (servercomm.return_message[0]
						.startsWith("nonetwork")) {
					network.setImageDrawable(getResources().getDrawable(
							R.drawable.wifired2));
				} else if (servercomm.return_message[0]
						.startsWith("wrongnetwork")) {
					network.setImageDrawable(getResources().getDrawable(
							R.drawable.wifired3));
				} else if (servercomm.return_message[0]
						.equals("timeout")) {
					network.setImageDrawable(getResources().getDrawable(
							R.drawable.wifiyellow2));
				} else {
					network.setImageDrawable(getResources().getDrawable(
							R.drawable.wifigreen2));
				}
			}

		}
	};

	/**
	 * OnFragmentInteractionListener from the HeaderFragment
	 */
	@Override
	public void onFragmentInteraction(View v) {

		int id = v.getId();
		Sqlhelper mSQLHelper = Sqlhelper
				.getInstance(getApplicationContext());

		switch (id) {
		case R.id.button_board:
			Intent intent = new Intent(this, ChooseBoard.class);
			startActivity(intent);
			break;
		case R.id.dealer_button:
			Intent intent2 = new Intent(this, DealerActivity.class);
			startActivity(intent2);
			break;
		case R.id.fragbutton:
			Intent intent4 = new Intent(this, DisplayContractActivity.class);
			startActivity(intent4);
			break;
		case R.id.made_button:
			// The low two bits of settings3 choose the result screen: 0 TricksActivity, 2
			// TricksMadeActivity, 1 or 3 TricksEURActivity; finishBidding uses the same rule.
			int scoring = Integer.parseInt(mSQLHelper
					.get_setting("settings3"));
			scoring &= 3;

			if (scoring == 0) {
				Intent intent3 = new Intent(this, TricksActivity.class);
				startActivity(intent3);
			} else if (scoring == 2) {
				Intent intent3 = new Intent(this, TricksMadeActivity.class);
				startActivity(intent3);
			} else {
				Intent intent3 = new Intent(this, TricksEURActivity.class);
				startActivity(intent3);
			}
			break;
		default:

		}
	}

	/**
	 * OnFragmentButtonInteractionListener from the Help button
	 */
	@Override
	public void onFragmentInteraction(final View v, MotionEvent ev) {

		// Holding for one second opens TDPINActivity; the task clears longPressTimer, so the
		// release that follows finds no timer and does not also open the help dialog.
		longPressTask = new TimerTask() {
			@Override
			public void run() {

				Intent intent = new Intent(BidActivity.this,
						TDPINActivity.class);
				startActivity(intent);
				if (longPressTimer != null) longPressTimer.cancel();
				longPressTimer = null;
			}
		};

		/*
		 * The touch coordinates are relative to the view itself, while the hit
		 * rectangle of the help button is relative to its parent, so the view's
		 * left and top are added to the touch position before it is checked
		 * against the rectangle.
		 */
		Rect rect = new Rect();
		Button b = (Button) findViewById(R.id.help_button);
		b.getHitRect(rect);
		// enlarge the rectangle in order to add some tolerance on the click
		rect.inset(-rect.width(), -rect.height());

		// The hit rectangle has grown by its own size on each side (100 by 50 becomes 300 by 150)
		// and is the area a release or move must stay in; timer holds the pending hold before this
		// event replaces or clears it.
		Timer timer = longPressTimer;
		// Each press cancels any earlier timer and starts a new one, since a cancelled Timer
		// cannot schedule again and a TimerTask can only be scheduled once.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (timer != null) timer.cancel();
			longPressTimer = new Timer();
			longPressTimer.schedule(longPressTask, 1000);
			v.setPressed(true);
		} else if (ev.getAction() == MotionEvent.ACTION_UP
				&& timer != null
				&& (rect.contains(v.getLeft() + (int) ev.getX(),
						v.getTop() + (int) ev.getY()))) {
			timer.cancel();
			v.setPressed(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.help_text));
			// This WebView reports itself as a text editor; onPageFinished below hides the soft
			// keyboard once the help page has loaded.
			WebView wv = new WebView(this) {
				@Override
				public boolean onCheckIsTextEditor() {
					return true;
				}
			};

			// With suppresshelp set to 1, a short tap only releases the button and no help is
			// shown.
			if (Sqlhelper.getInstance(getApplicationContext())
					.get_setting("suppresshelp").equals("1")) {
				v.setPressed(false);
			} else {
				wv.loadUrl("file:///android_asset/Help/html/bidding.html");
				wv.getSettings().setBuiltInZoomControls(true);// allow pinch to
																// zoom
				wv.getSettings().setUseWideViewPort(true);
				// Links are loaded inside the same WebView instead of being handed to another app.
				wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				});
				// The close button needs no action because an AlertDialog button dismisses the
				// dialog by itself.
				builder.setNegativeButton(getResources().getString(
						R.string.close), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				Dialog dialog = builder.setView(wv).create();
				dialog.show();
				// The window attributes are copied after show() and widened to fill the screen in
				// both directions.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				// copy over values
				lp.copyFrom(dialog.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				lp.height = WindowManager.LayoutParams.FILL_PARENT;
				dialog.getWindow().setAttributes(lp);
				v.setPressed(false);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP
				&& timer != null
				&& !(rect.contains(v.getLeft() + (int) ev.getX(),
						v.getTop() + (int) ev.getY()))) {
			// Timer canceled, finger moved outside button
			timer.cancel();
			v.setPressed(false);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Moving outside the enlarged rectangle abandons the hold; a move inside keeps the
			// timer running.
			if (!(rect.contains(v.getLeft() + (int) ev.getX(), v.getTop()
					+ (int) ev.getY()))) {
				if (timer != null) {
					timer.cancel();
					longPressTimer = null;
					v.setPressed(false);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid);

		// Full screen with dimmed system bars; onWindowFocusChanged applies these again after
		// collapsing the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		findViewById(R.id.bidlayout).setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE);

		servercomm = new CommunicationFunctions(this);
		servercomm.setOnComFinishedListener(commcheckfinished);
		battery = new BatteryFunctions(this);

		// Suit symbols in the bid cells are drawn with this asset font.
		card_font = Typeface.createFromAsset(getAssets(), "fonts/cards21.ttf");

		Sqlhelper mSQLHelper = Sqlhelper
				.getInstance(getApplicationContext());

		font_size = Integer.parseInt(mSQLHelper
				.get_setting("device_fontsize"));
		// Sentinel below the first bid, so removeFromTable's backward scan always stops at index
		// 0.
		bidarray[0] = -1;

		// The intent extras must contain board; board % 4 becomes the dealer below.
		board = this.getIntent().getExtras().getInt("board");
		// Stores Bidding under game_in_progress; skipping and finishBidding later replace it with
		// Board.
		mSQLHelper.set_setting("Bidding",
				"game_in_progress");

		String orientation = mSQLHelper
				.get_setting("orientation");

		// An empty orientation setting counts as normal.
		if (orientation.equals("normal")
				|| orientation.equals(""))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Each suit colour comes from shared preferences or falls back to a fixed default.
		if (prefs.contains("clubcolour"))
			clubcolour = prefs.getInt("clubcolour",
					Color.rgb(20, 179, 50));
		else
			clubcolour = Color.rgb(20, 179, 50);
		if (prefs.contains("diamondcolour"))
			diamondcolour = prefs.getInt("diamondcolour",
					Color.rgb(255, 128, 0));
		else
			diamondcolour = Color.rgb(255, 128, 0);
		if (prefs.contains("heartcolour"))
			heartcolour = prefs.getInt("heartcolour",
					Color.rgb(255, 0, 0));
		else
			heartcolour = Color.rgb(255, 0, 0);
		if (prefs.contains("spadecolour"))
			spadecolour = prefs.getInt("spadecolour",
					Color.rgb(0, 0, 255));
		else
			spadecolour = Color.rgb(0, 0, 255);

		FragmentManager fragmentManager = getSupportFragmentManager();
		HeaderFragment headerFragment = (HeaderFragment) fragmentManager
				.findFragmentById(R.id.frag_header);
		headerFragment.UpdateFragment();

		Button b = (Button) findViewById(R.id.button_back);
		b.setOnClickListener(backlyssnare);
		SpannableString s = new SpannableString(
				(String) getResources().getText(R.string.back));
		b.setText(s);

		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		b.setVisibility(View.VISIBLE);
		b = (Button) findViewById(R.id.button_skip);
		b.setOnClickListener(skiplyssnare);
		s = new SpannableString(
				(String) getResources().getText(R.string.skip));
		b.setText(s);

		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		b.setVisibility(View.VISIBLE);
		b = (Button) findViewById(R.id.button_forward);
		b.setOnClickListener(OKlyssnare);
		s = new SpannableString(
				(String) getResources().getText(R.string.okforward));
		b.setText(s);

		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		b.setVisibility(View.INVISIBLE);// hidden until the bidding is
										// finished
		LinearLayout ll = (LinearLayout) findViewById(R.id.layoutbid);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		lp.weight = 3f;
		lp.height = 0;

		TableLayout table = new TableLayout(this);
		table.setStretchAllColumns(true);
		// Views made in code get fixed ids so later calls can find them: 1500 the table, 600 and
		// up the rows, 1501 and 1502 the two holders, 2000 the small ? button, 2001 the large bid
		// button and 2002 the square.
		table.setId(1500);
		final LayoutParams lparams3 = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		final android.widget.TableRow.LayoutParams lparams4 = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		table.setLayoutParams(lp);

		TableRow title_row = new TableRow(this);
		title_row.setLayoutParams(lparams4);
		TextView txt = new TextView(this);
		String txt1 = getResources().getString(R.string.west);

		txt.setText(txt1);
		txt.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		txt.setLayoutParams(lparams4);
		txt.setTypeface(Typeface.DEFAULT_BOLD);
		title_row.addView(txt);

		txt = new TextView(this);
		String txt2 = getResources().getString(R.string.north);

		txt.setText(txt2);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		txt.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		txt.setLayoutParams(lparams4);
		txt.setTypeface(Typeface.DEFAULT_BOLD);
		title_row.addView(txt);

		txt = new TextView(this);
		txt1 = getResources().getString(R.string.east);

		txt.setText(txt1);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		txt.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		txt.setLayoutParams(lparams4);
		txt.setTypeface(Typeface.DEFAULT_BOLD);
		title_row.addView(txt);

		txt = new TextView(this);
		txt2 = getResources().getString(R.string.south);

		txt.setText(txt2);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		txt.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		txt.setLayoutParams(lparams4);
		txt.setTypeface(Typeface.DEFAULT_BOLD);
		title_row.addView(txt);

		table.addView(title_row);

		TableRow tr = new TableRow(this);
		tr.setLayoutParams(lparams4);
		tr.setId(600);
		// The dealer is board % 4, e.g. board 6 gives 2, East, so the first row starts with two
		// empty cells under West and North and the ? button under East.
		active_player = board % 4;
		// empty cells up to the dealer
		for (int i = 0; i < active_player; i++) {
			txt = new TextView(this);
			txt.setLayoutParams(lparams4);
			tr.addView(txt);
		}

		Button b2 = new Button(this);
		b2.setLayoutParams(lparams4);
		b2.setText("?");
		b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		b2.setId(2000);
		b2.setOnClickListener(bidlistener);
		tr.addView(b2);

		table.addView(tr);
		ll.addView(table);

		RelativeLayout relativel = new RelativeLayout(this);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		lp2.weight = 3f;
		lp2.height = 0;
		relativel.setId(1501);
		relativel.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		relativel.setLayoutParams(lp2);
		// The square only shows the compass letter of the player to bid and does not react to
		// clicks.
		SquareButton square = new SquareButton(this);
		square.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		square.setClickable(false);
		square.setBackgroundColor(Color.rgb(0, 136, 0));
		square.setId(2002);
		square.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size * 2f);
		square.setGravity(Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL);
		relativel.addView(square);
		ll.addView(relativel);
		LinearLayout llt = new LinearLayout(this);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		llt.setGravity(Gravity.TOP + Gravity.CENTER_HORIZONTAL);
		llt.setId(1502);
		lp3.weight = 3f;
		lp3.height = 0;
		llt.setLayoutParams(lp3);

		Button bnb = new Button(this);
		bnb.setText(getResources().getString(R.string.bid_bid));
		bnb.setTypeface(Typeface.DEFAULT_BOLD);
		bnb.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size * 2f);
		bnb.setOnClickListener(bidlistener);
		bnb.setId(2001);
		llt.addView(bnb);
		ll.addView(llt);

		rotate_compass = (Integer.parseInt(mSQLHelper
				.get_setting("settings3")) & 0x10) == 0x10;

		// The stored auction can only be replayed once the layout has sizes, so that is left to
		// ongloballyssnare.
		final ViewTreeObserver vto4 = ll.getViewTreeObserver();
		if (vto4.isAlive()) {
			vto4.addOnGlobalLayoutListener(ongloballyssnare);
		}

		fontsize = Integer.parseInt(mSQLHelper
				.get_setting("device_fontsize"));
		b = (Button) findViewById(R.id.button_td);
		b.setOnClickListener(calltdlistener);
		Spannable span = new SpannableString(
				(String) getResources().getText(R.string.TD));
		// AbsoluteSizeSpan takes pixels here, matching the pixel text sizes used elsewhere on this
		// screen.
		span.setSpan(new AbsoluteSizeSpan(fontsize), 0, span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		b.setText(span);

	}

	/**
	 * Adds a bid to the bidding table and moves the bid button to the next
	 * position.
	 * 
	 * @param buttons
	 *            The code of the bid to add.
	 */
	public void addToTable(int buttons) {

		Sqlhelper mSQLHelper = Sqlhelper
				.getInstance(getApplicationContext());

		final TableRow.LayoutParams lparams4 = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The ? button is taken out of the current row and a new one is appended after the new
		// cell, so it always marks where the next bid goes.
		TableRow ll = (TableRow) findViewById(current_tablerow_id);

		ll.setLayoutParams(lparams4);
		Button b = (Button) findViewById(2000);
		ll.removeView(b);

		String digit = "";
		SpannableString sb = new SpannableString("");

		// Level is code / 5 + 1 and suit code % 5, e.g. 17 gives level 4 and suit 2, hearts; for
		// pass, double and redouble this text is replaced entirely.
		digit = Integer.toString((buttons / 5) + 1);

		if (buttons == 36) {
			digit = getResources().getString(R.string.contr_pass);
			sb = new SpannableString(digit);
		} else if (buttons == 37) {
			digit = "x";
			sb = new SpannableString(digit);
		} else if (buttons == 38) {
			digit = "xx";
			sb = new SpannableString(digit);
		} else {
			switch (buttons % 5) {
			case 0:
				digit = digit + getResources().getString(R.string.new_club);
				sb = new SpannableString(digit);
				// Spans start at index 1, after the single level digit (levels run 1 to 7 for
				// codes 0 to 34), so only the suit symbol gets the colour and the card font.
				sb.setSpan(new ForegroundColorSpan(clubcolour), 1,
						digit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.setSpan(new CustomTypefaceSpan(card_font), 1,
						digit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				break;
			case 1:
				digit = digit + getResources().getString(R.string.new_diamond);
				sb = new SpannableString(digit);
				sb.setSpan(new ForegroundColorSpan(diamondcolour), 1,
						digit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.setSpan(new CustomTypefaceSpan(card_font), 1,
						digit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				break;
			case 2:
				digit = digit + getResources().getString(R.string.new_heart);
				sb = new SpannableString(digit);
				sb.setSpan(new ForegroundColorSpan(heartcolour), 1,
						digit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.setSpan(new CustomTypefaceSpan(card_font), 1,
						digit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 3:
				digit = digit + getResources().getString(R.string.new_spade);
				sb = new SpannableString(digit);
				sb.setSpan(new ForegroundColorSpan(spadecolour), 1,
						digit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.setSpan(new CustomTypefaceSpan(card_font), 1,
						digit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			// No trump keeps the normal font and colour.
			case 4:
				digit = digit + getResources().getString(R.string.NT);
				sb = new SpannableString(digit);
				break;
			}

		}
		TextView column = new TextView(this);

		final android.widget.TableRow.LayoutParams lparams4a = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		column.setText(sb);
		column.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		column.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigger_font * font_size);
		column.setLayoutParams(lparams4a);
		// The cell id is the row id plus the seat plus one, so a column and its seat always agree,
		// e.g. South in row 605 gets 609; removeFromTable uses this to find the last cell.
		column.setId(current_tablerow_id + active_player + 1);
		ll.addView(column);
		active_player = (active_player + 1) % 4;

		// With the ? button already removed, four children mean all four columns are filled, so a
		// new row with an id 5 higher starts at West.
		if (ll.getChildCount() >= 4) {
			ll = new TableRow(this);
			ll.setLayoutParams(lparams4a);
			current_tablerow_id += 5;
			ll.setId(current_tablerow_id);
			TableLayout table = (TableLayout) findViewById(1500);
			table.addView(ll);
		}
		LinearLayout hole = (LinearLayout) findViewById(1500);
		int row = (current_tablerow_id - 600) / 5;
		RelativeLayout squarehole = (RelativeLayout) findViewById(1501);
		LinearLayout subhole = (LinearLayout) findViewById(1502);

		LinearLayout.LayoutParams lparams3 = (LinearLayout.LayoutParams) squarehole
				.getLayoutParams();
		// Each bid shrinks both holders by 6 percent, giving the table more height; after ten bids
		// their weight is about 3 × 0.94^10 ≈ 1.62.
		lparams3.weight *= 0.94f;
		squarehole.setLayoutParams(lparams3);

		LinearLayout.LayoutParams lparams5 = (LinearLayout.LayoutParams) subhole
				.getLayoutParams();
		lparams5.weight *= 0.94f;
		subhole.setLayoutParams(lparams5);
		b = new Button(this);
		b.setLayoutParams(lparams4a);
		b.setText("?");
		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		b.setId(2000);
		b.setOnClickListener(bidlistener);
		ll.addView(b);

		// The new ? button is hidden once the auction is over: three passes after a bid, or four
		// or more passes.
		if (pass_counter >= 3 && (pass_counter != 3 || current_bid != -1)) {
			b.setVisibility(View.INVISIBLE);// bidding is finished
		} else {
			b.setVisibility(View.VISIBLE);
		}

		rotateLayout();

	}

	/**
	 * Shows the compass direction of the active player and rotates the
	 * bidding layout towards that player.
	 */
	public void rotateLayout() {

		SquareButton square = (SquareButton) findViewById(2002);
		int rotateval = 0;
		// Seat to rotation: without rotate_compass W 90, N 180, E 270, S 0; with it W 270, N 0, E
		// 90, S 180. Neighbouring seats always alternate between upright and sideways, which the
		// size swaps below rely on.
		switch (active_player) {
		case 0:
			if (rotate_compass) {
				rotateval = 270;
			} else {
				rotateval = 90;
			}
			square.setText(getResources().getString(R.string.W));
			break;
		case 1:
			if (rotate_compass) {
				rotateval = 0;
			} else {
				rotateval = 180;
			}
			square.setText(getResources().getString(R.string.N));
			break;
		case 2:
			if (rotate_compass) {
				rotateval = 90;
			} else {
				rotateval = 270;
			}
			square.setText(getResources().getString(R.string.E));
			break;
		case 3:
			if (rotate_compass) {
				rotateval = 180;
			} else {
				rotateval = 0;
			}
			square.setText(getResources().getString(R.string.S));
			break;
		}
		LinearLayout view = (LinearLayout) findViewById(R.id.layoutbid);

		// Upright: translation is cleared, and the size is swapped back from the previous sideways
		// call unless first_bid says the measured size is already upright.
		if (rotateval == 0 || rotateval == 180) {
			int scr_width = view.getWidth();
			int scr_height = view.getHeight();
			view.setRotation(rotateval);
			view.setTranslationX(0.0f);
			view.setTranslationY(0.0f);

			LayoutParams lp = view.getLayoutParams();
			if (first_bid) {
				lp.height = scr_height;
				lp.width = scr_width;
			} else {
				lp.height = scr_width;
				lp.width = scr_height;
			}

		} else {

			/* Update view and Square Button to make square button as a center */
			int scr_width = view.getWidth();
			int scr_height = view.getHeight();

			view.setRotation(rotateval);

			// A rotated view turns about its centre, so it is shifted by half the size difference
			// to stay aligned, e.g. 800 wide and 1200 high give translations of -200 and 200;
			// width and height are then swapped.
			if (rotateval == 270) // for right to left
			{
				view.setTranslationX((scr_width - scr_height) / 2);
				view.setTranslationY((scr_height - scr_width) / 2);
			} else {
				view.setTranslationX((scr_width - scr_height) / 2);
				view.setTranslationY((scr_height - scr_width) / 2);
			}

			LayoutParams lp = view.getLayoutParams();
			lp.height = scr_width;
			lp.width = scr_height;

		}
		// Cleared here so that only the call right after it is set treats the size as upright; the
		// new layout params take effect on the next layout pass.
		first_bid = false;
		view.requestLayout();
	}

	/**
	 * Removes the last bid from the table and restores the bidding state.
	 */
	public void removeFromTable() {

		// Undoing any bid reopens the auction, so the forward button is hidden.
		Button forward = (Button) findViewById(R.id.button_forward);
		forward.setVisibility(View.INVISIBLE);

		TextView column;
		LinearLayout ll = (LinearLayout) findViewById(current_tablerow_id);
		TableLayout table;
		TableRow row;
		// The child count includes the ? button, and cell ids follow their column, so the last
		// cell's id is the row id + count - 1, e.g. a row holding West, North and ? has count 3,
		// and North's cell has id row + 2.
		int rows = ll.getChildCount();

		if (rows > 1) {
			column = (TextView) findViewById(current_tablerow_id + rows - 1);
			ll.removeView(column);
			Button b = (Button) findViewById(2000);
			b.setVisibility(View.VISIBLE);
		} else {
			table = (TableLayout) findViewById(1500);
			TableRow.LayoutParams lparams = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			ll.removeAllViews();
			table.removeView(ll);
			current_tablerow_id -= 5;
			column = (TextView) findViewById(current_tablerow_id + 5 - 1);
			row = (TableRow) findViewById(current_tablerow_id);
			row.removeView(column);

			Button b2 = new Button(this);
			b2.setLayoutParams(lparams);
			b2.setText("?");
			b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
			b2.setId(2000);
			b2.setOnClickListener(bidlistener);
			row.addView(b2);
		}

		// Step back one seat, wrapping West back to South.
		if (--active_player == -1)
			active_player = 3;
		rotateLayout();
		if (bidarray[bidcount] == 36)
			--pass_counter;
		--bidcount;
		// The withdrawn bid leaves storage too, so it is not replayed when the board opens again.
		Sqlhelper sql = Sqlhelper.getInstance(this);
		sql.deletebids(board, bidcount, Integer.parseInt(sql.get_setting("round")));
		current_bid_doubled = false;
		current_bid_redoubled = false;
		// search back for the last real bid; bidarray[0] is -1
		int i = bidcount;
		// Doubles and redoubles passed over while stepping back are set again on the bid they
		// apply to.
		while (bidarray[i] > 35) {
			if (bidarray[i] == 37)
				current_bid_doubled = true;
			if (bidarray[i] == 38)
				current_bid_redoubled = true;
			i--;
		}
		current_bid = bidarray[i];
		// Reaching index 0 means no real bid is left. Otherwise bid i was made i - 1 seats after
		// the dealer, e.g. board 5 (dealer North) and i = 3 give (1 + 2) % 4 = 3, South.
		if (i == 0) {
			current_bidder = -1;
			current_bid = -1;
		} else {
			current_bidder = (board % 4 + i - 1) % 4;
		}

		if (bidcount < 4) {
			RelativeLayout relativel = (RelativeLayout) findViewById(1501);
			relativel.setVisibility(View.VISIBLE);

			LinearLayout llt = (LinearLayout) findViewById(1502);
			llt.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bid, menu);
		return true;
	}

	/**
	 * Collapses the status bar when the window loses focus and restores the
	 * fullscreen mode.
	 * @param hasFocus Determines if we should try to empty status bar
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			try {
				// StatusBarManager is not public API, so it is reached by reflection: collapse up
				// to API 16, collapsePanels after. Any failure is swallowed, and the full-screen
				// flags below sit in the same try, so they are then not applied again either.
				int sdkVersion = Build.VERSION.SDK_INT;
				Object statusbarservice = getSystemService("statusbar");
				Class<?> statusbarmanager = Class
						.forName("android.app.StatusBarManager");
				Method meth;
				if (sdkVersion <= 16) {
					meth = statusbarmanager.getMethod("collapse");
				} else {
					meth = statusbarmanager.getMethod("collapsePanels");
				}
				meth.setAccessible(true);
				meth.invoke(statusbarservice);

				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				findViewById(R.id.bidlayout).setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LOW_PROFILE);
			} catch (Exception ex) {
			}
		}
	}

	// respond to button selected in dialog
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Sqlhelper mSQLHelper = Sqlhelper
				.getInstance(getApplicationContext());
        // The bid buttons become clickable again for every result, so a cancelled dialog also
        // unlocks them.
        Button b = (Button)findViewById(2000);
        b.setClickable(true);
        b = (Button)findViewById(2001);
        b.setClickable(true);
		int bn = Integer.parseInt(mSQLHelper.get_setting("round"));
		if (resultCode == RESULT_OK && requestCode == 10000) {
			// The chosen code is appended to bidarray and stored with the current seat's letter at
			// index bidcount, the index ongloballyssnare reads it back from.
			int result = data.getIntExtra("result", 0);
			bidarray[++bidcount] = result;
			String displayname = "";
			switch (active_player) {
			case 0:
				displayname = getResources().getString(R.string.W);
				break;
			case 1:
				displayname = getResources().getString(R.string.N);
				break;
			case 2:
				displayname = getResources().getString(R.string.E);
				break;
			case 3:
				displayname = getResources().getString(R.string.S);
				break;
			}
			mSQLHelper.bidentry(Integer.toString(result), displayname, board,
					bidcount, bn);
			// The same count of trailing passes as in the replay, e.g. 1H, pass, pass, pass gives
			// 3.
			pass_counter = 0;
			for (int i = bidcount; i > 0; i--) {
				if (bidarray[i] == 36)
					pass_counter++;
				else
					break;
			}
			Log.v("passcounter", Integer.toString(pass_counter));

			if (result != 36 && result != 37 && result != 38) {
				current_bid = result;
				current_bid_doubled = false;
				current_bid_redoubled = false;
				current_bidder = active_player;
			}
			if (result == 37) {
				current_bid_doubled = true;
			} else if (result == 38) {
				current_bid_redoubled = true;
			}

			// Cleared before the end-of-auction check, which sets it again if this bid closed the
			// auction.
			saved_active_player = -1;

			addToTable(result);

			// (three passes after bid) or (four passes and no bid)
			if (pass_counter == 3 && current_bid != -1) {
				// rotateLayout is called right away so the finished auction is shown upright to
				// North or South.
				saved_active_player = active_player;
				Button b3 = (Button) findViewById(R.id.button_forward);
				b3.setVisibility(View.VISIBLE);

				b = (Button) findViewById(2000);
				b.setVisibility(View.INVISIBLE);
				b = (Button) findViewById(2001);
				b.setVisibility(View.INVISIBLE);
				if (active_player == 2 || active_player == 0) {
					if (rotate_compass)
						active_player = 1;
					else
						active_player = 3;
					first_bid = true;
				} else {
					if (rotate_compass)
						active_player = 1;
					else
						active_player = 3;
				}
				rotateLayout();
			} else if (pass_counter == 4 && current_bid == -1) {
				saved_active_player = active_player;
				Button b4 = (Button) findViewById(R.id.button_forward);
				b4.setVisibility(View.VISIBLE);

				b = (Button) findViewById(2000);
				b.setVisibility(View.INVISIBLE);
				b = (Button) findViewById(2001);
				b.setVisibility(View.INVISIBLE);
				if (active_player == 2 || active_player == 0) {
					if (rotate_compass)
						active_player = 1;
					else
						active_player = 3;
					first_bid = true;
				} else {
					if (rotate_compass)
						active_player = 1;
					else
						active_player = 3;
				}
				rotateLayout();
			}
		}
	}

	/**
	 * Gets around deprecated method for SDK < 16
	 * 
	 * @param victim The view whose OnGlobalLayoutListener we should remove
	 * @param listener The OnGlobalLayoutListener to remove
	 */
	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View victim,
			OnGlobalLayoutListener listener) {
		// removeOnGlobalLayoutListener only exists from API 16; older versions use the deprecated
		// name.
		if (Build.VERSION.SDK_INT < 16) {
			victim.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			victim.getViewTreeObserver()
					.removeOnGlobalLayoutListener(listener);
		}
	}

	/**
	 * Figures out the contract based on the bidding and starts the next activity
	 */
	public void finishBidding() {
		Sqlhelper mSQLHelper = Sqlhelper
				.getInstance(this);
		mSQLHelper.set_setting("Board",
				"game_in_progress");
		// current_bid is -1 when four passes ended the auction; the board is then stored as passed
		// out with level 0, and ConfirmActivity opens.
		if (current_bid == -1 || current_bid == 36) {
			mSQLHelper.set_setting(0, "contract_level");
			mSQLHelper.set_setting("", "contract_declarer");
			mSQLHelper.set_setting("", "contract_double");
			mSQLHelper.set_setting("", "contract_tricks");
			mSQLHelper.set_setting("", "contract_lead_suit");
			mSQLHelper.set_setting("", "contract_lead_value");

			mSQLHelper.set_setting(getResources().getString(R.string.contr_pass),
					"contract_suit");

			FragmentManager fragmentManager = getSupportFragmentManager();
			HeaderFragment headerFragment = (HeaderFragment) fragmentManager
					.findFragmentById(R.id.frag_header);
			headerFragment.UpdateFragment();

			Intent intent = new Intent(this, ConfirmActivity.class);
			startActivity(intent);
		} else {
			// Level and suit come from the final bid, e.g. code 17 is stored as level 4 in hearts;
			// a redouble takes precedence over a double when both flags are set.
			mSQLHelper.set_setting(current_bid / 5 + 1,
					"contract_level");

			String suit = "";
			switch (current_bid % 5) {
			case 0:
				suit = getResources().getString(R.string.new_club);
				break;
			case 1:
				suit = getResources().getString(R.string.new_diamond);
				break;
			case 2:
				suit = getResources().getString(R.string.new_heart);
				break;
			case 3:
				suit = getResources().getString(R.string.new_spade);
				break;
			case 4:
				suit = getResources().getString(R.string.NT);
				break;
			default:
				suit = "";
				break;
			}
			mSQLHelper.set_setting(suit, "contract_suit");

			if (current_bid_redoubled)
				mSQLHelper.set_setting("xx", "contract_double");
			else if (current_bid_doubled)
				mSQLHelper.set_setting("x", "contract_double");
			else
				mSQLHelper.set_setting("", "contract_double");

			// The declarer's letter is stored for seats 0 to 3.
			int int_direction = DetermineDeclarer();
			switch (int_direction) {
			case 0:
				mSQLHelper.set_setting(getResources().getString(R.string.W),
						"contract_declarer");
				break;
			case 1:
				mSQLHelper.set_setting(getResources().getString(R.string.N),
						"contract_declarer");
				break;
			case 2:
				mSQLHelper.set_setting(getResources().getString(R.string.E),
						"contract_declarer");
				break;
			case 3:
				mSQLHelper.set_setting(getResources().getString(R.string.S),
						"contract_declarer");
				break;
			default:
				break;
			}

			FragmentManager fragmentManager = getSupportFragmentManager();
			HeaderFragment headerFragment = (HeaderFragment) fragmentManager
					.findFragmentById(R.id.frag_header);
			headerFragment.UpdateFragment();

			int scoring = Integer.parseInt(mSQLHelper
					.get_setting("settings3"));
			scoring &= 3;

			// Bit 0x10 of settings1 sends play to LeadActivity first; otherwise the result screen
			// is chosen from settings3 as in onFragmentInteraction.
			if ((Integer.parseInt(mSQLHelper.get_setting("settings1")) & 0x10) == 0x10) {

				Intent intent = new Intent(this, LeadActivity.class);
				startActivity(intent);
			} else {
				if (scoring == 0) {
					Intent intent = new Intent(this, TricksActivity.class);
					startActivity(intent);
				} else if (scoring == 2) {
					Intent intent = new Intent(this, TricksMadeActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, TricksEURActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Determines who actually did the bidding to declare the contract
	 * 
	 * @return an int representing the declarer
	 */
	public int DetermineDeclarer() {
		Sqlhelper mSQLHelper = Sqlhelper
				.getInstance(this);
		int bn = Integer.parseInt(mSQLHelper.get_setting("round"));
		String contrString = "";

		// contrString is the final contract's suit as the same resource text that is derived for
		// each stored bid below.
		switch (current_bid % 5) {
		case 0:
			contrString = getResources().getString(R.string.new_club);
			break;
		case 1:
			contrString = getResources().getString(R.string.new_diamond);
			break;
		case 2:
			contrString = getResources().getString(R.string.new_heart);
			break;
		case 3:
			contrString = getResources().getString(R.string.new_spade);
			break;
		case 4:
			contrString = getResources().getString(R.string.NT);
			break;
		default:
			contrString = "";
			break;
		}

		// Stored bids are read from index 1 upward; index i belongs to seat (i - 1 + board) % 4.
		int i_result = 1;
		String bidstring = mSQLHelper.getbid(board, i_result, bn);
		String checkstring = "";

		while (!bidstring.equals("")) {
			int i_bidstring = Integer.parseInt(bidstring);
			if (i_bidstring != 36 && i_bidstring != 37 && i_bidstring != 38) {
				switch (i_bidstring % 5) {
				case 0:
					checkstring = getResources().getString(R.string.new_club);
					break;
				case 1:
					checkstring = getResources()
							.getString(R.string.new_diamond);
					break;
				case 2:
					checkstring = getResources().getString(R.string.new_heart);
					break;
				case 3:
					checkstring = getResources().getString(R.string.new_spade);
					break;
				case 4:
					checkstring = getResources().getString(R.string.NT);
					break;
				default:
					checkstring = "";
					break;
				}
			} else
				checkstring = "";

			// first bid of the contract's suit by the declaring partnership
			if (checkstring.equals(contrString)
					&& (current_bidder % 2 == (i_result - 1 + board) % 4 % 2)) {
				// Seats 0 and 2 are even and 1 and 3 odd, so equal parity means the same
				// partnership. E.g. on board 1, North bids 1H at index 1 and South ends in 4H:
				// current_bidder 3 is odd, index 1 belongs to seat 1, also odd, so North declares.
				return (i_result - 1 + board) % 4;
			}
			i_result += 1;
			bidstring = mSQLHelper.getbid(board, i_result, bn);
		}

		// If no matching bid is found, West (0) is returned.
		return 0;
	}

	@Override
	public void onResume() {
		// refresh the header

		FragmentManager fragmentManager = getSupportFragmentManager();
		HeaderFragment headerFragment = (HeaderFragment) fragmentManager
				.findFragmentById(R.id.frag_header);
		headerFragment.UpdateFragment();

		// No transition animation; polling starts at once, and networkRunnable then repeats
		// itself.
		overridePendingTransition(0, 0);
		networkHandler.postDelayed(networkRunnable, 0);
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the pending runnable stops the self-rescheduling poll while the screen is
		// paused.
		networkHandler.removeCallbacks(networkRunnable);
	}

	OnClickListener calltdlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(BidActivity.this);
			// Calling is allowed only when the enabletd preference is true; a missing preference
			// counts as false.
			boolean tdok = false;
			if (prefs.contains("enabletd")) {
				tdok = prefs.getBoolean("enabletd", false);
			}
			if (tdok) {
				tdcomm = new CommunicationFunctions(BidActivity.this);

				String sendmess = tdcomm.createCallTDMessage();
				tdcomm.setOnComFinishedListener(TDCalled);
				tdcomm.sendReceive(sendmess);
			} else {
				AlertDialog failed = DialogMessages.createTextDialogColor(
						BidActivity.this,
						getResources().getString(R.string.calltd_notenabled),
						getResources().getString(R.string.calltd),
						"red");
				failed.show();
				Button button = (Button) failed.getButton(AlertDialog.BUTTON_POSITIVE);
				if (button != null) {
					button.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.custombackbutton));
				}
			}

		}
	};

	OnComFinishedListener TDCalled = new OnComFinishedListener() {

		@Override
		public void onComFinished() {
			// The first reply field picks the dialog: a connection failure, calltddisabled, a
			// notd: time or a queue position.
			String mess = tdcomm.return_message[0];

			if (mess.equals("noresponse")
					|| mess.equals("timeout") || mess.startsWith("nonetwork") || mess.startsWith("wrongnetwork")) { // bad
													// connection
				AlertDialog failed = DialogMessages.createTextDialog(
						BidActivity.this,
						getResources().getString(R.string.calltd_fail),
						getResources().getString(R.string.calltd));
				failed.show();
				Button button = (Button) failed.getButton(AlertDialog.BUTTON_POSITIVE);
				if (button != null) {
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
				}

			} else if (mess.equals("calltddisabled")) {
				AlertDialog failed = DialogMessages.createTextDialog(
						BidActivity.this,
						getResources()
								.getString(R.string.calltd_maxlicences),
						getResources().getString(R.string.calltd));
				failed.show();

				Button button = (Button) failed.getButton(AlertDialog.BUTTON_POSITIVE);
				if (button != null) {
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
				}
			} else {
				// A first field containing notd carries a number after notd:, capped at 3600
				// before it goes into the message, e.g. notd:5000 shows 3600; any other reply is
				// read as Qno: followed by a queue position.
				String[] messsplit = mess.split(";");
				if (messsplit[0].contains("notd")) {
					int timetd = Integer.parseInt(messsplit[0].replace(
							"notd:", ""));
					if (timetd > 3600)
						timetd = 3600;
					String faildialogtext = String.format(getResources()
							.getString(R.string.calltd_notd), timetd);
					AlertDialog failed = DialogMessages.createTextDialogColor(
							BidActivity.this,
							faildialogtext,
							getResources().getString(R.string.calltd_nocontact),
							"red");
					failed.show();
					Button button = (Button) failed
							.getButton(AlertDialog.BUTTON_POSITIVE);
					if (button != null) {
						button.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.custombackbutton));
					}

				} else {
					String faildialogtext = getResources().getString(
							R.string.calltd_queue1) // queue number is counted
													// from 0
							+ (Integer.parseInt(mess.replace("Qno:", "")) + 1);
					AlertDialog faildialog = DialogMessages.createTextDialogColor(
							BidActivity.this, faildialogtext, getResources()
									.getString(R.string.calltd),
							"green");
					faildialog.show();
					Button buttonf = (Button) faildialog
							.getButton(AlertDialog.BUTTON_POSITIVE);
					if (buttonf != null) {
						buttonf.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.customtablebutton));
					}
				}
			}

		}
	};

	public void sendbidlog() {
		Sqlhelper mSQLHelper = Sqlhelper
				.getInstance(getApplicationContext());

		// Runs only with a game id; it builds a plain-text log of every stored auction of the
		// game, with one line per call and its delay, and sends it with the bid-log prefix.
		String gameid = mSQLHelper.get_setting("gameid");
		if (!gameid.equals("")) {
			SavedResult[] results = mSQLHelper.getAllResult(Integer
					.parseInt(gameid));

			String tableno = mSQLHelper.get_setting("tableno");
			String section = mSQLHelper.get_setting("section");

			String ignoretablet = "XXXXXXX\r\n";
			String savestring = ignoretablet
					+ getResources().getString(R.string.tabletext2) + " "
					+ section + tableno + "\r\n";

			int oldround = 0;
			int oldboard = 0;

			for (int i = 0; i < results.length; i++) {
				if (results[i] != null) {
					String[] bidarray = mSQLHelper
							.getcompletebid(results[i].board, 1,
									results[i].round);
					// Boards whose index 1 is empty have no bids and are left out.
					if (!bidarray[1].equals("")) {
						// Round and board headings are written only when they differ from the
						// previously logged result.
						if (oldround != results[i].round) {

							savestring += "=====" + "\r\n";
							savestring += "ROUND " + results[i].round + "\r\n";
							savestring += "======" + "\r\n";
						}
						if (oldboard != results[i].board) {
							savestring += "#" + results[i].board
									+ "\r\n";
						}
						oldboard = results[i].board;
						oldround = results[i].round;

						// Walks the stored entries from index 0 until one has an empty code;
						// fields 0, 1 and 2 of an entry hold its timestamp, code and seat name.
						for (int bid_counter = 0;; bid_counter++) {
							String[] bidout = mSQLHelper.getcompletebid(
									results[i].board, bid_counter,
									results[i].round);
							String[] prevstring = mSQLHelper.getcompletebid(
									results[i].board, bid_counter - 1,
									results[i].round);

							if (bidout[1].equals(""))
								break;
							String savestring2 = bidout[2] + ": ";
							int value = Integer.parseInt(bidout[1]);
							// code 100 marks the start of the bidding and is
							// not logged
							if (value != 100) {
								if (value == 36) {
									savestring2 += getResources().getString(
											R.string.contr_pass);
								} else if (value == 37) {
									savestring2 += "x";
								} else if (value == 38) {
									savestring2 += "xx";
								} else {
									// The same level and suit decoding as in addToTable, with
									// letters instead of symbols, e.g. 17 becomes 4H.
									savestring2 += Integer.toString(value / 5 + 1);

									switch (value % 5) {
									case 0:
										savestring2 += "C";
										break;
									case 1:
										savestring2 += "D";
										break;
									case 2:
										savestring2 += "H";
										break;
									case 3:
										savestring2 += "S";
										break;
									case 4:
										savestring2 += "NT";
										break;
									default:
										break;
									}
								}
								Date d1 = null;
								Date d2 = null;

								SimpleDateFormat dformat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								// An unparsable timestamp falls back to the current time; a
								// negative gap is logged as 0, and otherwise milliseconds are cut
								// to whole seconds, e.g. 3500 ms gives (3 s).
								try {
									d1 = dformat.parse(bidout[0]);
								} catch (ParseException e) {
									d1 = new Date();
								}
								try {
									d2 = dformat.parse(prevstring[0]);
								} catch (ParseException e) {
									d2 = new Date();
								}
								long diffsec = d1.getTime() - d2.getTime();
								diffsec = diffsec < 0 ? 0 : diffsec / 1000;

								savestring2 += " ("
										+ Long.toString(diffsec) + " s)"
										+ "\r\n";

								savestring += savestring2;
							}
						}

					}
				}
			}

			// The bid-log header is put in front of the text before sending.
			bidlogcomm = new CommunicationFunctions(this);
			savestring = bidlogcomm.createBidLogMessage() + savestring;
			bidlogcomm.setOnComFinishedListener(bidloglyssnare);
			bidlogcomm.sendReceive(savestring);

		}
	}

	/**
	 * Empty listener: the server's answer to the bid log is not used.
	 */
	OnComFinishedListener bidloglyssnare = new OnComFinishedListener() {

		@Override
		public void onComFinished() {

		}

	};
}
