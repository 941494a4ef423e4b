/*
 * Feeds the callback a zero-filled 4096-byte buffer (bufferSize 2048 doubled) about every 50 ms
 * until running is cleared or the thread is interrupted, then calls onStopped once and drops the
 * callback.
 */
package com.netease.LSMediaCapture;

public final class AudioEncodeThread extends Thread {
    /**
     * Must be set true before start, or the loop is skipped and onStopped fires at once.
     */
    volatile boolean running = false;
    private int bufferSize = 2048;
    public byte[] buffer;
    private BufferCallback callback;
    public final String logTag = "NeteaseLiveStream";

    public AudioEncodeThread(BufferCallback callback) {
        this.callback = callback;
    }

    public final void run() {
        buffer = new byte[bufferSize * 2];
        while (running && !Thread.currentThread().isInterrupted()) {
            for(int i = 0; i < buffer.length; ++i) {
                buffer[i] = 0;
            }
            callback.onData(buffer);
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        callback.onStopped();
        callback = null;
    }
}
