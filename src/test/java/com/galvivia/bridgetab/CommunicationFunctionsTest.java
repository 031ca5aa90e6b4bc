/*
 * Builds the tablet's request frames and checks them byte for byte, parses reply frames, and runs
 * sendReceive against demo replies and against a missing Wi-Fi, a different Wi-Fi or an absent
 * server. Each test gets a fresh CommunicationFunctions plus the settings written in tablet(), and
 * the expected frames embed those settings, so changing that setup shifts the frames that use
 * them. send() is the asynchronous path: it installs a completion listener, starts sendReceive,
 * waits for the listener and then reads return_message. The reply getters read whatever
 * return_message holds, so replyParsing fills it by hand while the demo test fills it through
 * send().
 */
package com.galvivia.bridgetab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.Socket;

/** Request frames, checksums, reply parsing, demo replies and the network gate. */
public class CommunicationFunctionsTest extends AppTest {
	private CommunicationFunctions cf;

	@Before
	public void tablet() {
		// A fully set-up Activity supplies the context the functions are built on.
		cf = new CommunicationFunctions(Robolectric.buildActivity(Activity.class).setup().get());
		// 12345 is 0x3039, the 30 39 after FF at the head of the expected frames;
		// resultFrameHasTwoByteAddressContractAndLead replaces it with 200.
		db.set_setting("12345", "ip"); // the id handed out by the server (or by demo mode)
		db.set_setting("B", "section");
		db.set_setting(7, "tableno");
		db.set_setting(1, "gameid");
	}

	private String[] send(String msg) {
		// A one-element array lets the lambda set the flag, since a captured local must be
		// effectively final; the listener is set anew on each call, so the wait ends on this
		// request's completion.
		boolean[] done = {false};
		cf.setOnComFinishedListener(() -> done[0] = true);
		cf.sendReceive(msg);
		waitFor(() -> done[0]);
		// The reply lines of this exchange: hex frames, or text markers such as ip12345,
		// nonetwork, wrongnetwork or timeout.
		return cf.return_message;
	}

	private SavedResult result(int board, int level, int suit, String xx, String decl, int tricks, int reported) {
		SavedResult r = new SavedResult();
		r.gameid = 1;
		r.board = board;
		r.level = level;
		// 0 means no suit and stores an empty string, as for a board with only a ruling.
		r.suit = suit == 0 ? "" : app.getString(suit);
		r.doubled = xx;
		r.declarer = decl;
		r.tricks = tricks;
		// Pairs 3 and 14 appear as 03 0E in the result frames below.
		r.pair_NS = 3;
		r.pair_EW = 14;
		r.reported = reported;
		return r;
	}

	@Test
	public void fixedFramesCarryAddressLengthAndChecksum() {
		assertEquals("FF 30 39 03 0A 05 00 00 7B", cf.createStartMessage());
		assertEquals("FF 30 39 05 18 02 07 05 00 00 94", cf.createLoginMessage());
		db.set_setting("AA", "section");
		assertEquals("FF 30 39 02 0E 1B 00 94", cf.createMovementMessage());
	}

	@Test
	public void pinsArePaddedToFourDigitsInTwoBytes() {
		// 735 is padded to 0735 and split into two decimal pairs, 07 and 35, each sent as one
		// byte: 07 and 0x23.
		db.set_setting("735", "pin_NS");
		db.set_setting(3, "pair_NS");
		db.set_setting(14, "pair_EW");
		assertEquals("FF 30 39 07 1E 03 07 23 0E 00 00 00 C9", cf.createSubmitPINs());
	}

	@Test
	public void playerIdsMapLettersPadWithFAndGoNorthEastSouthWest() {
		// Q to Y become 1 to 9 and Z becomes 0; digits pass through.
		assertEquals("123456789012", cf.removeLettersFromId("QRSTUVWXYZ12"));
		db.set_setting("QR345", "player_N");
		db.set_setting("", "player_E");
		db.set_setting("123456789012", "player_S");
		db.set_setting("Z9", "player_W");
		// Each ID goes N, E, S, W, left-padded with F to twelve characters and packed two per
		// byte, digit pairs by decimal value: QR345 becomes 12345, then FFFFFFF12345, then FF FF
		// FF F1 17 2D, where 17 and 2D are 23 and 45; the empty East gives six FF bytes and Z9
		// ends as 09.
		assertEquals("FF 30 39 19 28 FF FF FF F1 17 2D FF FF FF FF FF FF 0C 22 38 4E 5A 0C FF FF FF FF FF 09 10 F4",
				cf.createSubmitIds());
	}

	@Test
	public void resultFrameHasTwoByteAddressContractAndLead() {
		// 200 shows as 00 C8: the address keeps two bytes even when the high one is zero.
		db.set_setting("200", "ip");
		SavedResult r = result(5, 4, R.string.new_heart, "", "S", 10, 0);
		r.lead_suit = app.getString(R.string.new_spade);
		r.lead_value = app.getString(R.string.king);
		// 14 2A are the bytes ContractFunctionsTest expects for 4H by S with 10 tricks, and 37 is
		// the king-of-spades lead byte, (13 << 2) + 3 = 55.
		assertEquals("FF 00 C8 07 34 05 14 2A 37 03 0E 01 8E", cf.createResultMessage(r));
	}

	@Test
	public void unsentFrameHoldsOnlyUnreportedResultsWithRulings() {
		// With nothing stored the frame is the empty string, not a header with no entries.
		assertEquals("", cf.createResendResultsMessage());
		SavedResult a = result(2, 3, R.string.symbol_nt, "x", "E", 9, 0);
		a.lead_suit = app.getString(R.string.new_club);
		a.lead_value = app.getString(R.string.ace);
		db.setResult(a);
		SavedResult b = result(3, 0, 0, "", "", -1, 0);
		b.ruling = app.getString(R.string.ruling_5060);
		db.setResult(b);
		// Board 4 is stored as reported, so it is left out; board 2 goes in with contract 63 25
		// and club-ace lead 04, board 3 with ruling code 38 BC and lead 00.
		db.setResult(result(4, 1, R.string.new_club, "", "N", 7, 1));
		assertEquals("FF 30 39 0D 48 02 63 25 04 03 0E 03 38 BC 00 03 0E 02 65", cf.createUnsentResultMessage());
	}

	@Test
	public void dealFrameListsEachHandsCardsAsSuitPlusFourTimesRank() {
		int[] deal = new int[52];
		// Cards 0 to 12 go to hand 0, 13 to 25 to hand 1, and so on.
		for (int i = 0; i < 52; i++) deal[i] = i / 13;
		String[] t = cf.createSubmitDealMessage(9, deal).split(" ");
		assertEquals(60, t.length);
		assertEquals("36", t[3]);
		assertEquals("09", t[5]);
		// Each card byte is suit plus four times rank, clubs 0, diamonds 1, spades 3, ace 1: club
		// two 0 + 4*2 = 08, club ace 04, diamond two 1 + 8 = 09, spade ace 3 + 4 = 07.
		assertEquals("08", t[6]); // N: club 2 first
		assertEquals("04", t[18]); // N: club ace last
		assertEquals("09", t[19]); // E: diamond 2
		assertEquals("07", t[57]); // W: spade ace
		// The checksum is checked on the rejoined tokens rather than compared as a value.
		assertTrue(cf.verifyChecksum(String.join(" ", t)));
	}

	@Test
	public void biddingFrameCodesCallsAndDealer() {
		int[] bids = {99, 0, 6, 36, 37, 38, 34}; // 1C 2D pass X XX 7NT
		assertEquals("FF 30 39 09 52 05 00 01 0A 00 40 80 27 01 BB", cf.createSubmitBiddingMessage(5, bids, 6));
	}

	@Test
	public void namesRequestSendsSouthBeforeWest() {
		// The fourth argument, 8, is sent before the third, 9.
		assertEquals("FF 30 39 05 3C 03 0E 08 09 00 CC", cf.createNamesMessage("3", "14", "9", "8"));
	}

	@Test
	public void textRequests() {
		assertEquals("CALLTD;12345;7;B;", cf.createCallTDMessage());
		// The log request is the hex address joined to a text command with no space between.
		assertEquals("FF 30 39sendlogfiletobtadmin", cf.createLogMessage());
	}

	@Test
	public void checksumVerification() {
		// Only the last byte differs from the passing frame; a two-byte frame and one with a
		// one-digit token fail too.
		assertTrue(cf.verifyChecksum("FF 27 D8 02 B3 07 01 BB"));
		assertFalse(cf.verifyChecksum("FF 27 D8 02 B3 07 01 BC"));
		assertFalse(cf.verifyChecksum("FF 27"));
		assertFalse(cf.verifyChecksum("FF 27 D8 0 51 01 51"));
	}

	@Test
	public void replyParsing() {
		// Two hex frames, then two text lines, which getMessageNo reads as 0.
		cf.return_message = new String[] {"FF 27 D8 02 B3 07 01 BB", "FF 27 D8 01 51 01 51", "ip12345",
				"kjhxyqBridge Club"};
		// The B3 byte reads back as message 0x33.
		assertEquals(0x33, cf.getMessageNo(0));
		// getSettingsStatus looks only at the first frame: 1 for the B3 frame, 0 once it is
		// swapped for the 51 frame.
		assertEquals(1, cf.getSettingsStatus());
		assertEquals(2, cf.getMessageLength(0));
		assertArrayEquals(new int[] {7}, cf.getData(0));
		assertArrayEquals(new int[] {0}, cf.getData(1));
		assertEquals(0, cf.getMessageNo(2));
		assertEquals(0, cf.getMessageNo(3));
		cf.return_message[0] = "FF 27 D8 01 51 01 51";
		assertEquals(0, cf.getSettingsStatus());
	}

	@Test
	public void sectionNumbersAndLettersMapBothWays() {
		for (int n = 1; n <= 78; n++) {
			String s = cf.convertSectiontoString(n);
			// The section string repeats one letter (n + 25) / 26 times: 1 to 26 give one letter,
			// 27 to 52 two, 53 to 78 three; each converts back to n.
			assertTrue(n + " -> " + s, s.matches("([A-Z])\\1*") && s.length() == (n + 25) / 26);
			assertEquals(n, cf.convertStringtoSection(s));
		}
		assertEquals("", cf.convertSectiontoString(0));
	}

	@Test
	public void demoRepliesHaveTheShapeTheScreensCheck() {
		db.set_setting(3, "pair_NS");
		db.set_setting(14, "pair_EW");
		db.set_setting(0, "pair_S");
		db.set_setting(0, "pair_W");
		// getnewip and CALLTD get text replies in demo mode; the other requests get checksummed
		// frames.
		assertEquals("ip12345", send("getnewip")[0]);
		assertEquals("Qno:2", send(cf.createCallTDMessage())[0]);
		send(cf.createStartMessage());
		assertTrue(cf.verifyChecksum(0) && cf.getMessageNo(0) == 0x0B && (cf.getData(0)[0] & 1) == 1);
		send(cf.createLoginMessage());
		assertTrue(cf.getMessageNo(0) == 0x19 && (cf.getData(0)[1] & 3) == 3 && cf.getData(0).length >= 17);
		send(cf.createNamesMessage());
		assertTrue(cf.getMessageNo(0) == 0x3D && cf.getData(0).length >= 81);
		for (int b = 1; b <= 4; b++) {
			send(cf.createResultMessage(result(b, 1, R.string.new_club, "", "N", 7, 0)));
			assertTrue(cf.verifyChecksum(0) && cf.getMessageNo(0) == 0x33 && cf.getData(0).length % 3 == 0);
			send(cf.createDealsandMakableMessage(b));
			// Each board's result reply holds whole three-byte entries and each deals reply
			// exactly 26 data bytes.
			assertTrue(cf.verifyChecksum(0) && cf.getMessageNo(0) == 0x59 && cf.getData(0).length == 26);
		}
		send(cf.createSubmitDealMessage(1, new int[52]));
		assertTrue(cf.verifyChecksum(0) && cf.getMessageNo(0) == 0x51);
		send(cf.createSubmitBiddingMessage(1, new int[] {0, 36}, 1));
		assertTrue(cf.verifyChecksum(0));
		send(cf.createRankingMessage());
		assertEquals(0x39, cf.getMessageNo(0));
		// The recap reply has two frames; their leading 0x21 and 0x22 bytes are taken off the 104
		// board bytes, 26 boards of 4.
		assertEquals(2, send(cf.createRecapMessage(1)).length);
		assertTrue(cf.getMessageNo(0) == 0x6B && cf.getData(0)[0] == 0x21 && cf.getData(1)[0] == 0x22);
		assertEquals(104, cf.getData(0).length + cf.getData(1).length - 2); // 26 boards x 4
	}

	private String ssid() {
		return ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
	}

	@Test
	public void noWifiGivesNonetwork() {
		serverMode();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		assertEquals("nonetwork", send(cf.createStartMessage())[0]);
	}

	@Test
	public void otherWifiGivesWrongnetwork() {
		serverMode();
		// The stored network differs from the current SSID, so the reply appends that SSID to
		// wrongnetwork.
		db.set_setting("home", "network"); // the game was joined on another Wi-Fi
		assertEquals("wrongnetwork" + ssid(), send(cf.createStartMessage())[0]);
	}

	@Test
	public void noServerGivesTimeoutAndRemembersTheWifi() throws Exception {
		serverMode();
		stopServer();
		// If anything accepts a connection on port 9000, the timeout below cannot happen, so the
		// test stops with how to serialise runs.
		try (Socket s = new Socket("127.0.0.1", 9000)) {
			fail("something listens on 9000; run under flock /tmp/server.lock");
		} catch (IOException expected) {
		}
		assertEquals("timeout", send(cf.createStartMessage())[0]);
		// After a timeout the current SSID is stored as the network, the value
		// otherWifiGivesWrongnetwork compares against.
		assertEquals(ssid(), db.get_setting("network"));
	}
}
