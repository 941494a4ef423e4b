/*
 * Walks HomeActivity through its banner, a pull to refresh, two loads at the end of the list and a
 * tap on a channel. Titles are collected from shown views whose id is channel_title, in layout
 * order. Delays pass only as the test advances the main looper.
 */
package com.valralix.live.actvity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valralix.live.R;
import com.valralix.live.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static List<String> titles(View list) {
        List<String> titles = new ArrayList<>();
        for (TextView t : Ui.all(list, TextView.class)) {
            if (t.getId() == R.id.channel_title) {
                titles.add(t.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void bannerListRefreshLoadMoreAndTap() {
        HomeActivity activity = Ui.start(HomeActivity.class);
        assertEquals(3, Ui.all(activity.findViewById(R.id.banner_main_default), ViewPager.class).get(0).getAdapter().getCount());
        View list = activity.findViewById(R.id.zhibo_list);
        assertEquals("周杰乱直播打LOL", titles(list).get(0));

        // A 300 px downward drag from near the top triggers the refresh. After 1000 ms the toast
        // reports 12 items, and two "sss" rows lead the list ahead of the first original channel.
        Ui.drag(activity.findViewById(R.id.swipeLayout), 100, 10, 300);
        Ui.idle(1000);
        assertEquals("dataSize:12", ShadowToast.getTextOfLatestToast());
        assertEquals("sss", titles(list).get(0));
        assertEquals("sss", titles(list).get(1));
        assertEquals("周杰乱直播打LOL", titles(list).get(2));

        Ui.scrollToEnd(list);
        // Reaching the end starts a load. There are 14 titles before the load finishes; after 1000
        // ms another scroll shows 22, with "bbb" rows at positions 14 through 21.
        assertEquals(14, titles(list).size());
        Ui.idle(1000);
        Ui.scrollToEnd(list);
        List<String> all = titles(list);
        assertEquals(22, all.size());
        assertEquals("bbb", all.get(14));
        assertEquals("bbb", all.get(21));

        // Finds a title by its text and taps its middle through the list.
        Ui.tapIn(list, Ui.text(list, "猜猜我唱的是什么歌"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudienceActivity.class.getName(), intent.getComponent().getClassName());
    }
}
