/*
 * Shows a bridge bidding dialog: a grid of level-and-suit buttons plus pass, double and redouble
 * buttons, whose view ids are also the value returned to the caller. onCreate sizes the window,
 * reads colour, font-size and orientation settings, and registers a global layout listener that
 * runs once. That listener reads the caller's extras (direction, current_bid, current_bidder,
 * doubled, redoubled), rotates the layout to face the given seat and builds every view. All
 * buttons share one touch listener: a press shows a large preview of the call, and a release on
 * the same button starts a two-second countdown on a progress bar, after which the pressed id is
 * returned with RESULT_OK and the activity finishes.
 */
package com.galvivia.bridgetab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The "result" extra is a button id: 0 to 34 encode level id / 5 + 1 and suit id % 5 (0 clubs, 1
 * diamonds, 2 hearts, 3 spades, 4 no trump), and 36, 37 and 38 mean pass, double and redouble. For
 * example, id 17 gives level 17 / 5 + 1 = 4 and suit 17 % 5 = 2, so four hearts.
 */
public class BidDialogActivity extends Activity
{
	int rotate_state = 0;
	/**
	 * Id of the button last pressed, written on ACTION_DOWN and read when ACTION_UP schedules the
	 * result.
	 */
	int chosen_button = 0;
	String chosen_suit = "";
	/**
	 * Progress bar value, reset to 100 on each press and lowered by one on every 20 ms tick, so
	 * the 100 ticks of the 2000 ms countdown bring it down to about zero.
	 */
	int progress = 100;
	/**
	 * Bit 0x10 of the "settings3" setting; it selects the other of the two rotations given to each
	 * seat.
	 */
	boolean rotate_compass = false;
	Typeface card_font;
	/**
	 * The Timer sends the result after the delay, while ctimer below only animates the progress
	 * bar; both are cancelled and replaced on each new release.
	 */
	Timer timer;
	TimerTask timerTask;
	CountDownTimer ctimer;
	/**
	 * Button text is drawn at bigger_font * font_size pixels, and the preview at five times that.
	 */
	float bigger_font = 1.4f;
	/**
	 * Pixel size read from the "device_fontsize" setting in onCreate.
	 */
	int font_size;
	int heartcolour;
	int diamondcolour;
	int clubcolour;
	int spadecolour;
	/**
	 * Bounds of the pressed button in its parent's coordinates, captured on ACTION_DOWN so that
	 * move and up events can tell whether the finger is still on that button.
	 */
	Rect hitRect;
	/**
	 * Shared by all 38 buttons; the button's id alone selects the preview text and the value
	 * returned.
	 */
	private View.OnTouchListener contract_listener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Seats 0 and 2 are turned 90 or 270 degrees by the layout code, which puts the
			// preview in a narrow side column, so "vertical" breaks the no-trump preview onto two
			// lines.
			int direction = getIntent().getExtras().getInt("direction") % 4;
			boolean vertical = (direction == 2 || direction == 0);

			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Event coordinates are relative to the button, so adding its left and top
				// converts them into the parent coordinates that hitRect uses.
				if (hitRect.contains(v.getLeft() + (int) event.getX(), v.getTop()
						+ (int) event.getY())) {
					event.getX();
					event.getY();

					// Cancelling the pending timer makes a later release replace the earlier
					// choice instead of sending a second result.
					if (timer != null) {
						timer.cancel();
					}
					// The task sends the value chosen_button had when it was scheduled.
					// Releasing again within two seconds cancels the old timer first, so only one
					// result is ever sent.
					final int released_button = chosen_button;
					timerTask = new TimerTask()
					{
						public void run()
						{
							Intent returnIntent = new Intent();
							returnIntent.putExtra("result", released_button);
							setResult(RESULT_OK, returnIntent);
							finish();
							timer = null;
						}
					};

					// The old countdown is stopped so that two animations do not both lower the
					// shared progress value.
					if (ctimer != null) {
						ctimer.cancel();

					}

					// Runs for 2000 ms with a tick every 20 ms, matching the delay of the timer
					// scheduled below, so the bar empties as the result is about to be sent.
					ctimer = new CountDownTimer(2000, 20)
					{

						@Override
						public void onTick(long millisUntilFinished)
						{
							// Id 1300 is the progress bar created by the layout listener, so this
							// relies on that listener having already built the views.
							ProgressBar pb = (ProgressBar) findViewById(1300);
							pb.setVisibility(View.VISIBLE);
							pb.setProgress(progress);
							progress--;
						}

						@Override
						public void onFinish()
						{
						}
					}.start();

					Sqlhelper.getInstance(getApplicationContext());
					timer = new Timer();
					// The result is sent only after the two-second delay, which leaves time to
					// press another button instead.
					timer.schedule(timerTask, 2000);
					// Returning true consumes the release, so the button's own click handling does
					// not run.
					return true;
				}

			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A new press resets the hit area and restarts the progress value at 100 before
				// the preview is drawn.
				hitRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

				progress = 100;
				int id = v.getId();
				chosen_button = id;
				Spannable contract_text = new SpannableString("");
				CustomTypefaceSpan cts;
				// Only meaningful for the grid ids 0 to 34, which give levels 1 to 7; pass, double
				// and redouble ignore it.
				String tmp = Integer.toString(id / 5 + 1);
				if (id == 36) {
					String tmp2 = getResources().getString(R.string.contr_pass);
					contract_text = new SpannableString(tmp2);
					contract_text.setSpan(new RelativeSizeSpan(0.5f), 0, tmp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				} else if (id == 37) {
					contract_text = new SpannableString("x");
					contract_text.setSpan(new RelativeSizeSpan(0.9f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (id == 38) {
					contract_text = new SpannableString("xx");
					contract_text.setSpan(new RelativeSizeSpan(0.8f), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				else {
					// The suit spans start at index 1 because the level is always a single digit,
					// so the suit symbol alone takes the suit colour and the card font.
					switch (id % 5) {
					case 4:
						// For example, id 24 gives "5" followed by the no-trump string, with a
						// line break between them on seats 0 and 2.
						tmp += ((vertical) ? "\n" + getResources().getString(R.string.NT) : getResources().getString(R.string.NT));
						contract_text = new SpannableString(tmp);
						contract_text.setSpan(new RelativeSizeSpan(0.8f), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					case 3:
						tmp += getResources().getString(R.string.new_spade);
						contract_text = new SpannableString(tmp);
						contract_text.setSpan(new ForegroundColorSpan(spadecolour), 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						cts = new CustomTypefaceSpan(card_font);
						contract_text.setSpan(cts, 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					case 2:
						tmp += getResources().getString(R.string.new_heart);
						contract_text = new SpannableString(tmp);
						contract_text.setSpan(new ForegroundColorSpan(heartcolour), 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						cts = new CustomTypefaceSpan(card_font);
						contract_text.setSpan(cts, 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					case 1:
						tmp += getResources().getString(R.string.new_diamond);
						contract_text = new SpannableString(tmp);
						contract_text.setSpan(new ForegroundColorSpan(diamondcolour), 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						cts = new CustomTypefaceSpan(card_font);
						contract_text.setSpan(cts, 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					case 0:
						tmp += getResources().getString(R.string.new_club);
						contract_text = new SpannableString(tmp);
						contract_text.setSpan(new ForegroundColorSpan(clubcolour), 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						cts = new CustomTypefaceSpan(card_font);
						contract_text.setSpan(cts, 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					}

				}

				// Bold is applied over the whole preview after the branch-specific spans,
				// whichever branch ran.
				contract_text.setSpan(new StyleSpan(Typeface.BOLD), 0, contract_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				TextView hey_tv = (TextView) findViewById(1000);
				hey_tv.setTextColor(Color.BLACK);
				hey_tv.setText(contract_text);
				// With font_size 20, the preview is 5 * 1.4 * 20 = 140 px.
				hey_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5 * bigger_font * font_size);
				hey_tv.setIncludeFontPadding(false);

				return true;

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Staying inside the pressed button keeps consuming events so the preview remains.
				if (hitRect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
					return true;
				} else {
					// Movement out of the current button.
					TextView hey_tv = (TextView) findViewById(1000);
					// Returning false after leaving the button means a later release outside
					// hitRect schedules nothing.
					hey_tv.setText("");
					return false;
				}
			}

			// Other actions, such as a cancelled gesture, are not handled here.
			return false;
		}

	};
	/**
	 * Builds the whole dialog after the first layout pass, when the layout already has a real
	 * width and height for the sideways placement below.
	 */
	ViewTreeObserver.OnGlobalLayoutListener ongloballyssnare = new ViewTreeObserver.OnGlobalLayoutListener()
	{

		@SuppressLint("NewApi")
		@Override
		public void onGlobalLayout()
		{
			Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());

			LinearLayout vertical_layout = (LinearLayout) findViewById(R.id.bid_layout);

			LinearLayout.LayoutParams area_params = null;
			View root = vertical_layout.getRootView();
			root.setBackgroundColor(Color.WHITE);
			CustomTypefaceSpan cts;
			Spannable contract_text = new SpannableString("");
			Bundle extras = getIntent().getExtras();

			// Seats are taken modulo 4; the remaining extras decide which bids and which double
			// buttons are shown.
			int direction = extras.getInt("direction") % 4;
			int current_bid = extras.getInt("current_bid");
			int current_bidder = extras.getInt("current_bidder");
			boolean is_doubled = extras.getBoolean("doubled");
			boolean is_redoubled = extras.getBoolean("redoubled");

			int degrees_turned = 0;

			// The setting is stored as a decimal string, and Integer.parseInt throws if it is not
			// numeric.
			rotate_compass = (Integer.parseInt(sqlhelper.get_setting("settings3")) & 0x10) == 16;
			// Seat to rotation: 0 gives 90 or 270, 1 gives 180 or 0, 2 gives 270 or 90, and 3
			// gives 0 or 180, the first value being used when rotate_compass is set.
			if (direction == 0) {
				if (rotate_compass == true) {
					degrees_turned = 270;
				} else {
					degrees_turned = 90;
				}
			} else if (direction == 1) {

				if (rotate_compass == true) {

					degrees_turned = 0;
				} else {

					degrees_turned = 180;
				}
			}

			else if (direction == 2) {

				if (rotate_compass == true) {
					degrees_turned = 90;
				} else {
					degrees_turned = 270;
				}

			} else if (direction == 3) {

				if (rotate_compass == true) {
					degrees_turned = 180;
				} else {
					degrees_turned = 0;
				}
			}
			vertical_layout.setRotation(degrees_turned);

			// Upright or upside down: the preview area (weight 3) sits above the seven bid rows
			// (weight 1 each) in the same vertical layout.
			if (degrees_turned == 0 || degrees_turned == 180) {
				LinearLayout bid_area = new LinearLayout(BidDialogActivity.this);
				bid_area.setId(2000);
				area_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				area_params.weight = 3;
				area_params.height = 0;
				bid_area.setLayoutParams(area_params);
				TextView hey_tv = new TextView(BidDialogActivity.this);
				hey_tv.setId(1000);
				LinearLayout.LayoutParams hey_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				hey_tv.setLayoutParams(hey_params);
				hey_tv.setGravity(Gravity.CENTER);
				hey_tv.setIncludeFontPadding(false);

				bid_area.addView(hey_tv);
				vertical_layout.addView(bid_area);
			} else {
				// Turned sideways: lay out horizontally and swap the layout's width and height.
				vertical_layout.setOrientation(LinearLayout.HORIZONTAL);
				// These are the sizes before the swap below, since requestLayout only applies the
				// new size on a later pass.
				int width = vertical_layout.getWidth();
				int height = vertical_layout.getHeight();
				if (degrees_turned == 270) {
					// Rotation turns the view about its centre, and swapping the sizes moves that
					// centre. For width 600 and height 1000 the centre moves from (300, 500) to
					// (500, 300), and offsets of -200 and +200 move it back.
					vertical_layout.setTranslationX((width - height) / 2);
					vertical_layout.setTranslationY((height - width) / 2);
				} else {
					vertical_layout.setTranslationX((width - height) / 2);
					vertical_layout.setTranslationY((height - width) / 2);
				}
				LayoutParams layout_params = vertical_layout.getLayoutParams();
				// Swapping width and height lets the rotated layout fill the same screen area.
				layout_params.height = width;
				layout_params.width = height;
				vertical_layout.requestLayout();

				// Sideways: a vertical column (id 3000, weight 3) holds the bids, and the preview
				// column to its right has weight 1.5.
				area_params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
				area_params.weight = 3;
				area_params.width = 0;

				LinearLayout vlayout = new LinearLayout(BidDialogActivity.this);
				vlayout.setLayoutParams(area_params);
				vlayout.setId(3000);
				vlayout.setOrientation(LinearLayout.VERTICAL);
				vertical_layout.addView(vlayout);

				LinearLayout bid_area = new LinearLayout(BidDialogActivity.this);
				area_params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
				area_params.weight = (float) 1.5;
				area_params.width = 0;
				bid_area.setLayoutParams(area_params);
				bid_area.setGravity(Gravity.CENTER);

				TextView hey_tv = new TextView(BidDialogActivity.this);
				hey_tv.setId(1000);
				LinearLayout.LayoutParams hey_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				hey_tv.setLayoutParams(hey_params);
				hey_tv.setGravity(Gravity.CENTER);
				hey_tv.setIncludeFontPadding(false);

				bid_area.addView(hey_tv);
				bid_area.setOrientation(LinearLayout.VERTICAL);
				vertical_layout.addView(bid_area);
				// From here on the rows, progress bar and call buttons are added to the column
				// with id 3000 rather than to the rotated root layout.
				vertical_layout = (LinearLayout) findViewById(3000);

			}

			// Seven rows of five buttons give ids 0 to 34, row i being level i + 1 and column j
			// the suit in the order clubs, diamonds, hearts, spades, no trump.
			for (int i = 0; i < 7; i++) {
				LinearLayout bid_line = new LinearLayout(BidDialogActivity.this);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				params2.weight = 1;
				params2.height = 0;
				bid_line.setLayoutParams(params2);

				LinearLayout.LayoutParams bid_params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				bid_params.weight = 1;
				bid_params.width = 0;

				for (int j = 0; j < 5; j++) {
					Button bid_button = new Button(BidDialogActivity.this);

					String tmp = Integer.toString(i % 7 + 1);
					switch (j % 5) {
					case 4:
						String clues = getResources().getString(R.string.NT);
						String tmp2 = tmp + clues;
						contract_text = new SpannableString(tmp2);
						break;
					case 3:
						tmp += getResources().getString(R.string.new_spade);
						contract_text = new SpannableString(tmp);
						contract_text.setSpan(new ForegroundColorSpan(spadecolour), 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						cts = new CustomTypefaceSpan(card_font);
						contract_text.setSpan(cts, 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					case 2:
						tmp += getResources().getString(R.string.new_heart);
						contract_text = new SpannableString(tmp);
						contract_text.setSpan(new ForegroundColorSpan(heartcolour), 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						cts = new CustomTypefaceSpan(card_font);
						contract_text.setSpan(cts, 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					case 1:
						tmp += getResources().getString(R.string.new_diamond);
						contract_text = new SpannableString(tmp);
						contract_text.setSpan(new ForegroundColorSpan(diamondcolour), 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						cts = new CustomTypefaceSpan(card_font);
						contract_text.setSpan(cts, 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					case 0:
						tmp += getResources().getString(R.string.new_club);
						contract_text = new SpannableString(tmp);
						contract_text.setSpan(new ForegroundColorSpan(clubcolour), 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						cts = new CustomTypefaceSpan(card_font);
						contract_text.setSpan(cts, 1, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						break;
					}
					// Bold covers the whole label, including the no-trump case, which has no
					// colour or typeface span.
					contract_text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, contract_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// Id i * 5 + j is the value the touch listener later returns, so this formula
					// and the decoding there must stay in step.
					bid_button.setId(i * 5 + j);
					bid_button.setIncludeFontPadding(false);
					bid_button.setOnTouchListener(contract_listener);
					bid_button.setText(contract_text);
					bid_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigger_font * font_size);
					bid_button.setLayoutParams(bid_params);
					// Bids at or below current_bid are hidden. INVISIBLE still takes up space,
					// which keeps the grid aligned. With current_bid 12 (three hearts), ids 0 to
					// 12 vanish and 13 (three spades) is the lowest offered. A negative
					// current_bid hides none.
					if (i * 5 + j <= current_bid) {
						bid_button.setEnabled(false);
						bid_button.setVisibility(View.INVISIBLE);
					}
					bid_line.addView(bid_button);
				}
				vertical_layout.addView(bid_line);
			}
			// Hidden until the first countdown tick makes it visible.
			LinearLayout progress_line = new LinearLayout(BidDialogActivity.this);
			ProgressBar pb = new ProgressBar(BidDialogActivity.this, null, android.R.attr.progressBarStyleHorizontal);
			pb.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			pb.setVisibility(View.INVISIBLE);
			progress_line.addView(pb);
			// Id 1300 is the id the countdown looks up on each tick.
			pb.setId(1300);
			vertical_layout.addView(progress_line);

			// The bottom row holds pass (weight 2) with double and redouble (weight 1 each); their
			// ids 36, 37 and 38 are also their results.
			LinearLayout pb_buttons = new LinearLayout(BidDialogActivity.this);
			LinearLayout.LayoutParams passparams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			passparams.weight = 2;
			passparams.width = 0;
			passparams.setMargins(5, 5, 5, 5);
			Button bpass = new Button(BidDialogActivity.this);
			String passtext = getResources().getString(R.string.contr_pass);
			Spannable sb = new SpannableString(passtext);
			bpass.setOnTouchListener(contract_listener);
			sb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, passtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			bpass.setText(sb);
			bpass.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigger_font * font_size);
			bpass.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
			bpass.setId(36);
			bpass.setLayoutParams(passparams);
			pb_buttons.addView(bpass);

			LinearLayout.LayoutParams x_params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			x_params.weight = 1;
			x_params.width = 0;
			x_params.setMargins(5, 5, 5, 5);

			Button x_button = new Button(BidDialogActivity.this);
			x_button.setOnTouchListener(contract_listener);
			String xtext = getResources().getString(R.string.double_bid);
			sb = new SpannableString(xtext);
			sb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, xtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			x_button.setText(sb);
			x_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigger_font * font_size);
			x_button.setId(37);
			x_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			x_button.setLayoutParams(x_params);

			// Button is invisible for the partnership to double.
			int number_of_turns = (current_bidder - direction);
			// Double is hidden when the difference is 2 (partner made the last bid), when the
			// contract is already doubled or redoubled, or when no bid exists yet. For example,
			// bidder 1 and seat 3 give -2, so it is hidden, while bidder 3 and seat 0 give 3, so
			// it is shown.
			if (Math.abs(number_of_turns) == 2 || is_doubled == true || is_redoubled == true || current_bid < 0) {
				x_button.setVisibility(View.INVISIBLE);
			}
			pb_buttons.addView(x_button);

			LinearLayout.LayoutParams double_params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			double_params.weight = 1;
			double_params.width = 0;
			double_params.setMargins(5, 5, 5, 5);

			Button double_button = new Button(BidDialogActivity.this);
			String double_text = getResources().getString(R.string.redouble_bid);
			sb = new SpannableString(double_text);
			double_button.setOnTouchListener(contract_listener);
			sb.setSpan(new ForegroundColorSpan(Color.WHITE), 0, double_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			double_button.setText(sb);
			double_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigger_font * font_size);
			double_button.setId(38);

			// Invisible if it cannot be chosen.
			if ((Math.abs(number_of_turns) != 2 && Math.abs(number_of_turns) != 0) || is_doubled == false || is_redoubled == true) {
				// Redouble stays visible only when the last bid came from this seat or its partner
				// (difference 0 or 2), the contract is doubled, and it is not yet redoubled.
				double_button.setVisibility(View.INVISIBLE);
			}

			double_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombluebutton));
			double_button.setLayoutParams(double_params);
			pb_buttons.addView(double_button);

			vertical_layout.addView(pb_buttons);
			// Adding views triggers further layout passes, so the listener removes itself to build
			// the dialog only once instead of adding another copy each time.
			removeOnGlobalLayoutListener(((LinearLayout) findViewById(R.id.bid_layout)), ongloballyssnare);
		}
	};

	/**
	 * Prepares the window and settings; the views are built later in the layout listener.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// No transition animation.
		overridePendingTransition(0, 0);
		// A window feature has to be requested before setContentView, which otherwise throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bid_dialog);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Set some variables.
		clubcolour = (prefs.contains("clubcolour")) ? prefs.getInt("clubcolour", Color.rgb(20, 179, 50)) : Color.rgb(20, 179, 50);
		// Each suit colour comes from the shared preferences when the key exists, and from the
		// fixed default otherwise.
		diamondcolour = (prefs.contains("diamondcolour")) ? prefs.getInt("diamondcolour", Color.rgb(255, 128, 0)) : Color.rgb(255, 128, 0);
		heartcolour = (prefs.contains("heartcolour")) ? prefs.getInt("heartcolour", Color.rgb(255, 0, 0)) : Color.rgb(255, 0, 0);
		spadecolour = (prefs.contains("spadecolour")) ? prefs.getInt("spadecolour", Color.rgb(255, 0, 0)) : Color.rgb(0, 0, 255);

		final Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
		// Must be set before the layout listener runs, since every button text size is derived
		// from it.
		font_size = Integer.parseInt(sqlhelper.get_setting("device_fontsize"));
		card_font = Typeface.createFromAsset(getAssets(), "fonts/cards21.ttf");

		// "normal" or an empty setting locks portrait, and any other value locks reverse portrait.
		String tmp2 = sqlhelper.get_setting("orientation");

		if (tmp2.equals("normal") || tmp2.equals("")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		final LinearLayout vertical_layout = (LinearLayout) findViewById(R.id.bid_layout);

		// Get the screen dimensions dynamically
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Empty until the first ACTION_DOWN replaces it with the pressed button's bounds.
		hitRect = new Rect();

		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
		layoutParams.x = 0;
		// The dialog takes 90% of each screen dimension: a 1080 x 1920 display gives a 972 x 1728
		// window.
		layoutParams.height = (int) (height * 0.9f);
		layoutParams.width = (int) (width * 0.9f);
		layoutParams.y = 0;

		// Apply the newly created LayoutParams to the window
		getWindow().setAttributes(layoutParams);

		rotate_compass = (Integer.parseInt(sqlhelper.get_setting("settings3")) & 0x10) == 16;

		View root = vertical_layout.getRootView();
		root.setBackgroundColor(Color.WHITE);

		ViewTreeObserver testvto = vertical_layout.getViewTreeObserver();

		// A dead observer cannot take listeners, in which case no views are built.
		if (testvto.isAlive()) {
			testvto.addOnGlobalLayoutListener(ongloballyssnare);
		}
	}

	/**
	 * API levels below 16 only have the older removeGlobalOnLayoutListener name, so the call is
	 * chosen by SDK_INT.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		if (Build.VERSION.SDK_INT < 16) {
			// noinspection deprecation
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}
}
