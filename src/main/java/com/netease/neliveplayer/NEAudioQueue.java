package com.netease.neliveplayer;

/**
 * Caller-supplied queue that NELivePlayer.getAudioQueue(NEAudioQueue) fills with audio data.
 */
public class NEAudioQueue {
}
