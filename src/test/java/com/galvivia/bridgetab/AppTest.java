package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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

	/** The message of the newest dialog, once one shows. */
	protected static String dialogText() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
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
