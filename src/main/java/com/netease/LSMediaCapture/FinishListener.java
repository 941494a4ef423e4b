/*
 * Callback that VideoEncodeThread invokes once its loop has stopped.
 */
package com.netease.LSMediaCapture;

public interface FinishListener {
    void onFinished();
}
