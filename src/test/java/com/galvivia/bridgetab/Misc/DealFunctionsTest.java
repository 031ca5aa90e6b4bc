package com.galvivia.bridgetab.Misc;

import static org.junit.Assert.assertEquals;

import com.galvivia.bridgetab.AppTest;

import org.junit.Test;

/** A 0x59 deal: 2-bit owners, four cards a byte from the high bits, each suit A down to 2. */
public class DealFunctionsTest extends AppTest {

	@Test
	public void handsAreReadFromTheOwnerBitsAndScoredInHighCardPoints() {
		int[] deal = new int[14]; // deal[0] is not a card byte; every card is North's (0)
		deal[1] = 0x10; // card 1 (first suit, king) to East
		deal[4] = 0x20; // card 13 (second suit, ace) to South
		deal[13] = 0x03; // card 51 (last suit, 2) to West
		DealFunctions df = new DealFunctions(app);
		assertEquals("AQJ1098765432", df.generateCardString(0, 0, deal));
		assertEquals("K", df.generateCardString(0, 1, deal));
		assertEquals("A", df.generateCardString(1, 2, deal));
		assertEquals("KQJ1098765432", df.generateCardString(1, 0, deal));
		assertEquals("AKQJ109876543", df.generateCardString(3, 0, deal));
		assertEquals("2", df.generateCardString(3, 3, deal));
		assertEquals("-", df.generateCardString(2, 1, deal));
		assertEquals(7, df.calculateHCP("AQJ1098765432"));
		assertEquals(10, df.calculateHCP("AKQJ109876543"));
		assertEquals(0, df.calculateHCP("-"));
	}
}
