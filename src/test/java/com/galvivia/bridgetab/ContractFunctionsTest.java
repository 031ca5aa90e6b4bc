/*
 * Checks ContractFunctions two ways: Score gives duplicate scores signed for N/S from level,
 * tricks, suit, declarer, board and double, while getcontractbytes, setcontract, getLeadByte and
 * setLead turn a contract, ruling or lead into bytes and back. Each case builds a fresh object, so
 * nothing carries between checks, and suit, rank and ruling texts come from string resources, so
 * the expected values follow the app's strings.
 */
package com.galvivia.bridgetab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Duplicate scoring from N/S's side, and the contract and lead bytes sent to the server. */
public class ContractFunctionsTest extends AppTest {
	private String s(int id) { return app.getString(id); }

	private int score(int level, int tricks, String suit, String decl, int board, String xx) {
		return new ContractFunctions(app).Score(level, tricks, suit, decl, board, xx, app);
	}

	private String C() { return s(R.string.new_club); }
	private String D() { return s(R.string.new_diamond); }
	private String H() { return s(R.string.new_heart); }
	private String NT() { return s(R.string.symbol_nt); }
	private String Sp() { return s(R.string.new_spade); }

	@Test
	public void madeUndoubledScoresTrickValueAndGameOrPartBonus() {
		// 2C making nine is 40 trick value + 20 overtrick + 50 part score = 110; board 2 is N/S
		// vulnerable, so 3NT there is 100 + 500 = 600.
		assertEquals(110, score(2, 9, C(), "N", 1, ""));
		assertEquals(120, score(1, 8, NT(), "N", 1, ""));
		assertEquals(420, score(4, 10, Sp(), "N", 1, ""));
		assertEquals(400, score(5, 11, D(), "S", 1, ""));
		assertEquals(600, score(3, 9, NT(), "N", 2, ""));
		assertEquals(620, score(4, 10, H(), "S", 2, ""));
	}

	@Test
	public void slamsAddSlamBonus() {
		// 6H is 180 + 300 game + 500 small slam = 980; 7NT on vulnerable board 4 is 220 + 500 +
		// 1500 = 2220.
		assertEquals(980, score(6, 12, H(), "N", 1, ""));
		assertEquals(1440, score(6, 12, NT(), "N", 4, ""));
		assertEquals(1440, score(7, 13, C(), "N", 1, ""));
		assertEquals(2220, score(7, 13, NT(), "N", 4, ""));
	}

	@Test
	public void madeDoubledAndRedoubledScoreInsultAndOvertricks() {
		// 2H doubled making is 120 + 50 insult + 300 game = 470; 1C redoubled with one overtrick
		// is 80 + 100 + 50 + 200 = 430, and 2D redoubled counts 160, enough for game.
		assertEquals(470, score(2, 8, H(), "N", 1, "x"));
		assertEquals(140, score(1, 7, C(), "N", 1, "x"));
		assertEquals(380, score(1, 9, NT(), "N", 1, "x"));
		assertEquals(990, score(4, 11, H(), "N", 2, "x"));
		assertEquals(430, score(1, 8, C(), "N", 1, "xx"));
		assertEquals(760, score(2, 8, D(), "N", 2, "xx"));
		assertEquals(1400, score(3, 10, NT(), "N", 2, "xx"));
	}

	@Test
	public void undertricksFollowThePenaltyTables() {
		// 4H three down non-vulnerable is -150, two down vulnerable -200.
		assertEquals(-150, score(4, 7, H(), "N", 1, ""));
		assertEquals(-200, score(4, 8, H(), "N", 2, ""));
		int[][] table = { // board, double, down 1, 2, 3, 4
				{1, 1, 100, 300, 500, 800}, {2, 1, 200, 500, 800, 1100},
				{1, 2, 200, 600, 1000, 1600}, {2, 2, 400, 1000, 1600, 2200}};
		for (int[] r : table)
			for (int down = 1; down <= 4; down++)
				assertEquals(-r[1 + down], score(4, 10 - down, Sp(), "N", r[0], r[1] == 1 ? "x" : "xx"));
	}

	@Test
	public void vulnerabilityFollowsBoardNumberAndSignFollowsSide() {
		// Character b - 1 is board b's vulnerability.
		String vul = "-NEBNEB-EB-NB-NE"; // boards 1..16: none, NS, EW, both
		for (int b = 1; b <= 16; b++) {
			char v = vul.charAt(b - 1);
			int ns = v == 'N' || v == 'B' ? 100 : 50, ew = v == 'E' || v == 'B' ? 100 : 50;
			// One down in 1NT costs 50, or 100 vulnerable; an N/S declarer scores negative, an E/W
			// one positive: board 2 gives -100 for S and +50 for W.
			assertEquals("board " + b, -ns, score(1, 6, NT(), b % 2 == 0 ? "S" : s(R.string.north), b, ""));
			assertEquals("board " + b, ew, score(1, 6, NT(), b % 2 == 0 ? "W" : s(R.string.east), b, ""));
		}
		// 3NT made by West on board 1 is -400 for N/S.
		assertEquals(-400, score(3, 9, NT(), "W", 1, ""));
	}

	@Test
	public void passedOutScoresNothing() {
		assertEquals(0, score(0, 0, s(R.string.contr_pass), "", 4, ""));
	}

	private ContractFunctions contract(int level, String suit, String xx, String decl, int tricks) {
		ContractFunctions cf = new ContractFunctions(app);
		cf.contract_level = level;
		cf.contract_suit = suit;
		cf.contract_double = xx;
		cf.contract_declarer = decl;
		cf.contract_tricks = tricks;
		return cf;
	}

	@Test
	public void contractBytesPackLevelSuitDoubleTricksDeclarerAndDecodeBack() {
		// Each row: level, suit, double, declarer, tricks, then the two expected bytes; skip packs
		// as 0x38 with no tricks.
		Object[][] cases = {
				{4, H(), "", "S", 10, 0x14, 0x2A}, {3, NT(), "x", "E", 9, 0x63, 0x25},
				{7, Sp(), "xx", "W", 13, 0x9F, 0x37}, {1, C(), "", "N", 7, 0x01, 0x1C},
				{0, s(R.string.contr_skip), "", "N", 0, 0x38, 0x00}};
		for (Object[] c : cases) {
			int[] b = contract((int) c[0], (String) c[1], (String) c[2], (String) c[3], (int) c[4]).getcontractbytes();
			assertArrayEquals(new int[] {(int) c[5], (int) c[6]}, b);
			ContractFunctions d = new ContractFunctions(app);
			// Decoding must give back every field packed.
			d.setcontract(b[0], b[1]);
			assertEquals(c[0], d.contract_level);
			assertEquals(c[1], d.contract_suit);
			assertEquals(c[2], d.contract_double);
			assertEquals(c[3], d.contract_declarer);
			assertEquals(c[4], d.contract_tricks);
		}
	}

	@Test
	public void passWithoutTricksIsZeroBytesAndDecodesAsPass() {
		// Pass with tricks -1 packs to 0 0, and 0 0 decodes as pass at level 0.
		assertArrayEquals(new int[] {0, 0}, contract(0, s(R.string.contr_pass), "", "", -1).getcontractbytes());
		ContractFunctions d = new ContractFunctions(app);
		d.setcontract(0, 0);
		assertEquals(s(R.string.contr_pass), d.contract_suit);
		assertEquals(0, d.contract_level);
	}

	@Test
	public void rulingsHaveTheirOwnCodesBothWays() {
		int[][] rulings = {{R.string.ruling_4040, 63}, {R.string.ruling_4050, 125}, {R.string.ruling_4060, 124},
				{R.string.ruling_5040, 61}, {R.string.ruling_5050, 62}, {R.string.ruling_5060, 188},
				{R.string.ruling_6040, 60}, {R.string.ruling_6050, 127}, {R.string.ruling_6060, 126}};
		for (int[] r : rulings) {
			ContractFunctions cf = contract(4, H(), "", "S", 10);
			cf.ruling = s(r[0]);
			// A ruling overrides the contract set: the bytes are 0x38 and the ruling's code.
			assertArrayEquals(new int[] {0x38, r[1]}, cf.getcontractbytes());
			ContractFunctions d = new ContractFunctions(app);
			d.setcontract(0x38, r[1]);
			assertEquals(s(r[0]), d.ruling);
		}
	}

	@Test
	public void leadByteIsRankAndSuitAndDecodesBack() {
		String[] suits = {C(), D(), H(), Sp()};
		String[] ranks = {s(R.string.ace), "2", "3", "4", "5", "6", "7", "8", "9", s(R.string.ten),
				s(R.string.jack), s(R.string.queen), s(R.string.king)};
		for (int su = 0; su < 4; su++)
			for (int r = 0; r < 13; r++) {
				ContractFunctions cf = new ContractFunctions(app);
				cf.contract_lead_suit = suits[su];
				cf.contract_lead_value = ranks[r];
				int b = cf.getLeadByte();
				// Ranks run ace to king as 1 to 13, suits club to spade as 0 to 3: king of spades
				// is (13 << 2) + 3 = 55.
				assertEquals(((r + 1) << 2) + su, b);
				ContractFunctions d = new ContractFunctions(app);
				d.setLead(b);
				assertEquals(suits[su], d.contract_lead_suit);
				assertEquals(ranks[r], d.contract_lead_value);
			}
	}

	@Test
	public void noLeadAndUnenteredLead() {
		ContractFunctions cf = new ContractFunctions(app);
		// No lead packs to 0; suit "-" packs to 0x40.
		assertEquals(0, cf.getLeadByte());
		cf.contract_lead_suit = "-";
		assertEquals(0x40, cf.getLeadByte());
		// 0x40 wins over the bits beneath it: 0x40 + 55 decodes as "-" with no rank, and 3, rank
		// 0, leaves the suit empty.
		cf.setLead(0x40 + 55);
		assertEquals("-", cf.contract_lead_suit);
		assertEquals("", cf.contract_lead_value);
		cf.setLead(3);
		assertEquals("", cf.contract_lead_suit);
	}
}
