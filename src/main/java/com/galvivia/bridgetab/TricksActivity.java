/*
 * Lets the player pick a number of tricks from 0 to 13 on fourteen image buttons. Each pick is
 * saved to the "contract_tricks" setting in the Sqlhelper store, and the activity then opens
 * whichever screen the store's firstempty check names as the next step. While in the foreground it
 * polls the server every six seconds and recolours a network icon from the reply, and a TD button
 * sends a call request whose reply is shown in a dialog. Header-fragment callbacks send clicks to
 * other entry screens; a touch measured against the help button opens a help page on a short tap,
 * or starts a PIN screen when held for one second. onCreate must run first, since it sets up the
 * store handle, the communication objects and every button binding the other methods rely on.
 */
package com.galvivia.bridgetab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.galvivia.bridgetab.CommunicationFunctions.OnComFinishedListener;
import com.galvivia.bridgetab.HeaderFragment.OnFragmentInteractionListener;
import com.galvivia.bridgetab.Misc.BatteryFunctions;
import com.galvivia.bridgetab.Misc.Names;

import java.util.Timer;
import java.util.TimerTask;

public class TricksActivity extends FragmentActivity implements OnFragmentInteractionListener
{
	
	
	
	/**
	 * Timer for the one-second hold on the help button; replaced on each press and set to null
	 * when the hold completes or the finger moves out of the enlarged area.
	 */
	Timer    		tid;
	/**
	 * Task that tid runs when the hold completes; it is rebuilt on every touch event passed to
	 * onFragmentInteraction(View, MotionEvent), but only scheduled on a press.
	 */
	TimerTask		tt;
	/**
	 * Sqlhelper singleton assigned in onCreate; the tricks listeners and onWindowFocusChanged call
	 * it without a null check, so they depend on onCreate having run.
	 */
	Sqlhelper 		test = null;
	/**
	 * Copied from the launching intent's "replace_lead" extra in updateActivity; a value of 1
	 * makes the header's made button open LeadActivity for the tricks and made variants.
	 */
	int				replace_lead = 0;
	/**
	 * Pixel size for the TD button label, parsed from the "device_fontsize" setting in onCreate.
	 */
	int				fontsize = 0;
	/**
	 * Reused for every periodic status check; its replies are handled by commcheckfinished.
	 */
	CommunicationFunctions	servercomm;
	/**
	 * Created anew on each enabled TD press, so TDCalled reads the reply held by the most recent
	 * request object.
	 */
	CommunicationFunctions	tdcomm;
	BatteryFunctions		battery;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so networkRunnable and its servercomm call run there.
	 */
	Handler					networkHandler = new Handler();
	 
	/**
	 * Self-rescheduling poll: each run sends one status request and queues the next run 6000 ms
	 * later, giving one check every six seconds until onPause removes it.
	 */
	Runnable networkRunnable = new Runnable() 
	  {
	   public void run() 
	   {
	     servercomm.sendReceive("checkserverstatusmain");
		networkHandler.postDelayed(this, 6000);
	   }
	};
	
	/**
	 * Handles the 0 button: stores 0 in "contract_tricks", refreshes the header, then asks
	 * firstempty which entry step is still open and moves there. The write comes before the header
	 * refresh and the firstempty call so both see the new value.
	 */
	OnClickListener total0_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(0, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			// Each result opens one screen: 1 ChooseBoard, 2 DisplayContractActivity, 3
			// DealerActivity, 4 one of the three trick-entry screens, 5 ConfirmActivity; any other
			// value leaves the user on this screen.
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				// The low two bits of "settings3" choose the trick-entry screen; for example "6"
				// gives 6 & 3 = 2 and opens TricksMadeActivity, while 1 and 3 both go to
				// TricksEURActivity. A non-numeric setting makes parseInt throw
				// NumberFormatException.
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			// Case 5 has no break and continues into default, which only breaks, so the outcome is
			// the same as with one.
			default:
				break;
			}

		}
	};

	/**
	 * Same flow as total0_listener, storing 1.
	 */
	OnClickListener total1_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(1, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Same flow as total0_listener, storing 2.
	 */
	OnClickListener total2_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(2, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Same flow as total0_listener, storing 3.
	 */
	OnClickListener total3_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(3, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Same flow as total0_listener, storing 4.
	 */
	OnClickListener total4_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(4, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Same flow as total0_listener, storing 5.
	 */
	OnClickListener total5_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(5, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Same flow as total0_listener, storing 6.
	 */
	OnClickListener total6_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(6, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Same flow as total0_listener, storing 7.
	 */
	OnClickListener total7_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(7, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Same flow as total0_listener, storing 8.
	 */
	OnClickListener total8_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(8, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Same flow as total0_listener, storing 9.
	 */
	OnClickListener total9_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(9, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Same flow as total0_listener, storing 10.
	 */
	OnClickListener total10_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(10, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Same flow as total0_listener, storing 11.
	 */
	OnClickListener total11_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(11, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Same flow as total0_listener, storing 12.
	 */
	OnClickListener total12_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(12, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Same flow as total0_listener, storing 13, the highest value the row offers.
	 */
	OnClickListener total13_listener = new View.OnClickListener() {
		public void onClick(View v) {
			test.set_setting(13, "contract_tricks");
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);	
			fragment.UpdateFragment();
			Sqlhelper mhelper = Sqlhelper.getInstance(getApplicationContext());
			int first = mhelper.firstempty(getApplicationContext());
			switch (first) {
			case 1:
				Intent cintent = new Intent(TricksActivity.this, ChooseBoard.class); 
				startActivity(cintent);
				break;
			case 2:
				Intent dintent = new Intent(TricksActivity.this,DisplayContractActivity.class); 
				startActivity(dintent);
				break;
			case 3:
				Intent eintent = new Intent(TricksActivity.this,DealerActivity.class); 
				startActivity(eintent);
				break;
			case 4:
				String active = mhelper.get_setting("settings3");
				int typeofmade = Integer.parseInt(active) & 3;
				if (typeofmade == 0) {
					Intent fintent = new Intent(TricksActivity.this, TricksActivity.class);
					startActivity(fintent);
				}
				else if (typeofmade == 2) {
					Intent fintent = new Intent(TricksActivity.this, TricksMadeActivity.class);
					startActivity(fintent);
				}
				else {
					Intent fintent = new Intent(TricksActivity.this, TricksEURActivity.class);
					startActivity(fintent);
				}
				break;
			case 5:
				Intent gintent = new Intent(TricksActivity.this,ConfirmActivity.class); 
				startActivity(gintent);
			default:
				break;
			}

		}
	};
	/**
	 * Back button: finishes this activity and returns to the screen beneath it in the task,
	 * writing nothing to the store.
	 */
	OnClickListener backlyssnare = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Forward button: goes straight to ConfirmActivity without writing a tricks value or
	 * consulting firstempty.
	 */
	OnClickListener 				OKlyssnare = new View.OnClickListener() {
		public void onClick(View v) {

			Intent ccintent = new Intent(TricksActivity.this, ConfirmActivity.class);  	
			startActivity(ccintent);

		}
	};
	
	/**
	 * Runs when a status check finishes: refreshes the battery display, then picks the network
	 * icon from the first reply string. The tests run in order and the first match wins; any reply
	 * not recognised below, including a normal one, shows the green icon.
	 */
	OnComFinishedListener		commcheckfinished = new OnComFinishedListener()
	{
		public void onComFinished()
		{
			battery.updateBattery();
			ImageView iv = (ImageView) findViewById(R.id.network);
			// findViewById returns null when the layout has no network view; in that case only the
			// battery is updated.
			if (iv != null) {
				if (servercomm.return_message[0].startsWith("nonetwork"))
					{
					Drawable image = getResources().getDrawable(R.drawable.wifired2);
					iv.setImageDrawable(image);
					}
				else if (servercomm.return_message[0].startsWith("wrongnetwork"))
					{
					Drawable image = getResources().getDrawable(R.drawable.wifired3);
					iv.setImageDrawable(image);
					}
				else if (servercomm.return_message[0].equals("timeout"))
					{
					Drawable image = getResources().getDrawable(R.drawable.wifiyellow2);
					iv.setImageDrawable(image);
					}
				else
					{
					Drawable image = getResources().getDrawable(R.drawable.wifigreen2);
					iv.setImageDrawable(image);
					}
			}	
		}
	};

	 /**
	  * TD button: reads the "enabletd" preference, treating a missing key as false, then either
	  * sends a call request or shows a red notice that calling is not enabled.
	  */
	 OnClickListener calltdlistener =  new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences preferences = 			
						PreferenceManager.getDefaultSharedPreferences(TricksActivity.this);
				boolean call_enabled = false;
				if (preferences.contains("enabletd")) {
				    call_enabled =preferences.getBoolean("enabletd", false);
				}
				if (call_enabled == true) {
					// A fresh CommunicationFunctions for this press, with TDCalled attached before
					// sending so the reply is delivered to it.
					tdcomm = new CommunicationFunctions(TricksActivity.this);
					String mess = tdcomm.createCallTDMessage();
					tdcomm.setOnComFinishedListener(TDCalled);
					tdcomm.sendReceive(mess);
				}
				else {
					Dialog dialog = DialogMessages.createTextDialogColor(TricksActivity.this, getResources().getString(R.string.calltd_notenabled), getResources().getString(R.string.calltd), "red");
					dialog.show();
					// AlertDialog.getButton returns a button only once the dialog has been shown,
					// so the restyle follows show(); the null check covers a dialog built without
					// a positive button.
					Button closebutton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
					if (closebutton != null) {
						closebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
					}
				}
			}
	 };

		

		
		/**
		 * Reads the TD reply in tdcomm.return_message[0] and picks one of four dialogs: connection
		 * failure, calling disabled, no TD available with a wait time, or otherwise a queue
		 * position.
		 */
		OnComFinishedListener TDCalled = new OnComFinishedListener() {
			public void onComFinished()
			{
					String com_info = tdcomm.return_message[0];
					// Exact matches for "noresponse" and "timeout" and prefix matches for the two
					// network errors all share the same failure dialog.
					if (com_info.equals("noresponse") || com_info.equals("timeout") || com_info.startsWith("nonetwork") || com_info.startsWith("wrongnetwork")) {
						AlertDialog dialog = DialogMessages.createTextDialog(TricksActivity.this, getResources().getString(R.string.calltd_fail), getResources().getString(R.string.calltd));
						dialog.show();
						Button closebutton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
						if (closebutton != null) {
							closebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
						}
					}
					else if (com_info.equals("calltddisabled")) {
						AlertDialog dialog = DialogMessages.createTextDialog(TricksActivity.this, getResources().getString(R.string.calltd_maxlicences), getResources().getString(R.string.calltd));
						dialog.show();
						Button closebutton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
						if (closebutton != null) {
							closebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
						}
					}
					else {
						// Only the first ;-separated field is checked for "notd"; for example
						// "notd:4500;x" gives the field "notd:4500", then 4500, which the cap
						// lowers to 3600 before it is formatted into the message.
						String[] full_message = com_info.split(";");
						if (full_message[0].contains("notd")) {
							full_message[0] = full_message[0].replace("notd:", "");
							int timeouttime = Integer.parseInt(full_message[0]);
							if (timeouttime >3600) timeouttime = 3600;
							String message_notd = String.format(getResources().getString(R.string.calltd_notd), timeouttime);
							AlertDialog dialog = DialogMessages.createTextDialogColor(TricksActivity.this, message_notd, getResources().getString(R.string.calltd_nocontact), "red");
							dialog.show();
							Button closebutton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
							if (closebutton != null) {
								closebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
							}
						}
						else {// show the position in the TD queue
							// This branch works on the whole reply, not the split field: "Qno:2"
							// becomes 2 and is shown as 3 after the increment. A reply that is not
							// "Qno:" followed by digits makes parseInt throw
							// NumberFormatException.
							com_info = com_info.replace("Qno:", "");
							int queueno = Integer.parseInt(com_info);
							String message_queue = getResources().getString(R.string.calltd_queue1); 
							queueno+=1;
							message_queue += queueno;
							AlertDialog dialog = DialogMessages.createTextDialogColor(TricksActivity.this, message_queue, getResources().getString(R.string.calltd), "green");
							dialog.show();
							Button closebutton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
							if (closebutton != null) {
								// The success dialog takes the table-button background, while the
								// failure and notice dialogs use the back-button one.
								closebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
							}
						}
					}
				}
		};


		/**
		 * Header click callback: refetches the store handle, then opens the screen that matches
		 * the clicked header button; the table button shows a names display through Names instead,
		 * and any other id does nothing.
		 */
		@Override
		public void onFragmentInteraction(View view)
		{
			int foldid = -1;
			foldid = view.getId();
			test = Sqlhelper.getInstance(getApplicationContext());
			switch (foldid) {
				case R.id.fragbutton:
				{
					Intent intent = new Intent(TricksActivity.this,DisplayContractActivity.class);
					startActivity(intent);
					break;
				}
				case R.id.button_board:
				{
					Intent intent = new Intent(TricksActivity.this, ChooseBoard.class);
					startActivity(intent);
					break;
				}
				case R.id.dealer_button:
				{
					Intent intent = new Intent(TricksActivity.this, DealerActivity.class);
					startActivity(intent);
					break;
				}
				case R.id.table_button:
				{
					Names test_name = new Names(TricksActivity.this);
					test_name.DisplayNames();
					break;
				}
				case R.id.made_button:
				{
					String active = test.get_setting("settings3"); //0 is equal tricks, 2 is made, 1 is eur	
					// Same two-bit choice as the tricks listeners, except that with replace_lead
					// set to 1 the tricks and made variants open LeadActivity; the EUR variant
					// ignores replace_lead.
					int typeofmade = Integer.parseInt(active) & 3;
					if (typeofmade == 0)
						{
						if (replace_lead == 1) {
							Intent myIntent = new Intent(TricksActivity.this, LeadActivity.class);
							startActivity(myIntent);
							}
						else {
							Intent myIntent = new Intent(TricksActivity.this, TricksActivity.class);
							startActivity(myIntent);
							}
						}
					else if (typeofmade == 2) {
						if (replace_lead == 1) {
							Intent myIntent = new Intent(TricksActivity.this, LeadActivity.class);
							startActivity(myIntent);
							}
						else {
							Intent intent = new Intent(TricksActivity.this,TricksMadeActivity.class);
							startActivity(intent);
							}
						}
					else {
						Intent intent = new Intent(TricksActivity.this,TricksEURActivity.class);
						startActivity(intent);
						}
					break;
				}
				default:
					break;
			}
			
		}
		

		
			
		/**
		 * Touch callback for the help button: a press starts a one-second timer that opens
		 * TDPINActivity, a release inside the enlarged area before then shows the help page, and
		 * leaving the area cancels the timer.
		 */
		@Override
		public void onFragmentInteraction(final View view, MotionEvent ev)
		{
			// Timer runs this task on its own background thread, not the UI thread; it sets tid to
			// null, so the release that follows finds no timer and shows no help.
			tt = new TimerTask() {
			  public void run() {
				  Intent intent = new Intent(TricksActivity.this, TDPINActivity.class);
				  startActivity(intent);
				  if (tid != null) tid.cancel();
				  tid = null;
			  }
			};


			// The help button's hit rectangle, in parent coordinates, grows by its width on the
			// left and right and by its height above and below; a 100 by 50 rectangle becomes 300
			// by 150, so small finger drift does not cancel the press.
			Rect r = new Rect();
			Button button = (Button) findViewById(R.id.help_button);
			button.getHitRect(r);

			int increasesize = r.width();
			r.inset(-increasesize, -r.height());

			// Snapshot of tid taken before a press replaces it, so the release and move branches
			// act on the timer that was pending when this event arrived.
			Timer timer = tid;
			// A press cancels any earlier timer, schedules the new task 1000 ms ahead and marks
			// the view as pressed.
			if(ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (timer != null) timer.cancel();
				tid = new Timer();
				tid.schedule(tt, 1000);
				view.setPressed(true);
			}
			else if (ev.getAction() == MotionEvent.ACTION_UP && timer != null && r.contains(view.getLeft() + (int)ev.getX(), view.getTop() + (int)ev.getY()))
			{
				// A release inside the area while a timer is pending counts as a tap: the hold is
				// cancelled and the help dialog is built.
				timer.cancel();

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.help_text));
				// Reporting itself as a text editor makes the dialog treat this WebView as an
				// input target for the soft keyboard; onPageFinished below hides any keyboard that
				// appears once a page has loaded.
				WebView wv = new WebView(this) {
				    public boolean onCheckIsTextEditor() {
				        return true;
				    }
				};
				// A "suppresshelp" value of "1" ends the tap here with no dialog, only clearing
				// the pressed state.
				String suppress_help = Sqlhelper.getInstance(getApplicationContext()).get_setting("suppresshelp");
				if (suppress_help.equals("1")) {
					view.setPressed(false);
					return;
				}
				wv.loadUrl("file:///android_asset/Help/html/tricks_to_declarer.html");
				wv.getSettings().setBuiltInZoomControls(true);
				wv.getSettings().setUseWideViewPort(true);
				// Links in the help pages load in this same WebView; returning true tells WebView
				// that the load was handled here.
				wv.setWebViewClient(new WebViewClient() {
				        @Override
				        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				                view.loadUrl(url);
				                return true;
				        }
				        public void onPageFinished(WebView view, String url)
				        {
				            super.onPageFinished(view, url);
				            InputMethodManager imm = (InputMethodManager) TricksActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				            // hide virtual keyboard if it shows up
				            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				        }
				});

				// Empty handler: the button still closes the dialog, because AlertDialog buttons
				// dismiss it after their listener runs.
				builder.setNegativeButton(getResources().getString(R.string.close), new AlertDialog.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int which) {
	                 }
	            });
				builder.setView(wv);
				Dialog dialog = builder.create();
				dialog.show();
				// The window is resized after show() so the help fills the screen; the current
				// attributes are copied first so that only the width and height change.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	            lp.copyFrom(dialog.getWindow().getAttributes());
	            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	            dialog.getWindow().setAttributes(lp);
	            view.setPressed(false);
			}
			else if (ev.getAction() == MotionEvent.ACTION_UP && timer != null && !r.contains(view.getLeft() + (int)ev.getX(), view.getTop() + (int)ev.getY()))
			{
				// A release outside the area cancels the hold without showing help; tid keeps
				// pointing at the cancelled timer until the next press replaces it.
				timer.cancel();
				view.setPressed(false);
			}
			else if (ev.getAction() == MotionEvent.ACTION_MOVE && !r.contains(view.getLeft() + (int)ev.getX(), view.getTop() + (int)ev.getY()))
			{
				// Moving out of the area abandons the press; tid is set to null so the release
				// that follows is ignored.
				if (timer != null)
					{
					timer.cancel();
					tid = null;
					view.setPressed(false);
					}
			}
		}
		
		/**
		 * Builds the screen: full screen, no title, dimmed system bars and an orientation taken
		 * from the store. It then binds the fourteen tricks buttons and the back, forward and TD
		 * buttons, and finally applies the intent extras through updateActivity.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Zero animation ids turn off the transition animation into this screen.
			overridePendingTransition(0,0);
			// Window features must be requested before setContentView, which throws if the order
			// is reversed.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_tricks);
			// The listener is attached here, before onResume starts the poll, so the first reply
			// already updates the icon.
			servercomm = new CommunicationFunctions(this);
			servercomm.setOnComFinishedListener(commcheckfinished);
			battery = new BatteryFunctions(this);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			findViewById(R.id.tricks_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			 test 					= Sqlhelper.getInstance(getApplicationContext());
			 String check_orientation = test.get_setting("orientation");
		     // A value of "normal" or an empty value keeps standard portrait; any other value
		     // turns the screen to reverse portrait.
		     if (check_orientation.equals("normal") || check_orientation.equals(""))
		    	 setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			     
		     else  
		     	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);	
			 
				// Button n stores n tricks through its own listener above.
				ImageButton total0 = (ImageButton) findViewById(R.id.total0);
				total0.setOnClickListener(total0_listener);

				ImageButton total1 = (ImageButton) findViewById(R.id.total1);
				total1.setOnClickListener(total1_listener);

				ImageButton total2 = (ImageButton) findViewById(R.id.total2);
				total2.setOnClickListener(total2_listener);

				ImageButton total3 = (ImageButton) findViewById(R.id.total3);
				total3.setOnClickListener(total3_listener);
				
				ImageButton total4 = (ImageButton) findViewById(R.id.total4);
				total4.setOnClickListener(total4_listener);

				ImageButton total5 = (ImageButton) findViewById(R.id.total5);
				total5.setOnClickListener(total5_listener);
				
				ImageButton total6 = (ImageButton) findViewById(R.id.total6);
				total6.setOnClickListener(total6_listener);
				
				ImageButton total7 = (ImageButton) findViewById(R.id.total7);
				total7.setOnClickListener(total7_listener);
				
				ImageButton total8 = (ImageButton) findViewById(R.id.total8);
				total8.setOnClickListener(total8_listener);
				
				ImageButton total9 = (ImageButton) findViewById(R.id.total9);
				total9.setOnClickListener(total9_listener);
				ImageButton total10 = (ImageButton) findViewById(R.id.total10);
				total10.setOnClickListener(total10_listener);

				ImageButton total11 = (ImageButton) findViewById(R.id.total11);
				total11.setOnClickListener(total11_listener);

				ImageButton total12 = (ImageButton) findViewById(R.id.total12);
				total12.setOnClickListener(total12_listener);
				
				ImageButton total13 = (ImageButton) findViewById(R.id.total13);
				total13.setOnClickListener(total13_listener);
				
				HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
				fragment.UpdateFragment();
				
				Display display = getWindowManager().getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				// Screen width in density-independent units sets the label scale: 720 px at
				// density 2.0 is 360, which is under 400, so the back and forward labels stay at
				// 1.0; wider screens enlarge them 2.5 times.
				float scale = getResources().getDisplayMetrics().density;
				int yPixels = metrics.heightPixels;
				int xPixels = metrics.widthPixels;
				float maxrelfont = 2.5f;
				if (xPixels/scale<400) {
					maxrelfont = 1.0f;	
				}
			
				// The TD label uses an absolute pixel size from the store, so it does not follow
				// maxrelfont; a non-numeric setting makes parseInt throw NumberFormatException.
				fontsize = Integer.parseInt(test.get_setting("device_fontsize"));
				
				Button dropback = (Button) findViewById(R.id.button_back); 
				dropback.setOnClickListener(backlyssnare);
				Spannable word = new SpannableString((String) getResources().getText(R.string.back));
				word.setSpan(new RelativeSizeSpan(maxrelfont), 0, word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
				dropback.setText(word);
				
				Button dropok = (Button) findViewById(R.id.button_forward);
				dropok.setOnClickListener(OKlyssnare);
				Spannable word2 = new SpannableString((String) getResources().getText(R.string.forward));
				word2.setSpan(new RelativeSizeSpan(maxrelfont), 0, word2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
				dropok.setText(word2);
				
				Button calltd = (Button) findViewById(R.id.button_td); 
				calltd.setOnClickListener(calltdlistener);
				Spannable word3 = new SpannableString((String) getResources().getText(R.string.TD));
				word3.setSpan(new AbsoluteSizeSpan(fontsize), 0, word3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
				calltd.setText(word3); 
				
				// Runs last so the header and the lead option reflect the launching intent.
				updateActivity();

		}
		/**
		 * On each focus change, whether gained or lost, scrolls the tricks strip to the button
		 * chosen from the stored "contract_level".
		 */
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		String total_s = test.get_setting("contract_level");
		int total_int = !total_s.equals("") ? Integer.parseInt(total_s) : 0;
		int id = 0; 
		// Levels 1 to 7 map to the button six higher, so 4 gives total10; 8 to 13 map to the
		// button with the same number, and 0 or an empty setting maps to total0. Any other value
		// leaves id at 0.
		switch (total_int)
		{
		case 0:
			id = R.id.total0;
			break;
		case 1:
			id = R.id.total7;
			break;
		case 2:
		case 8:
			id = R.id.total8;
			break;
		case 3:
		case 9:
			id = R.id.total9;
			break;
		case 4:
		case 10:
			id = R.id.total10;
			break;
		case 5:
		case 11:
			id = R.id.total11;
			break;
		case 6:
		case 12:
			id = R.id.total12;
			break;
		case 7:
		case 13:
			id = R.id.total13;
			break;
		default:
			break;
		}
		    ScrollView myScrollView = (ScrollView)  findViewById(R.id.total_scroll);
		    ImageButton target = (ImageButton)  findViewById(id);
		    // scrollTo takes the target's left edge as the horizontal offset, and its top minus
		    // half the scroll view's height minus half its own height as the vertical one; a
		    // button at top 600 that is 100 high, in a scroll view 400 high, gives 600 - 200 - 50
		    // = 350.
		    int y = target.getLeft();
		    int x = (int) (target.getTop() - myScrollView.getHeight()/2 -target.getHeight()/2);
		    myScrollView.scrollTo(y,x);
		}
		
		/**
		 * Shows the up arrow on the action bar; onOptionsItemSelected handles a press on it.
		 */
		private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.tricks, menu);
			return true;
		}

		/**
		 * Home/up goes to the parent activity declared for this one through NavUtils; other items
		 * get the default handling.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) { 
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		
    	/**
    	 * Starts the status poll at once each time the screen returns to the foreground; the
    	 * removal in onPause keeps a single poll chain running.
    	 */
    	@Override 
    	public void onResume() {
    	 overridePendingTransition(0,0);   
    	 networkHandler.postDelayed(networkRunnable, 0);
    	 super.onResume();
       	}
       	
       	/**
       	 * Removes the queued poll so no status requests are sent while the screen is not in the
       	 * foreground.
       	 */
       	@Override
       	public void onPause() {
       	super.onPause();
       	networkHandler.removeCallbacks(networkRunnable);
       	}
       	
       	/**
       	 * Refreshes the header; when the activity was started with extras, reads replace_lead,
       	 * which is 0 if the extra is missing, and may call replaceTrickswLead on the header.
       	 */
       	public void updateActivity()
		{
			HeaderFragment fragment					= (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.frag_header);
			fragment.UpdateFragment();
        	Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				replace_lead = extras.getInt("replace_lead");
				String temp = test.get_setting("settings1");
				// For example "24" has bit 16 set, since 24 & 16 = 16, while "8" does not; both
				// the bit and replace_lead == 1 are needed.
				int int_setting = Integer.parseInt(temp);
				if ((int_setting & 16) == 16 && replace_lead == 1) { // bit 16 enables replacing tricks with the lead
					fragment.replaceTrickswLead();
				}
			}	
		
		}
	}
