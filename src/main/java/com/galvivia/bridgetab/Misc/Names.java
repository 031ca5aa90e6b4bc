package com.galvivia.bridgetab.Misc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.galvivia.bridgetab.DialogMessages;
import com.galvivia.bridgetab.R;
import com.galvivia.bridgetab.RoundMovement;
import com.galvivia.bridgetab.Sqlhelper;

public class Names {

    Context ctx;

    public Names(Context c){
        ctx = c;
    }

    /**
     * Shows a dialog with N, S, E and W on four lines. Its title gives the round, section and
     * table.
     */
    public void DisplayNames() {

        Sqlhelper db = Sqlhelper.getInstance(ctx);

        String roundStr = db.get_setting("round");
        // The "round" and "gameid" settings must hold integer text.
        int round = Integer.parseInt(roundStr);

        int gameid = Integer.parseInt(db.get_setting("gameid"));
        String section = db.get_setting("section");
        String tableno = db.get_setting("tableno");

        RoundMovement movement = db.getRoundMovement(round, gameid);

        String N = ctx.getResources().getString(R.string.N) + ": " + seatName("N", movement.NS_pair);
        // North and South both show NS_pair, while East and West both show EW_pair. Each seat's
        // string is prefixed with the previous one, so W ends up holding all four lines.
        String S = N + "\n" + ctx.getResources().getString(R.string.S) + ": " + seatName("S", movement.NS_pair);
        String E = S + "\n" + ctx.getResources().getString(R.string.E) + ": " + seatName("E", movement.EW_pair);
        String W = E + "\n" + ctx.getResources().getString(R.string.W) + ": " + seatName("W", movement.EW_pair);

        String round_abbr = ctx.getResources().getString(R.string.round_abbr);

        String table_string = ctx.getString(R.string.table_no);

        // Create an alert dialog
        final AlertDialog theDialog = DialogMessages.createTextDialog(
                ctx,
                W,
                round_abbr + " " + roundStr + "; "+table_string+" "+section + tableno);

        // show() must come before getButton, which returns null until the dialog is shown.
        theDialog.show();

        final Button positive = theDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if (positive != null) {
            positive.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.customtablebutton));
        }
    }

    /**
     * Name rule, the same for every seat: an empty player_X_name setting shows the pair number.
     * Otherwise the stored name is used. A numeric value with no stored name shows the player-id
     * label plus the number, and any other value is shown as entered.
     */
    public String seatName(String seat, int pair) {
        Sqlhelper db = Sqlhelper.getInstance(ctx);
        String n = db.get_setting("player_" + seat + "_name");
        if (n.equals("")) {
            return ctx.getResources().getString(R.string.pair_no) + " " + Integer.toString(pair);
        }
        String name = db.get_name(n);
        if (isNumeric(n) && name.equals("")) {
            name = ctx.getResources().getString(R.string.confirm_pairs_playerid) + " " + n;
        }
        return name.equals("") ? n : name;
    }

    /**
     * Accepts anything Double.parseDouble accepts, so " 12 ", "1e3" and "NaN" all count as
     * numeric.
     */
    public static boolean isNumeric(String str) {

        try {

            double d = Double.parseDouble(str);

        } catch (NumberFormatException nfe) {
            return false;
        }

        return true;

    }
}
