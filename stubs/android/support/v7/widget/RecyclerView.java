/*
 * Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7): a vertically scrolling list
 * that creates and binds the adapter's rows as they scroll into view, places them through its
 * LayoutManager, starts over when the adapter reports a change, and offers every touch to its
 * OnItemTouchListeners. Rows are kept, not recycled.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    private final Rows rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private LayoutManager layoutManager;
    private Adapter adapter;
    private int viewportHeight;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new Rows(context);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        rows.requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.views.remove(this);
        }
        this.adapter = adapter;
        // A null adapter throws here, while the library accepts null to clear the list.
        adapter.views.add(this);
        dataChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    /** The row under a point given in this view's coordinates, or null. */
    public View findChildViewUnder(float x, float y) {
        float rx = x + getScrollX() - rows.getLeft();
        float ry = y + getScrollY() - rows.getTop();
        for (int i = rows.getChildCount() - 1; i >= 0; i--) {
            View child = rows.getChildAt(i);
            if (rx >= child.getLeft() && rx < child.getRight() && ry >= child.getTop() && ry < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /**
     * A view that is not a row gives null here, whereas the library throws
     * IllegalArgumentException.
     */
    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event goes to onInterceptTouchEvent; the library's listener also has onTouchEvent,
        // which receives the rest of a gesture after it has intercepted.
        for (OnItemTouchListener listener : touchListeners) {
            if (listener.onInterceptTouchEvent(this, event)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewportHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (adapter != null && holders.size() < adapter.getItemCount()) {
            rows.requestLayout();
        }
    }

    void dataChanged() {
        holders.clear();
        rows.removeAllViews();
        rows.requestLayout();
    }

    /** The view of the row at position, created and bound on first use; null past the end. */
    @SuppressWarnings("unchecked")
    View row(int position) {
        if (position < holders.size()) {
            return holders.get(position).itemView;
        }
        if (position >= adapter.getItemCount()) {
            return null;
        }
        ViewHolder holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(position));
        holder.position = position;
        holders.add(holder);
        rows.add(holder.itemView);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    int rowCount() {
        return holders.size();
    }

    void place(int position, int left, int top) {
        holders.get(position).left = left;
        holders.get(position).top = top;
    }

    /** The content of the scroll view: the rows, as the layout manager places them. */
    private class Rows extends ViewGroup {

        Rows(Context context) {
            super(context);
        }

        void add(View child) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }

        @Override
        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (layoutManager != null && adapter != null) {
                // rows are bound a screen ahead, so there is always more list to scroll into
                height = layoutManager.fill(RecyclerView.this, width, RecyclerView.this.getScrollY() + 2 * viewportHeight);
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (ViewHolder holder : holders) {
                View child = holder.itemView;
                child.layout(holder.left, holder.top,
                        holder.left + child.getMeasuredWidth(), holder.top + child.getMeasuredHeight());
            }
        }
    }

    /** Measures and places the rows from the first, asking for more until they reach a limit. */
    public abstract static class LayoutManager {

        /** Returns the height the rows take; rows are added through row(position) below limit. */
        abstract int fill(RecyclerView view, int width, int limit);
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : views) {
                view.dataChanged();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position;
        int left;
        int top;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return position;
        }
    }

    public interface OnItemTouchListener {

        /** Sees each touch on the list first; true keeps it from the list. */
        boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event);
    }
}
