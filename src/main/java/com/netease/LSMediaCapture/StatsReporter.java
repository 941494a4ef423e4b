/*
 * Builds JSON statistics reports for a streaming session and posts them over HTTP to a fixed stats
 * endpoint. configure() fills static session fields that fillCommonFields() copies into every
 * report, so it should run before any report is sent. reportConnectStats() hands a connect event
 * to a ConnectStatsTask on a new thread, while reportStatistics() turns per-sample metric arrays
 * into strings and posts them on the caller's thread. Both paths go through postReport(), and the
 * reply to a statistics report can update serverTime and the heartbeat interval of the linked
 * capture core. Failures are logged through logUtil when it is set and signalled with
 * MediaCaptureCore.notifyStaticsLogError().
 */
package com.netease.LSMediaCapture;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatsReporter {

    /**
     * Capture core whose heartbeatIntervalSec takes interval changes from the server. It must be
     * set before a reply carries a new interval; otherwise the NullPointerException falls into the
     * catch in reportStatistics and is reported as an error.
     */
    MediaCaptureCore mediaCapturePara;
    int logLevel;
    String logPath;
    /**
     * Optional log sink; every log call checks it for null first, so leaving it unset only
     * silences logging.
     */
    LogListener logUtil;

    /**
     * Session fields set by configure(). Because they are static, all instances share them, and a
     * null value makes JSONObject.put drop that key from the report.
     */
    public static String sdkVersion;
    public static String pushUrl;
    public static String isp;
    public static String deviceId;
    public static String sessionId;
    public static String network;

    /**
     * Server clock value taken from the "time" field of the last statistics reply; it stays 0
     * until a reply carries that field.
     */
    public static long serverTime = 0;
    /**
     * Interval last pushed into mediaCapturePara.heartbeatIntervalSec. It is compared with
     * reportInterval so the capture core is updated only when the server's value changes.
     */
    public static int appliedInterval = 10;
    /**
     * Latest interval from the server, overwritten on every reply that has an "interval" field.
     */
    public static int  reportInterval = 10;

    /**
     * Written as the strings "true" or "false" into each statistics report. configure() resets
     * hardwareEnabled to false and sets filterEnabled from its argument.
     */
    public static boolean hardwareEnabled = false;
    public static boolean filterEnabled = false;

    /**
     * Posts one JSON body synchronously and returns the response body on HTTP 200, or null on any
     * other status or exception. Every failure path calls notifyStaticsLogError() and logs when
     * logUtil is set, so callers only need to check for null.
     */
    String postReport(String reportJsonStr) {
        String content = null;
        int code;
        HttpURLConnection connection = null;

        try {
            // org.json escapes forward slashes as \/ when serializing, so values such as push_url
            // are turned back into plain slashes before sending.
            reportJsonStr = reportJsonStr.replace("\\/", "/");
            URL postUrl = new URL("http://stats.example/sdkstats/report/type=2?version=1");
            connection = (HttpURLConnection) postUrl.openConnection();
            // Output must be enabled before getOutputStream(), or the POST body cannot be written.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // Connect and read each wait up to 30000 ms, so an unreachable or stalled server
            // blocks the calling thread that long per phase.
            connection.setConnectTimeout(30000); // 30s
            connection.setReadTimeout(30000); // 30s

            // The body is encoded with the platform default charset, which is UTF-8 on Android and
            // matches the declared content type.
            connection.getOutputStream().write(reportJsonStr.getBytes());

            // getResponseCode() sends the request and waits for the reply. Only 200 counts as
            // success; other 2xx codes also take the failure branch.
            code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {

                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                // Reads the body in 1024-byte chunks until end of stream, so a reply of any length
                // is collected whole.
                byte[] readBuf = new byte[1024];
                int len;
                while ((len = in.read(readBuf)) != -1) {
                    bo.write(readBuf, 0, len);
                }
                // Decoded with the default charset; reportStatistics parses this string as JSON.
                content = bo.toString();
                bo.close();
                in.close();
            }
            else
            {
                // A non-200 reply is logged with its status code, and the method returns null.
                if (logUtil != null)
                    logUtil.log(lsMediaCapture.LS_LOG_ERROR, "send statics log failed code: " + code, "error");
                MediaCaptureCore.notifyStaticsLogError();
            }
        } catch (IOException e) {
            // Reset so that a body read before a failing close() is not returned.
            content = null;
            MediaCaptureCore.notifyStaticsLogError();
            if (logUtil != null)
                logUtil.log(lsMediaCapture.LS_LOG_ERROR, "send statics log error:IOException:" + e, "error");
        } catch (Exception e) {
            // Catches everything else, such as a malformed URL or a runtime error, with the same
            // null result.
            content = null;
            MediaCaptureCore.notifyStaticsLogError();
            if (logUtil != null)
                logUtil.log(lsMediaCapture.LS_LOG_ERROR, "send statics log error:Exception:" + e, "error");
        } finally {
            // connection is still null only if creating the URL or opening the connection failed,
            // so disconnect runs whenever a connection exists.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return content;
    }

    /**
     * Adds the session fields shared by every report type to jsonObj. A JSONException is handled
     * here, so the caller goes on with whatever keys were added before it.
     */
    void fillCommonFields(JSONObject jsonObj) {
        try {
            jsonObj.put("create_time", Long.toString(System.currentTimeMillis()));   //从1970到现在时的毫秒值
            jsonObj.put("device_id", deviceId);  //硬件设备的唯一ID
            jsonObj.put("isp", isp);            //网络提供商
            jsonObj.put("manufacturer", android.os.Build.MODEL);//硬件设备的制造商  也就是手机型号
            jsonObj.put("network", network);//网络的类型
            jsonObj.put("platform", "Android-" + android.os.Build.VERSION.RELEASE);//操作系统的版本号
            jsonObj.put("push_url", pushUrl);    //推流地址
            jsonObj.put("sdk_version", sdkVersion);   //SDK版本号
            jsonObj.put("session_id", sessionId);   //推流的唯一ID
        } catch (JSONException e) {
            MediaCaptureCore.notifyStaticsLogError();
            if (logUtil != null)
                logUtil.log(lsMediaCapture.LS_LOG_ERROR, "send statics log error:JSONException:" + e, "error");
        }
    }

    /**
     * Returns at once, because a ConnectStatsTask on a new thread posts the connect event and the
     * HTTP call never blocks the caller. startTime becomes print_time, and isConnected selects
     * connectStats 1 or 2.
     */
    public void reportConnectStats(boolean isConnected, long startTime) {
        Thread connectStatsThread = new Thread(new ConnectStatsTask(this, startTime, isConnected));
        connectStatsThread.start();
    }

    /**
     * Builds one statistics report from the session fields plus one comma-separated string per
     * metric array, posts it synchronously and applies the server's reply. Every array must be
     * non-empty: an empty one throws ArrayIndexOutOfBoundsException, which the outer catch reports
     * as an error, and nothing is sent. Because the post runs on the calling thread, call this
     * from a background thread rather than the Android main thread.
     */
    public void reportStatistics(
            long[] printTime, String realVRes, String setVRes,
            int[] realVFps, int[] realVKbps, int[] setVFps, int[] setVKbps,
            int[] realAKbps, int[] videoSendKbps, int[] audioSendKbps, int[] totalAvKbps,
            long[] camCbTime, int[] vPreTime, int[] vEncTime, int[] vSendTime,
            int[] aPreTime, int[] aEncTime, int[] aSendTime,
            int[] appUpstream, int[] appDownstream, int[] phoneUpstream, int[] phonePower, int[] writeFrameTime) {

        int i = 0;
        try {
            JSONObject appJsonObj = new JSONObject();

            // Common fields go in first; a JSONException inside them is handled there, so the
            // metric fields below are still added.
            fillCommonFields(appJsonObj);

            // 0 marks a periodic statistics report, as distinct from the 1 and 2 that
            // ConnectStatsTask sends for connect events.
            appJsonObj.put("connectStats", 0);

            appJsonObj.put("real_v_res", realVRes);
            appJsonObj.put("set_v_res", setVRes);
            // Sent as strings rather than JSON booleans.
            if (hardwareEnabled) {
                appJsonObj.put("hardware", "true");
            } else {
                appJsonObj.put("hardware", "false");
            }

            if (filterEnabled) {
                appJsonObj.put("filter", "true");
            } else {
                appJsonObj.put("filter", "false");
            }

            // Each array is joined as first element, then middle elements, then last element,
            // separated by ", ". For {3, 5, 7} the loop adds "5, " between "3, " and "7", giving
            // "3, 5, 7". Each array is joined on its own, so the arrays may differ in length.
            String printTimeStr = Long.toString(printTime[0]) + ", ";
            for (i = 1; i < printTime.length - 1; i++) {
                printTimeStr += printTime[i] + ", ";
            }
            printTimeStr += Long.toString(printTime[printTime.length - 1]);
            appJsonObj.put("print_time", printTimeStr);

            String realVFpsStr = Integer.toString(realVFps[0]) + ", ";
            for (i = 1; i < realVFps.length - 1; i++) {
                realVFpsStr += realVFps[i] + ", ";
            }
            realVFpsStr += Integer.toString(realVFps[realVFps.length - 1]);
            appJsonObj.put("real_v_fps", realVFpsStr);

            String realVKbpsStr = Integer.toString(realVKbps[0]) + ", ";
            for (i = 1; i < realVKbps.length - 1; i++) {
                realVKbpsStr += realVKbps[i] + ", ";
            }
            realVKbpsStr += Integer.toString(realVKbps[realVKbps.length - 1]);
            appJsonObj.put("real_v_kbps", realVKbpsStr);

            String setVFpsStr = Integer.toString(setVFps[0]) + ", ";
            for (i = 1; i < setVFps.length - 1; i++) {
                setVFpsStr += setVFps[i] + ", ";
            }
            setVFpsStr += Integer.toString(setVFps[setVFps.length - 1]);
            appJsonObj.put("set_v_fps", setVFpsStr);

            String setVKbpsStr = Integer.toString(setVKbps[0]) + ", ";
            for (i = 1; i < setVKbps.length - 1; i++) {
                setVKbpsStr += setVKbps[i] + ", ";
            }
            setVKbpsStr += Integer.toString(setVKbps[setVKbps.length - 1]);
            appJsonObj.put("set_v_kbps", setVKbpsStr);

            String realAKbpsStr = Integer.toString(realAKbps[0]) + ", ";
            for (i = 1; i < realAKbps.length - 1; i++) {
                realAKbpsStr += realAKbps[i] + ", ";
            }
            realAKbpsStr += Integer.toString(realAKbps[realAKbps.length - 1]);
            appJsonObj.put("real_a_kbps", realAKbpsStr);

            String videoSendKbpsStr = Integer.toString(videoSendKbps[0]) + ", ";
            for (i = 1; i < videoSendKbps.length - 1; i++) {
                videoSendKbpsStr += videoSendKbps[i] + ", ";
            }
            videoSendKbpsStr += Integer.toString(videoSendKbps[videoSendKbps.length - 1]);
            appJsonObj.put("video_send_kbps", videoSendKbpsStr);

            String audioSendKbpsStr = Integer.toString(audioSendKbps[0]) + ", ";
            for (i = 1; i < audioSendKbps.length - 1; i++) {
                audioSendKbpsStr += audioSendKbps[i] + ", ";
            }
            audioSendKbpsStr += Integer.toString(audioSendKbps[audioSendKbps.length - 1]);
            appJsonObj.put("audio_send_kbps", audioSendKbpsStr);

            String totalAvKbpsStr = Integer.toString(totalAvKbps[0]) + ", ";
            for (i = 1; i < totalAvKbps.length - 1; i++) {
                totalAvKbpsStr += totalAvKbps[i] + ", ";
            }
            totalAvKbpsStr += Integer.toString(totalAvKbps[totalAvKbps.length - 1]);
            appJsonObj.put("total_av_kbps", totalAvKbpsStr);

            // camCbTime is a long array and is joined with Long.toString, the same way as
            // printTime.
            String camCbTimeStr = Long.toString(camCbTime[0]) + ", ";
            for (i = 1; i < camCbTime.length - 1; i++) {
                camCbTimeStr += camCbTime[i] + ", ";
            }
            camCbTimeStr += Long.toString(camCbTime[camCbTime.length - 1]);
            appJsonObj.put("cam_cb_time", camCbTimeStr);

            String vPreTimeStr = Integer.toString(vPreTime[0]) + ", ";
            for (i = 1; i < vPreTime.length - 1; i++) {
                vPreTimeStr += vPreTime[i] + ", ";
            }
            vPreTimeStr += Integer.toString(vPreTime[vPreTime.length - 1]);
            appJsonObj.put("v_pre_time", vPreTimeStr);

            String vEncTimeStr = Integer.toString(vEncTime[0]) + ", ";
            for (i = 1; i < vEncTime.length - 1; i++) {
                vEncTimeStr += vEncTime[i] + ", ";
            }
            vEncTimeStr += Integer.toString(vEncTime[vEncTime.length - 1]);
            appJsonObj.put("v_enc_time", vEncTimeStr);

            String vSendTimeStr = Integer.toString(vSendTime[0]) + ", ";
            for (i = 1; i < vSendTime.length - 1; i++) {
                vSendTimeStr += vSendTime[i] + ", ";
            }
            vSendTimeStr += Integer.toString(vSendTime[vSendTime.length - 1]);
            appJsonObj.put("v_send_time", vSendTimeStr);

            String aPreTimeStr = Integer.toString(aPreTime[0]) + ", ";
            for (i = 1; i < aPreTime.length - 1; i++) {
                aPreTimeStr += aPreTime[i] + ", ";
            }
            aPreTimeStr += Integer.toString(aPreTime[aPreTime.length - 1]);
            appJsonObj.put("a_pre_time", aPreTimeStr);

            String aEncTimeStr = Integer.toString(aEncTime[0]) + ", ";
            for (i = 1; i < aEncTime.length - 1; i++) {
                aEncTimeStr += aEncTime[i] + ", ";
            }
            aEncTimeStr += Integer.toString(aEncTime[aEncTime.length - 1]);
            appJsonObj.put("a_enc_time", aEncTimeStr);

            String aSendTimeStr = Integer.toString(aSendTime[0]) + ", ";
            for (i = 1; i < aSendTime.length - 1; i++) {
                aSendTimeStr += aSendTime[i] + ", ";
            }
            aSendTimeStr += Integer.toString(aSendTime[aSendTime.length - 1]);
            appJsonObj.put("a_send_time", aSendTimeStr);

            String appUpstreamStr = Integer.toString(appUpstream[0]) + ", ";
            for (i = 1; i < appUpstream.length - 1; i++) {
                appUpstreamStr += appUpstream[i] + ", ";
            }
            appUpstreamStr += Integer.toString(appUpstream[appUpstream.length - 1]);
            appJsonObj.put("app_upstream", appUpstreamStr);

            String appDownstreamStr = Integer.toString(appDownstream[0]) + ", ";
            for (i = 1; i < appDownstream.length - 1; i++) {
                appDownstreamStr += appDownstream[i] + ", ";
            }
            appDownstreamStr += Integer.toString(appDownstream[appDownstream.length - 1]);
            appJsonObj.put("app_downstream", appDownstreamStr);

            String phoneUpstreamStr = Integer.toString(phoneUpstream[0]) + ", ";
            for (i = 1; i < phoneUpstream.length - 1; i++) {
                phoneUpstreamStr += phoneUpstream[i] + ", ";
            }
            phoneUpstreamStr += Integer.toString(phoneUpstream[phoneUpstream.length - 1]);
            appJsonObj.put("phone_upstream", phoneUpstreamStr);

            String phonePowerStr = Integer.toString(phonePower[0]) + ", ";
            for (i = 1; i < phonePower.length - 1; i++) {
                phonePowerStr += phonePower[i] + ", ";
            }
            phonePowerStr += Integer.toString(phonePower[phonePower.length - 1]);
            appJsonObj.put("phone_power", phonePowerStr);

            String writeFrameTimeStr = Integer.toString(writeFrameTime[0]) + ", ";
            for (i = 1; i < writeFrameTime.length - 1; i++) {
                writeFrameTimeStr += writeFrameTime[i] + ", ";
            }
            writeFrameTimeStr += Integer.toString(writeFrameTime[writeFrameTime.length - 1]);
            appJsonObj.put("write_frame_time", writeFrameTimeStr);

            // postReport returns null on any failure after signalling it, so only a real reply
            // body is parsed here. A body that is not JSON throws into the catch below.
            String report = postReport(appJsonObj.toString());
            if (report != null)
            {
                // The reply must be a JSON object; "time" and "interval" are optional and are read
                // only when present.
                JSONObject postResultJsonObj = new JSONObject(report);

                if (postResultJsonObj.has("time")) {
                    serverTime = (Long)postResultJsonObj.get("time");
                }

                // the server may change the reporting interval
                if (postResultJsonObj.has("interval")) {
                    reportInterval = (Integer)postResultJsonObj.get("interval");
                    // Only a changed value is pushed to the capture core. With appliedInterval 10
                    // and a reply of 5, heartbeatIntervalSec and appliedInterval both become 5,
                    // and a later reply of 5 changes nothing.
                    if (reportInterval != appliedInterval) {
                        mediaCapturePara.heartbeatIntervalSec = reportInterval;
                        appliedInterval = reportInterval;
                    }
                }

                if (logUtil != null)
                    logUtil.log(lsMediaCapture.LS_LOG_INFO, "send statics log finished", "info");
                // Success is signalled only after the reply is parsed and any interval change is
                // applied.
                MediaCaptureCore.notifyStaticsLogFinished();
            }

        } catch (Exception e) {
            // Covers both building the report and reading the reply. A failed post returns null
            // without throwing, so it is not signalled a second time here.
            MediaCaptureCore.notifyStaticsLogError();
            if (logUtil != null)
                logUtil.log(lsMediaCapture.LS_LOG_ERROR, "send statics log error:Exception:" + e, "error");
        }
    }

    /**
     * Stores the session fields in the statics that fillCommonFields() reads. They apply to every
     * StatsReporter and to every later report until configure() runs again. hardwareEnabled is
     * always reset to false here.
     */
    public static void configure(String sdkVersion,
                                 String pushUrl,
                                 String ispInfo,
                                 String deviceId,
                                 String network,
                                 String sessionId,
                                 boolean filter) {
        StatsReporter.sdkVersion = sdkVersion;
        StatsReporter.pushUrl = pushUrl;
        StatsReporter.isp = ispInfo;
        StatsReporter.deviceId = deviceId;
        StatsReporter.sessionId = sessionId;
        StatsReporter.network = network;
        StatsReporter.hardwareEnabled = false;
        StatsReporter.filterEnabled = filter;
    }
}
