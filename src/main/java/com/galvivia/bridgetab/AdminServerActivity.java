package com.galvivia.bridgetab;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.HelpTouchListener;
import static com.galvivia.bridgetab.Misc.ScaledText.scaled;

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
		backbutton.setText(scaled(getResources().getString(R.string.back), scalefactor));
		Button forwardbutton = (Button) findViewById(R.id.button_forward);
		forwardbutton.setOnClickListener(oklyssnare);
		forwardbutton.setText(scaled(getResources().getString(R.string.ok), scalefactor));
		((TextView) findViewById(R.id.headertext)).setText(scaled(getResources().getString(R.string.server), 0.7f*scalefactor));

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
		public void onClick(View v) {
			HelpTouchListener.showHelp(AdminServerActivity.this, "td_menu");
		}
	};
}
