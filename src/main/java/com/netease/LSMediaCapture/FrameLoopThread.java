package com.netease.LSMediaCapture;

/**
 * Sends video packets until running is cleared, the streamer is null or the thread is interrupted.
 */
public final class FrameLoopThread extends Thread {
    volatile boolean running = false;
    MediaCaptureCore streamer;

    @Override
    public final void run() {
        while (running && streamer != null && !Thread.currentThread().isInterrupted()) {
            MediaCaptureCore.sendVideoPacket();
        }
        streamer = null;
    }
}
