/*
 * Receives repeated byte buffers, then one final stop notice.
 */
package com.netease.LSMediaCapture;

public interface BufferCallback {
    void onData(byte[] data);

    void onStopped();
}
