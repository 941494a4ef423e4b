/*
 * Stand-in for com.chad.library.adapter.base.listener.OnItemClickListener (BaseRecyclerViewAdapterHelper
 * 2.x): watches the list's touches; a tap (down and up on the same row, without moving) on a data
 * row calls SimpleOnItemClick with that row's position in the adapter's data. Taps on the loading
 * row and footers are ignored.
 */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private View downRow;
    private float downX;
    private float downY;

    public abstract void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRow = view.findChildViewUnder(event.getX(), event.getY());
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                View row = view.findChildViewUnder(event.getX(), event.getY());
                if (row != null && row == downRow && Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    BaseQuickAdapter adapter = (BaseQuickAdapter) view.getAdapter();
                    int position = view.getChildViewHolder(row).getLayoutPosition();
                    if (position < adapter.getData().size()) {
                        SimpleOnItemClick(adapter, row, position);
                    }
                }
                downRow = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                downRow = null;
                break;
            default:
                break;
        }
        return false;
    }
}
