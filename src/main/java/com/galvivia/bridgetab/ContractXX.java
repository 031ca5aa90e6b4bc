/*
 * A screen for choosing whether the current contract is doubled, redoubled or left undoubled, with
 * the contract drawn in large coloured suit glyphs. onCreate sets up the full-screen window, the
 * suit colours, the scale factor and the TD button, then calls updateActivity, which binds the
 * choice buttons and renders the contract read through Sqlhelper. Each choice passes its marker to
 * set_setting, refreshes the header fragment and opens the activity picked by firstempty. Between
 * onResume and onPause, a Handler loop polls server status every six seconds and commcheckfinished
 * redraws the battery and network indicators.
 */
package com.galvivia.bridgetab;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.BatteryFunctions;
import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;
import com.galvivia.bridgetab.Misc.Names;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also receives header fragment callbacks: plain clicks jump to other steps, and raw touches on
 * the help button tell a tap (help dialog) from a one-second hold (TDPIN screen).
 */
public class ContractXX extends FragmentActivity implements HeaderFragment.OnFragmentInteractionListener {

	Typeface card_font;
	BatteryFunctions battery;
	/**
	 * Used only for the periodic status check, and its listener is commcheckfinished; TD calls use
	 * a separate instance so the two replies never share return_message.
	 */
	CommunicationFunctions servercomm;
	/**
	 * Recreated on every enabled TD button press; TDCalled reads its return_message after the
	 * reply arrives.
	 */
	CommunicationFunctions tdcomm;
	
	int clubcolour, diamondcolour, heartcolour, spadecolour;
	/**
	 * 1 on narrow screens and 2.5 on wide ones (set in onCreate); it multiplies every
	 * RelativeSizeSpan in updateActivity.
	 */
	float scalefactor = 1;
	/**
	 * Pixel size from the device_fontsize setting, applied only to the TD button label through an
	 * AbsoluteSizeSpan.
	 */
	int fontsize = 0;
	/**
	 * Holds the pending long-press timer from the last ACTION_DOWN on the help button; it is null
	 * when no hold is being timed, and the TimerTask clears it once it fires.
	 */
	Timer tid;
	/**
	 * Created on the UI thread in field initialisation, so networkRunnable and the listener it
	 * triggers run on the main looper.
	 */
	Handler networkHandler = new Handler();
	TimerTask tt;
	
	/**
	 * Re-posts itself after each send, so a single post from onResume starts a chain that repeats
	 * every 6000 ms until onPause removes it.
	 */
	Runnable networkRunnable = new Runnable() {
		
		@Override
		public void run() {
			servercomm.sendReceive("checkserverstatusmain");
			networkHandler.postDelayed(this, 6000);
			
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_contract_xx);
		
		servercomm = new CommunicationFunctions(this);
		servercomm.setOnComFinishedListener(commcheckfinished);
		battery = new BatteryFunctions(this);
		
		// The card font is applied later, by CustomTypefaceSpan, only to the suit character of the
		// contract.
		card_font=Typeface.createFromAsset(getAssets(), "fonts/cards21.ttf");

	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	   		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    // Low-profile mode dims the system bars; onWindowFocusChanged applies it again after focus
	    // comes back.
	    findViewById(R.id.xx_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE); 
		
	    // Find screen width in dp
	    float dpi, actual_width;
	    int width_px, height_px;
	    DisplayMetrics metrics = new DisplayMetrics();
	    Display display = getWindowManager().getDefaultDisplay();
	    display.getMetrics(metrics);
	    dpi = getResources().getDisplayMetrics().density;
	    height_px = metrics.heightPixels;
	    width_px = metrics.widthPixels;
	    // Width in density-independent pixels: for example, 1080 px at density 3.0 gives 360 dp,
	    // so scalefactor stays 1; 1600 px at density 2.0 gives 800 dp, so it becomes 2.5.
	    actual_width = width_px/dpi;
		
	    
		Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		
		// Set colours for cards
		if (settings.contains("clubcolour"))
			clubcolour = settings.getInt("clubcolour", Color.rgb(0x14, 0xb3, 0x32));
		else
			clubcolour = Color.rgb(0x14, 0xb3, 0x32);
		if (settings.contains("diamondcolour"))
			diamondcolour = settings.getInt("diamondcolour", Color.rgb(0xff, 0x80, 0));
		else
			diamondcolour = Color.rgb(0xff, 0x80, 0);
		if (settings.contains("heartcolour"))
			heartcolour = settings.getInt("heartcolour", Color.rgb(0xff, 0, 0));
		else
			heartcolour =  Color.rgb(0xff, 0, 0);
		if (settings.contains("spadecolour"))
			spadecolour = settings.getInt("spadecolour", Color.rgb(0, 0, 0xff));
		else
			spadecolour =  Color.rgb(0, 0, 0xff);

		String orientationString = sqlhelper.get_setting("orientation");
		// An empty or "normal" orientation setting locks the screen in portrait; any other value
		// turns it upside down (reverse portrait).
		if (orientationString.equals("normal") || orientationString.equals(""))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);


		
		if (actual_width < 400)
			scalefactor = 1;	
		else
			scalefactor = (float) 2.5;
		
       	// Integer.parseInt throws NumberFormatException if device_fontsize is empty or
       	// non-numeric, so this setting must hold a whole number before the screen opens.
       	fontsize=Integer.parseInt(sqlhelper.get_setting("device_fontsize"));
       	
		Button td_button = (Button) findViewById(R.id.button_td);
		td_button.setOnClickListener(calltdlistener);		
		Spannable spanString = new SpannableString((String) this.getResources().getText(R.string.TD));
		spanString.setSpan(new AbsoluteSizeSpan(fontsize), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		td_button.setText(spanString);
		
		// Also called again from onResume, so on the first start the labels and contract are
		// rendered twice.
		updateActivity();
		
	}
	
	/**
	 * Rebinds the five button listeners, rescales every label by scalefactor, renders the contract
	 * into Text1 and then asks the header fragment to refresh; it can be called repeatedly because
	 * each call replaces the text and listeners.
	 */
	public void updateActivity() {
		
		Button button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(backlyssnare);
		Spannable spanString = new SpannableString((String) this.getResources().getText(R.string.back));
		spanString.setSpan(new RelativeSizeSpan(scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		button_back.setText(spanString);
		
		Button button_OK = (Button) findViewById(R.id.button_forward);
		button_OK.setOnClickListener(OKlyssnare);
		spanString = new SpannableString((String) this.getResources().getText(R.string.forward));
		spanString.setSpan(new RelativeSizeSpan(scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		button_OK.setText(spanString);
		
		Button button_X = (Button) findViewById(R.id.button_double);
		button_X.setOnClickListener(Xlyssnare);
		spanString = new SpannableString((String) this.getResources().getText(R.string.double_bid));
		spanString.setSpan(new RelativeSizeSpan(scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		button_X.setText(spanString);
		
		Button button_XX = (Button) findViewById(R.id.button_redouble);
		button_XX.setOnClickListener(XXlyssnare);
		spanString = new SpannableString((String) this.getResources().getText(R.string.redouble_bid));
		spanString.setSpan(new RelativeSizeSpan(scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		button_XX.setText(spanString);
		
		Button button_no = (Button) findViewById(R.id.no_double);
		button_no.setOnClickListener(nodlyssnare);
		spanString = new SpannableString((String) this.getResources().getText(R.string.no));
		spanString.setSpan(new RelativeSizeSpan(scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		button_no.setText(spanString);
		
		TextView txt_doublechoice = (TextView)findViewById(R.id.doubletext);
		spanString = new SpannableString((String) this.getResources().getText(R.string.doublechoice));
		spanString.setSpan(new RelativeSizeSpan(scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_doublechoice.setText(spanString);
		
		TextView txt_or = (TextView)findViewById(R.id.ortext);
		spanString = new SpannableString((String) this.getResources().getText(R.string.or));
		spanString.setSpan(new RelativeSizeSpan(scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_or.setText(spanString);
		
		// Retrieve contract values 
		Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
			
		// contract_suit is checked first: when it matches contr_skip or contr_pass, that word is
		// shown in place of the contract string.
		String suit = sqlhelper.get_setting("contract_suit");

		String contract = sqlhelper.current_get_contract(ContractXX.this);
	    spanString = new SpannableString(contract);

		// Skip text is only enlarged four times; pass text is also coloured with the fixed green
		// 0xFF14B332.
		if (suit.equals(this.getResources().getString(R.string.contr_skip)) || suit.equals(this.getResources().getString(R.string.contr_pass))) {
			if (suit.equals(this.getResources().getString(R.string.contr_skip))) {
		    	spanString = new SpannableString(suit);
	    		spanString.setSpan(new RelativeSizeSpan(4*scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if (suit.equals(this.getResources().getString(R.string.contr_pass))) {
		    	spanString = new SpannableString(suit);
		    	spanString.setSpan(new ForegroundColorSpan(0xFF14B332), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	spanString.setSpan(new RelativeSizeSpan(4*scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
				
		}
		
		

    	else if (contract.regionMatches(1, getResources()
                .getString(R.string.symbol_nt), 0, 2)) {
    		spanString.setSpan(new RelativeSizeSpan(4*scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
		else if (contract.regionMatches(1, this
                .getResources().getString(R.string.new_club), 0, 1)) {
			spanString.setSpan(new ForegroundColorSpan(clubcolour), 1, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			CustomTypefaceSpan cardSpan = new CustomTypefaceSpan(card_font);
			spanString.setSpan(cardSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		spanString.setSpan(new RelativeSizeSpan(4*scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (contract.regionMatches(1, this
                .getResources().getString(R.string.new_diamond), 0, 1)) {
			spanString.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			CustomTypefaceSpan cardSpan = new CustomTypefaceSpan(card_font);
			spanString.setSpan(cardSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		spanString.setSpan(new RelativeSizeSpan(4*scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (contract.regionMatches(1, this
                .getResources().getString(R.string.new_heart), 0, 1)) {
			spanString.setSpan(new ForegroundColorSpan(heartcolour), 1, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			CustomTypefaceSpan cardSpan = new CustomTypefaceSpan(card_font);
			spanString.setSpan(cardSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		spanString.setSpan(new RelativeSizeSpan(4*scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (contract.regionMatches(1, this
                .getResources().getString(R.string.new_spade), 0, 1)) {
			spanString.setSpan(new ForegroundColorSpan(spadecolour), 1, 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			CustomTypefaceSpan cardSpan = new CustomTypefaceSpan(card_font);
			spanString.setSpan(cardSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		spanString.setSpan(new RelativeSizeSpan(4*scalefactor), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
    	// If no branch matched, the contract text is shown exactly as current_get_contract
    	// returned it, with no colour or size spans.
    	TextView bid =  (TextView) findViewById(R.id.Text1);
		bid.setText(spanString);
		HeaderFragment header = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
		header.UpdateFragment();		
		
	}
	
	

	
	/**
	 * Closes this screen and returns to whichever activity started it, without changing the double
	 * setting.
	 */
	View.OnClickListener backlyssnare= new View.OnClickListener() {
		@Override
		public void onClick (View v) {
	        finish();
		}
	};

	/**
	 * Continues without touching contract_double, keeping whatever value was stored before.
	 */
	View.OnClickListener OKlyssnare= new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			
			Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
			
			// firstempty returns a number from 1 to 5 that selects the next screen; the switch has
			// no default, so any other value leaves the user on this screen.
			int place_to_go = sqlhelper.firstempty(getApplicationContext());
			switch (place_to_go)
			{
				case 1:
					Intent noActivity = new Intent(ContractXX.this, ChooseBoard.class);
					startActivity(noActivity);
					break;
				case 2:
					Intent slActivity = new Intent(ContractXX.this, DisplayContractActivity.class);
			        startActivity(slActivity);
					break;
				case 3:
					Intent slActivity2 = new Intent(ContractXX.this, DealerActivity.class);
			        startActivity(slActivity2);
					break;
				case 4:
					// Only the two low bits of settings3 matter: 0 opens TricksActivity, 2 opens
					// TricksMadeActivity, and 1 or 3 open TricksEURActivity. For example, "6"
					// gives 6 & 3 = 2, so TricksMadeActivity opens.
					int tricks = Integer.parseInt(sqlhelper.get_setting("settings3"))&0x03;
					if (tricks == 0)
					{
						Intent slActivity3 = new Intent(ContractXX.this, TricksActivity.class);
				        startActivity(slActivity3);
					}
					else if (tricks == 2)
					{
						Intent slActivity3 = new Intent(ContractXX.this, TricksMadeActivity.class);
				        startActivity(slActivity3);
					}
					else 
					{
						Intent slActivity3 = new Intent(ContractXX.this, TricksEURActivity.class);
				        startActivity(slActivity3);
					}
					break;
				case 5:
					Intent confActivity = new Intent(ContractXX.this, ConfirmActivity.class);
			        startActivity(confActivity);
					break;
			}
			
		}
	};
	
	View.OnClickListener Xlyssnare= new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
			// Passes "x" together with the contract_double key to set_setting, then refreshes the
			// header before navigating so that it already shows the new value.
			sqlhelper.set_setting("x", "contract_double");
			HeaderFragment head = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.frag_header);
			head.UpdateFragment();
			int place_to_go = sqlhelper.firstempty(getApplicationContext());
			switch (place_to_go)
			{
				case 1:
					Intent noActivity = new Intent(ContractXX.this, ChooseBoard.class);
					startActivity(noActivity);
					break;
				case 2:
					Intent slActivity = new Intent(ContractXX.this, DisplayContractActivity.class);
			        startActivity(slActivity);
					break;
				case 3:
					Intent slActivity2 = new Intent(ContractXX.this, DealerActivity.class);
			        startActivity(slActivity2);
					break;
				case 4:
					int tricks = Integer.parseInt(sqlhelper.get_setting("settings3"))&0x03;
					if (tricks == 0)
					{
						Intent slActivity3 = new Intent(ContractXX.this, TricksActivity.class);
				        startActivity(slActivity3);
					}
					else if (tricks == 2)
					{
						Intent slActivity3 = new Intent(ContractXX.this, TricksMadeActivity.class);
				        startActivity(slActivity3);
					}
					else 
					{
						Intent slActivity3 = new Intent(ContractXX.this, TricksEURActivity.class);
				        startActivity(slActivity3);
					}
					break;
				case 5:
					Intent confActivity = new Intent(ContractXX.this, ConfirmActivity.class);
			        startActivity(confActivity);
					break;
			}
			
		}
	};
	
	View.OnClickListener XXlyssnare= new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
			// Same flow as the double button, but with the "xx" marker.
			sqlhelper.set_setting("xx", "contract_double");
			HeaderFragment head = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.frag_header);
			head.UpdateFragment();
			int place_to_go = sqlhelper.firstempty(getApplicationContext());
			switch (place_to_go)
			{
				case 1:
					Intent noActivity = new Intent(ContractXX.this, ChooseBoard.class);
					startActivity(noActivity);
					break;
				case 2:
					Intent slActivity = new Intent(ContractXX.this, DisplayContractActivity.class);
			        startActivity(slActivity);
					break;
				case 3:
					Intent slActivity2 = new Intent(ContractXX.this, DealerActivity.class);
			        startActivity(slActivity2);
					break;
				case 4:
					int tricks = Integer.parseInt(sqlhelper.get_setting("settings3"))&0x03;
					if (tricks == 0)
					{
						Intent slActivity3 = new Intent(ContractXX.this, TricksActivity.class);
				        startActivity(slActivity3);
					}
					else if (tricks == 2)
					{
						Intent slActivity3 = new Intent(ContractXX.this, TricksMadeActivity.class);
				        startActivity(slActivity3);
					}
					else 
					{
						Intent slActivity3 = new Intent(ContractXX.this, TricksEURActivity.class);
				        startActivity(slActivity3);
					}
					break;
				case 5:
					Intent confActivity = new Intent(ContractXX.this, ConfirmActivity.class);
			        startActivity(confActivity);
					break;
			}
			
		}
	};
	
	View.OnClickListener nodlyssnare= new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
			// An empty string marks the contract as undoubled; the navigation that follows is the
			// same as for the other choices.
			sqlhelper.set_setting("", "contract_double");
			HeaderFragment head = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.frag_header);
			head.UpdateFragment();
			int place_to_go = sqlhelper.firstempty(getApplicationContext());
			switch (place_to_go)
			{
				case 1:
					Intent noActivity = new Intent(ContractXX.this, ChooseBoard.class);
					startActivity(noActivity);
					break;
				case 2:
					Intent slActivity = new Intent(ContractXX.this, DisplayContractActivity.class);
			        startActivity(slActivity);
					break;
				case 3:
					Intent slActivity2 = new Intent(ContractXX.this, DealerActivity.class);
			        startActivity(slActivity2);
					break;
				case 4:
					int tricks = Integer.parseInt(sqlhelper.get_setting("settings3"))&0x03;
					if (tricks == 0)
					{
						Intent slActivity3 = new Intent(ContractXX.this, TricksActivity.class);
				        startActivity(slActivity3);
					}
					else if (tricks == 2)
					{
						Intent slActivity3 = new Intent(ContractXX.this, TricksMadeActivity.class);
				        startActivity(slActivity3);
					}
					else 
					{
						Intent slActivity3 = new Intent(ContractXX.this, TricksEURActivity.class);
				        startActivity(slActivity3);
					}
					break;
				case 5:
					Intent confActivity = new Intent(ContractXX.this, ConfirmActivity.class);
			        startActivity(confActivity);
					break;
			}
			
		}
	};
	
	@Override
	public void onFragmentInteraction(View view) {
		Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());

		switch (view.getId()) {
		case R.id.table_button:
			new Names(this).DisplayNames();
			break;
		case R.id.button_board:
			startActivity(new Intent(this, ChooseBoard.class));
			break;
		case R.id.dealer_button:
			startActivity(new Intent(this, DealerActivity.class));
			break;
		case R.id.fragbutton:
			startActivity(new Intent(this, DisplayContractActivity.class));
			break;
		case R.id.made_button:
			int tricks = Integer.parseInt(sqlhelper.get_setting("settings3"))&0x03;
			if (tricks == 0)
			{
				Intent slActivity3 = new Intent(ContractXX.this, TricksActivity.class);
		        startActivity(slActivity3);
			}
			else if (tricks == 2)
			{
				Intent slActivity3 = new Intent(ContractXX.this, TricksMadeActivity.class);
		        startActivity(slActivity3);
			}
			else 
			{
				Intent slActivity3 = new Intent(ContractXX.this, TricksEURActivity.class);
		        startActivity(slActivity3);
			}
			break;
		}
	}

	@Override
	public void onFragmentInteraction(View view, MotionEvent event) {
		// A new task is built for every touch event, but it is only scheduled on ACTION_DOWN; it
		// runs on the Timer thread and sets tid to null, so a release after the hold has fired
		// finds no timer and opens no help.
		tt = new TimerTask() {

            public void run() {

            	Intent slActivity = new Intent(ContractXX.this, TDPINActivity.class);
		        startActivity(slActivity);
                if (tid != null)
                	tid.cancel();
                tid = null;
            }
    };
		Rect Rhelp = new Rect();
		Button help = (Button) findViewById(R.id.help_button);
        help.getHitRect(Rhelp);
        // Negative insets grow the hit rectangle by its own width and height on each side. For
        // example, a 40×40 button at (100,100)-(140,140) becomes (60,60)-(180,180), a 120×120
        // tolerance area.
        Rhelp.inset(-Rhelp.width(), -Rhelp.height());
        
        // The previous timer is captured before ACTION_DOWN replaces tid, so the branches below
        // cancel the timer that belongs to this gesture.
        Timer timer = tid;
        // Any earlier timer is cancelled first, so rapid repeated presses never leave two pending
        // TDPIN launches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	if (timer != null)
        		timer.cancel();
        	tid = new Timer();
        	tid.schedule(tt, 1000);
        	view.setPressed(true);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP && timer != null && Rhelp.contains(view.getLeft()+(int)event.getX(), view.getTop()+(int)event.getY())) {
        	timer.cancel();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContractXX.this);
            alertDialog.setTitle(getResources().getString(R.string.help_text));
            WebView wv;
			// Reporting itself as a text editor lets the WebView take keyboard focus inside the
			// dialog; onPageFinished then hides any soft keyboard that opened.
			wv = new WebView(ContractXX.this)
			{
			  @Override
			  public boolean onCheckIsTextEditor()
			  {
			      return true;
			  }
			};
			
			Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
			String suppress = sqlhelper.get_setting("suppresshelp");
			// When suppresshelp is "1", the press is still released and the long-press timer is
			// already cancelled, but no dialog appears.
			if (suppress.equals("1")) {  
	            view.setPressed(false);
				return;
			}
			
			wv.loadUrl("file:///android_asset/Help/html/double____rd__x___xx_.html");
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setUseWideViewPort(true);
			
			// Links are loaded inside the same WebView, so help navigation stays within the
			// dialog.
			wv.setWebViewClient(new WebViewClient()
			{
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url)
			    {
			        view.loadUrl(url);
			        return true;
			    }
			    public void onPageFinished(WebView wv, String url) {
			    	super.onPageFinished(wv, url);
			        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(wv.getWindowToken(), 0);
			    }

			});
			
			alertDialog.setNegativeButton(getResources().getString(R.string.close),
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            }
			        });
			Dialog d = alertDialog.setView(wv).create();
			d.show();
	     	// The copied attributes are resized after show() so that the help dialog fills the
	     	// screen.
	     	WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	     	layoutParams.copyFrom(d.getWindow().getAttributes());
	    	layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
	    	layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	    	d.getWindow().setAttributes(layoutParams);
			
            view.setPressed(false);
        	return;
		}
        else if (event.getAction() == MotionEvent.ACTION_UP && timer != null && !Rhelp.contains(view.getLeft()+(int)event.getX(), view.getTop()+(int)event.getY())) {
        	timer.cancel();
        	view.setPressed(false);
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE && !Rhelp.contains(view.getLeft()+(int)event.getX(), view.getTop()+(int)event.getY())) {
        	if (timer != null) {
        		timer.cancel();
        		tid = null;
        		view.setPressed(false);
        	}
        }
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contract_xx, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. Use NavUtils to
			// navigate up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onResume(){
		this.updateActivity();
	    overridePendingTransition(0, 0);
	    
	    // A zero delay runs the first status check at once; networkRunnable then repeats every
	    // 6000 ms.
	    networkHandler.postDelayed(networkRunnable, 0);

	    super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removing the callbacks breaks the self-reposting chain, so no status checks run while
		// the screen is paused.
		networkHandler.removeCallbacks(networkRunnable);

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		 // When focus is lost, for example because the notification shade was pulled down, the
		 // shade is collapsed through reflection on the hidden StatusBarManager and full-screen
		 // mode is applied again.
		 if (!hasFocus) {
		        try {
		          int currentapiVersion = Build.VERSION.SDK_INT;

		        Object service  = getSystemService("statusbar");
		        Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
		        Method collapse;
		        // API 16 and below use collapse
		        if (currentapiVersion <= 16) {
		           collapse = statusbarManager.getMethod("collapse");
		        } else {
		           collapse = statusbarManager.getMethod("collapsePanels");
		        }
		        collapse.setAccessible(true);
		        collapse.invoke(service);
		          
		       
			        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			   		           WindowManager.LayoutParams.FLAG_FULLSCREEN);
			        
			        findViewById(R.id.xx_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		         
		        } catch (Exception e) {
		        }
		 } 
	}

	/**
	 * Runs after each periodic status check: it refreshes the battery display, then picks the
	 * network icon from the first reply string.
	 */
	CommunicationFunctions.OnComFinishedListener commcheckfinished = new CommunicationFunctions.OnComFinishedListener() {
		
		@Override
		public void onComFinished() {
			battery.updateBattery();
	    	
	    	ImageView imageView = (ImageView) findViewById(R.id.network);
	    	if (imageView != null) {
	    	
		    	// Order matters: a "nonetwork" prefix gives the red icon, a "wrongnetwork" prefix
		    	// gives the second red icon, exactly "timeout" gives yellow, and any other reply
		    	// counts as connected (green).
		    	if (servercomm.return_message[0].startsWith("nonetwork"))
		    		imageView.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
		    	else if (servercomm.return_message[0].startsWith("wrongnetwork"))
		    		imageView.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
		    	else if (servercomm.return_message[0].equals("timeout"))
		    		imageView.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));
		    	else
		    		imageView.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));
	    	}
	    	
		}
	};
	
	View.OnClickListener calltdlistener= new View.OnClickListener() {
		@Override
		public void onClick (View v) {
			// enabletd is read from the default shared preferences and is treated as false when
			// the key is absent.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ContractXX.this);
			boolean tdenabled = false;
			if (settings.contains("enabletd"))
        		tdenabled = settings.getBoolean("enabletd", false);
							
			if (tdenabled) {
				// A fresh CommunicationFunctions is made for every call, so TDCalled always reads
				// the reply to the latest request.
				tdcomm = new CommunicationFunctions(ContractXX.this);
		        String message = tdcomm.createCallTDMessage();
		        tdcomm.setOnComFinishedListener(TDCalled);
		        tdcomm.sendReceive(message);
			}
			else {
				AlertDialog alertDialog = DialogMessages.createTextDialogColor(ContractXX.this, getResources().getString(R.string.calltd_notenabled), getResources().getString(R.string.calltd),"red");
				alertDialog.show();
				// getButton is called after show() because AlertDialog creates its buttons when it
				// is shown; the null check covers dialogs that have no positive button.
				Button nbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (nbutton != null)
					nbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			}				
		}
	};

	CommunicationFunctions.OnComFinishedListener TDCalled = new CommunicationFunctions.OnComFinishedListener() {
		
		@Override
		public void onComFinished() {
			
			String anser = tdcomm.return_message[0];
			// Network failures and missing replies share one failure dialog; calltddisabled gets
			// the licence message; every other reply is parsed below.
			if (anser.equals("noresponse") || anser.equals("timeout") || anser.startsWith("nonetwork") || anser.startsWith("wrongnetwork")) {
				AlertDialog alertDialog = DialogMessages.createTextDialog(ContractXX.this, getResources().getString(R.string.calltd_fail), getResources().getString(R.string.calltd));
				alertDialog.show();
				Button nbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (nbutton != null)
					nbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			}
			else if (anser.equals("calltddisabled")){
				AlertDialog alertDialog = DialogMessages.createTextDialog(ContractXX.this, getResources().getString(R.string.calltd_maxlicences), getResources().getString(R.string.calltd));
				alertDialog.show();
				Button nbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (nbutton != null)
					nbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			}
			else {				
				String[] parts = anser.split(";");
				// A first ';'-separated field containing "notd" carries a wait in seconds after
				// "notd:", capped at 3600. For example, "notd:5000;..." shows 3600, and "notd:90"
				// shows 90.
				if (parts[0].contains("notd")) {
					int seconds = Integer.parseInt(parts[0].replace("notd:", ""));
					if (seconds > 3600)
						seconds = 3600;
					String error_text = String.format(getResources().getString(R.string.calltd_notd),seconds);
					AlertDialog alertDialog = DialogMessages.createTextDialogColor(ContractXX.this, error_text, getResources().getString(R.string.calltd_nocontact),"red");
					alertDialog.show();
					Button nbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					if (nbutton != null)
						nbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
				}
				else {
					// Any other reply must be exactly "Qno:" followed by an integer, or parseInt
					// throws. The number is zero-based, so "Qno:0" is shown as queue position 1.
					int queue = Integer.parseInt(anser.replace("Qno:", ""));
					String error_text = getResources().getString(R.string.calltd_queue1) + (queue+1);
					AlertDialog alertDialog = DialogMessages.createTextDialogColor(ContractXX.this, error_text, getResources().getString(R.string.calltd), "green");
					alertDialog.show();
					Button nbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					if (nbutton != null)
						nbutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
					
				}
			}
		}
	};
}
