/*
 * Shows the screen where the user taps how many tricks were made or lost, builds those buttons
 * from the stored contract level, saves the chosen total and opens whichever screen the stored
 * progress says comes next. Buttons in the header fragment are routed through
 * onFragmentInteraction, while a long press on the help button opens a PIN screen and a short
 * press opens a help page. While the activity is resumed, a handler polls the server every six
 * seconds and commcheckfinished updates the network and battery icons. The TD button sends a call
 * request, and TDCalled turns the reply into a dialog.
 */
package com.galvivia.bridgetab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.BatteryFunctions;
import com.galvivia.bridgetab.Misc.Names;

import java.util.Timer;
import java.util.TimerTask;

public class TricksMadeActivity extends FragmentActivity implements
		HeaderFragment.OnFragmentInteractionListener {

	/**
	 * Multiplier for the RelativeSizeSpan text on this screen, set in onCreate: 2.0 on displays
	 * narrower than 400 dp, otherwise 2.5; the made and down captions use 70 percent of it.
	 */
	float scalefactor = 1.0f;
    /**
     * Set to 1 by updateActivity when the launching intent carries replace_lead=1; the header's
     * made button then opens LeadActivity instead of a tricks screen. It stays 0 when there are no
     * extras.
     */
    int replace_lead = 0;
    /**
     * Pixel size read from the device_fontsize setting and applied only to the TD button label.
     */
    int fontsize = 0;
	/**
	 * servercomm serves the periodic status poll, while tdcomm is rebuilt for each TD call so that
	 * its return_message belongs to that request.
	 */
	CommunicationFunctions servercomm,tdcomm;
	BatteryFunctions battery;
	Handler networkHandler = new Handler();
	/**
	 * Pending long-press timer for the help button, null when no press is being timed; both the
	 * timer task and the touch handler clear it.
	 */
	Timer tid;
	TimerTask tt;	

    /**
     * Routes taps on header-fragment buttons to the matching screen by view id; any other id does
     * nothing.
     */
    @Override
    public void onFragmentInteraction(View v) {
		int viewid = v.getId();
        Intent intent;
		
		Sqlhelper handler = Sqlhelper.getInstance(getApplicationContext());

        switch (viewid)
        {
            case R.id.button_board:
                intent = new Intent(TricksMadeActivity.this, ChooseBoard.class);
                startActivity(intent);
                break;

            case R.id.made_button:
            	// Only the low two bits of settings3 pick the trick-entry style: 0 opens
            	// TricksActivity, 2 reopens this activity, and 1 or 3 fall to default and open
            	// TricksEURActivity. When replace_lead is 1, every case opens LeadActivity
            	// instead.
            	int setting = Integer.parseInt(handler.get_setting("settings3")) & 0x03;

         		switch (setting)
        		{
        		case 0:
                	if (replace_lead == 1)
                	{
                		intent = new Intent(TricksMadeActivity.this, LeadActivity.class);
                        startActivity(intent);                		
                	}
                	else
                	{
                		intent = new Intent(TricksMadeActivity.this, TricksActivity.class);
                        startActivity(intent);                		
                	}
                	break;
        		default:
                	if (replace_lead == 1)
                	{
                		intent = new Intent(TricksMadeActivity.this, LeadActivity.class);
                        startActivity(intent);                		
                	}
                	else
                	{
                		intent = new Intent(TricksMadeActivity.this, TricksEURActivity.class);
                        startActivity(intent);                		
                	}
            		break;        			
        		case 2:
                	if (replace_lead == 1)
                	{
                		intent = new Intent(TricksMadeActivity.this, LeadActivity.class);
                        startActivity(intent);                		
                	}
                	else
                	{
                		intent = new Intent(TricksMadeActivity.this, TricksMadeActivity.class);
                        startActivity(intent);                		
                	}
            		break;        			
        		}	            	
                break;

            case R.id.dealer_button:
                intent = new Intent(TricksMadeActivity.this, DealerActivity.class);
                startActivity(intent);
                break;                	

            case R.id.table_button:
				Names nms = new Names(TricksMadeActivity.this);                	
            	nms.DisplayNames();
                break;

            case R.id.fragbutton:
                intent = new Intent(TricksMadeActivity.this, DisplayContractActivity.class);
                startActivity(intent);
                break;
        }
    }
	
    /**
     * Touch events from the header's help button arrive here with their MotionEvent, so that
     * press, release and drag can be timed.
     */
    @Override
    public void onFragmentInteraction(View v, MotionEvent e) {
    	handlehelpbutton(v,e);
    }
	
	/**
	 * Tells a long press from a tap on the help button. ACTION_DOWN starts a one-second Timer, and
	 * if it fires first, TDPINActivity opens. A release inside the enlarged button area before
	 * then shows the help page; a release or a drag outside it cancels the press.
	 */
	private void handlehelpbutton(View v, MotionEvent e)
	{
    	// Runs on the Timer's own thread after one second. It clears tid before cancelling, so the
    	// later ACTION_UP finds no timer and shows no help dialog.
    	tt = new TimerTask(){
    		@Override
    		public void run()
    		{
        		Intent intent = new Intent(TricksMadeActivity.this, TDPINActivity.class);
        		startActivity(intent);		
        		Timer t = tid;
        		tid = null;
        		if (t != null)
        			t.cancel();
    		}
    	};
   	
		Rect rect = new Rect();
		Button bt = (Button) findViewById(R.id.help_button);    		
		bt.getHitRect(rect);
		// Negative insets grow the hit rectangle by its own width on each side and its own height
		// above and below. Example: a rect from (100,200) to (180,260), 80 by 60, becomes (20,140)
		// to (260,320).
		rect.inset(-rect.width(), -rect.height());

        Timer t = tid;
        // Adding v.getLeft()/getTop() to the event offset puts the touch point in the parent's
        // coordinates, the same space getHitRect uses when v is the help button itself.
        if (e.getAction() == MotionEvent.ACTION_DOWN)
        {
    		tid = new Timer();
    		tid.schedule(tt, 1000);
    		v.setPressed(true);
        }
        else if (e.getAction() == MotionEvent.ACTION_UP && t != null && !rect.contains(v.getLeft()+(int)e.getX(),v.getTop()+(int)e.getY()))
        {
    		t.cancel();
    		v.setPressed(false);
        }	
        else if (e.getAction() == MotionEvent.ACTION_UP && t != null && rect.contains(v.getLeft()+(int)e.getX(),v.getTop()+(int)e.getY()))
        {
    		t.cancel();
    		AlertDialog.Builder builder = new AlertDialog.Builder(TricksMadeActivity.this);
    	    builder.setTitle(getResources().getString( R.string.help_text));

    	    // Reporting itself as a text editor lets the input method connect to this WebView;
    	    // onPageFinished hides the keyboard again once the page loads.
    	    WebView wv = new WebView(TricksMadeActivity.this) {
    	      @Override
    	      public boolean onCheckIsTextEditor()
    	      {
    	        return true;
    	      }
    	    };
    	    
    		Sqlhelper handler = Sqlhelper.getInstance(getApplicationContext());
        	
        	// With suppresshelp set to "1", the release only unpresses the button, because the
        	// timer was already cancelled above and no dialog is built.
        	if (handler.get_setting("suppresshelp").equals("1"))
        	{
        		v.setPressed(false);
        		return;
        	}
    	        	
   	    	wv.loadUrl("file:///android_asset/Help/html/made_or_down.html");

       		wv.getSettings().setBuiltInZoomControls(true);
       		wv.getSettings().setUseWideViewPort(true);

            WebViewClient client = new WebViewClient(){
				@Override
            	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	    view.loadUrl(url);
            		return true;
            	}

				@Override
				public void onPageFinished(WebView wv, String url)
				{
				    super.onPageFinished(wv, url);

					// If softkeyboard is active, no scroll will appear. 				
					InputMethodManager mgr = (InputMethodManager)
							TricksMadeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(wv.getWindowToken(), 0);
				}
            };
            
            wv.setWebViewClient(client);

    	    // The close listener is empty because AlertDialog dismisses itself after a button
    	    // click.
    	    builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
    	      public void onClick(DialogInterface dialog, int id) {    	 
    	      }
    	    });

    	    AlertDialog d;
    	    d = builder.setView(wv).create();

            d.show();
            // The window attributes are copied and widened to MATCH_PARENT after show(), so the
            // help page fills the screen instead of keeping the default dialog size.
            WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
            lWindowParams.copyFrom(d.getWindow().getAttributes());
            lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            d.getWindow().setAttributes(lWindowParams);
    		v.setPressed(false);
        }
        else if (e.getAction() == MotionEvent.ACTION_MOVE && !rect.contains(v.getLeft()+(int)e.getX(),v.getTop()+(int)e.getY()) && t != null)
        {
        	// Dragging out of the zone ends the press for good: tid is cleared, so the eventual
        	// ACTION_UP matches no branch.
        	t.cancel();
        	tid = null;
    		v.setPressed(false);
        }		
	}	
	
   /**
    * The back button just finishes this activity and returns to whichever screen started it.
    */
   View.OnClickListener backlyssnare = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           finish();
       }
   };	
    
    // The tag holds the total number of tricks taken
    View.OnClickListener tricklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
            // The tag is the total number of tricks, not the label. A made button for level i
            // carries i+6, and a down button for i under carries 6+level-i.
            String tag = (String)v.getTag();
            int trick = Integer.parseInt(tag);
            Intent intent;
			HeaderFragment hfrag = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
            
    		hfrag.UpdateFragment();
            
            Sqlhelper handler = Sqlhelper.getInstance(getApplicationContext());  
            // The total is stored before firstempty runs, so the next-step check already sees this
            // result.
            handler.set_setting(trick, "contract_tricks");

            //Check what to do next
            int cnt = handler.firstempty(getApplicationContext());
            
            // 1 opens ChooseBoard, 2 DisplayContractActivity, 3 DealerActivity, and 5
            // ConfirmActivity. 4 picks the trick screen from settings3 as onFragmentInteraction
            // does, but without the lead override. Any other value starts nothing and leaves this
            // screen open.
            switch (cnt)
            {
            case 1:
                intent = new Intent(TricksMadeActivity.this, ChooseBoard.class);
                startActivity(intent);                
                break;
            case 2:
                intent = new Intent(TricksMadeActivity.this, DisplayContractActivity.class);
                startActivity(intent);                
                break;
            case 3:
                intent = new Intent(TricksMadeActivity.this, DealerActivity.class);
                startActivity(intent);                
                break;
            case 4:
            	int setting = Integer.parseInt(handler.get_setting("settings3")) & 0x03;
         		switch (setting)
        		{
        		case 0:
                	intent = new Intent(TricksMadeActivity.this, TricksActivity.class);
                	startActivity(intent);                		
                	break;
        		default:
                	intent = new Intent(TricksMadeActivity.this, TricksEURActivity.class);
                	startActivity(intent);                		
            		break;        			
        		case 2:
                	intent = new Intent(TricksMadeActivity.this, TricksMadeActivity.class);
                	startActivity(intent);                		
            		break;        			
        		}	            	
                break;
            case 5:
                intent = new Intent(TricksMadeActivity.this, ConfirmActivity.class);
                startActivity(intent);
                break;
            }
        }
    };

    // Updates the battery and network status icons after a server check
	CommunicationFunctions.OnComFinishedListener commcheckfinished = new CommunicationFunctions.OnComFinishedListener() {
		public void onComFinished()
		{
			// The battery is refreshed on every poll result, even when the network icon is missing
			// from the layout.
			battery.updateBattery();
			ImageView lv = (ImageView) findViewById(R.id.network);
			if (lv == null)
				return;

			// Only the first reply element is checked: a nonetwork or wrongnetwork prefix gives a
			// red icon, an exact "timeout" gives yellow, and anything else, including an empty
			// reply, shows green.
			if (servercomm.return_message[0].startsWith("nonetwork"))
           	{
	   			lv.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
           	}
           	else if (servercomm.return_message[0].startsWith("wrongnetwork"))
           	{
	   			lv.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
           	}
           	else if (servercomm.return_message[0].equals("timeout"))
           	{
	   			lv.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));
           	}
               	else 
           	{
	   			lv.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));
           	}
			return;
		}		
	};	
	
    CommunicationFunctions.OnComFinishedListener TDCalled = new CommunicationFunctions.OnComFinishedListener() {
        public void onComFinished() 
        {
        	String mess = tdcomm.return_message[0];
        	// "noresponse", "timeout" and no network mean the TD could not be reached, so a failure
        	// dialog is shown.
        	if (mess.equals("noresponse") || mess.equals("timeout") || mess.startsWith("nonetwork") || mess.startsWith("wrongnetwork"))
			{
				AlertDialog dialog = DialogMessages.createTextDialog(
						TricksMadeActivity.this,
						getResources().getString(R.string.calltd_fail), 
						getResources().getString(R.string.calltd));
				dialog.show();				
		        Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		        if (theButton != null)
		        	theButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));  
			}
        	else if (mess.equals("calltddisabled"))
        	{
        		AlertDialog dialog = DialogMessages.createTextDialog(
        				TricksMadeActivity.this,
        				getResources().getString(R.string.calltd_maxlicences), 
        				getResources().getString(R.string.calltd));
				dialog.show();				
		        Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		        if (theButton != null)
		        {
		        	theButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));  
		        }
        	}
			else
        	{
        		// The remaining replies are either notd:<seconds> or Qno:<position>. The split on
        		// ';' only feeds the notd check, while the queue branch parses the whole message.
        		String[] arrmess = mess.split(";");
        		if (arrmess[0].contains("notd"))  
        		{
            		// The wait time is capped at 3600, so notd:5000 is shown as 3600 while notd:90
            		// stays 90.
            		int timeout = Integer.parseInt(arrmess[0].replace("notd:", ""));
            		if (timeout > 3600) timeout = 3600;
        			String text = String.format(getResources().getString(R.string.calltd_notd), timeout);
        			AlertDialog dialog = DialogMessages.createTextDialogColor(
        					TricksMadeActivity.this,
        					text,
        					getResources().getString(R.string.calltd_nocontact),
        					"red");
					dialog.show();				
			        Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			        if (theButton != null)
			        {
			        	theButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));  
			        }
        		}
        		else
        		{
        			// The queue position is raised by one for display, so Qno:0 shows as 1 and
        			// Qno:2 as 3.
        			int qno = Integer.parseInt(mess.replace("Qno:", ""));
        			qno++;
        			String text = getResources().getString(R.string.calltd_queue1)+qno;
        			AlertDialog dialog = DialogMessages.createTextDialogColor(
        					TricksMadeActivity.this,
        					text,
        					getResources().getString(R.string.calltd),
        					"green");
					dialog.show();				
			        Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			        if (theButton != null)
			        {
			        	theButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));  
			        }
        		}
        	}
        		
		}		
	};  
	
    View.OnClickListener calltdlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(TricksMadeActivity.this);
			// A missing enabletd preference counts as disabled, so the TD cannot be called until
			// that preference is turned on.
			Boolean enabletd = false;
        	
        	if (settings.contains("enabletd"))
        	{
        		enabletd = settings.getBoolean("enabletd", false);
        	}
        	
        	if (!enabletd)
        	{
        		AlertDialog dialog = DialogMessages.createTextDialogColor(
        				TricksMadeActivity.this,
        				getResources().getString(R.string.calltd_notenabled),
        				getResources().getString(R.string.calltd),
        				"red");
				dialog.show();				
		        Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		        if (theButton != null)
		        {
		        	theButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));  
		        }
        	}
        	else
        	{
        		// The listener is attached before sendReceive so that the reply reaches TDCalled,
        		// which reads tdcomm, the instance created here.
        		tdcomm = new CommunicationFunctions(TricksMadeActivity.this);
        		String mess = tdcomm.createCallTDMessage();
        		tdcomm.setOnComFinishedListener(TDCalled);
        		tdcomm.sendReceive(mess);        		
        	}
        }
    };	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// Passing 0,0 turns off the transition animation; onResume does the same.
		overridePendingTransition(0, 0);
	    // requestWindowFeature must be called before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_tricks_made);
		// The listener is attached once here, and every poll from networkRunnable reports back
		// through commcheckfinished.
		servercomm = new CommunicationFunctions(this);
		servercomm.setOnComFinishedListener(commcheckfinished);
		battery = new BatteryFunctions(TricksMadeActivity.this);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics (); 
		display.getMetrics(outMetrics);

		float density  = getResources().getDisplayMetrics().density;
		// Dividing pixels by density gives dp, so the width test below works the same at any
		// screen density.
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth  = outMetrics.widthPixels / density;

    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);				
		findViewById(R.id.tricks_made_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		Sqlhelper handler = Sqlhelper.getInstance(getApplicationContext());
		
		if (dpWidth < 400)
			scalefactor = 2.0f;
		else
			scalefactor = 2.5f;
		
		fontsize = Integer.parseInt(handler.get_setting("device_fontsize"));
	 
		Button bt = (Button) findViewById(R.id.button_back);
		bt.setOnClickListener(backlyssnare);
		
		Spannable word = new SpannableString((String) getResources().getText(R.string.back));
		word.setSpan(new RelativeSizeSpan(scalefactor), 0, word.length(),
             Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
		bt.setText(word);
    	
        // Runs after setContentView, so the header fragment exists and replace_lead is set before
        // any button can be tapped.
        updateActivity();

		//Determine orientation
		String strUserPref;		
		strUserPref = handler.get_setting("orientation");

	    // An empty or "normal" orientation setting keeps upright portrait; any other value
	    // switches to reverse portrait.
	    if ((strUserPref.equals("normal")) || (strUserPref.equals("")))
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    else
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	    
	    LinearLayout made_buttons = (LinearLayout) findViewById(R.id.made_buttons);
	    
	    LinearLayout label = new LinearLayout(TricksMadeActivity.this);
	    TextView text = new TextView(TricksMadeActivity.this);
	    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // Caption rows get weight 0.5 and button rows 1.0, both with zero height, so each caption
	    // takes half a button row's share of the vertical space.
	    LayoutParams paramlabel = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
	    LayoutParams paramline = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
	    
	    paramline.weight = (float) 1.0;
	    paramline.height = 0;
        paramlabel.weight = (float) 0.5;
        paramlabel.height = 0;
        
	    label.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);	    
	    label.setLayoutParams(paramlabel); 
	    text.setLayoutParams(params);
	    text.setGravity(Gravity.CENTER_HORIZONTAL);
	    
		word = new SpannableString(getResources().getString(R.string.made2));
		word.setSpan(new RelativeSizeSpan(scalefactor*0.7f), 0, word.length(),
	             Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	   	text.setText(word);
	   	label.addView(text);
        made_buttons.addView(label);
	    
        // Add made buttons
        int contract_level;
        contract_level = Integer.parseInt(handler.get_setting("contract_level"));
        
	    LinearLayout table_row = new LinearLayout(TricksMadeActivity.this);
	    table_row.setLayoutParams(paramline); 
        table_row.setGravity(Gravity.CENTER); 
        int cnt = 0; 
        // These margins are set on params after the caption TextView has taken it. Because
        // LayoutParams is shared by reference, the caption and every button end up with the same
        // 5/5/10/0 margins.
        params.rightMargin = 5;
        params.leftMargin = 5;
        params.bottomMargin = 10;
        params.topMargin = 0;
	    TrickButton b;

        // Adds one made button per level from the contract level up to 7, four per row. Example:
        // at level 3 the buttons read 3 to 7 with tags 9 to 13, the row breaks before 7, and cnt
        // ends at 5.
        for (int i = contract_level; i <= 7; i++) 
        {
            if (i-contract_level == 4) 
            {
                made_buttons.addView(table_row);
                table_row = new LinearLayout(TricksMadeActivity.this);
    		    table_row.setLayoutParams(paramline);           	
                table_row.setGravity(Gravity.CENTER);
            }
            
            cnt++;
            
            b = new TrickButton(TricksMadeActivity.this);
            b.setBackgroundResource(R.drawable.customtablebutton);
            b.setLayoutParams(params);              
            b.settrick(String.format("%d", i));
            b.setTag(Integer.toString(i+6));
           	b.setOnClickListener(tricklistener);   
            table_row.addView(b);
            
        }
        
        // Invisible fillers pad the last row to four buttons so that its buttons line up with the
        // full rows; with cnt at 5, three fillers are added.
        if (cnt%4 != 0)
        {
            for (int i = 0; i < 4-(cnt%4); i++)
            {
                b = new TrickButton(TricksMadeActivity.this);
                b.setLayoutParams(params);  
	            b.setVisibility(View.INVISIBLE);
	            table_row.addView(b);	            
            }
        }
        made_buttons.addView(table_row);
        
        label = new LinearLayout(TricksMadeActivity.this);
	    label.setLayoutParams(paramlabel); 
	    label.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		text = new TextView(TricksMadeActivity.this);
	    text.setLayoutParams(params);
	    text.setGravity(Gravity.CENTER_HORIZONTAL);
			
		word = new SpannableString(getResources().getString(R.string.down));
		word.setSpan(new RelativeSizeSpan(scalefactor*0.7f), 0, word.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(word);
   	   	label.addView(text);
        made_buttons.addView(label);
        
	    table_row = new LinearLayout(TricksMadeActivity.this);
	    table_row.setLayoutParams(paramline); 
        table_row.setGravity(Gravity.CENTER); 
        cnt = 0; 
        
        // Down buttons run from -1 to -(6+level), and the tag 6+level-i falls by one each step
        // until it reaches 0 at the last button.
        for (int i = 1; i <= 6 + contract_level; i++) 
        {
            // Java's remainder keeps the sign, so i from 1 to 3 gives negative values and no
            // break; breaks happen at i = 5, 9 and 13. Example: level 3 gives nine buttons in rows
            // 1-4, 5-8 and 9, then three fillers.
            if ((i - 4) % 4 == 1) 
            {
                made_buttons.addView(table_row);
                table_row = new LinearLayout(TricksMadeActivity.this);
        	    table_row.setLayoutParams(paramline); 
                table_row.setGravity(Gravity.CENTER);
            }

            b = new TrickButton(TricksMadeActivity.this);
            b.setBackgroundResource(R.drawable.custombackbutton);
            b.setLayoutParams(params);
            b.settrick(String.format("-%d", i));
            b.setTag(Integer.toString(6+contract_level-i));
           	b.setOnClickListener(tricklistener);            
            table_row.addView(b);
            cnt++;
        }
        
        if (cnt%4 != 0)
        {
            for (int i = 0; i < 4-(cnt%4); i++)
            {
                b = new TrickButton(TricksMadeActivity.this);
                b.setLayoutParams(params);  
	            b.setVisibility(View.INVISIBLE);
	            table_row.addView(b);	            
            }
        }
        made_buttons.addView(table_row);

        Button calltd = (Button) findViewById(R.id.button_td);
        calltd.setOnClickListener(calltdlistener);	    
        
        Spannable boardtext = new SpannableString((String) getResources().getText(R.string.TD));            
        // AbsoluteSizeSpan with an int is in pixels, so the TD label size comes straight from
        // device_fontsize instead of from scalefactor.
        boardtext.setSpan(new AbsoluteSizeSpan(fontsize), 0, boardtext.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        calltd.setText(boardtext);
        

	}
	
    

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		// Shows the Up arrow, whose presses reach onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tricks_made, menu);
		return true;
	}
	
	Runnable networkRunnable = new Runnable() {
		public void run() {
			// Polls the server and reposts itself every 6000 ms on the handler; onPause removes
			// it, so polling runs only while the activity is resumed.
			servercomm.sendReceive("checkserverstatusmain");
			networkHandler.postDelayed(this,6000);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    public void updateActivity(){
		
		// The header is refreshed on every call, and the extras then decide whether it shows the
		// lead instead of the tricks.
		HeaderFragment hfrag = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
		hfrag.UpdateFragment();
		
        Sqlhelper handler = Sqlhelper.getInstance(getApplicationContext());       
        Bundle extras = this.getIntent().getExtras();
    	
        if (extras != null) {
        	// getInt returns 0 when the key is absent, so an intent with extras but no
        	// replace_lead behaves as normal trick entry.
        	replace_lead =extras.getInt("replace_lead");

            // Show the lead in the header instead of the tricks
            if (((Integer.parseInt(handler.get_setting("settings1")) & 0x10) == 16) && (replace_lead == 1))
            {
            	hfrag.replaceTrickswLead();        	 
            }        
        }
    }
    
	@Override
	public void onResume()
	{
		HeaderFragment hfrag = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
		hfrag.UpdateFragment();
		overridePendingTransition(0, 0);
		// A delay of 0 queues the first status check at once, and the runnable then reschedules
		// itself.
		networkHandler.postDelayed(networkRunnable,0);
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Removing the callbacks stops the self-reposting poll, which would otherwise keep running
		// after the activity leaves the screen.
		networkHandler.removeCallbacks(networkRunnable);
	}
}
