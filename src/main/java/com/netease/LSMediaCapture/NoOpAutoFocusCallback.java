/*
 * Autofocus callback for the GPUImage-mode CameraController; it ignores every autofocus result.
 */
package com.netease.LSMediaCapture;

import android.hardware.Camera;

// 自动对焦回调
final class NoOpAutoFocusCallback implements Camera.AutoFocusCallback {
    final CameraController owner;

    NoOpAutoFocusCallback(CameraController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {

    }
}
