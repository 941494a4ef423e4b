/*
 * Stand-in for android.support.v7.app.ActionBarDrawerToggle (appcompat-v7): puts a three-bar button
 * on the toolbar that opens the START drawer, or closes it when open, and keeps the button's
 * description (the open/close strings) in step with the drawer.
 */
package android.support.v7.app;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout drawer;
    private final Toolbar toolbar;
    private final int openRes;
    private final int closeRes;

    public ActionBarDrawerToggle(Activity activity, final DrawerLayout drawer, Toolbar toolbar, int openRes, int closeRes) {
        this.drawer = drawer;
        this.toolbar = toolbar;
        this.openRes = openRes;
        this.closeRes = closeRes;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    public void syncState() {
        // The icon is a fixed three-bar drawing, whereas the library's DrawerArrowDrawable turns
        // into an arrow as the drawer opens.
        toolbar.setNavigationIcon(new Bars(toolbar.getResources().getDisplayMetrics().density));
        toolbar.setNavigationContentDescription(drawer.isDrawerOpen(GravityCompat.START) ? closeRes : openRes);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        toolbar.setNavigationContentDescription(closeRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        toolbar.setNavigationContentDescription(openRes);
    }

    /** Three white bars, 18 x 12 dp. */
    private static class Bars extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dp;

        Bars(float dp) {
            this.dp = dp;
            paint.setColor(0xFFFFFFFF);
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) (24 * dp);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) (24 * dp);
        }

        @Override
        public void draw(Canvas canvas) {
            float left = getBounds().exactCenterX() - 9 * dp;
            float top = getBounds().exactCenterY() - 6 * dp;
            for (int i = 0; i < 3; i++) {
                canvas.drawRect(left, top + i * 5 * dp, left + 18 * dp, top + i * 5 * dp + 2 * dp, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
