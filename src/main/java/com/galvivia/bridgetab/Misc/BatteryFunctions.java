/*
 * Reads the latest battery broadcast to work out a charge percentage, then sets the hosting
 * activity's battery image to one of six pictures by level band. updateBattery calls
 * getBatteryLevel, and both rely on the context passed in being an Activity.
 */
package com.galvivia.bridgetab.Misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.ImageView;

import com.galvivia.bridgetab.R;

public class BatteryFunctions {

    Activity act;

    public BatteryFunctions(Context ctx) {
        // The cast throws ClassCastException here if the context is not an Activity.
        act = (Activity) ctx;
    }

    // get the current battery level
    public float getBatteryLevel() {
        // A null receiver registers nothing; the call only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, so no broadcast needs to arrive first.
        Intent batteryIntent = act.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // fall back to 50% when level or scale is unknown
        if(level == -1 || scale == -1) {
            return 50.0f;
        }

        // Example: level 45 of scale 50 gives 90.0, which falls in the bat4 band.
        float result = ((float)level / (float)scale) * 100.0f;

        return result;
    }

    // update battery picture with current level
    public void updateBattery() {
        ImageView batteryIcon;
        batteryIcon = (ImageView)act.findViewById(R.id.battery);

        if(batteryIcon!=null) {

            float batLevel = getBatteryLevel();

            // Each band includes its lower bound: exactly 20.0 picks bat1, 95.0 and above picks
            // bat5, and the 50.0 fallback shows bat2.
            if(batLevel<20.0f){
                batteryIcon.setImageDrawable(act.getResources().getDrawable(R.drawable.bat0));
            }
            else if (batLevel>=20.0f && batLevel<40.0f){
                batteryIcon.setImageDrawable(act.getResources().getDrawable(R.drawable.bat1));
            }
            else if (batLevel>=40.0f && batLevel<60.0f){
                batteryIcon.setImageDrawable(act.getResources().getDrawable(R.drawable.bat2));
            }
            else if (batLevel>=60.0f && batLevel<80.0f){
                batteryIcon.setImageDrawable(act.getResources().getDrawable(R.drawable.bat3));
            }
            else if (batLevel>=80.0f && batLevel<95.0f){
                batteryIcon.setImageDrawable(act.getResources().getDrawable(R.drawable.bat4));
            }
            else if (batLevel>=95.0f){
                batteryIcon.setImageDrawable(act.getResources().getDrawable(R.drawable.bat5));
            }
        }
    }
}
