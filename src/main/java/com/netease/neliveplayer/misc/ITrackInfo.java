package com.netease.neliveplayer.misc;

/**
 * One stream (track) of the media, as returned by NELivePlayer.getTrackInfo().
 */
public interface ITrackInfo {
}
