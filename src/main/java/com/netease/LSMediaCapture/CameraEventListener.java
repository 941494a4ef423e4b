/*
 * Callbacks that CameraController fires before and after processing each frame.
 */
package com.netease.LSMediaCapture;

public interface CameraEventListener {
    /**
     * 接收到相机数据回调
     */
    void onFrameReceived();

    /**
     * 相机数据处理完成回调
     */
    void onFrameProcessed(int frameIndex);
}
