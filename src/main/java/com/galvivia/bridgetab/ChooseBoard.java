/*
 * Lets a player pick a board of the current round from a grid of buttons, four to a row, and sends
 * the chosen board on to the screen that collects the next missing part of its result. onCreate
 * reads the round, game and option bits from the Sqlhelper settings, fills board_array with the
 * round's board numbers and marks each button by its stored result. The touch listener later reads
 * board_array and the bidding flag set there. While the activity is resumed, a handler polls the
 * server every six seconds and updates the network icon and battery from each reply. The TD button
 * sends a call through its own CommunicationFunctions and shows the reply in a coloured dialog,
 * and a long press on the header's help button opens the TD PIN screen instead of help.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galvivia.bridgetab.CommunicationFunctions.OnComFinishedListener;
import com.galvivia.bridgetab.Misc.BatteryFunctions;
import com.galvivia.bridgetab.Misc.Names;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives the header fragment's clicks and touches through the two onFragmentInteraction
 * overloads.
 */
public class ChooseBoard extends FragmentActivity implements
		HeaderFragment.OnFragmentInteractionListener {

	/**
	 * Board numbers in grid order, one per slot. A 0 marks an empty slot, which becomes an
	 * invisible button so that a short last row keeps the same column widths.
	 */
	int board_array[] = new int[128];
	int rotation = 0;
	/**
	 * Bit 64 of settings1. When set, choosing a board opens the bidding screen instead of the
	 * result screens.
	 */
	boolean bidding = false;
	/**
	 * Set by onActivityResult once the deal-entry screen started from onCreate has returned.
	 */
	boolean skip_deal_entry = false;
	/**
	 * Used by the periodic status poll; its replies go to commcheckfinished.
	 */
	CommunicationFunctions servercomm;
	/**
	 * Created anew for each TD call; TDCalled reads the reply from it.
	 */
	CommunicationFunctions tdcomm;
	BatteryFunctions battery;
	/**
	 * Text size from the device_fontsize setting, used in the TD button's AbsoluteSizeSpan, which
	 * measures in pixels.
	 */
	int fontsize = 0;

	/**
	 * Builds the whole screen once: fullscreen setup, an optional result-error dialog,
	 * orientation, the board grid and the two bottom buttons. It may also start deal entry or the
	 * round summary on top of this screen, and it still finishes building the grid under it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_board);
		servercomm = new CommunicationFunctions(this);
		servercomm.setOnComFinishedListener(commcheckfinished);

		battery = new BatteryFunctions(this);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels;
		// Width in density-independent pixels. For example, 1080 px at density 3.0 gives 360 dp,
		// which is below 400, so the back label keeps its normal size.
		float dpWidth = outMetrics.widthPixels / density;
		// Fullscreen plus low profile dims the system bars. onWindowFocusChanged applies both
		// again after the status bar has been pulled down.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		findViewById(R.id.choose_board_layout).setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE);

		// A "wrongresult" extra, whatever its value, opens a red error dialog over the grid. Its
		// positive button gets the custom background only when the dialog has such a button.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("wrongresult")) {
				AlertDialog error = DialogMessages.createTextDialogColor(this,
						getResources().getString(R.string.result_error),
						getResources().getString(R.string.result_error_title),
						"red");
				error.show();
				Button theButton = error
						.getButton(DialogInterface.BUTTON_POSITIVE);
				if (theButton != null)
					theButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.custombackbutton));
			}
		}

		SavedResult result = new SavedResult();
		Sqlhelper helper = Sqlhelper.getInstance(getApplicationContext());
		String orientation = helper.get_setting("orientation");
		// An empty orientation setting counts as normal portrait. Any other value than "normal"
		// turns the screen upside down.
		if (orientation.equals("normal") || orientation.equals("")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		// Integer.parseInt has no fallback here, so each of these settings must hold a number or
		// onCreate throws.
		int round = Integer.parseInt(helper.get_setting("round"));
		int gameid = Integer.parseInt(helper.get_setting("gameid"));
		int boards = Integer.parseInt(helper.get_setting("boards_per_round"));
		int temp = Integer.parseInt(helper.get_setting("settings3"));
		int settings1 = Integer.parseInt(helper.get_setting("settings1"));
		// Bit 64 of settings3. When set, boards that already have a result stay touchable too.
		boolean multiboard = ((temp & 64) == 64);
		bidding = ((settings1 & 64) == 64);

		RoundMovement roundmovement = helper.getRoundMovement(round, gameid);
		float big_textsize;
		// Scale for the back label: 2.5 on screens at least 400 dp wide.
		if (dpWidth < 400) {
			big_textsize = (float) 1;
		} else {
			big_textsize = (float) 2.5;
		}

		String st = helper.get_setting("device_fontsize");
		fontsize = Integer.parseInt(st);

		// Clears all 128 slots, then writes consecutive numbers from start_board. For example,
		// start_board 9 with 4 boards per round gives 9, 10, 11, 12.
		for (int i = 0; i < 128; i++) {
			board_array[i] = 0;
		}
		for (int i = 0; i < boards; i++) {
			board_array[i] = roundmovement.start_board + i;
		}
		// Counts the filled slots. This equals boards_per_round as long as no board number is 0.
		int board_count = 0;
		for (int i = 0; i < 128; i++) {
			if (board_array[i] != 0) {
				board_count++;
			}
		}

		// Rounds up: 6 boards give 2 rows of 8 slots, and the last two slots stay 0.
		int rows = board_count / 4;
		if (board_count % 4 != 0) {
			rows++;
		}

		ScrollView scroll = (ScrollView) findViewById(R.id.scrollid);
		LinearLayout scroll_layout = (LinearLayout) findViewById(R.id.scroll_layout_id);

		Log.v("blaj", "innan forloop");
		if (board_count > rows * 4) {
			// move played boards behind the unplayed ones
			int j = 0;
			for (int i = 0; i < board_count; i++) {
				if (helper.ResultExists(board_array[i], round, gameid)) {
					board_array[j + board_count] = board_array[i];
					j++;
				}
			}
			int k = 0;
			for (int i = 0; i < board_count; i++) {
				if (!helper.ResultExists(board_array[i], round, gameid)) {
					board_array[k] = board_array[i];
					k++;
				}
			}
			for (int i = 0; i < j; i++) {
				board_array[k + i] = board_array[i + board_count];
				board_array[i + board_count] = 0;
			}
		}

		String NS_name = helper.get_setting("pair_NS");
		String EW_name = helper.get_setting("pair_EW");
		String sres;
		// When either pair setting is "0", this screen hands over at once to deal entry or to the
		// round summary.
		if (NS_name.equals("0") || EW_name.equals("0")) {
			sres = helper.get_setting("flag_to_record_deal");
			int flag_to_record_deal = Integer.parseInt(sres);
			// Deal entry needs bit 0x20 of settings1 and the round's bit in flag_to_record_deal.
			// Round 3, for example, tests 2^2 = 4.
			if (((settings1 & 0x20) == 32) && !skip_deal_entry) {
				if ((flag_to_record_deal & (int) Math.pow(2, (round - 1))) != 0) {
					Intent entering_deal = new Intent(this,
							EnterDealActivity.class);
					// Request code 30000 brings control back to onActivityResult, which then marks
					// the round end and opens the summary.
					startActivityForResult(entering_deal, 30000);
				} else {
					// Both paths from here set round_end to 1 before opening the summary.
					helper.set_setting(1, "round_end");
					Intent round_summary = new Intent(this,
							RoundSummaryActivity.class);
					startActivity(round_summary);
				}
			} else {
				helper.set_setting(1, "round_end");
				Intent round_summary = new Intent(this,
						RoundSummaryActivity.class);
				startActivity(round_summary);
			}
		}

		int count = 0;
		for (int i = 0; i < rows; i++) {
			// One horizontal row per four slots, added to the inner layout of the scroll view.
			LinearLayout layout = new LinearLayout(ChooseBoard.this);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			for (int j = 0; j < 4; j++) {
				int k = i * 4 + j;
				BoardButton btnTag = new BoardButton(this, board_array[k]);
				LinearLayout.LayoutParams buttonparams;
				buttonparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Equal weight on all four buttons shares the row width evenly among them, hidden
				// ones included.
				buttonparams.weight = 1;
				Log.v("blaj", "innan resultsexist");
				// Played state: 2 when the stored suit equals the skip-contract string, 3 when a
				// ruling is stored, 1 for any other stored result, 0 when there is no result.
				if (helper.ResultExists(board_array[k], round, gameid)) {
					result = helper.getResult(board_array[k], round, gameid);

					if (result.suit.equals(getResources().getString(
							R.string.contr_skip))) {
						btnTag.setplayed(2);
					} else if (!result.ruling.equals("")) {
						// A disabled button does not pass touches to its touch listener, so a
						// board with a ruling cannot be chosen even with multiboard set.
						btnTag.setEnabled(false);
						btnTag.setplayed(3);
					} else
						btnTag.setplayed(1);
					// Rises only for slots with a stored result, so it reaches board_count once
					// every board has been played.
					count++;

				} else
					btnTag.setplayed(0);

				Log.v("blaj", "efter resultsexist");
				btnTag.setLayoutParams(buttonparams);
				// count equals board_count only once every real board has a stored result, which
				// starts the round summary. The padding slots after it do not start it again.
				if (count == board_count && board_array[k] != 0) {
					Intent round_summary = new Intent(this,
							RoundSummaryActivity.class);
					startActivity(round_summary);
				}
				// Hidden slots keep their space. Played boards get no listener unless multiboard
				// is set, so without it they cannot be chosen again.
				if (board_array[k] == 0)
					btnTag.setVisibility(View.INVISIBLE);
				else if (multiboard || (btnTag.getplayed() == 0))
					btnTag.setOnTouchListener(OnClickedBoardListener);

				layout.addView(btnTag);
			}
			scroll_layout.addView(layout);
		}
		Log.v("blaj", "efter forloop");

		Button backbutton = (Button) findViewById(R.id.button_back);
		backbutton.setOnClickListener(backlyssnare);
		String back_text = (String) getResources().getText(R.string.back);
		Spannable back_span = new SpannableString(back_text);
		// Scales the whole back label by big_textsize.
		back_span.setSpan(new RelativeSizeSpan(big_textsize), 0,
				back_span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		backbutton.setText(back_span);

		Button tdbutton = (Button) findViewById(R.id.button_td);
		tdbutton.setOnClickListener(calltdlistener);
		String td_text = (String) getResources().getText(R.string.TD);
		Spannable td_span = new SpannableString(td_text);
		td_span.setSpan(new AbsoluteSizeSpan(fontsize), 0, td_span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tdbutton.setText(td_span);

		Log.v("blaj", "innan header");
		HeaderFragment header = (HeaderFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_header);
		header.UpdateFragment();
		Log.v("blaj", "efter header");
		// Stores "Board" under game_in_progress each time this screen is built.
		helper.set_setting("Board", "game_in_progress");
		Log.v("blaj", "efter sql-sparning");
	}

	/**
	 * Routes header button clicks by view id. For made_button, the low two bits of settings3 pick
	 * the tricks screen, the same way the board listener does: 0 opens TricksActivity, 2 opens
	 * TricksMadeActivity, and 1 or 3 open TricksEURActivity. button_board opens a new copy of this
	 * activity.
	 */
	@Override
	public void onFragmentInteraction(View v) {
		Sqlhelper helper = Sqlhelper.getInstance(getApplicationContext());
		Context context = this;
		Intent intent;
		switch (v.getId()) {
		case R.id.dealer_button:
			intent = new Intent(context, DealerActivity.class);
			startActivity(intent);
			break;
		case R.id.fragbutton:
			intent = new Intent(context, DisplayContractActivity.class);
			startActivity(intent);
			break;
		case R.id.made_button:
			int temp = Integer.parseInt(helper.get_setting("settings3"));
			int i = temp & 3;
			if (i == 0) {
				intent = new Intent(context, TricksActivity.class);
				startActivity(intent);
			} else if (i == 2) {
				intent = new Intent(context, TricksMadeActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(context, TricksEURActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.table_button:
			Names names = new Names(this);
			names.DisplayNames();
			break;
		case R.id.button_board:
			intent = new Intent(this, ChooseBoard.class);
			startActivity(intent);
			break;
		}
	}

	Timer longPressTimer;
	TimerTask longPressTask;

	/**
	 * Tells a long press on the help button from a tap. Every event builds a new TimerTask, but
	 * only ACTION_DOWN schedules one, 1000 ms later. If it fires, it opens the TD PIN screen and
	 * clears longPressTimer, so the following ACTION_UP finds no timer and shows no help. A
	 * release inside the area before then cancels the timer and shows help, and moving out of the
	 * area cancels it with nothing shown.
	 */
	@Override
	public void onFragmentInteraction(final View v, MotionEvent event) {
		longPressTask = new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(ChooseBoard.this, TDPINActivity.class);
				startActivity(intent);
				if (longPressTimer != null) longPressTimer.cancel();
				longPressTimer = null;
			}
		};
		Button pushbutton = (Button) findViewById(R.id.help_button);
		Rect hitRect = new Rect();
		pushbutton.getHitRect(hitRect);
		// enlarge the hit area around the help button
		hitRect.inset(-hitRect.width(), -hitRect.height());
		// Keeps the timer from before this event, because the ACTION_DOWN branch replaces the
		// field.
		Timer timer = longPressTimer;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (timer != null) timer.cancel();
			longPressTimer = new Timer();
			longPressTimer.schedule(longPressTask, 1000);
			v.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& timer != null) {
			// Event coordinates are relative to v. Adding v's left and top moves them into the
			// parent's coordinates, which is the frame that getHitRect uses.
			if (hitRect.contains(
					v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
				timer.cancel();
				v.setPressed(false);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.help_text));

				// Reports itself as a text editor, which lets an input method connect to the page.
				WebView input = new WebView(this) {

					// lets the soft keyboard treat the page as a text editor
					@Override
					public boolean onCheckIsTextEditor() {
						return true;
					}

				};
				Sqlhelper helper = Sqlhelper.getInstance(this.getApplicationContext());
				// When suppresshelp is "1", no dialog opens and the button is only released.
				if (!helper.get_setting("suppresshelp").equals("1")) {
					input.loadUrl("file:///android_asset/Help/html/select_board.html");
					input.getSettings().setBuiltInZoomControls(true);
					 input.getSettings().setUseWideViewPort(true);
					input.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							// Followed links load inside the same WebView instead of leaving the
							// dialog.
							view.loadUrl(url);
							return true;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
							// hides the software keyboard
							inputMethodManager.hideSoftInputFromWindow(view
									.getWindowToken(), 0);
						}
					});
					// The empty listener is enough, because an AlertDialog closes after any of its
					// buttons is pressed.
					builder.setNegativeButton(
							getResources().getString(R.string.close),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					builder.setView(input);
					android.app.AlertDialog dialog = builder.create();
					dialog.show();
					// Once the dialog is showing, its window attributes are copied and widened so
					// that it fills the screen in both directions.
					android.view.WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
					layoutParams.copyFrom(dialog.getWindow().getAttributes());
					layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
					 layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
					dialog.getWindow().setAttributes(layoutParams);

				} else {
					v.setPressed(false);
				}
			} else if (!hitRect.contains(v.getLeft() + (int) event.getX(),
					v.getTop() + (int) event.getY())) {
				// Releasing outside the enlarged area cancels the long press and shows no help.
				timer.cancel();
				v.setPressed(false);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging out of the area cancels the timer and clears longPressTimer, so the later
			// ACTION_UP does nothing.
			if (!hitRect.contains(
					v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
				if (timer != null) {
					timer.cancel();
					longPressTimer = null;
					v.setPressed(false);
				}
			}
		}
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.choose_board, menu);
		return true;
	}

	/**
	 * The home item navigates up to the parent activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	Handler networkHandler = new Handler();
	/**
	 * Each run sends a status request and posts itself again 6000 ms later, so the chain keeps
	 * going until onPause removes it.
	 */
	Runnable networkRunnable = new Runnable() {
		@Override
		public void run() {
			servercomm.sendReceive("checkserverstatusmain");
			networkHandler.postDelayed(this, 6000);
		}
	};

	@Override
	public void onResume() {
		HeaderFragment header = (HeaderFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_header);
		header.UpdateFragment();
		overridePendingTransition(0, 0);
		// A delay of 0 sends the first status check as soon as the activity resumes. The header is
		// refreshed on every resume so that it matches changes made on other screens.
		networkHandler.postDelayed(networkRunnable, 0);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the pending runnable ends the polling chain while the activity is paused.
		networkHandler.removeCallbacks(networkRunnable);
	}

	/**
	 * Shows the press on ACTION_DOWN. On ACTION_UP, and on ACTION_CANCEL when there are fewer than
	 * 12 boards, it stores the board number and opens the next screen. It returns true in the
	 * remaining cases so that the later events of the gesture still arrive here.
	 */
	OnTouchListener OnClickedBoardListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Sqlhelper helper = Sqlhelper.getInstance(getApplicationContext());
			String NS_name;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_UP) {
				v.setPressed(false);
				int count = 0;
				// Counts the filled slots among the first 64 entries.
				for (int i = 0; i < 64; i++) {
					if (board_array[i] != 0)
						count++;
				}
				// With 12 or more boards, a cancelled touch, as when the ScrollView takes over a
				// drag, chooses nothing. With fewer boards, a cancel still counts as a choice.
				if (event.getAction() == MotionEvent.ACTION_CANCEL
						&& count >= 12)
					return false;

				String sres;
				BoardButton bb = (BoardButton) v;
				// The board number is stored before any screen opens, so the next activity can
				// read it from the settings.
				helper.set_setting(bb.getboard(), "board");
				NS_name = helper.get_setting("demo");
				Intent intent;
				// In bidding mode, the board also goes in the intent extra, and the header refresh
				// and the firstempty lookup are skipped.
				if (bidding) {
					intent = new Intent(ChooseBoard.this, BidActivity.class);
					intent.putExtra("board", bb.getboard());
					startActivity(intent);
					return false;
				}
				HeaderFragment header = (HeaderFragment) getSupportFragmentManager()
						.findFragmentById(R.id.frag_header);
				header.UpdateFragment();
				// firstempty picks the screen from its value. Any value outside 1 to 5 opens
				// nothing and leaves this screen in place.
				switch (helper.firstempty(getApplicationContext())) {
				case 5:
					intent = new Intent(ChooseBoard.this,
							ConfirmActivity.class);
					startActivity(intent);
					break;
				case 4:
					sres = helper.get_setting("settings3");
					// Uses the same low-two-bit choice of tricks screen as made_button in
					// onFragmentInteraction.
					int tricks_option = Integer.parseInt(sres) & 3;
					if (tricks_option == 0) {
						intent = new Intent(ChooseBoard.this,
								TricksActivity.class);
						startActivity(intent);
					} else if (tricks_option == 2) {
						intent = new Intent(ChooseBoard.this,
								TricksMadeActivity.class);
						startActivity(intent);
					} else {
						intent = new Intent(ChooseBoard.this,
								TricksEURActivity.class);
						startActivity(intent);
					}
					break;
				case 3:
					intent = new Intent(ChooseBoard.this, DealerActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(ChooseBoard.this,
							DisplayContractActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(ChooseBoard.this, ChooseBoard.class);
					startActivity(intent);
					break;
				}
			}

			return true;

		}
	};

	OnClickListener backlyssnare = new OnClickListener() {
		@Override
		public void onClick(View v) {

			ChooseBoard.this.finish();
		}
	};

	OnClickListener calltdlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A TD call is made only when the "enabletd" preference is true; an absent key counts
			// as false.
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(ChooseBoard.this);
			boolean use_td = false;
			if (sharedPreferences.contains("enabletd"))
				use_td = sharedPreferences.getBoolean("enabletd", false);
			if (use_td) {
				// A fresh object is made for each press, and TDCalled reads the reply from
				// whatever tdcomm holds when it runs.
				tdcomm = new CommunicationFunctions(ChooseBoard.this);
				String tdmessage = tdcomm.createCallTDMessage();
				tdcomm.setOnComFinishedListener(TDCalled);
				tdcomm.sendReceive(tdmessage);

			} else {
				AlertDialog error = DialogMessages.createTextDialogColor(
						ChooseBoard.this, getResources().getString(
								R.string.calltd_notenabled), getResources()
								.getString(R.string.calltd), "red");
				error.show();
				Button theButton = error
						.getButton(DialogInterface.BUTTON_POSITIVE);
				if (theButton != null)
					theButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.custombackbutton));
			}
		}

	};

	/**
	 * Turns the TD server's reply into a dialog: red for failures and refusals, green with a queue
	 * position.
	 */
	OnComFinishedListener TDCalled = new OnComFinishedListener() {

		@Override
		public void onComFinished() {

			// Only the first element of the reply is read. "noresponse" and "timeout" both count
			// as a failed call, and so does no or the wrong Wi-Fi network.
			String td_return = tdcomm.return_message[0];
			if (td_return.equals("noresponse") || td_return.equals("timeout") || td_return.startsWith("nonetwork") || td_return.startsWith("wrongnetwork")) {
				AlertDialog error = DialogMessages.createTextDialogColor(
						ChooseBoard.this, getResources().getString(
								R.string.calltd_fail), getResources()
								.getString(R.string.calltd), "red");
				error.show();
				Button theButton = error
						.getButton(DialogInterface.BUTTON_POSITIVE);
				if (theButton != null)
					theButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.custombackbutton));
			} else if (td_return.equals("calltddisabled")) {
				// "calltddisabled" gets its own message, separate from the other failures.
				AlertDialog error = DialogMessages.createTextDialogColor(
						ChooseBoard.this, getResources().getString(
								R.string.calltd_maxlicences), getResources()
								.getString(R.string.calltd), "red");
				error.show();
				Button theButton = error
						.getButton(DialogInterface.BUTTON_POSITIVE);
				if (theButton != null)
					theButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.custombackbutton));
			} else {

				// Splits on ';', but only the first part is checked for "notd".
				String[] res1 = td_return.split(";");
				if (res1[0].contains("notd")) {
					AlertDialog error;

					// The wait time after "notd:" is capped at 60 * 60 = 3600. For example,
					// "notd:5000" shows 3600 and "notd:90" shows 90.
					int max_duration = 60;
					String td_notd = res1[0];
					td_notd = td_notd.replace("notd:", "");
					int td_duration = Integer.parseInt(td_notd);
					if (td_duration > (max_duration * 60))
						td_duration = max_duration * 60;
					error = DialogMessages.createTextDialogColor(
							ChooseBoard.this, String.format(getResources()
									.getString(R.string.calltd_notd),
									(int) td_duration), getResources()
									.getString(R.string.calltd_nocontact),
							"red");
					error.show();
					Button theButton = error
							.getButton(DialogInterface.BUTTON_POSITIVE);
					if (theButton != null)
						theButton
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.custombackbutton));

				} else {
					// Any other reply is read as a queue number: "Qno:" is removed from the whole
					// reply and the number is shown plus one, so "Qno:0" shows as 1.
					td_return = td_return.replace("Qno:", "");
					int queue_no = Integer.parseInt(td_return);
					queue_no++;
					AlertDialog error = DialogMessages.createTextDialogColor(
							ChooseBoard.this, getResources().getString(
									R.string.calltd_queue1)
									+ queue_no, getResources().getString(
									R.string.calltd), "green");
					error.show();
					Button theButton = error
							.getButton(DialogInterface.BUTTON_POSITIVE);
					if (theButton != null)
						theButton.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.customtablebutton));

				}
			}
		}
	};

	/**
	 * Runs after each poll reply. It refreshes the battery and then sets the network icon from the
	 * reply's first element: one red icon for nonetwork, another for wrongnetwork, yellow for
	 * timeout and green for anything else. The icon is set only when its view exists.
	 */
	CommunicationFunctions.OnComFinishedListener commcheckfinished = new CommunicationFunctions.OnComFinishedListener() {

		@Override
		public void onComFinished() {
			battery.updateBattery();

			ImageView netindicator = (ImageView) findViewById(R.id.network);
			if (netindicator != null) {
				if (servercomm.return_message[0].startsWith("nonetwork")) {
					netindicator.setImageDrawable(getResources().getDrawable(
							R.drawable.wifired2));
				} else if (servercomm.return_message[0].startsWith("wrongnetwork")) {
					netindicator.setImageDrawable(getResources().getDrawable(
							R.drawable.wifired3));
				} else if (servercomm.return_message[0].equals("timeout")) {
					netindicator.setImageDrawable(getResources().getDrawable(
							R.drawable.wifiyellow2));
				} else {
					netindicator.setImageDrawable(getResources().getDrawable(
							R.drawable.wifigreen2));
				}
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// When the window loses focus, for example while the status bar is pulled down, the bar is
		// collapsed through reflection on StatusBarManager: "collapse" up to API 16 and
		// "collapsePanels" after. Any exception is swallowed, and because the fullscreen flags are
		// applied again inside the try, a failure also skips that step.
		if (!hasFocus) {
			try {
				int currentapiVersion = android.os.Build.VERSION.SDK_INT;
				@SuppressWarnings("all")

				Object service2 = getSystemService("statusbar");
				Class<?> statusbarmanager = Class
						.forName("android.app.StatusBarManager");
				Method panelmethod;
				if (currentapiVersion <= 16) {
					panelmethod = statusbarmanager.getMethod("collapse");
				} else {
					panelmethod = statusbarmanager.getMethod("collapsePanels");
				}
				panelmethod.setAccessible(true);
				panelmethod.invoke(service2);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				findViewById(R.id.choose_board_layout).setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LOW_PROFILE);

			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onStop() {
		// Clears the long-press fields, so the next ACTION_DOWN schedules a new timer without a
		// previous one to cancel.
		longPressTask = null;
		longPressTimer = null;
		super.onStop();
	}

	/**
	 * Request code 30000 comes back from deal entry. With any result code, including a cancel, it
	 * sets skip_deal_entry, stores round_end as 1 and opens the round summary.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Sqlhelper helper = Sqlhelper.getInstance(getApplicationContext());
		Intent round_summary;
		switch (requestCode) {
		case 30000:
			skip_deal_entry = true;
			helper.set_setting(1, "round_end");
			round_summary = new Intent(this, RoundSummaryActivity.class);
			startActivity(round_summary);
			break;
		default:
			break;
		}
	}

}
