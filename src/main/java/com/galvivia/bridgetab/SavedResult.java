/*
 * Mutable record of one board result: contract, declarer, opening lead, tricks, round, pairs, game
 * id, reported value, time fields and ruling. The board and tricks fields start at -1, and the
 * time fields start at year 1970, month 1, day 1, 00:00:00.
 */
package com.galvivia.bridgetab;

public class SavedResult {
		
	int level = 0;
	String suit = "";
	String doubled = "";
	String declarer = "";
	int board = -1;
	String lead_suit = "";
	String lead_value = "";
	int tricks = -1;
	int round = 0;
	int pair_S = 0;
	int pair_W = 0;
	int pair_EW = 0;
	int pair_NS = 0;
	int gameid = 0;
	int reported = 0;
	int year = 1970;
	int month = 1;
	int day = 1;
	int hour = 0;
	int minute = 0;
	int second = 0;
	String ruling = "";
}
