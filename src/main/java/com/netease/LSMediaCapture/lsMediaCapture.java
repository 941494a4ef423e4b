/*
 * Wraps camera preview, audio and video capture, and live pushing behind one facade. The
 * constructor gathers Android system services and builds a MediaCaptureCore, and every later
 * operation reaches that core through mMediaCapturePara. Calls must come in order:
 * startVideoPreview or startVideoPreviewOpenGL first, then an initLiveStream overload, then
 * startLiveStreaming. initLiveStream refuses video output until a preview call has set
 * mVideoPreviewStarted, and startLiveStreaming does nothing unless the last initLiveStream
 * succeeded. Camera controls such as zoom, focus, flash, filters, watermark and screenshot act on
 * the core's CameraController, while stream pause and resume also call static lsMediaNative
 * methods. The static MediaCaptureCore.eventHandler is shared with the core and carries completion
 * and error messages.
 */
package com.netease.LSMediaCapture;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.File;
import java.util.List;
import java.util.Timer;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.l;
import jp.co.cyberagent.android.gpuimage.m;
import jp.co.cyberagent.android.gpuimage.p;
import jp.co.cyberagent.android.gpuimage.w;

/**
 * Public entry point for capture and streaming. Every call goes to one MediaCaptureCore, and once
 * that is dropped by uninitLsMediaCapture all calls do nothing.
 */
public class lsMediaCapture {
    /**
     * Set once in the constructor and nulled by uninitLsMediaCapture. Nearly every public method
     * checks it for null first and returns without effect, or with its default result, once it is
     * gone.
     */
    private MediaCaptureCore mMediaCapturePara;
    /**
     * These system services are fetched once in the constructor and handed to the core; this class
     * reads none of them again.
     */
    private SensorManager mSensorManager;
    private WindowManager mWindowManager;
    private WifiManager mWifiManager;
    private TelephonyManager mTelephoneManager;
    private ConnectivityManager mConnectivityManager;
    private PackageManager mPackageManager;
    private String mPackageName;
    /**
     * getExternalFilesDir(null) returns null when shared storage is unavailable, and that null is
     * passed on to the core as is.
     */
    private File mAppFileDirectory;
    /**
     * Kept for the GPUImage that startVideoPreviewOpenGL creates and for the core constructor.
     */
    private Context mCtx;
    /**
     * Only passed to the core constructor; the methods below branch on the core's useGpuFilter and
     * the controller's useGpuImage instead.
     */
    private boolean mUseFilter;
    private lsMessageHandler mLSMessageHandler;
    /**
     * mLogPath and mLogLevel are stored by setTraceLevel and applied only when a preview call runs
     * initLogger, so setTraceLevel must come before the preview starts to affect logging.
     */
    private String mLogPath;
    private int mLogLevel;
    /**
     * Requested preview size, given to the core's setPreviewSize. The OpenGL path also uses it for
     * the surface buffer, with width and height swapped.
     */
    private int mVideoPreviewWidth;
    private int mVideoPreviewHeight;


    /**
     * 是否调用了startVideoPreview
     */
    private boolean mVideoPreviewStarted = false;
    /**
     * 初始化Livestreaming标志
     */
    private boolean mInitLivestreamingStarted = false;
    /**
     * 码率统计任务
     */
    private Statistics mStatistics = null;

    /**
     * A new GPUImage is created on each startVideoPreviewOpenGL call, before the core null check.
     */
    private GPUImage mGPUImage;

    /**
     * 开启硬件编码标志
     */
    private boolean mHardWareEncEnable;


    /**************************************************************************
     * lsMediaCapture构造方法
     **************************************************************************/
    public lsMediaCapture(lsMessageHandler lsMsgHandler, Context ctx, int videoPreviewWidth, int videoPreviewHeight, boolean useFilter) {
        // ctx must be non-null, since every service lookup below is a call on it.
        mVideoPreviewWidth = videoPreviewWidth;
        mVideoPreviewHeight = videoPreviewHeight;
        mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        mWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        mTelephoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        mConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        mPackageManager = ctx.getPackageManager();
        mPackageName = ctx.getPackageName();
        mAppFileDirectory = ctx.getExternalFilesDir(null);
        mLSMessageHandler = lsMsgHandler;
        mCtx = ctx;
        mUseFilter = useFilter;

        // The core gets the same service objects held in the fields above, so both sides share
        // them.
        mMediaCapturePara = new MediaCaptureCore(mLSMessageHandler, mWindowManager, mSensorManager, mWifiManager, mTelephoneManager, mConnectivityManager, mPackageManager, mPackageName, mAppFileDirectory, mCtx, mUseFilter);

        // The native library is loaded after the core is built, so the lsMediaNative calls in the
        // methods below all run after it is loaded.
        Utils.loadLibrary(ctx, "livestreaming");
    }

    /**************************************************************************
     * 日志级别宏定义
     **************************************************************************/

    /**
     * 日志级别
     */
    public class LSMediaLog {
        /**
         * Plain instance fields, never assigned in this class, so each stays 0. The static
         * LS_LOG_* constants below hold the level values. As a non-static inner class it can only
         * be created through an lsMediaCapture instance.
         */
        public int logQuiet;
        public int logDefault;
        public int logError;
        public int logWarning;
        public int logInfo;
        public int logDebug;
        public int logDetail;
        public int logResv;
        public int logLevelCount;
    }

    /**
     * ERROR through RESV are the successive powers of two from 1 to 32. LS_LOG_DEFAULT shares the
     * value 2 with LS_LOG_WARNING, and LS_LOG_LEVEL_COUNT equals the six levels from ERROR to
     * RESV. The methods here log with LS_LOG_INFO or LS_LOG_ERROR.
     */
    public static final int LS_LOG_QUIET = 0;
    public static final int LS_LOG_DEFAULT = 2;
    public static final int LS_LOG_ERROR = 1;
    public static final int LS_LOG_WARNING = 2;
    public static final int LS_LOG_INFO = 4;
    public static final int LS_LOG_DEBUG = 8;
    public static final int LS_LOG_DETAIL = 16;
    public static final int LS_LOG_RESV = 32;
    public static final int LS_LOG_LEVEL_COUNT = 6;

    /**************************************************************************
     * 音频声音质量宏定义
     **************************************************************************/
    public static final int LS_AUDIO_STREAMING_LOW_QUALITY = 0; //低音频质量
    public static final int LS_AUDIO_STREAMING_HIGH_QUALITY = 1; //高音频质量

    /**************************************************************************
     * 音频Codec类型宏定义
     **************************************************************************/
    public static final int LS_AUDIO_CODEC_AAC = 0;    //AAC
    public static final int LS_AUDIO_CODEC_SPEEX = 1;
    public static final int LS_AUDIO_CODEC_MP3 = 2;
    public static final int LS_AUDIO_CODEC_G711A = 3;
    public static final int LS_AUDIO_CODEC_G711U = 4;

    /**************************************************************************
     * 视频Codec类型宏定义
     **************************************************************************/
    public static final int LS_VIDEO_CODEC_AVC = 0;
    public static final int LS_VIDEO_CODEC_VP9 = 1;
    public static final int LS_VIDEO_CODEC_H265 = 2;

    /**************************************************************************
     * 视频摄像头方向宏定义
     **************************************************************************/
    public static final int CAMERA_ORIENTATION_PORTRAIT = 0;
    /**
     * Camera orientation constants run from 0 to 3.
     */
    public static final int CAMERA_ORIENTATION_LANDSCAPE = 1;
    public static final int CAMERA_ORIENTATION_PORTRAIT_UPSIDEDOWN = 2;
    public static final int CAMERA_ORIENTATION_LANDSCAPE_LEFTSIDERIGHT = 3;

    /**************************************************************************
     * 视频摄像头朝向宏定义
     **************************************************************************/
    public static final int CAMERA_POSITION_BACK = 0;
    /**
     * Camera positions are 0 for back and 1 for front, the same two ids that switchCamera toggles
     * core.cameraId between.
     */
    public static final int CAMERA_POSITION_FRONT = 1;

    /**************************************************************************
     * 输出流类型的宏定义
     **************************************************************************/
    public static final int HAVE_AUDIO = 0;
    /**
     * Compared against the stream type in initLiveStream and startLiveStreaming. With any value
     * other than these three, initLiveStream returns false and startLiveStreaming starts nothing.
     */
    public static final int HAVE_VIDEO = 1;
    public static final int HAVE_AV = 2;
    /**************************************************************************
     * 输出流格式的宏定义
     **************************************************************************/

    public static final int FLV = 0;
    public static final int RTMP = 1;

    /**************************************************************************
     * Qos类型的宏定义
     **************************************************************************/
    public static final int OpenQoS = 0;
    public static final int CloseQoS = 1;

    /**************************************************************************
     * 消息处理部分
     **************************************************************************/
    /**
     * 初始化直播输出异常
     */
    public static final int MSG_INIT_LIVESTREAMING_OUTFILE_ERROR = 0;
    /**
     * 初始化直播视频参数异常
     */
    public static final int MSG_INIT_LIVESTREAMING_VIDEO_ERROR = 1;
    /**
     * 初始化直播音频参数异常
     */
    public static final int MSG_INIT_LIVESTREAMING_AUDIO_ERROR = 2;
    /**
     * 开启livestreaming功能失败
     */
    public static final int MSG_START_LIVESTREAMING_ERROR = 3;
    /**
     * 结束livestreaming功能失败
     */
    public static final int MSG_STOP_LIVESTREAMING_ERROR = 4;
    /**
     * 音频数据处理(编码，会话打包，发送网络)异常
     */
    public static final int MSG_AUDIO_PROCESS_ERROR = 5;
    /**
     * 视频数据处理(编码，会话打包，发送网络)异常
     */
    public static final int MSG_VIDEO_PROCESS_ERROR = 6;
    /**
     * 开启预览失败
     */
    public static final int MSG_START_PREVIEW_ERROR = 7;
    /**
     * RTMP url不对
     */
    public static final int MSG_RTMP_URL_ERROR = 8;
    /**
     * URL鉴权不通过
     */
    public static final int MSG_URL_NOT_AUTH = 9;
    /**
     * 发送统计日志失败
     */
    public static final int MSG_SEND_STATICS_LOG_ERROR = 10;
    /**
     * 发送心跳日志失败
     */
    public static final int MSG_SEND_HEARTBEAT_LOG_ERROR = 11;
    /**
     * 音频录制失败
     */
    public static final int MSG_AUDIO_RECORD_ERROR = 12;
    /**
     * 音频采样频率设置失败
     */
    public static final int MSG_AUDIO_SAMPLE_RATE_NOT_SUPPORT_ERROR = 13;
    /**
     * 音频参数此手机无法支持
     */
    public static final int MSG_AUDIO_PARAMETER_NOT_SUPPORT_BY_HARDWARE_ERROR = 14;
    /**
     * 初始化音频录制参数错误
     */
    public static final int MSG_NEW_AUDIORECORD_INSTANCE_ERROR = 15;
    /**
     * 开启音频录音线程失败
     */
    public static final int MSG_AUDIO_START_RECORDING_ERROR = 16;
    /**
     * QoS机制触发停止推流事件
     */
    public static final int MSG_QOS_TO_STOP_LIVESTREAMING = 17;
    /**
     * 硬编传输包异常
     */
    public static final int MSG_HW_VIDEO_PACKET_ERROR = 18;
    /**
     * 图片参数无法初始化
     */
    public static final int MSG_WATERMARK_INIT_ERROR = 19;
    /**
     * 设置图片位置超界
     */
    public static final int MSG_WATERMARK_PIC_OUT_OF_VIDEO_ERROR = 20;
    /**
     * 设置图片位置出错
     */
    public static final int MSG_WATERMARK_PARA_ERROR = 21;
    /**
     * 摄像头预览设置尺寸不合法，失败
     */
    public static final int MSG_CAMERA_PREVIEW_SIZE_NOT_SUPPORT_ERROR = 22;
    /**
     * 开启预览完成
     */
    public static final int MSG_START_PREVIEW_FINISHED = 23;
    /**
     * 开启推流完成
     */
    public static final int MSG_START_LIVESTREAMING_FINISHED = 24;
    /**
     * 结束推流完成
     */
    public static final int MSG_STOP_LIVESTREAMING_FINISHED = 25;
    /**
     * 停视频采集推流完成
     */
    public static final int MSG_STOP_VIDEO_CAPTURE_FINISHED = 26;
    /**
     * 停恢复视频采集推流完成
     */
    public static final int MSG_STOP_RESUME_VIDEO_CAPTURE_FINISHED = 27;
    /**
     * 停音频采集推流完成
     */
    public static final int MSG_STOP_AUDIO_CAPTURE_FINISHED = 28;
    /**
     * 停恢复音频采集推流完成
     */
    public static final int MSG_STOP_RESUME_AUDIO_CAPTURE_FINISHED = 29;
    /**
     * 切换摄像头完成
     */
    public static final int MSG_SWITCH_CAMERA_FINISHED = 30;
    /**
     * 发送统计信息完成
     */
    public static final int MSG_SEND_STATICS_LOG_FINISHED = 31;
    /**
     * 服务器要求断开
     */
    public static final int MSG_SERVER_COMMAND_STOP_LIVESTREAMING = 32;
    /**
     * 发送心跳包日志完成
     */
    public static final int MSG_SEND_HEARTBEAT_LOG_FINISHED = 33;
    /**
     * 不支持闪光灯
     */
    public static final int MSG_CAMERA_NOT_SUPPORT_FLASH = 34;
    /**
     * 码率统计信息
     */
    public static final int MSG_GET_STATICS_INFO = 35;
    /**
     * 网络较差检测
     */
    public static final int MSG_BAD_NETWORK_DETECT = 36;
    /**
     * 截图完成
     */
    public static final int MSG_SCREENSHOT_FINISHED = 37;
    /**
     * 设置摄像头参数出错
     */
    public static final int MSG_SET_CAMERA_ID_ERROR = 38;
    /**
     * 涂鸦设置参数出错
     */
    public static final int MSG_SET_GRAFFITI_ERROR = 39;
    /**
     * 音频混音完成
     */
    public static final int MSG_MIX_AUDIO_FINISHED = 40;
    /**
     * URL格式错误
     */
    public static final int MSG_URL_FORMAT_NOT_RIGHT = 41;
    /**
     * URL为空
     */
    public static final int MSG_URL_IS_EMPTY = 42;


    /**
     * Every nested holder here is a non-static inner class, so each must be created through its
     * enclosing instance, for example capture.new LSLiveStreamingParaCtx() and then paraCtx.new
     * OutputStreamType(). initLiveStream(url, ctx) dereferences eHaraWareEncType and
     * eOutStreamType directly, so leaving either null throws NullPointerException.
     */
    public class LSLiveStreamingParaCtx {
        public OutputStreamType eOutStreamType;
        public OutputFormatType eOutFormatType;
        /**
         * This class reads only eHaraWareEncType and eOutStreamType; the audio, video and QoS
         * parts go to the core's startWithParaCtx without being read here.
         */
        public LSAudioParaCtx sLSAudioParaCtx;
        public LSVideoParaCtx sLSVideoParaCtx;
        /**
         * Read by initLiveStream before the core null check, and it decides whether the background
         * video encode methods act.
         */
        public HardWareEncEnable eHaraWareEncType;
        public LSQoSParaCtx sLSQoSParaCtx;

        public class LSQoSParaCtx{

            public int qosType;
        }

        public class OutputFormatType {
            public int outputFormatType;
        }

        public class OutputStreamType {
            public int outputStreamType;
        }

        public class HardWareEncEnable {
            public boolean hardWareEncEnable;
        }

        public class LSAudioParaCtx {
            public LSAudioCodecType codec;
            public int samplerate;
            public int bitrate;
            public int channelConfig;
            public int audioEncoding;
            public int frameSize;

            public class LSAudioCodecType {
                public int audioCODECType;
            }
        }

        /**
         * Can also be passed alone to the third initLiveStream overload, which hands it to
         * startWithVideoPara.
         */
        public class LSVideoParaCtx {
            public LSVideoCodecType codec;
            public int width;
            public int height;
            public int fps;
            public int bitrate;
            public CameraOrientation interfaceOrientation;
            public CameraPosition cameraPosition;

            public class CameraPosition {
                public int cameraPosition;
            }

            public class CameraOrientation {
                public int interfaceOrientation;
            }

            public class LSVideoCodecType {
                public int videoCODECType;
            }
        }
    }


    /**
     * @return 返回当前SDK版本
     */
    public String getSDKVersion() {
        // Returns null once the core has been dropped, although getSdkVersion itself is static.
        String version= null;
        if (mMediaCapturePara != null) {
            version = MediaCaptureCore.getSdkVersion();
        }

        return version;
    }

    public void setTraceLevel(int traceLevel, String logPath) {
        // Only stores the values; they take effect at the next preview start.
        mLogLevel = traceLevel;
        mLogPath = logPath;
    }

    //初始化LiveStreaming接口方法
    public boolean initLiveStream(String url) {
        // A preview must have been started. The result overwrites mInitLivestreamingStarted, so a
        // failed call disables startLiveStreaming even after an earlier success.
        boolean status = false;
        if (mMediaCapturePara != null && mVideoPreviewStarted) {
            status = mMediaCapturePara.startWithUrl(url);
            mInitLivestreamingStarted = status;
        }

        return status;
    }

    public boolean initLiveStream(String url, LSLiveStreamingParaCtx ctx) {
        boolean status = false;
        // Only this overload sets the hardware flag; the other two leave it as it was, false on a
        // new instance. It is stored even when the core is already gone.
        mHardWareEncEnable = ctx.eHaraWareEncType.hardWareEncEnable;
        if (mMediaCapturePara != null) {
            // Video and AV output need a started preview, while audio-only does not. For example,
            // HAVE_AUDIO without a preview still reaches startWithParaCtx, but HAVE_VIDEO without
            // one returns false and leaves mInitLivestreamingStarted unchanged.
            if (((ctx.eOutStreamType.outputStreamType == HAVE_AV) || (ctx.eOutStreamType.outputStreamType == HAVE_VIDEO)) && (mVideoPreviewStarted)) {
                status = mMediaCapturePara.startWithParaCtx(url, ctx);
                mInitLivestreamingStarted = status;
            }
            else if (ctx.eOutStreamType.outputStreamType == HAVE_AUDIO) {
                status = mMediaCapturePara.startWithParaCtx(url, ctx);
                mInitLivestreamingStarted = status;
            }
        } else if ((ctx.eOutStreamType.outputStreamType == HAVE_AV) || (ctx.eOutStreamType.outputStreamType == HAVE_VIDEO)) {
            if (!mVideoPreviewStarted) {
            }
        }

        return status;
    }

    /**
     * Same gate as the url-only overload: no started preview means false.
     */
    public boolean initLiveStream(String url, LSLiveStreamingParaCtx.LSVideoParaCtx ctx) {
        boolean status = false;
        if (mMediaCapturePara != null && mVideoPreviewStarted) {
            status = mMediaCapturePara.startWithVideoPara(url, ctx);
            mInitLivestreamingStarted = status;
        }

        return status;
    }


    /**
     * Starts capture for the stream type chosen at init, then the periodic statistics, log and
     * heartbeat timers. It runs only after a successful initLiveStream.
     */
    public void startLiveStreaming() {
        if (mMediaCapturePara != null && mInitLivestreamingStarted) {
            // A fresh Statistics object on every start; it is attached to the core as staticsData
            // only when the timers start below.
            mStatistics = new Statistics();
            // 注册电量变化广播
            if (mMediaCapturePara.receiverRegistered) {
                mMediaCapturePara.context.unregisterReceiver(mMediaCapturePara.batteryReceiver);
            }
            mMediaCapturePara.batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            mMediaCapturePara.batteryReceiver = mMediaCapturePara.new BatteryReceiver();
            mMediaCapturePara.context.registerReceiver(mMediaCapturePara.batteryReceiver, mMediaCapturePara.batteryFilter);
            mMediaCapturePara.receiverRegistered = true;
            // Video-only and AV start only when the core reports initDone and an opened camera;
            // audio-only needs just initDone. The finished message is sent only when the start
            // calls succeeded and the static handler still exists.
            if (mMediaCapturePara.outputStreamType == HAVE_VIDEO && mMediaCapturePara.initDone && mMediaCapturePara.cameraOpened) {
                if (mMediaCapturePara.startVideo() && MediaCaptureCore.eventHandler != null) {
                    MediaCaptureCore.eventHandler.sendMessage(MediaCaptureCore.eventHandler.obtainMessage(21, "Start livestreaming Finished"));
                }
            } else if (mMediaCapturePara.outputStreamType == HAVE_AUDIO && mMediaCapturePara.initDone) {
                if (mMediaCapturePara.startAudio() && MediaCaptureCore.eventHandler != null) {
                    MediaCaptureCore.eventHandler.sendMessage(MediaCaptureCore.eventHandler.obtainMessage(21, "Start livestreaming Finished"));
                }
            } else if (mMediaCapturePara.outputStreamType == HAVE_AV && mMediaCapturePara.initDone && mMediaCapturePara.cameraOpened) {
                // Both starts are called before the combined test, so audio starts even when video
                // fails; the finished message then is not sent.
                boolean videoStarted = mMediaCapturePara.startVideo();
                boolean audioStarted = mMediaCapturePara.startAudio();
                if (videoStarted && audioStarted && MediaCaptureCore.eventHandler != null) {
                    MediaCaptureCore.eventHandler.sendMessage(MediaCaptureCore.eventHandler.obtainMessage(21, "Start livestreaming Finished"));
                }
            }
            // 启动统计、日志发送和心跳定时任务
            if (mMediaCapturePara.initDone && ((mMediaCapturePara.outputStreamType == HAVE_AV || mMediaCapturePara.outputStreamType == HAVE_VIDEO) && mMediaCapturePara.cameraOpened
                    || mMediaCapturePara.outputStreamType == HAVE_AUDIO)) {
                // The core gets a new 23-slot value array and the Statistics object from this call
                // each time streaming starts.
                mMediaCapturePara.staticsValues = new int[23];
                mMediaCapturePara.staticsData = mStatistics;
                // Each of the three tasks gets its own Timer, and so its own background thread,
                // and holds a reference to that Timer.
                Timer statisticsTimer = new Timer();
                // Periods are reportIntervalSec seconds turned into milliseconds. Statistics
                // first runs after 1 s; sending logs and heartbeats first run after 3 s. A
                // reportIntervalSec of 0 or less makes Timer.schedule throw
                // IllegalArgumentException.
                statisticsTimer.schedule(mMediaCapturePara.new StatisticsTimerTask(statisticsTimer), 1000L, mMediaCapturePara.reportIntervalSec * 1000);
                // The running flags are set on the core right after scheduling, one per timer
                // task.
                mMediaCapturePara.statisticsTaskRunning = true;
                if (mMediaCapturePara.logger != null) {
                    mMediaCapturePara.logger.log(LS_LOG_INFO, "start statics task", "info");
                }
                Timer sendLogTimer = new Timer();
                sendLogTimer.schedule(mMediaCapturePara.new LogSendTimerTask(sendLogTimer), 3000L, mMediaCapturePara.reportIntervalSec * 1000);
                mMediaCapturePara.sendLogTaskRunning = true;
                if (mMediaCapturePara.logger != null) {
                    mMediaCapturePara.logger.log(LS_LOG_INFO, "start sendLog task", "info");
                }
                Timer heartbeatTimer = new Timer();
                heartbeatTimer.schedule(mMediaCapturePara.new HeartBeatTimerTask(heartbeatTimer), 3000L, mMediaCapturePara.reportIntervalSec * 1000);
                mMediaCapturePara.heartbeatTaskRunning = true;
                if (mMediaCapturePara.logger != null) {
                    mMediaCapturePara.logger.log(LS_LOG_INFO, "start send heartBeat task", "info");
                }
            }
        }
    }

    /**
     * Delegates to the core's stopAllTasks. mInitLivestreamingStarted is not cleared, so
     * startLiveStreaming still passes its gate afterwards.
     */
    public void stopLiveStreaming() {
        if (mMediaCapturePara != null) {
            mMediaCapturePara.stopAllTasks();
        }
    }

    public void restartLiveStream() {
        if (mMediaCapturePara != null) {
            // While needRestart is true, repeated calls are ignored. This flag also stops
            // backgroundAudioEncode from creating a thread.
            if (!mMediaCapturePara.needRestart) {
                mMediaCapturePara.needRestart = true;
                if (mMediaCapturePara.logger != null) {
                    mMediaCapturePara.logger.log(LS_LOG_INFO, "call restartLiveStream", "info");
                }
                // The same stopAllTasks as stopLiveStreaming. needRestart is left true here, so
                // the flag must be cleared in the core before another restart request is accepted.
                mMediaCapturePara.stopAllTasks();
            }
        }
    }

    /**
     * Stops the controller's capture, marks video disabled on the core, then pauses the native
     * stream. pauseAudioLiveStream calls the same no-argument native pause.
     */
    public void pauseVideoLiveStream() {
        if (mMediaCapturePara != null) {
            if (mMediaCapturePara.videoCapture != null) {
                mMediaCapturePara.videoCapture.stopCapture();
            }
            mMediaCapturePara.videoDisabled = true;
            lsMediaNative.PauseSingleStream();
        }
    }

    public void resumeVideoLiveStream() {
        if (mMediaCapturePara != null) {
            if (mMediaCapturePara.videoCapture != null) {
                CameraController cameraController = mMediaCapturePara.videoCapture;
                // With OpenGL, resuming goes through the GPUImage object; otherwise the
                // controller's capturing flag is set.
                if (cameraController.useGpuImage) {
                    // The GPUImage resume is the call a(true) on it, shown here without further
                    // detail.
                    cameraController.gpuImage.a(true);
                } else {
                    cameraController.capturing = true;
                }
            }
            // videoDisabled is cleared before the native resume, the reverse of the order pause
            // uses.
            mMediaCapturePara.videoDisabled = false;
            lsMediaNative.ResumeSingleStream();
        }
    }

    public void startVideoLiveStream() {
        if (mMediaCapturePara != null) {
            // The boolean from startVideo is dropped, so callers get no result from this method.
            mMediaCapturePara.startVideo();
        }
    }

    public void stopVideoLiveStream() {
        if (mMediaCapturePara != null) {
            mMediaCapturePara.stopVideo();
        }
    }

    /**
     * Audio pause only flags the recorder as paused; unlike video it sets no disabled flag on the
     * core.
     */
    public void pauseAudioLiveStream() {
        if (mMediaCapturePara != null) {
            if (mMediaCapturePara.audioCapture != null) {
                mMediaCapturePara.audioCapture.setRecordPause(true);
            }
            lsMediaNative.PauseSingleStream();
        }
    }

    public void resumeAudioLiveStream() {
        if (mMediaCapturePara != null) {
            if (mMediaCapturePara.audioCapture != null) {
                mMediaCapturePara.audioCapture.setRecordPause(false);
            }
            lsMediaNative.ResumeSingleStream();
        }
    }

    public void startAudioLiveStream() {
        if (mMediaCapturePara != null) {
            mMediaCapturePara.startAudio();
        }
    }

    public void stopAudioLiveStream() {
        if (mMediaCapturePara != null) {
            mMediaCapturePara.stopAudio();
        }
    }

    /**
     * Turns recording off. In multi-thread mode it also stops the pump thread: running goes false,
     * interrupt wakes it if blocked, and the reference is dropped.
     */
    public void stopAudioRecord() {
        if (mMediaCapturePara != null) {
            if (mMediaCapturePara.audioCapture != null) {
                mMediaCapturePara.audioCapture.setRecord(false);
            }
            if (mMediaCapturePara.multiThread && mMediaCapturePara.audioPump != null) {
                mMediaCapturePara.audioPump.running = false;
                mMediaCapturePara.audioPump.interrupt();
                mMediaCapturePara.audioPump = null;
            }
        }
    }

    // 进入后台时继续编码音频
    public void backgroundAudioEncode() {
        // At most one background audio thread is made, and none while a restart is pending.
        if (mMediaCapturePara != null) {
            if (mMediaCapturePara.backgroundAudioThread == null && !mMediaCapturePara.needRestart) {
                mMediaCapturePara.backgroundAudioThread = new AudioEncodeThread(mMediaCapturePara);
                if (mMediaCapturePara.backgroundAudioThread != null) {
                    mMediaCapturePara.backgroundAudioThread.running = true;
                    mMediaCapturePara.backgroundAudioThread.start();
                }
            }
        }
    }

    /**
     * Only clears the thread's running flag. The reference stays set, so backgroundAudioEncode
     * will not create another thread until the core's field is cleared.
     */
    public void resumeAudioEncode() {
        if (mMediaCapturePara != null) {
            if (mMediaCapturePara.backgroundAudioThread != null) {
                mMediaCapturePara.backgroundAudioThread.running = false;
            }
        }
    }

    // 进入后台时继续编码视频（仅软编）
    public void backgroundVideoEncode() {
        // Software encoding only: with the hardware flag from initLiveStream set, this and
        // resumeVideoEncode do nothing.
        if (!mHardWareEncEnable && mMediaCapturePara != null) {
            if (mMediaCapturePara.backgroundVideoThread == null) {
                mMediaCapturePara.backgroundVideoThread = new VideoEncodeThread(mMediaCapturePara);
                if (mMediaCapturePara.backgroundVideoThread != null) {
                    // frameSink is set before start(), so the new thread sees the current
                    // controller from its first run.
                    mMediaCapturePara.backgroundVideoThread.frameSink = mMediaCapturePara.videoCapture;
                    mMediaCapturePara.backgroundVideoThread.running = true;
                    mMediaCapturePara.backgroundVideoThread.start();
                }
            }
        }
    }

    /**
     * Stops, interrupts and drops the thread. A Java Thread cannot be started twice, so the next
     * backgroundVideoEncode builds a new one.
     */
    public void resumeVideoEncode() {
        if (!mHardWareEncEnable && mMediaCapturePara != null) {
            if (mMediaCapturePara.backgroundVideoThread != null) {
                mMediaCapturePara.backgroundVideoThread.running = false;
                mMediaCapturePara.backgroundVideoThread.interrupt();
                mMediaCapturePara.backgroundVideoThread = null;
            }
        }
    }

    /**
     * Each call replaces the core's controller. The core is registered as the surface's holder
     * callback before logging and preview size are set. mVideoPreviewStarted becomes true right
     * away, without waiting for the surface or camera.
     */
    public void startVideoPreview(lsSurfaceView view, int cameraId) {
        if (mMediaCapturePara != null) {
            mMediaCapturePara.videoCapture = new CameraController(cameraId, mMediaCapturePara);
            mMediaCapturePara.bindCallback();
            mMediaCapturePara.previewView = view;
            mMediaCapturePara.previewView.getHolder().addCallback(mMediaCapturePara);
            mMediaCapturePara.initLogger(mLogLevel, mLogPath);
            mMediaCapturePara.setPreviewSize(mVideoPreviewWidth, mVideoPreviewHeight);
            mMediaCapturePara.updatePreviewSize();
            mVideoPreviewStarted = true;
        } else {
            mVideoPreviewStarted = false;
        }
    }

    /**
     * OpenGL preview: the controller is built around the new GPUImage, and useGpuImage is copied
     * from the core's useGpuFilter.
     */
    public void startVideoPreviewOpenGL(GLSurfaceView glSurfaceView, int cameraId) {
        mGPUImage = new GPUImage(mCtx);
        if (mMediaCapturePara != null) {
            mMediaCapturePara.cameraId = cameraId;
            mMediaCapturePara.videoCapture = new CameraController(cameraId, mGPUImage);
            mMediaCapturePara.videoCapture.useGpuImage = mMediaCapturePara.useGpuFilter;
            mMediaCapturePara.bindCallback();
            if (mMediaCapturePara.videoCapture != null) {
                CameraController cameraController = mMediaCapturePara.videoCapture;
                if (cameraController.gpuImage != null) {
                    GPUImage gpuImage = cameraController.gpuImage;
                    // The GLSurfaceView is stored into gpuImage.b and set up there. The client
                    // version and EGL config chooser must be set before setRenderer, and
                    // setRenderMode only after it, or GLSurfaceView throws IllegalStateException.
                    gpuImage.b = glSurfaceView;
                    gpuImage.b.setEGLContextClientVersion(2);
                    // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer,
                    // and no stencil.
                    gpuImage.b.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                    gpuImage.b.getHolder().setFormat(1);
                    // Height and width are swapped, so a 640x480 preview request gives a 480x640
                    // surface buffer.
                    gpuImage.b.getHolder().setFixedSize(mVideoPreviewHeight, mVideoPreviewWidth);
                    // The GPUImage's a member is installed as the view's renderer.
                    gpuImage.b.setRenderer(gpuImage.a);
                    // Frames are drawn only on requestRender.
                    gpuImage.b.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    gpuImage.b.requestRender();
                }
            }
            // Unlike startVideoPreview, this path does not call updatePreviewSize.
            mMediaCapturePara.glPreview = glSurfaceView;
            mMediaCapturePara.glPreview.getHolder().addCallback(mMediaCapturePara);
            mMediaCapturePara.initLogger(mLogLevel, mLogPath);
            mMediaCapturePara.setPreviewSize(mVideoPreviewWidth, mVideoPreviewHeight);
            mVideoPreviewStarted = true;
        } else {
            mVideoPreviewStarted = false;
        }
    }

    public void stopVideoPreview() {
        if (mMediaCapturePara != null) {
            // Delegates to the core's release; mVideoPreviewStarted is left true.
            mMediaCapturePara.release();
        }
    }

    public void pauseVideoPreview() {
        if (mMediaCapturePara != null) {
            // Only the plain SurfaceView path stops the camera preview here; with the GPU filter
            // this does nothing.
            if (!mMediaCapturePara.useGpuFilter && mMediaCapturePara.videoCapture != null) {
                mMediaCapturePara.videoCapture.stopPreview();
            }
        }
    }

    public void resumeVideoPreview() {
        if (mMediaCapturePara != null) {
            if (!mMediaCapturePara.useGpuFilter && mMediaCapturePara.videoCapture != null) {
                // The camera is released first unless it already was, then reopened. The preview
                // restarts with the stored size and fps and the display's current rotation.
                if (!mMediaCapturePara.videoCapture.cameraReleased) {
                    mMediaCapturePara.videoCapture.release();
                }
                // previewView is set only by startVideoPreview, so after an OpenGL-only start
                // nothing is reopened.
                if (mMediaCapturePara.previewView != null) {
                    mMediaCapturePara.videoCapture.openCamera();
                    mMediaCapturePara.videoCapture.startPreview(mMediaCapturePara.previewView.getHolder(), mMediaCapturePara.previewWidth, mMediaCapturePara.previewHeight,
                            mMediaCapturePara.windowManager.getDefaultDisplay().getRotation(), mMediaCapturePara.fps);
                }
            }
        }
    }

    public void destroyVideoPreview() {
        if (mMediaCapturePara == null) {
            return;
        }
        // Removes the core from the holder of whichever view the active path registered it on, so
        // it stops receiving surface events.
        if (!mMediaCapturePara.useGpuFilter) {
            if (mMediaCapturePara.previewView != null) {
                mMediaCapturePara.previewView.getHolder().removeCallback(mMediaCapturePara);
            }
        } else if (mMediaCapturePara.glPreview != null) {
            mMediaCapturePara.glPreview.getHolder().removeCallback(mMediaCapturePara);
        }
    }

    public void releaseMessageHandler() {
        if (mMediaCapturePara != null) {
            // Clears only the core's callback field; the static eventHandler is left in place.
            mMediaCapturePara.callback = null;
        }
    }

    /**
     * After this, mMediaCapturePara is null and every public method does nothing, so a new
     * lsMediaCapture is needed. With fullRelease the static handler is cleared as well, which
     * affects every user of MediaCaptureCore.eventHandler.
     */
    public void uninitLsMediaCapture(boolean fullRelease) {
        if ( mMediaCapturePara != null ) {
            // The controller's sensor listener is unregistered first.
            if (mMediaCapturePara.videoCapture != null) {
                if (mMediaCapturePara.videoCapture.sensorManager != null) {
                    mMediaCapturePara.videoCapture.sensorManager.unregisterListener(mMediaCapturePara.videoCapture);
                }
            }

            // Both flags are stored on the core before teardown begins.
            mMediaCapturePara.uninitRequested = true;
            mMediaCapturePara.fullRelease = fullRelease;

            if (mMediaCapturePara.fullRelease) {
                if (MediaCaptureCore.eventHandler != null) {
                    MediaCaptureCore.eventHandler.removeCallbacksAndMessages(null);
                    MediaCaptureCore.eventHandler = null;
                }
                // Any exception from quitting or interrupting the callback thread is printed and
                // swallowed, so teardown continues.
                if (!mMediaCapturePara.callbackThread.isInterrupted()) {
                    try {
                        mMediaCapturePara.callbackThread.quit();
                        mMediaCapturePara.callbackThread.interrupt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mMediaCapturePara.callback = null;
                mMediaCapturePara.context = null;
            }

            if (mMediaCapturePara.useGpuFilter && mMediaCapturePara.videoCapture != null) {
                // The OpenGL path assumes a controller made by startVideoPreviewOpenGL, whose
                // gpuImage is non-null. Only inner fields are null-checked.
                GPUImage gpuImage = mMediaCapturePara.videoCapture.gpuImage;

                // The GL view is paused before the renderer's members are torn down.
                if (gpuImage.b != null) {
                    gpuImage.b.onPause();
                }

                m renderer = gpuImage.a;

                // When S is set, pending what-1 messages on its handler c are removed before a
                // what-3 message is queued, and then its b is cleared. Each handler call is
                // guarded by a null check on c, and the logging by a null check on the static w.a.
                if (renderer.S != null) {
                    w videoEncoder = renderer.S;
                    if (w.a != null) {
                        w.a.log(LS_LOG_INFO,
                                "Encoder: stopRecording",
                                "info");
                    }
                    if (videoEncoder.c != null) {
                        videoEncoder.c.removeMessages(1);
                    }
                    if (w.a != null) {
                        w.a.log(LS_LOG_INFO,
                                "sendMessage MSG_QUIT",
                                "info");
                    }
                    if (videoEncoder.c != null) {
                        videoEncoder.c.sendMessage(videoEncoder.c.obtainMessage(3));
                    }

                    videoEncoder.b = null;

                }

                // b is destroyed and then nulled. The two collections d and e are emptied before
                // their references are dropped.
                renderer.b.destroy();
                renderer.b = null;

                renderer.g = null;
                renderer.f = null;
                renderer.N = null;
                renderer.O = null;

                renderer.d.clear();
                renderer.d = null;
                renderer.e.clear();
                renderer.e = null;

                renderer.k = null;
            }

            // 销毁整体对象
            mMediaCapturePara = null;
        }
    }

    /**************************************************************************
     * 码率以及丢帧等统计的结构体定义
     **************************************************************************/
    public class Statistics {
        /**
         * Values of this type are stored on the core as staticsData by startLiveStreaming; no
         * field is filled in this class.
         */
        public int UidTxBytes;
        public int UidRxBytes;

        //视频编码的宽 高 帧率 目标码率
        public int videoSetWidth;           //！需求的视频宽
        public int videoSetHeight;          //！需求的视频高
        public int videoSetFrameRate;       //！需求的视频帧率
        public int videoSetBitRate;         //！需求的视频码率

        //视频编码的宽 高 帧率 目标码率
        public int videoEncodeWidth;        //！编码的视频宽
        public int videoEncodeHeight;       //！编码的视频高
        public int videoEncodeFrameRate;    //！编码的视频帧率
        public int videoEncodeBitRate;      //！编码的视频码率

        //视频编码数据的发送速率信息
        public int videoRealSendBitRate;    //！视频编码数据实际的发送速率
        public int audioEncodeBitRate;      //！音频编码数据编码速率
        public int audioRealSendBitRate;    //！音频编码数据实际的发送速率
        public int totalRealSendBitRate;    //！码率统计时间内的总的码率

        public int percent;

        public int TotalTxBytes;
        public int writeFrameTime;

        //视频裸数据数据处理时间
        public int videoPreProcessTime;     //！视频预处理的时间
        public int videoEncodeTime;         //！视频编码的时间
        public int videoMuxAndSendTime;     //！视频封装和发送的总时间

        //音频裸数据数据处理时间
        public int audioPreProcessTime;     //！音频预处理的时间
        public int audioEncodeTime;         //！音频编码的时间
        public int audioMuxAndSendTime;     //！音频封装和发送的总时间

    }


    public void setVideoMirror(boolean isMirror){
        if(mMediaCapturePara!=null){
            // Delegates to the core's setMirror when the core exists.
            mMediaCapturePara.setMirror(isMirror);
        }
    }

    public int getCameraMaxZoomValue() {
        int ret = 0;
        if (mMediaCapturePara != null && mMediaCapturePara.videoCapture != null) {
            // 0 when there is no core or controller, or whatever getMaxZoom returns.
            ret = mMediaCapturePara.videoCapture.getMaxZoom();
        }
        return ret;
    }

    public int getCameraZoomValue() {
        int ret = 0 ;
        if (mMediaCapturePara != null && mMediaCapturePara.videoCapture != null) {
            // Returns the cached zoomValue that setCameraZoomPara keeps; the camera is not
            // queried.
            ret = mMediaCapturePara.videoCapture.zoomValue;
        }
        return ret;
    }

    // 每次调用缩放一级（zoomIn为true放大，否则缩小）
    public void setCameraZoomPara(boolean zoomIn) {
        // Zoom moves one step per call. zoomScale steps by 10 from lastZoomScale, and the zoom
        // index is (zoomScale - 100) / 10, clamped to the range 0 to maxZoom. zoomScale is then
        // rebuilt from the clamped index, so repeated presses at a limit don't accumulate.
        if (mMediaCapturePara != null && mMediaCapturePara.videoCapture != null) {
            CameraController cameraController = mMediaCapturePara.videoCapture;
            try {
                if (cameraController.camera == null) {
                    return;
                }
                Camera.Parameters parameters = cameraController.camera.getParameters();
                // The smooth path registers the controller as zoom listener and calls
                // startSmoothZoom; parameters are not written back, and the method returns.
                if (parameters.isZoomSupported() && parameters.isSmoothZoomSupported()) {
                    cameraController.maxZoom = parameters.getMaxZoom();
                    if (zoomIn) {
                        cameraController.zoomScale = cameraController.lastZoomScale + 10;
                        if (cameraController.logger != null) {
                            cameraController.logger.log(LS_LOG_INFO, "zoom big success", "info");
                        }
                    } else {
                        cameraController.zoomScale = cameraController.lastZoomScale - 10;
                        if (cameraController.logger != null) {
                            cameraController.logger.log(LS_LOG_INFO, "zoom small success", "info");
                        }
                    }
                    // Worked number: lastZoomScale 130 zoomed in gives 140, which is index 4; with
                    // maxZoom 3 the index becomes 3 and the scale is rebuilt to 130. Zooming out
                    // from 100 gives 90, index -1, clamped to 0, scale 100.
                    cameraController.zoomValue = (cameraController.zoomScale - 100) / 10;
                    if (cameraController.zoomValue > cameraController.maxZoom) {
                        cameraController.zoomValue = cameraController.maxZoom;
                    } else if (cameraController.zoomValue < 0) {
                        cameraController.zoomValue = 0;
                    }
                    cameraController.camera.setZoomChangeListener(cameraController);
                    cameraController.camera.startSmoothZoom(cameraController.zoomValue);
                    cameraController.zoomScale = cameraController.zoomValue * 10 + 100;
                    cameraController.lastZoomScale = cameraController.zoomScale;
                    return;
                }
                // Without any zoom support nothing changes. Plain zoom continues below.
                if (!parameters.isZoomSupported()) {
                    return;
                }
                cameraController.maxZoom = parameters.getMaxZoom();
                if (zoomIn) {
                    cameraController.zoomScale = cameraController.lastZoomScale + 10;
                    if (cameraController.logger != null) {
                        cameraController.logger.log(LS_LOG_INFO, "zoom big success", "info");
                    }
                } else {
                    cameraController.zoomScale = cameraController.lastZoomScale - 10;
                    if (cameraController.logger != null) {
                        cameraController.logger.log(LS_LOG_INFO, "zoom small success", "info");
                    }
                }
                cameraController.zoomValue = (cameraController.zoomScale - 100) / 10;
                if (cameraController.zoomValue > cameraController.maxZoom) {
                    cameraController.zoomValue = cameraController.maxZoom;
                } else if (cameraController.zoomValue < 0) {
                    cameraController.zoomValue = 0;
                }
                // The index is set on the parameters, and onZoomChange is then called directly
                // with stopped=true, as a finished smooth zoom would report it. Scale and
                // lastZoomScale are updated before setParameters, whose failure is only logged.
                parameters.setZoom(cameraController.zoomValue);
                cameraController.onZoomChange(cameraController.zoomValue, true, cameraController.camera);
                cameraController.zoomScale = cameraController.zoomValue * 10 + 100;
                cameraController.lastZoomScale = cameraController.zoomScale;
                try {
                    cameraController.camera.setParameters(parameters);
                } catch (Exception e) {
                    if (cameraController.logger != null) {
                        cameraController.logger.log(LS_LOG_ERROR, "Camera setParameters Fail:" + e.toString(), "error");
                    }
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Any exception from the camera calls is logged and swallowed.
                if (cameraController.logger != null) {
                    cameraController.logger.log(LS_LOG_ERROR, "set camera zoom para fail:" + e.toString(), "error");
                }
                e.printStackTrace();
            }
        }
    }

    public void setCameraAutoFocus(boolean enable) {
        if (mMediaCapturePara != null && mMediaCapturePara.videoCapture != null) {
            // Only stores sensorEnabled on the controller; no camera call is made here.
            mMediaCapturePara.videoCapture.sensorEnabled = enable;
        }
    }

    public void setCameraFocus() {
        if (mMediaCapturePara != null && mMediaCapturePara.videoCapture != null) {
            CameraController cameraController = mMediaCapturePara.videoCapture;
            List<String> focusModes = null;
            // Reading focus modes has its own try, so a failure leaves the list null and skips
            // focusing.
            try {
                if (cameraController.camera != null) {
                    focusModes = cameraController.camera.getParameters().getSupportedFocusModes();
                }
            } catch (Exception e) {
                if (cameraController.logger != null) {
                    cameraController.logger.log(LS_LOG_ERROR, "Set Camera Focus fail:" + e.toString(), "error");
                }
                e.printStackTrace();
            }
            // Camera.autoFocus is valid only while preview is running, so it is attempted only
            // when the controller reports previewing and the camera lists FOCUS_MODE_AUTO.
            if (cameraController.previewing && cameraController.camera != null && focusModes != null) {
                try {
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        cameraController.camera.autoFocus(cameraController.autoFocusCallback);
                    }
                } catch (Exception e) {
                    if (cameraController.logger != null) {
                        cameraController.logger.log(LS_LOG_ERROR, "Camera Focus Fail:" + e.toString(), "error");
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    public void setCameraFlashPara(boolean flashOn) {
        if (mMediaCapturePara != null && mMediaCapturePara.videoCapture != null) {
            CameraController cameraController = mMediaCapturePara.videoCapture;
            try {
                if (cameraController.camera != null) {
                    Camera.Parameters parameters = cameraController.camera.getParameters();
                    List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                    // getSupportedFlashModes returns null when the camera has no flash; that case
                    // does nothing and sends no notification.
                    if (supportedFlashModes != null) {
                        // Torch mode is needed for a steady light; flashOn false switches to
                        // FLASH_MODE_OFF.
                        if (supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                            try {
                                cameraController.camera.setParameters(parameters);
                                if (cameraController.logger != null) {
                                    cameraController.logger.log(LS_LOG_INFO, "Camera setParameters Successful", "info");
                                }
                            } catch (Exception e) {
                                if (cameraController.logger != null) {
                                    cameraController.logger.log(LS_LOG_ERROR, "Camera setParameters Fail:" + e.toString(), "error");
                                }
                                e.printStackTrace();
                            }
                        } else {
                            // Without torch the core's flash-not-supported notification is sent.
                            if (cameraController.logger != null) {
                                cameraController.logger.log(LS_LOG_INFO, "not supported torchflash", "info");
                            }
                            MediaCaptureCore.notifyFlashNotSupported();
                        }
                    }
                }
            } catch (Exception e) {
                if (cameraController.logger != null) {
                    cameraController.logger.log(LS_LOG_ERROR, "set camera flash para Fail:" + e.toString(), "error");
                }
                e.printStackTrace();
            }
        }
    }

    public void setFilterType(GPUImageFilter filter){
        if (mMediaCapturePara != null && mMediaCapturePara.videoCapture != null) {
            CameraController cameraController = mMediaCapturePara.videoCapture;
            // Acts only on a controller with a GPUImage, that is, after startVideoPreviewOpenGL.
            if (cameraController.gpuImage != null) {
                GPUImage gpuImage = cameraController.gpuImage;
                gpuImage.c = filter;
                m renderer = gpuImage.a;
                // A p built from the renderer and filter is handed to renderer.a. A redraw is then
                // requested, because startVideoPreviewOpenGL set RENDERMODE_WHEN_DIRTY and frames
                // are drawn only on request.
                renderer.a(new p(renderer, gpuImage.c));
                if (gpuImage.b != null) {
                    gpuImage.b.requestRender();
                }
                // The adjuster is replaced, so setFilterStrength works on the latest filter.
                cameraController.filterAdjuster = new l.a(filter);
            }
        }
    }

    public void setFilterStrength(int strength){
        if (mMediaCapturePara != null && mMediaCapturePara.videoCapture != null) {
            CameraController cameraController = mMediaCapturePara.videoCapture;
            // Does nothing until setFilterType has created an adjuster.
            if (cameraController.filterAdjuster != null) {
                l.a adjuster = cameraController.filterAdjuster;
                if (adjuster.a != null) {
                    adjuster.a.a(strength);
                }
                l.a = strength;
            }
        }
    }

    public void switchCamera() {
        if (mMediaCapturePara != null) {
            // Needs more than one camera. When the active path has no preview view, 0 is reported
            // without switching.
            if (mMediaCapturePara.videoCapture != null && mMediaCapturePara.videoCapture.cameraCount > 1) {
                int newCameraId;
                if (mMediaCapturePara.useGpuFilter) {
                    if (mMediaCapturePara.glPreview == null) {
                        newCameraId = 0;
                    } else {
                        // The new id comes from the controller's switchCamera, and the preview is
                        // restarted on the GL surface with stored size, fps and current rotation.
                        newCameraId = mMediaCapturePara.videoCapture.switchCamera();
                        mMediaCapturePara.videoCapture.startPreview(mMediaCapturePara.glPreview.getHolder(), mMediaCapturePara.previewWidth,
                                mMediaCapturePara.previewHeight, mMediaCapturePara.windowManager.getDefaultDisplay().getRotation(),
                                mMediaCapturePara.fps);
                        // If the preview is not running after the restart, core.cameraId is
                        // toggled between 0 and 1 and the GPU rotation is reset for that id and
                        // the interface orientation.
                        if (!mMediaCapturePara.videoCapture.previewing) {
                            if (mMediaCapturePara.cameraId == 0) {
                                mMediaCapturePara.cameraId = 1;
                            } else {
                                mMediaCapturePara.cameraId = 0;
                            }
                            mMediaCapturePara.videoCapture.setGpuRotation(mMediaCapturePara.cameraId, mMediaCapturePara.interfaceOrientation);
                        }
                    }
                } else if (mMediaCapturePara.previewView == null) {
                    newCameraId = 0;
                } else {
                    newCameraId = mMediaCapturePara.videoCapture.switchCamera();
                    mMediaCapturePara.videoCapture.startPreview(mMediaCapturePara.previewView.getHolder(), mMediaCapturePara.previewWidth, mMediaCapturePara.previewHeight,
                            mMediaCapturePara.windowManager.getDefaultDisplay().getRotation(), mMediaCapturePara.fps);
                }
                // Sent whichever branch ran, including the 0 reported when no view existed.
                MediaCaptureCore.notifySwitchCamera(newCameraId);
            }
        }
    }

    public void setWaterMarkPara(boolean active, String picPath, int index, int transparancy) {
        if (mMediaCapturePara != null && mMediaCapturePara.videoCapture != null) {
            CameraController cameraController = mMediaCapturePara.videoCapture;
            if (active) {
                // Only stores the watermark settings on the controller; turning it off resets the
                // path to null and index and transparency to -1.
                cameraController.watermarkOn = true;
                cameraController.watermarkPicPath = picPath;
                cameraController.watermarkIndex = index;
                cameraController.watermarkTransparency = transparancy;
            } else {
                cameraController.watermarkOn = false;
                cameraController.watermarkPicPath = null;
                cameraController.watermarkIndex = -1;
                cameraController.watermarkTransparency = -1;
            }
        }
    }

    public void enableScreenShot() {
        if (mMediaCapturePara != null && mMediaCapturePara.videoCapture != null) {
            CameraController cameraController = mMediaCapturePara.videoCapture;
            // The non-GPU path sets the controller's snapshotRequested flag; the GPU path sets j
            // on gpuImage.a.
            if (!cameraController.useGpuImage) {
                cameraController.snapshotRequested = true;
            } else if (cameraController.gpuImage != null) {
                cameraController.gpuImage.a.j = true;
            }
        }
    }

    public void setGraffitiPara(int[] vertices, int width, int height, int size, int color, boolean undo) {
        if (mMediaCapturePara != null && vertices != null) {
            // A nonzero native result counts as failure, which is logged and posted to the static
            // handler with code 43. Null vertices are ignored.
            if (lsMediaNative.SetGraffitiData(vertices, width, height, size, color, undo) != 0) {
                if (mMediaCapturePara.logger != null) {
                    mMediaCapturePara.logger.log(LS_LOG_ERROR, "set graffiti parameter error", "error");
                }
                if (MediaCaptureCore.eventHandler != null) {
                    MediaCaptureCore.eventHandler.sendMessage(MediaCaptureCore.eventHandler.obtainMessage(43, "Graffiti Parameter Error"));
                }
            } else if (mMediaCapturePara.logger != null) {
                mMediaCapturePara.logger.log(LS_LOG_INFO, "set graffiti parameter sucess", "info");
            }
        }
    }

    // 背景音乐部分

    public boolean startPlayMusic(String localPath){
        boolean result = false;
        if (mMediaCapturePara != null) {
            // The path is stored on the core even when a player already exists. Then nothing else
            // happens and false is returned.
            mMediaCapturePara.musicPath = localPath;
            if (mMediaCapturePara.audioMixer == null) {
                mMediaCapturePara.audioMixer = new MusicPlayer(mMediaCapturePara);
                if (mMediaCapturePara.audioMixer != null) {
                    // configure(false, musicLock) runs before start(), and the mix intensity and
                    // log settings are copied from the core so the player starts with the current
                    // values.
                    mMediaCapturePara.audioMixer.configure(false, mMediaCapturePara.musicLock);
                    mMediaCapturePara.audioMixer.dataSourcePath = mMediaCapturePara.musicPath;
                    mMediaCapturePara.audioMixer.mixIntensity = mMediaCapturePara.mixIntensity;
                    mMediaCapturePara.audioMixer.logLevel = mMediaCapturePara.logLevel;
                    mMediaCapturePara.audioMixer.logPath = mMediaCapturePara.logDir;
                    mMediaCapturePara.audioMixer.logger = mMediaCapturePara.logger;
                    mMediaCapturePara.audioMixer.start();
                    result = true;
                }
            }
        }
        return result;
    }

    // 设置混音强度
    public void setMixIntensity(int intensity) {
        if (mMediaCapturePara != null) {
            // Stored on the core too, so a player created later by startPlayMusic gets it.
            mMediaCapturePara.mixIntensity = intensity;
            if (mMediaCapturePara.audioMixer != null) {
                mMediaCapturePara.audioMixer.mixIntensity = intensity;
            }
        }
    }

    public void setAudioRouteMode(int mode) {
        if (mMediaCapturePara != null) {
            if (mMediaCapturePara.audioMixer != null) {
                // Only set on an existing player and not stored on the core, so a player created
                // later does not get it.
                mMediaCapturePara.audioMixer.audioRouteMode = mode;
            }
        }
    }

    // 无回调
    public boolean stopPlayMusic(){
        boolean result = false;
        if (mMediaCapturePara != null) {
            if (mMediaCapturePara.audioMixer != null) {
                // Stopping only raises a request flag for the player thread. audioMixer stays
                // referenced, so startPlayMusic returns false while it is non-null.
                mMediaCapturePara.audioMixer.stopRequested = true;
                result = true;
            }
        }
        return result;
    }

    // 无回调
    public boolean pausePlayMusic() {
        boolean result = false;
        if (mMediaCapturePara != null) {
            if (mMediaCapturePara.audioMixer != null) {
                // Pause passes true to configure; resumePlayMusic passes false, the same value
                // startPlayMusic uses before starting.
                mMediaCapturePara.audioMixer.configure(true, mMediaCapturePara.musicLock);
                result = true;
            }
        }
        return result;
    }

    // 无回调
    public boolean resumePlayMusic() {
        boolean result = false;
        if (mMediaCapturePara != null) {
            if (mMediaCapturePara.audioMixer != null) {
                mMediaCapturePara.audioMixer.configure(false, mMediaCapturePara.musicLock);
                result = true;
            }
        }
        return result;
    }
}
