package com.netease.LSMediaCapture;

/**
 * Receives status codes, raw audio data and the frame count when capture stops.
 */
public interface StatusListener{

    void onStatus(int what);

    void onData(byte[] data);

    void onCaptureStopped(int frameCount);

}
