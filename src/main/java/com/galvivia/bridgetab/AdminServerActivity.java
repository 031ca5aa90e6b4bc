package com.galvivia.bridgetab;

import android.app.Activity;

public class AdminServerActivity extends Activity {
}
