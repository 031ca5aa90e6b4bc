/*
 * Handles uncaught exceptions by recording the crash and restarting the app. It turns the stack
 * trace into text, adds one to the stored crash counter, writes a log row through the shared
 * database helper, then starts the given activity class in a new task and kills its own process.
 */
package com.galvivia.bridgetab.Misc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galvivia.bridgetab.Sqlhelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class HandleExceptions implements Thread.UncaughtExceptionHandler  {

    private final Context myContext;
    private final Class<?> myActivityClass;

    public HandleExceptions(Context context, Class<?> c) {
        myContext = context;
        myActivityClass = c;
    }

    public void uncaughtException(Thread thread, Throwable exception) {

        // first save data to log table

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        exception.printStackTrace(printWriter);

        Sqlhelper db = Sqlhelper.getInstance(myContext.getApplicationContext());

        // parseInt throws if the numbercrashes setting is not numeric, which stops the handler
        // before the restart.
        int crashes = Integer.parseInt(db.get_setting("numbercrashes"));
        db.set_setting(crashes+1, "numbercrashes");

        String tablestring = "Bridgetab has crashed with exception: "+result.toString();
        db.logentry(tablestring);

        String kraschtext = result.toString();
        Log.v("kraschtext", kraschtext);


        // restart app

        Intent intent = new Intent(myContext, myActivityClass);
        // CLEAR_TASK only takes effect together with NEW_TASK; it clears any existing task before
        // the activity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(intent);
        //Kill application
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
