/*
 * Shows the screen for entering how many tricks declarer took, as a grid of over-trick, made and
 * under-trick buttons built in onCreate from the stored contract level. Each button's tag holds
 * the total trick count. tricklistener stores that count, refreshes the header fragment and opens
 * whichever screen Sqlhelper.firstempty reports next. While the activity is resumed, a handler
 * polls the server status every six seconds, and commcheckfinished redraws the battery and network
 * icons from each reply. Header callbacks handle navigation, a long press on help that opens the
 * TD PIN screen, and a short tap that shows a help page; the TD button sends a call request whose
 * reply TDCalled reports.
 */
package com.galvivia.bridgetab;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvivia.bridgetab.CommunicationFunctions.OnComFinishedListener;
import com.galvivia.bridgetab.Misc.BatteryFunctions;
import com.galvivia.bridgetab.Misc.Names;

import java.util.Timer;
import java.util.TimerTask;

public class TricksEURActivity extends FragmentActivity implements HeaderFragment.OnFragmentInteractionListener {

	/**
	 * Timer armed when the help button goes down; whether it is null is the state later touch
	 * events use to tell if a press is still pending.
	 */
	Timer pinTimer;
    TimerTask pinTask;
	/**
	 * Relative text-size multiplier set in onCreate from the screen width in dp: 2.0 below 400 dp,
	 * 2.5 otherwise.
	 */
	float scalefactor=1.0f;
	/**
	 * Read from the intent extras in updateActivity; a value of 1 makes the header's made button
	 * open LeadActivity instead of a tricks screen.
	 */
	int replace_lead=0;
	/**
	 * Absolute text size from the "device_fontsize" setting, applied to the TD button label.
	 */
	int fontsize=0;
	BatteryFunctions battery;
	CommunicationFunctions servercomm, tdcomm;
	Handler networkHandler = new Handler();
	/**
	 * Re-posts itself every 6000 ms, so polling goes on until onPause removes it; onResume starts
	 * it with no delay, and each reply arrives through commcheckfinished.
	 */
	Runnable networkRunnable = new Runnable() {
		@Override
		public void run() {
			servercomm.sendReceive("checkserverstatusmain");
			networkHandler.postDelayed(this, 6000);
		}
	};

	@Override
	public void onFragmentInteraction(View v) {
		Sqlhelper mydb = Sqlhelper.getInstance(getApplicationContext());
		switch (v.getId()) {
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
			// Lead style is the low two bits of settings3: 0 opens TricksActivity, 2 opens
			// TricksMadeActivity, and 1 or 3 reopen this screen. For example settings3 = 6 gives 6
			// & 3 = 2. A replace_lead of 1 is checked first and takes precedence over the style.
			int leadstyle = (Integer.parseInt(mydb.get_setting("settings3")) & 0x03);
			if (replace_lead==1) {
				startActivity(new Intent(this, LeadActivity.class));
			} else if (leadstyle==0) {
				startActivity(new Intent(this, TricksActivity.class));
			} else if (leadstyle==2) {
				startActivity(new Intent(this, TricksMadeActivity.class));
			} else {
				startActivity(new Intent(this, TricksEURActivity.class));
			}
			break;
		case R.id.table_button:
			new Names(this).DisplayNames();
			break;
		}
	}

	@Override
	public void onFragmentInteraction(View v, MotionEvent me) {
   		pinTask = new TimerTask() {
    	    @Override
    	    public void run() {
    	    	Intent intent = new Intent(TricksEURActivity.this,TDPINActivity.class);
    	        startActivity(intent);
				if (pinTimer != null) pinTimer.cancel();
				pinTimer=null;
    	    }
    	}; 
	    Rect rect = new Rect();
		Button view = (Button) findViewById(R.id.help_button);
		view.getHitRect(rect);
		// Negative insets grow the rectangle by its own width and height on every side, so a
		// 100x50 hit rect becomes 300x150 and the finger can drift a little before the release
		// counts as outside.
		rect.inset(-rect.width(), -rect.height());
    	// Snapshot of pinTimer taken before this event changes anything; non-null means a press is
    	// still pending.
    	Timer timer = pinTimer;
    	if (me.getAction() == MotionEvent.ACTION_DOWN) { //Touch event.
			// Cancels any earlier timer so at most one long-press countdown runs at a time.
			if (timer != null) timer.cancel();
			pinTimer = new Timer();         
			pinTimer.schedule(pinTask, 1000);  
			v.setPressed(true);
    	}
    	else if ((me.getAction() == MotionEvent.ACTION_UP)&&(timer!=null)&&rect.contains(v.getLeft()+(int) me.getX(), v.getTop()+(int) me.getY())) {

    		// Cancelling before the second elapses stops the PIN screen from opening.
    		timer.cancel();

            AlertDialog.Builder builder = new AlertDialog.Builder(TricksEURActivity.this);
			builder.setTitle(getResources().getString(R.string.help_text));
			// Returning true from onCheckIsTextEditor makes the WebView count as a text editor for
			// input method purposes inside the dialog.
			WebView webview = new WebView(TricksEURActivity.this){  
				  @Override  
				  public boolean onCheckIsTextEditor(){  
				     return true;   
				  };  
			};
			boolean helptext_seen;
	        Sqlhelper mydb = Sqlhelper.getInstance(getApplicationContext());
	        String helptext = mydb.get_setting("suppresshelp");
	        // The help page is only shown while the "suppresshelp" setting is not "1"; otherwise
	        // the tap just releases the pressed state.
	        if (helptext.equals("1")) {
	        	helptext_seen=true;
	        } else helptext_seen=false;
	        if (!helptext_seen) {			
	
				webview.loadUrl("file:///android_asset/Help/html/tricks_related_to_contract.html");
				webview.getSettings().setBuiltInZoomControls(true);
				webview.getSettings().setUseWideViewPort(true);
				// Links open inside the same WebView rather than leaving the dialog, and the soft
				// keyboard is hidden once each page has loaded.
				webview.setWebViewClient(new WebViewClient() {
					@Override    
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
					@Override    
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);    
						InputMethodManager imm = (InputMethodManager)getSystemService(
							      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
		        });
	    
		        builder.setNegativeButton(getResources().getString(R.string.close), 
					      new DialogInterface.OnClickListener() {
					     @Override
					     public void onClick(DialogInterface dialog, int which) {
					     }
					});

			        AlertDialog helpdialog = builder.setView(webview)
			        .create();
	
				helpdialog.show();
				// Applied after show(), copying the current window attributes so that only width
				// and height change and the dialog fills the screen.
				WindowManager.LayoutParams helplayoutParams = new WindowManager.LayoutParams();
				helplayoutParams.copyFrom(helpdialog.getWindow().getAttributes());
				helplayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				helplayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
				helpdialog.getWindow().setAttributes(helplayoutParams);

	        }
            v.setPressed(false);
    		return;
    	}
    	else if ((me.getAction() == MotionEvent.ACTION_UP)&&(timer!=null)&&!rect.contains(v.getLeft()+(int) me.getX(), v.getTop()+(int) me.getY())) {
    		timer.cancel();
            v.setPressed(false);
    		return;
    	}
    	else if ((me.getAction() == MotionEvent.ACTION_MOVE)&&(timer!=null)&&!rect.contains(v.getLeft()+(int) me.getX(), v.getTop()+(int) me.getY())) {
    		timer.cancel();
    		pinTimer = null;
            v.setPressed(false);
    		return;
    	}
    	else if ((me.getAction() == MotionEvent.ACTION_CANCEL)&&(timer!=null)) {
    		timer.cancel();
            v.setPressed(false);
    		return;
    	}
		
	}	

    /**
     * Back button: closes this screen and returns to whatever started it.
     */
    Button.OnClickListener backlyssnare = new OnClickListener(){
              @Override
              public void onClick(View arg0) {
            	  
            	  finish();
            	  return;
              }
              
        };

    Button.OnClickListener tricklistener = new OnClickListener(){
              @Override
              public void onClick(View view) {
	        	  String trickstring = (String) view.getTag();
	    		  int extra_tricks = Integer.parseInt(trickstring);
	        	  
	              Sqlhelper mydb = Sqlhelper.getInstance(getApplicationContext());
	              mydb.set_setting(extra_tricks,"contract_tricks");
	              // The returned code picks the next screen: 1 board, 2 contract, 3 dealer, 4 a
	              // tricks screen chosen by lead style, 5 confirm. Any other value starts nothing,
	              // and the screen stays open with the updated header.
	              int nextactivity = mydb.firstempty(getApplicationContext());
	              
	              HeaderFragment fragment = (HeaderFragment)  getSupportFragmentManager().findFragmentById(R.id.frag_header);
	              // Refreshing the header here shows the stored count even when no new activity is
	              // started.
	              fragment.UpdateFragment();
	              
	              Intent intent;
	              
	              switch (nextactivity) {
	              	  case 1:
	            		  intent = new Intent(TricksEURActivity.this, ChooseBoard.class);
	                	  startActivity(intent);
	            		  break;
	            	  case 2:
	                      intent = new Intent(TricksEURActivity.this, DisplayContractActivity.class);
	                      startActivity(intent);            		  
	                      break;
	            	  case 3:
	                      intent = new Intent(TricksEURActivity.this, DealerActivity.class);
	                      startActivity(intent);            		  
	                      break;
	            	  case 4: 
							int leadstyle = (Integer.parseInt(mydb.get_setting("settings3")) & 0x03);
	                	  	if (leadstyle==0) {
	                	  		intent = new Intent(TricksEURActivity.this, TricksActivity.class);
	                      		startActivity(intent);
	                	  	} else if (leadstyle==2) {
	                	  		intent = new Intent(TricksEURActivity.this, TricksMadeActivity.class);
	                      		startActivity(intent);
	                	  	} else {
		                	  	intent = new Intent(TricksEURActivity.this, TricksEURActivity.class);
		                      	startActivity(intent);
	                	  	}
	                      break;
	            	  case 5:
	            		  intent = new Intent(TricksEURActivity.this,ConfirmActivity.class);
	                      startActivity(intent);            		                    		  
	            		  break;
	              }
        	  return;
              }
        };
        
        OnComFinishedListener commcheckfinished = new OnComFinishedListener() {
        	   @Override
        	   public void onComFinished() {
        		   battery.updateBattery();
        		   ImageView networkview = (ImageView) findViewById(R.id.network);
        		   if (networkview != null) {
	        		   if (servercomm.return_message[0].startsWith("nonetwork")) {
	        			   networkview.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
	        		   } else if (servercomm.return_message[0].startsWith("wrongnetwork")) {
	        			   networkview.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
	        		   } else if (servercomm.return_message[0].equals("timeout")) {
	        			   networkview.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));
	        		   } else {
	        			   networkview.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));
	        		   }
        		   }
        	   }
        	};
            
        Button.OnClickListener calltdlistener = new OnClickListener(){
            @Override
            public void onClick(View view) {
                
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TricksEURActivity.this);
            	if (prefs.contains("enabletd")&&prefs.getBoolean("enabletd", false)) {
            		tdcomm = new CommunicationFunctions(TricksEURActivity.this);
	            	String requesttdmessage = tdcomm.createCallTDMessage();
	                tdcomm.setOnComFinishedListener(TDCalled);
	                    
	                tdcomm.sendReceive(requesttdmessage);
            	} else {
            		// Red dialog telling the user that calling the TD is not enabled.
            		AlertDialog dialog = DialogMessages.createTextDialogColor(TricksEURActivity.this, TricksEURActivity.this.getResources().getString(R.string.calltd_notenabled),TricksEURActivity.this.getResources().getString(R.string.calltd),"red");
            		dialog.show();
            		Button pbut = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            		if (pbut!=null) pbut.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
            	}
            }
      };

      OnComFinishedListener TDCalled = new OnComFinishedListener() {
   	   @SuppressLint("DefaultLocale")
	   @Override
   	   public void onComFinished() {
   		   String returnstring=tdcomm.return_message[0];
   		   if (returnstring.equals("noresponse")||returnstring.equals("timeout")||returnstring.startsWith("nonetwork")||returnstring.startsWith("wrongnetwork")) {
            	AlertDialog dialog = DialogMessages.createTextDialog(TricksEURActivity.this, TricksEURActivity.this.getResources().getString(R.string.calltd_fail),TricksEURActivity.this.getResources().getString(R.string.calltd));
        		dialog.show();
        		Button pbut = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        		if (pbut!=null) pbut.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
   		   }
   		   else if (returnstring.equals("calltddisabled")) {
			   AlertDialog dialog = DialogMessages.createTextDialog(TricksEURActivity.this, TricksEURActivity.this.getResources().getString(R.string.calltd_maxlicences),TricksEURActivity.this.getResources().getString(R.string.calltd));
			   dialog.show();
			   Button pbut = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			   if (pbut!=null) pbut.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
		   } else {
			   String[] returnmessage = returnstring.split(";");
   		   	   if (returnmessage[0].contains("notd")) {
   		   		// Strips the prefix from the first field and caps the wait at 3600. For example
   		   		// "notd:5000;x" gives the first field "notd:5000" and then 3600.
   		   		int time = Integer.parseInt(returnmessage[0].replace("notd:", ""));
   		   		if (time>3600) time=3600;
   		   		String dialogmsg = String.format(TricksEURActivity.this.getResources().getString(R.string.calltd_notd),time);
           		AlertDialog dialog = DialogMessages.createTextDialogColor(TricksEURActivity.this, dialogmsg,TricksEURActivity.this.getResources().getString(R.string.calltd_nocontact),"red");
           		dialog.show();
           		Button pbut = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
           		if (pbut!=null) pbut.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
   		   	   } else {
   		   		    // The queue number is parsed from the whole reply and shown one higher, so
   		   		    // "Qno:2" is displayed as 3.
   		   		    String dialogmsg = getResources().getString(R.string.calltd_queue1)+(Integer.parseInt(returnstring.replace("Qno:", ""))+1);
	           		AlertDialog dialog = DialogMessages.createTextDialogColor(TricksEURActivity.this, dialogmsg,TricksEURActivity.this.getResources().getString(R.string.calltd),"green");
	           		dialog.show();
	           		Button pbut = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	           		if (pbut!=null) pbut.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
   		   	   }
   		   }
   	   }
      };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    overridePendingTransition(0, 0);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_tricks_eur);
	    
	    // servercomm and its listener must exist before onResume posts the first poll.
	    servercomm = new CommunicationFunctions(this);
	    servercomm.setOnComFinishedListener(commcheckfinished);
	    battery = new BatteryFunctions(this);

		Display display = getWindowManager().getDefaultDisplay();			
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		findViewById(R.id.tricks_eur_layout).setSystemUiVisibility(1);

		float logicalDensity = getResources().getDisplayMetrics().density;
		int windowHeightPixels = metrics.heightPixels;
		float windowWidthDp = metrics.widthPixels / logicalDensity;
        final Sqlhelper mydb = Sqlhelper.getInstance(getApplicationContext());
		// Width in dp decides the scale. For example 1080 px at density 3 is 360 dp, which is
		// below 400, so 2.0.
		if (windowWidthDp<400) {
			scalefactor=2.0f;
		} else {
			scalefactor=2.5f;
		}
		fontsize = Integer.parseInt(mydb.get_setting("device_fontsize"));
	
        
        //set listener for back button
        Button backbutton = (Button) findViewById(R.id.button_back);
        backbutton.setOnClickListener(backlyssnare);
        Spannable tempspan = new SpannableString((String) getResources().getText(R.string.back));
		tempspan.setSpan(new RelativeSizeSpan(scalefactor), 0, tempspan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		backbutton.setText(tempspan);
        
        // Placed after setContentView because updateActivity looks up the header fragment in the
        // inflated layout.
        updateActivity();              
        
        //orientation lock
        String orientation = mydb.get_setting("orientation");
        // "normal" or an empty setting locks portrait; any other value locks reverse portrait.
        if (orientation.equals("normal")||orientation.equals("")) {
       		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    } else {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	    }
        
        //add buttons for overtricks, undertricks, made
        LinearLayout buttonlayout = (LinearLayout) findViewById(R.id.made_buttons);

        // A params object is shared by every view it is given to. The margins of layoutParams0 are
        // set only while building the over-trick rows, so with a level-7 contract the labels and
        // under-trick buttons keep zero margins.
        LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // Label rows get weight 0.5 and button rows weight 1, each with height 0, so the rows
        // divide the vertical space by weight alone.
        LinearLayout.LayoutParams layoutParams1a = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
        layoutParams1.rightMargin=10;
        layoutParams1.leftMargin=10;
        layoutParams1.bottomMargin=5;
        layoutParams1.topMargin=5;
        layoutParams2.weight=1.0f;
        layoutParams2.height=0;
        layoutParams1a.weight=0.5f;
        layoutParams1a.height=0;
        
        int contractlevel = Integer.parseInt(mydb.get_setting("contract_level"));
        
        LinearLayout toplayout = new LinearLayout(this);
        toplayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        toplayout.setLayoutParams(layoutParams1a);
        TextView toplabel = new TextView(this);
        toplabel.setLayoutParams(layoutParams0);
        toplabel.setGravity(Gravity.CENTER_HORIZONTAL);
        // At level 7 there are 7 - 7 = 0 possible over-tricks, so the label and rows are skipped
        // entirely.
        if (contractlevel!=7) {	//overtricks only if overtricks are possible
	        Spannable longbuttontext = new SpannableString(getResources().getString(R.string.trickentry_overtricks));
	        longbuttontext.setSpan(new RelativeSizeSpan(scalefactor*0.7f), 0, longbuttontext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        toplabel.setText(longbuttontext);
	        toplayout.addView(toplabel);
	        buttonlayout.addView(toplayout);
        
	        LinearLayout newlayout = new LinearLayout(this);
	        newlayout.setLayoutParams(layoutParams2);
			newlayout.setGravity(Gravity.CENTER);
			layoutParams0.rightMargin=5;
			layoutParams0.leftMargin=5;
	        layoutParams0.bottomMargin=10;
	        layoutParams0.topMargin=0;
	        TrickButton buttontrick;
	        int counter=0;
	        
	        // Builds 7 - level buttons in rows of four. Each tag is level + 6 + n; for example at
	        // level 2, "+3" carries "11".
	        for (int n=1; n<=7-contractlevel; n++) {
	        	// counter is never reset, so this break happens once only. For levels 1 to 7 there
	        	// are at most six buttons (level 1), so two rows are enough.
	        	if (counter==4) {
	        		buttonlayout.addView(newlayout);
	        		newlayout = new LinearLayout(this);
	        		newlayout.setLayoutParams(layoutParams2);
	        		newlayout.setGravity(Gravity.CENTER);
			
	        	}
	        	counter++;
	        	buttontrick = new TrickButton(this);
	        	buttontrick.setBackgroundResource(R.drawable.customtablebutton);
	        	buttontrick.setLayoutParams(layoutParams0);
	        	String trickstring = String.format("+%d",n);        	
	        	buttontrick.settrick(trickstring);       	
	        	buttontrick.setTag(Integer.toString(contractlevel+n+6));
	            buttontrick.setOnClickListener(tricklistener);
	        	newlayout.addView(buttontrick);
	        }
	        // Pads the last row with invisible buttons up to four, so its buttons line up with the
	        // full rows. For example level 1 gives 6 buttons, rows of 4 and 2, plus 2 invisible
	        // buttons.
	        int counter2 = counter%4;
	        if (counter2!=0) {
	        	for (int n=0; n<4-counter2; n++) {
	        		buttontrick = new TrickButton(this);
		        	buttontrick.setLayoutParams(layoutParams0);
		        	buttontrick.setVisibility(View.INVISIBLE);
		        	newlayout.addView(buttontrick);
	        	}
	        }
	        buttonlayout.addView(newlayout);
        }
		toplayout = new LinearLayout(this);
        toplayout.setLayoutParams(layoutParams1a);
        toplayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
         toplabel = new TextView(this);
        toplabel.setLayoutParams(layoutParams0);
        toplabel.setGravity(Gravity.CENTER_HORIZONTAL);
        Spannable longbuttontext = new SpannableString(getResources().getString(R.string.trickentry_just_made));
        longbuttontext.setSpan(new RelativeSizeSpan(scalefactor*0.7f), 0, longbuttontext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        toplabel.setText(longbuttontext);
        toplayout.addView(toplabel);
        buttonlayout.addView(toplayout);
        
        LinearLayout centrallayout = new LinearLayout(this);
        centrallayout.setLayoutParams(layoutParams2);
        centrallayout.setGravity(Gravity.CENTER);
        Button tmpbutton = new Button(this);
        tmpbutton.setBackgroundResource(R.drawable.customtablebutton);
        tmpbutton.setLayoutParams(layoutParams1); 
        // The made button's tag is set below, after contractlevel has been turned into a trick
        // count.
        longbuttontext = new SpannableString("=");
        longbuttontext.setSpan(new RelativeSizeSpan(scalefactor*1.4f), 0, longbuttontext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        longbuttontext.setSpan(new ForegroundColorSpan(Color.WHITE), 0, longbuttontext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        longbuttontext.setSpan(new StyleSpan(Typeface.BOLD), 0, longbuttontext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tmpbutton.setText(longbuttontext);
        // from here on contractlevel holds the number of tricks needed to make the contract
        contractlevel += 6;
        String trickstring = Integer.toString(contractlevel);
        tmpbutton.setTag(trickstring);
        tmpbutton.setOnClickListener(tricklistener);
        centrallayout.addView(tmpbutton);
        buttonlayout.addView(centrallayout);
                
        //undertricks row
        toplayout = new LinearLayout(this);
        toplayout.setLayoutParams(layoutParams1a);
        toplayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        toplabel = new TextView(this);
        toplabel.setLayoutParams(layoutParams0);
        toplabel.setGravity(Gravity.CENTER_HORIZONTAL);
        longbuttontext = new SpannableString(getResources().getString(R.string.trickentry_undertricks));
        longbuttontext.setSpan(new RelativeSizeSpan(scalefactor*0.7f), 0, longbuttontext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        toplabel.setText(longbuttontext);
        toplayout.addView(toplabel);
        buttonlayout.addView(toplayout);
                
        LinearLayout newlayout = new LinearLayout(this);
        newlayout.setLayoutParams(layoutParams2);
		newlayout.setGravity(Gravity.CENTER);
        TrickButton buttontrick;
        
        int counter=0;
        // Under-trick buttons run from -1 down to -(level + 6), with tag tricks - n, so the last
        // one records zero tricks. (n - 4) % 4 == 1 holds for n = 5, 9, 13, starting a new row
        // after every fourth button. For example level 7 gives 13 buttons in rows of 4, 4, 4 and
        // 1, then 3 invisible fillers.
        for (int n=1; n<=(contractlevel); n++) {
        	if (((n-4)%4)==1) {	//new row every four buttons
        		buttonlayout.addView(newlayout);
        		newlayout = new LinearLayout(this);
        		newlayout.setLayoutParams(layoutParams2);
        		newlayout.setGravity(Gravity.CENTER);
        	}
        	buttontrick = new TrickButton(this);
        	buttontrick.setBackgroundResource(R.drawable.custombackbutton);
        	buttontrick.setLayoutParams(layoutParams0);  
        	trickstring = String.format("-%d",n);
        	buttontrick.settrick(trickstring);  
        	String tagstring = Integer.toString(contractlevel-n);
        	buttontrick.setTag(tagstring);
            buttontrick.setOnClickListener(tricklistener);
        	newlayout.addView(buttontrick);
            counter++;
        }
        int counter2 = counter%4;
        if (counter2!=0) {
        	for (int n=0; n<4-counter2; n++) {
        		buttontrick = new TrickButton(this);
	        	buttontrick.setLayoutParams(layoutParams0);
	        	buttontrick.setVisibility(View.INVISIBLE);
	        	newlayout.addView(buttontrick);
        	}
        }
        buttonlayout.addView(newlayout);
	
        Button tdcall = (Button) findViewById(R.id.button_td);
        tdcall.setOnClickListener(calltdlistener);
        Spannable tempspantd = new SpannableString((String) getResources().getText(R.string.TD));
		// Uses an absolute size from the device setting rather than the scalefactor used for the
		// other labels.
		tempspantd.setSpan(new AbsoluteSizeSpan(fontsize), 0, tempspantd.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tdcall.setText(tempspantd);
        
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates this screen's menu; only the home item is handled, and it navigates up.
		getMenuInflater().inflate(R.menu.tricks_eur, menu);
		return true;
	}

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
     * Refreshes the header, then reads replace_lead from the launch extras. getInt gives 0 when
     * the key is absent, and without extras the field stays 0. When bit 0x10 of settings1 is set
     * (for example settings1 = 0x12) and replace_lead is 1, the header is switched with
     * replaceTrickswLead.
     */
    public void updateActivity() {
 	  HeaderFragment fragment = (HeaderFragment)  getSupportFragmentManager().findFragmentById(R.id.frag_header);
  	  fragment.UpdateFragment();

	  Sqlhelper mydb = Sqlhelper.getInstance(getApplicationContext());
      Bundle extras = getIntent().getExtras();
      if (extras!=null) {
    	  replace_lead = extras.getInt("replace_lead");
          int settings1 = Integer.parseInt(mydb.get_setting("settings1"));
          if (((settings1&0x10)==0x10)&&(replace_lead==1)) 
        	  fragment.replaceTrickswLead();
      }
  }

	@Override
	public void onResume() {
		HeaderFragment fragment = (HeaderFragment)  getSupportFragmentManager().findFragmentById(R.id.frag_header);
	  	fragment.UpdateFragment();
		overridePendingTransition(0, 0);
		// Starts the polling chain at once. Because the runnable re-posts itself, removeCallbacks
		// in onPause is the only thing that stops it while the screen is hidden.
		networkHandler.postDelayed(networkRunnable, 0);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		networkHandler.removeCallbacks(networkRunnable);
	}

}
