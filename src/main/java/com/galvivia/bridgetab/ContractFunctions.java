/*
 * Scores a contract bridge board and converts its result between localized display strings and
 * compact integer codes. The contract_* fields hold the result as resource strings: setcontract
 * and setLead fill them from two contract bytes and a lead byte, and getcontractbytes and
 * getLeadByte rebuild those bytes from the fields. getScore passes the fields and the board number
 * to Score, which works out vulnerability and then hands off to made_contract or set_tricks.
 * Nearly every comparison looks strings up through ctx, so the fields must hold exactly the
 * localized strings that ctx returns.
 */
package com.galvivia.bridgetab;

import android.content.Context;

public class ContractFunctions {


    /**
     * Stays -1 until set; setcontract writes 0 to 7, and Score treats 0 as a passed board worth
     * nothing.
     */
    int contract_level = -1;
    String contract_declarer = "";
    String contract_suit = "";
    String contract_double = "";
    /**
     * Total tricks won by declarer, not tricks over book; getcontractbytes clamps a negative value
     * to 0 in this field itself.
     */
    int contract_tricks = -1;
    String contract_lead_suit = "";
    String contract_lead_value = "";
    /**
     * Only the remainder modulo 16 matters to Score, so board 17 is scored like board 1.
     */
    int board = 0;
    float percentage = 0;

    /**
     * When it equals one of the ruling strings, getcontractbytes emits a fixed byte pair for that
     * ruling instead of encoding the contract fields.
     */
    String ruling = "";

    /**
     * Supplies the localized suit, direction, rank and ruling strings that every lookup compares
     * against.
     */
    Context ctx;


    public ContractFunctions(Context ctx) {
        this.ctx=ctx;
    }

    public void setBoard(int board) {
        this.board = board;
    }

    public int getScore() {
        // Uses whatever the fields hold now, so setcontract or direct assignment must come first;
        // the sign is from the N/S side.
        return Score(contract_level, contract_tricks, contract_suit, contract_declarer, board, contract_double, ctx); }
    public void setPercentage(float per) { percentage = per; }


    // scores are counted from the N/S side
    public int Score (int level, int tricks, String suit, String declarer, int board, String xx, Context ctx) {
        // Declarer maps to 0 N, 1 E, 2 S, 3 W, accepting short or long names; an unrecognised
        // string leaves dir at 0 and is scored as north.
        int dir = 0;
        boolean vul;

        // A passed board returns here, before any resource lookup.
        if (level == 0) return 0;
        if (declarer.equals(ctx.getResources().getString(R.string.N)) || declarer.equals(ctx.getResources().getString(R.string.north))) dir = 0;
        else if (declarer.equals(ctx.getResources().getString(R.string.E)) || declarer.equals(ctx.getResources().getString(R.string.east))) dir = 1;
        else if (declarer.equals(ctx.getResources().getString(R.string.S)) || declarer.equals(ctx.getResources().getString(R.string.south))) dir = 2;
        else if (declarer.equals(ctx.getResources().getString(R.string.W)) || declarer.equals(ctx.getResources().getString(R.string.west))) dir = 3;
        // is the declaring side vulnerable?
        switch (board % 16) {
            // None vulnerable
            case 1:
            case 8:
            case 11:
            case 14: vul = false;
                break;
            // N/S vulnerable
            case 2:
            case 5:
            case 12:
            // Vulnerability is judged for the declaring side, so on an N/S-vulnerable board an
            // east or west declarer is not vulnerable.
            case 15: vul = !(dir == 1 || dir == 3);
                break;
            // E/W vulnerable
            case 3:
            case 6:
            case 9:
            // Board 16 lands here because 16 % 16 is 0.
            case 0: vul = dir == 1 || dir == 3;
                break;
            // All vulnerable
            case 4:
            case 7:
            case 10:
            case 13: { vul = true;} break;
            default: vul = false;
        }
        // made contract
        if (tricks >= level+6) {
            // The last argument is true for a N/S declarer, so their made points stay positive.
            // Example: 3NT by north on board 1 with 9 tricks gives 100 trick points plus 300 game
            // bonus, returning 400.
            return (made_contract(level, tricks, vul, suit, xx, ctx, dir!=1 && dir!=3)); }
        // set contract
        else return(set_tricks(level+6-tricks, vul, xx, dir==1 || dir==3));
    }

    /**
     * tr is the number of undertricks. The penalty goes to the defenders, so it is positive when
     * E/W declared and negative otherwise. Example: 4♠ doubled by east on board 3 with 8 tricks
     * gives tr 2, vulnerable doubled, so 500 and +500 for N/S.
     */
    private int set_tricks(int tr, boolean vuln, String xx, boolean EW) {
        int score=0;
        // vulnerable situation
        if (vuln) {
            // doubled
            if (xx.equals("x") || xx.equals("X")) {
                // Score calls this only when at least one trick is missing, so tr is at least 1 on
                // that path.
                if (tr==0) return 0;
                else if (tr==1) score=200;
                else if (tr==2) score = 500;
                else score=500+(tr-2)*300;
            }
            // redoubled
            else if (xx.equals("xx") || xx.equals("XX")) {
                if (tr==0) return 0;
                else if (tr==1) score=400;
                else score=400+(tr-1)*600;
            }
            // vulnerable simple
            else {
                score = tr*100;
            }
        }
        // not vulnerable
        else {
            // doubled
            if (xx.equals("x") || xx.equals("X")) {
                if (tr==0) return 0;
                else if (tr==1) score=100;
                else if (tr==2) score=300;
                else if (tr==3) score=500;
                else score=500+(tr-3)*300;
            }
            // redoubled
            else if (xx.equals("xx") || xx.equals("XX")) {
                if (tr==0) return 0;
                else if (tr==1) score=200;
                else if (tr==2) score=600;
                else if (tr==3) score=1000;
                else score=1000+(tr-3)*600;
            }
            // not vulnerable and not doubled
            else {
                score=tr*50;
            }
        }

        if (EW) return score;
        return -score;
    }

    /**
     * level is tricks bid above six. The sign follows the NS flag, so N/S declarers score positive
     * and E/W declarers negative.
     */
    private int made_contract(int level, int tricks, boolean vuln, String suit, String xx, Context ctx, boolean NS) {
        // overtricks is tricks beyond level+6. Score calls this only when that is zero or more.
        int score, overtricks = tricks-(level+6), factor, first, mult=1, insult=0, overtrick, bonus=0;

        if (suit.equals(ctx.getResources().getString(R.string.new_club)) || ((suit.equals(ctx.getResources().getString(R.string.new_diamond))))) {
            first = 20;
            factor = 20;
        }
        else if (suit.equals(ctx.getResources().getString(R.string.new_heart)) || ((suit.equals(ctx.getResources().getString(R.string.new_spade))))) {
            first = 30;
            factor = 30;
        }
        // no trump: first trick 40, following tricks 30
        else {
            first = 40;
            factor = 30;
        }

        // doubled
        if (xx.equals("x") || xx.equals("X")) {
            mult = 2;
            insult = 50;
            overtrick = vuln ? 200 : 100;
        }
        // redoubled
        else if (xx.equals("xx") || xx.equals("XX")) {
            mult = 4;
            insult = 100;
            overtrick = vuln ? 400 : 200;
        }
        // not doubled
        else overtrick = factor;

        // contract points
        score = mult*(first + factor*(level-1));
        // setcontract only yields 0 to 7, and level 0 never gets here, so every decoded contract
        // receives a bonus.
        if (level >= 1 && level <= 7) {
            // game
            if (score >= 100) bonus = vuln ? 500 : 300;
            // partscore
            else bonus = 50;
            // slam?
            if (level == 6) bonus += vuln ? 750 : 500;
            else if (level == 7) bonus += vuln ? 1500 : 1000;
            // The 50 or 100 for a doubled or redoubled make is added on top of game or partscore
            // and slam bonuses.
            bonus += insult;
        }
        // total score
        score += overtricks*overtrick + bonus;

        if (NS) return (score);
        return -score;
    }

    // returns the two bytes that represent a contract
    public int[] getcontractbytes(   ) {
        // rs[0] carries double, suit and level; rs[1] carries tricks and declarer.
        int[] rs = { 0, 0 };


        // Each ruling gets a fixed pair. rs[0] is the same for all rulings, so setcontract tells
        // them apart by rs[1] alone.
        if (ruling.equals(ctx.getResources().getString(R.string.ruling_4040))) {rs[1] = 63; rs[0] = 0x38;}
        else if (ruling.equals(ctx.getResources().getString(R.string.ruling_4050))) {rs[1] = 125; rs[0] = 0x38;}
        else if (ruling.equals(ctx.getResources().getString(R.string.ruling_4060))) {rs[1] = 124; rs[0] = 0x38;}
        else if (ruling.equals(ctx.getResources().getString(R.string.ruling_5050))) {rs[1] = 62; rs[0] = 0x38;}
        else if (ruling.equals(ctx.getResources().getString(R.string.ruling_5040))) {rs[1] = 61; rs[0] = 0x38;}
        else if (ruling.equals(ctx.getResources().getString(R.string.ruling_5060))) {rs[1] = 188;  rs[0] = 0x38;}
        else if (ruling.equals(ctx.getResources().getString(R.string.ruling_6060))) {rs[1] = 126;  rs[0] = 0x38;}
        else if (ruling.equals(ctx.getResources().getString(R.string.ruling_6050))) {rs[1] = 127;  rs[0] = 0x38;}
        else if (ruling.equals(ctx.getResources().getString(R.string.ruling_6040))) {rs[1] = 60;  rs[0] = 0x38;}
        else {
            // The top two bits of rs[0] mark a redouble (0x80) or a double (0x40).
            if (contract_double.equals("xx") || contract_double.equals("XX")) {
                rs[0]+=0x80;
            }
            else if (contract_double.equals("x") || contract_double.equals("X")) {
                rs[0]+=0x40;
            }
            // Any unmatched suit string, including the pass string, encodes as 0, like clubs.
            // setcontract reads level 0 with clubs back as a pass.
            int suit = 0;
            if (contract_suit.equals(ctx.getResources().getString(R.string.new_club))) suit=0;
            else if (contract_suit.equals(ctx.getResources().getString(R.string.new_diamond))) suit=1;
            else if (contract_suit.equals(ctx.getResources().getString(R.string.new_heart))) suit=2;
            else if (contract_suit.equals(ctx.getResources().getString(R.string.new_spade))) suit=3;
            else if (contract_suit.equals(ctx.getResources().getString(R.string.symbol_nt))) suit=4;
            else if (contract_suit.equals(ctx.getResources().getString(R.string.contr_skip))) suit=7;
            // Suit takes bits 3 to 5 and level bits 0 to 2. Example: 4♥ doubled gives 0x40+16+4 =
            // 84.
            rs[0] += (suit << 3);
            rs[0] += contract_level;

            if (contract_tricks < 0) contract_tricks=0;
            // Tricks fill bits 2 to 7. With 0 to 13 tricks the pair's second value is at most 55,
            // below every ruling value, so a normal contract is never decoded as a ruling.
            // Example: 10 tricks by south gives 40+2 = 42.
            rs[1] += contract_tricks << 2;
            int dir = 0;
            // Only the short direction names match here, unlike in Score; a long name encodes as
            // north.
            if (contract_declarer.equals(ctx.getResources().getString(R.string.N))) dir=0;
            else if (contract_declarer.equals(ctx.getResources().getString(R.string.E))) dir=1;
            else if (contract_declarer.equals(ctx.getResources().getString(R.string.S))) dir=2;
            else if (contract_declarer.equals(ctx.getResources().getString(R.string.W))) dir=3;
            rs[1] += dir;

        }

        return rs;
    }

    /**
     * Bit 0x40 marks a '-' lead, bits 2 to 5 hold the rank with ace as 1 and king as 13, and bits
     * 0 to 1 hold the suit. Example: the king of spades gives 13<<2 + 3 = 55.
     */
    public int getLeadByte() {
        int rs = 0;
        int rank=0;

        // For '-', rank stays 0 and the suit lookup falls to the else branch, which subtracts
        // nothing, so the byte is exactly 0x40. An empty lead encodes as 0.
        if (contract_lead_suit.equals("-")) {
            rs = 0x40;
        }
        else {
            if (!contract_lead_value.equals("")) {
                if (contract_lead_value.equals(ctx.getResources().getString(R.string.ace))) rank=1;
                else if (contract_lead_value.equals("2")) rank=2;
                else if (contract_lead_value.equals("3")) rank=3;
                else if (contract_lead_value.equals("4")) rank=4;
                else if (contract_lead_value.equals("5")) rank=5;
                else if (contract_lead_value.equals("6")) rank=6;
                else if (contract_lead_value.equals("7")) rank=7;
                else if (contract_lead_value.equals("8")) rank=8;
                else if (contract_lead_value.equals("9")) rank=9;
                else if (contract_lead_value.equals(ctx.getResources().getString(R.string.ten))) rank=10;
                else if (contract_lead_value.equals(ctx.getResources().getString(R.string.jack))) rank=11;
                else if (contract_lead_value.equals(ctx.getResources().getString(R.string.queen))) rank=12;
                else if (contract_lead_value.equals(ctx.getResources().getString(R.string.king))) rank=13;
            }
        }
        rs += rank << 2;
        int suit;
        if (contract_lead_suit.equals(ctx.getResources().getString(R.string.new_club))) suit=0;
        else if (contract_lead_suit.equals(ctx.getResources().getString(R.string.new_diamond))) suit=1;
        else if (contract_lead_suit.equals(ctx.getResources().getString(R.string.new_heart))) suit=2;
        else if (contract_lead_suit.equals(ctx.getResources().getString(R.string.new_spade))) suit=3;
        // no known suit: the rank bits are taken out again, so the byte reads back as no card
        else { suit = 0; rs -= rank << 2; }
        rs += suit;

        return rs;
    }


    /**
     * Inverse of getcontractbytes. The ruling values are tested on byte1 alone, and each ruling
     * returns early, leaving the contract fields as they were.
     */
    public void setcontract(int byte0byte, int byte1byte) {
        if (byte1byte == 60) {
            ruling = ctx.getResources().getString(R.string.ruling_6040);
            return;
        }
        else if (byte1byte == 61) {
            ruling = ctx.getResources().getString(R.string.ruling_5040);
            return;
        }
        else if (byte1byte == 62) {
            ruling = ctx.getResources().getString(R.string.ruling_5050);
            return;
        }
        else if (byte1byte == 63) {
            ruling = ctx.getResources().getString(R.string.ruling_4040);
            return;
        }
        else if (byte1byte == 124) {
            ruling = ctx.getResources().getString(R.string.ruling_4060);
            return;
        }
        else if (byte1byte == 125) {
            ruling = ctx.getResources().getString(R.string.ruling_4050);
            return;
        }
        else if (byte1byte == 126) {
            ruling = ctx.getResources().getString(R.string.ruling_6060);
            return;
        }
        else if (byte1byte == 127) {
            ruling = ctx.getResources().getString(R.string.ruling_6050);
            return;
        }
        else if (byte1byte == 188) {
            ruling = ctx.getResources().getString(R.string.ruling_5060);
            return;
        }

        // Testing 0x80 first makes a byte with both bits set read as redoubled; getcontractbytes
        // sets only one of them.
        if ((byte0byte & 0x80) == 0x80) {
            contract_double="xx";
        }
        else if ((byte0byte & 0x40) == 0x40) {
            contract_double="x";
        }
        // Suit values 5 and 6 match no case, so contract_suit keeps its previous value.
        switch ((byte0byte & 0x38) >> 3) {
            case 0x0: contract_suit=ctx.getResources().getString(R.string.new_club);
                break;
            case 0x1: contract_suit=ctx.getResources().getString(R.string.new_diamond);
                break;
            case 0x2: contract_suit=ctx.getResources().getString(R.string.new_heart);
                break;
            case 0x3: contract_suit=ctx.getResources().getString(R.string.new_spade);
                break;
            case 0x4: contract_suit=ctx.getResources().getString(R.string.symbol_nt);
                break;
            case 0x7: contract_suit=ctx.getResources().getString(R.string.contr_skip);
                break;
        }
        switch ((byte0byte & 0x07)) {
            case 0: contract_level=0;
                // A zero level with clubs, as from a byte0 of 0, or with no suit yet, becomes the
                // pass string.
                if (contract_suit.equals("") || contract_suit.equals(ctx.getResources().getString(R.string.new_club))) contract_suit=ctx.getResources().getString(R.string.contr_pass);
                break;
            case 1: contract_level=1;
                break;
            case 2: contract_level=2;
                break;
            case 3: contract_level=3;
                break;
            case 4: contract_level=4;
                break;
            case 5: contract_level=5;
                break;
            case 6: contract_level=6;
                break;
            case 7: contract_level=7;
                break;

        }
        // Example: a byte1 of 42 gives 42>>2 = 10 tricks, and its low bits 2 give south.
        contract_tricks = (byte1byte & 0xFC) >> 2;
        switch (byte1byte & 0x3) {
            case 0: contract_declarer=ctx.getResources().getString(R.string.N);
                break;
            case 1: contract_declarer=ctx.getResources().getString(R.string.E);
                break;
            case 2: contract_declarer=ctx.getResources().getString(R.string.S);
                break;
            case 3: contract_declarer=ctx.getResources().getString(R.string.W);
                break;
        }
    }

    /**
     * Inverse of getLeadByte: rank bits give contract_lead_value, then suit bits give
     * contract_lead_suit.
     */
    public void setLead(int leadbyte) {

        // The 0x40 flag wins over any rank or suit bits in the same byte.
        if ((leadbyte & 0x40) == 0x40) {
            contract_lead_suit= "-";
            contract_lead_value = "";
            return;
        }
        else {
            switch ((leadbyte & 0x3C) >> 2) {
                case 0: contract_lead_value = "";break;
                case 1: contract_lead_value=ctx.getResources().getString(R.string.ace); break;
                case 2: contract_lead_value="2";
                    break;
                case 3: contract_lead_value="3";
                    break;
                case 4: contract_lead_value="4";
                    break;
                case 5: contract_lead_value="5";
                    break;
                case 6: contract_lead_value="6";
                    break;
                case 7: contract_lead_value="7";
                    break;
                case 8: contract_lead_value="8";
                    break;
                case 9: contract_lead_value="9";
                    break;
                case 10: contract_lead_value=ctx.getResources().getString(R.string.ten);
                    break;
                case 11: contract_lead_value=ctx.getResources().getString(R.string.jack);
                    break;
                case 12: contract_lead_value=ctx.getResources().getString(R.string.queen);
                    break;
                case 13: contract_lead_value=ctx.getResources().getString(R.string.king);
                    break;
            }
        }
        // Rank 0 means no card was recorded, so the suit is cleared rather than decoded as clubs,
        // matching getLeadByte's 0 for an empty lead.
        if (contract_lead_value.equals("")) {contract_lead_suit = ""; return;}

        switch (leadbyte & 0x03) {
            case 0: contract_lead_suit=ctx.getResources().getString(R.string.new_club);
                break;
            case 1: contract_lead_suit=ctx.getResources().getString(R.string.new_diamond);
                break;
            case 2: contract_lead_suit=ctx.getResources().getString(R.string.new_heart);
                break;
            case 3: contract_lead_suit=ctx.getResources().getString(R.string.new_spade);
                break;
        }
    }

}
