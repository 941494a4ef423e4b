/*
 * Stand-in for android.support.v7.widget.StaggeredGridLayoutManager (recyclerview-v7): vertical
 * columns of equal width; each row goes to the shortest column, a full-span row below all of them.
 */
package android.support.v7.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    private final int spanCount;

    /** Only VERTICAL lists are laid out. */
    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        // The orientation argument is ignored here; the library also accepts HORIZONTAL, which
        // stacks items in rows of equal height and scrolls sideways.
        this.spanCount = spanCount;
    }

    @Override
    int fill(RecyclerView view, int width, int limit) {
        int[] bottoms = new int[spanCount];
        int columnWidth = width / spanCount;
        View child;
        for (int position = 0; (child = nextRow(view, position, bottoms, limit)) != null; position++) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            boolean full = lp instanceof LayoutParams && ((LayoutParams) lp).fullSpan;
            int heightSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, lp.height);
            // Neither margins nor item decorations are taken off the column width here, unlike the
            // library, which measures each child inside both.
            child.measure(View.MeasureSpec.makeMeasureSpec(full ? width : columnWidth, View.MeasureSpec.EXACTLY), heightSpec);
            if (full) {
                int top = bottoms[longest(bottoms)];
                view.place(position, 0, top);
                Arrays.fill(bottoms, top + child.getMeasuredHeight());
            } else {
                int column = shortest(bottoms);
                view.place(position, column * columnWidth, bottoms[column]);
                bottoms[column] += child.getMeasuredHeight();
            }
        }
        return bottoms[longest(bottoms)];
    }

    /** The next row while the shortest column ends above limit (or the row exists already). */
    private static View nextRow(RecyclerView view, int position, int[] bottoms, int limit) {
        if (bottoms[shortest(bottoms)] >= limit && view.rowCount() <= position) {
            return null;
        }
        return view.row(position);
    }

    private static int shortest(int[] bottoms) {
        int found = 0;
        for (int i = 1; i < bottoms.length; i++) {
            if (bottoms[i] < bottoms[found]) {
                found = i;
            }
        }
        return found;
    }

    private static int longest(int[] bottoms) {
        int found = 0;
        for (int i = 1; i < bottoms.length; i++) {
            if (bottoms[i] > bottoms[found]) {
                found = i;
            }
        }
        return found;
    }

    /** Row layout parameters; a full-span row takes the whole width. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        boolean fullSpan;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public void setFullSpan(boolean fullSpan) {
            this.fullSpan = fullSpan;
        }
    }
}
