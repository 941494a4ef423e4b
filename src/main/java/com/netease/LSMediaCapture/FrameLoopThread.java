package com.netease.LSMediaCapture;

/**
 * Calls loopOnce until running is cleared, the handler is null or the thread is interrupted;
 * running is not volatile.
 */
public final class FrameLoopThread extends Thread {
    boolean running = false;
    MediaCaptureCore eventHandler;

    @Override
    public final void run() {
        while (running && eventHandler != null && !Thread.currentThread().isInterrupted()) {
            MediaCaptureCore.sendVideoPacket();
        }
        eventHandler = null;
    }
}
