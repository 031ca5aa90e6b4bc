/*
 * Keeps the app's local SQLite store for bridge scoring behind one shared helper that creates,
 * upgrades and wipes the tables. A single current_settings row with id 1, seeded when the tables
 * are created, serves as shared working state. The set_setting overloads, erase_settings,
 * setGameSettings and loadOldResult write that row; get_setting, firstempty, getCurrentResult,
 * getGameSettings and the trick formatters read it back. Results, bids, log lines, names, pins and
 * movements have their own tables, mostly keyed by game, board and round. Most methods open the
 * database themselves, either directly or through get_setting or drop_records, and close each
 * cursor they open before returning.
 */
package com.galvivia.bridgetab;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SQLiteOpenHelper subclass used as a lazily built singleton. The framework calls onCreate when
 * the database file is first created and onUpgrade when the file's stored version is older than
 * DBVERSION.
 */
public class Sqlhelper extends SQLiteOpenHelper{
    
    /**
     * Database file name handed to the framework. Changing it makes the app open a different,
     * empty file.
     */
    final private static String DB = "testdatabas";
    /**
     * Schema version. Raising it makes the next open call onUpgrade, which drops every table, so
     * all stored games, results and settings are lost.
     */
    final private static int DBVERSION = 90;
    /**
     * The one shared helper. It is null until the first getInstance call and is reused by every
     * later call.
     */
    static private Sqlhelper instans;//kan jag använda denna här i en annan klass???
    
    //Hjälpklass till sqlite
    private Sqlhelper(Context context){
        // The null cursor factory makes the framework use its default cursors.
        super(context, DB, null, DBVERSION);
    }
    
    /**
     * Returns the shared helper and builds it on the first call. Callers can pass any Context,
     * because only its application context is kept.
     */
    public static Sqlhelper getInstance(Context context) {
        
        if (instans == null) {
            // Keeping the application context instead of the caller's context means a short-lived
            // activity is not held by the singleton after it finishes.
            instans = new Sqlhelper(context.getApplicationContext());
        }
        return instans;
    }

    /**
     * Builds every table and seeds the settings row. It runs on the first open, and again from
     * onUpgrade and erase_database after their drops. The CREATE statements have no IF NOT EXISTS,
     * so each table must already be gone before this runs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        
        //Skapa databas
        db.execSQL("CREATE TABLE games (gameid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "date TEXT, " +
                "name TEXT, " +
                "boards_per_round INTEGER, " +
                "flag_to_record_deal INTEGER, " +
                "settings1 INTEGER, " +
                "settings2 INTEGER, " +
                "settings3 INTEGER, " +
                "tdpin INTEGER, " +
                "year INTEGER, " +
                "month INTEGER, " +
                "day INTEGER, " +
                "hour INTEGER, " +
                "minute INTEGER, " +
                "second INTEGER)");
        // One row per board result. ResultExists, setResult and getResult match rows on gameid,
        // board and round together. The resultsid key is what setResult reuses to overwrite an
        // existing row.
        db.execSQL("CREATE TABLE results (resultsid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "gameid INTEGER, " +
                "contract_level INTEGER, " +
                "contract_declarer TEXT, " +
                "contract_suit TEXT, " +
                "contract_double TEXT, " +
                "board INTEGER, " +
                "round INTEGER, " +
                "pair_NS INTEGER, " +
                "pair_EW INTEGER, " +
                "pair_S INTEGER, " +
                "pair_W INTEGER, " +
                "contract_tricks INTEGER, " +
                "reported INTEGER, " +
                "contract_lead_value TEXT, " +
                "contract_lead_suit TEXT, " +
                "result_reported INTEGER, " +
                "year INTEGER, " +
                "month INTEGER, " +
                "day INTEGER, " +
                "hour INTEGER, " +
                "minute INTEGER, " +
                "second INTEGER, " +
                "ruling TEXT)");
        // Wide single-row table used as working state for the table device. All readers query
        // settingsid=1, and the updates target that row or every row.
        db.execSQL("CREATE TABLE current_settings (settingsid INTEGER PRIMARY KEY, " +
                "contract_level INTEGER, " +
                "contract_declarer TEXT, " +
                "contract_suit TEXT, " +
                "contract_double TEXT, " +
                "board INTEGER, " +
                "round INTEGER, " +
                "pair_NS INTEGER, " +
                "pair_EW INTEGER, " +
                "pair_S INTEGER, " +
                "pair_W INTEGER, " +
                "gameid INTEGER, " +
                "contract_tricks INTEGER, " +
                "player_N TEXT," +
                "player_S TEXT," +
                "player_W TEXT, " +
                "player_E TEXT, " +
                "tableno INTEGER, " +
                "section TEXT, " +
                "player_N_name TEXT, " +
                "player_S_name TEXT," +
                "player_E_name TEXT, " +
                "player_W_name TEXT, " +
                "game_in_progress TEXT, " +
                "ip INTEGER, " +
                "boards_per_round INTEGER, " +
                "flag_to_record_deal INTEGER, " +
                "settings1 INTEGER, " +
                "settings2 INTEGER, " +
                "settings3 INTEGER, " +
                "tdpin INTEGER, " +
                "year INTEGER, " +
                "month INTEGER, " +
                "day INTEGER, " +
                "hour INTEGER, " +
                "minute INTEGER, " +
                "second INTEGER, " +
                "contract_lead_suit TEXT, " +
                "contract_lead_value TEXT, " +
                "round_end INTEGER, " +
                "number_of_rounds INTEGER, " +
                "server_address TEXT, " +
                "single_section INTEGER, " +
                "ruling TEXT, " +
                "admin_round_change INTEGER, " +
                "admin_result_changed INTEGER, " +
                "pin_NS TEXT, " +
                "pin_EW TEXT, " +
                "pins_received INTEGER, " +
                "club_name TEXT, " +
                "device_fontsize INTEGER, " +
                "ranking_ns INTEGER, " +
                "ranking_ew INTEGER, " +
                "percentage_ns INTEGER, " +
                "percentage_ew INTEGER, " +
                "game_end INTEGER, " +
                "preset_section TEXT," +
                "preset_table TEXT, " +
                "network TEXT, " +
                "manual_ip TEXT," +
                "demo TEXT," +
                "orientation TEXT, " +
                "suppressresults TEXT, " +
                "suppresshelp TEXT, " +
                "numbercrashes INTEGER DEFAULT 0)");
        // Name lookup table. The number is stored as TEXT and matched as an exact string by
        // get_name.
        db.execSQL("CREATE TABLE names (namesid INTEGER PRIMARY KEY, name TEXT, number TEXT)");
        // Seeds the one settings row. Inserting NULL into an INTEGER PRIMARY KEY in an empty table
        // makes SQLite assign 1, the id every settings query uses. Without this row, set_setting
        // would update nothing and get_setting would return empty strings.
        db.execSQL("INSERT INTO current_settings (settingsid) VALUES(NULL)");
        // Per-game plan of pairs, start board and seating for each round, read by getRound,
        // getIndRound and getRoundMovement. EW_pair has no declared type, so it takes whatever
        // storage class the inserted value has.
        db.execSQL("CREATE TABLE movement (movementid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "gameid INTEGER, " +
                "round INTEGER, " +
                "NS_pair INTEGER, " +
                "EW_pair, " +
                "S_pair INTEGER, " +
                "W_pair INTEGER, " +
                "start_board INTEGER, " +
                "seating INTEGER, " +
                "NS_goto INTEGER, " +
                "EW_goto INTEGER, " +
                "S_goto INTEGER, " +
                "W_goto INTEGER)");
        // Filled by storeCompleteMovement, which empties the table first. board_string holds board
        // numbers separated by commas, each followed by a comma.
        db.execSQL("CREATE TABLE complete_movement (movementid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "gameid INTEGER, " +
                "round INTEGER, " +
                "table_no INTEGER, " +
                "NS_pair INTEGER, " +
                "EW_pair INTEGER, " +
                "S_pair INTEGER, " +
                "W_pair INTEGER, " +
                "board_string TEXT)");
        // One row per pair number, kept that way by setPin, which reuses an existing pinid instead
        // of inserting a second row.
        db.execSQL("CREATE TABLE pins (pinid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "pair_no INTEGER, " +
                "pin INTEGER)");
        // Log rows written by logentry. The time text uses the yyyy-MM-dd HH:mm:ss pattern, and
        // getlog reads the rows back in logid order.
        db.execSQL("CREATE TABLE logfile (logid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "time TEXT, " +
                "textentry TEXT)");
        // Every bid entered is a new row. bid_number is the bid's place in the auction for that
        // board and round, and the autoincrement bidid records insertion order. getbid and
        // getcompletebid both rely on that order.
        db.execSQL("CREATE TABLE bidding (bidid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "board INTEGER, " +
                "bid TEXT, " +
                "direction TEXT, " +
                "time TEXT, " +
                "bid_number INTEGER, " +
                "round INTEGER)");
        // Per-deal row with a dealstring, a score and twenty makable_* columns, five for each of
        // the suffixes n, s, e and w.
        db.execSQL("CREATE TABLE deals (dealid INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "deal INTEGER, " +
                "dealstring TEXT, " +
                "score INTEGER, " +
                "makable_c_n INTEGER, " +
                "makable_d_n INTEGER, " +
                "makable_h_n INTEGER, " +
                "makable_s_n INTEGER, " +
                "makable_n_n INTEGER, " +
                "makable_c_s INTEGER, " +
                "makable_d_s INTEGER, " +
                "makable_h_s INTEGER, " +
                "makable_s_s INTEGER, " +
                "makable_n_s INTEGER, " +
                "makable_c_e INTEGER, " +
                "makable_d_e INTEGER, " +
                "makable_h_e INTEGER, " +
                "makable_s_e INTEGER, " +
                "makable_n_e INTEGER, " +
                "makable_c_w INTEGER, " +
                "makable_d_w INTEGER, " +
                "makable_h_w INTEGER, " +
                "makable_s_w INTEGER, " +
                "makable_n_w INTEGER)");
    }

    /**
     * Migration is drop-and-recreate, whatever oldVersion and newVersion are, so nothing is
     * carried across a version change. The drop list must name every table onCreate builds; a
     * table left out would make its CREATE TABLE fail because it still exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        //Skapa ny databas
        db.execSQL("DROP TABLE IF EXISTS results");
        // IF EXISTS lets the upgrade run even when a table was never created or was already
        // dropped.
        db.execSQL("DROP TABLE IF EXISTS games");
        db.execSQL("DROP TABLE IF EXISTS current_settings");
        db.execSQL("DROP TABLE IF EXISTS movement");
        db.execSQL("DROP TABLE IF EXISTS complete_movement");
        db.execSQL("DROP TABLE IF EXISTS names");
        db.execSQL("DROP TABLE IF EXISTS pins");
        db.execSQL("DROP TABLE IF EXISTS logfile");
        db.execSQL("DROP TABLE IF EXISTS bidding");
        db.execSQL("DROP TABLE IF EXISTS deals");

            // Create all tables again
        onCreate(db);
    }

    //Skall nollställa databasen. Eventuellt bör jag bara dellte de vanligaste tabellerna
    public void erase_database (){
        
        // Wipes all data on demand, using the same drop-then-onCreate sequence as onUpgrade. This
        // list too must match the tables created in onCreate, or the recreate step fails on the
        // table that survived.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS results");
        db.execSQL("DROP TABLE IF EXISTS games");
        db.execSQL("DROP TABLE IF EXISTS current_settings");
        db.execSQL("DROP TABLE IF EXISTS names");
        db.execSQL("DROP TABLE IF EXISTS movement");
        db.execSQL("DROP TABLE IF EXISTS complete_movement");
        db.execSQL("DROP TABLE IF EXISTS pins");
        db.execSQL("DROP TABLE IF EXISTS logfile");
        db.execSQL("DROP TABLE IF EXISTS bidding");
        db.execSQL("DROP TABLE IF EXISTS deals");
        // Recreating also reinserts settings row 1, so set_setting and get_setting work again
        // right after the wipe.
        onCreate(db);
    }

    //Tar bort poster i en tabell 
    public void drop_records (String table) {
        
        // Deletes every row of the named table but keeps the table itself. The name is used as
        // given, so it must be an existing table. AUTOINCREMENT counters live in sqlite_sequence
        // and are not reset, so new ids continue upward from where they were.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(table,null,null);
    }

    //Skall sätta in en inställning i databasen
    public void set_setting (int setting, String column) {
        
        // Writes one integer into the named column of settings row 1. The column name is used as
        // given and must exist in current_settings. If row 1 is missing, the update changes no row
        // and raises no error.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(column, setting);
        db.update("current_settings", cv, "settingsid=1", null);
    }
    
    //Nollställer de aktuella inställningarna
    public void erase_settings () {
        // Clears the per-game fields of settings row 1. Columns not listed here, for example
        // server_address, ip, club_name, device_fontsize, network, orientation and the preset
        // values, keep their current values across the reset.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        
                cv.put("contract_level", 0);
                cv.put("contract_declarer", ""); 
                cv.put("contract_suit", "");
                cv.put("contract_double", ""); 
                // The board is cleared to an empty string rather than 0. firstempty reads that as
                // "board not entered" (result 1), and getCurrentResult maps it to -1.
                cv.put("board", "");
                cv.put("round", 0);
                cv.put("pair_NS", 0);
                cv.put("pair_EW", 0);
                cv.put("pair_S", 0);
                cv.put("pair_W", 0);
                cv.put("gameid", 0);
                // -1 is the "no tricks yet" marker. firstempty treats the text "-1" as unset and
                // returns 4, and getCurrentResult passes it through as -1.
                cv.put("contract_tricks", -1);
                cv.put("player_N", "");
                cv.put("player_S", "");
                cv.put("player_W", "");
                cv.put("player_E", "");
                cv.put("tableno", 0);
                cv.put("section", "");
                cv.put("player_N_name", "");
                cv.put("player_S_name", "");
                cv.put("player_E_name", "");
                cv.put("player_W_name", "");
                cv.put("game_in_progress", "");
                cv.put("boards_per_round", 0);
                cv.put("flag_to_record_deal", 0);
                cv.put("settings1", 0);
                cv.put("settings2", 0);
                cv.put("settings3", 0);
                cv.put("tdpin", 0);
                cv.put("year", 0);
                cv.put("month", 0);
                cv.put("day", 0);
                cv.put("hour", 0);
                cv.put("minute", 0);
                cv.put("second", 0);
                cv.put("round_end", 0);
                cv.put("single_section", 0);
                cv.put("ruling", "");
                cv.put("admin_round_change", 0);
                cv.put("admin_result_changed", 0);
                cv.put("pin_NS", "");
                cv.put("pin_EW", "");
                cv.put("pins_received", 0);
                cv.put("ranking_ns", 0);
                cv.put("ranking_ew", 0);
                cv.put("percentage_ns", 0);
                cv.put("percentage_ew", 0);
                cv.put("game_end", 0);
                // numbercrashes was created with DEFAULT 0, and here it goes back to that value.
                cv.put("numbercrashes", 0);
                db.update("current_settings", cv, "settingsid=1", null); 
            
        
    }

    //Returnerar det aktuella kontraktet som text, eller pass/skip
    public String current_get_contract (Context context) {
        
        // Builds the contract text from row 1 as level, then suit, then double. A pass or skip
        // suit returns only that resource string, with no level. Row 1 must exist, because the
        // moveToFirst result is not checked. Example: right after erase_settings, level 0 and
        // empty suit and double give "0".
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM current_settings WHERE settingsid=1",null);
        c.moveToFirst();
        // contract_level is an INTEGER column, so getString returns its decimal text, for example
        // "4". It is null only when the column was never written, and that case becomes an empty
        // string here.
        String level = c.getString(c.getColumnIndex("contract_level"));
        if (level == null) {
            level = "";
        }
        String suit = c.getString(c.getColumnIndex("contract_suit"));
        if (suit == null) {
            suit = "";
        }
        String doubled = c.getString(c.getColumnIndex("contract_double"));
        if (doubled == null) {
            doubled = "";
        }
        c.close();
        
        // The comparison uses the app's localized string resources, so a stored pass or skip suit
        // only matches when it was written with the same resource text.
        if (suit.equals(context.getResources().getString(R.string.contr_pass))) {
            return context.getResources().getString(R.string.contr_pass);
        }
        if (suit.equals(context.getResources().getString(R.string.contr_skip))) {
            return context.getResources().getString(R.string.contr_skip);
        }
        return level + suit + doubled;
    }

        //metod som returnerar tillbaka första stället som inte är satt
    public int firstempty (Context context) {
        
        // Returns the first contract field still unset in row 1: 1 board, 2 suit, 3 declarer, 4
        // tricks, and 5 when all are filled. It returns 0 when the row is missing. Null and empty
        // string both count as unset. Example: board "12", a real suit and an empty declarer give
        // 3.
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM current_settings WHERE settingsid=1",null);
        if (c.moveToFirst()) { 
            

           
           // isNull is checked before getString(...).equals, because getString returns null for a
           // null column and calling equals on it would throw.
           if (c.isNull(c.getColumnIndex("board"))) {
                
                c.close();
                return 1;
            }
            else if (c.getString(c.getColumnIndex("board")).equals("")) {
                
                c.close();
                return 1;
            }
            else if (c.isNull(c.getColumnIndex("contract_suit"))) {
                
                c.close();
                return 2;
            }
            else if (c.getString(c.getColumnIndex("contract_suit")).equals("")) {
                
                c.close();
                return 2;
            }
            else if (!(c.getString(c.getColumnIndex("contract_suit")).equals(context.getResources().getString(R.string.contr_skip))) && !(c.getString(c.getColumnIndex("contract_suit")).equals(context.getResources().getString(R.string.contr_pass)))) {  //först fall däck
                if (c.isNull(c.getColumnIndex("contract_declarer"))) {
                    
                    c.close();
                    return 3;
                }
                else if (c.getString(c.getColumnIndex("contract_declarer")).equals("")) {
                    
                    c.close();
                    return 3;
                }
                else if (c.isNull(c.getColumnIndex("contract_tricks"))) {
                    
                    c.close();
                    return 4;
                }
                else if (c.getString(c.getColumnIndex("contract_tricks")).equals("") || c.getString(c.getColumnIndex("contract_tricks")).equals("-1")) { 
                    
                    c.close();
                    return 4;
                }
                else {
                    c.close();
                    return 5;
                }
            }        
        else {
            c.close();
            return 5;
            }
        }
            
        else {
            
            c.close();
            return 0;
        }
    }
    
    //Skall sätta in en inställning i databasen
    public void set_setting (long setting, String column) {
        // Same single-column update of row 1 as the int overload, for long values such as a game
        // id returned by add_game.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(column, setting);
        db.update("current_settings", cv, "settingsid=1", null);

        
    }
    
    //Skall sätta in en inställning i databasen
    public void set_setting (String setting, String column) {
        // String overload of the same update. When numeric text is written to an INTEGER column,
        // SQLite's column affinity usually stores it as a number, so get_setting may return it in
        // normalized decimal form.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(column, setting);
        db.update("current_settings", cv, "settingsid=1", null);
        
    }
    
    //Lägger in en ny tävling med datum
    public void add_game (String date) {
        // Inserts a games row holding only the date. The new gameid is discarded here, unlike the
        // two-argument add_game, which returns it.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("date", date);
        db.insert("games", null, cv);
    }
    
    //Skriver en rad i loggen med aktuell tid
    public void logentry (String text) {
        
        // Appends one log row stamped with the device's current local time. Each call builds its
        // own SimpleDateFormat, so no formatter state is shared between calls.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        String date;
        //Sätter tid
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date();
        date = dateFormat.format(currentTime);
        cv.put("textentry", text);
        cv.put("time", date);
        db.insert("logfile", null, cv);
        
    }
   
    //metod som returnerar en sträng med log
    public String getlog () {
        // Joins the whole log into one string, oldest first by logid, with each entry written as
        // time, a space, the text and CRLF. Rows with a null time or null text are left out. An
        // empty log returns an empty string.
        String ret="";
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM logfile ORDER BY logid",null);
        if (c.moveToFirst()) {
            do {
                
                if (!c.isNull(c.getColumnIndex("time"))) {
                    if (!c.isNull(c.getColumnIndex("textentry"))) {
                      
                        ret=ret+c.getString(c.getColumnIndex("time"));
                        ret=ret+" ";
                        ret=ret+c.getString(c.getColumnIndex("textentry"));
                        ret=ret+"\r\n";
                    }
                }
            }
            while (c.moveToNext());
        }
        c.close();
        return ret;
    }

    //Metod som loggar en budning 
    public void bidentry (String bid, String direction, int boardb, int number, int round ) {

        // Stores one bid with its board, round, position in the auction (bid_number), seat
        // direction and the current local time. Re-entering a position adds a new row rather than
        // replacing the old one.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        String date;
        //Sätter tid
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date();
        date = dateFormat.format(currentTime);
        cv.put("bid", bid);
        cv.put("time", date);
        cv.put("board", boardb);
        cv.put("round", round);
        cv.put("direction", direction);
        cv.put("bid_number", number);
        db.insert("bidding", null, cv);

    }

    
    //metod som hämta en bud, med antal bud som input
    public String getbid (int boardb, int number, int round) { 
        
        // Returns the bid at position number only if it was stored after the latest bid at
        // position number-1, judged by bidid. Example: bid n-1 at bidid 10 and bid n at bidid 11
        // return bid 11's text. If bid n-1 is then re-entered as bidid 12, 11-12 is not above 0,
        // so the result is empty.
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM bidding WHERE board=" + boardb + " AND bid_number=" + number + " AND round=" + round;
        String query2 = "SELECT * FROM bidding WHERE board=" + boardb + " AND bid_number=" + (number - 1) + " AND round=" + round;
        Cursor c = db.rawQuery(query,null);
        Cursor c2 = db.rawQuery(query2,null);
        String bid_string = "";
        int bidid_last;
        int bidid_first; 
        
        // The queries have no ORDER BY, so "last" means the last row SQLite returns. moveToLast
        // returns false when there are no rows, and then the empty string stays the result.
        boolean last = c.moveToLast();
        boolean first = c2.moveToLast();
        if (last) {
            
            bidid_last = c.getInt(c.getColumnIndex("bidid"));
            
            // With no bid at position number-1, for example for the first bid, the comparison base
            // stays 0, so any stored bid at position number passes the check.
            bidid_first = 0;
            if (first) {
                
                bidid_first = c2.getInt(c.getColumnIndex("bidid"));
                
            }
            if (bidid_last - bidid_first > 0) {
            
                bid_string = c.getString(c.getColumnIndex("bid"));
            }
        }
        c.close();
        c2.close();
        return bid_string;
    }

    // Removes the bids after bid number `number`, the ones withdrawn on the bidding screen.
    public void deletebids (int boardb, int number, int round) {
        // Deletes the bids on that board and round whose bid_number is greater than number, using
        // bound arguments. Example: number 2 keeps every bid numbered 2 or lower.
        SQLiteDatabase db = getWritableDatabase();
        db.delete("bidding", "board=? AND bid_number>? AND round=?", new String[] {Integer.toString(boardb), Integer.toString(number), Integer.toString(round)});
    }

   //metod som hämta en bud, med antal bud som input
    public String[] getcompletebid (int boardb, int number, int round) { 
        
        // Returns {time, bid, direction} for the row at position number among this board's bids in
        // the round, ordered by bidid, which is insertion order, not bid_number. It returns three
        // empty strings when that position has no row.
        SQLiteDatabase db = getReadableDatabase();
        // SQLite identifiers are case-insensitive, so BIDID matches the bidid column.
        String query = "SELECT * FROM bidding WHERE board=" + boardb + " AND round=" + round + " ORDER BY BIDID ASC";
        String[] return_string = {"", "", ""};
        Cursor c = db.rawQuery(query,null);
        c.getCount();
        boolean movesucess;
        
        if (number == 0) {
            
            movesucess = c.moveToFirst();
        }
        else {
            
            // moveToPosition returns false for a negative position or one at or past the row
            // count. Example: with five stored bids, number 5 finds no row.
            movesucess = c.moveToPosition(number);
        }
        
        if (movesucess) {
            
            return_string[0] = c.getString(c.getColumnIndex("time"));
            return_string[1] = c.getString(c.getColumnIndex("bid"));
            return_string[2] = c.getString(c.getColumnIndex("direction"));
        }
        c.close();
        
        return return_string;
    }
    
//metod som returnerar datumet för en tävling
    public String get_game (int gameid) {

        // Returns the date text of a game. The game must exist, because moveToFirst is not checked
        // and reading from an empty cursor throws.
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM games WHERE gameid=" + gameid,null);
        String ret;
        c.moveToFirst();
        ret=c.getString(c.getColumnIndex("date"));

        c.close();
        return ret;
    }
    
//metod som lägger in en rad med namn
    public void add_name (String number, String name) {
        
        // Adds a name row without checking for an existing row with the same number.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("number", number);
        db.insert("names", null, cv);
    }
    
    //metod som lägger in en array med namn
    public void add_name_array (String names[][]) {
        
        // Each inner array is {number, name}: index 0 goes to the number column and index 1 to
        // name. All rows are inserted in one transaction and commit together at
        // setTransactionSuccessful and endTransaction. Existing rows are kept, so loading a list
        // twice duplicates it.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        
        for (int i = 0; i < names.length; i++) {
            ContentValues cv = new ContentValues();
            
            cv.put("name", names[i][1]);
            cv.put("number", names[i][0]);
            db.insert("names", null, cv);
        }
        
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    //metod som hämtar ett namn utifrån nummer
    public String get_name(String number) {
        
        // Looks up a name by its number, using a bound argument. It returns an empty string when
        // no row matches or the name is null. With duplicate numbers, whichever row the query
        // returns first wins.
        String return_text = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM names WHERE number=?", new String[]{String.valueOf(number)});
        if (c.moveToFirst() && !c.isNull(c.getColumnIndex("name"))) {
            
            return_text = c.getString(c.getColumnIndex("name"));
        }

        c.close();
        return return_text;
    }
    
    //metod som lägger in eller updaterar en pin
    public void setPin (String pin, int pairno) {
        
        // Stores a pair's pin as an upsert. If a row already exists for the pair, its pinid is
        // added to the values so replace overwrites that row. Otherwise replace inserts a new row
        // with a fresh pinid.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        
        Cursor c = db.rawQuery("SELECT * FROM pins WHERE pair_no=" + pairno,null);
        if (c.moveToFirst() && !c.isNull(c.getColumnIndex("pinid"))) {
            
            cv.put("pinid", c.getInt(c.getColumnIndex("pinid")));
        }
        cv.put("pin", pin);
        cv.put("pair_no", pairno);
        db.replace("pins", null, cv);
        c.close();
    }
    
    //metod som hämtar en pin
    public String getPin (int pairno) {
        
        // Returns the pin stored for the pair as text, or an empty string when the pair has none.
        String ret = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM pins WHERE pair_no=" + pairno,null);
        if (c.moveToFirst()) {
    
            ret = c.getString(c.getColumnIndex("pin"));
        }
        c.close();
        return ret;
    }
    
//Metod som kollar om ett resultat finns redan
    public boolean ResultExists (int boardb, int round, int gameid) {
        // True when at least one results row exists for this game, board and round.
        boolean ret = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM results WHERE gameid=" + gameid + " AND board=" + boardb + " AND round=" + round,null);
        if (c.moveToFirst()) {
            
            ret = true;
        }
        c.close();
        return ret;
    }
    
    
    //Metod som skriver in resultat
    public void setResult (SavedResult result) {
        // Saves a result as an upsert on gameid, board and round. An existing match has its
        // resultsid added to the values, so replace rewrites that row in place. Otherwise a new
        // row is inserted. The reported field of the SavedResult goes into the result_reported
        // column.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues  cv = new ContentValues();
        
        Cursor c = db.rawQuery("SELECT * FROM results WHERE gameid=" + result.gameid + " AND board=" + result.board + " AND round=" + result.round,null);
        if (c.moveToFirst()) {
            if (!c.isNull(c.getColumnIndex("resultsid"))) {
            
            cv.put("resultsid", c.getInt(c.getColumnIndex("resultsid")));
            }
        }
        
        cv.put("board", result.board);
        cv.put("contract_declarer", result.declarer);
        cv.put("contract_level", result.level);
        cv.put("contract_double", result.doubled);
        cv.put("contract_suit", result.suit);
        cv.put("round", result.round);
        cv.put("pair_NS", result.pair_NS);
        cv.put("pair_EW", result.pair_EW);
        cv.put("pair_W", result.pair_W);
        cv.put("pair_S", result.pair_S);
        cv.put("contract_tricks", result.tricks);
        cv.put("gameid", result.gameid);
        cv.put("contract_lead_value", result.lead_value);
        cv.put("contract_lead_suit", result.lead_suit);
        
        cv.put("result_reported", result.reported);
        cv.put("year", result.year);
        cv.put("month", result.month);
        cv.put("day", result.day);
        cv.put("hour", result.hour);
        cv.put("minute", result.minute);
        cv.put("second", result.second);
        cv.put("ruling", result.ruling);
        
        db.replace("results", null, cv);
        
        c.close();
        
    }
    
    //Metod som kan hämta gammalt resultat
    public int loadOldResult (int boardb, int round, int gameid) {
        
        // Copies a stored result into settings row 1 so it can be edited as the current contract.
        // Each set_setting is a separate update, and the overload is chosen by the field's Java
        // type. It returns 0 in every case. With no stored row, the copied values are whatever a
        // new SavedResult holds.
        SavedResult result;
        result = getResult(boardb, round, gameid);
                
            //Kodar in
        set_setting( result.suit, "contract_suit");
        set_setting( result.declarer, "contract_declarer");
        set_setting( result.board, "board");
        set_setting( result.doubled, "contract_double");
        set_setting( result.lead_suit, "contract_lead_suit");
        set_setting( result.lead_value, "contract_lead_value");
        set_setting( result.level, "contract_level");  
        set_setting( result.tricks, "contract_tricks");
        set_setting( result.ruling, "ruling");
                
     return 0;
    }
   
    //metod som hämtar gammalt resultat
    public SavedResult getResult (int boardb, int round, int gameid) {
        
        // Reads one stored result. board, round and gameid are taken from the arguments, not from
        // the row, and the date parts are not loaded. Numeric columns go through
        // Integer.parseInt(getString), so a null in any of them throws NumberFormatException.
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM results WHERE gameid=" + gameid + " AND board=" + boardb + " AND round=" + round;
        SavedResult return_struct = new SavedResult();
        Cursor c = db.rawQuery(query,null);
        
        if (c.moveToFirst()) {
              
                return_struct.board = boardb;
                return_struct.declarer = c.getString(c.getColumnIndex("contract_declarer"));
                return_struct.level = Integer.parseInt(c.getString(c.getColumnIndex("contract_level")));
                return_struct.doubled = c.getString(c.getColumnIndex("contract_double"));
                return_struct.round = round;
                return_struct.pair_NS = Integer.parseInt(c.getString(c.getColumnIndex("pair_NS")));
                return_struct.pair_S = Integer.parseInt(c.getString(c.getColumnIndex("pair_S")));
                return_struct.pair_EW = Integer.parseInt(c.getString(c.getColumnIndex("pair_EW")));
                return_struct.pair_W = Integer.parseInt(c.getString(c.getColumnIndex("pair_W")));
                return_struct.suit = c.getString(c.getColumnIndex("contract_suit"));
                return_struct.tricks = Integer.parseInt(c.getString(c.getColumnIndex("contract_tricks")));
                return_struct.lead_suit = c.getString(c.getColumnIndex("contract_lead_suit"));
                return_struct.lead_value = c.getString(c.getColumnIndex("contract_lead_value"));
                return_struct.reported = Integer.parseInt(c.getString(c.getColumnIndex("result_reported")));
                return_struct.ruling = c.getString(c.getColumnIndex("ruling"));
                return_struct.gameid = gameid;
            
        }
    
        c.close();
        return return_struct;
    }
    
    
    //metod som hämtar alla resultat för en tävling
    public SavedResult[] getAllResult (int gameid) {
        
        // Returns every result of a game, in the order SQLite returns the rows. It never returns
        // an empty array: with no results it returns one new SavedResult as a placeholder, so
        // callers must be able to tell that placeholder from a real row.
        SQLiteDatabase db = getReadableDatabase();
        int count;
        int p = 0;
        SavedResult ret_array[];
        
        Cursor c = db.rawQuery("SELECT * FROM results WHERE gameid=" + gameid,null);
        
        boolean success = c.moveToFirst();
        if (!success) {
            SavedResult[] ret = new SavedResult[1];
            ret[0] = new SavedResult();
            
            c.close();
            return ret;
        }
        // count equals the number of rows, and the do-while visits each row exactly once, so p
        // never runs past the array.
        count=c.getCount();
        
        ret_array= new SavedResult[count];
        do {
            SavedResult return_struct = new SavedResult();
            return_struct.board = Integer.parseInt(c.getString(c.getColumnIndex("board")));
            return_struct.declarer = c.getString(c.getColumnIndex("contract_declarer"));
            return_struct.level = Integer.parseInt(c.getString(c.getColumnIndex("contract_level")));
            return_struct.doubled = c.getString(c.getColumnIndex("contract_double"));
            return_struct.round = Integer.parseInt(c.getString(c.getColumnIndex("round")));
            return_struct.pair_NS = Integer.parseInt(c.getString(c.getColumnIndex("pair_NS")));
            return_struct.pair_S = Integer.parseInt(c.getString(c.getColumnIndex("pair_S")));
            return_struct.pair_EW = Integer.parseInt(c.getString(c.getColumnIndex("pair_EW")));
            return_struct.pair_W = Integer.parseInt(c.getString(c.getColumnIndex("pair_W")));
            return_struct.suit = c.getString(c.getColumnIndex("contract_suit"));
            return_struct.tricks = Integer.parseInt(c.getString(c.getColumnIndex("contract_tricks")));
            return_struct.lead_suit = c.getString(c.getColumnIndex("contract_lead_suit"));
            return_struct.lead_value = c.getString(c.getColumnIndex("contract_lead_value"));
            return_struct.reported = Integer.parseInt(c.getString(c.getColumnIndex("result_reported")));
            return_struct.ruling = c.getString(c.getColumnIndex("ruling"));
            return_struct.year = Integer.parseInt(c.getString(c.getColumnIndex("year")));
            return_struct.month = Integer.parseInt(c.getString(c.getColumnIndex("month")));
            return_struct.day = Integer.parseInt(c.getString(c.getColumnIndex("day")));
            return_struct.hour = Integer.parseInt(c.getString(c.getColumnIndex("hour")));
            return_struct.minute = Integer.parseInt(c.getString(c.getColumnIndex("minute")));
            return_struct.second = Integer.parseInt(c.getString(c.getColumnIndex("second")));
            return_struct.gameid = gameid;
            
            ret_array[p] = return_struct;
            p++;
        }
        while (c.moveToNext());
        c.close();
        
        return ret_array;
    }

    //metod som hämtar alla resultat som ännu inte skickats
    public SavedResult[] getUnsent (int gameid) {
        
        // Returns the results whose result_reported is 0, meaning not yet sent. With none, it
        // returns a single placeholder whose reported is set to 1, a value this query itself would
        // never select. Otherwise the fields are filled exactly as in getAllResult.
        SQLiteDatabase db = getReadableDatabase();
        int count;
        int p = 0;
        SavedResult ret_array[];
        
        Cursor c = db.rawQuery("SELECT * FROM results WHERE gameid=" + gameid + " AND result_reported=0",null);
        
        count=c.getCount();
        if (count == 0) {
            
            SavedResult[] ret = new SavedResult[1];
            SavedResult return_struct = new SavedResult();
            return_struct.reported = 1;
            ret[0] = return_struct;
            c.close();
            return ret;
        }
        
        ret_array= new SavedResult[count];
        // moveToFirst is needed before the do-while because a fresh cursor sits before the first
        // row. count being above 0 here guarantees that a row exists.
        c.moveToFirst();
        do {
            SavedResult return_struct = new SavedResult();
            return_struct.board = Integer.parseInt(c.getString(c.getColumnIndex("board")));
            return_struct.declarer = c.getString(c.getColumnIndex("contract_declarer"));
            return_struct.level = Integer.parseInt(c.getString(c.getColumnIndex("contract_level")));
            return_struct.doubled = c.getString(c.getColumnIndex("contract_double"));
            return_struct.round = Integer.parseInt(c.getString(c.getColumnIndex("round")));
            return_struct.pair_NS = Integer.parseInt(c.getString(c.getColumnIndex("pair_NS")));
            return_struct.pair_S = Integer.parseInt(c.getString(c.getColumnIndex("pair_S")));
            return_struct.pair_EW = Integer.parseInt(c.getString(c.getColumnIndex("pair_EW")));
            return_struct.pair_W = Integer.parseInt(c.getString(c.getColumnIndex("pair_W")));
            return_struct.suit = c.getString(c.getColumnIndex("contract_suit"));
            return_struct.tricks = Integer.parseInt(c.getString(c.getColumnIndex("contract_tricks")));
            return_struct.lead_suit = c.getString(c.getColumnIndex("contract_lead_suit"));
            return_struct.lead_value = c.getString(c.getColumnIndex("contract_lead_value"));
            return_struct.reported = Integer.parseInt(c.getString(c.getColumnIndex("result_reported")));
            return_struct.ruling = c.getString(c.getColumnIndex("ruling"));
            return_struct.year = Integer.parseInt(c.getString(c.getColumnIndex("year")));
            return_struct.month = Integer.parseInt(c.getString(c.getColumnIndex("month")));
            return_struct.day = Integer.parseInt(c.getString(c.getColumnIndex("day")));
            return_struct.hour = Integer.parseInt(c.getString(c.getColumnIndex("hour")));
            return_struct.minute = Integer.parseInt(c.getString(c.getColumnIndex("minute")));
            return_struct.second = Integer.parseInt(c.getString(c.getColumnIndex("second")));
            return_struct.gameid = gameid;
            
            ret_array[p] = return_struct;
            p++;
        }
        while (c.moveToNext());
        c.close();
        
        return ret_array;
    }
  //metod som hämtar det aktuella resultatet från inställningarna
    public SavedResult getCurrentResult () {
        
        // Turns settings row 1 into a SavedResult, filling unset fields with defaults. Null or
        // empty numeric fields become -1, null text fields become an empty string, and null or
        // empty date parts become 0. Example: after erase_settings, board "" gives -1, round 0
        // gives 0 and tricks -1 gives -1.
        SQLiteDatabase db = getReadableDatabase();
        SavedResult return_struct = new SavedResult();
        Cursor c = db.rawQuery("SELECT * FROM current_settings WHERE settingsid=1",null);
        if (c.moveToFirst()) {
                
            // isNull is tested first so the && short-circuits before getString(...).equals, which
            // would throw on a null column.
            if (!(c.isNull(c.getColumnIndex("board"))) && !(c.getString(c.getColumnIndex("board")).equals(""))) {
                return_struct.board = Integer.parseInt(c.getString(c.getColumnIndex("board")));
            }
            else { 
                return_struct.board = -1;
            }
            if (!(c.isNull(c.getColumnIndex("contract_declarer")))) {
                return_struct.declarer = c.getString(c.getColumnIndex("contract_declarer"));
            }
            else {
                return_struct.declarer = "";
            }
            if (!(c.isNull(c.getColumnIndex("contract_level"))) && !(c.getString(c.getColumnIndex("contract_level")).equals(""))) {
                return_struct.level = Integer.parseInt(c.getString(c.getColumnIndex("contract_level")));
            }
            else {
                return_struct.level = -1;
            }
            if (!(c.isNull(c.getColumnIndex("contract_double")))) {                
                return_struct.doubled = c.getString(c.getColumnIndex("contract_double"));
            }
            else {
                return_struct.doubled = "";
            }
            if (!(c.isNull(c.getColumnIndex("round"))) && !(c.getString(c.getColumnIndex("round")).equals(""))) {
                return_struct.round = Integer.parseInt(c.getString(c.getColumnIndex("round")));
            }
            else {
                return_struct.round = -1;
            }
            if (!(c.isNull(c.getColumnIndex("pair_NS"))) && !(c.getString(c.getColumnIndex("pair_NS")).equals(""))) {                
                return_struct.pair_NS = Integer.parseInt(c.getString(c.getColumnIndex("pair_NS")));
            }
            else {
                return_struct.pair_NS = -1;
            }
            if (!(c.isNull(c.getColumnIndex("pair_S"))) && !(c.getString(c.getColumnIndex("pair_S")).equals(""))) {
                return_struct.pair_S = Integer.parseInt(c.getString(c.getColumnIndex("pair_S")));
            }
            else {
                return_struct.pair_S = -1;
            }
            if (!(c.isNull(c.getColumnIndex("pair_EW"))) && !(c.getString(c.getColumnIndex("pair_EW")).equals(""))) {
                return_struct.pair_EW = Integer.parseInt(c.getString(c.getColumnIndex("pair_EW")));
            }
            else {
                return_struct.pair_EW = -1;
            }
            if (!(c.isNull(c.getColumnIndex("pair_W"))) && !(c.getString(c.getColumnIndex("pair_W")).equals(""))) {
                return_struct.pair_W = Integer.parseInt(c.getString(c.getColumnIndex("pair_W")));
            }
            else {
                return_struct.pair_W = -1;
            }
            if (!(c.isNull(c.getColumnIndex("contract_suit")))) {
                return_struct.suit = c.getString(c.getColumnIndex("contract_suit"));
            }
            else {
                return_struct.suit = "";
            }
            if (!(c.isNull(c.getColumnIndex("contract_tricks"))) && !(c.getString(c.getColumnIndex("contract_tricks")).equals(""))) {
                return_struct.tricks = Integer.parseInt(c.getString(c.getColumnIndex("contract_tricks")));
            }
            else {
                return_struct.tricks = -1;
            }
            if (!(c.isNull(c.getColumnIndex("gameid"))) && !(c.getString(c.getColumnIndex("gameid")).equals(""))) {
                return_struct.gameid = Integer.parseInt(c.getString(c.getColumnIndex("gameid")));
            }
            else {
                return_struct.gameid = -1;
            }
            if (!(c.isNull(c.getColumnIndex("contract_lead_suit"))) && !(c.getString(c.getColumnIndex("contract_lead_suit")).equals(""))) {                    
                return_struct.lead_suit = c.getString(c.getColumnIndex("contract_lead_suit"));
            }
            else {
                return_struct.lead_suit = "";
            }
            if (!(c.isNull(c.getColumnIndex("contract_lead_value"))) && !(c.getString(c.getColumnIndex("contract_lead_value")).equals(""))) {
                return_struct.lead_value = c.getString(c.getColumnIndex("contract_lead_value"));
            }
            else {
                return_struct.lead_value = "";
            }
            // ruling has no else branch, so a null ruling leaves whatever value a new SavedResult
            // holds.
            if (!(c.isNull(c.getColumnIndex("ruling")))) {
                return_struct.ruling = c.getString(c.getColumnIndex("ruling"));
            }
            // The date parts use getInt instead of parseInt, but they are guarded the same way,
            // with a null or empty value giving 0.
            if (!(c.isNull(c.getColumnIndex("year"))) && !(c.getString(c.getColumnIndex("year")).equals(""))) {
                return_struct.year = c.getInt(c.getColumnIndex("year"));
            }
            else {
                return_struct.year = 0;
            }
            if (!(c.isNull(c.getColumnIndex("month"))) && !(c.getString(c.getColumnIndex("month")).equals(""))) {
                return_struct.month = c.getInt(c.getColumnIndex("month"));
            }
            else {
                return_struct.month = 0;
            }
            if (!(c.isNull(c.getColumnIndex("day"))) && !(c.getString(c.getColumnIndex("day")).equals(""))) {
                return_struct.day = c.getInt(c.getColumnIndex("day"));
            }
            else {
                return_struct.day = 0;
            }
            if (!(c.isNull(c.getColumnIndex("hour"))) && !(c.getString(c.getColumnIndex("hour")).equals(""))) {
                return_struct.hour = c.getInt(c.getColumnIndex("hour"));
            }
            else {
                return_struct.hour = 0;
            }
            if (!(c.isNull(c.getColumnIndex("minute"))) && !(c.getString(c.getColumnIndex("minute")).equals(""))) {
                return_struct.minute = c.getInt(c.getColumnIndex("minute"));
            }
            else {
                return_struct.minute = 0;
            }
            if (!(c.isNull(c.getColumnIndex("second"))) && !(c.getString(c.getColumnIndex("second")).equals(""))) {
                return_struct.second = c.getInt(c.getColumnIndex("second"));
            }
            else {
                return_struct.second = 0;
            }            
            
        }
        c.close();
        return return_struct;
    }
    
    //Metod som kan skriva till databasen
    public long add_game (String name, String date) {
        
        // Inserts a game with a name and date and returns its new gameid. SQLiteDatabase.insert
        // returns -1 if the row could not be inserted.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
    
        //Sätter databaspost
        cv.put("date", date);
        cv.put("name", name);
        return db.insert("games", null, cv);
        
    }
    
    //Metod som kodar in game settings
    public void setGameSettings (GameSettings game_settings, long gameid) {
        
        // Writes the game settings into the games row whose gameid is given, through replace,
        // which inserts the row if it does not exist. The GameSettings field board_per_round goes
        // into the boards_per_round column.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put ("gameid", gameid);
        cv.put ("boards_per_round", game_settings.board_per_round);
        cv.put ("flag_to_record_deal", game_settings.flag_to_record_deal);
        cv.put ("settings1", game_settings.settings1);
        cv.put ("settings2", game_settings.settings2);
        cv.put ("settings3", game_settings.settings3);
        cv.put ("tdpin", game_settings.tdpin);
        cv.put ("year", game_settings.year);
        cv.put ("month", game_settings.month);
        cv.put ("day", game_settings.day);
        cv.put ("hour", game_settings.hour);
        cv.put ("minute", game_settings.minute);
        cv.put ("second", game_settings.second);
        db.replace("games", null, cv);
        
    }
    
    //Metod som kodar in game settings
    public void setGameSettings (GameSettings game_settings) {
        
        // An update with a null where clause changes every row of current_settings, which is the
        // single row 1 seeded by onCreate. Putting settingsid 1 keeps that key unchanged.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put ("settingsid", 1);
        cv.put ("boards_per_round", game_settings.board_per_round);
        cv.put ("flag_to_record_deal", game_settings.flag_to_record_deal);
        cv.put ("settings1", game_settings.settings1);
        cv.put ("settings2", game_settings.settings2);
        cv.put ("settings3", game_settings.settings3);
        cv.put ("tdpin", game_settings.tdpin);
        cv.put ("year", game_settings.year);
        cv.put ("month", game_settings.month);
        cv.put ("day", game_settings.day);
        cv.put ("hour", game_settings.hour);
        cv.put ("minute", game_settings.minute);
        cv.put ("second", game_settings.second);
        db.update("current_settings", cv, null, null);
        
    }
    
    //metod som läser set current_settings
    public GameSettings getGameSettings () {

        // Reads the game settings from row 1. Each column goes through Integer.parseInt, so each
        // must already hold a number. On a database fresh from onCreate they are null, so this
        // should be called only after setGameSettings or erase_settings has written them.
        SQLiteDatabase db = getReadableDatabase();
        GameSettings ret = new GameSettings();


        Cursor c = db.rawQuery("SELECT * FROM current_settings WHERE settingsid=1",null);
        if (c.moveToFirst()) {
         
            ret.board_per_round = Integer.parseInt(c.getString(c.getColumnIndex("boards_per_round")));
            ret.flag_to_record_deal = Integer.parseInt(c.getString(c.getColumnIndex("flag_to_record_deal")));
            ret.settings1 = Integer.parseInt(c.getString(c.getColumnIndex("settings1")));
            ret.settings2 = Integer.parseInt(c.getString(c.getColumnIndex("settings2")));
            ret.settings3 = Integer.parseInt(c.getString(c.getColumnIndex("settings3")));
            ret.tdpin = Integer.parseInt(c.getString(c.getColumnIndex("tdpin")));
            ret.year = Integer.parseInt(c.getString(c.getColumnIndex("year")));
            ret.month = Integer.parseInt(c.getString(c.getColumnIndex("month")));
            ret.hour = Integer.parseInt(c.getString(c.getColumnIndex("hour")));
            ret.day = Integer.parseInt(c.getString(c.getColumnIndex("day")));
            ret.minute = Integer.parseInt(c.getString(c.getColumnIndex("minute")));
            ret.second = Integer.parseInt(c.getString(c.getColumnIndex("second")));
        }
        c.close();
        return ret;
    }

    //Metod som skriver in information i databasen.
    public void addRoundMovement (RoundMovement roundmovement, long gameid) {
        // Adds one round of the movement for a game. Rows are only ever appended, so the same
        // round can be stored more than once.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        
        cv.put("gameid", gameid);
        cv.put("NS_pair", roundmovement.NS_pair);
        cv.put("EW_pair", roundmovement.EW_pair);
        cv.put("S_pair", roundmovement.S_pair);
        cv.put("W_pair", roundmovement.W_pair);
        cv.put("start_board", roundmovement.start_board);
        cv.put("seating", roundmovement.seating);
        cv.put("round", roundmovement.round);
        cv.put("NS_goto", roundmovement.NS_goto);
        cv.put("S_goto", roundmovement.S_goto);
        cv.put("EW_goto", roundmovement.EW_goto);
        cv.put("W_goto", roundmovement.W_goto);
        
        db.insert("movement", null, cv);
    }

    /**
     * Inserts one complete_movement row from the values given, in the parameter order of this
     * method.
     */
    public void addCompleteMovement (int gameid, int round, int table_no, int NS_pair, int EW_pair, int S_pair, int W_pair, String movement) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("gameid", gameid);
        cv.put("round", round);
        cv.put("table_no", table_no);
        cv.put("NS_pair", NS_pair);
        cv.put("EW_pair", EW_pair);
        cv.put("S_pair", S_pair);
        cv.put("W_pair", W_pair);
        cv.put("board_string", movement);

        db.insert("complete_movement", null, cv);
    }

    //Stores the movement of a 0x0F reply (to 0x0E), as TableActivity and AdminActivity receive it
    public void storeCompleteMovement (int arrow_data[]) {
        // Parses a packed int array of records. At offset p, data[p] is the record length L;
        // data[p+1..p+6] are round and five more values; data[p+7..p+L] are board numbers; the
        // next record starts at p+L+1. Only round-1 records are stored. Example:
        // {8,1,1,2,1,1,0,3,4} yields one record with boards "3,4,".
        drop_records("complete_movement");
        int number_of_packets=0;
        // The gameid setting must already hold a number, because an empty get_setting result makes
        // parseInt throw.
        int gameid=Integer.parseInt(get_setting("gameid"));
        int length=arrow_data.length > 0 ? arrow_data[0] : 0;
        while ((number_of_packets<arrow_data.length) && (length+number_of_packets<=arrow_data.length)) {
            length=arrow_data[number_of_packets];
            // A negative length stops parsing. So does a record whose six fixed fields or its
            // board list would reach past the array end, so indexing never goes out of range.
            if (length < 0 || number_of_packets+6 >= arrow_data.length || number_of_packets+length >= arrow_data.length)
                break;
            int round=arrow_data[number_of_packets+1];
            int NS_move=arrow_data[number_of_packets+2];
            int EW_move=arrow_data[number_of_packets+3];
            int start_board=arrow_data[number_of_packets+4];
            int seating=arrow_data[number_of_packets+5];
            int end_secret=arrow_data[number_of_packets+6];
            String boards="";
            for (int count=number_of_packets+7;count<=length+number_of_packets;count++)
                boards=boards+Integer.toString(arrow_data[count])+",";
            if (round==1) addCompleteMovement(gameid, round,NS_move, EW_move, start_board, seating, end_secret, boards);
            // Moves to the next record, one past the last board of this one. Example: L 8 at
            // offset 0 moves to offset 9.
            number_of_packets=number_of_packets+length+1;
        }
    }

    //metod som kontrollera om msn har en sektionsparning
    public int checkPair (int pair) {
        
        // Checks where a pair appears among the round-1 rows of complete_movement. It returns 1
        // when the pair is only in NS_pair, 2 when only in EW_pair, 3 when in both, and 0 when in
        // neither or when there are no round-1 rows.
        int ret = 0;
        boolean NS_found = false;
        boolean EW_found = false;
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM complete_movement WHERE round=1", null);
        if (c.moveToFirst()) {
            do {
                if (Integer.parseInt(c.getString(c.getColumnIndex("NS_pair"))) == pair) {

                    NS_found = true;
                }
                if (Integer.parseInt(c.getString(c.getColumnIndex("EW_pair"))) == pair) {

                    EW_found = true;
                }
            }
            while (c.moveToNext());

            if (NS_found == true && EW_found == false) {

                ret = 1;
            }
            if (NS_found == false && EW_found == true) {

                ret = 2;
            }
            if (NS_found == true && EW_found == true) {

                ret = 3;
            }
        }
        c.close();
        return ret;
    }

    //metod som returnerar en rond
    public int getRound (long gameid, int NS_pair, int EW_pair, int board, int boards_per_round) {

        // Returns the round in which this NS and EW pairing plays the board, or 0 when no row
        // matches. A row matches when start_board <= board < start_board + boards_per_round.
        // Example: start board 7 with 3 boards per round covers boards 7, 8 and 9 but not 10.
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM movement WHERE gameid=" + gameid + " AND EW_pair=" + EW_pair + " AND NS_pair=" + NS_pair, null);
        if (c.moveToFirst()) {
            do {
                int startboard = Integer.parseInt(c.getString(c.getColumnIndex("start_board")));
                if (board >= startboard && board < startboard + boards_per_round) {
                    int rond = Integer.parseInt(c.getString(c.getColumnIndex("round")));
                    c.close();
                    return rond;
                }
            }
            while (c.moveToNext());
            c.close();
        }
        c.close();
        return 0;
    }

    //metod som returnerar en rond, these pairnumers are individual. In the round movement table you have the pair number.
    public int getIndRound (long gameid, int NS_pair, int EW_pair, int S_pair, int W_pair, int board, int boards_per_round) {

        // Same board-range search as getRound, but the row must also match the S_pair and W_pair
        // values. It returns 0 when nothing matches.
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM movement WHERE gameid=" + gameid + " AND EW_pair=" + EW_pair + " AND NS_pair=" + NS_pair + " AND S_pair=" + S_pair + " AND W_pair=" + W_pair, null);
        if (c.moveToFirst()) {
            do {
                int startboard = Integer.parseInt(c.getString(c.getColumnIndex("start_board")));
                if (board >= startboard && board < startboard + boards_per_round) {
                    int rond = Integer.parseInt(c.getString(c.getColumnIndex("round")));
                    c.close();
                    return rond;
                }
            }
            while (c.moveToNext());
            c.close();
        }
        c.close();
        return 0;
    }

    //metod som returnerar en rond
    public RoundMovement getRoundMovement (int round, int gameid) {

        // Returns the first movement row for this game and round. When there is none, it returns a
        // new RoundMovement whose fields are left as the class sets them.
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM movement WHERE gameid=" + gameid + " AND round=" + round;
        RoundMovement return_struct = new RoundMovement();
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            return_struct.NS_pair = Integer.parseInt(c.getString((c.getColumnIndex("NS_pair"))));
            return_struct.S_pair = Integer.parseInt(c.getString(c.getColumnIndex("S_pair")));
            return_struct.EW_pair = Integer.parseInt(c.getString(c.getColumnIndex("EW_pair")));
            return_struct.W_pair = Integer.parseInt(c.getString(c.getColumnIndex("W_pair")));
            return_struct.round = Integer.parseInt(c.getString(c.getColumnIndex("round")));
            return_struct.seating = Integer.parseInt(c.getString(c.getColumnIndex("seating")));
            return_struct.start_board = Integer.parseInt(c.getString(c.getColumnIndex("start_board")));
            return_struct.NS_goto = Integer.parseInt(c.getString(c.getColumnIndex("NS_goto")));
            return_struct.S_goto = Integer.parseInt(c.getString(c.getColumnIndex("S_goto")));
            return_struct.EW_goto = Integer.parseInt(c.getString(c.getColumnIndex("EW_goto")));
            return_struct.W_goto = Integer.parseInt(c.getString(c.getColumnIndex("W_goto")));
        }
        c.close();
        return return_struct;
    }
    
    

    //metod som returnerar tillbaka en string med antalet tricks
    public String getTricksText () {
        // Formats the current tricks for display by scoring type, where type = settings3 & 0x03.
        // Type 0 shows the raw count. Type 2 shows tricks above six when made, or the shortfall
        // with a minus. Other types show +over, = or -down. Example, level 4: 11 tricks give "11",
        // "5" and "+1"; 8 tricks give "-2" for types 1, 2 and 3.
        String tricks_str = get_setting("contract_tricks");
        
        // An empty tricks value returns an empty string before contract_level and settings3 are
        // parsed. Past this check, both of those settings must hold numbers.
        if (!tricks_str.equals("")) {
            
            int tricks = Integer.parseInt(tricks_str);
            String ret = new String();
            int level = Integer.parseInt(get_setting("contract_level"));
            int scoring_type = Integer.parseInt(get_setting("settings3"));
            // Masking keeps only the two low bits, so the type is 0 to 3. Higher bits, such as the
            // 0x10 flag read by getDeclarerFlag, do not affect the format.
            scoring_type = scoring_type & 0x03;
            
            if (scoring_type == 0) { 
                
                ret = ret + tricks;
            }
            else if (scoring_type == 2) {
                
                // The contract needs level + 6 tricks. Example: level 3 needs 9, so 10 tricks
                // gives "4" under type 2.
                if (tricks >= level + 6) {
                 ret = String.format("%d", tricks - 6);
                }
                else ret = String.format("-%d", level + 6 - tricks);
            }
            else {
                
                if (tricks > level + 6) {
                 ret = String.format("+%d", tricks - level - 6);
                } else if (tricks == level + 6) { 
                    ret = String.format("="); 
                } else ret = String.format("-%d", level + 6 - tricks);
            }
            return ret;
        }
        else return "";
    }

    /**
     * Applies the same formatting as the no-argument overload to the tricks and level given,
     * reading only settings3 from the database. settings3 must hold a number.
     */
    public String getTricksText (int tricks, int level) {
        String ret = new String();
        int scoring_type = Integer.parseInt(get_setting("settings3"));
        scoring_type = scoring_type & 0x03;
        
        if (scoring_type == 0) { 
            
            ret = ret + tricks;
        }
        else if (scoring_type == 2) {

            if (tricks >= level + 6) {
                ret = String.format("%d", tricks - 6);
            }
            else ret = String.format("-%d", level + 6 - tricks);
        }
        else {

            if (tricks > level + 6) {
                ret = String.format("+%d", tricks - level - 6);
            } else if (tricks == level + 6) {
                ret = String.format("=");
            } else ret = String.format("-%d", level + 6 - tricks);
        }
        return ret;
    }
    
    //Metod som kollar om man bryr sig om vilka som är deklarerare
    public boolean getDeclarerFlag () {
        
        // True when bit 0x10 of settings3 is set. Example: settings3 0x12 gives true here, while
        // getTricksText sees type 0x12 & 0x03 = 2.
        boolean ret;
        int scoring_type = Integer.parseInt(get_setting("settings3"));
        scoring_type = scoring_type & 0x10;
        if (scoring_type == 0x10) { 
            ret = true;
        } else ret = false;
        
        return ret;
    }
    
    //metod som returnerar ett visst setting
    public String get_setting (String setting) {  //Ska jag ha en liknande metod för GameSettings och Date???
        // Returns one column of settings row 1 as text. It returns an empty string both when the
        // column is null and when the row is missing, so callers that parse the result must handle
        // "". Numbers come back as decimal text; for example, contract_tricks after erase_settings
        // returns "-1".
        SQLiteDatabase db = getReadableDatabase(); 
        Cursor c = db.rawQuery("SELECT * FROM current_settings WHERE settingsid=1",null);
        if (c.moveToFirst()) {
            
            if (!c.isNull(c.getColumnIndex(setting)))  { 
                String return_string = c.getString(c.getColumnIndex(setting));
                c.close();
                return return_string;
            }
            else {
                
                c.close();
                return "";
            }
        }
        else {
            c.close();
            return "";
        }
    }
    
 
}
