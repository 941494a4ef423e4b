package com.valralix.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valralix.live.entity.UserData;

import org.robolectric.Robolectric;
import org.xutils.DbManager;
import org.xutils.x;

import java.time.Duration;

/** What the tests do on screen as a person would: touch, find texts, wait. */
public final class Ui {

    private Ui() {
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A touch sequence on view at (x, y) in its own coordinates, moving by dy before it lifts. */
    public static void drag(View view, float x, float y, float dy) {
        // All events share down time t. Moves come every 10 ms and the lift comes at t + 50.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of a quarter of dy each; with dy 300 they reach y + 75, 150, 225 and 300. A
        // dy of 0 sends no moves, which makes a tap.
        for (int i = 1; i <= 4 && dy != 0; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Runs posted work so that handlers reacting to the touch have finished when this returns.
        idle(0);
    }

    public static void tap(View view, float x, float y) {
        drag(view, x, y, 0);
    }

    /** Taps the middle of child through its ancestor parent, which hands the touch down. */
    public static void tapIn(View parent, View child) {
        int[] p = new int[2];
        int[] c = new int[2];
        parent.getLocationInWindow(p);
        child.getLocationInWindow(c);
        // Both positions are taken in window coordinates and then made relative to parent, because
        // drag works in parent's own coordinates.
        tap(parent, c[0] - p[0] + child.getWidth() / 2f, c[1] - p[1] + child.getHeight() / 2f);
    }

    /** Scrolls a list down a screen at a time until it is at its end. */
    public static void scrollToEnd(View list) {
        // Stops after at most 50 pages, so a list that keeps growing cannot loop forever. Idling
        // lets a load triggered by the scroll add its items before the next check.
        for (int i = 0; i < 50 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, list.getHeight());
            idle(0);
        }
    }

    /** The shown views of a type under root, in layout order. */
    public static <T extends View> java.util.List<T> all(View root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        // A hidden view and everything under it are left out.
        if (root.getVisibility() == View.VISIBLE) {
            if (type.isInstance(root)) {
                found.add(type.cast(root));
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    found.addAll(all(((ViewGroup) root).getChildAt(i), type));
                }
            }
        }
        return found;
    }

    /** The toolbar's navigation button (back arrow or drawer button). */
    public static void tapNavigation(View toolbar) {
        ViewGroup bar = (ViewGroup) toolbar;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The first ImageButton child is taken as the button; any other image button placed
            // earlier would be clicked instead.
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }

    /** The shown TextView whose text is text, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the text as a CharSequence, so styled texts match as well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static UserData storedUser() throws Exception {
        return x.getDb(LiveApplication.getDaoConfig()).selector(UserData.class).findFirst();
    }

    /** The database outlives a test (and xUtils keeps its DbManager): drop its tables and close it. */
    public static void resetDb() throws Exception {
        DbManager db = x.getDb(LiveApplication.getDaoConfig());
        db.dropDb();
        db.close();
    }
}
