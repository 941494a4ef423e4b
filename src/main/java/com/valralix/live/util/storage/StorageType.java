package com.valralix.live.util.storage;

/**
 * The app's storage directories, under the storage root.
 */
public enum StorageType {
    /**
     * The path is relative to the storage root and ends in a slash.
     */
    TYPE_LOG("log/");

    private final String path;

    StorageType(String path) {
        this.path = path;
    }

    public String getStoragePath() {
        return path;
    }
}
