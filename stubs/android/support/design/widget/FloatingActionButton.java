/*
 * Stand-in for android.support.design.widget.FloatingActionButton (design library): a round image
 * button; the layout gives it its round background, icon and elevation.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    /**
     * Only the XML constructor exists here, while the library class also has
     * FloatingActionButton(Context).
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
