/*
 * Settings screen for the app. onCreate reads orientation, base font size and demo state from
 * Sqlhelper, and timeout and colour option from the default SharedPreferences, then sizes the
 * widgets and attaches the listener fields declared further down. The suit-colour Dialog and its
 * four radio buttons are built once in onCreate; suitcolourlistener fills and shows the dialog,
 * and the rad listeners write the chosen colours straight to preferences. The back button saves
 * the timeout after clamping it, then closes the screen. The demo button instead restarts
 * MainActivity in a cleared task.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;

public class SettingsActivity extends Activity {
	/**
	 * Loaded once in onCreate and applied over the whole symbol string in each suit-colour
	 * preview.
	 */
	Typeface card_font;
	/**
	 * Base text size in pixels, parsed from the "device_fontsize" setting; every widget size on
	 * this screen is a multiple of it.
	 */
	int deal_text_size;
	/**
	 * Built once in onCreate and reused on every show, so the radio state set by the rad listeners
	 * persists between openings.
	 */
	Dialog dlg;
	/**
	 * Shared between the dialog set-up in onCreate and the four rad listeners, which check one and
	 * clear the other three.
	 */
	RadioButton rad1;
	RadioButton rad2;
	RadioButton rad3;
	RadioButton rad4;
	/**
	 * Replaced by a new instance on every tap of the names button.
	 */
	CommunicationFunctions namescomm;
	/**
	 * Read once in onCreate, only to preselect a radio button; the rad listeners write the option
	 * to preferences, not to this field.
	 */
	int colour_option;
	/**
	 * Working copies of the four suit colours, filled by whichever rad listener ran last and then
	 * written to preferences under matching keys.
	 */
	int clubcolour;
	int diamondcolour;
	int heartcolour;
	int spadecolour;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Passing 0 for both animations shows the screen without a transition.
		overridePendingTransition(0,0);
		
		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		setContentView(R.layout.activity_settings);
		
		Sqlhelper sql = Sqlhelper.getInstance(SettingsActivity.this);
		
		String orientation = sql.get_setting("orientation");
		// An empty setting is treated the same as "normal"; any other stored value gives reverse
		// portrait.
		if(orientation.equals("normal") || orientation.equals("")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		
		// Get the card font
		card_font = Typeface.createFromAsset(getAssets(), "fonts/cards21.ttf");
		
		// Get the text size
		deal_text_size = Integer.parseInt(sql.get_setting("device_fontsize"));
		
		//Help Button
		VerticalTextButton2 helpbutton = (VerticalTextButton2)findViewById(R.id.help_button);
		SpannableString content = new SpannableString((String) getResources().getText(R.string.help));
		content.setSpan(new ForegroundColorSpan(0xff008800), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		helpbutton.set_label(getResources().getString(R.string.help));
		helpbutton.setTextColor(getResources().getColor(R.color.green3));
		helpbutton.setYLimit(0.8f);
		helpbutton.setSquareY();
		helpbutton.setOnClickListener(helplistener);
		
		
		
		TextView timeout_tv = (TextView)findViewById(R.id.text_timeout);
		// COMPLEX_UNIT_PX makes the size raw pixels, so the label matches deal_text_size exactly
		// instead of being scaled as sp.
		timeout_tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, deal_text_size);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
		int timeout;
		// Both branches end with the same default, 2000, so a missing key and a stored key behave
		// alike apart from the lookup.
		if(prefs.contains("timeout")) {
			timeout = prefs.getInt("timeout", 2000);
		}
		else {
			timeout = 2000;
		}
		if(prefs.contains("colouroption")) {
			colour_option = prefs.getInt("colouroption", 1);
		}
		else {
			// Option 1 is the four-colour default, so a first run preselects the first radio
			// button.
			colour_option = 1;
		}
		
		EditText timeout_edit_text = (EditText)findViewById(R.id.edit_timeout);
		timeout_edit_text.setText(Integer.toString(timeout));
		// Buttons and the edit field use 1.5 times the base size; for example, a base size of 20
		// gives 30 pixels.
		timeout_edit_text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, deal_text_size * 1.5f);
		
		Button button_back = (Button)findViewById(R.id.button_back);
		button_back.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, deal_text_size * 1.5f);
		button_back.setOnClickListener(backlistener);
		
		Button button_names = (Button)findViewById(R.id.button_names);
		button_names.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, deal_text_size * 1.5f);
		button_names.setOnClickListener(nameslistener);
		
		// TD
		Button button_td = (Button)findViewById(R.id.button_td);
		button_td.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, deal_text_size * 1.5f);
		button_td.setOnClickListener(tdlistener);
		
		//Suit colours
		Button button_suit_colours = (Button)findViewById(R.id.button_suit_colours);
		button_suit_colours.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, deal_text_size * 1.5f);
		button_suit_colours.setOnClickListener(suitcolourlistener);
		
		//Network
		Button button_network = (Button)findViewById(R.id.button_network);		
		button_network.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, deal_text_size * 1.5f);
		button_network.setOnClickListener(networklistener);
		
		// demo
		Button button_dummy = (Button)findViewById(R.id.button_dummy);
		button_dummy.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, deal_text_size * 1.5f);
		button_dummy.setOnClickListener(buttonlistener);
		
		// The label only tracks whether "demo" is empty; buttonlistener flips the same setting and
		// updates this label to match.
		if(sql.get_setting("demo").equals("")) {
			button_dummy.setText(getResources().getString(R.string.settings_tournament));
		}
		else {
			button_dummy.setText(getResources().getString(R.string.dummy_mode));			
		}
		
		// Invert orientation
		ToggleButton invert = (ToggleButton)findViewById(R.id.button_invert);
		invert.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, deal_text_size * 1.5f);
		// Uses the same test as the orientation choice above, so the toggle is on exactly when
		// reverse portrait was requested.
		if(orientation.equals("") || orientation.equals("normal")) {
			invert.setChecked(false);
		}
		else {
			invert.setChecked(true);
		}
		invert.setOnClickListener(invertlistener);
		
		
		////// Dialog settings //////
		
		dlg = new Dialog(SettingsActivity.this, android.R.style.Theme_Holo_Light_Dialog);
		dlg.setTitle(getResources().getString(R.string.suit_colours));
		dlg.setContentView(R.layout.settings_colour);
		
		rad1 = (RadioButton)dlg.findViewById(R.id.suitcolour1);
		rad2 = (RadioButton)dlg.findViewById(R.id.suitcolour2);
		rad3 = (RadioButton)dlg.findViewById(R.id.suitcolour3);
		rad4 = (RadioButton)dlg.findViewById(R.id.suitcolour4);
		LinearLayout linlay1 = (LinearLayout)dlg.findViewById(R.id.linlay1);
		LinearLayout linlay2 = (LinearLayout)dlg.findViewById(R.id.linlay2);
		LinearLayout linlay3 = (LinearLayout)dlg.findViewById(R.id.linlay3);
		LinearLayout linlay4 = (LinearLayout)dlg.findViewById(R.id.linlay4);
		
		rad1.setOnClickListener(rad1listener);
		rad2.setOnClickListener(rad2listener);
		rad3.setOnClickListener(rad3listener);
		rad4.setOnClickListener(rad4listener);
		
		// Check the saved colour option
		if(colour_option == 1) {rad1.setChecked(true);}
		else if(colour_option == 2) {rad2.setChecked(true);}
		else if(colour_option == 3) {rad3.setChecked(true);}
		else if(colour_option == 4) {rad4.setChecked(true);}
		
		// Colour selection table rows clicks
		linlay1.setOnClickListener(rad1listener);
		linlay2.setOnClickListener(rad2listener);
		linlay3.setOnClickListener(rad3listener);
		linlay4.setOnClickListener(rad4listener);
		
	}
	
	public void onCheckboxClicked(View view) {
	}
	
	
	/////////////////////////////////////////////////////////
	// Help
	//////////////////////////////////////////////////////////
	OnClickListener helplistener = new OnClickListener() {
		// Builds a help dialog around a WebView that shows a bundled HTML page, unless help is
		// suppressed.
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

			builder.setTitle(getResources().getString(R.string.help_text));
			

			// Create the WebView.
			WebView wv = new WebView(SettingsActivity.this) {

				  // Reporting itself as a text editor lets the soft keyboard attach to input
				  // fields on the help page while it sits inside a dialog.
				  public boolean onCheckIsTextEditor () {
				    return true;
				  }
				};
			
			wv.setWebViewClient(new WebViewClient() {
				
					public boolean shouldOverrideUrlLoading(WebView view, String url) {

			            // Loading the URL in the same view and returning true keeps followed links
			            // inside the dialog instead of handing them to another app.
			            view.loadUrl(url);

			            return true;

			        }

			       public void onPageFinished(WebView view, String url) {
			          super.onPageFinished(view, url);
			        // Hides any keyboard once each page finishes, so it does not cover the help
			        // text after navigation.
			        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			        }
				});
			
			Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
			
			String suppress = sql.get_setting("suppresshelp");
			// When help is suppressed the tap does nothing; the WebView created above is simply
			// discarded.
			if(suppress.equals("1")) {
				return;
			}
			

			wv.loadUrl("file:///android_asset/Help/html/settings.html");
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setUseWideViewPort(true);
			builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Nothing extra happens on Close; the dialog dismisses itself by default.
					return;
					
				}
			});
			builder.setView(wv);
			final AlertDialog alert = builder.create();
			alert.show();
			
			WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
			// Starts from the shown window's attributes so that only width and height change.
			WMLP.copyFrom(alert.getWindow().getAttributes());
			WMLP.width = WindowManager.LayoutParams.MATCH_PARENT;
			WMLP.height = WindowManager.LayoutParams.MATCH_PARENT;
			// Applied after show() so the full-screen size replaces the size the dialog took when
			// shown.
			alert.getWindow().setAttributes(WMLP);

		}
	};
	////////////////////////////////////////////////////////////////////////
	
	
	/////////////////////////////////////////////////////////
	// Network settings
	//////////////////////////////////////////////////////////
	OnClickListener networklistener = new OnClickListener() {
		public void onClick(View v) {
			// Opens the system Wi-Fi settings screen; this screen stays on the back stack
			// underneath it.
			startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
		}
	};
	////////////////////////////////////////////////////////////////////////
	
	
	/////////////////////////////////////////////////////////
	// TD protocol
	//////////////////////////////////////////////////////////
	OnClickListener tdlistener = new OnClickListener() {
		public void onClick(View v) {
			// Opens TDPINActivity on top of this screen.
			Intent intent = new Intent(SettingsActivity.this, TDPINActivity.class);
			startActivity(intent);
		}
	};
	////////////////////////////////////////////////////////////////////////
	
	
	/////////////////////////////////////////////////////////
	// Suit colours
	//////////////////////////////////////////////////////////
	OnClickListener suitcolourlistener = new OnClickListener() {
		public void onClick(View v) {
			// The four setSpan calls per preview colour characters 0 to 3 one at a time, so this
			// string must hold at least four characters, or setSpan throws
			// IndexOutOfBoundsException.
			String all_symbols = getResources().getString(R.string.all_symbols);
			
			TextView tvdefault = (TextView)dlg.findViewById(R.id.suit_colour_default);
			Spannable WordtoSpannabledefault = new SpannableString(all_symbols);
		    // These four colours are the same ARGB values that rad1listener stores, for example
		    // 0xff14b332 equals Color.rgb(20, 179, 50), so the preview shows exactly what choosing
		    // the option saves.
		    WordtoSpannabledefault.setSpan(new ForegroundColorSpan(0xff14b332), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannabledefault.setSpan(new ForegroundColorSpan(0xffff8000), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannabledefault.setSpan(new ForegroundColorSpan(0xffff0000), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannabledefault.setSpan(new ForegroundColorSpan(0xff0000ff), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    // The card font span covers the whole string, and the colour spans above overlay it
		    // character by character.
		    WordtoSpannabledefault.setSpan (new CustomTypefaceSpan(card_font), 0, all_symbols.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    float size = deal_text_size;
			tvdefault.setText(WordtoSpannabledefault);	
			tvdefault.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size * 1.2f);
			
			TextView tvredblack = (TextView)dlg.findViewById(R.id.suit_colour_redblack);
			Spannable WordtoSpannableredblack = new SpannableString(all_symbols);
		    // Preview for option 2: black, red, red, black, matching rad2listener.
		    WordtoSpannableredblack.setSpan(new ForegroundColorSpan(0xff000000), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannableredblack.setSpan(new ForegroundColorSpan(0xffff0000), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannableredblack.setSpan(new ForegroundColorSpan(0xffff0000), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannableredblack.setSpan(new ForegroundColorSpan(0xff000000), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannableredblack.setSpan (new CustomTypefaceSpan(card_font), 0, all_symbols.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    size = deal_text_size;
			tvredblack.setText(WordtoSpannableredblack);	
			tvredblack.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size * 1.2f);
			
			TextView tvblack = (TextView)dlg.findViewById(R.id.suit_colour_black);
			Spannable WordtoSpannableblack = new SpannableString(all_symbols);
		    // Preview for option 3: grey, orange, red, black, matching rad3listener.
		    WordtoSpannableblack.setSpan(new ForegroundColorSpan(0xff666666), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannableblack.setSpan(new ForegroundColorSpan(0xffff8000), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannableblack.setSpan(new ForegroundColorSpan(0xffff0000), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannableblack.setSpan(new ForegroundColorSpan(0xff000000), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannableblack.setSpan (new CustomTypefaceSpan(card_font), 0, all_symbols.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    size = deal_text_size;
			tvblack.setText(WordtoSpannableblack);	
			tvblack.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size * 1.2f);
			
			TextView tvall = (TextView)dlg.findViewById(R.id.suit_colour_4);
			Spannable WordtoSpannableall = new SpannableString(all_symbols);
		    // Preview for option 4: all four characters black, matching rad4listener.
		    WordtoSpannableall.setSpan(new ForegroundColorSpan(0xff000000), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannableall.setSpan(new ForegroundColorSpan(0xff000000), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannableall.setSpan(new ForegroundColorSpan(0xff000000), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannableall.setSpan(new ForegroundColorSpan(0xff000000), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    WordtoSpannableall.setSpan (new CustomTypefaceSpan(card_font), 0, all_symbols.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    size = deal_text_size;
			tvall.setText(WordtoSpannableall);	
			tvall.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size * 1.2f);
			
			
			// Size the dialog relative to the screen
			final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			final Display display = wm.getDefaultDisplay();
			int width = display.getWidth();  // deprecated
			int height = display.getHeight();  // deprecated
			Log.v("width", ""+width);
			Log.v("height", ""+height);
			
			
			
			// Uses integer arithmetic on the screen size; for example, 1080 by 1920 gives a 617 by
			// 768 pixel dialog.
			dlg.getWindow().setLayout(width * 4 / 7, height * 2 / 5);
			dlg.show();
		}
	};
	////////////////////////////////////////////////////////////////////////	
	
	
	/////////////////////////////////////////////////////////
	// Names listener
	//////////////////////////////////////////////////////////

	OnClickListener nameslistener = new OnClickListener() {
		public void onClick(View v) {
			
			// Each tap replaces the previous instance in namescomm, sends the "getnames" request,
			// and registers nameslyssnare as its completion listener.
			namescomm = new CommunicationFunctions(SettingsActivity.this);
			namescomm.sendReceive("getnames");
			namescomm.setOnComFinishedListener(nameslyssnare);
			
		}
	};
	
	CommunicationFunctions.OnComFinishedListener nameslyssnare = new CommunicationFunctions.OnComFinishedListener() {
		@Override
		public void onComFinished() {
			
			// The completion callback takes no action on this screen.
			return;
			
		}       
	};
	////////////////////////////////////////////////////////////////////////
	
	
	/////////////////////////////////////////////////////////
	// Back button listener
	//////////////////////////////////////////////////////////

	OnClickListener backlistener = new OnClickListener() {
		public void onClick(View v) {
			
			SharedPreferences.Editor edi = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
			EditText tv = (EditText)findViewById(R.id.edit_timeout);
			int timeout;
			try {
				// Empty input and values beyond int range both throw NumberFormatException and
				// fall through to the saved value.
				timeout = Integer.parseInt(tv.getText().toString());
			}
			catch(NumberFormatException e) {
				// Falls back to the previously saved timeout, or 2000 if none was saved, and that
				// value is still clamped below.
				timeout = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).getInt("timeout", 2000);
			}
			// Keeps the saved timeout between 1000 and 600000; for example, 500 is saved as 1000
			// and 900000 as 600000.
			if(timeout < 1000) {
				timeout = 1000;
			}
			if(timeout > 600000) {
				timeout = 600000;
			}
			edi.putInt("timeout", timeout);
			// apply() writes the preference asynchronously, so finish() can run straight after
			// without waiting.
			edi.apply();
			finish();
			
		}
	};
	////////////////////////////////////////////////////////////////////////
	
	
	/////////////////////////////////////////////////////////
	// Change game now
	//////////////////////////////////////////////////////////

	OnClickListener buttonlistener = new OnClickListener() {
		// Flips the "demo" setting, updates the button label, and restarts MainActivity.
		public void onClick(View v) {
			Button button = (Button)v;
			Sqlhelper sql = Sqlhelper.getInstance(SettingsActivity.this);
			// Only emptiness is tested, so the stored "false" below still counts as set; a second
			// tap clears it back to "".
			if(!sql.get_setting("demo").equals("")) {
				sql.set_setting("","demo");
				button.setText(getResources().getString(R.string.settings_tournament));
			}
			else {
				// When "demo" is set, "ip" and "game_in_progress" are cleared as well.
				sql.set_setting("false","demo");
				sql.set_setting("","ip");
				sql.set_setting("","game_in_progress");
				button.setText(getResources().getString(R.string.dummy_mode));
			}
			// Start the main activity
			Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
			// NEW_TASK with CLEAR_TASK discards the current task, including this screen, so
			// MainActivity starts as the only activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			
		}
	};
	////////////////////////////////////////////////////////////////////////
	
	
	/////////////////////////////////////////////////////////
	// Change orientation
	//////////////////////////////////////////////////////////

	OnClickListener invertlistener = new OnClickListener() {
		public void onClick(View v) {

			Sqlhelper sql = Sqlhelper.getInstance(SettingsActivity.this);
			Button button = (Button)findViewById(R.id.button_invert);
			// Reads the stored value rather than the toggle's state, so each tap flips between
			// "normal" and "inverted" from whatever was saved.
			String orientation = sql.get_setting("orientation");
			if(orientation.equals("") || orientation.equals("normal")) {
				sql.set_setting("inverted", "orientation");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			else  {
				sql.set_setting("normal", "orientation");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
		}
	};
	////////////////////////////////////////////////////////////////////////
	
	
	/////////////////////////////////////////////////////////
	// Menu
	/////////////////////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
	////////////////////////////////////////////////////////
	
	
	/////////////////////////////////////////////////////////
	// Colour option 1
	/////////////////////////////////////////////////////////
	OnClickListener rad1listener = new OnClickListener() {
		public void onClick(View v) {
			
	        // Sets all four buttons explicitly so that exactly one stays checked, whether the tap
	        // came from the radio button or its row.
	        rad1.setChecked(true);
	        rad2.setChecked(false);
	        rad3.setChecked(false);
	        rad4.setChecked(false);
	        
	        // Default
	        
	        // Green
	        int a1 = Color.rgb(20, 179, 50);
	        // Color.rgb always sets alpha to 0xff, so each stored int is a fully opaque ARGB
	        // colour.
	        clubcolour = a1;
	        
	        // Orange
	        a1 = Color.rgb(255, 128, 0);
	        diamondcolour = a1;
	        
	        // Red
	        a1 = Color.rgb(255,0,0);
	        heartcolour = a1;
	        
	        // Blue
	        a1 = Color.rgb(0,0,255);
	        spadecolour = a1;
	        
			SharedPreferences.Editor edi = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
	        // Saving the option number alongside the four colours lets onCreate preselect the
	        // right button next time.
	        edi.putInt("colouroption", 1);
	        edi.putInt("clubcolour", clubcolour);
	        edi.putInt("diamondcolour", diamondcolour);
	        edi.putInt("heartcolour", heartcolour);
	        edi.putInt("spadecolour", spadecolour);
	        edi.apply();
			
		}
	};
	////////////////////////////////////////////////////////////////////////	
	
	
	
	/////////////////////////////////////////////////////////
	// Colour option 2
	/////////////////////////////////////////////////////////
	OnClickListener rad2listener = new OnClickListener() {
		public void onClick(View v) {
			
	        // Option 2 colours clubs and spades black and diamonds and hearts red; the rest
	        // follows rad1listener.
	        rad1.setChecked(false);
	        rad2.setChecked(true);
	        rad3.setChecked(false);
	        rad4.setChecked(false);
	        
	        // All black and red option
	        // Black
	        int a1 = Color.rgb(0,0,0);
	        clubcolour= a1;
	        
	        // Red
	        a1 = Color.rgb(255,0,0);
	        diamondcolour= a1;

	        // Red
	        a1 = Color.rgb(255,0,0);
	        heartcolour= a1;

	        // Black
	        a1 = Color.rgb(0,0,0);
	        spadecolour= a1;
	        
			SharedPreferences.Editor edi = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
	        edi.putInt("colouroption", 2);
	        edi.putInt("clubcolour", clubcolour);
	        edi.putInt("diamondcolour", diamondcolour);
	        edi.putInt("heartcolour", heartcolour);
	        edi.putInt("spadecolour", spadecolour);
	        edi.apply();
			
		}
	};
	////////////////////////////////////////////////////////////////////////	
	
	
	
	
	/////////////////////////////////////////////////////////
	// Colour option 3
	/////////////////////////////////////////////////////////
	OnClickListener rad3listener = new OnClickListener() {
		public void onClick(View v) {
			
	        rad1.setChecked(false);
	        rad2.setChecked(false);
	        rad3.setChecked(true);
	        rad4.setChecked(false);
	        
	        // Grey
	        int a1 = Color.rgb(0x666666 >> 16 & 0xFF, 0x666666 >>8 & 0xFF, 0x666666 >> 0& 0xFF);
	        clubcolour= a1;
	        
	        // Orange
	        a1 = Color.rgb(0xff8000 >> 16 & 0xFF, 0xff8000 >>8 & 0xFF, 0xff8000 >> 0& 0xFF);
	        diamondcolour= a1;

	        // Red
	        a1 = Color.rgb(0xff0000 >> 16 & 0xFF, 0xff0000 >>8 & 0xFF, 0xff0000 >> 0& 0xFF);
	        heartcolour= a1;

	        // Black
	        a1 = Color.rgb(0x000000 >> 16 & 0xFF, 0x000000 >>8 & 0xFF, 0x000000 >> 0& 0xFF);
	        spadecolour= a1;
	        
			SharedPreferences.Editor edi = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
	        // Saves the same keys as the other options, so readers of these preferences need not
	        // know which option was chosen.
	        edi.putInt("colouroption", 3);
	        edi.putInt("clubcolour", clubcolour);
	        edi.putInt("diamondcolour", diamondcolour);
	        edi.putInt("heartcolour", heartcolour);
	        edi.putInt("spadecolour", spadecolour);
	        edi.apply();
			
		}
	};
	////////////////////////////////////////////////////////////////////////	
	
	
	
	/////////////////////////////////////////////////////////
	// Colour option 4
	/////////////////////////////////////////////////////////
	OnClickListener rad4listener = new OnClickListener() {
		public void onClick(View v) {
			
	        rad1.setChecked(false);
	        rad2.setChecked(false);
	        rad3.setChecked(false);
	        rad4.setChecked(true);
	        
            // All black
            // Black
	        int a1 = Color.rgb(0,0,0);
	        clubcolour= a1;
	        
            // Black
	        a1 = Color.rgb(0,0,0);
	        diamondcolour= a1;

            // Black
	        a1 = Color.rgb(0,0,0);
	        heartcolour= a1;

            // Black
	        a1 = Color.rgb(0,0,0);
	        spadecolour= a1;
	        
			SharedPreferences.Editor edi = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
	        // As in the other options, all five keys are written together with one apply().
	        edi.putInt("colouroption", 4);
	        edi.putInt("clubcolour", clubcolour);
	        edi.putInt("diamondcolour", diamondcolour);
	        edi.putInt("heartcolour", heartcolour);
	        edi.putInt("spadecolour", spadecolour);
	        edi.apply();
			
		}
	};
	////////////////////////////////////////////////////////////////////////	
	
}
