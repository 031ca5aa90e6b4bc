package com.galvivia.bridgetab;

import android.app.Activity;

public class RankingActivity extends Activity {
}
