/*
 * Stand-in for android.support.v4.widget.DrawerLayout (support-v4; the served r7 lacks it): the
 * first child is the content; a child with a horizontal layout_gravity is a drawer, hidden until
 * opened. A touch outside an open drawer closes it. The listener hears each open and close.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private static final int SCRIM = Color.argb(0x66, 0, 0, 0);

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child after the first is hidden, whatever its gravity, whereas the library keeps
        // children without a horizontal gravity as content.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if ((Gravity.getAbsoluteGravity(childGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == side) {
                return child;
            }
        }
        return null;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    /**
     * The drawer appears and is reported at once, whereas the library slides it in first. A side
     * with no drawer is ignored here, whereas the library throws IllegalArgumentException.
     */
    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() != VISIBLE) {
            drawer.setVisibility(VISIBLE);
            getChildAt(0).setForeground(new ColorDrawable(SCRIM));
            if (listener != null) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() == VISIBLE) {
            drawer.setVisibility(GONE);
            getChildAt(0).setForeground(null);
            if (listener != null) {
                listener.onDrawerClosed(drawer);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int i = 1; i < getChildCount(); i++) {
                View drawer = getChildAt(i);
                Rect bounds = new Rect();
                drawer.getHitRect(bounds);
                if (drawer.getVisibility() == VISIBLE && !bounds.contains((int) event.getX(), (int) event.getY())) {
                    closeDrawer(((LayoutParams) drawer.getLayoutParams()).gravity);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
