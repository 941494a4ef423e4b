package com.netease.LSMediaCapture;

/**
 * Calls loopOnce until running is cleared, the handler is null or the thread is interrupted.
 */
public final class FrameLoopThread extends Thread {
    volatile boolean running = false;
    MediaCaptureCore eventHandler;

    @Override
    public final void run() {
        while (running && eventHandler != null && !Thread.currentThread().isInterrupted()) {
            MediaCaptureCore.sendVideoPacket();
        }
        eventHandler = null;
    }
}
