/*
 * Shows the score of the current saved result and takes a PIN of up to four digits, then hands the
 * caller an intent extra "result" of 1 when the PIN is accepted or 0 on back. Digit buttons append
 * to the shared current_pin string, and every change goes through updateActivity, which redraws
 * the PIN text and refreshes the header fragment. The OK handler checks the entry against the PIN
 * stored for the pair number in setting pair_EW, or against the tdpin setting. Header fragment
 * clicks start other screens, and touches forwarded from the header use a one-second Timer to tell
 * a long press (TDPINActivity) from a tap (help dialog).
 */
package com.galvivia.bridgetab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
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

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class ConfirmPINActivity extends FragmentActivity implements
		HeaderFragment.OnFragmentInteractionListener {

	/**
	 * Each button is given its digit with settrick in onCreate, and its listener appends
	 * gettrick() to current_pin.
	 */
	TrickButton but0, but1, but2, but3, but4, but5, but6, but7, but8, but9;

	/**
	 * Set once in onCreate to 2 or 2.5 from the screen width, then used as the RelativeSizeSpan
	 * factor for labels and as 1.5 times that for the PIN text.
	 */
	float scalefactor = 1f;
	/**
	 * Holds only digits, at most four, because the digit listeners stop appending at length 4;
	 * cleared after a rejected PIN.
	 */
	String current_pin = "";
	boolean numbers = true;
	int side = 1;

	/**
	 * Non-null only while a press on the header is pending; the timer task and the touch-up
	 * handler both take it under the activity's lock, so only one of them acts on a given press.
	 */
	Timer tid;
	TimerTask tt;

	/**
	 * Cancelling still returns RESULT_OK, so the caller must read the "result" extra (0 here) to
	 * tell back from a confirmed PIN.
	 */
	OnClickListener backlyssnare = new OnClickListener() {
		@Override   
		public void onClick(View arg0) {
			Intent data = new Intent();
			data.putExtra("result", 0);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	OnClickListener oklyssnare = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Both values stay 0 when nothing is entered or nothing is stored; four digits at most
			// always fit in an int.
			int pin = 0;
			int storedpin = 0;
			// Parse the entered pin
			if (!current_pin.equals(""))
				pin = Integer.parseInt(current_pin);
			Sqlhelper sq = Sqlhelper.getInstance(getApplicationContext());

			String m_pintdstr = sq.get_setting("tdpin");
			String m_PEWstr = sq.get_setting("pair_EW");
			int m_PEW = 0;
			// An empty pair_EW setting falls back to pair 0 for the stored PIN lookup.
			if (!m_PEWstr.equals("")) {
				m_PEW = Integer.parseInt(m_PEWstr);
			}
			String m_storedpinstr = sq.getPin(m_PEW);
			if (!m_storedpinstr.equals("")) {
				storedpin = Integer.parseInt(m_storedpinstr);
			}

			// The entry is accepted if it matches the stored PIN as a number, if the stored PIN is
			// 0 or absent, or if it equals the tdpin setting as a string. Example: stored "12" and
			// entry "0012" parse to 12 and 12, so they pass; with tdpin "0012", an entry of "12"
			// fails the string test and passes only through the stored PIN.
			if ((pin != storedpin) && (storedpin != 0)
					&& (m_pintdstr.equals("") || !current_pin.equals(m_pintdstr))) {
				// Present an error message and retry
				Dialog d1 = DialogMessages.createTextDialog(
						ConfirmPINActivity.this,
						getResources().getString(R.string.wrongpin), 
						getResources().getString(R.string.warning));
				d1.show();
				// Clearing and redrawing makes the user start the PIN again from an empty display.
				current_pin = "";
				updateActivity();
			} else {
				Intent data = new Intent();
				data.putExtra("result", 1);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};

	OnClickListener backxlyssnare = new OnClickListener() {
		public void onClick(View v) {
			// On an empty PIN nothing is removed, but the display is still redrawn.
			if (current_pin.length() > 0)
				current_pin = current_pin.substring(0,current_pin.length() - 1);
			updateActivity();
		}
	};
	
	OnClickListener one_listener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			// A fifth press is ignored, but updateActivity still runs; the nine listeners below
			// follow the same rule with their own button.
			if( current_pin.length() < 4 )
				current_pin = current_pin+but1.gettrick();
			updateActivity();
		}
	};
	
	OnClickListener two_listener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			if( current_pin.length() < 4 )
				current_pin = current_pin+but2.gettrick();
			updateActivity();	
		}
	};
	
	OnClickListener three_listener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			if( current_pin.length() < 4 )
				current_pin = current_pin+but3.gettrick();
			updateActivity();	
		}
	};
	
	OnClickListener four_listener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			if( current_pin.length() < 4 )
				current_pin = current_pin+but4.gettrick();
			updateActivity();	
		}
	};
	
	OnClickListener five_listener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			if( current_pin.length() < 4 )
				current_pin = current_pin+but5.gettrick();
			updateActivity();	
		}
	};
	
	OnClickListener six_listener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			if( current_pin.length() < 4 )
				current_pin = current_pin+but6.gettrick();
			updateActivity();	
		}
	};
	
	OnClickListener seven_listener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			if( current_pin.length() < 4 )
				current_pin = current_pin+but7.gettrick();
			updateActivity();	
		}
	};
	
	OnClickListener eight_listener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			if( current_pin.length() < 4 )
				current_pin = current_pin+but8.gettrick();
			updateActivity();	
		}
	};
	
	OnClickListener nine_listener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			if( current_pin.length() < 4 )
				current_pin = current_pin+but9.gettrick();
			updateActivity();	
		}
	};
	
	OnClickListener zero_listener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			if( current_pin.length() < 4 )
				current_pin = current_pin+but0.gettrick();
			updateActivity();	
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations opens this screen with no transition.
		overridePendingTransition(0, 0);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm_pin);

		// Get screen pixels and dp
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = getResources().getDisplayMetrics().density;
		int heightpx = outMetrics.heightPixels;
		int widthpx = outMetrics.widthPixels;
		float widthdp = (float) widthpx / density;
		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View decorView = findViewById(R.id.confirm_pin_layout);
		// Dim the system bars.
		int uiOptions;
		// Every SDK branch picks the same low-profile flag, so the bars are dimmed the same way on
		// all versions.
		if (Build.VERSION.SDK_INT < 11) {
			uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		} else {
			if (Build.VERSION.SDK_INT < 14) {
				uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE; // Honeycomb
			} else {
				if (Build.VERSION.SDK_INT < 16) {
					uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE; // ICS
				} else {
					uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE; // Jelly bean
				}
			}
		}
		decorView.setSystemUiVisibility(uiOptions);

		// Width is measured in dp. Example: 720 px at density 2 is 360 dp, under 400, so the
		// factor is 2; 1200 px at density 2 is 600 dp, which gives 2.5.
		if (widthdp < 400)
			scalefactor = 2;
		else
			scalefactor = 2.5f;

		Button backbutton = (Button) findViewById(R.id.button_back);
		backbutton.setOnClickListener(backlyssnare);
		SpannableString colourlabel = new SpannableString((String) getResources()
				.getText(R.string.back));
		colourlabel.setSpan(new RelativeSizeSpan(scalefactor), 0,
				colourlabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		backbutton.setText(colourlabel);

		Button forwardbutton = (Button) findViewById(R.id.button_okforward);
		forwardbutton.setOnClickListener(oklyssnare);
		SpannableString forwardlabel = new SpannableString((String) getResources()
				.getText(R.string.enter));
		forwardlabel.setSpan(new RelativeSizeSpan(scalefactor), 0,
				forwardlabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		forwardbutton.setText(forwardlabel);

		ImageButton backbutton2 = (ImageButton) findViewById(R.id.backxbutton);
		backbutton2.setOnClickListener(backxlyssnare);

		but1 = (TrickButton) findViewById(R.id.one_button);
		but1.setOnClickListener(one_listener);
		but1.settrick("1");
		
		but2 = (TrickButton) findViewById(R.id.two_button);
		but2.setOnClickListener(two_listener);
		but2.settrick("2");
		
		but3 = (TrickButton) findViewById(R.id.three_button);
		but3.setOnClickListener(three_listener);
		but3.settrick("3");
		
		but4 = (TrickButton) findViewById(R.id.four_button);
		but4.setOnClickListener(four_listener);
		but4.settrick("4");
		
		but5 = (TrickButton) findViewById(R.id.five_button);
		but5.setOnClickListener(five_listener);
		but5.settrick("5");
		
		but6 = (TrickButton) findViewById(R.id.six_button);
		but6.setOnClickListener(six_listener);
		but6.settrick("6");
		
		but7 = (TrickButton) findViewById(R.id.seven_button);
		but7.setOnClickListener(seven_listener);
		but7.settrick("7");
		
		but8 = (TrickButton) findViewById(R.id.eight_button);
		but8.setOnClickListener(eight_listener);
		but8.settrick("8");
		
		but9 = (TrickButton) findViewById(R.id.nine_button);
		but9.setOnClickListener(nine_listener);
		but9.settrick("9");
		
		but0 = (TrickButton) findViewById(R.id.zero_button);
		but0.setOnClickListener(zero_listener);
		but0.settrick("0");
		
		// Portrait or reverse portrait depending on the orientation setting
		Sqlhelper sq = Sqlhelper.getInstance(getApplicationContext());
		String orientation = sq.get_setting("orientation");
		// An unset or "normal" orientation setting locks portrait; any other value locks reverse
		// portrait.
		if (orientation.equals("normal") || orientation.equals("")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		// Get result
		SavedResult ca = sq.getCurrentResult();

		// Calculate score
		ContractFunctions cf = new ContractFunctions(this);
		// The sign is flipped when E or W declared, so an East-West contract's score shows with
		// the opposite sign to a North-South one.
		int score = cf.Score(ca.level, ca.tricks, ca.suit, ca.declarer,
				ca.board, ca.doubled, this);
		if(ca.declarer.equals(getResources().getString(R.string.E)) || ca.declarer.equals(getResources().getString(R.string.W)))
			score = -score;

		CustomTextView scoretext = (CustomTextView) findViewById(R.id.score_text);
		String scorestring;
		// For a skipped or passed board the score text is left blank instead of showing a number.
		if (ca.suit.equals(getResources().getString(R.string.contr_skip)) || 
				ca.suit.equals(getResources().getString(R.string.contr_pass)))
			scorestring = "";
		else
			scorestring = String.format("%d", score);
		SpannableString scoredstring = new SpannableString(scorestring);
		scoretext.setText(scoredstring);
		scoretext.setYLimit(0.8f);

		TextView toptext = (TextView) findViewById(R.id.confirmpin);
		SpannableString topstring = new SpannableString(getResources()
				.getString(R.string.confirmpin));
		topstring.setSpan(new RelativeSizeSpan(scalefactor), 0,
				topstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		toptext.setText(topstring);
		
		// Draws the initially empty PIN, which hides the backspace button.
		updateActivity();
	}

	/**
	 * Redraws the PIN text and shows the backspace button only when there is a digit to delete.
	 * The header fragment is then refreshed, which happens after every key press and once at the
	 * end of onCreate.
	 */
	public void updateActivity() {
		ImageButton back = (ImageButton) findViewById(R.id.backxbutton);
		TextView playerid_text = (TextView) findViewById(R.id.playerid_tv);
		
		if (current_pin.equals("")) {
			back.setVisibility(View.INVISIBLE);
			SpannableString pinstring = new SpannableString(current_pin);
			pinstring.setSpan(new RelativeSizeSpan(1.5f * scalefactor), 0, pinstring
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			playerid_text.setText(pinstring);
		} else {
			back.setVisibility(View.VISIBLE);
			SpannableString pinstring = new SpannableString(current_pin);
			pinstring.setSpan(new RelativeSizeSpan(1.5f * scalefactor), 0, pinstring
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			playerid_text.setText(pinstring);
		}
		
		// Assumes the layout contains the header fragment under frag_header.
		HeaderFragment hf = (HeaderFragment) getSupportFragmentManager()
		.findFragmentById(R.id.frag_header);    
        hf.UpdateFragment();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.confirm_pin, menu);
		return true;
	}
	
	@Override
	public void onFragmentInteraction(View v) {
		Sqlhelper sq = Sqlhelper.getInstance(getApplicationContext());
		
		// Routes clicks from the header fragment to the screen that edits that part of the result.
		int id = v.getId();
		switch(id)
		{
		case R.id.made_button: 
			String tricksmadeinput = sq.get_setting("settings3");
			// Only the low two bits of settings3 pick the tricks screen: 0 gives TricksActivity, 2
			// gives TricksMadeActivity, and 1 or 3 give TricksEURActivity. Example: "6" is 6 & 3 =
			// 2, so TricksMadeActivity. The setting must hold an integer for parseInt.
			int tricksmademode = Integer.parseInt(tricksmadeinput)&3;

			if(tricksmademode == 0) // Trick calculation
			{
				Intent intent = new Intent(ConfirmPINActivity.this,
						TricksActivity.class);
				startActivity(intent);
			}
			else if(tricksmademode == 2) // Make buttons
			{
				Intent intent = new Intent(ConfirmPINActivity.this,
						TricksMadeActivity.class);
				startActivity(intent);
			}
			else  // EUR Trick buttons
			{
				Intent intent = new Intent(ConfirmPINActivity.this,
						TricksEURActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.fragbutton:
			Intent intent = new Intent(ConfirmPINActivity.this,
					DisplayContractActivity.class);
			startActivity(intent);
			break;
		case R.id.dealer_button:
			Intent intent2 = new Intent(ConfirmPINActivity.this,
					DealerActivity.class);
			startActivity(intent2);
			break;
		case R.id.button_board:
			Intent intent3 = new Intent(ConfirmPINActivity.this,
					ChooseBoard.class);
			startActivity(intent3);
			break;
		}	
	}

	@Override
	public void onFragmentInteraction(View v, MotionEvent e) {
		// A fresh task is built for every touch event, but only ACTION_DOWN schedules it.
		tt = new TimerTask() {
			public void run() {
				// If the touch-up handler already took the timer, this press was a tap and the
				// task does nothing.
				synchronized (ConfirmPINActivity.this) {
					if (tid == null)
						return;
					tid.cancel();
					tid = null;
				}
				Intent i = new Intent(ConfirmPINActivity.this,
						TDPINActivity.class);
				// Runs on the Timer's thread once the press has lasted a full second.
				startActivity(i);
			}
		};

		Button tt_b = (Button) findViewById(R.id.help_button);

		Rect fbarea = new Rect();
		// The hit rectangle is in the parent's coordinates, so the touch point is shifted by v's
		// left and top before the contains checks.
		tt_b.getHitRect(fbarea);

		// Any earlier pending press is cancelled so only one timer is live, then a long press is
		// counted after 1000 ms.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (this) {
				if (tid != null)
					tid.cancel();
				tid = new Timer();
				tid.schedule(tt, 1000);
			}
			v.setPressed(true);
		} else if (e.getAction() == MotionEvent.ACTION_UP) {

			// Taking the timer under the lock claims the press. A non-null timer means the task
			// has not fired yet, so this was a short tap; a null one means the long press already
			// started TDPINActivity.
			Timer t;
			synchronized (this) {
				t = tid;
				tid = null;
			}
			if (t != null) {
				t.cancel();
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(getResources().getString(R.string.help_text));
				
				WebView wv = new WebView(this) {
					@Override
					public boolean onCheckIsTextEditor() {
						return true;
					}
				};
				Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
				String suppresshelp = sqlhelper.get_setting("suppresshelp");
				// With help suppressed the tap only releases the button; the timer has already
				// been cancelled, so no long press follows either.
				if (suppresshelp.equals("1")){
					v.setPressed(false);
					return;
				}
				
				wv.loadUrl("file:///android_asset/Help/html/confirmation_by_pin.html");
				wv.getSettings().setBuiltInZoomControls(true);
				wv.getSettings().setUseWideViewPort(true);
				// Links open inside this WebView, not in an outside browser.
				wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Stay in this instance of the browser
						view.loadUrl(url);
						return true;
					}
					
					@Override
					public void onPageFinished(WebView view, String url) {
				        super.onPageFinished(view, url);
				        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				        // Hides any soft keyboard once each page has loaded.
				        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				    }
				});

				b.setView(wv);

				// The close button has an empty handler; the dialog dismisses itself when it is
				// pressed.
				b.setNegativeButton(
						getResources().getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});

				AlertDialog alrt = b.setView(wv).create();

				alrt.show();

				WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
				wmlp.copyFrom(alrt.getWindow().getAttributes());
				// MATCH_PARENT is -1, so 5 * -1 / 5 is still -1 and the dialog fills the screen in
				// both width and height.
				wmlp.width = 5 * WindowManager.LayoutParams.MATCH_PARENT / 5;
				wmlp.height = 5 * WindowManager.LayoutParams.MATCH_PARENT / 5;

				alrt.getWindow().setAttributes(wmlp);

				v.setPressed(false);
			}
		} else if ((e.getAction() == MotionEvent.ACTION_UP) && (tid != null)) {
			if (!fbarea.contains(v.getLeft() + (int) e.getX(), v.getTop()
					+ (int) e.getY())) {
				tid.cancel();
				v.setPressed(false);
			}
		} else if ((e.getAction() == MotionEvent.ACTION_MOVE)
				&& (!fbarea.contains(v.getLeft() + (int) e.getX(), v.getTop()
						+ (int) e.getY()))) {
			synchronized (this) {
				if (tid != null) {
					tid.cancel();
					tid = null;
					v.setPressed(false);
				}
			}
		}
	}
	
	/**
	 * When focus is lost, the status bar is collapsed through reflection and fullscreen with
	 * dimmed bars is set again. Any exception is swallowed, and since everything is in one try
	 * block, a failed collapse also skips the re-dimming.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{

	    // Collapse the status bar panel when focus is lost.

	    if(!hasFocus)
	    {
	        try
	        {
	        	int apiLevel = Build.VERSION.SDK_INT;

	        	Object service  = getSystemService("statusbar");
	        	Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
	        	Method method;
	        	// API level 16 and below expose collapse; later levels use collapsePanels, looked
	        	// up by name on the "statusbar" service.
	        	if (apiLevel <= 16)
	        		method = statusbarManager.getMethod("collapse");
	        	else
	        		method = statusbarManager.getMethod("collapsePanels");
	            method.setAccessible(true);
	            method.invoke(service);
	    		// Remove notification bar
	    		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    		View decorView = findViewById(R.id.confirm_pin_layout);
	    	    // Dim the system bars.
	    		int uiOptions;
	    		if (Build.VERSION.SDK_INT < 11) {
	    			uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	    		} else {
	    			if (Build.VERSION.SDK_INT < 14) {
	    				uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE; // Honeycomb
	    			} else {
	    				if (Build.VERSION.SDK_INT < 16) {
	    					uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE; // ICS
	    				} else {
	    					uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE; // Jelly bean
	    				}
	    			}
	    		}
	    		decorView.setSystemUiVisibility(uiOptions);	    		
	        }
	        catch(Exception ex){
	         //Do nothing
	        }
	    }
	}
}
