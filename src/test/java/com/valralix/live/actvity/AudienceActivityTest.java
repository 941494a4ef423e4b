/*
 * Follows a channel tap from Main2Activity into AudienceActivity. The captured intent is replayed
 * into a built AudienceActivity. That activity must show a SurfaceView, hide its loading view and
 * send a connection report for the channel's address. Closing through the toolbar then ends with
 * the player released, checked through the activity's log tag.
 */
package com.valralix.live.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.valralix.live.R;
import com.valralix.live.Ui;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stub.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class AudienceActivityTest {

    @After
    public void resetDb() throws Exception {
        Ui.resetDb();
    }

    @Test
    public void aChannelTapPlaysItsAddressOnTheSurfaceUntilTheScreenCloses() throws Exception {
        ReportServer server = ReportServer.start();
        server.reset();
        Main2Activity main = Ui.start(Main2Activity.class);
        View list = main.findViewById(R.id.zhibo_list);
        // Taps the first shown TextView in the list, which is the first channel's title.
        Ui.tapIn(list, Ui.all(list, TextView.class).get(0));
        Intent intent = shadowOf(main).getNextStartedActivity();

        // Built from the captured intent so the activity receives the same extras the tap
        // produced.
        ActivityController<AudienceActivity> audience = Robolectric.buildActivity(AudienceActivity.class, intent).setup();
        Ui.idle(0);
        assertTrue(audience.get().findViewById(R.id.video_view) instanceof SurfaceView);
        assertEquals(View.GONE, audience.get().findViewById(R.id.loading).getVisibility());
        // Waits up to 5000 ms for at least one report at this path; only the first one is checked.
        List<ReportServer.Request> reports = server.await("/sdkstats/report/type=4", 1, 5000);
        JSONObject report = new JSONObject(reports.get(0).body);
        assertEquals("http://v1.live.126.net/live/67d83bd4ee6e4185940b54121c5821d2.flv", report.getString("pull_url"));
        assertEquals(1, report.getInt("connectStats"));

        Ui.tapNavigation(audience.get().findViewById(R.id.toolbar));
        assertTrue(audience.get().isFinishing());
        // Finishing alone doesn't run the rest of the lifecycle here, so pause, stop and destroy
        // are driven by hand; the release log comes from that teardown.
        audience.pause().stop().destroy();
        Ui.idle(0);
        assertEquals("player released", ShadowLog.getLogsForTag("AudienceActivity").get(0).msg);
    }
}
