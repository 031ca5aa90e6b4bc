/*
 * Lets a player key in a table number for a section and take over that table from the server, then
 * rebuilds the local game database from the server's replies. onCreate scales the text, reads the
 * local flags and draws a numeric keypad. The digit listeners build current_table and call
 * updateActivity to redraw it. The forward button sends a replace request through comm, and
 * commlistener checks its errors and flags before asking for results through comm2. comm2listener
 * erases the old local data and stores the settings, movement and results taken from both replies.
 * It then picks the current round and moves on through a movement request, a names request or
 * ConfirmPairsActivity; the chained listeners share the fields individual, results_length and
 * gotopid.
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Each network step is a fresh CommunicationFunctions whose finished listener starts the next
 * step, so the fields below carry state between callbacks that run at different times.
 */
public class Replace2Activity extends Activity {
	
    /**
     * Multiplier for every RelativeSizeSpan on this screen: 2 on displays narrower than 400 dp,
     * otherwise 2.5.
     */
    float scalefactor;
    /**
     * Digits typed so far, at most three, kept as text so leading zeros show while typing; an
     * empty value makes the forward button do nothing.
     */
    String current_table;
    /**
     * Section letter from the "section" extra; it is sent in the replace request and later stored
     * as the section setting.
     */
    String current_section;
    /**
     * comm holds the replace request and its reply, which comm2listener reads again for settings
     * and movement; comm2 holds the results request; comm3 holds the names request.
     */
    CommunicationFunctions comm, comm2, comm3;
    /**
     * Complete movement request, created only when disablearrow is false.
     */
    CommunicationFunctions movementcomm;
    /**
     * Counts the single automatic resend after a noresponse or timeout reply; it is set back to 0
     * when the error dialog is shown.
     */
    int retry_counter = 0;
    /**
     * Set to true only when the names request is sent because of the set-board flag; comm3listener
     * then offers a choice dialog instead of moving straight on.
     */
    boolean gotopid = false;
    /**
     * Bit 16 of settings2. It is read from the local settings at creation and overwritten from the
     * server's reply in both commlistener and comm2listener. It selects the request kind and the
     * record widths: 6 or 10 values per movement round, 13 or 15 per result.
     */
    boolean individual = false;
    /**
     * Length of the merged results array, set in comm2listener and read again in movementlyssnare
     * to choose between the names request and ConfirmPairsActivity.
     */
    int results_length = 0;
    /**
     * Read from the default SharedPreferences; true skips the complete movement request.
     */
    boolean disablearrow = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature below to run before setContentView, so this order
		// must be kept.
		super.onCreate(savedInstanceState);

		//create the main view.
		overridePendingTransition(0, 0);
        // Removes the title bar; this must come before setContentView or the window rejects the
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_replace2);
        
        // Placeholder; the width test below always replaces it.
        scalefactor = 1;
        
        //keypad setup
        current_table = "";
        current_section = "A";
        
        // Physical pixel size of the default display, compared below against the density to get a
        // width in dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        
        float density  = getResources().getDisplayMetrics().density;
        int dpHeight = (int)(outMetrics.heightPixels);
        int dpWidth = (int)(outMetrics.widthPixels);
        
        // Width in dp is pixels divided by density. Example: 720 px at density 2 is 360 dp, below
        // 400, so scalefactor is 2; 1080 px at density 2 is 540 dp, so it is 2.5.
        if((float) dpWidth / (float) density < 400){
        	scalefactor = 2;
        }
        else{
        	scalefactor = 2.5f;
        }
        
        //read the settings
  		Sqlhelper instance = Sqlhelper.getInstance(getApplicationContext());
  		String value = instance.get_setting("settings2");
  		// An empty setting counts as 0; any other value must be a decimal integer or
  		// Integer.parseInt throws.
  		int settings2 = (value.equals("")) ? 0 : Integer.parseInt(value);
  		// Example: settings2 18 gives 18 & 16 = 16, so individual is true; 8 gives 0 and false.
  		individual = (settings2 & 16) == 16;
  		
  		//set the orientation:
  		//normal or unset gives portrait, anything else reverse portrait
  		String orientation = instance.get_setting("orientation");
  		if ((orientation.equals("normal") || orientation.equals("")))
  		{
  			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  		}
  		else
  		{
  			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
  		}
        
        //initialize the back button.
        Button back_button = (Button) findViewById(R.id.button_back);
        back_button.setOnClickListener(backlyssnare);
        // The cast needs the string resource to be plain text, because getText returns a styled
        // CharSequence for a resource with markup and the cast would then fail.
        Spannable string = new SpannableString((String) getResources().getText(R.string.back));
        string.setSpan(new RelativeSizeSpan(scalefactor), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        back_button.setText(string);
        
        //initialize the ok button.
        Button ok_button = (Button) findViewById(R.id.button_forward);
        ok_button.setOnClickListener(oklyssnare);
        string = new SpannableString((String) getResources().getText(R.string.forward));
        string.setSpan(new RelativeSizeSpan(scalefactor), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ok_button.setText(string);
        
        //create the id header.
        TextView idtext = (TextView) findViewById(R.id.idtext);
        string = new SpannableString((String) getResources().getText(R.string.table_no));
        string.setSpan(new RelativeSizeSpan(scalefactor), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        idtext.setText(string);
        
        //initialize the back X button.
        ImageButton backx_button = (ImageButton) findViewById(R.id.backxbutton);
        backx_button.setOnClickListener(backxlyssnare);
        
        //setup trick button listeners.
        TrickButton a_button;
        // Each of the ten keypad buttons gets its own listener, which appends that button's digit;
        // settrick gives the button its digit text.
        a_button = (TrickButton) findViewById(R.id.one_button);
        a_button.setOnClickListener(one_listener);
        a_button.settrick("1");
        a_button = (TrickButton) findViewById(R.id.two_button);
        a_button.setOnClickListener(two_listener);
        a_button.settrick("2");
        a_button = (TrickButton) findViewById(R.id.three_button);
        a_button.setOnClickListener(three_listener);
        a_button.settrick("3");
        a_button = (TrickButton) findViewById(R.id.four_button);
        a_button.setOnClickListener(four_listener);
        a_button.settrick("4");
        a_button = (TrickButton) findViewById(R.id.five_button);
        a_button.setOnClickListener(five_listener);
        a_button.settrick("5");
        a_button = (TrickButton) findViewById(R.id.six_button);
        a_button.setOnClickListener(six_listener);
        a_button.settrick("6");
        a_button = (TrickButton) findViewById(R.id.seven_button);
        a_button.setOnClickListener(seven_listener);
        a_button.settrick("7");
        a_button = (TrickButton) findViewById(R.id.eight_button);
        a_button.setOnClickListener(eight_listener);
        a_button.settrick("8");
        a_button = (TrickButton) findViewById(R.id.nine_button);
        a_button.setOnClickListener(nine_listener);
        a_button.settrick("9");
        a_button = (TrickButton) findViewById(R.id.zero_button);
        a_button.setOnClickListener(zero_listener);
        a_button.settrick("0");
        
        TextView section = (TextView) findViewById(R.id.section);
        string = new SpannableString((String) getResources().getText(R.string.replace_table));
        // The heading is 0.7 times the common scale, so 1.4 or 1.75.
        string.setSpan(new RelativeSizeSpan((float) 0.7*scalefactor), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        section.setText(string);
        // Without extras the section stays an empty string, which is then shown, sent in the
        // replace request and stored as the section.
        String section_string = new String();
    	Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
        	section_string = extras.getString("section");
        }
        current_section = section_string;
        section = (TextView) findViewById(R.id.section2);
        string = new SpannableString(section_string);
        // The section letter is drawn at twice the scale (4 or 5) in a green of RGB 0,136,0.
        string.setSpan(new RelativeSizeSpan((float) 2*scalefactor), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(0, 136, 0));
        string.setSpan(fcs, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        section.setText(string);
        
        VerticalTextButton2 help_button = (VerticalTextButton2) findViewById(R.id.help_button);
        string = new SpannableString((String) getResources().getText(R.string.help));
        fcs = new ForegroundColorSpan(Color.rgb(0, 136, 0));
        string.setSpan(fcs, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The label comes from set_label and not from the span built just above.
        help_button.set_label(getResources().getString(R.string.help));
        help_button.setTextColor(getResources().getColor(R.color.green3));
        help_button.setYLimit((float) 0.8);
        help_button.setSquareY();
        help_button.setOnClickListener(helplistener);
        
        final SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only a stored key overrides the field, so it stays false when the preference was never
        // written.
        if(userPreferences.contains("disablearrow"))
			disablearrow = userPreferences.getBoolean("disablearrow", false);
        
        // Draws the empty table number and hides the backspace button before any key is pressed.
        this.updateActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.replace2, menu);
		// Returning true shows the inflated menu.
		return true;
	}
	
	/**
	 * Leaves this screen without sending anything or changing any stored settings.
	 */
	OnClickListener backlyssnare = new OnClickListener() {
    	public void onClick(View v) {
    		finish();
    	}
    };
    
    /**
     * Redraws the typed table number at 2.5 times the common scale (5 or 6.25). The backspace
     * image button is shown only when there is at least one digit to delete.
     */
    public void updateActivity(){
    	ImageButton back_x;
        back_x = (ImageButton) findViewById(R.id.backxbutton);
        
        TextView idtv = (TextView) findViewById(R.id.playerid_tv);
        
        if(current_table.equals("")){
        	back_x.setVisibility(View.INVISIBLE);
        	String text = current_table;
            Spannable string = new SpannableString(text);
            string.setSpan(new RelativeSizeSpan(2.5f*scalefactor), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            idtv.setText(string);
        }
        else{
        	back_x.setVisibility(View.VISIBLE);
        	String text = current_table;
            Spannable string = new SpannableString(text);
            string.setSpan(new RelativeSizeSpan(2.5f*scalefactor), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            idtv.setText(string);
        }
        
        
    }
    
    /**
     * Sends the replace request for current_section and the typed table. commlistener also calls
     * this through performClick for its one automatic resend. A new CommunicationFunctions is made
     * on every press, so comm always refers to the latest request when commlistener reads
     * comm.return_message.
     */
    OnClickListener oklyssnare = new OnClickListener() {
    	public void onClick(View v) {
    		if (current_table.equals(""))
			{
				return;
			}
    		//clear the network setting
    		Sqlhelper instance = Sqlhelper.getInstance(getApplicationContext());
    		// The network setting is cleared before every send, including the automatic resend.
    		instance.set_setting("", "network");
    		comm = new CommunicationFunctions(Replace2Activity.this);
    		String message = comm.createReplaceMessage(current_section, 
					   current_table);
    		comm.setOnComFinishedListener(commlistener);
    		comm.sendReceive(message);
    	}
    };
    
    /**
     * Backspace: drops the last digit, and on an empty entry only redraws.
     */
    OnClickListener backxlyssnare = new OnClickListener() {
    	public void onClick(View v) {
    		if(current_table.length() > 0){
    			current_table = current_table.substring(0, current_table.length() - 1);
    		}
    		updateActivity();
    	}
    };
    
    /**
     * Entry rule shared by all digit keys: the first two digits are always accepted, leading zeros
     * included. A third is accepted only while the first two form a number below 26, or below 25
     * for digits 6 to 9, and a fourth never is. Example: "25" then 5 gives "255" but "25" then 6
     * is refused, so three-digit tables stop at 255. "0","0","7" gives "007", which is stored
     * later as table 7.
     */
    OnClickListener one_listener = new OnClickListener() {
    	public void onClick(View v) {
    		if(current_table.length() < 2){
    			current_table = current_table + "1";
    		}
    		else{
    			if(current_table.length() == 2){
    				// Length is exactly 2 here, so parseInt only sees two decimal digits and
    				// cannot fail.
    				if(Integer.parseInt(current_table) < 26){
    					current_table = current_table + "1";
    				}
    			}
    		}
    		updateActivity();
    	}
    };
    
    OnClickListener two_listener = new OnClickListener() {
    	public void onClick(View v) {
    		if(current_table.length() < 2){
    			current_table = current_table + "2";
    		}
    		else{
    			if(current_table.length() == 2){
    				if(Integer.parseInt(current_table) < 26){
    					current_table = current_table + "2";
    				}
    			}
    		}
    		updateActivity();
    	}
    };
    
    OnClickListener three_listener = new OnClickListener() {
    	public void onClick(View v) {
    		if(current_table.length() < 2){
    			current_table = current_table + "3";
    		}
    		else{
    			if(current_table.length() == 2){
    				if(Integer.parseInt(current_table) < 26){
    					current_table = current_table + "3";
    				}
    			}
    		}
    		updateActivity();
    	}
    };
    
    OnClickListener four_listener = new OnClickListener() {
    	public void onClick(View v) {
    		if(current_table.length() < 2){
    			current_table = current_table + "4";
    		}
    		else{
    			if(current_table.length() == 2){
    				if(Integer.parseInt(current_table) < 26){
    					current_table = current_table + "4";
    				}
    			}
    		}
    		updateActivity();
    	}
    };
    
    OnClickListener five_listener = new OnClickListener() {
    	public void onClick(View v) {
    		if(current_table.length() < 2){
    			current_table = current_table + "5";
    		}
    		else{
    			if(current_table.length() == 2){
    				if(Integer.parseInt(current_table) < 26){
    					current_table = current_table + "5";
    				}
    			}
    		}
    		updateActivity();
    	}
    };
    
    OnClickListener six_listener = new OnClickListener() {
    	public void onClick(View v) {
    		if(current_table.length() < 2){
    			current_table = current_table + "6";
    		}
    		else{
    			if(current_table.length() == 2){
    				// The limit is 25 here, not 26, so "24" followed by 6 gives "246" while "25"
    				// followed by 6 is ignored.
    				if(Integer.parseInt(current_table) < 25){
    					current_table = current_table + "6";
    				}
    			}
    		}
    		updateActivity();
    	}
    };
    
    OnClickListener seven_listener = new OnClickListener() {
    	public void onClick(View v) {
    		if(current_table.length() < 2){
    			current_table = current_table + "7";
    		}
    		else{
    			if(current_table.length() == 2){
    				if(Integer.parseInt(current_table) < 25){
    					current_table = current_table + "7";
    				}
    			}
    		}
    		updateActivity();
    	}
    };
    
    OnClickListener eight_listener = new OnClickListener() {
    	public void onClick(View v) {
    		if(current_table.length() < 2){
    			current_table = current_table + "8";
    		}
    		else{
    			if(current_table.length() == 2){
    				if(Integer.parseInt(current_table) < 25){
    					current_table = current_table + "8";
    				}
    			}
    		}
    		updateActivity();
    	}
    };
    
    OnClickListener nine_listener = new OnClickListener() {
    	public void onClick(View v) {
    		if(current_table.length() < 2){
    			current_table = current_table + "9";
    		}
    		else{
    			if(current_table.length() == 2){
    				if(Integer.parseInt(current_table) < 25){
    					current_table = current_table + "9";
    				}
    			}
    		}
    		updateActivity();
    	}
    };
    
    OnClickListener zero_listener = new OnClickListener() {
    	public void onClick(View v) {
    		if(current_table.length() < 2){
    			current_table = current_table + "0";
    		}
    		else{
    			if(current_table.length() == 2){
    				// Zero uses the 26 limit, so "25" followed by 0 gives "250".
    				if(Integer.parseInt(current_table) < 26){
    					current_table = current_table + "0";
    				}
    			}
    		}
    		updateActivity();
    	}
    };
    
    /**
     * Handles the replace reply held in comm. Transport errors come first: a noresponse or timeout
     * is retried once, and the network errors only show a dialog. Then the flag word in the reply
     * decides whether the table can be taken. When it can, the results request is sent, and comm's
     * data is kept for comm2listener.
     */
    CommunicationFunctions.OnComFinishedListener commlistener = new CommunicationFunctions.OnComFinishedListener() {
    	public void onComFinished() {
    		Sqlhelper instance = Sqlhelper.getInstance(getApplicationContext());
    		
    		//check for a no communications error
    		if(comm.return_message[0].equals("noresponse")){
    			String server_address = instance.get_setting("server_address");
    			// One automatic retry: if a server_address is stored and no retry has happened
    			// yet, the address is cleared and the forward button is clicked again, which sends
    			// a new request. Example: first noresponse sets the counter from 0 to 1 and
    			// resends; a second noresponse finds the address empty, sets the counter to 0 and
    			// shows the dialog.
    			if(!server_address.equals("") && retry_counter == 0){
    				instance.set_setting("", "server_address");
    				retry_counter++;
    				Button forward_button = (Button) findViewById(R.id.button_forward);
    				forward_button.performClick();
    				return;
    			}
    			retry_counter = 0;
        		AlertDialog alert = DialogMessages.createTextDialog(Replace2Activity.this, getResources().getString(R.string.comm_no_response_text), getResources().getString(R.string.comm_no_response));
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
        		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        		// getButton returns null when the dialog has no positive button, so the background
        		// is set only when one exists.
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
    			return;
    		}
    		if(comm.return_message[0].equals("timeout")){
    			String server_address = instance.get_setting("server_address");
    			// Same one-time retry as for noresponse, with the same shared counter, but with
    			// the no-communication dialog.
    			if(!server_address.equals("") && retry_counter == 0){
    				instance.set_setting("", "server_address");
    				retry_counter++;
    				Button forward_button = (Button) findViewById(R.id.button_forward);
    				forward_button.performClick();
    				return;
    			}
    			retry_counter = 0;
        		AlertDialog alert = DialogMessages.createTextDialog(Replace2Activity.this, getResources().getString(R.string.comm_nocomm_text), getResources().getString(R.string.comm_nocomm));
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
        		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
    			return;
    		}
    		// These two are matched by prefix, and no retry is made for them.
    		if(comm.return_message[0].startsWith("nonetwork")){
        		AlertDialog alert = DialogMessages.createTextDialog(Replace2Activity.this, getResources().getString(R.string.comm_no_network_text), getResources().getString(R.string.comm_no_network));
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
    			return;
    		}
    		if(comm.return_message[0].startsWith("wrongnetwork")){
        		AlertDialog alert = DialogMessages.createTextDialog(Replace2Activity.this, getResources().getString(R.string.comm_wrong_network_text), getResources().getString(R.string.comm_wrong_network));
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
    			return;
    		}
    		
    		int [] data;
    		
    		//if we got something other than a reply, handle that issue.
    		data = comm.getData(0);
    		// data[1] is the flag word. The checks run in this order: bit 1 clear means no game,
    		// bit 4 set means taken, bit 8 set means missing. Each shows its dialog and stops.
    		int flags = data[1];
    		if((flags & 1) == 0){
    			//no game running.
    			AlertDialog alert = DialogMessages.createNotStartedDialog(Replace2Activity.this);
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
        		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
    			return;
    		}
    		if((flags & 4) == 4){
    			//already taken.
    			AlertDialog alert = DialogMessages.createTakenDialog(Replace2Activity.this);
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
        		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
    			return;
    		}
    		if((flags & 8) == 8){
    			//doesn't exist.
    			AlertDialog alert = DialogMessages.createExistDialog(Replace2Activity.this);
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
        		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
    			return;
    		}
    		//if it was a reply, continue
			if((flags & 3) == 3){
				// The server's settings2 in data[3] replaces the local flag, so the request kind
				// matches the running game.
				int settings2 = data[3];
				individual = (settings2 & 16) == 16;
				comm2 = new CommunicationFunctions(Replace2Activity.this);
	    		comm2.setOnComFinishedListener(comm2listener);
	    		String message;
				if(!individual)
					message = comm2.createAskResultsMessage();
				else
					message = comm2.createAskIndResultsMessage();
	    		comm2.sendReceive(message);
			}
    	}
	};
	
	/**
	 * Handles the results reply in comm2 and rebuilds the local game. It erases the old settings,
	 * results and pins, then stores the table, section and game settings from comm's first reply.
	 * It rebuilds the movement rounds from comm's replies and the results from comm2's replies.
	 * Then it chooses the current round and starts the next step.
	 */
	CommunicationFunctions.OnComFinishedListener comm2listener = new CommunicationFunctions.OnComFinishedListener() {
    	public void onComFinished() {
    		//check for a no communications error
    		if(comm2.return_message[0].equals("noresponse") || comm2.return_message[0].equals("timeout")){
        		AlertDialog alert = DialogMessages.createNoCommDialog(Replace2Activity.this);
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
        		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
    			return;
    		}
    		if(comm2.return_message[0].startsWith("nonetwork")){
        		AlertDialog alert = DialogMessages.createTextDialog(Replace2Activity.this, getResources().getString(R.string.comm_no_network_text), getResources().getString(R.string.comm_no_network));
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
    			return;
    		}
    		if(comm2.return_message[0].startsWith("wrongnetwork")){
        		AlertDialog alert = DialogMessages.createTextDialog(Replace2Activity.this, getResources().getString(R.string.comm_wrong_network_text), getResources().getString(R.string.comm_wrong_network));
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
    			return;
    		}
    		
    		Sqlhelper instance = Sqlhelper.getInstance(getApplicationContext());
    		
    		//erase the old data
    		instance.erase_settings();
    		instance.drop_records("results");
    		instance.drop_records("pins");
    		
    		//set up our new data
    		instance.set_setting(Integer.parseInt(current_table), "tableno");
    		instance.set_setting(current_section, "section");
    		// comm's first reply is read again for the game settings. Two-part values combine as
    		// high times a base plus low: tdpin is 100*data[5] + data[6] (12 and 34 give 1234),
    		// and year is 256*data[8] + data[9] (1 and 2 give 258).
    		int [] data = comm.getData(0);
    		GameSettings newsettings = new GameSettings();
    		newsettings.settings1 = data[2];
			newsettings.settings2 = data[3];
			newsettings.settings3 = data[4];
			newsettings.tdpin = 100*data[5] + data[6];
			newsettings.year = 256*data[8] + data[9];
			newsettings.month = data[10];
			newsettings.day = data[11];
			newsettings.hour = data[12];
			newsettings.minute = data[13];
			newsettings.second = data[14];
			newsettings.board_per_round = data[15];
			newsettings.flag_to_record_deal = data[16];
			
			// gameid is read after erase_settings, so this relies on that setting still holding a
			// decimal number; otherwise parseInt throws.
			int gameid = Integer.parseInt(instance.get_setting("gameid"));
			
			// Recomputed from the stored settings so the movement and result layouts below use the
			// server's value.
			individual = (newsettings.settings2 & 16) == 16;
			
			//individual games: clear flag 4 of settings1
			if(individual)
				newsettings.settings1 = newsettings.settings1 & 251;
			// The settings are stored twice, once through the plain overload and once keyed by
			// gameid.
			instance.setGameSettings(newsettings);
			instance.setGameSettings(newsettings, gameid);
			
			///////Full Movement
			//the movement starts at index 15 of the first message; the later
			//messages are appended without their first element.
			data = comm.getData(0);
			
			//first handle message length
    		int message_length = data.length - 15;   	
			int [] new_movement = new int [message_length];
			System.arraycopy(data, 15, new_movement, 0, data.length - 15);
			int messages = comm.return_message.length;
			int [] old_movement;
			int increaselength = 0;
    		// Each further reply adds its values after the first, and the array grows by
    		// reallocating and copying. Example: replies of 40, 30 and 30 values give 25 + 29 + 29
    		// = 83 elements.
    		for(int k = 1; k< comm.return_message.length; k++){  
    			data = comm.getData(k);
    			
    			//increase length of the old array
    			increaselength = data.length - 1;

    			//copy the current array
    			old_movement = new int[new_movement.length];
    			System.arraycopy(new_movement, 0, old_movement, 0, new_movement.length);
    			
    			//allocate the new array of longer length
    			new_movement = new int[old_movement.length + increaselength];
    			//copy back the old data.
    			System.arraycopy(old_movement, 0, new_movement, 0, old_movement.length);
    			System.arraycopy(data, 1, new_movement, old_movement.length, data.length - 1);
    		}
    		
    		int [] all_movement = new_movement;
    		int num_rounds = 0;
    		// Old movement rows are dropped first so rounds from an earlier game do not remain
    		// beside the new ones.
    		instance.drop_records("movement");
    		if(!individual){
    			RoundMovement round_movement = new RoundMovement();
    			// Pair games use 6 values per round starting at element 2. The round number comes
    			// from the position: i = 2 is round 1 and i = 8 is round 2. A trailing incomplete
    			// record is skipped.
    			for (int i = 2; i + 5 < all_movement.length; i+=6){
    				round_movement.NS_pair = all_movement[i];
    				round_movement.EW_pair = all_movement[i+1];
    				round_movement.start_board = all_movement[i+2];
    				round_movement.seating = all_movement[i+3];
    				round_movement.NS_goto = all_movement[i+4];
    				round_movement.EW_goto = all_movement[i+5];
    				round_movement.round = (i - 2) / 6 + 1;
    				instance.addRoundMovement(round_movement, gameid);
    			}
    			// Example: 44 elements give (44 - 2) / 6 = 7 rounds, which matches the seven loop
    			// passes (i = 2 to 38).
    			num_rounds = (all_movement.length - 2) / 6;
    		}
    		else{
    			RoundMovement round_movement = new RoundMovement();
    			// Individual games use 10 values per round, adding the S and W seats and their
    			// goto values. Example: 42 elements give (42 - 2) / 10 = 4 rounds.
    			for (int i = 2; i + 9 < all_movement.length; i+=10){
    				round_movement.NS_pair = all_movement[i];
    				round_movement.EW_pair = all_movement[i+1];
    				round_movement.S_pair = all_movement[i+2];
    				round_movement.W_pair = all_movement[i+3];
    				round_movement.start_board = all_movement[i+4];
    				round_movement.seating = all_movement[i+5];
    				round_movement.NS_goto = all_movement[i+6];
    				round_movement.EW_goto = all_movement[i+7];
    				round_movement.S_goto = all_movement[i+8];
    				round_movement.W_goto = all_movement[i+9];
    				round_movement.round = (i - 2) / 10 + 1;
    				instance.addRoundMovement(round_movement, gameid);
    			}
    			num_rounds = (all_movement.length - 2) / 10;
    		}
    		instance.set_setting(num_rounds, "number_of_rounds");
			
    		/////////Full Results
			data = comm2.getData(0);
			int records = comm2.return_message.length;
			new_movement = new int [data.length - 1];
			System.arraycopy(data, 1, new_movement, 0, data.length - 1);
    		for(int k = 1; k< comm2.return_message.length; k++){  
    			data = comm2.getData(k);	
    			old_movement = new int[new_movement.length];
    			System.arraycopy(new_movement, 0, old_movement, 0, new_movement.length);
    			
    			//allocate the new array of longer length
    			new_movement = new int[old_movement.length + data.length - 1];
    			//copy back the old data.
    			System.arraycopy(old_movement, 0, new_movement, 0, old_movement.length);
    			System.arraycopy(data, 1, new_movement, old_movement.length, data.length - 1);
    		}
    		// Boards per round is read back from the settings store and must parse as an integer.
    		int num_boards = Integer.parseInt(instance.get_setting("boards_per_round"));
    		new ContractFunctions(Replace2Activity.this);
    		// round ends as the highest round found among the stored results, or 1 if there are
    		// none.
    		int round = 1;
    		if(!individual){
    			if(new_movement.length > 12){
    				// A pair result is 13 values: board, two contract values, lead, NS pair, EW
    				// pair, year high and low, month, day, hour, minute and second. A trailing
    				// incomplete record is skipped.
    				for(int c = 0; c + 12 < new_movement.length; c+=13){
    					SavedResult temp_res = new SavedResult();
    					ContractFunctions contract_helper = new ContractFunctions(Replace2Activity.this);
    					
                    	// ContractFunctions turns the two contract values and the lead value into
                    	// the declarer, double, level, suit, tricks, lead and ruling fields copied
                    	// below.
                    	contract_helper.setcontract(new_movement[c+1], new_movement[c+2]);
                    	contract_helper.setLead(new_movement[c+3]);
                    	
                    	temp_res.board = new_movement[c];
                    	temp_res.day = new_movement[c+9];
                    	temp_res.declarer = contract_helper.contract_declarer;
                    	temp_res.doubled = contract_helper.contract_double;
                    	temp_res.gameid = Integer.parseInt(instance.get_setting("gameid"));
                    	temp_res.hour = new_movement[c+10];
                    	temp_res.lead_suit = contract_helper.contract_lead_suit;
                    	temp_res.lead_value = contract_helper.contract_lead_value;
                    	temp_res.level = contract_helper.contract_level;
                    	temp_res.minute = new_movement[c+11];
                    	// The month is stored one lower than received, so 3 becomes 2.
                    	temp_res.month = new_movement[c+8] - 1;
                    	temp_res.pair_NS = new_movement[c+4];
                    	temp_res.pair_EW = new_movement[c+5];
                    	temp_res.reported = 1;
                    	temp_res.second = new_movement[c+12];
                    	temp_res.suit = contract_helper.contract_suit;
                    	temp_res.tricks = contract_helper.contract_tricks;
                    	// Same high-times-256 plus low rule as the game settings year.
                    	temp_res.year = 256*new_movement[c+6] + new_movement[c+7];
                    	temp_res.ruling = contract_helper.ruling;
                    	// The round is looked up from the stored movement by pairs and board,
                    	// which is why the movement had to be written first.
                    	temp_res.round = instance.getRound(gameid, temp_res.pair_NS, temp_res.pair_EW, temp_res.board, num_boards);
                    	if(temp_res.round > round)
                    		round = temp_res.round;
                    	instance.setResult(temp_res);
					}
    			}
    		}
    		else{
    			if(new_movement.length > 14){
    				// An individual result is 15 values: the S and W seats come after EW, so each
    				// date field sits two places later than in the pair layout.
    				for(int c = 0; c + 14 < new_movement.length; c+=15){
    					SavedResult temp_res = new SavedResult();
    					ContractFunctions contract_helper = new ContractFunctions(Replace2Activity.this);
    					
                    	contract_helper.setcontract(new_movement[c+1], new_movement[c+2]);
                    	contract_helper.setLead(new_movement[c+3]);
                    	
                    	temp_res.board = new_movement[c];
                    	temp_res.day = new_movement[c+11];
                    	temp_res.declarer = contract_helper.contract_declarer;
                    	temp_res.doubled = contract_helper.contract_double;
                    	temp_res.gameid = Integer.parseInt(instance.get_setting("gameid"));
                    	temp_res.hour = new_movement[c+12];
                    	temp_res.lead_suit = contract_helper.contract_lead_suit;
                    	temp_res.lead_value = contract_helper.contract_lead_value;
                    	temp_res.level = contract_helper.contract_level;
                    	temp_res.minute = new_movement[c+13];
                    	temp_res.month = new_movement[c+10] - 1;
                    	temp_res.pair_NS = new_movement[c+4];
                    	temp_res.pair_EW = new_movement[c+5];
                    	temp_res.pair_S = new_movement[c+6];
                    	temp_res.pair_W = new_movement[c+7];
                    	temp_res.reported = 1;
                    	temp_res.second = new_movement[c+14];
                    	temp_res.suit = contract_helper.contract_suit;
                    	temp_res.tricks = contract_helper.contract_tricks;
                    	temp_res.year = 256*new_movement[c+8] + new_movement[c+9];
                    	temp_res.ruling = contract_helper.ruling;
                    	temp_res.round = instance.getIndRound(gameid, temp_res.pair_NS, temp_res.pair_EW, temp_res.pair_S, temp_res.pair_W, temp_res.board, num_boards);
                    	if(temp_res.round > round)
                    		round = temp_res.round;
                    	instance.setResult(temp_res);
					}
    			}
    		}

    		// Checks whether the latest round with a result is complete. Boards start_board to
    		// start_board + num_boards - 1 are counted. Example: start_board 7 and 3 boards checks
    		// 7, 8 and 9, and if all three have results play moves to the next round.
    		RoundMovement temp_round = new RoundMovement();
    		temp_round = instance.getRoundMovement(round, gameid);
    		int bor_ctr = temp_round.start_board;
        	int boards_found = 0;
        	while(bor_ctr < temp_round.start_board + num_boards){
        		if(instance.ResultExists(bor_ctr, round, gameid))
        			boards_found++;
        		bor_ctr++;
        	}
        	if(boards_found == num_boards){
        		round++;
        	}
    		
    		// round_end is reset so the restored game starts inside the chosen round.
    		instance.set_setting(round, "round");
    		instance.set_setting(0, "round_end");
    		temp_round = new RoundMovement();
    		// The chosen round's movement supplies the seats this table holds now; the S and W
    		// seats are stored only for individual games.
    		temp_round = instance.getRoundMovement(round, gameid);
    		instance.set_setting(temp_round.NS_pair, "pair_NS");
    		instance.set_setting(temp_round.EW_pair, "pair_EW");
    		if(individual){
    			instance.set_setting(temp_round.S_pair, "pair_S");
    			instance.set_setting(temp_round.W_pair, "pair_W");
    		}
    		
    		// A loaded round number of 0 ends the replacement. game_in_progress is cleared and
    		// MainActivity starts in a fresh task, so the back stack is cleared and this screen is
    		// not returned to.
    		if(temp_round.round == 0){
    			Intent intent = new Intent(Replace2Activity.this, MainActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			instance.set_setting("", "game_in_progress");
                startActivity(intent);
    			return;
    		}
    		
    		//start the movement
    		instance.set_setting("Board", "game_in_progress");
    		// Kept in a field because movementlyssnare makes the same choice later from this
    		// value.
    		results_length = new_movement.length;
    		if(!disablearrow){
    			movementcomm = new CommunicationFunctions(Replace2Activity.this);
        		String message = movementcomm.createMovementMessage();
        		movementcomm.sendReceive(message);
        		movementcomm.setOnComFinishedListener(movementlyssnare);
    		}
    		else{
    			//read settings 1 and 2
    			int settings2 = Integer.parseInt(instance.get_setting("settings2"));
    			int settings1 = Integer.parseInt(instance.get_setting("settings1"));
    			//define flags for set names and set board
    			settings2 = settings2 & 4;
    			settings1 = settings1 & 8;
    			boolean set_board = settings1 != 0;
    			boolean set_names = settings2 != 0;
    			int num_recs = results_length;
				// Names are requested when set names applies and more than 12 result values came
				// back. They are also requested when set board applies with 12 or fewer, and then
				// gotopid is set. Otherwise ConfirmPairsActivity opens. Example: no flags and 0
				// values goes straight to ConfirmPairsActivity.
				if(set_names && num_recs > 12){
					comm3 = new CommunicationFunctions(Replace2Activity.this);
					comm3.setOnComFinishedListener(comm3listener);
		    		String message = comm3.createNamesMessage();
					comm3.sendReceive(message);
				}
				else if(set_board && num_recs <= 12){
					comm3 = new CommunicationFunctions(Replace2Activity.this);
					comm3.setOnComFinishedListener(comm3listener);
		    		String message = comm3.createNamesMessage();
					comm3.sendReceive(message);
					gotopid = true;
				}
				else{
					Intent myIntent = new Intent(Replace2Activity.this, ConfirmPairsActivity.class);
					myIntent.putExtra("next", "ChooseBoard");
					myIntent.putExtra("type", "seating");
	    			Replace2Activity.this.startActivity(myIntent);
				}
    		}
    	}
	};
	
	/**
	 * Handles the complete movement reply. On an error it shows a dialog and stops. On message
	 * number 0x0f it stores the movement records and then makes the same names-or-confirm choice
	 * as comm2listener. Any other message number ends with no navigation.
	 */
	CommunicationFunctions.OnComFinishedListener movementlyssnare = new CommunicationFunctions.OnComFinishedListener() {
    	public void onComFinished() {
    		//check for a no communications error; the dialog reports the state of the movement request
    		if(movementcomm.return_message[0].equals("noresponse") || movementcomm.return_message[0].startsWith("nonetwork") || movementcomm.return_message[0].startsWith("wrongnetwork") || movementcomm.return_message[0].equals("timeout")){
    			// This block is reached only when the movement request failed. It reports what
    			// movementcomm's first reply holds.
    			if(movementcomm.return_message[0].equals("noresponse")){
            		AlertDialog alert = DialogMessages.createTextDialog(Replace2Activity.this, getResources().getString(R.string.comm_no_response_text), getResources().getString(R.string.comm_no_response));
            		alert.show();
            		// Must call show() prior to fetching text view
            		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
            		messageText.setGravity(Gravity.CENTER);
            		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            		if(button != null)
            			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
        			return;
        		}
        		if(movementcomm.return_message[0].equals("timeout")){
            		AlertDialog alert = DialogMessages.createTextDialog(Replace2Activity.this, getResources().getString(R.string.comm_nocomm_text), getResources().getString(R.string.comm_nocomm));
            		alert.show();
            		// Must call show() prior to fetching text view
            		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
            		messageText.setGravity(Gravity.CENTER);
            		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            		if(button != null)
            			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
        			return;
        		}
    			if(movementcomm.return_message[0].startsWith("nonetwork")){
            		AlertDialog alert = DialogMessages.createTextDialog(Replace2Activity.this, getResources().getString(R.string.comm_no_network_text), getResources().getString(R.string.comm_no_network));
            		// This dialog and the next one are shown without centring their message text.
            		alert.show();
            		return;
        		}
        		if(movementcomm.return_message[0].startsWith("wrongnetwork")){
            		AlertDialog alert = DialogMessages.createTextDialog(Replace2Activity.this, getResources().getString(R.string.comm_wrong_network_text), getResources().getString(R.string.comm_wrong_network));
            		alert.show();
            		return;
        		}
        		return;
    		}
    		

			int [] data;
			if(movementcomm.getMessageNo(0) == 0x0f){
				Sqlhelper instance = Sqlhelper.getInstance(getApplicationContext());
				//drop the complete movement data.
				instance.drop_records("complete_movement");
				// gameid must parse as an integer before any record is stored.
				data = movementcomm.getData(0);
				int game = Integer.parseInt(instance.get_setting("gameid"));
				// length starts as the first record's length, or 0 when the reply is empty; the
				// loop then ends at once for an empty reply.
				int i = 0, length = data.length > 0 ? data[0] : 0, dir, pair_NS, pair_EW, seat, board, start_board;
				//each record starts with its length; the loop test uses the previous record's length
				while(length + i <= data.length){
					//stop at a record that does not fit in the received data
					if(i + 6 >= data.length || data[i] < 0 || i + data[i] >= data.length)
						break;
					// Record layout: data[i] is L, the count of values after it. Then come dir,
					// NS, EW, board, seat and start_board, followed by the deal at data[i+7] to
					// data[i+L]. Example: L = 9 at i = 0 gives a three-value deal "a,b,c," with a
					// trailing comma, and the next record starts at i = 10.
					length = data[i];
					dir = data[i+1];
					pair_NS = data[i+2];
					pair_EW = data[i+3];
					board = data[i+4];
					seat = data[i+5];
					start_board = data[i+6];
					String deal = "";
					for(int j = i + 7; j <= i + length; j++){
						deal = deal + Integer.toString(data[j]) + ",";           			
					}
					// Only records with dir 1 are stored; the others are skipped.
					if(dir == 1){
						instance.addCompleteMovement(game, dir, pair_NS, pair_EW, board, seat, start_board, deal);
					}
					i = i + length + 1;
				}
				//read settings 1 and 2
    			int settings2 = Integer.parseInt(instance.get_setting("settings2"));
    			int settings1 = Integer.parseInt(instance.get_setting("settings1"));
    			//define flags for set names and set board
    			settings2 = settings2 & 4;
    			settings1 = settings1 & 8;
    			boolean set_board = settings1 != 0;
    			boolean set_names = settings2 != 0;
    			int num_recs = results_length;
				if(set_names && num_recs > 12){
					comm3 = new CommunicationFunctions(Replace2Activity.this);
					comm3.setOnComFinishedListener(comm3listener);
		    		String message = comm3.createNamesMessage();
					comm3.sendReceive(message);
					return;
				}
				if(set_board && num_recs <= 12){
					comm3 = new CommunicationFunctions(Replace2Activity.this);
					comm3.setOnComFinishedListener(comm3listener);
		    		String message = comm3.createNamesMessage();
					comm3.sendReceive(message);
					gotopid = true;
					return;
				}
				Intent myIntent = new Intent(Replace2Activity.this, ConfirmPairsActivity.class);
				myIntent.putExtra("next", "ChooseBoard");
				myIntent.putExtra("type", "seating");
    			Replace2Activity.this.startActivity(myIntent);
			}			
    	}
	};
	
	/**
	 * Handles the names reply in comm3. On any transport error it still moves on. Without gotopid
	 * it goes to ConfirmPairsActivity, and with gotopid it shows a two-choice dialog: the first
	 * command opens PlayerID1Activity and the second opens ConfirmPairsActivity with next set to
	 * ChooseBoard.
	 */
	CommunicationFunctions.OnComFinishedListener comm3listener = new CommunicationFunctions.OnComFinishedListener() {
    	public void onComFinished() {
    		Sqlhelper instance = Sqlhelper.getInstance(getApplicationContext());
    		
    		//check for a no communications error
    		if(comm3.return_message[0].equals("noresponse")){
    			if(!gotopid){
    				// This path passes only the "next" extra and leaves out the "type" extra used
    				// elsewhere.
    				Intent myIntent = new Intent(Replace2Activity.this, ConfirmPairsActivity.class);
    				myIntent.putExtra("next", "ChooseBoard");
        			Replace2Activity.this.startActivity(myIntent);
    				return;
    			}
        		//offer to go somewhere else.
            	DialogMessages.Command setscores = new DialogMessages.Command() {
            		public void execute() {
            			Intent myIntent = new Intent(Replace2Activity.this, PlayerID1Activity.class);
            			Replace2Activity.this.startActivity(myIntent);   			
            		}
            	};
            	DialogMessages.Command newhand = new DialogMessages.Command() {
            		public void execute() {
            			Intent myIntent = new Intent(Replace2Activity.this, ConfirmPairsActivity.class);
            			myIntent.putExtra("next", "ChooseBoard");
                		Replace2Activity.this.startActivity(myIntent);     			
            		}
            	};
            	AlertDialog alert = DialogMessages.createYesNoDialog(Replace2Activity.this, setscores, newhand, Replace2Activity.this.getResources().getString(R.string.replace_pid), Replace2Activity.this.getResources().getString(R.string.replace_pid_title));
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
        		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
        		// The negative button gets a different background from the positive one, so the
        		// two choices look different.
        		button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
        		return;
    		}
    		if(comm3.return_message[0].equals("timeout")){
    			if(!gotopid){
    				Intent myIntent = new Intent(Replace2Activity.this, ConfirmPairsActivity.class);
    				myIntent.putExtra("next", "ChooseBoard");
        			Replace2Activity.this.startActivity(myIntent);
    				return;
    			}
        		//offer to go somewhere else.
            	DialogMessages.Command setscores = new DialogMessages.Command() {
            		public void execute() {
            			Intent myIntent = new Intent(Replace2Activity.this, PlayerID1Activity.class);
            			Replace2Activity.this.startActivity(myIntent);   			
            		}
            	};
            	DialogMessages.Command newhand = new DialogMessages.Command() {
            		public void execute() {
            			Intent myIntent = new Intent(Replace2Activity.this, ConfirmPairsActivity.class);
            			myIntent.putExtra("next", "ChooseBoard");
                		Replace2Activity.this.startActivity(myIntent);     			
            		}
            	};
            	AlertDialog alert = DialogMessages.createYesNoDialog(Replace2Activity.this, setscores, newhand, Replace2Activity.this.getResources().getString(R.string.replace_pid), Replace2Activity.this.getResources().getString(R.string.replace_pid_title));
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
        		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
        		button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
    			return;
    		}
    		if(comm3.return_message[0].startsWith("nonetwork")){
    			if(!gotopid){
    				Intent myIntent = new Intent(Replace2Activity.this, ConfirmPairsActivity.class);
    				myIntent.putExtra("next", "ChooseBoard");
        			Replace2Activity.this.startActivity(myIntent);
    				return;
    			}
        		//offer to go somewhere else.
            	DialogMessages.Command setscores = new DialogMessages.Command() {
            		public void execute() {
            			Intent myIntent = new Intent(Replace2Activity.this, PlayerID1Activity.class);
            			Replace2Activity.this.startActivity(myIntent);   			
            		}
            	};
            	DialogMessages.Command newhand = new DialogMessages.Command() {
            		public void execute() {
            			Intent myIntent = new Intent(Replace2Activity.this, ConfirmPairsActivity.class);
            			myIntent.putExtra("next", "ChooseBoard");
                		Replace2Activity.this.startActivity(myIntent);     			
            		}
            	};
            	AlertDialog alert = DialogMessages.createYesNoDialog(Replace2Activity.this, setscores, newhand, Replace2Activity.this.getResources().getString(R.string.replace_pid), Replace2Activity.this.getResources().getString(R.string.replace_pid_title));
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
        		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
        		button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
    			return;
    		}
    		if(comm3.return_message[0].startsWith("wrongnetwork")){
    			if(!gotopid){
    				Intent myIntent = new Intent(Replace2Activity.this, ConfirmPairsActivity.class);
    				myIntent.putExtra("next", "ChooseBoard");
        			Replace2Activity.this.startActivity(myIntent);
    				return;
    			}
        		//offer to go somewhere else.
            	DialogMessages.Command setscores = new DialogMessages.Command() {
            		public void execute() {
            			Intent myIntent = new Intent(Replace2Activity.this, PlayerID1Activity.class);
            			Replace2Activity.this.startActivity(myIntent);   			
            		}
            	};
            	DialogMessages.Command newhand = new DialogMessages.Command() {
            		public void execute() {
            			Intent myIntent = new Intent(Replace2Activity.this, ConfirmPairsActivity.class);
            			myIntent.putExtra("next", "ChooseBoard");
                		Replace2Activity.this.startActivity(myIntent);     			
            		}
            	};
            	AlertDialog alert = DialogMessages.createYesNoDialog(Replace2Activity.this, setscores, newhand, Replace2Activity.this.getResources().getString(R.string.replace_pid), Replace2Activity.this.getResources().getString(R.string.replace_pid_title));
        		alert.show();
        		// Must call show() prior to fetching text view
        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        		messageText.setGravity(Gravity.CENTER);
        		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
        		button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        		if(button != null)
        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
    			return;
    		}
    		
			int [] data;
			// Only message number 61 is handled; any other reply ends here without navigation.
			if(comm3.getMessageNo(0) == 61){
				// Four names of 20 values each sit at data[1..20], [21..40], [41..60] and
				// [61..80]. intToStr turns each block into a string, so the reply must hold at
				// least 81 values.
				data = comm3.getData(0);
				// Set Names
				int [] name_data = new int[20];
				for(int k = 0; k < 20; k++){
					name_data[k] = data[k+1];
				}
				String nameN = comm3.intToStr(name_data);
				for(int k = 0; k < 20; k++){
					name_data[k] = data[k+21];
				}
				String nameE = comm3.intToStr(name_data);
				for(int k = 0; k < 20; k++){
					name_data[k] = data[k+41];
				}
				String nameS = comm3.intToStr(name_data);
				for(int k = 0; k < 20; k++){
					name_data[k] = data[k+61];
				}
				String nameW = comm3.intToStr(name_data);
				// All four names are stored before the next screen is chosen.
				instance.set_setting(nameN, "player_N_name");
				instance.set_setting(nameE, "player_E_name");
				instance.set_setting(nameS, "player_S_name");
				instance.set_setting(nameW, "player_W_name");
				//go to the next hand.
				Intent myIntent;
				// && binds tighter than ||, so this reads: gotopid is false, or at least one name
				// is neither empty nor "n/a". Example: gotopid true with N "n/a" and the rest
				// empty fails the test and opens PlayerID1Activity. Gotopid true with N "Ann"
				// shows the choice dialog.
				if(!gotopid || !nameN.equals("") && !nameN.equals("n/a") || !nameE.equals("") && !nameE.equals("n/a") || !nameS.equals("") && !nameS.equals("n/a") || !nameW.equals("") && !nameW.equals("n/a")){
					if(gotopid){
		        		//offer to go somewhere else.
		            	DialogMessages.Command setscores = new DialogMessages.Command() {
		            		public void execute() {
		            			Intent myIntent = new Intent(Replace2Activity.this, PlayerID1Activity.class);
		            			Replace2Activity.this.startActivity(myIntent);   			
		            		}
		            	};
		            	DialogMessages.Command newhand = new DialogMessages.Command() {
		            		public void execute() {
		            			Intent myIntent = new Intent(Replace2Activity.this, ConfirmPairsActivity.class);
		            			myIntent.putExtra("next", "ChooseBoard");
		                		Replace2Activity.this.startActivity(myIntent);     			
		            		}
		            	};
		            	AlertDialog alert = DialogMessages.createYesNoDialog(Replace2Activity.this, setscores, newhand, Replace2Activity.this.getResources().getString(R.string.replace_pid), Replace2Activity.this.getResources().getString(R.string.replace_pid_title));
		        		alert.show();
		        		// Must call show() prior to fetching text view
		        		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		        		messageText.setGravity(Gravity.CENTER);
		        		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		        		if(button != null)
		        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
		        		button = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		        		if(button != null)
		        			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
		        		return;
	    			}
	    			else{
	        			myIntent = new Intent(Replace2Activity.this, ConfirmPairsActivity.class);
	        			myIntent.putExtra("next", "ChooseBoard");
	    			}
		    		// Reached only when gotopid is false, which opens ConfirmPairsActivity.
		    		Replace2Activity.this.startActivity(myIntent);
				}
				else{
					//go to setting names.
	    			myIntent = new Intent(Replace2Activity.this, PlayerID1Activity.class);
	    			Replace2Activity.this.startActivity(myIntent); 
				}
			}
    	}
	};
	
	/**
	 * Shows the bundled replace-problems help page in a dialog that fills the screen, unless the
	 * suppresshelp setting is "1".
	 */
	OnClickListener helplistener = new OnClickListener() {
    	@Override
        public void onClick(View v) {
    		AlertDialog.Builder alert = new AlertDialog.Builder(Replace2Activity.this);

    		alert.setTitle(getResources().getString(R.string.help_text));

    		// Create a WebView to show the help page
    		WebView content = new WebView(Replace2Activity.this){
    			// Reports the WebView to the input method system as a text editor; onPageFinished
    			// below hides the soft keyboard for its window.
    			@Override
    		    public boolean onCheckIsTextEditor() {
    		        return true;
    		    }
    		};
    		
    		//If the suppress help is set, we don't move to help.
			Sqlhelper instance = Sqlhelper.getInstance(getApplicationContext());
			String suppress = instance.get_setting("suppresshelp");
    		
    		// The WebView is already built, but the dialog is never shown when help is suppressed.
    		if(suppress.equals("1"))
    			return;

    		// Loaded from the app's assets folder through the android_asset file path.
    		content.loadUrl("file:///android_asset/Help/html/replace_problems.html");

    		content.getSettings().setBuiltInZoomControls(true);
    		content.getSettings().setUseWideViewPort(true);
    		content.setWebViewClient(new WebViewClient(){
    			// Links are loaded in the same WebView instead of being handed to another app.
    			public boolean shouldOverrideUrlLoading(WebView view, String url)
    		    {
    		            view.loadUrl(url);

    		            return true;
    		    }

    		    public void onPageFinished(WebView view, String url) {
    		    	super.onPageFinished(view, url);
    		    	
    		    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    		    }

    		});
    		// Set up the close button
    		alert.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
    			// An AlertDialog button dismisses its dialog after the handler runs, so an empty
    			// handler is enough to close it.
    			public void onClick(DialogInterface dialog, int whichButton) {
    				// Just closes the dialog
    			}
    		});

    		Dialog dialog = alert.setView(content).create();
    		dialog.show();
    		// The window size is changed after show(), copying the current attributes first so
    		// only the width and height change, to fill the screen.
    		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    		lp.copyFrom(dialog.getWindow().getAttributes()); 
    		lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
    		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    		dialog.getWindow().setAttributes(lp); 
    	} 
    };
}
