/*
 * Recap screen where the player picks a direction or asks for the ranking, and can leave the game.
 * Each choice builds a request with CommunicationFunctions and sends it. When the reply arrives,
 * its messages' data are merged into one int array, which is handed to Recap2Activity or
 * RankingActivity. While the activity is resumed, a handler polls the server status every 6
 * seconds and recolours the network icon. Holding the help button for one second opens
 * TDPINActivity, while a short tap shows an HTML help page unless help is suppressed in settings.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivia.bridgetab.CommunicationFunctions.OnComFinishedListener;
import com.galvivia.bridgetab.DialogMessages.Command;

import java.util.Timer;
import java.util.TimerTask;

public class Recap1Activity extends Activity {

	/**
	 * Direction code sent in the recap request and passed to Recap2Activity: 0 for E or EW, 1 for
	 * N or NS, 2 for W, 4 for S.
	 */
	int side = 0;	
	/**
	 * Base size read from the device_fontsize setting; labels use 1.5 or 2 times it and buttons 3
	 * times it.
	 */
	int fontsize = 0;
	/**
	 * Timer for the pending help long press; the timer task and ACTION_MOVE out of bounds set it
	 * back to null.
	 */
	Timer tid;
	TimerTask tt;
	/**
	 * Each of these three objects serves one request type: comm for the recap, comm2 for the
	 * ranking, and servercomm for the status poll. Their listeners read the reply from these
	 * fields.
	 */
	CommunicationFunctions comm;
	CommunicationFunctions comm2;
	CommunicationFunctions servercomm;
	/**
	 * System.nanoTime() taken in onStop, compared in onRestart to measure how long the screen was
	 * away.
	 */
	long sleep = 0;
	/**
	 * True when bit 16 of settings2 is set.
	 */
	boolean individual = false;

    Handler networkHandler = new Handler();
	/**
	 * Reposts itself every 6000 ms; onResume starts it with no delay and onPause removes it, so
	 * polling runs only while the screen is in front.
	 */
	Runnable networkRunnable = new Runnable() {
		  @Override
		  public void run() {

		    servercomm.sendReceive("checkserverstatusmain");
		    networkHandler.postDelayed(this, 6000);
		  }
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recap1);

		Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
		String setting2;
		// An empty settings2 falls back to "0" so parseInt does not throw; for example "20" gives
		// 20 & 16 = 16, so individual is true.
		String temp_setting2 = sql.get_setting("settings2");
		if (temp_setting2.equals("")){
			setting2 = "0";
		} else {
			setting2 = sql.get_setting("settings2");
		}
	    int trueSet2 = Integer.parseInt(setting2);		
		individual = ((trueSet2 & 16) == 16) ? true : false;
		
		servercomm = new CommunicationFunctions(this);
		servercomm.setOnComFinishedListener(commcheckfinished);	
		
		
		
		String orientation = sql.get_setting("orientation");
		
		// An unset or "normal" orientation gives portrait; any other value flips to reverse
		// portrait.
		if (orientation.equals("normal") || orientation.equals("")){
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		View recap = findViewById(R.id.recap1_layout);
		recap.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		// Unlike settings2 there is no fallback here, so device_fontsize must hold an integer or
		// parseInt throws NumberFormatException.
		fontsize = Integer.parseInt(sql.get_setting("device_fontsize"));
	    // settings2 is reused here with the same empty fallback.
	    int trueSet3 = trueSet2;
	    
	    
	    // With bit 16 clear, two pair buttons are shown (NS, EW) and the W and S buttons plus
	    // layoutbody2 are hidden. With it set, all four single directions are labelled. The label
	    // text matters because directionlistener maps it back to side.
	    if ((trueSet3 & 16) == 0) {
	    	VerticalTextButton2 btn2 = (VerticalTextButton2) findViewById( R.id.button_ns );
	    	btn2.set_label(getResources().getString(R.string.NS));
	    	btn2.setOnClickListener(directionlistener);
	    	btn2.forceTextSize(fontsize * 3);
	    	btn2 = (VerticalTextButton2) findViewById( R.id.button_ew );
	    	btn2.set_label(getResources().getString(R.string.EW));
	    	btn2.setOnClickListener(directionlistener);
	    	btn2.forceTextSize(fontsize * 3);    	
	    	LinearLayout layout1 = (LinearLayout) findViewById( R.id.layoutbody2 );
	    	layout1.setVisibility(View.GONE);
	    	btn2 = (VerticalTextButton2) findViewById( R.id.button_w );
	    	btn2.setVisibility(View.GONE);
	    	btn2 = (VerticalTextButton2) findViewById( R.id.button_s );
	    	btn2.setVisibility(View.GONE);
	    } else {
	    	VerticalTextButton2 btn2 = (VerticalTextButton2) findViewById( R.id.button_ns );
	    	btn2.set_label(getResources().getString(R.string.N));
	    	btn2.setOnClickListener(directionlistener);
	    	btn2.forceTextSize(fontsize * 3);
	    	btn2 = (VerticalTextButton2) findViewById( R.id.button_ew );
	    	btn2.set_label(getResources().getString(R.string.E));
	    	btn2.setOnClickListener(directionlistener);
	    	btn2.forceTextSize(fontsize * 3);    	
	    	btn2 = (VerticalTextButton2) findViewById( R.id.button_s );
	    	btn2.set_label(getResources().getString(R.string.S));
	    	btn2.setOnClickListener(directionlistener);
	    	btn2.forceTextSize(fontsize * 3);
	    	btn2 = (VerticalTextButton2) findViewById( R.id.button_w );
	    	btn2.set_label(getResources().getString(R.string.W));
	    	btn2.setOnClickListener(directionlistener);
	    	btn2.forceTextSize(fontsize * 3);
	    }	
		
		VerticalTextButton2 btn2 = (VerticalTextButton2) findViewById( R.id.ranking );
		btn2.set_label(getResources().getString(R.string.recap_ranking));
		btn2.setOnClickListener(rankinglistener);
		btn2.forceTextSize(fontsize * 3);
		
		btn2 = (VerticalTextButton2) findViewById( R.id.button_forward );
		btn2.set_label(getResources().getString(R.string.forward));
		btn2.setOnClickListener(oklistener);
		
		
		
		TextView label1 = (TextView) this.findViewById(R.id.table);
		label1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.5f * fontsize);
		
	    String tableno2 = "";
	    String session2 = "";
		session2 = sql.get_setting("section");
	    tableno2 = sql.get_setting("tableno");
	    // Shown as section and table joined by a space, for example "A" and "5" give "A 5".
	    tableno2 = session2 + " " + tableno2;
		
		TextView label2 = (TextView) this.findViewById(R.id.table2);
		label2.setText(tableno2);
		label2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.5f * fontsize);
		
		
		TextView text = (TextView) findViewById(R.id.recap);
		Spannable label3 = new SpannableString((String) (getResources().getText(R.string.recap_recapfor)));
		// Bold and colour spans cover the whole heading string.
		label3.setSpan(new StyleSpan(Typeface.BOLD), 0, label3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		label3.setSpan(new ForegroundColorSpan(0xFF9D3E93), 0, label3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(label3);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2.0f * fontsize);
		
		
		
		VerticalTextButton2 btn3 = (VerticalTextButton2) findViewById( R.id.help_button );
		btn3.set_label(getResources().getString(R.string.help));
		btn3.setTextColor(getResources().getColor(R.color.green3));
		btn3.setYLimit(0.80f);
		btn3.setSquareY();
		btn3.setOnTouchListener(helplistener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recap1, menu);
		return true;
	}
	
	@Override
	public void onStop(){
		sleep = System.nanoTime();
		super.onStop();
	}
	
	@Override
	public void onRestart(){
		Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
		int status_nbr = Integer.parseInt(sql.get_setting("game_end"));
		// 3600000000L * 1000L ns is 3.6e12 ns, one hour. After a longer absence, game_in_progress
		// is cleared and MainActivity is started on a fresh cleared task. Both branches still call
		// super.onRestart().
		if ((System.nanoTime() - sleep) > (3600000000L * 1000L)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			sql.set_setting("", "game_in_progress");
			startActivity(intent);
			super.onRestart();
		} else {
			super.onRestart();
		}
	}
	
	/**
	 * Empty body, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed(){
	}
	
    @Override
    public void onResume() {
    	overridePendingTransition(0, 0);
    	networkHandler.postDelayed(networkRunnable, 0);
    	super.onResume();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	networkHandler.removeCallbacks(networkRunnable);
    }
	
	View.OnClickListener directionlistener = new View.OnClickListener() {
		public void onClick(View v) {
			comm = new CommunicationFunctions(Recap1Activity.this);	    
			String label = ((VerticalTextButton2) v).get_label();		
			// Compares the tapped button's label against the localized strings. A label that
			// matches none leaves side at its previous value.
			if (label.equals(getResources().getString(R.string.E)) || label.equals(getResources().getString(R.string.EW))) {
				side = 0;
			} else if (label.equals(getResources().getString(R.string.N)) || label.equals(getResources().getString(R.string.NS))) {
				side = 1;
			} else if (label.equals(getResources().getString(R.string.W))) {
				side = 2;
			} else if (label.equals(getResources().getString(R.string.S))) {
				side = 4;
			}
			// The message must be built after side is chosen, since side is its only input.
			String message = comm.createRecapMessage(side);
			comm.setOnComFinishedListener(commlistener);
			comm.sendReceive(message);	
		}
	};
	
	View.OnClickListener rankinglistener = new View.OnClickListener() {
		public void onClick(View v) {
			comm2 = new CommunicationFunctions(Recap1Activity.this);	    		
			String message = comm2.createRankingMessage();
			comm2.setOnComFinishedListener(comm2listener);
			comm2.sendReceive(message);	
			// Reset after the ranking request, so a later recap without a direction match falls
			// back to 0.
			side = 0;
		}
	};
	
	OnComFinishedListener commlistener = new OnComFinishedListener() {

		@Override
		public void onComFinished() {
			Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
			String message_no = "";
			// The first reply entry decides the outcome. "noresponse" or "timeout" gives a toast,
			// a "nonetwork" or "wrongnetwork" prefix gives a dialog, and message 107 carries recap
			// data. Any other reply is ignored.
			message_no = comm.return_message[0];
			
			if (message_no.equals("noresponse") || message_no.equals("timeout")) {
				String errorText = getResources().getString(
						R.string.recap_comm_error);
				Toast.makeText(getApplicationContext(), errorText,
						Toast.LENGTH_SHORT).show();
			} else if (comm.return_message[0].startsWith("nonetwork")) {
				AlertDialog alertDialog = DialogMessages
						.createTextDialog(
								Recap1Activity.this,
								getResources().getString(
										R.string.comm_no_network_text),
								getResources().getString(
										R.string.comm_no_network));
				alertDialog.show();
			} else if (comm.return_message[0].startsWith("wrongnetwork")) {
				AlertDialog alertDialog = DialogMessages
						.createTextDialog(
								Recap1Activity.this,
								getResources().getString(
										R.string.comm_wrong_network_text),
								getResources().getString(
										R.string.comm_wrong_network));
				alertDialog.show();
			} else if (comm.getMessageNo(0) == 107) {
				// 107, recap data
				int data1[] = comm.getData(0);
				// Drops the first element of each message's data and concatenates the rest in
				// message order. For example [x,1,2] then [y,3] gives data2 = [1,2]; at t = 1 the
				// new array has length 2+2-1 = 3 and becomes [1,2,3]. Each getData result needs at
				// least one element, or the array size goes negative.
				int data2[] = new int[data1.length - 1];
				int data[] = new int[] {};
				System.arraycopy(data1, 1, data2, 0, data1.length - 1);
				data = data2;
				for (int t = 1; t < comm.return_message.length; t++) {
					int data3[] = comm.getData(t);
					int data4[] = new int[data.length];
					System.arraycopy(data, 0, data4, 0, data.length);
					data = new int[data3.length + data4.length - 1];
					System.arraycopy(data4, 0, data, 0, data4.length);
					System.arraycopy(data3, 1, data, data4.length, data3.length - 1);
				}
				// send results to recap2
				Intent intent = new Intent(Recap1Activity.this,
						Recap2Activity.class);
				// Recap2Activity receives the merged array under "recap" and the chosen direction
				// under "side".
				intent.putExtra("recap", data); // send data to recap2
				intent.putExtra("side", side);
				startActivity(intent);
			}
		}
	};
	
	OnComFinishedListener comm2listener = new OnComFinishedListener() {

		@Override
		public void onComFinished() {
			Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
			String message_no = "";
			// Same error handling as commlistener, but the success message number is 57 and
			// carries ranking data.
			message_no = comm2.return_message[0];
			
			if (message_no.equals("noresponse") || message_no.equals("timeout")) {
				String errorText = getResources().getString(
						R.string.recap_comm_error);
				Toast.makeText(getApplicationContext(), errorText,
						Toast.LENGTH_SHORT).show();
			} else if (comm2.return_message[0].startsWith("nonetwork")) {
				AlertDialog alertDialog = DialogMessages
						.createTextDialog(
								Recap1Activity.this,
								getResources().getString(
										R.string.comm_no_network_text),
								getResources().getString(
										R.string.comm_no_network));
				alertDialog.show();
			} else if (comm2.return_message[0].startsWith("wrongnetwork")) {
				AlertDialog alertDialog = DialogMessages
						.createTextDialog(
								Recap1Activity.this,
								getResources().getString(
										R.string.comm_wrong_network_text),
								getResources().getString(
										R.string.comm_wrong_network));
				alertDialog.show();
			} else if (comm2.getMessageNo(0) == 57) {
				// 57, ranking data
				int data1[] = comm2.getData(0);
				// Same merge as for the recap: the first element of every message is dropped and
				// the remainder appended, e.g. [x,4] and [y,5,6] give [4,5,6].
				int data2[] = new int[data1.length - 1];
				int data[] = new int[] {};
				System.arraycopy(data1, 1, data2, 0, data1.length - 1);
				data = data2;
				for (int t = 1; t < comm2.return_message.length; t++) {					
					int data3[] = comm2.getData(t);
					int data4[] = new int[data.length];
					System.arraycopy(data, 0, data4, 0, data.length);
					data = new int[data3.length + data4.length - 1];
					System.arraycopy(data4, 0, data, 0, data4.length);
					System.arraycopy(data3, 1, data, data4.length, data3.length - 1);
				}
				// send results to the ranking view
				Intent intent = new Intent(Recap1Activity.this,
						RankingActivity.class);
				intent.putExtra("rank", data); // send data to the ranking view
				// Started with request code 0 and the merged array under "rank".
				startActivityForResult(intent, 0);
			}
		}
	};
	
	View.OnClickListener oklistener = new View.OnClickListener() {
		public void onClick(View v) {
	    	Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
	    	// Confirming clears game_in_progress and restarts MainActivity on a new, cleared task;
	    	// declining does nothing and leaves the screen as it was.
	    	Command yesCommand = new Command() {
	    		public void execute() {
	    			Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
					Intent intent = new Intent(Recap1Activity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					sql.set_setting("", "game_in_progress");
					startActivity(intent);
	    		}
	    	};
	    	Command noCommand = new Command() {
	    		public void execute() {

	    		}
	    	};
	    	
			AlertDialog alertDialog = DialogMessages.createYesNoDialog(Recap1Activity.this, yesCommand, noCommand,getResources().getString(R.string.recap_warning), getResources().getString(R.string.warning));
			alertDialog.show();
			// Buttons exist only after show(), hence the call order. The positive button gets the
			// back style and the negative gets the table style.
			Button negButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
	        if(negButton!=null)
	        negButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custombackbutton));
			Button posButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
	        if(posButton!=null)
	        posButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.customtablebutton));
		}
	};
	
	OnTouchListener helplistener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// A fresh task is created on every touch event but only scheduled on ACTION_DOWN. It
			// runs on the timer thread after 1000 ms, opens TDPINActivity, then cancels and clears
			// tid.
			tt = new TimerTask() {			
				@Override
				public void run() {
					Intent intent = new Intent(Recap1Activity.this, TDPINActivity.class);
					startActivity(intent);
					if (tid != null) tid.cancel();
					tid = null;			
				}
			};
			
			// The hit rect is grown by its own width and height on every side, tripling each
			// dimension. For example a 100x50 rect at (0,0) becomes (-100,-50)-(200,100). Touch
			// points are shifted by the view's left and top because getX and getY are relative to
			// the view.
			Rect outRect = new Rect();
			Button btn = (Button) findViewById( R.id.help_button );
			btn.getHitRect(outRect);
			outRect.inset(-outRect.width() , -outRect.height());
			
			// Snapshot of the timer before ACTION_DOWN replaces tid, so the checks below act on
			// the timer that was running.
			Timer timer = tid;
			// A new press cancels any earlier timer and starts the one-second long-press
			// countdown.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (timer != null) timer.cancel();
				tid = new Timer();
				tid.schedule(tt, 1000);
				view.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP && timer != null && outRect.contains(view.getLeft() + (int) event.getX() , view.getTop() + (int) event.getY())) {
				timer.cancel();
				AlertDialog.Builder builder = new AlertDialog.Builder(Recap1Activity.this);	
				builder.setTitle(getResources().getString(R.string.help_text));
				// Reports itself as a text editor so the input method can attach to the web view
				// inside the dialog.
				WebView wv = new WebView(Recap1Activity.this) {
					public boolean onCheckIsTextEditor() {
						return true;
					}
				};
				Sqlhelper sql = Sqlhelper.getInstance(getApplicationContext());
				String suppressinfo = sql.get_setting("suppresshelp");
				// With suppresshelp set to "1" the tap only releases the pressed state and no
				// dialog appears.
				if (suppressinfo.equals("1")) {
					view.setPressed(false);
					return true;
				}
				wv.loadUrl("file:///android_asset/Help/html/recap.html");
				// Links are loaded into the same web view, so navigation stays inside the help
				// dialog.
				wv.setWebViewClient(new WebViewClient() {
					// Open links inside the help view
					@Override
					public boolean shouldOverrideUrlLoading(
							WebView view, String url) {
					    view.loadUrl(url);
					    return true;
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            }
		        });
				AlertDialog alertDialog = builder.setView(wv).create();
				alertDialog.show();
				// Attributes are copied first so only width and height change. Setting them after
				// show() makes the dialog fill the screen.
				LayoutParams params = new LayoutParams();
				params.copyFrom(alertDialog.getWindow().getAttributes());
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				alertDialog.getWindow().setAttributes(params);
				view.setPressed(false);
			} else if (event.getAction() == MotionEvent.ACTION_UP && timer != null && !outRect.contains(view.getLeft() + (int) event.getX() , view.getTop() + (int) event.getY())) {
				timer.cancel();
				view.setPressed(false);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && !outRect.contains(view.getLeft() + (int) event.getX() , view.getTop() + (int) event.getY()) && timer != null) {
				timer.cancel();
				tid = null;
				view.setPressed(false);
			}
			// Every event is consumed, so the button's own click handling never runs.
			return true;
		}
	};
	
	OnComFinishedListener commcheckfinished = new OnComFinishedListener() {
		
		public void onComFinished() {
			ImageView imgView = (ImageView) findViewById(R.id.network);
			// "nonetwork" and "wrongnetwork" show the two red icons and "timeout" shows yellow.
			// Every other reply, including "noresponse", shows green.
			if (servercomm.return_message[0].startsWith("nonetwork")) {
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.wifired2));
			} else if (servercomm.return_message[0].startsWith("wrongnetwork")) {
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.wifired3));
			} else if (servercomm.return_message[0].equals("timeout")) {
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.wifiyellow2));
			} else {
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.wifigreen2));
			}
		}
	};
}
