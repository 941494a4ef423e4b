/*
 * Drives an Android camera for live capture. It opens the device on its own looper thread, sets
 * preview size, frame rate, focus and flash, thins incoming NV21 preview frames to the encoder's
 * target rate, and hands kept frames to native video processing. Frames travel from onPreviewFrame
 * to native InitVideo (when the static frameIndex is 0) and then through processFrame to native
 * VideoProcess. startPreview opens the camera when none is open, but it configures nothing else in
 * that call. Accelerometer events passed to onSensorChanged restart autofocus on movement. Switch,
 * close and release tear down in a fixed order: reconnect, stop preview, release, quit looper.
 */
package com.netease.LSMediaCapture;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public final class CameraController implements Camera.OnZoomChangeListener, Camera.PreviewCallback, SensorEventListener {

    /**
     * The open device. CameraOpenTask writes it on the camera thread, and release, closeCamera,
     * switchCamera or a failed preview start set it back to null, so nearly every use first checks
     * it for null.
     */
    Camera camera;

	private Camera.OnZoomChangeListener zoomListener = null;

    /**
     * Looper of the thread that opened the camera; quitting it ends the Looper.loop() call in
     * CameraOpenTask.
     */
    protected Looper cameraLooper;
    protected Thread cameraThread;
    /**
     * Copy of the latest kept frame. It is allocated at the first kept frame with that frame's
     * length, and later frames are copied only if they fit.
     */
    public byte[] lastFrame;
    GPUImage gpuImage;
    /**
     * Read once at construction, so switchCamera cycles over the count seen then.
     */
    int cameraCount;
    // 当前使用的相机ID
    int cameraId;
    // 编码输出目标帧率
    int targetFrameRate;
    /**
     * True while a preview runs; setGpuRotation also sets it in GPUImage mode, and every autofocus
     * call checks it first.
     */
    boolean previewing = false;
    /**
     * Frame size actually in use: the matched request, the 640x480 fallback, or what the camera
     * reports after setParameters fails; native calls and snapshots use it.
     */
    private int previewWidth;
    private int previewHeight;
    private int displayOrientation;
    private boolean autoFocusSupported = false;
    /**
     * Set only while startPreview scans supported sizes and cleared right after, so each call
     * starts unmatched.
     */
    private boolean previewSizeMatched = false;
    /**
     * False until the first evaluated accelerometer reading is stored as the baseline, so that
     * event sees zero deltas.
     */
    private boolean sensorBaselineSet = false;
    /**
     * True until CameraOpenTask opens a device, and true again after release, closeCamera or
     * switchCamera; startPreview opens a camera only while this is true.
     */
    boolean cameraReleased = true;
    private boolean hasBackCamera = false;
    private boolean hasFrontCamera = false;
    private float lastAccelX = 0;
    private float lastAccelY = 0;
    private float lastAccelZ = 0;
    /**
     * Time of the last sensor-triggered autofocus; onSensorChanged skips events within 500 ms of
     * it. It starts at 0, so the first event is evaluated.
     */
    private long lastFocusTime;
    // 传感器（加速度）
    SensorManager sensorManager;
    // 加速度传感器
    Sensor accelerometer;
    int zoomValue = 0;
    int maxZoom = 0;

    private CameraEventListener listener;
    LogListener logger;
    int encodeWidth;
    int encodeHeight;
    String javaLogDir;
    boolean useGpuImage = false;
    /**
     * When true, reconnectCamera calls Camera.reconnect before teardown; it is cleared after each
     * attempt, success or not.
     */
    protected boolean cameraLocked = false;
    MediaCaptureCore core;
    int encodeBitrate;
    /**
     * Selects the native processing type and the InitVideo argument order; only values 0 to 3 lead
     * to native calls.
     */
    int interfaceOrientation = 0;
    int logLevel;
    /**
     * Passed to both InitVideo and VideoProcess.
     */
    boolean mirror = false;
    /**
     * Static, so every instance shares it: 0 makes the next kept frame initialise the native
     * encoder, and processFrame increments it after each frame.
     */
    static int frameIndex = 0;
    /**
     * The watermark settings, the QoS values below, the watermark path and recordFlag are passed
     * unchanged to lsMediaNative.InitVideo, only when frameIndex is 0.
     */
    boolean watermarkOn = false;
    int watermarkIndex = 0;
    int watermarkTransparency = 0;
    int qosAdjustInterval;
    int qosThreshold1 = 0;
    int qosStep1;
    int qosMinBpsPercent;
    int qosStep3;
    int qosStep2;
    int qosThreshold4;
    int qosType;
    int qosThreshold2;
    int qosThreshold3;
    int zoomScale = 0;
    int qosStep4 = 0;
    int lastZoomScale = 100;
    String watermarkPicPath;
    boolean recordFlag = false;
    /**
     * Volatile so that a change made on another thread is seen by onPreviewFrame, which stops
     * counting and processing frames when this is false.
     */
    volatile boolean capturing = false;
    jp.co.cyberagent.android.gpuimage.l.a filterAdjuster;
    /**
     * Output and input counters each give a rate over windows of at least one second: count times
     * 1000 divided by elapsed milliseconds, after which the count resets.
     */
    int outputFrameCounter = 0;
    int inputFrameCounter = 0;
    long inputFpsWindowStart = 0;
    int inputFps = 0;
    /**
     * Frame-dropping state kept across frames. skipAccumulator carries leftover excess into the
     * next decision, skipCounter counts consecutive drops in burst mode, and dropCounter counts
     * frames toward the next single drop.
     */
    int skipAccumulator = 0;
    int skipCounter = 0;
    int dropCounter = 0;
    long outputFpsWindowStart = 0;
    int outputFps = 0;
    boolean sensorEnabled = true;
    private boolean sensorFocusPending = false;
    private long frameStartTime = 0;
    private long lastFrameTime = 0;
    /**
     * Sum in milliseconds and count of gaps between kept frames after the first; dividing one by
     * the other gives the mean gap.
     */
    int totalFrameInterval = 0;
    int frameIntervalCount = 0;
    private int gpuOrientation;
    /**
     * Asks for one JPEG of the next kept frame; onPreviewFrame clears it after sending.
     */
    boolean snapshotRequested = false;
    /**
     * Chosen by the constructor (logging or no-op) and passed to every autoFocus call.
     */
    Camera.AutoFocusCallback autoFocusCallback;

    /**
     * Listener mode: frames go through onPreviewFrame and processFrame, and autofocus results are
     * logged.
     */
    public CameraController(int cameraId, CameraEventListener listener) {
        this.listener = listener;
        this.cameraCount = Camera.getNumberOfCameras();
        this.cameraId = cameraId;
        this.autoFocusCallback = new LoggingAutoFocusCallback(this);
    }

    /**
     * GPUImage mode: setGpuRotation, stopCapture and stopPreview hand work to the GPUImage
     * objects, and autofocus results are ignored.
     */
    public CameraController(int cameraId, GPUImage gpuImage) {
        this.gpuImage = gpuImage;
        this.cameraCount = Camera.getNumberOfCameras();
        this.cameraId = cameraId;
        this.autoFocusCallback = new NoOpAutoFocusCallback(this);
    }

    /**
     * Checks the camera id, stores the possibly corrected id in cameraId, and computes the
     * clockwise angle that makes preview upright for a Surface rotation. Front cameras add the
     * sensor angle and the rotation, then take the complement to undo mirroring: orientation 270
     * with ROTATION_90 gives (270+90)%360 = 0, then 0. Back cameras subtract: orientation 90 gives
     * 0 with ROTATION_90 and 90 with ROTATION_0. The method returns -1 only when
     * setDisplayOrientation throws; with no camera it just returns the angle.
     */
    private int applyDisplayOrientation(int cameraId, Camera camera, int rotation) {
        // 定义输出旋转角度
        int rotateDegree = 0;
        // 获取当前相机信息
        Camera.CameraInfo info = new Camera.CameraInfo();

        // 相机id有效性检查
        if (!probeCameras(info, cameraId)) {
            if (logger != null) {
                logger.log(lsMediaCapture.LS_LOG_ERROR, "check camera failed, cameraId is " + cameraId, "error");
            }
            // 如果不存在前置摄像头则直接取后置摄像头
            if (cameraId == 1) {
                if (logger != null) {
                    logger.log(lsMediaCapture.LS_LOG_ERROR, "check camera failed, change cameraId to " + 0, "error");
                }
                if (core != null) {
                    core.reportError(-11);
                }
                cameraId = 0;
            }
        }
        this.cameraId = cameraId;

        Camera.getCameraInfo(cameraId, info);
        // Rotation values other than the four constants leave rotateDegree at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                rotateDegree = 0;
                break;
            case Surface.ROTATION_90:
                rotateDegree = 90;
                break;
            case Surface.ROTATION_180:
                rotateDegree = 180;
                break;
            case Surface.ROTATION_270:
                rotateDegree = 270;
                break;
        }
        // 计算矫正后预览图像所需的旋转角度
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + rotateDegree) % 360;
            // The second modulo maps 0 to 0 rather than 360.
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - rotateDegree + 360) % 360;
        }
        // 矫正显示方向
        if (camera != null) {
            try {
                camera.setDisplayOrientation(result);
            }
            catch (Exception e) {
                if (logger != null) {
                    logger.log(lsMediaCapture.LS_LOG_ERROR, "an error occured while setDisplayOrientation, e is " + e, "error");
                }
                result = -1;
            }
        }

        return result;
    }

    /**
     * Scans cameras in index order, noting which facings exist, and stops at cameraId. So the
     * facing flags reflect only indices up to cameraId, and a negative or too-large id returns
     * false after a full scan. info is left holding the last camera read.
     */
    private boolean probeCameras(Camera.CameraInfo info, int cameraId) {
        boolean validId = false;
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                hasBackCamera = true;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                hasFrontCamera = true;
            }
            if (i == cameraId) {
                validId = true;
                break;
            }
        }
        return validId;
    }

    /**
     * Returns false only on IOException; other exceptions reach the outer catch in startPreview.
     */
    private boolean bindPreviewDisplay(SurfaceHolder holder) {
        boolean bOK = true;
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            bOK = false;
            e.printStackTrace();
        }
        return bOK;
    }

    /**
     * Acts only when cameraLocked is set, and clears the flag whether reconnect succeeds or
     * throws, so each lock gets at most one attempt.
     */
    private void reconnectCamera() {
        if (cameraLocked) {
            try {
                camera.reconnect();
                if (logger != null) {
                    logger.log(lsMediaCapture.LS_LOG_INFO, "lock camera success", "info");
                }
            } catch (Exception e) {
                if (logger != null) {
                    logger.log(lsMediaCapture.LS_LOG_ERROR, "lock camera failed", "error");
                }
            }
            cameraLocked = false;
        }
    }

    /**
     * Starts a new thread running CameraOpenTask and blocks the caller, ignoring interrupts, until
     * the task releases the semaphore after its open attempt, whether it succeeded or not. Because
     * the camera is opened on that thread, its callbacks are delivered to that thread's looper.
     * Each call replaces cameraThread and, through the task, cameraLooper.
     */
    public final void openCamera() {
        final Semaphore openCameraSemaphore = new Semaphore(0);
        final RuntimeException[] openCameraException = new RuntimeException[1];

        cameraThread = new Thread(new CameraOpenTask(this, openCameraException, openCameraSemaphore));
        cameraThread.start();

        openCameraSemaphore.acquireUninterruptibly();
    }



    /**
     * Runs once per preview: previewing is set afterwards so later calls do nothing until
     * stopPreview clears it. For camera 1 only orientation 0 or 1 applies.
     */
    public final void setGpuRotation(int cameraId, int orientation) {
        // Stored even when the rotation is not applied again.
        gpuOrientation = orientation;
        if (!previewing && camera != null) {
            // Camera 0 always uses 90. Camera 1 uses 270 in orientation 0 and 90 in orientation 1.
            // Any other pair only marks preview as running.
            if (cameraId == 0) {
                gpuImage.a(90, camera, gpuOrientation);
            } else if (cameraId == 1 && gpuOrientation == 0) {
                gpuImage.a(270,camera, gpuOrientation);
            } else if (cameraId == 1 && gpuOrientation == 1) {
                gpuImage.a(90, camera, gpuOrientation);
            }
            previewing = true;
        }
    }

    // 开始预览
    public final void startPreview(SurfaceHolder holder, int width, int height, int rotation, int fps) {
        // Outside GPUImage mode a running preview is stopped first, so the later !previewing check
        // lets preview start again with the new settings.
        if (!useGpuImage) {
            if (previewing) {
                stopPreview();
            }
        }
        // -1 here means setDisplayOrientation threw on an open camera.
        displayOrientation = applyDisplayOrientation(cameraId, camera, rotation);
        try {
            // If either check fails, control goes to the else branch at the end, which opens the
            // camera or reports the failure.
            if (camera != null && displayOrientation != -1) {
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();

                if (supportedSizes != null && supportedSizes.size() != 0) {
                    // Only an exact width and height match is accepted; no nearest size is chosen.
                    for (Camera.Size size : supportedSizes) {
                        if (width == size.width && height == size.height) {
                            width = size.width;
                            previewWidth = width;
                            height = size.height;
                            previewHeight = height;
                            previewSizeMatched = true;
                        }
                    }
                }

                // With no exact match, -10 is reported and 640x480 is used; that size is not
                // itself checked against the list.
                if (!previewSizeMatched) {
                    if (logger != null) {
                        logger.log(lsMediaCapture.LS_LOG_ERROR, "Not Support Set Camera Preview Size", "error");
                    }
                    core.reportError(-10);
                    width = 640;
                    previewWidth = 640;
                    height = 480;
                    previewHeight = 480;
                }

                // Cleared so the next startPreview call checks its sizes afresh.
                previewSizeMatched = false;
                parameters.setPreviewSize(width, height);
                parameters.setPreviewFormat(ImageFormat.NV21);
                parameters.setPreviewFormat(ImageFormat.NV21);
                parameters.getPreferredPreviewSizeForVideo();// 获取最适合视频录制的尺寸

                // Only FOCUS_MODE_AUTO is used; without it autoFocusSupported stays false and no
                // autofocus runs on start.
                List<String> focusModes = parameters.getSupportedFocusModes();

                autoFocusSupported = false;

                if (focusModes != null) {
                    if (logger != null) {
                        logger.log(lsMediaCapture.LS_LOG_INFO, "supported focus modes size = " + focusModes.size(), "info");
                    }
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        autoFocusSupported = true;
                        if (logger != null) {
                            logger.log(lsMediaCapture.LS_LOG_INFO, "supported autofocus", "info");
                        }
                    }
                }

                List<Integer> supportedFPS = camera.getParameters().getSupportedPreviewFrameRates();

                // Order tried for each requested rate: 30 tries 30, 25, 20, 15; 25 tries 25, 30,
                // 20, 15; 20 tries 20, 30, 25, 15; 15 tries 15, 20, 30; 10 tries 10, 15, 20, 30.
                // Any other value, or none of the listed rates being supported, leaves the
                // camera's current rate.
                if (fps == 30) {
                    if (supportedFPS.contains(30)) {
                        parameters.setPreviewFrameRate(30);
                    } else if (supportedFPS.contains(25)) {
                        parameters.setPreviewFrameRate(25);
                    } else if (supportedFPS.contains(20)) {
                        parameters.setPreviewFrameRate(20);
                    } else if (supportedFPS.contains(15)) {
                        parameters.setPreviewFrameRate(15);
                    }
                }

                if (fps == 25) {
                    if (supportedFPS.contains(25)) {
                        parameters.setPreviewFrameRate(25);
                    } else if (supportedFPS.contains(30)) {
                        parameters.setPreviewFrameRate(30);
                    } else if (supportedFPS.contains(20)) {
                        parameters.setPreviewFrameRate(20);
                    } else if (supportedFPS.contains(15)) {
                        parameters.setPreviewFrameRate(15);
                    }
                }

                if (fps == 20) {
                    if (supportedFPS.contains(20)) {
                        parameters.setPreviewFrameRate(20);
                    } else if (supportedFPS.contains(30)) {
                        parameters.setPreviewFrameRate(30);
                    } else if (supportedFPS.contains(25)) {
                        parameters.setPreviewFrameRate(25);
                    } else if (supportedFPS.contains(15)) {
                        parameters.setPreviewFrameRate(15);
                    }
                } else if (fps == 15) {
                    if (supportedFPS.contains(15)) {
                        parameters.setPreviewFrameRate(15);
                    } else if (supportedFPS.contains(20)) {
                        parameters.setPreviewFrameRate(20);
                    } else if (supportedFPS.contains(30)) {
                        parameters.setPreviewFrameRate(30);
                    }
                } else if (fps == 10) {
                    if (supportedFPS.contains(10)) {
                        parameters.setPreviewFrameRate(10);
                    } else if (supportedFPS.contains(15)) {
                        parameters.setPreviewFrameRate(15);
                    } else if (supportedFPS.contains(20)) {
                        parameters.setPreviewFrameRate(20);
                    } else if (supportedFPS.contains(30)) {
                        parameters.setPreviewFrameRate(30);
                    }
                }

                List<String> lstFlashMode = parameters.getSupportedFlashModes();

                if (lstFlashMode != null) {
                    if (logger != null) {
                        logger.log(lsMediaCapture.LS_LOG_INFO, "supported flash modes size = " + lstFlashMode.size(), "info");
                    }
                    // Flash is set off only when torch is offered, so preview starts unlit;
                    // devices without torch keep their current flash mode.
                    if (lstFlashMode.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        if (logger != null) {
                            logger.log(lsMediaCapture.LS_LOG_INFO, "supported torchflash", "info");
                        }
                    }
                }

                // A rejected parameter set is logged; preview still starts with the camera's
                // previous settings, so the frame size is read back from the camera.
                try {
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    if (logger != null) {
                        logger.log(lsMediaCapture.LS_LOG_ERROR, "Camera setParameters Fail:" + e.toString(), "error");
                    }
                    e.printStackTrace();
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    previewWidth = size.width;
                    previewHeight = size.height;
                }

                // In GPUImage mode nothing is bound or started here, so the previewing check below
                // depends on setGpuRotation.
                if (!useGpuImage) {
                    if (bindPreviewDisplay(holder)) {
                        if (!previewing && camera != null) {
                            try {
                                // Routes each NV21 preview frame to onPreviewFrame.
                                camera.setPreviewCallback(this);
                                camera.startPreview();
                                previewing = true;
                            } catch (Exception e) {
                                // 出现异常则释放相机资源
                                try {
                                    // A failed start also reports -6 and leaves previewing false,
                                    // so no autofocus follows.
                                    e.printStackTrace();
                                    camera.release();
                                    camera = null;
                                    core.reportError(-6);
                                } catch (Exception e1) {
                                    if (logger != null) {
                                        logger.log(lsMediaCapture.LS_LOG_ERROR, "Start Camera Preview Fail:" + e1.toString(), "error");
                                    }
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // Autofocus runs once on start, only when preview is running and auto mode was set
                // above.
                if (previewing) {
                    if (autoFocusSupported) {
                        try {
                            camera.autoFocus(this.autoFocusCallback);
                        } catch (Exception e) {
                            if (logger != null) {
                                logger.log(lsMediaCapture.LS_LOG_ERROR, "Camera Focus Fail:" + e.toString(), "error");
                            }
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // 相机尚未打开（摄像头初始化为异步方式，需要等待摄像头打开回调完成）
                if (displayOrientation != -1) {
                    // With no camera, applyDisplayOrientation cannot return -1, so this path opens
                    // one if none is held. Nothing else is configured in this call.
                    if (cameraReleased) {
                        openCamera();
                    }
                }
                // 设置显示方向失败
                else {
                    // A -1 with an open camera means setDisplayOrientation threw, and the core
                    // treats it as a camera failure.
                    core.handleCameraFailure();
                }
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.log(lsMediaCapture.LS_LOG_ERROR, "Setup Camera And Start Preview Fail:" + e.toString(), "error");
            }
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so the native encoder sees one frame at a time. Orientation/camera pairs map to
     * native types: 1->0/1, 0->2/3, 3->4/5, 2->6/7; other orientations leave result 0 and skip
     * native work.
     */
    public final synchronized void processFrame(byte[] input) {
        // Stays 0 when no orientation and camera pair matches, so nothing is reported.
        int result = 0;

        if (listener != null) {
            listener.onFrameReceived();
        }

        // 按视频模式和摄像头选择处理类型
        if (interfaceOrientation == 1 && cameraId == 0) {
            result = lsMediaNative.VideoProcess(input, previewWidth, previewWidth, previewHeight, encodeWidth, encodeHeight, 0, frameIndex, mirror);
        }
        else if (interfaceOrientation == 1 && cameraId == 1) {
            result = lsMediaNative.VideoProcess(input, previewWidth, previewWidth, previewHeight, encodeWidth, encodeHeight, 1, frameIndex, mirror);
        }

        if (interfaceOrientation == 3 && cameraId == 0) {
            result = lsMediaNative.VideoProcess(input, previewWidth, previewWidth, previewHeight, encodeWidth, encodeHeight, 4, frameIndex, mirror);
        }
        else if (interfaceOrientation == 3 && cameraId == 1) {
            result = lsMediaNative.VideoProcess(input, previewWidth, previewWidth, previewHeight, encodeWidth, encodeHeight, 5, frameIndex, mirror);
        }

        else if (interfaceOrientation == 0 && cameraId == 0) {
            result = lsMediaNative.VideoProcess(input, previewWidth, previewWidth, previewHeight, encodeWidth, encodeHeight, 2, frameIndex, mirror);
        }

        else if (interfaceOrientation == 0 && cameraId == 1) {
            result = lsMediaNative.VideoProcess(input, previewWidth, previewWidth, previewHeight, encodeWidth, encodeHeight, 3, frameIndex, mirror);
        }

        else if (interfaceOrientation == 2 && cameraId == 0) {
            result = lsMediaNative.VideoProcess(input, previewWidth, previewWidth, previewHeight, encodeWidth, encodeHeight, 6, frameIndex, mirror);
        } else if (interfaceOrientation == 2 && cameraId == 1) {
            result = lsMediaNative.VideoProcess(input, previewWidth, previewWidth, previewHeight, encodeWidth, encodeHeight, 7, frameIndex, mirror);
        }

        // Incremented whether or not a native call ran, so onPreviewFrame does not initialise
        // again; the listener receives the new count, 1 after the first frame.
        frameIndex++;
        if (listener != null) {
            listener.onFrameProcessed(frameIndex);
        }

        // Nonzero native results go straight to the core as error codes.
        if (result != 0) {
            core.reportError(result);
        }
    }

    /**
     * Full teardown, only when a camera is open: reconnect if locked, detach the preview callback
     * before stopping so onPreviewFrame gets no more frames, release, quit the looper so
     * CameraOpenTask's loop returns, then interrupt the camera thread. An exception skips the
     * remaining steps and is logged.
     */
    public final void release() {
        try {
            if (camera != null) {
                reconnectCamera();
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
                cameraLocked = false;
                cameraLooper.quit();
                cameraReleased = true;
                if (!this.cameraThread.isInterrupted()) {
                    try {
                        this.cameraThread.interrupt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (logger != null) {
                    logger.log(lsMediaCapture.LS_LOG_INFO, "release camera success", "info");
                }
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.log(lsMediaCapture.LS_LOG_ERROR, "release camera fail:" + e.toString(), "error");
            }
            e.printStackTrace();
        }
    }

    /*
     * 获取当前摄像头最大缩放数值
     */
    public final int getMaxZoom() {
        // Returns the cached maxZoom. It is 0 until first read, and keeps its last value if the
        // camera is null, zoom is unsupported or getParameters throws. Both zoom branches read the
        // same value, so smooth-zoom support does not change the result.
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported() && parameters.isSmoothZoomSupported()) {
                    maxZoom = parameters.getMaxZoom();
                }
                else if (parameters.isZoomSupported()) {
                    maxZoom = parameters.getMaxZoom();
                }
                if (logger != null) {
                    logger.log(lsMediaCapture.LS_LOG_INFO, "get max zoom value success", "info");
                }
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.log(lsMediaCapture.LS_LOG_ERROR, "get max zoom value fail:" + e.toString(), "error");
            }
            e.printStackTrace();
        }
        return maxZoom;
    }

    /**
     * In GPUImage mode the stop goes to gpuImage. Otherwise clearing capturing makes
     * onPreviewFrame ignore frames while preview keeps running.
     */
    public final void stopCapture() {
        if (useGpuImage) {
            gpuImage.a(false);
        } else {
            capturing = false;
        }
    }

    /**
     * Tears down the current camera, moves to the next id modulo cameraCount, and reopens
     * synchronously: with two cameras, 0 becomes 1 and 1 becomes 0. Preview is not restarted here,
     * and the new id is returned even if opening failed.
     */
    public final int switchCamera() {
        // 解除当前相机锁定状态
        reconnectCamera();

        // 停止预览
        if (previewing) {
            stopPreview();
        }

        // 释放当前摄像头
        try {
            if (camera != null) {
                camera.release();
                camera = null;
                cameraLooper.quit();
                cameraReleased = true;
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.log(lsMediaCapture.LS_LOG_ERROR, "switch camera fail:" + e.toString(), "error");
            }
            e.printStackTrace();
        }

        // 切换摄像头
        cameraLocked = false;
        cameraId = (cameraId + 1) % cameraCount;

        //开启摄像头
        openCamera();

        return cameraId;
    }

    /**
     * Same teardown as switchCamera without reopening. Unlike release, it quits the looper and
     * sets cameraReleased even when no camera is open, and it does not interrupt the camera
     * thread.
     */
    public final void closeCamera() {
        // 解除当前相机锁定状态
        reconnectCamera();

        // 停止预览
        if (previewing) {
            stopPreview();
        }

        // 释放当前摄像头
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.log(lsMediaCapture.LS_LOG_ERROR, "close camera fail:" + e.toString(), "error");
            }
            e.printStackTrace();
        }
        cameraLooper.quit();
        cameraLocked = false;
        cameraReleased = true;
    }

    /**
     * previewing is cleared before the stop call, so it is false even if that call throws and a
     * later startPreview can start again. GPUImage mode passes the camera to the library's m.a
     * instead.
     */
    public final void stopPreview() {
        try {
            if (previewing && camera != null) {
                previewing = false;
                if (!useGpuImage) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                } else {
                    jp.co.cyberagent.android.gpuimage.m.a(camera);
                }
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.log(lsMediaCapture.LS_LOG_ERROR, "Stop Camera Preview Fail:" + e.toString(), "error");
            }
            e.printStackTrace();
        }
    }

    /**
     * Only readings matter; accuracy changes are ignored.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // Frames arriving while capturing is false are dropped before any counting.
        if (capturing) {
            long fpsNow = System.currentTimeMillis();
            inputFrameCounter++;
            // inputFpsWindowStart is 0 at first, so the first frame gives 1000 divided by the
            // current time, i.e. 0, and throttling stays off for about the first second.
            if (fpsNow - inputFpsWindowStart >= 1000) {
                inputFps = (int) (inputFrameCounter * 1000 / (fpsNow - inputFpsWindowStart));
                inputFpsWindowStart = fpsNow;
                inputFrameCounter = 0;
            }

            // Drop decision. inputFps is an int, so adding 0.5 and truncating leaves it unchanged.
            // A target of 0 drops every frame; an input rate at or below the target keeps every
            // frame.
            boolean shouldSkip = false;
            if (targetFrameRate == 0) {
                shouldSkip = true;//丢弃所有帧
            } else if ((int) (inputFps + 0.5) > targetFrameRate) {
                int excess = (int) (inputFps + 0.5) - targetFrameRate;//视频采集的帧率-编码输出的目标帧率

                int pending = skipAccumulator + excess;
                // A negative carry larger than the excess is clamped to zero and discarded;
                // pending 0 then takes the burst branch and keeps the frame.
                if (pending < 0) {
                    pending = 0;
                    skipAccumulator = 0;
                }
                // Sparse mode, used when the excess is under half the input: one frame is dropped
                // every dropRatio frames. For input 30 and target 20, pending is 10 and dropRatio
                // is 3; dropCounter climbs 0,1,2,3, the fourth frame is dropped and dropCounter
                // restarts at 1, after which one frame in three is dropped, giving 20. A
                // skipCounter left over from burst mode forces one drop first.
                if (pending != 0 && pending * 2 < (int) (inputFps + 0.5)) {
                    if (skipCounter != 0) {
                        shouldSkip = true;
                        skipCounter = 0;
                    } else {
                        int dropRatio = (int) (inputFps + 0.5) / pending;
                        if (dropCounter >= dropRatio) {
                            shouldSkip = true;
                            // Carries a negative remainder forward: for input 25 and target 15,
                            // pending is 10, dropRatio is 2 and this gives -(25%10)/3 = -1, so the
                            // next pending is 9.
                            skipAccumulator = -((int) (inputFps + 0.5) % pending) / 3;
                            dropCounter = 1;
                        } else {
                            dropCounter++;
                        }
                    }
                } else {
                    // Burst mode, used when the excess is at least half the input: pending/target
                    // frames are dropped in a row, then one is kept. For input 30 and target 10,
                    // pending is 20 and skipInterval is 2, so two drops then one kept frame gives
                    // 10 per second; the remainder 20%10 carries to the next decision.
                    dropCounter = 0;
                    int skipInterval = pending / targetFrameRate;
                    if (skipCounter < skipInterval) {
                        skipCounter++;
                        shouldSkip = true;
                    } else {
                        skipAccumulator = pending % targetFrameRate;
                        skipCounter = 0;
                    }
                }
            }
            if (!shouldSkip){
	            long captureNow = System.currentTimeMillis();
	            outputFrameCounter++;
	            // Same windowed rate as the input rate, counted over kept frames only.
	            if (captureNow - outputFpsWindowStart >= 1000) {
	                outputFps = (int) (outputFrameCounter * 1000 / (captureNow - outputFpsWindowStart));
	                outputFpsWindowStart = captureNow;
	                outputFrameCounter = 0;
	            }

	            // 初始化视频
	            if (frameIndex == 0) {
	            	lastFrameTime = System.currentTimeMillis();
	                int result = 0;
	                // Orientations 1 and 3 pass encodeWidth and encodeHeight in the opposite
	                // order to orientations 0 and 2.
	                if (interfaceOrientation == 1 || interfaceOrientation == 3) {
	                    result = lsMediaNative.InitVideo(previewWidth, previewHeight, encodeWidth, encodeHeight, encodeBitrate, targetFrameRate, 1, mirror, watermarkOn, watermarkPicPath, watermarkIndex, watermarkTransparency, qosAdjustInterval, qosThreshold1, qosStep1, qosThreshold2, qosStep2, qosThreshold3, qosStep3, qosThreshold4, qosStep4, qosType, qosMinBpsPercent, recordFlag);
	                }
	                else if (interfaceOrientation == 0 || interfaceOrientation == 2) {
	                    result = lsMediaNative.InitVideo(previewWidth, previewHeight, encodeHeight, encodeWidth, encodeBitrate, targetFrameRate, 0, mirror, watermarkOn, watermarkPicPath, watermarkIndex, watermarkTransparency, qosAdjustInterval, qosThreshold1, qosStep1, qosThreshold2, qosStep2, qosThreshold3, qosStep3, qosThreshold4, qosStep4, qosType, qosMinBpsPercent, recordFlag);
	                }
	                lastFrame = new byte[data.length];
	                // Native init codes map to core errors: -2 to -7, -3 to -8, -4 to -9, and any
	                // other nonzero code to -5. The frame is still processed afterwards.
	                if (result == -2) {
	                    core.reportError(-7);
	                } else if (result == -3) {
	                	core.reportError(-8);
	                } else if (result == -4) {
	                	core.reportError(-9);
	                } else if (result != 0) {
	                	core.reportError(-5);
	                }
	            } else {
	            	// Later frames add the gap since the previous kept frame: frames at 1000 and
	            	// 1050 ms add 50 to totalFrameInterval.
	            	frameStartTime = System.currentTimeMillis();
	            	totalFrameInterval += (int)(frameStartTime - lastFrameTime);
	            	frameIntervalCount++;
	            	lastFrameTime = frameStartTime;
	            }

	            // Encodes the whole preview frame as a JPEG at quality 80 and sends it through the
	            // core; each request is served once.
	            if (snapshotRequested) {
	                android.graphics.YuvImage yuvimage = new android.graphics.YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null);
	                java.io.ByteArrayOutputStream outputstream = new java.io.ByteArrayOutputStream();
	                yuvimage.compressToJpeg(new android.graphics.Rect(0, 0, previewWidth, previewHeight), 80, outputstream);
	                MediaCaptureCore.notifyScreenShot(outputstream.toByteArray());
	                snapshotRequested = false;
	            }

	            // Copies only when the frame fits the buffer sized at initialisation; a larger
	            // frame leaves lastFrame holding older data.
	            if (lastFrame != null && data != null && data.length <= lastFrame.length) {
	                System.arraycopy(data, 0, lastFrame, 0, data.length);
	            }

	            // 处理当前帧
	            processFrame(data);

            }
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // While disabled, events are ignored entirely and the baseline is not touched.
        if (!sensorEnabled) {
            return;
        }
        long now = System.currentTimeMillis();
        // Events within 500 ms of the last sensor-triggered focus are skipped and do not move the
        // baseline.
        if (now - lastFocusTime >= 500) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            if (!sensorBaselineSet) {
                lastAccelX = x;
                lastAccelY = y;
                lastAccelZ = z;
                sensorBaselineSet = true;
            }
            // Deltas are measured against the previous evaluated reading, not a fixed rest value:
            // x going from 0.1 to 0.8 gives 0.7, above the 0.5 threshold, so autofocus runs.
            float deltaX = Math.abs(lastAccelX - x);
            float deltaY = Math.abs(lastAccelY - y);
            float deltaZ = Math.abs(lastAccelZ - z);

            List<String> focusModes = null;
            // With no camera, focusModes stays null, so no focus is tried but the baseline still
            // advances; a getParameters failure returns before the baseline update.
            if (camera != null) {
                try {
                    focusModes = camera.getParameters().getSupportedFocusModes();
                } catch (Exception e) {
                    if (logger != null) {
                        logger.log(lsMediaCapture.LS_LOG_ERROR, "Camera getParameters Fail:" + e.toString(), "error");
                    }
                    e.printStackTrace();
                    return;
                }
            }

            autoFocusSupported = false;

            // Each axis is checked separately and each one over 0.5 calls autoFocus, so one event
            // can start up to three focus requests; lastFocusTime is refreshed before each.
            if (deltaX > 0.5) {
                if (previewing) {
                    if (camera != null) {
                        if (focusModes != null) {
                            try {
                                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                    lastFocusTime = System.currentTimeMillis();
                                    camera.autoFocus(this.autoFocusCallback);
                                }
                            } catch (Exception e) {
                                if (logger != null) {
                                    logger.log(lsMediaCapture.LS_LOG_ERROR, "Camera Focus Fail:" + e.toString(), "error");
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
            if (deltaY > 0.5) {
                if (previewing) {
                    if (camera != null) {
                        if (focusModes != null) {
                            try {
                                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                    lastFocusTime = System.currentTimeMillis();
                                    camera.autoFocus(this.autoFocusCallback);
                                }
                            } catch (Exception e) {
                                if (logger != null) {
                                    logger.log(lsMediaCapture.LS_LOG_ERROR, "Camera Focus Fail:" + e.toString(), "error");
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            if (deltaZ > 0.5) {
                if (previewing) {
                    if (camera != null) {
                        if (focusModes != null) {
                            try {
                                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                    lastFocusTime = System.currentTimeMillis();
                                    camera.autoFocus(this.autoFocusCallback);
                                }
                            } catch (Exception e) {
                                if (logger != null) {
                                    logger.log(lsMediaCapture.LS_LOG_ERROR, "Camera Focus Fail:" + e.toString(), "error");
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Becomes the baseline for the next evaluated event.
            lastAccelX = x;
            lastAccelY = y;
            lastAccelZ = z;
        }
    }

    /**
     * Zoom change notifications are ignored.
     */
    @Override
    public final void onZoomChange(int zoomValue, boolean stopped, Camera camera) {

    }
}
