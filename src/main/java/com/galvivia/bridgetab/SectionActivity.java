/*
 * Shows one button per section name received in the "sections" string-array extra, four per row
 * inside a scroll layout. Pressing a section passes its key with "section" to
 * Sqlhelper.set_setting and opens TableActivity. A section equal to the stored "preset_section" is
 * clicked automatically while the screen is being built. The help button uses a touch listener
 * that shares the fields tid and tt: a short press inside the button area shows a help page, while
 * holding it for one second starts TDPINActivity instead.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class SectionActivity extends Activity {

	/**
	 * Pending long-press timer. It is set on ACTION_DOWN and nulled by the fired task or by a move
	 * outside the area. A null value at ACTION_UP means no short-press help is shown.
	 */
	Timer tid;
	/**
	 * Replaced with a new task on every touch event, but scheduled only on ACTION_DOWN.
	 */
	TimerTask tt;
	float scalefactor = 1;
	/**
	 * Fixed 64 slots, where an empty string marks a slot with no section.
	 */
	String [] board_array = new String[64];
	/**
	 * Value of the "preset_section" setting, compared against each section name to pick one
	 * automatically.
	 */
	String preferred_section = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero resources turn off the enter animation; onResume does the same when returning to
		// this screen.
		overridePendingTransition(0,0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_section);

	    WindowManager wm = getWindowManager();
	    Display screen = wm.getDefaultDisplay();
	    DisplayMetrics d = new DisplayMetrics();
	    screen.getMetrics(d);
	    float density = this.getResources().getDisplayMetrics().density;
	    int screen_height = d.heightPixels;
	    int screen_width = d.widthPixels;	
	    float screen_width_dp = (float) screen_width / density;	
		Intent intent = getIntent();
		String [] boards;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			boards = extras.getStringArray("sections");
		}
		else{
			// Without extras, the single empty entry counts as zero sections, so no rows are
			// built.
			boards = new String[1];
			boards[0] = "";
		}
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		// Fullscreen plus low-profile system UI leaves the whole screen to the section grid.
		this.findViewById(R.id.sectionlayout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	    Sqlhelper db;
	    db = Sqlhelper.getInstance(getApplicationContext());
		preferred_section = db.get_setting("preset_section");
	    
		String prefs = db.get_setting("orientation");
	    if (prefs.equals("normal") || prefs.equals("")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    else{
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	    }
	    
	    // Unlike ReplaceActivity, narrow screens use 1.0 here. The back button uses scalefactor
	    // directly, and the title text uses 0.7 times it.
	    if (screen_width_dp < 400){
	    	scalefactor = 1.0f;
	    }
	    else{
	    	scalefactor = 2.5f;
	    }
	    Button b = (Button) findViewById(R.id.button_back);
		b.setOnClickListener(backlyssnare);		
		Spannable cs = new SpannableString((String)getResources().getText(R.string.back));
		cs.setSpan(new RelativeSizeSpan(scalefactor), 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		b.setText(cs);
		
		for (int i = 0; i < 64; i++) {
			board_array[i] = "";
		}
		// boards must hold at most 64 entries, the size of board_array.
		for (int i = 0; i < boards.length; i++) {
			board_array[i] = boards[i];
		}
		int no_of_sections = 0;
		for (int i = 0; i < 64; i++) {
			if (!board_array[i].equals("")){
				no_of_sections++;
			}
		}
		// Rounds up to whole rows of four. For example, 6 sections give 6/4 = 1 with remainder 2,
		// so 2 rows with 8 slots.
		int no_of_lines = no_of_sections/4;
		if (no_of_sections%4 != 0){
			no_of_lines++;
		}
		
		ScrollView scroll = (ScrollView) findViewById(R.id.scrollid);
		LinearLayout linear = (LinearLayout) findViewById(R.id.scroll_layout_id);
		for (int i = 0; i < no_of_lines; i++) {
			LinearLayout ll = new LinearLayout (this);
			ll.setLayoutParams(new ViewGroup.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			for (int j = 0; j < 4; j++) {
				// Only indices below no_of_lines * 4 are drawn, so the section names are expected
				// to sit packed at the start of board_array.
				int index = (i * 4) + j;	
				TrickButton b2 = new TrickButton(this, board_array[index]);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				lp.setMargins(10,10,10,10);
				b2.setLayoutParams(lp);
			    b2.setBackgroundResource(R.drawable.customtablebutton);
				// Empty slots get no listener and are made INVISIBLE, which keeps their weighted
				// space so partial rows stay aligned with full ones. For example, the last two
				// slots of the 6-section case are hidden.
				if (!board_array[index].equals("")){
					b2.setOnClickListener(OnClickedSectionListener);
					if (board_array[index].equals(preferred_section)){
						// Clicking the preset during onCreate runs OnClickedSectionListener at
						// once, storing the section and opening TableActivity before the user
						// touches anything.
						b2.performClick();
					}
				}
				else{
					b2.setVisibility(View.INVISIBLE);
				}
				ll.addView(b2);
			}
			linear.addView(ll);
		}

		VerticalTextButton2 vb = (VerticalTextButton2) findViewById(R.id.help_button);
		Spannable cs2 = new SpannableString((String)getResources().getText(R.string.help));
		cs2.setSpan(new ForegroundColorSpan(Color.rgb(0, 136, 0)), 0, cs2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		vb.set_label((String)getResources().getString(R.string.help));
		vb.setTextColor(getResources().getColor(R.color.green3));
		vb.setYLimit(0.80f);
		vb.setSquareY();
		// A touch listener rather than a click listener, because the handler must tell a short
		// press from a held one.
		vb.setOnTouchListener(helplistener);	
		
		TextView view = (TextView) findViewById(R.id.select_section);
		Spannable cs3 = new SpannableString((String)getResources().getText(R.string.select_section));
		cs3.setSpan(new RelativeSizeSpan(0.7f * scalefactor), 0, cs3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		cs3.setSpan(new ForegroundColorSpan(Color.rgb(157, 62, 147)), 0, cs3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		String nyckel = new String();
		// The leading space separates the group label from the coloured select_section text joined
		// before it at the same 0.7 size.
		nyckel = " " + getResources().getString(R.string.group);
		Spannable cs4 = new SpannableString(nyckel);
		cs4.setSpan(new RelativeSizeSpan(0.7f * scalefactor), 0, cs4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(TextUtils.concat(cs3, cs4));
	}

	View.OnClickListener backlyssnare = new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }
	    };

    View.OnClickListener OnClickedSectionListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Reads the pressed button's key back through gettrick().
        	String key = ((TrickButton) v).gettrick();
        	Sqlhelper db;
    	    db = Sqlhelper.getInstance(getApplicationContext());
        	// Passes the key and "section" to set_setting before moving on to TableActivity.
        	db.set_setting(key, "section");      
			Intent myIntent = new Intent (SectionActivity.this, TableActivity.class);
			startActivity(myIntent);
        }
    };
	
	// Short press shows help, holding for one second opens the TD PIN screen
	View.OnTouchListener helplistener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent e) {
     	 // Runs on the Timer's own thread one second after ACTION_DOWN. It cancels that timer and
     	 // nulls tid, so the later ACTION_UP finds no timer and shows no help.
     	 tt = new TimerTask() {
					public void run() {
						Intent myIntent = new Intent (SectionActivity.this, TDPINActivity.class);
						if (tid != null) tid.cancel();
						startActivity(myIntent);						tid=null;
					}
			};
			Button splash = (Button) findViewById(R.id.help_button);
			Rect rect = new Rect();
			splash.getHitRect(rect);
			// Negative insets grow the hit rect by its own width and height on every side. For
			// example, a 100×60 button becomes a 300×180 tolerance area.
			rect.inset(-rect.width(), -rect.height());
			// Local snapshot of tid taken before the branches below may replace or null the field.
			Timer timer = tid;
			if(e.getAction()==MotionEvent.ACTION_DOWN){
				// Drops any earlier timer so only one long-press countdown is pending.
				if (timer != null) timer.cancel();
				tid = new Timer();
				tid.schedule(tt, 1000);
				v.setPressed(true);
			}
			else if (e.getAction()==MotionEvent.ACTION_UP){
			    // A release inside the area while the countdown is still pending is a short press:
			    // cancelling stops TDPINActivity from starting, and the help dialog is shown.
			    if (timer != null && rect.contains(v.getLeft() + (int)e.getX(), v.getTop() + (int)e.getY())){
					timer.cancel();
			    	AlertDialog.Builder alert = new AlertDialog.Builder(SectionActivity.this);
			    	alert.setTitle(SectionActivity.this.getResources().getString(R.string.help_text));
			   		WebView wv = new WebView(SectionActivity.this) {
		        	       @Override
		        	       public boolean onCheckIsTextEditor() {
		        	           return true;
		        	       }
		        	};
						
			    	Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
		        	String prefs = db.get_setting("suppresshelp");
		        	// With help suppressed, the press state is cleared and nothing is shown.
		        	if (prefs.equals("1")){
		        		v.setPressed(false);
		            	return true;
		        	}    	    
					
			   		wv.loadUrl("file:///android_asset/Help/html/group___table_no_.html");
			   		wv.getSettings().setBuiltInZoomControls(true);
			   		wv.getSettings().setUseWideViewPort(true);
			   		wv.setWebViewClient (new WebViewClient() {
			   			   	@Override
			   		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			   		            view.loadUrl(url);
			   		            return true;
			   		        }
			             	@Override 
			   		        public void onPageFinished(WebView _view, String url) {
			   		            super.onPageFinished(_view, url);
				   		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				   		        imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
			   		        }
			   		    }); 
			    	
			    	alert.setNegativeButton(SectionActivity.this.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            }
			    	});

			    	
					Dialog dialog = alert.setView(wv).create();     		
					dialog.show();
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    		lp.copyFrom(dialog.getWindow().getAttributes());
		    		// Applied after show() so the help dialog fills the screen.
		    		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		    		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		    		dialog.getWindow().setAttributes(lp);
					
					
					v.setPressed(false);
				}
			    else if (timer != null && !rect.contains(v.getLeft() + (int)e.getX(), v.getTop() + (int)e.getY())){
			    	timer.cancel();
			    	v.setPressed(false);
			    }
			}
			else if(e.getAction() == MotionEvent.ACTION_MOVE){
				// Moving outside cancels the countdown and nulls tid, so the following ACTION_UP
				// shows no help.
				if (!rect.contains(v.getLeft() + (int)e.getX(), v.getTop() + (int)e.getY())){
					if (timer != null){
						timer.cancel();
						tid = null;
				    	v.setPressed(false);
					}
				}
			}
			
		    // Every event is consumed, so press state and actions come only from this listener.
		    return true;
	    }	    
	};
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		// Shows the Up affordance, which the android.R.id.home branch of onOptionsItemSelected
		// handles.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.section, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// This ID represents the Home or Up button.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
    public void onResume() {
       // Suppresses the transition animation when this screen comes back to the front.
       overridePendingTransition(0,0);
       super.onResume();
    }
}
