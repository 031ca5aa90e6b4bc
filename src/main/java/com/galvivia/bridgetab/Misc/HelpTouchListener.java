/*
 * Decides between two outcomes by racing a one-second Timer against the finger's release. If the
 * timer fires first, TDPINActivity opens. If the release comes first and lands inside an enlarged
 * area, the timer is cancelled and help is shown. tid is written both on the UI thread and on the
 * Timer's own thread, which is why it is volatile. showHelp is static, so screens that use a plain
 * click listener call it directly.
 */
package com.galvivia.bridgetab.Misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvivia.bridgetab.R;
import com.galvivia.bridgetab.Sqlhelper;
import com.galvivia.bridgetab.TDPINActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A player screen's Help button: a short tap shows the screen's help page (showHelp), a 1 s hold
 * opens TDPINActivity.
 */
public class HelpTouchListener implements View.OnTouchListener {

    private final Activity act;
    private final String page;
    /**
     * The pending press's timer; null when no press is pending or the timer has already fired.
     */
    private volatile Timer tid;

    public HelpTouchListener(Activity a, String helppage) {
        act = a;
        page = helppage;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // The hit rect is in parent coordinates, so the touch point is moved there by adding
        // getLeft and getTop to the view-relative event coordinates.
        Rect r = new Rect();
        v.getHitRect(r);
        // Grows the rect by its own width and height on each side: a 100×50 rect at (0,0) becomes
        // (-100,-50) to (200,100), so a small slip off the button does not count as leaving it.
        r.inset(-r.width(), -r.height());
        boolean inside = r.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new Timer for each press; its task runs on the timer's thread, not the UI thread.
            final Timer t = new Timer();
            tid = t;
            t.schedule(new TimerTask() {
                public void run() {
                    act.startActivity(new Intent(act, TDPINActivity.class));
                    tid = null;
                    // Cancels the one-shot timer so its thread ends after the task.
                    t.cancel();
                }
            }, 1000);
            v.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || !inside) {
            Timer t = tid;
            tid = null;
            v.setPressed(false);
            // Null when the timer has fired or an earlier outside event already ended the press; a
            // later release then shows nothing.
            if (t != null) {
                t.cancel();
                // Help comes only from a release inside the area; leaving the area cancels without
                // help.
                if (event.getAction() == MotionEvent.ACTION_UP && inside)
                    showHelp(act, page);
            }
        }
        // Consumes every event so the view keeps getting the whole gesture.
        return true;
    }

    /** The help page assets/Help/html/page.html in a full-screen dialog, unless setting suppresshelp is "1". */
    public static void showHelp(final Activity act, String page) {
        if (Sqlhelper.getInstance(act).get_setting("suppresshelp").equals("1"))
            return;
        // Reports itself as a text editor so it can take keyboard input inside the dialog;
        // onPageFinished then hides the keyboard each time a page loads.
        WebView wv = new WebView(act) {
            public boolean onCheckIsTextEditor() {
                return true;
            }
        };
        wv.loadUrl("file:///android_asset/Help/html/" + page + ".html");
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.setWebViewClient(new WebViewClient() {
            // Links open in this same view instead of being handed to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        AlertDialog d = new AlertDialog.Builder(act).setTitle(act.getResources().getString(R.string.help_text))
                .setNegativeButton(act.getResources().getString(R.string.close), null).setView(wv).create();
        d.show();
        // Set after show, so the dialog fills the screen at the size given here.
        d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
