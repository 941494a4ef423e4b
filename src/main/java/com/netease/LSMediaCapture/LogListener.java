/*
 * Writes timestamped log lines tagged with the calling file, class, method and line, either to a
 * file opened by openLogFile or, if no file is open, to logcat. Before opening a file it creates
 * the log and backup directories. If a directory already exists and its volume has under 60 MiB
 * free, it deletes the regular files in it instead. A line is written only when its level is at
 * most the level field, so level must be set before logging.
 */
package com.netease.LSMediaCapture;

import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogListener extends Thread {

    private FileOutputStream outputStream = null;
    /**
     * dateFormat names log files; timeFormat stamps each entry down to milliseconds.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);

    private DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss:SSS", Locale.CHINA);
    String logDir;
    String backupDir;
    int level;

    /**
     * Free bytes are block size times available blocks. Any failure yields 0, which hasEnoughSpace
     * treats as too little.
     */
    private static long availableSpace(String path) {
        long availableSpace;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            availableSpace = blockSize * statFs.getAvailableBlocks();
        } catch (Exception e) {
            availableSpace = 0L;
            e.printStackTrace();
        }
        return availableSpace;
    }

    private static boolean hasEnoughSpace(String dirPath) {
        // The threshold is 60 × 1024 × 1024 = 62,914,560 bytes; exactly that much counts as
        // enough.
        return !(availableSpace(dirPath) < 60 * 1024 * 1024);
    }

    /**
     * Deletes only regular files directly inside dir and leaves subdirectories. Returns false at
     * the first file that fails to delete, or when dir is missing or not a directory.
     */
    private static boolean clearDirectory(String dir) {
        boolean flag = false;
        String dirPath = dir;
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        File fileTmp = new File(dirPath);
        if ((!fileTmp.exists()) || (!fileTmp.isDirectory()))
            return flag;
        File[] files = fileTmp.listFiles();
        flag = true;
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isFile())
                continue;
            String filePath = files[i].getAbsolutePath();
            File deleteFile = new File(filePath);
            if ((deleteFile.isFile()) && (deleteFile.exists()))
                flag = deleteFile.delete();
            else
                flag = false;
            if (!flag)
                break;
        }
        if (flag)
            flag = true;
        return flag;
    }

    public final FileOutputStream openLogFile() {
        if (logDir != null) {
            long currentTime = System.currentTimeMillis();
            String timeStamp = dateFormat.format(new Date());
            String filePath = logDir;

            String logFile = "log-java-" + timeStamp + "-" + currentTime + ".log";
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdirs();
            } else {
                if (!hasEnoughSpace(filePath)) {
                    clearDirectory(filePath);
                }
            }

            try {
                // No separator is inserted, so logDir must end with one for the file to land
                // inside it.
                filePath += logFile;
                outputStream = new FileOutputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The backup directory is only created or cleared; no file is opened there.
        if (backupDir != null) {
            File file = new File(backupDir);
            if (!file.exists()) {
                file.mkdirs();
            } else {
                if (!hasEnoughSpace(backupDir)) {
                    clearDirectory(backupDir);
                }
            }
        }

        // If logDir is null or opening fails, the earlier stream, possibly null, is returned.
        return outputStream;
    }

    public final void log(int lev, String msg, String tag) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Index 1 is the method that called log, since index 0 is log itself.
        int line = stack[1].getLineNumber();
        String methodName = stack[1].getMethodName();
        String fileName = stack[1].getFileName();
        String className = stack[1].getClassName();
        String timeStamp = timeFormat.format(new Date());
        String logEntry = timeStamp + " " + tag + ":";
        logEntry += fileName + ":" + className + ":" + methodName + ":" + line + ":" + msg + "\n";

        if (this.level >= lev && outputStream != null) {
            try {
                outputStream.write(logEntry.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(this.level >= lev){
            Log.i("NeteaseLiveStream", logEntry);
        }
    }

}
