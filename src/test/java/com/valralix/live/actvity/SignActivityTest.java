/*
 * Checks the daily sign-in screen. The date label must show today as LocalDate prints it
 * (yyyy-MM-dd), and tapping the slider's stops for yesterday and tomorrow must change the status,
 * button label, reward heading and reward list. TestActivity must show the same content as
 * SignActivity, with no action bar.
 */
package com.valralix.live.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valralix.live.R;
import com.valralix.live.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the slider's stop: 0 yesterday at the left end, 1 today in the middle, 2 tomorrow at the right end. */
    private static void tapStop(Activity activity, int stop) {
        View bar = activity.findViewById(R.id.gbslidebar);
        // For a 402 px bar the stops land at x = 1, 201 and 401, one pixel inside each end so the
        // tap still hits the view; y is a quarter of the height.
        Ui.tap(bar, 1 + stop * (bar.getWidth() - 2) / 2f, bar.getHeight() / 4f);
    }

    @Test
    public void showsTodayAndTheRewardOfEachStop() {
        SignActivity activity = Ui.start(SignActivity.class);
        assertEquals(LocalDate.now().toString(), text(activity, R.id.current_time));
        tapStop(activity, 0);
        assertEquals("未签到", text(activity, R.id.isqd));
        assertEquals("补签", text(activity, R.id.qd));
        assertEquals("昨天签到可获得", text(activity, R.id.get_gift));
        // The reward list is a single string with one reward per line.
        assertEquals("鲜花 x10\n手表x7\n女神戒指 x5\n超级跑车 x3", text(activity, R.id.curent_gift));
        tapStop(activity, 2);
        assertEquals("待签到", text(activity, R.id.isqd));
        assertEquals("待签", text(activity, R.id.qd));
        assertEquals("明天签到可获得", text(activity, R.id.get_gift));
        assertEquals("宇宙飞船 x6", text(activity, R.id.curent_gift));
        // Tapping the toolbar's navigation button finishes the screen.
        Ui.tapNavigation(activity.findViewById(R.id.toolbar));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void testActivityIsTheSameScreenWithoutToolbar() {
        TestActivity activity = Ui.start(TestActivity.class);
        assertEquals(LocalDate.now().toString(), text(activity, R.id.current_time));
        tapStop(activity, 1);
        assertEquals("签到", text(activity, R.id.qd));
        assertEquals("今天签到可获得", text(activity, R.id.get_gift));
        assertEquals("手表 x10\n女神戒指 x7\n超级跑车 x5\n豪华轮船 x3", text(activity, R.id.curent_gift));
        // Unlike in SignActivity, no toolbar becomes the action bar here.
        assertEquals(null, activity.getActionBar());
    }
}
