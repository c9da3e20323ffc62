/*
 * Shows the splash layout for about half a second, then opens either the login screen or the
 * shopping screen, depending on whether a "guid" is stored in the "PREFS" preferences. A
 * background thread waits in 100 ms steps for as long as the volatile _active flag stays true. A
 * touch clears that flag and ends the wait early. On every way out of the wait, the finally block
 * picks the next activity and calls finish(), so pressing back does not return here.
 */
package mobile.sixthContinent;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * The Class SplashScreen.
 */
public class SplashScreen extends Activity {

    // Set the display time, in milliseconds.
    /** The _splash time. */
    private int _splashTime = 500;

    /** The _active. */
    private volatile boolean _active = true;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen);

        // Thread for displaying the SplashScreen
        new Thread() {
            public void run() {
                try {
                    int waited = 0;
                    // The loop ends when waited reaches _splashTime (500 ms, which is five sleeps
                    // of 100) or when a touch clears _active; a touch during a sleep still costs
                    // up to 100 ms more.
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if (_active) {
                            waited += 100;
                        }
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // This runs after normal completion and after an interruption alike, so the
                    // next screen opens whichever way the loop ended.
                    SharedPreferences pref = getSharedPreferences("PREFS", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    String guid = pref.getString("guid", "-1");
                    boolean firstLogin = pref.getBoolean("firstLogin", true);
                    // A missing "guid" key returns the "-1" default and sends the user to Login;
                    // firstLogin is written back first, and it is true when it was never stored.
                    if (guid.compareTo("-1") == 0) {
                        editor.putBoolean("firstLogin", firstLogin);
                        editor.commit();
                        startActivity(new Intent(SplashScreen.this, Login.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashScreen.this, GoToShopActivity.class));
                        finish();
                    }
                }
            }
        }.start();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    public boolean onTouchEvent(MotionEvent evt) {
        // Only ACTION_DOWN stops the splash; returning true consumes every touch event.
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            _active = false;
        }
        return true;
    }

}
