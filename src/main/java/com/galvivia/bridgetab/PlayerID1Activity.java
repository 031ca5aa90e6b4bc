/*
 * Shows the table's four seats and lets the user enter the player number for each one.
 * updateActivity reads each seat's stored number through Sqlhelper settings, looks up a name for
 * it and fills a seat button. It runs from onCreate and again from every onResume, so numbers
 * entered in EnterPlayerIdActivity appear when the user comes back to this screen. While the
 * activity is resumed, a Handler loop polls the server every 6 seconds and commcheckfinished turns
 * the reply into a network icon. The help button opens TDPINActivity on a one-second hold, or
 * shows an HTML help dialog on a short tap.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerID1Activity extends Activity {
	
	/**
	 * Seat label that updateActivity builds. It stays empty only when the stored player_N setting
	 * is empty. Otherwise it becomes the looked-up name, "#" plus the raw number, the R.string.na
	 * text, or the cached name. The forward-button check relies on this.
	 */
	String north;
	/**
	 * Raw stored number for the seat, kept unchanged so the click listener can pass it to
	 * EnterPlayerIdActivity for editing.
	 */
	String north_no;
	String east;
	String east_no;
	String south;
	String south_no;
	String west;
	String west_no;
	
	/**
	 * Set in onCreate to 1.5 or 2.5 and multiplied into every RelativeSizeSpan on this screen. It
	 * must be set before updateActivity runs.
	 */
	float scalefactor = 1.0F;
	
	/**
	 * Non-null only while a help press is pending. ACTION_DOWN creates it, and the timer task or a
	 * cancelling touch event clears it.
	 */
	Timer helpTimer;
	TimerTask helpTask;
	
	CommunicationFunctions servercomm;

	/**
	 * Created on the UI thread, so networkRunnable and its reschedules run on the main looper.
	 */
	Handler networkHandler = new Handler();

	/**
	 * Sends one status request per run and then posts itself again. The loop only ends when
	 * onPause removes it from the handler.
	 */
	Runnable networkRunnable = new Runnable() {
		@Override
		public void run() {

			servercomm.sendReceive("checkserverstatusmain");

			// Re-run after 6 seconds.
			networkHandler.postDelayed(this, 6000);

		}
	};
	
	/**
	 * The "player" extra codes the seat: north 1, east 2, south 3, west 4. Each listener sends the
	 * matching *_no field, so the entry screen starts from the seat's current raw number.
	 */
	OnClickListener north_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Sqlhelper.getInstance(getApplicationContext());
			Intent intent = new Intent(PlayerID1Activity.this,EnterPlayerIdActivity.class);
			intent.putExtra("player", 1);
			intent.putExtra("playerid", north_no);
			startActivity(intent);
		}
	};
	
	OnClickListener south_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Sqlhelper.getInstance(getApplicationContext());
			Intent intent = new Intent(PlayerID1Activity.this,EnterPlayerIdActivity.class);
			intent.putExtra("player", 3);
			intent.putExtra("playerid", south_no);
			startActivity(intent);
		}
	};
	
	OnClickListener east_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Sqlhelper.getInstance(getApplicationContext());
			Intent intent = new Intent(PlayerID1Activity.this,EnterPlayerIdActivity.class);
			intent.putExtra("player", 2);
			intent.putExtra("playerid", east_no);
			startActivity(intent);
		}
	};
	
	OnClickListener west_listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Sqlhelper.getInstance(getApplicationContext());
			Intent intent = new Intent(PlayerID1Activity.this,EnterPlayerIdActivity.class);
			intent.putExtra("player",4);
			intent.putExtra("playerid", west_no);
			startActivity(intent);
		}
	};
	
	/**
	 * Finishing returns to whatever activity started this one.
	 */
	OnClickListener backlyssnare = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Reachable only after updateActivity has made the forward button visible, which needs all
	 * four seats filled.
	 */
	OnClickListener OKlyssnare = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PlayerID1Activity.this,ChooseBoard.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Tells a hold apart from a tap on the help button. Every event is consumed, and the button's
	 * pressed state is managed by hand.
	 */
	OnTouchListener helplistener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent ev) {
			
			// A new task is built for each event, but it is only scheduled on ACTION_DOWN. It runs
			// on the Timer's own thread and then cancels and clears the timer, so a later
			// ACTION_UP finds no pending timer and shows no dialog.
			helpTask = new TimerTask() {
		        public void run() {  
		        		
		        	Intent intent = new Intent(PlayerID1Activity.this,TDPINActivity.class);
		        	startActivity(intent);
		        	
		        	if (helpTimer != null) helpTimer.cancel();
		        	helpTimer = null;		
		        }
		    };

			Button btn = (Button) findViewById(R.id.help_button);

			Rect rect = new Rect();
			btn.getHitRect(rect);

			// Negative insets grow the hit rectangle by one button size on each side. For example,
			// a 100x50 rectangle becomes 300x150 around the same centre, so a finger can drift off
			// the button without cancelling the press.
			rect.inset(-rect.width(), -rect.height());
			
			// The timer task may clear helpTimer at any moment, so the release below works on a
			// single read of it.
			Timer pendingTimer = helpTimer;
			
			// Starts the one-second countdown. If nothing cancels it first, TDPINActivity opens.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				
					helpTimer = new Timer();
					
					helpTimer.schedule(helpTask,1000);
					
				v.setPressed(true);
				return true;
			} else if ((ev.getAction() == MotionEvent.ACTION_UP) && (pendingTimer != null) && (rect.contains(v.getLeft() + (int) ev.getX(), v.getTop() + (int) ev.getY()))) {

				// Lifting inside the enlarged area before the second passes counts as a tap. The
				// hold is cancelled, and the help dialog is shown instead. Touch coordinates are
				// offset by the view's left and top because getHitRect reports the rectangle in
				// parent coordinates.
				pendingTimer.cancel();
			
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayerID1Activity.this);
	       		builder.setTitle(getResources().getString(R.string.help_text));
	       		
	       		// Reporting itself as a text editor lets the WebView take input focus inside the
	       		// dialog. onPageFinished below then hides the keyboard this can bring up.
	       		final WebView helpwindow = new WebView(PlayerID1Activity.this) {
	       	        @Override public boolean onCheckIsTextEditor () {
	       	            return true;
	       	        }
	       		};
	       		
	       		// If help should be suppressed, just return
	       		
	       		Sqlhelper laptimmarna = Sqlhelper.getInstance(getApplicationContext());

	       		String suppresshelp = laptimmarna.get_setting("suppresshelp");
	       		
				// With help suppressed, the tap only cancels the hold, releases the button and
				// shows nothing.
				if (suppresshelp.equals("1")) {

					v.setPressed(false);
					
					return true;
				}
				 
	        
	    		helpwindow.loadUrl("file:///android_asset/Help/html/player_id.html");
	    		helpwindow.getSettings().setBuiltInZoomControls(true);
	    		helpwindow.getSettings().setUseWideViewPort(true);  		
	    		
	    		helpwindow.setWebViewClient(new WebViewClient() {       

	    			  // Links are loaded in the same WebView, so navigation between help pages
	    			  // stays inside the dialog.
	    			  @Override
	    			       public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    			           view.loadUrl(url);
	    			           return true;
	    			       }

	    			  // Runs after each page load and closes any soft keyboard shown for the
	    			  // WebView's window.
	    			  public void onPageFinished(WebView view, String url) {

	    				     super.onPageFinished(view, url);

	    				     InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    		             
	    		             imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    		       }
	    			  
	    		   });

	 
	    		// The empty handler is enough: AlertDialog dismisses itself when one of its
	    		// buttons is pressed.
	    		builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
		           	
	               	public void onClick(DialogInterface dialog, int which) {

		           	}
		        });
	    		
	    		Dialog helpdialog = builder.setView(helpwindow).create();

	    		helpdialog.show();

	    		// These attributes are applied after show(), so the full-screen size replaces the
	    		// size the dialog window was given when it appeared.
	    		LayoutParams lp = new LayoutParams();
  		    	lp.copyFrom(helpdialog.getWindow().getAttributes());
  		    	lp.width = LayoutParams.MATCH_PARENT;
  		    	lp.height = LayoutParams.MATCH_PARENT;
  		    	helpdialog.getWindow().setAttributes(lp);
  		    	
  		    	v.setPressed(false);
	       		return true;
			} else if ((ev.getAction() == MotionEvent.ACTION_UP) && (helpTimer != null) && (rect.contains(v.getLeft() + (int) ev.getX(), v.getTop() + (int) ev.getY()) == false))  {
				
				 // Lifting outside the enlarged area abandons the press without showing help.
				 helpTimer.cancel();
				
				 v.setPressed(false);
				 
				 return true;
			} else if ((ev.getAction() == MotionEvent.ACTION_MOVE) && (rect.contains(v.getLeft() + (int) ev.getX(), v.getTop() + (int) ev.getY()) == false) && (helpTimer != null)) {
				
				
				// Dragging out of the enlarged area cancels the hold at once. Clearing the field
				// means the later ACTION_UP matches none of the branches above.
				helpTimer.cancel();
				helpTimer = null;

				v.setPressed(false);
				
				return true;
			};
			
			// Any other event is still consumed, so the button never gets its own click handling.
			return true;
		};
	};
	
	
	// Check network connections
		
	CommunicationFunctions.OnComFinishedListener commcheckfinished = new CommunicationFunctions.OnComFinishedListener() {
			
		// Maps the first reply line to an icon. Prefixes "nonetwork" and "wrongnetwork" are tested
		// before the exact "timeout". Any other reply, including an ordinary answer, shows the
		// green icon.
		public void onComFinished() {
				
			ImageView network = (ImageView)findViewById(R.id.network);
					
			if (network != null) {
						
				if (servercomm.return_message[0].startsWith("nonetwork") == true) {
													
					network.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
							
				} else if (servercomm.return_message[0].startsWith("wrongnetwork") == true) {
								
					network.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
					
				} else if (servercomm.return_message[0].equals("timeout")) {

					network.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));
									
				
				} else {
						
					network.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));
					
					}
						
			}
			
		};
		
	};
		
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Don't animate transitions, just pop up the activity
		overridePendingTransition(0,0);
		
		// Window features must be requested before setContentView, so this order cannot be
		// swapped.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_player_id1);
		
		// One CommunicationFunctions instance serves both the polling loop and the listener, which
		// reads its return_message array.
		servercomm = new CommunicationFunctions(this);
		
		servercomm.setOnComFinishedListener(commcheckfinished);
		
		// Scales texts and buttons for tablets

		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics (); 
		display.getMetrics(outMetrics);

		float density  = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		
		float dpWidth  = outMetrics.widthPixels / density;
		
		// Width is measured in dp. For example, 720 px at density 2.0 gives 360 dp, which is under
		// 400, so the factor is 1.5. A wider screen gets 2.5.
		if (dpWidth < 400) {
			scalefactor = (float) 1.5;
		} else {
			scalefactor = (float) 2.5;
		}
		
		// enable fullscreen

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Dims the system bars on the root layout as well as hiding the status bar above.
		findViewById(R.id.playeridlayout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		// Main text scalefactor 2
		
		findViewById(R.id.button_forward).setVisibility(View.INVISIBLE);
		
		TextView mainText = (TextView) findViewById(R.id.Text1);

		// The heading is drawn at 2×scalefactor, that is 3 or 5 times normal size. updateActivity
		// replaces it once all seats are filled.
		Spannable wordtoSpan = new SpannableString((String) getResources().getText(R.string.enterid));
		wordtoSpan.setSpan(new RelativeSizeSpan((float) 2*scalefactor), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		wordtoSpan.setSpan(new ForegroundColorSpan(0xff9d3e93), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mainText.setText(wordtoSpan);
		
		Sqlhelper paeldatabas = Sqlhelper.getInstance(getApplicationContext()); 

		String orientation = paeldatabas.get_setting("orientation");
	
		// An unset (empty) or "normal" setting gives portrait. Any other value flips the screen to
		// reverse portrait.
		if (orientation.equals("normal") || orientation.equals(""))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

		// Table text
		
		TextView tabletext = (TextView) findViewById(R.id.tabletext);

		Spannable wordtoSpan2 = new SpannableString((String) getResources().getText(R.string.tabletext));
		wordtoSpan2.setSpan(new RelativeSizeSpan((float) 0.7*scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tabletext.setText(wordtoSpan2);

		// Section and table number

		String section = new String();
		String tableno = new String();
		
		String suffix_section = new String();
		String suffix_tableno = new String();
		
		section = paeldatabas.get_setting("section");
		tableno = paeldatabas.get_setting("tableno");
   
		// Section and table are joined with a single space. For example, section "A" and table "5"
		// give "A 5".
		suffix_section = section + " ";
		
		String tabletext1 = suffix_section + tableno;
		
		TextView sectandtable = (TextView) findViewById(R.id.sectionandtable);

		Spannable wordtoSpan3 = new SpannableString(tabletext1);

		wordtoSpan3.setSpan(new RelativeSizeSpan((float) 2*scalefactor), 0, wordtoSpan3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		wordtoSpan3.setSpan(new ForegroundColorSpan(0xff008800), 0, wordtoSpan3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		sectandtable.setText(wordtoSpan3);

		// Help button
		
		VerticalTextButton2 vbutton = (VerticalTextButton2) findViewById(R.id.help_button);

		Spannable helptext = new SpannableString((String) getResources().getText(R.string.help));
		helptext.setSpan(new ForegroundColorSpan(0xff008800), 0, helptext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		vbutton.set_label(getResources().getString(R.string.help));
		
		vbutton.setTextColor(getResources().getColor(R.color.green3));

		vbutton.setYLimit((float) 0.8);
		
		vbutton.setSquareY();
		
		// The help button has no click listener. The touch listener alone drives both the hold and
		// the tap behaviour.
		vbutton.setOnTouchListener(helplistener);
	
		// Fills the seat buttons once here. onResume calls it again, so it must be safe to run
		// repeatedly.
		updateActivity();
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.player_id1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		// The Up button navigates to the parent activity declared for this one.
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			
		NavUtils.navigateUpFromSameTask(this);
			return true;
		
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Rebuilds the compass letters, the four seat buttons and the forward button from the current
	 * settings. Each seat follows the same steps: read the raw number, show a red "?" if it is
	 * empty, otherwise resolve a label from the name database and the cached name.
	 */
	public void updateActivity() {
	
		//Create a paeldatabas object

		Sqlhelper paeldatabas = Sqlhelper.getInstance(getApplicationContext());    

		// When this flag is false, the whole table is drawn turned around. N and S trade places, E
		// and W trade places, and each seat's data goes to the button on the opposite side.
		boolean declarerfromkeycard = paeldatabas.getDeclarerFlag();
		
		TextView sign = (TextView)findViewById(R.id.table_N);

		Spannable signtext;
		
		if (declarerfromkeycard) {
			signtext =  new SpannableString((String) getResources().getText(R.string.N));
		}
		else {
			signtext =  new SpannableString((String) getResources().getText(R.string.S));
		}
			
		signtext.setSpan(new RelativeSizeSpan((float) 1.5*scalefactor), 0, signtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		sign.setText(signtext);
		
		UpsideDownTextView sign1 = (UpsideDownTextView)findViewById(R.id.table_S);

		if (declarerfromkeycard) {
			signtext =  new SpannableString((String) getResources().getText(R.string.S));
		}
		else {
			signtext =  new SpannableString((String) getResources().getText(R.string.N));
		}
			
	    signtext.setSpan(new RelativeSizeSpan((float) 1.5*scalefactor), 0, signtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		sign1.setText(signtext);
		
		
		
		VerticalTextView sign2 = (VerticalTextView)findViewById(R.id.table_W);

		if (declarerfromkeycard) {
			signtext =  new SpannableString((String) getResources().getText(R.string.W));
		}
		else {
			signtext =  new SpannableString((String) getResources().getText(R.string.E));
		}
					
		signtext.setSpan(new RelativeSizeSpan((float) 1.5*scalefactor), 0, signtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		sign2.setText(signtext);
		
	 
		VerticalTextView sign3 = (VerticalTextView)findViewById(R.id.table_E);

		if (declarerfromkeycard) {
			signtext =  new SpannableString((String) getResources().getText(R.string.E));
		}
		else {
			signtext =  new SpannableString((String) getResources().getText(R.string.W));
		}
		signtext.setSpan(new RelativeSizeSpan((float) 1.5*scalefactor), 0, signtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		sign3.setText(signtext);

		VerticalTextButton2 player_north;
		
		// Depending on what direction we have, choose the correct button
		
		if (declarerfromkeycard) {
			// With the flag false, north's number and listener go on the player_south view,
			// matching the swapped compass letters above.
			player_north = (VerticalTextButton2) findViewById(R.id.player_north);
		} else {
			player_north = (VerticalTextButton2) findViewById(R.id.player_south);
		}
		
		north = paeldatabas.get_setting("player_N");
		north_no = north;
		
		// An empty number shows a red "?". The seat field then stays empty, which keeps the
		// forward button hidden.
		if (north.equals("")) {
						
			signtext =  new SpannableString("?");
			signtext.setSpan(new RelativeSizeSpan((float)1.1), 0, signtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			signtext.setSpan(new ForegroundColorSpan(0xffff0000), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
			
		} else {
			
			String readin = paeldatabas.get_setting("player_N_name");
			
			// First replace characters with "QRSTUVWXYZ" with digits "1234567890"
			
			String lookup = replaceLetters(north);
			
			// The lookup uses the digit form of the number. For example, "QZ7" becomes "107"
			// before get_name is called. An empty result means no name was found.
			lookup = paeldatabas.get_name(lookup);
			
			// A found name replaces the label and is written to the cache. set_setting takes the
			// value first and the key second.
			if (lookup.equals("") == false) {
				north = lookup;
				paeldatabas.set_setting(north,"player_N_name");  // Update cache
				readin = north;
			}
			
			// If the no is not in the database, and we have a stored name, check if numeric
			
			if ((lookup.equals("") == true) && (readin.equals("") == false) && (isNumeric(readin) == true)) {
				// With no database name and a purely numeric cached value, the raw number is
				// written back to the cache and shown with a "#" prefix. For example, raw "Q5"
				// shows as "#Q5".
				paeldatabas.set_setting(north,"player_N_name");  // Update cache
				north = "#" + north;
			} else if (readin.equals("") == true) {
			
				// It is not in database or stored name
			
				north = getResources().getString(R.string.na);
			} else {
			
				// It is the stored name
				north = readin;
			}
			
			signtext = new SpannableString(north);
							
		}

		// Listener, width limit and label are set on every run, so a later updateActivity call
		// simply overwrites them.
		player_north.setOnClickListener(north_listener);
		player_north.setYLimit((float) 0.25);
		player_north.set_label(signtext.toString());
		
		VerticalTextButton2 player_south;
		
		// Depending on what direction we have, choose the correct button
		
		if (declarerfromkeycard) {
			player_south = (VerticalTextButton2) findViewById(R.id.player_south);
		} else {
			player_south = (VerticalTextButton2) findViewById(R.id.player_north);
		}
		
		// South, west and east repeat the north steps with their own settings keys. A change to
		// one seat's rules must be made in all four blocks.
		south = paeldatabas.get_setting("player_S");
		south_no = south;
		
		if (south.equals("")) {
			signtext =  new SpannableString("?");
			signtext.setSpan(new RelativeSizeSpan((float)1.1), 0, signtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			signtext.setSpan(new ForegroundColorSpan(0xffff0000), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
		} else {
						
			String readin = paeldatabas.get_setting("player_S_name");
			
			// First replace characters with "QRSTUVWXYZ" with digits "1234567890"
			
			String lookup = replaceLetters(south);
			
			lookup = paeldatabas.get_name(lookup);
			
			if (lookup.equals("") == false) {
				south = lookup;
				paeldatabas.set_setting(south,"player_S_name"); // Update cache
				readin = south;
			}
			
			// If the no not is in the database, and we have a stored name, check if numeric
						
			if ((lookup.equals("") == true) && (readin.equals("") == false) && (isNumeric(readin) == true)) {
				paeldatabas.set_setting(south, "player_S_name"); //Update cache
				south = "#" + south;
				
			} else if (readin.equals("") == true) {
				
			// It is not in database or stored name
				
				south = getResources().getString(R.string.na);
			} else {
						
			// It is the stored name
				
				south = readin;
			}
		
			signtext = new SpannableString(south);
					
		}
		
		player_south.setOnClickListener(south_listener);
		player_south.setYLimit((float) 0.25);
		player_south.set_label(signtext.toString());

		VerticalTextButton2 player_west;
		
		// Depending on what direction we have, choose the correct button
		
		if (declarerfromkeycard) {
			player_west = (VerticalTextButton2) findViewById(R.id.player_west);
		} else {
			player_west = (VerticalTextButton2) findViewById(R.id.player_east);
		}
		
		
		west = paeldatabas.get_setting("player_W");
		west_no = west;
		
		if (west.equals("")) {
			
			signtext =  new SpannableString("?");
			signtext.setSpan(new RelativeSizeSpan((float)1.1), 0, signtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			signtext.setSpan(new ForegroundColorSpan(0xffff0000), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
		} else {
			String readin = paeldatabas.get_setting("player_W_name");
			
			// First replace characters with "QRSTUVWXYZ" with digits "1234567890"
			
			String lookup = replaceLetters(west);
			
			lookup = paeldatabas.get_name(lookup);
			
			if (lookup.equals("") == false) {
				west = lookup;
				paeldatabas.set_setting(west,"player_W_name"); // Update cache
				readin = west;
			}
			
			// If the no is not in the database, and we have a stored name, check if numeric
			
			if ((lookup.equals("") == true) && (readin.equals("") == false) && (isNumeric(readin) == true)) {
				paeldatabas.set_setting(west, "player_W_name"); //Update name cache
				west = "#" + west;
			} else if (readin.equals("") == true) {
				
			// It is not in database or stored name

				west = getResources().getString(R.string.na);

			} else {
				
			// It is the stored name 
				
				west = readin;
			}
			signtext = new SpannableString(west);
					
		}
		
		player_west.setOnClickListener(west_listener);
		player_west.setYLimit((float) 0.25);
		player_west.set_label(signtext.toString());

		VerticalTextButton2 player_east;
		
		// Depending on what direction we have, choose the correct button
		
		if (declarerfromkeycard) {
			player_east = (VerticalTextButton2) findViewById(R.id.player_east);
		} else {
			player_east = (VerticalTextButton2) findViewById(R.id.player_west);
		}
		
		
		east = paeldatabas.get_setting("player_E");
		east_no = east;
		
		if (east.equals("")) {
			
			signtext =  new SpannableString("?");
			signtext.setSpan(new RelativeSizeSpan((float)1.1), 0, signtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			signtext.setSpan(new ForegroundColorSpan(0xffff0000), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
		} else {
			String readin = paeldatabas.get_setting("player_E_name");
			
			// First replace characters with "QRSTUVWXYZ" with digits "1234567890"
			
			String lookup = replaceLetters(east);
			
			lookup = paeldatabas.get_name(lookup);
			
			if (lookup.equals("") == false) {
				east = lookup;
				paeldatabas.set_setting(east,"player_E_name"); // Update cache
				readin = east;
			}
			
			// If the no is not in the database, and we have a stored name, check if numeric
			
			if ((lookup.equals("") == true) && (readin.equals("") == false) && (isNumeric(readin) == true)) {
				paeldatabas.set_setting(east, "player_E_name");  //Update name cache
				east = "#" + east;
			} else if (readin.equals("") == true) {
				
			// It is not in database or stored name
				
				east = getResources().getString(R.string.na);
			} else {
				
			// It is the stored name
				
				east = readin;
			}
					signtext = new SpannableString(east);
					
		}
		
		player_east.setOnClickListener(east_listener);
		player_east.setYLimit((float) 0.25);		
		player_east.set_label(signtext.toString());
		
		
		Button buttonback = (Button) findViewById(R.id.button_back);
		buttonback.setOnClickListener(backlyssnare);

		signtext = new SpannableString((String) getResources().getText(R.string.back));
		signtext.setSpan(new RelativeSizeSpan((float) scalefactor), 0, signtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		buttonback.setText(signtext);
		
		Button buttonOK = (Button) findViewById(R.id.button_forward);
		buttonOK.setOnClickListener(OKlyssnare);

		signtext = new SpannableString((String) getResources().getText(R.string.okforward));
		signtext.setSpan(new RelativeSizeSpan((float) scalefactor), 0, signtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		buttonOK.setText(signtext);
		
		// The forward button appears only when all four labels are non-empty, which follows from
		// all four stored numbers being non-empty.
		if ((east.equals("") == false) && (south.equals("") == false) && (north.equals("") == false) && (west.equals("") == false)) {
			
			findViewById(R.id.button_forward).setVisibility(View.VISIBLE);
			
			TextView mainText = (TextView) findViewById(R.id.Text1);
			
			Spannable wordtoSpan = new SpannableString((String) getResources().getText(R.string.confirmchange));
			// The confirmation text uses plain scalefactor, while the heading was drawn at double
			// that. The switch therefore also shrinks the heading.
			wordtoSpan.setSpan(new RelativeSizeSpan((float) scalefactor), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan.setSpan(new ForegroundColorSpan(0xff000000), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			mainText.setText(wordtoSpan);

		}
		
		
	}
	
	@Override 
	public void onResume() {
					
		// Refreshing here picks up numbers saved in EnterPlayerIdActivity when the user comes
		// back.
		updateActivity();
		
	    // Don't animate transitions, just pop up the activity
		overridePendingTransition(0,0);

		// Start handler that checks network status every 6 seconds
		
		networkHandler.postDelayed(networkRunnable, 0); 
		
		super.onResume();
	}
	
	@Override
	public void onPause () {
		super.onPause();
		
		// Removing the callback stops the polling loop while the screen is not in front. Without
		// it, the loop would keep rescheduling itself.
		networkHandler.removeCallbacks(networkRunnable);
		
	}
	
	/**
	 * Maps the uppercase letters Q–Z to the digits 1–9 and then 0. Each pattern is a single
	 * literal letter, so replaceAll acts as a plain replace. Lowercase letters and all other
	 * characters are left as they are.
	 */
	public String replaceLetters(String convert_string) {
		
		String converted_string;
		
		converted_string = convert_string.replaceAll("Q", "1");
		converted_string = converted_string.replaceAll("R", "2");
		converted_string = converted_string.replaceAll("S", "3");
		converted_string = converted_string.replaceAll("T", "4");
		converted_string = converted_string.replaceAll("U", "5");
		converted_string = converted_string.replaceAll("V", "6");
		converted_string = converted_string.replaceAll("W", "7");
		converted_string = converted_string.replaceAll("X", "8");
		converted_string = converted_string.replaceAll("Y", "9");
		converted_string = converted_string.replaceAll("Z", "0");

		return converted_string;

	}
	
	/**
	 * Uses Double.parseDouble, so "12", "-3", "2.5" and "1e3" all count as numeric, as do "NaN"
	 * and "Infinity". Surrounding whitespace is ignored, and an empty string returns false.
	 */
	public static boolean isNumeric(String str)
	{
	  try
	  {
	    Double.parseDouble(str);
	  }
	  catch(NumberFormatException nfe)
	  {
	    return false;
	  }
	  return true;
	}
	
	
	
}
