/*
 * Plain mutable holder for a board count, three bit-field settings, a pin and a timestamp, each
 * with a fixed default.
 */
package com.galvivia.bridgetab;

public class GameSettings {
	
	
	int board_per_round=1;
	int	flag_to_record_deal = 0;
	int settings1 = 0;
	int settings2 = 0;
	int settings3 = 0;
	int tdpin = 0;
	int year= 2013;
	int month= 1;
	int day= 1;
	int hour= 1;
	int minute= 1;
	int second= 1;

	
	public GameSettings() {
		
	}

}
