/*
 * The constructor turns each drawable resource into a StateListDrawable, because the slide bar
 * takes only state lists. Labels come from a fixed table of three, and text colours are supplied
 * later through setTextColor. Each getter indexes its array by slide-bar position.
 */
package com.valralix.live.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import so.orion.slidebar.GBSlideBarAdapter;

/**
 * The sign-in slider's stops: yesterday, today and tomorrow, each with its drawable (a state list,
 * or the drawable wrapped in one) and its text colour.
 */
public class SlideAdapter implements GBSlideBarAdapter {

    /**
     * Indexed by position, so getText works only for positions 0 to 2.
     */
    private static final String[] TEXTS = {"昨天", "今天", "明天"};

    private final StateListDrawable[] items;
    private int[] textColor;

    public SlideAdapter(Resources resources, int[] drawableIds) {
        items = new StateListDrawable[drawableIds.length];
        for (int i = 0; i < drawableIds.length; i++) {
            Drawable drawable = resources.getDrawable(drawableIds[i]);
            if (drawable instanceof StateListDrawable) {
                items[i] = (StateListDrawable) drawable;
            } else {
                items[i] = new StateListDrawable();
                // An empty state set matches every state, so the wrapped drawable shows in all of
                // them.
                items[i].addState(new int[0], drawable);
            }
        }
    }

    /**
     * Must be called before getTextColor, which indexes this array by position and needs one entry
     * per item.
     */
    public void setTextColor(int[] textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getText(int position) {
        return TEXTS[position];
    }

    @Override
    public StateListDrawable getItem(int position) {
        return items[position];
    }

    @Override
    public int getTextColor(int position) {
        return textColor[position];
    }
}
