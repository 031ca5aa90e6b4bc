package com.galvivia.bridgetab;

import static com.galvivia.bridgetab.BoardRouteTest.bid;
import static com.galvivia.bridgetab.BoardRouteTest.contract3NT;
import static com.galvivia.bridgetab.BoardRouteTest.result;
import static com.galvivia.bridgetab.BoardRouteTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/** A board's exchanges with the stand-in server: result, bidding, deal entry, traveller and deals. */
@Config(qualifiers = "w800dp-h1280dp")
public class ServerBoardRouteTest extends AppTest {

	@AfterClass
	public static void end() throws InterruptedException {
		stopServer();
	}

	/** A fresh stand-in game with these options, server login at table 1, then board 1 tapped. */
	private void board1(String... options) throws Exception {
		startServer(options);
		click(loginServer(), R.id.button_okforward);
		BoardRouteTest.tapBoard1(next(ChooseBoard.class));
	}

	/** The stand-in's log: each request ("<- ") and its reply ("-> "); this tablet is 01 00. */
	private static String log() throws Exception {
		return new String(Files.readAllBytes(Paths.get("target/scoring-server.log")));
	}

	private void nextStarted() {
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
	}

	/** 3NT made (9 tricks) and confirmed with Yes: the result is sent. */
	private ConfirmActivity madeNine() {
		contract3NT(this);
		click(next(TricksActivity.class), R.id.total9);
		ConfirmActivity c = next(ConfirmActivity.class);
		click(c, R.id.button_yes);
		return c;
	}

	@Test
	public void resultSentAndStored() throws Exception {
		board1();
		madeNine();
		nextStarted();
		next(RoundSummaryActivity.class); // reply 0x37: no traveller
		assertEquals(1, result(db).reported);
		assertTrue(log(), log().contains("-> FF 01 00 01 37 00 39"));
	}

	@Test
	public void resultWithoutServerKeptUnsent() throws Exception {
		board1();
		// Nothing answers at the server's address now (the stand-in still announces itself).
		db.set_setting("127.0.0.2", "manual_ip");
		madeNine();
		assertEquals(app.getString(R.string.comm_no_response_result), replyDialogText()); // after one automatic retry
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // continue
		idle();
		next(ChooseBoard.class);
		assertEquals(0, result(db).reported);
	}

	@Test
	public void callTdFromContractWithoutWifi() throws Exception {
		board1();
		touch(next(DisplayContractActivity.class).findViewById(R.id.button3_nt));
		ContractXX x = next(ContractXX.class);
		wifiOff();
		click(x, R.id.button_td);
		assertEquals(app.getString(R.string.calltd_fail), replyDialogText());
	}

	@Test
	public void biddingSent() throws Exception {
		board1("features=bidding");
		BidActivity b = next(BidActivity.class);
		for (int code : new int[] {36, 17, 36, 36, 36}) bid(this, b, code); // pass, 4♥, three passes
		click(b, R.id.button_forward);
		nextStarted();
		next(TricksActivity.class);
		assertEquals("4" + app.getString(R.string.new_heart) + app.getString(R.string.E),
				db.get_setting("contract_level") + db.get_setting("contract_suit") + db.get_setting("contract_declarer"));
		assertTrue(log(), log().contains("-> FF 01 00 01 53 00 55"));
	}

	@Test
	public void biddingDisabledOffersSkip() throws Exception {
		startServer();
		click(loginServer(), R.id.button_okforward);
		// The tablet still has bidding on (settings1 0x40) after the TD turned it off on the server.
		db.set_setting(Integer.parseInt(db.get_setting("settings1")) | 0x40, "settings1");
		BoardRouteTest.tapBoard1(next(ChooseBoard.class));
		BidActivity b = next(BidActivity.class);
		for (int code : new int[] {0, 36, 36, 36}) bid(this, b, code);
		click(b, R.id.button_forward);
		assertEquals(app.getString(R.string.bidding_disabled_text), replyDialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // skip
		idle();
		next(TricksActivity.class);
		assertEquals("1" + app.getString(R.string.new_club), db.get_setting("contract_level") + db.get_setting("contract_suit"));
	}

	@Test
	public void enteredDealShownFromTraveller() throws Exception {
		board1("features=dealentry,traveller");
		ConfirmActivity c = madeNine(); // reply 0x33 (traveller), then deal entry for round 1
		nextStarted();
		Intent i = shadowOf(app).peekNextStartedActivity();
		EnterDealActivity e = next(EnterDealActivity.class);
		BoardRouteTest.enterDeal(e);
		shadowOf(c).receiveResult(i, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		TravelerActivity t = next(TravelerActivity.class);
		assertEquals("Contract|Lead|Tricks|NS|EW|NS %|S 3NT||9|400||50|", texts(t.findViewById(R.id.scroll_layout_id)));
		click(t, R.id.button_deals);
		nextStarted();
		String s = texts(next(ShowDealActivity.class).findViewById(R.id.show_deal_layout));
		assertTrue(s, s.contains("♠|AKQJ1098765432|♥|-|")); // North's hand as entered
	}
}
