package com.valralix.live.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * An entry of the channel list: a channel (t).
 */
public class MyChannel extends SectionEntity<Channel> {

    /**
     * An item entry, not a section header; its header text stays unset.
     */
    public MyChannel(Channel channel) {
        super(channel);
    }
}
