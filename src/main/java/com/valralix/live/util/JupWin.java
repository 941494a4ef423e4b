package com.valralix.live.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.valralix.live.R;

/**
 * Window setup of a screen, called after setContentView: the status bar takes the dark shade of
 * the toolbar colour.
 */
public class JupWin {

    public static void setWin(Activity activity) {
        Window window = activity.getWindow();
        // The status bar colour takes effect only with this flag set. setStatusBarColor needs API
        // 21.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
    }
}
