/*
 * Loads a native library and falls back through ABI-suffixed names when the plain name fails. The
 * first name that loads ends the search. If every name fails, the thrown error lists the device
 * ABIs and the matching files found in the app's private lib directory.
 */
package com.netease.LSMediaCapture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Utils {

    /**
     * Example: libName "foo" on a device reporting arm64-v8a then armeabi-v7a tries "foo",
     * "foo_arm64-v8a", "foo_armeabi-v7a" and finally "foo_armeabi". System.loadLibrary maps each
     * name to lib<name>.so.
     */
    @SuppressLint("NewApi")
    public static void loadLibrary(Context context, String libName) throws UnsatisfiedLinkError {
        boolean success = false;
        try {
            //先安装官方规定
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            //降级以适配各种5.0以上和5.0以下机器成为SO库的情况
            String[] supportedABIs = null;
            // SUPPORTED_ABIS exists only from API 21 and is listed in order of preference; older
            // devices fall back to the single CPU_ABI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supportedABIs = Build.SUPPORTED_ABIS;
            }

            if (null == supportedABIs) {
                supportedABIs = new String[]{Build.CPU_ABI};
            }

            for (String abi : supportedABIs) {
                try {
                    System.loadLibrary(libName + "_" + abi);
                    success = true;
                    break;
                } catch (UnsatisfiedLinkError swallowed) {
                    // A failing ABI name is printed and the next one is tried.
                    swallowed.printStackTrace();
                }
            }

            //最后降级armv5
            if (!success) {
                try {
                    System.loadLibrary(libName + "_armeabi");
                } catch (UnsatisfiedLinkError swallowed) {
                    // Reached only after the plain, per-ABI and armeabi names have all failed.
                    StringBuilder supported_abi = new StringBuilder(" Supported ABI[ ");
                    for (String str : supportedABIs) {
                        supported_abi.append(str);
                        supported_abi.append(" ");
                    }
                    supported_abi.append("]");

                    StringBuilder available_library = new StringBuilder(" Available library[ ");
                    for (String str : findAvailableLibrary(context, libName)) {
                        available_library.append(str);
                        available_library.append(" ");
                    }
                    available_library.append("]");

                    throw new UnsatisfiedLinkError("Can not load " + libName + " library. \n" + supported_abi + available_library + "\nPlease use lib"+ libName + "_{@link #Build.SUPPORTED_ABIS}.so");
                }
            }
        }
    }

    /**
     * Collects the names in the app's private "lib" directory that start with libName. The set is
     * empty when the directory is missing or empty, or when any exception occurs, and its order is
     * unspecified.
     */
    private static Set<String> findAvailableLibrary(Context context, String libName) {
        Set<String> availableLibraries = new HashSet<>();
        try {
            String lib = context.getDir("lib", Context.MODE_PRIVATE).getAbsolutePath();
            if (!TextUtils.isEmpty(lib)) {
                File file = new File(lib);
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (null != files) {
                        for (File f : files) {
                            String name = f.getName();
                            if (name.startsWith(libName)) {
                                availableLibraries.add(name);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return availableLibraries;
    }

}
