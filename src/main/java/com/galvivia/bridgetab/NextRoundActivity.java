/*
 * Shows the end-of-round screen at a bridge table, telling each seat which table and which
 * direction to move to for the next round. onCreate reads seat numbers, destination tables and a
 * seating bit field from the launching Intent, plus display size, preferences and Sqlhelper
 * settings. From these it fills the compass letters and the rotated destination buttons. The
 * header fragment calls back into the two onFragmentInteraction methods: clicks open other
 * screens, and touches on the help button either open an in-app help page or, when held for one
 * second, open TDPINActivity. The OK button either fetches player names through
 * CommunicationFunctions and stores them first, or goes straight to ConfirmPairsActivity.
 */
package com.galvivia.bridgetab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class NextRoundActivity extends FragmentActivity implements
		HeaderFragment.OnFragmentInteractionListener {

	/**
	 * Font size read from the "device_fontsize" setting; the table buttons use it times 1.5 and
	 * the direction buttons use it times 1.0.
	 */
	int deal_text_size;
	
	/**
	 * Timer for the pending long press on the help button. It is null when no press is pending,
	 * and the task itself and a move out of the touch area both reset it to null.
	 */
	Timer tid;
	/**
	 * Task scheduled on tid; it is replaced on every touch event, but only the one scheduled on
	 * ACTION_DOWN is ever run.
	 */
	TimerTask tt;
	
	/**
	 * Multiplier for RelativeSizeSpan on every label, set in onCreate to 1.5 below 400 dp of
	 * screen width and to 2.5 otherwise.
	 */
	float scalefactor = 1;
	/**
	 * True when bit 0x10 of setting "settings2" is set; in that case no seat direction labels are
	 * built and seatN..seatW stay empty.
	 */
	boolean individual = false;
	
	/**
	 * Read from default SharedPreferences. Values 0 or 2 and values 1 or 3 pick the two label
	 * mappings in onCreate; any other value leaves the direction labels empty.
	 */
	int masterplayers = 0;
	
	/**
	 * Routes header fragment clicks by view id to the matching screen; ids not listed are ignored.
	 */
	@Override
	public void onFragmentInteraction(View v) {

		int id_clicked = v.getId();
		Sqlhelper sql = Sqlhelper.getInstance(this.getApplicationContext());

	    switch (id_clicked) {
	    case R.id.made_button:
	    	// Only the low two bits of "settings3" matter: 0 opens TricksActivity, 2 opens
	    	// TricksMadeActivity, and 1 or 3 opens TricksEURActivity. For example, 6 & 3 = 2
	    	// selects TricksMadeActivity. parseInt throws if the setting is not a number.
	    	int tricks_mode = Integer.parseInt(sql.get_setting("settings3"));
	    	if ((tricks_mode & 0x03) == 0)
		    	startActivity(new Intent(NextRoundActivity.this, TricksActivity.class));
	    	else if ((tricks_mode & 0x03) == 2)
		    	startActivity(new Intent(NextRoundActivity.this, TricksMadeActivity.class));
	    	else
		    	startActivity(new Intent(NextRoundActivity.this, TricksEURActivity.class));
	    	break;
	    case R.id.fragbutton:
	    	startActivity(new Intent(NextRoundActivity.this, DisplayContractActivity.class));
	    	break;
	    case R.id.dealer_button:
	    	startActivity(new Intent(NextRoundActivity.this, DealerActivity.class));
	    	break;
	    case R.id.button_board:
	    	startActivity(new Intent(NextRoundActivity.this, ChooseBoard.class));
	    	break;

	    }
		
	}
	
	/**
	 * Tells a short tap on the help button from a one-second hold. ACTION_DOWN starts the timer. A
	 * release inside the widened button area before it fires shows the help dialog, and a release
	 * or move outside cancels it.
	 */
	@Override
	public void onFragmentInteraction(View v, MotionEvent event) {
		
		// Runs on the Timer's own thread after one second and opens the PIN screen. Clearing tid
		// afterwards makes a later ACTION_UP see no timer, so no help dialog follows a long press.
		tt = new TimerTask() {
		      @Override
		      public void run() {
		    	Intent intent = new Intent(NextRoundActivity.this, TDPINActivity.class);
		    	startActivity(intent);
		        if (tid != null) tid.cancel();
		        tid = null;
		      }
		    };
		
		Rect rect = new Rect();
		Button mybutton = (Button)findViewById(R.id.help_button);
		mybutton.getHitRect(rect);
		// Negative insets grow the hit rectangle by its own width and height on each side, giving
		// a tolerance area three times as wide and tall. For example, a 100x50 button at
		// (10,20)-(110,70) becomes (-90,-30)-(210,120).
		rect.inset(-rect.width(), -rect.height());
		
		// Keeps the timer as it was before this event, so the branches below act on the press that
		// is already pending.
		Timer timer = tid;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Cancels any earlier press before starting a new one, so only one launch can be
			// pending at a time.
			if (timer != null) timer.cancel();
			tid = new Timer();
			tid.schedule(tt, 1000);
			v.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP && (timer != null) && rect.contains(v.getLeft()+(int)event.getX(), v.getTop()+(int)event.getY())){
			// Stops the pending PIN launch, because this release counts as a tap.
			timer.cancel();

			final AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getResources().getString(R.string.help_text));

			// Reporting itself as a text editor lets the WebView take input focus inside the
			// dialog.
			WebView wv = new WebView(this)
			{
			    @Override 
			    public boolean onCheckIsTextEditor()
			    {
			        return true;
			    } 
			};
			
			// When "suppresshelp" is "1", the method returns before the dialog is created, so a
			// tap only clears the pressed state.
			if (Sqlhelper.getInstance(this.getApplicationContext()).get_setting("suppresshelp").equals("1")) {
				v.setPressed(false);
				return;
			} else {
				wv.loadUrl("file:///android_asset/Help/html/play_next.html");
				WebSettings settings = wv.getSettings();
	            settings.setBuiltInZoomControls(true);
	            settings.setUseWideViewPort(true);
				
				wv.setWebViewClient(new WebViewClient() {
					
					// Loads followed links into this same WebView, so the help pages stay inside
					// the dialog.
					public boolean shouldOverrideUrlLoading (WebView view, String url) { 
				        view.loadUrl(url);
				        return true;
				    }
					
					// Once a page has loaded, hides any soft keyboard open for the view's window.
					public void onPageFinished (WebView view, String url){
						
						super.onPageFinished(view, url);
						InputMethodManager imm = (InputMethodManager) NextRoundActivity.this.getSystemService(INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					     
				    }
				});
				
				// The listener is empty because an AlertDialog button closes the dialog by itself.
				b.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
			b.setView(wv);
			
			
			
			Dialog d = b.create();
			d.show();
			// Set after show(), once the dialog window exists. Copying the current attributes
			// first means only width and height change, to fill the screen.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(d.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			d.getWindow().setAttributes(lp);			
			v.setPressed(false);
		} else if (event.getAction() == MotionEvent.ACTION_UP && (timer != null) && !rect.contains(v.getLeft()+(int)event.getX(), v.getTop()+(int)event.getY())){
			timer.cancel();
			v.setPressed(false);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !rect.contains(v.getLeft()+(int)event.getX(), v.getTop()+(int)event.getY()) && timer != null){
			timer.cancel();
			tid = null;
			v.setPressed(false);
		}

	}

    /**
     * The empty body without a super call makes the hardware back key do nothing. The screen is
     * left only through the on-screen back or OK buttons.
     */
    @Override
    public void onBackPressed() {
    	
    }
    
	/**
	 * Listener for the on-screen back button; finishing returns to the screen that started this
	 * one.
	 */
	View.OnClickListener backlyssnare = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Listener for the OK button. Bit 4 of "settings2" chooses between asking the network for the
	 * player names and going straight to seat confirmation.
	 */
	View.OnClickListener OKlyssnare = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Log.v("NextRound","Tryckt OK");

			Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
			int setting5 = Integer.parseInt(sql.get_setting("settings2"));
			
			if ((setting5 & 4) == 4) {
				// Network is used: fetch the player names first
				
				comm = new CommunicationFunctions(NextRoundActivity.this);
				// The listener is attached before sendReceive so that the reply reaches
				// commlistener, which reads its result from this same comm object.
				comm.setOnComFinishedListener(commlistener);
				String names_message = comm.createNamesMessage();
				comm.sendReceive(names_message);

			} else {
				Intent intent = new Intent(NextRoundActivity.this, ConfirmPairsActivity.class);
				intent.putExtra("next", "ChooseBoard");
				intent.putExtra("type", "seating");		
				startActivity(intent);
			}
		}
	};

	/**
	 * The communication object of the latest OK press. commlistener reads return_message and the
	 * data from this field, so it must hold the object that sent the request.
	 */
	CommunicationFunctions comm;
	
	/**
	 * Handles the reply to the names request. On an error reply it blanks the four stored names
	 * and goes on. A status-61 reply stores the four names and goes on. Any other status leaves
	 * the screen as it is.
	 */
	CommunicationFunctions.OnComFinishedListener commlistener = new CommunicationFunctions.OnComFinishedListener() {
		public void onComFinished() {
			
			Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());

			// Only the first return message is checked. Exact matches "noresponse" and "timeout",
			// and prefixes "nonetwork" and "wrongnetwork", all count as no usable reply.
			if (comm.return_message[0].equals("noresponse") || comm.return_message[0].equals("timeout") || comm.return_message[0].startsWith("nonetwork")  || comm.return_message[0].startsWith("wrongnetwork")) {
				// Blanking the stored names keeps names from an earlier round from showing on the
				// confirm screen.
				sql.set_setting("", "player_N_name");
				sql.set_setting("", "player_E_name");
				sql.set_setting("", "player_S_name");
				sql.set_setting("", "player_W_name");

				Intent intent = new Intent(NextRoundActivity.this, ConfirmPairsActivity.class);
				intent.putExtra("next", "ChooseBoard");
				intent.putExtra("type", "seating");		
				startActivity(intent);
				return;
			}
			
			int istatus = comm.getMessageNo(0);
			if (istatus == 61){
				
				// The data holds four 20-int blocks after index 0: North at 1..20, East at 21..40,
				// South at 41..60 and West at 61..80. Each block goes through intToStr.
				int message[] = comm.getData(0);
				
				int next_i = 0;
				
				int temparray[] = new int[20];
								
				// The pre-increment makes i = 0 read message[1], giving the same offsets as the
				// explicit (1+i)+20 style used in the next three loops.
				for (int i = 0; i < 20; i++)
					temparray[i] = message[++next_i];
				String player_N_name = comm.intToStr(temparray);

				// temparray is reused, and each loop overwrites all 20 entries, so no value
				// carries over from the previous name. For example, i = 0 here reads message[21].
				for (int i = 0; i < 20; i++)
					temparray[i] = message[((1+i)+20)];
				String player_E_name = comm.intToStr(temparray);

				
				for (int i = 0; i < 20; i++)
					temparray[i] = message[((1+i)+40)];
				String player_S_name = comm.intToStr(temparray);
				

				for (int i = 0; i < 20; i++)
					temparray[i] = message[((1+i)+60)];
				String player_W_name = comm.intToStr(temparray);
				
				// Save received names locally
				sql.set_setting(player_N_name, "player_N_name");
				sql.set_setting(player_E_name, "player_E_name");
				sql.set_setting(player_S_name, "player_S_name");				
				sql.set_setting(player_W_name, "player_W_name");	

				Intent intent = new Intent(NextRoundActivity.this, ConfirmPairsActivity.class);
				intent.putExtra("next", "ChooseBoard");
				intent.putExtra("type", "seating");		
				startActivity(intent);

			}
		}
	};

	
	/**
	 * Returns 0, 1 or 2 from the stored round movements of the current game. If any round has the
	 * same NS and EW pair, the result is always 0. Otherwise it counts backwards from the current
	 * round and returns 1 when NS pairs more often arrived from the previous round's EW seat, 2
	 * when EW pairs did so more often, and 0 on a tie.
	 */
	public int checkArrowSwitch() {
		
		Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
		
		int current_round = Integer.parseInt(sql.get_setting("round"));
		int current_gameid = Integer.parseInt(sql.get_setting("gameid"));
		
		RoundMovement rmtemp = new RoundMovement();

		boolean switch_players = true;

		int number_of_rounds = Integer.parseInt(sql.get_setting("number_of_rounds"));
		// A round whose NS and EW pair numbers are equal turns the switch off for the whole game.
		// With number_of_rounds 0 the loop is skipped and the check below runs.
		for (int i = 1; i <= number_of_rounds; i++) {
			rmtemp = sql.getRoundMovement(i, current_gameid);
			if (rmtemp.EW_pair == rmtemp.NS_pair) {
				switch_players = false;
				break;
			}
		}

		if (switch_players){

			int ns_result = 0, ew_result = 0;
			int thisns, thisew, previousns, previousew;
			RoundMovement thisround = new RoundMovement();
			RoundMovement previousround = new RoundMovement();
			
			// Compares each round with the round before it, down to round 2, so in round 1 both
			// counts stay 0. For example, round 2 with NS=3, EW=4 after round 1 with NS=1, EW=3
			// gives ns_result=1 and ew_result=0, so the method returns 1.
			for (int i = current_round; i > 1; i--) {
				thisround = sql.getRoundMovement(i, current_gameid);
				previousround = sql.getRoundMovement(i-1, current_gameid);
				thisns = thisround.NS_pair;
				thisew = thisround.EW_pair;
				previousns = previousround.NS_pair;
				previousew = previousround.EW_pair;
				if (thisns == previousew) ns_result++;
				if (thisew == previousns) ew_result++;
			}
			if (ns_result > ew_result) return 1;
			else if (ew_result > ns_result) return 2;
			else return 0;
		}

		return 0;

	}

	/**
	 * Encodes two arrow switches as bit 0 (North pair) and bit 1 (East pair). Each switch is set
	 * from the pair number that Sqlhelper.checkPair gives for the Intent's N and E seats, combined
	 * with the seating bits.
	 */
	public int checkArrowSwitchv2() {
		
		int N_switch = 0;
		int S_switch = 0;
		int NS_pair = 0;
		int EW_pair = 0;
		
		Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
		Bundle extras = getIntent().getExtras();
		int temp_N = extras.getInt("N");
		int temp_E = extras.getInt("E");

		int seating = extras.getInt("seating");
		
		// Bit 6 of "seating" is the EW flag and bit 7 is the NS flag, each shifted down to 0 or 1.
		int switch_EW_arrow = (seating & 0x40) >> 6;
		int switch_NS_arrow = (seating & 0x80) >> 7;


		NS_pair = sql.checkPair(temp_N);
		EW_pair = sql.checkPair(temp_E);
		
		// Check whether the arrow for the pair sitting North should be switched
		if ((NS_pair == 1 && switch_EW_arrow == 1) || (NS_pair == 2 && switch_EW_arrow == 0)) N_switch = 1;
		
		// Check whether the arrow for the pair sitting East should be switched
		if ((EW_pair == 1 && switch_NS_arrow == 1) || (EW_pair == 2 && switch_NS_arrow == 0)) S_switch = 1;
		
		
		if (N_switch == 0 && S_switch == 0) return 0;
		else if (N_switch == 1 && S_switch == 0) return 1;
		else if (N_switch == 0 && S_switch == 1) return 2;
		else if (N_switch == 1 && S_switch == 1) return 3;
		else return 0;
		
	}


	/**
	 * Builds the whole screen once from the Intent extras and settings. The order matters: the
	 * window feature comes before the content view, and scale, fonts and labels are computed
	 * before any view is filled in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		
		super.onCreate(savedInstanceState);
		// Zero animation ids turn off the transition animation into this screen.
		this.overridePendingTransition(0,0);
		// Must come before setContentView, because Android does not accept window features once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nextround);
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels;
		// Only the width is converted to dp. For example, 720 px at density 2.0 is 360 dp, which
		// gives scalefactor 1.5 below.
		float dpWidth  = outMetrics.widthPixels / density;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (sp.contains("masterplayers")) {
			masterplayers = sp.getInt("masterplayers", 0);
		}
		

		if (dpWidth < 400)
			scalefactor = 1.5f;
		else 
			scalefactor = 2.5f;
		
		// Hide the status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		View decorView = findViewById(R.id.next_round_layout);
		// Dims the system bars on the root layout in addition to the fullscreen flag.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		String text = "";
		
		int setting6 = 0;
		
		Sqlhelper sql    = Sqlhelper.getInstance(getApplicationContext());
		
		// An empty "settings2" leaves setting6 at 0 instead of passing an empty string to
		// parseInt.
		String tmpstring = sql.get_setting("settings2");
		if (!tmpstring.equals("")) setting6 = Integer.parseInt(sql.get_setting("settings2"));
		
		if ((setting6 & 0x10) == 0x10) individual = true;
		else individual = false;
		
		String orientation = sql.get_setting("orientation");

		// "normal" or an unset value keeps normal portrait; any other value turns the screen
		// upside down, toward the other side of the table.
		if (orientation.equals("normal") || orientation.equals("")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		
		deal_text_size = Integer.parseInt(sql.get_setting("device_fontsize"));

		// The launching Intent must supply the seat numbers, destinations, names and "seating".
		// getInt gives 0 for a missing key, but the name strings must be present because equals is
		// called on them.
		Bundle extras = getIntent().getExtras();
		int N = 0, E = 0, W = 0, S = 0;
		int N_goto = 0, S_goto = 0, E_goto = 0, W_goto = 0;
		int arrow_switch = 0;
		String N_name = "";
		String S_name = "";
		String E_name = "";
		String W_name = "";
		

		// Writes a log entry with the round number that is just ending.
		sql.logentry("Round "+sql.get_setting("round")+" finished");

		N = extras.getInt("N");
		E = extras.getInt("E");
		W = extras.getInt("W");
		S = extras.getInt("S");
		
		// A destination of 0 means that seat has no table next round, and its button shows the
		// next_round_out text.
		N_goto = extras.getInt("N_goto");
		S_goto = extras.getInt("S_goto");
		E_goto = extras.getInt("E_goto");
		W_goto = extras.getInt("W_goto");
		
		arrow_switch = checkArrowSwitchv2();
		
		N_name = extras.getString("N_name");
		S_name = extras.getString("S_name");
		E_name = extras.getString("E_name");
		W_name = extras.getString("W_name");

		if (N_name.equals("") || N_name.equals("n/a")) getResources().getString(R.string.ranking_pair);
		if (S_name.equals("") || S_name.equals("n/a")) getResources().getString(R.string.ranking_pair);
		if (E_name.equals("") || E_name.equals("n/a")) getResources().getString(R.string.ranking_pair);
		if (W_name.equals("") || W_name.equals("n/a")) getResources().getString(R.string.ranking_pair);

		
		// Same bit layout as in checkArrowSwitchv2: bit 6 is the EW flag and bit 7 the NS flag.
		int seat = extras.getInt("seating");
		
		int switch_EW_arrow = (seat & 0x40) >> 6;
		int switch_NS_arrow = (seat & 0x80) >> 7;
		
		// The declarer flag chooses how compass letters and destination buttons are placed. When
		// it is false, every label goes to the view on the opposite side, so North's data lands on
		// the south-side views.
		boolean inTeam = sql.getDeclarerFlag();
		
		String seatN = "", seatE = "", seatS = "", seatW = ""; // Masterplayers parhänvisningar N, E, S, W

		// For masterplayers 0 or 2: with the EW flag set, North and South are told East and West,
		// otherwise North and South. With the NS flag clear, East and West are told North and
		// South, otherwise East and West.
		if (!individual && (masterplayers == 0 || masterplayers == 2)) {
			if (switch_EW_arrow == 1) {
				seatN = getResources().getString(R.string.east);
				seatS = getResources().getString(R.string.west);
			} else {
				seatN = getResources().getString(R.string.north);
				seatS = getResources().getString(R.string.south);
			}
			if (switch_NS_arrow == 0) {
				seatE = getResources().getString(R.string.north);
				seatW = getResources().getString(R.string.south);				
			} else {
				seatE = getResources().getString(R.string.east);
				seatW = getResources().getString(R.string.west);				
			}
		}

		
		// For masterplayers 1 or 3 the swapped directions are mirrored: with the EW flag, North is
		// told West and South East; with the NS flag clear, East is told South and West North.
		if (!individual && (masterplayers == 1 || masterplayers == 3)) {
			if (switch_EW_arrow == 1) {
				seatN = getResources().getString(R.string.west);
				seatS = getResources().getString(R.string.east);
			} else {
				seatN = getResources().getString(R.string.north);
				seatS = getResources().getString(R.string.south);
			}
			if (switch_NS_arrow == 0) {
				seatE = getResources().getString(R.string.south);
				seatW = getResources().getString(R.string.north);				
			} else {
				seatE = getResources().getString(R.string.east);
				seatW = getResources().getString(R.string.west);				
			}
		}


		
		// The N letter goes to the normal table_N view, or, when the declarer flag is false, to
		// the upside-down table_S view.
		if (inTeam) {
	    	TextView tp_N = (TextView) findViewById(R.id.table_N);
		        Spannable wordtoSpan = new SpannableString((String)getResources().getText(R.string.N));

				wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(new RelativeSizeSpan(scalefactor*1.5f), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				
			tp_N.setText(wordtoSpan);			
		} else {
				UpsideDownTextView tp_S = (UpsideDownTextView) findViewById(R.id.table_S);
		        Spannable wordtoSpan = new SpannableString((String)getResources().getText(R.string.N));
		     
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(new RelativeSizeSpan(scalefactor*1.5f), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tp_S.setText(wordtoSpan);			
		}

		
		// Header lines are scaled by scalefactor alone; compass letters use scalefactor times 1.5.
		TextView headertext_a = (TextView) findViewById(R.id.Text1);
		text = getResources().getString(R.string.playnext);
			        Spannable headerSpan = new SpannableString(text);
			     
					headerSpan.setSpan(new RelativeSizeSpan(scalefactor*1.0f), 0, headerSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		headertext_a.setText(headerSpan);
		
		String temptext2 = getResources().getString(R.string.next_round_finished);
		
		TextView headertext = (TextView) findViewById(R.id.Text2);
		        headerSpan = new SpannableString(temptext2);
		     
				headerSpan.setSpan(new RelativeSizeSpan(scalefactor*1.0f), 0, headerSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		headertext.setText(headerSpan);			


		if (inTeam) {
				UpsideDownTextView tp_N = (UpsideDownTextView) findViewById(R.id.table_S);
		        Spannable wordtoSpan = new SpannableString((String)getResources().getText(R.string.S));
		     
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(new RelativeSizeSpan(scalefactor*1.5f), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tp_N.setText(wordtoSpan);			
		} else {
				TextView tp_S = (TextView) findViewById(R.id.table_N);
		        Spannable wordtoSpan = new SpannableString((String)getResources().getText(R.string.S));
		     
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(new RelativeSizeSpan(scalefactor*1.5f), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tp_S.setText(wordtoSpan);			
		}
		
		// The side letters use the vertical views, swapped between table_W and table_E on the same
		// rule as N and S.
		if (inTeam) {
		    	VerticalTextView tp_W = (VerticalTextView) findViewById(R.id.table_W);
		        Spannable wordtoSpan = new SpannableString((String)getResources().getText(R.string.W));
		     
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(new RelativeSizeSpan(scalefactor*1.5f), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tp_W.setText(wordtoSpan);
		} else {
			VerticalTextView tp_W = (VerticalTextView) findViewById(R.id.table_E);
			Spannable wordtoSpan = new SpannableString((String)getResources().getText(R.string.W));
	     
			wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan.setSpan(new RelativeSizeSpan(scalefactor*1.5f), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tp_W.setText(wordtoSpan);
		}
		
		if (inTeam) {
		    	VerticalTextView tp_E = (VerticalTextView) findViewById(R.id.table_E);
				Spannable wordtoSpan = new SpannableString((String)getResources().getText(R.string.E));
		     
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        wordtoSpan.setSpan(new RelativeSizeSpan(scalefactor*1.5f), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tp_E.setText(wordtoSpan);
		} else {
				VerticalTextView tp_E = (VerticalTextView) findViewById(R.id.table_W);
				Spannable wordtoSpan = new SpannableString((String)getResources().getText(R.string.E));
		     
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        wordtoSpan.setSpan(new RelativeSizeSpan(scalefactor*1.5f), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tp_E.setText(wordtoSpan);
		}

		// Each seat has a table button and a direction button. For example, S_goto=5 gives
		// "<tabletext2> 5" and "<as>\n<seatS>". With S_goto=0 only the out text is set, and the
		// direction button keeps its layout text.
		if (inTeam) {

			if (sql.get_setting("single_section").equals("1")) {
				
				VerticalTextButton2 vbutton1 = (VerticalTextButton2) findViewById(R.id.player_south);
				VerticalTextButton2 vbutton2 = (VerticalTextButton2) findViewById(R.id.as_south);
				vbutton1.forceTextSize(deal_text_size*1.5f);
				vbutton2.forceTextSize(deal_text_size*1.0f);
				if (S_goto == 0) {
					vbutton1.set_label(getResources().getString(R.string.next_round_out));
				}
				else {
					vbutton1.set_label(getResources().getString(R.string.tabletext2)+" "+Integer.toString(S_goto));
					vbutton2.set_label(getResources().getString(R.string.as)+"\n"+seatS);
				}
				
				VerticalTextButton2 vbutton3 = (VerticalTextButton2) findViewById(R.id.player_north);
				VerticalTextButton2 vbutton4 = (VerticalTextButton2) findViewById(R.id.as_north);
				vbutton3.forceTextSize(deal_text_size*1.5f);
				vbutton4.forceTextSize(deal_text_size*1.0f);			
				if (N_goto == 0) {
					vbutton3.set_label(getResources().getString(R.string.next_round_out));
				}
				else {
					vbutton3.set_label(getResources().getString(R.string.tabletext2)+" "+Integer.toString(N_goto));
					vbutton4.set_label(getResources().getString(R.string.as)+"\n"+seatN);
				}
				
				VerticalTextButton2 vbutton5 = (VerticalTextButton2) findViewById(R.id.player_east);
				VerticalTextButton2 vbutton6 = (VerticalTextButton2) findViewById(R.id.as_east);
				vbutton5.forceTextSize(deal_text_size*1.5f);
				vbutton6.forceTextSize(deal_text_size*1.0f);
				if (E_goto == 0) {
					vbutton5.set_label(getResources().getString(R.string.next_round_out));
				} 
				else {
					vbutton5.set_label(getResources().getString(R.string.tabletext2)+" "+Integer.toString(E_goto));
					vbutton6.set_label(getResources().getString(R.string.as)+"\n"+seatE);
				}
				
				VerticalTextButton2 vbutton7 = (VerticalTextButton2) findViewById(R.id.player_west);
				VerticalTextButton2 vbutton8 = (VerticalTextButton2) findViewById(R.id.as_west);
				vbutton7.forceTextSize(deal_text_size*1.5f);
				vbutton8.forceTextSize(deal_text_size*1.0f);
				if (W_goto == 0) {
					vbutton7.set_label(getResources().getString(R.string.next_round_out));
				}
				else {
					vbutton7.set_label(getResources().getString(R.string.tabletext2)+" "+Integer.toString(W_goto));
					vbutton8.set_label(getResources().getString(R.string.as)+"\n"+seatW);
				}
				
			} else {
				
				// With several sections the section setting is placed between the table text and
				// the number, for example "<tabletext2> B 5" for section "B".
				String section = sql.get_setting("section");

				VerticalTextButton2 vbutton1 = (VerticalTextButton2) findViewById(R.id.player_south);
				VerticalTextButton2 vbutton2 = (VerticalTextButton2) findViewById(R.id.as_south);
				vbutton1.forceTextSize(deal_text_size*1.5f);
				vbutton2.forceTextSize(deal_text_size*1.0f);
				if (S_goto == 0) {
					vbutton1.set_label(getResources().getString(R.string.next_round_out));
				}
				else {
					vbutton1.set_label(getResources().getString(R.string.tabletext2)+" "+section+" "+Integer.toString(S_goto));
					vbutton2.set_label(getResources().getString(R.string.as)+"\n"+seatS);
				}
				
				VerticalTextButton2 vbutton3 = (VerticalTextButton2) findViewById(R.id.player_north);
				VerticalTextButton2 vbutton4 = (VerticalTextButton2) findViewById(R.id.as_north);
				vbutton3.forceTextSize(deal_text_size*1.5f);
				vbutton4.forceTextSize(deal_text_size*1.0f);			
				if (N_goto == 0) {
					vbutton3.set_label(getResources().getString(R.string.next_round_out));
				}
				else {
					vbutton3.set_label(getResources().getString(R.string.tabletext2)+" "+section+" "+Integer.toString(N_goto));
					vbutton4.set_label(getResources().getString(R.string.as)+"\n"+seatN);
				}
				
				VerticalTextButton2 vbutton5 = (VerticalTextButton2) findViewById(R.id.player_east);
				VerticalTextButton2 vbutton6 = (VerticalTextButton2) findViewById(R.id.as_east);
				vbutton5.forceTextSize(deal_text_size*1.5f);
				vbutton6.forceTextSize(deal_text_size*1.0f);
				if (E_goto == 0) {
					vbutton5.set_label(getResources().getString(R.string.next_round_out));
				} 
				else {
					vbutton5.set_label(getResources().getString(R.string.tabletext2)+" "+section+" "+Integer.toString(E_goto));
					vbutton6.set_label(getResources().getString(R.string.as)+"\n"+seatE);
				}
				
				VerticalTextButton2 vbutton7 = (VerticalTextButton2) findViewById(R.id.player_west);
				VerticalTextButton2 vbutton8 = (VerticalTextButton2) findViewById(R.id.as_west);
				vbutton7.forceTextSize(deal_text_size*1.5f);
				vbutton8.forceTextSize(deal_text_size*1.0f);
				if (W_goto == 0) {
					vbutton7.set_label(getResources().getString(R.string.next_round_out));
				}
				else {
					vbutton7.set_label(getResources().getString(R.string.tabletext2)+" "+section+" "+Integer.toString(W_goto));
					vbutton8.set_label(getResources().getString(R.string.as)+"\n"+seatW);
				}
			}
		} else {

			// Same labels with the views swapped across the table: South's destination goes on
			// player_north, North's on player_south, East's on player_west and West's on
			// player_east.
			if (sql.get_setting("single_section").equals("1")) {

				
				VerticalTextButton2 vbutton1 = (VerticalTextButton2) findViewById(R.id.player_north);
				VerticalTextButton2 vbutton2 = (VerticalTextButton2) findViewById(R.id.as_north);
				vbutton1.forceTextSize(deal_text_size*1.5f);
				vbutton2.forceTextSize(deal_text_size*1.0f);
				if (S_goto == 0) {
					vbutton1.set_label(getResources().getString(R.string.next_round_out));
				}
				else {
					vbutton1.set_label(getResources().getString(R.string.tabletext2)+" "+Integer.toString(S_goto));
					vbutton2.set_label(getResources().getString(R.string.as)+"\n"+seatS);
				}
				
				VerticalTextButton2 vbutton3 = (VerticalTextButton2) findViewById(R.id.player_south);
				VerticalTextButton2 vbutton4 = (VerticalTextButton2) findViewById(R.id.as_south);
				vbutton3.forceTextSize(deal_text_size*1.5f);
				vbutton4.forceTextSize(deal_text_size*1.0f);			
				if (N_goto == 0) {
					vbutton3.set_label(getResources().getString(R.string.next_round_out));
				}
				else {
					vbutton3.set_label(getResources().getString(R.string.tabletext2)+" "+Integer.toString(N_goto));
					vbutton4.set_label(getResources().getString(R.string.as)+"\n"+seatN);
				}
				
				VerticalTextButton2 vbutton5 = (VerticalTextButton2) findViewById(R.id.player_west);
				VerticalTextButton2 vbutton6 = (VerticalTextButton2) findViewById(R.id.as_west);
				vbutton5.forceTextSize(deal_text_size*1.5f);
				vbutton6.forceTextSize(deal_text_size*1.0f);
				if (E_goto == 0) {
					vbutton5.set_label(getResources().getString(R.string.next_round_out));
				} 
				else {
					vbutton5.set_label(getResources().getString(R.string.tabletext2)+" "+Integer.toString(E_goto));
					vbutton6.set_label(getResources().getString(R.string.as)+"\n"+seatE);
				}
				
				VerticalTextButton2 vbutton7 = (VerticalTextButton2) findViewById(R.id.player_east);
				VerticalTextButton2 vbutton8 = (VerticalTextButton2) findViewById(R.id.as_east);
				vbutton7.forceTextSize(deal_text_size*1.5f);
				vbutton8.forceTextSize(deal_text_size*1.0f);
				if (W_goto == 0) {
					vbutton7.set_label(getResources().getString(R.string.next_round_out));
				}
				else {
					vbutton7.set_label(getResources().getString(R.string.tabletext2)+" "+Integer.toString(W_goto));
					vbutton8.set_label(getResources().getString(R.string.as)+"\n"+seatW);
				}
				

			} else {

				// Unlike the branch above, here the out text is also prefixed with the section.
				String section = sql.get_setting("section");
									
				VerticalTextButton2 vbutton1 = (VerticalTextButton2) findViewById(R.id.player_north);
				VerticalTextButton2 vbutton2 = (VerticalTextButton2) findViewById(R.id.as_north);
				vbutton1.forceTextSize(deal_text_size*1.5f);
				vbutton2.forceTextSize(deal_text_size*1.0f);
				if (S_goto == 0) {
					vbutton1.set_label(section+" "+getResources().getString(R.string.next_round_out));
				}
				else {
					vbutton1.set_label(getResources().getString(R.string.tabletext2)+" "+section+" "+Integer.toString(S_goto));
					vbutton2.set_label(getResources().getString(R.string.as)+"\n"+seatS);
				}
				
				VerticalTextButton2 vbutton3 = (VerticalTextButton2) findViewById(R.id.player_south);
				VerticalTextButton2 vbutton4 = (VerticalTextButton2) findViewById(R.id.as_south);
				vbutton3.forceTextSize(deal_text_size*1.5f);
				vbutton4.forceTextSize(deal_text_size*1.0f);			
				if (N_goto == 0) {
					vbutton3.set_label(section+" "+getResources().getString(R.string.next_round_out));
				}
				else {
					vbutton3.set_label(getResources().getString(R.string.tabletext2)+" "+section+" "+Integer.toString(N_goto));
					vbutton4.set_label(getResources().getString(R.string.as)+"\n"+seatN);
				}
				
				VerticalTextButton2 vbutton5 = (VerticalTextButton2) findViewById(R.id.player_west);
				VerticalTextButton2 vbutton6 = (VerticalTextButton2) findViewById(R.id.as_west);
				vbutton5.forceTextSize(deal_text_size*1.5f);
				vbutton6.forceTextSize(deal_text_size*1.0f);
				if (E_goto == 0) {
					vbutton5.set_label(section+" "+getResources().getString(R.string.next_round_out));
				} 
				else {
					vbutton5.set_label(getResources().getString(R.string.tabletext2)+" "+section+" "+Integer.toString(E_goto));
					vbutton6.set_label(getResources().getString(R.string.as)+"\n"+seatE);
				}
				
				VerticalTextButton2 vbutton7 = (VerticalTextButton2) findViewById(R.id.player_east);
				VerticalTextButton2 vbutton8 = (VerticalTextButton2) findViewById(R.id.as_east);
				vbutton7.forceTextSize(deal_text_size*1.5f);
				vbutton8.forceTextSize(deal_text_size*1.0f);
				if (W_goto == 0) {
					vbutton7.set_label(section+" "+getResources().getString(R.string.next_round_out));
				}
				else {
					vbutton7.set_label(getResources().getString(R.string.tabletext2)+" "+section+" "+Integer.toString(W_goto));
					vbutton8.set_label(getResources().getString(R.string.as)+"\n"+seatW);
				}
			}
		}
		
		// The back button finishes the screen, which is the only way back, since the hardware back
		// key is disabled.
		Button bback = (Button) findViewById(R.id.button_back);
		bback.setOnClickListener(backlyssnare);
        Spannable buttonSpan = new SpannableString((String)getResources().getText(R.string.back));
     
		buttonSpan.setSpan(new RelativeSizeSpan(scalefactor*1.0f), 0, buttonSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bback.setText(buttonSpan);		
		
		// OK continues to seat confirmation through OKlyssnare, possibly after a network round
		// trip.
		Button blyss = (Button) findViewById(R.id.button_forward);
		blyss.setOnClickListener(OKlyssnare);
        buttonSpan = new SpannableString((String)getResources().getText(R.string.okforward));
     
		buttonSpan.setSpan(new RelativeSizeSpan(scalefactor*1.0f), 0, buttonSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		blyss.setText(buttonSpan);		

		// Called last so the header fragment refreshes after the screen's views are set.
		updateActivity();
	}

	/**
	 * Adds the next_round menu items; returning true shows the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.next_round, menu);
		return true;
	}
	
	/**
	 * Requires the layout to contain a HeaderFragment with id frag_header; the cast and the call
	 * fail if it is missing or of another type.
	 */
	public void updateActivity() {
	    HeaderFragment frag = (HeaderFragment) getSupportFragmentManager()
	            .findFragmentById(R.id.frag_header);
	    frag.UpdateFragment();
	}


}
