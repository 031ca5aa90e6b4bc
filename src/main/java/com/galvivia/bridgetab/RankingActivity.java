package com.galvivia.bridgetab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvivia.bridgetab.Misc.HelpTouchListener;

/**
 * Ranking from reply 57 (extra "rank": one leading value, then per pair 0, pair number, percent, best
 * first). This table's pairs are marked and their rank and percent stored for Recap2Activity. OK
 * closes when Recap1Activity opened this screen for a result (back to it); opened from the round
 * summary, which closed itself, it starts the summary again with "sleep" 1, which goes on.
 */
public class RankingActivity extends Activity {

	int fontsize = 0;
	Sqlhelper db;

	View.OnClickListener oklistener = new View.OnClickListener() {
		public void onClick(View v) {
			if (getCallingActivity() == null)
				startActivity(new Intent(RankingActivity.this, RoundSummaryActivity.class).putExtra("sleep", 1));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ranking);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		db = Sqlhelper.getInstance(getApplicationContext());
		String orientation = db.get_setting("orientation");
		if (orientation.equals("normal") || orientation.equals(""))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		fontsize = Integer.parseInt(db.get_setting("device_fontsize"));

		TextView title = (TextView) findViewById(R.id.ranking);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize * 1.4f);
		title.setText(getResources().getString(R.string.recap_ranking));

		// This table's pairs: NS and EW, or in an individual game (settings2 0x10) the four players.
		boolean individual = (Integer.parseInt(db.get_setting("settings2")) & 0x10) == 0x10;
		String[] mine = { db.get_setting("pair_NS"), db.get_setting("pair_EW"), db.get_setting("pair_S"), db.get_setting("pair_W") };
		int[] label = individual ? new int[] { R.string.N, R.string.E, R.string.S, R.string.W } : new int[] { R.string.NS, R.string.EW };

		addRow(0, getResources().getString(R.string.ranking_rank), getResources().getString(R.string.ranking_pair), getResources().getString(R.string.recap_percentage));
		int[] rank = getIntent().getIntArrayExtra("rank");
		int place = 0;
		for (int k = 0; 3 * k + 3 < rank.length; k++) {
			int pair = rank[3 * k + 2], percent = rank[3 * k + 3];
			// Equal percentages share a rank: the previous entry's percent is at 3k.
			if (k == 0 || percent != rank[3 * k])
				place = k + 1;
			String pairtext = Integer.toString(pair);
			int colour = 0;
			for (int j = 0; j < label.length; j++)
				if (mine[j].equals(pairtext)) {
					pairtext = pairtext + " " + getResources().getString(label[j]);
					colour = 0xFFFFE080;
					if (j < 2) {
						db.set_setting(place, j == 0 ? "ranking_ns" : "ranking_ew");
						db.set_setting(percent, j == 0 ? "percentage_ns" : "percentage_ew");
					}
				}
			addRow(colour, Integer.toString(place), pairtext, Integer.toString(percent));
		}

		Button okbutton = (Button) findViewById(R.id.button_forward);
		okbutton.setText(getResources().getString(R.string.okforward));
		okbutton.setOnClickListener(oklistener);
		VerticalTextButton2 helpbutton = (VerticalTextButton2) findViewById(R.id.help_button);
		helpbutton.set_label(getResources().getString(R.string.help));
		helpbutton.setTextColor(getResources().getColor(R.color.green3));
		helpbutton.setYLimit(0.8f);
		helpbutton.setSquareY();
		helpbutton.setOnTouchListener(new HelpTouchListener(this, "recap"));
	}

	/** One row of equal columns in the scroll list, on the given background colour. */
	void addRow(int colour, String... cells) {
		LinearLayout row = new LinearLayout(this);
		row.setBackgroundColor(colour);
		for (String c : cells) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
			tv.setText(c);
			row.addView(tv);
		}
		((LinearLayout) findViewById(R.id.scroll_layout_id)).addView(row);
	}

	@Override
	public void onResume() {
		overridePendingTransition(0, 0);
		super.onResume();
	}

	// As on the round summary: the round goes on only through OK.
	@Override
	public void onBackPressed() {
	}
}
