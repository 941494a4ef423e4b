/*
 * Sends one connect-state statistics report on whichever thread runs it, using the owning
 * StatsReporter to add the session fields and post the JSON.
 */
package com.netease.LSMediaCapture;

import org.json.JSONException;
import org.json.JSONObject;

final class ConnectStatsTask implements Runnable {

    final StatsReporter owner;
    final long printTime;
    final boolean connected;

    ConnectStatsTask(StatsReporter reporter, long printTime, boolean connected) {
        this.owner = reporter;
        this.printTime = printTime;
        this.connected = connected;
    }

    @Override
    public final void run() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("print_time", Long.toString(this.printTime));
            // 1 means connected and 2 means not connected; the periodic reports from StatsReporter
            // use 0.
            jsonObj.put("connectStats", this.connected ? 1 : 2);
            this.owner.fillCommonFields(jsonObj);

            // A null result means the post failed and postReport has already logged and signalled
            // it.
            if (this.owner.postReport(jsonObj.toString()) != null) {
                if (owner.logUtil != null)
                    owner.logUtil.log(lsMediaCapture.LS_LOG_INFO, "send connectStats statics log finished", "info");
            }

        } catch (JSONException e) {
            MediaCaptureCore.notifyStaticsLogError();
            if (owner.logUtil != null)
                owner.logUtil.log(lsMediaCapture.LS_LOG_ERROR, "send statics log error:JSONException:" + e, "error");
        }
    }
}
