/*
 * Shows the boards of the current bridge round as rows of touchable buttons and decides, through
 * performEORCheck, where the player goes next: back to board choice, to the next round, to a
 * ranking, to unsent results, to a recap or to the main screen. Round, game and contract state
 * live in Sqlhelper settings, which onCreate, onResume and the editing screens read and reset.
 * Server traffic runs through CommunicationFunctions objects whose finish listeners continue the
 * flow: a polled status check drives the network icon, a ranking request leads to RankingActivity,
 * and a call-TD request ends in a dialog. Every child started for result with code 10000 makes
 * onActivityResult relaunch this activity, so the rows are rebuilt from the database.
 */
package com.galvivia.bridgetab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.BatteryFunctions;
import com.galvivia.bridgetab.Misc.CustomTypefaceSpan;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InlinedApi")
public class RoundSummaryActivity extends FragmentActivity implements HeaderFragment.OnFragmentInteractionListener {

    /**
     * Card font loaded from assets in onCreate; applied through CustomTypefaceSpan only to the
     * suit text of contracts in one of the four suits.
     */
    Typeface card_font;
    /**
     * Relative text size for row texts and the forward button; onCreate sets 1.5 when the screen
     * is narrower than 400 dp and 2.5 otherwise.
     */
    float scalefactor = 1.0f;
    BatteryFunctions battery;
    /**
     * Suit colours read from the default shared preferences, falling back to fixed RGB values;
     * used only to colour the suit span of a contract.
     */
    int clubcolour, diamondcolour, heartcolour, spadecolour;
    /**
     * Board numbers of the current round in slots 0 to boards_per_round - 1, with 0 meaning an
     * empty slot. The row index in each button tag points into this array, so it holds at most 64
     * boards per round.
     */
    int[] board_array = new int[64];
    /**
     * comm carries the ranking request, servercomm the periodic status poll and tdcomm the call-TD
     * request; comm2's replies are handled by comm2listener, which marks acknowledged results as
     * reported.
     */
    CommunicationFunctions comm, comm2, servercomm, tdcomm;
    /**
     * When true, performEORCheck does not send a ranking request; the failure paths in
     * commlistener set it so the following forward click moves on.
     */
    boolean skip_ranking = false;
    /**
     * Set once the stored round has been advanced, so a repeated forward click cannot increment
     * the round a second time.
     */
    boolean nextroundonlyonce = false;
    /**
     * Set when a long press opens the TD PIN screen; makes the next onRestart skip its 7 second
     * auto-forward, after which onRestart clears it again.
     */
    boolean entered_admin = false;
    /**
     * Holds the "sleep" int extra of the launching intent (1 forces an immediate forward in
     * onCreate). onStop overwrites it with System.nanoTime(), which onRestart compares against,
     * and performEORCheck only requests a ranking while it is still 0.
     */
    long sleep = 0L;
    /**
     * True when settings1 has bit 64 set; board-column touches then open BidActivity instead of
     * the editing screens.
     */
    boolean bidding = false;
    /**
     * True when settings2 has bit 16 set; selects the separate S and W seats of RoundMovement
     * instead of pair seats.
     */
    boolean individual = false;
    /**
     * Device font size in pixels, read from the device_fontsize setting and used for the unsent
     * warnings and the TD button text.
     */
    int fontsize = 0;
    /**
     * Timer and task for the help-button long press; a non-null tid means a press is still waiting
     * for its 1000 ms delay.
     */
    Timer tid;
    TimerTask tt;

    //The numbers in here are in milliseconds, e.g. 30 second are 30000
    Handler networkHandler = new Handler();
    /**
     * Polls the server status by sending "checkserverstatusmain" and re-posting itself 6000 ms
     * later. onResume starts the loop with no delay and onPause removes it, so polling runs only
     * while the activity is in the foreground; commcheckfinished handles each reply.
     */
    Runnable networkRunnable = new Runnable() {
        @Override
        public void run() {
            servercomm.sendReceive("checkserverstatusmain");
            networkHandler.postDelayed(this, 6000);
        }
    };

    // Forward button: check whether the round is over
    View.OnClickListener OKlyssnare = new View.OnClickListener() {
        // Every route to the next screen goes through this click, including the automatic
        // performClick calls in onCreate, onResume, onRestart and the communication listeners, and
        // it always ends in performEORCheck.
        public void onClick(View v) {
            Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());

            performEORCheck();
        }
    };

    // Opens the editing activity for the touched board field
    View.OnTouchListener roundsummarylistener = new View.OnTouchListener() {
		// Handles touches on row buttons whose tag reads "<row> <column>"; after loading the
		// stored result of that board it opens the screen for the touched column. Example: tag "2
		// 3" selects board_array[2] and column 3, which opens DisplayContractActivity.
		public boolean onTouch(View v, MotionEvent event) {
			Rect hitrect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v
					.getBottom());
			// The pressed look follows the finger on down; all work happens on up or cancel.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setPressed(false);
                // Counts the listed boards, i.e. the non-zero slots of board_array.
                int number_of_boards_played = 0;
                for(int i = 0; i < 64; i++) {
                    if (board_array[i] != 0) {
                        number_of_boards_played++;
                    }
                }
                // A cancelled gesture is ignored only when five or more boards are listed; with
                // fewer boards a cancel opens the editor just like a release.
                if (event.getAction() == MotionEvent.ACTION_CANCEL && number_of_boards_played >= 5) {
                    return false;
                }
				String buttons[] = new String[3];
				String mystring = (String) v.getTag();
				// The tag is split at its first space: buttons[0] is the row index and buttons[1]
				// the column 1 to 4. Every tag set in onCreate has this form, e.g. "0 1".
				int index = mystring.indexOf(" ");
				buttons[0] = mystring.substring(0,index);
				buttons[1] = mystring.substring(index+1,mystring.length());
				
				Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
				
				// Reapplies the stored orientation the same way onCreate does: "normal" or an
				// empty setting means portrait, any other value reverse portrait.
				String boardshape = db.get_setting("orientation");
				if (boardshape.equals("normal") || boardshape.equals("")) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				
				// It is a board played button
				int round = Integer.parseInt(db.get_setting("round"));
				int game_id = Integer.parseInt(db.get_setting("gameid"));
				// Sqlhelper loads the old result of the touched board for this round and game
				// before any editor starts; the contract_suit and board settings read below are
				// read after this call.
				db.loadOldResult(board_array[Integer.parseInt(buttons[0])],round,game_id);
				
				Intent mtr = new Intent(RoundSummaryActivity.this, ChooseBoard.class);
				
				String contract_suit = db.get_setting("contract_suit");
				String board = db.get_setting("board");
				// A board setting of "-1" is replaced by the touched board number and reread, so
				// board then holds that number as a string for the bid screen.
				if (board.equals("-1")) {
					db.set_setting(board_array[Integer.parseInt(buttons[0])], "board");
					board = db.get_setting("board");
				}
				String demoflag = db.get_setting("demo");

				// With bidding on, the board column opens BidActivity with plain startActivity, so
				// its return does not pass through the relaunch in onActivityResult.
				if(bidding == true && Integer.parseInt(buttons[1]) == 1) {
					Intent bidmtr = new Intent(RoundSummaryActivity.this, BidActivity.class);
					bidmtr.putExtra("board",Integer.parseInt(board));
					startActivity(bidmtr);
					return true;
				}

				// Column to screen: 1 (board) goes to ConfirmActivity when a contract suit is
				// already stored, else to DisplayContractActivity; 2 (declarer) to DealerActivity;
				// 3 (contract) to DisplayContractActivity; 4 (tricks) to a tricks screen chosen by
				// settings3. Any other value keeps the ChooseBoard intent made above.
				switch (Integer.parseInt(buttons[1])) {
				case 1 :
					if (!contract_suit.equals("")) {
						mtr = new Intent(RoundSummaryActivity.this,ConfirmActivity.class);
					} else {
						mtr = new Intent(RoundSummaryActivity.this,DisplayContractActivity.class);
					}
					break;

				case 2 :
						mtr = new Intent(RoundSummaryActivity.this, DealerActivity.class);
					break;

				case 3 :
						mtr = new Intent(RoundSummaryActivity.this, DisplayContractActivity.class);
					break;

				case 4 :
                        int settings3 = Integer.parseInt(db.get_setting("settings3"));
                        // The low two bits of settings3 pick the tricks screen: 0 TricksActivity,
                        // 2 TricksMadeActivity, 1 or 3 TricksEURActivity. Example: settings3 = 130
                        // gives 130 & 3 = 2, so TricksMadeActivity.
                        int tricksType = settings3 & 3;
                        if (tricksType == 0) {
                            mtr = new Intent(RoundSummaryActivity.this, TricksActivity.class);
                        } else if (tricksType == 2) {
                            mtr = new Intent(RoundSummaryActivity.this, TricksMadeActivity.class);
                        } else {
                            mtr = new Intent(RoundSummaryActivity.this, TricksEURActivity.class);
                        }
					break;
				}
				// Request code 10000 makes onActivityResult relaunch this activity on return, so
				// the row shows the edited result.
				startActivityForResult(mtr, 10000);
			}
			return true;
		}
	};

    /**
     * Handles the reply to the ranking request in comm. A transport failure ("noresponse",
     * "timeout", or text starting "nonetwork" or "wrongnetwork") either asks the user, when the
     * first unsent result is already reported, or sets skip_ranking and re-clicks forward. A reply
     * whose first message number is 57 becomes the ranking array passed to RankingActivity.
     */
    CommunicationFunctions.OnComFinishedListener commlistener = new CommunicationFunctions.OnComFinishedListener() {
        @Override
        public void onComFinished() {
            Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
            String message = comm.return_message[0];

            // Here, either info from BSC or message. If message, either formatting or communication error

            if (message.equals("noresponse") || message.equals("timeout")) {
                // getUnsent is expected to return at least one element; reported == 1 on element 0
                // selects the warning dialog instead of moving on silently.
                SavedResult unsent[] = db.getUnsent(Integer.parseInt(db.get_setting("gameid")));
                if (unsent[0].reported == 1) {

                    //Run if OK-button i clicked
                    DialogMessages.Command okFunction = new DialogMessages.Command() {
                        // OK gives up on the ranking: with skip_ranking set, the re-run of
                        // performEORCheck takes the next-round path instead of asking again.
                        @Override
                        public void execute() {
                            skip_ranking = true;
                            findViewById(R.id.button_forward).performClick();
                        }
                    };

                    DialogMessages.Command cancelFunction = new DialogMessages.Command() {
                        @Override
                        public void execute() {
                            // Cancel re-clicks forward with skip_ranking unchanged, so
                            // performEORCheck sends the ranking request again.
                            findViewById(R.id.button_forward).performClick();
                        }
                    };

                    // create text dialog
                    AlertDialog alert = DialogMessages.createWarningDialog(RoundSummaryActivity.this, okFunction, cancelFunction,
                            getResources().getString(R.string.comm_no_bsc_result), getResources().getString(R.string.comm_feedback_na) );

                    alert.show();

                    // Dialog buttons exist only after show(), so they are looked up afterwards and
                    // restyled only when present.
                    Button ok_button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (ok_button != null) {
                        ok_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
                    }
                    Button cancel_button = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    if (cancel_button != null) {
                        cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
                    }
                    // Returning here leaves the rest of the reply handling to the dialog buttons.
                    return;

                } else {
                    // Nothing reported yet: no dialog, the ranking is skipped and the flow
                    // continues at once.
                    skip_ranking = true;
                    findViewById(R.id.button_forward).performClick();
                }
            } else if (message.startsWith("nonetwork")) {
                // Same decision as the timeout branch, with the no-network texts in the dialog.
                SavedResult unsent[] = db.getUnsent(Integer.parseInt(db.get_setting("gameid")));
                if (unsent[0].reported == 1) {

                    //Run if OK-button i clicked
                    DialogMessages.Command okFunction = new DialogMessages.Command() {
                        @Override
                        public void execute() {
                            // OK skips the ranking for the no-network case, as in the timeout
                            // branch.
                            skip_ranking = true;
                            findViewById(R.id.button_forward).performClick();
                        }
                    };

                    DialogMessages.Command cancelFunction = new DialogMessages.Command() {
                        @Override
                        public void execute() {
                            findViewById(R.id.button_forward).performClick();
                        }
                    };

                    // create text dialog
                    AlertDialog alert = DialogMessages.createWarningDialog(RoundSummaryActivity.this, okFunction, cancelFunction,
                            getResources().getString(R.string.comm_no_network_result), getResources().getString(R.string.comm_no_network) );

                    alert.show();

                    Button ok_button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (ok_button != null) {
                        ok_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
                    }
                    Button cancel_button = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    if (cancel_button != null) {
                        cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
                    }
                    return;

                } else {
                    // No reported result: skip the ranking and move on without asking.
                    skip_ranking = true;
                    findViewById(R.id.button_forward).performClick();
                }
            } else if (message.startsWith("wrongnetwork")) {
                // Same decision again, with the wrong-network texts in the dialog.
                SavedResult unsent[] = db.getUnsent(Integer.parseInt(db.get_setting("gameid")));
                if (unsent[0].reported == 1) {

                    //Run if OK-button i clicked
                    DialogMessages.Command okFunction = new DialogMessages.Command() {
                        @Override
                        public void execute() {
                            skip_ranking = true;
                            findViewById(R.id.button_forward).performClick();
                        }
                    };

                    DialogMessages.Command cancelFunction = new DialogMessages.Command() {
                        @Override
                        public void execute() {
                            findViewById(R.id.button_forward).performClick();
                        }
                    };

                    // create text dialog
                    AlertDialog alert = DialogMessages.createWarningDialog(RoundSummaryActivity.this, okFunction, cancelFunction,
                            getResources().getString(R.string.comm_wrong_network_result), getResources().getString(R.string.comm_wrong_network) );

                    alert.show();

                    Button ok_button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (ok_button != null) {
                        ok_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
                    }
                    Button cancel_button = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    if (cancel_button != null) {
                        cancel_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
                    }
                    return;

                } else {
                    // No reported result: skip the ranking and move on without asking.
                    skip_ranking = true;
                    findViewById(R.id.button_forward).performClick();
                }
            }

            // Message number 57 marks ranking data. The data of each returned message starts with
            // one head value, which is dropped; the rest is appended in message order. Example:
            // data [h, 4, 7] and [h, 9] give the ranking array [4, 7, 9].
            if (comm.getMessageNo(0) == 57) {
                // Join the ranking data of all returned messages, dropping each message head
                int big_array[] = comm.getData(0);
                int o_size = big_array.length - 1;
                int ranking_array[] = new int[o_size];
                System.arraycopy(big_array, 1, ranking_array, 0, big_array.length - 1);

                // Each pass copies the current array aside, allocates one that is
                // temp_array.length - 1 longer, and appends temp_array from index 1 after the
                // existing values.
                for (int j = 1; j < comm.return_message.length; j++) {
                    int temp_array[] = comm.getData(j);
                    int temp_size = ranking_array.length;
                    int temp_array2[] = new int[temp_size];
                    System.arraycopy(ranking_array, 0, temp_array2, 0, ranking_array.length);
                    ranking_array = new int[temp_size + temp_array.length - 1];
                    System.arraycopy(temp_array2, 0, ranking_array, 0, temp_size);
                    System.arraycopy(temp_array, 1, ranking_array, temp_size, temp_array.length - 1);
                }

                Intent i = new Intent(RoundSummaryActivity.this, RankingActivity.class);
                i.putExtra("rank",ranking_array);
                RoundSummaryActivity.this.startActivity(i);
                // Finishing here means leaving the ranking does not return to this summary.
                RoundSummaryActivity.this.finish();
            }
        }
    };

    /**
     * Handles the acknowledgement in comm2. A transport failure goes straight to performEORCheck,
     * since nothing was confirmed. Otherwise the data is read as triples of board, NS pair and EW
     * pair; each unsent result matching all three is marked reported and saved before the check
     * runs. Example: ack [5, 3, 8] marks board 5 played by NS pair 3 against EW pair 8.
     */
    CommunicationFunctions.OnComFinishedListener comm2listener = new CommunicationFunctions.OnComFinishedListener() {
        @Override
        public void onComFinished() {
            Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
            String message = comm2.return_message[0];
            if (message.equals("noresponse") || message.equals("timeout") || message.startsWith("nonetwork") || message.startsWith("wrongnetwork")) {
                //Not sent to BSC, nothing to mark as reported
                performEORCheck();
            } else {

                SavedResult fields[] = db.getUnsent(Integer.parseInt(db.get_setting("gameid")));
                int ack[] = comm2.getData(0);

                // The loop steps by 3 and reads i + 1 and i + 2, so the acknowledgement length
                // must be a multiple of three.
                for (int i = 0; i < ack.length; i += 3) {
                    for (int j = 0; j < fields.length; j++) {

                        // Every unsent result is compared with every triple, so a result matching
                        // several triples is simply marked and saved again.
                        if (fields[j].pair_NS == ack[i + 1] && fields[j].pair_EW == ack[i + 2] && fields[j].board == ack[i]) {
                            fields[j].reported = 1;
                            db.setResult(fields[j]);
                        }
                    }
                }
                performEORCheck();
            }
        }
    };

    /**
     * Handles each status poll: refreshes the battery display and picks the network icon, red
     * variants for "nonetwork…" and "wrongnetwork…", yellow for "timeout" and green for any other
     * reply. The null check covers a layout without the icon.
     */
    CommunicationFunctions.OnComFinishedListener commcheckfinished = new CommunicationFunctions.OnComFinishedListener() {
        @Override
        public void onComFinished() {
            battery.updateBattery();
            ImageView imageview = (ImageView) findViewById(R.id.network);
            if (imageview != null) {
                if (servercomm.return_message[0].startsWith("nonetwork")) {
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
                } else if (servercomm.return_message[0].startsWith("wrongnetwork")) {
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
                } else if (servercomm.return_message[0].equals("timeout")) {
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));
                } else {
                    imageview.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));
                }
            }
        }
    };

    /**
     * Calls the TD only when the default preference "enabletd" is true; a missing key counts as
     * false and shows a red "not enabled" dialog instead. Each click makes a new tdcomm whose
     * reply goes to TDCalled.
     */
    View.OnClickListener calltdlistener = new View.OnClickListener() {
        public void onClick(View v) {
            SharedPreferences default_prefs = PreferenceManager.getDefaultSharedPreferences(RoundSummaryActivity.this);
            boolean usetd = false;
            if (default_prefs.contains("enabletd")) {
                usetd = default_prefs.getBoolean("enabletd", false);
            }
            if (usetd) {
                tdcomm = new CommunicationFunctions(RoundSummaryActivity.this);
                String message = tdcomm.createCallTDMessage();
                tdcomm.setOnComFinishedListener(TDCalled);
                tdcomm.sendReceive(message);
            } else {
                // create text dialog
                AlertDialog alert = DialogMessages.createTextDialogColor(RoundSummaryActivity.this, getResources().getString(R.string.calltd_notenabled),
                        getResources().getString(R.string.calltd), "red");

                alert.show();

                Button ok_button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                if (ok_button != null) {
                    ok_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
                }

            }
        }
    };

    /**
     * Turns the call-TD reply into one dialog: a transport failure gives the failure text,
     * "calltddisabled" the licence text, a "notd:" reply a red no-contact dialog, and any other
     * reply is read as a queue position.
     */
    CommunicationFunctions.OnComFinishedListener TDCalled = new CommunicationFunctions.OnComFinishedListener() {
        @Override
        public void onComFinished() {
            String message = tdcomm.return_message[0];

            // Here, either info from BSC or message. If message, either formatting or communication error
            if (message.equals("noresponse") || message.equals("timeout") || message.startsWith("nonetwork") || message.startsWith("wrongnetwork")) {
                // create text dialog
                AlertDialog alert = DialogMessages.createTextDialog(RoundSummaryActivity.this,
                        getResources().getString(R.string.calltd_fail),
                        getResources().getString(R.string.calltd) );

                alert.show();

                Button ok_button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                if (ok_button != null) {
                    ok_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
                }

            } else if (message.equals("calltddisabled")) {
                // create text dialog
                AlertDialog alert = DialogMessages.createTextDialog(RoundSummaryActivity.this,
                        getResources().getString(R.string.calltd_maxlicences),
                        getResources().getString(R.string.calltd) );

                alert.show();

                Button ok_button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                if (ok_button != null) {
                    ok_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
                }
            } else {
                // Only params[0] is tested for "notd"; the queue branch parses the whole message
                // after removing "Qno:", so a queue reply must hold nothing but that number.
                String params[] = message.split(";");
                if (params[0].contains("notd")) {
                    // Seconds without a TD, capped at 3600. Example: "notd:120" shows 120,
                    // "notd:5000" shows 3600.
                    int notdtime = Integer.parseInt(params[0].replace("notd:",""));
                    if (notdtime > 3600) {
                        notdtime = 3600;
                    }
                    String out1 = String.format(getResources().getString(R.string.calltd_notd),notdtime);

                    // create text dialog
                    AlertDialog alert = DialogMessages.createTextDialogColor(RoundSummaryActivity.this,
                            out1,
                            getResources().getString(R.string.calltd_nocontact), "red");
                    alert.show();

                    Button ok_button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (ok_button != null) {
                        ok_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
                    }
                } else {
                    String out1 = getResources().getString(R.string.calltd_queue1);
                    // The reply's queue number counts from zero and is shown from one: "Qno:0"
                    // displays position 1.
                    int q_pos = Integer.parseInt(message.replace("Qno:","")) + 1;
                    out1 += q_pos;

                    // create text dialog
                    AlertDialog alert = DialogMessages.createTextDialogColor(RoundSummaryActivity.this,
                            out1,
                            getResources().getString(R.string.calltd), "green");

                    alert.show();

                    Button ok_button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (ok_button != null) {
                        ok_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
                    }
                }
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No transition animation, which keeps the self-relaunch from onActivityResult from
        // flashing.
        overridePendingTransition(0, 0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_round_summary);

        card_font = Typeface.createFromAsset(getAssets(),  "fonts/cards21.ttf");

        servercomm = new CommunicationFunctions(this);
        servercomm.setOnComFinishedListener(commcheckfinished);

        battery = new BatteryFunctions(this);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float logicalDensity = getResources().getDisplayMetrics().density;

        int hpix  = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        // Screen width in dp decides the scale. Example: 720 px at density 2.0 is 360 dp, giving
        // scalefactor 1.5; 1200 px at density 2.0 is 600 dp, giving 2.5.
        float dpWidth  = widthPixels / logicalDensity;

        SharedPreferences default_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each colour is read with the same fallback it would get when the key is missing.
        if (default_prefs.contains("clubcolour")) {
            clubcolour = default_prefs.getInt("clubcolour", Color.rgb(20, 179, 50));
        } else {
            clubcolour = Color.rgb(20, 179, 50);
        }
        if (default_prefs.contains("diamondcolour")) {
            diamondcolour = default_prefs.getInt("diamondcolour", Color.rgb(255, 128, 0));
        } else {
            diamondcolour = Color.rgb(255, 128, 0);
        }
        if (default_prefs.contains("heartcolour")) {
            heartcolour = default_prefs.getInt("heartcolour", Color.rgb(255, 0, 0));
        } else {
            heartcolour = Color.rgb(255, 0, 0);
        }
        if (default_prefs.contains("spadecolour")) {
            spadecolour = default_prefs.getInt("spadecolour", Color.rgb(0, 0, 255));
        } else {
            spadecolour = Color.rgb(0, 0, 255);
        }

        if (dpWidth < 400) {
            scalefactor = 1.5f;
        } else {
            scalefactor = 2.5f;
        }

        Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
        // An empty settings2 counts as 0; the other numeric settings are parsed directly and throw
        // NumberFormatException when empty.
        int settings2 = db.get_setting("settings2").equals("") ? 0 : Integer.parseInt(db.get_setting("settings2"));

        // Bit 16 of settings2 marks an individual game. Example: settings2 = 24 gives 24 & 16 =
        // 16, so individual.
        if((settings2 & 16) == 16) {
            individual = true;
        }

        fontsize = Integer.parseInt(db.get_setting("device_fontsize"));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View mDecorView = findViewById(R.id.roundlayout);
        // Low-profile system UI, on top of the full-screen window flag set above.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        String boardshape = db.get_setting("orientation");
        if (boardshape.equals("normal") || boardshape.equals("")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        Button forwardbutton = (Button) findViewById(R.id.button_forward);

        Spannable buttontext = new SpannableString((String) getResources().getText(R.string.okforward));
        buttontext.setSpan(new RelativeSizeSpan(scalefactor), 0, buttontext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        forwardbutton.setText(buttontext);
        forwardbutton.setOnClickListener(OKlyssnare);

        int settings3 = Integer.parseInt(db.get_setting("settings3"));
        // Bit 128 of settings3 makes this screen build its board list; when clear, nothing is
        // built and onResume clicks forward at once. Bit 64 (suppresstd) lets the declarer,
        // contract and tricks buttons react to touch and keeps the board button touchable after a
        // contract is stored.
        int forward1 = settings3 & 128;
        int suppresstd = settings3 & 64;

        // Total number of rounds; used to recognise the last round.
        int roundsteller = Integer.parseInt(db.get_setting("number_of_rounds"));
        bidding = false;
        int settings1 = Integer.parseInt(db.get_setting("settings1"));
        if ((settings1 & 64) == 64) {
            bidding = true;
        }
        fontsize = Integer.parseInt(db.get_setting("device_fontsize"));

        String lead = "";
        // Launch extras: "sleep" via getInt, which yields 0 when absent, and "lead", turned from
        // null into an empty string.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            sleep = extras.getInt("sleep");
            lead = extras.getString("lead");
            if (lead == null) {
                lead = "";
            }
        }

        // A lead of "wrong" only shows a warning; it does not change the flow.
        if (lead.equals("wrong")) {
            // create message dialog only, no response
            AlertDialog alert = DialogMessages.createTextDialog(this,
                    this.getResources().getString(R.string.roundsummary_lead_warning),
                    this.getResources().getString(R.string.roundsummary_lead_warning_title) );

            alert.show();

            Button ok_button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            if (ok_button != null) {
                ok_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
            }
        }

        String number1 = db.get_setting("pair_NS");
        String number2 = db.get_setting("pair_EW");

        // A pair number of "0" in either seat marks the seating as wrong, which sends the screen
        // straight on.
        boolean wrongpairs = false;
        if (number1.equals("0") || number2.equals("0")) {
            wrongpairs = true;
        }

        // With sleep == 1 or wrong pairs the forward click runs before any row is built, so the
        // list stays empty.
        if (sleep == 1 || wrongpairs) {
            forwardbutton.performClick();
        } else if (forward1 != 0) {
            LinearLayout mainview = (LinearLayout) findViewById(R.id.scroll_layout_id);

            // Get the played boards and write a button for each one
            int played_boards_counter = 0;
            int round = Integer.parseInt(db.get_setting("round"));
            int game_id = Integer.parseInt(db.get_setting("gameid"));
            // bpr and bpr1 read the same setting: bpr fills board_array and bpr1 bounds the
            // played-board count.
            int bpr = Integer.parseInt(db.get_setting("boards_per_round"));
            int bpr1 = Integer.parseInt(db.get_setting("boards_per_round"));

            RoundMovement rm = db.getRoundMovement(round, game_id);
            // Counts saved results among the round's boards. Example: start_board 7 and bpr1 3
            // check boards 7, 8 and 9.
            for (int i = rm.start_board; i < rm.start_board + bpr1; i++) {
                if (db.ResultExists(i, round, game_id)) {
                    played_boards_counter++;
                }
            }

            // Clears the array, then fills bpr consecutive board numbers. Example: start_board 7
            // and bpr 3 give [7, 8, 9, 0, …], so number below is 3.
            for (int i = 0; i < 64; i++) {
                board_array[i] = 0;
            }

            for (int i = 0; i < bpr; i++) {
                board_array[i] = rm.start_board + i;
            }

            // Find out how many fields
            int number = 0;
            for (int i = 0; i < 64; i++) {
                if (board_array[i] != 0) {
                    number++;
                }
            }

            // Clears the contract settings and refreshes the header before the rows are built.
            updateActivity();

            // On the last round with every board played, two warning rows are added above the
            // boards when the first unsent result is not yet reported; the second line uses 0.8 of
            // the font size.
            if (round >= roundsteller && played_boards_counter >= bpr1) {
                SavedResult fields[] = db.getUnsent(game_id);
                if (fields[0].reported != 1) {
                    LinearLayout layoutline1_1 = new LinearLayout(this);
                    ViewGroup.LayoutParams alayout_parameters1_1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutline1_1.setLayoutParams(alayout_parameters1_1);

                    LinearLayout.LayoutParams wrapcenterlayoutparams1_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    wrapcenterlayoutparams1_1.weight = 1;
                    TextView tv1_1 = new TextView(this);
                    tv1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
                    tv1_1.setTextColor(getResources().getColor(R.color.red));
                    tv1_1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    tv1_1.setLayoutParams(wrapcenterlayoutparams1_1);
                    tv1_1.setText(getResources().getString(R.string.unsent_warning2));
                    layoutline1_1.addView(tv1_1);
                    mainview.addView(layoutline1_1);

                    LinearLayout layoutline1_2 = new LinearLayout(this);
                    ViewGroup.LayoutParams alayout_parameters1_2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutline1_2.setLayoutParams(alayout_parameters1_2);
                    LinearLayout.LayoutParams wrapcenterlayoutparams1_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    wrapcenterlayoutparams1_2.weight = 1;
                    TextView tv2 = new TextView(this);
                    tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize * 0.8f);
                    tv2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    tv2.setLayoutParams(wrapcenterlayoutparams1_2);
                    tv2.setText(getResources().getString(R.string.unsent_warning3));
                    layoutline1_2.addView(tv2);
                    mainview.addView(layoutline1_2);
                }
            }

            // One row per listed board: a board button of weight 1.5, then columns of weights 1,
            // 2.5, 1 and 2. Rows without a contract use invisible placeholders with the same
            // weights so every column lines up.
            for (int i = 0; i < number; i++) {
                LinearLayout layoutline = new LinearLayout(this);
                ViewGroup.LayoutParams alayout_parameters = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutline.setLayoutParams(alayout_parameters);

                LinearLayout.LayoutParams wrapcenterlayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                String tempstring1;

                // The result is fetched for unplayed boards too; its suit and ruling are compared
                // with equals, so Sqlhelper must return non-null strings for them.
                SavedResult result = db.getResult(board_array[i], round, game_id);

                //////////////////////////////// FIRST BUTTON
                BoardButton mybutton = new BoardButton(RoundSummaryActivity.this, board_array[i]);

                LinearLayout.LayoutParams wrapcenterlayoutparams1 = new LinearLayout.LayoutParams(0 , LinearLayout.LayoutParams.WRAP_CONTENT);
                wrapcenterlayoutparams1.weight = 1.5f;
                mybutton.setLayoutParams(wrapcenterlayoutparams1);
                // Tag "<row> 1" marks the board column for roundsummarylistener.
                mybutton.setTag(String.format("%d 1", i));

                // The board button reacts to touch only when there is no ruling. It is disabled
                // when a suit is stored and suppresstd is clear; a board with a ruling gets no
                // listener and is disabled below.
                if(result.ruling.equals("")) {
                    if (suppresstd != 64 && !result.suit.equals("")) {
                        mybutton.setEnabled(false);
                    } else {
                        mybutton.setOnTouchListener(roundsummarylistener);
                    }
                }

                // Change colour...
                if (db.ResultExists(board_array[i], round, game_id)) {
                    result = db.getResult(board_array[i], round, game_id);
                    if (result.suit.equals(getResources().getString(R.string.contr_skip))) {
                        mybutton.setplayed(2);
                    } else if (!result.ruling.equals("")) {
                        mybutton.setEnabled(false);
                        mybutton.setplayed(3);
                    } else {
                        mybutton.setplayed(1);
                    }
                } else {
                    mybutton.setplayed(0);
                }

                layoutline.addView(mybutton);

                //////////////////////////////// SECOND BUTTON
                if (result.suit.equals("") || result.suit.equals(getResources().getString(R.string.contr_skip)) || result.suit.equals(getResources().getString(R.string.contr_pass))) {
                    // Ruling without a contract: the ruling text fills the contract column, and a
                    // trailing invisible TextView holding the suit keeps the score column in
                    // place.
                    if (result.suit.equals("") && !result.ruling.equals("")) {
                        Button empty_button1 = new Button(this);
                        empty_button1.setText("");
                        empty_button1.setVisibility(View.INVISIBLE);
                        LinearLayout.LayoutParams empty_button_params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        empty_button_params1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        empty_button_params1.weight = 1;
                        empty_button1.setLayoutParams(empty_button_params1);
                        layoutline.addView(empty_button1);

                        TextView ruling = new TextView(this);
                        Spannable declarer = new SpannableString(result.ruling);
                        declarer.setSpan(new RelativeSizeSpan(scalefactor), 0, declarer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ruling.setText(declarer);
                        LinearLayout.LayoutParams empty_button_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        empty_button_params.weight = 2.5f;
                        empty_button_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        ruling.setLayoutParams(empty_button_params);
                        layoutline.addView(ruling);

                        Button empty_button1b = new Button(this);
                        empty_button1b.setText("");
                        empty_button1b.setVisibility(View.INVISIBLE);
                        LinearLayout.LayoutParams empty_button_params1b = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        empty_button_params1b.weight = 1;
                        empty_button1b.setLayoutParams(empty_button_params1b);
                        layoutline.addView(empty_button1b);

                        TextView empty_button2 = new TextView(this);
                        LinearLayout.LayoutParams empty_button_params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        empty_button_params2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        empty_button_params2.weight = 2;
                        Spannable declarer2 = new SpannableString(result.suit);
                        declarer2.setSpan(new RelativeSizeSpan(scalefactor), 0, declarer2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        empty_button2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        empty_button2.setLayoutParams(empty_button_params2);
                        empty_button2.setText(declarer2);
                        empty_button2.setVisibility(View.INVISIBLE);
                        layoutline.addView(empty_button2);
                    } else if (result.suit.equals("")) {
                        Button empty_button1 = new Button(this);
                        empty_button1.setText("");
                        empty_button1.setVisibility(View.INVISIBLE);
                        LinearLayout.LayoutParams empty_button_params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        empty_button_params1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        empty_button_params1.weight = 1;
                        empty_button1.setLayoutParams(empty_button_params1);
                        layoutline.addView(empty_button1);

                        Button empty_button3 = new Button(this);
                        empty_button3.setText("");
                        empty_button3.setVisibility(View.INVISIBLE);
                        LinearLayout.LayoutParams empty_button_params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        empty_button_params3.weight = 2.5f;
                        empty_button3.setLayoutParams(empty_button_params3);
                        layoutline.addView(empty_button3);

                        Button empty_button2b = new Button(this);
                        empty_button2b.setText("");
                        empty_button2b.setVisibility(View.INVISIBLE);
                        LinearLayout.LayoutParams empty_button_params2b = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        empty_button_params2b.weight = 1;
                        empty_button2b.setLayoutParams(empty_button_params2b);
                        layoutline.addView(empty_button2b);

                        TextView empty_button2 = new TextView(this);
                        LinearLayout.LayoutParams empty_button_params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        empty_button_params2.weight = 2;
                        empty_button2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        empty_button2.setLayoutParams(empty_button_params2);
                        layoutline.addView(empty_button2);
                    } else {
                        // Skipped or passed board: show the text in the contract column
                        Button empty_button1 = new Button(this);
                        empty_button1.setText("");
                        empty_button1.setVisibility(View.INVISIBLE);
                        LinearLayout.LayoutParams empty_button_params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        empty_button_params1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        empty_button_params1.weight = 1;
                        empty_button1.setLayoutParams(empty_button_params1);
                        layoutline.addView(empty_button1);

                        TextView skiptext = new TextView(this);
                        Spannable skipstring = new SpannableString(result.suit);
                        skipstring.setSpan(new RelativeSizeSpan(scalefactor), 0, skipstring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        skiptext.setText(skipstring);
                        LinearLayout.LayoutParams empty_button_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        empty_button_params.weight = 2.5f;
                        empty_button_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        skiptext.setLayoutParams(empty_button_params);
                        layoutline.addView(skiptext);

                        Button empty_button1b = new Button(this);
                        empty_button1b.setText("");
                        empty_button1b.setVisibility(View.INVISIBLE);
                        LinearLayout.LayoutParams empty_button_params1b = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        empty_button_params1b.weight = 1;
                        empty_button1b.setLayoutParams(empty_button_params1b);
                        layoutline.addView(empty_button1b);

                        TextView empty_button2 = new TextView(this);
                        LinearLayout.LayoutParams empty_button_params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        empty_button_params2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        empty_button_params2.weight = 2;
                        Spannable skipstring2 = new SpannableString(result.suit);
                        skipstring2.setSpan(new RelativeSizeSpan(scalefactor), 0, skipstring2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        empty_button2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        empty_button2.setLayoutParams(empty_button_params2);
                        empty_button2.setText(skipstring2);
                        empty_button2.setVisibility(View.INVISIBLE);
                        layoutline.addView(empty_button2);
                    }
                } else {
                    // Declarer, contract and tricks buttons only show values unless suppresstd is
                    // set, in which case they open the matching editor through
                    // roundsummarylistener.
                    Button mybutton2 = new Button(this);
                    LinearLayout.LayoutParams wrapcenterlayoutparams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    wrapcenterlayoutparams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    wrapcenterlayoutparams2.weight = 1;
                    Spannable declarer = new SpannableString(result.declarer);
                    declarer.setSpan(new RelativeSizeSpan(scalefactor), 0, declarer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mybutton2.setTag(String.format("%d 2", i));
                    if (suppresstd == 64) {
                        mybutton2.setOnTouchListener(roundsummarylistener);
                    }
                    mybutton2.setText(declarer);
                    mybutton2.setLayoutParams(wrapcenterlayoutparams2);
                    layoutline.addView(mybutton2);

                    Button mybutton3 = new Button(this);
                    LinearLayout.LayoutParams wrapcenterlayoutparams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    wrapcenterlayoutparams3.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    wrapcenterlayoutparams3.weight = 2.5f;
                    // Contract text is level, space, suit and doubling. Example: level 3, a spade
                    // suit string and "X" read "3 " + suit + "X".
                    tempstring1 = "" + Integer.toString(result.level) + " ";
                    Spannable level = new SpannableString(tempstring1);
                    Spannable suit = new SpannableString(result.suit);
                    Spannable doubled = new SpannableString(result.doubled);

                    level.setSpan(new RelativeSizeSpan(scalefactor), 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    suit.setSpan(new RelativeSizeSpan(scalefactor), 0, suit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    doubled.setSpan(new RelativeSizeSpan(scalefactor), 0, doubled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Only the four suit strings get the card font and colour; any other suit text
                    // keeps the default look.
                    if (result.suit.equals(getResources().getString(R.string.new_club))) {
                        suit.setSpan(new CustomTypefaceSpan(card_font), 0, suit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        suit.setSpan(new ForegroundColorSpan(clubcolour), 0, suit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (result.suit.equals(getResources().getString(R.string.new_diamond))) {
                        suit.setSpan(new CustomTypefaceSpan(card_font), 0, suit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        suit.setSpan(new ForegroundColorSpan(diamondcolour), 0, suit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (result.suit.equals(getResources().getString(R.string.new_heart))) {
                        suit.setSpan(new CustomTypefaceSpan(card_font), 0, suit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        suit.setSpan(new ForegroundColorSpan(heartcolour), 0, suit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (result.suit.equals(getResources().getString(R.string.new_spade))) {
                        suit.setSpan(new CustomTypefaceSpan(card_font), 0, suit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        suit.setSpan(new ForegroundColorSpan(spadecolour), 0, suit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // concat keeps each part's spans, so only the suit is recoloured.
                    CharSequence contract = TextUtils.concat(level, suit, doubled);
                    mybutton3.setText(contract);
                    mybutton3.setTag(String.format("%d 3", i));
                    if (suppresstd == 64) {
                        mybutton3.setOnTouchListener(roundsummarylistener);
                    }
                    mybutton3.setLayoutParams(wrapcenterlayoutparams3);
                    layoutline.addView(mybutton3);

                    //////////////////////////////// FOURTH BUTTON
                    Button mybutton4 = new Button(this);
                    LinearLayout.LayoutParams wrapcenterlayoutparams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    wrapcenterlayoutparams4.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    wrapcenterlayoutparams4.weight = 1.0f;
                    // Sqlhelper turns the trick count and level into the text shown in the tricks
                    // column.
                    String tricks = db.getTricksText(result.tricks, result.level);
                    Spannable tricks_string = new SpannableString(tricks);
                    tricks_string.setSpan(new RelativeSizeSpan(scalefactor), 0, tricks_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mybutton4.setText(tricks_string);
                    mybutton4.setTag(String.format("%d 4", i));
                    if (suppresstd == 64) {
                        mybutton4.setOnTouchListener(roundsummarylistener);
                    }
                    mybutton4.setLayoutParams(wrapcenterlayoutparams4);
                    layoutline.addView(mybutton4);

                    TextView scorefield = new TextView(this);
                    LinearLayout.LayoutParams wrapcenterlayoutparams5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    wrapcenterlayoutparams5.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    wrapcenterlayoutparams5.weight = 2.0f;
                    scorefield.setLayoutParams(wrapcenterlayoutparams5);
                    // Score is computed per row from the stored contract, tricks, declarer, board
                    // and doubling.
                    ContractFunctions cf = new ContractFunctions(this);
                    int score = cf.Score(result.level, result.tricks, result.suit, result.declarer, result.board, result.doubled, this);
                    Spannable score_string = new SpannableString(Integer.toString(score));
                    score_string.setSpan(new RelativeSizeSpan(scalefactor), 0, score_string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    scorefield.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    scorefield.setText(score_string);
                    layoutline.addView(scorefield);
                }

                mainview.addView(layoutline);
            }

            // The TD button is wired only when the list is built; its text uses the absolute font
            // size instead of scalefactor.
            Button tdbutton = (Button) findViewById(R.id.button_td);
            tdbutton.setOnClickListener(calltdlistener);
            Spannable buttontext2 = new SpannableString((String) getResources().getText(R.string.TD));
            buttontext2.setSpan(new AbsoluteSizeSpan(fontsize), 0, buttontext2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tdbutton.setText(buttontext2);
        }
    }

    /**
     * Resets the scratch contract settings to their blank values (empty strings, level 0, tricks
     * -1) and refreshes the header fragment. The layout must contain frag_header, since the
     * fragment is used without a null check. onResume writes the same values.
     */
    public void updateActivity() {
        Sqlhelper db = Sqlhelper.getInstance(this.getApplicationContext());

        db.set_setting("", "contract_suit");
        db.set_setting(0, "contract_level");
        db.set_setting("", "contract_declarer");
        db.set_setting("", "contract_double");
        db.set_setting(-1, "contract_tricks");
        db.set_setting("", "board");

        HeaderFragment ss_frag = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.frag_header);
        ss_frag.UpdateFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.round_summary, menu);
        return true;
    }

    /**
     * Opens the screen matching a header button without a result request, so no relaunch follows;
     * the tricks screen uses the same settings3 rule as the row buttons. Unknown ids do nothing.
     */
    @Override
    public void onFragmentInteraction(View v) {
        Intent mtr;
        Sqlhelper db = Sqlhelper.getInstance(this.getApplicationContext());

        switch(v.getId()) {
            case R.id.button_board:
                mtr = new Intent(RoundSummaryActivity.this, ChooseBoard.class);
                break;
            case R.id.fragbutton:
                mtr = new Intent(RoundSummaryActivity.this, DisplayContractActivity.class);
                break;
            case R.id.dealer_button:
                mtr = new Intent(RoundSummaryActivity.this, DealerActivity.class);
                break;
            case R.id.made_button:
                int settings3 = Integer.parseInt(db.get_setting("settings3"));
                int tricksType = settings3 & 3;
                if (tricksType == 0) {
                    mtr = new Intent(RoundSummaryActivity.this, TricksActivity.class);
                } else if (tricksType == 2) {
                    mtr = new Intent(RoundSummaryActivity.this, TricksMadeActivity.class);
                } else {
                    mtr = new Intent(RoundSummaryActivity.this, TricksEURActivity.class);
                }
                break;
            default:
                return;
        }
        startActivity(mtr);
    }

    @Override
    public void onFragmentInteraction(View v, MotionEvent event) {
        // Made on every event but scheduled only on ACTION_DOWN; it runs on the Timer thread,
        // opens the TD PIN screen and marks entered_admin so onRestart does not auto-forward.
        tt = new TimerTask(){
            @Override
            public void run() {
                entered_admin = true;
                Intent i = new Intent(RoundSummaryActivity.this, TDPINActivity.class);
                startActivity(i);
                if (tid != null) {
                    tid.cancel();
                }
                tid = null;
            }
        };

        Button mbutton = (Button) findViewById(R.id.help_button);
        Rect hitrect = new Rect();
        mbutton.getHitRect(hitrect);
        // Negative insets enlarge the hit area by its own width and height on each side. Example:
        // (0, 0, 100, 50) becomes (-100, -50, 200, 100).
        hitrect.inset(-hitrect.width(), -hitrect.height());

        // Local snapshot of the pending timer; release and move act on it, while ACTION_DOWN
        // replaces tid.
        Timer timer = tid;
        // Down cancels any earlier timer and starts a 1000 ms one; holding that long opens the
        // admin path.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (timer != null) timer.cancel();
            tid = new Timer();
            tid.schedule(tt, 1000);
            v.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP && timer != null && hitrect
                .contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
            timer.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(RoundSummaryActivity.this);
            builder.setTitle(getResources().getString(R.string.help_text));
            // Reporting itself as a text editor lets the WebView take keyboard input;
            // onPageFinished then hides the soft keyboard.
            final WebView wv = new WebView(RoundSummaryActivity.this) {
                @Override
                public boolean onCheckIsTextEditor() {
                    return true;
                }
            };

            Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
            String helpsuppress = db.get_setting("suppresshelp");
            // A suppresshelp setting of "1" turns the tap into a no-op apart from clearing the
            // pressed look.
            if (helpsuppress.equals("1")) {
                v.setPressed(false);
                return;
            } else {
                wv.loadUrl("file:///android_asset/Help/html/round_summary.html");
                wv.getSettings().setBuiltInZoomControls(true);
                wv.getSettings().setUseWideViewPort(true);
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView v, String url) {
                        // Links load inside the same WebView instead of leaving the app.
                        v.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity
                                .INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                AlertDialog dialog = builder.setView((View) wv).create();
                dialog.show();
                // The size is set after show(), making the help dialog fill the screen.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(lp);
                v.setPressed(false);
                return;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && timer != null && !hitrect.contains
                (v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
            timer.cancel();
            v.setPressed(false);
            return;
        }

        // Moving out of the enlarged area cancels the long press and clears tid, so a later
        // release does nothing.
        if (event.getAction() == MotionEvent.ACTION_MOVE && !hitrect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
            if(timer != null) {
                timer.cancel();
                tid = null;
                v.setPressed(false);
            }
        }
    }

    /**
     * Decides the next screen. The round is over when round_end is "1" or every board of the round
     * has a result. If not, ChooseBoard opens; if so, a NextRoundActivity intent is built and,
     * depending on settings2, a ranking request, the next round, or the end-of-game screens
     * follow.
     */
    public void performEORCheck() {
        Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());

        int round = Integer.parseInt(db.get_setting("round"));
        int game_id = Integer.parseInt(db.get_setting("gameid"));
        int bpr1 = Integer.parseInt(db.get_setting("boards_per_round"));

        int played_boards_counter = 0;
        RoundMovement rm3;
        rm3 = new RoundMovement();
        boolean roundIsOver = false;
        // A stored round_end of "1" keeps the round over even if the count below falls short.
        String roundend = db.get_setting("round_end");
        if (roundend.equals("1")) {
            roundIsOver = true;
        }

        RoundMovement rm = db.getRoundMovement(round, game_id);
        for (int i = rm.start_board; i < rm.start_board + bpr1; i++) {
            if (db.ResultExists(i, round, game_id)) {
                played_boards_counter++;
            }
        }

        // Example: 4 boards per round with 4 saved results stores round_end = 1 and ends the
        // round.
        if (played_boards_counter >= bpr1) {
            db.set_setting(1, "round_end");
            roundIsOver = true;
        }

        Intent i;
        if (!roundIsOver) {
            //Get out...
            i = new Intent(RoundSummaryActivity.this, ChooseBoard.class);
            startActivityForResult(i,10000);
        } else {
            String pair_n_name = db.get_setting("player_N_name");
            String pair_s_name = db.get_setting("player_S_name");
            String pair_e_name = db.get_setting("player_E_name");
            String pair_w_name = db.get_setting("player_W_name");

            // Next round stuff
            int round_steg = Integer.parseInt(db.get_setting("round"));
            int game_id_steg = Integer.parseInt(db.get_setting("gameid"));
            int roundsteg = Integer.parseInt(db.get_setting("number_of_rounds"));

            RoundMovement rm1 = new RoundMovement();
            rm1 = db.getRoundMovement(round_steg, game_id_steg);
            // Seat extras for NextRoundActivity: in pair games S repeats the NS pair and W the EW
            // pair; individual games use S_pair and W_pair. E always gets the EW pair.
            i = new Intent(RoundSummaryActivity.this, NextRoundActivity.class);
            i.putExtra("N", rm1.NS_pair);
            i.putExtra("N_goto", rm1.NS_goto);
            if (!individual) {
                i.putExtra("S", rm1.NS_pair);
                i.putExtra("S_goto", rm1.NS_goto);
                i.putExtra("W", rm1.EW_pair);
                i.putExtra("W_goto", rm1.EW_goto);
            } else {
                i.putExtra("S", rm1.S_pair);
                i.putExtra("S_goto", rm1.S_goto);
                i.putExtra("W", rm1.W_pair);
                i.putExtra("W_goto", rm1.W_goto);
            }
            i.putExtra("E", rm1.EW_pair);
            i.putExtra("E_goto", rm1.EW_goto);
            i.putExtra("W_name", pair_w_name);
            i.putExtra("E_name", pair_e_name);
            i.putExtra("N_name", pair_n_name);
            i.putExtra("S_name", pair_s_name);
            i.putExtra("seating", rm1.seating);
            // settings2 bit 128 requests a ranking, bit 8 shows the recap at game end. The request
            // is sent only when not skipped and sleep is still 0, i.e. before onStop has stored a
            // time; commlistener then continues.
            int settings2 = Integer.parseInt(db.get_setting("settings2"));
            int forward2 = settings2 & 128;
            int recap = settings2 & 8;
            if (forward2 == 128 && !skip_ranking && sleep == 0L) {
                comm = new CommunicationFunctions(this);
                comm.setOnComFinishedListener(commlistener);
                String message = comm.createRankingMessage();
                comm.sendReceive(message);
            } else {
                // Not yet the last round: player names are cleared, then the stored round
                // advances. Example: round 3 of 5 loads the movement of round 4 and stores its
                // round, round_end 0 and pair numbers.
                if (round_steg < roundsteg) {
                    // Reset player names
                    db.set_setting("", "player_N_name");
                    db.set_setting("", "player_E_name");
                    db.set_setting("", "player_W_name");
                    db.set_setting("", "player_S_name");

                    // Once advanced, a repeated call skips this block and falls through to the
                    // startActivityForResult below with the NextRoundActivity intent.
                    if (!nextroundonlyonce) {
                        round_steg++;
                        rm1 = db.getRoundMovement(round_steg, game_id_steg);
                        db.set_setting(rm1.round, "round");
                        db.set_setting(0, "round_end");
                        db.set_setting(rm1.NS_pair, "pair_NS");
                        db.set_setting(rm1.EW_pair, "pair_EW");
                        if (individual) {
                            db.set_setting(rm1.S_pair, "pair_S");
                            db.set_setting(rm1.W_pair, "pair_W");
                        }
                        nextroundonlyonce = true;
                        startActivity(i);
                        finish();
                        return;
                    }
                } else {
                    // Reset player names
                    db.set_setting("", "player_N_name");
                    db.set_setting("", "player_E_name");
                    db.set_setting("", "player_W_name");
                    db.set_setting("", "player_S_name");

                    // Last round: game_end is set, then unsent results take priority over the
                    // recap and the main screen.
                    db.set_setting(1, "game_end");

                    // Game finished: unsent results first
                    SavedResult fields[] = db.getUnsent(game_id_steg);
                    if (fields[0].reported != 1) {
                        i = new Intent(RoundSummaryActivity.this, UnsentActivity.class);
                        // skip_ranking is reset for the path through UnsentActivity.
                        skip_ranking = false;
                    } else {
                        if (recap == 8) {
                            // Go to the recap
                            i = new Intent(RoundSummaryActivity.this, Recap1Activity.class);
                        } else {
                            i = new Intent(RoundSummaryActivity.this, MainActivity.class);
                            // Going to MainActivity clears the task and game_in_progress, ending
                            // the game on this device.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            db.set_setting("", "game_in_progress");
                        }
                    }
                }
                // Code 10000 relaunches this summary when the started screen returns.
                startActivityForResult(i,10000);
            }
        }
    }


    @Override
    public void onResume() {
        // Clears the scratch contract settings each time the screen becomes visible, so edits
        // start blank.
        Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
        db.set_setting("", "contract_suit");
        db.set_setting(0, "contract_level");
        db.set_setting("", "contract_declarer");
        db.set_setting("", "contract_double");
        db.set_setting(-1, "contract_tricks");
        db.set_setting("", "board");

        int settings3 = Integer.parseInt(db.get_setting("settings3"));
        int forward1 = settings3 & 128;

        Button forwardbutton = (Button) findViewById(R.id.button_forward);
        // With bit 128 of settings3 clear the list is never shown: forward is clicked straight
        // away, leading to performEORCheck.
        if (forward1 == 0) {
            forwardbutton.performClick();
        }

        // Starts the status poll at once; networkRunnable keeps itself going every 6000 ms.
        networkHandler.postDelayed(networkRunnable, 0);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll while the activity is not in the foreground.
        networkHandler.removeCallbacks(networkRunnable);
    }

    @Override
    public void onStop() {
        // Records when the activity left the screen; onRestart measures the absence from this
        // value.
        sleep = System.nanoTime();
        super.onStop();
    }

    @Override
    public void onRestart() {
        Sqlhelper db = Sqlhelper.getInstance(getApplicationContext());
        int round = Integer.parseInt(db.get_setting("round"));
        int game_id = Integer.parseInt(db.get_setting("gameid"));
        int bpr1 = Integer.parseInt(db.get_setting("boards_per_round"));

        int played_boards_counter = 0;
        RoundMovement rm2;
        rm2 = new RoundMovement();

        RoundMovement rm = db.getRoundMovement(round, game_id);
        for (int x = rm.start_board; x < rm.start_board + bpr1; x++) {
            if (db.ResultExists(x, round, game_id)) {
                played_boards_counter++;
            }
        }
        int gameend = Integer.parseInt(db.get_setting("game_end"));

        // Absence in nanoseconds: over 54 * 1e9 * 100, i.e. 5400 s, the game is dropped and
        // MainActivity opens; over 7 s without a TD PIN visit, the hidden list is skipped and
        // forward is clicked. Example: 10 s away forwards, 3 s away just resets entered_admin.
        if (System.nanoTime() - sleep > 54 * 1000000000L * 100L) {
            Intent i = new Intent(this, MainActivity.class);
            db.set_setting("", "game_in_progress");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (System.nanoTime() - sleep > 7 * 1000000000L && !entered_admin) {
            ScrollView roundsum = (ScrollView) findViewById(R.id.scrollid);
            roundsum.setVisibility(View.INVISIBLE);
            Button forwardbutton = (Button) findViewById(R.id.button_forward);
            forwardbutton.performClick();
        } else {
            entered_admin = false;
        }

        super.onRestart();
    }

    @Override
    public void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10000:
                Log.v("RoundSummary","onActivityResult");
                // Request code 10000: a fresh instance of this activity starts and the old one
                // finishes, so onCreate rebuilds the rows with no extras (sleep 0).
                Intent i = new Intent(RoundSummaryActivity.this, RoundSummaryActivity.class);
                startActivity(i);
                RoundSummaryActivity.this.finish();
                break;
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * The back key is swallowed, so leaving the summary goes only through its own buttons.
     */
    @Override
    public void onBackPressed() {

    }
}
