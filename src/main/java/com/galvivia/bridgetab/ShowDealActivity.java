/*
 * Shows one finished bridge board: the four hands with point totals, a grid of makable tricks per
 * seat and denomination, and rows of best-scoring contracts. onCreate unpacks the int array from
 * the launching Intent and fills the twenty trick-count fields. It then calls calculateOptimum,
 * which uses CreateScoreArray, checkForSacrifice and getContractFromArray to score all 140
 * contracts and build text lines; these lines become extra rows and also decide which grid cells
 * get highlighted. A one-shot global layout listener then sizes every text from the
 * device_fontsize setting, finding the added rows again by their ids from 10000 upward. The
 * forward button clears the stored contract settings, checks the lead card against the leader's
 * hand and opens RoundSummaryActivity, while onStop and onRestart time how long the screen was
 * away.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;
import com.galvivia.bridgetab.Misc.DealFunctions;

import java.util.Timer;
import java.util.TimerTask;

/**
 * State lives in package-private fields that onCreate fills and that the listeners and scoring
 * methods read later, so anything they use must be set in onCreate before the first listener can
 * fire or calculateOptimum runs.
 */
public class ShowDealActivity extends Activity {
	/**
	 * ARGB colour ints read from the default SharedPreferences in onCreate, with fixed RGB
	 * fallbacks; they colour only the suit symbol character in spans, never a whole cell.
	 */
	int heartcolour,clubcolour,diamondcolour,spadecolour;
	/**
	 * Trick counts as decimal strings, one per seat and denomination; they stay empty unless the
	 * deal array carries the trick table, and CreateScoreArray and getContractFromArray parse them
	 * with Integer.parseInt, so all twenty must hold digits before either method runs.
	 */
	String makable_north_h,makable_north_s,makable_north_c,makable_north_d,makable_north_nt,makable_east_h,makable_east_s,makable_east_c,makable_east_d,makable_east_nt,makable_south_h,makable_south_s,makable_south_c,makable_south_d,makable_south_nt,makable_west_h,makable_west_s,makable_west_c,makable_west_d,makable_west_nt;
	DealFunctions df;
	Typeface card_font;
	/**
	 * Pixel size set by the layout listener to device_fontsize times 1.2; every other text size it
	 * applies is a fixed fraction of this value.
	 */
	float deal_text_size = 0;
	/**
	 * System.nanoTime() taken in onStop; onRestart subtracts it from the current nanoTime to
	 * measure how long the screen was hidden.
	 */
	long sleep = 0;
	/**
	 * include_makable comes from bit 1 of settings2. makable_format 0 shows contract levels
	 * (tricks minus 6) and 1 shows raw trick counts. number_of_opts counts the per-denomination
	 * optimum lines, which is also the number of rows added with ids from 10000.
	 */
	boolean include_makable = false;
	int number_of_opts = 0, makable_format = 0;

	/**
	 * Pixel font size from the device_fontsize setting; onCreate uses it directly only for the
	 * board label, at 1.5 times.
	 */
	int fontsize = 0;
	/**
	 * Lead card, lead suit and declarer as passed in the Intent extras; oklistener compares them
	 * with resource strings (R.string.W, N, E, S and the suit symbols), so callers must send
	 * exactly those texts.
	 */
	String leadvalue = "";
	String leadsuit = "";
	String declarer = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero resources suppress the transition animation; onResume repeats the call so coming
		// back to this screen is not animated either.
		overridePendingTransition(0,0);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_deal);
		df = new DealFunctions(this);
		// The full-screen window flag and the hidden status bar below together take the whole
		// display for the board.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View contentview = findViewById(R.id.show_deal_layout);
		contentview.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		Bundle extras = getIntent().getExtras();
		int[] deals;
		// Without extras the array holds only a board number of 0; being shorter than 26 entries
		// it skips the trick table and the optimum, so every grid cell shows "-".
		if(extras != null)
		{
			deals = extras.getIntArray("deals");
			declarer = extras.getString("declarer");
			leadvalue = extras.getString("leadvalue");
			leadsuit = extras.getString("leadsuit");


		}else{
			deals = new int[1];
			deals[0]=0;
		}


		// The card font is applied to suit symbols through CustomTypefaceSpan and to the suit
		// label columns set up later in onCreate.
		card_font = Typeface.createFromAsset(getAssets(), "fonts/cards21.ttf");


		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Each colour uses the same default both when the key is absent and as the getInt
		// fallback, so each contains test picks the same value a single getInt call would.
		if(prefs.contains("clubcolour"))
		{
			clubcolour = prefs.getInt("clubcolour", Color.rgb(20,179,50));

		}else{
			clubcolour = Color.rgb(20,179,50);
		}

		if(prefs.contains("diamondcolour"))
		{
			diamondcolour= prefs.getInt("diamondcolour", Color.rgb(255,128,0));

		}else{
			diamondcolour = Color.rgb(255,128,0);
		}
		if(prefs.contains("heartcolour"))
		{
			heartcolour = prefs.getInt("heartcolour", Color.rgb(255,0,0));

		}else{
			heartcolour = Color.rgb(255,0,0);
		}
		if(prefs.contains("spadecolour"))
		{
			spadecolour = prefs.getInt("spadecolour", Color.rgb(0,0,255));

		}else{
			spadecolour = Color.rgb(0,0,255);
		}
		// Settings come back as strings; device_fontsize, settings2 and settings3 must hold
		// integer text, otherwise parseInt throws NumberFormatException and onCreate fails.
		Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
		fontsize = Integer.parseInt(sql.get_setting("device_fontsize"));

		String orientation_string = sql.get_setting("orientation");
		// An empty orientation setting counts as normal, so only a stored value other than
		// "normal" turns the screen to reverse portrait.
		if(orientation_string.equals("normal") || orientation_string.equals(""))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		int settings2 = Integer.parseInt(sql.get_setting("settings2"));
		if((settings2 & 1) == 1)
		{
			include_makable = true;
		}
		int settings3 = Integer.parseInt(sql.get_setting("settings3"));
		if((settings3 & 8) == 0)
		{
			makable_format = 1;
		}

		LinearLayout makable_layout = (LinearLayout) findViewById(R.id.makable_layout);
		LinearLayout makable_layout2 = (LinearLayout) findViewById(R.id.makable_layout2);
		LinearLayout makable_layout3 = (LinearLayout) findViewById(R.id.makable_layout3);
		// When the table is off, the three makable layouts are hidden but the grid cells are still
		// filled below, so their ids must exist in the layout either way.
		if(!include_makable)
		{
			makable_layout.setVisibility(View.GONE);
			makable_layout2.setVisibility(View.GONE);
			makable_layout3.setVisibility(View.GONE);
		}

		// Empty strings keep each grid cell on its "-" branch when there is no trick table: an
		// empty value is never parsed, so the count stays 0.
		makable_north_c = "";
		makable_north_d = "";
		makable_north_h = "";
		makable_north_s = "";
		makable_north_nt = "";
		makable_south_c = "";
		makable_south_d = "";
		makable_south_h = "";
		makable_south_s = "";
		makable_south_nt = "";
		makable_west_c = "";
		makable_west_d = "";
		makable_west_h = "";
		makable_west_s = "";
		makable_west_nt = "";
		makable_east_c = "";
		makable_east_d = "";
		makable_east_h = "";
		makable_east_s = "";
		makable_east_nt = "";

		// The table needs deals[16] through deals[25], so an array of 25 or fewer entries skips
		// it. The twenty nibbles run north, east, south, west, each seat in the order clubs,
		// diamonds, hearts, spades, notrump, so a seat's five counts straddle array entries.
		// Example: deals[16] = 0x9A gives north clubs (0x9A & 0xF0)/16 = 9 and north diamonds 0x9A
		// & 0xF = 10.
		if(deals.length > 25)
		{
			// each entry packs two trick counts, high nibble first
			makable_north_c = Integer.toString((int) ((deals[16]&0xF0)/16));
			makable_north_d = Integer.toString(deals[16]&0xF);

			makable_north_h = Integer.toString((int) ((deals[17]&0xF0)/16));
			makable_north_s = Integer.toString(deals[17]&0xF);

			makable_north_nt = Integer.toString((int) ((deals[18]&0xF0)/16));
			makable_east_c = Integer.toString(deals[18]&0xF);

			makable_east_d = Integer.toString((int) ((deals[19]&0xF0)/16));
			makable_east_h = Integer.toString(deals[19]&0xF);

			makable_east_s = Integer.toString((int) ((deals[20]&0xF0)/16));
			makable_east_nt = Integer.toString(deals[20]&0xF);

			makable_south_c = Integer.toString((int) ((deals[21]&0xF0)/16));
			makable_south_d = Integer.toString(deals[21]&0xF);

			makable_south_h = Integer.toString((int) ((deals[22]&0xF0)/16));
			makable_south_s = Integer.toString(deals[22]&0xF);

			makable_south_nt = Integer.toString((int) ((deals[23]&0xF0)/16));
			makable_west_c = Integer.toString(deals[23]&0xF);

			makable_west_d = Integer.toString((int) ((deals[24]&0xF0)/16));
			makable_west_h = Integer.toString(deals[24]&0xF);

			makable_west_s = Integer.toString((int) ((deals[25]&0xF0)/16));
			makable_west_nt = Integer.toString(deals[25]&0xF);

			// A nibble of 15 is turned into "0" for all twenty fields; doing it before
			// calculateOptimum means the grid and the scoring both read 0 tricks.
			if(makable_north_c.equals("15"))
				makable_north_c="0";

			if(makable_north_d.equals("15"))
				makable_north_d="0";

			if(makable_north_h.equals("15"))
				makable_north_h="0";

			if(makable_north_s.equals("15"))
				makable_north_s="0";

			if(makable_north_nt.equals("15"))
				makable_north_nt="0";

			if(makable_south_c.equals("15"))
				makable_south_c="0";

			if(makable_south_d.equals("15"))
				makable_south_d="0";

			if(makable_south_h.equals("15"))
				makable_south_h="0";

			if(makable_south_s.equals("15"))
				makable_south_s="0";

			if(makable_south_nt.equals("15"))
				makable_south_nt="0";

			if(makable_west_c.equals("15"))
				makable_west_c="0";

			if(makable_west_d.equals("15"))
				makable_west_d="0";

			if(makable_west_h.equals("15"))
				makable_west_h="0";

			if(makable_west_s.equals("15"))
				makable_west_s="0";

			if(makable_west_nt.equals("15"))
				makable_west_nt="0";

			if(makable_east_c.equals("15"))
				makable_east_c="0";

			if(makable_east_d.equals("15"))
				makable_east_d="0";

			if(makable_east_h.equals("15"))
				makable_east_h="0";

			if(makable_east_s.equals("15"))
				makable_east_s="0";

			if(makable_east_nt.equals("15"))
				makable_east_nt="0";


		}

		// deals[0] is the board number shown in the label; CreateScoreArray also derives the
		// declarer rotation from it through (board-1)%4.
		int board=deals[0];

		// Runs only when the trick table is present, after the trick strings are filled, because
		// CreateScoreArray parses them.
		String optimum_result = deals.length > 25 ? calculateOptimum(board) : "";


		// calculateOptimum writes one newline-terminated line per denomination and then a summary
		// of "level+symbol:" entries with no trailing newline, so the last array element is the
		// summary and number_of_opts counts only the denomination lines. With no trick table the
		// text is empty, split yields one empty element and number_of_opts is 0.
		String[] optlines = optimum_result.split("\n");
		number_of_opts = optlines.length-1;
		// Cells showing raw tricks are matched against the optimum line with levels as tricks.
		if(makable_format == 1)
			optlines[number_of_opts] = levelsToTricks(optlines[number_of_opts]);

		// Each of the twenty cells follows the same steps: parse the count, show "-" at 6 tricks
		// or fewer, otherwise render level or raw tricks plus the denomination symbol, bold from
		// the game level, and highlight when the summary line contains the cell's text.
		TextView north_nt = (TextView) findViewById(R.id.makable_north1);

		int north_nt_number = 0;
		String north_nt_text="";
		if(!makable_north_nt.equals(""))
			north_nt_number= Integer.parseInt(makable_north_nt);

		// Six tricks or fewer cannot make a one-level contract, so those cells show "-". Example:
		// 9 notrump tricks show "3" plus the NT symbol in format 0, and "9" plus the symbol in
		// format 1.
		if(north_nt_number>6)
		{
			if(makable_format == 0)
			{

				north_nt_text= Integer.toString((north_nt_number-6));	
			}else
			{
				north_nt_text = Integer.toString((north_nt_number));
			}
			north_nt_text+=getResources().getString(R.string.symbol_nt);
			north_nt.setText(north_nt_text);
			// Notrump cells turn bold from 9 tricks, the three-level game in bridge scoring; major
			// suits use more than 9 and minor suits more than 10 below.
			if(north_nt_number>8)
				north_nt.setTypeface(null,Typeface.BOLD);

			// A plain substring test against the summary, so the cell text must be built exactly
			// like summary entries. Example: "3" plus the NT symbol is found in a summary such as
			// "4♠:3" followed by the NT symbol and ":".
			if(optlines[optlines.length-1].contains(north_nt_text))
			{
				north_nt.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}

		}else
		{
			north_nt.setText("-");
		}

		TextView south_nt = (TextView) findViewById(R.id.makable_south1);

		int south_nt_number = 0;
		String south_nt_text="";
		if(!makable_south_nt.equals(""))
			south_nt_number= Integer.parseInt(makable_south_nt);

		if(south_nt_number>6)
		{
			if(makable_format == 0)
			{

				south_nt_text= Integer.toString((south_nt_number-6));	
			}else
			{
				south_nt_text = Integer.toString((south_nt_number));
			}
			south_nt_text+=getResources().getString(R.string.symbol_nt);
			south_nt.setText(south_nt_text);
			if(south_nt_number>8)
				south_nt.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(south_nt_text))
			{
				south_nt.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			south_nt.setText("-");
		}

		
		TextView east_nt = (TextView) findViewById(R.id.makable_east1);

		int east_nt_number = 0;
		String east_nt_text="";
		if(!makable_east_nt.equals(""))
			east_nt_number= Integer.parseInt(makable_east_nt);

		if(east_nt_number>6)
		{
			if(makable_format == 0)
			{

				east_nt_text= Integer.toString((east_nt_number-6));	
			}else
			{
				east_nt_text = Integer.toString((east_nt_number));
			}
			east_nt_text+=getResources().getString(R.string.symbol_nt);
			east_nt.setText(east_nt_text);
			if(east_nt_number>8)
				east_nt.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(east_nt_text))
			{
				east_nt.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			east_nt.setText("-");
		}

		TextView west_nt = (TextView) findViewById(R.id.makable_west1);

		int west_nt_number = 0;
		String west_nt_text="";
		if(!makable_west_nt.equals(""))
			west_nt_number= Integer.parseInt(makable_west_nt);

		if(west_nt_number>6)
		{
			if(makable_format == 0)
			{

				west_nt_text= Integer.toString((west_nt_number-6));	
			}else
			{
				west_nt_text = Integer.toString((west_nt_number));
			}
			west_nt_text+=getResources().getString(R.string.symbol_nt);
			west_nt.setText(west_nt_text);
			if(west_nt_number>8)
				west_nt.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(west_nt_text))
			{
				west_nt.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			west_nt.setText("-");
		}


		// Suit cells differ from notrump cells only in styling: the colour span and the card font
		// span cover just the last character, where the appended suit symbol ends.
		TextView north_spades = (TextView) findViewById(R.id.makable_north2);

		int north_spades_number = 0;
		String north_spades_text="";
		if(!makable_north_s.equals(""))
			north_spades_number= Integer.parseInt(makable_north_s);

		if(north_spades_number>6)
		{
			if(makable_format == 0)
			{

				north_spades_text= Integer.toString((north_spades_number-6));	
			}else
			{
				north_spades_text = Integer.toString((north_spades_number));

			}
			north_spades_text+=getResources().getString(R.string.new_spade);
			Spannable sb = new SpannableString(north_spades_text);
			sb.setSpan(new ForegroundColorSpan(spadecolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			north_spades.setText(sb);
			// Major-suit cells turn bold from 10 tricks, the four-level game.
			if(north_spades_number>9)
				north_spades.setTypeface(null,Typeface.BOLD);

			// The highlight test uses the plain String, not the Spannable, so the spans play no
			// part in the match.
			if(optlines[optlines.length-1].contains(north_spades_text))
			{
				north_spades.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			north_spades.setText("-");
		}


		TextView south_spades = (TextView) findViewById(R.id.makable_south2);

		int south_spades_number = 0;
		String south_spades_text="";
		if(!makable_south_s.equals(""))
			south_spades_number= Integer.parseInt(makable_south_s);

		if(south_spades_number>6)
		{
			if(makable_format == 0)
			{

				south_spades_text= Integer.toString((south_spades_number-6));	
			}else
			{
				south_spades_text = Integer.toString((south_spades_number));

			}
			south_spades_text+=getResources().getString(R.string.new_spade);
			Spannable sb = new SpannableString(south_spades_text);
			sb.setSpan(new ForegroundColorSpan(spadecolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			south_spades.setText(sb);
			if(south_spades_number>9)
				south_spades.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(south_spades_text))
			{
				south_spades.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			south_spades.setText("-");
		}


		TextView east_spades = (TextView) findViewById(R.id.makable_east2);

		int east_spades_number = 0;
		String east_spades_text="";
		if(!makable_east_s.equals(""))
			east_spades_number= Integer.parseInt(makable_east_s);

		if(east_spades_number>6)
		{
			if(makable_format == 0)
			{

				east_spades_text= Integer.toString((east_spades_number-6));	
			}else
			{
				east_spades_text = Integer.toString((east_spades_number));

			}
			east_spades_text+=getResources().getString(R.string.new_spade);
			Spannable sb = new SpannableString(east_spades_text);
			sb.setSpan(new ForegroundColorSpan(spadecolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			east_spades.setText(sb);
			if(east_spades_number>9)
				east_spades.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(east_spades_text))
			{
				east_spades.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			east_spades.setText("-");
		}

		TextView west_spades = (TextView) findViewById(R.id.makable_west2);

		int west_spades_number = 0;
		String west_spades_text="";
		if(!makable_west_s.equals(""))
			west_spades_number= Integer.parseInt(makable_west_s);

		if(west_spades_number>6)
		{
			if(makable_format == 0)
			{

				west_spades_text= Integer.toString((west_spades_number-6));	
			}else
			{
				west_spades_text = Integer.toString((west_spades_number));

			}
			west_spades_text+=getResources().getString(R.string.new_spade);
			Spannable sb = new SpannableString(west_spades_text);
			sb.setSpan(new ForegroundColorSpan(spadecolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			west_spades.setText(sb);
			if(west_spades_number>9)
				west_spades.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(west_spades_text))
			{
				west_spades.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			west_spades.setText("-");
		}


		// Hearts repeat the major-suit rules used for spades, with heartcolour on the symbol.
		TextView north_hearts = (TextView) findViewById(R.id.makable_north3);


		int north_hearts_number = 0;
		String north_hearts_text="";
		if(!makable_north_h.equals(""))
			north_hearts_number= Integer.parseInt(makable_north_h);

		if(north_hearts_number>6)
		{
			if(makable_format == 0)
			{

				north_hearts_text= Integer.toString((north_hearts_number-6));	
			}else
			{
				north_hearts_text = Integer.toString((north_hearts_number));
			}
			north_hearts_text+=getResources().getString(R.string.new_heart);
			Spannable sb = new SpannableString(north_hearts_text);
			sb.setSpan(new ForegroundColorSpan(heartcolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			north_hearts.setText(sb);
			if(north_hearts_number>9)
				north_hearts.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(north_hearts_text))
			{
				north_hearts.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			north_hearts.setText("-");
		}


		TextView south_hearts = (TextView) findViewById(R.id.makable_south3);

		int south_hearts_number = 0;
		String south_hearts_text="";
		if(!makable_south_h.equals(""))
			south_hearts_number= Integer.parseInt(makable_south_h);

		if(south_hearts_number>6)
		{
			if(makable_format == 0)
			{

				south_hearts_text= Integer.toString((south_hearts_number-6));	
			}else
			{
				south_hearts_text = Integer.toString((south_hearts_number));
			}
			south_hearts_text+=getResources().getString(R.string.new_heart);
			Spannable sb = new SpannableString(south_hearts_text);
			sb.setSpan(new ForegroundColorSpan(heartcolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			south_hearts.setText(sb);
			if(south_hearts_number>9)
				south_hearts.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(south_hearts_text))
			{
				south_hearts.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			south_hearts.setText("-");
		}
		
		TextView east_hearts = (TextView) findViewById(R.id.makable_east3);

		int east_hearts_number = 0;
		String east_hearts_text="";
		if(!makable_east_h.equals(""))
			east_hearts_number= Integer.parseInt(makable_east_h);

		if(east_hearts_number>6)
		{
			if(makable_format == 0)
			{

				east_hearts_text= Integer.toString((east_hearts_number-6));	
			}else
			{
				east_hearts_text = Integer.toString((east_hearts_number));
			}
			east_hearts_text+=getResources().getString(R.string.new_heart);
			Spannable sb = new SpannableString(east_hearts_text);
			sb.setSpan(new ForegroundColorSpan(heartcolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			east_hearts.setText(sb);
			if(east_hearts_number>9)
				east_hearts.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(east_hearts_text))
			{
				east_hearts.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			east_hearts.setText("-");
		}
		
		TextView west_hearts = (TextView) findViewById(R.id.makable_west3);

		int west_hearts_number = 0;
		String west_hearts_text="";
		if(!makable_west_h.equals(""))
			west_hearts_number= Integer.parseInt(makable_west_h);

		if(west_hearts_number>6)
		{
			if(makable_format == 0)
			{

				west_hearts_text= Integer.toString((west_hearts_number-6));	
			}else
			{
				west_hearts_text = Integer.toString((west_hearts_number));
			}
			west_hearts_text+=getResources().getString(R.string.new_heart);
			Spannable sb = new SpannableString(west_hearts_text);
			sb.setSpan(new ForegroundColorSpan(heartcolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			west_hearts.setText(sb);
			if(west_hearts_number>9)
				west_hearts.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(west_hearts_text))
			{
				west_hearts.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			west_hearts.setText("-");
		}


		TextView north_diamonds = (TextView) findViewById(R.id.makable_north4);

		int north_diamonds_number = 0;
		String north_diamonds_text="";
		if(!makable_north_d.equals(""))
			north_diamonds_number= Integer.parseInt(makable_north_d);

		if(north_diamonds_number>6)
		{
			if(makable_format == 0)
			{

				north_diamonds_text= Integer.toString((north_diamonds_number-6));	
			}else
			{
				north_diamonds_text = Integer.toString((north_diamonds_number));
			}
			north_diamonds_text+=getResources().getString(R.string.new_diamond);
			Spannable sb = new SpannableString(north_diamonds_text);
			sb.setSpan(new ForegroundColorSpan(diamondcolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			north_diamonds.setText(sb);
			// Minor-suit cells turn bold only above 10 tricks, the five-level game; diamonds and
			// clubs share this threshold.
			if(north_diamonds_number>10)
				north_diamonds.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(north_diamonds_text))
			{
				north_diamonds.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			north_diamonds.setText("-");
		}


		TextView south_diamonds = (TextView) findViewById(R.id.makable_south4);

		int south_diamonds_number = 0;
		String south_diamonds_text="";
		if(!makable_south_d.equals(""))
			south_diamonds_number= Integer.parseInt(makable_south_d);

		if(south_diamonds_number>6)
		{
			if(makable_format == 0)
			{

				south_diamonds_text= Integer.toString((south_diamonds_number-6));	
			}else
			{
				south_diamonds_text = Integer.toString((south_diamonds_number));
			}
			south_diamonds_text+=getResources().getString(R.string.new_diamond);
			Spannable sb = new SpannableString(south_diamonds_text);
			sb.setSpan(new ForegroundColorSpan(diamondcolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			south_diamonds.setText(sb);
			if(south_diamonds_number>10)
				south_diamonds.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(south_diamonds_text))
			{
				south_diamonds.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			south_diamonds.setText("-");
		}

		TextView east_diamonds = (TextView) findViewById(R.id.makable_east4);

		int east_diamonds_number = 0;
		String east_diamonds_text="";
		if(!makable_east_d.equals(""))
			east_diamonds_number= Integer.parseInt(makable_east_d);

		if(east_diamonds_number>6)
		{
			if(makable_format == 0)
			{

				east_diamonds_text= Integer.toString((east_diamonds_number-6));	
			}else
			{
				east_diamonds_text = Integer.toString((east_diamonds_number));
			}
			east_diamonds_text+=getResources().getString(R.string.new_diamond);
			Spannable sb = new SpannableString(east_diamonds_text);
			sb.setSpan(new ForegroundColorSpan(diamondcolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			east_diamonds.setText(sb);
			if(east_diamonds_number>10)
				east_diamonds.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(east_diamonds_text))
			{
				east_diamonds.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			east_diamonds.setText("-");
		}
		
		TextView west_diamonds = (TextView) findViewById(R.id.makable_west4);

		int west_diamonds_number = 0;
		String west_diamonds_text="";
		if(!makable_west_d.equals(""))
			west_diamonds_number= Integer.parseInt(makable_west_d);

		if(west_diamonds_number>6)
		{
			if(makable_format == 0)
			{

				west_diamonds_text= Integer.toString((west_diamonds_number-6));	
			}else
			{
				west_diamonds_text = Integer.toString((west_diamonds_number));
			}
			west_diamonds_text+=getResources().getString(R.string.new_diamond);
			Spannable sb = new SpannableString(west_diamonds_text);
			sb.setSpan(new ForegroundColorSpan(diamondcolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			west_diamonds.setText(sb);
			if(west_diamonds_number>10)
				west_diamonds.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(west_diamonds_text))
			{
				west_diamonds.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			west_diamonds.setText("-");
		}


		// Clubs use the minor-suit threshold, and their symbol takes clubcolour, which falls back
		// to green when unset.
		TextView north_clubs = (TextView) findViewById(R.id.makable_north5);

		int north_clubs_number = 0;
		String north_clubs_text="";
		if(!makable_north_c.equals(""))
			north_clubs_number= Integer.parseInt(makable_north_c);

		if(north_clubs_number>6)
		{
			if(makable_format == 0)
			{

				north_clubs_text= Integer.toString((north_clubs_number-6));	
			}else
			{
				north_clubs_text = Integer.toString((north_clubs_number));
			}
			north_clubs_text+=getResources().getString(R.string.new_club);
			Spannable sb = new SpannableString(north_clubs_text);
			sb.setSpan(new ForegroundColorSpan(clubcolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			north_clubs.setText(sb);
			if(north_clubs_number>10)
				north_clubs.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(north_clubs_text))
			{
				north_clubs.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			north_clubs.setText("-");
		}


		TextView south_clubs = (TextView) findViewById(R.id.makable_south5);

		int south_clubs_number = 0;
		String south_clubs_text="";
		if(!makable_south_c.equals(""))
			south_clubs_number= Integer.parseInt(makable_south_c);

		if(south_clubs_number>6)
		{
			if(makable_format == 0)
			{

				south_clubs_text= Integer.toString((south_clubs_number-6));	
			}else
			{
				south_clubs_text = Integer.toString((south_clubs_number));
			}
			south_clubs_text+=getResources().getString(R.string.new_club);
			Spannable sb = new SpannableString(south_clubs_text);
			sb.setSpan(new ForegroundColorSpan(clubcolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			south_clubs.setText(sb);
			if(south_clubs_number>10)
				south_clubs.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(south_clubs_text))
			{
				south_clubs.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			south_clubs.setText("-");
		}
		
		TextView east_clubs = (TextView) findViewById(R.id.makable_east5);

		int east_clubs_number = 0;
		String east_clubs_text="";
		if(!makable_east_c.equals(""))
			east_clubs_number= Integer.parseInt(makable_east_c);

		if(east_clubs_number>6)
		{
			if(makable_format == 0)
			{

				east_clubs_text= Integer.toString((east_clubs_number-6));	
			}else
			{
				east_clubs_text = Integer.toString((east_clubs_number));
			}
			east_clubs_text+=getResources().getString(R.string.new_club);
			Spannable sb = new SpannableString(east_clubs_text);
			sb.setSpan(new ForegroundColorSpan(clubcolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			east_clubs.setText(sb);
			if(east_clubs_number>10)
				east_clubs.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(east_clubs_text))
			{
				east_clubs.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			east_clubs.setText("-");
		}
		
		TextView west_clubs = (TextView) findViewById(R.id.makable_west5);

		int west_clubs_number = 0;
		String west_clubs_text="";
		if(!makable_west_c.equals(""))
			west_clubs_number= Integer.parseInt(makable_west_c);

		if(west_clubs_number>6)
		{
			if(makable_format == 0)
			{

				west_clubs_text= Integer.toString((west_clubs_number-6));	
			}else
			{
				west_clubs_text = Integer.toString((west_clubs_number));
			}
			west_clubs_text+=getResources().getString(R.string.new_club);
			Spannable sb = new SpannableString(west_clubs_text);
			sb.setSpan(new ForegroundColorSpan(clubcolour), sb.length()-1, sb.length()
					, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan (new CustomTypefaceSpan(card_font),sb.length()-1, sb.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			west_clubs.setText(sb);
			if(west_clubs_number>10)
				west_clubs.setTypeface(null,Typeface.BOLD);

			if(optlines[optlines.length-1].contains(west_clubs_text))
			{
				west_clubs.setBackgroundColor(getResources().getColor(R.color.lightblue2));
			}
		}else
		{
			west_clubs.setText("-");
		}


		CustomTextView north01 = (CustomTextView) findViewById(R.id.north1);
		north01.setYLimit((float) 0.8);

		// Only north1's tree observer gets the listener, but a ViewTreeObserver serves the whole
		// view tree, so it fires after the first layout of the screen; it removes itself on that
		// first call.
		ViewTreeObserver vto1 = north01.getViewTreeObserver();
		if(vto1.isAlive())
			vto1.addOnGlobalLayoutListener(ongloballyssnare);

		// generateCardString takes a suit index and then a seat index; in onCreate seats are 0
		// north, 1 east, 2 south, 3 west, and rows 1 to 4 are suit indices 0 to 3, which
		// oklistener pairs with spades, hearts, diamonds and clubs.
		String text = df.generateCardString(0,0,deals);
		int northtotal = df.calculateHCP(text);
		north01.setText(text);

		CustomTextView north02 = (CustomTextView) findViewById(R.id.north2);
		text = df.generateCardString(1,0,deals);
		int cardpoints = df.calculateHCP(text);
		// The running total passes from northtotal to north, to northtotal2 and back into
		// northtotal, so after the fourth row northtotal holds the whole hand; the other seats use
		// the same chain of variables.
		int north = northtotal + cardpoints;
		north02.setText(text);	
		north02.setYLimit((float) 0.8);

		CustomTextView north03 = (CustomTextView) findViewById(R.id.north3);
		text = df.generateCardString(2,0,deals);
		cardpoints = df.calculateHCP(text);
		int northtotal2 = north + cardpoints;
		north03.setText(text);
		north03.setYLimit((float) 0.8);

		CustomTextView north04 = (CustomTextView) findViewById(R.id.north4);
		text = df.generateCardString(3,0,deals);
		cardpoints = df.calculateHCP(text);
		northtotal = northtotal2 + cardpoints;
		north04.setText(text);
		north04.setYLimit((float) 0.8);

		CustomTextView west01 = (CustomTextView) findViewById(R.id.west1);
		text = df.generateCardString(0,3,deals);
		cardpoints = df.calculateHCP(text);
		int westtotal = cardpoints;
		west01.setText(text);
		west01.setYLimit((float) 0.8);

		CustomTextView west02 = (CustomTextView) findViewById(R.id.west2);
		text = df.generateCardString(1,3,deals);
		cardpoints = df.calculateHCP(text);
		int west = westtotal + cardpoints;
		west02.setText(text);
		west02.setYLimit((float) 0.8);

		CustomTextView west03 = (CustomTextView) findViewById(R.id.west3);
		text = df.generateCardString(2,3,deals);
		cardpoints = df.calculateHCP(text);
		int westtotal2 = west + cardpoints;
		west03.setText(text);
		west03.setYLimit((float) 0.8);

		CustomTextView west04 = (CustomTextView) findViewById(R.id.west4);
		text = df.generateCardString(3,3,deals);
		cardpoints = df.calculateHCP(text);
		westtotal = westtotal2 + cardpoints;
		west04.setText(text);
		west04.setYLimit((float) 0.8);

		CustomTextView east01 = (CustomTextView) findViewById(R.id.east1);
		text = df.generateCardString(0,1,deals);
		cardpoints = df.calculateHCP(text);
		int easttotal = cardpoints;
		east01.setText(text);
		east01.setYLimit((float) 0.8);

		CustomTextView east02 = (CustomTextView) findViewById(R.id.east2);
		text = df.generateCardString(1,1,deals);
		cardpoints = df.calculateHCP(text);
		int east = easttotal + cardpoints;
		east02.setText(text);
		east02.setYLimit((float) 0.8);

		CustomTextView east03 = (CustomTextView) findViewById(R.id.east3);
		text = df.generateCardString(2,1,deals);
		cardpoints = df.calculateHCP(text);
		int easttotal2 = east + cardpoints;
		east03.setText(text);
		east03.setYLimit((float)0.8);

		CustomTextView east04 = (CustomTextView) findViewById(R.id.east4);
		text = df.generateCardString(3,1,deals);
		cardpoints = df.calculateHCP(text);
		easttotal = easttotal2 + cardpoints;
		east04.setText(text);
		east04.setYLimit((float) 0.8);

		CustomTextView south01 = (CustomTextView) findViewById(R.id.south1);
		text = df.generateCardString(0,2,deals);
		cardpoints = df.calculateHCP(text);
		int southtotal = cardpoints;
		south01.setText(text);
		south01.setYLimit((float) 0.8);

		CustomTextView south02 = (CustomTextView) findViewById(R.id.south2);
		text = df.generateCardString(1,2,deals);
		cardpoints = df.calculateHCP(text);
		int south = southtotal + cardpoints;
		south02.setText(text);
		south02.setYLimit((float) 0.8);


		CustomTextView south03 = (CustomTextView) findViewById(R.id.south3);
		text = df.generateCardString(2,2,deals);
		cardpoints = df.calculateHCP(text);
		int southtotal2 = south + cardpoints;
		south03.setText(text);
		south03.setYLimit((float) 0.8);

		CustomTextView south04 = (CustomTextView) findViewById(R.id.south4);
		text = df.generateCardString(3,2,deals);
		cardpoints = df.calculateHCP(text);
		southtotal = southtotal2 + cardpoints;
		south04.setText(text);
		south04.setYLimit((float) 0.8);

		// The ids ending 01 to 04 are the suit label columns beside each hand: card font and a 0.5
		// vertical limit, against 0.8 for the card rows.
		CustomTextView north04x = (CustomTextView) findViewById(R.id.north01);
		north04x.setYLimit((float) 0.5);
		north04x.setTypeface(card_font);
		CustomTextView north05 = (CustomTextView) findViewById(R.id.north02);
		north05.setYLimit((float) 0.5);
		north05.setTypeface(card_font);
		CustomTextView north06 = (CustomTextView) findViewById(R.id.north03);
		north06.setYLimit((float) 0.5);
		north06.setTypeface(card_font);
		CustomTextView north07 = (CustomTextView) findViewById(R.id.north04);
		north07.setYLimit((float) 0.5);
		north07.setTypeface(card_font);


		CustomTextView south06 = (CustomTextView) findViewById(R.id.south01);
		south06.setYLimit((float) 0.5);
		south06.setTypeface(card_font);
		CustomTextView south07 = (CustomTextView) findViewById(R.id.south02);
		south07.setYLimit((float) 0.5);
		south07.setTypeface(card_font);
		CustomTextView south08 = (CustomTextView) findViewById(R.id.south03);
		south08.setYLimit((float) 0.5);
		south08.setTypeface(card_font);
		CustomTextView south09 = (CustomTextView) findViewById(R.id.south04);
		south09.setYLimit((float) 0.5);
		south09.setTypeface(card_font);

		CustomTextView west10 = (CustomTextView) findViewById(R.id.west01);
		west10.setYLimit((float) 0.5);
		west10.setTypeface(card_font);
		CustomTextView west11 = (CustomTextView) findViewById(R.id.west02);
		west11.setYLimit((float) 0.5);
		west11.setTypeface(card_font);
		CustomTextView west12 = (CustomTextView) findViewById(R.id.west03);
		west12.setYLimit((float) 0.5);
		west12.setTypeface(card_font);
		CustomTextView west13 = (CustomTextView) findViewById(R.id.west04);
		west13.setYLimit((float) 0.5);
		west13.setTypeface(card_font);

		CustomTextView east10 = (CustomTextView) findViewById(R.id.east01);
		east10.setYLimit((float) 0.5);
		east10.setTypeface(card_font);
		CustomTextView east11 = (CustomTextView) findViewById(R.id.east02);
		east11.setYLimit((float) 0.5);
		east11.setTypeface(card_font);
		CustomTextView east12 = (CustomTextView) findViewById(R.id.east03);
		east12.setYLimit((float) 0.5);
		east12.setTypeface(card_font);
		CustomTextView east13 = (CustomTextView) findViewById(R.id.east04);
		east13.setYLimit((float) 0.5);
		east13.setTypeface(card_font);

		// hp2, hp4, hp6 and hp8 receive the north, west, east and south totals, in that order.
		TextView read2 = (TextView) findViewById(R.id.hp2);
		read2.setText(Integer.toString(northtotal));
		TextView read4 = (TextView) findViewById(R.id.hp4);
		read4.setText(Integer.toString(westtotal));
		TextView read6 = (TextView) findViewById(R.id.hp6);
		read6.setText(Integer.toString(easttotal));
		TextView read8 = (TextView) findViewById(R.id.hp8);
		read8.setText(Integer.toString(southtotal));

		VerticalTextButton2 back = (VerticalTextButton2) findViewById(R.id.button_back);
		back.set_label(getResources().getString(R.string.back));
		// Back only finishes this activity and leaves the stored contract settings as they were;
		// the forward button's listener does the resets.
		back.setOnClickListener(backlistener);

		VerticalTextButton2 proceed = (VerticalTextButton2) findViewById(R.id.button_forward);
		proceed.set_label(getResources().getString(R.string.okforward));
		proceed.setOnClickListener(oklistener);

		if(include_makable)
		{
			// One row per denomination line, leaving out the summary at index number_of_opts. Each
			// row gets id 10000+i so ongloballyssnare can find it again; the two places must use
			// the same base.
			LinearLayout outertable = (LinearLayout) findViewById(R.id.main_layout);
			for(int i = 0;i<number_of_opts;i++)
			{
				TextView field = new TextView(this);

				// With a height of 0 the row's height comes from its 0.3 weight share within the
				// parent LinearLayout.
				LinearLayout.LayoutParams tableRowParams=
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
				tableRowParams.weight = (float) 0.3;
				tableRowParams.gravity = Gravity.CENTER;
				field.setGravity(Gravity.CENTER);
				field.setLayoutParams(tableRowParams);
				// sb starts as the plain line, so notrump lines, which carry no marker, are shown
				// unstyled.
				Spannable sb = new SpannableString(optlines[i]);
				// "[" marks the suit symbol to colour
				int indexval = optlines[i].indexOf("["+getResources().getString(R.string.new_club));
				if(indexval!=-1)
				{
					// Removing the marker moves the symbol into the marker's old position, so
					// indexval now points at the symbol. Example: in "N 4[♠ ..." the marker is at
					// index 3; after removal the symbol is at 3 and the span covers 3 to 4.
					optlines[i] = optlines[i].replace("[","");
					sb = new SpannableString(optlines[i]);
					sb.setSpan(new ForegroundColorSpan(clubcolour), indexval, indexval+1
							, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(new CustomTypefaceSpan(card_font), indexval, indexval+1
							, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				// Each later search runs on the updated string; calculateOptimum writes one
				// denomination per line, so at most one of these four checks finds a marker.
				indexval = optlines[i].indexOf("["+getResources().getString(R.string.new_diamond));
				if(indexval!=-1)
				{
					optlines[i] = optlines[i].replace("[","");
					sb = new SpannableString(optlines[i]);
					sb.setSpan(new ForegroundColorSpan(diamondcolour), indexval, indexval+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(new CustomTypefaceSpan(card_font), indexval, indexval+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				indexval = optlines[i].indexOf("["+getResources().getString(R.string.new_heart));
				if(indexval!=-1)
				{
					optlines[i] = optlines[i].replace("[","");
					sb = new SpannableString(optlines[i]);
					sb.setSpan(new ForegroundColorSpan(heartcolour), indexval, indexval+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(new CustomTypefaceSpan(card_font), indexval, indexval+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				indexval = optlines[i].indexOf("["+getResources().getString(R.string.new_spade));
				if(indexval!=-1)
				{
					optlines[i] = optlines[i].replace("[","");
					sb = new SpannableString(optlines[i]);
					sb.setSpan(new ForegroundColorSpan(spadecolour), indexval, indexval+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(new CustomTypefaceSpan(card_font), indexval, indexval+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				field.setText(sb);

				field.setId(10000+i);
				outertable.addView(field);	
			}
		}

		TextView makable_contracts = (TextView) findViewById(R.id.makable_contracts);
		makable_contracts.setText(getResources().getString(R.string.makable_contracts));

		TextView optimum_results = (TextView) findViewById(R.id.optimum_results);
		optimum_results.setText(getResources().getString(R.string.optimum_results));

		TrickButton tb = (TrickButton) findViewById(R.id.table);
		tb.settrick("");



		// Board label uses pixel units at 1.5 times device_fontsize; it is sized here, not in the
		// layout listener.
		String boardnumber = getResources().getString(R.string.board) + " " + Integer.toString(board);

		TextView deal = (TextView) findViewById(R.id.deal2);

		deal.setText(boardnumber);
		deal.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)fontsize*(float)1.5);


		VerticalTextButton2 help = (VerticalTextButton2) findViewById(R.id.help_button);
		help.set_label(getResources().getString(R.string.help));
		help.setTextColor(getResources().getColor(R.color.green3));
		help.setYLimit((float) 0.8);
		help.setSquareY();

		// A touch listener instead of a click listener lets the button tell a short tap, which
		// opens help, from a one-second hold, which opens the PIN screen.
		help.setOnTouchListener(helplistener);
		updateActivity();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_deal, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	/**
	 * Runs after the first global layout, when the views have sizes. It forces one text size on
	 * the hand rows and then sets every other size on the screen as a fraction of it.
	 */
	ViewTreeObserver.OnGlobalLayoutListener ongloballyssnare = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() 
		{
			Sqlhelper sqlHelper = Sqlhelper.getInstance(getApplicationContext());
			CustomTextView fsv = (CustomTextView) findViewById(R.id.north1);
			// Example: device_fontsize 30 gives 36 px for the hand rows, (int)(36*0.8) = 28 px for
			// grid cells, headers and optimum rows, 21 px for the point totals and 18 px for the
			// table direction labels.
			deal_text_size = Integer.parseInt(sqlHelper.get_setting("device_fontsize"))*(float) 1.2;
			// Removing the listener before changing sizes means the layouts those changes trigger
			// do not run this code again.
			ShowDealActivity.removeOnGlobalLayoutListener(fsv, this);
			CustomTextView ctv1 = (CustomTextView) findViewById(R.id.north1);
			ctv1.forceTextSize(deal_text_size);
			ctv1.rescale();		
			CustomTextView ctv2 = (CustomTextView) findViewById(R.id.north2);
			ctv2.forceTextSize(deal_text_size);
			ctv2.rescale();
			CustomTextView ctv3 = (CustomTextView) findViewById(R.id.north3);
			ctv3.forceTextSize(deal_text_size);
			ctv3.rescale();
			CustomTextView ctv4 = (CustomTextView) findViewById(R.id.north4);
			ctv4.forceTextSize(deal_text_size);
			ctv4.rescale();
			CustomTextView ctv5 = (CustomTextView) findViewById(R.id.west1);
			ctv5.forceTextSize(deal_text_size);
			ctv5.rescale();
			CustomTextView ctv6 = (CustomTextView) findViewById(R.id.west2);
			ctv6.forceTextSize(deal_text_size);
			ctv6.rescale();
			CustomTextView ctv7 = (CustomTextView) findViewById(R.id.west3);
			ctv7.forceTextSize(deal_text_size);
			ctv7.rescale();
			CustomTextView ctv8 = (CustomTextView) findViewById(R.id.west4);
			ctv8.forceTextSize(deal_text_size);
			ctv8.rescale();
			CustomTextView ctv9 = (CustomTextView) findViewById(R.id.east1);
			CustomTextView ctv10 = (CustomTextView) findViewById(R.id.east2);
			CustomTextView ctv11 = (CustomTextView) findViewById(R.id.east3);
			CustomTextView ctv12 = (CustomTextView) findViewById(R.id.east4);
			// East rows take the common size only when all four already paint at least that large,
			// so east text can be shrunk to it but never enlarged; if any one is smaller, all four
			// keep their own sizes.
			if(ctv9.getPaintSize() >=deal_text_size && ctv10.getPaintSize() >=deal_text_size && ctv11.getPaintSize() >=deal_text_size && ctv12.getPaintSize() >=deal_text_size){
				ctv9.forceTextSize(deal_text_size);
				ctv9.rescale();
				ctv10.forceTextSize(deal_text_size);
				ctv10.rescale();
				ctv11.forceTextSize(deal_text_size);
				ctv11.rescale();
				ctv12.forceTextSize(deal_text_size);
				ctv12.rescale();
			}
			CustomTextView ctv13 = (CustomTextView) findViewById(R.id.south1);
			ctv13.forceTextSize(deal_text_size);
			ctv13.rescale();
			CustomTextView ctv14 = (CustomTextView) findViewById(R.id.south2);
			ctv14.forceTextSize(deal_text_size);
			ctv14.rescale();
			CustomTextView ctv15 = (CustomTextView) findViewById(R.id.south3);
			ctv15.forceTextSize(deal_text_size);
			ctv15.rescale();
			CustomTextView ctv16 = (CustomTextView) findViewById(R.id.south4);
			ctv16.forceTextSize(deal_text_size);
			ctv16.rescale();

			TextView tv = (TextView) findViewById(R.id.makable_north1);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView tv2 = (TextView) findViewById(R.id.makable_north2);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView tv3 = (TextView) findViewById(R.id.makable_north3);
			tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView tv4 = (TextView) findViewById(R.id.makable_north4);
			tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView tv5 = (TextView) findViewById(R.id.makable_north5);
			tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv = (TextView) findViewById(R.id.makable_south1);
			rtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv2 = (TextView) findViewById(R.id.makable_south2);
			rtv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv3 = (TextView) findViewById(R.id.makable_south3);
			rtv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv4 = (TextView) findViewById(R.id.makable_south4);
			rtv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv5 = (TextView) findViewById(R.id.makable_south5);
			rtv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv6 = (TextView) findViewById(R.id.makable_east1);
			rtv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv7 = (TextView) findViewById(R.id.makable_east2);
			rtv7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv8 = (TextView) findViewById(R.id.makable_east3);
			rtv8.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv9 = (TextView) findViewById(R.id.makable_east4);
			rtv9.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv10 = (TextView) findViewById(R.id.makable_east5);
			rtv10.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv11 = (TextView) findViewById(R.id.makable_west1);
			rtv11.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv12 = (TextView) findViewById(R.id.makable_west2);
			rtv12.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv13 = (TextView) findViewById(R.id.makable_west3);
			rtv13.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv14 = (TextView) findViewById(R.id.makable_west4);
			rtv14.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			TextView rtv15 = (TextView) findViewById(R.id.makable_west5);
			rtv15.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));

			TextView hp2 = (TextView) findViewById(R.id.hp2);
			hp2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(deal_text_size*0.6));
			TextView hp4 = (TextView) findViewById(R.id.hp4);
			hp4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(deal_text_size*0.6));
			TextView hp6 = (TextView) findViewById(R.id.hp6);
			hp6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(deal_text_size*0.6));
			TextView hp8 = (TextView) findViewById(R.id.hp8);
			hp8.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(deal_text_size*0.6));

			TextView make_contract = (TextView) findViewById(R.id.makable_contracts);
			make_contract.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			make_contract.setTypeface(null, Typeface.BOLD);

			TextView optimum_results = (TextView) findViewById(R.id.optimum_results);
			optimum_results.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
			optimum_results.setTypeface(null, Typeface.BOLD);

			// The lookups depend on number_of_opts and the ids from onCreate; with include_makable
			// off no rows were added, so the flag guards against missing views.
			if(include_makable)
			{
				for(int count = 0;count<number_of_opts;count++)
				{
					TextView tvt = (TextView) findViewById(10000+count);
					tvt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.8));
				}
			}
			// The three table direction labels are the smallest text, at half the hand size and
			// bold.
			TextView trick = (TextView) findViewById(R.id.table_dir1);
			trick.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.5));
			trick.setTypeface(null, Typeface.BOLD);

			TextView trick2 = (TextView) findViewById(R.id.table_dir3);
			trick2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.5));
			trick2.setTypeface(null, Typeface.BOLD);

			TextView trick3 = (TextView) findViewById(R.id.table_dirc);
			trick3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (deal_text_size*0.5));
			trick3.setTypeface(null, Typeface.BOLD);

		}
	};

	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View v,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		// SDK 16 renamed removeGlobalOnLayoutListener to removeOnGlobalLayoutListener; the branch
		// calls whichever exists on the running version, and the annotation covers the older,
		// deprecated name.
		if (Build.VERSION.SDK_INT < 16) {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		}
	}

	View.OnTouchListener helplistener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent evt) {

			// a long press opens the TD PIN screen
			tt = new TimerTask() {
				// Runs on the Timer's own thread one second after ACTION_DOWN unless an UP or a
				// move out of the area cancels it first; it then clears tid, so the UP that
				// follows finds no timer and shows no help.
				public void run() {

					Intent launchintent = new Intent(ShowDealActivity.this, TDPINActivity.class);
					startActivity(launchintent);  
					if (tid != null) tid.cancel();
					tid =null;

				}

			};


			// The hit area is the help button's rect grown by its own width on the left and right
			// and by its height at top and bottom. Example: 100x50 at (10,20)-(110,70) becomes
			// (-90,-30)-(210,120). Touch points are moved into the parent's coordinates by adding
			// the view's left and top.
			Rect tvrect = new Rect();
			Button tv = (Button) findViewById(R.id.help_button);
			tv.getHitRect(tvrect);
			int xoff = -tvrect.width();
			int yoff = -tvrect.height();
			tvrect.inset(xoff, yoff);
			// timer keeps tid as it was before this event, so UP and MOVE act on the Timer started
			// by the preceding DOWN.
			Timer timer = tid;



			if(evt.getAction()==MotionEvent.ACTION_DOWN)
			{
			// A fresh Timer is needed for each press, because a Timer that has been cancelled
			// cannot schedule tasks again.
			tid = new Timer();
			tid.schedule(tt,1000);
			v.setPressed(true);		
			// Returning true on DOWN keeps the following MOVE and UP events coming to this
			// listener.
			return true;

			}else if ( evt.getAction()==MotionEvent.ACTION_UP && timer!=null && tvrect.contains(v.getLeft()+(int) evt.getX(),v.getTop()+(int)evt.getY()))
			{

				// Cancelling here stops the PIN screen from opening once a tap is released inside
				// the area within the second.
				timer.cancel();

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShowDealActivity.this);

				alertDialog.setTitle(getResources().getString(R.string.help_text));

				// WebView subclass that reports itself as a text editor to the input system.
				WebView wv = new WebView(ShowDealActivity.this){
					public boolean onCheckIsTextEditor() {
						return true;
					}
				};

				Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
				// With suppresshelp set to "1" the tap ends here, after clearing the pressed
				// state; the timer is already cancelled, so nothing else happens.
				if(sql.get_setting("suppresshelp").equals("1"))
				{
					v.setPressed(false);
					return true;
				}

				wv.loadUrl("file:///android_asset/Help/html/deal_analysis.html");
				// Links clicked in the help page load inside this WebView instead of being handed
				// to another app.
				wv.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});

				// The close handler is empty because AlertDialog buttons dismiss the dialog on
				// click anyway.
				alertDialog.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {


					}
				});
				AlertDialog alert = alertDialog.setView(wv).create();
				alert.show();

				// The window attributes are copied and widened only after show(), once the dialog
				// window exists, so the help fills the screen.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(alert.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				alert.getWindow().setAttributes(lp);
				v.setPressed(false);


			}else if ( evt.getAction()==MotionEvent.ACTION_UP && timer!=null && !tvrect.contains(v.getLeft()+(int) evt.getX(),v.getTop()+(int)evt.getY()))
			{

				timer.cancel();
				v.setPressed(false);

			}else if ( evt.getAction()==MotionEvent.ACTION_MOVE )
			{ 


				// Dragging out cancels the hold and clears tid, so the later UP sees no timer and
				// neither shows help nor cancels again.
				if(!tvrect.contains(v.getLeft()+(int) evt.getX(),v.getTop()+(int)evt.getY()))
				{	
					if(timer!=null) 
					{
						timer.cancel();
						tid = null;
						v.setPressed(false);

					}
				}

			}

			// Every event is consumed, so the button gets no default click handling.
			return true;
		}


	};

	/**
	 * Shared between touch events on the UI thread and run() on the timer thread; tt is rebuilt on
	 * every touch event, but only ACTION_DOWN schedules it.
	 */
	Timer tid;
	TimerTask tt;
	@Override
	public void onStop(){
		// The time is stored before super.onStop; onRestart only runs after onStop, so sleep is
		// set whenever it is read.
		sleep = System.nanoTime();
		super.onStop();
	}

	@Override
	public void onRestart()
	{
		Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());

		// game_end must hold integer text, or parseInt throws before any timing check runs.
		int game_end = Integer.parseInt(sql.get_setting("game_end"));

		long wake = System.nanoTime();	
		// Thresholds are in nanoseconds: 3600000000000 is one hour and 7000000000 is seven
		// seconds. Over an hour the task is cleared, game_in_progress is emptied and MainActivity
		// starts fresh; the early return still calls super.onRestart, which Android requires.
		if(wake-sleep > 3600000000000L)
		{
			Intent doublint = new Intent(ShowDealActivity.this, MainActivity.class);
			doublint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			sql.set_setting("", "game_in_progress");
			startActivity(doublint);

			super.onRestart();
			return;
		}else if(wake-sleep > 7000000000L)
		{

			// Between seven seconds and an hour the contract settings get the same resets as the
			// forward button and RoundSummaryActivity starts with sleep set to 1; this activity is
			// not finished, so it stays on the back stack.
			sql.set_setting("", "contract_suit");
			sql.set_setting(0, "contract_level");
			sql.set_setting("", "contract_declarer");
			sql.set_setting("", "contract_double");
			sql.set_setting(-1, "contract_tricks");
			sql.set_setting("", "board");
			sql.set_setting("", "contract_lead_suit");
			sql.set_setting("", "contract_lead_value");


			Intent doublint = new Intent(ShowDealActivity.this, RoundSummaryActivity.class);
			doublint.putExtra("sleep", 1);
			startActivity(doublint);

		}

		super.onRestart();
	}
	
	@Override
	public void onResume(){
		// Cancels the transition animation here as well, matching onCreate.
		overridePendingTransition(0,0);
		super.onResume();
	}

	View.OnClickListener backlistener = new View.OnClickListener() {
		public void onClick(View view)
		{
			// finish() returns to the previous screen without touching any stored setting.
			finish();
		}
	};

	View.OnClickListener oklistener = new View.OnClickListener() {
		public void onClick(View view)
		{
			Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());

			// Every stored contract field is reset: strings to empty, level to 0 and tricks to -1,
			// the same values onRestart writes.
			sql.set_setting("", "contract_suit");
			sql.set_setting(0, "contract_level");
			sql.set_setting("", "contract_declarer");
			sql.set_setting("", "contract_double");
			sql.set_setting(-1, "contract_tricks");
			sql.set_setting("", "board");
			sql.set_setting("", "contract_lead_suit");
			sql.set_setting("", "contract_lead_value");

			// settings3 is parsed with no empty check, so it must hold integer text; an empty
			// round_end leaves round at -1.
			int tablevel = Integer.parseInt(sql.get_setting("settings3"));
			String roundstring = sql.get_setting("round_end");

			int round = -1;
			if(!roundstring.equals(""))
				round = Integer.parseInt(roundstring);
			int declarerval = 0;
			int suit = 0;


			// declarerval is the seat on declarer's left, the opening leader in bridge, in the
			// seat numbers onCreate passes to generateCardString: West declaring gives 0 north,
			// North gives 1 east, East gives 2 south, South gives 3 west. A declarer matching none
			// keeps 0.
			if(declarer.equals(getResources().getString(R.string.W)))
			{
				declarerval  = 0;
			}else if(declarer.equals(getResources().getString(R.string.N)))
			{
				declarerval  = 1;
			}else if(declarer.equals(getResources().getString(R.string.E)))
			{
				declarerval  = 2;
			}else if(declarer.equals(getResources().getString(R.string.S)))
			{
				declarerval  = 3;
			}


			// The lead suit maps onto the same suit indices as the hand rows: spade 0, heart 1,
			// diamond 2, club 3; an unmatched suit keeps 0.
			if(leadsuit.equals(getResources().getString(R.string.new_spade)))
			{
				suit = 0;
			}else if(leadsuit.equals(getResources().getString(R.string.new_heart)))
			{
				suit = 1;
			}
			else if(leadsuit.equals(getResources().getString(R.string.new_diamond)))
			{
				suit = 2;
			}
			else if(leadsuit.equals(getResources().getString(R.string.new_club)))
			{
				suit = 3;
			}

			Intent doublint = new Intent(ShowDealActivity.this, RoundSummaryActivity.class);

			// The extras are read again here, refreshing the declarer and lead fields from the
			// Intent after the two mappings above have already used the values stored by onCreate.
			Bundle extras = getIntent().getExtras();
			int[] deals;
			if(extras != null)
			{
				deals = extras.getIntArray("deals");
				declarer = extras.getString("declarer");
				leadvalue = extras.getString("leadvalue");
				leadsuit = extras.getString("leadsuit");

			}else{
				deals = new int[1];
			}

			// The leader's holding in the lead suit is generated from the same deal array; if it
			// lacks the lead card's value, RoundSummaryActivity gets lead=wrong, otherwise no lead
			// extra is sent.
			String hand = df.generateCardString(suit,declarerval,deals);


			if(!hand.contains(leadvalue))
			{
				doublint.putExtra("lead","wrong");
			}


			startActivity(doublint);


		}
	};

	/**
	 * Returns 141 scores indexed 1 to 140, one per contract, with index 0 left at 0. From i-1 it
	 * takes level (i-1)/20+1, denomination ((i-1)/4)%5 from clubs up to notrump, and declarer
	 * ((i-1)+(board-1)%4)%4 as 0 N, 1 E, 2 S, 3 W. Example: on board 1, i=1 is one club by N, i=2
	 * by E, i=5 one diamond by N, i=21 two clubs by N. The declarer moves one seat per index, so
	 * odd and even indices always belong to opposite sides.
	 */
	public int[] CreateScoreArray(int board)
	{	
		int type = (board-1)%4;
		String suit="";
		String declarer="";
		int level = 0;
		int result = 0;

		int cards[] = new int[141];
		for(int i = 0;i<141;i++)
		{
			cards[i]=0;
		}


		// A single ContractFunctions is reused for all 140 contracts: board is set once, and each
		// pass overwrites declarer, suit, level, tricks and double before getScore.
		ContractFunctions cf = new ContractFunctions(this);

		cf.board = board;
		for(int i = 1;i<141;i++)
		{
			suit="";
			int suitval = ((int)((i-1)/4))%5;
			switch(suitval)
			{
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
				suit = getResources().getString(R.string.symbol_nt);
				break;
			}

			level = (int) ((i-1)/20)+1;
			declarer="";
			int dealerval = (((i-1)+type)%4);
			switch(dealerval){
			case 0:
				declarer = getResources().getString(R.string.N);
				break;
			case 1:
				declarer = getResources().getString(R.string.E);
				break;
			case 2:
				declarer = getResources().getString(R.string.S);
				break;
			case 3:
				declarer = getResources().getString(R.string.W);
				break;

			}



			// contract_double is cleared each pass, and a contract is scored doubled exactly when
			// the seat's makable tricks fall short of level plus 6. Example: four spades by N with
			// 9 tricks gives 9 < 10, so it is scored doubled; with 10 tricks it is undoubled.
			cf.contract_double = "";
			cf.contract_declarer = declarer;
			cf.contract_suit = suit;
			cf.contract_level = level;


			// The chain compares suit and short seat letter against resources; each branch parses
			// one trick field, so a field that is not numeric makes the whole method throw.
			if(suit.equals(getResources().getString(R.string.new_club)) && declarer.equals(getResources().getString(R.string.N)))
			{

				cf.contract_tricks = Integer.parseInt(makable_north_c);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_club)) && declarer.equals(getResources().getString(R.string.S)))
			{

				cf.contract_tricks = Integer.parseInt(makable_south_c);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_club)) && declarer.equals(getResources().getString(R.string.E)))
			{

				cf.contract_tricks = Integer.parseInt(makable_east_c);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_club)) && declarer.equals(getResources().getString(R.string.W)))
			{

				cf.contract_tricks = Integer.parseInt(makable_west_c);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_diamond)) && declarer.equals(getResources().getString(R.string.N)))
			{

				cf.contract_tricks = Integer.parseInt(makable_north_d);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_diamond)) && declarer.equals(getResources().getString(R.string.S)))
			{

				cf.contract_tricks = Integer.parseInt(makable_south_d);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_diamond)) && declarer.equals(getResources().getString(R.string.E)))
			{

				cf.contract_tricks = Integer.parseInt(makable_east_d);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_diamond)) && declarer.equals(getResources().getString(R.string.W)))
			{

				cf.contract_tricks = Integer.parseInt(makable_west_d);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_heart)) && declarer.equals(getResources().getString(R.string.N)))
			{

				cf.contract_tricks = Integer.parseInt(makable_north_h);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_heart)) && declarer.equals(getResources().getString(R.string.S)))
			{

				cf.contract_tricks = Integer.parseInt(makable_south_h);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_heart)) && declarer.equals(getResources().getString(R.string.E)))
			{

				cf.contract_tricks = Integer.parseInt(makable_east_h);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_heart)) && declarer.equals(getResources().getString(R.string.W)))
			{

				cf.contract_tricks = Integer.parseInt(makable_west_h);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_spade)) && declarer.equals(getResources().getString(R.string.N)))
			{

				cf.contract_tricks = Integer.parseInt(makable_north_s);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_spade)) && declarer.equals(getResources().getString(R.string.S)))
			{

				cf.contract_tricks = Integer.parseInt(makable_south_s);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_spade)) && declarer.equals(getResources().getString(R.string.E)))
			{

				cf.contract_tricks = Integer.parseInt(makable_east_s);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_spade)) && declarer.equals(getResources().getString(R.string.W)))
			{

				cf.contract_tricks = Integer.parseInt(makable_west_s);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.symbol_nt)) && declarer.equals(getResources().getString(R.string.N)))
			{

				cf.contract_tricks = Integer.parseInt(makable_north_nt);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.symbol_nt)) && declarer.equals(getResources().getString(R.string.S)))
			{

				cf.contract_tricks = Integer.parseInt(makable_south_nt);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.symbol_nt)) && declarer.equals(getResources().getString(R.string.E)))
			{

				cf.contract_tricks = Integer.parseInt(makable_east_nt);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.symbol_nt)) && declarer.equals(getResources().getString(R.string.W)))
			{

				cf.contract_tricks = Integer.parseInt(makable_west_nt);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}

			// The sign is flipped for E and W declarers, so that calculateOptimum can compare all
			// 140 entries on one scale and tell the sides apart by sign.
			result = cf.getScore();
			if(cf.contract_declarer.equals(getResources().getString(R.string.E)) || 
					cf.contract_declarer.equals(getResources().getString(R.string.W)))
			{
				result = -result;
			}
			cards[i]=result;

		}

		return cards;
	}
	/**
	 * Rebuilds contract number with the same index mapping as CreateScoreArray and returns the
	 * reused ContractFunctions set to it. It differs in naming declarers with the full seat
	 * strings (north, east, south, west), which calculateOptimum compares against, and in not
	 * negating the score. A number outside 1 to 140 runs the whole loop and returns contract 140.
	 */
	public ContractFunctions getContractFromArray(int board,int number)
	{	
		int type = (board-1)%4;
		String suit="";
		String declarer="";
		int level = 0;
		int result = 0;

		int cards[] = new int[141];
		for(int i = 0;i<141;i++)
		{
			cards[i]=0;
		}

		ContractFunctions cf = new ContractFunctions(this);

		cf.board = board;
		for(int i = 1;i<141;i++)
		{
			suit="";
			int suitval = ((int)((i-1)/4))%5;
			switch(suitval)
			{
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
				suit = getResources().getString(R.string.symbol_nt);
				break;
			}

			level = (int) ((i-1)/20)+1;
			declarer="";
			int dealerval = (((i-1)+type)%4);
			switch(dealerval){
			case 0:
				declarer = getResources().getString(R.string.north);
				break;
			case 1:
				declarer = getResources().getString(R.string.east);
				break;
			case 2:
				declarer = getResources().getString(R.string.south);
				break;
			case 3:
				declarer = getResources().getString(R.string.west);
				break;

			}



			cf.contract_double = "";
			cf.contract_declarer = declarer;
			cf.contract_suit = suit;
			cf.contract_level = level;


			if(suit.equals(getResources().getString(R.string.new_club)) && declarer.equals(getResources().getString(R.string.north)))
			{

				cf.contract_tricks = Integer.parseInt(makable_north_c);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_club)) && declarer.equals(getResources().getString(R.string.south)))
			{

				cf.contract_tricks = Integer.parseInt(makable_south_c);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_club)) && declarer.equals(getResources().getString(R.string.east)))
			{

				cf.contract_tricks = Integer.parseInt(makable_east_c);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_club)) && declarer.equals(getResources().getString(R.string.west)))
			{

				cf.contract_tricks = Integer.parseInt(makable_west_c);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_diamond)) && declarer.equals(getResources().getString(R.string.north)))
			{

				cf.contract_tricks = Integer.parseInt(makable_north_d);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_diamond)) && declarer.equals(getResources().getString(R.string.south)))
			{

				cf.contract_tricks = Integer.parseInt(makable_south_d);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_diamond)) && declarer.equals(getResources().getString(R.string.east)))
			{

				cf.contract_tricks = Integer.parseInt(makable_east_d);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_diamond)) && declarer.equals(getResources().getString(R.string.west)))
			{

				cf.contract_tricks = Integer.parseInt(makable_west_d);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_heart)) && declarer.equals(getResources().getString(R.string.north)))
			{

				cf.contract_tricks = Integer.parseInt(makable_north_h);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_heart)) && declarer.equals(getResources().getString(R.string.south)))
			{

				cf.contract_tricks = Integer.parseInt(makable_south_h);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_heart)) && declarer.equals(getResources().getString(R.string.east)))
			{

				cf.contract_tricks = Integer.parseInt(makable_east_h);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_heart)) && declarer.equals(getResources().getString(R.string.west)))
			{

				cf.contract_tricks = Integer.parseInt(makable_west_h);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_spade)) && declarer.equals(getResources().getString(R.string.north)))
			{

				cf.contract_tricks = Integer.parseInt(makable_north_s);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_spade)) && declarer.equals(getResources().getString(R.string.south)))
			{

				cf.contract_tricks = Integer.parseInt(makable_south_s);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_spade)) && declarer.equals(getResources().getString(R.string.east)))
			{

				cf.contract_tricks = Integer.parseInt(makable_east_s);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.new_spade)) && declarer.equals(getResources().getString(R.string.west)))
			{

				cf.contract_tricks = Integer.parseInt(makable_west_s);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.symbol_nt)) && declarer.equals(getResources().getString(R.string.north)))
			{

				cf.contract_tricks = Integer.parseInt(makable_north_nt);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.symbol_nt)) && declarer.equals(getResources().getString(R.string.south)))
			{

				cf.contract_tricks = Integer.parseInt(makable_south_nt);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.symbol_nt)) && declarer.equals(getResources().getString(R.string.east)))
			{

				cf.contract_tricks = Integer.parseInt(makable_east_nt);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}else if(suit.equals(getResources().getString(R.string.symbol_nt)) && declarer.equals(getResources().getString(R.string.west)))
			{

				cf.contract_tricks = Integer.parseInt(makable_west_nt);
				if(cf.contract_tricks < 6+cf.contract_level)
				{
					cf.contract_double = "x";
				}
			}

			result = cf.getScore();
			cards[i]=result;
			// Breaking right after index number leaves cf holding that contract's level, suit,
			// declarer, tricks and double mark.
			if(i == number)
			{
				break;
			}


		}

		return cf;
	}

	/**
	 * Builds the text onCreate splits. It scores all contracts once, picks an index first, checks
	 * it with checkForSacrifice and gathers contracts tied on score. Each gathered index is then
	 * rebuilt through getContractFromArray to write one line per denomination and a final summary
	 * of level and symbol entries, each followed by ":".
	 */
	public String calculateOptimum(int board)
	{
		int scores[] = CreateScoreArray(board);

		// first starts at the unused index 0, whose score is 0.
		int first = 0;

		// first find the highest scoring contract
		for(int i = 1;i<141;i++)
		{
			// A later entry scoring at least as high always replaces first, so among ties the
			// highest index wins; a lower score replaces it only when it lies an odd distance
			// away, on the other side, and is above 0.
			if(scores[i]<scores[first])
			{
				if((i-first)%2 ==1 && scores[i]>0)
				{
					first = i;
				}

			}else
			{
				first = i;
			}

		}



		// second is the index checkForSacrifice picks on the other side, or 0 when none qualifies;
		// 0 works as a marker because real contracts start at 1.
		int second = checkForSacrifice(first, scores);


		// Each list holds at most 30 indices, and further matches are dropped because no free slot
		// is found. equaltofirst uses 0 and equaltosecond uses -1 as its empty marker, and the
		// later scans stop at the first marker.
		int[] equaltofirst = new int[30];

		for(int a = 0;a<30;a++)
		{
			equaltofirst[a]=0;
		}

		int[] equaltosecond = new int[30];

		for(int a = 0;a<30;a++)
		{
			equaltosecond[a]=-1;
		}




		if(second!=0)
		{
			// With a second contract, equaltofirst gets it plus every later same-side index (step
			// 2) with an identical score, and equaltosecond stays empty, so the summary falls back
			// to the first contract.
			equaltofirst[0] = second;

			for(int i = second+2;i<141;i+=2)
			{
				if(scores[i] == scores[second])
				{
					for(int a = 0;a<30;a++)
					{
						if(equaltofirst[a]==0)
						{
							equaltofirst[a] = i;
							break;
						}
					}
				}
			}



		}else
		{

			// Otherwise the same-side contracts tied with first, first included, are split up:
			// those checkForSacrifice finds an answer to go only into equaltosecond, the rest into
			// both lists.
			for(int i = 1;i<141;i++)
			{
				if(scores[i] == scores[first] && (i-first)%2 == 0)
				{
					if(checkForSacrifice(i, scores)!=0)
					{
						for(int a = 0;a<30;a++)
						{
							if(equaltosecond[a]==-1)
							{
								equaltosecond[a] = i;
								break;
							}
						}
					}else
					{
						for(int a = 0;a<30;a++)
						{
							if(equaltofirst[a]==0)
							{
								equaltofirst[a] = i;
								break;
							}
						}

						for(int a = 0;a<30;a++)
						{
							if(equaltosecond[a]==-1)
							{
								equaltosecond[a] = i;
								break;
							}
						}
					}

				}

			}
		}


		// Masks start at 0 and positions at -1. Each list holds indices of a single parity, so all
		// gathered contracts belong to one side and a mask combines only N and S bits or only E
		// and W bits; that is why the switches below need just 1, 2, 3, 4, 8 and 12.
		ContractFunctions fs;
		int count_clubs=0x00;
		int clubs=-1;
		int count_diamonds=0x00;
		int diamonds=-1;
		int count_hearts=0x00;
		int hearts=-1;
		int count_spades=0x00;
		int spades=-1;
		int count_nt=0x00;
		int nt=-1;

		// per suit keep the first equal contract; the bits mark the declarers (1 N, 2 S, 4 E, 8 W)
		for(int a = 0;a<30;a++)
		{
			int thiscontract = equaltofirst[a];
			if(thiscontract==0)
				break;
			fs = getContractFromArray(board, thiscontract);
			// The bit test skips a seat already counted for this denomination, and each position
			// variable keeps the slot a of its denomination's first entry, which later picks the
			// contract shown on that line.
			if(fs.contract_declarer.equals(getResources().getString(R.string.north)) && fs.contract_suit.equals(getResources().getString(R.string.new_club)) && (count_clubs&0x01) != 0x01)
			{
				count_clubs+=0x01;
				if(clubs!=-1)
					continue;
				else
					clubs= a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.south)) && fs.contract_suit.equals(getResources().getString(R.string.new_club)) && (count_clubs&0x02) != 0x02)
			{
				count_clubs+=0x02;
				if(clubs!=-1)
					continue;
				else
					clubs=a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.east)) && fs.contract_suit.equals(getResources().getString(R.string.new_club)) && (count_clubs&0x04) != 0x04)
			{
				count_clubs+=0x04;
				if(clubs!=-1)
					continue;
				else
					clubs=a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.west)) && fs.contract_suit.equals(getResources().getString(R.string.new_club)) && (count_clubs&0x08) != 0x08)
			{
				count_clubs+=0x08;
				if(clubs!=-1)
					continue;
				else
					clubs=a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.north)) && fs.contract_suit.equals(getResources().getString(R.string.new_diamond)) && (count_diamonds&0x01) != 0x01)
			{
				count_diamonds+=0x01;
				if(diamonds!=-1)
					continue;
				else
					diamonds= a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.south)) && fs.contract_suit.equals(getResources().getString(R.string.new_diamond)) && (count_diamonds&0x02) != 0x02)
			{
				count_diamonds+=0x02;
				if(diamonds!=-1)
					continue;
				else
					diamonds=a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.east)) && fs.contract_suit.equals(getResources().getString(R.string.new_diamond)) && (count_diamonds&0x04) != 0x04)
			{
				count_diamonds+=0x04;
				if(diamonds!=-1)
					continue;
				else
					diamonds=a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.west)) && fs.contract_suit.equals(getResources().getString(R.string.new_diamond)) && (count_diamonds&0x08) != 0x08)
			{
				count_diamonds+=0x08;
				if(diamonds!=-1)
					continue;
				else
					diamonds=a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.north)) && fs.contract_suit.equals(getResources().getString(R.string.new_heart)) && (count_hearts&0x01) != 0x01)
			{
				count_hearts+=0x01;
				if(hearts!=-1)
					continue;
				else
					hearts= a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.south)) && fs.contract_suit.equals(getResources().getString(R.string.new_heart)) && (count_hearts&0x02) != 0x02)
			{
				count_hearts+=0x02;
				if(hearts!=-1)
					continue;
				else
					hearts=a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.east)) && fs.contract_suit.equals(getResources().getString(R.string.new_heart)) && (count_hearts&0x04) != 0x04)
			{
				count_hearts+=0x04;
				if(hearts!=-1)
					continue;
				else
					hearts=a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.west)) && fs.contract_suit.equals(getResources().getString(R.string.new_heart)) && (count_hearts&0x08) != 0x08)
			{
				count_hearts+=0x08;
				if(hearts!=-1)
					continue;
				else
					hearts=a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.north)) && fs.contract_suit.equals(getResources().getString(R.string.new_spade)) && (count_spades&0x01) != 0x01)
			{
				count_spades+=0x01;
				if(spades!=-1)
					continue;
				else
					spades= a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.south)) && fs.contract_suit.equals(getResources().getString(R.string.new_spade)) && (count_spades&0x02) != 0x02)
			{
				count_spades+=0x02;
				if(spades!=-1)
					continue;
				else
					spades= a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.east)) && fs.contract_suit.equals(getResources().getString(R.string.new_spade)) && (count_spades&0x04) != 0x04)
			{
				count_spades+=0x04;
				if(spades!=-1)
					continue;
				else
					spades= a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.west)) && fs.contract_suit.equals(getResources().getString(R.string.new_spade)) && (count_spades&0x08) != 0x08)
			{
				count_spades+=0x08;
				if(spades!=-1)
					continue;
				else
					spades= a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.north)) && fs.contract_suit.equals(getResources().getString(R.string.symbol_nt)) && (count_nt&0x01) != 0x01)
			{
				count_nt+=0x01;
				if(nt==-1)
					nt= a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.south)) && fs.contract_suit.equals(getResources().getString(R.string.symbol_nt)) && (count_nt&0x02) != 0x02)
			{
				count_nt+=0x02;
				if(nt!=-1)
					continue;
				else
					nt= a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.east)) && fs.contract_suit.equals(getResources().getString(R.string.symbol_nt)) && (count_nt&0x04) != 0x04)
			{
				count_nt+=0x04;
				if(nt!=-1)
					continue;
				else
					nt= a;
			}else if(fs.contract_declarer.equals(getResources().getString(R.string.west)) && fs.contract_suit.equals(getResources().getString(R.string.symbol_nt)) && (count_nt&0x08) != 0x08)
			{
				count_nt+=0x08;
				if(nt!=-1)
					continue;
				else
					nt= a;
			}





		}

		// Each line is seats, a space, level, "[" and symbol, double mark, a space, the text from
		// Sqlhelper.getTricksText, then ";" and the score. Only the clubs line uses ";" without
		// the two trailing spaces.
		Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
		String output = "";

		if(clubs!=-1)
		{
			// fs comes from the first club entry, so level, double mark and tricks describe that
			// seat even when the mask names both partners.
			fs = getContractFromArray(board, equaltofirst[clubs]);
			String direction = "";
			switch(count_clubs)
			{
			case 0x01:
				direction+=getResources().getString(R.string.north);
				break;
			case 0x02:
				direction+=getResources().getString(R.string.south);
				break;
			case 0x03:
				direction+=getResources().getString(R.string.north)+"/"+getResources().getString(R.string.south);
				break;
			case 0x04:
				direction+=getResources().getString(R.string.east);
				break;
			case 0x08:
				direction+=getResources().getString(R.string.west);
				break;
			case 0x0C:
				direction+=getResources().getString(R.string.east)+"/"+getResources().getString(R.string.west);
				break;			
			}

			direction+=" ";


			direction+=fs.contract_level;
			// "[" marks the symbol for the colouring loop in onCreate.
			direction+="["+fs.contract_suit;
			direction+=fs.contract_double;
			direction+=" ";
			String trick = sql.getTricksText(fs.contract_tricks,fs.contract_level);
			direction+=trick;
			direction+= ";";
			direction+= fs.getScore();

			output+=direction+"\n";

		}


		if(diamonds!=-1)
		{
			fs = getContractFromArray(board, equaltofirst[diamonds]);
			String direction = "";
			switch(count_diamonds)
			{
			case 0x01:
				direction+=getResources().getString(R.string.north);
				break;
			case 0x02:
				direction+=getResources().getString(R.string.south);
				break;
			case 0x03:
				direction+=getResources().getString(R.string.north)+"/"+getResources().getString(R.string.south);
				break;
			case 0x04:
				direction+=getResources().getString(R.string.east);
				break;
			case 0x08:
				direction+=getResources().getString(R.string.west);
				break;
			case 0x0C:
				direction+=getResources().getString(R.string.east)+"/"+getResources().getString(R.string.west);
				break;			
			}

			direction+=" ";


			direction+=fs.contract_level;
			direction+="["+fs.contract_suit;
			direction+=fs.contract_double;
			direction+=" ";
			String trick = sql.getTricksText(fs.contract_tricks,fs.contract_level);
			direction+=trick;
			direction+= ";  ";
			direction+= fs.getScore();

			output+=direction+"\n";

		}

		if(hearts!=-1)
		{
			fs = getContractFromArray(board, equaltofirst[hearts]);
			String direction = "";
			switch(count_hearts)
			{
			case 0x01:
				direction+=getResources().getString(R.string.north);
				break;
			case 0x02:
				direction+=getResources().getString(R.string.south);
				break;
			case 0x03:
				direction+=getResources().getString(R.string.north)+"/"+getResources().getString(R.string.south);
				break;
			case 0x04:
				direction+=getResources().getString(R.string.east);
				break;
			case 0x08:
				direction+=getResources().getString(R.string.west);
				break;
			case 0x0C:
				direction+=getResources().getString(R.string.east)+"/"+getResources().getString(R.string.west);
				break;			
			}

			direction+=" ";


			direction+=fs.contract_level;
			direction+="["+fs.contract_suit;
			direction+=fs.contract_double;
			direction+=" ";
			String trick = sql.getTricksText(fs.contract_tricks,fs.contract_level);
			direction+=trick;
			direction+= ";  ";
			direction+= fs.getScore();

			output+=direction+"\n";

		}

		if(spades!=-1)
		{
			fs = getContractFromArray(board, equaltofirst[spades]);
			String direction = "";
			switch(count_spades)
			{
			case 0x01:
				direction+=getResources().getString(R.string.north);
				break;
			case 0x02:
				direction+=getResources().getString(R.string.south);
				break;
			case 0x03:
				direction+=getResources().getString(R.string.north)+"/"+getResources().getString(R.string.south);
				break;
			case 0x04:
				direction+=getResources().getString(R.string.east);
				break;
			case 0x08:
				direction+=getResources().getString(R.string.west);
				break;
			case 0x0C:
				direction+=getResources().getString(R.string.east)+"/"+getResources().getString(R.string.west);
				break;			
			}

			direction+=" ";


			direction+=fs.contract_level;
			direction+="["+fs.contract_suit;
			direction+=fs.contract_double;
			direction+=" ";
			String trick = sql.getTricksText(fs.contract_tricks,fs.contract_level);
			direction+=trick;
			direction+= ";  ";
			direction+= fs.getScore();

			output+=direction+"\n";

		}

		if(nt!=-1)
		{
			fs = getContractFromArray(board, equaltofirst[nt]);
			String direction = "";
			switch(count_nt)
			{
			case 0x01:
				direction+=getResources().getString(R.string.north);
				break;
			case 0x02:
				direction+=getResources().getString(R.string.south);
				break;
			case 0x03:
				direction+=getResources().getString(R.string.north)+"/"+getResources().getString(R.string.south);
				break;
			case 0x04:
				direction+=getResources().getString(R.string.east);
				break;
			case 0x08:
				direction+=getResources().getString(R.string.west);
				break;
			case 0x0C:
				direction+=getResources().getString(R.string.east)+"/"+getResources().getString(R.string.west);
				break;			
			}

			direction+=" ";


			direction+=fs.contract_level;
			// The notrump line writes no "[" before its symbol, so onCreate leaves it unstyled.
			direction+=fs.contract_suit;
			direction+=fs.contract_double;
			direction+=" ";
			String trick = sql.getTricksText(fs.contract_tricks,fs.contract_level);
			direction+=trick;
			direction+= ";  ";
			direction+= fs.getScore();

			output+=direction+"\n";

		}

		// The summary is built from equaltosecond when it has entries, otherwise from first alone.
		// Each new denomination adds level, symbol and ":", and onCreate matches grid cells
		// against this line after levelsToTricks has run on it when needed.
		if(equaltosecond[0]!=-1)
		{
			int counter = 0;

			String strings = "";

			while(true)
			{

				// Entries are read in the order they were added, which is increasing index, so
				// lower contracts appear first.
				int number = equaltosecond[counter++];

				if(number==-1)
					break;

				fs = getContractFromArray(board, number);

				if(strings.contains(fs.contract_suit)){
					String newstring = fs.contract_level+fs.contract_suit;
					strings = strings.replace(fs.contract_suit, ":"+newstring );
				}else
				{
					strings+=fs.contract_level+fs.contract_suit+":";
				}

			}


			output+=strings;





		}else
		{	
			fs = getContractFromArray(board, first);
			output += fs.contract_level + fs.contract_suit+":";
		}



		return output;


	}
	/**
	 * Scans the other side's contracts above contract (offsets 1, 3, 5 and so on) and returns the
	 * one whose score, flipped by multi, is the highest not above contract's score, or 0 if none
	 * qualifies. multi is -1 for a negative contract score, so one test serves both sides. Example
	 * with multi 1 and 420: candidates scoring -620, 300 and 500 flip to 620, which is too high,
	 * -300 and -500, so the 300 one wins.
	 */
	public int checkForSacrifice(int contract, int[] scores)
	{
		int multi = 1;
		int best = 0;
		// value starts far below any flipped score, so the first candidate passing the ceiling
		// test is taken and later ones must beat it.
		int value = -100000;

		if(scores[contract]<0)
			multi = -1;

		for(int j = contract+1;j<141;j+=2)
		{

			if(multi*-1*scores[j] <= multi*scores[contract] && multi*-1*scores[j]>value)
			{
				best = j;
				value = multi*-1*scores[j];
			}

		}


		return best;
	}
			
	

	/**
	 * Rewrites each level in an optimum-bid line as a trick count (level plus 6), so the line
	 * matches cells that show raw tricks.
	 */
	private String levelsToTricks(String line)
	{
		StringBuilder out = new StringBuilder();
		for(int i = 0;i<line.length();i++)
		{
			char c = line.charAt(i);
			// A digit counts as a level only at the start or right after ":", the summary
			// separator, so other digits pass unchanged. Since c-'0'+6 is an int, append writes
			// its decimal text. Example: "4♠:3" followed by the NT symbol becomes "10♠:9" followed
			// by that symbol.
			if(c >= '1' && c <= '7' && (i == 0 || line.charAt(i-1) == ':'))
				out.append(c-'0'+6);
			else
				out.append(c);
		}
		return out.toString();
	}

	public void updateActivity(){

	}

}
