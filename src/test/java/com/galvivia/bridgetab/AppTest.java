package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's screens under Robolectric as its users reach them: a fresh database, a battery
 * broadcast for BatteryFunctions, and helpers to follow the intents the screens start, to wait for
 * the requests' worker threads, and to run the app against the stand-in server in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected Sqlhelper db;
	private static Process server;

	@Before
	public void freshApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Field f = Sqlhelper.class.getDeclaredField("instans");
		f.setAccessible(true);
		f.set(null, null);
		db = Sqlhelper.getInstance(app);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	@After
	public void dropCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Lets this test's request threads end (a status poll listens up to 10 s), so none posts its reply into the next test. */
	@After
	public void endRequests() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().startsWith(CommunicationFunctions.class.getName())) {
					t.join(11000);
					break;
				}
	}

	protected <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(app, c));
	}

	protected <T extends Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/** The next screen the app started must be c: it is started with the app's own intent. */
	protected <T extends Activity> T next(Class<T> c) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen started, expected " + c.getSimpleName(), i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, i);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the requests' worker threads and the main looper run until cond holds (10 s at most). */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** A finger's tap (down, up) at the middle of v, sent from its window's root: for views that act on touch. */
	protected static void touch(View v) {
		Matrix m = new Matrix();
		v.transformMatrixToGlobal(m); // the view's place in its window, rotations included
		float[] p = {v.getWidth() / 2f, v.getHeight() / 2f};
		m.mapPoints(p);
		float x = p[0], y = p[1];
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Stores board b of the current round for the table's pairs: 4 spades by N, t tricks, reported (1) or not (0). */
	protected void storeResult(int b, int t, int reported) {
		SavedResult r = new SavedResult();
		r.board = b;
		r.round = Integer.parseInt(db.get_setting("round"));
		r.gameid = Integer.parseInt(db.get_setting("gameid"));
		r.pair_NS = r.pair_S = Integer.parseInt(db.get_setting("pair_NS"));
		r.pair_EW = r.pair_W = Integer.parseInt(db.get_setting("pair_EW"));
		r.level = 4;
		r.suit = app.getString(R.string.new_spade);
		r.declarer = app.getString(R.string.N);
		r.tricks = t;
		r.reported = reported;
		db.setResult(r);
	}

	/** A round summary opened as the board screens open it, and its forward; through the ranking when the game shows one. */
	protected RoundSummaryActivity summaryForward() {
		RoundSummaryActivity s = start(RoundSummaryActivity.class);
		click(s, R.id.button_forward);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		if (shadowOf(app).peekNextStartedActivity().getComponent().getClassName().equals(RankingActivity.class.getName())) {
			click(next(RankingActivity.class), R.id.button_forward);
			s = next(RoundSummaryActivity.class);
		}
		return s;
	}

	/** Opens the TD menu from screen a (device_fontsize set): help held 1 s, setting tdpin typed, OK. */
	protected AdminActivity openTDMenu(Activity a) {
		a.findViewById(R.id.help_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		TDPINActivity p = next(TDPINActivity.class);
		int[] digit = {R.id.zero_button, R.id.one_button, R.id.two_button, R.id.three_button, R.id.four_button,
				R.id.five_button, R.id.six_button, R.id.seven_button, R.id.eight_button, R.id.nine_button};
		for (char c : db.get_setting("tdpin").toCharArray()) click(p, digit[c - '0']);
		click(p, R.id.button_okforward);
		assertTrue("the PIN pad must close", p.isFinishing());
		return next(AdminActivity.class);
	}

	/** Taps a's Help button briefly: the page the help dialog shows, null when no dialog opened. */
	protected static String tapHelp(Activity a) {
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			a.findViewById(R.id.help_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		idle();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		return d == before ? null : shadowOf(webView(d.getWindow().getDecorView())).getLastLoadedUrl();
	}

	private static WebView webView(android.view.View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	/** The message of the newest dialog, once one shows. */
	protected static String dialogText() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/** The message of the dialog a request ends with (the newest dialog once it is no progress dialog). */
	protected static String replyDialogText() {
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return dialogText();
	}

	/** Demo login (Start, section A, table 1) up to ConfirmPairsActivity; taps the given DummySettingsActivity boxes first. */
	protected ConfirmPairsActivity loginDemo(int... dummySettingsCheckboxIds) {
		MainActivity m = start(MainActivity.class);
		click(m, R.id.start); // the first Start fetches the hardware ID
		waitFor(() -> !db.get_setting("ip").equals(""));
		click(m, R.id.start);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		SectionActivity s = next(SectionActivity.class);
		((ViewGroup) ((ViewGroup) s.findViewById(R.id.scroll_layout_id)).getChildAt(0)).getChildAt(0).performClick();
		TableActivity t = next(TableActivity.class);
		click(t, R.id.one_button);
		click(t, R.id.button_okforward);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		DummySettingsActivity d = next(DummySettingsActivity.class);
		for (int id : dummySettingsCheckboxIds) click(d, id);
		click(d, R.id.OK);
		shadowOf(t).receiveResult(new Intent(t, DummySettingsActivity.class), Activity.RESULT_CANCELED, null);
		return next(ConfirmPairsActivity.class);
	}

	/** Server login (serverMode, Start, table 1 of the stand-in's only section) up to ConfirmPairsActivity; the stand-in then holds table 1 (a new login needs a fresh server). */
	protected ConfirmPairsActivity loginServer() {
		serverMode();
		MainActivity m = start(MainActivity.class);
		click(m, R.id.start); // the first Start fetches the hardware ID
		waitFor(() -> !db.get_setting("ip").equals(""));
		click(m, R.id.start);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		TableActivity t = next(TableActivity.class);
		click(t, R.id.one_button);
		click(t, R.id.button_okforward);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return next(ConfirmPairsActivity.class);
	}

	/** Wi-Fi connected to "club", demo mode off and the server at this machine. */
	protected void serverMode() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiInfo info = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		ShadowWifiInfo si = shadowOf(info);
		si.setSSID("club");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		db.set_setting("1", "demo");
		db.set_setting("127.0.0.1", "manual_ip");
	}

	/** Wi-Fi lost: each request then ends as "nonetwork". */
	protected void wifiOff() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** Starts the stand-in scoring server (stubs/ScoringServer.java) with a fresh game. */
	protected static void startServer(String... options) throws Exception {
		stopServer();
		String[] cmd = new String[options.length + 2];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "stubs/ScoringServer.java";
		System.arraycopy(options, 0, cmd, 2, options.length);
		server = new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(new File("target/scoring-server.log")).start();
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", 9000)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(100);
			}
		}
	}

	protected static void stopServer() throws InterruptedException {
		if (server != null) {
			server.destroy();
			server.waitFor();
			server = null;
		}
	}
}
