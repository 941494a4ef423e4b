/*
 * Runs on the thread that CameraController.openCamera starts. It prepares a looper, opens the
 * camera with the controller's cameraId, and writes the camera, looper and released flag back into
 * the controller. On success it marks the core's camera as opened and posts message 14 at most
 * once per core. On failure it tells the core and stores the exception in the shared array. Either
 * way it releases the semaphore the caller waits on, then runs the looper until the controller
 * quits it.
 */
package com.netease.LSMediaCapture;

import android.hardware.Camera;
import android.os.Looper;

import java.util.concurrent.Semaphore;

final class CameraOpenTask implements Runnable {
    final Semaphore openCameraSemaphore;
    final RuntimeException[] openCameraException;
    final CameraController cameraController;

    CameraOpenTask(CameraController cameraController, RuntimeException[] runtimeExceptionArray, Semaphore semaphore) {
    	this.cameraController = cameraController;
        openCameraException = runtimeExceptionArray;
        openCameraSemaphore = semaphore;
    }

    @Override
    public final void run() {
        Looper.prepare();

        // 获取Looper循环
        cameraController.cameraLooper = Looper.myLooper();
        try {
        	cameraController.camera = Camera.open(cameraController.cameraId);
            cameraController.cameraReleased = false;
            MediaCaptureCore coreObj = cameraController.core;
            coreObj.cameraOpened = true;
            if (!coreObj.previewStartNotified) {
                if (MediaCaptureCore.eventHandler != null) {
            	    MediaCaptureCore.eventHandler.sendMessage(MediaCaptureCore.eventHandler.obtainMessage(14, "Video Preview Finished"));
                }
                coreObj.previewStartNotified = true;
            }

            if (cameraController.logger != null) {
            	cameraController.logger.log(lsMediaCapture.LS_LOG_INFO, "open camera success", "info");
            }
        } catch (RuntimeException e) {
        	cameraController.core.handleCameraFailure();
            if (cameraController.logger != null) {
            	cameraController.logger.log(lsMediaCapture.LS_LOG_ERROR, "open camera failed: " + e, "error");
            }
            openCameraException[0] = e;
        } finally {
            this.openCameraSemaphore.release();
            // 开始处理消息队列
            Looper.loop();
        }
    }
}
