package com.galvivia.bridgetab;

import android.app.Activity;

public class TDPINActivity extends Activity {
}
