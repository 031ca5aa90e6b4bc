package com.galvivia.bridgetab;

import android.app.Activity;

public class FakeHomeActivity extends Activity {
}
