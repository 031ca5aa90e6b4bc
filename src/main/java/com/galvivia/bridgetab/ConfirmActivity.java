/*
 * Shows the contract, tricks and score just entered for a board and, when the player confirms,
 * stores the result and reports it to a scoring server through CommunicationFunctions.
 * Confirmation runs in OKlyssnare, which may first detour through a PIN activity, and each server
 * reply comes back to an OnComFinishedListener: commlistener retries or warns on failure, may
 * fetch new game settings (settingscommlistener) or send older unsent results (comm2listener).
 * These reply handlers lead on to performEORCheck, which picks the next screen: deal entry, a
 * traveler, a round summary or board choice. Sqlhelper's settings store is the state shared with
 * the other activities, while fields such as confirmonceonly, first, cont_anyway and
 * skip_deal_entry carry state between the asynchronous callbacks. While resumed, a repeating
 * runnable polls server status to colour the network icon.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvivia.bridgetab.DialogMessages.Command;
import com.galvivia.bridgetab.Misc.BatteryFunctions;
import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;
import com.galvivia.bridgetab.Misc.Names;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements HeaderFragment's listener so clicks and touches on the header's buttons arrive at the
 * two onFragmentInteraction overloads below.
 */
public class ConfirmActivity extends FragmentActivity implements HeaderFragment.OnFragmentInteractionListener {

	/**
	 * Multiplier for button labels and contract text: 2.5 when the screen is at least 400 dp wide,
	 * otherwise 1.
	 */
	float scalefactor = 1;
	/**
	 * Set true by a warning dialog's positive command when the user goes on despite a failed
	 * report; performEORCheck then skips traveler display and clears the contract directly. Set
	 * false when the user chooses to retry.
	 */
	boolean cont_anyway = false;
	/**
	 * Set only after ConfirmPINActivity returns success, so the re-run of OKlyssnare it triggers
	 * does not ask for the PIN again.
	 */
	boolean pin_confirmed = false;
	/**
	 * Timer for the help button long-press; null when no press is pending.
	 */
	Timer tid;
	/**
	 * Task that the long-press timer runs after 1000 ms; replaced on every touch event.
	 */
	TimerTask tt;
	/**
	 * Tracks consecutive timeouts: the first timeout clears server_address and retries once, the
	 * second shows the warning and sets this back to false.
	 */
	boolean first = false;
	/**
	 * Guards against sending the same result twice from repeated taps; set on entering OKlyssnare,
	 * cleared when commlistener receives the reply or any child activity returns.
	 */
	boolean confirmonceonly = false;
	/**
	 * Set after EnterDealActivity returns, so the next performEORCheck skips the deal-entry branch
	 * and goes on to the results.
	 */
	boolean skip_deal_entry = false;
	/**
	 * Result report; commlistener and performEORCheck both read its return_message and message
	 * number, so it must hold the latest report reply.
	 */
	CommunicationFunctions comm;
	/**
	 * Batch send of results that were not reported earlier; read by comm2listener.
	 */
	CommunicationFunctions comm2;
	/**
	 * Periodic server status check driven by networkRunnable; read by commcheckfinished.
	 */
	CommunicationFunctions servercomm;
	/**
	 * Settings download and its confirmation; the same instance is reused with a different
	 * listener for the confirmation.
	 */
	CommunicationFunctions settingscommunication;
	/**
	 * Call-TD request; read by TDCalled.
	 */
	CommunicationFunctions tdcomm;
	BatteryFunctions battery;
	Typeface card_font;
	/**
	 * Suit colours read in onCreate from default SharedPreferences, with fixed defaults when a key
	 * is absent.
	 */
	int clubcolour;
	int diamondcolour;
	int heartcolour;
	int spadecolour;
	/**
	 * Percentage of the maximum heap in use, measured after a successful report; when above
	 * memory_clear_threshold (90) the next screen is started with NEW_TASK|CLEAR_TASK, which
	 * discards the back stack.
	 */
	float memory_usage = 0;
	int memory_clear_threshold = 90;
	/**
	 * Absolute text size for the TD button, parsed from the device_fontsize setting.
	 */
	int fontsize = 0;
	/**
	 * True when bit 16 of settings2 is set; switches to four-seat (NS, EW, S, W) result messages
	 * and ten-value movement records.
	 */
	boolean individual = false;
	
	
	/**
	 * Builds the screen and reads display settings. Colours, scalefactor and fontsize must be set
	 * before updateActivity runs at the end, because it uses them to style the contract and score.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Suppresses the enter animation; onResume does the same.
		overridePendingTransition(0, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm);
		// Created here, before onResume first posts networkRunnable, which calls sendReceive on
		// it.
		servercomm = new CommunicationFunctions(this);
		servercomm.setOnComFinishedListener(commcheckfinished);
		battery = new BatteryFunctions(this);
		card_font = Typeface.createFromAsset(getAssets(), "fonts/cards21.ttf");	
		// The contains check plus a default gives the same fallback colour twice; either way a
		// missing key yields the built-in colour.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPref.contains("clubcolour")) clubcolour = sharedPref.getInt("clubcolour", Color.rgb(20, 179, 50));
		else clubcolour=Color.rgb(20, 179, 50);
		if (sharedPref.contains("diamondcolour")) diamondcolour = sharedPref.getInt("diamondcolour", Color.rgb(255,128,0));
		else diamondcolour=Color.rgb(255,128,0);
		if (sharedPref.contains("heartcolour")) heartcolour = sharedPref.getInt("heartcolour", Color.rgb(255,0,0));
		else heartcolour=Color.rgb(255,0,0);
		if (sharedPref.contains("spadecolour")) spadecolour = sharedPref.getInt("spadecolour", Color.rgb(0,0,255));
		else spadecolour=Color.rgb(0,0,255);
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Width is converted to dp by dividing pixels by density, e.g. 1080 px at density 3.0
		// gives 360 dp (scalefactor 1), 1200 px at 2.0 gives 600 dp (scalefactor 2.5).
		float density  = getResources().getDisplayMetrics().density;
		int height = metrics.heightPixels;
		float width = (float)metrics.widthPixels/density;
		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
		int settings2;
		// An empty setting counts as 0. Example: settings2 = 18 has bit 16 set, so individual
		// becomes true; settings2 = 2 leaves it false.
		if (db.get_setting("settings2").equals("")) settings2 = 0;
		else settings2 = Integer.parseInt(db.get_setting("settings2"));
		if ((settings2 & 16) == 16) individual = true;
		else individual = false;
		String orientation = db.get_setting("orientation");
		// Anything other than "normal" or an empty value locks the screen upside-down in portrait.
		if (orientation.equals("normal") || orientation.equals("")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		if (width>=400) scalefactor = 2.5f;
		else scalefactor = 1;
		// Parsed without an empty check, so device_fontsize must already hold a number when this
		// screen opens.
		fontsize = Integer.parseInt(db.get_setting("device_fontsize"));
		// Fullscreen and low-profile are applied here and reapplied in onWindowFocusChanged after
		// the status bar is collapsed.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		findViewById(R.id.confirm_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		Button back_button = (Button)findViewById(R.id.button_back);
		back_button.setOnClickListener(backlyssnare);
		Spannable text = new SpannableString((String) getResources().getText(R.string.back));
	    // Each button label gets a RelativeSizeSpan of scalefactor over its whole text, so labels
	    // grow 2.5 times on wide screens.
	    text.setSpan(new RelativeSizeSpan(scalefactor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    back_button.setText(text);
		Button ok_button = (Button)findViewById(R.id.button_forward);
		// Forward and Yes both use OKlyssnare, so either confirms the result; retries click
		// forward, the PIN return clicks Yes.
		ok_button.setOnClickListener(OKlyssnare);
		text = new SpannableString((String) getResources().getText(R.string.forward));
	    text.setSpan(new RelativeSizeSpan(scalefactor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    ok_button.setText(text);
	    Button no_button = (Button)findViewById(R.id.button_no);
	    text = new SpannableString(getResources().getString(R.string.no));
	    text.setSpan(new RelativeSizeSpan(scalefactor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    no_button.setOnClickListener(nolyssnare);
	    no_button.setText(text);
	    Button yes_button = (Button)findViewById(R.id.button_yes);
	    text = new SpannableString(getResources().getString(R.string.Yes));
	    text.setSpan(new RelativeSizeSpan(scalefactor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    yes_button.setOnClickListener(OKlyssnare);
	    yes_button.setText(text);
	    Button td_button = (Button)findViewById(R.id.button_td);
		td_button.setOnClickListener(calltdlistener);
		text = new SpannableString((String) getResources().getText(R.string.TD));
		// The TD label uses the absolute device font size instead of scalefactor.
		text.setSpan(new AbsoluteSizeSpan(fontsize), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		td_button.setText(text);
		updateActivity();
	}

    
   	/**
   	 * Back only finishes, leaving the stored contract as it is for the previous screen.
   	 */
   	View.OnClickListener backlyssnare = new OnClickListener() {
   		public void onClick(View v) {
   			finish();
   			}
   		};
   				
	/**
	 * No discards the entry: contract fields are cleared, tricks set to -1, and
	 * DisplayContractActivity opened to enter the contract again; this activity is not finished.
	 */
	View.OnClickListener nolyssnare = new OnClickListener() {
   		public void onClick(View v) {
   			// Reset contract
			Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
   			db.set_setting("", "contract_suit");
   			db.set_setting(0, "contract_level");
   			db.set_setting("", "contract_declarer");
   			db.set_setting("", "contract_double");
   			db.set_setting(-1, "contract_tricks");	
			Intent intent1 = new Intent(ConfirmActivity.this, DisplayContractActivity.class);
   			startActivity(intent1);
   			}
   		};
   		
 	/**
 	 * Collects board, contract, pairs and round from settings into a SavedResult, stamps it with
 	 * the current time, saves it and sends it. Any number parsed here must be non-empty or the
 	 * catch below takes over.
 	 */
 	View.OnClickListener OKlyssnare = new OnClickListener() {
   		public void onClick(View v) {
   			if (confirmonceonly == false) {
   				confirmonceonly = true;
   				Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
   				// Bit 4 of settings1 requires a PIN, e.g. settings1 = 5 has it set, settings1 = 3
   				// does not.
   				int settings1 = Integer.parseInt(db.get_setting("settings1"));
   				// Check Settings1 flag to see if PIN required
   				if ((settings1 & 4) == 4 && pin_confirmed == false) {
   					Intent intent = new Intent(ConfirmActivity.this, ConfirmPINActivity.class);
   					// Request 10000; onActivityResult clears confirmonceonly and, on success, sets
   					// pin_confirmed and clicks Yes to re-enter this listener past the PIN check.
   					startActivityForResult(intent, 10000);
   				}
   				else {
   					SavedResult result = new SavedResult();
   					try {
						result.board = Integer.parseInt(db.get_setting("board"));
						result.declarer = db.get_setting("contract_declarer");
						result.doubled = db.get_setting("contract_double");
						result.gameid = Integer.parseInt(db.get_setting("gameid"));
						result.lead_suit = db.get_setting("contract_lead_suit");
						result.lead_value = db.get_setting("contract_lead_value");
						result.level = Integer.parseInt(db.get_setting("contract_level"));
						// Chained assignments make S equal NS and W equal EW in pair mode;
						// individual mode overwrites S and W from their own settings below.
						result.pair_EW = result.pair_W = Integer.parseInt(db.get_setting("pair_EW"));
						result.pair_NS = result.pair_S = Integer.parseInt(db.get_setting("pair_NS"));
						result.round = Integer.parseInt(db.get_setting("round"));
						result.suit = db.get_setting("contract_suit");
						// android.text.format.Time gives a zero-based month, so stored month
						// values run 0 to 11.
						Time t= new Time();
						t.setToNow();
						result.year = t.year;
						db.set_setting(t.year, "year");
						result.month = t.month;
						db.set_setting(t.month, "month");
						result.day = t.monthDay;
						db.set_setting(t.monthDay, "day");
						result.hour = t.hour;
						db.set_setting(t.hour, "hour");
						result.minute = t.minute;
						db.set_setting(t.minute, "minute");
						result.second = t.second;
						db.set_setting(t.second, "second");
						String temp = db.get_setting("contract_tricks");
						// Empty tricks are stored as -1, the same marker used when the contract is
						// reset.
						if (temp.equals("") == false) result.tricks = Integer.parseInt(temp);
						else result.tricks = -1;
						if (individual) { 
							result.pair_S = Integer.parseInt(db.get_setting("pair_S"));
							result.pair_W = Integer.parseInt(db.get_setting("pair_W")); 
						}
						db.setResult(result);
					}
   					catch (Exception e) {
   						db.set_setting("", "contract_suit");
   	   					db.set_setting(0, "contract_level");
   	   					db.set_setting("", "contract_declarer");
   	   					db.set_setting("", "contract_double");
   	   					db.set_setting(-1, "contract_tricks");
   	   					db.set_setting("", "board");
   	   					Intent intent1 = new Intent(ConfirmActivity.this, ChooseBoard.class);
   	   					intent1.putExtra("wrongresult", 1);
   	   					startActivity(intent1);
   	   					finish();
   	   					return;
   					}
   					// A fresh instance per send, so return_message holds only this report's reply
   					// when commlistener reads it.
   					comm = new CommunicationFunctions(ConfirmActivity.this);
   					comm.setOnComFinishedListener(commlistener);
   					String message;
   					// Pair games use the two-pair result format, individual games the four-seat
   					// one.
   					if ((individual == false)) message = comm.createResultMessage(result);
   					else message = comm.createIndResultMessage(result);
   					comm.sendReceive(message);
   				}
   			}
   		}
   	};
        
    /**
     * Handles the report reply. Checks run in a fixed order: nonetwork, wrongnetwork, noresponse,
     * then timeout/empty/unexpected message number, and last the success numbers 51, 53 or 55. The
     * three warning dialogs share the same two commands.
     */
    CommunicationFunctions.OnComFinishedListener commlistener = new CommunicationFunctions.OnComFinishedListener() {
        @Override
        public void onComFinished() {
 			// Cleared first so that a retry, which clicks button_forward and re-enters OKlyssnare,
 			// passes its guard.
 			confirmonceonly = false;
       		Log.v("comm", "commlistener");
    		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
        	String s = comm.return_message[0];
            if (s.startsWith("nonetwork")) { // No network connection
       			db.logentry("Report result failed: No WiFi");
           		// Positive choice accepts the failure and moves on with cont_anyway true; negative
           		// retries by clicking forward, sending the same stored result again.
           		Command true_command = new Command() {@Override public void execute() {cont_anyway=true; performEORCheck();}};
           		Command false_command = new Command() {@Override public void execute() {cont_anyway = false; ((Button)findViewById(R.id.button_forward)).performClick();}};
           		AlertDialog dialog = DialogMessages.createWarningDialog(ConfirmActivity.this,true_command,false_command,getResources().getString(R.string.comm_no_network_result), getResources().getString(R.string.comm_no_network));
       			dialog.show();
        		// The dialog must be shown before its message view and buttons can be looked up;
        		// the button lookups are null-checked.
        		TextView msg = (TextView)dialog.findViewById(android.R.id.message);
        		msg.setGravity(Gravity.CENTER);
           		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
           		btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
            }
            	
            else if (s.startsWith("wrongnetwork")) { // Wrong network connected (SSID does not match)
       			db.logentry("Report result failed: Wrong network (" + comm.getCurrentSsid(ConfirmActivity.this)+")");
           		Command true_command = new Command() {@Override public void execute() {cont_anyway=true; performEORCheck();}};
           		Command false_command = new Command() {@Override public void execute() {cont_anyway = false; ((Button)findViewById(R.id.button_forward)).performClick();}};
           		AlertDialog dialog = DialogMessages.createWarningDialog(ConfirmActivity.this,true_command,false_command,getResources().getString(R.string.comm_wrong_network_result), getResources().getString(R.string.comm_wrong_network));
       			dialog.show();
        		TextView msg = (TextView)dialog.findViewById(android.R.id.message);
        		msg.setGravity(Gravity.CENTER);
           		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
           		btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
            }
            else if (s.equals("noresponse")) { // No response from server
           		db.logentry("Report result failed: no response");
           		Command true_command = new Command() {@Override public void execute() {cont_anyway = true;performEORCheck();}};
           		Command false_command = new Command() {@Override public void execute() {cont_anyway = false;((Button)findViewById(R.id.button_forward)).performClick();}};
           		AlertDialog dialog = DialogMessages.createWarningDialog(ConfirmActivity.this,true_command,false_command,getResources().getString(R.string.comm_no_bsc_result), getResources().getString(R.string.comm_feedback_na));
           		dialog.show();
        		TextView msg = (TextView)dialog.findViewById(android.R.id.message);
        		msg.setGravity(Gravity.CENTER);
           		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
           		btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
            }
            else if (s.equals("timeout")||s.equals("")||s==null||((comm.getMessageNo(0)!=51)&&(comm.getMessageNo(0)!=53)&&(comm.getMessageNo(0)!=55))) {
            	db.logentry("Report result failed: timeout");
            	// First failure clears server_address and retries at once; if that retry also ends
            	// here, first is true, the warning is shown and first is reset for the next
            	// result.
            	if (first == false) {
            		first = true;
            		db.set_setting("", "server_address");
            		((Button)findViewById(R.id.button_forward)).performClick();
            	}
            	else {
            		first = false;
            		Command true_command = new Command() {@Override public void execute() {cont_anyway=true; performEORCheck();}};
    	       		Command false_command = new Command() {@Override public void execute() {cont_anyway = false; ((Button)findViewById(R.id.button_forward)).performClick();}};
    		       	AlertDialog dialog = DialogMessages.createWarningDialog(ConfirmActivity.this,true_command,false_command,getResources().getString(R.string.comm_no_response_result), getResources().getString(R.string.main_noresponse));
           			dialog.show();
        			TextView msg = (TextView)dialog.findViewById(android.R.id.message);
        			msg.setGravity(Gravity.CENTER);
               		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
               		if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
               		btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
               		if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
            	}
            }   	
            else if (((comm.getMessageNo(0)==51)||(comm.getMessageNo(0)==53)||(comm.getMessageNo(0)==55))) { // Result processed, page traveler received
            	db.logentry("Result reported successfully");
               	// Usage is totalMemory times 100 divided by maxMemory, e.g. 48 MB allocated of a
               	// 64 MB limit gives 75.0, below the 90 threshold.
               	Runtime runtime = Runtime.getRuntime();
               	long maxMemory = (long)runtime.maxMemory();
               	long used = (long)(runtime.totalMemory()*100);
               	float usage = (float)used/maxMemory;
               	String text = "Current memory usage: " + Float.toString(usage) + "%. Max memory: " + Long.toString(maxMemory);
               	memory_usage = usage;
               	db.logentry(text);
        		// Marks the stored current result as reported so it no longer counts as unsent.
        		SavedResult result = db.getCurrentResult();
        		result.reported = 1;
        		db.setResult(result);
        		// send updated settings, if needed
        		if (comm.getSettingsStatus() == 1) {
        			settingscommunication = new CommunicationFunctions(ConfirmActivity.this);
        			String message = settingscommunication.createUpdateSettingsMessage();
        			settingscommunication.setOnComFinishedListener(settingscommlistener);
        			settingscommunication.sendReceive(message);
        		}
        		else {
        			// check if there are any more unsent results
        			SavedResult[] results = db.getUnsent(Integer.parseInt(db.get_setting("gameid")));
        			if (results[0].reported != 1) {
        				// send unsent results all at once
        				comm2 = new CommunicationFunctions(ConfirmActivity.this);
        				comm2.setOnComFinishedListener(comm2listener);
        				String message = comm2.createUnsentResultMessage();
            			comm2.sendReceive(message);
        			}
        			else if (comm.getSettingsStatus() != 1) performEORCheck();
        		}
            }
        }
    };
    

   
    /**
     * Applies downloaded game settings and, for message 111, a new movement. Failure replies skip
     * all of this and go straight to performEORCheck.
     */
    CommunicationFunctions.OnComFinishedListener settingscommlistener = new CommunicationFunctions.OnComFinishedListener() {
        @Override
        public void onComFinished() {
    		Log.v("comm", "settingslistener");
    		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
    		String first = settingscommunication.return_message[0];
    		int[] data = settingscommunication.getData(0);
            if (first.equals("noresponse") || first.equals("timeout") || first.equals("") || ((first == null)) || first.startsWith("nonetwork") || first.startsWith("wrongnetwork")) { // no internet connection or no server available
           		performEORCheck();
           		return;
            }
            else {
            	long gameid = Long.parseLong(db.get_setting("gameid"));
            	// save new settings to database
            	GameSettings settings = db.getGameSettings();
            	// Messages 111 and 115 carry settings in data[1] to data[13]. tdpin joins two
            	// values as hundreds and units, e.g. 12 and 34 give 1234; year joins a high and a
            	// low byte, e.g. 3 and 10 give 3*256+10 = 778.
            	if ((settingscommunication.getMessageNo(0) == 111) || (settingscommunication.getMessageNo(0) == 115)) {
            		settings.settings1 = data[1];
            		settings.settings2 = data[2];
            		settings.settings3 = data[3];
            		settings.tdpin = data[4] * 100 + data[5];
                    settings.year = data[7] * 256 + data[8];
                    settings.month = data[9];
                    settings.day = data[10];
                    settings.hour = data[11];
                    settings.minute = data[12];
                    settings.second = data[13];
                    // Saved both as the current settings and under this gameid.
                    db.setGameSettings(settings);
                    db.setGameSettings(settings, gameid);
            	}
            	// Only 111 also carries boards per round, the deal-recording flags and the
            	// movement.
            	if (settingscommunication.getMessageNo(0) == 111) {		
            		settings.board_per_round = data[15];
            		settings.flag_to_record_deal = data[16];
            		db.setGameSettings(settings);
            		db.setGameSettings(settings, gameid);
            		data = settingscommunication.getData(0);
            		// The movement stream starts at index 14 of the first message; each further
            		// message is appended without its index 0. E.g. a first data array of 26 gives
            		// 12 values, a second of 13 adds 12 more, 24 in all. The loops below start
            		// reading at index 2.
            		int[] boardnumbers = new int[data.length-14];
            		System.arraycopy(data, 14, boardnumbers, 0, data.length-14);
            		for (int i=1;i<settingscommunication.return_message.length;i++) {
            			data = settingscommunication.getData(i);
            			int[] temp_array = boardnumbers;
            			boardnumbers = new int[temp_array.length+data.length-1];
            			System.arraycopy(temp_array, 0, boardnumbers, 0, temp_array.length);
            			System.arraycopy(data, 1, boardnumbers, temp_array.length, data.length-1);
            		}
            		// The round movement must be deleted for the current game
            		db.drop_records("movement");
            		if (individual == false) {
                   		RoundMovement round = new RoundMovement();
                   		int length = boardnumbers.length;
                   		int round_number = Integer.parseInt(db.get_setting("round"));
                   		// Six values per round; round is computed after reading, so the first
                   		// record gives i = 8 and (8-2)/6 = 1.
                   		for (int i=2;i<length;) {
                   			round.NS_pair = boardnumbers[i++];
                   			round.EW_pair = boardnumbers[i++];
                   			round.start_board = boardnumbers[i++];
                   			round.seating = boardnumbers[i++];
                   			round.NS_goto = boardnumbers[i++];
                   			round.EW_goto = boardnumbers[i++];
                   			round.round = (i-2)/6;
                   			// Only the last record is checked: if it ends before the round in
                   			// progress (e.g. 4 rounds while round 5 is being played),
                   			// game_in_progress is cleared, MainActivity restarts on a fresh task
                   			// and nothing is confirmed.
                   			if ((i>=length)&&(round.round<round_number)) {
                   				// the new movement ends before the round in progress
                   				db.set_setting("", "game_in_progress");
                   				Intent intent2 = new Intent(ConfirmActivity.this, MainActivity.class);
                   				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                   				startActivity(intent2);
                   				return;
                   			}
                   			db.addRoundMovement(round, gameid); 
                   		}
                   		// E.g. 38 values give (38-2)/6 = 6 rounds.
                   		db.set_setting((length-2)/6, "number_of_rounds");
                	}
                	else {
                   		RoundMovement round = new RoundMovement();
                   		int length = boardnumbers.length;
                   		int round_number = Integer.parseInt(db.get_setting("round"));
                   		// Individual movements use ten values per round, so 52 values give
                   		// (52-2)/10 = 5 rounds.
                   		for (int i=2;i<length;) {
                   			round.NS_pair = boardnumbers[i++];
                   			round.EW_pair = boardnumbers[i++];
                   			round.S_pair = boardnumbers[i++];
                   			round.W_pair = boardnumbers[i++];
                   			round.start_board = boardnumbers[i++];
                   			round.seating = boardnumbers[i++];
                   			round.NS_goto = boardnumbers[i++];
                   			round.EW_goto = boardnumbers[i++];
                   			round.S_goto = boardnumbers[i++];
                   			round.W_goto = boardnumbers[i++];
                   			round.round = (i-2)/10;
                   			if ((i>=length)&&(round.round<round_number)) {
                   				// the new movement ends before the round in progress
                   				db.set_setting("", "game_in_progress");
                   				Intent intent2 = new Intent(ConfirmActivity.this, MainActivity.class);
                   				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                   				startActivity(intent2);
                   				return;
                   			}
                   			db.addRoundMovement(round, gameid); 
                   		}
                   		db.set_setting((length-2)/10, "number_of_rounds");
                	}
            		// round_number is the next round; the loop counts results already stored for
            		// the current round on boards start_board up to
            		// start_board+boards_per_round-1, e.g. start 7 with 3 boards checks 7, 8 and
            		// 9.
            		int round_number = Integer.parseInt(db.get_setting("round"))+1;
            		int boards_per_round = Integer.parseInt(db.get_setting("boards_per_round"));
            		RoundMovement round = new RoundMovement();
            		round = db.getRoundMovement(round_number-1, (int)gameid);
            		int number = 0;
            		for (int i=round.start_board;i<round.start_board+boards_per_round;i++) {
            			if (db.ResultExists(i, round_number-1, (int)gameid)) number++;
            		}
            		round = new RoundMovement();
            		round = db.getRoundMovement(round_number, (int)gameid);
            		// A next-round record with round 0 while every board of the current round has
            		// a result is treated as the end of the game. With unsent results,
            		// UnsentActivity opens (request 20000, after which onActivityResult goes to
            		// Main); otherwise Main opens directly. The confirmation uses a listener that
            		// does nothing, since the next screen is already chosen.
            		if (round.round == 0 && number == boards_per_round) {
            			SavedResult[] result = db.getUnsent((int)gameid);
            			if (result[0].reported!=1) {
            				Intent intent1 = new Intent(ConfirmActivity.this, UnsentActivity.class);
                			startActivityForResult(intent1, 20000);
            			}
            			else {
            				db.set_setting("", "game_in_progress");
               				Intent intent2 = new Intent(ConfirmActivity.this, MainActivity.class);
               				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
               				startActivity(intent2);
            			}
            			String message = settingscommunication.createConfirmUpdateMessage();
            			settingscommunication.setOnComFinishedListener(confirmonlylistener);
            			settingscommunication.sendReceive(message);
            			return;
            		}
            	}
        		// Every settings reply that got this far is confirmed. Its listener moves on to
        		// performEORCheck, unless unsent results are sent below, whose listener does so.
    			SavedResult[] results = db.getUnsent((int)gameid);
        		String message = settingscommunication.createConfirmUpdateMessage();
        		if (results[0].reported != 1) settingscommunication.setOnComFinishedListener(confirmonlylistener);
        		else settingscommunication.setOnComFinishedListener(settingsconfirmedlistener);
        		settingscommunication.sendReceive(message);
        		// then check if there are unsent results to feed
    			if (individual == false) {
            		if (results[0].reported != 1) {
            			comm2 = new CommunicationFunctions(ConfirmActivity.this);
        				comm2.setOnComFinishedListener(comm2listener);
        				String message2 = comm2.createUnsentResultMessage();
            			comm2.sendReceive(message2);
            		}
            	}
            	else {
            		if (results[0].reported != 1) {
            			comm2 = new CommunicationFunctions(ConfirmActivity.this);
        				comm2.setOnComFinishedListener(comm2listener);
        				String message2 = comm2.createUnsentIndResultMessage();
            			comm2.sendReceive(message2);
            		}
            	}
        	}
        }
    };	

    /** For a confirmation whose follow-up another listener already takes care of: nothing more to do. */
    CommunicationFunctions.OnComFinishedListener confirmonlylistener = new CommunicationFunctions.OnComFinishedListener() {
        @Override
        public void onComFinished() {
        }
    };

    /**
     * Whatever the confirmation reply, the flow continues to performEORCheck; the empty branches
     * change nothing.
     */
    CommunicationFunctions.OnComFinishedListener settingsconfirmedlistener = new CommunicationFunctions.OnComFinishedListener() {
        @Override
        public void onComFinished() {
        	Log.v("comm", "settingsconfirmedlistener");
        	String first = settingscommunication.return_message[0];
            if (first.equals("noresponse")) { // no internet connection or no server available
            	}
            else if (first.equals("timeout")) { // Server didnt give any reply
            }
            performEORCheck();
        }		
    };
    
    /**
     * Chooses the screen after the result is handled. Deal entry comes first when required;
     * otherwise the current round's completion is recorded, and either the report reply picks a
     * traveler or summary, or, after a failed report accepted by the user, the contract is cleared
     * and the summary or board choice follows.
     */
    void performEORCheck() {
    	// check with EOR pages, if defined
    	// first check pre_deal entry
   		Log.v("comm", "performeorlistener");
 		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
		int settings1 = Integer.parseInt(db.get_setting("settings1"));
		int deal_record = Integer.parseInt(db.get_setting("flag_to_record_deal"));
		int round = Integer.parseInt(db.get_setting("round"));
		// The bit for the round is 2^(round-1): round 3 gives 4, and with flag_to_record_deal = 5
		// (binary 101) 4 & 5 = 4, so with settings1 bit 32 set and no skip the else branch opens
		// deal entry. Round 2 gives 2 & 5 = 0, so this branch runs.
		if (!(((settings1 & 32) == 32)&&(skip_deal_entry==false)&&(((int)Math.pow(2, (double)(round-1)) & deal_record)!=0))) { // Deal recording must be active, this activity not coming afterwards ("skip") and round being recorded
			int gameid = Integer.parseInt(db.get_setting("gameid"));
			int boards_per_round = Integer.parseInt(db.get_setting("boards_per_round"));
			// check if all results are recorded for this round
			RoundMovement round_movement = new RoundMovement();
			round_movement = db.getRoundMovement(round, (int)gameid);
			// Counts boards of the current round that already have a result; reaching
			// boards_per_round sets round_end to 1.
			int number = 0;
			for (int i=round_movement.start_board;i<round_movement.start_board+boards_per_round;i++) {
				if (db.ResultExists(i, round, (int)gameid)) number++;
			}
			boolean round_over = false;
			if (number >= boards_per_round) {
				round_over = true;
				db.set_setting(1, "round_end");
			}
			// check settings if a round summary to be shown after each round
			int settings3 = Integer.parseInt(db.get_setting("settings3"));
			// Bit 128 of settings3 decides, after an accepted failed report, whether the round
			// summary is shown instead of board choice.
			int clearall = settings3 & 128;
			String suit = db.get_setting("contract_suit");
			if (cont_anyway == false) {
				// check EOR traveler
				int board = Integer.parseInt(db.get_setting("board"));
				// Navigation happens in this branch only when the report reply in comm passes its
				// checksum; a board whose contract equals the skip string never opens a full
				// traveler.
				if (comm.verifyChecksum(0) == true ) {
					// 51 passes the reply data on as a full traveler.
					if (comm.getMessageNo(0)==51 && (suit.equals(getResources().getString(R.string.contr_skip))==false)) {
						int[] data = comm.getData(0);
						Intent intent = new Intent(ConfirmActivity.this, TravelerActivity.class);
						intent.putExtra("trav", data);
						intent.putExtra("type", "trav");
						intent.putExtra("board", board);
                        if (memory_usage > memory_clear_threshold) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						return;
					}
					else if (comm.getMessageNo(0) == 53 && (suit.equals(getResources().getString(R.string.contr_skip))==false)) {
						int[] data = comm.getData(0);
						Intent intent = new Intent(ConfirmActivity.this, TravelerActivity.class);
						intent.putExtra("trav", data);
						intent.putExtra("type", "freq");
						intent.putExtra("board", board);
                        if (memory_usage > memory_clear_threshold) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						return;
					}
					else if ((comm.getMessageNo(0) == 55 || (suit.equals(getResources().getString(R.string.contr_skip))==false)) && (settings3 & 32)==32) {
						Intent intent = new Intent(ConfirmActivity.this, TravelerActivity.class);
						int[] data = {0};
						intent.putExtra("trav", data);
						intent.putExtra("type", "trav");
						intent.putExtra("board", board);
                        if (memory_usage > memory_clear_threshold) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						return;
					}
					else if (comm.getMessageNo(0) == 55 || (suit.equals(getResources().getString(R.string.contr_skip))==true)) {
						int[] data = comm.getData(0);
						db.set_setting("", "contract_suit");
						db.set_setting(0, "contract_level");
						db.set_setting("", "contract_declarer");
						db.set_setting("", "contract_double");
						db.set_setting(-1, "contract_tricks");
						db.set_setting("", "board");
						Intent intent = new Intent(ConfirmActivity.this, RoundSummaryActivity.class);
                        if (memory_usage > memory_clear_threshold) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						return;
					}
				}
			}
			else if (cont_anyway == true) {
				if (clearall == 128) {
					db.set_setting("", "contract_suit");
					db.set_setting(0, "contract_level");
					db.set_setting("", "contract_declarer");
					db.set_setting("", "contract_double");
					db.set_setting(-1, "contract_tricks");
					db.set_setting("", "board");
					Intent intent = new Intent(ConfirmActivity.this, RoundSummaryActivity.class);
                    if (memory_usage > memory_clear_threshold) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					return;
				}
	   			// The contract and board are cleared before board choice so the next board starts
	   			// empty.
	   			db.set_setting("", "contract_suit");
	   			db.set_setting(0, "contract_level");
	   			db.set_setting("", "contract_declarer");
	   			db.set_setting("", "contract_double");
	   			db.set_setting(-1, "contract_tricks");
	   			db.set_setting("", "board");
				if (round_over) {
					Intent intent = new Intent(ConfirmActivity.this, ChooseBoard.class);
                    if (memory_usage > memory_clear_threshold) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(ConfirmActivity.this, ChooseBoard.class);
                    if (memory_usage > memory_clear_threshold) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			}
		}
		else { 
			// Request 30000: on return onActivityResult sets skip_deal_entry and calls this method
			// again, which then takes the results branch.
			Intent intent1 = new Intent(ConfirmActivity.this, EnterDealActivity.class);
			startActivityForResult(intent1, 30000); // show deal entry for this round
			return;
		}
    }

    /**
     * Handles the unsent-results reply. Failure replies change nothing, leaving those results
     * unsent for a later attempt; the reply numbers mark matching results as reported. Every path
     * ends in performEORCheck.
     */
    CommunicationFunctions.OnComFinishedListener comm2listener = new CommunicationFunctions.OnComFinishedListener() {
        @Override
        public void onComFinished() {
   			Log.v("comm", "comm2listener");
    		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
        	String s = comm2.return_message[0];
            if (s.equals("noresponse")) { // no internet connection or no server available
           		}
            else if (s.equals("timeout")||s.equals("")||s==null||s.startsWith("nonetwork")) { // Server didnt give any reply
            }
            else if (s.startsWith("wrongnetwork")) { // Wrong network connected (SSID does not match)
            }	
            else if (comm2.getMessageNo(0)==73) { // Result processed, update reported status
            	SavedResult[] results = db.getUnsent(Integer.parseInt(db.get_setting("gameid")));
            	int[] data = comm2.getData(0);
            	// Message 73 data comes in triples of board, NS, EW; e.g. [5,3,7, 6,3,7] marks the
            	// unsent results of boards 5 and 6 for NS pair 3 against EW pair 7.
            	for (int i=0;i<data.length;) {
            		for (int j=0;j<results.length;j++) {
           				if ((results[j].pair_NS == data[i+1]) && (results[j].pair_EW == data[i+2]) && (results[j].board == data[i])) {
           					results[j].reported = 1;
           					db.setResult(results[j]);
           				}
           			}
            		i+=3;
            	}
            }
            else if (comm2.getMessageNo(0)==75) { // Result processed, update reported status
            	SavedResult[] results = db.getUnsent(Integer.parseInt(db.get_setting("gameid")));
            	int[] data = comm2.getData(0);
            	// Message 75 data comes in groups of five: board, NS, EW, S, W; all five must
            	// match for a result to be marked.
            	for (int i=0;i<data.length;) {
            		for (int j=0;j<results.length;j++) {
           				if ((results[j].pair_NS == data[i+1]) 
           						&& (results[j].pair_EW == data[i+2])
           						&& (results[j].pair_S == data[i+3])
           						&& (results[j].pair_W == data[i+4])
           						&& (results[j].board == data[i])) {
           					results[j].reported = 1;
           					db.setResult(results[j]);
           				}
           			}
            		i+=5;
            	}
            }
            // Runs for every reply, including failures, so the screen flow never waits on the
            // batch.
            performEORCheck();
        }
    };
 	
   /**
    * Refreshes the battery display and colours the network icon from the status check: red
    * variants for no WiFi or wrong SSID, yellow for timeout, green otherwise. Skipped when the
    * layout has no network view.
    */
   CommunicationFunctions.OnComFinishedListener commcheckfinished = new CommunicationFunctions.OnComFinishedListener() {
        @Override
        public void onComFinished() {
           	ImageView network = (ImageView)findViewById(R.id.network);
           	battery.updateBattery();
           	if (network != null) {
           		if (servercomm.return_message[0].startsWith("nonetwork")) { // no wifi connection
           	    	network.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
           		}
           		else if (servercomm.return_message[0].startsWith("wrongnetwork")) { // wrong network SSID
           	    	network.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
           		}
           		else if (servercomm.return_message[0].equals("timeout")) { // server not responding
           	    	network.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));
           		}		            		
           		else { // all ok
           	    	network.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));
           		}
           	}
        }
     };

	/**
	 * Calling the TD requires the enabletd preference, which defaults to false when absent.
	 */
	View.OnClickListener calltdlistener = new OnClickListener() {
		public void onClick(View v) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ConfirmActivity.this);
			boolean enabletd = false;
			if (sharedPref.contains("enabletd")) enabletd = sharedPref.getBoolean("enabletd", false);
			if (enabletd) {
				tdcomm = new CommunicationFunctions(ConfirmActivity.this);
				String message = tdcomm.createCallTDMessage();
				tdcomm.setOnComFinishedListener(TDCalled);
				tdcomm.sendReceive(message);
			}
			else { // calling the TD is not enabled on this device
				AlertDialog dialog = DialogMessages.createTextDialogColor(ConfirmActivity.this, getResources().getString(R.string.calltd_notenabled), getResources().getString(R.string.calltd), "red");
				dialog.show();
				Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			}
		}
	};

	/**
	 * Reply forms handled: failure strings, calltddisabled, a first ';'-separated part containing
	 * notd:<seconds>, or Qno:<index> for a queued call.
	 */
	CommunicationFunctions.OnComFinishedListener TDCalled = new CommunicationFunctions.OnComFinishedListener() {
		@Override
		public void onComFinished() {
			String s = tdcomm.return_message[0];
			if (s.equals("noresponse") || s.equals("timeout") || s.startsWith("nonetwork") || s.startsWith("wrongnetwork")) { // call could not be delivered
				AlertDialog dialog = DialogMessages.createTextDialog(ConfirmActivity.this, getResources().getString(R.string.calltd_fail), getResources().getString(R.string.calltd));
				dialog.show();
				Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			}
			else if (s.equals("calltddisabled")) {
				AlertDialog dialog = DialogMessages.createTextDialog(ConfirmActivity.this, getResources().getString(R.string.calltd_maxlicences), getResources().getString(R.string.calltd));
				dialog.show();
				Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			}
			else {
				String[] parts = s.split(";");
				if (parts[0].contains("notd")) { // no TD available, reply holds a time in seconds
					// E.g. notd:4000 gives 4000 seconds, capped to 3600 before being formatted
					// into the message.
					int seconds = Integer.parseInt(parts[0].replace("notd:", ""));
					if (seconds > 3600) seconds = 3600;
					String message = String.format(getResources().getString(R.string.calltd_notd), Integer.valueOf(seconds));
					AlertDialog dialog = DialogMessages.createTextDialogColor(ConfirmActivity.this, message, getResources().getString(R.string.calltd_nocontact), "red");
					dialog.show();
					Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
				}
				else { // queued, show position in queue
					// The whole reply is parsed after removing Qno:, so it must hold only that
					// prefix and a number; the index is zero-based, so Qno:2 is shown as position
					// 3.
					String message = getResources().getString(R.string.calltd_queue1) + (Integer.parseInt(s.replace("Qno:", "")) + 1);
					AlertDialog dialog = DialogMessages.createTextDialogColor(ConfirmActivity.this, message, getResources().getString(R.string.calltd), "green");
					dialog.show();
					Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					if (btn != null)  btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
				}
			}
		}
	};
        
	/**
	 * confirmonceonly is cleared on every return so the OK button works again whichever child
	 * activity finished.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
		super.onActivityResult(requestCode, resultCode, data);
		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
		confirmonceonly = false;
		if (requestCode == 10000) { // return from ConfirmPINActivity
			// The PIN activity must return RESULT_OK with an int extra result equal to 1; anything
			// else leaves the screen waiting for another OK press.
			if (resultCode == Activity.RESULT_OK && data.getIntExtra("result", 0) == 1) {
				pin_confirmed = true;
				((Button)findViewById(R.id.button_yes)).performClick();
			}
		}
		else if (requestCode == 20000) { // Return from unsent activity
				// Goto main
   				db.set_setting("", "game_in_progress");
   				Intent intent2 = new Intent(ConfirmActivity.this, MainActivity.class);
   				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
   				startActivity(intent2);
		}
		else if (requestCode == 30000) { // Return from entering deal
			// Marks deal entry as done so the repeated performEORCheck does not reopen it.
			skip_deal_entry = true;	
			performEORCheck();
		}
		}	   
	
	/**
	 * When focus is lost, for example by pulling down the status bar, the panel is collapsed
	 * through reflection on android.app.StatusBarManager: collapse up to API 16, collapsePanels
	 * after. Any failure is ignored, and fullscreen is then reapplied.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) { 
	      if(!hasFocus) {
              try {
            	final int version = Build.VERSION.SDK_INT;
                Object service  = getSystemService("statusbar");
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method collapse;
                if (version <= 16) collapse = statusbarManager.getMethod("collapse");
                else collapse = statusbarManager.getMethod("collapsePanels");
                collapse.setAccessible(true);
                collapse.invoke(service);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				findViewById(R.id.confirm_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
               }
              catch(Exception ex){}
	      }
	  }
	 
	 /**
	  * Posts the status poll at once; it then repeats every 6 seconds until onPause removes it.
	  */
	 @Override
	public void onResume() {
		 overridePendingTransition(0, 0);
		 networkHandler.postDelayed(networkRunnable,0);
		 super.onResume();
	 }
	 
	@Override
	public void onPause() { 
		super.onPause();
		networkHandler.removeCallbacks(networkRunnable);
	}

	/**
	 * Removes the poll again, since onDestroy can follow without a matching pause in some paths,
	 * then clears the layout's views before the activity goes away.
	 */
	@Override
    public void onDestroy() {
	 	networkHandler.removeCallbacks(networkRunnable);
        LinearLayout layout = (LinearLayout) findViewById(R.id.confirm_layout);
        layout.removeAllViews();        super.onDestroy();
	}	    
	
 	/**
 	 * Created at construction, so it posts to the thread that builds the activity, where the poll
 	 * and its view updates run.
 	 */
 	Handler networkHandler = new Handler();
	Runnable networkRunnable = new Runnable(){    	
	   	public void run(){
	   		// Check network status and change battery level indicator
	   		servercomm.sendReceive("checkserverstatusmain");
	   		// Reschedules itself every 6000 ms; only removeCallbacks stops the loop.
	   		networkHandler.postDelayed(this, 6000);
	   	}
  	};

    private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.confirm, menu);
		return true;
	}


	/**
	 * The home item navigates up to the parent activity; other items go to the default handling.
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

	/**
	 * Header button clicks start the matching entry screen; this activity stays on the back stack.
	 */
	@Override
	public void onFragmentInteraction(View v) {
	// click event for button views inside fragment
   		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
		switch (v.getId()) {	
		case R.id.button_board:
   			startActivity(new Intent(ConfirmActivity.this, ChooseBoard.class));
			break;
		case R.id.made_button:
           	int settings3 = Integer.parseInt(db.get_setting("settings3"));
           	// The low two bits of settings3 choose the tricks screen: 0 TricksActivity, 2
           	// TricksMadeActivity, 1 or 3 TricksEURActivity.
           	int mode = settings3 & 3;
			if (mode==0) startActivity(new Intent(ConfirmActivity.this, TricksActivity.class));
			else if (mode==2) startActivity(new Intent(ConfirmActivity.this, TricksMadeActivity.class));
			else startActivity(new Intent(ConfirmActivity.this, TricksEURActivity.class));
			break;
		case R.id.fragbutton:
   			startActivity(new Intent(ConfirmActivity.this, DisplayContractActivity.class));
			break;
		case R.id.dealer_button:
  			startActivity(new Intent(ConfirmActivity.this, DealerActivity.class));
			break;
		case R.id.table_button:
  		new Names(ConfirmActivity.this).DisplayNames();
  			break;
		}
	}

	// Schedule a TimerTask for 1s. If click is released before task has been
	// run, cancel it and show the help page.
	// If not, start the TD PIN activity
	@Override
	public void onFragmentInteraction(View v, MotionEvent m) {
		// Long-press handling for the help button: holding 1000 ms runs this task on the timer's
		// thread and opens TDPINActivity; a shorter press opens help.
		tt = new TimerTask() { 
			public void run() {
				Intent intent = new Intent(ConfirmActivity.this, TDPINActivity.class);
				startActivity(intent);
				if (tid != null) tid.cancel();
				tid = null;
				}
			};
		Rect outRect = new Rect();
		Button btn = (Button) findViewById(R.id.help_button);
		btn.getHitRect(outRect);
		// Negative insets grow the hit rectangle by its own size on each side, e.g. 100x50 becomes
		// 300x150 around the same centre, so small finger movement still counts as inside.
		outRect.inset(-outRect.width(), -outRect.height());
		// Snapshot of the pending timer before this event replaces or clears it.
		Timer timer = tid;
		if (m.getAction() == MotionEvent.ACTION_DOWN) { // Schedule task to start TD PIN activity
			if (timer != null) timer.cancel();
			tid = new Timer();
			tid.schedule(tt, 1000);
			v.setPressed(true);
		}
		else if (m.getAction() == MotionEvent.ACTION_UP && timer != null
				&& (outRect.contains(v.getLeft() + (int) m.getX(), v.getTop()
						+ (int) m.getY()))) { // Cancel task, touch inside
												// button OK
			timer.cancel();
			// The long-press timer is already cancelled here, so the suppresshelp check below only
			// decides whether the help dialog appears.
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(getResources().getString(R.string.help_text));
			// Reports itself as a text editor so an input method may attach to it; onPageFinished
			// then hides the soft keyboard once the page loads.
			final WebView wv = new WebView(this) {
				@Override
				public boolean onCheckIsTextEditor() {
					return true;
				}
			};
			Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
			if (db.get_setting("suppresshelp").equals("1")) {
				v.setPressed(false);
				return;
			}
			wv.loadUrl("file:///android_asset/Help/html/confirmation.html");
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setUseWideViewPort(true);
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView v, String url) {
					v.loadUrl(url); // send all clicks to internal wv so we dont
									// have to use a browser
					return true;
				}

				@Override
				public void onPageFinished(WebView v, String url) {
					super.onPageFinished(v, url);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});
			adb.setNegativeButton(getResources().getString(R.string.close),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int i) {
						}
					});
			AlertDialog ad = adb.setView(wv).create();
			ad.show();

			// Set after show() so the dialog window fills the whole screen.
			LayoutParams params = new LayoutParams();
			params.copyFrom(ad.getWindow().getAttributes());
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			ad.getWindow().setAttributes(params);
			v.setPressed(false);
			return;
		} else if (m.getAction() == MotionEvent.ACTION_UP && timer != null
				&& !(outRect.contains(v.getLeft() + (int) m.getX(), v.getTop()
						+ (int) m.getY()))) { // Cancel task, touch outside
												// button OK
			timer.cancel();
			v.setPressed(false);
		} else if (m.getAction() == MotionEvent.ACTION_MOVE
				&& !(outRect.contains(v.getLeft() + (int) m.getX(), v.getTop()
						+ (int) m.getY()))) {
			if (timer != null) {
				timer.cancel(); 
				tid = null;
				v.setPressed(false);
			}
		}
	}
	
	/**
	 * Refreshes the whole screen from stored settings: board button, contract text, trick images,
	 * score, side label and finally the header fragment. onCreate calls it once after its settings
	 * are loaded.
	 */
	public void updateActivity(){
		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
		int settings3 = Integer.parseInt(db.get_setting("settings3"));
		int mode = settings3 & 3;
		// Bit 4 of settings3 sets invert, which negates E/W scores and changes the side label
		// below.
		int temp = Integer.parseInt(db.get_setting("settings3"));
		int invertnsew = temp & 4;
		int invert=0;
		if (invertnsew==4) invert=1;
   		String temp2 = db.get_setting("board");
   		int board = 0;
   		// An empty board setting shows board 0.
   		if (temp2.equals("")==false) {
   			board = Integer.parseInt(temp2);
   		}
   		BoardButton button = (BoardButton) findViewById(R.id.img_board);
   		button.setboard(board);
   		
   		String declarer = db.get_setting("contract_declarer"); // "S", "N", "W" or "E" 
   		String res = db.current_get_contract(ConfirmActivity.this); // i.e. "2S"
   		String suit = db.get_setting("contract_suit"); // "C", "D", "H", "S" or "NT"
   		Spannable text = new SpannableString(res);
   		String temp5 = db.getTricksText();
		int specialstring = 0;
					
   		// An incomplete contract (text "0", or a played contract missing suit, declarer or tricks
   		// text) opens DisplayContractActivity; this method still goes on to draw what is stored.
   		if (res.equals("0") || (!(res.equals(getResources().getString(R.string.contr_pass))||res.equals(getResources().getString(R.string.contr_skip))) && suit.equals("")) || (!(res.equals(getResources().getString(R.string.contr_pass))||res.equals(getResources().getString(R.string.contr_skip))) && declarer.equals("")) || (!(res.equals(getResources().getString(R.string.contr_pass))||res.equals(getResources().getString(R.string.contr_skip))) && temp5.equals(""))) {
   			startActivity(new Intent(ConfirmActivity.this, DisplayContractActivity.class));
   		}
		TextView res_txt = (TextView)findViewById(R.id.declarer_and_contract);
		// The suit is read at index 1 of the contract text: e.g. "4" followed by the heart symbol
		// matches new_heart, so index 1 to 2 is drawn in the card font with heartcolour and the
		// whole text at 2*scalefactor.
		if (res.regionMatches(1, getResources().getString(R.string.symbol_nt), 0,2)) {
			text.setSpan(new RelativeSizeSpan(2*scalefactor), 0,text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if (res.regionMatches(1, getResources().getString(R.string.new_club), 0,1)) {
			text.setSpan(new ForegroundColorSpan(clubcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new RelativeSizeSpan(2*scalefactor), 0,text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if (res.regionMatches(1, getResources().getString(R.string.new_diamond), 0,1)) {
			text.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new RelativeSizeSpan(2*scalefactor), 0,text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if (res.regionMatches(1, getResources().getString(R.string.new_heart), 0,1)) {
			text.setSpan(new ForegroundColorSpan(heartcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new RelativeSizeSpan(2*scalefactor), 0,text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if (res.regionMatches(1, getResources().getString(R.string.new_spade), 0,1)) {
			text.setSpan(new ForegroundColorSpan(spadecolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new RelativeSizeSpan(2*scalefactor), 0,text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else if (res.equals(getResources().getString(R.string.contr_skip))) {
			// Skip and pass show the stored suit value instead of the contract; specialstring = 1
			// marks that no contract was played, so no declarer prefix, trick image or score
			// follows.
			text=new SpannableString(suit);
			text.setSpan(new RelativeSizeSpan(2*scalefactor), 0,res.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			specialstring = 1;
		}
		else if (res.equals(getResources().getString(R.string.contr_pass))) {
			text=new SpannableString(suit);
			text.setSpan(new ForegroundColorSpan(0xFF14B332), 0,text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new RelativeSizeSpan(2*scalefactor), 0,res.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			specialstring = 1;
		}
   		if (specialstring==0) {
   			// Played contracts get the declarer prefix, e.g. "S: " before the contract.
   			String pre = declarer+": "; // i.e. "S: "
   			SpannableString temp4 = new SpannableString(pre);
   			temp4.setSpan(new RelativeSizeSpan(2*scalefactor), 0,pre.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
   			CharSequence combined = TextUtils.concat(temp4, text);
   			res_txt.setText(combined);
   		}
   		else res_txt.setText(text);

		int tricks=0;
		String temp3 = db.get_setting("contract_tricks");
   		if (specialstring==0) {
   			// contract_tricks must be numeric here for a played contract.
   			tricks = Integer.parseInt(temp3);
   			// In mode 0, E/W trick images go to a side chosen by getDeclarerFlag: true puts W on
   			// the right image and E on the left, false reverses that. Counts outside 0 to 13 leave
   			// the image unchanged.
   			if (((	(declarer.equals(getResources().getString(R.string.W)) && db.getDeclarerFlag()) ||
   					(declarer.equals(getResources().getString(R.string.E)) && db.getDeclarerFlag()==false)
			) && mode==0)) {
   				ImageView img = (ImageView) findViewById(R.id.img_tricks3);
   				img.setScaleType(ScaleType.CENTER_INSIDE);
   				switch(tricks){
   				case 0:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total0_r));
   					break;
   				case 1:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total1_r));
   					break;
   				case 2:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total2_r));
   					break;
   				case 3:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total3_r));
   					break;
   				case 4:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total4_r));
   					break;
   				case 5:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total5_r));
   					break;
   				case 6:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total6_r));
   					break;
   				case 7:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total7_r));
   					break;
   				case 8:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total8_r));
   					break;
   				case 9:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total9_r));
   					break;
   				case 10:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total10_r));
   					break;
   				case 11:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total11_r));
   					break;
   				case 12:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total12_r));
   					break;
   				case 13:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total13_r));
   					break;
   				}
 	   		}
   			if (((	(declarer.equals(getResources().getString(R.string.E)) && db.getDeclarerFlag()) ||
   					(declarer.equals(getResources().getString(R.string.W)) && db.getDeclarerFlag()==false)
   					) && mode==0)) {
   				ImageView img = (ImageView) findViewById(R.id.img_tricks2);
   				img.setScaleType(ScaleType.CENTER_INSIDE);
   				switch(tricks){
   				case 0:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total0_l));
   					break;
   				case 1:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total1_l));
   					break;
   				case 2:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total2_l));
   					break;
   				case 3:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total3_l));
   					break;
   				case 4:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total4_l));
   					break;
   				case 5:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total5_l));
   					break;
   				case 6:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total6_l));
   					break;
   				case 7:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total7_l));
   					break;
   				case 8:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total8_l));
   					break;
   				case 9:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total9_l));
   					break;
   				case 10:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total10_l));
   					break;
   				case 11:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total11_l));
   					break;
   				case 12:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total12_l));
   					break;
   				case 13:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total13_l));
   					break;
   				}
   			}
   			// N/S declarers use the centre image; values outside 0 to 13 leave it unchanged.
   			if (((declarer.equals(getResources().getString(R.string.S)) || declarer.equals(getResources().getString(R.string.N))) && mode==0)) {
   				ImageView img = (ImageView) findViewById(R.id.img_tricks);
   				switch(tricks){
   				case 0:
   					if (mode==0) img.setImageDrawable(getResources().getDrawable(R.drawable.total0));
   					break;
   				case 1:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total1));
   					break;
   				case 2:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total2));
   					break;
   				case 3:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total3));
   					break;
   				case 4:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total4));
   					break;
   				case 5:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total5));
   					break;
   				case 6:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total6));
   					break;
   				case 7:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total7));
   					break;
   				case 8:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total8));
   					break;
   				case 9:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total9));
   					break;
   				case 10:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total10));
   					break;
   				case 11:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total11));
   					break;
   				case 12:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total12));
   					break;
   				case 13:
   					img.setImageDrawable(getResources().getDrawable(R.drawable.total13));
   					break;
   				}
   			}
   		}		

    	int level = Integer.parseInt(db.get_setting("contract_level"));
    	String stemp = db.get_setting("contract_double");
    	String dbl = stemp;
    	if (dbl==null) {
    		dbl="";
    	}
    	int score = 0;
    	if (specialstring==0) {
    		// Specialstring 0 means a contract was played (not pass or skip)
	    	ContractFunctions contr = new ContractFunctions(this);
			// The score comes from ContractFunctions; with invert set, E/W results are negated, so
			// an E/W score of 420 is shown as -420.
			score = contr.Score(level, tricks, suit, declarer, board, dbl, this);
			if (((	(declarer.equals(getResources().getString(R.string.E)) || declarer.equals(getResources().getString(R.string.W))) 
				&&  invert==1
					)
				)) score = -score;
	   		CustomTextView ctv = (CustomTextView)findViewById(R.id.score_text);
	   		SpannableString temp4  = new SpannableString(String.format("%d",score));
	   		ctv.setText(temp4);
			ctv.setYLimit(0.8f);
			// In mode 0 an E/W contract hides the centre image and shows the tricks text instead,
			// since its count is drawn on a side image.
			if (mode == 0 && ((declarer.equals(getResources().getString(R.string.E)) || declarer.equals(getResources().getString(R.string.W)))))
			{
				ImageView img = (ImageView) findViewById(R.id.img_tricks);
				img.setVisibility(View.GONE);
				TextView tricks_result = (TextView)findViewById(R.id.tricks_result);
				String temp6 = db.getTricksText() + " " + getResources().getString(R.string.tricks2);
				temp4 = new SpannableString(temp6);
		   		temp4.setSpan(new RelativeSizeSpan(1.5f*scalefactor), 0,temp4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		   		tricks_result.setText(temp4);
			}
			// Modes 1 and 2 pick the image from getTricksText: "=", "+1" to "+7", "1" to "7" or
			// "-1" to "-13"; any other text leaves the image unchanged.
			if (mode == 1 || mode == 2) 
			{
				TextView tricks_result = (TextView)findViewById(R.id.tricks_result);
				tricks_result.setVisibility(View.GONE);
				ImageView img = (ImageView) findViewById(R.id.img_tricks);
				String stricks = db.getTricksText();
				if (stricks.equals("=")) img.setImageDrawable(getResources().getDrawable(R.drawable.equal));
				else if (stricks.equals("+1")) img.setImageDrawable(getResources().getDrawable(R.drawable.overtrick1));
				else if (stricks.equals("+2")) img.setImageDrawable(getResources().getDrawable(R.drawable.overtrick2));
				else if (stricks.equals("+3")) img.setImageDrawable(getResources().getDrawable(R.drawable.overtrick3));
				else if (stricks.equals("+4")) img.setImageDrawable(getResources().getDrawable(R.drawable.overtrick4));
				else if (stricks.equals("+5")) img.setImageDrawable(getResources().getDrawable(R.drawable.overtrick5));
				else if (stricks.equals("+6")) img.setImageDrawable(getResources().getDrawable(R.drawable.overtrick6));
				else if (stricks.equals("+7")) img.setImageDrawable(getResources().getDrawable(R.drawable.overtrick7));
				else if (stricks.equals("1")) img.setImageDrawable(getResources().getDrawable(R.drawable.made1));
				else if (stricks.equals("2")) img.setImageDrawable(getResources().getDrawable(R.drawable.made2));
				else if (stricks.equals("3")) img.setImageDrawable(getResources().getDrawable(R.drawable.made3));
				else if (stricks.equals("4")) img.setImageDrawable(getResources().getDrawable(R.drawable.made4));
				else if (stricks.equals("5")) img.setImageDrawable(getResources().getDrawable(R.drawable.made5));
				else if (stricks.equals("6")) img.setImageDrawable(getResources().getDrawable(R.drawable.made6));
				else if (stricks.equals("7")) img.setImageDrawable(getResources().getDrawable(R.drawable.made7));
				else if (stricks.equals("-1")) img.setImageDrawable(getResources().getDrawable(R.drawable.down1));
				else if (stricks.equals("-2")) img.setImageDrawable(getResources().getDrawable(R.drawable.down2));
				else if (stricks.equals("-3")) img.setImageDrawable(getResources().getDrawable(R.drawable.down3));
				else if (stricks.equals("-4")) img.setImageDrawable(getResources().getDrawable(R.drawable.down4));
				else if (stricks.equals("-5")) img.setImageDrawable(getResources().getDrawable(R.drawable.down5));
				else if (stricks.equals("-6")) img.setImageDrawable(getResources().getDrawable(R.drawable.down6));
				else if (stricks.equals("-7")) img.setImageDrawable(getResources().getDrawable(R.drawable.down7));
				else if (stricks.equals("-8")) img.setImageDrawable(getResources().getDrawable(R.drawable.down8));
				else if (stricks.equals("-9")) img.setImageDrawable(getResources().getDrawable(R.drawable.down9));
				else if (stricks.equals("-10")) img.setImageDrawable(getResources().getDrawable(R.drawable.down10));
				else if (stricks.equals("-11")) img.setImageDrawable(getResources().getDrawable(R.drawable.down11));
				else if (stricks.equals("-12")) img.setImageDrawable(getResources().getDrawable(R.drawable.down12));
				else if (stricks.equals("-13")) img.setImageDrawable(getResources().getDrawable(R.drawable.down13));
			}
	        TextView sidetext = (TextView)findViewById(R.id.score_side);
	        // EW is shown only for an E/W declarer with invert set; with invert 0 the label is
	        // always NS.
	        if (declarer.equals(getResources().getString(R.string.E)) || declarer.equals(getResources().getString(R.string.W))) text = new SpannableString(getResources().getString(R.string.EW));
	        else text = new SpannableString(getResources().getString(R.string.NS));
	       	if (invert == 0) text = new SpannableString(getResources().getString(R.string.NS));
   			text.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0,text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	sidetext.setText(text);
    	}
        TextView OKtext = (TextView)findViewById(R.id.OK_text);
        text = new SpannableString(getResources().getString(R.string.resultok));
   		text.setSpan(new ForegroundColorSpan(0xFF9D3E93), 0,text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
   		text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
   		text.setSpan(new RelativeSizeSpan(1.5f*scalefactor), 0,text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
   		OKtext.setText(text);
   		HeaderFragment hf = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header); // important: getSupportFragmentManager!
   	    // Refreshes the header fragment after the stored values are shown.
   	    hf.UpdateFragment();
	}

}
