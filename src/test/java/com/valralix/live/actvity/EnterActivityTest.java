/*
 * Exercises EnterActivity in its two modes, chosen by the boolean EXTRA_MODE. In host mode the
 * button opens MediaPreviewActivity after a 600 ms delay and follows stream broadcasts. In
 * audience mode the button asks for READ_PHONE_STATE before opening AudienceActivity. Timing goes
 * through Ui.idle on the paused main looper, so delayed work runs only when the test advances the
 * clock.
 */
package com.valralix.live.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valralix.live.R;
import com.valralix.live.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnterActivityTest {

    private static EnterActivity start(boolean host) {
        Context app = RuntimeEnvironment.getApplication();
        // true selects host mode, false selects audience mode.
        return Ui.start(EnterActivity.class, new Intent(app, EnterActivity.class).putExtra("EXTRA_MODE", host));
    }

    private static TextView button(EnterActivity activity) {
        return (TextView) activity.findViewById(R.id.enter_live_btn);
    }

    private static void enter(EnterActivity activity, String address) {
        ((EditText) activity.findViewById(R.id.live_url_edit)).setText(address);
        button(activity).performClick();
        // 600 ms covers the delay before the next screen starts, which the host test pins to the
        // millisecond.
        Ui.idle(600);
    }

    @Test
    public void hostModeTypingEnablesTheButtonThatOpensThePreview() {
        EnterActivity activity = start(true);
        EditText edit = (EditText) activity.findViewById(R.id.live_url_edit);
        assertEquals("进入直播", button(activity).getText().toString());
        // With the address field still empty, a click leaves the label unchanged.
        button(activity).performClick();
        Ui.idle(0);
        assertEquals("进入直播", button(activity).getText().toString());
        // Setting and then clearing the text drives the edit handling into the empty case, which
        // must leave the button disabled.
        edit.setText("a");
        edit.setText("");
        assertFalse(button(activity).isEnabled());
        edit.setText("live");
        assertTrue(button(activity).isEnabled());
        button(activity).performClick();
        // The label changes at once on the click, but the preview starts only after the delay.
        assertEquals("初始化中...", button(activity).getText().toString());
        // At 599 ms nothing has started; one more millisecond reaches 600 and the intent appears.
        Ui.idle(599);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Ui.idle(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("mediaPath").startsWith("rtmp://"));
        assertEquals("HD", intent.getStringExtra("videoResolution"));
        // getBooleanExtra defaults to true here, so reading false proves the extra was set to
        // false.
        assertFalse(intent.getBooleanExtra("filter", true));
        // After starting the preview, the label returns to its initial text.
        assertEquals("进入直播", button(activity).getText().toString());
        Ui.tapNavigation(activity.findViewById(R.id.toolbar));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hostModeButtonFollowsTheStreamBroadcasts() {
        EnterActivity activity = start(true);
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(activity);
        // Stream start and finish arrive through LocalBroadcastManager. The stop status arrives as
        // a global broadcast with an int extra: 0 disables the button and shows the stopping
        // label, and 1 re-enables it with the initial label.
        local.sendBroadcast(new Intent(EnterActivity.STREAM_START));
        Ui.idle(0);
        assertFalse(button(activity).isEnabled());
        local.sendBroadcast(new Intent(EnterActivity.STREAM_FINISH));
        Ui.idle(0);
        assertTrue(button(activity).isEnabled());
        assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
        activity.sendBroadcast(new Intent("LiveStreamingStopFinished").putExtra("LiveStreamingStopFinished", 0));
        Ui.idle(0);
        assertFalse(button(activity).isEnabled());
        assertEquals("直播停止中...", button(activity).getText().toString());
        activity.sendBroadcast(new Intent("LiveStreamingStopFinished").putExtra("LiveStreamingStopFinished", 1));
        Ui.idle(0);
        assertTrue(button(activity).isEnabled());
        assertEquals("进入直播", button(activity).getText().toString());
    }

    @Test
    public void audienceModeAsksForPhoneStateThenPlaysOrRefuses() {
        EnterActivity activity = start(false);
        assertEquals("播放", button(activity).getText().toString());
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        enter(activity, "www.zhibo.com");
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Discards the intent recorded for the permission request, so the next check sees only
        // what the activity starts itself.
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        // A denial under request code 110 shows a toast and starts nothing; a grant then starts
        // AudienceActivity.
        activity.onRequestPermissionsResult(110, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(110, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The address has no scheme, so AudienceActivity fails to play and shows a toast with the
        // address.
        Ui.start(AudienceActivity.class, intent);
        Ui.idle(0);
        assertEquals("播放失败：www.zhibo.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audienceModeWithThePermissionAlreadyGrantedPlaysAtOnce() {
        // The permission is granted before start, so no request is made and the player screen
        // opens directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EnterActivity activity = start(false);
        enter(activity, "rtmp://example/live");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudienceActivity.class.getName(), intent.getComponent().getClassName());
    }
}
