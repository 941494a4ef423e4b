/*
 * Holds a capture core reference and logging settings as package-visible fields.
 */
package com.netease.LSMediaCapture;

public final class CaptureConfig {
    MediaCaptureCore mediaCapturePara;
    int logLevel;
    String logPath;
    LogListener logger;
}
