package com.netease.neliveplayer;

import android.util.Log;

/**
 * Writes the player's log lines to the Android log. The levels are NELivePlayer's NELP_LOG_*
 * values, which match android.util.Log's priorities from VERBOSE (2) to ASSERT (7); levels below
 * VERBOSE are written as VERBOSE and SILENT (8) writes nothing.
 */
public class NELogUtils {

    public void logUtil(int level, String msg, String tag) {
        if (level < NELivePlayer.NELP_LOG_SILENT) {
            // Levels below VERBOSE, such as 0 or 1, are written at VERBOSE (2).
            Log.println(Math.max(level, Log.VERBOSE), tag, msg);
        }
    }
}
