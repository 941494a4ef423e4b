/*
 * Rewrites a stream URL so its first host label becomes "pn1", sends an empty JSON object by HTTP
 * POST to that address, and builds a new URL from the reply for the attached MediaCaptureCore. On
 * a 200 reply the result goes into the streamer's newUrl and its url flags are set. Any other
 * status, or any exception, calls streamer.onUrlReady instead. The streamer field must be set
 * before resolve runs; logger may stay null.
 */
package com.netease.LSMediaCapture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class HeartBeatTask {

    MediaCaptureCore streamer;

    private LogListener logger;

    /**
     * Last raw response body, kept after resolve returns.
     */
    private String response;

    public final void resolve(String streamUrl) {
        HttpURLConnection connection = null;
        try {
            String[] arr = streamUrl.split("\\/");
            String domain = arr[2];
            String[] hostParts = domain.split("\\.");
            String stream = hostParts[0];
            hostParts[0] = "pn1";
            // Only the first four dot-separated labels are kept. A host with fewer throws an index
            // error, and the generic catch turns that into onUrlReady.
            String host = hostParts[0] + "." + hostParts[1] + "." + hostParts[2] + "." + hostParts[3];
            String tmpUrl = "http://" + host;
            for (int i = 3; i < arr.length; i++) {
                tmpUrl = tmpUrl + '/';
                tmpUrl = tmpUrl + arr[i];
            }
            tmpUrl = tmpUrl + "&get_url=2";
            URL url = new URL(tmpUrl);
            JSONObject jsonParams = new JSONObject();
            String params = jsonParams.toString();
            // Replaces escaped slashes with plain ones; with no keys the body stays "{}".
            params = params.replace("\\/", "/");

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            OutputStream outputStream = connection.getOutputStream();
            // 这里进行内容填充
            outputStream.write(params.getBytes());
            outputStream.close();
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // 正确
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] cache = new byte[1024];
                int len;

                while ((len = inputStream.read(cache)) != -1) {
                    byteArrayOutputStream.write(cache, 0, len);
                }
                response = byteArrayOutputStream.toString();

                // The reply needs at least four &-separated fields. In the fourth, "pn1" is
                // swapped back to the original first label. The result joins every field but the
                // last, then appends that rewritten fourth field, so a four-field reply keeps its
                // layout.
                String[] paras = response.split("&");
                String rtmpUrl = paras[3].replaceAll("pn1", stream);
                String result = "";
                int i;
                for (i = 0; i < paras.length - 1; i++) {
                    result += paras[i];
                    result += "&";
                }
                result += rtmpUrl;
                byteArrayOutputStream.close();
                inputStream.close();
                if (logger != null) {
                    logger.log(lsMediaCapture.LS_LOG_INFO, "send http DNS request finished", "info");
                }
                streamer.urlChanged = true;
                streamer.newUrl = result;
                streamer.urlReady = true;
                streamer.urlValid = false;
            } else {
                if (logger != null) {
                    logger.log(lsMediaCapture.LS_LOG_ERROR, "send http DNS request failed code: " + code, "error");
                }
                streamer.onUrlReady();
            }
        } catch (IOException e) {
            streamer.onUrlReady();
            if (logger != null) {
                logger.log(lsMediaCapture.LS_LOG_ERROR, "send http DNS request error:IOException:" + e, "error");
            }
        } catch (Exception e) {
            streamer.onUrlReady();
            if (logger != null) {
                logger.log(lsMediaCapture.LS_LOG_ERROR, "send http DNS request error:Exception:" + e, "error");
            }
        } finally {
            // Runs on every outcome, so the connection is closed even when an exception came after
            // it opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
