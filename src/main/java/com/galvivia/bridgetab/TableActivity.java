/*
 * Lets the user key a table number of up to three digits on an on-screen keypad, then logs the
 * device in to that table and loads the game's setup. The OK listener saves the number and sends a
 * login message; commlistener decodes the reply's status byte, stores the game settings and the
 * per-round movement, and sends a confirm message. Then, depending on the demo setting,
 * disablearrow and settings2 bit value 4, it opens DummySettingsActivity, asks for the movement,
 * or asks for player names, and each path ends on ConfirmPairsActivity. The typed digits live in
 * current_table, and each exchange's CommunicationFunctions is held in a field so its finish
 * listener can read the reply.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.text.SpannableString;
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

/**
 * Screen for entering and submitting the table number; digit listeners only change current_table
 * and redraw, while all network work starts from oklyssnare.
 */
public class TableActivity extends Activity {

	/**
	 * Replaced on every OK press; commlistener reads return_message and getData from whichever
	 * instance was created last.
	 */
	CommunicationFunctions comm;
	/**
	 * Holds the confirm exchange so conflistener can read its return_message.
	 */
	CommunicationFunctions confcomm;
	/**
	 * Holds the movement request so movementlyssnare can read its reply.
	 */
	CommunicationFunctions movementcomm;
	/**
	 * Set from two places, after the login reply and after the movement reply, and read by
	 * names_commlistener.
	 */
	CommunicationFunctions names_comm;
	
	/**
	 * Timer behind the help button's long press; set to null once it fires or once the finger
	 * moves away, which tells a later ACTION_UP to do nothing.
	 */
	Timer tid;
	/**
	 * Task scheduled on ACTION_DOWN; a new one is built on every touch event, but only the one
	 * scheduled on ACTION_DOWN ever runs.
	 */
	TimerTask tt;
	
	/**
	 * Value of the preset_table setting; when it is not empty the login is sent straight from
	 * onCreate.
	 */
	String preferred_table;
	/**
	 * Multiplier for every RelativeSizeSpan on this screen: 2.0 below 400 dp of width, 2.5
	 * otherwise.
	 */
	float scalefactor=1;
	
	/**
	 * Digits typed so far, as text; empty means nothing entered, and OK does nothing then.
	 */
	String current_table = "";

	/**
	 * Taken from bit value 0x10 of settings2 in the login reply; it selects the 10-value movement
	 * record over the 6-value one.
	 */
	boolean individual=false;
	/**
	 * Read from the default shared preferences; when true, the movement request is skipped after
	 * login.
	 */
	boolean disablearrow=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        overridePendingTransition(0, 0);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_table);
		
		// Check the screen size
		Display dp = getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		dp.getMetrics(metrics);

		float density  = getResources().getDisplayMetrics().density;
		
		int dpHeight = metrics.heightPixels;
		// Pixels divided by density give the width in dp, for example 720 px at density 2.0 gives
		// 360 dp and so scalefactor 2.0.
		int dpWidth = (int) (metrics.widthPixels / density);
		
		if (dpWidth<400) scalefactor=2.0f;
		else scalefactor=2.5f;

		//Hide the status bar
		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Dim the system bars
		findViewById(R.id.tablelayout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		//Set the button behaviour for the back button
		Button backbutton = (Button)findViewById(R.id.button_back);
        backbutton.setOnClickListener(backlyssnare);
        // The back label is resized by scalefactor so the text grows with wider screens.
        Spannable span2 = new SpannableString((String) getResources().getText(R.string.back));
        span2.setSpan(new RelativeSizeSpan(scalefactor), 0, span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        backbutton.setText(span2);

		//Set the button behaviour for the ok/forward button
		Button okbutton = (Button)findViewById(R.id.button_okforward);
        okbutton.setOnClickListener(oklyssnare);
        Spannable span = new SpannableString((String) getResources().getText(R.string.okforward));
        span.setSpan(new RelativeSizeSpan(scalefactor), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        okbutton.setText(span);
		
		//Set the label for the table no
        TextView player_id_table_no = (TextView)findViewById(R.id.idtext);
        Spannable span3 = new SpannableString((String) getResources().getText(R.string.table_no));
        span3.setSpan(new RelativeSizeSpan(scalefactor), 0, span3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span3.setSpan(new StyleSpan(Typeface.BOLD),0, span3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span3.setSpan(new ForegroundColorSpan(0xFF9D3E93),0, span3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        player_id_table_no.setText(span3);
        
      //Set the button behaviour for the back button
        ImageButton idbackxbutton = (ImageButton)findViewById(R.id.backxbutton);
        idbackxbutton.setOnClickListener(backxlyssnare);

		//Set the button behaviour for the one button
        TrickButton onebutton = (TrickButton)findViewById(R.id.one_button);
        onebutton.setOnClickListener(one_listener);
        onebutton.settrick("1");

		//Set the button behaviour for the two button
        TrickButton twobutton = (TrickButton)findViewById(R.id.two_button);
        twobutton.setOnClickListener(two_listener);
        twobutton.settrick("2");

		//Set the button behaviour for the three button
        TrickButton threebutton = (TrickButton)findViewById(R.id.three_button);
        threebutton.setOnClickListener(three_listener);
        threebutton.settrick("3");

		//Set the button behaviour for the four button
        TrickButton fourbutton = (TrickButton)findViewById(R.id.four_button);
        fourbutton.setOnClickListener(four_listener);
        fourbutton.settrick("4");

		//Set the button behaviour for the five button
        TrickButton fivebutton = (TrickButton)findViewById(R.id.five_button);
        fivebutton.setOnClickListener(five_listener);
        fivebutton.settrick("5");

		//Set the button behaviour for the six button
        TrickButton sixbutton = (TrickButton)findViewById(R.id.six_button);
        sixbutton.setOnClickListener(six_listener);
        sixbutton.settrick("6");

		//Set the button behaviour for the seven button
        TrickButton sevenbutton = (TrickButton)findViewById(R.id.seven_button);
        sevenbutton.setOnClickListener(seven_listener);
        sevenbutton.settrick("7");

		//Set the button behaviour for the eight button
        TrickButton eightbutton = (TrickButton)findViewById(R.id.eight_button);
        eightbutton.setOnClickListener(eight_listener);
        eightbutton.settrick("8");

		//Set the button behaviour for the nine button
        TrickButton ninebutton = (TrickButton)findViewById(R.id.nine_button);
        ninebutton.setOnClickListener(nine_listener);
        ninebutton.settrick("9");

		//Set the button behaviour for the zero button
        TrickButton zerobutton = (TrickButton)findViewById(R.id.zero_button);
        zerobutton.setOnClickListener(zero_listener);
        zerobutton.settrick("0");
        
        // Get and set orientation
        Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
        // Only a value other than "normal" or empty turns the screen upside down; both of those
        // give plain portrait.
        String orientation=db.get_setting("orientation");
        if (!(orientation.equals("normal"))) {
        	if (!(orientation.equals(""))){
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        	} else {
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	}
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // Check if a particular table is set
        preferred_table=db.get_setting("preset_table");
        
        // With a preset table the OK click is simulated here and the login goes out at once;
        // onResume later blanks current_table on screen, so the number is kept only through the
        // tableno setting saved in oklyssnare.
        if (!(preferred_table.equals(""))){

        	current_table=preferred_table;
        	okbutton.performClick();
        	
        }
        
        // Set the text for the section word
        TextView section_tv = (TextView)findViewById(R.id.section);
        Spannable section_span = new SpannableString((String) getResources().getText(R.string.section));
        // The word itself is drawn at 0.7 times scalefactor, while the section value below uses 2
        // times, so the value stands out.
        section_span.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, section_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        section_tv.setText(section_span);

        // Then get and set the section
       
        String section=new String();
        section=db.get_setting("section");
                
        TextView section2_tv = (TextView)findViewById(R.id.section2);
        Spannable section2_span = new SpannableString(section);
        section2_span.setSpan(new RelativeSizeSpan(2f*scalefactor), 0, section2_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        section2_span.setSpan(new ForegroundColorSpan(0xFF008800), 0, section2_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        section2_tv.setText(section2_span);

        // Set the text and properties for the help button
        VerticalTextButton2 helpbutton=(VerticalTextButton2)findViewById(R.id.help_button);
        Spannable helpspan=new SpannableString((String) getResources().getText(R.string.help));
    	helpspan.setSpan(new ForegroundColorSpan(0xFF008800), 0, helpspan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
        helpbutton.set_label(getResources().getString(R.string.help));
        helpbutton.setTextColor(getResources().getColor(R.color.green3));
        helpbutton.setYLimit(0.8f);
        helpbutton.setSquareY();
        // All press handling runs through helplistener, which tells a short press (help page) from
        // a one-second hold (TD PIN screen).
        helpbutton.setOnTouchListener(helplistener);
        
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The contains check keeps the default false when the preference was never stored.
		if (sharedPref.contains("disablearrow")) disablearrow=sharedPref.getBoolean("disablearrow", false);
		
        // Draws the initial empty entry, which also hides the backspace button.
        updateActivity();
    	
	}

	/* Set up the action bar. */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Fills the options menu from R.menu.table; returning true makes it shown.
		getMenuInflater().inflate(R.menu.table, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow goes to the parent activity declared for this screen.
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	//Functions triggered by on screen buttons

	View.OnClickListener backlyssnare = new View.OnClickListener() {
		public void onClick(View view) {
			// Closes this screen and returns to the one below it.
			finish();
		}
	};

	View.OnClickListener oklyssnare = new View.OnClickListener() {
		public void onClick(View view) {
			
			// Guards the parseInt below, which would throw NumberFormatException on an empty
			// string.
			if (current_table.equals(""))
				return;
			
			Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
			// Stored as a number, so leading zeros drop: "07" is saved as 7.
			db.set_setting(Integer.parseInt(current_table),"tableno"); // Save table no to database
			
			// A new instance per press; the field is overwritten so the listener reads this
			// exchange's reply.
			comm = new CommunicationFunctions(TableActivity.this);
			// The listener is attached before sendReceive so the finished exchange has somewhere
			// to report.
			comm.setOnComFinishedListener(TableActivity.this.commlistener);
			String message = comm.createLoginMessage();
			
			comm.sendReceive(message);
		
		}
	};

	View.OnClickListener backxlyssnare = new View.OnClickListener() {
		public void onClick(View view) {
			// Backspace drops the last digit; on an empty entry it changes nothing but still
			// redraws.
			if (current_table.length()>0)
				current_table=current_table.substring(0,current_table.length()-1);
			updateActivity();
		}
	};
	
	/**
	 * Digits 0 to 5 follow one rule: the first two are always accepted, and a third only when the
	 * current two-digit value is below 26. So "25" plus "1" gives 251, while after three digits
	 * nothing more is accepted.
	 */
	View.OnClickListener one_listener = new View.OnClickListener() {
		
		public void onClick(View view) {
			
			// A leading zero counts as a digit: "0", then "1", then "2" gives "012", which is
			// saved as 12.
			if (current_table.length()<2)
				current_table=current_table+"1";
			else if ((current_table.length()==2)&&(Integer.parseInt(current_table)<26))
				current_table=current_table+"1";
			updateActivity();
		}
	};
	
	View.OnClickListener two_listener = new View.OnClickListener() {
		
		public void onClick(View view) {
			
			if (current_table.length()<2)
				current_table=current_table+"2";
			else if ((current_table.length()==2)&&(Integer.parseInt(current_table)<26))
				current_table=current_table+"2";
			
			updateActivity();
		}
	};
	
	View.OnClickListener three_listener = new View.OnClickListener() {
		public void onClick(View view) {
			
			if (current_table.length()<2)
				current_table=current_table+"3";
			else if ((current_table.length()==2)&&(Integer.parseInt(current_table)<26))
				current_table=current_table+"3";
			
			updateActivity();
		}
	};

	View.OnClickListener four_listener = new View.OnClickListener() {
		public void onClick(View view) {
			
			if (current_table.length()<2)
				current_table=current_table+"4";
			else if ((current_table.length()==2)&&(Integer.parseInt(current_table)<26))
				current_table=current_table+"4";
			
			updateActivity();
		}
	};

	View.OnClickListener five_listener = new View.OnClickListener() {
		public void onClick(View view) {

			
			if (current_table.length()<2)
				current_table=current_table+"5";
			else if ((current_table.length()==2)&&(Integer.parseInt(current_table)<26))
				current_table=current_table+"5";
			
			updateActivity();
		}
	};

	/**
	 * Digits 6 to 9 allow a third digit only below 25, which caps the entry at 255: "25" plus "6"
	 * is refused, but "24" plus "9" gives 249.
	 */
	View.OnClickListener six_listener = new View.OnClickListener() {
		public void onClick(View view) {
			
			if (current_table.length()<2)
				current_table=current_table+"6";
			else if ((current_table.length()==2)&&(Integer.parseInt(current_table)<25))
				current_table=current_table+"6";
			
			updateActivity();

		}
	};

	View.OnClickListener seven_listener = new View.OnClickListener() {
		public void onClick(View view) {
			if (current_table.length()<2)
				current_table=current_table+"7";
			else if ((current_table.length()==2)&&(Integer.parseInt(current_table)<25))
				current_table=current_table+"7";
			
			updateActivity();
		}
	};

	View.OnClickListener eight_listener = new View.OnClickListener() {
		public void onClick(View view) {
			
			if (current_table.length()<2)
				current_table=current_table+"8";
			else if ((current_table.length()==2)&&(Integer.parseInt(current_table)<25))
				current_table=current_table+"8";
			
			updateActivity();
		}
	};

	View.OnClickListener nine_listener = new View.OnClickListener() {
		public void onClick(View view) {
			if (current_table.length()<2)
				current_table=current_table+"9";
			else if ((current_table.length()==2)&&(Integer.parseInt(current_table)<25))
				current_table=current_table+"9";
			
			updateActivity();
		}
	};

	/**
	 * Zero uses the below-26 rule, so "25" plus "0" gives 250.
	 */
	View.OnClickListener zero_listener = new View.OnClickListener() {
		public void onClick(View view) {
			if (current_table.length()<2)
				current_table=current_table+"0";
			else if ((current_table.length()==2)&&(Integer.parseInt(current_table)<26))
				current_table=current_table+"0";
			
			updateActivity();
		}
	};
	
	//Various updates
	
	public void updateActivity(){
		// Both branches write the same text; the only difference is that the backspace button is
		// hidden while the entry is empty.
		TextView player_tv=(TextView)findViewById(R.id.playerid_tv);
 		ImageButton backbutton= (ImageButton)findViewById(R.id.backxbutton);
        
		if (current_table.equals("")) {
			backbutton.setVisibility(View.INVISIBLE);
    		Spannable player_sp = new SpannableString(current_table);
    		player_sp.setSpan(new RelativeSizeSpan(2.5f*scalefactor), 0,  player_sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		player_tv.setText(player_sp);
    	} else {
    		backbutton.setVisibility(View.VISIBLE);
    		Spannable player_sp = new SpannableString(current_table);
    		player_sp.setSpan(new RelativeSizeSpan(2.5f*scalefactor), 0,  player_sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		player_tv.setText(player_sp);
    	}
	}

	@Override
	public void onResume(){

		// Every return to this screen starts with an empty entry, for example after coming back
		// from ConfirmPairsActivity or after a table was refused.
		current_table="";
        overridePendingTransition(0, 0);
    	updateActivity();

		super.onResume();
	}
	
	// Help button: a short press shows help, a long press opens the TD PIN screen
	View.OnTouchListener helplistener = new View.OnTouchListener(){
		
		// On ACTION_DOWN a one-second timer is started. If it fires, TDPINActivity opens and tid
		// is cleared, so the later ACTION_UP finds no timer and shows nothing. An ACTION_UP before
		// the timer fires, inside the widened rectangle, cancels it and shows help instead.
		public boolean onTouch(final View view, MotionEvent event) {
			Rect keyRect;
			tt=new TimerTask() {
                public void run() {
                	// Runs on the Timer's thread, not the UI thread, and clears tid itself so the
                	// release after a long press is ignored.
                	Intent intent = new Intent(TableActivity.this, TDPINActivity.class);
             		startActivity(intent);
             		if (tid != null) tid.cancel();
             		tid = null;
                }
 			 };
			 
			 keyRect=new Rect();
			 Button button=(Button)findViewById(R.id.help_button);
             button.getHitRect(keyRect);
             // Negative insets grow the rectangle by its own size on each side: a 100 by 50 hit
             // area becomes 300 by 150, so a finger can drift without cancelling.
             keyRect.inset(-keyRect.width(), -keyRect.height()); 
			
			 // Local copy, because the timer task may null tid while this event is handled.
			 Timer timer = tid;
			 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A second ACTION_DOWN cancels any timer still pending before starting a new
					// one, so only one long press can be counted.
					if (timer != null) timer.cancel();
					tid = new Timer();
                    tid.schedule(tt, 1000);
                    view.setPressed(true);
                    return true;
			 } else if (event.getAction() == MotionEvent.ACTION_UP && timer!=null ) {
				 // The event's coordinates are relative to the view, so the view's left and top
				 // are added to compare them with the parent-relative hit rectangle.
				 if (keyRect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                      timer.cancel();
                      AlertDialog.Builder alertadd=new AlertDialog.Builder(TableActivity.this);
                      alertadd.setTitle(getResources().getString(R.string.help_text));
                      // Reporting itself as a text editor lets the input method attach to this
                      // WebView; onPageFinished then hides the keyboard again.
                      WebView wv=new WebView(TableActivity.this) {
      					public boolean onCheckIsTextEditor() {
      			             return true;
      			         }
                      };
            			Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
            			String suppress_help=db.get_setting("suppresshelp");
            			// With suppresshelp set to "1", the short press does nothing; the timer is
            			// already cancelled, so no TD PIN screen opens either.
            			if (suppress_help.equals("1")){
            				view.setPressed(false);
            				return false; // Don't show help
            			}
                      // The help page comes from the app's bundled assets.
                      wv.loadUrl("file:///android_asset/Help/html/group___table_no_.html");
                      wv.getSettings().setBuiltInZoomControls(true);
                      wv.getSettings().setUseWideViewPort(true);
                      // Returning true after loadUrl keeps followed links inside this WebView
                      // instead of passing them to another app.
                      wv.setWebViewClient(new WebViewClient(){
                    	  
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
			
							view.loadUrl(url);
							return true;
						}
						
						@Override
						public void onPageFinished(WebView view, String url){
							super.onPageFinished(view, url);
	
			      			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
                    	  
                      });
                      // The empty handler is enough, because an AlertDialog button dismisses the
                      // dialog by itself.
                      alertadd.setNegativeButton(getResources().getString(R.string.close) , new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int sumthin) {
                          }
                      });

                      Dialog d = alertadd.setView(wv).create();
                      d.show();
                      // The current window attributes are copied first, so only the size changes;
                      // width and height are then set to fill the screen.
                      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                      lp.copyFrom(d.getWindow().getAttributes());
                      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                      lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                      d.getWindow().setAttributes(lp);
                      view.setPressed(true);
			      } else {
                      // A release outside the widened area cancels the pending long press without
                      // showing help.
                      timer.cancel();
                      view.setPressed(false);
                      }
          } else if (event.getAction() == MotionEvent.ACTION_MOVE && timer!=null ) {
             // Dragging outside the area cancels the long press and nulls tid, so the following
             // ACTION_UP does nothing.
             if (!keyRect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
            	 	if (timer != null) {
	     				timer.cancel();
	     				tid = null;
            	 	}
      				view.setPressed(false);
      			}
          }
         return true;
		}
	};

	
	
	 // Results to the login message	
	CommunicationFunctions.OnComFinishedListener commlistener = new CommunicationFunctions.OnComFinishedListener() 
	{
		public void onComFinished() {
			
			// The first entry holds either a failure word (noresponse, timeout, nonetwork...,
			// wrongnetwork...) or the first received message.
			String status=comm.return_message[0];
			
			// Check any status message first
			
			 if (status.equals("noresponse")){
	        	 
				 AlertDialog alertDialog = DialogMessages.createTextDialog(TableActivity.this, getResources().getString(R.string.comm_no_response_text), getResources().getString(R.string.comm_no_response));
				 alertDialog.show();
		    	 TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
		    	 messageText.setGravity(Gravity.CENTER);
		    	 
		    	 Button dialog_button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
	        	 if (dialog_button != null) {
	        	     dialog_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
	        	 }
			 } else if (status.equals("timeout")) {
				 AlertDialog alertDialog = DialogMessages.createTextDialog(TableActivity.this, getResources().getString(R.string.comm_nocomm_text), getResources().getString(R.string.comm_nocomm));
				 alertDialog.show();
				 TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
		    	 messageText.setGravity(Gravity.CENTER);
		    	 
		    	 Button dialog_button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		    	 if (dialog_button != null) {
		    	     dialog_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
		    	 }
			 } else if (status.startsWith("nonetwork")){
	        	 
				 AlertDialog alertDialog = DialogMessages.createTextDialog(TableActivity.this, getResources().getString(R.string.comm_no_network_text), getResources().getString(R.string.comm_no_network));
				 alertDialog.show();
			 } else if (status.startsWith("wrongnetwork")){
	        	 
				 AlertDialog alertDialog = DialogMessages.createTextDialog(TableActivity.this, getResources().getString(R.string.comm_wrong_network_text), getResources().getString(R.string.comm_wrong_network));
				 alertDialog.show();
			 } else {

				// Index 1 of the first message is the status byte; a message shorter than 2 values
				// is ignored.
				int data[]=comm.getData(0);
				if (data.length < 2)
					return;
				int status_byte= data[1];
			
				// Bit value 1 clear means the game has not started. With it set, bit 4 means the
				// table is taken, bit 8 shows the exist dialog, and bits 1 and 2 together accept
				// the login. For example 3 is accepted, 7 is taken, and 1 alone does nothing.
				if ((status_byte & 1)==0){
	
					AlertDialog alertDialog = DialogMessages.createNotStartedDialog(TableActivity.this);
					alertDialog.show();
					Button dialog_button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		        	if (dialog_button != null) {
		        	    dialog_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
		        	}
				} else {
					if ((status_byte&4)==4){
						// This table is taken
						current_table="";
						AlertDialog alertDialog = DialogMessages.createTakenDialog(TableActivity.this);
						alertDialog.show();
						Button dialog_button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			        	if (dialog_button != null) {
			        	    dialog_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			        	}
			        	updateActivity();
						return;
					}
					
					if ((status_byte&8)==8){
						current_table="";
						AlertDialog alertDialog = DialogMessages.createExistDialog(TableActivity.this);
						alertDialog.show();
						Button dialog_button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			        	if (dialog_button != null) {
			        	    dialog_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			        	}
			        	updateActivity();
						return;
					}
					
					if ((status_byte&3)==3) {
						
						// Indices up to 16 are read below, so at least 17 values are required.
						if (data.length < 17)
							return;
						
						Sqlhelper sqlhelper=Sqlhelper.getInstance(getApplicationContext());
						
						GameSettings gs=new GameSettings();
						
						gs.settings1=data[2];
						gs.settings2=data[3];
						gs.settings3=data[4];
						// Two values combine into the PIN, for example 12 and 34 give 1234.
						gs.tdpin=data[5]*100+data[6];
						// High and low bytes combine: 1 and 44 give 300.
						gs.year=data[8]*256+data[9];
						gs.month=data[10];
						gs.day=data[11];
						gs.hour=data[12];
						gs.minute=data[13];
						gs.second=data[14];
						gs.board_per_round=data[15];
						gs.flag_to_record_deal=data[16];
						
						// Throws if the stored gameid is not numeric; it keys the copy of the
						// settings and every movement row.
						long gameid=Long.parseLong(sqlhelper.get_setting("gameid"));
						
						individual=((gs.settings2 & 0x10) == 0x10);
						
						if (individual) {
							// Masking with 0xFB clears only bit value 4, for example 0x0F becomes
							// 0x0B.
							gs.settings1=gs.settings1&0xFB; // Clear bit 2 of settings1 for individual games
						}
						// Saved once as the current settings and once more under this gameid.
						sqlhelper.setGameSettings(gs);
						sqlhelper.setGameSettings(gs,gameid); // Save a copy
						
						// The movement starts at index 15 of the first message, so indices 15 and
						// 16 (also read into the settings above) become positions 0 and 1, and
						// round records start at position 2.
						int movementarray[]=comm.getData(0); // Get and concatenate all movementdata
						
						int new_movementarray[]=new int[movementarray.length-15];
						
						System.arraycopy(movementarray, 15, new_movementarray, 0, movementarray.length-15);
						
						// Each later message is appended without its first value. For example, a
						// 29-value first message leaves 14 values, and a 13-value second message
						// adds 12 more, giving 26.
						for (int count=1;count<comm.return_message.length; count++){

							int new_data[]=comm.getData(count);
							if (new_data.length < 1)
								continue;
							
							// The old contents are copied aside, the array is reallocated one
							// message larger, and both parts are copied back in order.
							int temp_movement[]=new int[new_movementarray.length];
							
							System.arraycopy(new_movementarray, 0, temp_movement, 0, new_movementarray.length); // Temporarily save to temp
							
							int new_length=new_movementarray.length+new_data.length-1;
							
							new_movementarray=new int[new_length];
							
							System.arraycopy(temp_movement, 0, new_movementarray, 0, temp_movement.length);
							System.arraycopy(new_data, 1,new_movementarray, temp_movement.length, new_data.length-1);
							
						}
						
						movementarray=new_movementarray;
						
						// The minimum matches the pair settings read below, indices 2 to 3 for
						// pairs and 2 to 5 for individual games.
						if (movementarray.length < (individual ? 6 : 4))
							return;
						
						// Old movement rows are dropped and the crash counter reset before the new
						// rounds are inserted.
						sqlhelper.drop_records("movement");
						sqlhelper.set_setting(0, "numbercrashes");
						
						if (!individual){
							
							// One RoundMovement is reused; every field is overwritten before each
							// addRoundMovement call.
							RoundMovement rm=new RoundMovement();
							// Six values per round from position 2; the condition keeps only
							// complete records, so trailing values that are not a full record are
							// skipped.
							for (int data_counter=2;data_counter+5<movementarray.length;data_counter=data_counter+6){
								
								rm.NS_pair=movementarray[data_counter];
								rm.EW_pair=movementarray[data_counter+1];
								rm.start_board=movementarray[data_counter+2];
								rm.seating=movementarray[data_counter+3];
								rm.NS_goto=movementarray[data_counter+4];
								rm.EW_goto=movementarray[data_counter+5];
								// Position 2 gives round 1, position 8 gives round 2.
								rm.round=(data_counter-2)/6+1;
								
								sqlhelper.addRoundMovement(rm, gameid);
							}
							
							// For a length of 26 this gives 24 / 6 = 4 rounds, the same count the
							// loop stored (positions 2, 8, 14, 20).
							sqlhelper.set_setting((movementarray.length-2)/6, "number_of_rounds");
							sqlhelper.set_setting(1, "round"); // START AT ROUND 1
							
							// The first round's pairs become the current pairs.
							sqlhelper.set_setting(movementarray[2], "pair_NS");
							sqlhelper.set_setting(movementarray[3], "pair_EW");
							
						} else {

							RoundMovement rm=new RoundMovement();
							// Ten values per round in individual games; a length of 32 gives
							// records at 2, 12 and 22, and (32 - 2) / 10 = 3 rounds.
							for (int data_counter=2;data_counter+9<movementarray.length;data_counter=data_counter+10){
								
								rm.NS_pair=movementarray[data_counter];
								rm.EW_pair=movementarray[data_counter+1];
								rm.S_pair=movementarray[data_counter+2];
								rm.W_pair=movementarray[data_counter+3];
								rm.start_board=movementarray[data_counter+4];
								rm.seating=movementarray[data_counter+5];
								rm.NS_goto=movementarray[data_counter+6];
								rm.EW_goto=movementarray[data_counter+7];
								rm.S_goto=movementarray[data_counter+8];
								rm.W_goto=movementarray[data_counter+9];
								
								rm.round=(data_counter-2)/10+1;
								sqlhelper.addRoundMovement(rm, gameid);
							}
							
							sqlhelper.set_setting((movementarray.length-2)/10, "number_of_rounds");
							sqlhelper.set_setting(1, "round");
							sqlhelper.set_setting(movementarray[2], "pair_NS");
							sqlhelper.set_setting(movementarray[3], "pair_EW");
							sqlhelper.set_setting(movementarray[4], "pair_S");
							sqlhelper.set_setting(movementarray[5], "pair_W");
							
						}
						
						// Send confirm message
						
						confcomm=new CommunicationFunctions(TableActivity.this);
						// The confirm reply goes to conflistener, which only logs it; the steps
						// below run without waiting for it.
						String confirm_message=confcomm.createConfirmMessage();
						confcomm.setOnComFinishedListener(conflistener);
						confcomm.sendReceive(confirm_message);
						
	        	        
						// No demo setting yet: ask for the dummy settings first
	        	        String demo=Sqlhelper.getInstance(getApplicationContext()).get_setting("demo");
	        	        // With no demo setting yet, the user picks dummy settings first;
	        	        // onActivityResult then goes straight to ConfirmPairsActivity, so that
	        	        // path skips the movement and names requests.
	        	        if (demo.equals("")){
		        	        Intent intent = new Intent(TableActivity.this, DummySettingsActivity.class);
		        	        startActivityForResult(intent,10000);
		        	        return;
	        	        } 
	        			        
	        			if (!disablearrow) {

		        	    	// Get the movements
		        	    	
		        	    	movementcomm=new CommunicationFunctions(TableActivity.this);
		        			// The reply is handled by movementlyssnare, which stores the movement
		        			// and moves on to names or confirmation.
		        			String movementmessage=movementcomm.createMovementMessage();
		        			movementcomm.sendReceive(movementmessage);
		        			movementcomm.setOnComFinishedListener(movementlyssnare);
		        			return;
	        			} else { // Not using the arrow!
	        				
	        				Sqlhelper sqlhelper2=Sqlhelper.getInstance(getApplicationContext());
	        				// Bit value 4 of the stored settings2 decides whether player names are
	        				// requested before confirmation.
	        				int s2=Integer.parseInt(sqlhelper2.get_setting("settings2"));
	        				
	        				if ((s2 & 4) == 4) {
	        					
	        					names_comm=new CommunicationFunctions(TableActivity.this);
	        					names_comm.setOnComFinishedListener(names_commlistener);
	        					String names_message=names_comm.createNamesMessage();
	        					names_comm.sendReceive(names_message);
	        					
	        				} else { // No names to read, then straight to the confirm screen
	        					
	        					Intent intent = new Intent(TableActivity.this, ConfirmPairsActivity.class);
									startActivity(intent);
	        					
	        				}

	        			}
					}
				}
			}

		}
	};
	
	// Results to the confirm message (this only reports success or failure)	

	CommunicationFunctions.OnComFinishedListener conflistener = new CommunicationFunctions.OnComFinishedListener() 
	{
		// Logs the confirm reply; no branch below changes state or shows anything.
		public void onComFinished() {
			
			Log.v("comm",  "settingsconfirmedlistener");

	    	if (confcomm.return_message[0].equals("noresponse")) {

	    	} else 	if (confcomm.return_message[0].equals("timeout")) {

	    	}
			
		}
	};
		
	// Results to the movement message	
	CommunicationFunctions.OnComFinishedListener movementlyssnare = new CommunicationFunctions.OnComFinishedListener() 
	{
		public void onComFinished()
		{

	String status=movementcomm.return_message[0];
	AlertDialog alertDialog;
	Sqlhelper sqlhelper=Sqlhelper.getInstance(getApplicationContext());

	// Any reply that is not one of the four failure words is treated as a real message.
	if (!movementcomm.return_message[0].startsWith("nonetwork")
			&& !movementcomm.return_message[0].startsWith("wrongnetwork")
			&& !movementcomm.return_message[0].equals("timeout")
			&& !movementcomm.return_message[0].equals("noresponse")) {

		// Only message number 15 is handled; any other number leaves the user on this screen with
		// nothing shown.
		if (movementcomm.getMessageNo(0)==15) {

		// Movement packet incoming!
		sqlhelper.storeCompleteMovement(movementcomm.getData(0));
	        	
				// Same choice as after login: ask for names when settings2 has bit value 4,
				// otherwise go to confirmation.
				if ((Integer.parseInt(sqlhelper.get_setting("settings2")) & 4) == 4) {
					
					names_comm=new CommunicationFunctions(TableActivity.this);
					names_comm.setOnComFinishedListener(names_commlistener);
					String names_message=names_comm.createNamesMessage();
					names_comm.sendReceive(names_message);
					
				} else {
					
				Intent intent = new Intent(TableActivity.this, ConfirmPairsActivity.class);
					startActivity(intent);
				
				}
			}
	 } else if (status.equals("noresponse")){

		 alertDialog = DialogMessages.createTextDialog(TableActivity.this, getResources().getString(R.string.comm_no_response_text), getResources().getString(R.string.comm_no_response));
		 alertDialog.show();
    	 TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
    	 messageText.setGravity(Gravity.CENTER);
    	 
    	 Button dialog_button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    	 if (dialog_button != null) {
    	     dialog_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
    	 }
		 return;
	 } else if (status.equals("timeout")) {

		 alertDialog = DialogMessages.createTextDialog(TableActivity.this, getResources().getString(R.string.comm_nocomm_text), getResources().getString(R.string.comm_nocomm));
		 alertDialog.show();
		 TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
    	 messageText.setGravity(Gravity.CENTER);
    	 
    	 Button dialog_button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    	 if (dialog_button != null) {
    	     dialog_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
    	 }
		 return;
	 } else if (status.startsWith("nonetwork")){

		 alertDialog = DialogMessages.createTextDialog(TableActivity.this, getResources().getString(R.string.comm_no_network_text), getResources().getString(R.string.comm_no_network));
		 alertDialog.show();
		 return;
	 } else if (status.startsWith("wrongnetwork")){

		 alertDialog = DialogMessages.createTextDialog(TableActivity.this, getResources().getString(R.string.comm_wrong_network_text), getResources().getString(R.string.comm_wrong_network));
		 alertDialog.show();
		 return;
	 }
		}
	};
	
	CommunicationFunctions.OnComFinishedListener names_commlistener = new CommunicationFunctions.OnComFinishedListener(){
		
		public void onComFinished() {
			
			Sqlhelper sqlhelper=Sqlhelper.getInstance(getApplicationContext());
		
			String status=names_comm.return_message[0];
			
			// A failed names request does not block the user: all four names are blanked and
			// confirmation opens anyway.
			if ((status.equals("noresponse")) || (status.equals("timeout")) || (status.startsWith("nonetwork")) || (status.startsWith("wrongnetwork"))) {
				
				sqlhelper.set_setting("", "player_N_name");
				sqlhelper.set_setting("", "player_E_name");
				sqlhelper.set_setting("", "player_S_name");
				sqlhelper.set_setting("", "player_W_name");
			
			    Intent intent = new Intent(TableActivity.this, ConfirmPairsActivity.class);
					startActivity(intent);
			    return;
			}
			
			// Only message number 61 carries names; any other number does nothing.
			if (names_comm.getMessageNo(0)==61) {

				int names_int[]=names_comm.getData(0);	
				
				// Index 0 plus four 20-value blocks needs 81 values; a shorter reply is treated
				// like a failure, with blank names.
				if (names_int.length < 81) {
					sqlhelper.set_setting("", "player_N_name");
					sqlhelper.set_setting("", "player_E_name");
					sqlhelper.set_setting("", "player_S_name");
					sqlhelper.set_setting("", "player_W_name");
					
					Intent intent = new Intent(TableActivity.this, ConfirmPairsActivity.class);
					startActivity(intent);
					return;
				}
				
				// One buffer is reused; each copy overwrites all 20 entries, so nothing is left
				// over from the previous name.
				int temp_names[]=new int[20];
				
				// Blocks start at 1, 21, 41 and 61 and are stored as North, East, South and West
				// in that order.
				System.arraycopy(names_int, 1, temp_names, 0, 20);
				
				String name1 = names_comm.intToStr(temp_names);
				
				System.arraycopy(names_int, 21, temp_names, 0, 20);
				
				String name2 = names_comm.intToStr(temp_names);
				
				System.arraycopy(names_int, 41, temp_names, 0, 20);
				
				String name3 = names_comm.intToStr(temp_names);
				
				System.arraycopy(names_int, 61, temp_names, 0, 20);
				
				String name4 = names_comm.intToStr(temp_names);
				
				sqlhelper.set_setting(name1, "player_N_name");
				sqlhelper.set_setting(name2, "player_E_name");
				sqlhelper.set_setting(name3, "player_S_name");
				sqlhelper.set_setting(name4, "player_W_name");
						
				Intent intent = new Intent(TableActivity.this, ConfirmPairsActivity.class);
					startActivity(intent);
			}
			
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);

	  switch(requestCode) {

	    // Request 10000 comes from DummySettingsActivity; confirmation opens whatever its result
	    // code.
	    case 10000:
	    	
	    	Intent intent = new Intent(this, ConfirmPairsActivity.class);
    		startActivity(intent);
	  }
	}
	

}
