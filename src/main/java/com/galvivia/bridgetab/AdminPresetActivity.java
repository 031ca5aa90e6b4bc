/*
 * Lets the user pick a section code from a grid of lettered buttons and then moves on to the next
 * preset screen. onCreate sizes text from the screen width, sets the orientation from a stored
 * setting and builds 26 lettered buttons. Each press goes to replacesectionlistener, which edits
 * the shared section_string and redraws it through updateActivity. The forward button passes
 * section_string to AdminPreset2Activity or, when nothing is chosen, clears two stored preset
 * settings and closes; a result of 1 from that screen closes this one too. The help button shows a
 * bundled HTML page in a full-screen dialog unless help is suppressed.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdminPresetActivity extends Activity{

	/**
	 * Multiplier for every RelativeSizeSpan on this screen: 2 on screens narrower than 400 dp, 2.5
	 * otherwise, set in onCreate before any text is styled.
	 */
	float scalefactor = 1;
	/**
	 * The chosen section: empty until a letter is pressed, then one to three repeats of the same
	 * letter, such as "B" or "BBB".
	 */
	String section_string = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
    	 * Set the transition between activities to none
    	 */
    	overridePendingTransition(0,0);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_admin_preset);
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics (); 
		display.getMetrics(outMetrics);
		float density  = getResources().getDisplayMetrics().density;
		int height = outMetrics.heightPixels;
		// Width is converted to density-independent pixels, so a 1080-pixel-wide screen at density
		// 3 counts as 360 and gets the smaller factor 2.
		float width = outMetrics.widthPixels / density;
		
		if (width < 400f)
			scalefactor = 2f;
		else
			scalefactor = 2.5f;
		
		
    	Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
    	String orient = sqlhelper.get_setting("orientation");
    	// An empty orientation setting is treated like "normal"; any other value turns the screen
    	// upside down with reverse portrait.
    	if (orient.equals("normal") || orient.equals(""))
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	else
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		
		Button backbutton = (Button) findViewById(R.id.button_back);
		backbutton.setOnClickListener(backlyssnare);
		String c = (String) getResources().getText(R.string.back);
		SpannableString hej = new SpannableString(c);
		hej.setSpan(new RelativeSizeSpan(scalefactor), 0, hej.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		backbutton.setText(hej);
		
		Button forwardbutton = (Button) findViewById(R.id.button_forward);
		forwardbutton.setOnClickListener(oklyssnare);
		String c3 = (String) getResources().getText(R.string.forward);
		SpannableString hej3 = new SpannableString(c3);
		hej3.setSpan(new RelativeSizeSpan(scalefactor), 0, hej3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		forwardbutton.setText(hej3);
		
		TextView headertext = (TextView) findViewById(R.id.headertext);
		String c2 = (String) getResources().getText(R.string.rep_section);
		SpannableString hej2 = new SpannableString(c2);
		// The header uses 70 percent of the factor, for example 1.75 when the factor is 2.5.
		hej2.setSpan(new RelativeSizeSpan(0.7f*scalefactor), 0, hej2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		headertext.setText(hej2);
		
		TextView sectionandtable = (TextView) findViewById(R.id.sectionandtable);
		// Starts empty because nothing is chosen yet; updateActivity later rebuilds this text with
		// the same size and colour.
		SpannableString sectiontext = new SpannableString("");
		sectiontext.setSpan(new RelativeSizeSpan(2f*scalefactor), 0, sectiontext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sectiontext.setSpan(
				new ForegroundColorSpan(0xff008800),
				0, sectiontext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sectionandtable.setText(sectiontext);
		
		VerticalTextButton2 helpbutton = (VerticalTextButton2) findViewById(R.id.help_button);
		SpannableString hejhej = new SpannableString((String) getResources().getText(R.string.help));
		hejhej.setSpan(new ForegroundColorSpan(0xff008800), 0, hejhej.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		helpbutton.set_label(getResources().getString(R.string.help));
		helpbutton.setTextColor(getResources().getColor(R.color.green3));
		helpbutton.setYLimit(0.8f);
		helpbutton.setSquareY();
		helpbutton.setOnClickListener(helplistener);
		
		// Creating the view
		LinearLayout bodylayout = (LinearLayout) findViewById(R.id.layoutbody);
		new String();
		LinearLayout row = new LinearLayout(this);
		row.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// buttonparam is given to every row, so each row gets weight 1 and an even share of the
		// height of bodylayout, with 10-pixel side margins and 5-pixel top and bottom margins.
		LinearLayout.LayoutParams rowparam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		rowparam.weight = 1;
		buttonparam.leftMargin = 10;
		buttonparam.rightMargin = 10;
		buttonparam.topMargin = 5;
		buttonparam.bottomMargin = 5;
		buttonparam.height = 0;
		buttonparam.weight = 1;
		row.setLayoutParams(buttonparam);
		row.setGravity(Gravity.CENTER);
		// k runs from 1 to 26, and 64 + k gives the characters A to Z; each letter is both the
		// button label and the tag that replacesectionlistener reads.
		for ( int k = 1 ; k < 27 ; k++ )
        {
        	TrickButton button = new TrickButton(this);
        	
        	String character = "" + (char) ( 64+ k);
        	button.setTag(character);
        	button.setOnClickListener(replacesectionlistener);
        	button.setBackgroundResource(R.drawable.customtablebutton);
        	button.settrick(character);
        	row.addView(button);
        	// Every fifth button closes the row, giving rows A-E, F-J, K-O, P-T and U-Y, while Z
        	// is left in the row that is added after the loop.
        	if (k%5==0)
        	{
                bodylayout.addView(row);
                row = new LinearLayout(this);
        		row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                row.setLayoutParams(buttonparam);
                row.setGravity(Gravity.CENTER);
        	}
        }
        // Adds the final, partly filled row, which holds only Z.
        bodylayout.addView(row);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.admin_preset, menu);
		return true;
	}
	
	View.OnClickListener helplistener= new View.OnClickListener() {
		public void onClick (View v) {
			AlertDialog.Builder alertcreator = new AlertDialog.Builder(AdminPresetActivity.this);
			alertcreator.setTitle(getResources().getString(R.string.help_text));
			WebView webview = new WebView(AdminPresetActivity.this)
			{
				// Reporting itself as a text editor lets the WebView take input method focus
				// inside the dialog.
				@Override
			    public boolean onCheckIsTextEditor() {
			        return true;
			    }
			};;
			
			
			Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
			// When the suppresshelp setting is "1", the listener returns before the dialog is
			// built, so the help button does nothing.
			if (sqlhelper.get_setting("suppresshelp").equals("1"))
        	{
        		return;
        	}
			String url = "file:///android_asset/Help/html/preset_table.html";
			webview.loadUrl(url);
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setUseWideViewPort(true);
			WebViewClient myclient = new WebViewClient()
			{
				// Links opened from the help page load in the same WebView instead of being handed
				// to another app.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					 view.loadUrl(url);
					return true;
				}
				// Hides the keyboard when a document has been loaded in the WebView
				
		        @Override
		        public void onPageFinished(WebView view, String url) {
		           super.onPageFinished(view, url);
		            InputMethodManager imm = (InputMethodManager)
		            		getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(
		                	view.getWindowToken(), 0);
		        }
			};
			webview.setWebViewClient(myclient);
			// The close handler is empty; the dialog button dismisses the dialog on its own.
			alertcreator.setNegativeButton(
					getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertcreator.setView(webview);

			Dialog dialog = alertcreator.create();
			dialog.show();
			// The current window attributes are copied first so that only width and height change,
			// which makes the shown dialog fill the screen.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			// Set the dimensions of the dialog
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
			// apply the dimensions to the dialog
			dialog.getWindow().setAttributes(lp);
			
			
		}
	};
	
	View.OnClickListener oklyssnare = new View.OnClickListener() {
			public void onClick (View v) {
			
			Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext()); // tar emot databasen
			
			// With a section chosen, the next screen is started with request code 10000, the code
			// that onActivityResult checks.
			if (!section_string.equals(""))
			{
				Intent intent = new Intent(AdminPresetActivity.this, AdminPreset2Activity.class);
	    		// Send relevant information
				intent.putExtra("section", section_string);
	    		// Start the preset2 activity (and wait for the result)
	    		startActivityForResult(intent, 10000);
				return;
			}
			// With no section chosen, set_setting is called with an empty string for the
			// preset_section and preset_table names before the screen closes.
			sqlhelper.set_setting("", "preset_section");
			sqlhelper.set_setting("", "preset_table");
			
			finish();
		}
	};
	
	View.OnClickListener backlyssnare = new View.OnClickListener() {
		public void onClick (View v) {
		
			finish();
	}
};
	
	View.OnClickListener replacesectionlistener = new View.OnClickListener() {
		public void onClick (View v) {
			
			String new_section_string = (String) v.getTag();
			
			// Pressing the same letter again grows the string up to three repeats, and a fourth
			// press starts over: A, AA, AAA, then A. Any other letter replaces the string, so "AA"
			// followed by B gives "B".
			if (	section_string.equals("") ||
					section_string.endsWith(new_section_string) &&
					(section_string.length() <= 2) )
			{
				section_string += new_section_string;
			}
			else
			{
				// A full three-letter string is reset here whether or not the new letter matches,
				// so "AAA" followed by B gives "B".
				if ( section_string.length() == 3 )
				{
					section_string = new_section_string;
				}
				else
				{
					// Reaching this test with a matching last letter would need a string longer
					// than three, which the branches above never build.
					if ( !section_string.endsWith(new_section_string) )
					{
						section_string = new_section_string;
					}
				}
				
				
			}
			// Redraws the section text after every press.
			updateActivity();
		
	}
};

@Override
public void onActivityResult(int request_code, int result_code, Intent data) {
	super.onActivityResult(request_code, result_code, data);
	
	// Only a successful return from the section screen with a result extra of 1 closes this screen
	// as well; any other outcome leaves the user here to pick again.
	if ( request_code == 10000 && result_code == RESULT_OK )
	{
		if ( data.getIntExtra("result", 0) == 1 )
			finish();
	}

}


/**
 * Shows section_string in the section TextView in green at twice the scale factor, the same style
 * onCreate gives the empty initial text.
 */
public void updateActivity()
{
	TextView sectionandtable = (TextView) findViewById(R.id.sectionandtable);
	SpannableString sectiontext = new SpannableString(section_string);
	sectiontext.setSpan(new RelativeSizeSpan(2f*scalefactor), 0, sectiontext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	sectiontext.setSpan(
			new ForegroundColorSpan(0xff008800),
			0, sectiontext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	sectionandtable.setText(sectiontext);
}

}
