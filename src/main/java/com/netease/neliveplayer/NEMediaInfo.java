package com.netease.neliveplayer;

/**
 * Media information returned by NELivePlayer.getMediaInfo().
 */
public class NEMediaInfo {
}
