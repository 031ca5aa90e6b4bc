package com.galvivia.bridgetab.Misc;

import android.content.Context;

import com.galvivia.bridgetab.R;

public class DealFunctions {

    Context ctx;

    public DealFunctions(Context c){
        ctx = c;
    }

    // cards of one suit held by the given hand, as a readable string
    public String generateCardString(int handposition, int userposition, int[] deal) {

        int length = 0;
        String cards = "";

        // length is the exclusive end index of the chosen suit's card range.
        switch(handposition) {
            case 0:
                length = 13;
                break;
            case 1:
                length = 26;
                break;
            case 2:
                length = 39;
                break;
            case 3:
                length = 52;
                break;
        }

        switch (handposition) {

            case 0: // cards 0-12, initiate at 0
                for (int i = 0; i < length; i++) {
                    int ii = i / 4;
                    int Ibyte = deal[ii + 1]; // byte containing the current card
                    int bb = i % 4; // number of current card in byte (counting from the high bits)
                    // Worked example for card i = 5: it is read from deal[2], bb = 1, the shift is
                    // 4, the bitmask is 48 and the result is (Ibyte & 48) / 16, an owner code from
                    // 0 to 3.
                    int bitmask = (3 * int_power(2, (3 - bb) * 2)); // fill the two positions with 1

                    int result = (Ibyte & bitmask) / int_power(2, (3 - bb) * 2);

                    if (result == userposition) {  // card in the current hand
                        cards = cards + (convertToSymbol(i));
                    }
                }
                break;

            case 1: // cards 13-25, initiate at 13
                for (int i = 13; i < length; i++) {
                    int ii = i / 4;
                    int Ibyte = deal[ii + 1]; // byte containing the current card

                    int bb = i % 4; // number of current card in byte (counting from the high bits)
                    int bitmask = (3 * int_power(2, (3 - bb) * 2)); // fill the two positions with 1

                    int result = (Ibyte & bitmask) / int_power(2, (3 - bb) * 2);

                    if (result == userposition) {  // card in the current hand
                        // Subtracting the suit start gives the rank index 0-12 that
                        // convertToSymbol expects.
                        cards = cards + (convertToSymbol(i - 13));

                    }
                }
                break;

            case 2: // cards 26-38, initiate at 26
                for (int i = 26; i < length; i++) {
                    int ii = i / 4;
                    int Ibyte = deal[ii + 1]; // byte containing the current card
                    int bb = i % 4; // number of current card in byte (counting from the high bits)
                    int bitmask = (3 * int_power(2, (3 - bb) * 2)); // fill the two positions with 1
                    int result = (Ibyte & bitmask) / int_power(2, (3 - bb) * 2);
                    if (result == userposition) {  // card in the current hand
                        cards = cards + (convertToSymbol(i - 26));
                    }
                }
                break;

            case 3: // cards 39-51, initiate at 39
                for (int i = 39; i < length; i++) {
                    int ii = i / 4;
                    int Ibyte = deal[ii + 1]; // byte containing the current card
                    int bb = i % 4; // number of current card in byte (counting from the high bits)
                    int bitmask = (3 * int_power(2, (3 - bb) * 2));
                    int result = (Ibyte & bitmask) / int_power(2, (3 - bb) * 2);
                    if (result == userposition) {  // card in the current hand
                        cards = cards + (convertToSymbol(i - 39));
                    }
                }
                break;
        }

        if(cards.equals(""))
            cards = "-";

        return cards;
    }

    // replace 0-12 with A-2
    String convertToSymbol(int a) {
        switch (a) {
            case 0:
                String d0 = ctx.getResources().getString(R.string.ace);
                return d0;
            case 1:
                String d1 = ctx.getResources().getString(R.string.king);
                return d1;
            case 2:
                String d2 = ctx.getResources().getString(R.string.queen);
                return d2;
            case 3:
                String d3 = ctx.getResources().getString(R.string.jack);
                return d3;
            case 4:
                String d4 = ctx.getResources().getString(R.string.ten);
                return d4;

        }

        for (int i = 5; i <= 12; i++) {
            if (a == i) {
                int decrement = 5;
                int newNr = 9 - (i - decrement);
                String nr = Integer.toString(newNr);
                return nr;
            }

        }
        String d99 = "X";
        return d99;
    }

    // calculate high card points based on the cards in the hand
    public int calculateHCP(String hand) {

        int hcp = 0;

        String aces = ctx.getResources().getString(R.string.ace);
        String kings = ctx.getResources().getString(R.string.king);
        String queens = ctx.getResources().getString(R.string.queen);
        String jacks = ctx.getResources().getString(R.string.jack);

        if (hand.contains(aces)) {
            hcp = hcp + 4;
        }
        if (hand.contains(kings)) {
            hcp = hcp + 3;
        }
        if (hand.contains(queens)) {
            hcp = hcp + 2;
        }
        if (hand.contains(jacks)) {
            hcp = hcp + 1;
        }

        return hcp;
    }

    /**
     * Loops p times, so p = 0 gives 1. Here it only computes 2^0 to 2^6.
     */
    int int_power(int x, int p) {
        int i = 1;
        for (int j = 0; j < p; j++)
            i *= x;
        return i;
    }
}
