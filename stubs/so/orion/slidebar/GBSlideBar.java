/*
 * Stand-in for so.orion.slidebar.GBSlideBar (GBSlideBar): a horizontal track with one stop per
 * adapter item, each drawn with its drawable (selected at the current stop) and its text below. A
 * tap selects the nearest stop and tells the listener.
 */
package so.orion.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GBSlideBar extends View {

    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] NORMAL = {};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private GBSlideBarAdapter adapter;
    private GBSlideBarListener listener;
    private int position;

    public GBSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(GBSlideBarAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setState(i == position ? SELECTED : NORMAL);
        }
        invalidate();
    }

    public void setOnGbSlideBarListener(GBSlideBarListener listener) {
        this.listener = listener;
    }

    private float stopX(int i) {
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + inner * (2 * i + 1) / (2f * adapter.getCount());
    }

    private int stopAt(float x) {
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();
        int i = (int) ((x - getPaddingLeft()) * adapter.getCount() / inner);
        return Math.max(0, Math.min(adapter.getCount() - 1, i));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        float radius = Math.min(getHeight() / 4f, 20 * dp);
        float y = getPaddingTop() + radius;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(4 * dp);
        canvas.drawLine(stopX(0), y, stopX(adapter.getCount() - 1), y, paint);
        for (int i = 0; i < adapter.getCount(); i++) {
            Drawable stop = adapter.getItem(i);
            float x = stopX(i);
            stop.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
            stop.draw(canvas);
            paint.setColor(adapter.getTextColor(i));
            canvas.drawText(adapter.getText(i), x, y + radius + 20 * dp, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        int stop = stopAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                adapter.getItem(stop).setState(stop == position ? SELECTED : PRESSED);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                setPosition(stop);
                if (listener != null) {
                    listener.onPositionSelected(stop);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPosition(position);
                return true;
            default:
                return true;
        }
    }
}
