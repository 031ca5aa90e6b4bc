package com.galvivia.bridgetab;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in home screen, enabled only for a moment by AdminActivity.makePrefered so that Android
 * asks which app is home. If it is ever launched it closes at once.
 */
public class FakeHomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
