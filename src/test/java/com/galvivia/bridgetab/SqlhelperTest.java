/*
 * Tests the database helper db: the settings the entry screens fill in, and the records kept for
 * the game. Settings read "" until set, and erase_settings resets the per-board entry fields while
 * keeping the tablet's ip, demo and manual_ip. firstempty and current_get_contract are derived
 * from those contract settings, and loadOldResult writes a stored result back into them. Results
 * are keyed by board and round, with a later store replacing an earlier one and reported marking
 * what getUnsent still owes the server. Empty queries return one placeholder element rather than
 * an empty array or null.
 */
package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The stored state the screens route and send by: settings, results, movement, pins and names. */
public class SqlhelperTest extends AppTest {

	/**
	 * Suits, pass and skip are stored as the app's string resources, so the tests compare against
	 * the same strings.
	 */
	private String s(int id) { return app.getString(id); }

	/**
	 * Every result is game 1 with a 4-heart contract by S; only board, round, tricks and reported
	 * vary between calls.
	 */
	private SavedResult result(int board, int round, int tricks, int reported) {
		SavedResult r = new SavedResult();
		r.gameid = 1;
		r.board = board;
		r.round = round;
		r.level = 4;
		r.suit = s(R.string.new_heart);
		r.declarer = "S";
		r.tricks = tricks;
		r.reported = reported;
		return r;
	}

	@Test
	public void settingsReadEmptyUntilSetAndEraseKeepsTheTabletsSetup() {
		// An unset key reads "" rather than null.
		assertEquals("", db.get_setting("demo"));
		db.set_setting("12345", "ip");
		db.set_setting("1", "demo");
		db.set_setting("10.0.0.2", "manual_ip");
		// set_setting has int and long overloads; each value reads back as its decimal text.
		db.set_setting(5, "board");
		db.set_setting(9, "contract_tricks");
		db.set_setting(2L, "round");
		// Each entry field gets its own reset value rather than all being emptied: board becomes
		// "", contract_tricks "-1" and round "0".
		db.erase_settings();
		assertEquals("", db.get_setting("board"));
		assertEquals("-1", db.get_setting("contract_tricks"));
		assertEquals("0", db.get_setting("round"));
		assertEquals("12345", db.get_setting("ip"));
		assertEquals("1", db.get_setting("demo"));
		assertEquals("10.0.0.2", db.get_setting("manual_ip"));
	}

	@Test
	public void firstemptyFollowsTheEntrySteps() {
		// With nothing entered, step 1 (the board) is the first empty one, both before and after
		// an erase.
		assertEquals(1, db.firstempty(app));
		db.erase_settings();
		assertEquals(1, db.firstempty(app));
		db.set_setting(3, "board");
		// Each filled field moves the step on: board gives 2, level and suit give 3, declarer
		// gives 4, and tricks give 5, which means all steps are filled.
		assertEquals(2, db.firstempty(app));
		db.set_setting(4, "contract_level");
		db.set_setting(s(R.string.new_heart), "contract_suit");
		assertEquals(3, db.firstempty(app));
		db.set_setting("S", "contract_declarer");
		assertEquals(4, db.firstempty(app));
		db.set_setting(10, "contract_tricks");
		assertEquals(5, db.firstempty(app));
	}

	@Test
	public void firstemptyPassAndSkipNeedNoDeclarerOrTricks() {
		db.erase_settings();
		db.set_setting(3, "board");
		db.set_setting(s(R.string.contr_pass), "contract_suit");
		// A passed or skipped board needs no declarer or tricks, so the step jumps straight from
		// the board to 5.
		assertEquals(5, db.firstempty(app));
		db.set_setting(s(R.string.contr_skip), "contract_suit");
		assertEquals(5, db.firstempty(app));
	}

	@Test
	public void currentContractText() {
		db.set_setting(4, "contract_level");
		db.set_setting(s(R.string.new_heart), "contract_suit");
		db.set_setting("x", "contract_double");
		// The contract text is level, then suit, then the double marker: 4, heart, x. Pass and
		// skip give only their own text, with no level.
		assertEquals("4" + s(R.string.new_heart) + "x", db.current_get_contract(app));
		db.set_setting(s(R.string.contr_pass), "contract_suit");
		assertEquals(s(R.string.contr_pass), db.current_get_contract(app));
		db.set_setting(s(R.string.contr_skip), "contract_suit");
		assertEquals(s(R.string.contr_skip), db.current_get_contract(app));
	}

	@Test
	public void currentResultMarksUnenteredFieldsWithMinusOne() {
		db.erase_settings();
		SavedResult r = db.getCurrentResult();
		// After an erase, unentered numeric fields come back as -1 and lead_suit as "".
		assertEquals(-1, r.board);
		assertEquals(-1, r.tricks);
		assertEquals("", r.lead_suit);
		db.set_setting(7, "board");
		db.set_setting(9, "contract_tricks");
		r = db.getCurrentResult();
		// The settings stored above are read back as ints.
		assertEquals(7, r.board);
		assertEquals(9, r.tricks);
	}

	@Test
	public void oneResultPerBoardAndRoundTheLatestWins() {
		db.setResult(result(5, 1, 9, 0));
		db.setResult(result(5, 1, 10, 0));
		db.setResult(result(5, 2, 8, 0));
		SavedResult[] all = db.getAllResult(1);
		// Three stores cover two board/round pairs, so two results remain. The second store for
		// board 5, round 1 replaced the first, and its tricks read 10.
		assertEquals(2, all.length);
		assertEquals(10, db.getResult(5, 1, 1).tricks);
		assertTrue(db.ResultExists(5, 2, 1));
		assertFalse(db.ResultExists(6, 1, 1));
		// A game with no results still yields one element, a placeholder with board -1.
		assertEquals(-1, db.getAllResult(2)[0].board);
	}

	@Test
	public void unsentHoldsOnlyUnreportedResults() {
		// With nothing stored, getUnsent returns one placeholder with reported 1, so callers
		// cannot rely on the array's length.
		assertEquals(1, db.getUnsent(1)[0].reported);
		db.setResult(result(1, 1, 9, 1));
		db.setResult(result(2, 1, 8, 0));
		SavedResult[] unsent = db.getUnsent(1);
		// Of board 1 (reported) and board 2 (not reported), only board 2 is owed.
		assertEquals(1, unsent.length);
		assertEquals(2, unsent[0].board);
		unsent[0].reported = 1; // as the screens do when the server confirms it
		db.setResult(unsent[0]);
		SavedResult[] none = db.getUnsent(1);
		assertEquals(1, none.length);
		assertEquals(1, none[0].reported);
		// Once everything is reported, the same placeholder comes back: reported 1 and board -1.
		assertEquals(-1, none[0].board);
	}

	@Test
	public void oldResultLoadsBackIntoTheCurrentBoard() {
		db.setResult(result(5, 1, 10, 1));
		db.erase_settings();
		// The stored result for board 5, round 1 is copied back into the contract settings. No
		// double was set, so the text has no suffix. firstempty 5 shows that every step counts as
		// filled.
		db.loadOldResult(5, 1, 1);
		assertEquals("4" + s(R.string.new_heart), db.current_get_contract(app));
		assertEquals("10", db.get_setting("contract_tricks"));
		assertEquals(5, db.firstempty(app));
	}

	/**
	 * For pair games the S and W seats are 0; only the individual test fills them.
	 */
	private RoundMovement move(int round, int ns, int ew, int s, int w, int start) {
		RoundMovement m = new RoundMovement();
		m.round = round;
		m.NS_pair = ns;
		m.EW_pair = ew;
		m.S_pair = s;
		m.W_pair = w;
		m.start_board = start;
		return m;
	}

	@Test
	public void roundIsFoundFromPairsAndBoard() {
		db.addRoundMovement(move(1, 1, 14, 0, 0, 1), 1);
		db.addRoundMovement(move(2, 1, 14, 0, 0, 3), 1);
		db.addRoundMovement(move(3, 1, 13, 0, 0, 5), 1);
		// Round 2 starts at board 3 and, with 2 as the last argument, covers boards 3 and 4, so
		// board 4 gives round 2. Board 5 with pairs 1 and 14 fits no round and gives 0. With pairs
		// 1 and 13 it fits round 3.
		assertEquals(2, db.getRound(1, 1, 14, 4, 2));
		assertEquals(0, db.getRound(1, 1, 14, 5, 2));
		assertEquals(3, db.getRound(1, 1, 13, 5, 2));
		assertEquals(13, db.getRoundMovement(3, 1).EW_pair);
		// A round with no stored movement gives an object with NS_pair 0, not null.
		assertEquals(0, db.getRoundMovement(4, 1).NS_pair);
	}

	@Test
	public void individualRoundNeedsAllFourSeats() {
		db.addRoundMovement(move(1, 1, 2, 3, 4, 1), 1);
		assertEquals(1, db.getIndRound(1, 1, 2, 3, 4, 1, 2));
		// All four seats must match in their own places; swapping S and W gives 0.
		assertEquals(0, db.getIndRound(1, 1, 2, 4, 3, 1, 2));
	}

	@Test
	public void checkPairTellsRoundOneDirection() {
		db.addCompleteMovement(1, 1, 1, 1, 2, 0, 0, "1,2,");
		db.addCompleteMovement(1, 1, 2, 3, 1, 0, 0, "3,4,");
		db.addCompleteMovement(1, 1, 3, 4, 5, 0, 0, "5,6,");
		db.addCompleteMovement(1, 2, 1, 6, 7, 0, 0, "7,8,");
		// Among rows whose second argument is 1: pair 4 appears only in the fourth position and
		// gives 1, pair 2 only in the fifth and gives 2, and pair 1 in both and gives 3. Pair 6
		// appears only in a row with second argument 2, so it gives 0.
		assertEquals(1, db.checkPair(4));
		assertEquals(2, db.checkPair(2));
		assertEquals(3, db.checkPair(1));
		assertEquals(0, db.checkPair(6));
	}

	@Test
	public void pinIsKeptPerPairAndOverwritten() {
		// A pair with no PIN reads "".
		assertEquals("", db.getPin(3));
		db.setPin("1234", 3);
		db.setPin("5678", 3);
		db.setPin("1111", 4);
		// The second setPin for pair 3 replaced the first, and pair 4's PIN is kept apart.
		assertEquals("5678", db.getPin(3));
		assertEquals("1111", db.getPin(4));
	}

	@Test
	public void nameLookupTakesFirstMatch() {
		db.add_name_array(new String[][] {{"12", "Ann Smith"}, {"13", "Bob"}});
		db.add_name("12", "Other");
		// add_name does not replace an existing number; the first name stored for 12 is still
		// returned, and an unknown number gives "".
		assertEquals("Ann Smith", db.get_name("12"));
		assertEquals("Bob", db.get_name("13"));
		assertEquals("", db.get_name("99"));
	}

	@Test
	public void bidCountsOnlyWhenNewerThanTheBidBefore() {
		db.bidentry("1H", "N", 5, 1, 1);
		db.bidentry("P", "E", 5, 2, 1);
		assertEquals("P", db.getbid(5, 2, 1));
		db.bidentry("1S", "N", 5, 1, 1); // bid 1 entered again after an undo
		// Re-entering bid 1 makes it newer than bid 2. Bid 2 then no longer counts and reads "",
		// while bid 1 reads its latest value.
		assertEquals("", db.getbid(5, 2, 1));
		assertEquals("1S", db.getbid(5, 1, 1));
	}

	@Test
	public void logLinesAreTimeAndTextWithCrLf() {
		db.logentry("start");
		db.logentry("login");
		// Lines come oldest first, each a timestamp, a space, the text and CR LF.
		assertTrue(db.getlog().matches("(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d start\r\n)"
				+ "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d login\r\n"));
	}

	@Test
	public void tricksTextFollowsScoringTypeInSettings3() {
		db.set_setting(0x10, "settings3");
		// Bit 0x10 shows the total tricks taken and sets the declarer flag.
		assertEquals("10", db.getTricksText(10, 4));
		assertTrue(db.getDeclarerFlag());
		db.set_setting(0x02, "settings3");
		// Bit 0x02 shows tricks over six when made, 10 at level 4 giving 4. It shows the shortfall
		// when down, 8 at level 4 needing 10 and giving -2.
		assertEquals("4", db.getTricksText(10, 4));
		assertEquals("-2", db.getTricksText(8, 4));
		assertFalse(db.getDeclarerFlag());
		db.set_setting(0x01, "settings3");
		// Bit 0x01 is relative to the contract: at level 3, 9 tricks are needed, so 10 gives +1, 9
		// gives = and 7 gives -2.
		assertEquals("+1", db.getTricksText(10, 3));
		assertEquals("=", db.getTricksText(9, 3));
		assertEquals("-2", db.getTricksText(7, 3));
		db.set_setting(0x02, "settings3");
		db.set_setting(3, "contract_level");
		db.set_setting(9, "contract_tricks");
		// The no-argument form reads contract_level and contract_tricks: 9 tricks at level 3 under
		// 0x02 gives 3, and empty tricks give "".
		assertEquals("3", db.getTricksText());
		db.set_setting("", "contract_tricks");
		assertEquals("", db.getTricksText());
	}
}
