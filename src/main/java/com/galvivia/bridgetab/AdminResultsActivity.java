/*
 * Shows an administrator every round of the current game as a scrolling table built from the local
 * database, one row per board with a status button, a result button and a score cell, and lets
 * each result be opened for change. onCreate builds the rows once and gives each view an id
 * computed from round and board index. updateActivity, run from onResume, later finds the same
 * views by those ids and redraws them from freshly read results. Tapping a result button copies
 * its round, board, game and pair numbers into the chosenbutton fields and either reveals a masked
 * result or opens a dialog held in dlg. The dialog listeners read those fields and start
 * AdminChangeResultActivity with a skipto extra naming the step to open, and the refresh on return
 * shows the edit.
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
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;

public class AdminResultsActivity extends Activity {

	/**
	 * Text scale used by every RelativeSizeSpan on this screen; onCreate sets it to 2 below 400 dp
	 * of width and 2.5 otherwise.
	 */
	float scalefactor = 1;
	final Context context = this;
	/**
	 * Dialog opened by adminresultslistener, kept in a field because skiplistener, passlistener
	 * and resultlistener dismiss it before acting on the tapped button.
	 */
	Dialog dlg;
	/**
	 * Board numbers of the round being built. Only the first boards_per_round slots are filled and
	 * the rest stay 0, so boards_per_round must not exceed 64 or the fill loop throws.
	 */
	int[]board_array = new int[64];
	/**
	 * Id of the result button being handled. Inside updateActivity it always equals the loop index
	 * where it is read, because it starts at the first index and is set to i or i+1 on every path,
	 * so chosenbuttonid + 1000 names that row's score cell.
	 */
	int chosenbuttonid = 0;
	/**
	 * Id of the board button of the row being built in onCreate, copied into each result button's
	 * id_boardid tag so updateActivity can find the matching BoardButton.
	 */
	int boardid = 0;
	/**
	 * These values are read from the tapped result button's tags by adminresultslistener, and the
	 * dialog listeners pass round, board, gameid, ns and ew on as Intent extras. updateActivity
	 * overwrites round, gameid, board and boardid while it scans, so the values hold only between
	 * a tap and the dialog it opens.
	 */
	int chosenbuttonboardid = 0;
	int chosenbuttonboard = 0;
	int chosenbuttonround = 0;
	int chosenbuttongameid = 0;
	int chosenbuttonns = 0;
	int chosenbuttonew = 0;
	/**
	 * One past the last round that exists. onCreate probes rounds 1, 2 and so on until
	 * getRoundMovement returns round 0, so with four rounds it ends as 5, rows are built for
	 * rounds 1 to 4, and updateActivity scans ids up to total_number_of_boards * 5 - 1.
	 */
	int max_round;
	/**
	 * Count of nonzero entries in board_array, recomputed for each round from the same
	 * boards_per_round. It is the stride in every computed view id.
	 */
	int total_number_of_boards = 0;
	/**
	 * Set from bit 16 of the settings2 value; when true, row headers list four seat numbers
	 * instead of two pair numbers.
	 */
	boolean individual = false;
	/**
	 * When true, contracts and scores start masked behind the clicktoshow label. The value comes
	 * from the default preference key hideresults and stays true when that key is absent.
	 */
	boolean hide_results = true;
	/**
	 * Id of the one result button revealed while hide_results is on; updateActivity masks every
	 * other row. It starts at 0, which no result button carries when rows exist, because their ids
	 * begin at total_number_of_boards.
	 */
	int tmp_show_results = 0;
	/**
	 * Suit colours read from preferences, falling back to fixed defaults when a key is absent.
	 * Each is applied, together with card_font, to the suit symbol of a contract.
	 */
	int clubcolour;
	int heartcolour;
	int spadecolour;
	int diamondcolour;
    Typeface card_font;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_admin_results);
	
		// Only the width in dp is used, to pick scalefactor below; both sizes are also logged.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		float density  = getResources().getDisplayMetrics().density;
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth  = outMetrics.widthPixels / density;
		Log.v("width", "" + dpWidth);
		Log.v("height", "" + dpHeight);
				
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);		
		// hide_results keeps its field default of true unless this key exists.
		if (prefs.contains("hideresults")) {
			hide_results  = prefs.getBoolean("hideresults",false);	
		}
		if (prefs.contains("clubcolour")) {
			clubcolour = prefs.getInt("clubcolour",Color.rgb(0x14,0xb3,0x32));
		}
		else {
			clubcolour = Color.rgb(0x14,0xb3,0x32);
		}
		if (prefs.contains("diamondcolour")) {
			diamondcolour = prefs.getInt("diamondcolour",Color.rgb(0xff,0x80,0x00));
		}
		else {
			diamondcolour = Color.rgb(0xff,0x80,0x00);
		}
		if (prefs.contains("heartcolour")) {
			heartcolour = prefs.getInt("heartcolour",Color.rgb(0xff,0x00,0x00));
		}
		else {
			heartcolour = Color.rgb(0xff,0x00,0x00);
		}
		if (prefs.contains("spadecolour")) {
			spadecolour = prefs.getInt("spadecolour",Color.rgb(0x00,0x00,0xff));
		}
		else {
			spadecolour = Color.rgb(0x00,0x00,0xff);
		}
        // The breakpoint is 400 dp. For example, 1080 px at density 3 is 360 dp and gives 2, while
        // a 600 dp tablet gets 2.5.
        if (dpWidth < 400) {
            scalefactor = 2;
        }
        else {
            scalefactor = (float) 2.5;
        }	
		/*
		 * The font
		 */		
		card_font = Typeface.createFromAsset(getAssets(), "fonts/cards21.ttf");

		
		// Game settings such as game id, table, boards per round, orientation and mode come from
		// the database rather than from preferences.
		Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());		
	
		// An empty setting counts as 0; any other value must parse as an int. A value with bit 16
		// set, such as 16 or 17, selects individual mode, while 15 does not.
		int settings2 = 0;
		if (db.get_setting("settings2").equals(""))
			settings2= 0;
		else
			settings2=Integer.parseInt(db.get_setting("settings2"));
		if ((settings2 & 16) ==  16)
			individual = true;
		else
			individual = false;
		
		// An empty or "normal" value gives portrait; any other value turns the screen upside down.
		String orientation = db.get_setting("orientation");
		if (orientation.equals("normal") || orientation.equals("")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);			
		}
		
		 /*
	     * Back button
	     */
		Button back = (Button) findViewById(R.id.button_back);
		// The back label is enlarged by scalefactor, so it is drawn at 2 or 2.5 times its normal
		// size.
		back.setOnClickListener(backlyssnare);
		Spannable str = new SpannableString((String)getResources().getText(R.string.back));
		str.setSpan(new RelativeSizeSpan(scalefactor), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		back.setText(str);
        /*
         * Help button
         */
        VerticalTextButton2 help_button = (VerticalTextButton2) findViewById(R.id.help_button);
        Spannable help_str = new SpannableString((String)getResources().getText(R.string.help));
        help_str.setSpan(new ForegroundColorSpan(0xff008800), 0, help_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The help button takes its label from the plain resource string, shows it in green, and
        // opens the page built by helplistener.
        help_button.set_label(getResources().getString(R.string.help));
        help_button.setTextColor(getResources().getColor(R.color.green3));
        help_button.setYLimit((float) 0.8);
        help_button.setSquareY();
        help_button.setOnClickListener(helplistener);

		/*
	     * Table text and table number
	     */

		TextView tabletext = (TextView) findViewById(R.id.tabletext);
		// The caption is scaled by 0.7 times scalefactor and the section and table number below by
		// 2.0 times it, so 1.4 and 4 on a narrow screen.
		Spannable str2 = new SpannableString((String)getResources().getText(R.string.tabletext));
		str2.setSpan(new RelativeSizeSpan((float)0.7*scalefactor), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		tabletext.setText(str2);

	    String section = new String();
	    String table_no = new String();
	    String final_string = new String();
		section = db.get_setting("section");
		table_no = db.get_setting("tableno");

		// Shown as the section, a space, then the table number, in green.
		final_string = section + " ";
		final_string = final_string + table_no;
		tabletext = (TextView) findViewById(R.id.tablesection);
		str2 = new SpannableString(final_string);
		str2.setSpan(new RelativeSizeSpan((float) 2.0*scalefactor), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str2.setSpan(new ForegroundColorSpan(0xff008800), 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tabletext.setText(str2);
		int i,j;
		RoundMovement r;
		LinearLayout scroll_results = (LinearLayout) findViewById(R.id.scroll_results);
		// A missing gameid or boards_per_round setting becomes 0. With 0 boards per round each
		// round still gets a header but no board rows.
		String gameid_setting = db.get_setting("gameid");
		int gameid = 0;
		if (!gameid_setting.equals(""))
			gameid = Integer.parseInt(gameid_setting);
		String boards_per_round_setting = db.get_setting("boards_per_round");
		int boards_per_round = 0;
		if (!boards_per_round_setting.equals(""))
			boards_per_round = Integer.parseInt(boards_per_round_setting);
		i = 1;
		max_round = 0;
        // The do-while always fetches round 1 first and keeps going until a fetched movement has
        // round 0, leaving max_round one past the last round that exists.
        do   {
        	r = db.getRoundMovement(++max_round,gameid);
        } while (r.round != 0);
        // Only when round 1 itself is missing does max_round stay at 1, and then nothing below is
        // drawn.
        if (max_round == 1 && r.round == 0)
			;
        else {
			// Each existing round gets two black rules, a header naming the round and its players,
			// another rule, one row per board, and a closing rule.
			for (i = 1; i < max_round; ++i) {
				r = db.getRoundMovement(i,gameid);	
				// Each rule is a 3-pixel-high, full-width black LinearLayout; the same params are
				// reused for all of them.
				LayoutParams layping = new LayoutParams(
					     LayoutParams.MATCH_PARENT,
					     3);
				LinearLayout lin1 = new LinearLayout(this);
				lin1.setBackgroundColor(0xff000000);
				lin1.setLayoutParams(layping);
				scroll_results.addView(lin1);
				LinearLayout lin0 = new LinearLayout(this);
				lin0.setLayoutParams(layping);
				lin0.setBackgroundColor(0xff000000);
				scroll_results.addView(lin0);
				LinearLayout lin = new LinearLayout(this);
				LayoutParams lp = new LayoutParams(
					     LayoutParams.MATCH_PARENT,
					     LayoutParams.WRAP_CONTENT);
				
				lp.setMargins(5,5,5,5);
				lin.setGravity(Gravity.CENTER);
				lin.setLayoutParams(lp);
				TextView round_txt = new TextView(this);
				// The header reads the round abbreviation, the round number, and the count of
				// rounds in brackets. For example, round 2 of 4 gives the abbreviation followed by
				// 2(4).
				String round_txt_string = getResources().getString(R.string.round_abbr) + " ";
				round_txt_string += i;
				round_txt_string += "(";
				round_txt_string += (max_round-1);
				round_txt_string += ") ";
				Spannable round_txt_string_span = new SpannableString(round_txt_string);
				round_txt_string_span.setSpan((new RelativeSizeSpan((float) 1.0*scalefactor)), 0, round_txt_string_span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        round_txt.setText(round_txt_string_span);
				lin.addView(round_txt);
				TextView pairs = new TextView(this);
				String pair_string;
				// In pair mode NS 3 against EW 5 shows as "#3 - #5". In individual mode the four
				// seat numbers show as "3/5/7/2", followed by the four seat letters from the
				// resources.
				if (!individual) {
					pair_string = "#";
					pair_string += r.NS_pair;
					pair_string += " - #";
					pair_string += r.EW_pair;
				}
				else {
					pair_string = "";
					pair_string += r.NS_pair;
					pair_string += "/";
					pair_string += r.EW_pair;
					pair_string += "/";
					pair_string += r.S_pair;
					pair_string += "/";
					pair_string += r.W_pair;
					pair_string += " (" + getResources().getString(R.string.N) + "/" + getResources().getString(R.string.E) + "/" + getResources().getString(R.string.S) + "/" + getResources().getString(R.string.W) + ")";
				}
				Spannable final_str = new SpannableString(pair_string);
				final_str.setSpan((new RelativeSizeSpan((float) 1.0*scalefactor)), 0, final_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        pairs.setText(final_str);
				lin.addView(pairs);
				scroll_results.addView(lin);
				
				LinearLayout lin2 = new LinearLayout(this);
				lin2.setLayoutParams(layping);
				lin2.setBackgroundColor(0xff000000);
				scroll_results.addView(lin2);
				
				// All 64 slots are reset so that boards from the previous round cannot linger.
				for (j = 0; j < 64; ++j)
					board_array[j] = 0;
				// Boards run consecutively from start_board; for example, start 7 with 3 boards
				// per round gives 7, 8 and 9.
				for (j = 0; j < boards_per_round; ++j){
					board_array[j] = r.start_board+j;
				}
				// Only filled slots are counted, so a board number of 0 would not count towards
				// the total.
				total_number_of_boards = 0;
				for (j = 0; j < 64; ++j){
					if (board_array[j] != 0) {
						++total_number_of_boards;
					}
				}
				
				for (j = 0; j < total_number_of_boards; ++j){
					// One horizontal row holds the board button, then the result button and the
					// score cell from whichever branch below applies.
					LinearLayout linresults = new LinearLayout(this);
					ViewGroup.LayoutParams layres = new ViewGroup.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					linresults.setLayoutParams(layres);	
					LayoutParams layres2 = new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// res is read for every board, saved or not, because the display branches
					// further down test its fields in either case.
					SavedResult res = db.getResult(board_array[j],i,gameid);
					BoardButton newElement2 = new BoardButton(this, board_array[j]);                             
					// Width 0 with weights 1, 4.5 and 2 for the board, result and score cells
					// splits the row by weight alone, so the board button takes 1/7.5 of the
					// width.
					LayoutParams lp2 = new LayoutParams(0,LayoutParams.WRAP_CONTENT);                 
					lp2.weight = 1;
					newElement2.setLayoutParams(lp2);              
					newElement2.setTag(String.format("%d 1", j));
					// The board button only shows status; taps are handled by the result button
					// next to it.
					newElement2.setClickable(false);
					// Board button ids are 10000 + i * total + j. With 3 boards per round, round 2
					// and board index 1 give 10007, while the matching result button gets 7 and
					// its score cell 1007.
					boardid = 10000 + i*total_number_of_boards + j;
					newElement2.setId(10000 + i*total_number_of_boards + j);
					// The status code follows the saved result: 2 for skip, 3 for a ruling (with
					// the button disabled), 1 for any other saved result, and 0 when nothing is
					// saved. The sent flag mirrors reported == 1.
					if (db.ResultExists(board_array[j],i,gameid)) {
						res = db.getResult(board_array[j],i,gameid);
						if (res.suit.equals(getResources().getString(R.string.contr_skip))) {
							newElement2.setplayed(2);
						}
						else {
							if (!res.ruling.equals("")) {
								newElement2.setEnabled(false);
								newElement2.setplayed(3);
							}
							else {
								newElement2.setplayed(1);
							}
						}
						if (res.reported == 1) {
							newElement2.setsent(true);
						}
						else {
							newElement2.setsent(false);
						}
					}
					else {
						newElement2.setplayed(0);
					}
					linresults.addView(newElement2);	
					// First case, a real contract with no ruling: the button shows declarer,
					// level, coloured suit, doubling and tricks text, and the score cell shows the
					// score.
					if (!res.suit.equals("")  && !res.suit.equals(getResources().getString(R.string.contr_skip)) && !res.suit.equals(getResources().getString(R.string.contr_pass)) && res.ruling.equals("")) {
						Button newElement = new Button(this);   
						newElement.setId(i*total_number_of_boards+j);
						LayoutParams lp3 = new LayoutParams(0,LayoutParams.WRAP_CONTENT);                
						lp3.gravity = Gravity.CENTER;
						lp3.weight = (float) 4.5;
						Spannable str3 = new SpannableString(res.declarer); 
						str3.setSpan(new RelativeSizeSpan(scalefactor), 0, str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
						Spannable str4 = new SpannableString(" " + Integer.toString(res.level) + " ");
						Spannable str5 = new SpannableString(res.suit);
						Spannable str6 = new SpannableString(res.doubled);
						str4.setSpan(new RelativeSizeSpan(scalefactor), 0, str4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
						str5.setSpan(new RelativeSizeSpan(scalefactor), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
						str6.setSpan(new RelativeSizeSpan(scalefactor), 0, str6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
						// Only the four suit strings get a colour and the card font; any other
						// suit text keeps the default style.
						if (res.suit.equals(getResources().getString(R.string.new_club))) {
							str5.setSpan(new ForegroundColorSpan(clubcolour), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
							str5.setSpan(new CustomTypefaceSpan(card_font), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
						}
						else if (res.suit.equals(getResources().getString(R.string.new_diamond))) {
							str5.setSpan(new ForegroundColorSpan(diamondcolour), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
							str5.setSpan(new CustomTypefaceSpan(card_font), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
						}
						else if (res.suit.equals(getResources().getString(R.string.new_heart))) {
							str5.setSpan(new ForegroundColorSpan(heartcolour), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
							str5.setSpan(new CustomTypefaceSpan(card_font), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						else if (res.suit.equals(getResources().getString(R.string.new_spade))) {
							str5.setSpan(new ForegroundColorSpan(spadecolour), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							str5.setSpan(new CustomTypefaceSpan(card_font), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						// Declarer, the level padded with spaces, suit and doubling are joined
						// with their spans kept, and then the tricks text from the database is
						// appended.
						Spanned contract_str = (Spanned) TextUtils.concat(str3, str4, str5, str6);
						Spannable str7 = new SpannableString(" " + db.getTricksText(res.tricks, res.level));
						str7.setSpan(new RelativeSizeSpan(scalefactor), 0, str7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						Spanned result_str = (Spanned) TextUtils.concat(contract_str, str7);
						// When results are hidden the button shows only the clicktoshow label; the
						// full text is rebuilt by updateActivity once the row is revealed.
						if (hide_results) {
							Spannable hidden_str = new SpannableString(getResources().getString(R.string.clicktoshow));
							hidden_str.setSpan(new RelativeSizeSpan(scalefactor), 0, hidden_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);							
							newElement.setText(hidden_str);
						}
						else {
							newElement.setText(result_str);
						}
						newElement.setLayoutParams(lp3);
						// These tags carry everything adminresultslistener and updateActivity
						// need. id_decl holds the suit text, which later selects the kind of
						// change dialog.
						newElement.setTag(R.id.id_board,board_array[j]);
						newElement.setTag(R.id.id_round,i);
						newElement.setTag(R.id.id_gameid,gameid);
						newElement.setTag(R.id.id_decl,res.suit);
						newElement.setTag(R.id.id_ns,r.NS_pair);
						newElement.setTag(R.id.id_ew,r.EW_pair);
						newElement.setTag(R.id.id_boardid,boardid);
						newElement.setOnClickListener(adminresultslistener);
						linresults.addView(newElement);	
						TextView tv = new TextView(this);
						LayoutParams lp4 = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
						lp4.gravity = Gravity.CENTER;
						lp4.weight = (float) 2.0;
						// The score cell id is the result button id plus 1000, which is how
						// updateActivity finds it.
						tv.setId(i*total_number_of_boards+j+1000);
						tv.setLayoutParams(lp4);
						ContractFunctions contr = new ContractFunctions(this);
						// The score is shown here as Score returns it. onResume, which follows
						// onCreate, redraws this cell through updateActivity, which negates it for
						// an East or West declarer.
						int score = contr.Score(res.level, res.tricks, res.suit, res.declarer, res.board, res.doubled, this);
						Spannable str8 = new SpannableString(Integer.toString(score));
						str8.setSpan(new RelativeSizeSpan(scalefactor), 0, str8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv.setGravity(Gravity.CENTER);
						if (hide_results) {
							tv.setText("");
						}
						else {
							tv.setText(str8);
						}
						linresults.addView(tv);	
					}
					else if (res.suit.equals(getResources().getString(R.string.contr_skip)) || res.suit.equals(getResources().getString(R.string.contr_pass))) {
						// Second case, skip or pass. Without a ruling the button shows that word
						// and is tagged with it; with a ruling it shows the ruling text and is
						// tagged "ruling".
						if (res.ruling.equals("")) {
							Button newElement5 = new Button(this);   
							newElement5.setText("");
							newElement5.setId(i*total_number_of_boards+j);
							LayoutParams lp5 = new LayoutParams(0,LayoutParams.WRAP_CONTENT);                
							lp5.gravity = Gravity.CENTER;
							lp5.weight = (float) 4.5;
							newElement5.setLayoutParams(lp5);	
							Spannable tmpstr = new SpannableString(res.suit);
							tmpstr.setSpan(new RelativeSizeSpan(scalefactor), 0, tmpstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							newElement5.setText(tmpstr);
							newElement5.setTag(R.id.id_board,board_array[j]);
							newElement5.setTag(R.id.id_round,i);
							newElement5.setTag(R.id.id_gameid,gameid);
							newElement5.setTag(R.id.id_decl,res.suit);
							newElement5.setTag(R.id.id_ns,r.NS_pair);
							newElement5.setTag(R.id.id_ew,r.EW_pair);
							newElement5.setTag(R.id.id_boardid,boardid);
							newElement5.setOnClickListener(adminresultslistener);
							linresults.addView(newElement5);	
							TextView tv2 = new TextView(this);
							LayoutParams lp7 = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
							lp7.weight = (float) 2.0;
							tv2.setGravity(Gravity.CENTER);
							tv2.setId(i*total_number_of_boards+j+1000);
							tv2.setText("");
							tv2.setLayoutParams(lp7);
							linresults.addView(tv2);								
						}
						else {
							if (!res.ruling.equals("")) {
								Button newElement5 = new Button(this);   
								newElement5.setId(i*total_number_of_boards+j);
								LayoutParams lp6 = new LayoutParams(0,LayoutParams.WRAP_CONTENT);                
								lp6.gravity = Gravity.CENTER;
								lp6.weight = (float) 4.5;
								newElement5.setLayoutParams(lp6);	
								newElement5.setTag(R.id.id_board,board_array[j]);
								newElement5.setTag(R.id.id_round,i);
								newElement5.setTag(R.id.id_gameid,gameid);
								newElement5.setTag(R.id.id_decl,"ruling");
								newElement5.setTag(R.id.id_ns,r.NS_pair);
								newElement5.setTag(R.id.id_ew,r.EW_pair);
								newElement5.setTag(R.id.id_boardid,boardid);
								newElement5.setOnClickListener(adminresultslistener);
								Spannable tmpstr = new SpannableString(res.ruling);
								tmpstr.setSpan(new RelativeSizeSpan(scalefactor), 0, tmpstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								newElement5.setText(tmpstr);
								linresults.addView(newElement5);	
								TextView tv2 = new TextView(this);
								LayoutParams lp7 = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
								lp7.weight = (float) 2.0;
								tv2.setGravity(Gravity.CENTER);
								tv2.setId(i*total_number_of_boards+j+1000);
								tv2.setText("");
								tv2.setLayoutParams(lp7);
								linresults.addView(tv2);												
							}
						}
					}
					else {
						// Third case, no suit, or a contract that carries a ruling. When both suit
						// and ruling are empty the button is blank and tagged "empty", so a tap
						// opens the entry dialog; otherwise it shows the ruling text and is tagged
						// "ruling".
						if (res.suit.equals("") && res.ruling.equals("")) {
							Button newElement5 = new Button(this);   
							newElement5.setText("");
							newElement5.setId(i*total_number_of_boards+j);
							LayoutParams lp5 = new LayoutParams(0,LayoutParams.WRAP_CONTENT);                
							lp5.gravity = Gravity.CENTER;
							lp5.weight = (float) 4.5;
							newElement5.setLayoutParams(lp5);	
							newElement5.setTag(R.id.id_board,board_array[j]);
							newElement5.setTag(R.id.id_round,i);
							newElement5.setTag(R.id.id_gameid,gameid);
							newElement5.setTag(R.id.id_decl,"empty");
							newElement5.setTag(R.id.id_ns,r.NS_pair);
							newElement5.setTag(R.id.id_ew,r.EW_pair);
							newElement5.setTag(R.id.id_boardid,boardid);
							newElement5.setOnClickListener(adminresultslistener);
							linresults.addView(newElement5);	
							TextView tv2 = new TextView(this);
							LayoutParams lp7 = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
							lp7.weight = (float) 2.0;
							tv2.setGravity(Gravity.CENTER);
							tv2.setId(i*total_number_of_boards+j+1000);
							tv2.setText("");
							tv2.setLayoutParams(lp7);
							linresults.addView(tv2);	
						}
						else if (!res.ruling.equals("")) {
							Button newElement5 = new Button(this);   
							newElement5.setId(i*total_number_of_boards+j);
							LayoutParams lp6 = new LayoutParams(0,LayoutParams.WRAP_CONTENT);                
							lp6.gravity = Gravity.CENTER;
							lp6.weight = (float) 4.5;
							newElement5.setLayoutParams(lp6);	
							newElement5.setTag(R.id.id_board,board_array[j]);
							newElement5.setTag(R.id.id_round,i);
							newElement5.setTag(R.id.id_gameid,gameid);
							newElement5.setTag(R.id.id_decl,"ruling");
							newElement5.setTag(R.id.id_ns,r.NS_pair);
							newElement5.setTag(R.id.id_ew,r.EW_pair);
							newElement5.setTag(R.id.id_boardid,boardid);
							newElement5.setOnClickListener(adminresultslistener);
							Spannable tmpstr = new SpannableString(res.ruling);
							tmpstr.setSpan(new RelativeSizeSpan(scalefactor), 0, tmpstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							newElement5.setText(tmpstr);
							linresults.addView(newElement5);	
							TextView tv2 = new TextView(this);
							LayoutParams lp7 = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
							lp7.weight = (float) 2.0;
							tv2.setGravity(Gravity.CENTER);
							tv2.setId(i*total_number_of_boards+j+1000);
							tv2.setText("");
							tv2.setLayoutParams(lp7);
							linresults.addView(tv2);												
						}
					}
					// The row is added even when no branch above filled it, leaving only the board
					// button.
					scroll_results.addView(linresults);
				}					
				// The closing rule separates this round's boards from the next round's header.
				LinearLayout lin20 = new LinearLayout(this);
				lin20.setLayoutParams(layping);
				lin20.setBackgroundColor(0xff000000);
				scroll_results.addView(lin20);
			}
		}	
	}

	/**
	 * Inflates the admin_results menu resource; returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.admin_results, menu);
		return true;
	}
	
	
	/**
	 * Redraws every result row in place from the database, using the ids onCreate assigned: result
	 * buttons run from total_number_of_boards to total_number_of_boards * max_round - 1, covering
	 * rounds 1 to max_round - 1. Each button's tags give the board, round and game to reread. The
	 * score cell is the button id plus 1000, and the board button comes from the id_boardid tag.
	 * Masking is applied here too, so setting tmp_show_results and calling this method reveals one
	 * row.
	 */
	public void updateActivity() {
		Sqlhelper db = Sqlhelper.getInstance(this);		
		int i;
		i = total_number_of_boards;
		chosenbuttonid = total_number_of_boards;

		// For example, 3 boards per round and max_round 5 scan ids 3 to 14: round 1 covers 3 to 5
		// and round 4 covers 12 to 14.
		for (i = total_number_of_boards; i < total_number_of_boards * max_round; ++i){
			// Every id in the range is expected to be a Button carrying the tags that onCreate
			// set.
			final Button chosen_button = (Button) findViewById(i);
			chosenbuttonround = Integer.parseInt(chosen_button.getTag(R.id.id_round).toString());
			chosenbuttongameid = Integer.parseInt(chosen_button.getTag(R.id.id_gameid).toString());
			chosenbuttonboard = Integer.parseInt(chosen_button.getTag(R.id.id_board).toString());
			chosenbuttonboardid = Integer.parseInt(chosen_button.getTag(R.id.id_boardid).toString());			
			SavedResult res = db.getResult(chosenbuttonboard, chosenbuttonround, chosenbuttongameid);	
			if (res.round == 0) {
				chosenbuttonid = i+1;
				continue;
			}			
			// For skip or pass the word is shown; for an empty suit the text is cleared and the
			// tag set to "empty", so a tap opens the entry dialog.
			if (res.suit.equals("")  || res.suit.equals(getResources().getString(R.string.contr_skip)) || res.suit.equals(getResources().getString(R.string.contr_pass)) ) {
				if (res.suit.equals(getResources().getString(R.string.contr_skip)) || res.suit.equals(getResources().getString(R.string.contr_pass)) ) {
					chosen_button.setTag(R.id.id_decl,res.suit);
					Spannable str = new SpannableString(res.suit);
					str.setSpan(new RelativeSizeSpan(scalefactor), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					chosen_button.setText(str);
				}
				else if (res.suit.equals("")) {
					chosen_button.setTag(R.id.id_decl,"empty");
					chosen_button.setText("");
				}
			}
			else {
				// A valid contract is rebuilt exactly as in onCreate: declarer, level, coloured
				// suit, doubling and tricks text.
				chosenbuttonid = i;
				/*
				 * Här har vi ett giltigt suit
				 */
				Spannable str3 = new SpannableString(res.declarer); 
				str3.setSpan(new RelativeSizeSpan(scalefactor), 0, str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
				Spannable str4 = new SpannableString(" " + Integer.toString(res.level) + " ");
				Spannable str5 = new SpannableString(res.suit);
				Spannable str6 = new SpannableString(res.doubled);						
				str4.setSpan(new RelativeSizeSpan(scalefactor), 0, str4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				str5.setSpan(new RelativeSizeSpan(scalefactor), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
				str6.setSpan(new RelativeSizeSpan(scalefactor), 0, str6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
				if (res.suit.equals(getResources().getString(R.string.new_club))) {
					str5.setSpan(new ForegroundColorSpan(clubcolour), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					str5.setSpan(new CustomTypefaceSpan(card_font), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				else if (res.suit.equals(getResources().getString(R.string.new_diamond))) {
					str5.setSpan(new ForegroundColorSpan(diamondcolour), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					str5.setSpan(new CustomTypefaceSpan(card_font), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				else if (res.suit.equals(getResources().getString(R.string.new_heart))) {
					str5.setSpan(new ForegroundColorSpan(heartcolour), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					str5.setSpan(new CustomTypefaceSpan(card_font), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				else if (res.suit.equals(getResources().getString(R.string.new_spade))) {
					str5.setSpan(new ForegroundColorSpan(spadecolour), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					str5.setSpan(new CustomTypefaceSpan(card_font), 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
				Spanned contract_str = (Spanned) TextUtils.concat(str3, str4, str5, str6);
				Spannable str7 = new SpannableString(" " + db.getTricksText(res.tricks, res.level));
				str7.setSpan(new RelativeSizeSpan(scalefactor), 0, str7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Spanned result_str = (Spanned) TextUtils.concat(contract_str, str7);				
				chosen_button.setTag(R.id.id_decl,res.suit);
				chosen_button.setText(result_str);			
			}
			// A ruling overrides whatever text the branches above set, and retags the button so a
			// tap opens the ruling dialog.
			if (!res.ruling.equals("")) {
				chosen_button.setTag(R.id.id_decl,"ruling");
				Spannable tmpstr = new SpannableString(res.ruling);
				tmpstr.setSpan(new RelativeSizeSpan(scalefactor), 0, tmpstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				chosen_button.setText(tmpstr);
			}
			final TextView contr_future = (TextView) findViewById(chosenbuttonid + 1000);
			ContractFunctions contr = new ContractFunctions(this);
			int score = contr.Score(res.level, res.tricks, res.suit, res.declarer, res.board, res.doubled, this);
			// The sign is flipped for an East or West declarer; for example, 420 becomes -420.
			if (res.declarer.equals(getResources().getString(R.string.E)) || res.declarer.equals(getResources().getString(R.string.W)))
				score = -score;
			Spannable str8 = new SpannableString(Integer.toString(score));
			str8.setSpan(new RelativeSizeSpan(scalefactor), 0, str8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Zero scores and skip or pass rows get an empty cell. The test compares the text, so
			// only an exact 0 is blanked.
			if (str8.toString().equals("0") || res.suit.equals(getResources().getString(R.string.contr_skip)) || res.suit.equals(getResources().getString(R.string.contr_pass)) )
				contr_future.setText("");
			else
				contr_future.setText(str8);
			
			// The board button status is refreshed with the same codes as in onCreate, using a
			// second read of the result by its own board, round and game.
			final BoardButton chosen_board_button = (BoardButton)findViewById(chosenbuttonboardid);
			if (db.ResultExists(res.board,res.round,res.gameid)) {	
				SavedResult rea = db.getResult(res.board,res.round,res.gameid);
				if (rea.suit.equals(getResources().getString(R.string.contr_skip))) {
					chosen_board_button.setplayed(2);
				}
				else {
					if (!rea.ruling.equals("")) {
						chosen_board_button.setEnabled(false);
						chosen_board_button.setplayed(3);
					}
					else {
						chosen_board_button.setplayed(1);
					}
				}
				if (rea.reported == 1) {
					chosen_board_button.setsent(true);
				}
				else {
					chosen_board_button.setsent(false);
				}
			}
			else {
				chosen_board_button.setplayed(0);
			}
			// With hiding on, every row except the one at tmp_show_results is masked again, so
			// revealing a new row hides the one revealed before.
			if (hide_results && tmp_show_results != i) {
				contr_future.setText("");
				Spannable hidden_str = new SpannableString(getResources().getString(R.string.clicktoshow));
				hidden_str.setSpan(new RelativeSizeSpan(scalefactor), 0, hidden_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);							
				chosen_button.setText(hidden_str);
			}
			chosenbuttonid = i+1;
		}
	}
	
	
	/**
	 * Back finishes the activity. When the round setting is present and nonzero, it first walks
	 * forward from that round, counting saved results among the round's boards starting at
	 * start_board. It moves to the next round only while all boards_per_round results are saved
	 * and the round is not the last one, number_of_rounds.
	 */
	OnClickListener backlyssnare = new OnClickListener() { 
		public void onClick(View v) { 
			
			Sqlhelper db = Sqlhelper.getInstance(AdminResultsActivity.this);	
		    int round = 0;
			if (!db.get_setting("round").equals(""))
				round = Integer.parseInt(db.get_setting("round"));
			if (round == 0)
				AdminResultsActivity.this.finish();
			else {
				// Unlike round, these three settings are parsed without an empty check, so each
				// must hold a number or parseInt throws.
				int gameid = Integer.parseInt(db.get_setting("gameid"));
				int boards_per_round = Integer.parseInt(db.get_setting("boards_per_round"));
				int nr_rounds = Integer.parseInt(db.get_setting("number_of_rounds"));
				RoundMovement r;
				int i, cnt;
				cnt = 0;
				while (true) {
					r = new RoundMovement();
					r = db.getRoundMovement(round, gameid);
					i = r.start_board;
					while (i < r.start_board+boards_per_round) {
						if (db.ResultExists(i, round, gameid))
							++cnt;
						++i;
					}
					// For example, with 3 boards per round, round 2 with all 3 results saved moves
					// on to round 3, and round 3 with only 2 saved stops the walk there.
					if (cnt != boards_per_round || round == nr_rounds)
						break;
					else {
						cnt = 0;
						++round;
					}						
				}
				AdminResultsActivity.this.finish();
			}
		} 
	}; 	

	
	

	/**
	 * Handles a tap on any result button. It loads the row's tags into the chosenbutton fields,
	 * then either reveals a masked result or opens the dialog matching the row's state.
	 */
	OnClickListener adminresultslistener = new OnClickListener() { 
		public void onClick(View p) { 
			Sqlhelper.getInstance(AdminResultsActivity.this);		
			String decl = p.getTag(R.id.id_decl).toString();
			chosenbuttonround = Integer.parseInt(p.getTag(R.id.id_round).toString());
			chosenbuttongameid = Integer.parseInt(p.getTag(R.id.id_gameid).toString());
			chosenbuttonboard = Integer.parseInt(p.getTag(R.id.id_board).toString());
			chosenbuttonns = Integer.parseInt(p.getTag(R.id.id_ns).toString());
			chosenbuttonew = Integer.parseInt(p.getTag(R.id.id_ew).toString());
			chosenbuttonid = p.getId();
			chosenbuttonboardid = Integer.parseInt(p.getTag(R.id.id_boardid).toString());
			// The first tap on a masked, non-empty row only reveals it. Tapping id 7 shows it,
			// tapping 7 again opens its dialog, and tapping 8 instead reveals 8 and masks 7. With
			// hiding off, or on an empty row, the dialog opens at once.
			if (hide_results && tmp_show_results != chosenbuttonid && !decl.equals("empty")) {
				tmp_show_results = chosenbuttonid;
				updateActivity();
			}
			else {				
				// The dialog is chosen by id_decl: skip, pass, ruling, empty, or otherwise a
				// contract. Skip uses its own layout and listener, while pass, ruling and empty
				// share the admin_change_pass layout and passlistener.
				if (decl.equals(getResources().getString(R.string.contr_skip))) {
					dlg = new Dialog(context,android.R.style.Theme_Holo_Light_Dialog);
					dlg.setTitle(getResources().getString(R.string.change_skip));
					dlg.setContentView(R.layout.admin_change_skip);	
					Button b1 = (Button) dlg.findViewById(R.id.Button1);
					b1.setOnClickListener(skiplistener);
					b1 = (Button) dlg.findViewById(R.id.Button2);
					b1.setOnClickListener(skiplistener);
					Context context = AdminResultsActivity.this.context;		
					Display display = AdminResultsActivity.this.getWindowManager().getDefaultDisplay();
					int width = display.getWidth();
					int height = display.getHeight();
					Log.v("width", "" + width);
					Log.v("height", "" + height);
					// The dialog window is sized from the display at 6/7 of the width and 2/5 of
					// the height, for example 925 by 768 on a 1080 by 1920 screen.
					dlg.getWindow().setLayout((6 * width) / 7, (2 * height) / 5);
					dlg.show();		
				}
				else if (decl.equals(getResources().getString(R.string.contr_pass))) {
					dlg = new Dialog(context,android.R.style.Theme_Holo_Light_Dialog);
					dlg.setTitle(getResources().getString(R.string.change_pass));
					dlg.setContentView(R.layout.admin_change_pass);	
					Button b1 = (Button) dlg.findViewById(R.id.Button1);
					b1.setOnClickListener(passlistener);
					b1 = (Button) dlg.findViewById(R.id.Button2);
					b1.setOnClickListener(passlistener);						
					b1 = (Button) dlg.findViewById(R.id.Button3);
					b1.setOnClickListener(passlistener);	
					Context context = AdminResultsActivity.this.context;		
					Display display = AdminResultsActivity.this.getWindowManager().getDefaultDisplay();
					int width = display.getWidth();
					int height = display.getHeight();
					Log.v("width", "" + width);
					Log.v("height", "" + height);
					dlg.getWindow().setLayout((6 * width) / 7, (2 * height) / 5);
					dlg.show();		
				}	
				else if (decl.equals("ruling")) {
					dlg = new Dialog(context,android.R.style.Theme_Holo_Light_Dialog);
					dlg.setTitle(getResources().getString(R.string.change_ruling));
					dlg.setContentView(R.layout.admin_change_pass);	
					Button b1 = (Button) dlg.findViewById(R.id.Button1);
					b1.setOnClickListener(passlistener);
					b1 = (Button) dlg.findViewById(R.id.Button2);
					b1.setOnClickListener(passlistener);						
					b1 = (Button) dlg.findViewById(R.id.Button3);
					b1.setOnClickListener(passlistener);	
					Context context = AdminResultsActivity.this.context;		
					Display display = AdminResultsActivity.this.getWindowManager().getDefaultDisplay();
					int width = display.getWidth();
					int height = display.getHeight();
					Log.v("width", "" + width);
					Log.v("height", "" + height);
					dlg.getWindow().setLayout((6 * width) / 7, (2 * height) / 5);
					dlg.show();					
				}
				else if (decl.equals("empty")) {
					// For an empty row the first button is relabelled with contr_result, so
					// passlistener's matching branch opens entry at the level step.
					dlg = new Dialog(context,android.R.style.Theme_Holo_Light_Dialog);
					dlg.setTitle(getResources().getString(R.string.enter));
					dlg.setContentView(R.layout.admin_change_pass);	
					Button b1 = (Button) dlg.findViewById(R.id.Button1);
					b1.setText(getResources().getString(R.string.contr_result));
					b1.setOnClickListener(passlistener);
					b1 = (Button) dlg.findViewById(R.id.Button2);
					b1.setOnClickListener(passlistener);						
					b1 = (Button) dlg.findViewById(R.id.Button3);
					b1.setOnClickListener(passlistener);	
					Context context = AdminResultsActivity.this.context;		
					Display display = AdminResultsActivity.this.getWindowManager().getDefaultDisplay();
					int width = display.getWidth();
					int height = display.getHeight();
					Log.v("width", "" + width);
					Log.v("height", "" + height);
					dlg.getWindow().setLayout((6 * width) / 7, (2 * height) / 5);
					dlg.show();					
				}							
				else { 					
					dlg = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
					dlg.setTitle(getResources().getString(R.string.change_result));
					dlg.setContentView(R.layout.admin_change_result);	
					Button b1 = (Button) dlg.findViewById(R.id.Button1);
					if (decl.equals(getResources().getString(R.string.contr_pass)) || decl.equals(getResources().getString(R.string.contr_skip)) 
							|| decl.equals("ruling") || decl.equals("empty"))
						b1.setEnabled(false);
					else
						b1.setEnabled(true);
					b1.setOnClickListener(resultlistener);
					b1 = (Button) dlg.findViewById(R.id.Button2);
					b1.setOnClickListener(resultlistener);						
					b1 = (Button) dlg.findViewById(R.id.Button3);
					b1.setOnClickListener(resultlistener);	
					b1 = (Button) dlg.findViewById(R.id.Button4);
					b1.setOnClickListener(resultlistener);					
					Context context = AdminResultsActivity.this.context;		
					Display display = AdminResultsActivity.this.getWindowManager().getDefaultDisplay();
					int width = display.getWidth();
					int height = display.getHeight();
					Log.v("width", "" + width);
					Log.v("height", "" + height);
					dlg.getWindow().setLayout((6 * width) / 7, (3 * height) / 5);
					dlg.show();
				}
			}
		} 
	}; 
	

	/**
	 * Actions of the skip dialog. Like the other dialog listeners it dismisses dlg and dispatches
	 * on the tapped button's label text, so the layout's labels must equal these string resources;
	 * a label matching none only closes the dialog.
	 */
	OnClickListener skiplistener = new OnClickListener() { 
		public void onClick(View p) { 
			
			dlg.dismiss();
			Button b = (Button) p;
			String str = b.getText().toString();
			if (str.equals(getResources().getString(R.string.contr_result))) {
				/*
				 * Gå direkt till nivådialogen
				 */
				Intent myIntent = new Intent(AdminResultsActivity.this,
						AdminChangeResultActivity.class);
				// AdminChangeResultActivity receives the row's round, board, game and pairs, plus
				// skipto naming the step to jump to, here the level step.
				myIntent.putExtra("round",chosenbuttonround);
				myIntent.putExtra("board",chosenbuttonboard);
				myIntent.putExtra("gameid",chosenbuttongameid);
				myIntent.putExtra("ns",chosenbuttonns);
				myIntent.putExtra("ew",chosenbuttonew);
				myIntent.putExtra("skipto","level");
				startActivity(myIntent);				
			}
			else if (str.equals(getResources().getString(R.string.ruling))) {
				/*
				 * Lägg in ett ruling för detta bord och denna rond. Gå direkt
				 * till rulingdialogen.
				 */
				Intent myIntent = new Intent(AdminResultsActivity.this,
						AdminChangeResultActivity.class);
				myIntent.putExtra("round",chosenbuttonround);
				myIntent.putExtra("board",chosenbuttonboard);
				myIntent.putExtra("gameid",chosenbuttongameid);
				myIntent.putExtra("ns",chosenbuttonns);
				myIntent.putExtra("ew",chosenbuttonew);
				// The ruling label sends skipto "ruling" so the change screen opens at its ruling
				// step.
				myIntent.putExtra("skipto","ruling");
				startActivity(myIntent);	
			}
		}
	};
	

	/**
	 * Actions shared by the pass, ruling and empty dialogs: contr_result and replace both jump to
	 * the level step, ruling to the ruling step, and contr_skip to the skip step.
	 */
	OnClickListener passlistener = new OnClickListener() { 
		public void onClick(View p) { 
			
			dlg.dismiss();
			Button b = (Button) p;
			String str = b.getText().toString();
			if (str.equals(getResources().getString(R.string.contr_result))) {
				/*
				 * Gå direkt till nivådialogen
				 */
				Intent myIntent = new Intent(AdminResultsActivity.this,
						AdminChangeResultActivity.class);
				myIntent.putExtra("round",chosenbuttonround);
				myIntent.putExtra("board",chosenbuttonboard);
				myIntent.putExtra("gameid",chosenbuttongameid);
				myIntent.putExtra("ns",chosenbuttonns);
				myIntent.putExtra("ew",chosenbuttonew);
				myIntent.putExtra("skipto","level");
				startActivity(myIntent);				
			}
			else if (str.equals(getResources().getString(R.string.replace))) {
				/*
				 * Gå direkt till nivådialogen
				 */
				Intent myIntent = new Intent(AdminResultsActivity.this,
						AdminChangeResultActivity.class);
				myIntent.putExtra("round",chosenbuttonround);
				myIntent.putExtra("board",chosenbuttonboard);
				myIntent.putExtra("gameid",chosenbuttongameid);
				myIntent.putExtra("ns",chosenbuttonns);
				myIntent.putExtra("ew",chosenbuttonew);
				myIntent.putExtra("skipto","level");
				startActivity(myIntent);				
			}
			else if (str.equals(getResources().getString(R.string.ruling))) {
				/*
				 * Lägg in ett ruling för detta bord och denna rond. Gå direkt
				 * till rulingdialogen.
				 */
				Intent myIntent = new Intent(AdminResultsActivity.this,
						AdminChangeResultActivity.class);
				myIntent.putExtra("round",chosenbuttonround);
				myIntent.putExtra("board",chosenbuttonboard);
				myIntent.putExtra("gameid",chosenbuttongameid);
				myIntent.putExtra("ns",chosenbuttonns);
				myIntent.putExtra("ew",chosenbuttonew);
				myIntent.putExtra("skipto","ruling");
				startActivity(myIntent);	
			}
			else if (str.equals(getResources().getString(R.string.contr_skip))) {
				Intent myIntent = new Intent(AdminResultsActivity.this,
						AdminChangeResultActivity.class);
				myIntent.putExtra("round",chosenbuttonround);
				myIntent.putExtra("board",chosenbuttonboard);
				myIntent.putExtra("gameid",chosenbuttongameid);
				myIntent.putExtra("ns",chosenbuttonns);
				myIntent.putExtra("ew",chosenbuttonew);
				myIntent.putExtra("skipto","skip");
				startActivity(myIntent);	
			}
		}
	};
	
	
	
	/**
	 * Actions of the contract dialog: replace jumps to the level step, ruling and contr_skip to
	 * their own steps, and amend opens the change screen with an empty skipto.
	 */
	OnClickListener resultlistener = new OnClickListener() { 
		public void onClick(View p) { 
			
			dlg.dismiss();
			Button b = (Button) p;
			String str = b.getText().toString();
			if (str.equals(getResources().getString(R.string.replace))) {
				/*
				 * Gå direkt till nivådialogen
				 */
				Intent myIntent = new Intent(AdminResultsActivity.this,
						AdminChangeResultActivity.class);
				myIntent.putExtra("round",chosenbuttonround);
				myIntent.putExtra("board",chosenbuttonboard);
				myIntent.putExtra("gameid",chosenbuttongameid);
				myIntent.putExtra("ns",chosenbuttonns);
				myIntent.putExtra("ew",chosenbuttonew);
				myIntent.putExtra("skipto","level");
				startActivity(myIntent);				
			}
			else if (str.equals(getResources().getString(R.string.ruling))) {
				/*
				 * Lägg in ett ruling för detta bord och denna rond. Gå direkt
				 * till rulingdialogen.
				 */
				Intent myIntent = new Intent(AdminResultsActivity.this,
						AdminChangeResultActivity.class);
				myIntent.putExtra("round",chosenbuttonround);
				myIntent.putExtra("board",chosenbuttonboard);
				myIntent.putExtra("gameid",chosenbuttongameid);
				myIntent.putExtra("ns",chosenbuttonns);
				myIntent.putExtra("ew",chosenbuttonew);
				myIntent.putExtra("skipto","ruling");
				startActivity(myIntent);	
			}
			else if (str.equals(getResources().getString(R.string.contr_skip))) {
				Intent myIntent = new Intent(AdminResultsActivity.this,
						AdminChangeResultActivity.class);
				myIntent.putExtra("round",chosenbuttonround);
				myIntent.putExtra("board",chosenbuttonboard);
				myIntent.putExtra("gameid",chosenbuttongameid);
				myIntent.putExtra("ns",chosenbuttonns);
				myIntent.putExtra("ew",chosenbuttonew);
				myIntent.putExtra("skipto","skip");
				startActivity(myIntent);	
			}
			else if (str.equals(getResources().getString(R.string.amend))) {
				/*
				 * Ändra
				 */
				Intent myIntent = new Intent(AdminResultsActivity.this,
						AdminChangeResultActivity.class);
				myIntent.putExtra("round",chosenbuttonround);
				myIntent.putExtra("board",chosenbuttonboard);
				myIntent.putExtra("gameid",chosenbuttongameid);
				myIntent.putExtra("ns",chosenbuttonns);
				myIntent.putExtra("ew",chosenbuttonew);
				// Amend is the only action that passes an empty skipto.
				myIntent.putExtra("skipto","");
				startActivity(myIntent);	
			}
		}
	};
	
	
    /**
     * Help button
     */ 
    
    
    OnClickListener helplistener = new OnClickListener() {
    	
    	// Shows the results help page in a full-screen dialog unless help is switched off.
    	@Override
    	public void onClick(View v) {
    		
			AlertDialog.Builder alert = new AlertDialog.Builder(AdminResultsActivity.this);
			    	        	            
			alert.setTitle(AdminResultsActivity.this.getResources().getString(R.string.help_text));

			    // Returning true from onCheckIsTextEditor lets the soft keyboard attach to this
			    // WebView; onPageFinished below hides the keyboard again after each page loads.
			    WebView wv = new WebView(AdminResultsActivity.this) {
			    	@Override
			    	public boolean onCheckIsTextEditor() {
			    		return true;
			    	}
			    };
				Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());	
				// A suppresshelp setting of "1" returns before anything is loaded or shown.
				if (db.get_setting("suppresshelp").equals("1"))
					return;

			    wv.loadUrl("file:///android_asset/Help/html/results__td_.html");
			    	
			    wv.getSettings().setBuiltInZoomControls(true);
			    wv.getSettings().setUseWideViewPort(true);
			    wv.setWebViewClient(new WebViewClient()
		        {
		            // Links are loaded into this same WebView instead of being handed to another
		            // app.
		            public boolean shouldOverrideUrlLoading(WebView view, String url){
		                view.loadUrl(url);
		                return true; // Indicates WebView to NOT load the url;
		            }
		            public void onPageFinished(WebView view, String url) {
		                super.onPageFinished(view, url);
		                InputMethodManager imm = (InputMethodManager)getSystemService(
		                		AdminResultsActivity.INPUT_METHOD_SERVICE);
		                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		                }
		            });
				    
				// The close button's handler is empty; the dialog dismisses itself when the button
				// is pressed.
				alert.setNegativeButton(getResources().getString(R.string.close),
				   new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
				            	// Canceled.
				    		}
				    	});

				AlertDialog d = alert.setView(wv).create();

				// The window is resized to fill the screen after show(), once the dialog's window
				// attributes exist to be copied and overridden.
				d.show();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(d.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				d.getWindow().setAttributes(lp);
			}
    };

    /**
     * End help button
     */                 
	

	 @Override
	  public void onResume() {
       // The refresh runs on every resume, including the first one after onCreate and each return
       // from AdminChangeResultActivity, so changes made there appear here.
       overridePendingTransition(0, 0);
	   updateActivity();  
	   super.onResume();
	  }	
	


}
