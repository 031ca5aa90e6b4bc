/*
 * Mutable record of one movement round: pair numbers, start board, seating, round number and
 * per-pair goto values, all zero by default.
 */
package com.galvivia.bridgetab;

public class RoundMovement {		
	public int NS_pair = 0;
	public int EW_pair = 0;
	public int S_pair = 0;
	public int W_pair = 0;
	public int start_board = 0;
	public int seating = 0;
	public int NS_goto = 0;
	public int EW_goto = 0;
	public int S_goto = 0;
	public int W_goto = 0;
	public int round = 0;
}
