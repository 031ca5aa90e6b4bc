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

        String player_N_name = "";
        // Name rule, the same for every seat: an empty setting shows the pair number from the
        // movement. Otherwise the stored name is used. A numeric value with no stored name shows
        // the player-id label plus the number, and any other value is shown as entered.
        String n = db.get_setting("player_N_name");
        if (!n.equals("")) {
            String name = db.get_name(n);
            if (isNumeric(n) && name.equals("")) {
                String number_id = ctx.getResources().getString(R.string.confirm_pairs_playerid);
                name = number_id + " " + n;
            }
            if (!name.equals("")) {
                player_N_name = name;
            } else {
                player_N_name = n;
            }
        } else {

            String thePair = ctx.getResources().getString(R.string.pair_no);
            player_N_name = thePair+" "+Integer.toString(movement.NS_pair);
        }

        String n_tag = ctx.getResources().getString(R.string.N);
        String N = n_tag + ": " + player_N_name;


        String player_S_name = "";
        String s = db.get_setting("player_S_name");
        if (!s.equals("")) {
            String name = db.get_name(s);
            if (isNumeric(s) && name.equals("")) {
                String number_id = ctx.getResources().getString(R.string.confirm_pairs_playerid);
                name = number_id + " " + s;
            }
            if (!name.equals("")) {
                player_S_name = name;
            } else {
                player_S_name = s;
            }
        } else {

            String thePair = ctx.getResources().getString(R.string.pair_no);
            // North and South both show NS_pair, while East and West both show EW_pair.
            player_S_name = thePair+" "+Integer.toString(movement.NS_pair);
        }

        String s_tag = ctx.getResources().getString(R.string.S);
        String S = s_tag + ": " + player_S_name;
        // Each seat's string is prefixed with the previous one, so W ends up holding all four
        // lines.
        S = N + "\n" + S;

        // player E
        String player_E_name = "";
        String e = db.get_setting("player_E_name");
        if (!e.equals("")) {
            String name = db.get_name(e);
            if (isNumeric(e) && name.equals("")) {
                String number_id = ctx.getResources().getString(R.string.confirm_pairs_playerid);
                name = number_id + " " + e;
            }
            if (!name.equals("")) {
                player_E_name = name;
            } else {
                player_E_name = e;
            }
        } else {

            String thePair = ctx.getResources().getString(R.string.pair_no);

            player_E_name = thePair+" "+Integer.toString(movement.EW_pair);
        }
        String e_tag = ctx.getResources().getString(R.string.E);
        String E = e_tag + ": " + player_E_name;
        E = S + "\n" + E;

        // player W
        String player_W_name = "";
        String w = db.get_setting("player_W_name");
        if (!w.equals("")) {
            String name = db.get_name(w);
            if (isNumeric(w) && name.equals("")) {
                String number_id = ctx.getResources().getString(R.string.confirm_pairs_playerid);
                name = number_id + " " + w;
            }
            if (!name.equals("")) {
                player_W_name = name;
            } else {
                player_W_name = w;
            }

        } else {

            String thePair = ctx.getResources().getString(R.string.pair_no);
            player_W_name = thePair+" "+Integer.toString(movement.EW_pair);
        }
        String w_tag = ctx.getResources().getString(R.string.W);
        String W = w_tag + ": " + player_W_name;
        W = E + "\n" + W;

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
