/*
 * Builds hex-text messages for a server on the local Wi-Fi network, sends them from worker threads
 * and reports each outcome back to a listener. Most create methods read stored settings and saved
 * results through Sqlhelper and produce space-separated hex bytes: FF, the ip setting's bytes, a
 * length byte, a message number, data bytes and a two-byte checksum. sendReceive shows a progress
 * dialog and starts a worker chosen by the message text. The worker finds the server, sends one
 * line over TCP and stores the reply in return_message. Workers report through mHandler with arg1
 * codes. The handler updates the dialog, may overwrite return_message with a status word, and
 * calls onComFinished, after which the caller reads the reply through verifyChecksum, getMessageNo
 * and getData.
 */
package com.galvivia.bridgetab;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

public class CommunicationFunctions {
	
	/**
	 * Reply slot shared by the worker threads, mHandler and callers: workers store the raw reply
	 * line, or several lines for multi-part replies, and the handler overwrites element 0 with a
	 * status word such as "timeout" on failure. The array itself is replaced for two-line status
	 * and recap replies, so callers should read it only once onComFinished has run.
	 */
	String[] return_message = {""};
	Context ctx;
	WifiManager wifi;
	/**
	 * Connect and read timeout in milliseconds. All four worker threads overwrite it from the
	 * "timeout" preference when that key exists, so a value set through ChangeTimeout lasts only
	 * until the next exchange in that case.
	 */
	int comm_timeout = 4000;
	/**
	 * Dialog for the exchange in progress; sendReceive replaces it on each call, and the handler
	 * dismisses it on every finishing code.
	 */
	ProgressDialog pd;
	
	private OnComFinishedListener onComFinishedListener;
	
	/**
	 * Must be called before sendReceive: every finishing branch of mHandler calls the listener
	 * without checking it for null.
	 */
	public void setOnComFinishedListener(OnComFinishedListener listener) {
		onComFinishedListener = listener;
	}
	
	/**
	 * Called on the handler's thread once an exchange ends, successfully or not; by then
	 * return_message holds the reply text or a status word.
	 */
	public interface OnComFinishedListener {
		public void onComFinished();
	}
	
	//send messages to handler when communication is finished or reaches any of the other errors
	final Handler mHandler = new Handler() {
		// Runs on the looper of the thread that constructed this object, so dialog and listener
		// calls stay off the worker threads. Codes 2, 10 and 20 only change the dialog text. Codes
		// 1, 3, 5, 30 and 31 store a status word in return_message[0]. Code 6 replaces the array
		// with the two bundle strings, and 21 shows a toast. Any other code, including 0 from a
		// plain success message, just dismisses the dialog and notifies the listener.
		@Override
		public void handleMessage(Message msg)
		{
			// A null array takes precedence over arg1 and is reported as timeout; ClientThread
			// leaves it null when the first line of a multi-part reply is not numbered as part 1.
			if (return_message == null) {
				return_message = new String[1];
				return_message[0] = "timeout";
				pd.dismiss();
				onComFinishedListener.onComFinished();
			}
			else if(msg.arg1 == 1) {
				pd.dismiss();
				return_message[0] = "noresponse";
				onComFinishedListener.onComFinished();
			}
			else if(msg.arg1 == 2) {
				pd.setMessage(ctx.getResources().getString(R.string.communication_receiving));
			}
			else if(msg.arg1 == 3) {
				pd.dismiss();
				return_message[0] = "timeout";
				onComFinishedListener.onComFinished();
			}
			else if(msg.arg1 == 5) {
				pd.dismiss();
				return_message[0] = "servernotfound";
				onComFinishedListener.onComFinished();
			}
			else if(msg.arg1 == 6) {
				pd.dismiss();
				Bundle mybundle = msg.getData();
				// Replaces the shared array, so after a status check return_message[0] holds the
				// broadcast text before its ';' and return_message[1] the text after it.
				return_message = new String[2];
				return_message[0] = mybundle.getString("1");
				return_message[1] = mybundle.getString("2");
				onComFinishedListener.onComFinished();
			}
			else if(msg.arg1 == 10) {
				String searching_server = String.format("Searching for server: %d/255",msg.arg2);
				pd.setMessage(searching_server);
			}
			else if(msg.arg1 == 20) {
				String new_names = String.format("Names added to database: %d",msg.arg2);
				pd.setMessage(new_names);
			}
			else if(msg.arg1 == 21) {
				String new_names = String.format("Names added to database: %d",msg.arg2);
				pd.dismiss();
				Toast toast = Toast.makeText(ctx, new_names, Toast.LENGTH_SHORT);
				toast.show();
				onComFinishedListener.onComFinished();
			}
			else if(msg.arg1 == 30) {
				pd.dismiss();
				return_message[0] = "nonetwork";
				onComFinishedListener.onComFinished();
			}
			else if(msg.arg1 == 31) {
				pd.dismiss();
				Bundle mybundle = msg.getData();
				// The current network name is appended directly to the status word, so callers
				// must match on the "wrongnetwork" prefix rather than on equality.
				return_message[0] = "wrongnetwork" + mybundle.getString("1");
				onComFinishedListener.onComFinished();
			}
			else {
				// Covers arg1 0 from the plain "done" messages and 100 from LogThread;
				// return_message keeps whatever the worker stored there.
				pd.dismiss();
				onComFinishedListener.onComFinished();
			}
		}
	};
	
	//Constructor
	public CommunicationFunctions(Context context) {
		// The context must be able to host a ProgressDialog, since sendReceive builds one from it;
		// it also supplies resources, preferences and the Sqlhelper instance.
		ctx=context;
	}
	
	//set a new connection timeout
	public void ChangeTimeout(int new_time) {
		// Only holds until a worker thread reloads the value from the "timeout" preference, if
		// that key is set.
		comm_timeout = new_time;
	}
	
	/**
	 * Starts one exchange without blocking; the result arrives later through mHandler and
	 * onComFinished. For "checkserverstatusmain" the new dialog is never shown, so that status
	 * check runs without visible progress, while the handler still dismisses the hidden dialog.
	 * Other requests are dispatched by their text: exact names for the names download and status
	 * check, the log markers by substring, and everything else, including hex messages from the
	 * create methods, goes to ClientThread.
	 */
	public void sendReceive(String message_to_send) {
		// Dismissing the old dialog first keeps a single dialog on screen when a new exchange
		// starts before the previous one has finished.
		if (pd != null) pd.dismiss();
		pd = new ProgressDialog(ctx);
		if(message_to_send.equals("checkserverstatusmain")) {
			new Thread(new ServerStatusThread(message_to_send)).start();
		}
		else {
			pd.setTitle(ctx.getResources().getString(R.string.communication_communicating));
			pd.setMessage(ctx.getResources().getString(R.string.communication_sending));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
			
			if (message_to_send.equals("getnames")) {
				new Thread(new NamesThread(message_to_send)).start();
			}
			else if (message_to_send.equals("checkserverstatus")) {
				new Thread(new ServerStatusThread(message_to_send)).start();
			}
			else if (message_to_send.contains("sendlogfiletobtadmin")) {
				new Thread(new LogThread(message_to_send)).start();
			}
			else if (message_to_send.contains("sendbidlogfiletobtadmin")) {
				new Thread(new LogThread(message_to_send)).start();
			}
			else {
				new Thread(new ClientThread(message_to_send)).start();
			}
		}
	}

	/**
	 * Like the other builders, this lays out FF, the bytes of the stored ip setting, and a length
	 * byte counting the message number plus data bytes: 03 here for 0A 05 00. It ends with the
	 * checksum of every byte after the leading FF.
	 */
	public String createStartMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip;
		tbp += " 03 0A 05 00";
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}

	/**
	 * Length 01: the message number 0C alone, with no data bytes.
	 */
	public String createConfirmMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip;
		tbp += " 01 0C";
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * The section letter setting is turned into its number before hex encoding, so section "B" is
	 * sent as 02.
	 */
	public String createMovementMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip;
		tbp += " 02 0E";
		tbp += " " + intstrToHexstr(Integer.toString(convertStringtoSection(sql.get_setting("section"))));
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Length 05 counts 18, section, table number and the two fixed bytes. This holds only while
	 * section and table number each fit in one byte; intstrToHexstr emits two bytes for a value
	 * above 255.
	 */
	public String createLoginMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String g_tableno = intstrToHexstr(sql.get_setting("tableno"));
		String g_section = intstrToHexstr(Integer.toString(convertStringtoSection(sql.get_setting("section"))));
		String tbp = "FF " + g_ip;
		tbp += " 05 18";
		tbp += " " + g_section; 
		tbp += " " + g_tableno;
		tbp += " 05 00";
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Each PIN is sent as two bytes made from the decimal digit pairs of its left-padded
	 * four-digit form: "123" becomes "0123", then "01" and "23" encode as 01 and 17. An empty PIN
	 * becomes 0000. An empty pair setting reaches Integer.parseInt and throws
	 * NumberFormatException. Length 07 counts 1E plus six data bytes.
	 */
	public String createSubmitPINs() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String g_pin_ns = sql.get_setting("pin_NS");
		if (g_pin_ns.equals("")) g_pin_ns = "0000";
		String g_pair_ns = sql.get_setting("pair_NS");
		while (g_pin_ns.length() < 4) g_pin_ns = "0" + g_pin_ns;
		// Only the first four characters are read, so a longer PIN is cut to four digits.
		String g_ns = intstrToHexstr(g_pin_ns.substring(0, 2)) + " " + intstrToHexstr(g_pin_ns.substring(2, 4));
		String g_pair_NS = intstrToHexstr(g_pair_ns);
		String g_pin_ew = sql.get_setting("pin_EW");
		if (g_pin_ew.equals("")) g_pin_ew = "0000";
		String g_pair_ew = sql.get_setting("pair_EW");
		while (g_pin_ew.length() < 4) g_pin_ew = "0" + g_pin_ew;
		String g_ew = intstrToHexstr(g_pin_ew.substring(0, 2)) + " " + intstrToHexstr(g_pin_ew.substring(2, 4));
		String g_pair_EW = intstrToHexstr(g_pair_ew);
		String tbp = "FF " + g_ip;
		tbp += " 07 1E";
		tbp += " " + g_pair_NS;
		tbp += " " + g_ns;
		tbp += " " + g_pair_EW;
		tbp += " " + g_ew;
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Sends the four player ids as six bytes each, in the order N, E, S, W: the loops below write
	 * id0, id2, id1, id3. Letters Q to Z are first turned into digits, and ids shorter than 12
	 * characters are left-padded with F. Length 19 hex is 24 id bytes plus the message number.
	 */
	public String createSubmitIds() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String id_0 = sql.get_setting("player_N");
		String id_1 = sql.get_setting("player_S");
		String id_2 = sql.get_setting("player_E");
		String id_3 = sql.get_setting("player_W");
		String id0 = removeLettersFromId(id_0);
		String id1 = removeLettersFromId(id_1);
		String id2 = removeLettersFromId(id_2);
		String id3 = removeLettersFromId(id_3);
		// Id "1234" becomes "FFFFFFFF1234". An id longer than 12 characters is kept whole, but
		// only its first 12 characters are read below.
		if (id0.length()<12) {
			String fs = "";
			for (int i = 0; i < 12 - id0.length(); i++) fs += "F";
			id0 = fs + id0;
		}
		if (id1.length()<12) {
			String fs = "";
			for (int i = 0; i < 12 - id1.length(); i++) fs += "F";
			id1 = fs + id1;
		}
		if (id2.length()<12) {
			String fs = "";
			for (int i = 0; i < 12 - id2.length(); i++) fs += "F";
			id2 = fs + id2;
		}
		if (id3.length()<12) {
			String fs = "";
			for (int i = 0; i < 12 - id3.length(); i++) fs += "F";
			id3 = fs + id3;
		}
		String tbp = "FF " + g_ip;
		tbp += " 19 28";
		// A character pair containing F is copied unchanged, which keeps the padding as FF bytes.
		// Any other pair is read as a decimal number and written in hex, so "12" becomes 0C and
		// "34" becomes 22. A pair such as "1A" has no F, is not decimal and throws
		// NumberFormatException.
		for (int i = 0; i < 6; i++) {
			if (id0.substring(i*2, i*2+2).contains("F")) {
				tbp += " " + id0.substring(i*2, i*2+2);
			}
			else tbp += String.format(" %02X", Integer.parseInt(id0.substring(i*2, i*2+2)));
		}
		for (int i = 0; i < 6; i++) {
			if (id2.substring(i*2, i*2+2).contains("F")) {
				tbp += " " + id2.substring(i*2, i*2+2);
			}
			else tbp += String.format(" %02X", Integer.parseInt(id2.substring(i*2, i*2+2)));
		}
		for (int i = 0; i < 6; i++) {
			if (id1.substring(i*2, i*2+2).contains("F")) {
				tbp += " " + id1.substring(i*2, i*2+2);
			}
			else tbp += String.format(" %02X", Integer.parseInt(id1.substring(i*2, i*2+2)));
		}
		for (int i = 0; i < 6; i++) {
			if (id3.substring(i*2, i*2+2).contains("F")) {
				tbp += " " + id3.substring(i*2, i*2+2);
			}
			else tbp += String.format(" %02X", Integer.parseInt(id3.substring(i*2, i*2+2)));
		}
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Copies the saved result into a ContractFunctions, which packs the contract into two bytes
	 * and the lead into one. The ip is padded to at least two bytes here, unlike most other
	 * builders. Length 07 counts 34 plus six data bytes: board, the two contract bytes, lead, NS
	 * pair and EW pair.
	 */
	public String createResultMessage(SavedResult sr) {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		ContractFunctions cf = new ContractFunctions(ctx);
		cf.board = sr.board;
		cf.contract_declarer = sr.declarer;
		cf.contract_double = sr.doubled;
		cf.contract_lead_suit = sr.lead_suit;
		cf.contract_lead_value = sr.lead_value;
		cf.contract_level = sr.level;
		cf.contract_suit = sr.suit;
		cf.contract_tricks = sr.tricks;
		int[] packet = cf.getcontractbytes();
		int lead = cf.getLeadByte();
		String g_ip = intstrToHexstr(sql.get_setting("ip"), 2);
		String tbp = "FF " + g_ip + " 07 34 ";
		tbp += intstrToHexstr(Integer.toString(cf.board));
		tbp += " " + intstrToHexstr(Integer.toString(packet[0]));
		tbp += " " + intstrToHexstr(Integer.toString(packet[1]));
		tbp += " " + intstrToHexstr(Integer.toString(lead));
		tbp += " " + intstrToHexstr(Integer.toString(sr.pair_NS));
		tbp += " " + intstrToHexstr(Integer.toString(sr.pair_EW));
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Same layout as createResultMessage with the S and W pair numbers appended, giving length 09
	 * for message number 36.
	 */
	public String createIndResultMessage(SavedResult sr) {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		ContractFunctions cf = new ContractFunctions(ctx);
		cf.board = sr.board;
		cf.contract_declarer = sr.declarer;
		cf.contract_double = sr.doubled;
		cf.contract_lead_suit = sr.lead_suit;
		cf.contract_lead_value = sr.lead_value;
		cf.contract_level = sr.level;
		cf.contract_suit = sr.suit;
		cf.contract_tricks = sr.tricks;
		int[] packet = cf.getcontractbytes();
		int lead = cf.getLeadByte();
		String g_ip = intstrToHexstr(sql.get_setting("ip"), 2);
		String tbp = "FF " + g_ip + " 09 36 ";
		tbp += intstrToHexstr(Integer.toString(cf.board));
		tbp += " " + intstrToHexstr(Integer.toString(packet[0]));
		tbp += " " + intstrToHexstr(Integer.toString(packet[1]));
		tbp += " " + intstrToHexstr(Integer.toString(lead));
		tbp += " " + intstrToHexstr(Integer.toString(sr.pair_NS));
		tbp += " " + intstrToHexstr(Integer.toString(sr.pair_EW));
		tbp += " " + intstrToHexstr(Integer.toString(sr.pair_S));
		tbp += " " + intstrToHexstr(Integer.toString(sr.pair_W));
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Pairs go out in the order NS, EW, S, W. Each setting must hold a decimal number, because an
	 * empty one throws NumberFormatException in intstrToHexstr.
	 */
	public String createNamesMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_pair_NS = sql.get_setting("pair_NS");
		String g_pair_EW = sql.get_setting("pair_EW");
		String g_pair_W = sql.get_setting("pair_W");
		String g_pair_S = sql.get_setting("pair_S");
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + " 05 3C";
		tbp += " " + intstrToHexstr(g_pair_NS);
		tbp += " " + intstrToHexstr(g_pair_EW);
		tbp += " " + intstrToHexstr(g_pair_S);
		tbp += " " + intstrToHexstr(g_pair_W);
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Overload that takes the four pair numbers directly. The parameters list W before S, but the
	 * values are still written NS, EW, S, W.
	 */
	public String createNamesMessage(String g_pair_NS, String g_pair_EW, String g_pair_W, String g_pair_S) {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + " 05 3C";
		tbp += " " + intstrToHexstr(g_pair_NS);
		tbp += " " + intstrToHexstr(g_pair_EW);
		tbp += " " + intstrToHexstr(g_pair_S);
		tbp += " " + intstrToHexstr(g_pair_W);
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * A bare request of length 01: message number 38 with no data bytes, checksummed like the
	 * rest.
	 */
	public String createRankingMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + " 01 38";
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	public String createPINMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + " 01 3A";
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Packs every unsent result of the current game into one message at six bytes per result, so
	 * the length byte is count × 6 + 1: three results give 19, encoded 13. With no unsent results
	 * the message is just FF, the ip bytes, 01, 48 and the checksum. From 43 results on, the
	 * length exceeds 255 and intstrToHexstr emits two length bytes.
	 */
	public String createUnsentResultMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		SavedResult[] allResult = sql.getUnsent(Integer.parseInt(sql.get_setting("gameid")));
		String tbp = "FF " + g_ip + " ";
		tbp += intstrToHexstr(Integer.toString(allResult.length*6 + 1));
		tbp += " 48 ";
		for (int i = 0; i < allResult.length; i++) {
			ContractFunctions cf = new ContractFunctions(ctx);
			cf.board = allResult[i].board;
			cf.contract_declarer = allResult[i].declarer;
			cf.contract_double = allResult[i].doubled;
			cf.contract_lead_suit = allResult[i].lead_suit;
			cf.contract_lead_value = allResult[i].lead_value;
			cf.contract_level = allResult[i].level;
			cf.contract_suit = allResult[i].suit;
			cf.contract_tricks = allResult[i].tricks;
			// The ruling is passed to ContractFunctions here, as in the other multi-result
			// builders, but not in the single-result ones.
			cf.ruling = allResult[i].ruling;
			int[] packet = cf.getcontractbytes();
			int lead = cf.getLeadByte();
			tbp += intstrToHexstr(Integer.toString(cf.board));
			tbp += " " + intstrToHexstr(Integer.toString(packet[0]));
			tbp += " " + intstrToHexstr(Integer.toString(packet[1]));
			tbp += " " + intstrToHexstr(Integer.toString(lead));
			tbp += " " + intstrToHexstr(Integer.toString(allResult[i].pair_NS));
			tbp += " " + intstrToHexstr(Integer.toString(allResult[i].pair_EW));
			tbp += " ";
		}
		// No separator is added, because each result already ends with a space; calculateChecksum
		// rounds (length + 1) / 3 down, so the trailing space adds no byte.
		tbp += calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Individual variant of createUnsentResultMessage: eight bytes per result with the S and W
	 * pairs added, so the length byte is count × 8 + 1, and the message number is 4A.
	 */
	public String createUnsentIndResultMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		SavedResult[] allResult = sql.getUnsent(Integer.parseInt(sql.get_setting("gameid")));
		String tbp = "FF " + g_ip + " ";
		tbp += intstrToHexstr(Integer.toString(allResult.length*8 + 1));
		tbp += " 4A ";
		for (int i = 0; i < allResult.length; i++) {
			ContractFunctions cf = new ContractFunctions(ctx);
			cf.board = allResult[i].board;
			cf.contract_declarer = allResult[i].declarer;
			cf.contract_double = allResult[i].doubled;
			cf.contract_lead_suit = allResult[i].lead_suit;
			cf.contract_lead_value = allResult[i].lead_value;
			cf.contract_level = allResult[i].level;
			cf.contract_suit = allResult[i].suit;
			cf.contract_tricks = allResult[i].tricks;
			cf.ruling = allResult[i].ruling;
			int[] packet = cf.getcontractbytes();
			int lead = cf.getLeadByte();
			tbp += intstrToHexstr(Integer.toString(cf.board));
			tbp += " " + intstrToHexstr(Integer.toString(packet[0]));
			tbp += " " + intstrToHexstr(Integer.toString(packet[1]));
			tbp += " " + intstrToHexstr(Integer.toString(lead));
			tbp += " " + intstrToHexstr(Integer.toString(allResult[i].pair_NS));
			tbp += " " + intstrToHexstr(Integer.toString(allResult[i].pair_EW));
			tbp += " " + intstrToHexstr(Integer.toString(allResult[i].pair_S));
			tbp += " " + intstrToHexstr(Integer.toString(allResult[i].pair_W));
			tbp += " ";
		}
		tbp += calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * currentdeal holds 52 entries, each valued 0 to 3 for the hand holding that card. The hands
	 * are written one after another, hand 0 first, each in index order. Length 36 hex (54) counts
	 * the message number, the board and 52 card bytes, so it is right only when every entry is 0
	 * to 3.
	 */
	public String createSubmitDealMessage(int board,int[] currentdeal){ 
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		sql.getUnsent(Integer.parseInt(sql.get_setting("gameid")));
		String tbp = "FF " + g_ip + " 36 50 ";
		tbp += intstrToHexstr(Integer.toString(board));
		tbp += " " ;
		
		//loop though N S E W and update the variables
		for (int s=0; s<52; s++){
			if (currentdeal[s]==0){
				// Card index s gives suit s / 13 and a rank from s % 13, where 0 to 11 become 2 to
				// 13 and 12 becomes 1; the code is suit + rank × 4. Index 12 gives 0 + 1 × 4 = 4
				// (04); index 13 gives 1 + 2 × 4 = 9 (09).
				int suitg = (int) Math.floor((double) s/13);
				int current_suitn = s%13;
				if (current_suitn !=  12){
					current_suitn +=2;
				}
				else{//if return value is above ace
					current_suitn =1;
				}
				int current_suit_card = suitg+(current_suitn * 4);
				tbp += intstrToHexstr(Integer.toString(current_suit_card));
				tbp += " " ;
			}
		}
		
		// Same card encoding for hand 1; hands 2 and 3 follow with identical loops.
		for (int e=0; e<52; e++){
			if (currentdeal[e]==1){
				int suitg = (int) Math.floor((double) e/13);
				int current_suitn = e%13;
				if (current_suitn !=  12){
					current_suitn +=2;
				}
				else{//if return value is above ace
					current_suitn =1;
				}
				int current_suit_card = suitg+(current_suitn * 4);
				tbp += intstrToHexstr(Integer.toString(current_suit_card));
				tbp += " " ;
			}
		}	
		
		for (int s=0; s<52; s++){
			if (currentdeal[s]==2){
				int suitg = (int) Math.floor((double) s/13);
				int current_suitn = s%13;
				if (current_suitn !=  12){
					current_suitn +=2;
				}
				else{//if return value is above ace
					current_suitn =1;
				}
				int current_suit_card = suitg+(current_suitn * 4);
				tbp += intstrToHexstr(Integer.toString(current_suit_card));
				tbp += " " ;
			}
		}
		
		for  (int w=0; w<52; w++){
			if (currentdeal[w]==3){
				int suitg = (int) Math.floor((double) w/13);
				int current_suitn = w%13;
				if (current_suitn !=  12){
					current_suitn +=2;
				}
				else{//if return value is above ace
					current_suitn =1;
				}
				int current_suit_card = suitg+(current_suitn * 4);
				tbp += intstrToHexstr(Integer.toString(current_suit_card));
				tbp += " " ;
			}
		}
		// Logs the message before the checksum is appended.
		Log.v("dealmsgutancheck:",tbp);
		tbp += calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Sends calls currentbids[1] to currentbids[index]; element 0 is not sent. Length byte index +
	 * 3 counts the message number, the dealer byte, the derived byte and index call bytes. The
	 * derived byte is (currentdealer − 1) % 4, so dealer 2 gives 1.
	 */
	public String createSubmitBiddingMessage(int currentdealer, int[] currentbids, int index) {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		
		String tbp = "FF " + g_ip + " " ;
		tbp += intstrToHexstr(Integer.toString(index+3));
		tbp += " 52 ";
		tbp += intstrToHexstr(Integer.toString(currentdealer));
		tbp += " ";
		tbp += intstrToHexstr(Integer.toString((currentdealer-1)%4));
		tbp += " ";
		
		//loop through the nais and parse them into corr code numbers
		for  (int k=1; k<(index+1); k++){
			
			switch (currentbids[k]) {
				case 36: 
					//call 36 is sent as code 0
					tbp += intstrToHexstr(Integer.toString(0)) ;
					tbp += " " ;
					break;
				case 37: 
					//call 37 is sent as code 64
					tbp += intstrToHexstr(Integer.toString(64)) ;
					tbp += " " ;
					break;
				case 38: 
					//call 38 is sent as code 128
					tbp += intstrToHexstr(Integer.toString(128)) ;
					tbp += " " ;
					break;
				default:
					//convert regular bids (1-7)
					int nai_conv=((int) Math.floor((double) currentbids[k]/5)) +1;
					switch ( currentbids[k]%5) {
						case 1:
							nai_conv +=8;
							break;
						case 2:
							nai_conv +=16;
							break;
						case 3:
							nai_conv +=24;
							break;
						case 4:
							nai_conv +=32;
							break;
					}

					tbp += intstrToHexstr(Integer.toString(nai_conv));
					tbp += " " ;
			}
		}
		
		tbp += calculateChecksum(tbp);
		
		return tbp;
	}
	
	/**
	 * n is sent as a single data byte after message number 56, hence length 02; n above 255 would
	 * add a byte that the length does not count.
	 */
	public String createDealsMessage(int n) {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + " 02 56";
		tbp += " " + intstrToHexstr(Integer.toString(n));
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Same one-byte request shape as createDealsMessage, with message number 58; generateDemoMsg
	 * answers it with one of four canned deals chosen by n.
	 */
	public String createDealsandMakableMessage(int n) {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + " 02 58";
		tbp += " " + intstrToHexstr(Integer.toString(n));
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Like createLoginMessage, but the section letter and table number come from the arguments
	 * instead of the settings, and the message number is 64.
	 */
	public String createReplaceMessage(String g_section, String g_tableno) {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + " 05 64 ";
		tbp += intstrToHexstr(Integer.toString(convertStringtoSection(g_section)));
		tbp += " ";
		tbp += intstrToHexstr(g_tableno);
		tbp += " 05 00";
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	public String createAskResultsMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + " 01 66";
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	/**
	 * Same one-byte request shape with message number 6A; the demo path answers it with a two-line
	 * reply.
	 */
	public String createRecapMessage(int n) {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + " 02 6A";
		tbp += " " + intstrToHexstr(Integer.toString(n));
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	public String createAskIndResultsMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + " 01 6C";
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	public String createConfirmUpdateMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + " 01 70";
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}
	
	public String createUpdateSettingsMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + " 01 72";
		tbp += " " + calculateChecksum(tbp);
		return tbp;
	}

	/**
	 * Same layout as createUnsentResultMessage, but over all results of the game. When the store
	 * returns a single result with board −1, the method returns an empty string instead of a
	 * message.
	 */
	public String createResendResultsMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		SavedResult[] allResult = sql.getAllResult(Integer.parseInt(sql.get_setting("gameid")));
		if (allResult.length == 1) {
			if (allResult[0].board == -1) return "";
		}
		String tbp = "FF " + g_ip + " ";
		tbp += intstrToHexstr(Integer.toString(allResult.length*6 + 1));
		tbp += " 48 ";
		for (int i = 0; i < allResult.length; i++) {
			ContractFunctions cf = new ContractFunctions(ctx);
			cf.board = allResult[i].board;
			cf.contract_declarer = allResult[i].declarer;
			cf.contract_double = allResult[i].doubled;
			cf.contract_lead_suit = allResult[i].lead_suit;
			cf.contract_lead_value = allResult[i].lead_value;
			cf.contract_level = allResult[i].level;
			cf.contract_suit = allResult[i].suit;
			cf.contract_tricks = allResult[i].tricks;
			cf.ruling = allResult[i].ruling;
			int[] packet = cf.getcontractbytes();
			int lead = cf.getLeadByte();
			tbp += intstrToHexstr(Integer.toString(cf.board));
			tbp += " " + intstrToHexstr(Integer.toString(packet[0]));
			tbp += " " + intstrToHexstr(Integer.toString(packet[1]));
			tbp += " " + intstrToHexstr(Integer.toString(lead));
			tbp += " " + intstrToHexstr(Integer.toString(allResult[i].pair_NS));
			tbp += " " + intstrToHexstr(Integer.toString(allResult[i].pair_EW));
			tbp += " ";
		}
		tbp += calculateChecksum(tbp);
		return tbp;
	}

	/**
	 * Not a hex message: the marker text follows the ip bytes without a space, and no checksum is
	 * added. sendReceive recognises the marker and hands it to LogThread, which adds its own end
	 * marker.
	 */
	public String createLogMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + "sendlogfiletobtadmin";
		return tbp;
	}
	
	public String createBidLogMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_ip = intstrToHexstr(sql.get_setting("ip"));
		String tbp = "FF " + g_ip + "sendbidlogfiletobtadmin";
		return tbp;
	}
	
	/**
	 * Plain text with fields separated by ';', using the raw ip, table and section settings
	 * without hex encoding; the demo path answers anything containing CALLTD.
	 */
	public String createCallTDMessage() {
		Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
		String g_tableno = sql.get_setting("tableno");
		String g_section = sql.get_setting("section");
		String g_ip = sql.get_setting("ip");
		return "CALLTD" + ";" + g_ip + ";" + g_tableno + ";" + g_section + ";";
	}

	/**
	 * Parses a decimal string and returns its hex bytes separated by spaces, padded to an even
	 * digit count: "300" gives 12C, then 012C, then "01 2C", and "5" gives "05". Negative input
	 * keeps all eight digits, so "-1" gives "FF FF FF FF". Non-numeric or empty input throws
	 * NumberFormatException.
	 */
	public String intstrToHexstr (String i) {
		String k = Integer.toHexString(Integer.parseInt(i)).toUpperCase();
		if (k.length() % 2 == 1) k = "0" + k;
		String t = k.substring(0, 2);
		for (int s=1; s<k.length()/2; s++) {
			t += " " + k.substring(s*2, s*2+2);
		}
		return t;
	}
	
	/**
	 * Same as above, but pads with 00 bytes up to min_length bytes: ("5", 2) gives "00 05". Longer
	 * values are not cut.
	 */
	public String intstrToHexstr (String i, int min_length) {
		String k = Integer.toHexString(Integer.parseInt(i)).toUpperCase();
		if (k.length() % 2 == 1) k = "0" + k;
		while (k.length() < min_length*2) k = "00" + k;
		String t = k.substring(0, 2);
		for (int s=1; s<k.length()/2; s++) {
			t += " " + k.substring(s*2, s*2+2);
		}
		return t;
	}

	/**
	 * Sums every byte after the leading one by reading two hex digits at each multiple of three,
	 * so p must keep the "XX " spacing. The sum is returned as two bytes, high byte first: "FF 0A
	 * 01 0C" sums 0A + 01 + 0C = 23, returned as "00 17". A sum of 300 gives "01 2C" and a sum of
	 * 0 gives "00 00". Sums above 65535 come back as three bytes.
	 */
	public String calculateChecksum(String p) {
		int sum = 0;
		for (int o=1; o<(p.length()+1)/3; o++){
			sum += Integer.parseInt((String) p.subSequence(o*3, o*3+2),16);
		}
		String hexsum = intstrToHexstr(Integer.toString(sum));
		if (hexsum.length()>2) return hexsum;
		else return "00 " + hexsum.subSequence(0, 2);
	}
	
	/**
	 * Splits off the last six characters as " HH LL", reads them as a big-endian 16-bit value and
	 * compares it with the sum recomputed as in calculateChecksum. "FF 0A 01 0C 00 17" has body
	 * "FF 0A 01 0C", and both sides are 23, so it returns true. Strings under seven characters, or
	 * whose body is not whole "XX " groups, return false; a non-hex digit throws
	 * NumberFormatException.
	 */
	public boolean verifyChecksum(String p) {
		if (p.length()<7) return false;
		String msg_part = (String) p.subSequence(0, p.length()-6);
		if ((msg_part.length()+1) % 3 != 0) return false;
		int checksum = Integer.parseInt(p.substring(p.length()-5, p.length()-3),16)*256 + Integer.parseInt(p.substring(p.length()-2, p.length()),16);
		int sum = 0;
		for (int o=1; o<(msg_part.length()+1)/3; o++) {
			sum += Integer.parseInt((String) msg_part.subSequence(o*3, o*3+2),16);
		}
		if (checksum == sum) return true;
		else return false;
	}

	/**
	 * Same check on return_message[n]. The null and empty guards look at element 0; element n is
	 * then checked as in verifyChecksum(String), and an index past the array's end throws.
	 */
	public boolean verifyChecksum(int n) {
		if (return_message[0] == null) return false;
		if (return_message[0].equals("")) return false;
		String msg_part = (String) return_message[n].subSequence(0, return_message[n].length()-6);
		if ((msg_part.length()+1) % 3 != 0) return false;
		int checksum = Integer.parseInt(return_message[n].substring(return_message[n].length()-5, return_message[n].length()-3),16)*256 + Integer.parseInt(return_message[n].substring(return_message[n].length()-2, return_message[n].length()),16);
		int sum = 0;
		for (int o=1; o<(msg_part.length()+1)/3; o++) {
			sum += Integer.parseInt((String) msg_part.subSequence(o*3, o*3+2),16);
		}
		if (checksum == sum) return true;
		else return false;
	}
	
	/**
	 * Reads the fourth byte, characters 9 to 11, as the length. The fixed offsets here and in
	 * getMessageNo, getSettingsStatus and getData assume two ip bytes between the leading FF and
	 * the length byte.
	 */
	public int getMessageLength(int n) {
		return Integer.parseInt(return_message[n].substring(9, 11),16);
	}
	
	/**
	 * Reads the fifth byte with its top bit masked off, because getSettingsStatus reads that bit:
	 * a byte B9 gives 39 hex here and 1 there. Replies of 15 characters or fewer, or a non-hex
	 * byte, give 0, which also keeps ClientThread out of its multi-part branch.
	 */
	public int getMessageNo(int n) {
		if (return_message[n].length()>15) {
			int msg_no = 0;
			try {
				msg_no = Integer.parseInt(return_message[n].substring(12, 14),16) & 127;
			} catch (NumberFormatException e) {
				return 0;
			}
			return msg_no;
		}
		else return 0;
	}
	
	/**
	 * Returns 1 when the top bit of the message-number byte is set and 0 otherwise; short replies
	 * give 0. Unlike getMessageNo, a non-hex byte here throws NumberFormatException.
	 */
	public int getSettingsStatus() {
		if (return_message[0].length()>15) {
			if ((Integer.parseInt(return_message[0].substring(12, 14),16) & 128) == 128) return 1;
			else return 0;
		}
		else return 0;
	}
	
	/**
	 * Returns the data bytes between the message number and the checksum: "FF 01 02 03 0B 05 06 00
	 * 1C" gives {5, 6}. Replies under 22 characters, or with a malformed body, give {0}, the same
	 * array a single zero data byte would produce.
	 */
	public int[] getData(int n) {
		if (return_message[n].length()<22) return new int[] {0};
		String system_msg = return_message[n];
		String msg_part = system_msg.substring(15, system_msg.length()-6);
		if ((msg_part.length()+1) % 3 != 0) return new int[] {0};
		int[] table_data = new int[(msg_part.length()+1)/3];
		for (int o=0; o<(msg_part.length()+1)/3; o++) {
			table_data[o] = Integer.parseInt((String) msg_part.subSequence(o*3, o*3+2),16);
		}
		return table_data;
	}

	/**
	 * 1-26 map to a single letter A..Z, 27-52 to a doubled letter AA..ZZ, and 53-78 to a tripled
	 * letter AAA..ZZZ; anything else gives "". convertStringtoSection reverses this: "A" is 1,
	 * "AA" 27, "AAA" 53.
	 */
	public String convertSectiontoString (int n) {
		if (n>0 && n<27) return "" + (char) (n+64);
		else if (n>25 && n<53) {
			char a = 	(char) (n+38);
			return "" + a + a; 
		}
		else if (n>52 && n<79) {
			char a = (char) (n+12);
			return "" + a + a + a;
		}
		else return "";
	}

	/**
	 * Reads only the first character and picks the offset by length, so "AB" is read as "AA" (27)
	 * and "B" as 2. An empty string throws StringIndexOutOfBoundsException.
	 */
	public int convertStringtoSection (String c) {
		if (c.length() == 3) return c.charAt(0) - 12;
		else if (c.length() == 2) return c.charAt(0) - 38;
		else return c.charAt(0) - 64;
	}
	

	/**
	 * Maps Q to Y onto 1 to 9 and Z onto 0, keeping every other character, so "QRZ5" becomes
	 * "1205". Letters A to P pass through unchanged, and in createSubmitIds a pair holding one of
	 * them is copied as-is only if it also contains F; otherwise parsing it throws.
	 */
	public String removeLettersFromId(String id) {
		String r = "";
		for (int i = 0; i < id.length(); i++) {
			if (id.substring(i, i+1).equals("Q")) r += "1";
			else if (id.substring(i, i+1).equals("R")) r += "2";
			else if (id.substring(i, i+1).equals("S")) r += "3";
			else if (id.substring(i, i+1).equals("T")) r += "4";
			else if (id.substring(i, i+1).equals("U")) r += "5";
			else if (id.substring(i, i+1).equals("V")) r += "6";
			else if (id.substring(i, i+1).equals("W")) r += "7";
			else if (id.substring(i, i+1).equals("X")) r += "8";
			else if (id.substring(i, i+1).equals("Y")) r += "9";
			else if (id.substring(i, i+1).equals("Z")) r += "0";
			else r += id.substring(i, i+1);
		}
		return r;
	}
	
	/**
	 * Turns character codes into a string and skips zeros wherever they occur: {72, 0, 105} gives
	 * "Hi". Each code is cast straight to char, with no charset decoding.
	 */
	public String intToStr(int[] input) {
		String result = "";
		for (int i = 0; i < input.length; i++) {
			if (input[i] != 0) result += (char) input[i];
		}
		return result;
	}
	
	/**
	 * Returns the first non-loopback address of the requested family across all interfaces, with
	 * any IPv6 zone suffix after '%' dropped. Returns "" when there is none or when enumeration
	 * throws.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = addr instanceof Inet4Address; 
						if (useIPv4) {
							if (isIPv4) 
								return sAddr;
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								return delim<0 ? sAddr : sAddr.substring(0, delim);
							}
						}
					}
				}
			}
		} 
		catch (Exception ex) { } // exceptions are ignored
		return "";
	}
	
	/**
	 * Sets every host bit of the DHCP address: ip & netmask keeps the network part, and | ~netmask
	 * fills the rest with ones. The int is split lowest byte first, because DhcpInfo stores the
	 * first octet in the lowest byte.
	 */
	private InetAddress getBroadcastAddress() throws IOException {
		wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) (broadcast >> (k * 8));
		return InetAddress.getByAddress(quads);
	}
	
	/**
	 * Prefix for every request ClientThread sends: the app's version name between "[(" and "])",
	 * or nothing between them when the package lookup fails.
	 */
	private String getVersionString() {
		String version;
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) { version = ""; }
		return "[(" + version + "])"; 
	}
	
	/**
	 * Returns the SSID of the connected Wi-Fi network, or null when Wi-Fi is not connected or
	 * reports no SSID; ClientThread and ServerStatusThread treat null as no network.
	 */
	public String getCurrentSsid(Context context) {
	    String ssid = null;
	    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (networkInfo.isConnected()) {
	        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
	        if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
	            ssid = connectionInfo.getSSID();
	        }
	    }
	    return ssid;
	}
	
	/**
	 * Sends a log payload and reads one acknowledgement line. The server address comes from
	 * manual_ip if set, else the stored server_address. Failing both, it is taken from the first
	 * UDP packet received on port 20001 within 10 seconds and then stored. Unlike ClientThread, it
	 * checks neither demo mode nor the network name.
	 */
	public class LogThread implements Runnable {
		String message_to_send;
		public LogThread(String message_to_send) {
			this.message_to_send = message_to_send;
		}
		public void run() {
			Sqlhelper sql;
			Socket connection = new Socket();
			SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(ctx);
			if (shared.contains("timeout")) comm_timeout = shared.getInt("timeout", 2000);
			//CHECK IF CONNECTED TO THE SERVER
			sql = Sqlhelper.getInstance(ctx.getApplicationContext());
			String server_address = sql.get_setting("server_address");
			//try to find server if not found already
			String manual_server_address = sql.get_setting("manual_ip");
			if (!manual_server_address.equals("")) server_address = manual_server_address;
			Message msg_getServerIP = new Message();
			DatagramSocket dsocket = null;
			if (manual_server_address.equals("") && server_address.equals("")) {
				int port = 20001;
				try {
					dsocket = new DatagramSocket(port);
					dsocket.setSoTimeout(10000);
					dsocket.setBroadcast(true);
					byte[] packetData = new byte[50];
					DatagramPacket packet = new DatagramPacket(packetData, packetData.length);
					dsocket.receive(packet);
					// The packet text up to the first ';', or all 50 bytes if there is none, is
					// the server address, cut short at a zero byte. The text after ';' is read but
					// not used here.
					int p = 0;
					String receivedString = "";
					while (p < 50 && packetData[p] != (byte) ';') p++;
					for(int k = 0; k < p; k++) {
						if (packetData[k] == 0) break;
						else receivedString += (char) packetData[k];
					}
					server_address = receivedString;
					receivedString = "";
					for(int k = p+1; k < 50; k++) {
						if (packetData[k] != 0) receivedString += (char) packetData[k];
						else break;
						}
					// Storing the discovered address lets later exchanges skip the ten-second
					// broadcast wait.
					sql.set_setting(server_address, "server_address");
					dsocket.close();
				} catch (IOException e) {
					msg_getServerIP.arg1 = 3;
					mHandler.sendMessage(msg_getServerIP);
					return;
				}
				finally {
					if (dsocket!=null) dsocket.close();
				}
			}
			//now try to connect
			try {
				// Connects to port 9000 within comm_timeout; a failed connect is reported as code
				// 3, which the handler turns into "timeout".
				connection.connect(new InetSocketAddress(server_address, 9000), comm_timeout);
			}  catch (IOException e) {
				Message msg = new Message();
				msg.arg1 = 3;
				mHandler.sendMessage(msg);
				return;
			}
			try{
				connection.setSoTimeout(2000);
				// The reply is read as UTF-16LE text, while the request is written in the
				// platform's default charset.
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-16LE"));
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
				// The endoflogfile marker follows the payload on the same line, ahead of the line
				// separator that ends the request.
				out.write(message_to_send + "endoflogfile" + System.getProperty("line.separator"));
				out.flush();
				sql = Sqlhelper.getInstance(ctx.getApplicationContext());
				String done = in.readLine();
				return_message[0] = done;
				Message msg = new Message();
				// Code 100 falls into the handler's default branch, which leaves this reply line
				// in return_message[0].
				msg.arg1 = 100;
				mHandler.sendMessage(msg);
				connection.close();
			} catch (UnknownHostException e) {
				Message msg = new Message();
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			} catch (IOException e) {
				Message msg = new Message();
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			} finally {
				try {
					connection.close();
				} catch (IOException e) {	}
			}
		}
	}
	
	/**
	 * Downloads the name list: sends the request, clears the local names table, then reads name
	 * lines and stores them in batches of up to 100. The server lookup matches LogThread's, with
	 * no demo or network check.
	 */
	public class NamesThread implements Runnable {
		String message_to_send;
		public NamesThread(String message_to_send) {
			this.message_to_send = message_to_send;
		}
		public void run() {
			SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(ctx);
			if (shared.contains("timeout")) comm_timeout = shared.getInt("timeout", 2000);
			Sqlhelper sql;
			Socket connection = new Socket();
			BufferedReader in;
			BufferedWriter out;
			sql = Sqlhelper.getInstance(ctx.getApplicationContext());
			String server_address = sql.get_setting("server_address");
			//first try to find server manual ip then auto
			String manual_server_address = sql.get_setting("manual_ip");
			if (!manual_server_address.equals("")) server_address = manual_server_address;
			Message msg_getServerIP = new Message();
			DatagramSocket dsocket = null;
			if (manual_server_address.equals("") && server_address.equals("")) {
				int port = 20001;
				try {
					dsocket = new DatagramSocket(port);
					dsocket.setSoTimeout(10000);
					dsocket.setBroadcast(true);
					byte[] packetData = new byte[50];
					DatagramPacket packet = new DatagramPacket(packetData, packetData.length);
					dsocket.receive(packet);
					int p = 0;
					String receivedString = "";
					while (p < 50 && packetData[p] != (byte) ';') p++;
					for(int k = 0; k < p; k++) {
						if (packetData[k] == 0) break;
						else receivedString += (char) packetData[k];
					}
					server_address = receivedString;
					receivedString = "";
					for(int k = p+1; k < 50; k++) {
						if (packetData[k] != 0) receivedString += (char) packetData[k];
						else break;
						}
					sql.set_setting(server_address, "server_address");
					dsocket.close();
				} catch (IOException e) {
					msg_getServerIP.arg1 = 3;
					mHandler.sendMessage(msg_getServerIP);
					return;
				}
				finally {
					if (dsocket!=null) dsocket.close();
				}
			}
			//now try to connect
			try {
				connection.connect(new InetSocketAddress(server_address, 9000), comm_timeout);
			}  catch (IOException e) {
				Message msg = new Message();
				msg.arg1 = 3;
				mHandler.sendMessage(msg);
				return;
			}
			sql = Sqlhelper.getInstance(ctx.getApplicationContext());
			try{
				connection.setSoTimeout(comm_timeout);
				in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-16LE"));
				out = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
				out.write(message_to_send + System.getProperty("line.separator"));
				out.flush();
				Message msg = new Message();
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
				// The table is cleared as soon as the request is sent, before any name arrives, so
				// a read failure after this point leaves it empty.
				sql.drop_records("names");
			} catch (UnknownHostException e) {
				Message msg = new Message();
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
				return;
			} catch (IOException e) {
				Message msg = new Message();
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
				try {
					connection.close();
				} catch (IOException e2) {	}
				return;
			}
			String[] rdata;
			String newdata = "";
			// Batch buffer; rows from ind onward stay null when it is handed to add_name_array.
			String[][] newarray = new String[100][2];
			int ind = 0;
			int tot_new = 0;
			// Each line is split at its first comma only, so the second field may contain commas.
			// The loop ends on the end marker or on end of stream, which are handled the same way.
			// A read error or timeout ends it as no response, with no "names added" message.
			while (!newdata.equals("sistanamnet")) {
				newdata = null;
				try {
					newdata = in.readLine();
				} catch (IOException e) {
					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
					try {
						connection.close();
					} catch (IOException e2) {	}
					return;
				}
				// A null line means the stream ended, so it is turned into the end marker to stop
				// the loop.
				if (newdata != null) rdata = newdata.split(",", 2);
				else {
					newdata = "sistanamnet";
					rdata = new String[2];
					}
				// A line with no comma splits into one part and is skipped.
				if (!newdata.equals("sistanamnet") && rdata.length == 2) {
					newarray[ind][0] = rdata[0];
					newarray[ind][1] = rdata[1];
					ind++; tot_new++;
				}
				// A batch is flushed when it reaches 100 rows or at the end. Progress code 20
				// carries the running total, so 250 names give updates of 100, 200 and 250.
				if (newdata.equals("sistanamnet") || ind == 100) {
					sql.add_name_array(newarray);
					newarray = new String[100][2];
					Message msg = new Message();
					msg.arg1 = 20;
					msg.arg2 = tot_new;
					mHandler.sendMessage(msg);
					ind = 0;
				}
				// Holds the end marker once the loop stops.
				return_message[0] = newdata;
			}
			Message msg = new Message();
			Bundle mybundle = new Bundle();
			// Code 21 makes the handler show the final total as a toast before notifying the
			// listener.
			msg.arg1 = 21;
			msg.arg2 = tot_new;
			mybundle.putString("1", "done");
			msg.setData(mybundle);
			mHandler.sendMessage(msg);
			try {
				connection.close();
			} catch (IOException e) {	}
		}
	}
	
	/**
	 * Handles every hex request and the text commands. It gives demo replies, checks the network
	 * name, finds the server, sends one line and reads one or more reply lines. Success is
	 * reported with arg1 0 and the reply left in return_message; read failures report code 1.
	 */
	public class ClientThread implements Runnable {
		String message_to_send;
		public ClientThread(String message_to_send) {
			this.message_to_send = message_to_send;
		}
		public void run() {	
			SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(ctx);
			if (shared.contains("timeout")) comm_timeout = shared.getInt("timeout", 2000);
			//USE DEMO RESPONSES WHEN THE DEMO SETTING IS EMPTY
			Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
			String demo = sql.get_setting("demo");
			if (demo.equals("")) {
				// generateDemoMsg fills return_message directly, and no socket is opened.
				generateDemoMsg(message_to_send);
				Message msg = new Message();
				Bundle mybundle = new Bundle();
				mybundle.putString("1", "done");
				msg.setData(mybundle);
				mHandler.sendMessage(msg);
				return;
			}
			//CHECK IF CORRECT NETWORK
			String ssid = getCurrentSsid(ctx);
			if (ssid == null) {
				Message msg2 = new Message();
				msg2.arg1 = 30;
				mHandler.sendMessage(msg2);
				return;
			}
			String network = sql.get_setting("network");
			// The first SSID seen is remembered as the network. Later exchanges from any other
			// network stop with code 31 before any connection is made.
			if (network.equals("")) {
				sql.set_setting(ssid, "network");
				network = ssid;
			}
			if (!network.equals(ssid)) {
				Message msg2 = new Message();
				msg2.arg1 = 31;
				Bundle mybundle = new Bundle();
				mybundle.putString("1", ssid);
				msg2.setData(mybundle);
				mHandler.sendMessage(msg2);
				return;
			}
			//CHECK IF CONNECTED TO THE SERVER
			Socket connection = new Socket();
			String manual_server_address = sql.get_setting("manual_ip");
			String server_address = sql.get_setting("server_address");
			if (!manual_server_address.equals("")) server_address = manual_server_address;
			Message msg_getServerIP = new Message();
			DatagramSocket dsocket = null;
			// Stays 0 when a text reply or short reply is received, which keeps the multi-part
			// branch from running.
			int protocol_level = 0;
			if (manual_server_address.equals("") && server_address.equals("")) {
				int port = 20001;
				try {
					dsocket = new DatagramSocket(port);
					dsocket.setSoTimeout(10000);
					dsocket.setBroadcast(true);
					byte[] packetData = new byte[50];
					DatagramPacket packet = new DatagramPacket(packetData, packetData.length);
					dsocket.receive(packet);
					int p = 0;
					String receivedString = "";
					while (p < 50 && packetData[p] != (byte) ';') p++;
					for(int k = 0; k < p; k++) {
						if (packetData[k] == 0) break;
						else receivedString += (char) packetData[k];
					}
					server_address = receivedString;
					receivedString = "";
					for(int k = p+1; k < 50; k++) {
						if (packetData[k] != 0) receivedString += (char) packetData[k];
						else break;
						}
					sql.set_setting(server_address, "server_address");
					dsocket.close();
				} catch (IOException e) {
					msg_getServerIP.arg1 = 3;
					mHandler.sendMessage(msg_getServerIP);
					return;
				}
				finally {
					if (dsocket!=null) dsocket.close();
				}
			}
			//now try to connect
			try {
				connection.connect(new InetSocketAddress(server_address, 9000), comm_timeout);
			}  catch (IOException e) {
				Message msg = new Message();
				msg.arg1 = 3;
				mHandler.sendMessage(msg);
				return;
			}
			try{
				connection.setSoTimeout(comm_timeout);
				//MSG HANDLING
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream()));
				// The version prefix goes on the same line as the request.
				out.write(getVersionString() + message_to_send + System.getProperty("line.separator"));
				out.flush();
				Message msg_receiving = new Message();
				msg_receiving.arg1 = 2;
				mHandler.sendMessage(msg_receiving);
				String found_data = in.readLine();
				if (found_data == null) throw new IOException();
				return_message[0] = found_data;
				if (found_data.equals("biddingdisabled")) {
					Message msg = new Message();
					Bundle mybundle = new Bundle();
					mybundle.putString("1", "done");
					msg.setData(mybundle);
					mHandler.sendMessage(msg);
					connection.close();
					return;
				}
				else {
					//check if message_no exists in request or if it's a settings request
					if (found_data.startsWith("ip") || found_data.startsWith("kjhx")) {
						protocol_level = 1000;
					}
					else {
						protocol_level = getMessageNo(0);
					}
				}
				
				//messages that arrive in more than one part
				if (protocol_level == 0x19 ||
						protocol_level == 0x67 ||
						protocol_level == 0x65 ||
						protocol_level == 0x6F ||
						protocol_level == 0x3B ||
						protocol_level == 0x39 ||
						protocol_level == 0x6B ||
						protocol_level == 0x6D) {
					// The first data byte describes the split: its upper four bits give the number
					// of lines, and its lower four give this line's position, counted from 1. A
					// byte 31 hex means three lines with this one first, so return_message grows
					// to three entries and two more lines are read.
					int msgmeta = getData(0)[0];
					int tot_msg_length = (msgmeta & 240) >> 4;	//upper four bits hold the number of parts
					return_message = null;
					if ((msgmeta & 15) != 1) throw new IOException();	//if not first partial message
					return_message = new String[tot_msg_length];	//make a list as big as the message length
					return_message[0] = found_data;	//put first line to first item in list
					for (int q = 1; q < tot_msg_length; q++) {	//continue to read all parts from the server
						found_data = in.readLine();	//read next part
						if (found_data == null) throw new IOException();
						return_message[q] = found_data;
						// Each further line must carry position q + 1. Any other value, or a
						// missing line, aborts the whole reply as no response.
						if ((getData(q)[0] & 15) == q+1) return_message[q] = found_data;
						else {
							if (protocol_level == getMessageNo(q)) throw new IOException();
							else throw new IOException();
						}
					}
				}
				// arg1 stays 0, so the handler's default branch finishes the exchange and the
				// reply lines stay in return_message.
				Message msg = new Message();
				Bundle mybundle = new Bundle();
				mybundle.putString("1", "done");
				msg.setData(mybundle);
				mHandler.sendMessage(msg);
				connection.close();
			} catch (UnknownHostException e) {
				Message msg = new Message();
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			} catch (IOException e) {
				Message msg = new Message();
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			} finally {
				try {
					connection.close();
				} catch (IOException e) {	}
			}
		}
	}
	
	/**
	 * Checks for the server after the same network-name check as ClientThread, by waiting up to 10
	 * seconds for a UDP packet on port 20001. It ignores stored and manual addresses and makes no
	 * TCP connection. A packet is reported with code 6 carrying the text before and after ';', and
	 * silence with code 3.
	 */
	public class ServerStatusThread implements Runnable {
		String message_to_send;
		public ServerStatusThread(String message_to_send) {
			this.message_to_send = message_to_send;
		}
		
		public void run() {
			SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(ctx);
			if (shared.contains("timeout")) comm_timeout = shared.getInt("timeout", 2000);
			int port = 20001;
			Sqlhelper sql = Sqlhelper.getInstance(ctx.getApplicationContext());
			//CHECK IF ON CORRECT NETWORK
			String ssid = getCurrentSsid(ctx);
			if (ssid == null) {
				Message msg2 = new Message();
				msg2.arg1 = 30;
				mHandler.sendMessage(msg2);
				return;
			}
			String network = sql.get_setting("network");
			if (network.equals("")) {
				sql.set_setting(ssid, "network");
				network = ssid;
			}
			if (!network.equals(ssid)) {
				Message msg2 = new Message();
				msg2.arg1 = 31;
				Bundle mybundle = new Bundle();
				mybundle.putString("1", ssid);
				msg2.setData(mybundle);
				mHandler.sendMessage(msg2);
				return;
			}
			DatagramSocket dsocket = null;
			Socket connection = new Socket();
			String server_address = sql.get_setting("server_address");
			Message msg_getServerIP = new Message();
			try {
				dsocket = new DatagramSocket(port);
				dsocket.setSoTimeout(10000);
				byte[] packetData = new byte[50];
				DatagramPacket packet = new DatagramPacket(packetData, packetData.length);
				dsocket.receive(packet);
				int p = 0;
				String receivedString = "";
				while (p < 50 && packetData[p] != (byte) ';') p++;
				for(int k = 0; k < p; k++) {
					if (packetData[k] == 0) break;
					else receivedString += (char) packetData[k];
				}
				server_address = receivedString;
				receivedString = "";
				for(int k = p+1; k < 50; k++) {
					if (packetData[k] != 0) receivedString += (char) packetData[k];
					else break;
					}
				msg_getServerIP = Message.obtain();
				msg_getServerIP.arg1 = 6;
				Bundle mybundle = new Bundle();
				mybundle.putString("1", server_address);
				mybundle.putString("2", receivedString);
				msg_getServerIP.setData(mybundle);
				mHandler.sendMessage(msg_getServerIP);
				dsocket.close();
			} catch (IOException e) {
				msg_getServerIP = new Message();
				msg_getServerIP.arg1 = 3;
				mHandler.sendMessage(msg_getServerIP);
				return;
			}
			finally {
				if (dsocket!=null) dsocket.close();
			}
		}
	}
	
	/**
	 * Fills return_message with canned replies keyed by the request: text commands by name, and
	 * hex requests by the message number at characters 12 to 14, which assumes two ip bytes. A
	 * request with any other number leaves return_message unchanged.
	 */
	public void generateDemoMsg(String message_to_send) {
		if (message_to_send.equals("getclubname")) return_message[0] = "kjhxDemo club";
		else if (message_to_send.equals("getnewip")) return_message[0] = "ip12345";
		else if (message_to_send.equals("getclubnamenewversion")) return_message[0] = "kjhxyqDemo club";
		else if (message_to_send.equals("getbtsettings")) return_message[0] = "cpywzzm0";
		else if (message_to_send.contains("CALLTD")) return_message[0] = "Qno:2";
		else {
			int msg_no = Integer.parseInt(message_to_send.substring(12, 14),16);
			switch (msg_no) {
			case 0xA:	//start message
				return_message[0] = "FF 27 D8 05 0B 03 01 02 03 01 18";
				break;
			case 0x18:	//login
				return_message[0] = "FF 27 D8 1E 19 11 03 19 8F FD 00 00 00 07 DE 04 16 0F 1F 28 02 01 01 0E 01 80 01 02 01 1A 03 80 01 02 0C 27";
				break;
			case 0x28:	//submit ids
				return_message[0] = "FF 27 D8 59 29 00 00 20 44 6F 6E 61 6C 64 20 44 75 63 6B 00 00 00 00 00 00 00 00 00 00 20 57 61 6C 74 20 44 69 73 6E 65 79 00 00 00 00 00 00 00 00 00 00 20 4D 69 6D 69 20 4D 6F 75 73 65 00 00 00 00 00 00 00 00 00 00 00 20 4D 69 63 6B 65 79 20 4D 6F 75 73 65 00 00 00 00 00 00 00 12 5E";
				break;
			case 0x34:	//result
				// The first data byte selects one of four canned replies; any other value leaves
				// the previous reply in place.
				int result_no = Integer.parseInt(message_to_send.substring(15, 17), 16);
				if (result_no == 1) return_message[0] = "FF 27 D8 25 33 1B 26 00 00 00 00 12 1E 00 1B 22 00 1B 22 00 1B 1E 00 0B 27 00 0B 27 00 12 27 00 12 27 00 12 27 00 5B 1A 00 03 FF";
				else if (result_no == 2) return_message[0] = "FF 27 D8 25 33 13 29 00 13 29 00 13 2F 00 13 2D 00 14 2B 00 14 29 00 14 29 00 14 29 00 14 31 00 14 31 00 14 31 00 14 31 00 04 5B";
				else if (result_no == 3) return_message[0] = "FF 27 D8 25 33 1C 27 00 1C 27 00 1C 27 00 1C 27 00 1C 27 00 1C 27 00 1C 27 00 1C 27 00 1A 25 00 1C 2F 00 23 2F 00 23 2F 00 04 9D";
				else if (result_no == 4) return_message[0] = "FF 27 D8 25 33 06 30 00 06 30 00 06 32 00 06 30 00 53 19 00 05 30 00 05 30 00 05 32 00 05 30 00 05 2C 00 06 2C 00 46 2C 00 04 48";
				break;
			case 0x38:	//ranking
				return_message[0] = "FF 27 D8 51 39 11 00 00 1A 3F 00 07 3C 00 04 3B 00 0F 38 00 19 37 00 11 36 00 0E 35 00 0A 35 00 13 34 00 17 34 00 18 34 00 08 33 00 01 32 00 03 31 00 0D 30 00 14 30 00 10 2F 00 15 2F 00 12 2E 00 0B 2D 00 02 2D 00 06 2C 00 09 2C 00 0C 2B 00 05 2A 00 16 2A 08 0D";
				break;
			case 0x3C:	//names
				return_message[0] = "FF 27 D8 52 3D 50 20 44 6F 6E 61 6C 64 20 44 75 63 6B 00 00 00 00 00 00 00 00 4C 69 6E 6C 65 79 20 48 61 79 00 00 00 00 00 00 00 00 00 00 20 4D 69 6D 69 20 4D 6F 75 73 65 00 00 00 00 00 00 00 00 00 42 72 75 63 65 20 4B 20 44 61 77 73 6F 6E 00 00 00 00 00 00 12 63";
				break;
			case 0x48:	//unsent results: each one acknowledged with its board, NS and EW
				String ack = "";
				// For each six-byte result from character 15, keeps the board byte and the last
				// two bytes (NS and EW pair), each with its trailing space: a result "05 11 22 33
				// 01 02 " contributes "05 01 02 ". The length byte is then the number of
				// acknowledged bytes plus one.
				for (int p = 15; p + 18 < message_to_send.length(); p += 18) ack += message_to_send.substring(p, p + 3) + message_to_send.substring(p + 12, p + 18);
				return_message[0] = "FF 27 D8 " + intstrToHexstr(Integer.toString(ack.length() / 3 + 1)) + " 49 " + ack;
				return_message[0] += calculateChecksum(return_message[0]);
				break;
			case 0x50:	//submit deal
				return_message[0] = "FF 27 D8 01 51 01 51";
				break;
			case 0x52:	//submit bidding
				return_message[0] = "FF 27 D8 01 53 01 53";
				break;
			case 0x58:	//deals and makable contracts
				// The first data byte selects one of four canned deals; other values keep the
				// previous reply.
				int deal_no = Integer.parseInt(message_to_send.substring(15, 17), 16);
				if (deal_no == 1) return_message[0] = "FF 27 D8 1B 59 11 8C 25 DA A4 D4 39 7C 6F C6 71 FA 8E 01 80 64 84 48 65 98 56 84 48 65 98 57 0D 8E";
				else if (deal_no == 2) return_message[0] = "FF 27 D8 1B 59 02 A6 EF 50 B5 E4 48 5E 88 33 07 D1 2A 7F 81 CC 08 15 1A 5A 7B 08 15 1A 4A 68 0B 17";
				else if (deal_no == 3) return_message[0] = "FF 27 D8 1B 59 03 BD 9C CE F7 45 AA 22 57 61 C6 DC 00 E8 81 2C 84 54 45 98 99 84 54 45 98 99 0E 30";
				else if (deal_no == 4) return_message[0] = "FF 27 D8 1B 59 04 21 F4 BC 74 54 87 3A B5 5F C7 0A 8A B2 02 58 B5 67 71 76 56 B5 67 71 76 56 0C FE";
				break;
			case 0x6A:		//RECAP
				int r_dealno = Integer.parseInt(message_to_send.substring(15, 17), 16);
				// Recap replies replace the array with two lines, the same shape ClientThread
				// builds for a two-part reply.
				return_message = new String[2];
				if (r_dealno == 1) {
					return_message[0] = "FF 27 D8 68 6B 21 01 38 26 2E 02 13 2D 1D 03 1C 2F 53 04 05 30 36 05 55 27 21 06 03 2A 26 07 14 2B 36 08 05 2F 17 09 23 2C 0C 0A 14 31 53 0B 52 14 5C 0C 14 29 3E 0D 1A 1D 2A 0E 5B 21 08 0F 1A 28 4F 10 14 1C 60 11 12 27 53 12 1A 21 5C 13 1B 25 53 14 19 1D 43 15 26 2E 00 16 14 2E 60 17 1C 2A 19 18 14 29 47 19 00 00 32 1A 00 0F 64";
					return_message[1] = "FF 27 D8 04 6B 22 00 2A 01 BA";
				}
				else {
					return_message[0] = "FF 27 D8 68 6B 21 01 23 2A 00 02 14 29 2D 03 1C 27 4D 04 05 2C 37 05 55 25 49 06 4A 17 52 07 14 2F 09 08 05 33 2D 09 23 2C 52 0A 14 31 24 0B 52 1C 20 0C 14 2D 05 0D 12 1E 20 0E 22 18 2D 0F 1C 2C 56 10 12 20 49 11 1B 1E 24 12 1A 1D 4D 13 0C 2B 37 14 12 1C 17 15 14 34 17 16 23 2C 5B 17 01 26 12 18 14 29 3B 19 22 22 1B 1A 1B 0E 9E";
					return_message[1] = "FF 27 D8 04 6B 22 25 49 01 FE";
				}
				break;
			}
		}
	}
}
