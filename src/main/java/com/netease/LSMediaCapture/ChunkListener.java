/*
 * Gets decoded audio chunks with a mix intensity, then a finished notice.
 */
package com.netease.LSMediaCapture;

public interface ChunkListener {
    void onChunk(byte[] chunk, int mixIntensity);
    void onMusicFinished();
}
