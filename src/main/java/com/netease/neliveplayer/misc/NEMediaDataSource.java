package com.netease.neliveplayer.misc;

/**
 * Media supplied by the application instead of a path or URL, for
 * NELivePlayer.setDataSource(NEMediaDataSource).
 */
public interface NEMediaDataSource {
}
