/*
 * Builds JSON playback-statistics reports, POSTs them to a fixed stats endpoint and tells the
 * owning NEMediaPlayer whether the upload succeeded. Session and device details are stored through
 * setStaticsInfo into static fields, so every instance shares them and the latest call wins;
 * setInfo supplies the log threshold and logger used for diagnostics. sendConnStatus sends one
 * connection-status sample with zeroed metrics, while sendLog sends series of samples, each joined
 * into one comma-separated string. sendConnStatus is the only method that records the player, so
 * sendLog's callbacks depend on an earlier sendConnStatus call on the same instance.
 */
package com.netease.neliveplayer;

import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NEStatisticsLog {
    private static final String TAG = "NEStaticsLog";
    /**
     * Player that receives the success and error callbacks; only sendConnStatus assigns it.
     */
    private NEMediaPlayer mPlayer;
    /**
     * Static, so setCodecType or setStaticsInfo on any instance changes the "hardware" value
     * reported by all instances.
     */
    public static boolean mHardware;

    /**
     * Shared report fields copied into the JSON as they are; a null value leaves its key out,
     * since JSONObject.put removes the key when given null.
     */
    public static String mCreateTime;
    public static String mSDKVersion;
    public static String mMediaFileName;
    public static String mIsp;
    public static String mIP;
    public static String mDeviceID;
    public static String mSessionID;
    public static String mNetworkType;
    public static String mCustomerID;


    private String mLogPath;
    /**
     * Static threshold defaulting to DEBUG (3). A message at level L is logged only when this
     * value is <= L, so with the default both INFO (4) and ERROR (6) messages pass, while SILENT
     * (8) suppresses both.
     */
    private static int mLogLevel = NEStatisticsLog.NELP_LOG_DEBUG;
    private NELogUtils mNELogUtil;

    /**
     * These levels equal the NELP_LOG_* values in NELivePlayer one for one, and a higher number
     * means more severe.
     */
    public static final int NELP_LOG_UNKNOWN = 0;
    public static final int NELP_LOG_DEFAULT = 1;
    public static final int NELP_LOG_VERBOSE = 2;
    public static final int NELP_LOG_DEBUG = 3;
    public static final int NELP_LOG_INFO = 4;
    public static final int NELP_LOG_WARN = 5;
    public static final int NELP_LOG_ERROR = 6;
    public static final int NELP_LOG_FATAL = 7;
    public static final int NELP_LOG_SILENT = 8;

    /**
     * Log calls are made only when logUtil is non-null and the message level is at least the
     * threshold.
     */
    public void setInfo(String path, int level, NELogUtils logUtil){
        mLogPath = path;
        // Writes the static threshold, so it changes logging for every instance, not just this
        // one.
        mLogLevel = level;
        mNELogUtil = logUtil;
    }

    /**
     * setStaticsInfo also writes this flag, so whichever of the two runs last decides what is
     * reported.
     */
    public void setCodecType(boolean hardware){
        mHardware = hardware;
    }

    /**
     * The session id is sent as "session_id"; mCustomerID is never assigned here.
     */
    public void setStaticsInfo(String createTime, String sdkVersion, String mediaPlayPath, String isp,
                               String ipp2p, String deviceId, String networkType, String sessionId, boolean hardware){
        mCreateTime = createTime;
        mSDKVersion = sdkVersion;
        mMediaFileName = mediaPlayPath;
        mIsp = isp;
        mIP = ipp2p;
        mDeviceID = deviceId;
        mSessionID = sessionId;
        mNetworkType = networkType;
        mHardware = hardware;
    }
    public void sendLogOnce(String real_v_res) {
        long timestamp = System.currentTimeMillis();
        String currentTime = Long.toString(timestamp);
    }
    /**
     * Reports one connection attempt: isSucceed goes out as the "connectStats" string, print_time
     * and phone_power_percent as single values, and every rate or counter field as "0" with
     * resolution "0x0". The player hears sendConnectionStatusFinished only on HTTP 200; any other
     * code or any exception leads to sendConnectionStatusError. The call blocks the calling thread
     * until the server answers or the connection fails.
     */
    public void sendConnStatus(NEMediaPlayer player, long print_time, int phone_power_percent, int isSucceed) {
        // Stored before the try because every branch below, including both catch blocks, reports
        // through mPlayer, and sendLog reuses it later.
        mPlayer = player;
        HttpURLConnection conn = null;
        OutputStream out;
        try {
            // A malformed URL would throw MalformedURLException, an IOException, and take the
            // first catch.
            URL sendUrl = new URL("http://stats.example/sdkstats/report/type=4?version=1");

            JSONObject collectJson = new JSONObject();
            collectJson.put("device_id", mDeviceID);
            collectJson.put("session_id", mSessionID);
            collectJson.put("platform", "Android-" + Build.VERSION.RELEASE);
            collectJson.put("manufacturer", Build.MODEL);
            collectJson.put("network", mNetworkType);
            collectJson.put("isp", mIsp);
            collectJson.put("sdk_version", mSDKVersion);
            collectJson.put("pull_url", mMediaFileName);
            collectJson.put("create_time", mCreateTime);
            collectJson.put("real_v_res", "0x0");
            // Sent as the strings "true" or "false", not as a JSON boolean.
            if (mHardware)
                collectJson.put("hardware", "true");
            else
                collectJson.put("hardware", "false");

            collectJson.put("connectStats", Integer.toString(isSucceed));

            collectJson.put("print_time", Long.toString(print_time));
            collectJson.put("real_v_fps", "0");
            collectJson.put("real_p_v_fps", "0");
            collectJson.put("real_v_kbps", "0");
            collectJson.put("real_a_kbps", "0");
            collectJson.put("real_block_num", "0");
            collectJson.put("real_flush_buf_num", "0");
            collectJson.put("app_upstream", "0");
            collectJson.put("app_downstream", "0");
            collectJson.put("phone_downstream", "0");
            collectJson.put("phone_power", Integer.toString(phone_power_percent));

            String newData = collectJson.toString();
            newData = newData.replace("\\/", "/");
            conn = (HttpURLConnection) sendUrl.openConnection();
            // Output must be enabled before getOutputStream, and writing to that stream sends the
            // body of the POST.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            out = conn.getOutputStream();
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // declared content type.
            out.write(newData.getBytes());
            out.close();

            // Waits for the reply; only exactly 200 counts as success, so 201 or 204 still take
            // the error path.
            switch (conn.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    if (mNELogUtil != null && mLogLevel <= NELP_LOG_INFO) {
                        mNELogUtil.logUtil(NELP_LOG_INFO, "test: in sendConnstatus finished", "info");
                    }
                    mPlayer.sendConnectionStatusFinished();
                    break;
                default:
                    if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                        // Reading the response code again returns the status already received.
                        mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in sendConnstatus, response: " + conn.getResponseCode(), "error");
                    }
                    mPlayer.sendConnectionStatusError();
                    break;
            }
        } catch (IOException e) {
            // I/O failures such as a refused connection, a timeout or a malformed URL end here and
            // are reported to the player as errors.
            mPlayer.sendConnectionStatusError();
            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in sendConnstatus, recv code is error: " + e.getMessage(), "error");
            }
        }
        catch (Exception e) {
            // Catches everything else, such as a JSONException from put or a runtime exception, so
            // those also end as an error callback instead of leaving the method.
            mPlayer.sendConnectionStatusError();
            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in sendConnstatus, recv code is error2: " + e.getMessage(), "error");
            }
        } finally {
            // conn stays null when the failure happened before openConnection; otherwise
            // disconnect releases the connection on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    /**
     * Each array is a series of samples, and each series is joined with ", " into one string for
     * its JSON field. Example: {10, 20, 30} yields "10, 20, 30" and {10, 20} yields "10, 20": the
     * first element is prefixed, the loop covers indexes 1 to length-2, and the last element is
     * appended. An empty array throws ArrayIndexOutOfBoundsException at index -1, which the catch
     * reports as an error. Series may differ in length, as each is joined on its own.
     */
    public void sendLog(long[] print_time, String real_v_res, int[] real_v_fps, int[] real_p_v_fps, int[] real_v_kbps,
                        int[] real_a_kbps, int[] real_block_num, int[] real_flush_buf_num, int[] UidTxBits,
                        int[] UidRxBits, int[] TotalRxBits, int[] phone_power_percent) {
        HttpURLConnection conn = null;
        OutputStream out;
        // Declared outside the try and reused as the loop index for every series below.
        int i = 0;
        try {
            URL sendUrl = new URL("http://stats.example/sdkstats/report/type=4?version=1");

            JSONObject collectJson = new JSONObject();
            collectJson.put("device_id", mDeviceID);
            collectJson.put("session_id", mSessionID);
            collectJson.put("platform", "Android-" + Build.VERSION.RELEASE);
            collectJson.put("manufacturer", Build.MODEL);
            collectJson.put("network", mNetworkType);
            collectJson.put("isp", mIsp);
            collectJson.put("sdk_version", mSDKVersion);
            collectJson.put("pull_url", mMediaFileName);
            collectJson.put("create_time", mCreateTime);
            // Unlike sendConnStatus, the caller's resolution string is sent; a null value leaves
            // the key out.
            collectJson.put("real_v_res", real_v_res);
            if (mHardware)
                collectJson.put("hardware", "true");
            else
                collectJson.put("hardware", "false");

            // With length 1 only the last element, which is also the first, is written.
            String collectTime = print_time.length > 1 ? print_time[0] + ", " : "";
            for (i = 1; i < print_time.length - 1; i++) {
                collectTime += print_time[i];
                collectTime += ", ";
            }
            // The int series below rely on string concatenation instead of Long.toString, giving
            // the same decimal text.
            collectTime += Long.toString(print_time[print_time.length - 1]);
            collectJson.put("print_time", collectTime);

            collectTime = real_v_fps.length > 1 ? real_v_fps[0] + ", " : "";
            for (i = 1; i < real_v_fps.length - 1; i++) {
                collectTime += real_v_fps[i];
                collectTime += ", ";
            }
            collectTime += real_v_fps[real_v_fps.length - 1];
            collectJson.put("real_v_fps", collectTime);

            collectTime = real_p_v_fps.length > 1 ? real_p_v_fps[0] + ", " : "";
            for (i = 1; i < real_p_v_fps.length - 1; i++) {
                collectTime += real_p_v_fps[i];
                collectTime += ", ";
            }
            collectTime += real_p_v_fps[real_p_v_fps.length - 1];
            collectJson.put("real_p_v_fps", collectTime);

            collectTime = real_v_kbps.length > 1 ? real_v_kbps[0] + ", " : "";
            for (i = 1; i < real_v_kbps.length - 1; i++) {
                collectTime += real_v_kbps[i];
                collectTime += ", ";
            }
            collectTime += real_v_kbps[real_v_kbps.length - 1];
            collectJson.put("real_v_kbps", collectTime);

            collectTime = real_a_kbps.length > 1 ? real_a_kbps[0] + ", " : "";
            for (i = 1; i < real_a_kbps.length - 1; i++) {
                collectTime += real_a_kbps[i];
                collectTime += ", ";
            }
            collectTime += real_a_kbps[real_a_kbps.length - 1];
            collectJson.put("real_a_kbps", collectTime);

            collectTime = real_block_num.length > 1 ? real_block_num[0] + ", " : "";
            for (i = 1; i < real_block_num.length - 1; i++) {
                collectTime += real_block_num[i];
                collectTime += ", ";
            }
            collectTime += real_block_num[real_block_num.length - 1];
            collectJson.put("real_block_num", collectTime);

            collectTime = real_flush_buf_num.length > 1 ? real_flush_buf_num[0] + ", " : "";
            for (i = 1; i < real_flush_buf_num.length - 1; i++) {
                collectTime += real_flush_buf_num[i];
                collectTime += ", ";
            }
            collectTime += real_flush_buf_num[real_flush_buf_num.length - 1];
            collectJson.put("real_flush_buf_num", collectTime);

            // The UID transmit, UID receive and total receive series are sent under the
            // app_upstream, app_downstream and phone_downstream keys.
            collectTime = UidTxBits.length > 1 ? UidTxBits[0] + ", " : "";
            for (i = 1; i < UidTxBits.length - 1; i++) {
                collectTime += UidTxBits[i];
                collectTime += ", ";
            }
            collectTime += UidTxBits[UidTxBits.length - 1];
            collectJson.put("app_upstream", collectTime);

            collectTime = UidRxBits.length > 1 ? UidRxBits[0] + ", " : "";
            for (i = 1; i < UidRxBits.length - 1; i++) {
                collectTime += UidRxBits[i];
                collectTime += ", ";
            }
            collectTime += UidRxBits[UidRxBits.length - 1];
            collectJson.put("app_downstream", collectTime);

            collectTime = TotalRxBits.length > 1 ? TotalRxBits[0] + ", " : "";
            for (i = 1; i < TotalRxBits.length - 1; i++) {
                collectTime += TotalRxBits[i];
                collectTime += ", ";
            }
            collectTime += TotalRxBits[TotalRxBits.length - 1];
            collectJson.put("phone_downstream", collectTime);

            collectTime = phone_power_percent.length > 1 ? phone_power_percent[0] + ", " : "";
            for (i = 1; i < phone_power_percent.length - 1; i++) {
                collectTime += phone_power_percent[i];
                collectTime += ", ";
            }
            collectTime += phone_power_percent[phone_power_percent.length - 1];
            collectJson.put("phone_power", collectTime);

            String newData = collectJson.toString();
            newData = newData.replace("\\/", "/");
            conn = (HttpURLConnection) sendUrl.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            out = conn.getOutputStream();
            out.write(newData.getBytes());
            out.close();

            switch (conn.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    if (mNELogUtil != null && mLogLevel <= NELP_LOG_INFO) {
                        mNELogUtil.logUtil(NELP_LOG_INFO, "send statistics log finished", "info");
                    }
                    // Success and failure go to mPlayer, which only sendConnStatus assigns, so
                    // that method must have run on this instance first.
                    mPlayer.onStatisticsLogFinished();
                    break;
                default:
                    if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                        mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in sendStatisticLog, response: " + conn.getResponseCode(), "error");
                    }
                    mPlayer.onStatisticsLogError();
                    break;
            }
        } catch (IOException e) {
            // Same handling as in sendConnStatus: the player is told of the error first, then the
            // message is logged if the threshold allows.
            mPlayer.onStatisticsLogError();
            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in sendLog, recv code is error: " + e.getMessage(), "error");
            }
        }
        catch (Exception e) {
            mPlayer.onStatisticsLogError();
            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR) {
                mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in sendLog, recv code is error2: " + e.getMessage(), "error");
            }
        } finally {
            // Runs on every path once the connection was opened, whether the upload succeeded or
            // failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
