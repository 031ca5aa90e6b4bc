/*
 * Shows a scrollable per-board recap table for one pair or one player, with a live network icon
 * and a help button. onCreate reads flags, the font size and the orientation from the settings
 * store, and suit colours from the default preferences. It then takes the "recap" int array and
 * "side" from the intent and builds one ContractFunctions per group of four ints. It adds a header
 * row and then one row per board to the scroll layout. While the screen is resumed, a handler
 * polls the server every six seconds, and the completion listener swaps the network icon. The help
 * button shares the tid timer and tt task across touch events, telling a short tap (help dialog)
 * from a one-second hold (TDPINActivity).
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Recap2Activity extends Activity
{
	/**
	 * Card font loaded from assets; it is applied only to suit symbols, through
	 * CustomTypefaceSpan, so other text keeps the default face.
	 */
	Typeface card_font;
	
	/**
	 * Suit colours read from the default shared preferences in onCreate, each falling back to a
	 * fixed default when its key is absent.
	 */
	int clubcolour;
	int diamondcolour;
	int heartcolour;
	int spadecolour;
	
	/**
	 * Text size in pixels from the "device_fontsize" setting; every TextView uses COMPLEX_UNIT_PX,
	 * and the two title lines use 1.4 times this value.
	 */
	int fontsize = 0;
	/**
	 * System.nanoTime() taken in onStop; onRestart subtracts it to measure how long the screen was
	 * stopped.
	 */
	long sleep = 0;
	
	/**
	 * True when bit 0x10 of "settings2" is set; it selects the per-player title built from side
	 * instead of the pair title with ranking.
	 */
	boolean individual = false;
	
	CommunicationFunctions servercomm;
	
	/**
	 * tid and tt carry a pending help long-press between touch events; a non-null tid means a
	 * press is still being timed.
	 */
	Timer tid;
	TimerTask tt;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(0,0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recap2);
		Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
		
		String settings = db.get_setting("settings2");
		// An empty setting means no flags; for example "16" gives 16 & 0x10 = 0x10, so individual
		// becomes true. Any other non-numeric text makes parseInt throw NumberFormatException.
		int flags = settings.equals("") ? 0 : Integer.parseInt(settings);
		individual = ( (flags & 0x10) == 0x10);
		
		card_font =	Typeface.createFromAsset(Recap2Activity.this.getAssets(), "fonts/cards21.ttf");
		
		servercomm = new CommunicationFunctions(this);
		servercomm.setOnComFinishedListener(commcheckfinished);
		
		String orientation = db.get_setting("orientation");
		// "normal" or an unset value locks portrait; any other stored value locks reverse
		// portrait.
		if (orientation.equals("normal") || orientation.equals("")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		
		// parseInt throws if "device_fontsize" is empty or not a number, so this setting must be
		// stored before this screen opens.
		fontsize = Integer.parseInt(db.get_setting("device_fontsize"));
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// getInt gets the same default as the else branch, so each suit ends up with either its
		// stored colour or the fixed default.
		if(sp.contains("clubcolour")) {
			clubcolour = sp.getInt("clubcolour", Color.rgb(20, 179, 50));
		}
		else {
			clubcolour = Color.rgb(20, 179, 50);
		}
		if(sp.contains("diamondcolour")) {
			diamondcolour = sp.getInt("diamondcolour", Color.rgb(255,128,0));
		}
		else {
			diamondcolour = Color.rgb(255,128,0);
		}
		if(sp.contains("heartcolour")) {
			heartcolour = sp.getInt("heartcolour", Color.rgb(255,0, 0));
		}
		else {
			heartcolour = Color.rgb(255,0, 0);
		}
		if(sp.contains("spadecolour")) {
			spadecolour = sp.getInt("spadecolour", Color.rgb(0, 0, 255));
		}
		else {
			spadecolour = Color.rgb(0, 0, 255);
		}

		// Full screen plus low profile hides the status bar and dims the navigation controls.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View decorView = findViewById(R.id.recap2_layout);
		int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		decorView.setSystemUiVisibility(uiOptions);

		Intent intent=getIntent();
		Bundle b=intent.getExtras();
		// Without extras, recap stays {0}; its length 1 divided by 4 gives 0 contracts, so only
		// the header row is drawn. side then stays 0.
		int recap[] = {0};
		int side = 0;
		if(b!=null)
		{
			recap = b.getIntArray("recap");
			side = b.getInt("side");
		}
		/*
		 * side is the directional index chosen by the user in the
		 * recap screen.
		 * 
		 * recap holds four values per contract: { a, b, c, d }
		 * a - board 
		 * b, c - contract data passed to setcontract
		 * d - percentage for the corresponding contract
		 */

		int num_contracts = 0;
		if(!individual)
		{
			int pair = 0;
			int ranking = 0;
			int percentage = 0;
			// side 1 reads the north-south pair, rank and percentage; every other side value reads
			// the east-west ones.
			if(side == 1)
			{
				pair = Integer.parseInt(db.get_setting("pair_NS"));
				ranking = Integer.parseInt(db.get_setting("ranking_ns"));
				percentage = Integer.parseInt(db.get_setting("percentage_ns"));
			}
			else
			{
				pair = Integer.parseInt(db.get_setting("pair_EW"));
				ranking = Integer.parseInt(db.get_setting("ranking_ew"));
				percentage = Integer.parseInt(db.get_setting("percentage_ew"));
			}
			TextView tv4 = (TextView)findViewById(R.id.pairno);
			String title = getResources().getString(R.string.pair_no) + ": ";
			
			if(side == 1)
				title = title + getResources().getString(R.string.NS);
			else
				title = title + getResources().getString(R.string.EW);
			
			title = title + " #";
			title = title + pair;
			tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)fontsize * 1.4f);
			tv4.setText(title);
			
			// A ranking of 0 leaves the ranking view as the layout defines it.
			if(ranking != 0)
			{
				tv4 = (TextView)findViewById(R.id.ranking);
				title = getResources().getString(R.string.ranking_rank) + ": ";
				title = title + ranking;
				title = title + " (";
				title = title + percentage;
				title = title + "%)";
				tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)fontsize * 1.4f);
				tv4.setText(title);
			}
			
			// Integer division drops any trailing values; a length of 9, for example, gives 2
			// contracts.
			num_contracts = recap.length / 4;
		}
		else
		{
			TextView tv4 = (TextView)findViewById(R.id.pairno);
			String title = getResources().getString(R.string.pair_no) + ": ";
			
			// side picks both the pair setting and the direction letter: 0 gives EW with E, 1
			// gives NS with N, 2 gives W, 4 gives S. Any value without a case leaves only the
			// label and colon.
			switch(side)
			{
				case 0: 
					title = title + Integer.parseInt(db.get_setting("pair_EW"));
					title = title + " (" + getResources().getString(R.string.E) + ")";
					break;
				case 1:
					title = title + Integer.parseInt(db.get_setting("pair_NS"));
					title = title + " (" + getResources().getString(R.string.N) + ")";
					break;		
				case 2:
					title = title + Integer.parseInt(db.get_setting("pair_W"));
					title = title + " (" + getResources().getString(R.string.W) + ")";
					break;		
				case 4:
					title = title + Integer.parseInt(db.get_setting("pair_S"));					
					title = title + " (" + getResources().getString(R.string.S) + ")";
			}
			tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)fontsize * 1.4f);
			tv4.setText(title);
			
			
			num_contracts = recap.length / 4;

		}
		
		ContractFunctions[] contracts = new ContractFunctions[num_contracts];
		int[] cont_index = new int[num_contracts];
		
		for(int i = 0 ; i < num_contracts; i++)
		{
			contracts[i] = new ContractFunctions(this);
			// Reset here, then overwritten with the value from recap in the unpacking loop.
			contracts[i].percentage = 0;
		}
		
		ScrollView sv = (ScrollView)findViewById(R.id.scrollid);
		LinearLayout rl = (LinearLayout)findViewById(R.id.scroll_layout_id);
		// rll is the header row. Its columns use weights 3.5, 6, 4, 6 and 4 with zero widths,
		// separated by black 0.1-weight views. Each data row repeats these weights, so the columns
		// line up.
		LinearLayout rll = new LinearLayout(this);
		
		// Add header
		
		LinearLayout.LayoutParams lpp = null;
		TextView board_header_text = new TextView(this);
		lpp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		board_header_text.setPadding(10, 0, 0, 0);
		board_header_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontsize));
		int recap_title_text_a = R.string.recap_board;
		String recap_title_text = getResources().getString(recap_title_text_a);
		lpp.weight = 3.5f;
		lpp.width = 0;
		board_header_text.setLayoutParams(lpp);
		board_header_text.setText(recap_title_text);
		
		rll.addView(board_header_text);
		
		// Thin black view stretched to the row height, drawn as a vertical column divider.
		View viewa1 = new View(this);
		LinearLayout.LayoutParams lp2a1 = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp2a1.weight = 0.1f;
	    lp2a1.width = 0;
	    viewa1.setBackgroundColor(Color.BLACK);
		viewa1.setLayoutParams(lp2a1);
	
		rll.addView(viewa1);

		
		TextView header_text = new TextView(this);
		lpp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		int recap_title_text_num = R.string.recap_contract;
		recap_title_text = getResources().getString(recap_title_text_num);
		lpp.weight = 6.0f;
		lpp.width = 0;
		header_text.setLayoutParams(lpp);
		header_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontsize));
		header_text.setText(recap_title_text);
		header_text.setGravity(Gravity.CENTER_HORIZONTAL);
		rll.addView(header_text);

		View viewa2 = new View(this);
		LinearLayout.LayoutParams lp2a2 = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp2a2.weight = 0.1f;
	    lp2a2.width = 0;
	    viewa2.setBackgroundColor(Color.BLACK);
		viewa2.setLayoutParams(lp2a2);
	
		rll.addView(viewa2);
		
		TextView header_text2 = new TextView(this);
		lpp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpp.weight = 4f;
		lpp.width = 0;

		int recap_title_text_num2 = R.string.recap_result;
		String recap_title_text2 = getResources().getString(recap_title_text_num2);

		header_text2.setLayoutParams(lpp);
		
		header_text2.setText(recap_title_text2);
		header_text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontsize));
		header_text2.setGravity(Gravity.CENTER_HORIZONTAL);
		rll.addView(header_text2);

		View viewa3 = new View(this);
		LinearLayout.LayoutParams lp2a3 = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp2a3.weight = 0.1f;
	    lp2a3.width = 0;
	    viewa3.setBackgroundColor(Color.BLACK);
		viewa3.setLayoutParams(lp2a3);
	
		rll.addView(viewa3);

		TextView header_text_result = new TextView(this);
		lpp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		int recap_title_text_result = R.string.recap_score;
		String recap_title_text_result_num = getResources().getString(recap_title_text_result);
		lpp.weight = 6.0f;
		lpp.width = 0;
		header_text_result.setLayoutParams(lpp);
		header_text_result.setText(recap_title_text_result_num);
		header_text_result.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontsize));
		header_text_result.setGravity(Gravity.CENTER_HORIZONTAL);
		rll.addView(header_text_result);

		View viewa4 = new View(this);
		LinearLayout.LayoutParams lp2a4 = new LinearLayout.LayoutParams(0, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp2a4.weight = 0.1f;
	    lp2a4.width = 0;
	    viewa4.setBackgroundColor(Color.BLACK);
		viewa4.setLayoutParams(lp2a4);
	
		rll.addView(viewa4);

		TextView header_text_percent = new TextView(this);
		lpp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		int recap_title_text_percent = R.string.recap_percentage;
		String recap_title_text_percent_num = getResources().getString(recap_title_text_percent);
		lpp.weight = 4f;
		lpp.width = 0;
		header_text_percent.setLayoutParams(lpp);
		// Right-aligned with right padding so the header sits over the right-aligned percent
		// values.
		header_text_percent.setGravity(Gravity.RIGHT);
		header_text_percent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontsize));
		header_text_percent.setPadding(0, 0, 10, 0);
		header_text_percent.setText(recap_title_text_percent_num);
		rll.addView(header_text_percent);

		rl.addView(rll);
		
		// Unpacks groups of four. For i = 1, board comes from recap[4], setcontract gets recap[5]
		// and recap[6], and percentage comes from recap[7].
		for (int i = 0; i < num_contracts; i++)
		{			
			contracts[i].setcontract(recap[4 * i + 1], recap[4 * i + 2]);
			contracts[i].setBoard(recap[4 *i + 0]);
			contracts[i].percentage = (float)recap[4 * i + 3];
		}

		
		for(int i = 0; i < (num_contracts); i++)
		{
			boolean shade = false;
			Spanned contr_text;
			
			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TextView board_text = new TextView(this);
			
			// Even rows, i = 0, 2, 4 and so on, get the light 0xFFD4FAFF background. The shade
			// flag carries that colour to the other cells of the row, while the dividers stay
			// black.
			if ((i % 2) == 0)
			{
				board_text.setBackgroundColor(0xFFD4FAFF);
				shade = true;
			}
			
			lpp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpp.weight = 3.5f;
			lpp.width = 0;
			board_text.setLayoutParams(lpp);
			board_text.setPadding(10, 0, 0, 0);
			board_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontsize));
			board_text.setText(Integer.toString(contracts[i].board));
			
			ll.addView(board_text);
			
			View view1 = new View(this);
			LinearLayout.LayoutParams lp21 = new LinearLayout.LayoutParams(0, 
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp21.weight = 0.1f;
		    lp21.width = 0;
		    view1.setBackgroundColor(Color.BLACK);
			view1.setLayoutParams(lp21);
		
			ll.addView(view1);
	
			TextView contract_text = new TextView(this);
			if (shade)
				contract_text.setBackgroundColor(0xFFD4FAFF);

			lpp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			contract_text.setPadding(10, 0, 0, 0);
			String str = contracts[i].contract_declarer;
			str = str + " ";
			str = str + contracts[i].contract_level;
			
			// Declarer and level are kept apart from the suit so that colour and the card font can
			// be applied to the suit text alone.
			SpannableString spanString = new SpannableString(str);
			
			Spannable spanSuit = new SpannableString(contracts[i].contract_suit);
			
			// The suit text is compared to string resources; a matching suit gets its colour and
			// the card font across its full length.
			if (contracts[i].contract_suit.equals(getResources().getString(R.string.new_club)))
			{
				spanSuit.setSpan(new ForegroundColorSpan(clubcolour), 0, contracts[i].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanSuit.setSpan(new CustomTypefaceSpan(card_font), 0, contracts[i].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if (contracts[i].contract_suit.equals(getResources().getString(R.string.new_diamond)))
			{
				spanSuit.setSpan(new ForegroundColorSpan(diamondcolour), 0, contracts[i].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanSuit.setSpan(new CustomTypefaceSpan(card_font), 0, contracts[i].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if (contracts[i].contract_suit.equals(getResources().getString(R.string.new_heart)))
			{
				spanSuit.setSpan(new ForegroundColorSpan(heartcolour), 0, contracts[i].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanSuit.setSpan(new CustomTypefaceSpan(card_font), 0, contracts[i].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if (contracts[i].contract_suit.equals(getResources().getString(R.string.new_spade)))
			{
				spanSuit.setSpan(new ForegroundColorSpan(spadecolour), 0, contracts[i].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanSuit.setSpan(new CustomTypefaceSpan(card_font), 0, contracts[i].contract_suit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else
			{
				// No-trump keeps the default font and colour. A skip entry empties the declarer
				// and level part, leaving only the suit and double text.
				if (contracts[i].contract_suit.equals(getResources().getString(R.string.symbol_nt)))
				{
					;;
				}
				else
				if (contracts[i].contract_suit.equals(getResources().getString(R.string.contr_skip)))
				{
					spanString = new SpannableString("");
				}
			}
			
			Spannable spanDouble = new SpannableString(contracts[i].contract_double);
			
			// TextUtils.concat joins the three pieces and keeps their spans, so the suit styling
			// survives in the combined text.
			contr_text = (Spanned) TextUtils.concat(spanString, spanSuit, spanDouble);
			
			lpp.weight = 6.0f;
			lpp.width = 0;
			contract_text.setLayoutParams(lpp);

			// A pass row shows only the suit text, without declarer, level or double.
			if (!contracts[i].contract_suit.equals(getResources().getString(R.string.contr_pass)))
				contract_text.setText(contr_text);
			else
				contract_text.setText(spanSuit);
			contract_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontsize));
			
			ll.addView(contract_text);

			View view2 = new View(this);
			LinearLayout.LayoutParams lp22 = new LinearLayout.LayoutParams(0, 
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp22.weight = 0.1f;
		    lp22.width = 0;
		    view2.setBackgroundColor(Color.BLACK);
			view2.setLayoutParams(lp22);
		
			ll.addView(view2);
			
			TextView result_text = new TextView(this);
			if (shade)
				result_text.setBackgroundColor(0xFFD4FAFF);

			lpp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			String str_result = null; 
			int tricks = Integer.parseInt(db.get_setting("settings3"));
			// Skip rows get an empty result; all other rows ask the database for the trick text
			// from the contract's tricks and level.
			if (!contracts[i].contract_suit.equals(getResources().getString(R.string.contr_skip)))
				str_result = db.getTricksText(contracts[i].contract_tricks, contracts[i].contract_level);				
			else
				str_result = "";

			lpp.weight = 4.0f;
			lpp.width = 0;
			result_text.setLayoutParams(lpp);
			result_text.setGravity(Gravity.RIGHT);
			result_text.setPadding(0, 0, 30, 0);
			result_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontsize));
			SpannableString spanString2 = new SpannableString(str_result);
			// Pass rows blank the result cell, even though a trick text was fetched for them.
			if (!contracts[i].contract_suit.equals(getResources().getString(R.string.contr_pass)))
				result_text.setText(spanString2);
			else
				result_text.setText("");

			
			ll.addView(result_text);

			// Add view
			View view3 = new View(this);
			LinearLayout.LayoutParams lp23 = new LinearLayout.LayoutParams(0, 
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp23.weight = 0.1f;
		    lp23.width = 0;
		    view3.setBackgroundColor(Color.BLACK);
			view3.setLayoutParams(lp23);
					    
			ll.addView(view3);
			
			// Add result field under header

			TextView result_score = new TextView(this);
			if (shade)
				result_score.setBackgroundColor(0xFFD4FAFF);
			
			LinearLayout.LayoutParams lp_res = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT);
			String str_score = "";
			
			// Only skip rows leave the score blank; pass rows still show getScore().
			if (!contracts[i].contract_suit.equals(getResources().getString(R.string.contr_skip)))
				str_score = Integer.toString(contracts[i].getScore());
			
			lp_res.weight = 6.0f;
			lp_res.width = 0;
			result_score.setLayoutParams(lp_res);
			result_score.setGravity(Gravity.RIGHT);
			result_score.setPadding(0, 0, 17, 0);
			
			SpannableString resString = new SpannableString(str_score);
			result_score.setGravity(Gravity.RIGHT);
			result_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontsize));
			
			
			result_score.setText(resString);

			ll.addView(result_score);

			// Add view
			View view4 = new View(this);
			LinearLayout.LayoutParams lp24 = new LinearLayout.LayoutParams(0, 
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp24.weight = 0.1f;
		    lp24.width = 0;
		    view4.setBackgroundColor(Color.BLACK);
			view4.setLayoutParams(lp24);
					    
			ll.addView(view4);
			
			// Add percent field under header

			TextView percent_score = new TextView(this);
			if (shade)
				percent_score.setBackgroundColor(0xFFD4FAFF);
			
			LinearLayout.LayoutParams lp_percent = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			String str_percent = "";
			
			if (!contracts[i].contract_suit.equals(getResources().getString(R.string.contr_skip)))
				str_percent = String.format(Locale.US, "%2d", Math.round(contracts[i].percentage));
			
			lp_percent.weight = 4.0f;
			lp_percent.width = 0;
			percent_score.setLayoutParams(lp_percent);
			percent_score.setGravity(Gravity.RIGHT);
			percent_score.setPadding(0, 0, 15, 0);
			
			percent_score.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontsize));
		
		    SpannableString perString = new SpannableString(str_percent);
			percent_score.setGravity(Gravity.RIGHT);
			
			percent_score.setText(perString);

			ll.addView(percent_score);

			rl.addView(ll);
		}

		// The back button only finishes this activity, returning to the screen that started it.
		VerticalTextButton2 button_back = (VerticalTextButton2)findViewById(R.id.button_back);
		button_back.set_label(getResources().getString(R.string.back));
		button_back.setOnClickListener(backlistener);	

		// A touch listener is used instead of a click listener so that a short tap and a
		// one-second hold can lead to different actions.
		VerticalTextButton2 button_help = (VerticalTextButton2)findViewById(R.id.help_button);
		button_help.set_label(getResources().getString(R.string.help));
		button_help.setTextColor(getResources().getColor(R.color.green3));
		button_help.setYLimit(0.8f);
		button_help.setSquareY();
		button_help.setOnTouchListener(helplistener);
	}
	
	
	/**
	 * The Handler is created with the activity, so its posted runnables run on the main thread,
	 * where the icon can be updated.
	 */
	Handler networkHandler = new Handler();
	Runnable networkRunnable = new Runnable() {
	    @Override
	    public void run() {
	    		// Sends a status check and reposts itself 6000 ms later. The loop continues until
	    		// onPause removes the callback.
	    		servercomm.sendReceive("checkserverstatusmain");
		        networkHandler.postDelayed(this, 6000);
	    }
	};
	
	/**
	 * Reads return_message[0]: a "nonetwork" prefix shows one red icon, a "wrongnetwork" prefix
	 * shows the other red icon, exactly "timeout" shows yellow, and anything else shows green.
	 */
	CommunicationFunctions.OnComFinishedListener commcheckfinished = new CommunicationFunctions.OnComFinishedListener(){
		
		public void onComFinished()
		{
			ImageView wifi_image = (ImageView)findViewById(R.id.network);
			if(servercomm.return_message[0].startsWith("nonetwork"))
			{
				wifi_image.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
			}
			else if(servercomm.return_message[0].startsWith("wrongnetwork"))
			{
				wifi_image.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
			}
			else if(servercomm.return_message[0].equals("timeout"))
			{
				wifi_image.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));
			}
			else
			{
				wifi_image.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));
			}
		}
	};

	/**
	 * Inflates the recap2 menu; returning true lets it be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recap2, menu);
		return true;
	}
	
	View.OnClickListener backlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnTouchListener helplistener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// A fresh task is built on every touch event, but only ACTION_DOWN schedules it.
			tt = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread 1000 ms after the press. It opens
					// TDPINActivity and clears tid, so a later ACTION_UP finds no timer and does
					// nothing.
					Intent intent = new Intent(Recap2Activity.this, TDPINActivity.class);
					startActivity(intent);
					if (tid != null) tid.cancel();
					tid=null;
				}
			};
			
			Rect rect = new Rect();
			Button help_button = (Button)findViewById(R.id.help_button);
			help_button.getHitRect(rect);
			// Negative insets grow the hit rectangle by its own size on each side; a 100 by 50
			// button becomes a 300 by 150 area around it, allowing the finger to drift.
			rect.inset(-rect.width(), -rect.height());
			
			// A local copy, so the checks below see the timer as it was when this event arrived,
			// even after tid is reassigned.
			Timer timer = tid;
			// A press cancels any earlier timer and starts the one-second hold timer.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (timer != null) timer.cancel();
				tid=new Timer();
				tid.schedule(tt, 1000);		        
				view.setPressed(true);
				return true;
			}
			else if(event.getAction() == MotionEvent.ACTION_UP && timer != null && 
					rect.contains(view.getLeft() + (int) event.getX(), 
					view.getTop() + (int) event.getY()))
			{
				// Releasing inside the area before the hold fires cancels the timer and turns the
				// press into a help request.
				timer.cancel();
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Recap2Activity.this);
		        dialogBuilder.setTitle(getResources().getString(R.string.help_text));
				
				// The WebView reports itself as a text editor, which lets it take keyboard focus
				// inside the dialog.
				WebView wv = new WebView(Recap2Activity.this)
				{
				    @Override
				    public boolean onCheckIsTextEditor()
				    {
				        return true;
				    }
				};
				Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
				// When "suppresshelp" is "1", the press is cleared and no dialog is built or
				// shown.
				if(db.get_setting("suppresshelp").equals("1"))
				{
					view.setPressed(false);
					return true;
				}
				wv.loadUrl("file:///android_asset/Help/html/recap.html");
				
				// Links open inside the same WebView instead of being handed to another app.
				wv.setWebViewClient(new WebViewClient(){
				 
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						view.loadUrl(url);
						return true;
					}
					
				});
				
			    
				// The close button needs no code, because the dialog dismisses itself when one of
				// its buttons is pressed.
				dialogBuilder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener(){
			    	public void onClick(DialogInterface dialog, int id)
			    	{
			    	;
					}
				});
				
				// The window size is set after show(), when the dialog window exists; MATCH_PARENT
				// in both dimensions makes the help fill the screen.
				Dialog ad = dialogBuilder.setView(wv).create();
				ad.show();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			    lp.copyFrom(ad.getWindow().getAttributes());
			    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			    ad.getWindow().setAttributes(lp);
				view.setPressed(false);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP && timer != null && 
					!rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY()))
			{
				// Finger was raised after sliding outside
				timer.cancel();
				// Releasing outside the enlarged area cancels the hold without showing help.
				view.setPressed(false);
			}			
			else
			if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// Sliding out while timing cancels the timer and clears tid, so the later release
				// matches no branch.
				if(!rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY()) && timer != null)
				{
					// Finger has slid out of the button area
					timer.cancel();
					tid = null;
					view.setPressed(false);
				}
			}
			// Every event is consumed so that this view keeps receiving the rest of the gesture.
			return true;
		}
	};

	@Override
	public void onStop()
	{
		// Records the moment the screen stops, for the idle check in onRestart.
		sleep = System.nanoTime();
		super.onStop();
	}

	@Override
	public void onRestart()
	{
		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
		int gameEnd = Integer.parseInt(db.get_setting("game_end"));
		// 30 * 60 * 1000000000L is 1,800,000,000,000 ns, or 30 minutes, and the L keeps the
		// product from overflowing int. After a longer stop with game_end set to 1, this updates
		// game_in_progress and restarts MainActivity in a cleared task.
		if ((System.nanoTime() - sleep > (long)(30 * 60 * 1000000000L)) && gameEnd == 1)
		{
			Intent i = new Intent(Recap2Activity.this, MainActivity.class);
			db.set_setting("", "game_in_progress");
			
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			super.onRestart();
		}
		else
			super.onRestart();
	}

	@Override
	public void onResume()
	{	
		overridePendingTransition(0,0);	
		// A delay of 0 runs the first status check right away; the runnable then repeats itself
		// every six seconds.
		networkHandler.postDelayed(networkRunnable, 0);
		
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Removing the callback stops polling while the screen is hidden; onResume starts it
		// again.
		networkHandler.removeCallbacks(networkRunnable);
	}

}
