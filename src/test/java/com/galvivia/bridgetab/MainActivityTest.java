package com.galvivia.bridgetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void startScreen() {
		MainActivity main = start(MainActivity.class);
		assertTrue(((CustomTextView) main.findViewById(R.id.start_version)).getText().toString().contains("1.91"));
	}
}
