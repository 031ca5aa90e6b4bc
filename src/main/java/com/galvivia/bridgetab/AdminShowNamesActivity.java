/*
 * Shows a scrolling list of the rounds stored for the current game. One round is expanded to its
 * N, S, E and W player names, and every other round is shown as a button. onCreate builds the list
 * from stored settings and fills the expanded round with names kept in the local settings.
 * Pressing a round's button stores that round in chosen_round and sends a names request for its
 * pairs through CommunicationFunctions; commlistener then unpacks the reply into the four name
 * fields and calls updateActivity, which rebuilds the list around them. The number of rounds is
 * found by calling getRoundMovement for rounds 1, 2, 3 and so on until it returns round 0.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvivia.bridgetab.CommunicationFunctions.OnComFinishedListener;

/**
 * Screen state is kept in fields so that the button listener, the reply listener and
 * updateActivity, which run at different times, can share it.
 */
public class AdminShowNamesActivity extends Activity {
	Dialog dlg;
	/**
	 * Holds the CommunicationFunctions object of the latest names request. nameslistener replaces
	 * it on every click, and commlistener reads return_message and data from it, so the reply is
	 * read from the object that sent the request.
	 */
	CommunicationFunctions comm;
	float scalefactor=(float) 1.0;
	final Context context = this;
	int boardid=0;
	int total_number_of_boards=0;
	/**
	 * The round whose names are shown in full; every other round gets a button. It starts at 1, is
	 * taken from the "round" setting in onCreate when that setting is not empty, and is set by
	 * nameslistener from the pressed button's id.
	 */
	int chosen_round=1;
	/**
	 * The four name fields are filled by commlistener from a reply and read by updateActivity.
	 * They are reset to "" when the exchange reports no usable reply.
	 */
	String northname="";
	String eastname="";
	String westname="";
	String southname="";
	/**
	 * Text size in pixels, read from the "device_fontsize" setting; the section and table heading
	 * uses twice this value.
	 */
	int deal_text_size;
	/**
	 * One past the highest round found, so the rounds listed are 1 to max_round-1, and max_round-1
	 * is the total printed in every round label.
	 */
	int max_round;

	/**
	 * Builds the screen once: window setup, headings, buttons and then the round list. In this
	 * first build the expanded round shows the player names stored in the local settings, not
	 * names received over the network.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing zero for both animation resources switches off the transition animation into
		// this screen.
		overridePendingTransition(0, 0);
		// requestWindowFeature has to run before setContentView, because the framework refuses
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_admin_show_names);
		Sqlhelper db;
		db=Sqlhelper.getInstance(this.getApplicationContext());
		String device_orientation=db.get_setting("orientation");
		// An empty orientation setting counts as "normal", so the screen opens in portrait; any
		// other value turns it upside down with reverse portrait.
		if(device_orientation.equals("normal") || device_orientation.equals(""))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);				 
		String s="";
		s=db.get_setting("device_fontsize");
        // The font size setting has to hold a decimal integer; Integer.parseInt throws
        // NumberFormatException on an empty or non-numeric value.
        deal_text_size=Integer.parseInt(s);

	 	TextView tablelabel = (TextView) findViewById(R.id.tabletext);
	    String tekstsum1="";
	    Spannable wordtoSpan1;
	    tekstsum1=(String) getResources().getText(R.string.tabletext);
	    wordtoSpan1 = new SpannableString(tekstsum1);
		// COMPLEX_UNIT_PX makes the stored size a raw pixel count rather than a scaled sp value.
		tablelabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,deal_text_size);
	    tablelabel.setText(wordtoSpan1);
	      
		String sectiontable="";
		String section="";
		String tableno="";
		section=db.get_setting("section");
		tableno=db.get_setting("tableno");
		// The heading is the section and the table number joined by one space, so section "A" and
		// table "3" give "A 3".
		sectiontable=section+" "+tableno;
		
		TextView sectionandtable = (TextView) findViewById(R.id.sectionandtable);
	    String tableno_and_section="";
	    Spannable wordtoSpan0;
	    tableno_and_section=sectiontable;
	    wordtoSpan0 = new SpannableString(tableno_and_section);
		sectionandtable.setTextSize(TypedValue.COMPLEX_UNIT_PX,deal_text_size*2);
	    wordtoSpan0.setSpan(new ForegroundColorSpan(0xff008800), 0, wordtoSpan0.length(), 33);
		sectionandtable.setText(wordtoSpan0);
	      
		
		
		VerticalTextButton2 helpbutton = (VerticalTextButton2)findViewById(R.id.help_button);
		String tekst="";
	    Spannable wordtoSpan;  
	    tekst=(String) getResources().getText(R.string.help);
		wordtoSpan = new SpannableString(tekst);
		wordtoSpan.setSpan(new ForegroundColorSpan(0xff008800), 0, wordtoSpan.length(), 33);
		
		
        helpbutton.set_label(getResources().getString(R.string.help));
        helpbutton.setTextColor(getResources().getColor(R.color.green3));
		helpbutton.setYLimit(0.8f);
		helpbutton.setSquareY();
		// helplistener opens the help dialog, but shows nothing when the suppresshelp setting is
		// "1".
		helpbutton.setOnClickListener(helplistener);	
		Button backbutton;
		backbutton=  (Button)findViewById(R.id.button_back);
		// backlyssnare only finishes the activity, so the previous screen on the back stack
		// returns.
		backbutton.setOnClickListener(backlyssnare);
	    SpannableString wordtoSpan2;
	    String tekst2="";
	    tekst2=(String) getResources().getText(R.string.back);
	    wordtoSpan2 = new SpannableString(tekst2);
	    backbutton.setText(wordtoSpan2);
		backbutton.setTextSize(TypedValue.COMPLEX_UNIT_PX,deal_text_size);
		// Every round row is appended to this container in order; updateActivity empties and
		// refills the same container.
		LinearLayout scroll_restults=(LinearLayout) findViewById(R.id.scroll_results);
		String gameid_c="";
	    int gameid=0;
	    gameid_c=db.get_setting("gameid");
	    
	    // An empty gameid setting leaves gameid at 0, and that 0 is still passed to
	    // getRoundMovement.
	    if(!gameid_c.equals(""))
	    	gameid=Integer.parseInt(gameid_c);
	    String  bpr_c;
	    int boards_per_round=0;
	    bpr_c=db.get_setting("boards_per_round");
	    if(!bpr_c.equals(""))
	    	boards_per_round=Integer.parseInt(bpr_c);
	    // bpr_c is reused for the "round" setting; an empty value keeps chosen_round at 1.
	    bpr_c=db.get_setting("round");
	    if(!bpr_c.equals(""))
	    	chosen_round=Integer.parseInt(bpr_c);
	    RoundMovement roundmovement;
	    max_round=0;
	    // Because of the pre-increment the first lookup is round 1, and max_round ends one past
	    // the last round found. With rounds 1 to 3 stored, lookups 1, 2 and 3 succeed, lookup 4
	    // returns round 0, and max_round is 4. The loop has no other exit, so it depends on
	    // getRoundMovement returning round 0 for a missing round.
	    do{
	    	roundmovement=db.getRoundMovement(++max_round,gameid);
	    }while(roundmovement.round!=0);
	    // After the loop roundmovement.round is always 0, so this branch runs exactly when
	    // max_round is 1, meaning round 1 was not found; the list then stays empty.
	    if(max_round==1 && roundmovement.round==0){
	    		// No names shown
	    }
	    else{
	    	// Each round adds a 3-pixel black separator, then either its name rows or its button,
	    	// then a second separator.
	    	for(int round=1;round<max_round;round++){
	    		roundmovement=db.getRoundMovement(round,gameid);
	    		LinearLayout line=new LinearLayout(this);
	    		// The height of 3 is in pixels; the same params object is reused for the closing
	    		// separator of this round.
	    		LinearLayout.LayoutParams lineparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,3);
	    		line.setBackgroundColor(0xff000000);
	    		line.setLayoutParams(lineparams);
	    		scroll_restults.addView(line);
	    		LinearLayout round_layout=new LinearLayout(this);
	    		LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	    		llp.setMargins(5, 5, 5, 5);
	    		round_layout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	    		round_layout.setLayoutParams(llp);
	    		TextView  score=new TextView(this);
	    		Spannable wordtoSpan3;  
				String tekst4="";
				// The label is the round abbreviation, a space, the round number and the total in
				// brackets, plus a trailing space; round 2 of 3 ends in "2(3) ".
				tekst4=getResources().getString(R.string.round_abbr)+" ";
				tekst4+=round;
				tekst4+="(";
				tekst4+=(max_round-1);
				tekst4+=") ";
				wordtoSpan3 = new SpannableString(tekst4);   
				score.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
				score.setText(wordtoSpan3);
				round_layout.addView(score);
				// The plain label row is added only for the chosen round; for other rounds the
				// same label text is shown inside the button instead.
				if(chosen_round==round)
					scroll_restults.addView(round_layout);
				if(chosen_round!=round){
					LinearLayout llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				
					// A width of 0 with weight 1 makes the button fill the whole width of its
					// horizontal row.
					Button show_names=new Button(this);
					LinearLayout.LayoutParams buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					show_names.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					show_names.setText(getResources().getString(R.string.names)+"\n"+
						tekst4);
					show_names.setLayoutParams(buttonparams_header);
					// The id encodes the round as 10000 plus the round number, so round 3 gets id
					// 10003; nameslistener subtracts 10000 to get the round back.
					show_names.setId(10000+round);
					show_names.setOnClickListener(nameslistener);
					llnames.addView(show_names);
					scroll_restults.addView(llnames);
					}
				else{
					// The chosen round becomes eight full-width rows in this order: N heading, N
					// name, S heading, S name, E heading, E name, W heading, W name.
					LinearLayout llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					TextView n_name=new TextView(this);
					LinearLayout.LayoutParams buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					n_name.setText(getResources().getString(R.string.N));
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					// In this first build the names come from the player_N_name, player_S_name,
					// player_E_name and player_W_name settings.
					String name=db.get_setting("player_N_name");
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					
					n_name.setText(name);
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					n_name.setText(getResources().getString(R.string.S));
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					name=db.get_setting("player_S_name");
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					n_name.setText(name);
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					n_name.setText(getResources().getString(R.string.E));
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					name=db.get_setting("player_E_name");
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					n_name.setText(name);
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					n_name.setText(getResources().getString(R.string.W));
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					name=db.get_setting("player_W_name");
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					n_name.setText(name);
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
				}
				// Closing separator of the round; it reuses lineparams from the opening separator.
				LinearLayout line2=new LinearLayout(this);
	    		line2.setLayoutParams(lineparams);
	    		line2.setBackgroundColor(0xff000000);
	    		scroll_restults.addView(line2);
	    	}
	    		
	    }	
        
        
      
	}
	
	/**
	 * Returning true lets the inflated show_names menu be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_names, menu);
		return true;
	}
	/**
	 * Opens this screen's help page in a full-size dialog, unless help is suppressed.
	 */
	OnClickListener helplistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			/** Creating the Alert Dialog Builder class for the help popup dialog **/
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AdminShowNamesActivity.this);
	         
	        // Setting Dialog Title
	        alertDialog.setTitle(getResources().getString(R.string.help_text));
	         
	        // Reporting itself as a text editor lets the input method connect to the WebView, so
	        // the soft keyboard can type into the page.
	        final WebView wv= new WebView(AdminShowNamesActivity.this){
	        	public boolean onCheckIsTextEditor(){
	        		return true;
	        	}
	        };
	 
	        Sqlhelper db;
	        db=Sqlhelper.getInstance(getApplicationContext());
	        String show_help="1";
	        // A value of "1" turns help off. The check runs after the WebView has been created,
	        // and the early return then shows no dialog.
	        show_help=db.get_setting("suppresshelp");
	        if(show_help.equals("1"))
	        	return;
	        
	        // Loads a page bundled in the app's assets folder.
	        wv.loadUrl("file:///android_asset/Help/html/names.html");
	        wv.getSettings().setBuiltInZoomControls(true);
	        wv.getSettings().setUseWideViewPort(true);
	        // shouldOverrideUrlLoading loads every clicked link into the same WebView and returns
	        // true, so navigation stays inside the dialog instead of passing the link to another
	        // app.
	        wv.setWebViewClient(new WebViewClient() {
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url)
			    {
			        view.loadUrl(url);
			        return true;
			    }
			    @Override
			    public void onPageFinished(WebView view, String url){
			          super.onPageFinished(view,url);
			        // After each page load, including pages reached through links, any soft
			        // keyboard open for this window is hidden.
			        InputMethodManager imm = (InputMethodManager)getSystemService(
			  				Context.INPUT_METHOD_SERVICE);
			  		  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			    }
	        });	
	 
	        // The empty handler is enough, because an AlertDialog button dismisses the dialog by
	        // itself after the handler returns.
	        alertDialog.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	            }
	        });
	 
	        alertDialog.setView(wv);
	        
	        // Showing Alert Message
	        final Dialog d=alertDialog.create();
	        
	        d.show();
	        // copyFrom keeps all of the dialog window's current attributes and changes only width
	        // and height to MATCH_PARENT. They are applied after show(), once the dialog is on
	        // screen.
	        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	        lp.copyFrom(d.getWindow().getAttributes());
	        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	        d.getWindow().setAttributes(lp);
	   	}	
	};
	
	
	/**
	 * Handles a round button: it recovers the round from the button id, loads that round's
	 * movement and sends a names request. The reply is handled later in commlistener.
	 */
	OnClickListener nameslistener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Buttons carry 10000 plus the round, so id 10003 sets chosen_round to 3. It is set
			// before the request is sent, so it stays changed even when no reply arrives.
			chosen_round=v.getId()-10000;
			Sqlhelper db;
			db=Sqlhelper.getInstance(AdminShowNamesActivity.this);
			// The gameid setting has to hold a decimal integer here; Integer.parseInt throws on an
			// empty value.
			int gameid=Integer.parseInt(db.get_setting("gameid"));
			int round_cnt=Integer.parseInt(db.get_setting("number_of_rounds"));
			RoundMovement roundmovement=new RoundMovement();
			roundmovement=db.getRoundMovement(chosen_round, gameid);
			
			// Each click creates a new CommunicationFunctions and stores it in comm. commlistener
			// is registered on it before sending, so the completion of this exchange reaches that
			// listener.
			comm=new CommunicationFunctions(AdminShowNamesActivity.this);
			comm.setOnComFinishedListener(commlistener);
			// The round's four pair numbers are passed to build the request as decimal strings, in
			// the order NS_pair, EW_pair, W_pair, S_pair.
			String message=comm.createNamesMessage(String.format("%d",roundmovement.NS_pair),String.format("%d",roundmovement.EW_pair),
					String.format("%d",roundmovement.W_pair),String.format("%d",roundmovement.S_pair));
			comm.sendReceive(message);
		}
		
	};
	
	/**
	 * Runs when the names exchange finishes and turns the reply into the four name fields.
	 */
	OnComFinishedListener commlistener = new OnComFinishedListener(){
		public void onComFinished(){
			Sqlhelper db;
			int []z;
			// q is a 20-slot buffer reused for every name; each block overwrites all 20 slots, so
			// nothing from one name carries into the next.
			int []q=new int[20];
			db=Sqlhelper.getInstance(getApplicationContext());
			
			// These four results mean there is no usable reply: the names are cleared and
			// updateActivity is not called, so the list already on screen stays as it was.
			if(comm.return_message[0].equals("noresponse") || comm.return_message[0].equals("timeout")
					 || comm.return_message[0].startsWith("nonetwork") || comm.return_message[0].startsWith("wrongnetwork")){
				northname="";
				southname="";
				eastname="";
				westname="";
			}
			else{
				// Only message number 61 is unpacked. For any other number the names keep their
				// earlier values, but the list is still rebuilt below.
				if(comm.getMessageNo(0)==61){
					// z[0] is skipped, then four blocks of 20 ints follow: north in 1 to 20, east
					// in 21 to 40, south in 41 to 60, west in 61 to 80. So z has to hold at least
					// 81 entries, and each block is copied into q and turned into text by
					// intToStr.
					z=comm.getData(0);
					int hh=0;
					for(int ss=1;ss<=20;ss++)
						q[hh++]=z[ss];				
					northname=comm.intToStr(q);
					
					hh=0;
					for(int ss=21;ss<=40;ss++)
						q[hh++]=z[ss];
					eastname=comm.intToStr(q);
				
					hh=0;
					for(int ss=41;ss<=60;ss++)
						q[hh++]=z[ss];		
					southname=comm.intToStr(q);
					
					hh=0;
					for(int ss=61;ss<=80;ss++)
						q[hh++]=z[ss];		
					westname=comm.intToStr(q);
				}
				
				// Rebuilds the list so the chosen round shows the names just received.
				updateActivity();
			}
			}
	};
	
	
	/**
	 * Back button handler; it closes this activity.
	 */
	OnClickListener backlyssnare = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Sqlhelper db;
			db=Sqlhelper.getInstance(AdminShowNamesActivity.this);
			AdminShowNamesActivity.this.finish();
		}
	};
	
	


	
	/**
	 * Rebuilds the round list from scratch after a names reply. It re-reads gameid and the font
	 * size, finds the number of rounds again and redraws every row. Unlike onCreate it keeps
	 * chosen_round from the last click and fills the expanded round from the name fields instead
	 * of the player settings.
	 */
	public void updateActivity(){
		Sqlhelper db;
		db=Sqlhelper.getInstance(getApplicationContext());
		LinearLayout scroll_restults=(LinearLayout) findViewById(R.id.scroll_results);
		// The old rows are removed first; otherwise the new rows would be appended below them.
		scroll_restults.removeAllViews();
		String gameid_c="";
	    int gameid=0;
	    gameid_c=db.get_setting("gameid");
	    
	    if(!gameid_c.equals(""))
	    	gameid=Integer.parseInt(gameid_c);
	    String  bpr_c;
	    int boards_per_round=0;
	    bpr_c=db.get_setting("boards_per_round");
	    if(!bpr_c.equals(""))
	    	boards_per_round=Integer.parseInt(bpr_c);
	    
	    String s="";
		s=db.get_setting("device_fontsize");
        deal_text_size=Integer.parseInt(s);

	    
	    
	    RoundMovement roundmovement;
	    max_round=0;
	    // Same round-finding loop as in onCreate: max_round ends one past the last round whose
	    // movement is found.
	    do{
	    	roundmovement=db.getRoundMovement(++max_round,gameid);
	    }while(roundmovement.round!=0);
	    if(max_round==1 && roundmovement.round==0){
	    		// No names shown
	    }
	    else{
	    	for(int round=1;round<max_round;round++){
	    		roundmovement=db.getRoundMovement(round,gameid);
	    		LinearLayout line=new LinearLayout(this);
	    		LinearLayout.LayoutParams lineparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,3);
	    		line.setBackgroundColor(0xff000000);
	    		line.setLayoutParams(lineparams);
	    		scroll_restults.addView(line);
	    		LinearLayout round_layout=new LinearLayout(this);
	    		LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	    		llp.setMargins(5, 5, 5, 5);
	    		round_layout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	    		round_layout.setLayoutParams(llp);
	    		TextView  score=new TextView(this);
	    		Spannable wordtoSpan3;  
				String tekst4="";
				tekst4=getResources().getString(R.string.round_abbr)+" ";
				tekst4+=round;
				tekst4+="(";
				tekst4+=(max_round-1);
				tekst4+=") ";
				wordtoSpan3 = new SpannableString(tekst4);   
				score.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
				score.setText(wordtoSpan3);
				round_layout.addView(score);
				// As in onCreate, only the chosen round gets the plain label row; every other
				// round gets a button whose id is 10000 plus its round number.
				if(chosen_round==round)
					scroll_restults.addView(round_layout);
				if(chosen_round!=round){
					LinearLayout llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				
					Button show_names=new Button(this);
					LinearLayout.LayoutParams buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					show_names.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					show_names.setText(getResources().getString(R.string.names)+"\n"+
						tekst4);
					show_names.setLayoutParams(buttonparams_header);
					show_names.setId(10000+round);
					show_names.setOnClickListener(nameslistener);
					llnames.addView(show_names);
					scroll_restults.addView(llnames);
					}
				else{
					LinearLayout llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					TextView n_name=new TextView(this);
					LinearLayout.LayoutParams buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					n_name.setText(getResources().getString(R.string.N));
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					// get_name is asked about the received north value. A non-empty answer
					// replaces the received text and an empty answer keeps it. The field itself is
					// overwritten, so a later rebuild passes the already replaced name to
					// get_name.
					String lookup_name=db.get_name(northname);
			    	if(!lookup_name.equals(""))
			    		northname=lookup_name;
					n_name.setText(northname);
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					n_name.setText(getResources().getString(R.string.S));
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					// Same lookup for south. The rows keep the N, S, E, W order even though the
					// reply carries east before south.
					lookup_name=db.get_name(southname);
			    	if(!lookup_name.equals(""))
			    		southname=lookup_name;
					n_name.setText(southname);
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					n_name.setText(getResources().getString(R.string.E));
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					// Same lookup for east; its result also replaces eastname for later rebuilds.
					lookup_name=db.get_name(eastname);
			    	if(!lookup_name.equals(""))
			    		eastname=lookup_name;
					n_name.setText(eastname);
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					n_name.setText(getResources().getString(R.string.W));
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
					llnames=new LinearLayout(this);
					llnames.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					n_name=new TextView(this);
					buttonparams_header=
						new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
					buttonparams_header.weight=(float) 1;
					n_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
					// Same lookup for west, the last of the four name rows.
					lookup_name=db.get_name(westname);
			    	if(!lookup_name.equals(""))
			    		westname=lookup_name;
					n_name.setText(westname);
					n_name.setLayoutParams(buttonparams_header);
					llnames.addView(n_name);
					scroll_restults.addView(llnames);
				}
				// Closing separator of the round; it shares lineparams with the opening one.
				LinearLayout line2=new LinearLayout(this);
	    		line2.setLayoutParams(lineparams);
	    		line2.setBackgroundColor(0xff000000);
	    		scroll_restults.addView(line2);
	    		
	    	}
	    		
	    }
	}
}
