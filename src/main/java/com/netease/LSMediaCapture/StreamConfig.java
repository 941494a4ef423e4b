package com.netease.LSMediaCapture;

public final class StreamConfig {
    int logLevel;
    MediaCaptureCore owner;
    LogListener logger;
    /**
     * These static fields are shared across instances, and setPushUrl overwrites the static pushUrl.
     */
    public static long serverTime = 0L;
    public static int heartbeatInterval = 10;
    public static int newInterval = 10;

    public static int action = 0;
    String logDir;

    public static String pushUrl;
    public static void setPushUrl(String outputPath) {
        pushUrl = outputPath;
    }

}
