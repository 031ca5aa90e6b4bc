/*
 * Lets a user pick or correct one stored bridge board result through a chain of small choice
 * dialogs, then saves it and reports it. onCreate loads the result for the board, round and game
 * passed in the intent into tmpresult, and the "skipto" extra picks where to start. Each button
 * opens a dialog that replaces the shared dlg field; the dialog's handler writes one field of
 * tmpresult, redraws through updateActivity, and outside amend mode clicks the next button so
 * entry flows on. Saving stamps the time, writes the row, and sends unsent results; commlistener
 * marks acknowledged rows as reported before the activity closes.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;

/**
 * Every listener reads and writes the same tmpresult, dlg and amend fields, so they rely on the UI
 * thread running one click at a time.
 */
public class AdminChangeResultActivity extends Activity {

	/**
	 * The result being edited; it exists only in memory until oklyssnare writes it with setResult,
	 * so leaving through the back button drops every change.
	 */
	SavedResult tmpresult;
	/**
	 * Created fresh on each save; commlistener reads the reply and data from this same instance,
	 * so it must not be replaced while a send is running.
	 */
	CommunicationFunctions comm;
  /**
   * Built by updateActivity from the declarer, level, suit, doubled and trick spans and shown in
   * the contractstring view.
   */
  Spanned current_contractstring;
  /**
   * Text size multiplier picked in onCreate from the screen width in dp; all button labels scale
   * by it.
   */
  float scalefactor = 1f;
  /**
   * Card symbol font applied to suit symbols, both in the dialogs and in the spans made by
   * updateActivity.
   */
  Typeface card_font;
  /**
   * The four suit colours are read once in onCreate and used for suit text in the main screen and
   * in the suit and lead dialogs.
   */
  int clubcolour; 
  int diamondcolour; 
  int heartcolour; 
  int spadecolour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With transition 0, 0 the activity opens without animation.
		super.onCreate(savedInstanceState);
		
    overridePendingTransition(0, 0);

    // The no-title request has to come before setContentView, or the window feature is rejected.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_admin_change_result);
    
    // Width in dp is pixel width divided by density; for example 1080 px at density 3 gives 360
    // dp, which is below 400 and picks the smaller scale below.
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    float density  = getResources().getDisplayMetrics().density;
    float dpHeight = outMetrics.heightPixels / density;
    float dpWidth   = outMetrics.widthPixels / density;
    Log.v("width",""+dpWidth);
    Log.v("height",""+dpHeight);

    // The font is loaded from the app assets once and reused for every suit span and dialog
    // button.
    card_font = Typeface.createFromAsset(getAssets(),"fonts/cards21.ttf");

    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
    
    // A suit colour saved in the default preferences wins; without one, a fixed default is used,
    // here a green.
    if (p.contains("clubcolour")) {
      clubcolour = p.getInt("clubcolour", Color.rgb(20, 179, 50));
    } else {
      clubcolour = Color.rgb(20, 179, 50);
    }
    if (p.contains("diamondcolour")) {
      diamondcolour = p.getInt("diamondcolour", Color.rgb(255, 128, 0));
    } else {
      diamondcolour = Color.rgb(255, 128, 0); 
    }
    if (p.contains("heartcolour")) {
      heartcolour = p.getInt("heartcolour", Color.rgb(255, 0, 0));
    } else {
      heartcolour = Color.rgb(255, 0, 0);
    }
    if (p.contains("spadecolour")) {
      spadecolour = p.getInt("spadecolour", Color.rgb(0, 0, 255));
    } else {
      spadecolour = Color.rgb(0, 0, 255);
    }
    
    // Narrow screens (under 400 dp) get scale 2 and wider ones 2.5; labels use 0.9 times this, so
    // 1.8 or 2.25.
    if (dpWidth < 400) {
      scalefactor = 2f;
    } else {
      scalefactor = 2.5f;
    }

    Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
    
    
    // An empty or "normal" orientation setting locks portrait; any other value locks upside-down
    // portrait.
    String setting = sql.get_setting("orientation");
    if (setting.equals("normal") || setting.equals("")) 
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    }

    
    // Defaults used when the intent has no extras; the pair numbers stay -1 in that case.
    int round = 1;
    int gameid = 1;
    int board = 1;
    int pair_NS = -1;
    int pair_EW = -1;

    String skipto ="";
    
    // Every value here comes from the intent; the board, round and game triple picks the stored
    // result, and the pair numbers are only copied in when the result is new or reset.
    Bundle extras = getIntent().getExtras();
    if (extras != null){
      round =   extras.getInt("round");
      gameid =   extras.getInt("gameid");
      board =  extras.getInt("board");
      pair_NS =  extras.getInt("ns");
      pair_EW =  extras.getInt("ew");
      skipto = extras.getString("skipto");
    }    

   
    // Whatever getResult returns becomes the working copy; the branches below decide how much of
    // it is kept.
    tmpresult = sql.getResult(board, round, gameid);
     
    // All seven field buttons and the back and OK buttons are wired before any skipto branch runs,
    // because those branches start the flow with performClick.
    Button b1 = (Button)findViewById(R.id.Button1);
    b1.setOnClickListener(button1listener);

    Button b2 = (Button)findViewById(R.id.Button2);
    b2.setOnClickListener(button2listener);

    Button b3 = (Button)findViewById(R.id.Button3);
    b3.setOnClickListener(button3listener);

    Button b4 = (Button)findViewById(R.id.Button4);
    b4.setOnClickListener(button4listener);

    Button b5 = (Button)findViewById(R.id.Button5);
    b5.setOnClickListener(button5listener);

    Button b6 = (Button)findViewById(R.id.Button6);
    b6.setOnClickListener(button6listener);    

    Button b7 = (Button)findViewById(R.id.Button7);
    b7.setOnClickListener(button7listener);
         	        
    Button backbut = (Button)findViewById(R.id.button_back);
    backbut.setOnClickListener(backlyssnare);
    // The back, OK and help labels are scaled by scalefactor so they match the field buttons.
    Spannable WordtoSpan = new SpannableString((String)getResources().getText(R.string.back));        
    WordtoSpan.setSpan(new RelativeSizeSpan(scalefactor), 0, WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
    backbut.setText(WordtoSpan);

    Button okbut = (Button)findViewById(R.id.button_okforward);
    okbut.setOnClickListener(oklyssnare);
    Spannable WordtoSpan2 = new SpannableString((String)getResources().getText(R.string.okforward));        
    WordtoSpan2.setSpan(new RelativeSizeSpan(scalefactor), 0, WordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
    okbut.setText(WordtoSpan2);

    // The help button is a custom vertical text view; its label and green colour are set through
    // its own methods, not through the unused span just above.
    VerticalTextButton2 help = (VerticalTextButton2) findViewById(R.id.help_button);
    Spannable WordtoSpan3 = new SpannableString((String)getResources().getText(R.string.help));        
    WordtoSpan3.setSpan(new ForegroundColorSpan(0xFF008800), 0, WordtoSpan3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
    help.set_label(getResources().getString(R.string.help));
    help.setTextColor(getResources().getColor(R.color.green3));
    help.setYLimit(0.8f);
    help.setSquareY();
    help.setOnClickListener(helplistener);
    
    String str1 = new String();
    String str2 = new String();
    

    // The header shows section, a space, then table number, at 1.3 times scalefactor (2.6 or 3.25)
    // in green.
    str2 = sql.get_setting("section");
    str1 = sql.get_setting("tableno");        
    String str3 = str2 + " ";
    String str4 = str3 + str1;
    TextView tv = (TextView)findViewById(R.id.tablesection);
    Spannable textspan = new SpannableString(str4);
    textspan.setSpan(new RelativeSizeSpan(scalefactor*1.3f), 0, textspan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
    textspan.setSpan(new ForegroundColorSpan(0xFF008800), 0, textspan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
    tv.setText(textspan);
    
    // The board button only shows which board number is being edited.
    BoardButton b = (BoardButton)findViewById(R.id.adminboard);
    b.setboard(board);
    
    // "level" keeps the pairs and identifiers but clears the contract, the lead, the ruling and
    // the tricks (-1 means not entered), then opens the level dialog so entry starts from scratch.
    if (skipto.equals("level")) {
      tmpresult.pair_NS = pair_NS;
      tmpresult.pair_EW = pair_EW;
      tmpresult.board = board;
      tmpresult.round = round;
      tmpresult.gameid = gameid;
      tmpresult.suit = "";
      tmpresult.declarer = "";
      tmpresult.tricks = -1;
      tmpresult.doubled = "";
      tmpresult.level = 0;
      tmpresult.ruling = "";
      tmpresult.lead_suit = "";
      tmpresult.lead_value = "";
      // Unlike the other two branches there is no return here, so the code runs on to the round
      // check and updateActivity; because round was just copied into tmpresult, that check only
      // fires again when the passed round is 0.
      b2.performClick();
      
    } else if (skipto.equals("ruling")) {
      tmpresult.pair_NS = pair_NS;
      tmpresult.pair_EW = pair_EW;
      tmpresult.board = board;
      tmpresult.round = round;
      tmpresult.gameid = gameid;
      tmpresult.suit = "";
      tmpresult.declarer = "";
      tmpresult.tricks = -1;
      tmpresult.doubled = "";
      tmpresult.level = 0;
      tmpresult.lead_suit = "";
      tmpresult.lead_value = "";
      b7.performClick();
      return;
    } else if (skipto.equals("skip")) {
      tmpresult.pair_NS = pair_NS;
      tmpresult.pair_EW = pair_EW;
      tmpresult.board = board;
      tmpresult.round = round;
      tmpresult.gameid = gameid;
      tmpresult.suit = "";
      tmpresult.lead_suit = "";
      tmpresult.lead_value = "";
      tmpresult.ruling = "";
      tmpresult.level = 0;
      
      tmpresult.ruling = "";      
      tmpresult.suit = getResources().getString(R.string.contr_skip);
      tmpresult.declarer = "";
      tmpresult.doubled = "";
      tmpresult.tricks = -1;
      tmpresult.level = 0;
      
      okbut.performClick();
      return;
      
    } else if (skipto.equals("")) {
      amend = true;
    }
          
    // A loaded result with round 0 gets the identifiers from the intent and starts entry at the
    // level dialog.
    if (tmpresult.round == 0) {
      tmpresult.pair_NS = pair_NS;
      tmpresult.pair_EW = pair_EW;
      tmpresult.board = board;
      tmpresult.round = round;
      tmpresult.gameid = gameid;
      b2.performClick();
    }
    // Draws whatever tmpresult holds now; a dialog opened above is still on screen on top of it.
    updateActivity();

	}

  /**
   * Redraws every field button, the contract line and the score from tmpresult, and is called
   * after each dialog choice. For numbers, level 0 and tricks -1 show as blank.
   */
  public void updateActivity() {
    
    Button b = (Button)findViewById(R.id.Button1);
    // Each part of the contract gets its own span so it can be reused unchanged when the contract
    // line is joined together further down.
    SpannableString tmpstring = new SpannableString(tmpresult.declarer);  
    tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
    b.setText(tmpstring);
    SpannableString declarerspan = tmpstring;

    b = (Button)findViewById(R.id.Button2);
    if (tmpresult.level != 0) {
      tmpstring = new SpannableString(Integer.toString(tmpresult.level));
    } else {
      tmpstring = new SpannableString("");
    }
    tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
    b.setText(tmpstring);
    SpannableString levelspan = tmpstring;

    b = (Button)findViewById(R.id.Button3);
    // The suit text gets colour and card font only when it equals one of the four suit symbol
    // strings; no-trump and skip are only resized, pass is resized and coloured green, and any
    // other text stays unstyled.
    if (tmpresult.suit.equals("")) {
      tmpstring = new SpannableString("");
    } else {
      tmpstring = new SpannableString(tmpresult.suit);
    }
    if (tmpstring.toString().equals(getResources().getString(R.string.new_club))) {
      tmpstring.setSpan(new ForegroundColorSpan(clubcolour), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
      tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      tmpstring.setSpan(new CustomTypefaceSpan(card_font), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          
    } else if (tmpstring.toString().equals(getResources().getString(R.string.new_diamond))) {
      tmpstring.setSpan(new ForegroundColorSpan(diamondcolour), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
      tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      tmpstring.setSpan(new CustomTypefaceSpan(card_font), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      
    } else if (tmpstring.toString().equals(getResources().getString(R.string.new_heart))) {
      tmpstring.setSpan(new ForegroundColorSpan(heartcolour), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
      tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
      tmpstring.setSpan(new CustomTypefaceSpan(card_font), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      
    } else if (tmpstring.toString().equals(getResources().getString(R.string.new_spade))) {
      tmpstring.setSpan(new ForegroundColorSpan(spadecolour), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
      tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);       
      tmpstring.setSpan(new CustomTypefaceSpan(card_font), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);      

    } else if (tmpstring.toString().equals(getResources().getString(R.string.symbol_nt))) {  
      tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);              
    } else if (tmpstring.toString().equals(getResources().getString(R.string.contr_skip))) {  
      tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    
    } else if (tmpstring.toString().equals(getResources().getString(R.string.contr_pass))) {          
      tmpstring.setSpan(new ForegroundColorSpan(0xFF14B332), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);     
      tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);      
    }
    b.setText(tmpstring);  
    SpannableString suitspan = tmpstring;

    b = (Button)findViewById(R.id.Button4);
    // When nothing is doubled the button shows "-", but the contract line still gets the empty
    // doubled span.
    tmpstring = new SpannableString(tmpresult.doubled);
    SpannableString minus = new SpannableString("-");
    tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
    minus.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, minus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
    if (!tmpresult.doubled.equals("")) {
      b.setText(tmpstring); 
    } else {
      b.setText(minus);       
    }
    SpannableString doubledspan = tmpstring;

    b = (Button)findViewById(R.id.Button5);
    // The lead is suit symbol plus card value; colour and card font cover only the first
    // character, so the value after it keeps the normal font while the size covers both.
    tmpstring = new SpannableString(tmpresult.lead_suit+tmpresult.lead_value);
    if (tmpresult.lead_suit.equals(getResources().getString(R.string.new_club))) {
      tmpstring.setSpan(new ForegroundColorSpan(clubcolour), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
      tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
      tmpstring.setSpan(new CustomTypefaceSpan(card_font), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
          
    } else if (tmpresult.lead_suit.equals(getResources().getString(R.string.new_diamond))) {
      tmpstring.setSpan(new ForegroundColorSpan(diamondcolour), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
      tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      tmpstring.setSpan(new CustomTypefaceSpan(card_font), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      
    } else if (tmpresult.lead_suit.equals(getResources().getString(R.string.new_heart))) {
      tmpstring.setSpan(new ForegroundColorSpan(heartcolour), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
      tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
      tmpstring.setSpan(new CustomTypefaceSpan(card_font), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      
    } else if (tmpresult.lead_suit.equals(getResources().getString(R.string.new_spade))) {
      tmpstring.setSpan(new ForegroundColorSpan(spadecolour), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
      tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);       
      tmpstring.setSpan(new CustomTypefaceSpan(card_font), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);      
    }
    b.setText(tmpstring); 

    b = (Button)findViewById(R.id.Button6);
    // A tricks value of -1 means none entered yet; it shows as blank and also turns off the score
    // below.
    if (tmpresult.tricks != -1) {
      tmpstring = new SpannableString(Integer.toString(tmpresult.tricks));
    } else {
      tmpstring = new SpannableString("");
    }
    tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
    b.setText(tmpstring); 
    SpannableString trickspan = tmpstring;

    b = (Button)findViewById(R.id.Button7);
    // The ruling button always shows the fixed ruling label, not tmpresult.ruling.
    tmpstring = new SpannableString(getResources().getString(R.string.ruling));
    tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
    b.setText(tmpstring);         
    SpannableString space = new SpannableString(" ");
    tmpstring.setSpan(new RelativeSizeSpan(scalefactor*0.9f), 0, tmpstring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    
    // The parts are joined as declarer, space, level with suit, space, doubled, five spaces, then
    // tricks; for example N, 4, a heart symbol, x and 10 read "N 4♥ x     10".
    current_contractstring =  (Spanned) TextUtils.concat(declarerspan, space, levelspan, suitspan, space, doubledspan, space, space, space, space, space, trickspan);

    TextView display2 = (TextView)findViewById(R.id.contractstring); 
    display2.setText(current_contractstring);
    
    
    display2 = (TextView)findViewById(R.id.scoretext);
    SpannableString tmpspan;
    // The score is computed only once tricks are known. When the declarer equals the E or W string
    // its sign is flipped, so Score returning 420 with declarer W shows -420.
    if (tmpresult.tricks != -1) {
      ContractFunctions cf = new ContractFunctions(this);
      int score = cf.Score(tmpresult.level,tmpresult.tricks,tmpresult.suit, tmpresult.declarer, tmpresult.board, tmpresult.doubled,this);
      if (tmpresult.declarer.equals(getResources().getString(R.string.E)) || tmpresult.declarer.equals(getResources().getString(R.string.W)))
        tmpspan = new SpannableString(Integer.toString(-score));
      else
        tmpspan = new SpannableString(Integer.toString(score));

      tmpspan.setSpan(new RelativeSizeSpan(scalefactor), 0, tmpspan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
    } else
      tmpspan = new SpannableString("");
    
    // A score of exactly 0 is shown as blank, the same as no score.
    if (tmpspan.toString().equals("0"))
      display2.setText("");
    else
      display2.setText(tmpspan);
    
  }

	/**
	 * Fills the options menu from the admin change result menu resource and returns true so it is
	 * shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.admin_change_result, menu);
		return true;
	}


  /**
   * Opens the declarer dialog with four seat buttons. Outside amend mode, touching outside is
   * blocked and cancelling closes the activity.
   */
  View.OnClickListener button1listener = new View.OnClickListener() {
    public void onClick(View v) { 
      
      dlg = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog); 
      if (!amend) {
        dlg.setCanceledOnTouchOutside(false); 
      }

      dlg.setTitle(getResources().getString(R.string.declarer));
      dlg.setContentView(R.layout.admin_result_declarer);
      if (!amend) {
        dlg.setOnCancelListener( new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              finish();       
            }
        });
      }

      Button dlgbutton;
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button1);
      dlgbutton.setOnClickListener(button1listener2);
      dlgbutton = (Button)dlg.findViewById(R.id.Button2);
      dlgbutton.setOnClickListener(button1listener2);
      dlgbutton = (Button)dlg.findViewById(R.id.Button3);
      dlgbutton.setOnClickListener(button1listener2);
      dlgbutton = (Button)dlg.findViewById(R.id.Button4);
      dlgbutton.setOnClickListener(button1listener2);        
      
      // Dialog size comes from the whole display in pixels using integer maths; for example 1080
      // by 1920 gives 925 by 768 (six sevenths and two fifths).
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      Log.v("width",""+width);
      Log.v("height",""+height);
      dlg.getWindow ().setLayout (width*6/7,height*2/5); 

      dlg.show();
    }
  };

  /**
   * Declarer choice handler. It sets the declarer from the pressed seat's label, then outside
   * amend mode moves on to the lead or tricks dialog.
   */
  View.OnClickListener button1listener2 = new View.OnClickListener() {
    public void onClick(View v) {              
      
      // The shared dlg is dismissed before anything else, because a performClick below builds a
      // new dialog into the same field.
      dlg.dismiss();          
      
      Button b = (Button)v;
      
      // A label that matches none of the four seat strings leaves the declarer unchanged.
      if( b.getText().equals(getResources().getString(R.string.W))){
        tmpresult.declarer = getResources().getString(R.string.W);
      } else if( b.getText().equals(getResources().getString(R.string.E)) ){
        tmpresult.declarer = getResources().getString(R.string.E);
      } else if( b.getText().equals(getResources().getString(R.string.S)) ){
        tmpresult.declarer = getResources().getString(R.string.S);
      } else if( b.getText().equals(getResources().getString(R.string.N)) ){
        tmpresult.declarer = getResources().getString(R.string.N);
      }
      
      updateActivity();
      
      Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
      // The settings1 value is parsed as a decimal number and tested for bit 0x10; for example
      // "16" sets it and asks for the lead next, while "15" does not and goes straight to tricks.
      String str = sql.get_setting("settings1");
      int settings = Integer.parseInt(str);      
      
      // The chain only moves on while no lead is stored, so editing the declarer later does not
      // ask again for a lead already given.
      if (tmpresult.lead_suit.equals("") && ((settings & 0x10) == 0x10) && !amend) {
        findViewById(R.id.Button5).performClick();   
      } else if (tmpresult.lead_suit.equals("") && !amend) {
        findViewById(R.id.Button6).performClick();
      }
    }     
  };
    
  /**
   * Opens the level dialog: seven level buttons plus a pass button. The outside-touch flag is not
   * cleared here, so touching outside cancels it, and outside amend mode that closes the activity.
   */
  View.OnClickListener button2listener = new View.OnClickListener() {
    public void onClick(View v) { 
      
      dlg = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog); 
      dlg.setTitle(getResources().getString(R.string.adminchangeresult_choose_level)); 
      if (!amend) {
        dlg.setOnCancelListener( new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              finish();      
            }
        });
      }

      dlg.setContentView(R.layout.admin_result_level);
      
      Button dlgbutton = (Button)dlg.findViewById(R.id.Button1);
      dlgbutton.setOnClickListener(button2listener2);
      dlgbutton = (Button)dlg.findViewById(R.id.Button2);
      dlgbutton.setOnClickListener(button2listener2);
      dlgbutton = (Button)dlg.findViewById(R.id.Button3);
      dlgbutton.setOnClickListener(button2listener2);
      dlgbutton = (Button)dlg.findViewById(R.id.Button4);
      dlgbutton.setOnClickListener(button2listener2);
      dlgbutton = (Button)dlg.findViewById(R.id.Button5);
      dlgbutton.setOnClickListener(button2listener2);
      dlgbutton = (Button)dlg.findViewById(R.id.Button6);
      dlgbutton.setOnClickListener(button2listener2);        
      dlgbutton = (Button)dlg.findViewById(R.id.Button7);
      dlgbutton.setOnClickListener(button2listener2);   
      dlgbutton = (Button)dlg.findViewById(R.id.Button8);
      dlgbutton.setOnClickListener(button2listener2);   
      
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      Log.v("width",""+width);
      Log.v("height",""+height);        
      dlg.getWindow ().setLayout (width*6/7,height*4/5); 
        
      dlg.show();
    }
  };

  /**
   * Level choice handler. Pass ends entry at once; a level 1 to 7 is stored and, when no suit is
   * set yet, the suit dialog follows even in amend mode.
   */
  View.OnClickListener button2listener2 = new View.OnClickListener() {
    public void onClick(View v) {       
      dlg.dismiss();

      Button b = (Button)v;

      // Pass clears declarer, doubled, level and tricks and sets the suit to the pass text, then
      // saves and sends through the OK button straight away.
      if( b.getText().equals(getResources().getString(R.string.contr_pass))){
        tmpresult.suit = getResources().getString(R.string.contr_pass);
        tmpresult.declarer = "";
        tmpresult.doubled = "";
        tmpresult.tricks = -1;
        tmpresult.level = 0;
        findViewById(R.id.button_okforward).performClick();

        return;
      }


      // Button text is compared to plain digits; any other text leaves the level as it was.
      if( b.getText().equals("1")){
        tmpresult.level = 1;
      } else if( b.getText().equals("2")) {
        tmpresult.level = 2;
      } else if( b.getText().equals("3")) {
        tmpresult.level = 3;
      } else if( b.getText().equals("4")) {
        tmpresult.level = 4;
      } else if( b.getText().equals("5")) {
        tmpresult.level = 5;
      } else if( b.getText().equals("6")) {
        tmpresult.level = 6;
      } else if( b.getText().equals("7")) {
        tmpresult.level = 7;
      } 

      updateActivity();

      if (tmpresult.suit.equals("")) {
        findViewById(R.id.Button3).performClick();
      } 
    } 
  };
      
  /**
   * Opens the suit dialog; the first four buttons get the card font and the matching suit colour,
   * and the fifth keeps its default look.
   */
  View.OnClickListener button3listener = new View.OnClickListener() {
    public void onClick(View v) {
      
      dlg = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog); 
      dlg.setTitle(getResources().getString(R.string.choose_suit));
      if (!amend) {
        dlg.setOnCancelListener( new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              finish();
            }
        });
      }
      
      dlg.setContentView(R.layout.admin_result_suit);

      Button b;
      b = (Button)dlg.findViewById(R.id.Button1);
      b.setOnClickListener(button3listener2); 
      // Custom typeface      
      b.setTypeface(card_font);
      b.setTextColor(clubcolour);
      
      b = (Button)dlg.findViewById(R.id.Button2);
      b.setOnClickListener(button3listener2);         
      b.setTypeface(card_font);
      b.setTextColor(diamondcolour);
      
      b = (Button)dlg.findViewById(R.id.Button3);
      b.setOnClickListener(button3listener2); 
      b.setTypeface(card_font);
      b.setTextColor(heartcolour);
      
      b = (Button)dlg.findViewById(R.id.Button4);
      b.setOnClickListener(button3listener2); 
      b.setTypeface(card_font);
      b.setTextColor(spadecolour);

      b = (Button)dlg.findViewById(R.id.Button5);
      b.setOnClickListener(button3listener2);        
      
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      Log.v("width",""+width);
      Log.v("height",""+height);    
      // Height is half the screen in integer maths, for example 1920 gives 960.
      dlg.getWindow ().setLayout (width*6/7,height*2/4);        
  
      dlg.show();
    }
  };

  /**
   * Suit choice handler. It stores the symbol string the button shows, so the equality tests in
   * updateActivity later find the same string.
   */
  View.OnClickListener button3listener2 = new View.OnClickListener() {
    public void onClick(View v) {    

      dlg.dismiss();     
      Button b = (Button)v;

      if( b.getText().equals(getResources().getString(R.string.new_club))){
        tmpresult.suit = getResources().getString(R.string.new_club);
      }

      if( b.getText().equals(getResources().getString(R.string.new_diamond))){
        tmpresult.suit = getResources().getString(R.string.new_diamond);
      }

      if( b.getText().equals(getResources().getString(R.string.new_heart))){
        tmpresult.suit = getResources().getString(R.string.new_heart);
      }

      if( b.getText().equals(getResources().getString(R.string.new_spade))){
        tmpresult.suit = getResources().getString(R.string.new_spade);
      }
      if( b.getText().equals(getResources().getString(R.string.symbol_nt))){
        tmpresult.suit = getResources().getString(R.string.symbol_nt);
      }

      updateActivity();

      // Outside amend mode the doubled dialog comes next while doubled is empty, otherwise the
      // declarer dialog while declarer is empty. An undoubled contract stores "", so when the suit
      // is changed later the double question comes up again.
      if (tmpresult.doubled.equals("") && !amend) {
        findViewById(R.id.Button4).performClick();

      } else if(tmpresult.declarer.equals("") && !amend){
        findViewById(R.id.Button1).performClick();
      }        
    } 
  };
          
  /**
   * Opens the dialog with the three doubled choices; as with the level dialog, touching outside
   * cancels it.
   */
  View.OnClickListener button4listener = new View.OnClickListener() {
    public void onClick(View v) {
      
      dlg = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog); 
      dlg.setTitle(getResources().getString(R.string.doublechoice));
      if (!amend) {
        dlg.setOnCancelListener( new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              finish();
            }
        });
      }
      
      dlg.setContentView(R.layout.admin_result_double);

      Button b;

      b = (Button)dlg.findViewById(R.id.Button1);
      b.setOnClickListener(button4listener2);
      b = (Button)dlg.findViewById(R.id.Button2);
      b.setOnClickListener(button4listener2);
      b = (Button)dlg.findViewById(R.id.Button3);
      b.setOnClickListener(button4listener2);
      
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      Log.v("width",""+width);
      Log.v("height",""+height);     
      dlg.getWindow ().setLayout (width*6/7,height*2/5);    
            
      dlg.show();
    }
  };

  /**
   * Doubled choice handler: "x" and "xx" are stored as they are, and "-" stores the empty string
   * that means not doubled.
   */
  View.OnClickListener button4listener2 = new View.OnClickListener() {
    public void onClick(View v) {
      
      
      dlg.dismiss();

      Button b = (Button)v;

      if( b.getText().equals("x")) {        
        tmpresult.doubled = "x";
      } else if( b.getText().equals("xx")){        
        tmpresult.doubled = "xx";
      } else if( b.getText().equals("-")){        
        tmpresult.doubled = "";
      }

      updateActivity();

      // This step chains to the declarer dialog whenever no declarer is set, in amend mode as
      // well.
      if(tmpresult.declarer.equals("")){
        findViewById(R.id.Button1).performClick();
      }

    } 
  };
    
  /**
   * Opens the lead suit dialog: four suit buttons styled like the suit dialog, plus a fifth
   * button, matched by its label to skip_lead in the handler, that skips the lead.
   */
  View.OnClickListener button5listener = new View.OnClickListener() {
    public void onClick(View v) { 
      
      dlg = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog); 
      dlg.setTitle(getResources().getString(R.string.adminlead));
      if (!amend) {
        dlg.setCanceledOnTouchOutside(false);
      }
      if (!amend) {
        dlg.setOnCancelListener( new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              finish();
            }
          });
      }
      
      dlg.setContentView(R.layout.admin_lead_suit);
      Button b;

      b = (Button)dlg.findViewById(R.id.Button1);
      b.setTypeface(card_font);
      b.setTextColor(clubcolour);
      b.setOnClickListener(button5listener2);
      
      b = (Button)dlg.findViewById(R.id.Button2);
      b.setTypeface(card_font);
      b.setTextColor(diamondcolour);
      b.setOnClickListener(button5listener2);
      
      b = (Button)dlg.findViewById(R.id.Button3);
      b.setTypeface(card_font);
      b.setTextColor(heartcolour);
      b.setOnClickListener(button5listener2);
      
      b = (Button)dlg.findViewById(R.id.Button4);
      b.setTypeface(card_font);
      b.setTextColor(spadecolour);
      b.setOnClickListener(button5listener2);
      
      b = (Button)dlg.findViewById(R.id.Button5);
      b.setOnClickListener(button5listener2);        
      
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      Log.v("width",""+width);
      Log.v("height",""+height);        
      dlg.getWindow ().setLayout (width*6/7,height*2/4);  
            
      dlg.show();
      
    }
  };
    
  /**
   * Lead suit handler. A suit choice is stored and opens a second dialog for the card value; skip
   * clears both lead fields and moves on to tricks (or only redraws in amend mode).
   */
  View.OnClickListener button5listener2 = new View.OnClickListener() {
    public void onClick(View v) {
      dlg.dismiss();

      Button b = (Button)v;

      if( b.getText().equals(getResources().getString(R.string.new_club))){
        tmpresult.lead_suit = getResources().getString(R.string.new_club);
      } else if(b.getText().equals(getResources().getString(R.string.new_diamond))){
        tmpresult.lead_suit = getResources().getString(R.string.new_diamond);
      } else if(b.getText().equals(getResources().getString(R.string.new_heart))){
        tmpresult.lead_suit = getResources().getString(R.string.new_heart);
      } else if( b.getText().equals(getResources().getString(R.string.new_spade))){
        tmpresult.lead_suit = getResources().getString(R.string.new_spade);
      } else if ( b.getText().equals(getResources().getString(R.string.skip_lead))) {
        tmpresult.lead_suit = "";
        tmpresult.lead_value = "";

        // The early return keeps the skip path from also opening the value dialog below.
        if (!amend) {
          findViewById(R.id.Button6).performClick();
        } else {
          updateActivity();
        }
        
        return;
      } 
      
      updateActivity();
      
      // The value dialog is built into dlg while the suit dialog is already dismissed, so only one
      // dialog is ever held in the field.
      dlg = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);        
      if (!amend) {
        dlg.setCanceledOnTouchOutside(false);
      }
      if (!amend) {
        dlg.setOnCancelListener( new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              finish();
            }
        });
      }
      
      
      dlg.setTitle(getResources().getString(R.string.adminlead2));      
      dlg.setContentView(R.layout.admin_lead_value);
      Button dlgbutton;

      dlgbutton = (Button)dlg.findViewById(R.id.Button1);
      dlgbutton.setOnClickListener(button5listener3);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button2);
      dlgbutton.setOnClickListener(button5listener3);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button3);
      dlgbutton.setOnClickListener(button5listener3);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button4);      
      dlgbutton.setOnClickListener(button5listener3);     
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button5);
      dlgbutton.setOnClickListener(button5listener3);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button6);
      dlgbutton.setOnClickListener(button5listener3);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button7);
      dlgbutton.setOnClickListener(button5listener3);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button8);
      dlgbutton.setOnClickListener(button5listener3);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button9);
      dlgbutton.setOnClickListener(button5listener3);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button10);
      dlgbutton.setOnClickListener(button5listener3);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button11);
      dlgbutton.setOnClickListener(button5listener3);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button12);
      dlgbutton.setOnClickListener(button5listener3);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button13);
      dlgbutton.setOnClickListener(button5listener3);
      
      // The value dialog wires buttons 1 to 13 and button 16.
      dlgbutton = (Button)dlg.findViewById(R.id.Button16);
      dlgbutton.setOnClickListener(button5listener3); 
      
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      Log.v("width",""+width);
      Log.v("height",""+height);         
      dlg.getWindow ().setLayout (width*6/7,height*7/10);          
      
      dlg.show();
      
    }
  };
   
  /**
   * Lead value handler. It stores the value string matched from the button label, with the dash
   * storing an empty value, and then opens the tricks dialog if tricks are still -1, in amend mode
   * as well.
   */
  View.OnClickListener button5listener3 = new View.OnClickListener() {
    public void onClick(View v) {
      dlg.dismiss();

      Button b = (Button)v;

      if( b.getText().equals(getResources().getString(R.string.ace))){
        tmpresult.lead_value = getResources().getString(R.string.ace);
      } else if( b.getText().equals(getResources().getString(R.string.king))){ 
        tmpresult.lead_value = getResources().getString(R.string.king);
      } else if( b.getText().equals(getResources().getString(R.string.queen))){
        tmpresult.lead_value = getResources().getString(R.string.queen);
      } else if( b.getText().equals(getResources().getString(R.string.jack))){
        tmpresult.lead_value = getResources().getString(R.string.jack);
      } else if( b.getText().equals(getResources().getString(R.string.ten))){
        tmpresult.lead_value = getResources().getString(R.string.ten);
      } else if( b.getText().equals(getResources().getString(R.string.nine))){
        tmpresult.lead_value = getResources().getString(R.string.nine);
      } else if( b.getText().equals(getResources().getString(R.string.eight))){
        tmpresult.lead_value = getResources().getString(R.string.eight);
      } else if( b.getText().equals(getResources().getString(R.string.seven))){
        tmpresult.lead_value = getResources().getString(R.string.seven);
      } else if( b.getText().equals(getResources().getString(R.string.six))){
        tmpresult.lead_value = getResources().getString(R.string.six);
      } else if( b.getText().equals(getResources().getString(R.string.five))){
        tmpresult.lead_value = getResources().getString(R.string.five);
      } else if( b.getText().equals(getResources().getString(R.string.four))){
        tmpresult.lead_value = getResources().getString(R.string.four);
      } else if( b.getText().equals(getResources().getString(R.string.three))){
        tmpresult.lead_value = getResources().getString(R.string.three);
      } else if( b.getText().equals(getResources().getString(R.string.two))){
        tmpresult.lead_value = getResources().getString(R.string.two);
      } else if( b.getText().equals(getResources().getString(R.string.one))){
        tmpresult.lead_value = getResources().getString(R.string.one);
      } else if( b.getText().equals(getResources().getString(R.string.dash))) {
        tmpresult.lead_value = "";
      }     

      updateActivity();

      if (tmpresult.tricks == -1) {
        findViewById(R.id.Button6).performClick();
      }

    }
  }; 

  /**
   * Opens the tricks dialog, whose fourteen buttons carry the labels the handler matches, "0" to
   * "13"; outside amend mode it cannot be dismissed by touching outside.
   */
  View.OnClickListener button6listener = new View.OnClickListener() {
    public void onClick(View v) {     
     
      dlg = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog); 
      dlg.setTitle(getResources().getString(R.string.trickstaken));
      if (!amend) {
        dlg.setCanceledOnTouchOutside(false); 
      }
      if (!amend) {
        dlg.setOnCancelListener( new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              finish();
            }
        });
      }
      
      dlg.setContentView(R.layout.admin_result_tricks);
      Button dlgbutton;
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button1);
      dlgbutton.setOnClickListener(button6listener2);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button2);
      dlgbutton.setOnClickListener(button6listener2);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button3);
      dlgbutton.setOnClickListener(button6listener2);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button4);
      dlgbutton.setOnClickListener(button6listener2);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button5);
      dlgbutton.setOnClickListener(button6listener2);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button6);
      dlgbutton.setOnClickListener(button6listener2); 
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button7);
      dlgbutton.setOnClickListener(button6listener2); 
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button8);
      dlgbutton.setOnClickListener(button6listener2);  
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button9);
      dlgbutton.setOnClickListener(button6listener2);  
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button10);
      dlgbutton.setOnClickListener(button6listener2);  
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button11);
      dlgbutton.setOnClickListener(button6listener2);   
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button12);
      dlgbutton.setOnClickListener(button6listener2);  
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button13);
      dlgbutton.setOnClickListener(button6listener2);  
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button14);
      dlgbutton.setOnClickListener(button6listener2);  
      
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      Log.v("width",""+width);
      Log.v("height",""+height);        
      dlg.getWindow ().setLayout (width*6/7,height*3/5);  
      
      dlg.show();
    }
  };
     
  /**
   * Tricks handler. Outside amend mode picking tricks is the last step and saves and sends at
   * once; in amend mode it only redraws so other fields can still be changed.
   */
  View.OnClickListener button6listener2 = new View.OnClickListener() {
    public void onClick(View v) {
      dlg.dismiss();
      Button b = (Button)v;

      // A label outside "0" to "13" leaves tricks unchanged, so with nothing picked yet -1 would
      // be saved.
      if( b.getText().equals("0")){
        tmpresult.tricks = 0;
      } else if( b.getText().equals("1")){
        tmpresult.tricks = 1;
      } else if( b.getText().equals("2")){
        tmpresult.tricks = 2;
      } else if( b.getText().equals("3")){
        tmpresult.tricks = 3;
      } else if( b.getText().equals("4")) {
        tmpresult.tricks = 4;
      } else if( b.getText().equals("5")) {
        tmpresult.tricks = 5;
      } else if( b.getText().equals("6")) {
        tmpresult.tricks = 6;
      } else if( b.getText().equals("7")) {
        tmpresult.tricks = 7;
      } else if( b.getText().equals("8")) {
        tmpresult.tricks = 8;
      } else if( b.getText().equals("9")) {
        tmpresult.tricks = 9;
      } else if( b.getText().equals("10")) {
        tmpresult.tricks = 10;
      } else if( b.getText().equals("11")) {
        tmpresult.tricks = 11;
      } else if( b.getText().equals("12")) {
        tmpresult.tricks = 12;
      } else if( b.getText().equals("13")) {
        tmpresult.tricks = 13;
      } 

      if (!amend) {
        findViewById(R.id.button_okforward).performClick();
      } else {
        updateActivity();
      }
    }

  };

  /**
   * Opens the ruling dialog with ten buttons: nine ruling strings and skip.
   */
  View.OnClickListener button7listener = new View.OnClickListener() {
    public void onClick(View v) {
      
      dlg = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog); 
      dlg.setTitle(getResources().getString(R.string.choose_ruling));
      if (!amend) {
        dlg.setOnCancelListener( new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
              finish();
            }
          });
      }
      
      dlg.setContentView(R.layout.admin_result_rulings);
      Button dlgbutton;
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button1);
      dlgbutton.setOnClickListener(button7listener2);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button2);
      dlgbutton.setOnClickListener(button7listener2);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button3);
      dlgbutton.setOnClickListener(button7listener2);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button4);
      dlgbutton.setOnClickListener(button7listener2);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button5);
      dlgbutton.setOnClickListener(button7listener2);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button6);
      dlgbutton.setOnClickListener(button7listener2);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button7);
      dlgbutton.setOnClickListener(button7listener2);
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button8);
      dlgbutton.setOnClickListener(button7listener2);      
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button9);
      dlgbutton.setOnClickListener(button7listener2); 
      
      dlgbutton = (Button)dlg.findViewById(R.id.Button10);
      dlgbutton.setOnClickListener(button7listener2);       
      
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int width = display.getWidth();
      int height = display.getHeight();
      Log.v("width",""+width);
      Log.v("height",""+height);      
      dlg.getWindow ().setLayout (width*6/7,height*4/5);          
      
      dlg.show();
    }
  };
  
  /**
   * Ruling handler. Every choice clears the contract (suit, declarer, doubled, level 0, tricks
   * -1), stores the chosen ruling text and saves and sends at once. The lead fields are not
   * touched here.
   */
  View.OnClickListener button7listener2 = new View.OnClickListener() {
    public void onClick(View v) {
      
      
      dlg.dismiss();
      Button b = (Button)v;
      
      if( b.getText().equals(getResources().getString(R.string.ruling_4040))){
        tmpresult.ruling = getResources().getString(R.string.ruling_4040);
        tmpresult.suit = "";        
        tmpresult.declarer = "";
        tmpresult.doubled = "";
        tmpresult.tricks = -1;
        tmpresult.level = 0;
        findViewById(R.id.button_okforward).performClick();                  
      } else if( b.getText().equals(getResources().getString(R.string.ruling_4050))){               
        tmpresult.ruling = getResources().getString(R.string.ruling_4050);
        tmpresult.suit = "";        
        tmpresult.declarer = "";
        tmpresult.doubled = "";
        tmpresult.tricks = -1;
        tmpresult.level = 0;
        findViewById(R.id.button_okforward).performClick();
      } else if( b.getText().equals(getResources().getString(R.string.ruling_4060))){            
        tmpresult.ruling = getResources().getString(R.string.ruling_4060);
        tmpresult.suit = "";        
        tmpresult.declarer = "";
        tmpresult.doubled = "";
        tmpresult.tricks = -1;
        tmpresult.level = 0;

        findViewById(R.id.button_okforward).performClick();
      } else if( b.getText().equals(getResources().getString(R.string.ruling_5040))){                
        tmpresult.ruling = getResources().getString(R.string.ruling_5040);
        tmpresult.suit = "";        
        tmpresult.declarer = "";
        tmpresult.doubled = "";
        tmpresult.tricks = -1;
        tmpresult.level = 0;
        findViewById(R.id.button_okforward).performClick();
      } else if( b.getText().equals(getResources().getString(R.string.ruling_6040))){                
        tmpresult.ruling = getResources().getString(R.string.ruling_6040);
        tmpresult.suit = "";        
        tmpresult.declarer = "";
        tmpresult.doubled = "";
        tmpresult.tricks = -1;
        tmpresult.level = 0;
        findViewById(R.id.button_okforward).performClick();
      } else if( b.getText().equals(getResources().getString(R.string.ruling_5050))){               
        tmpresult.ruling = getResources().getString(R.string.ruling_5050);
        tmpresult.suit = "";        
        tmpresult.declarer = "";
        tmpresult.doubled = "";
        tmpresult.tricks = -1;
        tmpresult.level = 0;
        findViewById(R.id.button_okforward).performClick();
      } else if( b.getText().equals(getResources().getString(R.string.ruling_6060))){                
        tmpresult.ruling = getResources().getString(R.string.ruling_6060);
        tmpresult.suit = "";        
        tmpresult.declarer = "";
        tmpresult.doubled = "";
        tmpresult.tricks = -1;
        tmpresult.level = 0;
        findViewById(R.id.button_okforward).performClick();
      } else if( b.getText().equals(getResources().getString(R.string.ruling_5060))){               
        tmpresult.ruling = getResources().getString(R.string.ruling_5060);
        tmpresult.suit = "";        
        tmpresult.declarer = "";
        tmpresult.doubled = "";
        tmpresult.tricks = -1;
        tmpresult.level = 0;
        findViewById(R.id.button_okforward).performClick();
      } else if( b.getText().equals(getResources().getString(R.string.ruling_6050))){                
        tmpresult.ruling = getResources().getString(R.string.ruling_6050);
        tmpresult.suit = "";        
        tmpresult.declarer = "";
        tmpresult.doubled = "";
        tmpresult.tricks = -1;
        tmpresult.level = 0;
        findViewById(R.id.button_okforward).performClick();
      } else if( b.getText().equals(getResources().getString(R.string.contr_skip))){
        tmpresult.ruling = getResources().getString(R.string.contr_skip);
        tmpresult.suit = getResources().getString(R.string.contr_skip);       
        tmpresult.declarer = "";
        tmpresult.doubled = "";
        tmpresult.tricks = -1;
        tmpresult.level = 0;
        findViewById(R.id.button_okforward).performClick();
      } 
      
    }
  };
   
  
  /**
   * Leaves without saving; the edits in tmpresult are dropped.
   */
  View.OnClickListener backlyssnare = new View.OnClickListener() {
    public void onClick(View v) {
      finish(); 
    }
  };

  /**
   * Saves the edited result and sends every unsent result to the server. The reply arrives later
   * in commlistener, which closes the activity.
   */
  View.OnClickListener oklyssnare = new View.OnClickListener() {              
    public void onClick(View v) {  
      
      Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
      // reported goes back to 0 so the row counts as unsent until the server confirms it.
      tmpresult.reported = 0;
      // The time stamp fields come from android.text.format.Time, whose month runs 0 to 11 and
      // whose year is the full year.
      Time tmptime = new Time();
      tmptime.setToNow();
      tmpresult.day = tmptime.monthDay;
      tmpresult.month = tmptime.month;
      tmpresult.year = tmptime.year;
      tmpresult.hour = tmptime.hour;
      tmpresult.minute = tmptime.minute;
      tmpresult.second = tmptime.second;
      sql.setResult(tmpresult);
      // Stores 1 under the admin_result_changed setting after the row is written.
      sql.set_setting(1, "admin_result_changed");
      
      // The listener must be set before sendReceive, since the reply is handled only through
      // onComFinished.
      comm = new CommunicationFunctions(AdminChangeResultActivity.this);
      comm.setOnComFinishedListener(commlistener); 
      
      String msg = comm.createUnsentResultMessage();
      comm.sendReceive(msg);            
    }     
     
  };

  /**
   * Handles the server reply. On a failed send it closes at once, leaving rows unreported so a
   * later send picks them up again.
   */
  CommunicationFunctions.OnComFinishedListener commlistener
  = new CommunicationFunctions.OnComFinishedListener() { 
    public void onComFinished() {
      
      Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
      
      // Only the first return message is checked; noresponse and timeout must match exactly, while
      // nonetwork and wrongnetwork only need to be a prefix.
      String str = comm.return_message[0];
      if(str.equals("noresponse") || str.equals("timeout") || str.startsWith("nonetwork") || str.startsWith("wrongnetwork")){    
        finish();
        return;
      } 
      
      SavedResult res[];     
      // The unsent list is loaded for the game id in the settings, not the gameid passed in the
      // intent.
      int gameid = Integer.parseInt(sql.get_setting("gameid"));
      res = sql.getUnsent(gameid);
      int data[] = comm.getData(0);
      
      // data holds triples of board, NS pair and EW pair
      int c=0;
      
      // The index steps by three, reading board, NS pair and EW pair per triple; for example 5, 3,
      // 7 marks the unsent row for board 5 with NS 3 and EW 7 as reported and writes it back.
      while(c < data.length) {              
        for (int i=0; i < res.length; i++) {
          if(res[i].pair_NS == data[c+1] && res[i].pair_EW == data[c+2] && res[i].board == data[c]) {
            res[i].reported = 1;                  
            sql.setResult(res[i]);                  
          }
        }  
        c=c+3;
      } 
      finish();    
    }
  };
  
  /**
   * Shows the help page for this screen in a WebView inside a full-size alert dialog, unless
   * suppresshelp is "1".
   */
  View.OnClickListener helplistener = new View.OnClickListener() {
    public void onClick(View v) {         
      AlertDialog.Builder builder1 = new AlertDialog.Builder(AdminChangeResultActivity.this);
      builder1.setTitle(getResources().getString(R.string.help_text)); 

      // The WebView reports itself as a text editor so it can take input focus inside the dialog
      // window; the keyboard this can raise is hidden each time a page loads.
      WebView wv = new WebView(AdminChangeResultActivity.this) {
        @Override
        public boolean onCheckIsTextEditor() { 
          return true; 
        }
      };

      wv.setWebViewClient(new WebViewClient() {

        // Returning true after loadUrl keeps followed links inside this same WebView.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

          view.loadUrl(url);
          return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);

          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  //hide the keyboard
        }
      });
      
      Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
      // The early return comes after the WebView is built but before any page loads, so with help
      // suppressed no dialog appears.
      String res = sql.get_setting("suppresshelp");
      if (res.equals("1"))
        return;
      
      wv.loadUrl("file:///android_asset/Help/html/amend.html");      
      wv.getSettings().setBuiltInZoomControls(true);
      wv.getSettings().setUseWideViewPort(true);    
      
      builder1.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // Do nothing, but close the dialog
        }
      });
      
      builder1.setView(wv);
      AlertDialog alert = builder1.create();
      alert.show();
      // The size is changed after show(), because the window attributes of the alert take effect
      // only once it is showing; the new size covers the full screen.
      WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
      wmlp.copyFrom(alert.getWindow().getAttributes());
      wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;  //This make the dialog take up the full width
      wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
      alert.getWindow().setAttributes(wmlp);
    }
  };
  
  /**
   * The one dialog currently open; each opener replaces it and each handler dismisses it first.
   */
  Dialog dlg;
  /**
   * Kept as a field so the anonymous listeners can build dialogs on this activity.
   */
  final Context context = this;
  int board_array[] = new int [64];
  /**
   * Set only in onCreate when skipto is empty; false keeps the guided flow and lets a cancel end
   * the activity.
   */
  boolean amend = false;
  
}
