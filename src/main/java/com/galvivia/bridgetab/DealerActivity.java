/*
 * Shows a bridge table on which the user picks the declarer of the current board, then opens
 * whichever entry screen the stored board state needs next. Each seat button writes its seat to
 * the Sqlhelper settings, refreshes the header fragment and routes on the code from firstempty;
 * the forward button routes the same way without writing. updateActivity builds labels, player
 * names and the coloured contract from those settings on create and on every resume. While the
 * screen is resumed, a Handler polls server status every six seconds to set the network icon, and
 * a separate channel sends TD calls.
 */
package com.galvivia.bridgetab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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

import java.util.Timer;
import java.util.TimerTask;

public class DealerActivity extends FragmentActivity implements HeaderFragment.OnFragmentInteractionListener {

	/**
	 * Text scale for this screen, set in onCreate before updateActivity multiplies it into every
	 * RelativeSizeSpan: 1.0 on displays narrower than 400 dp, 2.5 otherwise.
	 */
	float scalefactor = 1.0f;
	/**
	 * Absolute text size for the TD button, parsed from the device_fontsize setting in onCreate;
	 * it stays 0 until then.
	 */
	int fontsize = 0;
	/**
	 * Status-poll channel, created in onCreate with commcheckfinished as its listener, which reads
	 * its return_message after each poll.
	 */
	CommunicationFunctions servercomm;
	BatteryFunctions battery;
	/**
	 * Channel for one TD call, replaced on every press of the TD button; TDCalled reads the reply
	 * from whichever instance is current.
	 */
	CommunicationFunctions tdcomm;
	/**
	 * Font loaded from assets and applied only to the suit character of the contract text.
	 */
	Typeface card_font;
	/**
	 * Suit colours read from default SharedPreferences in onCreate, each falling back to a
	 * built-in default when its key is absent; updateActivity uses them to colour the suit symbol.
	 */
	int clubcolour;
	int diamondcolour;
	int heartcolour;
	int spadecolour;
	
	/**
	 * Created while the activity is constructed, so the runnables it posts run on the main thread.
	 */
	Handler networkHandler = new Handler();
	
	/**
	 * Sends one status check and posts itself again 6000 ms later, so polling continues until
	 * onPause removes it; onResume starts the chain with no delay.
	 */
	Runnable networkRunnable = new Runnable() {
		public void run() {
			servercomm.sendReceive("checkserverstatusmain");
			networkHandler.postDelayed(this, 6000);
		}
	};
	
	/**
	 * Long-press state for the help button: tid is the pending timer and tt its task, shared
	 * across the separate touch events of one press.
	 */
	Timer tid;
	TimerTask tt;
	
	// Runs when back key is pressed
	View.OnClickListener backlyssnare = new View.OnClickListener() {
		// Only finishes this activity and returns to whichever screen started it; nothing is
		// written.
		public void onClick(View arg0) {
			finish();
		}
	};
	
	// Runs when proceed is pressed
	View.OnClickListener OKlyssnare = new View.OnClickListener() {
		// Routes on without storing a declarer. Opening-lead mode in settings1 takes precedence
		// over the board state; otherwise the code from firstempty picks the screen.
		public void onClick(View arg0) {
			Intent intent;
			Sqlhelper db;
			int state;
			db = Sqlhelper.getInstance(getApplicationContext());
			state = db.firstempty(getApplicationContext());
			// settings1 must parse as an integer. With bit 0x10 set, e.g. a stored 17 (0x11),
			// routing goes to LeadActivity whatever firstempty returned.
			if ((Integer.parseInt(db.get_setting("settings1"))&0x10) == 0x10) {
				// Return to Opening lead state
				intent = new Intent(DealerActivity.this, LeadActivity.class);
				startActivity(intent);
				return;
			}
			// firstempty codes 1 to 5 each map to one next step; any other value leaves the user
			// on this screen.
			switch (state) {
			case 1: // All empty. Go to Board selection
				intent = new Intent(DealerActivity.this, ChooseBoard.class);
				startActivity(intent);
				break;
			case 2: // Dealer empty. Go to Contract display
				intent = new Intent(DealerActivity.this, DisplayContractActivity.class);
				startActivity(intent);
				break;
			case 3: // Contract empty. Go back to Dealer selection
				// Starts a fresh copy of this screen on top of the current one.
				intent = new Intent(DealerActivity.this, DealerActivity.class);
				startActivity(intent);
				break;
			case 4: // Declarer empty. Proceed to Tricks taken.
				// Only the low two bits of settings3 choose the tricks screen: 0 gives
				// TricksActivity, 2 gives TricksMadeActivity, and 1 or 3 gives TricksEURActivity.
				// For example, a stored 6 yields 6&3 = 2.
				int scoreflag = Integer.parseInt(db.get_setting("settings3"))&3;
				if ( scoreflag == 0 ) {
					intent = new Intent(DealerActivity.this, TricksActivity.class);
					startActivity(intent);
				} else if ( scoreflag == 2 ) {
					intent = new Intent(DealerActivity.this, TricksMadeActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(DealerActivity.this, TricksEURActivity.class);
					startActivity(intent);
				}
				break;
			case 5: // All filled. Proceed to Confirm.
				Intent confirmintent = new Intent(DealerActivity.this, ConfirmActivity.class);
				startActivity(confirmintent);
				break;
			default:
				break;
			}
		}
	};

	// Runs when West button is pressed
	View.OnClickListener west_listener = new View.OnClickListener() {
		// Stores West as declarer, then routes exactly as the forward button does. The east, south
		// and north listeners differ only in the seat string they write, so a routing change has
		// to be made in all five copies.
		public void onClick(View arg0) {
			Sqlhelper db;
			Resources resource;
			Intent intent;
			int state;
			
			db = Sqlhelper.getInstance(getApplicationContext());
			resource = getResources();
			
			// The stored seat is the W string from resources, so its value follows the app's
			// current locale resources.
			db.set_setting(resource.getString(R.string.W), "contract_declarer");
			
	    	// The header fragment is redrawn after the write and before any activity starts; the
	    	// cast fails if frag_header is not a HeaderFragment.
	    	HeaderFragment someFragment = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
	    	someFragment.UpdateFragment();						
			state = db.firstempty(getApplicationContext());
			if ((Integer.parseInt(db.get_setting("settings1"))&0x10) == 0x10) {
				// Return to Opening lead state
				intent = new Intent(DealerActivity.this, LeadActivity.class);
				startActivity(intent);
				return;
			}
			switch (state) {
			case 1: // All empty. Go to Board selection
				intent = new Intent(DealerActivity.this, ChooseBoard.class);
				startActivity(intent);
				break;
			case 2: // Dealer empty. Go to Contract display
				intent = new Intent(DealerActivity.this, DisplayContractActivity.class);
				startActivity(intent);
				break;
			case 3: // Contract empty. Go back to Dealer selection
				intent = new Intent(DealerActivity.this, DealerActivity.class);
				startActivity(intent);
				break;
			case 4: // Declarer empty. Proceed to Tricks taken.
				int scoreflag = Integer.parseInt(db.get_setting("settings3"))&3;
				if ( scoreflag == 0 ) {
					intent = new Intent(DealerActivity.this, TricksActivity.class);
					startActivity(intent);
				} else if ( scoreflag == 2 ) {
					intent = new Intent(DealerActivity.this, TricksMadeActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(DealerActivity.this, TricksEURActivity.class);
					startActivity(intent);
				}
				break;
			case 5: // All filled. Proceed to Confirm.
				Intent confirmintent = new Intent(DealerActivity.this, ConfirmActivity.class);
				startActivity(confirmintent);
				break;
			default:
				break;
			}
		}
	};
	
	// Runs when East button is pressed
	View.OnClickListener east_listener = new View.OnClickListener() {
		// Same flow as west_listener, writing the E string.
		public void onClick(View arg0) {
			Sqlhelper db;
			Resources resource;
			Intent intent;
			int state;
			
			db = Sqlhelper.getInstance(getApplicationContext());
			resource = getResources();
			
			db.set_setting(resource.getString(R.string.E), "contract_declarer");

	    	HeaderFragment someFragment = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
	    	someFragment.UpdateFragment();						
			state = db.firstempty(getApplicationContext());
			if ((Integer.parseInt(db.get_setting("settings1"))&0x10) == 0x10) {
				// Return to Opening lead state
				intent = new Intent(DealerActivity.this, LeadActivity.class);
				startActivity(intent);
				return;
			}
			switch (state) {
			case 1: // All empty. Go to Board selection
				intent = new Intent(DealerActivity.this, ChooseBoard.class);
				startActivity(intent);
				break;
			case 2: // Dealer empty. Go to Contract display
				intent = new Intent(DealerActivity.this, DisplayContractActivity.class);
				startActivity(intent);
				break;
			case 3: // Contract empty. Go back to Dealer selection
				intent = new Intent(DealerActivity.this, DealerActivity.class);
				startActivity(intent);
				break;
			case 4: // Declarer empty. Proceed to Tricks taken.
		    	int scoreflag = Integer.parseInt(db.get_setting("settings3"))&3;
				if ( scoreflag == 0 ) {
					intent = new Intent(DealerActivity.this, TricksActivity.class);
					startActivity(intent);
				} else if ( scoreflag == 2 ) {
					intent = new Intent(DealerActivity.this, TricksMadeActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(DealerActivity.this, TricksEURActivity.class);
					startActivity(intent);
				}
				break;
			case 5: // All filled. Proceed to Confirm.
				Intent confirmintent = new Intent(DealerActivity.this, ConfirmActivity.class);
				startActivity(confirmintent);
				break;
			default:
				break;
			}
		}

	};

	// Runs when South button is pressed
	View.OnClickListener south_listener = new View.OnClickListener() {
		// Same flow as west_listener, writing the S string.
		public void onClick(View arg0) {
			Sqlhelper db;
			Resources resource;
			Intent intent;
			int state;
			
			db = Sqlhelper.getInstance(getApplicationContext());
			resource = getResources();
			
			db.set_setting(resource.getString(R.string.S), "contract_declarer");
			
	    	HeaderFragment someFragment = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
	    	someFragment.UpdateFragment();						
			state = db.firstempty(getApplicationContext());
			if ((Integer.parseInt(db.get_setting("settings1"))&0x10) == 0x10) {
				// Return to Opening lead state
				intent = new Intent(DealerActivity.this, LeadActivity.class);
				startActivity(intent);
				return;
			}
			switch (state) {
			case 1: // All empty. Go to Board selection
				intent = new Intent(DealerActivity.this, ChooseBoard.class);
				startActivity(intent);
				break;
			case 2: // Dealer empty. Go to Contract display
				intent = new Intent(DealerActivity.this, DisplayContractActivity.class);
				startActivity(intent);
				break;
			case 3: // Contract empty. Go back to Dealer selection
				intent = new Intent(DealerActivity.this, DealerActivity.class);
				startActivity(intent);
				break;
			case 4: // Declarer empty. Proceed to Tricks taken.
				int scoreflag = Integer.parseInt(db.get_setting("settings3"))&3;
				if ( scoreflag == 0 ) {
					intent = new Intent(DealerActivity.this, TricksActivity.class);
					startActivity(intent);
				} else if ( scoreflag == 2 ) {
					intent = new Intent(DealerActivity.this, TricksMadeActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(DealerActivity.this, TricksEURActivity.class);
					startActivity(intent);
				}
				break;
			case 5: // All filled. Proceed to Confirm.
				Intent confirmintent = new Intent(DealerActivity.this, ConfirmActivity.class);
				startActivity(confirmintent);
				break;
			default:
				break;
			}
		}

	};

	// Runs when North button is pressed
	View.OnClickListener north_listener = new View.OnClickListener() {
		// Same flow as west_listener, writing the N string; here state is declared inline, which
		// changes nothing.
		public void onClick(View arg0) {
			Sqlhelper db;
			Resources resource;
			Intent intent;
			
			db = Sqlhelper.getInstance(getApplicationContext());
			resource = getResources();
			
			db.set_setting(resource.getString(R.string.N), "contract_declarer");
			
	    	HeaderFragment someFragment = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
	    	someFragment.UpdateFragment();						
			int state = db.firstempty(getApplicationContext());
			if ((Integer.parseInt(db.get_setting("settings1"))&0x10) == 0x10) {
				// Return to Opening lead state
				intent = new Intent(DealerActivity.this, LeadActivity.class);
				startActivity(intent);
				return;
			}
			switch (state) {
			case 1: // All empty. Go to Board selection
				intent = new Intent(DealerActivity.this, ChooseBoard.class);
				startActivity(intent);
				break;
			case 2: // Dealer empty. Go to Contract display
				intent = new Intent(DealerActivity.this, DisplayContractActivity.class);
				startActivity(intent);
				break;
			case 3: // Contract empty. Go back to Dealer selection
				intent = new Intent(DealerActivity.this, DealerActivity.class);
				startActivity(intent);
				break;
			case 4: // Declarer empty. Proceed to Tricks taken.
				int scoreflag = Integer.parseInt(db.get_setting("settings3"))&3;
				if ( scoreflag == 0 ) {
					intent = new Intent(DealerActivity.this, TricksActivity.class);
					startActivity(intent);
				} else if ( scoreflag == 2 ) {
					intent = new Intent(DealerActivity.this, TricksMadeActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(DealerActivity.this, TricksEURActivity.class);
					startActivity(intent);
				}
				break;
			case 5: // All filled. Proceed to Confirm.
				Intent confirmintent = new Intent(DealerActivity.this, ConfirmActivity.class);
				startActivity(confirmintent);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Handles clicks forwarded by the header fragment, told apart by view id. The table button
	 * shows player names in a Names dialog, and the board, dealer, contract and made buttons jump
	 * straight to that step with no firstempty check.
	 */
	public void onFragmentInteraction(View button) {
		int button_id = button.getId();
		Intent intent;
		Names names;
		Sqlhelper db;
		
		db = Sqlhelper.getInstance(getApplicationContext());
		
		switch (button_id) {
		case R.id.table_button:
			names = new Names(DealerActivity.this);
			names.DisplayNames();
			break;
		case R.id.button_board:
			intent = new Intent(DealerActivity.this, ChooseBoard.class);
			startActivity(intent);
			break;
		// Reopens this screen as a new activity instance.
		case R.id.dealer_button:
			intent = new Intent(DealerActivity.this, DealerActivity.class);
			startActivity(intent);
			break;
		case R.id.fragbutton:
			intent = new Intent(DealerActivity.this, DisplayContractActivity.class);
			startActivity(intent);
			break;
		case R.id.made_button:
	    	// Uses the same low-two-bit choice from settings3 as the routing listeners.
	    	int scoreflag = Integer.parseInt(db.get_setting("settings3"))&3;
			if ( scoreflag == 0 ) {
				intent = new Intent(this, TricksActivity.class);
				startActivity(intent);
			} else if ( scoreflag == 2 ) {
				intent = new Intent(this, TricksMadeActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, TricksEURActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Handles raw touches on the header's help button. Holding for 1000 ms opens TDPINActivity,
	 * while a quick release near the button opens the declarer help page in a full-screen dialog.
	 * The tid timer links the DOWN event to the later UP or MOVE.
	 */
	public void onFragmentInteraction(View button, MotionEvent event) {
		// A new task is built on every event because a java.util.TimerTask can be scheduled only
		// once. Its run executes on the Timer thread, then cancels and clears tid, so a later UP
		// finds no timer and does not also open help.
		tt = new TimerTask() {
			public void run() {
				Intent intent = new Intent(DealerActivity.this, TDPINActivity.class);
				startActivity(intent);
				if (tid != null) tid.cancel();
				tid = null;
			}			
		};

		// Looks up help_button in this activity's view tree rather than using the view passed in;
		// the touch tests below use its rectangle.
		Button help_button = (Button)findViewById(R.id.help_button);
		Rect r = new Rect();
		help_button.getHitRect(r);
        // Negative insets grow the rectangle by its own width and height on each side. A 100×40
        // hit rect at (0,0) becomes (-100,-40)-(200,80), three times as wide and tall, so small
        // finger drift still counts as inside.
        r.inset(-r.width(), -r.height());
        
        // Snapshot of the previous timer, taken before ACTION_DOWN replaces tid.
        Timer timer = tid;
        // DOWN cancels any older timer and arms a new 1000 ms one.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (timer != null) timer.cancel();
            tid = new Timer();
            tid.schedule(tt, 1000);
            button.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP && timer != null && r.contains(button.getLeft() + (int) event.getX(), button.getTop() + (int) event.getY())) {
        	// A release inside the enlarged area before the timer fires abandons the long press
        	// and opens help instead. Event coordinates are relative to the button, so its left
        	// and top are added before they are compared with the hit rect, which uses parent
        	// coordinates.
        	timer.cancel();
 
            AlertDialog.Builder builder = new AlertDialog.Builder(DealerActivity.this);
            builder.setTitle(getResources().getString(R.string.help_text));
            
            // Because the WebView reports itself as a text editor, the dialog lets the soft
            // keyboard attach to it; onPageFinished hides any keyboard that appears as a result.
            WebView wv = new WebView(this) {
            	@Override
            	public boolean onCheckIsTextEditor() {
            		return true;
            	}
            };
            
            Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
            // With suppresshelp set to "1" the press simply ends: the timer is already cancelled
            // and no dialog is shown.
            if ( db.get_setting("suppresshelp").equals("1")) {
            	button.setPressed(false);
            	return;
            }
            
            // Help pages load from the app's bundled assets.
            wv.loadUrl("file:///android_asset/Help/html/declarer.html");
            
            // Activate zoom controls and enable pinch/stretch zoom
            wv.getSettings().setBuiltInZoomControls(true);
            wv.getSettings().setUseWideViewPort(true);
            
            // Keep links inside the help view and hide the keyboard once loaded
            wv.setWebViewClient(new WebViewClient(){
            	@Override
            	 public boolean shouldOverrideUrlLoading(WebView view, String url){
	            	 view.loadUrl(url);
	            	 return true;
            	}
            	
            	@Override
            	public void onPageFinished(WebView view, String url) {
            		super.onPageFinished(view, url);

            		WebView webview = ((WebView)view);
            		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(webview.getWindowToken(), 0);
            	}

            });

            // Close only dismisses the dialog; its listener does nothing else.
            builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				return;
    			}
    		});
            
            AlertDialog alert = builder.setView(wv).create();
            alert.show();
            // Applied after show so that the copied attributes are those of the shown window; only
            // width and height change, to fill the screen.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alert.getWindow().getAttributes());
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            alert.getWindow().setAttributes(lp);            
            
            
            // Clears the pressed look set on DOWN.
            button.setPressed(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP && timer != null && !r.contains(button.getLeft() + (int) event.getX(), button.getTop() + (int) event.getY())) {
        	// A release outside the enlarged area cancels the long press without opening help.
        	timer.cancel();
        	button.setPressed(false);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !r.contains(button.getLeft() + (int) event.getX(), button.getTop() + (int) event.getY())){
            if (timer != null) {
            	timer.cancel();
            	tid = null;
            	button.setPressed(false);
            }       		
        }
	 }

	/**
	 * Builds the screen once: layout, status channel and battery helper, full-screen low-profile
	 * window, card font, suit colours, orientation, scale factor and TD button, then fills the
	 * table through updateActivity. The header must exist in activity_dealer because
	 * UpdateFragment is called on it right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero animations replace the default transition, so moving between the scoring screens
		// looks instant.
		overridePendingTransition(0, 0);
		// Must come before setContentView, because requestWindowFeature throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dealer);

	    servercomm = new CommunicationFunctions(DealerActivity.this);
	    // The listener is attached here, before any poll starts; polling begins only in onResume.
	    servercomm.setOnComFinishedListener(commcheckfinished);
		battery = new BatteryFunctions(DealerActivity.this);

		
		HeaderFragment someFragment = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
    	someFragment.UpdateFragment();
    	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_FULLSCREEN hides the status bar, and low-profile mode dims the remaining system
        // bars on dealer_layout.
        findViewById(R.id.dealer_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        card_font = Typeface.createFromAsset(getAssets(), "fonts/cards21.ttf");
        
        Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);
	     SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DealerActivity.this);
	        // contains is checked first, so a missing key takes the same default that the getInt
	        // fallback would give.
	        if (prefs.contains("clubcolour"))
	     clubcolour = prefs.getInt("clubcolour", Color.rgb(20, 179, 50));
	        else
	        	clubcolour = Color.rgb(20, 179, 50);
	        if (prefs.contains("diamondcolour"))
	     diamondcolour = prefs.getInt("diamondcolour", Color.rgb(255, 128, 0));
	        else 
	        	diamondcolour = Color.rgb(255, 128, 0);
	        if (prefs.contains("heartcolour"))
	     heartcolour = prefs.getInt("heartcolour", Color.rgb(255, 0, 0));
	        else
	        	heartcolour = Color.rgb(255, 0, 0);
	        if (prefs.contains("spadecolour"))
	     spadecolour = prefs.getInt("spadecolour", Color.rgb(0, 0, 255));
	        else
	        	spadecolour = Color.rgb(0, 0, 255);
	        
	        // Width in dp is pixels divided by density. 1080 px at density 3.0 gives 360 dp, below
	        // 400, so scalefactor stays 1.0; 1600 px at density 2.0 gives 800 dp and a scalefactor
	        // of 2.5.
	        float density  = getResources().getDisplayMetrics().density;
		     int heightDp = outMetrics.heightPixels;
		     float widthDp = outMetrics.widthPixels / density;
		     Sqlhelper database;
	    database = Sqlhelper.getInstance(getApplicationContext());
	    // An unset or normal orientation setting requests portrait; any other value requests
	    // reverse portrait.
	    String orientation = database.get_setting("orientation");
	    if ( orientation.equals("normal") || orientation.equals("")) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    } else {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	    }
	        if( widthDp < 400.0){
	     scalefactor = 1.0f;
	        }else{
	     scalefactor = 2.5f;	
	        }
	        // device_fontsize must hold a decimal integer; otherwise parseInt throws
	        // NumberFormatException and onCreate stops.
	        fontsize = Integer.parseInt(database.get_setting("device_fontsize"));
	    Button button = (Button) findViewById(R.id.button_td);
	    button.setOnClickListener(calltdlistener);
	    // The TD label takes an absolute size from the setting, not scalefactor as the other
	    // buttons do.
	    Spannable s = new SpannableString ((String) getResources().getText(R.string.TD));
	    s.setSpan(new AbsoluteSizeSpan(fontsize), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    button.setText(s);
	    updateActivity();
	    
	}
	
	/**
	 * Redraws everything that depends on stored settings: seat labels, player buttons and their
	 * listeners, back and forward buttons and the contract text. It runs from onCreate and again
	 * on every resume, so edits made on other screens show when the user returns.
	 */
	public void updateActivity(){
		Resources resource = getResources();
		Sqlhelper database;
		database = Sqlhelper.getInstance(getApplicationContext());	
		// The declarer flag picks one of two table orientations. When it is true, table_N shows N
		// and player_north carries North's name and listener. When it is false, every label and
		// button is swapped with its opposite, so player_south shows North's name and table_W
		// shows E.
		boolean declarer = database.getDeclarerFlag();
		
		// Set the position text on the table fragment
		TextView positiontext = (TextView)findViewById(R.id.table_N);
		Spannable s;	
		if ( declarer ) {
			s = new SpannableString ((String) getResources().getText(R.string.N));			
		} else {
			s = new SpannableString ((String) getResources().getText(R.string.S));
		}
		// Seat labels are 1.5 times scalefactor, e.g. 3.75 on wide screens.
		s.setSpan(new RelativeSizeSpan(scalefactor*(1.5f)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		positiontext.setText(s);

		UpsideDownTextView positiontext1 = (UpsideDownTextView)findViewById(R.id.table_S);
		if ( declarer ) {
			s = new SpannableString ((String) getResources().getText(R.string.S));
		} else {
			s = new SpannableString ((String) getResources().getText(R.string.N));			
		}
		s.setSpan(new RelativeSizeSpan(scalefactor*(1.5f)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		positiontext1.setText(s);

		VerticalTextView positiontext2 = (VerticalTextView)findViewById(R.id.table_W);
		if ( declarer ) {
			s = new SpannableString ((String) getResources().getText(R.string.W));			
		} else {
			s = new SpannableString ((String) getResources().getText(R.string.E));
		}
		s.setSpan(new RelativeSizeSpan(scalefactor*(1.5f)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		positiontext2.setText(s);

		VerticalTextView positiontext3 = (VerticalTextView)findViewById(R.id.table_E);
		if ( declarer ) {
			s = new SpannableString ((String) getResources().getText(R.string.E));			
		} else {
			s = new SpannableString ((String) getResources().getText(R.string.W));
		}
		s.setSpan(new RelativeSizeSpan(scalefactor*(1.5f)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		positiontext3.setText(s);
		
		TextView declaredBy = (TextView)findViewById(R.id.declared_by_text);
		s = new SpannableString((String)getResources().getText(R.string.declared_by));
		s.setSpan(new RelativeSizeSpan(scalefactor), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		declaredBy.setText(s);
		
		SpannableString northname;
		String name;
		name = database.get_setting("player_N_name");
		// A stored name is used only if it is non-empty, does not start with a digit and is not
		// N/a or n/a; otherwise the north string from resources is shown. For example, "12" or
		// "N/a" falls back to it. The empty check must come first, because charAt(0) throws on an
		// empty string.
		if ( !name.equals("")&& (name.charAt(0)<'0' || name.charAt(0)>'9') && !name.equals("N/a") && !name.equals("n/a"))
			northname = new SpannableString(name);
		else
			northname = new SpannableString(getResources().getString(R.string.north));
		// The listener follows the player rather than the physical button, so tapping whichever
		// button shows North's name always stores N.
		if ( declarer ) {
			((VerticalTextButton2)findViewById(R.id.player_north)).setOnClickListener(north_listener);
			((VerticalTextButton2)findViewById(R.id.player_north)).setYLimit(0.25f);
			((VerticalTextButton2)findViewById(R.id.player_north)).set_label(northname.toString());
		} else {
			((VerticalTextButton2)findViewById(R.id.player_south)).setOnClickListener(north_listener);
			((VerticalTextButton2)findViewById(R.id.player_south)).setYLimit(0.25f);
			((VerticalTextButton2)findViewById(R.id.player_south)).set_label(northname.toString());
		}

		// South, West and East repeat the North name filter and button swap, each with its own
		// listener.
		name = database.get_setting("player_S_name");
		SpannableString southname;
		if ( !name.equals("")&& (name.charAt(0)<'0' || name.charAt(0)>'9') && !name.equals("N/a") && !name.equals("n/a"))
			southname = new SpannableString(name);
		else
			southname = new SpannableString(getResources().getString(R.string.south));
		if ( declarer ) {
			((VerticalTextButton2)findViewById(R.id.player_south)).setOnClickListener(south_listener);
			((VerticalTextButton2)findViewById(R.id.player_south)).setYLimit(0.25f);
			((VerticalTextButton2)findViewById(R.id.player_south)).set_label(southname.toString());
		} else {
			((VerticalTextButton2)findViewById(R.id.player_north)).setOnClickListener(south_listener);
			((VerticalTextButton2)findViewById(R.id.player_north)).setYLimit(0.25f);
			((VerticalTextButton2)findViewById(R.id.player_north)).set_label(southname.toString());
		}

		SpannableString westname;
		name = database.get_setting("player_W_name");
		if ( !name.equals("")&& (name.charAt(0)<'0' || name.charAt(0)>'9') && !name.equals("N/a") && !name.equals("n/a"))
			westname = new SpannableString(name);
		else
			westname = new SpannableString(getResources().getString(R.string.west));
		if ( declarer ) {
			((VerticalTextButton2)findViewById(R.id.player_west)).setOnClickListener(west_listener);
			((VerticalTextButton2)findViewById(R.id.player_west)).setYLimit(0.25f);
			((VerticalTextButton2)findViewById(R.id.player_west)).set_label(westname.toString());
		} else {
			((VerticalTextButton2)findViewById(R.id.player_east)).setOnClickListener(west_listener);
			((VerticalTextButton2)findViewById(R.id.player_east)).setYLimit(0.25f);
			((VerticalTextButton2)findViewById(R.id.player_east)).set_label(westname.toString());
		}

		SpannableString eastname;
		name = database.get_setting("player_E_name");
		if ( !name.equals("")&& (name.charAt(0)<'0' || name.charAt(0)>'9') && !name.equals("N/a") && !name.equals("n/a"))
			eastname = new SpannableString(name);
		else
			eastname = new SpannableString(getResources().getString(R.string.east));
		if ( declarer ) {
			((VerticalTextButton2)findViewById(R.id.player_east)).setOnClickListener(east_listener);
			((VerticalTextButton2)findViewById(R.id.player_east)).setYLimit(0.25f);
			((VerticalTextButton2)findViewById(R.id.player_east)).set_label(eastname.toString());
		} else {
			((VerticalTextButton2)findViewById(R.id.player_west)).setOnClickListener(east_listener);
			((VerticalTextButton2)findViewById(R.id.player_west)).setYLimit(0.25f);
			((VerticalTextButton2)findViewById(R.id.player_west)).set_label(eastname.toString());
		}

		Button backbutton = (Button) findViewById(R.id.button_back);
		// Back only finishes this screen.
		backbutton.setOnClickListener(backlyssnare);
		s = new SpannableString ((String) getResources().getText(R.string.back));
		s.setSpan(new RelativeSizeSpan(scalefactor), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		backbutton.setText(s);	
		
		Button forwardbutton = (Button) findViewById(R.id.button_forward);
		// Forward routes by board state without storing a declarer, as OKlyssnare does.
		forwardbutton.setOnClickListener(OKlyssnare);
		s = new SpannableString ((String) getResources().getText(R.string.forward));
		s.setSpan(new RelativeSizeSpan(scalefactor), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		forwardbutton.setText(s);		

		// contract_suit decides the styling, while the text shown for a real contract comes from
		// current_get_contract.
		String suit = database.get_setting("contract_suit");
		String contract = database.current_get_contract(this);
		SpannableString contractstring;
 		// Skip and pass show the suit setting itself at 3 times scalefactor; pass is also tinted
 		// with a fixed colour.
 		if ( suit.equals(resource.getString(R.string.contr_skip)) || suit.equals(resource.getString(R.string.contr_pass))) {
			if ( suit.equals(resource.getString(R.string.contr_skip)) ) {
	     		contractstring = new SpannableString(suit);
	     		contractstring.setSpan(new RelativeSizeSpan(scalefactor*(3.0f)), 0, contractstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if ( suit.equals(resource. getString(R.string.contr_pass))) {
	     		contractstring = new SpannableString(suit);
	     		contractstring.setSpan(new ForegroundColorSpan(0xff14b332), 0, contractstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     		contractstring.setSpan(new RelativeSizeSpan(scalefactor*(3.0f)), 0, contractstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				contractstring = new SpannableString (contract);
			}
			
		} else {
			contractstring = new SpannableString (contract);
			// A real contract is read as level then strain, so index 1 holds the strain. If the
			// two characters from index 1 match the first two of the NT symbol, the text is only
			// enlarged. Otherwise one suit symbol at index 1 gets that suit's colour and
			// card_font; for example, level 4 followed by the heart symbol colours only character
			// 1 with heartcolour. Each matched case scales the whole text by 2 times scalefactor.
			// regionMatches returns false rather than throwing on a short string, so a contract
			// matching no case keeps no spans.
			if ( contract.regionMatches(1, resource.getString(R.string.symbol_nt),0 , 2) ){
	     		contractstring.setSpan(new RelativeSizeSpan(scalefactor*(2.0f)), 0, contractstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
			} else if (contract.regionMatches(1, resource.getString(R.string.new_club), 0, 1)){
		     	contractstring.setSpan(new ForegroundColorSpan(clubcolour), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     		contractstring.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     		contractstring.setSpan(new RelativeSizeSpan(scalefactor*(2.0f)), 0, contractstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
	     	} else if (contract.regionMatches(1, resource.getString(R.string.new_diamond), 0, 1)){
		     	contractstring.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     		contractstring.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     		contractstring.setSpan(new RelativeSizeSpan(scalefactor*(2.0f)), 0, contractstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
	     	} else if (contract.regionMatches(1, resource.getString(R.string.new_heart), 0, 1)){
		     	contractstring.setSpan(new ForegroundColorSpan(heartcolour), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     		contractstring.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     		contractstring.setSpan(new RelativeSizeSpan(scalefactor*(2.0f)), 0, contractstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
	     	} else if (contract.regionMatches(1, resource.getString(R.string.new_spade), 0, 1)){
		     	contractstring.setSpan(new ForegroundColorSpan(spadecolour), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     		contractstring.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	     		contractstring.setSpan(new RelativeSizeSpan(scalefactor*(2.0f)), 0, contractstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
	     	}
		}	
		
		TextView declarertext = (TextView)findViewById(R.id.Text1);
		declarertext.setText(contractstring);
	}
	
	/**
	 * Turns on the up arrow that onOptionsItemSelected handles as android.R.id.home.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dealer, menu);
		return true;
	}

	/**
	 * Up navigates to the parent activity declared for this one; other items fall through to the
	 * default handling.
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
	 * Refreshes the table first, so returning from another step shows current data, then restarts
	 * polling. Because networkRunnable posts itself again, this immediate post and the
	 * removeCallbacks in onPause must stay paired; without that, a second chain would poll twice
	 * as often.
	 */
	public void onResume() {
    	updateActivity();
    	overridePendingTransition(0, 0);
			// Start check with no delay. Handler runs every 6 seconds
	       	networkHandler.postDelayed(networkRunnable, 0);
		super.onResume();
	    }
	        	    
	public void onPause(){
		super.onPause();
		// Stops the poll chain, including any pending re-post, while the screen is not in front.
		networkHandler.removeCallbacks(networkRunnable);
	    }
	    
    /**
     * Runs after each status poll. It refreshes the battery display, then sets the network icon
     * from the first reply line: nonetwork and wrongnetwork prefixes give two different red icons,
     * an exact timeout gives yellow, and any other reply gives green.
     */
    CommunicationFunctions.OnComFinishedListener commcheckfinished= new CommunicationFunctions.OnComFinishedListener(){
		public void onComFinished() {
			battery.updateBattery();
			ImageView network;
			network = (ImageView)findViewById(R.id.network);
			
			// When the network view is not in the layout, only the battery is updated.
			if ( network != null ) {				
				if (servercomm.return_message[0].startsWith("nonetwork")){
					network.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
				} else if (servercomm.return_message[0].startsWith("wrongnetwork")) {
					network.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
				} else {
					if (servercomm.return_message[0].equals("timeout")){
						network.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));
					} else {
						network.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));
					}
				}
			}
		}
	};
	
	// Runs when call TD is pressed
	View.OnClickListener calltdlistener = new View.OnClickListener() {
		// TD calls are off unless the enabletd preference is true; a missing key counts as
		// disabled and shows a red notice instead of sending.
		public void onClick(View v) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DealerActivity.this);
			boolean isenabled = false;
			if (prefs.contains("enabletd"))
				isenabled = prefs.getBoolean("enabletd", false);
			if ( !isenabled ) {
				AlertDialog alert = DialogMessages.createTextDialogColor(DealerActivity.this, getResources().getString(R.string.calltd_notenabled),getResources().getString(R.string.calltd),"red");
				alert.show();
				// The button is null-checked in case the dialog has no positive button.
				Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
				if (b != null) {
					b.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
				}
				return;
			}
    		// A new channel is built for each call and stored in tdcomm so that TDCalled reads
    		// this request's reply; the listener is attached before the request is sent.
    		tdcomm = new CommunicationFunctions(DealerActivity.this);
			String request = tdcomm.createCallTDMessage();
			tdcomm.setOnComFinishedListener(TDCalled);
			tdcomm.sendReceive(request);
		}
	};
	      
    /**
     * Handles the TD call reply. "noresponse", "timeout" or no network shows a failure dialog, and
     * "calltddisabled" shows the licence message. Any other reply is either a "notd:" delay or a
     * queue position.
     */
    CommunicationFunctions.OnComFinishedListener TDCalled= new CommunicationFunctions.OnComFinishedListener(){
		public void onComFinished() {
			Resources resource;
    		AlertDialog alert;
			resource = getResources();

			String response = tdcomm.return_message[0];
			if (response.equals("noresponse") || response.equals("timeout") || response.startsWith("nonetwork") || response.startsWith("wrongnetwork")) {
    			// Network failures and an absent reply share one generic failure dialog.
    			alert =  DialogMessages.createTextDialog(DealerActivity.this, getResources().getString(R.string.calltd_fail),getResources().getString(R.string.calltd));
    			alert.show();
    			Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
    			if (b != null) {
    				b.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
    			}
    		} else if (response.equals("calltddisabled")) {
    			Button b;
    			alert =  DialogMessages.createTextDialog(DealerActivity.this, resource.getString(R.string.calltd_maxlicences),resource.getString(R.string.calltd));
    			alert.show();
    			b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
    			if (b != null) {
    				b.setBackgroundDrawable(resource.getDrawable(R.drawable.custombackbutton));
    			}
    		} else {
    			// Response "notd:xxx" carries a delay in seconds, shown capped at 3600
    			String[] positions = response.split(";");
    			
    			// Only the part before the first semicolon is checked for notd.
    			if ( positions[0].contains("notd") ) {
    				// No td found
    				final String temp2 = positions[0].replace("notd:", "");
    				// The text after notd: must be a plain integer; for example, notd:5000 is
    				// shown as 3600 and notd:90 as 90.
    				int delay = Integer.parseInt(temp2);
    				if (delay >3600)
    					delay = 3600;
    				String delaystring = String.format(resource.getString(R.string.calltd_notd),delay);
    				alert =  DialogMessages.createTextDialogColor(DealerActivity.this, delaystring,resource.getString(R.string.calltd_nocontact),"red");
    				alert.show();
    				Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
    				if (b != null) {
    					b.setBackgroundDrawable(resource.getDrawable(R.drawable.custombackbutton));
    				}
    			} else {
    				// Otherwise the whole reply is read as Qno: followed by a number, which is
    				// shown plus one: Qno:0 displays 1 and Qno:2 displays 3.
    				final String temp3 = response.replace("Qno:", "");
    				int delay = (Integer.parseInt(temp3)+1);
    				String delaystring = resource.getString(R.string.calltd_queue1)+ delay;
    				alert =  DialogMessages.createTextDialogColor(DealerActivity.this,delaystring,resource.getString(R.string.calltd),"green");
    				alert.show();
    				Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
    				if (b != null) {
    					// The queue dialog is green and uses the table button style, unlike the
    					// failure notices.
    					b.setBackgroundDrawable(resource.getDrawable(R.drawable.customtablebutton));
    				}
    			}
    		}	    		    			
		}
	};
}
