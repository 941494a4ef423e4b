/*
 * Follows one live session across two screens: EnterActivity, given the URL "live", launches
 * MediaPreviewActivity, whose start button stays disabled until camera, audio and phone-state
 * permissions come back granted. A first click must send a type=2 report whose push_url equals the
 * intent's mediaPath extra, and must disable the enter button. A second click stops the session,
 * after which both buttons must be enabled again and exactly one /closechannel request must have
 * been made.
 */
package com.valralix.live.actvity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.valralix.live.R;
import com.valralix.live.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import stub.server.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPreviewActivityTest {

    @Test
    public void fromEnterActivityStartsAndStopsLiveStreamingAndEnterActivityFollows() throws Exception {
        // Gives ShadowCamera one back-facing camera at index 0 for the preview to find.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // a phone where the phone state was never granted
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // The server is reset before either activity runs, because the checks below count
        // requests: one type=2 report and one /closechannel.
        ReportServer server = ReportServer.start();
        server.reset();
        EnterActivity enter = Ui.start(EnterActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnterActivity.class));
        TextView enterButton = (TextView) enter.findViewById(R.id.enter_live_btn);
        ((EditText) enter.findViewById(R.id.live_url_edit)).setText("live");
        enterButton.performClick();
        Ui.idle(600);
        // Robolectric records the launch instead of performing it, so this same Intent, with its
        // mediaPath extra, is handed to buildActivity below.
        Intent intent = shadowOf(enter).getNextStartedActivity();

        ActivityController<MediaPreviewActivity> preview = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup();
        MediaPreviewActivity activity = preview.get();
        TextView button = (TextView) activity.findViewById(R.id.live_start_btn);
        assertFalse(button.isEnabled());
        String[] perms = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The order matters both to assertArrayEquals and to the grant array passed back below,
        // which holds one result per entry in the same order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE}, perms);
        // the user grants what is asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        activity.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(button.isEnabled());
        // the system creates the preview's surface
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.live_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        button.performClick();
        Ui.idle(0);
        assertEquals("停止直播", button.getText().toString());
        // enterButton belongs to the EnterActivity still alive underneath, so this checks that the
        // preview's state reaches the other screen.
        assertFalse(enterButton.isEnabled());
        JSONObject connect = new JSONObject(server.await("/sdkstats/report/type=2", 1, 5000).get(0).body);
        assertEquals(intent.getStringExtra("mediaPath"), connect.getString("push_url"));

        button.performClick();
        Ui.idle(0);
        assertEquals("直播停止中...", enterButton.getText().toString());
        // Stopping finishes asynchronously: up to 50 rounds of 100 ms, about 5 s in all, wait for
        // the start button to be enabled again.
        for (int i = 0; i < 50 && !button.isEnabled(); i++) {
            Thread.sleep(100);
            Ui.idle(0);
        }
        assertEquals("开始直播", button.getText().toString());
        assertTrue(enterButton.isEnabled());
        assertEquals("进入直播", enterButton.getText().toString());
        assertEquals(1, server.requests("/closechannel").size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Under Robolectric, finishing alone does not run the rest of the lifecycle, so the
        // controller drives pause, stop and destroy.
        preview.pause().stop().destroy();
    }
}
