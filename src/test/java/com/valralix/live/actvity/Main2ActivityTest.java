/*
 * Covers Main2Activity's home screen: a three-page banner, a two-column channel list that shows a
 * footer at its end and resets on pull, a floating button and a navigation drawer whose items open
 * screens. Each test starts a fresh activity, and resetDb drops and closes the database
 * afterwards. Load and refresh delays pass only as the test advances the main looper.
 */
package com.valralix.live.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valralix.live.R;
import com.valralix.live.Ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    @After
    public void resetDb() throws Exception {
        Ui.resetDb();
    }

    private static Main2Activity start() {
        return Ui.start(Main2Activity.class);
    }

    private static List<TextView> titles(View list) {
        List<TextView> titles = new java.util.ArrayList<>();
        for (TextView t : Ui.all(list, TextView.class)) {
            if (t.getId() == R.id.channel_title) {
                titles.add(t);
            }
        }
        return titles;
    }

    @Test
    public void bannerShowsTheThreeGuideImages() {
        Main2Activity activity = start();
        ViewPager pager = Ui.all(activity.findViewById(R.id.banner_main_default), ViewPager.class).get(0);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last page without animation, then picks the page whose left edge sits at
        // screen x 0, the one actually shown, and checks its drawable resource.
        pager.setCurrentItem(2, false);
        Ui.idle(0);
        int[] loc = new int[2];
        for (ImageView page : Ui.all(pager, ImageView.class)) {
            page.getLocationOnScreen(loc);
            if (loc[0] == 0) {
                assertEquals(R.drawable.uoko_guide_background_3, shadowOf(page.getDrawable()).getCreatedFromResId());
                return;
            }
        }
        // Reached only if no banner page is on screen.
        throw new AssertionError("no page on screen");
    }

    @Test
    public void listShowsTwelveChannelsInTwoColumnsAndATapOpensThePlayer() {
        Main2Activity activity = start();
        View list = activity.findViewById(R.id.zhibo_list);
        List<TextView> first = titles(list);
        assertEquals("周杰乱直播打LOL", first.get(0).getText().toString());
        assertEquals("山东大哥直播抓宋喆", first.get(1).getText().toString());
        int[] firstAt = new int[2];
        int[] secondAt = new int[2];
        first.get(0).getLocationInWindow(firstAt);
        first.get(1).getLocationInWindow(secondAt);
        // The same top and an x gap of half the list width mean the first two titles sit side by
        // side in two equal columns.
        assertEquals(firstAt[1], secondAt[1]);
        assertEquals(list.getWidth() / 2, secondAt[0] - firstAt[0]);

        Ui.tapIn(list, first.get(3));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudienceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("www.zhibo.com", intent.getStringExtra("playUrl"));

        Ui.scrollToEnd(list);
        // After scrolling to the end there are twelve titles, and the last is checked by its text.
        assertEquals(12, titles(list).size());
        assertEquals("直播抓王八", titles(list).get(11).getText().toString());
    }

    @Test
    public void loadMoreAtTheEndAddsTheFooterAndAPullResetsTheList() {
        Main2Activity activity = start();
        View list = activity.findViewById(R.id.zhibo_list);
        View swipe = activity.findViewById(R.id.swipeLayout);
        Ui.scrollToEnd(list);
        // At the end the list shows one ProgressBar footer while loading. After 1000 ms a further
        // scroll finds the no-more text and no progress bar.
        assertEquals(1, Ui.all(list, ProgressBar.class).size());
        Ui.idle(1000);
        Ui.scrollToEnd(list);
        assertNotNull(Ui.text(list, "暂时没有更多了"));
        assertEquals(0, Ui.all(list, ProgressBar.class).size());

        // Back at the top, a pull shows a spinner under the swipe layout until 1000 ms pass.
        list.scrollTo(0, 0);
        Ui.drag(swipe, 100, 10, 300);
        assertEquals(1, Ui.all(swipe, ProgressBar.class).size());
        Ui.idle(1000);
        assertEquals(0, Ui.all(swipe, ProgressBar.class).size());
        Ui.scrollToEnd(list);
        // The refresh clears the no-more footer: the list again holds twelve titles with a loading
        // footer at its end.
        assertNull(Ui.text(list, "暂时没有更多了"));
        assertEquals(12, titles(list).size());
        assertEquals(1, Ui.all(list, ProgressBar.class).size());
    }

    @Test
    public void fabShowsASnackbar() {
        Main2Activity activity = start();
        activity.findViewById(R.id.fab).performClick();
        assertNotNull(Ui.text(activity.getWindow().getDecorView(), "Replace with your own action"));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        Main2Activity activity = start();
        View toolbar = activity.findViewById(R.id.toolbar);
        View nav = activity.findViewById(R.id.nav_view);
        String[] items = {"我要直播", "每日签到", "幻灯片"};
        // null means the item starts no activity. The loop reopens the drawer each time because
        // every item click closes it.
        String[] opens = {EnterActivity.class.getName(), SignActivity.class.getName(), null};
        for (int i = 0; i < items.length; i++) {
            Ui.tapNavigation(toolbar);
            assertTrue(nav.isShown());
            Ui.text(nav, items[i]).performClick();
            assertFalse(nav.isShown());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(opens[i], intent == null ? null : intent.getComponent().getClassName());
            // The first item opens EnterActivity in host mode.
            if (i == 0) {
                assertTrue(intent.getBooleanExtra("EXTRA_MODE", false));
            }
        }
        Ui.tapNavigation(toolbar);
        // With the drawer open, the first back press closes it without finishing the activity; the
        // second back press finishes it.
        activity.onBackPressed();
        assertFalse(nav.isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
