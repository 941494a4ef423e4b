package com.valralix.live.util.storage;

import android.content.Context;

import java.io.File;

/**
 * The storage root (the app's external files directory, else its internal one, unless a root is
 * given) and a directory under it for each StorageType, made at init.
 */
public class StorageUtil {

    private static String root;

    public static void init(Context context, String rootPath) {
        if (rootPath == null) {
            File dir = context.getExternalFilesDir(null);
            // getExternalFilesDir can return null when external storage is unavailable; internal
            // files are the fallback.
            rootPath = (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
        }
        // Adds a trailing slash, so root plus "log/" gives root/log/.
        root = rootPath.endsWith("/") ? rootPath : rootPath + "/";
        for (StorageType type : StorageType.values()) {
            // The mkdirs result is ignored; a directory that already exists is fine.
            new File(root + type.getStoragePath()).mkdirs();
        }
    }

    public static String getDirectoryByDirType(StorageType type) {
        return root + type.getStoragePath();
    }
}
