package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;

public class AdminServerActivityTest extends AppTest {

	@AfterClass
	public static void end() throws InterruptedException {
		stopServer();
	}

	/** Search of this screen (the stand-in's announcement); the saved address serves Main's Start, an empty one the search again. */
	@Test
	public void savedAddressServesRequestsAndEmptyClearsIt() throws Exception {
		startServer();
		serverMode();
		AdminServerActivity s = start(AdminServerActivity.class);
		TextView found = s.findViewById(R.id.server_found);
		waitFor(() -> found.length() > 0);
		assertEquals(app.getString(R.string.server_found, "stand-in", "127.0.0.1"), found.getText().toString());
		((EditText) s.findViewById(R.id.server_ip)).setText("127.0.0.2"); // nothing listens there
		click(s, R.id.button_forward);
		assertTrue(s.isFinishing());
		MainActivity m = start(MainActivity.class);
		TextView status = m.findViewById(R.id.main_comp_name);
		waitFor(() -> status.getText().toString().endsWith(": 127.0.0.2")); // the status poll is over
		click(m, R.id.start);
		assertEquals(app.getString(R.string.main_noresponse_text), replyDialogText());

		AdminServerActivity s2 = start(AdminServerActivity.class);
		waitFor(() -> ((TextView) s2.findViewById(R.id.server_found)).length() > 0);
		EditText ip = s2.findViewById(R.id.server_ip);
		assertEquals("127.0.0.2", ip.getText().toString());
		db.set_setting("127.0.0.2", "server_address"); // as a search found it before the server moved
		ip.setText("");
		click(s2, R.id.button_forward);
		assertEquals("", db.get_setting("manual_ip"));
		click(m, R.id.start);
		waitFor(() -> !db.get_setting("ip").equals("")); // the hardware ID, from the server found by the search
		assertEquals("127.0.0.1", db.get_setting("server_address"));
	}
}
