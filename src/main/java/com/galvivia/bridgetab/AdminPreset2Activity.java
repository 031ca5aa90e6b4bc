/*
 * Lets an administrator pick a preset table number on an on-screen digit keypad for the section
 * passed in the launching intent, then stores both as settings and returns to the caller. onCreate
 * seeds current_table from the stored "preset_table" setting and current_section from the intent's
 * "section" extra, wires the buttons, and calls updateActivity, which each digit and delete press
 * calls again to redraw the number. The digit listeners cap three-digit entries at 255. The
 * forward button writes "preset_section" and "preset_table" through Sqlhelper and finishes with
 * RESULT_OK and a "result" extra of 1, while the back button finishes without saving.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class AdminPreset2Activity extends Activity {
	
	/**
	 * Relative text-size multiplier chosen in onCreate from the screen width: 2.0 below 400 dp,
	 * otherwise 2.5; the label spans here are scaled from it.
	 */
	float scalefactor;

	CommunicationFunctions comm;
    CommunicationFunctions comm2;
    CommunicationFunctions comm3;

	
	/**
	 * Table number typed so far, as a digit string of at most three characters; kept as text so
	 * leading zeros and the empty state survive between key presses.
	 */
	String current_table;
	String current_section;
	

	/**
	 * Leaves without calling setResult, so the caller gets no OK result and no settings are
	 * written.
	 */
	View.OnClickListener backlyssnare = new View.OnClickListener() {	
		public void onClick(View v) {
			finish();
		}
	};


	View.OnClickListener oklyssnare = new View.OnClickListener() {
		public void onClick(View v) {
			Sqlhelper db= Sqlhelper.getInstance(getApplicationContext());

			// An empty section or a table of exactly "0" keeps the activity open with nothing
			// saved.
			if (current_section.equals("") || current_table.equals("0")) {
				return;
			}

			// In these calls the value comes first and the setting name second.
			db.set_setting(current_section,"preset_section");
			db.set_setting(current_table,"preset_table");
			
			// The caller sees RESULT_OK plus result=1 as the sign that new preset values were
			// written.
			Intent play = new Intent();
			play.putExtra("result", 1);
			setResult(Activity.RESULT_OK, play);
			finish();
		}
	};
	

	
	View.OnClickListener backxlyssnare = new View.OnClickListener() {	
		public void onClick(View v) {
			// Drops the last digit; a press on an empty entry changes nothing but still redraws.
			if (current_table.length()>0) {
				current_table =
						current_table.substring(0, current_table.length()-1);
			}
			updateActivity();
		}
	};
	
	
	/**
	 * Digits 1 to 5 share this rule: a digit is always appended to an entry of zero or one
	 * characters, and a third digit only when the first two parse below 26. For example "25" then
	 * "1" gives 251, but "26" then "1" is refused; a fourth digit is never added.
	 */
	View.OnClickListener one_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (current_table.length()<2) {
				current_table = current_table + "1";
			} else if (current_table.length()==2) {
				if (Integer.parseInt(current_table)<26) {
					current_table = current_table + "1";
				}
			}
			updateActivity();
		}
	};
	
	View.OnClickListener two_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (current_table.length()<2) {
				current_table = current_table + "2";
			} else if (current_table.length()==2) {
				if (Integer.parseInt(current_table)<26) {
					current_table = current_table + "2";
				}
			}
			updateActivity();
		}
	};
	
	View.OnClickListener three_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (current_table.length()<2) {
				current_table = current_table + "3";
			} else if (current_table.length()==2) {
				if (Integer.parseInt(current_table)<26) {
					current_table = current_table + "3";
				}
			}
			updateActivity();
		}
	};
	
	View.OnClickListener four_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (current_table.length()<2) {
				current_table = current_table + "4";
			} else if (current_table.length()==2) {
				if (Integer.parseInt(current_table)<26) {
					current_table = current_table + "4";
				}
			}
			updateActivity();
		}
	};
	
	View.OnClickListener five_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (current_table.length()<2) {
				current_table = current_table + "5";
			} else if (current_table.length()==2) {
				if (Integer.parseInt(current_table)<26) {
					current_table = current_table + "5";
				}
			}
			updateActivity();
		}
	};

	/**
	 * Digits 6 to 9 need the first two digits below 25, so "25" then "6" is refused while "24"
	 * then "9" gives 249; together with the rule for 0 to 5 this keeps three-digit numbers at or
	 * below 255.
	 */
	View.OnClickListener six_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (current_table.length()<2) {
				current_table = current_table + "6";
			} else if (current_table.length()==2) {
				if (Integer.parseInt(current_table)<25) {
					current_table = current_table + "6";
				}
			}
			updateActivity();
		}
	};
	
	View.OnClickListener seven_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (current_table.length()<2) {
				current_table = current_table + "7";
			} else if (current_table.length()==2) {
				if (Integer.parseInt(current_table)<25) {
					current_table = current_table + "7";
				}
			}
			updateActivity();
		}
	};
	
	View.OnClickListener eight_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (current_table.length()<2) {
				current_table = current_table + "8";
			} else if (current_table.length()==2) {
				if (Integer.parseInt(current_table)<25) {
					current_table = current_table + "8";
				}
			}
			updateActivity();
		}
	};

	View.OnClickListener nine_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (current_table.length()<2) {
				current_table = current_table + "9";
			} else if (current_table.length()==2) {
				if (Integer.parseInt(current_table)<25) {
					current_table = current_table + "9";
				}
			}
			updateActivity();
		}
	};

	/**
	 * Zero follows the same below-26 rule as 1 to 5, so "25" then "0" gives 250, and leading zeros
	 * such as "00" are accepted as typed.
	 */
	View.OnClickListener zero_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (current_table.length()<2) {
				current_table = current_table + "0";
			} else if (current_table.length()==2) {
				if (Integer.parseInt(current_table)<26) {
					current_table = current_table + "0";
				}
			}
			updateActivity();
		}
	};
	
	 /**
	  * Shows the bundled preset_table help page in a full-screen dialog unless the "suppresshelp"
	  * setting is "1".
	  */
	 View.OnClickListener helplistener = new View.OnClickListener(){
			public void onClick(View v) {
				
				final AlertDialog.Builder alert = new AlertDialog.Builder(AdminPreset2Activity.this);
				alert.setTitle(getResources().getString(R.string.help_text));
				// Returning true makes the input method framework treat this view as a text
				// editor; onPageFinished below hides any soft keyboard once a page has loaded.
				WebView wv = new WebView(AdminPreset2Activity.this) {
					public boolean onCheckIsTextEditor() {
						return true;
					};
				};
				Sqlhelper db= Sqlhelper.getInstance(getApplicationContext());
				// The check runs after the dialog builder and web view are created, so a
				// suppressed press simply discards them without showing anything.
				if (db.get_setting("suppresshelp").equals("1")) {
					return;
				}
				wv.loadUrl("file:///android_asset/Help/html/preset_table.html");
				wv.getSettings().setBuiltInZoomControls(true);
				wv.getSettings().setUseWideViewPort(true);
				wv.setWebViewClient(new WebViewClient() {
					// Links open inside the same web view instead of leaving the dialog.
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
					public void onPageFinished(WebView view, String url)   {
						super.onPageFinished(view, url);
						InputMethodManager imm = (InputMethodManager)
	            				getSystemService(
		            			      Context.INPUT_METHOD_SERVICE);
	            			    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				});
			     // The close button has an empty handler; the dialog dismisses itself after the
			     // button's listener runs.
			     alert.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog,int whichButton) {
			         }
			     });
			     alert.setView(wv);
			    AlertDialog alertdialog = alert.create();
			     alertdialog.show();
			    // The size is changed only after show(). The shown window's attributes are copied
			    // first, so only the width and height change, and both are set to fill the screen.
			    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			    lp.copyFrom(alertdialog.getWindow().getAttributes());
			    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			    alertdialog.getWindow().setAttributes(lp);
			}
		};





	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Zero animation resources suppress the opening transition.
		overridePendingTransition(0, 0);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		setContentView(R.layout.activity_admin_preset2);
		scalefactor = 1.0f;
		// These defaults are replaced a few lines below by the stored table and by the intent's
		// section.
		current_table = "";
		current_section = "A";

		DisplayMetrics metrics = new DisplayMetrics();
		Display card = getWindowManager().getDefaultDisplay();
		card.getMetrics(metrics);
		float density  = getResources().getDisplayMetrics().density;
		
		int my_display_h_pixels_flame = metrics.heightPixels;
		// Width in density-independent pixels. For example, 1080 px at density 3.0 is 360 dp,
		// giving scalefactor 2.0, while 1600 px at density 2.0 is 800 dp, giving 2.5.
		int my_display_w_dpi = (int) (metrics.widthPixels/density);
		if (my_display_w_dpi<400) {
			scalefactor = 2.0f;
		} else {
			scalefactor = 2.5f;
		}

		Sqlhelper db= Sqlhelper.getInstance(getApplicationContext());

		// set the screen orientation
		String atr_orientation=db.get_setting("orientation");
		// An unset or "normal" orientation setting locks portrait; any other value locks reverse
		// portrait.
		if (atr_orientation.equals("normal") || atr_orientation.equals("") ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);				
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);			
		}

		
        // The stored table becomes the starting entry; the stored section is read here but
        // overwritten by the intent extra further down.
        current_table = db.get_setting("preset_table");
        current_section = db.get_setting("preset_section");

		// back button
		Button backbutton = (Button) findViewById(R.id.button_back);
		backbutton.setOnClickListener(backlyssnare);
		Spannable wordtoSpan2 = new SpannableString((String) getResources().getText(R.string.back));  
		wordtoSpan2.setSpan(new RelativeSizeSpan(scalefactor), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		backbutton.setText(wordtoSpan2);
		
		
		// forward button
		Button forwardbutton = (Button) findViewById(R.id.button_forward);
		forwardbutton.setOnClickListener(oklyssnare);
		Spannable wordtoSpan3 = new SpannableString((String) getResources().getText(R.string.forward));  
		wordtoSpan3.setSpan(new RelativeSizeSpan(scalefactor), 0, wordtoSpan3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		forwardbutton.setText(wordtoSpan3);

		
		

		// table number label
		TextView tv_partneringtext = (TextView) findViewById(R.id.idtext);
		Spannable wordtoSpan32p = new SpannableString((String) getResources().getText(R.string.table_no));  
		wordtoSpan32p.setSpan(new RelativeSizeSpan(scalefactor), 0, wordtoSpan32p.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_partneringtext.setText(wordtoSpan32p);

		// x-button for removing last digit of the table number
		ImageButton backxbutton = (ImageButton) findViewById(R.id.backxbutton);
		backxbutton.setOnClickListener(backxlyssnare);

		// digit buttons
		
		TrickButton tv_onebutton = (TrickButton) findViewById(R.id.one_button);
		// Each digit key gets its own listener and its digit via settrick; the listeners decide
		// whether a press is accepted.
		tv_onebutton.setOnClickListener(one_listener);
		tv_onebutton.settrick("1");
		
		TrickButton tv_twobutton = (TrickButton) findViewById(R.id.two_button);
		tv_twobutton.setOnClickListener(two_listener);
		tv_twobutton.settrick("2");

		TrickButton tv_threebutton = (TrickButton) findViewById(R.id.three_button);
		tv_threebutton.setOnClickListener(three_listener);
		tv_threebutton.settrick("3");
		
		TrickButton tv_fourbutton = (TrickButton) findViewById(R.id.four_button);
		tv_fourbutton.setOnClickListener(four_listener);
		tv_fourbutton.settrick("4");
		
		TrickButton tv_fivebutton = (TrickButton) findViewById(R.id.five_button);
		tv_fivebutton.setOnClickListener(five_listener);
		tv_fivebutton.settrick("5");
		
		TrickButton tv_sixbutton = (TrickButton) findViewById(R.id.six_button);
		tv_sixbutton.setOnClickListener(six_listener);
		tv_sixbutton.settrick("6");
		
		TrickButton tv_sevenbutton = (TrickButton) findViewById(R.id.seven_button);
		tv_sevenbutton.setOnClickListener(seven_listener);
		tv_sevenbutton.settrick("7");
		
		TrickButton tv_eightbutton = (TrickButton) findViewById(R.id.eight_button);
		tv_eightbutton.setOnClickListener(eight_listener);
		tv_eightbutton.settrick("8");

		TrickButton tv_ninebutton = (TrickButton) findViewById(R.id.nine_button);
		tv_ninebutton.setOnClickListener(nine_listener);
		tv_ninebutton.settrick("9");

		TrickButton tv_zerobutton = (TrickButton) findViewById(R.id.zero_button);
		tv_zerobutton.setOnClickListener(zero_listener);
		tv_zerobutton.settrick("0");
		
		// section
		TextView tv_section = (TextView) findViewById(R.id.section);
		Spannable wordtoSpan10 = new SpannableString((String) getResources().getText(R.string.admin_preset));  
		// The heading is drawn at 70 percent of scalefactor, and the section letter below it at
		// twice scalefactor in green.
		wordtoSpan10.setSpan(new RelativeSizeSpan(scalefactor*0.7f), 0, wordtoSpan10.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_section.setText(wordtoSpan10);

		// section
		String section = new String();
		// Without extras, section stays an empty string, which the forward button then refuses to
		// save.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			section = extras.getString("section");
		}
        // The intent's section takes precedence over the stored preset_section read earlier.
        current_section = section;


		TextView tv_section2 = (TextView) findViewById(R.id.section2);
		Spannable wordtoSpan10x = new SpannableString(section);  
		wordtoSpan10x.setSpan(new RelativeSizeSpan((float) (scalefactor*2.0)), 0, wordtoSpan10x.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		wordtoSpan10x.setSpan(new ForegroundColorSpan(Color.rgb(0,136,0)),0, wordtoSpan10x.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_section2.setText(wordtoSpan10x);
		
		
		VerticalTextButton2 tv_helpbutton = (VerticalTextButton2) findViewById(R.id.help_button);
		Spannable wordtoSpan_justify3 = new SpannableString((String) getResources().getText(R.string.help)); 
		wordtoSpan_justify3.setSpan(new ForegroundColorSpan(Color.rgb(0,136,0)),0, wordtoSpan_justify3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_helpbutton.set_label(getResources().getString(R.string.help));
		tv_helpbutton.setTextColor(getResources().getColor(R.color.green3));
		tv_helpbutton.setYLimit(0.8f);
		tv_helpbutton.setSquareY();
		tv_helpbutton.setOnClickListener(helplistener);

		
		updateActivity();
		
	} // void onCreate




	
	/**
	 * Redraws the current entry in playerid_tv at 2.5 times scalefactor and shows the delete key
	 * only while there is something to delete; it must be called after every change to
	 * current_table.
	 */
	public void updateActivity() {
		ImageButton backxbutton = (ImageButton) findViewById(R.id.backxbutton);
		TextView idtext = (TextView) findViewById(R.id.playerid_tv);
		
		// Both branches set the same text and differ only in the delete key's visibility;
		// INVISIBLE keeps the key's space in the layout, so the row does not shift.
		if (current_table.equals("")) {
			backxbutton.setVisibility(View.INVISIBLE);
			Spannable wordtoSpan = new SpannableString(current_table);  
			// With scalefactor 2.0 the number is drawn at 5.0 times normal size, and with 2.5 at
			// 6.25 times.
			wordtoSpan.setSpan(new RelativeSizeSpan((float) (2.5*scalefactor)), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			idtext.setText(wordtoSpan);
			
		} else {
			backxbutton.setVisibility(View.VISIBLE);
			Spannable wordtoSpan = new SpannableString(current_table);  
			wordtoSpan.setSpan(new RelativeSizeSpan((float) (2.5*scalefactor)), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			idtext.setText(wordtoSpan);
		}
	}


	
	/**
	 * Returning true lets the inflated admin_preset2 menu be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.admin_preset2, menu);
		return true;
	}

}
