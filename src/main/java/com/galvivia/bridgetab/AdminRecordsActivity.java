/*
 * Lists the saved result records of the current game and lets a record's auction be replayed in a
 * dialog. onCreate reads suit colours, font size, tracking flags and orientation from preferences
 * and Sqlhelper settings into fields, then builds one text line per record from getAllResult,
 * using a clickable button when the board has recorded bids. The bid listener reuses those fields,
 * so it depends on onCreate having run, and reads each button's board and round tags to walk
 * getcompletebid step by step. A help button shows a bundled HTML page in a WebView dialog unless
 * the "suppresshelp" setting is "1".
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdminRecordsActivity extends Activity{
	
	/**
	 * Font size parsed from the "device_fontsize" setting in onCreate; parseInt throws if that
	 * setting is empty or not numeric.
	 */
	int deal_text_size;
	/**	The color assigned to spades */
	int spadecolour;
	/**	The color assigned to hearts */
	int heartcolour;
	/**	The color assigned to diamonds */
	int diamondcolour;
	/**	The color assigned to clubs */
	int clubcolour;
	/**	Is set to true if player track is active*/
	boolean individual = false;
	
	
	/******************************************************************************************************************
	 *	This listener closes the records view																		  *
	 ******************************************************************************************************************/	
	OnClickListener backlyssnare = new OnClickListener(){

		/**	Mandatory override */
		@Override
		public void onClick(View arg0) {
			Sqlhelper sq = Sqlhelper.getInstance(AdminRecordsActivity.this);
			// Only closes this activity, returning to whatever started it; nothing is saved here.
			finish();
			
		}		
	};
	
	
	/******************************************************************************************************************
	 *	This listener displays information on all the bids for a chosen board										  *
	 ******************************************************************************************************************/	
	OnClickListener bidlistener = new OnClickListener(){

		/**	Mandatory override */
		@Override
		public void onClick(View arg0) {
			Sqlhelper sq = Sqlhelper.getInstance(AdminRecordsActivity.this);
			Button but = (Button)arg0;
			// These tags are set per record in onCreate; the casts rely on them holding Integer
			// values.
			int this_board = (Integer)but.getTag(R.id.id_board);
			int this_round = (Integer)but.getTag(R.id.id_round);
			Boolean empty = false;
			Dialog auction = new Dialog(AdminRecordsActivity.this, android.R.style.Theme_Holo_Light_Dialog);
			auction.setTitle(getResources().getString(R.string.bid_bid));
			auction.setContentView(R.layout.bidrecord);
			//Sizing the dialog
			WindowManager wm = (WindowManager) AdminRecordsActivity.this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			// The dialog takes a fixed share of the screen with integer division, e.g. a 1200x1920
			// display gives 7200/7 = 1028 wide and 5760/5 = 1152 high.
			int Width = screenWidth * 6/7;
			int Height = screenHeight * 3/5;
			auction.getWindow().setLayout(Width, Height);
			LinearLayout scroll_container = (LinearLayout) auction.findViewById(R.id.bidscroll);
			// Bid steps are read from 0 upward until getcompletebid returns an empty bid code, so
			// the auction must be stored with consecutive step numbers.
			int bidstep = 0;
			while (!empty){
				//Defining the container for the bidline
				TextView bidtext = new TextView(AdminRecordsActivity.this);
				LinearLayout.LayoutParams bid_contalay = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT); 
				bid_contalay.setMargins(10, 0, 0, 0);
				bidtext.setLayoutParams(bid_contalay);
				//Retrieve the information
				String[] this_bid = sq.getcompletebid(this_board, bidstep, this_round);
				// The previous step is read only for its timestamp to time this bid; at step 0
				// this asks for step -1.
				String[] prev_bid = sq.getcompletebid(this_board, bidstep -1, this_round);
				// Element 1 holds the bid code, element 0 the timestamp and element 2 the text
				// shown before the colon; the dialog is shown only once, after every line has been
				// added.
				if (this_bid[1].equals("")){
					empty = true;
					auction.show();
				}else{
					Spannable bidwords = new SpannableString("");
					int bid = Integer.parseInt(this_bid[1]);
					// Code 100 adds no line, but bidstep must still advance before continue or the
					// loop would read the same step forever.
					if (bid == 100){
						//Entries with this value are skipped
						bidstep++;
						continue;
					}else{
						// Codes run five per level, so level = code/5 + 1 and denomination =
						// code%5, e.g. 17 gives level 4 and 17%5 = 2, hearts; 34 gives 7 NT.
						String bidlevels = Integer.toString(bid/5 +1);
						// Codes 36, 37 and 38 are pass, double and redouble and carry no level.
						if (bid == 36){
							String bidtxt = getResources().getString(R.string.contr_pass);
							bidwords = new SpannableString(bidtxt);
						}
						else if (bid == 37){
							String bidtxt = "x";
							bidwords = new SpannableString(bidtxt);
						}
						else if (bid == 38){
							String bidtxt = "xx";
							bidwords = new SpannableString(bidtxt);
						}
						else{
							switch(bid%5){
							case(0):{
								String bidtxt = bidlevels + getResources().getString(R.string.clubs);
								bidwords = new SpannableString(bidtxt);
								// The span starts at index 1 so only the suit text is coloured and
								// the single-digit level keeps the default colour.
								bidwords.setSpan(new ForegroundColorSpan(clubcolour), 1, bidtxt.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								break;}
							case(1):{
								String bidtxt = bidlevels +getResources().getString(R.string.diamonds);
								bidwords = new SpannableString(bidtxt);
								bidwords.setSpan(new ForegroundColorSpan(diamondcolour), 1, bidtxt.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								break;}
							case(2):{
								String bidtxt = bidlevels +getResources().getString(R.string.hearts);
								bidwords = new SpannableString(bidtxt);
								bidwords.setSpan(new ForegroundColorSpan(heartcolour), 1, bidtxt.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								break;}
							case(3):{
								String bidtxt = bidlevels +getResources().getString(R.string.spades);
								bidwords = new SpannableString(bidtxt);
								bidwords.setSpan(new ForegroundColorSpan(spadecolour), 1, bidtxt.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								break;}
							case(4):{
								String bidtxt = bidlevels +getResources().getString(R.string.NT);
								bidwords = new SpannableString(bidtxt);
								// No-trump gets no colour span.
								break;}	
							}
						}
					}
					
					// Timestamps are expected as "yyyy-MM-dd HH:mm:ss"; an unparsable one is
					// replaced by the current time.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date first;
					Date prevfirst;
					try {
						first = sdf.parse(this_bid[0]);
					} catch (ParseException e) {
						first = new Date();
					}
					try {
						prevfirst = sdf.parse(prev_bid[0]);
					} catch (ParseException e) {
						prevfirst = new Date();
					}
					// The gap is converted from milliseconds to whole seconds, e.g. 12:00:05 then
					// 12:00:17 gives 12000 ms, shown as 12; a negative gap is shown as 0.
					long difference = first.getTime() - prevfirst.getTime();
					if (difference < 0){
						difference = 0;
					}else{
						difference = difference/1000;
					}
					String area = Long.toString(difference);
					// Each line reads "<text>: <bid> (<seconds> s)".
					Spanned text = (Spanned) TextUtils.concat(
							new SpannableString(this_bid[2]),": ",
					    	bidwords, 
					    	" (", 
						    new SpannableString(area), 
						    " s)"
						);
					bidtext.setTextSize(deal_text_size);
					bidtext.setText(text);
					// Lines are appended in bid order, so the scroll area shows the auction from
					// first to last bid.
					scroll_container.addView(bidtext);
					bidstep++;
				}
			}
		}
	};

	
	/******************************************************************************************************************
	 *	The helplistener builds a dialog that displays the correct help-file derived  								  *
	 * from the html-files under assets																				  *			
	 ******************************************************************************************************************/
	OnClickListener helplistener = new OnClickListener(){

		@Override
		public void onClick(View vv) {
			AlertDialog.Builder helper_util = new AlertDialog.Builder(AdminRecordsActivity.this);
			helper_util.setTitle(getResources().getString(R.string.help_text));
			// Reporting itself as a text editor makes the input framework treat the WebView as
			// able to take text input.
			final WebView wvv = new WebView(AdminRecordsActivity.this){
		        @Override
		        public boolean onCheckIsTextEditor() {
		            return true;
		        }
		    };
		    Sqlhelper sq = Sqlhelper.getInstance(getApplicationContext());
		    // With help suppressed the method returns before any dialog is built, so the button
		    // does nothing.
		    if (sq.get_setting("suppresshelp").equals("1") == true){
		    	return;
		    }else{
		    	// The page comes from the app's assets, so it loads without network access.
		    	wvv.loadUrl("file:///android_asset/Help/html/records.html");
			    wvv.getSettings().setBuiltInZoomControls(true);
			    wvv.getSettings().setUseWideViewPort(true);
			    wvv.setWebViewClient(new WebViewClient() {
			    	
		        	@Override
		        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
			            // Links are loaded inside the same WebView instead of being handed to
			            // another app.
			            view.loadUrl(url);
			            return true;
		        	}
			                
			    	@Override
			        public void onPageFinished(WebView w, String url)
			        {
			            // After each page finishes loading the soft keyboard is hidden, since the
			            // WebView can take input focus.
			            super.onPageFinished(w, url);
			            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(w.getWindowToken(), 0);
			        }
			    });
			    
			    // The handler is empty because an AlertDialog button dismisses the dialog by
			    // itself.
			    helper_util.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}	
				});
		    }
		    
			
			AlertDialog dialog = (AlertDialog) helper_util.setView(wvv).create();
			dialog.show();
			// The window attributes are copied and changed after show(), making the dialog fill
			// the screen instead of keeping its default size.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
		    lp.width = LayoutParams.MATCH_PARENT;
		    lp.height = LayoutParams.MATCH_PARENT;
		    dialog.getWindow().setAttributes(lp);
		}
	};
	

	    
	    /**************************************************************************************************************
		 * This method executes upon initialize and builds the list of all saved records for the current game.       *
		 * Records with a bidding history get a button that shows the bids.										  *
		 **************************************************************************************************************/
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Passing 0 for both animations turns off the transition when this activity opens.
			overridePendingTransition(0,0);//No transition between activities
			// requestWindowFeature has to come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_admin_records);
			//Get the database
			Sqlhelper sq = Sqlhelper.getInstance(getApplicationContext());
			//Checks whether the colours for the suits have been stored in the preferences. Else use the defaults
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// A colour stored in preferences wins; otherwise the default for that suit is used;
			// the bid dialog reads these fields.
			if (prefs.contains("clubcolour")){
				clubcolour = prefs.getInt("clubcolour", Color.rgb(20, 179, 50));
			}else{
				clubcolour = Color.rgb(20, 179, 50);
			}
			if (prefs.contains("diamondcolour")){
				diamondcolour = prefs.getInt("diamondcolour", Color.rgb(255, 128, 0));
			}else{
				diamondcolour = Color.rgb(255, 128, 0);
			}
			if (prefs.contains("heartcolour")){
				heartcolour = prefs.getInt("heartcolour", Color.rgb(255, 0, 0));
			}else{
				heartcolour = Color.rgb(255, 0, 0);
			}
			if (prefs.contains("spadecolour")){
				spadecolour = prefs.getInt("spadecolour", Color.rgb(0, 0, 255));
			}else{
				spadecolour = Color.rgb(0, 0, 255);
			}
			int track = 0;
			// "settings2" is a set of bit flags and bit 16 switches on individual (player)
			// tracking, e.g. a value of 18 gives 18 & 16 = 16, so individual is true.
			if (sq.get_setting("settings2").equals("") != true){
				track = Integer.parseInt(sq.get_setting("settings2"));
			}
			if ((track & 16) == 16){
				individual = true;
			}else{
				individual = false;
			}
			
			//Sets the device in fixed portrait or reverse portrait mode as set by the user.
			String orientation = sq.get_setting("orientation");
			// An unset orientation is treated the same as "normal" and gives portrait.
			if (orientation.equals("normal") ||  orientation.equals("")){//Portrait orientation
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{//Reverse portrait orientation
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			//Define the general font size
			deal_text_size = Integer.parseInt(sq.get_setting("device_fontsize"));			
			//Instructs the back button to close this view
			Button back = (Button) findViewById(R.id.button_back);
			back.setOnClickListener(backlyssnare);
			SpannableString bt = new SpannableString((String) getResources().getText(R.string.back));
			// Sizes here are set in pixels from the stored font size.
			back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)deal_text_size);
			back.setText(bt);
			//Places an identifying headline in the window
			TextView authors = (TextView)findViewById(R.id.tabletext);
			SpannableString header = new SpannableString((String) getResources().getText(R.string.tabletext));
			authors.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)deal_text_size);
			authors.setText(header);
			//Next comes a presentation of the team/Player and the table the records belongs to
			String section = new String();
			String tableno = new String();
			section = sq.get_setting("section");
			tableno = sq.get_setting("tableno");
			// The header reads "<section> <tableno>" and is drawn at twice the base size in green.
			section = section + " ";//Adds some white space
			section = section + tableno;//This is the new text
			TextView sectionandtable = (TextView)findViewById(R.id.sectionandtable);
			Spannable st = new SpannableString(section);
			sectionandtable.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)deal_text_size*2);
			st.setSpan(new ForegroundColorSpan(Color.rgb(0, 136, 0)), 0, st.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sectionandtable.setText(st);
	
			//Button that initializes the help file
			VerticalTextButton2 help = (VerticalTextButton2) findViewById(R.id.help_button);
			SpannableString help_txt = new SpannableString((String) getResources().getText(R.string.help));
			help_txt.setSpan(new ForegroundColorSpan(Color.rgb(0, 136, 0)), 0, help_txt.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			help.set_label(getResources().getString(R.string.help));
			help.setTextColor(getResources().getColor(R.color.green3));
			help.setYLimit((float)0.8);
			help.setSquareY();
			help.setOnClickListener(helplistener);
			
			//Here the scroll window for the records is defined
			LinearLayout result = (LinearLayout) findViewById(R.id.scroll_results);
			// Without a "gameid" setting there are no records to list and the scroll area stays
			// empty.
			if (sq.get_setting("gameid").equals("") != true){
				//Get the records list
				SavedResult[] rec_list = sq.getAllResult(Integer.parseInt(sq.get_setting("gameid")));
				// Null entries in the array are skipped.
				for (int kk = 0; kk<rec_list.length;kk++){
					if (rec_list[kk] != null){
						// Bid step 1 is probed; if its bid code is empty, the record is shown as
						// plain text with no bid button.
						Boolean empty = sq.getcompletebid(rec_list[kk].board, 1, rec_list[kk].round)[1].equals("");
						//New button and textview for each entry to list
						LinearLayout newentry = new LinearLayout(this);//This is the container for one history entry
						newentry.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
						LinearLayout.LayoutParams contalay = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT); 
						TextView newhistoryentry = new TextView(this);
						Button newbutton = new Button(this); //This button shows the bidding of the board
						//The history entry text itself:
						String sdesc = "";
						// The record time is zero-padded, e.g. 9:5:3 becomes "09:05:03; ".
						sdesc = sdesc + String.format("%02d:%02d:%02d; ", rec_list[kk].hour,rec_list[kk].minute,rec_list[kk].second);
						sdesc = sdesc +getResources().getString(R.string.round);
						sdesc = sdesc + " ";
						sdesc = sdesc + rec_list[kk].round;
						sdesc = sdesc + "; ";
						// Pair mode shows the NS and EW pair numbers; individual mode shows four
						// seats and takes N from pair_NS and E from pair_EW.
						if (individual == false){
							sdesc = sdesc +getResources().getString(R.string.NS);
							sdesc = sdesc + " ";
							sdesc = sdesc + rec_list[kk].pair_NS;
							sdesc = sdesc + ";";
							sdesc = sdesc + getResources().getString(R.string.EW);
							sdesc = sdesc + " ";
							sdesc = sdesc + rec_list[kk].pair_EW;
							sdesc = sdesc + "; \n";
						}else{
							sdesc = sdesc +getResources().getString(R.string.N);
							sdesc = sdesc +rec_list[kk].pair_NS;
							sdesc = sdesc +";";
							sdesc = sdesc + " ";
							sdesc = sdesc +getResources().getString(R.string.E);
							sdesc = sdesc +rec_list[kk].pair_EW;
							sdesc = sdesc +";";
							sdesc = sdesc + " ";
							sdesc = sdesc +getResources().getString(R.string.S);
							sdesc = sdesc +rec_list[kk].pair_S;
							sdesc = sdesc +";";
							sdesc = sdesc + " ";
							sdesc = sdesc +getResources().getString(R.string.W);
							sdesc = sdesc +rec_list[kk].pair_W;
							sdesc = sdesc +"; \n";
						}
						sdesc = sdesc + getResources().getString(R.string.recap_board);
						sdesc = sdesc + " ";
						sdesc = sdesc + rec_list[kk].board;
						sdesc = sdesc + "; ";
						// Level, suit symbol, declarer, double and tricks appear only for a played
						// contract with no ruling; a suit value matching none of the four suit
						// strings adds no symbol.
						if ((rec_list[kk].suit.equals(getResources().getString(R.string.contr_pass)) != true) && (rec_list[kk].suit.equals(getResources().getString(R.string.contr_skip)) != true) && (rec_list[kk].ruling.equals("") == true)){
							sdesc = sdesc + rec_list[kk].level;
							sdesc = sdesc + " ";
							if (rec_list[kk].suit.equals(getResources().getString(R.string.new_club))){sdesc = sdesc + getResources().getString(R.string.symbol_club);}
							else if(rec_list[kk].suit.equals(getResources().getString(R.string.new_diamond))){sdesc = sdesc + getResources().getString(R.string.symbol_diamond);}
							else if(rec_list[kk].suit.equals(getResources().getString(R.string.new_heart))){sdesc = sdesc + getResources().getString(R.string.symbol_heart);}
							else if(rec_list[kk].suit.equals(getResources().getString(R.string.new_spade))){sdesc = sdesc + getResources().getString(R.string.symbol_spade);}
							sdesc = sdesc + " ";
							sdesc = sdesc + rec_list[kk].declarer;
							sdesc = sdesc + rec_list[kk].doubled;
							sdesc = sdesc + " ";
							sdesc = sdesc + rec_list[kk].tricks;
							sdesc = sdesc + "; ";
						}else if (rec_list[kk].ruling.equals("")){
							sdesc = sdesc + rec_list[kk].suit;
							sdesc = sdesc + "; ";
						}
						// The lead appears only when a lead suit was recorded, as a suit symbol
						// followed by the card value.
						if (rec_list[kk].lead_suit.equals("") != true){
							sdesc = sdesc + getResources().getString(R.string.adminlead);
							sdesc = sdesc + ": ";
							if (rec_list[kk].lead_suit.equals(getResources().getString(R.string.new_club))){sdesc = sdesc + getResources().getString(R.string.symbol_club);}
							else if(rec_list[kk].lead_suit.equals(getResources().getString(R.string.new_diamond))){sdesc = sdesc + getResources().getString(R.string.symbol_diamond);}
							else if(rec_list[kk].lead_suit.equals(getResources().getString(R.string.new_heart))){sdesc = sdesc + getResources().getString(R.string.symbol_heart);}
							else if(rec_list[kk].lead_suit.equals(getResources().getString(R.string.new_spade))){sdesc = sdesc + getResources().getString(R.string.symbol_spade);}
							sdesc = sdesc + rec_list[kk].lead_value;
							sdesc = sdesc + "; ";
						}
						// A ruling replaces the contract details, and its text follows the lead
						// information.
						if (rec_list[kk].ruling.equals("") != true){
							sdesc = sdesc + rec_list[kk].ruling;
						}
						// Any nonzero reported value counts as sent.
						if (rec_list[kk].reported == 0){
							sdesc = sdesc + getResources().getString(R.string.admin_record_unsent);
						}else{
							sdesc = sdesc + getResources().getString(R.string.admin_record_sent);
						}
						newhistoryentry.setText(sdesc);
						newhistoryentry.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)deal_text_size);
						// The same text goes to both views, but only one is added to the row,
						// chosen by whether the board has bids.
						newbutton.setText(sdesc);
						newbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)deal_text_size);
						// These tags tell the bid listener which board and round to load.
						newbutton.setTag(R.id.id_board, rec_list[kk].board);
						newbutton.setTag(R.id.id_round, rec_list[kk].round);
						newbutton.setLayoutParams(contalay);
						newbutton.setOnClickListener(bidlistener);
						if (empty == false){
							newentry.addView(newbutton);
						}else{
							newentry.addView(newhistoryentry);
						}
						result.addView(newentry);
						LinearLayout newline = new LinearLayout(this);
						newline.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
						// A 4-pixel black strip after each entry separates records in the list.
						LinearLayout.LayoutParams linay = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,4);
						newline.setLayoutParams(linay);
						newline.setBackgroundColor(getResources().getColor(R.color.black));
						result.addView(newline);
					}
				}
		    }		
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.admin_records, menu);
			// Returning true lets the inflated menu be shown.
			return true;
		}
		
}
