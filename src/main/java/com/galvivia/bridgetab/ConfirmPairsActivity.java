package com.galvivia.bridgetab;

import android.app.Activity;

public class ConfirmPairsActivity extends Activity {
}
