/*
 * Checks that NEStatisticsLog sends JSON reports to the report server and signals success or
 * failure back through four callback methods on the player. The test subclasses NEMediaPlayer so
 * each callback pushes an entry into a blocking queue. The test then drains that queue with a
 * timeout. Each report is found among the server's recorded requests by a key and value, because
 * other players may report too.
 */
package com.netease.neliveplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.ReportServer;

/** NEStatisticsLog's reports reach the stats server (stand-in) and answer through the player. */
@RunWith(RobolectricTestRunner.class)
public class NEStatisticsLogTest {
    /**
     * Path under which the server records these reports; respondWith on this path makes the server
     * answer with another status.
     */
    private static final String REPORT = "/sdkstats/report/type=4";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ReportServer server = ReportServer.start();
    private final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();
    /**
     * The overrides turn each outcome into a queue entry instead of running the player's own
     * callback code.
     */
    private final NEMediaPlayer player = new NEMediaPlayer() {
        @Override public void sendConnectionStatusFinished() { callbacks.add("connection sent"); }
        @Override public void sendConnectionStatusError() { callbacks.add("connection error"); }
        @Override public void onStatisticsLogFinished() { callbacks.add("log sent"); }
        @Override public void onStatisticsLogError() { callbacks.add("log error"); }
    };

    @Before
    public void setUp() {
        server.reset();
    }

    private String callback() throws InterruptedException {
        // Waits up to 20 seconds. On timeout poll returns null, so the following assertEquals
        // fails with null instead of hanging.
        return callbacks.poll(20, TimeUnit.SECONDS);
    }

    /** The report the server received with this value under this key (other players may report too). */
    private JSONObject received(String key, String value) throws Exception {
        // Scans every request recorded under the report path and returns the first whose body has
        // value under key. It also asserts that this report went to host stats.example. If nothing
        // matches, the AssertionError lists all recorded requests.
        for (ReportServer.Request request : server.requests(REPORT)) {
            JSONObject body = new JSONObject(request.body);
            if (value.equals(body.optString(key))) {
                assertEquals("stats.example", request.host);
                return body;
            }
        }
        throw new AssertionError("no report with " + key + " " + value + " in " + server.requests());
    }

    private void prepare(String address) throws Exception {
        player.setDataSource(address);
        player.prepareAsync(context);
        // Runs the main looper so the asynchronous prepare finishes and triggers the connection
        // report.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectionReportAfterPreparing() throws Exception {
        // Sets battery capacity to 80 so the report's phone_power field can be checked as the
        // string "80".
        shadowOf(context.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        prepare("rtmp://v1.live.126.net/live/report");
        assertEquals("connection sent", callback());
        JSONObject report = received("pull_url", "rtmp://v1.live.126.net/live/report");
        assertEquals("1", report.getString("connectStats"));
        assertEquals("80", report.getString("phone_power"));
        assertEquals(player.getVersion(), report.getString("sdk_version"));
    }

    @Test
    public void statisticsLogJoinsEachSeries() throws Exception {
        NEStatisticsLog log = new NEStatisticsLog();
        // The connection callback is read before sendLog, so the two outcomes are consumed in
        // order.
        log.sendConnStatus(player, 1000, 90, 1);
        assertEquals("connection sent", callback());
        int[] series = {30, 25, 28};
        // Each array is joined with a comma and a space: times {1000, 2000, 3000} become "1000,
        // 2000, 3000" in print_time, and the battery series becomes phone_power.
        log.sendLog(new long[] {1000, 2000, 3000}, "1280x720", series, series, series, series,
                series, series, series, series, series, new int[] {90, 89, 88});
        assertEquals("log sent", callback());
        JSONObject report = received("real_v_res", "1280x720");
        assertEquals("1000, 2000, 3000", report.getString("print_time"));
        assertEquals("30, 25, 28", report.getString("app_downstream"));
        assertEquals("90, 89, 88", report.getString("phone_power"));
    }

    @Test
    public void unopenedAddressAndRefusedReportsGiveErrors() throws Exception {
        // With the server answering 500, both the connection report and the log report come back
        // through the error callbacks. The failed prepare still sends a report, with connectStats
        // 2 instead of 1.
        server.respondWith(REPORT, 500);
        prepare("www.zhibo.com");
        assertEquals("connection error", callback());
        assertEquals("2", received("pull_url", "www.zhibo.com").getString("connectStats"));
        NEStatisticsLog log = new NEStatisticsLog();
        log.sendConnStatus(player, 1000, 90, 1);
        assertEquals("connection error", callback());
        int[] series = {1, 2};
        log.sendLog(new long[] {1, 2}, "0x0", series, series, series, series, series, series, series,
                series, series, series);
        assertEquals("log error", callback());
    }
}
