package com.netease.LSMediaCapture;

public final class StreamConfig {
    int state;
    MediaCaptureCore streamer;
    LogListener logger;
    /**
     * These static fields are shared across instances, and setPath overwrites the static path.
     */
    public static long startTimeMs = 0L;
    public static int minLogLevel = 10;
    public static int maxRetries = 10;

    public static int mode = 0;
    String url;

    public static String path;
    public static void setPath(String outputPath) {
        path = outputPath;
    }

}
