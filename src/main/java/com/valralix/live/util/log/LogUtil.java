package com.valralix.live.util.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and, when init was given a directory, appends each line to app.log in it. Lines
 * below the level given to init are dropped.
 */
public class LogUtil {

    private static File file;
    private static int level = Log.VERBOSE;

    /**
     * A null path keeps logging to logcat only. Before init runs, every level passes.
     */
    public static void init(String path, int logLevel) {
        level = logLevel;
        file = path == null ? null : new File(path, "app.log");
    }

    public static void i(String tag, String msg) {
        // Priorities rise from VERBOSE (2) to ERROR (6). With level WARN (5), INFO (4) lines are
        // dropped.
        if (Log.INFO < level) {
            return;
        }
        Log.i(tag, msg);
        if (file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode for each line. A write failure goes to logcat and is
        // not rethrown.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " I/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("LogUtil", "can't write " + file, e);
        }
    }
}
