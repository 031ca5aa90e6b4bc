/*
 * Runs the start screen of a table device that talks to a scoring server. onCreate fills labels
 * from settings held in Sqlhelper, picks the orientation and may show a crash warning. While the
 * activity is resumed, a Handler sends a status request through servercomm every 12 seconds, and
 * commfinished redraws the network icon and labels from each reply. The start button runs
 * startlyssnare, which sends a first request through comm. testlyssnare handles each reply and may
 * store data and send the next request, until a section status opens TableActivity or
 * SectionActivity. return_listener resumes a game at its next step, and the help button opens help
 * on a tap or the TD PIN screen when held.
 */
package com.galvivia.bridgetab;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivia.bridgetab.Misc.BatteryFunctions;
import com.galvivia.bridgetab.Misc.HandleExceptions;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The listeners are field initializers, so they exist before onCreate attaches them to views; all
 * of them share the fields below and the Sqlhelper singleton.
 */
public class MainActivity extends Activity {

	/**
	 * Becomes true on the first "timeout" reply to a start request, so only that first timeout
	 * retries without asking; nothing in this class sets it back to false.
	 */
	boolean first = false;
	/**
	 * 2 for screens narrower than 400 dp and 2.5 otherwise; it only scales the help label span
	 * built in onCreate.
	 */
	float scalefactor = 1;
	/**
	 * Created anew on each start press; testlyssnare reads its return_message, so the reply
	 * handled is always from this object.
	 */
	CommunicationFunctions comm;				//Communication with server
	CommunicationFunctions namescomm;
	/**
	 * Used only for the periodic status poll; its listener is commfinished, set once in onCreate.
	 */
	CommunicationFunctions servercomm;
	/**
	 * Filled from device_fontsize on each poll reply and used to size the two network labels at
	 * 0.6 times that size.
	 */
	int dealsize=0;
	Handler timerHandler = new Handler();
	/**
	 * Each run sends one status request and then re-posts itself, so the poll repeats until
	 * onPause removes the pending callback.
	 */
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			
			//Poll server status periodically
			servercomm.sendReceive("checkserverstatusmain");
			// The 12000 ms delay counts from the moment the request is sent, not from when the
			// reply arrives.
			timerHandler.postDelayed(this, 12000);

		}
	};

	BatteryFunctions battery;
	
	@Override
	public void onPause() {
		super.onPause();
		// Removes the next queued poll so no request is sent while the screen is hidden; onResume
		// starts a new chain, so without this line every resume would add another.
		timerHandler.removeCallbacks(timerRunnable);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// servercomm and its listener must exist before onResume posts the first poll, which
		// happens after onCreate returns.
		servercomm = new CommunicationFunctions(this);
		servercomm.setOnComFinishedListener(this.commfinished);
		
		battery = new BatteryFunctions(this);
		
		// The platform requires the window feature to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics (); 
		display.getMetrics(outMetrics);

		// Width in dp is pixels divided by density, e.g. 720 px at density 2 gives 360 dp, which
		// is under 400 and selects scalefactor 2.
		float density  = getResources().getDisplayMetrics().density; 
		float dpHeight = outMetrics.heightPixels / density; 
		float dpWidth  = outMetrics.widthPixels / density; 

		// Replaces the default uncaught exception handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(new HandleExceptions(this, MainActivity.class));
		
		//Hide status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		findViewById(R.id.mainlayout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		if (dpWidth<400)
			scalefactor = 2f;
		else
			scalefactor = 2.5f;
			
		final Sqlhelper dbf = Sqlhelper.getInstance(this.getApplicationContext());
		String numberCrashes = dbf.get_setting("numbercrashes");

		// Any stored crash count other than "0" shows the warning; the count is not reset here, so
		// the dialog appears on each creation until something else clears it.
		if (!numberCrashes.equals("0"))
		{
			String text = this.getResources().getString(R.string.crash_warning);
			AlertDialog dialog = DialogMessages.createTextDialog(MainActivity.this, "", text);
			dialog.show();
			Log.v("kraschvariabel",numberCrashes);
			// Dialog buttons exist only after show(), and getButton returns null when the dialog
			// has no positive button, hence the check.
			Button pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (pos!=null)
			{
				pos.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			}
		}
		//Lock portrait orientation
		String ori = dbf.get_setting("orientation");
		// Any stored value except "normal" or empty turns the screen upside down; onResume repeats
		// the same test.
		if (!ori.equals("normal") && !ori.equals(""))
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		CustomTextView cl0 = (CustomTextView)findViewById(R.id.start_welcome);
		cl0.setText(this.getResources().getString(R.string.welcome)+" "+this.getResources().getString(R.string.to));
		cl0.setYLimit(.7f);
		
		// Stays empty if the package lookup fails, so the version label then shows the format text
		// without a number.
		String versionName = "";
	    
		try {
	    	versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
  		} catch (PackageManager.NameNotFoundException e) {
  		}
  		CustomTextView cl01 = (CustomTextView)findViewById(R.id.start_version);
  		cl01.setText(String.format(this.getResources().getString(R.string.version),versionName));

  		cl01.setYLimit(.8f);
  		
		CustomTextView cl1 = (CustomTextView)findViewById(R.id.start_id);
		cl1.setYLimit(.8f);
		cl1.setText(this.getResources().getString(R.string.hardware_id)+": "+dbf.get_setting("ip"));
		
					
		CustomTextView cl1reserved = (CustomTextView)findViewById(R.id.start_reserved);
		cl1reserved.setYLimit(.8f);
		
		CustomTextView cl2 = (CustomTextView)findViewById(R.id.start_galvivia);
		cl2.setYLimit(.8f);
		
		
		
		// The font size of this label is known only after layout, so a one-shot global layout
		// listener reads it later; isAlive guards against an observer that can no longer take
		// listeners.
		ViewTreeObserver vto = cl2.getViewTreeObserver();
		if (vto.isAlive()) {
		    vto.addOnGlobalLayoutListener(ongloballyssnare);
		}
		
		VerticalTextButton2 b1 = (VerticalTextButton2)findViewById(R.id.start);
		b1.setOnClickListener(startlyssnare);
		b1.setTextColor(getResources().getColor(R.color.white));		
		b1.setYLimit(.4f);		
		b1.set_label(getResources().getString(R.string.start));
		VerticalTextButton2 b2=(VerticalTextButton2)findViewById(R.id.settings);
		b2.setEnabled(true);
		b2.set_label(getResources().getString(R.string.settings));
		b2.setOnClickListener(settingslyssnare);
		b2.setYLimit(.4f);
		
		CustomTextView club = (CustomTextView)findViewById(R.id.start_club);
		club.setYLimit(.8f);
		club.setText(dbf.get_setting("club_name"));
		
		String presetTable = dbf.get_setting("preset_table");
		String presetSection = dbf.get_setting("preset_section");
		CustomTextView customPresetTable = (CustomTextView)findViewById(R.id.preset_table);
		customPresetTable.setYLimit(0.8f);
		// Section and table are joined with no separator, e.g. section "A" and table "5" show
		// "A5".
		customPresetTable.setText(presetSection+presetTable);
				
		CustomTextView compName = (CustomTextView)findViewById(R.id.main_comp_name);
		// The name and admin labels start empty; commfinished fills them after the first poll
		// reply.
		compName.setText("");
		CustomTextView btadmin = (CustomTextView)findViewById(R.id.main_btadmin);
		btadmin.setText("");
		
		String s = dbf.get_setting("game_in_progress");
		// With a game at the board or bidding stage, the start button becomes a resume button and
		// return_listener replaces startlyssnare.
		if (s.equals("Board")||s.equals("Bidding"))
		{
			b1.set_label(this.getResources().getString(R.string.resume));
			b1.setOnClickListener(return_listener);
		}

		int dealSize = 0;
		try
		{
			// Read before this launch's layout pass, so it holds the size stored by an earlier
			// layout, or stays 0 when the setting is missing or not a number.
			dealSize = Integer.parseInt(dbf.get_setting("device_fontsize"));
		}
		catch(Exception e) {}
		TextView tv = (TextView) findViewById(R.id.news);
		tv.setVisibility(View.VISIBLE);
		
		SpannableString txt = new SpannableString(this.getResources().getString(R.string.news));
		
		int start = 0;
		int length = txt.length();
		txt.setSpan(new StyleSpan(Typeface.BOLD), start, length, 0);
		// Size is in pixels at 1.2 times the stored size, e.g. 30 gives 36 px; a stored size of 0
		// gives 0.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dealSize*1.2f);
		tv.setTextColor(this.getResources().getColor(R.color.red));
		tv.setText(txt);
		
		
		
		//Add demo button
		VerticalTextButton2 bdemo = (VerticalTextButton2)findViewById(R.id.demo_button);
		bdemo.setVisibility(View.GONE);
		// An empty demo setting means the demo button has not been used yet: the button shows and
		// the news text hides; demolyssnare stores "false" to end this.
		if (dbf.get_setting("demo").equals(""))
		{
			bdemo.setVisibility(View.VISIBLE);
			bdemo.set_label(this.getResources().getString(R.string.main_demo));
			bdemo.setOnClickListener(demolyssnare);
			bdemo.setYLimit(.8f);
			b1.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		}

		
		VerticalTextButton2 btnhelp = (VerticalTextButton2)findViewById(R.id.help_button);
		Spannable hinput = new SpannableString((String)this.getResources().getText(R.string.help));
		hinput.setSpan(new RelativeSizeSpan(scalefactor*1.5f), 0, hinput.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		hinput.setSpan(new ForegroundColorSpan(0xff008800), 0, hinput.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		btnhelp.set_label(this.getResources().getString(R.string.help));
		btnhelp.setTextColor(this.getResources().getColor(R.color.green3));	
		btnhelp.setYLimit(.8f);	
		// A touch listener is used rather than a click listener so that pressing and holding can
		// be told apart from a tap.
		btnhelp.setSquareY();
		btnhelp.setOnTouchListener(helplistener);
				
		// Resets tdpin to 0 on every creation of this screen.
		dbf.set_setting(0, "tdpin");
		this.updateActivity();
		battery.updateBattery();
	}


	/**
	 * Re-reads club name, preset section and table, and hardware id from settings; rescale and
	 * invalidate make the changed text get measured and drawn again. It is called on create, on
	 * resume, before opening settings and after server replies that store a club name or id.
	 */
	public void updateActivity()
	{
		
		final Sqlhelper dbf = Sqlhelper.getInstance(this.getApplicationContext());

		
		CustomTextView club = (CustomTextView)findViewById(R.id.start_club);
		club.setYLimit(.8f);
		club.setText(dbf.get_setting("club_name"));
		club.rescale();
		club.invalidate();
		
		String presetTable = dbf.get_setting("preset_table");
		String presetSection = dbf.get_setting("preset_section");
		CustomTextView customPresetTable = (CustomTextView)findViewById(R.id.preset_table);
		customPresetTable.setYLimit(0.8f);
		customPresetTable.setText(presetSection+presetTable);
		customPresetTable.rescale();
		customPresetTable.invalidate();		
		
		CustomTextView cl1 = (CustomTextView)findViewById(R.id.start_id);
		cl1.setYLimit(.8f);
		cl1.setText(this.getResources().getString(R.string.hardware_id)+": "+dbf.get_setting("ip"));
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	Timer tid;
	TimerTask tt;

	/**
	 * Fits a string into a share of the screen: it scales the paint's default size by target width
	 * over measured width, then shrinks the size to fit the height limit.
	 */
	private float SetTextSize(String s, float widthratio, float heightratio)
	{

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		int sx = size.x;
		int sy = size.y;
		float maxx = sx*widthratio;
		float maxy = sy*heightratio;

		Paint mTxtPaint = new Paint();			//Create text-object

		// The width fit runs twice so the second measurement is taken at the new size; with maxx
		// 400 and a width of 60 at the start size of 12, the first pass gives 80 and the second
		// stays close to 80.
		mTxtPaint.setTextSize((int)((maxx/mTxtPaint.measureText(s))*mTxtPaint.getTextSize()));
		float textsize = (int)((maxx/mTxtPaint.measureText(s))*mTxtPaint.getTextSize());

		mTxtPaint.setTextSize(textsize);
		Paint.FontMetricsInt fm = mTxtPaint.getFontMetricsInt();
		float textheight = fm.descent-fm.ascent;
		// Height is descent minus ascent; e.g. a height of 94 against maxy 90 scales 80 to
		// 80*90/94 = 76.6, stored as 76.
		if (textheight>maxy)
		{
			textsize = (int)(textsize*(maxy/textheight));
			mTxtPaint.setTextSize(textsize);
		}
		return textsize;
	}
	
	CommunicationFunctions.OnComFinishedListener nameslyssnare = new CommunicationFunctions.OnComFinishedListener() {

		@Override
		public void onComFinished() {
			
		}
	};

	@Override
	public void onResume()
	{
		// Turns off the transition animation when this screen comes back.
		overridePendingTransition(0, 0);
		updateActivity();
		// Orientation is read again on every resume, not only in onCreate, so a changed stored
		// value takes effect.
		String ori = Sqlhelper.getInstance(this).get_setting("orientation");
		if (!ori.equals("normal") && !ori.equals(""))
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A delay of 0 sends the first poll at once; together with onPause this keeps exactly one
		// poll chain per resumed period.
		timerHandler.postDelayed(timerRunnable, 0);
		super.onResume();
	}
	
	/**
	 * The empty body swallows the back button, so the user cannot leave this screen with it.
	 */
	@Override
	public void onBackPressed()
	{
		//Do not allow pushing back button
	}

	/**
	 * Returns false without calling the superclass, so the activity's default handling runs for no
	 * key press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//Hardware keys are not handled
		return false;
	}
	
	
	/**
	 * Handles each status poll reply. While the demo setting is empty it only shows the start
	 * button. Otherwise it tests the reply in this order: no network, wrong network, a manual IP
	 * setting, timeout, and anything else as a normal reply.
	 */
	CommunicationFunctions.OnComFinishedListener commfinished = new CommunicationFunctions.OnComFinishedListener()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void onComFinished() {
			final Sqlhelper dbf = Sqlhelper.getInstance(MainActivity.this);
			Drawable image = null;
			String network = "";
			battery.updateBattery();
			network = servercomm.getCurrentSsid(MainActivity.this);
			// Parsed here without a try block, unlike onCreate.
			dealsize = Integer.parseInt(dbf.get_setting("device_fontsize"));
			VerticalTextButton2 vt = (VerticalTextButton2)MainActivity.this.findViewById(R.id.start);
			if (dbf.get_setting("demo").equals(""))
			{
				vt.setVisibility(View.VISIBLE);
			}
			else
			{
				((CustomTextView)findViewById(R.id.main_comp_name)).forceTextSize(dealsize*0.6f);
				((CustomTextView)findViewById(R.id.main_btadmin)).forceTextSize(dealsize*0.6f);

				ImageView im = (ImageView)findViewById(R.id.network);
				
				// The network tests use startsWith, so text after the prefix is ignored; the
				// timeout test below needs an exact match.
				if (servercomm.return_message[0].startsWith("nonetwork"))
				{
					// With no network the start button is hidden, since a start request could not
					// reach the server.
					image = getResources().getDrawable(R.drawable.wifired2);
					((CustomTextView)MainActivity.this.findViewById(R.id.main_comp_name)).setText(MainActivity.this.getResources().getString(R.string.main_network)+": "+MainActivity.this.getResources().getString(R.string.na));
					VerticalTextButton2 vt1 = (VerticalTextButton2)MainActivity.this.findViewById(R.id.start);
					vt1.setVisibility(View.INVISIBLE);
					((CustomTextView)findViewById(R.id.main_btadmin)).setVisibility(View.INVISIBLE);
				}
				else if (servercomm.return_message[0].startsWith("wrongnetwork"))
				{
					image = getResources().getDrawable(R.drawable.wifired3);
					((CustomTextView)MainActivity.this.findViewById(R.id.main_comp_name)).setText(MainActivity.this.getResources().getString(R.string.main_network_change)+" to "+network);
					VerticalTextButton2 vt2 = (VerticalTextButton2)MainActivity.this.findViewById(R.id.start);
					vt2.setVisibility(View.VISIBLE);
					
					((CustomTextView)findViewById(R.id.main_btadmin)).setVisibility(View.INVISIBLE);
				}
				else if (!dbf.get_setting("manual_ip").equals(""))
				{
					image = getResources().getDrawable(R.drawable.wifiyellow2);
					String ip = dbf.get_setting("manual_ip");
					((CustomTextView)MainActivity.this.findViewById(R.id.main_comp_name)).setText(MainActivity.this.getResources().getString(R.string.main_hardcoded)+": "+ip);
					((CustomTextView)findViewById(R.id.main_btadmin)).setVisibility(View.INVISIBLE);
					VerticalTextButton2 vt2 = (VerticalTextButton2)MainActivity.this.findViewById(R.id.start);
					
					vt2.setVisibility(View.VISIBLE);
				}
				else if (servercomm.return_message[0].equals("timeout"))
				{
					image = getResources().getDrawable(R.drawable.wifiyellow2);
					if (network!=null)
						((CustomTextView)MainActivity.this.findViewById(R.id.main_comp_name)).setText(MainActivity.this.getResources().getString(R.string.main_network)+": "+network);
					else
						((CustomTextView)MainActivity.this.findViewById(R.id.main_comp_name)).setText(MainActivity.this.getResources().getString(R.string.main_network)+": "+MainActivity.this.getResources().getString(R.string.na));
					CustomTextView cl1 = ((CustomTextView)findViewById(R.id.main_btadmin));
					cl1.setVisibility(View.VISIBLE);
					cl1.setText(MainActivity.this.getResources().getString(R.string.main_comp_name)+": "+MainActivity.this.getResources().getString(R.string.na));
	
					VerticalTextButton2 vt2 = (VerticalTextButton2)MainActivity.this.findViewById(R.id.start);
					// On timeout the start button is hidden and the name label shows the
					// not-available text.
					vt2.setVisibility(View.INVISIBLE);
				}
				else
				{
					image = getResources().getDrawable(R.drawable.wifigreen2);
					((CustomTextView)MainActivity.this.findViewById(R.id.main_comp_name)).setText(MainActivity.this.getResources().getString(R.string.main_comp_name)+": "+servercomm.return_message[1]);
					
					CustomTextView cl1 = ((CustomTextView)findViewById(R.id.main_btadmin));
					cl1.setVisibility(View.VISIBLE);
					cl1.setText(MainActivity.this.getResources().getString(R.string.main_btadmin)+": "+servercomm.return_message[0]);
					VerticalTextButton2 vt3 = (VerticalTextButton2)MainActivity.this.findViewById(R.id.start);
					vt3.setVisibility(View.VISIBLE);				
				}
				// Every branch of the chain assigns image, so the icon always changes when demo
				// mode is off.
				im.setImageDrawable(image);
			}
		}
	};
	
	/**
	 * Resumes an unfinished game. If the current result is already reported, the contract settings
	 * are cleared first so the next board starts blank. A bidding stage with a stored board
	 * reopens BidActivity at that board; otherwise firstempty selects the screen.
	 */
	View.OnClickListener return_listener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Sqlhelper dbf = Sqlhelper.getInstance(getApplicationContext());
			SavedResult r = dbf.getCurrentResult();
			
			if (dbf.getResult(r.board, r.round, r.gameid).reported==1)
			{
				dbf.set_setting("", "contract_suit");
				dbf.set_setting(0, "contract_level");
				dbf.set_setting("", "contract_declarer");
				dbf.set_setting("", "contract_double");
				dbf.set_setting(-1, "contract_tricks");
				dbf.set_setting("", "board");
				dbf.set_setting("", "contract_lead_suit");
				dbf.set_setting("", "contract_lead_value");
			}
			
			String result = dbf.get_setting("game_in_progress");
			if (result.equals("Bidding"))
			{
				String boardnostr = dbf.get_setting("board");
				if (!boardnostr.equals(""))
				{
					// Only reached when the board setting is not empty, so the parse has text to
					// work on.
					int bnr = Integer.parseInt(boardnostr);
					Intent intent = new Intent(MainActivity.this, BidActivity.class);
					intent.putExtra("board",bnr);
					MainActivity.this.startActivity(intent);
					return;
				}
			}

			// Codes 1 to 5 each open one screen; any other code opens nothing and leaves the user
			// on this screen.
			int fe = dbf.firstempty(MainActivity.this.getApplicationContext());
			switch (fe)
			{
				case 1: 
					Intent intent = new Intent(MainActivity.this, ChooseBoard.class);
					MainActivity.this.startActivity(intent);
					return;
				case 2: //No contract found
					intent = new Intent(MainActivity.this, DisplayContractActivity.class);
					MainActivity.this.startActivity(intent);
					return;
				case 3: //Dealer missing
					intent = new Intent(MainActivity.this, DealerActivity.class);
					MainActivity.this.startActivity(intent);
					return;
				case 4: //Tricks missing

					int settings3 = Integer.parseInt(dbf.get_setting("settings3"));
					// The low two bits of settings3 choose the trick entry screen: 0 opens
					// TricksActivity, 2 opens TricksMadeActivity, and 1 or 3 open
					// TricksEURActivity, e.g. 6&3 = 2 and 5&3 = 1.
					if ((settings3&3)==0)
					{
						intent = new Intent(MainActivity.this, TricksActivity.class);
						MainActivity.this.startActivity(intent);						
					}
					else if ((settings3&3)==2)
					{
						intent = new Intent(MainActivity.this, TricksMadeActivity.class);
						MainActivity.this.startActivity(intent);						
					}
					else
					{
						intent = new Intent(MainActivity.this, TricksEURActivity.class);
						MainActivity.this.startActivity(intent);							
					}
					return;

				case 5: //Result not confirmed							
					intent = new Intent(MainActivity.this, ConfirmActivity.class);
					MainActivity.this.startActivity(intent);
					return;	


			}
		}
	};
	
	
	
	/**
	 * Starts a new session: clears the network setting, asks about unsent results of the stored
	 * game, then sends the first request through a new comm whose replies go to testlyssnare.
	 */
	View.OnClickListener startlyssnare = new View.OnClickListener()
	{
		
		@SuppressWarnings("deprecation")
		public void onClick(View v)
		{
			final Sqlhelper dbf = Sqlhelper.getInstance(MainActivity.this.getApplicationContext());
			dbf.set_setting("", "network");

			String ips = dbf.get_setting("ip");
			
			{			
				boolean hassunsentresults = false;
				final String gameid = dbf.get_setting("gameid");
				if (!gameid.equals(""))
				{
					SavedResult sr [] = dbf.getUnsent((int)Integer.parseInt(gameid));
					// Only the first unsent record is checked; a reported value other than 1
					// counts as unsent.
					if (sr[0].reported!=1)
					{
						hassunsentresults = true;
					}
				}
				
				if (hassunsentresults)
				{
				
				
			        DialogMessages.Command onclicklistener = new DialogMessages.Command()
				    {		              
						@Override
						public void execute() {		
							// First command: deletes results, bidding, pins and log, then clicks
							// start again, so this listener runs once more against the emptied
							// tables.
							dbf.drop_records("results");
							dbf.drop_records("bidding");
							dbf.drop_records("pins");
							dbf.drop_records("logfile");
							VerticalTextButton2 b1 = (VerticalTextButton2)findViewById(R.id.start);
							b1.performClick();
						}
				    };
				    
				    DialogMessages.Command onclicklistener2 = new DialogMessages.Command()
				    {		              
						@Override
						public void execute() {
							// Second command: marks the game as at the board stage, gives the
							// start button return_listener and clicks it, so the old game resumes.
							dbf.set_setting("Board", "game_in_progress");
							VerticalTextButton2 b1 = (VerticalTextButton2)findViewById(R.id.start);
							b1.setOnClickListener(return_listener);
							b1.performClick();
						}
				    };
				    
				    AlertDialog dialog1 = DialogMessages.createYesNoDialog(MainActivity.this, onclicklistener, onclicklistener2, MainActivity.this.getResources().getString(R.string.main_contains_unsent),MainActivity.this.getResources().getString(R.string.warning));
				    dialog1.show();
				    Button pos = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
					if (pos!=null)
						pos.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
					Button neg = dialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
					if (neg!=null)
						neg.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
					return;
				}
				comm = new CommunicationFunctions(MainActivity.this);	
				comm.setOnComFinishedListener(testlyssnare);
				
				// With no hardware id yet the device asks for one; otherwise it asks for the club
				// name, and testlyssnare continues the exchange from that reply.
				if (ips.equals(""))
				{
					//No hardware ID yet, request a new one
					comm.sendReceive("getnewip");
				}
				else
				{
					
		        	comm.sendReceive("getclubnamenewversion");
				}
				return;
			}
		}
		
		
	};
	
	//Handles the server response after pressing start
	CommunicationFunctions.OnComFinishedListener testlyssnare = new CommunicationFunctions.OnComFinishedListener()
	{
		@SuppressWarnings("deprecation")
		public void onComFinished()
		{

			ImageView im = (ImageView)findViewById(R.id.network);
			SharedPreferences.Editor dbe = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
			if (comm.return_message[0].startsWith("ip"))
			{
				// Drops the two-letter prefix and parses the rest as the id, e.g. "ip42" stores
				// 42; the id is shown, and the user must press start again to continue.
				String sip = comm.return_message[0].subSequence(2, comm.return_message[0].length()).toString();
				int ip = Integer.parseInt(sip);
				Sqlhelper.getInstance(MainActivity.this.getApplicationContext()).set_setting(ip,"ip");
				String t = "Hardware ID received: "+String.valueOf(ip);
				Toast.makeText(MainActivity.this.getApplicationContext(), t, Toast.LENGTH_SHORT).show();
				AlertDialog dialog1 = DialogMessages.createTextDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.main_newhardware_text),MainActivity.this.getResources().getString(R.string.main_newhardware));
				dialog1.show();
				updateActivity();
				Button pos = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
				if (pos!=null)
					pos.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			}
			else if (comm.return_message[0].contains("kjhxyq")) { 
        		comm.createStartMessage();
	            final Sqlhelper dbf = Sqlhelper.getInstance(MainActivity.this.getApplicationContext());
	            
	            // Drops the first six characters; the rest is stored as the club name and the next
	            // request asks for settings.
	            String clubname = comm.return_message[0].subSequence(6, comm.return_message[0].length()).toString();
	            String converted = null;
	            try {
	            	// Encodes the text back to ISO-8859-1 bytes and decodes them with the platform
	            	// default charset, so characters read one byte at a time are rebuilt; on
	            	// failure converted stays null and null is stored.
	            	converted = new String(clubname.getBytes("ISO-8859-1"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				dbf.set_setting(converted, "club_name");
				
        		comm.sendReceive("getbtsettings");
        		updateActivity();
	        	return;
        	}
			else if (comm.return_message[0].startsWith("kjhx")) {
				
        		String outBuffer = comm.createStartMessage();
	            final Sqlhelper dbf = Sqlhelper.getInstance(MainActivity.this.getApplicationContext());
	            
	            // Same as above with a four-character prefix, but the next request is the start
	            // message built by createStartMessage.
	            String clubname = comm.return_message[0].subSequence(4, comm.return_message[0].length()).toString();
	            String converted = null;
	            try {
	            	converted = new String(clubname.getBytes("ISO-8859-1"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				dbf.set_setting(converted, "club_name");
				
        		comm.sendReceive(outBuffer);
        		updateActivity();
	        	return;
        	}
			else if (comm.return_message[0].startsWith("cpywzzm")) {

        		String outBuffer = comm.createStartMessage();
	            final Sqlhelper dbf = Sqlhelper.getInstance(MainActivity.this.getApplicationContext());
	            
	            // After seven characters, each position is one flag: 0 suppressresults, 1
	            // suppresshelp, 2 enabletd, 3 hideresults, 4 masterplayers, 5 disablearrow. E.g.
	            // "1021" sets suppressresults, clears suppresshelp, sets enabletd and hideresults,
	            // sets masterplayers to 0 and leaves disablearrow unchanged.
	            String settings = comm.return_message[0].subSequence(7, comm.return_message[0].length()).toString();
	            // Positions 0, 1 and 5 keep their old values when the text is too short; enabletd,
	            // hideresults and masterplayers fall back to false, false and 0.
	            if (settings.length()>=1)
	            {
	            	if (settings.charAt(0)=='1')
	            	{
		            	// These two flags go both to Sqlhelper and to shared preferences;
		            	// helplistener reads suppresshelp from Sqlhelper.
		            	dbf.set_setting("1","suppressresults");
		            	dbe.putBoolean("suppressresults", true);
	            	}
	            	else
	            	{
		            	dbf.set_setting("0","suppressresults");
		            	dbe.putBoolean("suppressresults", false);
	            	}
	            }
	            if (settings.length()>=2)
	            {
	            	if (settings.charAt(1)=='1')
	            	{
		            	dbf.set_setting("1","suppresshelp");
		            	dbe.putBoolean("suppresshelp", true);
	            	}
	            	else
	            	{
		            	dbf.set_setting("0","suppresshelp");
		            	dbe.putBoolean("suppresshelp", false);
	            	}
	            }
	            if (settings.length()>=3)
	            {
	            	if (settings.charAt(2)=='1')
	            		dbe.putBoolean("enabletd", true);
	            	else
	            		dbe.putBoolean("enabletd", false);
	            }
	            else
	            	dbe.putBoolean("enabletd", false);

	            
	            if (settings.length()>=4)
	            {
	            	if (settings.charAt(3)=='1')
	            		dbe.putBoolean("hideresults", true);
	            	else
	            		dbe.putBoolean("hideresults", false);
	            }
	            else
	            	dbe.putBoolean("hideresults", false);
		            	
	            if (settings.length()>=5)
	            {
	            	// '0', '1' and '2' map to themselves; any other character maps to 3.
	            	if (settings.charAt(4)=='0')
	            		dbe.putInt("masterplayers",0);
	            	else if (settings.charAt(4)=='1')
		            	dbe.putInt("masterplayers",1);
	            	else if (settings.charAt(4)=='2')
		            	dbe.putInt("masterplayers",2);
	            	else
		            	dbe.putInt("masterplayers",3);
	            }
	            else
	            	dbe.putInt("masterplayers",0);

	            if (settings.length()>=6)
	            {
	            	if (settings.charAt(5)=='1')
		            	dbe.putBoolean("disablearrow",true);
	            	else
		            	dbe.putBoolean("disablearrow",false);
	            }
	            
				comm.sendReceive(outBuffer);
				// apply writes the preferences in the background after the next request has been
				// sent.
				dbe.apply();
				updateActivity();
	        	return;
            	
        	}
			else if (comm.return_message[0].equals("noresponse"))
			{
				// For no response, the first command retries by clicking start and the second does
				// nothing.
				DialogMessages.Command onclicklistener = new DialogMessages.Command()
			    {		              
					@Override
					public void execute() {
						VerticalTextButton2 b1 = (VerticalTextButton2)findViewById(R.id.start);
						b1.performClick();
					}
			    };
			    
			    DialogMessages.Command onclicklistener2 = new DialogMessages.Command()
			    {		              
					@Override
					public void execute() {
					}
			    };
			    
			    AlertDialog dialog1 = DialogMessages.createYesNoDialog(MainActivity.this, onclicklistener, onclicklistener2, MainActivity.this.getResources().getString(R.string.main_bscnoresponse_text),MainActivity.this.getResources().getString(R.string.main_bscnoresponse));
			    dialog1.show();
			    
			    TextView talert = (TextView)dialog1.findViewById(android.R.id.message);
				talert.setGravity(Gravity.CENTER);
			    
			    Button pos = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
				if (pos!=null)
					pos.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
				Button neg = dialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
				if (neg!=null)
					neg.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
			}
			else if (comm.return_message[0].equals("timeout"))
			{
				// The first timeout clears the stored server address and retries at once without a
				// dialog; later timeouts ask first, and their retry also clears the address.
				if (first==false)
				{
					first = true;
					final Sqlhelper dbf = Sqlhelper.getInstance(MainActivity.this.getApplicationContext());
					dbf.set_setting("","server_address");
					VerticalTextButton2 b1 = (VerticalTextButton2)findViewById(R.id.start);
					b1.performClick();
					return;
				}
				
				DialogMessages.Command onclicklistener = new DialogMessages.Command()
			    {		              
					@Override
					public void execute() {		
						Sqlhelper dbf = Sqlhelper.getInstance(MainActivity.this.getApplicationContext());
						dbf.set_setting("","server_address");
						VerticalTextButton2 b1 = (VerticalTextButton2)findViewById(R.id.start);
						b1.performClick();
					}
			    };
			    
			    DialogMessages.Command onclicklistener2 = new DialogMessages.Command()
			    {		              
					@Override
					public void execute() {
					}
			    };
			    
			    AlertDialog dialog1 = DialogMessages.createYesNoDialog(MainActivity.this, onclicklistener, onclicklistener2, MainActivity.this.getResources().getString(R.string.main_noresponse_text),MainActivity.this.getResources().getString(R.string.main_noresponse));
			    
			    dialog1.show();
			    
			    TextView talert = (TextView)dialog1.findViewById(android.R.id.message);
				talert.setGravity(Gravity.CENTER);
			    
			    Button pos = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
				if (pos!=null)
					pos.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
				Button neg = dialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
				if (neg!=null)
					neg.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
			}
			else if (comm.return_message[0].startsWith("nonetwork"))
			{
				// No retry is offered when there is no network, only an information dialog.
				AlertDialog dialog1 = DialogMessages.createTextDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.main_comm_no_network_text), MainActivity.this.getResources().getString(R.string.main_comm_no_network));
				dialog1.show();
				
				TextView talert = (TextView)dialog1.findViewById(android.R.id.message);
				talert.setGravity(Gravity.CENTER);
				return;
			}
			else if (comm.return_message[0].startsWith("wrongnetwork"))
			{
				DialogMessages.Command onclicklistener = new DialogMessages.Command()
			    {		              
					@Override
					public void execute() {
						VerticalTextButton2 b1 = (VerticalTextButton2)findViewById(R.id.start);
						b1.performClick();
					}
			    };
			    
			    DialogMessages.Command onclicklistener2 = new DialogMessages.Command()
			    {		              
					@Override
					public void execute() {
					}
			    };
			    
			    AlertDialog dialog1 = DialogMessages.createYesNoDialog(MainActivity.this, onclicklistener, onclicklistener2, MainActivity.this.getResources().getString(R.string.comm_no_network_text),MainActivity.this.getResources().getString(R.string.comm_no_network));
			
			    dialog1.show();
			    
			    TextView talert = (TextView)dialog1.findViewById(android.R.id.message);
				talert.setGravity(Gravity.CENTER);
				
				Button pos = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
				if (pos!=null)
				{
					pos.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
				}
				Button neg = dialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
				if (neg!=null)
				{
					neg.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
				}
			}
			else
			{
				String read = comm.return_message[0];
				
				// Any other reply is used only if its checksum passes and it is message number 11;
				// other replies are dropped with no feedback.
				if (comm.verifyChecksum(read)&&(comm.getMessageNo(0)==11))
				{
					int [] mysections = comm.getData(0);
					int status    = mysections[0];
					
					// Bit value 4 wins over bit value 1: status 5 shows the conflict dialog,
					// status 2 shows not started, and status 1 goes on to the section list.
					if ((status&4)==4)
					{
						AlertDialog dialog1 = DialogMessages.createConflictDialog(MainActivity.this);
						dialog1.show();
						
						TextView talert = (TextView)dialog1.findViewById(android.R.id.message);
						talert.setGravity(Gravity.CENTER);
						Button pos1 = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
						if (pos1!=null)
							pos1.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
						return;
					}
					else if ((status&1)==0)
					{
						AlertDialog dialog1 = DialogMessages.createNotStartedDialog(MainActivity.this);
						dialog1.show();
						TextView talert = (TextView)dialog1.findViewById(android.R.id.message);
						talert.setGravity(Gravity.CENTER);
						Button pos1 = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
						if (pos1!=null)
							pos1.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
						return;
					}
					else if ((status&1)==1)
					{
						// The remaining integers are sections, converted to text one by one; a
						// reply with only the status word gives an empty array, which takes the
						// multi-section path.
						String [] sections_and_tables = new String[mysections.length-1];
						for (int t=1;t<mysections.length;t++)
						{
							sections_and_tables[t-1]=comm.convertSectiontoString(mysections[t]);
						}
						
						
						final Sqlhelper dbf1 = Sqlhelper.getInstance(MainActivity.this.getApplicationContext());
						// Wipes all settings and the four record tables before adding a new game,
						// so nothing from the previous session remains.
						dbf1.erase_settings();
						dbf1.drop_records("results");
						dbf1.drop_records("pins");
						dbf1.drop_records("bidding");
						dbf1.drop_records("logfile");
					

						String timeString = "2013-06-20";
						long new_gameid = dbf1.add_game("test",timeString);
				        
				        final SavedResult [] sr = dbf1.getAllResult((int) new_gameid);
						// Continues only if the new game has no results, or its first result has
						// board -1; otherwise a toast asks the user to try again.
						if ((sr.length<1)||(sr[0].board==-1))
						{
							if (sections_and_tables.length==1)
							{
								Intent intent = new Intent(MainActivity.this, TableActivity.class); 
								// With one section, it is stored together with a single_section
								// flag and TableActivity opens directly.
								dbf1.set_setting(sections_and_tables[0], "section");
								dbf1.set_setting(1, "single_section");

								MainActivity.this.startActivity(intent);
							}
							else
							{
								// With several sections, the new game id is stored and the section
								// names go to SectionActivity as an extra.
								dbf1.set_setting(new_gameid,"gameid");
								Intent intent = new Intent(MainActivity.this, SectionActivity.class); 
								intent.putExtra("sections",sections_and_tables);
								MainActivity.this.startActivity(intent);
							}
						}
						else
						{

							Toast.makeText(MainActivity.this.getApplicationContext(), "Previous results still remaining. Try again.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};
	
	
	/**
	 * Ends demo mode: stores "false" so the demo button stays hidden and polls show network
	 * status, clears the hardware id so the next start requests a new one, and gives the start
	 * button its normal label and listener.
	 */
	View.OnClickListener demolyssnare = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			final Sqlhelper dbf = Sqlhelper.getInstance(MainActivity.this);
			dbf.set_setting("false",	"demo");
			dbf.set_setting("", "ip");
			dbf.set_setting("", "game_in_progress");
			VerticalTextButton2 b2=(VerticalTextButton2)MainActivity.this.findViewById(R.id.demo_button);
			b2.setVisibility(View.GONE);
			
			int dealSize = 0;
			try
			{
				dealSize = Integer.parseInt(dbf.get_setting("device_fontsize"));
			}
			catch(Exception e) {} 
			TextView tv = (TextView) MainActivity.this.findViewById(R.id.news);
			tv.setVisibility(View.VISIBLE);
			
			SpannableString txt = new SpannableString(MainActivity.this.getResources().getString(R.string.news));
			
			int start = 0;
			int length = txt.length();
			txt.setSpan(new StyleSpan(Typeface.BOLD), start, length, 0);
			// Unlike onCreate, this call uses TextView's default scaled-pixel unit with a 0.7
			// factor.
			tv.setTextSize(dealSize*0.7f);
			tv.setTextColor(MainActivity.this.getResources().getColor(R.color.red));
			tv.setText(txt);
			
			VerticalTextButton2 b1=(VerticalTextButton2)MainActivity.this.findViewById(R.id.start);
			b1.setOnClickListener(startlyssnare);
			b1.set_label(MainActivity.this.getResources().getString(R.string.start));
			
		}
	};
	
	View.OnClickListener settingslyssnare = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The returned instance is not used; updateActivity refreshes the labels before the
			// settings screen opens.
			Sqlhelper.getInstance(MainActivity.this);
			updateActivity();
			Intent intent = new Intent(MainActivity.this, SettingsActivity.class); 
			MainActivity.this.startActivity(intent);
		}
	};
	
	/**
	 * Below API 16 only the older method name exists; both remove the same listener.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener){
	    if (Build.VERSION.SDK_INT < 16) 
	        v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
	    else
	        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}
	
	//Stores the measured font size of the layout once it has been laid out
	ViewTreeObserver.OnGlobalLayoutListener ongloballyssnare = new ViewTreeObserver.OnGlobalLayoutListener() {

		  @Override
		  public void onGlobalLayout() {
			  // Rounds the measured paint size of this label, e.g. 27.6 gives 28, and stores it as
			  // device_fontsize, the base size for the news text and the network labels.
			  CustomTextView tv = (CustomTextView)findViewById(R.id.start_galvivia);
			  int fontSize = Math.round(tv.getPaintSize());
			  // Removed on its first call, so the size is measured and stored once per creation of
			  // this activity.
			  removeOnGlobalLayoutListener(tv, this);
			  Sqlhelper dbf = Sqlhelper.getInstance(MainActivity.this);
			  dbf.set_setting(fontSize, "device_fontsize");
			  }

		};
	
	View.OnTouchListener helplistener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(final View v, MotionEvent e) {
			
			// A TimerTask can be scheduled only once, so a new one is built for every touch event,
			// and a press uses the one made at ACTION_DOWN.
			tt =new TimerTask()
			{
				@Override
				public void run() {
					//Long press opens the TD PIN screen
					Intent intent = new Intent(MainActivity.this, TDPINActivity.class); 
					MainActivity.this.startActivity(intent);
					// After a long press fires, tid is null, so the following release matches none
					// of the release branches and opens no help.
					Timer t = tid;
					if (t!=null)
						t.cancel();
					tid = null;
				}
			};
		
			final Sqlhelper dbf = Sqlhelper.getInstance(MainActivity.this.getApplicationContext());
			int action = e.getAction();
			Rect r = new Rect();
			Button helpbutton = (Button)findViewById(R.id.help_button);			//Store position and size of helpbutton in rect-obj
			helpbutton.getHitRect(r);
			// Negative insets grow the rectangle by its own width and height on each side, e.g. a
			// 100x50 button at (200,300)-(300,350) accepts touches in (100,250)-(400,400).
			r.inset(-r.width(), -r.height()); //Increase allowed hittable area 
			Timer timer = tid;
			// A new press cancels any timer left from an earlier press, so only one long-press
			// timer can be pending.
			if (action == MotionEvent.ACTION_DOWN && timer!=null)
				timer.cancel();
			if (action ==  MotionEvent.ACTION_DOWN) {					//If pushed
				tid = new Timer(); 								//Create a new timer
				tid.schedule(tt, 1000);						//Schedule Timertask to execute after 1s
				Log.v("mainhelp","action down");
				v.setPressed(true);										//Set button as pressed
				return true; 
			} 
			else if (action == MotionEvent.ACTION_UP&&(timer!=null) && (r.contains(v.getLeft()+(int)e.getX(), v.getTop()+(int)e.getY()))) { 	//If pushed and released within allowed area
				timer.cancel();									//Cancel timertask
				Log.v("mainhelp","action up inside");
				AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
				adb.setTitle(getResources().getString(R.string.help_text));
				WebView wb = new WebView(MainActivity.this)
				{
						@Override
					    public boolean onCheckIsTextEditor() {
					        // Reporting itself as a text editor lets the WebView take keyboard
					        // focus; onPageFinished then hides any soft keyboard that opened.
					        return true;
					    }
				};
				
				wb.setWebViewClient(new WebViewClient() {
				    @Override
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				        // Links load inside the same WebView instead of opening another app.
				        view.loadUrl(url);
				        return true;
				    }
				    @Override
				    public void onPageFinished (WebView view, String url)
				    {
				    	super.onPageFinished(view,url);
				    	InputMethodManager mgr = (InputMethodManager)MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				    	mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
				    }
				});

				String h = dbf.get_setting("suppresshelp");
				// With help turned off by the server settings, the tap only releases the button,
				// and no dialog opens.
				if (h.equals("1"))
				{
					v.setPressed(false);				//Set button as not pressed
					return true;
				}
				
				wb.loadUrl("file:///android_asset/Help/html/start.html");
				wb.getSettings().setBuiltInZoomControls(true);
				wb.getSettings().setUseWideViewPort(true);
				
				adb.setNegativeButton(MainActivity.this.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {		              
					@Override
					public void onClick(DialogInterface dialog, int which) {	
					}
				});

				Dialog dialog = adb.setView(wb).create();
				
				dialog.show();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				// Copies the current window attributes so that only width and height change; they
				// are set after show because the window is built by then.
				lp.copyFrom(dialog.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;

				dialog.getWindow().setAttributes(lp);
				
				v.setPressed(false);				//Set button as not pressed
			} else if (action == MotionEvent.ACTION_UP&&(timer!=null) && !(r.contains(v.getLeft()+(int)e.getX(), v.getTop()+(int)e.getY()))) {	//If pushed and released outside allowed area
				timer.cancel();									//Cancel timertask
				Log.v("mainhelp","action up outside");
				v.setPressed(false);				//Set button as not pressed
				return true; 
			} else if (action == MotionEvent.ACTION_MOVE&& !(r.contains(v.getLeft()+(int)e.getX(), v.getTop()+(int)e.getY())) && (timer!=null)) {
				timer.cancel();
				tid = null;
				Log.v("mainhelp","action move outside");
				v.setPressed(false);			//Set button as not pressed
			}
			return true;
		}
	};
	
}
