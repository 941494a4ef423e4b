package com.valralix.live.entity;

/**
 * A live channel of the list: its title, cover image address and play address.
 */
public class Channel {

    private String name;
    private String img;
    private String url;

    /**
     * Arguments in order: title, cover image address, play address.
     */
    public Channel(String name, String img, String url) {
        this.name = name;
        this.img = img;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
