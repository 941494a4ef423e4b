package com.valralix.live.util.crash;

import android.content.Context;
import android.util.Log;

import com.valralix.live.util.log.LogUtil;

/**
 * Writes an uncaught exception's stack trace to the file log, then hands it to the handler that was
 * installed before (which ends the app).
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    private static AppCrashHandler instance;

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private AppCrashHandler(Context context) {
        this.context = context;
        // The earlier handler is saved before this one replaces it, so a crash still reaches it.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized AppCrashHandler getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used, and as the application context, so no
            // activity is held.
            instance = new AppCrashHandler(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logged before delegating, because the previous handler may end the process.
        LogUtil.i("crash", context.getPackageName() + " " + thread.getName() + "\n" + Log.getStackTraceString(ex));
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
