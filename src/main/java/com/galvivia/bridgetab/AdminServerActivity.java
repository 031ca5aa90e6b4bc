package com.galvivia.bridgetab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * TD menu -> Server ("Lista servrar"): shows the server whose announcement this tablet hears, and
 * keeps a manual server address in setting manual_ip (empty: the requests search for the server).
 */
public class AdminServerActivity extends Activity {

	float scalefactor = 1;
	CommunicationFunctions comm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0,0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_admin_server);
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		// Width in dp, as in AdminPresetActivity: under 400 dp the scale is 2, else 2.5
		if (outMetrics.widthPixels / outMetrics.density < 400f)
			scalefactor = 2f;
		else
			scalefactor = 2.5f;

		Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
		String orient = sqlhelper.get_setting("orientation");
		if (orient.equals("normal") || orient.equals(""))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

		Button backbutton = (Button) findViewById(R.id.button_back);
		backbutton.setOnClickListener(backlyssnare);
		backbutton.setText(scaled(R.string.back, scalefactor));
		Button forwardbutton = (Button) findViewById(R.id.button_forward);
		forwardbutton.setOnClickListener(oklyssnare);
		forwardbutton.setText(scaled(R.string.ok, scalefactor));
		((TextView) findViewById(R.id.headertext)).setText(scaled(R.string.server, 0.7f*scalefactor));

		VerticalTextButton2 helpbutton = (VerticalTextButton2) findViewById(R.id.help_button);
		helpbutton.set_label(getResources().getString(R.string.help));
		helpbutton.setTextColor(getResources().getColor(R.color.green3));
		helpbutton.setYLimit(0.8f);
		helpbutton.setSquareY();
		helpbutton.setOnClickListener(helplistener);

		((EditText) findViewById(R.id.server_ip)).setText(sqlhelper.get_setting("manual_ip"));

		// Listens for the server's announcement (UDP port 20001); the reply comes to searchlyssnare
		comm = new CommunicationFunctions(this);
		comm.setOnComFinishedListener(searchlyssnare);
		comm.sendReceive("checkserverstatus");
	}

	SpannableString scaled(int id, float size) {
		SpannableString s = new SpannableString(getResources().getString(id));
		s.setSpan(new RelativeSizeSpan(size), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	// On success return_message holds the announced address and the computer name
	CommunicationFunctions.OnComFinishedListener searchlyssnare = new CommunicationFunctions.OnComFinishedListener() {
		public void onComFinished() {
			String status = comm.return_message[0];
			String text;
			if (status.startsWith("nonetwork"))
				text = getResources().getString(R.string.comm_no_network_text);
			else if (status.startsWith("wrongnetwork"))
				text = getResources().getString(R.string.comm_wrong_network_text);
			else if (status.equals("timeout"))
				text = getResources().getString(R.string.server_none);
			else
				text = getResources().getString(R.string.server_found, comm.return_message[1], status);
			((TextView) findViewById(R.id.server_found)).setText(text);
		}
	};

	// An empty address clears manual_ip. server_address is cleared so the next request uses the
	// choice (the manual address, or a fresh search).
	View.OnClickListener oklyssnare = new View.OnClickListener() {
		public void onClick (View v) {
			Sqlhelper sqlhelper = Sqlhelper.getInstance(getApplicationContext());
			sqlhelper.set_setting(((EditText) findViewById(R.id.server_ip)).getText().toString().trim(), "manual_ip");
			sqlhelper.set_setting("", "server_address");
			finish();
		}
	};

	View.OnClickListener backlyssnare = new View.OnClickListener() {
		public void onClick (View v) {
			finish();
		}
	};

	View.OnClickListener helplistener = new View.OnClickListener() {
		public void onClick (View v) {
			if (Sqlhelper.getInstance(getApplicationContext()).get_setting("suppresshelp").equals("1"))
				return;
			AlertDialog.Builder alertcreator = new AlertDialog.Builder(AdminServerActivity.this);
			alertcreator.setTitle(getResources().getString(R.string.help_text));
			// As on the other TD screens: the WebView takes focus, and the keyboard is hidden
			// when a page has loaded
			WebView webview = new WebView(AdminServerActivity.this) {
				@Override
				public boolean onCheckIsTextEditor() {
					return true;
				}
			};
			webview.loadUrl("file:///android_asset/Help/html/td_menu.html");
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setUseWideViewPort(true);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			});
			alertcreator.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertcreator.setView(webview);
			AlertDialog dialog = alertcreator.create();
			dialog.show();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setAttributes(lp);
		}
	};
}
