/*
 * Drives a real NEMediaPlayer through the NELivePlayer interface on Robolectric's paused main
 * looper. Each listener callback is recorded as a string in a shared list, so tests can assert
 * both the order and the content of events. Playback position is checked against looper time
 * advanced by idle, which shows that position follows the simulated clock only while playing.
 */
package com.netease.neliveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A caller plays an address through NELivePlayer, backed by NEMediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class NEMediaPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    /**
     * Registers every listener before setDataSource and prepareAsync, so the prepare outcome
     * (prepared or error) lands in events. Nothing is delivered until the caller idles the looper.
     */
    private NELivePlayer player(String address) throws Exception {
        NELivePlayer player = new NEMediaPlayer();
        player.setOnPreparedListener(mp -> events.add("prepared"));
        player.setOnSeekCompleteListener(mp -> events.add("seek"));
        player.setOnErrorListener((mp, what, extra) -> events.add("error " + what + " " + extra));
        player.setOnInfoListener((mp, what, extra) -> events.add("info " + what));
        player.setDataSource(address);
        player.setDisplay(new SurfaceView(context).getHolder());
        player.prepareAsync(context);
        return player;
    }

    /**
     * Advances the paused main looper's clock by ms and runs the tasks due in that window; idle(0)
     * runs only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsPausesSeeksStopsAndReleases() throws Exception {
        String address = "http://v1.live.126.net/live/YOUR_STREAM_ID.flv";
        NELivePlayer player = player(address);
        assertEquals(address, player.getDataSource());
        try {
            player.start();
            fail("start before preparing");
        } catch (IllegalStateException expected) {
        }
        // Preparation is asynchronous: the prepared callback arrives only when the looper runs,
        // which is why the start call above throws.
        idle(0);
        assertEquals("[prepared]", events.toString());

        player.start();
        assertTrue(player.isPlaying());
        idle(2000);
        assertEquals(2000, player.getCurrentPosition());
        player.pause();
        assertFalse(player.isPlaying());
        idle(1000);
        // After pause, 1000 ms of looper time leaves the position at 2000, so the clock counts
        // only while playing.
        assertEquals(2000, player.getCurrentPosition());

        player.seekTo(10000);
        idle(0);
        assertEquals(10000, player.getCurrentPosition());
        player.start();
        idle(500);
        player.stop();
        assertFalse(player.isPlaying());
        // Position resumes from the seek target: 10000 plus 500 ms of play gives 10500, and stop
        // keeps that value.
        assertEquals(10500, player.getCurrentPosition());

        player.release();
        idle(0);
        // Seek and release each report once, in call order; release reports through the info
        // listener with its success code.
        assertEquals("[prepared, seek, info " + NELivePlayer.NELP_RELEASE_SUCCESS + "]", events.toString());
    }

    @Test
    public void addressWithoutPlayableSchemeGivesError() throws Exception {
        // The address has no scheme, so preparing reports exactly one error instead of prepared,
        // and the player stays unstartable.
        NELivePlayer player = player("www.zhibo.com");
        idle(0);
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("error"));
        try {
            player.start();
            fail("start after an error");
        } catch (IllegalStateException expected) {
        }
    }
}
