package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;

public class DummySettingsActivityTest extends AppTest {

	private String bits() {
		return Integer.toHexString(Integer.parseInt(db.get_setting("settings1"))) + " "
				+ Integer.toHexString(Integer.parseInt(db.get_setting("settings2"))) + " "
				+ Integer.toHexString(Integer.parseInt(db.get_setting("settings3")));
	}

	@Test
	public void boxesSetTheFeatureBitsThatSteerTheRoute() {
		loginDemo(); // the boxes as they open: all but the deal on, tricks 1 of 3
		String defaults = bits();
		// every box and the trick choice changed: s1 0x08 0x40 0x10 0x20, s2 0x08, s3 0x10 0x04 0x80 and 0x03
		ConfirmPairsActivity c = loginDemo(R.id.playerid, R.id.bidding, R.id.lead, R.id.deal, R.id.rotate,
				R.id.declarer, R.id.rsummary, R.id.recap, R.id.radiotrick1);
		assertEquals("59 8f f9", defaults);
		assertEquals("21 87 6c", bits());
		click(c, R.id.button_okforward); // no player IDs
		ChooseBoard b = next(ChooseBoard.class);
		((ViewGroup) ((ViewGroup) b.findViewById(R.id.scroll_layout_id)).getChildAt(0)).getChildAt(0)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		next(DisplayContractActivity.class); // no bidding
	}
}
