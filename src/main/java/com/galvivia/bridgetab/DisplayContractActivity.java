/*
 * Lets the user pick a bridge contract by sliding a finger over a grid of 37 buttons: levels 7
 * down to 1 in clubs, diamonds, hearts, spades and no-trump, then skip and pass. onCreate builds
 * the styled labels and adds the buttons to allabuttons in a fixed order, and kontraktlyssnare's
 * switch relies on that order to turn an index into a level and suit. On release the choice is
 * written to the settings database through Sqlhelper, and the screen opens ContractXX for a normal
 * contract or ConfirmActivity for pass or skip. Header-fragment events are routed here: a long
 * press on help opens TDPINActivity, and a short tap shows a help dialog. While the screen is
 * resumed, a handler polls server status every 6 seconds to update the network icon, and the TD
 * button sends a call whose reply TDCalled turns into a dialog.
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
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.BatteryFunctions;
import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;
import com.galvivia.bridgetab.Misc.Names;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DisplayContractActivity extends FragmentActivity implements
		HeaderFragment.OnFragmentInteractionListener {

	// Funktion för att hantera knapptryckningar för specifikationen av vad som spelas.
	int chosen_level;					// Kontraktet som angetts
	/**
	 * Holds the text of the chosen suit's string resource, or symbol_nt, contr_skip or contr_pass.
	 * Each DOWN or MOVE first resets it to the "" literal, and it stays that way when no button is
	 * under the finger.
	 */
	String chosen_suit;
	/**
	 * Raw list of the 37 contract buttons. The add order in onCreate fixes the indices: 0–4 are
	 * level 7, 5–9 level 6, and so on down to 30–34 for level 1, then 35 is skip and 36 is pass.
	 * The back and TD buttons are not in it, so slide selection never picks them.
	 */
	ArrayList allabuttons = new ArrayList();	// För att samla alla knappar
	Typeface card_font;							// Kortfonten
	/**
	 * Set in onCreate to 1 when the screen is narrower than 400 dp and to 2 otherwise; every
	 * RelativeSizeSpan on the buttons and in the preview is multiplied by it.
	 */
	float scalefactor;                          // Faktor med vilket textstorleken ev behöver multipliceras.
	/**
	 * Parsed from the "device_fontsize" setting and used as a pixel size: times 2.5 for the prompt
	 * text and unscaled for the TD label.
	 */
	int fontsize = 0; 							// Fontstorlek enligt predefinierat val i settings.
	/**
	 * The four suit colours are read from SharedPreferences in onCreate and fall back to fixed RGB
	 * defaults; they colour the suit glyph in each label and in the preview.
	 */
	int clubcolour;
	int diamondcolour;
	int heartcolour;
	int spadecolour;
	
	/**
	 * Sends the periodic "checkserverstatusmain" request; when each reply arrives, its
	 * commcheckfinished listener updates the network icon and the battery display.
	 */
	CommunicationFunctions servercomm;
	/**
	 * Pending long-press timer for the help button, or null when no long press is pending.
	 * stopTimer and the timer task both lock on the activity, so only one of them can claim it.
	 */
	Timer tid;
	/**
	 * Long-press task; it is rebuilt on every touch event but scheduled only on ACTION_DOWN.
	 */
	TimerTask tt;
	/**
	 * A new instance is created for each TD call, and TDCalled reads its return_message once the
	 * call finishes.
	 */
	CommunicationFunctions tdcomm;
	BatteryFunctions battery;

	// Handler for checking if we have network connectivity periodically
	Handler networkHandler = new Handler();
	/**
	 * Sends a status request, then reposts itself 6000 ms later. onResume starts it with no delay
	 * and onPause removes the pending post, so polling runs only while the activity is in the
	 * foreground.
	 */
	Runnable networkRunnable = new Runnable() {
		@Override
		public void run() {
			servercomm.sendReceive("checkserverstatusmain");
			networkHandler.postDelayed(this,6000); // Do it 6 seconds later
		}
	};

	/**
	 * Routes plain clicks from the header fragment by view id. Ids not listed here do nothing,
	 * because the switch has no default branch.
	 */
	@Override
	public void onFragmentInteraction(View fragbutton) {
		Intent intent;
		final int id = fragbutton.getId();
		Sqlhelper sqlh = Sqlhelper.getInstance(getApplicationContext());

		switch (id) {
		case R.id.button_board:
			intent = new Intent(DisplayContractActivity.this, ChooseBoard.class);
			startActivity(intent);
			break;

		case R.id.dealer_button:
			intent = new Intent(DisplayContractActivity.this, DealerActivity.class);
			startActivity(intent);
			break;

		// Starts a new instance of this same activity on top of the current one.
		case R.id.fragbutton:
			intent = new Intent(DisplayContractActivity.this,
					DisplayContractActivity.class);
			startActivity(intent);
			break;

		case R.id.table_button:
			// Delegates to Names, which shows the table names itself; no activity is started from
			// here.
			Names names_instance = new Names(this);
			names_instance.DisplayNames();
			break;
			
		case R.id.made_button:
			// Hämta val ur databasen som anger vilken avräkning vi ska använda.
			int check = 3;
			// Keeps only the two low bits of "settings3", so 0 opens TricksActivity, 2 opens
			// TricksMadeActivity, and 1 or 3 open TricksEURActivity. Example: a stored "6" gives 6
			// & 3 = 2, which opens TricksMadeActivity. Integer.parseInt throws
			// NumberFormatException if the setting is not a decimal integer.
			int	scoring = (Integer.parseInt(sqlh.get_setting("settings3"))) & check;
			if (scoring == 0) {
				intent = new Intent(this, TricksActivity.class);
			}
			else if (scoring == 2) {
			intent = new Intent(this, TricksMadeActivity.class);
			}
			else {
				intent = new Intent(this, TricksEURActivity.class);
			}
			
			startActivity(intent);
			break;
		}

	}
	
	/**
	 * Touch handling for the header's help button. Pressing starts a one-second timer. If the
	 * timer fires first, TDPINActivity opens. If the finger lifts earlier inside the widened help
	 * area, the help dialog opens. Lifting or sliding outside that area cancels the press.
	 */
	@Override
	public void onFragmentInteraction(View fragbutton, MotionEvent event) {
		// The task runs on the Timer's own background thread, not the UI thread.
		tt = new TimerTask() {
			public void run() {
				// Bryt ut och skippa programmet.
				synchronized (DisplayContractActivity.this) {
					// A null tid means an up or move branch has already cancelled this press
					// through stopTimer, so nothing is launched.
					if (tid == null) {
						return;
					}
					// Clearing tid when the long press fires makes the up-event branches below
					// skip, so the help page does not also open.
					tid.cancel();
					tid = null;
				}
				Intent intent = new Intent(DisplayContractActivity.this, TDPINActivity.class);
				startActivity(intent);
			}};
			
			// Om vi har ett touch-event i hjälpknappen
			Rect outRect = new Rect();
			// getHitRect gives the help button's bounds in its parent's coordinates. The touch
			// point is built in the same space below by adding fragbutton's left and top to the
			// view-local event coordinates.
			Button helpbutton = (Button) findViewById(R.id.help_button);
			helpbutton.getHitRect(outRect);
			// Negative insets grow the rectangle by a full width and height on every side.
			// Example: a hit rect of (10,10)-(110,60), which is 100×50, becomes
			// (-90,-40)-(210,110), so the finger can drift well off the button and still count.
			outRect.inset(-outRect.width(), -outRect.height());
			
			// Each press gets a fresh Timer, because a cancelled Timer cannot schedule again.
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				//  Starta event.
				tid = new Timer();
				tid.schedule(tt, 1000);
				fragbutton.setPressed(true);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP && 
					outRect.contains((int)fragbutton.getLeft() + (int)event.getX(), (int)fragbutton.getTop() + (int)event.getY()) &&
					stopTimer()) {
				fragbutton.setPressed(false);
				AlertDialog.Builder alb = new AlertDialog.Builder(this);
				AlertDialog helpdialog;
				alb.setTitle(getResources().getString(R.string.help_text));
				// The anonymous subclass reports itself as a text editor to the input-method
				// framework, so the soft keyboard can attach to the page.
				WebView wv = new WebView(this)
				{
				    @Override
				    public boolean onCheckIsTextEditor() 
				    {
				        return true;
				    }
				};
				Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
	
				// Kontrollera om hjälpen ska visas.
				String flag = db.get_setting("suppresshelp");
	
				// Only the exact value "1" suppresses help; any other value shows it. The timer
				// has already been cancelled by this point, so with help suppressed a short tap
				// does nothing.
				if (flag.equals("1")) {
					// Gå ut direkt.
					fragbutton.setPressed(false);
	
					return;					
				}

				// Loads the contract help page bundled in the app's assets folder.
				wv.loadUrl("file:///android_asset/Help/html/contract.html");
				// Built-in zoom and a wide viewport let a page laid out wider than the dialog be
				// scaled to fit.
				wv.getSettings().setBuiltInZoomControls(true);
				wv.getSettings().setUseWideViewPort(true);
				// Force links and redirects to open in the WebView instead of in a browser
				wv.setWebViewClient(new WebViewClient() {
				    @Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				        // Loading the URL in the same view and returning true keeps navigation
				        // inside the dialog.
				        view.loadUrl(url);
				        return true;
				    }
				    
				    @Override
				    public void onPageFinished(WebView view, String url) {
				    	super.onPageFinished(view, url);
				    	
				        final InputMethodManager keyboard =
				        (InputMethodManager) getSystemService(
				           Context.INPUT_METHOD_SERVICE );
				        // Hides any soft keyboard for the WebView's window after each page load,
				        // since the text-editor override above would otherwise let it open.
				        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
				    	}
	
				});
	
				// The handler is empty because an AlertDialog button dismisses the dialog by
				// itself, so "close" only closes it.
				alb.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) { 
		                	// Do nothing!
							}
				        });
	
	
				alb.setView(wv);
				helpdialog = alb.create();
				helpdialog.show();
				// After show(), the window's current attributes are copied and only width and
				// height are changed to MATCH_PARENT, so the help fills the screen and the rest of
				// the dialog's window settings are kept.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(helpdialog.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				helpdialog.getWindow().setAttributes(lp);
				fragbutton.setPressed(false);
				
			}
    	else if (event.getAction() == MotionEvent.ACTION_UP &&
		    	!outRect.contains((int)fragbutton.getLeft() + (int)event.getX(), (int)fragbutton.getTop() + (int)event.getY()) &&
		    	stopTimer()) {
		    // Releasing outside the widened area cancels the pending long press and shows nothing.
		    fragbutton.setPressed(false);
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE &&
				!outRect.contains((int)fragbutton.getLeft() + (int)event.getX(), (int)fragbutton.getTop() + (int)event.getY())) {
			// Sliding out of the area cancels the long press for good. Sliding back in does not
			// restart it, so the later UP finds tid null and opens nothing.
			if (stopTimer()) {
			    fragbutton.setPressed(false);
			}
		}

	}
	
	/**
	 * Returns true only when a long press was still pending and this call cancelled it. It returns
	 * false when none was started or the task already fired, because the task sets tid to null
	 * itself. The method locks on the activity, the same lock the task uses, so exactly one of
	 * them wins.
	 */
	private synchronized boolean stopTimer() {
		if (tid == null) {
			return false;
		}
		tid.cancel();
		tid = null;
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Turns off the transition animation when this screen opens.
        overridePendingTransition(0, 0);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Ingen titelrad
		setContentView(R.layout.activity_display_contract);
		// Card font for the suit glyphs; CustomTypefaceSpan applies it only to the suit character
		// of each label.
		card_font = Typeface.createFromAsset(getAssets(), "fonts/cards21.ttf");


		// Only the listener is registered here; the status requests begin when onResume posts
		// networkRunnable.
		servercomm = new CommunicationFunctions(this);
		servercomm.setOnComFinishedListener(commcheckfinished);
		battery = new BatteryFunctions(this);
		
		// Hide status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Hide system UI
		View mainView = findViewById(R.id.display_contract_layout);
		mainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(this);
		// The contains() check and the getInt default give the same colour, so a missing key ends
		// up with the default either way.
		if (settings2.contains("clubcolour")) {
			clubcolour = settings2.getInt("clubcolour",Color.rgb(20, 179, 50)); // Standard club colour if no pref exists
		}
		else {
			clubcolour = Color.rgb(20, 179, 50);
		}
		
		if (settings2.contains("diamondcolour")) {
			diamondcolour = settings2.getInt("diamondcolour",Color.rgb(255, 128, 0)); // Standard diamond colour if no pref exists
		}
		else {
			diamondcolour = Color.rgb(255, 128, 0);
		}
		
		if (settings2.contains("heartcolour")) {
			heartcolour = settings2.getInt("heartcolour",Color.rgb(255, 0, 0)); // Standard heart colour if no pref exists
		}
		else {
			heartcolour = Color.rgb(255, 0, 0);
		}
		
		if (settings2.contains("spadecolour")) {
			spadecolour = settings2.getInt("spadecolour",Color.rgb(0, 0, 255)); // Standard spade colour if no pref exists
		}
		else {
			spadecolour = Color.rgb(0, 0, 255);
		}
		
		// The header must be present in activity_display_contract as frag_header; UpdateFragment
		// redraws it from the current settings.
		HeaderFragment hf = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
		hf.UpdateFragment();
		// Hämta databasobjektet. Se om vi vill ha normal eller omvänd orientering
		Sqlhelper sqlh = Sqlhelper.getInstance(getApplicationContext());
		String orientation = sqlh.get_setting("orientation");
		// "normal" or an empty setting gives upright portrait; any other value turns the screen
		// upside down with reverse portrait.
		if (orientation.equals("normal") || orientation.equals("")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}		

		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		// Despite the names, these hold pixel sizes; dividing by density turns the width into dp.
		float dpHeight = outMetrics.heightPixels;
		float dpWidth = outMetrics.widthPixels;
		// Example: 720 px wide at density 2.0 is 360 dp, which gives scalefactor 1; 1200 px at
		// density 2.0 is 600 dp, which gives scalefactor 2 and doubles every label span.
		if (dpWidth / density < 400) {
			scalefactor = 1;
			// fine, do nothing!
		} else {
			scalefactor = 2;
			// Better make the buttons big to make it easier to press
		}

		// Hämta inställningarna
		fontsize = Integer.parseInt(sqlh.get_setting("device_fontsize"));

		// set_setting takes the value first and the key second, as in the contract writes below,
		// so this stores "Board" under "game_in_progress".
		sqlh.set_setting("Board", "game_in_progress");

		// Ange texten för textviewen.
		TextView textView = (TextView) findViewById(R.id.enter_contract);
		Spannable spannable;
		String tooltext = getResources().getString(R.string.enter_contract_text);
		spannable = new SpannableString(tooltext);
		// Colours the whole prompt with one fixed opaque ARGB colour.
		spannable.setSpan(new ForegroundColorSpan(0xFF9D3E93), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Sätt typsnitt och storlek.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize * 2.5f);
		textView.setText(spannable);

		// Indices 0–4 are level 7. Each suit label is the digit followed by the suit string
		// resource; char 1 gets the card font and suit colour, chars 0–2 get 1.2 × scalefactor
		// size, and the whole label is bold. The spans assume the suit resource is a single
		// character.
		Button button7_kl = (Button) findViewById(R.id.button7_kl);
		button7_kl.setOnTouchListener(kontraktlyssnare);
		// The add order fixes the index that kontraktlyssnare's switch maps back to a contract, so
		// reordering these blocks changes which contract each button commits.
		allabuttons.add(button7_kl);
		Spannable spannable7_kl = new SpannableString("7"
				+ getResources().getText(R.string.new_club));
		spannable7_kl.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannable7_kl.setSpan(new ForegroundColorSpan(clubcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable7_kl.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable7_kl.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable7_kl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button7_kl.setText(spannable7_kl);

		Button button7_ru = (Button) findViewById(R.id.button7_ru);
		button7_ru.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button7_ru);
		Spannable spannable7_ru = new SpannableString("7"
				+ getResources().getText(R.string.new_diamond));
		spannable7_ru.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable7_ru.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable7_ru.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable7_ru.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable7_ru.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button7_ru.setText(spannable7_ru);

		Button button7_hj = (Button) findViewById(R.id.button7_hj);
		button7_hj.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button7_hj);
		Spannable spannable7_hj = new SpannableString("7"
				+ getResources().getText(R.string.new_heart));
		spannable7_hj.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable7_hj.setSpan(new ForegroundColorSpan(heartcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable7_hj.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable7_hj.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable7_hj.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button7_hj.setText(spannable7_hj);

		Button button7_sp = (Button) findViewById(R.id.button7_sp);
		button7_sp.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button7_sp);
		Spannable spannable7_sp = new SpannableString("7"
				+ getResources().getText(R.string.new_spade));
		spannable7_sp.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable7_sp.setSpan(new ForegroundColorSpan(spadecolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable7_sp.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable7_sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable7_sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button7_sp.setText(spannable7_sp);

		// The no-trump label comes whole from contr_7nt and gets no card font or colour; the size
		// span covers its first three characters, so the resource must be at least three
		// characters long.
		Button button7_nt = (Button) findViewById(R.id.button7_nt);
		button7_nt.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button7_nt);
		Spannable spannable7_nt = new SpannableString(
				(String) getResources().getText(R.string.contr_7nt));
		spannable7_nt.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable7_nt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable7_nt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button7_nt.setText(spannable7_nt);
        
		// Indices 5–9 are level 6, in the same order: club, diamond, heart, spade, no-trump.
		Button button6_kl = (Button) findViewById(R.id.button6_kl);
		button6_kl.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button6_kl);
		Spannable spannable6_kl = new SpannableString("6"
				+ getResources().getText(R.string.new_club));
		spannable6_kl.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable6_kl.setSpan(new ForegroundColorSpan(clubcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable6_kl.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable6_kl.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable6_kl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button6_kl.setText(spannable6_kl);

		Button button6_ru = (Button) findViewById(R.id.button6_ru);
		button6_ru.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button6_ru);
		Spannable spannable6_ru = new SpannableString("6"
				+ getResources().getText(R.string.new_diamond));
		spannable6_ru.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable6_ru.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable6_ru.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable6_ru.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable6_ru.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button6_ru.setText(spannable6_ru);

		Button button6_hj = (Button) findViewById(R.id.button6_hj);
		button6_hj.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button6_hj);
		Spannable spannable6_hj = new SpannableString("6"
				+ getResources().getText(R.string.new_heart));
		spannable6_hj.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable6_hj.setSpan(new ForegroundColorSpan(heartcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable6_hj.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable6_hj.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable6_hj.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button6_hj.setText(spannable6_hj);
		
		Button button6_sp = (Button) findViewById(R.id.button6_sp);
		button6_sp.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button6_sp);
		Spannable spannable6_sp = new SpannableString("6"
				+ getResources().getText(R.string.new_spade));
		spannable6_sp.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable6_sp.setSpan(new ForegroundColorSpan(spadecolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable6_sp.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable6_sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable6_sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button6_sp.setText(spannable6_sp);

		Button button6_nt = (Button) findViewById(R.id.button6_nt);
		button6_nt.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button6_nt);
		Spannable spannable6_nt = new SpannableString(
				(String) getResources().getText(R.string.contr_6nt));
		spannable6_nt.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable6_nt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable6_nt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button6_nt.setText(spannable6_nt);
		
		// Indices 10–14 are level 5.
		Button button5_kl = (Button) findViewById(R.id.button5_kl);
		button5_kl.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button5_kl);
		Spannable spannable5_kl = new SpannableString("5"
				+ getResources().getText(R.string.new_club));
		spannable5_kl.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable5_kl.setSpan(new ForegroundColorSpan(clubcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable5_kl.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable5_kl.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable5_kl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button5_kl.setText(spannable5_kl);

		Button button5_ru = (Button) findViewById(R.id.button5_ru);
		button5_ru.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button5_ru);
		Spannable spannable5_ru = new SpannableString("5"
				+ getResources().getText(R.string.new_diamond));
		spannable5_ru.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable5_ru.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable5_ru.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable5_ru.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable5_ru.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button5_ru.setText(spannable5_ru);

		Button button5_hj = (Button) findViewById(R.id.button5_hj);
		button5_hj.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button5_hj);
		Spannable spannable5_hj = new SpannableString("5"
				+ getResources().getText(R.string.new_heart));
		spannable5_hj.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable5_hj.setSpan(new ForegroundColorSpan(heartcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable5_hj.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable5_hj.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable5_hj.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button5_hj.setText(spannable5_hj);

		Button button5_sp = (Button) findViewById(R.id.button5_sp);
		button5_sp.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button5_sp);
		Spannable spannable5_sp = new SpannableString("5"
				+ getResources().getText(R.string.new_spade));
		spannable5_sp.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable5_sp.setSpan(new ForegroundColorSpan(spadecolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable5_sp.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable5_sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable5_sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button5_sp.setText(spannable5_sp);

		Button button5_nt = (Button) findViewById(R.id.button5_nt);
		button5_nt.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button5_nt);
		Spannable spannable5_nt = new SpannableString(
				(String) getResources().getText(R.string.contr_5nt));
		spannable5_nt.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable5_nt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable5_nt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button5_nt.setText(spannable5_nt);

		// Indices 15–19 are level 4.
		Button button4_kl = (Button) findViewById(R.id.button4_kl);
		button4_kl.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button4_kl);
		
		Spannable spannable4_kl = new SpannableString("4"
				+ getResources().getText(R.string.new_club));
		spannable4_kl.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable4_kl.setSpan(new ForegroundColorSpan(clubcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable4_kl.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable4_kl.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable4_kl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button4_kl.setText(spannable4_kl);

		Button button4_ru = (Button) findViewById(R.id.button4_ru);
		button4_ru.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button4_ru);
		Spannable spannable4_ru = new SpannableString("4"
				+ getResources().getText(R.string.new_diamond));
		spannable4_ru.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable4_ru.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable4_ru.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable4_ru.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable4_ru.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button4_ru.setText(spannable4_ru);

		Button button4_hj = (Button) findViewById(R.id.button4_hj);
		button4_hj.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button4_hj);
		Spannable spannable4_hj = new SpannableString("4"
				+ getResources().getText(R.string.new_heart));
		spannable4_hj.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable4_hj.setSpan(new ForegroundColorSpan(heartcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable4_hj.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable4_hj.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable4_hj.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button4_hj.setText(spannable4_hj);

		Button button4_sp = (Button) findViewById(R.id.button4_sp);
		button4_sp.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button4_sp);
		Spannable spannable4_sp = new SpannableString("4"
				+ getResources().getText(R.string.new_spade));
		spannable4_sp.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable4_sp.setSpan(new ForegroundColorSpan(spadecolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable4_sp.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable4_sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable4_sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button4_sp.setText(spannable4_sp);

		Button button4_nt = (Button) findViewById(R.id.button4_nt);
		button4_nt.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button4_nt);
		Spannable spannable4_nt = new SpannableString(
				(String) getResources().getText(R.string.contr_4nt));
		spannable4_nt.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable4_nt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable4_nt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button4_nt.setText(spannable4_nt);

		// Indices 20–24 are level 3.
		Button button3_kl = (Button) findViewById(R.id.button3_kl);
		button3_kl.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button3_kl);
		Spannable spannable3_kl = new SpannableString("3"
				+ getResources().getText(R.string.new_club));
		spannable3_kl.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable3_kl.setSpan(new ForegroundColorSpan(clubcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable3_kl.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable3_kl.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable3_kl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button3_kl.setText(spannable3_kl);

		Button button3_ru = (Button) findViewById(R.id.button3_ru);
		button3_ru.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button3_ru);
		Spannable spannable3_ru = new SpannableString("3"
				+ getResources().getText(R.string.new_diamond));
		spannable3_ru.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable3_ru.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable3_ru.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable3_ru.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable3_ru.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button3_ru.setText(spannable3_ru);

		Button button3_hj = (Button) findViewById(R.id.button3_hj);
		button3_hj.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button3_hj);
		Spannable spannable3_hj = new SpannableString("3"
				+ getResources().getText(R.string.new_heart));
		spannable3_hj.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable3_hj.setSpan(new ForegroundColorSpan(heartcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable3_hj.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable3_hj.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable3_hj.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button3_hj.setText(spannable3_hj);

		Button button3_sp = (Button) findViewById(R.id.button3_sp);
		button3_sp.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button3_sp);
		Spannable spannable3_sp = new SpannableString("3"
				+ getResources().getText(R.string.new_spade));
		spannable3_sp.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable3_sp.setSpan(new ForegroundColorSpan(spadecolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable3_sp.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable3_sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable3_sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button3_sp.setText(spannable3_sp);

		Button button3_nt = (Button) findViewById(R.id.button3_nt);
		button3_nt.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button3_nt);
		Spannable spannable3_nt = new SpannableString(
				(String) getResources().getText(R.string.contr_3nt));
		spannable3_nt.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable3_nt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable3_nt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button3_nt.setText(spannable3_nt);

		// Indices 25–29 are level 2.
		Button button2_kl = (Button) findViewById(R.id.button2_kl);
		button2_kl.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button2_kl);
		Spannable spannable2_kl = new SpannableString("2"
				+ getResources().getText(R.string.new_club));
		spannable2_kl.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable2_kl.setSpan(new ForegroundColorSpan(clubcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable2_kl.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable2_kl.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable2_kl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button2_kl.setText(spannable2_kl);

		Button button2_ru = (Button) findViewById(R.id.button2_ru);
		button2_ru.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button2_ru);
		Spannable spannable2_ru = new SpannableString("2"
				+ getResources().getText(R.string.new_diamond));
		spannable2_ru.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable2_ru.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable2_ru.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable2_ru.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable2_ru.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button2_ru.setText(spannable2_ru);

		Button button2_hj = (Button) findViewById(R.id.button2_hj);
		button2_hj.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button2_hj);
		Spannable spannable2_hj = new SpannableString("2"
				+ getResources().getText(R.string.new_heart));
		spannable2_hj.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable2_hj.setSpan(new ForegroundColorSpan(heartcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable2_hj.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable2_hj.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable2_hj.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button2_hj.setText(spannable2_hj);

		Button button2_sp = (Button) findViewById(R.id.button2_sp);
		button2_sp.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button2_sp);
		Spannable spannable2_sp = new SpannableString("2"
				+ getResources().getText(R.string.new_spade));
		spannable2_sp.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable2_sp.setSpan(new ForegroundColorSpan(spadecolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable2_sp.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable2_sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable2_sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button2_sp.setText(spannable2_sp);

		Button button2_nt = (Button) findViewById(R.id.button2_nt);
		button2_nt.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button2_nt);
		Spannable spannable2_nt = new SpannableString(
				(String) getResources().getText(R.string.contr_2nt));
		spannable2_nt.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable2_nt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable2_nt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button2_nt.setText(spannable2_nt);
		
		// Indices 30–34 are level 1.
		Button button1_kl = (Button) findViewById(R.id.button1_kl);
		button1_kl.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button1_kl);
		Spannable spannable1_kl = new SpannableString("1"
				+ getResources().getText(R.string.new_club));
		spannable1_kl.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable1_kl.setSpan(new ForegroundColorSpan(clubcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable1_kl.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable1_kl.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable1_kl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button1_kl.setText(spannable1_kl);

		Button button1_ru = (Button) findViewById(R.id.button1_ru);
		button1_ru.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button1_ru);
		Spannable spannable1_ru = new SpannableString("1"
				+ getResources().getText(R.string.new_diamond));
		spannable1_ru.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable1_ru.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable1_ru.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable1_ru.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable1_ru.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button1_ru.setText(spannable1_ru);

		Button button1_hj = (Button) findViewById(R.id.button1_hj);
		button1_hj.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button1_hj);
		Spannable spannable1_hj = new SpannableString("1"
				+ getResources().getText(R.string.new_heart));
		spannable1_hj.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable1_hj.setSpan(new ForegroundColorSpan(heartcolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable1_hj.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable1_hj.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable1_hj.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button1_hj.setText(spannable1_hj);

		Button button1_sp = (Button) findViewById(R.id.button1_sp);
		button1_sp.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button1_sp);
		Spannable spannable1_sp = new SpannableString("1"
				+ getResources().getText(R.string.new_spade));
		spannable1_sp.setSpan(new CustomTypefaceSpan(card_font), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		spannable1_sp.setSpan(new ForegroundColorSpan(spadecolour), 1, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable1_sp.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable1_sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable1_sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button1_sp.setText(spannable1_sp);

		Button button1_nt = (Button) findViewById(R.id.button1_nt);
		button1_nt.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button1_nt);
		Spannable spannable1_nt = new SpannableString(
				(String) getResources().getText(R.string.contr_1nt));
		spannable1_nt.setSpan(new RelativeSizeSpan(scalefactor * 1.2f), 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable1_nt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable1_nt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button1_nt.setText(spannable1_nt);

		// Index 35 is skip; its whole label is drawn at 0.8 × scalefactor, smaller than the
		// contract buttons.
		Button button_skip = (Button) findViewById(R.id.button_skip);
		button_skip.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button_skip);
		Spannable spannable_skip = new SpannableString(
				(String) getResources().getText(R.string.contr_skip));
		spannable_skip.setSpan(new RelativeSizeSpan(scalefactor * 0.8f), 0,
				spannable_skip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable_skip.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable_skip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button_skip.setText(spannable_skip);

		// Index 36 is pass, drawn at plain scalefactor size.
		Button button_pass = (Button) findViewById(R.id.button_pass);
		button_pass.setOnTouchListener(kontraktlyssnare); // Kom ihåg att sätta lyssnare!
		allabuttons.add(button_pass);
		Spannable spannable_pass = new SpannableString(
				(String) getResources().getText(R.string.contr_pass));
		spannable_pass.setSpan(new RelativeSizeSpan(scalefactor), 0,
				spannable_pass.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable_pass.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
				0, spannable_pass.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button_pass.setText(spannable_pass);

		Button button_back = (Button) findViewById(R.id.button_back);
		// Back uses a click listener rather than the slide listener, and it is not in allabuttons.
		button_back.setOnClickListener(backlyssnare); // Kom ihåg att sätta lyssnare!

		Spannable spannable_back = new SpannableString(
				(String) getResources().getText(R.string.back));
		spannable_back.setSpan(new RelativeSizeSpan(scalefactor), 0,
				spannable_back.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable_back.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				spannable_back.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		button_back.setText(spannable_back);

		Button button_td = (Button) findViewById(R.id.button_td);
		button_td.setOnClickListener(calltdlistener); // Kom ihåg att sätta lyssnare!

		Spannable spannable_td = new SpannableString(
				(String) getResources().getText(R.string.TD));
		// AbsoluteSizeSpan with a plain int sets the size in pixels, so the TD label is drawn at
		// exactly fontsize px.
		spannable_td.setSpan(new AbsoluteSizeSpan(fontsize), 0,
				spannable_td.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		button_td.setText(spannable_td);

	}

	/**
	 * Slide-to-select listener shared by all 37 buttons. DOWN and MOVE scan every button against
	 * the raw finger position, highlight the one underneath and copy its label, enlarged, into the
	 * Text1 preview. UP commits whatever the last scan chose. Returning false leaves each event
	 * unconsumed.
	 */
	private OnTouchListener kontraktlyssnare = new OnTouchListener() {
		// Reused for every button's screen-space hit rectangle.
		private Rect rect;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				// A choice is committed only when the last DOWN or MOVE left a button under the
				// finger; the no-hit case sets chosen_suit to the same "" literal this compares
				// against.
				if (chosen_suit != "") {
					// Clears the highlight on all buttons before leaving, so none stays pressed if
					// the user comes back.
					for (int ii = 0; ii < allabuttons.size(); ++ii) { 
						((Button) allabuttons.get(ii)).setPressed(false);
					}
					Sqlhelper sqlh = Sqlhelper.getInstance(getApplicationContext());
					// Local copies of the choice that is written below.
					int hlpVar_level = chosen_level;
					String hlpVar_suit = chosen_suit;

					// Pass and skip both store level 0 and go straight to ConfirmActivity,
					// bypassing ContractXX. Pass also clears the lead suit and lead value; the
					// skip branch leaves those two keys untouched.
					if (chosen_suit.equals(getResources().getString(
							R.string.contr_pass))
							|| chosen_suit.equals(getResources().getString(
									R.string.contr_skip))) {
						// Passa eller skippa.
						if (chosen_suit.equals(getResources().getString(
								R.string.contr_pass))) {

							// Skicka kontraktselementen till SQL-databasen!
							sqlh.set_setting(0, "contract_level");
							sqlh.set_setting("", "contract_declarer");
							sqlh.set_setting("", "contract_double");
							sqlh.set_setting("", "contract_tricks");
							sqlh.set_setting("", "contract_lead_suit");
							sqlh.set_setting("", "contract_lead_value");
							sqlh.set_setting(getResources().getString(R.string.contr_pass), "contract_suit");

							// Redraws the header so it shows the stored contract.
							HeaderFragment hf = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
							hf.UpdateFragment();

							// Visa kontraktskärmen.
							Intent contractintent = new Intent(DisplayContractActivity.this, ConfirmActivity.class);
							startActivity(contractintent);
						} else {
							String contract_suit = getResources().getString(
									R.string.contr_skip);
							sqlh.set_setting(0, "contract_level");
							sqlh.set_setting("", "contract_declarer");
							sqlh.set_setting("", "contract_double");
							sqlh.set_setting("", "contract_tricks");
							sqlh.set_setting(contract_suit, "contract_suit");

							HeaderFragment hf = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
							hf.UpdateFragment();

							// Visa kontraktskärmen.
							Intent contractintent = new Intent(DisplayContractActivity.this, ConfirmActivity.class);
							startActivity(contractintent);
						}

					} else {
						// Sätt undan det vi hittills valt och gå till dubblering!
						sqlh.set_setting(hlpVar_level, "contract_level");
						sqlh.set_setting(hlpVar_suit, "contract_suit");
						HeaderFragment hf = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
						hf.UpdateFragment();

						Intent chooseEURintent = new Intent(DisplayContractActivity.this, ContractXX.class);
						startActivity(chooseEURintent);
					}
				}

			} else if (event.getAction() == MotionEvent.ACTION_MOVE
					|| event.getAction() == MotionEvent.ACTION_DOWN) {
				// DOWN and MOVE run the same full scan, so the selection follows the finger as it
				// slides from button to button.
				rect = new Rect();
				TextView tv;
				tv = (TextView) findViewById(R.id.Text1);
				int[] location = new int[2];

				// Resetting before the scan means a finger over no button leaves nothing chosen,
				// and the preview is cleared after the loop.
				chosen_suit = "";
				chosen_level = 0;

				for (int ii = 0; ii < allabuttons.size(); ++ii) { 
					Button b = (Button) allabuttons.get(ii);
					b.getHitRect(rect);
					LinearLayout tablerow = (LinearLayout) b.getParent();
					// Hämta nu koordinaterna för denna rad.
					((LinearLayout) tablerow.getParent()).getLocationOnScreen(location);
					// getHitRect is relative to the button's row. Adding the row's left, plus the
					// row container's screen y and the row's top, gives screen coordinates to
					// compare with getRawX and getRawY. Example: a hit top of 10 in a row whose
					// top is 200, inside a container at screen y 300, gives a screen top of 510.
					// The x offset includes no screen position, so the horizontal test matches
					// only while the row container starts at screen x 0.
					rect.offset(tablerow.getLeft(), location[1] + tablerow.getTop());
					// toString() drops the button's spans, so each case below re-applies the suit
					// colour and card font to character 1, at 4 × scalefactor size.
					Spannable spannable = new SpannableString(b.getText().toString());
					if (ii != 35 && ii != 36) {
						spannable.setSpan(new RelativeSizeSpan(scalefactor * 4f), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					else {
						spannable.setSpan(new RelativeSizeSpan(scalefactor * 4f), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
						// Ange informationen om vad som ska spelas.
						TextView kontraktstext = (TextView) findViewById(R.id.enter_contract);
						// The prompt is hidden as soon as a button is under the finger, so the
						// preview takes its place.
						kontraktstext.setVisibility(View.GONE);
						
						// For indices 0–34, the level is 7 − index / 5 and index % 5 picks club,
						// diamond, heart, spade or no-trump in that order. Example: index 17 gives
						// 17 / 5 = 3, so level 4, and 17 % 5 = 2, so hearts.
						switch (ii) {
						case 0:
							spannable.setSpan(new ForegroundColorSpan(clubcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_club);
							chosen_level = 7;
							tv.setText(spannable);
							break;
						case 1:	
							spannable.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_diamond);
							chosen_level = 7;
							tv.setText(spannable);
							break;
						case 2:
							spannable.setSpan(new ForegroundColorSpan(heartcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_heart);
							chosen_level = 7;
							tv.setText(spannable);
							break;
						case 3:
							spannable.setSpan(new ForegroundColorSpan(spadecolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_spade);
							chosen_level = 7;
							tv.setText(spannable);
							break;
						// No-trump labels have no suit glyph, so the preview keeps its plain size
						// span only.
						case 4:
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.symbol_nt);
							chosen_level = 7;
							tv.setText(spannable);
							break;
						case 5:
							spannable.setSpan(new ForegroundColorSpan(clubcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_club);
							chosen_level = 6;
							tv.setText(spannable);
							break;
						case 6:
							spannable.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_diamond);
							chosen_level = 6;
							tv.setText(spannable);
							break;
						case 7:
							spannable.setSpan(new ForegroundColorSpan(heartcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_heart);
							chosen_level = 6;
							tv.setText(spannable);
							break;
						case 8:
							spannable.setSpan(new ForegroundColorSpan(spadecolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_spade);
							chosen_level = 6;
							tv.setText(spannable);
							break;
						case 9:
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.symbol_nt);
							chosen_level = 6;
							tv.setText(spannable);
							break;
						case 10:
							spannable.setSpan(new ForegroundColorSpan(clubcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_club);
							chosen_level = 5;
							tv.setText(spannable);
							break;
						case 11:
							spannable.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_diamond);
							chosen_level = 5;
							tv.setText(spannable);
							break;
						case 12:
							spannable.setSpan(new ForegroundColorSpan(heartcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_heart);
							chosen_level = 5;
							tv.setText(spannable);
							break;
						case 13:
							spannable.setSpan(new ForegroundColorSpan(spadecolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_spade);
							chosen_level = 5;
							tv.setText(spannable);
							break;
						case 14:
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.symbol_nt);
							chosen_level = 5;
							tv.setText(spannable);
							break;
						case 15:
							spannable.setSpan(new ForegroundColorSpan(clubcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_club);
							chosen_level = 4;
							tv.setText(spannable);
							break;
						case 16:
							spannable.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_diamond);
							chosen_level = 4;
							tv.setText(spannable);
							break;
						case 17:
							spannable.setSpan(new ForegroundColorSpan(heartcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_heart);
							chosen_level = 4;
							tv.setText(spannable);
							break;
						case 18:
							spannable.setSpan(new ForegroundColorSpan(spadecolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_spade);
							chosen_level = 4;
							tv.setText(spannable);
							break;
						case 19:
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.symbol_nt);
							chosen_level = 4;
							tv.setText(spannable);
							break;
						case 20:
							spannable.setSpan(new ForegroundColorSpan(clubcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_club);
							chosen_level = 3;
							tv.setText(spannable);
							break;
						case 21:
							spannable.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_diamond);
							chosen_level = 3;
							tv.setText(spannable);
							break;
						case 22:
							spannable.setSpan(new ForegroundColorSpan(heartcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_heart);
							chosen_level = 3;
							tv.setText(spannable);
							break;
						case 23:
							spannable.setSpan(new ForegroundColorSpan(spadecolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_spade);
							chosen_level = 3;
							tv.setText(spannable);
							break;
						case 24:
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.symbol_nt);
							chosen_level = 3;
							tv.setText(spannable);
							break;
						case 25:
							spannable.setSpan(new ForegroundColorSpan(clubcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_club);
							chosen_level = 2;
							tv.setText(spannable);
							break;
						case 26:
							spannable.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_diamond);
							chosen_level = 2;
							tv.setText(spannable);
							break;
						case 27:
							spannable.setSpan(new ForegroundColorSpan(heartcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_heart);
							chosen_level = 2;
							tv.setText(spannable);
							break;
						case 28:
							spannable.setSpan(new ForegroundColorSpan(spadecolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_spade);
							chosen_level = 2;
							tv.setText(spannable);
							break;
						case 29:
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.symbol_nt);
							chosen_level = 2;
							tv.setText(spannable);
							break;
						case 30:
							spannable.setSpan(new ForegroundColorSpan(clubcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_club);
							chosen_level = 1;
							tv.setText(spannable);
							break;
						case 31:
							spannable.setSpan(new ForegroundColorSpan(diamondcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_diamond);
							chosen_level = 1;
							tv.setText(spannable);
							break;
						case 32:
							spannable.setSpan(new ForegroundColorSpan(heartcolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(R.string.new_heart);
							chosen_level = 1;
							tv.setText(spannable);
							break;
						case 33:
							spannable.setSpan(new ForegroundColorSpan(spadecolour), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							spannable.setSpan(new CustomTypefaceSpan(card_font), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.new_spade);
							chosen_level = 1;
							tv.setText(spannable);
							break;
						case 34:
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.symbol_nt);
							chosen_level = 1;
							tv.setText(spannable);
							break;
						// Skip and pass carry level 0, which the UP branch uses to take the
						// ConfirmActivity path.
						case 35:
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.contr_skip);
							chosen_level = 0;
							tv.setText(spannable);
							break;
						case 36:
							// Pass gets one fixed opaque colour over the whole label rather than a
							// suit colour.
							spannable.setSpan(new ForegroundColorSpan(0xFF14B332), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							b.setPressed(true);
							chosen_suit = getResources().getString(
									R.string.contr_pass);
							chosen_level = 0;
							tv.setText(spannable);
							break;
						// Reached only if allabuttons holds more than 37 buttons; it clears the
						// preview and the choice.
						default:
							tv.setText(new SpannableString(""));
							chosen_suit = "";
							chosen_level = 0;
							break;
						}
					} else {
						// Buttons not under the finger are unpressed, so only one stays
						// highlighted while sliding.
						b.setPressed(false);
					}
				}
				if (chosen_suit == "") {
					tv.setText(new SpannableString(""));
				}
			}

			// The event is left unconsumed, so each button's own touch handling still runs after
			// this.
			return false;
		}
	};

	View.OnClickListener backlyssnare = new View.OnClickListener() {

		public void onClick(View v) {
			// Closes the screen without writing anything; the contract settings stay as they were.
			finish(); // Kom ihåg att inget sparas om man backar!
		}
	};

    // TD Listener:
	OnClickListener calltdlistener = new OnClickListener() {
		// The "enabletd" preference decides the path. When it is true, a fresh
		// CommunicationFunctions builds the call message, TDCalled is registered and the message
		// is sent. A missing key counts as false and shows the red "not enabled" dialog instead.
		// The positive button is restyled only when the dialog has one.
		public void onClick(View v) {
			SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(DisplayContractActivity.this);
			boolean enabletd = false;
			if (settings2.contains("enabletd")) {
				enabletd = settings2.getBoolean("enabletd", false);
			}
			
			if (enabletd) {
				// Skicka utrop!
				tdcomm = new CommunicationFunctions(DisplayContractActivity.this);
				String callmessage = tdcomm.createCallTDMessage();
				tdcomm.setOnComFinishedListener(TDCalled);
	     		tdcomm.sendReceive(callmessage); 	     		
			}
			else {
				AlertDialog preDialog = DialogMessages.createTextDialogColor(DisplayContractActivity.this, getResources().getString(R.string.calltd_notenabled), getResources().getString(R.string.calltd), "red");
				preDialog.show();
				Button theButton = preDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				if (theButton!=null) {
					theButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
				}				
			}
		}
	};

	/**
	 * Reads the TD call reply from tdcomm.return_message[0]. Network failures and "calltddisabled"
	 * get fixed dialogs. A reply whose first ";" part contains "notd" gets a wait-time message;
	 * anything else is read as a "Qno:" queue position.
	 */
	CommunicationFunctions.OnComFinishedListener TDCalled = new CommunicationFunctions.OnComFinishedListener() {
		@Override
		public void onComFinished() {
			// Handle messages to the user
			String result = tdcomm.return_message[0];
			// startsWith is used for the network failures so that text after "nonetwork" or
			// "wrongnetwork" still matches; "noresponse" and "timeout" must match exactly.
			if (result.equals("noresponse") || result.equals("timeout") || result.startsWith("nonetwork") || result.startsWith("wrongnetwork")) {
				AlertDialog preDialog = DialogMessages.createTextDialog(DisplayContractActivity.this, getResources().getString(R.string.calltd_fail), getResources().getString(R.string.calltd));
				preDialog.show();
				Button theButton = preDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				if (theButton!=null) {
					theButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
				}				
			}
			else if (result.equals("calltddisabled")) {
				// TD function disabled. Tell user.
				AlertDialog preDialog = DialogMessages.createTextDialog(DisplayContractActivity.this, getResources().getString(R.string.calltd_maxlicences), getResources().getString(R.string.calltd));
				preDialog.show();
				Button theButton = preDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				if (theButton!=null) {
					theButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
					
				}				
			}
			else {
				// Hitta i de två möjliga svaren
				String[] answers = result.split(";");
				if (answers[0].contains("notd")) {
					// No TD available. Inform the user, along with the recommended time to call later
					int timetowait = Integer.parseInt((answers[0].replace("notd:", "")));
					
					// Caps the wait shown to the user at 3600 seconds; for example, "notd:5000" is
					// shown as 3600.
					if (timetowait > 3600) {
						timetowait = 3600;
					}
					String notdmessage = String.format((getResources().getString(R.string.calltd_notd)), timetowait);
					AlertDialog preDialog = DialogMessages.createTextDialogColor(DisplayContractActivity.this, notdmessage, getResources().getString(R.string.calltd_nocontact), "red");
					preDialog.show();
					Button theButton = preDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if (theButton!=null) {
						theButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
						
					}				
					
				}
				else {
					// Det här är Qno - inslussad i en kö (troligen)
					// Informera användaren om positionen
					String QTDmessage = getResources().getString(R.string.calltd_queue1) + (Integer.parseInt(result.replace("Qno:", "")) + 1); 
					AlertDialog preDialog = DialogMessages.createTextDialogColor(DisplayContractActivity.this, QTDmessage, getResources().getString(R.string.calltd), "green");
					preDialog.show();
					Button theButton = preDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if (theButton!=null) {
						theButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
						
					}				}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) item goes to the parent activity through NavUtils; every other item goes
		// to the default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		// Redraw all titles etc.
		HeaderFragment hf = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
		// Redraws the header on every return to this screen, so choices made in later screens show
		// up here.
		hf.UpdateFragment();
		
		// No transition animation
		overridePendingTransition(0, 0);
		
		// Starts polling at once. onPause removes the pending post, so each pause and resume pair
		// keeps a single polling loop.
		networkHandler.postDelayed(networkRunnable, 0); // Check if we have network connectivity periodically

		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops further status requests while the screen is not visible; a reply already in flight
		// can still reach commcheckfinished.
		networkHandler.removeCallbacks(networkRunnable); // Remove the check for network connectivity
	}
	
	/**
	 * Runs after each status request: it refreshes the battery display, then sets the network icon
	 * from the reply. A "nonetwork" prefix and a "wrongnetwork" prefix each get a red icon, an
	 * exact "timeout" gets yellow, and any other reply gets green.
	 */
	CommunicationFunctions.OnComFinishedListener commcheckfinished = new CommunicationFunctions.OnComFinishedListener() {
        @Override
        public void onComFinished() {
        	battery.updateBattery();
        	ImageView networkicon = (ImageView) findViewById(R.id.network);
        	// The icon is updated only when the layout contains the network view.
        	if (networkicon != null) {
	        	if (servercomm.return_message[0].startsWith("nonetwork")) {
	        		networkicon.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
	        	}
	        	else if (servercomm.return_message[0].startsWith("wrongnetwork")) {
	        		networkicon.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
	        	}
	        	else if (servercomm.return_message[0].equals("timeout")) {
	        		networkicon.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));
	        	}
	        	else {
	        	     // Set the icon to the connected state
	        		networkicon.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));
	        	}

	        }
        }
    };

}
