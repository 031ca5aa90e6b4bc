/*
 * Lets a user enter a full 52-card bridge deal one hand at a time, then submits it with the board
 * number through CommunicationFunctions. The shared int array deal records who holds each card.
 * The rank listeners change it for the selected suit and direction, and every change ends in
 * updateActivity, which rebuilds the four suit lines, shows or hides the rank buttons and counts
 * the current hand. The forward handler walks north, east, south, west in order and gives every
 * undealt card to west on arrival there; after west it sends the deal, and commlistener reads the
 * reply, finishing on acceptance or offering retry or skip. The help button shows an HTML help
 * page on a tap and opens TDPINActivity after a one-second hold.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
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
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galvivia.bridgetab.DialogMessages.Command;
import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;

import java.util.Timer;
import java.util.TimerTask;

/**
 * State lives in fields shared by the listeners below: deal and current_direction drive every
 * redraw, current_suit picks which 13 entries of deal the rank buttons edit, and comm, tid and tt
 * are replaced on each submission or help touch.
 */
public class EnterDealActivity extends Activity {
	/**
	 * Loaded from the app's asset font and applied only through CustomTypefaceSpan to the suit
	 * symbol at the start of each hand line.
	 */
	Typeface card_font;
	/**
	 * Read from the board setting, defaulting to 1 when the setting is empty, and sent together
	 * with the deal on submission.
	 */
	int board;
	/**
	 * Relative size applied to the back and forward labels: 1 on screens narrower than 400 dp, 2.5
	 * on wider ones.
	 */
	float scalefactor = 1;
	CommunicationFunctions comm;
	/**
	 * Pending long-press timer for the help button; set on ACTION_DOWN and nulled once it fires or
	 * the finger moves away.
	 */
	Timer tid;
	TimerTask tt;
	/**
	 * Text of the current direction's holding in each suit, highest rank first; all four are
	 * cleared at the start of every updateActivity and rebuilt from deal.
	 */
	String clubs = "", diamonds = "", hearts = "", spades = "";
	int current_direction = 0; // 0 for north, 1 for east, 2 for south and 3 for west
	/**
	 * Holds one of the four suit symbol strings from resources and is compared with equals against
	 * them, so it decides which quarter of deal the rank buttons edit and which buttons are shown.
	 */
	String current_suit = "";
	/**
	 * Resource ids of the rank buttons indexed by rank offset, 0 for the two up to 12 for the ace,
	 * which is the same offset used inside each suit's block of deal.
	 */
	int[] button_ids;
	/**
	 * Base text size in pixels from the device_fontsize setting; the direction and card-count
	 * lines use 1.4 times it.
	 */
	int deal_size;
	/**
	 * Colours of the suit symbols in the hand lines, taken from preferences when stored and
	 * otherwise from fixed defaults.
	 */
	int clubcolour, diamondcolour, heartcolour, spadecolour;
	
	//Values 0-12 are clubs 2-14, 13-25 diamonds, 26-38 hearts, 39-51 spades. Value is the recipient direction (see current_direction). Value -1 = undealt
	int[] deal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_deal);
		// Every card starts undealt (-1), so the first direction may take any of the 52 cards.
		deal = new int[52];
		for (int i=0;i<52;i++){
			deal[i] = -1;
		}
		card_font = Typeface.createFromAsset(getAssets(),"fonts/cards21.ttf");
		// Order matters: entry i must be the button labelled with the card of rank offset i,
		// because updateActivity reads the label of button_ids[i] when it finds deal entry base+i
		// held by the current direction.
		button_ids = new int[13];
		button_ids[0] = R.id.two_button;
		button_ids[1] = R.id.three_button;
		button_ids[2] = R.id.four_button;
		button_ids[3] = R.id.five_button;
		button_ids[4] = R.id.six_button;
		button_ids[5] = R.id.seven_button;
		button_ids[6] = R.id.eight_button;
		button_ids[7] = R.id.nine_button;
		button_ids[8] = R.id.ten_button;
		button_ids[9] = R.id.jack_button;
		button_ids[10] = R.id.queen_button;
		button_ids[11] = R.id.king_button;
		button_ids[12] = R.id.ace_button;

		// get the screen dimensions
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float density  = getResources().getDisplayMetrics().density;
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		// Width in density-independent pixels; for example 1080 px at density 3.0 gives 360 dp,
		// which selects scalefactor 1 below.
		float dWidth = width/density;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Each colour uses the stored value only when its key exists, and otherwise the same fixed
		// default; the suit buttons further down are given fixed colours regardless of these
		// preferences.
		if (prefs.contains("clubcolour")) {
			clubcolour = prefs.getInt("clubcolour", Color.rgb(20,179, 50));
		}
		else {
			clubcolour = Color.rgb(20,179, 50);
		}
		if (prefs.contains("diamondcolour")) {
			diamondcolour = prefs.getInt("diamondcolour", Color.rgb(255,128, 0));
		}
		else {
			diamondcolour = Color.rgb(255,128, 0);
		}
		if (prefs.contains("heartcolour")) {
			heartcolour = prefs.getInt("heartcolour", Color.rgb(255,0,0));
		}
		else {
			heartcolour = Color.rgb(255,0,0);
		}
		if (prefs.contains("spadecolour")) {
			spadecolour = prefs.getInt("spadecolour", Color.rgb(0,0,255));
		}
		else {
			spadecolour = Color.rgb(0,0,255);
		}
		//Keep full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View decorView = findViewById(R.id.enter_deal_layout);
		// Dim the system bars.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		//Retrieve device font size
		Sqlhelper dbhelper = Sqlhelper.getInstance(getApplicationContext());
		// The setting must hold an integer string, because parseInt throws on an empty or
		// non-numeric value; the board setting below instead falls back to 1 when empty.
		deal_size = Integer.parseInt(dbhelper.get_setting("device_fontsize"));
		//Prevent screen rotation
		String ang = dbhelper.get_setting("orientation");
		// A setting of "normal" or an empty one locks portrait; any other value locks reverse
		// portrait.
		if (ang.equals("normal")|| ang.equals("")){
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		// Threshold is in dp: 360 dp gives a scalefactor of 1, while 800 dp (1600 px at density
		// 2.0) gives 2.5.
		if (dWidth<400) {
			scalefactor=(float) 1;
		}
		else {
			scalefactor=(float) 2.5;
		}
		// The help button gets a touch listener rather than a click listener so helplistener can
		// tell a short tap from a one-second hold.
		VerticalTextButton2 vb2 = (VerticalTextButton2) findViewById(R.id.help_button);
		Spannable span = new SpannableString (getResources().getText(R.string.help));
		span.setSpan(new ForegroundColorSpan(Color.rgb(0, 136, 0)), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vb2.set_label(getResources().getString(R.string.help));
		vb2.setTextColor(getResources().getColor(R.color.green3));
		vb2.setYLimit(0.8f);
		vb2.setSquareY();
		vb2.setOnTouchListener(helplistener);
		
		// The direction label starts at north, matching the initial current_direction of 0.
		String txt = getResources().getString(R.string.north);
		TextView tv = (TextView)findViewById(R.id.deal_direction);
		tv.setText(txt);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_size*1.4f);
		txt = getResources().getString(R.string.board);
		tv = (TextView) findViewById(R.id.board_text);
		tv.setText(txt);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_size);
		// An empty board setting gives board 1; any other value must parse as an integer or
		// parseInt throws.
		txt = dbhelper.get_setting("board");
		if (!txt.equals("")){
			board = Integer.parseInt(txt);
		}
		else {
			board = 1;
		}
		txt = Integer.toString(board);
		tv=(TextView) findViewById(R.id.board_number);
		tv.setText(txt);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_size);
		
		// Back starts hidden because there is no direction before north; the forward handler makes
		// it visible after the first step.
		Button bt = (Button)findViewById(R.id.button_back);
		bt.setOnClickListener(backlyssnare);
		Spannable sp = new SpannableString(getResources().getText(R.string.back));
        sp.setSpan(new RelativeSizeSpan(scalefactor), 0, sp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bt.setText(sp);
		bt.setVisibility(View.INVISIBLE);
		// Forward stays hidden until the current hand holds exactly 13 cards; updateActivity shows
		// or hides it after each change.
		bt = (Button)findViewById(R.id.button_forward);
		bt.setOnClickListener(OKlyssnare);
		sp = new SpannableString(getResources().getText(R.string.forward));
        sp.setSpan(new RelativeSizeSpan(scalefactor), 0, sp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bt.setText(sp);
		bt.setVisibility(View.INVISIBLE);
		TrickButton trb = new TrickButton(this);
		// The four suit buttons set current_suit through their touch listeners, and each of those
		// listeners unpresses the other three so only one suit shows as pressed.
		trb = (TrickButton) findViewById(R.id.clubs_button);
		trb.settrick(getResources().getString(R.string.new_club));
		trb.setcolor(Color.rgb(20,179, 50));
		trb.setOnTouchListener(clubs_listener);
		trb.setsymbol();
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.diamonds_button);
		trb.settrick(getResources().getString(R.string.new_diamond));
		trb.setcolor(Color.rgb(255,176, 50));
		trb.setOnTouchListener(diamonds_listener);
		trb.setsymbol();
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.hearts_button);
		trb.settrick(getResources().getString(R.string.new_heart));
		trb.setcolor(Color.rgb(255,0,0));
		trb.setOnTouchListener(hearts_listener);
		trb.setsymbol();
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.spades_button);
		trb.settrick(getResources().getString(R.string.new_spade));
		trb.setcolor(Color.rgb(0, 0, 255));
		trb.setOnTouchListener(spades_listener);
		trb.setsymbol();
		// Spades is the starting suit, so the rank buttons first edit entries 39 to 51; the
		// forward handler resets to spades for each new direction as well.
		current_suit = getResources().getString(R.string.new_spade);
		trb.setPressed(true);
		trb = new TrickButton(this);
		// Each rank button gets its label and a listener that edits one fixed offset within the
		// selected suit; updateActivity also reads the label back to build the hand text.
		trb = (TrickButton) findViewById(R.id.ace_button);
		trb.settrick(getResources().getString(R.string.ace));
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(ace_listener);
		trb.setnormal();	
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.king_button);
		trb.settrick(getResources().getString(R.string.king));
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(king_listener);
		trb.setnormal();	
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.queen_button);
		trb.settrick(getResources().getString(R.string.queen));
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(queen_listener);
		trb.setnormal();	
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.jack_button);
		trb.settrick(getResources().getString(R.string.jack));
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(jack_listener);
		trb.setnormal();	
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.ten_button);
		trb.settrick(getResources().getString(R.string.ten));
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(ten_listener);
		trb.setnormal();	
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.nine_button);
		trb.settrick("9");
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(nine_listener);
		trb.setnormal();	
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.eight_button);
		trb.settrick("8");
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(eight_listener);
		trb.setnormal();	
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.seven_button);
		trb.settrick("7");
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(seven_listener);
		trb.setnormal();	
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.six_button);
		trb.settrick("6");
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(six_listener);
		trb.setnormal();	
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.five_button);
		trb.settrick("5");
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(five_listener);
		trb.setnormal();	
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.four_button);
		trb.settrick("4");
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(four_listener);
		trb.setnormal();	
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.three_button);
		trb.settrick("3");
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(three_listener);
		trb.setnormal();	
		trb = new TrickButton(this);
		trb = (TrickButton) findViewById(R.id.two_button);
		trb.settrick("2");
		trb.setcolor(Color.BLACK);
		trb.setOnTouchListener(two_listener);
		trb.setnormal();
		trb = new TrickButton(this);
		// The skip button uses a click listener and only asks whether to leave without submitting.
		trb = (TrickButton)findViewById(R.id.skip_button);
		trb.settrick(getResources().getString(R.string.skip));
		trb.setcolor(Color.BLACK);
		trb.setOnClickListener(skip_listener);
		trb.setnormal();
		// First draw with every card undealt: all rank buttons are visible and unpressed, the
		// count is 0 and forward stays hidden.
		updateActivity();
	}
	
	/**
	 * Redraws everything from deal, current_direction and current_suit. Every edit and every
	 * direction change calls it, so it is the one place where the hand text, button states, card
	 * count and forward visibility are derived.
	 */
	public void updateActivity() {
		spades = "";
		hearts = "";
		diamonds = "";
		clubs = "";
		TextView cl_tv = (TextView) findViewById(R.id.deal_clubs);
		// Prepending each matching label while i rises puts high cards first: north holding the 2,
		// 5 and 9 of clubs gives "9" + "5" + "2" = "952", and the club symbol is then put in
		// front.
		for (int i=0;i<13;i++){
			TrickButton trb = (TrickButton) findViewById(button_ids[i]);
			if (deal[i]==current_direction) {
				clubs = trb.gettrick()+clubs;
			}
		}
		clubs = getResources().getString(R.string.new_club) + clubs;
		Spannable span = new SpannableString(clubs);
		// Colour and card font cover only the leading symbol, whose length is that of the resource
		// string; the rank text keeps the view's own style.
		span.setSpan(new ForegroundColorSpan(clubcolour), 0, getResources().getString(R.string.new_club).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new CustomTypefaceSpan(card_font), 0, getResources().getString(R.string.new_club).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cl_tv.setText(span);
		cl_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_size);
		TextView dm_tv = (TextView) findViewById(R.id.deal_diamonds);
		// Same build for diamonds, reading entries 13 to 25 with the same rank-button labels.
		for (int i=0;i<13;i++){
			TrickButton trb = (TrickButton) findViewById(button_ids[i]);
			if (deal[i+13]==current_direction) {
				diamonds = trb.gettrick()+diamonds;
			}
		}
		diamonds = getResources().getString(R.string.new_diamond) + diamonds;
		span = new SpannableString(diamonds);
		span.setSpan(new ForegroundColorSpan(diamondcolour), 0, getResources().getString(R.string.new_diamond).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new CustomTypefaceSpan(card_font), 0, getResources().getString(R.string.new_diamond).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dm_tv.setText(span);
		dm_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_size);
		TextView h_tv = (TextView) findViewById(R.id.deal_hearts);
		// Same build for hearts, reading entries 26 to 38.
		for (int i=0;i<13;i++){
			TrickButton trb = (TrickButton) findViewById(button_ids[i]);
			if (deal[i+26]==current_direction) {
				hearts = trb.gettrick()+hearts;
			}
		}
		hearts = getResources().getString(R.string.new_heart) + hearts;
		span = new SpannableString(hearts);
		span.setSpan(new ForegroundColorSpan(heartcolour), 0, getResources().getString(R.string.new_heart).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new CustomTypefaceSpan(card_font), 0, getResources().getString(R.string.new_heart).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		h_tv.setText(span);
		h_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_size);
		TextView sp_tv = (TextView) findViewById(R.id.deal_spades);
		// Same build for spades, reading entries 39 to 51.
		for (int i=0;i<13;i++){
			TrickButton trb = (TrickButton) findViewById(button_ids[i]);
			if (deal[i+39]==current_direction) {
				spades = trb.gettrick()+spades;
			}
		}
		spades = getResources().getString(R.string.new_spade) + spades;
		span = new SpannableString(spades);
		span.setSpan(new ForegroundColorSpan(spadecolour), 0, getResources().getString(R.string.new_spade).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new CustomTypefaceSpan(card_font), 0, getResources().getString(R.string.new_spade).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp_tv.setText(span);
		sp_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_size);
		TrickButton trb = null;
		// Only the block for the selected suit runs, since current_suit equals at most one of the
		// four symbols.
		if (current_suit.equals(getResources().getString(R.string.new_club))){
			for (int i=0;i<13;i++){
				trb = (TrickButton) findViewById(button_ids[i]);
				// Cards of the current direction show pressed; undealt cards and cards held by a
				// later direction show unpressed and can be tapped; cards held by an earlier
				// direction are hidden. Example at south (2): a card held by north (0) is hidden,
				// while one given to west (3) shows unpressed.
				if (deal[i]==current_direction) {
					trb.setPressed(true);
					trb.setVisibility(View.VISIBLE);
				}
				else {
					if (deal[i]>=current_direction || deal[i] == -1){
						trb.setPressed(false);
						trb.setVisibility(View.VISIBLE);
					}
					else {
						trb.setVisibility(View.INVISIBLE);
						}
					}
				}
		}
		// Same visibility rule for diamonds, offset by 13.
		if (current_suit.equals(getResources().getString(R.string.new_diamond))){
			for (int i=0;i<13;i++){
				trb = (TrickButton) findViewById(button_ids[i]);
				if (deal[i+13]==current_direction) {
					trb.setPressed(true);
					trb.setVisibility(View.VISIBLE);
				}
				else {
					if (deal[i+13]>=current_direction || deal[i+13] == -1){
						trb.setPressed(false);
						trb.setVisibility(View.VISIBLE);
					}
					else {
						trb.setVisibility(View.INVISIBLE);
						}
				}
			}
		}
		// Same visibility rule for hearts, offset by 26.
		if (current_suit.equals(getResources().getString(R.string.new_heart))){
			for (int i=0;i<13;i++){
				trb = (TrickButton) findViewById(button_ids[i]);
				if (deal[i+26]==current_direction) {
					trb.setPressed(true);
					trb.setVisibility(View.VISIBLE);
				}
				else {
					if (deal[i+26]>=current_direction || deal[i+26] == -1){
						trb.setPressed(false);
						trb.setVisibility(View.VISIBLE);
					}
					else {
						trb.setVisibility(View.INVISIBLE);
						}
				}
			}
		}
		// Same visibility rule for spades, offset by 39.
		if (current_suit.equals(getResources().getString(R.string.new_spade))){
			for (int i=0;i<13;i++){
				trb = (TrickButton) findViewById(button_ids[i]);
				if (deal[i+39]==current_direction) {
					trb.setPressed(true);
					trb.setVisibility(View.VISIBLE);
				}
				else {
					if (deal[i+39]>=current_direction || deal[i+39] == -1){
						trb.setPressed(false);
						trb.setVisibility(View.VISIBLE);
					}
					else {
						trb.setVisibility(View.INVISIBLE);
						}
				}
			}
		}
		// Counts the current hand across all four suits; the rank listeners set no limit, so the
		// count can go above 13.
		int cardno = 0;
		for (int i=0;i<52;i++){
			if (deal[i]==current_direction) {
				cardno++;
			}
		}
		Button bt = (Button) findViewById(R.id.button_forward);
		// Forward appears only at exactly 13, so the user cannot move on with a short or overfull
		// hand.
		if (cardno==13){
			bt.setVisibility(View.VISIBLE);
		}
		else {
			bt.setVisibility(View.INVISIBLE);
		}	
		String txt = getResources().getString(R.string.deal_cards);
		txt+=": ";
		txt+=cardno;
		TextView tv = (TextView) findViewById(R.id.card_number);
		span = new SpannableString(txt);
		// The last two characters are the count: "…: 13" colours "13" green and "…: 14" colours
		// "14" red, while below 13 no colour span is added.
		if (cardno==13) {
			span.setSpan(new ForegroundColorSpan(Color.GREEN), txt.length()-2, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if (cardno>13) {
			span.setSpan(new ForegroundColorSpan(Color.RED), txt.length()-2, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(span);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_size*1.4f);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the enter_deal menu; returning true lets it be shown.
		getMenuInflater().inflate(R.menu.enter_deal, menu);
		return true;
	}
	
	/**
	 * Steps back one direction, or only redraws at north. Assignments are kept, so on returning to
	 * an earlier hand the cards already given to later hands show unpressed and can be taken back
	 * by tapping.
	 */
	OnClickListener backlyssnare =new OnClickListener(){
		public void onClick(View v){
			if (current_direction!=0) {
				current_direction-=1;
				// Back hides itself on reaching north, since there is no earlier hand to go to.
				if (current_direction==0) {
					Button bt = (Button)findViewById(R.id.button_back);
					bt.setVisibility(View.INVISIBLE);
				}
				TextView dm_tv = (TextView)findViewById(R.id.deal_direction);
				if (current_direction==0) {
					dm_tv.setText(getResources().getString(R.string.north));
				}
				else if (current_direction==1) {
					dm_tv.setText(getResources().getString(R.string.east));
				}
				else if (current_direction==2) {
					dm_tv.setText(getResources().getString(R.string.south));
				}
				else if (current_direction==3) {
					dm_tv.setText(getResources().getString(R.string.west));
					for (int i=0;i<52;i++) {
						if (deal[i]==-1) {
							deal[i] = current_direction;
						}
					}
				}
			}
			// Redraw for the new direction, which also runs when the click at north changed
			// nothing.
			updateActivity();
		}
	};
	
/**
 * Advances one direction or, after west, submits. A new CommunicationFunctions is created on every
 * click, and commlistener reads the reply from whichever instance comm holds at that time.
 */
OnClickListener OKlyssnare =new OnClickListener(){
	public void onClick(View v){
		comm = new CommunicationFunctions(EnterDealActivity.this);
		Button bt = (Button)findViewById(R.id.button_back);
		// Back becomes usable once any forward step has been taken.
		bt.setVisibility(View.VISIBLE);
		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
		// Steps 0→1 east, 1→2 south, 2→3 west, and 3→4, which falls through to the submission
		// branch below.
		current_direction+=1;
		// Each new hand starts on spades, with the suit buttons reset to show spades pressed.
		current_suit = getResources().getString(R.string.new_spade);
		TrickButton trb;
		trb = (TrickButton) findViewById(R.id.clubs_button);
		trb.setPressed(false);
		trb = (TrickButton) findViewById(R.id.diamonds_button);
		trb.setPressed(false);
		trb = (TrickButton) findViewById(R.id.hearts_button);
		trb.setPressed(false);
		trb = (TrickButton) findViewById(R.id.spades_button);
		trb.setPressed(true);
		
		
		TextView dm_tv = (TextView)findViewById(R.id.deal_direction);
		if (current_direction==0) {
			dm_tv.setText(getResources().getString(R.string.north));
		}
		else if (current_direction==1) {
			dm_tv.setText(getResources().getString(R.string.east));
		}
		else if (current_direction==2) {
			dm_tv.setText(getResources().getString(R.string.south));
		}
		else if (current_direction==3) {
			dm_tv.setText(getResources().getString(R.string.west));
			// On reaching west every card nobody took goes to west, so west's hand needs no
			// tapping; with north, east and south at 13 each, west gets exactly 13.
			for (int i=0;i<52;i++) {
				if (deal[i]==-1) {
					deal[i] = current_direction;
				}
			}

		}
		else {
			// Putting current_direction back to 3 keeps the view on west and means a retry click
			// runs the step from 3 to 4 again and resubmits.
			current_direction = 3;
			Intent intent = new Intent();
     		// The result is set before sending, so the caller gets RESULT_OK with result 1
     		// whenever the activity finishes after a submission attempt, including when the
     		// failure dialog's finishing choice is taken.
     		intent.putExtra("result", 1);
     		setResult(Activity.RESULT_OK, intent);
			// deal is passed with each entry holding a direction from 0 to 3 in north, east,
			// south, west order, together with the board number.
			String sndmsg = comm.createSubmitDealMessage(board, deal);
			// The listener is attached before sendReceive so the reply for this send goes to
			// commlistener.
			comm.setOnComFinishedListener(commlistener);
			comm.sendReceive(sndmsg);
		}
		// Redraw shows the new direction, or west again after a submission.
		updateActivity();
		}	
	};
	
	/**
	 * Acts only on ACTION_UP but returns true for every event, so the button consumes the whole
	 * gesture. The edited entry is the selected suit's base plus 0 for the two.
	 */
	OnTouchListener two_listener = 

	new OnTouchListener(){
		public boolean onTouch(View v,MotionEvent me){
			if (me.getAction()==MotionEvent.ACTION_UP){
				if (current_suit.equals(getResources().getString(R.string.new_club))){
					// Toggle rule: undealt goes to the current direction; held by it goes back to
					// undealt; held by a later direction moves to the current one; held by an
					// earlier direction stays, and that button is hidden anyway. Example at east
					// (1): the two of clubs held by south (2) becomes east's.
					if (deal[0] == -1) {
						deal[0] = current_direction;
					}
					else if (deal[0] == current_direction) {
						deal[0] = -1;
					}
					else if (current_direction < deal[0]) {
						deal[0] = current_direction;
					}
				}
				else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
					// Diamonds, entry 13 + 0, same rule.
					if (deal[13] == -1) {
						deal[13] = current_direction;
					}
					else if (deal[13] == current_direction) {
						deal[13] = -1;
					}
					else if (current_direction < deal[13]) {
						deal[13] = current_direction;
					}
				}
				else if (current_suit.equals(getResources().getString(R.string.new_heart))){
					// Hearts, entry 26 + 0, same rule.
					if (deal[26] == -1) {
						deal[26] = current_direction;
					}
					else if (deal[26] == current_direction) {
						deal[26] = -1;
					}
					else if (current_direction < deal[26]) {
						deal[26] = current_direction;
					}
				}
				else if (current_suit.equals(getResources().getString(R.string.new_spade))){
					// Spades, entry 39 + 0, same rule.
					if (deal[39] == -1) {
						deal[39] = current_direction;
					}
					else if (deal[39] == current_direction) {
						deal[39] = -1;
					}
					else if (current_direction < deal[39]) {
						deal[39] = current_direction;
					}
				}
				// Redraw after every release, even when the tap changed nothing.
				updateActivity();
			}
			return true;
		}
	};
	
	/**
	 * Same rule as the two with rank offset 1, editing entries 1, 14, 27 or 40.
	 */
	OnTouchListener three_listener = 

	new OnTouchListener(){
		public boolean onTouch(View v,MotionEvent me){
			if (me.getAction()==MotionEvent.ACTION_UP){
				if (current_suit.equals(getResources().getString(R.string.new_club))){
					if (deal[1] == -1) {
						deal[1] = current_direction;
					}
					else if (deal[1] == current_direction) {
						deal[1] = -1;
					}
					else if (current_direction < deal[1]) {
						deal[1] = current_direction;
					}
				}
				else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
					if (deal[14] == -1) {
						deal[14] = current_direction;
					}
					else if (deal[14] == current_direction) {
						deal[14] = -1;
					}
					else if (current_direction < deal[14]) {
						deal[14] = current_direction;
					}
				}
				else if (current_suit.equals(getResources().getString(R.string.new_heart))){
					if (deal[27] == -1) {
						deal[27] = current_direction;
					}
					else if (deal[27] == current_direction) {
						deal[27] = -1;
					}
					else if (current_direction < deal[27]) {
						deal[27] = current_direction;
					}
				}
				else if (current_suit.equals(getResources().getString(R.string.new_spade))){
					if (deal[40] == -1) {
						deal[40] = current_direction;
					}
					else if (deal[40] == current_direction) {
						deal[40] = -1;
					}
					else if (current_direction < deal[40]) {
						deal[40] = current_direction;
					}
				}
				updateActivity();
			}
			return true;
		}
	};
	
	/**
	 * Same rule with rank offset 2, editing entries 2, 15, 28 or 41.
	 */
	OnTouchListener four_listener = 

			new OnTouchListener(){
				public boolean onTouch(View v,MotionEvent me){
					if (me.getAction()==MotionEvent.ACTION_UP){
						if (current_suit.equals(getResources().getString(R.string.new_club))){
							if (deal[2] == -1) {
								deal[2] = current_direction;
							}
							else if (deal[2] == current_direction) {
								deal[2] = -1;
							}
							else if (current_direction < deal[2]) {
								deal[2] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
							if (deal[15] == -1) {
								deal[15] = current_direction;
							}
							else if (deal[15] == current_direction) {
								deal[15] = -1;
							}
							else if (current_direction < deal[15]) {
								deal[15] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_heart))){
							if (deal[28] == -1) {
								deal[28] = current_direction;
							}
							else if (deal[28] == current_direction) {
								deal[28] = -1;
							}
							else if (current_direction < deal[28]) {
								deal[28] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_spade))){
							if (deal[41] == -1) {
								deal[41] = current_direction;
							}
							else if (deal[41] == current_direction) {
								deal[41] = -1;
							}
							else if (current_direction < deal[41]) {
								deal[41] = current_direction;
							}
						}
						updateActivity();
					}
					return true;
				}
			};
	/**
	 * Same rule with rank offset 3, editing entries 3, 16, 29 or 42.
	 */
	OnTouchListener five_listener = 

			new OnTouchListener(){
				public boolean onTouch(View v,MotionEvent me){
					if (me.getAction()==MotionEvent.ACTION_UP){
						if (current_suit.equals(getResources().getString(R.string.new_club))){
							if (deal[3] == -1) {
								deal[3] = current_direction;
							}
							else if (deal[3] == current_direction) {
								deal[3] = -1;
							}
							else if (current_direction < deal[3]) {
								deal[3] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
							if (deal[16] == -1) {
								deal[16] = current_direction;
							}
							else if (deal[16] == current_direction) {
								deal[16] = -1;
							}
							else if (current_direction < deal[16]) {
								deal[16] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_heart))){
							if (deal[29] == -1) {
								deal[29] = current_direction;
							}
							else if (deal[29] == current_direction) {
								deal[29] = -1;
							}
							else if (current_direction < deal[29]) {
								deal[29] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_spade))){
							if (deal[42] == -1) {
								deal[42] = current_direction;
							}
							else if (deal[42] == current_direction) {
								deal[42] = -1;
							}
							else if (current_direction < deal[42]) {
								deal[42] = current_direction;
							}
						}
						updateActivity();
					}
					return true;
				}
			};
	/**
	 * Same rule with rank offset 4, editing entries 4, 17, 30 or 43.
	 */
	OnTouchListener six_listener = 

			new OnTouchListener(){
				public boolean onTouch(View v,MotionEvent me){
					if (me.getAction()==MotionEvent.ACTION_UP){
						if (current_suit.equals(getResources().getString(R.string.new_club))){
							if (deal[4] == -1) {
								deal[4] = current_direction;
							}
							else if (deal[4] == current_direction) {
								deal[4] = -1;
							}
							else if (current_direction < deal[4]) {
								deal[4] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
							if (deal[17] == -1) {
								deal[17] = current_direction;
							}
							else if (deal[17] == current_direction) {
								deal[17] = -1;
							}
							else if (current_direction < deal[17]) {
								deal[17] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_heart))){
							if (deal[30] == -1) {
								deal[30] = current_direction;
							}
							else if (deal[30] == current_direction) {
								deal[30] = -1;
							}
							else if (current_direction < deal[30]) {
								deal[30] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_spade))){
							if (deal[43] == -1) {
								deal[43] = current_direction;
							}
							else if (deal[43] == current_direction) {
								deal[43] = -1;
							}
							else if (current_direction < deal[43]) {
								deal[43] = current_direction;
							}
						}
						updateActivity();
					}
					return true;
				}
			};
	/**
	 * Same rule with rank offset 5, editing entries 5, 18, 31 or 44.
	 */
	OnTouchListener seven_listener = 

			new OnTouchListener(){
				public boolean onTouch(View v,MotionEvent me){
					if (me.getAction()==MotionEvent.ACTION_UP){
						if (current_suit.equals(getResources().getString(R.string.new_club))){
							if (deal[5] == -1) {
								deal[5] = current_direction;
							}
							else if (deal[5] == current_direction) {
								deal[5] = -1;
							}
							else if (current_direction < deal[5]) {
								deal[5] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
							if (deal[18] == -1) {
								deal[18] = current_direction;
							}
							else if (deal[18] == current_direction) {
								deal[18] = -1;
							}
							else if (current_direction < deal[18]) {
								deal[18] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_heart))){
							if (deal[31] == -1) {
								deal[31] = current_direction;
							}
							else if (deal[31] == current_direction) {
								deal[31] = -1;
							}
							else if (current_direction < deal[31]) {
								deal[31] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_spade))){
							if (deal[44] == -1) {
								deal[44] = current_direction;
							}
							else if (deal[44] == current_direction) {
								deal[44] = -1;
							}
							else if (current_direction < deal[44]) {
								deal[44] = current_direction;
							}
						}
						updateActivity();
					}
					return true;
				}
			};
	/**
	 * Same rule with rank offset 6, editing entries 6, 19, 32 or 45.
	 */
	OnTouchListener eight_listener = 

			new OnTouchListener(){
				public boolean onTouch(View v,MotionEvent me){
					if (me.getAction()==MotionEvent.ACTION_UP){
						if (current_suit.equals(getResources().getString(R.string.new_club))){
							if (deal[6] == -1) {
								deal[6] = current_direction;
							}
							else if (deal[6] == current_direction) {
								deal[6] = -1;
							}
							else if (current_direction < deal[6]) {
								deal[6] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
							if (deal[19] == -1) {
								deal[19] = current_direction;
							}
							else if (deal[19] == current_direction) {
								deal[19] = -1;
							}
							else if (current_direction < deal[19]) {
								deal[19] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_heart))){
							if (deal[32] == -1) {
								deal[32] = current_direction;
							}
							else if (deal[32] == current_direction) {
								deal[32] = -1;
							}
							else if (current_direction < deal[32]) {
								deal[32] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_spade))){
							if (deal[45] == -1) {
								deal[45] = current_direction;
							}
							else if (deal[45] == current_direction) {
								deal[45] = -1;
							}
							else if (current_direction < deal[45]) {
								deal[45] = current_direction;
							}
						}
						updateActivity();
					}
					return true;
				}
			};
	/**
	 * Same rule with rank offset 7, editing entries 7, 20, 33 or 46.
	 */
	OnTouchListener nine_listener = 

			new OnTouchListener(){
				public boolean onTouch(View v,MotionEvent me){
					if (me.getAction()==MotionEvent.ACTION_UP){
						if (current_suit.equals(getResources().getString(R.string.new_club))){
							if (deal[7] == -1) {
								deal[7] = current_direction;
							}
							else if (deal[7] == current_direction) {
								deal[7] = -1;
							}
							else if (current_direction < deal[7]) {
								deal[7] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
							if (deal[20] == -1) {
								deal[20] = current_direction;
							}
							else if (deal[20] == current_direction) {
								deal[20] = -1;
							}
							else if (current_direction < deal[20]) {
								deal[20] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_heart))){
							if (deal[33] == -1) {
								deal[33] = current_direction;
							}
							else if (deal[33] == current_direction) {
								deal[33] = -1;
							}
							else if (current_direction < deal[33]) {
								deal[33] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_spade))){
							if (deal[46] == -1) {
								deal[46] = current_direction;
							}
							else if (deal[46] == current_direction) {
								deal[46] = -1;
							}
							else if (current_direction < deal[46]) {
								deal[46] = current_direction;
							}
						}
						updateActivity();
					}
					return true;
				}
			};
	/**
	 * Same rule with rank offset 8, editing entries 8, 21, 34 or 47.
	 */
	OnTouchListener ten_listener = 

			new OnTouchListener(){
				public boolean onTouch(View v,MotionEvent me){
					if (me.getAction()==MotionEvent.ACTION_UP){
						if (current_suit.equals(getResources().getString(R.string.new_club))){
							if (deal[8] == -1) {
								deal[8] = current_direction;
							}
							else if (deal[8] == current_direction) {
								deal[8] = -1;
							}
							else if (current_direction < deal[8]) {
								deal[8] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
							if (deal[21] == -1) {
								deal[21] = current_direction;
							}
							else if (deal[21] == current_direction) {
								deal[21] = -1;
							}
							else if (current_direction < deal[21]) {
								deal[21] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_heart))){
							if (deal[34] == -1) {
								deal[34] = current_direction;
							}
							else if (deal[34] == current_direction) {
								deal[34] = -1;
							}
							else if (current_direction < deal[34]) {
								deal[34] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_spade))){
							if (deal[47] == -1) {
								deal[47] = current_direction;
							}
							else if (deal[47] == current_direction) {
								deal[47] = -1;
							}
							else if (current_direction < deal[47]) {
								deal[47] = current_direction;
							}
						}
						updateActivity();
					}
					return true;
				}
			};
	/**
	 * Same rule with rank offset 9, editing entries 9, 22, 35 or 48.
	 */
	OnTouchListener jack_listener = 

			new OnTouchListener(){
				public boolean onTouch(View v,MotionEvent me){
					if (me.getAction()==MotionEvent.ACTION_UP){
						if (current_suit.equals(getResources().getString(R.string.new_club))){
							if (deal[9] == -1) {
								deal[9] = current_direction;
							}
							else if (deal[9] == current_direction) {
								deal[9] = -1;
							}
							else if (current_direction < deal[9]) {
								deal[9] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
							if (deal[22] == -1) {
								deal[22] = current_direction;
							}
							else if (deal[22] == current_direction) {
								deal[22] = -1;
							}
							else if (current_direction < deal[22]) {
								deal[22] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_heart))){
							if (deal[35] == -1) {
								deal[35] = current_direction;
							}
							else if (deal[35] == current_direction) {
								deal[35] = -1;
							}
							else if (current_direction < deal[35]) {
								deal[35] = current_direction;
							}
						}
						else if (current_suit.equals(getResources().getString(R.string.new_spade))){
							if (deal[48] == -1) {
								deal[48] = current_direction;
							}
							else if (deal[48] == current_direction) {
								deal[48] = -1;
							}
							else if (current_direction < deal[48]) {
								deal[48] = current_direction;
							}
						}
						updateActivity();
					}
					return true;
				}
			};
			/**
			 * Same rule with rank offset 10, editing entries 10, 23, 36 or 49.
			 */
			OnTouchListener queen_listener = 

					new OnTouchListener(){
						public boolean onTouch(View v,MotionEvent me){
							if (me.getAction()==MotionEvent.ACTION_UP){
								if (current_suit.equals(getResources().getString(R.string.new_club))){
									if (deal[10] == -1) {
										deal[10] = current_direction;
									}
									else if (deal[10] == current_direction) {
										deal[10] = -1;
									}
									else if (current_direction < deal[10]) {
										deal[10] = current_direction;
									}
								}
								else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
									if (deal[23] == -1) {
										deal[23] = current_direction;
									}
									else if (deal[23] == current_direction) {
										deal[23] = -1;
									}
									else if (current_direction < deal[23]) {
										deal[23] = current_direction;
									}
								}
								else if (current_suit.equals(getResources().getString(R.string.new_heart))){
									if (deal[36] == -1) {
										deal[36] = current_direction;
									}
									else if (deal[36] == current_direction) {
										deal[36] = -1;
									}
									else if (current_direction < deal[36]) {
										deal[36] = current_direction;
									}
								}
								else if (current_suit.equals(getResources().getString(R.string.new_spade))){
									if (deal[49] == -1) {
										deal[49] = current_direction;
									}
									else if (deal[49] == current_direction) {
										deal[49] = -1;
									}
									else if (current_direction < deal[49]) {
										deal[49] = current_direction;
									}
								}
								updateActivity();
							}
							return true;
						}
					};
	/**
	 * Same rule with rank offset 11, editing entries 11, 24, 37 or 50.
	 */
	OnTouchListener king_listener = 

							new OnTouchListener(){
								public boolean onTouch(View v,MotionEvent me){
									if (me.getAction()==MotionEvent.ACTION_UP){
										if (current_suit.equals(getResources().getString(R.string.new_club))){
											if (deal[11] == -1) {
												deal[11] = current_direction;
											}
											else if (deal[11] == current_direction) {
												deal[11] = -1;
											}
											else if (current_direction < deal[11]) {
												deal[11] = current_direction;
											}
										}
										else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
											if (deal[24] == -1) {
												deal[24] = current_direction;
											}
											else if (deal[24] == current_direction) {
												deal[24] = -1;
											}
											else if (current_direction < deal[24]) {
												deal[24] = current_direction;
											}
										}
										else if (current_suit.equals(getResources().getString(R.string.new_heart))){
											if (deal[37] == -1) {
												deal[37] = current_direction;
											}
											else if (deal[37] == current_direction) {
												deal[37] = -1;
											}
											else if (current_direction < deal[37]) {
												deal[37] = current_direction;
											}
										}
										else if (current_suit.equals(getResources().getString(R.string.new_spade))){
											if (deal[50] == -1) {
												deal[50] = current_direction;
											}
											else if (deal[50] == current_direction) {
												deal[50] = -1;
											}
											else if (current_direction < deal[50]) {
												deal[50] = current_direction;
											}
										}
										updateActivity();
									}
									return true;
								}
							};
	/**
	 * Same rule with rank offset 12, editing entries 12, 25, 38 or 51.
	 */
	OnTouchListener ace_listener = 

									new OnTouchListener(){
										public boolean onTouch(View v,MotionEvent me){
											if (me.getAction()==MotionEvent.ACTION_UP){
												if (current_suit.equals(getResources().getString(R.string.new_club))){
													if (deal[12] == -1) {
														deal[12] = current_direction;
													}
													else if (deal[12] == current_direction) {
														deal[12] = -1;
													}
													else if (current_direction < deal[12]) {
														deal[12] = current_direction;
													}
												}
												else if (current_suit.equals(getResources().getString(R.string.new_diamond))){
													if (deal[25] == -1) {
														deal[25] = current_direction;
													}
													else if (deal[25] == current_direction) {
														deal[25] = -1;
													}
													else if (current_direction < deal[25]) {
														deal[25] = current_direction;
													}
												}
												else if (current_suit.equals(getResources().getString(R.string.new_heart))){
													if (deal[38] == -1) {
														deal[38] = current_direction;
													}
													else if (deal[38] == current_direction) {
														deal[38] = -1;
													}
													else if (current_direction < deal[38]) {
														deal[38] = current_direction;
													}
												}
												else if (current_suit.equals(getResources().getString(R.string.new_spade))){
													if (deal[51] == -1) {
														deal[51] = current_direction;
													}
													else if (deal[51] == current_direction) {
														deal[51] = -1;
													}
													else if (current_direction < deal[51]) {
														deal[51] = current_direction;
													}
												}
												updateActivity();
											}
											return true;
										}
									};
	/**
	 * Runs on every touch event, not only ACTION_UP, so pressing alone switches the suit; it keeps
	 * clubs pressed, clears the other three and redraws so the rank buttons show the club
	 * holdings.
	 */
	OnTouchListener clubs_listener = 

			new OnTouchListener(){
				public boolean onTouch(View v,MotionEvent me) {
					current_suit = getResources().getString(R.string.new_club);
					v.setPressed(true);
					TrickButton trb = (TrickButton) findViewById(R.id.hearts_button);
					trb.setPressed(false);
					trb = (TrickButton) findViewById(R.id.diamonds_button);
					trb.setPressed(false);
					trb = (TrickButton) findViewById(R.id.spades_button);
					trb.setPressed(false);
					updateActivity();
					return true;
				}
			};
			
	/**
	 * Same as the clubs listener, selecting diamonds and clearing clubs, hearts and spades.
	 */
	OnTouchListener diamonds_listener = 

					new OnTouchListener(){
						public boolean onTouch(View v,MotionEvent me) {
							current_suit = getResources().getString(R.string.new_diamond);
							v.setPressed(true);
							TrickButton trb = (TrickButton) findViewById(R.id.hearts_button);
							trb.setPressed(false);
							trb = (TrickButton) findViewById(R.id.clubs_button);
							trb.setPressed(false);
							trb = (TrickButton) findViewById(R.id.spades_button);
							trb.setPressed(false);
							updateActivity();
						return true;
						}
					};
		/**
		 * Same as the clubs listener, selecting hearts and clearing clubs, diamonds and spades.
		 */
		OnTouchListener hearts_listener = 

							new OnTouchListener(){
								public boolean onTouch(View v,MotionEvent me) {
									current_suit = getResources().getString(R.string.new_heart);
									v.setPressed(true);
									TrickButton trb = (TrickButton) findViewById(R.id.clubs_button);
									trb.setPressed(false);
									trb = (TrickButton) findViewById(R.id.diamonds_button);
									trb.setPressed(false);
									trb = (TrickButton) findViewById(R.id.spades_button);
									trb.setPressed(false);
									updateActivity();
								return true;
								}
							};
		/**
		 * Same as the clubs listener, selecting spades and clearing clubs, diamonds and hearts.
		 */
		OnTouchListener spades_listener = 

									new OnTouchListener(){
										public boolean onTouch(View v,MotionEvent me) {
											current_suit = getResources().getString(R.string.new_spade);
											v.setPressed(true);
											TrickButton trb = (TrickButton) findViewById(R.id.hearts_button);
											trb.setPressed(false);
											trb = (TrickButton) findViewById(R.id.diamonds_button);
											trb.setPressed(false);
											trb = (TrickButton) findViewById(R.id.clubs_button);
											trb.setPressed(false);
											updateActivity();
										return true;
										}
									};
	
OnClickListener backxlyssnare =new OnClickListener(){
	public void onClick(View v){
		updateActivity();
	}	
};

/**
 * Asks for confirmation before leaving the screen without submitting the deal.
 */
OnClickListener skip_listener =new OnClickListener(){
	public void onClick(View v){
		//Skip current deal
		Command yesCommand = new Command() {
			@Override
			public void execute(){
				// Finishes without setting a result here, so the caller sees RESULT_OK only if a
				// submission attempt already set it, and otherwise the activity's default result.
				finish();
			}
		};
		Command noCommand = new Command() {
			@Override
			public void execute(){
				//Don't do anything here
			}
		};
		//ask for confirmation
		AlertDialog alert = DialogMessages.createYesNoDialog(EnterDealActivity.this,yesCommand,noCommand,getResources().getString(R.string.skip_deal_text), getResources().getString(R.string.skip_deal));
		alert.show();
		// The message view and buttons are looked up after show(), since the dialog's views exist
		// only once it is shown; the null checks cover a button that is not present.
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		// The positive (yes) button gets the back-style background and the negative one the
		// table-style background.
		Button bt = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        if(bt != null) {
            bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
        }
        bt = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        if(bt != null) {
            bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
        }
	}
};

/**
 * Tells a tap from a hold. ACTION_DOWN starts a one-second timer, and if it fires first,
 * TDPINActivity opens. An ACTION_UP while the timer is still set cancels it and, when the finger
 * is inside the enlarged rectangle, shows the help page. Moving out of the rectangle cancels the
 * hold.
 */
OnTouchListener helplistener = 
  	  new OnTouchListener(){
  		public boolean onTouch(View v,MotionEvent me){
  		
  		// a long press opens the TD PIN screen
  		tt = new TimerTask() {
  			@Override
  			public void run() {
  				// Runs on the timer's own thread once the button has been held for 1000 ms.
  				Intent intent = new Intent(EnterDealActivity.this, TDPINActivity.class);
  				startActivity(intent);
  				// Clearing tid after firing makes the later ACTION_UP skip both release branches,
  				// so a hold does not also show help.
  				if (tid != null) tid.cancel();
  				tid = null;
  			}
  		};
  		Rect rec = new Rect();
  		Button help_Button = (Button) findViewById(R.id.help_button);
  		help_Button.getHitRect(rec);
  		// Negative insets grow the rectangle by the button's size on each side: a 100x50 button at
  		// (200,300) gives (100,250)-(400,400), three times each dimension, so small finger drift
  		// still counts as on the button.
  		rec.inset(-rec.width(),-rec.height());
  		// are we pressed?
  		Timer timer = tid;
  		if(me.getAction()==MotionEvent.ACTION_DOWN){
  			// Any earlier pending timer is cancelled so only one hold can fire.
  			if (timer != null) timer.cancel();
  			tid = new Timer();
  			tid.schedule(tt, 1000);
  			v.setPressed(true); // signal button press
  			return true;
  		}
  		// inside of help button view?
  		else if(me.getAction()==MotionEvent.ACTION_UP && timer != null && rec.contains(v.getLeft()+(int)me.getX(), v.getTop()+(int)me.getY())) {
  			// Cancelling stops the hold from firing, since the release came within the second.
  			timer.cancel();
  	        // create the about alert
  	        AlertDialog.Builder ab = new AlertDialog.Builder(EnterDealActivity.this);
  	        ab.setTitle(getResources().getString(R.string.help_text));
  	        
  	        // Reporting itself as a text editor lets the input method treat the WebView as
  	        // editable; onPageFinished below hides any keyboard each time a page finishes loading.
  	        WebView wv = new WebView(EnterDealActivity.this){

  		    	@Override
  		    	public boolean onCheckIsTextEditor(){
  		    		return true;
  		    	} 
  		    };
  		    
  	    	// check if we should display help tips at all
  	    	Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
  	    	// A suppresshelp setting of "1" stops here, so no dialog appears, but the button is
  	    	// still released.
  	    	if(sql.get_setting("suppresshelp").equals("1")){ 
  				v.setPressed(false); // signal button release
  	    		return true;
  	    	}
  	    	
  	    	// The help page comes from the app's assets.
  	    	wv.loadUrl("file:///android_asset/Help/html/enter_deal.html");
  	    	wv.getSettings().setBuiltInZoomControls(true); // show zoom controls
  	    	wv.getSettings().setUseWideViewPort(true); // makes layout's fit and centre better
  	    	//Show help files from the Help folder
  	        wv.setWebViewClient(new WebViewClient(){
  	        	// Every link loads in the same WebView instead of being handed to another app;
  	        	// returning true tells the WebView the URL was handled.
  	        	@Override
  	        	public boolean shouldOverrideUrlLoading(WebView wv, String url){
  	        		// we should override all pages
  	        		wv.loadUrl(url);
  	        		return true;
  	        	}
  	        	@Override
  	        	public void onPageFinished(WebView view, String url){
  	        		super.onPageFinished(view, url);
  	        		InputMethodManager imm = 
  	        			(InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
  	        		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  	        	}
  	        });
  	        
  	    	ab.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener(){
  	    		public void onClick(DialogInterface dialog, int which){
  	    			// don't do anything
  	    		}
  	    	});
  	    	
  	    	Dialog d = ab.setView(wv).create();
  	    	d.show();
  	    	// Attributes are copied after show() and set back with full width and height, so the
  	    	// dialog fills the screen instead of wrapping the page.
  	    	WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
  	    	wmlp.copyFrom(d.getWindow().getAttributes());
  	    	wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
  	    	wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
  	    	d.getWindow().setAttributes(wmlp);
  			v.setPressed(false); // signal button release
  		    	
  		}
  		else if(me.getAction()==MotionEvent.ACTION_UP && timer != null){
  			timer.cancel();
  			v.setPressed(false); // signal button release
  		}
  		else if(me.getAction()==MotionEvent.ACTION_MOVE && !rec.contains(v.getLeft()+(int)me.getX(), v.getTop()+(int)me.getY())){
  			if(timer != null){
  				timer.cancel();
  				tid = null;
  				v.setPressed(false); // signal button release
  			}
  		}
  		// Returning true consumes every event, so no click listener fires on this button.
  		return true;
  	  }
    };
  	

/**
 * Handles the submission reply in comm.return_message. Four failure replies show the same
 * skip-or-retry dialog; a reply with message number 81 and a valid checksum is accepted; any other
 * reply leaves the screen on west with no message.
 */
CommunicationFunctions.OnComFinishedListener commlistener = new CommunicationFunctions.OnComFinishedListener(){
	public void onComFinished(){
		// Exact matches here; the nonetwork and wrongnetwork cases below match by prefix.
		if (comm.return_message[0].equals("noresponse")||comm.return_message[0].equals("timeout")){
			Command yesCommand = new Command() {
				@Override
				public void execute(){
					// Choosing this option leaves the screen; the result set before sending is
					// RESULT_OK.
					finish();
				}
			};

			Command noCommand = new Command() {
				@Override
				public void execute(){
					//Send the deal again
					Button bt = (Button)findViewById(R.id.button_forward);
					// Retry clicks forward: current_direction is 3, so the handler steps it to 4,
					// creates a new CommunicationFunctions and sends the same deal again.
					bt.performClick();
				}
			};
			//tell the user the deal could not be submitted
			AlertDialog alert = DialogMessages.createSkipDialog(EnterDealActivity.this,yesCommand,noCommand,getResources().getString(R.string.deal_problem_text), getResources().getString(R.string.deal_problem));
			alert.show();
			TextView messageText = (TextView)alert.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			Button bt = alert.getButton(AlertDialog.BUTTON_POSITIVE);
	        if(bt != null) {
	            bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
	        }
	        bt = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
	        if(bt != null) {
	            bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
	        }
		}
		
		else {
			// A reply starting with nonetwork gets the same dialog, with finish or retry.
			if (comm.return_message[0].startsWith("nonetwork")){
				Command yesCommand = new Command() {
					@Override
					public void execute(){
						finish();
					}
				};

				Command noCommand = new Command() {
					@Override
					public void execute(){
						//Send the deal again
						Button bt = (Button)findViewById(R.id.button_forward);
						bt.performClick();
					}
				};
				//tell the user the deal could not be submitted
				AlertDialog alert = DialogMessages.createSkipDialog(EnterDealActivity.this,yesCommand,noCommand,getResources().getString(R.string.deal_problem_text), getResources().getString(R.string.deal_problem));
				alert.show();
				TextView messageText = (TextView)alert.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
				Button bt = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		        if(bt != null) {
		            bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
		        }
		        bt = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
		        if(bt != null) {
		            bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
		        }
			}
			else if (comm.return_message[0].startsWith("wrongnetwork")){
				Command yesCommand = new Command() {
					@Override
					public void execute(){
						finish();
					}
				};
	
				Command noCommand = new Command() {
					@Override
					public void execute(){
						//Send the deal again
						Button bt = (Button)findViewById(R.id.button_forward);
						bt.performClick();
					}
				};
				//tell the user the deal could not be submitted
				AlertDialog alert = DialogMessages.createSkipDialog(EnterDealActivity.this,yesCommand,noCommand,getResources().getString(R.string.deal_problem_text), getResources().getString(R.string.deal_problem));
				alert.show();
				TextView messageText = (TextView)alert.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
				Button bt = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			    if(bt != null) {
			        bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			    }
			    bt = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
			    if(bt != null) {
			        bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
			    }
			}
			
			
			
			
			else {
				// Check whether we've received the data we expected
				if (comm.getMessageNo(0) == 81 && comm.verifyChecksum(comm.return_message[0])){
					comm.getData(0);
					finish();
					return;
				}
			}
		}
	}
};

}
