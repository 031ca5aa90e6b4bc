package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A board's route in demo mode: board grid, bidding, contract, doubling, declarer, lead, tricks, confirm, deal, traveller. */
@Config(qualifiers = "w800dp-h1280dp") // a tablet: the deal entry's card keys have no room on a phone
public class BoardRouteTest extends AppTest {
	static final int[] PLAIN = {R.id.playerid, R.id.bidding, R.id.lead}; // demo boxes off: no IDs, bidding, lead

	/** Demo login with these DummySettingsActivity boxes tapped, then board 1 tapped on the board grid. */
	private void board1(int... boxes) {
		click(loginDemo(boxes), R.id.button_okforward);
		tapBoard1(next(ChooseBoard.class));
	}

	static void tapBoard1(ChooseBoard c) {
		touch(((ViewGroup) ((ViewGroup) c.findViewById(R.id.scroll_layout_id)).getChildAt(0)).getChildAt(0));
	}

	/** From the contract screen: 3NT, not doubled, the top seat declares (N, or S without settings3 0x10); tricks or lead next. */
	static void contract3NT(AppTest t) {
		touch(t.next(DisplayContractActivity.class).findViewById(R.id.button3_nt));
		click(t.next(ContractXX.class), R.id.no_double);
		click(t.next(DealerActivity.class), R.id.player_north);
	}

	/** One bid on BidActivity: its bid button, the code's key in BidDialogActivity, the dialog's result back. */
	static void bid(AppTest t, BidActivity b, int code) {
		click(b, 2000);
		Intent i = shadowOf(t.app).peekNextStartedActivity();
		BidDialogActivity d = t.next(BidDialogActivity.class);
		touch(d.findViewById(code));
		waitFor(d::isFinishing); // the dialog returns the bid 2 s after the key is released
		shadowOf(b).receiveResult(i, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		idle();
	}

	/** The texts shown in v and its children, each ended by |. */
	static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Board 1's stored result (round 1). */
	static SavedResult result(Sqlhelper db) {
		return db.getResult(1, 1, Integer.parseInt(db.get_setting("gameid")));
	}

	@Test
	public void boardOpensItsFirstEmptyStep() {
		board1(PLAIN);
		next(DisplayContractActivity.class);
		assertEquals("1", db.get_setting("board"));
	}

	@Test
	public void biddingGivesContractAndLead() {
		board1(R.id.playerid);
		BidActivity b = next(BidActivity.class);
		for (int code : new int[] {4, 36, 36, 36}) bid(this, b, code); // 1NT and three passes
		click(b, R.id.button_forward); // the bidding is sent (0x52), reply 0x53
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		next(LeadActivity.class);
		assertEquals("1NTN", db.get_setting("contract_level") + db.get_setting("contract_suit") + db.get_setting("contract_declarer"));
		assertEquals("36", db.getbid(1, 4, 1));
	}

	@Test
	public void withdrawnBidsStayWithdrawn() {
		board1(R.id.playerid);
		BidActivity b = next(BidActivity.class);
		for (int code : new int[] {4, 36}) bid(this, b, code); // 1NT, pass
		click(b, R.id.button_back); // the pass withdrawn
		BidActivity again = start(BidActivity.class, b.getIntent()); // the board left and opened again
		assertEquals("West|North|East|South||1NT|?|", texts(again.findViewById(1500))); // the bid table
	}

	@Test
	public void contractGoesToDoubling() {
		board1(PLAIN);
		touch(next(DisplayContractActivity.class).findViewById(R.id.button4_sp));
		next(ContractXX.class);
		assertEquals("4" + app.getString(R.string.new_spade), db.get_setting("contract_level") + db.get_setting("contract_suit"));
	}

	@Test
	public void passAndSkipGoToConfirm() {
		board1(PLAIN);
		DisplayContractActivity d = next(DisplayContractActivity.class);
		touch(d.findViewById(R.id.button_pass));
		next(ConfirmActivity.class);
		assertEquals(app.getString(R.string.contr_pass), db.get_setting("contract_suit"));
		touch(d.findViewById(R.id.button_skip));
		click(next(ConfirmActivity.class), R.id.button_no); // No resets the contract
		next(DisplayContractActivity.class);
		assertEquals("", db.get_setting("contract_suit"));
	}

	@Test
	public void doubleAndRedouble() {
		board1(PLAIN);
		touch(next(DisplayContractActivity.class).findViewById(R.id.button2_ru));
		ContractXX x = next(ContractXX.class);
		click(x, R.id.button_double);
		next(DealerActivity.class);
		assertEquals("x", db.get_setting("contract_double"));
		click(x, R.id.button_redouble);
		next(DealerActivity.class);
		assertEquals("xx", db.get_setting("contract_double"));
	}

	@Test
	public void declarerGoesToTricks() {
		board1(PLAIN);
		contract3NT(this);
		next(TricksEURActivity.class);
		assertEquals(app.getString(R.string.N), db.get_setting("contract_declarer"));
	}

	@Test
	public void openingLeadAfterDeclarer() {
		board1(R.id.playerid, R.id.bidding);
		contract3NT(this);
		LeadActivity l = next(LeadActivity.class);
		click(l, R.id.ace_button);
		click(l, R.id.spades_button); // value and suit complete the lead
		assertEquals(1, next(TricksEURActivity.class).getIntent().getIntExtra("replace_lead", 0));
		assertEquals(app.getString(R.string.new_spade) + app.getString(R.string.ace),
				db.get_setting("contract_lead_suit") + db.get_setting("contract_lead_value"));
	}

	@Test
	public void tricksOnTotalScreen() {
		board1(R.id.playerid, R.id.bidding, R.id.lead, R.id.radiotrick1);
		contract3NT(this);
		click(next(TricksActivity.class), R.id.total8);
		next(ConfirmActivity.class);
		assertEquals("8", db.get_setting("contract_tricks"));
	}

	@Test
	public void tricksOnMadeScreen() {
		board1(R.id.playerid, R.id.bidding, R.id.lead, R.id.radiotrick3);
		contract3NT(this);
		next(TricksMadeActivity.class).findViewById(R.id.made_buttons).findViewWithTag("11").performClick();
		idle();
		next(ConfirmActivity.class);
		assertEquals("11", db.get_setting("contract_tricks"));
	}

	@Test
	public void tricksOnOverUnderScreen() {
		board1(PLAIN);
		contract3NT(this);
		next(TricksEURActivity.class).findViewById(R.id.made_buttons).findViewWithTag("7").performClick(); // -2
		idle();
		next(ConfirmActivity.class);
		assertEquals("7", db.get_setting("contract_tricks"));
	}

	@Test
	public void confirmStoresAndReportsResult() {
		board1(PLAIN);
		touch(next(DisplayContractActivity.class).findViewById(R.id.button_pass));
		click(next(ConfirmActivity.class), R.id.button_yes); // result 0x34, reply 0x33
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		next(TravelerActivity.class);
		assertEquals(app.getString(R.string.contr_pass), result(db).suit);
		assertEquals(1, result(db).reported);
	}

	@Test
	public void opponentsConfirmWithPin() {
		board1(PLAIN);
		// No demo box sets PIN confirmation (settings1 0x04) and the demo answers no PIN set-up (0x1E).
		db.set_setting(Integer.parseInt(db.get_setting("settings1")) | 4, "settings1");
		db.setPin("1234", Integer.parseInt(db.get_setting("pair_EW")));
		touch(next(DisplayContractActivity.class).findViewById(R.id.button_pass));
		ConfirmActivity c = next(ConfirmActivity.class);
		click(c, R.id.button_yes);
		Intent i = shadowOf(app).peekNextStartedActivity();
		ConfirmPINActivity p = next(ConfirmPINActivity.class);
		db.set_setting("", "tdpin");
		click(p, R.id.button_okforward); // no digits, no TD PIN set
		assertEquals(app.getString(R.string.wrongpin), dialogText());
		for (int id : new int[] {R.id.four_button, R.id.button_okforward}) click(p, id);
		assertEquals(app.getString(R.string.wrongpin), dialogText());
		for (int id : new int[] {R.id.one_button, R.id.two_button, R.id.three_button, R.id.four_button, R.id.button_okforward})
			click(p, id);
		assertTrue(p.isFinishing());
		assertTrue(!db.ResultExists(1, 1, Integer.parseInt(db.get_setting("gameid")))); // none before the PIN
		shadowOf(c).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		next(TravelerActivity.class);
		assertEquals(1, result(db).reported);
	}

	/** Deals the four hands on EnterDealActivity: spades to North, hearts to East, diamonds to South, clubs left for West. */
	static void enterDeal(EnterDealActivity e) {
		int[] ranks = {R.id.two_button, R.id.three_button, R.id.four_button, R.id.five_button, R.id.six_button,
				R.id.seven_button, R.id.eight_button, R.id.nine_button, R.id.ten_button, R.id.jack_button,
				R.id.queen_button, R.id.king_button, R.id.ace_button};
		for (int suit : new int[] {R.id.spades_button, R.id.hearts_button, R.id.diamonds_button}) {
			touch(e.findViewById(suit));
			for (int r : ranks) touch(e.findViewById(r));
			assertEquals(View.VISIBLE, e.findViewById(R.id.button_forward).getVisibility()); // 13 cards
			click(e, R.id.button_forward);
		}
		click(e, R.id.button_forward); // the deal is sent (0x50), reply 0x51
		waitFor(e::isFinishing);
	}

	@Test
	public void dealEnteredAfterResult() {
		board1(R.id.playerid, R.id.bidding, R.id.lead, R.id.deal);
		touch(next(DisplayContractActivity.class).findViewById(R.id.button_pass));
		ConfirmActivity c = next(ConfirmActivity.class);
		click(c, R.id.button_yes);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).peekNextStartedActivity();
		EnterDealActivity e = next(EnterDealActivity.class);
		enterDeal(e);
		assertEquals(1, shadowOf(e).getResultIntent().getIntExtra("result", 0));
		shadowOf(c).receiveResult(i, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		next(TravelerActivity.class);
	}

	@Test
	public void travellerShowsBoardsResults() {
		board1(PLAIN);
		contract3NT(this);
		next(TricksEURActivity.class).findViewById(R.id.made_buttons).findViewWithTag("9").performClick();
		idle();
		click(next(ConfirmActivity.class), R.id.button_yes);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		TravelerActivity t = next(TravelerActivity.class);
		ViewGroup rows = t.findViewById(R.id.scroll_layout_id);
		assertEquals(14, rows.getChildCount()); // heading, own result, 12 from the reply
		assertTrue(texts(rows), texts(rows).contains("N 3NT||=|400|"));
		click(t, R.id.button_forward);
		next(RoundSummaryActivity.class);
	}

	@Test
	public void travellerDealsShowDealAndMakeables() {
		board1(PLAIN);
		touch(next(DisplayContractActivity.class).findViewById(R.id.button_pass));
		click(next(ConfirmActivity.class), R.id.button_yes);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		click(next(TravelerActivity.class), R.id.button_deals); // deals request 0x58, reply 0x59
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		String s = texts(next(ShowDealActivity.class).findViewById(R.id.show_deal_layout));
		assertTrue(s, s.contains("♠|KJ10|♥|Q87|♦|K72|♣|8543|")); // North of the demo deal
		assertTrue(s, s.contains("W|1NT|-|2♥|3♦|-|")); // West's makeable contracts
	}
}
