package com.netease.LSMediaCapture;

/**
 * Receives stream status codes, raw data and error codes.
 */
public interface StatusListener{

    void onStatus(int what);

    void onData(byte[] data);

    void onError(int what);

}
