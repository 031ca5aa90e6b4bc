/*
 * Shows the traveler for one board. It lists the table's own result from the database together
 * with other tables' results passed in the intent as int triples. Each result gets a matchpoint
 * percentage and is drawn as a row built in code under a header with matching column weights. OK
 * clears the stored contract settings and opens the round summary, first requesting the board's
 * deal data when three setting bits allow it; the deals button sends the same request to show the
 * deal. One shared callback handles both replies using the comm and clickedok fields, and
 * lifecycle methods time the gap between stop and restart.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;
import com.galvivia.bridgetab.Misc.DealFunctions;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Its listeners are field initialisers, so they exist before onCreate runs and share the fields
 * below with it.
 */
public class TravelerActivity extends Activity
{

	
	/**
	 * Copies of the stored contract declarer and lead, taken in onCreate before those settings are
	 * cleared, so the deal-data callback can still map them to indices and check the lead card.
	 */
	String declarer, leadsuit, leadvalue;
	/**
	 * Multiplier for every RelativeSizeSpan on this screen, set in onCreate to 2.0 on narrow
	 * screens or 2.5 otherwise; table text uses 0.7 times it.
	 */
	float scalefactor = 1f;	
	/**
	 * Suit colours come from the default shared preferences with built-in fallbacks; fontsize is a
	 * pixel size read from the device_fontsize setting.
	 */
	int clubcolour, diamondcolour, heartcolour, spadecolour, fontsize;	
	Typeface card_font;
	/**
	 * Board number shown in the header and sent in the deal-data request; stays 1 when the board
	 * setting is empty.
	 */
	int board = 1;
	/**
	 * System.nanoTime() of the last stop, or of the last return after deal data; onRestart
	 * compares it with the current time to detect long absences.
	 */
	long sleep = 0;
	
	/**
	 * Used in the deal-data callback to build a card string from the received deal, which the
	 * stored lead value is then searched in.
	 */
	DealFunctions df;
	
	/**
	 * Set when valid deal data arrives; onRestart or onResume then resets sleep to now and clears
	 * the flag, so time spent on the screen opened by the callback does not count as an absence.
	 */
	boolean backed = false;
	
	/**
	 * Pending long-press task for the help button and its timer; tid is null once the press is
	 * dropped by moving outside or once the task has run.
	 */
	TimerTask tt;
	Timer tid;
	
	/**
	 * True once OK starts a deal-data request; the callback then moves on to the round summary
	 * instead of showing the deal, and on most communication errors it still proceeds.
	 */
	boolean clickedok = false;
	
	/**
	 * Set by each request; the callback reads the reply from whichever object this field holds
	 * when it runs.
	 */
	CommunicationFunctions comm;
	
	public int[][] traveler_data = new int[8][3];

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Passing 0 for both animations switches off the transition into this activity; onResume
		// does the same again.
		overridePendingTransition(0, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_traveler);
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		float density  = getResources().getDisplayMetrics().density;
		float heightf = outMetrics.heightPixels;
		float widthf= outMetrics.widthPixels;
		// Holds the screen width in dp: for example 720 pixels at density 2 give 360, which is
		// below 400 and selects the smaller scale factor.
		float dpHeight = widthf / density;

		
		Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());

		df = new DealFunctions(this);
		
		// Applied with CustomTypefaceSpan only to club, diamond, heart and spade strings in the
		// contract and lead cells.
		card_font	= Typeface.createFromAsset(getAssets(), "fonts/cards21.ttf");

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Each colour falls back to the same default whether the key is missing or not, so a
		// preference only matters once it has been saved.
		if (settings.contains("clubcolour"))
			clubcolour = settings.getInt("clubcolour", Color.rgb(20, 179, 50));
		else
			clubcolour = Color.rgb(20,179,50);					
		if (settings.contains("diamondcolour"))
			diamondcolour = settings.getInt("diamondcolour", Color.rgb(255,128,0));
		else
			diamondcolour = Color.rgb(255,128,0);
		if (settings.contains("heartcolour"))
			heartcolour = settings.getInt("heartcolour", Color.rgb(255,0,0));
		else
			heartcolour = Color.rgb(255,0,0);
		if (settings.contains("spadecolour"))
			spadecolour = settings.getInt("spadecolour", Color.rgb(0,0,255));
		else
			spadecolour = Color.rgb(0,0,255);
		
		// These three values must be read here, before the contract settings are cleared at the
		// end of onCreate.
		declarer = sql.get_setting("contract_declarer");
		leadsuit = sql.get_setting("contract_lead_suit");
		leadvalue = sql.get_setting("contract_lead_value");
		
		// Any stored value other than "normal" or the empty string locks the screen in reverse
		// portrait.
		String forced_orientation = sql.get_setting("orientation");
		if ( !forced_orientation.equals("normal") && !forced_orientation.equals("") )
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// An empty board setting leaves the board at 1; any other non-numeric value makes parseInt
		// throw.
		String temp = sql.get_setting("board");
		if ( !temp.equals("") )
			board = Integer.parseInt(temp);
		else
			board = 1;
		
		// parseInt throws if device_fontsize is empty or not a number, so this setting must exist
		// before the screen opens.
		fontsize = Integer.parseInt(sql.get_setting("device_fontsize"));

		
		VerticalTextButton2 help = (VerticalTextButton2) findViewById(R.id.help_button);
		Spannable help_spannable;
		help_spannable = new SpannableString((String) getResources().getText(R.string.help) );
		help_spannable.setSpan(new ForegroundColorSpan(0xff008800), 0, help_spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		help.set_label(getResources().getString(R.string.help));
		help.setTextColor(getResources().getColor(R.color.green3));
		help.setYLimit(0.8f);
		help.setSquareY();
		
		
		// Example: 360 dp gives 2.0 and 400 dp or more gives 2.5, so header cells are drawn at 1.4
		// or 1.75 times the view's text size.
		if ( dpHeight < (float) 400.f )
			scalefactor = 2.0f;
		else
			scalefactor = 2.5f;
		
		
		help.setOnTouchListener(helplistener);

		// Full-screen flags plus the low-profile system UI flag (value 1) on the root layout dim
		// the system bars while the traveler is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View tr_layout = findViewById(R.id.traveler_layout);
		tr_layout.setSystemUiVisibility(1);
		
		
		
		
		ScrollView sv = (ScrollView)findViewById(R.id.scrollid);
		LinearLayout ll = (LinearLayout) findViewById(R.id.scroll_layout_id);
		
		// Traveler triples come from the "trav" extra; with no extras, a one-element dummy array
		// keeps the later loops at a single row.
		Bundle bdl = getIntent().getExtras();
		int[] array;
		int trav_size = 1;
		if (bdl != null)
		{
			trav_size = bdl.getInt("board");
			array = bdl.getIntArray("trav");
			// One row per triple plus the own result; for example a 6-element array gives 3 rows,
			// while a length not divisible by 3 falls back to the own result alone.
			trav_size = (array.length / 3) + 1;
			if ( array.length % 3 != 0)
				trav_size = 1;
		}
		else
		{
			int arr[] = {0};
			array = arr;
		}
			
		
		// Index 0 holds the table's own result and indices 1 and up the received ones.
		ContractFunctions traveler_contracts[] = new ContractFunctions[trav_size];
		
		for (int i = 0; i < trav_size; i++)		
		{
			traveler_contracts[i] = new ContractFunctions(this);
		}

		
		
		
		String traveller_text = getResources().getString(R.string.traveller);
		TextView traveller = (TextView) findViewById(R.id.traveller);
		traveller.setText(traveller_text);
		// The title is drawn 1.4 times larger than the board label and number, all in raw pixels.
		traveller.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)fontsize*1.4f );
		
		String boardtext = getResources().getString(R.string.board);
		TextView boardtextview = (TextView) findViewById(R.id.board_text);
		boardtextview.setText(boardtext);
		boardtextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize );
		
		String boardnumber = Integer.toString(board);
		TextView boardnumberview = (TextView) findViewById(R.id.board_number);
		boardnumberview.setText(boardnumber);
		boardnumberview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize );
		
		
		
		
		// Header row: each column gets width 0 and a weight (7, 3, 4, 4.5, 4.5, 4, with 0.1 for
		// each black divider), so LinearLayout shares the width by weight; data rows repeat these
		// weights so their cells line up under the headers.
		LinearLayout contract=new LinearLayout(this);
		
		TextView contr_text=new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		contr_text.setPadding(10,0,0,0);
		temp = getResources().getString(R.string.tr_contr);
		params.weight = 7; params.width = 0;
		contr_text.setLayoutParams(params);
		Spannable wordtoSpan2 = new SpannableString( temp );        
        wordtoSpan2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contr_text.setText(wordtoSpan2);
		contract.addView(contr_text);
		
		// Dividers use MATCH_PARENT height so the black line spans the full row height.
		View divider0=new View(this);
		LinearLayout.LayoutParams params_div = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		params_div.weight = 0.1f; params_div.width = 0;
		divider0.setBackgroundColor(Color.BLACK);
		divider0.setLayoutParams(params_div);
		contract.addView(divider0);
		
		TextView lead_text =new TextView(this);
		params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		temp = getResources().getString(R.string.tr_lead);
		params.weight = 3; params.width = 0;
		lead_text.setLayoutParams(params);
		wordtoSpan2 = new SpannableString( temp );        
        wordtoSpan2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lead_text.setText(wordtoSpan2);
        lead_text.setGravity(Gravity.CENTER_HORIZONTAL);
		contract.addView(lead_text);
		
		View divider2=new View(this);
		params_div = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		params_div.weight = 0.1f; params_div.width = 0;
		divider2.setBackgroundColor(Color.BLACK);
		divider2.setLayoutParams(params_div);
		contract.addView(divider2);

		
		
		TextView made_text =new TextView(this);
		params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.weight = 4;
		params.width = 0;
		temp = getResources().getString(R.string.tr_made);
		made_text.setLayoutParams(params);
		wordtoSpan2 = new SpannableString( temp );        
        wordtoSpan2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        made_text.setText(wordtoSpan2);
        made_text.setGravity(Gravity.CENTER_HORIZONTAL);
		contract.addView(made_text);
		
		View divider3=new View(this);
		params_div = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		params_div.weight = 0.1f; params_div.width = 0;
		divider3.setBackgroundColor(Color.BLACK);
		divider3.setLayoutParams(params_div);
		contract.addView(divider3);
		
		TextView ns_text =new TextView(this);
		params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		temp = getResources().getString(R.string.tr_ns);
		params.weight = 4.5f;
		params.width = 0;
		ns_text.setLayoutParams(params);
		wordtoSpan2 = new SpannableString( temp );        
        wordtoSpan2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ns_text.setText(wordtoSpan2);
        ns_text.setGravity(Gravity.CENTER_HORIZONTAL);
		contract.addView(ns_text);
		
		View divider4=new View(this);
		params_div = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		params_div.weight = 0.1f; params_div.width = 0;
		divider4.setBackgroundColor(Color.BLACK);
		divider4.setLayoutParams(params_div);
		contract.addView(divider4);
		
		TextView ew_text =new TextView(this);
		params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		temp = getResources().getString(R.string.tr_ew);
		params.weight = 4.5f;
		params.width = 0;
		ew_text.setLayoutParams(params);
		wordtoSpan2 = new SpannableString( temp );        
        wordtoSpan2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ew_text.setText(wordtoSpan2);
        ew_text.setGravity(Gravity.CENTER_HORIZONTAL);
		contract.addView(ew_text);
		
		View divider5=new View(this);
		params_div = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		params_div.weight = 0.1f; params_div.width = 0;
		divider5.setBackgroundColor(Color.BLACK);
		divider5.setLayoutParams(params_div);
		contract.addView(divider5);
		
		TextView percent_text=new TextView(this);
		params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		temp = getResources().getString(R.string.tr_nsperc);
		params.weight = 4;
		params.width = 0;		
		percent_text.setLayoutParams(params);
		percent_text.setGravity(Gravity.RIGHT);
		percent_text.setPadding(0, 0, 10, 0);
		wordtoSpan2 = new SpannableString( temp );        
        wordtoSpan2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        percent_text.setText(wordtoSpan2);
		contract.addView(percent_text);
		
		
		ll.addView(contract);
		
		Spannable wordtoSpan; 
		Spannable wordtoSpan3;
		Spanned joined;
		
		
		// The own result is taken from the database record of the current board rather than from
		// the intent.
		SavedResult cur_board = sql.getCurrentResult();
		traveler_contracts[0].board = cur_board.board;
		traveler_contracts[0].contract_declarer = cur_board.declarer;
		traveler_contracts[0].contract_double = cur_board.doubled;
		traveler_contracts[0].contract_lead_suit = cur_board.lead_suit;
		traveler_contracts[0].contract_lead_value = cur_board.lead_value;
		traveler_contracts[0].contract_level = cur_board.level;
		traveler_contracts[0].contract_suit = cur_board.suit;
		traveler_contracts[0].contract_tricks = cur_board.tricks;
		
		
		// Triple i-1 of the array feeds row i: its first two ints set the contract and the third
		// the lead, and each row is tagged with this board.
		for (int i = 1; i < trav_size; i++)		
		{
			traveler_contracts[i].setcontract( array[ (i-1)*3], array[(i-1)*3+1]);
			traveler_contracts[i].setLead( array[(i-1)*3+2]);
			traveler_contracts[i].setBoard(board);
		}

		
		// Matchpoints: every other row with a lower score gives 2 points and every equal score
		// gives 1, out of 2 per other row. Example with three rows scoring 420, 420 and 50: the
		// first row gets 1+2 = 3 of 4, so 75 percent. When only the own row exists the divider is
		// forced to 1 so the division is never by zero.
		int divider = (trav_size - 1)*2; if (divider == 0) divider = 1;
		for (int i = 0; i < trav_size; i++ )
		{
			int points = 0;
			for (int j = 0; j< trav_size; j++ )
			{
				if ( j != i )
				{
					if ( traveler_contracts[i].getScore() > traveler_contracts[j].getScore() )
						points += 2;
					else if ( traveler_contracts[i].getScore() == traveler_contracts[j].getScore() )
						points += 1;						
				}
			}
			traveler_contracts[i].setPercentage(100f*(float)points/(float)divider);
			
		}
		
		
		// A lone own result gets 50 percent instead of the 0 the formula would give.
		if ( trav_size == 1 )
			traveler_contracts[0].setPercentage(50f);
		
		// Suppressing results hides the other rows only; the own row keeps the percentage computed
		// against all of them.
		if ( sql.get_setting("suppressresults").equals("1") )
			trav_size = 1;

		
		// With other rows the loop starts at index 1 and inserts index 0 itself; alone, it starts
		// directly at index 0.
		int position = 0;
		if ( trav_size == 1 )
			position = 0;
		else
			position = 1;
		
		int switchdone = 0;
		int saved_position = 0;
		boolean highlighted = false;
		// The bound trav_size + 1 leaves one extra pass to place the own row last when no other
		// row ranks at or below it; once it is placed, switchdone becomes 1 and removes that pass.
		// Example: other rows at 100 and 25 percent with the own row at 75 draw row 1, then the
		// own row (saved position 2), then row 2, and stop at position 3.
		for ( ; position < trav_size + 1 - switchdone; position++ )
		{
		
		// A fresh row layout is built on every pass; passes ended by continue never add theirs.
		contract=new LinearLayout(this);
		ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contract.setLayoutParams(params1);

		// The own result (index 0) is shown highlighted before the first result it ties or beats, otherwise last
		if ( position != trav_size && ( position != 0 || trav_size != 1 ) )
		{
			// Ties put the own row first, because the test is less than or equal.
			if ( traveler_contracts[position].percentage <= traveler_contracts[0].percentage && switchdone == 0 )
			{
				saved_position = position;
				position = 0;
				highlighted = true;
			}
		}
		else
		{
			// Reached on the extra pass or when the own row is alone; saved_position is one past
			// the end, so resetting position after drawing ends the loop.
			saved_position = position + 1;
			position = 0;
			highlighted = true;
		}
		
		// The own row gets a dark grey background with white text, and the others alternate.
		// position + switchdone gives the visual row number, so the stripes stay in step after the
		// own row is inserted.
		contr_text=new TextView(this);
		if ( highlighted )
			contr_text.setBackgroundColor(0xff646464);
		else if ( (position+switchdone ) % 2 == 0)
			contr_text.setBackgroundColor(0xffd4faff);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		contr_text.setPadding(10,0,0,0);
		// The contract cell joins declarer and level, the coloured suit and the double marker into
		// one spanned text with TextUtils.concat.
		temp = traveler_contracts[position].contract_declarer + " ";
		temp = temp + traveler_contracts[position].contract_level;
		wordtoSpan = new SpannableString( temp );
		wordtoSpan.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		

		wordtoSpan2 = new SpannableString( traveler_contracts[position].contract_suit );
		wordtoSpan2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Only the four suit strings get a colour and the card font; notrump keeps the plain text.
		if ( traveler_contracts[position].contract_suit.equals(getResources().getString(R.string.new_club)))
		{
			wordtoSpan2.setSpan(new ForegroundColorSpan(clubcolour), 0, traveler_contracts[position].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan2.setSpan(new CustomTypefaceSpan(card_font), 0, traveler_contracts[position].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if ( traveler_contracts[position].contract_suit.equals(getResources().getString(R.string.new_diamond)))
		{
			wordtoSpan2.setSpan(new ForegroundColorSpan(diamondcolour), 0, traveler_contracts[position].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan2.setSpan(new CustomTypefaceSpan(card_font), 0, traveler_contracts[position].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if ( traveler_contracts[position].contract_suit.equals(getResources().getString(R.string.new_heart)))
		{
			wordtoSpan2.setSpan(new ForegroundColorSpan(heartcolour), 0, traveler_contracts[position].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan2.setSpan(new CustomTypefaceSpan(card_font), 0, traveler_contracts[position].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if ( traveler_contracts[position].contract_suit.equals(getResources().getString(R.string.new_spade)))
		{
			wordtoSpan2.setSpan(new ForegroundColorSpan(spadecolour), 0, traveler_contracts[position].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan2.setSpan(new CustomTypefaceSpan(card_font), 0, traveler_contracts[position].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if ( traveler_contracts[position].contract_suit.equals(getResources().getString(R.string.symbol_nt)))
		{
		}			
		else if ( traveler_contracts[position].contract_suit.equals(getResources().getString(R.string.contr_skip)))
		{
			// A row whose suit is the skip marker is not drawn. If it was the own row, position
			// and switchdone are advanced just as after a drawn own row, so the displaced row
			// still appears.
			if ( highlighted )
			{
				position = saved_position - 1;
				highlighted = false;
				switchdone = 1;
			}
			continue;
		}			
		
		wordtoSpan3 = new SpannableString( traveler_contracts[position].contract_double );        
        wordtoSpan3.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharSequence[] cs = new CharSequence[3]; cs[0] = wordtoSpan; cs[1] = wordtoSpan2; cs[2] = wordtoSpan3;
        joined = (Spanned) TextUtils.concat(cs);

		
		params.weight = 7; params.width = 0;
		contr_text.setLayoutParams(params);
		
		// For a passed board the cell shows only the suit text, which is the pass marker, and the
		// made column below is left empty.
		if ( !traveler_contracts[position].contract_suit.equals(getResources().getString(R.string.contr_pass)))
		contr_text.setText(joined);
		else
			contr_text.setText(wordtoSpan2);
		if ( highlighted )
			contr_text.setTextColor(0xffffffff);
		
		contract.addView(contr_text);
		
		
		divider0=new View(this);
		params_div = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		params_div.weight = 0.1f; params_div.width = 0;
		divider0.setBackgroundColor(Color.BLACK);
		divider0.setLayoutParams(params_div);
		contract.addView(divider0);
		
		lead_text =new TextView(this);
		if ( highlighted )
			lead_text.setBackgroundColor(0xff646464);
		else if ( (position+switchdone ) % 2 == 0)
			lead_text.setBackgroundColor(0xffd4faff);
		params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		// The lead cell gives the lead suit the same colour and font rules as the contract suit,
		// followed by the lead value in plain text.
		temp = traveler_contracts[position].contract_lead_suit;
		wordtoSpan2=new SpannableString(temp);
		temp = traveler_contracts[position].contract_lead_value;
		wordtoSpan3=new SpannableString(temp);
		params.weight = 3; params.width = 0;
		lead_text.setLayoutParams(params);
		wordtoSpan2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		wordtoSpan3.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if ( traveler_contracts[position].contract_lead_suit.equals(getResources().getString(R.string.new_club)))
		{
			wordtoSpan2.setSpan(new ForegroundColorSpan(clubcolour), 0, traveler_contracts[position].contract_lead_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan2.setSpan(new CustomTypefaceSpan(card_font), 0, traveler_contracts[position].contract_lead_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if ( traveler_contracts[position].contract_lead_suit.equals(getResources().getString(R.string.new_diamond)))
		{
			wordtoSpan2.setSpan(new ForegroundColorSpan(diamondcolour), 0, traveler_contracts[position].contract_lead_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan2.setSpan(new CustomTypefaceSpan(card_font), 0, traveler_contracts[position].contract_lead_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if ( traveler_contracts[position].contract_lead_suit.equals(getResources().getString(R.string.new_heart)))
		{
			wordtoSpan2.setSpan(new ForegroundColorSpan(heartcolour), 0, traveler_contracts[position].contract_lead_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan2.setSpan(new CustomTypefaceSpan(card_font), 0, traveler_contracts[position].contract_lead_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if ( traveler_contracts[position].contract_lead_suit.equals(getResources().getString(R.string.new_spade)))
		{
			wordtoSpan2.setSpan(new ForegroundColorSpan(spadecolour), 0, traveler_contracts[position].contract_lead_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan2.setSpan(new CustomTypefaceSpan(card_font), 0, traveler_contracts[position].contract_lead_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if ( traveler_contracts[position].contract_lead_suit.equals(getResources().getString(R.string.symbol_nt)))
		{
		}			
		cs = new CharSequence[2]; cs[0] = wordtoSpan2; cs[1] = wordtoSpan3;
		joined = (Spanned) TextUtils.concat(cs);
		lead_text.setPadding(7,0,0,0);
		lead_text.setText(joined);
		if ( highlighted )
			lead_text.setTextColor(0xffffffff);
		contract.addView(lead_text);
		
		
		divider2=new View(this);
		params_div = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		params_div.weight = 0.1f; params_div.width = 0;
		divider2.setBackgroundColor(Color.BLACK);
		divider2.setLayoutParams(params_div);
		contract.addView(divider2);
		
		made_text =new TextView(this);
		if ( highlighted )
			made_text.setBackgroundColor(0xff646464);
		else if ( (position+switchdone ) % 2 == 0)
			made_text.setBackgroundColor(0xffd4faff);
		params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		long boardmask = Integer.parseInt(sql.get_setting("settings3"));
		// The tricks text is built by the database helper from the trick count and the contract
		// level.
		temp = sql.getTricksText(traveler_contracts[position].contract_tricks, traveler_contracts[position].contract_level);

		
		
		params.weight = 4;
		params.width = 0;
		made_text.setLayoutParams(params);
		made_text.setGravity(Gravity.RIGHT);
		made_text.setPadding(0, 0, 30, 0);
		
		wordtoSpan2 = new SpannableString( temp );        
        wordtoSpan2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if ( !traveler_contracts[position].contract_suit.equals(getResources().getString(R.string.contr_pass)))
		made_text.setText(wordtoSpan2);
		else
			made_text.setText("");
		if ( highlighted )
			made_text.setTextColor(0xffffffff);
		contract.addView(made_text);
		
		
		divider3=new View(this);
		params_div = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		params_div.weight = 0.1f; params_div.width = 0;
		divider3.setBackgroundColor(Color.BLACK);
		divider3.setLayoutParams(params_div);
		contract.addView(divider3);
		
		ns_text =new TextView(this);
		if ( highlighted )
			ns_text.setBackgroundColor(0xff646464);
		else if ( (position+switchdone ) % 2 == 0)
			ns_text.setBackgroundColor(0xffd4faff);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		// Positive scores go in the NS column and negative ones, negated, in the EW column; a zero
		// score leaves both blank.
		if ( traveler_contracts[position].getScore() > 0 )
			temp = Integer.toString(traveler_contracts[position].getScore());
		else
			temp = "";
		
		params.weight = 4.5f;
		params.width = 0;
		ns_text.setLayoutParams(params);
		ns_text.setGravity(Gravity.RIGHT);
		ns_text.setPadding(0, 0, 17, 0);
		
		wordtoSpan2 = new SpannableString( temp );
		wordtoSpan2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
	ns_text.setGravity(Gravity.RIGHT);
	ns_text.setText(wordtoSpan2);
	if ( highlighted )
		ns_text.setTextColor(0xffffffff);

		contract.addView(ns_text);
		
		divider4=new View(this);
		params_div = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		params_div.weight = 0.1f; params_div.width = 0;
		divider4.setBackgroundColor(Color.BLACK);
		divider4.setLayoutParams(params_div);
		contract.addView(divider4);
		
		ew_text =new TextView(this);
		if ( highlighted )
			ew_text.setBackgroundColor(0xff646464);
		else if ( (position+switchdone ) % 2 == 0)
			ew_text.setBackgroundColor(0xffd4faff);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		if ( traveler_contracts[position].getScore() < 0 )
			temp = Integer.toString(-1*traveler_contracts[position].getScore());
		else
			temp = "";
		
		params.weight = 4.5f;
		params.width = 0;
		ew_text.setLayoutParams(params);
		ew_text.setGravity(Gravity.RIGHT);
		ew_text.setPadding(0, 0, 17, 0);
		
		wordtoSpan2 = new SpannableString( temp );
		wordtoSpan2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
	ew_text.setGravity(Gravity.RIGHT);
	ew_text.setText(wordtoSpan2);
	if ( highlighted )
		ew_text.setTextColor(0xffffffff);

		contract.addView(ew_text);
		
		divider5=new View(this);
		params_div = new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		params_div.weight = 0.1f; params_div.width = 0;
		divider5.setBackgroundColor(Color.BLACK);
		divider5.setLayoutParams(params_div);
		contract.addView(divider5);
		
		percent_text =new TextView(this);
		if ( highlighted )
			percent_text.setBackgroundColor(0xff646464);
		else if ( (position+switchdone ) % 2 == 0)
			percent_text.setBackgroundColor(0xffd4faff);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The percentage is rounded to a whole number and padded to two characters; Locale.US
		// keeps ASCII digits whatever the device language.
		temp = String.format(Locale.US, "%2d",Math.round((traveler_contracts[position].percentage)));
		params.weight = 4;
		params.width = 0;
		percent_text.setLayoutParams(params);
		percent_text.setGravity(Gravity.RIGHT);
		percent_text.setPadding(0, 0, 15, 0);
		
		wordtoSpan2 = new SpannableString( temp );        
        wordtoSpan2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
        
        percent_text.setGravity(Gravity.RIGHT);
        if ( highlighted )
			percent_text.setTextColor(0xffffffff);

		percent_text.setText(wordtoSpan2);
		
		contract.addView(percent_text);
		
		

		// The row is added only after its six cells and five dividers exist, in header order.
		ll.addView(contract);
		
		// Continue with the result that was displaced by the own result
		if ( highlighted )
		{
			position = saved_position - 1;
			highlighted = false;
			switchdone = 1;
		}
		
		}
		
		// The back button gets a listener but stays invisible, so only OK and the optional deals
		// button leave the screen.
		Button back = (Button) findViewById(R.id.button_back);
		back.setOnClickListener(backlyssnare);
		wordtoSpan = new SpannableString( (String) getResources().getText(R.string.back) );        
        wordtoSpan.setSpan(new RelativeSizeSpan(scalefactor), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        back.setText(wordtoSpan);
        back.setVisibility(View.INVISIBLE);
        
		Button ok = (Button) findViewById(R.id.button_forward);
		ok.setOnClickListener(OKlyssnare);
		wordtoSpan2 = new SpannableString( (String) getResources().getText(R.string.okforward) );        
		wordtoSpan2.setSpan(new RelativeSizeSpan(scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ok.setText(wordtoSpan2);	
        
        int settings2 = Integer.parseInt(sql.get_setting("settings2"));
        long settings3 = Integer.parseInt(sql.get_setting("settings3"));

        ImageButton deals = (ImageButton) findViewById(R.id.button_deals);
        // Bit 0x20 of settings3 decides whether the deals button is shown and wired; the same bit
        // is part of the OK button's check.
        if ( (settings3 & 0x20 ) == 0x20 )
        {
        	deals.setVisibility(View.VISIBLE);
        	deals.setOnClickListener(dealslyssnare);
        }
        else
        	deals.setVisibility(View.INVISIBLE);
		
		// The contract settings are cleared only after they were read into fields and rows, so the
		// next board starts from empty values, with 0 for level and -1 for tricks.
		sql.set_setting("", "contract_suit");
		sql.set_setting(0, "contract_level");
		sql.set_setting("", "contract_declarer");
		sql.set_setting("", "contract_double");
		sql.set_setting(-1, "contract_tricks");
		sql.set_setting("", "board");
		sql.set_setting("", "contract_lead_suit");
		sql.set_setting("", "contract_lead_value");
		
		updateActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.traveler, menu);
		return true;
	}

	
	/**
	 * Empty handler; the button using it is hidden in onCreate.
	 */
	View.OnClickListener backlyssnare = new View.OnClickListener() {
		public void onClick(View arg)
		{
		}		
	};
	
	/**
	 * Help button gesture. Pressing schedules a one-second task that opens TDPINActivity;
	 * releasing earlier inside the enlarged area cancels it and shows the help page, while
	 * releasing or moving outside cancels it without help. Returning true consumes every event, so
	 * the view's own touch handling never runs.
	 */
	View.OnTouchListener helplistener = new View.OnTouchListener() {
	public boolean onTouch(View arg, MotionEvent event)
	{
		// A new task is built on every event, but only the one scheduled on ACTION_DOWN runs; it
		// runs on the timer thread, cancels its own timer and clears tid.
		tt = new TimerTask()
		{
		  public void run()
		  {			
			Intent i = new Intent(TravelerActivity.this, TDPINActivity.class);
			startActivity(i);
			if (tid != null) tid.cancel();
			tid = null;
		  }
		};
		
		// The hit rectangle is in the parent's coordinates, and inset with negative amounts grows
		// it by its width on each side and its height above and below, making it three times as
		// wide and tall. Touch points are shifted by getLeft and getTop to match.
		Rect r = new Rect();
		Button _v = (Button) findViewById(R.id.help_button);
		_v.getHitRect(r);
		r.inset(-r.width(), -r.height());
		
		Timer timer = tid;
		// A new press cancels any timer still pending from an earlier one before starting its own.
		if ( event.getAction() == MotionEvent.ACTION_DOWN )
        {
			if (timer != null) timer.cancel();
			tid = new Timer();
			tid.schedule(tt, 1000);
			arg.setPressed(true);
        }
		else if ( event.getAction() == MotionEvent.ACTION_UP && timer != null && r.contains(arg.getLeft() + (int) event.getX(), arg.getTop() + (int) event.getY()) )
        {
    		// Cancelling stops the long press, so TDPINActivity is not opened after the help page.
    		timer.cancel();
    			AlertDialog.Builder helpbuilder = new AlertDialog.Builder(TravelerActivity.this);
    			helpbuilder.setTitle(getResources().getString(R.string.help_text));
    			
            	// The WebView reports itself as a text editor; the page-finished handler then
            	// hides any soft keyboard that appears.
            	final WebView wv = new WebView(TravelerActivity.this) 
            	{
        		    @Override
        		    public boolean onCheckIsTextEditor() {
        		        return true;
        		    }
        		};

        		
        		Sqlhelper ss = Sqlhelper.getInstance(getApplicationContext());
        		// With suppresshelp set to "1" a short tap only cancels the long press and
        		// releases the button.
        		if ( ss.get_setting("suppresshelp").equals("1") )
        		{
        			arg.setPressed(false);
        			return true;
        		}
        		
        			
        		
        		wv.loadUrl("file:///android_asset/Help/html/traveller.html");
        		wv.getSettings().setBuiltInZoomControls(true);
        		wv.getSettings().setUseWideViewPort(true);
        			        			
    			wv.setWebViewClient(
    			
                new WebViewClient() {
                    
                    // Links open inside the same WebView, so the help stays in the dialog.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    	view.loadUrl(url);
                        return true;
                    }
                    
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Hide the soft keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    
                }
            	

                );                	
    			
			helpbuilder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) { }
			    });
			// The close button's handler is empty because AlertDialog buttons dismiss the dialog
			// themselves.
			Dialog helpdialog = helpbuilder.setView(wv).create();
			
			helpdialog.show();
			// Attributes are copied from the shown dialog's window and widened to MATCH_PARENT in
			// both directions, so the help page fills the screen.
			LayoutParams params = new LayoutParams();
			params.copyFrom(helpdialog.getWindow().getAttributes() );
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			helpdialog.getWindow().setAttributes(params);

            	
            	 
            	 arg.setPressed(false);
            		
        	}
        else if ( event.getAction() == MotionEvent.ACTION_UP && timer != null  && !r.contains(arg.getLeft() + (int) event.getX(), arg.getTop() + (int) event.getY()) )
        {
        	timer.cancel();
   		 	arg.setPressed(false);
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE )        	
        {
        	// Dragging outside the enlarged area cancels the pending long press and drops tid, so
        	// the later release takes neither release branch.
        	if ( !r.contains(arg.getLeft() + (int) event.getX(), arg.getTop() + (int) event.getY()))
        	{
        		if ( timer != null )
        		{
        			timer.cancel();
        			tid = null;
        			arg.setPressed(false);
        		}
        	}
        }
			return true;
		}};
	
		
	/**
	 * The stored contract settings are cleared here as well as in onCreate before leaving the
	 * screen.
	 */
	OnClickListener OKlyssnare = new OnClickListener() {
		public void onClick (View arg0)
		{
			int r;
			Sqlhelper sql = Sqlhelper.getInstance(	getApplicationContext());
			sql.set_setting("", "contract_suit");
			sql.set_setting(0, "contract_level");
			sql.set_setting("", "contract_declarer");
			sql.set_setting("", "contract_double");
			sql.set_setting(-1, "contract_tricks");
			sql.set_setting("", "board");
			sql.set_setting("", "contract_lead_suit");
			sql.set_setting("", "contract_lead_value");
			long deals_mode, settings1;
			
			// Deal data is requested only when bits 0x80 and 0x20 of settings3 and bit 0x10 of
			// settings1 are all set; otherwise the summary opens at once. parseInt throws if
			// either setting is empty.
			deals_mode = Integer.parseInt(sql.get_setting("settings3"));
			
			settings1 = Integer.parseInt(sql.get_setting("settings1"));

			boolean settingpossible;
								
			if ( (deals_mode & 0x80) == 0x80 && (settings1 & 0x10) == 0x10 && (deals_mode & 0x20) == 0x20 )
				settingpossible = true;
			else
				settingpossible = false;			
			
			String temp = sql.get_setting("round_end");
			if (!temp.equals(""))
				r = Integer.parseInt(temp);
			
			// clickedok is set before sending so the shared callback knows this request came from
			// OK.
			if ( settingpossible )
			{
				clickedok = true;
				comm = new CommunicationFunctions(TravelerActivity.this);
			    comm.setOnComFinishedListener(dealscommlyssnare);
			    String sendstring = comm.createDealsandMakableMessage(board);
				comm.sendReceive(sendstring);
			}
			else
			{
			Intent i = new Intent(TravelerActivity.this, RoundSummaryActivity.class);
			startActivity(i);
			}

		}
	};


	/**
	 * Handles the replies to both OK and the deals button. A timeout or no response goes straight
	 * to the summary after OK, but only shows a toast after the deals button. Network errors show
	 * a dialog and also move on after OK. A reply numbered 89 with a valid checksum carries the
	 * deal; any other reply leaves the screen as it is.
	 */
	CommunicationFunctions.OnComFinishedListener dealscommlyssnare = new CommunicationFunctions.OnComFinishedListener() {
	      public void onComFinished() { 
	    	 
	    	 String[] received_message = comm.return_message;

	    	 if ( received_message[0].equals("noresponse") || comm.return_message[0].equals("timeout") )
	    	 {
	    		 	if ( clickedok )
		 			{
	    			Intent i = new Intent(TravelerActivity.this, RoundSummaryActivity.class);
	    			startActivity(i);
		    		 return;
		 			}
	    		 	else
	    		 	{
		    		String text = getResources().getString(R.string.deals_comm_error);
		    		Toast toast = Toast.makeText(getApplicationContext(), text,Toast.LENGTH_SHORT);
		    		toast.show();
		    		return;
	    		 }
	    	 }
	    	 else if ( comm.return_message[0].startsWith("nonetwork") )
	    	 {
	    		 Dialog contract_dialog;

	   			String message = getResources().getString(R.string.comm_no_network_text);
	    		contract_dialog = DialogMessages.createTextDialog(TravelerActivity.this, message, getResources().getString(R.string.comm_no_network));
	    		contract_dialog.show();	    		
	 			if ( clickedok )
	 			{
	 			Intent i = new Intent(TravelerActivity.this, RoundSummaryActivity.class);
	 			startActivity(i);
	 			return;
	 			}
	    	 }
	    	 else if ( comm.return_message[0].startsWith("wrongnetwork") )
	    	 {
	    		 Dialog contract_dialog;

		 			String message = getResources().getString(R.string.comm_wrong_network_text);
		    		contract_dialog = DialogMessages.createTextDialog(TravelerActivity.this, message, getResources().getString(R.string.comm_wrong_network));
		    		contract_dialog.show();		    		
		 			if ( clickedok )
		 			{
		 			Intent i = new Intent(TravelerActivity.this, RoundSummaryActivity.class);
		 			startActivity(i);
		 			return;
		 			}
	    	 }
	    	 else if (comm.getMessageNo(0) == 89)
	    	 {
	    		 if ( comm.verifyChecksum(comm.return_message[0]))
	    		 {
	    			 // Deal data comes from the first message part. Setting backed makes the next
	    			 // restart or resume reset sleep, so time spent on the next screen is not
	    			 // counted.
	    			 int[] nodeal = comm.getData(0);
	    			 backed = true;
	    			 if ( clickedok )
	    			 {
	    				 // Declarer maps W, N, E, S to 0, 1, 2, 3 and the lead suit maps spade,
	    				 // heart, diamond, club to 0, 1, 2, 3; any other string, including an
	    				 // empty one, keeps 0.
	    				 int dealer=0; int leadsuitnr=0;
	    				 
	    				 if ( !declarer.equals(getResources().getString(R.string.W)))
	    				 {
	    					if ( declarer.equals(getResources().getString(R.string.N)))
	   	    				 	dealer = 1;
	    					else if ( declarer.equals(getResources().getString(R.string.E)))
	    	    				 dealer = 2;
	    					else if ( declarer.equals(getResources().getString(R.string.S)))
		    					dealer = 3;
	    				 }

	    				if ( !leadsuit.equals(getResources().getString(R.string.new_spade)))
   	    				{
	    					if ( leadsuit.equals(getResources().getString(R.string.new_heart)))
	    						leadsuitnr = 1;
	    					else if ( leadsuit.equals(getResources().getString(R.string.new_diamond)))
	    						leadsuitnr = 2;
		    				else if ( leadsuit.equals(getResources().getString(R.string.new_club)))
		    					leadsuitnr = 3;
	    				}

	    				Intent i = new Intent(TravelerActivity.this, RoundSummaryActivity.class);
	    				// If the stored lead value does not occur in the generated card string,
	    				// the summary is told through the "lead" extra that the lead was wrong.
	    				String leadcards = df.generateCardString(leadsuitnr, dealer, nodeal);
	    				if ( !leadcards.contains(leadvalue))
	    					i.putExtra("lead", "wrong");
	    				 
		 				
						startActivity(i);
						return;


		 				}
	    			 else 	    		 
	    			 {
	    			 // From the deals button the deal is shown together with the declarer and lead
	    			 // copied in onCreate.
	    			 Intent i = new Intent(TravelerActivity.this, ShowDealActivity.class);
		 				i.putExtra("declarer", declarer);
		 				i.putExtra("leadsuit", leadsuit);
		 				i.putExtra("leadvalue", leadvalue);
		 				i.putExtra("deals", nodeal);
		 				startActivity(i);
		 				return;	    			 	 
	    			 }
	    		 }
	    	 }
	    	 
	       }
	  };

		
	/**
	 * Sends the same request as OK but leaves clickedok unchanged, so before OK is pressed the
	 * reply leads to the deal view.
	 */
	View.OnClickListener dealslyssnare = new View.OnClickListener() {
		public void onClick(View arg)
		{
			comm = new CommunicationFunctions(TravelerActivity.this);
		    comm.setOnComFinishedListener(dealscommlyssnare);
		    String sendstring = comm.createDealsandMakableMessage(board);
			comm.sendReceive(sendstring);
		}		
	};
	

	
	@Override
	public void onStop() {
		// Records the stop time; onRestart measures the absence from it.
		sleep = System.nanoTime();

		super.onStop();		
	}
	
	/**
	 * Counts stored results for the round's boards. After more than 90 minutes away it clears
	 * game_in_progress and restarts at the main activity in a fresh task. Otherwise, if the round
	 * is complete and more than 7 seconds passed, it clears the contract settings and opens the
	 * summary with a sleep extra.
	 */
	public void onRestart()
	{
		// Returning from the screen opened after valid deal data restarts the clock, so only other
		// absences count.
		if ( backed )
		{			
		sleep = System.nanoTime();
		backed = false;
		}
		
		Sqlhelper sql = Sqlhelper.getInstance(	getApplicationContext());
		int round = Integer.parseInt(sql.get_setting("round"));
		int game = Integer.parseInt(sql.get_setting("gameid"));
		int bpr = Integer.parseInt(sql.get_setting("boards_per_round"));
		
		RoundMovement rm = new RoundMovement();
		int results_in_round = 0;
		rm = sql.getRoundMovement(round, game);
		// Example: start_board 5 with 3 boards per round checks boards 5, 6 and 7 in this round
		// and game.
		for ( int i = rm.start_board; i < rm.start_board + bpr; i++)
		{
			if ( sql.ResultExists(i, round, game) )
				results_in_round++;
		}
		int game_end = Integer.parseInt(sql.get_setting("game_end"));

		// The constant is 3*60*30 = 5400 seconds in nanoseconds, that is 90 minutes; the (long)
		// cast on the first factor makes the whole product use long arithmetic.
		if ( (System.nanoTime() - sleep) > (long)3*60*30*1000*1000*1000  )
		{
		Intent i = new Intent(TravelerActivity.this, MainActivity.class);
		sql.set_setting("", "game_in_progress");
		// NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, so Back cannot
		// return to the old game.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		super.onRestart();
		return;
		}

		if ( results_in_round >= bpr )
		{
			
		final LinearLayout ll = (LinearLayout) findViewById(R.id.scroll_layout_id);

		// 7 seconds in nanoseconds; shorter absences keep the traveler on screen.
		if ( (System.nanoTime() - sleep) > (long)7*1000*1000*1000  )
		{
			// The list is hidden before the summary starts, so it is not seen again if this screen
			// comes back.
			ll.setVisibility(View.INVISIBLE);
			sql.set_setting("", "contract_suit");
			sql.set_setting(0, "contract_level");
			sql.set_setting("", "contract_declarer");
			sql.set_setting("", "contract_double");
			sql.set_setting(-1, "contract_tricks");
			sql.set_setting("", "board");
			sql.set_setting("", "contract_lead_suit");
			sql.set_setting("", "contract_lead_value");
			
			Intent i = new Intent(TravelerActivity.this, RoundSummaryActivity.class);
			i.putExtra("sleep", 1);
			startActivity(i);			
		}

		}
		super.onRestart();
	}
	
	public void updateActivity()
	{
	}
	
	/**
	 * Empty override: the Back key is ignored on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	
	
	
	
	/**
	 * Repeats the no-animation transition and, like onRestart, resets the absence clock after deal
	 * data was received.
	 */
	@Override
	public void onResume() {
		overridePendingTransition(0, 0);
		
		if ( backed )
		{			
		sleep = System.nanoTime();
		backed = false;
		}
		super.onResume();
	}




	
}
