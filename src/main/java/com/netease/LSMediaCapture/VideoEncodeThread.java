/*
 * Worker thread that, while running is true, asks the current CameraController to process its last
 * frame about every 50 ms. When the loop stops it calls the FinishListener once and drops both
 * references.
 */
package com.netease.LSMediaCapture;

public final class VideoEncodeThread extends Thread {

    public final String tag = "LiveStreamSdk";

    CameraController frameSink;
    /**
     * Set this true before start(). It is volatile, so clearing it from another thread ends the
     * loop.
     */
    volatile boolean running = false;

    private FinishListener callback;

    public VideoEncodeThread(FinishListener callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void run() {
        while (this.running) {
            CameraController sink = this.frameSink;
            if (sink != null) {
                sink.processFrame(sink.lastFrame);
            }

            try {
                sleep(50L);
            } catch (InterruptedException exp) {
                exp.printStackTrace();
            }
        }

        this.callback.onFinished();
        this.frameSink = null;
        this.callback = null;
    }
}
