/*
 * Loads a native library by its plain name, falls back to ABI-suffixed variants and then to an
 * armeabi variant, and throws a descriptive UnsatisfiedLinkError when all of them fail.
 * findAvailableLibrary only feeds that error message, with matching file names from the app's
 * private "lib" directory.
 */
package com.netease.neliveplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class NEUtils {

    @SuppressLint("NewApi")
    public static void loadLibrary(Context context, String libname) throws UnsatisfiedLinkError {
        try {
            System.loadLibrary(libname);
        } catch (UnsatisfiedLinkError e) {

            boolean isSuccess = false;
            String[] SUPPORTED_ABIS = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // SUPPORTED_ABIS is in preference order, so the most preferred ABI with a matching
                // build wins.
                SUPPORTED_ABIS = Build.SUPPORTED_ABIS;
            }
            // before API 21 only the primary ABI is available
            if (SUPPORTED_ABIS == null) {
                SUPPORTED_ABIS = new String[] { Build.CPU_ABI };
            }

            for (String ABI : SUPPORTED_ABIS) {
                try {
                    System.loadLibrary(libname + "_" + ABI);
                    isSuccess = true;
                } catch (UnsatisfiedLinkError e0) {
                    // A failed ABI attempt is printed and the loop moves on to the next ABI.
                    e0.printStackTrace();
                }
                if (isSuccess) {
                    break;
                }
            }
            if (!isSuccess){
                try {
                    System.loadLibrary(libname + "_armeabi");
                    return;
                } catch (UnsatisfiedLinkError e1){
                    // The message lists the ABIs tried and the matching files found, so it shows
                    // which build is absent.
                    StringBuilder sabi = new StringBuilder(" Supported ABI[ ");
                    for (String SUPPORTED_ABI : SUPPORTED_ABIS) {
                        sabi.append(SUPPORTED_ABI).append(" ");
                    }
                    sabi.append("]");
                    StringBuilder slibs = new StringBuilder(" Available library[ ");
                    for (String slib : findAvailableLibrary(context, libname)) {
                        slibs.append(slib).append(" ");
                    }
                    slibs.append("]");
                    throw new UnsatisfiedLinkError("Can not load " + libname + " library. \n" + sabi +  slibs +"\nPlease use lib" + libname + "_{@link #Build.SUPPORTED_ABIS}.so");
                }
            }
        }
    }

    private static Set<String> findAvailableLibrary(Context mContext, String libName) {
        Set<String> listName = new HashSet<String>();
        try {
            // getDir creates the directory when absent; any failure here is caught and yields an
            // empty set, so the error message is still built.
            String path = mContext.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.isDirectory()) {
                    File[] subFile = f.listFiles();
                    if (subFile != null) {
                        for (File aSubFile : subFile) {
                            String fileName = aSubFile.getName();
                            // A case-sensitive prefix match on the bare file name.
                            if (fileName.startsWith(libName)) {
                                listName.add(fileName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listName;
    }
}
