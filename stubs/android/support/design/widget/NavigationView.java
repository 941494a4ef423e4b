/*
 * Stand-in for android.support.design.widget.NavigationView (design library): a drawer panel that
 * inflates its header layout (app:headerLayout) and its menu (app:menu) and shows one row per menu
 * item; a tap on a row hands that MenuItem to the listener, and the row stays marked when the
 * listener returns true.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valralix.live.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final List<View> headers = new ArrayList<>();
    private final List<TextView> rows = new ArrayList<>();
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
        int headerLayout = a.getResourceId(R.styleable.NavigationView_headerLayout, 0);
        int menuRes = a.getResourceId(R.styleable.NavigationView_menu, 0);
        a.recycle();
        if (headerLayout != 0) {
            View header = LayoutInflater.from(context).inflate(headerLayout, this, false);
            headers.add(header);
            addView(header);
        }
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                // Only top-level items become rows, and they are shown whatever their visibility;
                // the design library also lists submenu items under a header and hides invisible
                // items.
                addView(row(menu.getItem(i)));
            }
        }
    }

    private TextView row(final MenuItem item) {
        final TextView row = new TextView(getContext());
        float dp = getResources().getDisplayMetrics().density;
        row.setText(item.getTitle());
        row.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        row.setTextSize(14);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight((int) (48 * dp));
        row.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        row.setCompoundDrawablePadding((int) (32 * dp));
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(Color.rgb(0xE0, 0xE0, 0xE0)));
        row.setBackground(background);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any row is marked when the listener returns true, whereas the design library
                // checks only checkable items.
                if (listener != null && listener.onNavigationItemSelected(item)) {
                    for (TextView other : rows) {
                        other.setActivated(other == row);
                    }
                }
            }
        });
        rows.add(row);
        return row;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public View getHeaderView(int index) {
        // An index past the last header throws here, whereas the design library returns null.
        return headers.get(index);
    }
}
