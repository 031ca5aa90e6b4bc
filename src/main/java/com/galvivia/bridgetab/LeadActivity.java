/*
 * Lets the user enter the opening lead of a bridge board as a suit plus a card value, saves it as
 * two Sqlhelper settings, and then opens whichever entry screen Sqlhelper.firstempty reports as
 * next. Value and suit buttons write into current_lead_value and current_lead_suit. Once both hold
 * something, the forward button is clicked in code, so a complete lead advances without a separate
 * confirm press. After each change, updateActivity redraws the lead, the forward label and the
 * header. While the activity is resumed, a Handler loop polls server status every six seconds, and
 * commcheckfinished turns each reply into a network icon and a battery refresh. Header buttons
 * arrive through onFragmentInteraction: the help button opens help on a short tap and
 * TDPINActivity on a one-second hold, and another button sends a call-for-director request whose
 * reply TDCalled turns into a dialog.
 */
package com.galvivia.bridgetab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.BatteryFunctions;
import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;
import com.galvivia.bridgetab.Misc.Names;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives the header fragment's button clicks and touch events through
 * HeaderFragment.OnFragmentInteractionListener, so header navigation and the help button are
 * handled here rather than in the fragment.
 */
public class LeadActivity extends FragmentActivity implements HeaderFragment.OnFragmentInteractionListener {

    /**
     * Text size multiplier, set once in onCreate: 1 on screens narrower than 400 dp and 2.5
     * otherwise. The lead display uses twice this value.
     */
    float scalefactor = 1;
    /**
     * Card font loaded from assets in onCreate. updateActivity applies it only to the first
     * character of the shown lead, and only when a suit is chosen.
     */
    Typeface card_font;
    /**
     * An empty string means "not chosen yet". Every listener and updateActivity compare against
     * "", so these two must never be set to null.
     */
    String current_lead_suit = "";
    String current_lead_value = "";
    /**
     * Pixel size read from the device_fontsize setting. It is used only for the TD button label,
     * through AbsoluteSizeSpan, which takes pixels.
     */
    int fontsize = 0;
    /**
     * Suit colours for the lead display, taken from default shared preferences, or from fixed
     * defaults when a key is absent.
     */
    int heartcolour,clubcolour,spadecolour,diamondcolour;
    /**
     * servercomm is created once in onCreate for status polling. tdcomm is created anew on every
     * director call, so TDCalled always reads the reply to the most recent request.
     */
    CommunicationFunctions servercomm,tdcomm;
    BatteryFunctions battery;
    /**
     * tid is the timer for a pending long press on the help button, and is null when none is
     * pending. tt is the task that timer runs to open TDPINActivity.
     */
    Timer tid;
    TimerTask tt;

    /**
     * Created during activity construction, so it posts to the main thread's looper. Posted
     * runnables can therefore touch views.
     */
    Handler networkHandler = new Handler();
    Runnable networkRunnable = new Runnable() {
        @Override public void run() {
            // The reply is delivered to commcheckfinished, which onCreate attaches to servercomm.
            servercomm.sendReceive("checkserverstatusmain");
            // Reposts itself, so the check repeats every 6000 ms. onResume starts the loop and
            // onPause removes it, so polling runs only while this screen is in front.
            networkHandler.postDelayed(this,6000);
        }
    };

    /**
     * Leaves the screen without saving anything. The lead stays only in this instance's fields.
     */
    View.OnClickListener backlyssnare = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };


    View.OnClickListener OKlyssnare = new View.OnClickListener() {
        public void onClick(View v) {
            final Sqlhelper dbhelper = Sqlhelper.getInstance(getApplicationContext());
            // A value without a suit is thrown away. For example, a lone "7" stores two empty
            // strings, exactly as pressing skip with nothing entered.
            if (current_lead_suit.equals("") ) {
                current_lead_value = "";
            }
            dbhelper.set_setting(current_lead_value, "contract_lead_value");
            dbhelper.set_setting(current_lead_suit, "contract_lead_suit");


            // firstempty returns a code for the next screen to open. Codes 1 to 5 each start one
            // activity; any other code starts nothing and leaves this screen showing.
            int check = dbhelper.firstempty(getApplicationContext());


            switch (check) {
                case 1: {
                    Intent intent = new Intent(LeadActivity.this, ChooseBoard.class);
                    startActivity(intent);
                    break;
                }
                case 2: {
                    Intent intent = new Intent(LeadActivity.this, DisplayContractActivity.class);
                    startActivity(intent);
                    break;
                }
                case 3: {
                    Intent intent = new Intent(LeadActivity.this, DealerActivity.class);
                    startActivity(intent);
                    break;
                }
                case 4: {
                    // The low two bits of settings3 choose the tricks screen: 0 gives
                    // TricksActivity, 2 gives TricksMadeActivity, and 1 or 3 give
                    // TricksEURActivity. For example, "6" gives 6 & 3 = 2. parseInt throws
                    // NumberFormatException if the setting is not a decimal integer.
                    int trickpref = Integer.parseInt(dbhelper.get_setting("settings3")) & 3;
                    if (trickpref == 0) {
                        Intent intent = new Intent(LeadActivity.this, TricksActivity.class);
                        // Each tricks screen reached from here gets replace_lead = 1. The header's
                        // made_button path in onFragmentInteraction starts the same screens
                        // without this extra.
                        intent.putExtra("replace_lead", 1);
                        startActivity(intent);
                    } else if (trickpref == 2) {
                        Intent intent = new Intent(LeadActivity.this, TricksMadeActivity.class);
                        intent.putExtra("replace_lead", 1);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LeadActivity.this, TricksEURActivity.class);
                        intent.putExtra("replace_lead", 1);
                        startActivity(intent);
                    }
                    break;
                }
                case 5: {
                    Intent intent = new Intent(LeadActivity.this, ConfirmActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    /**
     * Every value listener follows the same steps. It stores the value, then clicks forward if a
     * suit is already set, which saves the lead and opens the next screen, and only then redraws.
     * For example, hearts followed by 2 advances at once, while 2 pressed first waits for a suit.
     */
    View.OnClickListener two_listener = new View.OnClickListener() {
        public void onClick(View v) {
            current_lead_value = "2";
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();

        }
    };

    View.OnClickListener three_listener = new View.OnClickListener() {
        public void onClick(View v) {
            current_lead_value = "3";
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();

        }
    };

    View.OnClickListener four_listener = new View.OnClickListener() {
        public void onClick(View v) {
            current_lead_value= "4";
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();

        }
    };

    View.OnClickListener five_listener = new View.OnClickListener() {
        public void onClick(View v) {
            current_lead_value = "5";
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();
        }
    };

    View.OnClickListener six_listener = new View.OnClickListener() {
        public void onClick(View v) {
            current_lead_value = "6";
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();

        }
    };

    View.OnClickListener seven_listener = new View.OnClickListener() {
        public void onClick(View v) {
            current_lead_value = "7";
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();

        }
    };

    View.OnClickListener eight_listener = new View.OnClickListener() {
        public void onClick(View v) {
            current_lead_value = "8";
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();

        }
    };

    View.OnClickListener nine_listener = new View.OnClickListener() {
        public void onClick(View v) {
            current_lead_value = "9";
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();

        }
    };

    View.OnClickListener ten_listener = new View.OnClickListener() {
        public void onClick(View v) {
            // Ten and the picture cards store their string resource text rather than a literal.
            // That text is what gets saved and shown.
            current_lead_value = getResources().getString(R.string.ten);
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();

        }
    };

    View.OnClickListener jack_listener = new View.OnClickListener() {
        public void onClick(View v) {
            current_lead_value = getResources().getString(R.string.jack);
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();

        }
    };

    View.OnClickListener queen_listener = new View.OnClickListener() {
        public void onClick(View v) {
            current_lead_value = getResources().getString(R.string.queen);
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();

        }
    };

    View.OnClickListener king_listener = new View.OnClickListener() {
        public void onClick(View v) {
            current_lead_value = getResources().getString(R.string.king);
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();

        }
    };


    View.OnClickListener ace_listener = new View.OnClickListener() {
        public void onClick(View v) {
            current_lead_value = getResources().getString(R.string.ace);
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }
            updateActivity();

        }
    };

    /**
     * The suit listeners mirror the value listeners. A suit pressed after a value completes the
     * lead and advances, and a suit pressed before any value replaces whatever suit was held.
     */
    View.OnClickListener clubs_listener = new View.OnClickListener() {
        public void onClick(View v) {

            current_lead_suit = getResources().getString(R.string.new_club);
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }

            updateActivity();

        }
    };


    View.OnClickListener diamonds_listener = new View.OnClickListener() {
        public void onClick(View v) {

            current_lead_suit = getResources().getString(R.string.new_diamond);
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }

            updateActivity();

        }
    };

    View.OnClickListener hearts_listener = new View.OnClickListener() {
        public void onClick(View v) {

            current_lead_suit = getResources().getString(R.string.new_heart);
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }

            updateActivity();

        }
    };

    View.OnClickListener spades_listener = new View.OnClickListener() {
        public void onClick(View v) {

            current_lead_suit = getResources().getString(R.string.new_spade);
            if (!current_lead_value.equals("") && !current_lead_suit.equals("") ) {
                Button nextButton = (Button) findViewById(R.id.button_forward);
                nextButton.performClick();
            }

            updateActivity();

        }
    };

    /**
     * Works like a backspace that always removes the value before the suit, whatever order they
     * were entered in. With clubs and 5 set, the first press clears 5 and the second clears clubs.
     */
    View.OnClickListener backxlyssnare = new View.OnClickListener() {
        public void onClick(View v) {
            if (!current_lead_value.equals("")) {
                current_lead_value = "";

            } else if (!current_lead_suit.equals("")) {
                current_lead_suit = "";
            }
            updateActivity();
        }
    };

    /**
     * Runs after each status check. It refreshes the battery display, then picks the network icon
     * from the first reply line.
     */
    CommunicationFunctions.OnComFinishedListener commcheckfinished = new CommunicationFunctions.OnComFinishedListener() {
        public void onComFinished() {
            ImageView netstat = (ImageView) findViewById(R.id.network);
            battery.updateBattery();
            // Skips the icon update when the layout has no view with the network id.
            if (netstat != null) {
                // A "nonetwork" or "wrongnetwork" prefix gives a red icon, an exact "timeout"
                // gives yellow, and any other reply gives green.
                if (servercomm.return_message[0].startsWith("nonetwork")) {
                    netstat.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
                } else if (servercomm.return_message[0].startsWith("wrongnetwork")) {
                    netstat.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
                } else if (servercomm.return_message[0].equals("timeout")) {
                    netstat.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));
                } else {
                    netstat.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));
                }
            }

        }
    };

    View.OnClickListener calltdlistener = new View.OnClickListener() {
        public void onClick(View v) {
            // Calling the director is allowed only when the enabletd preference is true. A missing
            // key counts as disabled.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LeadActivity.this);
            String ID = "enabletd";
            boolean enabled = false;
            if (prefs.contains(ID)) {
                enabled = prefs.getBoolean(ID, false);
            }
            if (enabled) {
                // A fresh CommunicationFunctions is created per call, so TDCalled is attached to
                // this request only.
                tdcomm = new CommunicationFunctions(LeadActivity.this);
                String message = tdcomm.createCallTDMessage();
                tdcomm.setOnComFinishedListener(TDCalled);
                tdcomm.sendReceive(message);
            } else {
                AlertDialog dialog = DialogMessages.createTextDialogColor(LeadActivity.this,getResources().getString(R.string.calltd_notenabled),getResources().getString(R.string.calltd),"red");
                dialog.show();
                // getButton returns null until the dialog is shown, so the positive button is
                // restyled after show(), with a null guard.
                Button but = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (but != null) {
                    but.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
                }
            }
        }
    };


    /**
     * Turns the director-call reply into one of four dialogs: failure, licence limit, no director
     * available, or position in the queue.
     */
    CommunicationFunctions.OnComFinishedListener TDCalled = new CommunicationFunctions.OnComFinishedListener() {
        public void onComFinished() {
            String[] returnstring;
            String message = tdcomm.return_message[0];
            // "noresponse", "timeout" and no network all mean the call did not get through.
            if (message.equals("noresponse") || message.equals("timeout") || message.startsWith("nonetwork") || message.startsWith("wrongnetwork")) {
                AlertDialog dialog = DialogMessages.createTextDialog(LeadActivity.this,getResources().getString(R.string.calltd_fail),getResources().getString(R.string.calltd));
                dialog.show();
                Button but = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (but != null) {
                    but.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
                }
            } else if (message.equals("calltddisabled")) {
                AlertDialog dialog = DialogMessages.createTextDialog(LeadActivity.this,getResources().getString(R.string.calltd_maxlicences),getResources().getString(R.string.calltd));
                dialog.show();
                Button but = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (but != null) {
                    but.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
                }
            }
            else {
                // Splits the reply on ';' so the "notd" test looks only at the first field.
                returnstring = message.split(";");
                if (returnstring[0].contains("notd")) {
                    message = returnstring[0].replace("notd:", "");
                    // The number after "notd:" is capped at 3600 before being formatted into the
                    // message. For example, notd:5000 shows 3600 and notd:120 shows 120. A
                    // non-numeric value makes parseInt throw.
                    int delay = Integer.parseInt(message);
                    if (delay > 3600) {
                        message = "notd:3600";
                        delay = Integer.parseInt(message.replace("notd:", ""));
                    }
                    message = String.format(getResources().getString(R.string.calltd_notd),delay);
                    AlertDialog dialog = DialogMessages.createTextDialogColor(LeadActivity.this,message,getResources().getString(R.string.calltd_nocontact),"red");
                    dialog.show();
                    Button but = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (but != null) {
                        but.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
                    }
                } else {
                    // Any other reply is read as a queue position: the whole message minus "Qno:"
                    // is parsed and 1 is added, so the user sees a 1-based place. For example,
                    // Qno:0 shows 1 and Qno:2 shows 3.
                    String Qno = message.replace("Qno:", "");
                    message = getResources().getString(R.string.calltd_queue1) + (Integer.parseInt(Qno) + 1);
                    AlertDialog dialog = DialogMessages.createTextDialogColor(LeadActivity.this,message,getResources().getString(R.string.calltd),"green");
                    dialog.show();
                    Button but = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (but != null) {
                        but.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
                    }
                }
            }
         }
    };


    /**
     * Routes header buttons to their editing screens. Each one starts a new activity on top of
     * this one without finishing it.
     */
    @Override
    public void onFragmentInteraction(View v) {
        int id = v.getId();
        Sqlhelper dbhelper = Sqlhelper.getInstance(getApplicationContext());
        switch (id) {

            case R.id.button_board:
                startActivity(new Intent(this, ChooseBoard.class));
                break;
            case R.id.dealer_button:
                startActivity(new Intent(this, DealerActivity.class));
                break;
            case R.id.fragbutton:
                startActivity(new Intent(this, DisplayContractActivity.class));
                break;
            case R.id.made_button:
                // Uses the same two-bit settings3 rule as the forward path.
                int trickpref = Integer.parseInt(dbhelper.get_setting("settings3")) & 3;
                if (trickpref==0)
                {startActivity(new Intent(this, TricksActivity.class));}
                else if (trickpref==2)
                {startActivity(new Intent(this, TricksMadeActivity.class));}
                else {startActivity(new Intent(this, TricksEURActivity.class));}
                break;
            case R.id.table_button:
                // Names.DisplayNames shows the table names from here, without starting another
                // activity.
                final Names TableNames = new Names(this);
                TableNames.DisplayNames();
                break;
        }
    }



    /**
     * Handles help-button touches. Holding for one second opens TDPINActivity, while a quick
     * release near the button opens the help page. Moving away cancels both.
     */
    @Override
    public void onFragmentInteraction(View v, MotionEvent event) {
        // A new task is built on every event, but it is only scheduled on ACTION_DOWN.
        tt = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(LeadActivity.this, TDPINActivity.class);
                startActivity(intent);
                // Runs on the Timer's thread after one second. It clears tid so the release that
                // follows sees no timer and does not also open help.
                if (tid != null) tid.cancel();
                tid =null;
            }
        };
        Button but = (Button) findViewById(R.id.help_button);
        Rect rect = new Rect();
        but.getHitRect(rect);
        // A negative inset grows the hit rectangle by one full width and height on every side. For
        // example, a 100×50 button becomes a 300×150 target.
        rect.inset(-rect.width(),-rect.height());
        // Snapshot taken before ACTION_DOWN replaces tid, so UP and MOVE act on the timer started
        // by the preceding DOWN.
        Timer timer = tid;
        if( event.getAction()== MotionEvent.ACTION_DOWN) {
            // Cancelling any earlier timer stops two long-press tasks from being pending at once.
            if (timer != null) timer.cancel();
            tid = new Timer();
            tid.schedule(tt,1000L);
            v.setPressed(true);
        } else if( event.getAction()== MotionEvent.ACTION_UP && timer != null && rect.contains(v.getLeft() + (int) (event.getX()),v.getTop() + (int) (event.getY()))) {
            timer.cancel();
            v.setPressed(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.help_text));
            // Reports itself as a text editor, which lets the dialog allow an input method to
            // attach. onPageFinished then hides any keyboard that appears.
            WebView wv = new WebView(this) {
                @Override
                public boolean onCheckIsTextEditor() {
                    return true;
                }
            };
            Sqlhelper dbhelper = Sqlhelper.getInstance(getApplicationContext());
            String suppress = dbhelper.get_setting("suppresshelp");
            // When suppresshelp is "1", the tap only cancels the long press and no help is shown.
            if (suppress.equals("1")) {
                v.setPressed(false);
                return;
            }
            wv.loadUrl("file:///android_asset/Help/html/lead.html");
            wv.getSettings().setBuiltInZoomControls(true);
            wv.getSettings().setUseWideViewPort(true);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Opens followed links inside the same WebView instead of handing them to
                    // another app.
                    view.loadUrl(url);
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });

            // The listener does nothing, so Close simply dismisses the dialog.
            builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.setView(wv);
            AlertDialog dialog = builder.create();
            dialog.show();
            // Done after show(), so the live window attributes are copied and then widened to fill
            // the screen in both directions.
            WindowManager.LayoutParams dlgparms = new WindowManager.LayoutParams();
            dlgparms.copyFrom(dialog.getWindow().getAttributes());
            dlgparms.width = WindowManager.LayoutParams.MATCH_PARENT;
            dlgparms.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(dlgparms);
            v.setPressed(false);

        }
        else if( event.getAction()== MotionEvent.ACTION_UP && timer != null && !rect.contains(v.getLeft() + (int) (event.getX()),v.getTop() + (int) (event.getY()))) {
            timer.cancel();
            v.setPressed(false);

        }
        else if( event.getAction()== MotionEvent.ACTION_MOVE && !rect.contains(v.getLeft() + (int) (event.getX()),v.getTop() + (int) (event.getY())) && timer != null) {
            timer.cancel();
            tid = null;
            v.setPressed(false);
        }

    }


    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        // Turns off the transition animation. onResume repeats this for returns to this screen.
        overridePendingTransition(0, 0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lead);
        servercomm = new CommunicationFunctions(this);
        servercomm.setOnComFinishedListener(commcheckfinished);
        battery = new BatteryFunctions(this);
        card_font = Typeface.createFromAsset(getAssets(), "fonts/cards21.ttf");
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        int heightpixels = outMetrics.heightPixels;
        int widthpixels = outMetrics.widthPixels;

        // Width in dp decides scalefactor below. For example, 1080 px at density 3.0 gives 360 dp,
        // so the scale stays 1.
        float dpwidth = widthpixels/density;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LeadActivity.this);


        String ID = "clubcolour";
        if (sharedPref.contains(ID)) {
            // Falls back to a fixed default colour when the key is absent. The suit buttons below
            // use their own fixed colours, not these preferences.
            clubcolour = sharedPref.getInt(ID, Color.rgb(20,179,50));
        } else {
            clubcolour = Color.rgb(20,179,50);
        }


        ID = "diamondcolour";
        if (sharedPref.contains(ID)) {
            diamondcolour = sharedPref.getInt(ID, Color.rgb(255, 128, 0));
        } else {
            diamondcolour = Color.rgb(255, 128, 0);
        }


        ID = "heartcolour";
        if (sharedPref.contains(ID)) {
            heartcolour = sharedPref.getInt(ID, Color.rgb(255,0,0));
        } else {
            heartcolour = Color.rgb(255,0,0);
        }

        ID = "spadecolour";
        if (sharedPref.contains(ID)) {
            spadecolour = sharedPref.getInt(ID, Color.rgb(0,0,255));
        } else {
            spadecolour = Color.rgb(0,0,255);
        }


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View mainlayout = findViewById(R.id.lead_layout);
        mainlayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);


       Sqlhelper dbhelper = Sqlhelper.getInstance(getApplicationContext());
       String orientation = dbhelper.get_setting("orientation");

        // Any non-empty orientation setting other than "normal" turns the screen upside down,
        // using reverse portrait.
        if (!orientation.equals("normal") && !orientation.equals("")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (dpwidth < 400) {
             scalefactor = (float) 1;
        } else {

                scalefactor = (float) 2.5;


        }

        ImageButton back = (ImageButton) findViewById(R.id.backxbutton);
        back.setOnClickListener(backxlyssnare);

        // Throws NumberFormatException if device_fontsize is not a decimal integer.
        fontsize = Integer.parseInt(dbhelper.get_setting("device_fontsize"));

        TextView enterlead = (TextView) findViewById(R.id.enter_lead);
        Spannable wordtoSpan = new SpannableString(getResources().getString(R.string.enter_lead_text));
        wordtoSpan.setSpan(new RelativeSizeSpan(scalefactor), 0, wordtoSpan.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(0xFF9D3E93), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        enterlead.setText(wordtoSpan);

        Button back_button = (Button) findViewById(R.id.button_back);
        back_button.setOnClickListener(backlyssnare);
        Spannable sb = new SpannableString((String) getResources().getText(R.string.back));
        sb.setSpan(new RelativeSizeSpan(scalefactor), 0, sb.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        back_button.setText(sb);

        Button forwarding = (Button) findViewById(R.id.button_forward);
        forwarding.setOnClickListener(OKlyssnare);
        // The forward button starts with the skip label because the lead is empty. updateActivity
        // switches it to forward once a suit is set.
        sb = new SpannableString((String) getResources().getText(R.string.contr_skip));
        sb.setSpan(new RelativeSizeSpan(scalefactor), 0, sb.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        forwarding.setText(sb);

        // Each card button is wired to one listener, which stores its suit or value. The
        // findViewById result replaces the freshly constructed TrickButton.
        TrickButton clubs = new TrickButton(this);
        clubs = (TrickButton) findViewById(R.id.clubs_button);
        clubs.setsymbol();
        clubs.settrick(getResources().getString(R.string.new_club));
        clubs.setcolor(0xff14b332);
        clubs.setOnClickListener(clubs_listener);

        TrickButton diamonds = new TrickButton(this);
        diamonds = (TrickButton) findViewById(R.id.diamonds_button);
        diamonds.setsymbol();
        diamonds.settrick(getResources().getString(R.string.new_diamond));
        diamonds.setcolor(0xffffb032);
        diamonds.setOnClickListener(diamonds_listener);

        TrickButton hearts = new TrickButton(this);
        hearts = (TrickButton) findViewById(R.id.hearts_button);
        hearts.setsymbol();
        hearts.settrick(getResources().getString(R.string.new_heart));
        hearts.setcolor(0xffff0000);
        hearts.setOnClickListener(hearts_listener);

        TrickButton spades = new TrickButton(this);
        spades = (TrickButton) findViewById(R.id.spades_button);
        spades.setsymbol();
        spades.setAllCaps(false);
        spades.settrick(getResources().getString(R.string.new_spade));
        spades.setcolor(0xff0000ff);
        spades.setOnClickListener(spades_listener);

        TrickButton ace = new TrickButton(this);
        ace = (TrickButton) findViewById(R.id.ace_button);
        ace.settrick(getResources().getString(R.string.ace));
        ace.setcolor(0xff000000);
        ace.setOnClickListener(ace_listener);
        ace.setnormal();

        TrickButton king = new TrickButton(this);
        king = (TrickButton) findViewById(R.id.king_button);
        king.settrick(getResources().getString(R.string.king));
        king.setcolor(0xff000000);
        king.setOnClickListener(king_listener);
        king.setnormal();

        TrickButton queen = new TrickButton(this);
        queen = (TrickButton) findViewById(R.id.queen_button);
        queen.settrick(getResources().getString(R.string.queen));
        queen.setcolor(0xff000000);
        queen.setOnClickListener(queen_listener);
        queen.setnormal();

        TrickButton jack = new TrickButton(this);
        jack = (TrickButton) findViewById(R.id.jack_button);
        jack.settrick(getResources().getString(R.string.jack));
        jack.setcolor(0xff000000);
        jack.setOnClickListener(jack_listener);
        jack.setnormal();

        TrickButton ten = new TrickButton(this);
        ten = (TrickButton) findViewById(R.id.ten_button);
        ten.settrick(getResources().getString(R.string.ten));
        ten.setcolor(0xff000000);
        ten.setOnClickListener(ten_listener);
        ten.setnormal();

        TrickButton nine = new TrickButton(this);
        nine = (TrickButton) findViewById(R.id.nine_button);
        nine.settrick("9");
        nine.setcolor(0xff000000);
        nine.setOnClickListener(nine_listener);
        nine.setnormal();


        TrickButton eight = new TrickButton(this);
        eight = (TrickButton) findViewById(R.id.eight_button);
        eight.settrick("8");
        eight.setcolor(0xff000000);
        eight.setOnClickListener(eight_listener);
        eight.setnormal();


        TrickButton seven = new TrickButton(this);
        seven = (TrickButton) findViewById(R.id.seven_button);
        seven.settrick("7");
        seven.setcolor(0xff000000);
        seven.setOnClickListener(seven_listener);
        seven.setnormal();


        TrickButton six = new TrickButton(this);
        six = (TrickButton) findViewById(R.id.six_button);
        six.settrick("6");
        six.setcolor(0xff000000);
        six.setOnClickListener(six_listener);
        six.setnormal();

        TrickButton five = new TrickButton(this);
        five = (TrickButton) findViewById(R.id.five_button);
        five.settrick("5");
        five.setcolor(0xff000000);
        five.setOnClickListener(five_listener);
        five.setnormal();


        TrickButton four = new TrickButton(this);
        four = (TrickButton) findViewById(R.id.four_button);
        four.settrick("4");
        four.setcolor(0xff000000);
        four.setOnClickListener(four_listener);
        four.setnormal();



        TrickButton three = new TrickButton(this);
        three = (TrickButton) findViewById(R.id.three_button);
        three.settrick("3");
        three.setcolor(0xff000000);
        three.setOnClickListener(three_listener);
        three.setnormal();


        TrickButton two = new TrickButton(this);
        two = (TrickButton) findViewById(R.id.two_button);
        two.settrick("2");
        two.setcolor(0xff000000);
        two.setOnClickListener(two_listener);
        two.setnormal();


        Button calltd = (Button)findViewById(R.id.button_td);
        calltd.setOnClickListener(calltdlistener);
        Spannable wordtoSpan2 = new SpannableString((String) getResources().getText(R.string.TD));
        wordtoSpan2.setSpan(new AbsoluteSizeSpan(fontsize), 0, wordtoSpan2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        calltd.setText(wordtoSpan2);

        // First draw with an empty lead, which hides the clear button and keeps the skip label.
        updateActivity();
    }



    /**
     * Rebuilds everything shown from the two lead fields. All listeners and onCreate call it after
     * changing them.
     */
    public void updateActivity() {

        ImageButton ib = (ImageButton) findViewById(R.id.backxbutton);
        TextView lead_tv = (TextView) findViewById(R.id.lead_tv);
        // The suit comes first, so the suit text always starts the string. For example, the club
        // text followed by "Q".
        String displaylead = current_lead_suit + current_lead_value;

        // With nothing entered, the clear button is hidden and the lead view gets an empty span.
        if (current_lead_value.equals("") && current_lead_suit.equals("")) {
            ib.setVisibility(View.INVISIBLE);
            lead_tv.setText(new SpannableString(displaylead));
        } else {
            ib.setVisibility(View.VISIBLE);
            Spannable style = new SpannableString(displaylead);
            // Colour and card font cover only index 0 to 1, the first character of the suit text.
            // A value entered without a suit matches no branch and stays unstyled.
            if (current_lead_suit.equals(getResources().getString(R.string.new_club))) {
                style.setSpan(new ForegroundColorSpan(clubcolour), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new CustomTypefaceSpan(card_font), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (current_lead_suit.equals(getResources().getString(R.string.new_diamond))) {
                style.setSpan(new ForegroundColorSpan(diamondcolour), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new CustomTypefaceSpan(card_font), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (current_lead_suit.equals(getResources().getString(R.string.new_heart))) {
                style.setSpan(new ForegroundColorSpan(heartcolour), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new CustomTypefaceSpan(card_font), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (current_lead_suit.equals(getResources().getString(R.string.new_spade))) {
                style.setSpan(new ForegroundColorSpan(spadecolour), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new CustomTypefaceSpan(card_font), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The whole lead is drawn at twice the screen scale, for example 5 times on screens of
            // 400 dp or wider.
            style.setSpan(new RelativeSizeSpan(2*scalefactor), 0, style.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lead_tv.setText(style);
        }

        // A value alone keeps the skip label, because the forward listener discards a value that
        // has no suit.
        if (current_lead_suit.equals("")) {
            Button nextButton = (Button) findViewById(R.id.button_forward);
            Spannable sb = new SpannableString((String) getResources().getText(R.string.contr_skip));
            sb.setSpan(new RelativeSizeSpan(scalefactor), 0, sb.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nextButton.setText(sb);
        } else {
            Button nextButton = (Button) findViewById(R.id.button_forward);
            Spannable sb = new SpannableString((String) getResources().getText(R.string.forward));
            sb.setSpan(new RelativeSizeSpan(scalefactor), 0, sb.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nextButton.setText(sb);
        }

        FragmentManager fragMan = getSupportFragmentManager();
        // Expects the layout to contain the header fragment under frag_header, and asks it to
        // refresh its own display.
        HeaderFragment headFrag = (HeaderFragment) fragMan.findFragmentById(R.id.frag_header);
        headFrag.UpdateFragment();


    }

    @Override
    public void onResume() {
        overridePendingTransition(0, 0);
        // A zero delay runs the first status check at once, then the runnable keeps reposting
        // itself.
        networkHandler.postDelayed(networkRunnable,0);
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the status loop while the screen is not in front.
        networkHandler.removeCallbacks(networkRunnable);
    }




    /**
     * Inflates the lead menu and returns true so it is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.lead, menu);
        return true;
    }
}
