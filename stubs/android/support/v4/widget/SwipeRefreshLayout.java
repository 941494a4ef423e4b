/*
 * Stand-in for android.support.v4.widget.SwipeRefreshLayout (support-v4; the served r7 lacks it): a
 * downward pull on its list, while the list is at its top, shows a spinner and calls onRefresh;
 * setRefreshing(false) hides the spinner.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL_DP = 64;

    private final ProgressBar spinner;
    private final int touchSlop;
    private OnRefreshListener listener;
    private float downY;
    private boolean pulling;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
    }

    private boolean listCanScrollUp() {
        View list = getChildAt(0);
        return list != spinner && list.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                pulling = spinner.getVisibility() != VISIBLE && event.getY() - downY > touchSlop && !listCanScrollUp();
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            // Nothing moves during the pull and the spinner appears only on release, whereas the
            // library's spinner follows the finger.
            if (pulling && event.getY() - downY > PULL_DP * getResources().getDisplayMetrics().density) {
                setRefreshing(true);
                if (listener != null) {
                    // onRefresh runs at once here, whereas the library calls it after the
                    // spinner's move into place finishes.
                    listener.onRefresh();
                }
            }
            pulling = false;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pulling = false;
        } else {
            onInterceptTouchEvent(event);
        }
        return true;
    }
}
