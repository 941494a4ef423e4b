/*
 * Calls the static MediaCaptureCore.sendAudioPacket back to back while running, a streamer is set,
 * and no interrupt is pending.
 */
package com.netease.LSMediaCapture;

public final class PollThread extends Thread {

    boolean running = false;

    MediaCaptureCore streamer;

    public final void run() {
        while (running && streamer != null && !Thread.currentThread().isInterrupted()){
            MediaCaptureCore.sendAudioPacket();
        }
        streamer = null;
    }
}
