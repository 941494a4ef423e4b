/*
 * Stand-in for so.orion.slidebar.GBSlideBarAdapter (GBSlideBar): what the slide bar shows at each
 * stop: a drawable with a selected state, a text and its colour.
 */
package so.orion.slidebar;

import android.graphics.drawable.StateListDrawable;

public interface GBSlideBarAdapter {

    int getCount();

    String getText(int position);

    StateListDrawable getItem(int position);

    int getTextColor(int position);
}
