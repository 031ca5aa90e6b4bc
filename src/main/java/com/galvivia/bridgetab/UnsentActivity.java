/*
 * Shows a warning that results are still unsent, displays the section and table stored in
 * settings, and lets the user send those results. Pressing OK builds a message with
 * CommunicationFunctions and sends it, and commlistener handles the reply: it retries once with a
 * cleared server address, shows an error dialog, or marks the matching saved results as reported
 * and closes the screen. While the activity is resumed, networkRunnable polls the server status
 * every 6 seconds through servercomm, and commcheckfinished sets the network icon from each reply.
 * The help button opens TDPINActivity after a one-second hold, or shows a help page on a short
 * tap. onStop and onRestart together reset to MainActivity after more than 30 minutes away.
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
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class UnsentActivity extends Activity {
	
	/**
	 * Created again on each OK click; commlistener reads return_message and getData from this
	 * field, so it must be the instance that sent the message.
	 */
	CommunicationFunctions comm;
	/**
	 * Status-poll instance, created once in onCreate, whose replies are read by commcheckfinished.
	 */
	CommunicationFunctions servercomm;
	/**
	 * Timer for the help long press; a non-null value means a press is still pending, and
	 * cancelTimer sets it back to null.
	 */
	Timer tid;
	TimerTask tt;
	/**
	 * Multiplier for every RelativeSizeSpan on this screen, chosen in onCreate from the screen
	 * width in dp.
	 */
	float scalefactor = 1.0f;
	/**
	 * System.nanoTime() taken in onStop and compared in onRestart.
	 */
	long sleep = 0;
	/**
	 * 0 allows one retry with the server address cleared; it becomes 1 during that retry, and the
	 * error-dialog branches set it back to 0.
	 */
	int retry_counter = 0;
	Handler networkHandler = new Handler(); 
	
	Runnable networkRunnable = new Runnable()
	{		
		@Override
		public void run() 
		{
			servercomm.sendReceive("checkserverstatusmain");
			// Reposts itself, so the poll repeats until onPause removes the callback.
			networkHandler.postDelayed(this,6000);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(0,0);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_unsent);
		
		servercomm = new CommunicationFunctions(this);
		// The listener is attached here, before onResume starts the first poll.
		servercomm.setOnComFinishedListener(commcheckfinished);
		
		//Screen dimensions in pixels
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		float scale_factor = getResources().getDisplayMetrics().density;
		int height = (int)(outMetrics.heightPixels );
		// Width in density-independent pixels, e.g. 720 px at density 2.0 gives 360 dp, which
		// selects scalefactor 1.5 below.
		float width = (int)(outMetrics.widthPixels ) / scale_factor;
		
		//Preferences for colours
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Each suit colour falls back to a fixed default when the preference is absent.
		if (prefs.contains("clubcolour")) clubcolour = prefs.getInt("clubcolour",Color.rgb(20,179,50)); else clubcolour = Color.rgb(20,179,50);
		if (prefs.contains("diamondcolour")) diamondcolour = prefs.getInt("diamondcolour",Color.rgb(255,128,0)); else diamondcolour = Color.rgb(255,128,0);
		if (prefs.contains("heartcolour")) heartcolour = prefs.getInt("heartcolour",Color.rgb(255,0,0)); else heartcolour = Color.rgb(255,0,0);
		if (prefs.contains("spadecolour")) spadecolour = prefs.getInt("spadecolour",Color.rgb(0,0,255)); else spadecolour = Color.rgb(0,0,255);
		
		if(width<400)
		{
			scalefactor = 1.5f;
		}
		else
		{
			scalefactor = 2.5f;
		}
		
		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
		String orientation = db.get_setting("orientation");
				
		
		// Only "normal" or an empty setting gives normal portrait; any other value flips the
		// screen to reverse portrait.
		if(orientation.equals("normal") || orientation.equals(""))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		
		VerticalTextButton2 vtb;
		vtb = (VerticalTextButton2)findViewById(R.id.help_button);
		Spannable T = new SpannableString((String) this.getResources().getText(R.string.help));
	    T.setSpan(new ForegroundColorSpan(0xff008800), 0, T.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    vtb.set_label(getResources().getString(R.string.help));
	    vtb.setTextColor(getResources().getColor(R.color.green3));
	    // Lets the label grow until its height reaches 80% of the button height, in
	    // VerticalTextButton2's onSizeChanged.
	    vtb.setYLimit(0.8f);
	    // Makes the button's measured width equal its height.
	    vtb.setSquareY();
	    vtb.setOnTouchListener(helplistener);
	    
	    TextView t;
	    
	    //Set the text in the widgets
	    t = (TextView) findViewById(R.id.id_warning);
		Spannable T0 = new SpannableString((String) this.getResources().getText(R.string.warning));
		// On a narrow screen this is 1.5 × 1.5 = 2.25 times the base text size.
		T0.setSpan(new RelativeSizeSpan(1.5f*scalefactor),0,T0.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		T0.setSpan(new ForegroundColorSpan(0xffff0000), 0, T0.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		t.setText(T0);
		
	    t = (TextView) findViewById(R.id.id_warning1);
		Spannable T3 = new SpannableString((String) this.getResources().getText(R.string.unsent_warning1));
		T3.setSpan(new RelativeSizeSpan(0.8f*scalefactor),0,T3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		T3.setSpan(new ForegroundColorSpan(0xffff0000), 0, T3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		t.setText(T3);
		
		Button b = (Button) findViewById(R.id.button_ok);
		Spannable T4 = new SpannableString((String) this.getResources().getText(R.string.send_results));
		T4.setSpan(new RelativeSizeSpan(1.0f*scalefactor),0,T4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		b.setOnClickListener(oklistener);
		b.setText(T4);
		
		String section = new String();
		section = db.get_setting("section");
		
		String tableno = new String();
		tableno = db.get_setting("tableno");
		
		String sectionandtable = "";
		// Joined with one space, e.g. section "A" and table "5" give "A 5".
		sectionandtable = section + " " + tableno;
		
		t = (TextView) findViewById(R.id.sectionandtable);
		Spannable T1 = new SpannableString(sectionandtable);
	    T1.setSpan(new RelativeSizeSpan(2.0f*scalefactor),0,T1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    T1.setSpan(new ForegroundColorSpan(0xff008800), 0, T1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		t.setText(T1);
		
		t = (TextView) findViewById(R.id.table);
		Spannable T2 = new SpannableString((String) this.getResources().getText(R.string.tabletext));
		T2.setSpan(new RelativeSizeSpan(0.7f*scalefactor),0,T2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		t.setText(T2);
	}
	
	View.OnClickListener oklistener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			comm = new CommunicationFunctions(UnsentActivity.this);
			comm.setOnComFinishedListener(commlistener);
			// The message carries the unsent results; the reply arrives later in commlistener.
			String message = comm.createUnsentResultMessage();
			comm.sendReceive(message);
		}
	};
	
	CommunicationFunctions.OnComFinishedListener commlistener = new CommunicationFunctions.OnComFinishedListener()
	{
		@Override
		public void onComFinished() {
			Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
			String message = comm.return_message[0];
			
			if(message.equals("noresponse"))
			{
				// On the first failure with a stored server address, the address is cleared and
				// the OK button is clicked again, which sends through a fresh comm; a second
				// failure reaches the dialog instead.
				if(!db.get_setting("server_address").equals("") && retry_counter==0)
				{
					db.set_setting("", "server_address");
					retry_counter++;
					((Button) findViewById(R.id.button_ok)).performClick();
				}
				else
				{
					retry_counter = 0;
					AlertDialog dialog = DialogMessages.createTextDialog(UnsentActivity.this, getResources().getString(R.string.comm_no_response_text),getResources().getString(R.string.comm_no_response));
					dialog.show();
					// Centres the dialog text and restyles the positive button when it exists.
					TextView textView = (TextView) dialog.findViewById(android.R.id.message);
					textView.setGravity(Gravity.CENTER);
					Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if(button!=null)
					{
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
					}
				}
			}
			else if(message.equals("timeout"))
			{
				if(!db.get_setting("server_address").equals("") && retry_counter==0)
				{
					db.set_setting("", "server_address");
					retry_counter++;
					((Button) findViewById(R.id.button_ok)).performClick();
				}
				else
				{
					retry_counter = 0;
					AlertDialog dialog = DialogMessages.createTextDialog(UnsentActivity.this, getResources().getString(R.string.comm_nocomm_text),getResources().getString(R.string.comm_nocomm));
					dialog.show();
					TextView textView = (TextView) dialog.findViewById(android.R.id.message);
					textView.setGravity(Gravity.CENTER);
					Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if(button!=null)
					{
						button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
					}
				}
			}
			else if(message.startsWith("nonetwork"))
			{
				// Network problems get a dialog with no retry, and retry_counter is left
				// unchanged.
				AlertDialog dialog = DialogMessages.createTextDialog(UnsentActivity.this, getResources().getString(R.string.comm_no_network_text),getResources().getString(R.string.comm_no_network));
				dialog.show();
			}
			else if(message.startsWith("wrongnetwork"))
			{
				AlertDialog dialog = DialogMessages.createTextDialog(UnsentActivity.this, getResources().getString(R.string.comm_wrong_network_text),getResources().getString(R.string.comm_wrong_network));
				dialog.show();
			}
			else
			{
				// Any other reply counts as success.
				SavedResult sr[] = db.getUnsent(Integer.parseInt(db.get_setting("gameid")));
				
				// The reply data is read in triples of board, NS pair and EW pair; e.g. {3,1,4}
				// marks every unsent result for board 3 with NS 1 and EW 4 as reported and saves
				// it.
				int data[] = comm.getData(0);
				for (int i=0; i<data.length; i=i+3)
				{
					for (int j=0; j<sr.length; j++)
					{
						if (sr[j].pair_NS==data[i+1] && sr[j].pair_EW == data[i+2] && sr[j].board == data[i])
						{
							sr[j].reported = 1;
							db.setResult(sr[j]);
						}
					}
				}
				
				// Leaves the screen only after a successful send.
				finish();
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.unsent, menu);
		
		return true;
	}
    
    /**
     * Back is ignored, so the user leaves only by sending or through the help route.
     */
    @Override
    public void onBackPressed()
    {
    	//Do nothing. No back.
    }
    
    private void cancelTimer()
    {
    	// tid is set to null before cancelling, so the tid!=null checks in the touch listener see
    	// no pending press.
    	Timer t = tid;
    	tid = null;
    	if(t!=null) t.cancel();
    }
	
	View.OnTouchListener helplistener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// A new task is built on every touch event, but it is scheduled only on ACTION_DOWN;
			// it runs on the timer's thread after 1000 ms, starts TDPINActivity and clears the
			// timer.
			tt = new TimerTask()
	          {          
	              public void run()
	              {
	            	  Intent intent2 = new Intent(UnsentActivity.this, TDPINActivity.class);
				      startActivity(intent2);
	            	  cancelTimer();
	              }
	          };
	          
	          Button b;
			  b = (Button) findViewById(R.id.help_button);
			  Rect r = new Rect();
	          b.getHitRect(r);
	          // Negative insets grow the rectangle by its own size on each side, e.g. a 100×50 hit
	          // rect becomes 300×150, so the finger may drift that far without cancelling.
	          r.inset(-r.width(),-r.height());
				
	          //If the button is pressed for over one second, information about the TD PIN app is shown
			  if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
		            tid = new Timer();
		            tid.schedule( tt, 1000);
		            v.setPressed(true);
		            return true;
				}
	          else if(event.getAction()==MotionEvent.ACTION_UP && tid!=null && r.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
	          {
	        	  cancelTimer();
					final AlertDialog.Builder builder = new AlertDialog.Builder(UnsentActivity.this);
					builder.setTitle(getResources().getString(R.string.help_text));
					
						WebView wv = new WebView(UnsentActivity.this)
						{
						    @Override
						    public boolean onCheckIsTextEditor() 
						    {
						        // Reports the WebView as a text editor to the framework.
						        return true;
						    }
						};
						
						Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
						
						//Warnings in the help are not shown when suppressed
						if(db.get_setting("suppresshelp").equals("1"))
						{
							v.setPressed(false);
							return true;
						}
						
						wv.loadUrl("file:///android_asset/Help/html/warning.html");
						// Links open inside the same WebView.
						wv.setWebViewClient(new WebViewClient() {
						    @Override
						    public boolean shouldOverrideUrlLoading(WebView view, String url) {
						        view.loadUrl(url);
						        return true;
						    } 
						});
						
						builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {}
						});
						
						// The dialog is shown before its window attributes change, then it is
						// stretched to the full width and height.
						Dialog dialog = builder.setView(wv).create();
						dialog.show();
						
						WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
						wmlp.copyFrom(dialog.getWindow().getAttributes());
						wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
						wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
						dialog.getWindow().setAttributes(wmlp);
						
						v.setPressed(false);	
	          }
	          else if(event.getAction()==MotionEvent.ACTION_UP && tid!=null && !r.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
	          {
	        	  cancelTimer();
	        	  v.setPressed(false);
	          }
	          else if(event.getAction()==MotionEvent.ACTION_MOVE)
	          {
	        	  // Dragging outside the area cancels a pending long press.
	        	  if(!r.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()) && tid!=null)
	        	  {
	        		  cancelTimer();
	        		  v.setPressed(false);
	        	  }
	          }
	          else if(event.getAction()==MotionEvent.ACTION_UP)
	          {
	        	  // Reached when tid is already null, e.g. after the timer fired, so only the
	        	  // pressed state is cleared.
	        	  v.setPressed(false);
	          }
			return true;
		}			
	};
	
	
	//
	//Cares for the game timing out overnight or similar times of inactivity...
	//
	@Override
	public void onStop() 
	{
		sleep = System.nanoTime();
		super.onStop();
	}
	
	@Override
	public void onRestart()
	{
		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());		
		int game_end = Integer.parseInt(db.get_setting("game_end"));
		
		// The reset happens only when both conditions hold; otherwise the activity restarts as
		// normal.
		if(System.nanoTime()-sleep>1800000000000L && game_end==1)//1800000000000L = 30 minutes on in ns
		{
			Intent intent = new Intent(this, MainActivity.class);
			
			//The abandoned section is removed...
			db.set_setting("", "game_in_progress");
			
			//The following line makes sure that all other activities are closed and MainActivity starts a new task...
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			super.onRestart();
		}
		else
		{
			super.onRestart();
		}
	}
	
	CommunicationFunctions.OnComFinishedListener commcheckfinished = new CommunicationFunctions.OnComFinishedListener()
	{
		@Override
		public void onComFinished() 
		{
			// Null when the layout has no network icon, and then the reply is ignored.
			ImageView i = (ImageView)findViewById(R.id.network);
			if(i!=null)
			{
				// A reply starting with nonetwork gives the red icon, wrongnetwork a second red
				// icon, timeout the yellow one, and any other reply the green one.
				if(servercomm.return_message[0].startsWith("nonetwork"))
				{
					i.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
				}
				else if(servercomm.return_message[0].startsWith("wrongnetwork"))
				{
					i.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
				}
				else if(servercomm.return_message[0].equals("timeout"))
				{
					i.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));					
				}
				else
				{
					i.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));					
				}
			}
		}			 
	};		
	
    @Override
    public void onResume()
    {
    	overridePendingTransition(0,0);
    	// A delay of 0 starts the first status poll at once on each resume.
    	networkHandler.postDelayed(networkRunnable,0);
    	super.onResume();
    }
    
    @Override
    public void onPause() 
    {
    	super.onPause();
    	// Stops the polling loop so it does not run while the activity is in the background.
    	networkHandler.removeCallbacks(networkRunnable);
    }
	
	/**
	 * Suit colours, filled from preferences in onCreate.
	 */
	int diamondcolour;
	int spadecolour;
	int heartcolour;
	int clubcolour;
}
