/*
 * Lets the user build a section name from a grid of letter buttons A to Z and passes it on to
 * Replace2Activity. onCreate picks a text scale from the screen width in dp and the orientation
 * from the stored "orientation" setting, then builds the grid five letters per row. Each letter
 * press goes through replacesectionlistener, which rewrites section_string and calls
 * updateActivity to redraw it in green. The forward button sends section_string as the "section"
 * extra. The help button opens a full-window dialog with a local HTML page unless the
 * "suppresshelp" setting is "1".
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
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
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
import android.widget.TextView;

public class ReplaceActivity extends Activity {
	
	/**
	 * Multiplier for every RelativeSizeSpan here. onCreate sets it to 2.0 below 400 dp of width
	 * and to 2.5 otherwise. Buttons use it directly, the header uses 0.7 times it, and the section
	 * display uses 2 times it.
	 */
	float scalefactor = 1;
	/**
	 * Current selection: either empty or one to three copies of the same letter.
	 * replacesectionlistener builds it, updateActivity shows it, and oklyssnare sends it.
	 */
	String section_string = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0,0);
        // The no-title feature must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_replace);
	    WindowManager wm = getWindowManager();
	    Display screen = wm.getDefaultDisplay();
	    DisplayMetrics d = new DisplayMetrics();
	    screen.getMetrics(d);
	    float density = this.getResources().getDisplayMetrics().density;
	    int screen_height = d.heightPixels;
	    int screen_width = d.widthPixels;	
	    // Converts pixels to dp. For example, 1080 px at density 3.0 gives 360 dp, which is below
	    // 400, so scalefactor becomes 2.0.
	    float screen_width_dp = (float) screen_width / density;
	    
	    if (screen_width_dp < 400){
	    	scalefactor = 2.0f;
	    }
	    else{
	    	scalefactor = 2.5f;
	    }
	    
		String prefs = Sqlhelper.getInstance(getApplicationContext()).get_setting("orientation");
	    // Both "normal" and an unset (empty) setting give portrait; any other stored value flips
	    // to reverse portrait.
	    if (prefs.equals("normal") || prefs.equals("")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    else{
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	    }
	    
		//Knapp
		Button b = (Button) findViewById(R.id.button_back);
		b.setOnClickListener(backlyssnare);		
		Spannable cs = new SpannableString((String)getResources().getText(R.string.back));
		cs.setSpan(new RelativeSizeSpan(scalefactor), 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		b.setText(cs);
		
		b = (Button) findViewById(R.id.button_forward);
		b.setOnClickListener(oklyssnare);		
		cs = new SpannableString((String)getResources().getText(R.string.forward));
		cs.setSpan(new RelativeSizeSpan(scalefactor), 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		b.setText(cs);
		
	
		
		//Text
		TextView view = (TextView) findViewById(R.id.headertext);
		cs = new SpannableString((String)getResources().getText(R.string.rep_section));
		// At scalefactor 2.0 the header is drawn at 1.4 times the base size, and at 2.5 it is
		// drawn at 1.75 times.
		cs.setSpan(new RelativeSizeSpan(0.7f * scalefactor), 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(cs);
		
		view = (TextView) findViewById(R.id.sectionandtable);
		// The spans cover zero characters, so this only clears the display. updateActivity
		// rebuilds the text with the same size and colour once a letter is pressed.
		cs = new SpannableString("");
		cs.setSpan(new RelativeSizeSpan(2.0f * scalefactor), 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		cs.setSpan(new ForegroundColorSpan(Color.rgb(0, 136, 0)), 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(cs);
		
		VerticalTextButton2 vb = (VerticalTextButton2) findViewById(R.id.help_button);
		cs = new SpannableString((String)getResources().getText(R.string.help));
		cs.setSpan(new ForegroundColorSpan(Color.rgb(0, 136, 0)), 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		vb.set_label((String)getResources().getString(R.string.help));
		vb.setTextColor(getResources().getColor(R.color.green3));
		vb.setYLimit(0.80f);
		vb.setSquareY();
		vb.setOnClickListener(helplistener);
		
		LinearLayout llb = (LinearLayout) findViewById(R.id.layoutbody);
		String receipt_string = new String();
		LinearLayout ll = new LinearLayout (this);
		ll.setLayoutParams(new ViewGroup.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Height 0 with weight 1 makes every row take an equal share of the body's height. This
		// same lp2 instance is reused for each new row, so editing it changes all rows.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		lp.weight = 1;
		lp2.leftMargin = 10;
		lp2.rightMargin = 10;
		lp2.topMargin = 5;
		lp2.bottomMargin = 5;
		lp2.height = 0;
		lp2.weight = 1;
		ll.setLayoutParams(lp2);
		ll.setGravity(Gravity.CENTER);
		// One button per letter A..Z, five buttons per row
		for (int i = 1; i < 27; i++) {
			TrickButton member = new TrickButton(this);
			// i + 64 gives the character codes 65 to 90, so i = 1 yields "A" and i = 26 yields
			// "Z". The letter is stored as the tag that replacesectionlistener reads.
			String var = "" + (char)(i + 64);
			member.setTag(var);
			member.setOnClickListener(replacesectionlistener);
			member.setBackgroundResource(R.drawable.customtablebutton);
			member.settrick(var);
			ll.addView(member);
			// After the 5th, 10th, 15th, 20th and 25th letters, the full row is attached and a
			// fresh row is started.
			if (i % 5 == 0){
				llb.addView(ll);
				ll = new LinearLayout (this);
				ll.setLayoutParams(new ViewGroup.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				ll.setLayoutParams(lp2);
				ll.setGravity(Gravity.CENTER);
			}
		}
		// Attaches the unfinished last row, which holds only "Z" (i = 26). Without this line that
		// letter would never be shown.
		llb.addView(ll);
       
    }
    
    View.OnClickListener backlyssnare = new View.OnClickListener() {
        public void onClick(View v) {
        	finish();
        }
    };
    
    View.OnClickListener oklyssnare = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent myIntent = new Intent (ReplaceActivity.this, Replace2Activity.class);
        	// Sends whatever is selected, which is the empty string if no letter has been pressed
        	// yet.
        	myIntent.putExtra("section", section_string);
    		startActivity(myIntent);
        }
    };
    
    View.OnClickListener replacesectionlistener = new View.OnClickListener() {
        public void onClick(View v) {
        	String tick = (String) v.getTag();
        	// Appends when nothing is chosen, or when the same letter is repeated below length 3.
        	// For example, "" then A gives "A", A again gives "AA", and A again gives "AAA".
        	if (section_string.equals("") || ((section_string.endsWith(tick)) && section_string.length() < 3)){
        		section_string += tick;
        	}
        	else if (section_string.length() == 3){
        		section_string = tick;
        	}
        	else{
        		// Reached only for length 1 or 2 ending in a different letter, so for example "AA"
        		// followed by B becomes "B".
        		if (!section_string.endsWith(tick)){
        			section_string = tick;
        		}
        	}
    		updateActivity();
        }
    };
    
    View.OnClickListener helplistener = new View.OnClickListener() {
        public void onClick(View v) {
        	AlertDialog.Builder alert = new AlertDialog.Builder(ReplaceActivity.this);
        	alert.setTitle(ReplaceActivity.this.getResources().getString(R.string.help_text));
       		// The override makes the input method treat the WebView as a text editor.
       		// onPageFinished below hides the soft keyboard once the page has loaded.
       		WebView wv = new WebView(ReplaceActivity.this) {
        	       @Override
        	       public boolean onCheckIsTextEditor() {
        	           return true;
        	       }
        	};
        	String prefs = Sqlhelper.getInstance(getApplicationContext()).get_setting("suppresshelp");
        	// With help suppressed, the handler returns before any dialog is built or shown.
        	if (prefs.equals("1")){
            	return;
        	}
    		wv.loadUrl("file:///android_asset/Help/html/replace_problems.html");
    		wv.getSettings().setBuiltInZoomControls(true);
    		wv.getSettings().setUseWideViewPort(true);
    		wv.setWebViewClient (new WebViewClient() {
    	        @Override
    	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	            // Keeps followed links inside the same WebView instead of handing them to
    	            // another app.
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
    		// The listener is empty; the negative button only closes the dialog, which an
    		// AlertDialog button does by default.
    		alert.setNegativeButton(ReplaceActivity.this.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
               }
    		});
    		Dialog dialog = alert.setView(wv).create();     		
    		dialog.show();
    		// The size is applied after show(), starting from a copy of the current window
    		// attributes so that only width and height change, stretching the dialog to fill the
    		// screen.
    		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    		lp.copyFrom(dialog.getWindow().getAttributes());
    		lp.width = WindowManager.LayoutParams.FILL_PARENT;
    		lp.height = WindowManager.LayoutParams.FILL_PARENT;
    		dialog.getWindow().setAttributes(lp);
        }
    };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.replace, menu);
        return true;
    }
    /**
     * Redraws section_string in the section display at 2 times scalefactor in green.
     * replacesectionlistener calls it after each change.
     */
    public void updateActivity() {
		final TextView view = (TextView) findViewById(R.id.sectionandtable);
		Spannable cs = new SpannableString(section_string);
		cs.setSpan(new RelativeSizeSpan(2.0f * scalefactor), 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		cs.setSpan(new ForegroundColorSpan(Color.rgb(0, 136, 0)), 0, cs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(cs);
    }    
}
