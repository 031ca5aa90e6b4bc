/*
 * Shows a settings panel whose check boxes and trick-display radio buttons start in fixed states
 * rather than from the stored values. When OK is pressed, it folds each choice into one bit of
 * three integer bit-field settings kept by Sqlhelper. onCreate sizes the window, applies the
 * stored orientation and font size, and presets the controls. OKListener then reads settings1 to
 * settings3, sets or clears the bits, writes all three back and closes the activity.
 */
package com.galvivia.bridgetab;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class DummySettingsActivity extends Activity {
	/**
	 * Pixel text size for the OK button, parsed from the device_fontsize setting; parseInt throws
	 * if that setting is empty or not a number.
	 */
	int font_size;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(0, 0);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dummy_settings);

		 Display display = this.getWindowManager().getDefaultDisplay();
	     DisplayMetrics displaymetrics = new DisplayMetrics();
		 display.getMetrics(displaymetrics);
		 int screen_height = displaymetrics.heightPixels;
		 int screen_width = displaymetrics.widthPixels;
		 // The window's attribute object is given 90% of the screen height and 70% of the width at
		 // offset 0,0; for example, a 1080×1920 screen gives 756×1728.
		 WindowManager.LayoutParams params = getWindow().getAttributes();
		 params.x = 0;
		 params.height = (int)(screen_height*0.9f);
		 params.width = (int)(screen_width*0.7f);
		 params.y = 0;
	        	
		 Sqlhelper helper = Sqlhelper.getInstance(getApplicationContext());
		        font_size=Integer.parseInt(helper.get_setting("device_fontsize"));

			    	
		        String orientstring = helper.get_setting("orientation"); 
		        // Both "normal" and an empty setting mean portrait, and any other value selects
		        // reverse portrait.
		        if (orientstring.equals("normal") || orientstring.equals("")) {
			    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			    		}
				    else {
				    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				    }

		 
        // A tap outside the window does not close it.
        setFinishOnTouchOutside(false);
		
		((CheckBox)findViewById(R.id.lead)).setChecked(true);
		((CheckBox)findViewById(R.id.declarer)).setChecked(true);
		((CheckBox)findViewById(R.id.playerid)).setChecked(true);
		((CheckBox)findViewById(R.id.rotate)).setChecked(true);
		((CheckBox)findViewById(R.id.recap)).setChecked(true);
		((CheckBox)findViewById(R.id.rsummary)).setChecked(true);
		((CheckBox)findViewById(R.id.bidding)).setChecked(true);
		((RadioButton)findViewById(R.id.radiotrick2)).setChecked(true);

		Button button = (Button) findViewById(R.id.OK);
		button.setOnClickListener(OKListener);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
	}

	/**
	 * Each check box maps to one bit: playerid 0x08, bidding 0x40, lead 0x10 and deal 0x20 in
	 * settings1; recap 0x08 in settings2; rotate 0x10 and rsummary 0x80 in settings3. Every
	 * clearing mask is eight bits wide, so applying one also zeroes any bit above 0xff.
	 */
	View.OnClickListener OKListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int current_setting_1;
			int current_setting_2;
			int current_setting_3;
			int new_setting_1;
			int new_setting_2;
			int new_setting_3;
			Sqlhelper helper = Sqlhelper.getInstance(getApplicationContext());

			// parseInt throws NumberFormatException on an empty or non-numeric value, so all three
			// settings must already hold integers.
			current_setting_1 = Integer.parseInt(helper.get_setting("settings1")); 
			current_setting_2 = Integer.parseInt(helper.get_setting("settings2")); 
			current_setting_3 = Integer.parseInt(helper.get_setting("settings3")); 

			// Example: settings1 stored as 0x00, with playerid, bidding and lead checked and deal
			// unchecked, becomes 0x08|0x40|0x10 = 0x58.
			if ( ((CheckBox)findViewById(R.id.playerid)).isChecked() == true)
				new_setting_1 = current_setting_1 | 0x08;
			else
				new_setting_1 = current_setting_1 & 0xf7;
            
			if ( ((CheckBox)findViewById(R.id.bidding)).isChecked() == true)
				new_setting_1 |= 0x40;
			else
				new_setting_1 &= 0xbf;

			if ( ((CheckBox)findViewById(R.id.lead)).isChecked() == true)
				new_setting_1 |= 0x10;
			else
				new_setting_1 &= 0xef;

			if ( ((CheckBox)findViewById(R.id.deal)).isChecked() == true)
				new_setting_1 |= 0x20;
			else
				new_setting_1 &= 0xdf;

			if ( ((CheckBox)findViewById(R.id.rotate)).isChecked() == true)
				new_setting_3 = current_setting_3 | 0x10;
			else
				new_setting_3 = current_setting_3 & 0xef;

			// this bit is stored inverted: set when the declarer box is unchecked
			if ( ((CheckBox)findViewById(R.id.declarer)).isChecked() == false)
				new_setting_3 |= 0x04;
			else
				new_setting_3 &= 0xfb;

			if ( ((CheckBox)findViewById(R.id.rsummary)).isChecked() == true)
				new_setting_3 |= 0x80;
			else
				new_setting_3 &= 0x7f;

			if ( ((CheckBox)findViewById(R.id.recap)).isChecked() == true)
				new_setting_2 = current_setting_2 | 0x08;
			else
				new_setting_2 = current_setting_2 & 0xf7;
			
			// radiotrick1 stores 00, radiotrick2 stores 01 and radiotrick3 stores 10 in the low
			// two bits; for example, 0x97 with radiotrick3 becomes (0x97|0x02)&0xfe = 0x96. With
			// none checked, the bits keep their value. HeaderFragment.UpdateFragment reads 0 as a
			// plain trick count, 2 as made-or-down and any other value as over- or undertricks.
			RadioButton rad1 = (RadioButton) findViewById(R.id.radiotrick1);
			RadioButton rad2 = (RadioButton) findViewById(R.id.radiotrick2);
			RadioButton rad3 = (RadioButton) findViewById(R.id.radiotrick3);
			
			// the two lowest bits of settings3 select the trick display mode
			if (rad1.isChecked())
				new_setting_3 &= 0xfc;
			else if (rad2.isChecked())
				new_setting_3 = (new_setting_3 | 0x01) & 0xfd;  
			else if (rad3.isChecked())
				new_setting_3 = (new_setting_3 | 0x02) & 0xfe;  			

			// All three values are written back even when unchanged, and only then does finish
			// close the panel.
			helper.set_setting(new_setting_1, "settings1");
			helper.set_setting(new_setting_2, "settings2");
			helper.set_setting(new_setting_3, "settings3");

			finish();

		}
	};
}
