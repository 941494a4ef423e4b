/*
 * Runs a live-streaming session: it keeps capture settings, starts and stops the camera controller
 * and audio capture, feeds audio into lsMediaNative, and turns status codes from native code,
 * threads and timers into lsMessageHandler callbacks through a shared static EventHandler. A start
 * method checks the URL, launches a URL-check timer and a rules-download timer, waits for
 * urlReady, then opens the output with InitOutMedia before startVideo and startAudio begin
 * capture. Stopping runs stopAllTasks, then ReleaseTask, then handler code 3, then releaseMedia,
 * which may restart the stream. Timers sample native statistics, buffer a minute of them for
 * StatsReporter and send heartbeats.
 */
package com.netease.LSMediaCapture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.netease.LSMediaCapture.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.json.JSONObject;

/**
 * Implements the surface, audio status, music chunk, frame, finish and camera callbacks so the
 * capture components report back to this one object, which then posts numeric codes to the shared
 * handler.
 */
public final class MediaCaptureCore implements SurfaceHolder.Callback, StatusListener, ChunkListener,
                                               BufferCallback, FinishListener, CameraEventListener {
    /**
     * Shared by the static notify methods and by every timer and callback. The constructor
     * replaces it and the uninit branch of case 3 sets it to null, which is why most posters check
     * it for null first.
     */
    static EventHandler eventHandler;
    /**
     * Running audio frame index passed to AudioProcess. Each start and restart resets it to 0, and
     * onCaptureStopped sets it from the capture thread's count so a later startAudio continues the
     * numbering.
     */
    static int audioFrameCount = 0;
    /**
     * Index handed to MixAudioProcess, advanced by one for each music chunk that onChunk receives.
     */
    private static int mixFrameCount = 0;
    /**
     * Video frame index, reset at each start, updated by onFrameProcessed and handed back to the
     * capture path in startVideo so frame numbering carries on after a restart.
     */
    static int videoFrameCount = 0;
    /**
     * Both stop flags must be true before releaseMedia uninitializes the native output; handler
     * cases 3 and 13 raise them, and releaseMedia and stopAllTasks clear them again.
     */
    private static boolean mediaStopRequested = false;
    private static boolean audioStopRequested = false;
    /**
     * Set by releaseMedia just before UnInitOutMedia and cleared by each start; case 3 uses it to
     * decide between releasing now and handling a release that already happened.
     */
    static boolean livestreamReleased = false;
    String musicPath;
    int mixIntensity;
    int cameraId;
    int fps;
    int interfaceOrientation;
    int cameraPosition;
    int videoWidth;
    int videoHeight;
    int videoBitrate;
    int outputStreamType;
    int outputFormatType;
    public IntentFilter batteryFilter;
    public MediaCaptureCore.BatteryReceiver batteryReceiver;
    lsSurfaceView previewView;
    /**
     * Native statistics block filled by GetStaticsData. Slots 0 to 18 come from native code;
     * getStatistics then moves slot 18 into slot 22, overwrites slots 18 to 20 with traffic deltas
     * and puts the battery percent in slot 21. The restart path allocates it with 23 slots.
     */
    int[] staticsValues;
    /**
     * Sample buffers, each sized 60 / reportIntervalSec by initStatistics; LogSendTimerTask fills
     * one slot per tick at staticsIndex and sends them all once full.
     */
    long[] sampleTimes;
    int[] encodeFrameRates;
    int[] encodeBitRates;
    int[] setFrameRates;
    int[] setBitRates;
    int[] audioBitRates;
    int[] videoSendBitRates;
    int[] audioSendBitRates;
    int[] totalSendBitRates;
    long[] frameIntervals;
    int[] videoPreProcessTimes;
    int[] videoEncodeTimes;
    int[] videoMuxTimes;
    int[] audioPreProcessTimes;
    int[] audioEncodeTimes;
    int[] audioMuxTimes;
    int[] uploadUidTxKbps;
    int[] uploadUidRxKbps;
    int[] uploadTotalKbps;
    int[] batteryLevels;
    int[] writeFrameTimes;
    String url;
    String newUrl;
    /**
     * Next slot to fill in the sample buffers; it returns to 0 after each report and is reset by
     * initStatistics.
     */
    int staticsIndex;
    int logLevel;
    String logDir;
    LogListener logger;
    /**
     * Byte deltas from the previous getStatistics call, kept as long and narrowed to int when
     * written into the statistics.
     */
    private long uidTxDelta;
    private long uidRxDelta;
    private long totalTxDelta;
    /**
     * Each timer is recorded by the constructor of its TimerTask, so stopAllTasks and reportError
     * can cancel it later.
     */
    private Timer staticsTimer;
    private Timer collectTimer;
    private Timer heartbeatTimer;
    private Timer urlCheckTimer;
    private Timer tacticsTimer;
    /**
     * Timer ticks since the last heartbeat attempt; sendHeartbeat compares it with
     * heartbeatIntervalSec / reportIntervalSec.
     */
    private int heartbeatCounter;
    private String javaLogDir;
    private String jniLogDir;
    private StreamConfig heartbeatReporter;
    private FrameLoopThread videoSendThread;
    private int audioBitrate;
    private int sampleRate;
    private int channelConfig;
    private int channelCount;
    private int audioCodec;
    private int qosType;
    private String deviceIdFile;
    protected SurfaceHolder surfaceHolder;
    protected boolean previewReady;
    protected boolean surfaceAlive;
    CameraController videoCapture;
    lsAudioCapture audioCapture;
    MusicPlayer audioMixer;
    StatsReporter statisticsReporter;
    TacticsConfig tacticsConfig;
    CaptureConfig closeReporter;
    HeartBeatTask urlResolver;
    VideoEncodeThread backgroundVideoThread;
    AudioEncodeThread backgroundAudioThread;
    PollThread audioPump;
    GLSurfaceView glPreview;
    boolean fullRelease = false;
    boolean uninitRequested = false;
    /**
     * True while a video frame or an audio buffer is inside native processing; ReleaseTask polls
     * both and only posts the release message once both are false.
     */
    private boolean videoBusy = false;
    private boolean audioBusy = false;
    boolean audioRecording = false;
    private boolean videoRecording = false;
    /**
     * Cleared by getStatistics after ten unhealthy samples in a row and set again by the next
     * healthy one; sendHeartbeat does not send while it is false.
     */
    private boolean networkOk = true;
    /**
     * Passed to UnInitOutMedia and checked by case 3: when set, the released stream is reopened
     * with the saved settings instead of just reporting the stop.
     */
    boolean needRestart = false;
    boolean videoDisabled = false;
    private boolean audioDisabled = false;
    boolean initDone = false;
    int previewWidth = 640;
    int previewHeight = 480;
    public boolean receiverRegistered = false;
    boolean firstStatistics = true;
    private long lastUidRxBytes = 0L;
    private long lastUidTxBytes = 0L;
    private long lastTotalTxBytes = 0L;
    private boolean recordFlag = false;
    boolean multiThread = true;
    /**
     * URL-check state shared with UrlCheckTask, DownTacticsTask and onUrlReady; the start methods
     * switch to newUrl only when urlChanged is set and urlValid is false.
     */
    boolean urlValid = true;
    boolean urlChanged = false;
    boolean ipCenterSchedule = false;
    /**
     * Consecutive unhealthy statistics samples; reaching 10 posts code 38 and starts the count
     * over.
     */
    private int badNetworkCount = 0;
    /**
     * Bitrate-adaptation parameters copied into the camera controller by startVideo.
     * DownTacticsTask overwrites them when the downloaded rules allow it; the defaults pair the
     * thresholds 300, 200, 100 and 30 with the steps 8, 4, 2 and 2.
     */
    int qosAdjustInterval = 1;
    int qosThreshold1 = 300;
    int qosStep1 = 8;
    int qosThreshold2 = 200;
    int qosStep2 = 4;
    int qosThreshold3 = 100;
    int qosStep3 = 2;
    int qosThreshold4 = 30;
    int qosStep4 = 2;
    /**
     * Copied to the controller as its qosType; startVideo sets it to 0 when the session's QoS type
     * is CloseQoS.
     */
    int qosStrategy = 2;
    int qosMinBpsPercent = 50;
    /**
     * Gate the start methods poll every 100 ms. UrlCheckTask sets it one second after a start,
     * DownTacticsTask sets it when no address scheduling is requested, and onUrlReady sets it too.
     */
    boolean urlReady = false;
    /**
     * Target object for StatisticsTimerTask; while it is null getStatistics returns false and
     * nothing is sampled.
     */
    lsMediaCapture.Statistics staticsData = null;
    boolean statisticsTaskRunning = false;
    boolean sendLogTaskRunning = false;
    boolean heartbeatTaskRunning = false;
    private boolean tacticsTaskRunning = false;
    /**
     * Period in seconds of the statistics, log and heartbeat timers and the divisor that sizes the
     * sample buffers and the heartbeat count, so it must not be 0.
     */
    int reportIntervalSec = 1;
    boolean statisticsEnabled = false;
    boolean musicLock = true;
    private boolean heartbeatEnabled = false;
    /**
     * Seconds between heartbeats; a heartbeat reply carrying a different interval replaces it.
     */
    int heartbeatIntervalSec = 10;
    boolean videoStarted = false;
    boolean audioStarted = false;
    /**
     * Makes case 11 forward the RTMP URL error to the app only once per session; starts and
     * restarts clear it.
     */
    boolean rtmpErrorHandled = false;
    /**
     * Latest battery level in percent from BatteryReceiver, copied into slot 21 of each statistics
     * sample.
     */
    private int batteryPercent = 0;
    boolean cameraOpened = false;
    /**
     * Keeps handleCameraFailure from posting code 40 more than once until it is cleared again.
     */
    private boolean previewErrorSent = false;
    boolean previewStartNotified = false;
    /**
     * Selects the GPU image path for preview, mirroring and encoding instead of the plain camera
     * path.
     */
    boolean useGpuFilter = false;
    private DateFormat logTimeFormat;
    WindowManager windowManager;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;
    private PackageManager packageManager;
    private String packageName;
    private ApplicationInfo appInfo;
    private File cacheDir;
    lsMessageHandler callback;
    Context context;
    HandlerThread callbackThread;
    private Sensor accelerometer;
    private SensorManager sensorManager;

    /**
     * Stores the system services, looks up this app's ApplicationInfo so getStatistics can read
     * per-uid traffic, starts the callback HandlerThread and creates the shared EventHandler,
     * whose no-argument Handler constructor binds it to the looper of the thread running this
     * constructor. registerSensor runs while videoCapture is still unset, so it has no effect
     * until bindCallback calls it again.
     */
    public MediaCaptureCore(lsMessageHandler handler, WindowManager windowMgr, SensorManager sensorMgr,
                            WifiManager wifiMgr, TelephonyManager teleMgr, ConnectivityManager connMgr,
                            PackageManager pkgMgr, String packageName, File cacheDir, Context context, boolean useGpu) {
        // Formats the second-resolution timestamp used in JNI log file names.
        this.logTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
        this.windowManager = windowMgr;
        this.wifiManager = wifiMgr;
        this.telephonyManager = teleMgr;
        this.connectivityManager = connMgr;
        this.packageManager = pkgMgr;
        this.packageName = packageName;

        try {
            // If the package cannot be found, appInfo stays null and getStatistics then uses 0 for
            // both per-uid byte counts.
            this.appInfo = this.packageManager.getApplicationInfo(this.packageName, 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.cacheDir = cacheDir;
        this.callback = handler;
        this.context = context;
        this.callbackThread = new HandlerThread("Native_callback_thread", 10);
        this.callbackThread.start();
        this.callbackThread.getLooper();
        eventHandler = new MediaCaptureCore.EventHandler();
        this.useGpuFilter = useGpu;
        // Null when the device has no accelerometer; registerSensor then skips the listener
        // registration.
        this.accelerometer = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.sensorManager = sensorMgr;
        this.registerSensor();
        this.previewErrorSent = false;
        this.previewStartNotified = false;
    }

    /**
     * Posts code 35, which case 35 forwards to the app as the heartbeat-log error.
     */
    private static void sendHeartbeatLogError() {
        if (eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(35, "Send Heartbeat Log Error"));
        }

    }

    /**
     * Returns the telephony device id when one exists; otherwise it reuses the id stored in
     * cacheDir/deviceId.txt, or builds a new one from four random numbers and stores it so later
     * sessions report the same id. With parts 12, 345, 6789 and 5 the new id is 1234567895; its
     * length varies because the parts are joined without zero padding.
     */
    private String getDeviceId() {
        String deviceId;
        if (this.telephonyManager != null) {
            deviceId = this.telephonyManager.getDeviceId();
            if (deviceId == null) {
                this.deviceIdFile = this.cacheDir + "/deviceId.txt";

                try {
                    deviceId = readText(this.deviceIdFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // readText returns the "null" literal when no id has been stored yet
                if (deviceId == "null") {
                    // Three parts lie in 0 to 9998 and the last in 0 to 998, concatenated as
                    // decimal strings.
                    int part1 = randomInt(9999);
                    int part2 = randomInt(9999);
                    int part3 = randomInt(9999);
                    int part4 = randomInt(999);
                    deviceId = Integer.toString(part1) + Integer.toString(part2) + Integer.toString(part3)
                               + Integer.toString(part4);

                    try {
                        writeText(this.deviceIdFile, deviceId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Without a TelephonyManager the stored or freshly generated file id is the only
            // source.
            deviceId = "null";
            this.deviceIdFile = this.cacheDir + "/deviceId.txt";

            try {
                deviceId = readText(this.deviceIdFile);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (deviceId == "null") {
                int part1 = randomInt(9999);
                int part2 = randomInt(9999);
                int part3 = randomInt(9999);
                int part4 = randomInt(999);
                deviceId = Integer.toString(part1) + Integer.toString(part2) + Integer.toString(part3)
                           + Integer.toString(part4);

                try {
                    writeText(this.deviceIdFile, deviceId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return deviceId;
    }

    /**
     * Replaces the file's content with content encoded in the platform default charset; an
     * IOException reaches the caller.
     */
    private static void writeText(String filePath, String content) throws IOException {
        File file = new File(filePath);
        FileOutputStream fout = new FileOutputStream(file);
        fout.write(content.getBytes());
        fout.close();
    }

    private static int checkUrlFormat(String url) {
        String[] xUrl = url.split("\\/");
        return xUrl.length < 3 || xUrl[2].isEmpty() ? 1 : (xUrl[2].substring(0, 1).contentEquals("p") ? 0 : 1);
    }

    /**
     * Posts code 39 with the screenshot bytes, which case 39 hands to the app as message.obj.
     */
    public static void notifyScreenShot(byte[] bitmap) {
        if (eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(39, bitmap));
        }

    }

    /**
     * Reads the whole file in one call, sizing the buffer from available(), and decodes the bytes
     * as GB2312 text.
     */
    private static String readText(String filePath) throws IOException {
        File file = new File(filePath);
        if (file.exists()) {
            FileInputStream fin = new FileInputStream(file);
            byte[] buffer = new byte[fin.available()];
            fin.read(buffer);
            String res = new String(buffer, "GB2312");
            fin.close();
            return res;
        } else {
            return "null";
        }
    }

    /**
     * Posts code 15 with the boxed camera id, which case 15 forwards to the app as message.obj.
     */
    public static void notifySwitchCamera(int cameraId) {
        if (eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(15, Integer.valueOf(cameraId)));
        }

    }

    /**
     * Yields a value from 0 to bound - 1.
     */
    private static int randomInt(int bound) {
        Random random = new Random();
        return random.nextInt(bound) % (bound + 1);
    }

    /**
     * Posts code 36 so the app learns that the current camera has no flash.
     */
    public static void notifyFlashNotSupported() {
        if (eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(36, "Camera Not Support Flash"));
        }

    }

    /**
     * Posts code 23, forwarded as the statistics-log error; its companion below posts code 22 on
     * success.
     */
    public static void notifyStaticsLogError() {
        if (eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(23, "Send Statics Log Error"));
        }

    }

    public static void notifyStaticsLogFinished() {
        if (eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(22, "Send Statics Log Finished"));
        }

    }

    /**
     * Sends one encoded video packet through native code; the result is not inspected here.
     */
    public static void sendVideoPacket() {
        lsMediaNative.VideoSendPacket();
    }

    /**
     * Maps the native result: -1 to code 9, the audio processing error, and -2 to code 11, the
     * RTMP URL error; other values post nothing.
     */
    public static void sendAudioPacket() {
        int result = lsMediaNative.AudioSendPacket();
        if (result == -1 && eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(9, "AudioProcess Error"));
        } else if (result == -2 && eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(11, "RTMP URL Error"));
        }

    }

    public static String getSdkVersion() {
        return "V1.2.1";
    }

    /**
     * Drops the music mixer reference once the music ends and posts code 44 so the app can react.
     */
    @Override
    public final void onMusicFinished() {
        if (this.audioMixer != null) {
            this.audioMixer = null;
        }

        eventHandler.sendMessage(eventHandler.obtainMessage(44, "Mix Audio Finished"));
    }

    /**
     * Translates audio capture status codes -1 to -5 and -7 into handler codes 6, 24, 25, 26, 27
     * and 41 in that order; -6 and any other value post nothing.
     */
    @Override
    public final void onStatus(int errno) {
        if (errno == -1 && eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(6, "InitLiveStreaming Audio Error"));
        } else if (errno == -2 && eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(24, "Audio sampleRate not support"));
        } else if (errno == -3 && eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(25, "Audio parameters are not supported by the hardware"));
        } else if (errno == -4 && eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(26, "Audio new AudioRecord Instance failed"));
        } else if (errno == -5 && eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(27, "Audio startRecording failed"));
        } else if (errno == -7 && eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(41, "Audio startRecord permission denied"));
        }

    }

    /**
     * Records the size for later starts and for updatePreviewSize. Only on the GPU path with a GL
     * view does it restart the camera preview right away, using the display's current rotation and
     * the stored fps.
     */
    public final void setPreviewSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
        if (this.useGpuFilter && this.glPreview != null) {
            this.videoCapture.startPreview(this.glPreview.getHolder(), width, height,
                    this.windowManager.getDefaultDisplay().getRotation(), this.fps);
        }

    }

    /**
     * Copies encode size, bitrate and target frame rate onto the camera controller; with no
     * controller the values are dropped, which is why the start methods also keep them in their
     * own fields.
     */
    public final void setVideoPara(int width, int height, int bitrate, int frameRate) {
        if (this.videoCapture != null) {
            CameraController capture = this.videoCapture;
            capture.encodeWidth = width;
            capture.encodeHeight = height;
            capture.encodeBitrate = bitrate;
            capture.targetFrameRate = frameRate;
        }
    }

    /**
     * Creates the Java-side LogListener and points native logging at a new file. dir is used as a
     * plain prefix, so it needs a trailing separator: /data/logs/ gives /data/logs/java/ and
     * /data/logs/jni/. A null dir passes null paths on. The controller only receives the logger if
     * it already exists when this runs.
     */
    public final void initLogger(int level, String dir) {
        this.logLevel = level;
        this.logDir = dir;
        if (dir != null) {
            this.javaLogDir = this.logDir + "java/";
            this.jniLogDir = this.logDir + "jni/";
        } else {
            this.javaLogDir = null;
            this.jniLogDir = null;
        }

        this.logger = new LogListener();
        this.logger.level = level;
        this.logger.logDir = this.javaLogDir;
        this.logger.backupDir = this.jniLogDir;
        this.logger.openLogFile();
        if (this.videoCapture != null) {
            CameraController capture = this.videoCapture;
            capture.logLevel = this.logLevel;
            capture.javaLogDir = this.javaLogDir;
            this.videoCapture.logger = this.logger;
        }

        long now = System.currentTimeMillis();
        // The JNI log name joins a timestamp and the epoch milliseconds, as
        // log-jni-yyyy-MM-dd-HH-mm-ss-millis.log; without a JNI directory native code receives a
        // null path.
        String fileName = "log-jni-" + this.logTimeFormat.format(new Date()) + "-" + now + ".log";
        lsMediaNative.SetLogLevel(this.logLevel, this.jniLogDir != null ? this.jniLogDir + fileName : null);
    }

    /**
     * Stores the mirror flag on the controller and, on the GPU path, pushes it to the GPU image at
     * once; startVideo pushes it again when streaming starts.
     */
    public final void setMirror(boolean mirror) {
        if (this.videoCapture != null) {
            CameraController capture = this.videoCapture;

            capture.mirror = mirror;
            if (capture.useGpuImage) {
                capture.gpuImage.b(capture.mirror);
            }
        }

    }

    /**
     * Receives each captured PCM buffer while audio streaming is on. It is synchronized so buffers
     * enter AudioProcess one at a time, and audioBusy brackets the native call so ReleaseTask does
     * not post the release mid-buffer. The frame index advances even when AudioProcess fails,
     * keeping the numbering continuous.
     */
    @Override
    public final synchronized void onData(byte[] pcm) {
        if (this.audioStarted) {
            this.audioBusy = true;
            int result = lsMediaNative.AudioProcess(pcm, audioFrameCount);
            this.audioBusy = false;
            if (result == -1 && eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(9, "AudioProcess Error"));
            } else if (result == -2 && eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(11, "RTMP URL Error"));
            }

            ++audioFrameCount;
        }

    }

    /**
     * Feeds a chunk of background music into native mixing with its own running index and the
     * intensity the caller gives.
     */
    @Override
    public final void onChunk(byte[] pcm, int intensity) {
        lsMediaNative.MixAudioProcess(pcm, mixFrameCount, true, intensity);
        ++mixFrameCount;
    }

    /**
     * Fills statistics from the native block and from TrafficStats and tracks stream health. A
     * sample is healthy when the total send rate is non-zero and each enabled track of the chosen
     * stream type shows encoder output; ten unhealthy samples in a row post code 38 and clear
     * networkOk. With one-second ticks that is about ten seconds of stalled output. A null
     * argument returns false and samples nothing.
     */
    public final boolean getStatistics(lsMediaCapture.Statistics statistics) {
        if (statistics == null) {
            if (this.logger != null) {
                this.logger.log(lsMediaCapture.LS_LOG_ERROR, "staticsData is null", "error");
            }

            return false;
        } else {
            // Slots 0 to 18 are copied in native order; slot 18 is read here as the write-frame
            // time before it is reused below.
            lsMediaNative.GetStaticsData(this.staticsValues);
            statistics.videoEncodeFrameRate = this.staticsValues[0];
            statistics.videoEncodeBitRate = this.staticsValues[1];
            statistics.videoEncodeWidth = this.staticsValues[2];
            statistics.videoEncodeHeight = this.staticsValues[3];
            statistics.videoSetFrameRate = this.staticsValues[4];
            statistics.videoSetBitRate = this.staticsValues[5];
            statistics.videoSetWidth = this.staticsValues[6];
            statistics.videoSetHeight = this.staticsValues[7];
            statistics.audioEncodeBitRate = this.staticsValues[8];
            statistics.videoRealSendBitRate = this.staticsValues[9];
            statistics.audioRealSendBitRate = this.staticsValues[10];
            statistics.totalRealSendBitRate = this.staticsValues[11];
            statistics.videoPreProcessTime = this.staticsValues[12];
            statistics.videoEncodeTime = this.staticsValues[13];
            statistics.videoMuxAndSendTime = this.staticsValues[14];
            statistics.audioPreProcessTime = this.staticsValues[15];
            statistics.audioEncodeTime = this.staticsValues[16];
            statistics.audioMuxAndSendTime = this.staticsValues[17];
            statistics.writeFrameTime = this.staticsValues[18];
            // Saved to slot 22 because slot 18 is overwritten with the per-uid transmit delta a
            // few steps later, and LogSendTimerTask reads the write-frame time from slot 22.
            this.staticsValues[22] = statistics.writeFrameTime;
            // The three stream-type checks each apply only to their own type, and a disabled track
            // skips its check; the final term requires that data is actually going out.
            if ((this.outputStreamType != lsMediaCapture.HAVE_AV || this.videoDisabled || this.audioDisabled
                 || statistics.videoEncodeFrameRate != 0 || statistics.videoEncodeBitRate != 0)
                && (this.outputStreamType != lsMediaCapture.HAVE_AUDIO || this.audioDisabled || statistics.audioEncodeBitRate != 0)
                && (this.outputStreamType != lsMediaCapture.HAVE_VIDEO || this.videoDisabled
                    || statistics.videoEncodeFrameRate != 0 || statistics.videoEncodeBitRate != 0)
                && statistics.totalRealSendBitRate != 0) {
                this.networkOk = true;
                this.badNetworkCount = 0;
            } else {
                // A single healthy sample resets the count, so only consecutive failures reach the
                // limit.
                ++this.badNetworkCount;
                if (this.logger != null) {
                    this.logger.log(lsMediaCapture.LS_LOG_INFO,
                            "mLivestreamingExceptionCount is " + this.badNetworkCount, "info");
                }

                if (this.badNetworkCount >= 10) {
                    if (this.logger != null) {
                        this.logger.log(lsMediaCapture.LS_LOG_ERROR,
                                "mLivestreamingExceptionCount is " + this.badNetworkCount +
                                " will stop LiveStreaming", "error");
                    }

                    if (eventHandler != null) {
                        eventHandler.sendMessage(
                                eventHandler.obtainMessage(38, "Bad Network Detect"));
                    }

                    // Starting the count over means a lasting fault posts code 38 again after
                    // another ten samples.
                    this.networkOk = false;
                    this.badNetworkCount = 0;
                }
            }

            // TrafficStats reports -1 for unsupported counters; without appInfo the per-uid
            // readings stay 0 and so do their deltas.
            long uidTxBytes = 0L;
            long uidRxBytes = 0L;
            if (this.appInfo != null) {
                uidRxBytes = TrafficStats.getUidRxBytes(this.appInfo.uid);
                uidTxBytes = TrafficStats.getUidTxBytes(this.appInfo.uid);
            }

            long totalTxBytes = TrafficStats.getTotalTxBytes();
            // The first sample has no earlier reading to subtract, so it only records baselines
            // and reports 0, or -1 for an unsupported counter.
            if (this.firstStatistics) {
                if (uidTxBytes != -1L) {
                    // The chained assignment writes the same value into the statistics object and
                    // into the native-order block that LogSendTimerTask samples.
                    statistics.UidTxBytes = this.staticsValues[18] = 0;
                } else {
                    statistics.UidTxBytes = this.staticsValues[18] = -1;
                }

                if (uidRxBytes != -1L) {
                    statistics.UidRxBytes = this.staticsValues[19] = 0;
                } else {
                    statistics.UidRxBytes = this.staticsValues[19] = -1;
                }

                if (totalTxBytes != -1L) {
                    statistics.TotalTxBytes = this.staticsValues[20] = 0;
                } else {
                    statistics.TotalTxBytes = this.staticsValues[20] = -1;
                }

                this.lastUidTxBytes = uidTxBytes;
                this.lastUidRxBytes = uidRxBytes;
                this.lastTotalTxBytes = totalTxBytes;
                this.firstStatistics = false;
            } else {
                if (uidTxBytes != -1L) {
                    // Bytes since the previous sample: a counter that went from 1,000,000 to
                    // 1,080,000 reports 80,000. The long delta is narrowed to int for the
                    // statistics block.
                    this.uidTxDelta = uidTxBytes - this.lastUidTxBytes;
                    statistics.UidTxBytes = this.staticsValues[18] = (int) this.uidTxDelta;
                } else {
                    statistics.UidTxBytes = this.staticsValues[18] = -1;
                }

                if (uidRxBytes != -1L) {
                    this.uidRxDelta = uidRxBytes - this.lastUidRxBytes;
                    statistics.UidRxBytes = this.staticsValues[19] = (int) this.uidRxDelta;
                } else {
                    statistics.UidRxBytes = this.staticsValues[19] = -1;
                }

                if (totalTxBytes != -1L) {
                    this.totalTxDelta = totalTxBytes - this.lastTotalTxBytes;
                    statistics.TotalTxBytes = this.staticsValues[20] = (int) this.totalTxDelta;
                } else {
                    statistics.TotalTxBytes = this.staticsValues[20] = -1;
                }

                this.lastUidTxBytes = uidTxBytes;
                this.lastUidRxBytes = uidRxBytes;
                this.lastTotalTxBytes = totalTxBytes;
            }

            // Battery percent comes from BatteryReceiver, not native code; it is 0 until the first
            // broadcast arrives.
            statistics.percent = this.staticsValues[21] = this.batteryPercent;
            return true;
        }
    }

    /**
     * Starts a default audio-plus-video RTMP session at the preview size: 600000 bps video, or
     * 300000 on 3G, 20 fps, 44100 Hz stereo AAC at 64000 bps, QoS on and landscape. It blocks the
     * calling thread until urlReady is set, and returns true only when InitOutMedia returns 0;
     * each failure is also posted as a handler code.
     */
    public final boolean startWithUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            eventHandler.sendMessage(eventHandler.obtainMessage(46, "URL Is Empty"));
            return false;
        } else if(checkUrlFormat(url) == 1 && eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(45, "URL Format Not Right"));
            return false;
        } else {
            // On the GPU path mirroring is switched on before the session starts.
            if(this.useGpuFilter) {
                this.setMirror(true);
            }

            this.url = url;
            this.videoWidth = this.previewWidth;
            this.videoHeight = this.previewHeight;
            this.videoBitrate = 600000;
            // The URL check fires after one second and sets urlReady whether or not the rules
            // download has finished, so the wait below lasts about a second at most; the rules
            // download starts at once and may replace the QoS settings or start address
            // resolution.
            Timer urlTimer = new Timer();
            Timer tacticsTimer = new Timer();
            urlTimer.schedule(new MediaCaptureCore.UrlCheckTask(urlTimer), 1000L);
            tacticsTimer.schedule(new MediaCaptureCore.DownTacticsTask(tacticsTimer), 0L);
            // Marks the two timers for cancellation in stopAllTasks.
            this.tacticsTaskRunning = true;
            // On 3G the bitrate is capped at 300000: 600000 becomes 300000, while 250000 would
            // stay as it is.
            if(this.getNetworkType().equals("3G")) {
                this.videoBitrate = this.videoBitrate <= 300000?this.videoBitrate:300000;
            }

            this.sampleRate = 44100;
            this.channelConfig = 16;
            this.channelCount = 2;
            this.audioBitrate = 64000;
            this.audioCodec = lsMediaCapture.LS_AUDIO_CODEC_AAC;
            this.qosType = lsMediaCapture.OpenQoS;
            // Frame counters and the one-shot RTMP error flag start fresh for the new session.
            videoFrameCount = 0;
            audioFrameCount = 0;
            this.rtmpErrorHandled = false;
            this.outputStreamType = lsMediaCapture.HAVE_AV;
            this.outputFormatType = lsMediaCapture.RTMP;
            // The next getStatistics call records traffic baselines instead of deltas.
            this.firstStatistics = true;
            this.url = url;
            livestreamReleased = false;
            this.setOrientation(lsMediaCapture.CAMERA_ORIENTATION_LANDSCAPE);
            // The controller gets 20 fps directly; the fps field is not changed on this path.
            this.setVideoPara(this.videoWidth, this.videoHeight, this.videoBitrate, 20);

            // wait until the URL check or the tactics download has finished
            while(!this.urlReady) {
                // Sleeps in 100 ms steps; an interrupt is printed and the loop keeps waiting.
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // urlValid is false only after UrlCheckTask found urlChanged set, so the replacement
            // address is taken only in that case; otherwise the URL passed in is kept.
            if(this.urlChanged && !this.urlValid) {
                if(this.logger != null) {
                    this.logger.log(lsMediaCapture.LS_LOG_INFO, "get new url, continue init, url is " + this.newUrl, "info");
                }

                this.url = this.newUrl;
            } else if(this.logger != null) {
                this.logger.log(lsMediaCapture.LS_LOG_INFO, "not get new url, continue init, url is " + this.url, "info");
            }

            // initStatistics must run before InitOutMedia because the connect result below is
            // reported through the statisticsReporter it creates.
            this.initStatistics();
            long startTime = System.currentTimeMillis();
            // Result codes: 0 opens the output, -2 means the URL was not authenticated and posts
            // code 16, -1 means the output could not be opened and posts code 4; any other value
            // posts code 5.
            int ret = lsMediaNative.InitOutMedia(this.url, this.outputFormatType, this.outputStreamType, 0);
            if(ret == -2 && eventHandler != null) {
                this.statisticsReporter.reportConnectStats(false, startTime);
                eventHandler.sendMessage(eventHandler.obtainMessage(16, "URL Not Authenticated"));
                return false;
            } else if(ret == -1 && eventHandler != null) {
                this.statisticsReporter.reportConnectStats(false, startTime);
                eventHandler.sendMessage(eventHandler.obtainMessage(4, "InitLiveStreaming Outfile Error"));
                return false;
            } else {
                // Only success sets initDone, which the restart path in case 3 checks before it
                // starts capture.
                if(ret == 0) {
                    this.statisticsReporter.reportConnectStats(true, startTime);
                    this.initDone = true;
                }

                if(ret != 0 && eventHandler != null) {
                    eventHandler.sendMessage(eventHandler.obtainMessage(5, "InitLiveStreaming Video Error"));
                }

                return ret == 0;
            }
        }
    }

    /**
     * Same flow as startWithUrl, but video size, bitrate, fps, camera position and interface
     * orientation come from the given parameters; audio uses the same fixed defaults and the
     * stream is audio plus video over RTMP.
     */
    public final boolean startWithVideoPara(String url, lsMediaCapture.LSLiveStreamingParaCtx.LSVideoParaCtx sLSVideoParaCtx) {
        if(TextUtils.isEmpty(url)) {
            eventHandler.sendMessage(eventHandler.obtainMessage(46, "URL Is Empty"));
            return false;
        } else if(checkUrlFormat(url) == 1 && eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(45, "URL Format Not Right"));
            return false;
        } else {
            if(this.useGpuFilter) {
                this.setMirror(true);
            }

            this.url = url;
            Timer urlTimer = new Timer();
            Timer tacticsTimer = new Timer();
            urlTimer.schedule(new MediaCaptureCore.UrlCheckTask(urlTimer), 1000L);
            tacticsTimer.schedule(new MediaCaptureCore.DownTacticsTask(tacticsTimer), 0L);
            this.tacticsTaskRunning = true;
            this.url = url;
            livestreamReleased = false;
            videoFrameCount = 0;
            audioFrameCount = 0;
            this.rtmpErrorHandled = false;
            this.outputStreamType = lsMediaCapture.HAVE_AV;
            this.outputFormatType = lsMediaCapture.RTMP;
            // Unlike startWithUrl, this path stores fps, so a restart in case 3 reuses it.
            this.videoWidth = sLSVideoParaCtx.width;
            this.videoHeight = sLSVideoParaCtx.height;
            this.videoBitrate = sLSVideoParaCtx.bitrate;
            this.fps = sLSVideoParaCtx.fps;
            this.cameraPosition = sLSVideoParaCtx.cameraPosition.cameraPosition;
            this.interfaceOrientation = sLSVideoParaCtx.interfaceOrientation.interfaceOrientation;
            if(this.getNetworkType().equals("3G")) {
                this.videoBitrate = this.videoBitrate <= 300000?this.videoBitrate:300000;
            }

            this.audioBitrate = 64000;
            this.sampleRate = 44100;
            this.channelConfig = 16;
            this.channelCount = 2;
            this.audioCodec = lsMediaCapture.LS_AUDIO_CODEC_AAC;
            this.qosType = lsMediaCapture.OpenQoS;
            this.firstStatistics = true;
            // The requested orientation reaches the controller before its encode parameters are
            // set.
            this.setOrientation(this.interfaceOrientation);
            this.setVideoPara(this.videoWidth, this.videoHeight, this.videoBitrate, this.fps);

            while(!this.urlReady) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if(this.urlChanged && !this.urlValid) {
                if(this.logger != null) {
                    this.logger.log(lsMediaCapture.LS_LOG_INFO, "get new url, continue init, url is " + this.newUrl, "info");
                }

                this.url = this.newUrl;
            } else if(this.logger != null) {
                this.logger.log(lsMediaCapture.LS_LOG_INFO, "not get new url, continue init, url is " + this.url, "info");
            }

            // Statistics are set up before InitOutMedia because the connect report below needs
            // statisticsReporter.
            this.initStatistics();
            long startTime = System.currentTimeMillis();
            int ret = lsMediaNative.InitOutMedia(this.url, this.outputFormatType, this.outputStreamType, 0);
            if(ret == -2 && eventHandler != null) {
                this.statisticsReporter.reportConnectStats(false, startTime);
                eventHandler.sendMessage(eventHandler.obtainMessage(16, "URL Not Authenticated"));
                return false;
            } else if(ret == -1 && eventHandler != null) {
                this.statisticsReporter.reportConnectStats(false, startTime);
                eventHandler.sendMessage(eventHandler.obtainMessage(4, "InitLiveStreaming Outfile Error"));
                return false;
            } else {
                if(ret == 0) {
                    this.statisticsReporter.reportConnectStats(true, startTime);
                    this.initDone = true;
                }

                if(ret != 0 && eventHandler != null) {
                    eventHandler.sendMessage(eventHandler.obtainMessage(5, "InitLiveStreaming Video Error"));
                }

                return ret == 0;
            }
        }
    }

    /**
     * Fully parameterized start: stream type, output format, video, audio and QoS settings all
     * come from the context, and only the channel count is fixed at 2. For stream types with video
     * the native output is opened only if the camera has already opened; otherwise it logs a
     * warning and returns false without posting a code.
     */
    public final boolean startWithParaCtx(String url, lsMediaCapture.LSLiveStreamingParaCtx sLSLiveStreamingParaCtx) {
        // An audio-only stream produces no video frames, so the GPU path is turned off before the
        // mirror step below.
        if(this.useGpuFilter && sLSLiveStreamingParaCtx.eOutStreamType.outputStreamType == lsMediaCapture.HAVE_AUDIO) {
            this.useGpuFilter = false;
        }

        if(TextUtils.isEmpty(url)) {
            eventHandler.sendMessage(eventHandler.obtainMessage(46, "URL Is Empty"));
            return false;
        } else if(checkUrlFormat(url) == 1 && eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(45, "URL Format Not Right"));
            return false;
        } else {
            if(this.useGpuFilter) {
                this.setMirror(true);
            }

            this.url = url;
            Timer urlTimer = new Timer();
            Timer tacticsTimer = new Timer();
            urlTimer.schedule(new MediaCaptureCore.UrlCheckTask(urlTimer), 1000L);
            tacticsTimer.schedule(new MediaCaptureCore.DownTacticsTask(tacticsTimer), 0L);
            this.tacticsTaskRunning = true;
            livestreamReleased = false;
            videoFrameCount = 0;
            audioFrameCount = 0;
            this.rtmpErrorHandled = false;
            this.outputFormatType = sLSLiveStreamingParaCtx.eOutFormatType.outputFormatType;
            this.outputStreamType = sLSLiveStreamingParaCtx.eOutStreamType.outputStreamType;
            this.videoWidth = sLSLiveStreamingParaCtx.sLSVideoParaCtx.width;
            this.videoHeight = sLSLiveStreamingParaCtx.sLSVideoParaCtx.height;
            this.videoBitrate = sLSLiveStreamingParaCtx.sLSVideoParaCtx.bitrate;
            this.fps = sLSLiveStreamingParaCtx.sLSVideoParaCtx.fps;
            this.interfaceOrientation = sLSLiveStreamingParaCtx.sLSVideoParaCtx.interfaceOrientation.interfaceOrientation;
            if(this.getNetworkType().equals("3G")) {
                this.videoBitrate = this.videoBitrate <= 300000?this.videoBitrate:300000;
            }

            this.audioBitrate = sLSLiveStreamingParaCtx.sLSAudioParaCtx.bitrate;
            this.sampleRate = sLSLiveStreamingParaCtx.sLSAudioParaCtx.samplerate;
            this.channelConfig = sLSLiveStreamingParaCtx.sLSAudioParaCtx.channelConfig;
            this.channelCount = 2;
            this.audioCodec = sLSLiveStreamingParaCtx.sLSAudioParaCtx.codec.audioCODECType;
            this.qosType = sLSLiveStreamingParaCtx.sLSQoSParaCtx.qosType;
            this.firstStatistics = true;
            this.setOrientation(this.interfaceOrientation);
            // Encode settings reach the controller before the wait, so they are in place whichever
            // URL the wait ends with.
            this.setVideoPara(this.videoWidth, this.videoHeight, this.videoBitrate, this.fps);

            while(!this.urlReady) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if(this.urlChanged && !this.urlValid) {
                if(this.logger != null) {
                    this.logger.log(lsMediaCapture.LS_LOG_INFO, "get new url, continue init, url is " + this.newUrl, "info");
                }

                this.url = this.newUrl;
            } else if(this.logger != null) {
                this.logger.log(lsMediaCapture.LS_LOG_INFO, "not get new url, continue init, url is " + this.url, "info");
            }

            // Audio-only streams skip the camera check; AV and video-only streams need
            // cameraOpened, which handleCameraFailure clears.
            if((this.outputStreamType != lsMediaCapture.HAVE_AV && this.outputStreamType != lsMediaCapture.HAVE_VIDEO) || this.cameraOpened) {
                this.initStatistics();
                long startTime = System.currentTimeMillis();
                int ret = lsMediaNative.InitOutMedia(this.url, this.outputFormatType, this.outputStreamType, 0);
                if(ret == -2 && eventHandler != null) {
                    this.statisticsReporter.reportConnectStats(false, startTime);
                    eventHandler.sendMessage(eventHandler.obtainMessage(16, "URL Not Authenticated"));
                    return false;
                } else if(ret == -1 && eventHandler != null) {
                    this.statisticsReporter.reportConnectStats(false, startTime);
                    eventHandler.sendMessage(eventHandler.obtainMessage(4, "InitLiveStreaming Outfile Error"));
                    return false;
                } else {
                    if(ret == 0) {
                        this.statisticsReporter.reportConnectStats(true, startTime);
                        this.initDone = true;
                    }

                    if(ret != 0 && eventHandler != null) {
                        eventHandler.sendMessage(eventHandler.obtainMessage(5, "InitLiveStreaming Video Error"));
                    }

                    return ret == 0;
                }
            } else {
                if(this.logger != null) {
                    this.logger.log(lsMediaCapture.LS_LOG_WARNING, "camera not opened, dont call InitOutMedia", "warning");
                }

                return false;
            }
        }
    }

    /**
     * Hands the sensor manager and accelerometer to the camera controller and registers the
     * controller as their listener at the UI delay. Does nothing while videoCapture is null, as
     * during the constructor.
     */
    public final void registerSensor() {
        if (this.videoCapture != null) {
            CameraController capture = this.videoCapture;
            capture.sensorManager = this.sensorManager;
            capture.accelerometer = this.accelerometer;
            if (capture.sensorManager != null && capture.accelerometer != null) {
                capture.sensorManager.registerListener(capture, capture.accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }

    }

    /**
     * Called when audio capture ends: stops the capture thread, records its final frame count so a
     * later startAudio continues from it, and posts code 31.
     */
    @Override
    public final void onCaptureStopped(int frameCount) {
        if (this.audioCapture != null) {
            this.audioCapture.interrupt();
            this.audioCapture = null;
        }

        // The count from the capture thread replaces the shared index, so the next setStartSend
        // resumes numbering from there.
        audioFrameCount = frameCount;
        if (eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(31, "Stop Audio Capture Finished"));
        }

    }

    /**
     * Only reaches an existing controller; the value is not stored on this object.
     */
    public final void setOrientation(int orientation) {
        if (this.videoCapture != null) {
            this.videoCapture.interfaceOrientation = orientation;
        }

    }

    /**
     * Runs on each heartbeat timer tick while heartbeats are enabled and the stream is active. A
     * heartbeat is sent when the tick counter reaches heartbeatIntervalSec / reportIntervalSec and
     * the network looks healthy: starting from 9 with 10 / 1, the first tick sends, then every
     * tenth tick. The reply may set the server time, stop capture or change the interval; any
     * failure posts code 35. It returns true in every case.
     */
    public final boolean sendHeartbeat() {
        if (this.heartbeatEnabled && (this.videoStarted || this.audioStarted)) {
            ++this.heartbeatCounter;
            if (this.heartbeatCounter == this.heartbeatIntervalSec / this.reportIntervalSec &&
                this.networkOk) {
                StreamConfig reporter = this.heartbeatReporter;
                HttpURLConnection connection = null;
                try {
                    // Heartbeat reports go to a fixed statistics endpoint with report type 1 in
                    // the path.
                    URL heartbeatUrl = new URL("http://stats.example/sdkstats/report/type=1?version=1");
                    JSONObject request = new JSONObject();
                    // The body carries only the push URL held by StreamConfig; the slashes
                    // JSONObject escapes are restored so the URL is sent as given.
                    request.put("push_url", StreamConfig.pushUrl);
                    String body = request.toString().replace("\\/", "/");
                    connection = (HttpURLConnection) heartbeatUrl.openConnection();
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    // Connect and read each allow 30 seconds; this runs on the heartbeat timer's
                    // single thread, so a slow server delays the following ticks.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.getOutputStream().write(body.getBytes());
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        // Reads the whole body in 1 KB pieces before parsing it as JSON.
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                        }
                        String responseText = outputStream.toString();
                        outputStream.close();
                        inputStream.close();
                        JSONObject response = new JSONObject(responseText);
                        if (response.has("time")) {
                            StreamConfig.serverTime = (Long) response.get("time");
                        }
                        // action 1: the server asks to stop the live stream
                        if (response.has("action")
                                && (StreamConfig.action = ((Integer) response.get("action")).intValue()) == 1) {
                            // Clearing videoStarted and audioStarted also ends further heartbeats,
                            // since sendHeartbeat needs one of them; only capture is stopped here,
                            // and code 33 lets the app decide what to do with the stream.
                            MediaCaptureCore owner = reporter.owner;
                            owner.videoStarted = false;
                            owner.audioStarted = false;
                            if (owner.videoCapture != null) {
                                owner.videoCapture.stopCapture();
                            }
                            if (owner.audioCapture != null) {
                                owner.audioCapture.setRecord(false);
                            }
                            if (eventHandler != null) {
                                eventHandler.sendMessage(
                                        eventHandler.obtainMessage(33, "Server Command Stop Livestreaming"));
                            }
                        }
                        // The interval is adopted only when it differs from the one StreamConfig
                        // last recorded; the counter reset below then makes the next send wait for
                        // the new number of ticks.
                        if (response.has("interval")
                                && (StreamConfig.newInterval = ((Integer) response.get("interval")).intValue())
                                != StreamConfig.heartbeatInterval) {
                            reporter.owner.heartbeatIntervalSec = StreamConfig.newInterval;
                            StreamConfig.heartbeatInterval = StreamConfig.newInterval;
                        }
                        if (reporter.logger != null) {
                            reporter.logger.log(lsMediaCapture.LS_LOG_INFO, "send heartbeat log finished", "info");
                        }
                        if (eventHandler != null) {
                            eventHandler.sendMessage(
                                    eventHandler.obtainMessage(34, "Send Heartbeat Log Finished"));
                        }
                    } else {
                        // A non-200 status is logged and posted as code 35 without reading the
                        // body.
                        if (reporter.logger != null) {
                            reporter.logger.log(lsMediaCapture.LS_LOG_ERROR, "send statics log failed code: " + responseCode, "error");
                        }
                        sendHeartbeatLogError();
                    }
                } catch (IOException e) {
                    sendHeartbeatLogError();
                    if (reporter.logger != null) {
                        reporter.logger.log(lsMediaCapture.LS_LOG_ERROR, "send heartbeat log error:IOException:" + e, "error");
                    }
                } catch (Exception e) {
                    sendHeartbeatLogError();
                    if (reporter.logger != null) {
                        reporter.logger.log(lsMediaCapture.LS_LOG_ERROR, "send heartbeat log error:Exception:" + e, "error");
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Reset after every attempt, successful or not, so a failed heartbeat is retried a
                // full interval later rather than on the next tick.
                this.heartbeatCounter = 0;
            } else if (!this.networkOk) {
                // While networkOk is false the counter is reset on each tick, so heartbeats resume
                // a full interval after the network recovers.
                this.heartbeatCounter = 0;
            }
        }

        return true;
    }

    /**
     * Picks the capture frame rate from the preview size, 15 fps for 320x240 and 20 fps for every
     * other size, stores it in fps and restarts the camera preview on previewView with the current
     * display rotation.
     */
    public final void updatePreviewSize() {
        int fps = 20;
        if (this.previewWidth == 1280 && this.previewHeight == 720) {
            fps = 20;
        } else if (this.previewWidth == 640 && this.previewHeight == 480) {
            fps = 20;
        } else if (this.previewWidth == 320 && this.previewHeight == 240) {
            fps = 15;
        }

        this.fps = fps;
        if (this.videoCapture != null && this.previewView != null) {
            this.videoCapture.startPreview(this.previewView.getHolder(), this.previewWidth,
                    this.previewHeight,
                    this.windowManager.getDefaultDisplay().getRotation(), fps);
        }

    }

    /**
     * Ends the videoBusy window that onFrameReceived opened and records the native frame count,
     * which startVideo hands back to the capture path.
     */
    @Override
    public final void onFrameProcessed(int frameCount) {
        videoFrameCount = frameCount;
        this.videoBusy = false;
    }

    /**
     * Begins shutdown: sends the close notice on its own timer, unregisters the battery receiver,
     * schedules ReleaseTask, stops the tracks the stream type uses and cancels the statistics,
     * log, heartbeat and rules timers. The native output is not released here; that follows when
     * ReleaseTask posts code 3 and case 3 raises both stop flags before calling releaseMedia.
     */
    public final void stopAllTasks() {
        (new Timer()).schedule(new MediaCaptureCore.CloseHeartbeatTask(), 0L);
        if (this.logger != null) {
            this.logger.log(lsMediaCapture.LS_LOG_INFO, "start send close heartbeat task", "info");
        }

        // Guarded because Context.unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        if (this.receiverRegistered) {
            this.context.unregisterReceiver(this.batteryReceiver);
            this.receiverRegistered = false;
        }

        Timer releaseTimer = new Timer();
        // ReleaseTask runs two seconds later, after the stop calls below have run, and then waits
        // on the busy flags itself.
        releaseTimer.schedule(new MediaCaptureCore.ReleaseTask(releaseTimer), 2000L);
        audioStopRequested = false;
        mediaStopRequested = false;
        // Only the tracks the stream type uses are stopped; an unrecognized type stops neither.
        if (this.outputStreamType == lsMediaCapture.HAVE_VIDEO) {
            this.stopVideo();
        } else if (this.outputStreamType == lsMediaCapture.HAVE_AUDIO) {
            this.stopAudio();
        } else if (this.outputStreamType == lsMediaCapture.HAVE_AV) {
            this.stopVideo();
            this.stopAudio();
        }

        // With heartbeatEnabled false, sendHeartbeat stops sending even if its timer were still to
        // fire.
        this.heartbeatEnabled = false;
        if (this.statisticsTaskRunning) {
            this.staticsTimer.cancel();
            this.statisticsTaskRunning = false;
        }

        if (this.logger != null) {
            this.logger.log(lsMediaCapture.LS_LOG_INFO, "close send statics task", "info");
        }

        if (this.sendLogTaskRunning) {
            this.collectTimer.cancel();
            this.sendLogTaskRunning = false;
        }

        if (this.logger != null) {
            this.logger.log(lsMediaCapture.LS_LOG_INFO, "close send log task", "info");
        }

        if (this.heartbeatTaskRunning) {
            this.heartbeatTimer.cancel();
            this.heartbeatTaskRunning = false;
        }

        if (this.logger != null) {
            this.logger.log(lsMediaCapture.LS_LOG_INFO, "close send heartbeat task", "info");
        }

        // The URL check and rules timers share one flag, so both are cancelled together;
        // cancelling a Timer whose single task already ran is harmless.
        if (this.tacticsTaskRunning) {
            this.urlCheckTimer.cancel();
            this.tacticsTimer.cancel();
            this.tacticsTaskRunning = false;
        }

        if (this.logger != null) {
            this.logger.log(lsMediaCapture.LS_LOG_INFO, "close get downTactics task", "info");
        }

    }

    /**
     * Translates video-side error codes -1 to -11 into handler codes 10, 11, 12, 13, 5, 7, 17, 18,
     * 19, 20 and 42 in that order. Code -2 also cancels the statistics, log and heartbeat timers
     * before posting the RTMP URL error; other values post nothing.
     */
    public final void reportError(int errno) {
        if (errno == -1 && eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(10, "VideoProcess Error"));
        } else {
            if (errno == -2) {
                if (this.statisticsTaskRunning) {
                    this.staticsTimer.cancel();
                    this.statisticsTaskRunning = false;
                }

                if (this.sendLogTaskRunning) {
                    this.collectTimer.cancel();
                    this.sendLogTaskRunning = false;
                }

                if (this.heartbeatTaskRunning) {
                    this.heartbeatTimer.cancel();
                    this.heartbeatTaskRunning = false;
                }

                if (this.logger != null) {
                    this.logger.log(lsMediaCapture.LS_LOG_ERROR, "network error, so close send heartBeat", "error");
                }

                if (eventHandler != null) {
                    eventHandler.sendMessage(eventHandler.obtainMessage(11, "RTMP URL Error"));
                }
            } else if (errno == -3 && eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(12, "QoS To Stop LiveStreaming"));
            } else if (errno == -4 && eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(13, "HW Video Packet Error, especially first frame"));
            } else if (errno == -5 && eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(5, "InitLiveStreaming Video Error"));
            } else if (errno == -6 && eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(7, "StartLiveStreaming Error"));
            } else if (errno == -7 && eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(17, "WaterMark Init Error"));
            } else if (errno == -8 && eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(18, "WaterMark Pic Out Of Video Error"));
            } else if (errno == -9 && eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(19, "WaterMark Para Illegal Error"));
            } else if (errno == -10 && eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(20, "Camera Preview Size Not Support"));
            } else if (errno == -11 && eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(42, "Set Camera ID Error"));
            }

        }
    }

    /**
     * Starts the video side of a session. For AV and video-only streams it requires cameraOpened,
     * otherwise it only logs and returns false. It pushes the current QoS parameters into the
     * controller, then either configures the GPU image path or resumes the plain capture path at
     * the current frame index. Returns true only when a controller exists; a missing controller
     * posts code 7.
     */
    public final boolean startVideo() {
        boolean started = false;
        // The frame loop thread is created only when recordFlag is set and none exists; stopVideo
        // drops it again.
        if (this.videoSendThread == null && this.recordFlag) {
            this.videoSendThread = new FrameLoopThread();
            this.videoSendThread.streamer = this;
            this.videoSendThread.running = this.recordFlag;
            this.videoSendThread.start();
        }

        if ((this.outputStreamType != lsMediaCapture.HAVE_AV && this.outputStreamType != lsMediaCapture.HAVE_VIDEO) || this.cameraOpened) {
            this.videoRecording = true;
            this.videoStarted = true;
            if (this.videoCapture != null) {
                // With QoS closed the strategy field is set to 0 and keeps that value for later
                // starts in this object.
                if (this.qosType == lsMediaCapture.CloseQoS) {
                    this.qosStrategy = 0;
                }

                CameraController capture = this.videoCapture;
                capture.qosAdjustInterval = this.qosAdjustInterval;
                capture.qosThreshold1 = this.qosThreshold1;
                capture.qosStep1 = this.qosStep1;
                capture.qosThreshold2 = this.qosThreshold2;
                capture.qosStep2 = this.qosStep2;
                capture.qosThreshold3 = this.qosThreshold3;
                capture.qosStep3 = this.qosStep3;
                capture.qosThreshold4 = this.qosThreshold4;
                capture.qosStep4 = this.qosStep4;
                capture.qosType = this.qosStrategy;
                capture.qosMinBpsPercent = this.qosMinBpsPercent;
                this.videoCapture.recordFlag = this.recordFlag;
                // On the GPU path the controller's bitrate, frame rate, size, QoS, record and
                // watermark settings are copied onto fields of gpuImage.a along with the current
                // video frame index, and the mirror flag is pushed before and after.
                if (this.useGpuFilter) {
                    CameraController gpuCapture = this.videoCapture;
                    int frameCount = videoFrameCount;
                    gpuCapture.gpuImage.a(true);
                    gpuCapture.gpuImage.a.R = frameCount;
                    gpuCapture.gpuImage.b(gpuCapture.mirror);
                    GPUImage gpuImage = gpuCapture.gpuImage;
                    jp.co.cyberagent.android.gpuimage.m renderer = gpuImage.a;
                    renderer.l = gpuCapture.encodeBitrate;
                    renderer.m = gpuCapture.targetFrameRate;
                    renderer.h = gpuCapture.encodeWidth;
                    renderer.i = gpuCapture.encodeHeight;
                    renderer.n = gpuCapture.qosAdjustInterval;
                    renderer.o = gpuCapture.qosThreshold1;
                    renderer.s = gpuCapture.qosStep1;
                    renderer.p = gpuCapture.qosThreshold2;
                    renderer.t = gpuCapture.qosStep2;
                    renderer.q = gpuCapture.qosThreshold3;
                    renderer.u = gpuCapture.qosStep3;
                    renderer.r = gpuCapture.qosThreshold4;
                    renderer.v = gpuCapture.qosStep4;
                    renderer.w_2 = gpuCapture.qosType;
                    renderer.x = gpuCapture.qosMinBpsPercent;
                    renderer.y = gpuCapture.recordFlag;
                    renderer.A = gpuCapture.watermarkOn;
                    renderer.B = gpuCapture.watermarkPicPath;
                    renderer.C = gpuCapture.watermarkIndex;
                    renderer.D = gpuCapture.watermarkTransparency;
                    gpuCapture.gpuImage.b(gpuCapture.mirror);
                } else {
                    // Plain path: the static frame index continues from videoFrameCount so
                    // numbering does not restart, and capturing lets frames flow again.
                    CameraController.frameIndex = videoFrameCount;
                    this.videoCapture.capturing = true;
                }
                started = true;
            } else if (eventHandler != null) {
                eventHandler.sendMessage(
                        eventHandler.obtainMessage(7, "StartLiveStreaming Error"));
            }
        } else if (this.logger != null) {
            this.logger.log(lsMediaCapture.LS_LOG_INFO, "camera not opened, dont start livestreaming", "info");
        }

        return started;
    }

    /**
     * Asks native code to release video only when recording had started, stops camera capture,
     * ends the frame loop thread and posts code 29. On a repeated call the flags are already
     * cleared, so the native release and the thread stop are skipped.
     */
    public final void stopVideo() {
        if (this.videoRecording) {
            lsMediaNative.SetReleaseVideo();
            this.videoRecording = false;
        }

        if (this.videoCapture != null) {
            this.videoCapture.stopCapture();
        }

        if (this.recordFlag && this.videoSendThread != null) {
            // The running flag is cleared and the thread interrupted, and the reference is dropped
            // so startVideo can create a new thread.
            this.videoSendThread.running = false;
            this.videoSendThread.interrupt();
            this.videoSendThread = null;
        }

        if (eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(29, "Stop Video Capture Finished"));
        }
    }

    /**
     * Starts the polling thread if none exists, then creates and starts an audio capture thread
     * with the session's bitrate, sample rate, channel settings and codec. If a capture thread
     * already exists it posts code 7 and returns false, so a second start without stopAudio fails.
     */
    public final boolean startAudio() {
        if (this.audioPump == null) {
            this.audioPump = new PollThread();
            this.audioPump.streamer = this;
            this.audioPump.running = this.multiThread;
            this.audioPump.start();
        }

        // audioStarted is set before capture begins so onData accepts the first buffer.
        if (this.audioCapture == null) {
            this.audioStarted = true;
            this.audioCapture = new lsAudioCapture(this);
            this.audioCapture.setMediaCapturePara(this);
            this.audioCapture.setAudioParameter(this.audioBitrate, this.sampleRate,
                    this.channelConfig,
                    this.channelCount, this.audioCodec);
            this.audioCapture.setRecord(true);
            this.audioCapture.setRecordPause(false);
            // The send count starts at the shared audio index, continuing the numbering from any
            // earlier capture.
            this.audioCapture.setStartSend(audioFrameCount);
            this.audioCapture.setMultiThreadPara(this.multiThread);
            this.audioCapture.setLogPara(this.logLevel, this.logDir, this.logger);
            this.audioCapture.start();
            this.audioRecording = true;
            return true;
        } else {
            if (eventHandler != null) {
                eventHandler.sendMessage(
                        eventHandler.obtainMessage(7, "StartLiveStreaming Error"));
            }

            return false;
        }
    }

    /**
     * Stops the polling thread when multiThread is on and, if capture is recording, asks native
     * code to release audio before halting the capture thread. audioCapture is set to null so a
     * later startAudio builds a fresh one.
     */
    public final void stopAudio() {
        if (this.multiThread && this.audioPump != null) {
            this.audioPump.running = false;
            this.audioPump.interrupt();
            this.audioPump = null;
        }

        if (this.audioCapture != null && this.audioRecording) {
            lsMediaNative.SetReleaseAudio();
            this.audioCapture.setRecord(false);
            this.audioCapture.setRecordPause(true);
            this.audioCapture.interrupt();
            this.audioCapture = null;
            this.audioRecording = false;
        }
    }

    /**
     * Releases only the camera and the surface state; the native output is handled by
     * releaseMedia.
     */
    public final void release() {
        if (this.logger != null) {
            this.logger.log(lsMediaCapture.LS_LOG_INFO,
                    "lsMediaCapture.release().....start to call lsMediaNative.UnInitOutMedia().....",
                    "info");
        }

        if (this.videoCapture != null) {
            this.videoCapture.stopPreview();
            this.videoCapture.release();
        }

        this.surfaceHolder = null;
        this.previewReady = false;
        this.surfaceAlive = false;
    }

    /**
     * Uninitializes the native output once both stop flags are set. The flags are cleared and
     * livestreamReleased set before the native call, so another release message arriving meanwhile
     * does nothing. Success posts code 3 again, which then takes case 3's released branch; a
     * non-zero result posts code 8 instead.
     */
    public final void releaseMedia() {
        if (mediaStopRequested && audioStopRequested) {
            if (this.logger != null) {
                this.logger.log(lsMediaCapture.LS_LOG_INFO,
                        "lsMediaCapture.releaseMedia().....start to call lsMediaNative.UnInitOutMedia().....",
                        "info");
            }

            mediaStopRequested = false;
            audioStopRequested = false;
            livestreamReleased = true;
            if (lsMediaNative.UnInitOutMedia(this.needRestart) != 0 && eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(8, "stop livestreaming errorr"));
            } else if (eventHandler != null) {
                eventHandler.sendMessage(
                        eventHandler.obtainMessage(3, "stop livestreaming finished"));
            }
        }

    }

    /**
     * Opens the videoBusy window when a camera frame enters processing; onFrameProcessed closes
     * it.
     */
    @Override
    public final void onFrameReceived() {
        this.videoBusy = true;
    }

    /**
     * Posts code 30 when the background video capture reports it has finished.
     */
    @Override
    public final void onFinished() {
        if (eventHandler != null) {
            eventHandler.sendMessage(
                    eventHandler.obtainMessage(30, "Stop Resume Video Capture Finished"));
        }

    }

    /**
     * Stops the background audio thread and posts code 32; backgroundAudioThread must be set when
     * this is called.
     */
    @Override
    public final void onStopped() {
        this.backgroundAudioThread.interrupt();
        this.backgroundAudioThread = null;
        if (eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(32, "Stop Resume Audio Capture Finished"));
        }

    }

    /**
     * Marks the camera as closed, which blocks startVideo and the video branch of
     * startWithParaCtx, and posts code 40 only once until previewErrorSent is cleared.
     */
    public final void handleCameraFailure() {
        this.cameraOpened = false;
        if (!this.previewErrorSent) {
            if (eventHandler != null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(40, "Video Preview Error"));
            }

            this.previewErrorSent = true;
        }

    }

    /**
     * Ends the start methods' wait with the current URL, marking it valid and unchanged.
     */
    public final void onUrlReady() {
        this.urlChanged = false;
        this.urlReady = true;
        this.urlValid = true;
    }

    /**
     * Keeps the new holder and, on the GPU path, restarts the preview at the stored size.
     */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.surfaceHolder = holder;
        if (this.useGpuFilter) {
            this.setPreviewSize(this.previewWidth, this.previewHeight);
        }

        if (this.logger != null) {
            this.logger.log(lsMediaCapture.LS_LOG_INFO, "surfaceChanged finished.", "info");
        }

    }

    /**
     * Reopens the camera if it was released, then starts the preview: directly on the plain path,
     * or on the GPU path by setting the rotation when no preview is running. videoCapture must be
     * non-null here.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        this.surfaceAlive = true;
        if (this.videoCapture.cameraReleased) {
            this.videoCapture.openCamera();
        }

        if (!this.useGpuFilter) {
            // On the plain path setPreviewSize only stores the size; updatePreviewSize then picks
            // the fps and starts the preview on previewView.
            this.setPreviewSize(this.previewWidth, this.previewHeight);
            this.updatePreviewSize();
        } else if (!this.videoCapture.previewing) {
            this.videoCapture.setGpuRotation(this.cameraId, this.interfaceOrientation);
        }

        if (this.logger != null) {
            this.logger.log(lsMediaCapture.LS_LOG_INFO, "surfaceCreated finished.", "info");
        }

    }

    /**
     * Stops a running preview before the surface goes away and clears the surface state so later
     * calls see no surface.
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (this.videoCapture != null && this.videoCapture.previewing) {
            this.videoCapture.stopPreview();
        }

        this.surfaceHolder = null;
        this.surfaceAlive = false;
        if (this.logger != null) {
            this.logger.log(lsMediaCapture.LS_LOG_INFO, "surfaceDestroyed finished.", "info");
        }

    }

    /**
     * Fallback used when the rules download fails: it forces ipCenterSchedule on and starts
     * resolving the push URL, leaving an existing resolver alone.
     */
    public final void startUrlResolve() {
        this.ipCenterSchedule = true;
        if (this.ipCenterSchedule && this.urlResolver == null) {
            this.urlResolver = new HeartBeatTask();
            if (this.urlResolver != null) {
                this.urlResolver.streamer = this;
                this.urlResolver.resolve(this.url);
            }
        }

    }

    /**
     * Points the camera controller back at this core, assigns this object to renderer.k on the GPU
     * path and copies it into renderer.S.b when renderer.S exists, then registers the
     * accelerometer now that the controller is present.
     */
    public final void bindCallback() {
        CameraController capture = this.videoCapture;
        capture.core = this;
        if (capture.useGpuImage) {
            jp.co.cyberagent.android.gpuimage.m renderer = capture.gpuImage.a;
            renderer.k = this;
            if (renderer.S != null) {
                renderer.S.b = renderer.k;
            }
        }
        this.registerSensor();
    }

    /**
     * Classifies the active network as WIFI, 2G, 3G, 4G, wap, unknown or no, or returns the raw
     * subtype name for unlisted mobile subtypes. Callers compare the result with 3G to cap the
     * video bitrate, and DownTacticsTask turns it into a numeric network code.
     */
    public final String getNetworkType() {
        String type = null;
        NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not available, gives no.
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "WIFI";
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (activeNetworkInfo.getSubtype()) {
                    // An unknown subtype falls back to the connection's type name, then to a proxy
                    // check and the telephony network type; in this fallback LTE is grouped with
                    // the 3G types.
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        String typeName = activeNetworkInfo.getTypeName();
                        if (typeName.equalsIgnoreCase("WIFI")) {
                            type = "WIFI";
                        } else if (typeName.equalsIgnoreCase("MOBILE")) {
                            // A default proxy host on a mobile connection is reported as wap.
                            if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
                                type = "wap";
                                break;
                            }

                            boolean fastMobile;
                            switch (this.telephonyManager.getNetworkType()) {
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    fastMobile = true;
                                    break;
                                default:
                                    fastMobile = false;
                                    break;
                            }

                            if (fastMobile) {
                                type = "3G";
                            } else {
                                type = "2G";
                            }
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        type = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = "4G";
                        break;
                    // Other subtypes use the subtype name, with TD-SCDMA, WCDMA and CDMA2000
                    // mapped to 3G; any other name is returned as it is.
                    default:
                        if (activeNetworkInfo != null) {
                            type = activeNetworkInfo.getSubtypeName();
                        }

                        if (type != null && (type.equalsIgnoreCase("TD-SCDMA")
                                || type.equalsIgnoreCase("WCDMA") || type.equalsIgnoreCase("CDMA2000"))) {
                            type = "3G";
                        }
                        break;
                }
            } else {
                // Connections that are neither Wi-Fi nor mobile are reported as unknown.
                type = "unknown";
            }
        } else {
            type = "no";
        }

        return type;
    }

    /**
     * Builds a fresh statistics reporter and heartbeat reporter for the session. Both references
     * are nulled first and the enable flags set, so the checks below always pass and earlier
     * reporters are replaced. Sample buffers get 60 / reportIntervalSec slots, 60 with the default
     * one-second interval, and staticsIndex restarts at 0. The statistics reporter is configured
     * with the push URL, an operator label, the device id, the network type, a random session id
     * and the GPU flag.
     */
    public final void initStatistics() {
        this.statisticsReporter = null;
        this.heartbeatReporter = null;
        this.closeReporter = null;
        this.statisticsEnabled = true;
        this.heartbeatEnabled = true;
        if (this.statisticsEnabled && this.statisticsReporter == null) {
            this.statisticsReporter = new StatsReporter();
            this.sampleTimes = new long[60 / this.reportIntervalSec];
            this.encodeFrameRates = new int[60 / this.reportIntervalSec];
            this.encodeBitRates = new int[60 / this.reportIntervalSec];
            this.setFrameRates = new int[60 / this.reportIntervalSec];
            this.setBitRates = new int[60 / this.reportIntervalSec];
            this.audioBitRates = new int[60 / this.reportIntervalSec];
            this.videoSendBitRates = new int[60 / this.reportIntervalSec];
            this.audioSendBitRates = new int[60 / this.reportIntervalSec];
            this.totalSendBitRates = new int[60 / this.reportIntervalSec];
            this.frameIntervals = new long[60 / this.reportIntervalSec];
            this.videoPreProcessTimes = new int[60 / this.reportIntervalSec];
            this.videoEncodeTimes = new int[60 / this.reportIntervalSec];
            this.videoMuxTimes = new int[60 / this.reportIntervalSec];
            this.audioPreProcessTimes = new int[60 / this.reportIntervalSec];
            this.audioEncodeTimes = new int[60 / this.reportIntervalSec];
            this.audioMuxTimes = new int[60 / this.reportIntervalSec];
            this.uploadUidTxKbps = new int[60 / this.reportIntervalSec];
            this.uploadUidRxKbps = new int[60 / this.reportIntervalSec];
            this.uploadTotalKbps = new int[60 / this.reportIntervalSec];
            this.batteryLevels = new int[60 / this.reportIntervalSec];
            this.writeFrameTimes = new int[60 / this.reportIntervalSec];
            this.staticsIndex = 0;
            if (this.statisticsReporter != null) {
                this.statisticsReporter.mediaCapturePara = this;
                StatsReporter reporter = this.statisticsReporter;
                reporter.logLevel = this.logLevel;
                reporter.logPath = this.logDir;
                reporter.logUtil = this.logger;
                String pushUrl = this.url;
                String operator = null;
                // The operator label is picked from the subscriber id prefix; no telephony service
                // or an empty id gives the string null, and an unlisted prefix leaves operator as
                // a Java null.
                if (this.telephonyManager != null) {
                    String subscriberId = this.telephonyManager.getSubscriberId();
                    if (subscriberId != null && !subscriberId.equals("")) {
                        if (!subscriberId.startsWith("46000") && !subscriberId.startsWith("46002")) {
                            if (subscriberId.startsWith("46001")) {
                                operator = "\u4e2d\u56fd\u8054\u901a";
                            } else if (subscriberId.startsWith("46003") || subscriberId.startsWith("46011")) {
                                operator = "\u4e2d\u56fd\u7535\u4fe1";
                            }
                        } else {
                            operator = "\u4e2d\u56fd\u79fb\u52a8";
                        }
                    } else {
                        operator = "null";
                    }
                } else {
                    operator = "null";
                }

                String deviceId = this.getDeviceId();
                String networkType = this.getNetworkType();
                // The session id joins eight random numbers of up to four digits without padding,
                // so 12, 3456, 7 and so on run together and the length varies.
                int part1 = randomInt(9999);
                int part2 = randomInt(9999);
                int part3 = randomInt(9999);
                int part4 = randomInt(9999);
                int part5 = randomInt(9999);
                int part6 = randomInt(9999);
                int part7 = randomInt(9999);
                int part8 = randomInt(9999);
                String sessionId = Integer.toString(part1) + Integer.toString(part2) +
                        Integer.toString(part3) + Integer.toString(part4) +
                        Integer.toString(part5) + Integer.toString(part6) +
                        Integer.toString(part7) + Integer.toString(part8);
                // configure is called on the StatsReporter class itself, so these values are set
                // at class level rather than on the instance built above.
                StatsReporter.configure("V1.2.1", pushUrl, operator,
                        deviceId, networkType, sessionId, this.useGpuFilter);
            }
        }

        if (this.heartbeatEnabled && this.heartbeatReporter == null) {
            this.heartbeatReporter = new StreamConfig();
            // Preset to 9 so the first heartbeat tick reaches 10 and sends at once with the
            // default 10 / 1 interval.
            this.heartbeatCounter = 9;
            if (this.heartbeatReporter != null) {
                this.heartbeatReporter.owner = this;
                StreamConfig reporter = this.heartbeatReporter;
                reporter.logLevel = this.logLevel;
                reporter.logDir = this.logDir;
                reporter.logger = this.logger;
                StreamConfig.setPushUrl(this.url);
            }
        }

    }

    /**
     * Runs on the looper it was bound to and turns each posted code into a log line and, for most
     * codes, a call to the app's lsMessageHandler with the matching message. Codes 1, 2, 3 and 13
     * also drive the release and restart sequence.
     */
    final class EventHandler extends Handler {
        public EventHandler() {
        }

        @Override
        public final void handleMessage(Message message) {
            // Apart from 1, 2, 3, 11 and 13, each code only logs and forwards; several forward
            // message.obj, such as the camera id for 15, the statistics object for 37 and the
            // screenshot bytes for 39.
            switch(message.what) {
                case 1:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 1.", "info");
                    }

                    // Codes 1 and 2 release the native output only when both stop flags are set
                    // and no release has happened yet.
                    if(MediaCaptureCore.mediaStopRequested && MediaCaptureCore.audioStopRequested && !MediaCaptureCore.livestreamReleased) {
                        MediaCaptureCore.this.releaseMedia();
                    }
                    break;
                case 2:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 2.", "info");
                    }

                    if(MediaCaptureCore.mediaStopRequested && MediaCaptureCore.audioStopRequested && !MediaCaptureCore.livestreamReleased) {
                        MediaCaptureCore.this.releaseMedia();
                    }
                    break;
                case 3:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 3.", "info");
                    }

                    // First arrival, from ReleaseTask: raise both stop flags and release. On
                    // success releaseMedia posts code 3 again, and that second arrival takes the
                    // branch below.
                    if(!MediaCaptureCore.livestreamReleased) {
                        MediaCaptureCore.mediaStopRequested = true;
                        MediaCaptureCore.audioStopRequested = true;
                        MediaCaptureCore.this.releaseMedia();
                    } else if(MediaCaptureCore.this.callback != null) {
                        // Restart: the app is told the previous stream stopped, then the stream is
                        // reopened with the saved URL and settings, the tracks for the stream type
                        // are started and the timers begin again.
                        if(MediaCaptureCore.this.needRestart) {
                            // restart the live stream with the current parameters
                            MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_STOP_LIVESTREAMING_FINISHED, null);
                            MediaCaptureCore.livestreamReleased = false;
                            MediaCaptureCore.videoFrameCount = 0;
                            MediaCaptureCore.audioFrameCount = 0;
                            MediaCaptureCore.this.rtmpErrorHandled = false;
                            if(MediaCaptureCore.this.getNetworkType().equals("3G")) {
                                MediaCaptureCore.this.videoBitrate = MediaCaptureCore.this.videoBitrate <= 300000?MediaCaptureCore.this.videoBitrate:300000;
                            }

                            MediaCaptureCore.this.firstStatistics = true;
                            MediaCaptureCore.this.setVideoPara(MediaCaptureCore.this.videoWidth, MediaCaptureCore.this.videoHeight, MediaCaptureCore.this.videoBitrate, MediaCaptureCore.this.fps);
                            MediaCaptureCore.this.initStatistics();
                            long startTime = System.currentTimeMillis();
                            // The restart reuses the previous session's URL; no URL check or rules
                            // download runs on this path.
                            int ret = lsMediaNative.InitOutMedia(MediaCaptureCore.this.url, MediaCaptureCore.this.outputFormatType, MediaCaptureCore.this.outputStreamType, 0);
                            if(ret == -2 && MediaCaptureCore.eventHandler != null) {
                                MediaCaptureCore.this.statisticsReporter.reportConnectStats(false, startTime);
                                MediaCaptureCore.eventHandler.sendMessage(MediaCaptureCore.eventHandler.obtainMessage(16, "URL Not Authenticated"));
                            } else if(ret == -1 && MediaCaptureCore.eventHandler != null) {
                                MediaCaptureCore.this.statisticsReporter.reportConnectStats(false, startTime);
                                MediaCaptureCore.eventHandler.sendMessage(MediaCaptureCore.eventHandler.obtainMessage(4, "InitLiveStreaming Outfile Error"));
                            } else {
                                if(ret == 0) {
                                    MediaCaptureCore.this.statisticsReporter.reportConnectStats(true, startTime);
                                    MediaCaptureCore.this.initDone = true;
                                }

                                if(ret != 0 && MediaCaptureCore.eventHandler != null) {
                                    MediaCaptureCore.eventHandler.sendMessage(MediaCaptureCore.eventHandler.obtainMessage(5, "InitLiveStreaming Video Error"));
                                }
                            }

                            // Capture starts only when InitOutMedia succeeded, and code 21 follows
                            // only when every started track reports success.
                            if(MediaCaptureCore.this.outputStreamType == lsMediaCapture.HAVE_VIDEO && MediaCaptureCore.this.initDone) {
                                if(MediaCaptureCore.this.startVideo() && MediaCaptureCore.eventHandler != null) {
                                    MediaCaptureCore.eventHandler.sendMessage(MediaCaptureCore.eventHandler.obtainMessage(21, "Start livestreaming Finished"));
                                }
                            } else if(MediaCaptureCore.this.outputStreamType == lsMediaCapture.HAVE_AUDIO && MediaCaptureCore.this.initDone) {
                                if(MediaCaptureCore.this.startAudio() && MediaCaptureCore.eventHandler != null) {
                                    MediaCaptureCore.eventHandler.sendMessage(MediaCaptureCore.eventHandler.obtainMessage(21, "Start livestreaming Finished"));
                                }
                            } else if(MediaCaptureCore.this.outputStreamType == lsMediaCapture.HAVE_AV && MediaCaptureCore.this.initDone) {
                                boolean videoOk = MediaCaptureCore.this.startVideo();
                                boolean audioOk = MediaCaptureCore.this.startAudio();
                                if(videoOk && audioOk && MediaCaptureCore.eventHandler != null) {
                                    MediaCaptureCore.eventHandler.sendMessage(MediaCaptureCore.eventHandler.obtainMessage(21, "Start livestreaming Finished"));
                                }
                            }

                            // A fresh 23-slot block, since getStatistics writes up to slot 22.
                            MediaCaptureCore.this.staticsValues = new int[23];
                            Timer statisticsTimer = new Timer();
                            // Statistics start after one second and the log sampler after three,
                            // so the statistics task has already run before the sampler's first
                            // read; the heartbeat starts at once. All repeat every
                            // reportIntervalSec seconds.
                            statisticsTimer.schedule(MediaCaptureCore.this.new StatisticsTimerTask(statisticsTimer), 1000L, (long)(MediaCaptureCore.this.reportIntervalSec * 1000));
                            MediaCaptureCore.this.statisticsTaskRunning = true;
                            if(MediaCaptureCore.this.logger != null) {
                                MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "start statics task", "info");
                            }

                            Timer sendLogTimer = new Timer();
                            sendLogTimer.schedule(MediaCaptureCore.this.new LogSendTimerTask(sendLogTimer), 3000L, (long)(MediaCaptureCore.this.reportIntervalSec * 1000));
                            MediaCaptureCore.this.sendLogTaskRunning = true;
                            if(MediaCaptureCore.this.logger != null) {
                                MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "start sendLog task", "info");
                            }

                            Timer heartbeatTimer = new Timer();
                            heartbeatTimer.schedule(MediaCaptureCore.this.new HeartBeatTimerTask(heartbeatTimer), 0L, (long)(MediaCaptureCore.this.reportIntervalSec * 1000));
                            MediaCaptureCore.this.heartbeatTaskRunning = true;
                            if(MediaCaptureCore.this.logger != null) {
                                MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "start send heartBeat task", "info");
                            }

                            // Cleared so the next stop reports normally instead of restarting
                            // again.
                            MediaCaptureCore.this.needRestart = false;
                        } else if(MediaCaptureCore.this.uninitRequested || MediaCaptureCore.this.fullRelease) {
                            // uninitRequested without fullRelease tears down the handler and
                            // callback thread, reports the stop and drops callback and context;
                            // with fullRelease set this branch does nothing more.
                            if(!MediaCaptureCore.this.fullRelease) {
                                if(MediaCaptureCore.eventHandler != null) {
                                    // Pending messages are discarded and the shared handler set to
                                    // null, so later posts from timers or native callbacks are
                                    // skipped by their null checks.
                                    MediaCaptureCore.eventHandler.removeCallbacksAndMessages(null);
                                    MediaCaptureCore.eventHandler = null;
                                }

                                if(!MediaCaptureCore.this.callbackThread.isInterrupted()) {
                                    try {
                                        MediaCaptureCore.this.callbackThread.quit();
                                        MediaCaptureCore.this.callbackThread.interrupt();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_STOP_LIVESTREAMING_FINISHED, null);
                                MediaCaptureCore.this.callback = null;
                                MediaCaptureCore.this.context = null;
                            }
                        } else {
                            // Plain stop: only report that live streaming has stopped.
                            MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_STOP_LIVESTREAMING_FINISHED, null);
                        }
                    }
                    break;
                case 4:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 4: InitLiveStreaming Outfile Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_INIT_LIVESTREAMING_OUTFILE_ERROR, null);
                    }
                    break;
                case 5:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 5: InitLiveStreaming Video Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_INIT_LIVESTREAMING_VIDEO_ERROR, null);
                    }
                    break;
                case 6:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 6: InitLiveStreaming Audio Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_INIT_LIVESTREAMING_AUDIO_ERROR, null);
                    }
                    break;
                case 7:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 7: StartLiveStreaming Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_START_LIVESTREAMING_ERROR, null);
                    }
                    break;
                case 8:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 8: StopLiveStreaming Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_STOP_LIVESTREAMING_ERROR, null);
                    }
                    break;
                case 9:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 9: AudioProcess Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_AUDIO_PROCESS_ERROR, null);
                    }
                    break;
                case 10:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 10: VideoProcess Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_VIDEO_PROCESS_ERROR, null);
                    }
                    break;
                case 11:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 11: RTMP URL Error.", "error");
                    }

                    // The RTMP URL error reaches the app once per session; the start methods and
                    // the restart clear rtmpErrorHandled.
                    if(!MediaCaptureCore.this.rtmpErrorHandled && MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_RTMP_URL_ERROR, null);
                        MediaCaptureCore.this.rtmpErrorHandled = true;
                    }
                    break;
                case 12:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 12: QoS To Stop LiveStreaming.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_QOS_TO_STOP_LIVESTREAMING, null);
                    }
                    break;
                case 13:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 13: Video Packet for HW Streaming.", "error");
                    }

                    // When the stream was not yet released, the stop flags are raised and
                    // stopAllTasks and releaseMedia run here; the app hears of the packet error
                    // either way.
                    if(!MediaCaptureCore.livestreamReleased) {
                        MediaCaptureCore.mediaStopRequested = true;
                        MediaCaptureCore.audioStopRequested = true;
                        MediaCaptureCore.this.stopAllTasks();
                        MediaCaptureCore.this.releaseMedia();
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_HW_VIDEO_PACKET_ERROR, null);
                    }
                    break;
                case 14:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 14: Video Preview Finished.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_START_PREVIEW_FINISHED, null);
                    }
                    break;
                case 15:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 15: Switch Camera Finished.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_SWITCH_CAMERA_FINISHED, message.obj);
                    }
                    break;
                case 16:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 16: URL Not Authenticated.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_URL_NOT_AUTH, message.obj);
                    }
                    break;
                case 17:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 17: WaterMark Init Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_WATERMARK_INIT_ERROR, message.obj);
                    }
                    break;
                case 18:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 18: WaterMark Pic Out Of Video Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_WATERMARK_PIC_OUT_OF_VIDEO_ERROR, message.obj);
                    }
                    break;
                case 19:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 19: WaterMark Para Illegal Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_WATERMARK_PARA_ERROR, message.obj);
                    }
                    break;
                case 20:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 20: Camera Preview Size Not Support Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_CAMERA_PREVIEW_SIZE_NOT_SUPPORT_ERROR, message.obj);
                    }
                    break;
                case 21:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 21: Start livestreaming Finished.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_START_LIVESTREAMING_FINISHED, message.obj);
                    }
                    break;
                case 22:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 22: Send Statics Log Finished.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_SEND_STATICS_LOG_FINISHED, message.obj);
                    }
                    break;
                case 23:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 23: Send Statics Log Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_SEND_STATICS_LOG_ERROR, message.obj);
                    }
                    break;
                case 24:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 24: Audio sampleRate not support.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_AUDIO_SAMPLE_RATE_NOT_SUPPORT_ERROR, message.obj);
                    }
                    break;
                case 25:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 25: Audio parameters are not supported by the hardware.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_AUDIO_PARAMETER_NOT_SUPPORT_BY_HARDWARE_ERROR, message.obj);
                    }
                    break;
                case 26:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 26: Audio new AudioRecord Instance failed.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_NEW_AUDIORECORD_INSTANCE_ERROR, message.obj);
                    }
                    break;
                case 27:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 27: Audio startRecording failed.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_AUDIO_START_RECORDING_ERROR, message.obj);
                    }
                    break;
                case 29:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 29: Stop Video Capture Finished.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_STOP_VIDEO_CAPTURE_FINISHED, message.obj);
                    }
                    break;
                case 30:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 30: Stop ResumeVideo Capture Finished.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_STOP_RESUME_VIDEO_CAPTURE_FINISHED, message.obj);
                    }
                    break;
                case 31:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 31: Stop Audio Capture Finished.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_STOP_AUDIO_CAPTURE_FINISHED, message.obj);
                    }
                    break;
                case 32:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 32: Stop ResumeAudio Capture Finished.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_STOP_RESUME_AUDIO_CAPTURE_FINISHED, message.obj);
                    }
                    break;
                case 33:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 33: Server Command Stop Livestreaming.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_SERVER_COMMAND_STOP_LIVESTREAMING, message.obj);
                    }
                    break;
                case 34:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 34: Send Heartbeat Log Finished.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_SEND_HEARTBEAT_LOG_FINISHED, message.obj);
                    }
                    break;
                case 35:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 35: Send Heartbeat Log Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_SEND_HEARTBEAT_LOG_ERROR, message.obj);
                    }
                    break;
                case 36:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 36: Camera Not Support Flash.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_CAMERA_NOT_SUPPORT_FLASH, message.obj);
                    }
                    break;
                case 37:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 37: Get Statics Info.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_GET_STATICS_INFO, message.obj);
                    }
                    break;
                case 38:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 38: Bad Network Detect.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_BAD_NETWORK_DETECT, message.obj);
                    }
                    break;
                case 39:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 39: ScreenShot Finished.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_SCREENSHOT_FINISHED, message.obj);
                    }
                    break;
                case 40:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 40: Video Preview Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_START_PREVIEW_ERROR, message.obj);
                    }
                    break;
                case 41:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 41: Audio Record Error, Permission Denied.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_AUDIO_RECORD_ERROR, message.obj);
                    }
                    break;
                case 42:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 42: Set Camera ID Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_SET_CAMERA_ID_ERROR, message.obj);
                    }
                    break;
                case 43:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 43: Graffiti Parameter Error.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_SET_GRAFFITI_ERROR, message.obj);
                    }
                    break;
                case 44:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "handleMessage......case 44: Mix Audio Finished.", "info");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_MIX_AUDIO_FINISHED, message.obj);
                    }
                    break;
                case 45:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 45: URL Format Not Right.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_URL_FORMAT_NOT_RIGHT, message.obj);
                    }
                    break;
                case 46:
                    if(MediaCaptureCore.this.logger != null) {
                        MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "handleMessage......case 46: URL Is Empty.", "error");
                    }

                    if(MediaCaptureCore.this.callback != null) {
                        MediaCaptureCore.this.callback.handleMessage(lsMessageHandler.MSG_URL_IS_EMPTY, message.obj);
                    }
                    break;
                default:
                    break;
            }

            // Handler's own handleMessage does nothing by default, so this call adds no behaviour.
            super.handleMessage(message);
        }
    }

    /**
     * Second stage of stopAllTasks: after its delay it polls every 100 ms until no video frame or
     * audio buffer is in native processing, then posts code 3 to start the release and cancels its
     * own timer so the timer thread ends.
     */
    final class ReleaseTask extends TimerTask {
        private Timer timer;

        public ReleaseTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public final void run() {
            // wait for running video/audio callbacks to finish
            while(MediaCaptureCore.this.videoBusy || MediaCaptureCore.this.audioBusy) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    // An interruption is only logged; the loop keeps waiting on the flags.
                    Log.e("LiveStreamCore", "error : ", e);
                }
            }

            if (MediaCaptureCore.eventHandler != null) {
                // Code 3 carries no payload; case 3 acts on the flags alone.
                MediaCaptureCore.eventHandler.sendMessage(MediaCaptureCore.eventHandler.obtainMessage(3));
            }
            this.timer.cancel();
        }
    }

    /**
     * Tells the statistics endpoint that the channel is closing by sending the URL-encoded push
     * URL in a GET query with 10-second timeouts. It does nothing once closeReporter exists, so it
     * runs once per core. The reply's first line is parsed as JSON only as a check, and every
     * failure is just logged.
     */
    final class CloseHeartbeatTask extends TimerTask {
        public CloseHeartbeatTask() {
        }

        @Override
        public final void run() {
            MediaCaptureCore owner = MediaCaptureCore.this;
            String pushUrl = MediaCaptureCore.this.url;
            if (owner.closeReporter == null) {
                owner.closeReporter = new CaptureConfig();
                if (owner.closeReporter != null) {
                    owner.closeReporter.mediaCapturePara = owner;
                    CaptureConfig reporter = owner.closeReporter;
                    reporter.logLevel = owner.logLevel;
                    reporter.logPath = owner.logDir;
                    reporter.logger = owner.logger;
                    try {
                        String closeUrl = "http://stats.example/closechannel?url=" + URLEncoder.encode(pushUrl, "UTF-8");
                        HttpURLConnection connection = (HttpURLConnection) new URL(closeUrl).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.setDoInput(true);
                        connection.connect();
                        connection.getResponseCode();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line = reader.readLine();
                        // A first line that is not JSON throws here and lands in the generic
                        // catch, which only logs.
                        new JSONObject(line);
                        reader.close();
                        connection.disconnect();
                        if (reporter.logger != null) {
                            reporter.logger.log(lsMediaCapture.LS_LOG_INFO, "send close Heartbeat finished", "info");
                        }
                    } catch (IOException e) {
                        if (reporter.logger != null) {
                            reporter.logger.log(lsMediaCapture.LS_LOG_ERROR, "send close Heartbeat error:IOException:" + e, "error");
                        }
                    } catch (Exception e) {
                        if (reporter.logger != null) {
                            reporter.logger.log(lsMediaCapture.LS_LOG_ERROR, "send close Heartbeat error:Exception:" + e, "error");
                        }
                    }
                }
            }

        }
    }

    /**
     * Downloads the session rules once per core. It POSTs the push URL, SDK type, version, a
     * network code and platform, then parses the ret string of the reply as a JSON object of
     * rules. When allowed it copies the QoS parameters into the core, then either starts address
     * resolution or marks the URL ready. A non-200 reply, empty rules or an exception all fall
     * back to startUrlResolve.
     */
    final class DownTacticsTask extends TimerTask {
        public DownTacticsTask(Timer timer) {
            // Records the timer so stopAllTasks can cancel it.
            MediaCaptureCore.this.tacticsTimer = timer;
        }

        @Override
        public final void run() {
            MediaCaptureCore owner = MediaCaptureCore.this;
            String pushUrl = MediaCaptureCore.this.url;

            if(owner.tacticsConfig == null) {
                owner.tacticsConfig = new TacticsConfig();
                if(owner.tacticsConfig != null) {
                    owner.tacticsConfig.owner = owner;
                    String networkType = owner.getNetworkType();
                    TacticsConfig.sdkVersion = "V1.2.1";
                    TacticsConfig.networkType = networkType;
                    TacticsConfig config = owner.tacticsConfig;
                    config.logLevel = owner.logLevel;
                    config.logDir = owner.logDir;
                    config.logUtil = owner.logger;

                    try {
                        URL rulesUrl = new URL("http://rules.example/sdkrules");
                        JSONObject request = new JSONObject();
                        request.put("domainUrl", pushUrl);
                        request.put("sdk_type", 0);
                        // Dots and the letter V are stripped, so V1.2.1 is sent as 121.
                        request.put("sdk_version",
                                TacticsConfig.sdkVersion.replace(".", "").replace("V", ""));
                        // Network codes: WIFI 1, 2G 2, 3G 3, 4G 4, and anything else, such as wap,
                        // unknown, no or a raw subtype name, 0.
                        if(TacticsConfig.networkType.contentEquals("WIFI")) {
                            request.put("network", 1);
                        } else if(TacticsConfig.networkType.contentEquals("2G")) {
                            request.put("network", 2);
                        } else if(TacticsConfig.networkType.contentEquals("3G")) {
                            request.put("network", 3);
                        } else if(TacticsConfig.networkType.contentEquals("4G")) {
                            request.put("network", 4);
                        } else {
                            request.put("network", 0);
                        }

                        request.put("platform", 2);
                        String body = request.toString().replace("\\/", "/");
                        HttpURLConnection connection = (HttpURLConnection) rulesUrl.openConnection();
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                        connection.setConnectTimeout(30000);
                        connection.setReadTimeout(30000);
                        connection.getOutputStream().write(body.getBytes());
                        if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = connection.getInputStream();
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            while(true) {
                                int read = inputStream.read(buffer);
                                if(read == -1) {
                                    break;
                                }
                                outputStream.write(buffer, 0, read);
                            }
                            String responseText = outputStream.toString();
                            outputStream.close();
                            inputStream.close();
                            // The rules arrive as a JSON string inside ret and are parsed a second
                            // time below; a missing ret gives an empty string, which counts as no
                            // rules.
                            config.response = new JSONObject(responseText).optString("ret");
                            if(!StringUtil.isEmpty(config.response) &&
                               !"null".equals(config.response)) {
                                JSONObject rules = new JSONObject(config.response);
                                if(rules.has("ip_center_schedule")) {
                                    // Flags are read as strings; any text other than true counts
                                    // as false.
                                    if(((String) rules.get("ip_center_schedule")).equals("true")) {
                                        config.ipCenterSchedule = true;
                                    } else {
                                        config.ipCenterSchedule = false;
                                    }
                                }

                                if(rules.has("qos_para_download")) {
                                    if(((String) rules.get("qos_para_download")).equals("true")) {
                                        config.qosParaDownload = true;
                                    } else {
                                        config.qosParaDownload = false;
                                    }
                                }

                                if(rules.has("qos_adjust_interval")) {
                                    // Numeric rules are read as Integer values; rules that are
                                    // absent leave the TacticsConfig values as they were.
                                    config.qosAdjustInterval = (Integer) rules.get("qos_adjust_interval");
                                }

                                if(rules.has("qos_adjust_threshold1")) {
                                    config.qosThreshold1 = (Integer) rules.get("qos_adjust_threshold1");
                                }

                                if(rules.has("qos_adjust_step1")) {
                                    config.qosStep1 = (Integer) rules.get("qos_adjust_step1");
                                }

                                if(rules.has("qos_adjust_threshold2")) {
                                    config.qosThreshold2 = (Integer) rules.get("qos_adjust_threshold2");
                                }

                                if(rules.has("qos_adjust_step2")) {
                                    config.qosStep2 = (Integer) rules.get("qos_adjust_step2");
                                }

                                if(rules.has("qos_adjust_threshold3")) {
                                    config.qosThreshold3 = (Integer) rules.get("qos_adjust_threshold3");
                                }

                                if(rules.has("qos_adjust_step3")) {
                                    config.qosStep3 = (Integer) rules.get("qos_adjust_step3");
                                }

                                if(rules.has("qos_adjust_threshold4")) {
                                    config.qosThreshold4 = (Integer) rules.get("qos_adjust_threshold4");
                                }

                                if(rules.has("qos_adjust_step4")) {
                                    config.qosStep4 = (Integer) rules.get("qos_adjust_step4");
                                }

                                if(rules.has("qos_min_bps_percentage")) {
                                    config.qosMinBpsPercent = (Integer) rules.get("qos_min_bps_percentage");
                                }

                                if(rules.has("qos_type")) {
                                    config.qosType = (Integer) rules.get("qos_type");
                                }

                                if(config.logUtil != null) {
                                    config.logUtil.log(lsMediaCapture.LS_LOG_INFO, "down tactics finished", "info");
                                }

                                MediaCaptureCore target = config.owner;
                                // QoS values reach the core only when qos_para_download enabled
                                // it; otherwise the core keeps its defaults.
                                if(config.qosParaDownload) {
                                    target.qosAdjustInterval = config.qosAdjustInterval;
                                    target.qosThreshold1 = config.qosThreshold1;
                                    target.qosStep1 = config.qosStep1;
                                    target.qosThreshold2 = config.qosThreshold2;
                                    target.qosStep2 = config.qosStep2;
                                    target.qosThreshold3 = config.qosThreshold3;
                                    target.qosStep3 = config.qosStep3;
                                    target.qosThreshold4 = config.qosThreshold4;
                                    target.qosStep4 = config.qosStep4;
                                    target.qosStrategy = config.qosType;
                                    target.qosMinBpsPercent = config.qosMinBpsPercent;
                                }

                                target.ipCenterSchedule = config.ipCenterSchedule;
                                // With address scheduling on, the resolver is started with the
                                // current URL and urlReady is not set here, so the start methods
                                // wait for onUrlReady or UrlCheckTask.
                                if(target.ipCenterSchedule) {
                                    if(target.urlResolver == null) {
                                        target.urlResolver = new HeartBeatTask();
                                        if(target.urlResolver != null) {
                                            target.urlResolver.streamer = target;
                                            target.urlResolver.resolve(target.url);
                                            return;
                                        }
                                    }
                                    return;
                                }

                                // Without scheduling the current URL is accepted as it is, ending
                                // the start methods' wait before the one-second URL check.
                                target.urlChanged = false;
                                target.urlReady = true;
                                target.urlValid = true;
                                return;
                            }

                            config.owner.startUrlResolve();
                            if(config.logUtil != null) {
                                config.logUtil.log(lsMediaCapture.LS_LOG_ERROR, "down tactics error:rules is empty", "error");
                            }
                            return;
                        }

                        config.owner.startUrlResolve();
                        if(config.logUtil != null) {
                            config.logUtil.log(lsMediaCapture.LS_LOG_ERROR, "down tactics error:IOException", "error");
                        }
                    } catch (IOException e) {
                        config.owner.startUrlResolve();
                        if(config.logUtil != null) {
                            config.logUtil.log(lsMediaCapture.LS_LOG_ERROR, "down tactics error:IOException:" + e, "error");
                        }
                    } catch (Exception e) {
                        config.owner.startUrlResolve();
                        if(config.logUtil != null) {
                            config.logUtil.log(lsMediaCapture.LS_LOG_ERROR, "down tactics error:Exception:" + e, "error");
                        }
                    }

                }
            }
        }
    }

    /**
     * Fires once, one second after a start call, and ends the start methods' wait in every case:
     * urlValid is cleared when urlChanged was set, which makes the start method use newUrl, and
     * set otherwise.
     */
    final class UrlCheckTask extends TimerTask {
        public UrlCheckTask(Timer timer) {
            MediaCaptureCore.this.urlCheckTimer = timer;
        }

        @Override
        public final void run() {
            if (!MediaCaptureCore.this.urlChanged) {
                MediaCaptureCore.this.urlValid = true;
                MediaCaptureCore.this.urlReady = true;
            } else {
                MediaCaptureCore.this.urlValid = false;
                MediaCaptureCore.this.urlReady = true;
            }

        }
    }

    /**
     * Calls sendHeartbeat on each tick; the counting and the interval logic live there.
     */
    final class HeartBeatTimerTask extends TimerTask {
        public HeartBeatTimerTask(Timer timer) {
            MediaCaptureCore.this.heartbeatTimer = timer;
        }

        @Override
        public final void run() {
            MediaCaptureCore.this.sendHeartbeat();
        }
    }

    /**
     * On each tick copies the latest statistics block into slot staticsIndex of every sample
     * buffer, converting byte deltas to kilobits and averaging the controller's frame intervals.
     * When the buffers are full, 60 samples with the default interval, it sends them all to
     * StatsReporter with the video size and starts over at slot 0.
     */
    final class LogSendTimerTask extends TimerTask {
        public LogSendTimerTask(Timer timer) {
            MediaCaptureCore.this.collectTimer = timer;
        }

        @Override
        public final void run() {
            MediaCaptureCore owner = MediaCaptureCore.this;
            if (owner.statisticsEnabled) {
                owner.sampleTimes[owner.staticsIndex] = System.currentTimeMillis();
                owner.encodeFrameRates[owner.staticsIndex] = owner.staticsValues[0];
                owner.encodeBitRates[owner.staticsIndex] = owner.staticsValues[1];
                owner.setFrameRates[owner.staticsIndex] = owner.staticsValues[4];
                owner.setBitRates[owner.staticsIndex] = owner.staticsValues[5];
                owner.audioBitRates[owner.staticsIndex] = owner.staticsValues[8];
                owner.videoSendBitRates[owner.staticsIndex] = owner.staticsValues[9];
                owner.audioSendBitRates[owner.staticsIndex] = owner.staticsValues[10];
                owner.totalSendBitRates[owner.staticsIndex] = owner.staticsValues[11];
                if (owner.videoCapture != null) {
                    CameraController capture = owner.videoCapture;
                    // Average frame interval since the last tick, -1 when no frames were counted;
                    // for example 1000 over 20 frames gives 50. The controller's accumulators are
                    // reset so each sample covers one tick.
                    int averageFrameTime = capture.frameIntervalCount != 0 ? capture.totalFrameInterval / capture.frameIntervalCount : -1;
                    capture.totalFrameInterval = 0;
                    capture.frameIntervalCount = 0;
                    owner.frameIntervals[owner.staticsIndex] = averageFrameTime;
                } else {
                    // Without a controller the sample is 0 rather than -1.
                    owner.frameIntervals[owner.staticsIndex] = 0L;
                }

                owner.videoPreProcessTimes[owner.staticsIndex] = owner.staticsValues[12];
                owner.videoEncodeTimes[owner.staticsIndex] = owner.staticsValues[13];
                owner.videoMuxTimes[owner.staticsIndex] = owner.staticsValues[14];
                owner.audioPreProcessTimes[owner.staticsIndex] = owner.staticsValues[15];
                owner.audioEncodeTimes[owner.staticsIndex] = owner.staticsValues[16];
                owner.audioMuxTimes[owner.staticsIndex] = owner.staticsValues[17];
                if (owner.staticsValues[18] != -1) {
                    // Bytes per tick to kilobits: 80,000 bytes gives 80,000 * 8 / 1024 = 625. An
                    // unsupported counter's -1 is passed through unchanged.
                    owner.uploadUidTxKbps[owner.staticsIndex] = owner.staticsValues[18] * 8 / 1024;
                } else {
                    owner.uploadUidTxKbps[owner.staticsIndex] = -1;
                }

                if (owner.staticsValues[19] != -1) {
                    owner.uploadUidRxKbps[owner.staticsIndex] = owner.staticsValues[19] * 8 / 1024;
                } else {
                    owner.uploadUidRxKbps[owner.staticsIndex] = -1;
                }

                if (owner.staticsValues[20] != -1) {
                    owner.uploadTotalKbps[owner.staticsIndex] = owner.staticsValues[20] * 8 / 1024;
                } else {
                    owner.uploadTotalKbps[owner.staticsIndex] = -1;
                }

                owner.batteryLevels[owner.staticsIndex] = owner.staticsValues[21];
                owner.writeFrameTimes[owner.staticsIndex] = owner.staticsValues[22];
                ++owner.staticsIndex;
                // one report per minute of samples
                if (owner.staticsIndex == 60 / owner.reportIntervalSec) {
                    // videoWidth and videoHeight, e.g. 640x480, fill both size arguments.
                    owner.statisticsReporter.reportStatistics(owner.sampleTimes,
                            owner.videoWidth + "x" + owner.videoHeight, owner.videoWidth + "x" + owner.videoHeight,
                            owner.encodeFrameRates, owner.encodeBitRates, owner.setFrameRates,
                            owner.setBitRates, owner.audioBitRates, owner.videoSendBitRates,
                            owner.audioSendBitRates, owner.totalSendBitRates, owner.frameIntervals,
                            owner.videoPreProcessTimes, owner.videoEncodeTimes, owner.videoMuxTimes,
                            owner.audioPreProcessTimes, owner.audioEncodeTimes, owner.audioMuxTimes,
                            owner.uploadUidTxKbps, owner.uploadUidRxKbps, owner.uploadTotalKbps,
                            owner.batteryLevels, owner.writeFrameTimes);
                    owner.staticsIndex = 0;
                }
            }

        }
    }

    /**
     * Pulls statistics into staticsData on each tick and posts code 37 with staticsData whether or
     * not the pull succeeded.
     */
    final class StatisticsTimerTask extends TimerTask {
        public StatisticsTimerTask(Timer timer) {
            MediaCaptureCore.this.staticsTimer = timer;
        }

        @Override
        public final void run() {
            if (MediaCaptureCore.this.getStatistics(MediaCaptureCore.this.staticsData)) {
                if (MediaCaptureCore.this.logger != null) {
                    MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_INFO, "getStaticsData sucess", "info");
                }
            } else if (MediaCaptureCore.this.logger != null) {
                MediaCaptureCore.this.logger.log(lsMediaCapture.LS_LOG_ERROR, "getStaticsData error", "error");
            }

            if (MediaCaptureCore.eventHandler != null) {
                MediaCaptureCore.eventHandler.sendMessage(
                        MediaCaptureCore.eventHandler.obtainMessage(37, MediaCaptureCore.this.staticsData));
            }
        }
    }

    /**
     * Keeps batteryPercent current from battery-changed broadcasts; getStatistics copies it into
     * slot 21. The level is scaled to a percentage with integer division, so level 45 of scale 50
     * gives 90, and a missing scale extra defaults to 100.
     */
    public final class BatteryReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                MediaCaptureCore.this.batteryPercent = level * 100 / scale;
            }

        }
    }
}
