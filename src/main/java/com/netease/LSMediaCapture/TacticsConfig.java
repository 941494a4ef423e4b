package com.netease.LSMediaCapture;

/**
 * The rules the server sends at init (DownTacticsTask): whether to ask for another push address,
 * and the QoS parameters. The QoS defaults are MediaCaptureCore's, so a reply that carries only
 * some keys keeps the rest.
 */
public final class TacticsConfig {
    /**
     * Shared by every instance, unlike the per-connection fields below.
     */
    public static String sdkVersion;
    public static String networkType;
    MediaCaptureCore owner;
    int logLevel;
    String logDir;
    LogListener logUtil;
    String response;
    /**
     * Both flags stay off unless the server's reply turns them on.
     */
    boolean ipCenterSchedule = false;
    boolean qosParaDownload = false;
    int qosAdjustInterval = 1;
    /**
     * The default pairs run from threshold 300 with step 8 down to threshold 30 with step 2.
     */
    int qosThreshold1 = 300;
    int qosStep1 = 8;
    int qosThreshold2 = 200;
    int qosStep2 = 4;
    int qosThreshold3 = 100;
    int qosStep3 = 2;
    int qosThreshold4 = 30;
    int qosStep4 = 2;
    int qosType = 2;
    int qosMinBpsPercent = 50;
}
