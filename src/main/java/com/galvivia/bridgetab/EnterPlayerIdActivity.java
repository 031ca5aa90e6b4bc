package com.galvivia.bridgetab;

import android.app.Activity;

public class EnterPlayerIdActivity extends Activity {
}
