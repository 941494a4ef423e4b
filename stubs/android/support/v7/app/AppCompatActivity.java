/*
 * Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7): an Activity whose toolbar can
 * become its action bar. The platform does that work since API 21.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        // The toolbar becomes the platform action bar here, unlike the library, which keeps its
        // own behind getSupportActionBar.
        setActionBar(toolbar);
    }
}
