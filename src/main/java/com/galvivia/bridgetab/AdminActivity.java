/*
 * Administration screen for a bridge table device. onCreate sizes and labels the buttons from
 * stored settings and wires each one to a listener that opens another screen, shows a dialog or
 * sends a server request. Each request click creates a fresh CommunicationFunctions and keeps it
 * in a field, so that the completion listener can read its return_message[0] status and data.
 * Settings read through the Sqlhelper singleton are the shared state. Most server actions first
 * check the "demo" and "ip" settings. From onResume to onPause, networkRunnable polls server
 * status every six seconds, and commcheckfinished sets the network icon and refreshes the battery
 * display.
 */
package com.galvivia.bridgetab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.BatteryFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every click handler and completion listener is a field holding an anonymous class, so all of
 * them share the activity's fields and resources.
 */
public class AdminActivity extends Activity {
	/**
	 * Created while the activity is constructed on the main thread, so its posted runnables run
	 * there and may touch views; networkRunnable reposts itself through this handler.
	 */
	Handler networkHandler = new Handler();
	int deal_text_size;
	/**
	 * Starts at 1 and is set to 2 or 2.5 in onCreate, depending on the screen width in dp.
	 */
	float scalefactor=1;
	/**
	 * Each CommunicationFunctions field holds the latest request of one kind, so its listener can
	 * read that object's return_message after completion; a new click replaces the previous
	 * object.
	 */
	CommunicationFunctions resendcomm;
	CommunicationFunctions logcomm;
	CommunicationFunctions bidlogcomm;
	CommunicationFunctions movementcomm;
	CommunicationFunctions namescomm;
	/**
	 * Shared between nameslistener, which builds and shows the dialog, and nameslistener2, which
	 * dismisses it when either of its buttons is pressed.
	 */
	Dialog dlg;
	BatteryFunctions battery;
	CommunicationFunctions servercomm;
	CommunicationFunctions pincomm;
    
    @Override
    public void onResume() {
		   // Passing 0 for both animation resources shows the screen without a transition;
		   // onCreate does the same.
		   overridePendingTransition(0, 0);
		   // A zero delay starts the server status poll at once on every resume; networkRunnable
		   // then keeps rescheduling itself until onPause removes it.
		   networkHandler.postDelayed(networkRunnable, 0);
		   super.onResume();
	 }
    
    @Override
	public void onPause() {
       super.onPause();
       // Removes the pending repost of networkRunnable, which stops the six-second loop while the
       // screen is hidden; the next onResume starts it again.
       networkHandler.removeCallbacks(networkRunnable);
	}
 
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_admin);
        final RelativeLayout  relheader=(RelativeLayout)findViewById(R.id.layoutheader);
        // This object is used only by the status poll in networkRunnable, and its listener
        // commcheckfinished draws the result.
        servercomm=new CommunicationFunctions(this);
		servercomm.setOnComFinishedListener(commcheckfinished);
		battery=new BatteryFunctions(this);
        Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float density = getResources().getDisplayMetrics().density;
		int pixelheight=metrics.heightPixels;
		// Converts pixels to dp. For example, 1080 pixels at density 3 gives 360 dp, which is
		// below 400, so scalefactor becomes 2.
		float dpWidth  = metrics.widthPixels / density;
		// The listener fires after a layout pass, once measured sizes exist; before then the rule
		// button's measured height would still be 0.
		if(relheader.getViewTreeObserver().isAlive()) {
			relheader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Regelknappen görs kvadratisk
					ImageButton rulebutton=(ImageButton)findViewById(R.id.rule_button);
					RelativeLayout.LayoutParams rullayout=(RelativeLayout.LayoutParams)rulebutton.getLayoutParams();
					rullayout.height=rulebutton.getMeasuredHeight();
					rullayout.width=rulebutton.getMeasuredHeight();
					rulebutton.setLayoutParams(rullayout);
	        		// The listener removes itself after its first run, so the button is sized only
	        		// once. The removal method has a different name below Jelly Bean, hence the
	        		// version branch.
	        		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	                    relheader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        		} else {
	                    relheader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	        		}
				}
			});
		}
    	if (dpWidth<400) {
    		scalefactor=(float)2;
    	} else {
    		scalefactor=(float)2.5;
    	}
		// Kollar inställningar som används: skärmstorlek (fontstorlek) 
        
        Sqlhelper db=Sqlhelper.getInstance(this.getApplicationContext());
        // The font size setting must hold an integer; an empty or non-numeric value makes parseInt
        // throw, and onCreate fails.
        deal_text_size=Integer.parseInt(db.get_setting("device_fontsize"));
        String orientation=db.get_setting("orientation");
        // An empty orientation setting is treated like "normal" and gives portrait; any other
        // value gives reverse portrait.
        if (orientation.equals("normal") || orientation.equals("")) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        
        // Tillbaka-knappen görs (kolumnettabell)
        final Button button_back = (Button)findViewById(R.id.button_back);
		button_back.setOnClickListener(backlyssnare);
        final SpannableString spanString = new SpannableString((String)getResources().getText(R.string.back));
        // Sizes are in raw pixels scaled from deal_text_size. With a stored size of 20, this
        // button gets 30 px, the table label 14 px, the section and table text 40 px and the home
        // button 16 px.
        button_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size*(float)(1.5));
        button_back.setText(spanString);
        
        // Resume-knappen görs (kolumnettabell)
        final Button button_resume = (Button)findViewById(R.id.button_resume);
		// Resume shares the back listener, so both buttons run the same checks and the same
		// finish-or-summary choice.
		button_resume.setOnClickListener(backlyssnare);
        final SpannableString spanString3 = new SpannableString((String)getResources().getText(R.string.resume));
        button_resume.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
        button_resume.setText(spanString3);
        
        // Tableno-name, byggs endast om det finns ett pågående parti (kolumnettabell)
       	final TextView tabletext_view=(TextView)findViewById(R.id.tabletext);
		final SpannableString tabletext_spa=new SpannableString((String)getResources().getText(R.string.tabletext));
		tabletext_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size*(float)(0.7));
		
		tabletext_view.setText(tabletext_spa);
		String sectionandnumber=new String();
		String tablename=new String();
		if (!db.get_setting("game_in_progress").equals("")) {
			sectionandnumber=db.get_setting("section");
			tablename=db.get_setting("tableno");
			// Section and table number are joined by one space, so section "A" and table "7" show
			// as "A 7".
			sectionandnumber=sectionandnumber+" ";
			sectionandnumber=sectionandnumber+tablename;
			TextView sectionandnumber_view=(TextView)findViewById(R.id.sectionandtable);
			Spannable spa3 = new SpannableString(sectionandnumber);
			spa3.setSpan(new ForegroundColorSpan(0xFF008800), 0, spa3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sectionandnumber_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size*2);
			sectionandnumber_view.setText(spa3);
		}
		
		// Klar med kolumnettabellen - Nu görs knapparna
		// Knappen "Hjälp" görs (hela raden)
		final VerticalTextButton2 button_help = (VerticalTextButton2)findViewById(R.id.help_button);
		final Spannable spa4 = new SpannableString((String)getResources().getText(R.string.help));
		spa4.setSpan(new ForegroundColorSpan(0xFF008800), 0, spa4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		button_help.set_label(getResources().getString(R.string.help));
		button_help.setTextColor(getResources().getColor(R.color.green3));
		button_help.setYLimit((float)0.8);
		button_help.setSquareY();
		button_help.setOnClickListener(helplistener);
        final ImageButton button_rule=(ImageButton)findViewById(R.id.rule_button);
        // Opens an external app, or its store page, through rulelistener and openApp.
        button_rule.setOnClickListener(rulelistener);
   		// Knappen "Replace player"
        final Button button_replace=(Button)findViewById(R.id.button_replace);
        final SpannableString replaces = new SpannableString((String)getResources().getText(R.string.replace));
        button_replace.setOnClickListener(replace_listener);
        button_replace.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
        button_replace.setText(replaces);
		// Knappen "Nytt parti" görs alltid
		final Button button_restart=(Button)findViewById(R.id.button_restart);
        final SpannableString new_games = new SpannableString((String)getResources().getText(R.string.new_game));
        button_restart.setOnClickListener(restart_listener);
        button_restart.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
        button_restart.setText(new_games);
        	// Knappen "Resultat"
        	final Button button_results=(Button)findViewById(R.id.button_results);
        	final SpannableString results = new SpannableString((String)getResources().getText(R.string.results));
        	button_results.setOnClickListener(result_listener);
        	button_results.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
        	button_results.setText(results);
        // Knappen "Denna dataenhet kommer...hem" görs alltid
		final Button button_setashome = (Button)findViewById(R.id.button_setashome);
        final SpannableString sethome = new SpannableString((String)getResources().getText(R.string.home));
        button_setashome.setOnClickListener(homelistener);
        button_setashome.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size*(float)(0.8));
        button_setashome.setText(sethome);
        // Knappen "Server" görs alltid
        final Button button_server = (Button)findViewById(R.id.button_server);
        final SpannableString server = new SpannableString((String)getResources().getText(R.string.server));
        button_server.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
        button_server.setText(server);
		button_server.setOnClickListener(serverlistener);
		// Knappen "PIN-koder" görs alltid
		final Button button_pin=(Button)findViewById(R.id.button_pin);
        final SpannableString pincodes = new SpannableString((String)getResources().getText(R.string.pin_codes));
		button_pin.setEnabled(true);
        button_pin.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
        button_pin.setOnClickListener(pinlistener);
        button_pin.setText(pincodes);
        // Knappen "Förflyttningar" görs alltid
        final Button button_move=(Button)findViewById(R.id.button_movement);
        final SpannableString changes = new SpannableString((String)getResources().getText(R.string.movement));
        button_move.setOnClickListener(movementlistener);
        button_move.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
        button_move.setText(changes);
        final Button button_names=(Button)findViewById(R.id.button_names);
        final SpannableString names = new SpannableString((String)getResources().getText(R.string.names));
        button_names.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
        button_names.setText(names);
        button_names.setOnClickListener(nameslistener);
        final Button button_resend_results=(Button)findViewById(R.id.button_resend_results);
        final SpannableString resend = new SpannableString((String)getResources().getText(R.string.admin_resend));
        button_resend_results.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
        button_resend_results.setText(resend);
        button_resend_results.setOnClickListener(resendlistener);
        final Button button_preset=(Button)findViewById(R.id.button_preset);
        final SpannableString preset = new SpannableString((String)getResources().getText(R.string.admin_preset));
        button_preset.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
        button_preset.setText(preset);
        button_preset.setOnClickListener(presetlistener);
        final Button button_records=(Button)findViewById(R.id.button_records);
        button_records.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
        button_records.setText(getResources().getText(R.string.admin_records));
        button_records.setOnClickListener(recordslistener);
        final Button problem=(Button)findViewById(R.id.report);
        final SpannableString spanproblem = new SpannableString((String)getResources().getText(R.string.admin_report));
        problem.setTextSize(TypedValue.COMPLEX_UNIT_PX, deal_text_size);
        problem.setText(spanproblem);
        problem.setOnClickListener(problemlistener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.admin, menu);
        return true;
    }
    
    
  //////////////////////// LÖSSNARE ////////////////////////////////////////////////  
	 // Lyssnare för knapparna
	 
	 
    // "Tillbaka" görs
 	OnClickListener backlyssnare= new OnClickListener() {
 	 // With no game id the screen simply closes. Otherwise a pending result change opens the round
 	 // summary instead of closing.
 	 public void onClick(View view) {

   		Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
   		String activegameid=db.get_setting("gameid");
   		if (activegameid.equals("")) {
   			finish();
   		} else {
   			Integer.parseInt(activegameid);
   			// Whenever a game id is set, the round setting must hold a number; an empty value
   			// makes parseInt throw.
   			Integer currentround=Integer.parseInt(db.get_setting("round"));
   			 
   			String round_changetemp=db.get_setting("admin_round_change");
  			int round_change=0;
  		   	// An empty setting counts as 0, so only a stored value of 1 sends the user to the
  		   	// round summary.
  		   	if (!round_changetemp.equals("")) {
  		   		round_change=Integer.parseInt(round_changetemp);
  		   	}
  		   	String result_changetemp=db.get_setting("admin_result_changed");
  			int result_change=0;
  		   	if (!result_changetemp.equals("")) {
  		   		result_change=Integer.parseInt(result_changetemp);
  		   	}
  		   // Här ska testas om ändringar har skett i rundor/resultat
	    
	    	if (result_change==1) {
	    		// The flag is cleared before the summary starts, so a later back press closes
	    		// normally instead of opening the summary again.
	    		db.set_setting(0, "admin_result_changed");
	   			final Intent intent = new Intent(AdminActivity.this, RoundSummaryActivity.class);
	   			// The admin screen is not finished here, so it stays underneath the summary on the
	   			// back stack.
	   			startActivity(intent);
	    	} else {
	    		finish();
	    	}
   		}
 	}
 };

     // Replace player
     OnClickListener replace_listener= new OnClickListener() {  		
  		public void onClick(View view) {
   		  	Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
   		   	// Inte i dummyläge
   		  	if (db.get_setting("demo").equals("")) {
   			   	// This runs when the "demo" setting is empty: a notice is shown and the handler
   			   	// returns before any server check.
   			   	AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, getResources().getString(R.string.admin_dummy),getResources().getString(R.string.admin_dummy_title));
   			   	alert.show();
   				// AlertDialog creates its buttons only when shown, so getButton is called after
   				// show() and may still return null, hence the check.
   				Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
   				if(button != null) {
   					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
   				}
   		   		return;
   		   	}
  			
  			// Kontrollerar att serveranslutning finns
  		   	String currentip=db.get_setting("ip");
  		   	// A replacement needs a stored server address; without one, the user gets the address
  		   	// notice and nothing else happens.
  		   	if (currentip.equals("")) {
  		   		AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, getResources().getString(R.string.admin_iptext),getResources().getString(R.string.admin_iptext_title));
  	  		   	alert.show();
  	  		   	Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
  	  		   	if(button != null) {
  	  		   		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
  	  		   	}
  	  		   	return;
  		   	}  			
  			
  			// Varning innan spelarbyte
  			DialogMessages.Command i_am_sure = new DialogMessages.Command() {
  				public void execute() {
  					// ReplaceActivity opens only after the user confirms the warning dialog.
  					final Intent intent = new Intent(AdminActivity.this, ReplaceActivity.class);
  					startActivity(intent);
  				}
  			};

  			DialogMessages.Command dont_know_anymore = new DialogMessages.Command() {
  				// Declining does nothing beyond closing the dialog.
  				public void execute() {

  				}
  			};

  			final AlertDialog alert=DialogMessages.createYesNoDialog(AdminActivity.this, i_am_sure,dont_know_anymore,getResources().getString(R.string.replace_warning),getResources().getString(R.string.warning));
  			alert.show();
  			((TextView)alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
  			Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
  			if(button != null) {
  				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
  			}
  			Button button2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
  			if(button2 != null) {
  				button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
  			}
   		}
  };
  
  // Results
 
  OnClickListener result_listener = new OnClickListener() {
  	
	 // Uses the same two checks as replace: no action when "demo" is empty, and none without an
	 // address. Only then does it open the results screen.
	 public void onClick(View v) {
	     Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
	     // Inte i dummyläge
	     if (db.get_setting("demo").equals("")) {
	    	 AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, getResources().getString(R.string.admin_dummy),getResources().getString(R.string.admin_dummy_title));
	    	 alert.show();
	    	 Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
	    	 if(button != null) {
	    		 button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
	    	 }
	    	 return;
	     }
  		   
	     String currentip=db.get_setting("ip");
	     if (currentip.equals("")) {
	    	 AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, getResources().getString(R.string.admin_iptext),getResources().getString(R.string.admin_iptext_title));
	    	 alert.show();
	    	 Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
	    	 if(button != null) {
  		   		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
  		   	}
  		   	return;
  		}
		final Intent newIntent = new Intent(AdminActivity.this, AdminResultsActivity.class);
 	   
 		startActivity(newIntent);
	    	  
    }
  };
   
   // Lista servrar
   
  OnClickListener serverlistener =new OnClickListener() {
	   	
		   public void onClick(View v) {
				// Opens the server list with no demo or address check, so it also works before a
				// server is configured.
				final Intent i2 = new Intent(AdminActivity.this, AdminServerActivity.class);
     			startActivity(i2);
     	   }
      };
      
  // Pin-koder
  
  OnClickListener pinlistener =new OnClickListener() {
 			
 	  public void onClick(View v) {
 		  Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
 		  // Inte i dummyläge, och bara med hårdvaru-ID
 		  if (db.get_setting("demo").equals("") || db.get_setting("ip").equals("")) {
 			  // When both settings are empty, the demo notice takes precedence, because this flag
 			  // picks the message.
 			  boolean demo=db.get_setting("demo").equals("");
 			  AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, getResources().getString(demo ? R.string.admin_dummy : R.string.admin_iptext),getResources().getString(demo ? R.string.admin_dummy_title : R.string.admin_iptext_title));
 			  alert.show();
 			  Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
 			  if(button != null) {
 				  button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
 			  }
 			  return;
 		  }
 		  // A new object per click, with the listener attached before sending, so pinlyssnare
 		  // always reads the reply to this request.
 		  pincomm=new CommunicationFunctions(AdminActivity.this);
 		  pincomm.setOnComFinishedListener(pinlyssnare);
 		  pincomm.sendReceive(pincomm.createPINMessage());
 	  }
 };
 
 CommunicationFunctions.OnComFinishedListener pinlyssnare=new CommunicationFunctions.OnComFinishedListener() {
	  @Override
	  public void onComFinished() {
		  String status=pincomm.return_message[0];
		  // Any of these four statuses, matched exactly or as a prefix, shows the shared error
		  // dialog and ends handling.
		  if (status.equals("noresponse") || status.equals("timeout") || status.startsWith("nonetwork") || status.startsWith("wrongnetwork")) {
			  commErrorDialog(status);
			  return;
		  }
		  // A reply whose first part carries another message number is dropped with no dialog.
		  if (pincomm.getMessageNo(0)!=0x3B) {
			  return;
		  }
		  // After each part's first byte come triples: pair number and its PIN as two 2-digit
		  // groups, as createSubmitPINs sends them ("0735" is 07 23). A triple may span two parts.
		  String text="";
		  int[] pin=new int[3];
		  // k is not reset between parts, so a triple started in one part is completed by the
		  // next. Values left over at the end, fewer than three, are not shown.
		  int k=0;
		  for (int q=0; q<pincomm.return_message.length; q++) {
			  int[] data=pincomm.getData(q);
			  for (int i=1; i<data.length; i++) {
				  pin[k++]=data[i];
				  if (k==3) {
					  // Each complete triple becomes one line. Pair 4 with groups 7 and 35 prints
					  // as pair_no followed by "4: 0735", since each group is padded to two
					  // digits.
					  text=text+String.format("%s %d: %02d%02d\n", getResources().getString(R.string.pair_no), pin[0], pin[1], pin[2]);
					  k=0;
				  }
			  }
		  }
		  // With no complete triple the message is empty, but the dialog is still shown with the
		  // PIN title.
		  AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, text, getResources().getString(R.string.pin_codes));
		  alert.show();
		  Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		  if(button != null) {
			  button.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
		  }
	  }
 };
     
 // Regler
 
  OnClickListener rulelistener =new OnClickListener() {
		   	
		   public void onClick(View v) {
				String app_name="com.tok.bridgetd";
				// openApp returns false when the package has no launch intent, meaning it is not
				// installed or not launchable. Only then is its store page requested.
				if (!openApp(AdminActivity.this,app_name)) {
					try {
						// If no installed app can handle the store URI, the exception is swallowed
						// and the click has no visible effect.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+app_name)));
					} catch (ActivityNotFoundException anfe) { 
					
					}
				}
     	   } 
     };
     
     // Records
     
   OnClickListener recordslistener =new OnClickListener() {
						
	   public void onClick(View v) {
		   // Opens the records screen with no demo or address check.
		   final Intent i2 = new Intent(AdminActivity.this, AdminRecordsActivity.class);
		   startActivity(i2);
     } 
	
};

  // Spellöverföring
 
  OnClickListener movementlistener = new OnClickListener() {
 			
 	  public void onClick(View v) {
 		  Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
 		  // Only the demo setting is checked here; the stored address is not checked before a
 		  // movement request.
 		  if (db.get_setting("demo").equals("")) {
  	    	AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, getResources().getString(R.string.admin_dummy),getResources().getString(R.string.admin_dummy_title));
  	    	alert.show();
  	    	Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
  	    	if(button != null) {
  	    		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
  	    	}
  	     	return;
 			  
 		  }
 		  
 		  movementcomm=new CommunicationFunctions(AdminActivity.this);
 		  String message_body=movementcomm.createMovementMessage();
 		  // The request is sent before movementlyssnare is attached, so handling relies on
 		  // completion being reported after this handler returns.
 		  movementcomm.sendReceive(message_body);
 		  movementcomm.setOnComFinishedListener(movementlyssnare);

 	  }
  };
  
  CommunicationFunctions.OnComFinishedListener movementlyssnare=new CommunicationFunctions.OnComFinishedListener() {
	  @Override
	  public void onComFinished() {
		  // Missing or wrong network and timeout show the shared error dialog; any other status is
		  // treated as a reply.
		  if (movementcomm.return_message[0].startsWith("nonetwork") || movementcomm.return_message[0].startsWith("wrongnetwork")) {
			  commErrorDialog(movementcomm.return_message[0]);
		  } else {
			  if (movementcomm.return_message[0].equals("timeout")) {
				  commErrorDialog(movementcomm.return_message[0]);
			  } else {
				  int received=movementcomm.getMessageNo(0); 
				  // Only message number 15 stores the first part's data as a complete movement;
				  // other replies are ignored.
				  if (received==15) {
					  Sqlhelper.getInstance(getApplicationContext()).storeCompleteMovement(movementcomm.getData(0));
				  }
			  }
		  }
	  }
  };
  
  // The dialogs the TD functions show for a failed request (as Replace2Activity does)
  void commErrorDialog(String status) {
	  // The status string decides the text through DialogMessages.createCommErrorDialog; the
	  // message is centred after show(), once the view exists.
	  AlertDialog alert=DialogMessages.createCommErrorDialog(AdminActivity.this, status);
	  alert.show();
	  ((TextView)alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	  Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
	  if(button != null) {
		  button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
	  }
  }
  
  // Namenshantering
  
  OnClickListener nameslistener  = new OnClickListener() {
		
	    public void onClick(View v) {
			// A new dialog is built on every click and kept in the dlg field so that
			// nameslistener2 can dismiss it.
			dlg = new Dialog(AdminActivity.this,android.R.style.Theme_Holo_Light_Dialog);
			dlg.setTitle(getResources().getString(R.string.change_pass));
			dlg.setContentView(R.layout.admin_names);
			// Both buttons share one listener, which tells them apart by their text.
			Button b=(Button)dlg.findViewById(R.id.Button1);
			b.setOnClickListener(nameslistener2);
			b=(Button)dlg.findViewById(R.id.Button2);
			b.setOnClickListener(nameslistener2);
			WindowManager wmanager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wmanager.getDefaultDisplay(); 
			int width=display.getWidth(); 
			int height=display.getHeight();  
			Log.v("width",""+width);
			Log.v("height",""+height);
			// Integer arithmetic runs before the cast. On a 1080 by 1920 display the dialog
			// becomes 925 by 768 pixels: 6480/7 and 3840/5.
			dlg.getWindow().setLayout((int) (width*6/7), (int) (height*2/5));
			dlg.show();
			
    	}
  };
  
  OnClickListener nameslistener2  = new OnClickListener() {
		
	    public void onClick(View v) {
	    	// The dialog is dismissed first, whichever button was pressed.
	    	dlg.dismiss();
	    	Button b=(Button)v;
	       	String buttontext=b.getText().toString();
	       	// The branch is chosen by comparing the button's text with localized strings, so these
	       	// must match the labels in the layout. A button matching neither does nothing.
	       	if (buttontext.equals(getResources().getString(R.string.settings_names))) {
	       		namescomm=new CommunicationFunctions(AdminActivity.this);
	       		// The request is sent before nameslyssnare is attached, and that listener does
	       		// nothing with the reply.
	       		namescomm.sendReceive("getnames");
	       		namescomm.setOnComFinishedListener(nameslyssnare);	       		
	       	} else if (buttontext.equals(getResources().getString(R.string.admin_show_names))) {
	       		final Intent newIntent = new Intent(AdminActivity.this, AdminShowNamesActivity.class);
	       		startActivity(newIntent);
	       	}
	    }
  };
  
 
  CommunicationFunctions.OnComFinishedListener nameslyssnare=new CommunicationFunctions.OnComFinishedListener() {
	  @Override
	  public void onComFinished() {
	  }
  };
 
 
  // Skicka om resultat
 
  OnClickListener resendlistener =new OnClickListener() {
 			
 	  public void onClick(View v) {
 		 Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
 		 // Resending also stops with the demo notice when the "demo" setting is empty.
 		 if (db.get_setting("demo").equals("")) {
 	    	AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, getResources().getString(R.string.admin_dummy),getResources().getString(R.string.admin_dummy_title));
 	    	alert.show();
 	    	Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
 	    	if(button != null) {
 	    		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
 	    	}
 	    	return;
 		}
 		resendcomm=new CommunicationFunctions(AdminActivity.this);
 		String message_body=resendcomm.createResendResultsMessage();
 		// An empty body sends nothing and shows no feedback, so the click appears to do nothing.
 		if (!message_body.equals("")) {
 			resendcomm.setOnComFinishedListener(resendcommlistener);
 			resendcomm.sendReceive(message_body);
 		}

 	  }
  };
  
 // Preset-koder
  
 OnClickListener presetlistener = new OnClickListener() {
					
	public void onClick(View v) {
		// Opens the preset screen with no demo or address check.
		final Intent i2 = new Intent(AdminActivity.this, AdminPresetActivity.class);
		startActivity(i2);

	}
 };
  
  
  // Lyssnare kommunikation
  
  CommunicationFunctions.OnComFinishedListener resendcommlistener=new CommunicationFunctions.OnComFinishedListener() {
	  @Override
	  public void onComFinished() {
		  Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
		  // The failure statuses here match those in pinlyssnare: "noresponse" and "timeout"
		  // exactly, and the two network ones by prefix.
		  boolean network_ok=true;
		  String return_message=resendcomm.return_message[0];
		  if (return_message.equals("noresponse") || return_message.equals("timeout")) {
			  network_ok=false;
			  
		  }
		  if (return_message.startsWith("nonetwork") || return_message.startsWith("wrongnetwork")) {
			  network_ok=false;
		  } 
		  
		  if (network_ok) {
			  
			  // Kontrollera utgående resultat och markera dem som rapporterade
			  final SavedResult savedtemp[]=db.getUnsent(Integer.parseInt(db.get_setting("gameid")));
			  int reportedboard;
			  int reported_pair_ns; 
			  int reported_pair_ew;
			  // The reply lists the results the server acknowledged; each is matched against the
			  // locally unsent results of the current game.
			  int[] reportedata=resendcomm.getData(0);
			  // Datat kommer i grupper om tre: bricka, NS-par, EW-par
			  for (int i=0; i<reportedata.length; i+=3) {
				 reportedboard=reportedata[i];
				 reported_pair_ns=reportedata[i+1];
				 reported_pair_ew=reportedata[i+2];
				 for (int k=0; k<savedtemp.length;k++) {
					 // A saved result is marked only when board, NS pair and EW pair all match.
					 // Reply triple 5, 3, 8 marks the unsent result for board 5 with pairs 3 and
					 // 8, and each such match is written back at once.
					 if (savedtemp[k].pair_NS==reported_pair_ns && savedtemp[k].pair_EW==reported_pair_ew) {
						 if (savedtemp[k].board==reportedboard) {
							 savedtemp[k].reported=1;
							 db.setResult(savedtemp[k]);
						 }
					 }
				 }
			  }
			  // The screen closes only after a successful resend; on failure it stays open under
			  // the failure dialog.
			  finish();
		  } else {
		  	// The message is empty and the failure text is used as the title.
		  	final AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, "", getResources().getString(R.string.admin_resend_failed));
		  	alert.show();
		  	Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		  	if(button != null) {
		  		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
		  	}
		  }
	  }
  };
  
  // "Rapportera problem"
  
  OnClickListener problemlistener =new OnClickListener() {
		 	
	  public void onClick(View v) {
			Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
			// Inte i dummyläge
			if (db.get_setting("demo").equals("")) {
				AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, getResources().getString(R.string.admin_dummy),getResources().getString(R.string.admin_dummy_title));
				alert.show();
				Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
				if(button != null) {
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
				}
				return;
			}

			// Kolla om serveranslutning finns
			String currentip=db.get_setting("ip");
			if (currentip.equals("")) {
				AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, getResources().getString(R.string.admin_iptext),getResources().getString(R.string.admin_iptext_title));
				alert.show();
				Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
				if(button != null) {
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
				}
				return;
			}	
		
			// The body is built as one string: the header from createLogMessage, then CRLF-ended
			// lines with the time, the stored address, the device IP, the stored network name and
			// the local log.
			logcomm=new CommunicationFunctions(AdminActivity.this);
			String log_message=logcomm.createLogMessage();
			String message_body=log_message+"Log created ";
			// A new SimpleDateFormat per call uses the device's default time zone and locale.
			message_body=message_body+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"\r\n";
			message_body=message_body+"BridgeTab hardware ID: ";
			// The stored "ip" setting goes under the hardware ID label, while the device's own
			// address comes from getIPAddress on the next lines.
			message_body=message_body+db.get_setting("ip")+"\r\n";
			message_body=message_body+"BridgeTab IP address: ";
			message_body=message_body+CommunicationFunctions.getIPAddress(true)+"\r\n";
			message_body=message_body+"BridgeTab connected to WIFI with SSID: ";
			message_body=message_body+db.get_setting("network")+"\r\n";
			message_body=message_body+db.getlog();
			logcomm.setOnComFinishedListener(loglyssnare);
			logcomm.sendReceive(message_body);
			// testlog sends a second, separate request with the bid log. Its reply goes to
			// bidloglyssnare, so the user can see two result dialogs for one click.
			testlog();
	  }
  };
  
 CommunicationFunctions.OnComFinishedListener loglyssnare=new CommunicationFunctions.OnComFinishedListener() {

	   @Override

	   public void onComFinished() {
		   // Only the exact status "logok" counts as success; any other status, including network
		   // errors, shows the failure dialog.
		   if (logcomm.return_message[0].equals("logok")) {
			   final AlertDialog alert=DialogMessages.createTextDialog2(AdminActivity.this, "", getResources().getString(R.string.admin_problem_logok));
	    	   alert.show();
	    	   Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
	    	   if(button != null) {
	    		   button.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
	    	   }
			   
		   } else {
			   final AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, "", getResources().getString(R.string.admin_problem_lognotok));
	    	   alert.show();
	    	   Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
	    	   if(button != null) {
	    		   button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
	    	   }

		   }
	   }


};

CommunicationFunctions.OnComFinishedListener bidloglyssnare=new CommunicationFunctions.OnComFinishedListener() {

	   @Override

	   public void onComFinished() {
		   // Same handling as loglyssnare, but it reads bidlogcomm, the request sent by testlog.
		   if (bidlogcomm.return_message[0].equals("logok")) {
			   final AlertDialog alert=DialogMessages.createTextDialog2(AdminActivity.this, "", getResources().getString(R.string.admin_problem_logok));
	    	   alert.show();
	    	   Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
	    	   if(button != null) {
	    		   button.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
	    	   }
			   
		   } else {
			   final AlertDialog alert=DialogMessages.createTextDialog(AdminActivity.this, "", getResources().getString(R.string.admin_problem_lognotok));
	    	   alert.show();
	    	   Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
	    	   if(button != null) {
	    		   button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
	    	   }

		   }
	   }


};


// NEWGAME
 
 OnClickListener restart_listener= new OnClickListener() {  		
 		public void onClick(View view) {
 		
 			DialogMessages.Command i_am_sure = new DialogMessages.Command() {
  			     public void execute() {
  			    	 // Clearing game_in_progress marks that no game is running, so the next screen
  			    	 // starts fresh, and the section and table text is no longer built here.
  			    	 Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
  					 db.set_setting("", "game_in_progress");
  					 final Intent intent = new Intent(AdminActivity.this,MainActivity.class);
  					// NEW_TASK with CLEAR_TASK removes every activity in the task, this one
  					// included, before MainActivity starts as the only one.
  					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
  					startActivity(intent);
  			     }
  			};

  			DialogMessages.Command dont_know_anymore = new DialogMessages.Command() {
  			     public void execute() {

  			     }
  			};
  			
  			
 			// The title has "!" appended to the warning string, unlike the replace warning.
 			final AlertDialog alert=DialogMessages.createYesNoDialog(AdminActivity.this, i_am_sure,dont_know_anymore,getResources().getString(R.string.newgame_warning),getResources().getString(R.string.warning)+"!");
   			alert.show();
   			Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
   			if(button != null) {
   				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
   			}
   			Button button2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
   			if(button2 != null) {
   				button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
   			}
 		
 			
     }
    };
    
    // Sätt till hemkanal
    
    OnClickListener homelistener =new OnClickListener() {
						
						
    	public void onClick(View v) {
    		DialogMessages.Command i_am_sure = new DialogMessages.Command() {
    			public void execute() {
    				// The home change runs only after confirmation, through makePrefered.
    				makePrefered(AdminActivity.this);
    			}
     	   	};

    		DialogMessages.Command dont_know_anymore = new DialogMessages.Command() {
    			public void execute() {

    			}
    		};
  			
    		final AlertDialog alert=DialogMessages.createYesNoDialog(AdminActivity.this, i_am_sure,dont_know_anymore, getResources().getString(R.string.home_dialog),getResources().getString(R.string.home2));
    		alert.show();
    		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
    		if(button != null) {
    			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
    		}
    		Button button2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
    		if(button2 != null) {
    			button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
    		}
    	}
    };
  
  OnClickListener helplistener =new OnClickListener() {
	   	
	   public void onClick(View v) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(AdminActivity.this);
				
				builderSingle.setTitle(getResources().getString(R.string.help_text));
			    
			    WebView wv = new WebView(AdminActivity.this) {
			            @Override
			            public boolean onCheckIsTextEditor() 
			            {
			                // Returning true reports this WebView to the input method framework as
			                // a text editor; onPageFinished then hides the soft keyboard again.
			                return true;
			            }
			    };
			    Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
			    String suppresshelp=db.get_setting("suppresshelp");
				// When the suppresshelp setting is exactly "1", no help dialog appears at all.
				if (suppresshelp.equals("1")) {
					return;
				}
				String filename="file:///android_asset/";
					
				// The help page is read from the app's assets, not from the network.
				filename=filename+"Help/html/td_menu.html";
				wv.loadUrl(filename);
				wv.getSettings().setBuiltInZoomControls(true);
				wv.getSettings().setUseWideViewPort(true);
				wv.setWebViewClient(new WebViewClient() {

		            public boolean shouldOverrideUrlLoading(WebView view, String url)   
		                {  
		                        // Links open inside the same WebView, so navigation stays in the
		                        // dialog instead of starting a browser.
		                        view.loadUrl(url);  
		                        return true;
		                  }      
			        
					 @Override
			            public void onPageFinished(WebView view, String url) {
			                super.onPageFinished(view, url);
			                InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			                // Hides any soft keyboard after each page load, including pages
			                // reached through links.
			                inputmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			            }

		        });

				// The empty handler is enough, because AlertDialog dismisses itself when one of
				// its buttons is clicked.
				builderSingle.setNegativeButton(
		                getResources().getString(R.string.close),
		                new DialogInterface.OnClickListener() {

		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    }
		                });
				
				
				builderSingle.setView(wv);
				// This local dlg shadows the field, so the names dialog reference is left
				// untouched.
				AlertDialog dlg=builderSingle.create();
				 
				dlg.show();
				
				final WindowManager.LayoutParams dlgParams = new WindowManager.LayoutParams();
				 
				// The size is set on a copy of the live window attributes after show(), then
				// written back so the dialog fills the screen.
				dlgParams.copyFrom(dlg.getWindow().getAttributes());
				
				dlgParams.width = WindowManager.LayoutParams.MATCH_PARENT;   
				dlgParams.height = WindowManager.LayoutParams.MATCH_PARENT;

		        dlg.getWindow().setAttributes(dlgParams);
     } 
};

// TEST LOG

 public void testlog() {
	 // Builds a plain-text bid log for the current game and sends it; with no game id nothing is
	 // built or sent.
	 Sqlhelper db=Sqlhelper.getInstance(getApplicationContext());
	 String activegameid=db.get_setting("gameid");
	 if (!activegameid.equals("")) {
		SavedResult[] allresults=db.getAllResult(Integer.parseInt(db.get_setting("gameid")));
		int last_round=0;
		int last_board=0;
		String tablename=db.get_setting("tableno");
		String sectionname=db.get_setting("section");
		// Fixed marker line, followed by the table line "<tabletext2> <section><table>" with no
		// space between section and table.
		String textresult="XXXXXXX\r\n";
		textresult=textresult+getResources().getString(R.string.tabletext2)+" "+sectionname+tablename+"\r\n";
		String[] boardbids;
		String[] previousbids;
		String bids="";
		String thisbid=null;
	   for (int r1=0; r1<allresults.length; r1++) {
		   // Results that are null, or whose board and round have no stored bid at index 1, are
		   // left out of the log.
		   if (allresults[r1]==null || db.getcompletebid(allresults[r1].board,1,allresults[r1].round)[1].equals("")) {
			   continue;
		   }
		   
		   // last_round starts at 0, so the first logged result always gets a round header unless
		   // its round is 0.
		   if (last_round!=allresults[r1].round) {
				textresult=textresult+"=====\r\n";
				textresult=textresult+"ROUND "+allresults[r1].round+"\r\n";
				textresult=textresult+"======\r\n";
		   }
		   // The board header depends only on the board number, so the same board number in
		   // consecutive results, even across a round change, gets a single "#" line.
		   if (last_board!=allresults[r1].board) {
			   textresult=textresult+"#"+allresults[r1].board+"\r\n";
		   }
		   last_board=allresults[r1].board;
		   last_round=allresults[r1].round;

		   int k=0;
		   while (true) {
			   // Bids are fetched by increasing index k until an empty code in field 1 ends the
			   // loop. Each bid is fetched together with the one before it, for the timing.
			   boardbids=db.getcompletebid(allresults[r1].board,k,allresults[r1].round);
			   previousbids=db.getcompletebid(allresults[r1].board,k-1,allresults[r1].round);
			   if (boardbids[1].equals("")) {
				   break;
			   }
			   // Each logged line starts with field 2 of the stored bid, then a colon.
			   bids=boardbids[2]+": ";
			   // Bud 100 loggas inte
			   if (Integer.parseInt(boardbids[1])!=100) {
				   thisbid="";
				   // Codes 36, 37 and 38 are written as the pass string, "x" and "xx"; all other
				   // codes are turned into level and suit.
				   if (Integer.parseInt(boardbids[1])==36) {
					   thisbid=thisbid+getResources().getString(R.string.contr_pass);
				   } else if (Integer.parseInt(boardbids[1])==37) {
					   thisbid=thisbid+"x";
				   } else if (Integer.parseInt(boardbids[1])==38) {
					   thisbid=thisbid+"xx";
				   } else {
					   
					   // The level is code/5+1 and the suit is code%5. Code 7 gives 7/5+1 = 2 and
					   // 7%5 = 2, so "2H"; code 4 gives "1NT" and code 0 gives "1C".
					   thisbid=thisbid+(Integer.parseInt(boardbids[1])/5+1);
					   switch(Integer.parseInt(boardbids[1])%5) {
					   case 1:
						   thisbid=thisbid+"D";
						   break;
					   case 2:
						   thisbid=thisbid+"H";
						   break;
					   case 3:
						   thisbid=thisbid+"S";
						   break;
					   case 4:
						   thisbid=thisbid+"NT";
						   break;
					   case 0:
						   thisbid=thisbid+"C";
						   break;
					   } 
					   
				   }
				   bids=bids+thisbid;
				   // Tid sedan föregående bud
				   SimpleDateFormat datetest = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				   
				   Date firstdate;
				   Date seconddate;
				   // A timestamp that fails to parse is replaced by the current time. If both
				   // fail, the difference is close to zero.
				   try {
					   seconddate=datetest.parse(boardbids[0]);
				   } catch(ParseException pe3) {
					   seconddate=(new Date());
				   }
				   try {
					   firstdate=datetest.parse(previousbids[0]);
				   } catch(ParseException pe4) {
					   firstdate=(new Date());
				   }
				   // Milliseconds between this bid and the previous one, clamped at 0. Times
				   // 12:00:05 and 12:00:17 give 12000 ms, printed as "(12 s)".
				   long diff=seconddate.getTime()- firstdate.getTime();
				   if (diff<0) {
					   diff=0;
				   }
				   bids=bids+" ("+Long.toString(diff/1000)+" s)";
				   bids=bids+"\r\n";
				   textresult=textresult+bids;
			   }
			   k++;
		   }
	   }

		// The bid log goes in its own request, so its result reaches bidloglyssnare and not
		// loglyssnare.
		bidlogcomm=new CommunicationFunctions(AdminActivity.this);
		String log_message=bidlogcomm.createBidLogMessage();
		String message_body=log_message+textresult;
		bidlogcomm.setOnComFinishedListener(bidloglyssnare);
		bidlogcomm.sendReceive(message_body);
	 }
 }

 // Aktiverar tillfälligt en falsk hemaktivitet så att systemet frågar efter hemappen
 public static void makePrefered(Context context) {
	 // Enables FakeHomeActivity as a home candidate, fires the HOME intent and disables it again.
	 // The new candidate makes the system offer a choice of home app.
	 PackageManager manager = context.getPackageManager();
	 ComponentName component = new ComponentName(context, FakeHomeActivity.class);
	 // DONT_KILL_APP keeps this process running while its own component state changes.
	 manager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	 Intent selector = new Intent(Intent.ACTION_MAIN);
	 selector.addCategory(Intent.CATEGORY_HOME);
	 context.startActivity(selector);
	 // The component is disabled right after the intent is sent, so it is a home candidate only
	 // for that moment.
	 manager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
 }
 
 public static boolean openApp(Context context, String packageName) {
	    PackageManager manager = context.getPackageManager();
	    try {
	        // getLaunchIntentForPackage returns null for a package with no launchable activity;
	        // turning that into NameNotFoundException gives one false path for both cases.
	        Intent i = manager.getLaunchIntentForPackage(packageName);
	        if (i == null) {
	            throw new PackageManager.NameNotFoundException();
	        }
	        // The launcher category is added before starting; true is returned as soon as
	        // startActivity does not throw.
	        i.addCategory(Intent.CATEGORY_LAUNCHER);
	        context.startActivity(i);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
 
 CommunicationFunctions.OnComFinishedListener commcheckfinished=new CommunicationFunctions.OnComFinishedListener() {
	 @Override
	 public void onComFinished() {
		 // The battery display is refreshed on every poll. The icon is updated only when the
		 // layout has a network view.
		 ImageView netwok_status=(ImageView)findViewById(R.id.network);
		 battery.updateBattery();
		 if (netwok_status==null) {
			 
		 } else {
			 // Checks run in order: missing network, wrong network, then timeout. Any other
			 // status, whatever its text, shows the green icon.
			 if (servercomm.return_message[0].startsWith("nonetwork")) {
				 netwok_status.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
			 } else if (servercomm.return_message[0].startsWith("wrongnetwork")) {
				 netwok_status.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
			 } else if (servercomm.return_message[0].equals("timeout")) { 
				 netwok_status.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));
			 } else {
				 netwok_status.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));
			 }
		 }
	 }
 };
 
 // Kontrollerar serverstatus var sjätte sekund
 Runnable networkRunnable = new Runnable() {
	 @Override
	 public void run() {
		 // Each run sends one status request, then reposts itself six seconds later. The loop
		 // continues until onPause removes the pending callback.
		 servercomm.sendReceive("checkserverstatusmain");
		 networkHandler.postDelayed(this, 6000);
	 }
 
 };
    
}
