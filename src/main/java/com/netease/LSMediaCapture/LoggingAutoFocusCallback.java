/*
 * Autofocus callback for the listener-mode CameraController. It only logs the result, info on
 * success and warning on failure, and logs nothing when the owner's logger is null.
 */
package com.netease.LSMediaCapture;

import android.hardware.Camera;

// 自动对焦回调
final class LoggingAutoFocusCallback implements Camera.AutoFocusCallback {
    final CameraController owner;

    LoggingAutoFocusCallback(CameraController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            if (owner.logger != null) {
                owner.logger.log(lsMediaCapture.LS_LOG_INFO, "onAutoFocus success", "info");
            }
        }
        else if (owner.logger != null) {
            owner.logger.log(lsMediaCapture.LS_LOG_WARNING, "onAutoFocus failed", "warning");
        }
    }
}
